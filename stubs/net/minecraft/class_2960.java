// Stand-in for Minecraft 1.21.1's Identifier (intermediary net.minecraft.class_2960): a namespace and a path.
package net.minecraft;

public final class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Identifier.of(namespace, path) */
    public static class_2960 method_60655(String namespace, String path) {
        // Nothing is checked here, while Minecraft's Identifier.of throws on characters outside
        // the allowed sets.
        return new class_2960(namespace, path);
    }

    /** Identifier.of("namespace:path"), namespace "minecraft" when none is given. */
    public static class_2960 method_60654(String id) {
        class_2960 parsed = method_12829(id);
        if (parsed == null) throw new IllegalArgumentException("Invalid identifier: " + id);
        return parsed;
    }

    /** Identifier.tryParse: null when the text is not a valid identifier. */
    public static class_2960 method_12829(String id) {
        if (id == null) return null;
        int colon = id.indexOf(':');
        String ns = colon >= 0 ? id.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        if (!ns.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9/._-]+")) return null;
        return new class_2960(ns, path);
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(class_2960 o) {
        // This compares the whole namespace:path text, while Minecraft's Identifier orders by path
        // first, then by namespace.
        return toString().compareTo(o.toString());
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
