/*
 * Runs a DoodleGame inside a class_437 screen. The constructor loads the player's local best from
 * ScoreDataManager, method_25393 steps the game in fixed 16 ms slices of wall-clock time, and
 * method_25394 scales, centres and draws the field, platforms, player and text each frame. Key
 * presses and releases set the game's left and right flags, R restarts after game over, and Escape
 * returns to MenuScreen. The scoreSaved flag is shared by the tick loop, restart and close so each
 * finished run reaches saveScore once: stored locally only when isLocalWorld, and always stored
 * globally and sent as a reward packet.
 */
package solnotro.screen

import solnotro.data.ScoreDataManager
import solnotro.game.DoodleGame
import solnotro.network.PacketHandler
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

class DoodleScreen(private val isLocalWorld: Boolean = true) : class_437(class_2561.method_43471("doodle.title")) {
    
    private val game = DoodleGame()
    private var scoreSaved = false
    /**
     * Name used as the score key; falls back to a fixed string when method_1551().field_1724 is
     * null.
     */
    private val playerName = class_310.method_1551().field_1724?.method_5820() ?: "Игрок"
    /**
     * Wall-clock time up to which game steps have been run; it starts at construction and only
     * ever advances in tickMs steps.
     */
    private var lastUpdate = System.currentTimeMillis()
    private val tickMs = 16L
    
    init {
        // The best score is read once here; from then on the game object holds it for the best
        // line.
        game.setBestScore(ScoreDataManager.getLocalBest(playerName, "doodle"))
    }

    /**
     * Fits the field into 75% of the screen on both axes, never above 1.0 and never below 0.5. For
     * example, a 640×360 screen with a 400×600 field gives maxW 1.2 and maxH 0.45; the minimum,
     * 0.45, is raised to 0.5, so the field can exceed the 75% bound.
     */
    private fun getScale(): Double {
        val maxW = field_22789 * 0.75 / DoodleGame.WIDTH
        val maxH = field_22790 * 0.75 / DoodleGame.HEIGHT
        return minOf(maxW, maxH, 1.0).coerceAtLeast(0.5)
    }

    override fun method_25421() = false

    override fun method_25393() {
        super.method_25393()
        val now = System.currentTimeMillis()
        // Catches up on elapsed time in whole 16 ms steps, so game speed does not depend on how
        // often this runs: 50 ms elapsed gives three updates and leaves lastUpdate 2 ms behind
        // now. Adding tickMs, rather than setting lastUpdate to now, carries that remainder to the
        // next call.
        while (now - lastUpdate >= tickMs) {
            lastUpdate += tickMs
            if (!game.isGameOver()) {
                game.update()
            } else if (!scoreSaved) {
                saveScore()
            }
        }
    }

    private fun saveScore() {
        // Set before the calls below, so the tick loop, restart and close cannot send the same run
        // twice.
        scoreSaved = true
        val score = game.score
        // Local storage is written only for a local world; the global score and reward packet go
        // out either way, with no extra stats.
        if (isLocalWorld) {
            ScoreDataManager.saveLocalScore(playerName, "doodle", score, null)
        }
        ScoreDataManager.saveGlobalScore(playerName, "doodle", score, null)
        PacketHandler.sendRewardPacket(playerName, score, "doodle", null)
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(graphics)
        
        // Every game coordinate below is multiplied by sc and offset by the centred origin gx, gy.
        val sc = getScale()
        val gW = (DoodleGame.WIDTH * sc).toInt()
        val gH = (DoodleGame.HEIGHT * sc).toInt()
        val gx = (field_22789 - gW) / 2
        val gy = (field_22790 - gH) / 2
        
        graphics.method_25294(gx, gy, gx + gW, gy + gH, 0xFF5C7A99.toInt())
        
        // Платформы
        for (p in game.platforms) {
            if (!p.visible) continue
            val px = gx + (p.x * sc).toInt()
            val py = gy + (p.y * sc).toInt()
            val pw = (DoodleGame.PLATFORM_WIDTH * sc).toInt()
            val ph = (DoodleGame.PLATFORM_HEIGHT * sc).toInt()
            
            // Skips platforms wholly outside the field box; a platform that is partly inside is
            // still drawn in full, past the border.
            if (px + pw > gx && px < gx + gW && py + ph > gy && py < gy + gH) {
                val color = when (p.type) {
                    DoodleGame.PlatformType.GREEN -> 0xFF4CAF50.toInt()
                    DoodleGame.PlatformType.BLUE -> 0xFF2196F3.toInt()
                    DoodleGame.PlatformType.BLUE_FAST -> 0xFF2196F3.toInt()
                    // A broken brown platform gets the darker shade; BLUE and BLUE_FAST share one
                    // colour.
                    DoodleGame.PlatformType.BROWN -> if (p.broken) 0xFF6D4C41.toInt() else 0xFF8D6E63.toInt()
                    DoodleGame.PlatformType.SPRING -> 0xFFFFC107.toInt() // ЖЁЛТАЯ ПРУЖИНА
                }
                
                // Тень
                graphics.method_25294(px + 1, py + 1, px + pw + 1, py + ph + 1, 0x33000000)
                
                // Основная платформа
                graphics.method_25294(px, py, px + pw, py + ph, color)
                
                // Добавляем 3D-эффект для пружины
                if (p.type == DoodleGame.PlatformType.SPRING) {
                    // The spring block is 40% of the platform width and 60% of its height, centred
                    // horizontally and resting just above the platform top, with two white stripes
                    // at fixed pixel offsets from its top.
                    val springW = (pw * 0.4).toInt()
                    val springH = (ph * 0.6).toInt()
                    val springX = px + (pw - springW) / 2
                    val springY = py - springH
                    graphics.method_25294(springX, springY, springX + springW, springY + springH, 0xFFFF8F00.toInt())
                    graphics.method_25294(springX + 2, springY + 1, springX + springW - 2, springY + 3, 0xFFFFFFFF.toInt())
                    graphics.method_25294(springX + 2, springY + 4, springX + springW - 2, springY + 6, 0xFFFFFFFF.toInt())
                }
            }
        }
        
        // Игрок
        if (!game.isGameOver()) {
            val px = gx + (game.playerX * sc).toInt()
            val py = gy + (game.playerY * sc).toInt()
            val pw = (DoodleGame.PLAYER_WIDTH * sc).toInt()
            val ph = (DoodleGame.PLAYER_HEIGHT * sc).toInt()
            
            val body = 0xFFFFD700.toInt()
            val dark = 0xFFF57F17.toInt()
            
            // Corner radius is 15% of the player width, and at least 2 pixels.
            val r = (pw * 0.15).toInt().coerceAtLeast(2)
            for (dy in 0..<ph) {
                for (dx in 0..<pw) {
                    // cornerX and cornerY measure how far a pixel lies into a corner band: r at
                    // the outer edge, down to 1 at the inner edge, and 0 outside the band.
                    val cornerX = when {
                        dx < r -> r - dx
                        dx >= pw - r -> dx - (pw - r) + 1
                        else -> 0
                    }
                    val cornerY = when {
                        dy < r -> r - dy
                        dy >= ph - r -> dy - (ph - r) + 1
                        else -> 0
                    }
                    // A pixel can be cut only when it is in a corner band on both axes and lies
                    // outside the radius. With r = 3, the outermost pixel gives (3,3), 18 > 9,
                    // skipped; the next diagonal gives (2,2), 8, drawn; (3,1) gives 10, skipped.
                    if (cornerX > 0 && cornerY > 0 && cornerX * cornerX + cornerY * cornerY > r * r) continue
                    graphics.method_25294(px + dx, py + dy, px + dx + 1, py + dy + 1, body)
                }
            }
            // The outline is drawn over the rounded fill using the full square bounds.
            graphics.method_49601(px, py, pw, ph, dark)
        }
        
        graphics.method_49601(gx, gy, gW, gH, 0xFF222222.toInt())
        
        graphics.method_27535(field_22793, class_2561.method_43469("doodle.score", game.score), 10, 10, 0xFFFFFF)
        graphics.method_27535(field_22793, class_2561.method_43469("doodle.best", game.bestScore), 10, 25, 0x55FF55)
        
        // Game-over text is centred on the screen, not on the field.
        if (game.isGameOver()) {
            val msg = class_2561.method_43469("doodle.gameover", game.score)
            val restart = class_2561.method_43471("doodle.restart")
            graphics.method_27534(field_22793, msg, field_22789 / 2, field_22790 / 2 - 10, 0xFF5555)
            graphics.method_27534(field_22793, restart, field_22789 / 2, field_22790 / 2 + 10, 0xAAAAAA)
        }
        
        graphics.method_27535(field_22793, class_2561.method_43471("doodle.controls"), 10, field_22790 - 20, 0xAAAAAA)
        
        super.method_25394(graphics, mouseX, mouseY, partialTick)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            // Letters and arrows steer alike.
            GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> game.leftPressed = true
            GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> game.rightPressed = true
            // Restart works only after game over. The flag is cleared so the new run can save.
            GLFW.GLFW_KEY_R -> {
                // An unsaved run is saved before reset clears its score.
                if (game.isGameOver()) {
                    if (!scoreSaved) saveScore()
                    game.reset()
                    scoreSaved = false
                }
            }
            GLFW.GLFW_KEY_ESCAPE -> {
                // Returns true, so the key is not also passed to the superclass after closing.
                method_25419()
                return true
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Releasing a steering key clears only its own flag, so the two directions are tracked
     * independently.
     */
    override fun method_16803(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> game.leftPressed = false
            GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> game.rightPressed = false
        }
        return super.method_16803(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // Covers leaving after game over before the tick loop has saved; a run left while still in
        // play is not saved.
        if (game.isGameOver() && !scoreSaved) {
            saveScore()
        }
        // The switch to MenuScreen is skipped when field_22787 is null.
        field_22787?.method_1507(MenuScreen())
    }
}
