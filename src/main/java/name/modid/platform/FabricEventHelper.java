/*
 * Maps the IEventHelper callbacks onto Fabric API events. HUD, tick and disconnect callbacks are
 * registered once on Fabric's global events. Screen callbacks hook ScreenEvents.AFTER_INIT and
 * attach listeners to each screen as it is initialised, because Fabric's per-screen events belong
 * to a single screen instance. The mouse callbacks have their result inverted: Fabric's allow
 * events let the screen proceed on true, while the mod's callbacks return true to take the event.
 */
package name.modid.platform;

import name.modid.platform.services.IEventHelper;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_437;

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

    @Override
    public void registerDisconnect(Runnable callback) {
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> callback.run());
    }

    @Override
    public void registerScreenMouse(Class<? extends class_437> screenType, MouseReleaseCallback release, MouseScrollCallback scroll) {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // isInstance also accepts subclasses of the requested screen type; other screens get
            // no mouse listeners.
            if (!screenType.isInstance(screen)) return;
            ScreenMouseEvents.allowMouseRelease(screen).register((s, mouseX, mouseY, button) -> !release.onMouseReleased(mouseX, mouseY, button));
            // The horizontal scroll amount h is dropped, so only vertical scrolling reaches the
            // callback.
            ScreenMouseEvents.allowMouseScroll(screen).register((s, mouseX, mouseY, h, v) -> !scroll.onMouseScrolled(mouseX, mouseY, v));
        });
    }
}
