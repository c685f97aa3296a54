// Stand-in for Minecraft 1.20.1's WorldSavePath (class_5218): a folder inside the world save.
package net.minecraft;

public class class_5218 {
    public final String relativePath;

    public class_5218(String relativePath) {
        this.relativePath = relativePath;
    }
}
