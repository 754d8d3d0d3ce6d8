package name.modid.platform.services;

import net.minecraft.class_8710;

/**
 * Client-to-server packets through the loader's networking API.
 */
public interface INetworkHelper {

    void sendToServer(class_8710 payload);
}
