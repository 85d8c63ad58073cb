package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the game's resources from the class path, one file per id: /res/<id>.
 * Keeps the bytes of the last resource read, so that several calls on one id read it once.
 */
public class ImageCache {

    private int lastId = -1;
    private byte[] lastData;

    /** An image from data when given, else from the resource's bytes; null if neither makes one. */
    public Image loadImage(int id, byte[] data) {
        if (data == null) {
            data = getBytes(id);
        }
        if (data == null) {
            return null;
        }
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** The whole resource, or null if it is missing. */
    public byte[] getBytes(int id) {
        if (id == lastId && lastData != null) {
            return lastData;
        }
        byte[] data = null;
        InputStream in = getClass().getResourceAsStream("/res/" + id);
        if (in != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer, 0, buffer.length)) > 0) {
                    out.write(buffer, 0, n);
                }
                data = out.toByteArray();
            } catch (Exception e) {
                data = null;
            }
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        lastId = data == null ? -1 : id;
        lastData = data;
        return data;
    }

    /** Puts the resource's bytes into GameCanvas's read cursor and returns their length. */
    public int getInt(int id) {
        byte[] data = bytesOf(id);
        GameCanvas.readData = data;
        GameCanvas.readPos = 0;
        return data.length;
    }

    /** A stream over the resource's bytes (an empty stream if it is missing). */
    public DataInputStream openStream(int id) {
        return new DataInputStream(new ByteArrayInputStream(bytesOf(id)));
    }

    /** The resource's type: 8 a tone sequence, 2 MIDI, 1 PNG, 0 anything else. */
    public byte getByte(int id) {
        byte[] data = bytesOf(id);
        if (data.length > 0 && data[0] == -2) {
            return 8;
        }
        if (data.length >= 4 && data[0] == 'M' && data[1] == 'T' && data[2] == 'h' && data[3] == 'd') {
            return 2;
        }
        if (data.length >= 4 && data[0] == (byte) 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return 1;
        }
        return 0;
    }

    /** The resource's length in bytes (0 if it is missing). */
    public int getSize(int id) {
        return bytesOf(id).length;
    }

    /** Drops the bytes kept. */
    public void release() {
        lastId = -1;
        lastData = null;
    }

    private byte[] bytesOf(int id) {
        byte[] data = getBytes(id);
        return data == null ? new byte[0] : data;
    }
}
