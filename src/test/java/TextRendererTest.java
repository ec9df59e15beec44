/*
 * Checks how text is wrapped into lines followed by two empty entries, and how the instructions
 * panel scrolls by keys and by drag, on one game started for the whole class. Each test begins
 * with Emulator.choose, which requires the main menu, so each test also ends back in the menu,
 * whatever order the tests run in. assertText rebuilds the text from the wrapped lines joined by
 * single spaces and checks each line against the width.
 */
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TextRendererTest {

    private static GameScreen menu;

    @BeforeClass
    public static void startAtMenu() {
        menu = Emulator.startAtMenu();
    }

    @Test
    public void instructionsAreWrappedToThePanelAndScrollWithinTheText() {
        Emulator.choose(menu, 2); // INST
        assertEquals(6, menu.state);
        Vector lines = (Vector) Emulator.get(GameScreen.class, null, "instructionLines");
        // The width is an instance field of the menu screen, while the wrapped lines are static.
        int width = (Integer) Emulator.get(GameScreen.class, menu, "textWidth");
        assertText(GameScreen.stringTable.getString("INSTRUCTIONS"), lines, width);

        int lineHeight = GameScreen.fontRegular.getLineHeight();
        int clipHeight = (Integer) Emulator.get(GameScreen.class, null, "clipHeight");
        // The lower scroll limit is minus the part of the text that does not fit the clip. For
        // example, 30 text lines of 12 pixels in a 200-pixel clip give -(360 - 200) = -160; the
        // two trailing empty entries are not counted.
        int end = -((lines.size() - 2) * lineHeight - clipHeight);
        assertTrue("the text is longer than its panel", end < 0);
        for (int i = 0; i < 100; i++) {
            Emulator.press(menu, Emulator.DOWN);
        }
        int bottom = scrollPosition();
        // The position may pass the limit by less than 10 pixels, which allows for a last step
        // that overshoots it.
        assertTrue("stops at the end of the text: " + bottom, bottom <= end && bottom > end - 10);
        Emulator.paint(menu);

        // a drag far beyond the end is brought back within the text on release
        menu.pointerPressed(ScreenSize.screenWidth / 2, 100);
        menu.pointerDragged(ScreenSize.screenWidth / 2, 60);
        // The position is forced 500 pixels past the end between drag and release. The 300 ms
        // sleep gives the screen time to move it back within 0 and the end.
        Emulator.set(GameScreen.class, null, "scrollPosition", end - 500);
        menu.pointerReleased(ScreenSize.screenWidth / 2, 60);
        Emulator.sleep(300);
        assertTrue(scrollPosition() >= end && scrollPosition() <= 0);

        for (int i = 0; i < 100; i++) {
            Emulator.press(menu, Emulator.UP);
        }
        // Scrolling up stops in the same way, at most 9 pixels below the top.
        assertTrue("stops at the top: " + scrollPosition(), scrollPosition() >= 0 && scrollPosition() < 10);
        Emulator.press(menu, Emulator.SOFT_LEFT); // BACK
        assertEquals(4, menu.state);
    }

    @Test
    public void aFalseStartShowsItsMessageAndOkLeavesForTheScoreTable() {
        Emulator.choose(menu, 0); // NEW_GAME: instructions, pawn choice, competition, round
        for (int i = 0; i < 4; i++) {
            Emulator.press(menu, Emulator.FIRE);
        }
        assertEquals(7, menu.state);
        // This FIRE comes long before the start signal, so it is a false start; the test polls up
        // to 5 seconds for the message state 10.
        Emulator.press(menu, Emulator.FIRE); // long before the start signal
        Emulator.waitFor(() -> menu.state == 10, 5000);
        int width = (Integer) Emulator.get(GameScreen.class, menu, "textWidth");
        assertText(GameScreen.stringTable.getString("GO_3"), (Vector) Emulator.get(GameScreen.class, null, "goLines"), width);
        Emulator.paint(menu);

        // OK on the message switches the display to the score screen, which opens in the table
        // view, state 2.
        Emulator.press(menu, Emulator.FIRE); // OK
        Emulator.waitForCurrent(GameMidlet.scoreScreen);
        assertEquals(2, GameMidlet.scoreScreen.state);
        Emulator.press(GameMidlet.scoreScreen, Emulator.TABLE_LEFT);
        Emulator.waitForCurrent(menu);
    }

    @Test
    public void wrapBreaksAtNewLinesAndKeepsAWordWiderThanTheLineWhole() {
        TextRenderer renderer = menu.textRenderer;
        // The width fits "AB CD EF". "AB CD" ends at the new line. EFGHIJKLMNOP is wider than the
        // width, but stays whole because a word only moves to a new line when the line already has
        // text. Q does not fit after it, so it goes on its own line, and the two empty entries
        // follow.
        Vector lines = renderer.wrapText("AB CD\nEFGHIJKLMNOP Q", renderer.font.stringWidth("AB CD EF"));
        assertEquals(5, lines.size());
        assertEquals("AB CD", lines.elementAt(0));
        assertEquals("EFGHIJKLMNOP", lines.elementAt(1));
        assertEquals("Q", lines.elementAt(2));
        assertEquals("", lines.elementAt(3));
        assertEquals("", lines.elementAt(4));
    }

    /** The lines hold the text's words in order, each line fits the width, two empty lines end it. */
    private static void assertText(String text, Vector lines, int width) {
        StringBuffer words = new StringBuffer();
        for (int i = 0; i < lines.size() - 2; i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, GameScreen.font.stringWidth(line) <= width);
            // Joining with single spaces gives back the text only when the text has single spaces
            // and no new lines, which the compared texts must meet.
            words.append(i == 0 ? "" : " ").append(line);
        }
        // At least two lines of text, so the wrapping has really been exercised.
        assertTrue("wrapped into several lines", lines.size() - 2 > 1);
        assertEquals(text, words.toString());
        assertEquals("", lines.elementAt(lines.size() - 2));
        assertEquals("", lines.elementAt(lines.size() - 1));
    }

    private static int scrollPosition() {
        return (Integer) Emulator.get(GameScreen.class, null, "scrollPosition");
    }
}
