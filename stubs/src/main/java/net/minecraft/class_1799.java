// Stand-in for Minecraft 1.20.1's ItemStack (class_1799).
package net.minecraft;

public class class_1799 {
    public final class_1792 item;
    /**
     * Final here; the game's stack count can change.
     */
    public final int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() {
        return item == class_7923.AIR || count <= 0;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
