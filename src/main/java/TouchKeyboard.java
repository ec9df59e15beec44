import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * On-screen keyboard of the high-score name and password entry: keys A-Z, 0-9 and a space in
 * rows of ten cells, one of them current. Left and right move the current key one step per key
 * press; the screen types the current key's character.
 */
final class TouchKeyboard {

    private static final String KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ";
    private static final int KEYS_PER_ROW = 10;
    private static final int LEFT = 10;

    private static Font font = null;
    private static int cellWidth = 0;
    private static int top = 0;
    private static int current = 0;
    // Set by a key press until its step is taken or the key is released
    private static boolean armed = false;

    static void init(int screenWidth, Font keyFont)
    {
        font = keyFont;
        cellWidth = (screenWidth - 20) / KEYS_PER_ROW;
    }

    static void setTop(int y)
    {
        top = y;
    }

    static void paint(Graphics g)
    {
        int cellHeight = font.getHeight();
        g.setFont(font);
        for (int i = 0; i < KEYS.length(); i++)
        {
            int x = LEFT + (i % KEYS_PER_ROW) * cellWidth;
            int y = top + (i / KEYS_PER_ROW) * cellHeight;
            if (i == current)
            {
                g.setColor(GameMidlet.highlightColor);
                g.fillRect(x, y, cellWidth, cellHeight);
                g.setColor(0x000000);
            }
            else
            {
                g.setColor(GameMidlet.highlightColor);
            }
            g.drawChar(KEYS.charAt(i), x + (cellWidth >> 1), y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    static void keyDown()
    {
        armed = true;
    }

    static void keyUp()
    {
        armed = false;
    }

    // Moves the current key one step, wrapping around, once for each key press
    static void update(boolean left, boolean right)
    {
        if (!armed || left == right)
        {
            return;
        }
        armed = false;
        current = (current + (right ? 1 : KEYS.length() - 1)) % KEYS.length();
    }

    static String currentChar()
    {
        return KEYS.substring(current, current + 1);
    }
}
