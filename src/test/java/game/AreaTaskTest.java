package game;

import static game.MissionTest.*;
import static game.StartTest.*;
import static org.junit.Assert.*;

import app.actor.GameState;
import org.junit.Test;

/** A task of board area 1, opened by its paid offer, from the board to its result in its own zones. */
public class AreaTaskTest {

    @Test
    public void anAreaOneTaskPlaysFromItsFirstZoneToItsGoal() throws Exception {
        GameState s = board();
        s.experience = 1000; // what area 1's tasks ask
        s.refreshOptions();
        choose(s, 1, 4); // task 12: two npcs of kind 8, in zone 35
        assertTrue("area 1 is closed: its offer", waitFor(34));
        // the host reports both messages of the offer as sent
        s.onSent("1", "", null, true);
        s.onSent("1", "", null, true);
        press(-7);
        assertTrue("back to the board, not " + s.screenState, waitFor(20));
        press(-5);
        accept(s, 0);
        goThere(s);
        assertEquals("the task's first zone", 30, s.stageIndex);
        press(-6);
        assertTrue(waitFor(5));
        s.player.hitPoints = 1000;
        walkTo(s, 35);
        assertEquals(12, s.activeMission);
        killHostiles(s);
        assertEquals(2, s.goalCount);
        assertTrue("the result, not " + s.screenState, waitFor(11));
        assertEquals("reward", 1000, s.rewardValues[2]);
        assertEquals(1, s.taskClears[12]);
        press(-6);
        assertTrue(waitFor(36));
        press(-7);
        assertTrue("the game, in the goal zone", waitFor(5));
        assertEquals(35, s.stageIndex);
    }
}
