/*
 * Holds the mutable state of the game and turns key codes into changes of that state, one private
 * handler per screen: cursors that wrap or clamp, shop purchases paid from score and bonusScore, a
 * staged card round, map and level-list navigation, a confirm menu, and volume and sound choices.
 * Across the handlers, keys 0/1 and 2/3 step a value in opposite directions and key 6 usually
 * leaves through changeScreen. A second path builds an SMS text from labelTexts, hintTexts and
 * codes, queues it through the SmsSender, and tracks the exchange in reportState, which setState,
 * handleKeyAction and refreshView read and reset in turn.
 */
package app.actor;

import app.sms.SendListener;
import app.sms.SmsSender;
import javax.microedition.media.control.VolumeControl;

public class GameState implements SendListener {

    /**
     * Indexed by eventKey; only entries 4 and 10 start at 0, the rest at -1. setState tests an
     * entry for 0, while handleKeyAction and refreshView test it against 2.
     */
    public byte[] achievementCounts = {-1, -1, -1, -1, 0, -1, -1, -1, -1, -1, 0, -1};
    /**
     * Indexed by eventKey inside sendSms, so eventKey must stay within 0-10 there; in the shown
     * code only 4 and 10 reach it.
     */
    public String[] codes = {"02", "01", "11", "11", "01", "15", "07", "05", "06", "17", "04"};

    public final int levelCount;

    /**
     * Read by handleSoundKey in place of a parameter, so it must be set before that handler runs.
     */
    int keyCode;

    /**
     * Entry 17 is the track that handleVolumeKey starts when music is switched back on.
     */
    public byte[] cellStates;
    public byte lastDirection;

    public final byte actionHigh;
    public final byte actionLow;
    public final byte dirDown;
    public final byte dirLeft;
    public final byte deckSize;
    public final byte dirD;
    public final byte colMax;

    public int lastScene;
    public int fallbackScreen;
    public int heroTile;
    public int pendingScene;
    public int eventId;
    public String[] labelTexts;
    public String[] hintTexts;

    public boolean musicOn;
    /**
     * handleVolumeKey clamps it to 0-9, and 0 turns music off.
     */
    public int volume;            // music volume 0-9
    /**
     * Receives volume * 10, so the level it is given stays between 0 and 90. Nothing in the shown
     * code assigns it.
     */
    private VolumeControl volumeControl;

    public Player player;
    public Player[] enemies;
    public boolean busy;
    public int hp;
    private byte[][] enemyKinds;

    public byte[][] cardData;

    public int lvlCount;
    public int direction;
    public int frameIndex;

    final byte codeThree;
    final byte codeEleven;
    final byte codeFourteen;
    final byte codeFifteen;
    final byte codeSixteen;
    final byte codeEighteen;
    final byte codeTwenty;
    final byte alignY;
    final byte codeTwentySeven;

    public int stageIndex;
    public int cursorPos;
    public int countdown;
    public int introPhase;
    public int focusIndex;
    public int activeRow;
    public int caseIndex;
    public int activeCol;
    public byte betStep;
    public byte betLevel;
    public byte betLevels;
    public byte fontStyle;
    public byte borderStyle;
    public boolean busy2;
    /**
     * Indexed by the card values stored in handCards; the redraw loops clear an entry so that the
     * rejected card can be drawn again.
     */
    public boolean[] cardDealt;
    public int pendingAction;
    public int nextState;
    public int currentBet;
    /**
     * Holds up to five cards; slots 0-1 are filled when the stake is paid and slots 2, 3 and 4 on
     * later draws, in that order.
     */
    public byte[] handCards;
    /**
     * Read as oddsTable[betLevel][fontStyle - 1], so fontStyle must be at least 1 whenever a stake
     * is placed.
     */
    public short[][] oddsTable;
    /**
     * Rolled once per stake; while it is set, a third or fourth card that would push the hand over
     * 21 is redrawn.
     */
    public boolean dirtyFlag;
    public int highScore;
    public int score;
    public int experience;
    public byte dashCharge;
    public int level;
    public int chapterBonus;
    public int boardTop;
    public int boardLeft;
    public int boardOffset;
    public int eventId2;
    public byte chapter;
    public byte difficulty;
    /**
     * Rebuilt with 42 entries of -1 when a new game starts; entry 35 must be positive before
     * handleTabKey opens screen 8.
     */
    public int[] flags;
    public int[] extraCounters;
    public int bonusScore;
    private final byte dealerStep;
    public byte[][] borderTiles;
    public byte baseHp;
    public Enemy[] effects2;
    public Enemy[] items;
    public boolean lobbyMode;
    public int[] attackStats;
    public boolean busy3;
    public byte actionCode;
    public boolean cursorMoved;
    public byte cardIndex;
    public byte chipIndex;
    public byte hintState2;
    public byte menuCursor;
    public byte animPhase;
    public boolean dialogOpen;
    public byte phase;
    public byte subPhase;
    /**
     * Indexed by stage number (map node / 3); only stages whose status is 1 or 2 can be chosen on
     * the map.
     */
    public byte[] itemStatus;
    public boolean tableChanged;
    public byte tableBet;
    public byte lastItem2;
    public byte newGameFlag;
    public byte colorIndex;
    public boolean bossMode;
    public byte[] buffer;
    public byte pendingAction4;
    /**
     * Entry 17 decides in closeMap and finishRound whether the boss path is taken.
     */
    public boolean[] activeKeys;
    public byte frameCode;
    public byte frameSlot;
    public byte[] bonusLevels;
    public int colorFrame;
    public byte animFrame;
    public byte exitCounter;
    public int nextPhase;
    public byte menuType;
    public Walker[] areas;
    public int bossIndex;
    public boolean allSettled;
    public byte actionFlag;
    public int roundCount;
    public int battleCount;
    public boolean autoPlay;
    public boolean alive;
    public byte blockTimer;
    public boolean confirming;
    public boolean allDone;
    /**
     * Eight counters, all zero at a new game; allDone becomes true while any counter is still zero
     * or less.
     */
    public int[] bets;
    public byte levelIndex2;
    public byte levelIndex;
    public byte maxLevelShown;
    public boolean awaitingItem;
    public byte listMode;
    public boolean listReady;
    public byte sideState;
    public boolean climbing;
    public Animator[] entities;
    public short[] itemIds;
    public byte frameCount;
    public byte frameCount2;
    public int selectedRow;
    public byte optionIndex;
    public byte soundIndex;
    public int fallbackPhase;
    /**
     * Given the recipient (hintTexts[1]) and the built text by sendSms; the third argument is
     * always null.
     */
    private SmsSender messenger;
    /**
     * Indexed by caseIndex; false sends map selection through setState instead of opening the
     * table menu.
     */
    private boolean[] discovered;
    /**
     * 0 means idle; sendSms sets 1 and setState sets 3. Both handleKeyAction and refreshView test
     * these values to decide whether a key still acts.
     */
    public byte reportState;
    public byte eventKey; // which message is sent
    public boolean compactList;
    private byte[] spare;
    byte[] dealOrder;
    public byte[][] frameTable;
    public byte[][] subMenuData;

    /**
     * Puts together hintTexts[0], a fixed block, the five labelTexts, codes[eventKey] and the
     * number eventKey + 1, then queues the text and marks the exchange as pending.
     */
    private void sendSms() {
        String message;
        // The two branches differ only in how eventKey + 1 is written. At 9 or 10 it already has
        // two digits ("10", "11"); below 9 a "0" goes in front, so eventKey 3 gives "04".
        if (eventKey >= 9) {
            message = new StringBuffer()
                    .append(hintTexts[0])
                    .append(" 58 022 Z600 ")
                    .append(labelTexts[0])
                    .append(" ").append(labelTexts[1])
                    .append(" ").append(labelTexts[2])
                    .append(" ").append(labelTexts[3])
                    .append(" ").append(labelTexts[4])
                    .append(" ").append(codes[eventKey])
                    .append(" ").append(eventKey + 1)
                    .append(" Z600").toString();
        } else {
            message = new StringBuffer()
                    .append(hintTexts[0])
                    .append(" 58 022 Z600 ")
                    .append(labelTexts[0])
                    .append(" ").append(labelTexts[1])
                    .append(" ").append(labelTexts[2])
                    .append(" ").append(labelTexts[3])
                    .append(" ").append(labelTexts[4])
                    .append(" ").append(codes[eventKey])
                    .append(" 0").append(eventKey + 1)
                    .append(" Z600").toString();
        }

        // Setting reportState to 1 afterwards makes key 5 and key 6 in handleKeyAction ignore
        // input until something resets it to 0.
        messenger.enqueue(hintTexts[1], message, null);
        reportState = 1;
    }

    /**
     * Key 5 sends only for eventKey 4 or 10, and only when that achievement count isn't 2; it does
     * nothing while reportState is 1 or 2. Key 6 goes through refreshView unless a send is
     * pending.
     */
    private void handleKeyAction(int key) {
        switch (key) {
            case 5:
                if (reportState == 1 || reportState == 2) return;
                else {
                    if (eventKey == 4 && achievementCounts[4] != 2)
                        sendSms();
                    if (eventKey == 10 && achievementCounts[10] != 2)
                        sendSms();
                }
                break;

            case 6:
                if (reportState == 1) break;
                else refreshView();
                break;
        }
    }

    /**
     * Saves lastScene in pendingScene so that reloadMenu can later return to it, then shows screen
     * 33 with an idle report state.
     */
    private void resetCursor() {
        pendingScene = lastScene;
        changeScreen(33, 2);
        reportState = 0;
    }

    /**
     * eventId records lastScene here, so refreshView returns to the screen the player came from.
     * Keys other than 4 and 10 always get screen 34. Keys 4 and 10 get screen 34 only while their
     * count is 0; otherwise they get screen 35 with reportState 3.
     */
    public void setState(int state) {
        this.eventKey = (byte) state;
        reportState = 0;
        eventId = lastScene;
        loadSettings();
        if (eventKey != 4 && eventKey != 10) {
            changeScreen(34, 2);
        } else {
            if (achievementCounts[eventKey] == 0) {
                changeScreen(34, 2);
            } else {
                reportState = 3;
                changeScreen(35, 2);
            }

        }

    }

    /**
     * Returns to the scene that resetCursor stored.
     */
    public void reloadMenu() {
        reportState = 0;

        changeScreen(pendingScene, 2);
    }

    /**
     * Picks the screen to return to and applies per-key effects, then always clears reportState,
     * so any later send starts from idle.
     */
    public void refreshView() {

        if (reportState == 0) {
            // Only when idle: key 0 runs prepareStart and targets lastScene; key 7 targets screen
            // 5 unless pendingScene is already 5, in which case eventId keeps its value.
            switch (eventKey) {
                case 0:
                    prepareStart();
                    eventId = lastScene;
                    break;
                case 7:
                    if (pendingScene != 5) {
                        eventId = 5;

                    }
                    break;
            }

        }
        // Key 4 calls setLoopMode when idle, or after setState chose screen 35 while
        // achievementCounts[4] is not yet 2; the argument is true only in chapter 1.
        if ((reportState == 0) || (reportState == 3 && achievementCounts[4] != 2)) {
            switch (eventKey) {
                case 4:
                    setLoopMode(chapter == 1);
                    break;

            }
        }


        changeScreen(eventId, 2);
        reportState = 0;
    }

    /**
     * Wraps frameCount within 0..frameCount2. With frameCount2 = 3, key 2 at 0 gives 3 and key 3
     * at 3 gives 0. Key 6 leaves to screen 5 and queues action 28.
     */
    private void handleVerticalKey(int key) {
        if (key == 2) {
            frameCount--;
            if (frameCount < 0) frameCount = frameCount2;
        } else if (key == 3) {
            frameCount++;
            if (frameCount > frameCount2) frameCount = 0;
        }

        if (key == 6) {
            changeScreen(5, 2);

            queueAction(28);

        }
    }

    /**
     * The cursor only moves when menuType is 0, but key 6 confirms whatever menuType is.
     */
    private void handleMenuKey(int key) {
        if (menuType == 0) {
            if (key == 2) {
                frameCount--;
                if (frameCount < 0) frameCount = frameCount2;
            } else if (key == 3) {
                frameCount++;
                if (frameCount > frameCount2) frameCount = 0;
            }
        }

        if (key == 6) {
            confirmChoice();
        }
    }


    private void handleActionKey(int key) {
        switch (key) {
            case 2:
            case 3:
                // only these dialogs offer a yes/no choice
                if (animFrame != 21 && animFrame != 34 && animFrame != 84 && animFrame != 85 && animFrame != 86 &&
                        animFrame != 87) {
                    break;
                }
                if (actionFlag == 0) actionFlag = 1;
                else actionFlag = 0;
                break;
            // Pages through GameData.dialogPages[animFrame]. With three pages, exitCounter goes 0,
            // 1, 2, and the next press advances past the dialog.
            case 5:
                if (this.exitCounter >= GameData.dialogPages[this.animFrame].length - 1) {
                    this.advanceCursor();
                } else {
                    this.exitCounter++;
                }
                break;
            // Closes at once, skipping any remaining pages. For the listed dialogs actionFlag is
            // forced to 1 first; 82 and 83 are in this list but can't be toggled by keys 2/3.
            case 6:

                if (animFrame == 21 || animFrame == 34 || animFrame == 82 || animFrame == 83 || animFrame == 84 ||
                        animFrame == 85 || animFrame == 86 || animFrame == 87) {
                    actionFlag = 1;
                }
                advanceCursor();
                break;
        }
    }

    /**
     * colorIndex walks over tableEntries.length / 3 entries, three values per entry, while
     * frameSlot follows its position within a group of four.
     */
    private void handleTableKey(int key) {
        switch (key) {
            case 0:
                frameSlot--;
                // On wrap below 0, colorIndex jumps to the last entry and frameSlot to its slot.
                // With 30 values there are 10 entries: colorIndex 0 becomes 9 and frameSlot 9 % 4
                // = 1. In all other cases a frameSlot of -1 becomes 3.
                if (--colorIndex < 0) {
                    colorIndex = (byte) (GameData.tableEntries.length / 3 - 1);
                    frameSlot = (byte) (colorIndex % 4);
                }
                if (frameSlot < 0) frameSlot = 3;
                break;
            case 1:
                frameSlot++;
                // Wrapping past the last entry restores both counters to 0; otherwise frameSlot is
                // reduced modulo 4.
                if (++colorIndex > GameData.tableEntries.length / 3 - 1) {
                    colorIndex = 0;
                    frameSlot = 0;
                }
                frameSlot = (byte) (frameSlot % 4);
                break;
            case 6:
                changeScreen(5, 2);
                layoutItems();
                break;

        }
    }

    /**
     * selectedRow moves between chapter - 1 and chapterOptions.length - 2 and wraps at both ends.
     * In chapter 1, rows 0 and 2 jump straight to each other, so row 1 is skipped on those steps.
     */
    private void handleTabKey(int key) {
        switch (key) {
            case 2:
                if (chapter == 1 && selectedRow == 2)
                    selectedRow = 0;
                else {
                    selectedRow--;
                    if (selectedRow < chapter - 1) selectedRow = GameData.chapterOptions.length - 2;
                }
                break;
            case 3:
                if (chapter == 1 && selectedRow == 0)
                    selectedRow = 2;
                else {
                    selectedRow++;
                    if (selectedRow > GameData.chapterOptions.length - 2) selectedRow = chapter - 1;
                }
                break;
            case 4:
            case 5:
                if (flags[35] > 0) {
                    frameCount = 0;
                    // frameCount2 becomes the last index of this chapter's submenu, the bound that
                    // the frameCount wrap in handleVerticalKey and handleMenuKey uses.
                    frameCount2 = (byte) (subMenuData[chapter - 1].length - 1);
                    changeScreen(8, 2);
                }
                break;

            case 6:

                changeScreen(5, 2);
                break;
        }
    }

    /**
     * Runs the card round. borderStyle is the stage (0 before a stake, 1 choosing the stake, 2-4
     * after two to four cards, 5-7 other states). nextState is the two-way choice that keys 2/3
     * flip, and busy2 marks an option list that keys 2/3 step through instead.
     */
    private void handleRoundKey(int key) {
        switch (key) {
            case 0:
                // betLevel cycles over 0..betLevels only while a stake is being chosen. It indexes
                // a three-entry stake array, so betLevels must stay at most 2.
                if (borderStyle == 1) {
                    betLevel--;
                    if (betLevel < 0) betLevel = betLevels;
                }
                break;
            case 1:
                if (borderStyle == 1) {
                    betLevel++;
                    if (betLevel > betLevels) betLevel = 0;
                }
                break;
            case 2:
            case 3:


                if (busy2) {
                    if (key == 2) {
                        optionIndex--;
                        if (optionIndex < 0) optionIndex = (byte) (GameData.optionLabels.length - 1);
                    } else {
                        optionIndex++;
                        if (optionIndex >= GameData.optionLabels.length) optionIndex = 0;
                    }
                } else {
                    nextState = nextState != 0 ? 0 : 1;
                }
                break;
            case 4:
            case 5:
                // A confirm while the option list is open only closes it, except in stage 0, where
                // the same press also starts the round.
                if (busy2) {
                    busy2 = false;
                    if (borderStyle != 0) return;
                }


                switch (borderStyle) {
                    case 0:
                        borderStyle = 1;
                        busy2 = (nextState == 0);
                        pendingAction = 1;
                        nextState = 0;
                        break;
                    case 1:
                        if (nextState == 0) {
                            short[] steps = {100, 500, 1000};
                            currentBet = steps[betLevel];
                            // Falls back to the highest stake that score covers, then returns so
                            // that the player confirms again. Example: score 600 at betLevel 2
                            // (1000) drops to betLevel 1 (500). Below 100 the loop ends at
                            // betLevel 0 with currentBet 0, and message 86 is shown.
                            if (score < currentBet) {
                                // fall back to the highest stake that can still be paid
                                do {
                                    betLevel--;
                                    if (betLevel < 0) {
                                        betLevel = 0;
                                        currentBet = 0;
                                        break;
                                    }
                                    currentBet = steps[betLevel];
                                } while (score < currentBet);
                                if (score < steps[0]) showMessage(86);
                                return;
                            }
                            score -= currentBet;
                            borderStyle = 2;
                            pendingAction = 2;

                            handCards[0] = drawCard();
                            handCards[1] = drawCard();
                            // The roll compares a value modulo 100 with the odds entry, so an
                            // entry of 30 lets 30 of the 100 possible remainders set dirtyFlag.
                            dirtyFlag = (nextRandom() % 100) < oddsTable[betLevel][fontStyle - 1];
                        } else {
                            endRound();
                        }
                        break;
                    case 2:
                        if (nextState == 0) {
                            // A hand already worth 21 ends at once through bustHand instead of
                            // drawing.
                            if (handValue(handCards) == 21) {
                                bustHand();
                                return;
                            }

                            borderStyle = 3;
                            pendingAction = 2;
                            nextState = 0;
                            handCards[2] = drawCard();
                            // Without dirtyFlag an over-21 hand settles immediately; with it the
                            // third card goes back to the deck and is redrawn until the total is
                            // 21 or less. A redraw that lands exactly on 21 also settles.
                            if (handValue(handCards) > 21) {
                                if (!dirtyFlag) bustHand();
                                else {
                                    // redraw until the hand no longer busts
                                    do {
                                        cardDealt[handCards[2]] = false;
                                        handCards[2] = drawCard();
                                    } while (handValue(handCards) > 21);
                                }
                                if (handValue(handCards) == 21) bustHand();
                            }
                        } else {
                            bustHand();
                        }
                        break;
                    case 3:

                        if (nextState == 0) {
                            if (handValue(handCards) == 21) {
                                bustHand();
                                return;
                            }

                            borderStyle = 4;
                            pendingAction = 2;
                            nextState = 0;
                            handCards[3] = drawCard();
                            if (handValue(handCards) > 21) {
                                if (!dirtyFlag) bustHand();
                                else {
                                    do {
                                        cardDealt[handCards[3]] = false;
                                        handCards[3] = drawCard();
                                    } while (handValue(handCards) > 21);
                                }
                            }

                            // This check sits outside the over-21 block, so a fourth card that
                            // gives exactly 21, drawn first time or redrawn, also settles the
                            // hand.
                            if (handValue(handCards) == 21) bustHand();
                        } else {
                            bustHand();
                        }
                        break;
                    case 4:
                        if (nextState == 0) {
                            if (handValue(handCards) == 21) {
                                bustHand();
                                return;
                            }

                            // The fifth card drawn here is always released and redrawn at least
                            // once, whatever dirtyFlag is, until the hand is no longer over 21;
                            // the hand then always settles.
                            handCards[4] = drawCard();

                            do {
                                cardDealt[handCards[4]] = false;
                                handCards[4] = drawCard();
                            } while (handValue(handCards) > 21);

                            bustHand();
                        } else {
                            bustHand();
                        }
                        break;
                    case 5:
                        // Continuing deals a fresh pair at stage 2 without charging a new stake.
                        // Declining adds currentBet back to score before the round ends.
                        if (nextState == 0) {
                            borderStyle = 2;
                            pendingAction = 2;
                            nextState = 0;

                            collectBets();
                            handCards[0] = drawCard();
                            handCards[1] = drawCard();
                        } else {
                            score += currentBet;
                            clearHand();
                            endRound();
                        }
                        break;
                    case 6:
                    case 7:
                        // Continuing returns to stake selection with currentBet credited to score.
                        if (nextState == 0) {
                            borderStyle = 1;
                            pendingAction = 1;
                            nextState = 0;
                            score += currentBet;
                            collectBets();
                            clearHand();
                        } else {
                            endRound();
                        }
                        break;
                }
                break;
            case 6:
                busy2 = true;
                break;
        }
    }

    /**
     * Keys 2/3 toggle introPhase between 0 and 1. A confirm on 0 starts a new game; on 1, or on
     * key 6, displayChoiceDialog runs instead.
     */
    private void handleLobbyKey(int key) {
        switch (key) {
            case 2:
            case 3:
                introPhase = (introPhase + 1) % 2;
                break;
            case 5:
            case 4:
                if (introPhase == 0) {
                    // start a new game
                    player = null;
                    enemies = null;
                    flags = null;
                    // Starts the new game: all 42 flags set to -1, eight zeroed bets, three extra
                    // counters per flag (126), difficulty and counters cleared, and the six
                    // default stats copied into both current and saved stats.
                    flags = new int[0x2a];
                    for (int i = 0; i < flags.length; i++) {
                        flags[i] = -1;
                    }
                    difficulty = 0;
                    roundCount = 0;
                    battleCount = 0;
                    autoPlay = false;
                    allDone = true;

                    bets = null;
                    bets = new int[8];
                    extraCounters = null;
                    extraCounters = new int[flags.length * 3];
                    boardTop = 0x62;
                    boardLeft = 0x94;
                    boardOffset = 0;
                    stageIndex = 0;
                    clearHand();
                    notifyListeners();
                    for (int i = 0; i < 6; i++) {
                        GameData.currentStats[i] = GameData.savedStats[i] = GameData.defaultStats[i];
                    }

                    changeScreen(3, 0);
                    frameCount = 0;
                    // The next screen's cursor range is the first frameTable row.
                    frameCount2 = (byte) (frameTable[0].length - 1);
                } else {
                    displayChoiceDialog();
                }
                break;
            case 6:
                displayChoiceDialog();
                break;
        }
    }

    /**
     * shopLists[0] holds pairs, so cardIndex steps by 2 and stays even. shopPrices[0][cardIndex]
     * is the price and the next entry is added to player.timer.
     */
    private void handleBetKey(int key) {
        switch (key) {
            case 0:
                cardIndex -= 2;
                if (cardIndex < 0) cardIndex = (byte) (GameData.shopLists[0].length - 2);
                break;
            case 1:
                cardIndex += 2;
                if (cardIndex > GameData.shopLists[0].length - 2) cardIndex = 0;
                break;
            case 5:
            case 4:
                if (score < GameData.shopPrices[0][cardIndex]) {
                    showMessage(0x56);
                    break;
                }

                score -= GameData.shopPrices[0][this.cardIndex];
                player.timer += GameData.shopPrices[0][this.cardIndex + 1];

                // The timer is capped at timerReset: at 80 of 100, a purchase worth 30 gives 110,
                // which is cut back to 100.
                if (player.timer > player.timerReset) player.timer = player.timerReset;
                break;
            case 6:
                changeScreen(5, 2);
                layoutItems();
                break;

        }

        // After any key, the hint shows 5 when the selected item costs more than score and 6
        // otherwise.
        hintState2 = 6;

        if (score < GameData.shopPrices[0][cardIndex])
            hintState2 = 5;
    }

    private void handleItemKey(int key) {
        switch (key) {
            case 0:
                cardIndex -= 2;
                // In the compact list the last pair is excluded, so the top index is length - 4
                // instead of length - 2.
                if (this.compactList) {
                    if (cardIndex < 0) cardIndex = (byte) (GameData.shopLists[1].length - 4);

                } else {
                    if (cardIndex < 0) cardIndex = (byte) (GameData.shopLists[1].length - 2);
                }
                break;
            case 1:
                cardIndex += 2;
                if (this.compactList) {
                    if (cardIndex > GameData.shopLists[1].length - 4)
                        cardIndex = 0;
                } else {
                    if (cardIndex > GameData.shopLists[1].length - 2)
                        cardIndex = 0;
                }
                break;

            case 5:
            case 4:
                if (score < GameData.shopPrices[1][this.cardIndex]) {
                    showMessage(0x56);
                    break;
                }
                score -= GameData.shopPrices[1][this.cardIndex];
                // Index 8 refills dashCharge from lastItem2. Any other item sets player.form to
                // cardIndex / 2 + 2, so index 4 gives form 4. If the current form is 1, prevForm
                // becomes 1 before the new form is set.
                if (this.cardIndex == 8) {
                    dashCharge = lastItem2;
                } else {

                    if (player.form == 1) {

                        player.form = player.prevForm;
                        player.prevForm = 1;
                    }
                    player.form = (byte) (cardIndex / 2 + 2);
                }

                changeScreen(5, 2);
                layoutItems();
                break;
            case 6:

                changeScreen(5, 2);
                layoutItems();
                break;

        }

        hintState2 = 6;
        if (score < GameData.shopPrices[1][cardIndex])
            hintState2 = 5;
    }

    /**
     * cardIndex / 2 picks the upgrade row and chipIndex (0-2) picks the tier. Columns 3-5 of that
     * row are score costs and columns 6-8 are bonusScore costs: cardIndex 2 with chipIndex 1 reads
     * columns 4 and 7 of row 1.
     */
    private void handleChipKey(int key) {
        switch (key) {
            case 0:
                cardIndex -= 2;
                if (cardIndex < 0) cardIndex = (byte) (GameData.shopLists[2].length - 2);
                break;
            case 1:
                cardIndex += 2;
                if (cardIndex > GameData.shopLists[2].length - 2) cardIndex = 0;
                break;

            case 2:
                chipIndex--;
                if (chipIndex < 0) chipIndex = 2;
                break;
            case 3:
                chipIndex++;
                if (chipIndex > 2) chipIndex = 0;
                break;

            case 5:
            case 4:
                if (score < GameData.upgradeCosts[cardIndex / 2][3 + this.chipIndex]) {
                    showMessage(0x56);
                    break;
                } else if (bonusScore < GameData.upgradeCosts[cardIndex / 2][6 + this.chipIndex]) {
                    showMessage(0x57);
                    break;
                }

                bonusLevels[cardIndex / 2] = chipIndex;
                score -= GameData.upgradeCosts[cardIndex / 2][3 + this.chipIndex];
                bonusScore -= GameData.upgradeCosts[cardIndex / 2][6 + this.chipIndex];
                recalcStats();
                // Once the first upgrade has any level, each purchase also refills the timer to
                // timerReset, which recalcStats may have changed.
                if (bonusLevels[0] >= 0) player.timer = player.timerReset;
                break;
            case 6:

                changeScreen(5, 2);
                layoutItems();
                break;

        }

        // The hint shows 5 if either currency falls short for the selected tier.
        hintState2 = 6;
        if (score < GameData.upgradeCosts[cardIndex / 2][3 + this.chipIndex] ||
                bonusScore < GameData.upgradeCosts[cardIndex / 2][6 + this.chipIndex])
            hintState2 = 5;
    }


    /**
     * Ignored while busy3 is set. With the table dialog open, keys choose a difficulty and
     * confirm. Otherwise the keys move over the map grid, each step that stays inside scrolling
     * the view through setMood.
     */
    private void handleMoveKey(int key) {
        if (busy3) return;


        if (dialogOpen) {
            switch (key) {
                case 0:
                    tableBet--;
                    if (tableBet < 0) tableBet = 0;
                    break;

                case 1:
                    tableBet++;
                    if (tableBet > 2) tableBet = 2;
                    break;

                case 2:
                case 3:
                    subPhase = (byte) (subPhase == 0 ? 1 : 0);
                    break;

                case 5:
                case 4:
                    // The first confirm only moves to the confirm option, and key 5 alone can't
                    // make that move. So from openTableMenu, paying takes key 4 twice, or key 4
                    // then key 5.
                    if (subPhase != 1) {
                        if (key == 5) return;
                        subPhase = 1;
                        break;
                    }
                    byte node = GameData.mapNodes[caseIndex][activeCol];
                    // stageInfo keeps four values per stage and the fourth is the base cost,
                    // scaled by the difficulty rate in percent with integer truncation. Node 7 is
                    // stage 2, so index 11 is read; a base of 200 at rate 150 costs 300.
                    int cost = GameData.stageInfo[node / 3 * 4 + 3] * GameData.difficultyRates[tableBet] / 100;
                    if (score < cost) {
                        showMessage(0x56);
                        return;
                    }

                    score -= cost;
                    difficulty = this.tableBet;
                    tableChanged = false;
                    eventId2 = GameData.mapNodes[caseIndex][activeCol] / 3;
                    loadStage(eventId2);

                    resetView();
                    dialogOpen = false;
                    closeMap();
                    // Only in the first row does the chosen stage open its table straight away,
                    // with the action queue cleared and nextPhase set to 4.
                    if (activeRow == 0) {
                        clearActionQueue();
                        enterTable();
                        nextPhase = 4;
                    }
                    break;
                case 6:
                    dialogOpen = false;
                    resetView();
                    break;

            }
        } else {
            switch (key) {
                case 0:
                    // Horizontal steps scroll by the full scrollStep and vertical steps by half of
                    // it. A move stopped at an edge doesn't scroll; horizontal moves set
                    // cursorMoved and vertical moves clear it.
                    cursorMoved = true;
                    activeCol--;
                    if (activeCol < 0) {
                        activeCol = 0;
                    } else {
                        setMood(0, GameData.scrollStep);
                    }
                    break;

                case 1:
                    cursorMoved = true;

                    activeCol++;
                    if (activeCol >= GameData.mapNodes[activeRow].length) {
                        activeCol = GameData.mapNodes[activeRow].length - 1;
                    } else {
                        setMood(0, -GameData.scrollStep);
                    }
                    break;

                case 2:
                    cursorMoved = false;
                    activeRow--;
                    if (activeRow < 0) {
                        activeRow = 0;
                    } else {
                        setMood(0, GameData.scrollStep / 2);
                    }

                    break;

                case 3:
                    cursorMoved = false;
                    activeRow++;
                    if (activeRow >= GameData.mapRows.length) {

                        activeRow = GameData.mapRows.length - 1;
                    } else {
                        setMood(0, -GameData.scrollStep / 2);

                    }

                    break;

                case 4:
                    if (itemStatus[GameData.mapNodes[caseIndex][activeCol] / 3] != 1 &&
                            itemStatus[GameData.mapNodes[caseIndex][activeCol] / 3] != 2) {
                        break;
                    }
                    // Records whether the chosen stage differs from the current one before the
                    // menu or the message path opens.
                    this.tableChanged = (GameData.mapNodes[caseIndex][activeCol] / 3 != eventId2);


                    if (discovered[caseIndex]) {
                        openTableMenu();
                    } else {


                        // An undiscovered node starts the message flow with eventKey 1, or with
                        // eventKey 4 for caseIndex 1.
                        eventKey = (byte) 1;
                        if (caseIndex == 1) eventKey = 4;
                        setState(eventKey);
                    }


                    break;

                case 6:
                    closeMap();
                    break;

            }
        }
    }

    /**
     * subPhase starts at 0, so the first confirm in the dialog only selects the confirm option.
     */
    private void openTableMenu() {
        dialogOpen = true;
        phase = 1;
        subPhase = 0;
    }

    private void handleListKey(int key) {
        if (busy3) return;

        if (awaitingItem) {
            switch (key) {
                case 2:
                case 3:
                    listMode = (byte) (listMode == 0 ? 1 : 0);
                    break;
                case 4:
                case 5:
                    if (listMode != 1) {
                        if (key == 5) return;
                        listMode = 1;
                        break;
                    }
                    listReady = false;

                    // The stored index is maxLevelShown, not the highlighted levelIndex.
                    levelIndex2 = maxLevelShown;
                    awaitingItem = false;
                    enterStage();
                    break;

                case 6:
                    awaitingItem = false;

                    break;

            }
        } else {
            switch (key) {
                case 0:
                    cursorMoved = true;

                    levelIndex--;
                    if (levelIndex < 0) {
                        levelIndex = 0;
                    } else {
                        setMood(0, GameData.scrollStep);
                    }
                    break;

                case 1:
                    cursorMoved = true;
                    levelIndex++;
                    // levelIndex is clamped to 0..7 with no wrap; as on the map, scrolling happens
                    // only when the index really moves.
                    if (levelIndex >= 8) {
                        levelIndex = 8 - 1;
                    } else {
                        setMood(0, -GameData.scrollStep);
                    }
                    break;

                case 4:

                    listReady = true;
                    awaitingItem = true;
                    listMode = 0;
                    break;

                case 6:
                    confirming = false;
                    levelIndex2 = -1;
                    changeScreen(5, 2);
                    break;

            }
        }
    }

    public void closeMap() {
        // Eight frame codes per chapter, of which 1-7 are used by stages: chapter 2 with eventId2
        // 9 gives 1 + 2 + 8 = 11. With eventId2 -1 the Java remainder is -1, which gives 8 *
        // (chapter - 1).
        frameCode = (byte) ((1 + eventId2 % 7) + (8 * (chapter - 1)));
        bossMode = false;
        layoutItems();

        // When key 17 is not active and a stage is set, dialog 84 is opened with its choice reset
        // to 0 instead of finishing at once.
        if (!activeKeys[17] && eventId2 >= 0) {
            animFrame = (byte) 84;
            actionFlag = (byte) 0;
            applyKeys();
        } else finishRound();

    }


    private void finishRound() {
        changeScreen(5, 2);
        if (activeKeys[17]) {
            bossMode = true;
            startBossMode();
        }
        if (eventId2 >= 0) {
            if (!activeKeys[17]) queueAction(0x1D);
        }
        // Leaves the cursor on entry 2, the only entry that key 5 acts on in handleConfirmKey.
        menuCursor = (byte) 2;
        endRound2();
    }

    private void enterTable() {

        changeScreen(5, 2);
        // buffer holds two bytes per stage and the first one is used here; dealOrder holds one
        // value per stage.
        byte a = buffer[(this.eventId2 * 2)];
        placePlayer(a, dealOrder[this.eventId2]);
        enterLevel(a);
        beginFadeOut();
        player.update(1);
    }

    private void handleConfirmKey(int key) {
        switch (key) {
            case 2:
                menuCursor--;
                if (menuCursor < 0) menuCursor = (byte) (GameData.menuPositions.length - 1);
                break;
            case 3:
                menuCursor++;
                if (menuCursor > GameData.menuPositions.length - 1) menuCursor = 0;
                break;
            case 5:

                if (menuCursor == 2) {
                    if (eventId2 >= 0) {
                        // reset the player but keep both forms
                        level = player.form;
                        chapterBonus = player.prevForm;
                        player.reset(0, 0, 0);
                        player.form = (byte) level;
                        player.prevForm = (byte) chapterBonus;

                        recalcStats();
                        player.timerReset = attackStats[0];

                        setLoopMode(chapter == 1);
                        loadStage(eventId2);

                        frameCode = (byte) ((1 + eventId2 % 7) + (8 * (chapter - 1)));
                        // Clearing eventId2 to -1 keeps the next confirm from resetting the stage
                        // again.
                        eventId2 = -1;
                        bossMode = false;
                        queueAction(6);
                        endRound2();
                        blockTimer = 0;
                    }
                    if (levelIndex2 >= 0) {
                        // Only level-list entry 6 pays out: the timer is set to highScore, its bet
                        // counter goes up, and score and experience each rise by 10. levelIndex2
                        // is cleared for every entry.
                        if (levelIndex2 == 6) {
                            queueAction(20);

                            confirming = false;
                            player.timer = highScore;
                            bets[levelIndex2]++;
                            score += 10;
                            experience += 10;


                            levelIndex2 = -1;
                            allDone = false;


                            for (int i = 0; i < bets.length; i++) {
                                if (bets[i] <= 0) allDone = true;
                            }
                            clearHand();
                        }
                        levelIndex2 = -1;
                        confirming = false;
                    }
                }
                break;
            case 6:
                changeScreen(5, 2);

                break;

        }
        // Key 0 leaves the marker where it is; every other key moves effects2[0] to the current
        // cursor position.
        if (key > 0) {
            effects2[0].x = GameData.menuPositions[menuCursor];
        }
    }

    private void handleVolumeKey(int key) {
        if (key == 2) {
            volume--;
            if (volume < 0) volume = 0;
            // When the volume goes down while music is off and stays above 0, lastDirection is set
            // to -1; at 0 music stops through hideVolume.
            if (!musicOn && volume > 0) lastDirection = -1;

            musicOn = (volume != 0);
            if (!musicOn) hideVolume();
            else volumeControl.setLevel(volume * 10);
        }
        if (key == 3) {
            volume++;
            if (volume > 9) volume = 9;
            // Raising the volume while music is off restarts the track stored in cellStates[17]
            // and loops it before the new level is applied.
            if (!musicOn) {
                musicOn = true;
                lastDirection = cellStates[17];
                playMusic(lastDirection);
                loopMusic();
            }
            volumeControl.setLevel(volume * 10);
        } else if (key == 6) {
            // Commits the on/off state from the final volume, and returns to fallbackScreen unless
            // the last scene was 2.
            musicOn = (volume != 0);
            if (!musicOn) hideVolume();
            if (lastScene != 2) {
                changeScreen(fallbackScreen, 2);
            }
        }
    }

    private void handleSoundKey() {
        // soundIndex wraps over soundNames in both directions; key 6 leaves as in the volume
        // screen.
        switch (keyCode) {
            case 2:
                soundIndex--;
                if (soundIndex < 0) soundIndex = (byte) (GameData.soundNames.length - 1);
                break;

            case 3:
                soundIndex++;
                if (soundIndex >= GameData.soundNames.length) soundIndex = 0;
                break;

            case 6:
                if (lastScene != 2) {
                    changeScreen(fallbackScreen, 2);
                }
                break;
        }
    }

    private void handleHelpKey(int key) {
        if (key == 6) {
            changeScreen(2, 2);
        }
    }
}
