// Stand-in for Minecraft 1.21.1's ElementListWidget (intermediary net.minecraft.class_4265): a list whose rows hold
// widgets.
package net.minecraft;

import java.util.List;

public abstract class class_4265<E extends class_4265.class_4266<E>> extends class_350<E> {

    protected class_4265(class_310 client, int width, int height, int y, int itemHeight) {
        super(client, width, height, y, itemHeight);
    }

    /** ElementListWidget.Entry: a row with child widgets */
    public abstract static class class_4266<E extends class_4266<E>> extends class_350.class_351<E> implements class_4069 {
        private class_364 focused;
        private boolean dragging;

        /** selectableChildren */
        public abstract List<? extends class_6379> method_37025();

        @Override
        public class_364 method_25399() {
            return focused;
        }

        @Override
        public void method_25395(class_364 focused) {
            // Only stores the element; Minecraft also unfocuses the old one and focuses the new
            // one.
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
    }
}
