/*
 * Runs a 2048 game on a Game2048 instance, drawing its board, score and overlays and turning arrow
 * or WASD keys into moves. After any key press that changes the score or board, startAnimation
 * compares the live board with the lastBoard snapshot to build sliding tiles and then refreshes
 * the snapshot. The draw method moves those tiles over animDurationMs and draws every other tile
 * in place. A finished game's score is recorded once, guarded by scoreSaved, by whichever of
 * method_25393, the R key or method_25419 reaches it first.
 */
package solnotro.screen

import solnotro.data.ScoreDataManager
import solnotro.game.Game2048
import solnotro.network.PacketHandler
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

class Screen2048(private val isLocalWorld: Boolean = true) : class_437(class_2561.method_43471("2048.title")) {
    private val game = Game2048()
    private val cellSize = 80
    private val gap = 8
    /**
     * With SIZE 4, for example, this is 4 * 80 + 5 * 8 = 360 pixels: one gap before each column
     * plus one after the last.
     */
    private val boardSize = cellSize * Game2048.SIZE + gap * 5
    /**
     * Set by saveScore and cleared only on restart, so each finished game is sent at most once.
     */
    private var scoreSaved = false
    private val playerName = class_310.method_1551().field_1724?.method_5820() ?: "Player"
    /**
     * Holds pixel start and target positions plus the grid cell the tile lands on, which the draw
     * step uses to skip the static copy of that cell.
     */
    private data class AnimatedTile(val value: Int, val startX: Double, val startY: Double, val targetX: Double, val targetY: Double, val gridX: Int, val gridY: Int)
    private val animatingTiles = mutableListOf<AnimatedTile>()
    private var animStartTime: Long = 0
    private val animDurationMs = 120L
    /**
     * Board values as of the last captureBoard, compared against the live board both to detect a
     * change and to find where moved tiles came from.
     */
    private val lastBoard = Array(Game2048.SIZE) { IntArray(Game2048.SIZE) }
    private var lastMoveDir: Game2048.Direction? = null
    /**
     * These are getters, so the offsets follow the current field_22789 and field_22790; the Y
     * offset sits 10 pixels below true centre.
     */
    private val boardOffsetX get() = (field_22789 - boardSize) / 2
    private val boardOffsetY get() = (field_22790 - boardSize) / 2 + 10

    init {
        game.setBestScore(ScoreDataManager.getLocalBest(playerName, "2048"))
        // Snapshot the starting tiles so the first move is compared against them.
        captureBoard()
    }

    private fun captureBoard() {
        val board = game.getBoard()
        // Copies values into lastBoard's own rows so the snapshot keeps its values when the game
        // changes later.
        for (y in 0 until Game2048.SIZE) System.arraycopy(board[y], 0, lastBoard[y], 0, Game2048.SIZE)
    }

    /**
     * For each non-empty cell whose value differs from the snapshot, walks from that cell against
     * the move direction through the old board until it finds the same value (a slide) or half of
     * it (a merge), and animates from there. Example: moving LEFT from old row [2,2,0,0] to
     * [4,0,0,0], cell 0 holds 4, the walk reaches column 1 holding 2, so the 4 slides in from
     * column 1. Cells with no match, such as a freshly added tile, are drawn without animation.
     */
    private fun startAnimation() {
        val board = game.getBoard()
        animatingTiles.clear()
        for (y in 0 until Game2048.SIZE) for (x in 0 until Game2048.SIZE) {
            val newVal = board[y][x]
            if (newVal != 0) {
                val px = boardOffsetX + gap + x * (cellSize + gap)
                val py = boardOffsetY + gap + y * (cellSize + gap)
                var fromPx = px.toDouble()
                var fromPy = py.toDouble()
                var isMoving = false
                if (lastBoard[y][x] != newVal) {
                    // Step back against the move direction to find where the tile came from
                    val (dx, dy) = when (lastMoveDir) {
                        Game2048.Direction.UP -> 0 to 1
                        Game2048.Direction.DOWN -> 0 to -1
                        Game2048.Direction.LEFT -> 1 to 0
                        Game2048.Direction.RIGHT -> -1 to 0
                        null -> 0 to 0
                    }
                    if (dx != 0 || dy != 0) {
                        var sx = x; var sy = y
                        while (true) {
                            sx += dx; sy += dy
                            // Reaching the edge without a match leaves the tile static.
                            if (sx !in 0 until Game2048.SIZE || sy !in 0 until Game2048.SIZE) break
                            if (lastBoard[sy][sx] == newVal) {
                                fromPx = (boardOffsetX + gap + sx * (cellSize + gap)).toDouble()
                                fromPy = (boardOffsetY + gap + sy * (cellSize + gap)).toDouble()
                                isMoving = true; break
                            }
                            // The second condition stops a value of 1 from matching an empty cell,
                            // since 1 / 2 is 0.
                            if (lastBoard[sy][sx] == newVal / 2 && newVal / 2 != 0) {
                                fromPx = (boardOffsetX + gap + sx * (cellSize + gap)).toDouble()
                                fromPy = (boardOffsetY + gap + sy * (cellSize + gap)).toDouble()
                                isMoving = true; break
                            }
                        }
                    }
                    if (isMoving) {
                        animatingTiles.add(AnimatedTile(newVal, fromPx, fromPy, px.toDouble(), py.toDouble(), x, y))
                    }
                }
            }
        }
        animStartTime = System.currentTimeMillis()
        // Re-snapshot so the next move is compared against this board, not the previous one.
        captureBoard()
    }

    override fun method_25393() {
        super.method_25393()
        // Records the score as soon as the game ends, even if the player never restarts or closes.
        if (game.isGameOver && !scoreSaved) saveScore()
    }

    /**
     * The flag is set first, so a second caller finds it already true; the local save happens only
     * when isLocalWorld, while the global save and reward packet always go out.
     */
    private fun saveScore() {
        scoreSaved = true
        val score = game.score
        if (isLocalWorld) ScoreDataManager.saveLocalScore(playerName, "2048", score, null)
        ScoreDataManager.saveGlobalScore(playerName, "2048", score, null)
        PacketHandler.sendRewardPacket(playerName, score, "2048", null)
    }

    /**
     * Colours are chosen by exact value; any value not listed, including those above 2048, gets
     * the darkest fallback.
     */
    private fun getTileColor(value: Int): Int = when (value) {
        0 -> 0xFF2A2A2A.toInt(); 2 -> 0xFF4A4A4A.toInt(); 4 -> 0xFF5C5C5C.toInt()
        8 -> 0xFF8B6914.toInt(); 16 -> 0xFFA0522D.toInt(); 32 -> 0xFF8B3A3A.toInt()
        64 -> 0xFF660000.toInt(); 128 -> 0xFFB8860B.toInt(); 256 -> 0xFFDAA520.toInt()
        512 -> 0xFFFFB90F.toInt(); 1024 -> 0xFFFFA500.toInt(); 2048 -> 0xFFFF8C00.toInt()
        else -> 0xFF1A1A1A.toInt()
    }

    /**
     * Low values of 4 or less get grey text and everything higher gets white.
     */
    private fun getTextColor(value: Int): Int = when {
        value <= 4 -> 0xFFCCCCCC.toInt(); else -> 0xFFFFFFFF.toInt()
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(graphics)

        graphics.method_25294(boardOffsetX - 4, boardOffsetY - 4, boardOffsetX + boardSize + 4, boardOffsetY + boardSize + 4, 0xFF1E1E1E.toInt())
        graphics.method_25294(boardOffsetX, boardOffsetY, boardOffsetX + boardSize, boardOffsetY + boardSize, 0xFF161616.toInt())

        val board = game.getBoard()
        // Animation progress from 0 to 1; for example 60 ms after the start gives 60 / 120 = 0.5.
        // With no animating tiles it is 1 straight away.
        val t = if (animatingTiles.isEmpty()) 1f else ((System.currentTimeMillis() - animStartTime).toDouble() / animDurationMs).coerceIn(0.0, 1.0).toFloat()
        // Once finished, the list is emptied so those cells are drawn by the static pass from then
        // on.
        if (t >= 1f && animatingTiles.isNotEmpty()) animatingTiles.clear()

        // Paint every empty cell background first so tiles can be drawn over them.
        for (y in 0 until Game2048.SIZE) for (x in 0 until Game2048.SIZE) {
            val px = boardOffsetX + gap + x * (cellSize + gap)
            val py = boardOffsetY + gap + y * (cellSize + gap)
            graphics.method_25294(px, py, px + cellSize, py + cellSize, getTileColor(0))
        }

        // Cells that are the target of a sliding tile are skipped here so the tile is not shown at
        // its destination before it arrives.
        val animatedGrids = animatingTiles.map { it.gridX to it.gridY }.toSet()
        for (y in 0 until Game2048.SIZE) for (x in 0 until Game2048.SIZE) {
            if (x to y !in animatedGrids) {
                val px = boardOffsetX + gap + x * (cellSize + gap)
                val py = boardOffsetY + gap + y * (cellSize + gap)
                val value = board[y][x]
                if (value != 0) drawTile(graphics, value, px, py)
            }
        }
        // Drawn last so moving tiles sit above the static ones; each is linearly placed between
        // start and target, halfway when t is 0.5.
        for (tile in animatingTiles) {
            val curX = tile.startX + (tile.targetX - tile.startX) * t
            val curY = tile.startY + (tile.targetY - tile.startY) * t
            drawTile(graphics, tile.value, curX.toInt(), curY.toInt())
        }

        val infoX = 10
        val textRenderer = this.field_22793
        graphics.method_27535(textRenderer, class_2561.method_43469("2048.score", game.score), infoX, 10, 0xFFEEEEEE.toInt())
        graphics.method_27535(textRenderer, class_2561.method_43469("2048.best", game.bestScore), infoX, 25, 0xFFAAAAAA.toInt())

        // The win message is hidden once the game-over box is shown.
        if (game.isWon && !game.isGameOver) {
            graphics.method_27534(textRenderer, class_2561.method_43471("2048.won"), field_22789 / 2, boardOffsetY - 30, 0xFFFFD700.toInt())
        }

        if (game.isGameOver) {
            val msg = class_2561.method_43469("2048.gameover", game.score)
            val restart = class_2561.method_43471("2048.restart")
            val boxWidth = 240; val boxHeight = 70; val boxX = (field_22789 - boxWidth) / 2; val boxY = field_22790 / 2 - 45
            graphics.method_25294(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xEE1A1A2E.toInt())
            graphics.method_49601(boxX, boxY, boxWidth, boxHeight, 0xFF555555.toInt())
            graphics.method_27534(textRenderer, msg, field_22789 / 2, field_22790 / 2 - 30, 0xFFFF5555.toInt())
            graphics.method_27534(textRenderer, restart, field_22789 / 2, field_22790 / 2 + 5, 0xFFAAAAAA.toInt())
        }

        if (!game.started) {
            graphics.method_27534(textRenderer, class_2561.method_43471("2048.start"), field_22789 / 2, field_22790 / 2, 0xFFCCCCCC.toInt())
        }

        graphics.method_27535(textRenderer, class_2561.method_43471("2048.controls"), 10, field_22790 - 20, 0xFF888888.toInt())

        super.method_25394(graphics, mouseX, mouseY, partialTick)
    }

    private fun drawTile(graphics: class_332, value: Int, px: Int, py: Int) {
        // A semi-transparent dark copy offset by 2 pixels gives each tile a shadow.
        graphics.method_25294(px + 2, py + 2, px + cellSize + 2, py + cellSize + 2, 0x66000000)
        graphics.method_25294(px, py, px + cellSize, py + cellSize, getTileColor(value))
        graphics.method_49601(px, py, cellSize, cellSize, 0xFF444444.toInt())
        drawTileText(graphics, value, px, py, cellSize)
    }

    private fun drawTileText(graphics: class_332, value: Int, px: Int, py: Int, size: Int) {
        val text = value.toString()
        val textWidth = field_22793.method_1727(text)
        // Longer numbers get a smaller scale; centring uses the scaled width, e.g. width 12 at
        // scale 1.6 is 19 pixels, so textX = px + (80 - 19) / 2 = px + 30.
        val scale = when { value >= 1000 -> 1.3f; value >= 100 -> 1.6f; else -> 2.0f }
        val textX = px + (size - (textWidth * scale).toInt()) / 2
        val textY = py + (size - (field_22793.field_2000 * scale).toInt()) / 2 + 1

        graphics.method_51448().method_22903()
        graphics.method_51448().method_22904(textX.toDouble(), textY.toDouble(), 0.0)
        graphics.method_51448().method_22905(scale, scale, 1f)
        graphics.method_51433(field_22793, text, 0, 0, getTextColor(value), false)
        graphics.method_51448().method_22909()
    }

    /**
     * The score is noted before the move, and the animation starts only if the score or board
     * differs from the snapshot afterwards. R acts only after a game over: it saves if still
     * unsaved, resets, re-snapshots and drops any animation; R during play returns true without
     * moving.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val direction = when (keyCode) {
            GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP -> Game2048.Direction.UP
            GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN -> Game2048.Direction.DOWN
            GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> Game2048.Direction.LEFT
            GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> Game2048.Direction.RIGHT
            else -> null
        }
        // Every key overwrites the stored direction, with null for keys that are not moves.
        lastMoveDir = direction

        val oldScore = game.score
        when (keyCode) {
            GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP -> game.move(Game2048.Direction.UP)
            GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN -> game.move(Game2048.Direction.DOWN)
            GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> game.move(Game2048.Direction.LEFT)
            GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> game.move(Game2048.Direction.RIGHT)
            GLFW.GLFW_KEY_ESCAPE -> { method_25419(); return true }
            GLFW.GLFW_KEY_R -> if (game.isGameOver) {
                if (!scoreSaved) saveScore()
                game.reset()
                scoreSaved = false
                captureBoard()
                animatingTiles.clear()
                lastMoveDir = null
                return true
            }
            else -> return super.method_25404(keyCode, scanCode, modifiers)
        }
        // Checking the score as well as the board keeps a merge that leaves the same layout from
        // going unanimated.
        if (game.score != oldScore || boardChanged()) startAnimation()
        return true
    }

    private fun boardChanged(): Boolean {
        val board = game.getBoard()
        // Returns at the first differing cell.
        for (y in 0 until Game2048.SIZE) for (x in 0 until Game2048.SIZE) if (board[y][x] != lastBoard[y][x]) return true
        return false
    }

    override fun method_25419() {
        // Saves a finished but unsaved game before switching to MenuScreen through field_22787,
        // which is skipped if field_22787 is null.
        if (game.isGameOver && !scoreSaved) saveScore()
        field_22787?.method_1507(MenuScreen())
    }

    override fun method_25421(): Boolean = false
}
