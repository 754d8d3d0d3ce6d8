// Stand-in for Minecraft 1.21.1's NativeImage (intermediary net.minecraft.class_1011): reads a PNG's size.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/**
 * Holds only the image size, unlike Minecraft's NativeImage, which keeps pixels in memory that
 * close frees.
 */
public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;

    private class_1011(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** read */
    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) throw new IOException("Not an image");
        return new class_1011(image.getWidth(), image.getHeight());
    }

    /** getWidth */
    public int method_4307() {
        return width;
    }

    /** getHeight */
    public int method_4323() {
        return height;
    }

    @Override
    public void close() {
    }
}
