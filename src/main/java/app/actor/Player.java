/*
 * Drives one character's animation state machine: spawn picks the form and direction and calls
 * reset. Each update then takes a requested action, mostly lets only higher-priority requests
 * replace the current one, steps the frame timer and moves the character by walk speed or a
 * per-action movement sequence. Forms below 6 can switch form when leaving actions 12 or 13.
 * Actions that run out of frames fall back to the default action set by reset, and applyMotion
 * saves the old position so restorePosition can undo a single step.
 */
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
        boxLeft = 0;
        boxRight = 0;
        boxTop = 0;
        boxBottom = 0;
        prevX = 0;
        prevY = 0;
        frameTimer = -1;
        frameIndex = -1;
        actionStep = 0;
        penalty = 0;
        prevDir = 0;
        wasHit = false;
        striking = false;
        landed = false;
        boosted = false;
        jumped = false;
        dead = false;
        paused = false;
        nextForm = -1;
        prevForm = -1;
        npcType = 0;
        spawnSlot = 0;
        invincible = false;
        attackIndex = -1;
        eventCode = 0;
        onGround = true;
        frozen = false;
        visible = false;
        heldItem = -1;
        swapForm = -1;
        moveSeqRow = -1;
        kind = 0;
    }

    public void reset(int i, int j, int k) {
        action = i;
        defaultAction = action;
        frameIndex = 0;
        frameTimer = GameData.npcAnimations[form][action][0][1];
        actionStep = 0;
        // Kind 0 gets a 50-tick countdown and all other kinds 16; update treats tickLeft equal to
        // tickMax as the mark that dying has not started.
        tickLeft = tickMax = npcKind != 0 ? 16 : 50;
        active = true;
        // Shown again: the dying countdown hid it (GameState's blinking clears ready at 0).
        shown = true;
        prevForm = GameData.formPrev[form];
        hitPoints = maxHitPoints;
        x = j;
        y = k;
        wasHit = false;
        striking = false;
        landed = false;
        boosted = false;
        jumped = false;
        onGround = true;
        dead = false;
        paused = false;
        attackIndex = -1;
        frozen = false;
        visible = false;
        heldItem = -1;
        swapForm = -1;
    }

    /**
     * i is the form, k the direction (0 moves right), l and i1 set npcType and spawnSlot, j1 and k1
     * the position.
     */
    public void spawn(int i, int j, int k, int l, int i1, int j1, int k1) {
        x = j1;
        y = k1;
        form = (byte) i;
        npcKind = GameData.formKind[i];
        slot = GameData.kindSlot[npcKind];
        // k must be 0 or 1: it is also stored as dirIndex, which indexes DIR_SIGN, so 0 moves
        // right (+1) and 1 left (-1).
        moveMode = k == 0 ? DIR_RIGHT : DIR_LEFT;
        dirIndex = (byte) k;
        action = 0;
        reset(action, j1, k1);
        // Set after reset, which leaves these two fields alone.
        npcType = (byte) l;
        spawnSlot = (byte) i1;
    }

    public void update(int i) {
        // Only once, on the first tick after the hit points run out, is the request forced to action
        // 6, unless it is already 6 (or 7 for forms 6 and up).
        if (hitPoints <= 0 && tickLeft == tickMax) {
            if (form < 6) {
                if (action != 6) {
                    i = 6;
                }
            } else if (action != 6 && action != 7) {
                i = 6;
            }
            tickLeft--;
        }
        // Walk's priority (1) is below idle's (10), so kind 0 needs this direct path from idle to
        // walk; the switch comes before advance, so the first walk step moves on this same tick.
        if (npcKind == 0 && i == 1 && action == 0) {
            setAction(i);
        }
        // Climb and swim share priority 80 and could never replace each other below, so they
        // switch directly.
        if ((i == 4 || i == 5) && (action == 4 || action == 5)) {
            setAction(i);
        }
        advance();
        // A request wins only with strictly higher priority and moves from the next tick: a
        // walking character (1) switches to attack 8 (70), but one in action 6 (89) ignores it.
        if (PRIORITY[i] > PRIORITY[action]) {
            setAction(i);
        }
        // Attacks 8 to 10 reach out on their second tick only, so each swing hits once; the same
        // tick starts an item the player touches (GameState.updateItemList).
        hasAttackBox = striking = attackIndex >= 0 && actionStep == 1;
    }

    private void setAction(int i) {
        if (hitPoints <= 0) {
            onGround = false;
        }
        // Form swaps happen only for forms below 6 entering an action outside 2 to 7, and before
        // the frame timer is read, so the new action starts in the new form's animation.
        if (form < 6 && (i < 2 || i > 7)) {
            if (action == 12 && form != 1) {
                swapForm = form;
                form = nextForm;
                prevForm = 1;
            }
            // Leaving 13 toggles between form 1 and the saved form: from form 3 it goes to 1 with
            // prevForm 3, and the next exit returns to 3 with prevForm 1.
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
        frameIndex = 0;
        actionStep = 0;
        savedX = x;
        savedY = y;
        prevDir = dirIndex;
        frameTimer = GameData.npcAnimations[form][action][0][1];
        wasHit = false;
        striking = false;
        landed = false;
        jumped = false;
        if (prevAction == 13 && hitPoints > 0) {
            boosted = true;
        }
        // Attacks 8, 9 and 10 map to attack indices 0, 1 and 2; every other action gives -1.
        attackIndex = action < 8 || action > 10 ? -1 : (byte) (action - 8);
        moveSeqRow = GameData.moveSeqRows[form][action];
    }

    private void advance() {
        if (frozen) {
            return;
        }
        if (frameTimer <= 0) {
            // When the frames run out the default action restarts at step 0; this tick skips the
            // timer and stepCounter decrements but still moves.
            if (++frameIndex >= GameData.npcAnimations[form][action].length) {
                setAction(defaultAction);
                applyMotion();
                actionStep++;
                return;
            }
            frameTimer = GameData.npcAnimations[form][action][frameIndex][1];
        }
        frameTimer--;
        stepCounter--;
        applyMotion();
        actionStep++;
    }

    private void applyMotion() {
        // Saving the old position first is what lets restorePosition undo exactly one tick of
        // movement.
        prevX = x;
        prevY = y;
        switch (action) {
            case 1:
                switch (moveMode) {
                    case DIR_LEFT:
                        x -= GameData.stepDist[form];
                        break;
                    case DIR_RIGHT:
                        x += GameData.stepDist[form];
                        break;
                    case DIR_UP:
                        // Vertical walking is one unit slower: with a step distance of 4, a tick
                        // moves 4 across but 3 up or down.
                        y -= GameData.stepDist[form] - 1;
                        break;
                    case DIR_DOWN:
                        y += GameData.stepDist[form] - 1;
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
                int length = GameData.moveSeq[moveSeqRow].length;
                // The movement sequence gives one offset per action step, signed by facing: row
                // {2, 4, 6} facing left moves x by -2, -4, -6 on steps 0 to 2 and by 0 after.
                x += DIR_SIGN[dirIndex] * (actionStep >= length ? 0 : GameData.moveSeq[moveSeqRow][actionStep]);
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
    public int hitPoints;
    public int maxHitPoints;
    public int npcKind;
    public int slot;
    public byte form;
    /**
     * moveMode holds a DIR_ bit value for walking, while dirIndex is the 0 or 1 index into
     * DIR_SIGN used for sequence moves.
     */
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
    public int boxLeft;
    public int boxRight;
    public int boxTop;
    public int boxBottom;
    public int prevX;
    public int prevY;
    public int frameTimer;
    public int frameIndex;
    public int actionStep;
    public int penalty;
    public int savedX;
    public int savedY;
    public byte prevDir;
    public boolean wasHit;
    public boolean striking;
    public boolean landed;
    public boolean boosted;
    public boolean jumped;
    public boolean dead;
    public boolean paused;
    public byte nextForm;
    public byte prevForm;
    public byte npcType;
    public byte spawnSlot;
    public boolean invincible;
    public byte attackIndex;
    public byte eventCode;
    public boolean onGround;
    public boolean frozen;
    public boolean visible;
    public byte heldItem;
    public byte swapForm;
    public byte moveSeqRow;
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
    public static final byte DIR_LEFT = 1;
    public static final byte DIR_RIGHT = 2;
    public static final byte DIR_UP = 4;
    public static final byte DIR_DOWN = 8;
    public static final byte ACT_NONE = 0;
    public static final byte ACT_WALK = 1;
    public static final byte ACT_JUMP = 2;
    public static final byte ACT_FALL = 3;
    public static final byte ACT_CLIMB = 4;
    public static final byte ACT_SWIM = 5;
    public static final byte ACT_HURT = 6;
    public static final byte ACT_DIE = 7;
    public static final byte ACT_ATTACK = 8;
    public static final byte ACT_BLOCK = 9;
    public static final byte ACT_SPIN = 10;
    public static final byte ACT_CROUCH = 11;
    public static final byte ACT_STAND = 12;
    /**
     * The three turn names share value 13, as do the pause and dead pairs, so each group names one
     * action.
     */
    public static final byte ACT_TURN_LEFT = 13;
    public static final byte ACT_TURN_RIGHT = 13;
    public static final byte ACT_TURN_BACK = 13;
    public static final byte ACT_PAUSE = 14;
    public static final byte ACT_FREEZE = 14;
    public static final byte ACT_DEAD = 15;
    public static final byte ACT_EXIT = 15;
    /**
     * Indexed by action 0 to 15; action 6, forced when hit points run out, holds the top value 89,
     * so it takes over unless already current.
     */
    private static byte PRIORITY[] = {
        10, 1, 86, 86, 80, 80, 89, 85, 70, 70,
        70, 75, 30, 75, 81, 81
    };
    public static byte DIR_SIGN[] = {
        1, -1
    };

}
