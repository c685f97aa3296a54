/*
 * Registers the eight minigames with three shared registries in one call to registerGames: reward
 * tiers with RewardManager, leaderboard entries with LeaderboardRegistry, and launcher buttons
 * with MenuRegistry. Each game uses the same id string in the first two registries, and its
 * translation key is that id after "menu.ludiac.". Adding or renaming a game therefore means
 * keeping that id identical in every call here. LudiacConfig.load() runs first, before any
 * registration. A ninth button opens the leaderboard screen rather than a game.
 */
package solnotro.init

import solnotro.data.LeaderboardRegistry
import solnotro.data.LudiacConfig
import solnotro.data.RewardManager
import solnotro.menu.ButtonStyle
import solnotro.menu.MenuButton
import solnotro.menu.MenuRegistry
import solnotro.screen.DoodleScreen
import solnotro.screen.FlappyScreen
import solnotro.screen.LeaderboardScreen
import solnotro.screen.MinesweeperScreen
import solnotro.screen.PacmanScreen
import solnotro.screen.ReactionScreen
import solnotro.screen.Screen2048
import solnotro.screen.SnakeScreen
import solnotro.screen.TetrisScreen

import net.minecraft.class_2561
import net.minecraft.class_310

object GameRegistry {

    /**
     * Each call registers everything again; whether a second call replaces or duplicates entries
     * is decided inside the three registries, not here.
     */
    fun registerGames() {
        LudiacConfig.load()

        // --- CONFIGURAÇÃO DE RECOMPENSAS ---

        RewardManager.registerGame("snake", listOf(
            RewardManager.RewardConfig(50, listOf("minecraft:dirt 1"), "once"),
            RewardManager.RewardConfig(100, listOf("minecraft:dirt 1"), "loop")
        ))
        // Every game gets two tiers, a "once" tier and a "loop" tier at a higher score, e.g.
        // tetris at 500 and then 1000. Each tier grants the item string "minecraft:dirt 1" exactly
        // as written, and what "once" and "loop" mean is decided inside RewardManager.
        RewardManager.registerGame("tetris", listOf(
            RewardManager.RewardConfig(500, listOf("minecraft:dirt 1"), "once"),
            RewardManager.RewardConfig(1000, listOf("minecraft:dirt 1"), "loop")
        ))
        RewardManager.registerGame("pacman", listOf(
            RewardManager.RewardConfig(500, listOf("minecraft:dirt 1"), "once"),
            RewardManager.RewardConfig(1500, listOf("minecraft:dirt 1"), "loop")
        ))
        RewardManager.registerGame("doodle", listOf(
            RewardManager.RewardConfig(300, listOf("minecraft:dirt 1"), "once"),
            RewardManager.RewardConfig(800, listOf("minecraft:dirt 1"), "loop")
        ))
        // Thresholds differ widely between games, from 10 here to 5000 for 2048, so each one has
        // to be set against the scores that game actually produces.
        RewardManager.registerGame("flappy", listOf(
            RewardManager.RewardConfig(10, listOf("minecraft:dirt 1"), "once"),
            RewardManager.RewardConfig(30, listOf("minecraft:dirt 1"), "loop")
        ))
        RewardManager.registerGame("reaction", listOf(
            RewardManager.RewardConfig(50, listOf("minecraft:dirt 1"), "once"),
            RewardManager.RewardConfig(95, listOf("minecraft:dirt 1"), "loop")
        ))

        RewardManager.registerGame("2048", listOf(
            RewardManager.RewardConfig(2000, listOf("minecraft:dirt 1"), "once"),
            RewardManager.RewardConfig(5000, listOf("minecraft:dirt 1"), "loop")
        ))

        RewardManager.registerGame("minesweeper", listOf(
            RewardManager.RewardConfig(1000, listOf("minecraft:dirt 1"), "once"),
            RewardManager.RewardConfig(2000, listOf("minecraft:dirt 1"), "loop")
        ))

        // --- LEADERBOARD REGISTRY ---
        LeaderboardRegistry.register("snake", class_2561.method_43471("menu.ludiac.snake"))
        // Tetris, pacman and minesweeper pass two more arguments, true and a label ("lines" or
        // "clears"). The other five use the shorter call and get whatever LeaderboardRegistry does
        // for it.
        LeaderboardRegistry.register("tetris", class_2561.method_43471("menu.ludiac.tetris"), true, "lines")
        LeaderboardRegistry.register("pacman", class_2561.method_43471("menu.ludiac.pacman"), true, "clears")
        LeaderboardRegistry.register("doodle", class_2561.method_43471("menu.ludiac.doodle"))
        LeaderboardRegistry.register("flappy", class_2561.method_43471("menu.ludiac.flappy"))
        LeaderboardRegistry.register("reaction", class_2561.method_43471("menu.ludiac.reaction"))
        LeaderboardRegistry.register("2048", class_2561.method_43471("menu.ludiac.2048"))
        LeaderboardRegistry.register("minesweeper", class_2561.method_43471("menu.ludiac.minesweeper"), true, "clears")

        // --- BOTÕES DO MENU ---

        MenuRegistry.registerButton(MenuButton(1, class_2561.method_43471("menu.ludiac.snake"), ButtonStyle.SNAKE_CYBER) {
            // The lambda body runs only when MenuButton invokes it, not during registerGames, so
            // the client instance and the check below are read at that moment.
            val mc = class_310.method_1551()
            // isLocal is true when method_1576() returns non-null or method_1558() returns null.
            // The same expression is repeated in all eight game buttons and passed to each
            // screen's constructor, so changing the rule means editing every one of them.
            val isLocal = mc.method_1576() != null || mc.method_1558() == null
            mc.method_1507(SnakeScreen(isLocal))
        })

        // Button ids run 1 to 8 in the same order as the registrations above. Among the games,
        // only snake uses a style other than DEFAULT.
        MenuRegistry.registerButton(MenuButton(2, class_2561.method_43471("menu.ludiac.tetris"), ButtonStyle.DEFAULT) {
            val mc = class_310.method_1551()
            val isLocal = mc.method_1576() != null || mc.method_1558() == null
            mc.method_1507(TetrisScreen(isLocal))
        })

        MenuRegistry.registerButton(MenuButton(3, class_2561.method_43471("menu.ludiac.pacman"), ButtonStyle.DEFAULT) {
            val mc = class_310.method_1551()
            val isLocal = mc.method_1576() != null || mc.method_1558() == null
            mc.method_1507(PacmanScreen(isLocal))
        })

        MenuRegistry.registerButton(MenuButton(4, class_2561.method_43471("menu.ludiac.doodle"), ButtonStyle.DEFAULT) {
            val mc = class_310.method_1551()
            val isLocal = mc.method_1576() != null || mc.method_1558() == null
            mc.method_1507(DoodleScreen(isLocal))
        })

        MenuRegistry.registerButton(MenuButton(5, class_2561.method_43471("menu.ludiac.flappy"), ButtonStyle.DEFAULT) {
            val mc = class_310.method_1551()
            val isLocal = mc.method_1576() != null || mc.method_1558() == null
            mc.method_1507(FlappyScreen(isLocal))
        })

        MenuRegistry.registerButton(MenuButton(6, class_2561.method_43471("menu.ludiac.reaction"), ButtonStyle.DEFAULT) {
            val mc = class_310.method_1551()
            val isLocal = mc.method_1576() != null || mc.method_1558() == null
            mc.method_1507(ReactionScreen(isLocal))
        })

        MenuRegistry.registerButton(MenuButton(7, class_2561.method_43471("menu.ludiac.2048"), ButtonStyle.DEFAULT) {
            val mc = class_310.method_1551()
            val isLocal = mc.method_1576() != null || mc.method_1558() == null
            mc.method_1507(Screen2048(isLocal))
        })

        MenuRegistry.registerButton(MenuButton(8, class_2561.method_43471("menu.ludiac.minesweeper"), ButtonStyle.DEFAULT) {
            val mc = class_310.method_1551()
            val isLocal = mc.method_1576() != null || mc.method_1558() == null
            mc.method_1507(MinesweeperScreen(isLocal))
        })

        // The leaderboard button uses id 99, well apart from the game ids, and builds its screen
        // without the isLocal flag.
        MenuRegistry.registerButton(MenuButton(99, class_2561.method_43471("menu.ludiac.leaderboard"), ButtonStyle.LEADERBOARD) {
            class_310.method_1551().method_1507(LeaderboardScreen())
        })
    }
}
