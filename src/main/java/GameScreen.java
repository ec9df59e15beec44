import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class GameScreen
extends Canvas
implements Runnable {
    /**
     * Values held in pawnStates, alongside the literal 0 that updatePhysics and launchSelectedPawn
     * use for a falling pawn. A falling pawn gains speed up to maxVelocity. A STATE_RISING pawn
     * loses speed down to minVelocity, but its velocity stays at least minVelocity, so it still
     * moves toward the ground, only slower. STATE_IDLE pawns are skipped by physics, and
     * STATE_FINISHED pawns have landed and are counted when later pawns get their places.
     */
    private static int STATE_RISING = 1;
    private static int STATE_IDLE = 2;
    private static int STATE_FINISHED = 3;
    public String[] labels = new String[13];
    /**
     * When true, the loading screen (state 0) leads to the intro image of state 1 before the
     * splash; when false it goes straight to the splash in state 2.
     */
    public boolean hasIntroSplash = true;
    /**
     * Reaction bonus for the round. handleKey sets it to 1000 minus the milliseconds between the
     * go signal and the player's first jump, or to 0 when that gap reaches 1000, and it is added
     * to totalScore when the round is confirmed.
     */
    private static long startBonus = 0;
    /**
     * Time the pause screen (state 14) was entered, from hideNotify or the left soft key; Continue
     * adds the time since then to startTime.
     */
    private static long pauseStartTime = 0;
    /**
     * Index of the player's pawn, picked in state 8. startRound gives it a timer and delay of -1,
     * so checkFallen and updateDelays never move it; only fire presses routed through handleKey
     * do.
     */
    private static int selectedPawn = 0;
    /**
     * World height in pixels. startGame cuts it down to whole trunk rows to get groundY, and
     * worldHeight / 100 sets how many leaves move and are drawn. Screens 240, 176 and 128 wide
     * lower it to 1000.
     */
    private static int worldHeight = 2000;
    private static int pawnCount = 5;
    /**
     * Speeds in pixels per physics tick. A falling pawn gains acceleration per tick up to
     * maxVelocity, a slowing pawn loses deceleration per tick down to minVelocity, and opening
     * takes bounceVelocity off once. The constructor lowers them on screens 240, 176 and 128 wide.
     */
    private static int maxVelocity = 50;
    private static int minVelocity = 10;
    private static int bounceVelocity = 15;
    private static int acceleration = 8;
    /**
     * Milliseconds per physics tick; run calls updatePhysics once physicsTimer reaches it, so the
     * speeds above are per 50 ms.
     */
    private static long moveInterval = 50;
    private static int deceleration = 2;
    /**
     * Half the pixels left over when the width is split into pawnCount equal columns, so that the
     * columns sit centred; set together with pawnX in paint.
     */
    private static int xOffset;
    /**
     * Both indices count from 1. competitionIndex - 1 picks the entry in targetScores, and a game
     * is maxCompetitions competitions of roundsPerCompetition rounds each.
     */
    private static int competitionIndex = 1;
    private static int roundIndex = 1;
    private static int maxCompetitions = 5;
    private static int roundsPerCompetition = 5;
    /**
     * Vertical band above the ground where bubbles spawn. Its tenth is the bubble count, so 100
     * gives 10 bubbles, and 10 is the array size set in initBubbles.
     */
    private static int bubbleRange = 20;
    /**
     * Height by which drawGame raises treesImage above groundY.
     */
    private static int groundOffset = 0;
    /**
     * Set by paint when the width exceeds the height by more than 3 pixels; paint then draws a
     * plain fill instead of the current state.
     */
    private static boolean isLandscape = false;
    /**
     * Per pawn, how far above the opening line a computer pawn opens: twice a random value below
     * pawnRanges[levelIndex], set in startRound. It is -1 for the player's pawn and for any pawn
     * that updateDelays has already opened.
     */
    private static int[] pawnDelays;
    /**
     * Per pawn, the milliseconds after the go signal before checkFallen makes a computer pawn
     * jump. It is -1 for the player's pawn and -9999 once the pawn has jumped, and both values
     * fail the > 0 test.
     */
    private static int[] pawnTimers;
    /**
     * Horizontal centre of each pawn's column, computed once in paint while layoutPending is set.
     */
    private static int[] pawnX;
    /**
     * World y of each pawn. It starts at startY, grows as the pawn falls and is clamped at groundY
     * - landingMargin; drawGame centres the camera on the selected pawn's value.
     */
    private static int[] pawnY;
    /**
     * Current downward speed of each pawn in pixels per physics tick; set to 0 on landing.
     */
    private static int[] pawnVelocity;
    private static int[] pawnColors;
    /**
     * Animation frame of the rising figure. -1 means not animating, and updateRisingFrames only advances
     * frames that are not -1.
     */
    private static int[] pawnFrames;
    private static int[] pawnCounters;
    private static int[] pawnTicks;
    /**
     * flatFigureHeights and figureWidths come from each pawn's first sprite sheet, the one drawn
     * while the pawn is STATE_RISING. figureFullHeights and figureFullWidths come from the second
     * sheet, which is drawn otherwise. figureWidths also sets the tap area in state 8.
     */
    private static int[] flatFigureHeights;
    private static int[] figureFullHeights;
    private static int[] figureWidths;
    private static int[] figureFullWidths;
    /**
     * Extra downward shift of the STATE_RISING sprite per pawn, set in the constructor: 20 for
     * pawn 1, 60 for pawn 3 and 0 for the others.
     */
    private static int[] figureOffsets;
    /**
     * Score summed over the confirmed rounds of the current game; set to 0 when a new game is
     * chosen from the main menu.
     */
    private static int totalScore = 0;
    /**
     * Distance above groundY at which a pawn lands. updatePhysics clamps pawnY at groundY -
     * landingMargin and finishes the pawn when its next step would reach that line.
     */
    private static int landingMargin = 0;
    /**
     * Score needed after the last round of each competition, indexed by competitionIndex - 1.
     * Falling short ends the game with goMessage1.
     */
    private static int[] targetScores;
    /**
     * Margin of the power bar from the right edge and from the top of the screen.
     */
    private static int barMarginX = 0;
    private static int barY = 0;
    /**
     * Rope start x (before the cameraOffset shift), rope y and hand y, all in world coordinates.
     * After a false start the player's pawn stops half its figure height above ropeTop.
     */
    private static int ropeLeft = 60;
    private static int ropeTop = 263;
    private static int handY = 263;
    public static boolean soundOn = false;
    private static boolean vibrationEnabled = true;
    /**
     * Latch for checkFallen. Once no computer pawn has a pending timer it stays true and the scan
     * is skipped until resetPawns clears it; allRising does the same for updateDelays.
     */
    private static boolean allFallen = false;
    private static boolean allRising = false;
    /**
     * explosionActive runs the explosion frames after power reaches 0. explosionPlayed is set at
     * frame 2 and makes drawGame show the tomb image in place of the player's pawn.
     */
    private static boolean explosionActive = false;
    private static boolean explosionPlayed = false;
    /**
     * True once every pawn is STATE_FINISHED. Paint then shows the score panel, and fire or the
     * right soft key in state 7 confirms the round instead of moving the pawn.
     */
    private static boolean allFinished = false;
    /**
     * While true, run steps bounceCount and ropeExtent once per frame until bounceCount reaches 2.
     */
    private static boolean bounceActive = false;
    /**
     * Makes the next paint compute pawnX from the current width. It is cleared after that, so
     * later size changes keep the first layout.
     */
    private static boolean layoutPending = true;
    /**
     * Player's remaining power, from 0 to 100. Hard landings reduce it, and reaching 0 starts the
     * explosion; a round confirmed with 0 power ends the game with goMessage2. It is reset to 100
     * for each new game and each new competition.
     */
    private static int power = 100;
    /**
     * Index into pawnSpeeds and pawnRanges, so later competitions give the computer pawns shorter
     * jump delays and make them open closer to the ground. It is kept equal to competitionIndex -
     * 1.
     */
    private static int levelIndex = 0;
    /**
     * Size of the instruction text viewport inside the panel, computed whenever an instructions
     * screen is opened.
     */
    private static int clipWidth;
    private static int clipHeight;
    private static String[] mainMenuItems;
    private static String[] continueMenuItems;
    private static String[] soundMenuItems;
    private static String[] soundValues;
    /**
     * Selected row of each menu. Up and down keys wrap around, and a tap on the already selected
     * row activates it.
     */
    private static int mainMenuSelection = 0;
    private static int continueSelection = 0;
    private static int mainMenuCount = 5;
    private static int continueCount = 2;
    private static int soundSelection = 0;
    private static int soundCount = 2;
    /**
     * Each panel is n rows plus two lines of margin, with half a line between rows. For a 12-pixel
     * line and 5 rows that is 7 * 12 + 6 * 4 = 108.
     */
    private static int mainMenuHeight;
    private static int soundMenuHeight;
    private static int continueMenuHeight;
    private static int[] pawnStates;
    /**
     * One-based finishing place per pawn, -9999 until it lands. It selects the digit frame drawn
     * above the pawn and the bonusFactors entry used in scoring.
     */
    private static int[] pawnPlaces;
    private static int[] bubbleX;
    private static int[] bubbleY;
    private static int[] leafX;
    private static int[] leafY;
    /**
     * Hundreds of points per finishing place: first place earns 1000 and fifth place earns 0.
     */
    private static int[] bonusFactors;
    private static int[] bubbleFrames;
    /**
     * Per level, the base jump delay of computer pawns in milliseconds. startRound draws each
     * timer from half of it up to one and a half times it, less one.
     */
    private static int[] pawnSpeeds;
    /**
     * Per level, the bound for a computer pawn's extra opening height, which startRound doubles;
     * screens 240, 176 and 128 wide use smaller values.
     */
    private static int[] pawnRanges;
    private static Image fontImage;
    private static Image fontImage2;
    private static Image bubbleImage;
    private static Sprite bubbleSprite;
    /**
     * Millisecond accumulator for physics ticks. run subtracts moveInterval after each tick, so
     * the remainder carries into the next frame.
     */
    private static long physicsTimer;
    /**
     * Time the current round started. The countdown, the go signal at (60 + randomBase) tenths of
     * a second, the computer pawns' jump timers and the reaction bonus are all measured from it.
     */
    private static long startTime;
    /**
     * Time of the player's latest fire press during a race.
     */
    private static long jumpTime;
    private static int explosionWidth;
    private static int explosionHeight;
    private static int buttonWidth;
    private static int buttonHeight;
    /**
     * Vertical offset of the instruction text. At 0 the top of the text shows, and it goes
     * negative down to -(textHeight - clipHeight) to reveal the end.
     */
    private static int scrollPosition;
    /**
     * Half the canvas height, set in paint; drawGame keeps the selected pawn this far from the top
     * while the world allows it.
     */
    private static int halfHeight;
    /**
     * Starting world y of every pawn.
     */
    private static int startY;
    private static String goMessage1;
    private static String goMessage2;
    private static String goMessage3;
    private static String instructionsText;
    private static Vector instructionLines;
    private static Vector goLines;
    private static int digitWidth;
    private static int digitHeight;
    private static Image digitImage;
    private static Sprite digitSprite;
    private static int countdownWidth;
    private static int countdownHeight;
    private static Image countdownImage;
    private static Image goImage;
    private static Sprite countdownSprite;
    private static Image treeTopImage;
    private static Image loadingImage;
    private static Image introImage;
    private static Image splashImage;
    private static Image tableImage;
    private static Image panelImage;
    private static Sprite panelSprite;
    private static Image arrowImage;
    private static Image ropeImage;
    private static Image handImage;
    private static Sprite handSprite;
    private static Image leafImage;
    private static Image tombImage;
    private static Image treeBaseImage;
    private static Image explosionImage;
    private static Sprite explosionSprite;
    private static Image[] figureImages;
    private static Image[] branchImages;
    private static Image backgroundImage;
    private static Image trunkImage;
    private static Image treesImage;
    private static Image lowerTrunkImage;
    private static Image arrowsImage;
    private static Sprite arrowsSprite;
    private static Sprite trunkSprite;
    private static Sprite[] figureSprites;
    private static Sprite[] flatFigureSprites;
    /**
     * textWidth is the wrap width for panel text: the screen width minus panel margin and border
     * on both sides. textHeight is the height of the wrapped instructions.
     */
    private int textWidth;
    private int textHeight;
    private int arrowHalfWidth;
    private int arrowHeight;
    public Image landscapeWarningImage;
    /**
     * Top-left corner of the instruction and message panels, changed per screen width in the
     * constructor.
     */
    private int panelX = 30;
    private int panelY = 250;
    /**
     * Glyph tables for the large font: for each glyph, the running sum of the widths before it,
     * its width plus 2 (the last glyph without the 2), and the running sum of those lengths.
     * offsetA and offsetB carry the running sums, and only segmentStarts is passed to BitmapFont.
     */
    private static short[] segmentStarts;
    private static byte[] segmentLengths;
    private static short[] segmentEnds;
    private static int offsetA;
    private static int offsetB;
    /**
     * The same three tables for the small font, built from FontTables.widthsSmall with offsetC and
     * offsetD as the running sums.
     */
    private static short[] startsTable;
    private static byte[] lengthsTable;
    private static short[] endsTable;
    private static int offsetC;
    private static int offsetD;
    public TextRenderer textRenderer = new TextRenderer();
    public static StringTable stringTable = new StringTable();
    public static BitmapFont fontRegular;
    private static BitmapFont fontHighlight;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Current screen, read by paint, run and every input handler. 0 is the loading image, 1 the
     * intro image, 2 the splash, 3 the sound question, 4 the main menu and 5 the sound options. 6
     * is the instructions opened from the menu, 7 the race and 8 the pawn choice. 9 is the
     * competition, round and target panel, 10 the message panel, 11 the instructions before a new
     * game, 12 the competition banner, 13 the round banner and 14 the pause menu.
     */
    public int state = 0;
    private static Random random = new Random();
    /**
     * Added to landingMargin and pawnDelays to set how high above the ground the computer pawns
     * open.
     */
    private static int pawnAreaWidth;
    /**
     * rowCount is how many whole trunk rows of rowHeight pixels fit between the tree top and tree
     * base images. groundY is the world y of the ground below them.
     */
    private static int rowCount;
    private static int rowHeight;
    private static int groundY;
    /**
     * Per trunk row, the branch image index and the branch's world y, or y -9999 for no branch.
     */
    private static int[] branchTypes;
    private static int[] branchY;
    /**
     * Random extra wait before the go signal, in tenths of a second, from 0 to 49. The go signal
     * comes (60 + randomBase) tenths after startTime, and the computer pawns' timers also start
     * counting then.
     */
    private static int randomBase = 0;
    /**
     * Pixel width of the filled part of the power bar, cached from computePowerWidth whenever
     * power changes.
     */
    private static int powerBarWidth;
    private static int barWidth;
    /**
     * Vertical translation that drawGame applies, either 0 or negative. The translation stays in
     * effect for the rest of paint, so overlays that must stay fixed on screen subtract scrollY.
     */
    public static int scrollY = 0;
    /**
     * Tenths of a second since the round started: run divides milliseconds by 100.
     */
    private static long elapsedTenths = 0;
    private static boolean timerEnabled = true;
    /**
     * elapsedTenths from the previous frame, so each countdown sound fires only on the frame that
     * crosses its threshold.
     */
    private static int lastElapsed = 0;
    /**
     * Number of rope steps taken after a false start, from 0 to 2; it is also the hand sprite's
     * frame.
     */
    private static int bounceCount = 0;
    /**
     * Drawn rope length in pixels to the right of ropeLeft; the hand sprite sits at its end.
     */
    private static int ropeExtent = 0;
    private static long bounceTimer = 0;
    /**
     * Frames counted after the player's pawn has stopped at the rope; at 10, run shows goMessage3.
     */
    private int waitTicks = 0;
    /**
     * Set by a false start. updatePhysics then stops the player's pawn at the rope instead of
     * letting it reach the ground.
     */
    private static boolean pawnDropped = false;
    /**
     * Set when the player's pawn stops at the rope; run counts waitTicks while it is true.
     */
    private boolean waitingForLanding = false;
    /**
     * Idle animation. Every frameInterval ms pawnFrame steps through 0, 1 and 2, and when it wraps
     * a new random pawn becomes highlightedPawn. Only that pawn's standing sprite shows pawnFrame;
     * the others show frame 0.
     */
    private static int pawnFrame = 0;
    private static int highlightedPawn = 0;
    private static int frameInterval = 100;
    private static long frameTimer = 0;
    /**
     * Bobbing of the choice arrow in state 8: bobOffset climbs to 5 and falls back to 0, one pixel
     * per frame.
     */
    private static boolean bobUp = true;
    private static int bobOffset = 0;
    /**
     * Explosion frame from 0 to 5, advanced once per frame while explosionActive is set.
     */
    private static int explosionFrame = 0;
    private static long explosionTimer = 0;
    private static int bubbleInterval = 100;
    private static long bubbleTimer = 0;
    /**
     * At 10 ms this interval is shorter than the 40 ms minimum between run passes, so rising
     * frames step on every pass.
     */
    private static int risingFrameInterval = 10;
    private static long risingFrameTimer = 0;
    /**
     * run keeps looping only while it executes on the thread stored here.
     */
    private Thread gameThread;
    /**
     * End time of the previous loop pass; each accumulator adds now - lastFrameTime.
     */
    private static long lastFrameTime;
    private int sleepMs = 10;
    /**
     * The loading image stays up until splashDelay ms after startupTime, which is set at the end
     * of the constructor.
     */
    private static long startupTime = 0;
    private static long splashDelay = 3000;
    /**
     * Amount the drag inertia loses per frame in state 6.
     */
    private static int dragDeceleration = 2;
    /**
     * True after the pointer is released over the instructions, which lets run continue the scroll
     * with dragVelocity. A new press or drag inside the text sets it back to false.
     */
    private static boolean dragging = false;
    private static long introStartTime = 0;
    private static long introDuration = 3000;
    /**
     * Loop time, read at the start of each run pass and used by every update method during that
     * pass.
     */
    private static long now;
    private static long splashStartTime = 0;
    private static long splashDuration = 3000;
    /**
     * Game action of the last key event, or 9999 when there is none. handleKey tests it alongside
     * the key code, so pointerReleased resets it to keep later taps from repeating a stale
     * direction.
     */
    private static int gameAction = 9999;
    // bit flags of the keys currently held
    private static int keyMask = 0;
    private static int lastKey = 0;
    /**
     * Key codes handled as the left and right soft keys; handleSoftKeys turns taps on the corner
     * labels into these codes.
     */
    private static int softLeftKey = -6;
    private static int softRightKey = -7;
    /**
     * Pointer y at the previous press or drag, and the last drag step in pixels, which run reuses
     * as scroll inertia.
     */
    private static int lastPointerY = 0;
    private static int dragVelocity = 0;
    /**
     * cameraOffset shifts the tree, branches and rope to the left when they are drawn.
     * handleSoftKeys also adds it to the left label's width to form that label's tap area.
     */
    public static int cameraOffset = 30;
    /**
     * Horizontal padding around the text of corner labels and banners.
     */
    public static int labelPadding = 30;

    /**
     * Builds the whole screen up front. It sizes the per-pawn image arrays and level tables, loads
     * texts, loads images into sprites and applies tuning for the current width. It then builds
     * the font glyph tables and menus and finally calls startGame, which needs the trunk, tree and
     * figure images loaded here.
     */
    public GameScreen() {
        figureSprites = new Sprite[pawnCount];
        flatFigureSprites = new Sprite[pawnCount];
        figureImages = new Image[pawnCount];
        branchImages = new Image[2];
        figureFullHeights = new int[pawnCount];
        flatFigureHeights = new int[pawnCount];
        figureFullWidths = new int[pawnCount];
        figureWidths = new int[pawnCount];
        figureOffsets = new int[pawnCount];
        pawnPlaces = new int[pawnCount];
        // Sized from the default 2000 at this point (62 leaves). Only worldHeight / 100 of the
        // slots are positioned, moved and drawn.
        leafX = new int[worldHeight >> 5];
        leafY = new int[worldHeight >> 5];
        bonusFactors = new int[]{10, 8, 5, 2, 0};
        targetScores = new int[]{4000, 10000, 17000, 25000, 33000};
        pawnSpeeds = new int[]{1200, 1000, 800, 600, 400};
        pawnRanges = new int[]{70, 60, 50, 35, 20};
        GameScreen.figureOffsets[0] = 0;
        GameScreen.figureOffsets[1] = 20;
        GameScreen.figureOffsets[2] = 0;
        GameScreen.figureOffsets[3] = 60;
        GameScreen.figureOffsets[4] = 0;
        this.labels[0] = stringTable.getString("ENTER_NAME");
        this.labels[1] = stringTable.getString("ENTER_PASS");
        this.labels[2] = stringTable.getString("OK");
        this.labels[3] = stringTable.getString("CLEAR");
        this.labels[4] = stringTable.getString("SEND");
        this.labels[5] = stringTable.getString("PASS_FOR_USER");
        this.labels[6] = stringTable.getString("VERIFYING");
        this.labels[7] = stringTable.getString("CONNECT_ERR");
        this.labels[8] = stringTable.getString("WRONG_PASS");
        this.labels[9] = stringTable.getString("SENDING");
        this.labels[10] = stringTable.getString("BACK");
        this.labels[11] = stringTable.getString("SYNCH");
        this.labels[12] = stringTable.getString("SYNCHRO");
        // Screen size is published to ScreenSize before startGame and the layout code read it.
        ScreenSize.screenWidth = this.getWidth();
        ScreenSize.screenHeight = this.getHeight();
        // One try covers every image up to the figures, so a failed load skips all later loads in
        // this block and leaves those fields null.
        try {
            System.out.println("1");
            loadingImage = Image.createImage("/l.png");
            System.out.println("2");
            leafImage = Image.createImage("/listocek.png");
            System.out.println("3");
            arrowsImage = Image.createImage("/sipky.png");
            System.out.println("4");
            // Two frames side by side. Paint shows frame 0 at the panel top when the text can
            // scroll back up, and frame 1 near the bottom when more text lies below.
            arrowsSprite = new Sprite(arrowsImage, arrowsImage.getWidth() / 2, arrowsImage.getHeight());
            this.arrowHeight = arrowsImage.getHeight();
            this.arrowHalfWidth = arrowsImage.getWidth() / 2;
            // Only the field is cleared; arrowsSprite keeps drawing from the image it was built
            // with.
            arrowsImage = null;
            System.out.println("5");
            System.gc();
            GameScreen.backgroundImage = Image.createImage("/back.png");
            System.out.println("6");
            tableImage = Image.createImage("/typek_tabulka.png");
            System.out.println("7");
            fontImage = Image.createImage("/font.png");
            System.out.println("8");
            fontImage2 = Image.createImage("/font2.png");
            System.out.println("9");
            trunkImage = Image.createImage("/kmen.png");
            System.out.println("10");
            // Two frames side by side, alternated row by row in drawGame.
            trunkSprite = new Sprite(trunkImage, trunkImage.getWidth() >> 1, trunkImage.getHeight());
            System.out.println("11");
            arrowImage = Image.createImage("/sipka.png");
            System.out.println("12");
            treeTopImage = Image.createImage("/vrch_strom.png");
            System.out.println("13");
            lowerTrunkImage = Image.createImage("/spodok_lava.png");
            System.out.println("14");
            treeBaseImage = Image.createImage("/strom_spodok.png");
            System.out.println("15");
            System.out.println("16");
            ropeImage = Image.createImage("/natahovaciacast.png");
            System.out.println("17");
            handImage = Image.createImage("/open_hand.png");
            System.out.println("18");
            // Three frames, selected by bounceCount as the rope extends.
            handSprite = new Sprite(handImage, handImage.getWidth() / 3, handImage.getHeight());
            System.out.println("19");
            branchImages[0] = Image.createImage("/vetvicka.png");
            System.out.println("20");
            branchImages[1] = Image.createImage("/vetvicka2.png");
            System.out.println("21");
            bubbleImage = Image.createImage("/bublina_sprite.png");
            System.out.println("22");
            // Eight bubble frames. Frame 7 makes updateBubbles respawn the bubble.
            bubbleSprite = new Sprite(bubbleImage, bubbleImage.getWidth() >> 3, bubbleImage.getHeight());
            System.out.println("23");
            digitImage = Image.createImage("/cisla.png");
            // Five digit frames; drawGame shows frame place - 1 above a landed pawn.
            digitWidth = digitImage.getWidth() / 5;
            digitHeight = digitImage.getHeight();
            digitSprite = new Sprite(digitImage, digitWidth, digitHeight);
            System.out.println("24");
            panelImage = Image.createImage("/tabulka.png");
            System.out.println("25");
            // Cells of a 3-by-3 grid, each a third of the image. drawPanel uses frames 0 to 8 as
            // corners, edges and sides.
            buttonWidth = panelImage.getWidth() / 3;
            buttonHeight = panelImage.getHeight() / 3;
            panelSprite = new Sprite(panelImage, buttonWidth, buttonHeight);
            System.out.println("26");
            panelImage = null;
            System.gc();
            countdownImage = Image.createImage("/123.png");
            goImage = Image.createImage("/go.png");
            // Three frames, shown as the countdown in drawGame.
            countdownWidth = countdownImage.getWidth() / 3;
            countdownHeight = countdownImage.getHeight();
            countdownSprite = new Sprite(countdownImage, countdownWidth, countdownHeight);
            System.out.println("6");
            tombImage = Image.createImage("/nahrobok.png");
            System.out.println("7");
            int i = 0;
            // Each pawn has two sheets. The first, three frames wide, becomes flatFigureSprites
            // and is drawn while rising. The second replaces it in figureImages and becomes
            // figureSprites. The flat sprite keeps its own image, and figureImages[i].getHeight()
            // afterwards means the second sheet's height.
            while (i < pawnCount) {
                System.out.println(new StringBuffer().append("i ").append(i).toString());
                figureImages[i] = Image.createImage(new StringBuffer().append("/fig").append(i + 1).append("_p.png").toString());
                flatFigureHeights[i] = figureImages[i].getHeight();
                figureWidths[i] = figureImages[i].getWidth() / 3;
                flatFigureSprites[i] = new Sprite(figureImages[i], figureImages[i].getWidth() / 3, figureImages[i].getHeight());
                System.out.println(new StringBuffer().append("i2 ").append(i).toString());
                figureImages[i] = Image.createImage(new StringBuffer().append("/fig").append(i + 1).append(".png").toString());
                figureFullHeights[i] = figureImages[i].getHeight();
                // Screens wider than 240 split the standing sheet into four frames and other
                // screens into three; drawGame selects only frames 0 to 2.
                int frameCount = this.getWidth() > 240 ? 4 : 3;
                figureFullWidths[i] = figureImages[i].getWidth() / frameCount;
                figureSprites[i] = new Sprite(figureImages[i], figureImages[i].getWidth() / frameCount, figureImages[i].getHeight());
                ++i;
            }
            System.out.println("10");
        }
        catch (Exception exception) {
            System.out.println("nastala chyba pri nacitani obrazku");
        }
        // A separate try, so a missing explosion image leaves explosionSprite null, which drawGame
        // checks, and its sizes at 0.
        try {
            explosionImage = Image.createImage("/vybuch.png");
            explosionWidth = explosionImage.getWidth() / 6;
            explosionHeight = explosionImage.getHeight();
            explosionSprite = new Sprite(explosionImage, explosionWidth, explosionImage.getHeight());
        }
        catch (Exception exception) {
            explosionWidth = 0;
            explosionHeight = 0;
            System.out.println("nastala chyba pri nacitani obrazku");
        }
        // treesImage is optional; drawGame skips it when it is null.
        try {
            treesImage = Image.createImage("/stromy.png");
        }
        catch (Exception exception) {
            System.out.println("nastala chyba pri nacitani obrazku");
        }
        // Per-width tuning. Screens 240, 176 and 128 pixels wide get a 1000-pixel world, slower
        // speeds, smaller opening ranges and their own rope, panel and margin positions. A width
        // of 320 or any other width keeps the 2000-pixel world and the field defaults, and these
        // two cases differ only in panel position.
        if (this.getWidth() == 240) {
            pawnRanges = null;
            pawnRanges = new int[]{35, 30, 25, 15, 10};
            ropeLeft = 44;
            ropeTop = 139;
            handY = 124;
            barMarginX = 5;
            barY = 5;
            cameraOffset = 10;
            this.panelX = 20;
            this.panelY = 50;
            startY = 45;
            worldHeight = 1000;
            maxVelocity = 20;
            minVelocity = 5;
            bounceVelocity = 4;
            acceleration = 4;
            moveInterval = 50;
            deceleration = 2;
            landingMargin = 70;
            bubbleRange = 60;
            groundOffset = 40;
            pawnAreaWidth = 144;
        } else if (this.getWidth() == 176) {
            pawnRanges = null;
            pawnRanges = new int[]{35, 30, 25, 15, 10};
            ropeLeft = 31;
            ropeTop = 103;
            handY = 90;
            barMarginX = 5;
            barY = 5;
            cameraOffset = 10;
            this.panelX = 20;
            this.panelY = 50;
            startY = 32;
            worldHeight = 1000;
            maxVelocity = 20;
            minVelocity = 4;
            bounceVelocity = 3;
            acceleration = 4;
            moveInterval = 50;
            deceleration = 1;
            landingMargin = 53;
            bubbleRange = 50;
            groundOffset = 40;
            pawnAreaWidth = 144;
        } else if (this.getWidth() == 128) {
            pawnRanges = null;
            pawnRanges = new int[]{35, 30, 25, 15, 10};
            ropeLeft = 23;
            ropeTop = 75;
            handY = 66;
            barMarginX = 2;
            barY = 2;
            cameraOffset = 10;
            this.panelX = 0;
            this.panelY = 20;
            startY = 23;
            worldHeight = 1000;
            maxVelocity = 20;
            minVelocity = 4;
            bounceVelocity = 3;
            acceleration = 4;
            moveInterval = 50;
            deceleration = 1;
            landingMargin = 40;
            bubbleRange = 30;
            groundOffset = 40;
            pawnAreaWidth = 144;
        } else if (this.getWidth() == 320) {
            ropeLeft = 60;
            ropeTop = 263;
            handY = 230;
            barMarginX = 10;
            barY = 10;
            cameraOffset = 30;
            this.panelX = 10;
            this.panelY = 90;
            startY = 85;
            landingMargin = 140;
            bubbleRange = 100;
            groundOffset = 82;
            pawnAreaWidth = 288;
        } else {
            ropeLeft = 60;
            ropeTop = 263;
            handY = 230;
            barMarginX = 10;
            barY = 10;
            cameraOffset = 30;
            this.panelX = 30;
            this.panelY = 250;
            startY = 85;
            landingMargin = 140;
            bubbleRange = 100;
            groundOffset = 82;
            pawnAreaWidth = 288;
        }
        // Example: widths 5, 6 and 4 give starts 0, 5 and 11, lengths 7, 8 and 4, and ends 0, 7
        // and 15.
        GameScreen.segmentStarts = new short[FontTables.widthsLarge.length];
        GameScreen.segmentLengths = new byte[FontTables.widthsLarge.length];
        GameScreen.segmentEnds = new short[FontTables.widthsLarge.length];
        int i = 0;
        while (i < FontTables.widthsLarge.length) {
            if (i != FontTables.widthsLarge.length - 1) {
                // The result is cast to byte, so each width plus 2 must stay under 128.
                GameScreen.segmentLengths[i] = (byte)(FontTables.widthsLarge[i] + 2);
            } else {
                GameScreen.segmentLengths[i] = FontTables.widthsLarge[i];
            }
            GameScreen.segmentStarts[i] = (short)offsetA;
            GameScreen.segmentEnds[i] = (short)offsetB;
            GameScreen.offsetA += FontTables.widthsLarge[i];
            GameScreen.offsetB += GameScreen.segmentLengths[i];
            ++i;
        }
        GameScreen.startsTable = new short[FontTables.widthsSmall.length];
        GameScreen.lengthsTable = new byte[FontTables.widthsSmall.length];
        GameScreen.endsTable = new short[FontTables.widthsSmall.length];
        i = 0;
        while (i < FontTables.widthsSmall.length) {
            if (i != FontTables.widthsSmall.length - 1) {
                GameScreen.lengthsTable[i] = (byte)(FontTables.widthsSmall[i] + 2);
            } else {
                GameScreen.lengthsTable[i] = FontTables.widthsSmall[i];
            }
            GameScreen.startsTable[i] = (short)offsetC;
            GameScreen.endsTable[i] = (short)offsetD;
            GameScreen.offsetC += FontTables.widthsSmall[i];
            GameScreen.offsetD += GameScreen.lengthsTable[i];
            ++i;
        }
        // Screens up to 240 wide use the small glyph set and wider ones the large set.
        // fontHighlight uses the second font image with the same tables and marks the selected
        // menu row.
        if (this.getWidth() <= 240) {
            fontRegular = new BitmapFont(fontImage, FontTables.charCodesSmall, startsTable, FontTables.widthsSmall, 1, false);
            fontHighlight = new BitmapFont(fontImage2, FontTables.charCodesSmall, startsTable, FontTables.widthsSmall, 1, false);
        } else {
            fontRegular = new BitmapFont(fontImage, FontTables.charCodesLarge, segmentStarts, FontTables.widthsLarge, 1, false);
            fontHighlight = new BitmapFont(fontImage2, FontTables.charCodesLarge, segmentStarts, FontTables.widthsLarge, 1, false);
        }
        continueMenuItems = new String[continueCount];
        GameScreen.continueMenuItems[0] = stringTable.getString("CONTINUE");
        GameScreen.continueMenuItems[1] = stringTable.getString("MAIN_MENU");
        mainMenuItems = new String[mainMenuCount];
        GameScreen.mainMenuItems[0] = stringTable.getString("NEW_GAME");
        GameScreen.mainMenuItems[1] = stringTable.getString("OPTIONS");
        GameScreen.mainMenuItems[2] = stringTable.getString("INST");
        GameScreen.mainMenuItems[3] = stringTable.getString("TOP_SCORE");
        GameScreen.mainMenuItems[4] = stringTable.getString("QUIT");
        soundMenuItems = new String[soundCount];
        GameScreen.soundMenuItems[0] = stringTable.getString("SOUNDS");
        GameScreen.soundMenuItems[1] = stringTable.getString("VIBRATION");
        soundValues = new String[3];
        GameScreen.soundValues[0] = new StringBuffer().append(" ").append(stringTable.getString("OFF")).toString();
        GameScreen.soundValues[1] = new StringBuffer().append(" ").append(stringTable.getString("ON")).toString();
        GameScreen.soundValues[2] = "";
        mainMenuHeight = (mainMenuCount + 2) * fontRegular.getLineHeight() + (fontRegular.getLineHeight() >> 1) * (mainMenuCount - 1);
        soundMenuHeight = (soundCount + 2) * fontRegular.getLineHeight() + (fontRegular.getLineHeight() >> 1) * (soundCount - 1);
        continueMenuHeight = (continueCount + 2) * fontRegular.getLineHeight() + (fontRegular.getLineHeight() >> 1) * (continueCount - 1);
        // The power bar is a third of the screen wide, so 80 pixels on a 240-wide screen.
        barWidth = this.getWidth() / 3;
        this.textRenderer.ready = true;
        this.textRenderer.prepare();
        this.textRenderer.font = font;
        // By operator precedence this is width - 2 * (panelX + buttonWidth): the panel margin and
        // border on each side.
        this.textWidth = this.getWidth() - (this.panelX + buttonWidth << 1);
        if (this.getWidth() == 128) {
            this.textWidth = this.getWidth() - (this.panelX + buttonWidth << 1);
        }
        GameScreen.goMessage1 = stringTable.getString("GO_1");
        GameScreen.goMessage2 = stringTable.getString("GO_2");
        GameScreen.goMessage3 = stringTable.getString("GO_3");
        instructionsText = stringTable.getString("INSTRUCTIONS");
        // The loading-screen timing in run starts from here.
        startupTime = System.currentTimeMillis();
        // The thread is started last, once the images and tables exist.
        this.startGame();
    }

    /**
     * Called when the canvas is hidden. Only a running race (state 7) is paused, and the time is
     * noted so that Continue can shift startTime.
     */
    protected final void hideNotify() {
        if (this.state == 7) {
            this.state = 14;
            pauseStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Allocates the per-pawn arrays, lays out the world from worldHeight and the image sizes, and
     * starts the run thread. It must run after the constructor has loaded the trunk, tree and
     * figure images.
     */
    private void startGame() {
        super.setFullScreenMode(true);
        pawnFrames = new int[pawnCount];
        pawnX = new int[pawnCount];
        pawnY = new int[pawnCount];
        pawnVelocity = new int[pawnCount];
        pawnStates = new int[pawnCount];
        pawnCounters = new int[pawnCount];
        pawnTicks = new int[pawnCount];
        pawnColors = new int[pawnCount];
        pawnTimers = new int[pawnCount];
        pawnDelays = new int[pawnCount];
        GameScreen.pawnColors[0] = 65535;
        GameScreen.pawnColors[1] = 16711680;
        GameScreen.pawnColors[2] = 65280;
        GameScreen.pawnColors[3] = 255;
        GameScreen.pawnColors[4] = 16776960;
        int i = 0;
        // Every pawn starts idle at startY with frame -1, so nothing moves or animates until it is
        // launched.
        while (i < pawnCount) {
            pawnY[i] = startY;
            pawnVelocity[i] = 0;
            pawnStates[i] = STATE_IDLE;
            pawnCounters[i] = 0;
            pawnTicks[i] = 0;
            pawnFrames[i] = -1;
            ++i;
        }
        rowHeight = trunkImage.getHeight();
        // Example: a 1000-pixel world with a 100-pixel tree top, an 80-pixel base and 50-pixel
        // rows gives (1000 - 180) / 50 = 16 rows and groundY = 16 * 50 + 180 = 980. groundY never
        // exceeds worldHeight.
        rowCount = (worldHeight - treeTopImage.getHeight() - treeBaseImage.getHeight()) / rowHeight;
        groundY = rowCount * rowHeight + treeTopImage.getHeight() + treeBaseImage.getHeight();
        int leaf = 0;
        // Only worldHeight / 100 leaves are placed, 10 in the 1000-tall worlds, though leafX has
        // room for more.
        while (leaf < worldHeight / 100) {
            System.out.println(new StringBuffer().append("WIDTH = ").append(ScreenSize.screenWidth).toString());
            leafX[leaf] = GameScreen.randomInt(ScreenSize.screenWidth);
            leafY[leaf] = GameScreen.randomInt(worldHeight);
            ++leaf;
        }
        branchY = new int[rowCount];
        branchTypes = new int[rowCount];
        int row = 0;
        // Each row below rowCount - 3 has a one-in-three chance of a branch of random type at the
        // row's top edge; -9999 marks no branch.
        while (row < rowCount - 3) {
            if (GameScreen.randomInt(3) == 1) {
                branchY[row] = row * rowHeight + treeTopImage.getHeight();
                branchTypes[row] = GameScreen.randomInt(2);
            } else {
                branchY[row] = -9999;
            }
            ++row;
        }
        // Bubbles are placed relative to groundY, so this call must follow the row layout.
        GameScreen.initBubbles();
        powerBarWidth = GameScreen.computePowerWidth();
        this.gameThread = new Thread(this);
        this.gameThread.start();
        System.gc();
    }

    /**
     * Places the first bubbleRange / 10 bubbles in a band of bubbleRange pixels above the ground,
     * each on a random frame from 0 to 6. The arrays hold 10, so bubbleRange must not go over 100.
     */
    private static void initBubbles() {
        bubbleX = new int[10];
        bubbleY = new int[10];
        bubbleFrames = new int[10];
        int i = 0;
        while (i < bubbleRange / 10) {
            GameScreen.bubbleX[i] = GameScreen.randomInt(ScreenSize.screenWidth);
            GameScreen.bubbleY[i] = groundY - bubbleRange + GameScreen.randomInt(bubbleRange);
            GameScreen.bubbleFrames[i] = GameScreen.randomInt(7);
            ++i;
        }
    }

    public static void logMessage(String string) {
        System.out.println(string);
    }

    /**
     * Returns a value from 0 to bound - 1. The remainder of a random int takes the sign of that
     * int, and Math.abs drops the sign, so -17 % 5 = -2 becomes 2. bound must be positive.
     */
    private static int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Runs one physics tick: drifts the leaves, updates each moving pawn's speed, lands pawns that
     * reach the line, and moves the rest.
     */
    private void updatePhysics() {
        int leaf = 0;
        // Leaves fall 2 pixels per tick and restart at -100 once they pass groundY.
        while (leaf < worldHeight / 100) {
            if (leafY[leaf] > groundY) {
                leafY[leaf] = -100;
            } else {
                leafY[leaf] = leafY[leaf] + 2;
            }
            ++leaf;
        }
        int pawn = 0;
        while (pawn < pawnCount) {
            // Idle pawns keep their place and speed until they are launched.
            if (pawnStates[pawn] != STATE_IDLE) {
                if (pawnStates[pawn] == 0) {
                    if (pawnVelocity[pawn] + acceleration < maxVelocity) {
                        pawnVelocity[pawn] = pawnVelocity[pawn] + acceleration;
                    } else {
                        pawnVelocity[pawn] = maxVelocity;
                    }
                } else if (pawnStates[pawn] == STATE_RISING) {
                    if (pawnVelocity[pawn] - deceleration > minVelocity) {
                        pawnVelocity[pawn] = pawnVelocity[pawn] - deceleration;
                    } else {
                        pawnVelocity[pawn] = minVelocity;
                    }
                }
                // The landing test uses the position after this tick's move, and only falling or
                // slowing pawns can land, so a finished pawn is never ranked twice.
                if (pawnY[pawn] + pawnVelocity[pawn] >= groundY - landingMargin && (pawnStates[pawn] == 0 || pawnStates[pawn] == STATE_RISING)) {
                    // a landing faster than the minimum speed costs power
                    if (pawn == selectedPawn) {
                        if (ScreenSize.screenWidth <= 240) {
                            // Example on a 240-wide screen: landing at 20 with minVelocity 5 gives
                            // (20 - 5) * 2 = 30, tripled to 90, leaving 10 of 100 power. Wider
                            // screens take the doubled value only once, so a landing at 50 against
                            // a minimum of 10 costs 80.
                            int damage = pawnVelocity[pawn] - minVelocity << 1;
                            if (damage * 3 > 0) {
                                GameScreen.vibrate();
                            }
                            power -= damage * 3;
                        } else {
                            if (pawnVelocity[pawn] - minVelocity << 1 > 0) {
                                GameScreen.vibrate();
                            }
                            power -= pawnVelocity[pawn] - minVelocity << 1;
                        }
                        if (power <= 0) {
                            power = 0;
                            explosionActive = true;
                        }
                        powerBarWidth = GameScreen.computePowerWidth();
                    }
                    // The place is one more than the number of pawns already finished, so two
                    // pawns landing in the same tick get consecutive places in index order.
                    int place = 1;
                    int other = 0;
                    while (other < pawnCount) {
                        if (pawnStates[other] == STATE_FINISHED) {
                            ++place;
                        }
                        ++other;
                    }
                    pawnPlaces[pawn] = place;
                    pawnStates[pawn] = STATE_FINISHED;
                    // allFinished is set true first and then cleared if any pawn is still
                    // unfinished.
                    allFinished = true;
                    if (pawn == selectedPawn && pawnPlaces[pawn] == 1) {
                        GameMidlet.soundPlayer.play(1, 1);
                    }
                    int check = 0;
                    while (check < pawnCount) {
                        if (pawnStates[check] != STATE_FINISHED) {
                            allFinished = false;
                        }
                        ++check;
                    }
                    pawnVelocity[pawn] = 0;
                }
                // A pawn that reaches the landing line is held there. After a false start the
                // player's pawn stops half its height above ropeTop and starts the wait for
                // goMessage3. Any other pawn moves by its velocity.
                if (pawnY[pawn] + pawnVelocity[pawn] >= groundY - landingMargin) {
                    pawnY[pawn] = groundY - landingMargin;
                } else if (pawn == selectedPawn && pawnDropped && pawnY[selectedPawn] + pawnVelocity[selectedPawn] >= ropeTop - (figureFullHeights[pawn] >> 1)) {
                    pawnY[selectedPawn] = ropeTop - (figureFullHeights[pawn] >> 1);
                    this.waitingForLanding = true;
                } else {
                    pawnY[pawn] = pawnY[pawn] + pawnVelocity[pawn];
                }
            }
            ++pawn;
        }
    }

    /**
     * Wraps the text to the panel width into goLines and switches to state 10, where paint draws
     * it and fire leads to the score screen.
     */
    private void showMessage(String message) {
        this.textRenderer.ready = true;
        this.textRenderer.prepare();
        this.textRenderer.font = font;
        goLines = this.textRenderer.wrapText(message, this.textWidth);
        GameMidlet.soundPlayer.play(2, 1);
        this.state = 10;
    }

    /**
     * Applies an options row: 0 toggles sound and updates its label, 1 toggles vibration and
     * buzzes once when it is turned on, and 2 returns to the main menu.
     */
    private void handleMenuAction(int item) {
        switch (item) {
            case 0: {
                if (soundOn) {
                    soundOn = false;
                    GameScreen.soundValues[0] = new StringBuffer().append(" ").append(stringTable.getString("OFF")).toString();
                    GameMidlet.soundPlayer.stopAll();
                    break;
                }
                soundOn = true;
                GameScreen.soundValues[0] = new StringBuffer().append(" ").append(stringTable.getString("ON")).toString();
                // Sound is switched on at volume 50 while track 0 starts looping with -1.
                GameMidlet.soundPlayer.setVolume(50);
                GameMidlet.soundPlayer.play(0, -1);
                break;
            }
            case 1: {
                if (vibrationEnabled) {
                    vibrationEnabled = false;
                    GameScreen.soundValues[1] = new StringBuffer().append(" ").append(stringTable.getString("OFF")).toString();
                    break;
                }
                vibrationEnabled = true;
                GameScreen.soundValues[1] = new StringBuffer().append(" ").append(stringTable.getString("ON")).toString();
                GameScreen.vibrate();
                break;
            }
            case 2: {
                this.state = 4;
                break;
            }
        }
    }

    /**
     * Opens each computer pawn once it passes its own opening line, the way the player opens with
     * a second fire press.
     */
    private static void updateDelays() {
        if (!allRising) {
            allRising = true;
            int i = 0;
            while (i < pawnCount) {
                if (pawnDelays[i] >= 0) {
                    allRising = false;
                    // Example on a 240-wide screen: landingMargin 70, pawnAreaWidth 144 and a
                    // delay of 40 open the pawn once pawnY passes groundY - 254; larger delays
                    // open it higher up. Setting the delay to -1 ends the checks for that pawn.
                    if (pawnTimers[i] != -1 && pawnY[i] > groundY - landingMargin - pawnAreaWidth - pawnDelays[i]) {
                        pawnDelays[i] = -1;
                        pawnStates[i] = STATE_RISING;
                        pawnFrames[i] = 0;
                        pawnVelocity[i] = pawnVelocity[i] - bounceVelocity;
                    }
                }
                ++i;
            }
        }
    }

    /**
     * One fire press advances the player's pawn one step. An idle pawn starts falling; a falling
     * pawn opens into STATE_RISING with frame 0 and has bounceVelocity taken off its speed. Pawns
     * in any other state are left as they are.
     */
    private static void launchSelectedPawn() {
        if (pawnStates[selectedPawn] == 0) {
            pawnStates[selectedPawn] = STATE_RISING;
            pawnFrames[selectedPawn] = 0;
            GameScreen.pawnVelocity[selectedPawn] = GameScreen.pawnVelocity[selectedPawn] - bounceVelocity;
        } else if (pawnStates[selectedPawn] == STATE_IDLE) {
            pawnStates[selectedPawn] = 0;
        }
    }

    /**
     * Clears the screen and centres splashImage on it while that image is loaded.
     */
    private static void drawBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        if (splashImage != null) {
            graphics.drawImage(splashImage, ScreenSize.screenWidth / 2, ScreenSize.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Draws a soft-key label in a panel at the bottom-left or bottom-right corner, two lines tall
     * with labelPadding around the text; 128-wide screens use a 3-pixel margin instead. scrollY is
     * subtracted because drawGame's translation is still active.
     */
    public static void drawLabel(String text, boolean leftSide, Graphics graphics) {
        int textLength = fontRegular.measureWidth(text);
        if (ScreenSize.screenWidth == 128) {
            if (leftSide) {
                GameScreen.drawPanel(0, ScreenSize.screenHeight - (fontRegular.getLineHeight() + 6) - scrollY, textLength + 6, fontRegular.getLineHeight() + 6, false, graphics);
                fontRegular.drawString(graphics, 3, ScreenSize.screenHeight - fontRegular.getLineHeight() - 3 - scrollY, text);
            } else {
                GameScreen.drawPanel(ScreenSize.screenWidth - (textLength + 6), ScreenSize.screenHeight - (fontRegular.getLineHeight() + 6) - scrollY, textLength + 6, fontRegular.getLineHeight() + 6, false, graphics);
                fontRegular.drawString(graphics, ScreenSize.screenWidth - textLength - 3, ScreenSize.screenHeight - fontRegular.getLineHeight() - 3 - scrollY, text);
            }
        } else if (leftSide) {
            GameScreen.drawPanel(0, ScreenSize.screenHeight - (fontRegular.getLineHeight() << 1) - scrollY, textLength + labelPadding, fontRegular.getLineHeight() << 1, false, graphics);
            fontRegular.drawString(graphics, labelPadding >> 1, ScreenSize.screenHeight - fontRegular.getLineHeight() - (fontRegular.getLineHeight() >> 1) - scrollY, text);
        } else {
            GameScreen.drawPanel(ScreenSize.screenWidth - (textLength + labelPadding), ScreenSize.screenHeight - (fontRegular.getLineHeight() << 1) - scrollY, textLength + labelPadding, fontRegular.getLineHeight() << 1, false, graphics);
            fontRegular.drawString(graphics, ScreenSize.screenWidth - textLength - (labelPadding >> 1), ScreenSize.screenHeight - fontRegular.getLineHeight() - (fontRegular.getLineHeight() >> 1) - scrollY, text);
        }
    }

    /**
     * Draws a framed panel from the 3-by-3 panelSprite: corner frames 0, 2, 6 and 8, top and
     * bottom edge frames 1 and 7, side frames 3 and 5, and a solid fill inside. The corners are
     * drawn last, so they cover the ends of the edge tiles.
     */
    public static void drawPanel(int x, int y, int width, int height, boolean withHeader, Graphics graphics) {
        graphics.setColor(1969411);
        graphics.fillRect(x + buttonWidth, y + buttonHeight, width - (buttonWidth << 1), height - (buttonHeight << 1));
        int step = 3;
        // Example: with tiles 10 wide and a width of 45, the top and bottom tiles go at x + 10 and
        // x + 20, then one more at x + 25, flush against the right corner at x + 35, which covers
        // any remainder by overlapping.
        while (step * buttonWidth < width) {
            panelSprite.setFrame(1);
            panelSprite.setPosition(x + buttonWidth * (step - 2), y);
            panelSprite.paint(graphics);
            panelSprite.setFrame(7);
            panelSprite.setPosition(x + buttonWidth * (step - 2), y + height - buttonHeight);
            panelSprite.paint(graphics);
            ++step;
        }
        panelSprite.setFrame(1);
        panelSprite.setPosition(x + width - (buttonWidth << 1), y);
        panelSprite.paint(graphics);
        panelSprite.setFrame(7);
        panelSprite.setPosition(x + width - (buttonWidth << 1), y + height - buttonHeight);
        panelSprite.paint(graphics);
        // Side tiles are drawn only when there is room between the top and bottom corners.
        if (height > buttonHeight << 1) {
            step = 3;
            while (step * buttonHeight < height) {
                panelSprite.setFrame(3);
                panelSprite.setPosition(x, y + buttonHeight * (step - 2));
                panelSprite.paint(graphics);
                panelSprite.setFrame(5);
                panelSprite.setPosition(x + width - buttonWidth, y + buttonHeight * (step - 2));
                panelSprite.paint(graphics);
                ++step;
            }
            panelSprite.setFrame(3);
            panelSprite.setPosition(x, y + height - (buttonHeight << 1));
            panelSprite.paint(graphics);
            panelSprite.setFrame(5);
            panelSprite.setPosition(x + width - buttonWidth, y + height - (buttonHeight << 1));
            panelSprite.paint(graphics);
        }
        panelSprite.setFrame(0);
        panelSprite.setPosition(x, y);
        panelSprite.paint(graphics);
        panelSprite.setFrame(2);
        panelSprite.setPosition(x + width - buttonWidth, y);
        panelSprite.paint(graphics);
        panelSprite.setFrame(6);
        panelSprite.setPosition(x, y + height - buttonHeight);
        panelSprite.paint(graphics);
        panelSprite.setFrame(8);
        panelSprite.setPosition(x + width - buttonWidth, y + height - buttonHeight);
        panelSprite.paint(graphics);
        // The header image is centred and sits above the panel, overlapping its top by 10 pixels.
        if (withHeader) {
            graphics.drawImage(tableImage, x + (width - tableImage.getWidth() >> 1), y - tableImage.getHeight() + 10, 0);
        }
    }

    /**
     * Centres the menu panel: half the width on most screens, 132 of 176 pixels (from 22 to 154)
     * on 176-wide screens, and the full width on 128-wide screens, which also get no header.
     */
    private static void drawMainMenu(Graphics graphics) {
        int left = ScreenSize.screenWidth >> 2;
        int width = ScreenSize.screenWidth >> 1;
        if (ScreenSize.screenWidth == 176) {
            left /= 2;
            width = left * 6;
        } else if (ScreenSize.screenWidth == 128) {
            left = 0;
            width = ScreenSize.screenWidth;
        }
        if (ScreenSize.screenWidth <= 128) {
            GameScreen.drawPanel(left, (ScreenSize.screenHeight - mainMenuHeight >> 1) - scrollY, width, mainMenuHeight, false, graphics);
        } else {
            GameScreen.drawPanel(left, (ScreenSize.screenHeight - mainMenuHeight >> 1) - scrollY, width, mainMenuHeight, true, graphics);
        }
        int i = 0;
        while (i < mainMenuCount) {
            BitmapFont itemFont = mainMenuSelection == i ? fontHighlight : fontRegular;
            // Row i is centred horizontally at y = top + lineH + i * 1.5 * lineH, the same rows
            // that pointerPressed hit-tests. The selected row uses fontHighlight, while its width
            // is always measured with fontRegular.
            itemFont.drawString(graphics, ScreenSize.screenWidth - GameScreen.fontRegular.measureWidth(mainMenuItems[i]) >> 1, (ScreenSize.screenHeight - mainMenuHeight >> 1) + GameScreen.fontRegular.getLineHeight() + i * (GameScreen.fontRegular.getLineHeight() + (GameScreen.fontRegular.getLineHeight() >> 1)) - scrollY, mainMenuItems[i]);
            ++i;
        }
    }

    /**
     * Uses the same layout as drawMainMenu for the two rows of the pause screen, always with a
     * header.
     */
    private static void drawContinueMenu(Graphics graphics) {
        int left = ScreenSize.screenWidth >> 2;
        int width = ScreenSize.screenWidth >> 1;
        if (ScreenSize.screenWidth == 176) {
            left /= 2;
            width = left * 6;
        } else if (ScreenSize.screenWidth == 128) {
            left = 0;
            width = ScreenSize.screenWidth;
        }
        GameScreen.drawPanel(left, (ScreenSize.screenHeight - continueMenuHeight >> 1) - scrollY, width, continueMenuHeight, true, graphics);
        int i = 0;
        while (i < continueCount) {
            BitmapFont itemFont = continueSelection == i ? fontHighlight : fontRegular;
            itemFont.drawString(graphics, ScreenSize.screenWidth - GameScreen.fontRegular.measureWidth(continueMenuItems[i]) >> 1, (ScreenSize.screenHeight - continueMenuHeight >> 1) + GameScreen.fontRegular.getLineHeight() + i * (GameScreen.fontRegular.getLineHeight() + (GameScreen.fontRegular.getLineHeight() >> 1)) - scrollY, continueMenuItems[i]);
            ++i;
        }
    }

    /**
     * Buzzes for 50 ms when vibration is on; any failure from the display is swallowed.
     */
    private static void vibrate() {
        if (vibrationEnabled) {
            try {
                Display.getDisplay(GameMidlet.instance).vibrate(50);
            }
            catch (Throwable throwable) {
                return;
            }
        }
    }

    /**
     * Options panel in which each row shows its name followed by the current on/off text from
     * soundValues, with the Back label in the bottom-left corner.
     */
    private static void drawSoundMenu(Graphics graphics) {
        int left = ScreenSize.screenWidth >> 2;
        int width = ScreenSize.screenWidth >> 1;
        if (ScreenSize.screenWidth == 176) {
            left /= 2;
            width = left * 6;
        } else if (ScreenSize.screenWidth == 128) {
            left = 0;
            width = ScreenSize.screenWidth;
        }
        GameScreen.drawPanel(left, ScreenSize.screenHeight - soundMenuHeight >> 1, width, soundMenuHeight, true, graphics);
        GameScreen.drawLabel("BACK", true, graphics);
        int i = 0;
        while (i < soundCount) {
            String string = new StringBuffer().append(soundMenuItems[i]).append(soundValues[i]).toString();
            BitmapFont itemFont = soundSelection == i ? fontHighlight : fontRegular;
            itemFont.drawString(graphics, ScreenSize.screenWidth - GameScreen.fontRegular.measureWidth(string) >> 1, (ScreenSize.screenHeight - soundMenuHeight >> 1) + GameScreen.fontRegular.getLineHeight() + i * (GameScreen.fontRegular.getLineHeight() + (GameScreen.fontRegular.getLineHeight() >> 1)), string);
            ++i;
        }
    }

    public static void drawBackgroundImage(Graphics graphics) {
        if (backgroundImage != null) {
            graphics.drawImage(backgroundImage, 0, 0, 0);
        }
    }

    /**
     * Multiplies before dividing, so small powers still count: power 10 with barWidth 80 gives 8
     * pixels.
     */
    private static int computePowerWidth() {
        return barWidth * power / 100;
    }

    /**
     * Launches each computer pawn whose timer has run out after the go signal.
     */
    private static void checkFallen() {
        if (!allFallen) {
            allFallen = true;
            int i = 0;
            while (i < pawnCount) {
                if (pawnTimers[i] > 0) {
                    allFallen = false;
                    // The go signal falls 6000 + randomBase * 100 ms after startTime, so this
                    // launches the pawn pawnTimers[i] ms after it. Example: randomBase 20 and a
                    // timer of 900 launch the pawn at startTime + 8900 ms.
                    if (startTime + pawnTimers[i] < System.currentTimeMillis() - 6000 - randomBase * 100) {
                        pawnTimers[i] = -9999;
                        pawnStates[i] = 0;
                    }
                }
                ++i;
            }
        }
    }

    /**
     * Puts every pawn back at startY, idle and still, and clears the race flags and the rope.
     * Places, timers and frames are left for startRound to set.
     */
    private void resetPawns() {
        int i = 0;
        while (i < pawnCount) {
            pawnY[i] = startY;
            pawnVelocity[i] = 0;
            pawnStates[i] = STATE_IDLE;
            pawnCounters[i] = 0;
            ++i;
        }
        this.waitTicks = 0;
        this.waitingForLanding = false;
        allFallen = false;
        allRising = false;
        explosionActive = false;
        explosionPlayed = false;
        bounceCount = 0;
        ropeExtent = 0;
        bounceActive = false;
        pawnDropped = false;
    }

    /**
     * Prepares a race: resets the pawns, gives each computer pawn a jump timer and an opening
     * delay for the current level, excludes the player's pawn, and starts the clock.
     */
    private void startRound() {
        this.resetPawns();
        int i = 0;
        while (i < pawnCount) {
            pawnPlaces[i] = -9999;
            pawnFrames[i] = -1;
            // Drawn again on every pass of the loop, so only the last value is kept for the round.
            randomBase = GameScreen.randomInt(50);
            // Example at level 0: pawnSpeeds 1200 gives a timer from 600 to 1799 ms, and
            // pawnRanges 70 gives a delay from 0 to 138 pixels in steps of 2.
            pawnTimers[i] = GameScreen.randomInt(pawnSpeeds[levelIndex]) + (pawnSpeeds[levelIndex] >> 1);
            pawnDelays[i] = GameScreen.randomInt(pawnRanges[levelIndex]) << 1;
            System.out.println(new StringBuffer().append(i).append(" : ").append(pawnTimers[i]).toString());
            ++i;
        }
        // The player's pawn moves only on fire presses.
        pawnTimers[selectedPawn] = -1;
        pawnDelays[selectedPawn] = -1;
        // Set after the loop: the countdown, the go signal and the timers all count from here.
        startTime = System.currentTimeMillis();
        powerBarWidth = GameScreen.computePowerWidth();
        allFinished = false;
    }

    /**
     * Steps every bubble's frame once bubbleTimer reaches bubbleInterval. A bubble on its last frame
     * respawns at a new spot.
     */
    private static void updateBubbles() {
        if ((bubbleTimer += now - lastFrameTime) >= bubbleInterval) {
            int i = 0;
            while (i < bubbleRange / 10) {
                if (bubbleFrames[i] == 7) {
                    bubbleX[i] = GameScreen.randomInt(ScreenSize.screenWidth);
                    bubbleY[i] = groundY - bubbleRange + GameScreen.randomInt(bubbleRange);
                    bubbleFrames[i] = 0;
                } else {
                    bubbleFrames[i] = bubbleFrames[i] + 1;
                }
                ++i;
            }
            bubbleTimer = 0;
        }
    }

    /**
     * Steps each rising pawn's frame once per risingFrameInterval. Pawns 1 and 3 loop between frames 1
     * and 2, while the others hold on frame 2.
     */
    private static void updateRisingFrames() {
        if ((risingFrameTimer += now - lastFrameTime) >= risingFrameInterval) {
            int i = 0;
            while (i < pawnCount) {
                if (pawnFrames[i] != -1) {
                    if (pawnFrames[i] == 2) {
                        if (i == 1 || i == 3) {
                            pawnFrames[i] = 1;
                        }
                    } else {
                        pawnFrames[i] = pawnFrames[i] + 1;
                    }
                }
                ++i;
            }
            risingFrameTimer = 0;
        }
    }

    /**
     * Draws the race world with the camera on the selected pawn: tree, bubbles, ground, pawns,
     * place digits, explosion, rope and hand, then leaves, with the countdown on top.
     */
    private static void drawGame(Graphics graphics) {
        int i;
        GameScreen.drawBackgroundImage(graphics);
        // keep the selected pawn vertically centred while it stays inside the world
        if (pawnY[selectedPawn] <= halfHeight) {
            scrollY = 0;
        } else if (pawnY[selectedPawn] + halfHeight > groundY) {
            scrollY = -(groundY - ScreenSize.screenHeight);
        } else {
            scrollY = -(pawnY[selectedPawn] - halfHeight);
        }
        // The translation is not undone here, so everything drawn afterwards in the same paint,
        // menus included, is shifted by scrollY unless it subtracts it. Example: on a 320-pixel
        // screen with pawnY 500, scrollY is -340 and the pawn appears at screen y 160.
        graphics.translate(0, scrollY);
        i = 0;
        while (i < rowCount) {
            if (branchY[i] != -9999) {
                graphics.drawImage(branchImages[branchTypes[i]], (trunkImage.getWidth() >> 1) - 12 - cameraOffset, branchY[i], 0);
            }
            // Trunk rows alternate between frames 0 and 1 and are shifted left by cameraOffset,
            // like the tree top and base.
            trunkSprite.setFrame(i % 2);
            trunkSprite.setPosition(0 - cameraOffset, treeTopImage.getHeight() + rowHeight * i);
            trunkSprite.paint(graphics);
            ++i;
        }
        graphics.drawImage(treeTopImage, 0 - cameraOffset, 0, 0);
        graphics.drawImage(lowerTrunkImage, 0, groundY - lowerTrunkImage.getHeight(), 0);
        i = 0;
        while (i < 10) {
            bubbleSprite.setFrame(bubbleFrames[i]);
            GameScreen.bubbleSprite.setPosition(bubbleX[i], bubbleY[i]);
            GameScreen.bubbleSprite.paint(graphics);
            ++i;
        }
        graphics.drawImage(treeBaseImage, 0 - cameraOffset, groundY - treeBaseImage.getHeight(), 0);
        if (treesImage != null) {
            graphics.drawImage(treesImage, 0, groundY - treesImage.getHeight() - groundOffset, 0);
        }
        i = 0;
        while (i < pawnCount) {
            // A pawn in STATE_RISING uses its rising sheet, and any other pawn uses its standing
            // sheet. Once explosionPlayed is set, the player's pawn is drawn as the tomb image
            // unless it is rising.
            if (pawnStates[i] == STATE_RISING) {
                flatFigureSprites[i].setFrame(pawnFrames[i]);
                // figureImages[i] holds the standing sheet, so this top edge works out to pawnY +
                // fullH / 2 - flatH + figureOffsets[i]. The rising sprite's bottom therefore lines
                // up with the standing sprite's bottom before the pawn's offset moves it down.
                flatFigureSprites[i].setPosition(GameScreen.pawnX[i] - (figureWidths[i] >> 1), pawnY[i] - (figureImages[i].getHeight() >> 1) - (flatFigureHeights[i] - figureFullHeights[i]) + figureOffsets[i]);
                flatFigureSprites[i].paint(graphics);
            } else if (i == selectedPawn && !explosionPlayed || i != selectedPawn) {
                if (i == highlightedPawn) {
                    figureSprites[i].setFrame(pawnFrame);
                } else {
                    figureSprites[i].setFrame(0);
                }
                figureSprites[i].setPosition(GameScreen.pawnX[i] - (figureFullWidths[i] >> 1), GameScreen.pawnY[i] - (figureImages[i].getHeight() >> 1));
                figureSprites[i].paint(graphics);
            } else {
                graphics.drawImage(tombImage, GameScreen.pawnX[selectedPawn] - (tombImage.getWidth() >> 1), GameScreen.pawnY[selectedPawn] - tombImage.getHeight() + 20, 0);
            }
            if (pawnStates[i] == STATE_FINISHED) {
                // Places 1 to 5 map to frames 0 to 4. The digit is drawn 5 pixels above the head,
                // using pawn 1's standing height for every pawn.
                digitSprite.setFrame(pawnPlaces[i] - 1);
                digitSprite.setPosition(GameScreen.pawnX[i] - (digitWidth >> 1), GameScreen.pawnY[i] - (figureFullHeights[1] >> 1) - digitHeight - 5);
                digitSprite.paint(graphics);
            }
            ++i;
        }
        if (explosionSprite != null && explosionActive) {
            explosionSprite.setFrame(explosionFrame);
            explosionSprite.setPosition(GameScreen.pawnX[selectedPawn] - (explosionWidth >> 1), GameScreen.pawnY[selectedPawn] - (explosionHeight >> 1));
            explosionSprite.paint(graphics);
        }
        i = 0;
        // Tiles the rope from its left end while whole tiles fit, then draws one tile ending
        // exactly at ropeExtent and one just left of the start, so any extent is covered by
        // overlapping tiles.
        while (i + ropeImage.getWidth() < ropeExtent) {
            graphics.drawImage(ropeImage, ropeLeft - cameraOffset + i, ropeTop, 0);
            i += ropeImage.getWidth();
        }
        graphics.drawImage(ropeImage, ropeLeft - cameraOffset + ropeExtent - ropeImage.getWidth(), ropeTop, 0);
        graphics.drawImage(ropeImage, ropeLeft - cameraOffset - ropeImage.getWidth(), ropeTop, 0);
        handSprite.setFrame(bounceCount);
        handSprite.setPosition(ropeLeft - cameraOffset + ropeExtent, handY);
        handSprite.paint(graphics);
        // Only the first worldHeight / 100 leaves are drawn, the same count that startGame and
        // updatePhysics use.
        i = worldHeight / 100 - 1;
        while (i >= 0) {
            graphics.drawImage(leafImage, leafX[i], leafY[i], 0);
            --i;
        }
        // elapsedTenths counts tenths of a second. Frames 2, 1 and 0 show during 1-2 s, 3-4 s and
        // 5-6 s, and "go" shows for 1 s from the random start time.
        if (elapsedTenths > 10 && elapsedTenths < 20) {
            countdownSprite.setFrame(2);
            countdownSprite.setPosition(ScreenSize.screenWidth - countdownWidth >> 1, ScreenSize.screenHeight - countdownHeight >> 1);
            countdownSprite.paint(graphics);
        } else if (elapsedTenths > 30 && elapsedTenths < 40) {
            countdownSprite.setFrame(1);
            countdownSprite.setPosition(ScreenSize.screenWidth - countdownWidth >> 1, ScreenSize.screenHeight - countdownHeight >> 1);
            countdownSprite.paint(graphics);
        } else if (elapsedTenths > 50 && elapsedTenths < 60) {
            countdownSprite.setFrame(0);
            countdownSprite.setPosition(ScreenSize.screenWidth - countdownWidth >> 1, ScreenSize.screenHeight - countdownHeight >> 1);
            countdownSprite.paint(graphics);
        } else if (elapsedTenths > 60 + randomBase && elapsedTenths < 70 + randomBase) {
            graphics.drawImage(goImage, ScreenSize.screenWidth - goImage.getWidth() >> 1, ScreenSize.screenHeight - goImage.getHeight() >> 1, 0);
        }
    }

    /**
     * Refreshes the screen size and orientation, lays out the pawn columns once, then draws by
     * state. Most states draw the race world first and an overlay on top of it.
     */
    public final void paint(Graphics graphics) {
        ScreenSize.screenWidth = this.getWidth();
        ScreenSize.screenHeight = this.getHeight();
        halfHeight = this.getHeight() >> 1;
        if (ScreenSize.screenWidth - 3 > ScreenSize.screenHeight) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
        if (layoutPending) {
            int width = ScreenSize.screenWidth;
            pawnX = new int[pawnCount];
            // Example: a width of 240 gives columns of 48 with no remainder, so pawnX is 24, 72,
            // 120, 168 and 216.
            xOffset = width % pawnCount >> 1;
            int i = 0;
            while (i < pawnCount) {
                GameScreen.pawnX[i] = width / pawnCount * (i + 1) + xOffset - (width / (pawnCount << 1));
                ++i;
            }
            layoutPending = false;
        }
        if (!isLandscape) {
            String string;
            switch (this.state) {
                case 0: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
                    if (loadingImage == null) break;
                    graphics.drawImage(loadingImage, ScreenSize.screenWidth / 2, ScreenSize.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                case 1: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
                    if (introImage == null) break;
                    graphics.drawImage(introImage, ScreenSize.screenWidth / 2, ScreenSize.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                case 2: {
                    GameScreen.drawBackground(graphics);
                    break;
                }
                case 3: {
                    GameScreen.drawBackground(graphics);
                    string = stringTable.getString("ENABLE_SOUNDS");
                    int textLength = fontRegular.measureWidth(string);
                    GameScreen.drawPanel(ScreenSize.screenWidth - (textLength + labelPadding) >> 1, ScreenSize.screenHeight - (fontRegular.getLineHeight() << 1) >> 1, textLength + labelPadding, fontRegular.getLineHeight() << 1, true, graphics);
                    GameScreen.fontRegular.drawString(graphics, ScreenSize.screenWidth - textLength >> 1, ScreenSize.screenHeight - fontRegular.getLineHeight() >> 1, string);
                    GameScreen.drawLabel(stringTable.getString("YES"), false, graphics);
                    GameScreen.drawLabel(stringTable.getString("NO"), true, graphics);
                    break;
                }
                case 4: {
                    GameScreen.drawGame(graphics);
                    GameScreen.drawMainMenu(graphics);
                    break;
                }
                case 5: {
                    GameScreen.drawGame(graphics);
                    GameScreen.drawSoundMenu(graphics);
                    break;
                }
                case 6: {
                    GameScreen.drawGame(graphics);
                    GameScreen.drawLabel(stringTable.getString("BACK"), true, graphics);
                    GameScreen.drawPanel(this.panelX, this.panelY, ScreenSize.screenWidth - (this.panelX << 1), ScreenSize.screenHeight - this.panelY - GameScreen.fontRegular.getLineHeight() * 3, true, graphics);
                    // Clips drawing to the viewport inside the panel while the scrolled text is
                    // drawn, then restores the full clip.
                    graphics.setClip(this.panelX + buttonWidth, this.panelY + buttonHeight, clipWidth, clipHeight);
                    this.textRenderer.drawLines(instructionLines, 0, this.panelX + buttonWidth, this.panelY + buttonHeight + scrollPosition, this.textWidth, 10000, graphics);
                    graphics.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
                    // Each arrow shows only when there is more text in its direction.
                    if (GameScreen.scrollPosition < 0) {
                        arrowsSprite.setFrame(0);
                        arrowsSprite.setPosition(ScreenSize.screenWidth - this.arrowHalfWidth >> 1, this.panelY + (buttonHeight - this.arrowHeight >> 1));
                        arrowsSprite.paint(graphics);
                    }
                    if (GameScreen.scrollPosition > -(this.textHeight - clipHeight)) {
                        arrowsSprite.setFrame(1);
                        arrowsSprite.setPosition(ScreenSize.screenWidth - this.arrowHalfWidth >> 1, ScreenSize.screenHeight - GameScreen.fontRegular.getLineHeight() * 3 - buttonHeight + (buttonHeight - this.arrowHeight >> 1));
                        arrowsSprite.paint(graphics);
                    }
                    break;
                }
                case 7: {
                    GameScreen.drawGame(graphics);
                    graphics.setColor(1838082);
                    // A background bar barWidth wide with a fill of powerBarWidth, right-aligned
                    // by barMarginX; barY - scrollY keeps it on screen.
                    graphics.fillRect(ScreenSize.screenWidth - barWidth - barMarginX, barY - scrollY, barWidth, 10);
                    graphics.setColor(16436512);
                    graphics.fillRect(ScreenSize.screenWidth - barWidth - barMarginX, barY - scrollY, powerBarWidth, 10);
                    if (allFinished) {
                        String bonusText = new StringBuffer().append(stringTable.getString("START_BONUS")).append(":").append(startBonus).toString();
                        int bonusWidth = fontRegular.measureWidth(bonusText);
                        // The score shown already includes this round's place and start bonus,
                        // which fire then adds to totalScore. Example: 2000 + 800 + 600 = 3400 for
                        // second place with a 600 bonus.
                        String scoreText = new StringBuffer().append(stringTable.getString("SCORE")).append(":").append(totalScore + (bonusFactors[pawnPlaces[selectedPawn] - 1] * 100 + startBonus)).toString();
                        int scoreWidth = fontRegular.measureWidth(scoreText);
                        string = new StringBuffer().append(stringTable.getString("TARGET_SCORE")).append(":").append(targetScores[competitionIndex - 1]).toString();
                        int targetWidth = GameScreen.fontRegular.measureWidth(string);
                        int maxWidth = bonusWidth > scoreWidth && bonusWidth > targetWidth ? bonusWidth : (scoreWidth > bonusWidth && scoreWidth > targetWidth ? scoreWidth : targetWidth);
                        GameScreen.drawPanel(ScreenSize.screenWidth - (maxWidth + labelPadding) >> 1, (ScreenSize.screenHeight - GameScreen.fontRegular.getLineHeight() * 5 >> 1) - scrollY, maxWidth + labelPadding, GameScreen.fontRegular.getLineHeight() * 5, true, graphics);
                        GameScreen.fontRegular.drawString(graphics, ScreenSize.screenWidth - bonusWidth >> 1, (ScreenSize.screenHeight - (GameScreen.fontRegular.getLineHeight() << 2) >> 1) - scrollY, bonusText);
                        GameScreen.fontRegular.drawString(graphics, ScreenSize.screenWidth - scoreWidth >> 1, (ScreenSize.screenHeight - GameScreen.fontRegular.getLineHeight() >> 1) - scrollY, scoreText);
                        GameScreen.fontRegular.drawString(graphics, ScreenSize.screenWidth - targetWidth >> 1, (ScreenSize.screenHeight + (GameScreen.fontRegular.getLineHeight() << 1) >> 1) - scrollY, string);
                        GameScreen.drawLabel("OK", false, graphics);
                    }
                    GameScreen.drawLabel(stringTable.getString("MENU"), true, graphics);
                    break;
                }
                case 8: {
                    GameScreen.drawGame(graphics);
                    GameScreen.drawLabel("OK", false, graphics);
                    // The arrow over the chosen pawn bobs by bobOffset pixels.
                    graphics.drawImage(arrowImage, GameScreen.pawnX[selectedPawn] - (arrowImage.getWidth() >> 1), 10 + bobOffset, 0);
                    string = stringTable.getString("CHOOSE");
                    int textLength = GameScreen.fontRegular.measureWidth(string);
                    GameScreen.drawPanel(ScreenSize.screenWidth - (textLength + labelPadding) >> 1, ScreenSize.screenHeight - (fontRegular.getLineHeight() << 1) >> 1, textLength + labelPadding, GameScreen.fontRegular.getLineHeight() << 1, true, graphics);
                    GameScreen.fontRegular.drawString(graphics, ScreenSize.screenWidth - textLength >> 1, ScreenSize.screenHeight - GameScreen.fontRegular.getLineHeight() >> 1, string);
                    break;
                }
                case 9: {
                    GameScreen.drawGame(graphics);
                    GameScreen.drawLabel(stringTable.getString("OK"), false, graphics);
                    String competitionText = new StringBuffer().append(stringTable.getString("COMPETITION")).append(" ").append(competitionIndex).toString();
                    String roundText = new StringBuffer().append(stringTable.getString("ROUND")).append(" ").append(roundIndex).toString();
                    String targetText = new StringBuffer().append(stringTable.getString("TARGET_SCORE")).append(" ").append(0).append(":").append(targetScores[competitionIndex - 1]).toString();
                    int competitionWidth = fontRegular.measureWidth(competitionText);
                    int roundWidth = fontRegular.measureWidth(roundText);
                    int targetWidth = fontRegular.measureWidth(targetText);
                    int maxWidth = competitionWidth > roundWidth && competitionWidth > targetWidth ? competitionWidth : (roundWidth > competitionWidth && roundWidth > targetWidth ? roundWidth : targetWidth);
                    GameScreen.drawPanel(ScreenSize.screenWidth - (maxWidth + labelPadding) >> 1, (ScreenSize.screenHeight - GameScreen.fontRegular.getLineHeight() * 5 >> 1) - scrollY, maxWidth + labelPadding, GameScreen.fontRegular.getLineHeight() * 5, true, graphics);
                    GameScreen.fontRegular.drawString(graphics, ScreenSize.screenWidth - competitionWidth >> 1, (ScreenSize.screenHeight - (GameScreen.fontRegular.getLineHeight() << 2) >> 1) - scrollY, competitionText);
                    GameScreen.fontRegular.drawString(graphics, ScreenSize.screenWidth - roundWidth >> 1, (ScreenSize.screenHeight - GameScreen.fontRegular.getLineHeight() >> 1) - scrollY, roundText);
                    GameScreen.fontRegular.drawString(graphics, ScreenSize.screenWidth - targetWidth >> 1, (ScreenSize.screenHeight + (GameScreen.fontRegular.getLineHeight() << 1) >> 1) - scrollY, targetText);
                    break;
                }
                case 10: {
                    GameScreen.drawGame(graphics);
                    GameScreen.drawLabel(stringTable.getString("OK"), false, graphics);
                    // The height works out to one line per entry in goLines: (n - 2) lines plus
                    // two more.
                    GameScreen.drawPanel(this.panelX, this.panelY - scrollY, ScreenSize.screenWidth - (this.panelX << 1), GameScreen.fontRegular.getLineHeight() * (goLines.size() - 2) + (GameScreen.fontRegular.getLineHeight() << 1), true, graphics);
                    this.textRenderer.drawLines(goLines, 0, this.panelX + buttonWidth, this.panelY + buttonHeight - scrollY, this.textWidth, 10000, graphics);
                    break;
                }
                case 11: {
                    GameScreen.drawGame(graphics);
                    GameScreen.drawLabel(stringTable.getString("OK"), false, graphics);
                    GameScreen.drawPanel(this.panelX, this.panelY, ScreenSize.screenWidth - (this.panelX << 1), ScreenSize.screenHeight - this.panelY - GameScreen.fontRegular.getLineHeight() * 3, true, graphics);
                    graphics.setClip(this.panelX + buttonWidth, this.panelY + buttonHeight, clipWidth, clipHeight);
                    this.textRenderer.drawLines(instructionLines, 0, this.panelX + buttonWidth, this.panelY + buttonHeight + scrollPosition, this.textWidth, 10000, graphics);
                    graphics.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
                    if (GameScreen.scrollPosition < 0) {
                        arrowsSprite.setFrame(0);
                        arrowsSprite.setPosition(ScreenSize.screenWidth - this.arrowHalfWidth >> 1, this.panelY + (buttonHeight - this.arrowHeight >> 1));
                        arrowsSprite.paint(graphics);
                    }
                    if (GameScreen.scrollPosition > -(this.textHeight - clipHeight)) {
                        arrowsSprite.setFrame(1);
                        arrowsSprite.setPosition(ScreenSize.screenWidth - this.arrowHalfWidth >> 1, ScreenSize.screenHeight - GameScreen.fontRegular.getLineHeight() * 3 - buttonHeight + (buttonHeight - this.arrowHeight >> 1));
                        arrowsSprite.paint(graphics);
                    }
                    break;
                }
                case 12: {
                    GameScreen.drawGame(graphics);
                    int textLength = fontRegular.measureWidth(new StringBuffer().append(stringTable.getString("COMPETITION")).append(" ").append(competitionIndex).toString());
                    GameScreen.drawPanel(ScreenSize.screenWidth - (textLength + labelPadding) >> 1, (ScreenSize.screenHeight - (GameScreen.fontRegular.getLineHeight() << 1) >> 1) - scrollY, textLength + labelPadding, GameScreen.fontRegular.getLineHeight() << 1, true, graphics);
                    GameScreen.fontRegular.drawString(graphics, ScreenSize.screenWidth - textLength >> 1, (ScreenSize.screenHeight - GameScreen.fontRegular.getLineHeight() >> 1) - scrollY, new StringBuffer().append(stringTable.getString("COMPETITION")).append(" ").append(competitionIndex).toString());
                    GameScreen.drawLabel(stringTable.getString("OK"), false, graphics);
                    break;
                }
                case 13: {
                    GameScreen.drawGame(graphics);
                    int textLength = fontRegular.measureWidth(new StringBuffer().append(stringTable.getString("ROUND")).append(" ").append(roundIndex).toString());
                    GameScreen.drawPanel(ScreenSize.screenWidth - (textLength + labelPadding) >> 1, (ScreenSize.screenHeight - (GameScreen.fontRegular.getLineHeight() << 1) >> 1) - scrollY, textLength + labelPadding, GameScreen.fontRegular.getLineHeight() << 1, true, graphics);
                    GameScreen.fontRegular.drawString(graphics, ScreenSize.screenWidth - textLength >> 1, (ScreenSize.screenHeight - GameScreen.fontRegular.getLineHeight() >> 1) - scrollY, new StringBuffer().append(stringTable.getString("ROUND")).append(" ").append(roundIndex).toString());
                    GameScreen.drawLabel(stringTable.getString("OK"), false, graphics);
                    break;
                }
                case 14: {
                    GameScreen.drawGame(graphics);
                    GameScreen.drawContinueMenu(graphics);
                }
            }
        } else {
            // In landscape no part of the current state is drawn, only a full-screen fill.
            graphics.setColor(16711680);
            graphics.fillRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        }
    }

    /**
     * Frame loop. It waits until 40 ms have passed since the previous pass and advances the
     * current state's timers. Unless the game is paused in state 14, it also advances the shared
     * animations and physics, then requests a repaint.
     */
    public final void run() {
        while (Thread.currentThread() == this.gameThread) {
            now = System.currentTimeMillis();
            // Loops without sleeping until at least 40 ms have passed, which is why the 10 ms
            // rising-frame interval and the >= 0 timer tests below are met on every pass.
            if (now - lastFrameTime < 40) continue;
            Thread.yield();
            switch (this.state) {
                case 0: {
                    // After splashDelay ms the loading image is dropped and either the intro
                    // (state 1) or the splash (state 2) is loaded.
                    if (System.currentTimeMillis() - startupTime < splashDelay) break;
                    loadingImage = null;
                    System.gc();
                    if (this.hasIntroSplash) {
                        introStartTime = System.currentTimeMillis();
                        this.state = 1;
                        try {
                            introImage = Image.createImage("/p.png");
                        }
                        catch (Exception exception) {
                            System.out.println(new StringBuffer().append("Nastala chyba pri nacitani splashu :").append(exception).toString());
                        }
                        break;
                    }
                    this.state = 2;
                    try {
                        splashImage = Image.createImage("/splash.png");
                    }
                    catch (Exception exception) {
                        System.out.println(new StringBuffer().append("Nastala chyba pri nacitani splashu :").append(exception).toString());
                    }
                    break;
                }
                case 1: {
                    if (System.currentTimeMillis() - introStartTime < introDuration) break;
                    introImage = null;
                    System.gc();
                    splashStartTime = System.currentTimeMillis();
                    this.state = 2;
                    try {
                        splashImage = Image.createImage("/splash.png");
                    }
                    catch (Exception exception) {
                        System.out.println(new StringBuffer().append("Nastala chyba pri nacitani splashu :").append(exception).toString());
                    }
                    break;
                }
                case 2: {
                    // The splash hands over to the sound question once splashDuration ms have
                    // passed since splashStartTime.
                    if (System.currentTimeMillis() - splashStartTime < splashDuration) break;
                    this.state = 3;
                    break;
                }
                case 6: {
                    // inertial scrolling after the pointer is released
                    if (!dragging) break;
                    // Example: released at a step of 7 pixels, the text moves 7, 5, 3 and then 1
                    // more pixel and stops. It is clamped at 0 going up and at -(textHeight -
                    // clipHeight) going down.
                    if (dragVelocity > 0) {
                        scrollPosition += dragVelocity;
                        if ((dragVelocity -= dragDeceleration) < 0) {
                            dragVelocity = 0;
                        }
                        if (scrollPosition > 0) {
                            scrollPosition = 0;
                            dragVelocity = 0;
                            break;
                        }
                        break;
                    }
                    if (dragVelocity >= 0) break;
                    scrollPosition += dragVelocity;
                    if ((dragVelocity += dragDeceleration) > 0) {
                        dragVelocity = 0;
                    }
                    if (scrollPosition >= -(this.textHeight - clipHeight)) break;
                    scrollPosition = -(this.textHeight - clipHeight);
                    dragVelocity = 0;
                    break;
                }
            }
            switch (this.state) {
                case 7: {
                    // Countdown sounds: track 3 at 1, 3 and 5 seconds and track 4 at the go
                    // signal, each played once, on the frame where elapsedTenths passes its
                    // threshold.
                    if (timerEnabled) {
                        elapsedTenths = (now - startTime) / 100;
                        if (lastElapsed <= 10 && elapsedTenths > 10) {
                            GameMidlet.soundPlayer.stopAll();
                            GameMidlet.soundPlayer.play(3, 1);
                        } else if (lastElapsed <= 30 && elapsedTenths > 30) {
                            GameMidlet.soundPlayer.stopAll();
                            GameMidlet.soundPlayer.play(3, 1);
                        } else if (lastElapsed <= 50 && elapsedTenths > 50) {
                            GameMidlet.soundPlayer.stopAll();
                            GameMidlet.soundPlayer.play(3, 1);
                        } else if (lastElapsed <= 60 + randomBase && elapsedTenths > 60 + randomBase) {
                            GameMidlet.soundPlayer.stopAll();
                            GameMidlet.soundPlayer.play(4, 1);
                        }
                        lastElapsed = (int)elapsedTenths;
                    }
                    // After a false start the pawn waits at the rope for 10 frames before
                    // goMessage3 appears.
                    if (this.waitingForLanding && ++this.waitTicks >= 10) {
                        this.showMessage(goMessage3);
                        this.waitTicks = 0;
                        this.waitingForLanding = false;
                    }
                    GameScreen.checkFallen();
                    break;
                }
                case 8: {
                    if (bobUp) {
                        if (++bobOffset >= 5) {
                            bobUp = false;
                        }
                        break;
                    }
                    if (--bobOffset > 0) break;
                    bobUp = true;
                }
            }
            // Everything below pauses in state 14. lastFrameTime still advances on each pass, so
            // no elapsed time builds up in the accumulators during the pause.
            if (this.state != 14) {
                // bounceTimer is at least 0 on every pass, so the rope steps once per frame.
                // Example: with pawnX[0] at 24 and the selected pawn at 120, each third is 32 and
                // the extents are 64 then 96, reaching the pawn's column when bounceCount hits 2.
                if (bounceActive && (bounceTimer += now - lastFrameTime) >= 0) {
                    ++bounceCount;
                    ropeExtent = (pawnX[selectedPawn] - GameScreen.pawnX[0]) / 3 * (bounceCount + 1);
                    if (bounceCount == 2) {
                        bounceActive = false;
                    }
                    bounceTimer = 0;
                }
                GameScreen.updateBubbles();
                if ((frameTimer += now - lastFrameTime) >= frameInterval) {
                    if (pawnFrame == 2) {
                        pawnFrame = 0;
                        highlightedPawn = GameScreen.randomInt(pawnCount);
                    } else {
                        ++pawnFrame;
                    }
                    frameTimer = 0;
                }
                GameScreen.updateRisingFrames();
                GameScreen.updateDelays();
                // Six frames, one per pass. explosionPlayed turns the pawn into a tomb at frame 2,
                // and after frame 5 the explosion ends and its frame resets to 0.
                if (explosionActive && (explosionTimer += now - lastFrameTime) >= 0) {
                    if (++explosionFrame > 5) {
                        explosionActive = false;
                        explosionFrame = 0;
                    } else if (explosionFrame == 2) {
                        explosionPlayed = true;
                    }
                    explosionTimer = 0;
                }
                // At most one physics tick runs per pass; subtracting moveInterval keeps the
                // remainder for the next pass.
                if ((physicsTimer += now - lastFrameTime) >= moveInterval) {
                    this.updatePhysics();
                    physicsTimer -= moveInterval;
                }
            }
            this.repaint();
            try {
                Thread.sleep(this.sleepMs);
            }
            catch (Throwable throwable) {}
            // Taken after the sleep, so the next pass measures from the end of this one.
            lastFrameTime = System.currentTimeMillis();
        }
    }

    /**
     * On the instruction screens, starts inertia scrolling and clamps the text into range,
     * stopping inertia at either end. It then clears the key state.
     */
    protected final void pointerReleased(int x, int y) {
        switch (this.state) {
            case 11: {
                dragging = true;
                if (GameScreen.scrollPosition > 0) {
                    GameScreen.scrollPosition = 0;
                    GameScreen.dragVelocity = 0;
                }
                if (GameScreen.scrollPosition >= -(this.textHeight - clipHeight)) break;
                GameScreen.scrollPosition = -(this.textHeight - clipHeight);
                GameScreen.dragVelocity = 0;
                break;
            }
            case 6: {
                dragging = true;
                if (GameScreen.scrollPosition > 0) {
                    GameScreen.scrollPosition = 0;
                    GameScreen.dragVelocity = 0;
                }
                if (GameScreen.scrollPosition >= -(this.textHeight - clipHeight)) break;
                GameScreen.scrollPosition = -(this.textHeight - clipHeight);
                GameScreen.dragVelocity = 0;
            }
        }
        lastKey = 9999;
        gameAction = 9999;
    }

    /**
     * Scrolls the instruction text by the drag step when the pointer is inside the text viewport.
     * The step is kept as dragVelocity, and dragging is cleared so that run leaves the scroll to
     * the pointer.
     */
    protected final void pointerDragged(int x, int y) {
        switch (this.state) {
            case 11: {
                // The bounds match pointerPressed's: inside the panel border and above the bottom
                // label area.
                if (x <= this.panelX + buttonWidth || x >= ScreenSize.screenWidth - (this.panelX + buttonWidth) || y <= this.panelY + buttonHeight || y >= ScreenSize.screenHeight - GameScreen.fontRegular.getLineHeight() * 3 - buttonWidth) break;
                GameScreen.dragVelocity = y - lastPointerY;
                GameScreen.scrollPosition += GameScreen.dragVelocity;
                System.out.println(new StringBuffer().append("ACC : ").append(GameScreen.dragVelocity).toString());
                lastPointerY = y;
                dragging = false;
                break;
            }
            case 6: {
                if (x <= this.panelX + buttonWidth || x >= ScreenSize.screenWidth - (this.panelX + buttonWidth) || y <= this.panelY + buttonHeight || y >= ScreenSize.screenHeight - GameScreen.fontRegular.getLineHeight() * 3 - buttonWidth) break;
                GameScreen.dragVelocity = y - lastPointerY;
                GameScreen.scrollPosition += GameScreen.dragVelocity;
                System.out.println(new StringBuffer().append("ACC : ").append(GameScreen.dragVelocity).toString());
                lastPointerY = y;
                dragging = false;
            }
        }
    }

    /**
     * Turns a tap in the bottom two lines that lands on a corner label into a soft-key press; a
     * null label disables that side.
     */
    private void handleSoftKeys(int x, int y, String leftLabel, String rightLabel) {
        if (leftLabel != null && y > ScreenSize.screenHeight - (fontRegular.getLineHeight() << 1) && x < fontRegular.measureWidth(leftLabel) + cameraOffset) {
            this.handleKey(softLeftKey);
        }
        if (rightLabel != null && y > ScreenSize.screenHeight - (fontRegular.getLineHeight() << 1) && x > ScreenSize.screenWidth - (fontRegular.measureWidth(rightLabel) + labelPadding)) {
            this.handleKey(softRightKey);
        }
    }

    /**
     * Maps a tap in each state to soft keys, menu rows, pawn picks or the start of a drag.
     */
    protected final void pointerPressed(int x, int y) {
        switch (this.state) {
            case 3: {
                this.handleSoftKeys(x, y, stringTable.getString("NO"), stringTable.getString("YES"));
                break;
            }
            case 4: {
                int i = 0;
                while (i < mainMenuCount) {
                    // A tap on a menu row selects it, and a tap on the row already selected
                    // activates it through KEY_NUM5.
                    if (y > (ScreenSize.screenHeight - mainMenuHeight >> 1) + fontRegular.getLineHeight() + i * (fontRegular.getLineHeight() + (fontRegular.getLineHeight() >> 1)) && y < (ScreenSize.screenHeight - mainMenuHeight >> 1) + fontRegular.getLineHeight() + (i + 1) * (fontRegular.getLineHeight() + (fontRegular.getLineHeight() >> 1))) {
                        if (mainMenuSelection == i) {
                            this.handleKey(Canvas.KEY_NUM5);
                        } else {
                            mainMenuSelection = i;
                        }
                    }
                    ++i;
                }
                break;
            }
            case 5: {
                this.handleSoftKeys(x, y, stringTable.getString("BACK"), null);
                int i = 0;
                while (i < soundCount) {
                    if (y > (ScreenSize.screenHeight - soundMenuHeight >> 1) + fontRegular.getLineHeight() + i * (fontRegular.getLineHeight() + (fontRegular.getLineHeight() >> 1)) && y < (ScreenSize.screenHeight - soundMenuHeight >> 1) + fontRegular.getLineHeight() + (i + 1) * (fontRegular.getLineHeight() + (fontRegular.getLineHeight() >> 1))) {
                        if (soundSelection == i) {
                            this.handleKey(Canvas.KEY_NUM5);
                        } else {
                            soundSelection = i;
                        }
                    }
                    ++i;
                }
                break;
            }
            case 6: {
                this.handleSoftKeys(x, y, stringTable.getString("BACK"), null);
                if (x <= this.panelX + buttonWidth || x >= ScreenSize.screenWidth - (this.panelX + buttonWidth) || y <= this.panelY + buttonHeight || y >= ScreenSize.screenHeight - GameScreen.fontRegular.getLineHeight() * 3 - buttonWidth) break;
                lastPointerY = y;
                dragging = false;
                break;
            }
            // During a race, a tap above the label strip counts as fire. A tap in the strip
            // reaches only the labels, and OK answers only once all pawns have landed.
            case 7: {
                if (y > ScreenSize.screenHeight - (fontRegular.getLineHeight() << 1)) {
                    if (allFinished) {
                        this.handleSoftKeys(x, y, stringTable.getString("MENU"), stringTable.getString("OK"));
                    } else {
                        this.handleSoftKeys(x, y, stringTable.getString("MENU"), null);
                    }
                } else {
                    this.handleKey(Canvas.KEY_NUM5);
                }
                break;
            }
            case 8: {
                this.handleSoftKeys(x, y, null, stringTable.getString("OK"));
                int i = 0;
                while (i < pawnCount) {
                    // A tap in the upper half of the screen within a pawn's column picks that
                    // pawn, and a second tap on the picked pawn confirms the choice.
                    if (x > GameScreen.pawnX[i] - (figureWidths[i] >> 1) && x < GameScreen.pawnX[i] + (figureWidths[i] >> 1) && y < ScreenSize.screenHeight >> 1) {
                        if (selectedPawn == i) {
                            this.handleKey(Canvas.KEY_NUM5);
                        } else {
                            selectedPawn = i;
                        }
                    }
                    ++i;
                }
                break;
            }
            case 9: {
                this.handleSoftKeys(x, y, null, stringTable.getString("OK"));
                break;
            }
            case 10: {
                this.handleSoftKeys(x, y, null, stringTable.getString("OK"));
                break;
            }
            case 11: {
                this.handleSoftKeys(x, y, null, stringTable.getString("OK"));
                if (x <= this.panelX + buttonWidth || x >= ScreenSize.screenWidth - (this.panelX + buttonWidth) || y <= this.panelY + buttonHeight || y >= ScreenSize.screenHeight - GameScreen.fontRegular.getLineHeight() * 3 - buttonWidth) break;
                lastPointerY = y;
                dragging = false;
                break;
            }
            case 12: {
                this.handleSoftKeys(x, y, null, stringTable.getString("OK"));
                break;
            }
            case 13: {
                this.handleSoftKeys(x, y, null, stringTable.getString("OK"));
                break;
            }
            case 14: {
                int i = 0;
                while (i < continueCount) {
                    if (y > (ScreenSize.screenHeight - continueMenuHeight >> 1) + fontRegular.getLineHeight() + i * (fontRegular.getLineHeight() + (fontRegular.getLineHeight() >> 1)) && y < (ScreenSize.screenHeight - continueMenuHeight >> 1) + fontRegular.getLineHeight() + (i + 1) * (fontRegular.getLineHeight() + (fontRegular.getLineHeight() >> 1))) {
                        if (continueSelection == i) {
                            this.handleKey(Canvas.KEY_NUM5);
                        } else {
                            continueSelection = i;
                        }
                    }
                    ++i;
                }
            }
        }
    }

    /**
     * Records the key and its game action, then handles it. Soft keys get no game action, so they
     * cannot also be read as a direction or fire.
     */
    protected final void keyPressed(int key) {
        lastKey = key;
        gameAction = 9999;
        if (lastKey != softLeftKey && lastKey != softRightKey) {
            gameAction = this.getGameAction(lastKey);
        }
        this.handleKey(key);
    }

    /**
     * Handles one key. The loop lets a soft key be passed on as KEY_NUM5 by setting key and
     * continuing, and breaking out of the loop runs the fire action for the current state. keyMask
     * tracks held directions: 0x40 down, 2 up, 4 left, 0x20 right.
     */
    private void handleKey(int key) {
        while (true) {
            // Diagonal keys set their two direction bits and clear the opposite pair. KEY_NUM9
            // sets down and right and clears up and left (-7 is ~6).
            if (key == Canvas.KEY_NUM9) {
                keyMask |= 0x40;
                keyMask |= 0x20;
                keyMask &= -7;
                return;
            }
            if (key == Canvas.KEY_NUM3) {
                keyMask |= 2;
                keyMask |= 0x20;
                keyMask &= -69;
                return;
            }
            if (key == Canvas.KEY_NUM7) {
                keyMask |= 0x40;
                keyMask |= 4;
                keyMask &= -35;
                return;
            }
            if (key == Canvas.KEY_NUM1) {
                keyMask |= 2;
                keyMask |= 4;
                keyMask &= -97;
                return;
            }
            // Down (KEY_NUM8 or the DOWN action) moves the menu selection with wraparound, or
            // scrolls the instructions 10 pixels until the end is reached.
            if (key == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                keyMask |= 0x40;
                switch (this.state) {
                    case 4: {
                        mainMenuSelection = mainMenuSelection == mainMenuCount - 1 ? 0 : ++mainMenuSelection;
                        break;
                    }
                    case 5: {
                        soundSelection = soundSelection == soundCount - 1 ? 0 : ++soundSelection;
                        break;
                    }
                    case 6: {
                        if (scrollPosition <= -(textHeight - clipHeight)) break;
                        scrollPosition -= 10;
                        break;
                    }
                    case 11: {
                        if (scrollPosition <= -(textHeight - clipHeight)) break;
                        scrollPosition -= 10;
                        break;
                    }
                    case 14: {
                        continueSelection = continueSelection == continueCount - 1 ? 0 : ++continueSelection;
                        break;
                    }
                }
                return;
            }
            if (key == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                keyMask |= 2;
                switch (this.state) {
                    case 4: {
                        mainMenuSelection = mainMenuSelection == 0 ? mainMenuCount - 1 : --mainMenuSelection;
                        break;
                    }
                    case 5: {
                        soundSelection = soundSelection == 0 ? soundCount - 1 : --soundSelection;
                        break;
                    }
                    case 6: {
                        if (scrollPosition >= 0) break;
                        scrollPosition += 10;
                        break;
                    }
                    case 11: {
                        if (scrollPosition >= 0) break;
                        scrollPosition += 10;
                        break;
                    }
                    case 14: {
                        continueSelection = continueSelection == 0 ? continueCount - 1 : --continueSelection;
                        break;
                    }
                }
                return;
            }
            if (key == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                keyMask |= 4;
                keyMask &= -33;
                switch (this.state) {
                    case 8: {
                        selectedPawn = selectedPawn == 0 ? pawnCount - 1 : --selectedPawn;
                        break;
                    }
                }
                return;
            }
            if (key == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                keyMask |= 0x20;
                keyMask &= -5;
                switch (this.state) {
                    case 8: {
                        selectedPawn = selectedPawn == pawnCount - 1 ? 0 : ++selectedPawn;
                        break;
                    }
                }
                return;
            }
            // Fire, from KEY_NUM5 or the FIRE action, leaves the loop to run the state's action.
            if (key == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) break;
            // Left soft key: goes back from the sound question, the options and the instructions
            // to the main menu, or pauses a race.
            if (key == softLeftKey) {
                keyMask |= 0x200;
                switch (this.state) {
                    case 3: {
                        this.state = 4;
                        splashImage = null;
                        System.gc();
                        break;
                    }
                    case 5: {
                        this.state = 4;
                        break;
                    }
                    case 6: {
                        this.state = 4;
                        break;
                    }
                    case 7: {
                        this.state = 14;
                        pauseStartTime = System.currentTimeMillis();
                    }
                }
                return;
            }
            // Right soft key (bit 0x400). On the sound question it switches sound on and opens the
            // main menu. In states 8 to 13, and in state 7 once all pawns have landed, it is
            // retried as KEY_NUM5; anywhere else nothing happens.
            if (key != softRightKey) return;
            keyMask |= 0x400;
            // the right soft key acts as fire on most screens
            switch (this.state) {
                case 3: {
                    this.handleMenuAction(0);
                    this.state = 4;
                    splashImage = null;
                    System.gc();
                    return;
                }
                case 7: {
                    if (allFinished) {
                        key = Canvas.KEY_NUM5;
                        continue;
                    }
                    return;
                }
                case 8: {
                    key = Canvas.KEY_NUM5;
                    continue;
                }
                case 9: {
                    key = Canvas.KEY_NUM5;
                    continue;
                }
                case 10: {
                    key = Canvas.KEY_NUM5;
                    continue;
                }
                case 11: {
                    key = Canvas.KEY_NUM5;
                    continue;
                }
                case 12: {
                    key = Canvas.KEY_NUM5;
                    continue;
                }
                case 13: {
                    key = Canvas.KEY_NUM5;
                    continue;
                }
            }
            return;
        }
        // Fire: adds the 0x100 bit and runs the action of the current state.
        keyMask += 256;
        switch (this.state) {
            case 4: {
                switch (mainMenuSelection) {
                    // New game: prepares the wrapped instructions and their viewport, resets the
                    // score, stops the sound and shows state 11, whose fire starts the game at the
                    // pawn choice.
                    case 0: {
                        this.textRenderer.ready = true;
                        this.textRenderer.prepare();
                        this.textRenderer.font = font;
                        instructionLines = this.textRenderer.wrapText(instructionsText, this.textWidth);
                        clipWidth = ScreenSize.screenWidth - (this.panelX + buttonWidth << 1);
                        clipHeight = ScreenSize.screenHeight - this.panelY - fontRegular.getLineHeight() * 3 - (buttonWidth << 1);
                        this.textHeight = (instructionLines.size() - 2) * fontRegular.getLineHeight();
                        this.state = 11;
                        totalScore = 0;
                        GameMidlet.soundPlayer.stopAll();
                        return;
                    }
                    case 1: {
                        this.state = 5;
                        return;
                    }
                    // The same preparation for the instructions opened from the menu, shown in
                    // state 6 with a Back label.
                    case 2: {
                        this.textRenderer.ready = true;
                        this.textRenderer.prepare();
                        this.textRenderer.font = font;
                        instructionLines = this.textRenderer.wrapText(instructionsText, this.textWidth);
                        clipWidth = ScreenSize.screenWidth - (this.panelX + buttonWidth << 1);
                        clipHeight = ScreenSize.screenHeight - this.panelY - fontRegular.getLineHeight() * 3 - (buttonWidth << 1);
                        this.textHeight = (instructionLines.size() - 2) * fontRegular.getLineHeight();
                        this.state = 6;
                        return;
                    }
                    // This item hands control to GameMidlet.instance.showScores.
                    case 3: {
                        GameMidlet.instance.showScores();
                        return;
                    }
                    case 4: {
                        GameMidlet.quit();
                        break;
                    }
                }
                return;
            }
            case 5: {
                this.handleMenuAction(soundSelection);
                return;
            }
            case 7: {
                // Round results: power at 0 ends the game. Otherwise the round's points are added
                // and play moves to the next round, the next competition, or the end of the game.
                if (allFinished) {
                    if (power <= 0) {
                        this.showMessage(goMessage2);
                        return;
                    }
                    // Example: second place with a 600 bonus adds 8 * 100 + 600 = 1400.
                    totalScore += bonusFactors[pawnPlaces[selectedPawn] - 1] * 100 + (int)startBonus;
                    // After the last round the target decides. Reaching it in the final
                    // competition shows the score table and returns to the menu. Reaching it
                    // earlier starts the next competition at full power and the next level.
                    // Missing it ends the game with goMessage1.
                    if (roundIndex == roundsPerCompetition) {
                        if (totalScore >= targetScores[competitionIndex - 1]) {
                            if (competitionIndex == maxCompetitions) {
                                GameMidlet.instance.showScores();
                                GameMidlet.scoreScreen.tableIndex = 0;
                                if (GameMidlet.scoreScreen.qualifies(totalScore)) {
                                    // The score screen is shown already; showing it again would have MicroEmulator hide it.
                                    GameMidlet.scoreScreen.insertScore(totalScore);
                                } else {
                                    this.state = 4;
                                }
                                this.resetPawns();
                                this.state = 4;
                                return;
                            }
                            power = 100;
                            powerBarWidth = GameScreen.computePowerWidth();
                            ++levelIndex;
                            ++competitionIndex;
                            roundIndex = 1;
                            this.state = 12;
                            return;
                        }
                        this.showMessage(goMessage1);
                        return;
                    }
                    ++roundIndex;
                    this.state = 13;
                    return;
                }
                // While racing, fire moves the player's pawn; the go signal is at (60 +
                // randomBase) tenths of a second after startTime.
                jumpTime = System.currentTimeMillis();
                // pressing before the start signal is a false start
                if (jumpTime < startTime + (60 + randomBase) * 100) {
                    GameScreen.launchSelectedPawn();
                    bounceCount = 0;
                    bounceActive = true;
                    pawnDropped = true;
                    return;
                }
                // After the go signal, only the first press, made from idle, earns the reaction
                // bonus.
                if (pawnStates[selectedPawn] == STATE_IDLE) {
                    // Example: pressing 250 ms after the go signal gives 1000 - 250 = 750, and
                    // pressing 1000 ms or later gives 0.
                    startBonus = jumpTime - (startTime + (60 + randomBase) * 100) > 1000 ? 0 : 1000 - (jumpTime - (startTime + (60 + randomBase) * 100));
                    System.out.println("START");
                } else if (pawnStates[selectedPawn] == 0) {
                    System.out.println("OPEN");
                }
                GameScreen.launchSelectedPawn();
                return;
            }
            // Once the pawn is chosen, the competition banner shows, then the round banner, then
            // the race.
            case 8: {
                this.state = 12;
                return;
            }
            case 9: {
                this.state = 7;
                this.startRound();
                return;
            }
            case 10: {
                // Ends the game after a message: passes totalScore to the score screen, returns to
                // the main menu and calls play(0, -1) again.
                GameMidlet.instance.showScores();
                GameMidlet.scoreScreen.tableIndex = 0;
                if (GameMidlet.scoreScreen.qualifies(totalScore)) {
                    // The score screen is shown already; showing it again would have MicroEmulator hide it.
                    GameMidlet.scoreScreen.insertScore(totalScore);
                } else {
                    this.state = 4;
                }
                this.state = 4;
                this.resetPawns();
                GameMidlet.soundPlayer.play(0, -1);
                return;
            }
            case 11: {
                // Fire on the pre-game instructions resets power and the indices for a new game
                // and goes to the pawn choice.
                power = 100;
                powerBarWidth = GameScreen.computePowerWidth();
                // A new game starts at level 0 (levelIndex follows competitionIndex - 1).
                levelIndex = 0;
                competitionIndex = 1;
                roundIndex = 1;
                this.state = 8;
                return;
            }
            case 12: {
                this.state = 13;
                return;
            }
            case 13: {
                this.state = 7;
                this.startRound();
                return;
            }
            // Pause menu: Continue resumes the race, and Main menu resets the pawns and returns to
            // state 4.
            case 14: {
                if (continueSelection == 0) {
                    this.state = 7;
                    // Shifting startTime by the length of the pause keeps the countdown, the go
                    // signal, the jump timers and the bonus where they were. Example: after a 4000
                    // ms pause taken 3 s into the round, the clock reads 3 s again on return.
                    startTime += System.currentTimeMillis() - pauseStartTime;
                    return;
                }
                if (continueSelection != 1) return;
                this.state = 4;
                this.resetPawns();
                GameMidlet.soundPlayer.play(0, -1);
            }
        }
    }

    /**
     * Clears the direction or fire bits of the released key, and diagonal keys clear both of their
     * bits. Any exception is caught and logged.
     */
    protected final void keyReleased(int key) {
        try {
            gameAction = 9999;
            if (softLeftKey != key && softRightKey != key) {
                gameAction = this.getGameAction(key);
            }
            if (key == Canvas.KEY_NUM9) {
                // KEY_NUM9 clears down and right (-97 is ~0x60).
                keyMask &= -97;
                return;
            }
            if (key == Canvas.KEY_NUM3) {
                keyMask &= -35;
                return;
            }
            if (key == Canvas.KEY_NUM7) {
                keyMask &= -69;
                return;
            }
            if (key == Canvas.KEY_NUM1) {
                keyMask &= -7;
                return;
            }
            if (key == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                keyMask &= -65;
                return;
            }
            if (key == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                keyMask &= -3;
                return;
            }
            if (key == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                keyMask &= -5;
                return;
            }
            if (key == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                keyMask &= -33;
                return;
            }
            if (key == Canvas.KEY_NUM0) return;
            if (key == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                keyMask &= -257;
                return;
            }
            if (key == Canvas.KEY_POUND) return;
            if (key == Canvas.KEY_STAR) return;
            if (key == softLeftKey) return;
            if (key == softRightKey) return;
            return;
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("keys released error: ").append(exception).toString());
            return;
        }
    }
}
