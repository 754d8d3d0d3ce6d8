// Stand-in for Minecraft 1.21.1's PacketCodec (intermediary net.minecraft.class_9139): writes a value to a buffer and
// reads it back.
package net.minecraft;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function5;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface class_9139<B, V> {
    /** decode */
    V decode(B buf);

    /** encode */
    void encode(B buf, V value);

    /** collect: this codec turned into one of a collection of its values */
    default <T> class_9139<B, T> method_56433(class_9140<B, V, T> function) {
        return function.apply(this);
    }

    /** PacketCodec.ResultFunction */
    interface class_9140<B, S, T> {
        class_9139<B, T> apply(class_9139<B, S> codec);
    }

    /** A list: its size, then each element. */
    static <B extends class_2540, V> class_9139<B, List<V>> listOf(class_9139<? super B, V> element) {
        return new class_9139<>() {
            @Override
            public List<V> decode(B buf) {
                int size = buf.readInt();
                List<V> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) list.add(element.decode(buf));
                return list;
            }

            @Override
            public void encode(B buf, List<V> list) {
                // Writes the size as a fixed four-byte int, where Minecraft's list codecs write a
                // VarInt, so these bytes differ from the game's for the same list.
                buf.writeInt(list.size());
                for (V value : list) element.encode(buf, value);
            }
        };
    }

    /** PacketCodec.tuple with two fields */
    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> codec1, Function<C, T1> from1,
                                                       class_9139<? super B, T2> codec2, Function<C, T2> from2,
                                                       BiFunction<T1, T2, C> to) {
        return new class_9139<>() {
            @Override
            public C decode(B buf) {
                T1 a = codec1.decode(buf);
                return to.apply(a, codec2.decode(buf));
            }

            @Override
            public void encode(B buf, C value) {
                codec1.encode(buf, from1.apply(value));
                codec2.encode(buf, from2.apply(value));
            }
        };
    }

    /** PacketCodec.tuple with three fields */
    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> codec1, Function<C, T1> from1,
                                                           class_9139<? super B, T2> codec2, Function<C, T2> from2,
                                                           class_9139<? super B, T3> codec3, Function<C, T3> from3,
                                                           Function3<T1, T2, T3, C> to) {
        return new class_9139<>() {
            @Override
            public C decode(B buf) {
                T1 a = codec1.decode(buf);
                T2 b = codec2.decode(buf);
                return to.apply(a, b, codec3.decode(buf));
            }

            @Override
            public void encode(B buf, C value) {
                codec1.encode(buf, from1.apply(value));
                codec2.encode(buf, from2.apply(value));
                codec3.encode(buf, from3.apply(value));
            }
        };
    }

    /** PacketCodec.tuple with five fields */
    static <B, C, T1, T2, T3, T4, T5> class_9139<B, C> method_56906(class_9139<? super B, T1> codec1, Function<C, T1> from1,
                                                                   class_9139<? super B, T2> codec2, Function<C, T2> from2,
                                                                   class_9139<? super B, T3> codec3, Function<C, T3> from3,
                                                                   class_9139<? super B, T4> codec4, Function<C, T4> from4,
                                                                   class_9139<? super B, T5> codec5, Function<C, T5> from5,
                                                                   Function5<T1, T2, T3, T4, T5, C> to) {
        return new class_9139<>() {
            @Override
            public C decode(B buf) {
                T1 a = codec1.decode(buf);
                T2 b = codec2.decode(buf);
                T3 c = codec3.decode(buf);
                T4 d = codec4.decode(buf);
                return to.apply(a, b, c, d, codec5.decode(buf));
            }

            @Override
            public void encode(B buf, C value) {
                codec1.encode(buf, from1.apply(value));
                codec2.encode(buf, from2.apply(value));
                codec3.encode(buf, from3.apply(value));
                codec4.encode(buf, from4.apply(value));
                codec5.encode(buf, from5.apply(value));
            }
        };
    }
}
