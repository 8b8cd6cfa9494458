package game;

import app.actor.ActorListener;
import app.actor.GameData;
import app.actor.GameState;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

// Part of the GameCanvas class. This part draws the skill upgrade, expert upgrade and
// life upgrade screens; the drawing helpers it calls are declared in the other parts.
public class GameCanvas extends FullCanvas implements ActorListener, Runnable {
    GameState state;
    // Screen width and height
    // 屏幕高宽
    public int screenWidth;
    public int screenHeight;
    Graphics graphics;
    final byte modeByte;
    private final int firstSize;
    private final int secondSize;
    private int[] values;

    /**
     * Draws the skill upgrade screen for the skill at state.R. Every array lookup here uses
     * state.R or state.fg, so both must be in range or the frame throws before it finishes.
     */
    public void onAction() {
        this.drawBoardParts(0, 0, 0, 0);
        this.drawSpriteFrame(10, 13, 66, 36, 20);
        this.drawSpriteFrame(10, 13, 66, 131, 20);
        this.drawBoardParts(13, 0, 0 + state.M % 8 * 2, 230);
        this.drawBoardParts(18, 0, 190, 0 + state.M % 8 * 2);
        for (int row = 0; row <= state.H; row++) {
            // M % 6 * 4 stays in 0..20, for example M = 17 gives 5 * 4 = 20.
            int scroll = state.M % 6 * 4;
            if (scroll > 28) {
                scroll = 28;
            }
            // The entry at state.R uses the frame one below its pair (18 + R * 2 - 1). The column
            // is shifted by (row - R) * 28 so the selected row stays at y = 62 plus the scroll.
            this.drawSpriteFrame(9, 18 + row * 2 - (state.R == row ? 1 : 0), 195, 62 + (row - state.R) * 28 + scroll, 20);
        }
        // The border strips slide 0..15 pixels with ds. For non-negative ds, Java's % keeps the
        // sign, so -ds % 16 lies in -15..0 and the bottom strip moves the other way.
        this.drawBoardParts(2, 0, state.ds % 16, -9);
        this.drawBoardParts(2, 0, -state.ds % 16, 263);
        final int x = 70;
        final int y = 38;
        graphics.setColor(0);
        // Drawing in black at the four one-pixel offsets before the coloured pass at (0, 0) gives
        // the text a dark outline. The coloured pass must come last.
        drawSkillInfo(1, 0);
        drawSkillInfo(0, 1);
        drawSkillInfo(0, -1);
        drawSkillInfo(-1, 0);
        graphics.setColor(0xB5FF16);
        drawSkillInfo(0, 0);

        this.graphics.setColor(0);
        // All five pips are drawn empty first. The next loop then overdraws filled ones.
        for (int i3 = 0; i3 < 5; i3++) {
            this.drawSpriteFrame(9, 3, 86 + i3 * 16, 80, 20);
        }
        // The break comes after drawing, so pips 0 through cN[R * 2] are filled. Level 0 shows one
        // filled pip, and any value of 4 or more fills all five.
        for (int i3 = 0; i3 < 5; i3++) {
            this.drawSpriteFrame(9, this.state.ap, 86 + i3 * 16, 80, 20);
            if (i3 == this.state.cN[this.state.R * 2]) {
                break;
            }
        }
        final String[] messages = {
                "作为佣兵，要努力啊！",
                "小子！在这儿混要学聪明点。",
                "看来你有点天分。继续提高熟练度吧！",
                "人们开始讨论你了，有点本事。",
                "勇敢的佣兵不知道畏惧，提高技能是必要的！",
                "无恶不作是我们的原则！你的技能扎实吗？",
                "你让黑帮闻风丧胆！每种技能都很重要啊。",
                "城市是属于我们的！感受到武器的妙处了吗？",
                "请接受我的敬意！",
                "难道您就是教父先生吗？",
                "熟练度不足，无法升级。",
                "你的钱不够。",
                "可以升级，你又变强了。",
                "已达到最高等级,可以进行专家强化！"
        };
        this.drawSpriteFrame(9, state.c8, 2, 209, 20);
        this.drawBoardParts(7, 0, 0, 208);
        // The multiplication comes before the division so integer math does not drop to 0. For
        // example aM = 50 and H = 100 gives a 42-pixel bar. H must not be 0, or the division
        // throws ArithmeticException.
        this.fillColorRect(45, 210, 84 * state.aw.aM / state.aw.H, 13, 0x95CC4A);
        this.drawNumber(state.s, 126, 228, 24);
        this.drawBevelBox(50, 4, 185, 50, 20);
        // fg selects one of the 14 lines above and must be in 0..13.
        this.drawWrappedText(graphics, messages[state.fg], 50, 4, 180, 50, 0);
        final Graphics graphics1 = this.graphics;
        final Graphics graphics2 = this.graphics;
        // 4 | 0x10 is Graphics.LEFT | Graphics.TOP. Anchor 20 used elsewhere is the same value, 36
        // is BOTTOM | LEFT and 40 is BOTTOM | RIGHT.
        this.drawSpriteFrame(10, 1, 187, 59, 4 | 0x10);
        this.drawSpriteFrame(9, 18 + state.R * 2 - (state.c[state.R] ? 1 : 0), 55, 78, 20);
        this.drawSpriteFrame(9, (state.ap == 1) ? 37 : 39, 1, 2, 20);
        this.graphics.setColor(0xFFFFFF);
        if (state.dR) {
            this.graphics.drawString("子弹: -/-", 110, 243, 20);
        } else {
            this.graphics.drawString("子弹:" + state.dL + "/" + state.fp, 110, 243, 20);
        }
        this.drawButtonLabels("", "cancel");
        // The "open" label takes priority over the upgrade label. The upgrade label also needs
        // enough money (s >= I[R]).
        if (this.state.cN[this.state.R * 2] > 0 && !this.state.aZ[this.state.R]) {
            this.graphics.drawString("开启", 0, this.screenHeight - 2, 36);
        } else if (this.state.c[this.state.R] && this.state.s >= this.state.I[this.state.R] && this.state.ds / 2 % 4 != 0) {
            this.graphics.setColor(0xF9EDB1);
            this.graphics.drawString("升级技能", 0, this.screenHeight - 2, 36);
        }
        // The zero-key hint is shown only for levels 1..3 while aZ[R] is set and c[R] is clear.
        if (this.state.cN[this.state.R * 2] > 0 && this.state.cN[this.state.R * 2] < 4 && this.state.aZ[this.state.R] && !this.state.c[this.state.R]) {
            this.graphics.drawString("按０键强制升级", this.screenWidth - 20, this.screenHeight - 2, 40);
        }

    }

    /**
     * Draws the expert upgrade text at an offset, so it can be called once per outline pass. R
     * indexes the 7 names, so it must be in 0..6.
     */
    public void drawSkillDescription(int x, int y) {
        int level = this.state.eA[this.state.R];
        final String[] messages = {"徒手", "手枪", "酒瓶", "木板", "水管", "消防斧", "终结技"};
        this.graphics.drawString("专家", x + 40, y + 75, 20);
        // ay[R][0] holds the maximum expert level. Once eA[R] reaches it, only the "maxed" line is
        // drawn.
        if (level < GameData.ay[this.state.R][0]) {
            // Entries 3..5 get the speed wording and entry 1 gets the magazine wording. All others
            // get the attack wording.
            if (this.state.R >= 3 && this.state.R <= 5) {
                this.graphics.drawString("效果：永久地提高", x + 10, y + 110, 20);
                this.graphics.drawString("　　　" + messages[this.state.R] + "移动速度！", x + 10, y + 130, 20);
            } else {
                this.graphics.drawString("效果：大幅度增加", x + 10, y + 110, 20);
                if (this.state.R == 1) {
                    this.graphics.drawString("　　　" + messages[this.state.R] + "装埴数！", x + 10, y + 130, 20);
                } else {
                    this.graphics.drawString("　　　" + messages[this.state.R] + "攻击力！", x + 10, y + 130, 20);
                }
            }
            this.graphics.drawString("花费：", x + 10, y + 170, 20);

        } else {
            this.graphics.drawString("已达到最高级！", x + 10, y + 110, 20);
        }
    }

    /**
     * Draws the expert upgrade screen for the skill at state.R.
     */
    public void onMiss() {
        this.drawBoardParts(0, 0, 0, 0);
        this.drawSpriteFrame(10, 13, 66, 36, 20);
        this.drawSpriteFrame(10, 13, 66, 131, 20);
        this.drawBoardParts(13, 0, 0 + state.M % 8 * 2, 230);
        this.drawBoardParts(18, 0, 190, 0 + state.M % 8 * 2);
        for (int row = 0; row <= state.H; row++) {
            int scroll = state.M % 6 * 4;
            if (scroll > 28) {
                scroll = 28;
            }
            this.drawSpriteFrame(9, 18 + row * 2 - (state.R == row ? 1 : 0), 195, 62 + (row - state.R) * 28 + scroll, 20);
            
        }
        this.drawBoardParts(2, 0, state.ds % 16, -9);
        this.drawBoardParts(2, 0, -state.ds % 16, 263);
        graphics.setColor(0);
        drawSkillDescription(1, 0);
        drawSkillDescription(0, 1);
        drawSkillDescription(0, -1);
        drawSkillDescription(-1, 0);

        graphics.setColor(0xB5FF16);
        drawSkillDescription(0, 0);
        for (int row = 0; row < GameData.ay[state.R][0]; row++) {
            this.drawSpriteFrame(9, 3, 105 + row * 16, 80, 20);
        }
        // Here the break comes before drawing, so exactly eA[R] pips are filled and level 0 shows
        // none. This differs from the skill screen.
        for (int row = 0; row < GameData.ay[state.R][0]; row++) {
            if (row == this.state.eA[this.state.R]) {
                break;
            }
            this.drawSpriteFrame(9, this.state.ap, 105 + row * 16, 80, 20);
        }
        this.graphics.setColor(0);

        final String[] messages = {"这是专家的强化，你还没资格和我说话。",
                "小子！在这儿混要学聪明点。",
                "专家强化，只有我们的精英才可以。",
                "专家强化，只给为我们立过功的人。",
                "将技能升满，才能进行专家强化。",
                "将技能升满，我就给你专家强化。",
                "专家强化的威力惊人，不想来试试么",
                "专家强化的魅力真是太大了，不想试试么",
                "我想您应该有足够资格了！快成为技能专家吧！",
                "难道您就是教父先生吗？我时刻为您效劳！",
                "在技能升级处未升至最高级，在本处无法强化。",
                "你的钱或勋章不够。",
                "可以强化，你会变得更恐怖！",
                "已完成终极强化！这是我的荣幸！"};
        this.drawWrappedText(this.graphics, messages[this.state.fg], 55, 4, 180, 50, 0);


        this.drawSpriteFrame(9, state.c8, 2, 209, 20);
        this.drawBoardParts(7, 0, 0, 208);
        this.fillColorRect(45, 210, 84 * state.aw.aM / state.aw.H, 13, 0x95CC4A);
        this.drawNumber(state.s, 126, 228, 24);

        this.drawSpriteFrame(29, 19, 135, 227, 20);
        this.drawNumber(state.cp, 145, 230, 20);
        // Each level has three fields in ay[R] after the count at index 0. The costs for level L
        // are at L * 3 + 1 (scaled by 1000) and L * 3 + 2. For example, L = 1 reads indices 4 and
        // 5.
        if (this.state.eA[this.state.R] < GameData.ay[this.state.R][0]) {
            int x = 15, y = 45;
            this.drawSpriteFrame(9, 15, x + 42, y + 128, 20);
            this.drawNumber(GameData.ay[this.state.R][this.state.eA[this.state.R] * 3 + 1] * 1000, x + 60, y + 133, 20);
            this.drawSpriteFrame(29, 19, x + 125, y + 130, 20);
            this.drawNumber(GameData.ay[this.state.R][this.state.eA[this.state.R] * 3 + 2], x + 135, y + 133, 20);
        }


        this.drawBevelBox(50, 4, 185, 50, 20);
        // The box is painted over the text drawn just above, and the same message is then drawn
        // again on top of it.
        this.drawWrappedText(this.graphics, messages[this.state.fg], 50, 4, 180, 50, 0);
        final Graphics graphics1 = this.graphics;
        final Graphics graphics2 = this.graphics;
        this.drawSpriteFrame(10, 1, 187, 59, 4 | 0x10);

        this.drawSpriteFrame(9, 18 + state.R * 2 - (state.c[state.R] ? 1 : 0), 15, 73, 20);
        this.drawSpriteFrame(9, (state.ap == 1) ? 37 : 39, 1, 2, 20);
        this.graphics.setColor(0xFFFFFF);
        if (state.dR) {
            this.graphics.drawString("子弹: -/-", 110, 243, 20);
        } else {
            this.graphics.drawString("子弹:" + state.dL + "/" + state.fp, 110, 243, 20);
        }
        this.drawButtonLabels("", "cancel");
        // The expert "open" label needs the base level at 4 or more (cN[R * 2] >= 4) while eb[R]
        // is still clear.
        if (this.state.eA[this.state.R] >= 0 && this.state.cN[this.state.R * 2] >= 4 && !this.state.eb[this.state.R]) {
            this.graphics.drawString("开启", 0, this.screenHeight - 2, 36);
        } else if (this.state.c[this.state.R] && this.state.ds / 2 % 4 != 0) {
            this.graphics.setColor(0xF9EDB1);
            this.graphics.drawString("强化技能", 0, this.screenHeight - 2, 36);
        }
        if (this.state.cN[this.state.R * 2] >= 4 && this.state.eA[this.state.R] < GameData.ay[this.state.R][0] && this.state.eb[this.state.R] && !this.state.c[this.state.R]) {
            this.graphics.drawString("按０键强制升级", this.screenWidth - 20, this.screenHeight - 2, 40);
        }
    }

    /**
     * Draws the life upgrade text at an offset for the outline passes. cN[14] is the life level.
     */
    public void drawLifeDescription(int x, int y) {
        this.graphics.drawString("等级：", x + 10, y + 75, 20);
        if (!this.state.cE) {
            graphics.drawString("声望：" + state.cJ, x + 148, y + 230, 20);
        }
        if (this.state.cN[14] < 4) {
            // The next level is shown one-based. For example, cN[14] = 0 shows "2" and reads y[36]
            // and o[36].
            this.graphics.drawString("下一等级：" + (this.state.cN[14] + 2), x + 10, y + 110, 20);
            this.graphics.drawString("所需声望：" + GameData.y[35 + this.state.cN[14] + 1], x + 10, y + 130, 20);
            this.graphics.drawString("效果：提高生命上限！", x + 10, y + 150, 20);
            this.graphics.drawString("花费：" + GameData.o[35 + this.state.cN[14] + 1], x + 10, y + 170, 20);
        } else if (this.state.eA[7] < GameData.ay[7][0]) {
            this.graphics.drawString("强化效果：", x + 10, y + 110, 20);
            this.graphics.drawString("　　　提高生命上限！", x + 10, y + 140, 20);
            this.graphics.drawString("花费：", x + 10, y + 170, 20);
        } else {
            this.graphics.drawString("已达到最高级！", x + 10, y + 110, 20);
        }
    }

    /**
     * Draws the life upgrade screen. The second pip row is drawn only when cE is set.
     */
    public void onCharge() {
        this.drawBoardParts(0, 0, 0, 0);
        this.drawBoardParts(2, 0, state.ds % 16, -6);
        this.drawBoardParts(2, 0, -state.ds % 16, 263);
        for (int row = 0; row < 5; row++) {
            this.drawSpriteFrame(9, 3, 86 + row * 16, 80, 20);
        }
        for (int row = 0; row < 5; row++) {
            this.drawSpriteFrame(9, this.state.ap, 86 + row * 16, 80, 20);
            if (row == this.state.cN[14]) {
                break;
            }
        }
        if (this.state.cE) {
            for (int row = 0; row < 5; row++) {
                this.drawSpriteFrame(9, 3, 86 + row * 16, 80 + 15, 20);
            }
            for (int row = 0; row < 5; row++) {
                if (row == this.state.eA[7]) {
                    break;
                }
                this.drawSpriteFrame(9, this.state.ap, 86 + row * 16, 80 + 15, 20);
            }
        }
        final String[] messages = {"作为佣兵，你的体力很差啊。",
                "小子！你还没资格同我讲话。",
                "名声提高了，才能提高生命啊。",
                "不想被打死，就提高生命值吧。",
                "你好像很出色啊，发现高生命值的好处了吗？",
                "留得青山在，不怕没柴烧，保命要紧！",
                "你太了不起了！一口起将生命等级升满吧！",
                "城市是属于我们的！全靠你的命硬！",
                "请接受我的敬意！",
                "难道您就是教父先生吗？",
                this.state.cE ? "你的钱或勋章不够。" : "声望不足，无法升级。",
                this.state.cE ? "你的钱或勋章不够。" : "你的钱不够。",
                "可以升级，你又变强了。",
                "已达到最高等级！以后不用来了！"};

        this.drawBevelBox(50, 4, 185, 50, 20);
        this.drawWrappedText(this.graphics, messages[this.state.fg], 55, 4, 180, 50, 0);
        this.drawSpriteFrame(9, this.state.c8, 2, 209, 20);
        this.drawBoardParts(7, 0, 0, 208);
        this.fillColorRect(45, 210, 84 * state.aw.aM / state.aw.H, 13, 0x95CC4A);
        this.drawNumber(state.s, 126, 228, 24);

        this.graphics.setColor(0);

        this.drawLifeDescription(1, 0);
        this.drawLifeDescription(0, 1);
        this.drawLifeDescription(-1, 0);
        this.drawLifeDescription(0, -1);
        this.graphics.setColor(0xFFDD75);
        this.drawLifeDescription(0, 0);

        this.drawSpriteFrame(9, 44, 55, 79, 20);
        this.graphics.setColor(0xFFFFFF);
        // StringBuffer is used for the concatenation, which works on CLDC/MIDP without
        // StringBuilder.
        this.graphics.drawString(new StringBuffer().append(state.aw.aM).append("/").append(state.aw.H).toString(), 130, 203, 20);

        this.drawSpriteFrame(9, (state.ap == 1) ? 35 : 38, 1, 2, 20);
        // Expert costs for life come from row 7 with the same three-field layout (eA[7] * 3 + 1
        // and + 2).
        if (this.state.eA[7] < GameData.ay[7][0] && this.state.cE) {
            int x = 15, y = 45;
            this.drawSpriteFrame(9, 15, x + 45, y + 135, 20);
            this.drawNumber(GameData.ay[7][this.state.eA[7] * 3 + 1] * 1000, x + 62, y + 138, 20);
            this.drawSpriteFrame(29, 19, x + 145, y + 136, 20);
            this.drawNumber(GameData.ay[7][this.state.eA[7] * 3 + 2], x + 155, y + 138, 20);
            this.drawSpriteFrame(29, 19, 132, 220, 20);
            this.drawNumber(state.cp, 142, 230, 20);
        }
        this.drawButtonLabels("", "cancel");
        if (this.state.cN[14] > 0 && !this.state.aZ[7]) {
            graphics.drawString("开启", 0, this.screenHeight - 2, 36);
        } else if (this.state.c[0] && this.state.s >= this.state.I[0] && this.state.ds / 2 % 4 != 0) {
            graphics.setColor(0xF9EDB1);
            graphics.drawString("升级生命", 0, this.screenHeight - 2, 36);
        }

        if (this.state.cN[14] > 0 && this.state.cN[14] < 4 && this.state.aZ[7] && !this.state.c[this.state.R]) {
            graphics.drawString("按０键强制升级", this.screenWidth - 20, this.screenHeight - 2, 40);
        }

        // Both zero-key hints test c[R], not c[0]. They cover life levels 1..3 and then the expert
        // stage.
        if (this.state.cN[14] >= 4 && this.state.eA[7] < GameData.ay[7][0] && this.state.aZ[7] && !this.state.c[this.state.R]) {
            graphics.drawString("按０键强制升级", this.screenWidth - 20, this.screenHeight - 2, 40);
        }
    }


}
