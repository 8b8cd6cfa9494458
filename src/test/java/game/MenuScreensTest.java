/*
 * Opens three screens from the main menu by moving right a number of entries, 300 ms apart, and
 * pressing the left soft key. Five entries give help (23), four give settings (17) and two give
 * the points pages (38). Each test checks that screen's paging or input, and that the right soft
 * key returns to the menu (2).
 */
package game;

import static game.StartTest.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Screens opened from the main menu. */
public class MenuScreensTest {

    @Test
    public void helpPagesWrapAndReturnToTheMenu() throws Exception {
        GameCanvas canvas = mainMenu();
        for (int i = 0; i < 5; i++) {
            press(-4);
            Thread.sleep(300);
        }
        press(-6);
        assertTrue("help", waitFor(23));
        // Help has two pages: right goes from 0 to 1, right again wraps to 0, and left from 0
        // wraps to 1.
        press(-4);
        assertEquals(1, canvas.state.currentPage);
        press(-4);
        assertEquals("wraps to the first page", 0, canvas.state.currentPage);
        press(-3);
        assertEquals("and back to the last", 1, canvas.state.currentPage);
        press(-7);
        assertTrue("back to the main menu", waitFor(2));
    }

    @Test
    public void volumeClampsAndSettingsReturnToTheMenu() throws Exception {
        GameCanvas canvas = mainMenu();
        for (int i = 0; i < 4; i++) {
            press(-4);
            Thread.sleep(300);
        }
        press(-6);
        assertTrue("settings", waitFor(17));
        // Eleven presses each way overrun the 0..9 range, so the assertions show the volume clamps
        // at both ends.
        for (int i = 0; i < 11; i++) {
            press(-4);
        }
        assertEquals("stops at 9", 9, canvas.state.volume);
        for (int i = 0; i < 11; i++) {
            press(-3);
        }
        assertEquals("stops at 0", 0, canvas.state.volume);
        assertFalse("no sound at 0", canvas.state.musicOn);
        press(-7);
        assertTrue("back to the main menu", waitFor(2));
    }

    @Test
    public void pointsPagesNumberInputAndUpload() throws Exception {
        GameCanvas canvas = mainMenu();
        for (int i = 0; i < 2; i++) {
            press(-4);
            Thread.sleep(300);
        }
        press(-6);
        assertTrue("the QQ points pages", waitFor(38));
        canvas.state.pointsTab = 0;
        press(-4);
        assertEquals(1, canvas.state.pointsTab);
        // From tab 1, left goes to 0 and then wraps to 2.
        press(-3);
        press(-3);
        assertEquals("wraps to the rules", 2, canvas.state.pointsTab);
        press(-4);
        press(-6);
        assertTrue("the number input", waitFor(39));
        // Keys 1 and 2 build "12"; one star leaves "1", and the second star below empties it
        // before submitting.
        press('1');
        press('2');
        press('*');
        assertEquals("digits add, star deletes", "1", canvas.state.qqNumber);
        press('*');
        press(-6);
        assertEquals("an empty number is refused: 上传失败", 2, canvas.state.reportState);
        press(-6);
        assertFalse("继续: the input again", canvas.state.uploadStarted);
        press('1');
        press('2');
        press(-6);
        assertEquals("the upload is taken: 积分上传成功", 3, canvas.state.reportState);
        press(-7);
        assertTrue(waitFor(38));
        press(-7);
        assertTrue("back to the main menu", waitFor(2));
    }
}
