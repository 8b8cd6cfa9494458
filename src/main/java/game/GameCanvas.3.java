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

    final byte gridOriginX;
    final byte gRowHeight;
    final byte dBorder;
    private final int baseX;
    int[] frameIndices;
    private int textColor;
    byte[] directionDeltas;
    public Image backgroundImage2;
    final byte flagG;

    public void onForward() {

        short goal = -1;
        int enemy = -1;
        this.fillScreenColor(9600865);
        this.graphics.drawImage(this.images[1][0], 0, 0, 20);

        short areaRect = GameData.areaInfo[state.currentArea][8];
        //任务目标区域的框编号
        if (state.currentTask >= 0 && state.currentTask != 36) {
            // Only the first area of the task's pair is framed. Task 36 is excluded because it
            // covers the whole city and has no single area box.
            goal = GameData.areaInfo[state.taskAreas[state.currentTask * 2]][8];
        }

        //功能：每两次frameCounter计数变色。 一个if else选择颜色。
        this.graphics.setColor(state.frameCounter / 2 % 2 != 0 ? 16776960 : 13479952);
        if (areaRect >= 0) {
            this.graphics.drawRect(GameData.mapRects[1][areaRect][0], GameData.mapRects[1][areaRect][1], GameData.mapRects[1][areaRect][2], GameData.mapRects[1][areaRect][3]);
        }

        this.graphics.setColor(state.frameCounter / 2 % 2 != 0 ? 8251964 : 8031269);
        if (goal >= 0) {
            this.graphics.drawRect(GameData.mapRects[1][goal][0], GameData.mapRects[1][goal][1], GameData.mapRects[1][goal][2], GameData.mapRects[1][goal][3]);
        }

        for (int i = 0; i < GameData.mapIcons.length; ++i) {
            this.drawSpriteFrame(29, GameData.mapIcons[i][0], GameData.mapIcons[i][1], GameData.mapIcons[i][2], 20);
        }

        if (state.faction == 1) {
            this.drawSpriteFrame(29, 12, 177, 220, 20);
        } else {
            this.drawSpriteFrame(29, 12, 176, 49, 20);

        }

        this.drawActiveSprites();
        this.graphics.setColor(0);
        this.graphics.fillRect(0, this.screenHeight - 32, this.screenWidth, 32);
        this.drawSpriteFrame(20, 41, 5, this.screenHeight - 25, 20);
        this.drawSpriteFrame(20, 42, 11, this.screenHeight - 31, 20);
        // This hint text blinks at half the rate of the area frames, flipping every four frames.
        this.graphics.setColor(state.frameCounter / 4 % 2 == 0 ? 16777215 : 8947848);
        // Anchor 40 is BOTTOM|RIGHT, so the text hugs the screen's right edge.
        this.graphics.drawString("按住5键提示", this.screenWidth, this.screenHeight - 12, 40);
        this.graphics.setColor(0);
        if (state.showLegend) {
            this.graphics.fillRect(this.screenWidth - 100, 0, 100, this.screenHeight);
            this.graphics.setColor(16777215);

            //图例图标：每项两个字节（图集，帧）
            byte[] legendIcons = new byte[]{20, 42, 29, 18, 20, 35, 20, 30, 29, 12, 29, 11, 29, 17};
            String[] legendNames = new String[]{"指北", "主角位置", "面朝方向", "目标区域", "基地", "消费区域", "任务区域"};
            for (int i = 0; i < legendNames.length; ++i) {
                // Anchor 3 centres the icon on this point, while the labels are drawn top-left.
                this.drawSpriteFrame(legendIcons[i * 2], legendIcons[i * 2 + 1], this.screenWidth - 90, 18 + i * 30, 3);
                this.graphics.drawString(legendNames[i], this.screenWidth - 81, 10 + i * 30, 20);
            }
        }
        this.drawButtonLabels("", "cancel");

    }

    public void onStop() {
        byte[][] columnFrames = new byte[][]{{0, 1, 3, 4, 5, 6, 2}, {0, 3, 4, 6, 2, 1, 5}, {0, 6, 5, 1, 2, 3, 4}};

        if (this.canMove(11)) {
            this.onTickBy(11);
        }
        this.clearScreen();
        this.graphics.setColor(textColor);

        this.drawBoardParts(0, 0, 0, 0);
        // The offset frameCounter % 16 repeats every 16 px, so the tile strip loops seamlessly as
        // long as its pattern repeats every 16 px.
        this.drawBoardParts(1, 0, 74, state.frameCounter % 16);


        int i;
        for (i = 0; i < columnFrames[0].length; ++i) {
            // The seven frames are spaced 192 px apart and 7 × 192 = 1344, so taking frameCounter
            // % 1344 wraps the column back to its start with no visible jump.
            this.drawSpriteFrame(11, columnFrames[0][i], 80, state.frameCounter % 1344 - i * 192, 20);
        }
        this.drawBoardParts(2, 0, state.frameCounter % 16, 190);
        this.drawBoardParts(1, 0, 2, -state.frameCounter % 16);

        for (i = 0; i < columnFrames[1].length; ++i) {
            // Java's % keeps the sign of the left operand, so -frameCounter % 1344 lies in
            // -1343..0. This column therefore scrolls the opposite way with the same 1344 px
            // period.
            this.drawSpriteFrame(11, columnFrames[1][i], 10, -state.frameCounter % 1344 + i * 192, 20);
        }

        this.drawBoardParts(1, 0, 192, -state.frameCounter * 2 % 16);

        for (i = 0; i < columnFrames[2].length; ++i) {
            // The doubled counter makes this column scroll twice as fast. The % 1344 still keeps
            // its period seamless.
            this.drawSpriteFrame(11, columnFrames[2][i], 200, -state.frameCounter * 2 % 1344 + i * 192, 20);
        }

        this.drawBoardParts(3, 0, 0, 30);
        // The piece index cycles 4, 5, 6, one step per frame.
        this.drawBoardParts(4 + state.frameCounter % 3, 0, 0, 0);
        this.graphics.setColor(state.frameCounter / 2 % 2 == 0 ? 16775065 : 0);
        this.graphics.drawString("按5键进入", this.centerX, 30, 33);
    }

    public void onDown() {
        this.drawBoardParts(0, 0, 0, 0);
        String[] creditLines = new String[]{"示例公司代理发行", "客服电话：0000-00000000", " 内容提供：示例工作室"};
        for (int i = 0; i < creditLines.length; ++i) {
            this.drawOutlinedString(creditLines[i], 20, 75 + i * 25, 9691391, 0, 20);
        }
        this.drawBoardParts(2, 0, state.frameCounter % 16, -9);
        this.drawBoardParts(2, 0, -state.frameCounter % 16, 263);
        this.drawButtonLabels("", "cancel");

    }

    public void onFall() {
        this.drawBoardParts(0, 0, 0, 0);
        this.drawBoardParts(2, 0, state.frameCounter % 16, -9);
        this.drawBoardParts(2, 0, -state.frameCounter % 16, 263);
        this.drawSpriteFrame(29, 16, this.centerX, 80, 17);
        this.drawOutlinedString("游戏设置", this.centerX, 85, 16768373, 0, 17);
        this.graphics.setColor(textColor);
        this.graphics.drawString(new StringBuffer().append("音量：").append(state.volume).toString(), 40, this.baseY + 25, 36);

        for (int i = 0; i < 10; ++i) {
            this.drawSpriteFrame(10, 4, 40 + i * 16, this.baseY + 30, 20);
            // Slots 0 through volume are filled, so volume 0 still lights one slot.
            if (i < state.volume + 1) {
                this.graphics.setColor(16379313);
                this.graphics.fillRect(40 + 16 * i + 1, this.baseY + 34, 14, 28);
                this.drawOutlinedString(new StringBuffer().append("").append(i).toString(), 48 + 16 * i, this.baseY + 36, 16776960, -16777216, 17);
            } else {
                this.drawOutlinedString(new StringBuffer().append("").append(i).toString(), 48 + 16 * i, this.baseY + 36, 16777215, 143165576, 17);
            }
        }

        this.graphics.setColor(16379313);
        this.graphics.drawString("左右设置音量大小!", this.centerX, this.screenHeight - 2, 33);
        this.drawButtonLabels("", "cancel");
    }

    public void drawCharacterInfo(int baseX, int baseY) {
        this.graphics.drawString(new StringBuffer().append("生命：").append(state.player.health).append("/").append(state.player.maxHealth).toString(), baseX + 45, baseY + 50, 20);
        this.graphics.drawString("通缉等级：", baseX + 45, baseY + 72, 20);
        this.graphics.drawString(new StringBuffer().append("身份：").append(state.faction == 1 ? "佣兵" : "黑帮").toString(), baseX + 45, baseY + 94, 20);
        this.graphics.drawString(new StringBuffer().append("").append(state.factionRank).toString(), baseX + 160, baseY + 94, 20);
        this.graphics.drawString(new StringBuffer().append("金钱：").append(state.money).toString(), baseX + 45, baseY + 130, 20);
        this.graphics.drawString(new StringBuffer().append("声望：").append(state.reputation).toString(), baseX + 45, baseY + 152, 20);
        this.graphics.drawString("主武器：", baseX + 45, baseY + 174, 20);
        
        if (state.player.mainWeapon == 1) {
            this.graphics.drawString(new StringBuffer().append(state.ammo).append("/").append(state.ammoCapacity).toString(), baseX + 140, baseY + 174, 20);
        }

        this.graphics.drawString("副武器：", baseX + 45, baseY + 196, 20);
        
        if (state.player.subWeapon == 1) {
             this.graphics.drawString(new StringBuffer().append(state.ammo).append("/").append(state.ammoCapacity).toString(), baseX + 140, baseY + 196, 20);
        }
    }

    public void onPower() {
        int posX = 0;
        int posY = 0;

        this.drawBoardParts(0, 0, 0, 0);

        this.graphics.setColor(0);

        switch (state.menuTab) {
            case 0:
                posX = 30;
                posY = 50;
                this.drawSpriteFrame( 9, state.portraitFrame, posX + 6, posY + 46, 20);

                int i;
                for (i = 0; i < state.collectedItems.length; ++i) {
                    if (state.collectedItems[i] >= 0) {
                        this.drawSpriteFrame( 29, 13 + i, posX + 7 + i * 12,  posY + 95, 20);
                    }
                }

                for (i = 0; i < 4; ++i) {
                    this.drawSpriteFrame( 9, 3, posX + 140 + i * 16,  posY + 75, 20);
                }

                // Four empty slots are drawn first. The first wantedLevel of them are then
                // overwritten with a faction-specific frame.
                for (i = 0; i < state.wantedLevel; ++i) {
                    this.drawSpriteFrame( 9, state.faction, posX + 140 + i * 16, posY + 75, 20);
                }

                this.drawSpriteFrame( 29, 19, posX + 145, posY + 97, 20);
                //描边：四个方向各偏移一像素
                this.drawCharacterInfo(posX + 1, posY + 0);
                // The black outline comes from these offset copies. They must be drawn before the
                // colour change and the centred copy.
                this.drawCharacterInfo(posX + 0, posY + 1);
                this.drawCharacterInfo(posX -1 , posY + 0);
                this.drawCharacterInfo(posX + 0, posY - 1);

                this.graphics.setColor( 11927318);
                this.drawCharacterInfo(posX + 0, posY + 0);
                this.drawSpriteFrame( 9, 17 + state.player.mainWeapon * 2, posX + 116, posY + 172, 20);
                this.drawSpriteFrame( 9, 17 + state.player.subWeapon * 2, posX + 116, posY + 198, 20);
                break;
            case 1:
                byte[] directionArr = new byte[]{17, 19, 21, 23, 25, 27, 29};
                posX = 30;
                posY = 50;

                int rowSpacing = 26;
                this.drawSpriteFrame( 9, state.portraitFrame, posX + 6, posY + 46, 20);

                int row;
                for (row = 0; row < state.collectedItems.length; ++row) {
                    if (state.collectedItems[row] >= 0) {
                        this.drawSpriteFrame( 29, 13 + row, posX + 7 + row * 12, posY + 95, 20);
                    }
                }

                for (row = 0; row < directionArr.length; ++row) {
                    //技能图标
                    this.drawSpriteFrame( 9, directionArr[row], posX + 51, posY + 46 + row * rowSpacing, 20);
                    this.drawSpriteFrame( 9, 33, posX + 79, posY + 52 + row * rowSpacing, 20);
                    int exp = state.skillStats[2 * row + 1];
                    int rawExp = state.skillStats[2 * row + 1];
                    int level = state.skillStats[row * 2];
                    short cap;

                    if (level < 4) {
                        //当前等级的熟练度上限
                        cap = GameData.skillExpTable[row * 5 + (level + 1)];
                    } else {
                        //过度到 专家级
                        cap = 1;
                        exp = 1;
                    }

                    // This is integer division: with exp 30 and cap 120 the bar is 84 * 30 / 120 =
                    // 21 px. Once exp exceeds cap the result passes 84, so it is clamped below.
                    int barWidth = 84 * exp / cap;
                    
                     this.fillColorRect(posX + 80, posY + 53 + row * rowSpacing, barWidth > 84 ? 84 : barWidth, 13, 9817162);
                    this.graphics.setColor(0);

                     // The four copies offset by one pixel in each direction, drawn in black, form
                     // an outline. The coloured copy at the centre is drawn last on top. The
                     // stored level is 0-based, so 1 is added for display.
                     this.graphics.drawString(new StringBuffer().append(state.skillStats[row * 2] + 1).append("级").toString(), posX + 171, posY + 48 + row * rowSpacing, 20);
                     this.graphics.drawString(new StringBuffer().append(state.skillStats[row * 2] + 1).append("级").toString(), posX + 171 - 1, posY + 49 + row * rowSpacing, 20);
                     this.graphics.drawString(new StringBuffer().append(state.skillStats[row * 2] + 1).append("级").toString(), posX + 171 - 1, posY + 47 + row * rowSpacing, 20);
                     this.graphics.drawString(new StringBuffer().append(state.skillStats[row * 2] + 1).append("级").toString(), posX + 171 - 2, posY + 48 + row * rowSpacing, 20);
                    this.graphics.setColor( 11927318);
                     this.graphics.drawString(new StringBuffer().append(state.skillStats[row * 2] + 1).append("级").toString(), posX + 171 - 1, posY + 48 + row * rowSpacing, 20);
                    this.graphics.setColor( 16777215);
                    if (level < 4) {
                        // Experience above the cap is shown as the cap, so the text never reads
                        // past the limit.
                        if (exp > cap) {
                            // Anchor 24 is TOP|RIGHT, so the current value ends at posX + 120. The
                            // slash sprite and the cap then start there, giving "exp/cap".
                            this.drawNumber(cap, posX + 120, posY + 55 + row * rowSpacing, 24);
                        } else {
                            this.drawNumber(exp, posX + 120, posY + 55 + row * rowSpacing, 24);
                        }
                        
                         this.drawSpriteFrame( 9, 4, posX + 120, posY + 55 + row * rowSpacing, 20);
                         this.drawNumber(cap,  posX + 126, posY + 55 + row * rowSpacing, 20);
                    } else {
                        for (int star = 0; star < GameData.expertSlots[row][0]; ++star) {
                            this.drawSpriteFrame( 9, 3, posX + 90 + star * 16,  posY + 53 + row * rowSpacing, 20);
                        }

                        // This overlays the faction-coloured star on slots before
                        // expertLevels[row] only. It stops at that index or at the slot count,
                        // whichever comes first.
                        for (int star = 0; star < GameData.expertSlots[row][0] && state.expertLevels[row] != star; ++star) {
                            this.drawSpriteFrame( 9, state.faction, posX + 90 + star * 16,  posY + 53 + row * rowSpacing, 20);
                        }
                    }
                }
                break;
            case 2:
                if (state.currentArea == 0 && state.inTraining) {
                     this.drawOutlinedString(new StringBuffer().append("训练地点：").append(GameData.areaNames[0]).toString(), this.centerX, 120, 11927318, 0, 33);
                     this.drawTrainingCard(state.trainingStep * 3, 4, 0);
                } else if (state.currentTask < 0) {
                     this.drawOutlinedString("没有任务委托!", this.centerX, this.baseY, 11927318, 0, 33);
                } else {
                    // The second stage of a task moves the location to the second area of its
                    // pair.
                    String taskText = new StringBuffer().append("任务地点：").append(state.taskSecondStage ? GameData.areaNames[state.taskAreas[state.currentTask * 2 + 1]] : GameData.areaNames[state.taskAreas[state.currentTask * 2]]).toString();
                    if (state.currentTask == 36) {
                        taskText = "任务地点：自由城全区域";
                    }

                    this.drawOutlinedString(taskText, this.centerX, 120, 11927318, 0, 33);
                    this.drawTaskDetail(state.currentTask * 3, 0, 0);
                }
                break;
        }

        this.drawBoardParts(18, 0, -10, 0);

        this.drawBoardParts(2, 0, state.frameCounter % 16, -26);
        this.drawBoardParts(2, 0, -state.frameCounter / 2 % 16, 280);
        this.drawBoardParts(13, 0, 0, 50);

        for (int tab = 0; tab < GameData.tabNames.length; ++tab) { //菜单选项绘制
            // While training, the third tab is relabelled and its body shows the training card.
            if (tab == 2 && state.inTraining) {
                 this.drawOutlinedString("教学", GameData.tabX[tab], 75, tab == state.menuTab ? this.textColor : 16777215, tab == state.menuTab ? 4665392 : 8947848, 33);
            } else {
                 this.drawOutlinedString(GameData.tabNames[tab], GameData.tabX[tab], 75, tab == state.menuTab ? this.textColor : 16777215, tab == state.menuTab ? 4665392 : 8947848, 33);
            }
        }

        if (state.menuTab == 1) {
            this.graphics.drawString("技能熟练度", this.centerX, this.screenHeight - 2, 33);
        }

        if (state.menuTab == 2) {
            if (state.currentTask >= 0 && !state.inTraining) {
                this.graphics.drawString("放弃任务", 0, this.screenHeight - 2, 36);
            } else if (state.trainingStep >= 0 && state.inTraining && (state.trainingStep != 6 || state.frameCounter % 4 != 0)) {
                this.graphics.drawString("放弃训练", 0, this.screenHeight - 2, 36);
            }
        }

        // The side arrows disappear on one frame in four, which makes them blink.
        if (state.arrowBlink % 4 != 0) {
            this.drawSpriteFrame(10, 8, this.centerX - 70, 70, 40);
            this.drawSpriteFrame(10, 7, this.centerX + 70, 70, 36);
        }

        this.graphics.setColor(16777215);
        this.drawButtonLabels("", "cancel");
        
     }

    public void drawSkillInfo(int baseX, int baseY) {
        
         int exp = state.skillStats[state.selectedSkill * 2 + 1];
        
        short cap = state.skillExpCaps[state.selectedSkill];
        int level = state.skillStats[state.selectedSkill * 2];
        this.graphics.drawString("等级：", baseX, baseY + 75, 20);
        // Experience above the cap is displayed as cap/cap.
        if (exp > cap) {
            this.graphics.drawString(new StringBuffer().append("熟练：").append(cap).append("/").append(cap).toString(), baseX, baseY + 100, 20);
        } else {
            this.graphics.drawString(new StringBuffer().append("熟练：").append(exp).append("/").append(cap).toString(), baseX, baseY + 100, 20);
        }

        if (level < 4) {
            // The next level is shown 1-based: stored level + 1 + 1.
            this.graphics.drawString(new StringBuffer().append("下一等级：").append(level + 2).toString(), baseX, baseY + 120, 20);
            String[] weaponNames = new String[]{"徒手", "手枪", "酒瓶", "木板", "水管", "消防斧", "终结技"};
            String effectText = new StringBuffer().append("效果：增加").append(weaponNames[state.selectedSkill]).append("攻击力！").toString();
            if (state.selectedSkill == 1) {
                // For skill 1 the upgrade raises reload capacity, not attack. weaponNames must
                // stay aligned with the skill indices.
                effectText = new StringBuffer().append("效果：增加").append(weaponNames[state.selectedSkill]).append("装填数！").toString();
            }
            
            this.graphics.drawString(effectText, baseX, baseY + 145, 20);
           // skillCosts uses the same five-per-skill layout as skillExpTable, indexed at the next
           // level.
           this. graphics.drawString(new StringBuffer().append("花费：").append(GameData.skillCosts[state.selectedSkill * 5 + level + 1]).toString(), baseX, baseY + 170, 20);
        } else {
          this.graphics.drawString("可以进行专家强化！", baseX, baseY + 120, 20);
        }
    }
}
