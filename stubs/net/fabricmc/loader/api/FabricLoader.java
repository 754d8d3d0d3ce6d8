// Stand-in for Fabric Loader's FabricLoader: the loaded mods, their entrypoints and the config directory. The example
// host starts it.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {

    /** Starts the loader: the config directory, the mods the host itself stands for (id to version) and other mods. */
    static FabricLoader start(Path configDir, Map<String, String> hostMods, List<String> otherMods) {
        return FabricLoaderImpl.start(configDir, hostMods, otherMods);
    }

    static FabricLoader getInstance() {
        return FabricLoaderImpl.getInstance();
    }

    boolean isModLoaded(String id);

    Optional<ModContainer> getModContainer(String id);

    Path getConfigDir();

    <T> List<T> getEntrypoints(String key, Class<T> type);
}
