package game;

import static game.CityTest.*;
import static game.StartTest.*;
import static game.TrainingTest.until;
import static org.junit.Assert.*;

import app.actor.GameData;
import app.actor.GameState;
import app.actor.Player;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;

/** Tasks from the board of the base, played in their own zones to their results. */
public class MissionTest {

    /** A test leaves the game where the next one can start: in the city, with no task. */
    @After
    public void backToTheCity() throws Exception {
        GameState s = backToTheGame();
        s.activeMission = -1;
        s.missionRunning = false;
    }

    static void paint() throws Exception {
        start().paint(Image.createImage(240, 320).getGraphics());
    }

    /** Chapter 1, at the base (stage 1): ok next to the task giver (code 20) opens the board. */
    static GameState board() throws Exception {
        GameState s = city().state;
        s.chapter = 1;
        if (s.stageIndex != 1) {
            s.enterLevel(1);
        }
        int npc = -1;
        for (int i = 0; i < s.eventTable.length; i++) {
            if (s.eventTable[i][0] == 20) npc = i;
        }
        assertTrue("the task giver stands in the base", npc >= 0);
        short[] r = s.eventTable[npc];
        s.player.x = (r[1] + r[3]) / 2;
        s.player.y = (r[2] + r[4]) / 2;
        assertTrue(until(() -> s.activeZone >= 0, 2000));
        s.roundCount = 1; // the intro cut scene (menu 0) is another part's
        press('5');
        assertTrue("the board, not " + s.screenState, waitFor(20));
        Thread.sleep(300);
        paint();
        return s;
    }

    /** Left to area 0, right to the area, up to its first card and down to card i, ok: the details. */
    static void choose(GameState s, int area, int card) throws Exception {
        for (int i = 0; i < 6; i++) {
            press(-3);
        }
        for (int i = 0; i < area; i++) {
            press(-4);
        }
        for (int i = 0; i < 7; i++) {
            press(-1);
        }
        for (int i = 0; i < card; i++) {
            press(-2);
            Thread.sleep(300);
            paint();
        }
        assertTrue(until(() -> s.activeCol == card, 1000));
        Thread.sleep(300);
        press(-5);
    }

    /** From the details: up to easy and down to the difficulty, right (objective page), ok (accept). */
    static void accept(GameState s, int difficulty) throws Exception {
        assertTrue("details", s.dialogOpen);
        paint();
        for (int i = 0; i < 2 + difficulty; i++) {
            press(i < 2 ? -1 : -2);
        }
        press(-4);
        assertEquals("objective page", 1, s.taskInfoPage);
        paint();
        press(-5);
        paint();
    }

    /** Yes to "go there now?" (the key that accepted may have answered it): the briefing. */
    static void goThere(GameState s) throws Exception {
        assertTrue(until(() -> s.screenState == 4 || s.screenState == 30, 10000));
        if (s.screenState == 30) {
            assertEquals("go there now?", 84, s.conversationId);
            press(-6);
        }
        assertTrue("the briefing, not " + s.screenState, waitFor(4));
    }

    /** Card i of area 0 accepted, "go there now", the briefing in the task's first zone, then the game. */
    static GameState startTask(int card, int difficulty, int zone) throws Exception {
        GameState s = board();
        s.score = 1000;
        choose(s, 0, card);
        accept(s, difficulty);
        goThere(s);
        paint();
        assertEquals("in the task's first zone", zone, s.stageIndex);
        assertTrue(s.missionRunning);
        press(-6);
        assertTrue(waitFor(5));
        s.player.hitPoints = 1000;
        return s;
    }

    /** Out through the right edge of each zone until the zone is reached. */
    static void walkTo(GameState s, int zone) throws Exception {
        while (s.stageIndex != zone) {
            int from = s.stageIndex;
            s.player.x = 470;
            s.player.y = 200;
            start().keyPressed(-4);
            assertTrue("out of zone " + from, until(() -> s.stageIndex != from, 3000));
            start().keyReleased(-4);
            Thread.sleep(200);
        }
        paint();
    }

    static void kill(GameState s, Player e) throws Exception {
        e.hitPoints = 1;
        for (int i = 0; i < 30 && e.hitPoints > 0; i++) {
            s.player.x = e.x - 24;
            s.player.y = e.y;
            s.player.dirIndex = 0;
            e.dirIndex = 0; // from behind: a face-to-face clash does not count the kill
            press('5');
        }
        assertTrue("dead", e.hitPoints <= 0);
    }

    static void killHostiles(GameState s) throws Exception {
        for (int i = 0; i < s.enemies.length; i++) {
            if (s.enemies[i].npcType == 2) kill(s, s.enemies[i]);
        }
    }

    @Test
    public void aMissionIsTakenWonAndRewarded() throws Exception {
        GameState s = startTask(3, 0, 25); // task 4: kill three npcs of kind 1, in zone 26
        int experience = s.experience;
        assertEquals("the deposit (10% of 900) is paid", 1000 - 90, s.score);
        assertEquals(4, s.activeMission);
        walkTo(s, 26);
        killHostiles(s);
        assertEquals(3, s.goalCount);
        // The result is shown; chapter 1 with no mission left raises the paid offer 4 outside the
        // base (checkTriggers) over it at once: refusing it goes home and back to the result.
        assertTrue("the offer over the result, not " + s.screenState, waitFor(34));
        assertEquals(11, s.eventId);
        s.player.hitPoints = s.player.maxHitPoints; // unhurt: a hurt player coming home is offered the drink (7)
        press(-7);
        assertTrue("the result, not " + s.screenState, waitFor(11));
        assertEquals("at the base", 1, s.stageIndex);
        paint();
        assertEquals("reward", 900, s.rewardValues[2]);
        assertEquals("the deposit back", 90, s.rewardValues[5]);
        assertEquals("money in all", 990, s.rewardValues[7]);
        assertTrue("paid (with the kills' money)", s.score >= 1000 - 90 + 990);
        assertEquals(experience + 90, s.experience);
        assertEquals(1, s.taskClears[4]);
        s.pointsTab = 2;
        press(-6);
        assertTrue("the score pages", waitFor(36));
        assertEquals("on the mission's tab", 0, s.pointsTab);
        assertTrue(s.missionPoints > 0);
        paint();
        press(-7);
        assertTrue("the game", waitFor(5));
        assertEquals(-1, s.activeMission);
    }

    @Test
    public void refusingAClosedAreasOfferLeavesTheBoardOnThatArea() throws Exception {
        GameState s = board();
        s.experience = 1000; // what area 1's tasks ask
        s.refreshOptions();
        choose(s, 1, 4);
        assertTrue("area 1 is closed: its offer", waitFor(34));
        s.player.hitPoints = s.player.maxHitPoints;
        press(-7);
        assertTrue("back to the board, not " + s.screenState, waitFor(20));
        assertEquals("on area 1", 1, s.areaIndex);
        paint();
        choose(s, 0, 3); // the board still works: area 0, a card, its details
        accept(s, 0);
    }

    /**
     * In each zone of a task's route the marked exit (zoneTable) leads to the route's next zone;
     * task 7's route runs against the other tasks of its area through zone 5, whose exit stands.
     */
    @Test
    public void theRoutesMarkedExitsLeadToTheirNextZones() throws Exception {
        GameState s = city().state;
        for (byte[][] routes : s.zoneTable) {
            for (int t = 0; t < routes.length; t++) {
                for (int i = 0; i + 2 < routes[t].length && t != 7; i += 2) {
                    short[] exit = GameData.stageExits[routes[t][i]][routes[t][i + 1]];
                    assertEquals("task " + t + " in zone " + routes[t][i], routes[t][i + 2], exit[6]);
                }
            }
        }
    }

    @Test
    public void aFailedMissionDoesNotPay() throws Exception {
        GameState s = startTask(2, 0, 25); // task 3, whose first zone holds two hostile npcs
        int experience = s.experience;
        assertEquals("the deposit (10% of 800) is paid", 1000 - 80, s.score);
        Player e = s.enemies[0];
        s.player.hitPoints = 1;
        for (int i = 0; i < 400 && s.player.hitPoints > 0; i++) {
            s.player.x = e.x - 24;
            s.player.y = e.y;
            s.player.dirIndex = 0;
            Thread.sleep(50);
        }
        assertTrue("killed", s.player.hitPoints <= 0);
        assertTrue("the revive offer", waitFor(34));
        press(-7);
        assertTrue("the death screen", waitFor(10));
        assertEquals("the mission failed", -1, s.activeMission);
        assertFalse(s.missionRunning);
        press(-7);
        assertTrue(waitFor(34));
        press(-7);
        assertTrue("the game", waitFor(5));
        assertEquals("at the base", 1, s.stageIndex);
        assertEquals("no pay, the deposit lost, 50 for coming back", 1000 - 80 - 50, s.score);
        assertEquals(experience, s.experience);
        assertEquals(0, s.taskClears[3]);
    }

    @Test
    public void theDodgeTaskReturnsWhenItsZoneIsClearedAndPaysAMedalWhenWonHard() throws Exception {
        GameState s = startTask(0, 2, 25); // task 1: three dodges, in zone 25
        assertEquals("the deposit (30% of 600)", 1000 - 180, s.score);
        killHostiles(s);
        assertTrue("back where the task was taken", until(() -> s.stageIndex == 1, 15000));
        assertEquals("the task goes on", 1, s.activeMission);
        s.player.x = 440; // out through the base's right exit: the briefing, then the task's zone
        start().keyPressed(-4);
        assertTrue(waitFor(4));
        start().keyReleased(-4);
        assertEquals(25, s.stageIndex);
        press(-6);
        assertTrue(waitFor(5));
        int medals = s.bonusScore;
        for (int i = 0; i < 10 && s.goalCount < 3; i++) {
            press('3');
            Thread.sleep(600);
        }
        assertTrue("won, not " + s.screenState, until(() -> s.screenState == 34, 15000));
        assertEquals("a medal (hard)", medals + GameData.medalRewards[1], s.bonusScore);
        s.player.hitPoints = s.player.maxHitPoints;
        press(-7);
        assertTrue(waitFor(11));
        press(-6);
        assertTrue(waitFor(36));
        press(-7);
        assertTrue(waitFor(5));
    }
}
