import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Font drawn from one image strip; each glyph is found by clipping to its width and shifting the
 * image left by its offset.
 */
public final class BitmapFont
{
    //~ Character codes, glyph offsets in the image and glyph widths
    private short[] charCodes;
    private short[] charOffsets;
    private byte[] charWidths;
    //~ The only image which contains all the glyphs of this font
    private Image glyphImage;
    private int lineHeight;
    //~ The number of pixels to leave between the characters
    private int letterSpacing;
    private int maxDigitWidth;

    private int maxLetterWidth;

    //~ Sorts the array ascending and returns the original index of every sorted element
    private static short[] sortedOrder(short[] array, boolean isSort)
        {
        short[] order = new short[array.length];
        // Starts as the identity so order[k] gives the source index of the element that ends up at
        // k.
        for(int i=order.length;i-- != 0;) //Intialize the expected order
                order[i] = (short)i;
        //~ Simple sort - selection sort
        for(int i=0;i<array.length-1;i++)
        {
                // Find the smallest element
                int smallest = i;
                for(int j=i+1;j<array.length;j++)
                {
                        if(array[j] < array[smallest])
                                smallest = j;
                }
                //~ Swap with the current element
                short tmp = array[smallest];
                array[smallest] = array[i];
                array[i] = tmp;
                //Swapping also the indices array
                short tmpOrder = order[smallest];
                order[smallest] = order[i];
                order[i] = tmpOrder;
        }
        return order;
}

    public BitmapFont(Image glyphS,
                      short[] charCode,
                      short[] charOffset,
                      byte[] charsWidth,
                      int charSpacing,
                      boolean isSort)
    {
        glyphImage = glyphS;
        //~ The character height is the height of the glyph image
        lineHeight = glyphImage.getHeight();
        // charSpacing is ignored; spacing is always 1 pixel.
        letterSpacing = 1;

        charCodes = charCode;
        charOffsets = charOffset;
        charWidths = charsWidth;
        int length;
        maxLetterWidth = 0;
        maxDigitWidth = 0;

        // Sort the character codes and reorder the offsets and widths to match
        short[] indexes = sortedOrder(charCode, true);
        short[] charSortOffsets = new short[indexes.length];
        byte[] sortedCharWidths = new byte[indexes.length];
        // Copies are needed because charOffsets and charWidths are rewritten in place from their
        // old order; e.g. codes {66,65} give indexes {1,0}, so the offset for 65 moves to slot 0.
        System.arraycopy(charOffsets, 0, charSortOffsets, 0, indexes.length);
        System.arraycopy(charWidths, 0, sortedCharWidths, 0, indexes.length);
        for(int j = 0; j < indexes.length; j++)
        {
            charOffsets[j] = charSortOffsets[indexes[j]];
            charWidths[j] = sortedCharWidths[indexes[j]];
        }


        // Widest digit and widest non-digit glyph, tracked separately.
        for(int i = charCodes.length; i-- != 0;)
        {
            length = charWidths[i];
            if (charCodes[i] >= '0' && charCodes[i] <= '9')
            {
                if(length > maxDigitWidth)
                    maxDigitWidth = length;
            }
            else
            {
                if(length > maxLetterWidth)
                    maxLetterWidth = length;
            }
        }


    }
//~ Simple binary search. Returns negative pos if not found (2-compl of insertion point)
    private static final int indexOfChar(short[] a, short key)
    {
        int low = 0;
        int high = a.length - 1;
        while (low <= high) {
            // Unsigned shift avoids a negative mid if low+high overflows.
            int mid = (low + high) >>> 1;
            short charCode = a[mid];
            if (charCode < key)
                low = mid + 1;
            else if (charCode > key)
                high = mid - 1;
            else
                return mid; // key found
            }
        return ~low;  // key not found.
    }

    //~ Return the width of the string without actually drawing it
    public final int measureWidth(String str)
    {
        int width =0;
        int strLen = str.length();
        int charIdx = 0;
        // Characters with no glyph add no width.
        while(strLen-- > 0)
    {
            short ch = (short)str.charAt(charIdx++);
            if (ch != '\\') // a backslash skips itself and the next character
        {
                    int index = indexOfChar(charCodes, ch);
            if(index >= 0)
                width += charWidths[index] + letterSpacing;
            }
            else
            {
                    // Skips the escaped character as well; a trailing backslash makes strLen -1
                    // and ends the loop.
                    charIdx++;
                    strLen--;
            }
        }
        // Removes the spacing after the last glyph; an empty string returns -1.
        return width - letterSpacing;
    }

    //~ Draw the string at the specified location
    public final int drawString(Graphics g, int x, int y, String str)
    {
        int strLen = str.length();
        int charIdx = 0;
        //Save the current clipping
        int initClipping_Y = g.getClipY();
        int initClipping_Height = g.getClipHeight();
        int initClipping_X = g.getClipX();
        int initClipping_Width = g.getClipWidth();
        while(strLen-- > 0)
        {
            short ch = (short)str.charAt(charIdx++);
            if (ch != '\\') // a backslash skips itself and the next character
            {
                int index = indexOfChar(charCodes, ch);
                if(index >= 0)
                {
                    int charWidth = charWidths[index];
                    if(ch != '\u0020')
                    // spaces are not drawn
                    {
                        // clipRect intersects with the current clip, so the glyph stays inside the
                        // caller's clip.
                        g.clipRect(x, y, charWidth, lineHeight);
                        // Shifting left by the offset brings that glyph's column under the clip.
                        g.drawImage(glyphImage, x - charOffsets[index], y, Graphics.TOP|Graphics.LEFT);
                    }
                    x += charWidth + letterSpacing;
                }
            }
            else
            {
                charIdx++;
                strLen--;
            }
            //restore the clipping region
            g.setClip(initClipping_X, initClipping_Y,initClipping_Width,initClipping_Height);
        }
        g.setClip(initClipping_X, initClipping_Y,initClipping_Width,initClipping_Height);
        // Returns the x after the last glyph, including its trailing spacing.
        return x;
    }

    public final int getLineHeight()
    {
        return lineHeight;
    }
    
}
