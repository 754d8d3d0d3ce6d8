/*
 * Draws move tooltips for battle screens in three styles: a plain bordered box, an icon style that
 * lays out typed rows, and a classic style drawn over fixed textures. A fourth method draws a
 * compact one-line box. The plain and compact styles measure the text, keep the box on screen,
 * then paint a rounded box and the text. The icon style sorts each line into a kind (empty,
 * default, description, stat, effectiveness) and caches that layout in static fields. It then
 * paints type-tinted strips and rows for each kind. The classic style parses the lines into named
 * stat fields, caches them, and places them at fixed texture coordinates, reusing the shared
 * colour and positioning helpers.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5251;

/**
 * Every member is static, so the two layout caches further down are shared by every caller of
 * every render method.
 */
public class CustomTooltipRenderer {

    /**
     * Colours are packed ARGB ints; a negative literal only means the alpha byte is 0x80 or more,
     * which sets the sign bit. Most are passed through setColorAlpha, applyTypeTint or mixColors,
     * which pull the channels apart again.
     */
    private static final int DEFAULT_BACKGROUND = -535816152;
    private static final int DEFAULT_BORDER_START = -11513601;
    private static final int DEFAULT_BORDER_END = -8372032;
    private static final int MOVE_TITLE_SHADOW = -871360470;
    private static final int MOVE_TITLE_TEXT = -854273;
    private static final int MOVE_ROW_SHADOW = -1341122518;
    private static final int MOVE_TYPE_TEXT = -3812632;
    private static final int MOVE_TYPE_SEPARATOR = -8417112;
    private static final int MOVE_BODY_VEIL = 1309677610;
    private static final int MOVE_BODY_VEIL_STRONG = 1678776362;
    private static final int MOVE_TEXT_HIGHLIGHT = -1774599;
    private static final int MOVE_TEXT_NEUTRAL = -2958356;
    private static final int MOVE_FRAME_INNER = 1725358319;
    private static final int MOVE_FRAME_CORNER = -1192167937;
    private static final int MOVE_HEADER_STRIP = 1512322122;
    private static final int MOVE_TYPE_STRIP = 1243820357;
    private static final int MOVE_LOWER_STRIP = 1210134594;
    private static final int MOVE_HEADER_GLOW = -1764762127;
    private static final int MOVE_HEADER_GLOW_SOFT = 1571537630;
    private static final int MOVE_STAT_ROW_A = 706357823;
    private static final int MOVE_STAT_ROW_B = 891105093;
    private static final int MOVE_STAT_EDGE = -1797790472;
    private static final int MOVE_EFFECT_CHIP = 992558426;
    private static final int MOVE_EFFECT_EDGE = -1998788359;
    private static final int MOVE_DESC_ROW = 555362108;
    private static final int MOVE_DESC_TEXT = -1511684;
    /**
     * MOVE_EFFECTIVENESS_TOP_GAP is added when drawing, and ensureIconTooltipLayoutCache adds it
     * once more for each effectiveness line that follows a separator. Changing it in one place
     * alone makes the box height and the drawn rows disagree.
     */
    private static final int MOVE_EFFECTIVENESS_TOP_GAP = 1;
    private static final int MOVE_EFFECTIVENESS_TEXT_INSET = 2;
    /**
     * Upper bound on the number of flat colour steps drawHorizontalAlphaGradient uses to fake an
     * alpha fade; narrower spans use fewer steps.
     */
    private static final int MOVE_SEPARATOR_FADE_SEGMENTS = 5;
    /**
     * Extra indent for priority rows. The same amount is added to the measured line width, so the
     * box grows to fit the shifted text.
     */
    private static final int MOVE_PRIORITY_TEXT_X_OFFSET = 2;
    /**
     * Depth offsets for the pushed transforms: the icon and classic tooltips start at
     * MOVE_TOOLTIP_BASE_Z, and boxes and text add DEFAULT_TOOLTIP_Z on top of the current
     * transform.
     */
    private static final int DEFAULT_TOOLTIP_Z = 400;
    private static final int MOVE_TOOLTIP_BASE_Z = 8000;
    /**
     * drawRoundedTooltipBox hard-codes corner patches at offsets 1 and 2, which fit this radius of
     * 3. With r = 3 each corner fill is exactly 1x1 px; another radius would leave gaps or
     * overlaps.
     */
    private static final int CORNER_RADIUS = 3;
    /**
     * Minimum gap kept between a tooltip and the screen edges by most of the clamping code.
     */
    private static final int TOOLTIP_MARGIN = 4;
    private static final int SEPARATOR_COLOR = 1627389951;
    private static final int SEPARATOR_ACCENT = 1090519039;

    /**
     * Icon-tooltip layout cache. The list reference is the fast key, the two sizes are unscaled
     * pixels, and the three arrays run in parallel, indexed by line number.
     * ensureIconTooltipLayoutCache replaces all six together, so the array lengths match the
     * cached list's size.
     */
    private static List<class_2561> cachedIconTooltipLinesRef = null;
    private static int cachedIconTooltipUnscaledWidth = 0;
    private static int cachedIconTooltipUnscaledHeight = 0;
    private static String[] cachedIconTooltipLineStrings = new String[0];
    private static byte[] cachedIconTooltipLineKinds = new byte[0];
    private static int[] cachedIconTooltipOverrideColors = new int[0];

    /**
     * Line-kind codes stored in cachedIconTooltipLineKinds. classifyMoveLine picks one per line,
     * checking empty, then stat, then effectiveness, then the index rule for description.
     */
    private static final byte MOVE_LINE_EMPTY = 0;
    private static final byte MOVE_LINE_DEFAULT = 1;
    private static final byte MOVE_LINE_DESCRIPTION = 2;
    private static final byte MOVE_LINE_STAT = 3;
    /**
     * DESC_SCALE and DESC_LINE_HEIGHT feed both the cached width and height sums and the draw
     * loop, so the two must change together.
     */
    private static final float DESC_SCALE = 0.9f;
    private static final int DESC_LINE_HEIGHT = 9;
    private static final byte MOVE_LINE_EFFECTIVENESS = 4;
    /**
     * Marker characters that can lead a stat line. getLeadingMoveSymbol finds them after skipping
     * whitespace and bullet characters, and cleanStatText and stripLeadingSymbols remove them from
     * values.
     */
    private static final char MOVE_SYMBOL_POWER = '⚔';
    private static final char MOVE_SYMBOL_ACCURACY = '◎';
    private static final char MOVE_SYMBOL_STAR = '★';
    private static final char MOVE_SYMBOL_PP = '✦';
    private static final char MOVE_SYMBOL_PP_ALT = '♦';
    private static final char MOVE_SYMBOL_PRIORITY = '\u26A1';

    /**
     * Classic-style cache. Parsed data is reused whenever the exact same list object is passed
     * again, without reading its lines a second time.
     */
    private static List<class_2561> cachedVanillaTooltipLinesRef = null;
    private static VanillaTooltipData cachedVanillaTooltipData = null;

    // Main tooltip drawing method - handles positioning and styling
    public static void renderTooltip(class_332 context, List<class_2561> tooltipLines, int mouseX, int mouseY, int borderColor) {
        // Returns before any render state is touched, so an empty list leaves blend state and the
        // matrix stack unchanged.
        if (tooltipLines.isEmpty()) return;

        class_310 client = class_310.method_1551();
        class_327 textRenderer = client.field_1772;

        // Calculate tooltip dimensions
        int maxLineWidth = 0;
        // The box width follows the widest styled line as measured by the text renderer,
        // formatting included.
        for (class_2561 line : tooltipLines) {
            int lineWidth = textRenderer.method_27525(line);
            if (lineWidth > maxLineWidth) {
                maxLineWidth = lineWidth;
            }
        }

        int tooltipWidth = maxLineWidth + 12;
        int tooltipHeight = (tooltipLines.size() * 10) + 12;

        // These 2 px match the extra advance after the first line in the draw loop further down.
        if (tooltipLines.size() > 1) {
            tooltipHeight += 2;
        }

        // Check screen boundaries and adjust position
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();

        // Default spot is 12 px right of and 12 px above the cursor.
        int tooltipX = mouseX + 12;
        int tooltipY = mouseY - 12;

        // Shift tooltip to left of cursor if it would overflow the right edge
        if (tooltipX + tooltipWidth > screenWidth) {
            // Flips the box to the cursor's left with a 4 px gap. No left-edge clamp follows, so a
            // box wider than the space left of the cursor can start off screen.
            tooltipX = mouseX - tooltipWidth - 4;
        }

        // The bottom clamp comes first and the top clamp second, so a box taller than the screen
        // ends up pinned at TOOLTIP_MARGIN and runs off the bottom.
        if (tooltipY + tooltipHeight > screenHeight) {
            tooltipY = screenHeight - tooltipHeight;
        }
        if (tooltipY < TOOLTIP_MARGIN) tooltipY = TOOLTIP_MARGIN;

        // Blending is on for the whole draw so the translucent background and border alphas mix
        // with what lies beneath. It is switched off again at the end.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Create gradient border colors
        int borderStart = borderColor;
        // The border runs from the given colour to a 60% copy of it with the same alpha. Example:
        // channels 100/200/255 become 60/120/153.
        int borderEnd = darkenColor(borderColor, 0.6f);

        // Draw tooltip background
        drawRoundedTooltipBox(context, tooltipX, tooltipY, tooltipWidth, tooltipHeight,
                DEFAULT_BACKGROUND, borderStart, borderEnd);

        // Draw tooltip text above background (Z: 400)
        context.method_51448().method_22903();
        // Pushed separately from the box, so the text sits at this depth in front of the
        // background painted just before.
        context.method_51448().method_46416(0, 0, DEFAULT_TOOLTIP_Z);

        // Text starts 6 px in, which matches the 12 px of horizontal and vertical padding counted
        // into the size.
        int currentY = tooltipY + 6;

        for (int i = 0; i < tooltipLines.size(); i++) {
            class_2561 line = tooltipLines.get(i);
            // Each line is drawn as its styled component with shadow; -1 is the base colour passed
            // with it.
            context.method_51439(textRenderer, line, tooltipX + 6, currentY, -1, true);
            currentY += 10;

            if (i == 0 && tooltipLines.size() > 1) {
                currentY += 2;
            }
        }

        // Pops the push made for the text; the box method balances its own push and pop.
        context.method_51448().method_22909();
        RenderSystem.disableBlend();
    }

    // Type-colored border for move tooltips
    public static void renderMoveTooltip(class_332 context, List<class_2561> tooltipLines,
                                         int mouseX, int mouseY, int typeColor) {
        // Forces full alpha so a type colour given with a zero or partial alpha byte still gives
        // an opaque border. Example: 0x00F08030 becomes 0xFFF08030.
        renderTooltip(context, tooltipLines, mouseX, mouseY, 0xFF000000 | (typeColor & 0xFFFFFF));
    }

    // Single-line tooltip with its text centered inside the box
    public static void renderCompactCenteredTooltip(class_332 context, class_2561 line, int mouseX, int mouseY, int borderColor) {
        // A null line or one whose text is only whitespace draws nothing.
        if (line == null || line.getString().isBlank()) {
            return;
        }

        class_310 client = class_310.method_1551();
        class_327 textRenderer = client.field_1772;
        int textWidth = textRenderer.method_27525(line);
        // The box is at least 34 px wide and otherwise text plus 10. Example: text 12 gives 34,
        // text 60 gives 70; height is fixed at 14 for one line.
        int tooltipWidth = Math.max(34, textWidth + 10);
        int tooltipHeight = 14;

        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        int tooltipX = mouseX + 10;
        int tooltipY = mouseY - 12;

        // Unlike renderTooltip, each edge here keeps TOOLTIP_MARGIN. After flipping left, the left
        // clamp pulls the box back on screen.
        if (tooltipX + tooltipWidth > screenWidth - TOOLTIP_MARGIN) {
            tooltipX = mouseX - tooltipWidth - 4;
        }
        if (tooltipX < TOOLTIP_MARGIN) {
            tooltipX = TOOLTIP_MARGIN;
        }
        // Bottom clamp before top clamp, so the top margin wins on a screen shorter than the box.
        if (tooltipY + tooltipHeight > screenHeight - TOOLTIP_MARGIN) {
            tooltipY = screenHeight - tooltipHeight - TOOLTIP_MARGIN;
        }
        if (tooltipY < TOOLTIP_MARGIN) {
            tooltipY = TOOLTIP_MARGIN;
        }

        int borderStart = borderColor;
        int borderEnd = darkenColor(borderColor, 0.6f);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        drawRoundedTooltipBox(
                context,
                tooltipX,
                tooltipY,
                tooltipWidth,
                tooltipHeight,
                setColorAlpha(DEFAULT_BACKGROUND, 235),
                borderStart,
                borderEnd
        );

        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, DEFAULT_TOOLTIP_Z);
        // Centres the text. Example: width 70 and text 60 gives textX = tooltipX + 5; textY + 3
        // roughly centres a 9 px glyph row in the 14 px box.
        int textX = tooltipX + (tooltipWidth - textWidth) / 2;
        int textY = tooltipY + 3;
        context.method_51439(textRenderer, line, textX, textY, 0xFFFFFFFF, true);
        context.method_51448().method_22909();
        RenderSystem.disableBlend();
    }

    // Move tooltip with icons - handles type and category icon display
    public static void renderMoveTooltipWithIcons(class_332 context, List<class_2561> tooltipLines,
                                                   int mouseX, int mouseY, int typeColor,
                                                   ElementalType type, DamageCategory category) {
        // Passing -1 as anchorBottomY picks the cursor-following placement in the full overload.
        renderMoveTooltipWithIcons(context, tooltipLines, mouseX, mouseY, typeColor, type, category, -1);
    }

    public static void renderMoveTooltipWithIcons(class_332 context, List<class_2561> tooltipLines,
                                                  int mouseX, int mouseY, int typeColor,
                                                  ElementalType type, DamageCategory category,
                                                  int anchorBottomY) {
        // Empty input returns before the cache is touched, so the cached layout from an earlier
        // list survives.
        if (tooltipLines.isEmpty()) return;

        class_310 client = class_310.method_1551();
        class_327 textRenderer = client.field_1772;

        // Must run before the sizes and arrays below are read. The draw loop indexes the cached
        // arrays by line number and relies on them matching this list.
        ensureIconTooltipLayoutCache(tooltipLines, textRenderer);
        // The cached sizes are unscaled. Only the on-screen footprint used for placement is
        // scaled, truncated toward zero; example: 150 px at 0.9 gives 135.
        float tooltipScale = BattleExtrasConfig.getMoveTooltipScale();
        int tooltipWidth = cachedIconTooltipUnscaledWidth;
        int tooltipHeight = cachedIconTooltipUnscaledHeight;
        int scaledTooltipWidth = (int) (tooltipWidth * tooltipScale);
        int scaledTooltipHeight = (int) (tooltipHeight * tooltipScale);

        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();

        int tooltipX;
        int tooltipY;
        // With an anchor, the tooltip's bottom edge sits on anchorBottomY and its left edge at the
        // cursor. Only the right, left and top edges are clamped, in that order.
        if (anchorBottomY >= 0) {
            tooltipX = mouseX;
            tooltipY = anchorBottomY - scaledTooltipHeight;
            if (tooltipX + scaledTooltipWidth > screenWidth) {
                tooltipX = screenWidth - scaledTooltipWidth - TOOLTIP_MARGIN;
            }
            if (tooltipX < TOOLTIP_MARGIN) {
                tooltipX = TOOLTIP_MARGIN;
            }
            if (tooltipY < TOOLTIP_MARGIN) {
                tooltipY = TOOLTIP_MARGIN;
            }
        } else {
            // Without an anchor, placement follows the configured mouse anchor mode; see
            // getMouseFollowTooltipPosition.
            int[] followPosition = getMouseFollowTooltipPosition(
                    mouseX,
                    mouseY,
                    scaledTooltipWidth,
                    scaledTooltipHeight,
                    screenWidth,
                    screenHeight
            );
            tooltipX = followPosition[0];
            tooltipY = followPosition[1];
        }

        // The type colour's own alpha is dropped. Every tinted colour below keeps its base
        // constant's alpha and only moves its RGB toward the type colour by the given fraction.
        int typeRgb = typeColor & 0xFFFFFF;
        int alphaSetColor = 0xFF000000 | typeRgb;
        int borderStart = alphaSetColor;
        int borderEnd = darkenColor(alphaSetColor, 0.6f);
        int tooltipBackground = applyTypeTint(DEFAULT_BACKGROUND, typeRgb, 0.24f);
        int bodyVeil = applyTypeTint(MOVE_BODY_VEIL, typeRgb, 0.10f);
        int bodyVeilStrong = applyTypeTint(MOVE_BODY_VEIL_STRONG, typeRgb, 0.14f);
        int headerStrip = applyTypeTint(MOVE_HEADER_STRIP, typeRgb, 0.34f);
        int typeStrip = applyTypeTint(MOVE_TYPE_STRIP, typeRgb, 0.30f);
        int lowerStrip = applyTypeTint(MOVE_LOWER_STRIP, typeRgb, 0.28f);
        int statRowA = applyTypeTint(MOVE_STAT_ROW_A, typeRgb, 0.18f);
        int statRowB = applyTypeTint(MOVE_STAT_ROW_B, typeRgb, 0.22f);
        int effectChip = applyTypeTint(MOVE_EFFECT_CHIP, typeRgb, 0.20f);
        int descRow = applyTypeTint(MOVE_DESC_ROW, typeRgb, 0.14f);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        context.method_51448().method_22903();
        // Translate to the screen position, then scale. Every coordinate after this is in unscaled
        // local pixels from (0,0), which is why the unscaled width and height are used from here
        // on.
        context.method_51448().method_46416(tooltipX, tooltipY, MOVE_TOOLTIP_BASE_Z);
        context.method_51448().method_22905(tooltipScale, tooltipScale, 1f);

        drawRoundedTooltipBox(context, 0, 0, tooltipWidth, tooltipHeight, tooltipBackground, borderStart, borderEnd);
        // Moves the rest of the decoration and text in front of the box, which was drawn inside
        // its own pushed depth.
        context.method_51448().method_46416(0, 0, DEFAULT_TOOLTIP_Z);

        // A faint type-coloured wash over the top band, capped at y = 18 and skipped when the box
        // is too short to leave a band.
        int topWashEnd = Math.min(tooltipHeight - 2, 18);
        if (topWashEnd > 1) {
            context.method_25294(1, 1, tooltipWidth - 1, topWashEnd, setColorAlpha(typeRgb, 34));
        }

        // Matching wash over the last 17 px; example: height 100 covers y 83 to 99. Skipped if the
        // range would be empty.
        int bottomWashStart = Math.max(1, tooltipHeight - 17);
        if (bottomWashStart < tooltipHeight - 1) {
            context.method_25294(1, bottomWashStart, tooltipWidth - 1, tooltipHeight - 1, setColorAlpha(borderEnd, 24));
        }

        // Three bands: the header strip behind the title (y 3 to 15), the type strip behind the
        // icon row (15 to 25), and a lower strip covering up to the last 38 px but never starting
        // above y 25.
        context.method_25294(3, 3, tooltipWidth - 3, 15, headerStrip);
        context.method_25294(3, 15, tooltipWidth - 3, 25, typeStrip);
        context.method_25294(3, Math.max(25, tooltipHeight - 38), tooltipWidth - 3, tooltipHeight - 5, lowerStrip);

        // Two glow lines under the top frame and a softer one at y = 24 that marks where the type
        // strip ends, all faded at both ends.
        drawHorizontalLineWithFade(context, 5, tooltipWidth - 5, 4, MOVE_HEADER_GLOW, true, true);
        drawHorizontalLineWithFade(context, 5, tooltipWidth - 5, 5, MOVE_HEADER_GLOW_SOFT, true, true);
        drawHorizontalLineWithFade(context, 6, tooltipWidth - 6, 24, setColorAlpha(MOVE_HEADER_GLOW_SOFT, 120), true, true);

        // A 1 px inner frame inset by 2. The bottom and right sides use alpha 120 so they read
        // dimmer than the top and left.
        context.method_25294(2, 2, tooltipWidth - 2, 3, MOVE_FRAME_INNER);
        context.method_25294(2, tooltipHeight - 3, tooltipWidth - 2, tooltipHeight - 2, setColorAlpha(MOVE_FRAME_INNER, 120));
        context.method_25294(2, 2, 3, tooltipHeight - 2, MOVE_FRAME_INNER);
        context.method_25294(tooltipWidth - 3, 2, tooltipWidth - 2, tooltipHeight - 2, setColorAlpha(MOVE_FRAME_INNER, 120));

        // 5 px L-shaped corner brackets over the inner frame. The bottom pair again use a lowered
        // alpha of 170.
        int cornerLen = 5;
        context.method_25294(2, 2, 2 + cornerLen, 3, MOVE_FRAME_CORNER);
        context.method_25294(2, 2, 3, 2 + cornerLen, MOVE_FRAME_CORNER);
        context.method_25294(tooltipWidth - 2 - cornerLen, 2, tooltipWidth - 2, 3, MOVE_FRAME_CORNER);
        context.method_25294(tooltipWidth - 3, 2, tooltipWidth - 2, 2 + cornerLen, MOVE_FRAME_CORNER);
        context.method_25294(2, tooltipHeight - 3, 2 + cornerLen, tooltipHeight - 2, setColorAlpha(MOVE_FRAME_CORNER, 170));
        context.method_25294(2, tooltipHeight - 2 - cornerLen, 3, tooltipHeight - 2, setColorAlpha(MOVE_FRAME_CORNER, 170));
        context.method_25294(tooltipWidth - 2 - cornerLen, tooltipHeight - 3, tooltipWidth - 2, tooltipHeight - 2, setColorAlpha(MOVE_FRAME_CORNER, 170));
        context.method_25294(tooltipWidth - 3, tooltipHeight - 2 - cornerLen, tooltipWidth - 2, tooltipHeight - 2, setColorAlpha(MOVE_FRAME_CORNER, 170));

        // Body veils start below the type strip. The stronger one covers at most the last 42 px,
        // where stat rows usually land; both are skipped when the body would be empty.
        int bodyTop = 26;
        int bodyBottom = tooltipHeight - 5;
        if (bodyBottom > bodyTop) {
            context.method_25294(3, bodyTop, tooltipWidth - 3, bodyBottom, bodyVeil);
            int statsVeilTop = Math.max(bodyTop, bodyBottom - 42);
            context.method_25294(4, statsVeilTop, tooltipWidth - 4, bodyBottom, bodyVeilStrong);
        }

        // Content is inset 6 px and 12 px narrower than the box. The cached width is maxWidth +
        // 16, so 2 px of slack remain on each side.
        int currentY = 6;
        int contentX = 6;
        int contentWidth = tooltipWidth - 12;
        int statRowIndex = 0;
        boolean previousWasSeparator = false;
        String typeName = null;
        String categoryName = null;
        int typeNameWidth = 0;
        int separatorWidth = 0;

        if (type != null && category != null) {
            typeName = type.getDisplayName().getString();
            categoryName = category.getDisplayName().getString();
            typeNameWidth = textRenderer.method_1727(typeName);
            separatorWidth = textRenderer.method_1727(" | ");
        }

        for (int i = 0; i < tooltipLines.size(); i++) {
            class_2561 line = tooltipLines.get(i);
            // Reads the text, kind and override colour cached for this index instead of
            // re-deriving them every frame.
            String lineText = cachedIconTooltipLineStrings[i];
            byte lineKind = cachedIconTooltipLineKinds[i];
            int overrideTextColor = cachedIconTooltipOverrideColors[i];

            // An empty line becomes a separator and advances 12 px: the 10 px line height plus the
            // 2 px per separator counted in the cached height.
            if (lineText.isEmpty()) {
                drawFancySeparator(context, contentX, currentY + 3, contentWidth, alphaSetColor);
                currentY += 12;
                previousWasSeparator = true;
                continue;
            }

            // The extra gap is applied once for each effectiveness line directly after a
            // separator, matching effectivenessGapCount in the cache.
            if (lineKind == MOVE_LINE_EFFECTIVENESS && previousWasSeparator) {
                currentY += MOVE_EFFECTIVENESS_TOP_GAP;
            }
            previousWasSeparator = false;

            // Line index 1 is replaced by an icon row and its own text is not drawn. The cached
            // width reserves 22 px for this index whether or not the icons appear.
            if (i == 1 && type != null && category != null) {
                renderTypeIcon(context, contentX, currentY, type);
                // Icon drawn 9 px wide. Each label is drawn twice, a shadow copy 1 px to the right
                // and then the text, giving a hard offset shadow.
                int TYPE_ICON_SIZE = 9;
                context.method_51433(textRenderer, typeName, contentX + TYPE_ICON_SIZE + 3, currentY,
                        MOVE_ROW_SHADOW, true);
                context.method_51433(textRenderer, typeName, contentX + TYPE_ICON_SIZE + 2, currentY,
                        MOVE_TYPE_TEXT, true);

                String separator = " | ";
                int separatorX = contentX + TYPE_ICON_SIZE + 2 + typeNameWidth;
                context.method_51433(textRenderer, separator, separatorX + 1, currentY, MOVE_ROW_SHADOW, true);
                context.method_51433(textRenderer, separator, separatorX, currentY, MOVE_TYPE_SEPARATOR, true);

                // The category icon starts after icon, gap, type name and separator. Example:
                // contentX 6, type name 20, separator 12 gives 6 + 9 + 2 + 20 + 12 = 49.
                int categoryIconX = contentX + TYPE_ICON_SIZE + 2 + typeNameWidth + separatorWidth;
                renderCategoryIcon(context, categoryIconX, currentY, category);

                int CATEGORY_ICON_WIDTH = 12;
                context.method_51433(textRenderer, categoryName, categoryIconX + CATEGORY_ICON_WIDTH + 3, currentY,
                        MOVE_ROW_SHADOW, true);
                context.method_51433(textRenderer, categoryName, categoryIconX + CATEGORY_ICON_WIDTH + 2, currentY,
                        MOVE_TYPE_TEXT, true);
            } else {
                // Effectiveness rows are indented by MOVE_EFFECTIVENESS_TEXT_INSET, and priority
                // rows move a further MOVE_PRIORITY_TEXT_X_OFFSET; both offsets add up.
                int textOffsetX = lineKind == MOVE_LINE_EFFECTIVENESS ? (contentX + MOVE_EFFECTIVENESS_TEXT_INSET) : contentX;
                if (isPriorityStatLine(lineText)) {
                    textOffsetX += MOVE_PRIORITY_TEXT_X_OFFSET;
                }

                // Stat rows alternate between two tints by their own count, so non-stat lines
                // between them do not break the striping. A thin left edge marks each row.
                if (lineKind == MOVE_LINE_STAT) {
                    int rowTop = currentY - 1;
                    int rowBottom = currentY + 9;
                    int rowColor = (statRowIndex % 2 == 0) ? statRowA : statRowB;
                    context.method_25294(contentX - 2, rowTop, contentX + contentWidth + 2, rowBottom, rowColor);
                    context.method_25294(contentX - 2, rowTop, contentX - 1, rowBottom, setColorAlpha(MOVE_STAT_EDGE, 126));
                    statRowIndex++;
                } else if (lineKind == MOVE_LINE_EFFECTIVENESS) {
                    int rowTop = currentY - 1;
                    int rowBottom = currentY + 10;
                    context.method_25294(contentX - 2, rowTop, contentX + contentWidth + 2, rowBottom, effectChip);
                    context.method_25294(contentX - 2, rowTop, contentX, rowBottom, setColorAlpha(MOVE_EFFECT_EDGE, 128));
                } else if (lineKind == MOVE_LINE_DESCRIPTION) {
                    context.method_25294(contentX - 1, currentY - 1, contentX + contentWidth + 1, currentY + 8, descRow);
                }

                // The title is drawn as a plain string in MOVE_TITLE_TEXT, so any styling on the
                // first component is not shown.
                if (i == 0) {
                    context.method_51433(textRenderer, lineText, textOffsetX + 1, currentY, MOVE_TITLE_SHADOW, false);
                    context.method_51433(textRenderer, lineText, textOffsetX, currentY, MOVE_TITLE_TEXT, true);
                } else if (overrideTextColor != -1) {
                    context.method_51433(textRenderer, lineText, textOffsetX + 1, currentY, MOVE_ROW_SHADOW, true);
                    context.method_51433(textRenderer, lineText, textOffsetX, currentY, overrideTextColor, true);
                } else if (lineKind == MOVE_LINE_DESCRIPTION) {
                    context.method_51448().method_22903();
                    context.method_51448().method_46416(textOffsetX, currentY, 0);
                    context.method_51448().method_22905(DESC_SCALE, DESC_SCALE, 1f);

                    context.method_51433(textRenderer, lineText, 1, 1, MOVE_ROW_SHADOW, true);
                    context.method_51433(textRenderer, lineText, 0, 0, MOVE_DESC_TEXT, true);

                    context.method_51448().method_22909();
                }

                // Every other line keeps its component styling and is drawn as the component, over
                // any row background painted above.
                if (i != 0 && overrideTextColor == -1 && lineKind != MOVE_LINE_DESCRIPTION) {
                    context.method_51439(textRenderer, line, textOffsetX, currentY, 0xFFFFFFFF, true);
                }
            }

            // Description lines are scaled down and use a smaller line height (9) than standard lines (10)
            currentY += (lineKind == MOVE_LINE_DESCRIPTION) ? DESC_LINE_HEIGHT : 10;

            // After the title, a faded separator is drawn and the cursor moves 4 px further.
            if (i == 0 && tooltipLines.size() > 1) {
                drawSubtleSeparator(context, contentX, currentY, contentWidth, alphaSetColor);
                currentY += 4;
            }
        }

        // Pops the push from before the box. The inner push and pop pair for descriptions is
        // balanced inside the loop.
        context.method_51448().method_22909();

        RenderSystem.disableBlend();
    }

    /**
     * Returns -1 to mean no override. Because -1 is also opaque white, an override colour of
     * 0xFFFFFFFF could not be told apart from none.
     */
    private static int getMoveLineOverrideColor(class_2561 line, String lineText, byte lineKind, String lower) {
        if (lineKind == MOVE_LINE_STAT && isCritStatLine(line, lineText, lower)) {
            return MOVE_TEXT_NEUTRAL;
        }

        return -1;
    }

    private static byte classifyMoveLine(String lineText, String lower, int lineIndex) {
        if (lineText == null || lineText.isEmpty()) {
            return MOVE_LINE_EMPTY;
        }

        if (isMoveStatLine(lineText, lower)) {
            return MOVE_LINE_STAT;
        }

        if (isMoveEffectivenessLine(lower)) {
            return MOVE_LINE_EFFECTIVENESS;
        }

        if (lineIndex >= 2) {
            return MOVE_LINE_DESCRIPTION;
        }

        return MOVE_LINE_DEFAULT;
    }

    /**
     * Matches either a leading stat symbol or a label anywhere in the lowercased text. Example: "•
     * ⚔ Power: 90" gives '⚔' after the bullet and space are skipped.
     */
    private static boolean isMoveStatLine(String lineText, String lower) {
        char symbol = getLeadingMoveSymbol(lineText);
        if (isMoveStatSymbol(symbol)) {
            return true;
        }

        return lower.contains("power:")
                || lower.contains("accuracy:")
                || lower.contains("priority:")
                || lower.contains("crit chance")
                || lower.contains("pp:")
                || lower.contains("effect:");
    }

    /**
     * Lowercases its own copy, because callers pass the original text here.
     */
    private static boolean isPriorityStatLine(String lineText) {
        if (lineText == null || lineText.isEmpty()) {
            return false;
        }

        if (getLeadingMoveSymbol(lineText) == MOVE_SYMBOL_PRIORITY) {
            return true;
        }

        return lineText.toLowerCase(Locale.ROOT).contains("priority:");
    }

    /**
     * Matches a multiplier token or a phrase anywhere in the line. Because plain "x0" to "x4"
     * count, any text containing such a substring (for example "max2") is treated as an
     * effectiveness line unless it matched as a stat first.
     */
    private static boolean isMoveEffectivenessLine(String lower) {
        return containsEffectivenessMultiplier(lower)
                || lower.startsWith("effective")
                || lower.startsWith("not very effective")
                || lower.startsWith("super effective")
                || lower.startsWith("extremely effective")
                || lower.startsWith("has no effect")
                || lower.startsWith("no effect")
                || lower.startsWith("immune")
                || lower.contains("not very effective")
                || lower.contains("super effective")
                || lower.contains("extremely effective")
                || lower.contains("has no effect")
                || lower.contains("no effect")
                || lower.contains("immune");
    }

    /**
     * "×0" and "x0" already cover the 0.25 and 0.5 forms, so the order of these checks does not
     * change the result.
     */
    private static boolean containsEffectivenessMultiplier(String lower) {
        return lower.contains("×0.25")
                || lower.contains("x0.25")
                || lower.contains("×0.5")
                || lower.contains("x0.5")
                || lower.contains("×0")
                || lower.contains("x0")
                || lower.contains("×1")
                || lower.contains("x1")
                || lower.contains("×2")
                || lower.contains("x2")
                || lower.contains("×4")
                || lower.contains("x4");
    }

    private static boolean isMoveStatSymbol(char symbol) {
        return symbol == MOVE_SYMBOL_POWER
                || symbol == MOVE_SYMBOL_ACCURACY
                || symbol == MOVE_SYMBOL_PRIORITY
                || symbol == MOVE_SYMBOL_STAR
                || symbol == MOVE_SYMBOL_PP
                || symbol == MOVE_SYMBOL_PP_ALT;
    }

    /**
     * Returns char 0 for null, empty or all-whitespace or bullet text; 0 matches no symbol
     * constant, so callers see no symbol.
     */
    private static char getLeadingMoveSymbol(String lineText) {
        if (lineText == null || lineText.isEmpty()) {
            return 0;
        }

        for (int i = 0; i < lineText.length(); i++) {
            char ch = lineText.charAt(i);
            if (Character.isWhitespace(ch) || ch == '•') {
                continue;
            }
            return ch;
        }

        return 0;
    }

    /**
     * A star line counts as crit unless the line's own root style colour equals
     * class_124.field_1076. isEffectStatLine uses the same test to claim those lines as effect
     * rows instead.
     */
    private static boolean isCritStatLine(class_2561 line, String lineText, String lower) {
        if (getLeadingMoveSymbol(lineText) == MOVE_SYMBOL_STAR) {
            return !hasExactColor(line, class_124.field_1076);
        }

        return lower.contains("crit chance");
    }

    private static boolean isEffectStatLine(class_2561 line, String lower) {
        return hasExactColor(line, class_124.field_1076) || lower.contains("effect:");
    }

    /**
     * Only the root component's style colour is compared, not its siblings', so colour set on
     * child parts alone does not match. A null expected colour or a null line gives false.
     */
    private static boolean hasExactColor(class_2561 line, class_124 color) {
        Integer expected = color.method_532();
        if (expected == null || line == null) {
            return false;
        }

        class_5251 styleColor = line.method_10866().method_10973();
        return styleColor != null && styleColor.method_27716() == expected;
    }

    /**
     * Fast path: the same list object with arrays of matching length keeps the whole cache
     * untouched.
     */
    private static void ensureIconTooltipLayoutCache(List<class_2561> tooltipLines, class_327 textRenderer) {
        if (cachedIconTooltipLinesRef == tooltipLines
                && cachedIconTooltipLineStrings.length == tooltipLines.size()
                && cachedIconTooltipLineKinds.length == tooltipLines.size()
                && cachedIconTooltipOverrideColors.length == tooltipLines.size()) {
            return;
        }

        // Reuse the cached layout when a different list carries the same line strings
        if (isIconTooltipContentUnchanged(tooltipLines)) {
            cachedIconTooltipLinesRef = tooltipLines;
            return;
        }

        int maxWidth = 0;
        int separatorCount = 0;
        int effectivenessGapCount = 0;
        int descLineCount = 0;

        String[] strings = new String[tooltipLines.size()];
        byte[] kinds = new byte[tooltipLines.size()];
        int[] colors = new int[tooltipLines.size()];

        for (int i = 0; i < tooltipLines.size(); i++) {
            class_2561 line = tooltipLines.get(i);
            String text = line.getString();
            String lower = text.toLowerCase(Locale.ROOT);

            strings[i] = text;
            byte kind = classifyMoveLine(text, lower, i);
            kinds[i] = kind;
            colors[i] = getMoveLineOverrideColor(line, text, kind, lower);

            int lineWidth;
            // Calculate width based on whether it's scaled (Desc)
            if (kind == MOVE_LINE_DESCRIPTION) {
                // Description widths are scaled by 0.9 and truncated. Example: 101 px measures as
                // 90.
                lineWidth = (int) (textRenderer.method_27525(line) * DESC_SCALE);
                descLineCount++;
            } else {
                lineWidth = textRenderer.method_27525(line);
                if (isPriorityStatLine(text)) {
                    lineWidth += MOVE_PRIORITY_TEXT_X_OFFSET;
                }
                if (i == 1) {
                    lineWidth += 22; // Icons width adjustment
                }
            }

            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
            if (text.isEmpty()) {
                separatorCount++;
            }
            // Counts effectiveness lines that follow an empty line, mirroring the gap the draw
            // loop adds.
            if (i > 0 && kind == MOVE_LINE_EFFECTIVENESS && kinds[i - 1] == MOVE_LINE_EMPTY) {
                effectivenessGapCount++;
            }
        }

        // Calculate total height accounting for scaled descriptions
        int standardLinesCount = tooltipLines.size() - descLineCount;
        int tooltipWidth = maxWidth + 16;
        int tooltipHeight = (standardLinesCount * 10) + (descLineCount * DESC_LINE_HEIGHT) + 14;

        if (tooltipLines.size() > 1) {
            tooltipHeight += 2;
        }
        tooltipHeight += separatorCount * 2;
        tooltipHeight += effectivenessGapCount * MOVE_EFFECTIVENESS_TOP_GAP;

        // All six cache fields are written together, after every array is fully built.
        cachedIconTooltipLinesRef = tooltipLines;
        cachedIconTooltipUnscaledWidth = tooltipWidth;
        cachedIconTooltipUnscaledHeight = tooltipHeight;
        cachedIconTooltipLineStrings = strings;
        cachedIconTooltipLineKinds = kinds;
        cachedIconTooltipOverrideColors = colors;
    }

    /**
     * Compares only the plain strings, not the styles, so two lists with equal text and different
     * colours count as unchanged.
     */
    private static boolean isIconTooltipContentUnchanged(List<class_2561> tooltipLines) {
        if (cachedIconTooltipLineStrings.length != tooltipLines.size()
                || cachedIconTooltipLineKinds.length != tooltipLines.size()
                || cachedIconTooltipOverrideColors.length != tooltipLines.size()) {
            return false;
        }

        for (int i = 0; i < tooltipLines.size(); i++) {
            String line = tooltipLines.get(i).getString();
            if (!line.equals(cachedIconTooltipLineStrings[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * A line split around the centre with a 10 px gap and a 1 px mark in it. Example: x 6, width
     * 100 gives centre 56, left 10 to 51, right 61 to 102. Each half fades only on its outer end.
     */
    private static void drawFancySeparator(class_332 context, int x, int y, int width, int baseColor) {
        int center = x + (width / 2);
        int lineColor = mixColors(baseColor, 0xFFFFFFFF, 0.34f);

        int leftStart = x + 4;
        int leftEnd = center - 5;
        int rightStart = center + 5;
        int rightEnd = x + width - 4;

        if (leftEnd > leftStart) {
            drawHorizontalLineWithFade(context, leftStart, leftEnd, y + 1, lineColor, true, false);
        }
        if (rightEnd > rightStart) {
            drawHorizontalLineWithFade(context, rightStart, rightEnd, y + 1, lineColor, false, true);
        }

        int centerMark = mixColors(baseColor, 0xFFFFFFFF, 0.46f);
        context.method_25294(center, y + 1, center + 1, y + 2, centerMark);
    }

    private static void drawSubtleSeparator(class_332 context, int x, int y, int width, int baseColor) {
        // Mixing with 0xFFFFFF, whose alpha is 0, lightens the colour and also cuts its alpha to
        // 80%. Example: alpha 255 becomes 204.
        int lineColor = mixColors(baseColor, 0xFFFFFF, 0.2f);
        drawHorizontalLineWithFade(context, x, x + width, y, lineColor, true, true);
    }

    /**
     * Zero-width spans and fully transparent colours draw nothing.
     */
    private static void drawHorizontalLineWithFade(class_332 context, int startX, int endX, int y, int color,
                                                   boolean fadeStart, boolean fadeEnd) {
        int width = endX - startX;
        if (width <= 0) {
            return;
        }

        int alpha = (color >>> 24) & 0xFF;
        if (alpha <= 0) {
            return;
        }
        int transparent = setColorAlpha(color, 0);
        int opaque = setColorAlpha(color, alpha);

        // The fade length is a third of the width, clamped to 2 to 10 px. Example: width 90 gives
        // 10, width 4 gives 2. The end fade never starts before the start fade ends, so the two
        // never overlap.
        int fadeSize = Math.min(10, Math.max(2, width / 3));
        int solidStart = startX;
        int solidEnd = endX;

        if (fadeStart) {
            int fadeEndX = Math.min(endX, startX + fadeSize);
            drawHorizontalAlphaGradient(context, startX, fadeEndX, y, transparent, opaque);
            solidStart = fadeEndX;
        }

        if (fadeEnd) {
            int fadeStartX = Math.max(solidStart, endX - fadeSize);
            drawHorizontalAlphaGradient(context, fadeStartX, endX, y, opaque, transparent);
            solidEnd = fadeStartX;
        }

        if (solidEnd > solidStart) {
            context.method_25294(solidStart, y, solidEnd, y + 1, opaque);
        }
    }

    /**
     * Since the two colours differ only in alpha, each step changes only alpha. Each segment takes
     * the colour at its midpoint. Example: width 10 gives 5 segments of 2 px at 0.1, 0.3, 0.5, 0.7
     * and 0.9.
     */
    private static void drawHorizontalAlphaGradient(class_332 context, int startX, int endX, int y,
                                                    int startColor, int endColor) {
        int width = endX - startX;
        if (width <= 0) {
            return;
        }

        int segments = Math.min(MOVE_SEPARATOR_FADE_SEGMENTS, width);
        for (int i = 0; i < segments; i++) {
            int segStart = startX + (width * i / segments);
            int segEnd = startX + (width * (i + 1) / segments);
            if (segEnd <= segStart) {
                continue;
            }

            float progress = (i + 0.5f) / segments;
            int segmentColor = mixColors(startColor, endColor, progress);
            context.method_25294(segStart, y, segEnd, y + 1, segmentColor);
        }
    }

    /**
     * Replaces only the alpha byte. Example: setColorAlpha(0x123456, 34) gives 0x22123456; alpha
     * values above 255 are masked to their low byte.
     */
    private static int setColorAlpha(int color, int alpha) {
        return ((alpha & 0xFF) << 24) | (color & 0xFFFFFF);
    }

    /**
     * The type sheet holds 18 icons of 18 px side by side and each is drawn at 9 px. Example: a
     * texture multiplier of 3 reads from u = 54 on a 324 px wide sheet.
     */
    private static void renderTypeIcon(class_332 context, int x, int y, ElementalType type) {
        class_2960 typeTexture = class_2960.method_60655("cobblemon", "textures/gui/types_small.png");
        int TYPE_ICON_SIZE = 18;
        int TOTAL_TYPES = 18;
        int RENDER_SIZE = 9;

        int xOffset = type.getTextureXMultiplier() * TYPE_ICON_SIZE;

        context.method_25293(
                typeTexture,
                x, y,
                RENDER_SIZE, RENDER_SIZE,
                xOffset, 0,
                TYPE_ICON_SIZE, TYPE_ICON_SIZE,
                TYPE_ICON_SIZE * TOTAL_TYPES, TYPE_ICON_SIZE
        );
    }

    /**
     * The category sheet is a vertical strip of 3 icons of 24x16. The multiplier picks the row
     * here (example: 2 gives v = 32), and the icon is drawn at half size, 12x8.
     */
    private static void renderCategoryIcon(class_332 context, int x, int y, DamageCategory category) {
        class_2960 categoryTexture = class_2960.method_60655("cobblemon", "textures/gui/categories.png");
        int CATEGORY_ICON_WIDTH = 24;
        int CATEGORY_ICON_HEIGHT = 16;
        int TOTAL_CATEGORIES = 3;
        int RENDER_WIDTH = 12;
        int RENDER_HEIGHT = 8;

        int yOffset = category.getTextureXMultiplier() * CATEGORY_ICON_HEIGHT;

        context.method_25293(
                categoryTexture,
                x, y,
                RENDER_WIDTH, RENDER_HEIGHT,
                0, yOffset,
                CATEGORY_ICON_WIDTH, CATEGORY_ICON_HEIGHT,
                CATEGORY_ICON_WIDTH, CATEGORY_ICON_HEIGHT * TOTAL_CATEGORIES
        );
    }

    // Draws the tooltip background and a gradient border with rounded corners
    private static void drawRoundedTooltipBox(class_332 context, int x, int y, int width, int height, int bgColor, int borderColorStart, int borderColorEnd) {
        // Pushes its own transform at DEFAULT_TOOLTIP_Z on top of whatever transform the caller
        // set, so callers that scaled first get a scaled box.
        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, DEFAULT_TOOLTIP_Z);

        // Use a radius of 3 for both Background and Border center-fills
        int r = CORNER_RADIUS;

        // === BACKGROUND COLOR (SOLID FILL) ===

        // 1. Center Box (The main body)
        // Spans from (x+r) to (x+width-r) and (y+r) to (y+height-r)
        // This is a rectangle that is fully inscribed in the main tooltip box, leaving a 'r'-sized border on all sides.
        context.method_25294(
                x + r, y + r, x + width - r, y + height - r,
                bgColor
        );
        
        // 2. Side patches (for background only, to fill out the shape)
        // Top edge fill (below the top border)
        context.method_25294(x + r, y + 1, x + width - r, y + r, bgColor);
        // Bottom edge fill (above the bottom border)
        context.method_25294(x + r, y + height - r, x + width - r, y + height - 1, bgColor);
        
        // Left edge fill (to the right of the left border)
        context.method_25294(x + 1, y + r, x + r, y + height - r, bgColor);
        // Right edge fill (to the left of the right border)
        context.method_25294(x + width - r, y + r, x + width - 1, y + height - r, bgColor);

        // 3. Corner fill (fill the small area between the center box and the first border line)
        // These are 1x1 fills, ensuring there is no visible notch.
        context.method_25294(x + 2, y + 2, x + r, y + r, bgColor); // Top-Left
        context.method_25294(x + width - r, y + 2, x + width - 2, y + r, bgColor); // Top-Right
        context.method_25294(x + 2, y + height - r, x + r, y + height - 2, bgColor); // Bottom-Left
        context.method_25294(x + width - r, y + height - r, x + width - 2, y + height - 2, bgColor); // Bottom-Right

        // === BORDER COLORS (DRAW OVER EDGES) ===
        
        // Outer edges as gradient lines, inset by the radius at the corners
        context.method_25296(x + r, y, x + width - r, y + 1, borderColorStart, borderColorEnd);
        // Each edge runs between the start and end colours. The bottom and right edges take them
        // in reverse order, mirroring the top and left.
        context.method_25296(x + r, y + height - 1, x + width - r, y + height, borderColorEnd, borderColorStart);
        context.method_25296(x, y + r, x + 1, y + height - r, borderColorStart, borderColorEnd);
        context.method_25296(x + width - 1, y + r, x + width, y + height - r, borderColorEnd, borderColorStart);

        // Corner pixels that round off each corner
        context.method_25294(x + 1, y + 2, x + 2, y + r, borderColorStart);
        context.method_25294(x + 2, y + 1, x + r, y + 2, borderColorStart);
        
        context.method_25294(x + width - 2, y + 2, x + width - 1, y + r, mixColors(borderColorStart, borderColorEnd, 0.5f));
        context.method_25294(x + width - r, y + 1, x + width - 2, y + 2, mixColors(borderColorStart, borderColorEnd, 0.5f));
        
        // With r = 3, y + height - 1 - r + 2 equals y + height - 2. Example: height 20 covers rows
        // 17 to 18.
        context.method_25294(x + 1, y + height - r, x + 2, y + height - 1 - r + 2, mixColors(borderColorStart, borderColorEnd, 0.5f));
        context.method_25294(x + 2, y + height - 1 - r + 2, x + r, y + height - 1, mixColors(borderColorStart, borderColorEnd, 0.5f));

        context.method_25294(x + width - 2, y + height - r, x + width - 1, y + height - 1 - r + 2, borderColorEnd);
        context.method_25294(x + width - r, y + height - 1 - r + 2, x + width - 2, y + height - 1, borderColorEnd);

        // Balances the push at the start of the method.
        context.method_51448().method_22909();
    }


    // Brightness adjustment
    private static int darkenColor(int color, float factor) {
        // Alpha is kept and only RGB is scaled, each channel truncated. Example: 100/200/255 at
        // 0.6 gives 60/120/153.
        int a = (color >> 24) & 0xFF;
        int r = (int) (((color >> 16) & 0xFF) * factor);
        int g = (int) (((color >> 8) & 0xFF) * factor);
        int b = (int) ((color & 0xFF) * factor);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Keeps the base alpha and mixes only the RGB toward the type colour. Example: base
     * 0x80000000, type 0xFF0000, intensity 0.25 gives a red channel of 255*0.25 = 63, so
     * 0x803F0000.
     */
    private static int applyTypeTint(int baseColor, int typeRgb, float intensity) {
        int alpha = (baseColor >> 24) & 0xFF;
        int opaqueBase = 0xFF000000 | (baseColor & 0xFFFFFF);
        int tinted = mixColors(opaqueBase, 0xFF000000 | (typeRgb & 0xFFFFFF), intensity);
        return (alpha << 24) | (tinted & 0xFFFFFF);
    }

    // Blends two colors together based on ratio
    private static int mixColors(int color1, int color2, float ratio) {
        // Linear interpolation per channel with truncation: ratio 0 gives color1 and ratio 1 gives
        // color2. Example: 0.5 between 0xFF000000 and 0xFFFFFFFF gives 0xFF7F7F7F.
        int a1 = (color1 >> 24) & 0xFF, r1 = (color1 >> 16) & 0xFF, g1 = (color1 >> 8) & 0xFF, b1 = color1 & 0xFF;
        int a2 = (color2 >> 24) & 0xFF, r2 = (color2 >> 16) & 0xFF, g2 = (color2 >> 8) & 0xFF, b2 = color2 & 0xFF;
        int a = (int) (a1 * (1 - ratio) + a2 * ratio); int r = (int) (r1 * (1 - ratio) + r2 * ratio); int g = (int) (g1 * (1 - ratio) + g2 * ratio); int b = (int) (b1 * (1 - ratio) + b2 * ratio);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * The background layer is tinted with the type colour and the foreground layer is drawn over
     * it untinted.
     */
    private static final class_2960 VANILLA_TOOLTIP_TEXTURE =
            class_2960.method_60655("cobblemon-battle-extras", "textures/gui/move_tooltip.png");
    private static final class_2960 VANILLA_TOOLTIP_BACKGROUND_TEXTURE =
            class_2960.method_60655("cobblemon-battle-extras", "textures/gui/move_tooltip_background.png");

    /**
     * These layout values are in unscaled texture pixels inside the 193x141 panel. Only the
     * overall position is scaled.
     */
    private static final int VANILLA_TOOLTIP_WIDTH = 193;
    private static final int VANILLA_TOOLTIP_HEIGHT = 141;
    private static final int VANILLA_PADDING_X = 4;
    private static final int VANILLA_PADDING_Y = 4;
    private static final float VANILLA_TEXT_SCALE = 1.0f;
    private static final int VANILLA_LINE_HEIGHT = 11;

    // Left-hand stat panel.
    private static final int VANILLA_STAT_TEXT_X = 20;
    // Right side: wrapped description text area.
    private static final int VANILLA_DESC_X = 106;
    private static final int VANILLA_DESC_Y = 7;
    private static final int VANILLA_DESC_WRAP_WIDTH = 110;
    private static final int VANILLA_DESC_WRAP_WIDTH_COMPACT = 104;
    private static final int VANILLA_DESC_MAX_LINES = 7;
    private static final float VANILLA_STAT_SCALE = 0.72f;
    private static final float VANILLA_DESC_SCALE = 0.78f;

    // Row positions of the stat panel and the effectiveness footer.
    private static final int VANILLA_STAT_ROW_1_Y = 9;
    private static final int VANILLA_STAT_ROW_2_Y = 25;
    private static final int VANILLA_STAT_ROW_3_Y = 41;
    private static final int VANILLA_STAT_ROW_4_Y = 57;
    private static final int VANILLA_STAT_ROW_5_Y = 73;
    private static final int VANILLA_EFFECT_ROW_X = 12;
    private static final int VANILLA_EFFECT_ROW_1_Y = 87;
    private static final int VANILLA_EFFECT_ROW_2_Y = 98;
    private static final int VANILLA_EFFECT_ROW_3_Y = 109;
    private static final int VANILLA_EFFECT_ROW_WIDTH = 178;
    private static final float VANILLA_EFFECT_ROW_SCALE = 0.75f;
    private static final int VANILLA_STAT_LABEL_X = 24;
    // Right edge of the value column for each stat row.
    private static final int VANILLA_STAT_VALUE_RIGHT_X_POWER = 95;
    private static final int VANILLA_STAT_VALUE_RIGHT_X_ACCURACY = 95;
    private static final int VANILLA_STAT_VALUE_RIGHT_X_PRIORITY = 93;
    private static final int VANILLA_STAT_VALUE_RIGHT_X_EFFECT = 95;
    private static final int VANILLA_STAT_VALUE_RIGHT_X_CRIT = 96;

    private static final int VANILLA_TEXT_COLOR = 0xFFFFFFFF;
    private static final int VANILLA_STAB_TEXT_COLOR = -9306269;
    private static final int VANILLA_VALUE_SHADOW_COLOR = -1340071904;
    private static final float VANILLA_STAT_VALUE_SCALE = 0.72f;
    private static final float VANILLA_CRIT_VALUE_SCALE = 0.64f;
    private static final float VANILLA_MOVE_NAME_SCALE = 0.92f;
    private static final float VANILLA_PP_SCALE = 0.92f;

    // Offsets that place the tooltip relative to the hovered move tile.
    private static final int VANILLA_TILE_ANCHOR_X_OFFSET = -6;
    private static final int VANILLA_TILE_BOTTOM_OVERLAP = 14;
    /**
     * Low-alpha fills with zero RGB that darken the areas behind the value columns and footer
     * rows.
     */
    private static final int CLASSIC_VALUE_CONTRAST_FILL = 0x30000000;
    private static final int CLASSIC_EFFECT_ROW_CONTRAST_FILL = 0x38000000;

    // ==================== VANILLA-STYLE TOOLTIP ====================

    public static void renderVanillaStyleMoveTooltip(class_332 context, List<class_2561> tooltipLines,
                                                      int mouseX, int mouseY,
                                                      int typeColor,
                                                      ElementalType type, DamageCategory category) {
        // Neither an anchor nor tile bounds are given, so the tooltip follows the mouse.
        renderVanillaStyleMoveTooltip(context, tooltipLines, mouseX, mouseY, typeColor, type, category, -1, null);
    }

    public static void renderVanillaStyleMoveTooltip(class_332 context, List<class_2561> tooltipLines,
                                                      int mouseX, int mouseY,
                                                      int typeColor,
                                                      ElementalType type, DamageCategory category,
                                                      int anchorBottomY) {
        renderVanillaStyleMoveTooltip(context, tooltipLines, mouseX, mouseY, typeColor, type, category, anchorBottomY, null);
    }

    /**
     * Tile bounds win over anchorBottomY when both are given. They need at least four entries; x
     * comes from index 0 and the bottom from index 1 plus index 3.
     */
    public static void renderVanillaStyleMoveTooltip(class_332 context, List<class_2561> tooltipLines,
                                                     int mouseX, int mouseY,
                                                     int typeColor,
                                                     ElementalType type, DamageCategory category,
                                                     int anchorBottomY, int[] tileBounds) {
        // An empty list draws nothing and leaves the classic cache unchanged.
        if (tooltipLines.isEmpty()) return;

        class_310 client = class_310.method_1551();
        class_327 tr = client.field_1772;
        float scale = BattleExtrasConfig.getMoveTooltipScale();

        // The panel size is fixed and does not depend on the lines; only the config scale changes
        // it.
        int scaledW = (int) (VANILLA_TOOLTIP_WIDTH * scale);
        int scaledH = (int) (VANILLA_TOOLTIP_HEIGHT * scale);

        int screenW = client.method_22683().method_4486();
        int screenH = client.method_22683().method_4502();

        int x;
        int y;
        if (tileBounds != null && tileBounds.length >= 4) {
            int[] tilePosition = getVanillaTooltipTileAnchorPosition(tileBounds, scaledW, scaledH, screenW, screenH);
            x = tilePosition[0];
            y = tilePosition[1];
        } else if (anchorBottomY >= 0) {
            x = mouseX;
            y = anchorBottomY - scaledH;

            if (x + scaledW > screenW) {
                x = screenW - scaledW - TOOLTIP_MARGIN;
            }
            if (x < TOOLTIP_MARGIN) x = TOOLTIP_MARGIN;
            if (y < TOOLTIP_MARGIN) y = TOOLTIP_MARGIN;
        } else {
            int[] followPosition = getMouseFollowTooltipPosition(mouseX, mouseY, scaledW, scaledH, screenW, screenH);
            x = followPosition[0];
            y = followPosition[1];
        }

        // Config offsets are added after any placement, and the clamps that follow run again.
        // Bottom runs last, so on a screen shorter than the panel it ends up pushed above the top
        // margin.
        x += BattleExtrasConfig.getMoveTooltipOffsetX();
        y += BattleExtrasConfig.getMoveTooltipOffsetY();

        if (x + scaledW > screenW - TOOLTIP_MARGIN) x = screenW - scaledW - TOOLTIP_MARGIN;
        if (x < TOOLTIP_MARGIN) x = TOOLTIP_MARGIN;
        if (y < TOOLTIP_MARGIN) y = TOOLTIP_MARGIN;
        if (y + scaledH > screenH - TOOLTIP_MARGIN) y = screenH - scaledH - TOOLTIP_MARGIN;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        context.method_51448().method_22903();
        // Translate, then scale, so everything drawn up to the matching pop uses texture-pixel
        // coordinates from (0,0).
        context.method_51448().method_46416(x, y, MOVE_TOOLTIP_BASE_Z);
        context.method_51448().method_22905(scale, scale, 1f);

        // Order matters: the tinted background, then the untinted foreground, then the contrast
        // boxes, then text on top.
        blitTintedVanillaTooltipLayer(
                context,
                VANILLA_TOOLTIP_BACKGROUND_TEXTURE,
                0,
                0,
                VANILLA_TOOLTIP_WIDTH,
                VANILLA_TOOLTIP_HEIGHT,
                typeColor
        );
        context.method_25290(VANILLA_TOOLTIP_TEXTURE, 0, 0, 0, 0,
                VANILLA_TOOLTIP_WIDTH, VANILLA_TOOLTIP_HEIGHT,
                VANILLA_TOOLTIP_WIDTH, VANILLA_TOOLTIP_HEIGHT);

        renderClassicContrastOverlays(context);

        VanillaTooltipData data = getVanillaTooltipData(tooltipLines, tr);
        // Missing values show as "-", but priority falls back to "0". Effect is normalized twice,
        // the second pass cutting it down to a percentage or first word.
        String powerText = normalizeClassicDisplayedStatValue(data.power, "-");
        String accuracyText = normalizeClassicDisplayedStatValue(data.accuracy, "-");
        String priorityText = normalizeClassicDisplayedStatValue(data.priority, "0");
        String effectText = normalizeClassicEffectValue(normalizeClassicDisplayedStatValue(data.effect, "-"));
        String critText = normalizeClassicDisplayedStatValue(data.crit, "-");
        String ppText = normalizeClassicPpValue(data.pp);

        // The STAB colour is chosen from the raw data.power, because normalization strips the
        // arrow that isClassicAdjustedValue looks for.
        renderClassicPowerRow(context, tr, class_2561.method_43471("tooltip.cobblemon-battle-extras.classic_stat.power").getString(),
                powerText,
                VANILLA_STAT_ROW_1_Y,
                isClassicAdjustedValue(data.power),
                VANILLA_STAT_VALUE_RIGHT_X_POWER, VANILLA_STAT_VALUE_SCALE);
        renderClassicStatRow(context, tr, class_2561.method_43471("tooltip.cobblemon-battle-extras.classic_stat.accuracy").getString(),
                accuracyText, VANILLA_STAT_ROW_2_Y, VANILLA_TEXT_COLOR, getClassicAccuracyValueColor(accuracyText), VANILLA_STAT_VALUE_RIGHT_X_ACCURACY, VANILLA_STAT_VALUE_SCALE);
        renderClassicStatRow(context, tr, class_2561.method_43471("tooltip.cobblemon-battle-extras.classic_stat.priority").getString(),
                priorityText, VANILLA_STAT_ROW_3_Y, VANILLA_TEXT_COLOR, getClassicPriorityValueColor(priorityText), VANILLA_STAT_VALUE_RIGHT_X_PRIORITY, VANILLA_STAT_VALUE_SCALE);
        renderClassicStatRow(context, tr, class_2561.method_43471("tooltip.cobblemon-battle-extras.classic_stat.effect").getString(),
                effectText, VANILLA_STAT_ROW_4_Y, VANILLA_TEXT_COLOR, VANILLA_TEXT_COLOR, VANILLA_STAT_VALUE_RIGHT_X_EFFECT, VANILLA_STAT_VALUE_SCALE);
        renderClassicStatRow(context, tr, class_2561.method_43471("tooltip.cobblemon-battle-extras.classic_stat.crit_chance").getString(),
                critText, VANILLA_STAT_ROW_5_Y, VANILLA_TEXT_COLOR, getClassicCritValueColor(critText), VANILLA_STAT_VALUE_RIGHT_X_CRIT, VANILLA_CRIT_VALUE_SCALE);

        List<String> descLines = trimWrappedLinesForVanillaPanel(data.descriptionLines, tr);
        int descY = VANILLA_DESC_Y;
        // Description lines are drawn 10 px apart at scale 0.78 with no shadow, starting at the
        // panel's right column.
        for (String line : descLines) {
            drawScaledText(context, tr, line,
                    VANILLA_DESC_X, descY,
                    VANILLA_TEXT_COLOR, VANILLA_DESC_SCALE);
            descY += 10;
        }

        // At most three footer rows are drawn; renderClassicEffectivenessRows drops the rest.
        if (data.footerLines != null && !data.footerLines.isEmpty()) {
            renderClassicEffectivenessRows(context, tr, data.footerLines);
        }

        // The move name, PP and large icons over the hovered tile are drawn only when tile bounds
        // were given.
        if (tileBounds != null && tileBounds.length >= 4) {
            renderClassicMoveTileForegroundOverlay(context, tr, data.moveName, ppText, type, category, x, y, scale, tileBounds);
        }

        // Pops the push from before the background; the blend state set above is cleared too.
        context.method_51448().method_22909();
        RenderSystem.disableBlend();
    }

    /**
     * Immutable result of parsing one tooltip list. Values stay as cleaned strings, and formatting
     * for display is done at draw time.
     */
    private static final class VanillaTooltipData {
        private final String moveName;
        private final String power;
        private final String accuracy;
        private final String priority;
        private final String crit;
        private final String pp;
        private final String effect;
        private final String effectiveness;
        private final List<ClassicFooterLine> footerLines;
        private final List<String> descriptionLines;

        private VanillaTooltipData(String moveName, String power, String accuracy,
                                   String priority, String crit, String pp,
                                   String effect, String effectiveness,
                                   List<ClassicFooterLine> footerLines,
                                   List<String> descriptionLines) {
            this.moveName = moveName;
            this.power = power;
            this.accuracy = accuracy;
            this.priority = priority;
            this.crit = crit;
            this.pp = pp;
            this.effect = effect;
            this.effectiveness = effectiveness;
            this.footerLines = footerLines;
            this.descriptionLines = descriptionLines;
        }
    }

    /**
     * One footer row: an optional coloured label taken from a component sibling, and a body whose
     * '|'-separated parts are drawn as segments.
     */
    private static final class ClassicFooterLine {
        private final String prefix;
        private final int prefixColor;
        private final String body;

        private ClassicFooterLine(String prefix, int prefixColor, String body) {
            this.prefix = prefix;
            this.prefixColor = prefixColor;
            this.body = body;
        }
    }

    private static void drawScaledVanillaText(class_332 context, class_327 tr, String text,
                                               int x, int y, int color) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0f);
        context.method_51448().method_22905(VANILLA_TEXT_SCALE, VANILLA_TEXT_SCALE, 1f);
        context.method_51433(tr, text, 0, 0, color, true);
        context.method_51448().method_22909();
    }

    /**
     * The shader colour multiplies the texture by the type's RGB; the type colour's alpha is
     * ignored. It is reset to white right after, or every later draw would be tinted too. Example:
     * 0xFF8040 gives about 1.0, 0.50 and 0.25.
     */
    private static void blitTintedVanillaTooltipLayer(class_332 context, class_2960 texture,
                                                      int x, int y, int width, int height,
                                                      int typeColor) {
        float red = ((typeColor >> 16) & 0xFF) / 255.0f;
        float green = ((typeColor >> 8) & 0xFF) / 255.0f;
        float blue = (typeColor & 0xFF) / 255.0f;

        RenderSystem.setShaderColor(red, green, blue, 1f);
        context.method_25290(texture, x, y, 0, 0, width, height, width, height);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    private static void drawScaledText(class_332 context, class_327 tr, String text,
                                       int x, int y, int color, float scale) {
        drawScaledTextInternal(context, tr, text, x, y, color, scale, false);
    }

    private static void drawScaledText(class_332 context, class_327 tr, String text,
                                       int x, int y, int color, float scale, boolean shadow) {
        drawScaledTextInternal(context, tr, text, x, y, color, scale, shadow);
    }

    /**
     * Translate, then scale, so x and y stay in the caller's units while the glyphs shrink or grow
     * around that point.
     */
    private static void drawScaledTextInternal(class_332 context, class_327 tr, String text,
                                               int x, int y, int color, float scale, boolean shadow) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0f);
        context.method_51448().method_22905(scale, scale, 1f);
        context.method_51433(tr, text, 0, 0, color, shadow);
        context.method_51448().method_22909();
    }

    /**
     * A manual shadow at (1,1) inside the scaled space, so its offset is scale px on screen. The
     * text's own shadow is off, so the two are not doubled.
     */
    private static void drawScaledTextWithCustomShadow(class_332 context, class_327 tr, String text,
                                                       int x, int y, int color, float scale, int shadowColor) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0f);
        context.method_51448().method_22905(scale, scale, 1f);
        context.method_51433(tr, text, 1, 1, shadowColor, false);
        context.method_51433(tr, text, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    /**
     * The scaled width is rounded, and the text starts that far left of rightX. Example: width 40
     * at 0.72 gives 28.8, rounded to 29.
     */
    private static void drawScaledTextRightAligned(class_332 context, class_327 tr, String text,
                                                   int rightX, int y, int color, float scale) {
        int scaledWidth = Math.round(tr.method_1727(text) * scale);
        drawScaledText(context, tr, text, rightX - scaledWidth, y, color, scale);
    }

    private static void drawScaledTextRightAlignedWithCustomShadow(class_332 context, class_327 tr, String text,
                                                                   int rightX, int y, int color, float scale, int shadowColor) {
        int scaledWidth = Math.round(tr.method_1727(text) * scale);
        drawScaledTextWithCustomShadow(context, tr, text, rightX - scaledWidth, y, color, scale, shadowColor);
    }

    private static void renderClassicStatRow(class_332 context, class_327 tr, String label, String value,
                                             int y, int labelColor, int valueColor, int valueRightX, float valueScale) {
        drawScaledText(context, tr, label, VANILLA_STAT_LABEL_X, y, labelColor, VANILLA_STAT_SCALE);
        drawScaledTextRightAlignedWithCustomShadow(context, tr, value, valueRightX, y, valueColor, valueScale, VANILLA_VALUE_SHADOW_COLOR);
    }

    /**
     * The value is normalized again here. That has no effect on text already normalized by the
     * caller.
     */
    private static void renderClassicPowerRow(class_332 context, class_327 tr, String label, String value,
                                              int y, boolean adjustedStab, int valueRightX, float valueScale) {
        drawScaledText(context, tr, label, VANILLA_STAT_LABEL_X, y, VANILLA_TEXT_COLOR, VANILLA_STAT_SCALE);
        drawScaledTextRightAlignedWithCustomShadow(
                context,
                tr,
                normalizeClassicDisplayedStatValue(value, "-"),
                valueRightX,
                y,
                adjustedStab ? VANILLA_STAB_TEXT_COLOR : VANILLA_TEXT_COLOR,
                valueScale,
                VANILLA_VALUE_SHADOW_COLOR
        );
    }

    /**
     * Checks run in order: above 100 gets the STAB colour, below 90 one warning colour, 90 to 95
     * another, and the rest default. Example: "85%" becomes 85 and falls in the first warning
     * band; "-" fails to parse and gets the default colour.
     */
    private static int getClassicAccuracyValueColor(String accuracyText) {
        if (accuracyText == null || accuracyText.isBlank()) {
            return VANILLA_TEXT_COLOR;
        }

        String normalized = accuracyText.trim().replace("%", "");
        try {
            double accuracy = Double.parseDouble(normalized);
            if (accuracy > 100.0) {
                return VANILLA_STAB_TEXT_COLOR;
            }
            if (accuracy < 90.0) {
                return 0xFFFF5555;
            }
            if (accuracy <= 95.0) {
                return 0xFFF8D030;
            }
        } catch (NumberFormatException ignored) {
            return VANILLA_TEXT_COLOR;
        }

        return VANILLA_TEXT_COLOR;
    }

    /**
     * Integer.parseInt accepts a leading '+', so "+1" counts as positive. Text such as "+1 (fast)"
     * fails to parse and gets the default colour.
     */
    private static int getClassicPriorityValueColor(String priorityText) {
        if (priorityText == null || priorityText.isBlank() || "-".equals(priorityText.trim())) {
            return VANILLA_TEXT_COLOR;
        }

        try {
            int priority = Integer.parseInt(priorityText.trim());
            if (priority > 0) {
                return VANILLA_STAB_TEXT_COLOR;
            }
            if (priority < 0) {
                return 0xFFFF5555;
            }
            return VANILLA_TEXT_COLOR;
        } catch (NumberFormatException ignored) {
            return VANILLA_TEXT_COLOR;
        }
    }

    /**
     * Exactly 100 is checked first, within 0.0001. After that, values above 4.17 get one colour
     * and values below another. Example: "12.5%" is above; "4.17" itself falls through to the
     * default.
     */
    private static int getClassicCritValueColor(String critText) {
        if (critText == null || critText.isBlank() || "-".equals(critText.trim())) {
            return VANILLA_TEXT_COLOR;
        }

        String normalized = critText.trim().replace("%", "");
        try {
            double critChance = Double.parseDouble(normalized);
            if (Math.abs(critChance - 100.0) < 0.0001) {
                return 0xFFFFCC33;
            }
            if (critChance > 4.17) {
                return VANILLA_STAB_TEXT_COLOR;
            }
            if (critChance < 4.17) {
                return 0xFFFF5555;
            }
            return VANILLA_TEXT_COLOR;
        } catch (NumberFormatException ignored) {
            return VANILLA_TEXT_COLOR;
        }
    }

    /**
     * The cache is reused only for the same list object. A list changed in place keeps returning
     * the data parsed before.
     */
    private static VanillaTooltipData getVanillaTooltipData(List<class_2561> lines, class_327 tr) {
        if (cachedVanillaTooltipLinesRef == lines && cachedVanillaTooltipData != null
                && cachedVanillaTooltipData.descriptionLines != null) {
            return cachedVanillaTooltipData;
        }

        String moveName = "";
        String description = "";
        String power = "";
        String accuracy = "";
        String priority = "";
        String crit = "";
        String pp = "";
        String effect = "";
        String effectiveness = "";
        List<ClassicFooterLine> footerLines = new ArrayList<>();

        for (class_2561 line : lines) {
            String raw = line.getString();
            if (raw == null) {
                continue;
            }

            String text = raw.trim();
            if (text.isEmpty()) {
                continue;
            }

            String lower = text.toLowerCase(Locale.ROOT);
            // The first non-blank line becomes the move name, whatever it says.
            if (moveName.isEmpty()) {
                moveName = text;
                continue;
            }

            // Effectiveness is tested before the '|' skip below, so a footer carrying '|'
            // separators is kept and split into segments later.
            if (isMoveEffectivenessLine(lower)) {
                effectiveness = stripLeadingSymbols(text);
                footerLines.add(createClassicFooterLine(line, effectiveness));
                continue;
            }

            // Skip the type | category line
            if (text.contains("|")) {
                continue;
            }

            if (isMoveStatLine(text, lower)) {
                String value = stripLeadingSymbols(text);
                char symbol = getLeadingMoveSymbol(text);

                if (symbol == MOVE_SYMBOL_POWER) {
                    power = value;
                } else if (symbol == MOVE_SYMBOL_ACCURACY) {
                    accuracy = value;
                } else if (symbol == MOVE_SYMBOL_PRIORITY) {
                    priority = value;
                } else if (symbol == MOVE_SYMBOL_PP || symbol == MOVE_SYMBOL_PP_ALT || value.contains("/")) {
                    pp = value;
                } else if (symbol == MOVE_SYMBOL_STAR) {
                    if (isEffectStatLine(line, lower)) {
                        effect = value;
                    } else if (crit.isEmpty()) {
                        crit = value;
                    } else {
                        effect = value;
                    }
                } else if (lower.contains("power:")) {
                    power = value;
                } else if (lower.contains("accuracy:")) {
                    accuracy = value;
                } else if (lower.contains("priority:")) {
                    priority = value;
                } else if (lower.contains("crit")) {
                    crit = value;
                } else if (lower.contains("pp:")) {
                    pp = value;
                } else if (lower.contains("effect:")) {
                    effect = value;
                }
                continue;
            }

            // Every remaining line is joined into one description with single spaces, and the
            // result is wrapped again below.
            if (description.isEmpty()) {
                description = text;
            } else {
                description = description + " " + text;
            }
        }

        power = cleanStatText(power);
        accuracy = cleanStatText(accuracy);
        priority = cleanStatText(priority);
        crit = cleanStatText(crit);
        pp = cleanStatText(pp);
        effect = cleanStatText(effect);

        // Wrapping uses the compact width of 104, not VANILLA_DESC_WRAP_WIDTH.
        List<String> descLines = wrapTextForVanilla(description, tr,
                VANILLA_DESC_WRAP_WIDTH_COMPACT);

        VanillaTooltipData data = new VanillaTooltipData(
                moveName, power, accuracy, priority, crit, pp, effect, effectiveness, footerLines, descLines
        );
        cachedVanillaTooltipLinesRef = lines;
        cachedVanillaTooltipData = data;
        return data;
    }

    private static void renderClassicContrastOverlays(class_332 context) {
        // The first five boxes sit behind the value column of the five stat rows, each 12 px tall
        // and 16 px apart. The last three sit behind the footer rows.
        renderClassicContrastBox(context, 75, 5, 97, 17, CLASSIC_VALUE_CONTRAST_FILL);
        renderClassicContrastBox(context, 75, 21, 97, 33, CLASSIC_VALUE_CONTRAST_FILL);
        renderClassicContrastBox(context, 75, 37, 97, 49, CLASSIC_VALUE_CONTRAST_FILL);
        renderClassicContrastBox(context, 75, 53, 97, 65, CLASSIC_VALUE_CONTRAST_FILL);
        renderClassicContrastBox(context, 75, 69, 97, 81, CLASSIC_VALUE_CONTRAST_FILL);

        renderClassicContrastBox(context, 10, 84, 170, 93, CLASSIC_EFFECT_ROW_CONTRAST_FILL);
        renderClassicContrastBox(context, 10, 95, 170, 104, CLASSIC_EFFECT_ROW_CONTRAST_FILL);
        renderClassicContrastBox(context, 10, 106, 170, 115, CLASSIC_EFFECT_ROW_CONTRAST_FILL);
    }

    private static void renderClassicContrastBox(class_332 context, int left, int top, int right, int bottom, int color) {
        context.method_25294(left, top, right, bottom, color);
    }

    /**
     * A builder is made only once a symbol is found, so text without symbols is returned trimmed
     * with no copy. Symbols are removed anywhere in the text. Example: "⚔ 90" becomes "90". Null
     * and empty come back unchanged.
     */
    private static String cleanStatText(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }

        StringBuilder builder = null;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            boolean strip = ch == MOVE_SYMBOL_POWER
                    || ch == MOVE_SYMBOL_ACCURACY
                    || ch == MOVE_SYMBOL_STAR
                    || ch == MOVE_SYMBOL_PP_ALT
                    || ch == '•'
                    || ch == MOVE_SYMBOL_PP
                    || ch == MOVE_SYMBOL_PRIORITY;

            if (strip) {
                if (builder == null) {
                    builder = new StringBuilder(text.length());
                    builder.append(text, 0, i);
                }
            } else if (builder != null) {
                builder.append(ch);
            }
        }

        String cleaned = builder == null ? text : builder.toString();
        return cleaned.trim();
    }

    /**
     * Only leading spaces, bullets and stat symbols are dropped; symbols later in the text stay.
     * Example: "• ◎ Accuracy: 100%" becomes "Accuracy: 100%".
     */
    private static String stripLeadingSymbols(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }

        int i = 0;
        while (i < text.length()) {
            char ch = text.charAt(i);
            if (ch == ' ' || ch == '•' || ch == MOVE_SYMBOL_POWER
                    || ch == MOVE_SYMBOL_ACCURACY || ch == MOVE_SYMBOL_PRIORITY
                    || ch == MOVE_SYMBOL_STAR
                    || ch == MOVE_SYMBOL_PP_ALT
                    || ch == MOVE_SYMBOL_PP) {
                i++;
            } else {
                break;
            }
        }
        return text.substring(i).trim();
    }

    /**
     * Greedy wrap on single spaces. A word wider than maxWidth is not split and takes a line of
     * its own.
     */
    private static List<String> wrapTextForVanilla(String text, class_327 tr, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) return lines;

        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();

        for (String word : words) {
            if (currentLine.length() == 0) {
                currentLine.append(word);
            } else if (tr.method_1727(currentLine + " " + word) <= maxWidth) {
                currentLine.append(" ").append(word);
            } else {
                lines.add(currentLine.toString());
                currentLine = new StringBuilder(word);
            }
        }

        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }

        return lines;
    }

    private static List<String> trimWrappedLinesForVanillaPanel(List<String> lines, class_327 tr) {
        return lines;
    }

    /**
     * Null or blank values give the fallback; anything else comes back trimmed.
     */
    private static String getClassicStatValue(String value, String fallback) {
        if (value == null) {
            return fallback;
        }

        String trimmed = value.trim();
        return trimmed.isEmpty() ? fallback : trimmed;
    }

    /**
     * Drops everything up to the first colon if something follows it. Example: "Power: 90" gives
     * "90", while "Power:" stays as it is because nothing follows.
     */
    private static String normalizeClassicStatValue(String value, String fallback) {
        String normalized = getClassicStatValue(value, fallback);
        int labelIndex = normalized.indexOf(':');
        if (labelIndex >= 0 && labelIndex + 1 < normalized.length()) {
            normalized = normalized.substring(labelIndex + 1).trim();
        }

        return normalized.isEmpty() ? fallback : normalized;
    }

    /**
     * Keeps only the part after an arrow, then removes STAB tags and collapses spaces. Example:
     * "Power: 80 → 120 (STAB)" gives "80 → 120 (STAB)", then "120 (STAB)", then "120".
     */
    private static String normalizeClassicDisplayedStatValue(String value, String fallback) {
        String normalized = normalizeClassicStatValue(value, fallback);
        int arrowIndex = normalized.indexOf('\u2192');
        if (arrowIndex < 0) {
            arrowIndex = normalized.indexOf("->");
        }

        if (arrowIndex >= 0) {
            int arrowTailStart = normalized.startsWith("->", arrowIndex) ? arrowIndex + 2 : arrowIndex + 1;
            normalized = normalized.substring(arrowTailStart).trim();
        }

        normalized = normalized.replace("(STAB)", "").replace("(stab)", "");
        normalized = normalized.replaceAll("\\s+", " ").trim();
        return normalized.isEmpty() ? fallback : normalized;
    }

    /**
     * Cuts at the first '%', or else at the first space. Example: "30% burn" gives "30%", and
     * "Flinch chance" gives "Flinch".
     */
    private static String normalizeClassicEffectValue(String value) {
        String normalized = normalizeClassicDisplayedStatValue(value, "-");
        if ("-".equals(normalized)) {
            return normalized;
        }

        int percentIndex = normalized.indexOf('%');
        if (percentIndex >= 0) {
            return normalized.substring(0, percentIndex + 1).trim();
        }

        int firstSpaceIndex = normalized.indexOf(' ');
        return firstSpaceIndex > 0 ? normalized.substring(0, firstSpaceIndex).trim() : normalized;
    }

    /**
     * Takes the digit runs on both sides of the first '/'. Example: "PP: 15/20" gives "15/20".
     * Text without a '/' falls back to the part after a colon.
     */
    private static String normalizeClassicPpValue(String value) {
        String normalized = getClassicStatValue(value, "-/-");
        int slashIndex = normalized.indexOf('/');
        if (slashIndex >= 0) {
            int start = slashIndex;
            while (start > 0 && Character.isDigit(normalized.charAt(start - 1))) {
                start--;
            }

            int end = slashIndex + 1;
            while (end < normalized.length() && Character.isDigit(normalized.charAt(end))) {
                end++;
            }

            if (start < end) {
                return normalized.substring(start, end);
            }
        }

        int labelIndex = normalized.indexOf(':');
        if (labelIndex >= 0 && labelIndex + 1 < normalized.length()) {
            normalized = normalized.substring(labelIndex + 1).trim();
        }

        return normalized.isEmpty() ? "-/-" : normalized;
    }

    /**
     * The first non-blank sibling ending in a colon becomes the prefix, in its own style colour,
     * and the search stops there. The body is the whole stripped line with that prefix removed.
     * Example: siblings "Target:" and "×2 | 40%" give the body "×2 | 40%".
     */
    private static ClassicFooterLine createClassicFooterLine(class_2561 line, String effectiveness) {
        String prefix = "";
        int prefixColor = VANILLA_TEXT_COLOR;
        String body = effectiveness == null ? "" : effectiveness.trim();

        if (line != null) {
            for (class_2561 sibling : line.method_10855()) {
                String siblingText = sibling.getString();
                if (siblingText == null || siblingText.isBlank()) {
                    continue;
                }

                if (siblingText.endsWith(":")) {
                    prefix = siblingText.trim();
                } else if (siblingText.endsWith(": ")) {
                    prefix = siblingText.trim();
                }

                if (!prefix.isEmpty()) {
                    class_5251 textColor = sibling.method_10866().method_10973();
                    if (textColor != null) {
                        prefixColor = 0xFF000000 | textColor.method_27716();
                    }
                    break;
                }
            }
        }

        if (!prefix.isEmpty() && body.startsWith(prefix)) {
            body = body.substring(prefix.length()).trim();
        }

        return new ClassicFooterLine(prefix, prefixColor, body);
    }

    /**
     * A value counts as adjusted when it shows an arrow from the base to the changed number; these
     * are drawn in the STAB colour.
     */
    private static boolean isClassicAdjustedValue(String value) {
        if (value == null || value.isBlank()) {
            return false;
        }

        return value.contains("\u2192") || value.contains("->");
    }

    private static void renderClassicFooterText(class_332 context, class_327 tr, ClassicFooterLine footerLine,
                                                int x, int y, int maxWidth, float baseScale) {
        if (footerLine == null || footerLine.body == null || footerLine.body.isBlank()) {
            return;
        }

        // The body is split on '|' with empty parts dropped. The ' | ' separators are drawn again
        // between segments in the default colour.
        String[] rawSegments = footerLine.body.split("\\|");
        List<String> segments = new ArrayList<>();
        for (String segment : rawSegments) {
            String trimmed = segment.trim();
            if (!trimmed.isEmpty()) {
                segments.add(trimmed);
            }
        }

        if (segments.isEmpty()) {
            return;
        }

        int prefixWidth = footerLine.prefix.isBlank() ? 0 : tr.method_1727(footerLine.prefix + " ");
        // Space for segments is the row width minus the scaled prefix width, never under 12 px.
        // One scale is used for prefix, segments and separators so they line up.
        float adjustedScale = getClassicFooterScale(tr, segments, Math.max(12, maxWidth - Math.round(prefixWidth * baseScale)), baseScale);
        int drawX = x;

        if (!footerLine.prefix.isBlank()) {
            String prefixText = footerLine.prefix + " ";
            drawScaledTextWithCustomShadow(
                    context,
                    tr,
                    prefixText,
                    drawX,
                    y,
                    footerLine.prefixColor,
                    adjustedScale,
                    getClassicFooterShadowColor(footerLine.prefixColor, prefixText)
            );
            drawX += Math.round(tr.method_1727(prefixText) * adjustedScale);
        }

        for (int i = 0; i < segments.size(); i++) {
            String segment = segments.get(i);
            int color = getClassicFooterSegmentColor(segment, i == 0, i == segments.size() - 1);
            drawScaledTextWithCustomShadow(
                    context,
                    tr,
                    segment,
                    drawX,
                    y,
                    color,
                    adjustedScale,
                    getClassicFooterShadowColor(color, segment)
            );
            drawX += Math.round(tr.method_1727(segment) * adjustedScale);

            if (i < segments.size() - 1) {
                String separator = " | ";
                drawScaledTextWithCustomShadow(
                        context,
                        tr,
                        separator,
                        drawX,
                        y,
                        VANILLA_TEXT_COLOR,
                        adjustedScale,
                        MOVE_ROW_SHADOW
                );
                drawX += Math.round(tr.method_1727(separator) * adjustedScale);
            }
        }
    }

    /**
     * Shrinks below baseScale only when the segments would not fit, and never below 0.44. Example:
     * a total of 300 with a max of 166 gives 0.553.
     */
    private static float getClassicFooterScale(class_327 tr, List<String> segments, int maxWidth, float baseScale) {
        int totalWidth = 0;
        for (int i = 0; i < segments.size(); i++) {
            totalWidth += tr.method_1727(segments.get(i));
            if (i < segments.size() - 1) {
                totalWidth += tr.method_1727(" | ");
            }
        }

        if (totalWidth <= 0) {
            return baseScale;
        }

        float fitScale = Math.min(baseScale, maxWidth / (float) totalWidth);
        return Math.max(0.44f, fitScale);
    }

    /**
     * The first segment always takes the effectiveness colour. Later segments are checked for a
     * damage range, and only the last is also checked for outcome words.
     */
    private static int getClassicFooterSegmentColor(String segment, boolean effectiveness, boolean outcome) {
        if (effectiveness) {
            return getEffectivenessColor(segment);
        }

        if (isClassicDamageRangeSegment(segment)) {
            return getClassicDamageRangeColor(segment);
        }

        if (outcome) {
            String lower = segment.toLowerCase(Locale.ROOT);
            if (lower.contains("1-hit") || lower.contains("1hko")) {
                return 0xFFFF5555;
            }
            if (lower.contains("possible")) {
                return 0xFFFFAA00;
            }
            if (lower.contains("2hko")) {
                return 0xFFF8D030;
            }
            if (lower.contains("unlikely")) {
                return 0xFF888888;
            }
        }

        return VANILLA_TEXT_COLOR;
    }

    private static boolean isClassicDamageRangeSegment(String segment) {
        if (segment == null || segment.isBlank()) {
            return false;
        }

        return segment.indexOf('%') >= 0 || segment.indexOf(MOVE_SYMBOL_POWER) >= 0;
    }

    private static int getClassicDamageRangeColor(String segment) {
        int maxPercent = extractHighestPercent(segment);
        if (maxPercent < 0) {
            return VANILLA_TEXT_COLOR;
        }

        // Bands are chosen by the highest percentage in the segment: under 25, 25 to 49, and 50 or
        // more. Example: "12%-30%" gives 30, the middle band.
        if (maxPercent < 25) {
            return 0xFF5555;
        } else if (maxPercent < 50) {
            return 0xF8D030;
        }
        return 0x55FF55;
    }

    private static int getClassicFooterShadowColor(int color, String segment) {
        String lower = segment == null ? "" : segment.toLowerCase(Locale.ROOT);
        if (lower.contains("×0.25") || lower.contains("x0.25")
                || lower.contains("×0.5") || lower.contains("x0.5") || lower.contains("not very")
                || lower.contains("immune") || lower.contains("×0") || lower.contains("x0")) {
            return MOVE_ROW_SHADOW;
        }
        if (color == 0xFF2A2A2A) {
            return 0xE8F2F2F2;
        }

        return MOVE_ROW_SHADOW;
    }

    /**
     * Reads digit runs and keeps the largest one followed directly by '%'. Example: "12-30%" gives
     * 30. Digits after a decimal point form a new run, so "12.5%" gives 5. No percentage gives -1.
     */
    private static int extractHighestPercent(String segment) {
        if (segment == null || segment.isBlank()) {
            return -1;
        }

        int highest = -1;
        int current = -1;
        for (int i = 0; i < segment.length(); i++) {
            char ch = segment.charAt(i);
            if (Character.isDigit(ch)) {
                if (current < 0) {
                    current = 0;
                }
                current = current * 10 + (ch - '0');
                continue;
            }

            if (current >= 0) {
                if (ch == '%' && current > highest) {
                    highest = current;
                }
                current = -1;
            }
        }

        return highest;
    }

    /**
     * The scale is recovered from the scaled width. Example: tile (100, 200) with height 40 at
     * scale 1 gives x = 94 and y = 200 + 40 - 14 - 141 = 85, so the panel's bottom overlaps the
     * tile by 14 px.
     */
    private static int[] getVanillaTooltipTileAnchorPosition(int[] tileBounds, int scaledW, int scaledH, int screenW, int screenH) {
        float scale = scaledW / (float) VANILLA_TOOLTIP_WIDTH;
        int x = tileBounds[0] + Math.round(VANILLA_TILE_ANCHOR_X_OFFSET * scale);
        int y = tileBounds[1] + tileBounds[3] - Math.round(VANILLA_TILE_BOTTOM_OVERLAP * (scaledH / (float) VANILLA_TOOLTIP_HEIGHT)) - scaledH;

        if (x + scaledW > screenW - TOOLTIP_MARGIN) x = screenW - scaledW - TOOLTIP_MARGIN;
        if (x < TOOLTIP_MARGIN) x = TOOLTIP_MARGIN;
        if (y < TOOLTIP_MARGIN) y = TOOLTIP_MARGIN;
        if (y + scaledH > screenH - TOOLTIP_MARGIN) y = screenH - scaledH - TOOLTIP_MARGIN;

        return new int[]{x, y};
    }

    private static int getPowerColor(String power) {
        if (!power.contains("STAB") && !power.contains("\u2192") && !power.contains("->")) {
            return 0xFFFF5555;
        }
        return 0xFFFF5555;
    }

    private static int getPriorityColor(String priority) {
        int value = parseSignedInt(priority);
        if (value > 0) {
            return -10401;
        }
        if (value < 0) {
            return -34182;
        }
        return -3616029;
    }

    private static int getCritColor(String crit) {
        if (crit.contains("100")) {
            return 0xFFFF5555;
        }
        if (crit.contains("50")) {
            return 0xFFFFAA00;
        }
        if (crit.contains("12.5")) {
            return -171;
        }
        return -5592406;
    }

    /**
     * Order matters: "×0" also matches the 0.25 and 0.5 forms, so those are tested first. Example:
     * "×0.5" takes the second branch, not the immune one.
     */
    private static int getEffectivenessColor(String text) {
        String lower = text.toLowerCase(Locale.ROOT);

        if (lower.contains("×0.25") || lower.contains("x0.25") || lower.contains("mostly")) {
            return 0xFF9A9A9A;
        } else if (lower.contains("×0.5") || lower.contains("x0.5") || lower.contains("not very")) {
            return 0xFF888888;
        } else if (lower.contains("immune") || lower.contains("×0") || lower.contains("x0")) {
            return 0xFF888888;
        } else if (lower.contains("×4") || lower.contains("x4") || lower.contains("extremely")) {
            return 0xFFFFAA00;
        } else if (lower.contains("×2") || lower.contains("x2") || lower.contains("super")) {
            return 0xFF55FF55;
        }

        return 0xFFF2F2F2;
    }

    private static int parseSignedInt(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }

        String trimmed = text.trim();
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < trimmed.length(); i++) {
            char ch = trimmed.charAt(i);
            if ((digits.length() == 0 && (ch == '+' || ch == '-')) || Character.isDigit(ch)) {
                digits.append(ch);
            } else if (digits.length() > 0) {
                break;
            }
        }

        if (digits.length() == 0 || "+".contentEquals(digits) || "-".contentEquals(digits)) {
            return 0;
        }

        try {
            return Integer.parseInt(digits.toString());
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Converts the tile's screen position into the panel's unscaled local space. Example: tile x
     * 130, panel x 100, scale 0.5 gives 60. Depth 500 draws these over the panel.
     */
    private static void renderClassicMoveTileForegroundOverlay(class_332 context, class_327 tr, String moveName, String pp,
                                                               ElementalType type, DamageCategory category,
                                                               int tooltipScreenX, int tooltipScreenY, float tooltipScale,
                                                               int[] tileBounds) {
        int localTileX = Math.round((tileBounds[0] - tooltipScreenX) / tooltipScale);
        int localTileY = Math.round((tileBounds[1] - tooltipScreenY) / tooltipScale);

        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, 500);

        if (type != null) {
            renderTypeIconLarge(context, localTileX - 9, localTileY + 3, type);
        }

        if (category != null) {
            renderCategoryIconLarge(context, localTileX + 49, localTileY + 16, category);
        }

        drawScaledText(context, tr, moveName,
                localTileX + 17, localTileY + 2,
                VANILLA_TEXT_COLOR, VANILLA_MOVE_NAME_SCALE, true);

        drawScaledTextRightAligned(context, tr, pp,
                localTileX + 91, localTileY + 16,
                VANILLA_TEXT_COLOR, VANILLA_PP_SCALE);

        context.method_51448().method_22909();
    }

    /**
     * Only the first three footer lines get rows; any more are not drawn.
     */
    private static void renderClassicEffectivenessRows(class_332 context, class_327 tr,
                                                       List<ClassicFooterLine> footerLines) {
        int[] rowYs = new int[]{
                VANILLA_EFFECT_ROW_1_Y,
                VANILLA_EFFECT_ROW_2_Y,
                VANILLA_EFFECT_ROW_3_Y
        };

        int maxRows = Math.min(3, footerLines.size());
        for (int i = 0; i < maxRows; i++) {
            renderClassicFooterText(context, tr, footerLines.get(i),
                    VANILLA_EFFECT_ROW_X, rowYs[i],
                    VANILLA_EFFECT_ROW_WIDTH, VANILLA_EFFECT_ROW_SCALE);
        }
    }

    // ==================== POSITIONING HELPERS ====================
    
    private static int[] getMouseFollowTooltipPosition(int mouseX, int mouseY, int tooltipW, int tooltipH,
                                                       int screenW, int screenH) {
        int x;
        int y;

        if (BattleExtrasConfig.getMoveTooltipAnchorMode() == 1) {
            x = mouseX - tooltipW / 2;
            y = mouseY - tooltipH - 8;

            if (x + tooltipW > screenW - TOOLTIP_MARGIN) x = screenW - tooltipW - TOOLTIP_MARGIN;
            if (x < TOOLTIP_MARGIN) x = TOOLTIP_MARGIN;
            // After flipping below, the bottom clamp and then the top clamp run, so on a short
            // screen the box is pinned at the top margin.
            if (y < TOOLTIP_MARGIN) y = mouseY + 12;

            if (y + tooltipH > screenH - TOOLTIP_MARGIN) y = screenH - tooltipH - TOOLTIP_MARGIN;
            if (y < TOOLTIP_MARGIN) y = TOOLTIP_MARGIN;
        } else {
            x = mouseX + 12;
            y = mouseY - 12;

            if (x + tooltipW > screenW) x = mouseX - tooltipW - 4;
            if (x < TOOLTIP_MARGIN) x = TOOLTIP_MARGIN;

            if (y + tooltipH > screenH - TOOLTIP_MARGIN) y = screenH - tooltipH - TOOLTIP_MARGIN;
            if (y < TOOLTIP_MARGIN) y = TOOLTIP_MARGIN;
        }

        return new int[]{x, y};
    }

    // ==================== ICON RENDERING METHODS ====================

    private static void renderTypeIconSmall(class_332 context, int x, int y, ElementalType type) {
        class_2960 typeTexture = class_2960.method_60655("cobblemon", "textures/gui/types_small.png");
        int TYPE_ICON_SIZE = 18;
        int TOTAL_TYPES = 18;
        int RENDER_SIZE = 6;

        int xOffset = type.getTextureXMultiplier() * TYPE_ICON_SIZE;

        context.method_25293(
                typeTexture,
                x, y,
                RENDER_SIZE, RENDER_SIZE,
                xOffset, 0,
                TYPE_ICON_SIZE, TYPE_ICON_SIZE,
                TYPE_ICON_SIZE * TOTAL_TYPES, TYPE_ICON_SIZE
        );
    }

    /**
     * Reads the 36 px icons from the full-size type sheet and draws them at 18 px. Example: a
     * multiplier of 2 reads from u = 72.
     */
    private static void renderTypeIconLarge(class_332 context, int x, int y, ElementalType type) {
        class_2960 typeTexture = class_2960.method_60655("cobblemon", "textures/gui/types.png");
        int iconSize = 36;
        int totalTypes = 18;
        int renderSize = 18;

        int xOffset = type.getTextureXMultiplier() * iconSize;

        context.method_25293(
                typeTexture,
                x, y,
                renderSize, renderSize,
                xOffset, 0,
                iconSize, iconSize,
                iconSize * totalTypes, iconSize
        );
    }

    private static void renderCategoryIconSmall(class_332 context, int x, int y, DamageCategory category) {
        class_2960 categoryTexture = class_2960.method_60655("cobblemon", "textures/gui/categories.png");
        int CATEGORY_ICON_WIDTH = 24;
        int CATEGORY_ICON_HEIGHT = 16;
        int TOTAL_CATEGORIES = 3;
        int RENDER_WIDTH = 8;
        int RENDER_HEIGHT = 5;

        int yOffset = category.getTextureXMultiplier() * CATEGORY_ICON_HEIGHT;

        context.method_25293(
                categoryTexture,
                x, y,
                RENDER_WIDTH, RENDER_HEIGHT,
                0, yOffset,
                CATEGORY_ICON_WIDTH, CATEGORY_ICON_HEIGHT,
                CATEGORY_ICON_WIDTH, CATEGORY_ICON_HEIGHT * TOTAL_CATEGORIES
        );
    }

    /**
     * Uses the same sheet and 12x8 size as renderCategoryIcon. The multiplier selects the row
     * through its y offset.
     */
    private static void renderCategoryIconLarge(class_332 context, int x, int y, DamageCategory category) {
        class_2960 categoryTexture = class_2960.method_60655("cobblemon", "textures/gui/categories.png");
        int width = 24;
        int height = 16;
        int totalCategories = 3;
        int renderWidth = 12;
        int renderHeight = 8;

        int yOffset = category.getTextureXMultiplier() * height;

        context.method_25293(
                categoryTexture,
                x, y,
                renderWidth, renderHeight,
                0, yOffset,
                width, height,
                width, height * totalCategories
        );
    }
}
