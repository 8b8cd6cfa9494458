package app.actor;

public class Walker extends Actor {

    public Walker() {
        timer = -1;
        index = -1;
        stepCount = 0;
        done = false;
        soundIndex = -1;
        script = null;
        scriptPos = 0;
        delay = -1;
        kind2 = -1;
        kind = 3;
    }

    /**
     * The script holds (command, argument) byte pairs; pair 0 sets the first state, so it needs at
     * least two bytes.
     */
    public void start(int i, int j, int k, byte abyte0[]) {
        x = j;
        y = k;
        kind2 = (byte) i;
        active = true;
        x = j;
        y = k;
        done = false;
        script = abyte0;
        scriptPos = 1;
        cmd = abyte0[0];
        arg = abyte0[1];
        // An argument of 1 selects sign index 1 (negative x); anything else selects index 0.
        dirSign = arg != 1 ? 0 : 1;
        state = cmd;
        index = 0;
        timer = GameData.npcAnimations[i][state][0][1];
        stepCount = 0;
        delay = -1;
    }

    public void tick(int i) {
        advance();
    }

    private void setState(int i) {
        prevState = state;
        state = (byte) i;
        index = 0;
        stepCount = 0;
        // Leaving state 13 restores defaultKind for kinds below 6.
        if (kind2 < 6 && prevState == 13) {
            kind2 = defaultKind;
        }
        timer = GameData.npcAnimations[kind2][state][0][1];
        soundIndex = GameData.soundTable[kind2][state];
        delay = -1;
    }

    private void advance() {
        // A positive delay consumes ticks before anything else; delay is decremented even when it
        // is zero or less.
        if (delay-- > 0) {
            return;
        }
        if (done) {
            return;
        }
        if (timer <= 0) {
            if (++index >= GameData.npcAnimations[kind2][state].length) {
                // Each pair is read at scriptPos*2; when no full pair is left the walker is done
                // and holds its last frame.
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
                        // A negative command is a pause: e.g. -5 waits 5 ticks while holding the
                        // last frame of the current state.
                        delay = -script[scriptPos * 2];
                        index = GameData.npcAnimations[kind2][state].length - 1;
                    }
                } else {
                    done = true;
                    index = GameData.npcAnimations[kind2][state].length - 1;
                }
                scriptPos++;
                applyMotion();
                stepCount++;
                return;
            }
            timer = GameData.npcAnimations[kind2][state][index][1];
        }
        timer--;
        applyMotion();
        stepCount++;
    }

    private void applyMotion() {
        switch (state) {
            case 1:
                switch (arg) {
                    case 1:
                        x -= GameData.stepDist[kind2];
                        break;
                    case 2:
                        x += GameData.stepDist[kind2];
                        break;
                    case 4:
                        y -= GameData.stepDist[kind2];
                        break;
                    case 8:
                        y += GameData.stepDist[kind2];
                        break;
                }
                break;
            case 2:
            case 3:
                break;
            default:
                if (soundIndex == -1) {
                    return;
                }
                // Horizontal motion follows moveSeq one entry per step; after the sequence runs
                // out the step adds 0.
                x += Player.DIR_SIGN[dirSign] * (stepCount >= GameData.moveSeq[soundIndex].length ? 0 : GameData.moveSeq[soundIndex][stepCount]);
                break;
        }
    }

    public byte kind2;
    public int cmd;
    public int state;
    public int prevState;
    public int pending;
    public int arg;
    public int dirSign;
    public int timer;
    public int index;
    public int stepCount;
    public boolean done;
    public byte soundIndex;
    public byte script[];
    public short scriptPos;
    public byte defaultKind;
    public int delay;
}
