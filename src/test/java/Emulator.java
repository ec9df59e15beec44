import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the game in MicroEmulator (Headless, memory record stores) in this JVM and drives its
 * canvases through their own key handling.
 */
final class Emulator {

    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int FIRE = Canvas.KEY_NUM5;
    static final int UP = Canvas.KEY_NUM2;
    static final int DOWN = Canvas.KEY_NUM8;
    static final int LEFT = Canvas.KEY_NUM4;
    static final int RIGHT = Canvas.KEY_NUM6;
    // the soft keys of the score screens, as GameMidlet hands them to GameScreen2
    static final int TABLE_LEFT = 113;
    static final int TABLE_RIGHT = 112;

    // the states the menu screen passed through while start waited
    static StringBuffer startStates = new StringBuffer();

    /** Starts the MIDlet and waits through loading, intro and splash for the sound prompt. */
    static GameScreen start() {
        Headless.main(new String[] {"--appclassloader", "system", "GameMidlet"});
        waitFor(() -> {
            GameScreen menu = GameMidlet.menuScreen;
            if (menu == null) {
                return false;
            }
            char state = (char) ('0' + menu.state);
            if (startStates.length() == 0 || startStates.charAt(startStates.length() - 1) != state) {
                startStates.append(state);
            }
            return menu.state == 3;
        }, 20000);
        return GameMidlet.menuScreen;
    }

    /** Starts the MIDlet and answers NO to the sound prompt: the main menu. */
    static GameScreen startAtMenu() {
        GameScreen menu = start();
        press(menu, SOFT_LEFT);
        return menu;
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void press(GameScreen screen, int key) {
        screen.keyPressed(key);
        screen.keyReleased(key);
    }

    static void press(GameScreen2 screen, int key) {
        screen.keyPressed(key);
        screen.keyReleased(key);
    }

    /** A left or right key press on the score screen, held until its loop moves the keyboard. */
    static void step(GameScreen2 screen, int key) {
        String before = TouchKeyboard.currentChar();
        screen.keyPressed(key);
        waitFor(() -> !TouchKeyboard.currentChar().equals(before), 2000);
        screen.keyReleased(key);
    }

    /** Selects a main menu item with the down key and fires it. */
    static void choose(GameScreen menu, int item) {
        assertEquals("in the main menu", 4, menu.state);
        while ((Integer) get(GameScreen.class, null, "mainMenuSelection") != item) {
            press(menu, DOWN);
        }
        press(menu, FIRE);
    }

    /** Types text on the score screen's keyboard: right steps to each character, fire types it. */
    static void type(GameScreen2 screen, String text) {
        for (int i = 0; i < text.length(); i++) {
            while (!TouchKeyboard.currentChar().equals(text.substring(i, i + 1))) {
                step(screen, RIGHT);
            }
            press(screen, FIRE);
        }
    }

    /** Waits for the display to show the screen (the emulator switches screens in its own thread). */
    static void waitForCurrent(Displayable screen) {
        waitFor(() -> Display.getDisplay(GameMidlet.instance).getCurrent() == screen, 5000);
    }

    /** Paints a canvas into an image of the screen's size, as the emulator would. */
    static void paint(Canvas canvas) {
        Image image = Image.createImage(ScreenSize.screenWidth, ScreenSize.screenHeight);
        if (canvas instanceof GameScreen) {
            ((GameScreen) canvas).paint(image.getGraphics());
        } else {
            ((GameScreen2) canvas).paint(image.getGraphics());
        }
    }

    static Object get(Class<?> type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
