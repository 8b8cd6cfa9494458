/*
 * Boots the game once per test run in a headless emulator and gives every test the same canvas.
 * start polls the MIDlet's private static instance and its canvas field by reflection. press
 * drives the canvas's key handlers with fixed waits, and waitFor polls the screen state. mainMenu
 * chains these from the logo, through the sound question and the title, to the menu.
 */
package game;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import org.junit.Test;

/** Starts the game in MicroEmulator with no display, as the phone does, and keys it to the main menu. */
public class StartTest {

    /**
     * Shared by all tests and by other test classes; once it is set, start never launches the
     * emulator again.
     */
    private static GameCanvas canvas;

    static GameCanvas start() throws Exception {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            // The emulator runs on its own thread so this method can go on polling; the daemon
            // flag keeps that thread from holding the JVM open.
            Thread host = new Thread() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.GameMIDlet"});
                }
            };
            host.setDaemon(true);
            host.start();
            Field instance = GameMIDlet.class.getDeclaredField("instance");
            Field field = GameMIDlet.class.getDeclaredField("canvas");
            instance.setAccessible(true);
            field.setAccessible(true);
            // Up to 200 polls of 50 ms, about 10 s; if nothing appears, canvas stays null and the
            // callers fail on it.
            for (int i = 0; i < 200 && canvas == null; i++) {
                Thread.sleep(50);
                Object midlet = instance.get(null);
                canvas = midlet == null ? null : (GameCanvas) field.get(midlet);
            }
        }
        return canvas;
    }

    /** Holds the key until the game has taken it (at least 150 ms), then lets it go. */
    static void press(int keyCode) throws Exception {
        Field taken = app.actor.GameState.class.getDeclaredField("actionDone");
        taken.setAccessible(true);
        canvas.keyPressed(keyCode);
        Thread.sleep(150);
        // Keeps the key down up to 40 more 50 ms steps (2 s) while actionDone is true.
        for (int i = 0; i < 40 && taken.getBoolean(canvas.state); i++) {
            Thread.sleep(50);
        }
        canvas.keyReleased(keyCode);
        Thread.sleep(150);
    }

    static boolean waitFor(int screen) throws InterruptedException {
        // Up to about 10 s; a timeout returns false instead of throwing, so callers assert on the
        // result.
        for (int i = 0; i < 200 && canvas.state.screenState != screen; i++) {
            Thread.sleep(50);
        }
        return canvas.state.screenState == screen;
    }

    static GameCanvas mainMenu() throws Exception {
        start();
        // An earlier test may have left the game on the menu, so the start-up keys are skipped
        // then.
        if (canvas.state.screenState != 2) {
            assertTrue(waitFor(12));
            press(-7);
            assertTrue(waitFor(15));
            press('5');
            assertTrue(waitFor(2));
        }
        // Resets the cursor so every caller starts on the first entry.
        canvas.state.menuCursor = 0;
        return canvas;
    }

    @Test
    public void logoSoundQuestionLoadingTitleAndMenu() throws Exception {
        start();
        assertNotNull("the MIDlet showed its canvas", canvas);
        assertTrue("logo, then the sound question", waitFor(12));
        press(-7);
        assertFalse("sound off", canvas.state.musicOn);
        assertTrue("loading ends on the title", waitFor(15));
        assertNotNull(canvas.images[11]);
        press('5');
        assertTrue("main menu", waitFor(2));
        press(-4);
        assertTrue(waitFor(2));
        Thread.sleep(500);
        assertEquals("the menu moved to its second entry", 1, canvas.state.menuSelected);
    }
}
