/*
 * Draws a small battle-speed toggle beside the battle screen's action buttons on each
 * screen-render callback while a battle is open. Each left-click cycles the client battle
 * animation speed through 1x, 2x, 3x, 4x and back to 1x. Each frame, render stores the button
 * position in shared static fields, polls the left mouse button for a fresh press, and then draws
 * either a textured classic button or a theme-coloured panel. While the button is hovered, a
 * tooltip compares the client animation speed with the server turn speed, in either a textured
 * classic style or a themed style. Colours come from the active battle log theme and are scaled by
 * the battle opacity, and the classic popup texture size is read from resources once and cached.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_1011;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.lwjgl.glfw.GLFW;

/**
 * Every member is static, so there is one button per client, and its position and hover and mouse
 * state carry over from frame to frame.
 */
public class BattleSpeedButton {

    private static final int CUSTOM_BUTTON_WIDTH = 36;
    private static final int CUSTOM_BUTTON_HEIGHT = 16;
    /**
     * The classic button is drawn at its natural texture size: 26 wide and 14 tall, which is the
     * top half of the 28-tall texture.
     */
    private static final int CLASSIC_BUTTON_WIDTH = 26;
    private static final int CLASSIC_BUTTON_HEIGHT = 14;
    /**
     * These nudges are added after the text is centred, so the label sits visually centred rather
     * than mathematically centred.
     */
    private static final int TEXT_CENTER_X_VISUAL_OFFSET = 3;
    private static final int TEXT_CENTER_Y_VISUAL_OFFSET = 1;
    private static final int TOOLTIP_EXTRA_WIDTH = 8;
    private static final class_2960 CLASSIC_BUTTON_TEXTURE = class_2960.method_60654(
        "cobblemon:textures/gui/summary/summary_party_swap.png"
    );
    private static final class_2960 CLASSIC_POPUP_TEXTURE = class_2960.method_60654(
        "cobblemon-battle-extras:textures/gui/battle_speed_control.png"
    );
    /**
     * This is passed as the full texture size when drawing the classic button, so a 14-pixel-tall
     * region starting at v=0 samples only the top half.
     */
    private static final int CLASSIC_TEXTURE_WIDTH = 26;
    private static final int CLASSIC_TEXTURE_HEIGHT = 28;
    private static final int CLASSIC_TEXTURE_HALF_HEIGHT = CLASSIC_TEXTURE_HEIGHT / 2;
    /**
     * These sizes are used whenever the popup texture cannot be read, and they are cached just
     * like a successful read.
     */
    private static final int CLASSIC_POPUP_FALLBACK_WIDTH = 120;
    private static final int CLASSIC_POPUP_FALLBACK_HEIGHT = 36;
    private static final int CLASSIC_POPUP_LABEL_LEFT_PADDING = 7;
    private static final int CLASSIC_POPUP_VALUE_RIGHT_PADDING = 9;
    /**
     * The combined left and right margin kept around the classic popup title, used both when
     * sizing the popup and when ellipsizing the title.
     */
    private static final int CLASSIC_POPUP_TITLE_HORIZONTAL_PADDING = 14;
    private static final int CLASSIC_POPUP_VALUE_GAP = 10;
    private static final String TOOLTIP_ELLIPSIS = "...";
    /**
     * -1 means the size is not loaded yet; getClassicPopupDimensions fills in both fields on first
     * use and never resets them.
     */
    private static int classicPopupWidth = -1;
    private static int classicPopupHeight = -1;
    
    // Fight button x (excluding vertical nudge used by BattleGUI render call).
    private static final int OPTION_ROOT_X = 32;
    /**
     * The fight button's top edge is placed at screenHeight minus this offset minus 54.
     */
    private static final int OPTION_VERTICAL_OFFSET = 19;
    private static final int OPTION_BUTTON_WIDTH = 71;
    private static final int OPTION_BUTTON_HEIGHT = 23;
    private static final int OPTION_VERTICAL_SPACING = 4;
    
    /**
     * render rewrites these every frame before drawing, and both tooltip renderers read them, so
     * the tooltips must run after the position is computed.
     */
    private static int buttonX = 0;
    private static int buttonY = 0;
    private static boolean isHovered = false;
    /**
     * Holds the left mouse button state from the previous frame, so a click fires only on the
     * frame the button goes down.
     */
    private static boolean wasMouseDown = false;
    
    // Shadow
    private static final int DROP_SHADOW = 0x66000000;

    /**
     * Holds the pre-mixed, alpha-adjusted colours shared by the custom button and the custom
     * tooltip.
     */
    private record ThemeColors(
        int bgTop,
        int bgBottom,
        int borderOuter,
        int borderInner,
        int highlight,
        int titleText,
        int separator,
        int labelText
    ) {}

    /**
     * Registers a screen-render listener, so the button is drawn on top of whatever screen is
     * open; render itself filters down to the battle screen.
     */
    public static void init() {
        Services.EVENTS.registerScreenRender((screen, graphics, mouseX, mouseY, tickDelta) -> {
            // Any error while drawing is swallowed, so a failure here never breaks the rendering
            // of the host screen.
            try {
                render(graphics);
            } catch (Throwable ignored) {
            }
        });
        
        CobblemonBattleInfoClient.debug("Battle speed button renderer initialized");
    }

    private static void render(class_332 graphics) {
        // When the button is disabled, hover and mouse state are cleared, so the button does not
        // come back with a stale hover from an earlier frame.
        if (!BattleExtrasConfig.isBattleSpeedButtonEnabled()) {
            isHovered = false;
            wasMouseDown = false;
            return;
        }

        // With no active battle, nothing is drawn and the mouse state is not updated either.
        if (CobblemonClient.INSTANCE.getBattle() == null) return;
        
        // Access Minecraft client directly instead of receiving the screen instance
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        
        // Only render if we have a battle-like screen (matched by class name)
        if (mc.field_1755 == null || 
            !mc.field_1755.getClass().getName().contains("BattleGUI")) {
            return;
        }

        // Calculate screen scaling manually
        int screenHeight = mc.method_22683().method_4502();
        int screenWidth = mc.method_22683().method_4486();

        // The raw cursor is scaled into GUI coordinates: for example, a cursor at 960 with a
        // divisor of 1920 and a screen width of 480 gives 480 * 960 / 1920 = 240.
        int mouseX = (int) (mc.field_1729.method_1603() * screenWidth / mc.method_22683().method_4480());
        int mouseY = (int) (mc.field_1729.method_1604() * screenHeight / mc.method_22683().method_4507());

        int buttonWidth = getButtonWidth();
        int buttonHeight = getButtonHeight();
        // For example, with screenHeight = 240 the fight button top is at 240 - 19 - 54 = 167.
        int fightButtonY = screenHeight - OPTION_VERTICAL_OFFSET - 54;

        // Button sits fully left of the fight button (no horizontal overlap).
        buttonX = OPTION_ROOT_X - buttonWidth - 6;
        // The custom top is (h - 73) - 16 - 20 = h - 109, and the classic top is (h - 73) - 14 -
        // 20 - 2 = h - 109, so the extra 2 below gives both styles the same top edge.
        buttonY = fightButtonY - buttonHeight - 2 - 18;
        // The classic button is 2 pixels shorter, so it moves up 2 pixels to line up with the
        // custom style's top edge.
        if (BattleExtrasConfig.isClassicBattleSpeedButtonEnabled()) {
            buttonY -= 2;
        }
        
        // Both edges are inclusive, so the hit area is one pixel wider and taller than the drawn
        // button.
        isHovered = mouseX >= buttonX && mouseX <= buttonX + buttonWidth &&
                    mouseY >= buttonY && mouseY <= buttonY + buttonHeight;

        // Handle click
        handleInput(mc, mouseX, mouseY);

        float opacity = BattleOpacityHelper.getBattleOpacity();

        // The colours depend on the hover flag computed just above.
        ThemeColors colors = getThemeColors(isHovered);
        float speed = BattleExtrasConfig.getBattleAnimationSpeed();
        String speedText = getSpeedText(speed);
        class_327 font = mc.field_1772;
        int textColor = getSpeedColor(speed);

        if (BattleExtrasConfig.isClassicBattleSpeedButtonEnabled()) {
            renderClassicButton(graphics, font, speedText, textColor, opacity, buttonWidth, buttonHeight);
        } else {
            renderCustomButton(graphics, font, speedText, textColor, opacity, colors, buttonWidth, buttonHeight);
        }
        
        // Tooltip
        if (isHovered && BattleExtrasConfig.isBattleSpeedPopupEnabled()) {
            renderTooltip(graphics, font, mouseX, mouseY);
        }
    }

    /**
     * Draws the themed two-row tooltip, or hands off to the classic textured popup when that style
     * is enabled; the client row shows the local animation speed and the server row shows the
     * server multiplier.
     */
    private static void renderTooltip(class_332 graphics, class_327 font, int mouseX, int mouseY) {
        float clientSpeed = BattleExtrasConfig.getBattleAnimationSpeed();
        float serverSpeed = ServerConfigHolder.getBattleSpeedMultiplier();
        float opacity = BattleOpacityHelper.getBattleOpacity();

        ThemeColors colors = getThemeColors(true);

        class_2561 title = class_2561.method_43471("tooltip.cobblemon-battle-extras.battle_speed.title");
        class_2561 row1Label = class_2561.method_43471("tooltip.cobblemon-battle-extras.battle_speed.client_animation");
        String row1Value = getSpeedText(clientSpeed);
        class_2561 row2Label = class_2561.method_43471("tooltip.cobblemon-battle-extras.battle_speed.server_turn_speed");
        String row2Value = getSpeedText(serverSpeed);

        // The classic path does its own matrix push and pop, so it returns before the push below.
        if (BattleExtrasConfig.isClassicBattleSpeedPopupEnabled()) {
            renderClassicTooltip(graphics, font, title, row1Label, row1Value, row2Label, row2Value, clientSpeed, serverSpeed);
            return;
        }

        // Lift the tooltip above the battle UI
        graphics.method_51448().method_22903();
        // The large z translation lifts the tooltip above the battle UI; it is inside a push/pop
        // pair, so the offset does not leak into later draws.
        graphics.method_51448().method_46416(0.0f, 0.0f, 6000.0f);
        
        int padding = 6;
        int valueGap = 12;
        int labelWidth = Math.max(font.method_27525(row1Label), font.method_27525(row2Label));
        int valueWidth = Math.max(font.method_1727(row1Value), font.method_1727(row2Value));
        int contentWidth = labelWidth + valueGap + valueWidth;
        // For example, labels 80 wide, values 12 wide and a title 60 wide give max(60, 80 + 12 +
        // 12) + 12 + 8 = 124.
        int tooltipWidth = Math.max(font.method_27525(title), contentWidth) + padding * 2 + TOOLTIP_EXTRA_WIDTH;
        int tooltipHeight = 38;

        int buttonWidth = getButtonWidth();
        int buttonHeight = getButtonHeight();
        // Centres the tooltip horizontally on the button and places it 4 pixels above the button.
        int tooltipX = buttonX + (buttonWidth - tooltipWidth) / 2;
        int tooltipY = buttonY - tooltipHeight - 4;

        // Keeps a 4-pixel margin from the left and right screen edges; the left clamp is applied
        // first, so a tooltip wider than the screen ends up anchored by the right clamp.
        if (tooltipX < 4) tooltipX = 4;
        if (tooltipX + tooltipWidth > graphics.method_51421() - 4) {
            tooltipX = graphics.method_51421() - tooltipWidth - 4;
        }
        // If there is no room above the button, the tooltip flips to 4 pixels below it, and the
        // bottom clamp then keeps it on screen.
        if (tooltipY < 4) tooltipY = buttonY + buttonHeight + 4;
        if (tooltipY + tooltipHeight > graphics.method_51443() - 4) {
            tooltipY = graphics.method_51443() - tooltipHeight - 4;
        }

        // The shadow is offset by one pixel down and right, and it is drawn first so the panel
        // covers all of it except that offset edge.
        int shadow = BattleOpacityHelper.applyOpacity(DROP_SHADOW, opacity);
        graphics.method_25294(
            tooltipX + 1,
            tooltipY + 1,
            tooltipX + tooltipWidth + 1,
            tooltipY + tooltipHeight + 1,
            shadow
        );

        int bgTop = BattleOpacityHelper.applyOpacity(colors.bgTop(), opacity);
        int bgBottom = BattleOpacityHelper.applyOpacity(colors.bgBottom(), opacity);
        int borderOuter = BattleOpacityHelper.applyOpacity(colors.borderOuter(), opacity);
        int borderInner = BattleOpacityHelper.applyOpacity(colors.borderInner(), opacity);
        int highlight = BattleOpacityHelper.applyOpacity(colors.highlight(), opacity);

        // A vertical gradient fills the tooltip background from the top colour to the bottom
        // colour.
        graphics.method_25296(
            tooltipX,
            tooltipY,
            tooltipX + tooltipWidth,
            tooltipY + tooltipHeight,
            bgTop,
            bgBottom
        );

        // Draws four one-pixel rectangles as the outer border: top, bottom, left and right.
        graphics.method_25294(tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + 1, borderOuter);
        graphics.method_25294(tooltipX, tooltipY + tooltipHeight - 1, tooltipX + tooltipWidth, tooltipY + tooltipHeight, borderOuter);
        graphics.method_25294(tooltipX, tooltipY, tooltipX + 1, tooltipY + tooltipHeight, borderOuter);
        graphics.method_25294(tooltipX + tooltipWidth - 1, tooltipY, tooltipX + tooltipWidth, tooltipY + tooltipHeight, borderOuter);

        // An inner border line and a highlight line one pixel further in give the top edge a
        // bevelled look.
        graphics.method_25294(tooltipX + 1, tooltipY + 1, tooltipX + tooltipWidth - 1, tooltipY + 2, borderInner);
        graphics.method_25294(tooltipX + 2, tooltipY + 2, tooltipX + tooltipWidth - 2, tooltipY + 3, highlight);

        int titleY = tooltipY + 4;
        int separatorY = tooltipY + 13;
        int row1Y = tooltipY + 17;
        int row2Y = tooltipY + 28;
        int labelX = tooltipX + padding;
        // Values are right-aligned to the widest value, so the two values share a left edge.
        int valueX = tooltipX + tooltipWidth - padding - valueWidth;

        // The title is drawn centred on the tooltip's horizontal midpoint.
        graphics.method_27534(
            font,
            title,
            tooltipX + tooltipWidth / 2,
            titleY,
            BattleOpacityHelper.applyOpacity(colors.titleText(), opacity)
        );
        graphics.method_25294(
            tooltipX + 4,
            separatorY,
            tooltipX + tooltipWidth - 4,
            separatorY + 1,
            BattleOpacityHelper.applyOpacity(colors.separator(), opacity)
        );
        graphics.method_51439(
            font,
            row1Label,
            labelX,
            row1Y,
            BattleOpacityHelper.applyOpacity(colors.labelText(), opacity),
            false
        );
        graphics.method_51433(
            font,
            row1Value,
            valueX,
            row1Y,
            BattleOpacityHelper.applyOpacity(getSpeedColor(clientSpeed), opacity),
            false
        );
        graphics.method_51439(
            font,
            row2Label,
            labelX,
            row2Y,
            BattleOpacityHelper.applyOpacity(colors.labelText(), opacity),
            false
        );
        graphics.method_51433(
            font,
            row2Value,
            valueX,
            row2Y,
            BattleOpacityHelper.applyOpacity(getSpeedColor(serverSpeed), opacity),
            false
        );
        
        // Pops the matrix pushed before the z lift, restoring the pose for later rendering.
        graphics.method_51448().method_22909();
    }

    /**
     * Draws the popup texture stretched to a width that fits the text, then lays out the title and
     * two label/value rows, ellipsizing labels so the values always keep their right-hand space.
     */
    private static void renderClassicTooltip(
        class_332 graphics,
        class_327 font,
        class_2561 title,
        class_2561 row1Label,
        String row1Value,
        class_2561 row2Label,
        String row2Value,
        float clientSpeed,
        float serverSpeed
    ) {
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0f, 0.0f, 6000.0f);

        float opacity = BattleOpacityHelper.getBattleOpacity();
        // The texture's own size is the minimum popup size; its height is used as-is.
        int[] popupDimensions = getClassicPopupDimensions();
        int baseTooltipWidth = popupDimensions[0];
        int tooltipHeight = popupDimensions[1];

        String titleText = title.getString();
        String row1LabelText = row1Label.getString();
        String row2LabelText = row2Label.getString();

        int maxLabelWidth = Math.max(font.method_1727(row1LabelText), font.method_1727(row2LabelText));
        int maxValueWidth = Math.max(font.method_1727(row1Value), font.method_1727(row2Value));
        int requiredTitleWidth = font.method_1727(titleText) + CLASSIC_POPUP_TITLE_HORIZONTAL_PADDING;
        int requiredRowsWidth = CLASSIC_POPUP_LABEL_LEFT_PADDING
            + maxLabelWidth
            + CLASSIC_POPUP_VALUE_GAP
            + maxValueWidth
            + CLASSIC_POPUP_VALUE_RIGHT_PADDING;

        int maxTooltipWidth = Math.max(32, graphics.method_51421() - 8);
        // For example, with a base of 120, labels 70, values 12 and a title 60: rows need 7 + 70 +
        // 10 + 12 + 9 = 108 and the title needs 74, so the width is 120, capped at the screen
        // width minus 8 (never below 32).
        int tooltipWidth = Math.min(Math.max(baseTooltipWidth, Math.max(requiredTitleWidth, requiredRowsWidth)), maxTooltipWidth);

        // Positioning follows the same rules as the themed tooltip: centred above the button,
        // clamped to the sides, and flipped below it when there is no room above.
        int tooltipX = buttonX + (getButtonWidth() - tooltipWidth) / 2;
        int tooltipY = buttonY - tooltipHeight - 4;

        if (tooltipX < 4) tooltipX = 4;
        if (tooltipX + tooltipWidth > graphics.method_51421() - 4) {
            tooltipX = graphics.method_51421() - tooltipWidth - 4;
        }
        if (tooltipY < 4) tooltipY = buttonY + getButtonHeight() + 4;
        if (tooltipY + tooltipHeight > graphics.method_51443() - 4) {
            tooltipY = graphics.method_51443() - tooltipHeight - 4;
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The shader colour's alpha applies the battle opacity to the textured quad.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
        // The texture size is passed equal to the drawn size, so the whole image is stretched
        // across the computed popup width.
        graphics.method_25290(
            CLASSIC_POPUP_TEXTURE,
            tooltipX,
            tooltipY,
            0.0f,
            0.0f,
            tooltipWidth,
            tooltipHeight,
            tooltipWidth,
            tooltipHeight
        );
        // Resets the shader colour so later draws are not tinted by the opacity.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        int titleColor = BattleOpacityHelper.applyOpacity(0xFFFFFFFF, opacity);
        int labelColor = BattleOpacityHelper.applyOpacity(0xFFD4D4D4, opacity);
        int clientColor = BattleOpacityHelper.applyOpacity(getSpeedColor(clientSpeed), opacity);
        int serverColor = BattleOpacityHelper.applyOpacity(getSpeedColor(serverSpeed), opacity);

        // Reserve explicit rightward room for values through pixel padding before we fit labels.
        int rowMaxContentWidth = tooltipWidth - CLASSIC_POPUP_LABEL_LEFT_PADDING - CLASSIC_POPUP_VALUE_RIGHT_PADDING;
        int row1ValueWidth = font.method_1727(row1Value);
        int row2ValueWidth = font.method_1727(row2Value);
        // The label's room is whatever remains after the padding, that row's value and the gap;
        // continuing the earlier example, 120 - 16 - 12 - 10 = 82, which is enough for a 70-wide
        // label without an ellipsis.
        int row1LabelMaxWidth = Math.max(0, rowMaxContentWidth - row1ValueWidth - CLASSIC_POPUP_VALUE_GAP);
        int row2LabelMaxWidth = Math.max(0, rowMaxContentWidth - row2ValueWidth - CLASSIC_POPUP_VALUE_GAP);
        String row1FittedLabel = ellipsizeToWidth(font, row1LabelText, row1LabelMaxWidth);
        String row2FittedLabel = ellipsizeToWidth(font, row2LabelText, row2LabelMaxWidth);
        // The title is ellipsized only when the popup hit its screen-width cap.
        String fittedTitle = ellipsizeToWidth(font, titleText, Math.max(0, tooltipWidth - CLASSIC_POPUP_TITLE_HORIZONTAL_PADDING));

        // Centres using the width of the fitted title, not the original title.
        int titleX = tooltipX + (tooltipWidth - font.method_1727(fittedTitle)) / 2;
        // PNG popup layout: title in top row, each row with left label + right value.
        int titleY = tooltipY + 6;
        int labelX = tooltipX + CLASSIC_POPUP_LABEL_LEFT_PADDING;
        int row1Y = tooltipY + 18;
        int row2Y = tooltipY + 29;
        int row1ValueX = tooltipX + tooltipWidth - CLASSIC_POPUP_VALUE_RIGHT_PADDING - row1ValueWidth;
        int row2ValueX = tooltipX + tooltipWidth - CLASSIC_POPUP_VALUE_RIGHT_PADDING - row2ValueWidth;

        // These draws pass true for the shadow flag, unlike the themed tooltip.
        graphics.method_51433(font, fittedTitle, titleX, titleY, titleColor, true);
        graphics.method_51433(font, row1FittedLabel, labelX, row1Y, labelColor, true);
        graphics.method_51433(font, row1Value, row1ValueX, row1Y, clientColor, true);
        graphics.method_51433(font, row2FittedLabel, labelX, row2Y, labelColor, true);
        graphics.method_51433(font, row2Value, row2ValueX, row2Y, serverColor, true);

        graphics.method_51448().method_22909();
    }

    /**
     * Returns text cut down to fit maxWidth pixels, ending in "..." when it had to be cut; null,
     * empty text and a non-positive width all give an empty string.
     */
    private static String ellipsizeToWidth(class_327 font, String text, int maxWidth) {
        if (text == null || text.isEmpty() || maxWidth <= 0) {
            return "";
        }
        if (font.method_1727(text) <= maxWidth) {
            return text;
        }

        int ellipsisWidth = font.method_1727(TOOLTIP_ELLIPSIS);
        // When even the ellipsis does not fit, the text is cut hard to the width with no ellipsis.
        if (ellipsisWidth >= maxWidth) {
            return font.method_27523(text, maxWidth);
        }

        // Leaves room for the ellipsis: for example, a limit of 40 with an ellipsis that measures
        // 9 trims the text to 31 pixels before appending it.
        String trimmed = font.method_27523(text, maxWidth - ellipsisWidth);
        return trimmed + TOOLTIP_ELLIPSIS;
    }

    /**
     * Returns a fresh copy of the cached popup size each call, so callers cannot change the cache.
     */
    private static int[] getClassicPopupDimensions() {
        if (classicPopupWidth < 0 || classicPopupHeight < 0) {
            // Fallback sizes are cached too, so a failed read is not retried for the rest of the
            // session.
            int[] dimensions = loadTextureDimensions(CLASSIC_POPUP_TEXTURE, CLASSIC_POPUP_FALLBACK_WIDTH, CLASSIC_POPUP_FALLBACK_HEIGHT);
            classicPopupWidth = dimensions[0];
            classicPopupHeight = dimensions[1];
        }
        return new int[] { classicPopupWidth, classicPopupHeight };
    }

    /**
     * Reads the image's real pixel size from the resource manager, returning the fallback size
     * when there is no client, no resource or any error while reading.
     */
    private static int[] loadTextureDimensions(class_2960 texture, int fallbackWidth, int fallbackHeight) {
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return new int[] { fallbackWidth, fallbackHeight };
        }

        try {
            // Looks up the texture in the client's resource manager; if it is absent, the lookup
            // yields null and the fallback is returned below.
            class_3298 resource = mc.method_1478().method_14486(texture).orElse(null);
            if (resource == null) {
                return new int[] { fallbackWidth, fallbackHeight };
            }
            // try-with-resources closes both the stream and the decoded image once the size has
            // been read.
            try (
                InputStream inputStream = resource.method_14482();
                class_1011 image = class_1011.method_4309(inputStream);
            ) {
                return new int[] { image.method_4307(), image.method_4323() };
            }
        } catch (Throwable ignored) {
            return new int[] { fallbackWidth, fallbackHeight };
        }
    }

    /**
     * Draws the top half of the classic texture as the button, then the speed label with a
     * one-pixel offset shadow.
     */
    private static void renderClassicButton(
        class_332 graphics,
        class_327 font,
        String speedText,
        int textColor,
        float opacity,
        int buttonWidth,
        int buttonHeight
    ) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
        graphics.method_25290(
            CLASSIC_BUTTON_TEXTURE,
            buttonX,
            buttonY,
            0.0f,
            0.0f,
            buttonWidth,
            buttonHeight,
            CLASSIC_TEXTURE_WIDTH,
            CLASSIC_TEXTURE_HEIGHT
        );
        // Resets the shader colour so the text and later draws are not faded twice.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        int appliedTextColor = BattleOpacityHelper.applyOpacity(textColor, opacity);
        int textX = buttonX + (buttonWidth - font.method_1727(speedText)) / 2;
        int textY = buttonY + (buttonHeight - font.field_2000) / 2 + TEXT_CENTER_Y_VISUAL_OFFSET;
        // The shadow copy is drawn first, one pixel down and right, so the coloured label covers
        // it.
        graphics.method_51433(font, speedText, textX + 1, textY + 1, DROP_SHADOW, false);
        graphics.method_51433(font, speedText, textX, textY, appliedTextColor, false);
    }

    /**
     * Draws the themed button with a shadow, a gradient fill, a border, an inner line and a
     * highlight, using the same layering as the themed tooltip.
     */
    private static void renderCustomButton(
        class_332 graphics,
        class_327 font,
        String speedText,
        int textColor,
        float opacity,
        ThemeColors colors,
        int buttonWidth,
        int buttonHeight
    ) {
        int shadow = BattleOpacityHelper.applyOpacity(DROP_SHADOW, opacity);
        graphics.method_25294(buttonX + 1, buttonY + 1, buttonX + buttonWidth + 1, buttonY + buttonHeight + 1, shadow);

        int bgTop = BattleOpacityHelper.applyOpacity(colors.bgTop(), opacity);
        int bgBottom = BattleOpacityHelper.applyOpacity(colors.bgBottom(), opacity);
        graphics.method_25296(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight, bgTop, bgBottom);

        int borderOuter = BattleOpacityHelper.applyOpacity(colors.borderOuter(), opacity);
        int borderInner = BattleOpacityHelper.applyOpacity(colors.borderInner(), opacity);
        graphics.method_25294(buttonX, buttonY, buttonX + buttonWidth, buttonY + 1, borderOuter);
        graphics.method_25294(buttonX, buttonY + buttonHeight - 1, buttonX + buttonWidth, buttonY + buttonHeight, borderOuter);
        graphics.method_25294(buttonX, buttonY, buttonX + 1, buttonY + buttonHeight, borderOuter);
        graphics.method_25294(buttonX + buttonWidth - 1, buttonY, buttonX + buttonWidth, buttonY + buttonHeight, borderOuter);

        graphics.method_25294(buttonX + 1, buttonY + 1, buttonX + buttonWidth - 1, buttonY + 2, borderInner);
        int highlight = BattleOpacityHelper.applyOpacity(colors.highlight(), opacity);
        graphics.method_25294(buttonX + 2, buttonY + 2, buttonX + buttonWidth - 2, buttonY + 3, highlight);

        // Centres inside the one-pixel border, then adds the visual x nudge.
        int textX = buttonX + 1 + ((buttonWidth - 2) - font.method_1727(speedText)) / 2 + TEXT_CENTER_X_VISUAL_OFFSET;
        int textY = buttonY + (buttonHeight - font.field_2000) / 2 + TEXT_CENTER_Y_VISUAL_OFFSET;
        int appliedTextColor = BattleOpacityHelper.applyOpacity(textColor, opacity);
        graphics.method_51433(font, speedText, textX, textY, appliedTextColor, false);
    }

    /**
     * Polls the raw window state instead of receiving click events, and fires only when the button
     * goes from up to down while hovered.
     */
    private static void handleInput(class_310 mc, int mouseX, int mouseY) {
        long windowHandle = mc.method_22683().method_4490();
        boolean isMouseDown = GLFW.glfwGetMouseButton(windowHandle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;

        // Edge detection means holding the button down cycles only once, and a press that starts
        // off the button does not fire when the cursor is dragged onto it.
        if (isMouseDown && !wasMouseDown && isHovered) {
            onClick();
        }

        // Updated every frame whether or not the button is hovered, so the next frame compares
        // against the real previous state.
        wasMouseDown = isMouseDown;
    }

    /**
     * Cycles the speed and persists it first, then plays the click sound and logs the new value.
     */
    private static void onClick() {
        cycleSpeed();
        
        // Play click sound
        class_310.method_1551().method_1483()
            .method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
        
        CobblemonBattleInfoClient.debug("Battle speed changed to {}x", BattleExtrasConfig.getBattleAnimationSpeed());
    }

    /**
     * Buckets the current speed at the midpoints, so off-grid stored values still advance; for
     * example, 1.7 counts as 2x and becomes 3.0, and anything at 3.5 or above wraps to 1.0.
     */
    private static void cycleSpeed() {
        float currentSpeed = BattleExtrasConfig.getBattleAnimationSpeed();
        float newSpeed;

        if (currentSpeed < 1.5f) {
            newSpeed = 2.0f;
        } else if (currentSpeed < 2.5f) {
            newSpeed = 3.0f;
        } else if (currentSpeed < 3.5f) {
            newSpeed = 4.0f;
        } else {
            newSpeed = 1.0f;
        }

        // Writes the new speed into the shared config object and saves it, so it takes effect
        // immediately and persists.
        BattleExtrasConfig.get().battleAnimationSpeed = newSpeed;
        BattleExtrasConfig.save();
    }

    /**
     * Uses the same midpoint buckets as cycleSpeed, so the label always matches the step the next
     * click moves from; for example, 0.5 shows "1x".
     */
    private static String getSpeedText(float speed) {
        if (speed < 1.5f) return "1x";
        if (speed < 2.5f) return "2x";
        if (speed < 3.5f) return "3x";
        return "4x";
    }

    /**
     * 1x uses the theme's header text colour; the faster steps use fixed green, yellow and red.
     */
    private static int getSpeedColor(float speed) {
        if (speed < 1.5f) return BattleUiThemePalette.getActiveBattleLogTheme().headerText();
        if (speed < 2.5f) return 0xFF55FF55;
        if (speed < 3.5f) return 0xFFFFFF55;
        return 0xFFFF5555;
    }

    /**
     * The button size depends on the current style setting, so it changes immediately when the
     * style is toggled.
     */
    private static int getButtonWidth() {
        return BattleExtrasConfig.isClassicBattleSpeedButtonEnabled()
            ? CLASSIC_BUTTON_WIDTH
            : CUSTOM_BUTTON_WIDTH;
    }

    private static int getButtonHeight() {
        return BattleExtrasConfig.isClassicBattleSpeedButtonEnabled()
            ? CLASSIC_BUTTON_HEIGHT
            : CUSTOM_BUTTON_HEIGHT;
    }

    /**
     * Builds the panel colours from the active battle log theme; hover raises the alpha values and
     * shifts the gradient mix ratios.
     */
    private static ThemeColors getThemeColors(boolean hovered) {
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        // For example, when not hovered the top colour is 32% of the panel gradient mixed into the
        // light header background, with its alpha set to 0xD8.
        int bgTop = withAlpha(mixColors(theme.headerBgLight(), theme.panelBgGradient(), hovered ? 0.42f : 0.32f), hovered ? 0xEE : 0xD8);
        int bgBottom = withAlpha(mixColors(theme.headerBg(), theme.panelBgBottom(), hovered ? 0.52f : 0.62f), hovered ? 0xEE : 0xD8);
        int borderOuter = withAlpha(hovered ? theme.borderHighlight() : theme.borderColor(), hovered ? 0xE6 : 0xCC);
        int borderInner = withAlpha(mixColors(theme.borderColor(), theme.headerAccent(), 0.35f), hovered ? 0xA4 : 0x88);
        int highlight = withAlpha(theme.headerAccent(), hovered ? 0x84 : 0x5E);
        // The separator and label colours do not depend on hover.
        int separator = withAlpha(theme.borderColor(), 0x7C);
        int labelText = withAlpha(theme.dimText(), 0xFF);

        return new ThemeColors(
            bgTop,
            bgBottom,
            borderOuter,
            borderInner,
            highlight,
            theme.headerText(),
            separator,
            labelText
        );
    }

    /**
     * Linearly interpolates each ARGB channel from colorA toward colorB, with the ratio clamped to
     * the range 0 to 1.
     */
    private static int mixColors(int colorA, int colorB, float ratio) {
        float clampedRatio = Math.max(0f, Math.min(1f, ratio));
        float inverse = 1f - clampedRatio;

        // Each channel is truncated toward zero; for example, mixing 0 and 255 at 0.25 gives
        // 63.75, which becomes 63.
        int a = (int) (((colorA >>> 24) & 0xFF) * inverse + ((colorB >>> 24) & 0xFF) * clampedRatio);
        int r = (int) (((colorA >>> 16) & 0xFF) * inverse + ((colorB >>> 16) & 0xFF) * clampedRatio);
        int g = (int) (((colorA >>> 8) & 0xFF) * inverse + ((colorB >>> 8) & 0xFF) * clampedRatio);
        int b = (int) ((colorA & 0xFF) * inverse + (colorB & 0xFF) * clampedRatio);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Replaces the top byte with the given alpha and keeps the RGB; for example, 0x12345678 with
     * alpha 0xD8 gives 0xD8345678.
     */
    private static int withAlpha(int rgbOrArgb, int alpha) {
        return ((alpha & 0xFF) << 24) | (rgbOrArgb & 0x00FFFFFF);
    }
}
