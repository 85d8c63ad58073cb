/*
 * Reads bytes, booleans, shorts and ints either from GameCanvas's shared byte source or from a
 * DataInputStream; the stream methods return 0 or false when a read fails.
 */
package unnamed;

import java.io.DataInputStream;

// Multi-byte values are stored little-endian.
public class StreamReader {
    public byte readByte() {
        return GameCanvas.nextByte();
    }

    public boolean readBoolean() {
        return GameCanvas.nextBoolean();
    }

    /**
     * The first byte read is the low half: bytes 0x34 then 0x12 give 0x1234.
     */
    public short readShort() {
        byte low = GameCanvas.nextByte();
        return combineShort(GameCanvas.nextByte(), low);
    }

    /**
     * a is the most significant byte; masking with 255 stops a negative byte from sign-extending,
     * so 0xFF adds 255.
     */
    public static final int combineInt(byte a, byte b, byte c, byte d) {
        return ((((((0 | (a & 255)) << 8) | (b & 255)) << 8) | (c & 255)) << 8) | (d & 255);
    }

    public static final short combineShort(byte high, byte low) {
        return (short) (((0 | (high & 255)) << 8) | (low & 255));
    }

    public byte readByteFrom(DataInputStream dis) {
        try {
            return dis.readByte();
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean readBooleanFrom(DataInputStream dis) {
        try {
            return dis.readBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    public short readShortFrom(DataInputStream dis) {
        try {
            byte low = dis.readByte();
            return combineShort(dis.readByte(), low);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Bytes arrive lowest first and are passed in reverse, so 01 02 03 04 gives 0x04030201. A
     * failure partway returns 0 and drops the bytes already read.
     */
    public int readIntFrom(DataInputStream dis) {
        try {
            byte b0 = dis.readByte();
            byte b1 = dis.readByte();
            byte b2 = dis.readByte();
            return combineInt(dis.readByte(), b2, b1, b0);
        } catch (Exception e) {
            return 0;
        }
    }
}
