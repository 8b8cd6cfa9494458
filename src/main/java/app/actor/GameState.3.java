/*
 * Holds the whole running game state and drives it one tick at a time: tick() first sends any
 * queued key action through handlePending to the handler for the current screenState, then
 * update() advances the logic for that screen and picks the music track, and draw() asks the
 * controller to paint the same screen. Input reaches it through setPending and clearPending, which
 * share pendingAction2, hasPending and actionDone with handlePending. enterStage reads a stage's
 * row from GameData, clamps the camera and clears all per-stage fields. It then rebuilds enemies
 * through loadObjects, movers into itemList, and front and back animators into spritesA and
 * spritesB.
 */
package app.actor;

import app.sms.SendListener;
import app.sms.SmsSender;
import app.text.TextSource;
import game.GameCanvas;
import java.util.Vector;
import javax.microedition.rms.RecordStore;

/**
 * Acts as the SendListener handed to SmsSender in connectSmsChannel.
 */
public class GameState implements SendListener {
    public ActorListener controller;
    /**
     * update increments this only while not paused; screen 0 compares it with 50, screen 9 with
     * 60, and screen 1 uses stateTicks - 1 as its index into loadSteps.
     */
    public int stateTicks = -1;
    /**
     * Incremented on every update call, paused or not; each multiple of 100 resets periodCounter.
     */
    public int totalTicks = -1;
    public int screenWidth;
    public int screenHeight;
    /**
     * enterStage centres the camera on the player with cameraX = centerX - player.x, and likewise
     * for Y.
     */
    public int centerX;
    public int centerY;
    public GameCanvas canvas2;
    public TextSource canvas;
    public byte[] achievementDefaultIds = {-1, -1, -1, -1, 0, -1, -1, -1, -1, -1, 0, -1};
    public final int slotCount;
    /**
     * Code of the last queued action, -1 when none; setPending writes it, clearPending resets it
     * only on a match, and enterStage resets it to -1.
     */
    int pendingAction2;
    /**
     * tick calls handlePending only while this is set; setPending sets it and clearPending clears
     * it.
     */
    boolean hasPending;
    /**
     * One-shot latch: setPending sets it and handlePending clears it before dispatching, so one
     * setPending produces at most one handler call even while hasPending stays true.
     */
    boolean actionDone;
    /**
     * Music track per screen, indexed by screenState in update; the entries for menu screens are
     * overwritten with the current track whenever it changes.
     */
    public byte[] cellStates;
    /**
     * Track last passed to playMusic; update starts playback only when the chosen track differs
     * from this.
     */
    public byte currentMusic;
    public final byte musicTitle;
    public final byte musicMenu;
    public byte musicStage;
    public final byte musicBattle;
    public final byte musicBoss;
    public final byte musicWin;
    public final byte musicLose;
    public final byte musicShop;
    public final byte musicMap;
    public int screenState;
    public int lastScreenState;
    /**
     * Five timers that update advances by one per tick only while screenState is 15.
     */
    boolean[] timerRunning;
    int[] timerValues;
    public String[] labelTexts;
    public String[] hintTexts;
    public String[] messages;
    /**
     * The cursor moves at once; menuSelected catches up in update once the scroll gap is 1 or
     * smooth scrolling is off.
     */
    public byte menuCursor;
    public byte menuSelected;
    public boolean musicOn;
    public Player player;
    public Player[] enemies;
    /**
     * Set to 19, 27 or 32 just before the matching shop handler runs in handlePending.
     */
    private int returnState;
    public int stateParam;
    private byte[][] tileRows;
    /**
     * Camera offsets; enterStage clamps them to the range minCameraX..0 and minCameraY..0 before
     * it may re-centre on the player.
     */
    public int cameraX;
    public int cameraY;
    public int minCameraX;
    public int minCameraY;
    public int mapOffset;
    final byte actionUp;
    final byte actionDown;
    final byte actionLeft;
    final byte actionRight;
    final byte actionFire;
    final byte actionConfirm;
    final byte actionBack;
    final byte actionStar;
    final byte actionPound;
    final byte actionZero;
    final byte actionClear;
    public int[] loadSteps;
    public int stageIndex;
    public int previousStage;
    public int stageWidth;
    public int stageHeight;
    public int stageTileSet;
    public int stageBackdrop;
    public int stageSpawnSet;
    public int stageLayer;
    public int stageFlags;
    public boolean paused;
    public int periodCounter;
    public int inputDelay;
    public int bonusValue;
    public int activeTalk;
    public int upgradeCursor;
    public int upgradeSelected;
    public int skillCursor;
    public int skillSelected;
    public byte modeFlag;
    private RecordStore recordStore;
    public int money;
    public int points;
    public int killCount;
    public int eventBonus;
    public int progressValue;
    public int missionIndex;
    public byte faction;
    public byte factionStage;
    public int[] storyFlags;
    /**
     * Read in pairs by enterStage; loadTables uses counters[0], [2] .. [10] as the six weapon
     * levels, counters[12] for costs2 and counters[14] for the player.
     */
    public int[] counters;
    private final byte recordVersion;
    public byte[][] mapGrid;
    public byte weaponCursor;
    public byte weaponSelected;
    public byte rankLevel;
    public boolean[] unlockedItems;
    public int[] itemCounts;
    public Effect[] effects;
    public boolean holdingKey;
    public int[] maxHpTable;
    public int[][] animationFrames;
    public int[] costs2;
    public boolean normalStage;
    public Effect[] markerEffects;
    public boolean smoothScroll;
    public byte scrollTarget;
    public byte scrollPosition;
    public boolean secondTab;
    public short[][] eventTable;
    public byte caseIndex;
    public byte alertLevel;
    public boolean alarmRaised;
    public boolean alarmShown;
    public byte dialogStep;
    public boolean bannerVisible;
    public boolean bannerHold;
    public boolean bannerDone;
    public byte bannerTicks;
    public byte pendingItem;
    public byte weaponSlot;
    public boolean missionMode;
    public byte[] missionData;
    public byte[] chapterData;
    public byte currentChapter;
    public byte chapter;
    public boolean confirmPressed;
    public byte loadedFaction;
    public boolean atBase;
    public int[] routePoints;
    public boolean specialMission;
    public boolean bonusStage;
    public boolean atTargetStage;
    /**
     * Stage ids; the position of the current stage in this array becomes bonusStageIndex, or -1
     * when it is absent.
     */
    public byte[] bonusStageIds;
    public byte bonusStageIndex;
    public int selectedTarget;
    /**
     * Holds Mover objects rebuilt from GameData.stageMovers on every enterStage.
     */
    public Vector itemList;
    public byte[] doorStates;
    public byte[] exitStates;
    public byte[] switchStates;
    public short[][] triggerAreas;
    public byte[] triggerStates;
    public byte taskIndex;
    public byte taskStep;
    public boolean taskAvailable;
    public byte cutsceneStep;
    public byte gambleMode;
    public int gambleBet;
    /**
     * Sized in loadObjects to the largest enemy reloading value plus one.
     */
    public boolean[] enemyAlive;
    public int[] partsCollected;
    public byte inventoryCursor;
    public byte inventorySelected;
    public byte selectedSlot;
    /**
     * Animators whose stage table column 3 equals 1; all others go to spritesB. Either array stays
     * null when its count is zero.
     */
    public Animator[] spritesA;
    public Animator[] spritesB;
    public boolean hasExit;
    /**
     * Exit box as left, top, right = left + 48, bottom = top + 32, plus the index in spritesA of
     * the exit animator.
     */
    public short[] exitArea;
    public boolean indoorStage;
    public short indoorOffset;
    public int lockedIndex;
    public boolean pendingReward;
    public boolean doorOpen;
    public int doorIndex;
    public int doorTimer;
    private SmsSender messenger;
    private boolean smsSent;
    public int healItems;
    public byte payState;
    public byte payItem;
    public boolean restricted;
    /**
     * Screen ids offered by the system menu; optionCursor indexes it and wraps at both ends.
     */
    private byte[] systemOptions;
    public byte optionCursor;
    public int[][] pathCache;

    /**
     * Fills labelTexts[0..4] from the TextSource, so labelTexts must already hold at least five
     * slots and canvas must be set; hintTexts and messages are replaced by new arrays.
     */
    public void loadLabelTexts() {
        labelTexts[0] = canvas.firstLabel();
        labelTexts[1] = canvas.secondLabel();
        labelTexts[2] = canvas.thirdLabel();
        labelTexts[3] = canvas.fourthLabel();
        labelTexts[4] = canvas.fifthLabel();
        hintTexts = canvas.readLines(2);
        messages = canvas.readMessages();
    }

    /**
     * Registers this object as the listener of a new SmsSender; a ClassNotFoundException is
     * swallowed and leaves messenger as it was.
     */
    public void connectSmsChannel() {
        try {
            messenger = new SmsSender(GameState.this);
            messenger.setPrefix("sms://");
        } catch (ClassNotFoundException classNotFoundException) {
        }
    }

    // Switches to the given stage and resets all per-stage state
    public void enterStage(int stage) {
        // previousStage must be taken before stageIndex is overwritten, or it would record the new
        // stage.
        previousStage = stageIndex;
        stageIndex = stage;
        // Columns 0 to 6 of the stage row are copied here; column 7 is read later for normalStage.
        stageWidth = GameData.stageInfo[stage][0];
        stageHeight = GameData.stageInfo[stage][1];
        stageTileSet = GameData.stageInfo[stage][2];
        stageBackdrop = GameData.stageInfo[stage][3];
        stageSpawnSet = GameData.stageInfo[stage][4];
        stageLayer = GameData.stageInfo[stage][5];
        stageFlags = GameData.stageInfo[stage][6];
        // The lower bounds are negative when the stage is larger than the screen, for example
        // screenWidth 240 and stageWidth 640 give -400. Because the lower clamp runs after the
        // zero clamp, a stage narrower than the screen wins: width 200 gives minCameraX 40, so
        // cameraX ends at 40.
        minCameraX = screenWidth - stageWidth;
        minCameraY = screenHeight - stageHeight;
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
        atBase = false;
        bonusStage = false;
        bonusStageIndex = -1;
        // Graphics load before the door, trigger and sprite fields are cleared below.
        loadStageGraphics(stage);
        alarmRaised = false;
        alarmShown = false;
        triggerAreas = null;
        taskAvailable = false;
        doorStates = null;
        exitStates = null;
        switchStates = null;
        triggerStates = null;
        spritesA = null;
        spritesB = null;
        hasExit = false;
        exitArea = null;
        exitArea = new short[5];
        atTargetStage = false;
        lockedIndex = -1;
        doorOpen = false;
        doorIndex = -1;
        doorTimer = -1;
        resetHud();
        resetEnemies();
        resetItems();
        selectedTarget = -1;
        // counters holds (level, value) pairs; flag when a pair reaches its next threshold
        for (int i = 0; i < counters.length; i += 2) {
            // Each pair has five thresholds at levelThresholds[pair * 5 + level + 1]; pair i = 2
            // at level 1 reads index 7. Levels of 4 and above are skipped, and the break raises
            // event 25 at most once.
            if (counters[i] < 4 && counters[i + 1] >= GameData.levelThresholds[i / 2 * 5 + counters[i] + 1]) {
                markEvent(25);
                break;
            }
        }
        refreshStatus();
        // Stages 39, 40, 51 and 52 are indoor; 39 and 51 get offset 0, while 40 and 52 get 528.
        if (stage != 39 && stage != 51 && stage != 40 && stage != 52) {
            indoorStage = false;
        } else {
            indoorStage = true;
            indoorOffset = (short) (stage != 39 && stage != 51 ? 528 : 0);
        }
        refreshStage();
        // With no active mission, the chapter follows the faction: faction 1 gives chapter 0 and
        // faction 2 gives chapter 8.
        if (missionIndex < 0) {
            chapter = (byte) (8 * (faction - 1));
            factionStage = 0;
        }
        // The chapter is reloaded only when it changes, so moving between stages of one chapter
        // skips loadChapter.
        if (chapter != currentChapter) {
            currentChapter = chapter;
            loadChapter(chapterData[currentChapter]);
        }
        // The stage's percentage plus eventBonus is compared with random(0, 100); a base of 30
        // plus a bonus of 10 gives 40. A hit calls loadObjects(true), which puts every enemy not
        // of type 4 into state 2 and raises the alarm.
        int chance = GameData.stageEventChance[stage] + eventBonus;
        loadObjects(random(0, 100) < chance);
        // home base of the current faction
        if (stage == 1 && faction == 1 || stage == 9 && faction == 2) {
            // Arriving home clears the bonus and alert level, and turns a pending reward into
            // event 24 exactly once.
            eventBonus = 0;
            alertLevel = 0;
            if (pendingReward) {
                markEvent(24);
                pendingReward = false;
            }
            markEvent(8);
            saveProgress();
            // The product is zero while any of the six flags is zero, so event 35 repeats until
            // all six are set; after that, a negative flag 35 gives event 34 instead.
            if (storyFlags[0] * storyFlags[7] * storyFlags[14] * storyFlags[21] * storyFlags[28] * storyFlags[35] == 0) {
                markEvent(35);
            } else if (storyFlags[35] < 0) {
                markEvent(34);
            }
            markEvent(8);
            atBase = true;
            // The player's timer is seeded from maxHpTable in loadObjects; below 100 with no heal
            // items, screen 7 is opened.
            if (player != null && player.timer < 100 && healItems <= 0) {
                showScreen(7);
            }
        }
        // The hundreds digit of column 7 marks the stage kind: a value such as 215 gives 2 and so
        // normalStage becomes false.
        normalStage = GameData.stageInfo[stage][7] / 100 != 2;
        activeTalk = -1;
        showBanner();
        pendingAction2 = -1;
        // Faction texts and missionData[80] and [81] change only when the faction differs from the
        // one loaded last.
        if (loadedFaction != faction) {
            loadedFaction = faction;
            GameData.sideTexts = loadStrings("/data/other/" + (faction == 1 ? "police" : "bandit") + ".txt");
            if (faction == 1) {
                missionData[81] = 9;
                missionData[80] = 9;
            } else {
                missionData[81] = 1;
                missionData[80] = 1;
            }
        }
        routePoints = null;
        specialMission = false;
        if (missionMode) {
            // missionData[31] is the target stage of mission 15 (missionIndex * 2 + 1), so it is
            // moved to the indoor stage 51 or 52 that matches the stage entered.
            if (missionIndex == 15) {
                if (stage == 39) {
                    missionData[31] = 51;
                }
                if (stage == 40) {
                    missionData[31] = 52;
                }
            }
            if (missionIndex == 19 && stage == 40 || missionIndex == 24 && stage == 42) {
                specialMission = true;
            }
        }
        for (int i = 0; i < bonusStageIds.length; i++) {
            if (stage == bonusStageIds[i]) {
                bonusStageIndex = (byte) i;
                break;
            }
        }
        bonusStage = bonusStageIndex != -1;
        // Emptying the list first makes the index i in the loop below point at the Mover just
        // added.
        itemList.setSize(0);
        if (GameData.stageMovers[stage].length > 0) {
            for (int i = 0; i < GameData.stageMovers[stage].length; i++) {
                itemList.addElement(new Mover());
                ((Mover) itemList.elementAt(i)).init(GameData.stageMovers[stage][i][0], 0,
                        GameData.stageMovers[stage][i][1], GameData.stageMovers[stage][i][2],
                        GameData.stageMovers[stage][i][3], GameData.stageMovers[stage][i][4]);
            }
        }
        // markerEffects[0] must exist before any stage is entered.
        markerEffects[0].spawn(2, 0, -50, -50, -1, 0, 1);
        if (storyFlags[35] > 0) {
            GameData.menuTexts[3] = "\u6e38\u620f\u901a\u5173";
        }
        // These assignments come after the clamp above and are not clamped here.
        if (player != null) {
            cameraX = centerX - player.x;
            cameraY = centerY - player.y;
        }
        if (missionMode) {
            // Only missions whose index is a multiple of 7 search missionStages. The loop stops at
            // the first match or once a row's mission passes missionIndex, which depends on the
            // rows being sorted by mission. For faction 2, row 13 maps to taskIndex 14.
            if (missionIndex % 7 == 0) {
                taskAvailable = false;
                for (int i = 0; i < 14; i++) {
                    if (GameData.missionStages[i][0] == missionIndex && GameData.missionStages[i][1] == stage) {
                        taskAvailable = true;
                        taskIndex = (byte) i;
                        if (i == 13 && faction == 2) {
                            taskIndex++;
                        }
                    }
                    if (taskAvailable || GameData.missionStages[i][0] > missionIndex) {
                        break;
                    }
                }
            }
            // missionData stores two bytes per mission, and the odd one is the target stage.
            atTargetStage = stage == missionData[missionIndex * 2 + 1];
        }
        // The first pass only counts, so that each array can be allocated at its exact size before
        // the second pass fills it in the same order.
        int frontCount = 0;
        int backCount = 0;
        for (int i = 0; i < GameData.stageAnimators[stage].length; i++) {
            if (GameData.stageAnimators[stage][i][3] == 1) {
                if (GameData.stageAnimators[stage][i][0] == 8 || GameData.stageAnimators[stage][i][0] == 22) {
                    hasExit = true;
                    exitArea[0] = GameData.stageAnimators[stage][i][1];
                    exitArea[1] = GameData.stageAnimators[stage][i][2];
                    exitArea[2] = (short) (exitArea[0] + 48);
                    exitArea[3] = (short) (exitArea[1] + 32);
                    // frontCount is read before it is incremented, so this is the exit's index in
                    // spritesA; when there are several exits, the last one wins.
                    exitArea[4] = (short) frontCount;
                }
                frontCount++;
            } else {
                backCount++;
            }
        }
        if (frontCount > 0) {
            spritesA = new Animator[frontCount];
        }
        if (backCount > 0) {
            spritesB = new Animator[backCount];
        }
        int backIndex = 0;
        int frontIndex = 0;
        for (int i = 0; i < GameData.stageAnimators[stage].length; i++) {
            if (GameData.stageAnimators[stage][i][3] == 1) {
                spritesA[frontIndex] = new Animator();
                spritesA[frontIndex++].init(GameData.stageAnimators[stage][i][0], 0,
                        GameData.stageAnimators[stage][i][1], GameData.stageAnimators[stage][i][2], 0);
            } else {
                spritesB[backIndex] = new Animator();
                spritesB[backIndex++].init(GameData.stageAnimators[stage][i][0], 0,
                        GameData.stageAnimators[stage][i][1], GameData.stageAnimators[stage][i][2], 0);
            }
        }
        // Stage 0 switches off enemies[1] when there is no mission and enemies[0] otherwise, and
        // it always disables the first two movers. The stage therefore needs at least two actors
        // and two movers.
        if (stage == 0) {
            if (missionIndex < 0) {
                atBase = true;
                enemies[1].active = false;
            } else {
                enemies[0].active = false;
            }
            ((Mover) itemList.elementAt(0)).active = false;
            ((Mover) itemList.elementAt(1)).active = false;
        }
        pathCache = null;
    }

    private void showBanner() {
        bannerVisible = true;
        bannerDone = false;
        bannerTicks = 0;
    }

    private void showBannerHeld() {
        bannerVisible = false;
        bannerHold = true;
        bannerDone = false;
        bannerTicks = 0;
    }

    // Banner steps: after every 6 ticks the hold ends first, then the banner is done
    private void updateBanner() {
        if (bannerDone) {
            return;
        }
        if (bannerTicks > 5) {
            if (bannerHold && bannerVisible) {
                bannerHold = false;
                bannerTicks = 0;
            } else {
                bannerVisible = false;
                bannerHold = false;
                bannerDone = true;
                bannerTicks = 0;
            }
        } else {
            bannerTicks++;
        }
    }

    /**
     * Rebuilds enemies for stageIndex from the GameData.stageActors rows; with no rows, enemies,
     * enemyAlive and eventTable all stay null. When isReset is true, every enemy not of type 4 is
     * forced to state 2, and any enemy in state 2 raises the alarm.
     */
    public void loadObjects(boolean isReset) {
        enemies = null;
        eventTable = null;
        enemyAlive = null;
        byte maxSlot = 0;
        int typeFourCount = 0;
        caseIndex = -1;
        if (GameData.stageActors[stageIndex].length != 0)
        {
            enemies = new Player[GameData.stageActors[stageIndex].length];
            for (int i = 0; i < enemies.length; i++)
            {
                enemies[i] = new Player();
                enemies[i].spawn(GameData.stageActors[stageIndex][i][0], GameData.stageActors[stageIndex][i][5], GameData.stageActors[stageIndex][i][4], GameData.stageActors[stageIndex][i][3], GameData.stageActors[stageIndex][i][7], GameData.stageActors[stageIndex][i][1], GameData.stageActors[stageIndex][i][2]);
                // Health and its reset value both start at the maxHpTable entry for the enemy's
                // kind4, so loadTables must run first.
                enemies[i].timer = enemies[i].timerReset = maxHpTable[enemies[i].kind4];
                if (enemies[i].reloading > maxSlot)
                {
                    maxSlot = enemies[i].reloading;
                }
                if (enemies[i].ammo != 4 && isReset)
                {
                    enemies[i].ammo = 2;
                }
                if (enemies[i].ammo == 2)
                {
                    alarmRaised = true;
                }
                if (enemies[i].ammo == 4 && GameData.stageActors[stageIndex][i][6] != 0)
                {
                    typeFourCount++;
                }
                // On stage 1, actor code 20 is shifted 40 to the right before any event box is
                // built, so its box uses the shifted x.
                if (stageIndex == 1 && GameData.stageActors[stageIndex][i][6] == 20)
                {
                    enemies[i].x += 40;
                }
            }
            enemyAlive = new boolean[maxSlot + 1];
            // Type-4 event boxes are kept only on stages 0, 1 and 9.
            if (stageIndex != 0 && stageIndex != 1 && stageIndex != 9)
            {
                typeFourCount = 0;
            }
            if (typeFourCount > 0)
            {
                eventTable = new short[typeFourCount][6];
                int eventIndex = 0;
                for (int j = 0; j < enemies.length; j++)
                {
                    if (enemies[j].ammo == 4)
                    {
                        enemies[j].energy = (byte) GameData.stageActors[stageIndex][j][6];
                        // Each row stores the code, then a 30 by 20 box centred on the enemy (x -
                        // 15, y - 10, x + 15, y + 10), then a slot chosen by the switch; codes not
                        // listed leave slot 0.
                        eventTable[eventIndex][0] = GameData.stageActors[stageIndex][j][6];
                        eventTable[eventIndex][1] = (short) (enemies[j].x - 15);
                        eventTable[eventIndex][2] = (short) (enemies[j].y - 10);
                        eventTable[eventIndex][3] = (short) (enemies[j].x + 15);
                        eventTable[eventIndex][4] = (short) (enemies[j].y + 10);
                        switch (GameData.stageActors[stageIndex][j][6])
                        {
                            case 19:
                                eventTable[eventIndex][5] = 1;
                                break;
                            case 20:
                                eventTable[eventIndex][5] = 0;
                                break;
                            case 27:
                                eventTable[eventIndex][5] = 2;
                                break;
                            case 29:
                                eventTable[eventIndex][5] = 3;
                                break;
                            case 30:
                                eventTable[eventIndex][5] = 5;
                                break;
                            case 31:
                                eventTable[eventIndex][5] = 6;
                                break;
                            case 32:
                                eventTable[eventIndex][5] = 4;
                                break;
                        }
                        eventIndex++;
                    }
                }
            }
        }
    }

    //*********************************************************************
    //* 函数名称: loadTables
    //*
    //* 功能描述: 按等级加载人物相关参数
    //**********************************************************************
    public void loadTables() {
        // Each stat comes from growValue with a table value and a level counter: counters[14] for
        // the player's maximum health, and counters[i * 2] for each of the six weapons' three
        // frame values. costs2 gets the same value in all six entries, taken from counters[12].
        maxHpTable[0] = growValue(GameData.playerGrowth[0], counters[14], GameData.playerGrowth[1]);
        for (int i = 0; i < 6; i++)
        {
            animationFrames[i][0] = growValue(GameData.weaponGrowth[i][1], counters[i * 2], GameData.weaponGrowth[i][0]);
            animationFrames[i][1] = growValue(GameData.weaponGrowth[i][2], counters[i * 2], GameData.weaponGrowth[i][0]);
            animationFrames[i][2] = growValue(GameData.weaponGrowth[i][3], counters[i * 2], GameData.weaponGrowth[i][0]);
            costs2[i] = growValue(240, counters[12], 240);
        }
    }

    public void tick() {
        // The queued action is handled before update, so a screen change made by a key takes
        // effect on this same tick.
        if (hasPending) {
            handlePending();
        }
        update();
    }

    public void update() {
        // Counted before the pause check, so periodCounter still resets every 100 ticks while
        // paused.
        totalTicks++;
        if (totalTicks % 100 == 0) {
            periodCounter = 0;
        }
        if (paused) {
            return;
        }
        stateTicks++;
        switch (screenState) {
            case 0:
                // Leaves the logo after 50 ticks by assigning screen 12 directly, without going
                // through changeState.
                if (stateTicks >= 50) {
                    screenState = 12;
                }
                break;
            case 1:
                // One load step runs per tick, with stateTicks 1 running loadSteps[0]; every text
                // file loads on that first tick. Once the steps run out, the screen changes to 15.
                if (stateTicks - 1 < loadSteps.length) {
                    loadStep(loadSteps[stateTicks - 1]);
                    if (stateTicks == 1) {
                        GameData.sideTexts = loadStrings("/data/other/police.txt");
                        GameData.tipTexts = loadStrings("/data/other/tips.txt");
                        GameData.titleTexts = loadStrings("/data/other/title.txt");
                        GameData.roomNames = loadStrings("/data/other/room_name.txt");
                        GameData.dialogTexts = loadStrings("/data/other/dialog.txt");
                        GameData.longWordTexts = loadStrings("/data/other/c_word_long.txt");
                        GameData.winTexts = loadStrings("/data/other/win.txt");
                        GameData.techTexts = loadStrings("/data/other/tech.txt");
                        GameData.pauseTexts = loadStrings("/data/other/pause.txt");
                        GameData.infoTexts = loadStrings("/data/other/info.txt");
                        GameData.helpTexts = loadStrings("/data/other/help.txt");
                        GameData.gambleTexts = loadStrings("/data/other/gamble.txt");
                        // The first entries of the help and info texts are replaced after loading.
                        GameData.helpTexts[0] = "\u6e38\u620f\u7b80\u4ecb";
                        GameData.infoTexts[0] = "\u72ec\u7acb\u519b\u4f63\u5175\u7eb2\u8981";
                    }
                    break;
                }
                changeState(15, 0);
                break;
            case 2:
                // The selection follows the cursor only when the scroll gap is 1 or smooth
                // scrolling is off, so it settles as the scroll animation ends.
                if (magnitude(scrollTarget - scrollPosition) == 1 || !smoothScroll) {
                    menuSelected = menuCursor;
                }
                updateScroll();
                break;
            case 5:
                // updateCamera runs after every mover, so the camera follows positions from this
                // tick.
                updatePlayer();
                updateEnemies();
                updateEffects();
                updateMovers();
                updateAnimators();
                updateTriggers();
                updateCamera();
                updateEvents();
                updateScroll();
                updateBanner();
                break;
            case 9:
                if (stateTicks > 60) {
                    changeState(15, 0);
                }
                break;
            case 14:
                // True while the queued action is 4, whether or not handlePending has consumed it
                // yet.
                confirmPressed = pendingAction2 == 4;
                updateMenu();
                break;
            case 15:
                for (int i = 0; i < 5; i++) {
                    if (timerRunning[i]) {
                        timerValues[i]++;
                    }
                }
                break;
            case 18:
            case 21:
            case 25:
            case 26:
            case 27:
                updateMenu();
                break;
            case 19:
            case 32:
                if (magnitude(scrollTarget - scrollPosition) == 1 || !smoothScroll) {
                    weaponSelected = weaponCursor;
                }
                updateScroll();
                updateMenu();
                break;
            case 20:
                if (magnitude(scrollTarget - scrollPosition) == 1 || !smoothScroll) {
                    if (!secondTab) {
                        upgradeSelected = upgradeCursor;
                    } else {
                        skillSelected = skillCursor;
                    }
                }
                updateScroll();
                updateMenu();
                break;
            case 22:
                // gambleMode 1 runs the dice game, 2 runs the card game, and any other value does
                // nothing.
                if (gambleMode == 1) {
                    updateDiceGame();
                    break;
                }
                if (gambleMode == 2) {
                    updateCardGame();
                }
                break;
            case 31:
                // The inventory selection follows the cursor only on the second tab.
                if ((magnitude(scrollTarget - scrollPosition) == 1 || !smoothScroll) && secondTab) {
                    inventorySelected = inventoryCursor;
                }
                updateScroll();
                break;
            default:
                break;
        }
        // Runs on every unpaused tick, whatever the screen.
        updateMessages();
        if (musicOn) {
            byte track = cellStates[screenState];
            // In the game screen with a mission, being on the mission's target stage gives track 9
            // and any other stage gives musicStage; with no mission, track 3 is used.
            if (screenState == 5) {
                if (missionIndex >= 0) {
                    if (missionData[missionIndex * 2 + 1] == stageIndex) {
                        track = 9;
                    } else {
                        track = musicStage;
                    }
                } else {
                    track = 3;
                }
            }
            if (track != currentMusic) {
                currentMusic = track;
                // menu screens share the current track
                cellStates[22] = currentMusic;
                cellStates[30] = currentMusic;
                cellStates[18] = currentMusic;
                cellStates[6] = currentMusic;
                cellStates[27] = currentMusic;
                cellStates[19] = currentMusic;
                cellStates[29] = currentMusic;
                cellStates[20] = currentMusic;
                cellStates[31] = currentMusic;
                cellStates[14] = currentMusic;
                cellStates[32] = currentMusic;
                playMusic(currentMusic);
                applyMusic();
            }
        }
    }

    /**
     * Paints one screen chosen by screenState; unlisted states such as 37 paint only the overlay,
     * which is always drawn last.
     */
    public void draw() {
        switch (screenState) {
            case 0:
                controller.drawLogo();
                break;
            case 1:
                controller.drawLoading();
                break;
            case 2:
                controller.drawMainMenu();
                break;
            case 3:
                controller.drawAbout();
                break;
            case 4:
                controller.drawHelp();
                break;
            case 5:
                controller.drawGame();
                break;
            case 6:
                controller.drawPause();
                break;
            case 7:
                controller.drawSettings();
                break;
            case 8:
                controller.drawConfirm();
                break;
            case 9:
                controller.drawIntro();
                break;
            case 10:
                controller.drawOptions();
                break;
            case 11:
                controller.drawDialog();
                break;
            case 12:
                controller.drawPrompt();
                break;
            case 13:
                controller.drawGameOver();
                break;
            case 14:
                controller.drawShop();
                break;
            case 15:
                controller.drawHome();
                break;
            case 16:
                controller.drawLoadGame();
                break;
            case 17:
                controller.drawSaveGame();
                break;
            case 18:
                controller.drawEquipment();
                break;
            case 19:
                controller.drawWeaponShop();
                break;
            case 20:
                controller.drawUpgrade();
                break;
            case 21:
                controller.drawSkills();
                break;
            case 22:
                controller.drawGamble();
                break;
            case 23:
                controller.drawStory();
                break;
            case 24:
                controller.drawSmsConfirm();
                break;
            case 25:
                controller.drawMissions();
                break;
            case 26:
                controller.drawStatus();
                break;
            case 27:
                controller.drawArmory();
                break;
            case 28:
                controller.drawRecords();
                break;
            case 29:
                controller.drawTechTree();
                break;
            case 30:
                controller.drawTips();
                break;
            case 31:
                controller.drawInventory();
                break;
            case 32:
                controller.drawItemShop();
                break;
            case 33:
                controller.drawSystemMenu();
                break;
            case 34:
                controller.drawPayment();
                break;
            case 35:
                controller.drawVictory();
                break;
            case 36:
                controller.drawCredits();
                break;
            case 38:
                controller.drawSound();
                break;
            case 39:
                controller.drawRanking();
                break;
            case 40:
                controller.drawEnding();
                break;
            default:
                break;
        }
        controller.drawOverlay();
    }

    /**
     * hasPending makes tick call handlePending, and actionDone lets it dispatch once.
     */
    public void setPending(int action) {
        pendingAction2 = action;
        hasPending = true;
        actionDone = true;
    }

    /**
     * Both flags are cleared on any call, but pendingAction2 only when it matches. setPending(4)
     * followed by clearPending(1) leaves 4 stored, and screen 14 still reads that as
     * confirmPressed.
     */
    public void clearPending(int action) {
        hasPending = false;
        actionDone = false;
        if (pendingAction2 == action) {
            pendingAction2 = -1;
        }
    }

    // Dispatches the queued action to the handler of the current screen
    public void handlePending() {
        // While inputDelay is positive, actionDone stays set, so the action is dispatched on a
        // later tick if hasPending has not been cleared by then.
        if (actionDone && inputDelay <= 0) {
            actionDone = false;
            switch (screenState) {
                case 2:
                    handleMainMenuKey(pendingAction2);
                    break;
                case 3:
                    handleAboutKey(pendingAction2);
                    break;
                case 4:
                    handleHelpKey(pendingAction2);
                    break;
                case 5:
                    handleGameKey(pendingAction2);
                    break;
                case 6:
                    handlePauseKey(pendingAction2);
                    break;
                case 7:
                    handleSettingsKey(pendingAction2);
                    break;
                case 8:
                    handleConfirmKey(pendingAction2);
                    break;
                case 10:
                    handleOptionsKey(pendingAction2);
                    break;
                case 11:
                    handleDialogKey(pendingAction2);
                    break;
                case 12:
                    handlePromptKey(pendingAction2);
                    break;
                case 13:
                    handleGameOverKey(pendingAction2);
                    break;
                case 14:
                    handleShopKey(pendingAction2);
                    break;
                case 15:
                    handleHomeKey(pendingAction2);
                    break;
                case 16:
                    handleLoadGameKey(pendingAction2);
                    break;
                case 17:
                    handleSaveGameKey(pendingAction2);
                    break;
                case 18:
                    handleEquipmentKey(pendingAction2);
                    break;
                case 19:
                    returnState = 19;
                    handleWeaponShopKey(pendingAction2);
                    break;
                case 20:
                    handleUpgradeKey(pendingAction2);
                    break;
                case 21:
                    handleSkillsKey(pendingAction2);
                    break;
                case 22:
                    handleGambleKey(pendingAction2);
                    break;
                case 23:
                    // The story screen ignores the action code; any action advances it.
                    advanceStory();
                    break;
                case 24:
                    handleSmsConfirmKey(pendingAction2);
                    break;
                case 25:
                    handleMissionsKey(pendingAction2);
                    break;
                case 26:
                    handleStatusKey(pendingAction2);
                    break;
                case 27:
                    returnState = 27;
                    handleArmoryKey(pendingAction2);
                    break;
                case 28:
                    handleRecordsKey(pendingAction2);
                    break;
                case 29:
                    handleTechTreeKey(pendingAction2);
                    break;
                case 30:
                    handleTipsKey(pendingAction2);
                    break;
                case 31:
                    handleInventoryKey(pendingAction2);
                    break;
                case 32:
                    returnState = 32;
                    handleItemShopKey(pendingAction2);
                    break;
                case 33:
                    handleSystemMenuKey(pendingAction2);
                    break;
                case 34:
                    handlePaymentKey(pendingAction2);
                    break;
                case 35:
                    handleVictoryKey(pendingAction2);
                    break;
                case 36:
                    handleCreditsKey(pendingAction2);
                    break;
                case 38:
                    handleSoundKey(pendingAction2);
                    break;
                case 39:
                    handleRankingKey(pendingAction2);
                    break;
                case 40:
                    handleEndingKey(pendingAction2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only action 5 leaves, assigning screen 15 directly without changeState.
     */
    private void handleEndingKey(int key) {
        if (key == 5) {
            screenState = 15;
        }
    }

    /**
     * Actions 0 and 1 move the cursor with wrap-around, so with four options moving up from 0
     * lands on 3. Actions 4 and 5 open the selected screen, and 6 closes the menu.
     */
    private void handleSystemMenuKey(int key) {
        switch (key) {
            case 0:
                if (--optionCursor < 0) {
                    optionCursor = (byte) (systemOptions.length - 1);
                }
                break;
            case 1:
                if (++optionCursor >= systemOptions.length) {
                    optionCursor = 0;
                }
                break;
            case 4:
            case 5:
                // Option 10 is refused while restricted is set.
                if (systemOptions[optionCursor] == 10 && restricted) {
                    return;
                }
                // Option 11 needs all eight parts counts to multiply to a positive value, no
                // mission above 0, and a stage other than 1; a single zero count makes the product
                // 0 and blocks it.
                if (systemOptions[optionCursor] == 11
                        && (partsCollected[0] * partsCollected[1] * partsCollected[2] * partsCollected[3]
                                * partsCollected[4] * partsCollected[5] * partsCollected[6] * partsCollected[7] <= 0
                                || missionIndex > 0 || stageIndex == 1)) {
                    return;
                }
                showScreen(systemOptions[optionCursor]);
                break;
            case 6:
                closeSystemMenu();
                break;
            default:
                break;
        }
    }

    private void handlePaymentKey(int key) {
        switch (key) {
            case 5:
                // Confirmation acts only in payState 0 or 2; any other state ignores it.
                if (payState != 0 && payState != 2) {
                    break;
                }
                // Item 11 takes 100 money, saves, returns to the game screen and reapplies the
                // faction; every other item is granted and leads to screen 35.
                if (payItem == 11) {
                    money -= 100;
                    saveProgress();
                    changeState(5, 2);
                    applyFaction(faction == 1);
                    break;
                }
                grantPurchase();
                changeState(35, 2);
                break;
            case 6:
                cancelPayment();
                break;
            default:
                break;
        }
    }
}
