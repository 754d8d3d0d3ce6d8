package name.modid.platform;

import name.modid.platform.services.IEventHelper;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class FabricEventHelper implements IEventHelper {

    @Override
    public void registerHudRender(HudRenderCallback callback) {
        net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.register((gui, tickCounter) -> callback.onHudRender(gui, tickCounter.method_60637(false)));
    }

    @Override
    public void registerScreenRender(ScreenRenderCallback callback) {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) ->
                ScreenEvents.afterRender(screen).register(callback::afterRender));
    }

    @Override
    public void registerClientTick(Runnable callback) {
        ClientTickEvents.END_CLIENT_TICK.register(client -> callback.run());
    }
}
