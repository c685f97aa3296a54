/*
 * Shows a centered leaderboard panel that ranks players by score for one selected game, from
 * either local or global records. Setup sizes the panel, places the back, tab and game selector
 * buttons, then builds and fills the score list. Every tab or game change goes through
 * refreshList, which reads a record map from ScoreDataManager and passes it to
 * ScoreList.updateRecords. The game dropdown's option buttons are rebuilt on each open or close
 * and are drawn and hit-tested by hand in the render and click overrides. The dropdownOpen flag is
 * shared with the list rows, which hide their score columns while it is set.
 */
package solnotro.screen

import solnotro.data.LeaderboardRegistry
import solnotro.data.ScoreDataManager
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4068
import net.minecraft.class_4185
import net.minecraft.class_4280
import net.minecraft.class_437

class LeaderboardScreen : class_437(class_2561.method_43471("leaderboard.title")) {

    private var isLocalTab = true
    /**
     * Default game; setup replaces it with the first registered game when no entry has this id.
     */
    private var selectedGame: String = "snake"
    /**
     * Read once when the screen is created; its order sets the dropdown order and the fallback
     * game.
     */
    private val games = LeaderboardRegistry.getGames()

    /**
     * Width stays at 360; only the height is recomputed in calculatePosition.
     */
    private var windowWidth = 360
    private var windowHeight = 400
    private var startX = 0
    private var startY = 0

    private lateinit var scoreList: ScoreList
    private lateinit var localButton: class_4185
    private lateinit var globalButton: class_4185
    private lateinit var gameSelectButton: class_4185

    // Estado del dropdown
    private var dropdownOpen = false
    /**
     * Holds the option buttons only while the dropdown is open; they are never added as drawable
     * children, so the render and click overrides handle them directly.
     */
    private val dropdownButtons = mutableListOf<class_4185>()

    /**
     * Order matters: positions must be computed before any button is placed, and scoreList and the
     * tab buttons must exist before updateTabButtons and refreshList touch them.
     */
    override fun method_25426() {
        super.method_25426()

        // With no registered games, selectedGame keeps its default and the selector shows "?".
        if (games.isNotEmpty()) {
            if (games.none { it.gameId == selectedGame }) {
                selectedGame = games[0].gameId
            }
        }

        calculatePosition()

        // Botón volver
        val backBtn = class_4185.method_46430(class_2561.method_43470("←")) { field_22787?.method_1507(MenuScreen()) }
            .method_46433(startX + 10, startY + 5).method_46437(30, 20).method_46431()
        method_37063(backBtn)

        // Botones pestaña, verticales debajo del título
        localButton = class_4185.method_46430(class_2561.method_43471("leaderboard.local")) {
            // Acts only when switching tabs, so clicking the tab already shown does nothing.
            if (!isLocalTab) { isLocalTab = true; updateTabButtons(); refreshList() }
        }.method_46433(startX + 10, startY + 30).method_46437(85, 20).method_46431()

        globalButton = class_4185.method_46430(class_2561.method_43471("leaderboard.global")) {
            if (isLocalTab) { isLocalTab = false; updateTabButtons(); refreshList() }
        }.method_46433(startX + 10, startY + 52).method_46437(85, 20).method_46431()

        method_37063(localButton)
        method_37063(globalButton)

        // Botón selector de juego (compacto)
        val currentGameEntry = games.firstOrNull { it.gameId == selectedGame }
        // Falls back to "?" when selectedGame has no registry entry.
        val currentGameName = currentGameEntry?.name ?: class_2561.method_43470("?")
        gameSelectButton = class_4185.method_46430(currentGameName.method_27661().method_27693(" ▼")) {
            toggleDropdown()
        }.method_46433(startX + windowWidth - 110, startY + 30).method_46437(100, 20).method_46431()
        method_37063(gameSelectButton)

        // Construir dropdown (oculto inicialmente)
        rebuildDropdown()

        // Lista de puntajes debajo de los botones
        val listTop = startY + 85
        // The list gets the panel height minus 95, e.g. a 400 high panel gives a list from
        // startY+85 to startY+390, leaving 10 px at the bottom.
        val listHeight = windowHeight - 95
        val listBottom = listTop + listHeight

        // Rows are 22 px tall and span the panel width less 20 px of side margin.
        scoreList = ScoreList(field_22787!!, windowWidth - 20, listHeight, listTop, listBottom, 22)
        scoreList.method_25333(startX + 10)
        scoreList.method_31322(false)
        scoreList.method_31323(false)
        method_25429(scoreList)

        updateTabButtons()
        refreshList()
    }

    private fun rebuildDropdown() {
        // Limpiar botones existentes
        dropdownButtons.forEach { method_37066(it) }
        dropdownButtons.clear()

        // Closing stops after the clear, so a closed dropdown has no option buttons at all.
        if (!dropdownOpen) return

        var dy = 0

        for (game in games) {
            val btn = class_4185.method_46430(game.name.method_27661()) {
                selectedGame = game.gameId
                dropdownOpen = false
                // Closing inside the option's own callback clears the list, including the button
                // that is running.
                rebuildDropdown()
                updateGameButtonText()
                refreshList()
            }.method_46433(startX + windowWidth - 110, startY + 50 + dy).method_46437(100, 18).method_46431()
            // The option for the game already selected gets false.
            btn.field_22763 = (game.gameId != selectedGame)
            dropdownButtons.add(btn)
            dy += 20
        }
    }

    private fun toggleDropdown() {
        dropdownOpen = !dropdownOpen
        rebuildDropdown()
    }

    private fun updateGameButtonText() {
        val entry = games.firstOrNull { it.gameId == selectedGame }
        val name = entry?.name ?: class_2561.method_43470("?")
        gameSelectButton.method_25355(name.method_27661().method_27693(" ▼"))
    }

    private fun calculatePosition() {
        // Height is the value minus 60, clamped to 250..420, e.g. 300 gives 250, 400 gives 340 and
        // 700 gives 420.
        windowHeight = (field_22790 - 60).coerceAtMost(420).coerceAtLeast(250)
        // Integer division centers the panel, dropping any odd pixel.
        startX = (field_22789 - windowWidth) / 2
        startY = (field_22790 - windowHeight) / 2
    }

    private fun updateTabButtons() {
        // The button of the tab being shown gets false and the other gets true.
        localButton.field_22763 = !isLocalTab
        globalButton.field_22763 = isLocalTab
    }

    private fun refreshList() {
        scoreList.updateRecords(getCurrentRecords(), getCurrentGameEntry())
    }

    /**
     * Maps each player name to its record for the selected game.
     */
    private fun getCurrentRecords(): Map<String, ScoreDataManager.GameRecord> {
        return if (isLocalTab) {
            ScoreDataManager.getAllLocalRecords(selectedGame)
        } else {
            ScoreDataManager.getAllGlobalRecords(selectedGame)
        }
    }

    private fun getCurrentGameEntry(): LeaderboardRegistry.GameEntry? {
        return games.firstOrNull { it.gameId == selectedGame }
    }

    /**
     * Draw order is background, panel, title, divider, list, other children, then the dropdown
     * last so it covers everything beneath it.
     */
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(graphics)

        // Panel de fondo
        graphics.method_25294(startX, startY, startX + windowWidth, startY + windowHeight, MenuScreen.COLOR_BG)
        graphics.method_49601(startX, startY, windowWidth, windowHeight, MenuScreen.COLOR_BORDER)

        // Título
        graphics.method_27534(field_22793, field_22785, startX + windowWidth / 2, startY + 8, 0xFFFFFF)

        // Línea decorativa debajo de los botones (los botones terminan en startY+72)
        val lineY = startY + 82
        graphics.method_25294(startX + 10, lineY, startX + windowWidth - 10, lineY + 1, MenuScreen.COLOR_ACCENT)

        // Lista de puntajes
        scoreList.method_25394(graphics, mouseX, mouseY, partialTick)

        // Widgets hijos (botones)
        for (child in method_25396()) {
            // Skips the list because it was already drawn just above.
            if (child != scoreList && child is class_4068) {
                child.method_25394(graphics, mouseX, mouseY, partialTick)
            }
        }

        // Fondo del dropdown cuando está abierto (encima de todo)
        if (dropdownOpen) {
            val dropY = startY + 50
            // Each option takes 20 px plus 4 px of padding, e.g. three games give a 64 px box.
            val dropHeight = games.size * 20 + 4
            graphics.method_25294(startX + windowWidth - 112, dropY, startX + windowWidth - 8, dropY + dropHeight, 0xFF222222.toInt())
            graphics.method_49601(startX + windowWidth - 112, dropY, 104, dropHeight, 0xFF555555.toInt())

            // Renderizar botones del dropdown
            for (btn in dropdownButtons) {
                graphics.method_51448().method_22903()
                // Each option is shifted 3 px down inside the box; the push and pop keep the shift
                // from adding up across buttons.
                graphics.method_51448().method_46416(0.0f, 3.0f, 0.0f)
                btn.method_25394(graphics, mouseX, mouseY, partialTick)
                graphics.method_51448().method_22909()
            }
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Dropdown abierto: detectar clic en opciones
        if (dropdownOpen) {
            for (btn in dropdownButtons) {
                if (btn.method_25405(mouseX, mouseY)) {
                    // Options are not registered children, so the click is sent to them directly.
                    btn.method_25306()
                    return true
                }
            }
            // Check click en el botón seleccionar (toggle)
            if (gameSelectButton.method_25405(mouseX, mouseY)) {
                toggleDropdown()
                return true
            }
            // Clic fuera del dropdown: cerrar
            val inDropdown = mouseX >= startX + windowWidth - 112 && mouseX <= startX + windowWidth - 8
                    && mouseY >= startY + 50 && mouseY <= startY + 50 + games.size * 20 + 4
            // A click inside the box that misses every option falls through to the default
            // handling.
            if (!inDropdown) {
                dropdownOpen = false
                rebuildDropdown()
                return true
            }
        } else {
            // Dropdown cerrado: check click en el botón seleccionar
            if (gameSelectButton.method_25405(mouseX, mouseY)) {
                // With the dropdown closed, the selector is checked here before default handling.
                toggleDropdown()
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25421(): Boolean = false

    // ── Lista de puntajes ──

    inner class ScoreList(
        mc: class_310, width: Int, height: Int, top: Int, bottom: Int, itemHeight: Int
    ) : class_4280<ScoreList.Entry>(mc, width, height, top, bottom, itemHeight) {

        /**
         * Kept so each new row knows which extra stat column to draw.
         */
        private var currentGame: LeaderboardRegistry.GameEntry? = null

        fun updateRecords(records: Map<String, ScoreDataManager.GameRecord>, gameEntry: LeaderboardRegistry.GameEntry?) {
            currentGame = gameEntry
            method_25339()
            // Highest score first; sortedByDescending is stable, so tied scores keep the map's
            // iteration order.
            val sorted = records.entries.sortedByDescending { it.value.score }

            if (sorted.isEmpty()) {
                val emptyText = class_2561.method_43471("leaderboard.empty")
                // An empty map still yields one row, with a null record, so it is drawn as
                // centered text.
                method_25321(Entry(1, emptyText, null, null))
            } else {
                // Ranks start at 1 from the sorted position, so tied scores get different ranks.
                sorted.forEachIndexed { index, (player, rec) ->
                    method_25321(Entry(index + 1, class_2561.method_43470(player), rec, currentGame))
                }
            }
        }

        override fun method_25322(): Int = field_19087 - field_19088 - 20

        inner class Entry(
            private val rank: Int,
            private val playerName: class_2561,
            private val record: ScoreDataManager.GameRecord?,
            private val gameEntry: LeaderboardRegistry.GameEntry?
        ) : class_4280.class_4281<Entry>() {

            /**
             * Rows with a record combine the player name and score into one translated text; the
             * placeholder row returns its text unchanged.
             */
            override fun method_37006(): class_2561 {
                return if (record != null) {
                    class_2561.method_43469("leaderboard.player", playerName.string, record.score)
                } else {
                    playerName
                }
            }

            override fun method_25343(
                graphics: class_332, index: Int, top: Int, left: Int,
                width: Int, height: Int, mouseX: Int, mouseY: Int,
                hovered: Boolean, partialTick: Float
            ) {
                if (record != null) {
                    // With no current player the name is empty, so no row is highlighted.
                    val currentName = class_310.method_1551().field_1724?.method_5820() ?: ""
                    val isMe = playerName.string == currentName
                    val rankColor = when (rank) {
                        // The top three ranks get their own colors and every later rank shares one
                        // grey.
                        1 -> 0xFFFFD700.toInt(); 2 -> 0xFFC0C0C0.toInt(); 3 -> 0xFFCD7F32.toInt(); else -> 0xFF888888.toInt()
                    }

                    graphics.method_25303(this@ScoreList.field_22740.field_1772, "#$rank", left + 2, top + 3, rankColor)

                    val nameColor = if (isMe) 0xFF00D4AA.toInt() else 0xFFFFFF
                    graphics.method_27535(this@ScoreList.field_22740.field_1772, playerName, left + 35, top + 3, nameColor)

                    // Ocultar score y stats si el dropdown está abierto
                    if (!this@LeaderboardScreen.dropdownOpen) {
                        // Score and extra stat sit in the row's right part, which the open
                        // dropdown overlaps, so they are drawn only while it is closed.
                        val scoreText = "${record.score} ${class_2561.method_43471("leaderboard.pts_suffix").string}"
                        graphics.method_25303(this@ScoreList.field_22740.field_1772, scoreText, left + width - 110, top + 3, 0xAAAAAA)

                        val extraKey = gameEntry?.extraStatKey
                        if (gameEntry?.showExtraStats == true && extraKey != null) {
                            // A missing stats map or key shows 0.
                            val extraVal = record.stats?.get(extraKey) ?: 0
                            val extraText = class_2561.method_43469("leaderboard.$extraKey", extraVal)
                            graphics.method_27535(this@ScoreList.field_22740.field_1772, extraText, left + width - 55, top + 3, 0x888888)
                        }
                    }

                    // A separator line goes under every row but the last.
                    if (index < this@ScoreList.method_25396().size - 1) {
                        graphics.method_25294(left + 5, top + height - 1, left + width - 5, top + height, 0xFF2A2A2A.toInt())
                    }
                } else {
                    // Placeholder row with no record: its text is centered in grey.
                    graphics.method_27534(this@ScoreList.field_22740.field_1772, playerName, left + width / 2, top + 4, 0xAAAAAA)
                }
            }

            /**
             * Rows never consume clicks.
             */
            override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean = false
        }
    }
}
