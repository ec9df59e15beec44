import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps and draws the text of the instructions and message panels of the menu screen.
 */
public final class TextRenderer {

    public boolean ready = false;
    public Font font = null;
    // Line spacing, the bitmap font's line height in which GameScreen lays out the panels
    private int lineHeight = 0;

    // Readies the renderer for a new text
    public final void prepare()
    {
        if (ready)
        {
            lineHeight = GameScreen.fontRegular.getLineHeight();
        }
    }

    // Breaks the text at spaces and new lines into lines no wider than width; two empty
    // entries follow the lines, as every caller counts size() - 2 lines of text.
    public final Vector wrapText(String text, int width)
    {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int start = 0;
        int length = text.length();
        while (start <= length)
        {
            int end = start;
            while (end < length && text.charAt(end) != ' ' && text.charAt(end) != '\n')
            {
                end++;
            }
            String word = text.substring(start, end);
            if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > width)
            {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0)
            {
                line.append(' ');
            }
            line.append(word);
            if (end == length || text.charAt(end) == '\n')
            {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            start = end + 1;
        }
        lines.addElement("");
        lines.addElement("");
        return lines;
    }

    // Draws the lines from index first down from (x, y), one line spacing apart, until height
    // pixels are used
    public final void drawLines(Vector lines, int first, int x, int y, int width, int height, Graphics g)
    {
        g.setFont(font);
        g.setColor(GameMidlet.highlightColor);
        for (int i = first; i < lines.size() && (i - first + 1) * lineHeight <= height; i++)
        {
            g.drawString((String)lines.elementAt(i), x, y + (i - first) * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Repaints the menu screen at once
    public final void repaintNow()
    {
        GameMidlet.menuScreen.repaint();
        GameMidlet.menuScreen.serviceRepaints();
    }
}
