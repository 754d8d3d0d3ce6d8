/*
 * Holds one pending move tooltip in static fields. queue copies the lines and bounds and marks
 * them pending, renderAndClear draws them once in vanilla or icon style per config, and clear
 * discards them. Each queue overwrites the prior pending tooltip, so only the latest one is drawn.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;

public final class MoveTooltipOverlayState {
    private static boolean queued = false;
    private static List<class_2561> lines = null;
    private static int typeColor = 0xFFFFFF;
    private static ElementalType moveType = null;
    private static DamageCategory moveCategory = null;
    private static int tooltipX = 0;
    private static int tooltipY = 0;
    /**
     * Starts at -1 before any queue and is passed unchanged to both renderers.
     */
    private static int anchorBottomY = -1;
    private static int[] tileBounds = null;

    private MoveTooltipOverlayState() {
    }

    public static void queue(
        List<class_2561> tooltipLines,
        int queuedTypeColor,
        ElementalType queuedMoveType,
        DamageCategory queuedMoveCategory,
        int queuedTooltipX,
        int queuedTooltipY,
        int queuedAnchorBottomY,
        int[] queuedTileBounds) {
        // Null or empty lines cancel any pending tooltip but leave the old fields set; resetting
        // queued alone stops them being drawn.
        if (tooltipLines == null || tooltipLines.isEmpty()) {
            queued = false;
            return;
        }

        lines = new ArrayList<>(tooltipLines);
        typeColor = queuedTypeColor;
        moveType = queuedMoveType;
        moveCategory = queuedMoveCategory;
        tooltipX = queuedTooltipX;
        tooltipY = queuedTooltipY;
        anchorBottomY = queuedAnchorBottomY;
        // Copying the list and the array means later changes the caller makes to its own list or
        // array don't alter what is drawn.
        tileBounds = queuedTileBounds != null ? queuedTileBounds.clone() : null;
        queued = true;
    }

    public static void renderAndClear(class_332 context) {
        if (!queued || lines == null) {
            return;
        }

        try {
            if (BattleExtrasConfig.isVanillaStyleMoveTooltipsEnabled()) {
                CustomTooltipRenderer.renderVanillaStyleMoveTooltip(
                    context,
                    lines,
                    tooltipX,
                    tooltipY,
                    typeColor,
                    moveType,
                    moveCategory,
                    anchorBottomY,
                    tileBounds);
            } else {
                // The icon style takes no tile bounds, so tileBounds is unused on this path.
                CustomTooltipRenderer.renderMoveTooltipWithIcons(
                    context,
                    lines,
                    tooltipX,
                    tooltipY,
                    typeColor,
                    moveType,
                    moveCategory,
                    anchorBottomY);
            }
        } catch (Throwable ignored) {
        } finally {
            // Render failures are swallowed and the flag still resets, so a tooltip that throws is
            // dropped rather than retried every frame.
            queued = false;
        }
    }

    public static void clear() {
        queued = false;
    }
}
