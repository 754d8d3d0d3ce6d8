// Stand-in for Minecraft 1.21.1's EntryListWidget (intermediary net.minecraft.class_350): a scrolling list of rows of
// one height, each drawn at its place and given the clicks that land on it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_350<E extends class_350.class_351<E>> extends class_339 implements class_4069 {
    /** client */
    protected final class_310 field_22740;
    /** itemHeight */
    protected final int field_22741;
    private final List<E> entries = new ArrayList<>();
    private double scrollAmount;
    private class_364 focused;
    private boolean dragging;

    protected class_350(class_310 client, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, class_2561.method_43473());
        this.field_22740 = client;
        this.field_22741 = itemHeight;
    }

    /** addEntry */
    protected int method_25321(E entry) {
        entries.add(entry);
        entry.list = this;
        return entries.size() - 1;
    }

    @Override
    public List<E> method_25396() {
        return entries;
    }

    /** getRowWidth */
    public int method_25322() {
        return 220;
    }

    /** getRowLeft */
    public int method_25342() {
        return method_46426() + field_22758 / 2 - method_25322() / 2 + 2;
    }

    /** getScrollbarX */
    protected int method_25329() {
        return method_46426() + field_22758 / 2 + 124;
    }

    /** drawHeaderAndFooterSeparators */
    protected void method_57715(class_332 context) {
    }

    /** drawMenuListBackground */
    protected void method_57713(class_332 context) {
    }

    /** getScrollAmount */
    public double method_25341() {
        return scrollAmount;
    }

    /** setScrollAmount, kept within the list */
    public void method_25307(double amount) {
        int maxScroll = Math.max(0, entries.size() * field_22741 + 4 - field_22759);
        scrollAmount = Math.max(0, Math.min(maxScroll, amount));
    }

    /** getRowTop */
    protected int method_25337(int index) {
        return method_46427() + 4 - (int) scrollAmount + index * field_22741;
    }

    private E entryAt(double mouseX, double mouseY) {
        int left = method_25342();
        if (mouseX < left || mouseX > left + method_25322() || mouseY < method_46427() || mouseY >= method_46427() + field_22759) return null;
        int index = (int) Math.floor((mouseY - method_46427() - 4 + scrollAmount) / field_22741);
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // No scrollbar and no highlight of a selected row are drawn, unlike Minecraft's list,
        // which draws a scrollbar whenever the rows overflow the box.
        method_57713(context);
        context.method_44379(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759);
        int left = method_25342();
        int width = method_25322();
        for (int i = 0; i < entries.size(); i++) {
            int top = method_25337(i);
            if (top + field_22741 < method_46427() || top > method_46427() + field_22759) continue;
            E entry = entries.get(i);
            entry.method_25343(context, i, top, left, width, field_22741 - 4, mouseX, mouseY, entryAt(mouseX, mouseY) == entry, delta);
        }
        context.method_44380();
        method_57715(context);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Any mouse button reaches the entry and there is no scrollbar to drag, while Minecraft's
        // list first checks the button and lets a click on its scrollbar start scrolling.
        E entry = entryAt(mouseX, mouseY);
        if (entry == null || !entry.method_25402(mouseX, mouseY, button)) return false;
        method_25395(entry);
        method_25398(true);
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        method_25307(scrollAmount - verticalAmount * field_22741 / 2.0);
        return true;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return mouseX >= method_46426() && mouseX < method_46426() + field_22758
                && mouseY >= method_46427() && mouseY < method_46427() + field_22759;
    }

    /** getFocused, as the entry type */
    @SuppressWarnings("unchecked")
    protected E method_25336() {
        return (E) focused;
    }

    @Override
    public class_364 method_25399() {
        return focused;
    }

    @Override
    public void method_25395(class_364 focused) {
        // This only stores the child, while Minecraft's list also makes the focused entry its
        // selected one.
        this.focused = focused;
    }

    @Override
    public boolean method_25397() {
        return dragging;
    }

    @Override
    public void method_25398(boolean dragging) {
        this.dragging = dragging;
    }

    /** EntryListWidget.Entry */
    public abstract static class class_351<E extends class_351<E>> implements class_364 {
        class_350<E> list;

        /** render */
        public abstract void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight,
                                          int mouseX, int mouseY, boolean hovered, float tickDelta);

        @Override
        public boolean method_25405(double mouseX, double mouseY) {
            return list != null && list.entryAt(mouseX, mouseY) == this;
        }
    }
}
