// Stand-in for Minecraft 1.21.1's ClientWorld (intermediary net.minecraft.class_638): its time and entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 {
    private final List<class_1297> entities = new ArrayList<>();
    private final class_5455 registryManager = new class_5455();
    private long time;

    /** getTime */
    public long method_8510() {
        return time;
    }

    public void tick() {
        time++;
    }

    /** getEntities */
    public Iterable<class_1297> method_18112() {
        return entities;
    }

    /** getRegistryManager */
    public class_5455 method_30349() {
        return registryManager;
    }
}
