/*
 * Runs an area animation at a fixed point: start maps an animation id to a group and variant of
 * frame data, step counts down each frame's duration and moves to the next, and turn swaps a
 * finished animation for its paired partner.
 */
package app.actor;

public class Animator extends Actor {

    public Animator() {
        kind = 4;
    }

    public void start(int i, int j, int k, int l, int i1) {
        x = k;
        y = l;
        // Two bytes per id: id 3 reads its group from entry 6 and its variant from entry 7.
        group = GameData.animPairs[i * 2];
        variant = GameData.animPairs[i * 2 + 1];
        frameIndex = j;
        frameTimer = GameData.areaAnimations[group][variant][j][1];
        active = true;
        animId = i;
        param = i1;
        holdsLastFrame = animId == 7 || animId == 8 || animId == 21 || animId == 22;
        finished = false;
    }

    public void step() {
        if (!active || finished) {
            return;
        }
        // Index 1 of each frame entry is its tick count; on wrap the return skips the decrement,
        // so frame 0 gets its full count.
        if (frameTimer <= 0) {
            if (++frameIndex >= GameData.areaAnimations[group][variant].length) {
                if (holdsLastFrame) {
                    finished = true;
                    frameIndex = GameData.areaAnimations[group][variant].length - 1;
                } else {
                    frameIndex = 0;
                    frameTimer = GameData.areaAnimations[group][variant][0][1];
                }
                return;
            }
            frameTimer = GameData.areaAnimations[group][variant][frameIndex][1];
        }
        frameTimer--;
    }

    public void turn(boolean flag) {
        // Acts only once a hold animation has finished; flag picks 21 or 7, otherwise 22 or 8, and
        // the swap keeps position and param.
        if (!finished) {
            return;
        }
        if (animId == 22 && flag) {
            start(21, 0, x, y, param);
        } else if (animId == 21 && !flag) {
            start(22, 0, x, y, param);
        }
        if (animId == 8 && flag) {
            start(7, 0, x, y, param);
        } else if (animId == 7 && !flag) {
            start(8, 0, x, y, param);
        }
    }

    public int frameTimer = -1;
    public int frameIndex = -1;
    public int animId;
    public byte group;
    public byte variant;
    public int param;
    public boolean holdsLastFrame;
    public boolean finished;
}
