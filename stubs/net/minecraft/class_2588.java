// Stand-in for Minecraft 1.21.1's TranslatableTextContent (intermediary net.minecraft.class_2588):
// a translation key and its arguments, resolved through the stand-in Language.
package net.minecraft;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class class_2588 implements class_7417 {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    /** getKey */
    public String method_11022() {
        return key;
    }

    /** getArgs */
    public Object[] method_11023() {
        return args;
    }

    @Override
    public String asString() {
        String template = class_2477.method_10517().method_48307(key);
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(template);
        int next = 0;
        int last = 0;
        while (m.find()) {
            out.append(template, last, m.start());
            last = m.end();
            if ("%".equals(m.group(2))) {
                out.append('%');
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An index past the arguments gives an empty string here, unlike Minecraft, which
            // shows the whole template unformatted.
            Object arg = index < args.length ? args[index] : "";
            out.append(arg instanceof class_2561 text ? text.getString() : String.valueOf(arg));
        }
        return out.append(template.substring(last)).toString();
    }
}
