// Stand-in for Cobblemon 1.7's BattleMessagePane: BattleGUI's battle log, the battle message queue's lines in a list
// inside a frame at the bottom right, 4 lines high, twice that when expanded (the companion's private expanded, a
// private static field shared by every pane). It follows the queue: each line is added as it comes, and the list keeps to its bottom when it was
// there. Mixin injection points: renderWidget HEAD (cancellable), BattleMessageLine.render HEAD (cancellable).
package com.cobblemon.mod.common.client.gui.battle.widgets;

import com.cobblemon.mod.common.client.battle.ClientBattleMessageQueue;

import net.fabricmc.loader.impl.MixinWeaver;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_350;
import net.minecraft.class_5481;

public class BattleMessagePane extends class_350<BattleMessagePane.BattleMessageLine> {
    public static final int LINE_HEIGHT = 10;
    public static final int LINE_WIDTH = 146;
    public static final int FRAME_WIDTH = 169;
    public static final int FRAME_HEIGHT = 55;
    public static final int FRAME_EXPANDED_HEIGHT = 101;
    public static final int TEXT_BOX_WIDTH = 153;
    public static final int TEXT_BOX_HEIGHT = 46;

    private static final class_2960 FRAME = class_2960.method_60655("cobblemon", "textures/gui/battle/battle_log.png");
    private static final class_2960 FRAME_EXPANDED = class_2960.method_60655("cobblemon", "textures/gui/battle/battle_log_expanded.png");
    private static boolean expanded;

    public BattleMessagePane(ClientBattleMessageQueue messageQueue) {
        super(class_310.method_1551(), TEXT_BOX_WIDTH, TEXT_BOX_HEIGHT, 1, LINE_HEIGHT);
        correctSize();
        messageQueue.subscribe(line -> {
            boolean fullyScrolled = maxScroll() - method_25341() < 10;
            method_25321(new BattleMessageLine(line));
            if (fullyScrolled) method_25307(maxScroll());
        });
    }

    private int maxScroll() {
        return Math.max(0, method_25396().size() * field_22741 + 4 - field_22759);
    }

    private int frameHeight() {
        return expanded ? FRAME_EXPANDED_HEIGHT : FRAME_HEIGHT;
    }

    private int appropriateX() {
        return field_22740.method_22683().method_4486() - (FRAME_WIDTH + 12);
    }

    private int appropriateY() {
        return field_22740.method_22683().method_4502() - (30 + frameHeight());
    }

    private void correctSize() {
        field_22759 = expanded ? TEXT_BOX_HEIGHT * 2 : TEXT_BOX_HEIGHT;
        method_46421(appropriateX() + 8);
        method_46419(appropriateY() + 6);
        method_25307(method_25341());
    }

    @Override
    public int method_25322() {
        return LINE_WIDTH;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        if (MixinWeaver.inject(this, "method_48579", "HEAD", context, mouseX, mouseY, delta).isCancelled()) return;
        correctSize();
        context.method_25290(expanded ? FRAME_EXPANDED : FRAME, appropriateX(), appropriateY(), 0, 0,
                FRAME_WIDTH, frameHeight(), FRAME_WIDTH, frameHeight());
        super.method_48579(context, mouseX, mouseY, delta);
    }

    /** One line of the log. */
    public static class BattleMessageLine extends class_350.class_351<BattleMessageLine> {
        private final class_5481 line;

        public BattleMessageLine(class_5481 line) {
            this.line = line;
        }

        public class_5481 getLine() {
            return line;
        }

        @Override
        public void method_25343(class_332 context, int index, int rowTop, int rowLeft, int rowWidth, int rowHeight,
                                 int mouseX, int mouseY, boolean isHovered, float partialTicks) {
            if (MixinWeaver.inject(this, "method_25343", "HEAD", context, index, rowTop, rowLeft, rowWidth, rowHeight,
                    mouseX, mouseY, isHovered, partialTicks).isCancelled()) return;
            context.method_51430(class_310.method_1551().field_1772, line, rowLeft, rowTop, 0xFFFFFFFF, true);
        }
    }
}
