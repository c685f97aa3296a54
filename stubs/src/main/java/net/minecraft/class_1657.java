// Stand-in for Minecraft 1.20.1's PlayerEntity (class_1657): a named player with an inventory of
// 36 stacks; what doesn't fit can be dropped at its feet.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class class_1657 {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    public static final int INVENTORY_SIZE = 36;

    private final String name;
    public final List<class_1799> inventory = new ArrayList<>();

    protected class_1657(String name) {
        this.name = name;
    }

    public String method_5820() {
        return name;
    }

    public boolean method_7270(class_1799 stack) {
        if (stack.method_7960() || inventory.size() >= INVENTORY_SIZE) return false;
        inventory.add(stack);
        LOGGER.info("{} received {}", name, stack);
        return true;
    }

    public void method_7328(class_1799 stack, boolean retainOwnership) {
        LOGGER.info("{} dropped {}", name, stack);
    }
}
