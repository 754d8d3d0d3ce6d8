package name.modid.platform.services;

import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Render callbacks of the loader's event API.
 */
public interface IEventHelper {

    /** Called every frame while the in-game HUD is drawn. */
    void registerHudRender(HudRenderCallback callback);

    /** Called every frame after any screen has drawn itself. */
    void registerScreenRender(ScreenRenderCallback callback);

    /** Called at the end of every client tick. */
    void registerClientTick(Runnable callback);

    @FunctionalInterface
    interface HudRenderCallback {
        void onHudRender(class_332 gui, float tickDelta);
    }

    @FunctionalInterface
    interface ScreenRenderCallback {
        void afterRender(class_437 screen, class_332 gui, int mouseX, int mouseY, float tickDelta);
    }
}
