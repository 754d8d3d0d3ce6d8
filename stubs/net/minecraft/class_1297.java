// Stand-in for Minecraft 1.21.1's Entity (intermediary net.minecraft.class_1297): a UUID and a name.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final UUID uuid;
    private final class_2561 name;

    public class_1297(UUID uuid, class_2561 name) {
        this.uuid = uuid;
        this.name = name;
    }

    /** getUuid */
    public UUID method_5667() {
        return uuid;
    }

    /** getName */
    public class_2561 method_5477() {
        return name;
    }
}
