// Stand-in for Minecraft 1.21.1's PacketByteBuf (intermediary net.minecraft.class_2540): bytes written, then read
// back in the same order.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class class_2540 {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    private DataInputStream in() {
        // The bytes are copied at the first read, so anything written after that is never read
        // back, unlike Minecraft's single Netty buffer.
        if (in == null) in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        return in;
    }

    public class_2540 writeBoolean(boolean value) {
        try { out.writeBoolean(value); } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }

    public boolean readBoolean() {
        try { return in().readBoolean(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public class_2540 writeFloat(float value) {
        try { out.writeFloat(value); } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }

    public float readFloat() {
        try { return in().readFloat(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public class_2540 writeInt(int value) {
        try { out.writeInt(value); } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }

    public int readInt() {
        try { return in().readInt(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** writeString */
    public class_2540 method_10814(String value) {
        // This is Java's modified UTF-8 with a two-byte length, not Minecraft's VarInt-prefixed
        // UTF-8.
        try { out.writeUTF(value); } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }

    /** readString */
    public String method_19772() {
        try { return in().readUTF(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
