/*
 * Plays a scripted walk: the script is a list of byte pairs, and each time the current animation
 * runs out the next pair is read. A pair with a non-negative first byte becomes the new state,
 * with the second byte giving direction; a negative first byte waits that many ticks on the last
 * frame. When the pairs run out the walker is done and holds its last frame.
 */
package app.actor;

public class Walker extends Actor {

    public Walker() {
        frameTimer = -1;
        frameIndex = -1;
        stepCount = 0;
        done = false;
        moveSeqRow = -1;
        script = null;
        scriptPos = 0;
        delay = -1;
        form = -1;
        kind = 3;
    }

    public void start(int i, int j, int k, byte walkScript[]) {
        x = j;
        y = k;
        form = (byte) i;
        active = true;
        x = j;
        y = k;
        done = false;
        script = walkScript;
        scriptPos = 1;
        cmd = walkScript[0];
        arg = walkScript[1];
        // arg 1 faces left (dirSign 1, sign -1) and anything else right; later pairs change
        // direction only for arg 1 or 2.
        dirSign = arg != 1 ? 0 : 1;
        state = cmd;
        frameIndex = 0;
        frameTimer = GameData.npcAnimations[i][state][0][1];
        stepCount = 0;
        delay = -1;
    }

    /**
     * The argument is ignored; each tick just advances the script and animation.
     */
    public void tick(int i) {
        advance();
    }

    private void setState(int i) {
        prevState = state;
        state = (byte) i;
        frameIndex = 0;
        stepCount = 0;
        // Leaving state 13 restores defaultForm for kinds below 6.
        if (form < 6 && prevState == 13) {
            form = defaultForm;
        }
        frameTimer = GameData.npcAnimations[form][state][0][1];
        moveSeqRow = GameData.moveSeqRows[form][state];
        delay = -1;
    }

    private void advance() {
        // Counts a wait down: after a pair of -5, the next 5 ticks return here, and the sixth
        // falls through with the timer still spent, so the following pair is read at once.
        if (delay-- > 0) {
            return;
        }
        if (done) {
            return;
        }
        if (frameTimer <= 0) {
            if (++frameIndex >= GameData.npcAnimations[form][state].length) {
                // Both bytes of a pair must fit: with 6 bytes, pairs at positions 1 and 2 are read
                // and position 3 ends the script; a trailing odd byte is ignored.
                if (scriptPos * 2 + 1 < script.length) {
                    if (script[scriptPos * 2] >= 0) {
                        cmd = script[scriptPos * 2];
                        arg = script[scriptPos * 2 + 1];
                        delay = -1;
                        if (arg == 1) {
                            dirSign = 1;
                        }
                        if (arg == 2) {
                            dirSign = 0;
                        }
                        setState(cmd);
                    } else {
                        delay = -script[scriptPos * 2];
                        frameIndex = GameData.npcAnimations[form][state].length - 1;
                    }
                } else {
                    done = true;
                    frameIndex = GameData.npcAnimations[form][state].length - 1;
                }
                scriptPos++;
                // Even on a script step, this tick still applies motion and counts a step.
                applyMotion();
                stepCount++;
                return;
            }
            frameTimer = GameData.npcAnimations[form][state][frameIndex][1];
        }
        frameTimer--;
        applyMotion();
        stepCount++;
    }

    private void applyMotion() {
        switch (state) {
            case 1:
                switch (arg) {
                    case 1:
                        x -= GameData.stepDist[form];
                        break;
                    case 2:
                        x += GameData.stepDist[form];
                        break;
                    case 4:
                        // Unlike the player, vertical walking here uses the full step distance.
                        y -= GameData.stepDist[form];
                        break;
                    case 8:
                        y += GameData.stepDist[form];
                        break;
                }
                break;
            case 2:
            case 3:
                break;
            default:
                if (moveSeqRow == -1) {
                    return;
                }
                x += Player.DIR_SIGN[dirSign] * (stepCount >= GameData.moveSeq[moveSeqRow].length ? 0 : GameData.moveSeq[moveSeqRow][stepCount]);
                break;
        }
    }

    public byte form;
    public int cmd;
    public int state;
    public int prevState;
    public int pending;
    public int arg;
    public int dirSign;
    public int frameTimer;
    public int frameIndex;
    public int stepCount;
    public boolean done;
    public byte moveSeqRow;
    public byte script[];
    public short scriptPos;
    public byte defaultForm;
    public int delay;
}
