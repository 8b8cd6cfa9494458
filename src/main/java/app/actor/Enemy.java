/*
 * Plays an effect animation with a repeat budget: start sets position, repeat count, speed and at
 * most one of four drawing or movement modes, and step advances frames by their tick counts until
 * the repeats run out.
 */
package app.actor;

public class Enemy extends Actor {

    public Enemy() {
        done = false;
        drawnOverHud = false;
        drawnBehind = false;
        patrolMode = false;
        chaseMode = false;
        frameTimer = -1;
        frameIndex = -1;
        repeatCount = 0;
        remainingRepeats = 0;
        effectAnim = 0;
        speed = 0;
        kind = 1;
    }

    public void start(int i, int j, int k, int l, int i1, int j1, int k1) {
        x = k;
        y = l;
        done = false;
        frameIndex = j;
        frameTimer = GameData.effectAnimations[i][j][1];
        active = true;
        effectAnim = i;
        repeatCount = i1;
        remainingRepeats = i1;
        speed = j1;
        // k1 picks the mode: 1 behind, 2 over the HUD, 3 patrol, 4 chase; any other value leaves
        // all four false.
        drawnBehind = k1 == 1;
        drawnOverHud = k1 == 2;
        patrolMode = k1 == 3;
        chaseMode = k1 == 4;
    }

    public void step() {
        // A repeat count of 0 never animates, -1 loops forever, and a positive count plays that
        // many passes.
        if (repeatCount == 0 || !active || done) {
            return;
        }
        if (frameTimer <= 0) {
            if (++frameIndex >= GameData.effectAnimations[effectAnim].length) {
                if (repeatCount > 0) {
                    remainingRepeats--;
                    // For a count of 2, done is set at the end of the second pass, with the frame
                    // already reset to 0.
                    if (remainingRepeats == 0) {
                        done = true;
                    }
                    frameIndex = 0;
                    frameTimer = GameData.effectAnimations[effectAnim][0][1];
                } else if (repeatCount == -1) {
                    frameIndex = 0;
                    frameTimer = GameData.effectAnimations[effectAnim][0][1];
                }
                return;
            }
            frameTimer = GameData.effectAnimations[effectAnim][frameIndex][1];
        }
        frameTimer--;
    }

    public boolean done;
    public boolean drawnOverHud;
    public boolean drawnBehind;
    public boolean patrolMode;
    public boolean chaseMode;
    public int frameTimer;
    public int frameIndex;
    public int repeatCount;
    public int remainingRepeats;
    public int effectAnim;
    public int speed;
}
