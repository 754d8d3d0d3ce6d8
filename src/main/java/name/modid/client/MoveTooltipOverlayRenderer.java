/*
 * Hooks screen rendering, when cobblemon is loaded, to draw or drop the queued move tooltip each
 * frame, then draw the deferred switch tooltip.
 */
package name.modid.client;

import name.modid.platform.Services;

public final class MoveTooltipOverlayRenderer {
    private MoveTooltipOverlayRenderer() {
    }

    public static void init() {
        if (!Services.PLATFORM.isModLoaded("cobblemon")) {
            return;
        }

        Services.EVENTS.registerScreenRender((screen, gui, mouseX, mouseY, tickDelta) -> {
            if (CustomBattleController.isMovesSelectionActive()) {
                MoveTooltipOverlayState.renderAndClear(gui);
            } else {
                // Dropping the queue here keeps a stale tooltip from appearing when move selection
                // next becomes active.
                MoveTooltipOverlayState.clear();
            }

            CustomBattleController.renderDeferredSwitchTooltip(gui);
        });
    }
}
