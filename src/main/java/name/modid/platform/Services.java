package name.modid.platform;

import name.modid.platform.services.IEventHelper;
import name.modid.platform.services.INetworkHelper;
import name.modid.platform.services.IPlatformHelper;

/**
 * The loader-specific services, ready as soon as this class loads.
 */
public final class Services {

    public static final IPlatformHelper PLATFORM = new FabricPlatformHelper();
    public static final IEventHelper EVENTS = new FabricEventHelper();
    public static final INetworkHelper NETWORK = new FabricNetworkHelper();

    private Services() {
    }
}
