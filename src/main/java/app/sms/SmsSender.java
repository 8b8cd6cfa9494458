package app.sms;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends text messages with the JSR-120 Wireless Messaging API
 * ({@code javax.wireless.messaging}). The work runs on a background
 * thread; {@link #enqueue} hands off a message and wakes the worker via
 * {@code notify()}.
 *
 * <p>The JSR-120 package is optional, so the constructors probe for it with
 * {@link Class#forName} and fail with {@link ClassNotFoundException} if the
 * runtime does not provide it.</p>
 */
public class SmsSender implements Runnable {

    private String phone;
    private String text;
    private String prefix;
    private String suffix;
    private boolean busy = false;
    private SendListener listener = null;
    private Thread worker = null;

    public SmsSender() throws ClassNotFoundException {
        // Fail early if the optional JSR-120 package is missing.
        Class.forName("javax.wireless.messaging.Message");
        listener = null;
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
    }

    public SmsSender(SendListener listener) throws ClassNotFoundException {
        Class.forName("javax.wireless.messaging.Message");
        this.listener = listener;
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
        
    }

    /** Sets the URL prefix placed before the number. */
    public synchronized void setPrefix(String s) {
        prefix = s;
    }

    /**
     * Queue a message for sending. The worker picks it up asynchronously.
     *
     * @return {@code false} if the worker is still busy with a previous
     *         message; the caller should wait for {@link SendListener#onSent}.
     */
    public synchronized boolean enqueue(String number, String content, String port) {
        if (!busy) {
            phone = number;
            text = content;
            busy = true;
            suffix = port;
            // Wakes the worker if it is blocked in wait(); the caller holds the monitor, so the
            // wake-up cannot slip in between the worker's busy check and its wait.
            notify();
            return true;
        }
        // A second call while busy is refused rather than overwriting the pending number and text,
        // so only one message is held at a time.
        return false;
    }

    public void run() {
        // Loops forever; the worker thread never exits on its own.
        while (true) {
            synchronized (this) {
                if (!busy) {
                    try {
                        // wait() releases the monitor so enqueue can run; the worker resumes here
                        // with busy set, or falls through on an interrupt.
                        wait();
                    } catch (Exception exception) {
                    }
                }

                // Strip a leading "+86" country code or a bare "+".
                // Throws NullPointerException if the worker wakes with no number set; this lies
                // outside the try below, so the worker thread ends.
                int len = phone.length();
                String num;
                // The length checks keep substring from throwing on short numbers, e.g. "+8" keeps
                // to the "+" branch and becomes "8".
                if(len >= 3 && phone.substring(0, 3).equals("+86")) {
                	num = phone.substring(3);
                } else {
                	if(len >= 1 && phone.substring(0, 1).equals("+")) {
                        num = phone.substring(1);
                    } else {
                    	num = phone;
                    }
                }
                                                             
                // Open a MessageConnection and build the text message.
                MessageConnection connection = null;
                try {
                    String url;
                    if (suffix != null) {
                        url = prefix + num + ":" + suffix;
                    } else {
                        url = prefix + num;
                    }
                    boolean success = false;
                    try {
                        connection = (MessageConnection) Connector.open(url);
                        TextMessage msg = (TextMessage) connection.newMessage("text");
                        // The message address is the same URL used to open the connection, port
                        // included.
                        msg.setAddress(url);
                        msg.setPayloadText(text);
                        connection.send(msg);
                        success = true;
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    } finally {
                        if (connection != null) {
                            // Closing can throw IOException, which skips the listener call and is
                            // caught by the outer handler below.
                            connection.close();
                        }
                        if (listener != null) {
                            // The listener runs on the worker thread while the sender's monitor is
                            // held, so calling enqueue from inside it returns false because busy
                            // is still true.
                            listener.onSent(num, text, suffix, success);
                        }
                    }
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                } finally {
                    // Cleared in finally so any failure still frees the sender for the next
                    // enqueue.
                    busy = false;
                }
            }
        }
    }

}
