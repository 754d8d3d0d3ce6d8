// Stand-in for Minecraft 1.21.1's PacketCodecs (intermediary net.minecraft.class_9135).
package net.minecraft;

/**
 * VAR_INT pairs readInt with writeInt, whereas Minecraft's VAR_INT uses the variable-length VarInt
 * form of one to five bytes.
 */
public interface class_9135 {
    /** BOOL */
    class_9139<class_2540, Boolean> field_48547 = of(class_2540::readBoolean, class_2540::writeBoolean);
    /** FLOAT */
    class_9139<class_2540, Float> field_48552 = of(class_2540::readFloat, class_2540::writeFloat);
    /** VAR_INT */
    class_9139<class_2540, Integer> field_48550 = of(class_2540::readInt, class_2540::writeInt);
    /** STRING */
    class_9139<class_2540, String> field_48554 = of(class_2540::method_19772, class_2540::method_10814);

    /** toList */
    static <B extends class_2540, V> class_9139.class_9140<B, V, java.util.List<V>> method_56363() {
        return class_9139::listOf;
    }

    private static <V> class_9139<class_2540, V> of(java.util.function.Function<class_2540, V> read,
                                                    java.util.function.BiConsumer<class_2540, V> write) {
        return new class_9139<>() {
            @Override
            public V decode(class_2540 buf) {
                return read.apply(buf);
            }

            @Override
            public void encode(class_2540 buf, V value) {
                write.accept(buf, value);
            }
        };
    }
}
