/*
 * Holds one menu entry: an id, a class_2561 label, a ButtonStyle and a click callback, all final
 * and set once by the constructor.
 */
package solnotro.menu;

import java.util.function.Consumer;

import net.minecraft.class_2561;

public class MenuButton {
    private final int id;
    private final class_2561 label;
    private final ButtonStyle style;
    /**
     * The callback takes a plain Object; the registry's placeholder entry gives one that ignores
     * its argument.
     */
    private final Consumer<Object> onClick;

    public MenuButton(int id, class_2561 label, ButtonStyle style, Consumer<Object> onClick) {
        this.id = id;
        this.label = label;
        this.style = style;
        this.onClick = onClick;
    }

    public int getId() {
        return id;
    }

    public class_2561 getLabel() {
        return label;
    }

    public ButtonStyle getStyle() {
        return style;
    }

    public Consumer<Object> getOnClick() {
        return onClick;
    }
}
