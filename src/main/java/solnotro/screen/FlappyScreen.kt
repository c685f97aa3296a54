/*
 * Hosts a FlappyGame. The constructor loads the local best, method_25393 advances the game in
 * fixed 16 ms steps of wall-clock time, and method_25394 draws the scaled, centred field with
 * pipes, ground, bird and text. Space, W or Up calls flap, R restarts after game over, and Escape
 * goes to MenuScreen. A scoreSaved flag shared by the tick loop, restart and close sends each
 * finished run to saveScore once, with one extra-stats map passed to local storage, global storage
 * and the reward packet.
 */
package solnotro.screen

import solnotro.data.ScoreDataManager
import solnotro.game.FlappyGame
import solnotro.network.PacketHandler
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

class FlappyScreen(private val isLocalWorld: Boolean = true) : class_437(class_2561.method_43471("flappy.title")) {
    
    private val game = FlappyGame()
    private var scoreSaved = false
    /**
     * Score key name; falls back to a fixed string when method_1551().field_1724 is null.
     */
    private val playerName = class_310.method_1551().field_1724?.method_5820() ?: "Игрок"
    private var lastUpdate = System.currentTimeMillis()
    private val tickMs = 16L
    
    init {
        game.setBestScore(ScoreDataManager.getLocalBest(playerName, "flappy"))
    }

    /**
     * Takes the smaller of the two 75% fits, capped at 1.0 and floored at 0.5; a screen with room
     * for twice the field on both axes still gets 1.0.
     */
    private fun getScale(): Double {
        val maxW = field_22789 * 0.75 / FlappyGame.WIDTH
        val maxH = field_22790 * 0.75 / FlappyGame.HEIGHT
        return minOf(maxW, maxH, 1.0).coerceAtLeast(0.5)
    }

    override fun method_25421() = false

    override fun method_25393() {
        super.method_25393()
        val now = System.currentTimeMillis()
        // Runs whole 16 ms steps for the elapsed time: 33 ms gives two updates and carries 1 ms
        // over to the next call, because lastUpdate advances by tickMs rather than jumping to now.
        while (now - lastUpdate >= tickMs) {
            lastUpdate += tickMs
            if (!game.isGameOver()) {
                game.update()
            } else if (!scoreSaved) {
                // Only the first step after game over saves; the flag stops repeats.
                saveScore()
            }
        }
    }

    private fun saveScore() {
        // Set first, so the tick loop, restart and close cannot resend this run.
        scoreSaved = true
        val score = game.score
        // This same map goes to all three calls below.
        val extraStats = mapOf("liwes" to 0)
        if (isLocalWorld) {
            ScoreDataManager.saveLocalScore(playerName, "flappy", score, extraStats)
        }
        ScoreDataManager.saveGlobalScore(playerName, "flappy", score, extraStats)
        PacketHandler.sendRewardPacket(playerName, score, "flappy", extraStats)
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(graphics)
        
        val sc = getScale()
        val gW = (FlappyGame.WIDTH * sc).toInt()
        val gH = (FlappyGame.HEIGHT * sc).toInt()
        val gx = (field_22789 - gW) / 2
        val gy = (field_22790 - gH) / 2
        
        graphics.method_25294(gx, gy, gx + gW, gy + gH, 0xFF4FC3F7.toInt())
        
        // Трубы
        for (p in game.pipes) {
            // The top pipe runs from the field top down topHeight; the bottom pipe starts a
            // further PIPE_GAP below, all scaled by sc.
            val px = gx + (p.x * sc).toInt()
            val topH = (p.topHeight * sc).toInt()
            val pw = (FlappyGame.PIPE_WIDTH * sc).toInt()
            val gap = (FlappyGame.PIPE_GAP * sc).toInt()
            val ph = (FlappyGame.HEIGHT * sc).toInt()
            val groundY = (FlappyGame.GROUND_HEIGHT * sc).toInt()
            
            val pipe = 0xFF4CAF50.toInt()
            val pipeDark = 0xFF388E3C.toInt()
            val pipeLight = 0xFF66BB6A.toInt()
            
            // Pipes wholly left or right of the field are skipped; a partly visible pipe is drawn
            // past the border.
            if (px + pw > gx && px < gx + gW) {
                graphics.method_25294(px, gy, px + pw, gy + topH, pipe)
                // The lip is 20 pixels tall and 2 pixels wider on each side, with a 4-pixel light
                // band on top; these are unscaled pixels, so the lip keeps its size at any sc.
                graphics.method_25294(px - 2, gy + topH - 20, px + pw + 2, gy + topH, pipeDark)
                graphics.method_25294(px - 2, gy + topH - 20, px + pw + 2, gy + topH - 16, pipeLight)
            }
            
            val bottomY = gy + topH + gap
            // The bottom pipe fills whatever remains between gap and ground. For example, field
            // 400, top 100, gap 90 and ground 40 after scaling give 400 − 100 − 90 − 40 = 170;
            // when nothing remains, the pipe is skipped.
            val bottomH = ph - topH - gap - groundY
            if (px + pw > gx && px < gx + gW && bottomH > 0) {
                graphics.method_25294(px, bottomY, px + pw, bottomY + bottomH, pipe)
                // The bottom lip mirrors the top one: 20 pixels at the pipe's upper edge, with the
                // light band in its lowest 4.
                graphics.method_25294(px - 2, bottomY, px + pw + 2, bottomY + 20, pipeDark)
                graphics.method_25294(px - 2, bottomY + 16, px + pw + 2, bottomY + 20, pipeLight)
            }
        }
        
        // Земля
        val groundY = gy + gH - (FlappyGame.GROUND_HEIGHT * sc).toInt()
        // The ground occupies the scaled GROUND_HEIGHT at the bottom of the field, with an 8-pixel
        // grass band along its top.
        graphics.method_25294(gx, groundY, gx + gW, gy + gH, 0xFFDEB887.toInt())
        graphics.method_25294(gx, groundY, gx + gW, groundY + 8, 0xFF8BC34A.toInt())
        
        // Птица
        val bx = gx + (game.birdX * sc).toInt()
        // The bird position is used as the centre of its drawing, whereas a pipe's x is its left
        // edge.
        val by = gy + (game.birdY * sc).toInt()
        val bs = (FlappyGame.BIRD_SIZE * sc).toInt()
        
        if (!game.isGameOver()) {
            val body = 0xFFFFD700.toInt()
            val beak = 0xFFFF8C00.toInt()
            val eye = 0xFFFFFFFF.toInt()
            
            // Draws a filled circle of radius bs/2 by testing each pixel of its bounding square;
            // integer halving means bs = 15 gives radius 7.
            for (dy in -bs/2..bs/2) {
                for (dx in -bs/2..bs/2) {
                    if (dx*dx + dy*dy <= (bs/2)*(bs/2)) {
                        graphics.method_25294(bx + dx, by + dy, bx + dx + 1, by + dy + 1, body)
                    }
                }
            }
            // The eye sits in the upper-right quarter with a pupil inset 2 pixels; the beak
            // extends right of centre, and a wing patch lies to the left.
            graphics.method_25294(bx + bs/4, by - bs/4, bx + bs/2, by, eye)
            graphics.method_25294(bx + bs/4 + 2, by - bs/4 + 2, bx + bs/2 - 2, by - 2, 0xFF000000.toInt())
            graphics.method_25294(bx + bs/2, by, bx + bs/2 + bs/3, by + bs/4, beak)
            graphics.method_25294(bx - bs/3, by, bx, by + bs/3, 0xFFFFB300.toInt())
        }
        
        graphics.method_49601(gx, gy, gW, gH, 0xFF222222.toInt())
        
        graphics.method_27535(field_22793, class_2561.method_43469("flappy.score", game.score), 10, 10, 0xFFFFFFFF.toInt())
        graphics.method_27535(field_22793, class_2561.method_43469("flappy.best", game.bestScore), 10, 25, 0x55FF55)
        
        // The prompt stays until game.started becomes true.
        if (!game.started) {
            graphics.method_27534(field_22793, class_2561.method_43471("flappy.tap"), field_22789 / 2, field_22790 / 2, 0xFFFFFF)
        }
        
        if (game.isGameOver()) {
            val msg = class_2561.method_43469("flappy.gameover", game.score)
            val restart = class_2561.method_43471("flappy.restart")
            graphics.method_27534(field_22793, msg, field_22789 / 2, field_22790 / 2 - 10, 0xFF5555)
            graphics.method_27534(field_22793, restart, field_22789 / 2, field_22790 / 2 + 10, 0xAAAAAA)
        }
        
        graphics.method_27535(field_22793, class_2561.method_43471("flappy.controls"), 10, field_22790 - 20, 0xAAAAAA)
        
        super.method_25394(graphics, mouseX, mouseY, partialTick)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            // Space, W and Up all flap.
            GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP -> game.flap()
            // Restart works only after game over, and the flag is cleared so the next run can save.
            GLFW.GLFW_KEY_R -> {
                if (game.isGameOver()) {
                    // An unsaved run is saved before reset clears its score.
                    if (!scoreSaved) saveScore()
                    game.reset()
                    scoreSaved = false
                }
            }
            GLFW.GLFW_KEY_ESCAPE -> {
                // Returns true, so the key is not passed on to the superclass after closing.
                method_25419()
                return true
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // Saves a run that ended but was not yet saved by the tick loop; a run left mid-play is
        // not saved.
        if (game.isGameOver() && !scoreSaved) {
            saveScore()
        }
        field_22787?.method_1507(MenuScreen())
    }
}
