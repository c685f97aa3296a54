/*
 * Runs a Snake round inside a client screen: a SnakeGame instance holds all state, method_25393
 * advances it at most once per updateInterval, method_25394 repaints grid, snake, food, labels and
 * a game-over panel from that state, and method_25404 turns keys into direction changes, restarts
 * or closing. Once the game is over, saveScore runs once per finished round, guarded by
 * scoreSaved, whether the tick, the R key or closing reaches it first. Each save writes the local
 * best only in a local world, but always writes the global best and sends a reward packet. Closing
 * always switches to MenuScreen.
 */
package solnotro.screen

import solnotro.data.ScoreDataManager
import solnotro.game.SnakeGame
import solnotro.network.PacketHandler
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * isLocalWorld decides only whether saveScore also writes the local score record; the global save
 * and reward packet happen either way.
 */
class SnakeScreen(private val isLocalWorld: Boolean = true) : class_437(class_2561.method_43471("snake.title")) {
    private val game = SnakeGame()
    /**
     * Starts at construction time, so the first snake step comes one interval after the screen
     * opens rather than immediately.
     */
    private var lastUpdateTime = System.currentTimeMillis()
    private val updateInterval = 150L // milliseconds between updates
    private val cellSize = 24
    /**
     * Side length of the square board in pixels; every cell is cellSize pixels, so cell (x, y)
     * starts at offset plus x or y times 24.
     */
    private val gridPixelSize = SnakeGame.GRID_SIZE * cellSize
    /**
     * True once the current finished round has been saved; reset only by the R restart, so a round
     * is never saved twice.
     */
    private var scoreSaved = false
    private val playerName: String
    
    // Grid origin, centered on the current screen size
    private fun getGridOffsetX() = (field_22789 - gridPixelSize) / 2
    /**
     * Shifted 10 px below true centre, so the grid sits slightly lower than the overlay panel.
     */
    private fun getGridOffsetY() = (field_22790 - gridPixelSize) / 2 + 10
    
    init {
        // Falls back to the literal name when the client has no player, so scores are then stored
        // and sent under that name.
        this.playerName = class_310.method_1551().field_1724?.method_5820() ?: "Player"
        
        // The best score shown is read from the local store even when isLocalWorld is false.
        game.bestScore = ScoreDataManager.getLocalBest(playerName, "snake")
    }
    
    override fun method_25393() {
        super.method_25393()
        
        val currentTime = System.currentTimeMillis()
        // Strictly greater than 150 ms, so with the usual 50 ms client tick a step fires every
        // fourth tick (0 to 200 ms), not every third.
        if (currentTime - lastUpdateTime > updateInterval) {
            if (!game.isGameOver()) {
                game.update()
            } else if (!scoreSaved) {
                saveScore()
            }
            // Reset even after a game over, so the one-time save is also held to the same
            // interval.
            lastUpdateTime = currentTime
        }
    }
    
    private fun saveScore() {
        // Set before any save call, so a call that throws further down cannot cause the save to
        // repeat on the next tick.
        scoreSaved = true
        val score = game.score
        
        if (isLocalWorld) {
            // Snake records carry no extra data, hence the null map here and in the global save.
            ScoreDataManager.saveLocalScore(playerName, "snake", score, null)
        }
        
        // Actualizar el mejor puntaje global
        ScoreDataManager.saveGlobalScore(playerName, "snake", score, null)
        
        PacketHandler.sendRewardPacket(playerName, score, "snake")
    }
    
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Background first, then board layers, so later draws (food over grid, overlay over
        // everything) cover earlier ones.
        method_25420(context)
        
        // Draw grid
        drawGrid(context)
        
        // Draw snake
        drawSnake(context)
        
        // Draw food
        drawFood(context)
        
        // Draw UI
        drawUI(context)
        
        // Draw game over overlay
        if (game.isGameOver()) {
            val gameOverText = class_2561.method_43469("snake.gameover", game.score)
            val bestScoreText = class_2561.method_43469("snake.best", game.bestScore)
            val restartText = class_2561.method_43471("snake.restart")
            
            // Draw semi-transparent background
            val bgWidth = 220
            val bgHeight = 75
            val bgX = (field_22789 - bgWidth) / 2
            // The panel runs from 45 px above centre to 30 px below it, which encloses all three
            // text lines at -30, -10 and +15.
            val bgY = field_22790 / 2 - 45
            
            // ARGB with alpha 0xDD, so the board still shows faintly through the panel; toInt is
            // needed because these literals exceed Int range.
            context.method_25294(bgX, bgY, bgX + bgWidth, bgY + bgHeight, 0xDD000000.toInt())
            context.method_49601(bgX, bgY, bgWidth, bgHeight, 0xFF555555.toInt())
            
            context.method_27534(
                field_22793,
                gameOverText,
                field_22789 / 2,
                field_22790 / 2 - 30,
                0xFF5555
            )
            
            context.method_27534(
                field_22793,
                bestScoreText,
                field_22789 / 2,
                field_22790 / 2 - 10,
                0x55FF55
            )
            
            context.method_27534(
                field_22793,
                restartText,
                field_22789 / 2,
                field_22790 / 2 + 15,
                0xAAAAAA
            )
        }
        
        // Called last so anything the base class paints lands on top of the game.
        super.method_25394(context, mouseX, mouseY, delta)
    }
    
    private fun drawGrid(context: class_332) {
        // Draw grid background
        context.method_25294(
            getGridOffsetX(),
            getGridOffsetY(),
            getGridOffsetX() + gridPixelSize,
            getGridOffsetY() + gridPixelSize,
            0xFF0A0A0A.toInt()
        )
        
        // Draw grid lines
        for (i in 0..SnakeGame.GRID_SIZE) {
            // The loop runs to GRID_SIZE inclusive, so the last line sits at gridPixelSize and
            // closes the right and bottom edges; i = 2 gives a line at 48 px.
            val pos = i * cellSize
            // Vertical lines
            context.method_25294(
                getGridOffsetX() + pos,
                getGridOffsetY(),
                getGridOffsetX() + pos + 1,
                getGridOffsetY() + gridPixelSize,
                0xFF1A1A1A.toInt()
            )
            // Horizontal lines
            context.method_25294(
                getGridOffsetX(),
                getGridOffsetY() + pos,
                getGridOffsetX() + gridPixelSize,
                getGridOffsetY() + pos + 1,
                0xFF1A1A1A.toInt()
            )
        }
    }
    
    private fun drawSnake(context: class_332) {
        game.snake.forEachIndexed { index, segment ->
            val x = getGridOffsetX() + segment.x * cellSize + 1
            val y = getGridOffsetY() + segment.y * cellSize + 1
            // Each block is inset 1 px and is 22 px wide, leaving the 1 px grid lines visible
            // between segments.
            val size = cellSize - 2
            
            // Head is brighter
            val color = if (index == 0) 0xFF00D4AA.toInt() else 0xFF008866.toInt()
            
            context.method_25294(x, y, x + size, y + size, color)
            
            // Outline the head
            if (index == 0) {
                // Only index 0, the head, gets the bright outline on top of its fill.
                context.method_49601(x, y, size, size, 0xFF00FFC8.toInt())
            }
        }
    }
    
    private fun drawFood(context: class_332) {
        val food = game.food
        // Food uses the same 1 px inset and 22 px size as snake segments, so it lines up with the
        // cells.
        val x = getGridOffsetX() + food.x * cellSize + 1
        val y = getGridOffsetY() + food.y * cellSize + 1
        val size = cellSize - 2
        
        // Red apple
        context.method_25294(x, y, x + size, y + size, 0xFFFF4466.toInt())
        context.method_49601(x, y, size, size, 0xFFFF6688.toInt())
    }
    
    private fun drawUI(context: class_332) {
        // Score at top
        context.method_27535(
            field_22793,
            class_2561.method_43469("snake.score", game.score),
            10,
            10,
            0xFFFFFF
        )
        
        // Best score
        context.method_27535(
            field_22793,
            class_2561.method_43469("snake.best", game.bestScore),
            10,
            25,
            0x55FF55
        )
        
        // Controls hint
        context.method_27535(
            field_22793,
            class_2561.method_43471("snake.controls"),
            10,
            field_22790 - 20,
            0xAAAAAA
        )
    }
    
    /**
     * Direction keys only forward a direction; whether a reversal is accepted is decided inside
     * setDirection, not here.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP -> {
                game.setDirection(SnakeGame.Direction.UP)
            }
            GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN -> {
                game.setDirection(SnakeGame.Direction.DOWN)
            }
            GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> {
                game.setDirection(SnakeGame.Direction.LEFT)
            }
            GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> {
                game.setDirection(SnakeGame.Direction.RIGHT)
            }
            GLFW.GLFW_KEY_R -> {
                // R only restarts a finished game, saving it first if the timed check hasn't yet;
                // clearing scoreSaved lets the next game's score be saved.
                if (game.isGameOver()) {
                    // A save here comes before reset so the finished round's score is recorded
                    // before reset replaces it.
                    if (!scoreSaved) saveScore()
                    game.reset()
                    scoreSaved = false
                }
            }
            GLFW.GLFW_KEY_ESCAPE -> {
                method_25419()
                // Returns without calling super, so the base class never sees Escape; closing
                // always goes through method_25419.
                return true
            }
        }
        // Every other key, including the handled movement keys, still falls through to the base
        // handler and returns its result.
        return super.method_25404(keyCode, scanCode, modifiers)
    }
    
    override fun method_25419() {
        if (game.isGameOver() && !scoreSaved) {
            saveScore()
        }
        // Opens a fresh MenuScreen instead of the base close; if the client reference is null,
        // nothing is opened.
        field_22787?.method_1507(MenuScreen())
    }
    
    /**
     * Returning false keeps the game running behind this screen instead of pausing it.
     */
    override fun method_25421(): Boolean = false
}
