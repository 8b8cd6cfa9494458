package game;

import static game.CityTest.*;
import static game.StartTest.*;
import static game.TrainingTest.until;
import static org.junit.Assert.*;

import app.actor.GameData;
import app.actor.GameState;
import app.actor.Player;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class MissionTest {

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

    static void accept(GameState s, int card) throws Exception {
        accept(s, card, 0);
    }

    /** Down to card i of the area, ok (details), up to easy and down to the difficulty, right (objective page), ok (accept). */
    static void accept(GameState s, int card, int difficulty) throws Exception {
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
        assertTrue("details", s.dialogOpen);
        paint();
        for (int i = 0; i < 2 + difficulty; i++) {
            press(i < 2 ? -1 : -2);
        }
        press(-4);
        assertEquals("objective page", 1, s.subPhase);
        paint();
        press(-5);
        paint();
    }

    static void kill(GameState s, Player e) throws Exception {
        e.timer = 1;
        for (int i = 0; i < 30 && e.timer > 0; i++) {
            s.player.x = e.x - 24;
            s.player.y = e.y;
            s.player.dirIndex = 0;
            e.dirIndex = 0; // from behind: a face-to-face clash does not count the kill
            press('5');
        }
        assertTrue("dead", e.timer <= 0);
    }

    @Test
    public void aMissionIsTakenWonAndRewarded() throws Exception {
        GameState s = board();
        s.score = 1000;
        int experience = s.experience;
        accept(s, 3); // task 4: kill three npcs of kind 1
        assertEquals("the deposit (10% of 900) is paid", 1000 - 90, s.score);
        assertEquals(4, s.eventId2);
        assertTrue("the briefing, not " + s.screenState, waitFor(4));
        paint();
        assertEquals("in the street", 2, s.stageIndex);
        assertTrue(s.bossMode);
        press(-6);
        assertTrue("the street", waitFor(5));
        paint();
        s.player.timer = 1000;
        for (int i = 0; i < s.enemies.length; i++) {
            if (s.enemies[i].ammo == 2) kill(s, s.enemies[i]);
        }
        assertEquals(3, s.keyCount);
        // The result is shown; in the street, chapter 1 with no mission left raises the paid offer
        // 4 (checkTriggers) over it at once: refusing it goes home and back to the result.
        assertTrue("the offer over the result, not " + s.screenState, waitFor(34));
        assertEquals(11, s.eventId);
        press(-7);
        assertTrue("the result, not " + s.screenState, waitFor(11));
        assertEquals("at the base", 1, s.stageIndex);
        paint();
        assertEquals("reward", 900, s.rewardValues[2]);
        assertEquals("the deposit back", 90, s.rewardValues[5]);
        assertEquals("money in all", 990, s.rewardValues[7]);
        assertTrue("paid (with the kills' money)", s.score >= 1000 - 90 + 990);
        assertEquals(experience + 90, s.experience);
        assertEquals(1, s.flags[4]);
        s.soundIndex = 2;
        press(-6);
        assertTrue("the score pages", waitFor(36));
        assertEquals("on the mission's tab", 0, s.soundIndex);
        assertTrue(s.comboTimer > 0);
        paint();
        press(-7);
        assertTrue("the game", waitFor(5));
        assertEquals(-1, s.eventId2);
    }

    @Test
    public void aFailedMissionDoesNotPay() throws Exception {
        GameState s = board();
        s.score = 1000;
        int experience = s.experience;
        accept(s, 2); // task 3
        assertEquals("the deposit (10% of 800) is paid", 1000 - 80, s.score);
        assertTrue(waitFor(4));
        press(-6);
        assertTrue("the street", waitFor(5));
        Player e = s.enemies[0];
        s.player.timer = 1;
        for (int i = 0; i < 400 && s.player.timer > 0; i++) {
            s.player.x = e.x - 24;
            s.player.y = e.y;
            s.player.dirIndex = 0;
            Thread.sleep(50);
        }
        assertTrue("killed", s.player.timer <= 0);
        assertTrue("the revive offer", waitFor(34));
        press(-7);
        assertTrue("the death screen", waitFor(10));
        assertEquals("the mission failed", -1, s.eventId2);
        assertFalse(s.bossMode);
        press(-7);
        assertTrue(waitFor(34));
        press(-7);
        assertTrue("the game", waitFor(5));
        assertEquals("at the base", 1, s.stageIndex);
        assertEquals("no pay, the deposit lost, 50 for coming back", 1000 - 80 - 50, s.score);
        assertEquals(experience, s.experience);
        assertEquals(0, s.flags[3]);
    }

    @Test
    public void theDodgeTaskReturnsWhenTheStreetIsClearedAndPaysAMedalWhenWonHard() throws Exception {
        GameState s = board();
        s.score = 1000;
        s.returnZone = -1; // as in a game just continued: no exit taken yet
        accept(s, 0, 2); // task 1: three dodges
        assertEquals("the deposit (30% of 600)", 1000 - 180, s.score);
        assertTrue(waitFor(4));
        press(-6);
        assertTrue("the street", waitFor(5));
        s.player.timer = 1000;
        for (int i = 0; i < s.enemies.length; i++) {
            if (s.enemies[i].ammo == 2) kill(s, s.enemies[i]);
        }
        assertTrue("back where the task was taken", until(() -> s.stageIndex == 1, 15000));
        assertEquals("the task goes on", 1, s.eventId2);
        s.player.x = 440; // out through the base's right exit: the briefing, then the street
        start().keyPressed(-4);
        assertTrue(waitFor(4));
        start().keyReleased(-4);
        press(-6);
        assertTrue(waitFor(5));
        int medals = s.bonusScore;
        for (int i = 0; i < 10 && s.keyCount < 3; i++) {
            press('3');
            Thread.sleep(600);
        }
        assertTrue("won, not " + s.screenState, until(() -> s.screenState == 34, 15000));
        assertEquals("a medal (hard)", medals + GameData.medalRewards[1], s.bonusScore);
        press(-7);
        assertTrue(waitFor(11));
        press(-6);
        assertTrue(waitFor(36));
        press(-7);
        assertTrue(waitFor(5));
    }
}
