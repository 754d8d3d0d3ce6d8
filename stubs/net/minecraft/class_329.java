// Stand-in for Minecraft 1.21.1's InGameHud (intermediary net.minecraft.class_329): here only its chat.
package net.minecraft;

public class class_329 {
    private final class_338 chatHud = new class_338();

    /** getChatHud */
    public class_338 method_1743() {
        return chatHud;
    }
}
