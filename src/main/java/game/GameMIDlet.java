package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it builds the game canvas, which runs the game loop, and shows it.
 */
public class GameMIDlet extends MIDlet {

    private static GameMIDlet instance;
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            instance = this;
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Ends the MIDlet; the canvas calls it when its loop has stopped. */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
