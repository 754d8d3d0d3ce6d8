// Stand-in for Minecraft 1.21.1's Text (intermediary net.minecraft.class_2561): content, style and siblings.
package net.minecraft;

import java.util.List;

public interface class_2561 extends class_5348 {

    /** getContent */
    class_7417 method_10851();

    /** getStyle */
    class_2583 method_10866();

    /** getSiblings */
    List<class_2561> method_10855();

    /** The whole text as a plain string: its content, then each sibling. */
    default String getString() {
        StringBuilder out = new StringBuilder(method_10851().asString());
        for (class_2561 sibling : method_10855()) out.append(sibling.getString());
        return out.toString();
    }

    /** Text.literal */
    static class_5250 method_43470(String string) {
        return class_5250.method_43477(new class_8828.class_2585(string));
    }

    /** Text.translatable */
    static class_5250 method_43471(String key) {
        return class_5250.method_43477(new class_2588(key, new Object[0]));
    }

    /** Text.translatable with arguments */
    static class_5250 method_43469(String key, Object... args) {
        return class_5250.method_43477(new class_2588(key, args));
    }

    /** Text.empty */
    static class_5250 method_43473() {
        return method_43470("");
    }
}
