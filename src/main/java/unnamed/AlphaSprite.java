/*
 * Copies a SpritePart's image region into an ARGB pixel array and draws it with
 * GameCanvas.drawPixels, scaling its transparency by the level last given to onTick.
 * appliedTransform and appliedAlpha record what the buffer already holds. drawAt therefore rotates
 * or re-tints the buffer only when the requested transform or alpha differs, and alpha 0 skips
 * drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Semi-transparent image
 */
class AlphaSprite extends SpritePart
{
    /**
     * Stored as a byte: -1 is full opacity 255 and 0 is invisible.
     */
    private byte alpha = -1;
    private byte appliedAlpha;
    private byte appliedTransform;
    private int[] pixels;
    private byte[] alphas;

    AlphaSprite(SpritePart parent) {
        parent.copyTo(this);
        // copyTo runs first so that width and height are set before loadFrom sizes the buffer.
        loadFrom(parent);
    }

    private AlphaSprite() {
    }

    private void loadFrom(SpritePart parent) {
        ResourceLoader.touch();
        pixels = new int[width * height];
        GameCanvas.getPixels(parent.image, pixels, 0, width, parent.srcX, parent.srcY, width, height);
    }

    private void applyAlpha() {
        if (alpha == 0) {
            return;
        }

        // The first time, at full opacity, the source pixels are drawn as they are and
        // appliedAlpha stays 0. Otherwise extractAlpha normalises the buffer, after which the
        // buffer counts as fully opaque (-1).
        if (appliedAlpha == 0) {
            if ((alpha & 0xff) == 255) {
                return;
            }
            extractAlpha();
            appliedAlpha = -1;
        }

        if (alphas != null) {
            int alpha256 = (alpha & 0xff) + 1;
            for (int i = pixels.length - 1; i >= 0; i--) {
                // Scales each saved per-pixel alpha by (alpha+1)/256 into the top byte: source 255
                // with alpha 127 gives 255*128 = 32640, whose bits 8 to 15 become 127.
                pixels[i] = (alphas[i] & 0xff) * alpha256 << 16 & ~0xffffff
                        | pixels[i] & 0xffffff;
            }
        } else {
            // Here every pixel is opaque or the marker 0xff00ff. XOR-ing in the difference of the
            // alpha bytes turns each top byte from appliedAlpha into alpha, while the marker,
            // whose top byte is 0, stays transparent.
            int xAlpha = (alpha ^ appliedAlpha) << 24;
            for (int i = pixels.length - 1; i >= 0; i--) {
                if (pixels[i] != 0xff00ff) {
                    pixels[i] ^= xAlpha;
                }
            }
        }

        appliedAlpha = alpha;
    }

    private void extractAlpha() {
        boolean hasAlpha = false;

        for (int i = pixels.length - 1; i >= 0; i--) {
            int a = pixels[i] >>> 24;
            // Only alphas strictly between 0 and 255 need a per-pixel table; images that are only
            // fully opaque or fully clear are rewritten instead.
            if (a != 0x00 && a != 0xff) {
                hasAlpha = true;
                break;
            }
        }

        if (hasAlpha) {
            alphas = new byte[pixels.length];
            for (int i = pixels.length - 1; i >= 0; i--) {
                alphas[i] = (byte) (pixels[i] >>> 24);
            }
        } else {
            for (int i = pixels.length - 1; i >= 0; i--) {
                int p = pixels[i];
                if ((p & ~0xffffff) != 0) {
                    pixels[i] = 0xff000000 | p & 0xffffff;
                } else {
                    // Clear pixels become the marker 0xff00ff, so the XOR tinting path can
                    // recognise and skip them.
                    pixels[i] = 0xff00ff;
                }
            }
        }
    }

    public void paint(Graphics graphic, int x, int y, int transForm) {
        if (alpha == 0) {
            return;
        }
        drawAt(graphic, x + getX(transForm), y + getY(transForm), transForm);
    }

    private void drawAt(Graphics graphic, int x, int y, int newTransform) {
        if (appliedTransform != newTransform) {
            setTransform(newTransform);
        }

        if (alpha != appliedAlpha) {
            applyAlpha();
        }

        GameCanvas.drawPixels(graphic, pixels, 0, width, x, y, width, height,
                true);
    }

    public void onTick(int tickAlpha) {
        alpha = (byte) tickAlpha;
    }

    public SpritePart copy() {
        return this;
    }

    private void setTransform(int newTransform) {
        // Passes the XOR of the applied and requested codes, and transforms the alpha table with
        // the same code so that both arrays stay index-aligned.
        SpritePart.transform(pixels, width, height,
                appliedTransform ^ newTransform);
        if (alphas != null) {
            SpritePart.transform(alphas, width, height,
                    appliedTransform ^ newTransform);
        }
        appliedTransform = (byte) newTransform;
    }

    public final boolean isBlank() {
        return true;
    }
}
