/*
 * Runs a MinesweeperGame on screen. It draws the board, sends left and right clicks inside the
 * grid to reveal and toggleFlag, and shows the score, best score, remaining flags and clears. A
 * finished round, lost or won, is saved once through saveScore, guarded by scoreSaved, by
 * whichever runs first: the tick in method_25393, a click, the R key or closing. Every path that
 * starts a new round clears scoreSaved. On a win, the tick stamps winTime, and method_25394 moves
 * to the next level 1.5 seconds later.
 */
package solnotro.screen

import solnotro.data.ScoreDataManager
import solnotro.game.MinesweeperGame
import solnotro.network.PacketHandler
import solnotro.render.BatchRectRenderer
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * isLocalWorld only decides whether the local score store is written; the global save and the
 * reward packet happen either way.
 */
class MinesweeperScreen(private val isLocalWorld: Boolean = true) : class_437(class_2561.method_43471("minesweeper.title")) {

    private val game       = MinesweeperGame()
    private val cellSize   = 19
    private val boardPixelWidth  = MinesweeperGame.WIDTH * cellSize
    private val boardPixelHeight = MinesweeperGame.HEIGHT * cellSize
    /**
     * A value of 0 means no win has been timestamped for the current round.
     */
    private var winTime    = 0L
    private var scoreSaved = false
    /**
     * The name is read once at construction and falls back to "Player" when there is no player
     * object.
     */
    private val playerName = class_310.method_1551().field_1724?.method_5820() ?: "Player"

    init {
        // The best score is seeded from the local store under this player's name and the
        // "minesweeper" key.
        game.setBestScore(ScoreDataManager.getLocalBest(playerName, "minesweeper"))
    }

    /**
     * The board is centred: with 16 columns of 19 px the board is 304 px wide, which gives an
     * offset of (480 − 304) / 2 = 88 on a 480 px screen.
     */
    private fun getBoardOffsetX() = (this.field_22789 - boardPixelWidth) / 2
    private fun getBoardOffsetY() = (this.field_22790 - boardPixelHeight) / 2

    override fun method_25393() {
        super.method_25393()
        // The timestamp is taken only on the first tick of a win and cleared once the game is not
        // won, so each win starts its own 1.5 s delay.
        if (game.isWon && winTime == 0L) winTime = System.currentTimeMillis()
        if (!game.isWon) winTime = 0L
        if ((game.isGameOver || game.isWon) && !scoreSaved) saveScore()
    }

    private fun saveScore() {
        // The flag is set before the writes, so a round is never saved twice, even if one of the
        // writes fails.
        scoreSaved = true
        val score = game.score
        // The clears count travels with the score to all three destinations.
        val extra = mapOf("clears" to game.clears)
        if (isLocalWorld) ScoreDataManager.saveLocalScore(playerName, "minesweeper", score, extra)
        ScoreDataManager.saveGlobalScore(playerName, "minesweeper", score, extra)
        PacketHandler.sendRewardPacket(playerName, score, "minesweeper", extra)
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(graphics)

        // Cell backgrounds are batched; overlays (flags, mines, numbers) are drawn afterwards
        val batch = BatchRectRenderer(graphics)
        batch.fill(getBoardOffsetX() - 4, getBoardOffsetY() - 4, boardPixelWidth + 8, boardPixelHeight + 8, 0xFF1E1E1E.toInt())

        val board = game.getBoard()
        for (y in 0 until MinesweeperGame.HEIGHT) {
            for (x in 0 until MinesweeperGame.WIDTH) {
                val px = getBoardOffsetX() + x * cellSize
                val py = getBoardOffsetY() + y * cellSize
                // The board is indexed row first, as [y][x].
                val cell = board[y][x]
                if (cell.isRevealed) {
                    // A revealed mine turns dark red only once the game is over.
                    if (cell.isMine && game.isGameOver) {
                        batch.fill(px, py, cellSize, cellSize, 0xFF8B0000.toInt())
                    } else {
                        batch.fill(px, py, cellSize, cellSize, 0xFF2A2A2A.toInt())
                    }
                } else {
                    batch.fill(px, py, cellSize, cellSize, 0xFF3D3D3D.toInt())
                    // Unrevealed cells get a 2 px bevel, light along the top and left edges and
                    // dark along the bottom and right.
                    batch.fill(px, py, cellSize - 1, 2, 0xFF555555.toInt())
                    batch.fill(px, py, 2, cellSize - 1, 0xFF555555.toInt())
                    batch.fill(px + 2, py + cellSize - 2, cellSize - 2, 2, 0xFF222222.toInt())
                    batch.fill(px + cellSize - 2, py + 2, 2, cellSize - 2, 0xFF222222.toInt())
                }
            }
        }
        batch.flush()

        for (y in 0 until MinesweeperGame.HEIGHT) {
            for (x in 0 until MinesweeperGame.WIDTH) {
                val px = getBoardOffsetX() + x * cellSize
                val py = getBoardOffsetY() + y * cellSize
                val cell = board[y][x]
                if (!cell.isRevealed) {
                    if (cell.isFlagged) {
                        // The flag is centred on the cell at (9, 9) for 19 px cells. It is a 2 ×
                        // 12 brown pole with a red pennant to its right and a dark base below.
                        val fx = px + cellSize / 2
                        val fy = py + cellSize / 2
                        graphics.method_25294(fx - 1, fy - 6, fx + 1, fy + 6, 0xFF8B4513.toInt())
                        graphics.method_25294(fx + 1, fy - 6, fx + 7, fy - 1, 0xFFFF3333.toInt())
                        graphics.method_25294(fx + 1, fy - 1, fx + 5, fy + 1, 0xFFFF3333.toInt())
                        graphics.method_25294(fx - 2, fy + 6, fx + 2, fy + 8, 0xFF333333.toInt())
                    }
                } else {
                    if (cell.isMine && game.isGameOver) {
                        // The mine is a black cross whose arms reach cellSize / 3 = 6 px from the
                        // centre and are 4 px thick, with a red 6 × 6 core.
                        graphics.method_25294(px + cellSize / 2 - 2, py + cellSize / 2 - cellSize / 3, px + cellSize / 2 + 2, py + cellSize / 2 + cellSize / 3, 0xFF000000.toInt())
                        graphics.method_25294(px + cellSize / 2 - cellSize / 3, py + cellSize / 2 - 2, px + cellSize / 2 + cellSize / 3, py + cellSize / 2 + 2, 0xFF000000.toInt())
                        graphics.method_25294(px + cellSize / 2 - 3, py + cellSize / 2 - 3, px + cellSize / 2 + 3, py + cellSize / 2 + 3, 0xFFFF0000.toInt())
                    } else if (cell.neighborMines > 0) {
                        val color = getNumberColor(cell.neighborMines)
                        // The digit is centred horizontally and lifted 4 px to sit roughly
                        // mid-cell.
                        graphics.method_25300(field_22793, cell.neighborMines.toString(), px + cellSize / 2, py + cellSize / 2 - 4, color)
                    }
                    graphics.method_49601(px, py, cellSize, cellSize, 0xFF444444.toInt())
                }
            }
        }

        val infoX = 10
        graphics.method_27535(field_22793, class_2561.method_43469("minesweeper.score", game.score), infoX, 10, 0xFFEEEEEE.toInt())
        graphics.method_27535(field_22793, class_2561.method_43469("minesweeper.best", game.bestScore), infoX, 25, 0xFFAAAAAA.toInt())
        graphics.method_27535(field_22793, class_2561.method_43469("minesweeper.flags", MinesweeperGame.MINES - game.flagsPlaced), infoX, 40, 0xFFFF5555.toInt())
        graphics.method_27535(field_22793, class_2561.method_43469("minesweeper.clears", game.clears), infoX, 55, 0xFFFF55)

        if (game.isWon) {
            graphics.method_27534(field_22793, class_2561.method_43471("minesweeper.won"), field_22789 / 2, getBoardOffsetY() - 25, 0xFF55FF55.toInt())
            // Advance automatically once the win message has been shown for a moment
            if (winTime != 0L && System.currentTimeMillis() - winTime > 1500) {
                // winTime is set in the same tick that saves the won round, so the score is
                // already recorded when this advances. Clearing scoreSaved lets the next round
                // save.
                game.nextLevel()
                scoreSaved = false
            }
        }

        if (game.isGameOver) {
            val msg = class_2561.method_43469("minesweeper.gameover", game.score)
            val restart = class_2561.method_43471("minesweeper.restart")
            val boxWidth = 220
            val boxHeight = 60
            val boxX = (field_22789 - boxWidth) / 2
            // The box spans from height / 2 − 40 to height / 2 + 20, which keeps both text lines
            // (at −25 and +5) inside it.
            val boxY = field_22790 / 2 - 40
            graphics.method_25294(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xDD1A1A2E.toInt())
            graphics.method_49601(boxX, boxY, boxWidth, boxHeight, 0xFF555555.toInt())
            graphics.method_27534(field_22793, msg, field_22789 / 2, field_22790 / 2 - 25, 0xFFFF5555.toInt())
            graphics.method_27534(field_22793, restart, field_22789 / 2, field_22790 / 2 + 5, 0xFFAAAAAA.toInt())
        }

        graphics.method_27535(field_22793, class_2561.method_43471("minesweeper.controls"), 10, field_22790 - 20, 0xFF888888.toInt())
        super.method_25394(graphics, mouseX, mouseY, partialTick)
    }

    /**
     * Counts 7 and 8 have their own colours, and the else branch also returns white.
     */
    private fun getNumberColor(n: Int) = when (n) {
        1 -> 0xFF4488FF.toInt(); 2 -> 0xFF44FF44.toInt(); 3 -> 0xFFFF4444.toInt()
        4 -> 0xFF8844FF.toInt(); 5 -> 0xFFFF8844.toInt(); 6 -> 0xFF44FFFF.toInt()
        7 -> 0xFFFFFFFF.toInt();         8 -> 0xFF888888.toInt(); else -> 0xFFFFFFFF.toInt()
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // When the round is finished, only a left click acts: it saves if needed, then starts the
        // next level after a win or resets after a loss. It never reaches the board.
        if (game.isGameOver || game.isWon) {
            if (button == 0) {
                if (!scoreSaved) saveScore()
                if (game.isWon) game.nextLevel() else game.reset()
                scoreSaved = false
            }
            return super.method_25402(mouseX, mouseY, button)
        }
        // Mouse coordinates are truncated to ints and made relative to the board origin; a click
        // outside the board only goes to super.
        val relX = mouseX.toInt() - getBoardOffsetX()
        val relY = mouseY.toInt() - getBoardOffsetY()
        if (relX < 0 || relY < 0 || relX >= boardPixelWidth || relY >= boardPixelHeight)
            return super.method_25402(mouseX, mouseY, button)

        // For example, relX 45 / 19 = 2, so the click lands in column 2.
        val gridX = relX / cellSize
        val gridY = relY / cellSize

        // Other mouse buttons do nothing to the game and only reach super.
        when (button) {
            0 -> game.reveal(gridX, gridY)
            1 -> game.toggleFlag(gridX, gridY)
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            GLFW.GLFW_KEY_R -> {
                // This mirrors the left-click restart; during a running round R does nothing here.
                if (game.isGameOver || game.isWon) {
                    if (!scoreSaved) saveScore()
                    if (game.isWon) game.nextLevel() else game.reset()
                    scoreSaved = false
                }
            }
            // Escape returns true so super never sees it.
            GLFW.GLFW_KEY_ESCAPE -> { method_25419(); return true }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // A finished, unsaved round is saved before the menu opens; if field_22787 is null, no
        // screen is opened.
        if ((game.isGameOver || game.isWon) && !scoreSaved) saveScore()
        field_22787?.method_1507(MenuScreen())
    }

    override fun method_25421(): Boolean = false
}
