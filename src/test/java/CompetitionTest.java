/*
 * Plays a new game through four won competitions, then checks that the fifth competition runs on
 * level index 4. Each competition's last round is turned into a win by writing GameScreen's static
 * fields through reflection. It also checks that every rival pawn starts with a timer and delay
 * within bounds set by that level's speed and range. After each win, FIRE presses lead through
 * states 12 and 13 to the next competition's round, state 7.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CompetitionTest {

    /**
     * Reads a static field of GameScreen; the null target only works because the game keeps this
     * progress in static fields.
     */
    private static Object get(String name) {
        return Emulator.get(GameScreen.class, null, name);
    }

    @Test
    public void theFifthCompetitionPlaysTheFifthLevel() {
        GameScreen menu = Emulator.startAtMenu();
        Emulator.choose(menu, 0); // NEW_GAME: instructions, pawn choice, competition, round
        for (int i = 0; i < 4; i++) {
            Emulator.press(menu, Emulator.FIRE);
        }
        assertEquals(7, menu.state);
        assertEquals("a new game starts at level 0", 0, get("levelIndex"));

        int[] targetScores = (int[]) get("targetScores");
        // Each pass writes the values that make the next FIRE count as a passed competition: round
        // index 5, a total score equal to the current competition's target, and first place for
        // the player's pawn. The target index is competition - 1 because competitionIndex starts
        // at 1.
        for (int competition = 1; competition <= 4; competition++) {
            assertEquals(competition, get("competitionIndex"));
            // the last round finished in first place with the competition's target reached
            Emulator.set(GameScreen.class, null, "roundIndex", 5);
            Emulator.set(GameScreen.class, null, "totalScore", targetScores[competition - 1]);
            ((int[]) get("pawnPlaces"))[(Integer) get("selectedPawn")] = 1;
            Emulator.set(GameScreen.class, null, "allFinished", true);
            Emulator.press(menu, Emulator.FIRE); // OK: competition passed
            assertEquals(12, menu.state);
            Emulator.press(menu, Emulator.FIRE);
            assertEquals(13, menu.state);
            Emulator.press(menu, Emulator.FIRE); // the next competition's first round
            assertEquals(7, menu.state);
        }

        assertEquals(5, get("competitionIndex"));
        assertEquals(4, get("levelIndex"));
        // Index 4 is the fifth level's entry. With a speed of 10, a rival timer must lie from 5 to
        // 14 (speed / 2 up to speed / 2 + speed, exclusive), and a delay from 0 to 2 * range - 1.
        int speed = ((int[]) get("pawnSpeeds"))[4];
        int range = ((int[]) get("pawnRanges"))[4];
        int[] timers = (int[]) get("pawnTimers");
        int[] delays = (int[]) get("pawnDelays");
        int selected = (Integer) get("selectedPawn");
        // The player's own pawn is skipped; only the rivals' values are checked.
        for (int i = 0; i < timers.length; i++) {
            if (i != selected) {
                assertTrue("timer " + timers[i], timers[i] >= speed / 2 && timers[i] < speed / 2 + speed);
                assertTrue("delay " + delays[i], delays[i] >= 0 && delays[i] < 2 * range);
            }
        }
    }
}
