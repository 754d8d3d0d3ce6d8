// Stand-in for Minecraft 1.21.1's Language (intermediary net.minecraft.class_2477): the English texts of every
// assets/*/lang/en_us.json on the classpath; a key without a text shows as the key.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class class_2477 {
    private static class_2477 instance;
    private final Map<String, String> texts = new HashMap<>();

    private class_2477() {
    }

    /** getInstance */
    public static synchronized class_2477 method_10517() {
        if (instance == null) {
            instance = new class_2477();
            instance.load();
        }
        return instance;
    }

    /** get(key): the translation, or the key itself */
    public String method_48307(String key) {
        return texts.getOrDefault(key, key);
    }

    /** hasTranslation */
    public boolean method_4678(String key) {
        return texts.containsKey(key);
    }

    private void load() {
        for (String namespace : class_3300.namespaces()) {
            try {
                Enumeration<URL> files = class_2477.class.getClassLoader()
                        .getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (InputStreamReader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                            if (entry.getValue().isJsonPrimitive()) texts.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            } catch (Exception e) {
                // A lang file that cannot be read or parsed throws here, while Minecraft logs the
                // failure and keeps the texts it could load.
                throw new IllegalStateException("Cannot read the lang files of " + namespace, e);
            }
        }
    }
}
