import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Application entry point; holds the single instance, the shared sound player, the menu screen and
 * the score screen created lazily by showScores.
 */
public class GameMidlet extends MIDlet implements Listener {

    private static int leftSoftKeyCode = 113;
    private static int rightSoftKeyCode = 112;

    /**
     * Indexes into soundPaths are the track indexes passed to SoundPlayer.play; mimeIndexes and
     * trackFlags must stay the same length and order.
     */
    private static final String[] soundPaths = {"/menu1.mid", "/win1.mid", "/lost1.mid", "/countdown1.mid", "/countdown-end1.mid", "/death1.wav" };

    public static int highlightColor = 0xF3F5C0;
    private static int borderColor = 0x623400;
    private static int textColor = 0xFFFFFF;

    // 0 -> MIDI, 1 -> wav
    private static final byte[] mimeIndexes = {0, 0, 0, 0, 0, 1};
    /**
     * Passed to SoundPlayer.load as its trackFlags, where only the array length is read.
     */
    private static final byte[] trackFlags = {4, 4, 4, 4, 4, 5};

    private static Font font;

    public static GameMidlet instance;
    static GameScreen menuScreen = null;


    public static SoundPlayer soundPlayer=null;

    public static GameScreen2 scoreScreen=null;

    public GameMidlet()
    {
        instance = this;

        // The constructor argument is ignored; SoundPlayer always keeps a single player.
        soundPlayer = new SoundPlayer(1);
        soundPlayer.load(soundPaths, mimeIndexes, trackFlags);

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public void startApp()
    {
        // Created once and reused, so a resume through startApp keeps the menu state.
        if(menuScreen == null)
        {
            menuScreen = new GameScreen();
        }

        Display.getDisplay(instance).setCurrent(menuScreen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    //~ Showing the score table
    public final void showScores()
    {
        // Resets the menu scroll so it starts at the top when the player returns.
        GameScreen.scrollY = 0;

        // The score screen is built only once per visit; onBack clears it, so the layout is
        // recomputed on the next start.
        if(scoreScreen == null)
        {
            int margin = 10;
            int left = 10;
            int top3 = ScreenSize.screenHeight/2;
            // Vertical margin centring two text lines in the lower half, e.g. height 480, line
            // height 20: (480-240-20-40)/2 = 90.
            int margin2 = (ScreenSize.screenHeight - top3 - 2*margin - (GameScreen.fontRegular.getLineHeight() << 1)) /2;
            int width2 = ScreenSize.screenWidth - 2*margin;
            int top = 28;
            // Screens 128 pixels wide use the whole screen for the table
            if (ScreenSize.screenWidth == 128)
            {
                margin = 5;
                left = 0;
                top3 = ScreenSize.screenHeight  - (GameScreen.fontRegular.getLineHeight() << 1);
                margin2 = 0;
                width2 = ScreenSize.screenWidth;
                top = 0;
            }
            // Math.abs keeps the key codes positive even if the static fields are changed to
            // negative values.
            scoreScreen = new GameScreen2("dropplings", this, font,  Math.abs(leftSoftKeyCode), Math.abs(rightSoftKeyCode), left + margin, margin2 + margin, width2 - 2*margin, top3 - 2*margin, ScreenSize.screenWidth, ScreenSize.screenHeight);

            scoreScreen.setNameBoxX(top + 9);
            // Reapplies the name label's y so the name box follows it.
            scoreScreen.setNameLabelY(scoreScreen.nameLabelY);
            scoreScreen.setPasswordBoxX(top + 9);
            scoreScreen.setPasswordLabelY(scoreScreen.nameBoxY + 6 + GameScreen.font.getHeight() + 2);

        }

        // Repaints the menu before switching so it is up to date when onBack returns to it.
        menuScreen.repaint();
        Display.getDisplay(instance).setCurrent(scoreScreen);
        scoreScreen.repaintNow();
    }

    //~ Switching to the game menu
    public final void onBack()
    {
        // Sets the menu state before it becomes current so its first paint uses state 4.
        menuScreen.state = 4;
        Display.getDisplay(instance).setCurrent(menuScreen);
        // Drop the score screen so its memory can be reclaimed
        scoreScreen = null;
        System.gc();
    }

    /**
     * Fills the inside black and draws the border 15 pixels narrower than sw; leaves textColor
     * selected for the caller.
     */
    public final void drawBox(Graphics g, int offx, int offy, int sw, int sh)
    {
        g.setColor(0x000000);
        g.fillRect(offx+1, offy+2, sw-16, sh-3);
        g.setColor(borderColor);
        g.drawRect(offx, offy+1, sw-15, sh-2);
        g.setColor(textColor);
    }

    public final void drawRightSoftkey(Graphics g, String text)
    {
        GameScreen.drawLabel(text, false, g);
    }

    public final void drawBackground(Graphics g)
    {
        // Resets the clip to the full screen so earlier clipped drawing does not cut the
        // background.
        g.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        GameScreen.drawBackgroundImage(g);
        int margin = 10;
        int top3 = ScreenSize.screenHeight/2;
        // Same layout as in showScores, so the panel lines up with the table area.
        int margin2 = (ScreenSize.screenHeight - top3 - 2*margin - (GameScreen.fontRegular.getLineHeight() << 1)) /2;
        // Screens 128 pixels wide use the whole screen for the panel
        if (ScreenSize.screenWidth == 128)
        {
            margin = 0;
            top3 = ScreenSize.screenHeight  - (GameScreen.fontRegular.getLineHeight() << 1);
            margin2 = 0;
        }
        // The panel is drawn only in score screen state 2.
        if(scoreScreen.state == 2)
        {
            GameScreen.drawPanel(margin, margin2, ScreenSize.screenWidth-2*margin, top3, false, g);
        }

    }

    //~ Text drawing functions
    public final void drawLeftSoftkey(Graphics g, String text)
    {
        GameScreen.drawLabel(text, true, g);
    }

    public final void drawRow(Graphics g, int top, int offx, int sh, boolean borderOn)
    {
        if(borderOn)
        {
            g.setColor(highlightColor);
            g.fillRect(1, top+2, offx -1, sh-4);
        }
        // Leaves the colour set for the following text: black on the highlight, highlight colour
        // otherwise.
        g.setColor(borderOn ? 0x000000 : highlightColor);
    }

}
