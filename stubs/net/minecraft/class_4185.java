// Stand-in for Minecraft 1.21.1's ButtonWidget (intermediary net.minecraft.class_4185): runs its press action.
package net.minecraft;

import java.util.function.Supplier;

public class class_4185 extends class_4264 {
    /** DEFAULT_NARRATION_SUPPLIER */
    protected static final class_7841 field_40754 = Supplier::get;

    protected final class_4241 field_22767;
    /**
     * This field is stored but never read here, while Minecraft uses it to build the button's
     * narration.
     */
    protected final class_7841 field_40755;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narrationSupplier) {
        super(x, y, width, height, message);
        this.field_22767 = onPress;
        this.field_40755 = narrationSupplier;
    }

    @Override
    public void method_25306() {
        field_22767.onPress(this);
    }

    /** ButtonWidget.PressAction */
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** ButtonWidget.NarrationSupplier */
    public interface class_7841 {
        class_5250 createNarrationMessage(Supplier<class_5250> textSupplier);
    }
}
