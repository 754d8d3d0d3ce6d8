/*
 * Answers IPlatformHelper's questions from FabricLoader: whether a mod id is loaded, its version
 * as a display string, and the loader's config directory. A mod with no container gives null for
 * the version instead of throwing.
 */
package name.modid.platform;

import java.nio.file.Path;

import name.modid.platform.services.IPlatformHelper;

import net.fabricmc.loader.api.FabricLoader;

public class FabricPlatformHelper implements IPlatformHelper {

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public String getModVersion(String modId) {
        return FabricLoader.getInstance().getModContainer(modId)
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse(null);
    }

    @Override
    public Path getConfigDir() {
        return FabricLoader.getInstance().getConfigDir();
    }
}
