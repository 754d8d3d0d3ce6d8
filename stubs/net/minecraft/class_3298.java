// Stand-in for Minecraft 1.21.1's Resource (intermediary net.minecraft.class_3298): a file found on the classpath.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class class_3298 {
    private final URL url;

    public class_3298(URL url) {
        this.url = url;
    }

    /** getInputStream */
    public InputStream method_14482() throws IOException {
        return url.openStream();
    }
}
