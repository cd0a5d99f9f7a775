// Stand-in for the host (Minecraft 1.21.1), not the real class: buffer codecs; a string is its UTF-8 byte
// length as an int, then the bytes.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, s) -> {
                byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
                buf.writeInt(bytes.length);
                buf.writeBytes(bytes);
            },
            buf -> buf.readCharSequence(buf.readInt(), StandardCharsets.UTF_8).toString());
}
