/*
 * Calls PacketHandler.sendRewardPacket and reads the server player's inventory and stored reward
 * keys to see how reward tiers pay out. A once tier is recorded per player under a key such as
 * snake_50 and is not paid again, while a loop tier pays on every score that reaches it.
 */
package solnotro.data;

import static org.junit.jupiter.api.Assertions.*;
import static solnotro.TestHost.*;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import solnotro.network.PacketHandler;

class RewardsTest {
    @BeforeAll
    static void boot() throws Exception {
        solnotro.TestHost.boot("Steve", null);
    }

    @BeforeEach
    void emptyInventory() {
        // The class boots once, so each test clears the shared server player's items before
        // counting.
        serverPlayer().inventory.clear();
    }

    @Test
    void onceTiersAreGivenOnceAndLoopTiersEveryTime() throws Exception {
        setRewardsEnabled(true);
        writeRewards("snake", """
                [{"score": 50, "reward": ["minecraft:diamond 2"], "mode": "once"},
                 {"score": 100, "reward": ["minecraft:dirt 1", "minecraft:stone 3"], "mode": "loop"}]""");
        PacketHandler.sendRewardPacket("Steve", 120, "snake", null);
        assertEquals(List.of("2 minecraft:diamond", "1 minecraft:dirt", "3 minecraft:stone"), items());
        assertEquals(Set.of("snake_50"), ScoreDataManager.getPlayerRewards("Steve", "snake"));

        serverPlayer().inventory.clear();
        // The once tier is already recorded, so a second 120 brings only the loop tier's two
        // stacks.
        PacketHandler.sendRewardPacket("Steve", 120, "snake", null);
        assertEquals(List.of("1 minecraft:dirt", "3 minecraft:stone"), items());
        // 70 is under the loop tier's 100, and the once tier is taken, so the count stays at two.
        PacketHandler.sendRewardPacket("Steve", 70, "snake", null);
        assertEquals(2, items().size(), "under the loop tier, with the once tier given");
    }

    @Test
    void nothingIsGivenWhileRewardsAreDisabled() throws Exception {
        setRewardsEnabled(false);
        PacketHandler.sendRewardPacket("Steve", 5000, "2048", null);
        assertEquals(List.of(), items());
        assertEquals(Set.of(), ScoreDataManager.getPlayerRewards("Steve", "2048"));
    }

    @Test
    void theScoreCountsForTheSenderNotForTheNameInThePacket() throws Exception {
        setRewardsEnabled(false);
        // The packet names Alex, but the best is stored for Steve, who sent it.
        PacketHandler.sendRewardPacket("Alex", 77, "reaction", null);
        assertEquals(77, ScoreDataManager.getGlobalBest("Steve", "reaction"));
        assertEquals(0, ScoreDataManager.getGlobalBest("Alex", "reaction"));
    }

    @Test
    void unknownItemsAndBadCountsAreSkipped() throws Exception {
        setRewardsEnabled(true);
        writeRewards("flappy", """
                [{"score": 0, "reward": ["minecraft:no_such_item 1", "minecraft:dirt x", "minecraft:dirt",
                                        "minecraft:apple 2"], "mode": "loop"}]""");
        // Only the apple entry has a known item and a numeric count; the unknown id, the count x
        // and the missing count are dropped.
        PacketHandler.sendRewardPacket("Steve", 1, "flappy", null);
        assertEquals(List.of("2 minecraft:apple"), items());
    }
}
