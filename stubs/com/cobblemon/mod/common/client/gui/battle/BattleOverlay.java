// Stand-in for Cobblemon 1.7's BattleOverlay: the battle HUD drawn over the game. Each frame render() moves the
// opacity towards MAX_OPACITY while the client battle is shown and down towards MIN_OPACITY while it is minimised, as
// Cobblemon's overlay fades, and draws a tile for each active battler: the player's side on the left from the top,
// the other side on the right in reverse order. drawTile places the tile (the compact spacing 30 is the constant a
// mixin changes), advances the battler's tile animations and draws it through drawBattleTile (Cobblemon's
// 22 arguments). Mixin injection points: drawTile HEAD (cancellable) and TAIL, the constant 30 in drawTile, the
// status argument of drawBattleTile. Tile sizes are the ones the mod's overlays assume (140x40, compact 128x28).
// The dex state passed on is CAUGHT for the player's own battlers and ENCOUNTERED for the others (no Pokédex here).
package com.cobblemon.mod.common.client.gui.battle;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.battles.BattleType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBallDisplay;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.Triple;

import net.fabricmc.loader.impl.MixinWeaver;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;

public class BattleOverlay {
    public static final double MAX_OPACITY = 1.0;
    public static final double MIN_OPACITY = 0.5;
    /** How far the opacity moves per tick of tickDelta. */
    private static final float OPACITY_CHANGE_PER_TICK = 0.1f;
    public static final int HORIZONTAL_INSET = 12;
    public static final int VERTICAL_INSET = 10;
    public static final int HORIZONTAL_SPACING = 4;
    public static final int VERTICAL_SPACING = 40;
    public static final int COMPACT_VERTICAL_SPACING = 30;
    public static final int TILE_WIDTH = 140;
    public static final int TILE_HEIGHT = 40;
    public static final int COMPACT_TILE_WIDTH = 128;
    public static final int COMPACT_TILE_HEIGHT = 28;

    private float opacity = (float) MIN_OPACITY;

    public BattleOverlay() {
    }

    public double getOpacity() {
        return opacity;
    }

    public void render(class_332 context, float tickDelta) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;
        if (battle.getMinimised()) {
            opacity = (float) Math.max(opacity - tickDelta * OPACITY_CHANGE_PER_TICK, MIN_OPACITY);
        } else {
            opacity = (float) Math.min(opacity + tickDelta * OPACITY_CHANGE_PER_TICK, MAX_OPACITY);
        }
        class_310 client = class_310.method_1551();
        boolean side1Mine = client.field_1724 == null || battle.getSide1().getActors().stream()
                .anyMatch(actor -> client.field_1724.method_5667().equals(actor.getUuid()));
        ClientBattleSide mine = side1Mine ? battle.getSide1() : battle.getSide2();
        ClientBattleSide theirs = side1Mine ? battle.getSide2() : battle.getSide1();
        boolean isCompact = battle.getBattleFormat().getBattleType().getPokemonPerSide() > 1;
        SingleActionRequest request = battle.getFirstUnansweredRequest();

        List<ActiveClientBattlePokemon> left = new ArrayList<>();
        mine.getActiveClientBattlePokemon().forEach(left::add);
        for (int rank = 0; rank < left.size(); rank++) {
            ActiveClientBattlePokemon active = left.get(rank);
            boolean hasCommand = request != null && request.getActivePokemon() == active;
            drawTile(context, tickDelta, active, true, rank, PokedexEntryProgress.CAUGHT, hasCommand, false, isCompact);
        }
        List<ActiveClientBattlePokemon> right = new ArrayList<>();
        theirs.getActiveClientBattlePokemon().forEach(right::add);
        Collections.reverse(right);
        for (int rank = 0; rank < right.size(); rank++) {
            drawTile(context, tickDelta, right.get(rank), false, rank, PokedexEntryProgress.ENCOUNTERED, false, false, isCompact);
        }
    }

    public void drawTile(class_332 context, float tickDelta, ActiveClientBattlePokemon activeBattlePokemon, boolean left, int rank,
                         PokedexEntryProgress dexState, boolean hasCommand, boolean isHovered, boolean isCompact) {
        Object[] args = {context, tickDelta, activeBattlePokemon, left, rank, dexState, hasCommand, isHovered, isCompact};
        // Mixins run here through explicit MixinWeaver calls. Cobblemon's drawTile has no such
        // calls, because mixins are woven into the class when it loads.
        if (MixinWeaver.inject(this, "drawTile", "HEAD", args).isCancelled()) return;
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        ClientBattlePokemon battlePokemon = activeBattlePokemon.getBattlePokemon();
        if (battle == null || battlePokemon == null) return;

        int screenWidth = class_310.method_1551().method_22683().method_4486();
        BattleType type = battle.getBattleFormat().getBattleType();
        int playerNumberOffset = (Character.digit(activeBattlePokemon.getActorShowdownId().charAt(1), 10) - 1) / 2 * 10;
        int tileWidth = isCompact ? COMPACT_TILE_WIDTH : TILE_WIDTH;
        float x = HORIZONTAL_INSET + (type.getSlotsPerActor() - rank - 1) * HORIZONTAL_SPACING;
        int spacing = isCompact ? MixinWeaver.modifyConstant(this, "drawTile", COMPACT_VERTICAL_SPACING, args) : VERTICAL_SPACING;
        int y = VERTICAL_INSET + rank * spacing
                + (left ? playerNumberOffset : (type.getActorsPerSide() - 1) * 10 - playerNumberOffset);
        if (!left) x = screenWidth - x - tileWidth;

        activeBattlePokemon.setInvisibleX(left ? -tileWidth - 1f : screenWidth);
        activeBattlePokemon.setXDisplacement(x);
        activeBattlePokemon.animate(tickDelta);

        drawBattleTile(context, activeBattlePokemon.getXDisplacement(), y, tickDelta, !left, battlePokemon.getSpecies(),
                battlePokemon.getLevel(), battlePokemon.getDisplayName(), battlePokemon.getGender(), battlePokemon.getStatus(),
                battlePokemon.getState(), null, opacity, null, (int) battlePokemon.getMaxHp(), battlePokemon.getHpValue(),
                hasCommand, isHovered, isCompact,
                type.getActorsPerSide() > 1 ? activeBattlePokemon.getActor().getDisplayName() : null,
                battlePokemon.isHpFlat(), dexState);
        MixinWeaver.inject(this, "drawTile", "TAIL", args);
    }

    /** One tile: its frame, name, level, HP bar (with the numbers when the HP is flat), status and trainer name. */
    public void drawBattleTile(class_332 context, float x, float y, float partialTicks, boolean reversed, Species species,
                               int level, class_5250 displayName, Gender gender, PersistentStatus status, PosableState state,
                               Triple<Float, Float, Float> colour, float opacity, ClientBallDisplay ballState, int maxHealth,
                               float health, boolean isSelected, boolean isHovered, boolean isCompact,
                               class_5250 actorDisplayName, boolean isFlatHealth, PokedexEntryProgress dexState) {
        status = MixinWeaver.modifyArgument(this, "drawBattleTile", PersistentStatus.class, status, context, x, y,
                partialTicks, reversed, species, level, displayName, gender, status, state, colour, opacity, ballState,
                maxHealth, health, isSelected, isHovered, isCompact, actorDisplayName, isFlatHealth, dexState);
        // species, gender, state, colour, ballState, partialTicks, isHovered and dexState are
        // never read below, so no portrait, ball, gender mark or hover effect is drawn.
        // Cobblemon's own tile draws the Pokémon's portrait from state.
        class_327 font = class_310.method_1551().field_1772;
        int width = isCompact ? COMPACT_TILE_WIDTH : TILE_WIDTH;
        int height = isCompact ? COMPACT_TILE_HEIGHT : TILE_HEIGHT;
        int left = Math.round(x);
        int top = Math.round(y);
        int text = (Math.round(opacity * 255) << 24) | 0xFFFFFF;
        String texture = "textures/gui/battle/battle_info_base" + (isCompact ? "_compact" : "") + (reversed ? "_flipped" : "") + ".png";

        context.method_51422(1f, 1f, 1f, opacity);
        context.method_25290(class_2960.method_60655("cobblemon", texture), left, top, 0, 0, width, height, width, height);
        context.method_51422(1f, 1f, 1f, 1f);
        if (isSelected) context.method_25294(left, top, left + width, top + 1, (text & 0xFF000000) | 0xFFE070);

        int infoX = reversed ? left + 6 : left + (isCompact ? 27 : 38);
        int infoRight = reversed ? left + width - (isCompact ? 27 : 38) : left + width - 6;
        context.method_51439(font, displayName, infoX, top + 2, text, true);
        String levelText = "Lv." + level;
        context.method_51433(font, levelText, infoRight - font.method_1727(levelText), top + 2, text, true);

        float ratio = isFlatHealth ? health / Math.max(1, maxHealth) : health;
        int barWidth = infoRight - infoX;
        context.method_25294(infoX, top + 14, infoRight, top + 18, (text & 0xFF000000) | 0x303030);
        context.method_25294(infoX, top + 14, infoX + Math.round(barWidth * Math.max(0f, Math.min(1f, ratio))), top + 18,
                (text & 0xFF000000) | (ratio > 0.5f ? 0x54C775 : ratio > 0.2f ? 0xE7C65A : 0xE46C65));
        if (isFlatHealth) context.method_51433(font, Math.round(health) + "/" + maxHealth, infoX, top + 20, text, true);
        if (status != null) {
            String label = status.getShowdownName().toUpperCase(Locale.ROOT);
            context.method_51433(font, label, infoRight - font.method_1727(label), top + 20, text, true);
        }
        if (actorDisplayName != null) context.method_51439(font, actorDisplayName, infoX, top - 9, text, true);
    }
}
