/*
 * Draws a sub-rectangle of a LoadedImage's image after clamping the source rectangle to the image
 * bounds, and logs instead of throwing when drawRegion rejects the region.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ImageClipper {

	private int offsetX;
	private int offsetY;

	public ImageClipper(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public void drawClipped(Graphics graphics,
								   LoadedImage clippedImage,
								   int screenX,
								   int screenY,
								   int srcX,
								   int srcY,
								   int clipWidth,
								   int clipHeight,
								   int transform,
								   int flags) {
		int imgX = srcX;
		int imgY = srcY;
		if (imgX < 0) {
			imgX = 0;
		}
		if (imgY < 0) {
			imgY = 0;
		}
		// Width and height are trimmed at the image edge, so srcX 50 with width 30 on a 64-pixel
		// image draws 14 columns; a negative origin moves to 0 without shrinking the size.
		if (imgX + clipWidth > clippedImage.image.getWidth()) {
			clipWidth = clippedImage.image.getWidth() - imgX;
		}
		if (imgY + clipHeight > clippedImage.image.getHeight()) {
			clipHeight = clippedImage.image.getHeight() - imgY;
		}
		try {
			// Anchor 20 is TOP|LEFT, so screenX and screenY give the top-left corner.
			graphics.drawRegion(clippedImage.image, imgX, imgY, clipWidth, clipHeight, transform, screenX, screenY, 20);
		} catch (Exception e) {
			System.out.println(
					new StringBuffer().append("imgX : ").append(imgX).append(" imgY: ").append(imgY)
							.append("  screenX  : ")
							.append(screenX).append("  screenY: ").append(screenY)
							.toString()
					);
		}
	}
}
