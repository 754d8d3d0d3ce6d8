package name.modid.platform.services;

import java.nio.file.Path;

/**
 * What the mod asks of the mod loader.
 */
public interface IPlatformHelper {

    boolean isModLoaded(String modId);

    /** The installed version of a mod, or null when it is not loaded. */
    String getModVersion(String modId);

    Path getConfigDir();
}
