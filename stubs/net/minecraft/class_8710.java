// Stand-in for Minecraft 1.21.1's CustomPayload (intermediary net.minecraft.class_8710): a mod packet with its id.
package net.minecraft;

public interface class_8710 {
    /** getId */
    class_9154<? extends class_8710> method_56479();

    /** CustomPayload.Id */
    record class_9154<T extends class_8710>(class_2960 id) {
    }

    /** CustomPayload.Type: an id with its codec */
    record class_9155<B extends class_2540, T extends class_8710>(class_9154<T> id, class_9139<B, T> codec) {
    }
}
