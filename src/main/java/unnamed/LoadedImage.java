/*
 * Loads an image resource by id into image and caches its size, clearing all three fields first so
 * that a failed load leaves them empty.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Holds an image asset
 */
public class LoadedImage
{
    public Image image;
    public short width;
    public short height;

    public LoadedImage()
    {
        destroy();
    }

    public void destroy()
    {
        image = null;
        width = 0;
        height = 0;
    }

    public boolean loadImage(int id, Object clips)
    {
        destroy();

        byte[] data = ResourceLoader.getBytes(id);
        // The bytes go through GameCanvas.decode before the image is built from them; the method
        // returns true only when ResourceLoader produced an image.
        GameCanvas.decode(data);

        image = ResourceLoader.loadImage(id, data);
        if (image != null)
        {
            width = (short) image.getWidth();
            height = (short) image.getHeight();
        }

        return image != null;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
