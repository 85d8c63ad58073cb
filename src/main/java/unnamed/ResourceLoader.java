/*
 * Static front for a shared ImageCache that serves resource streams, images and raw bytes, plus
 * decoders for packed frame tables and PNG palette chunks. decodeFrames fills the static flags,
 * typeTable and valueTable on each call and keeps the resource key in keyChar. findChunk leaves
 * the offset of the chunk it stops at in dataOffset, which swapData reads. Because these calls
 * share that static state, each call's results must be used before the next call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourceLoader {
	private static final ImageCache loader = new ImageCache();
	static boolean[] flags;
	static byte[] typeTable;
	static short[] valueTable;
	private static char keyChar;
	private static int dataOffset;

	private ResourceLoader() {
	}

	public static SpritePart[] loadFrames(int resId) {
		return loadFrameData(resId, null);
	}

	public static SpritePart[] loadFrameData(int resId, byte[] data) {
		return decodeFrames(resId, data, openStream(resId), null);
	}

	private static SpritePart[] decodeFrames(int resId, byte[] data, DataInputStream frameStream, DataInputStream extraStream) {
		SpritePart[] frames;
		try {
			// The key combines the stream's first char with the top six bits of resId.
			keyChar = (char) (frameStream.readChar() | resId & 0xFC00);
			frameStream.readByte();
			// The length field includes the flags and header chars read next, so 4 is taken off
			// the data block size.
			byte[] frameData = new byte[frameStream.readShort() - 4];
			char flags = frameStream.readChar();
			char header = frameStream.readChar();
			frameStream.readFully(frameData);
			// The tables are created on the first call and reused by every later one.
			if (ResourceLoader.flags == null) {
				touch();
				ResourceLoader.flags = new boolean[20];
				typeTable = new byte[10];
				valueTable = new short[10];
			}
			// The top four bits of header go to flags[16..19], and the low 12 bits give the frame
			// count, so there are at most 4095 frames.
			int mask = 32768;
			for (int k = 0; k < 4; k++) {
				ResourceLoader.flags[(16 + k)] = ((header & mask) != 0);
				mask >>= 1;
			}
			int frameCount = header & 0xFFF;
			// Bits are inverted: a 0 bit makes the entry true. flags[0..2] switch the three field
			// groups on, and flags[5..14] choose a short over a byte for each field.
			for (int bitPos = 0; bitPos < 16; bitPos++) {
				ResourceLoader.flags[bitPos] = ((flags >> bitPos & 0x1) == 0);
			}
			int flagIndex = 5;
			int typeIndex = 0;
			// Each field is stored as absent (0), a byte (1) or a short (2)
			for (int group = 0; group < 3; group++) {
				for (int bitIndex = 0; bitIndex < (group == 0 ? 2 : 4); bitIndex++) {
					typeTable[(typeIndex++)] = (ResourceLoader.flags[group] ? ResourceLoader.flags[(flagIndex++)] ? (byte) 2 : (byte) 1 : (byte) 0);
				}
			}
			int column = 0;
			touch();
			frames = new SpritePart[frameCount];
			for (int f = 0; f < frameCount; f++) {
				frames[f] = new SpritePart();
			}
			SpritePart.loadImages(frames, keyChar, data, extraStream);
			for (int f = 0; f < frameCount; f++) {
				int offset = 0;
				for (int t = 0; t < valueTable.length; t++) {
					int value = 0;
					int shift = typeTable[t] - 1;
					if (shift >= 0) {
						// Each field holds all frames' values in a row: frame f sits at offset +
						// f*size, and the next field starts frameCount*size later. Example: with 3
						// frames, a byte field and then a short field, the short field starts at 3
						// and frame 1's value is at bytes 5 and 6.
						int pos = offset + (f << shift);
						if (shift == 0) {
							value = frameData[pos];
							// Byte fields 0, 1, 6 and 7 are signed; the other byte fields read as
							// 0 to 255.
							if ((t > 1) && (t != 6) && (t != 7)) {
								value &= 255;
							}
						} else {
							value = ((frameData[pos] & 0xFF) << 8) | frameData[(pos + 1)] & 0xFF;
						}
						offset = pos + (frameCount - f << shift);
					}
					// Absent fields store 0.
					valueTable[t] = ((short) value);
				}
				frames[f].setData(valueTable);
			}
		} catch (Exception e) {
			// Any read or format failure yields null instead of throwing.
			frames = null;
		}
		return frames;
	}

	public static Image createImage(byte[] data, int offset, int length) {
		touch();
		Image image = Image.createImage(data, offset, length);
		touch();
		return image;
	}

	public static Image getImage(int resId) {
		return loadImage(resId, null);
	}

	public static Image loadImage(int resId, byte[] data) {
		return loader.loadImage(resId, data);
	}

	// Swaps the PNG palette bytes with the given ones
	public static void swapData(byte[] data, int offset, byte[] other) {
		if (other != null) {
			DataInputStream dis = wrapStream(data, offset, data.length - offset);
			try {
				if (findChunk(dis) != -1) {
					int k = 0;
					// dataOffset, counted from offset, points at the first byte after the found
					// chunk's header, so the bytes of other are exchanged with that chunk's data.
					// Calling again with the same array restores the original bytes. If the walk
					// ends without finding the chunk, nothing changes.
					int pos = offset + dataOffset;
					while (k < other.length) {
						byte tmp = data[pos];
						data[(pos++)] = other[k];
						other[(k++)] = tmp;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public static byte[] loadBlock(int resId) {
		return readBlock(resId, openStream(resId));
	}

	private static byte[] readBlock(int resId, DataInputStream stream) {
		byte[] block = null;
		try {
			int size = findChunk(stream);
			if (size >= 0) {
				// The buffer holds the chunk data plus the four bytes that follow it, read from
				// just past the chunk header.
				block = new byte[size + 4];
				stream.readFully(block);
			}
		} catch (Exception e) {
		}
		return block;
	}

	// Walks the PNG chunks until PLTE (returns its length) or IEND (returns -1)
	private static int findChunk(DataInputStream stream) throws IOException {
		stream.skipBytes(8);
		// dataOffset starts after the 8-byte signature and then grows by each chunk header (8
		// bytes) and by each skipped body plus its 4 trailing bytes.
		dataOffset = 8;
		int chunkSize = -1;
		while (true) {
			int readInt = stream.readInt();
			int chunkType = stream.readInt();
			dataOffset += 8;
			if (1347179589 == chunkType) {
				chunkSize = readInt;
				break;
			}
			if (1229278788 == chunkType) {
				break;
			}
			stream.skipBytes(readInt + 4);
			dataOffset += readInt + 4;
		}
		return chunkSize;
	}

	public static byte[] getBytes(int resId) {
		return loader.getBytes(resId);
	}

	public static int getInt(int resId) {
		return loader.getInt(resId);
	}

	public static DataInputStream openStream(int resId) {
		DataInputStream stream = loader.openStream(resId);
		if (stream.markSupported()) {
			stream.mark(0);
		}
		return stream;
	}

	public static byte getByte(int resId) {
		return loader.getByte(resId);
	}

	public static int getSize(int resId) {
		return loader.getSize(resId);
	}

	public static void release() {
		loader.release();
	}

	public static DataInputStream wrapStream(byte[] data, int offset, int length) {
		return new DataInputStream(new ByteArrayInputStream(data, offset, length));
	}

	public static DataSection openSection(int resId) {
		DataInputStream stream = openStream(resId);
		int size = getSize(resId);
		return new DataSection(stream, size);
	}

	public static void touch() {
	}
}
