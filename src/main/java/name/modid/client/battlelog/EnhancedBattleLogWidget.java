package name.modid.client.battlelog;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import name.modid.CobblemonBattleInfoClient;
import name.modid.client.BattleExtrasConfig;
import name.modid.client.BattleUiThemePalette;
import name.modid.platform.Services;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * The enhanced battle log's panel (when {@link BattleExtrasConfig#useEnhancedBattleLogStyle()}), shown in the battle
 * screen in place of Cobblemon's message pane: its themed frame and header, and what the mouse does to it (the
 * battle screen hands its mouse events in through a mixin). The header's buttons make the text smaller or larger,
 * cycle the theme and collapse or expand the log; dragging the header moves the panel (a right click puts it back in
 * its place), dragging the corner grip resizes it, scrolling over the header scales it and scrolling over the
 * messages scrolls them. {@link EnhancedBattleLogRenderer} draws the messages inside.
 */
public final class EnhancedBattleLogWidget {

    static final int HEADER_HEIGHT = 14;
    private static final int BUTTON_WIDTH = 14;
    private static final int BUTTON_HEIGHT = 10;
    private static final int GRIP_SIZE = 6;
    private static final int MIN_WIDTH = 140;
    private static final int MIN_HEIGHT = 50;
    private static final int MARGIN_RIGHT = 12;
    private static final int MARGIN_BOTTOM = 30;
    private static final float SCALE_STEP = 0.1f;
    private static final float FONT_SCALE_STEP = 0.1f;

    /** The panel on screen: its corner, its size in its own units (the header only when collapsed), its scale. */
    record Layout(int x, int y, int width, int height, float scale, boolean expanded) {
        double localX(double mouseX) {
            return (mouseX - x) / scale;
        }

        double localY(double mouseY) {
            return (mouseY - y) / scale;
        }

        boolean contains(double mouseX, double mouseY) {
            double lx = localX(mouseX);
            double ly = localY(mouseY);
            return lx >= 0 && lx < width && ly >= 0 && ly < height;
        }
    }

    /** The header's buttons, from the right edge leftwards. */
    private enum Button {
        COLLAPSE, THEME, FONT_LARGER, FONT_SMALLER;

        int x(int panelWidth) {
            return panelWidth - 2 - (ordinal() + 1) * (BUTTON_WIDTH + 2);
        }

        String label() {
            return switch (this) {
                case COLLAPSE -> BattleExtrasConfig.isBattleLogExpanded() ? "▾" : "▸";
                case THEME -> "◑";
                case FONT_LARGER -> "A+";
                case FONT_SMALLER -> "A-";
            };
        }
    }

    private enum Drag { NONE, MOVING, RESIZING }

    private static boolean initialized = false;
    private static Drag drag = Drag.NONE;
    private static boolean dragMoved;
    private static double grabX;
    private static double grabY;
    private static int grabWidth;
    private static int grabHeight;

    private EnhancedBattleLogWidget() {
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Services.EVENTS.registerScreenRender((screen, gui, mouseX, mouseY, tickDelta) -> {
            try {
                if (isShownOn(screen)) {
                    render(gui, mouseX, mouseY);
                } else {
                    drag = Drag.NONE;
                }
            } catch (Throwable t) {
                CobblemonBattleInfoClient.debug("[BattleLog] panel render failed: {}", t.toString());
            }
        });
        CobblemonBattleInfoClient.debug("EnhancedBattleLogWidget initialized");
    }

    /** Whether the enhanced log shows on this screen: the battle screen of a running battle, with the enhanced style. */
    static boolean isShownOn(class_437 screen) {
        return screen instanceof BattleGUI && isActive();
    }

    private static boolean isActive() {
        return BattleExtrasConfig.useEnhancedBattleLogStyle() && CobblemonClient.INSTANCE.getBattle() != null;
    }

    /** Where the panel is now: the config's size (kept on screen) at its position, else at the bottom right. */
    static Layout layout() {
        class_310 mc = class_310.method_1551();
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        float scale = BattleExtrasConfig.getBattleLogScale();
        int width = clamp(BattleExtrasConfig.getBattleLogWidth(), MIN_WIDTH, Math.max(MIN_WIDTH, (int) (screenWidth / scale)));
        int height = clamp(BattleExtrasConfig.getBattleLogHeight(), MIN_HEIGHT, Math.max(MIN_HEIGHT, (int) (screenHeight / scale)));
        boolean expanded = BattleExtrasConfig.isBattleLogExpanded();
        int shownHeight = expanded ? height : HEADER_HEIGHT;
        int x = BattleExtrasConfig.isBattleLogCustomPosition() ? BattleExtrasConfig.getBattleLogX()
                : screenWidth - Math.round(width * scale) - MARGIN_RIGHT;
        int y = BattleExtrasConfig.isBattleLogCustomPosition() ? BattleExtrasConfig.getBattleLogY()
                : screenHeight - Math.round(height * scale) - MARGIN_BOTTOM;
        x = clamp(x, 0, Math.max(0, screenWidth - Math.round(width * scale)));
        y = clamp(y, 0, Math.max(0, screenHeight - Math.round(shownHeight * scale)));
        return new Layout(x, y, width, shownHeight, scale, expanded);
    }

    // ============ DRAWING ============

    private static void render(class_332 gui, int mouseX, int mouseY) {
        Layout layout = layout();
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        class_327 font = class_310.method_1551().field_1772;
        int w = layout.width();
        int h = layout.height();
        double lx = layout.localX(mouseX);
        double ly = layout.localY(mouseY);

        gui.method_51448().method_22903();
        gui.method_51448().method_46416(layout.x(), layout.y(), 0f);
        gui.method_51448().method_22905(layout.scale(), layout.scale(), 1f);
        gui.method_25294(-1, -1, w + 1, h + 1, drag != Drag.NONE ? theme.headerAccent() : theme.borderColor());
        if (layout.expanded()) {
            gui.method_25296(0, HEADER_HEIGHT, w, h, theme.panelBgGradient(), theme.panelBgBottom());
        }
        gui.method_25296(0, 0, w, HEADER_HEIGHT, theme.headerBgLight(), theme.headerBg());
        gui.method_25294(0, HEADER_HEIGHT - 1, w, HEADER_HEIGHT, theme.headerAccent());
        gui.method_51433(font, class_2561.method_43471("battle.log.title").getString(), 5, 3, theme.headerText(), true);
        for (Button button : Button.values()) {
            int bx = button.x(w);
            boolean hovered = lx >= bx && lx < bx + BUTTON_WIDTH && ly >= 2 && ly < 2 + BUTTON_HEIGHT;
            gui.method_25294(bx, 2, bx + BUTTON_WIDTH, 2 + BUTTON_HEIGHT, hovered ? theme.borderHighlight() : theme.panelBg());
            String label = button.label();
            gui.method_51433(font, label, bx + (BUTTON_WIDTH - font.method_1727(label) + 1) / 2, 3,
                    hovered ? theme.headerAccent() : theme.headerText(), true);
        }
        if (layout.expanded()) {
            gui.method_25294(w - GRIP_SIZE, h - 2, w - 1, h - 1, theme.borderHighlight());
            gui.method_25294(w - 2, h - GRIP_SIZE, w - 1, h - 2, theme.borderHighlight());
        }
        gui.method_51448().method_22909();
    }

    // ============ MOUSE (events of the battle screen) ============

    /**
     * A click on the panel: a header button does its part, a right click on the header puts a moved panel back in
     * its place, a left press on the header or the grip starts a move or a resize. True when the click was on the log.
     */
    public static boolean onMouseClicked(double mouseX, double mouseY, int button) {
        if (!isActive()) {
            return false;
        }
        Layout layout = layout();
        if (!layout.contains(mouseX, mouseY)) {
            return false;
        }
        double lx = layout.localX(mouseX);
        double ly = layout.localY(mouseY);
        if (ly < HEADER_HEIGHT) {
            for (Button b : Button.values()) {
                if (button == 0 && lx >= b.x(layout.width()) && lx < b.x(layout.width()) + BUTTON_WIDTH) {
                    press(b);
                    return true;
                }
            }
            if (button == 1 && BattleExtrasConfig.isBattleLogCustomPosition()) {
                BattleExtrasConfig.resetBattleLogPosition();
                CobblemonBattleInfoClient.debug("[BattleLog] position reset");
            } else if (button == 0) {
                startDrag(Drag.MOVING, mouseX - layout.x(), mouseY - layout.y(), layout);
            }
        } else if (button == 0 && lx >= layout.width() - GRIP_SIZE && ly >= layout.height() - GRIP_SIZE) {
            startDrag(Drag.RESIZING, mouseX, mouseY, layout);
        }
        return true;
    }

    private static void press(Button button) {
        switch (button) {
            case COLLAPSE -> BattleExtrasConfig.setBattleLogExpanded(!BattleExtrasConfig.isBattleLogExpanded());
            case THEME -> BattleExtrasConfig.setEnhancedBattleLogTheme(
                    (BattleExtrasConfig.getEnhancedBattleLogTheme() + 1) % BattleUiThemePalette.getBattleLogThemeCount());
            case FONT_LARGER, FONT_SMALLER -> {
                BattleExtrasConfig.adjustBattleLogFontScale(button == Button.FONT_LARGER ? FONT_SCALE_STEP : -FONT_SCALE_STEP);
                BattleExtrasConfig.saveBattleLogLayout();
            }
        }
        CobblemonBattleInfoClient.debug("[BattleLog] {} pressed", button);
    }

    private static void startDrag(Drag kind, double x, double y, Layout layout) {
        drag = kind;
        dragMoved = false;
        grabX = x;
        grabY = y;
        grabWidth = layout.width();
        grabHeight = layout.height();
    }

    /** Moves or resizes the panel with the mouse, for now only (not saved); true while dragging. */
    public static boolean onMouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (drag == Drag.NONE || button != 0) {
            return false;
        }
        class_310 mc = class_310.method_1551();
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        Layout layout = layout();
        if (drag == Drag.MOVING) {
            int x = clamp((int) Math.round(mouseX - grabX), 0, Math.max(0, screenWidth - Math.round(layout.width() * layout.scale())));
            int y = clamp((int) Math.round(mouseY - grabY), 0, Math.max(0, screenHeight - Math.round(layout.height() * layout.scale())));
            BattleExtrasConfig.setBattleLogPositionTransient(x, y);
        } else {
            int width = clamp(grabWidth + (int) Math.round((mouseX - grabX) / layout.scale()), MIN_WIDTH,
                    Math.max(MIN_WIDTH, (int) ((screenWidth - layout.x()) / layout.scale())));
            int height = clamp(grabHeight + (int) Math.round((mouseY - grabY) / layout.scale()), MIN_HEIGHT,
                    Math.max(MIN_HEIGHT, (int) ((screenHeight - layout.y()) / layout.scale())));
            BattleExtrasConfig.setBattleLogSizeTransient(width, height);
        }
        dragMoved = true;
        return true;
    }

    /** Ends a move or resize and saves where it left the panel; true when one was going on. */
    public static boolean onMouseReleased(double mouseX, double mouseY, int button) {
        if (drag == Drag.NONE || button != 0) {
            return false;
        }
        Drag ended = drag;
        drag = Drag.NONE;
        if (dragMoved && ended == Drag.MOVING) {
            BattleExtrasConfig.setBattleLogPosition(BattleExtrasConfig.getBattleLogX(), BattleExtrasConfig.getBattleLogY());
        } else if (dragMoved) {
            BattleExtrasConfig.setBattleLogSize(BattleExtrasConfig.getBattleLogWidth(), BattleExtrasConfig.getBattleLogHeight());
        }
        CobblemonBattleInfoClient.debug("[BattleLog] {} ended at {},{} {}x{}", ended, BattleExtrasConfig.getBattleLogX(),
                BattleExtrasConfig.getBattleLogY(), BattleExtrasConfig.getBattleLogWidth(), BattleExtrasConfig.getBattleLogHeight());
        return true;
    }

    /** Scrolling over the header scales the panel, over the messages scrolls them; true when over the log. */
    public static boolean onMouseScrolled(double mouseX, double mouseY, double amount) {
        if (!isActive()) {
            return false;
        }
        Layout layout = layout();
        if (!layout.contains(mouseX, mouseY)) {
            return false;
        }
        if (layout.localY(mouseY) < HEADER_HEIGHT) {
            BattleExtrasConfig.setBattleLogScale(layout.scale() + (float) Math.signum(amount) * SCALE_STEP);
        } else {
            EnhancedBattleLogRenderer.scroll((int) Math.round(amount));
        }
        return true;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
