// Stand-in for Fabric API's ScreenEvents: AFTER_INIT when a screen is set up, then each screen's own afterRender
// event, fired by the host after the screen has drawn.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(AfterInit.class, listeners -> (client, screen, w, h) -> {
        for (AfterInit listener : listeners) listener.afterInit(client, screen, w, h);
    });

    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    private ScreenEvents() {
    }

    /** Fabric API's hook at the end of Screen.init(client, width, height): fresh per-screen events, then AFTER_INIT. */
    public static void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight) {
        AFTER_RENDER.remove(screen);
        ScreenMouseEvents.reset(screen);
        AFTER_INIT.invoker().afterInit(client, screen, scaledWidth, scaledHeight);
    }

    public static Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, s -> new Event<>(AfterRender.class, listeners -> (sc, ctx, mx, my, delta) -> {
            for (AfterRender listener : listeners) listener.afterRender(sc, ctx, mx, my, delta);
        }));
    }

    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
