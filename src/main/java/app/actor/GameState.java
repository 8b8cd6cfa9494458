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
import app.view.GameView;
import game.GameCanvas;
import game.GameMIDlet;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Implements SendListener and keeps a private SmsSender, with package-private flags waitingReply
 * and replyOk next to it.
 */
public class GameState implements SendListener {
   /**
    * A byte runs from -128 to 127, so adding 1 to 127 wraps this count to -128 rather than
    * reaching 128.
    */
   public byte pressCount = 0;
   public Scene scene;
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
    */
   public Random random = null;
   public int screenWidth;
   public int screenHeight;
   public int centerX;
   public int centerY;
   public GameCanvas gameCanvas;
   public GameMIDlet midlet;
   /**
    * Typed GameView, kept separate from gameCanvas, which is typed GameCanvas.
    */
   public GameView canvas;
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
    * These are blank final ints: each must be given exactly one value during construction and
    * cannot change after that. Because they are not static, every instance carries its own copy.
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
    * Blank final bytes, fixed once set during construction; each must fall in -128 to 127.
    */
   public final byte dirUp;
   public final byte dirDown;
   public final byte dirLeft;
   public byte selectedItem;
   /**
    * Unlike the final byte codes on either side, turnRight and turnNone are not final and can be
    * reassigned at any time.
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
   public final byte soundIndex;
   public final byte unitNone;
   public final byte unitNormal;
   public final byte unitElite;
   public final byte unitBoss;
   public final byte unitMinion;
   public final byte unitGuard;
   public final byte unitScout;
   public final byte unitHealer;
   public final byte unitMage;
   public int lastScene;
   public int heroTile;
   public int selectedSlot;
   public int fallbackScreen;
   public int pendingScene;
   public int eventId;
   /**
    * Stays null until an array is assigned, so flagsArray and countArray need allocating before
    * any element is read.
    */
   boolean[] flagsArray;
   boolean bonusUnlocked;
   int[] countArray;
   public String[] labelTexts;
   public String[] hintTexts;
   public String[] messages;
   private byte[] readBuffer;
   public byte musicTrack;
   public byte soundState;
   public byte volumeLevel;
   private byte[] soundData;
   public int playerState;
   /**
    * An MMAPI Player passes through its realized and prefetched states before it plays, and
    * close() frees it for good, so a closed Player must be replaced rather than restarted.
    */
   private Player player;
   public boolean soundEnabled;
   public int volume;
   /**
    * The MMAPI VolumeControl takes levels from 0 to 100 and clamps values outside that range.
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
   private int recordId;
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
   public int focusIndex;
   private int[] airStates;
   private byte[] attackLevels;
   private int[] groundStates;
   public int activeRow;
   public int caseIndex;
   public int activeCol;
   public int frameIndex;
   /**
    * Each short is limited to -32768 through 32767, and each level of this three-level array is
    * allocated on its own.
    */
   public short[][][] bounds;
   public byte betStep;
   public byte bgVariant;
   public byte betLevel;
   public byte betLevels;
   public byte fontStyle;
   public byte cursorStyle;
   public byte cardStyle;
   public boolean weaponMode;
   public boolean[] cardDealt;
   public int pendingAction;
   public int nextState;
   public int currentBet;
   public byte[] handCards;
   public byte[] dealerHand;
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
   public byte waveIndex;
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
   public Sprite[] sprites;
   public Sprite[] projectiles;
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
   public Sprite[] markers;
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
   public boolean[] achievements;
   /**
    * startTime is a long and elapsedTime an int, so storing a difference of the two in elapsedTime
    * needs an explicit narrowing cast.
    */
   public long startTime;
   public int elapsedTime;
   public int[] timerStarts;
   public int[] timerDurations;
   public byte timerCount;
   public boolean timerRunning;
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
   public boolean autoSave;
   public boolean extraAttack;
   public boolean autoCombo;
   public byte[] comboKeys;
   public byte comboStep;
   public short[][][] comboTable;
   public int comboTimer;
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
   public Particle[] particles;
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
   public byte maxLevelShown;
   public boolean awaitingItem;
   public byte listMode;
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
    * final fixes only the spawnFlags reference, so its elements can still be changed.
    */
   public final int tileCount;
   public final byte[] spawnFlags;
   public byte jumpStage;
   public byte shakeTimer;
   public int[] waveXs;
   public byte climbState;
   public byte[][] waveFrames;
   public short[] itemIds;
   public int actionDepth;
   public byte frameCount;
   public byte frameTotal;
   public boolean stateChanged;
   public int stageIndex;
   public int selectedRow;
   public int focusedSprite;
   public int hitSprite;
   public byte optionIndex;
   public byte[][] pathOffsets;
   public byte soundSlot;
   public boolean cursorFlag;
   public byte matchOffset;
   public boolean disabled;
   public int fallbackScene;
   public int fallbackPhase;
   public int savedOffset;
   public int returnZone;
   public int returnX;
   public int returnY;
   public byte lastZone;
   public byte lastKind;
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
   public byte reportState;
   public byte eventKey;
   public boolean busy;
   private byte[] scratch;
   public byte mood;
   public int delay;
   byte[] dealOrder;
   public int[][] drawList;
   public short[][] stageEvents;
   public short[][] tileMap;
   public byte[][] frameTable;
   public byte[][] frameAnim;
   public byte[][] subMenuData;
   /**
    * A three-level jagged byte array: each zone and each row in it is a separate array and may
    * have a different length.
    */
   public byte[][][] zoneTable;
}
