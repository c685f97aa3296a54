package solnotro.screen

import solnotro.data.ScoreDataManager
import solnotro.game.ReactionGame
import solnotro.network.PacketHandler
import solnotro.render.BatchRectRenderer
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Экран игры на реакцию
 * 
 * Управление:
 * - Клик по появляющейся мишени
 * - SPACE — старт игры
 * - R — рестарт после смерти
 * - ESC — выход в меню
 */
class ReactionScreen(private val isLocalWorld: Boolean = true) : class_437(class_2561.method_43471("reaction.title")) {
    
    private val game = ReactionGame()
    private var scoreSaved = false
    private val playerName = class_310.method_1551().field_1724?.method_5820() ?: "Игрок"
    
    /**
     * Step length for the catch-up loop in method_25393, which passes the matching 0.016f to every
     * game.update call.
     */
    private val tickMs = 16L  // 60 FPS
    /**
     * Set when the screen is built, so the first tick also catches up any time that passed since
     * construction.
     */
    private var lastUpdate = System.currentTimeMillis()
    
    init {
        // Seeds the best score from the local record stored under this player name and the
        // "reaction" key.
        game.setBestScore(ScoreDataManager.getLocalBest(playerName, "reaction"))
    }
    
    /**
     * Returns the smaller of the two fits that leave the field at 80% of the window, capped at 1.0
     * and floored at 0.5. The field is therefore never enlarged. If 80% of the window only fits
     * 0.4 times the field, the scale stays at 0.5, and the field can then be larger than the
     * window.
     */
    private fun getScale(): Double {
        val maxW = field_22789 * 0.8 / ReactionGame.WIDTH
        val maxH = field_22790 * 0.8 / ReactionGame.HEIGHT
        return minOf(maxW, maxH, 1.0).coerceAtLeast(0.5)
    }
    
    override fun method_25393() {
        super.method_25393()
        
        val now = System.currentTimeMillis()
        // Runs one fixed step for every whole 16 ms elapsed and carries the remainder forward. For
        // example, 40 ms elapsed gives two steps, and the remaining 8 ms counts toward the next
        // tick.
        while (now - lastUpdate >= tickMs) {
            lastUpdate += tickMs
            
            if (!game.isGameOver()) {
                game.update(0.016f)
            } else if (!scoreSaved) {
                saveScore()
            }
        }
    }
    
    private fun saveScore() {
        // The flag is set before any submission, so this method does not resubmit when called
        // again from the tick loop, the R key or method_25419.
        scoreSaved = true
        val score = game.score
        val params = mapOf("liwes" to game.getLives())
        
        // The local record is written only for a local world. The global score and the reward
        // packet are sent on every call.
        if (isLocalWorld) {
            ScoreDataManager.saveLocalScore(playerName, "reaction", score, params)
        }
        ScoreDataManager.saveGlobalScore(playerName, "reaction", score, params)
        PacketHandler.sendRewardPacket(playerName, score, "reaction", params)
    }
    
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        this.method_25420(graphics)
        
        // This geometry must stay identical to the copy in method_25402, or clicks will map to the
        // wrong game coordinates.
        val sc = getScale()
        val gameW = (ReactionGame.WIDTH * sc).toInt()
        val gameH = (ReactionGame.HEIGHT * sc).toInt()
        val offsetX = (field_22789 - gameW) / 2
        val offsetY = (field_22790 - gameH) / 2
        
        // Фон поля и рамка
        val fieldColor = 0xFF1A1A2E.toInt()
        val frameColor = 0xFF0F3460.toInt()
        val batch = BatchRectRenderer(graphics)
        batch.fill(offsetX, offsetY, gameW, gameH, fieldColor)
        // These four strips form a 2-pixel frame outside the field. The top and bottom strips are
        // 4 pixels wider so they also cover the corners.
        batch.fill(offsetX - 2, offsetY - 2, gameW + 4, 2, frameColor)
        batch.fill(offsetX - 2, offsetY + gameH, gameW + 4, 2, frameColor)
        batch.fill(offsetX - 2, offsetY, 2, gameH, frameColor)
        batch.fill(offsetX + gameW, offsetY, 2, gameH, frameColor)
        // The field and frame are flushed here, before any target is drawn.
        batch.flush()
        // Мишени
        for (t in game.targets) {
            val cx = offsetX + (t.x * sc).toInt()
            val cy = offsetY + (t.y * sc).toInt()
            
            // Цвет мишени зависит от времени жизни (зеленый -> желтый -> красный)
            val progress = t.progress.coerceIn(0f, 1f)
            // The target changes colour at progress 0.33 and at 0.66.
            val targetColor = when {
                progress < 0.33f -> 0xFF00E945.toInt()  // Зеленый
                progress < 0.66f -> 0xFFFFC107.toInt()  // Желтый
                else -> 0xFFFF3D00.toInt()             // Красный
            }
            
            // Затухание при исчезновении
            val alpha = if (progress > 0.9f) {
                ((1f - progress) / 0.1f * 255).toInt()
            } else 0xFF
            
            // Рисуем мишень с анимацией
            val radius = ((40.0 - 32.0 * progress) * sc).toInt().coerceAtLeast((8.0 * sc).toInt())
            // The radius shrinks from 40*sc to 8*sc, so at sc 1 and progress 0.5 it is 24. Alpha
            // stays at 255 until progress 0.9, then falls linearly to 0; at progress 0.95 it is
            // 127.
            val alphaBits = alpha shl 24
            // Keeps only the low 24 colour bits and replaces the alpha byte with the computed
            // fade.
            val drawColor = alphaBits or (targetColor and 0xFFFFFF)
            val centerColor = alphaBits or 0xFFFFFF
            // Закрашенный круг по пикселям
            for (dy in -radius..radius) {
                for (dx in -radius..radius) {
                    // Point-in-circle test that fills one 1x1 rectangle per pixel, so the cost per
                    // target grows with the square of the radius.
                    if (dx * dx + dy * dy <= radius * radius) {
                        graphics.method_25294(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, drawColor)
                    }
                }
            }
            
            // Центр мишени (белый)
            if (radius > 4) {
                // The white centre is at least 1 pixel in radius and is drawn only when the outer
                // radius exceeds 4.
                val centerRadius = (2.5 * sc).toInt().coerceAtLeast(1)
                for (dy in -centerRadius..centerRadius) {
                    for (dx in -centerRadius..centerRadius) {
                        if (dx * dx + dy * dy <= centerRadius * centerRadius) {
                            graphics.method_25294(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, centerColor)
                        }
                    }
                }
            }
        }
        
        // HUD (без масштаба)
        graphics.method_27535(field_22793, class_2561.method_43469("reaction.score", game.score), 10, 10, 0xFFFFFFFF.toInt())
        // HUD lines use fixed screen positions that ignore the scale.
        graphics.method_27535(field_22793, class_2561.method_43469("reaction.best", game.bestScore), 10, 25, 0x55FF55)
        graphics.method_27535(field_22793, class_2561.method_43469("reaction.liwes", game.getLives()), 10, 40, 0xFF5555)
        
        // Инструкции (если игра не начата)
        if (!game.isStarted()) {
            // The start hint is shown until game.start has run.
            graphics.method_27534(field_22793, class_2561.method_43471("reaction.tap"), field_22789 / 2, field_22790 / 2, 0xFFFFFF)
        }
        
        // Инструкции (если game over)
        if (game.isGameOver()) {
                graphics.method_27534(field_22793, class_2561.method_43469("reaction.gameover", game.score), field_22789 / 2, field_22790 / 2 - 10, 0xFF5555)
                graphics.method_27534(field_22793, class_2561.method_43471("reaction.restart"), field_22789 / 2, field_22790 / 2 + 10, 0xAAAAAA)
        }
        
        // Управление
            graphics.method_27535(field_22793, class_2561.method_43471("reaction.controls"), 10, field_22790 - 20, 0xAAAAAA)
        
        // The superclass render is called last, after all custom drawing.
        super.method_25394(graphics, mouseX, mouseY, partialTick)
    }
    
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) { // Левая кнопка мыши
            // Clicks are hit-tested against the same centred, scaled rectangle that method_25394
            // draws, with inclusive edges.
            val sc = getScale()
            val gameW = (ReactionGame.WIDTH * sc).toInt()
            val gameH = (ReactionGame.HEIGHT * sc).toInt()
            val offsetX = (field_22789 - gameW) / 2
            val offsetY = (field_22790 - gameH) / 2
            
            // Проверяем, что клик внутри поля
            if (mouseX >= offsetX && mouseX <= offsetX + gameW &&
                mouseY >= offsetY && mouseY <= offsetY + gameH) {
                
                // Преобразуем координаты в игровые
                val gameX = (mouseX - offsetX) / sc
                // Dividing by the scale converts screen pixels back to game units. The scale
                // itself is also passed on to game.click.
                val gameY = (mouseY - offsetY) / sc
                
                game.click(gameX, gameY, sc)
            }
        }
        // The superclass handler runs for every click, whether or not it landed inside the field.
        return super.method_25402(mouseX, mouseY, button)
    }
    
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            GLFW.GLFW_KEY_SPACE -> {
                // SPACE only starts a game that has not started yet; it does nothing otherwise.
                if (!game.isStarted()) {
                    game.start()
                }
            }
            GLFW.GLFW_KEY_R -> {
                if (game.isGameOver()) {
                    // Restarting first submits an unsaved result, then clears the flag so the next
                    // round can be saved.
                    if (!scoreSaved) saveScore()
                    game.reset()
                    scoreSaved = false
                }
            }
            GLFW.GLFW_KEY_ESCAPE -> {
                // ESC returns before reaching the superclass handler.
                method_25419()
                return true
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }
    
    override fun method_25419() {
        // Only a finished game is submitted; a run left before game over is not saved.
        if (game.isGameOver() && !scoreSaved) {
            saveScore()
        }
        // Opens a new MenuScreen; if field_22787 is null, nothing happens.
        this.field_22787?.method_1507(MenuScreen())
    }
    
    override fun method_25421(): Boolean = false
}
