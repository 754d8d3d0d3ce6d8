/*
 * Passes client-to-server payloads straight to Fabric's ClientPlayNetworking.send, which needs the
 * client to be connected to a server.
 */
package name.modid.platform;

import name.modid.platform.services.INetworkHelper;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_8710;

public class FabricNetworkHelper implements INetworkHelper {

    @Override
    public void sendToServer(class_8710 payload) {
        ClientPlayNetworking.send(payload);
    }
}
