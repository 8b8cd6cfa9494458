package game;

import static game.CityTest.*;
import static game.StartTest.*;
import static game.TrainingTest.until;
import static org.junit.Assert.*;

import app.actor.GameState;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Dialogues (30), a cut scene (22) with its cue and yes/no, the chapter list (29) -> ending (8) -> picture (9) -> title (15). */
public class StoryTest {

    static void paint(GameCanvas canvas) {
        canvas.paint(Image.createImage(240, 320).getGraphics());
    }

    /** Stands the player in the talk box of the npc with this event code and presses 5. */
    static void talkTo(GameState state, int code) throws Exception {
        for (short[] zone : state.eventTable) {
            if (zone[0] == code) {
                state.player.x = (zone[1] + zone[3]) / 2;
                state.player.y = (zone[2] + zone[4]) / 2;
            }
        }
        assertTrue("next to the npc " + code, until(() -> state.activeZone >= 0 && state.eventTable[state.activeZone][0] == code, 2000));
        press('5');
    }

    @Test
    public void dialoguesCutScenesAndTheEnding() throws Exception {
        GameCanvas canvas = city();
        GameState state = canvas.state;
        // the first dialogue of a new game: leaving the training ground before all trainings
        assertEquals(0, state.stageIndex);
        state.player.x = 440;
        state.player.y = 200;
        canvas.keyPressed(-4);
        boolean opened = waitFor(30);
        canvas.keyReleased(-4);
        assertTrue("dialogue 82, screen " + state.screenState, opened);
        assertEquals(82, state.conversationId);
        paint(canvas);
        press(-6);
        assertTrue("closes back to the game", waitFor(5));
        assertEquals("stays in the training ground", 0, state.stageIndex);

        // trainings done, sixteen times each (the eight counts multiply to 0 in an int): the exit
        // leads to the base
        for (int i = 0; i < 8; i++) {
            state.trainingCounts[i] = 16;
        }
        state.player.x = 440;
        state.player.y = 200;
        canvas.keyPressed(-4);
        boolean moved = until(() -> state.stageIndex == 1, 4000);
        canvas.keyReleased(-4);
        assertTrue("the base", moved);
        Thread.sleep(500);

        // a paged dialogue with speakers: the code-30 npc
        talkTo(state, 30);
        assertTrue("dialogue screen", waitFor(30));
        assertEquals(89, state.conversationId);
        for (int page = 5; page < 7; page++) {
            assertEquals(page, state.conversationLine);
            paint(canvas);
            press(-6);
        }
        assertEquals(7, state.conversationLine);
        paint(canvas);
        press(-6);
        assertTrue("the last page closes it", waitFor(5));

        // the first cut scene: the first talk with the task giver
        talkTo(state, 20);
        until(() -> state.menuItem == 0 && state.screenState >= 22, 3000);
        assertEquals("cut scene 0", 0, state.menuItem);
        assertEquals(1, state.cutsceneType);
        if (state.screenState == 22) {
            paint(canvas);
        }
        assertTrue("its cue opens a dialogue", waitFor(30));
        assertEquals(88, state.conversationId);
        assertTrue(state.inCutscene);
        paint(canvas);
        for (int i = 0; i < 4; i++) {
            press(-6);
        }
        assertTrue("back to the scene", waitFor(22));
        paint(canvas);
        assertTrue("the scene ends on the task board", waitFor(20));
        assertFalse(state.inCutscene);
        press(-7);
        assertTrue(waitFor(5));

        // the choice scene (layout 4, after task 14): yes/no dialogue 21, answer no -> 6 -> pages 8
        state.lastScene = 5;
        state.openMenu(4);
        assertTrue(waitFor(22));
        assertTrue("the choice", waitFor(30));
        assertEquals(21, state.conversationId);
        assertEquals(0, state.conversationChoice);
        press(-4);
        assertEquals("no", 1, state.conversationChoice);
        paint(canvas);
        press(-6);
        assertTrue(until(() -> state.menuItem == 6, 2000));
        assertEquals(1, state.chapter);
        assertTrue("the answer's dialogue", until(() -> state.screenState == 30 && state.conversationId == 91, 5000));
        paint(canvas);
        press(-6);
        assertTrue("its pages", until(() -> state.menuItem == 8 && state.screenState == 22, 10000));
        assertEquals(0, state.cutsceneType);
        paint(canvas);
        press(-4);
        assertEquals(1, state.currentPage);
        paint(canvas);
        press(-7);
        assertTrue("back to the game", waitFor(5));

        // chapter list -> ending -> picture -> title
        talkTo(state, 29);
        assertTrue("chapter list", waitFor(29));
        assertEquals(0, state.chapterListPage);
        paint(canvas);
        press(-4);
        assertEquals(2, state.chapterListPage);
        paint(canvas);
        press(-4);
        paint(canvas);
        state.taskClears[35] = 1;
        press(-6);
        assertTrue("the ending", waitFor(8));
        Thread.sleep(1500);
        paint(canvas);
        press(-4);
        assertEquals(1, state.currentPage);
        paint(canvas);
        press(-7);
        assertTrue("the picture", waitFor(9));
        paint(canvas);
        assertTrue("the title", waitFor(15));
        paint(canvas);
        press('5');
        assertTrue("main menu", waitFor(2));
    }
}
