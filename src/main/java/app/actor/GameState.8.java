/*
 * Keeps the shared session state and runs the flow of one stage. notifyListeners rebuilds the run
 * and spawns the player. loadStage turns a stage's event triples into per-key flags, timers and
 * values, and updateScene checks those keys each tick to set pendingAction4. That value then leads
 * either to finishTurn, which grants rewards and writes progress, or to resetInput and a return to
 * the saved zone. updateStates recomputes unlock flags and refreshOptions maps them to display
 * codes, while openMenu and setMenuItem set up menus, camera limits and area walkers.
 */
package app.actor;

import app.sms.SendListener;
import game.GameCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * All state lives in public fields, and most methods work by changing those fields rather than by
 * returning values.
 */
public class GameState implements SendListener {

    /**
     * Starts at -1. updateScene treats a value above 20 together with key 7 as a goal condition.
     */
    public int direction2 = -1;

    public int screenWidth;
    public int screenHeight;
    public int centerX;
    public int centerY;
    public GameCanvas canvas2;

    /**
     * Index 4 is compared with 2 in notifyListeners: while a stage event is chosen and this entry
     * is not 2, the board starts at zone 1.
     */
    public byte[] achievementCounts = {-1, -1, -1, -1, 0, -1, -1, -1, -1, -1, 0, -1};
    public byte[][] itemTable;
    public final byte dirUp;
    public final byte dirDown;
    public byte selectedItem;
    public final byte dirLeft;
    public final byte dirRight;
    public final byte dirC;
    public final byte dirD;
    public final byte colMax;

    public int lastScene;
    public int heroTile;
    public int lastTile;
    public int eventId;
    public Player player;
    public Player[] enemies;
    public boolean bossMode2;
    public int hp;
    public int comboTimer;
    private byte[][] enemyKinds;
    public int lvlCount;
    public int direction;
    final byte dirUp2;
    final byte dirLeft2;
    final byte dirDown2;
    final byte dirFire2;
    public int stageIndex;
    public int bottomEdge;
    public int cursorPos;
    public int activeRow;
    public int activeCol;
    public int frameIndex2;
    public int highScore;
    public int score;
    public int experience;
    public byte dashCharge;
    public int level2;
    public int chapterBonus;
    public int actionCount;
    public int boardTop2;
    public int boardLeft2;
    public int boardOffset2;
    public int eventId2;
    public byte chapter;
    public byte eventLimit;
    public byte difficulty;
    /**
     * Per-slot progress. A negative value means locked, 0 means unlocked but not cleared, and a
     * positive value counts clears (incremented in updateScene).
     */
    public int[] flags;
    /**
     * Indexed as eventId2 * 3 + difficulty, so each slot owns three counters, one per difficulty.
     */
    public int[] extraCounters;
    public int totalScore;
    private final byte baseDir;
    public byte backColor;
    public byte marker;
    public boolean[] enemyAlive;
    public Enemy[] spawnedEnemies;
    public Enemy[] enemyPool;
    public int[] attackStats;
    public Enemy[] effectPool;
    public boolean busy3;
    public byte mood;
    public byte moodTarget;
    public byte timer2;
    public boolean enemyEngaged;
    public byte gameState;
    public boolean active;
    public byte animPhase;
    /**
     * Display codes written by refreshOptions: 0 locked, 1 open, 2 current event, 3 cleared kind-1
     * slot, 4 locked kind-4 slot.
     */
    public byte[] itemStatus;
    public byte newGameFlag;
    public byte connectSms;
    /**
     * A negative entry marks a free slot. queueAction fills the first free slot, and
     * clearActionQueue sets every entry back to -1.
     */
    public byte[] actionQueue;
    public boolean bossMode;
    /**
     * Holds two bytes per event id. The first is the key that starts the event in handleKey, and
     * the second is the upper key bound and also the zone where updateScene checks goals.
     */
    public byte[] buffer;
    /**
     * Stage outcome: 0 means pending, 2 takes the success path and 3 the return path. Any value
     * above 1 starts the 80-tick block in updateScene.
     */
    public byte pendingAction4;
    /**
     * activeKeys, keyValues and keyTimers are parallel arrays of 18 entries, indexed by the key
     * ids found in stageEvents.
     */
    public boolean[] activeKeys;
    public long keyMask;
    public int keyCount;
    public int[] keyValues;
    public int[] keyTimers;
    public byte savedPhase2;
    public boolean rewardPending;
    public boolean dialogBusy;
    public byte[] bonusLevels;
    public int[] rewardValues;
    public boolean hasReward;
    public int hitIndex;
    public Vector itemList;
    public byte animFrame;
    public byte exitCounter;
    public boolean actionReady;
    public int nextPhase;
    public byte menuItem;
    public byte menuType;
    public byte menuFrame;
    public boolean menuLoaded;
    public Walker[] areas;
    public int bossIndex;
    public byte menuGroup;
    public int cameraX;
    public int cameraY;
    public int minCameraX;
    public int minCameraY;
    public boolean allSettled;
    public int menuScroll;
    public int eventStep;
    public boolean dirty;
    public byte actionFlag;
    public byte focusIndex2;
    public boolean alive;
    public byte blockTimer;
    public boolean climbing;
    public Animator[] entities;
    public int lastItem;
    public byte climbState;
    public short[] itemIds;
    public byte frameCount;
    public byte frameCount2;
    public boolean stateChanged;
    public int focusedSprite;
    public int hitSprite;
    public boolean cursorFlag;
    public boolean disabled;
    public int fallbackScene;
    public int fallbackPhase;
    public int savedOffset;
    public int returnZone;
    public int returnX;
    public int returnY;
    private byte[] scratch;
    /**
     * Each row is a flat list of triples (key id, timer, value) read by loadStage.
     */
    public short[][] stageEvents;
    
    public byte[][] frameTable;

    public void resetHud() {
        // Fills every slot with a fresh Enemy already flagged done; existing effects are discarded
        // rather than reset.
        for (int i = 0; i < effectPool.length; i++) {
            effectPool[i] = null;
            effectPool[i] = new Enemy();
            effectPool[i].done = true;
        }
    }

    public void showHudItem(int slot, int level, int kind, int x, int y, int frame) {
        // Clamps level to 8..10, so each slot owns three offsets at slot * 3 + level - 8. For
        // example, slot 2 with level 12 reads index 2 * 3 + 2 = 8. Kinds 6 and 7 use the offset
        // minus 3.
        if (level > 10) {
            level = 10;
        }
        if (level < 8) {
            level = 8;
        }
        int idx = findIdleUnit();
        effectPool[idx].start(GameData.hudOffsets[(slot * 3) + level - 8] - ((kind == 6 || kind == 7) ? 3 : 0), 0, x, y, 1, frame, 2);
    }

    public void tickMood() {
        // Moves mood one step toward moodTarget per call, and busy3 clears only on the call after
        // they meet. With mood 3 and target 5, two calls reach 5 and the third clears busy3.
        if (busy3) {
            if (mood > moodTarget) {
                mood--;
            } else if (mood < moodTarget) {
                mood++;
            } else {
                busy3 = false;
            }
        }
    }

    public void setMood(int cur, int tg) {
        mood = (byte) cur;
        moodTarget = (byte) tg;
        // When cur equals tg, busy3 stays false, so tickMood changes nothing.
        busy3 = cur != tg;
    }

    public int getLevelIndex() {
        // Returns the index of the last threshold that actionCount has reached: it gives -1 when
        // actionCount is below the first threshold, and 1 when it is below the third but not the
        // second. If no threshold is above actionCount, the result is 4 whatever the table length.
        for (int i = 0; i < GameData.levelThresholds.length; i++) {
            if (actionCount < GameData.levelThresholds[i]) {
                return i - 1;
            }
        }
        return 4;
    }

    public void tickSprites() {
        // The array may not have been created yet, so a null array is skipped.
        if (spawnedEnemies != null) {
            for (int i = 0; i < spawnedEnemies.length; i++) {
                spawnedEnemies[i].step();
            }
        }
    }

    /**
     * Reads the whole resource in chunks of up to 10240 bytes, decodes it as UTF-8 and splits it
     * on '\n'. When the resource is missing or reading fails, content stays empty and the result
     * is a single empty string.
     */
    public String[] loadLines(String name) {
            InputStream in = null;
            String content = "";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            byte[] data = new byte[10240];
            try {
                in = getClass().getResourceAsStream(name);

                if (in != null) {
                    int len = 0;
                    while ((len = in.read(data)) > 0) {
                        dos.write(data, 0, len);
                    }
                    data = baos.toByteArray();
                    content = new String(data, "UTF-8");
                    in.close();
                    in = null;
                }
                dos.close();
                dos = null;
                baos.close();
                baos = null;
                data = null;
            } catch (Exception e) {
                // Errors are only printed. If the failure happens before decoding, content is
                // still empty.
                System.out.println("getTextByUTF Error:" + e.toString());
            } finally {
                in = null;
                dos = null;
                baos = null;
                data = null;
            }

            // Each line drops the character before its newline (the '\r' of CRLF text).
            int k = 0;
            int j = 0;
            Vector result = new Vector();
            // The search starts at k + 1 so the newline found last time at k is not found again.
            // Each piece therefore begins with that newline, which is stripped below.
            for (j = content.indexOf("\n", k + 1); j != -1; j = content.indexOf("\n", k + 1)) {
            	result.addElement(content.substring(k, (j - 1)));
                k = j;
            }
            result.addElement(content.substring(k, content.length()));
            String[] arrayOfStrings = new String[result.size()];
            for (int idx = 0; idx < result.size(); idx++) {
            	arrayOfStrings[idx] = (String) result.elementAt(idx);
                // Trace for "ab\r\ncd": the first newline is at 3, so the first piece is
                // substring(0, 2) = "ab". Then k = 3, and the last piece "\ncd" becomes "cd" here.
                if ((arrayOfStrings[idx].length() != 0) && (arrayOfStrings[idx].charAt(0) == '\n')) {
                	arrayOfStrings[idx] = arrayOfStrings[idx].substring(1);
                }
            }

            return arrayOfStrings;
    }

    public void refreshOptions() {
        // updateStates runs first, so slots unlocked by new experience already show as open.
        updateStates();
        int i;
        itemStatus = null;
        itemStatus = new byte[GameData.slotKinds.length];
        for (i = 0; i < itemStatus.length; i++) {
            itemStatus[i] = GameData.slotKinds[i];
        }
        for (i = 0; i < flags.length; i++) {
            // The code is built in order: 0 or 1 by the sign of the flag, then a kind-specific
            // override, then 2 for the current event, which wins over all. For example, a kind-1
            // slot with flag 2 gets 3, unless it is eventId2, in which case it gets 2.
            if (flags[i] < 0) {
                itemStatus[i] = 0;
            }
            if (flags[i] >= 0) {
                itemStatus[i] = 1;
            }
            switch (GameData.slotKinds[i]) {
                case 1: {
                    if (flags[i] > 0) {
                        itemStatus[i] = 3;
                    }
                    break;
                }
                case 4: {
                    if (flags[i] < 0) {
                        itemStatus[i] = 4;
                    }
                    break;
                }
            }
            if (i == eventId2) {
                itemStatus[i] = 2;
            }
        }
    }

    public void updateStates() {
        int j;
        stateChanged = false;
        boolean flag = true;
        // flag stays true only if every kind-1 slot has been cleared at least once.
        for (int i = 0; i < GameData.slotKinds.length; i++) {
            if (GameData.slotKinds[i] == 1 && flags[i] <= 0) {
                flag = false;
                break;
            }
        }
        for (int k = 0; k < flags.length; k++) {
            // A locked slot unlocks once experience reaches its cost at stageCosts[k * 4]. Each
            // slot has four cost entries, and entries +2 and +3 are the base rewards used in
            // finishTurn.
            if (flags[k] < 0 && experience >= GameData.stageCosts[k * 4]) {
                flags[k] = 0;
                if (GameData.slotKinds[k] == 0) {
                    stateChanged = true;
                }
                // A kind-1 slot that has just unlocked stays unlocked only if slot k-7 and slots
                // k+1 to k+5 are all cleared; otherwise it relocks to -1.
                if (GameData.slotKinds[k] == 1 && k - 7 >= 0 && experience >= GameData.stageCosts[(k - 7) * 4]) {
                    if (flags[k - 7] > 0 && flags[k + 1] > 0 && flags[k + 2] > 0 && flags[k + 3] > 0 && flags[k + 4] > 0 && flags[k + 5] > 0) {
                        stateChanged = true;
                    } else {
                        flags[k] = -1;
                    }
                }
                // Slot 0 stays unlocked only when slots 1 to 5 are all cleared.
                if (k == 0) {
                    if (flags[k + 1] <= 0 || flags[k + 2] <= 0 || flags[k + 3] <= 0 || flags[k + 4] <= 0 || flags[k + 5] <= 0) {
                        flags[k] = -1;
                    }
                } else if (GameData.slotKinds[k] == 4) {
                    // A kind-4 slot needs either every kind-1 slot cleared or every seventh slot
                    // (0, 7, 14, 21, 28, 35) cleared; otherwise it relocks.
                    boolean flag2 = flag;
                    if (!flag2) {
                        flag2 = true;
                        for (j = 0; j < 6; j++) {
                            if (flags[j * 7] <= 0) {
                                flag2 = false;
                                break;
                            }
                        }
                    }
                    if (!flag2) {
                        flags[k] = -1;
                    } else {
                        stateChanged = true;
                    }
                }
            }
        }
    }

    public void notifyListeners() {
        // Builds a fresh run: it loads saved state, empties the action queue and drops the enemies
        // before any position or timer is set.
        loadState();
        clearActionQueue();
        enemies = null;
        if (eventId2 >= 0 && achievementCounts[4] != 2) {
            boardOffset2 = 1;
        }
        enterLevel(boardOffset2);
        active = true;
        animPhase = 0;
        loadTables();
        timer2 = 0;
        actionCount = 0;
        player = null;
        player = new Player();
        alive = true;
        blockTimer = 0;
        for (int i = 0; i < bonusLevels.length; i++) {
            bonusLevels[i] = -1;
        }
        // recalcStats runs after spawning so attackStats[0] is ready for timerReset. A saved
        // highScore is capped at that value and used as the starting timer when positive. For
        // example, with attackStats[0] = 100 and highScore = 0, the timer starts at 100 and
        // highScore becomes 100.
        player.spawn(2, 0, 1, 0, 0, 100, 100);
        recalcStats();
        player.timerReset = attackStats[0];
        if (highScore > attackStats[0]) {
            highScore = attackStats[0];
        }
        player.timer = highScore <= 0 ? attackStats[0] : highScore;
        player.x = boardTop2;
        player.y = boardLeft2;
        highScore = player.timer;
        // Keeps the player at least 20 pixels from either board edge.
        if (player.x < 20) {
            player.x = 20;
            player.dirIndex = 1;
        }
        if (player.x > bottomEdge - 20) {
            player.x = bottomEdge - 20;
            player.dirIndex = 0;
        }
        player.form = (byte) level2;
        player.prevForm = (byte) chapterBonus;
        alive = true;
        blockTimer = 0;
        player.dirIndex = 0;
    }

    public void setNextState(byte index) {
        newGameFlag = index;
        connectSms = 0;
    }

    // Puts the action into the first free slot unless it repeats the previous one.
    public void queueAction(int idx) {
        for (int i = 0; i < actionQueue.length; i++) {
            if (actionQueue[i] < 0) {
                if (i == 0) {
                    actionQueue[i] = (byte) idx;
                } else if (i > 0 && actionQueue[i - 1] != idx) {
                    actionQueue[i] = (byte) idx;
                }
                break;
            }
        }
    }

    public void clearActionQueue() {
        for (int i = 0; i < actionQueue.length; i++) {
            actionQueue[i] = -1;
        }
        // Also resets newGameFlag to -1, so a pending state choice from setNextState is dropped.
        newGameFlag = -1;
    }

    public void loadStage(int entry) {
        // A negative entry means no event, and the previous key arrays are left untouched.
        if (entry < 0) {
            return;
        }
        pendingAction4 = 0;
        keyMask = 0L;
        keyCount = 0;
        activeKeys = null;
        keyValues = null;
        keyTimers = null;
        // Fresh arrays mean keys from the previous stage never carry over; every key not listed
        // stays false or 0.
        activeKeys = new boolean[18];
        keyValues = new int[18];
        keyTimers = new int[18];
        // Each triple sets one key. For example, {6, 0, 12} activates key 6 with value 12, which
        // updateScene reads as the goal tile. Key ids must be below 18.
        for (int i = 0; i < stageEvents[entry].length; i += 3) {
            activeKeys[stageEvents[entry][i]] = true;
            keyTimers[stageEvents[entry][i]] = stageEvents[entry][i + 1];
            keyValues[stageEvents[entry][i]] = stageEvents[entry][i + 2];
        }
    }

    public void applyKeys() {
        // The order matters because later keys overwrite form. Key 10 saves dashCharge in
        // savedPhase2, which finishTurn or resetInput restores, and it forces form 1 while
        // remembering the previous form. Keys 11, 2 and 12 then set form in turn.
        if (activeKeys[10]) {
            savedPhase2 = dashCharge;
            if (player.form != 1) {
                player.prevForm = player.form;
                player.form = 1;
            }
        }
        if (activeKeys[11]) {
            player.form = 0;
            player.prevForm = 1;
        }
        if (activeKeys[2]) {
            player.form = (byte) keyValues[2];
            player.prevForm = 1;
        }
        if (activeKeys[12]) {
            player.form = (byte) keyValues[12];
        }
        // layoutItems is skipped only for event 7 when buffer[14] is 35.
        if (eventId2 != 7 || buffer[14] != 35) {
            layoutItems();
        }
        changeScreen(4, 2);
        bossMode = true;
        selectedItem = itemTable[0][randomInRange(0, 2)];
    }

    public void finishTurn() {
        if (activeKeys[10]) {
            dashCharge = savedPhase2;
        }
        // Rewards scale the base values by the difficulty percentages, using integer division.
        // With base experience 50, base score 200, damage percent 120 and reward percent 10: entry
        // [3] = 60 - 50 = 10, entry [4] = 240 - 200 = 40, entry [5] = 20, entry [6] = 60 and entry
        // [7] = 260.
        changeScreen(11, 2);
        rewardPending = true;
        if (rewardPending) {
            rewardValues = new int[9];
            rewardValues[0] = difficulty;
            rewardValues[1] = GameData.stageCosts[(eventId2 * 4) + 2];
            rewardValues[2] = GameData.stageCosts[(eventId2 * 4) + 3];
            rewardValues[3] = ((rewardValues[1] * GameData.damagePercent[difficulty]) / 100) - rewardValues[1];
            rewardValues[4] = ((rewardValues[2] * GameData.damagePercent[difficulty]) / 100) - rewardValues[2];
            rewardValues[5] = (rewardValues[2] * GameData.rewardPercent[difficulty]) / 100;
            rewardValues[6] = rewardValues[1] + rewardValues[3];
            rewardValues[7] = rewardValues[2] + rewardValues[4] + rewardValues[5];
            if (difficulty == 2) {
                // Only difficulty 2 grants a bonus; otherwise entry [8] stays 0 and totalScore is
                // unchanged.
                rewardValues[8] = GameData.bonusTable[eventId2];
            }
            experience += rewardValues[6];
            score += rewardValues[7];
            totalScore += rewardValues[8];
            // eventId2 is cleared only while layoutItems runs and is restored afterwards, so the
            // checks below still see the finished event.
            int t = eventId2;
            eventId2 = -1;
            actionCount = 0;
            timer2 = 0;
            layoutItems();
            eventId2 = t;
            // activeCol advances but stops at the last column of the current stage-set row.
            if (++activeCol >= GameData.stageSets[activeRow].length) {
                activeCol = GameData.stageSets[activeRow].length - 1;
            }
            frameIndex2 = activeCol;
            // Slots that are multiples of 7 get 200 once they are cleared. Other slots get 100 at
            // exactly 1 or 10 clears and 0 at most other counts, while a count of 9 leaves
            // comboTimer unchanged.
            if (eventId2 % 7 == 0) {
                if (flags[eventId2] > 0) {
                    comboTimer = 200;
                }
            } else if (flags[eventId2] == 10) {
                comboTimer = 100;
            } else if (flags[eventId2] == 1 || flags[eventId2] == 9) {
                if (flags[eventId2] == 1) {
                    comboTimer = 100;
                }
            } else {
                comboTimer = 0;
            }
            // hp is recomputed before writeProgress, so the saved progress includes it.
            hp = computeScore();
            writeProgress();
        }
        bossMode = false;
    }

    public void updateScene() {
        // Opens the action menu when the current action entry's third column is 2 and canAdvance
        // allows it.
        if (actionReady && animFrame >= 0 && animFrame < GameData.actionTable.length && GameData.actionTable[animFrame][2] == 2 && canAdvance()) {
            enterMenu();
        }
        // Any result above 1 starts an 80-tick block, during which input-driven checks stop.
        if (pendingAction4 > 1 && alive) {
            alive = false;
            blockTimer = 80;
            enemyEngaged = false;
            cursorFlag = false;
        }
        if (!alive) {
            if (blockTimer > 0) {
                blockTimer--;
                // At tick 64, which is 16 ticks into the block, it queues action 3 for success and
                // action 4 otherwise.
                if (blockTimer == 64) {
                    queueAction(pendingAction4 == 2 ? 3 : 4);
                }
                return;
            }
            alive = true;
            // On success it records the clear overall and per difficulty, grants rewards and
            // refreshes statuses. Slots 0, 14 and 35 then open story menus; slot 35 picks menu 15
            // + chapter.
            if (pendingAction4 == 2) {
                flags[eventId2]++;
                extraCounters[(eventId2 * 3) + difficulty]++;
                finishTurn();
                refreshOptions();
                if (eventId2 == 0) {
                    openMenu(1);
                }
                if (eventId2 == 14) {
                    openMenu(4);
                }
                if (eventId2 == 35) {
                    openMenu(15 + chapter);
                }
                eventId2 = -1;
                return;
            }
            // On return it reloads the event keys and puts the player back at the saved zone and
            // position, with the same edge clamp as at spawn.
            if (pendingAction4 == 3) {
                resetInput();
                enterLevel(returnZone);
                player.x = returnX;
                player.y = returnY;
                if (player.x < 20) {
                    player.x = 20;
                    player.dirIndex = 1;
                }
                if (player.x > bottomEdge - 20) {
                    player.x = bottomEdge - 20;
                    player.dirIndex = 0;
                }
                return;
            }
            return;
        }
        // Key 6 succeeds as soon as the hero stands on the tile given by its value.
        if (activeKeys[6] && heroTile == keyValues[6]) {
            pendingAction4 = 2;
            return;
        }
        // Key 1 is a countdown. Starting at 300, it expires on the 301st tick, giving success if
        // key 15 is active and the return path otherwise.
        if (activeKeys[1]) {
            keyTimers[1]--;
            if (keyTimers[1] < 0) {
                pendingAction4 = (byte) (activeKeys[15] ? 2 : 3);
                return;
            }
        }
        // While the form differs, action 28 + value is requested every tick; queueAction only
        // suppresses it when it repeats the previous queue slot.
        if (activeKeys[2] && player.form != keyValues[2]) {
            queueAction((30 + keyValues[2]) - 2);
        }
        if (activeKeys[8] && keyValues[8] == 11 && keyCount < keyTimers[8]) {
            queueAction(36);
        }
        // Goal checks apply only while the current zone equals the event's goal zone.
        if (direction2 > 20 && activeKeys[7] && stageIndex == buffer[(eventId2 * 2) + 1]) {
            pendingAction4 = 2;
            return;
        }
        if (stageIndex == buffer[(eventId2 * 2) + 1]) {
            if (activeKeys[0] && canAdvance()) {
                pendingAction4 = 2;
                return;
            }
            if (activeKeys[3] && canAdvance()) {
                pendingAction4 = 2;
                return;
            }
            // Key 16 marks each landed enemy with ammo 4 and writes 0xd into the shared
            // enemyParams table, so the change persists beyond this stage. The stage succeeds once
            // every enemy has ammo 4.
            if (activeKeys[16]) {
                boolean flag = true;
                for (int i = 0; i < enemies.length; i++) {
                    if (enemies[i].ammo != 4 && enemies[i].landed) {
                        enemies[i].ammo = 4;
                        GameData.enemyParams[stageIndex][i][5] = 0xd;
                    }
                    if (enemies[i].ammo != 4) {
                        flag = false;
                    }
                }
                if (flag) {
                    pendingAction4 = 2;
                }
            }
            // Key 9 always ends the tick. If canAdvance holds, the return path is chosen.
            // Otherwise, when exactly one enemy with a positive timer remains, it is success if
            // that enemy's form matches the key value and the return path if not. With more
            // survivors, nothing is decided.
            if (activeKeys[9]) {
                if (canAdvance()) {
                    pendingAction4 = 3;
                } else {
                    int idx = 0;
                    int k = 0;
                    for (int t = 0; t < enemies.length; t++) {
                        if (enemies[t].timer > 0) {
                            idx++;
                            if (keyValues[9] == enemies[t].form) {
                                k++;
                            }
                        }
                    }
                    if (idx == 1 && k != 1) {
                        pendingAction4 = 3;
                    }
                    if (idx == 1 && k == 1) {
                        pendingAction4 = 2;
                    }
                }
                return;
            }
            // The default rule: at the goal zone without a tile key or pending reward, canAdvance
            // sends the stage down the return path.
            if (!activeKeys[6] && !hasReward && pendingAction4 != 2 && canAdvance()) {
                pendingAction4 = 3;
                return;
            }
        }
        // Key 17 succeeds once actionCount reaches its timer, and this check applies in any zone.
        if (activeKeys[17] && actionCount >= keyTimers[17]) {
            pendingAction4 = 2;
        }
    }

    public void setLoopMode(boolean flag) {
        // Chooses one of two fixed entry points and stores it as the return point that updateScene
        // uses for the return path.
        if (flag) {
            enterLevel(1);
            player.x = 110;
            player.y = 200;
            player.dirIndex = 1;
        } else {
            enterLevel(9);
            player.x = 48;
            player.y = 160;
            player.dirIndex = 0;
        }
        returnZone = stageIndex;
        returnX = player.x;
        returnY = player.y;
        player.action = 1;
        player.defaultAction = 0;
        player.update(player.defaultAction);
    }

    public void resetInput() {
        // Queues action 4, then reloads the current event's keys, which restarts every key timer.
        queueAction(4);
        loadStage(eventId2);
        if (activeKeys[10]) {
            dashCharge = savedPhase2;
        }
        bossMode = false;
    }

    public void handleKey(int key) {
        // While the event is active, any key outside the event's range cancels it; event 7 uses
        // the fixed range 30..35. For example, with the pair {12, 15}, key 12 starts the event,
        // keys 12 to 15 keep it going and key 16 resets it.
        if (bossMode) {
            if (eventId2 == 7) {
                if (key < 30 || key > 35) {
                    resetInput();
                }
            } else if (key < buffer[eventId2 * 2] || key > buffer[(eventId2 * 2) + 1]) {
                resetInput();
            }
        } else if (eventId2 >= 0 && key == buffer[eventId2 * 2]) {
            bossMode = true;
            queueAction(5);
            applyKeys();
        }
    }

    public void layoutItems() {
        clearHand();
        queueAction(9);
    }

    public boolean isSlotFree(int idx) {
        // Returns false if any enemy assigned to idx is still alive with a positive timer. With no
        // enemies, every slot is free.
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].reloading == idx && enemies[i].timer > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public void moveByType(int f) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].reloading == f) {
                // Each matching enemy restarts just off the left edge (-20) or the right edge
                // (bottomEdge + 20), chosen by the parity of nextRandom, keeping its y.
                enemies[i].reset(0, nextRandom() % 2 == 0 ? -20 : bottomEdge + 20, enemies[i].y);
            }
        }
    }

    public void checkCollisions2() {
        // Both indices are cleared every call, so they only reflect hits found in this pass.
        hitIndex = -1;
        hitSprite = -1;
        for (int i = 0; i < itemList.size(); i++) {
            Mover g = (Mover) itemList.elementAt(i);
            if (g.active) {
                // A mover counts as ahead when it lies up to centerX in the facing direction or up
                // to 10 pixels behind. Effect slot 0 is then moved 15 pixels to the side and 70
                // above it as a marker.
                if (g.canLeft && ((player.dirIndex == 1 && player.x - g.x < centerX && player.x - g.x > -10) || (player.dirIndex == 0 && g.x - player.x < centerX && g.x - player.x > -10))) {
                    hitSprite = i;
                    if (g.reverse == 0) {
                        effectPool[0].x = g.x + 15;
                    } else {
                        effectPool[0].x = g.x - 15;
                    }
                    effectPool[0].y = g.y - 70;
                }
                ((Mover) itemList.elementAt(i)).advance();
                // The reach box is 22 pixels wide on the facing side, from y - 8 to y + 4. On
                // overlap it records hitIndex, and it starts a focus effect centred 60 above the
                // mover only if none is active yet.
                if (g.canRight) {
                    int x1 = 0;
                    int y1 = 0;
                    int x2 = 0;
                    int y2 = 0;
                    if (player.dirIndex == 0) {
                        x1 = player.x;
                        x2 = player.x + 22;
                    } else {
                        x1 = player.x - 22;
                        x2 = player.x;
                    }
                    y1 = player.y - 8;
                    y2 = player.y + 4;
                    if (rectsOverlap(x1, y1, x2, y2, g.minX, g.minY, g.maxX, g.maxY)) {
                        hitIndex = i;
                        if (focusedSprite == -1) {
                            focusedSprite = findIdleUnit();
                            effectPool[focusedSprite].start(31, 0, g.minX + (((g.maxX - g.minX) / 2)), g.minY + (((g.maxY - g.minY) / 2)) - 60, -1, 0, 1);
                        }
                    }
                }
                if (player.wasTurning && g.canLeft) {
                    if (rectsOverlap(player.frame, player.skipped, player.comboCount, player.carry, g.minX, g.minY, g.maxX, g.maxY)) {
                        ((Mover) itemList.elementAt(i)).ended = false;
                        effectPool[findIdleUnit()].start(7, 0, g.x, g.y, 1, player.moveMode, 2);
                    }
                } else if (g.turnedBack && g.dir > 8) {
                    ((Mover) itemList.elementAt(i)).turnedBack = false;
                    itemList.addElement(new Mover());
                    ((Mover) itemList.elementAt(itemList.size() - 1)).start(g.dir - 8, 0, g.x, g.y, g.reverse, g.dir - 8 == 4 ? 1 : 0);
                }
            }
        }
        if (hitSprite < 0) {
            // With nothing ahead, the marker is parked off-screen.
            effectPool[0].x = -100;
        }
    }

    public void enterMenu() {
        // Saves the current scene as the place to return to before switching to screen 30.
        exitCounter = 5;
        nextPhase = lastScene;
        changeScreen(30, 2);
    }

    public void advanceCursor() {
        // In dialog mode only menu 4 at frame 21 acts: actionFlag 0 chooses chapter 2 with limit
        // 40 and menu 5, and any other value chooses chapter 1 with limit 41 and menu 6.
        if (dialogBusy) {
            if (menuItem == 4 && animFrame == 21) {
                if (actionFlag == 0) {
                    chapter = 2;
                    eventLimit = 40;
                    openMenu(5);
                } else {
                    chapter = 1;
                    eventLimit = 41;
                    openMenu(6);
                }
            }
        } else {
            // At frame 34, choice 0 sets lastItem from itemIds and disables the player; any other
            // choice places the player back at savedOffset in the current zone.
            if (animFrame == 34) {
                if (actionFlag == 0) {
                    lastItem = itemIds[climbState] - 1;
                    disabled = true;
                    actionReady = false;
                    animFrame = -1;
                } else {
                    disabled = false;
                    placePlayer(stageIndex, savedOffset);
                    enterLevel(stageIndex);
                    beginFadeOut();
                    actionReady = false;
                    animFrame = -1;
                }
            } else {
                if (animFrame == 82 && actionFlag == 0) {
                    placePlayer(fallbackScene, fallbackPhase);
                    enterLevel(fallbackScene);
                    beginFadeOut();
                }
                if (animFrame == 84) {
                    // Continuing costs 100 and needs strictly more than 100 score, so a score of
                    // exactly 100 finishes the round instead.
                    if (actionFlag == 0 && score > 100) {
                        score -= 100;
                        layoutItems();
                        clearActionQueue();
                        enterTable();
                        nextPhase = 4;
                    } else {
                        finishRound();
                        nextPhase = 5;
                    }
                }
                if (animFrame == 85 && actionFlag == 0) {
                    setLoopMode(chapter == 1);
                }
                if (animFrame == 86 && actionFlag == 0) {
                    // Frames 86 and 87 keep the old target in eventId and then send the screen to
                    // 34.
                    setState(8);
                    eventId = nextPhase;
                    nextPhase = 34;
                }
                if (animFrame == 87 && actionFlag == 0) {
                    setState(9);
                    eventId = nextPhase;
                    nextPhase = 34;
                }
                actionReady = false;
                animFrame = -1;
            }
        }
        // Every branch ends here, so each branch picks the destination only by setting nextPhase.
        changeScreen(nextPhase, 2);
    }

    public void openMenu(int layoutIndex) {
        // Menu scenes 22 and 30 never overwrite bossIndex, so it keeps the last scene before any
        // menu.
        if (lastScene != 22 && lastScene != 30) {
            bossIndex = lastScene;
        }
        dialogBusy = true;
        setMenuItem(layoutIndex);
        changeScreen(22, 2);
    }

    public void setMenuItem(int layoutIndex) {
        menuItem = (byte) layoutIndex;
        menuType = GameData.menuTable[layoutIndex][3];
        menuGroup = GameData.menuTable[layoutIndex][1];
        // The camera is kept between the minimum and 0, where the minimum is the screen size minus
        // the menu extent. For example, a width of 240 with an extent of 400 gives minCameraX =
        // -160.
        minCameraX = screenWidth - GameData.menuOffsets[menuGroup][0];
        minCameraY = screenHeight - GameData.menuOffsets[menuGroup][1];
        menuScroll = 0;
        eventStep = 0;
        dirty = true;
        menuFrame = GameData.menuTable[layoutIndex][4];
        if (menuType == 0) {
            frameCount = 0;
            frameCount2 = (byte) (frameTable[menuFrame].length - 1);
        }
        if (cameraX > 0) {
            cameraX = 0;
        }
        if (cameraY > 0) {
            cameraY = 0;
        }
        if (cameraX < minCameraX) {
            cameraX = minCameraX;
        }
        if (cameraY < minCameraY) {
            cameraY = minCameraY;
        }
        if (menuType == 0) {
            menuLoaded = false;
            areas = null;
            // Layout 2 starts at centerX - 177, clamped to the minimum, while other scrolling
            // layouts start at -centerX without a clamp.
            if (layoutIndex == 2) {
                cameraX = centerX - 177;
                if (cameraX < minCameraX) {
                    cameraX = minCameraX;
                }
            } else {
                cameraX = -centerX;
            }
        } else if (menuType == 1) {
            focusIndex2 = GameData.menuAnim[menuFrame];
            if (layoutIndex != 5 && layoutIndex != 6) {
                areas = null;
                // The first short is the area count, followed by four shorts per area: three start
                // arguments and an index into spriteIds.
                short[] frames = GameData.spriteLayouts[GameData.menuTable[layoutIndex][4]];
                areas = new Walker[frames[0]];
                for (int i = 0; i < areas.length; i++) {
                    areas[i] = new Walker();
                    areas[i].start(frames[1 + (i * 4)], frames[2 + (i * 4)], frames[3 + (i * 4)], GameData.spriteIds[frames[4 + (i * 4)]]);
                }
            } else {
                // Layouts 5 and 6 reuse the areas already built, so areas must exist from an
                // earlier menu. They shift each sprite index by 9 * (layoutIndex - 4), which is 9
                // for layout 5 and 18 for layout 6, and a kind2 of 0 is started as 1.
                short[] frames = GameData.spriteLayouts[GameData.menuTable[4][4]];
                for (int i = 0; i < areas.length; i++) {
                    areas[i].start(areas[i].kind2 == 0 ? 1 : (int) areas[i].kind2, areas[i].x, areas[i].y, GameData.spriteIds[frames[4 + (i * 4)] + (9 * (layoutIndex - 4))]);
                }
            }
            // Centres the camera on the focus area; this position is not clamped to the limits.
            cameraX = centerX - areas[focusIndex2].x;
            cameraY = centerY - areas[focusIndex2].y;
        } else if (menuType == 2) {
        }
    }
}
