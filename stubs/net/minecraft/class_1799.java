// Stand-in for Minecraft 1.21.1's ItemStack (intermediary net.minecraft.class_1799).
package net.minecraft;

public class class_1799 {
    /** ItemStack.EMPTY */
    public static final class_1799 field_8037 = new class_1799(null);

    private final class_1792 item;

    public class_1799(class_1792 item) {
        this.item = item;
    }

    /** isEmpty */
    public boolean method_7960() {
        return item == null;
    }

    /** getName: the item's translated name (item.NAMESPACE.PATH) */
    public class_2561 method_7964() {
        return item == null ? class_2561.method_43471("block.minecraft.air")
                : class_2561.method_43471("item." + item.id().method_12836() + "." + item.id().method_12832());
    }

    /** getItem */
    public class_1792 method_7909() {
        return item;
    }
}
