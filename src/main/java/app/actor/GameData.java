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
    public static byte[] animPairs;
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
}
