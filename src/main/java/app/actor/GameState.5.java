/*
 * Holds the running game state, including the player, camera offsets, menu cursors, currencies and
 * the per-category level and upgrade counters, and reacts to numeric input codes by changing
 * fields and calling changeScreen with a screen number. The three shop handlers read per-slot
 * arrays (enemyAlive, fogData, fogShort, costs), which prepareSlots, prepareSingleSlot and
 * updateAvailability rebuild. Each handler then sets buttonState to a code from 10 to 13.
 * recalcStats derives attack, defence, item and skill values from stageIndex, difficulty,
 * counters, mpArray and bonusLevels. It also writes the shared GameData.skillLevels table, so
 * every holder of GameData sees its result.
 */
package app.actor;
import java.util.Vector;
import app.sms.SendListener;
import game.GameCanvas;

public class GameState implements SendListener {
    public GameCanvas canvas2;
    /**
     * Starts as -1 at every index except 4 and 10, which start at zero.
     */
    public byte[] achievementCounts = {-1, -1, -1, -1, 0, -1, -1, -1, -1, -1, 0, -1};
    public final int levelCount;
    boolean actionDone;
    public byte[] cellStates;
    public final byte dirDown;
    public final byte dirLeft;
    public final byte dirRight;
    public final byte dirUp;
    public final byte dirCenter;
    public final byte colMax;
    public int lastScene;
    public int fallbackScreen;
    private byte[] menuItems;
    public int menuCursor2;
    public Player player;
    private int delayTicks;
    public boolean busy;
    public int hp;
    private byte[][] enemyKinds;
    public int lvlCount;
    public int direction;
    /**
     * handleMove keeps this between GameData.minCameraX and 0.
     */
    public int cameraLimitX;
    /**
     * handleMove keeps this between -112 and 0.
     */
    public int frameIndex;
    public int frameDelay;
    final byte actionCode;
    public int stageIndex;
    public int bottomEdge;
    public int cursorPos;
    public boolean pendingRespawn;
    public int activeRow;
    public int activeCol;
    public int frameIndex2;
    public int score;
    public int experience;
    /**
     * When mpArray[1] is above zero, recalcStats lowers this to lastItem2 if it exceeds that cap.
     */
    public byte dashCharge;
    public int level;
    public int chapterBonus;
    public int actionCount;
    public int boardLeft;
    public int eventId2;
    public byte chapter;
    public byte eventLimit;
    public byte difficulty;
    /**
     * handleCounter op 6 replaces this with 42 entries of -1. startStage reads flags[row * 7] for
     * rows 0 to 5 and flags[7].
     */
    public int[] flags;
    /**
     * Read in pairs per category c: counters[c * 2] is the level, which the shop caps at 4, and
     * counters[c * 2 + 1] is the progress measured against that level's requirement. The top slot
     * uses entries 14 and 15, and entry 12 also feeds every costs2 value.
     */
    public int[] counters;
    /**
     * Number of upgrade steps bought per category, bounded by GameData.upgradeTable[c][0].
     * Category 7 belongs to the single top slot.
     */
    public int[] mpArray;
    public int bonusScore;
    private final byte dealerStep;
    private final byte maxStages;
    /**
     * Slot currently selected in the shop, kept between 0 and baseHp by keys 0 and 1.
     */
    public byte backColor;
    public byte category;
    public byte baseHp;
    /**
     * Per-slot flag that the shop handlers test before buying. Each prepare method reallocates it,
     * with baseHp + 1 entries or with one entry.
     */
    public boolean[] enemyAlive;
    public boolean extended;
    public int[] costs;
    /**
     * Progress-bar fill for each slot, from 0 to 66.
     */
    public byte[] fogData;
    /**
     * Requirement that each slot's progress is compared against.
     */
    public short[] fogShort;
    public Enemy[] effects2;
    public Enemy[] items;
    public boolean lobbyMode;
    public int[] attackStats;
    public int[] defenseStats;
    public int[] itemBonuses;
    /**
     * Rows of three derived values. Rows 0 to 5 scale with each category's level, and later rows
     * scale with the stage base value.
     */
    public int[][] animationFrames;
    public int[] costs2;
    public boolean busy3;
    public byte hintState;
    /**
     * Set by the shop handlers: 12 means buyable, 11 means short of currency, 10 means not yet
     * available and 13 means maxed. setPhase first seeds it from experience.
     */
    public byte buttonState;
    public byte cardIndex;
    public byte chipIndex;
    public byte hintState2;
    public byte menuCursor;
    public boolean dialogOpen;
    public byte phase;
    public byte subPhase;
    public byte lastItem2;
    public byte mode;
    public boolean bossMode;
    public byte[] buffer;
    public boolean[] activeKeys;
    public byte[] targetX;
    public byte frameCode;
    public boolean hold;
    /**
     * Entry -1 means no bonus. recalcStats applies entries 0, 1 and 2 as percentage or fixed
     * bonuses.
     */
    public byte[] bonusLevels;
    public int colorFrame;
    public Vector itemList;
    public byte animFrame;
    public Walker[] areas;
    public byte actionFlag;
    public int musicTrack;
    public int battleCount;
    public boolean autoPlay;
    public boolean alive;
    public byte blockTimer;
    public boolean confirming;
    public boolean climbing;
    public byte frameCount;
    public byte frameCount2;
    public int stageIndex2;
    public boolean disabled;
    /**
     * Zone and position stored for a return. handleLevelStart and handleMenuCursor restore from
     * these in boss mode.
     */
    public int returnZone;
    public int returnX;
    public int returnY;
    public boolean[] cleared;
    public boolean[] available;
    public int cooldown;
    private byte[] scratch;

    /**
     * Acts only on trigger 5. It always switches to screen 5 first, then may open a menu chosen by
     * eventId2. Because 7, 21 and 28 are distinct, at most one menu opens. lastScene is set to 5
     * before each openMenu call.
     */
    private void checkEventTrigger(int trigger) {
        if (trigger == 5) {
            changeScreen(5, 2);
            // Event 7 opens its menu only when buffer[14] equals 30.
            if (eventId2 == 7 && buffer[14] == 30) {
                lastScene = 5;
                openMenu(2);
            }

            if (eventId2 == 21) {
                lastScene = 5;
                openMenu(chapter == 1 ? 11 : 10);
            }

            if (eventId2 == 28) {
                lastScene = 5;
                openMenu(12);
            }
        }
    }

    /**
     * Directions 0 to 3 shift one of the two offsets by frameDelay and clamp it. For example,
     * frameIndex -100 with frameDelay 20 and dir 1 gives -120, which is clamped to -112. Codes 6
     * and 10 leave for screen 5, and other codes only update hold.
     */
    private void handleMove(int dir) {
        // hold is true only while the direction code is 4, and false for every other code,
        // including 6 and 10.
        hold = dir == 4;
        switch(dir) {
            case 0:
                actionDone = true;
                frameIndex += frameDelay;
                // The upper clamp at 0 means that, for example, -10 plus 20 becomes 0 rather than
                // 10.
                if (frameIndex > 0) {
                    frameIndex = 0;
                }
                break;
            case 1:
                actionDone = true;
                frameIndex -= frameDelay;
                if (frameIndex < -112) {
                    frameIndex = -112;
                }
                break;
            case 2:
                actionDone = true;
                cameraLimitX += frameDelay;
                if (cameraLimitX > 0) {
                    cameraLimitX = 0;
                }
                break;
            case 3:
                actionDone = true;
                cameraLimitX -= frameDelay;
                if (cameraLimitX < GameData.minCameraX) {
                    cameraLimitX = GameData.minCameraX;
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
            if (this.player.timer <= 0) {
                this.player.timer = 50;
                this.player.tickLeft = 50;
                // hero is the same object as this.player, so both assignments change one Player.
                Player hero = this.player;
                this.player.action = 0;
                hero.defaultAction = 0;
                this.player.update(this.player.defaultAction);
            }

            this.delayTicks = 11;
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
            // The normal path only sets loop mode. The boss or confirming path clears bonusLevels
            // and re-enters the stored return zone.
            if (!this.bossMode && !this.confirming) {
                setLoopMode(this.chapter == 1);
            } else {
                for(i = 0; i < this.bonusLevels.length; ++i) {
                    this.bonusLevels[i] = -1;
                }

                if (this.confirming) {
                    this.returnZone = 0;
                }

                // An out-of-range return zone switches loop mode on, but enterLevel is still
                // called with returnZone.
                if (this.returnZone < 0 || this.returnZone >= GameData.zoneTable.length) {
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
                this.bossMode = false;
                this.confirming = false;
                this.blockTimer = -1;
            }

            this.recalcStats();
            this.player.timerReset = this.attackStats[0];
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

            this.loadStage(this.eventId2);
            // Example: eventId2 10 in chapter 2 gives 1 + 3 + 8 = 12. Each chapter spans a block
            // of 8 codes, and seven of them are used.
            this.frameCode = (byte)(1 + this.eventId2 % 7 + 8 * (this.chapter - 1));
            this.score -= 50;
            this.actionCount = 0;
            // When the 50-point charge pushes score below zero, score is clamped to 0 and the
            // timer is refilled to its full timerReset. Otherwise the timer is set to 50.
            if (this.score < 0) {
                this.score = 0;
                this.player.timer = this.player.timerReset;
            } else {
                this.player.timer = 50;
            }

            this.clearHand();
            this.doStoryText(false);
            // With key 17 active the game stays in boss mode. Otherwise it returns to screen 5 and
            // enters state 7 when the timer is under 100 and the cooldown has expired.
            if (this.activeKeys[17]) {
                this.bossMode = true;
                this.applyKeys();
            } else {
                changeScreen(5, 2);
                if (this.player != null && this.player.timer < 100 && this.cooldown <= 0) {
                    this.setState(7);
                }
            }

        }
    }

    /**
     * Ops 2 and 3 step frameCount down or up through 0 to frameCount2 and wrap. For example, with
     * frameCount2 3, stepping down from 0 gives -1, which wraps to 3. Op 6 restarts the game from
     * a fixed position and fresh flags.
     */
    private void handleCounter(int op) {
        int i;
        if (op == 2) {
            --this.frameCount;
            if (this.frameCount < 0) {
                this.frameCount = this.frameCount2;
            }
        } else if (op == 3) {
            ++this.frameCount;
            if (this.frameCount > this.frameCount2) {
                this.frameCount = 0;
            }
        }

        if (op == 6) {
            this.player.x = 80;
            this.player.y = 150;
            this.stageIndex = 0;
            this.player.timer = this.player.timerReset;
            this.player.form = 0;
            this.player.prevForm = 1;
            this.eventId2 = -1;
            // Records 5 or 4 according to the chapter being left. This has to run before chapter
            // is reset to 1 on the next line.
            this.cellStates[8] = (byte)(this.chapter == 1 ? 5 : 4);
            this.chapter = 1;
            this.eventLimit = 41;
            this.flags = null;
            this.flags = new int[42];

            for(i = 0; i < this.flags.length; ++i) {
                this.flags[i] = -1;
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
            --this.menuCursor2;
            if (this.menuCursor2 < 0) {
                this.menuCursor2 = this.menuItems.length - 1;
            }
        } else if (key == 3) {
            ++this.menuCursor2;
            if (this.menuCursor2 >= this.menuItems.length) {
                this.menuCursor2 = 0;
            }
        } else if (key == 5 || key == 4) {
            int i;
            changeScreen(this.menuItems[this.menuCursor2], this.menuCursor2 == 0 ? 2 : 0);
            // Choosing screen 15 restores the stored return position in boss mode, unless key 17
            // is active, then clears the bonus levels and the hand.
            if (this.menuItems[this.menuCursor2] == 15) {
                if (this.bossMode && !this.activeKeys[17]) {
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
     * Ignored while busy3 is set. Availability and price are read at slot backColor, while the
     * level and progress that change are those at category. buttonState is refreshed at the end,
     * except when a confirm key returns early into state 2.
     */
    private void handleItemAction(int key) {
        if (!this.busy3) {
            switch(key) {
                case 0:
                    // backColor is a byte, so stepping below 0 gives -1 and is clamped back.
                    // setMood runs only when the selection really moved, with +6 for left and -6
                    // for right.
                    --this.backColor;
                    if (this.backColor < 0) {
                        this.backColor = 0;
                    } else {
                        this.setMood(0, 6);
                    }
                    break;
                case 1:
                    ++this.backColor;
                    if (this.backColor > this.baseHp) {
                        this.backColor = this.baseHp;
                    } else {
                        this.setMood(0, -6);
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
                    if (this.counters[this.category * 2] >= 1 && !this.cleared[this.category]) {
                        this.setState(2);
                        return;
                    }

                    if (this.enemyAlive[this.backColor]) {
                        // A purchase raises the level, charges the slot price, resets progress to
                        // 0, and then rebuilds stats and slot arrays. The buttonState checks below
                        // therefore read the fresh arrays.
                        if (this.score >= this.costs[this.backColor]) {
                            ++this.counters[this.category * 2];
                            this.score -= this.costs[this.backColor];
                            this.counters[this.category * 2 + 1] = 0;
                            this.recalcStats();
                            this.prepareSlots();
                        }

                        // Message 86 appears when the level is below 4 and progress has met the
                        // requirement, but score is below costs at index category.
                        if (this.counters[this.category * 2] < 4 && this.counters[this.category * 2 + 1] >= this.fogShort[this.category] && this.score < this.costs[this.category]) {
                            this.showMessage(86);
                        }
                    }
                    break;
                case 6:
                    // Leaving with the category maxed stores computeScore in hp, writes progress
                    // and goes to screen 38. Otherwise it goes back to screen 5. layoutItems runs
                    // in both cases.
                    if (this.counters[this.category * 2] >= 4) {
                        this.hp = this.computeScore();
                        this.writeProgress();
                        changeScreen(38, 2);
                    } else {
                        changeScreen(5, 2);
                    }

                    this.layoutItems();
                    break;
                case 14:
                    if (this.counters[this.category * 2] > 0 && this.counters[this.category * 2] < 4 && this.cleared[this.category]) {
                        this.setState(5);
                    }
            }

            // Priority order: 12 when affordable and available. Otherwise 11 when too expensive,
            // and then 10 when unavailable, which is checked second and so wins. 13 for a maxed
            // level overrides all. For example, score 500 against cost 800 on an unavailable slot
            // ends at 10.
            if (this.score >= this.costs[this.backColor] && this.enemyAlive[this.backColor]) {
                this.buttonState = 12;
            } else {
                if (this.score < this.costs[this.backColor]) {
                    this.buttonState = 11;
                }

                if (!this.enemyAlive[this.backColor]) {
                    this.buttonState = 10;
                }
            }

            if (this.counters[this.category * 2] >= 4) {
                this.buttonState = 13;
            }

        }
    }

    /**
     * The message id is stored as a byte in animFrame before the menu is entered.
     */
    private void showMessage(int msg) {
        this.animFrame = (byte)msg;
        this.actionFlag = 0;
        this.enterMenu();
    }

    /**
     * Buys upgrade steps for categories whose level is capped. The cost of the next step is read
     * before the switch and again for backColor afterwards. If no button branch matches,
     * buttonState keeps its previous value.
     */
    private void handleSlotAction(int key) {
        if (!this.busy3) {
            int scoreCost = 0;
            short bonusCost = 0;
            // upgradeTable rows: [0] level count, then per level: cost in thousands, bonus cost, stat gain
            if (this.mpArray[this.category] < GameData.upgradeTable[this.category][0]) {
                // Example: with mpArray at 1, the cost is read at index 4 and the bonus cost at
                // index 5. A table value of 3 means 3000 score. When the category is maxed, both
                // costs stay 0.
                scoreCost = GameData.upgradeTable[this.category][this.mpArray[this.category] * 3 + 1] * 1000;
                bonusCost = GameData.upgradeTable[this.category][this.mpArray[this.category] * 3 + 2];
            }

            switch(key) {
                case 0:
                    --this.backColor;
                    if (this.backColor < 0) {
                        this.backColor = 0;
                    } else {
                        this.setMood(0, 6);
                    }
                    break;
                case 1:
                    ++this.backColor;
                    if (this.backColor > this.baseHp) {
                        this.backColor = this.baseHp;
                    } else {
                        this.setMood(0, -6);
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
                    if (this.mpArray[this.category] >= 0 && this.counters[this.category * 2] >= 4 && !this.available[this.category]) {
                        this.setState(3);
                        return;
                    }

                    // The deduction here does no affordability check of its own. It relies on
                    // updateAvailability having set enemyAlive only when both score and bonusScore
                    // covered the step, and it calls updateAvailability again afterwards to
                    // refresh the flags.
                    if (this.enemyAlive[this.backColor]) {
                        this.score -= scoreCost;
                        this.bonusScore -= bonusCost;
                        ++this.mpArray[this.category];
                        this.recalcStats();
                        this.updateAvailability();
                    } else if (this.counters[this.category] >= 4 && this.mpArray[this.category] < GameData.upgradeTable[this.category][0]) {
                        // When buying is not possible, a shortage of score shows message 86 first.
                        // Only when score suffices does a shortage of bonusScore show 87.
                        if (this.score < GameData.upgradeTable[this.category][this.mpArray[this.category] * 3 + 1] * 1000) {
                            this.showMessage(86);
                        } else if (this.bonusScore < GameData.upgradeTable[this.category][this.mpArray[this.category] * 3 + 2]) {
                            this.showMessage(87);
                        }
                    }
                    break;
                case 6:
                    if (this.mpArray[this.category] >= GameData.upgradeTable[this.category][0]) {
                        this.hp = this.computeScore();
                        this.writeProgress();
                        changeScreen(38, 2);
                    } else {
                        changeScreen(5, 2);
                    }

                    this.layoutItems();
                    break;
                case 14:
                    if (this.counters[this.category * 2] >= 4 && this.mpArray[this.category] < GameData.upgradeTable[this.category][0] && this.available[this.category]) {
                        this.setState(5);
                    }
            }

            // The costs are recomputed for the selected slot, so the button reflects backColor
            // rather than category.
            if (this.mpArray[this.backColor] < GameData.upgradeTable[this.backColor][0]) {
                scoreCost = GameData.upgradeTable[this.backColor][this.mpArray[this.backColor] * 3 + 1] * 1000;
                bonusCost = GameData.upgradeTable[this.backColor][this.mpArray[this.backColor] * 3 + 2];
            }

            if (this.mpArray[this.backColor] >= GameData.upgradeTable[this.backColor][0]) {
                this.buttonState = 13;
            } else if (this.score >= scoreCost && this.bonusScore >= bonusCost && this.enemyAlive[this.backColor]) {
                this.buttonState = 12;
            } else if (this.counters[this.backColor * 2] >= 4 && (this.score < scoreCost || this.bonusScore < bonusCost)) {
                this.buttonState = 11;
            } else if (!this.enemyAlive[this.backColor]) {
                this.buttonState = 10;
            }

        }
    }

    /**
     * Shop logic for the single top slot. It uses counters 14 and 15, upgrade row 7 and slot index
     * 0 of the arrays built by prepareSingleSlot, and it is not gated by busy3. While extended is
     * false, levels are bought with costs[0]. Once extended is true, upgrade steps are bought with
     * both currencies.
     */
    private void handleTopAction(int key) {
        int scoreCost = 0;
        short bonusCost = 0;
        if (this.mpArray[7] < GameData.upgradeTable[7][0]) {
            scoreCost = GameData.upgradeTable[7][this.mpArray[7] * 3 + 1] * 1000;
            bonusCost = GameData.upgradeTable[7][this.mpArray[7] * 3 + 2];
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
                if (this.counters[14] >= 1 && !this.cleared[7]) {
                    this.setState(6);
                    return;
                }

                // lobbyMode marks that a purchase happened, so the timer is refilled to the new
                // timerReset after recalcStats. prepareSingleSlot then clears it again.
                // recalcStats and prepareSingleSlot run even when the score was too low.
                if (this.enemyAlive[0]) {
                    if (!this.extended) {
                        if (this.score >= this.costs[0]) {
                            ++this.counters[14];
                            this.counters[15] = 0;
                            this.score -= this.costs[0];
                            this.lobbyMode = true;
                        } else {
                            this.showMessage(86);
                        }
                    } else {
                        this.score -= scoreCost;
                        this.bonusScore -= bonusCost;
                        ++this.mpArray[7];
                        this.lobbyMode = true;
                    }

                    this.recalcStats();
                    if (this.lobbyMode) {
                        this.player.timer = this.player.timerReset;
                    }

                    this.prepareSingleSlot();
                } else if (this.extended && this.counters[14] >= 4 && this.mpArray[7] < GameData.upgradeTable[7][0]) {
                    if (this.score < GameData.upgradeTable[7][this.mpArray[7] * 3 + 1] * 1000) {
                        this.showMessage(86);
                    } else if (this.bonusScore < GameData.upgradeTable[7][this.mpArray[7] * 3 + 2]) {
                        this.showMessage(87);
                    }
                }
                break;
            case 6:
                // Either four levels or four upgrade steps send the player to the summary screen
                // 38.
                if (this.counters[14] >= 4) {
                    this.hp = this.computeScore();
                    this.writeProgress();
                    changeScreen(38, 2);
                } else if (this.mpArray[7] >= 4) {
                    this.hp = this.computeScore();
                    this.writeProgress();
                    changeScreen(38, 2);
                } else {
                    changeScreen(5, 2);
                }

                this.layoutItems();
                break;
            case 14:
                if (this.counters[14] > 0 && this.counters[14] < 4 && this.cleared[7]) {
                    this.setState(5);
                }

                if (this.counters[14] >= 4 && this.mpArray[7] < GameData.upgradeTable[7][0] && this.cleared[7]) {
                    this.setState(5);
                }
        }

        // Before the extension, the button works as in handleItemAction against costs[0]. After
        // it, upgrade costs decide, and 13 marks the last step bought.
        if (!this.extended) {
            if (this.score >= this.costs[0] && this.enemyAlive[0]) {
                this.buttonState = 12;
            } else {
                if (this.score < this.costs[0]) {
                    this.buttonState = 11;
                }

                if (!this.enemyAlive[0]) {
                    this.buttonState = 10;
                }
            }

            if (this.counters[14] >= 4) {
                this.buttonState = 13;
            }
        } else if (this.mpArray[7] >= GameData.upgradeTable[7][0]) {
            this.buttonState = 13;
        } else if (this.score >= scoreCost && this.bonusScore >= bonusCost && this.enemyAlive[0]) {
            this.buttonState = 12;
        } else {
            if (this.score < scoreCost || this.bonusScore < bonusCost) {
                this.buttonState = 11;
            }

            if (!this.enemyAlive[0]) {
                this.buttonState = 10;
            }
        }

    }

    /**
     * Must run after counters, mpArray, bonusLevels, stageIndex or difficulty change. The shop
     * handlers and handleLevelStart call it for that reason.
     */
    public void recalcStats() {
        int[] offsets = {0, 3, 5};
        // difficulty must be 0, 1 or 2 to index offsets. For example, a stage level of 10 at
        // difficulty 2 gives a base of 15.
        int base = GameData.stageLevels[this.stageIndex] + offsets[this.difficulty];

        int i;
        // Index 0 is skipped in these loops because attackStats[0] is computed separately below,
        // and index 0 of the other two arrays is left untouched.
        for(i = 1; i < this.attackStats.length; ++i) {
            this.attackStats[i] = this.index2d(GameData.attackParams[i * 2], base, GameData.attackParams[2 * i + 1]);
        }

        for(i = 1; i < this.defenseStats.length; ++i) {
            this.defenseStats[i] = this.index2d(GameData.defenseParams[i * 2], base, GameData.defenseParams[2 * i + 1]);
        }

        for(i = 1; i < this.itemBonuses.length; ++i) {
            this.itemBonuses[i] = this.index2d(GameData.itemParams[i * 2], base, GameData.itemParams[2 * i + 1]);
        }

        // Example: attackParams 100 and 20 with counters[14] at 2 give 140. A 10 percent bonus
        // then adds 14 for 154, and integer division drops any fraction.
        this.attackStats[0] = GameData.attackParams[0] + this.counters[14] * GameData.attackParams[1];
        if (this.mpArray[7] > 0) {
            // upgradeTable[c][3 * m] is the stat gain of the m-th step bought, because step k
            // occupies entries 3k+1 to 3k+3.
            this.attackStats[0] += GameData.upgradeTable[7][3 * this.mpArray[7]];
        }

        if (this.bonusLevels[0] >= 0) {
            this.attackStats[0] += this.attackStats[0] * GameData.bonusPercents[0][this.bonusLevels[0]] / 100;
        }

        for(i = 0; i < 6; ++i) {
            // Rows 0 to 5 use the category level counters[i * 2] as their index. Every costs2
            // entry uses counters[12].
            this.animationFrames[i][0] = this.index2d(GameData.skillParams[i][1], this.counters[i * 2], GameData.skillParams[i][0]);
            this.animationFrames[i][1] = this.index2d(GameData.skillParams[i][2], this.counters[i * 2], GameData.skillParams[i][0]);
            this.animationFrames[i][2] = this.index2d(GameData.skillParams[i][3], this.counters[i * 2], GameData.skillParams[i][0]);
            this.costs2[i] = this.index2d(160, this.counters[12], 320);
            if (i < 3 && this.mpArray[i] > 0) {
                this.animationFrames[i][0] += GameData.upgradeTable[i][3 * this.mpArray[i]];
                this.animationFrames[i][1] += GameData.upgradeTable[i][3 * this.mpArray[i]];
                this.animationFrames[i][2] += GameData.upgradeTable[i][3 * this.mpArray[i]];
            }

            if (i == 6 && this.mpArray[i] > 0) {
                this.costs2[i] = GameData.upgradeTable[i][3 * this.mpArray[i]];
            }

            if (this.bonusLevels[1] >= 0) {
                this.animationFrames[i][0] += GameData.bonusPercents[1][this.bonusLevels[1]] * this.animationFrames[i][0] / 100;
                this.animationFrames[i][1] += GameData.bonusPercents[1][this.bonusLevels[1]] * this.animationFrames[i][1] / 100;
                this.animationFrames[i][2] += GameData.bonusPercents[1][this.bonusLevels[1]] * this.animationFrames[i][2] / 100;
                this.costs2[i] += GameData.bonusPercents[1][this.bonusLevels[1]] * this.costs2[i] / 100;
            }

            if (i >= 3 && i <= 5 && this.mpArray[i] > 0) {
                GameData.skillLevels[i] = (byte)GameData.upgradeTable[i][3 * this.mpArray[i]];
            }
        }

        // skillLevels 0 to 5 are overwritten here for every call: with the bonus value when
        // bonusLevels[2] is set, otherwise with the defaults.
        if (this.bonusLevels[2] >= 0) {
            for(i = 0; i < 6; ++i) {
                GameData.skillLevels[i] = (byte)GameData.bonusPercents[2][this.bonusLevels[2]];
            }
        } else {
            for(i = 0; i < 6; ++i) {
                GameData.skillLevels[i] = GameData.defaultSkillLevels[i];
            }
        }

        for(i = 6; i < this.animationFrames.length; ++i) {
            this.animationFrames[i][0] = this.index2d(GameData.skillParams[i][1], base, GameData.skillParams[i][0]);
            this.animationFrames[i][1] = this.index2d(GameData.skillParams[i][2], base, GameData.skillParams[i][0]);
            this.animationFrames[i][2] = this.index2d(GameData.skillParams[i][3], base, GameData.skillParams[i][0]);
        }

        // Example: with mpArray[1] at 2 the cap is 14 + 8 = 22. Without upgrades it is 6 plus
        // twice the level of category 1.
        this.lastItem2 = (byte)(6 + this.counters[2] * 2);
        if (this.mpArray[1] > 0) {
            this.lastItem2 = (byte)(14 + this.mpArray[1] * 4);
            if (this.dashCharge > this.lastItem2) {
                this.dashCharge = this.lastItem2;
            }
        }

        // Copies the new maximum to the player and lowers a timer that now exceeds it.
        if (this.player != null) {
            this.player.timerReset = this.attackStats[0];
            if (this.player.timer > this.player.timerReset) {
                this.player.timer = this.player.timerReset;
            }
        }

    }

    /**
     * Ignored while disabled. Command 5 advances stageIndex2 through the rotation table with
     * wrap-around. Commands 12 and 13 start player actions 12 or 13, but never while either is
     * already in defaultAction, shield or action.
     */
    private void handleCommand(int cmd) {
        if (!this.disabled) {
            switch(cmd) {
                case 5:
                    changeScreen(6, 2);
                    this.menuCursor2 = 0;
                    ++this.stageIndex2;
                    if (this.stageIndex2 >= GameData.rotationTable.length) {
                        this.stageIndex2 = 0;
                    }
                    break;
                case 6:
                    this.createSprites();
                    break;
                case 10:
                    this.setupLevel();
                    break;
                case 11:
                default:
                    break;
                case 12:
                    // In boss mode with key 13 active, a selected item whose dir is not 4 cancels
                    // to the default action 0. colorFrame -1 means no item is selected.
                    if (this.bossMode && this.activeKeys[13] && this.colorFrame > -1 && this.colorFrame < this.itemList.size() && ((Mover)this.itemList.elementAt(this.colorFrame)).dir != 4) {
                        this.player.defaultAction = 0;
                        return;
                    }

                    if (this.player.defaultAction != 12 && this.player.shield != 12 && this.player.action != 12 && this.player.defaultAction != 13 && this.player.shield != 13 && this.player.action != 13) {
                        // A selected item with canRight either sets the sprite state to kind3 + 2,
                        // first swapping form 1 back to prevForm, or, when dir is 4, starts action
                        // 12 with the item index stored in shield and the current form saved in
                        // formAlt.
                        if (this.colorFrame != -1 && ((Mover)this.itemList.elementAt(this.colorFrame)).canRight) {
                            if (((Mover)this.itemList.elementAt(this.colorFrame)).dir != 4) {
                                if (this.player.form == 1) {
                                    this.player.form = this.player.prevForm;
                                    this.player.prevForm = 1;
                                }

                                this.setSpriteState(this.player, ((Mover)this.itemList.elementAt(this.colorFrame)).kind3 + 2);
                            } else {
                                this.player.formAlt = this.player.form;
                                this.player.defaultAction = 12;
                                this.player.shield = (byte)this.colorFrame;
                            }

                            this.player.update(this.player.defaultAction);
                            break;
                        } else {
                            // With no usable item, the sprite state follows the form. Forms 0 and
                            // 1 use their own state and shield -1; higher forms use state 0 and
                            // shield -2.
                            if (this.player.form <= 1) {
                                this.setSpriteState(this.player, this.player.form);
                                this.player.shield = -1;
                            } else {
                                this.setSpriteState(this.player, 0);
                                this.player.shield = -2;
                            }

                            this.player.update(this.player.defaultAction);
                            break;
                        }
                    }

                    return;
                case 13:
                    // In boss mode, command 13 does nothing while keys 12 and 2 are both active.
                    if (this.bossMode && this.activeKeys[12] && this.activeKeys[2]) {
                        return;
                    }

                    if (this.player.defaultAction != 12 && this.player.shield != 12 && this.player.action != 12 && this.player.defaultAction != 13 && this.player.shield != 13 && this.player.action != 13) {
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
     * Replaces effects2 with a single new Enemy started from the effect id chosen by menuCursor,
     * then shows screen 18.
     */
    private void createSprites() {
        this.effects2 = null;
        this.effects2 = new Enemy[1];
        this.effects2[0] = new Enemy();
        this.effects2[0].start(1, 0, GameData.effectIds[this.menuCursor], 16, -1, 0, 1);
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
        this.cardIndex = 0;
        this.chipIndex = 0;
        this.hintState2 = 0;
        int[] thresholds = {0, 2500, 6000, 10000, 15000};

        // The thresholds ascend, so the last match is the highest reached. For example, experience
        // 7000 in chapter 1 matches indices 0 to 2 and gives 2 + 0 = 2.
        for(int i = 0; i < thresholds.length; ++i) {
            if (this.experience >= thresholds[i]) {
                this.hintState2 = (byte)(i + this.chapter - 1);
            }
        }

    }

    /**
     * Phase 1 opens the multi-slot shop and phase 2 opens the single-slot shop. Any other phase
     * opens the upgrade view and returns early, so buttonState stays 0 there.
     */
    private void setPhase(int phase) {
        this.hintState = 0;
        this.clearActionQueue();
        this.buttonState = 0;
        if (phase == 1) {
            this.prepareSlots();
            changeScreen(19, 2);
        } else {
            if (phase != 2) {
                this.updateAvailability();
                changeScreen(32, 2);
                return;
            }

            this.prepareSingleSlot();
            changeScreen(27, 2);
        }

        int[] thresholds = {0, 2500, 6000, 10000, 15000};

        for(int i = 0; i < thresholds.length; ++i) {
            if (this.experience >= thresholds[i]) {
                // Example: experience 12000 in chapter 2 reaches index 3 and gives 6 + 1 = 7.
                this.buttonState = (byte)(i * 2 + (this.chapter - 1));
            }
        }

    }

    private void startStage() {
        this.refreshOptions();
        changeScreen(20, 2);
        this.clearActionQueue();
        this.dialogOpen = false;
        this.phase = 1;
        this.subPhase = 0;
        // difficulty is reset to 0 here, so later recalcStats calls add no offset.
        this.difficulty = 0;
        this.doStoryText(false);
        // musicTrack and battleCount count stage starts for each chapter. The intro menu opens
        // only on the first one. Menu 3 opens once, when flags[7] is positive, and autoPlay
        // latches it off.
        if (this.chapter == 1) {
            this.lastScene = 20;
            if (this.musicTrack <= 0) {
                this.openMenu(0);
            }

            if (this.flags[7] > 0 && !this.autoPlay) {
                this.openMenu(3);
                this.autoPlay = true;
            }

            ++this.musicTrack;
        } else {
            this.lastScene = 20;
            if (this.battleCount <= 0) {
                this.openMenu(9);
            }

            ++this.battleCount;
        }

        // Selects the first row r from 0 to 5 whose flags[r * 7] is 0. If no row matches,
        // activeRow and activeCol keep their previous values.
        for(int row = 0; row < 6; ++row) {
            if (this.flags[row * 7] == 0) {
                this.activeRow = row;
                this.activeCol = 0;
                break;
            }
        }

    }

    /**
     * Fills one-entry slot arrays for the top slot from counters[14]. Index 35 + next follows the
     * idx * 5 + lvl layout of prepareSlots with idx 7. Once four levels are reached, extended is
     * set and availability instead means being able to afford the next step of upgrade row 7.
     */
    private void prepareSingleSlot() {
        this.lobbyMode = false;
        this.enemyAlive = null;
        this.fogData = null;
        this.enemyAlive = new boolean[1];
        this.fogData = new byte[1];
        this.fogShort = new short[1];
        this.costs = new int[1];
        int next = this.counters[14] + 1;
        this.extended = next > 4;
        if (next <= 4) {
            this.fogShort[0] = GameData.requirementTable[35 + next];
            // Example: experience 1500 against a requirement of 3000 gives 33 of 66. The cap keeps
            // the bar at 66 when experience exceeds the requirement.
            this.fogData[0] = (byte)(this.experience * 66 / this.fogShort[0]);
            if (this.fogData[0] > 66) {
                this.fogData[0] = 66;
            }

            this.enemyAlive[0] = this.experience >= this.fogShort[0];
            this.costs[0] = GameData.costTable[35 + next];
        } else {
            this.enemyAlive[0] = false;
            if (this.extended && this.mpArray[7] < GameData.upgradeTable[7][0]) {
                this.enemyAlive[0] = this.score >= GameData.upgradeTable[7][this.mpArray[7] * 3 + 1] * 1000 && this.bonusScore >= GameData.upgradeTable[7][this.mpArray[7] * 3 + 2];
            }
        }

    }

    /**
     * Rebuilds all slot arrays for categories 0 to baseHp. Each category takes five table entries,
     * read at idx * 5 + lvl. For example, category 2 at level 1 with progress 40 against a
     * requirement of 80 reads index 12, fills 33 and is not yet available.
     */
    private void prepareSlots() {
        this.enemyAlive = null;
        this.fogData = null;
        this.enemyAlive = new boolean[this.baseHp + 1];
        this.fogData = new byte[this.baseHp + 1];
        this.fogShort = new short[this.baseHp + 1];
        this.costs = new int[this.baseHp + 1];

        for(int idx = 0; idx <= this.baseHp; ++idx) {
            int lvl = this.counters[idx * 2] + 1;
            int prog = this.counters[idx * 2 + 1];
            // A level above 4 means the category is maxed and never available. Its cost is still
            // read at the next table index.
            if (lvl <= 4) {
                this.fogShort[idx] = GameData.requirementTable[idx * 5 + lvl];
                this.fogData[idx] = (byte)(prog * 66 / this.fogShort[idx]);
                if (this.fogData[idx] > 66) {
                    this.fogData[idx] = 66;
                }

                this.enemyAlive[idx] = prog >= this.fogShort[idx];
            } else {
                this.enemyAlive[idx] = false;
            }

            this.costs[idx] = GameData.costTable[idx * 5 + lvl];
        }

    }

    /**
     * Only enemyAlive is rebuilt. A slot becomes available only when its level is capped, upgrade
     * steps remain, and both score and bonusScore cover the next step.
     */
    private void updateAvailability() {
        this.enemyAlive = null;
        this.fogData = null;
        this.enemyAlive = new boolean[this.baseHp + 1];

        for(int idx = 0; idx <= this.baseHp; ++idx) {
            if (this.counters[idx * 2] >= 4 && this.mpArray[idx] < GameData.upgradeTable[idx][0]) {
                this.enemyAlive[idx] = this.score >= GameData.upgradeTable[idx][this.mpArray[idx] * 3 + 1] * 1000 && this.bonusScore >= GameData.upgradeTable[idx][this.mpArray[idx] * 3 + 2];
            } else {
                this.enemyAlive[idx] = false;
            }
        }

    }

}
