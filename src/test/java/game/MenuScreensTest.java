package game;

import static game.StartTest.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Screens opened from the main menu. */
public class MenuScreensTest {

    @Test
    public void helpPagesWrapAndReturnToTheMenu() throws Exception {
        GameCanvas canvas = start();
        assertTrue(waitFor(12));
        press(-7);
        assertTrue(waitFor(15));
        press('5');
        assertTrue(waitFor(2));
        for (int i = 0; i < 5; i++) {
            press(-4);
            Thread.sleep(300);
        }
        press(-6);
        assertTrue("help", waitFor(23));
        press(-4);
        assertEquals(1, canvas.state.frameCount);
        press(-4);
        assertEquals("wraps to the first page", 0, canvas.state.frameCount);
        press(-3);
        assertEquals("and back to the last", 1, canvas.state.frameCount);
        press(-7);
        assertTrue("back to the main menu", waitFor(2));
    }
}
