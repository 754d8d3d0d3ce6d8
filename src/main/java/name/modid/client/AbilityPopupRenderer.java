/*
 * Queues and draws on-screen announcements that a battling Pokemon's ability triggered, one popup
 * per Pokemon and ability pair. The showAbilityPopup overloads normalise the names, build a
 * deduplication key, decide once from the current client battle whether the Pokemon is on the
 * player's side, and append the popup to activePopups. recentlyShown holds the keys of queued
 * popups, so a repeated pair is ignored until its popup expires. init registers two render
 * callbacks that both call renderPopups, which drops expired entries, derives each popup's slide
 * and fade from wall-clock time, stacks popups per side or in a centered column, and draws them in
 * a drawn fancy style or a texture-based classic style chosen by BattleExtrasConfig. Layout, width
 * measuring and trimming all work from the trainer, Pokemon and ability pieces of
 * PopupMessageParts, and the Pokemon's colour comes from its primary type, found through
 * reflection on the battle sides.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_1011;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_332;

/**
 * Renders ability popups for player and opponent Pokemon during battles,
 * either in a drawn "fancy" style or a textured "classic" style.
 * 
 * OUTRO/INTRO ANIMATION:
 * - New popups slide in from the side (or from the bottom when centered) with an ease-out
 * - Once a popup passes 2/3 of its duration, it slides out and fades
 * 
 * Features:
 * - Decorative borders with rounded corners
 * - Gradient side borders
 * - Accent lines
 * - Separate popups for player and opponent
 */
public class AbilityPopupRenderer {

    /**
     * The first centered popup sits at screenHeight / 2 + 12, and each later centered popup is
     * placed boxHeight + 6 pixels above the previous one.
     */
    private static final int CENTERED_POPUP_Y_OFFSET = 12;
    /**
     * Both popup styles translate their pose by this z amount before drawing and pop the pose
     * afterwards, so the offset lasts only for the popup's own draws.
     */
    private static final int POPUP_Z_LAYER = 8000;
    /**
     * Player-side texture for the classic style; its pixel size is read lazily by
     * getClassicPopupDimensions and cached in the classicPlayerPopup fields.
     */
    private static final class_2960 CLASSIC_PLAYER_TEXTURE = class_2960.method_60655(
            "cobblemon-battle-extras",
            "textures/gui/ability_left_player.png");
    private static final class_2960 CLASSIC_OPPONENT_TEXTURE = class_2960.method_60655(
            "cobblemon-battle-extras",
            "textures/gui/ability_right_opponent.png");
    /**
     * Size used when a classic texture's real dimensions can't be read, for example when the
     * resource is absent or fails to decode.
     */
    private static final int CLASSIC_POPUP_FALLBACK_WIDTH = 120;
    private static final int CLASSIC_POPUP_FALLBACK_HEIGHT = 26;
    /**
     * Classic header, drawn with a bolt string on each side at CLASSIC_HEADER_SCALE; the fancy
     * style uses the translatable header instead.
     */
    private static final String CLASSIC_HEADER_TEXT = "ABILITY";
    private static final String CLASSIC_HEADER_BOLT = "⚡";
    private static final float CLASSIC_HEADER_SCALE = 0.9f;
    private static final float CLASSIC_MESSAGE_SCALE = 0.8f;
    /**
     * Widths in texture pixels of the unstretched end caps; the player and opponent values mirror
     * each other (18/12 versus 12/18), and only the middle strip between the caps is stretched.
     */
    private static final int CLASSIC_PLAYER_LEFT_CAP_WIDTH = 18;
    private static final int CLASSIC_PLAYER_RIGHT_CAP_WIDTH = 12;
    private static final int CLASSIC_OPPONENT_LEFT_CAP_WIDTH = 12;
    private static final int CLASSIC_OPPONENT_RIGHT_CAP_WIDTH = 18;
    /**
     * Trainer-name colours chosen by side in buildPopupMessageParts; their alpha byte is replaced
     * by withAlpha at draw time to follow the fade.
     */
    private static final int PLAYER_NAME_COLOR = 0xFF55FF55;
    private static final int OPPONENT_NAME_COLOR = 0xFFFF5555;
    /**
     * Cached classic texture sizes, where -1 means not loaded yet; once filled, with real or
     * fallback values, they are never loaded again.
     */
    private static int classicPlayerPopupWidth = -1;
    private static int classicPlayerPopupHeight = -1;
    private static int classicOpponentPopupWidth = -1;
    private static int classicOpponentPopupHeight = -1;
    
    /**
     * Insertion order is the stacking order: earlier popups take the first slot of their column.
     * Entries are removed only in renderPopups, once their time is up.
     */
    private static final List<AbilityPopup> activePopups = new ArrayList<>();
    /**
     * Holds the dedup key of every popup still in activePopups; showAbilityPopup adds to it, and
     * renderPopups removes the key together with the expired popup.
     */
    private static final Set<String> recentlyShown = new HashSet<>();
    private static final long DUPLICATE_COOLDOWN_MS = 5000;
    
    // Animation timings
    private static final long SLIDE_IN_DURATION_MS = 300;
    /**
     * Caps the slide-out length: the slide finishes after at most 400 ms of the fade phase, while
     * alpha keeps fading over the whole final third.
     */
    private static final long SLIDE_OUT_DURATION_MS = 400;
    
    /**
     * renderFancyPopup rebuilds these same RGB values inline, with each alpha byte scaled by the
     * current fade.
     */
    private static final int BG_COLOR = 0xE0101828;
    private static final int BORDER_TOP = 0xDDFFD700;
    private static final int BORDER_BOTTOM = 0xDDCC9900;
    private static final int HEADER_COLOR = 0xFFFFD700;
    private static final int ACCENT_COLOR = 0xFFFFAA00;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int GLOW_COLOR = 0x40FFD700;
    
    /**
     * Registers two callbacks: the HUD one draws only while mc.field_1755 is null, and the screen
     * one draws over screens accepted by isBattleGUI. Any Throwable thrown while drawing is
     * swallowed inside the callback.
     */
    public static void init() {
        Services.EVENTS.registerHudRender((guiGraphics, tickDelta) -> {
            try {
                class_310 mc = class_310.method_1551();
                if (mc.field_1755 == null) {
                    renderPopups(guiGraphics);
                }
            } catch (Throwable ignored) {}
        });
        
        // Also render on battle GUI screen
        Services.EVENTS.registerScreenRender((screen, guiGraphics, mouseX, mouseY, tickDelta) -> {
            try {
                if (isBattleGUI(screen)) {
                    renderPopups(guiGraphics);
                }
            } catch (Throwable ignored) {}
        });
        
        CobblemonBattleInfoClient.debug("Ability popup renderer initialized");
    }
    
    /**
     * Matches on the runtime class name, not the type: any class whose fully qualified name
     * contains "BattleGUI" qualifies, and null never does.
     */
    private static boolean isBattleGUI(Object screen) {
        if (screen == null) return false;
        String className = screen.getClass().getName();
        return className.contains("BattleGUI");
    }
    
    /**
     * Null components become "Unknown" in both the log and the key. The method returns early
     * without queuing when the key is already active, reads the popup length from config, and
     * resolves the side once, at queue time.
     */
    public static void showAbilityPopup(class_2561 pokemonComponent, class_2561 abilityComponent) {
        // Debug: Check what keys these Components contain
        String pokemonDisplayName = pokemonComponent != null ? pokemonComponent.getString() : "Unknown";
        String abilityDisplayName = abilityComponent != null ? abilityComponent.getString() : "Unknown";
        CobblemonBattleInfoClient.debug("[AbilityPopup] Pokemon: '{}', Ability: '{}'", pokemonDisplayName, abilityDisplayName);
        
        // Debug: Log the actual translation keys
        if (abilityComponent != null) {
            CobblemonBattleInfoClient.debug("[AbilityPopup] Ability Component type: {}", abilityComponent.method_10851().getClass().getSimpleName());
            if (abilityComponent.method_10851() instanceof class_2588 tc) {
                CobblemonBattleInfoClient.debug("[AbilityPopup] Ability translation key: {}", tc.method_11022());
            }
        }
        
        // Try to extract actual names from translation keys for deduplication
        String pokemonKey = pokemonDisplayName;
        // For a translatable component whose key starts with "cobblemon.species.", the third
        // dot-separated part replaces the display text. For example,
        // cobblemon.species.pikachu.name yields "pikachu", so the key doesn't depend on the client
        // language.
        if (pokemonComponent != null && pokemonComponent.method_10851() instanceof class_2588 tc) {
            String key = tc.method_11022();
            if (key != null && key.startsWith("cobblemon.species.")) {
                String[] parts = key.split("\\.");
                if (parts.length >= 3) {
                    pokemonKey = parts[2];
                }
            }
        }
        
        // The ability key follows the same rule with the "cobblemon.ability." prefix; literal
        // components, such as those built by the String overloads, keep their display text.
        String abilityKey = abilityDisplayName;
        if (abilityComponent != null && abilityComponent.method_10851() instanceof class_2588 tc) {
            String key = tc.method_11022();
            if (key != null && key.startsWith("cobblemon.ability.")) {
                String[] parts = key.split("\\.");
                if (parts.length >= 3) {
                    abilityKey = parts[2];
                }
            }
        }
        
        // The key joins the two parts with a colon, for example "pikachu:static", or "Brock's
        // Onix:Sturdy" when neither component is translatable.
        String dedupKey = pokemonKey + ":" + abilityKey;
        
        // A duplicate is dropped silently while the first popup is still queued; once that popup
        // expires its key is removed and the pair can show again.
        if (recentlyShown.contains(dedupKey)) {
            return;
        }
        
        recentlyShown.add(dedupKey);
        
        // Use configurable duration
        float durationSeconds = BattleExtrasConfig.getAbilityPopupDurationSeconds();
        // Seconds become whole milliseconds by truncation, so 3.5 gives 3500 and 0.0005 gives 0. A
        // duration of zero or less makes the popup expire on the first frame that renders it.
        long durationMs = (long) (durationSeconds * 1000);

        // Determine if this is player or opponent Pokemon
        boolean isPlayer = isPlayerPokemon(pokemonDisplayName);
        
        activePopups.add(new AbilityPopup(pokemonComponent, abilityComponent, durationMs, dedupKey, isPlayer));
    }
    
    /**
     * Show ability popup from a Pokemon component and an ability name string
     */
    public static void showAbilityPopup(class_2561 pokemonComponent, String abilityName) {
        // Format ability name: add spaces before capital letters (KeenEye -> Keen Eye)
        abilityName = formatAbilityName(abilityName);
        // The formatted name is wrapped in a literal component, so the core overload deduplicates
        // on the formatted text, such as "Keen Eye".
        showAbilityPopup(pokemonComponent, class_2561.method_43470(abilityName));
    }
    
    /**
     * Show ability popup from string names
     */
    public static void showAbilityPopup(String pokemonName, String abilityName) {
        // Capitalize the first letter of the Pokemon name
        if (pokemonName != null && !pokemonName.isEmpty()) {
            // Only the first character is uppercased and the rest is kept, so "pikachu" becomes
            // "Pikachu" and "mR. MIME" becomes "MR. MIME".
            pokemonName = pokemonName.substring(0, 1).toUpperCase() + pokemonName.substring(1);
        }
        // Format ability name: add spaces before capital letters (KeenEye -> Keen Eye)
        abilityName = formatAbilityName(abilityName);
        showAbilityPopup(class_2561.method_43470(pokemonName), class_2561.method_43470(abilityName));
    }
    
    /**
     * Helper to capitalize names
     */
    private static String capitalizeName(String name) {
        // Null and empty input come back unchanged; otherwise the first character is uppercased
        // with Character.toUpperCase.
        if (name == null || name.isEmpty()) return name;
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
    
    /**
     * Determine if a Pokemon belongs to the player side based on battle state
     */
    private static boolean isPlayerPokemon(String pokemonName) {
        // The checks run in order: with no battle the answer is player; next comes a trainer name
        // resolved through BattleSideHelper; then an active-Pokemon name match on side 1 (player)
        // and after that on side 2 (opponent). The first match wins, and no match or any Throwable
        // also gives player.
        try {
            ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
            if (battle == null) {
                return true; // Default to player if can't check
            }
            
            String strippedPokemonName = stripTrainerPrefix(pokemonName);

            // A trainer's Pokemon ("Brock's Pikachu") is on its trainer's side, whatever the other side fields
            String trainerSide = BattleSideHelper.resolveTrainerSide(battle, splitPokemonDisplayName(pokemonName).trainerName());
            if (trainerSide != null) {
                return trainerSide.equals("player");
            }
            
            // Check side 1 (player/left side)
            ClientBattleSide side = battle.getSide1();
            if (side != null) {
                for (ClientBattleActor actor : side.getActors()) {
                    for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                        if (activePokemon != null) {
                            var battlePokemon = activePokemon.getBattlePokemon();
                            if (battlePokemon != null) {
                                String name = battlePokemon.getDisplayName().getString();
                                // A battle Pokemon matches when the full names are equal ignoring
                                // case, the prefix-stripped names are equal ignoring case, or the
                                // queried name contains either form as a case-sensitive substring.
                                // For example, "Brock's Onix" contains the battle name "Onix".
                                String strippedName = stripTrainerPrefix(name);
                                // Match if the ability message contains this Pokemon's name
                                if (name.equalsIgnoreCase(pokemonName) || 
                                    strippedName.equalsIgnoreCase(strippedPokemonName) ||
                                    pokemonName.contains(name) || pokemonName.contains(strippedName)) {
                                    CobblemonBattleInfoClient.debug("[AbilityPopup] Matched player Pokemon: '{}' (stripped: '{}') vs battle name: '{}' (stripped: '{}')", 
                                        name, strippedName, pokemonName, strippedPokemonName);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            
            // Check side 2 (opponent/right side)
            ClientBattleSide side2 = battle.getSide2();
            // Side 2 is searched only after no side-1 Pokemon matched, so a name that would match
            // on both sides resolves to the player.
            if (side2 != null) {
                for (ClientBattleActor actor : side2.getActors()) {
                    for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                        if (activePokemon != null) {
                            var battlePokemon = activePokemon.getBattlePokemon();
                            if (battlePokemon != null) {
                                String name = battlePokemon.getDisplayName().getString();
                                String strippedName = stripTrainerPrefix(name);
                                // Match if the ability message contains this Pokemon's name
                                if (name.equalsIgnoreCase(pokemonName) || 
                                    strippedName.equalsIgnoreCase(strippedPokemonName) ||
                                    pokemonName.contains(name) || pokemonName.contains(strippedName)) {
                                    CobblemonBattleInfoClient.debug("[AbilityPopup] Matched opponent Pokemon: '{}' (stripped: '{}') vs battle name: '{}' (stripped: '{}')", 
                                        name, strippedName, pokemonName, strippedPokemonName);
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
            
            // If not found in either side, default to player
            CobblemonBattleInfoClient.debug("[AbilityPopup] No match found for '{}' (stripped: '{}'), defaulting to player side", pokemonName, strippedPokemonName);
            // An unmatched name, for example when the Pokemon has already left the field, falls
            // back to the player column.
            return true;
        } catch (Throwable t) {
            CobblemonBattleInfoClient.debug("[AbilityPopup] Exception in isPlayerPokemon: {}", t.getMessage());
            return true; // Default to player on error
        }
    }

    /**
     * Returns the text after the last "'s " ("Brock's Onix" becomes "Onix"), else the text before
     * the first " de ", " do " or " da " ("Onix do Brock" becomes "Onix"), else the trimmed input;
     * null gives an empty string.
     */
    private static String stripTrainerPrefix(String pokemonName) {
        if (pokemonName == null) return "";
        int apostropheIdx = pokemonName.lastIndexOf("'s ");
        if (apostropheIdx >= 0) {
            return pokemonName.substring(apostropheIdx + 3).trim();
        }
        apostropheIdx = pokemonName.lastIndexOf("'s ");
        if (apostropheIdx >= 0) {
            return pokemonName.substring(apostropheIdx + 3).trim();
        }

        // Also handle common Portuguese trainer prefix forms like "X de/do/da Y".
        int deIdx = pokemonName.indexOf(" de ");
        if (deIdx >= 0) {
            return pokemonName.substring(0, deIdx).trim();
        }
        int doIdx = pokemonName.indexOf(" do ");
        if (doIdx >= 0) {
            return pokemonName.substring(0, doIdx).trim();
        }
        int daIdx = pokemonName.indexOf(" da ");
        if (daIdx >= 0) {
            return pokemonName.substring(0, daIdx).trim();
        }
        return pokemonName.trim();
    }
    
    /**
     * Format ability name: add spaces before capital letters (KeenEye -> Keen Eye)
     */
    private static String formatAbilityName(String abilityName) {
        // Null and empty input come back unchanged, and so does any name that already contains a
        // space.
        if (abilityName == null || abilityName.isEmpty()) return abilityName;
        
        // Already has spaces? Don't modify.
        if (abilityName.contains(" ")) return abilityName;
        
        // Add space before each capital letter
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < abilityName.length(); i++) {
            char c = abilityName.charAt(i);
            // A space goes in only where an uppercase letter follows a lowercase one: "KeenEye"
            // becomes "Keen Eye", "HP" stays "HP", and the all-lowercase "keeneye" stays
            // unchanged.
            if (i > 0 && Character.isUpperCase(c) && Character.isLowerCase(abilityName.charAt(i - 1))) {
                formatted.append(' ');
            }
            formatted.append(c);
        }
        return formatted.toString();
    }
    
    /**
     * Alternative method name for external calls
     */
    public static void showAbility(String pokemonName, String abilityName) {
        // Same as the String/String showAbilityPopup overload.
        showAbilityPopup(pokemonName, abilityName);
    }
    
    /**
     * Runs once per frame from either callback. When the list is empty or popups are disabled it
     * returns before the expiry pass, so queued popups and their keys stay put until rendering
     * resumes and are then dropped at once if their time is up.
     */
    private static void renderPopups(class_332 gui) {
        if (activePopups.isEmpty()) return;
        if (!BattleExtrasConfig.isAbilityPopupsEnabled()) return;

        class_310 mc = class_310.method_1551();
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        
        // Flush pending draws before rendering popups
        gui.method_51452();
        // Depth testing is turned off and blending on so the translucent popups draw over earlier
        // content; the finally block turns both back.
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        
        try {
            boolean centered = BattleExtrasConfig.isAbilityPopupCentered();

            // Track Y offsets for stacking multiple popups
            int playerY = screenHeight / 2 - 40;
            int opponentY = screenHeight / 2 - 40;
            int centeredY = (screenHeight / 2) + CENTERED_POPUP_Y_OFFSET;
            
            // A single timestamp is taken for the whole frame so every popup's animation uses the
            // same clock reading.
            long currentTime = System.currentTimeMillis();
            Iterator<AbilityPopup> iterator = activePopups.iterator();
        
        while (iterator.hasNext()) {
            AbilityPopup popup = iterator.next();
            long elapsed = currentTime - popup.startTime;
            long remaining = popup.durationMs - elapsed;
            
            // Remove expired popups
            if (remaining <= 0) {
                // The dedup key is released together with the popup, which lets the same Pokemon
                // and ability pair be queued again.
                recentlyShown.remove(popup.key);
                iterator.remove();
                continue;
            }
            
            // Calculate slide progress (0 = off-screen, 1 = in position)
            float slideProgress = Math.min(1.0f, (float) elapsed / SLIDE_IN_DURATION_MS);
            // Cubic ease-out for slide-in
            slideProgress = 1.0f - (1.0f - slideProgress) * (1.0f - slideProgress) * (1.0f - slideProgress);
            
            // Calculate alpha fade-out near the end
            long fadeStartTime = (popup.durationMs * 2 / 3); // Start fading at 2/3 duration
            // Fade example with a 3000 ms popup: the fade starts at 2000 ms and lasts 1000 ms, and
            // at elapsed 2500 alpha is 0.5. The slide-out raw value is 500 / min(1000, 400) =
            // 1.25, clamped to 1 and squared to 1, so the popup is already off-screen while it
            // still fades. The branch is reached only when fadeStartTime < elapsed < durationMs,
            // so fadeDuration is at least 2 and no division is by zero. Slide-in example: at
            // elapsed 150 ms progress is 0.5, and the cubic ease-out gives 1 - 0.5^3 = 0.875.
            float alpha = 1.0f;
            float slideOutProgress = 0.0f;
            
            if (elapsed > fadeStartTime) {
                long fadeElapsed = elapsed - fadeStartTime;
                long fadeDuration = popup.durationMs - fadeStartTime;
                alpha = 1.0f - (float) fadeElapsed / fadeDuration;
                
                // Slide out as it fades
                slideOutProgress = (float) fadeElapsed / Math.min(fadeDuration, SLIDE_OUT_DURATION_MS);
                slideOutProgress = Math.min(1.0f, slideOutProgress);
                // Easing for slide out
                slideOutProgress = slideOutProgress * slideOutProgress;
            }
            
            // This translatable header is measured and drawn only by the fancy style; the classic
            // style draws CLASSIC_HEADER_TEXT instead.
            class_2561 headerComp = class_2561.method_43471("ability.popup.header");
            // Message parts are rebuilt every frame, so the type colour lookup against the live
            // battle runs once per popup per frame.
            PopupMessageParts messageParts = buildPopupMessageParts(popup.pokemonComponent, popup.abilityComponent,
                    popup.isPlayer);
            int boxWidth;
            int boxHeight;
            // Classic sizes come from the texture and the message text. Fancy sizes are the wider
            // of header and message plus 12 px padding on each side, with a fixed height of 28: a
            // 40 px header and a 100 px message give a 124 px box.
            if (BattleExtrasConfig.isClassicAbilityPopupsEnabled()) {
                int[] popupDimensions = getClassicPopupRenderDimensions(mc, popup.isPlayer, messageParts.getPlainText(),
                        screenWidth);
                boxWidth = popupDimensions[0];
                boxHeight = popupDimensions[1];
            } else {
                int headerWidth = mc.field_1772.method_27525(headerComp);
                int abilityWidth = getPopupMessageWidth(mc, messageParts);
                int maxWidth = Math.max(headerWidth, abilityWidth);
                int padding = 12;
                boxWidth = maxWidth + padding * 2;
                boxHeight = 28;
            }
            
            int x, y;
            // A centered popup rises from screenHeight + 10 to centeredY and drops toward
            // screenHeight + 20 as it slides out. With screenHeight 240, centeredY is 132, so at
            // progress 0.875 y = 250 - 118 * 0.875 = 146.75, truncated to 146. Decrementing
            // centeredY places each later popup above the earlier ones.
            if (centered) {
                int targetX = (screenWidth - boxWidth) / 2;
                int startY = screenHeight + 10;
                y = (int) (startY + (centeredY - startY) * slideProgress);
                if (slideOutProgress > 0) {
                    // Slide out downward
                    y = (int) (y + (screenHeight - y + 20) * slideOutProgress);
                }
                x = targetX;
                centeredY -= (boxHeight + 6);
            } else {
                // Determine position based on who owns this Pokemon
                int targetX;
                int startX;
                
                // Every popup still alive claims a stacking slot, including one that is sliding
                // out, so the popups below it don't move up until it expires.
                if (popup.isPlayer) {
                    // Left side
                    targetX = 10;
                    // Starting at -boxWidth - 20 keeps the box fully left of the screen: with
                    // boxWidth 124 the start is -144, and at progress 0.5 x = -144 + 154 * 0.5 =
                    // -67.
                    startX = -boxWidth - 20; // Slide in from left
                    y = playerY;
                    playerY += boxHeight + 6;
                } else {
                    // Right side
                    targetX = screenWidth - boxWidth - 10;
                    startX = screenWidth + 20; // Slide in from right
                    y = opponentY;
                    opponentY += boxHeight + 6;
                }
                
                // Apply slide animation
                if (popup.isPlayer) {
                    // Slide from left
                    x = (int) (startX + (targetX - startX) * slideProgress);
                    // At full slide-out x becomes x - (x + boxWidth + 20) = -boxWidth - 20, the
                    // same off-screen point the slide-in started from.
                    if (slideOutProgress > 0) {
                        // Slide back to left
                        x = (int) (x - (x + boxWidth + 20) * slideOutProgress);
                    }
                } else {
                    // Slide from right
                    x = (int) (startX + (targetX - startX) * slideProgress);
                    // At full slide-out x becomes screenWidth + 20, just past the right edge,
                    // which mirrors the starting point of the slide-in.
                    if (slideOutProgress > 0) {
                        // Slide back to right
                        x = (int) (x + (screenWidth - x + 20) * slideOutProgress);
                    }
                }
            }
            
            // The style is read from config again here, within the same frame and pass that chose
            // the box size above.
            if (BattleExtrasConfig.isClassicAbilityPopupsEnabled()) {
                renderClassicPopup(gui, mc, x, y, messageParts, alpha, popup.isPlayer);
            } else {
                renderFancyPopup(gui, mc, x, y, boxWidth, boxHeight, headerComp, messageParts, alpha, popup.isPlayer);
            }
            }
        } finally {
            // Always flush and restore state at end of renderer
            gui.method_51452();
            // This runs inside finally, so the depth and blend state is restored even when drawing
            // a popup throws; the exception then reaches the callback's catch.
            RenderSystem.enableDepthTest();
            RenderSystem.disableBlend();
        }
    }
    
    /**
     * Layers are drawn back to front: rounded background, gradient border, an accent bar on the
     * side the popup slides in from (left for player, right for opponent), a glow strip behind the
     * header, the centered header, the centered message at y + 16, and two diamonds right of the
     * message. The early return comes before the pose push, so the push and pop stay paired.
     */
    private static void renderFancyPopup(class_332 gui, class_310 mc, int x, int y, int width, int height,
                                          class_2561 header, PopupMessageParts messageParts, float alpha, boolean isPlayer) {
        // Don't render once the text would be transparent: the font draws an alpha under 4 as opaque
        if ((int) (alpha * 0xFF) < 4) return;
        
        // Use z-layer to ensure popup renders on top
        gui.method_51448().method_22903();
        // The z translation applies to every fill and text draw below until the pop at the end of
        // the method.
        gui.method_51448().method_46416(0, 0, POPUP_Z_LAYER);
        
        // Radius shared by the background and the border so their notched corners line up.
        int cornerRadius = 3;
        
        // Apply alpha to colors
        int bgAlpha = (int)(alpha * 0xE0);
        // Each element keeps its own peak alpha scaled by the fade: at alpha 0.5 the background
        // byte is 0x70, the border 0x6E and the text 0x7F.
        int borderAlpha = (int)(alpha * 0xDD);
        int textAlpha = (int)(alpha * 0xFF);
        
        int bg = (bgAlpha << 24) | 0x101828;
        int borderTop = (borderAlpha << 24) | 0xFFD700;
        int borderBottom = (borderAlpha << 24) | 0xCC9900;
        int headerColor = (textAlpha << 24) | 0xFFD700;
        int textColor = (textAlpha << 24) | 0xFFFFFF;
        // The trainer and type colours from the message parts get their alpha byte replaced, so
        // they fade together with the white text.
        int trainerColor = withAlpha(messageParts.trainerColor(), textAlpha);
        int pokemonColor = withAlpha(messageParts.pokemonColor(), textAlpha);
        int accentColor = (borderAlpha << 24) | 0xFFAA00;
        int glowColor = ((int)(alpha * 0x40) << 24) | 0xFFD700;
        
        // Draw rounded background
        drawRoundedRect(gui, x, y, width, height, bg, cornerRadius);
        
        // Draw gradient border
        drawGradientBorder(gui, x, y, width, height, borderTop, borderBottom, cornerRadius);
        
        // Accent lines
        if (isPlayer) {
            // The bar is 2 px wide and inset 4 px from the top and bottom, on the outer edge
            // facing the popup's own screen side.
            gui.method_25294(x + 3, y + 4, x + 5, y + height - 4, accentColor);
        } else {
            gui.method_25294(x + width - 5, y + 4, x + width - 3, y + height - 4, accentColor);
        }
        
        // Draw glow effect behind header text (subtle)
        int glowX = x + (width - mc.field_1772.method_27525(header)) / 2;
        gui.method_25294(glowX - 4, y + 2, glowX + mc.field_1772.method_27525(header) + 4, y + 12, glowColor);
        
        // Header
        int headerX = x + (width - mc.field_1772.method_27525(header)) / 2;
        // The header is drawn with a shadow at y + 4, horizontally centered in the box.
        gui.method_51439(mc.field_1772, header, headerX, y + 4, headerColor, true);
        
        // Message text
        int abilityWidth = getPopupMessageWidth(mc, messageParts);
        // The message is centered with the same width measure used to size the box, and its right
        // end anchors the diamonds.
        int abilityX = x + (width - abilityWidth) / 2;
        int abilityTextEnd = abilityX + abilityWidth;
        drawPopupMessageParts(gui, mc, messageParts, abilityX, y + 16, 1.0f, textColor, trainerColor, pokemonColor, true);
        
        // Decorative diamonds to the right of the text
        int diamondColor = (borderAlpha << 24) | 0xFFD700;
        // The diamonds sit 6 px right of the message end, one near the top (y + 4) and one near
        // the bottom (y + height - 6).
        int diamondSpacing = 6;
        int rightDiamondX;
        rightDiamondX = abilityTextEnd + diamondSpacing;
        drawSmallDiamond(gui, rightDiamondX, y + 4, diamondColor);
        drawSmallDiamond(gui, rightDiamondX, y + height - 6, diamondColor);
        
        // Pops the pose pushed at the start, removing the z translation before the next popup.
        gui.method_51448().method_22909();
    }

    /**
     * Draws the three-slice texture tinted to the current alpha, then a centered, scaled
     * bolt-ABILITY-bolt header and a scaled, width-fitted message. The size is recomputed with the
     * same inputs renderPopups used, so it matches the slot reserved there.
     */
    private static void renderClassicPopup(class_332 gui, class_310 mc, int x, int y,
                                           PopupMessageParts messageParts, float alpha, boolean isPlayer) {
        // Alpha bytes under 4 skip the popup entirely, the same threshold renderFancyPopup uses.
        if ((int) (alpha * 0xFF) < 4) return;

        gui.method_51448().method_22903();
        gui.method_51448().method_46416(0, 0, POPUP_Z_LAYER);
        // The shader colour carries the fade for the texture draws; it is reset to opaque white
        // before the pose is popped.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);

        class_2960 texture = isPlayer ? CLASSIC_PLAYER_TEXTURE : CLASSIC_OPPONENT_TEXTURE;
        // Source size of this side's texture, needed to map the caps and the middle strip.
        int[] sourceDimensions = getClassicPopupDimensions(isPlayer);
        int sourceWidth = sourceDimensions[0];
        int sourceHeight = sourceDimensions[1];
        int[] popupDimensions = getClassicPopupRenderDimensions(mc, isPlayer, messageParts.getPlainText(),
                mc.method_22683().method_4486());
        int popupWidth = popupDimensions[0];
        int popupHeight = popupDimensions[1];

        drawClassicPopupBackground(gui, texture, x, y, popupWidth, popupHeight, sourceWidth, sourceHeight, isPlayer);

        // Header colour for the bolts and the ABILITY text; unlike the message colours below,
        // withAlpha isn't applied to it.
        int headerColor = 0xFFFFD65C;
        int textColor = withAlpha(0xFFFFFF, (int) (alpha * 255.0f));
        int trainerColor = withAlpha(messageParts.trainerColor(), (int) (alpha * 255.0f));
        int pokemonColor = withAlpha(messageParts.pokemonColor(), (int) (alpha * 255.0f));

        // Draw header in three scaled parts: bolt, ABILITY, bolt.
        int scaledHeaderWidth = Math.round(mc.field_1772.method_1727(CLASSIC_HEADER_TEXT) * CLASSIC_HEADER_SCALE);
        // Widths are measured unscaled and multiplied by 0.9. For example, if ABILITY measures 40
        // and a bolt 8, they become 36 and round(7.2) = 7, the combined width is 7 + 3 + 36 + 3 +
        // 7 = 56, and in a 128 px popup the left bolt starts at x + 36.
        int scaledBoltWidth = Math.round(mc.field_1772.method_1727(CLASSIC_HEADER_BOLT) * CLASSIC_HEADER_SCALE);
        int headerGap = 3;
        int combinedHeaderWidth = scaledBoltWidth + headerGap + scaledHeaderWidth + headerGap + scaledBoltWidth;
        int leftBoltX = x + (popupWidth - combinedHeaderWidth) / 2;
        int headerX = leftBoltX + scaledBoltWidth + headerGap;
        int rightBoltX = headerX + scaledHeaderWidth + headerGap;
        int headerY = y + 5;
        drawScaledClassicPopupText(gui, mc, CLASSIC_HEADER_BOLT, leftBoltX, headerY, CLASSIC_HEADER_SCALE, headerColor, true);
        drawScaledClassicPopupText(gui, mc, CLASSIC_HEADER_TEXT, headerX, headerY, CLASSIC_HEADER_SCALE, headerColor, true);
        drawScaledClassicPopupText(gui, mc, CLASSIC_HEADER_BOLT, rightBoltX, headerY, CLASSIC_HEADER_SCALE, headerColor, true);

        // The budget is in unscaled font pixels because the message is drawn at 0.8 scale: a 128
        // px popup leaves 110 px, and round(110 / 0.8) = 138 unscaled pixels.
        int abilityMaxWidth = Math.max(1, Math.round((popupWidth - 18) / CLASSIC_MESSAGE_SCALE));
        PopupMessageParts fittedMessageParts = fitPopupMessageParts(mc, messageParts, abilityMaxWidth);
        // The fitted message width is scaled back to screen pixels so it can be centered inside
        // the popup.
        int scaledAbilityWidth = Math.round(getPopupMessageWidth(mc, fittedMessageParts) * CLASSIC_MESSAGE_SCALE);
        int textX = x + (popupWidth - scaledAbilityWidth) / 2;
        // The message is placed 7 px above the bottom, using the scaled line height, but never
        // less than 15 px below the top. If mc.field_1772.field_2000 is 9 and the popup is 26
        // tall, this gives 26 - 7 - 7 = 12, raised to 15.
        int textY = y + Math.max(15, popupHeight - Math.round(mc.field_1772.field_2000 * CLASSIC_MESSAGE_SCALE) - 7);
        drawPopupMessageParts(gui, mc, fittedMessageParts, textX, textY, CLASSIC_MESSAGE_SCALE, textColor, trainerColor, pokemonColor, true);

        // Restores opaque white so later drawing isn't tinted with this popup's alpha.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        gui.method_51448().method_22909();
    }

    /**
     * The translation comes before the scale, so scaling pivots at the text's top-left corner and
     * x and y stay in unscaled screen coordinates.
     */
    private static void drawScaledClassicPopupText(class_332 gui, class_310 mc, String text, int x, int y,
                                                   float scale, int color, boolean shadow) {
        gui.method_51448().method_22903();
        gui.method_51448().method_46416(x, y, 0);
        gui.method_51448().method_22905(scale, scale, 1.0f);
        gui.method_51433(mc.field_1772, text, 0, 0, color, shadow);
        gui.method_51448().method_22909();
    }

    /**
     * Lays out "Trainer's Pokemon's Ability!" piece by piece, giving the trainer, the Pokemon and
     * the remaining text their own colours. The cursor advances by unscaled widths because the
     * pose is already scaled. getPopupMessageWidth and getPlainText must produce this same
     * sequence of pieces, or centering and sizing drift.
     */
    private static void drawPopupMessageParts(class_332 gui, class_310 mc, PopupMessageParts messageParts, int x, int y,
                                              float scale, int textColor, int trainerColor, int pokemonColor, boolean shadow) {
        gui.method_51448().method_22903();
        gui.method_51448().method_46416(x, y, 0);
        gui.method_51448().method_22905(scale, scale, 1.0f);

        int cursorX = 0;
        // The trainer and its "'s " are skipped when the trainer name is null or empty, leaving
        // "Pokemon's Ability!".
        if (messageParts.trainerName() != null && !messageParts.trainerName().isEmpty()) {
            gui.method_51433(mc.field_1772, messageParts.trainerName(), cursorX, 0, trainerColor, shadow);
            cursorX += mc.field_1772.method_1727(messageParts.trainerName());
            gui.method_51433(mc.field_1772, "'s ", cursorX, 0, textColor, shadow);
            cursorX += mc.field_1772.method_1727("'s ");
        }

        gui.method_51433(mc.field_1772, messageParts.pokemonName(), cursorX, 0, pokemonColor, shadow);
        cursorX += mc.field_1772.method_1727(messageParts.pokemonName());

        String suffix = "'s " + messageParts.abilityName() + "!";
        gui.method_51433(mc.field_1772, suffix, cursorX, 0, textColor, shadow);
        gui.method_51448().method_22909();
    }

    /**
     * Sums the same pieces that drawPopupMessageParts draws, in unscaled font pixels; callers
     * multiply by the draw scale where needed.
     */
    private static int getPopupMessageWidth(class_310 mc, PopupMessageParts messageParts) {
        int width = mc.field_1772.method_1727(messageParts.pokemonName());
        if (messageParts.trainerName() != null && !messageParts.trainerName().isEmpty()) {
            width += mc.field_1772.method_1727(messageParts.trainerName());
            width += mc.field_1772.method_1727("'s ");
        }
        width += mc.field_1772.method_1727("'s " + messageParts.abilityName() + "!");
        return width;
    }

    /**
     * Only the ability is shortened and the names are kept whole. The ability budget is maxWidth
     * minus the prefix minus the width of "...!". Because drawing appends "!", the trimmed ability
     * plus "..." renders ending in exactly the measured "...!". When the prefix alone exceeds
     * maxWidth the budget drops to 1, the ability shrinks to "...", and the line stays wider than
     * maxWidth.
     */
    private static PopupMessageParts fitPopupMessageParts(class_310 mc, PopupMessageParts messageParts, int maxWidth) {
        if (getPopupMessageWidth(mc, messageParts) <= maxWidth) {
            return messageParts;
        }

        String prefix = (messageParts.trainerName() != null && !messageParts.trainerName().isEmpty()
                ? messageParts.trainerName() + "'s " : "") + messageParts.pokemonName() + "'s ";
        int prefixWidth = mc.field_1772.method_1727(prefix);
        int availableAbilityWidth = Math.max(1, maxWidth - prefixWidth);
        String ellipsis = "...!";
        int ellipsisWidth = mc.field_1772.method_1727(ellipsis);
        String trimmedAbility = mc.field_1772.method_27523(messageParts.abilityName(), Math.max(0, availableAbilityWidth - ellipsisWidth));
        return new PopupMessageParts(messageParts.trainerName(), messageParts.pokemonName(), trimmedAbility + "...",
                messageParts.trainerColor(), messageParts.pokemonColor());
    }

    /**
     * Stretches horizontally only: both caps are copied at their source width, and the middle
     * source strip is stretched to fill whatever width remains. Each call passes a destination
     * rectangle, then a source offset and region in texture pixels, then the full texture size.
     * With a 120 px player texture, the caps are 18 and 12 and the middle is 90, so a 150 px popup
     * draws that middle 120 px wide.
     */
    private static void drawClassicPopupBackground(class_332 gui, class_2960 texture, int x, int y, int width, int height,
                                                   int sourceWidth, int sourceHeight, boolean isPlayer) {
        int leftCapWidth = isPlayer ? CLASSIC_PLAYER_LEFT_CAP_WIDTH : CLASSIC_OPPONENT_LEFT_CAP_WIDTH;
        int rightCapWidth = isPlayer ? CLASSIC_PLAYER_RIGHT_CAP_WIDTH : CLASSIC_OPPONENT_RIGHT_CAP_WIDTH;
        int middleWidth = Math.max(1, sourceWidth - leftCapWidth - rightCapWidth);
        // Both widths are clamped to at least 1, so a popup narrower than its two caps still gets
        // a 1 px middle, and the right cap then overlaps it.
        int stretchedMiddleWidth = Math.max(1, width - leftCapWidth - rightCapWidth);

        gui.method_25293(texture, x, y, leftCapWidth, height, 0.0f, 0.0f, leftCapWidth, sourceHeight, sourceWidth, sourceHeight);
        gui.method_25293(texture, x + leftCapWidth, y, stretchedMiddleWidth, height, leftCapWidth, 0.0f, middleWidth, sourceHeight, sourceWidth, sourceHeight);
        gui.method_25293(texture, x + width - rightCapWidth, y, rightCapWidth, height, sourceWidth - rightCapWidth, 0.0f, rightCapWidth, sourceHeight, sourceWidth, sourceHeight);
    }

    /**
     * Returns the text unchanged when it fits; otherwise it trims to maxWidth minus the width of
     * "..." and appends the ellipsis.
     */
    private static String fitPopupText(class_310 mc, String text, int maxWidth) {
        if (mc.field_1772.method_1727(text) <= maxWidth) return text;
        String ellipsis = "...";
        int ellipsisWidth = mc.field_1772.method_1727(ellipsis);
        String trimmed = mc.field_1772.method_27523(text, Math.max(0, maxWidth - ellipsisWidth));
        return trimmed + ellipsis;
    }

    /**
     * Width is the largest of the texture width + 8, the header width + 20 and the message width +
     * 18, then capped at screenWidth - 20; height is always the texture's own height. For example,
     * source 120, header 40 and message 150 give max(128, 60, 168) = 168, and a 150 px screen caps
     * that at 130. The message is measured at full scale even though it is drawn at 0.8.
     */
    private static int[] getClassicPopupRenderDimensions(class_310 mc, boolean isPlayer, String abilityText, int screenWidth) {
        int[] sourceDimensions = getClassicPopupDimensions(isPlayer);
        int sourceWidth = sourceDimensions[0];
        int sourceHeight = sourceDimensions[1];
        int abilityWidth = mc.field_1772.method_1727(abilityText);
        int headerWidth = mc.field_1772.method_1727(CLASSIC_HEADER_TEXT);
        int desiredWidth = Math.max(sourceWidth + 8, Math.max(headerWidth + 20, abilityWidth + 18));
        int clampedWidth = Math.min(screenWidth - 20, desiredWidth);
        return new int[]{clampedWidth, sourceHeight};
    }

    /**
     * Loads each side's size on first use and serves the cached pair after that; a fresh array is
     * returned each time, so callers can't change the cache.
     */
    private static int[] getClassicPopupDimensions(boolean isPlayer) {
        if (isPlayer) {
            if (classicPlayerPopupWidth < 0 || classicPlayerPopupHeight < 0) {
                int[] dimensions = loadTextureDimensions(CLASSIC_PLAYER_TEXTURE, CLASSIC_POPUP_FALLBACK_WIDTH, CLASSIC_POPUP_FALLBACK_HEIGHT);
                classicPlayerPopupWidth = dimensions[0];
                classicPlayerPopupHeight = dimensions[1];
            }
            return new int[]{classicPlayerPopupWidth, classicPlayerPopupHeight};
        }

        if (classicOpponentPopupWidth < 0 || classicOpponentPopupHeight < 0) {
            int[] dimensions = loadTextureDimensions(CLASSIC_OPPONENT_TEXTURE, CLASSIC_POPUP_FALLBACK_WIDTH, CLASSIC_POPUP_FALLBACK_HEIGHT);
            classicOpponentPopupWidth = dimensions[0];
            classicOpponentPopupHeight = dimensions[1];
        }
        return new int[]{classicOpponentPopupWidth, classicOpponentPopupHeight};
    }

    /**
     * Reads the image header through the resource manager and returns its pixel width and height.
     * The fallback size is returned when mc is null, when the resource is absent, or when anything
     * throws; because the result is cached, a failed read keeps the fallback for the rest of the
     * session.
     */
    private static int[] loadTextureDimensions(class_2960 texture, int fallbackWidth, int fallbackHeight) {
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return new int[]{fallbackWidth, fallbackHeight};
        }

        try {
            class_3298 resource = mc.method_1478().method_14486(texture).orElse(null);
            if (resource == null) {
                return new int[]{fallbackWidth, fallbackHeight};
            }

            // try-with-resources closes both the image and the stream, on success and on failure
            // alike.
            try (InputStream inputStream = resource.method_14482();
                 class_1011 image = class_1011.method_4309(inputStream)) {
                return new int[]{image.method_4307(), image.method_4323()};
            }
        } catch (Throwable ignored) {
            return new int[]{fallbackWidth, fallbackHeight};
        }
    }
    
    // ========== Drawing helpers ==========
    
    private static void drawRoundedRect(class_332 g, int x, int y, int w, int h, int color, int r) {
        // Main body (avoiding corners)
        g.method_25294(x + r, y, x + w - r, y + h, color);
        // Together with the previous call this forms a cross: one fill spans the full height,
        // inset r horizontally, and this one spans the full width, inset r vertically. The corner
        // fills then cover x + 1 to x + r, so with r = 3 each 3 by 3 corner gets its inner 2 by 2,
        // leaving a 5-pixel notch on the outer edges.
        g.method_25294(x, y + r, x + w, y + h - r, color);
        
        // Fill corners
        g.method_25294(x + 1, y + 1, x + r, y + r, color);
        g.method_25294(x + w - r, y + 1, x + w - 1, y + r, color);
        g.method_25294(x + 1, y + h - r, x + r, y + h - 1, color);
        g.method_25294(x + w - r, y + h - r, x + w - 1, y + h - 1, color);
    }
    
    /**
     * The top and bottom lines use flat colours and skip the corner spans; each side column is
     * drawn one pixel row at a time with ratio i / h. With h = 28 and r = 3, the rows run from 3
     * to 24 and the ratio from about 0.11 to 0.86, so the sides never reach either flat colour.
     */
    private static void drawGradientBorder(class_332 g, int x, int y, int w, int h, int topColor, int bottomColor, int r) {
        // Top border
        g.method_25294(x + r, y, x + w - r, y + 1, topColor);
        
        // Bottom border
        g.method_25294(x + r, y + h - 1, x + w - r, y + h, bottomColor);
        
        // Left border - gradient
        for (int i = r; i < h - r; i++) {
            float progress = (float)i / h;
            int color = mixColors(topColor, bottomColor, progress);
            g.method_25294(x, y + i, x + 1, y + i + 1, color);
        }
        
        // Right border - gradient
        for (int i = r; i < h - r; i++) {
            float progress = (float)i / h;
            int color = mixColors(topColor, bottomColor, progress);
            g.method_25294(x + w - 1, y + i, x + w, y + i + 1, color);
        }
        
        // Corner accents
        g.method_25294(x + 1, y + 1, x + 2, y + 2, topColor);
        // The single-pixel dots sit one pixel inside each corner, inside the notch left by
        // drawRoundedRect.
        g.method_25294(x + w - 2, y + 1, x + w - 1, y + 2, topColor);
        g.method_25294(x + 1, y + h - 2, x + 2, y + h - 1, bottomColor);
        g.method_25294(x + w - 2, y + h - 2, x + w - 1, y + h - 1, bottomColor);
    }
    
    /**
     * Two 1 px bars form a 3 by 3 plus sign centered on (cx, cy); the center pixel is covered by
     * both fills.
     */
    private static void drawSmallDiamond(class_332 g, int cx, int cy, int color) {
        g.method_25294(cx, cy - 1, cx + 1, cy + 2, color);
        g.method_25294(cx - 1, cy, cx + 2, cy + 1, color);
    }
    
    /**
     * Interpolates alpha, red, green and blue separately, truncating toward zero: ratio 0 returns
     * color1 and ratio 1 returns color2. Halfway between red channels 0xFF and 0xCC gives 255 - 51
     * * 0.5 = 229.5, stored as 229. In this class the only ratios used are i / h with i < h, which
     * stay in [0, 1).
     */
    private static int mixColors(int color1, int color2, float ratio) {
        int a1 = (color1 >> 24) & 0xFF;
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;
        
        int a2 = (color2 >> 24) & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;
        
        int a = (int)(a1 + (a2 - a1) * ratio);
        int r = (int)(r1 + (r2 - r1) * ratio);
        int g = (int)(g1 + (g2 - g1) * ratio);
        int b = (int)(b1 + (b2 - b1) * ratio);
        
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Splits the display name into trainer and Pokemon, colours the trainer by side, and colours
     * the Pokemon by its primary type, with opaque white when no type colour is found.
     */
    private static PopupMessageParts buildPopupMessageParts(class_2561 pokemonComponent, class_2561 abilityComponent, boolean isPlayer) {
        String pokemonDisplayName = pokemonComponent != null ? pokemonComponent.getString() : "Unknown";
        String abilityDisplayName = abilityComponent != null ? abilityComponent.getString() : "Unknown";
        PokemonDisplayParts pokemonParts = splitPokemonDisplayName(pokemonDisplayName);
        int trainerColor = isPlayer ? PLAYER_NAME_COLOR : OPPONENT_NAME_COLOR;
        int pokemonColor = resolvePrimaryTypeColor(pokemonDisplayName);
        return new PopupMessageParts(pokemonParts.trainerName(), pokemonParts.pokemonName(),
                abilityDisplayName, trainerColor, pokemonColor);
    }

    /**
     * Returns the trainer and the Pokemon: "Brock's Onix" gives ("Brock", "Onix"), "Onix do Brock"
     * gives ("Brock", "Onix"), a plain name gives ("", name), and null or blank gives ("",
     * "Unknown"). The separators and their order match stripTrainerPrefix, so for non-blank input
     * the Pokemon part matches what that method returns.
     */
    private static PokemonDisplayParts splitPokemonDisplayName(String pokemonDisplayName) {
        if (pokemonDisplayName == null || pokemonDisplayName.isBlank()) {
            return new PokemonDisplayParts("", "Unknown");
        }

        // The last "'s " is used, so "Ash's Misty's Goldeen" splits into the trainer "Ash's Misty"
        // and the Pokemon "Goldeen".
        int apostropheIdx = pokemonDisplayName.lastIndexOf("'s ");
        if (apostropheIdx >= 0) {
            return new PokemonDisplayParts(
                    pokemonDisplayName.substring(0, apostropheIdx).trim(),
                    pokemonDisplayName.substring(apostropheIdx + 3).trim());
        }

        int deIdx = pokemonDisplayName.indexOf(" de ");
        if (deIdx >= 0) {
            return new PokemonDisplayParts(
                    pokemonDisplayName.substring(deIdx + 4).trim(),
                    pokemonDisplayName.substring(0, deIdx).trim());
        }
        int doIdx = pokemonDisplayName.indexOf(" do ");
        if (doIdx >= 0) {
            return new PokemonDisplayParts(
                    pokemonDisplayName.substring(doIdx + 4).trim(),
                    pokemonDisplayName.substring(0, doIdx).trim());
        }
        int daIdx = pokemonDisplayName.indexOf(" da ");
        if (daIdx >= 0) {
            return new PokemonDisplayParts(
                    pokemonDisplayName.substring(daIdx + 4).trim(),
                    pokemonDisplayName.substring(0, daIdx).trim());
        }
        return new PokemonDisplayParts("", pokemonDisplayName.trim());
    }

    /**
     * Maps the primary type name to a colour through BattleMessageColorizer, using opaque white
     * when no colour comes back.
     */
    private static int resolvePrimaryTypeColor(String pokemonName) {
        String primaryType = resolvePrimaryTypeName(pokemonName);
        Integer color = BattleMessageColorizer.getTypeColorByName(primaryType);
        return color != null ? color : 0xFFFFFFFF;
    }

    /**
     * Searches side 1 before side 2 and returns null when there is no battle, no matching Pokemon,
     * or any Throwable.
     */
    private static String resolvePrimaryTypeName(String pokemonName) {
        try {
            ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
            if (battle == null) return null;

            String strippedPokemonName = stripTrainerPrefix(pokemonName);
            String primaryType = findPrimaryTypeOnSide(battle.getSide1(), pokemonName, strippedPokemonName);
            if (primaryType != null) {
                return primaryType;
            }

            return findPrimaryTypeOnSide(battle.getSide2(), pokemonName, strippedPokemonName);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Walks the side's actors and their active Pokemon through reflection, using the same four
     * name-match rules as isPlayerPokemon. The first match decides the result: TypeIconRenderer's
     * first display type, lowercased, and otherwise the type read from the battle Pokemon. A
     * matched Pokemon with no readable type returns null without checking later entries, and any
     * reflection failure gives null for the whole side.
     */
    private static String findPrimaryTypeOnSide(Object side, String pokemonName, String strippedPokemonName) {
        if (side == null) return null;
        try {
            Method getActors = side.getClass().getMethod("getActors");
            @SuppressWarnings("unchecked")
            Iterable<Object> actors = (Iterable<Object>) getActors.invoke(side);
            for (Object actor : actors) {
                Method getActivePokemon = actor.getClass().getMethod("getActivePokemon");
                @SuppressWarnings("unchecked")
                Iterable<Object> activePokemonList = (Iterable<Object>) getActivePokemon.invoke(actor);
                for (Object activePokemon : activePokemonList) {
                    if (activePokemon == null) continue;
                    Object battlePokemon = activePokemon.getClass().getMethod("getBattlePokemon").invoke(activePokemon);
                    if (battlePokemon == null) continue;

                    Object displayNameComponent = battlePokemon.getClass().getMethod("getDisplayName").invoke(battlePokemon);
                    String actualDisplayName = displayNameComponent == null ? "" :
                            displayNameComponent.getClass().getMethod("getString").invoke(displayNameComponent).toString();
                    String strippedName = stripTrainerPrefix(actualDisplayName);
                    if (!actualDisplayName.equalsIgnoreCase(pokemonName) && !strippedName.equalsIgnoreCase(strippedPokemonName)
                            && !pokemonName.contains(actualDisplayName) && !pokemonName.contains(strippedName)) {
                        continue;
                    }

                    // The UUID is optional: if getUuid is missing, throws or returns null, the
                    // lookup goes ahead with a null id.
                    String uuid = null;
                    try {
                        Object uuidObj = battlePokemon.getClass().getMethod("getUuid").invoke(battlePokemon);
                        if (uuidObj != null) {
                            uuid = uuidObj.toString();
                        }
                    } catch (Throwable ignored) {
                    }

                    // The side label passed on is worked out by running isPlayerPokemon on the
                    // matched battle name, not on the queried name.
                    List<ElementalType> displayTypes = TypeIconRenderer.getDisplayTypes(
                            battlePokemon, actualDisplayName, isPlayerPokemon(actualDisplayName) ? "player" : "opponent", uuid);
                    if (displayTypes != null && !displayTypes.isEmpty()) {
                        return displayTypes.get(0).getName().toLowerCase(Locale.ROOT);
                    }

                    return extractPrimaryTypeName(battlePokemon);
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Tries getForm().getTypes() first and falls back to getTypes() on the battle Pokemon itself;
     * each attempt swallows its own failures.
     */
    private static String extractPrimaryTypeName(Object battlePokemon) {
        try {
            Object form = battlePokemon.getClass().getMethod("getForm").invoke(battlePokemon);
            if (form != null) {
                Object typesObj = form.getClass().getMethod("getTypes").invoke(form);
                String typeName = extractPrimaryTypeNameFromIterable(typesObj);
                if (typeName != null) return typeName;
            }
        } catch (Throwable ignored) {
        }

        try {
            Object typesObj = battlePokemon.getClass().getMethod("getTypes").invoke(battlePokemon);
            return extractPrimaryTypeNameFromIterable(typesObj);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Takes the first non-null element only: its getName() result, lowercased, or its toString()
     * lowercased when getName is missing, throws or returns null. Null comes back when the value
     * isn't an Iterable or holds no non-null element.
     */
    private static String extractPrimaryTypeNameFromIterable(Object typesObj) {
        if (!(typesObj instanceof Iterable<?> iterable)) return null;
        for (Object typeObj : iterable) {
            if (typeObj == null) continue;
            try {
                Object typeName = typeObj.getClass().getMethod("getName").invoke(typeObj);
                if (typeName != null) {
                    return typeName.toString().toLowerCase(Locale.ROOT);
                }
            } catch (Throwable ignored) {
            }
            return typeObj.toString().toLowerCase(Locale.ROOT);
        }
        return null;
    }

    /**
     * Keeps the low 24 RGB bits and sets the alpha to the low 8 bits of alpha:
     * withAlpha(0xFF55FF55, 0x7F) gives 0x7F55FF55.
     */
    private static int withAlpha(int color, int alpha) {
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * One queued popup: its components are rendered afresh every frame, its start time and
     * duration drive the animation, its key is released from recentlyShown on expiry, and its side
     * decides the column.
     */
    private static class AbilityPopup {
        class_2561 pokemonComponent;
        class_2561 abilityComponent;
        long startTime;
        long durationMs;
        String key;
        boolean isPlayer;
        
        AbilityPopup(class_2561 pokemonComponent, class_2561 abilityComponent, long durationMs, String key, boolean isPlayer) {
            this.pokemonComponent = pokemonComponent;
            this.abilityComponent = abilityComponent;
            // Wall-clock queue time, measured against System.currentTimeMillis() in renderPopups,
            // so the slide-in starts as soon as the popup is queued.
            this.startTime = System.currentTimeMillis();
            this.durationMs = durationMs;
            this.key = key;
            this.isPlayer = isPlayer;
        }
    }

    /**
     * Result of splitPokemonDisplayName; the trainer is an empty string, not null, when the name
     * has none.
     */
    private record PokemonDisplayParts(String trainerName, String pokemonName) {
    }

    /**
     * The colours are full ARGB values whose alpha byte is replaced at draw time by withAlpha.
     */
    private record PopupMessageParts(String trainerName, String pokemonName, String abilityName,
                                     int trainerColor, int pokemonColor) {
        /**
         * Builds the same string that drawPopupMessageParts draws; only the classic style uses it,
         * to size the popup.
         */
        private String getPlainText() {
            return (trainerName != null && !trainerName.isEmpty() ? trainerName + "'s " : "")
                    + pokemonName + "'s " + abilityName + "!";
        }
    }
}
