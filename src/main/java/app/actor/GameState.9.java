/*
 * Holds the game's shared mutable state and the per-frame logic that drives it. updateCamera runs
 * cutscenes, updateStepSequence runs guided stages, updateWaves runs a scrolling wave sequence,
 * and a small timed-effect buffer is kept alongside them. onSent is the SendListener callback: it
 * applies the reward or fallback for the send that curSubscriptionNum refers to, then persists the
 * flags. Flags and counters go to one record store and hp to another, each kept in record 1 with a
 * fixed field order. On a first run, initSaveData must run before writeAchievementFlags or
 * loadSettings, because it is the only shown code that allocates the flag arrays.
 */
package app.actor;

import app.sms.SendListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class GameState implements SendListener {
    public byte countHints = 0;
    public int centerX;
    public int centerY;
    /**
     * One counter per send index, indexed by curSubscriptionNum. A successful send increments its
     * entry, and onSent grants one-time rewards when an entry reaches exactly 2. Indices 4 and 10
     * start at 0, so for them that happens on the second success. The entries are persisted as
     * single bytes.
     */
    public byte[] achievements = {-1, -1, -1, -1, 0, -1, -1, -1, -1, -1, 0, -1};
    /**
     * In stage mode 0, guide steps 0 to 4 finish when this equals the step index. onSent resets it
     * to -1.
     */
    int pendingAction;
    boolean isSMSSent;
    public final byte baseKind;
    public final byte lineKind;
    public final byte keyKind;
    public final byte itemKind;
    public final byte questKind;
    public final byte axisKind;
    public int nextDialog;
    public int transActor;
    public int worldX;
    public int storyID;
    public byte endRoute;
    public byte endScene;
    public byte endText;
    public Actor player;
    public Actor[] actors;
    private RecordStore rs;
    public int hp;
    public byte[][] tileGrid;
    public int frameCounter;
    final byte animKind;
    public int stage;
    public int subStage;
    public boolean stageCleared;
    public int p10Cmd;
    public int p9Cmd;
    public int currentIndex_1;
    public int currentIndex_2;
    public int highScore;
    public int score;
    public int prePoint;
    public byte dashCharge;
    public int chapter;
    public byte chapterId;
    public int[] p2Flags;
    public int[] p2Bests;
    public int[] p2Points;
    public int countMsg;
    private final byte slotKind;
    private final byte recordKind;
    public byte selectedSlot;
    public byte p10State;
    public boolean[] levelFlags;
    public Enemy[] enemy;
    public byte menuMode;
    public byte stageMode;
    public byte dialogMode;
    public byte savedCharge;
    public byte viewMode;
    public boolean isWave;
    public byte[] exitLinks;
    public byte pauseMode;
    public boolean isPressed;
    public byte[] levelOrder;
    public Vector listData;
    public byte pStage;
    public boolean isPress;
    public byte nextAction;
    public byte showBlack;
    /**
     * Actors ticked by updateCamera during a cutscene. The camera follows the entry at showState.
     */
    public CutsceneActor[] levelUp;
    public int backScreen;
    public int cameraX;
    public int cameraY;
    public int minCameraX;
    public int minCameraY;
    public boolean isAllFinish;
    public int showTimer;
    /**
     * Index of the next (time, stage) pair in the active cueTable row.
     */
    public int continuePlay;
    public boolean isTrigger;
    public byte cutsceneMode;
    public byte showState;
    public boolean gotFlag;
    public boolean isMenuOpen;
    public boolean showAnswerButton;
    /**
     * Completion count per stage mode. updateStepSequence shows the answer button while any entry
     * is still zero.
     */
    public int[] p2HScore;
    public byte menuState;
    public byte p2Level;
    public byte p2CurLevel;
    public boolean pauseRequested;
    public byte pauseStep;
    public boolean hasSave;
    /**
     * Index of the active guide step in enemy. Each step is an Enemy that is active only while it
     * is current.
     */
    public byte curNumEnemy;
    /**
     * Frames since the current guide step began, reset to 0 on each step change.
     */
    public int curEnemyTimer;
    public boolean moving;
    public boolean scrolling;
    public Animator[] waveAnim;
    public int showWorld;
    /**
     * Per-speed delay in frames, indexed by curWaveInt. advanceWave reads index 9, so it needs at
     * least ten entries.
     */
    public final byte[] mainTime_step;
    public byte curWaveInt;
    public byte nextWaveInt;
    public int[] rampGap;
    public byte climbState;
    public byte[][] pic_step;
    /**
     * showWorld frame at which each climbState ends. It is read at index climbState before the
     * bound check, so it needs an entry at index 7 as well.
     */
    public short[] mainTime_wave;
    public int currentPic;
    public boolean escaping;
    public byte escapingScene;
    public boolean menuVisible;
    public int showState2;
    public int msgType1;
    public byte lastKind;
    // Pairs of (remaining time, effect value); a negative time marks a free slot.
    public short[] aops_soundMode;
    private RecordStore rs2;
    /**
     * Persisted hint flags. Entry 0 is set on first run, and entries are opened by sends of index
     * 1 and 4.
     */
    private boolean[] openedHints;
    public boolean[] gotAchievement;
    public boolean[] openedAchievements;
    public int countUpdateTime;
    public byte state2;
    public byte curSubscriptionNum;
    public boolean achievement9Received;
    private byte[] recordBuffer;
    public int delayedCurrentMoneyInt;
    /**
     * Indexed as [chapterId - 1][chapter]. Even positions hold stage ids that endRound2 matches
     * against stage.
     */
    public byte[][][] zoneTable;

    /**
     * Places the camera so the followed cutscene actor sits at (centerX, centerY), clamped to the
     * range [min, 0] on each axis. For example, centerX 120 and posX 300 give -180, which becomes
     * -100 if minCameraX is -100.
     */
    public void updateCamera() {
        cameraX = centerX - levelUp[showState].posX;
        cameraY = centerY - levelUp[showState].posY;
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

        // Assumed true and cleared by any actor that has not finished, so confirmChoice fires only
        // once every actor reports done.
        isAllFinish = true;
        showTimer++;
        switch(showBlack) {
        case 0:
            // In cutscene 0 the followed actor flips direction on frames 60 and 106.
            if (showTimer == 60) {
                levelUp[showState].dirSign = 0;
            }

            if (showTimer == 106) {
                levelUp[showState].dirSign = 1;
            }
            break;
        default:
            break;
        }

        // Each cueTable row is a list of (time, stage) pairs. Once showTimer passes the time of
        // the current pair, its stage is loaded into pStage before enterMenu runs. Triggering
        // stops when no full pair remains: with a row of length 4, continuePlay 2 gives index 5 >=
        // 4, so isTrigger clears.
        if (isTrigger && showTimer > GameData.cueTable[showBlack][continuePlay * 2]) {
            pStage = (byte)GameData.cueTable[showBlack][continuePlay * 2 + 1];
            enterMenu();
            ++continuePlay;
            if (continuePlay * 2 + 1 >= GameData.cueTable[showBlack].length) {
                isTrigger = false;
            }
        }

        for(int i = 0; i < levelUp.length; ++i) {
            levelUp[i].tick(levelUp[i].cmd);
            if (!levelUp[i].done) {
                isAllFinish = false;
            }
        }

        if (isAllFinish) {
            confirmChoice();
        }

    }

    public void tickHook() {
    }

    /**
     * Resolves the end of a cutscene from nextAction. 5 and 6 open menus 7 and 8. Any other value
     * returns to backScreen, and values 2 and 0 then have extra effects.
     */
    public void confirmChoice() {
        if (nextAction == 5) {
            openMenu(7);
            isPress = false;
        } else if (nextAction == 6) {
            openMenu(8);
            isPress = false;
        } else {
            changeScreen(backScreen, 2);
            isPressed = false;
            if (nextAction == 2) {
                // nextAction is cleared before doStoryText so the later check for 0 cannot match.
                nextAction = -1;
                doStoryText(true);
            }

            if (nextAction == 0) {
                // Value 0 resets both command values to 0 and both indices to 1.
                p9Cmd = 0;
                p10Cmd = 0;
                currentIndex_1 = 1;
                currentIndex_2 = 1;
            }

        }
    }

    /**
     * Switches the story between two branches. It swaps exitLinks 14 and 15 between 35 and 30 and
     * overwrites the three CString entries 21 to 23 with that branch's text. The escape branch
     * also enters level 35 and places the player at (288, 128) facing 1 with default action 0.
     */
    public void doStoryText(boolean escape) {
        if (escape) {
            exitLinks[14] = 35;
            exitLinks[15] = 30;
            GameData.CString[21] = "\u8131\u72f1(\u4e3b\u7ebf)";
            GameData.CString[22] = "\u600e\u80fd\u5c31\u8fd9\u6837\u88ab\u9677\u5bb3\uff01\u60f3\u529e\u6cd5\u79bb\u5f00\u76d1\u72f1\uff0c\u5bfb\u627e\u8428\u59c6\uff01";
            GameData.CString[23] = "\u8d81\u4e71\u9003\u51fa\u76d1\u72f1\u3002";
            isWave = false;
            enterLevel(35);
            player.posX = 288;
            player.posY = 128;
            player.facing = 1;
            player.defaultAction = 0;
        } else {
            exitLinks[14] = 30;
            exitLinks[15] = 35;
            GameData.CString[21] = "\u5165\u72f1(\u4e3b\u7ebf)";
            GameData.CString[22] = "\u6211\u5f88\u9057\u61be\uff0c\u6770\u514b\u3002\u4f46\u662f\u4f5c\u4e3a\u4f63\u5175\u6211\u4eec\u5fc5\u987b\u9075\u5b88\u6cd5\u5f8b\uff01\u4f60\u88ab\u5ba3\u5224\u4e86\u3002\u73b0\u5728\u524d\u5f80\u76d1\u72f1\u5f00\u59cb\u4f60\u7684\u5211\u671f\u5427\u3002\u795d\u4f60\u597d\u8fd0\u3002";
            GameData.CString[23] = "\u8fdb\u5165\u76d1\u72f1\u670d\u5211\u3002";
            isWave = false;
        }
    }

    /**
     * Picks the ending from gotFlag: all three end fields become 1 if it is set, otherwise 0.
     */
    public void exitGame() {
        changeScreen(2, 2);
        if (gotFlag) {
            endRoute = 1;
            endScene = 1;
            endText = 1;
        } else {
            endRoute = 0;
            endScene = 0;
            endText = 0;
        }
    }

    public void enterPauseMenu() {
        changeScreen(31, 2);
        clearActionQueue();
        pauseRequested = false;
        pauseStep = 0;
    }

    /**
     * Starts the guided stage selected by p2Level. menuState must be set before loadStageActors,
     * which sizes the step list from guideSteps[menuState]. Actor slot 1 is reset to inactive with
     * its timer reloaded. Modes 0, 1 and 2 then restart it from actorSetup, whose columns are
     * passed in the order 0, 5, 4, 3, 7, 1, 2. Modes 2, 3 and 7 add one Mover, built from
     * itemSetup row 1 (modes 2 and 7) or row 0 (mode 3). Mode 1 also restores dashCharge from
     * savedCharge.
     */
    public void enterStage() {
        menuState = p2Level;
        isMenuOpen = true;
        stageMode = 2;
        loadStageActors();
        changeScreen(5, 2);
        clearActionQueue();
        queueAction(18);
        listData.setSize(0);
        actors[1].active = false;
        actors[1].timerCnt = actors[1].timerReset;
        actors[1].action = 0;
        int slot = 1;
        switch(menuState) {
        case 2:
            actors[slot].start(GameData.actorSetup[stage][slot][0], GameData.actorSetup[stage][slot][5], GameData.actorSetup[stage][slot][4], GameData.actorSetup[stage][slot][3], GameData.actorSetup[stage][slot][7], GameData.actorSetup[stage][slot][1], GameData.actorSetup[stage][slot][2]);
            listData.addElement(new Mover());
            ((Mover)listData.elementAt(0)).start(GameData.itemSetup[stage][1][0], 0, GameData.itemSetup[stage][1][1], GameData.itemSetup[stage][1][2], GameData.itemSetup[stage][1][3], GameData.itemSetup[stage][1][4]);
            break;
        case 3:
            listData.addElement(new Mover());
            ((Mover)listData.elementAt(0)).start(GameData.itemSetup[stage][0][0], 0, GameData.itemSetup[stage][0][1], GameData.itemSetup[stage][0][2], GameData.itemSetup[stage][0][3], GameData.itemSetup[stage][0][4]);
            break;
        // Mode 7 falls through into the empty cases and ends at their break.
        case 7:
            listData.addElement(new Mover());
            ((Mover)listData.elementAt(0)).start(GameData.itemSetup[stage][1][0], 0, GameData.itemSetup[stage][1][1], GameData.itemSetup[stage][1][2], GameData.itemSetup[stage][1][3], GameData.itemSetup[stage][1][4]);
        case 4:
        case 5:
        case 6:
        default:
            break;
        case 0:
        case 1:
            actors[slot].start(GameData.actorSetup[stage][slot][0], GameData.actorSetup[stage][slot][5], GameData.actorSetup[stage][slot][4], GameData.actorSetup[stage][slot][3], GameData.actorSetup[stage][slot][7], GameData.actorSetup[stage][slot][1], GameData.actorSetup[stage][slot][2]);
            if (menuState == 1) {
                dashCharge = savedCharge;
            }
        }
        // Applied in every mode, after the switch.
        actors[1].behavior = 3;
    }

    /**
     * Builds one Enemy per entry of guideSteps[menuState], each started from that entry. Only the
     * first is active, so the guide always begins at step 0.
     */
    public void loadStageActors() {
        curNumEnemy = 0;
        curEnemyTimer = 0;
        enemy = null;
        enemy = new Enemy[GameData.guideSteps[menuState].length];
        for(int i = 0; i < enemy.length; i++) {
            enemy[i] = new Enemy();
            enemy[i].start(GameData.guideSteps[menuState][i], 0, 0, 0, -1, 0, 4);
            enemy[i].active = i == 0;
        }
    }

    /**
     * Runs one frame of the guided stage. It steps every guide Enemy, then tests the completion
     * condition of the current step (curNumEnemy) for the current mode. For example, mode 0 step 6
     * completes once curEnemyTimer exceeds 60, which is the 61st frame of that step. Modes with no
     * case, such as 6, never complete a step here.
     */
    public void updateStepSequence() {
        ++curEnemyTimer;
        if (enemy != null) {
            for(int i = 0; i < enemy.length; ++i) {
                enemy[i].step();
            }
        }

        boolean stepDone = false;
        switch(menuState) {
        case 0:
            if (curNumEnemy == 0 && pendingAction == 0) {
                stepDone = true;
            }

            if (curNumEnemy == 1 && pendingAction == 1) {
                stepDone = true;
            }

            if (curNumEnemy == 2 && pendingAction == 2) {
                stepDone = true;
            }

            if (curNumEnemy == 3 && pendingAction == 3) {
                stepDone = true;
            }

            if (curNumEnemy == 4 && pendingAction == 4) {
                stepDone = true;
            }

            if (curNumEnemy == 5 && actors[1].health <= 0) {
                stepDone = true;
            }

            if (curNumEnemy == 6 && curEnemyTimer > 60) {
                stepDone = true;
            }
            break;
        case 1:
            if (curNumEnemy == 0 && player.animId == 13) {
                stepDone = true;
            }

            if (curNumEnemy == 1 && actors[1].health <= 0) {
                stepDone = true;
            }
            break;
        case 2:
            if (curNumEnemy == 0 && player.animId == 12) {
                stepDone = true;
            }

            if (curNumEnemy == 1 && actors[1].health <= 0) {
                stepDone = true;
            }
            break;
        case 3:
            // Step 0 of mode 3 waits until an active Mover of type 12 exists. Step 1 waits until
            // no active Mover of type 4 remains.
            if (curNumEnemy == 0 && countInList(12)) {
                stepDone = true;
            }

            if (curNumEnemy == 1 && !countInList(4)) {
                stepDone = true;
            }
            break;
        case 4:
            if (transActor == 14 && curNumEnemy == 0) {
                stepDone = true;
            }

            if (curNumEnemy == 1 && curEnemyTimer > 60) {
                stepDone = true;
            }

            if (curNumEnemy == 2 && curEnemyTimer > 60) {
                stepDone = true;
            }

            if (curNumEnemy == 3 && curEnemyTimer > 60) {
                stepDone = true;
            }
            break;
        case 5:
            if (curNumEnemy == 0 && transActor == 18) {
                stepDone = true;
            }
            break;
        // Mode 7 falls through to the empty cases after its two checks.
        case 7:
            if (curNumEnemy == 0 && curEnemyTimer > 100) {
                stepDone = true;
            }

            if (curNumEnemy == 1 && curEnemyTimer > 60) {
                stepDone = true;
            }
        case 6:
        default:
            break;
        }
        if (stepDone) {
            // Finishing a step deactivates it and resets the step timer. The next step is
            // activated, or the stage completes if this was the last one.
            enemy[curNumEnemy++].active = false;
            curEnemyTimer = 0;
            if (curNumEnemy >= enemy.length) {
                queueAction(19);
                isMenuOpen = false;
                player.timerCnt = highScore;
                // Completion is recorded under menuState before menuState is set to -1, so this
                // order matters. The stage also adds 10 to both score and prePoint.
                p2HScore[menuState]++;
                score += 10;
                prePoint += 10;
                menuState = -1;
                showAnswerButton = false;
                for(int i = 0; i < p2HScore.length; i++) {
                    if (p2HScore[i] <= 0) {
                        showAnswerButton = true;
                    }
                }

                clearHand();
                // Advances the next guided stage, capped at mode 7.
                ++p2Level;
                if (p2Level >= 8) {
                    p2Level = 7;
                }

                p2CurLevel = p2Level;
            } else {
                enemy[curNumEnemy].active = true;
            }

        }
    }

    /**
     * Reports whether listData holds an active Mover of the given type. It returns false for a
     * null or empty list.
     */
    public boolean countInList(int type) {
        if (listData == null) {
            return false;
        } else {
            for(int i = 0; i < listData.size(); i++) {
                if (((Mover)listData.elementAt(i)).type == type && ((Mover)listData.elementAt(i)).active) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Resets the wave sequence. Each animator starts from pic_step row 0 at y 106 and at the
     * matching x from rampGap, so waveAnim may hold at most five animators. The frame counter,
     * speed index, delay and phase all return to 0.
     */
    public void initWaves() {
        scrolling = false;
        rampGap = new int[]{1237, 1477, 1669, 1861, 2053};
        for(int i = 0; i < waveAnim.length; i++) {
            waveAnim[i] = new Animator();
            waveAnim[i].start(pic_step[0][i], 0, rampGap[i], 106, 0);
        }

        showWorld = 0;
        curWaveInt = 0;
        nextWaveInt = 0;
        climbState = 0;
    }

    /**
     * Enters the phase now in climbState by restarting every animator with that phase's pic_step
     * row while keeping its x. Phase 1 starts at speed index 9, which phase 2 counts down. Phase 5
     * starts at 0, which phase 6 counts up.
     */
    public void advanceWave() {
        for(int i = 0; i < waveAnim.length; i++) {
            waveAnim[i].start(pic_step[climbState][i], 0, waveAnim[i].posX, 106, 0);
        }

        if (climbState == 1) {
            curWaveInt = 9;
            nextWaveInt = mainTime_step[curWaveInt];
        }

        if (climbState == 5) {
            curWaveInt = 0;
            nextWaveInt = mainTime_step[curWaveInt];
        }

    }

    /**
     * Scrolls every wave animator left by offset pixels.
     */
    public void setCursor(int offset) {
        for(int i = 0; i < waveAnim.length; i++) {
            waveAnim[i].posX -= offset;
        }

    }

    /**
     * Runs one frame of the wave sequence, using showWorld as the frame counter. It restarts at
     * frame 1500, or at 650 when menuVisible is set.
     */
    public void updateWaves() {
        if (showWorld >= 1500) {
            initWaves();
        }

        if (menuVisible) {
            if (showWorld > 650) {
                initWaves();
                stage = showState2;
            } else if (showWorld == 200) {
                menuVisible = false;
                placePlayer(showState2, msgType1);
                enterLevel(showState2);
                beginFadeOut();
            }
        }

        scrolling = showWorld < 690;
        if (moving && (showWorld == 0 || showWorld == 560)) {
            currentPic = 130;
        }

        // The phase advances when showWorld reaches that phase's end frame, up to phase 7.
        if (showWorld == mainTime_wave[climbState] && climbState < 7) {
            climbState++;
            advanceWave();
        }

        showWorld++;
        // In phases 2 and 6 the scroll speed in pixels per frame equals curWaveInt. Each speed
        // holds for mainTime_step[curWaveInt] frames before stepping by -1 (phase 2) or +1 (phase
        // 6). For example, from speed 9 the next value is 8, with a delay of mainTime_step[8] - 1.
        if (climbState == 2 || climbState == 6) {
            nextWaveInt--;
            if (nextWaveInt < 0) {
                curWaveInt += climbState == 2 ? -1 : 1;
                if (curWaveInt >= 0 && curWaveInt < mainTime_step.length) {
                    nextWaveInt = mainTime_step[curWaveInt];
                    nextWaveInt--;
                }
            }

            setCursor(curWaveInt);
        }

        // Phases 3 and 5 animate in place. Phases 1 and 7 scroll at a fixed 10 pixels per frame.
        if (climbState == 3 || climbState == 5) {
            for(int i = 0; i < waveAnim.length; i++) {
                waveAnim[i].step();
            }
        } else if (climbState == 1 || climbState == 7) {
            setCursor(10);
        }

    }

    /**
     * Sets escaping when the current stage appears at an even position of the chapter's zoneTable
     * row, and stores that position in escapingScene. A negative chapter or chapter 36 skips the
     * search. chapterId must be at least 1.
     */
    public void endRound2() {
        escaping = false;
        escapingScene = 0;
        if (chapter >= 0 && chapter != 36) {
            for(int i = 0; i < zoneTable[chapterId - 1][chapter].length; i += 2) {
                if (zoneTable[chapterId - 1][chapter][i] == stage) {
                    escaping = true;
                    escapingScene = (byte)i;
                    break;
                }
            }

        }
    }

    /**
     * Marks every pair free by setting every short, time and value alike, to -1.
     */
    public void clearTimedEffects() {
        for(int i = 0; i < aops_soundMode.length; i++) {
            aops_soundMode[i] = -1;
        }

    }

    /**
     * Looks for a free pair while scanning the pairs and decrementing each one's time. The first
     * pair whose time goes negative, expired or free, receives the new entry. Pairs after that one
     * are not aged by this call.
     */
    public void addTimedEffect(int value) {
        int i;
        for(i = 0; i < aops_soundMode.length; i += 2) {
            --aops_soundMode[i];
            if (aops_soundMode[i] < 0) {
                break;
            }
        }

        // No free slot: drop the oldest entry and append at the end.
        if (i >= aops_soundMode.length) {
            for(int j = 2; j < aops_soundMode.length; j += 2) {
                i = j - 2;
                aops_soundMode[i] = aops_soundMode[j];
                aops_soundMode[i + 1] = aops_soundMode[j + 1];
            }
        }

        // The new pair's time is taken from lastKind.
        aops_soundMode[i] = (short)lastKind;
        aops_soundMode[i + 1] = (short)value;
    }

    /**
     * Ages every pair by one tick. A pair whose time goes negative is treated as free by
     * addTimedEffect.
     */
    public void tickTimedEffects() {
        for(int i = 0; i < aops_soundMode.length; i += 2) {
            --aops_soundMode[i];
        }

    }

    /**
     * State 3 means the send succeeded and 2 means it failed. A failed send of index 0 deals cards
     * and moves storyID to nextDialog.
     */
    public void onSent(String phone, String message, String detail, boolean succeeded) {
        state2 = (byte)(succeeded ? 3 : 2);
        if (state2 == 3) {
            achievements[curSubscriptionNum]++;
        }

        if (state2 == 2 || state2 == 0) {
            switch(curSubscriptionNum) {
            case 0:
                dealCards();
                storyID = nextDialog;
                break;
            default:
                break;
            }
        }

        if (state2 == 3 && achievements[curSubscriptionNum] == 2) {
            switch(curSubscriptionNum) {
            case 4:
                if (countHints < 1) {
                    ++countHints;
                    openedHints[1] = true;
                }

                score += 5000;
                break;
            case 10:
                achievement9Received = true;
                break;
            default:
                break;
            }
        }

        // Per-index rewards for every successful send, applied after the one-time checks above.
        if (state2 == 3) {
            switch(curSubscriptionNum) {
            case 0:
                // Index 0 revives the player with 50 health and its timer reloaded, and adds 2000
                // to score.
                player.timerCnt = player.timerReset;
                player.health = 50;
                player.action = 0;
                player.defaultAction = 0;
                player.update(player.defaultAction);
                delayedCurrentMoneyInt = 50;
                score += 2000;
                countMsg++;
                break;
            case 1:
                score += 2000;
                // Under story 20, index 1 opens hint p9Cmd unless that is 1. Otherwise it opens
                // the level's hint slot and enters level showState2.
                if (storyID == 20) {
                    if (p9Cmd != 1) {
                        openedHints[p9Cmd] = true;
                        openTableMenu();
                    }
                } else {
                    openedHints[GameData.hintSlots[showState2]] = true;
                    placePlayer(showState2, msgType1);
                    enterLevel(showState2);
                    beginFadeOut();
                }
                break;
            case 2:
                gotAchievement[p10State] = true;
                countMsg++;
                break;
            case 3:
                openedAchievements[p10State] = true;
                countMsg++;
                break;
            case 4:
            case 10:
            default:
                break;
            case 5:
                countMsg++;
                if (storyID == 19) {
                    p2Bests[p10State * 2]++;
                    p2Bests[p10State * 2 + 1] = 0;
                    recalcStats();
                    prepareSlots();
                }

                if (storyID == 27) {
                    // Story 27 raises p2Bests[14] up to 4. After that, each success goes to
                    // p2Points[7] instead.
                    if (p2Bests[14] < 4) {
                        p2Bests[14]++;
                    } else {
                        p2Points[7]++;
                    }

                    recalcStats();
                    prepareSingleSlot();
                    player.timerCnt = player.timerReset;
                }

                if (storyID == 32) {
                    p2Points[p10State]++;
                    recalcStats();
                    updateAvailability();
                }
                break;
            case 6:
                gotAchievement[7] = true;
                countMsg++;
                break;
            case 7:
                countUpdateTime += 30000;
                break;
            case 8:
                score += 10000;
                break;
            case 9:
                countMsg += 10;
                break;
            }
        }

        // Runs after every send, successful or not. It persists the flags, clears the pending
        // action, sets isSMSSent and runs whatever is pending.
        writeAchievementFlags();
        clearHand();
        pendingAction = -1;
        isSMSSent = true;
        runPending();
    }

    /**
     * A next record ID of 1 means the store has never held a record. Only then does it allocate
     * the flag arrays with defaults and add a one-byte placeholder, so that record 1 exists for
     * setRecord to replace. Exceptions are printed and otherwise ignored.
     */
    public void initSaveData() {
        try {
            rs2 = RecordStore.openRecordStore("duanxin", true);
            if (rs2.getNextRecordID() == 1) {
                openedHints = new boolean[7];
                gotAchievement = new boolean[8];
                openedAchievements = new boolean[8];
                countUpdateTime = 0;
                openedHints[0] = true;
                openedAchievements[7] = true;
                countHints = 0;
                byte data[] = new byte[1];
                rs2.addRecord(data, 0, data.length);
                writeAchievementFlags();
            }

            rs2.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Replaces record 1 with, in order: the hint, achievement and opened flags as booleans,
     * countUpdateTime as an int, countHints, the achievements bytes and achievement9Received. With
     * the shown lengths that is 7 + 8 + 8 + 4 + 1 + 12 + 1 = 41 bytes. loadSettings must read in
     * the same order.
     */
    public void writeAchievementFlags() {
        try {
            rs2 = RecordStore.openRecordStore("duanxin", true);
            ByteArrayOutputStream data = null;
            data = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(data);
            int i;
            for(i = 0; i < openedHints.length; ++i) {
                os.writeBoolean(openedHints[i]);
            }

            for(i = 0; i < gotAchievement.length; ++i) {
                os.writeBoolean(gotAchievement[i]);
            }

            for(i = 0; i < openedAchievements.length; ++i) {
                os.writeBoolean(openedAchievements[i]);
            }

            os.writeInt(countUpdateTime);
            os.writeByte(countHints);

            for(i = 0; i < achievements.length; ++i) {
                os.writeByte(achievements[i]);
            }

            os.writeBoolean(achievement9Received);
            byte buf[] = data.toByteArray();
            rs2.setRecord(1, buf, 0, buf.length);
            os.close();
            data.close();
            rs2.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads record 1 back in the order writeAchievementFlags writes it, into arrays that must
     * already be allocated. A short record ends in an exception that is printed. Fields read
     * before the failure keep their new values, and the rest keep their old ones.
     */
    public void loadSettings() {
        try {
            rs2 = RecordStore.openRecordStore("duanxin", true);
            byte buf[] = rs2.getRecord(1);
            ByteArrayInputStream data = new ByteArrayInputStream(buf);
            DataInputStream is = new DataInputStream(data);
            int i;
            for(i = 0; i < openedHints.length; ++i) {
                openedHints[i] = is.readBoolean();
            }

            for(i = 0; i < gotAchievement.length; ++i) {
                gotAchievement[i] = is.readBoolean();
            }

            for(i = 0; i < openedAchievements.length; ++i) {
                openedAchievements[i] = is.readBoolean();
            }

            countUpdateTime = is.readInt();
            countHints = is.readByte();

            for(i = 0; i < achievements.length; ++i) {
                achievements[i] = is.readByte();
            }

            achievement9Received = is.readBoolean();
            is.close();
            data.close();
            rs2.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Creates record 1 of the "save" store on first use, as a one-byte placeholder, then
     * overwrites it with hp. Failures are ignored.
     */
    private void saveProgressSafe() {
        try {
            rs = RecordStore.openRecordStore("save", true);
            if (rs.getNumRecords() <= 0) {
                byte buf[] = new byte[1];
                buf[0] = 0;
                rs.addRecord(buf, 0, buf.length);
                writeProgress();
            }
        } catch (RecordStoreException ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreNotOpenException ex) {
            } catch (RecordStoreException ex) {
            }

        }

    }

    /**
     * Stores hp as a 4-byte big-endian int in record 1, which must already exist. Store and stream
     * errors are silently ignored.
     */
    private void writeProgress() {
        try {
            rs = RecordStore.openRecordStore("save", true);
            ByteArrayOutputStream byteOut = null;
            byteOut = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(byteOut);

            try {
                os.writeInt(hp);
                byte buf[] = byteOut.toByteArray();
                rs.setRecord(1, buf, 0, buf.length);
                os.close();
                byteOut.close();
            } catch (IOException ex) {
            }
        } catch (RecordStoreException ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreNotOpenException ex) {
            } catch (RecordStoreException ex) {
            }

        }

    }

    /**
     * Loads hp from the first four bytes of record 1. On any failure hp keeps its current value.
     */
    private void readProgress() {
        try {
            rs = RecordStore.openRecordStore("save", true);
            int bufSize = rs.getRecordSize(1);
            byte buf[] = new byte[bufSize];
            buf = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            DataInputStream is = new DataInputStream(bais);

            try {
                hp = is.readInt();
                is.close();
                bais.close();
            } catch (IOException ex) {
            }
        } catch (RecordStoreException ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {
            }

        }

    }

    /**
     * Builds a score from progress arrays without touching the score field, which the local
     * variable shadows. Every seventh p2Flags entry, starting at 0, gives 200 if it is positive.
     * Other entries give 200 above 9 and 100 from 1 to 9, so entry 3 gives 100 at value 5 and 200
     * at value 12. Each even p2Bests entry of at least 4 adds 100, as does each of the first 8
     * p2Points that meets its medalGoals threshold.
     */
    public int computeScore() {
        int score = 0;

        for(int i = 0; i < p2Flags.length; ++i) {
            if (i % 7 == 0) {
                if (p2Flags[i] > 0) {
                    score += 200;
                }
            } else if (p2Flags[i] > 9) {
                score += 200;
            } else if (p2Flags[i] > 0) {
                score += 100;
            }
        }

        for(int i = 0; i < p2Bests.length; i += 2) {
            if (p2Bests[i] >= 4) {
                score += 100;
            }
        }

        for(int i = 0; i < 8; ++i) {
            if (p2Points[i] >= GameData.medalGoals[i][0]) {
                score += 100;
            }
        }

        return score;
    }
}
