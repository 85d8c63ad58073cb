/*
 * Represents one rectangular piece of a sprite: an offset from the sprite's anchor, a source
 * rectangle in an image shared by all parts, and extra values taken from a ten-short record by
 * setData. paint places the piece and draws it under a MIDP transform, mirroring its offset with
 * the same bit tests as getX and getY. The static transform helpers flip int or byte pixel arrays
 * in place with identical logic. prepareAll replaces each part in an array with the object
 * returned by copy.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpritePart extends Drawable
{
   public short offsetX;
   public short offsetY;
   public short width;
   public short height;
   public short extraX;
   public short extraY;
   public short extraValue;
   public short extraIndex;
   public byte flag;
   short srcX;
   short srcY;
   private static int tag = 55524;
   Image image;
   /**
    * Copies the layout and extra fields, but not srcX, srcY or image.
    */
   void copyTo(SpritePart p)
   {
      p.offsetX = offsetX;
      p.offsetY = offsetY;
      p.width = width;
      p.height = height;
      p.extraX = extraX;
      p.extraY = extraY;
      p.extraValue = extraValue;
      p.extraIndex = extraIndex;
      p.flag = flag;
   }
   /**
    * Bit 2 (MIDP TRANS_MIRROR) flips the part across the anchor: offsetX 3 and width 10 give -13,
    * so it spans -13 to -3 instead of 3 to 13.
    */
   public int getX(int trans)
   {
      return (trans & 2) == 0 ? offsetX : -(offsetX + width);
   }
   /**
    * Bit 1 flips the part vertically in the same way.
    */
   public int getY(int trans)
   {
      return (trans & 1) == 0 ? offsetY : -(offsetY + height);
   }

   /**
    * Both flips together equal a half turn, done as one reversal of the whole array; otherwise bit
    * 2 mirrors each row and bit 1 each column.
    */
   static void transform(int pixels[], int w, int h, int effects)
   {
      if(effects == 3)
      {
         reverse(pixels, w, h);
      } else
      {
         if((effects & 2) != 0)
            mirrorRows(pixels, w, h);
         if((effects & 1) != 0)
            mirrorColumns(pixels, w, h);
      }
   }
   /**
    * Swaps from both ends toward the middle; w and h are not needed, because a full reversal is
    * the same for any shape.
    */
   static void reverse(int pixels[], int w, int h)
   {
      int i = pixels.length - 1;
      for(int j = 0; j < i; j++)
      {
         int t = pixels[j];
         pixels[j] = pixels[i];
         pixels[i] = t;
         i--;
      }

   }
   /**
    * Swaps pixels within each w-wide row; for odd widths the middle pixel stays put.
    */
   static void mirrorRows(int pixels[], int w, int h)
   {
      int curH = 0;
      for(int y = 0; y < h; y++)
      {
         int start = curH;
         int end = curH + w - 1;
         int mx = w >>> 1;
         for(int x = 0; x < mx; x++)
         {
            int t = pixels[start];
            pixels[start] = pixels[end];
            pixels[end] = t;
            start++;
            end--;
         }

         curH += w;
      }

   }
   /**
    * Swaps rows top to bottom within each column: with w 4 and h 3, column 0 swaps indexes 0 and
    * 8, and row 1 stays.
    */
   static void mirrorColumns(int pixels[], int w, int h)
   {
      for(int x = 0; x < w; x++)
      {
         int curH = x;
         int end = curH + w * (h - 1);
         int my = h >>> 1;
         for(int y = 0; y < my; y++)
         {
            int t = pixels[curH];
            pixels[curH] = pixels[end];
            pixels[end] = t;
            curH += w;
            end -= w;
         }

      }

   }
   /**
    * Byte version of the same flips.
    */
   static void transform(byte pixels[], int width, int height, int effects)
   {
      if(effects == 3)
      {
         reverse(pixels, width, height);
      } else
      {
         if((effects & 2) != 0)
            mirrorRows(pixels, width, height);
         if((effects & 1) != 0)
            mirrorColumns(pixels, width, height);
      }
   }
   static void reverse(byte pixels[], int w, int h)
   {
      int i = pixels.length - 1;
      for(int j = 0; j < i; j++)
      {
         byte t = pixels[j];
         pixels[j] = pixels[i];
         pixels[i] = t;
         i--;
      }

   }
   static void mirrorRows(byte pixels[], int w, int h)
   {
      int curH = 0;
      for(int y = 0; y < h; y++)
      {
         int start = curH;
         int end = curH + w - 1;
         int mx = w >>> 1;
         for(int x = 0; x < mx; x++)
         {
            byte t = pixels[start];
            pixels[start] = pixels[end];
            pixels[end] = t;
            start++;
            end--;
         }

         curH += w;
      }

   }
   static void mirrorColumns(byte pixels[], int w, int h)
   {
      for(int x = 0; x < w; x++)
      {
         int curH = x;
         int end = curH + w * (h - 1);
         int my = h >>> 1;
         for(int y = 0; y < my; y++)
         {
            byte t = pixels[curH];
            pixels[curH] = pixels[end];
            pixels[end] = t;
            curH += w;
            end -= w;
         }

      }

   }
   /**
    * Anchor 20 is TOP | LEFT; a part with no positive width or height draws nothing.
    */
   public void paint(Graphics g, int x, int y, int trans)
   {
      x += (trans & 2) == 0 ? offsetX : -(offsetX + width);
      y += (trans & 1) == 0 ? offsetY : -(offsetY + height);
      int drawW = width;
      int drawH = height;
      int drawX = srcX;
      int drawY = srcY;
      if(drawW <= 0 || drawH <= 0)
         return;
      g.drawRegion(image, drawX, drawY, drawW, drawH, trans, x, y, 20);
   }
   /**
    * Every part gets the same Image object.
    */
   static void loadImages(SpritePart sprite_parts[], int image_id, byte data[], DataInputStream id)
   {
      Image image = ResourceLoader.loadImage(image_id, data);
      for(int i = 0; i < sprite_parts.length; i++)
         sprite_parts[i].image = image;

   }
   void setData(short raw[])
   {
      offsetX = raw[0];
      offsetY = raw[1];
      srcX = raw[2];
      srcY = raw[3];
      width = raw[4];
      height = raw[5];
      extraX = raw[6];
      extraY = raw[7];
      // the low 15 bits of raw[8] hold the value, the top bit the flag
      extraValue = (short)(raw[8] & 0x7fff);
      extraIndex = raw[9];
      // The short widens with sign extension, so a set top bit gives 0x1FFFF and the byte cast
      // leaves -1; a clear top bit gives 0.
      flag = (byte)(raw[8] >>> 15);
   }
   /**
    * Returns an AlphaSprite built from this part, after a call to ResourceLoader.touch.
    */
   public SpritePart copy()
   {
      ResourceLoader.touch();
      return new AlphaSprite(this);
   }
   public boolean isBlank()
   {
      return false;
   }
   public void onTick(int triggers)
   {
   }
   /**
    * Replaces each part in place with its copy, skipping empty arrays and arrays whose first part
    * reports isBlank.
    */
   public static void prepareAll(SpritePart parts[])
   {
      if(parts.length <= 0 || parts[0].isBlank())
         return;
      for(int i = 0; i < parts.length; i++)
         parts[i] = parts[i].copy();

   }
   SpritePart()
   {
   }
}
