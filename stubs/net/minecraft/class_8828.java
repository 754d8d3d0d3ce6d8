// Stand-in for Minecraft 1.21.1's PlainTextContent (intermediary net.minecraft.class_8828): literal text.
package net.minecraft;

public interface class_8828 extends class_7417 {

    /** PlainTextContent.Literal */
    record class_2585(String string) implements class_8828 {
        @Override
        public String asString() {
            return string;
        }
    }
}
