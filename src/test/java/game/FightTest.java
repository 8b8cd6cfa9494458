/*
 * Fights one hostile npc of zone 26. Its hit points fall by the player's attack, or half of it,
 * and it hurts the player when kept in reach. Killing it pays killMoney for its kind, shows that
 * amount as a money popup and removes it from the draw list.
 */
package game;

import static game.StartTest.*;
import static game.CityTest.*;
import static org.junit.Assert.*;

import app.actor.Player;
import org.junit.Test;

/** Fights in zone 26, which holds three hostile npcs. */
public class FightTest {

    /** The game in zone 26, as the gang (the police may only go there on a task). */
    static GameCanvas street() throws Exception {
        GameCanvas canvas = city();
        // enterLevel runs only when the game is not already in zone 26, so repeated calls reuse
        // the zone as it stands.
        if (canvas.state.stageIndex != 26) {
            canvas.state.chapter = 2;
            canvas.state.enterLevel(26);
        }
        return canvas;
    }

    /** Puts the player just left of the npc, facing it. */
    static void nextTo(GameCanvas canvas, Player e) {
        canvas.state.player.x = e.x - 24;
        canvas.state.player.y = e.y;
        canvas.state.player.dirIndex = 0;
    }

    @Test
    public void aHitEnemyLosesHitPointsAndDiesWithItsReward() throws Exception {
        GameCanvas canvas = street();
        Player e = canvas.state.enemies[0];
        assertEquals("hostile", 2, e.npcType);
        // 1000 hit points keep the player alive through the npc's attacks during the test.
        canvas.state.player.hitPoints = 1000;
        nextTo(canvas, e);
        int full = e.hitPoints;
        int hp = canvas.state.player.hitPoints;
        press('5');
        // Strikes repeat, at most 20 times, with the player put back next to the npc before each
        // one.
        for (int i = 0; i < 20 && e.hitPoints == full; i++) {
            nextTo(canvas, e);
            press('5');
        }
        assertTrue("the hit npc lost hit points", e.hitPoints < full);
        int attack = canvas.state.player.attack;
        assertTrue("by the player's attack (half of it in a clash)", full - e.hitPoints == attack || full - e.hitPoints == attack / 2);
        assertTrue("a hostile npc in reach hurts the player", TrainingTest.until(() -> {
            nextTo(canvas, e);
            return canvas.state.player.hitPoints < hp;
        }, 20000));
        int score = canvas.state.score;
        int reward = canvas.state.killMoney[e.npcKind];
        assertTrue(reward > 0);
        // One hit point left makes the next landed strike kill it; the score is then polled every
        // 50 ms for up to 5 s until it changes.
        e.hitPoints = 1;
        for (int i = 0; i < 20 && e.hitPoints > 0; i++) {
            nextTo(canvas, e);
            press('5');
        }
        assertTrue("dead", e.hitPoints <= 0);
        for (int i = 0; i < 100 && canvas.state.score == score; i++) {
            Thread.sleep(50);
        }
        assertEquals("the reward is paid", score + reward, canvas.state.score);
        assertEquals("and shown as a money popup", reward, canvas.state.moneyPopups[1]);
        Thread.sleep(300);
        int[][] list = canvas.state.drawList;
        // A row with column 8 at -1 and column 3 equal to the npc's form would be this npc.
        for (int i = 0; i < list.length; i++) {
            assertFalse("the dead npc is no longer drawn", list[i][8] == -1 && list[i][3] == e.form);
        }
    }
}
