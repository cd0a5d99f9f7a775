// Stand-in for the host (Minecraft 1.21.1), not the real class: writes a value to a buffer and reads it back.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    void encode(B buffer, V value);
    V decode(B buffer);

    interface StreamEncoder<B, V> { void encode(B buffer, V value); }
    interface StreamDecoder<B, V> { V decode(B buffer); }

    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override public void encode(B buffer, V value) { encoder.encode(buffer, value); }
            @Override public V decode(B buffer) { return decoder.decode(buffer); }
        };
    }
}
