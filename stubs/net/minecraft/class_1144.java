// Stand-in for Minecraft 1.21.1's SoundManager (intermediary net.minecraft.class_1144): keeps what was played.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    private final List<class_1113> played = new ArrayList<>();

    /** play */
    public void method_4873(class_1113 sound) {
        played.add(sound);
    }

    public List<class_1113> played() {
        return played;
    }
}
