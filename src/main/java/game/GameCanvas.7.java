package game;

import app.actor.ActorListener;
import app.actor.GameData;
import app.actor.GameState;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements ActorListener, Runnable {
    GameState state;
    public int screenWidth;
    public int screenHeight;
    public int centerX;
    public int baseY;
    Graphics graphics;
    Image[][] images;
    final byte flagG;
    final byte modeCombat;
    final byte modeUpgrade;
    final byte flagC;
    final byte slot;
    final byte modeQuit;
    private final int baseX;
    int[] frameIndices;
    private int textColor;
    private int[] colorPalette;
    private String[] hints;
    private String[] hintLabels;
    public Image backgroundImage;
    final byte columnIndex;

    public void drawTaskDetail(int taskIndex, int x, int y) {
        // Task text entries come in threes per task, so the group is the task index over 3; for
        // example, taskIndex 7 gives group 2. The title is at taskIndex and the objective at
        // taskIndex+2.
        int group = taskIndex / 3;

        // Card background
        graphics.setClip(0, 127, screenWidth, 153);
        // The clip is set both before and after drawBevelBox because that helper may change the
        // clip; the second call keeps the card's text inside the band from y=127 to y=280.
        drawBevelBox(x + 33, y + 129, 190, 145, 2000);
        graphics.setClip(0, 127, screenWidth, 153);

        graphics.setColor(0x000000);

        // Task number and title
        if (state.taskCounts[35] > 0 || state.taskStates[group] != 4) {
            // The title is hidden only while the group is in state 4 and taskCounts[35] is zero.
            // Group numbers under 10 get a leading zero, so group 3 prints as "№03".
            graphics.drawString("№" + (group < 10 ? "0" : "") + group + "" + GameData.taskTitles[taskIndex], 39 + x, 133 + y, 20);
        }

        // States 0 and 4 show the unlock conditions instead of the objective and rewards.
        if (state.taskStates[group] != 0 && state.taskStates[group] != 4) {
            // Task objective
            if (state.taskProgress[group][0] == 2) {
                graphics.setColor(0xff0000);
                graphics.drawString("任务目标：限", 39 + x, 151 + y, 20);
                // The sprite frame is chosen by taskProgress[group][2], stepping by two frames
                // from frame 17. A value of 1 picks frame 19.
                drawSpriteFrame(9, 17 + state.taskProgress[group][2] * 2, 39 + 111 + x, 151 - 5 + y, 20);
            }
            graphics.setColor(0x000000);
            graphics.drawString("任务目标：", 39 + x, 151 + y, 20);
            // The objective text is always the entry two places after the title in taskTitles.
            drawWrappedText(graphics, GameData.taskTitles[taskIndex + 2], x + 39, y + 169, 183 - 13, 32, 0);

            // Rewards
            if (state.difficultyLevel < 0) {
                graphics.drawString("声望+" + GameData.rewardTable[group * 4 + 2], 39 + 3 + x, 210 + y, 20);
                graphics.drawString("金钱+" + GameData.rewardTable[group * 4 + 3], 39 + 3 + x, 228 + y, 20);
            } else {
                // Rewards are scaled by a percentage multiplier using integer division, so a base
                // of 50 with a multiplier of 150 shows 75. The multiplication happens first, so
                // small bases are not lost to truncation.
                graphics.drawString("声望+" + (GameData.rewardTable[group * 4 + 2] * GameData.rewardMultipliers[state.difficultyIndex] / 100), 39 + 3 + x, 210 + y, 20);
                graphics.drawString("金钱+" + (GameData.rewardTable[group * 4 + 3] * GameData.rewardMultipliers[state.difficultyIndex] / 100), 39 + 3 + x, 228 + y, 20);
            }
        } else {
            // Unlock conditions
            graphics.drawString("开启条件：", 39 + x, 151 + y, 20);
            // Group 0 has no previous main task, so it skips that line and lists only the
            // side-task and reputation conditions.
            if (GameData.taskFinished[group] == 1 && group != 0) {
                graphics.drawString("完成上个主线任务！", 39 + 6 + x, 151 + 18 + y, 20);
                graphics.drawString("完成本区支线任务！", 39 + 6 + x, 151 + 39 + y, 20);
                graphics.drawString("声望达到" + GameData.rewardTable[group * 4], 39 + 6 + x, 151 + 59 + y, 20);
            } else if (GameData.taskFinished[group] == 1 && group == 0) {
                graphics.drawString("完成本区支线任务！", 39 + 6 + x, 151 + 18 + y, 20);
                graphics.drawString("声望达到" + GameData.rewardTable[group * 4], 39 + 6 + x, 151 + 39 + y, 20);
            } else if (GameData.taskFinished[group] == 4) {
                graphics.drawString("完成所有主线任务！", 39 + 6 + x, 151 + 18 + y, 20);
            } else {
                graphics.drawString("声望达到" + GameData.rewardTable[group * 4], 39 + 6 + x, 151 + 18 + y, 20);
            }
        }

        // Difficulty rating
        graphics.drawString("任务难度：", 39 + x, 250 + y, 20);
        // rewardTable[group*4+1] sets how many icons are drawn, spaced 16 pixels apart.
        for (int i = 0; i < GameData.rewardTable[group * 4 + 1]; i++) {
            drawSpriteFrame(9, state.faction, 39 + 81 + i * 16 + x, 250 + 5 + y, 20);
        }

        // Task state text
        if (state.taskStates[group] == 1 && state.taskCounts[group] > 0) {
            // colorPalette and hints are indexed by task state, so both must have an entry for
            // every state value that can occur.
            graphics.setColor(colorPalette[state.taskStates[group]]);
            graphics.drawString("完成", 183 + 39 + x, 136 - 4 + y, 24);
            graphics.drawString("" + state.taskCounts[group] + "次", 183 + 39 + x, 156 - 4 + y, 24);
        }
        // This if/else overwrites the "完成" text drawn just above at the same anchor. When state 2
        // is paired with taskReady false, "准备中" is drawn; otherwise the hint for the state is
        // drawn.
        if (state.taskStates[group] == 2 && !state.taskReady) {
            graphics.setColor(colorPalette[state.taskStates[group]]);
            graphics.drawString("准备中", 183 + 39 + x, 136 - 4 + y, 24);
        } else {
            graphics.setColor(colorPalette[state.taskStates[group]]);
            graphics.drawString(hints[state.taskStates[group]], 183 + 39 + x, 136 - 4 + y, 24);
        }

        // Difficulty labels
        if (state.difficultyLevel >= 0) {
            String[] difficulties = {"(简单)", "(正常)", "(困难)"};
            // difficultyIndex must be in the range 0 to 2 to index this array. It also indexes
            // rewardMultipliers.
            drawOutlinedString(difficulties[state.difficultyIndex], 183 + 39 + x, 154 - 4 + y, 11927318, 0, 24);
        }

        // The full-screen clip is restored so that later drawing is not cut to the card band.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public void onJump() {
    }

    public void onQuit() {
        drawBoardParts(0, 0, 0, 0);

        // The two strips scroll in opposite directions with a period of 16 ticks. Java's % keeps
        // the sign, so -tick % 16 runs from 0 to -15.
        drawBoardParts(2, 0, state.tick % 16, -9);
        drawBoardParts(2, 0, -state.tick % 16, 272 - 9);

        drawSpriteFrame(9, state.faction == 1 ? 35 : 38, 1, 2, 20);
        drawBevelBox(50, 4, 185, 50, 20);
        drawWrappedText(graphics, GameData.stageNames[GameData.stageLayouts[state.chapterIndex][0]], 55, 4, 183 - 13, 50, 0);

        // Entry 0 of each stage layout is the header name; the remaining entries are listed one
        // per row below it.
        int chapters = GameData.stageLayouts[state.chapterIndex].length - 1;
        for (int i = 1; i <= chapters; i++) {
            drawOutlinedString(GameData.stageNames[GameData.stageLayouts[state.chapterIndex][i]], 4, 40 + i * 20, 7450836, 0, 20);
        }

        graphics.setColor(0xF9EDB1);
        // The last layout is treated as the cleared state. The page total shown is the layout
        // count minus 2, and chapter indices below 2 both display as page 1.
        if (state.chapterIndex == GameData.stageLayouts.length - 1) {
            graphics.drawString("通关", 0, screenHeight - 2, 36);
        } else {
            int num = state.chapterIndex;
            if (state.chapterIndex < 2) {
                num = 1;
            }
            graphics.drawString("/" + (GameData.stageLayouts.length - 2), centerX, screenHeight - 40, 20);
            graphics.drawString(num + "", centerX, screenHeight - 40, 24);
            // The arrows cycle through offsets 1, 2, 3, 2 on successive ticks, so each arrow sways
            // left and right.
            byte[] shake = {1, 2, 3, 2};
            drawSpriteFrame(20, 35, centerX - 48 - shake[state.tick % shake.length],
                    screenHeight - 35, 20);
            drawSpriteFrame(20, 37, centerX + 40 + shake[state.tick % shake.length],
                    screenHeight - 35, 20);
        }

        drawButtonLabels("", "cancel");
    }

    public void onBump() {
        byte unitType = state.unitType;
        byte slotIndex = state.selectedSlot;

        // Unit types 86 and 87 skip onSpawn, but only when the map is not showing.
        if (state.showingMap) {
            onWait();
        } else if (unitType != 86 && unitType != 87) {
            onSpawn();
        }

        drawBoardParts(2, 0, state.tick % 16, -9);
        drawBoardParts(2, 0, -state.tick % 16, 272 - 9);

        graphics.setColor(0xFFFFFF);
        String[] enemies = {"杰克", "", "", "佣兵", "女教官", "火炮", "萨姆", "萨姆", "小头目"};

        // Column 4 of a unit row marks whether the speaker header is drawn, and column 3 picks the
        // portrait. A value of -2 selects the fixed advice layout; a positive value indexes both
        // the enemies names and unitSprites.
        if (GameData.unitTable[unitType][4] == 0) {
            drawSpriteFrame(9, state.bonusCount, 12, 1, 20);
            graphics.drawString(enemies[0], 50, 0, 20);
        }
        if (GameData.unitTable[unitType][3] == -2) {
            graphics.drawString("妻子的忠告", centerX, 5, 17);
            graphics.drawString("奥黛丽", screenWidth - 10, screenHeight - 2, 40);
            drawSpriteFrame(9, 43, screenWidth - 10 - 10, screenHeight - 30, 40);
        } else if (GameData.unitTable[unitType][3] > 0) {
            // Portrait 5 shows a placeholder name until specialUnlocked is set.
            if (GameData.unitTable[unitType][3] == 5 && !state.specialUnlocked) {
                graphics.drawString("特种兵", screenWidth - 50, screenHeight - 2, 40);
            } else {
                graphics.drawString(enemies[GameData.unitTable[unitType][3]],
                        screenWidth - 10, screenHeight - 2, 40);
            }
            drawSpriteFrame(9, GameData.unitSprites[GameData.unitTable[unitType][3]],
                    screenWidth - 10 - 2, screenHeight - 25, 40);
        }

        // Dialogue ids are signed. A positive id draws a top box, and a negative id draws a bottom
        // box using the absolute value as the index, so id 0 always takes the top branch.
        drawDialogue(GameData.unitTable[unitType][slotIndex]);

        // When the slot is past 5 and the previous line has the opposite sign, or either line is
        // zero, the previous line is drawn too. This makes both sides of an exchange visible
        // together.
        if (slotIndex - 5 > 0 && GameData.unitTable[unitType][slotIndex - 1] * GameData.unitTable[unitType][slotIndex] <= 0) {
            drawDialogue(GameData.unitTable[unitType][slotIndex - 1]);
        }

        // This marker is drawn over the selected column for specific unit and dialogue pairs only.
        // Each new pair must be added here.
        if (state.unitType == 21 && GameData.unitTable[unitType][slotIndex] == 124 ||
            state.unitType == 34 && GameData.unitTable[unitType][slotIndex] == 165 ||
            state.unitType == 82 && GameData.unitTable[unitType][slotIndex] == 214 ||
            state.unitType == 83 && GameData.unitTable[unitType][slotIndex] == 215 ||
            state.unitType == 84 && GameData.unitTable[unitType][slotIndex] == 216 ||
            state.unitType == 85 && GameData.unitTable[unitType][slotIndex] == 218 ||
            state.unitType == 86 && GameData.unitTable[unitType][slotIndex] == 220 ||
            state.unitType == 87 && GameData.unitTable[unitType][slotIndex] == 222) {
            drawSpriteFrame(9, 16, 93 + state.column * 73, 58, 24);
        }

        // The "ok" label blinks off one tick in every four.
        drawButtonLabels(state.tick % 4 == 0 ? "" : "ok", "cancel");
    }

    private void drawDialogue(short dialogueId) {
        if (dialogueId > 0) {
            drawLeftShadowBox(56, 34, 180, 65, 10);
            drawWrappedText(graphics, GameData.dialogueTexts[dialogueId], 58, 36, 180 - 5, 50, 2494223);
        } else {
            drawRightShadowBox(8, 240, 170, 65, 30);
            drawWrappedText(graphics, GameData.dialogueTexts[-dialogueId], 10, 244, 170 - 8, 50, 2494223);
        }
    }

    public void onWait() {
        clearScreen();

        int offsetX = state.offsetX;
        int offsetY = state.offsetY - 56;
        byte skinIndex = state.skinIndex;
        // The skin image set comes from entry [3] of the first piece of part 0. All pieces of this
        // skin are drawn from that set.
        short skin = GameData.partTable[skinIndex][0][0][3];

        for (int part = 0; part < GameData.partVisible[skinIndex].length; part++) {
            if (GameData.partVisible[skinIndex][part] != 0) {
                for (int piece = 0; piece < GameData.partTable[skinIndex][part].length; piece++) {
                    // Piece field 5 chooses between a plain draw and a transformed region draw
                    // using frameIndices[2]. Fields 1 and 2 are offsets, and field 4 is the frame.
                    if (GameData.partTable[skinIndex][part][piece][5] == 0) {
                        graphics.drawImage(images[skin][GameData.partTable[skinIndex][part][piece][4]],
                                GameData.partTable[skinIndex][part][piece][1] + offsetX,
                                GameData.partTable[skinIndex][part][piece][2] + offsetY, 20);
                    } else {
                        drawImageRegion(skin, GameData.partTable[skinIndex][part][piece][4],
                                GameData.partTable[skinIndex][part][piece][1] + offsetX,
                                GameData.partTable[skinIndex][part][piece][2] + offsetY, 20,
                                frameIndices[2]);
                    }
                }
            }
            // Actors are drawn right after part 2 so that later parts are layered over them.
            if (state.viewMode == 1 && part == 2) {
                for (int piece = 0; piece < state.actors.length; piece++) {
                    drawActorSprite(state.actors[piece].spriteKind, state.actors[piece].facing,
                            state.actors[piece].x + offsetX, state.actors[piece].y + offsetY,
                            GameData.frameTable[state.actors[piece].spriteKind][state.actors[piece].slot][state.actors[piece].frame][0]);
                }
            }
        }

        // Four tiles 63 pixels wide cover a width of 252. The second row is anchored at the bottom
        // edge, so it ends at screenHeight.
        for (int col = 0; col < 4; col++) {
            graphics.drawImage(backgroundImage, col * 63, 1, 20);
            graphics.drawImage(backgroundImage, col * 63, screenHeight, 36);
        }

        if (state.viewMode == 0) {
            for (int i = 0; i < state.itemTable[state.pageTable[state.groupIndex][state.pageIndex]].length; i++) {
                drawOutlinedString(GameData.skillNames[state.itemTable[state.pageTable[state.groupIndex][state.pageIndex]][i]],
                        4, 60 + i * 20, 7450836, 0, 20);
            }
            drawBoardParts(2, 0, state.tick % 16, -8);
            drawBoardParts(2, 0, -state.tick % 16, 272 - 9);
            graphics.setColor(0xF9EDB1);
            graphics.drawString((state.pageIndex + 1) + "/" + (state.maxPage + 1),
                    centerX, screenHeight - 40, 17);
            byte[] shake = {1, 2, 3, 2};
            drawSpriteFrame(20, 35, centerX - 48 - shake[state.tick % shake.length],
                    screenHeight - 35, 20);
            drawSpriteFrame(20, 37, centerX + 40 + shake[state.tick % shake.length],
                    screenHeight - 35, 20);
        } else if (state.viewMode == 1) {
            drawBoardParts(2, 0, state.tick % 16, -28);
            drawBoardParts(2, 0, -state.tick % 16, screenHeight - 20);
        }

        drawButtonLabels("", "cancel");
    }

    public void onWin() {
        int jitter = 0;
        int offset = 0;
        int base = state.trainingBase * 3;
        // The fast cursor slides the card, 9 pixels per step over a cycle of 16 steps. Otherwise
        // the banner jitters horizontally over a cycle of 8 steps.
        if (state.trainingActive) {
            if (state.fastCursor) {
                offset = state.cursorTick % 16;
            } else {
                jitter = state.cursorTick % 8;
            }
        }

        drawBoardParts(0, 0, 0, 0);

        graphics.setColor(0xFF0000);
        drawTrainingCard(base, 0, offset * 9);
        if (state.trainingActive && state.fastCursor) {
            // While sliding, the incoming card is drawn 160 pixels above or below, depending on
            // which side of cursorCenter the cursor is.
            drawTrainingCard(state.trainingIndex * 3, 0, (state.cursorTick > state.cursorCenter ? 160 : -160) + offset * 9);
        }

        drawBoardParts(18, 0, -10, 0);

        drawBoardParts(2, 0, state.tick % 16, -9);
        drawBoardParts(2, 0, -state.tick / 2 % 16, 280);
        drawSpriteFrame(9, 42, 1, 1, 20);
        drawBevelBox(50, 4, 180, 50, 20);
        graphics.setColor(0x000000);
        String hint = "按5键查看详情。";
        if (state.trainingCounts[state.trainingIndex] > 0) {
            hint = "离开需完成全部训练";
        }
        graphics.drawString(hint, 55, 6, 20);

        drawBoardParts(13, 0, jitter * 2, 80 + 2);
        graphics.setColor(textColor);
        drawOutlinedString("教学训练", centerX, 110, 12184385, 0, 33);

        drawSpriteFrame(10, 11, 229, 133, 20);
        graphics.setColor(0xF9EDB1);
        // Training 7 uses a marker one pixel higher; rows are otherwise spaced 12 pixels apart
        // from y=136.
        if (state.trainingIndex == 7) {
            graphics.fillRect(229, 135 + 12 * state.trainingIndex, 3, 12);
        } else {
            graphics.fillRect(229, 136 + 12 * state.trainingIndex, 3, 12);
        }

        if (state.showDetail) {
            drawBevelBox(50, 4, 180, 266, 20);
            if (state.detailPage == 0) {
                graphics.setColor(0x000000);
                graphics.drawString("教学简介：", 50 + 5, 4 + 4, 20);
                drawWrappedText(graphics, GameData.trainingTexts[base + 1], 50 + 10, 4 + 26, 180 - 20, 260, 0);
            } else if (state.detailPage == 1) {
                graphics.setColor(0x000000);
                graphics.drawString("教学目标：", 50 + 5, 4 + 4, 20);
                drawWrappedText(graphics, GameData.trainingTexts[base + 2], 50 + 10, 4 + 26, 180 - 20, 32, 0);
                // base/3 recovers trainingIndex, because base is trainingIndex*3.
                graphics.drawString("完成次数：" + state.trainingCounts[base / 3], 50 + 5, 4 + 76, 20);
                graphics.drawString("训练奖励：", 50 + 5, 4 + 96, 20);
                graphics.drawString("声望+10", 50 + 26, 4 + 116, 20);
                graphics.drawString("金钱+10", 50 + 26, 4 + 136, 20);
                graphics.drawString("保证金：0", 50 + 20, 4 + 166, 20);
                graphics.drawString("接受训练", 50 + 20, 4 + 186, 20);
                drawSpriteFrame(9, 16, 50 + 3, 4 + 187, 20);
            }
            drawSpriteFrame(20, 35, 105, 250, 20);
            drawSpriteFrame(20, 37, 144, 250, 20);
            graphics.drawString((state.detailPage + 1) + "/2", 50 + 78, 266 - 1, 33);
        }

        drawSpriteFrame(9, 37, 1, 2, 20);

        graphics.setColor(0xFFFFFF);
        graphics.drawString(state.showDetail ? "按5键继续 右软键返回" : "上下键切换训练！", centerX, screenHeight - 2, 33);
        if (!state.trainingActive && !state.showDetail) {
            drawButtonLabels("", "cancel");
        }
    }

    public void drawTrainingCard(int index, int x, int y) {
        int group = index / 3;

        // Card background
        graphics.setClip(0, 127, screenWidth, 153);
        drawBevelBox(x + 33, y + 129, 190, 145, 2000);
        graphics.setClip(0, 127, screenWidth, 153);

        graphics.setColor(0x000000);
        graphics.drawString("№" + (group < 10 ? "0" : "") + group + "" + GameData.trainingTexts[index], 39 + x, 133 + y, 20);
        graphics.drawString("训练目标：", 39 + x, 151 + y, 20);
        drawWrappedText(graphics, GameData.trainingTexts[index + 2], x + 39, y + 169, 183 - 13, 32, 0);
        graphics.drawString("声望+10 金钱+10", 39 + 3 + x, 220 + y, 20);
        graphics.drawString("训练等级：", 39 + x, 240 + y, 20);
        drawSpriteFrame(9, state.faction, 136, 245 + y, 20);

        if (state.trainingCounts[group] > 0) {
            graphics.setColor(0xFF);
            graphics.drawString("完成", 183 + 39 + x, 131 + 1 + y, 24);
            graphics.drawString("" + state.trainingCounts[group] + "次", 183 + 39 + x, 151 + 1 + y, 24);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    protected void drawSpriteRegion(int set, int index, int x, int y, int anchor, int transform) {
        graphics.drawRegion(images[set][0], GameData.regionTable[set][index][0], GameData.regionTable[set][index][1],
                GameData.regionTable[set][index][2], GameData.regionTable[set][index][3], transform, x, y, anchor);
    }

    protected void drawImageRegion(int set, int frame, int x, int y, int anchor, int transform) {
        graphics.drawRegion(images[set][frame], 0, 0, images[set][frame].getWidth(), images[set][frame].getHeight(), transform, x, y, anchor);
    }

    public void drawSpriteFrame(int set, int index, int x, int y, int anchor) {
        graphics.drawRegion(images[set][0], GameData.regionTable[set][index][0], GameData.regionTable[set][index][1],
                GameData.regionTable[set][index][2], GameData.regionTable[set][index][3], 0, x, y, anchor);
    }

    public void onUse() {
        drawBoardParts(0, 0, 0, 0);

        drawBoardParts(2, 0, state.tick % 16, -20);
        drawBoardParts(2, 0, -state.tick % 16, screenHeight - 30);
        drawSpriteFrame(9, 43, 1, 2, 20);
        drawBevelBox(40, 18, 180, 20, 20);

        String[] menuItems = {"购买回血饮料", "购买金钱", "购买勋章", "购买无限子弹", "返回基地"};
        graphics.setColor(0x000000);
        graphics.drawString("购买菜单", centerX, 20, 17);

        graphics.setColor(0xF9EDB1);
        for (int i = 0; i < menuItems.length; i++) {
            drawBoardParts(13, 0, 0, 50 + 50 * i);
            graphics.drawString(menuItems[i], centerX - 40, 50 + 5 + 50 * i, 20);
        }

        // The product is positive only if all eight training counts are positive. Any zero entry,
        // a positive difficulty, or the locked flag greys out the return item.
        if (state.trainingCounts[0] * state.trainingCounts[1] * state.trainingCounts[2] * state.trainingCounts[3] *
            state.trainingCounts[4] * state.trainingCounts[5] * state.trainingCounts[6] * state.trainingCounts[7] <= 0 ||
            state.difficultyLevel > 0 || state.lockedFlag == 1) {
            graphics.setColor(0x888888);
            graphics.drawString(menuItems[4], centerX - 40, 50 + 5 + 50 * 4, 20);
        }
        if (state.hasBullets) {
            graphics.setColor(0x888888);
            graphics.drawString(menuItems[3], centerX - 40, 50 + 5 + 50 * 3, 20);
        }

        graphics.setColor(11927318);
        // The highlight redraws the selected item last, so it overrides any grey drawn above.
        graphics.drawString(menuItems[state.menuIndex], centerX - 40, 50 + 5 + 50 * state.menuIndex, 20);

        graphics.setColor(11184891);
        String[] descriptions = {"生命25%以下自动补血", "游戏内通用货币", "夜总会及专家强化必备用品",
            "永久获得无限子弹", "返回佣兵基地"};
        // The return description depends on faction, so the default in the array is always
        // replaced.
        if (state.faction == 1) {
            descriptions[4] = "返回佣兵基地";
        } else {
            descriptions[4] = "返回黑帮基地";
        }
        graphics.drawString(descriptions[state.menuIndex], centerX, screenHeight - 2, 33);

        drawButtonLabels("ok", "cancel");
    }
}
