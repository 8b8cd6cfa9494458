/*
 * Drives the buy menu and its paid offers on the shared test canvas, pressing keys and polling for
 * screens with waitFor from StartTest. Each offer screen starts a send that fails in the tests, so
 * nothing is granted until the test calls onSent as the host would for a sent message. The grant
 * is then read from the GameState fields. waitForReport polls the send's report state, and paid
 * reports one offer as sent and returns to the screen that opened it. The tests end on game screen
 * 5 so the next one can start there.
 */
package game;

import static game.StartTest.*;
import static org.junit.Assert.*;

import app.actor.GameState;
import org.junit.Test;

/** The buy menu and its offers: text messages fail here, and only a send reported as sent pays. */
public class PurchaseTest {

    static void waitForReport(GameCanvas canvas, int report) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, then asserts, so a report that never
        // comes fails with the last value seen instead of hanging.
        for (int i = 0; i < 100 && canvas.state.reportState != report; i++) {
            Thread.sleep(50);
        }
        assertEquals(report, canvas.state.reportState);
    }

    @Test
    public void aFailedSendGrantsNothingAndASentOneGrantsItsOffer() throws Exception {
        GameCanvas canvas = CityTest.city();
        canvas.state.score = 300;
        press('0');
        assertTrue("buy menu", waitFor(33));
        // The cursor is set directly before moving down one row and confirming, so the result does
        // not depend on where the menu was last left.
        canvas.state.optionCursor = 0;
        press(-2);
        press(-6);
        assertTrue("the money offer", waitFor(34));
        press(-6);
        assertTrue("send status", waitFor(35));
        // Report 2 follows the failed send; the score is checked only after it, so a grant on
        // failure would be caught.
        waitForReport(canvas, 2);
        assertEquals("a failed send grants nothing", 300, canvas.state.score);
        // the host reports this send as sent
        canvas.state.onSent("1", "", null, true);
        // 300 plus the money offer's 10000 gives 10300.
        assertEquals(10300, canvas.state.score);
        // The right soft key leaves the status screen for the buy menu, and a second press leaves
        // the menu for the game.
        press(-7);
        assertTrue("back to the buy menu", waitFor(33));
        press(-7);
        assertTrue(waitFor(5));
    }

    @Test
    public void theAreasOfferNeedsTwoMessages() throws Exception {
        GameCanvas canvas = CityTest.city();
        canvas.state.score = 0;
        canvas.state.setState(4);
        assertTrue("the offer", waitFor(34));
        // After this first report both the score and the area count stay unchanged; the grant
        // waits for the second report.
        canvas.state.onSent("1", "", null, true);
        assertEquals("one message is not enough", 0, canvas.state.score);
        assertNotEquals(2, canvas.state.achievementCounts[4]);
        canvas.state.onSent("1", "", null, true);
        assertEquals(5000, canvas.state.score);
        assertEquals("every area is open", 2, canvas.state.achievementCounts[4]);
        // Returns to game screen 5 so the following test starts from play.
        canvas.state.changeScreen(5, 2);
    }

    /** The host reports the offer's messages as sent (two for offers 4 and 10), then the status screen goes back. */
    static void paid(GameState s, int offer, int screen) throws Exception {
        assertTrue("the offer", waitFor(34));
        // The offer number is checked before onSent, so a wrong offer fails before anything is
        // granted.
        assertEquals(offer, s.eventKey);
        s.onSent("1", "", null, true);
        press(-7);
        assertTrue("back to the screen that opened it", waitFor(screen));
    }

    @Test
    public void everyPaidOfferGrantsWhatItsPageSays() throws Exception {
        // killed in zone 26: the revive offer
        GameCanvas canvas = FightTest.street();
        GameState s = canvas.state;
        s.player.hitPoints = 1;
        // With 1 hit point the player is kept beside the first enemy for up to 400 polls of 50 ms,
        // until the death opens the offer screen.
        for (int i = 0; i < 400 && s.screenState != 34; i++) {
            FightTest.nextTo(canvas, s.enemies[0]);
            Thread.sleep(50);
        }
        // Score and medals are read after the death and before the grant, so the later asserts
        // measure only the offer's reward.
        int score = s.score;
        int medals = s.bonusScore;
        assertTrue("the offer", waitFor(34));
        assertEquals(0, s.eventKey);
        s.onSent("1", "", null, true);
        // read on the offer's screen: back in the game the enemy beside the player strikes again
        assertEquals("offer 0: full hit points", s.player.maxHitPoints, s.player.hitPoints);
        press(-7);
        assertTrue(waitFor(5));
        // Offer 0 also pays 2000 and one medal, which are checked once back on screen 5.
        assertEquals(score + 2000, s.score);
        assertEquals(medals + 1, s.bonusScore);
        s = ShopTest.talk(19);
        // Level 1, no proficiency and an uncleared cap: buying at the trainer opens offer 2
        // instead of taking money.
        s.skillProgress[0] = 1;
        s.skillProgress[1] = 0;
        s.cleared[0] = false;
        medals = s.bonusScore;
        press(-5);
        paid(s, 2, 19);
        assertTrue("offer 2: the skill's caps open", s.cleared[0]);
        assertEquals("and a medal", medals + 1, s.bonusScore);
        press('0');
        paid(s, 5, 19);
        assertEquals("offer 5: a level", 2, s.skillProgress[0]);
        s.changeScreen(5, 2);
        assertTrue(waitFor(5));
        // Level 4 with the expert caps closed makes the expert trainer open offer 3.
        s.skillProgress[0] = 4;
        s.available[0] = false;
        s = ShopTest.talk(32);
        press(-5);
        paid(s, 3, 32);
        assertTrue("offer 3: the expert caps open", s.available[0]);
        int steps = s.expertSteps[0];
        press('0');
        paid(s, 5, 32);
        assertEquals("offer 5: an expert step", steps + 1, s.expertSteps[0]);
        s.changeScreen(5, 2);
        assertTrue(waitFor(5));
        s.skillProgress[14] = 1;
        s.cleared[7] = false;
        s = ShopTest.talk(27);
        press(-5);
        paid(s, 6, 27);
        assertTrue("offer 6: life's caps open", s.cleared[7]);
        press('0');
        paid(s, 5, 27);
        assertEquals("offer 5: a life level", 2, s.skillProgress[14]);
        s.changeScreen(5, 2);
        assertTrue(waitFor(5));
        // the buy menu's drink (offer 7) and medals (offer 9)
        int drink = s.countUpdateTime;
        medals = s.bonusScore;
        press('0');
        assertTrue(waitFor(33));
        s.optionCursor = 0;
        press(-6);
        paid(s, 7, 33);
        assertEquals("offer 7: 30000 hit points of drink", drink + 30000, s.countUpdateTime);
        s.optionCursor = 2;
        press(-6);
        paid(s, 9, 33);
        assertEquals("offer 9: ten medals", medals + 10, s.bonusScore);
        s.optionCursor = 3;
        press(-6);
        // Offer 10 needs two messages: the first is reported here, and paid reports the second.
        assertTrue(waitFor(34));
        s.onSent("1", "", null, true);
        paid(s, 10, 33);
        assertTrue("offer 10: unlimited ammo", s.achievement9Received);
        press(-7);
        assertTrue(waitFor(5));
        // the board's closed area 2 (offer 1): the area opens on the task's details
        s = MissionTest.board();
        s.experience = 2000;
        s.refreshOptions();
        MissionTest.choose(s, 2, 0);
        score = s.score;
        // paid returns to screen 20, the board, where the opened area shows the task's details.
        paid(s, 1, 20);
        assertEquals(score + 2000, s.score);
        assertTrue("offer 1: the area is open, the task's details shown", s.dialogOpen);
        press(-7);
        s.changeScreen(5, 2);
        assertTrue(waitFor(5));
    }

    @Test
    public void backToBaseTakesOneHundred() throws Exception {
        GameCanvas canvas = CityTest.city();
        canvas.state.score = 250;
        press('0');
        assertTrue(waitFor(33));
        canvas.state.optionCursor = 4;
        press(-6);
        assertTrue("refused before the training is done", waitFor(33));
        // sixteen trainings each: the eight counts would multiply to 0 in an int
        for (int i = 0; i < 8; i++) {
            // 16 to the eighth is 2^32, which wraps to exactly 0 in an int, so this passes only if
            // completion is not read from such a product.
            canvas.state.trainingCounts[i] = 16;
        }
        press(-6);
        assertTrue(waitFor(34));
        press(-6);
        assertTrue("back in the game", waitFor(5));
        // 250 less the 100 taken is 150, and the player lands at stage 1.
        assertEquals(150, canvas.state.score);
        assertEquals("at the base", 1, canvas.state.stageIndex);
    }
}
