package game;

import static game.StartTest.*;
import static game.CityTest.*;
import static org.junit.Assert.*;

import app.actor.GameData;
import app.actor.GameState;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.junit.Test;

/** The card table (screen 24): opened by the street's door of code 24, played to a win, a loss and a six-win streak. */
public class BlackjackTest {

    /** Deals the queued values first (card = value % 52, odds roll = value % 100), then plain random numbers. */
    static class ScriptedRandom extends Random {
        final ConcurrentLinkedQueue<Integer> queue = new ConcurrentLinkedQueue<Integer>();
        public int nextInt() {
            Integer v = queue.poll();
            return v == null ? super.nextInt() : v << 1; // nextRandom() is nextInt() >>> 1
        }
    }

    static ScriptedRandom dice;

    static GameState table() throws Exception {
        GameState s = ShopTest.door(24);
        if (dice == null) dice = new ScriptedRandom();
        s.random = dice;
        assertEquals(0, s.cardRoundStage);
        assertEquals("是否教学?", 0, s.pendingAction);
        for (int i = 0; i < 5; i++) {
            assertEquals(-1, s.handCards[i]);
            assertEquals(-1, s.dealerHand[i]);
        }
        return s;
    }

    static void deal(int... cards) {
        for (int c : cards) dice.queue.add(c);
    }

    static void choose(GameState s, int choice) throws Exception {
        if (s.promptChoice != choice) press(-4);
        assertEquals(choice, s.promptChoice);
        press('5');
    }

    @Test
    public void helpWinAndLoss() throws Exception {
        GameState s = table();
        s.score = 1000;
        // "是否教学?" yes: the help pages, paged left and right
        choose(s, 0);
        assertTrue("help shown", s.helpShown);
        assertEquals(1, s.cardRoundStage);
        press(-4);
        assertEquals(1, s.cardHelpPage);
        press(-4);
        assertEquals(0, s.cardHelpPage);
        press(-3);
        assertEquals(GameData.helpPages.length - 1, s.cardHelpPage);
        press('5');
        assertFalse("help closed", s.helpShown);
        // the right soft key shows the rules too
        press(-7);
        assertTrue(s.helpShown);
        press('5');
        assertFalse(s.helpShown);
        assertEquals("请选择筹码。", 1, s.pendingAction);
        // stake 100 (betLevel 0): two aces, odds roll 99 (no help); a nine: one ace counts 11, the
        // other 1, 21 in all (c % 13: 0 ace, 1..8 two..nine, 9 ten, 10..12 picture cards)
        deal(0, 13, 99);
        choose(s, 0);
        assertEquals(900, s.score);
        assertEquals(100, s.currentBet);
        assertEquals(2, s.cardRoundStage);
        deal(8);
        choose(s, 0);
        // stand; the dealer draws ten + eight = 18
        deal(9, 7);
        choose(s, 1);
        assertEquals("a win: 21 over 18", 5, s.cardRoundStage);
        assertEquals("你赢了,要继续吗?", 3, s.pendingAction);
        assertEquals("the bet doubles", 200, s.currentBet);
        // take the winnings and leave
        choose(s, 1);
        assertTrue("back to the city", waitFor(5));
        assertEquals(1100, s.score);

        // a loss: no tutorial, stake 500 (down), K + six, hit a queen: 26
        s = table();
        choose(s, 1);
        assertFalse(s.helpShown);
        press(-2);
        assertEquals(1, s.betLevel);
        deal(12, 5, 99);
        choose(s, 0);
        assertEquals(600, s.score);
        assertEquals(500, s.currentBet);
        deal(24);
        choose(s, 0);
        assertEquals("a loss: 26 is over 21", 6, s.cardRoundStage);
        assertEquals("你输了,重来?", 4, s.pendingAction);
        assertEquals(0, s.currentBet);
        // play again: back to the stake, nothing refunded
        choose(s, 0);
        assertEquals(1, s.cardRoundStage);
        assertEquals(600, s.score);
        choose(s, 1);
        assertTrue("leaving returns to the city", waitFor(5));
        assertEquals(600, s.score);
    }

    @Test
    public void theStreakStopsAtSix() throws Exception {
        GameState s = table();
        s.score = 1000;
        choose(s, 1);
        deal(12, 11, 99);
        choose(s, 0);
        assertEquals(900, s.score);
        int bet = 100;
        for (int win = 1; win <= 6; win++) {
            deal(9, 7); // the dealer stands on 18
            choose(s, 1);
            bet *= 2;
            if (win < 6) {
                assertEquals(5, s.cardRoundStage);
                assertEquals(bet, s.currentBet);
                assertEquals(win + 1, s.winStreak);
                deal(38, 37); // let it ride: a new pair K, Q
                choose(s, 0);
                assertEquals(2, s.cardRoundStage);
                assertEquals(900, s.score);
            }
        }
        assertEquals("全胜", 7, s.cardRoundStage);
        assertEquals("好强哦!陪陪我?", 5, s.pendingAction);
        assertEquals(900 + 6400, s.score);
        assertEquals(0, s.currentBet);
        assertEquals(1, s.winStreak);
        choose(s, 0);
        assertEquals(1, s.cardRoundStage);
        assertEquals(7300, s.score);
        press(-4);
        press('5'); // 离开 at the stake
        assertTrue(waitFor(5));
    }
}
