package game;

import static game.StartTest.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** A new game from the main menu, through the prologue, into the city. */
public class CityTest {

    static GameCanvas city() throws Exception {
        GameCanvas canvas = start();
        if (canvas.state.screenState != 5) {
            assertTrue(waitFor(12));
            press(-7);
            assertTrue(waitFor(15));
            press('5');
            assertTrue(waitFor(2));
            press(-6);
            assertTrue("the prologue pages", waitFor(3));
            press(-7);
            assertTrue("the city", waitFor(5));
        }
        return canvas;
    }

    @Test
    public void thePlayerWalksAndTheCameraFollows() throws Exception {
        GameCanvas canvas = city();
        canvas.state.player.x = 150;
        Thread.sleep(200);
        int x = canvas.state.player.x;
        int cameraX = canvas.state.cameraX;
        canvas.keyPressed(-4);
        Thread.sleep(1500);
        canvas.keyReleased(-4);
        assertTrue("walked right", canvas.state.player.x > x + 20);
        assertTrue("the camera follows", canvas.state.cameraX < cameraX);
        Thread.sleep(300);
        int stopped = canvas.state.player.x;
        Thread.sleep(500);
        assertEquals("stops when the key is let go", stopped, canvas.state.player.x);
    }

    @Test
    public void pauseMenuEntriesOpenTheirScreens() throws Exception {
        GameCanvas canvas = city();
        press(-6);
        assertTrue("pause menu", waitFor(6));
        press(-4);
        press(-5);
        assertTrue("settings", waitFor(17));
        press(-7);
        assertTrue("back to the pause menu", waitFor(6));
        press(-4);
        press(-5);
        assertTrue("help", waitFor(23));
        press(-7);
        assertTrue(waitFor(6));
        press(-7);
        assertTrue("the game again", waitFor(5));
    }
}
