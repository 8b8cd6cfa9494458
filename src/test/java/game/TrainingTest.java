/*
 * Drives the training ground through the shared canvas. talkToInstructor puts the player in the
 * instructor's zone and opens the training list (screen 31). accept moves the list cursor and
 * confirms three times, and startTraining then moves the player to (100,148) so ok presses reach
 * the training, not the instructor. Each test presses the keys a training asks for and polls until
 * its trainingCounts entry rises. All tests share one running game, so each returns to the game
 * screen (5) for the next.
 */
package game;

import static game.CityTest.*;
import static game.StartTest.*;
import static org.junit.Assert.*;

import app.actor.GameData;
import app.actor.GameState;
import java.util.function.BooleanSupplier;
import org.junit.Test;

/** The training ground: the instructor's list, a training accepted, played to its end and counted. */
public class TrainingTest {

    /**
     * Polls every 50 ms for millis/50 rounds, so 2000 gives 40 polls, and below 50 it only checks
     * once; the result is a final check, so a condition met right at the deadline still passes.
     */
    static boolean until(BooleanSupplier done, int millis) throws InterruptedException {
        for (int i = 0; i < millis / 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** Stands the player at the instructor of stage 0 (event code 31) and talks: the training list. */
    static GameState talkToInstructor() throws Exception {
        GameState state = city().state;
        // Catches a game that an earlier test left outside stage 0.
        assertEquals("a new game starts in the training ground", 0, state.stageIndex);
        // The position is set directly and the game updates activeZone on a later tick, hence the
        // poll.
        state.player.x = 300;
        state.player.y = 200;
        assertTrue("next to the instructor", until(() -> state.activeZone >= 0, 2000));
        press('5');
        // The message carries screenState and disabled to show why the list did not open.
        assertTrue("the training list, not " + state.screenState + " disabled " + state.disabled, waitFor(31));
        return state;
    }

    /** Up to the first card, down to training i, then ok (details), ok (objective page), ok (accept). */
    static void accept(GameState state, int training) throws Exception {
        // Eight presses of up reach the first of the eight trainings (indices 0 to 7) from any of
        // them; the assertion on trainingCursor checks where the cursor landed.
        for (int i = 0; i < 8; i++) {
            press(-1);
        }
        for (int i = 0; i < training; i++) {
            press(-2);
        }
        assertEquals(training, state.trainingCursor);
        // shownTraining is polled instead of read at once, since it may follow the cursor only
        // later.
        assertTrue(until(() -> state.shownTraining == training, 1000));
        // Three ok presses in turn open the details, turn to the objective page (page 1) and
        // accept, which returns to the game screen.
        press(-5);
        assertTrue("details", state.trainingInfoOpen);
        press(-5);
        assertEquals("the objective page", 1, state.trainingInfoPage);
        press(-5);
        assertTrue("the training runs in the game", waitFor(5));
    }

    /** Talks to the instructor, accepts training i and steps away from the instructor, whose zone takes the ok key. */
    static GameState startTraining(int training) throws Exception {
        GameState state = talkToInstructor();
        accept(state, training);
        state.player.x = 100;
        state.player.y = 148;
        return state;
    }

    /** Back to the list by talking to the instructor again, then leave it with the right soft key. */
    static void backToTheListAndLeave(GameState state) throws Exception {
        // Talking again also asserts once more that the game is in stage 0.
        talkToInstructor();
        press(-7);
        assertTrue(waitFor(5));
    }

    @Test
    public void acceptingStartsATrainingAndItsStepsCountIt() throws Exception {
        GameState state = talkToInstructor();
        accept(state, 0);
        assertTrue("the guided steps run (tickScene -> updateStepSequence)", state.inTraining);
        assertEquals(0, state.activeTraining);
        assertEquals("seven guide steps", 7, state.guidePrompts.length);
        assertEquals(0, state.guideStep);
        // Each talk line must be at most 164 pixels wide (240 minus 76 for the portrait) in the
        // canvas font.
        for (String[] lines : GameData.dialogLines) {
            for (String line : lines) {
                assertTrue("the talk overlay's one line fits beside the portrait: " + line,
                        start().font.stringWidth(line) <= 240 - 76);
            }
        }
        state.player.x = 100; // away from the instructor, whose zone takes the ok key
        state.player.y = 148;
        // Kept to check the gain of at least 10 once the training is counted.
        int experience = state.experience;
        // steps 0-4: up, down, left, right, ok
        int[] keys = {-1, -2, -3, -4, -5};
        // Each key must move guideStep up by exactly one; next is a final copy for the lambda.
        for (int step = 0; step < keys.length; step++) {
            press(keys[step]);
            final int next = step + 1;
            assertTrue("step " + step + " done", until(() -> state.guideStep == next, 2000));
        }
        // step 5: the dummy (slot 1, respawned by enterStage) is beaten
        beatTheDummy(state, 6);
        // step 6 ends after 60 ticks, and the training is counted
        assertTrue("counted", until(() -> state.trainingCounts[0] == 1, 10000));
        assertFalse(state.inTraining);
        assertEquals(-1, state.activeTraining);
        assertTrue("reputation +10", state.experience >= experience + 10);
        // the weapon training: key 9, then the dummy again, shown and hittable once more
        startTraining(1);
        // Per the comment above, key 9 is the weapon training's first step, before the dummy.
        press('9');
        beatTheDummy(state, 2);
        assertTrue("counted", until(() -> state.trainingCounts[1] == 1, 5000));
        backToTheListAndLeave(state);
    }

    static void beatTheDummy(GameState state, int nextStep) throws Exception {
        // Swings are pointless unless slot 1 is active.
        assertTrue(state.enemies[1].active);
        // Up to 60 rounds, each putting the player 24 px left of the dummy facing direction 0 and
        // pressing 5; every press waits at least 300 ms, and the loop stops as soon as guideStep
        // reaches nextStep.
        for (int i = 0; i < 60 && state.guideStep < nextStep; i++) {
            state.player.x = state.enemies[1].x - 24;
            state.player.y = state.enemies[1].y;
            state.player.dirIndex = 0;
            press('5');
        }
        assertTrue("the dummy beaten", until(() -> state.guideStep == nextStep, 5000));
    }

    @Test
    public void theWatchingTrainingEndsByItself() throws Exception {
        GameState state = startTraining(7);
        assertEquals(7, state.activeTraining);
        // 30 s allows for the 160 ticks named in the message.
        assertTrue("counted after 100 + 60 ticks", until(() -> state.trainingCounts[7] == 1, 30000));
        assertFalse(state.inTraining);
        backToTheListAndLeave(state);
    }

    @Test
    public void theStatusTrainingEndsOnTheStatusScreen() throws Exception {
        GameState state = startTraining(6);
        press(-7);
        assertTrue("status", waitFor(18));
        // At most three presses to the right, none if the cursor is already on tab 2.
        for (int i = 0; i < 3 && state.menuCursor != 2; i++) {
            press(-4);
        }
        assertEquals("the task tab", 2, state.menuCursor);
        press(-6);
        // Checked without polling: the count must have risen within press's waits.
        assertEquals("counted", 1, state.trainingCounts[6]);
        assertFalse(state.inTraining);
        assertEquals(-1, state.activeTraining);
        press(-7);
        assertTrue(waitFor(5));
        backToTheListAndLeave(state);
    }

    @Test
    public void theStatusScreenAbandonsATraining() throws Exception {
        GameState state = startTraining(5);
        // Saved to show that abandoning leaves the count as it was.
        int count = state.trainingCounts[5];
        press(-7);
        assertTrue("status", waitFor(18));
        // Set directly here, where the status-training test reaches tab 2 with key presses.
        state.menuCursor = 2;
        press(-6);
        assertFalse("abandoned", state.inTraining);
        assertEquals(-1, state.activeTraining);
        assertEquals("and not counted", count, state.trainingCounts[5]);
        press(-7);
        assertTrue(waitFor(5));
    }

    @Test
    public void theItemTrainingStartsTheCrateAndDrinksWhatItLeaves() throws Exception {
        GameState state = talkToInstructor();
        accept(state, 3);
        state.player.x = 160; // on the crate (prop row 8)
        state.player.y = 120;
        assertTrue("away from the instructor", until(() -> state.activeZone < 0, 2000));
        // Two seconds without a swing, to show the crate stays row 8 and the guide does not
        // advance on its own.
        Thread.sleep(2000);
        assertTrue("with no swing the crate stands as row 8", state.countInList(8) && !state.countInList(12));
        assertEquals("and the guide step waits", 0, state.guideStep);
        // Held, not pressed, so swings go on until the guide reaches step 1.
        start().keyPressed('5');
        assertTrue("a swing starts the crate, which turns into row 12", until(() -> state.guideStep == 1, 10000));
        start().keyReleased('5');
        state.player.x = 148;
        state.player.dirIndex = 0;
        assertTrue("the swings end", until(() -> state.player.action == 0, 2000));
        // Hit points are set to 30 so the drink's effect shows as a value above 30.
        state.player.hitPoints = 30;
        press('7');
        assertTrue("the drink it left is picked up, and the training counted", until(() -> state.trainingCounts[3] == 1, 5000));
        assertTrue("the drink is drunk and the hit points are up again, not " + state.player.hitPoints, state.player.hitPoints > 30);
        backToTheListAndLeave(state);
    }

    @Test
    public void dodgeAndFinisherTrainingsCountTheirMoves() throws Exception {
        GameState state = startTraining(4);
        // Key 3 is the dodge; the message names the talks that follow before the count.
        press('3');
        assertTrue("a dodge (actionSlots row 14), then three talks", until(() -> state.trainingCounts[4] == 1, 20000));
        backToTheListAndLeave(state);
        startTraining(5);
        assertTrue("away from the instructor", until(() -> state.activeZone < 0, 2000));
        // Held until the chain reaches the finisher and the training is counted.
        start().keyPressed('5');
        assertTrue("the held attack chains to the finisher (row 18)", until(() -> state.trainingCounts[5] == 1, 10000));
        start().keyReleased('5');
    }
}
