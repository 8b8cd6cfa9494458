package net.score;

/**
 * Stand-in for the score board service that the game uploads its points to. That service is
 * outside this program and is not rebuilt here: like a service that cannot be reached, it takes
 * no upload.
 */
public class ScoreServer {

    /** Uploads the points under the player's number; false when the upload did not happen. */
    public static boolean upload(String number, int points) {
        return false;
    }
}
