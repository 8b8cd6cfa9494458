/*
 * Holds the live state of a scene and advances it each frame. It also loads the binary animation
 * tables that the scene draws from. tick2 steps effects and overlays, claims and releases marker
 * units from a shared effect pool, and runs at most one queued command per call. buildDrawList
 * gathers the player, visible enemies and drawable items into one list sorted by y. The load
 * methods read length-prefixed resource files into the static tables of GameData. loadMobTable
 * must fill GameData.modules for an image before any frame that refers to that image is loaded,
 * because frame module indices are split up using those module counts.
 */
package app.actor;

import app.sms.SendListener;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class GameState implements SendListener {
    /**
     * Every call forwarded by command, sendAction, applyArray and applyArrayAt goes to this
     * listener, so it must be set before any of them runs.
     */
    public ActorListener controller;
    public int direction2 = -1;
    public final byte dirDown;
    public final byte dirFire;
    public int direction;
    public int heading;
    int[] countArray;
    public Actor player;
    /**
     * buildDrawList and countVisibleMobs read active and visible on every element, so each entry
     * must be non-null once the array exists.
     */
    public Actor[] enemies;
    public int score;
    final byte alignX;
    final byte alignY;
    final byte layerCode;
    public int stageIndex;
    public int cursorPos;
    private InputStream dataStream;
    public boolean pendingRespawn;
    public boolean blocking;
    public int cursorIndex;
    /**
     * Filled per npc by loadNpcData: the number of non-empty animations among 8, 9 and 10, with
     * one subtracted for npcs 7, 15 and 19.
     */
    private byte[] attackLevels;
    /**
     * Indexed by npc, then by box 0 to 4 (taken from animations 8, 9, 10, 11 and 14). Each box is
     * a six-short array from computeBounds, or null when that animation has no entries.
     */
    public short[][][] bounds;
    public int pendingScene;
    public int eventId2;
    public int[] flags;
    private final byte kind;
    public byte backColor;
    public boolean[] enemyAlive;
    public int[] bets;
    public int[] costs3;
    public byte activeUnits;
    /**
     * Effect units are reused: findIdleUnit hands out the first one marked done, and tick2 steps
     * only those that are not done, active and visible.
     */
    public EffectUnit[] effectPool;
    /**
     * An index into effectPool, or negative when no unit is claimed. tick2 claims a unit while
     * pendingRespawn holds and releases it when the flag clears.
     */
    public byte attackUnit;
    public byte guardUnit;
    public boolean enemyEngaged;
    public boolean lastFighting;
    public byte newGameFlag;
    public byte connectSms;
    public byte waitLimit;
    /**
     * A FIFO of command ids in which -1 marks an empty slot. tick2 runs the head, shifts the rest
     * left by one and writes -1 into the last slot.
     */
    public byte[] actionQueue;
    public boolean bossMode;
    public byte[] buffer;
    public boolean lowHp;
    public int colorFrame;
    public Vector itemList;
    /**
     * Positions in itemList of the walkable items, or null when there are none. buildDrawList
     * rebuilds this table and its three siblings only while indexed is set.
     */
    public byte[] wTiles;
    public byte[] sTiles;
    public byte[] yTiles;
    public boolean indexed;
    public byte[] lTiles;
    public Walker[] areas;
    public boolean dirty;
    public boolean autoPlay;
    public boolean confirming;
    /**
     * tick2 reads only the first eight entries.
     */
    public int[] collected;
    public boolean listReady;
    public Animator[] effects;
    public Animator[] overlays;
    public boolean hasTarget;
    public short[] target;
    public int actionDepth;
    public int focusedSprite;
    public short[] pendingAction3;
    private boolean loaded;
    public int cooldown;
    private byte[] scratch;
    public int delay;
    /**
     * Each row is a twelve-int entry from addDrawEntry. buildDrawList rebuilds the whole list and
     * sorts it ascending by column 5.
     */
    public int[][] drawList;

    /**
     * Does nothing until player exists. The later enemy loop reuses the same active and visible
     * test as countVisibleMobs, so the array is sized exactly for the entries written into it.
     */
    private void buildDrawList() {
        if (player == null)
            return;
        // Two passes over itemList, first counting and then filling, so each index table has
        // exactly the right length. A table stays null when no item carries its flag.
        if (indexed) {
            wTiles = null;
            sTiles = null;
            yTiles = null;
            lTiles = null;
            int n = 0;
            int n2 = 0;
            int n3 = 0;
            int n4 = 0;
            for (int i = 0; i < itemList.size(); ++i) {
                if (((Mover)itemList.elementAt(i)).walkable)
                    ++n;
                if (((Mover)itemList.elementAt(i)).drawable)
                    ++n2;
                if (((Mover)itemList.elementAt(i)).triggerable)
                    ++n3;
                if (((Mover)itemList.elementAt(i)).liftable)
                    ++n4;
            }
            if (n > 0)
                wTiles = new byte[n];
            if (n2 > 0)
                sTiles = new byte[n2];
            if (n3 > 0)
                yTiles = new byte[n3];
            if (n4 > 0)
                lTiles = new byte[n4];
            int n5 = 0;
            int n6 = 0;
            int n7 = 0;
            int n8 = 0;
            for (int j = 0; j < itemList.size(); ++j) {
                if (((Mover)itemList.elementAt(j)).walkable)
                    wTiles[n5++] = (byte)j;
                if (((Mover)itemList.elementAt(j)).drawable)
                    sTiles[n6++] = (byte)j;
                if (((Mover)itemList.elementAt(j)).triggerable)
                    yTiles[n7++] = (byte)j;
                if (((Mover)itemList.elementAt(j)).liftable)
                    lTiles[n8++] = (byte)j;
            }
        }
        // n9 is the player's slot count. It drops to 0 on frames where delay is still counting
        // down and the low two bits of direction2 are both clear, which leaves the player out of
        // the list for those frames.
        drawList = null;
        int n9 = 1;
        // With delay 2, three calls run this branch (the counter goes to 1, 0 and then -1). The
        // fourth call skips it, and the player is always listed from then on.
        if (delay >= 0) {
            --delay;
            if ((direction2 & 3) == 0)
                n9 = 0;
        }
        int n10 = countVisibleMobs();
        int n11 = sTiles != null ? sTiles.length : 0;
        drawList = new int[n9 + n10 + n11][5];
        int n12 = 0;
        // Actor rows carry -1 in column 8. Item rows carry 0 there and keep the item's itemList
        // position in column 1.
        if (n9 != 0)
            addDrawEntry(n12++, player.kind4, player.action, player.scriptIndex, player.form, player.x, player.y, player.dirIndex, -1, player.savedX, player.savedY, player.actionStep);
        if (n10 != 0)
            for (int k = 0; k < enemies.length; ++k) {
                if (!enemies[k].active) {
                    continue;
                }
                if (!enemies[k].visible) {
                    continue;
                }
                addDrawEntry(n12++, enemies[k].kind4, enemies[k].action, enemies[k].scriptIndex, enemies[k].form, enemies[k].x, enemies[k].y, enemies[k].dirIndex, -1, enemies[k].savedX, enemies[k].savedY, player.actionStep);
            }
        // item entries are marked with -10 in the first slot
        if (n11 != 0)
            for (int l = 0; l < sTiles.length; ++l)
                addDrawEntry(n12++, -10, sTiles[l], 0, 0, ((Mover)itemList.elementAt(sTiles[l])).x, ((Mover)itemList.elementAt(sTiles[l])).y, 0, 0, 0, 0, 0);
        // sort by y (index 5) so that lower entries are drawn later
        for (int n13 = 0; n13 < drawList.length - 1; ++n13) {
            // Each pass compares slot n13 with every later slot and swaps whenever the later y is
            // smaller, so slot n13 ends up with the smallest remaining y. Rows with equal y may
            // change their relative order.
            for (int l2 = n13; l2 < drawList.length; ++l2) {
                if (drawList[n13][5] > drawList[l2][5]) {
                    int[] array = drawList[n13];
                    drawList[n13] = drawList[l2];
                    drawList[l2] = array;
                }
            }
        }
    }

    /**
     * Writes row n in this layout: 0 kind (or -10 for an item), 1 action (or item position), 2
     * script index, 3 form, 4 x, 5 y, 6 always 0, 7 direction index, 8 actor or item marker, 9 and
     * 10 saved x and y, 11 action step.
     */
    private void addDrawEntry(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8, int n9, int n10, int n11, int n12) {
        int[] array;
        (array = new int[]{n2, n3, n4, n5, n6, n7, 0, n8, n9, n10, n11, n12})[6] = 0;
        drawList[n] = array;
    }

    /**
     * Returns 0 when enemies is null; otherwise counts the entries that are both active and
     * visible.
     */
    private int countVisibleMobs() {
        int n = 0;
        if (enemies != null)
            for (int i = 0; i < enemies.length; ++i) {
                if (!enemies[i].active) {
                    continue;
                }
                if (!enemies[i].visible) {
                    continue;
                }
                ++n;
            }
        return n;
    }

    /**
     * Returns the first unit marked done. When none is done it returns 0, so unit 0 is taken over
     * even though it is still running.
     */
    private byte findIdleUnit() {
        for (int i = 0; i < effectPool.length; ++i) {
            if (effectPool[i].done)
                return (byte)i;
        }
        return 0;
    }

    /**
     * Looks for the row of GameData.actionSlots whose first two columns match npc n and animation
     * n2, and returns its index. Returns -1 when no row matches, and loadNpcData then skips
     * filling that slot.
     */
    private byte findSlot(int n, int n2) {
        for (int i = 0; i < GameData.actionSlots.length; ++i) {
            if (n == GameData.actionSlots[i][0])
                if (n2 == GameData.actionSlots[i][1])
                    return (byte)i;
        }
        return -1;
    }

    /**
     * One frame of scene update. The steps up to the cursorPos check run every call. The command
     * queue, timed effects, scene update and step sequence run only while cursorPos is 0 or less.
     */
    private void tick2() {
        --actionDepth;
        updateWaves();
        // target holds a rectangle in slots 0 to 3 and an effects index in slot 4. That effect is
        // told each frame whether the player's position lies inside the rectangle.
        if (hasTarget)
            effects[target[4]].turn(isInside(player.x, player.y, target[0], target[1], target[2], target[3]));
        if (itemList != null)
            checkCollisions2();
        // colorFrame set to -1 ends the focused sprite: its pool unit is marked done and the index
        // is cleared, so this happens only once.
        if (colorFrame == -1 && focusedSprite != -1) {
            effectPool[focusedSprite].done = true;
            focusedSprite = -1;
        }
        if (effects != null)
            for (int i = 0; i < effects.length; ++i) {
                effects[i].step();
            }
        if (overlays != null) {
            for (int n = 0; n < overlays.length; ++n) {
                overlays[n].step();
            }
        }
        // Keeps queueing action 37 on every frame in which all three conditions hold.
        if (lowHp && player.timer < 100 && cooldown <= 0)
            queueAction(37);
        // Fires only when enemyEngaged changes, not on every frame. For example, going from false
        // to true calls setMood(-12, 0) once, and going back calls setMood(0, -12) once.
        if (enemyEngaged != lastFighting) {
            lastFighting = enemyEngaged;
            if (enemyEngaged)
                setMood(-12, 0);
            else
                setMood(0, -12);
        }
        // The release is checked before the claim. Clearing pendingRespawn frees the unit in the
        // same frame, and setting it again lets a new unit be claimed once the player's action
        // returns to 0.
        if (!pendingRespawn && attackUnit >= 0) {
            if (!effectPool[attackUnit].done)
                effectPool[attackUnit].done = true;
            attackUnit = -1;
        }
        if (pendingRespawn && player.action == 0 && attackUnit < 0) {
            attackUnit = findIdleUnit();
            // The marker is placed 60 pixels above the player. The guard marker below is placed 40
            // above the enemy at cursorIndex, so cursorIndex must be a valid enemies index while
            // blocking is set.
            effectPool[attackUnit].start(2, 0, player.x, player.y - 60, -1, 0, 1);
        }
        if (!blocking && guardUnit >= 0) {
            if (!effectPool[guardUnit].done)
                effectPool[guardUnit].done = true;
            guardUnit = -1;
        }
        if (blocking && guardUnit < 0) {
            guardUnit = findIdleUnit();
            effectPool[guardUnit].start(2, 0, enemies[cursorIndex].x, enemies[cursorIndex].y - 40, -1, 0, 1);
        }
        // activeUnits is recounted from zero every frame, so it always matches the number of units
        // stepped here.
        if (effectPool != null) {
            activeUnits = 0;
            for (int i = 0; i < effectPool.length; ++i) {
                if (!effectPool[i].done) {
                    if (!effectPool[i].active) {
                        continue;
                    }
                    if (!effectPool[i].visible) {
                        continue;
                    }
                    effectPool[i].step();
                    ++activeUnits;
                }

            }
        }
        // all eight entries must be non-zero
        if (eventId2 < 0 && collected[0] * collected[1] * collected[2] * collected[3] * collected[4] * collected[5] * collected[6] * collected[7] > 0 && eventId2 < 0 && stageIndex != 1)
            queueAction(38);
        if (cursorPos > 0)
            return;
        // While newGameFlag is non-negative the command queue is held. connectSms counts frames
        // until it passes waitLimit, then resets to 0. Any flag value other than 28 is cleared at
        // that point, so 28 keeps the wait cycling.
        if (newGameFlag >= 0) {
            if (++connectSms > waitLimit) {
                connectSms = 0;
                if (newGameFlag != 28)
                    newGameFlag = -1;
            }
        } else if (actionQueue[0] >= 0) {
            handleCommand(actionQueue[0]);
            for (int n2 = 0; n2 < actionQueue.length - 1; ++n2) {
                actionQueue[n2] = actionQueue[n2 + 1];
            }
            actionQueue[actionQueue.length - 1] = -1;
        }
        // pendingAction3 slot 0 at -1 or below means no timed effect is pending.
        if (pendingAction3[0] >= 0)
            tickTimedEffects();
        if (bossMode)
            updateScene();
        if (confirming) {
            updateStepSequence();
        }
    }

    private void command(int n) {
        controller.onTickBy(n);
    }

    private void sendAction(int n) {
        controller.onScore(n);
    }

    private void applyArray(int[] array) {
        controller.onPath(array);
    }

    private void applyArrayAt(int n, int[] array) {
        controller.onPathAt(n, array);
    }

    /**
     * Reads /data/other/m<n>.data. The 4-byte header value counts itself, so a header of 22 leaves
     * an 18-byte body. That body holds a negated count of -2 (2 bytes) followed by 2 rows of 4
     * shorts (16 bytes).
     */
    private void loadMobTable(int n) {
        byte[] array3 = new byte[4];
        DataInputStream dataInputStream;
        try {
            // each data file starts with its total length as a 4-byte int
            this.dataStream = this.getClass().getResourceAsStream(new StringBuffer().append("/data/other/m").append(n).append(".data").toString());
            this.dataStream.read(array3);
            byte[] array2 = new byte[new DataInputStream(new ByteArrayInputStream(array3)).readInt() - 4];
            this.dataStream.read(array2);
            this.dataStream.close();
            this.dataStream = null;
            dataInputStream = new DataInputStream(new ByteArrayInputStream(array2));
        } catch (Exception exception) {
            // If the resource cannot be read, the stack trace is printed and GameData.modules[n]
            // keeps whatever it held before.
            exception.printStackTrace();
            return;
        }
        GameData.modules[n] = null;
        try {
            // Row counts are stored negated, and this format is shared by every loader below. If
            // the body ends early, the table stays allocated with its remaining shorts left at 0.
            GameData.modules[n] = new short[-dataInputStream.readShort()][4];
            for (int i = 0; i < GameData.modules[n].length; ++i) {
                for (int j = 0; j < GameData.modules[n][i].length; ++j) {
                    GameData.modules[n][i][j] = dataInputStream.readShort();
                }
            }
        } catch (IOException ioException) {
        }
    }

    /**
     * Reads, in order: frame rectangles, collision boxes, frames made of parts, and animations.
     * Frame parts refer to modules of the images listed in GameData.imageIds[n], so loadMobTable
     * must already have filled those modules.
     */
    private void loadNpcData(int n) {
        byte[] array3 = new byte[4];
        DataInputStream dataInputStream;
        try {
            this.dataStream = this.getClass().getResourceAsStream(new StringBuffer().append("/data/npc/").append(GameData.npcNames[n]).append(".data").toString());
            this.dataStream.read(array3);
            byte[] array2 = new byte[new DataInputStream(new ByteArrayInputStream(array3)).readInt() - 4];
            this.dataStream.read(array2);
            this.dataStream.close();
            this.dataStream = null;
            dataInputStream = new DataInputStream(new ByteArrayInputStream(array2));
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        try {
            int n3 = 0;
            int n4 = 0;
            // Rows of four shorts, one per frame. computeBounds indexes these rows by the frame
            // numbers stored in the animations.
            GameData.npcFrameRects[n] = new short[-dataInputStream.readShort()][4];
            for (n3 = 0; n3 < GameData.npcFrameRects[n].length; ++n3) {
                for (n4 = 0; n4 < GameData.npcFrameRects[n][n3].length; ++n4) {
                    GameData.npcFrameRects[n][n3][n4] = dataInputStream.readShort();
                }
            }
            GameData.npcBoxes[n] = new short[-dataInputStream.readShort()][4];
            for (n3 = 0; n3 < GameData.npcBoxes[n].length; ++n3) {
                for (n4 = 0; n4 < GameData.npcBoxes[n][n3].length; ++n4) {
                    GameData.npcBoxes[n][n3][n4] = dataInputStream.readShort();
                }
            }
            GameData.npcFrames[n] = new short[-dataInputStream.readShort()][][];
            for (n3 = 0; n3 < GameData.npcFrames[n].length; ++n3) {
                // Each part is five shorts. Slot 4 is overwritten below with an image id.
                GameData.npcFrames[n][n3] = new short[-dataInputStream.readShort()][5];
                for (n4 = 0; n4 < GameData.npcFrames[n][n3].length; ++n4) {
                    for (int i = 0; i < GameData.npcFrames[n][n3][n4].length; ++i) {
                        GameData.npcFrames[n][n3][n4][i] = dataInputStream.readShort();
                    }
                    // turn the global module index into an image id and an index within that image
                    for (int j = 0; j < GameData.imageIds[n].length; ++j) {
                        GameData.npcFrames[n][n3][n4][4] = (short)GameData.imageIds[n][j];
                        if (GameData.npcFrames[n][n3][n4][0] < GameData.modules[GameData.npcFrames[n][n3][n4][4]].length)
                            break;
                        GameData.npcFrames[n][n3][n4][0] = (short)(GameData.npcFrames[n][n3][n4][0] - GameData.modules[GameData.npcFrames[n][n3][n4][4]].length);
                    }
                }
            }
            GameData.npcAnimations[n] = new short[-dataInputStream.readShort()][][];
            for (n3 = 0; n3 < GameData.npcAnimations[n].length; ++n3) {
                // Each animation entry is a pair: a frame index, then a second value. n5 sums the
                // second values, and n6 keeps the frame index of the last entry.
                GameData.npcAnimations[n][n3] = new short[-dataInputStream.readShort()][2];
                int n5 = 0;
                short n6 = 0;
                for (n4 = 0; n4 < GameData.npcAnimations[n][n3].length; ++n4) {
                    for (int n7 = 0; n7 < GameData.npcAnimations[n][n3][n4].length; ++n7) {
                        GameData.npcAnimations[n][n3][n4][n7] = dataInputStream.readShort();
                    }
                    n5 += GameData.npcAnimations[n][n3][n4][1];
                    if (n4 == GameData.npcAnimations[n][n3].length - 1)
                        n6 = GameData.npcAnimations[n][n3][n4][0];
                }
                // When a slot matches, it records the final frame (column 2) and the running total
                // (column 7). It also copies three values from the last part of that frame:
                // columns 2 and 3 into slots 4 and 5, and column 1 into slot 6.
                byte slot = findSlot(n, n3);
                GameData.npcAnimationSlots[n][n3] = slot;
                if (slot >= 0) {
                    GameData.actionSlots[slot][2] = (byte)n6;
                    n4 = GameData.npcFrames[n][(int)n6].length - 1;
                    GameData.actionSlots[slot][4] = (byte)GameData.npcFrames[n][(int)n6][n4][2];
                    GameData.actionSlots[slot][5] = (byte)GameData.npcFrames[n][(int)n6][n4][3];
                    GameData.actionSlots[slot][6] = (byte)GameData.npcFrames[n][(int)n6][n4][1];
                    GameData.actionSlots[slot][7] = (byte)n5;
                }
            }
            // Animations 8 to 11 and 14 must exist for every npc loaded here, even if empty;
            // computeBounds returns null for an empty one.
            bounds[n][0] = computeBounds(n, 8);
            bounds[n][1] = computeBounds(n, 9);
            bounds[n][2] = computeBounds(n, 10);
            bounds[n][3] = computeBounds(n, 11);
            bounds[n][4] = computeBounds(n, 14);
            byte actionCount = 0;
            if ((GameData.npcAnimations[n][8]).length != 0)
                ++actionCount;
            if ((GameData.npcAnimations[n][9]).length != 0)
                ++actionCount;
            if ((GameData.npcAnimations[n][10]).length != 0)
                ++actionCount;
            if (n == 19)
                --actionCount;
            if (n == 15)
                --actionCount;
            if (n == 7)
                --actionCount;
            attackLevels[n] = actionCount;
        } catch (IOException ioException) {
        }
    }

    // bounding box over all frames of one animation, plus its mirrored x range
    private short[] computeBounds(int n, int n2) {
        // An empty animation has no frame to start from, so it yields null rather than a box.
        if ((GameData.npcAnimations[n][n2]).length == 0) {
            return null;
        }
        short[] array;
        (array = new short[6])[0] = GameData.npcFrameRects[n][(GameData.npcAnimations[n][n2][0][0])][0];
        array[1] = GameData.npcFrameRects[n][(GameData.npcAnimations[n][n2][0][0])][1];
        array[2] = GameData.npcFrameRects[n][(GameData.npcAnimations[n][n2][0][0])][2];
        array[3] = GameData.npcFrameRects[n][(GameData.npcAnimations[n][n2][0][0])][3];
        array[4] = 0;
        array[5] = 0;
        for (int i = 1; i < GameData.npcAnimations[n][n2].length; ++i) {
            if (array[0] > GameData.npcFrameRects[n][(GameData.npcAnimations[n][n2][i][0])][0])
                array[0] = GameData.npcFrameRects[n][(GameData.npcAnimations[n][n2][i][0])][0];
            if (array[1] > GameData.npcFrameRects[n][(GameData.npcAnimations[n][n2][i][0])][1])
                array[1] = GameData.npcFrameRects[n][(GameData.npcAnimations[n][n2][i][0])][1];
            if (array[2] < GameData.npcFrameRects[n][(GameData.npcAnimations[n][n2][i][0])][2])
                array[2] = GameData.npcFrameRects[n][(GameData.npcAnimations[n][n2][i][0])][2];
            if (array[3] < GameData.npcFrameRects[n][(GameData.npcAnimations[n][n2][i][0])][3])
                array[3] = GameData.npcFrameRects[n][(GameData.npcAnimations[n][n2][i][0])][3];
        }
        array[4] = (short) -array[2];
        array[5] = (short) -array[0];
        return array;
    }

    /**
     * Uses the same layout as the frame and animation sections of an npc file. Module indices are
     * split across the images listed in GameData.imageIds[21].
     */
    private void loadEffectData() {
        byte[] array3 = new byte[4];
        DataInputStream dataInputStream;
        try {
            this.dataStream = this.getClass().getResourceAsStream("/data/other/effect.data");
            this.dataStream.read(array3);
            byte[] array2 = new byte[new DataInputStream(new ByteArrayInputStream(array3)).readInt() - 4];
            this.dataStream.read(array2);
            this.dataStream.close();
            this.dataStream = null;
            dataInputStream = new DataInputStream(new ByteArrayInputStream(array2));
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        try {
            int n2 = 0;
            int n3 = 0;
            GameData.effectFrames = new short[-dataInputStream.readShort()][][];
            for (n2 = 0; n2 < GameData.effectFrames.length; ++n2) {
                GameData.effectFrames[n2] = new short[-dataInputStream.readShort()][5];
                for (n3 = 0; n3 < GameData.effectFrames[n2].length; ++n3) {
                    for (int i = 0; i < GameData.effectFrames[n2][n3].length; ++i) {
                        GameData.effectFrames[n2][n3][i] = dataInputStream.readShort();
                    }
                    for (int n4 = 0; n4 < GameData.imageIds[21].length; ++n4) {
                        GameData.effectFrames[n2][n3][4] = (short)GameData.imageIds[21][n4];
                        if (GameData.effectFrames[n2][n3][0] < GameData.modules[GameData.effectFrames[n2][n3][4]].length)
                            break;
                        GameData.effectFrames[n2][n3][0] = (short)(GameData.effectFrames[n2][n3][0] - GameData.modules[GameData.effectFrames[n2][n3][4]].length);
                    }
                }
            }
            GameData.effectAnimations = new short[-dataInputStream.readShort()][][];
            for (n2 = 0; n2 < GameData.effectAnimations.length; ++n2) {
                GameData.effectAnimations[n2] = new short[-dataInputStream.readShort()][2];
                for (n3 = 0; n3 < GameData.effectAnimations[n2].length; ++n3) {
                    for (int n5 = 0; n5 < GameData.effectAnimations[n2][n3].length; ++n5) {
                        GameData.effectAnimations[n2][n3][n5] = dataInputStream.readShort();
                    }
                }
            }
        } catch (IOException ioException) {
        }
    }

    /**
     * Reads /data/other/a<n>.data. Module indices here are used as-is, without being split across
     * images.
     */
    private void loadAreaData(int n) {
        byte[] array3 = new byte[4];
        DataInputStream dataInputStream;
        try {
            this.dataStream = this.getClass().getResourceAsStream(new StringBuffer().append("/data/other/a").append(n).append(".data").toString());
            this.dataStream.read(array3);
            byte[] array2 = new byte[new DataInputStream(new ByteArrayInputStream(array3)).readInt() - 4];
            this.dataStream.read(array2);
            this.dataStream.close();
            this.dataStream = null;
            dataInputStream = new DataInputStream(new ByteArrayInputStream(array2));
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        // Each part's image id comes from this fixed four-entry table by n, so only n from 0 to 3
        // is handled.
        byte[] array4 = {14, 13, 16, 15};
        try {
            // The old tables are dropped before the new ones are built, so a file that fails
            // partway through leaves partially filled tables rather than the previous ones.
            GameData.areaFrames[n] = null;
            int n3 = 0;
            int n4 = 0;
            GameData.areaFrames[n] = new short[-dataInputStream.readShort()][][];
            for (n3 = 0; n3 < GameData.areaFrames[n].length; ++n3) {
                GameData.areaFrames[n][n3] = new short[-dataInputStream.readShort()][5];
                for (n4 = 0; n4 < GameData.areaFrames[n][n3].length; ++n4) {
                    for (int i = 0; i < GameData.areaFrames[n][n3][n4].length; ++i) {
                        GameData.areaFrames[n][n3][n4][i] = dataInputStream.readShort();
                    }
                    GameData.areaFrames[n][n3][n4][4] = (short)array4[n];
                }
            }
            GameData.areaAnimations[n] = null;
            GameData.areaAnimations[n] = new short[-dataInputStream.readShort()][][];
            for (n3 = 0; n3 < GameData.areaAnimations[n].length; ++n3) {
                GameData.areaAnimations[n][n3] = new short[-dataInputStream.readShort()][2];
                for (n4 = 0; n4 < GameData.areaAnimations[n][n3].length; ++n4) {
                    for (int n5 = 0; n5 < GameData.areaAnimations[n][n3][n4].length; ++n5) {
                        GameData.areaAnimations[n][n3][n4][n5] = dataInputStream.readShort();
                    }
                }
            }
        } catch (IOException ioException) {
        }
    }

    /**
     * Reads /data/other/prop.data the same way as loadEffectData, splitting module indices across
     * the images in GameData.imageIds[22].
     */
    private void loadPropData() {
        byte[] array3 = new byte[4];
        DataInputStream dataInputStream;
        try {
            this.dataStream = this.getClass().getResourceAsStream("/data/other/prop.data");
            this.dataStream.read(array3);
            byte[] array2 = new byte[new DataInputStream(new ByteArrayInputStream(array3)).readInt() - 4];
            this.dataStream.read(array2);
            this.dataStream.close();
            this.dataStream = null;
            dataInputStream = new DataInputStream(new ByteArrayInputStream(array2));
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        try {
            int n2 = 0;
            int n3 = 0;
            GameData.propFrames = new short[-dataInputStream.readShort()][][];
            for (n2 = 0; n2 < GameData.propFrames.length; ++n2) {
                GameData.propFrames[n2] = new short[-dataInputStream.readShort()][5];
                for (n3 = 0; n3 < GameData.propFrames[n2].length; ++n3) {
                    for (int i = 0; i < GameData.propFrames[n2][n3].length; ++i) {
                        GameData.propFrames[n2][n3][i] = dataInputStream.readShort();
                    }
                    for (int n4 = 0; n4 < GameData.imageIds[22].length; ++n4) {
                        GameData.propFrames[n2][n3][4] = (short)GameData.imageIds[22][n4];
                        if (GameData.propFrames[n2][n3][0] < GameData.modules[GameData.propFrames[n2][n3][4]].length)
                            break;
                        GameData.propFrames[n2][n3][0] = (short)(GameData.propFrames[n2][n3][0] - GameData.modules[GameData.propFrames[n2][n3][4]].length);
                    }
                }
            }
            GameData.propAnimations = new short[-dataInputStream.readShort()][][];
            for (n2 = 0; n2 < GameData.propAnimations.length; ++n2) {
                GameData.propAnimations[n2] = new short[-dataInputStream.readShort()][2];
                for (n3 = 0; n3 < GameData.propAnimations[n2].length; ++n3) {
                    for (int n5 = 0; n5 < GameData.propAnimations[n2][n3].length; ++n5) {
                        GameData.propAnimations[n2][n3][n5] = dataInputStream.readShort();
                    }
                }
            }
        } catch (IOException ioException) {
        }
    }
}
