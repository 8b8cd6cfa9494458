package app.sms;

/**
 * Callback invoked by {@link SmsSender} when an enqueued message has been
 * processed.
 */
public interface SendListener {

    /**
     * Called after a send attempt completes.
     *
     * @param phone   phone number with a leading "+86" or "+" removed
     * @param text    message body
     * @param port    port appended to the address, or {@code null}
     * @param success {@code true} if the message was sent
     */
    void onSent(String phone, String text, String port, boolean success);
}
