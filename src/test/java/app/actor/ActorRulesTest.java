/*
 * Unit checks for the actor classes Player, Walker, Mover, Enemy and Animator, each driven
 * directly through its own tick method with no game loop. The @Before method replaces the shared
 * static tables in GameData with tiny uniform ones, so every frame lasts one tick and counts come
 * out exact. Each test then starts an actor, steps it a known number of times and asserts the
 * fields that result.
 */
package app.actor;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ActorRulesTest {

    /** Every action of form 0 and every animation: two entries of one tick each. */
    private static short[][] twoSteps() {
        return new short[][] {{0, 1}, {1, 1}};
    }

    @Before
    public void tables() {
        // Sixteen actions for the single form and 32 animations, the latter shared by effects,
        // props and area 0, all made of two one-tick frames.
        short[][][] actions = new short[16][][];
        short[][][] animations = new short[32][][];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = twoSteps();
        }
        for (int i = 0; i < animations.length; i++) {
            animations[i] = twoSteps();
        }
        GameData.npcAnimations = new short[][][][] {actions};
        GameData.effectAnimations = animations;
        GameData.propAnimations = animations;
        GameData.areaAnimations = new short[][][][] {animations};
        GameData.animPairs = new byte[64];
        GameData.formKind = new byte[] {0};
        GameData.kindSlot = new byte[] {0};
        GameData.formPrev = new byte[] {0};
        GameData.stepDist = new byte[] {3};
        GameData.moveSeqRows = new byte[1][16];
        java.util.Arrays.fill(GameData.moveSeqRows[0], (byte) -1);
        GameData.moveSeq = new byte[][] {{}};
        GameData.propWeapons = new byte[32];
        GameData.boxBounds = new short[32][];
        for (int i = 0; i < 32; i++) {
            GameData.boxBounds[i] = new short[] {-2, -4, 10, 0};
        }
        GameData.propFlags = new boolean[14][4];
    }

    private Player spawnPlayer() {
        Player p = new Player();
        p.maxHitPoints = 100;
        p.spawn(0, 0, 0, 5, 0, 50, 60);
        return p;
    }

    @Test
    public void playerTakesOnlyActionsOfHigherPriority() {
        Player p = spawnPlayer();
        p.update(1);
        assertEquals(1, p.action);
        // Once action 8 is taken, actions 1 and 12 leave it in place, while 6 replaces it.
        p.update(8);
        assertEquals(8, p.action);
        p.update(1);
        p.update(12);
        assertEquals(8, p.action);
        p.update(6);
        assertEquals(6, p.action);
    }

    @Test
    public void playerWalksByItsStepDistance() {
        Player p = spawnPlayer();
        p.update(1);
        // stepDist[0] is 3, so one walking update moves x from 50 to 53; restorePosition brings
        // back the x held before that update.
        assertEquals(53, p.x);
        p.restorePosition();
        assertEquals(50, p.x);
    }

    @Test
    public void runningOutOfTimeForcesActionSixOnce() {
        Player p = spawnPlayer();
        // Zero hit points make the next update force action 6 and leave the ground; a second
        // update leaves tickLeft unchanged, so the forced action is not restarted.
        p.hitPoints = 0;
        p.update(0);
        assertEquals(6, p.action);
        assertEquals(p.tickMax - 1, p.tickLeft);
        assertFalse(p.onGround);
        p.update(0);
        assertEquals(p.tickMax - 1, p.tickLeft);
    }

    @Test
    public void walkerFollowsItsScriptAndHoldsDuringAPause() {
        Walker w = new Walker();
        // walk right, wait 3 ticks, stand
        w.start(0, 10, 20, new byte[] {1, 2, -3, 0, 0, 0});
        // Three ticks reach x 19; the -3 entry then holds x and keeps state 1 for three ticks, and
        // the following tick sets state 0.
        for (int i = 0; i < 3; i++) {
            w.tick(0);
        }
        assertEquals(19, w.x);
        for (int i = 0; i < 3; i++) {
            w.tick(0);
        }
        assertEquals("no step while paused", 19, w.x);
        assertEquals(1, w.state);
        w.tick(0);
        assertEquals(0, w.state);
        for (int i = 0; i < 3 && !w.done; i++) {
            w.tick(0);
        }
        assertTrue(w.done);
        assertEquals(1, w.frameIndex);
    }

    @Test
    public void moverLoopsOnceThenMovesFourRowsOn() {
        Mover m = new Mover();
        m.start(1, 0, 100, 50, 1, 0);
        // The box {-2,-4,10,0} mirrored about x 100 gives minX 100 - 10 = 90 and maxX 100 + 2 =
        // 102.
        assertEquals("mirrored box", 90, m.minX);
        assertEquals(102, m.maxX);
        m.advance();
        assertEquals("ended until the caller clears it", 0, m.frameIndex);
        m.ended = false;
        // From row 1, four advances reach row 5 and set both ended and justEnded; row 13 below
        // keeps its row and does not end over eight advances.
        for (int i = 0; i < 4; i++) {
            m.advance();
        }
        assertEquals(5, m.propRow);
        assertTrue(m.ended);
        assertTrue(m.justEnded);

        Mover kept = new Mover();
        kept.start(13, 0, 0, 0, 0, 0);
        kept.ended = false;
        for (int i = 0; i < 8; i++) {
            kept.advance();
        }
        assertEquals(13, kept.propRow);
        assertFalse(kept.ended);
    }

    /**
     * Counts step calls until done, capped at maxSteps, so a result equal to the cap means the
     * enemy never finished.
     */
    private static int cyclesUntilDone(Enemy e, int maxSteps) {
        int steps = 0;
        while (!e.done && steps < maxSteps) {
            e.step();
            steps++;
        }
        return steps;
    }

    @Test
    public void enemyRunsItsRepeatCount() {
        Enemy twice = new Enemy();
        twice.start(0, 0, 0, 0, 2, 0, 1);
        // With 2 in the fifth argument the enemy is done after six steps and drawn behind; -1
        // there runs past the 100-step cap.
        assertEquals(6, cyclesUntilDone(twice, 100));
        assertTrue(twice.drawnBehind);

        Enemy forever = new Enemy();
        forever.start(0, 0, 0, 0, -1, 0, 2);
        assertEquals(100, cyclesUntilDone(forever, 100));

        Enemy still = new Enemy();
        still.start(0, 1, 0, 0, 0, 0, 0);
        still.step();
        assertEquals(1, still.frameIndex);
        assertEquals(1, still.frameTimer);
    }

    @Test
    public void animatorHoldsItsLastFrameAndTurns() {
        Animator a = new Animator();
        a.start(3, 0, 0, 0, 0);
        // Animation 3 has two frames, so four steps wrap it back to frame 0 without it ever
        // counting as finished.
        for (int i = 0; i < 4; i++) {
            a.step();
        }
        assertEquals("others wrap", 0, a.frameIndex);
        assertFalse(a.finished);

        a.start(22, 0, 5, 6, 9);
        a.turn(true);
        assertEquals("no turn before the end", 22, a.animId);
        for (int i = 0; i < 4; i++) {
            a.step();
        }
        assertTrue(a.finished);
        assertEquals(1, a.frameIndex);
        // Animation 22 stops on its last frame; turn(true) switches it to 21 only once finished,
        // keeping x 5 and param 9, while turn(false) changes nothing.
        a.turn(false);
        assertEquals(22, a.animId);
        a.turn(true);
        assertEquals(21, a.animId);
        assertEquals(9, a.param);
        assertEquals(5, a.x);
    }
}
