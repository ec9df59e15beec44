/*
 * Ends a game by a false start with the score forced to 1500, then types a name on the on-screen
 * keyboard. It checks that left and right steps wrap at both ends, that CLEAR removes the last
 * character, and that the name and score are still there in a score screen loaded anew from the
 * record store.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class TouchKeyboardTest {

    @Test
    public void aNameTypedOnTheKeyboardIsStoredInTheTable() {
        GameScreen menu = Emulator.startAtMenu();
        Emulator.choose(menu, 0); // NEW_GAME, then a false start ends the game
        // Four FIRE presses reach the round, as in the other tests; the fifth comes before the
        // start signal and makes a false start.
        for (int i = 0; i < 5; i++) {
            Emulator.press(menu, Emulator.FIRE);
        }
        Emulator.waitFor(() -> menu.state == 10, 5000);
        Emulator.set(GameScreen.class, null, "totalScore", 1500);
        Emulator.press(menu, Emulator.FIRE); // OK: the score qualifies for the table
        GameScreen2 table = GameMidlet.scoreScreen;
        Emulator.waitForCurrent(table);
        assertEquals("name entry", 0, table.state);

        // FIRE types A; two left steps wrap through the space to 9, which is typed; three right
        // steps pass the space and A to B. The name therefore reads A9B before CLEAR.
        assertEquals("A", TouchKeyboard.currentChar());
        Emulator.press(table, Emulator.FIRE);
        Emulator.step(table, Emulator.LEFT);
        assertEquals("wraps from the first key to the last", " ", TouchKeyboard.currentChar());
        Emulator.step(table, Emulator.LEFT);
        assertEquals("9", TouchKeyboard.currentChar());
        Emulator.press(table, Emulator.FIRE);
        Emulator.step(table, Emulator.RIGHT);
        Emulator.step(table, Emulator.RIGHT);
        assertEquals("wraps from the last key to the first", "A", TouchKeyboard.currentChar());
        Emulator.step(table, Emulator.RIGHT);
        Emulator.press(table, Emulator.FIRE);
        Emulator.paint(table);
        Emulator.press(table, Emulator.TABLE_RIGHT); // CLEAR: A9B loses its B
        Emulator.press(table, Emulator.TABLE_LEFT); // OK
        assertEquals(2, table.state);
        // The score of 1500 took the first row of table 0.
        assertEquals("A9", GameScreen2.namesOf(table)[0][0]);

        // back in the menu, the score table is built anew from the record store
        Emulator.press(table, Emulator.TABLE_LEFT);
        Emulator.choose(menu, 3);
        GameScreen2 loaded = GameMidlet.scoreScreen;
        // A different screen object shows that the name and score were read back from storage, not
        // kept in memory.
        assertNotSame(table, loaded);
        assertEquals("A9", GameScreen2.namesOf(loaded)[0][0]);
        assertEquals(1500, ((int[][]) Emulator.get(GameScreen2.class, loaded, "scores"))[0][0]);
    }
}
