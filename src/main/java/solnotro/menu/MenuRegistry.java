/*
 * Keeps one static list of buttons and a counter that hands out ids from 1. Callers take an id
 * from getNextId, build a MenuButton and register it. getButtons returns a copy, and clear resets
 * both.
 */
package solnotro.menu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_2561;

public class MenuRegistry {
    private static final List<MenuButton> buttons = new ArrayList<>();
    private static int nextId = 1;

    public static int getNextId() {
        return nextId++;
    }

    public static void registerButton(MenuButton button) {
        buttons.add(button);
        // Re-sorting after each add keeps ids ascending even when buttons arrive out of order;
        // List.sort is stable, so equal ids keep their add order.
        buttons.sort(Comparator.comparingInt(MenuButton::getId));
    }

    public static List<MenuButton> getButtons() {
        if (buttons.isEmpty()) {
            // Заглушка, когда ни одна игра не зарегистрирована
            List<MenuButton> placeholder = new ArrayList<>();
            // Id 0 cannot collide with counter ids, which start at 1.
            placeholder.add(new MenuButton(0, class_2561.method_43470("Нет игр"), ButtonStyle.DEFAULT, screen -> {}));
            return placeholder;
        }
        return new ArrayList<>(buttons);
    }
    
    public static void clear() {
        buttons.clear();
        nextId = 1;
    }
}
