package app.actor;

public class Mover extends Actor {

    public Mover() {
        paused = false;
        canUp = false;
        canDown = false;
        canLeft = false;
        canRight = false;
        ended = true;
        turnedBack = false;
        loopsLeft = 1;
        frameTimer = -1;
        frameIndex = -1;
        dir = 0;
        reverse = 0;
        minX = 0;
        minY = 0;
        maxX = 0;
        maxY = 0;
        normalSpeed = false;
        fastSpeed = false;
        slowSpeed = false;
        kind3 = 0;
        kind = 2;
    }

    /**
     * i is the movement table row, j the starting frame, k and l the position, i1 nonzero for
     * mirrored, j1 the speed mode.
     */
    public void start(int i, int j, int k, int l, int i1, int j1) {
        x = k;
        y = l;
        paused = false;
        frameIndex = j;
        frameTimer = GameData.propAnimations[i][j][1];
        active = true;
        dir = i;
        reverse = i1;
        loopsLeft = 1;
        reverse = i1;
        int k1 = i;
        // Rows above 13 share the permission row of entry 0.
        if (i > 13) {
            k1 = 0;
        }
        canUp = GameData.canMoveTable[k1][0];
        canDown = GameData.canMoveTable[k1][1];
        canLeft = GameData.canMoveTable[k1][2];
        canRight = GameData.canMoveTable[k1][3];
        ended = false;
        turnedBack = false;
        // When mirrored the box is flipped around x: bounds [-2, 10] at x=100 give 90..102 instead
        // of 98..110.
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
        kind3 = GameData.kindTable[i];
    }

    public void advance() {
        // ended is set after the last loop, so advance does nothing until start runs again.
        if (ended || !active || paused && loopsLeft == 0) {
            return;
        }
        if (frameTimer <= 0) {
            if (++frameIndex >= GameData.propAnimations[dir].length) {
                loopsLeft--;
                // After the last loop the row moves 4 entries on; row 13 is exempt and keeps
                // looping.
                if (loopsLeft == 0 && dir != 13) {
                    dir += 4;
                    ended = true;
                    canLeft = false;
                    turnedBack = true;
                }
                frameIndex = 0;
                frameTimer = GameData.propAnimations[dir][0][1];
                return;
            }
            frameTimer = GameData.propAnimations[dir][frameIndex][1];
        }
        frameTimer--;
    }

    public boolean paused;
    public boolean canUp;
    public boolean canDown;
    public boolean canLeft;
    public boolean canRight;
    public boolean ended;
    public boolean turnedBack;
    public byte loopsLeft;
    public int frameTimer;
    public int frameIndex;
    public int dir;
    public int reverse;
    public short minX;
    public short minY;
    public short maxX;
    public short maxY;
    public boolean normalSpeed;
    public boolean fastSpeed;
    public boolean slowSpeed;
    public byte kind3;
}
