/*
 * Draws entry-hazard icons for both sides of the current client battle during the HUD render pass,
 * once init has registered the callback. Each frame, render picks an anchor for each side from the
 * battle's Pokémon-per-side count and the custom-tile settings. renderHazards then stacks one row
 * per active hazard downward from that anchor. The player's rows grow right from a left edge, and
 * the opponent's grow left from a point measured off the right screen edge. Hazard counts come
 * from BattleMessageSubscriber keyed by display name, and each icon shows a tooltip while the
 * mouse is over it.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Map;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_1044;
import net.minecraft.class_1047;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * No instances are made and nothing is cached between frames, so every position is recomputed on
 * each render call.
 */
public class EntryHazardRenderer {

    // Entry hazard icon textures
    private static final class_2960 TEXTURE_STEALTH_ROCK =
            class_2960.method_60654("cobblemon-battle-extras:textures/gui/stealth_rock.png");
    private static final class_2960 TEXTURE_SPIKES =
            class_2960.method_60654("cobblemon-battle-extras:textures/gui/spikes.png");
    private static final class_2960 TEXTURE_TOXIC_SPIKES =
            class_2960.method_60654("cobblemon-battle-extras:textures/gui/toxic_spikes.png");
    private static final class_2960 TEXTURE_STICKY_WEB =
            class_2960.method_60654("cobblemon-battle-extras:textures/gui/sticky_web.png");
    /**
     * Second choice for the sticky web icon, used only when the first path is not present as a
     * resource.
     */
    private static final class_2960 TEXTURE_STICKY_WEB_LEGACY =
            class_2960.method_60654("cobblemon-battle-extras:textures/gui/stickyweb.png");
    private static final class_2960 TEXTURE_CURSE =
            class_2960.method_60654("cobblemon-battle-extras:textures/gui/curse.png");
    /**
     * Curse candidates are tried in declaration order: curse.png, then curse_icon.png, then
     * cursed.png.
     */
    private static final class_2960 TEXTURE_CURSE_ALT =
            class_2960.method_60654("cobblemon-battle-extras:textures/gui/curse_icon.png");
    private static final class_2960 TEXTURE_CURSE_ALT2 =
            class_2960.method_60654("cobblemon-battle-extras:textures/gui/cursed.png");

    /**
     * On-screen size of each icon in GUI pixels, which is also the hover box used for its tooltip.
     */
    private static final int ICON_SIZE = 16;
    /**
     * Side length of the source region and of the whole texture, so the 64-square image is scaled
     * down into a 16-square icon.
     */
    private static final int ICON_TEXTURE_SIZE = 64;
    /**
     * Gap between icons in a row and between rows, so each step is 16 + 2 = 18 pixels.
     */
    private static final int ICON_SPACING = 2;

    // Singles fallback screen positions
    private static final int PLAYER_X_SINGLE = 70;
    private static final int PLAYER_Y_SINGLE = 45;
    /**
     * Distance from the right screen edge to the opponent anchor; the opponent X is screenWidth
     * minus this pad, so a larger value moves the icons left.
     */
    private static final int OPPONENT_X_RIGHT_PAD_SINGLE = 70;
    private static final int OPPONENT_Y_SINGLE = 45;

    // Singles positioning constants
    private static final int SINGLES_PLAYER_X_SHIFT = -22;   // Left shift for player side
    /**
     * Subtracted from the opponent pad, so a positive value moves the anchor right: 70 − 22 = 48
     * px from the right edge.
     */
    private static final int SINGLES_OPPONENT_X_SHIFT = 22;  // Right shift for opponent side (positive)
    private static final int SINGLES_Y_SHIFT = 24;           // Moved down
    /**
     * Added in singles only when custom top tiles are on, before the singles shift is applied.
     */
    private static final int CUSTOM_TILE_SINGLE_Y_OFFSET = 8; // Keep below replacement battle stat tiles

    // Doubles fallback screen positions (keep inside HUD bounds)
    private static final int PLAYER_X_DOUBLE = 6;
    /**
     * Doubles anchors sit 6 px in from either edge at y 78 unless custom tiles replace the Y.
     */
    private static final int PLAYER_Y_DOUBLE = 78;
    private static final int OPPONENT_X_RIGHT_PAD_DOUBLE = 6;
    private static final int OPPONENT_Y_DOUBLE = 78;

    // Triples fallback screen positions (compact row below stat bars)
    private static final int PLAYER_X_TRIPLE = 6;
    private static final int PLAYER_Y_TRIPLE = 114;
    private static final int OPPONENT_X_RIGHT_PAD_TRIPLE = 6;
    private static final int OPPONENT_Y_TRIPLE = 114;
    /**
     * Extra drop below the lowest compact tile when edge stat tabs are enabled, so the hazards
     * clear that strip.
     */
    private static final int CUSTOM_TILE_COMPACT_STAGE_STRIP_OFFSET = 18;
    /**
     * Final gap under the tiles in doubles; the triple pad is used for every other compact count.
     */
    private static final int CUSTOM_TILE_DOUBLE_HAZARD_PAD = 10;
    private static final int CUSTOM_TILE_TRIPLE_HAZARD_PAD = 6;

    /**
     * Must be called once during client setup, or nothing is drawn. Any throwable from render,
     * such as a failed texture load, is dropped so the frame continues.
     */
    public static void init() {
        // Register the HUD render callback through the platform services
        Services.EVENTS.registerHudRender((guiGraphics, partialTick) -> {
            try {
                render(guiGraphics);
            } catch (Throwable t) {
                // Suppress rendering errors to avoid spam
            }
        });

        CobblemonBattleInfoClient.debug("EntryHazardRenderer initialized");
    }

    /**
     * Returns before any drawing when the feature is off or no battle is active, so outside
     * battles the callback costs only these two checks.
     */
    private static void render(class_332 guiGraphics) {
        if (!BattleExtrasConfig.isEntryHazardsEnabled()) {
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return;
        }

        // 2 and 3 have their own layouts; any other count falls to the singles constants in the
        // switches below, while counts above 1 are still treated as compact.
        int pokemonPerSide = battle.getBattleFormat().getBattleType().getPokemonPerSide();
        boolean isCompact = pokemonPerSide > 1;

        class_310 mc = class_310.method_1551();
        int screenWidth = mc.method_22683().method_4486();
        // When tooltips cannot render, NaN is passed for both mouse coordinates.
        double mouseX = BattleHudTooltipHelper.canRenderTooltips(mc)
                ? BattleHudTooltipHelper.getMouseGuiX(mc)
                : Double.NaN;
        double mouseY = BattleHudTooltipHelper.canRenderTooltips(mc)
                ? BattleHudTooltipHelper.getMouseGuiY(mc)
                : Double.NaN;

        // Apply battle opacity based on selected Pokemon
        float opacity = BattleOpacityHelper.getBattleOpacity();

        // The maps are keyed by hazard display names such as "Stealth Rock"; a null or empty map
        // draws nothing for that side.
        Map<String, Integer> playerHazards = BattleMessageSubscriber.getHazardsForSide("player");
        Map<String, Integer> opponentHazards = BattleMessageSubscriber.getHazardsForSide("opponent");

        int playerX = switch (pokemonPerSide) {
            case 2 -> PLAYER_X_DOUBLE;
            case 3 -> PLAYER_X_TRIPLE;
            default -> PLAYER_X_SINGLE;
        };
        int playerY = switch (pokemonPerSide) {
            case 2 -> PLAYER_Y_DOUBLE;
            case 3 -> PLAYER_Y_TRIPLE;
            default -> PLAYER_Y_SINGLE;
        };

        // Custom tiles move the anchor differently by format: singles are nudged down by 8, while
        // compact formats replace the Y with a value computed below the drawn tiles.
        if (pokemonPerSide == 1 && BattleExtrasConfig.useCustomTopBattleTiles()) {
            playerY += CUSTOM_TILE_SINGLE_Y_OFFSET;
        } else if (pokemonPerSide > 1 && BattleExtrasConfig.useCustomTopBattleTiles()) {
            playerY = resolveCompactCustomTileHazardY(mc, battle, true, pokemonPerSide);
        }

        // Apply singles positioning (shift left and down)
        if (pokemonPerSide == 1) {
            // Player trace in singles with custom tiles on: X = 70 − 22 = 48 and Y = 45 + 8 + 24 =
            // 77; with tiles off, Y is 69.
            playerX += SINGLES_PLAYER_X_SHIFT;
            playerY += SINGLES_Y_SHIFT;
        }

        renderHazards(guiGraphics, mc, playerHazards, playerX, playerY, false, opacity, isCompact, mouseX, mouseY);

        int opponentXPad = switch (pokemonPerSide) {
            case 2 -> OPPONENT_X_RIGHT_PAD_DOUBLE;
            case 3 -> OPPONENT_X_RIGHT_PAD_TRIPLE;
            default -> OPPONENT_X_RIGHT_PAD_SINGLE;
        };
        int opponentY = switch (pokemonPerSide) {
            case 2 -> OPPONENT_Y_DOUBLE;
            case 3 -> OPPONENT_Y_TRIPLE;
            default -> OPPONENT_Y_SINGLE;
        };

        if (pokemonPerSide == 1 && BattleExtrasConfig.useCustomTopBattleTiles()) {
            opponentY += CUSTOM_TILE_SINGLE_Y_OFFSET;
        } else if (pokemonPerSide > 1 && BattleExtrasConfig.useCustomTopBattleTiles()) {
            opponentY = resolveCompactCustomTileHazardY(mc, battle, false, pokemonPerSide);
        }

        // Apply singles positioning for opponent (shift right and down)
        if (pokemonPerSide == 1) {
            opponentXPad -= SINGLES_OPPONENT_X_SHIFT;
            opponentY += SINGLES_Y_SHIFT;
        }

        // The opponent anchor is the right end of its rows. Example: a width of 427 in singles
        // gives 427 − 48 = 379, so a lone stealth rock icon spans x 363 to 379.
        int opponentX = screenWidth - opponentXPad;

        renderHazards(guiGraphics, mc, opponentHazards, opponentX, opponentY, true, opacity, isCompact, mouseX, mouseY);
    }

    /**
     * Finds the Y just below the lowest custom battle tile on one side in doubles or triples. It
     * starts from the format's fallback Y and asks CustomBattleTileRenderer for each filled active
     * slot's placement with a rising rank. It keeps the largest bottom edge, so the result is
     * never above the fallback. Example, doubles player side with tiles ending at 60 and 92:
     * max(78, 60, 92) = 92, plus 18 with edge tabs = 110, plus 10 = 120.
     */
    private static int resolveCompactCustomTileHazardY(class_310 mc, ClientBattle battle, boolean playerSide, int pokemonPerSide) {
        ClientBattleSide side = playerSide
                ? BattleSideHelper.getPlayerSide(battle)
                : BattleSideHelper.getOpponentSide(battle);
        // Without a resolvable side, the bare fallback Y is returned with neither the stage-strip
        // offset nor the hazard pad.
        if (side == null) {
            return switch (pokemonPerSide) {
                case 2 -> playerSide ? PLAYER_Y_DOUBLE : OPPONENT_Y_DOUBLE;
                case 3 -> playerSide ? PLAYER_Y_TRIPLE : OPPONENT_Y_TRIPLE;
                default -> playerSide ? PLAYER_Y_SINGLE : OPPONENT_Y_SINGLE;
            };
        }

        int rank = 0;
        int bottomY = switch (pokemonPerSide) {
            case 2 -> playerSide ? PLAYER_Y_DOUBLE : OPPONENT_Y_DOUBLE;
            case 3 -> playerSide ? PLAYER_Y_TRIPLE : OPPONENT_Y_TRIPLE;
            default -> playerSide ? PLAYER_Y_SINGLE : OPPONENT_Y_SINGLE;
        };
        for (ClientBattleActor actor : side.getActors()) {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                // Empty slots are skipped without using a rank, so ranks stay consecutive over
                // filled slots only.
                if (activePokemon.getBattlePokemon() == null) {
                    continue;
                }

                CustomBattleTileRenderer.TilePlacement placement =
                        CustomBattleTileRenderer.calculateTilePlacement(mc, battle, activePokemon, playerSide, rank, true);
                bottomY = Math.max(bottomY, placement.y() + placement.height());
                rank++;
            }
        }

        if (BattleExtrasConfig.useEdgeStatTabs()) {
            bottomY += CUSTOM_TILE_COMPACT_STAGE_STRIP_OFFSET;
        }

        // Only exactly 2 per side uses the doubles pad; 3 and any larger count use the triple pad.
        return bottomY + (pokemonPerSide == 2
                ? CUSTOM_TILE_DOUBLE_HAZARD_PAD
                : CUSTOM_TILE_TRIPLE_HAZARD_PAD);
    }

    /**
     * Draws up to five rows in a fixed order: stealth rock, spikes, toxic spikes, sticky web,
     * curse. A row appears only when its count is above zero; sticky web and curse also need one
     * of their textures to exist. Skipped rows leave no gap, because offsetY grows by 18 only
     * after a drawn row.
     */
    private static void renderHazards(class_332 guiGraphics, class_310 mc, Map<String, Integer> hazards,
                                      int x, int y, boolean alignRight, float opacity, boolean isCompact,
                                      double mouseX, double mouseY) {
        if (hazards == null || hazards.isEmpty()) {
            return;
        }

        // Render each hazard on its own row, stacked vertically
        int offsetY = 0;

        // Both lookups run resolveFirstExistingTexture on every call, once per side each frame.
        class_2960 stickyWebTexture = resolveFirstExistingTexture(mc, TEXTURE_STICKY_WEB, TEXTURE_STICKY_WEB_LEGACY);
        class_2960 curseTexture = resolveFirstExistingTexture(mc, TEXTURE_CURSE, TEXTURE_CURSE_ALT, TEXTURE_CURSE_ALT2);

        // Stealth Rock - take 1 slot
        Integer stealthRock = hazards.get("Stealth Rock");
        if (stealthRock != null && stealthRock > 0) {
            // A right-aligned single icon starts one icon width left of x, so its right edge lands
            // on x.
            int drawX = alignRight ? x - ICON_SIZE : x;
            renderIconWithTooltip(guiGraphics, TEXTURE_STEALTH_ROCK, drawX, y + offsetY, opacity,
                    mouseX, mouseY, class_2561.method_43470("Stealth Rock"));
            offsetY += ICON_SIZE + ICON_SPACING;
        }

        // Spikes - up to 3 slots (one icon per layer)
        Integer spikes = hazards.get("Spikes");
        if (spikes != null && spikes > 0) {
            // Counts above the cap still draw three icons, but the tooltip keeps the raw count:
            // with 4 layers, each of the three icons reads "Spikes x4".
            int layersToShow = Math.min(spikes, 3); // Cap at 3 layers max

            // Right-aligned rows start so that the last icon ends at x.
            int totalWidth = (layersToShow * ICON_SIZE) + ((layersToShow - 1) * ICON_SPACING);
            // Example: 3 layers span 3·16 + 2·2 = 52 px, so a right-aligned row starts at x − 52
            // with icons at offsets 0, 18 and 36.
            int startX = alignRight ? x - totalWidth : x;

            for (int i = 0; i < layersToShow; i++) {
                int layerX = startX + (i * (ICON_SIZE + ICON_SPACING));
                renderIconWithTooltip(guiGraphics, TEXTURE_SPIKES, layerX, y + offsetY, opacity,
                        mouseX, mouseY, class_2561.method_43470(formatLayerTooltip("Spikes", spikes)));
            }
            offsetY += ICON_SIZE + ICON_SPACING;
        }

        // Toxic Spikes - up to 2 slots (one icon per layer)
        Integer toxicSpikes = hazards.get("Toxic Spikes");
        if (toxicSpikes != null && toxicSpikes > 0) {
            // Same layout as spikes with a cap of 2, so two layers span 34 px.
            int layersToShow = Math.min(toxicSpikes, 2); // Cap at 2 layers max

            // Right-aligned rows start so that the last icon ends at x.
            int totalWidth = (layersToShow * ICON_SIZE) + ((layersToShow - 1) * ICON_SPACING);
            int startX = alignRight ? x - totalWidth : x;

            for (int i = 0; i < layersToShow; i++) {
                int layerX = startX + (i * (ICON_SIZE + ICON_SPACING));
                renderIconWithTooltip(guiGraphics, TEXTURE_TOXIC_SPIKES, layerX, y + offsetY, opacity,
                        mouseX, mouseY, class_2561.method_43470(formatLayerTooltip("Toxic Spikes", toxicSpikes)));
            }
            offsetY += ICON_SIZE + ICON_SPACING;
        }

        // Sticky Web - take 1 slot
        Integer stickyWeb = hazards.get("Sticky Web");
        // The null texture check hides the whole row when no sticky web image exists, instead of
        // drawing a missing texture.
        if (stickyWeb != null && stickyWeb > 0 && stickyWebTexture != null) {
            int drawX = alignRight ? x - ICON_SIZE : x;
            renderIconWithTooltip(guiGraphics, stickyWebTexture, drawX, y + offsetY, opacity,
                    mouseX, mouseY, class_2561.method_43470("Sticky Web"));
            offsetY += ICON_SIZE + ICON_SPACING;
        }

        // Curse - take 1 slot
        Integer curse = hazards.get("Curse");
        if (curse != null && curse > 0 && curseTexture != null) {
            int drawX = alignRight ? x - ICON_SIZE : x;
            renderIconWithTooltip(guiGraphics, curseTexture, drawX, y + offsetY, opacity,
                    mouseX, mouseY, class_2561.method_43470("Curse"));
            offsetY += ICON_SIZE + ICON_SPACING;
        }
    }

    /**
     * Counts below 1 are shown as 1; the callers here pass only positive counts.
     */
    private static String formatLayerTooltip(String label, int layers) {
        return label + " x" + Math.max(1, layers);
    }

    /**
     * Renders a single hazard icon with tooltip support
     */
    private static void renderIconWithTooltip(class_332 guiGraphics, class_2960 texture, int x, int y, float opacity,
                                              double mouseX, double mouseY, class_2561 tooltip) {
        // The icon is drawn before the tooltip so the tooltip lands on top. Hover is tested
        // against the icon's own 16-square box at its drawn position.
        renderIcon(guiGraphics, texture, x, y, opacity);
        if (BattleHudTooltipHelper.isHovered(mouseX, mouseY, x, y, ICON_SIZE, ICON_SIZE)) {
            BattleHudTooltipHelper.renderCompactThemedTooltip(
                    guiGraphics,
                    tooltip,
                    mouseX, mouseY
            );
        }
    }

    /**
     * Renders a single hazard icon
     */
    private static void renderIcon(class_332 guiGraphics, class_2960 texture, int x, int y, float opacity) {
        class_1044 loadedTexture = class_310.method_1551().method_1531().method_34590(texture, class_1047.method_4540());
        loadedTexture.method_4527(true, false);
        // Blending is enabled so that the alpha set in the shader color makes the icon translucent
        // at the battle opacity.
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);
        // Draws the full 64-square source region, starting at u and v of 0, scaled into a
        // 16-square box at x, y.
        guiGraphics.method_25293(
                texture,
                x, y,
                ICON_SIZE,
                ICON_SIZE,
                0.0F,
                0.0F,
                ICON_TEXTURE_SIZE,
                ICON_TEXTURE_SIZE,
                ICON_TEXTURE_SIZE,
                ICON_TEXTURE_SIZE);
        // Resets the shader color to opaque white so later HUD draws are not faded by this icon's
        // opacity.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Returns the first non-null candidate whose lookup yields a present result, or null when none
     * does; the argument order sets the preference.
     */
    private static class_2960 resolveFirstExistingTexture(class_310 mc, class_2960... candidates) {
        for (class_2960 candidate : candidates) {
            if (candidate == null) {
                continue;
            }
            if (mc.method_1478().method_14486(candidate).isPresent()) {
                return candidate;
            }
        }
        return null;
    }
}
