// Stand-in for Minecraft 1.21.1's TextRenderer (intermediary net.minecraft.class_327): every character is 6 pixels
// wide and a line is 9 pixels high.
package net.minecraft;

public class class_327 {
    public static final int CHAR_WIDTH = 6;

    /** fontHeight */
    public final int field_2000 = 9;

    /** getWidth(String) */
    public int method_1727(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** getWidth(StringVisitable) */
    public int method_27525(class_5348 text) {
        return text == null ? 0 : method_1727(text.getString());
    }

    /** wrapLines: the text broken into lines of at most maxWidth, at spaces */
    public java.util.List<class_5481> method_1728(class_5348 text, int maxWidth) {
        class_5251 color = text instanceof class_2561 styled ? styled.method_10866().method_10973() : null;
        int rgb = color != null ? color.method_27716() : 0xFFFFFF;
        java.util.List<class_5481> lines = new java.util.ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && method_1727(line + " " + word) > maxWidth) {
                lines.add(new class_5481(line.toString(), rgb));
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        lines.add(new class_5481(line.toString(), rgb));
        return lines;
    }

    /** trimToWidth(String, int) */
    public String method_27523(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.length() <= chars ? text : text.substring(0, chars);
    }
}
