package app.text;

import game.GameMIDlet;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The text-message settings, read from /data/other/sms.txt, one per line: the five labels of the
 * message body, its prefix, the recipient number, then the message lines.
 */
public class TextSource {

    private final String[] lines;

    public TextSource(GameMIDlet midlet) {
        Vector read = new Vector();
        try {
            InputStream in = midlet.getClass().getResourceAsStream("/data/other/sms.txt");
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            for (int c = reader.read(); c != -1; c = reader.read()) {
                if (c == '\n') {
                    read.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            read.addElement(line.toString());
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lines = new String[read.size()];
        read.copyInto(lines);
    }

    public String firstLabel() {
        return lines[0];
    }

    public String secondLabel() {
        return lines[1];
    }

    public String thirdLabel() {
        return lines[2];
    }

    public String fourthLabel() {
        return lines[3];
    }

    public String fifthLabel() {
        return lines[4];
    }

    /** The n lines after the labels: the message prefix, then the recipient number. */
    public String[] readLines(int n) {
        String[] result = new String[n];
        System.arraycopy(lines, 5, result, 0, n);
        return result;
    }

    /** The message lines after the prefix and number. */
    public String[] readMessages() {
        String[] result = new String[Math.max(0, lines.length - 7)];
        System.arraycopy(lines, 7, result, 0, result.length);
        return result;
    }
}
