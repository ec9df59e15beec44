/*
 * Drives the started game through every main menu item, checking each screen's state number, the
 * menu music and the instruction panel's drag scrolling. A second test checks that both font
 * strips have a glyph for every character of the string table and the digits, and that each code
 * table has a width table of the same length. The private helpers read the sound player's private
 * fields through Emulator.get and scan a code table for one character.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GameMidletTest {

    @Test
    public void startsThroughTheIntroToTheMenuAndEveryItemOpensItsScreen() {
        GameScreen menu = Emulator.start();
        // Emulator.start appends a state digit only when it differs from the last one recorded, so
        // this string is the order in which the distinct states were seen.
        assertEquals("loading, intro, splash, sound prompt", "0123", Emulator.startStates.toString());
        Emulator.paint(menu);

        Emulator.press(menu, Emulator.SOFT_RIGHT); // YES
        assertEquals(4, menu.state);
        assertTrue(GameScreen.soundOn);
        Emulator.paint(menu);
        assertEquals("the menu music", 0, playingTrack());
        // With the volume at 0, play(2, 1) must leave track 0 on the first player, which the next
        // assertion checks.
        GameMidlet.soundPlayer.setVolume(0); // muted: the next track is skipped
        GameMidlet.soundPlayer.play(2, 1);
        assertEquals(0, playingTrack());

        Emulator.choose(menu, 1); // OPTIONS
        assertEquals(5, menu.state);
        Emulator.paint(menu);
        Emulator.press(menu, Emulator.FIRE); // SOUND: OFF
        Emulator.press(menu, Emulator.FIRE); // SOUND: ON, the music plays again
        assertTrue(GameScreen.soundOn);
        assertEquals(0, playingTrack());
        Emulator.press(menu, Emulator.SOFT_LEFT);
        assertEquals(4, menu.state);

        Emulator.choose(menu, 2); // INST
        assertEquals(6, menu.state);
        Emulator.paint(menu);
        // the text follows the finger, wherever across the panel it is
        menu.pointerPressed(140, 70);
        menu.pointerDragged(140, 62);
        assertEquals(-8, Emulator.get(GameScreen.class, null, "scrollPosition"));
        menu.pointerDragged(140, 70);
        assertEquals(0, Emulator.get(GameScreen.class, null, "scrollPosition"));
        Emulator.press(menu, Emulator.SOFT_LEFT);
        assertEquals(4, menu.state);

        Emulator.choose(menu, 3); // TOP_SCORE
        GameScreen2 table = GameMidlet.scoreScreen;
        Emulator.waitForCurrent(table);
        assertEquals(2, table.state);
        Emulator.paint(table);
        Emulator.press(table, Emulator.TABLE_LEFT); // BACK
        Emulator.waitForCurrent(menu);
        // After BACK the MIDlet holds no score screen, so the next visit builds a new one.
        assertNull(GameMidlet.scoreScreen);

        Emulator.choose(menu, 0); // NEW_GAME
        assertEquals(11, menu.state);
        Emulator.paint(menu);
    }

    @Test
    public void theFontStripsHaveAGlyphForEveryCharacterOfTheStringTable() throws IOException {
        // The file starts with an int count followed by that many pairs of UTF strings. The first
        // string of each pair is read and dropped; the second is gathered, after the digits 0-9,
        // as the text to check.
        DataInputStream in = new DataInputStream(GameMidletTest.class.getResourceAsStream("/g.csr"));
        StringBuffer text = new StringBuffer("0123456789");
        for (int count = in.readInt(); count > 0; count--) {
            in.readUTF();
            text.append(in.readUTF());
        }
        for (int i = 0; i < text.length(); i++) {
            assertTrue("small " + text.charAt(i), contains(FontTables.charCodesSmall, text.charAt(i)));
            assertTrue("large " + text.charAt(i), contains(FontTables.charCodesLarge, text.charAt(i)));
        }
        // Each code needs a width at the same index, so the paired tables must have equal lengths.
        assertEquals(FontTables.charCodesSmall.length, FontTables.widthsSmall.length);
        assertEquals(FontTables.charCodesLarge.length, FontTables.widthsLarge.length);
    }

    /**
     * Asserts that the first player is STARTED, then returns the track it is playing.
     */
    private static int playingTrack() {
        Player player = ((Player[]) Emulator.get(SoundPlayer.class, GameMidlet.soundPlayer, "players"))[0];
        assertEquals(Player.STARTED, player.getState());
        return ((int[]) Emulator.get(SoundPlayer.class, GameMidlet.soundPlayer, "currentTrack"))[0];
    }

    private static boolean contains(short[] codes, char c) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == c) {
                return true;
            }
        }
        return false;
    }
}
