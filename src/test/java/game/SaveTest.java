/*
 * Saves the game by arriving at the base, then checks from the main menu that continue restores
 * the saved score, experience, stage, cut scene count and weapon form, and that a new game over a
 * save asks first and resets the run. Fields are changed after the save, so any value restored can
 * only come from it.
 */
package game;

import static game.StartTest.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The game saved at the base, continued from the main menu, and a new game over a save. */
public class SaveTest {

    @Test
    public void continueBringsBackTheSavedGameAndANewGameAsksFirst() throws Exception {
        GameCanvas canvas = CityTest.city();
        assertFalse("nothing saved yet", canvas.state.hasProgress());
        canvas.state.score = 1234;
        canvas.state.experience = 56;
        canvas.state.roundCount = 1; // the task giver's cut scene seen
        canvas.state.setLoopMode(true);
        assertTrue("arriving at the base saves", canvas.state.hasProgress());
        // Zeroed after the save, so 1234 and 56 after continue must be read back from it.
        canvas.state.score = 0;
        canvas.state.experience = 0;
        canvas.state.exitGame();
        assertTrue(waitFor(2));
        canvas.state.menuCursor = 1;
        press(-6);
        assertTrue("continue", waitFor(5));
        assertEquals(1234, canvas.state.score);
        assertEquals(56, canvas.state.experience);
        assertEquals("at the base", 1, canvas.state.stageIndex);
        assertEquals("the cut scene is not played again", 1, canvas.state.roundCount);
        int form = canvas.state.player.form;
        // The weapon is changed after the save; continuing again must bring back the saved form,
        // so leaving the game does not save.
        press('9');
        assertTrue("the gun", TrainingTest.until(() -> canvas.state.player.form != form, 3000));
        canvas.state.exitGame();
        assertTrue(waitFor(2));
        canvas.state.menuCursor = 1;
        press(-6);
        assertTrue("continue again", waitFor(5));
        assertEquals("the saved weapon, not the one of the game left", form, canvas.state.player.form);

        canvas.state.exitGame();
        assertTrue(waitFor(2));
        // Cursor 0 is the new game, which over a save opens confirm screen 13 first.
        canvas.state.menuCursor = 0;
        press(-6);
        assertTrue("asks before clearing the save", waitFor(13));
        press(-7);
        assertTrue("no goes back to the menu", waitFor(2));
        canvas.state.menuCursor = 0;
        press(-6);
        assertTrue(waitFor(13));
        press(-6);
        assertTrue("yes starts the prologue", waitFor(3));
        assertEquals("the run is reset", -1, canvas.state.taskClears[0]);
        assertEquals(0, canvas.state.roundCount);
    }
}
