/*
 * Renders the battle log's text inside the panel laid out by EnhancedBattleLogWidget. A
 * screen-render callback calls render while the widget is shown. render asks lines for the
 * wrapped, coloured display lines; lines caches them and wraps only messages it has not seen yet.
 * render then picks the visible window from the scroll offset and draws it, clipped to the panel,
 * under a pushed matrix that applies the layout's position and scale. The cache, its keys and the
 * scroll offset are static state shared by scroll, render and lines.
 */
package name.modid.client.battlelog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import name.modid.CobblemonBattleInfoClient;
import name.modid.client.BattleExtrasConfig;
import name.modid.client.BattleMessageColorizer;
import name.modid.client.BattleMessageColorizer.Segment;
import name.modid.client.BattleMessageSubscriber;
import name.modid.client.BattleUiThemePalette;
import name.modid.platform.Services;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The enhanced battle log's messages, inside {@link EnhancedBattleLogWidget}'s panel: the battle's messages
 * (BattleMessageSubscriber) in order, wrapped to the panel's width at the log's font scale and, when
 * {@link BattleExtrasConfig#isBattleLogColoringEnabled()}, coloured through {@link BattleMessageColorizer} (sides,
 * types, effectiveness). The newest stay at the bottom unless the log is scrolled back; a scrollbar shows when they
 * do not all fit.
 */
public final class EnhancedBattleLogRenderer {

    private static final int PADDING = 4;
    private static final int SCROLLBAR_WIDTH = 2;
    private static final int LINE_HEIGHT = 10;

    /** The display lines of the messages counted so far, each in coloured pieces. */
    private static final List<List<Segment>> LINES = new ArrayList<>();
    /**
     * Guards init so repeated calls register the render callback only once.
     */
    private static boolean initialized = false;
    private static UUID linesBattle;
    /**
     * Also counts how many messages have already been wrapped into LINES, so lines knows where to
     * resume.
     */
    private static int linesMessages;
    private static int linesWidth;
    private static boolean linesColored;
    /** How many lines the view is scrolled back from the newest. */
    private static int scrollBack;

    private EnhancedBattleLogRenderer() {
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Services.EVENTS.registerScreenRender((screen, gui, mouseX, mouseY, tickDelta) -> {
            try {
                if (EnhancedBattleLogWidget.isShownOn(screen)) {
                    render(gui);
                }
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[BattleLog] messages render failed: {}", t.toString());
            }
        });
        CobblemonBattleInfoClient.debug("EnhancedBattleLogRenderer initialized");
    }

    /** Scrolls the view back (positive) or forward by whole lines; kept within the messages when drawn. */
    static void scroll(int lines) {
        // Only the lower bound is applied here; render clamps the upper bound once it knows how
        // many lines there are.
        scrollBack = Math.max(0, scrollBack + lines);
    }

    private static void render(class_332 gui) {
        EnhancedBattleLogWidget.Layout layout = EnhancedBattleLogWidget.layout();
        if (!layout.expanded()) {
            return;
        }
        class_327 font = class_310.method_1551().field_1772;
        float fontScale = BattleExtrasConfig.getBattleLogFontScale();
        float lineHeight = LINE_HEIGHT * fontScale;
        int top = EnhancedBattleLogWidget.HEADER_HEIGHT + 2;
        int bottom = layout.height() - PADDING;
        int right = layout.width() - PADDING - SCROLLBAR_WIDTH - 1;
        // The wrap width is in unscaled font units: a panel 200 wide gives right = 193, and at
        // font scale 0.75 the text may be (193 - 4) / 0.75 = 252 wide.
        List<List<Segment>> lines = lines(font, (int) ((right - PADDING) / fontScale));
        int visible = Math.max(1, (int) ((bottom - top) / lineHeight));
        int maxBack = Math.max(0, lines.size() - visible);
        scrollBack = Math.min(scrollBack, maxBack);
        int first = Math.max(0, lines.size() - visible - scrollBack);
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        float scale = layout.scale();

        gui.method_51448().method_22903();
        gui.method_51448().method_46416(layout.x(), layout.y(), 0f);
        gui.method_51448().method_22905(scale, scale, 1f);
        // The clip corners are computed by hand as the layout origin plus each panel edge times
        // the scale, matching where the scaled content lands.
        gui.method_44379(layout.x() + Math.round(PADDING * scale), layout.y() + Math.round(top * scale),
                layout.x() + Math.round(right * scale), layout.y() + Math.round(bottom * scale));
        for (int i = first; i < Math.min(lines.size(), first + visible); i++) {
            gui.method_51448().method_22903();
            gui.method_51448().method_46416(PADDING, top + (i - first) * lineHeight, 0f);
            // Font scale is applied per line after the line's offset, so segment x positions
            // advance in unscaled font widths.
            gui.method_51448().method_22905(fontScale, fontScale, 1f);
            int x = 0;
            for (Segment segment : lines.get(i)) {
                gui.method_51433(font, segment.text(), x, 0, segment.color() != null ? segment.color() : theme.headerText(), true);
                x += font.method_1727(segment.text());
            }
            gui.method_51448().method_22909();
        }
        gui.method_44380();
        if (maxBack > 0) {
            int barX = layout.width() - PADDING - SCROLLBAR_WIDTH;
            // The thumb is as tall as the visible share of the track, at least 4. A 100-high track
            // showing 10 of 40 lines gives 25, and with scrollBack 0, first equals maxBack, so the
            // thumb sits at the bottom.
            int thumb = Math.max(4, (bottom - top) * visible / lines.size());
            int thumbY = top + (bottom - top - thumb) * first / maxBack;
            gui.method_25294(barX, top, barX + SCROLLBAR_WIDTH, bottom, theme.panelBg());
            gui.method_25294(barX, thumbY, barX + SCROLLBAR_WIDTH, thumbY + thumb, theme.borderHighlight());
        }
        gui.method_51448().method_22909();
    }

    /** The display lines, brought up to date with the messages (built anew for a new battle, width or colouring). */
    private static List<List<Segment>> lines(class_327 font, int wrapWidth) {
        List<class_2561> messages = BattleMessageSubscriber.getBattleMessages();
        UUID battleId = BattleMessageSubscriber.getBattleId();
        boolean colored = BattleExtrasConfig.isBattleLogColoringEnabled();
        // A different width, a colouring change or a shorter message list invalidates every line;
        // a longer list only appends.
        boolean rebuild = wrapWidth != linesWidth || colored != linesColored || messages.size() < linesMessages;
        if (!Objects.equals(battleId, linesBattle)) {
            scrollBack = 0;
            rebuild = true;
        }
        if (rebuild) {
            LINES.clear();
            linesBattle = battleId;
            linesWidth = wrapWidth;
            linesColored = colored;
            linesMessages = 0;
        }
        int before = LINES.size();
        for (; linesMessages < messages.size(); linesMessages++) {
            class_2561 message = messages.get(linesMessages);
            LINES.addAll(wrap(font, colored ? BattleMessageColorizer.colorize(message)
                    : List.of(new Segment(message.getString(), null)), wrapWidth));
        }
        if (!rebuild && scrollBack > 0) {
            // While scrolled back, the offset grows by the lines just added so the same lines stay
            // in view as new messages arrive.
            scrollBack += LINES.size() - before;
        }
        return LINES;
    }

    /** The pieces broken into lines no wider than maxWidth, at spaces where a line allows, each line in pieces. */
    private static List<List<Segment>> wrap(class_327 font, List<Segment> segments, int maxWidth) {
        StringBuilder text = new StringBuilder();
        // One colour per character, parallel to text, so lines can be cut anywhere and split again
        // into runs of one colour.
        List<Integer> colors = new ArrayList<>();
        for (Segment segment : segments) {
            text.append(segment.text());
            for (int i = 0; i < segment.text().length(); i++) {
                colors.add(segment.color());
            }
        }
        List<List<Segment>> lines = new ArrayList<>();
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastSpace = -1;
            // Grows the line while the text up to end fits, noting the last space seen. For "ab
            // cd" with room for four characters, end reaches 4 with the space at 2, so the line is
            // cut to "ab" and the next starts at "cd".
            while (end < text.length() && font.method_1727(text.substring(start, end + 1)) <= maxWidth) {
                end++;
                if (end < text.length() && text.charAt(end) == ' ') {
                    lastSpace = end;
                }
            }
            if (end < text.length() && lastSpace > start) {
                end = lastSpace;
            }
            // At least one character per line, so a character wider than maxWidth still advances
            // and the loop ends.
            end = Math.max(end, start + 1);
            List<Segment> line = new ArrayList<>();
            int runStart = start;
            for (int i = start + 1; i <= end; i++) {
                if (i == end || !Objects.equals(colors.get(i), colors.get(runStart))) {
                    line.add(new Segment(text.substring(runStart, i), colors.get(runStart)));
                    runStart = i;
                }
            }
            lines.add(line);
            start = end;
            // Spaces at the start of the next line are skipped, including the one the line was
            // broken at.
            while (start < text.length() && text.charAt(start) == ' ') {
                start++;
            }
        }
        return lines;
    }
}
