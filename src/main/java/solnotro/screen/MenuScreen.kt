/*
 * Shows a centred panel with one button for each entry returned by MenuRegistry.getButtons,
 * stacked top to bottom. method_25426 places the buttons and keeps each one in hoverButtons with a
 * plain label and a "▶ "-prefixed hover label. Each pass of method_25394 hit-tests the cursor
 * against every button and sets the matching label before drawing. method_25420 re-reads the
 * registry and uses the same height formula to draw a panel that frames those buttons.
 */
package solnotro.screen

import solnotro.menu.MenuRegistry
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_4185
import net.minecraft.class_437

class MenuScreen : class_437(class_2561.method_43471("menu.ludiac.title")) {

    companion object {
        const val BUTTON_WIDTH   = 140
        const val BUTTON_HEIGHT  = 22
        const val BUTTON_GAP     = 6
        const val TOP_PADDING    = 25
        const val BOTTOM_PADDING = 25
        const val SIDE_PADDING   = 20
        /**
         * Buttons sit 20 px in from each side, so the window is 140 + 2 × 20 = 180 px wide.
         */
        const val WINDOW_WIDTH   = BUTTON_WIDTH + SIDE_PADDING * 2

        /**
         * These are ARGB values; toInt is needed because hex literals above 0x7FFFFFFF are Long in
         * Kotlin.
         */
        val COLOR_BG           = 0xDD1A1A1A.toInt()
        val COLOR_BORDER       = 0xFF2A2A2A.toInt()
        val COLOR_ACCENT       = 0xFF3A3A3A.toInt()
        val COLOR_BUTTON_BG    = 0xFF252525.toInt()
        val COLOR_BUTTON_HOVER = 0xFF353535.toInt()
        val COLOR_TEXT         = 0xFFE0E0E0.toInt()
        val COLOR_LEADERBOARD  = 0xFF4A6741.toInt()
    }

    private data class HoverButton(
        val button: class_4185,
        val normalText: class_2561,
        val hoverText: class_2561
    )

    private val hoverButtons = mutableListOf<HoverButton>()

    /**
     * n buttons need gaps only between them, so one gap is taken back: for 3 buttons, 25 + 3 × 28
     * − 6 + 25 = 128 px.
     */
    private fun calculateHeight(buttonCount: Int): Int {
        return TOP_PADDING +
                (buttonCount * (BUTTON_HEIGHT + BUTTON_GAP)) -
                BUTTON_GAP +
                BOTTOM_PADDING
    }

    override fun method_25426() {
        super.method_25426()
        val menuButtons   = MenuRegistry.getButtons()
        val totalHeight   = calculateHeight(menuButtons.size)
        // Integer halves centre the window: on a 480 × 270 screen with 3 buttons, startX = (480 −
        // 180) / 2 = 150 and startY = (270 − 128) / 2 = 71.
        val startX        = (this.field_22789 - WINDOW_WIDTH) / 2
        val startY        = (this.field_22790 - totalHeight) / 2

        menuButtons.forEachIndexed { index, menuBtn ->
            val x        = startX + SIDE_PADDING
            val y        = startY + TOP_PADDING + (index * (BUTTON_HEIGHT + BUTTON_GAP))
            val normal   = menuBtn.label
            val hover    = class_2561.method_43470("▶ ").method_10852(normal)

            // A click hands this screen to the entry's onClick consumer.
            val btn = class_4185.method_46430(normal) { menuBtn.onClick.accept(this) }
                .method_46433(x, y)
                .method_46437(BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431()

            hoverButtons.add(HoverButton(btn, normal, hover))
            method_37063(btn)
        }
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Swap each button's label to its arrow-prefixed variant while the cursor is over it
        hoverButtons.forEach { hb ->
            val btn       = hb.button
            // The test is half-open: for a button at x 170 that is 140 wide, mouseX 309 is inside
            // and 310 is outside.
            val isHovered = mouseX >= btn.method_46426() && mouseY >= btn.method_46427() &&
                    mouseX < btn.method_46426() + btn.method_25368() &&
                    mouseY < btn.method_46427() + btn.method_25364()
            btn.method_25355(if (isHovered) hb.hoverText else hb.normalText)
        }

        // The panel is drawn first, so whatever super.method_25394 draws lands on top of it.
        method_25420(graphics)
        super.method_25394(graphics, mouseX, mouseY, partialTick)

        val menuButtons = MenuRegistry.getButtons()
        val totalHeight = calculateHeight(menuButtons.size)
        val titleY      = (field_22790 - totalHeight) / 2 + 10

        graphics.method_27534(field_22793, field_22785, field_22789 / 2, titleY, 0xFFFFFF)
    }

    override fun method_25420(graphics: class_332) {
        super.method_25420(graphics)
        val menuButtons = MenuRegistry.getButtons()
        // With an empty registry the panel keeps one button's height, 72 px, instead of the 44 px
        // the formula gives for zero.
        val buttonCount = menuButtons.size.coerceAtLeast(1)
        val totalHeight = calculateHeight(buttonCount)

        val x = (this.field_22789 - WINDOW_WIDTH) / 2
        val y = (this.field_22790 - totalHeight) / 2

        graphics.method_25294(x, y, x + WINDOW_WIDTH, y + totalHeight, COLOR_BG)
        graphics.method_49601(x, y, WINDOW_WIDTH, totalHeight, COLOR_BORDER)
        // These are two 2 px accent strips inset 2 px from the border, one along the top and one
        // along the bottom.
        graphics.method_25294(x + 2, y + 2, x + WINDOW_WIDTH - 2, y + 4, COLOR_ACCENT)
        graphics.method_25294(x + 2, y + totalHeight - 4, x + WINDOW_WIDTH - 2, y + totalHeight - 2, COLOR_ACCENT)
    }

    override fun method_25421(): Boolean = false
}
