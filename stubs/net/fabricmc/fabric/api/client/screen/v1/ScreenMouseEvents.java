// Stand-in for Fabric API's ScreenMouseEvents: each screen's own allowMouseRelease and allowMouseScroll events, fresh
// when the screen is set up; the host's mouse asks them before the screen's own handler, which runs only if every
// callback allows it.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

public final class ScreenMouseEvents {
    private static final Map<class_437, Event<AllowMouseRelease>> ALLOW_RELEASE = new WeakHashMap<>();
    private static final Map<class_437, Event<AllowMouseScroll>> ALLOW_SCROLL = new WeakHashMap<>();

    private ScreenMouseEvents() {
    }

    static void reset(class_437 screen) {
        ALLOW_RELEASE.remove(screen);
        ALLOW_SCROLL.remove(screen);
    }

    public static Event<AllowMouseRelease> allowMouseRelease(class_437 screen) {
        return ALLOW_RELEASE.computeIfAbsent(screen, s -> new Event<>(AllowMouseRelease.class, listeners -> (sc, x, y, button) -> {
            for (AllowMouseRelease listener : listeners) if (!listener.allowMouseRelease(sc, x, y, button)) return false;
            return true;
        }));
    }

    public static Event<AllowMouseScroll> allowMouseScroll(class_437 screen) {
        return ALLOW_SCROLL.computeIfAbsent(screen, s -> new Event<>(AllowMouseScroll.class, listeners -> (sc, x, y, h, v) -> {
            for (AllowMouseScroll listener : listeners) if (!listener.allowMouseScroll(sc, x, y, h, v)) return false;
            return true;
        }));
    }

    public interface AllowMouseRelease {
        boolean allowMouseRelease(class_437 screen, double mouseX, double mouseY, int button);
    }

    public interface AllowMouseScroll {
        boolean allowMouseScroll(class_437 screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount);
    }
}
