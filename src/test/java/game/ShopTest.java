/*
 * Exercises the street shops and the base trainers through helpers that bring the player to a door
 * or trainer and open its screen. door moves the player below an exit of stage 2 and holds up;
 * talk puts the player on an npc's event box in stage 9 and presses 5. Each test then buys with
 * key -5 and reads the GameState fields a purchase changes, with refused checking the message
 * screen and leave returning to game screen 5. Prices and gains come from the GameData tables
 * rather than written numbers. paint draws each screen off-screen so its drawing code runs too.
 */
package game;

import static game.StartTest.*;
import static game.CityTest.*;
import static org.junit.Assert.*;

import app.actor.GameData;
import app.actor.GameState;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;

/**
 * The shops (restaurant 21, item shop 25, nightclub 26) opened by their doors in the street, and the
 * upgrades (skill 19, life 27, expert 32) opened by talking to their trainers in the base: buying
 * with enough money, refusing without, and a maxed category refusing. Every screen is painted
 * off-screen.
 */
public class ShopTest {

    /** A failed test leaves the game where the next one can start: in the city. */
    @After
    public void backToTheCity() throws Exception {
        backToTheGame();
    }

    static void paint(GameCanvas canvas) {
        // A 240 by 320 image gives the canvas a Graphics without a display; nothing is read back
        // from it.
        canvas.paint(Image.createImage(240, 320).getGraphics());
    }

    /** The street (stage 2), as the gang, who may walk there: below the door of the code, up into it. */
    static GameState door(int code) throws Exception {
        GameCanvas canvas = city();
        GameState s = canvas.state;
        // The level is entered only when the player is elsewhere, so a test already in the street
        // keeps its state.
        if (s.stageIndex != 2) {
            s.chapter = 2;
            s.enterLevel(2);
        }
        // Index 7 of an exit holds its code; if several match, the last one wins, and if none
        // does, assertNotNull below fails.
        short[] door = null;
        for (short[] exit : GameData.stageExits[2]) {
            if (exit[7] == code) door = exit;
        }
        assertNotNull("the street's door of code " + code, door);
        // x is the middle of the span between indices 1 and 3, and y lies 30 below index 4, so
        // holding up walks the player into the exit.
        s.player.x = (door[1] + door[3]) / 2;
        s.player.y = door[4] + 30;
        Thread.sleep(200); // the exits test the box of the last tick
        canvas.keyPressed(-1);
        // The up key stays held until the screen opens or waitFor gives up, and is released either
        // way before the assert.
        boolean opened = waitFor(code);
        canvas.keyReleased(-1);
        assertTrue("the door of code " + code, opened);
        Thread.sleep(200);
        paint(canvas);
        return s;
    }

    /** Ok next to the npc of the event code in the gang's base (stage 9), where the trainers 19, 27 and 32 stand. */
    static GameState talk(int code) throws Exception {
        GameCanvas canvas = city();
        GameState s = canvas.state;
        if (s.stageIndex != 9) {
            s.chapter = 2;
            s.player.hitPoints = s.player.maxHitPoints;
            s.enterLevel(9);
        }
        // Column 0 of an event row is its code; as with doors, the last matching row is kept.
        int found = -1;
        for (int i = 0; i < s.eventTable.length; i++) {
            if (s.eventTable[i][0] == code) found = i;
        }
        // A final copy is needed for the lambda below, because found is reassigned in the loop.
        final int npc = found;
        assertTrue("npc " + code + " stands in the base", npc >= 0);
        short[] r = s.eventTable[npc];
        // The centre of the row's box, whose corners are at columns 1,2 and 3,4.
        s.player.x = (r[1] + r[3]) / 2;
        s.player.y = (r[2] + r[4]) / 2;
        // Talking works only once the game has made this row the active zone on a tick of its own,
        // so the test waits up to 2000 ms for it.
        assertTrue(TrainingTest.until(() -> s.activeZone == npc, 2000));
        press('5');
        assertTrue("talking opens screen " + code, waitFor(code));
        paint(canvas);
        return s;
    }

    /** A refused purchase shows message 86 (money) or 87 (medals); the right soft key goes back. */
    static void refused(GameState s, int message, int screen) throws Exception {
        // The press tries the purchase; with too little, screen 30 opens with message 86 or 87 and
        // nothing is bought.
        press(-5);
        assertTrue("the message", waitFor(30));
        assertEquals(message, s.conversationId);
        press(-7);
        assertTrue("back to the shop", waitFor(screen));
    }

    /**
     * Goes back to game screen 5 with the right soft key and paints the game once.
     */
    static void leave(GameCanvas canvas) throws Exception {
        press(-7);
        assertTrue("the right soft key goes back to the game", waitFor(5));
        paint(canvas);
    }

    @Test
    public void restaurant() throws Exception {
        GameCanvas canvas = city();
        canvas.state.score = 0;
        GameState s = door(21);
        s.player.hitPoints = 10;
        // One press down moves shopItemIndex from 0 to 2: each item takes two entries of its
        // shopPrices row, its price at the index and its gain after it, as the asserts below read
        // [0][2] and [0][3].
        press(-2);
        assertEquals("the second dish", 2, s.shopItemIndex);
        paint(canvas);
        // The shopkeeper's line is checked only after a paint.
        assertEquals("too dear", 5, s.shopkeeperLine);
        refused(s, 86, 21);
        assertEquals(0, s.score);
        assertEquals(10, s.player.hitPoints);
        s.score = 1000;
        press(-5);
        // With a price of 100 and a gain of 50, for example, the score goes from 1000 to 900 and
        // hit points from 10 to 60.
        assertEquals("the price is taken", 1000 - GameData.shopPrices[0][2], s.score);
        assertEquals("hit points restored", 10 + GameData.shopPrices[0][3], s.player.hitPoints);
        paint(canvas);
        // the last dish fills up to the maximum only
        press(-2);
        press(-2);
        // Two more presses step the index from 2 to 4 to 6, the last dish.
        assertEquals(6, s.shopItemIndex);
        press(-5);
        // Hit points end at the maximum, not above it.
        assertEquals(s.player.maxHitPoints, s.player.hitPoints);
        leave(canvas);
    }

    @Test
    public void itemShop() throws Exception {
        GameCanvas canvas = city();
        canvas.state.score = 0;
        GameState s = door(25);
        byte form = s.player.form;
        press(-2);
        assertEquals(2, s.shopItemIndex);
        refused(s, 86, 25);
        assertEquals(0, s.score);
        assertEquals(form, s.player.form);
        s.score = 1000;
        press(-5);
        assertEquals("the price is taken", 1000 - GameData.shopPrices[1][2], s.score);
        assertEquals("the weapon of form 3", 3, s.player.form);
        // Unlike the restaurant, a buy here leaves the shop for the game.
        assertTrue("a purchase goes back to the game", waitFor(5));
        paint(canvas);
        // the ammo is the last item: up from the first wraps to it
        s = door(25);
        press(-1);
        // Up from index 0 wraps to 8, the ammo.
        assertEquals(8, s.shopItemIndex);
        paint(canvas);
        s.bullets = 0;
        int score = s.score;
        press(-5);
        assertEquals(score - GameData.shopPrices[1][8], s.score);
        assertEquals("ammo refilled", s.maxBullets, s.bullets);
        assertTrue(waitFor(5));
    }

    @Test
    public void nightclub() throws Exception {
        GameCanvas canvas = city();
        canvas.state.score = 0;
        canvas.state.bonusScore = 0;
        GameState s = door(26);
        int maxHitPoints = s.player.maxHitPoints;
        // The right key moves across tiers, from 0 to 1.
        press(-4);
        assertEquals("the second tier", 1, s.serviceTier);
        paint(canvas);
        refused(s, 86, 26);
        s.score = 5000;
        // 5000 covers the money but there are no medals, so the refusal turns into message 87.
        refused(s, 87, 26);
        assertEquals(5000, s.score);
        // -1 means no tier bought; the purchase below stores the tier, 1 here.
        assertEquals(-1, s.bonusLevels[0]);
        s.bonusScore = 3;
        press(-5);
        assertEquals(1, s.bonusLevels[0]);
        // Money comes from column 4 and medals from column 7 of upgradeCosts row 0.
        assertEquals(5000 - GameData.upgradeCosts[0][4], s.score);
        assertEquals(3 - GameData.upgradeCosts[0][7], s.bonusScore);
        // Integer percent: a maximum of 150 with 10 percent becomes 150 + 1500 / 100 = 165.
        assertEquals("health bonus", maxHitPoints + maxHitPoints * GameData.bonusPercents[0][1] / 100, s.player.maxHitPoints);
        paint(canvas);
        // the speed item shows its phrase
        press(-2);
        press(-2);
        // Index 4 buys into bonusLevels[2], as index 0 buys into bonusLevels[0].
        assertEquals(4, s.shopItemIndex);
        paint(canvas);
        leave(canvas);
        // From the game, the right soft key opens status screen 18, and another press returns.
        press(-7);
        assertTrue("the status screen", waitFor(18));
        paint(canvas);
        press(-7);
        assertTrue(waitFor(5));
    }

    /** Pixels a tick the player walks right, with the right key held. */
    static double walkSpeed(GameCanvas canvas) throws Exception {
        GameState s = canvas.state;
        s.player.x = 60;
        s.player.y = 200;
        canvas.keyPressed(-4);
        // The first 300 ms let the walk start, so only steady walking is measured.
        Thread.sleep(300);
        int x = s.player.x;
        int ticks = s.stateTicks;
        Thread.sleep(800);
        // Pixels over ticks: 48 pixels in 12 ticks gives 4.0, and counting ticks rather than time
        // keeps the figure independent of the tick rate.
        double speed = (double) (s.player.x - x) / (s.stateTicks - ticks);
        canvas.keyReleased(-4);
        Thread.sleep(200);
        return speed;
    }

    @Test
    public void theNightclubsSpeedMakesThePlayerWalkFaster() throws Exception {
        GameCanvas canvas = city();
        GameState s = door(26);
        leave(canvas);
        double before = walkSpeed(canvas);
        s.score = 10000;
        s.bonusScore = 10;
        s = door(26);
        press(-2);
        press(-2);
        assertEquals("露西: speed", 4, s.shopItemIndex);
        press(-4);
        press(-4);
        assertEquals("the fastest tier", 2, s.serviceTier);
        press(-5);
        assertEquals(2, s.bonusLevels[2]);
        leave(canvas);
        double after = walkSpeed(canvas);
        // The speed must lie within 0.5 of the tier's table value, so that value is a step in
        // pixels a tick, not a percentage.
        assertEquals("the tier's step", GameData.bonusPercents[2][2], after, 0.5);
        assertTrue("faster than " + before, after > before + 1);
    }

    @Test
    public void theSkillListRunsOverTheSevenWeapons() throws Exception {
        GameCanvas canvas = city();
        GameState s = canvas.state;
        s.skillProgress[4] = 0;
        // Tables are indexed skill * 5 + level + 1: 1 for skill 0 at level 0, 11 for skill 2 here,
        // 36 for life as skill 7.
        s.skillProgress[5] = GameData.requirementTable[2 * 5 + 1]; // the bottle's proficiency for its next level
        s.score = 1000;
        s = talk(19);
        // Eight presses over seven weapons leave the cursor at 6 instead of wrapping, unlike the
        // item shop.
        for (int i = 0; i < 8; i++) {
            press(-2);
            Thread.sleep(300);
        }
        assertEquals("down to the last weapon, 终结技", 6, s.selectedSkill);
        paint(canvas);
        for (int i = 0; i < 4; i++) {
            press(-1);
            Thread.sleep(300);
        }
        assertEquals("the bottle", 2, s.selectedSkill);
        press(-5);
        // Weapon k keeps its level at skillProgress[2k] and its proficiency at [2k+1], so the
        // bottle, k = 2, levels at index 4.
        assertEquals("its level", 1, s.skillProgress[4]);
        assertEquals("its price", 1000 - GameData.costTable[2 * 5 + 1], s.score);
        leave(canvas);
    }

    @Test
    public void skillUpgrade() throws Exception {
        GameCanvas canvas = city();
        GameState s = canvas.state;
        s.score = 0;
        s.skillProgress[0] = 0;
        s.skillProgress[1] = 0;
        s = talk(19);
        press(-5);
        assertEquals("熟练度不足", 10, s.shopMessage);
        assertEquals(0, s.skillProgress[0]);
        leave(canvas);
        s.skillProgress[1] = 2 * GameData.requirementTable[1];
        s = talk(19);
        // The bar stops at 66 however far proficiency exceeds the requirement, here by double.
        assertEquals("the bar is full", 66, s.progressFill[0]);
        refused(s, 86, 19);
        assertEquals(0, s.skillProgress[0]);
        assertEquals(0, s.score);
        s.score = 1000;
        press(-5);
        assertEquals("a level", 1, s.skillProgress[0]);
        assertEquals("its price", 1000 - GameData.costTable[1], s.score);
        // A level uses up all proficiency: it restarts at 0, not at the surplus.
        assertEquals("proficiency starts again", 0, s.skillProgress[1]);
        paint(canvas);
        // the next level's cap is the paid offer 2; key 0 ("按０键强制升级") is offer 5
        press(-5);
        assertTrue("the paid offer", waitFor(34));
        assertEquals(2, s.eventKey);
        paint(canvas);
        press(-7);
        assertTrue(waitFor(19));
        assertEquals(1, s.skillProgress[0]);
        // With the cap cleared, key 0 opens offer 5 instead of offer 2.
        s.cleared[0] = true;
        press('0');
        assertTrue(waitFor(34));
        assertEquals(5, s.eventKey);
        press(-7);
        assertTrue(waitFor(19));
        s.cleared[0] = false;
        leave(canvas);
        // a maxed category refuses, and leaving goes on to the QQ points pages
        s.skillProgress[0] = 4;
        s.cleared[0] = true;
        s = talk(19);
        int score = s.score;
        press(-5);
        // Message 13 at level 4 with the cap cleared; money and level stay the same.
        assertEquals(13, s.shopMessage);
        assertEquals(4, s.skillProgress[0]);
        assertEquals(score, s.score);
        paint(canvas);
        press(-7);
        // Leaving a maxed trainer leads to screen 38 instead of the game.
        assertTrue("QQ points", waitFor(38));
        s.cleared[0] = false;
        s.changeScreen(5, 2);
        assertTrue(waitFor(5));
    }

    @Test
    public void lifeUpgrade() throws Exception {
        GameCanvas canvas = city();
        GameState s = canvas.state;
        s.score = 0;
        s.experience = 0;
        s.skillProgress[14] = 0;
        s.expertSteps[7] = 0;
        s = talk(27);
        press(-5);
        assertEquals("声望不足", 10, s.shopMessage);
        assertEquals(0, s.skillProgress[14]);
        leave(canvas);
        // Life levels on experience instead of a weapon's proficiency.
        s.experience = 2 * GameData.requirementTable[36];
        s = talk(27);
        assertEquals("the bar is full", 66, s.progressFill[0]);
        refused(s, 86, 27);
        assertEquals(0, s.skillProgress[14]);
        s.score = 1000;
        press(-5);
        assertEquals("a level", 1, s.skillProgress[14]);
        assertEquals("its price", 1000 - GameData.costTable[36], s.score);
        // The expected maximum for one level is hpParams[0] + hpParams[1], raised by the health
        // bonus percent if a tier is bought; hit points are refilled to it.
        int hp = GameData.hpParams[0] + GameData.hpParams[1];
        if (s.bonusLevels[0] >= 0) hp += hp * GameData.bonusPercents[0][s.bonusLevels[0]] / 100;
        assertEquals("more hit points", hp, s.player.maxHitPoints);
        assertEquals(s.player.maxHitPoints, s.player.hitPoints);
        paint(canvas);
        press(-5);
        assertTrue("the paid offer 6", waitFor(34));
        assertEquals(6, s.eventKey);
        press(-7);
        assertTrue(waitFor(27));
        leave(canvas);
        // level 5 (paid caps): the expert steps for money and medals
        s.skillProgress[14] = 4;
        s.cleared[7] = true;
        s.score = 0;
        s.bonusScore = 0;
        s = talk(27);
        // Level 4 with cleared caps makes the life trainer sell expert steps.
        assertTrue(s.lifeMaxed);
        // Without money or medals the press leaves expertSteps unchanged.
        press(-5);
        assertEquals(0, s.expertSteps[7]);
        s.score = 5000;
        s.bonusScore = 5;
        // The trainer is left and talked to again after the money changes, so the buy is tried on
        // a newly opened screen.
        s.changeScreen(5, 2);
        assertTrue(waitFor(5));
        s = talk(27);
        press(-5);
        assertEquals("an expert step", 1, s.expertSteps[7]);
        // upgradeTable columns: 0 the number of steps, 1 money in thousands, 2 medals, 3 the
        // step's gain; a 2 in column 1 takes 2000.
        assertEquals(5000 - GameData.upgradeTable[7][1] * 1000, s.score);
        assertEquals(5 - GameData.upgradeTable[7][2], s.bonusScore);
        paint(canvas);
        // maxed
        s.expertSteps[7] = GameData.upgradeTable[7][0];
        s.changeScreen(5, 2);
        assertTrue(waitFor(5));
        s = talk(27);
        int score = s.score;
        press(-5);
        assertEquals(13, s.shopMessage);
        assertEquals(score, s.score);
        assertEquals(GameData.upgradeTable[7][0], s.expertSteps[7]);
        paint(canvas);
        press(-7);
        assertTrue("QQ points", waitFor(38));
        s.cleared[7] = false;
        s.skillProgress[14] = 0;
        s.expertSteps[7] = 0;
        s.changeScreen(5, 2);
        assertTrue(waitFor(5));
    }

    @Test
    public void expertUpgrade() throws Exception {
        GameCanvas canvas = city();
        GameState s = canvas.state;
        s.score = 0;
        s.bonusScore = 0;
        s.skillProgress[0] = 0;
        s.expertSteps[0] = 0;
        s = talk(32);
        press(-5);
        assertEquals("the skill is not maxed", 10, s.shopMessage);
        leave(canvas);
        s.skillProgress[0] = 4;
        s = talk(32);
        press(-5);
        assertTrue("the expert caps are the paid offer 3", waitFor(34));
        assertEquals(3, s.eventKey);
        press(-7);
        assertTrue(waitFor(32));
        // Opening the caps by hand stands in place of paying offer 3.
        s.available[0] = true;
        refused(s, 86, 32);
        s.score = 5000;
        s.changeScreen(5, 2);
        assertTrue(waitFor(5));
        s = talk(32);
        refused(s, 87, 32);
        assertEquals(0, s.expertSteps[0]);
        assertEquals(5000, s.score);
        // the same shortage on row 3 (木板), whose level is skillProgress[6]
        s.skillProgress[6] = 4;
        s.available[3] = true;
        s.expertSteps[3] = 0;
        for (int i = 0; i < 3; i++) {
            press(-2);
            Thread.sleep(300);
        }
        assertEquals(3, s.selectedSkill);
        refused(s, 87, 32);
        for (int i = 0; i < 3; i++) {
            press(-1);
            Thread.sleep(300);
        }
        s.bonusScore = 5;
        s.changeScreen(5, 2);
        assertTrue(waitFor(5));
        s = talk(32);
        press(-5);
        assertEquals("an expert step", 1, s.expertSteps[0]);
        assertEquals(5000 - GameData.upgradeTable[0][1] * 1000, s.score);
        assertEquals(5 - GameData.upgradeTable[0][2], s.bonusScore);
        // Level 5 attack is formAttackParams[0][1] plus four levels of [0][0] plus the first
        // step's upgradeTable[0][3], then raised by the attack bonus percent.
        int attack = GameData.formAttackParams[0][1] + 4 * GameData.formAttackParams[0][0] + GameData.upgradeTable[0][3];
        if (s.bonusLevels[1] >= 0) attack += GameData.bonusPercents[1][s.bonusLevels[1]] * attack / 100;
        assertEquals("the attack of level 5 and the first expert step", attack, s.attackValues[0][0]);
        paint(canvas);
        // row 3's step is the plank form's walking step
        for (int i = 0; i < 3; i++) {
            press(-2);
            Thread.sleep(300);
        }
        press(-5);
        assertEquals(1, s.expertSteps[3]);
        // The step writes its gain into stepDist[3], the plank form's walking step.
        assertEquals(GameData.upgradeTable[3][3], GameData.stepDist[3]);
        for (int i = 0; i < 3; i++) {
            press(-1);
            Thread.sleep(300);
        }
        s.expertSteps[0] = GameData.upgradeTable[0][0];
        s.changeScreen(5, 2);
        assertTrue(waitFor(5));
        s = talk(32);
        int score = s.score;
        press(-5);
        assertEquals(13, s.shopMessage);
        assertEquals(score, s.score);
        press(-7);
        assertTrue("QQ points", waitFor(38));
        // Closes the caps and resets levels so later tests at trainer 32 start from the same
        // state.
        s.available[0] = false;
        s.skillProgress[0] = 0;
        s.expertSteps[0] = 0;
        s.expertSteps[3] = 0;
        s.changeScreen(5, 2);
        assertTrue(waitFor(5));
    }
}
