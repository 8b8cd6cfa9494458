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
    // The npcs' kinds are the canvas's names: forms 6 to 10 and 18 to 20 are kind 1, 11 to 17 the
    // kinds 2 to 8 in turn.
    public static byte[] formKind = {0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 3, 4, 5, 6, 7, 8, 1, 1, 1};
    public static byte[] formPrev = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public static byte[] stepDist = {4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
    /** Per kind: its slot. */
    public static byte[] kindSlot = {0, 1, 1, 1, 1, 1, 1, 1, 1};
    /** [form][action]: the moveSeq row of the action, or -1 for none. */
    private static final byte[] NO_MOVES = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public static byte[][] moveSeqRows = {NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES};
    /** [row][step]: the x step of each tick of an action. */
    public static byte[][] moveSeq = {{0}};
    /** Per prop row: its weapon, its box and its flags (solid, drawn in the list, breakable, pickable). */
    // Row 4 is the drink (picked up), row 8 the crate that a swing starts and that turns into row
    // 12 and leaves a drink; the others are plain props.
    public static byte[] propWeapons = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static short[][] boxBounds = {{-16, -48, 16, 0}, {-16, -48, 16, 0}, {-16, -48, 16, 0}, {-16, -48, 16, 0}, {-8, -16, 8, 0}, {-16, -48, 16, 0}, {-16, -48, 16, 0}, {-16, -48, 16, 0}, {-16, -48, 16, 0}, {-16, -48, 16, 0}, {-16, -48, 16, 0}, {-16, -48, 16, 0}, {-16, -48, 16, 0}};
    private static final boolean[] NO_FLAGS = {false, false, false, false};
    public static boolean[][] propFlags = {NO_FLAGS, NO_FLAGS, NO_FLAGS, NO_FLAGS, {false, false, false, true}, NO_FLAGS, NO_FLAGS, NO_FLAGS, {false, false, true, false}, NO_FLAGS, NO_FLAGS, NO_FLAGS, NO_FLAGS, NO_FLAGS};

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
    // Row 14 is the dodge (action 11) and row 18 the finisher (the third attack, action 10) of
    // form 0; the other rows match no move.
    public static byte[][] actionSlots = {{-1, -1, 0, 0, 0, 0, 0, 0}, {-1, -1, 0, 0, 0, 0, 0, 0}, {-1, -1, 0, 0, 0, 0, 0, 0}, {-1, -1, 0, 0, 0, 0, 0, 0}, {-1, -1, 0, 0, 0, 0, 0, 0}, {-1, -1, 0, 0, 0, 0, 0, 0}, {-1, -1, 0, 0, 0, 0, 0, 0}, {-1, -1, 0, 0, 0, 0, 0, 0}, {-1, -1, 0, 0, 0, 0, 0, 0}, {-1, -1, 0, 0, 0, 0, 0, 0}, {-1, -1, 0, 0, 0, 0, 0, 0}, {-1, -1, 0, 0, 0, 0, 0, 0}, {-1, -1, 0, 0, 0, 0, 0, 0}, {-1, -1, 0, 0, 0, 0, 0, 0}, {0, 11, 0, 0, 0, 0, 0, 0}, {-1, -1, 0, 0, 0, 0, 0, 0}, {-1, -1, 0, 0, 0, 0, 0, 0}, {-1, -1, 0, 0, 0, 0, 0, 0}, {0, 10, 0, 0, 0, 0, 0, 0}};
    /** [set][part][module, transform, x, y, image]: board, strip and card pieces; set 0 is the menus' background. */
    public static short[][][] boardParts = {{{63, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}, {{0, 0, 0, 0, 20}, {1, 0, 0, 0, 20}, {12, 0, 0, 0, 20}}};

    /** Text files read by loadStrings. */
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
    public static byte[] formPriority = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static byte[] formAfterThrow;
    public static byte[][] projectileIndex = {NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES, NO_MOVES};
    public static short[][] projectileData;
    private static final byte[] HURT = {4, 4, 4, 4, 4, 4, 4};
    public static byte[][] hitReactions = {HURT, HURT, HURT, HURT, HURT, HURT, HURT, HURT, HURT, HURT, HURT, HURT, HURT, HURT, HURT, HURT, HURT, HURT, HURT, HURT, HURT};
    /** Per kind. */
    public static byte[] killValues = {0, 1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * Per stage: its row, actors, movers, animators, exits and values, for the stages 0 to 70 (the
     * zones that the task table names). A new game enters stage 0, the training ground; the faction
     * bases are stages 1 and 9. loadMapData fills the tables that every stage shares: one stage row
     * [width, height, tile set, backdrop, spawn set, layer, flags, kind * 100], the map and its
     * layers; and it builds each stage's exits from stageLinks.
     */
    static final short[] CITY = {480, 320, 13, 0, 0, 0, 0, 100};
    public static short[][] stageInfo;
    /**
     * [stage][actor][form, x, y, type, direction, unused, event code, slot]: spawn arguments. Type 4
     * is an event npc whose code picks its label; stage 0 (the training ground) needs two movers
     * and the training dummy in row 1, and the bases 1 and 9 draw a label over each event npc.
     * Type 2 is a hostile npc (forms 6 to 20 pay money when killed): the zones of the tasks hold
     * the npcs their goals count (formKind gives their kinds) and the npcs their goal zones wait
     * for. Type 3 is the training dummy.
     */
    private static final short[][] BASE_ACTORS = {{6, 100, 200, 4, 0, 0, 20, 0}, {7, 200, 200, 4, 1, 0, 19, 1},
            {6, 300, 200, 4, 0, 0, 27, 2}, {7, 400, 200, 4, 1, 0, 32, 3},
            {8, 420, 260, 4, 0, 0, 29, 4}, {9, 60, 260, 4, 1, 0, 30, 5}};
    public static short[][][] stageActors = {{{6, 300, 200, 4, 0, 0, 31, 0}, {7, 200, 200, 3, 1, 0, 0, 1}, {7, 380, 200, 4, 1, 0, 19, 2}},
            BASE_ACTORS, {}, {}, {}, {}, {}, {}, {}, BASE_ACTORS,
            {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
            {}, {}, {}, {}, {}, {{8, 300, 220, 2, 1, 0, 0, 0}, {9, 400, 250, 2, 1, 0, 0, 1}},
            // 26: three of kind 1 (task 4); 27: kind 2 (task 3); 29: kinds 8 and 7 (tasks 0, 5, 6)
            {{8, 200, 200, 2, 1, 0, 0, 2}, {9, 300, 260, 2, 1, 0, 0, 3}, {10, 400, 230, 2, 1, 0, 0, 4}},
            {{11, 300, 230, 2, 1, 0, 0, 0}}, {}, {{17, 300, 220, 2, 1, 0, 0, 0}, {16, 400, 250, 2, 1, 0, 0, 1}},
            {}, {}, {}, {}, {},
            // 35: kind 4 and two of kind 8 (tasks 7 and 12)
            {{13, 250, 220, 2, 1, 0, 0, 0}, {17, 330, 250, 2, 1, 0, 0, 1}, {17, 410, 210, 2, 1, 0, 0, 2}},
            {}, {}, {}, {},
            // 40: kind 7, four of kind 2 and two of kind 4 (tasks 14 and 16 to 20)
            {{16, 200, 200, 2, 1, 0, 0, 0}, {11, 260, 260, 2, 1, 0, 0, 1}, {11, 320, 210, 2, 1, 0, 0, 2},
                    {11, 380, 250, 2, 1, 0, 0, 3}, {11, 440, 220, 2, 1, 0, 0, 4}, {13, 300, 240, 2, 1, 0, 0, 5},
                    {13, 400, 200, 2, 1, 0, 0, 6}},
            // 42: task 24's; 44: kind 8 (task 23); 48: kind 5 and two of kind 7 (tasks 21, 25, 27)
            {}, {{8, 300, 220, 2, 1, 0, 0, 0}, {9, 400, 250, 2, 1, 0, 0, 1}}, {}, {{17, 300, 230, 2, 1, 0, 0, 0}},
            {}, {}, {}, {{14, 250, 230, 2, 1, 0, 0, 0}, {16, 350, 210, 2, 1, 0, 0, 1}, {16, 420, 250, 2, 1, 0, 0, 2}},
            {}, {}, {}, {},
            // 53: task 31's; 56: form 6 and another (task 29); 59: two of kind 5 (task 30); 60: tasks 28, 32-34
            {{8, 300, 220, 2, 1, 0, 0, 0}, {9, 400, 250, 2, 1, 0, 0, 1}}, {}, {}, {{6, 300, 220, 2, 1, 0, 0, 0}, {8, 400, 250, 2, 1, 0, 0, 1}},
            {}, {}, {{14, 300, 220, 2, 1, 0, 0, 0}, {14, 400, 250, 2, 1, 0, 0, 1}},
            {{8, 300, 220, 2, 1, 0, 0, 0}, {9, 400, 250, 2, 1, 0, 0, 1}},
            // 62 and 64: tasks 37 and 39; 66: three of kind 6 (tasks 35 and 41)
            {}, {{8, 300, 220, 2, 1, 0, 0, 0}, {9, 400, 250, 2, 1, 0, 0, 1}}, {},
            {{8, 300, 220, 2, 1, 0, 0, 0}, {9, 400, 250, 2, 1, 0, 0, 1}}, {},
            {{15, 250, 220, 2, 1, 0, 0, 0}, {15, 330, 250, 2, 1, 0, 0, 1}, {15, 410, 210, 2, 1, 0, 0, 2}},
            {}, {}, {}, {}};
    /** [stage][mover][prop row, x, y, mirrored, speed]. */
    public static short[][][] stageMovers = {{{8, 160, 120, 0, 0}, {0, 420, 120, 0, 0}}, {}, {}, {}, {}, {}, {}, {}, {}, {},
            {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
            {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
            {}, {}, {}, {}, {}, {}, {}, {}, {}};
    /** [stage][animator][animation, x, y, front]. */
    public static short[][][] stageAnimators;
    /**
     * [stage][exit][_, x1, y1, x2, y2, entry, zone, code, side, arrow x, arrow y]: side 0 left, 1
     * top, 2 right, 3 bottom; entry is the exit of the zone that the player arrives at. Zone and
     * entry -1 make a door whose code opens a shop (21, 25, 26) or blackjack (24).
     */
    public static short[][][] stageExits;
    /**
     * [stage]: (zone, side) per exit, in exit order, the way the task routes (GameState.zoneTable)
     * and the task starts (missionEntryExits) number the exits; a negative zone is a door of that code at
     * the top, the second byte its left edge in tens of pixels. The training ground 0 leads to the
     * base 1, the street 2 from there to the zones of board area 0 (25 to 29) and holds the four
     * doors; the other areas lie around the city's middle (3 to 20) and the base 9.
     */
    public static byte[][] stageLinks = {{1, 2}, {0, 0, 2, 2, 4, 3}, {25, 2, 1, 0, -21, 4, -24, 14, -25, 24, -26, 34},
            {36, 2, 4, 1}, {1, 1, 6, 2, 3, 3}, {6, 3, 30, 2}, {5, 1, -21, 4, 4, 0, 8, 2}, {9, 1, 8, 3},
            {61, 3, 7, 1, 10, 2, 6, 0}, {7, 3, 11, 2},
            // 10 to 20
            {8, 0, 12, 2, -25, 4}, {12, 3, 9, 0}, {15, 3, 10, 0, 41, 2, 11, 1}, {}, {}, {16, 2, 12, 1}, {18, 2, 15, 0},
            {18, 3, 19, 2}, {16, 0, 17, 1, 19, 2}, {18, 0, 17, 1, 53, 2, 20, 3}, {19, 1, -26, 4},
            // 21 to 29
            {}, {}, {}, {}, {26, 2, 2, 0}, {27, 2, 25, 0}, {28, 2, 26, 0}, {29, 2, 27, 0}, {28, 0},
            // 30 to 40
            {5, 0, 31, 2}, {30, 0, 32, 2}, {31, 0, 33, 2}, {32, 0, 34, 2}, {33, 0, 35, 2}, {34, 0},
            {3, 0, 37, 2, 38, 3}, {36, 0, 39, 2}, {36, 1, 40, 2}, {37, 0, 40, 3, 51, 2}, {39, 1, 38, 0, 52, 2, 51, 3},
            // 41 to 52
            {12, 0, 42, 2}, {41, 0, 43, 2}, {44, 2, 42, 0}, {43, 0, 45, 2}, {46, 2, 44, 0}, {45, 0, 47, 2},
            {48, 2, 46, 0}, {47, 0}, {}, {}, {39, 0, 40, 1}, {40, 0},
            // 53 to 70
            {19, 0, 54, 2}, {56, 2, 53, 0}, {}, {54, 0, 58, 2}, {}, {56, 0, 59, 2}, {58, 0, 60, 2}, {59, 0},
            {62, 2, 8, 1}, {61, 0, 63, 2}, {64, 2, 62, 0}, {65, 2, 63, 0}, {66, 2, 64, 0}, {65, 0},
            {}, {}, {}, {}};
    public static byte[] stageEventChance;
    public static byte[] stageLevels;
    /**
     * [zone]: the area that must be opened (openedHints) before an exit leads into it: the board's
     * area of the tasks that play there (1 for 30 to 35, 2 for 36 to 40, 51 and 52, 3 for 41 to 50,
     * 4 for 53 to 60, 5 for 61 to 70); the bases, the city's middle and area 0 are open.
     */
    public static byte[] stageArea = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 4, 4, 4, 4, 4, 4, 4, 4,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    /**
     * [row][main task, stage], sorted by task: on a main task (0, 7, ..., 35) the last zones before
     * and at its goal, where its npcs are named (taskAvailable); the fourteen rows end with task
     * 35's, whose last row is taskIndex 14 in chapter 2.
     */
    public static byte[][] missionStages = {{0, 28}, {0, 29}, {7, 34}, {7, 35}, {14, 39}, {14, 40}, {21, 47}, {21, 48},
            {28, 59}, {28, 60}, {35, 63}, {35, 64}, {35, 65}, {35, 66}};
    /** [walker scene = menu frame][(tick, dialogue)...]: the dialogues a cut scene opens on its way. */
    public static short[][] cueTable = {{20, 88}, {20, 21}, {30, 90}, {30, 91}};
    /** [training][step]: the guide effect of each step of the eight trainings. */
    public static byte[][] guideSteps = {{0, 0, 0, 0, 0, 0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0, 0, 0}, {0}, {0}, {0, 0}};
    public static byte[] hintSlots;
    public static byte[][] actionTable;
    public static short[] levelThresholds = {0, 5, 10, 20, 40};
    public static byte[] dropChance = {30, 30, 30, 30, 30};
    public static short[] dropEffectPos = {120, 40, 120, 40};
    public static byte[] hitEffectIds = {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};

    /** Per task: kind, requirement and rewards (4 per task), medals; rates per difficulty. */
    public static byte[] taskKinds = {1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0};
    public static int[] taskRewards = {0, 0, 50, 500, 0, 0, 60, 600, 0, 0, 70, 700, 0, 0, 80, 800, 0, 0, 90, 900, 0, 0, 100, 1000, 0, 0, 110, 1100, 1000, 0, 50, 500, 1000, 0, 60, 600, 1000, 0, 70, 700, 1000, 0, 80, 800, 1000, 0, 90, 900, 1000, 0, 100, 1000, 1000, 0, 110, 1100, 2000, 0, 50, 500, 2000, 0, 60, 600, 2000, 0, 70, 700, 2000, 0, 80, 800, 2000, 0, 90, 900, 2000, 0, 100, 1000, 2000, 0, 110, 1100, 3000, 0, 50, 500, 3000, 0, 60, 600, 3000, 0, 70, 700, 3000, 0, 80, 800, 3000, 0, 90, 900, 3000, 0, 100, 1000, 3000, 0, 110, 1100, 4000, 0, 50, 500, 4000, 0, 60, 600, 4000, 0, 70, 700, 4000, 0, 80, 800, 4000, 0, 90, 900, 4000, 0, 100, 1000, 4000, 0, 110, 1100, 5000, 0, 50, 500, 5000, 0, 60, 600, 5000, 0, 70, 700, 5000, 0, 80, 800, 5000, 0, 90, 900, 5000, 0, 100, 1000, 5000, 0, 110, 1100};
    /** Per task: the medals it gives on the hard difficulty. */
    public static byte[] medalRewards = {2, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1};
    /**
     * Per difficulty: the reward in percent of the task's base (the part above 100 is the bonus),
     * and the deposit in percent of its base money, paid on accepting and paid back with the reward.
     */
    public static int[] rewardMultipliers = {100, 120, 150};
    public static int[] rewardPercent = {10, 20, 30};
    public static int[] difficultyRates = {10, 20, 30};
    /**
     * [area][card]: the task board's cards, each the task's first taskTexts index (task * 3).
     * Six areas of seven tasks: the side tasks, then the area's main task (0, 7, ..., 35); area 0 is
     * open, the others open by the paid offers (4 for area 1, 1 for the rest).
     */
    public static byte[][] mapNodes = {{3, 6, 9, 12, 15, 18, 0}, {24, 27, 30, 33, 36, 39, 21}, {45, 48, 51, 54, 57, 60, 42},
            {66, 69, 72, 75, 78, 81, 63}, {87, 90, 93, 96, 99, 102, 84}, {108, 111, 114, 117, 120, 123, 105}};

    /** Menus and scenes. */
    /**
     * [layout][_, group, _, type, frame]: type 0 pages scenePages[frame], type 1 plays walker scene
     * frame. 0 the first visit to the task board, 1 after task 0, 2 prison (task 7), 3 the board
     * once taskClears[7] is set, 4 the choice after task 14 and 5/6 its two answers, 7/8 their pages, 9
     * the board in chapter 2, 10-12 tasks 21 and 28, 16/17 after task 35 in chapter 1/2.
     */
    public static byte[][] menuTable = {{0, 0, 0, 1, 0}, {0, 0, 0, 0, 1}, {0, 0, 0, 0, 2}, {0, 0, 0, 0, 3},
            {0, 0, 0, 1, 1}, {0, 0, 0, 1, 2}, {0, 0, 0, 1, 3}, {0, 0, 0, 0, 4}, {0, 0, 0, 0, 4}, {0, 0, 0, 0, 5},
            {0, 0, 0, 0, 6}, {0, 0, 0, 0, 6}, {0, 0, 0, 0, 6}, {0, 0, 0, 0, 1}, {0, 0, 0, 0, 1}, {0, 0, 0, 0, 1},
            {0, 0, 0, 0, 5}, {0, 0, 0, 0, 5}};
    /** [group][width, height] of a scene's layout. */
    public static short[][] sceneSizes = {{480, 320}};
    /** [walker scene]: the walker the camera follows. */
    public static byte[] followedWalkers = {0, 0, 0, 0};
    /**
     * [walker scene]: count, then (npc, x, y, script) per walker. Scenes 2 and 3 (layouts 5 and 6)
     * restart the walkers of layout 4 with its scripts + 9 and + 18.
     */
    public static short[][] walkerScenes = {{2, 6, 120, 200, 0, 7, 360, 200, 1}, {2, 6, 160, 200, 2, 7, 320, 200, 3}};
    /** Walker scripts: (state, 1 left / 2 right) pairs, a negative state waits that many ticks. */
    private static final byte[] WALK_RIGHT = {0, 2, 1, 2, 1, 2, 1, 2, -40, 0, 0, 2};
    private static final byte[] WALK_LEFT = {0, 1, -30, 0, 1, 1, 1, 1, 0, 1};
    private static final byte[] STAND = {0, 2, -30, 0, 0, 2};
    public static byte[][] walkerScripts = {WALK_RIGHT, WALK_LEFT, STAND, STAND, STAND, STAND, STAND, STAND, STAND,
            STAND, STAND, WALK_RIGHT, WALK_LEFT, STAND, STAND, STAND, STAND, STAND,
            STAND, STAND, WALK_LEFT, WALK_RIGHT, STAND, STAND, STAND, STAND, STAND};
    public static short[] menuPositions = {50, 120, 190};
    public static int scrollStep = 0;
    /** Left limit of the city map's horizontal scroll (handleMove; the vertical one is -112). */
    public static int minCameraX = -120;
    /** The chapter list's rows (only the count is read): the list has chapterOptions.length - 1 rows. */
    public static String[] chapterOptions = {"第一章", "第一章", "第二章", "通关", ""};
    public static byte[] tableEntries;
    public static String[] optionLabels;
    /** The QQ points pages (screen 38): board, PK, rules. */
    public static String[] pointsPageNames = {"QQ游戏积分榜", "QQ手游PK台", "游戏积分规则"};
    public static byte[] rotationTable = {0, 1, 2, 3, 4};
    public static String[] menuTexts;
    /** [dialog][0..4 header, 5.. signed dialogTexts ids]. */
    /**
     * [message][.., 3 portrait (0 none), 4 no speaker header (1), 5.. its dialogTexts lines, a
     * negative id drawn in the lower box]: the messages of screen 30, one line each; the yes/no
     * questions 21, 34 and 82 to 87 show the lines the canvas marks for them.
     */
    public static short[][] messageTable = {
            {0, 0, 0, 0, 1, 100}, {0, 0, 0, 0, 1, 101}, {0, 0, 0, 0, 1, 102}, {0, 0, 0, 0, 1, 103},
            {0, 0, 0, 0, 1, 104}, {0, 0, 0, 0, 1, 105}, {0, 0, 0, 0, 1, 106}, {0, 0, 0, 0, 1, 107},
            {0, 0, 0, 0, 1, 108}, {0, 0, 0, 0, 1, 109}, {0, 0, 0, 0, 1, 110}, {0, 0, 0, 0, 1, 111},
            {0, 0, 0, 0, 1, 112}, {0, 0, 0, 0, 1, 113}, {0, 0, 0, 0, 1, 114}, {0, 0, 0, 0, 1, 115},
            {0, 0, 0, 0, 1, 116}, {0, 0, 0, 0, 1, 117}, {0, 0, 0, 0, 1, 118}, {0, 0, 0, 0, 1, 119},
            {0, 0, 0, 0, 1, 120}, {0, 0, 0, 0, 1, 124}, {0, 0, 0, 0, 1, 122}, {0, 0, 0, 0, 1, 123},
            {0, 0, 0, 0, 1, 124}, {0, 0, 0, 0, 1, 125}, {0, 0, 0, 0, 1, 126}, {0, 0, 0, 0, 1, 127},
            {0, 0, 0, 0, 1, 128}, {0, 0, 0, 0, 1, 129}, {0, 0, 0, 0, 1, 130}, {0, 0, 0, 0, 1, 131},
            {0, 0, 0, 0, 1, 132}, {0, 0, 0, 0, 1, 133}, {0, 0, 0, 0, 1, 165}, {0, 0, 0, 0, 1, 135},
            {0, 0, 0, 0, 1, 136}, {0, 0, 0, 0, 1, 137}, {0, 0, 0, 0, 1, 138}, {0, 0, 0, 0, 1, 139},
            {0, 0, 0, 0, 1, 140}, {0, 0, 0, 0, 1, 141}, {0, 0, 0, 0, 1, 142}, {0, 0, 0, 0, 1, 143},
            {0, 0, 0, 0, 1, 144}, {0, 0, 0, 0, 1, 145}, {0, 0, 0, 0, 1, 146}, {0, 0, 0, 0, 1, 147},
            {0, 0, 0, 0, 1, 148}, {0, 0, 0, 0, 1, 149}, {0, 0, 0, 0, 1, 150}, {0, 0, 0, 0, 1, 151},
            {0, 0, 0, 0, 1, 152}, {0, 0, 0, 0, 1, 153}, {0, 0, 0, 0, 1, 154}, {0, 0, 0, 0, 1, 155},
            {0, 0, 0, 0, 1, 156}, {0, 0, 0, 0, 1, 157}, {0, 0, 0, 0, 1, 158}, {0, 0, 0, 0, 1, 159},
            {0, 0, 0, 0, 1, 160}, {0, 0, 0, 0, 1, 161}, {0, 0, 0, 0, 1, 162}, {0, 0, 0, 0, 1, 163},
            {0, 0, 0, 0, 1, 164}, {0, 0, 0, 0, 1, 165}, {0, 0, 0, 0, 1, 166}, {0, 0, 0, 0, 1, 167},
            {0, 0, 0, 0, 1, 168}, {0, 0, 0, 0, 1, 169}, {0, 0, 0, 0, 1, 170}, {0, 0, 0, 0, 1, 171},
            {0, 0, 0, 0, 1, 172}, {0, 0, 0, 0, 1, 173}, {0, 0, 0, 0, 1, 174}, {0, 0, 0, 0, 1, 175},
            {0, 0, 0, 0, 1, 176}, {0, 0, 0, 0, 1, 177}, {0, 0, 0, 0, 1, 178}, {0, 0, 0, 0, 1, 179},
            {0, 0, 0, 0, 1, 180}, {0, 0, 0, 0, 1, 181}, {0, 0, 0, 0, 1, 214}, {0, 0, 0, 0, 1, 215},
            {0, 0, 0, 0, 1, 216}, {0, 0, 0, 0, 1, 218}, {0, 0, 0, 0, 1, 220}, {0, 0, 0, 0, 1, 222},
            {0, 0, 0, 4, 0, 190, -191, 192, -193}, {0, 0, 0, 3, 0, -194, 195, -196},
            {0, 0, 0, 8, 1, -197}, {0, 0, 0, 4, 1, -198}};
    /** [portrait]: its frame in sprite set 9. */
    public static byte[] portraitFrames = {0, 36, 36, 36, 37, 39, 40, 40, 42};

    /**
     * Shop, upgrades and statistics. shopItems [shop][name, text, ...]: 0 restaurant (five dishes),
     * 1 item shop (the weapons of forms 2 to 5, then the ammo at index 8), 2 nightclub (bonus 0
     * health, 1 attack, 2 speed). shopPrices [0][price, hit points, ...] and [1][price, 0, ...].
     * upgradeCosts [bonus][percent shown per tier 0-2, money per tier, medals per tier].
     */
    public static String[][] shopItems = {
            {"包子", "恢复生命20点。", "炒饭", "恢复生命50点。", "牛排", "恢复生命100点。", "海鲜大餐", "恢复生命200点。", "满汉全席", "恢复生命500点。"},
            {"酒瓶", "换上酒瓶。", "木板", "换上木板。", "水管", "换上水管。", "消防斧", "换上消防斧。", "子弹", "装满手枪子弹。"},
            {"莉莉", "生命上限增加", "安妮", "攻击力增加", "露西", "移动速度："}};
    public static int[][] shopPrices = {{50, 20, 100, 50, 200, 100, 400, 200, 800, 500}, {100, 0, 200, 0, 300, 0, 500, 0, 100, 0}};
    public static int[][] upgradeCosts = {{10, 20, 30, 500, 1000, 2000, 0, 1, 2}, {10, 20, 30, 500, 1000, 2000, 0, 1, 2}, {1, 2, 3, 500, 1000, 2000, 0, 1, 2}};
    public static byte[] currentStats = new byte[6];
    public static byte[] savedStats = new byte[6];
    public static byte[] defaultStats = {0, 0, 0, 0, 0, 0};
    /**
     * [category 0-6 weapons, 7 life][steps, then per step: cost in thousands, medals, value]: the
     * value of the m-th step is at [3 * m] (attack for 0-2 and 6, speed for 3-5, hit points for 7).
     */
    private static final short[] EXPERT = {3, 1, 1, 10, 2, 2, 20, 3, 3, 30};
    private static final short[] EXPERT_SPEED = {3, 1, 1, 5, 2, 2, 6, 3, 3, 7};
    public static short[][] upgradeTable = {EXPERT, EXPERT, EXPERT, EXPERT_SPEED, EXPERT_SPEED, EXPERT_SPEED, EXPERT,
            {4, 1, 1, 50, 2, 2, 100, 3, 3, 150, 4, 4, 200}};
    /**
     * [bonus][level]: percent added by bonus 0 (health) and 1 (weapons); bonus 2 gives the player's
     * walking step (stepDist): the plank's, then faster.
     */
    public static int[][] bonusPercents = {{10, 20, 30}, {10, 20, 30}, {4, 5, 6}};
    public static byte[] skillLevels = new byte[6];
    /** The walking steps of the player's forms 0 to 5 with no bonus. */
    public static byte[] defaultStepDist = {4, 4, 4, 4, 4, 4};
    // Rows 6 and up are the npcs': they hit for 3 more per stage level.
    public static short[][] formAttackParams = {{2, 10, 10, 10}, {2, 10, 10, 10}, {2, 10, 10, 10}, {2, 10, 10, 10}, {2, 10, 10, 10}, {2, 10, 10, 10}, {1, 3, 3, 3}, {1, 3, 3, 3}, {1, 3, 3, 3}, {1, 3, 3, 3}, {1, 3, 3, 3}, {1, 3, 3, 3}, {1, 3, 3, 3}, {1, 3, 3, 3}, {1, 3, 3, 3}, {1, 3, 3, 3}, {1, 3, 3, 3}, {1, 3, 3, 3}, {1, 3, 3, 3}, {1, 3, 3, 3}, {1, 3, 3, 3}};
    public static short[] hpParams = {100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10, 100, 10};
    public static short[] killMoneyParams = {5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1};
    public static short[] killExpParams = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * [weapon * 5 + level + 1]: the proficiency a counter pair must reach for its next level, and
     * the price of that level; entries 35 + level + 1 are life's reputation and price.
     */
    public static short[] requirementTable = {0, 30, 80, 150, 250, 0, 30, 80, 150, 250, 0, 30, 80, 150, 250, 0, 30, 80, 150, 250, 0, 30, 80, 150, 250, 0, 30, 80, 150, 250, 0, 30, 80, 150, 250, 0, 500, 2500, 6000, 10000};
    public static int[] costTable = {0, 200, 500, 1000, 2000, 0, 200, 500, 1000, 2000, 0, 200, 500, 1000, 2000, 0, 200, 500, 1000, 2000, 0, 200, 500, 1000, 2000, 0, 200, 500, 1000, 2000, 0, 200, 500, 1000, 2000, 0, 500, 1000, 2000, 3000};

    /** Scene layers [scene][layer][piece][_, x, y, image set, frame, animated] and which layers show. */
    static final short[][][] PLAIN_MAP = {{{0, 0, 0, 13, 0, 0}}, {}, {}, {}};
    public static short[][][][] mapTiles;
    static final byte[] ALL_LAYERS = {1, 1, 1, 1};
    public static byte[][] layerFlags;
    /** Canvas tables. */
    public static short[][][] markers;
    /**
     * [stage][.., 8 = its frame in mapRects[1], -1 none]: the city map (screen 14); loadMapData
     * gives the training ground, the base 1 and the street frames 0 to 2, the city's middle 3, the
     * board's areas 0 to 5 the frames 4 to 9 and the base 9 frame 10.
     */
    public static short[][] areaInfo;
    /** [1][frame][x, y, w, h]: the areas' frames on the map. */
    public static short[][][] mapRects = {{}, {{20, 190, 100, 60}, {140, 190, 90, 60}, {250, 190, 90, 60}, {140, 100, 90, 70},
            {250, 270, 90, 60}, {20, 100, 100, 70}, {20, 20, 100, 60}, {250, 100, 90, 70}, {250, 20, 90, 60},
            {20, 270, 100, 60}, {140, 20, 90, 60}}};
    /** [icon][frame in set 29, x, y]: shops (11) and task areas (17) on the map. */
    public static short[][] mapIcons = {{11, 280, 200}, {11, 170, 120}, {17, 280, 280}, {17, 60, 110}, {17, 60, 30},
            {17, 280, 110}, {17, 280, 30}, {17, 60, 280}};
    /** The board's cards, as the canvas reads them. */
    public static byte[][] areaTasks = mapNodes;
    public static byte[][] missionResults = {{0}};
    /** [training][step]: the speaker (30: the line centred) and the line of the game's talk overlay, built at loading. */
    public static byte[][] dialogSpeakers;
    public static String[][] dialogLines;
    /** Per task: what opens it, shown on a locked card: 1 a main task, 4 all main tasks, 0 reputation. */
    public static byte[] taskUnlockRules = {1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0};
    /** Per offer: the money it adds besides its item (in thousands) and the medals (onSent). */
    public static int[] rewardAmounts = {2, 1, 2, 0, 0, 1, 0, 1, 5, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static short[][] helpPages = {{0, 1, 2, 3}, {4, 5, 6, 7}};
    /** [row][header, entries...]: stageNames of the chapter list; row 0 chapter 1, 1 chapter 2, the last the cleared game. */
    public static byte[][] stageLayouts = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {9, 10}};
    public static int[] tabX = {50, 120, 190};
    /** [slot]: colour of the label over an event npc (slot from its event code). */
    public static int[] taskLabelColors = {0xfff799, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff};

    /** Other texts. */
    /**
     * Per task: title, introduction and objective (task * 3 + 0, 1, 2); 21 to 23 are task 7's,
     * which doStoryText writes.
     */
    public static String[] taskTexts = {"任务0", "任务0的简介。", "任务0的目标。", "任务1", "任务1的简介。", "任务1的目标。", "任务2", "任务2的简介。",
            "任务2的目标。", "任务3", "任务3的简介。", "任务3的目标。", "任务4", "任务4的简介。", "任务4的目标。", "任务5", "任务5的简介。", "任务5的目标。", "任务6",
            "任务6的简介。", "任务6的目标。", null, null, null, "任务8", "任务8的简介。", "任务8的目标。", "任务9", "任务9的简介。", "任务9的目标。", "任务10",
            "任务10的简介。", "任务10的目标。", "任务11", "任务11的简介。", "任务11的目标。", "任务12", "任务12的简介。", "任务12的目标。", "任务13",
            "任务13的简介。", "任务13的目标。", "任务14", "任务14的简介。", "任务14的目标。", "任务15", "任务15的简介。", "任务15的目标。", "任务16",
            "任务16的简介。", "任务16的目标。", "任务17", "任务17的简介。", "任务17的目标。", "任务18", "任务18的简介。", "任务18的目标。", "任务19",
            "任务19的简介。", "任务19的目标。", "任务20", "任务20的简介。", "任务20的目标。", "任务21", "任务21的简介。", "任务21的目标。", "任务22",
            "任务22的简介。", "任务22的目标。", "任务23", "任务23的简介。", "任务23的目标。", "任务24", "任务24的简介。", "任务24的目标。", "任务25",
            "任务25的简介。", "任务25的目标。", "任务26", "任务26的简介。", "任务26的目标。", "任务27", "任务27的简介。", "任务27的目标。", "任务28",
            "任务28的简介。", "任务28的目标。", "任务29", "任务29的简介。", "任务29的目标。", "任务30", "任务30的简介。", "任务30的目标。", "任务31",
            "任务31的简介。", "任务31的目标。", "任务32", "任务32的简介。", "任务32的目标。", "任务33", "任务33的简介。", "任务33的目标。", "任务34",
            "任务34的简介。", "任务34的目标。", "任务35", "任务35的简介。", "任务35的目标。", "任务36", "任务36的简介。", "任务36的目标。", "任务37",
            "任务37的简介。", "任务37的目标。", "任务38", "任务38的简介。", "任务38的目标。", "任务39", "任务39的简介。", "任务39的目标。", "任务40",
            "任务40的简介。", "任务40的目标。", "任务41", "任务41的简介。", "任务41的目标。"};
    public static String[] trainingTexts;
    /** [slot]: label over an event npc; [0] is rewritten while painting. */
    public static String[] taskLabels = {"", "标签1", "标签2", "标签3", "标签4", "标签5", "标签6"};
    public static String[] areaNames;
    public static String[] menuLabels = {"新的开始", "继续游戏", "QQ积分", "更多游戏", "游戏设置", "游戏帮助", "关于", "退出游戏"};
    /** [action id]: the notice shown when a queued action comes up. */
    public static String[] itemNames = {"提示0", "提示1", "提示2", "提示3", "提示4", "提示5", "提示6", "提示7", "提示8", "提示9", "提示10", "提示11", "提示12", "提示13", "提示14", "提示15", "提示16", "提示17", "提示18", "提示19", "提示20", "提示21", "提示22", "提示23", "提示24", "提示25", "提示26", "提示27", "提示28", "提示29", "提示30", "提示31", "提示32", "提示33", "提示34", "提示35", "提示36", "提示37", "提示38", "提示39", "提示40", "提示41"};
    public static String[] storyLines;
    public static String[] pauseMenuItems = {"继续游戏", "游戏设置", "游戏帮助", "返回标题"};
    public static String[] stageNames = {"第一章", "章节1", "章节2", "第二章", "章节3", "章节4", "最终章", "章节5", "章节6",
            "全部通关", "结局"};
    public static String[] skillNames;
    public static String[] tabNames = {"人物", "技能", "任务"};
}
