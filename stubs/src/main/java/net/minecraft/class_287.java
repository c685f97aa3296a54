// Stand-in for Minecraft 1.20.1's BufferBuilder (class_287): collects coloured vertices, each put
// through its matrix, four to a quad.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class class_287 {
    private boolean building;
    private final List<float[]> vertices = new ArrayList<>();
    private float[] current;

    /**
     * Draw mode and format are ignored; every batch is later read as position-colour quads.
     */
    public void method_1328(class_293.class_5596 drawMode, class_293 format) {
        if (building) throw new IllegalStateException("Already building!");
        building = true;
        vertices.clear();
    }

    public class_287 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector4f v = matrix.transform(new Vector4f(x, y, z, 1f));
        // Only x and y survive the transform; z and w are dropped.
        current = new float[] {v.x, v.y, 1f, 1f, 1f, 1f};
        return this;
    }

    public class_287 method_22915(float red, float green, float blue, float alpha) {
        current[2] = red;
        current[3] = green;
        current[4] = blue;
        current[5] = alpha;
        return this;
    }

    public void method_1344() {
        vertices.add(current);
    }

    public class_7433 method_1326() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return new class_7433(new ArrayList<>(vertices));
    }

    /** The vertices of one finished batch. */
    public static final class class_7433 {
        final List<float[]> vertices;

        class_7433(List<float[]> vertices) {
            this.vertices = vertices;
        }
    }
}
