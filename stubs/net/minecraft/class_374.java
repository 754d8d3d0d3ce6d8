// Stand-in for Minecraft 1.21.1's ToastManager (intermediary net.minecraft.class_374): keeps the toasts added and
// draws those still showing at the top right of each frame.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_374 {
    private record Shown(class_368 toast, long since) {
    }

    private final List<Shown> toasts = new ArrayList<>();

    /** add */
    public void method_1999(class_368 toast) {
        toasts.add(new Shown(toast, System.currentTimeMillis()));
    }

    public List<class_368> toasts() {
        return toasts.stream().map(Shown::toast).toList();
    }

    /** Draws the toasts whose time has not run out. */
    public void draw(class_332 context) {
        class_327 font = class_310.method_1551().field_1772;
        int y = 0;
        for (Shown shown : toasts) {
            if (shown.toast() instanceof class_370 toast && System.currentTimeMillis() - shown.since() < toast.type().displayDuration()) {
                int x = context.method_51421() - 160;
                context.method_51439(font, toast.title(), x + 7, y + 7, 0xFFFFFF00, false);
                context.method_51439(font, toast.description(), x + 7, y + 18, 0xFFFFFFFF, false);
                y += 32;
            }
        }
    }
}
