package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;

/**
 * Opacity of the battle HUD, following Cobblemon's battle overlay fade (lower while the battle is minimised, i.e. on
 * standby), adjusted by {@link BattleExtrasConfig#getStandbyHudTransparencyMode()}.
 */
public final class BattleOpacityHelper {

    private static final int STANDBY_MODE_INVISIBLE = 1;
    private static final int STANDBY_MODE_OPAQUE = 2;

    private BattleOpacityHelper() {
    }

    /**
     * The battle HUD's current opacity, 0..1; 0 when there is no battle.
     * Mode 0 keeps the overlay's own fade, 1 fades to 0 on standby, 2 stays at 1.
     */
    public static float getBattleOpacity() {
        CobblemonClient client = CobblemonClient.INSTANCE;
        if (client.getBattle() == null) {
            return 0.0f;
        }

        double overlayOpacity = client.getBattleOverlay().getOpacity();
        switch (BattleExtrasConfig.getStandbyHudTransparencyMode()) {
            case STANDBY_MODE_OPAQUE:
                return 1.0f;
            case STANDBY_MODE_INVISIBLE:
                // Map the overlay's fade range MIN..MAX onto 0..1, so that standby ends fully transparent.
                return clamp01((float) ((overlayOpacity - BattleOverlay.MIN_OPACITY)
                        / (BattleOverlay.MAX_OPACITY - BattleOverlay.MIN_OPACITY)));
            default:
                return clamp01((float) overlayOpacity);
        }
    }

    /**
     * The ARGB colour with its alpha multiplied by the opacity (clamped to 0..1); RGB unchanged.
     */
    public static int applyOpacity(int argb, float opacity) {
        int alpha = (argb >>> 24) & 0xFF;
        int scaledAlpha = Math.round(alpha * clamp01(opacity));
        return (scaledAlpha << 24) | (argb & 0x00FFFFFF);
    }

    private static float clamp01(float value) {
        if (Float.isNaN(value)) {
            return 0.0f;
        }
        return Math.max(0.0f, Math.min(1.0f, value));
    }
}
