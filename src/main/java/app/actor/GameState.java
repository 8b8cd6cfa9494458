/*
 * Holds the game's shared runtime state in one object and carries no behaviour of its own. It
 * keeps references to the canvas, MIDlet and view, and constant codes for screens, directions,
 * actions, keys, units and items. It also holds sound, record-store and resource handles, and the
 * numbers for map, camera, hero, enemies, boss, inventory, shop, quests, dialog, effects and
 * timers. Most fields are public, so any class holding this object reads and writes them directly,
 * with no accessor to check values or order the writes.
 */
package app.actor;

import app.sms.SendListener;
import app.sms.SmsSender;
import game.GameCanvas;
import game.GameMIDlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import net.score.ScoreServer;

/**
 * Implements SendListener and keeps a private SmsSender, with package-private flags waitingReply
 * and replyOk next to it.
 *
 * Implements SendListener, so it can be handed to the sms code as the object that gets told about
 * sends.
 *
 * Acts as the SendListener handed to SmsSender in connectSmsChannel.
 *
 * All state lives in public fields, and most methods work by changing those fields rather than by
 * returning values.
 */
public class GameState implements SendListener {
    /**
     * A byte runs from -128 to 127, so adding 1 to 127 wraps this count to -128 rather than
     * reaching 128.
     */
    public byte pressCount = 0;
    public Walker scene;
    /**
     * Starts at -1 instead of the default 0, so indexing an array with it before it is reassigned
     * throws ArrayIndexOutOfBoundsException.
     */
    public int index = -1;
    /**
     * Also starts at -1, set apart from the many counters here that keep the default 0.
     */
    public int tickCount = -1;
    /**
     * Explicitly null, so any call on it before a Random is assigned throws NullPointerException.
     *
     * Stays null through the save and read calls and is created afterwards, so any random draw
     * must happen after construction has passed that point.
     */
    public Random random = null;
    public int screenWidth;
    public int screenHeight;
    /**
     * Half the screen size via a right shift: a width of 240 gives 120, and an odd 175 gives 87
     * because the low bit is dropped.
     *
     * enterLevel centres the camera on the player with cameraX = centerX - player.x, and likewise
     * for Y.
     */
    public int centerX;
    public int centerY;
    public GameCanvas gameCanvas;
    public GameMIDlet midlet;
    /**
     * Typed GameView, kept separate from gameCanvas, which is typed GameCanvas.
     */
    public app.text.TextSource canvas;
    /**
     * An instance initializer, so every GameState gets its own 12-entry array and changes made
     * through one object never show in another.
     */
    public byte[] itemStates = {-1, -1, -1, -1, 0, -1, -1, -1, -1, -1, 0, -1};
    /**
     * Holds 11 entries, one fewer than itemStates, so an index shared by both arrays is valid for
     * both only from 0 to 10.
     */
    public String[] resourceCodes = {"02", "01", "11", "11", "01", "15", "07", "05", "06", "17", "04"};
    /**
     * Screen ids that nothing reads. The constructor sets them to 0, and as finals they cannot
     * change after that. Because they are not static, every instance carries its own copy.
     */
    public final int screenLogo;
    public final int screenTitle;
    public final int screenMenu;
    public final int screenGame;
    public final int screenPause;
    public final int screenHelp;
    public final int screenAbout;
    public final int screenOptions;
    public final int screenLoading;
    public final int screenShop;
    public final int screenMap;
    public final int screenBattle;
    public final int screenDialog;
    public final int screenSave;
    public final int screenLoad;
    public final int screenWin;
    public final int screenLose;
    public final int screenRank;
    public final int screenSms;
    public final int screenExit;
    public final int screenIntro;
    /**
     * Package-private, so only classes in app.actor can reach these four fields. They start at 0,
     * null, false and false.
     */
    int phoneHandled;
    int[] codeValues;
    boolean waitingReply;
    boolean replyOk;
    public byte[] purchaseFlags;
    public byte lastDirection;
    /**
     * A byte[][] is an array of separately allocated rows, so rows can differ in length and any row
     * may still be null.
     */
    public byte[][] frameData;
    /**
     * Bytes that the constructor sets to 0 and nothing reads; each must fall in -128 to 127.
     */
    public final byte dirUp;
    public final byte dirDown;
    public final byte dirLeft;
    public byte briefingIndex;
    /**
     * Unlike the final byte codes on either side, turnRight and turnNone can be reassigned at any
     * time.
     */
    public byte turnRight;
    public byte turnNone;
    public final byte moveNone;
    public final byte moveStep;
    public final byte moveDouble;
    public final byte moveTriple;
    public final byte dirRight2;
    public final byte jumpSmall;
    public final byte dirC;
    public final byte dirRight;
    public final byte attackLight;
    public final byte attackHeavy;
    public final byte attackSpecial;
    public final byte defendBasic;
    public final byte defendStrong;
    public final byte actionHigh;
    public final byte itemMedium;
    public final byte itemLarge;
    public final byte itemRare;
    public final byte eventStart;
    public final byte actionLow;
    public final byte eventPause;
    public final byte eventResume;
    public final byte eventHit;
    public final byte eventMiss;
    public final byte dirD;
    public final byte dirFire;
    public final byte dirE;
    public final byte dirNone;
    public final byte effectFade;
    public final byte deckSize;
    public final byte effectTrail;
    public final byte effectBurst;
    public final byte effectRing;
    public byte pointsTab;
    public final byte unitNone;
    public final byte unitNormal;
    public final byte unitElite;
    public final byte unitBoss;
    public final byte unitMinion;
    public final byte unitGuard;
    public final byte unitScout;
    public final byte unitHealer;
    public final byte unitMage;
    /**
     * Set to 0 by the initializer and set to 0 again right after readProgress, so whatever the
     * read step stores here is overwritten during construction.
     */
    public int lastScene;
    public int heroTile;
    public byte selectedSlot;
    public int fallbackScreen;
    public int pendingScene;
    public int eventId;
    /**
     * Stays null until an array is assigned, so flagsArray and countArray need allocating before
     * any element is read.
     *
     * Five flags, parallel in length to the five ints of countArray.
     */
    boolean[] flagsArray;
    boolean bonusUnlocked;
    int[] countArray;
    public String[] labelTexts;
    public String[] hintTexts;
    public String[] messages;
    private byte[] readBuffer;
    public int musicTrack;
    public byte soundState;
    public byte volumeLevel;
    private byte[] soundData;
    public byte playerState;
    /**
     * An MMAPI Player passes through its realized and prefetched states before it plays, and
     * close() frees it for good, so a closed Player must be replaced rather than restarted.
     */
    private javax.microedition.media.Player mediaPlayer;
    /**
     * Both sound and vibration start off.
     */
    public boolean soundEnabled;
    /**
     * handleVolumeKey clamps it to 0-9, and 0 turns music off.
     */
    public int volume;            // music volume 0-9
    /**
     * The MMAPI VolumeControl takes levels from 0 to 100 and clamps values outside that range.
     *
     * Receives volume * 10, so the level it is given stays between 0 and 90. Nothing in the shown
     * code assigns it.
     */
    private VolumeControl volumeControl;
    public Actor hero;
    public Actor[] actors;
    /**
     * RMS record store names are case-sensitive and limited to 1 to 32 characters.
     */
    public String recordName;
    private RecordStore recordStore;
    /**
     * RMS numbers records from 1, so the default 0 matches no stored record.
     */
    public int recordId;
    public boolean saveExists;
    public int score;
    public int gold;
    public int experience;
    public int playTime;
    /**
     * Private, so the byte blocks for saving are reachable only from code inside GameState.
     */
    private byte[][] saveBlocks;
    public byte[][] tileData;
    public int mapWidth;
    public int mapHeight;
    public int mapX;
    public int mapY;
    public int viewX;
    public int viewY;
    public int tileSize;
    public int scrollX;
    public int scrollY;
    /**
     * Both coordinates start at -1, a value no on-screen position uses.
     */
    public int targetX;
    public int targetY;
    /**
     * Package-private final bytes, kept as instance fields rather than static constants.
     */
    final byte keyUp;
    final byte keyDown;
    final byte keyLeft;
    final byte keyRight;
    final byte keyFire;
    final byte keySoftLeft;
    final byte keySoftRight;
    final byte keyStar;
    final byte keyPound;
    final byte keyNum0;
    final byte keyNum1;
    final byte keyNum2;
    final byte keyNum3;
    final byte keyNum4;
    final byte keyNum5;
    final byte keyNum6;
    final byte keyNum7;
    final byte keyNum8;
    final byte keyNum9;
    final byte actionIdle;
    final byte actionWalk;
    final byte actionRun;
    final byte actionJump;
    final byte actionAttack;
    final byte actionGuard;
    final byte actionHurt;
    final byte actionDie;
    final byte actionCast;
    final byte actionUse;
    final byte actionTalk;
    final byte actionWin;
    final byte actionLose;
    public int[] layerOffsets;
    /**
     * Camera offsets; enterLevel clamps them to the range minCameraX..0 and minCameraY..0 before
     * it may re-centre on the player.
     */
    public int cameraX;
    public int cameraY;
    public int cameraSpeed;
    public int menuIndex;
    public int menuTop;
    public int menuCount;
    public int pageIndex;
    public int pageCount;
    public int dialogIndex;
    public boolean dialogOpen;
    public int textX;
    public int textY;
    public int textWidth;
    public int textLines;
    /**
     * An open InputStream holds a resource until close() is called on it.
     */
    private InputStream resourceStream;
    public int battleSubState;
    public boolean weaponFired;
    public boolean weaponSwitched;
    public int cursorIndex;
    /**
     * Enemy index picked during hit resolution; cleared when that enemy's dying countdown ticks.
     */
    public int focusIndex;
    /**
     * State lists tested with contains: ground states allow turning and form resets, and air
     * states keep heldKey.
     */
    private int[] airStates;
    /**
     * Filled per npc by loadNpcData: the number of non-empty animations among 8, 9 and 10, with
     * one subtracted for npcs 7, 15 and 19.
     */
    private byte[] attackLevels;
    private int[] groundStates;
    public int activeRow;
    public int areaIndex;
    public int activeCol;
    /**
     * handleMove keeps this between -112 and 0.
     */
    public int cityScrollY;
    /**
     * Each short is limited to -32768 through 32767, and each level of this three-level array is
     * allocated on its own.
     *
     * Allocated as 21 by 5 by 6 shorts in the constructor, so its first dimension matches the 21
     * rows of stageLayouts.
     *
     * Indexed [form][indexOf(state)]: columns 0 and 2 are x offsets when facing 0, 4 and 5 when
     * facing 1, and 1 and 3 are y offsets from the actor origin.
     *
     * Indexed by npc, then by box 0 to 4 (taken from animations 8, 9, 10, 11 and 14). Each box is
     * a six-short array from computeBounds, or null when that animation has no entries.
     */
    public short[][][] bounds;
    public byte betStep;
    public byte bgVariant;
    public byte betLevel;
    public byte betLevels;
    public byte winStreak;
    public byte cursorStyle;
    public byte cardStyle;
    public boolean weaponMode;
    /**
     * Indexed by the card values stored in handCards; the redraw loops clear an entry so that the
     * rejected card can be drawn again.
     */
    public boolean[] cardDealt;
    /**
     * In stage mode 0, guide steps 0 to 4 finish when this equals the step index. onSent resets it
     * to -1.
     */
    public int pendingAction;
    public int promptChoice;
    public int currentBet;
    /**
     * Holds up to five cards; slots 0-1 are filled when the stake is paid and slots 2, 3 and 4 on
     * later draws, in that order.
     */
    public byte[] handCards;
    public byte[] dealerHand;
    /**
     * Read as oddsTable[betLevel][winStreak - 1], so winStreak must be at least 1 whenever a stake
     * is placed.
     */
    public short[][] oddsTable;
    public boolean dealing;
    /**
     * Like recordStore and saveStore, an RMS store opened several times stays open until
     * closeRecordStore has been called once for each open.
     */
    private RecordStore configStore;
    public int lastRecoveryTime;
    public int recoveryTimer;
    public int recoveryAmount;
    public byte recoveryState;
    public int energy;
    public int maxEnergy;
    public int health;
    public int maxHealth;
    public int attackPower;
    public int defensePower;
    public int speedValue;
    public byte heroLevel;
    public byte heroClass;
    public byte heroFacing;
    public int[] enemyXs;
    public int[] enemyYs;
    public int[] enemyHealth;
    public int[] enemyTypes;
    public int enemyCount;
    public int waveIndex;
    public boolean waveActive;
    /**
     * Private item codes, unlike the public unit and effect codes, so code outside GameState cannot
     * read them.
     */
    private final byte itemPotion;
    private final byte itemElixir;
    private final byte itemKey;
    private final byte itemBomb;
    private final byte itemShield;
    private final byte itemSword;
    private final byte itemArmor;
    private final byte itemRing;
    private final byte itemScroll;
    private final byte itemGem;
    private final byte itemCoin;
    public byte[][] inventory;
    public byte inventoryCount;
    public byte inventoryCursor;
    public byte inventoryPage;
    public boolean[] itemOwned;
    public boolean inventoryOpen;
    public int[] itemCounts;
    public byte[] equipSlots;
    public short[] itemPrices;
    public Animator[] sprites;
    public int[][] projectiles;
    public boolean longPress;
    /**
     * The shop grid sizes are final bytes, while shopTable is an int[][] whose row count is not
     * tied to them by any code here.
     */
    public final byte shopRows;
    public final byte shopColumns;
    public int[] shopItems;
    public int[] shopPrices;
    public int[] shopStock;
    public int[][] shopTable;
    public int[] questStates;
    public final byte questCount;
    public byte questIndex;
    public byte questStep;
    public boolean questDone;
    public Enemy[] markers;
    public byte markerCount;
    public byte markerIndex;
    public boolean markersVisible;
    public byte dialogSpeaker;
    public byte dialogLine;
    public boolean dialogWaiting;
    public short[][] dialogTable;
    public byte choiceIndex;
    public byte choiceCount;
    public byte choiceResult;
    public boolean choiceOpen;
    public boolean choiceMade;
    public byte shopMode;
    public byte shopCursor;
    public byte shopPage;
    public byte shopQuantity;
    public byte shopResult;
    public boolean transitioning;
    public boolean fadingIn;
    public boolean fadingOut;
    public byte fadeStep;
    public boolean shaking;
    public byte shakeX;
    public byte shakeY;
    public byte[] shakePattern;
    public boolean flashing;
    public byte flashTimer;
    public byte flashColor;
    public byte tutorialStep;
    public byte tutorialPage;
    public byte tutorialState;
    public byte[] tutorialFlags;
    public byte hintIndex;
    public boolean hintShown;
    public byte[] achievementLevels;
    public byte achievementIndex;
    /**
     * One counter per send index, indexed by curSubscriptionNum. A successful send increments its
     * entry, and onSent grants one-time rewards when an entry reaches exactly 2. Indices 4 and 10
     * start at 0, so for them that happens on the second success. The entries are persisted as
     * single bytes.
     */
    public byte[] achievements = {-1, -1, -1, -1, 0, -1, -1, -1, -1, -1, 0, -1};
    /**
     * startTime is a long and elapsedTime an int, so storing a difference of the two in elapsedTime
     * needs an explicit narrowing cast.
     */
    public long startTime;
    public int elapsedTime;
    public int[] timerStarts;
    public int[] timerDurations;
    public byte timerCount;
    /**
     * Five timers that update advances by one per tick only while screenState is 15.
     */
    boolean[] timerRunning;
    public byte[] skillLevels;
    public byte skillIndex;
    public byte skillPoints;
    public boolean skillReady;
    public byte skillCooldown;
    public boolean skillActive;
    public byte[] buffLevels;
    public byte buffIndex;
    public boolean buffActive;
    public int[] buffTimers;
    public boolean exitsUsable;
    public boolean extraAttack;
    public boolean autoCombo;
    public byte[] comboKeys;
    public byte comboStep;
    public short[][][] comboTable;
    public int missionPoints;
    /**
     * A raw java.util.Vector: its methods are synchronized, and elements come back as Object and
     * must be cast.
     */
    public Vector eventQueue;
    public byte[] eventTypes;
    public byte[] eventArgs;
    public byte[] eventFlags;
    public boolean eventBusy;
    public short[][] eventTable;
    public byte[] triggerStates;
    public byte triggerIndex;
    public byte triggerCount;
    public boolean triggerFired;
    public int triggerTimer;
    public byte weatherType;
    public byte weatherLevel;
    public byte weatherStep;
    public boolean weatherActive;
    public Enemy[] particles;
    public int particleCount;
    public byte particleType;
    public int bossX;
    public int bossY;
    public int bossHealth;
    public int bossMaxHealth;
    public boolean bossActive;
    public int bossPhase;
    public int bossTimer;
    public boolean bossDefeated;
    public byte bossPattern;
    public byte bossAttack;
    /**
     * Blank final count fixed during construction; bossCleared is an array that is allocated
     * separately.
     */
    public final byte bossCount;
    public boolean[] bossCleared;
    public int arenaX;
    public int arenaY;
    public boolean arenaLocked;
    public boolean arenaOpen;
    public boolean arenaReady;
    public byte arenaStage;
    public boolean gameOver;
    public boolean gameWon;
    public int[] levelScores;
    public byte currentLevel;
    public byte startLevel;
    public byte shownTraining;
    public boolean trainingInfoOpen;
    public byte trainingInfoPage;
    public boolean listReady;
    public byte gameMode;
    public int stepTimer;
    public Animator[] effects;
    public Animator[] overlays;
    public boolean hasTarget;
    public short[] spriteX;
    public boolean climbing;
    public short spriteKey;
    public boolean scrolling;
    public Animator[] entities;
    public int maxDepth;
    /**
     * Set once in the constructor, to 1500.
     */
    public final int tileCount;
    public final byte[] spawnFlags;
    public byte jumpStage;
    public byte shakeTimer;
    public int[] waveXs;
    /**
     * With climbing set, the value 4 allows side-1 exits through a menu in checkTriggers.
     */
    public byte wavePhase;
    public byte[][] waveFrames;
    public short[] itemIds;
    public int shakeTicks;
    public byte currentPage;
    public byte frameTotal;
    public boolean stateChanged;
    public int stageIndex;
    public int chapterListPage;
    public int pickupEffect;
    public int itemAhead;
    public byte cardHelpPage;
    public byte[][] pathOffsets;
    public byte soundSlot;
    public boolean cursorFlag;
    public byte matchOffset;
    public boolean disabled;
    /**
     * fallbackScene, fallbackPhase and savedOffset keep the exit destination (zone, entry, exit
     * row) when a menu interrupts the transfer.
     */
    public int fallbackScene;
    public int fallbackPhase;
    public int savedOffset;
    /**
     * Zone and position stored for a return. handleLevelStart and handleMenuCursor restore from
     * these in boss mode.
     *
     * returnZone, returnX and returnY record where the player stood before an ordinary exit.
     */
    public int returnZone;
    public int returnX;
    public int returnY;
    public byte lastZone;
    public byte popupLifetime;
    public short[] pendingActions;
    /**
     * Private, and together with saveStore and visibleFlags it cannot be reached from outside
     * GameState.
     */
    private SmsSender smsSender;
    private RecordStore saveStore;
    private boolean[] visibleFlags;
    public boolean[] cleared;
    public boolean[] available;
    private boolean loaded;
    public int msgTimer;
    /**
     * 0 means idle; sendSms sets 1 and setState sets 3. Both handleKeyAction and refreshView test
     * these values to decide whether a key still acts.
     */
    public byte reportState;
    public byte eventKey; // which message is sent
    public boolean busy;
    private byte[] scratch;
    public byte scrollPos;
    /**
     * Enemy contact damages the player only while this is negative.
     */
    public int delay;
    /**
     * Per-event entry index that replaces the exit's own entry in chapter 1, stage 1.
     */
    byte[] missionEntryExits;
    /**
     * Each row is a twelve-int entry from addDrawEntry. buildDrawList rebuilds the whole list and
     * sorts it ascending by column 5.
     */
    public int[][] drawList;
    /**
     * Each row is a flat list of triples (key id, timer, value) read by loadStage.
     */
    public short[][] missionGoals;
    public short[][] pageLines;
    public byte[][] scenePages;
    public byte[][] storyPageLines;
    public byte[][] chapterStoryPages;
    /**
     * A three-level jagged byte array: each zone and each row in it is a separate array and may
     * have a different length.
     *
     * Indexed as [chapter - 1][activeMission]. Even positions hold stage ids that findRouteExit matches
     * against stage.
     */
    public byte[][][] zoneTable;
    /**
     * Stored only after saveProgress and readProgress have run, so it is null while those two
     * calls execute.
     *
     * Every call forwarded by loadImageGroup, releaseImageGroup, releaseImageGroups and
     * releaseImageFrames goes to this listener, so it must be set before any of them runs.
     */
    public ActorListener controller;

    /**
     * Starts at -1 from the initializer, but the constructor sets it to 0 near the end, so a
     * constructed instance always holds 0 here.
     *
     * Starts at -1. updateScene treats a value above 20 together with key 7 as a goal condition.
     */
    public int direction2 = -1;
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
    public String qqNumber;
    /**
     * Private and -1 while qqNumber is empty and uploadStarted is false.
     */
    private int inputCursor;
    public boolean uploadStarted;
    public int scrollTargetX;
    public int scrollTargetY;
    /**
     * Twenty-one rows of ten bytes using only 0, 1, 2, 3 and 5. The count matches the 21 used for
     * bounds and GameData.npcAnimationSlots. Rows 12 to 20 repeat rows 2 to 10.
     */
    private byte[][] stageLayouts;
    /**
     * Twenty-one rows in step with stageLayouts. The first six are empty, and the rest hold two
     * bytes each. Values are byte literals, so any value above 127 will not compile without a
     * cast.
     */
    public byte[][] stageCosts;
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
    public int savedHitPoints;
    /**
     * Counts consecutive enemy hits on the player; the third hit resets it and forces state 6.
     */
    public int comboCount;
    public int comboBest;
    public int hitCount;
    public int missCount;
    public boolean scoreChanged;
    public int rankIndex;
    /**
     * Starts at 3.
     */
    public int retryCount;
    public int bonusTimer;
    public int bonusLevel;
    public int streamOffset;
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
     * Null in the initializer, then allocated with one byte per GameData.npcNames entry, so it
     * always matches the stage count.
     */
    private byte[] stageFlags;
    private int[] menuOrder;
    public int menuTimer;
    /**
     * Player bytes start at speed 2, life 1 and max life 6, and the player starts visible.
     */
    public byte playerLevel;
    public byte playerDir;
    public byte playerSpeed;
    public byte playerLife;
    public byte playerMaxLife;
    public byte playerFrame;
    public boolean playerVisible;
    public boolean[] stageCleared;
    public int targetType;
    public byte[] dropKinds;
    public byte[] dropCounts;
    /**
     * Three rows of six shorts.
     */
    public short[][] dropRates;
    public boolean dropPending;
    /**
     * Starts at 500, with autoSaveTimer at 0.
     */
    public int autoSaveDelay;
    public int autoSaveTimer;
    public byte saveSlot;
    public int waveCount;
    public int waveTimer;
    public int waveKills;
    public int waveSpawned;
    /**
     * Both boss fields start at -1.
     */
    public int bossIndex;
    public byte difficulty;
    /**
     * Set to 41, which matches the 41 entries of kindLevels and the highest kind id, 40.
     */
    public byte kindCount;
    public byte kindCursor;
    /**
     * Allocated with 42 ints, and clearsByDifficulty gets three slots per entry, 42 × 3 = 126.
     */
    public int[] stageCounts;
    /**
     * Indexed as activeMission * 3 + difficulty, so each slot owns three counters, one per difficulty.
     */
    public int[] clearsByDifficulty;
    /**
     * Sixteen ints, and stepCounters is allocated from skillProgress.length so the two stay the same
     * length.
     *
     * Read in pairs by enterLevel; loadTables uses skillProgress[0], [2] .. [10] as the six weapon
     * levels, skillProgress[12] for costs2 and skillProgress[14] for the player.
     *
     * Read in pairs per category c: skillProgress[c * 2] is the level, which the shop caps at 4, and
     * skillProgress[c * 2 + 1] is the progress measured against that level's requirement. The top slot
     * uses entries 14 and 15, and entry 12 also feeds every costs2 value.
     *
     * Pairs per form at [2*form] and [2*form+1]; the pair at 12 is used while the player is in
     * state 14, and the second entry counts drops up to a GameData.requirementTable cap.
     */
    public int[] skillProgress;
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
     * update increments this only while not paused; screen 0 compares it with 50, screen 9 with
     * 60, and screen 1 uses stateTicks - 1 as its index into loadSteps.
     */
    public int stateTicks = -1;
    /**
     * Incremented on every update call, paused or not; each multiple of 100 resets periodCounter.
     */
    public int totalTicks = -1;
    public GameCanvas canvas2;
    public byte[] achievementDefaultIds = {-1, -1, -1, -1, 0, -1, -1, -1, -1, -1, 0, -1};
    public final int slotCount;
    /**
     * Code of the last queued action, -1 when none; setPending writes it, clearPending resets it
     * only on a match, and enterLevel resets it to -1.
     *
     * Set to -1 when an enemy hit lands while the player is not in one of the airStates.
     */
    int heldKey;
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
     *
     * Entry 17 is the track that handleVolumeKey starts when music is switched back on.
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
    int[] timerValues;
    /**
     * The cursor moves at once; menuSelected catches up in update once the scroll gap is 1 or
     * smooth scrolling is off.
     */
    public byte menuCursor;
    public byte menuSelected;
    public boolean musicOn;
    public Player player;
    /**
     * buildDrawList and countVisibleMobs read active and visible on every element, so each entry
     * must be non-null once the array exists.
     */
    public Player[] enemies;
    /**
     * Set to 19, 27 or 32 just before the matching shop handler runs in handlePending.
     */
    private int returnState;
    public int stateParam;
    private byte[][] tileRows;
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
    public int previousStage;
    public int stageWidth;
    public int stageHeight;
    public int stageTileSet;
    public int stageBackdrop;
    public int stageSpawnSet;
    public int stageLayer;
    public int stageInfoFlags;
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
    public int money;
    public int points;
    public int killCount;
    public int eventBonus;
    public int progressValue;
    public int missionIndex;
    public byte faction;
    public byte factionStage;
    public int[] storyFlags;
    private final byte recordVersion;
    public byte[][] mapGrid;
    public byte weaponCursor;
    public byte weaponSelected;
    public byte rankLevel;
    public boolean[] unlockedItems;
    public boolean holdingKey;
    public int[] maxHpTable;
    /**
     * Rows of three derived values. Rows 0 to 5 scale with each category's level, and later rows
     * scale with the stage base value.
     */
    public int[][] attackValues;
    public int[] costs2;
    public boolean normalStage;
    public Enemy[] markerEffects;
    public boolean smoothScroll;
    public byte scrollTarget;
    public byte scrollPosition;
    public boolean secondTab;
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
     * Holds Mover objects rebuilt from GameData.stageMovers on every enterLevel.
     *
     * Vector of Mover objects; player.heldItem stores an index into it, -1 for none and -2 for a
     * request to spawn one.
     */
    public Vector itemList;
    public byte[] doorStates;
    public byte[] exitStates;
    public byte[] switchStates;
    public short[][] triggerAreas;
    public byte taskIndex;
    public byte taskStep;
    public boolean taskAvailable;
    public byte cutsceneStep;
    public byte gambleMode;
    public int gambleBet;
    /**
     * Sized in loadObjects to the largest enemy spawnSlot value plus one.
     *
     * Per-slot flag that the shop handlers test before buying. Each prepare method reallocates it,
     * with lastSkillSlot + 1 entries or with one entry.
     */
    public boolean[] upgradeReady;
    public int[] partsCollected;
    public byte inventorySelected;
    /**
     * Animators whose stage table column 3 equals 1; all others go to backAnimators. Either array stays
     * null when its count is zero.
     */
    public Animator[] frontAnimators;
    public Animator[] backAnimators;
    public boolean hasExit;
    /**
     * Exit box as left, top, right = left + 48, bottom = top + 32, plus the index in frontAnimators of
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
    /**
     * Given the recipient (hintTexts[1]) and the built text by sendSms; the third argument is
     * always null.
     */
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
     * Indexed by eventKey; only entries 4 and 10 start at 0, the rest at -1. setState tests an
     * entry for 0, while handleKeyAction and refreshView test it against 2.
     *
     * Starts as -1 at every index except 4 and 10, which start at zero.
     *
     * Slot 4 is compared with 2 in checkTriggers; every other use there depends on it not being 2.
     *
     * Index 4 is compared with 2 in notifyListeners: while a stage event is chosen and this entry
     * is not 2, the board starts at zone 1.
     *
     * The same counts as achievements, which onSent raises and the "duanxin" store keeps.
     */
    public byte[] achievementCounts = achievements;
    /**
     * Indexed by eventKey inside sendSms, so eventKey must stay within 0-10 there; in the shown
     * code only 4 and 10 reach it.
     */
    public String[] codes = {"02", "01", "11", "11", "01", "15", "07", "05", "06", "17", "04"};
    public final int levelCount;

    /**
     * Read by handleSoundKey in place of a parameter, so it must be set before that handler runs.
     */
    int keyCode;
    public final byte colMax;
    public int totalPoints;
    private byte[][] enemyKinds;
    public byte[][] cardData;
    /**
     * Lower bound for cameraX2, so it should be zero or negative.
     */
    public int lvlCount;
    /**
     * Lower bound for cameraY2, used the same way as lvlCount is for X.
     */
    public int direction;
    final byte codeThree;
    final byte codeEleven;
    final byte codeFourteen;
    final byte codeFifteen;
    final byte codeSixteen;
    final byte codeEighteen;
    final byte codeTwenty;
    final byte alignY;
    final byte codeTwentySeven;
    public int cursorPos;
    public int countdown;
    public int restartChoice;
    public byte cardRoundStage;
    public boolean helpShown;
    /**
     * Rolled once per stake; while it is set, a third or fourth card that would push the hand over
     * 21 is redrawn.
     */
    public boolean dirtyFlag;
    /**
     * When expertSteps[1] is above zero, recalcStats lowers this to maxBullets if it exceeds that cap.
     *
     * Decremented on form 1, state 8, frame 3 unless chargeFrozen, and floored at 0 before any
     * refund.
     */
    public byte bullets;
    public int level;
    public int chapterBonus;
    public int boardTop;
    public int boardLeft;
    public int boardOffset;
    public int activeMission;
    /**
     * Rebuilt with 42 entries of -1 when a new game starts; entry 35 must be positive before
     * handleTabKey opens screen 8.
     *
     * handleCounter op 6 replaces this with 42 entries of -1. startStage reads taskClears[row * 7] for
     * rows 0 to 5 and taskClears[7].
     *
     * Per-slot progress. A negative value means locked, 0 means unlocked but not cleared, and a
     * positive value counts clears (incremented in updateScene).
     */
    public int[] taskClears;
    public int bonusScore;
    private final byte dealerStep;
    public byte[][] borderTiles;
    public byte lastSkillSlot;
    public Enemy[] menuMarkers;
    public Enemy[] items;
    public boolean lifeBought;
    public int[] maxHpByKind;
    public boolean scrollAnimating;
    public byte actionCode;
    public boolean verticalSlide;
    public byte shopItemIndex;
    public byte serviceTier;
    public byte shopkeeperLine;
    public byte animPhase;
    public byte phase;
    public byte taskInfoPage;
    /**
     * Indexed by stage number (map node / 3); only stages whose status is 1 or 2 can be chosen on
     * the map.
     *
     * Display codes written by refreshOptions: 0 locked, 1 open, 2 current event, 3 cleared kind-1
     * slot, 4 locked kind-4 slot.
     */
    public byte[] taskStatus;
    public boolean tableChanged;
    public byte taskDifficulty;
    public byte maxBullets;
    public byte noticeId;
    public byte colorIndex;
    /**
     * Enables the goalFlags/goalValues/goalLimits checks (the task's goal) and the restricted exit
     * rules; dealCards, finishTurn, resetInput and closeMap clear it.
     */
    public boolean missionRunning;
    /**
     * Holds two bytes per event id. The first is the key that starts the event in handleKey, and
     * the second is the upper key bound and also the zone where updateScene checks goals.
     */
    public byte[] missionAreas;
    /**
     * Raised to 2 when goalCount reaches a threshold, and to 3 by other conditions in boss mode and
     * by dealCards.
     *
     * Stage outcome: 0 means pending, 2 takes the success path and 3 the return path. Any value
     * above 1 starts the 80-tick block in updateScene.
     */
    public byte missionOutcome;
    /**
     * Entry 17 decides in closeMap and finishRound whether the boss path is taken.
     *
     * Condition flags read only in boss mode; each index shares its slot with goalValues (value to
     * match) and goalLimits (count threshold).
     *
     * goalFlags, goalValues and goalLimits are parallel arrays of 18 entries, indexed by the key
     * ids found in missionGoals.
     */
    public boolean[] goalFlags;
    public byte frameCode;
    public byte frameSlot;
    /**
     * Entry -1 means no bonus. recalcStats applies entries 0, 1 and 2 as percentage or fixed
     * bonuses.
     */
    public byte[] bonusLevels;
    public int reachableItem;
    public byte conversationId;
    public byte conversationLine;
    public int nextPhase;
    public byte cutsceneType;
    public Walker[] sceneWalkers;
    public boolean allSettled;
    public byte conversationChoice;
    public int roundCount;
    public int battleCount;
    public boolean autoPlay;
    public boolean alive;
    public byte missionEndTimer;
    public boolean inTraining;
    public boolean allDone;
    /**
     * Eight counters, all zero at a new game; allDone becomes true while any counter is still zero
     * or less.
     *
     * All eight must be positive (trainingsLeft false) for a stage 0 exit to go straight through.
     */
    public int[] trainingCounts;
    public byte activeTraining;
    public byte trainingCursor;
    public byte sideState;
    public byte lastPage;
    /**
     * Indexed by areaIndex; false sends map selection through setState instead of opening the
     * table menu.
     *
     * Indexed through GameData.stageArea[zone]; an exit into an undiscovered area opens menu 85
     * instead of moving.
     */
    private boolean[] discovered;
    public boolean compactList;
    private byte[] spare;
    public final byte dirCenter;
    private byte[] menuItems;
    public int pauseCursor;
    private int delayTicks;
    /**
     * handleMove keeps this between GameData.minCameraX and 0.
     */
    public int cityScrollX;
    public int frameDelay;
    public int bottomEdge;
    /**
     * True when the attack box of some enemy overlaps the player body this frame; the first
     * overlapping enemy fixes it.
     */
    public boolean pendingRespawn;
    public int shownTaskCol;
    public int actionCount;
    public byte chapterPortrait;
    /**
     * Number of upgrade steps bought per category, bounded by GameData.upgradeTable[c][0].
     * Category 7 belongs to the single top slot.
     */
    public int[] expertSteps;
    private final byte maxStages;
    /**
     * Slot currently selected in the shop, kept between 0 and lastSkillSlot by keys 0 and 1.
     */
    public byte selectedSkill;
    public byte category;
    public boolean lifeMaxed;
    public int[] costs;
    /**
     * Progress-bar fill for each slot, from 0 to 66.
     */
    public byte[] progressFill;
    /**
     * Requirement that each slot's progress is compared against.
     */
    public short[] slotRequirements;
    public int[] killMoney;
    public int[] killExp;
    public byte hintState;
    /**
     * Set by the shop handlers: 12 means buyable, 11 means short of currency, 10 means not yet
     * available and 13 means maxed. setPhase first seeds it from experience.
     */
    public byte shopMessage;
    public byte mode;
    public boolean legendShown;
    public int tipIndex;
    public int cooldown;
    /**
     * Camera offset, computed as centerX - player.x and clamped so it never goes above 0 or below
     * lvlCount (direction for Y).
     */
    public int cameraX2;
    public int cameraY2;
    final byte codeTwo;
    final byte codeTwentyOne;
    /**
     * areaLeft..areaBottom form the rectangle that drawPlayer clamps every bounded actor into.
     */
    public int areaLeft;
    public int areaRight;
    public int areaTop;
    public int areaBottom;
    /**
     * True when a grabbable enemy's origin lies in the 40 by 18 probe in front of the player;
     * cursorIndex names that enemy.
     */
    public boolean blocking;
    public int form;
    public int prevForm;
    public byte activeSlot;
    public Enemy[] hudEffects;
    public int[] actions;
    /**
     * Shared effect slots; findIdleUnit returns an index into this array, and activeEffect keeps
     * the region marker's slot.
     *
     * Effect units are reused: findIdleUnit hands out the first one marked done, and tickScene steps
     * only those that are not done, active and visible.
     */
    public Enemy[] effectPool;
    /**
     * Each row holds a rectangle in columns 1 to 4 (left, top, right, bottom) that updatePlayer
     * tests the player against.
     */
    public short[][] regions;
    /**
     * Index of the region whose marker is showing, or -1 when the player is in none.
     */
    public byte activeZone;
    public byte activeEffect;
    public byte wantedStars;
    public boolean exitsLocked;
    public boolean active;
    /**
     * Pairs at [2*e] and [2*e+1] give the lowest and highest zone an exit may lead to while
     * activeMission is e.
     */
    public byte[] stageRanges;
    /**
     * One counter shared by conditions 4, 5, 8 and 14; each compares it with its own goalLimits
     * entry.
     */
    public int goalCount;
    public int[] goalValues;
    public int[] goalLimits;
    public byte stepCount;
    public byte[] itemSlots;
    public boolean actionReady;
    public int selectedIdx;
    public boolean hasReward;
    public byte screenMode;
    /**
     * Pool that tops up the player's hp below a quarter of maximum, and that keeps tickRecovery
     * from calling setState(0) while positive.
     */
    public int healReserve;
    public boolean chargeFrozen;
    public int heading;
    final byte alignX;
    final byte layerCode;
    private InputStream dataStream;
    private final byte kind;
    public int[] costs3;
    public byte activeUnits;
    /**
     * An index into effectPool, or negative when no unit is claimed. tickScene claims a unit while
     * pendingRespawn holds and releases it when the flag clears.
     */
    public byte attackUnit;
    public byte guardUnit;
    public boolean enemyEngaged;
    public boolean lastFighting;
    public byte noticeTimer;
    public byte noticeDuration;
    /**
     * A FIFO of command ids in which -1 marks an empty slot. tickScene runs the head, shifts the rest
     * left by one and writes -1 into the last slot.
     *
     * A negative entry marks a free slot. queueAction fills the first free slot, and
     * clearActionQueue sets every entry back to -1.
     */
    public byte[] actionQueue;
    public boolean lowHp;
    /**
     * Positions in itemList of the walkable items, or null when there are none. buildDrawList
     * rebuilds this table and its three siblings only while indexed is set.
     */
    public byte[] wTiles;
    public byte[] sTiles;
    public byte[] yTiles;
    public boolean indexed;
    public byte[] lTiles;
    public boolean dirty;
    /**
     * tickScene reads only the first eight entries.
     */
    public int[] collected;
    public short[] target;
    public short[] pendingAction3;
    public byte[][] itemTable;
    public int lastTile;
    public boolean bossMode2;
    final byte dirUp2;
    final byte dirLeft2;
    final byte dirDown2;
    final byte dirFire2;
    public int resumeForm;
    public int resumeX;
    public int resumeY;
    public int resumeStage;
    private final byte baseDir;
    public byte marker;
    public Enemy[] spawnedEnemies;
    public Enemy[] enemyPool;
    public byte scrollDest;
    public byte timer2;
    public byte gameState;
    public long keyMask;
    public byte savedBullets;
    public boolean rewardPending;
    public boolean inCutscene;
    public int[] rewardValues;
    public int hitIndex;
    public byte menuItem;
    public byte menuFrame;
    public boolean menuLoaded;
    public byte cutsceneStage;
    public int menuScroll;
    public int eventStep;
    public byte followedActorIndex;
    public int lastItem;
    public byte countHints = 0;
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
    private RecordStore rs;
    public byte[][] tileGrid;
    public int frameCounter;
    final byte animKind;
    public int stage;
    public int subStage;
    public int p10Cmd;
    public int p9Cmd;
    public int currentIndex_1;
    public int currentIndex_2;
    public int prePoint;
    public int zoneRow;
    public byte chapterId;
    public int[] p2Flags;
    public int[] p2Bests;
    public int[] p2Points;
    public int countMsg;
    private final byte slotKind;
    private final byte recordKind;
    public byte p10State;
    public boolean[] levelFlags;
    public Enemy[] guidePrompts;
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
    public Walker[] levelUp;
    public int backScreen;
    public boolean isAllFinish;
    public int showTimer;
    /**
     * Index of the next (time, stage) pair in the active cueTable row.
     */
    public int continuePlay;
    public boolean isTrigger;
    public byte cutsceneMode;
    public byte showState;
    public boolean savedGameExists;
    public boolean isMenuOpen;
    public boolean showAnswerButton;
    /**
     * Completion count per stage mode. updateStepSequence shows the answer button while any entry
     * is still zero.
     */
    public int[] modeClearCounts;
    public byte guideMode;
    public byte p2Level;
    public byte p2CurLevel;
    public boolean pauseRequested;
    public byte pauseStep;
    public boolean hasSave;
    /**
     * Index of the active guide step in enemy. Each step is an Enemy that is active only while it
     * is current.
     */
    public byte guideStep;
    /**
     * Frames since the current guide step began, reset to 0 on each step change.
     */
    public int curEnemyTimer;
    public boolean moving;
    public Animator[] waveAnim;
    public int waveFrame;
    /**
     * Per-speed delay in frames, indexed by waveSpeed. advanceWave reads index 9, so it needs at
     * least ten entries.
     */
    public final byte[] speedHoldFrames;
    public byte waveSpeed;
    public byte speedHoldLeft;
    public int[] rampGap;
    public byte[][] phaseAnims;
    /**
     * waveFrame frame at which each wavePhase ends. It is read at index wavePhase before the
     * bound check, so it needs an entry at index 7 as well.
     */
    public short[] phaseEndFrames;
    public int currentPic;
    public boolean onRoute;
    public byte routePos;
    public boolean menuVisible;
    public int warpStage;
    public int warpExit;
    // Pairs of (remaining time, effect value); a negative time marks a free slot.
    public short[] moneyPopups;
    private RecordStore achievementStore;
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
     * Defaults set by the constructor; nothing else reads or writes these fields.
     */
    public Animator[] sceneData, rewardItems, rewardText;
    public int[][] sceneImages;
    public boolean sceneActive, sceneFirst, sceneDone, messageShown, messageWaiting, messageSkipped,
            dialogClosing, dialogQueued, effectVisible, slotLocked, keyHeld, holdActive, comboDone,
            musicPlaying, musicLoop, enemyBoss, itemUsed, shopOpen, listDirty, pageChanged, hintsOn,
            tutorialOn, tutorialDone, firstRun, rewardShown, achievementPending;
    public byte sceneOffset, sceneStep, sceneTarget, sceneSource, messageIndex, messageTimer,
            messageId, messageNext, messageLine, dialogPage, dialogTimer, dialogSpeed, effectIndex,
            effectTimer, effectFrame, effectLength, slotIndex, lastKey, keyRepeat, holdTime,
            enemyKilled, enemyTimer, listCount, listTimer, costIndex, costTotal, rewardCount,
            animTimer, buttonIndex, buttonTimer, zoom;
    public int[] musicData;
    public short[][][] spawnPaths;
    public byte[] enemyImages, enemyFrames, enemyData;
    public Enemy[] itemImages;
    public int shopIndex, shopTop, shopPrice, shopCount, listTop, rewardTimer, entityCount;
    public boolean[] listItems;
    public short[] pendingMessage;
    public short sendResult;
    public byte[][] buttonOffsets;
    public RecordStore tileImages;

    /*
     * Builds and holds almost all of the game's mutable data as public or package fields: state and
     * kind ids, per-stage layouts and costs, scores, player values, wave and counter arrays, quest and
     * chapter tables, and screen geometry. Other objects read and write these fields directly. The
     * single constructor fixes every constant and default, runs the save and read calls, and records
     * the screen size. It then sizes the static GameData tables and fills them by index, and creates
     * the GameCanvas last. The order matters because GameData arrays must be allocated before the
     * loaders run, and the npc files' count (GameData.npcNames) sizes several per-npc arrays.
     */

    /** Read by the canvas: the death and result art, card faces. */
    public int gameOverType, missionChapter, dealerFace, playerFace;

    /** Set up by the constructor; nothing reads them. */
    int sceneColumns, sceneRows, sceneSpeed, effectId, shakeRange, spawnIndex, enemySelected, enemyHit, itemSelected, itemTarget, itemSource, listIndex, listRows, costPaid, rewardIndex, levelExp, levelTimer, animIndex, touchX, touchY, touchStartX, touchStartY, touchTime, dragIndex, dragX, dragY, releaseIndex, releaseX, releaseY, achievementTimer, achievementId, questId;
    long lastTime;
    boolean frameSkipped, enemiesActive, costPending, rewardReady, sending, sendDone, animLoop, buttonPressed, buttonHeld;
    byte[] keyMap, musicIds, levelBonuses, achievementKinds;
    Vector spawnQueue;
    short[][] enemyPaths, enemyTargets;
    String[] levelNames;
    short[] animOffsets, tileIds;
    boolean[] unlockedModes;
    int[][] questProgress;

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
        // The other blank finals nothing reads keep the value a plain field would have.
        slotCount = levelCount = screenLogo = screenTitle = screenMenu = screenGame = screenPause = screenHelp = 0;
        screenAbout = screenOptions = screenLoading = screenShop = screenMap = screenBattle = screenDialog = screenSave = 0;
        screenLoad = screenWin = screenLose = screenRank = screenSms = screenExit = screenIntro = 0;
        musicTitle = musicMenu = musicBattle = musicBoss = musicWin = musicLose = musicShop = musicMap = 0;
        actionUp = actionDown = actionLeft = actionRight = actionFire = actionConfirm = actionBack = actionStar = 0;
        actionPound = actionZero = actionClear = recordVersion = actionHigh = actionLow = dirDown = dirLeft = 0;
        deckSize = dirD = colMax = codeThree = codeEleven = codeFourteen = codeFifteen = codeSixteen = 0;
        codeEighteen = codeTwenty = alignY = codeTwentySeven = dealerStep = dirRight = dirUp = dirCenter = 0;
        maxStages = dirNone = codeTwo = codeTwentyOne = dirFire = alignX = layerCode = kind = 0;
        dirC = dirUp2 = dirLeft2 = dirDown2 = dirFire2 = baseDir = baseKind = lineKind = 0;
        keyKind = itemKind = questKind = axisKind = animKind = slotKind = recordKind = moveNone = 0;
        moveStep = moveDouble = moveTriple = dirRight2 = jumpSmall = attackLight = attackHeavy = attackSpecial = 0;
        defendBasic = defendStrong = itemMedium = itemLarge = itemRare = eventStart = eventPause = eventResume = 0;
        eventHit = eventMiss = dirE = effectFade = effectTrail = effectBurst = effectRing = 0;
        unitNone = unitNormal = unitElite = unitBoss = unitMinion = unitGuard = unitScout = unitHealer = 0;
        unitMage = keyUp = keyDown = keyLeft = keyRight = keyFire = keySoftLeft = keySoftRight = 0;
        keyStar = keyPound = keyNum0 = keyNum1 = keyNum2 = keyNum3 = keyNum4 = keyNum5 = 0;
        keyNum6 = keyNum7 = keyNum8 = keyNum9 = actionIdle = actionWalk = actionRun = actionJump = 0;
        actionAttack = actionGuard = actionHurt = actionDie = actionCast = actionUse = actionTalk = actionWin = 0;
        actionLose = itemPotion = itemElixir = itemKey = itemBomb = itemShield = itemSword = itemArmor = 0;
        itemRing = itemScroll = itemGem = itemCoin = 0;
        spawnFlags = null;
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
        cellStates = new byte[]{-1, -1, 0, 0, -1, -1, -1, -1, 5, -1, 2, -1, -1, 0, -1, 0, 0, 0, -1, 0, 0, 1, -1, 0, 1, 1, 1, 0,
                0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        currentKind = -1;
        itemTable = new byte[][]{{6, 7}, new byte[0], {4, 5, 8}};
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
        timerRunning = new boolean[]{false, false, false, false, false};
        bonusUnlocked = false;
        timerValues = new int[]{0, 0, 0, 0, 0};
        labelTexts = new String[]{"", "", "", "", "", ""};
        hintTexts = new String[]{"", ""};
        messages = new String[]{"", ""};
        // Seven kind ids, then -1 as the eighth entry.
        kindOrder = new byte[]{13, 5, 38, 37, 17, 23, 16, -1};
        orderIndex = 0;
        orderCount = 0;
        orderStep = 0;
        menuItems = new byte[]{5, 17, 23, 15};
        bonusIndex = 0;
        loading = true;
        volume = 4;
        qqNumber = "";
        inputCursor = -1;
        uploadStarted = false;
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
        savedHitPoints = 0;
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
        airStates = new int[]{8, 9, 10};
        stageFlags = null;
        groundStates = new int[]{4, 5, 14, 6, 7};
        menuIndex = 0;
        menuTop = 0;
        menuCount = 0;
        menuTimer = 0;
        playerLevel = 0;
        playerDir = 0;
        playerState = 0;
        betLevels = 2;
        winStreak = 1;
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
        oddsTable = new short[][]{{60, 40, 30, 20, 10, 5}, {40, 25, 45, 15, 10, 3}, {20, 10, 5, 4, 3, 1}};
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
        activeMission = -1;
        chapter = 1;
        chapterPortrait = 41;
        difficulty = 0;
        stageCounts = null;
        clearsByDifficulty = null;
        skillProgress = null;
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
        shopRows = 9;
        shopColumns = 21;
        questCount = 30;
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
        inCutscene = false;
        dialogClosing = false;
        dialogQueued = false;
        effectIndex = 0;
        effectTimer = 0;
        effectVisible = true;
        effectFrame = 0;
        effectLength = 6;
        effectId = -1;
        noticeId = -1;
        shakeTimer = 0;
        shakeRange = 32;
        noticeDuration = 32;
        // Nine slots, all at -1.
        actionQueue = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
        slotIndex = 0;
        slotLocked = false;
        missionAreas = new byte[]{25, 29, 25, 25, 6, 6, 25, 27, 25, 26, 25, 29, 25, 29, 30, 35, 10, 10, 30, 35, 30, 35, 30, 35, 30,
                35, 30, 35, 36, 40, 36, 51, 36, 40, 36, 40, 36, 40, 40, 40, 40, 40, 41, 48, 20, 20, 41, 44, 42, 42, 41,
                48, 41, 48, 41, 48, 53, 60, 56, 56, 53, 59, 53, 53, 53, 60, 53, 60, 53, 60, 61, 66, 0, 70, 61, 62, 61,
                66, 63, 64, 9, 9, 61, 66};
        cityScrollY = 0;
        // Eighteen key flags, all false.
        goalFlags = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false};
        lastTime = 0L;
        keyMask = 0L;
        currentPage = 0;
        frameDelay = 0;
        frameSkipped = false;
        rewardPending = false;
        // Sixteen entries whose values fall between 0 and 11. Entries 8 to 10 repeat 0 to 2, and
        // entry 15 repeats 7, so two indices can give the same result.
        keyMap = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 8, 9, 10, 11, 7};
        chapterData = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 8, 9, 10, 11, 7};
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
        // Five ids, with bonusStageIndex at -1 until one is chosen.
        musicIds = new byte[]{42, 43, 44, 47, 48};
        bonusStageIds = new byte[]{42, 43, 44, 47, 48};
        bonusStageIndex = -1;
        // Five groups of five-short entries, with 3, 3, 3, 4 and 2 entries. The last group starts
        // at x -16 and at 256.
        spawnPaths = new short[][][]{{{16, 128, 176, 16, -2}, {32, 144, 176, 16, -2}, {48, 160, 176, 16, 2}},
                {{16, 128, 224, 16, 1}, {32, 144, 224, 16, 1}, {48, 160, 224, 16, -2}},
                {{16, 128, 128, 16, -2}, {32, 144, 128, 16, 2}, {48, 160, 224, 16, 1}},
                {{48, 128, 224, 16, 1}, {64, 144, 224, 16, -2}, {80, 160, 224, 16, 1}, {96, 176, 224, 16, -2}},
                {{-16, 176, 176, 16, 2}, {256, 176, 128, 16, -2}}};
        spawnIndex = -1;
        reachableItem = -1;
        // A Vector, created with the diamond operator, which needs Java 7 or later syntax.
        spawnQueue = new Vector<>();
        itemList = new Vector<>();
        enemyImages = null;
        enemyFrames = null;
        enemyData = null;
        enemiesActive = true;
        enemyPaths = null;
        enemyTargets = null;
        indexed = true;
        eventTable = null;
        triggerStates = null;
        enemyCount = 0;
        enemyKilled = 0;
        enemyBoss = false;
        enemySelected = -1;
        enemyHit = -1;
        nextPhase = -1;
        menuItem = -1;
        enemyTimer = 0;
        itemSelected = -1;
        menuFrame = -1;
        itemUsed = false;
        itemImages = null;
        itemTarget = -1;
        itemSource = -1;
        bossIndex = -1;
        cutsceneStage = -1;
        shopIndex = 0;
        shopTop = 0;
        shopPrice = 0;
        shopCount = 0;
        shopOpen = false;
        listIndex = 0;
        showTimer = 0;
        listTop = 0;
        listDirty = true;
        listCount = 0;
        listTimer = 0;
        listRows = 14;
        bossCount = 14;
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
        shownTraining = 0;
        trainingInfoOpen = false;
        trainingInfoPage = 0;
        listReady = true;
        rewardCount = 0;
        rewardTimer = 0;
        rewardItems = null;
        rewardText = null;
        rewardShown = false;
        pendingMessage = null;
        sending = false;
        climbing = false;
        sendResult = 0;
        sendDone = false;
        scrolling = false;
        // Room for five entities, with entityCount at 0 and tileCount at 1500.
        waveAnim = new Animator[5];
        entityCount = 0;
        tileCount = 1500;
        // Ten entries that never decrease, rising from 0 to 20.
        levelBonuses = new byte[]{0, 5, 10, 15, 15, 15, 20, 20, 20, 20};
        levelExp = 0;
        levelNames = null;
        levelTimer = 0;
        speedHoldFrames = new byte[]{0, 5, 10, 15, 15, 15, 20, 20, 20, 20};
        trainingCursor = 0;
        speedHoldLeft = 0;
        rampGap = null;
        wavePhase = 0;
        // Nine rows of five, each a first value followed by four copies of one other value.
        phaseAnims = new byte[][]{{28, 29, 29, 29, 29}, {28, 29, 29, 29, 29}, {28, 29, 29, 29, 29}, {24, 25, 25, 25, 25},
                {30, 31, 31, 31, 31}, {26, 27, 27, 27, 27}, {28, 29, 29, 29, 29}, {28, 29, 29, 29, 29},
                {28, 29, 29, 29, 29}};
        // Eight strictly increasing offsets from 0 to 690.
        animOffsets = new short[]{0, 40, 180, 195, 495, 510, 650, 690};
        animIndex = 0;
        phaseEndFrames = new short[]{0, 40, 180, 195, 495, 510, 650, 690};
        shakeTicks = 0;
        conversationId = 0;
        animTimer = 0;
        animLoop = false;
        touchX = -1;
        touchY = -1;
        touchStartX = -1;
        touchStartY = -1;
        touchTime = 0;
        stateChanged = false;
        tipIndex = -1;
        chapterListPage = -1;
        pickupEffect = -1;
        itemAhead = -1;
        cardHelpPage = 0;
        // Nine rows, the first empty and the others holding two bytes.
        buttonOffsets = new byte[][]{new byte[0], {35, 0}, {25, -1}, {32, 0}, {26, 0}, {33, 0}, {36, 0}, {30, 1}, {35, 0}};
        buttonIndex = 0;
        buttonPressed = false;
        cursorFlag = false;
        buttonTimer = 0;
        buttonHeld = false;
        dragIndex = -1;
        dragX = -1;
        dragY = -1;
        releaseIndex = -1;
        releaseX = -1;
        releaseY = -1;
        disabled = false;
        fallbackScene = -1;
        fallbackPhase = -1;
        savedOffset = -1;
        returnZone = -1;
        returnX = -1;
        returnY = -1;
        zoom = 1;
        tileSize = 16;
        tileIds = new short[]{-1, -1, -1, -1, -1, -1, -1, -1};
        moneyPopups = new short[]{-1, -1, -1, -1, -1, -1, -1, -1};
        // Money popups live 10 ticks and rise 3 pixels a tick.
        popupLifetime = 10;
        // Zone links 14 and 15, which doStoryText swaps between the prison zones 30 and 35.
        exitLinks = new byte[16];
        tileImages = null;
        // Seven modes, with only the first unlocked.
        unlockedModes = new boolean[]{true, false, false, false, false, false, false};
        openedHints = new boolean[]{true, false, false, false, false, false, false};
        // The gotAchievement and openedAchievements arrays are parallel, each with eight false flags.
        gotAchievement = new boolean[]{false, false, false, false, false, false, false, false};
        openedAchievements = new boolean[]{false, false, false, false, false, false, false, false};
        achievementPending = false;
        achievementIndex = 0;
        achievementTimer = 0;
        achievementId = -1;
        achievementKinds = new byte[]{7, 8, 9, 10, 11};
        reportState = 0;
        eventKey = -1;
        systemOptions = new byte[]{7, 8, 9, 10, 11};
        questIndex = 0;
        questId = -1;
        delay = -1;
        // Forty-two entries (32 on the first line, 10 on the second), the same count as
        // missionGoals and stageCounts.
        missionEntryExits = new byte[]{1, 1, 2, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 1, 0, 1, 1, 1, 1, 1};
        questProgress = null;
        drawList = null;
        // Forty-two rows whose lengths are all multiples of three (3, 6, 9 or 12). Values such as
        // 3210 need short storage.
        missionGoals = new short[][]{{5, 0, 8}, {8, 3, 11}, {6, 0, 21}, {5, 1, 2}, {5, 3, 1}, {2, 1, 2, 5, 1, 7},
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
        pageLines = new short[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {10, 11, 12, 13, 14, 15, 16, 17, 18, 19},
                {20, 21, 22, 23, 24, 25, 26, 27, 28, 29}, {30, 31, 32, 33, 34, 35, 36, 37, 38, 39},
                {40, 41, 42, 43, 44, 45}, {46, 47, 48, 49, 50, 51, 52, 53, 54, 55}, {56, 57, 58, 59, 60, 61},
                {62, 63, 64, 65, 66}, {67, 68, 69, 70, 71, 72, 73, 74, 75, 76}, {77},
                {78, 79, 80, 81, 82, 83, 84, 85, 86, 87}, {88, 89, 90, 91, 92, 93, 94, 95, 96, 97},
                {98, 99, 100, 101, 102, 103, 104, 105}};
        // Seven groups using each of the values 0 to 12 once, the same range as the pageLines
        // row indices.
        scenePages = new byte[][]{{0, 1}, {2, 3, 4}, {5, 6}, {7}, {8, 9}, {10}, {11, 12}};
        // Seven rows numbering 0 to 61 in order. The fourth row holds only 30 and 31.
        storyPageLines = new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {10, 11, 12, 13, 14, 15, 16, 17, 18, 19},
                {20, 21, 22, 23, 24, 25, 26, 27, 28, 29}, {30, 31}, {32, 33, 34, 35, 36, 37, 38, 39, 40, 41},
                {42, 43, 44, 45, 46, 47, 48, 49, 50, 51}, {52, 53, 54, 55, 56, 57, 58, 59, 60, 61}};
        // Two rows covering 0 to 6, the seven row indices of scenePages and storyPageLines.
        chapterStoryPages = new byte[][]{{0, 1, 2, 3}, {4, 5, 6}};
        // Two outer rows of byte arrays. The first outer row holds 42 arrays, matching missionEntryExits,
        // and includes one zero-length array, so readers must handle an empty script.
        zoneTable = new byte[][][]{{{1, 1, 2, 0, 25, 0, 26, 0, 27, 0, 28, 0}, {1, 1, 2, 0}, {1, 2, 4, 1, 6, 1},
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
        initSaveData();
        // The paid unlocks: cleared are the level caps (offers 2 and 6), available the expert caps (offer 3).
        cleared = gotAchievement;
        available = openedAchievements;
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
        // one filled. Index 0 of modules is never visited by the loop below, which starts at 1.
        GameData.npcAnimationSlots = new byte[21][16];
        GameData.modules = new short[31][][];
        // mob tables 13 to 17 and 30 are not loaded here
        for (int i = 1; i < 31; i++) {
            // For i from 1 to 30 this calls loadMobTable 24 times, for 1 to 12 and 18 to 29.
            if ((i < 13 || i > 17) && i != 30) {
                loadMobTable(i);
            }
        }
        // One entry per npc file (GameData.npcNames) in the four static per-npc tables and in
        // attackLevels below.
        int length = GameData.npcNames.length;
        GameData.npcFrames = new short[length][][][];
        GameData.npcAnimations = new short[length][][][];
        GameData.npcFrameRects = new short[length][][];
        GameData.npcBoxes = new short[length][][];
        // Bounds uses 21 rows, the same count as stageLayouts and npcAnimationSlots.
        bounds = new short[21][5][6];
        attackLevels = new byte[length];
        taskClears = new int[42];
        clearsByDifficulty = new int[taskClears.length * 3];
        skillProgress = new int[16];
        // The skill and expert lists run over the weapons 0 to 6 (徒手 to 终结技): pairs 0 to 6 of
        // counters, the last of them the lists' last row; pair 7 is life's.
        lastSkillSlot = 6;
        expertSteps = new int[skillProgress.length];
        trainingCounts = new int[8];
        bonusLevels = new byte[3];
        // Runs only after the per-stage GameData arrays above exist, once per stage index from 0
        // to length - 1.
        for (int i = 0; i < length; i++) {
            loadNpcData(i);
        }
        loadUi();
        loadMapData();
        loadEffectData();
        // Thirty enemy slots.
        effectPool = new Enemy[30];
        GameData.areaAnimations = new short[4][][][];
        GameData.areaFrames = new short[4][][][];
        // Loops over areaAnimations.length while areaFrames is sized separately to 4, so both sizes must
        // change together.
        for (int i = 0; i < GameData.areaAnimations.length; i++) {
            loadAreaData(i);
        }
        resetHud();
        loadPropData();
        // Each table gets half the source length by integer division: a source of 20 gives 10, and
        // 21 also gives 10.
        maxHpByKind = new int[GameData.hpParams.length / 2];
        killMoney = new int[GameData.killMoneyParams.length / 2];
        killExp = new int[GameData.killExpParams.length / 2];
        // One row of three ints per GameData.formAttackParams entry.
        attackValues = new int[GameData.formAttackParams.length][3];
        costs2 = new int[6];
        direction2 = 0;
        // Cleared before initWaves and loadMenus, so those two calls see loading as false.
        loading = false;
        initWaves();
        loadMenus();
        // Stored just before the canvas is created, so every call above this line ran with midlet
        // still null.
        this.midlet = midlet;
        canvas = new app.text.TextSource(midlet);
        loadLabelTexts();
        // Runs last, after the canvas and every table exist.
        saveProgressSafe();
    }

    /*
     * Holds the whole running game state and drives it one tick at a time: tick() first sends any
     * queued key action through handlePending to the handler for the current screenState, then
     * update() advances the logic for that screen and picks the music track, and draw() asks the
     * controller to paint the same screen. Input reaches it through setPending and clearPending, which
     * share heldKey, hasPending and actionDone with handlePending. enterLevel reads a stage's
     * row from GameData, clamps the camera and clears all per-stage fields. It then rebuilds enemies
     * through loadObjects, movers into itemList, and front and back animators into frontAnimators and
     * backAnimators.
     */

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
    public void enterLevel(int stage) {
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
        stageInfoFlags = GameData.stageInfo[stage][6];
        // The lower bounds are negative when the stage is larger than the screen, for example
        // screenWidth 240 and stageWidth 640 give -400. Because the lower clamp runs after the
        // zero clamp, a stage narrower than the screen wins: width 200 gives minCameraX 40, so
        // cameraX ends at 40.
        minCameraX = screenWidth - stageWidth;
        minCameraY = screenHeight - stageHeight;
        // Actors walk over the whole stage: drawPlayer clamps them to the area rectangle, and
        // bottomEdge is the right end that placements keep 20 away from.
        areaRight = bottomEdge = stageWidth;
        areaBottom = stageHeight;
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
        frontAnimators = null;
        backAnimators = null;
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
        reachableItem = -1;
        // skillProgress holds (level, value) pairs; flag when a pair reaches its next threshold
        for (int i = 0; i < skillProgress.length; i += 2) {
            // Each pair has five thresholds at levelThresholds[pair * 5 + level + 1]; pair i = 2
            // at level 1 reads index 7. Levels of 4 and above are skipped, and the break raises
            // event 25 at most once.
            if (skillProgress[i] < 4 && skillProgress[i + 1] >= GameData.requirementTable[i / 2 * 5 + skillProgress[i] + 1]) {
                queueAction(25);
                break;
            }
        }
        recalcStats();
        // Stages 39, 40, 51 and 52 are indoor; 39 and 51 get offset 0, while 40 and 52 get 528.
        if (stage != 39 && stage != 51 && stage != 40 && stage != 52) {
            indoorStage = false;
        } else {
            indoorStage = true;
            indoorOffset = (short) (stage != 39 && stage != 51 ? 528 : 0);
        }
        findRouteExit();
        // With no active mission, the chapter follows the faction: faction 1 gives chapter 0 and
        // faction 2 gives chapter 8.
        if (activeMission < 0) {
            frameCode = (byte) (8 * (chapter - 1));
            factionStage = 0;
        }
        // The chapter is reloaded only when it changes, so moving between stages of one chapter
        // skips loadChapter.
        if (frameCode != currentChapter) {
            currentChapter = frameCode;
            loadChapter(chapterData[currentChapter]);
        }
        // The stage's percentage plus eventBonus is compared with random(0, 100); a base of 30
        // plus a bonus of 10 gives 40. A hit calls loadObjects(true), which puts every enemy not
        // of type 4 into state 2 and raises the alarm.
        int chance = GameData.stageEventChance[stage] + eventBonus;
        loadObjects(random(0, 100) < chance);
        // home base of the current faction
        if (stage == 1 && chapter == 1 || stage == 9 && chapter == 2) {
            // Arriving home clears the bonus and alert level, and turns a pending reward into
            // event 24 exactly once.
            eventBonus = 0;
            alertLevel = 0;
            if (pendingReward) {
                queueAction(24);
                pendingReward = false;
            }
            queueAction(8);
            saveProgress();
            // The product is zero while any of the six flags is zero, so event 35 repeats until
            // all six are set; after that, a negative flag 35 gives event 34 instead.
            if (taskClears[0] * taskClears[7] * taskClears[14] * taskClears[21] * taskClears[28] * taskClears[35] == 0) {
                queueAction(35);
            } else if (taskClears[35] < 0) {
                queueAction(34);
            }
            queueAction(8);
            atBase = true;
            // The player's timer is seeded from maxHpTable in loadObjects; below 100 with no heal
            // items, screen 7 is opened.
            if (player != null && player.hitPoints < 100 && countUpdateTime <= 0) {
                setState(7);
            }
        }
        // The hundreds digit of column 7 marks the stage kind: a value such as 215 gives 2 and so
        // normalStage becomes false.
        normalStage = GameData.stageInfo[stage][7] / 100 != 2;
        activeZone = -1;
        showBanner();
        heldKey = -1;
        // Faction texts and missionData[80] and [81] change only when the faction differs from the
        // one loaded last.
        if (loadedFaction != chapter) {
            loadedFaction = chapter;
            GameData.sideTexts = loadStrings("/data/other/" + (chapter == 1 ? "police" : "bandit") + ".txt");
            if (chapter == 1) {
                missionAreas[81] = 9;
                missionAreas[80] = 9;
            } else {
                missionAreas[81] = 1;
                missionAreas[80] = 1;
            }
        }
        routePoints = null;
        specialMission = false;
        if (missionRunning) {
            // missionData[31] is the target stage of mission 15 (activeMission * 2 + 1), so it is
            // moved to the indoor stage 51 or 52 that matches the stage entered.
            if (activeMission == 15) {
                if (stage == 39) {
                    missionAreas[31] = 51;
                }
                if (stage == 40) {
                    missionAreas[31] = 52;
                }
            }
            if (activeMission == 19 && stage == 40 || activeMission == 24 && stage == 42) {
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
                ((Mover) itemList.elementAt(i)).start(GameData.stageMovers[stage][i][0], 0,
                        GameData.stageMovers[stage][i][1], GameData.stageMovers[stage][i][2],
                        GameData.stageMovers[stage][i][3], GameData.stageMovers[stage][i][4]);
            }
        }
        // markerEffects[0] must exist before any stage is entered.
        effectPool[0].start(2, 0, -50, -50, -1, 0, 1);
        if (taskClears[35] > 0) {
            GameData.menuTexts[3] = "\u6e38\u620f\u901a\u5173";
        }
        // These assignments come after the clamp above and are not clamped here.
        if (player != null) {
            cameraX = centerX - player.x;
            cameraY = centerY - player.y;
        }
        if (missionRunning) {
            // Only missions whose index is a multiple of 7 search missionStages. The loop stops at
            // the first match or once a row's mission passes activeMission, which depends on the
            // rows being sorted by mission. For faction 2, row 13 maps to taskIndex 14.
            if (activeMission % 7 == 0) {
                taskAvailable = false;
                for (int i = 0; i < 14; i++) {
                    if (GameData.missionStages[i][0] == activeMission && GameData.missionStages[i][1] == stage) {
                        taskAvailable = true;
                        taskIndex = (byte) i;
                        if (i == 13 && chapter == 2) {
                            taskIndex++;
                        }
                    }
                    if (taskAvailable || GameData.missionStages[i][0] > activeMission) {
                        break;
                    }
                }
            }
            // missionData stores two bytes per mission, and the odd one is the target stage.
            atTargetStage = stage == missionAreas[activeMission * 2 + 1];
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
                    // frontAnimators; when there are several exits, the last one wins.
                    exitArea[4] = (short) frontCount;
                }
                frontCount++;
            } else {
                backCount++;
            }
        }
        if (frontCount > 0) {
            frontAnimators = new Animator[frontCount];
        }
        if (backCount > 0) {
            backAnimators = new Animator[backCount];
        }
        int backIndex = 0;
        int frontIndex = 0;
        for (int i = 0; i < GameData.stageAnimators[stage].length; i++) {
            if (GameData.stageAnimators[stage][i][3] == 1) {
                frontAnimators[frontIndex] = new Animator();
                frontAnimators[frontIndex++].start(GameData.stageAnimators[stage][i][0], 0,
                        GameData.stageAnimators[stage][i][1], GameData.stageAnimators[stage][i][2], 0);
            } else {
                backAnimators[backIndex] = new Animator();
                backAnimators[backIndex++].start(GameData.stageAnimators[stage][i][0], 0,
                        GameData.stageAnimators[stage][i][1], GameData.stageAnimators[stage][i][2], 0);
            }
        }
        // Stage 0 switches off enemies[1] when there is no mission and enemies[0] otherwise, and
        // it always disables the first two movers. The stage therefore needs at least two actors
        // and two movers.
        if (stage == 0) {
            if (activeMission < 0) {
                atBase = true;
                enemies[1].active = false;
            } else {
                enemies[0].active = false;
            }
            ((Mover) itemList.elementAt(0)).active = false;
            ((Mover) itemList.elementAt(1)).active = false;
        }
        pathCache = null;
        // The zone may start or cancel the running event.
        handleKey(stage);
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
     * upgradeReady and eventTable all stay null. When isReset is true, every enemy not of type 4 is
     * forced to state 2, and any enemy in state 2 raises the alarm.
     */
    public void loadObjects(boolean isReset) {
        enemies = null;
        eventTable = null;
        upgradeReady = null;
        byte maxSlot = 0;
        int typeFourCount = 0;
        if (GameData.stageActors[stageIndex].length != 0)
        {
            enemies = new Player[GameData.stageActors[stageIndex].length];
            for (int i = 0; i < enemies.length; i++)
            {
                enemies[i] = new Player();
                enemies[i].spawn(GameData.stageActors[stageIndex][i][0], GameData.stageActors[stageIndex][i][5], GameData.stageActors[stageIndex][i][4], GameData.stageActors[stageIndex][i][3], GameData.stageActors[stageIndex][i][7], GameData.stageActors[stageIndex][i][1], GameData.stageActors[stageIndex][i][2]);
                // Health and its reset value both start at the maxHpTable entry for the enemy's
                // npcKind, so loadTables must run first.
                enemies[i].hitPoints = enemies[i].maxHitPoints = maxHpByKind[enemies[i].npcKind];
                if (enemies[i].spawnSlot > maxSlot)
                {
                    maxSlot = enemies[i].spawnSlot;
                }
                if (enemies[i].npcType != 4 && isReset)
                {
                    enemies[i].npcType = 2;
                }
                if (enemies[i].npcType == 2)
                {
                    alarmRaised = true;
                }
                if (enemies[i].npcType == 4 && GameData.stageActors[stageIndex][i][6] != 0)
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
            upgradeReady = new boolean[maxSlot + 1];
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
                    if (enemies[j].npcType == 4 && GameData.stageActors[stageIndex][j][6] != 0)
                    {
                        enemies[j].eventCode = (byte) GameData.stageActors[stageIndex][j][6];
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
        // Each stat comes from index2d with a table value and a level counter: skillProgress[14] for
        // the player's maximum health, and skillProgress[i * 2] for each of the six weapons' three
        // frame values. costs2 gets the same value in all six entries, taken from skillProgress[12].
        maxHpByKind[0] = index2d(GameData.hpParams[0], skillProgress[14], GameData.hpParams[1]);
        for (int i = 0; i < 6; i++)
        {
            attackValues[i][0] = index2d(GameData.formAttackParams[i][1], skillProgress[i * 2], GameData.formAttackParams[i][0]);
            attackValues[i][1] = index2d(GameData.formAttackParams[i][2], skillProgress[i * 2], GameData.formAttackParams[i][0]);
            attackValues[i][2] = index2d(GameData.formAttackParams[i][3], skillProgress[i * 2], GameData.formAttackParams[i][0]);
            costs2[i] = index2d(240, skillProgress[12], 240);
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
                // through changeScreen.
                if (stateTicks >= 50) {
                    screenState = 12;
                }
                break;
            case 1:
                // One load step runs per tick, with stateTicks 1 running loadSteps[0]; every text
                // file loads on that first tick. Once the steps run out, the screen changes to 15.
                if (stateTicks - 1 < loadSteps.length) {
                    loadImageGroup(loadSteps[stateTicks - 1]);
                    if (stateTicks == 1) {
                        GameData.sideTexts = loadStrings("/data/other/police.txt");
                        GameData.tipTexts = loadStrings("/data/other/tips.txt");
                        GameData.titleTexts = loadStrings("/data/other/title.txt");
                        GameData.roomNames = loadStrings("/data/other/room_name.txt");
                        // the status screen names a stage by areaNames
                        GameData.areaNames = GameData.roomNames;
                        GameData.dialogTexts = loadStrings("/data/other/dialog.txt");
                        GameData.longWordTexts = loadStrings("/data/other/c_word_long.txt");
                        GameData.winTexts = loadStrings("/data/other/win.txt");
                        GameData.techTexts = loadStrings("/data/other/tech.txt");
                        // the training list reads the trainings' texts as trainingTexts
                        GameData.trainingTexts = GameData.techTexts;
                        // The line the game's talk overlay shows at each step of a training (the
                        // canvas reads it by the training and its step), one per step in guide.txt.
                        String[] guide = loadStrings("/data/other/guide.txt");
                        int line = 0;
                        GameData.dialogLines = new String[GameData.guideSteps.length][];
                        GameData.dialogSpeakers = new byte[GameData.guideSteps.length][];
                        for (int t = 0; t < GameData.guideSteps.length; t++) {
                            GameData.dialogLines[t] = new String[GameData.guideSteps[t].length];
                            GameData.dialogSpeakers[t] = new byte[GameData.guideSteps[t].length];
                            for (int k = 0; k < GameData.dialogLines[t].length; k++) {
                                GameData.dialogLines[t][k] = guide[line++];
                            }
                        }
                        GameData.pauseTexts = loadStrings("/data/other/pause.txt");
                        GameData.infoTexts = loadStrings("/data/other/info.txt");
                        GameData.helpTexts = loadStrings("/data/other/help.txt");
                        GameData.gambleTexts = loadStrings("/data/other/gamble.txt");
                        // the menu scenes' pages (pageLines ids) and the ending's pages (storyPageLines ids)
                        GameData.skillNames = loadStrings("/data/other/scene.txt");
                        GameData.storyLines = loadStrings("/data/other/story.txt");
                        // The first entries of the help and info texts are replaced after loading.
                        GameData.helpTexts[0] = "\u6e38\u620f\u7b80\u4ecb";
                        GameData.infoTexts[0] = "\u72ec\u7acb\u519b\u4f63\u5175\u7eb2\u8981";
                    }
                    break;
                }
                changeScreen(15, 0);
                break;
            case 2:
                // The selection follows the cursor only when the scroll gap is 1 or smooth
                // scrolling is off, so it settles as the scroll animation ends.
                if (Math.abs(scrollPos - scrollDest) == 1 || !scrollAnimating) {
                    menuSelected = menuCursor;
                }
                updateScroll();
                break;
            case 5:
                // updateCameraAndActors places the player camera from the positions before this tick's
                // moves, then runs updatePlayer and updateEnemies; tickScene steps effects, movers,
                // animators and the hint queue.
                applyHeldKey();
                updateCameraAndActors();
                tickScene();
                checkTriggers();
                checkCollisions();
                updateAll();
                // The draw list is rebuilt from this tick's positions before the canvas draws it.
                buildDrawList();
                updateScroll();
                updateBanner();
                break;
            case 9:
                if (stateTicks > 60) {
                    changeScreen(15, 0);
                }
                break;
            case 14:
                // True while the queued action is 4, whether or not handlePending has consumed it
                // yet.
                legendShown = heldKey == 4;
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
                if (Math.abs(scrollPos - scrollDest) == 1 || !scrollAnimating) {
                    category = selectedSkill;
                }
                updateScroll();
                updateMenu();
                break;
            case 20:
                if (Math.abs(scrollPos - scrollDest) == 1 || !scrollAnimating) {
                    if (!verticalSlide) {
                        areaIndex = activeRow;
                    } else {
                        shownTaskCol = activeCol;
                    }
                }
                updateScroll();
                updateMenu();
                break;
            case 22:
                // cutsceneType 1 (a walker scene) moves the scene's walkers and camera, 2 sets nothing up
                // (updateCardGame), and any other value does nothing.
                if (cutsceneType == 1) {
                    updateCamera();
                    break;
                }
                if (cutsceneType == 2) {
                    updateCardGame();
                }
                break;
            case 31:
                // The inventory selection follows the cursor only on the second tab.
                if ((Math.abs(scrollPos - scrollDest) == 1 || !scrollAnimating) && verticalSlide) {
                    shownTraining = trainingCursor;
                }
                updateScroll();
                break;
            default:
                break;
        }
        // Runs on every unpaused tick, whatever the screen.
        tickHook();
        if (musicOn) {
            byte track = cellStates[screenState];
            // In the game screen with a mission, being on the mission's target stage gives track 9
            // and any other stage gives musicStage; with no mission, track 3 is used.
            if (screenState == 5) {
                if (activeMission >= 0) {
                    if (missionAreas[activeMission * 2 + 1] == stageIndex) {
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
                controller.paintSplash();
                break;
            case 1:
                controller.paintLoading();
                break;
            case 2:
                controller.paintMainMenu();
                break;
            case 3:
                controller.paintPrologue();
                break;
            case 4:
                controller.paintBriefing();
                break;
            case 5:
                controller.paintGame();
                break;
            case 6:
                controller.paintPauseMenu();
                break;
            case 7:
                controller.paintPressAnyKey();
                break;
            case 8:
                controller.paintStory();
                break;
            case 9:
                controller.paintLogos();
                break;
            case 10:
                controller.paintGameOver();
                break;
            case 11:
                controller.paintMissionResult();
                break;
            case 12:
                controller.paintSoundPrompt();
                break;
            case 13:
                controller.paintRestartConfirm();
                break;
            case 14:
                controller.paintCityMap();
                break;
            case 15:
                controller.paintTitle();
                break;
            case 16:
                controller.paintCredits();
                break;
            case 17:
                controller.paintSettings();
                break;
            case 18:
                controller.paintStatus();
                break;
            case 19:
                controller.paintSkillUpgrade();
                break;
            case 20:
                controller.paintTaskBoard();
                break;
            case 21:
                controller.paintRestaurant();
                break;
            case 22:
                controller.paintCutscene();
                break;
            case 23:
                controller.paintHelp();
                break;
            case 24:
                controller.paintBlackjack();
                break;
            case 25:
                controller.paintItemShop();
                break;
            case 26:
                controller.paintNightclub();
                break;
            case 27:
                controller.paintLifeUpgrade();
                break;
            case 28:
                controller.onJump();
                break;
            case 29:
                controller.paintChapterList();
                break;
            case 30:
                controller.paintMessage();
                break;
            case 31:
                controller.paintTrainingBoard();
                break;
            case 32:
                controller.paintExpertUpgrade();
                break;
            case 33:
                controller.paintPurchaseMenu();
                break;
            case 34:
                controller.paintOfferDetail();
                break;
            case 35:
                controller.paintSmsStatus();
                break;
            case 36:
                controller.paintMissionScores();
                break;
            case 38:
                controller.paintPointsPages();
                break;
            case 39:
                controller.paintScoreUpload();
                break;
            case 40:
                controller.paintVersion();
                break;
            default:
                break;
        }
        controller.advanceTransition();
    }

    /**
     * hasPending makes tick call handlePending, and actionDone lets it dispatch once.
     */
    public void setPending(int action) {
        heldKey = action;
        hasPending = true;
        actionDone = true;
    }

    /**
     * Both flags are cleared on any call, but heldKey only when it matches. setPending(4)
     * followed by clearPending(1) leaves 4 stored, and screen 14 still reads that as
     * confirmPressed.
     */
    public void clearPending(int action) {
        hasPending = false;
        actionDone = false;
        if (heldKey == action) {
            heldKey = -1;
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
                    handleMainMenuKey(heldKey);
                    break;
                case 3:
                    handleVerticalKey(heldKey);
                    break;
                case 4:
                    checkEventTrigger(heldKey);
                    break;
                case 5:
                    handleCommand(heldKey);
                    break;
                case 6:
                    handleMenuCursor(heldKey);
                    break;
                case 7:
                    handleAdvance(heldKey);
                    break;
                case 8:
                    handleCounter(heldKey);
                    break;
                case 10:
                    handleLevelStart(heldKey);
                    break;
                case 11:
                    handleActionA(heldKey);
                    break;
                case 12:
                    handlePromptKey(heldKey);
                    break;
                case 13:
                    handleLobbyKey(heldKey);
                    break;
                case 14:
                    handleMove(heldKey);
                    break;
                case 15:
                    handleHomeKey(heldKey);
                    break;
                case 16:
                    handleHelpKey(heldKey);
                    break;
                case 17:
                    handleVolumeKey(heldKey);
                    break;
                case 18:
                    handleConfirmKey(heldKey);
                    break;
                case 19:
                    returnState = 19;
                    handleItemAction(heldKey);
                    break;
                case 20:
                    handleMoveKey(heldKey);
                    break;
                case 21:
                    handleBetKey(heldKey);
                    break;
                case 22:
                    handleMenuKey(heldKey);
                    break;
                case 23:
                    advanceStory(heldKey);
                    break;
                case 24:
                    handleRoundKey(heldKey);
                    break;
                case 25:
                    handleItemKey(heldKey);
                    break;
                case 26:
                    handleChipKey(heldKey);
                    break;
                case 27:
                    returnState = 27;
                    handleTopAction(heldKey);
                    break;
                case 28:
                    handleTableKey(heldKey);
                    break;
                case 29:
                    handleTabKey(heldKey);
                    break;
                case 30:
                    handleActionKey(heldKey);
                    break;
                case 31:
                    handleListKey(heldKey);
                    break;
                case 32:
                    returnState = 32;
                    handleSlotAction(heldKey);
                    break;
                case 33:
                    handleSystemMenuKey(heldKey);
                    break;
                case 34:
                    handlePaymentKey(heldKey);
                    break;
                case 35:
                    handleKeyAction(heldKey);
                    break;
                case 36:
                    handleCreditsKey(heldKey);
                    break;
                case 38:
                    handleSoundKey(heldKey);
                    break;
                case 39:
                    handleRankingKey(heldKey);
                    break;
                case 40:
                    handleEndingKey(heldKey);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only action 5 leaves, assigning screen 15 directly without changeScreen.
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
                if (systemOptions[optionCursor] == 10 && compactList) {
                    return;
                }
                // Option 11 needs all eight training counts positive, no mission above 0, and a
                // stage other than 1; a single zero count blocks it.
                if (systemOptions[optionCursor] == 11
                        && (trainingsLeft() || activeMission > 0 || stageIndex == 1)) {
                    return;
                }
                setState(systemOptions[optionCursor]);
                break;
            case 6:
                reloadMenu();
                break;
            default:
                break;
        }
    }

    private void handlePaymentKey(int key) {
        switch (key) {
            case 5:
                // Confirmation acts only in payState 0 or 2; any other state ignores it.
                if (reportState != 0 && reportState != 2) {
                    break;
                }
                // Item 11 takes 100 money, saves, returns to the game screen and reapplies the
                // faction; every other item is granted and leads to screen 35.
                if (eventKey == 11) {
                    score -= 100;
                    saveProgress();
                    changeScreen(5, 2);
                    setLoopMode(chapter == 1);
                    break;
                }
                sendSms();
                changeScreen(35, 2);
                break;
            case 6:
                refreshView();
                break;
            default:
                break;
        }
    }

    /*
     * Holds the mutable state of the game and turns key codes into changes of that state, one private
     * handler per screen: cursors that wrap or clamp, shop purchases paid from score and bonusScore, a
     * staged card round, map and level-list navigation, a confirm menu, and volume and sound choices.
     * Across the handlers, keys 0/1 and 2/3 step a value in opposite directions and key 6 usually
     * leaves through changeScreen. A second path builds an SMS text from labelTexts, hintTexts and
     * codes, queues it through the SmsSender, and tracks the exchange in reportState, which setState,
     * handleKeyAction and refreshView read and reset in turn.
     */

    /**
     * Puts together hintTexts[0], a fixed block, the five labelTexts, codes[eventKey] and the
     * number eventKey + 1, then queues the text and marks the exchange as pending.
     */
    private void sendSms() {
        String message;
        // The two branches differ only in how eventKey + 1 is written. At 9 or 10 it already has
        // two digits ("10", "11"); below 9 a "0" goes in front, so eventKey 3 gives "04".
        if (eventKey >= 9) {
            message = new StringBuffer()
                    .append(hintTexts[0])
                    .append(" 58 022 Z600 ")
                    .append(labelTexts[0])
                    .append(" ").append(labelTexts[1])
                    .append(" ").append(labelTexts[2])
                    .append(" ").append(labelTexts[3])
                    .append(" ").append(labelTexts[4])
                    .append(" ").append(codes[eventKey])
                    .append(" ").append(eventKey + 1)
                    .append(" Z600").toString();
        } else {
            message = new StringBuffer()
                    .append(hintTexts[0])
                    .append(" 58 022 Z600 ")
                    .append(labelTexts[0])
                    .append(" ").append(labelTexts[1])
                    .append(" ").append(labelTexts[2])
                    .append(" ").append(labelTexts[3])
                    .append(" ").append(labelTexts[4])
                    .append(" ").append(codes[eventKey])
                    .append(" 0").append(eventKey + 1)
                    .append(" Z600").toString();
        }

        // reportState 1 makes key 5 and key 6 in handleKeyAction ignore input until the report
        // comes. It is set before the message is queued: a send that fails at once reports
        // (onSent, on the sender's thread) before enqueue returns.
        reportState = 1;
        messenger.enqueue(hintTexts[1], message, null);
    }

    /**
     * Key 5 sends only for eventKey 4 or 10, and only when that achievement count isn't 2; it does
     * nothing while reportState is 1 or 2. Key 6 goes through refreshView unless a send is
     * pending.
     */
    private void handleKeyAction(int key) {
        switch (key) {
            case 5:
                if (reportState == 1 || reportState == 2) return;
                else {
                    if (eventKey == 4 && achievementCounts[4] != 2)
                        sendSms();
                    if (eventKey == 10 && achievementCounts[10] != 2)
                        sendSms();
                }
                break;

            case 6:
                if (reportState == 1) break;
                else refreshView();
                break;
        }
    }

    /**
     * Saves lastScene in pendingScene so that reloadMenu can later return to it, then shows screen
     * 33 with an idle report state.
     */
    private void resetCursor() {
        pendingScene = lastScene;
        changeScreen(33, 2);
        reportState = 0;
    }

    /**
     * eventId records lastScene here, so refreshView returns to the screen the player came from.
     * Keys other than 4 and 10 always get screen 34. Keys 4 and 10 get screen 34 only while their
     * count is 0; otherwise they get screen 35 with reportState 3.
     */
    public void setState(int state) {
        this.eventKey = (byte) state;
        reportState = 0;
        eventId = lastScene;
        loadSettings();
        if (eventKey != 4 && eventKey != 10) {
            changeScreen(34, 2);
        } else {
            if (achievementCounts[eventKey] == 0) {
                changeScreen(34, 2);
            } else {
                reportState = 3;
                changeScreen(35, 2);
            }

        }

    }

    /**
     * Returns to the scene that resetCursor stored.
     */
    public void reloadMenu() {
        reportState = 0;

        changeScreen(pendingScene, 2);
    }

    /**
     * Picks the screen to return to and applies per-key effects, then always clears reportState,
     * so any later send starts from idle.
     */
    public void refreshView() {

        if (reportState == 0) {
            // Only when idle: key 0 runs dealCards and targets lastScene; key 7 targets screen
            // 5 unless pendingScene is already 5, in which case eventId keeps its value.
            switch (eventKey) {
                case 0:
                    dealCards();
                    eventId = lastScene;
                    break;
                case 7:
                    if (pendingScene != 5) {
                        eventId = 5;

                    }
                    break;
            }

        }
        // Key 4 calls setLoopMode when idle, or after setState chose screen 35 while
        // achievementCounts[4] is not yet 2; the argument is true only in chapter 1.
        if ((reportState == 0) || (reportState == 3 && achievementCounts[4] != 2)) {
            switch (eventKey) {
                case 4:
                    setLoopMode(chapter == 1);
                    break;

            }
        }


        changeScreen(eventId, 2);
        reportState = 0;
    }

    /**
     * Wraps currentPage within 0..lastPage. With lastPage = 3, key 2 at 0 gives 3 and key 3
     * at 3 gives 0. Key 6 leaves to screen 5 and queues action 28.
     */
    private void handleVerticalKey(int key) {
        if (key == 2) {
            currentPage--;
            if (currentPage < 0) currentPage = lastPage;
        } else if (key == 3) {
            currentPage++;
            if (currentPage > lastPage) currentPage = 0;
        }

        if (key == 6) {
            changeScreen(5, 2);

            queueAction(28);

        }
    }

    /**
     * The cursor only moves when cutsceneType is 0, but key 6 confirms whatever cutsceneType is.
     */
    private void handleMenuKey(int key) {
        if (cutsceneType == 0) {
            if (key == 2) {
                currentPage--;
                if (currentPage < 0) currentPage = lastPage;
            } else if (key == 3) {
                currentPage++;
                if (currentPage > lastPage) currentPage = 0;
            }
        }

        if (key == 6) {
            confirmChoice();
        }
    }

    private void handleActionKey(int key) {
        switch (key) {
            case 2:
            case 3:
                // only these dialogs offer a yes/no choice
                if (conversationId != 21 && conversationId != 34 && conversationId != 84 && conversationId != 85 && conversationId != 86 &&
                        conversationId != 87) {
                    break;
                }
                if (conversationChoice == 0) conversationChoice = 1;
                else conversationChoice = 0;
                break;
            // Pages through GameData.messageTable[conversationId]. With three pages, conversationLine goes 0,
            // 1, 2, and the next press advances past the dialog.
            case 5:
                if (this.conversationLine >= GameData.messageTable[this.conversationId].length - 1) {
                    this.advanceCursor();
                } else {
                    this.conversationLine++;
                }
                break;
            // Closes at once, skipping any remaining pages. For the listed dialogs conversationChoice is
            // forced to 1 first; 82 and 83 are in this list but can't be toggled by keys 2/3.
            case 6:

                if (conversationId == 21 || conversationId == 34 || conversationId == 82 || conversationId == 83 || conversationId == 84 ||
                        conversationId == 85 || conversationId == 86 || conversationId == 87) {
                    conversationChoice = 1;
                }
                advanceCursor();
                break;
        }
    }

    /**
     * colorIndex walks over tableEntries.length / 3 entries, three values per entry, while
     * frameSlot follows its position within a group of four.
     */
    private void handleTableKey(int key) {
        switch (key) {
            case 0:
                frameSlot--;
                // On wrap below 0, colorIndex jumps to the last entry and frameSlot to its slot.
                // With 30 values there are 10 entries: colorIndex 0 becomes 9 and frameSlot 9 % 4
                // = 1. In all other cases a frameSlot of -1 becomes 3.
                if (--colorIndex < 0) {
                    colorIndex = (byte) (GameData.tableEntries.length / 3 - 1);
                    frameSlot = (byte) (colorIndex % 4);
                }
                if (frameSlot < 0) frameSlot = 3;
                break;
            case 1:
                frameSlot++;
                // Wrapping past the last entry restores both counters to 0; otherwise frameSlot is
                // reduced modulo 4.
                if (++colorIndex > GameData.tableEntries.length / 3 - 1) {
                    colorIndex = 0;
                    frameSlot = 0;
                }
                frameSlot = (byte) (frameSlot % 4);
                break;
            case 6:
                changeScreen(5, 2);
                layoutItems();
                break;

        }
    }

    /**
     * chapterListPage moves between chapter - 1 and chapterOptions.length - 2 and wraps at both ends.
     * In chapter 1, rows 0 and 2 jump straight to each other, so row 1 is skipped on those steps.
     */
    private void handleTabKey(int key) {
        switch (key) {
            case 2:
                if (chapter == 1 && chapterListPage == 2)
                    chapterListPage = 0;
                else {
                    chapterListPage--;
                    if (chapterListPage < chapter - 1) chapterListPage = GameData.chapterOptions.length - 2;
                }
                break;
            case 3:
                if (chapter == 1 && chapterListPage == 0)
                    chapterListPage = 2;
                else {
                    chapterListPage++;
                    if (chapterListPage > GameData.chapterOptions.length - 2) chapterListPage = chapter - 1;
                }
                break;
            case 4:
            case 5:
                if (taskClears[35] > 0) {
                    currentPage = 0;
                    // lastPage becomes the last index of this chapter's submenu, the bound that
                    // the currentPage wrap in handleVerticalKey and handleMenuKey uses.
                    lastPage = (byte) (chapterStoryPages[chapter - 1].length - 1);
                    changeScreen(8, 2);
                }
                break;

            case 6:

                changeScreen(5, 2);
                break;
        }
    }

    /**
     * Runs the card round. cardRoundStage is the stage (0 before a stake, 1 choosing the stake, 2-4
     * after two to four cards, 5-7 other states). promptChoice is the two-way choice that keys 2/3
     * flip, and helpShown marks an option list that keys 2/3 step through instead.
     */
    private void handleRoundKey(int key) {
        switch (key) {
            case 0:
                // betLevel cycles over 0..betLevels only while a stake is being chosen. It indexes
                // a three-entry stake array, so betLevels must stay at most 2.
                if (cardRoundStage == 1) {
                    betLevel--;
                    if (betLevel < 0) betLevel = betLevels;
                }
                break;
            case 1:
                if (cardRoundStage == 1) {
                    betLevel++;
                    if (betLevel > betLevels) betLevel = 0;
                }
                break;
            case 2:
            case 3:


                if (helpShown) {
                    if (key == 2) {
                        cardHelpPage--;
                        if (cardHelpPage < 0) cardHelpPage = (byte) (GameData.helpPages.length - 1);
                    } else {
                        cardHelpPage++;
                        if (cardHelpPage >= GameData.helpPages.length) cardHelpPage = 0;
                    }
                } else {
                    promptChoice = promptChoice != 0 ? 0 : 1;
                }
                break;
            case 4:
            case 5:
                // A confirm while the option list is open only closes it, except in stage 0, where
                // the same press also starts the round.
                if (helpShown) {
                    helpShown = false;
                    if (cardRoundStage != 0) return;
                }


                switch (cardRoundStage) {
                    case 0:
                        cardRoundStage = 1;
                        helpShown = (promptChoice == 0);
                        pendingAction = 1;
                        promptChoice = 0;
                        break;
                    case 1:
                        if (promptChoice == 0) {
                            short[] steps = {100, 500, 1000};
                            currentBet = steps[betLevel];
                            // Falls back to the highest stake that score covers, then returns so
                            // that the player confirms again. Example: score 600 at betLevel 2
                            // (1000) drops to betLevel 1 (500). Below 100 the loop ends at
                            // betLevel 0 with currentBet 0, and message 86 is shown.
                            if (score < currentBet) {
                                // fall back to the highest stake that can still be paid
                                do {
                                    betLevel--;
                                    if (betLevel < 0) {
                                        betLevel = 0;
                                        currentBet = 0;
                                        break;
                                    }
                                    currentBet = steps[betLevel];
                                } while (score < currentBet);
                                if (score < steps[0]) showMessage(86);
                                return;
                            }
                            score -= currentBet;
                            cardRoundStage = 2;
                            pendingAction = 2;

                            handCards[0] = drawCard();
                            handCards[1] = drawCard();
                            // The roll compares a value modulo 100 with the odds entry, so an
                            // entry of 30 lets 30 of the 100 possible remainders set dirtyFlag.
                            dirtyFlag = (nextRandom() % 100) < oddsTable[betLevel][winStreak - 1];
                        } else {
                            endRound();
                        }
                        break;
                    case 2:
                        if (promptChoice == 0) {
                            // A hand already worth 21 ends at once through bustHand instead of
                            // drawing.
                            if (handValue(handCards) == 21) {
                                bustHand();
                                return;
                            }

                            cardRoundStage = 3;
                            pendingAction = 2;
                            promptChoice = 0;
                            handCards[2] = drawCard();
                            // Without dirtyFlag an over-21 hand settles immediately; with it the
                            // third card goes back to the deck and is redrawn until the total is
                            // 21 or less. A redraw that lands exactly on 21 also settles.
                            if (handValue(handCards) > 21) {
                                if (!dirtyFlag) bustHand();
                                else {
                                    // redraw until the hand no longer busts
                                    do {
                                        cardDealt[handCards[2]] = false;
                                        handCards[2] = drawCard();
                                    } while (handValue(handCards) > 21);
                                }
                                if (handValue(handCards) == 21) bustHand();
                            }
                        } else {
                            bustHand();
                        }
                        break;
                    case 3:

                        if (promptChoice == 0) {
                            if (handValue(handCards) == 21) {
                                bustHand();
                                return;
                            }

                            cardRoundStage = 4;
                            pendingAction = 2;
                            promptChoice = 0;
                            handCards[3] = drawCard();
                            if (handValue(handCards) > 21) {
                                if (!dirtyFlag) bustHand();
                                else {
                                    do {
                                        cardDealt[handCards[3]] = false;
                                        handCards[3] = drawCard();
                                    } while (handValue(handCards) > 21);
                                }
                            }

                            // This check sits outside the over-21 block, so a fourth card that
                            // gives exactly 21, drawn first time or redrawn, also settles the
                            // hand.
                            if (handValue(handCards) == 21) bustHand();
                        } else {
                            bustHand();
                        }
                        break;
                    case 4:
                        if (promptChoice == 0) {
                            if (handValue(handCards) == 21) {
                                bustHand();
                                return;
                            }

                            // The fifth card drawn here is always released and redrawn at least
                            // once, whatever dirtyFlag is, until the hand is no longer over 21;
                            // the hand then always settles.
                            handCards[4] = drawCard();

                            do {
                                cardDealt[handCards[4]] = false;
                                handCards[4] = drawCard();
                            } while (handValue(handCards) > 21);

                            bustHand();
                        } else {
                            bustHand();
                        }
                        break;
                    case 5:
                        // Continuing deals a fresh pair at stage 2 without charging a new stake.
                        // Declining adds currentBet back to score before the round ends.
                        if (promptChoice == 0) {
                            cardRoundStage = 2;
                            pendingAction = 2;
                            promptChoice = 0;

                            collectBets();
                            handCards[0] = drawCard();
                            handCards[1] = drawCard();
                        } else {
                            score += currentBet;
                            clearHand();
                            endRound();
                        }
                        break;
                    case 6:
                    case 7:
                        // Continuing returns to stake selection with currentBet credited to score.
                        if (promptChoice == 0) {
                            cardRoundStage = 1;
                            pendingAction = 1;
                            promptChoice = 0;
                            score += currentBet;
                            collectBets();
                            clearHand();
                        } else {
                            endRound();
                        }
                        break;
                }
                break;
            case 6:
                helpShown = true;
                break;
        }
    }

    /**
     * Keys 2/3 toggle restartChoice between 0 and 1. A confirm on 0 starts a new game; on 1, or on
     * key 6, exitGame runs instead.
     */
    private void handleLobbyKey(int key) {
        switch (key) {
            case 2:
            case 3:
                restartChoice = (restartChoice + 1) % 2;
                break;
            case 5:
            case 4:
                if (restartChoice == 0) {
                    // start a new game
                    player = null;
                    enemies = null;
                    taskClears = null;
                    // Starts the new game: all 42 flags set to -1, eight zeroed training counts, three extra
                    // counters per flag (126), difficulty and skillProgress cleared, and the six
                    // default stats copied into both current and saved stats.
                    taskClears = new int[0x2a];
                    for (int i = 0; i < taskClears.length; i++) {
                        taskClears[i] = -1;
                    }
                    difficulty = 0;
                    roundCount = 0;
                    battleCount = 0;
                    autoPlay = false;
                    allDone = true;

                    trainingCounts = null;
                    trainingCounts = new int[8];
                    clearsByDifficulty = null;
                    clearsByDifficulty = new int[taskClears.length * 3];
                    resumeX = 0x62;
                    resumeY = 0x94;
                    resumeStage = 0;
                    stageIndex = 0;
                    clearHand();
                    notifyListeners();
                    for (int i = 0; i < 6; i++) {
                        GameData.currentStats[i] = GameData.savedStats[i] = GameData.defaultStats[i];
                    }

                    changeScreen(3, 0);
                    currentPage = 0;
                    // The next screen's cursor range is the first scenePages row.
                    lastPage = (byte) (scenePages[0].length - 1);
                } else {
                    exitGame();
                }
                break;
            case 6:
                exitGame();
                break;
        }
    }

    /**
     * shopItems[0] holds pairs, so shopItemIndex steps by 2 and stays even. shopPrices[0][shopItemIndex]
     * is the price and the next entry is added to player.hitPoints.
     */
    private void handleBetKey(int key) {
        switch (key) {
            case 0:
                shopItemIndex -= 2;
                if (shopItemIndex < 0) shopItemIndex = (byte) (GameData.shopItems[0].length - 2);
                break;
            case 1:
                shopItemIndex += 2;
                if (shopItemIndex > GameData.shopItems[0].length - 2) shopItemIndex = 0;
                break;
            case 5:
            case 4:
                if (score < GameData.shopPrices[0][shopItemIndex]) {
                    showMessage(0x56);
                    break;
                }

                score -= GameData.shopPrices[0][this.shopItemIndex];
                player.hitPoints += GameData.shopPrices[0][this.shopItemIndex + 1];

                // The hit points are capped at maxHitPoints: at 80 of 100, a purchase worth 30 gives 110,
                // which is cut back to 100.
                if (player.hitPoints > player.maxHitPoints) player.hitPoints = player.maxHitPoints;
                break;
            case 6:
                changeScreen(5, 2);
                layoutItems();
                break;

        }

        // After any key, the hint shows 5 when the selected item costs more than score and 6
        // otherwise.
        shopkeeperLine = 6;

        if (score < GameData.shopPrices[0][shopItemIndex])
            shopkeeperLine = 5;
    }

    private void handleItemKey(int key) {
        switch (key) {
            case 0:
                shopItemIndex -= 2;
                // In the compact list the last pair is excluded, so the top index is length - 4
                // instead of length - 2.
                if (this.compactList) {
                    if (shopItemIndex < 0) shopItemIndex = (byte) (GameData.shopItems[1].length - 4);

                } else {
                    if (shopItemIndex < 0) shopItemIndex = (byte) (GameData.shopItems[1].length - 2);
                }
                break;
            case 1:
                shopItemIndex += 2;
                if (this.compactList) {
                    if (shopItemIndex > GameData.shopItems[1].length - 4)
                        shopItemIndex = 0;
                } else {
                    if (shopItemIndex > GameData.shopItems[1].length - 2)
                        shopItemIndex = 0;
                }
                break;

            case 5:
            case 4:
                if (score < GameData.shopPrices[1][this.shopItemIndex]) {
                    showMessage(0x56);
                    break;
                }
                score -= GameData.shopPrices[1][this.shopItemIndex];
                // Index 8 refills bullets from maxBullets. Any other item sets player.form to
                // shopItemIndex / 2 + 2, so index 4 gives form 4. If the current form is 1, prevForm
                // becomes 1 before the new form is set.
                if (this.shopItemIndex == 8) {
                    bullets = maxBullets;
                } else {

                    if (player.form == 1) {

                        player.form = player.prevForm;
                        player.prevForm = 1;
                    }
                    player.form = (byte) (shopItemIndex / 2 + 2);
                }

                changeScreen(5, 2);
                layoutItems();
                break;
            case 6:

                changeScreen(5, 2);
                layoutItems();
                break;

        }

        shopkeeperLine = 6;
        if (score < GameData.shopPrices[1][shopItemIndex])
            shopkeeperLine = 5;
    }

    /**
     * shopItemIndex / 2 picks the upgrade row and serviceTier (0-2) picks the tier. Columns 3-5 of that
     * row are score costs and columns 6-8 are bonusScore costs: shopItemIndex 2 with serviceTier 1 reads
     * columns 4 and 7 of row 1.
     */
    private void handleChipKey(int key) {
        switch (key) {
            case 0:
                shopItemIndex -= 2;
                if (shopItemIndex < 0) shopItemIndex = (byte) (GameData.shopItems[2].length - 2);
                break;
            case 1:
                shopItemIndex += 2;
                if (shopItemIndex > GameData.shopItems[2].length - 2) shopItemIndex = 0;
                break;

            case 2:
                serviceTier--;
                if (serviceTier < 0) serviceTier = 2;
                break;
            case 3:
                serviceTier++;
                if (serviceTier > 2) serviceTier = 0;
                break;

            case 5:
            case 4:
                if (score < GameData.upgradeCosts[shopItemIndex / 2][3 + this.serviceTier]) {
                    showMessage(0x56);
                    break;
                } else if (bonusScore < GameData.upgradeCosts[shopItemIndex / 2][6 + this.serviceTier]) {
                    showMessage(0x57);
                    break;
                }

                bonusLevels[shopItemIndex / 2] = serviceTier;
                score -= GameData.upgradeCosts[shopItemIndex / 2][3 + this.serviceTier];
                bonusScore -= GameData.upgradeCosts[shopItemIndex / 2][6 + this.serviceTier];
                recalcStats();
                // Once the first upgrade has any level, each purchase also refills the hit points to
                // maxHitPoints, which recalcStats may have changed.
                if (bonusLevels[0] >= 0) player.hitPoints = player.maxHitPoints;
                break;
            case 6:

                changeScreen(5, 2);
                layoutItems();
                break;

        }

        // The hint shows 5 if either currency falls short for the selected tier.
        shopkeeperLine = 6;
        if (score < GameData.upgradeCosts[shopItemIndex / 2][3 + this.serviceTier] ||
                bonusScore < GameData.upgradeCosts[shopItemIndex / 2][6 + this.serviceTier])
            shopkeeperLine = 5;
    }

    /**
     * Ignored while scrollAnimating is set. With the table dialog open, keys choose a difficulty and
     * confirm. Otherwise the keys move over the map grid, each step that stays inside scrolling
     * the view through setScroll.
     */
    private void handleMoveKey(int key) {
        if (scrollAnimating) return;


        if (dialogOpen) {
            switch (key) {
                case 0:
                    taskDifficulty--;
                    if (taskDifficulty < 0) taskDifficulty = 0;
                    break;

                case 1:
                    taskDifficulty++;
                    if (taskDifficulty > 2) taskDifficulty = 2;
                    break;

                case 2:
                case 3:
                    taskInfoPage = (byte) (taskInfoPage == 0 ? 1 : 0);
                    break;

                case 5:
                case 4:
                    // The first confirm only moves to the confirm option, and key 5 alone can't
                    // make that move. So from openTableMenu, paying takes key 4 twice, or key 4
                    // then key 5.
                    if (taskInfoPage != 1) {
                        if (key == 5) return;
                        taskInfoPage = 1;
                        break;
                    }
                    byte node = GameData.mapNodes[areaIndex][activeCol];
                    // stageInfo keeps four values per stage and the fourth is the base cost,
                    // scaled by the difficulty rate in percent with integer truncation. Node 7 is
                    // stage 2, so index 11 is read; a base of 200 at rate 150 costs 300.
                    int cost = GameData.taskRewards[node / 3 * 4 + 3] * GameData.difficultyRates[taskDifficulty] / 100;
                    if (score < cost) {
                        showMessage(0x56);
                        return;
                    }

                    score -= cost;
                    difficulty = this.taskDifficulty;
                    tableChanged = false;
                    activeMission = GameData.mapNodes[areaIndex][activeCol] / 3;
                    loadStage(activeMission);

                    resetView();
                    dialogOpen = false;
                    closeMap();
                    // Only in the first row does the chosen stage open its table straight away,
                    // with the action queue cleared and nextPhase set to 4.
                    if (activeRow == 0) {
                        clearActionQueue();
                        enterTable();
                        nextPhase = 4;
                    }
                    break;
                case 6:
                    dialogOpen = false;
                    resetView();
                    break;

            }
        } else {
            switch (key) {
                case 0:
                    // Horizontal steps scroll by the full scrollStep and vertical steps by half of
                    // it. A move stopped at an edge doesn't scroll; horizontal moves set
                    // verticalSlide and vertical moves clear it.
                    verticalSlide = true;
                    activeCol--;
                    if (activeCol < 0) {
                        activeCol = 0;
                    } else {
                        setScroll(0, GameData.scrollStep);
                    }
                    break;

                case 1:
                    verticalSlide = true;

                    activeCol++;
                    if (activeCol >= GameData.mapNodes[activeRow].length) {
                        activeCol = GameData.mapNodes[activeRow].length - 1;
                    } else {
                        setScroll(0, -GameData.scrollStep);
                    }
                    break;

                case 2:
                    verticalSlide = false;
                    activeRow--;
                    if (activeRow < 0) {
                        activeRow = 0;
                    } else {
                        setScroll(0, GameData.scrollStep / 2);
                    }

                    break;

                case 3:
                    verticalSlide = false;
                    activeRow++;
                    if (activeRow >= GameData.mapNodes.length) {

                        activeRow = GameData.mapNodes.length - 1;
                    } else {
                        setScroll(0, -GameData.scrollStep / 2);

                    }

                    break;

                case 4:
                    if (taskStatus[GameData.mapNodes[areaIndex][activeCol] / 3] != 1 &&
                            taskStatus[GameData.mapNodes[areaIndex][activeCol] / 3] != 2) {
                        break;
                    }
                    // Records whether the chosen stage differs from the current one before the
                    // menu or the message path opens.
                    this.tableChanged = (GameData.mapNodes[areaIndex][activeCol] / 3 != activeMission);


                    if (openedHints[areaIndex]) {
                        openTableMenu();
                    } else {


                        // An undiscovered node starts the message flow with eventKey 1, or with
                        // eventKey 4 for areaIndex 1.
                        eventKey = 1;
                        if (areaIndex == 1) eventKey = 4;
                        setState(eventKey);
                    }


                    break;

                case 6:
                    closeMap();
                    break;

            }
        }
    }

    /**
     * taskInfoPage starts at 0, so the first confirm in the dialog only selects the confirm option.
     */
    private void openTableMenu() {
        dialogOpen = true;
        phase = 1;
        taskInfoPage = 0;
    }

    private void handleListKey(int key) {
        if (scrollAnimating) return;

        if (trainingInfoOpen) {
            switch (key) {
                case 2:
                case 3:
                    trainingInfoPage = (byte) (trainingInfoPage == 0 ? 1 : 0);
                    break;
                case 4:
                case 5:
                    if (trainingInfoPage != 1) {
                        if (key == 5) return;
                        trainingInfoPage = 1;
                        break;
                    }
                    listReady = false;

                    // The stored index is shownTraining, not the highlighted trainingCursor.
                    activeTraining = shownTraining;
                    trainingInfoOpen = false;
                    enterStage();
                    break;

                case 6:
                    trainingInfoOpen = false;

                    break;

            }
        } else {
            switch (key) {
                case 0:
                    verticalSlide = true;

                    trainingCursor--;
                    if (trainingCursor < 0) {
                        trainingCursor = 0;
                    } else {
                        setScroll(0, GameData.scrollStep);
                    }
                    break;

                case 1:
                    verticalSlide = true;
                    trainingCursor++;
                    // trainingCursor is clamped to 0..7 with no wrap; as on the map, scrolling happens
                    // only when the index really moves.
                    if (trainingCursor >= 8) {
                        trainingCursor = 8 - 1;
                    } else {
                        setScroll(0, -GameData.scrollStep);
                    }
                    break;

                case 4:

                    listReady = true;
                    trainingInfoOpen = true;
                    trainingInfoPage = 0;
                    break;

                case 6:
                    inTraining = false;
                    activeTraining = -1;
                    changeScreen(5, 2);
                    break;

            }
        }
    }

    public void closeMap() {
        // Eight frame codes per chapter, of which 1-7 are used by stages: chapter 2 with activeMission
        // 9 gives 1 + 2 + 8 = 11. With activeMission -1 the Java remainder is -1, which gives 8 *
        // (chapter - 1).
        frameCode = (byte) ((1 + activeMission % 7) + (8 * (chapter - 1)));
        missionRunning = false;
        layoutItems();

        // When key 17 is not active and a stage is set, dialog 84 is opened with its choice reset
        // to 0 instead of finishing at once.
        if (!goalFlags[17] && activeMission >= 0) {
            conversationId = 84;
            conversationChoice = 0;
            enterMenu();
        } else finishRound();

    }

    private void finishRound() {
        changeScreen(5, 2);
        if (goalFlags[17]) {
            missionRunning = true;
            applyKeys();
        }
        if (activeMission >= 0) {
            if (!goalFlags[17]) queueAction(0x1D);
        }
        // Leaves the cursor on entry 2, the only entry that key 5 acts on in handleConfirmKey.
        menuCursor = 2;
        findRouteExit();
    }

    private void enterTable() {

        changeScreen(5, 2);
        // missionAreas holds two bytes per stage and the first one is used here; missionEntryExits holds one
        // value per stage.
        byte a = missionAreas[(this.activeMission * 2)];
        // The task's return path (updateScene) brings the player back here, as after an exit.
        returnZone = stageIndex;
        returnX = player.x;
        returnY = player.y;
        placePlayer(a, missionEntryExits[this.activeMission]);
        enterLevel(a);
        beginFadeOut();
        player.update(1);
    }

    private void handleConfirmKey(int key) {
        switch (key) {
            case 2:
                menuCursor--;
                if (menuCursor < 0) menuCursor = (byte) (GameData.menuPositions.length - 1);
                break;
            case 3:
                menuCursor++;
                if (menuCursor > GameData.menuPositions.length - 1) menuCursor = 0;
                break;
            case 5:

                if (menuCursor == 2) {
                    if (activeMission >= 0) {
                        // reset the player but keep both forms
                        level = player.form;
                        chapterBonus = player.prevForm;
                        player.reset(0, 0, 0);
                        player.form = (byte) level;
                        player.prevForm = (byte) chapterBonus;

                        recalcStats();
                        player.maxHitPoints = maxHpByKind[0];

                        setLoopMode(chapter == 1);
                        loadStage(activeMission);

                        frameCode = (byte) ((1 + activeMission % 7) + (8 * (chapter - 1)));
                        // Clearing activeMission to -1 keeps the next confirm from resetting the stage
                        // again.
                        activeMission = -1;
                        missionRunning = false;
                        queueAction(6);
                        findRouteExit();
                        missionEndTimer = 0;
                    }
                    if (activeTraining >= 0) {
                        // Only level-list entry 6 pays out: the hit points are set to savedHitPoints, its
                        // counter goes up, and score and experience each rise by 10. activeTraining
                        // is cleared for every entry.
                        if (activeTraining == 6) {
                            queueAction(20);

                            inTraining = false;
                            player.hitPoints = savedHitPoints;
                            trainingCounts[activeTraining]++;
                            score += 10;
                            experience += 10;


                            activeTraining = -1;
                            allDone = false;


                            for (int i = 0; i < trainingCounts.length; i++) {
                                if (trainingCounts[i] <= 0) allDone = true;
                            }
                            clearHand();
                        }
                        activeTraining = -1;
                        inTraining = false;
                    }
                }
                break;
            case 6:
                changeScreen(5, 2);

                break;

        }
        // Key 0 leaves the marker where it is; every other key moves menuMarkers[0] to the current
        // cursor position.
        if (key > 0) {
            menuMarkers[0].x = GameData.menuPositions[menuCursor];
        }
    }

    private void handleVolumeKey(int key) {
        if (key == 2) {
            volume--;
            if (volume < 0) volume = 0;
            // When the volume goes down while music is off and stays above 0, lastDirection is set
            // to -1; at 0 music stops through hideVolume.
            if (!musicOn && volume > 0) lastDirection = -1;

            musicOn = (volume != 0);
            if (!musicOn) hideVolume();
            else if (volumeControl != null) volumeControl.setLevel(volume * 10);
        }
        if (key == 3) {
            volume++;
            if (volume > 9) volume = 9;
            // Raising the volume while music is off restarts the track stored in cellStates[17]
            // and loops it before the new level is applied.
            if (!musicOn) {
                musicOn = true;
                lastDirection = cellStates[17];
                playMusic(lastDirection);
                loopMusic();
            }
            // no player on a host without an audio device
            if (volumeControl != null) volumeControl.setLevel(volume * 10);
        } else if (key == 6) {
            // Commits the on/off state from the final volume, and returns to fallbackScreen unless
            // the last scene was 2.
            musicOn = (volume != 0);
            if (!musicOn) hideVolume();
            if (lastScene != 2) {
                changeScreen(fallbackScreen, 2);
            }
        }
    }

    private void handleSoundKey(int keyCode) {
        // pointsTab wraps over pointsPageNames in both directions; key 6 leaves as in the volume
        // screen.
        switch (keyCode) {
            case 2:
                pointsTab--;
                if (pointsTab < 0) pointsTab = (byte) (GameData.pointsPageNames.length - 1);
                break;

            case 3:
                pointsTab++;
                if (pointsTab >= GameData.pointsPageNames.length) pointsTab = 0;
                break;

            case 5:
                // the points board uploads through the number input, the PK page logs in
                if (pointsTab == 0) {
                    changeScreen(39, 2);
                } else if (pointsTab == 1) {
                    controller.openArena();
                }
                break;

            case 6:
                if (lastScene != 2) {
                    changeScreen(fallbackScreen, 2);
                }
                break;
        }
    }

    private void handleHelpKey(int key) {
        if (key == 6) {
            changeScreen(2, 2);
        }
    }

    /*
     * Holds the running game state, including the player, camera offsets, menu cursors, currencies and
     * the per-category level and upgrade counters, and reacts to numeric input codes by changing
     * fields and calling changeScreen with a screen number. The three shop handlers read per-slot
     * arrays (upgradeReady, progressFill, slotRequirements, costs), which prepareSlots, prepareSingleSlot and
     * updateAvailability rebuild. Each handler then sets shopMessage to a code from 10 to 13.
     * recalcStats derives attack, defence, item and skill values from stageIndex, difficulty,
     * skillProgress, expertSteps and bonusLevels. It also writes the shared GameData.stepDist table (the
     * walking steps of the player's forms), so every holder of GameData sees its result.
     */

    /**
     * Acts only on trigger 5. It always switches to screen 5 first, then may open a menu chosen by
     * activeMission. Because 7, 21 and 28 are distinct, at most one menu opens. lastScene is set to 5
     * before each openMenu call.
     */
    private void checkEventTrigger(int trigger) {
        if (trigger == 5) {
            changeScreen(5, 2);
            // Event 7 opens its menu only when missionAreas[14] equals 30.
            if (activeMission == 7 && missionAreas[14] == 30) {
                lastScene = 5;
                openMenu(2);
            }

            if (activeMission == 21) {
                lastScene = 5;
                openMenu(chapter == 1 ? 11 : 10);
            }

            if (activeMission == 28) {
                lastScene = 5;
                openMenu(12);
            }
        }
    }

    /**
     * Directions 0 to 3 shift one of the two offsets by frameDelay and clamp it. For example,
     * cityScrollY -100 with frameDelay 20 and dir 1 gives -120, which is clamped to -112. Codes 6
     * and 10 leave for screen 5, and other codes only update legendShown.
     */
    private void handleMove(int dir) {
        // legendShown is true only while the direction code is 4, and false for every other code,
        // including 6 and 10.
        legendShown = dir == 4;
        switch(dir) {
            case 0:
                actionDone = true;
                cityScrollY += frameDelay;
                // The upper clamp at 0 means that, for example, -10 plus 20 becomes 0 rather than
                // 10.
                if (cityScrollY > 0) {
                    cityScrollY = 0;
                }
                break;
            case 1:
                actionDone = true;
                cityScrollY -= frameDelay;
                if (cityScrollY < -112) {
                    cityScrollY = -112;
                }
                break;
            case 2:
                actionDone = true;
                cityScrollX += frameDelay;
                if (cityScrollX > 0) {
                    cityScrollX = 0;
                }
                break;
            case 3:
                actionDone = true;
                cityScrollX -= frameDelay;
                if (cityScrollX < GameData.minCameraX) {
                    cityScrollX = GameData.minCameraX;
                }
                break;
            case 6:
            case 10:
                changeScreen(5, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Confirm codes 4 and 5 always set delayTicks to 11 and move to screen 36. The player is first
     * refilled only if its timer has run out.
     */
    private void handleActionA(int action) {
        if (action == 5 || action == 4) {
            if (this.player.hitPoints <= 0) {
                this.player.hitPoints = 50;
                this.player.tickLeft = 50;
                // hero is the same object as this.player, so both assignments change one Player.
                Player hero = this.player;
                this.player.action = 0;
                hero.defaultAction = 0;
                this.player.update(this.player.defaultAction);
            }

            this.delayTicks = 11;
            // The score pages open on their first tab, this mission's score.
            this.pointsTab = 0;
            changeScreen(36, 2);
        }
    }

    private void handleAdvance(int step) {
        if (step > 0) {
            changeScreen(fallbackScreen, 2);
        }
    }

    /**
     * Only code 6 is handled. It rebuilds the player at the start of a level, places the player
     * either normally or at the stored return point, recomputes stats, charges 50 score and picks
     * the next screen or state.
     */
    private void handleLevelStart(int code) {
        if (code == 6) {
            int i;
            // form and prevForm are copied into level and chapterBonus before player.reset and
            // written back after it, so they survive whatever reset does to them. This reuses the
            // level and chapterBonus fields as scratch space.
            this.level = this.player.form;
            this.chapterBonus = this.player.prevForm;
            this.player.reset(0, 0, 0);
            this.player.form = (byte)this.level;
            this.player.prevForm = (byte)this.chapterBonus;
            // The normal path only sets loop mode. The boss or inTraining path clears bonusLevels
            // and re-enters the stored return zone.
            if (!this.missionRunning && !this.inTraining) {
                setLoopMode(this.chapter == 1);
            } else {
                for(i = 0; i < this.bonusLevels.length; ++i) {
                    this.bonusLevels[i] = -1;
                }

                if (this.inTraining) {
                    this.returnZone = 0;
                }

                // An out-of-range return zone switches loop mode on, but enterLevel is still
                // called with returnZone.
                if (this.returnZone < 0 || this.returnZone >= GameData.stageInfo.length) {
                    this.setLoopMode(true);
                }

                this.enterLevel(this.returnZone);
                this.player.x = this.returnX;
                // The return position is kept at least 20 from both ends, and dirIndex points away
                // from the edge it was pushed from. For example, with bottomEdge 300 and returnX
                // 295, x becomes 280 and dirIndex becomes 0.
                if (this.returnX < 20) {
                    this.player.x = 20;
                    this.player.dirIndex = 1;
                }

                if (this.returnX > this.bottomEdge - 20) {
                    this.player.x = this.bottomEdge - 20;
                    this.player.dirIndex = 0;
                }

                this.player.y = this.returnY;
                this.missionRunning = false;
                this.inTraining = false;
                this.missionEndTimer = -1;
            }

            this.recalcStats();
            this.player.maxHitPoints = this.maxHpByKind[0];
            // Same edge clamp again, this time on the player's current x, so it also covers the
            // normal path, which never checks the position above.
            if (this.player.x < 20) {
                this.player.x = 20;
                this.player.dirIndex = 1;
            }

            if (this.player.x > this.bottomEdge - 20) {
                this.player.x = this.bottomEdge - 20;
                this.player.dirIndex = 0;
            }

            this.loadStage(this.activeMission);
            // Example: activeMission 10 in chapter 2 gives 1 + 3 + 8 = 12. Each chapter spans a block
            // of 8 codes, and seven of them are used.
            this.frameCode = (byte)(1 + this.activeMission % 7 + 8 * (this.chapter - 1));
            this.score -= 50;
            this.actionCount = 0;
            // When the 50-point charge pushes score below zero, score is clamped to 0 and the
            // hit points are refilled to maxHitPoints. Otherwise they are set to 50.
            if (this.score < 0) {
                this.score = 0;
                this.player.hitPoints = this.player.maxHitPoints;
            } else {
                this.player.hitPoints = 50;
            }

            this.clearHand();
            this.doStoryText(false);
            // With key 17 active the game stays in boss mode. Otherwise it returns to screen 5 and
            // enters state 7 when the hit points are under 100 and the cooldown has expired.
            if (this.goalFlags[17]) {
                this.missionRunning = true;
                this.applyKeys();
            } else {
                changeScreen(5, 2);
                if (this.player != null && this.player.hitPoints < 100 && this.countUpdateTime <= 0) {
                    this.setState(7);
                }
            }

        }
    }

    /**
     * Ops 2 and 3 step currentPage down or up through 0 to lastPage and wrap. For example, with
     * lastPage 3, stepping down from 0 gives -1, which wraps to 3. Op 6 restarts the game from
     * a fixed position and fresh flags.
     */
    private void handleCounter(int op) {
        int i;
        if (op == 2) {
            --this.currentPage;
            if (this.currentPage < 0) {
                this.currentPage = this.lastPage;
            }
        } else if (op == 3) {
            ++this.currentPage;
            if (this.currentPage > this.lastPage) {
                this.currentPage = 0;
            }
        }

        if (op == 6) {
            this.player.x = 80;
            this.player.y = 150;
            this.stageIndex = 0;
            this.player.hitPoints = this.player.maxHitPoints;
            this.player.form = 0;
            this.player.prevForm = 1;
            this.activeMission = -1;
            // Records 5 or 4 according to the chapter being left. This has to run before chapter
            // is reset to 1 on the next line.
            this.cellStates[8] = (byte)(this.chapter == 1 ? 5 : 4);
            this.chapter = 1;
            this.chapterPortrait = 41;
            this.taskClears = null;
            this.taskClears = new int[42];

            for(i = 0; i < this.taskClears.length; ++i) {
                this.taskClears[i] = -1;
            }

            for(i = 0; i < this.bonusLevels.length; ++i) {
                this.bonusLevels[i] = -1;
            }

            this.clearHand();
            changeScreen(9, 2);
        }

    }

    /**
     * Keys 2 and 3 move the cursor with wrap-around. For example, with four items, key 2 at cursor
     * 0 moves to 3. Keys 4 and 5 open the selected screen, and key 6 opens the first item's
     * screen. Only the first item gets the mode argument 2; the rest pass 0.
     */
    private void handleMenuCursor(int key) {
        if (key == 2) {
            --this.pauseCursor;
            if (this.pauseCursor < 0) {
                this.pauseCursor = this.menuItems.length - 1;
            }
        } else if (key == 3) {
            ++this.pauseCursor;
            if (this.pauseCursor >= this.menuItems.length) {
                this.pauseCursor = 0;
            }
        } else if (key == 5 || key == 4) {
            int i;
            changeScreen(this.menuItems[this.pauseCursor], this.pauseCursor == 0 ? 2 : 0);
            // Choosing screen 15 restores the stored return position in boss mode, unless key 17
            // is active, then clears the bonus levels and the hand.
            if (this.menuItems[this.pauseCursor] == 15) {
                if (this.missionRunning && !this.goalFlags[17]) {
                    this.stageIndex = this.returnZone;
                    this.player.x = this.returnX;
                    this.player.y = this.returnY;
                }

                for(i = 0; i < this.bonusLevels.length; ++i) {
                    this.bonusLevels[i] = -1;
                }

                this.clearHand();
            }
        } else if (key == 6) {
            changeScreen(this.menuItems[0], 2);
        }

    }

    /**
     * Ignored while scrollAnimating is set. Availability and price are read at slot selectedSkill, while the
     * level and progress that change are those at category. shopMessage is refreshed at the end,
     * except when a confirm key returns early into state 2.
     */
    private void handleItemAction(int key) {
        if (!this.scrollAnimating) {
            switch(key) {
                case 0:
                    // selectedSkill is a byte, so stepping below 0 gives -1 and is clamped back.
                    // setScroll runs only when the selection really moved, with +6 for left and -6
                    // for right.
                    --this.selectedSkill;
                    if (this.selectedSkill < 0) {
                        this.selectedSkill = 0;
                    } else {
                        this.setScroll(0, 6);
                    }
                    break;
                case 1:
                    ++this.selectedSkill;
                    if (this.selectedSkill > this.lastSkillSlot) {
                        this.selectedSkill = this.lastSkillSlot;
                    } else {
                        this.setScroll(0, -6);
                    }
                    break;
                case 2:
                case 3:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                default:
                    break;
                case 4:
                case 5:
                    // A category that already has a level but is not cleared opens state 2 instead
                    // of buying.
                    if (this.skillProgress[this.category * 2] >= 1 && !this.cleared[this.category]) {
                        this.setState(2);
                        return;
                    }

                    if (this.upgradeReady[this.selectedSkill]) {
                        // A purchase raises the level, charges the slot price, resets progress to
                        // 0, and then rebuilds stats and slot arrays. The shopMessage checks below
                        // therefore read the fresh arrays.
                        if (this.score >= this.costs[this.selectedSkill]) {
                            ++this.skillProgress[this.category * 2];
                            this.score -= this.costs[this.selectedSkill];
                            this.skillProgress[this.category * 2 + 1] = 0;
                            this.recalcStats();
                            this.prepareSlots();
                        }

                        // Message 86 appears when the level is below 4 and progress has met the
                        // requirement, but score is below costs at index category.
                        if (this.skillProgress[this.category * 2] < 4 && this.skillProgress[this.category * 2 + 1] >= this.slotRequirements[this.category] && this.score < this.costs[this.category]) {
                            this.showMessage(86);
                        }
                    }
                    break;
                case 6:
                    // Leaving with the category maxed stores computeScore in totalPoints, writes progress
                    // and goes to screen 38. Otherwise it goes back to screen 5. layoutItems runs
                    // in both cases.
                    if (this.skillProgress[this.category * 2] >= 4) {
                        this.totalPoints = this.computeScore();
                        this.writeProgress();
                        changeScreen(38, 2);
                    } else {
                        changeScreen(5, 2);
                    }

                    this.layoutItems();
                    break;
                case 14:
                    if (this.skillProgress[this.category * 2] > 0 && this.skillProgress[this.category * 2] < 4 && this.cleared[this.category]) {
                        this.setState(5);
                    }
            }

            // Priority order: 12 when affordable and available. Otherwise 11 when too expensive,
            // and then 10 when unavailable, which is checked second and so wins. 13 for a maxed
            // level overrides all. For example, score 500 against cost 800 on an unavailable slot
            // ends at 10.
            if (this.score >= this.costs[this.selectedSkill] && this.upgradeReady[this.selectedSkill]) {
                this.shopMessage = 12;
            } else {
                if (this.score < this.costs[this.selectedSkill]) {
                    this.shopMessage = 11;
                }

                if (!this.upgradeReady[this.selectedSkill]) {
                    this.shopMessage = 10;
                }
            }

            if (this.skillProgress[this.category * 2] >= 4) {
                this.shopMessage = 13;
            }

        }
    }

    /**
     * The message id is stored as a byte in conversationId before the menu is entered.
     */
    private void showMessage(int msg) {
        this.conversationId = (byte)msg;
        this.conversationChoice = 0;
        this.enterMenu();
    }

    /**
     * Buys upgrade steps for categories whose level is capped. The cost of the next step is read
     * before the switch and again for selectedSkill afterwards. If no button branch matches,
     * shopMessage keeps its previous value.
     */
    private void handleSlotAction(int key) {
        if (!this.scrollAnimating) {
            int scoreCost = 0;
            short bonusCost = 0;
            // upgradeTable rows: [0] level count, then per level: cost in thousands, bonus cost, stat gain
            if (this.expertSteps[this.category] < GameData.upgradeTable[this.category][0]) {
                // Example: with expertSteps at 1, the cost is read at index 4 and the bonus cost at
                // index 5. A table value of 3 means 3000 score. When the category is maxed, both
                // costs stay 0.
                scoreCost = GameData.upgradeTable[this.category][this.expertSteps[this.category] * 3 + 1] * 1000;
                bonusCost = GameData.upgradeTable[this.category][this.expertSteps[this.category] * 3 + 2];
            }

            switch(key) {
                case 0:
                    --this.selectedSkill;
                    if (this.selectedSkill < 0) {
                        this.selectedSkill = 0;
                    } else {
                        this.setScroll(0, 6);
                    }
                    break;
                case 1:
                    ++this.selectedSkill;
                    if (this.selectedSkill > this.lastSkillSlot) {
                        this.selectedSkill = this.lastSkillSlot;
                    } else {
                        this.setScroll(0, -6);
                    }
                    break;
                case 2:
                case 3:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                default:
                    break;
                case 4:
                case 5:
                    // A capped category whose upgrades are not yet available opens state 3
                    // instead.
                    if (this.expertSteps[this.category] >= 0 && this.skillProgress[this.category * 2] >= 4 && !this.available[this.category]) {
                        this.setState(3);
                        return;
                    }

                    // The deduction here does no affordability check of its own. It relies on
                    // updateAvailability having set upgradeReady only when both score and bonusScore
                    // covered the step, and it calls updateAvailability again afterwards to
                    // refresh the flags.
                    if (this.upgradeReady[this.selectedSkill]) {
                        this.score -= scoreCost;
                        this.bonusScore -= bonusCost;
                        ++this.expertSteps[this.category];
                        this.recalcStats();
                        this.updateAvailability();
                    } else if (this.skillProgress[this.category * 2] >= 4 && this.expertSteps[this.category] < GameData.upgradeTable[this.category][0]) {
                        // When buying is not possible, a shortage of score shows message 86 first.
                        // Only when score suffices does a shortage of bonusScore show 87.
                        if (this.score < GameData.upgradeTable[this.category][this.expertSteps[this.category] * 3 + 1] * 1000) {
                            this.showMessage(86);
                        } else if (this.bonusScore < GameData.upgradeTable[this.category][this.expertSteps[this.category] * 3 + 2]) {
                            this.showMessage(87);
                        }
                    }
                    break;
                case 6:
                    if (this.expertSteps[this.category] >= GameData.upgradeTable[this.category][0]) {
                        this.totalPoints = this.computeScore();
                        this.writeProgress();
                        changeScreen(38, 2);
                    } else {
                        changeScreen(5, 2);
                    }

                    this.layoutItems();
                    break;
                case 14:
                    if (this.skillProgress[this.category * 2] >= 4 && this.expertSteps[this.category] < GameData.upgradeTable[this.category][0] && this.available[this.category]) {
                        this.setState(5);
                    }
            }

            // The costs are recomputed for the selected slot, so the button reflects selectedSkill
            // rather than category.
            if (this.expertSteps[this.selectedSkill] < GameData.upgradeTable[this.selectedSkill][0]) {
                scoreCost = GameData.upgradeTable[this.selectedSkill][this.expertSteps[this.selectedSkill] * 3 + 1] * 1000;
                bonusCost = GameData.upgradeTable[this.selectedSkill][this.expertSteps[this.selectedSkill] * 3 + 2];
            }

            if (this.expertSteps[this.selectedSkill] >= GameData.upgradeTable[this.selectedSkill][0]) {
                this.shopMessage = 13;
            } else if (this.score >= scoreCost && this.bonusScore >= bonusCost && this.upgradeReady[this.selectedSkill]) {
                this.shopMessage = 12;
            } else if (this.skillProgress[this.selectedSkill * 2] >= 4 && (this.score < scoreCost || this.bonusScore < bonusCost)) {
                this.shopMessage = 11;
            } else if (!this.upgradeReady[this.selectedSkill]) {
                this.shopMessage = 10;
            }

        }
    }

    /**
     * Shop logic for the single top slot. It uses skillProgress 14 and 15, upgrade row 7 and slot index
     * 0 of the arrays built by prepareSingleSlot, and it is not gated by scrollAnimating. While lifeMaxed is
     * false, levels are bought with costs[0]. Once lifeMaxed is true, upgrade steps are bought with
     * both currencies.
     */
    private void handleTopAction(int key) {
        int scoreCost = 0;
        short bonusCost = 0;
        if (this.expertSteps[7] < GameData.upgradeTable[7][0]) {
            scoreCost = GameData.upgradeTable[7][this.expertSteps[7] * 3 + 1] * 1000;
            bonusCost = GameData.upgradeTable[7][this.expertSteps[7] * 3 + 2];
        }

        switch(key) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            default:
                break;
            case 4:
            case 5:
                if (this.skillProgress[14] >= 1 && !this.cleared[7]) {
                    this.setState(6);
                    return;
                }

                // lifeBought marks that a purchase happened, so the hit points are refilled to the
                // new maxHitPoints after recalcStats. prepareSingleSlot then clears it again.
                // recalcStats and prepareSingleSlot run even when the score was too low.
                if (this.upgradeReady[0]) {
                    if (!this.lifeMaxed) {
                        if (this.score >= this.costs[0]) {
                            ++this.skillProgress[14];
                            this.skillProgress[15] = 0;
                            this.score -= this.costs[0];
                            this.lifeBought = true;
                        } else {
                            this.showMessage(86);
                        }
                    } else {
                        this.score -= scoreCost;
                        this.bonusScore -= bonusCost;
                        ++this.expertSteps[7];
                        this.lifeBought = true;
                    }

                    this.recalcStats();
                    if (this.lifeBought) {
                        this.player.hitPoints = this.player.maxHitPoints;
                    }

                    this.prepareSingleSlot();
                } else if (this.lifeMaxed && this.skillProgress[14] >= 4 && this.expertSteps[7] < GameData.upgradeTable[7][0]) {
                    if (this.score < GameData.upgradeTable[7][this.expertSteps[7] * 3 + 1] * 1000) {
                        this.showMessage(86);
                    } else if (this.bonusScore < GameData.upgradeTable[7][this.expertSteps[7] * 3 + 2]) {
                        this.showMessage(87);
                    }
                }
                break;
            case 6:
                // Either four levels or four upgrade steps send the player to the summary screen
                // 38.
                if (this.skillProgress[14] >= 4) {
                    this.totalPoints = this.computeScore();
                    this.writeProgress();
                    changeScreen(38, 2);
                } else if (this.expertSteps[7] >= 4) {
                    this.totalPoints = this.computeScore();
                    this.writeProgress();
                    changeScreen(38, 2);
                } else {
                    changeScreen(5, 2);
                }

                this.layoutItems();
                break;
            case 14:
                if (this.skillProgress[14] > 0 && this.skillProgress[14] < 4 && this.cleared[7]) {
                    this.setState(5);
                }

                if (this.skillProgress[14] >= 4 && this.expertSteps[7] < GameData.upgradeTable[7][0] && this.cleared[7]) {
                    this.setState(5);
                }
        }

        // Before the extension, the button works as in handleItemAction against costs[0]. After
        // it, upgrade costs decide, and 13 marks the last step bought.
        if (!this.lifeMaxed) {
            if (this.score >= this.costs[0] && this.upgradeReady[0]) {
                this.shopMessage = 12;
            } else {
                if (this.score < this.costs[0]) {
                    this.shopMessage = 11;
                }

                if (!this.upgradeReady[0]) {
                    this.shopMessage = 10;
                }
            }

            if (this.skillProgress[14] >= 4) {
                this.shopMessage = 13;
            }
        } else if (this.expertSteps[7] >= GameData.upgradeTable[7][0]) {
            this.shopMessage = 13;
        } else if (this.score >= scoreCost && this.bonusScore >= bonusCost && this.upgradeReady[0]) {
            this.shopMessage = 12;
        } else {
            if (this.score < scoreCost || this.bonusScore < bonusCost) {
                this.shopMessage = 11;
            }

            if (!this.upgradeReady[0]) {
                this.shopMessage = 10;
            }
        }

    }

    /**
     * Must run after skillProgress, expertSteps, bonusLevels, stageIndex or difficulty change. The shop
     * handlers and handleLevelStart call it for that reason.
     */
    /**
     * A value that grows by step for each level: base + level * step.
     */
    private int index2d(int base, int level, int step) {
        return base + level * step;
    }

    public void recalcStats() {
        int[] offsets = {0, 3, 5};
        // difficulty must be 0, 1 or 2 to index offsets. For example, a stage level of 10 at
        // difficulty 2 gives a base of 15.
        int base = GameData.stageLevels[this.stageIndex] + offsets[this.difficulty];

        int i;
        // Index 0 is skipped in these loops because maxHpByKind[0] is computed separately below,
        // and index 0 of the other two arrays is left untouched.
        for(i = 1; i < this.maxHpByKind.length; ++i) {
            this.maxHpByKind[i] = this.index2d(GameData.hpParams[i * 2], base, GameData.hpParams[2 * i + 1]);
        }

        for(i = 1; i < this.killMoney.length; ++i) {
            this.killMoney[i] = this.index2d(GameData.killMoneyParams[i * 2], base, GameData.killMoneyParams[2 * i + 1]);
        }

        for(i = 1; i < this.killExp.length; ++i) {
            this.killExp[i] = this.index2d(GameData.killExpParams[i * 2], base, GameData.killExpParams[2 * i + 1]);
        }

        // Example: hpParams 100 and 20 with skillProgress[14] at 2 give 140. A 10 percent bonus
        // then adds 14 for 154, and integer division drops any fraction.
        this.maxHpByKind[0] = GameData.hpParams[0] + this.skillProgress[14] * GameData.hpParams[1];
        if (this.expertSteps[7] > 0) {
            // upgradeTable[c][3 * m] is the stat gain of the m-th step bought, because step k
            // occupies entries 3k+1 to 3k+3.
            this.maxHpByKind[0] += GameData.upgradeTable[7][3 * this.expertSteps[7]];
        }

        if (this.bonusLevels[0] >= 0) {
            this.maxHpByKind[0] += this.maxHpByKind[0] * GameData.bonusPercents[0][this.bonusLevels[0]] / 100;
        }

        // The walking steps of the player's forms 0 to 5 are overwritten here for every call: with
        // the bonus value when bonusLevels[2] is set, otherwise with the defaults. The speed steps
        // bought for forms 3 to 5 then replace theirs in the loop below.
        if (this.bonusLevels[2] >= 0) {
            for(i = 0; i < 6; ++i) {
                GameData.stepDist[i] = (byte)GameData.bonusPercents[2][this.bonusLevels[2]];
            }
        } else {
            for(i = 0; i < 6; ++i) {
                GameData.stepDist[i] = GameData.defaultStepDist[i];
            }
        }

        for(i = 0; i < 6; ++i) {
            // Rows 0 to 5 use the category level skillProgress[i * 2] as their index. Every costs2
            // entry uses skillProgress[12].
            this.attackValues[i][0] = this.index2d(GameData.formAttackParams[i][1], this.skillProgress[i * 2], GameData.formAttackParams[i][0]);
            this.attackValues[i][1] = this.index2d(GameData.formAttackParams[i][2], this.skillProgress[i * 2], GameData.formAttackParams[i][0]);
            this.attackValues[i][2] = this.index2d(GameData.formAttackParams[i][3], this.skillProgress[i * 2], GameData.formAttackParams[i][0]);
            this.costs2[i] = this.index2d(160, this.skillProgress[12], 320);
            if (i < 3 && this.expertSteps[i] > 0) {
                this.attackValues[i][0] += GameData.upgradeTable[i][3 * this.expertSteps[i]];
                this.attackValues[i][1] += GameData.upgradeTable[i][3 * this.expertSteps[i]];
                this.attackValues[i][2] += GameData.upgradeTable[i][3 * this.expertSteps[i]];
            }

            if (this.expertSteps[6] > 0) {
                this.costs2[i] += GameData.upgradeTable[6][3 * this.expertSteps[6]];
            }

            if (this.bonusLevels[1] >= 0) {
                this.attackValues[i][0] += GameData.bonusPercents[1][this.bonusLevels[1]] * this.attackValues[i][0] / 100;
                this.attackValues[i][1] += GameData.bonusPercents[1][this.bonusLevels[1]] * this.attackValues[i][1] / 100;
                this.attackValues[i][2] += GameData.bonusPercents[1][this.bonusLevels[1]] * this.attackValues[i][2] / 100;
                this.costs2[i] += GameData.bonusPercents[1][this.bonusLevels[1]] * this.costs2[i] / 100;
            }

            if (i >= 3 && i <= 5 && this.expertSteps[i] > 0) {
                GameData.stepDist[i] = (byte)GameData.upgradeTable[i][3 * this.expertSteps[i]];
            }
        }

        for(i = 6; i < this.attackValues.length; ++i) {
            this.attackValues[i][0] = this.index2d(GameData.formAttackParams[i][1], base, GameData.formAttackParams[i][0]);
            this.attackValues[i][1] = this.index2d(GameData.formAttackParams[i][2], base, GameData.formAttackParams[i][0]);
            this.attackValues[i][2] = this.index2d(GameData.formAttackParams[i][3], base, GameData.formAttackParams[i][0]);
        }

        // Example: with expertSteps[1] at 2 the cap is 14 + 8 = 22. Without upgrades it is 6 plus
        // twice the level of category 1.
        this.maxBullets = (byte)(6 + this.skillProgress[2] * 2);
        if (this.expertSteps[1] > 0) {
            this.maxBullets = (byte)(14 + this.expertSteps[1] * 4);
            if (this.bullets > this.maxBullets) {
                this.bullets = this.maxBullets;
            }
        }

        // Copies the new maximum to the player and lowers a timer that now exceeds it.
        if (this.player != null) {
            this.player.maxHitPoints = this.maxHpByKind[0];
            if (this.player.hitPoints > this.player.maxHitPoints) {
                this.player.hitPoints = this.player.maxHitPoints;
            }
        }

    }

    /**
     * Ignored while disabled. Command 5 advances tipIndex through the rotation table with
     * wrap-around. Commands 12 and 13 start player actions 12 or 13, but never while either is
     * already in defaultAction, shield or action.
     */
    private void handleCommand(int cmd) {
        if (!this.disabled) {
            switch(cmd) {
                case 5:
                    changeScreen(6, 2);
                    this.pauseCursor = 0;
                    ++this.tipIndex;
                    if (this.tipIndex >= GameData.rotationTable.length) {
                        this.tipIndex = 0;
                    }
                    break;
                case 6:
                    this.createSprites();
                    break;
                case 10:
                    this.setupLevel();
                    break;
                case 4:
                    // Talking: next to an npc the ok key opens the screen of its code.
                    if (this.activeZone >= 0) {
                        switch (this.eventTable[this.activeZone][0]) {
                            case 19: this.setPhase(1); break;
                            case 27: this.setPhase(2); break;
                            case 32: this.setPhase(3); break;
                            case 20: this.startStage(); break;
                            case 31: this.enterPauseMenu(); break;
                            case 30: this.showMessage(89); break;
                            case 29: this.chapterListPage = this.chapter - 1; changeScreen(29, 2); break;
                        }
                    }
                    break;
                case 11:
                default:
                    break;
                case 12:
                    // In boss mode with key 13 active, a selected item whose dir is not 4 cancels
                    // to the default action 0. reachableItem -1 means no item is selected.
                    if (this.missionRunning && this.goalFlags[13] && this.reachableItem > -1 && this.reachableItem < this.itemList.size() && ((Mover)this.itemList.elementAt(this.reachableItem)).propRow != 4) {
                        this.player.defaultAction = 0;
                        return;
                    }

                    if (this.player.defaultAction != 12 && this.player.heldItem != 12 && this.player.action != 12 && this.player.defaultAction != 13 && this.player.heldItem != 13 && this.player.action != 13) {
                        // A selected pickable item either sets the sprite state to weaponIndex + 2,
                        // first swapping form 1 back to prevForm, or, when propRow is 4, starts
                        // action 12 with the item index stored in heldItem and the current form
                        // saved in nextForm.
                        if (this.reachableItem != -1 && ((Mover)this.itemList.elementAt(this.reachableItem)).pickable) {
                            if (((Mover)this.itemList.elementAt(this.reachableItem)).propRow != 4) {
                                if (this.player.form == 1) {
                                    this.player.form = this.player.prevForm;
                                    this.player.prevForm = 1;
                                }

                                this.setSpriteState(this.player, ((Mover)this.itemList.elementAt(this.reachableItem)).weaponIndex + 2);
                            } else {
                                this.player.nextForm = this.player.form;
                                this.player.defaultAction = 12;
                                this.player.heldItem = (byte)this.reachableItem;
                            }

                            this.player.update(this.player.defaultAction);
                            break;
                        } else {
                            // With no usable item, the sprite state follows the form. Forms 0 and
                            // 1 use their own state and shield -1; higher forms use state 0 and
                            // shield -2.
                            if (this.player.form <= 1) {
                                this.setSpriteState(this.player, this.player.form);
                                this.player.heldItem = -1;
                            } else {
                                this.setSpriteState(this.player, 0);
                                this.player.heldItem = -2;
                            }

                            this.player.update(this.player.defaultAction);
                            break;
                        }
                    }

                    return;
                case 13:
                    // In boss mode, command 13 does nothing while keys 12 and 2 are both active.
                    if (this.missionRunning && this.goalFlags[12] && this.goalFlags[2]) {
                        return;
                    }

                    if (this.player.defaultAction != 12 && this.player.heldItem != 12 && this.player.action != 12 && this.player.defaultAction != 13 && this.player.heldItem != 13 && this.player.action != 13) {
                        this.player.defaultAction = 13;
                        this.player.update(this.player.defaultAction);
                        break;
                    }

                    return;
                case 14:
                    this.resetCursor();
            }

        }
    }

    /**
     * Opens the city map (screen 14), which handleMove scrolls and closes again.
     */
    private void setupLevel() {
        frameDelay = 8;
        changeScreen(14, 2);
    }

    /**
     * Runs every game tick: the key still held in heldKey becomes the player's
     * defaultAction. Arrows 0-3 walk (moveMode 4 up, 8 down, 1 left, 2 right; left and right also
     * set the facing) and key 4 attacks (action 8). With no such key, or while disabled, the
     * player falls back to standing, which also ends a hit reaction or action 12/13 once it has
     * played. A hit clears heldKey, so a held key walks again only when pressed anew.
     * Skipped once the player has no hp, where tickRecovery drives defaultAction.
     */
    private void applyHeldKey() {
        if (player == null || player.hitPoints <= 0) {
            return;
        }
        int key = disabled ? -1 : heldKey;
        if (key >= 0 && key <= 3) {
            player.moveMode = key == 0 ? 4 : key == 1 ? 8 : key == 2 ? 1 : 2;
            if (key >= 2) {
                player.dirIndex = (byte) (3 - key);
            }
            player.defaultAction = 1;
        } else {
            // A held attack key chains attacks 8, 9 and 10 (the finisher); key 3 dodges (action 11).
            player.defaultAction = key == 4 ? (player.action == 8 || player.action == 9 ? player.action + 1 : 8) : key == 11 ? 11 : 0;
        }
    }

    /**
     * Queues action 12 for p; when it ends, p takes form.
     */
    private void setSpriteState(Player p, int form) {
        p.nextForm = (byte) form;
        p.defaultAction = 12;
    }

    /**
     * Replaces menuMarkers with a single new Enemy started from the effect id chosen by menuCursor,
     * then shows screen 18.
     */
    private void createSprites() {
        this.menuMarkers = null;
        this.menuMarkers = new Enemy[1];
        this.menuMarkers[0] = new Enemy();
        this.menuMarkers[0].start(1, 0, GameData.menuPositions[this.menuCursor], 16, -1, 0, 1);
        changeScreen(18, 2);
        this.clearActionQueue();
    }

    /**
     * Modes 0, 1 and 2 open screens 21, 25 and 26. Any other mode returns before anything is
     * reset.
     */
    private void setMode(int mode) {
        if (mode == 0) {
            changeScreen(21, 2);
        } else if (mode == 1) {
            changeScreen(25, 2);
        } else {
            if (mode != 2) {
                return;
            }

            changeScreen(26, 2);
        }

        this.clearActionQueue();
        this.shopItemIndex = 0;
        this.serviceTier = 0;
        this.shopkeeperLine = 0;
        int[] thresholds = {0, 2500, 6000, 10000, 15000};

        // The thresholds ascend, so the last match is the highest reached. For example, experience
        // 7000 in chapter 1 matches indices 0 to 2 and gives 2 + 0 = 2.
        for(int i = 0; i < thresholds.length; ++i) {
            if (this.experience >= thresholds[i]) {
                this.shopkeeperLine = (byte)(i + this.chapter - 1);
            }
        }

    }

    /**
     * Phase 1 opens the multi-slot shop and phase 2 opens the single-slot shop. Any other phase
     * opens the upgrade view and returns early, so shopMessage stays 0 there.
     */
    private void setPhase(int phase) {
        this.hintState = 0;
        this.clearActionQueue();
        this.shopMessage = 0;
        if (phase == 1) {
            this.prepareSlots();
            changeScreen(19, 2);
        } else {
            if (phase != 2) {
                this.updateAvailability();
                changeScreen(32, 2);
                return;
            }

            // The single slot is row 0 of the arrays that the screen reads at selectedSkill, which the
            // skill and expert lists leave on their rows.
            this.selectedSkill = 0;
            this.prepareSingleSlot();
            changeScreen(27, 2);
        }

        int[] thresholds = {0, 2500, 6000, 10000, 15000};

        for(int i = 0; i < thresholds.length; ++i) {
            if (this.experience >= thresholds[i]) {
                // Example: experience 12000 in chapter 2 reaches index 3 and gives 6 + 1 = 7.
                this.shopMessage = (byte)(i * 2 + (this.chapter - 1));
            }
        }

    }

    private void startStage() {
        this.refreshOptions();
        changeScreen(20, 2);
        this.clearActionQueue();
        this.dialogOpen = false;
        this.phase = 1;
        this.taskInfoPage = 0;
        // difficulty is reset to 0 here, so later recalcStats calls add no offset.
        this.difficulty = 0;
        this.doStoryText(false);
        // roundCount and battleCount count stage starts for each chapter. The intro menu opens
        // only on the first one. Menu 3 opens once, when taskClears[7] is positive, and autoPlay
        // latches it off.
        if (this.chapter == 1) {
            this.lastScene = 20;
            if (this.roundCount <= 0) {
                this.openMenu(0);
            }

            if (this.taskClears[7] > 0 && !this.autoPlay) {
                this.openMenu(3);
                this.autoPlay = true;
            }

            ++this.roundCount;
        } else {
            this.lastScene = 20;
            if (this.battleCount <= 0) {
                this.openMenu(9);
            }

            ++this.battleCount;
        }

        // Selects the first row r from 0 to 5 whose taskClears[r * 7] is 0. If no row matches,
        // activeRow and activeCol keep their previous values.
        for(int row = 0; row < 6; ++row) {
            if (this.taskClears[row * 7] == 0) {
                this.activeRow = row;
                this.activeCol = 0;
                break;
            }
        }
        // The board draws the area and card under the cursor from its first frame on (update case
        // 20 only follows the cursor afterwards).
        this.areaIndex = this.activeRow;
        this.shownTaskCol = this.activeCol;

    }

    /**
     * Fills one-entry slot arrays for the top slot from skillProgress[14]. Index 35 + next follows the
     * idx * 5 + lvl layout of prepareSlots with idx 7. Once four levels are reached, lifeMaxed is
     * set and availability instead means being able to afford the next step of upgrade row 7.
     */
    private void prepareSingleSlot() {
        this.lifeBought = false;
        this.upgradeReady = null;
        this.progressFill = null;
        this.upgradeReady = new boolean[1];
        this.progressFill = new byte[1];
        this.slotRequirements = new short[1];
        this.costs = new int[1];
        int next = this.skillProgress[14] + 1;
        this.lifeMaxed = next > 4;
        if (next <= 4) {
            this.slotRequirements[0] = GameData.requirementTable[35 + next];
            // Example: experience 1500 against a requirement of 3000 gives 33 of 66. The cap keeps
            // the bar at 66 when experience exceeds the requirement.
            this.progressFill[0] = (byte)Math.min(this.experience * 66 / this.slotRequirements[0], 66);

            this.upgradeReady[0] = this.experience >= this.slotRequirements[0];
            this.costs[0] = GameData.costTable[35 + next];
        } else {
            this.upgradeReady[0] = false;
            if (this.lifeMaxed && this.expertSteps[7] < GameData.upgradeTable[7][0]) {
                this.upgradeReady[0] = this.score >= GameData.upgradeTable[7][this.expertSteps[7] * 3 + 1] * 1000 && this.bonusScore >= GameData.upgradeTable[7][this.expertSteps[7] * 3 + 2];
            }
        }

    }

    /**
     * Rebuilds all slot arrays for categories 0 to lastSkillSlot. Each category takes five table entries,
     * read at idx * 5 + lvl. For example, category 2 at level 1 with progress 40 against a
     * requirement of 80 reads index 12, fills 33 and is not yet available.
     */
    private void prepareSlots() {
        this.upgradeReady = null;
        this.progressFill = null;
        this.upgradeReady = new boolean[this.lastSkillSlot + 1];
        this.progressFill = new byte[this.lastSkillSlot + 1];
        this.slotRequirements = new short[this.lastSkillSlot + 1];
        this.costs = new int[this.lastSkillSlot + 1];

        for(int idx = 0; idx <= this.lastSkillSlot; ++idx) {
            int lvl = this.skillProgress[idx * 2] + 1;
            int prog = this.skillProgress[idx * 2 + 1];
            // A level above 4 means the category is maxed and never available. Its cost is still
            // read at the next table index.
            if (lvl <= 4) {
                this.slotRequirements[idx] = GameData.requirementTable[idx * 5 + lvl];
                this.progressFill[idx] = (byte)Math.min(prog * 66 / this.slotRequirements[idx], 66);

                this.upgradeReady[idx] = prog >= this.slotRequirements[idx];
            } else {
                this.upgradeReady[idx] = false;
            }

            this.costs[idx] = GameData.costTable[idx * 5 + lvl];
        }

    }

    /**
     * Only upgradeReady is rebuilt. A slot becomes available only when its level is capped, upgrade
     * steps remain, and both score and bonusScore cover the next step.
     */
    private void updateAvailability() {
        this.upgradeReady = null;
        this.progressFill = null;
        this.upgradeReady = new boolean[this.lastSkillSlot + 1];

        for(int idx = 0; idx <= this.lastSkillSlot; ++idx) {
            if (this.skillProgress[idx * 2] >= 4 && this.expertSteps[idx] < GameData.upgradeTable[idx][0]) {
                this.upgradeReady[idx] = this.score >= GameData.upgradeTable[idx][this.expertSteps[idx] * 3 + 1] * 1000 && this.bonusScore >= GameData.upgradeTable[idx][this.expertSteps[idx] * 3 + 2];
            } else {
                this.upgradeReady[idx] = false;
            }
        }

    }

    /*
     * Runs the per-frame world rules for one player and an array of enemies: camera offset,
     * animation-state application, thrown and carried movers, stage exits, position clamping, contact
     * and hit resolution, and dying countdowns with rewards. updateCameraAndActors computes the camera and
     * then runs updatePlayer and updateEnemies, which apply each actor's promptChoice and react to frame
     * events. resolveEnemyContacts and the timer methods write the promptChoice values that those updates
     * apply on the following pass. All movers share itemList, and all effects share effectPool through
     * findIdleUnit. While missionRunning is set, the upgradeReady, bonusLevels and goalLimits arrays at a
     * common index decide when missionOutcome is raised, with goalCount as the running count.
     */

    /**
     * Centres the view on the player by offsetting centerX/centerY by the player position and
     * clamping the offset between the level bounds and 0. Example: centerX 120, player.x 500 gives
     * -380, which becomes -300 if lvlCount is -300; player.x 50 gives 70, which is clamped to 0.
     */
    private void updateCameraAndActors()
    {
        if ( player == null )
        {
            return;
        }

        cameraX = centerX - player.x;
        cameraY = centerY - player.y;

        // world space screen clamping
        if ( cameraX > 0 )
        {
            cameraX = 0;
        }

        if ( cameraY > 0 )
        {
            cameraY = 0;
        }

        if ( cameraX < minCameraX )
        {
            cameraX = minCameraX;
        }

        if ( cameraY < minCameraY )
        {
            cameraY = minCameraY;
        }

        // The actor updates run after the camera, so the offset reflects positions from before
        // this frame's state changes.
        updatePlayer();
        updateEnemies();
    }

    /**
     * Keeps the region marker effect in step with the player, applies the queued state, refills hp
     * from the reserve, and turns frame events into mover spawns, shield handling and boss-mode
     * counts.
     */
    private void updatePlayer()
    {
        if ( player == null )
        {
            return;
        }

        // show an effect above the region the player stands in
        if ( eventTable != null )
        {
            byte increasingAttackLvl = -1;

            // The first region containing the player wins; a region that doesn't match resets the
            // result, so the result is -1 only when no region matched.
            for ( int v = 0; v < eventTable.length; v++ )
            {
                if ( !isInside( player.x, player.y, eventTable[v][1], eventTable[v][2], eventTable[v][3], eventTable[v][4] ) )
                {
                    increasingAttackLvl = -1;
                }
                else
                {
                    increasingAttackLvl = ( byte ) v;

                    // A new marker is started only on entering a different region, 15 to the right
                    // of and 50 above its top-left corner; staying inside the same region leaves
                    // the effect running.
                    if ( v != activeZone )
                    {
                        if ( activeEffect != -1 )
                        {
                            effectPool[activeEffect].done = true;
                        }

                        activeEffect = findIdleUnit();
                        effectPool[activeEffect].start( 0, 0, eventTable[v][1] + 15, eventTable[v][2] - 50, -1, 0, 1 );
                        activeZone = increasingAttackLvl;
                    }

                    break;
                }
            }

            // Leaving every region retires the marker and sets activeZone to -1, so re-entering
            // the same region starts a fresh marker.
            if ( increasingAttackLvl == -1 && activeEffect != -1 )
            {
                effectPool[activeEffect].done = true;
                activeEffect = -1;
                activeZone = increasingAttackLvl;
            }
        }

        // The checks below read state, frame and prevAction as they stand after this call.
        player.update( player.defaultAction );
        // The move the player is making, as the actionSlots row of that move bare-handed (form 0),
        // whatever the weapon: the dodge and finisher trainings read it.
        transActor = findSlot( 0, player.action );

        // refill health from the reserve once it drops below a quarter
        if ( countUpdateTime > 0 )
        {
            // maxHp >> 2 is a quarter of maximum, and the local holds the missing amount. Example:
            // maxHp 100 and hp 20 give 80 missing; a reserve of 50 raises hp to 70 and empties the
            // reserve, while a reserve of 90 fills hp to 100 and leaves 10.
            if ( player.hitPoints < player.maxHitPoints >> 2 )
            {
                final int maxHp = player.maxHitPoints - player.hitPoints;

                if ( maxHp > countUpdateTime )
                {
                    player.hitPoints += countUpdateTime;
                    countUpdateTime = 0;
                }
                else
                {
                    player.hitPoints = player.maxHitPoints;
                    countUpdateTime -= maxHp;
                }

                // Settings are saved after every refill so the changed reserve is kept.
                writeAchievementFlags();
            }
        }

        // Player state 14 at frame 8 sets shakeTicks 6; enemy attacks in updateEnemies set 20 and
        // 10.
        if ( player.action == 14 && player.actionStep == 8 )
        {
            shakeTicks = 6;
        }

        if ( player.form == 1 && player.action == 8 && player.actionStep == 3 && !chargeFrozen )
        {
            // The floor applies before the refund, so a charge of 0 ends at 1 when the refund
            // condition holds. The condition groups as (missionRunning && goalFlags[10]) || inTraining.
            if ( --bullets < 0 )
            {
                bullets = 0;
            }

            if ( missionRunning && goalFlags[10] || inTraining )
            {
                bullets++;
            }
        }

        // Frame events 6 and 7 release a throw. projectileIndex[form][event] picks a row of
        // projectileData, column 9 of that row starts the new mover at the saved launch point, and
        // the player returns to form 0.
        if ( player.prevAction == 6 || player.prevAction == 7 )
        {
            int throwType = -1;

            throwType = GameData.projectileIndex[player.form][player.prevAction];

            if ( throwType != -1 )
            {
                itemList.addElement( new Mover() );

                ( ( Mover ) itemList.elementAt( itemList.size() - 1 ) ).start( GameData.projectileData[throwType][9], 0, player.savedX, player.savedY, player.prevDir, 0 );

                player.form = 0;
            }
        }

        // Event 12 acts on the mover named by shield when shield is a valid index, and otherwise
        // spawns one when shield is -2.
        if ( player.prevAction == 12 && player.action != 12 )
        {
            if ( ( player.heldItem > -1 ) && player.heldItem < itemList.size() )
            {
                // In a ground state, and unless in form 1, the form fields are reset instead of
                // the mover being used.
                if ( contains( player.action, groundStates ) )
                {
                    if ( player.form != 1 )
                    {
                        player.form = 0;
                        player.nextForm = 0;
                        player.prevForm = 1;
                    }
                }
                else
                {
                    // A type 4 mover is consumed to heal two fifths of maxHp, computed as maxHp /
                    // 5 * 2 in integer math (maxHp 53 heals 20) and capped at maxHp.
                    if ( ( ( Mover ) itemList.elementAt( player.heldItem ) ).propRow == 4 )
                    {
                        ( ( Mover ) itemList.elementAt( player.heldItem ) ).active = false;
                        player.hitPoints += ( player.maxHitPoints / 5 * 2 );
                        player.hitPoints = ( player.hitPoints > player.maxHitPoints ) ? player.maxHitPoints : player.hitPoints;
                        queueAction( 14 );
                    }
                    else
                    {
                        // Any other mover is restarted as the projectile for swapForm and this
                        // event, or killed if that form has none.
                        int shieldType = -1;

                        shieldType = GameData.projectileIndex[player.swapForm][player.prevAction];

                        if ( shieldType != -1 )
                        {
                            ( ( Mover ) itemList.elementAt( player.heldItem ) ).start( GameData.projectileData[shieldType][9], 0, player.savedX, player.savedY, player.prevDir, 0 );
                        }
                        else
                        {
                            ( ( Mover ) itemList.elementAt( player.heldItem ) ).active = false;
                        }
                    }
                }

                // Every path through a valid index releases the hold.
                player.heldItem = -1;
            }
            else if ( player.heldItem == -2 )
            {
                // A spawn request creates the mover only if swapForm has a projectile for this
                // event, then stores its index so the next event 12 finds it.
                int shieldType = -1;

                shieldType = GameData.projectileIndex[player.swapForm][player.prevAction];

                if ( shieldType != -1 )
                {
                    itemList.addElement( new Mover() );

                    ( ( Mover ) itemList.elementAt( itemList.size() - 1 ) ).start( GameData.projectileData[shieldType][9], 0, player.savedX, player.savedY, player.prevDir, 0 );

                    player.heldItem = ( byte ) ( itemList.size() - 1 );
                }
            }
        }

        // Condition 8 counts frame 2 while the player is in the state stored in bonusLevels[8],
        // and raises missionOutcome to 2 at goalLimits[8].
        if ( missionRunning && goalFlags[8] && goalValues[8] == player.action )
        {
            if ( player.actionStep == 2 )
            {
                goalCount++;

                if ( goalCount >= goalLimits[8] )
                {
                    missionOutcome = 2;
                }
            }
        }
    }

    /**
     * Applies each enemy's queued state, spawns projectiles on throw events using the enemy's
     * facing, switches the thrower to GameData.formAfterThrow, raises shakeTicks on kind 5 attack
     * frames, and turns idle ground enemies toward the player.
     */
    private void updateEnemies()
    {
        if ( enemies == null )
        {
            return;
        }

        for ( int p = 0; p < enemies.length; p++ )
        {
            steerEnemy( enemies[p] );
            ( enemies[p] ).update( ( enemies[p] ).defaultAction );

            if ( ( enemies[p] ).prevAction == 6
                || ( enemies[p] ).prevAction == 7 )
            {
                int throwType = -1;

                throwType = GameData.projectileIndex[( enemies[p] ).form][( enemies[p] ).prevAction];

                if ( throwType != -1 )
                {
                    itemList.addElement( new Mover() );

                    ( ( Mover ) itemList.elementAt( itemList.size() - 1 ) ).start( GameData.projectileData[throwType][9], 0, ( enemies[p] ).savedX, ( enemies[p] ).savedY, ( enemies[p] ).dirIndex, 0 );

                    ( enemies[p] ).form = GameData.formAfterThrow[( enemies[p] ).form];
                }
            }

            if ( ( enemies[p] ).npcKind == 5 && ( enemies[p] ).action == 9 && ( enemies[p] ).actionStep == 13 )
            {
                // Effect 13 is placed 68 pixels ahead of the enemy (plus for facing 0, minus for
                // facing 1) and 9 below it.
                effectPool[findIdleUnit()].start( 13, 0, ( enemies[p] ).dirIndex == 0 ? ( enemies[p] ).x + 68 : ( enemies[p] ).x - 68, ( enemies[p] ).y + 9, 1, 0, 3 );
                shakeTicks = 20;
            }

            if ( ( enemies[p] ).npcKind == 5 && ( enemies[p] ).action == 8 && ( enemies[p] ).actionStep == 3 )
            {
                shakeTicks = 10;
            }

            // idle ground enemies turn toward the player
            if ( ( enemies[p] ).actionStep == 0 )
            {
                if ( contains( ( enemies[p] ).action, groundStates ) )
                {
                    // A player inside the enemy's horizontal box leaves facing unchanged; to its
                    // left gives facing 1, to its right facing 0.
                    if ( ( enemies[p] ).boxLeft > player.x )
                    {
                        ( enemies[p] ).dirIndex = 1;
                    }
                    else if ( ( enemies[p] ).boxRight < player.x )
                    {
                        ( enemies[p] ).dirIndex = 0;
                    }
                }
            }
        }
    }

    /**
     * Puts the player on the middle of one side of exit exitIndex in zone exitZone, using columns 1 to
     * 4 as left, top, right and bottom and column 8 as the side. Example: side 0 with x 0..16 and
     * y 100..160 gives x 0, y 130, moveMode 2, facing 0.
     */
    private void placePlayer( int exitZone, int exitIndex )
    {
        // Each side sets a moveMode bit different from the one checkTriggers requires for an
        // exit on that same side, so arriving does not satisfy that exit's push test.
        switch ( GameData.stageExits[exitZone][exitIndex][8] )
        {
            case 0:
                player.x = GameData.stageExits[exitZone][exitIndex][1];
                player.y = GameData.stageExits[exitZone][exitIndex][2] + ( GameData.stageExits[exitZone][exitIndex][4] - GameData.stageExits[exitZone][exitIndex][2] ) / 2;
                player.moveMode = 2;
                player.dirIndex = 0;

                break;

            case 1:
                player.x = GameData.stageExits[exitZone][exitIndex][1] + ( GameData.stageExits[exitZone][exitIndex][3] - GameData.stageExits[exitZone][exitIndex][1] ) / 2;
                player.y = GameData.stageExits[exitZone][exitIndex][2];
                player.moveMode = 8;

                break;

            case 2:
                player.x = GameData.stageExits[exitZone][exitIndex][3];
                player.y = GameData.stageExits[exitZone][exitIndex][2] + ( GameData.stageExits[exitZone][exitIndex][4] - GameData.stageExits[exitZone][exitIndex][2] ) / 2;
                player.moveMode = 1;
                player.dirIndex = 1;

                break;

            case 3:
                player.x = GameData.stageExits[exitZone][exitIndex][1] + ( GameData.stageExits[exitZone][exitIndex][3] - GameData.stageExits[exitZone][exitIndex][1] ) / 2;
                player.y = GameData.stageExits[exitZone][exitIndex][4];
                player.moveMode = 4;

                break;

            default:
                break;
        }
    }

    /**
     * True when (x, y) lies inside the box from (left, top) to (right, bottom), edges included.
     */
    private boolean isInside( int x, int y, int left, int top, int right, int bottom )
    {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * True when states holds value.
     */
    private boolean contains( int value, int[] states )
    {
        for ( int i = 0; i < states.length; i++ )
        {
            if ( states[i] == value )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * The bounds row of an attack state: rows 0 to 4 hold states 8, 9, 10, 11 and 14.
     */
    private byte indexOf( int state )
    {
        return ( byte ) ( state == 14 ? 4 : state - 8 );
    }

    /**
     * True while any of the eight training counts is still zero or less. Each count is tested on
     * its own: a product of the counts wraps to 0 once they are all 16 (16^8 = 2^32).
     */
    public boolean trainingsLeft()
    {
        for ( int i = 0; i < trainingCounts.length; i++ )
        {
            if ( trainingCounts[i] <= 0 )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * False while any visible enemy still has a positive tickLeft; no enemies counts as idle.
     */
    public boolean canAdvance()
    {
        if ( enemies == null )
        {
            return true;
        }

        for ( int l = 0; l < enemies.length; l++ )
        {
            if ( ( enemies[l] ).tickLeft > 0 && ( enemies[l] ).shown )
            {
                return false;
            }
        }

        return true;
    }

    /**
     * When active, decides whether exits may be taken, scans the current stage's exits and starts
     * the first one the player pushes into, then clamps the player and bounded enemies through
     * drawPlayer.
     */
    private void checkTriggers()
    {
        if ( active )
        {
            // Exits are blocked while a boss fight has locked them, while missionEndTimer runs, or once
            // the player has no hp; stage 0 also blocks them while inTraining.
            if ( ( missionRunning && exitsLocked ) || missionEndTimer > 0 || player.hitPoints <= 0 )
            {
                exitsUsable = false;
            }
            else
            {
                exitsUsable = true;
            }

            if ( stageIndex == 0 && inTraining )
            {
                exitsUsable = false;
            }

            if ( exitsUsable && player.action == 1 )
            {
                for ( int area = 0; area < GameData.stageExits[stageIndex].length; area++ )
                {
                    // Rows whose column 5 is below -1 are skipped entirely.
                    if ( GameData.stageExits[stageIndex][area][5] >= -1 )
                    {
                        // the exit is only taken when the player pushes against its side
                        switch ( GameData.stageExits[stageIndex][area][8] )
                        {
                            // In this switch, continue moves to the next exit and break falls
                            // through to the overlap test; side 1 also needs wavePhase 4 while
                            // climbing, and an unknown side has no push requirement.
                            case 0:
                                if ( ( player.moveMode & 1 ) == 1 )
                                {
                                    break;
                                }

                                continue;

                            case 1:
                                if ( climbing && wavePhase != 4 || ( player.moveMode & 4 ) != 4 )
                                {
                                    continue;
                                }
                                else
                                {
                                    break;
                                }

                            case 2:
                                if ( ( player.moveMode & 2 ) == 2 )
                                {
                                    break;
                                }

                                continue;

                            case 3:
                                if ( ( player.moveMode & 8 ) == 8 )
                                {
                                    break;
                                }

                                continue;

                            default:
                                break;
                        }

                        if ( rectsOverlap( player.boxLeft, player.boxTop, player.boxRight, player.boxBottom, GameData.stageExits[stageIndex][area][1], GameData.stageExits[stageIndex][area][2], GameData.stageExits[stageIndex][area][3], GameData.stageExits[stageIndex][area][4] ) )
                        {
                            // Column 6 is the target zone and column 5 the entry index there; both
                            // -1 mean a special exit whose code in column 7 picks setMode or
                            // resetGame.
                            short zoneP = GameData.stageExits[stageIndex][area][6];
                            short dependsOn = GameData.stageExits[stageIndex][area][5];

                            if ( zoneP == -1 && dependsOn == -1 )
                            {
                                switch ( GameData.stageExits[stageIndex][area][7] )
                                {
                                    case 21:
                                        setMode( 0 );

                                        break;

                                    case 24:
                                        resetGame();

                                        break;

                                    case 25:
                                        setMode( 1 );

                                        break;

                                    case 26:
                                        setMode( 2 );

                                        break;

                                    default:
                                        break;
                                }

                                return;
                            }

                            // Chapter 1, stage 1 replaces the target with the event's first
                            // allowed zone and the entry from missionEntryExits, unless
                            // achievementCounts[4] is 2.
                            if ( stageIndex == 1 && chapter == 1 && achievementCounts[4] != 2 && activeMission > 0 )
                            {
                                zoneP = missionAreas[activeMission * 2];
                                dependsOn = ( short ) missionEntryExits[activeMission];
                            }

                            // An undiscovered destination stops the transfer and opens menu 85;
                            // achievementCounts[4] equal to 2 skips this check.
                            if ( !openedHints[GameData.stageArea[zoneP]] && achievementCounts[4] != 2 )
                            {
                                conversationId = 85;
                                conversationChoice = 0;
                                enterMenu();
                                return;
                            }

                            // Climbing out through the top opens menu 34 and stores the
                            // destination instead of moving; nothing happens while disabled.
                            if ( climbing && wavePhase == 4 && GameData.stageExits[stageIndex][area][8] == 1 )
                            {
                                if ( !disabled )
                                {
                                    conversationId = 34;
                                    enterMenu();
                                    fallbackScene = zoneP;
                                    fallbackPhase = dependsOn;
                                    savedOffset = area;
                                }
                            }
                            else if ( stageIndex == 0 )
                            {
                                // Any training count at zero or below opens menu 82 and keeps the
                                // destination for later; otherwise the player moves at once.
                                if ( trainingsLeft() )
                                {
                                    conversationId = 82;
                                    conversationChoice = 1;
                                    enterMenu();
                                    fallbackScene = zoneP;
                                    fallbackPhase = dependsOn;
                                }
                                else
                                {
                                    fallbackScene = zoneP;
                                    fallbackPhase = dependsOn;
                                    placePlayer( fallbackScene, fallbackPhase );
                                    enterLevel( fallbackScene );
                                    beginFadeOut();
                                }
                            }
                            else if ( missionRunning )
                            {
                                // In boss mode, event 7 allows zones 30 to 35, and other events
                                // allow the stageRanges pair; anything outside opens menu 83.
                                if ( activeMission == 7 )
                                {
                                    if ( zoneP >= 30 && zoneP <= 35 )
                                    {
                                        placePlayer( zoneP, dependsOn );
                                        enterLevel( zoneP );
                                        beginFadeOut();
                                    }
                                    else
                                    {
                                        conversationId = 83;
                                        conversationChoice = 1;
                                        enterMenu();
                                        fallbackScene = zoneP;
                                        fallbackPhase = dependsOn;
                                    }
                                }
                                else if ( zoneP >= missionAreas[activeMission * 2] && zoneP <= missionAreas[activeMission * 2 + 1] )
                                {
                                    placePlayer( zoneP, dependsOn );
                                    enterLevel( zoneP );
                                    beginFadeOut();
                                }
                                else
                                {
                                    conversationId = 83;
                                    conversationChoice = 1;
                                    enterMenu();
                                    fallbackScene = zoneP;
                                    fallbackPhase = dependsOn;
                                }
                            }
                            else
                            {
                                // Only this ordinary path records the return position before
                                // moving.
                                returnZone = stageIndex;
                                returnX = player.x;
                                returnY = player.y;
                                placePlayer( zoneP, dependsOn );
                                enterLevel( zoneP );
                                beginFadeOut();
                            }

                            // Returning after the first exit also skips the clamping below for
                            // this frame.
                            return;
                        }
                    }
                }
            }

            // Chapter 1 stages above 1 with no event call setState(4) on every active pass.
            if ( stageIndex > 1 && chapter == 1 && activeMission == -1 && achievementCounts[4] != 2 )
            {
                setState( 4 );
            }
        }

        // The player is not clamped in state 14, and enemies only when bounded.
        if ( player != null && player.action != 14 )
        {
            drawPlayer( player );
        }

        if ( enemies == null )
        {
            return;
        }

        for ( int m = 0; m < enemies.length; m++ )
        {
            if ( enemies[m].bounded )
            {
                drawPlayer( enemies[m] );
            }
        }
    }

    /**
     * Despite its name, this only moves the actor: it clamps the position to the area rectangle
     * and then pushes it out of solid, alive movers.
     */
    private void drawPlayer( Player playerP )
    {
        // map limiting
        if ( playerP.x < areaLeft )
        {
            playerP.x = areaLeft;
        }

        if ( playerP.y < areaTop )
        {
            playerP.y = areaTop;
        }

        if ( playerP.x > areaRight )
        {
            playerP.x = areaRight;
        }

        if ( playerP.y > areaBottom )
        {
            playerP.y = areaBottom;
        }

        // push the actor out of solid movers
        for ( int movChecked = 0; movChecked < itemList.size(); movChecked++ )
        {
            Mover mov = ( Mover ) itemList.elementAt( movChecked );

            if ( ( mov.solid && mov.active )
                && isInside( playerP.x, playerP.y, mov.minX, mov.minY, mov.maxX, mov.maxY ) ) // we have collision
            {
                // The move is reverted first, and the push then runs from the reverted position.
                playerP.restorePosition();

                // Horizontal contact (sides 2 or 1) pushes in x, anything else in y. Example:
                // mover 100..140 and x 120 gives x 99, and the second test then leaves 99
                // unchanged.
                if ( playerP.moveMode == 2 || playerP.moveMode == 1 )
                {
                    if ( ( playerP.x < mov.minX ) || ( ( playerP.x >= mov.minX ) && ( playerP.x < mov.maxX ) ) )
                    {
                        playerP.x = mov.minX - 1;
                    }

                    if ( ( playerP.x > mov.maxX ) || ( ( playerP.x <= mov.maxX ) && ( playerP.x > mov.minX ) ) )
                    {
                        playerP.x = mov.maxX + 1;
                    }
                }
                else
                {
                    if ( ( playerP.y < mov.minY ) || ( ( playerP.y >= mov.minY ) && ( playerP.y < mov.maxY ) ) )
                    {
                        playerP.y = mov.minY - 1;
                    }

                    if ( ( playerP.y > mov.maxY ) || ( ( playerP.y <= mov.maxY ) && ( playerP.y > mov.minY ) ) )
                    {
                        playerP.y = mov.maxY + 1;
                    }
                }
            }
        }
    }

    /**
     * A hostile npc (type 2, which the alarm makes of every npc) with hp left walks toward the
     * player, lining up in y first,
     * and attacks (action 8) now and then once the player is within 28 pixels in x and 6 in y; it stands while
     * the player has no hp. Dying npcs are left to updateEnemyTimers.
     */
    private void steerEnemy( Player e )
    {
        if ( e.npcType != 2 || e.hitPoints <= 0 )
        {
            return;
        }

        int dx = player.x - e.x;
        int dy = player.y - e.y;

        if ( player.hitPoints <= 0 )
        {
            e.defaultAction = 0;
        }
        else if ( Math.abs( dx ) <= 28 && Math.abs( dy ) <= 6 )
        {
            // In reach it swings now and then (one tick in sixty) and stands between swings.
            e.defaultAction = nextRandom() % 60 == 0 ? 8 : 0;
        }
        else
        {
            e.moveMode = Math.abs( dy ) > 6 ? ( dy < 0 ? 4 : 8 ) : ( dx < 0 ? 1 : 2 );
            e.dirIndex = ( byte ) ( dx < 0 ? 1 : 0 );
            e.defaultAction = 1;
        }
    }

    /**
     * Sets the contact values resolveEnemyContacts reads: the body box (boxLeft, boxTop, boxRight,
     * boxBottom) from npcBoxes of the shown frame, mirrored for facing 1 as
     * computeBounds mirrors; hittable for every npc but type 4 while it has hp; and attack, the
     * attackValues value of the form and attack (Player.update sets hasAttackBox).
     */
    private void updateContacts( Player p )
    {
        short[] box = GameData.npcBoxes[p.form][GameData.npcAnimations[p.form][p.action][p.frameIndex][0]];
        p.boxLeft = p.x + ( p.dirIndex == 0 ? box[0] : -box[2] );
        p.boxTop = p.y + box[1];
        p.boxRight = p.x + ( p.dirIndex == 0 ? box[2] : -box[0] );
        p.boxBottom = p.y + box[3];
        p.hittable = p.npcType != 4 && p.hitPoints > 0;
        if ( p.attackIndex >= 0 )
        {
            p.attack = attackValues[p.form][p.attackIndex];
        }
    }

    /**
     * Contacts are resolved only when both the player and the enemy array exist.
     */
    private void checkCollisions()
    {
        // The player's box is also the one the exits test (checkTriggers), on stages with no npcs.
        if ( player != null )
        {
            updateContacts( player );
        }

        if ( player == null || enemies == null )
        {
            return;
        }

        for ( int i = 0; i < enemies.length; i++ )
        {
            updateContacts( enemies[i] );
        }

        resolveEnemyContacts();
    }

    /**
     * Resolves contact between the player and each visible, hittable enemy: the enemy attack box,
     * the grab probe, face-to-face clashes, player hits and enemy hits. If anything connected, it
     * records focusIndex and rolls a drop.
     */
    private void resolveEnemyContacts()
    {
        // A running missionEndTimer or the disabled flag skips the whole frame, leaving the previous
        // flags in place.
        if ( missionEndTimer > 0 || disabled )
        {
            return;
        }

        // it marks that some hit landed this frame, and highestAttackLvl is the enemy chosen for
        // focus.
        int it = 0;
        pendingRespawn = false;
        blocking = false;
        cursorIndex = -1;
        int highestAttackLvl = -1;

        for ( int enemyId = 0; enemyId < enemies.length; enemyId++ )
        {
            // Shown (as drawing tests it: active and ready) and hittable.
            if ( ( enemies[enemyId] ).active && ( enemies[enemyId] ).shown
                && ( enemies[enemyId] ).hittable )
            {
                // A zero-width box means the enemy has no body this frame.
                if ( ( enemies[enemyId] ).boxLeft == ( enemies[enemyId] ).boxRight )
                {
                    continue;
                }

                // enemy attack box against the player body
                if ( !pendingRespawn )
                {
                    // The enemy box comes from bounds for its form and state, offset from its
                    // origin, with the columns chosen by facing.
                    if ( ( enemies[enemyId] ).hasAttackBox )
                    {
                        byte k = indexOf( ( enemies[enemyId] ).action );

                        pendingRespawn = rectsOverlap( player.boxLeft, player.boxTop, player.boxRight, player.boxBottom,
                            ( enemies[enemyId] ).x + ( ( enemies[enemyId] ).dirIndex == 0 ? bounds[( enemies[enemyId] ).form][k][0] : bounds[( enemies[enemyId] ).form][k][4] ),
                            ( enemies[enemyId] ).y + bounds[( enemies[enemyId] ).form][k][1],
                            ( enemies[enemyId] ).x + ( ( enemies[enemyId] ).dirIndex == 0 ? bounds[( enemies[enemyId] ).form][k][2] : bounds[( enemies[enemyId] ).form][k][5] ),
                            ( enemies[enemyId] ).y + bounds[( enemies[enemyId] ).form][k][3] );
                    }
                    else
                    {
                        pendingRespawn = false;
                    }
                }

                if ( !blocking )
                {
                    if ( ( enemies[enemyId] ).grabbable
                        && ( enemies[enemyId] ).boxLeft != ( enemies[enemyId] ).boxRight )
                    {
                        // cursorIndex follows every grabbable enemy tested until one falls inside
                        // the probe, so it may name an enemy outside the probe.
                        blocking = isInside( ( enemies[enemyId] ).x, ( enemies[enemyId] ).y, player.x + ( player.dirIndex == 0 ? 0 : -40 ), player.y - 8, player.x + ( player.dirIndex == 0 ? 40 : 0 ), player.y + 10 );
                        cursorIndex = enemyId;
                    }
                    else
                    {
                        blocking = false;
                    }
                }

                // both sides hit each other face to face
                if ( player.action != 11 && spritesCollide( player, enemies[enemyId] )
                    && spritesCollide( enemies[enemyId], player )
                    && ( enemies[enemyId] ).dirIndex == ( player.dirIndex + 1 ) % 2
                    && ( enemies[enemyId] ).guard != 4
                    && delay < 0 )
                {
                    // Focus goes to the enemy with the lowest or equal formPriority, so a later
                    // enemy wins a tie.
                    if ( highestAttackLvl == -1 || GameData.formPriority[enemies[highestAttackLvl].form] >= GameData.formPriority[enemies[enemyId].form] )
                    {
                        highestAttackLvl = enemyId;
                    }

                    ( enemies[enemyId] ).hitType = 9;
                    ( enemies[enemyId] ).hitPoints -= player.attack / 2;
                    // A clash knocks the player into state 4, and each side takes a reduced share
                    // of the other's attack: half the player's attack and a third of the enemy's.
                    player.defaultAction = 4;
                    player.update( player.defaultAction );
                    player.hitPoints -= ( enemies[enemyId] ).attack / 3;
                    it = 1;

                    showHudItem( player.form, player.action, 6, ( enemies[enemyId] ).x, ( enemies[enemyId] ).y, ( enemies[enemyId] ).dirIndex );
                    showHudItem( ( enemies[enemyId] ).form, ( enemies[enemyId] ).action, 6, player.x, player.y, player.dirIndex );

                    if ( missionRunning && goalFlags[3] )
                    {
                        missionOutcome = 3;
                    }
                }
                else
                {
                    // the player hit the enemy
                    if ( spritesCollide( player, enemies[enemyId] ) && ( enemies[enemyId] ).guard != 4 )
                    {
                        // A clean player hit uses the hit type from get(form, state), sets
                        // hitTimer 20 and deals full attack; a surviving enemy struck with type 18
                        // is forced into state 14.
                        it = 1;
                        ( enemies[enemyId] ).hitType = findSlot( player.form, player.action );
                        ( enemies[enemyId] ).hitTimer = 20;

                        if ( highestAttackLvl == -1 || GameData.formPriority[enemies[highestAttackLvl].form] >= GameData.formPriority[enemies[enemyId].form] )
                        {
                            highestAttackLvl = enemyId;
                        }

                        ( enemies[enemyId] ).hitPoints -= player.attack;

                        if ( ( enemies[enemyId] ).hitType == 18 && ( enemies[enemyId] ).hitPoints > 0 )
                        {
                            ( enemies[enemyId] ).defaultAction = 14;
                            ( enemies[enemyId] ).update( ( enemies[enemyId] ).defaultAction );
                        }

                        // Hit type 10 shows HUD variant 6, and other types show 4.
                        showHudItem( player.form, player.action, ( enemies[enemyId] ).hitType == 10 ? 6 : 4, ( enemies[enemyId] ).x, ( enemies[enemyId] ).y, ( enemies[enemyId] ).dirIndex );

                        // Boss checks run when this hit leaves the enemy at 0 hp or below.
                        if ( missionRunning && ( enemies[enemyId] ).hitPoints <= 0 )
                        {
                            // Condition 2 returns at once, which skips the remaining enemies and
                            // the drop roll.
                            if ( goalFlags[2] && goalValues[2] != player.form )
                            {
                                missionOutcome = 3;

                                return;
                            }

                            // Because of short-circuiting, goalCount only advances when the flag
                            // and match before it hold.
                            if ( goalFlags[5] && goalValues[5] == ( enemies[enemyId] ).npcKind && ++goalCount >= goalLimits[5] )
                            {
                                missionOutcome = 2;
                            }

                            if ( goalFlags[4] && goalValues[4] == player.action && ++goalCount >= goalLimits[4] )
                            {
                                missionOutcome = 2;
                            }

                            if ( goalFlags[14] && ++goalCount >= goalLimits[14] )
                            {
                                missionOutcome = 2;
                            }

                            if ( goalFlags[9] && goalValues[9] == ( enemies[enemyId] ).form )
                            {
                                missionOutcome = 3;
                            }

                            if ( goalFlags[16] )
                            {
                                missionOutcome = 3;
                            }
                        }
                    }

                    // the enemy hit the player
                    if ( spritesCollide( enemies[enemyId], player ) && delay < 0 && player.action != 11 )
                    {
                        // In this branch focus goes to the enemy with the lower kind, with ties
                        // kept.
                        if ( highestAttackLvl == -1 || enemies[highestAttackLvl].npcKind > ( enemies[enemyId] ).npcKind )
                        {
                            highestAttackLvl = enemyId;
                        }

                        // The reaction row is indexed by state - 8, so an enemy attacking here
                        // must be in state 8 or above.
                        player.defaultAction = GameData.hitReactions[( enemies[enemyId] ).form][( enemies[enemyId] ).action - 8];

                        // every third hit in a row knocks the player down
                        comboCount++;

                        // Example: hits one and two raise comboCount to 1 and 2, and the third
                        // makes 3, which resets it to 0 and forces state 6.
                        if ( comboCount > 2 )
                        {
                            comboCount = 0;
                            player.defaultAction = 6;
                        }

                        player.update( player.defaultAction );
                        // The player is turned to face the attacker: facing 0 becomes 1 and 1
                        // becomes 0.
                        player.dirIndex = ( byte ) ( ( ( enemies[enemyId] ).dirIndex + 1 ) % 2 );
                        player.hitPoints -= ( enemies[enemyId] ).attack;

                        if ( !contains( player.action, airStates ) )
                        {
                            heldKey = -1;
                        }

                        showHudItem( ( enemies[enemyId] ).form, ( enemies[enemyId] ).action, player.defaultAction, player.x, player.y, player.dirIndex );

                        if ( missionRunning && goalFlags[3] )
                        {
                            missionOutcome = 3;
                        }
                    }
                }
            }
        }

        // The drop roll runs once per frame no matter how many hits landed.
        if ( it != 0 )
        {
            this.focusIndex = highestAttackLvl;

            // random drop
            if ( nextRandom() % 100 < GameData.dropChance[wantedStars] )
            {
                // Example: form 2 uses pair 4 and 5, and with skillProgress[4] equal to 1 the cap is
                // requirementTable[12]; state 14 switches to pair 12 and 13 but keeps the form-based cap
                // index.
                int indexAdd = player.form * 2;

                if ( player.action == 14 )
                {
                    indexAdd = 12;
                }

                if ( skillProgress[indexAdd + 1] < GameData.requirementTable[player.form * 5 + skillProgress[indexAdd] + 1] )
                {
                    skillProgress[indexAdd + 1]++;

                    // The pair at 12 shows effect 14 at dropEffectPos 0 and 1, and the form pairs
                    // at dropEffectPos 2 and 3.
                    if ( indexAdd == 12 )
                    {
                        effectPool[findIdleUnit()].start( 14, 0, GameData.dropEffectPos[0], GameData.dropEffectPos[1], 1, 0, 4 );
                    }
                    else
                    {
                        effectPool[findIdleUnit()].start( 14, 0, GameData.dropEffectPos[2], GameData.dropEffectPos[3], 1, 0, 4 );
                    }
                }
            }
        }
    }

    /**
     * Player recovery runs before the enemy countdowns.
     */
    private void updateAll()
    {
        tickRecovery();
        updateEnemyTimers();
    }

    /**
     * A tickLeft below its maximum means the countdown is running: each call decrements it and
     * forces promptChoice 2.
     */
    private void tickRecovery()
    {
        if ( player == null )
        {
            return;
        }

        if ( player.tickLeft < player.tickMax )
        {
            player.tickLeft--;
            player.defaultAction = 2;

            // At the end of the countdown, setState(0) is called only when no heal reserve
            // remains.
            if ( player.tickLeft <= 0 && countUpdateTime <= 0 )
            {
                setState( 0 );
            }
        }
    }

    /**
     * In boss mode, leaves the fight: the player is reset while keeping form and prevForm, stats
     * and maxHp are recalculated, the event's stage is loaded and the boss flags are cleared. The
     * screen change and queue clear happen in every case.
     */
    private void dealCards()
    {
        if ( missionRunning )
        {
            missionOutcome = 3;

            form = player.form;
            prevForm = player.prevForm;

            player.reset( 0, 0, 0 );

            player.form = ( byte ) form;
            player.prevForm = ( byte ) prevForm;

            recalcStats();
            player.maxHitPoints = maxHpByKind[0];

            setLoopMode( chapter == 1 );
            loadStage( activeMission );
            // Example: activeMission 9 in chapter 2 gives 1 + 2 + 8 = 11.
            frameCode = ( byte ) ( 1 + activeMission % 7 + 8 * ( chapter - 1 ) );

            activeMission = -1;

            missionRunning = false;
            queueAction( 6 );
            findRouteExit();
            missionEndTimer = 0;
        }

        changeScreen( 10, 2 );
        clearActionQueue();
    }

    /**
     * Counts down every dying enemy, makes it blink, may open a message menu, and grants rewards
     * when the count reaches zero.
     */
    private void updateEnemyTimers()
    {
        if ( enemies == null )
        {
            return;
        }

        for ( int k = 0; k < enemies.length; k++ )
        {
            // States 6 and 7 pause the countdown; any other state except 2 and 3 is replaced by 2.
            if ( ( enemies[k] ).tickLeft < ( enemies[k] ).tickMax && ( enemies[k] ).action != 7 && ( enemies[k] ).action != 6 )
            {
                if ( ( enemies[k] ).action != 2 && ( enemies[k] ).action != 3 )
                {
                    ( enemies[k] ).defaultAction = ( enemies[k] ).action == 6 ? 3 : 2;
                }

                ( enemies[k] ).update( ( enemies[k] ).defaultAction );
                ( enemies[k] ).tickLeft--;

                // Three ticks into the countdown, and only if actionReady, the message row at
                // conversationId opens a menu when its column 3 matches the enemy kind and column 2 is
                // 1.
                if ( ( enemies[k] ).tickLeft == ( ( enemies[k] ).tickMax - 3 ) && actionReady )
                {
                    int tempey = conversationId;

                    // The range test keeps conversationId values such as 85 or 34 from indexing past
                    // the message table.
                    if ( tempey >= 0 && tempey < GameData.actionTable.length )
                    {
                        if ( GameData.actionTable[tempey][3] == ( enemies[k] ).npcKind )
                        {
                            if ( GameData.actionTable[tempey][2] == 1 )
                            {
                                enterMenu();
                            }
                        }
                    }
                }

                // blink while dying
                if ( ( enemies[k] ).tickLeft > 8 )
                {
                    ( enemies[k] ).shown = ( ( enemies[k] ).tickLeft / 4 ) % 2 == 0;
                }
                else if ( ( enemies[k] ).tickLeft > 0 )
                {
                    ( enemies[k] ).shown = ( ( enemies[k] ).tickLeft / 2 ) % 2 == 0;
                }

                // Blinking toggles every 4 ticks above 8 and every 2 ticks below that: 12/4 is 3
                // (hidden), 8/2 is 4 (shown).
                if ( ( enemies[k] ).tickLeft == 0 )
                {
                    ( enemies[k] ).shown = false;
                    // The timer keeps falling after zero, so it passes zero once per countdown and
                    // the rewards are granted once.
                    score += killMoney[( enemies[k] ).npcKind];
                    addTimedEffect( killMoney[( enemies[k] ).npcKind] );
                    experience += killExp[( enemies[k] ).npcKind];
                    actionCount += GameData.killValues[( enemies[k] ).npcKind];
                    // wantedStars is recalculated after each kill and picks the dropChance row used
                    // by the drop roll.
                    wantedStars = ( byte ) getLevelIndex();

                    // The drop slot is moved only once allSettled holds and isSlotFree accepts it.
                    if ( allSettled && isSlotFree( ( enemies[k] ).spawnSlot ) )
                    {
                        moveByType( ( enemies[k] ).spawnSlot );
                    }
                }

                // Focus is released on any tick of the focused enemy's countdown, not only at
                // zero.
                if ( k == this.focusIndex )
                {
                    this.focusIndex = -1;
                }
            }
        }
    }

    /*
     * Holds the live state of a scene and advances it each frame. It also loads the binary animation
     * tables that the scene draws from. tickScene steps effects and overlays, claims and releases marker
     * units from a shared effect pool, and runs at most one queued command per call. buildDrawList
     * gathers the player, visible enemies and drawable items into one list sorted by y. The load
     * methods read length-prefixed resource files into the static tables of GameData. loadMobTable
     * must fill GameData.modules for an image before any frame that refers to that image is loaded,
     * because frame module indices are split up using those module counts.
     */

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
                if (((Mover)itemList.elementAt(i)).solid)
                    ++n;
                if (((Mover)itemList.elementAt(i)).inDrawList)
                    ++n2;
                if (((Mover)itemList.elementAt(i)).breakable)
                    ++n3;
                if (((Mover)itemList.elementAt(i)).pickable)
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
                if (((Mover)itemList.elementAt(j)).solid)
                    wTiles[n5++] = (byte)j;
                if (((Mover)itemList.elementAt(j)).inDrawList)
                    sTiles[n6++] = (byte)j;
                if (((Mover)itemList.elementAt(j)).breakable)
                    yTiles[n7++] = (byte)j;
                if (((Mover)itemList.elementAt(j)).pickable)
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
            addDrawEntry(n12++, player.npcKind, player.action, player.frameIndex, player.form, player.x, player.y, player.dirIndex, -1, player.savedX, player.savedY, player.actionStep);
        if (n10 != 0)
            for (int k = 0; k < enemies.length; ++k) {
                if (!enemies[k].active) {
                    continue;
                }
                if (!enemies[k].shown) {
                    continue;
                }
                addDrawEntry(n12++, enemies[k].npcKind, enemies[k].action, enemies[k].frameIndex, enemies[k].form, enemies[k].x, enemies[k].y, enemies[k].dirIndex, -1, enemies[k].savedX, enemies[k].savedY, enemies[k].actionStep);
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
                if (!enemies[i].shown) {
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
    private void tickScene() {
        --shakeTicks;
        updateWaves();
        // target holds a rectangle in slots 0 to 3 and an effects index in slot 4. That effect is
        // told each frame whether the player's position lies inside the rectangle.
        if (hasExit)
            frontAnimators[exitArea[4]].turn(isInside(player.x, player.y, exitArea[0], exitArea[1], exitArea[2], exitArea[3]));
        if (itemList != null)
            updateItemList();
        // reachableItem set to -1 ends the focused sprite: its pool unit is marked done and the index
        // is cleared, so this happens only once.
        if (reachableItem == -1 && pickupEffect != -1) {
            effectPool[pickupEffect].done = true;
            pickupEffect = -1;
        }
        if (frontAnimators != null)
            for (int i = 0; i < frontAnimators.length; ++i) {
                frontAnimators[i].step();
            }
        if (backAnimators != null) {
            for (int n = 0; n < backAnimators.length; ++n) {
                backAnimators[n].step();
            }
        }
        // Keeps queueing action 37 on every frame in which all three conditions hold.
        if (lowHp && player.hitPoints < 100 && countUpdateTime <= 0)
            queueAction(37);
        // Fires only when enemyEngaged changes, not on every frame. For example, going from false
        // to true calls setScroll(-12, 0) once, and going back calls setScroll(0, -12) once.
        if (enemyEngaged != lastFighting) {
            lastFighting = enemyEngaged;
            if (enemyEngaged)
                setScroll(-12, 0);
            else
                setScroll(0, -12);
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
                    if (!effectPool[i].shown) {
                        continue;
                    }
                    effectPool[i].step();
                    ++activeUnits;
                }

            }
        }
        // all eight training counts must be positive
        if (activeMission < 0 && !trainingsLeft() && activeMission < 0 && stageIndex != 1)
            queueAction(38);
        if (cursorPos > 0)
            return;
        // While noticeId is non-negative the command queue is held. noticeTimer counts frames
        // until it passes noticeDuration, then resets to 0. Any flag value other than 28 is cleared at
        // that point, so 28 keeps the wait cycling.
        if (noticeId >= 0) {
            if (++noticeTimer > noticeDuration) {
                noticeTimer = 0;
                if (noticeId != 28)
                    noticeId = -1;
            }
        } else if (actionQueue[0] >= 0) {
            setNextState(actionQueue[0]);
            for (int n2 = 0; n2 < actionQueue.length - 1; ++n2) {
                actionQueue[n2] = actionQueue[n2 + 1];
            }
            actionQueue[actionQueue.length - 1] = -1;
        }
        // moneyPopups slot 0 at -1 or below means no timed effect is pending.
        if (moneyPopups[0] >= 0)
            tickTimedEffects();
        if (missionRunning)
            updateScene();
        if (inTraining) {
            updateStepSequence();
        }
    }

    private void loadImageGroup(int n) {
        controller.loadImageGroup(n);
    }

    private void releaseImageGroup(int n) {
        controller.releaseImageGroup(n);
    }

    private void releaseImageGroups(int[] array) {
        controller.releaseImageGroups(array);
    }

    private void releaseImageFrames(int n, int[] array) {
        controller.releaseImageFrames(n, array);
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
            this.dataStream = this.getClass().getResourceAsStream("/data/other/m" + n + ".data");
            new DataInputStream(this.dataStream).readFully(array3);
            byte[] array2 = new byte[new DataInputStream(new ByteArrayInputStream(array3)).readInt() - 4];
            new DataInputStream(this.dataStream).readFully(array2);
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
            this.dataStream = this.getClass().getResourceAsStream("/data/npc/" + GameData.npcNames[n] + ".data");
            new DataInputStream(this.dataStream).readFully(array3);
            byte[] array2 = new byte[new DataInputStream(new ByteArrayInputStream(array3)).readInt() - 4];
            new DataInputStream(this.dataStream).readFully(array2);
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
                    n4 = GameData.npcFrames[n][n6].length - 1;
                    GameData.actionSlots[slot][4] = (byte)GameData.npcFrames[n][n6][n4][2];
                    GameData.actionSlots[slot][5] = (byte)GameData.npcFrames[n][n6][n4][3];
                    GameData.actionSlots[slot][6] = (byte)GameData.npcFrames[n][n6][n4][1];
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
            new DataInputStream(this.dataStream).readFully(array3);
            byte[] array2 = new byte[new DataInputStream(new ByteArrayInputStream(array3)).readInt() - 4];
            new DataInputStream(this.dataStream).readFully(array2);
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
            this.dataStream = this.getClass().getResourceAsStream("/data/other/a" + n + ".data");
            new DataInputStream(this.dataStream).readFully(array3);
            byte[] array2 = new byte[new DataInputStream(new ByteArrayInputStream(array3)).readInt() - 4];
            new DataInputStream(this.dataStream).readFully(array2);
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
            new DataInputStream(this.dataStream).readFully(array3);
            byte[] array2 = new byte[new DataInputStream(new ByteArrayInputStream(array3)).readInt() - 4];
            new DataInputStream(this.dataStream).readFully(array2);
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

    /*
     * Keeps the shared session state and runs the flow of one stage. notifyListeners rebuilds the run
     * and spawns the player. loadStage turns a stage's event triples into per-key flags, timers and
     * values, and updateScene checks those keys each tick to set missionOutcome. That value then leads
     * either to finishTurn, which grants rewards and writes progress, or to resetInput and a return to
     * the saved zone. updateStates recomputes unlock flags and refreshOptions maps them to display
     * codes, while openMenu and setMenuItem set up menus, camera limits and area walkers.
     */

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
        effectPool[idx].start(GameData.hitEffectIds[(slot * 3) + level - 8] - ((kind == 6 || kind == 7) ? 3 : 0), 0, x, y, 1, frame, 2);
    }

    public void updateScroll() {
        // Moves scrollPos one step toward scrollDest per call, and scrollAnimating clears only on the call after
        // they meet. With scrollPos 3 and target 5, two calls reach 5 and the third clears scrollAnimating.
        if (scrollAnimating) {
            if (scrollPos > scrollDest) {
                scrollPos--;
            } else if (scrollPos < scrollDest) {
                scrollPos++;
            } else {
                scrollAnimating = false;
            }
        }
    }

    public void setScroll(int cur, int tg) {
        scrollPos = (byte) cur;
        scrollDest = (byte) tg;
        // When cur equals tg, scrollAnimating stays false, so updateScroll changes nothing.
        scrollAnimating = cur != tg;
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

    public void updateMenu() {
        // The array may not have been created yet, so a null array is skipped.
        if (menuMarkers != null) {
            for (int i = 0; i < menuMarkers.length; i++) {
                menuMarkers[i].step();
            }
        }
    }

    /**
     * Reads the whole resource in chunks of up to 10240 bytes, decodes it as UTF-8 and splits it
     * on '\n'. When the resource is missing or reading fails, content stays empty and the result
     * is a single empty string.
     */
    public String[] loadStrings(String name) {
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
        taskStatus = null;
        taskStatus = new byte[GameData.taskKinds.length];
        for (i = 0; i < taskStatus.length; i++) {
            taskStatus[i] = GameData.taskKinds[i];
        }
        for (i = 0; i < taskClears.length; i++) {
            // The code is built in order: 0 or 1 by the sign of the flag, then a kind-specific
            // override, then 2 for the current event, which wins over all. For example, a kind-1
            // slot with flag 2 gets 3, unless it is activeMission, in which case it gets 2.
            if (taskClears[i] < 0) {
                taskStatus[i] = 0;
            }
            if (taskClears[i] >= 0) {
                taskStatus[i] = 1;
            }
            switch (GameData.taskKinds[i]) {
                case 1: {
                    if (taskClears[i] > 0) {
                        taskStatus[i] = 3;
                    }
                    break;
                }
                case 4: {
                    if (taskClears[i] < 0) {
                        taskStatus[i] = 4;
                    }
                    break;
                }
            }
            if (i == activeMission) {
                taskStatus[i] = 2;
            }
        }
    }

    public void updateStates() {
        int j;
        stateChanged = false;
        boolean flag = true;
        // flag stays true only if every kind-1 slot has been cleared at least once.
        for (int i = 0; i < GameData.taskKinds.length; i++) {
            if (GameData.taskKinds[i] == 1 && taskClears[i] <= 0) {
                flag = false;
                break;
            }
        }
        for (int k = 0; k < taskClears.length; k++) {
            // A locked slot unlocks once experience reaches its cost at stageCosts[k * 4]. Each
            // slot has four cost entries, and entries +2 and +3 are the base rewards used in
            // finishTurn.
            if (taskClears[k] < 0 && experience >= GameData.taskRewards[k * 4]) {
                taskClears[k] = 0;
                if (GameData.taskKinds[k] == 0) {
                    stateChanged = true;
                }
                // A kind-1 slot that has just unlocked stays unlocked only if slot k-7 and slots
                // k+1 to k+5 are all cleared; otherwise it relocks to -1.
                if (GameData.taskKinds[k] == 1 && k - 7 >= 0 && experience >= GameData.taskRewards[(k - 7) * 4]) {
                    if (taskClears[k - 7] > 0 && taskClears[k + 1] > 0 && taskClears[k + 2] > 0 && taskClears[k + 3] > 0 && taskClears[k + 4] > 0 && taskClears[k + 5] > 0) {
                        stateChanged = true;
                    } else {
                        taskClears[k] = -1;
                    }
                }
                // Slot 0 stays unlocked only when slots 1 to 5 are all cleared.
                if (k == 0) {
                    if (taskClears[k + 1] <= 0 || taskClears[k + 2] <= 0 || taskClears[k + 3] <= 0 || taskClears[k + 4] <= 0 || taskClears[k + 5] <= 0) {
                        taskClears[k] = -1;
                    }
                } else if (GameData.taskKinds[k] == 4) {
                    // A kind-4 slot needs either every kind-1 slot cleared or every seventh slot
                    // (0, 7, 14, 21, 28, 35) cleared; otherwise it relocks.
                    boolean flag2 = flag;
                    if (!flag2) {
                        flag2 = true;
                        for (j = 0; j < 6; j++) {
                            if (taskClears[j * 7] <= 0) {
                                flag2 = false;
                                break;
                            }
                        }
                    }
                    if (!flag2) {
                        taskClears[k] = -1;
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
        loadSettings();
        clearActionQueue();
        enemies = null;
        if (activeMission >= 0 && achievementCounts[4] != 2) {
            resumeStage = 1;
        }
        enterLevel(resumeStage);
        active = true;
        animPhase = 0;
        loadTables();
        timer2 = 0;
        actionCount = 0;
        player = null;
        player = new Player();
        alive = true;
        missionEndTimer = 0;
        for (int i = 0; i < bonusLevels.length; i++) {
            bonusLevels[i] = -1;
        }
        // recalcStats runs after spawning so maxHpByKind[0] is ready for maxHitPoints. A saved
        // savedHitPoints is capped at that value and used as the starting hit points when positive. For
        // example, with maxHpByKind[0] = 100 and savedHitPoints = 0, the hit points start at 100 and
        // savedHitPoints becomes 100.
        player.spawn(2, 0, 1, 0, 0, 100, 100);
        recalcStats();
        player.maxHitPoints = maxHpByKind[0];
        if (savedHitPoints > maxHpByKind[0]) {
            savedHitPoints = maxHpByKind[0];
        }
        player.hitPoints = savedHitPoints <= 0 ? maxHpByKind[0] : savedHitPoints;
        player.x = resumeX;
        player.y = resumeY;
        savedHitPoints = player.hitPoints;
        // Keeps the player at least 20 pixels from either board edge.
        if (player.x < 20) {
            player.x = 20;
            player.dirIndex = 1;
        }
        if (player.x > bottomEdge - 20) {
            player.x = bottomEdge - 20;
            player.dirIndex = 0;
        }
        player.form = (byte) resumeForm;
        player.prevForm = (byte) chapterBonus;
        alive = true;
        missionEndTimer = 0;
        player.dirIndex = 0;
    }

    public void setNextState(byte index) {
        noticeId = index;
        noticeTimer = 0;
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
        // Also resets noticeId to -1, so a pending state choice from setNextState is dropped.
        noticeId = -1;
    }

    public void loadStage(int entry) {
        // A negative entry means no event, and the previous key arrays are left untouched.
        if (entry < 0) {
            return;
        }
        missionOutcome = 0;
        keyMask = 0L;
        goalCount = 0;
        goalFlags = null;
        goalValues = null;
        goalLimits = null;
        // Fresh arrays mean keys from the previous stage never carry over; every key not listed
        // stays false or 0.
        goalFlags = new boolean[18];
        goalValues = new int[18];
        goalLimits = new int[18];
        // Each triple sets one key. For example, {6, 0, 12} activates key 6 with value 12, which
        // updateScene reads as the goal tile. Key ids must be below 18.
        for (int i = 0; i < missionGoals[entry].length; i += 3) {
            goalFlags[missionGoals[entry][i]] = true;
            goalLimits[missionGoals[entry][i]] = missionGoals[entry][i + 1];
            goalValues[missionGoals[entry][i]] = missionGoals[entry][i + 2];
        }
    }

    public void applyKeys() {
        // The order matters because later keys overwrite form. Key 10 saves bullets in
        // savedBullets, which finishTurn or resetInput restores, and it forces form 1 while
        // remembering the previous form. Keys 11, 2 and 12 then set form in turn.
        if (goalFlags[10]) {
            savedBullets = bullets;
            if (player.form != 1) {
                player.prevForm = player.form;
                player.form = 1;
            }
        }
        if (goalFlags[11]) {
            player.form = 0;
            player.prevForm = 1;
        }
        if (goalFlags[2]) {
            player.form = (byte) goalValues[2];
            player.prevForm = 1;
        }
        if (goalFlags[12]) {
            player.form = (byte) goalValues[12];
        }
        // layoutItems is skipped only for event 7 when missionAreas[14] is 35.
        if (activeMission != 7 || missionAreas[14] != 35) {
            layoutItems();
        }
        changeScreen(4, 2);
        missionRunning = true;
        briefingIndex = itemTable[0][random(0, 2)];
    }

    public void finishTurn() {
        if (goalFlags[10]) {
            bullets = savedBullets;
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
            rewardValues[1] = GameData.taskRewards[(activeMission * 4) + 2];
            rewardValues[2] = GameData.taskRewards[(activeMission * 4) + 3];
            rewardValues[3] = ((rewardValues[1] * GameData.rewardMultipliers[difficulty]) / 100) - rewardValues[1];
            rewardValues[4] = ((rewardValues[2] * GameData.rewardMultipliers[difficulty]) / 100) - rewardValues[2];
            rewardValues[5] = (rewardValues[2] * GameData.rewardPercent[difficulty]) / 100;
            rewardValues[6] = rewardValues[1] + rewardValues[3];
            rewardValues[7] = rewardValues[2] + rewardValues[4] + rewardValues[5];
            if (difficulty == 2) {
                // Only difficulty 2 grants a bonus; otherwise entry [8] stays 0 and the medals
                // (bonusScore) are unchanged.
                rewardValues[8] = GameData.medalRewards[activeMission];
            }
            experience += rewardValues[6];
            score += rewardValues[7];
            bonusScore += rewardValues[8];
            // activeMission is cleared only while layoutItems runs and is restored afterwards, so the
            // checks below still see the finished event.
            int t = activeMission;
            activeMission = -1;
            actionCount = 0;
            timer2 = 0;
            layoutItems();
            activeMission = t;
            // activeCol advances but stops at the last column of the current stage-set row.
            if (++activeCol >= GameData.mapNodes[activeRow].length) {
                activeCol = GameData.mapNodes[activeRow].length - 1;
            }
            shownTaskCol = activeCol;
            // Slots that are multiples of 7 get 200 once they are cleared. Other slots get 100 at
            // exactly 1 or 10 clears and 0 at most other counts, while a count of 9 leaves
            // missionPoints unchanged.
            if (activeMission % 7 == 0) {
                if (taskClears[activeMission] > 0) {
                    missionPoints = 200;
                }
            } else if (taskClears[activeMission] == 10) {
                missionPoints = 100;
            } else if (taskClears[activeMission] == 1 || taskClears[activeMission] == 9) {
                if (taskClears[activeMission] == 1) {
                    missionPoints = 100;
                }
            } else {
                missionPoints = 0;
            }
            // totalPoints is recomputed before writeProgress, so the saved progress includes it.
            totalPoints = computeScore();
            writeProgress();
        }
        missionRunning = false;
    }

    public void updateScene() {
        // Opens the action menu when the current action entry's third column is 2 and canAdvance
        // allows it.
        if (actionReady && conversationId >= 0 && conversationId < GameData.actionTable.length && GameData.actionTable[conversationId][2] == 2 && canAdvance()) {
            enterMenu();
        }
        // Any result above 1 starts an 80-tick block, during which input-driven checks stop.
        if (missionOutcome > 1 && alive) {
            alive = false;
            missionEndTimer = 80;
            enemyEngaged = false;
            cursorFlag = false;
        }
        if (!alive) {
            if (missionEndTimer > 0) {
                missionEndTimer--;
                // At tick 64, which is 16 ticks into the block, it queues action 3 for success and
                // action 4 otherwise.
                if (missionEndTimer == 64) {
                    queueAction(missionOutcome == 2 ? 3 : 4);
                }
                return;
            }
            alive = true;
            // On success it records the clear overall and per difficulty, grants rewards and
            // refreshes statuses. Slots 0, 14 and 35 then open story menus; slot 35 picks menu 15
            // + chapter.
            if (missionOutcome == 2) {
                taskClears[activeMission]++;
                clearsByDifficulty[(activeMission * 3) + difficulty]++;
                finishTurn();
                refreshOptions();
                if (activeMission == 0) {
                    openMenu(1);
                }
                if (activeMission == 14) {
                    openMenu(4);
                }
                if (activeMission == 35) {
                    openMenu(15 + chapter);
                }
                activeMission = -1;
                return;
            }
            // On return it reloads the event keys and puts the player back at the saved zone and
            // position, with the same edge clamp as at spawn.
            if (missionOutcome == 3) {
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
        if (goalFlags[6] && heroTile == goalValues[6]) {
            missionOutcome = 2;
            return;
        }
        // Key 1 is a countdown. Starting at 300, it expires on the 301st tick, giving success if
        // key 15 is active and the return path otherwise.
        if (goalFlags[1]) {
            goalLimits[1]--;
            if (goalLimits[1] < 0) {
                missionOutcome = (byte) (goalFlags[15] ? 2 : 3);
                return;
            }
        }
        // While the form differs, action 28 + value is requested every tick; queueAction only
        // suppresses it when it repeats the previous queue slot.
        if (goalFlags[2] && player.form != goalValues[2]) {
            queueAction((30 + goalValues[2]) - 2);
        }
        if (goalFlags[8] && goalValues[8] == 11 && goalCount < goalLimits[8]) {
            queueAction(36);
        }
        // Goal checks apply only while the current zone equals the event's goal zone.
        if (direction2 > 20 && goalFlags[7] && stageIndex == missionAreas[(activeMission * 2) + 1]) {
            missionOutcome = 2;
            return;
        }
        if (stageIndex == missionAreas[(activeMission * 2) + 1]) {
            if (goalFlags[0] && canAdvance()) {
                missionOutcome = 2;
                return;
            }
            if (goalFlags[3] && canAdvance()) {
                missionOutcome = 2;
                return;
            }
            // Key 16 marks each landed enemy with npcType 4 and writes 0xd into the shared
            // stageActors table, so the change persists beyond this stage. The stage succeeds once
            // every enemy has npcType 4.
            if (goalFlags[16]) {
                boolean flag = true;
                for (int i = 0; i < enemies.length; i++) {
                    if (enemies[i].npcType != 4 && enemies[i].landed) {
                        enemies[i].npcType = 4;
                        GameData.stageActors[stageIndex][i][5] = 0xd;
                    }
                    if (enemies[i].npcType != 4) {
                        flag = false;
                    }
                }
                if (flag) {
                    missionOutcome = 2;
                }
            }
            // Key 9 always ends the tick. If canAdvance holds, the return path is chosen.
            // Otherwise, when exactly one enemy with a positive timer remains, it is success if
            // that enemy's form matches the key value and the return path if not. With more
            // survivors, nothing is decided.
            if (goalFlags[9]) {
                if (canAdvance()) {
                    missionOutcome = 3;
                } else {
                    int idx = 0;
                    int k = 0;
                    for (int t = 0; t < enemies.length; t++) {
                        if (enemies[t].hitPoints > 0) {
                            idx++;
                            if (goalValues[9] == enemies[t].form) {
                                k++;
                            }
                        }
                    }
                    if (idx == 1 && k != 1) {
                        missionOutcome = 3;
                    }
                    if (idx == 1 && k == 1) {
                        missionOutcome = 2;
                    }
                }
                return;
            }
            // The default rule: at the goal zone without a tile key or pending reward, canAdvance
            // sends the stage down the return path.
            if (!goalFlags[6] && !hasReward && missionOutcome != 2 && canAdvance()) {
                missionOutcome = 3;
                return;
            }
        }
        // Key 17 succeeds once actionCount reaches its timer, and this check applies in any zone.
        if (goalFlags[17] && actionCount >= goalLimits[17]) {
            missionOutcome = 2;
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
        loadStage(activeMission);
        if (goalFlags[10]) {
            bullets = savedBullets;
        }
        missionRunning = false;
    }

    public void handleKey(int key) {
        // While the event is active, any key outside the event's range cancels it; event 7 uses
        // the fixed range 30..35. For example, with the pair {12, 15}, key 12 starts the event,
        // keys 12 to 15 keep it going and key 16 resets it.
        if (missionRunning) {
            if (activeMission == 7) {
                if (key < 30 || key > 35) {
                    resetInput();
                }
            } else if (key < missionAreas[activeMission * 2] || key > missionAreas[(activeMission * 2) + 1]) {
                resetInput();
            }
        } else if (activeMission >= 0 && key == missionAreas[activeMission * 2]) {
            missionRunning = true;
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
                if (enemies[i].spawnSlot == idx && enemies[i].hitPoints > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public void moveByType(int f) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].spawnSlot == f) {
                // Each matching enemy restarts just off the left edge (-20) or the right edge
                // (bottomEdge + 20), chosen by the parity of nextRandom, keeping its y.
                enemies[i].reset(0, nextRandom() % 2 == 0 ? -20 : bottomEdge + 20, enemies[i].y);
            }
        }
    }

    public void updateItemList() {
        // Both indices are cleared every call, so they only reflect hits found in this pass.
        reachableItem = -1;
        itemAhead = -1;
        for (int i = 0; i < itemList.size(); i++) {
            Mover g = (Mover) itemList.elementAt(i);
            if (g.active) {
                // A mover counts as ahead when it lies up to centerX in the facing direction or up
                // to 10 pixels behind. Effect slot 0 is then moved 15 pixels to the side and 70
                // above it as a marker.
                if (g.breakable && ((player.dirIndex == 1 && player.x - g.x < centerX && player.x - g.x > -10) || (player.dirIndex == 0 && g.x - player.x < centerX && g.x - player.x > -10))) {
                    itemAhead = i;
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
                if (g.pickable) {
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
                        reachableItem = i;
                        if (pickupEffect == -1) {
                            pickupEffect = findIdleUnit();
                            effectPool[pickupEffect].start(31, 0, g.minX + (((g.maxX - g.minX) / 2)), g.minY + (((g.maxY - g.minY) / 2)) - 60, -1, 0, 1);
                        }
                    }
                }
                if (player.striking && g.breakable) {
                    if (rectsOverlap(player.boxLeft, player.boxTop, player.boxRight, player.boxBottom, g.minX, g.minY, g.maxX, g.maxY)) {
                        ((Mover) itemList.elementAt(i)).ended = false;
                        effectPool[findIdleUnit()].start(7, 0, g.x, g.y, 1, player.moveMode, 2);
                    }
                } else if (g.justEnded && g.propRow > 8) {
                    ((Mover) itemList.elementAt(i)).justEnded = false;
                    itemList.addElement(new Mover());
                    ((Mover) itemList.elementAt(itemList.size() - 1)).start(g.propRow - 8, 0, g.x, g.y, g.reverse, g.propRow - 8 == 4 ? 1 : 0);
                }
            }
        }
        if (itemAhead < 0) {
            // With nothing ahead, the marker is parked off-screen.
            effectPool[0].x = -100;
        }
    }

    public void enterMenu() {
        // Saves the current scene as the place to return to before switching to screen 30.
        conversationLine = 5;
        nextPhase = lastScene;
        changeScreen(30, 2);
    }

    public void advanceCursor() {
        // In dialog mode only menu 4 at frame 21 acts: conversationChoice 0 chooses chapter 2 with limit
        // 40 and menu 5, and any other value chooses chapter 1 with limit 41 and menu 6.
        if (inCutscene) {
            if (menuItem == 4 && conversationId == 21) {
                if (conversationChoice == 0) {
                    chapter = 2;
                    chapterPortrait = 40;
                    openMenu(5);
                } else {
                    chapter = 1;
                    chapterPortrait = 41;
                    openMenu(6);
                }
            }
        } else {
            // At frame 34, choice 0 sets lastItem from itemIds and disables the player; any other
            // choice places the player back at savedOffset in the current zone.
            if (conversationId == 34) {
                if (conversationChoice == 0) {
                    lastItem = phaseEndFrames[wavePhase] - 1;
                    disabled = true;
                    actionReady = false;
                    conversationId = -1;
                } else {
                    disabled = false;
                    placePlayer(stageIndex, savedOffset);
                    enterLevel(stageIndex);
                    beginFadeOut();
                    actionReady = false;
                    conversationId = -1;
                }
            } else {
                if (conversationId == 82 && conversationChoice == 0) {
                    placePlayer(fallbackScene, fallbackPhase);
                    enterLevel(fallbackScene);
                    beginFadeOut();
                }
                if (conversationId == 84) {
                    // Continuing costs 100 and needs strictly more than 100 score, so a score of
                    // exactly 100 finishes the round instead.
                    if (conversationChoice == 0 && score > 100) {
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
                if (conversationId == 85 && conversationChoice == 0) {
                    setLoopMode(chapter == 1);
                }
                if (conversationId == 86 && conversationChoice == 0) {
                    // Frames 86 and 87 keep the old target in eventId and then send the screen to
                    // 34.
                    setState(8);
                    eventId = nextPhase;
                    nextPhase = 34;
                }
                if (conversationId == 87 && conversationChoice == 0) {
                    setState(9);
                    eventId = nextPhase;
                    nextPhase = 34;
                }
                actionReady = false;
                conversationId = -1;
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
        inCutscene = true;
        setMenuItem(layoutIndex);
        changeScreen(22, 2);
    }

    public void setMenuItem(int layoutIndex) {
        menuItem = (byte) layoutIndex;
        cutsceneType = GameData.menuTable[layoutIndex][3];
        cutsceneStage = GameData.menuTable[layoutIndex][1];
        // The camera is kept between the minimum and 0, where the minimum is the screen size minus
        // the menu extent. For example, a width of 240 with an extent of 400 gives minCameraX =
        // -160.
        minCameraX = screenWidth - GameData.sceneSizes[cutsceneStage][0];
        minCameraY = screenHeight - GameData.sceneSizes[cutsceneStage][1];
        menuScroll = 0;
        eventStep = 0;
        dirty = true;
        // updateCamera and confirmChoice read the same scene state under these names
        showTimer = 0;
        continuePlay = 0;
        isTrigger = true;
        showBlack = GameData.menuTable[layoutIndex][4];
        nextAction = (byte) layoutIndex;
        menuFrame = GameData.menuTable[layoutIndex][4];
        if (cutsceneType == 0) {
            currentPage = 0;
            lastPage = (byte) (scenePages[menuFrame].length - 1);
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
        if (cutsceneType == 0) {
            menuLoaded = false;
            sceneWalkers = null;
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
        } else if (cutsceneType == 1) {
            followedActorIndex = GameData.followedWalkers[menuFrame];
            if (layoutIndex != 5 && layoutIndex != 6) {
                sceneWalkers = null;
                // The first short is the area count, followed by four shorts per area: three start
                // arguments and an index into walkerScripts.
                short[] frames = GameData.walkerScenes[GameData.menuTable[layoutIndex][4]];
                sceneWalkers = new Walker[frames[0]];
                for (int i = 0; i < sceneWalkers.length; i++) {
                    sceneWalkers[i] = new Walker();
                    sceneWalkers[i].start(frames[1 + (i * 4)], frames[2 + (i * 4)], frames[3 + (i * 4)], GameData.walkerScripts[frames[4 + (i * 4)]]);
                }
            } else {
                // Layouts 5 and 6 reuse the sceneWalkers already built, so they must exist from an
                // earlier menu. They shift each sprite index by 9 * (layoutIndex - 4), which is 9
                // for layout 5 and 18 for layout 6, and a form of 0 is started as 1.
                short[] frames = GameData.walkerScenes[GameData.menuTable[4][4]];
                for (int i = 0; i < sceneWalkers.length; i++) {
                    sceneWalkers[i].start(sceneWalkers[i].form == 0 ? 1 : (int) sceneWalkers[i].form, sceneWalkers[i].x, sceneWalkers[i].y, GameData.walkerScripts[frames[4 + (i * 4)] + (9 * (layoutIndex - 4))]);
                }
            }
            // Centres the camera on the focus area; this position is not clamped to the limits.
            cameraX = centerX - sceneWalkers[followedActorIndex].x;
            cameraY = centerY - sceneWalkers[followedActorIndex].y;
        } else if (cutsceneType == 2) {
        }
    }

    /*
     * Holds the game's shared mutable state and the per-frame logic that drives it. updateCamera runs
     * cutscenes, updateStepSequence runs guided stages, updateWaves runs a scrolling wave sequence,
     * and a small timed-effect buffer is kept alongside them. onSent is the SendListener callback: it
     * applies the reward or fallback for the send that curSubscriptionNum refers to, then persists the
     * flags. Flags and skillProgress go to one record store and totalPoints to another, each kept in record 1 with a
     * fixed field order. On a first run, initSaveData must run before writeAchievementFlags or
     * loadSettings, because it is the only shown code that allocates the flag arrays.
     */

    /**
     * Places the camera so the followed cutscene actor sits at (centerX, centerY), clamped to the
     * range [min, 0] on each axis. For example, centerX 120 and posX 300 give -180, which becomes
     * -100 if minCameraX is -100.
     */
    public void updateCamera() {
        cameraX = centerX - sceneWalkers[followedActorIndex].x;
        cameraY = centerY - sceneWalkers[followedActorIndex].y;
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
                sceneWalkers[followedActorIndex].dirSign = 0;
            }

            if (showTimer == 106) {
                sceneWalkers[followedActorIndex].dirSign = 1;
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
            // the dialogue screen shows conversationId
            conversationId = pStage;
            conversationChoice = 0;
            enterMenu();
            ++continuePlay;
            if (continuePlay * 2 + 1 >= GameData.cueTable[showBlack].length) {
                isTrigger = false;
            }
        }

        for(int i = 0; i < sceneWalkers.length; ++i) {
            sceneWalkers[i].tick(sceneWalkers[i].cmd);
            if (!sceneWalkers[i].done) {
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
            changeScreen(bossIndex, 2);
            isPressed = false;
            // the scene is over: later dialogues draw over the game again
            inCutscene = false;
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
            GameData.taskTexts[21] = "\u8131\u72f1(\u4e3b\u7ebf)";
            GameData.taskTexts[22] = "\u600e\u80fd\u5c31\u8fd9\u6837\u88ab\u9677\u5bb3\uff01\u60f3\u529e\u6cd5\u79bb\u5f00\u76d1\u72f1\uff0c\u5bfb\u627e\u8428\u59c6\uff01";
            GameData.taskTexts[23] = "\u8d81\u4e71\u9003\u51fa\u76d1\u72f1\u3002";
            isWave = false;
            enterLevel(35);
            player.x = 288;
            player.y = 128;
            player.dirIndex = 1;
            player.defaultAction = 0;
        } else {
            exitLinks[14] = 30;
            exitLinks[15] = 35;
            GameData.taskTexts[21] = "\u5165\u72f1(\u4e3b\u7ebf)";
            GameData.taskTexts[22] = "\u6211\u5f88\u9057\u61be\uff0c\u6770\u514b\u3002\u4f46\u662f\u4f5c\u4e3a\u4f63\u5175\u6211\u4eec\u5fc5\u987b\u9075\u5b88\u6cd5\u5f8b\uff01\u4f60\u88ab\u5ba3\u5224\u4e86\u3002\u73b0\u5728\u524d\u5f80\u76d1\u72f1\u5f00\u59cb\u4f60\u7684\u5211\u671f\u5427\u3002\u795d\u4f60\u597d\u8fd0\u3002";
            GameData.taskTexts[23] = "\u8fdb\u5165\u76d1\u72f1\u670d\u5211\u3002";
            isWave = false;
        }
    }

    /**
     * Picks the ending from savedGameExists: all three end fields become 1 if it is set, otherwise 0.
     */
    public void exitGame() {
        changeScreen(2, 2);
        if (savedGameExists) {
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
     * Starts the guided stage selected by p2Level. guideMode must be set before loadStageActors,
     * which sizes the step list from guideSteps[guideMode]. Actor slot 1 is reset to inactive with
     * its timer reloaded. Modes 0, 1 and 2 then restart it from stageActors, whose columns are
     * passed in the order 0, 5, 4, 3, 7, 1, 2. Modes 2, 3 and 7 add one Mover, built from
     * stageMovers row 1 (modes 2 and 7) or row 0 (mode 3). Mode 1 also restores bullets from
     * savedCharge.
     */
    public void enterStage() {
        // The training chosen on the list (activeTraining), the counts (trainingCounts) and the stage it is
        // played on, under the names the training code reads; tickScene runs its steps while inTraining.
        p2Level = activeTraining;
        modeClearCounts = trainingCounts;
        stage = stageIndex;
        inTraining = true;
        guideMode = p2Level;
        isMenuOpen = true;
        stageMode = 2;
        loadStageActors();
        changeScreen(5, 2);
        clearActionQueue();
        queueAction(18);
        itemList.setSize(0);
        enemies[1].active = false;
        enemies[1].hitPoints = enemies[1].maxHitPoints;
        enemies[1].action = 0;
        int slot = 1;
        switch(guideMode) {
        case 2:
            enemies[slot].spawn(GameData.stageActors[stage][slot][0], GameData.stageActors[stage][slot][5], GameData.stageActors[stage][slot][4], GameData.stageActors[stage][slot][3], GameData.stageActors[stage][slot][7], GameData.stageActors[stage][slot][1], GameData.stageActors[stage][slot][2]);
            itemList.addElement(new Mover());
            ((Mover)itemList.elementAt(0)).start(GameData.stageMovers[stage][1][0], 0, GameData.stageMovers[stage][1][1], GameData.stageMovers[stage][1][2], GameData.stageMovers[stage][1][3], GameData.stageMovers[stage][1][4]);
            break;
        case 3:
            itemList.addElement(new Mover());
            ((Mover)itemList.elementAt(0)).start(GameData.stageMovers[stage][0][0], 0, GameData.stageMovers[stage][0][1], GameData.stageMovers[stage][0][2], GameData.stageMovers[stage][0][3], GameData.stageMovers[stage][0][4]);
            break;
        // Mode 7 falls through into the empty cases and ends at their break.
        case 7:
            itemList.addElement(new Mover());
            ((Mover)itemList.elementAt(0)).start(GameData.stageMovers[stage][1][0], 0, GameData.stageMovers[stage][1][1], GameData.stageMovers[stage][1][2], GameData.stageMovers[stage][1][3], GameData.stageMovers[stage][1][4]);
        case 4:
        case 5:
        case 6:
        default:
            break;
        case 0:
        case 1:
            enemies[slot].spawn(GameData.stageActors[stage][slot][0], GameData.stageActors[stage][slot][5], GameData.stageActors[stage][slot][4], GameData.stageActors[stage][slot][3], GameData.stageActors[stage][slot][7], GameData.stageActors[stage][slot][1], GameData.stageActors[stage][slot][2]);
            if (guideMode == 1) {
                bullets = savedCharge;
            }
        }
        // Applied in every mode, after the switch.
        enemies[1].npcType = 3;
    }

    /**
     * Builds one Enemy per entry of guideSteps[guideMode], each started from that entry. Only the
     * first is active, so the guide always begins at step 0.
     */
    public void loadStageActors() {
        guideStep = 0;
        curEnemyTimer = 0;
        guidePrompts = null;
        guidePrompts = new Enemy[GameData.guideSteps[guideMode].length];
        for(int i = 0; i < guidePrompts.length; i++) {
            guidePrompts[i] = new Enemy();
            guidePrompts[i].start(GameData.guideSteps[guideMode][i], 0, 0, 0, -1, 0, 4);
            guidePrompts[i].active = i == 0;
        }
    }

    /**
     * Runs one frame of the guided stage. It steps every guide Enemy, then tests the completion
     * condition of the current step (guideStep) for the current mode. For example, mode 0 step 6
     * completes once curEnemyTimer exceeds 60, which is the 61st frame of that step. Modes with no
     * case, such as 6, never complete a step here.
     */
    public void updateStepSequence() {
        ++curEnemyTimer;
        if (guidePrompts != null) {
            for(int i = 0; i < guidePrompts.length; ++i) {
                guidePrompts[i].step();
            }
        }

        boolean stepDone = false;
        switch(guideMode) {
        case 0:
            if (guideStep == 0 && heldKey == 0) {
                stepDone = true;
            }

            if (guideStep == 1 && heldKey == 1) {
                stepDone = true;
            }

            if (guideStep == 2 && heldKey == 2) {
                stepDone = true;
            }

            if (guideStep == 3 && heldKey == 3) {
                stepDone = true;
            }

            if (guideStep == 4 && heldKey == 4) {
                stepDone = true;
            }

            if (guideStep == 5 && enemies[1].tickLeft <= 0) {
                stepDone = true;
            }

            if (guideStep == 6 && curEnemyTimer > 60) {
                stepDone = true;
            }
            break;
        case 1:
            if (guideStep == 0 && player.action == 13) {
                stepDone = true;
            }

            if (guideStep == 1 && enemies[1].tickLeft <= 0) {
                stepDone = true;
            }
            break;
        case 2:
            if (guideStep == 0 && player.action == 12) {
                stepDone = true;
            }

            if (guideStep == 1 && enemies[1].tickLeft <= 0) {
                stepDone = true;
            }
            break;
        case 3:
            // Step 0 of mode 3 waits until an active Mover of type 12 exists. Step 1 waits until
            // no active Mover of type 4 remains.
            if (guideStep == 0 && countInList(12)) {
                stepDone = true;
            }

            if (guideStep == 1 && !countInList(4)) {
                stepDone = true;
            }
            break;
        case 4:
            if (transActor == 14 && guideStep == 0) {
                stepDone = true;
            }

            if (guideStep == 1 && curEnemyTimer > 60) {
                stepDone = true;
            }

            if (guideStep == 2 && curEnemyTimer > 60) {
                stepDone = true;
            }

            if (guideStep == 3 && curEnemyTimer > 60) {
                stepDone = true;
            }
            break;
        case 5:
            if (guideStep == 0 && transActor == 18) {
                stepDone = true;
            }
            break;
        // Mode 7 falls through to the empty cases after its two checks.
        case 7:
            if (guideStep == 0 && curEnemyTimer > 100) {
                stepDone = true;
            }

            if (guideStep == 1 && curEnemyTimer > 60) {
                stepDone = true;
            }
        case 6:
        default:
            break;
        }
        if (stepDone) {
            // Finishing a step deactivates it and resets the step timer. The next step is
            // activated, or the stage completes if this was the last one.
            guidePrompts[guideStep++].active = false;
            curEnemyTimer = 0;
            if (guideStep >= guidePrompts.length) {
                queueAction(19);
                isMenuOpen = false;
                player.hitPoints = savedHitPoints;
                // Completion is recorded under guideMode before guideMode is set to -1, so this
                // order matters. The stage also adds 10 to score, prePoint and experience.
                modeClearCounts[guideMode]++;
                score += 10;
                prePoint += 10;
                experience += 10;
                inTraining = false;
                activeTraining = -1;
                guideMode = -1;
                showAnswerButton = false;
                for(int i = 0; i < modeClearCounts.length; i++) {
                    if (modeClearCounts[i] <= 0) {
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
                guidePrompts[guideStep].active = true;
            }

        }
    }

    /**
     * Reports whether listData holds an active Mover of the given type. It returns false for a
     * null or empty list.
     */
    public boolean countInList(int type) {
        if (itemList == null) {
            return false;
        } else {
            for(int i = 0; i < itemList.size(); i++) {
                if (((Mover)itemList.elementAt(i)).propRow == type && ((Mover)itemList.elementAt(i)).active) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Resets the wave sequence. Each animator starts from phaseAnims row 0 at y 106 and at the
     * matching x from rampGap, so waveAnim may hold at most five animators. The frame counter,
     * speed index, delay and phase all return to 0.
     */
    public void initWaves() {
        scrolling = false;
        rampGap = new int[]{1237, 1477, 1669, 1861, 2053};
        for(int i = 0; i < waveAnim.length; i++) {
            waveAnim[i] = new Animator();
            waveAnim[i].start(phaseAnims[0][i], 0, rampGap[i], 106, 0);
        }

        waveFrame = 0;
        waveSpeed = 0;
        speedHoldLeft = 0;
        wavePhase = 0;
    }

    /**
     * Enters the phase now in wavePhase by restarting every animator with that phase's phaseAnims
     * row while keeping its x. Phase 1 starts at speed index 9, which phase 2 counts down. Phase 5
     * starts at 0, which phase 6 counts up.
     */
    public void advanceWave() {
        for(int i = 0; i < waveAnim.length; i++) {
            waveAnim[i].start(phaseAnims[wavePhase][i], 0, waveAnim[i].x, 106, 0);
        }

        if (wavePhase == 1) {
            waveSpeed = 9;
            speedHoldLeft = speedHoldFrames[waveSpeed];
        }

        if (wavePhase == 5) {
            waveSpeed = 0;
            speedHoldLeft = speedHoldFrames[waveSpeed];
        }

    }

    /**
     * Scrolls every wave animator left by offset pixels.
     */
    public void setCursor(int offset) {
        for(int i = 0; i < waveAnim.length; i++) {
            waveAnim[i].x -= offset;
        }

    }

    /**
     * Runs one frame of the wave sequence, using waveFrame as the frame counter. It restarts at
     * frame 1500, or at 650 when menuVisible is set.
     */
    public void updateWaves() {
        if (waveFrame >= 1500) {
            initWaves();
        }

        if (menuVisible) {
            if (waveFrame > 650) {
                initWaves();
                stage = warpStage;
            } else if (waveFrame == 200) {
                menuVisible = false;
                placePlayer(warpStage, warpExit);
                enterLevel(warpStage);
                beginFadeOut();
            }
        }

        scrolling = waveFrame < 690;
        if (moving && (waveFrame == 0 || waveFrame == 560)) {
            currentPic = 130;
        }

        // The phase advances when waveFrame reaches that phase's end frame, up to phase 7.
        if (waveFrame == phaseEndFrames[wavePhase] && wavePhase < 7) {
            wavePhase++;
            advanceWave();
        }

        waveFrame++;
        // In phases 2 and 6 the scroll speed in pixels per frame equals waveSpeed. Each speed
        // holds for speedHoldFrames[waveSpeed] frames before stepping by -1 (phase 2) or +1 (phase
        // 6). For example, from speed 9 the next value is 8, with a delay of speedHoldFrames[8] - 1.
        if (wavePhase == 2 || wavePhase == 6) {
            speedHoldLeft--;
            if (speedHoldLeft < 0) {
                waveSpeed += wavePhase == 2 ? -1 : 1;
                if (waveSpeed >= 0 && waveSpeed < speedHoldFrames.length) {
                    speedHoldLeft = speedHoldFrames[waveSpeed];
                    speedHoldLeft--;
                }
            }

            setCursor(waveSpeed);
        }

        // Phases 3 and 5 animate in place. Phases 1 and 7 scroll at a fixed 10 pixels per frame.
        if (wavePhase == 3 || wavePhase == 5) {
            for(int i = 0; i < waveAnim.length; i++) {
                waveAnim[i].step();
            }
        } else if (wavePhase == 1 || wavePhase == 7) {
            setCursor(10);
        }

    }

    /**
     * Sets onRoute when the current stage appears at an even position of the chapter's zoneTable
     * row, and stores that position in routePos. A negative chapter or chapter 36 skips the
     * search. chapterId must be at least 1.
     */
    public void findRouteExit() {
        onRoute = false;
        routePos = 0;
        if (activeMission >= 0 && activeMission != 36) {
            for(int i = 0; i < zoneTable[chapter - 1][activeMission].length; i += 2) {
                if (zoneTable[chapter - 1][activeMission][i] == stageIndex) {
                    onRoute = true;
                    routePos = (byte)i;
                    break;
                }
            }

        }
    }

    /**
     * Marks every pair free by setting every short, time and value alike, to -1.
     */
    public void clearTimedEffects() {
        for(int i = 0; i < moneyPopups.length; i++) {
            moneyPopups[i] = -1;
        }

    }

    /**
     * Looks for a free pair while scanning the pairs and decrementing each one's time. The first
     * pair whose time goes negative, expired or free, receives the new entry. Pairs after that one
     * are not aged by this call.
     */
    public void addTimedEffect(int value) {
        int i;
        for(i = 0; i < moneyPopups.length; i += 2) {
            --moneyPopups[i];
            if (moneyPopups[i] < 0) {
                break;
            }
        }

        // No free slot: drop the oldest entry and append at the end.
        if (i >= moneyPopups.length) {
            for(int j = 2; j < moneyPopups.length; j += 2) {
                i = j - 2;
                moneyPopups[i] = moneyPopups[j];
                moneyPopups[i + 1] = moneyPopups[j + 1];
            }
        }

        // The new pair's time is taken from popupLifetime.
        moneyPopups[i] = (short)popupLifetime;
        moneyPopups[i + 1] = (short)value;
    }

    /**
     * Ages every pair by one tick. A pair whose time goes negative is treated as free by
     * addTimedEffect.
     */
    public void tickTimedEffects() {
        for(int i = 0; i < moneyPopups.length; i += 2) {
            --moneyPopups[i];
        }

    }

    /**
     * State 3 means the send succeeded and 2 means it failed. A failed send of index 0 deals cards
     * and moves storyID to nextDialog.
     */
    public void onSent(String phone, String message, String detail, boolean succeeded) {
        reportState = (byte)(succeeded ? 3 : 2);
        if (reportState == 3) {
            achievements[eventKey]++;
        }

        if (reportState == 2 || reportState == 0) {
            switch(eventKey) {
            case 0:
                dealCards();
                storyID = nextDialog;
                break;
            default:
                break;
            }
        }

        if (reportState == 3 && achievements[eventKey] == 2) {
            switch(eventKey) {
            case 4:
                if (countHints < 1) {
                    ++countHints;
                    openedHints[1] = true;
                }

                score += 5000;
                break;
            case 10:
                achievement9Received = true;
                compactList = true;
                break;
            default:
                break;
            }
        }

        // Per-index rewards for every successful send, applied after the one-time checks above.
        if (reportState == 3) {
            switch(eventKey) {
            case 0:
                // Index 0 revives the player with 50 health and its timer reloaded, and adds 2000
                // to score.
                player.hitPoints = player.maxHitPoints;
                player.tickLeft = 50;
                player.action = 0;
                player.defaultAction = 0;
                player.update(player.defaultAction);
                delayedCurrentMoneyInt = 50;
                score += 2000;
                bonusScore++;
                break;
            case 1:
                score += 2000;
                // Raised by the board (eventId, the screen that opened the offer, 20), index 1 opens
                // the board's area unless that is area 1 (offer 4's). Otherwise it opens the level's
                // hint slot and enters level warpStage.
                if (eventId == 20) {
                    if (areaIndex != 1) {
                        openedHints[areaIndex] = true;
                        openTableMenu();
                    }
                } else {
                    openedHints[GameData.stageArea[warpStage]] = true;
                    placePlayer(warpStage, warpExit);
                    enterLevel(warpStage);
                    beginFadeOut();
                }
                break;
            case 2:
                gotAchievement[category] = true;
                bonusScore++;
                break;
            case 3:
                openedAchievements[category] = true;
                bonusScore++;
                break;
            case 4:
            case 10:
            default:
                break;
            case 5:
                bonusScore++;
                if (eventId == 19) {
                    skillProgress[category * 2]++;
                    skillProgress[category * 2 + 1] = 0;
                    recalcStats();
                    prepareSlots();
                }

                if (eventId == 27) {
                    // The life screen 27 raises skillProgress[14] up to 4. After that, each success goes
                    // to expertSteps[7] instead.
                    if (skillProgress[14] < 4) {
                        skillProgress[14]++;
                    } else {
                        expertSteps[7]++;
                    }

                    recalcStats();
                    prepareSingleSlot();
                    player.hitPoints = player.maxHitPoints;
                }

                if (eventId == 32) {
                    expertSteps[category]++;
                    recalcStats();
                    updateAvailability();
                }
                break;
            case 6:
                gotAchievement[7] = true;
                bonusScore++;
                break;
            case 7:
                countUpdateTime += 30000;
                break;
            case 8:
                score += 10000;
                break;
            case 9:
                bonusScore += 10;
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
            achievementStore = RecordStore.openRecordStore("duanxin", true);
            if (achievementStore.getNextRecordID() == 1) {
                openedHints = new boolean[7];
                gotAchievement = new boolean[8];
                openedAchievements = new boolean[8];
                countUpdateTime = 0;
                openedHints[0] = true;
                openedAchievements[7] = true;
                countHints = 0;
                byte data[] = new byte[1];
                achievementStore.addRecord(data, 0, data.length);
                // Closed before writeAchievementFlags opens the store again: the host does not
                // count nested opens, so a second close would find the store shut.
                achievementStore.closeRecordStore();
                writeAchievementFlags();
                return;
            }

            achievementStore.closeRecordStore();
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
            achievementStore = RecordStore.openRecordStore("duanxin", true);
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
            achievementStore.setRecord(1, buf, 0, buf.length);
            os.close();
            data.close();
            achievementStore.closeRecordStore();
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
            achievementStore = RecordStore.openRecordStore("duanxin", true);
            byte buf[] = achievementStore.getRecord(1);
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
            compactList = achievement9Received;
            is.close();
            data.close();
            achievementStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Creates record 1 of the "save" store on first use, as a one-byte placeholder, then
     * overwrites it with totalPoints. Failures are ignored.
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
     * Stores totalPoints as a 4-byte big-endian int in record 1, which must already exist. Store and stream
     * errors are silently ignored.
     */
    private void writeProgress() {
        try {
            rs = RecordStore.openRecordStore("save", true);
            ByteArrayOutputStream byteOut = null;
            byteOut = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(byteOut);

            try {
                os.writeInt(totalPoints);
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
     * Loads totalPoints from the first four bytes of record 1. On any failure totalPoints keeps its current value.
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
                totalPoints = is.readInt();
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
     * at value 12. Each even skillProgress entry (a skill level) of at least 4 adds 100, as does each
     * of the first 8 expert levels (expertSteps) that reaches its maximum (upgradeTable[i][0]).
     */
    public int computeScore() {
        int score = 0;

        for(int i = 0; i < taskClears.length; ++i) {
            if (i % 7 == 0) {
                if (taskClears[i] > 0) {
                    score += 200;
                }
            } else if (taskClears[i] > 9) {
                score += 200;
            } else if (taskClears[i] > 0) {
                score += 100;
            }
        }

        for(int i = 0; i < skillProgress.length; i += 2) {
            if (skillProgress[i] >= 4) {
                score += 100;
            }
        }

        for(int i = 0; i < 8; ++i) {
            if (expertSteps[i] >= GameData.upgradeTable[i][0]) {
                score += 100;
            }
        }

        return score;
    }
    /**
     * Mode of the band transition that the canvas plays in advanceTransition: 0 none, 1 closing,
     * 2 opening. Its step is fadeStep.
     */
    public int transitionMode;

    /**
     * Shows another screen. lastScene follows screenState, and lastScreenState keeps the screen
     * left. Mode 0 opens a sub-screen that returns to its opener through fallbackScreen, and entering
     * the game makes the game the screen to return to. Mode 2 is every other change.
     */
    public void changeScreen(int screen, int mode) {
        if (mode == 0) {
            fallbackScreen = screenState;
        }
        if (screen == 5) {
            fallbackScreen = 5;
        }
        lastScreenState = screenState;
        screenState = screen;
        lastScene = screen;
        stateTicks = 0;
        clearHand();
    }

    // Drops the key input still pending, so that a held key does not act on the next screen.
    public void clearHand() {
        heldKey = -1;
        hasPending = false;
        actionDone = false;
    }

    // Runs once after the game loop has ended.
    public void release() {
        hideVolume();
        if (mediaPlayer != null) {
            mediaPlayer.close();
            mediaPlayer = null;
        }
    }

    /**
     * Prepares the music of one track, /data/music/<track>.mid, in place of the current one. A
     * negative track (cellStates -1) means no music. A track that fails to load leaves no music.
     */
    public void playMusic(int track) {
        release();
        if (track < 0) {
            return;
        }
        try {
            InputStream in = getClass().getResourceAsStream("/data/music/" + track + ".mid");
            mediaPlayer = javax.microedition.media.Manager.createPlayer(in, "audio/midi");
            mediaPlayer.realize();
            volumeControl = (VolumeControl) mediaPlayer.getControl("VolumeControl");
            mediaPlayer.prefetch();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer = null;
        }
    }

    // Starts the prepared track, looping, when the sound is on.
    public void loopMusic() {
        if (mediaPlayer == null || !musicOn || volume <= 0) {
            return;
        }
        try {
            mediaPlayer.setLoopCount(-1);
            if (volumeControl != null) volumeControl.setLevel(volume * 10);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyMusic() {
        loopMusic();
    }

    public void hideVolume() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Deals a card 0..51 that is not on the table yet.
    public byte drawCard() {
        int card;
        do {
            card = nextRandom() % 52;
        } while (cardDealt[card]);
        cardDealt[card] = true;
        return (byte) card;
    }

    /**
     * The blackjack total of a hand; -1 marks an empty slot. Rank c % 13: 0 is the ace, 10 to 12
     * are the picture cards (10 each). An ace counts 11 while that keeps the total at 21 or less.
     */
    public int handValue(byte[] hand) {
        int total = 0;
        int aces = 0;
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == -1) {
                continue;
            }
            int rank = hand[i] % 13;
            if (rank == 0) {
                aces++;
                total += 11;
            } else {
                total += rank >= 9 ? 10 : rank + 1;
            }
        }
        while (total > 21 && aces > 0) {
            total -= 10;
            aces--;
        }
        return total;
    }

    /**
     * Settles the hand: the dealer takes two cards and draws to 17. Over 21 loses; a total above
     * the dealer's (or a dealer over 21) wins and doubles currentBet; equal or lower loses the stake.
     * winStreak counts the streak from 1. The sixth win in a row is "全胜": it pays currentBet out.
     */
    public void bustHand() {
        for (int n = 0; n < dealerHand.length && (n < 2 || handValue(dealerHand) < 17); n++) {
            dealerHand[n] = drawCard();
        }
        int own = handValue(handCards);
        int dealer = handValue(dealerHand);
        promptChoice = 0;
        if (own <= 21 && (dealer > 21 || own > dealer)) {
            currentBet *= 2;
            winStreak++;
            if (winStreak > 6) {
                cardRoundStage = 7;
                pendingAction = 5;
                score += currentBet;
                currentBet = 0;
                winStreak = 1;
            } else {
                cardRoundStage = 5;
                pendingAction = 3;
            }
        } else {
            cardRoundStage = 6;
            pendingAction = 4;
            currentBet = 0;
            winStreak = 1;
        }
    }

    // Gathers every card back: an unused deck and two empty hands.
    public void collectBets() {
        for (int i = 0; i < cardDealt.length; i++) {
            cardDealt[i] = false;
        }
        for (int i = 0; i < handCards.length; i++) {
            handCards[i] = -1;
            dealerHand[i] = -1;
        }
    }

    // Leaves the card table for the game.
    public void endRound() {
        changeScreen(5, 2);
        layoutItems();
    }

    /**
     * Opens the card table (exit code 24) before its first question, "是否教学?". The three stakes
     * 100/500/1000 are betLevel 0..betLevels.
     */
    public void resetGame() {
        changeScreen(24, 2);
        clearActionQueue();
        cardRoundStage = 0;
        pendingAction = 0;
        promptChoice = 0;
        helpShown = false;
        cardHelpPage = 0;
        currentBet = 0;
        betLevel = 0;
        betLevels = 2;
        winStreak = 1;
        handCards = new byte[5];
        dealerHand = new byte[5];
        cardDealt = new boolean[52];
        collectBets();
    }

    // A random number of 0 or more.
    public int nextRandom() {
        return random.nextInt() >>> 1;
    }

    // A random number from lo up to hi, hi not included (itemTable[0][random(0, 2)] has two entries).
    public int random(int lo, int hi) {
        return lo + nextRandom() % (hi - lo);
    }

    // Whether box (x1,y1)-(x2,y2) and box (l,t)-(r,b) overlap; touching edges count.
    public boolean rectsOverlap(int x1, int y1, int x2, int y2, int l, int t, int r, int b) {
        return x1 <= r && l <= x2 && y1 <= b && t <= y2;
    }

    /**
     * Whether a's attack box overlaps b's body box. The attack box comes from bounds for a's form
     * and state, offset from its origin, with the columns chosen by facing.
     */
    public boolean spritesCollide(Player a, Player b) {
        if (!a.hasAttackBox) {
            return false;
        }
        byte k = indexOf(a.action);
        return rectsOverlap(b.boxLeft, b.boxTop, b.boxRight, b.boxBottom,
                a.x + (a.dirIndex == 0 ? bounds[a.form][k][0] : bounds[a.form][k][4]),
                a.y + bounds[a.form][k][1],
                a.x + (a.dirIndex == 0 ? bounds[a.form][k][2] : bounds[a.form][k][5]),
                a.y + bounds[a.form][k][3]);
    }

    // Starts the band transition: it closes over the screen, then opens again (canvas
    // advanceTransition).
    public void beginFadeOut() {
        transitionMode = 1;
        fadeStep = 0;
    }

    /**
     * Saves the game in record 1 of the "progress" store. The game is saved at the home base
     * (enterLevel, handlePaymentKey), so it resumes at the base entry that setLoopMode uses;
     * notifyListeners places the player there.
     */
    public void saveProgress() {
        resumeStage = chapter == 1 ? 1 : 9;
        resumeX = chapter == 1 ? 110 : 48;
        resumeY = chapter == 1 ? 200 : 160;
        if (player != null) {
            resumeForm = player.form;
            chapterBonus = player.prevForm;
            savedHitPoints = player.hitPoints;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bytes);
            os.writeInt(score);
            os.writeInt(bonusScore);
            os.writeInt(totalScore);
            os.writeInt(experience);
            os.writeInt(chapter);
            os.writeInt(chapterPortrait);
            os.writeInt(difficulty);
            os.writeInt(activeMission);
            os.writeInt(bullets);
            os.writeInt(actionCount);
            os.writeInt(roundCount);
            os.writeInt(battleCount);
            os.writeBoolean(autoPlay);
            os.writeBoolean(allDone);
            os.writeInt(resumeStage);
            os.writeInt(resumeX);
            os.writeInt(resumeY);
            os.writeInt(resumeForm);
            os.writeInt(chapterBonus);
            os.writeInt(savedHitPoints);
            writeInts(os, taskClears);
            writeInts(os, clearsByDifficulty);
            writeInts(os, trainingCounts);
            writeInts(os, skillProgress);
            writeInts(os, expertSteps);
            os.writeInt(bonusLevels.length);
            os.write(bonusLevels);
            byte[] buf = bytes.toByteArray();
            os.close();
            RecordStore store = RecordStore.openRecordStore("progress", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(buf, 0, buf.length);
            } else {
                store.setRecord(1, buf, 0, buf.length);
            }
            store.closeRecordStore();
            savedGameExists = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back what saveProgress wrote, in the same order. The player of the game left behind
     * goes with it: notifyListeners enters the base (which saves) before it builds the new player,
     * and that save keeps the player's values just read.
     */
    public void loadProgress() {
        player = null;
        try {
            RecordStore store = RecordStore.openRecordStore("progress", false);
            byte[] buf = store.getRecord(1);
            store.closeRecordStore();
            DataInputStream is = new DataInputStream(new ByteArrayInputStream(buf));
            score = is.readInt();
            bonusScore = is.readInt();
            totalScore = is.readInt();
            experience = is.readInt();
            chapter = (byte) is.readInt();
            chapterPortrait = (byte) is.readInt();
            difficulty = (byte) is.readInt();
            activeMission = is.readInt();
            bullets = (byte) is.readInt();
            actionCount = is.readInt();
            roundCount = is.readInt();
            battleCount = is.readInt();
            autoPlay = is.readBoolean();
            allDone = is.readBoolean();
            resumeStage = is.readInt();
            resumeX = is.readInt();
            resumeY = is.readInt();
            resumeForm = is.readInt();
            chapterBonus = is.readInt();
            savedHitPoints = is.readInt();
            taskClears = readInts(is);
            clearsByDifficulty = readInts(is);
            trainingCounts = readInts(is);
            skillProgress = readInts(is);
            expertSteps = readInts(is);
            bonusLevels = new byte[is.readInt()];
            is.readFully(bonusLevels);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Whether a game has been saved.
    public boolean hasProgress() {
        try {
            RecordStore store = RecordStore.openRecordStore("progress", false);
            boolean saved = store.getNumRecords() > 0;
            store.closeRecordStore();
            return saved;
        } catch (Exception e) {
            return false;
        }
    }

    private static void writeInts(DataOutputStream os, int[] values) throws IOException {
        os.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            os.writeInt(values[i]);
        }
    }

    private static int[] readInts(DataInputStream is) throws IOException {
        int[] values = new int[is.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = is.readInt();
        }
        return values;
    }

    /**
     * Main menu (screen 2): left/right move menuCursor over kindOrder, and 4/5 open the entry.
     * New game (13) asks first only when a game is saved; continue (5) needs a saved game.
     */
    private void handleMainMenuKey(int key) {
        if (scrollAnimating) {
            return;
        }
        switch (key) {
            case 2:
                menuCursor--;
                if (menuCursor < 0) menuCursor = (byte) (kindOrder.length - 1);
                setScroll(0, 6);
                break;
            case 3:
                menuCursor++;
                if (menuCursor >= kindOrder.length) menuCursor = 0;
                setScroll(0, -6);
                break;
            case 4:
            case 5:
                switch (kindOrder[menuCursor]) {
                    case 13:
                        if (savedGameExists) {
                            changeScreen(13, 2);
                        } else {
                            // the "yes" of screen 13
                            restartChoice = 0;
                            handleLobbyKey(4);
                        }
                        break;
                    case 5:
                        if (savedGameExists) {
                            loadProgress();
                            notifyListeners();
                            changeScreen(5, 2);
                        }
                        break;
                    case 37:
                        // "more games": the canvas opens the link and comes back
                        controller.openMoreGames();
                        break;
                    case 23:
                        currentPage = 0;
                        changeScreen(23, 0);
                        break;
                    case -1:
                        ((GameCanvas) controller).stopped = true;
                        break;
                    default:
                        changeScreen(kindOrder[menuCursor], 0);
                        break;
                }
                break;
        }
    }

    // The sound question (screen 12), then the loading screen.
    private void handlePromptKey(int key) {
        if (key == 5) {
            musicOn = true;
            volume = 5;
        } else if (key == 6) {
            musicOn = false;
        } else {
            return;
        }
        changeScreen(1, 0);
    }

    // Title (screen 15): '5' enters the main menu, a digit shows the version screen 40.
    private void handleHomeKey(int key) {
        if (key == 4) {
            exitGame();
        } else if (key >= 10 && key <= 19) {
            changeScreen(40, 2);
        }
    }

    // Help (screen 23): left/right page over GameData.helpPages, cancel goes back.
    private void advanceStory(int key) {
        switch (key) {
            case 2:
                currentPage--;
                if (currentPage < 0) currentPage = (byte) (GameData.helpPages.length - 1);
                break;
            case 3:
                currentPage++;
                if (currentPage >= GameData.helpPages.length) currentPage = 0;
                break;
            case 6:
                changeScreen(fallbackScreen, 2);
                break;
        }
    }

    /**
     * Mission score pages (screen 36), four tabs paged by pointsTab as on screen 38: tab 1
     * uploads the score (screen 39), tab 2 logs in to the QQ arena (canvas openArena).
     */
    private void handleCreditsKey(int key) {
        switch (key) {
            case 2:
                pointsTab--;
                if (pointsTab < 0) pointsTab = 3;
                break;
            case 3:
                pointsTab++;
                if (pointsTab > 3) pointsTab = 0;
                break;
            case 5:
                if (pointsTab == 1) {
                    changeScreen(39, 2);
                } else if (pointsTab == 2) {
                    controller.openArena();
                }
                break;
            case 6:
                changeScreen(5, 2);
                break;
        }
    }

    /**
     * QQ number input (screen 39), on raw key codes: digits append to qqNumber, '*' deletes.
     * The left soft key uploads the points shown (the stored totalPoints / 100) to the score service, which is
     * outside the game (stubs/net/score): reportState 3 when it took them, 2 when it failed, which
     * the canvas shows. The right soft key goes back.
     */
    private void handleRankingKey(int key) {
        if (uploadStarted) {
            if (key == -6 && reportState == 2) {
                uploadStarted = false;
                reportState = 0;
            } else if (key == -7 && reportState != 1) {
                uploadStarted = false;
                reportState = 0;
                changeScreen(lastScreenState, 2);
            }
            return;
        }
        if (key >= 48 && key <= 57) {
            qqNumber += (char) key;
        } else if (key == 42) {
            if (qqNumber.length() > 0) qqNumber = qqNumber.substring(0, qqNumber.length() - 1);
        } else if (key == -6) {
            uploadStarted = true;
            reportState = (byte) (ScoreServer.upload(qqNumber, totalPoints / 100) ? 3 : 2);
        } else if (key == -7) {
            changeScreen(lastScreenState, 2);
        }
    }

    // Shows the send result at once; onSent runs on the sender's thread.
    public void runPending() {
        ((GameCanvas) controller).repaint();
    }

    // Closes the difficulty dialog that openTableMenu opened.
    public void resetView() {
        phase = 0;
        taskInfoPage = 0;
    }

    /**
     * Makes sure the image set the stage's map is drawn with (13..17) is loaded. The loading
     * screen loads every group, so this only reloads one that was released.
     */
    public void loadStageGraphics(int stage) {
        int set = GameData.mapTiles[stage][0][0][3];
        if (controller.isGroupUnloaded(set)) {
            loadImageGroup(set);
        }
    }

    // chapterData holds the stage music of each chapter, which the game screen plays in missions.
    public void loadChapter(int chapter) {
        musicStage = (byte) chapter;
    }

    // Forgets the enemies the last stage had targeted or was hit by.
    public void resetEnemies() {
        focusIndex = -1;
        cursorIndex = -1;
        blocking = false;
        pendingRespawn = false;
    }

    // Forgets the items, talk zones and effect units of the last stage (resetHud renewed the units).
    public void resetItems() {
        hitIndex = -1;
        itemAhead = -1;
        pickupEffect = -1;
        activeZone = -1;
        activeEffect = -1;
    }

    // Menu scenes of type 2 set nothing up in setMenuItem, so there is nothing to step.
    public void updateCardGame() {
    }

    // Start-up: the SMS channel that the purchase screens (34, 35) send through.
    public void loadUi() {
        connectSmsChannel();
    }

    /**
     * Start-up: the city's stages, 0 to 70. Every stage shares the plain stage row, map and layers;
     * its exits are built from GameData.stageLinks, each on its side of the stage (0 left, 1 top, 2
     * right, 3 bottom) with its arrow, leading to the exit of the other stage that leads back, and
     * a door 40 pixels wide at the top. The map frames each stage's area (GameData.areaInfo).
     */
    public void loadMapData() {
        int count = GameData.stageLinks.length;
        GameData.stageInfo = new short[count][];
        GameData.mapTiles = new short[count][][][];
        GameData.layerFlags = new byte[count][];
        GameData.stageAnimators = new short[count][0][];
        GameData.stageEventChance = new byte[count];
        GameData.stageLevels = new byte[count];
        GameData.stageExits = new short[count][][];
        GameData.areaInfo = new short[count][];
        // [side]: x1, y1, x2, y2 and the arrow's place
        short[][] sides = {{0, 100, 16, 300, 4, 180}, {200, 0, 280, 110, 228, 60}, {464, 100, 480, 300, 452, 180},
                {200, 304, 280, 320, 228, 290}};
        for (int s = 0; s < count; s++) {
            GameData.stageInfo[s] = GameData.CITY;
            GameData.mapTiles[s] = GameData.PLAIN_MAP;
            GameData.layerFlags[s] = GameData.ALL_LAYERS;
            GameData.stageLevels[s] = 1;
            int frame = s >= 25 ? 4 + GameData.stageArea[s] : s == 9 ? 10 : s < 3 ? s : 3;
            GameData.areaInfo[s] = new short[]{0, 0, 0, 0, 0, 0, 0, 0, (short) frame};
            byte[] links = GameData.stageLinks[s];
            GameData.stageExits[s] = new short[links.length / 2][];
            for (int k = 0; k < links.length; k += 2) {
                int zone = links[k];
                if (zone < 0) {
                    short x = (short) (links[k + 1] * 10);
                    GameData.stageExits[s][k / 2] = new short[]{0, x, 0, (short) (x + 40), 110, -1, -1, (short) -zone, 1,
                            (short) (x + 8), 60};
                } else {
                    int back = 0;
                    while (GameData.stageLinks[zone][back] != s) {
                        back += 2;
                    }
                    short[] side = sides[links[k + 1]];
                    GameData.stageExits[s][k / 2] = new short[]{0, side[0], side[1], side[2], side[3], (short) (back / 2),
                            (short) zone, 0, links[k + 1], side[4], side[5]};
                }
            }
        }
    }

    // Start-up: the main menu offers "continue" only when a game is saved.
    public void loadMenus() {
        savedGameExists = hasProgress();
    }

}
