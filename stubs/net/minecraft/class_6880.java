// Stand-in for Minecraft 1.21.1's RegistryEntry (intermediary net.minecraft.class_6880): a value held by a registry.
package net.minecraft;

public interface class_6880<T> {

    /** RegistryEntry.Reference */
    class class_6883<T> implements class_6880<T> {
        private final T value;

        public class_6883(T value) {
            this.value = value;
        }
    }
}
