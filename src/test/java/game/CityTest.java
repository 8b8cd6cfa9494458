/*
 * Drives the game canvas through StartTest's press and waitFor helpers, checking walking and the
 * camera, the pause menu, the map's scroll limits, the training dummy and the hide screen. city()
 * replays main menu, prologue and city only when the game is not already on screen 5. That lets
 * each test begin from whatever state an earlier one left.
 */
package game;

import static game.StartTest.*;
import static org.junit.Assert.*;

import app.actor.GameData;
import app.actor.GameState;
import app.actor.Player;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** A new game from the main menu, through the prologue, into the city. */
public class CityTest {

    static GameCanvas city() throws Exception {
        GameCanvas canvas = start();
        if (canvas.state.screenState != 5) {
            mainMenu();
            press(-6);
            assertTrue("the prologue pages", waitFor(3));
            press(-7);
            assertTrue("the city", waitFor(5));
        }
        return canvas;
    }

    /** Leaves whatever screen a test stopped on for the game. */
    static GameState backToTheGame() throws Exception {
        GameState s = start().state;
        if (s.screenState != 5) {
            s.changeScreen(5, 2);
            waitFor(5);
        }
        return s;
    }

    @Test
    public void thePlayerWalksAndTheCameraFollows() throws Exception {
        GameCanvas canvas = city();
        // Placing the player at x 150 and pausing 200 ms lets the loop settle before the baseline
        // is read; holding -4 for 1.5 s must then gain more than 20 pixels, while cameraX falls as
        // the player moves right.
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
        // Right in the pause menu steps to the next entry: one press reaches settings, a second
        // reaches help, and the right soft key returns from each.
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

    @Test
    public void theMapScrollStopsAtItsLimits() throws Exception {
        GameCanvas canvas = city();
        press('1');
        assertTrue("the map", waitFor(14));
        canvas.paint(Image.createImage(240, 320).getGraphics());
        // Sixteen down-and-right pairs are enough to pin both scroll values at their limits, -112
        // and GameData.minCameraX; sixteen up-and-left pairs then pin both at 0.
        for (int i = 0; i < 16; i++) {
            press(-2);
            press(-4);
        }
        assertEquals("stops at the bottom", -112, canvas.state.cityScrollY);
        assertEquals("stops at the right edge", GameData.minCameraX, canvas.state.cityScrollX);
        for (int i = 0; i < 16; i++) {
            press(-1);
            press(-3);
        }
        assertEquals("stops at the top", 0, canvas.state.cityScrollY);
        assertEquals("stops at the left edge", 0, canvas.state.cityScrollX);
        // The legend follows the held key, so keyPressed and keyReleased are sent separately with
        // a wait after each instead of using press.
        canvas.keyPressed('5');
        Thread.sleep(300);
        assertTrue("the legend while 5 is held", canvas.state.legendShown);
        canvas.paint(Image.createImage(240, 320).getGraphics());
        canvas.keyReleased('5');
        Thread.sleep(300);
        assertFalse("and not once it is let go", canvas.state.legendShown);
        press('1');
        assertTrue("key 1 closes it", waitFor(5));
    }

    @Test
    public void theDummyIsOffWithNoTrainingAndTakesNoHits() throws Exception {
        GameState s = city().state;
        assertEquals("the training ground", 0, s.stageIndex);
        Player dummy = s.enemies[1];
        assertFalse("switched off", dummy.active);
        int hp = dummy.hitPoints;
        int proficiency = s.skillProgress[1];
        // Each of five strikes puts the player 24 pixels left of the inactive dummy, facing it,
        // yet hitPoints and skillProgress[1] must stay as read.
        for (int i = 0; i < 5; i++) {
            s.player.x = dummy.x - 24;
            s.player.y = dummy.y;
            s.player.dirIndex = 0;
            press('5');
        }
        assertEquals("no hit", hp, dummy.hitPoints);
        assertEquals("and no bare-hand proficiency", proficiency, s.skillProgress[1]);
    }

    @Test
    public void hidingParksTheGameAndAnyKeyGoesBack() throws Exception {
        GameCanvas canvas = city();
        // hideNotify parks the game on screen 7, which any key leaves for screen 5.
        canvas.hideNotify();
        assertEquals("按任意键返回", 7, canvas.state.screenState);
        press('5');
        assertTrue("back in the game", waitFor(5));
    }
}
