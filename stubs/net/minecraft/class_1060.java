// Stand-in for Minecraft 1.21.1's TextureManager (intermediary net.minecraft.class_1060): one texture object per id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    /** getOrDefault: the texture of an id found on the classpath, else the fallback */
    public class_1044 method_34590(class_2960 id, class_1044 fallback) {
        if (class_310.method_1551().method_1478().method_14486(id).isEmpty()) return fallback;
        return textures.computeIfAbsent(id, ignored -> new class_1044());
    }
}
