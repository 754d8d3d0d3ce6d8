// Stand-in for Minecraft 1.21.1's SystemToast (intermediary net.minecraft.class_370): a title and a description shown
// for a while.
package net.minecraft;

public record class_370(class_9037 type, class_2561 title, class_2561 description) implements class_368 {

    /** create */
    public static class_370 method_29047(class_310 client, class_9037 type, class_2561 title, class_2561 description) {
        return new class_370(type, title, description);
    }

    /** SystemToast.Type: how long the toast shows */
    public record class_9037(long displayDuration) {
    }
}
