package net.score;

import java.util.Hashtable;

/**
 * Stand-in for the score board service that the game uploads its points to. That service is
 * outside this program and is not rebuilt here: this plain stand-in keeps, for the run, the best
 * points uploaded under each number and takes every upload that names a number; an empty number
 * is refused.
 */
public class ScoreServer {

    private static final Hashtable BEST = new Hashtable();

    /** Uploads the points under the player's number; false when the upload did not happen. */
    public static synchronized boolean upload(String number, int points) {
        if (number == null || number.length() == 0) {
            return false;
        }
        Integer best = (Integer) BEST.get(number);
        if (best == null || best.intValue() < points) {
            BEST.put(number, new Integer(points));
        }
        return true;
    }
}
