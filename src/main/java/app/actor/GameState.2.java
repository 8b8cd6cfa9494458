/*
 * Builds and holds almost all of the game's mutable data as public or package fields: state and
 * kind ids, per-stage layouts and costs, scores, player values, wave and counter arrays, quest and
 * chapter tables, and screen geometry. Other objects read and write these fields directly. The
 * single constructor fixes every constant and default, runs the save and read calls, and records
 * the screen size. It then sizes the static GameData tables and fills them by index, and creates
 * the GameCanvas last. The order matters because GameData arrays must be allocated before the
 * loaders run, and the stageData length sizes several per-stage arrays.
 */
package app.actor;

import app.sms.SendListener;
import app.ui.view.GameCanvas;
import game.GameMIDlet;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.rms.RecordStore;

/**
 * Implements SendListener, so it can be handed to the sms code as the object that gets told about
 * sends.
 */
public class GameState implements SendListener {
    /**
     * Stored only after saveProgress and readProgress have run, so it is null while those two
     * calls execute.
     */
    public ActorListener controller;
    /**
     * Starts at -1 from the initializer, but the constructor sets it to 0 near the end, so a
     * constructed instance always holds 0 here.
     */
    public int direction2 = -1;
    /**
     * Stays null through the save and read calls and is created afterwards, so any random draw
     * must happen after construction has passed that point.
     */
    public Random random = null;
    public int screenWidth;
    public int screenHeight;
    /**
     * Half the screen size via a right shift: a width of 240 gives 120, and an odd 175 gives 87
     * because the low bit is dropped.
     */
    public int centerX;
    public int centerY;
    public GameMIDlet midlet;
    public GameCanvas canvas;
    /**
     * Blank final ids from STATE_NONE (-1) through STATE_FUNCTION (19), consecutive from 0. Each
     * must be assigned exactly once in the constructor or the class will not compile.
     */
    public final int STATE_NONE;
    public final int STATE_INTRO;
    public final int STATE_MENU;
    public final int STATE_GAME;
    public final int STATE_PAUSE;
    public final int STATE_LIST;
    public final int STATE_DIALOG;
    public final int STATE_GAME_OVER;
    public final int STATE_SAVE;
    public final int STATE_SCENE;
    public final int STATE_PROLOGUE;
    public final int STATE_EVAL;
    public final int STATE_AWARD;
    public final int STATE_LOBBY;
    public final int STATE_RANK;
    public final int STATE_MYART;
    public final int STATE_SENDER;
    public final int STATE_SETTING;
    public final int STATE_BIGMENU;
    public final int STATE_LOADING;
    public final int STATE_FUNCTION;
    int stateTimer;
    /**
     * Seventeen ints, all zero after construction.
     */
    int[] stateValues;
    boolean stateChanged;
    boolean stateReady;
    /**
     * One byte per kind id 0 to 40, 41 in all, which matches kindCount and the KIND_0 to KIND_40
     * constants. Its values are -1 or small non-negative numbers, so a new kind needs both a new
     * entry here and a higher kindCount.
     */
    public byte[] kindLevels;
    /**
     * Starts at -1, the same value as KIND_NONE.
     */
    public byte currentKind;
    /**
     * Three rows with a zero-length middle row, so any loop over a row has to work when it runs
     * zero times.
     */
    public byte[][] kindGroups;
    /**
     * Spans 3, 6 and 9, each a multiple of SPAN_SHORT.
     */
    public final byte SPAN_SHORT;
    public final byte SPAN_MEDIUM;
    public final byte SPAN_LONG;
    public byte selectedKind;
    public byte previousKind;
    public byte nextKind;
    /**
     * Kind ids 0 to 40. KIND_NONE (-1) is declared between KIND_32 and KIND_33 but does not break
     * the numbering.
     */
    public final byte KIND_0;
    public final byte KIND_1;
    public final byte KIND_2;
    public final byte KIND_3;
    public final byte KIND_4;
    public final byte KIND_5;
    public final byte KIND_6;
    public final byte KIND_7;
    public final byte KIND_8;
    public final byte KIND_9;
    public final byte KIND_10;
    public final byte KIND_11;
    public final byte KIND_12;
    public final byte KIND_13;
    public final byte KIND_14;
    public final byte KIND_15;
    public final byte KIND_16;
    public final byte KIND_17;
    public final byte KIND_18;
    public final byte KIND_19;
    public final byte KIND_20;
    public final byte KIND_21;
    public final byte KIND_22;
    public final byte KIND_23;
    public final byte KIND_24;
    public final byte KIND_25;
    public final byte KIND_26;
    public final byte KIND_27;
    public final byte KIND_28;
    public final byte KIND_29;
    public final byte KIND_30;
    public final byte KIND_31;
    public final byte KIND_32;
    public final byte KIND_NONE;
    public final byte KIND_33;
    public final byte KIND_34;
    public final byte KIND_35;
    public final byte KIND_36;
    public final byte KIND_37;
    public final byte KIND_38;
    public final byte KIND_39;
    public final byte KIND_40;
    /**
     * Set to 0 by the initializer and set to 0 again right after readProgress, so whatever the
     * read step stores here is overwritten during construction.
     */
    public int lastScene;
    public int heroTile;
    public int selectedSlot;
    public int fallbackScreen;
    public int pendingScene;
    public int eventId;
    /**
     * Five flags, parallel in length to the five ints of countArray.
     */
    boolean[] flagsArray;
    boolean bonusUnlocked;
    int[] countArray;
    /**
     * Filled with empty strings rather than left null, so text can be measured or drawn before any
     * real lines are set.
     */
    public String[] infoLines;
    public String[] titleLines;
    public String[] promptLines;
    /**
     * Seven kind ids followed by -1, the KIND_NONE value, as the last entry. Every id lies inside
     * the 0 to 40 kind range.
     */
    private byte[] kindOrder;
    public byte orderIndex;
    public byte orderCount;
    public byte orderStep;
    /**
     * Four kind ids (5, 17, 23, 15), all inside the 0 to 40 range, selected through bonusIndex
     * starting at 0.
     */
    private byte[] bonusKinds;
    public int bonusIndex;
    /**
     * True from the start until just before initWaves, so it marks the whole loading phase of the
     * constructor.
     */
    public boolean loading;
    public int visibleRows;
    public String phoneInput;
    /**
     * Private and -1 while phoneInput is empty and inputActive is false.
     */
    private int inputCursor;
    public boolean inputActive;
    public int scrollX;
    public int scrollY;
    public int scrollTargetX;
    public int scrollTargetY;
    /**
     * Twenty-one rows of ten bytes using only 0, 1, 2, 3 and 5. The count matches the 21 used for
     * bounds and GameData.mobSizes. Rows 12 to 20 repeat rows 2 to 10.
     */
    private byte[][] stageLayouts;
    /**
     * Twenty-one rows in step with stageLayouts. The first six are empty, and the rest hold two
     * bytes each. Values are byte literals, so any value above 127 will not compile without a
     * cast.
     */
    public byte[][] stageCosts;
    public int stageIndex;
    public int stageRound;
    public int stageScore;
    public int stageBonus;
    public int stageTime;
    public int stageFrame;
    /**
     * Starts at 4.
     */
    public int stageLives;
    public int cursorX;
    public int cursorY;
    public int cursorOffsetX;
    public int cursorOffsetY;
    /**
     * Package-private item ids 0 to 31. itemAmounts stays null after construction, so code must
     * allocate it before indexing by these ids.
     */
    final byte ITEM_0;
    final byte ITEM_1;
    final byte ITEM_2;
    final byte ITEM_3;
    final byte ITEM_4;
    final byte ITEM_5;
    final byte ITEM_6;
    final byte ITEM_7;
    final byte ITEM_8;
    final byte ITEM_9;
    final byte ITEM_10;
    final byte ITEM_11;
    final byte ITEM_12;
    final byte ITEM_13;
    final byte ITEM_14;
    final byte ITEM_15;
    final byte ITEM_16;
    final byte ITEM_17;
    final byte ITEM_18;
    final byte ITEM_19;
    final byte ITEM_20;
    final byte ITEM_21;
    final byte ITEM_22;
    final byte ITEM_23;
    final byte ITEM_24;
    final byte ITEM_25;
    final byte ITEM_26;
    final byte ITEM_27;
    final byte ITEM_28;
    final byte ITEM_29;
    final byte ITEM_30;
    final byte ITEM_31;
    public int[] itemAmounts;
    public int totalGold;
    public int totalScore;
    public int highScore;
    public int comboCount;
    public int comboBest;
    public int hitCount;
    public int missCount;
    public int playTime;
    public int experience;
    public boolean scoreChanged;
    public int rankIndex;
    /**
     * Starts at 3.
     */
    public int retryCount;
    public int bonusTimer;
    public int bonusLevel;
    private InputStream resourceStream;
    public int streamOffset;
    /**
     * Both sound and vibration start off.
     */
    public boolean soundEnabled;
    public boolean vibraEnabled;
    /**
     * Both key fields start at -1, outside any key index in the shown tables, so they read as no
     * key pressed or released.
     */
    public int pressedKey;
    public int releasedKey;
    /**
     * Three ints, 8, 9 and 10.
     */
    private int[] shopKinds;
    /**
     * Null in the initializer, then allocated with one byte per GameData.stageData entry, so it
     * always matches the stage count.
     */
    private byte[] stageFlags;
    private int[] menuOrder;
    public int menuIndex;
    public int menuTop;
    public int menuCount;
    public int menuTimer;
    /**
     * Allocated as 21 by 5 by 6 shorts in the constructor, so its first dimension matches the 21
     * rows of stageLayouts.
     */
    public short[][][] bounds;
    /**
     * Player bytes start at speed 2, life 1 and max life 6, and the player starts visible.
     */
    public byte playerLevel;
    public byte playerDir;
    public byte playerState;
    public byte playerSpeed;
    public byte playerLife;
    public byte playerMaxLife;
    public byte playerFrame;
    public boolean playerVisible;
    public boolean[] stageCleared;
    /**
     * Both coordinates start at -1, a value no on-screen position uses.
     */
    public int targetX;
    public int targetY;
    public int targetType;
    public byte[] dropKinds;
    public byte[] dropCounts;
    /**
     * Three rows of six shorts.
     */
    public short[][] dropRates;
    public boolean dropPending;
    private RecordStore recordStore;
    public int recordId;
    /**
     * Starts at 500, with autoSaveTimer at 0.
     */
    public int autoSaveDelay;
    public int autoSaveTimer;
    public byte saveSlot;
    public int waveIndex;
    public int waveCount;
    public int waveTimer;
    public int waveKills;
    public int waveSpawned;
    /**
     * Both boss fields start at -1.
     */
    public int bossIndex;
    public int bossPhase;
    public byte difficulty;
    /**
     * Set to 41, which matches the 41 entries of kindLevels and the highest kind id, 40.
     */
    public byte kindCount;
    public byte kindCursor;
    /**
     * Allocated with 42 ints, and extraCounters gets three slots per entry, 42 × 3 = 126.
     */
    public int[] stageCounts;
    public int[] extraCounters;
    /**
     * Sixteen ints, and stepCounters is allocated from counters.length so the two stay the same
     * length.
     */
    public int[] counters;
    public int[] stepCounters;
    public int counterTotal;
    public byte counterMode;
    /**
     * Starts true.
     */
    public boolean countersDirty;
    /**
     * Private cell ids that name only 0, 1, 2, 5, 6, 7, 9, 10, 17, 18 and 20.
     */
    private final byte CELL_0;
    private final byte CELL_1;
    private final byte CELL_2;
    private final byte CELL_5;
    private final byte CELL_6;
    private final byte CELL_7;
    private final byte CELL_9;
    private final byte CELL_10;
    private final byte CELL_17;
    private final byte CELL_18;
    private final byte CELL_20;
    /**
     * Six rows of five bytes using 9, 10 and 18. The last column is always 18, and the number of
     * 10s grows from one to four down the rows. cellLimit starts at 6, the row count.
     */
    public byte[][] cellRows;
    public byte cellRow;
    public byte cellColumn;
    public byte cellLimit;
    public boolean[] cellFlags;
    public boolean cellsReady;
    public int[] attackStates;
    public byte[] tileFlags;
    public short[] tileValues;

    /**
     * Fills every field in declaration order, then runs saveProgress and readProgress before any
     * geometry, randomness or GameData tables exist. Next it sizes the static GameData arrays and
     * calls the loaders by index, and finally creates the canvas and calls saveProgressSafe.
     * Moving a loader above the allocation it fills, or the canvas above the midlet store, changes
     * what those calls see.
     */
    public GameState(ActorListener controller, int screenWidth, int screenHeight, GameMIDlet midlet) {
        // Blank finals must be given their values here and nowhere else, so every constructor path
        // has to assign them.
        STATE_NONE = -1;
        STATE_INTRO = 0;
        STATE_MENU = 1;
        STATE_GAME = 2;
        STATE_PAUSE = 3;
        STATE_LIST = 4;
        STATE_DIALOG = 5;
        STATE_GAME_OVER = 6;
        STATE_SAVE = 7;
        STATE_SCENE = 8;
        STATE_PROLOGUE = 9;
        STATE_EVAL = 10;
        STATE_AWARD = 11;
        STATE_LOBBY = 12;
        STATE_RANK = 13;
        STATE_MYART = 14;
        STATE_SENDER = 15;
        STATE_SETTING = 16;
        STATE_BIGMENU = 17;
        STATE_LOADING = 18;
        STATE_FUNCTION = 19;
        stateTimer = 0;
        stateValues = new int[17];
        stateChanged = false;
        // The state flags start with stateReady true and stateChanged false.
        stateReady = true;
        // Forty-one values, 28 on the first line and 13 on the second, one per kind id.
        kindLevels = new byte[]{-1, -1, 0, 0, -1, -1, -1, -1, 5, -1, 2, -1, -1, 0, -1, 0, 0, 0, -1, 0, 0, 1, -1, 0, 1, 1, 1, 0,
                0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        currentKind = -1;
        kindGroups = new byte[][]{{6, 7}, new byte[0], {4, 5, 8}};
        SPAN_SHORT = 3;
        SPAN_MEDIUM = 6;
        SPAN_LONG = 9;
        selectedKind = -1;
        previousKind = -1;
        nextKind = -1;
        KIND_0 = 0;
        KIND_1 = 1;
        KIND_2 = 2;
        KIND_3 = 3;
        KIND_4 = 4;
        KIND_5 = 5;
        KIND_6 = 6;
        KIND_7 = 7;
        KIND_8 = 8;
        KIND_9 = 9;
        KIND_10 = 10;
        KIND_11 = 11;
        KIND_12 = 12;
        KIND_13 = 13;
        KIND_14 = 14;
        KIND_15 = 15;
        KIND_16 = 16;
        KIND_17 = 17;
        KIND_18 = 18;
        KIND_19 = 19;
        KIND_20 = 20;
        KIND_21 = 21;
        KIND_22 = 22;
        KIND_23 = 23;
        KIND_24 = 24;
        KIND_25 = 25;
        KIND_26 = 26;
        KIND_27 = 27;
        KIND_28 = 28;
        KIND_29 = 29;
        KIND_30 = 30;
        KIND_31 = 31;
        KIND_32 = 32;
        KIND_NONE = -1;
        KIND_33 = 33;
        KIND_34 = 34;
        KIND_35 = 35;
        KIND_36 = 36;
        KIND_37 = 37;
        KIND_38 = 38;
        KIND_39 = 39;
        KIND_40 = 40;
        lastScene = 0;
        heroTile = -1;
        selectedSlot = -1;
        fallbackScreen = -1;
        pendingScene = -1;
        eventId = -1;
        flagsArray = new boolean[]{false, false, false, false, false};
        bonusUnlocked = false;
        countArray = new int[]{0, 0, 0, 0, 0};
        infoLines = new String[]{"", "", "", "", "", ""};
        titleLines = new String[]{"", ""};
        promptLines = new String[]{"", ""};
        // Seven kind ids, then -1 as the eighth entry.
        kindOrder = new byte[]{13, 5, 38, 37, 17, 23, 16, -1};
        orderIndex = 0;
        orderCount = 0;
        orderStep = 0;
        bonusKinds = new byte[]{5, 17, 23, 15};
        bonusIndex = 0;
        loading = true;
        visibleRows = 4;
        phoneInput = "";
        inputCursor = -1;
        inputActive = false;
        scrollX = 0;
        scrollY = 0;
        scrollTargetX = 0;
        scrollTargetY = 0;
        // Twenty-one rows of ten, in step with stageCosts.
        stageLayouts = new byte[][]{{1, 1, 0, 2, 2, 2, 0, 0, 0, 0}, {1, 1, 0, 2, 2, 5, 5, 2, 3, 0}, {1, 2, 5, 2, 1, 2, 2, 1, 5, 2},
                {1, 1, 1, 5, 2, 2, 2, 5, 2, 2}, {1, 5, 2, 2, 2, 5, 2, 1, 1, 2}, {1, 1, 2, 5, 2, 2, 2, 1, 2, 5},
                {1, 1, 1, 5, 2, 2, 2, 2, 2, 5}, {5, 1, 2, 2, 1, 2, 5, 2, 1, 2}, {2, 5, 1, 2, 1, 2, 2, 2, 5, 1},
                {2, 1, 2, 5, 2, 1, 2, 2, 1, 5}, {1, 5, 2, 5, 2, 5, 1, 5, 1, 2}, {5, 2, 1, 5, 2, 5, 2, 1, 5, 2},
                {1, 2, 5, 2, 1, 2, 2, 1, 5, 2}, {1, 1, 1, 5, 2, 2, 2, 5, 2, 2}, {1, 5, 2, 2, 2, 5, 2, 1, 1, 2},
                {1, 1, 2, 5, 2, 2, 2, 1, 2, 5}, {1, 1, 1, 5, 2, 2, 2, 2, 2, 5}, {5, 1, 2, 2, 1, 2, 5, 2, 1, 2},
                {2, 5, 1, 2, 1, 2, 2, 2, 5, 1}, {2, 1, 2, 5, 2, 1, 2, 2, 1, 5}, {1, 5, 2, 5, 2, 5, 1, 5, 1, 2}};
        // Six empty rows, then fifteen two-byte rows, 21 in all.
        stageCosts = new byte[][]{new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], {20, 6},
                {100, 6}, {20, 6}, {20, 6}, {20, 6}, {20, 6}, {20, 6}, {20, 6}, {20, 6}, {120, 6}, {30, 8}, {80, 8},
                {40, 8}, {30, 8}, {40, 6}};
        stageIndex = 0;
        stageRound = 0;
        stageScore = 0;
        stageBonus = 0;
        stageTime = 0;
        stageFrame = 0;
        stageLives = 4;
        cursorX = 0;
        cursorY = 0;
        cursorOffsetX = 0;
        cursorOffsetY = 0;
        ITEM_0 = 0;
        ITEM_1 = 1;
        ITEM_2 = 2;
        ITEM_3 = 3;
        ITEM_4 = 4;
        ITEM_5 = 5;
        ITEM_6 = 6;
        ITEM_7 = 7;
        ITEM_8 = 8;
        ITEM_9 = 9;
        ITEM_10 = 10;
        ITEM_11 = 11;
        ITEM_12 = 12;
        ITEM_13 = 13;
        ITEM_14 = 14;
        ITEM_15 = 15;
        ITEM_16 = 16;
        ITEM_17 = 17;
        ITEM_18 = 18;
        ITEM_19 = 19;
        ITEM_20 = 20;
        ITEM_21 = 21;
        ITEM_22 = 22;
        ITEM_23 = 23;
        ITEM_24 = 24;
        ITEM_25 = 25;
        ITEM_26 = 26;
        ITEM_27 = 27;
        ITEM_28 = 28;
        ITEM_29 = 29;
        ITEM_30 = 30;
        ITEM_31 = 31;
        // Left null, like stageCleared, dropKinds and the counter arrays set below.
        itemAmounts = null;
        totalGold = 0;
        totalScore = 0;
        highScore = 0;
        comboCount = 0;
        comboBest = 0;
        hitCount = 0;
        missCount = 0;
        playTime = 0;
        experience = 0;
        scoreChanged = false;
        rankIndex = 0;
        // Three retries at the start.
        retryCount = 3;
        bonusTimer = 0;
        bonusLevel = 0;
        resourceStream = null;
        streamOffset = 0;
        soundEnabled = false;
        vibraEnabled = false;
        pressedKey = -1;
        releasedKey = -1;
        shopKinds = new int[]{8, 9, 10};
        stageFlags = null;
        menuOrder = new int[]{4, 5, 14, 6, 7};
        menuIndex = 0;
        menuTop = 0;
        menuCount = 0;
        menuTimer = 0;
        playerLevel = 0;
        playerDir = 0;
        playerState = 0;
        playerSpeed = 2;
        playerLife = 1;
        playerMaxLife = 6;
        playerFrame = 0;
        playerVisible = true;
        stageCleared = null;
        targetX = -1;
        targetY = -1;
        targetType = 0;
        dropKinds = null;
        dropCounts = null;
        // Three rows of six rate values.
        dropRates = new short[][]{{60, 40, 30, 20, 10, 5}, {40, 25, 45, 15, 10, 3}, {20, 10, 5, 4, 3, 1}};
        dropPending = false;
        recordId = 0;
        autoSaveDelay = 500;
        autoSaveTimer = 0;
        saveSlot = 0;
        waveIndex = 0;
        waveCount = 1;
        waveTimer = 0;
        waveKills = 0;
        waveSpawned = 0;
        bossIndex = -1;
        bossPhase = -1;
        difficulty = 1;
        kindCount = 41;
        kindCursor = 0;
        stageCounts = null;
        extraCounters = null;
        counters = null;
        stepCounters = null;
        counterTotal = 0;
        counterMode = 0;
        countersDirty = true;
        CELL_0 = 0;
        CELL_1 = 1;
        CELL_2 = 2;
        CELL_5 = 5;
        CELL_6 = 6;
        CELL_7 = 7;
        CELL_9 = 9;
        CELL_10 = 10;
        CELL_17 = 17;
        CELL_18 = 18;
        CELL_20 = 20;
        // Six rows, and cellLimit is set to 6 just below.
        cellRows = new byte[][]{{9, 9, 9, 10, 18}, {9, 9, 9, 10, 18}, {9, 9, 9, 10, 18}, {9, 9, 10, 10, 18},
                {9, 10, 10, 10, 18}, {10, 10, 10, 10, 18}};
        cellRow = 0;
        cellColumn = 0;
        cellLimit = 6;
        cellFlags = null;
        cellsReady = false;
        attackStates = null;
        tileFlags = null;
        tileValues = null;
        sceneData = null;
        sceneImages = null;
        sceneActive = false;
        // Scene defaults of 9 columns, 21 rows and speed 30, with sceneFirst true and both scene
        // indices at -1.
        sceneColumns = 9;
        sceneRows = 21;
        sceneSpeed = 30;
        sceneOffset = 0;
        sceneStep = 0;
        sceneFirst = true;
        sceneTarget = -1;
        sceneSource = -1;
        sceneDone = false;
        messageIndex = 0;
        messageTimer = 0;
        messageShown = false;
        messageId = -1;
        messageNext = -1;
        messageLine = 0;
        messageWaiting = false;
        messageSkipped = false;
        dialogIndex = 0;
        dialogLine = 0;
        dialogPage = 0;
        dialogTimer = 0;
        dialogSpeed = 0;
        dialogOpen = false;
        dialogBusy = false;
        dialogClosing = false;
        dialogQueued = false;
        effectIndex = 0;
        effectTimer = 0;
        effectVisible = true;
        effectFrame = 0;
        effectLength = 6;
        effectId = -1;
        shakeTimer = 0;
        shakeRange = 32;
        // Nine slots, all at -1.
        slotKinds = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
        slotIndex = 0;
        slotLocked = false;
        frameRanges = new byte[]{25, 29, 25, 25, 6, 6, 25, 27, 25, 26, 25, 29, 25, 29, 30, 35, 10, 10, 30, 35, 30, 35, 30, 35, 30,
                35, 30, 35, 36, 40, 36, 51, 36, 40, 36, 40, 36, 40, 40, 40, 40, 40, 41, 48, 20, 20, 41, 44, 42, 42, 41,
                48, 41, 48, 41, 48, 53, 60, 56, 56, 53, 59, 53, 53, 53, 60, 53, 60, 53, 60, 61, 66, 0, 70, 61, 62, 61,
                66, 63, 64, 9, 9, 61, 66};
        frameIndex = 0;
        // Eighteen key flags, all false.
        keyStates = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false};
        lastTime = 0L;
        frameCount = 0;
        frameDelay = 0;
        frameSkipped = false;
        // Sixteen entries whose values fall between 0 and 11. Entries 8 to 10 repeat 0 to 2, and
        // entry 15 repeats 7, so two indices can give the same result.
        keyMap = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 8, 9, 10, 11, 7};
        lastKey = -1;
        keyRepeat = 0;
        keyHeld = false;
        holdTime = 0;
        holdActive = false;
        comboKeys = new byte[]{-1, -1, -1};
        comboStep = 1;
        comboDone = false;
        musicData = null;
        musicOn = false;
        musicPlaying = false;
        musicLoop = false;
        // Five ids, with musicId at -1 until one is chosen.
        musicIds = new byte[]{42, 43, 44, 47, 48};
        musicId = -1;
        // Five groups of five-short entries, with 3, 3, 3, 4 and 2 entries. The last group starts
        // at x -16 and at 256.
        spawnPaths = new short[][][]{{{16, 128, 176, 16, -2}, {32, 144, 176, 16, -2}, {48, 160, 176, 16, 2}},
                {{16, 128, 224, 16, 1}, {32, 144, 224, 16, 1}, {48, 160, 224, 16, -2}},
                {{16, 128, 128, 16, -2}, {32, 144, 128, 16, 2}, {48, 160, 224, 16, 1}},
                {{48, 128, 224, 16, 1}, {64, 144, 224, 16, -2}, {80, 160, 224, 16, 1}, {96, 176, 224, 16, -2}},
                {{-16, 176, 176, 16, 2}, {256, 176, 128, 16, -2}}};
        spawnIndex = -1;
        // A Vector, created with the diamond operator, which needs Java 7 or later syntax.
        spawnQueue = new Vector<>();
        enemyImages = null;
        enemyFrames = null;
        enemyData = null;
        enemiesActive = true;
        enemyPaths = (short[][]) null;
        enemyTargets = null;
        enemyCount = 0;
        enemyKilled = 0;
        enemyBoss = false;
        enemySelected = -1;
        enemyHit = -1;
        enemyTimer = 0;
        itemSelected = -1;
        itemUsed = false;
        itemImages = null;
        itemTarget = -1;
        itemSource = -1;
        shopIndex = 0;
        shopTop = 0;
        shopPrice = 0;
        shopCount = 0;
        shopOpen = false;
        listIndex = 0;
        listTop = 0;
        listDirty = true;
        listCount = 0;
        listTimer = 0;
        listRows = 14;
        listItems = null;
        pageIndex = 0;
        pageCount = 0;
        pageChanged = false;
        hintsOn = true;
        tutorialOn = true;
        tutorialStep = 0;
        tutorialDone = false;
        firstRun = true;
        costs = null;
        costIndex = 0;
        costTotal = 0;
        costPaid = 0;
        costPending = false;
        rewardIndex = 0;
        rewardReady = true;
        rewardCount = 0;
        rewardTimer = 0;
        rewardItems = null;
        rewardText = null;
        rewardShown = false;
        pendingMessage = null;
        sending = false;
        sendResult = 0;
        sendDone = false;
        // Room for five entities, with entityCount at 0 and entityDelay at 1500.
        entities = new Entity[5];
        entityCount = 0;
        entityDelay = 1500;
        // Ten entries that never decrease, rising from 0 to 20.
        levelBonuses = new byte[]{0, 5, 10, 15, 15, 15, 20, 20, 20, 20};
        levelIndex = 0;
        levelExp = 0;
        levelNames = null;
        levelTimer = 0;
        // Nine rows of five, each a first value followed by four copies of one other value.
        animFrames = new byte[][]{{28, 29, 29, 29, 29}, {28, 29, 29, 29, 29}, {28, 29, 29, 29, 29}, {24, 25, 25, 25, 25},
                {30, 31, 31, 31, 31}, {26, 27, 27, 27, 27}, {28, 29, 29, 29, 29}, {28, 29, 29, 29, 29},
                {28, 29, 29, 29, 29}};
        // Eight strictly increasing offsets from 0 to 690.
        animOffsets = new short[]{0, 40, 180, 195, 495, 510, 650, 690};
        animIndex = 0;
        animFrame = 0;
        animTimer = 0;
        animLoop = false;
        touchX = -1;
        touchY = -1;
        touchStartX = -1;
        touchStartY = -1;
        touchTime = 0;
        // Nine rows, the first empty and the others holding two bytes.
        buttonOffsets = new byte[][]{new byte[0], {35, 0}, {25, -1}, {32, 0}, {26, 0}, {33, 0}, {36, 0}, {30, 1}, {35, 0}};
        buttonIndex = 0;
        buttonPressed = false;
        buttonTimer = 0;
        buttonHeld = false;
        dragIndex = -1;
        dragX = -1;
        dragY = -1;
        releaseIndex = -1;
        releaseX = -1;
        releaseY = -1;
        zoom = 1;
        tileSize = 16;
        tileIds = new short[]{-1, -1, -1, -1, -1, -1, -1, -1};
        tileImages = null;
        // Seven modes, with only the first unlocked.
        unlockedModes = new boolean[]{true, false, false, false, false, false, false};
        // The achieved and achievedShown arrays are parallel, each with eight false flags.
        achieved = new boolean[]{false, false, false, false, false, false, false, false};
        achievedShown = new boolean[]{false, false, false, false, false, false, false, false};
        achievementPending = false;
        achievementIndex = 0;
        achievementTimer = 0;
        achievementId = -1;
        achievementKinds = new byte[]{7, 8, 9, 10, 11};
        questIndex = 0;
        questId = -1;
        // Forty-two entries (32 on the first line, 10 on the second), the same count as
        // questScripts and stageCounts.
        questModes = new byte[]{1, 1, 2, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 1, 0, 1, 1, 1, 1, 1};
        questProgress = (int[][]) null;
        // Forty-two rows whose lengths are all multiples of three (3, 6, 9 or 12). Values such as
        // 3210 need short storage.
        questScripts = new short[][]{{5, 0, 8}, {8, 3, 11}, {6, 0, 21}, {5, 1, 2}, {5, 3, 1}, {2, 1, 2, 5, 1, 7},
                {3, 0, 0, 5, 1, 8}, {5, 1, 4}, {6, 0, 25}, {0, 1, 0, 10, 0, 0}, {2, 1, 3, 7, 35, 0},
                {2, 1, 3, 0, 0, 0, 1, 3210, 3210}, {5, 2, 8}, {0, 0, 0, 11, 0, 0, 12, 0, 0, 13, 0, 0}, {5, 1, 7},
                {7, 50, 0}, {8, 4, 14}, {2, 1, 4, 5, 4, 2}, {2, 1, 4, 5, 2, 4}, {1, 1930, 1930, 15, 0, 0},
                {1, 2880, 2880, 5, 1, 7}, {5, 1, 5}, {6, 0, 26}, {2, 1, 5, 5, 1, 8},
                {1, 1930, 1930, 10, 1, 0, 15, 0, 0}, {5, 2, 7}, {2, 1, 5, 14, 10, 0}, {2, 1, 2, 5, 1, 5}, {0, 0, 0},
                {2, 1, 3, 9, 0, 6}, {5, 2, 5}, {16, 0, 14}, {0, 0, 0, 10, 0, 0}, {2, 1, 4, 1, 3210, 3210, 7, 60, 0},
                {2, 1, 5, 0, 0, 0}, {5, 1, 6}, {17, 85, 0}, {2, 1, 5, 0, 0, 0}, {2, 1, 2, 14, 20, 0},
                {2, 1, 3, 0, 0, 0}, {2, 1, 4, 0, 1, 0}, {5, 3, 6}};
        // Thirteen groups that number entries 0 to 105 in order without gaps. Group 9 holds only
        // 77.
        questGroups = new short[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {10, 11, 12, 13, 14, 15, 16, 17, 18, 19},
                {20, 21, 22, 23, 24, 25, 26, 27, 28, 29}, {30, 31, 32, 33, 34, 35, 36, 37, 38, 39},
                {40, 41, 42, 43, 44, 45}, {46, 47, 48, 49, 50, 51, 52, 53, 54, 55}, {56, 57, 58, 59, 60, 61},
                {62, 63, 64, 65, 66}, {67, 68, 69, 70, 71, 72, 73, 74, 75, 76}, {77},
                {78, 79, 80, 81, 82, 83, 84, 85, 86, 87}, {88, 89, 90, 91, 92, 93, 94, 95, 96, 97},
                {98, 99, 100, 101, 102, 103, 104, 105}};
        // Seven groups using each of the values 0 to 12 once, the same range as the questGroups
        // row indices.
        chapterGroups = new byte[][]{{0, 1}, {2, 3, 4}, {5, 6}, {7}, {8, 9}, {10}, {11, 12}};
        // Seven rows numbering 0 to 61 in order. The fourth row holds only 30 and 31.
        chapterStages = new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {10, 11, 12, 13, 14, 15, 16, 17, 18, 19},
                {20, 21, 22, 23, 24, 25, 26, 27, 28, 29}, {30, 31}, {32, 33, 34, 35, 36, 37, 38, 39, 40, 41},
                {42, 43, 44, 45, 46, 47, 48, 49, 50, 51}, {52, 53, 54, 55, 56, 57, 58, 59, 60, 61}};
        // Two rows covering 0 to 6, the seven row indices of chapterGroups and chapterStages.
        chapterParts = new byte[][]{{0, 1, 2, 3}, {4, 5, 6}};
        // Two outer rows of byte arrays. The first outer row holds 42 arrays, matching questModes,
        // and includes one zero-length array, so readers must handle an empty script.
        stageScripts = new byte[][][]{{{1, 1, 2, 0, 25, 0, 26, 0, 27, 0, 28, 0}, {1, 1, 2, 0}, {1, 2, 4, 1, 6, 1},
                {1, 1, 2, 0, 25, 0, 26, 0}, {1, 1, 2, 0, 25, 0}, {1, 1, 2, 0, 25, 0, 26, 0, 27, 0, 28, 0},
                {1, 1, 2, 0, 25, 0, 26, 0, 27, 0, 28, 0}, {1, 2, 4, 1, 6, 0, 5, 1, 35, 0, 34, 0, 33, 0, 32, 0, 31, 0},
                {1, 2, 4, 1, 6, 3, 8, 2, 10, 2}, {1, 2, 4, 1, 6, 0, 5, 1, 30, 1, 31, 1, 32, 1, 33, 1, 34, 1},
                {1, 2, 4, 1, 6, 0, 5, 1, 30, 1, 31, 1, 32, 1, 33, 1, 34, 1},
                {1, 2, 4, 1, 6, 0, 5, 1, 30, 1, 31, 1, 32, 1, 33, 1, 34, 1},
                {1, 2, 4, 1, 6, 0, 5, 1, 30, 1, 31, 1, 32, 1, 33, 1, 34, 1},
                {1, 2, 4, 1, 6, 0, 5, 1, 30, 1, 31, 1, 32, 1, 33, 1, 34, 1}, {1, 2, 4, 2, 3, 0, 36, 1, 37, 1, 39, 1},
                {1, 2, 4, 2, 3, 0, 36, 1, 37, 1, 39, 1, 40, 3}, {1, 2, 4, 2, 3, 0, 36, 1, 37, 1, 39, 1},
                {1, 2, 4, 2, 3, 0, 36, 1, 37, 1, 39, 1}, {1, 2, 4, 2, 3, 0, 36, 1, 37, 1, 39, 1},
                {1, 2, 4, 2, 3, 0, 36, 2, 38, 1}, {1, 2, 4, 2, 3, 0, 36, 2, 38, 1},
                {1, 2, 4, 1, 6, 3, 8, 2, 10, 1, 12, 2, 41, 1, 42, 1, 43, 0, 44, 1, 45, 0, 46, 1, 47, 0},
                {1, 2, 4, 1, 6, 3, 8, 2, 10, 1, 12, 0, 15, 0, 16, 0, 18, 2, 19, 3, 20, 3},
                {1, 2, 4, 1, 6, 3, 8, 2, 10, 1, 12, 2, 41, 1, 42, 1, 43, 0},
                {1, 2, 4, 1, 6, 3, 8, 2, 10, 1, 12, 2, 41, 1},
                {1, 2, 4, 1, 6, 3, 8, 2, 10, 1, 12, 2, 41, 1, 42, 1, 43, 0, 44, 1, 45, 0, 46, 1, 47, 0},
                {1, 2, 4, 1, 6, 3, 8, 2, 10, 1, 12, 2, 41, 1, 42, 1, 43, 0, 44, 1, 45, 0, 46, 1, 47, 0},
                {1, 2, 4, 1, 6, 3, 8, 2, 10, 1, 12, 2, 41, 1, 42, 1, 43, 0, 44, 1, 45, 0, 46, 1, 47, 0},
                {1, 2, 4, 1, 6, 3, 8, 2, 10, 1, 12, 0, 15, 0, 16, 0, 18, 2, 19, 2, 53, 1, 54, 0, 56, 1, 58, 1, 59, 1},
                {1, 2, 4, 1, 6, 3, 8, 2, 10, 1, 12, 0, 15, 0, 16, 0, 18, 2, 19, 2, 53, 1, 54, 0},
                {1, 2, 4, 1, 6, 3, 8, 2, 10, 1, 12, 0, 15, 0, 16, 0, 18, 2, 19, 2, 53, 1, 54, 0, 56, 1, 58, 1},
                {1, 2, 4, 1, 6, 3, 8, 2, 10, 1, 12, 0, 15, 0, 16, 0, 18, 2, 19, 2, 53, 1, 54, 0, 56, 1, 58, 1, 59, 1},
                {1, 2, 4, 1, 6, 3, 8, 2, 10, 1, 12, 0, 15, 0, 16, 0, 18, 2, 19, 2, 53, 1, 54, 0, 56, 1, 58, 1, 59, 1},
                {1, 2, 4, 1, 6, 3, 8, 2, 10, 1, 12, 0, 15, 0, 16, 0, 18, 2, 19, 2, 53, 1, 54, 0, 56, 1, 58, 1, 59, 1},
                {1, 2, 4, 1, 6, 3, 8, 2, 10, 1, 12, 0, 15, 0, 16, 0, 18, 2, 19, 2, 53, 1, 54, 0, 56, 1, 58, 1, 59, 1},
                {1, 2, 4, 1, 6, 3, 8, 0, 61, 0, 62, 1, 63, 0, 64, 0, 65, 0}, new byte[0],
                {1, 2, 4, 1, 6, 3, 8, 0, 61, 0}, {1, 2, 4, 1, 6, 3, 8, 0, 61, 0, 62, 1, 63, 0, 64, 0, 65, 0},
                {1, 2, 4, 1, 6, 3, 8, 0, 61, 0, 62, 1}, {1, 2, 4, 1, 6, 3, 8, 1, 7, 0},
                {1, 2, 4, 1, 6, 3, 8, 0, 61, 0, 62, 1, 63, 0, 64, 0, 65, 0}},
                {{9, 0, 7, 1, 8, 3, 6, 2, 4, 0, 1, 1, 2, 0, 25, 0, 26, 0, 27, 0, 28, 0},
                {9, 0, 7, 1, 8, 3, 6, 2, 4, 0, 1, 1, 2, 0}, {9, 0, 7, 1, 8, 3, 6, 1},
                {9, 0, 7, 1, 8, 3, 6, 2, 4, 0, 1, 1, 2, 0, 25, 0, 26, 0},
                {9, 0, 7, 1, 8, 3, 6, 2, 4, 0, 1, 1, 2, 0, 25, 0},
                {9, 0, 7, 1, 8, 3, 6, 2, 4, 0, 1, 1, 2, 0, 25, 0, 26, 0, 27, 0, 28, 0},
                {9, 0, 7, 1, 8, 3, 6, 2, 4, 0, 1, 1, 2, 0, 25, 0, 26, 0, 27, 0, 28, 0},
                {9, 0, 7, 1, 8, 3, 6, 0, 5, 1, 35, 0, 34, 0, 33, 0, 32, 0, 31, 0}, {9, 0, 7, 1, 8, 2, 10, 2},
                {9, 0, 7, 1, 8, 3, 6, 0, 5, 1, 30, 1, 31, 1, 32, 1, 33, 1, 34, 1},
                {9, 0, 7, 1, 8, 3, 6, 0, 5, 1, 30, 1, 31, 1, 32, 1, 33, 1, 34, 1},
                {9, 0, 7, 1, 8, 3, 6, 0, 5, 1, 30, 1, 31, 1, 32, 1, 33, 1, 34, 1},
                {9, 0, 7, 1, 8, 3, 6, 0, 5, 1, 30, 1, 31, 1, 32, 1, 33, 1, 34, 1},
                {9, 0, 7, 1, 8, 3, 6, 0, 5, 1, 30, 1, 31, 1, 32, 1, 33, 1, 34, 1},
                {9, 0, 7, 1, 8, 3, 6, 2, 4, 2, 3, 0, 36, 1, 37, 1, 39, 1},
                {9, 0, 7, 1, 8, 3, 6, 2, 4, 2, 3, 0, 36, 1, 37, 1, 39, 1, 40, 3},
                {9, 0, 7, 1, 8, 3, 6, 2, 4, 2, 3, 0, 36, 1, 37, 1, 39, 1},
                {9, 0, 7, 1, 8, 3, 6, 2, 4, 2, 3, 0, 36, 1, 37, 1, 39, 1},
                {9, 0, 7, 1, 8, 3, 6, 2, 4, 2, 3, 0, 36, 1, 37, 1, 39, 1},
                {9, 0, 7, 1, 8, 3, 6, 2, 4, 2, 3, 0, 36, 2, 38, 1}, {9, 0, 7, 1, 8, 3, 6, 2, 4, 2, 3, 0, 36, 2, 38, 1},
                {9, 1, 11, 0, 12, 2, 41, 1, 42, 1, 43, 0, 44, 1, 45, 0, 46, 1, 47, 0},
                {9, 1, 11, 0, 12, 0, 15, 0, 16, 0, 18, 2, 19, 3, 20, 3}, {9, 1, 11, 0, 12, 2, 41, 1, 42, 1, 43, 0},
                {9, 1, 11, 0, 12, 2, 41, 1}, {9, 1, 11, 0, 12, 2, 41, 1, 42, 1, 43, 0, 44, 1, 45, 0, 46, 1, 47, 0},
                {9, 1, 11, 0, 12, 2, 41, 1, 42, 1, 43, 0, 44, 1, 45, 0, 46, 1, 47, 0},
                {9, 1, 11, 0, 12, 2, 41, 1, 42, 1, 43, 0, 44, 1, 45, 0, 46, 1, 47, 0},
                {9, 1, 11, 0, 12, 0, 15, 0, 16, 0, 18, 2, 19, 2, 53, 1, 54, 0, 56, 1, 58, 1, 59, 1},
                {9, 1, 11, 0, 12, 0, 15, 0, 16, 0, 18, 2, 19, 2, 53, 1, 54, 0},
                {9, 1, 11, 0, 12, 0, 15, 0, 16, 0, 18, 2, 19, 2, 53, 1, 54, 0, 56, 1, 58, 1},
                {9, 1, 11, 0, 12, 0, 15, 0, 16, 0, 18, 2, 19, 2, 53, 1, 54, 0, 56, 1, 58, 1, 59, 1},
                {9, 1, 11, 0, 12, 0, 15, 0, 16, 0, 18, 2, 19, 2, 53, 1, 54, 0, 56, 1, 58, 1, 59, 1},
                {9, 1, 11, 0, 12, 0, 15, 0, 16, 0, 18, 2, 19, 2, 53, 1, 54, 0, 56, 1, 58, 1, 59, 1},
                {9, 1, 11, 0, 12, 0, 15, 0, 16, 0, 18, 2, 19, 2, 53, 1, 54, 0, 56, 1, 58, 1, 59, 1},
                {9, 0, 7, 1, 8, 0, 61, 0, 62, 1, 63, 0, 64, 0, 65, 0}, new byte[0], {9, 0, 7, 1, 8, 0, 61, 0},
                {9, 0, 7, 1, 8, 0, 61, 0, 62, 1, 63, 0, 64, 0, 65, 0}, {9, 0, 7, 1, 8, 0, 61, 0, 62, 1},
                {9, 0, 7, 1, 8, 3, 6, 2, 4, 0}, {9, 0, 7, 1, 8, 0, 61, 0, 62, 1, 63, 0, 64, 0, 65, 0}}};
        // Runs after all field defaults above but before random, screen size, controller, midlet
        // and every GameData table are set. These two calls see only the values assigned so far.
        saveProgress();
        readProgress();
        // Resets the scene after readProgress, so construction always ends with lastScene at 0.
        lastScene = 0;
        this.controller = controller;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        centerX = this.screenWidth >> 1;
        centerY = this.screenHeight >> 1;
        random = new Random();
        // Both tables are static on GameData, so a second GameState replaces the arrays the first
        // one filled. Index 0 of mapLayers is never visited by the loop below, which starts at 1.
        GameData.mobSizes = new byte[21][16];
        GameData.mapLayers = new short[31][][];
        // mob tables 13 to 17 and 30 are not loaded here
        for (int i = 1; i < 31; i++) {
            // For i from 1 to 30 this calls loadMobTable 24 times, for 1 to 12 and 18 to 29.
            if ((i < 13 || i > 17) && i != 30) {
                loadMobTable(i);
            }
        }
        // GameData.stageData must already exist, since its length sizes the four static per-stage
        // tables and stageFlags below.
        int length = GameData.stageData.length;
        GameData.spriteSets = new short[length][][][];
        GameData.tileSets = new short[length][][][];
        GameData.npcData = new short[length][][];
        GameData.areaData = new short[length][][];
        // Bounds uses 21 rows, the same count as stageLayouts and mobSizes.
        bounds = new short[21][5][6];
        stageFlags = new byte[length];
        stageCounts = new int[42];
        extraCounters = new int[stageCounts.length * 3];
        counters = new int[16];
        stepCounters = new int[counters.length];
        costs = new int[8];
        // Runs only after the per-stage GameData arrays above exist, once per stage index from 0
        // to length - 1.
        for (int i = 0; i < length; i++) {
            loadNpcData(i);
        }
        loadUi();
        loadMapData();
        loadEffectData();
        // Thirty enemy slots.
        enemies = new Enemy[30];
        GameData.animSets = new short[4][][][];
        GameData.effectSets = new short[4][][][];
        // Loops over animSets.length while effectSets is sized separately to 4, so both sizes must
        // change together.
        for (int i = 0; i < GameData.animSets.length; i++) {
            loadAreaData(i);
        }
        resetHud();
        loadPropData();
        // Each table gets half the source length by integer division: a source of 20 gives 10, and
        // 21 also gives 10.
        intTable = new int[GameData.intTable.length / 2];
        defenseTable = new int[GameData.attackTable.length / 2];
        effectTable = new int[GameData.bonusTable.length / 2];
        // One row of three ints per GameData.effectTable entry.
        levelTable = new int[GameData.effectTable.length][3];
        costs2 = new int[6];
        direction2 = 0;
        // Cleared before initWaves and loadMenus, so those two calls see loading as false.
        loading = false;
        initWaves();
        loadMenus();
        // Stored just before the canvas is created, so every call above this line ran with midlet
        // still null.
        this.midlet = midlet;
        canvas = new GameCanvas(midlet);
        // Runs last, after the canvas and every table exist.
        saveProgressSafe();
    }
}
