// Stand-in for Minecraft 1.21.1's ChatHud (intermediary net.minecraft.class_338): keeps the messages added, in order,
// for the host to print.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    private final List<class_2561> messages = new ArrayList<>();

    /** addMessage */
    public void method_1812(class_2561 message) {
        // Unbounded here; the game's chat keeps at most 100 messages.
        messages.add(message);
    }

    public List<class_2561> messages() {
        return messages;
    }
}
