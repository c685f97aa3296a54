/*
 * Collects filled rectangles in a list and draws them all at once. fill only records a rectangle,
 * and flush turns the whole list into one vertex buffer, sets blend and shader state, issues a
 * single draw and empties the list. Callers must call flush after their fills or nothing appears;
 * clear drops pending rectangles without drawing.
 */
package solnotro.render

import com.mojang.blaze3d.systems.RenderSystem

import net.minecraft.class_286
import net.minecraft.class_287
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_332
import net.minecraft.class_757

import org.joml.Matrix4f

/**
 * Acumula retângulos e os desenha num único BufferBuilder, com um único draw call.
 *
 * Uso:
 *   batchRenderer.fill(x, y, w, h, color)
 *   batchRenderer.flush()
 */
class BatchRectRenderer(private val graphics: class_332) {

    private data class Rect(val x: Int, val y: Int, val w: Int, val h: Int, val color: Int)

    private val rects = mutableListOf<Rect>()

    fun fill(x: Int, y: Int, w: Int, h: Int, color: Int) {
        /**
         * Zero or negative sizes are dropped here, so flush never emits an empty quad.
         */
        if (w <= 0 || h <= 0) return
        rects.add(Rect(x, y, w, h, color))
    }

    fun flush() {
        // With nothing queued, no buffer is started and no render state is changed.
        if (rects.isEmpty()) return

        val pose = graphics.method_51448().method_23760().method_23761()
        val tess = class_289.method_1348()
        val buf = tess.method_1349()

        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        // Another draw may have left its own shader active.
        RenderSystem.setShader(class_757::method_34540)

        buf.method_1328(class_293.class_5596.field_27382,
                  class_290.field_1576)

        for (rect in rects) {
            // Colors are ARGB; ushr keeps the alpha byte unsigned, e.g. 0x80FF0000 gives a =
            // 128/255 ≈ 0.50 and r = 1.
            val a = (rect.color ushr 24) / 255f
            val r = (rect.color shr 16 and 0xFF) / 255f
            val g = (rect.color shr 8  and 0xFF) / 255f
            val b = (rect.color        and 0xFF) / 255f

            val x0 = rect.x.toFloat()
            val y0 = rect.y.toFloat()
            val x1 = (rect.x + rect.w).toFloat()
            val y1 = (rect.y + rect.h).toFloat()

            // The four corners go in order around the rectangle's edge, as a single quad needs.
            vertex(buf, pose, x0, y0, r, g, b, a)
            vertex(buf, pose, x0, y1, r, g, b, a)
            vertex(buf, pose, x1, y1, r, g, b, a)
            vertex(buf, pose, x1, y0, r, g, b, a)
        }

        class_286.method_43433(buf.method_1326())
        // Emptying the list after the draw keeps the next flush from drawing these rectangles
        // again.
        rects.clear()
    }

    fun clear() = rects.clear()

    private fun vertex(
        buf: class_287, pose: Matrix4f,
        x: Float, y: Float, r: Float, g: Float, b: Float, a: Float
    ) {
        buf.method_22918(pose, x, y, 0f).method_22915(r, g, b, a).method_1344()
    }
}
