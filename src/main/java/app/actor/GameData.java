package app.actor;

/**
 * The game's shared tables, as public static fields. The animation tables are filled at run time
 * by GameState's loaders from the .data resources; the others hold the game's static content.
 */
public class GameData {

    /** [npc][animation][entry][frame, ticks], from the npc .data files. */
    public static short[][][][] npcAnimations;
    /** [animation][entry][frame, ticks], from effect.data. */
    public static short[][][] effectAnimations;
    /** [row][entry][frame, ticks], from prop.data. */
    public static short[][][] propAnimations;
    /** [area][animation][entry][frame, ticks], from the a.data files. */
    public static short[][][][] areaAnimations;

    /** (area, animation) pair of each Animator animation id. */
    public static byte[] animPairs = {0, 0, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8, 0, 9, 0, 10, 0, 11, 0, 12, 0, 13, 0, 14, 0, 15, 0, 16, 0, 17, 0, 18, 0, 19, 0, 20, 0, 21, 0, 22, 0, 23, 0, 24, 0, 25, 0, 26, 0, 27, 0, 28, 0, 29, 0, 30, 0, 31, 0, 32, 0, 33, 0, 34, 0, 35, 0, 36, 0, 37, 0, 38, 0, 39};
    /** Per form: its kind, the previous form kept for action 13, and its walking step. */
    public static byte[] formKind;
    public static byte[] formPrev;
    public static byte[] stepDist;
    /** Per kind: its slot. */
    public static byte[] kindSlot;
    /** [form][action]: the moveSeq row of the action, or -1 for none. */
    public static byte[][] soundTable;
    /** [row][step]: the x step of each tick of an action. */
    public static byte[][] moveSeq;
    /** Per prop row: its kind, its box and which ways it may move. */
    public static byte[] kindTable;
    public static short[][] boxBounds;
    public static boolean[][] canMoveTable;

    /**
     * Filled by GameState's loaders: module rectangles [image][module][x, y, w, h] (m<n>.data),
     * and the frames [frame][part][module, transform, x, y, image] of npcs, effects, areas and
     * props, with the npc frame rectangles and boxes. The constructor allocates the outer arrays
     * of the per-npc and per-area tables.
     */
    public static short[][][] modules;
    public static short[][][] npcFrameRects;
    public static short[][][] npcBoxes;
    public static short[][][][] npcFrames;
    public static short[][][] effectFrames;
    public static short[][][][] areaFrames;
    public static short[][][] propFrames;
    /** [npc][animation]: the actionSlots row of the animation, or -1. */
    public static byte[][] npcAnimationSlots;

    /** Npc file names, and the image groups each npc's frames draw from (row 21 effects, 22 props). */
    public static String[] npcNames = {"n0", "n1", "n2", "n3", "n4", "n5", "n6", "n7", "n8", "n9", "n10", "n11", "n12", "n13", "n14", "n15", "n16", "n17", "n18", "n19", "n20"};
    public static byte[][] imageIds = {{2}, {2}, {2}, {2}, {2}, {2}, {2}, {2}, {2}, {2}, {2}, {2}, {2}, {2}, {2}, {2}, {2}, {2}, {2}, {2}, {2}, {21}, {22}};
    /** [row]: npc, animation, then values the npc loader writes. */
    public static byte[][] actionSlots = new byte[0][8];
    /** [set][part][module, transform, x, y, image]: board, strip and card pieces. */
    public static short[][][] boardParts = {{{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}};

    /** Text files read by loadLines. */
    public static String[] sideTexts;
    public static String[] tipTexts;
    public static String[] titleTexts;
    public static String[] roomNames;
    public static String[] dialogTexts;
    public static String[] longWordTexts;
    public static String[] winTexts;
    public static String[] techTexts;
    public static String[] pauseTexts;
    public static String[] infoTexts;
    public static String[] helpTexts;
    public static String[] gambleTexts;

    /** Per form: target priority, form after a throw, thrown item per frame event, hit reactions. */
    public static byte[] formPriority;
    public static byte[] formAfterThrow;
    public static byte[][] projectileIndex;
    public static short[][] projectileData;
    public static byte[][] hitReactions;
    /** Per kind. */
    public static byte[] killValues;

    /** Per stage: its row, actors, movers, animators, exits and values. */
    public static short[][] stageInfo;
    public static short[][][] stageActors;
    public static short[][][] stageMovers;
    public static short[][][] stageAnimators;
    public static short[][][] stageExits;
    public static byte[] stageEventChance;
    public static byte[] stageLevels;
    public static byte[] stageArea;
    public static byte[][] missionStages;
    public static short[][] cueTable;
    public static byte[][] guideSteps;
    public static byte[] hintSlots;
    public static short[][] medalGoals;
    public static byte[][] actionTable;
    public static short[] levelThresholds;
    public static byte[] dropChance;
    public static short[] dropEffectPos;
    public static byte[] hudOffsets;

    /** Per task: kind, requirement and rewards (4 per task), medals; rates per difficulty. */
    public static byte[] slotKinds;
    public static int[] taskRewards;
    public static byte[] medalRewards;
    public static int[] rewardMultipliers;
    public static int[] rewardPercent;
    public static int[] difficultyRates;
    public static byte[][] mapNodes;

    /** Menus and scenes. */
    public static byte[][] menuTable;
    public static short[][] menuOffsets;
    public static byte[] menuAnim;
    public static short[][] spriteLayouts;
    public static byte[][] spriteIds;
    public static short[] menuPositions;
    public static int scrollStep = 0;
    public static int minCameraX = 0;
    public static String[] chapterOptions;
    public static byte[] tableEntries;
    public static String[] optionLabels;
    public static String[] soundNames;
    public static byte[] rotationTable;
    public static String[] menuTexts;
    /** [dialog][0..4 header, 5.. signed dialogTexts ids]. */
    public static short[][] unitTable;
    public static byte[] unitSprites;

    /** Shop, upgrades and statistics. */
    public static String[][] shopItems;
    public static int[][] shopPrices;
    public static int[][] upgradeCosts;
    public static byte[] currentStats;
    public static byte[] savedStats;
    public static byte[] defaultStats;
    public static short[][] upgradeTable;
    public static int[][] bonusPercents;
    public static byte[] skillLevels;
    public static byte[] defaultSkillLevels;
    public static short[][] skillParams = {{2, 10, 10, 10}, {2, 10, 10, 10}, {2, 10, 10, 10}, {2, 10, 10, 10}, {2, 10, 10, 10}, {2, 10, 10, 10}};
    public static short[] attackParams = {100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10};
    public static short[] defenseParams = {5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1};
    public static short[] itemParams = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static short[] requirementTable;
    public static int[] costTable;

    /** Scene layers [scene][layer][piece][_, x, y, image set, frame, animated] and which layers show. */
    public static short[][][][] mapTiles;
    public static byte[][] layerFlags;
    /** Canvas tables. */
    public static short[][][] markers;
    public static short[][] areaInfo;
    public static short[][][] mapRects;
    public static short[][] mapIcons;
    public static byte[][] areaTasks;
    public static byte[][] missionResults;
    public static byte[][] dialogSpeakers;
    public static String[][] dialogLines;
    public static byte[] taskFinished;
    public static int[] rewardAmounts;
    public static short[][] helpPages;
    public static byte[][] stageLayouts;
    public static int[] tabX;
    public static int[] taskLabelColors;

    /** Other texts. */
    public static String[] taskTexts;
    public static String[] trainingTexts;
    public static String[] taskLabels;
    public static String[] areaNames;
    public static String[] menuLabels = {"新的开始", "继续游戏", "QQ积分", "更多游戏", "游戏设置", "游戏帮助", "关于", "退出游戏"};
    public static String[] itemNames;
    public static String[] storyLines;
    public static String[] wishes;
    public static String[] stageNames;
    public static String[] skillNames;
    public static String[] tabNames;
}
