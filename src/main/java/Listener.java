import javax.microedition.lcdui.Graphics;

/**
 * Drawing and navigation callbacks through which GameScreen2 lays out the high-score screens;
 * GameMidlet implements them.
 */
public interface Listener {

    void drawBackground(Graphics g);

    void drawBox(Graphics g, int offx, int offy, int sw, int sh);

    void drawLeftSoftkey(Graphics g, String text);

    void drawRightSoftkey(Graphics g, String text);

    void drawRow(Graphics g, int top, int offx, int sh, boolean borderOn);

    void onBack();
}
