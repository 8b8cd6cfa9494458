package app.actor;

public class Player extends Actor {

    public Player() {
        slot = -1;
        form = -1;
        tickLeft = 16;
        hits = 0;
        power = 0;
        stepCounter = 0;
        bonus = 0;
        score = 0;
        frame = 0;
        comboCount = 0;
        skipped = 0;
        carry = 0;
        prevX = 0;
        prevY = 0;
        hold = -1;
        scriptIndex = -1;
        actionStep = 0;
        penalty = 0;
        prevDir = 0;
        wasHit = false;
        wasTurning = false;
        landed = false;
        boosted = false;
        jumped = false;
        dead = false;
        paused = false;
        formAlt = -1;
        prevForm = -1;
        ammo = 0;
        reloading = 0;
        invincible = false;
        special = -1;
        energy = 0;
        onGround = true;
        frozen = false;
        visible = false;
        shield = -1;
        swapForm = -1;
        soundIndex = -1;
        kind = 0;
    }

    public void reset(int i, int j, int k) {
        action = i;
        defaultAction = action;
        scriptIndex = 0;
        hold = GameData.npcAnimations[form][action][0][1];
        actionStep = 0;
        // Kind 0 gets 50 ticks, every other kind 16; tickLeft starts equal to tickMax.
        tickLeft = tickMax = kind4 != 0 ? 16 : 50;
        active = true;
        // Shown again: the dying countdown hid it (GameState's blinking clears ready at 0).
        ready = true;
        prevForm = GameData.formPrev[form];
        timer = timerReset;
        x = j;
        y = k;
        wasHit = false;
        wasTurning = false;
        landed = false;
        boosted = false;
        jumped = false;
        onGround = true;
        dead = false;
        paused = false;
        special = -1;
        frozen = false;
        visible = false;
        shield = -1;
        swapForm = -1;
    }

    /**
     * i is the form, k the direction (0 moves right), l and i1 set ammo and reloading, j1 and k1
     * the position.
     */
    public void spawn(int i, int j, int k, int l, int i1, int j1, int k1) {
        x = j1;
        y = k1;
        form = (byte) i;
        kind4 = GameData.formKind[i];
        slot = GameData.kindSlot[kind4];
        moveMode = k == 0 ? 2 : 1;
        dirIndex = (byte) k;
        action = 0;
        reset(action, j1, k1);
        ammo = (byte) l;
        reloading = (byte) i1;
    }

    public void update(int i) {
        // Only once, on the first tick after the timer runs out, is the request forced to action
        // 6, unless it is already 6 (or 7 for forms 6 and up).
        if (timer <= 0 && tickLeft == tickMax) {
            if (form < 6) {
                if (action != 6) {
                    i = 6;
                }
            } else if (action != 6 && action != 7) {
                i = 6;
            }
            tickLeft--;
        }
        if (kind4 == 0 && i == 1 && action == 0) {
            setAction(i);
        }
        if ((i == 4 || i == 5) && (action == 4 || action == 5)) {
            setAction(i);
        }
        advance();
        // The action changes only to one of strictly higher priority; equal priority keeps the
        // current action.
        if (PRIORITY[i] > PRIORITY[action]) {
            setAction(i);
        }
        // Attacks 8 to 10 reach out on their second tick only, so each swing hits once; the same
        // tick starts an item the player touches (GameState.updateItemList).
        hasAttackBox = wasTurning = special >= 0 && actionStep == 1;
    }

    private void setAction(int i) {
        if (timer <= 0) {
            onGround = false;
        }
        // Leaving actions 12 or 13 for an action outside 2..7 swaps the form, and action 13
        // toggles between form 1 and the previous form.
        if (form < 6 && (i < 2 || i > 7)) {
            if (action == 12 && form != 1) {
                swapForm = form;
                form = formAlt;
                prevForm = 1;
            }
            if (action == 13) {
                swapForm = form;
                if (form == 1) {
                    form = prevForm;
                    prevForm = 1;
                } else {
                    prevForm = form;
                    form = 1;
                }
            }
        }
        prevAction = action;
        action = (byte) i;
        scriptIndex = 0;
        actionStep = 0;
        savedX = x;
        savedY = y;
        prevDir = dirIndex;
        hold = GameData.npcAnimations[form][action][0][1];
        wasHit = false;
        wasTurning = false;
        landed = false;
        jumped = false;
        if (prevAction == 13 && timer > 0) {
            boosted = true;
        }
        // Actions 8 to 10 map to specials 0 to 2; others clear it to -1.
        special = action < 8 || action > 10 ? -1 : (byte) (action - 8);
        soundIndex = GameData.soundTable[form][action];
    }

    private void advance() {
        if (frozen) {
            return;
        }
        if (hold <= 0) {
            // At the end of an action's steps the default action restarts; advance never leaves a
            // finished action running.
            if (++scriptIndex >= GameData.npcAnimations[form][action].length) {
                setAction(defaultAction);
                applyMotion();
                actionStep++;
                return;
            }
            hold = GameData.npcAnimations[form][action][scriptIndex][1];
        }
        hold--;
        stepCounter--;
        applyMotion();
        actionStep++;
    }

    private void applyMotion() {
        // Saved so restorePosition can undo this tick's move, e.g. after a collision.
        prevX = x;
        prevY = y;
        switch (action) {
            case 1:
                switch (moveMode) {
                    case 1:
                        x -= GameData.stepDist[form];
                        break;
                    case 2:
                        x += GameData.stepDist[form];
                        break;
                    case 4:
                        // Vertical steps are one unit shorter than horizontal ones.
                        y -= GameData.stepDist[form] - 1;
                        break;
                    case 8:
                        y += GameData.stepDist[form] - 1;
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
                int length = GameData.moveSeq[soundIndex].length;
                x += DIR_SIGN[dirIndex] * (actionStep >= length ? 0 : GameData.moveSeq[soundIndex][actionStep]);
                break;
        }
    }

    public void restorePosition() {
        x = prevX;
        y = prevY;
    }

    public int defaultAction;
    public int action;
    public int prevAction;
    public int timer;
    public int timerReset;
    public int kind4;
    public int slot;
    public byte form;
    public int moveMode;
    public byte dirIndex;
    public int tickLeft;
    public int tickMax;
    public int hits;
    public byte power;
    public byte stepCounter;
    public int bonus;
    public int score;
    public int startX;
    public int startY;
    public int lives;
    public int level;
    public int frame;
    public int comboCount;
    public int skipped;
    public int carry;
    public int prevX;
    public int prevY;
    public int hold;
    public int scriptIndex;
    public int actionStep;
    public int penalty;
    public int savedX;
    public int savedY;
    public byte prevDir;
    public boolean wasHit;
    public boolean wasTurning;
    public boolean landed;
    public boolean boosted;
    public boolean jumped;
    public boolean dead;
    public boolean paused;
    public byte formAlt;
    public byte prevForm;
    public byte ammo;
    public byte reloading;
    public boolean invincible;
    public byte special;
    public byte energy;
    public boolean onGround;
    public boolean frozen;
    public boolean visible;
    public byte shield;
    public byte swapForm;
    public byte soundIndex;
    /**
     * Contact flags and values read by GameState's hit resolution. GameState sets hittable, hitType,
     * hitTimer and attack, and update sets hasAttackBox; nothing sets grabbable, bounded or guard.
     */
    public boolean hittable;
    public boolean grabbable;
    public boolean hasAttackBox;
    public boolean bounded;
    public int guard;
    public int hitType;
    public int hitTimer;
    public int attack;
    public static final byte DIR_UP = (byte) 1;
    public static final byte DIR_DOWN = (byte) 2;
    public static final byte DIR_LEFT = (byte) 4;
    public static final byte DIR_RIGHT = (byte) 8;
    public static final byte ACT_NONE = (byte) 0;
    public static final byte ACT_WALK = (byte) 1;
    public static final byte ACT_JUMP = (byte) 2;
    public static final byte ACT_FALL = (byte) 3;
    public static final byte ACT_CLIMB = (byte) 4;
    public static final byte ACT_SWIM = (byte) 5;
    public static final byte ACT_HURT = (byte) 6;
    public static final byte ACT_DIE = (byte) 7;
    public static final byte ACT_ATTACK = (byte) 8;
    public static final byte ACT_BLOCK = (byte) 9;
    public static final byte ACT_SPIN = (byte) 10;
    public static final byte ACT_CROUCH = (byte) 11;
    public static final byte ACT_STAND = (byte) 12;
    /**
     * Several action names share one value, so they cannot be told apart in a switch.
     */
    public static final byte ACT_TURN_LEFT = (byte) 13;
    public static final byte ACT_TURN_RIGHT = (byte) 13;
    public static final byte ACT_TURN_BACK = (byte) 13;
    public static final byte ACT_PAUSE = (byte) 14;
    public static final byte ACT_FREEZE = (byte) 14;
    public static final byte ACT_DEAD = (byte) 15;
    public static final byte ACT_EXIT = (byte) 15;
    /**
     * Indexed by action number; the length of 16 bounds the valid actions to 0..15.
     */
    private static byte PRIORITY[] = {
        (byte) 10, (byte) 1, (byte) 86, (byte) 86, (byte) 80, (byte) 80, (byte) 89, (byte) 85, (byte) 70, (byte) 70,
        (byte) 70, (byte) 75, (byte) 30, (byte) 75, (byte) 81, (byte) 81
    };
    public static byte DIR_SIGN[] = {
        (byte) 1, (byte) -1
    };

}
