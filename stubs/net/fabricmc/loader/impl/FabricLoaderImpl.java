// Stand-in for Fabric Loader's FabricLoaderImpl: the mods of the fabric.mod.json files on the classpath, the other
// mods the host asks for (their fabric.mod.json under mods/ID/ on the classpath), the host's own mods, their versions
// and entrypoints, and the config directory. The example host starts it.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    private static FabricLoaderImpl instance;

    private final Path configDir;
    private final Map<String, ModContainer> mods = new HashMap<>();
    private final Map<String, List<String>> entrypoints = new HashMap<>();

    private FabricLoaderImpl(Path configDir, Map<String, String> hostMods, List<String> otherMods) {
        this.configDir = configDir;
        hostMods.forEach((id, version) -> mods.put(id, new Mod(version)));
        try {
            List<URL> files = Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"));
            for (String id : otherMods) {
                URL file = FabricLoaderImpl.class.getClassLoader().getResource("mods/" + id + "/fabric.mod.json");
                if (file == null) throw new IllegalArgumentException("No mod " + id);
                files.add(file);
            }
            for (URL file : files) {
                try (InputStreamReader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    String id = json.get("id").getAsString();
                    mods.put(id, new Mod(json.get("version").getAsString()));
                    if (json.has("entrypoints")) {
                        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entrypoints").entrySet()) {
                            for (JsonElement name : entry.getValue().getAsJsonArray()) {
                                entrypoints.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).add(name.getAsString());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
    }

    /** Starts the loader: the config directory, the mods the host itself stands for (id to version) and other mods. */
    public static FabricLoader start(Path configDir, Map<String, String> hostMods, List<String> otherMods) {
        instance = new FabricLoaderImpl(configDir, hostMods, otherMods);
        return instance;
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    @Override
    public Path getConfigDir() {
        return configDir;
    }

    /** The entrypoint objects declared under a key, created as Fabric Loader would. */
    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (String className : entrypoints.getOrDefault(key, Collections.emptyList())) {
            try {
                result.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + className, e);
            }
        }
        return result;
    }

    /** A mod, with its metadata and version in one. */
    private record Mod(String version) implements ModContainer, ModMetadata, Version {

        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public Version getVersion() {
            return this;
        }

        @Override
        public String getFriendlyString() {
            return version;
        }
    }
}
