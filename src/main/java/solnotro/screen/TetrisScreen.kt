/*
 * Runs a Tetris round inside a client screen: a TetrisGame instance holds the board, pieces, score
 * and line count, method_25393 advances it on every tick, and method_25394 paints the board,
 * next-piece preview, labels and a game-over panel from that state. Keys map to movement,
 * rotation, soft and hard drops, restart and closing. When the game ends, saveScore runs once per
 * round, guarded by scoreSaved, writing the local best only in a local world, always the global
 * best, and a reward packet, each carrying the cleared-line count as extra data. Closing always
 * switches to MenuScreen.
 */
package solnotro.screen

import solnotro.data.ScoreDataManager
import solnotro.game.TetrisGame
import solnotro.network.PacketHandler
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * isLocalWorld only controls the local score write; global saving and the reward packet run
 * regardless.
 */
class TetrisScreen(private val isLocalWorld: Boolean = true) : class_437(class_2561.method_43471("tetris.title")) {
    private val game = TetrisGame()
    private val cellSize = 24
    private val boardPixelWidth = TetrisGame.WIDTH * cellSize
    private val boardPixelHeight = TetrisGame.HEIGHT * cellSize
    /**
     * True once the finished round is saved; only the R restart clears it, so each round is saved
     * at most once.
     */
    private var scoreSaved = false
    private val playerName: String
    
    // Board origin, centered on the current screen size with room for the preview
    private fun getBoardOffsetX() = (field_22789 - boardPixelWidth - 120) / 2
    /**
     * The X offset above subtracts an extra 120 px before halving, so board plus a 120 px strip on
     * the right is centred as one block, with room for the preview.
     */
    private fun getBoardOffsetY() = (field_22790 - boardPixelHeight) / 2
    
    init {
        this.playerName = class_310.method_1551().field_1724?.method_5820() ?: "Player"
        
        // Load best score
        game.bestScore = ScoreDataManager.getLocalBest(playerName, "tetris")
    }
    
    override fun method_25393() {
        super.method_25393()
        // No time gate here, unlike the Snake screen: update runs every tick, so any fall pacing
        // has to come from TetrisGame itself.
        if (!game.isGameOver()) {
            game.update()
        } else if (!scoreSaved) {
            saveScore()
        }
    }
    
    override fun method_25421(): Boolean = false
    
    private fun saveScore() {
        scoreSaved = true
        val score = game.score
        // Lines cleared travel as a one-entry map in both saves and the reward packet.
        val extra = mapOf("lines" to game.lines)
        
        if (isLocalWorld) ScoreDataManager.saveLocalScore(playerName, "tetris", score, extra)
        
        // Actualizar el mejor puntaje global
        ScoreDataManager.saveGlobalScore(playerName, "tetris", score, extra)
        
        // Sent after both saves, and on every finished round even outside a local world.
        PacketHandler.sendRewardPacket(playerName, score, "tetris", extra)
    }
    
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context)
        
        // Draw board border and cells
        drawBoard(context)
        
        // Draw next piece preview
        drawNextPiece(context)
        
        // Draw UI
        drawUI(context)
        
        // Draw game over overlay
        if (game.isGameOver()) {
            val gameOverText = class_2561.method_43469("tetris.gameover", game.score)
            val bestScoreText = class_2561.method_43469("tetris.best", game.bestScore)
            val linesText = class_2561.method_43469("tetris.lines", game.lines)
            val restartText = class_2561.method_43471("tetris.restart")
            
            // Draw semi-transparent background
            val bgWidth = 220
            val bgHeight = 100
            val bgX = (field_22789 - bgWidth) / 2
            // The panel spans from 40 px above centre to 60 px below it, enclosing the four text
            // rows at -30, -10, +10 and +30.
            val bgY = field_22790 / 2 - 40
            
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
                linesText,
                field_22789 / 2,
                field_22790 / 2 + 10,
                0xFFFF55
            )
            
            context.method_27534(
                field_22793,
                restartText,
                field_22789 / 2,
                field_22790 / 2 + 30,
                0xAAAAAA
            )
        }
        
        // Called last so anything the base class draws appears over the game.
        super.method_25394(context, mouseX, mouseY, delta)
    }
    
    private fun drawBoard(context: class_332) {
        // Draw board background
        context.method_25294(
            getBoardOffsetX(),
            getBoardOffsetY(),
            getBoardOffsetX() + boardPixelWidth,
            getBoardOffsetY() + boardPixelHeight,
            0xFF0A0A0A.toInt()
        )
        
        // Indexed row first as board[y][x]; 0 means empty, any other value is a piece type passed
        // to getPieceColor.
        val board = game.board
        
        // Draw grid lines and placed pieces
        for (y in 0 until TetrisGame.HEIGHT) {
            for (x in 0 until TetrisGame.WIDTH) {
                val pixelX = getBoardOffsetX() + x * cellSize
                val pixelY = getBoardOffsetY() + y * cellSize
                
                // Draw grid lines
                context.method_25294(pixelX, pixelY, pixelX + cellSize, pixelY + 1, 0xFF1A1A1A.toInt())
                // Only each cell's top and left lines are drawn here; the outer right and bottom
                // edges come from the border drawn after the loop.
                context.method_25294(pixelX, pixelY, pixelX + 1, pixelY + cellSize, 0xFF1A1A1A.toInt())
                
                // Draw placed piece
                if (board[y][x] != 0) {
                    // drawCell offsets by 1 px and draws 22 px, so the 24 px cell keeps its grid
                    // line at pixelX and pixelY visible.
                    drawCell(context, pixelX, pixelY, getPieceColor(board[y][x]))
                }
            }
        }
        
        // Draw board border
        context.method_49601(
            getBoardOffsetX(),
            getBoardOffsetY(),
            boardPixelWidth,
            boardPixelHeight,
            0xFF3A3A3A.toInt()
        )
    }
    
    private fun drawNextPiece(context: class_332) {
        // Sits 20 px right of the board, inside the 120 px strip reserved by getBoardOffsetX.
        val nextX = getBoardOffsetX() + boardPixelWidth + 20
        val nextY = getBoardOffsetY() + 20
        
        context.method_27535(
            field_22793,
            class_2561.method_43471("tetris.next"),
            nextX,
            nextY - 15,
            0xFFFFFF
        )
        
        val piece = game.nextPiece
        // Preview cells use 20 px for both spacing and drawn size, smaller than the 24 px board
        // cells.
        val previewSize = 20
        
        for (py in 0 until piece.height()) {
            for (px in 0 until piece.width()) {
                if (piece.get(px, py) != 0) {
                    val x = nextX + px * previewSize
                    val y = nextY + py * previewSize
                    // The preview takes the piece's own color field rather than getPieceColor, so
                    // the two palettes are independent.
                    drawCell(context, x, y, piece.color, previewSize)
                }
            }
        }
    }
    
    /**
     * color is RGB without alpha; each fill ORs in 0xFF000000 so the result is fully opaque. The
     * block covers x+1 to x+1+size.
     */
    private fun drawCell(context: class_332, x: Int, y: Int, color: Int, size: Int = cellSize - 2) {
        // Cell with 3D effect
        context.method_25294(x + 1, y + 1, x + 1 + size, y + 1 + size, 0xFF000000.toInt() or color)
        
        // Light top-left
        val lightColor = 0xFF000000.toInt() or ((color shr 16 and 0xFF) + (0xFF - (color shr 16 and 0xFF)) / 2 shl 16) or
                ((color shr 8 and 0xFF) + (0xFF - (color shr 8 and 0xFF)) / 2 shl 8) or
                ((color and 0xFF) + (0xFF - (color and 0xFF)) / 2)
        // Each channel moves halfway to 255: for 0x66CCCC, red 102 + 153/2 = 178 and green/blue
        // 204 + 51/2 = 229, giving 0xFFB2E5E5 for the 1 px top row and left column.
        context.method_25294(x + 1, y + 1, x + size, y + 2, lightColor)
        context.method_25294(x + 1, y + 1, x + 2, y + size, lightColor)
        
        // Dark bottom-right
        val darkColor = 0xFF000000.toInt() or (((color shr 16 and 0xFF) * 0.7).toInt() shl 16) or
                (((color shr 8 and 0xFF) * 0.7).toInt() shl 8) or
                ((color and 0xFF) * 0.7).toInt()
        // Each channel is scaled by 0.7 and truncated: 0x66CCCC gives 71 and 142, so 0xFF478E8E,
        // drawn as 2 px strips along the bottom and right.
        context.method_25294(x + 2, y + size - 1, x + 1 + size, y + 1 + size, darkColor)
        context.method_25294(x + size - 1, y + 2, x + 1 + size, y + 1 + size, darkColor)
    }
    
    /**
     * Maps piece types 1 to 9 onto the palette entry at type - 1, e.g. type 3 gives 0x9966CC.
     */
    private fun getPieceColor(type: Int): Int {
        val colors = intArrayOf(
            0x66CCCC,  // Cyan
            0xCCCC66,  // Yellow
            0x9966CC,  // Purple
            0x66CC66,  // Green
            0xCC6666,  // Red
            0x6666CC,  // Blue
            0xCC9966,  // Orange
            0xCC8844,  // Brown
            0x999999   // Gray
        )
        // Any type outside 1 to 9, including 0 or negative values, falls back to light gray
        // 0xAAAAAA.
        return if (type in 1..colors.size) colors[type - 1] else 0xAAAAAA
    }
    
    private fun drawUI(context: class_332) {
        val infoX = 10
        
        // Score
        context.method_27535(
            field_22793,
            class_2561.method_43469("tetris.score", game.score),
            infoX,
            10,
            0xFFFFFF
        )
        
        // Best score
        context.method_27535(
            field_22793,
            class_2561.method_43469("tetris.best", game.bestScore),
            infoX,
            25,
            0x55FF55
        )
        
        // Lines
        context.method_27535(
            field_22793,
            class_2561.method_43469("tetris.lines", game.lines),
            infoX,
            40,
            0x00AAFF
        )
        
        // Controls hint
        context.method_27535(
            field_22793,
            class_2561.method_43471("tetris.controls"),
            infoX,
            field_22790 - 20,
            0xAAAAAA
        )
    }
    
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            // Three keys rotate; the move calls pass dx, dy offsets, and whether a move or
            // rotation is allowed is left to TetrisGame.
            GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_X -> {
                game.rotate()
            }
            GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN -> {
                game.softDrop()
            }
            GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> {
                game.movePiece(-1, 0)
            }
            GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> {
                game.movePiece(1, 0)
            }
            GLFW.GLFW_KEY_SPACE -> {
                game.hardDrop()
            }
            GLFW.GLFW_KEY_R -> {
                // R does nothing during play; after a game over it saves if the tick has not yet
                // done so, resets, then clears the flag for the new round.
                if (game.isGameOver()) {
                    if (!scoreSaved) saveScore()
                    game.reset()
                    scoreSaved = false
                }
            }
            GLFW.GLFW_KEY_ESCAPE -> {
                // Handled here and returned directly, so the base class never processes Escape.
                method_25419()
                return true
            }
        }
        // All other keys, handled or not, are also passed on to the base handler, whose result is
        // returned.
        return super.method_25404(keyCode, scanCode, modifiers)
    }
    
    override fun method_25419() {
        if (game.isGameOver() && !scoreSaved) {
            saveScore()
        }
        // Replaces the screen with a new MenuScreen rather than using the base close; a null
        // client reference means no switch happens.
        field_22787?.method_1507(MenuScreen())
    }
}
