/*
 * Queues three messages one after another and reads each report from a listener that blocks until
 * the report arrives. The reports carry the number with "+86" or "+" dropped (+8613800000000 gives
 * 13800000000, +12345 gives 12345), and a message queued from inside a report, while one is still
 * in flight, is refused.
 */
package app.sms;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

public class SmsSenderTest {

    /** Records each report and, from inside the first one, tries to queue another message. */
    static class Recorder implements SendListener {
        final Vector reports = new Vector();
        SmsSender sender;
        Boolean acceptedWhileBusy;

        public synchronized void onSent(String phone, String text, String port, boolean success) {
            if (acceptedWhileBusy == null) {
                acceptedWhileBusy = Boolean.valueOf(sender.enqueue("1", "again", null));
            }
            reports.addElement(phone + "|" + text + "|" + port + "|" + success);
            notifyAll();
        }

        /**
         * Waits in 100 ms slices for report n, for up to five seconds, and returns null on timeout
         * so the assertion fails rather than the test hanging.
         */
        synchronized String next(int n) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (reports.size() <= n && System.currentTimeMillis() < end) {
                wait(100);
            }
            return reports.size() > n ? (String) reports.elementAt(n) : null;
        }
    }

    @Test
    public void failedSendsAreReportedWithTheNumberStripped() throws Exception {
        Recorder r = new Recorder();
        SmsSender sender = new SmsSender(r);
        r.sender = sender;
        sender.setPrefix("sms://");
        assertTrue(sender.enqueue("+8613800000000", "hello", null));
        assertEquals("13800000000|hello|null|false", r.next(0));
        assertEquals("refused while busy", Boolean.FALSE, r.acceptedWhileBusy);
        assertTrue(sender.enqueue("+12345", "bye", "5000"));
        assertEquals("12345|bye|5000|false", r.next(1));
        assertTrue(sender.enqueue("10086", "x", null));
        assertEquals("10086|x|null|false", r.next(2));
    }
}
