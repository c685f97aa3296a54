/*
 * Declares the hook that hands a reward stack to a player; getInstance returns whatever handler is
 * stored in the static holder field.
 */
package solnotro.data;

import net.minecraft.class_1657;
import net.minecraft.class_1799;

public interface ItemReward {
    void giveItem(class_1657 player, class_1799 stack);

    static ItemReward getInstance() {
        return ItemRewardHolder.INSTANCE;
    }

    class ItemRewardHolder {
        /**
         * Null until some code assigns it; RewardManager then logs an error and gives nothing.
         */
        public static ItemReward INSTANCE;
    }
}
