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

    /** Called when the player leaves a world or server. */
    void registerDisconnect(Runnable callback);

    /**
     * Called when a mouse button is released, or the wheel scrolled, over a screen of the given type, before the
     * screen's own handler; a callback that returns true takes the event from the screen.
     */
    void registerScreenMouse(Class<? extends class_437> screenType, MouseReleaseCallback release, MouseScrollCallback scroll);

    @FunctionalInterface
    interface HudRenderCallback {
        void onHudRender(class_332 gui, float tickDelta);
    }

    @FunctionalInterface
    interface ScreenRenderCallback {
        void afterRender(class_437 screen, class_332 gui, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    interface MouseReleaseCallback {
        boolean onMouseReleased(double mouseX, double mouseY, int button);
    }

    @FunctionalInterface
    interface MouseScrollCallback {
        boolean onMouseScrolled(double mouseX, double mouseY, double verticalAmount);
    }
}
