// Stand-in for Minecraft 1.20.1's PacketByteBuf (class_2540): strings as a VarInt length and UTF-8
// bytes, over a Netty buffer.
package net.minecraft;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    /** Host side: each delivery reads its own copy of the bytes written so far. */
    public class_2540 copyForDelivery() {
        return new class_2540(buf.copy());
    }

    public class_2540 method_10814(String string) {
        // No 32767-character limit is checked here, unlike the game, which throws an
        // EncoderException.
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public String method_19772() {
        int length = readVarInt();
        // Only the readable bytes bound the length here, with no 32767-character limit; the game
        // throws DecoderException.
        if (length < 0 || length > buf.readableBytes()) {
            throw new IllegalStateException("The received string length is invalid: " + length);
        }
        String string = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.skipBytes(length);
        return string;
    }

    public class_2540 writeInt(int value) {
        buf.writeInt(value);
        return this;
    }

    public int readInt() {
        return buf.readInt();
    }

    public class_2540 writeLong(long value) {
        buf.writeLong(value);
        return this;
    }

    public long readLong() {
        return buf.readLong();
    }

    private void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    private int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }
}
