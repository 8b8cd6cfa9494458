/*
 * Animates a prop that has a hit box. start reads the prop row's frames, flags, bounds and weapon
 * from GameData, and leaves ended set, so advance does nothing until a caller clears it. After
 * that, one pass through the row moves it to the row four higher and marks it ended; row 13 is
 * exempt and keeps looping. advance leaves the box as start set it, even after the row changes.
 */
package app.actor;

public class Mover extends Actor {

    public Mover() {
        paused = false;
        solid = false;
        inDrawList = false;
        breakable = false;
        pickable = false;
        ended = true;
        justEnded = false;
        loopsLeft = 1;
        frameTimer = -1;
        frameIndex = -1;
        propRow = 0;
        reverse = 0;
        minX = 0;
        minY = 0;
        maxX = 0;
        maxY = 0;
        normalSpeed = false;
        fastSpeed = false;
        slowSpeed = false;
        weaponIndex = 0;
        kind = 2;
    }

    /**
     * i is the prop row, j the starting frame, k and l the position, i1 nonzero for
     * mirrored, j1 the speed mode.
     */
    public void start(int i, int j, int k, int l, int i1, int j1) {
        x = k;
        y = l;
        paused = false;
        frameIndex = j;
        frameTimer = GameData.propAnimations[i][j][1];
        active = true;
        propRow = i;
        reverse = i1;
        loopsLeft = 1;
        reverse = i1;
        int flagRow = i;
        // Rows above 13 share the flag row of entry 0.
        if (i > 13) {
            flagRow = 0;
        }
        solid = GameData.propFlags[flagRow][0];
        inDrawList = GameData.propFlags[flagRow][1];
        breakable = GameData.propFlags[flagRow][2];
        pickable = GameData.propFlags[flagRow][3];
        ended = true;
        justEnded = false;
        // Mirroring reflects the box about x: with x 100 and bounds -5 and 10, normal gives 95 to
        // 110, mirrored 90 to 105.
        if (reverse == 0) {
            minX = (short) (x + GameData.boxBounds[i][0]);
            maxX = (short) (x + GameData.boxBounds[i][2]);
        } else {
            minX = (short) (x - GameData.boxBounds[i][2]);
            maxX = (short) (x - GameData.boxBounds[i][0]);
        }
        minY = (short) (y + GameData.boxBounds[i][1]);
        maxY = (short) (y + GameData.boxBounds[i][3]);
        normalSpeed = j1 == 0;
        fastSpeed = j1 == 1;
        slowSpeed = j1 == 2;
        weaponIndex = GameData.propWeapons[i];
    }

    public void advance() {
        // A paused prop stops only after its loops are used up; while loops remain it keeps
        // animating.
        if (ended || !active || paused && loopsLeft == 0) {
            return;
        }
        if (frameTimer <= 0) {
            if (++frameIndex >= GameData.propAnimations[propRow].length) {
                loopsLeft--;
                // With loopsLeft 1, row 2 finishing its last frame switches to row 6 at frame 0,
                // clears breakable and raises justEnded.
                if (loopsLeft == 0 && propRow != 13) {
                    propRow += 4;
                    ended = true;
                    breakable = false;
                    justEnded = true;
                }
                frameIndex = 0;
                frameTimer = GameData.propAnimations[propRow][0][1];
                return;
            }
            frameTimer = GameData.propAnimations[propRow][frameIndex][1];
        }
        frameTimer--;
    }

    public boolean paused;
    public boolean solid;
    public boolean inDrawList;
    public boolean breakable;
    public boolean pickable;
    public boolean ended;
    public boolean justEnded;
    public byte loopsLeft;
    public int frameTimer;
    public int frameIndex;
    public int propRow;
    public int reverse;
    public short minX;
    public short minY;
    public short maxX;
    public short maxY;
    public boolean normalSpeed;
    public boolean fastSpeed;
    public boolean slowSpeed;
    public byte weaponIndex;
}
