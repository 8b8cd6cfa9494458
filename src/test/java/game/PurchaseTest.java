package game;

import static game.StartTest.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The buy menu and its offers: text messages fail here, and only a send reported as sent pays. */
public class PurchaseTest {

    static void waitForReport(GameCanvas canvas, int report) throws InterruptedException {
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
        canvas.state.optionCursor = 0;
        press(-2);
        press(-6);
        assertTrue("the money offer", waitFor(34));
        press(-6);
        assertTrue("send status", waitFor(35));
        waitForReport(canvas, 2);
        assertEquals("a failed send grants nothing", 300, canvas.state.score);
        // the host reports this send as sent
        canvas.state.onSent("1", "", null, true);
        assertEquals(10300, canvas.state.score);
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
        canvas.state.onSent("1", "", null, true);
        assertEquals("one message is not enough", 0, canvas.state.score);
        assertNotEquals(2, canvas.state.achievementCounts[4]);
        canvas.state.onSent("1", "", null, true);
        assertEquals(5000, canvas.state.score);
        assertEquals("every area is open", 2, canvas.state.achievementCounts[4]);
        canvas.state.changeScreen(5, 2);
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
        for (int i = 0; i < 8; i++) {
            canvas.state.bets[i] = 1;
        }
        press(-6);
        assertTrue(waitFor(34));
        press(-6);
        assertTrue("back in the game", waitFor(5));
        assertEquals(150, canvas.state.score);
        assertEquals("at the base", 1, canvas.state.stageIndex);
    }
}
