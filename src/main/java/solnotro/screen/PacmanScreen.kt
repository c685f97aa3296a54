/*
 * Runs a Pacman game inside a screen: each tick advances a PacmanGame, each render call draws its
 * maze, Pacman, ghosts and score panel from the game's state, and key presses steer or restart it.
 * The screen and the game share state only through the game object and the scoreSaved flag, which
 * makes a finished game's score get written once, whether the end is seen in a tick, on the
 * restart key or when the screen closes. Each drawing helper builds its own BatchRectRenderer and
 * flushes it before returning or before drawing plain rectangles over it.
 */
package solnotro.screen

import solnotro.data.ScoreDataManager
import solnotro.game.PacmanGame
import solnotro.network.PacketHandler
import solnotro.render.BatchRectRenderer
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * isLocalWorld only decides whether saveScore also writes the local score; the global save and the
 * reward packet happen in both cases.
 */
class PacmanScreen(private val isLocalWorld: Boolean = true) : class_437(class_2561.method_43471("pacman.title")) {

    private val game = PacmanGame()
    /**
     * Pixel size of one maze cell; at 22, Pacman's radius is 10 and a ghost is 20 pixels square.
     */
    private val cellSize = 22
    private val boardPixelWidth = PacmanGame.WIDTH * cellSize
    private val boardPixelHeight = PacmanGame.HEIGHT * cellSize
    /**
     * Set when the current finished game has been saved, and cleared only after a restart, so the
     * tick loop does not save the same result again.
     */
    private var scoreSaved = false
    private val playerName: String
    /**
     * Counts ticks for the mouth animation only; it is never reset.
     */
    private var animTick = 0

    /**
     * Computed on every read so the board stays centred if the screen size changes; the +5 moves
     * it slightly below the vertical centre.
     */
    private val boardOffsetX get() = (field_22789 - boardPixelWidth) / 2
    private val boardOffsetY get() = (field_22790 - boardPixelHeight) / 2 + 5

    init {
        // Falls back to "Player" when there is no player, and that name is also used to look up
        // the best score.
        playerName = class_310.method_1551().field_1724?.method_5820() ?: "Player"
        game.bestScore = ScoreDataManager.getLocalBest(playerName, "pacman")
    }

    override fun method_25393() {
        super.method_25393()
        animTick++
        if (!game.isGameOver) {
            game.update()
        } else if (!scoreSaved) {
            saveScore()
        }
    }

    private fun saveScore() {
        // Set before any storage or network call, so a repeat call in the same game is skipped
        // even if one of those calls throws.
        scoreSaved = true
        val score = game.score
        val extra = mapOf("clears" to game.clears, "lives" to game.lives)
        if (isLocalWorld) {
            ScoreDataManager.saveLocalScore(playerName, "pacman", score, extra)
        }
        ScoreDataManager.saveGlobalScore(playerName, "pacman", score, extra)
        PacketHandler.sendRewardPacket(playerName, score, "pacman", extra)
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context)

        drawMaze(context)
        drawEntities(context)
        drawUI(context)

        // The overlay is drawn after the board, so it covers it. Box rows run from the centre -45
        // to +30, and the three text lines sit at -30, -10 and +15 inside it.
        if (game.isGameOver) {
            val msg = class_2561.method_43469("pacman.gameover", game.score)
            val bestMsg = class_2561.method_43469("pacman.best", game.bestScore)
            val restart = class_2561.method_43471("pacman.restart")

            val boxW = 220
            val boxH = 75
            val boxX = (field_22789 - boxW) / 2
            val boxY = field_22790 / 2 - 45

            // The DD alpha leaves the board faintly visible behind the box.
            context.method_25294(boxX, boxY, boxX + boxW, boxY + boxH, 0xDD000000.toInt())
            context.method_49601(boxX, boxY, boxW, boxH, 0xFF555555.toInt())

            context.method_27534(field_22793, msg, field_22789 / 2, field_22790 / 2 - 30, 0xFF5555)
            context.method_27534(field_22793, bestMsg, field_22789 / 2, field_22790 / 2 - 10, 0x55FF55)
            context.method_27534(field_22793, restart, field_22789 / 2, field_22790 / 2 + 15, 0xAAAAAA)
        }

        super.method_25394(context, mouseX, mouseY, delta)
    }

    private fun drawMaze(context: class_332) {
        val batch = BatchRectRenderer(context)
        val maze = game.maze

        for (y in 0 until PacmanGame.HEIGHT) {
            for (x in 0 until PacmanGame.WIDTH) {
                val px = boardOffsetX + x * cellSize
                val py = boardOffsetY + y * cellSize

                // First pass: every cell gets a background. Wall cells (0) get a lighter 2-pixel
                // top and left edge and a darker bottom and right edge, for a bevelled look.
                when (maze[y][x]) {
                    0 -> {
                        batch.fill(px, py, cellSize, cellSize, 0xFF2121DE.toInt())
                        batch.fill(px, py, cellSize, 2, 0xFF4D4DE6.toInt())
                        batch.fill(px, py, 2, cellSize, 0xFF4D4DE6.toInt())
                        batch.fill(px + cellSize - 2, py, 2, cellSize, 0xFF1515A0.toInt())
                        batch.fill(px, py + cellSize - 2, cellSize, 2, 0xFF1515A0.toInt())
                    }
                    1 -> batch.fill(px, py, cellSize, cellSize, 0xFF000000.toInt())
                    2 -> batch.fill(px, py, cellSize, cellSize, 0xFF000000.toInt())
                    3 -> batch.fill(px, py, cellSize, cellSize, 0xFF000000.toInt())
                    4 -> batch.fill(px, py, cellSize, cellSize, 0xFF000000.toInt())
                }
            }
        }
        // Flushed before the second pass so the pellets drawn directly on the context end up above
        // the batched black cells.
        batch.flush()
        for (y in 0 until PacmanGame.HEIGHT) {
            for (x in 0 until PacmanGame.WIDTH) {
                val px = boardOffsetX + x * cellSize
                val py = boardOffsetY + y * cellSize
                when (maze[y][x]) {
                    2 -> {
                        val dot = 3
                        // Centres the pellet: (22 - 3) / 2 = 9, so it covers pixels 9 to 11 of the
                        // cell; the 8-pixel one gets offset 7.
                        val offset = (cellSize - dot) / 2
                        context.method_25294(px + offset, py + offset, px + offset + dot, py + offset + dot, 0xFFFFB8AE.toInt())
                    }
                    3 -> {
                        val dot = 8
                        val offset = (cellSize - dot) / 2
                        context.method_25294(px + offset, py + offset, px + offset + dot, py + offset + dot, 0xFFFFFFFF.toInt())
                    }
                    4 -> {
                        // Draws a 2-pixel horizontal bar through the middle of the cell, rows 10
                        // and 11 at cellSize 22.
                        context.method_25294(px, py + cellSize / 2 - 1, px + cellSize, py + cellSize / 2 + 1, 0xFFFFB8FF.toInt())
                    }
                }
            }
        }
    }

    private fun drawEntities(context: class_332) {
        val pac = game.pacman
        // Pacman is placed by its cell's centre (+11), while ghosts below are placed by their
        // cell's top-left corner.
        val px = boardOffsetX + pac.x * cellSize + cellSize / 2
        val py = boardOffsetY + pac.y * cellSize + cellSize / 2
        val pacR = cellSize / 2 - 1

        // Mouth is open for 3 ticks out of every 6.
        val mouthOpen = (animTick % 6 < 3)
        // Screen y grows downward, so DOWN is 90 degrees in the atan2(dy, dx) angles used by
        // drawPacman.
        val angle = when (pac.dir) {
            PacmanGame.Direction.RIGHT -> 0
            PacmanGame.Direction.DOWN -> 90
            PacmanGame.Direction.LEFT -> 180
            PacmanGame.Direction.UP -> 270
        }

        drawPacman(context, px, py, pacR, angle, mouthOpen)

        for (ghost in game.ghosts) {
            val gx = boardOffsetX + ghost.x * cellSize
            val gy = boardOffsetY + ghost.y * cellSize
            val color = when {
                ghost.frightenedEaten -> ghost.color
                ghost.frightened -> 0xFF2121DE.toInt()
                else -> ghost.color
            }
            drawGhost(context, gx, gy, color)
        }
    }

    private fun drawPacman(context: class_332, cx: Int, cy: Int, r: Int, angle: Int, open: Boolean) {
        val batch = BatchRectRenderer(context)
        val YELLOW = 0xFFFFFF00.toInt()
        // Closed mouth: every pixel inside the radius is filled, giving a full disc.
        if (!open) {
            for (dy in -r..r)
                for (dx in -r..r)
                    if (dx * dx + dy * dy <= r * r)
                        batch.fill(cx + dx, cy + dy, 1, 1, YELLOW)
            batch.flush()
            return
        }
        val mouthHalf = 50
        // The mouth spans 50 degrees centred on angle. For RIGHT (0) the bounds are -25 and 25,
        // which normalise to s = 335 and e = 25, so pixels at 335 to 360 or 0 to 25 degrees are
        // left empty.
        val angleStartRad = Math.toRadians((angle - mouthHalf / 2).toDouble())
        val angleEndRad = Math.toRadians((angle + mouthHalf / 2).toDouble())

        for (dy in -r..r) {
            for (dx in -r..r) {
                if (dx * dx + dy * dy <= r * r) {
                    val pixAngle = atan2(dy.toDouble(), dx.toDouble())
                    val norm = { a: Double -> ((Math.toDegrees(a) % 360) + 360) % 360 }
                    val s = norm(angleStartRad)
                    val e = norm(angleEndRad)
                    val p = norm(pixAngle)
                    // The mouth wedge may wrap around 0 degrees
                    val inMouth = if (s > e) p >= s || p <= e else p in s..e
                    if (!inMouth) {
                        batch.fill(cx + dx, cy + dy, 1, 1, YELLOW)
                    }
                }
            }
        }
        batch.flush()
    }

    private fun drawGhost(context: class_332, x: Int, y: Int, color: Int) {
        val batch = BatchRectRenderer(context)
        val w = cellSize - 2
        val h = cellSize - 2
        // Forces full alpha onto the colour, whatever alpha the caller gave.
        val ghostColor = 0xFF000000.toInt() or color
        val headHeight = w / 2

        for (dy in 0 until headHeight)
            for (dx in 0 until w)
                // Upper half-disc: with w = 20, headHeight is 10 and pixels within 10 of point
                // (10, 10) in the top 10 rows are filled.
                if (hypot((dx - w / 2).toDouble(), (dy - headHeight).toDouble()) <= headHeight)
                    batch.fill(x + dx, y + dy, 1, 1, ghostColor)

        // The body fills rows 10 to 16; the last 3 rows are left for the skirt.
        batch.fill(x, y + headHeight, w, h - 3 - headHeight, ghostColor)

        // With tw = 6, each of three steps fills a 3-pixel tab on rows 17 to 19 and, beside it, a
        // tab raised one row, giving the wavy hem.
        val tw = w / 3
        for (i in 0 until 3) {
            batch.fill(x + i * tw, y + h - 3, tw / 2, 3, ghostColor)
            batch.fill(x + i * tw + tw / 2, y + h - 4, tw / 2, 3, ghostColor)
        }

        batch.flush()

        // Only the frightened colour passed by drawEntities gets two small white squares; any
        // other colour gets white eyes with blue pupils.
        if (color != 0xFF2121DE.toInt()) {
            val white = 0xFFFFFFFF.toInt()
            val blue = 0xFF0000FF.toInt()
            context.method_25294(x + 3, y + 4, x + 8, y + 9, white)
            context.method_25294(x + 4, y + 5, x + 7, y + 8, blue)
            context.method_25294(x + w - 8, y + 4, x + w - 3, y + 9, white)
            context.method_25294(x + w - 7, y + 5, x + w - 4, y + 8, blue)
        } else {
            context.method_25294(x + 4, y + 6, x + 7, y + 9, 0xFFFFFFFF.toInt())
            context.method_25294(x + w - 7, y + 6, x + w - 4, y + 9, 0xFFFFFFFF.toInt())
        }
    }

    private fun drawUI(context: class_332) {
        // Four status lines stacked 15 pixels apart from the top-left corner, with the controls
        // hint 20 pixels above the bottom edge.
        val left = 10
        context.method_27535(field_22793, class_2561.method_43469("pacman.score", game.score), left, 10, 0xFFFFFF)
        context.method_27535(field_22793, class_2561.method_43469("pacman.best", game.bestScore), left, 25, 0x55FF55)
        context.method_27535(field_22793, class_2561.method_43469("pacman.clears", game.clears), left, 40, 0xFFFF55)
        context.method_27535(field_22793, class_2561.method_43469("pacman.lives", game.lives), left, 55, 0xFF5555)
        context.method_27535(field_22793, class_2561.method_43471("pacman.controls"), left, field_22790 - 20, 0xAAAAAA)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP -> game.setDirection(PacmanGame.Direction.UP)
            GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN -> game.setDirection(PacmanGame.Direction.DOWN)
            GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> game.setDirection(PacmanGame.Direction.LEFT)
            GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> game.setDirection(PacmanGame.Direction.RIGHT)
            // Restart works only once the game is over; it saves any unsaved result first and then
            // clears the flag so the next game's end is saved too.
            GLFW.GLFW_KEY_R -> {
                if (game.isGameOver) {
                    if (!scoreSaved) saveScore()
                    game.reset()
                    scoreSaved = false
                }
            }
            // Escape is consumed here; every other key, the movement keys included, is also passed
            // to the base class.
            GLFW.GLFW_KEY_ESCAPE -> { method_25419(); return true }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // Closing mid-game saves nothing; a finished but unsaved game is saved before MenuScreen
        // replaces this screen.
        if (game.isGameOver && !scoreSaved) saveScore()
        field_22787?.method_1507(MenuScreen())
    }

    /**
     * Returning false tells the base class this screen does not pause the game.
     */
    override fun method_25421() = false
}
