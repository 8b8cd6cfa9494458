package game;

import app.actor.ActorListener;
import app.actor.GameData;
import app.actor.GameState;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that draws the purchase offer, send-status, score-upload and points screens from the
 * shared GameState; each on* method repaints one whole screen.
 */
public class GameCanvas extends FullCanvas implements ActorListener, Runnable {
	GameState state;
	GameMIDlet midlet;
	public int screenWidth;
	public int screenHeight;
	public int centerX;
	public int baseY;
	Graphics graphics;
	final byte flagIf;
	final byte flagG;
	final byte flagN;
	final byte flagM;
	final byte flagR;
	final byte flagI;
	final byte flagCase;
	final byte flagC;
	final byte flagInt;
	public int[] cardValues;
	private final int baseX;
	public boolean active;
	private int textColor;

	public void onCollide() {
		clearScreen();
		// 显示当前付费项目的说明、额外赠品和资费
		final String[] dungeonTypeTextList = new String[] { "立即让角色满血复活！", "永久开启当前区域和区域内全部任务。",
				"立即开启本能力全部升级上限！", "立即开启本强化能力全部升级上限！",
				"正版激活！永久开启监狱区和区域内全部任务。开放自由城，特许在城中自由行动！",
				"立即使本能力提升一级!", "立即开启生命等级全部升级上限！", "立即获得回血饮料，累计恢复可达30000点生命值！（生命低于25%时自动补充损失血量，可反复购买）",
				"立即获得金钱10000。", "立即获得10枚勋章，勋章是夜总会和专家强化的必备道具。", "永久获得无限子弹！从此纵横自由城！",
				"立即传送回基地,收取金钱100。" };
		// The panel leaves 30 pixels at the bottom for the soft-key labels drawn at screenHeight -
		// 2.
		drawBevelBox(5, 4, screenWidth - 10, screenHeight - 30, 2000);
		byte drawOffset = 0;
		// rewardAmounts holds two entries per offer, at offerIndex * 2 and offerIndex * 2 + 1. For
		// offer 3 these are entries 6 and 7. A zero entry hides that bonus row.
		if (GameData.rewardAmounts[state.offerIndex * 2 + 0] > 0) {
			drawSpriteFrame(9, 15, 12, 158 + drawOffset * 18, 20);
			// The first bonus is stored in thousands, so a stored 10 shows as 10000.
			drawNumber(GameData.rewardAmounts[state.offerIndex * 2 + 0] * 1000, 30,
					160 + drawOffset * 18 + 4, 20);
			// Each shown bonus row moves the next one down by 18 pixels, so a single bonus always
			// sits in the top row.
			drawOffset++;
		}
		if (GameData.rewardAmounts[state.offerIndex * 2 + 1] > 0) {
			drawSpriteFrame(29, 19, 12, 162 + drawOffset * 18, 20);
			drawNumber(GameData.rewardAmounts[state.offerIndex * 2 + 1], 30,
					160 + drawOffset * 18 + 4, 20);
			drawOffset++;
		}
		// Offer 11 has no price block and its text is drawn lower down; its left soft key reads
		// differently as well.
		if (state.offerIndex != 11) {
			drawWrappedText(graphics, dungeonTypeTextList[state.offerIndex], 5, 6,
					screenWidth - 10, 55, 0);
			graphics.fillRect(10, screenHeight - 200, screenWidth - 20, 1);
			graphics.fillRect(10, screenHeight - 80, screenWidth - 20, 1);
			graphics.drawString("额外获赠：", 8, screenHeight - 190, 20);
			// Offers 4 and 10 take two messages at twice the price. onClear follows the same rule
			// with smsSentCounts.
			if (state.offerIndex == 4 || state.offerIndex == 10) {
				graphics.drawString("资费4元（需发短信2条）", 8, screenHeight - 70, 20);
			} else {
				graphics.drawString("资费2元（需发短信1条）", 8, screenHeight - 70, 20);
			}
			graphics.drawString("不含通信费", 8, screenHeight - 52, 20);
		} else {
			drawWrappedText(graphics, dungeonTypeTextList[state.offerIndex], 5, 100,
					screenWidth - 10, 55, 0);
		}
		graphics.setColor(0xF9EDB1);
		if (state.offerIndex != 11) {
			graphics.drawString("发送", 0, screenHeight - 2, 36);
		} else {
			graphics.drawString("回基地", 0, screenHeight - 2, 36);
		}
		graphics.drawString("返回", screenWidth, screenHeight - 2, 40);
	}

	public void onClear() {
		clearScreen();
		graphics.setColor(0xF9EDB1);
		String[] promptLines = new String[] { "", "", "" };
		// sendStatus状态定义：1-发送中，2-发送失败，3-发送成功
		if (state.sendStatus == 1) {
			promptLines[0] = "短信发送中！";
			promptLines[1] = "";
			promptLines[2] = "";
		}
		if (state.sendStatus == 2) {
			promptLines[0] = "短信发送失败！";
			promptLines[1] = "";
			promptLines[2] = "";
		}
		if (state.sendStatus == 3) {
			promptLines[0] = "短信发送成功！";
			promptLines[1] = "";
			promptLines[2] = "";
		}

		// 项目4和10需要发送2条短信
		if (state.offerIndex == 4 || state.offerIndex == 10) {
			// 已发送条数未到2条时，提示继续发送
			if (state.sendStatus == 3 && state.smsSentCounts[state.offerIndex] != 2) {
				promptLines[0] = "您已经花费了2元，只需";
				promptLines[1] = "再发送1条短信即可购买";
				promptLines[2] = "成功，是否发送？";
			}
			if (state.sendStatus == 3 && state.smsSentCounts[state.offerIndex] == 2) {
				promptLines[0] = "短信发送成功！";
				promptLines[1] = "";
				promptLines[2] = "";
			}
			if (state.sendStatus == 3 && state.smsSentCounts[state.offerIndex] != 2) {
				drawButtonLabels("ok", "cancel");
			}
		}
		for (int lineIndex = 0; lineIndex < promptLines.length; lineIndex++) {
			graphics.drawString(promptLines[lineIndex], centerX,
					40 + lineIndex * 18, 33);
		}
		// While sending (status 1) no soft key is shown, so the screen cannot be left mid-send.
		if (state.sendStatus != 1) {
			drawButtonLabels("", "cancel");
		}
	}

	public void onSwitch() {
		// A failed platformRequest is ignored and the menu is returned to anyway.
		try {
			((MIDlet) midlet)
					.platformRequest("http://3g.qq.com/forward.jsp?from=kjavagame&bid=4");
		} catch (Exception ex) {
		}
		// This runs whether or not the request succeeded.
		state.menuHandler.returnToMenu();
	}

	// 输入框绘制
	public void drawInputField(String label, int x, int y) {
		graphics.setColor(0xFFFFFF);
		graphics.drawString(label, x, y, 20);

		graphics.fillRect(x + 36, y, 150, 20);
		// Clipping keeps long input inside the white box. It is reset to the full screen
		// afterwards, or every later draw in the frame would be clipped.
		graphics.setClip(x + 36, y, 151, 21);
		graphics.setColor(0x000000);

		// 当数字过多时，需要修改数字显示位置，逐渐向左移动
		if (state.qqNumberInput.length() <= 14) {
			graphics.drawString(state.qqNumberInput, x + 36, y + 3, 20);
		} else {
			int indent = state.qqNumberInput.length() - 14;
			graphics.drawString(state.qqNumberInput, x + 36 - indent * 6, y + 3, 20);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public void onRest() {
		try {
			((MIDlet) midlet)
					.platformRequest("http://g.3g.qq.com/g/s?aid=g_arenaIndex&cid=gamefile");
		} catch (Exception ex) {
		}
		state.menuHandler.returnToMenu();
	}

	public void drawPointsPage() {
		drawOutlinedString(
				(new StringBuffer()).append("您当前的积分是:").append(state.totalScore / 100)
						.toString(), centerX, 80, 0x93E0FF, 0, 33);
		drawOutlinedString("免费上传QQ游戏积分,", 20, 100, 0x93E0FF, 0, 20);
		drawOutlinedString("挑战QQ手游PK台，前", 20, 120, 0x93E0FF, 0, 20);
		drawOutlinedString("50名有机会赢取丰厚礼", 20, 140, 0x93E0FF, 0, 20);
		drawOutlinedString("品，更可PK榜主，赢取", 20, 160, 0x93E0FF, 0, 20);
		drawOutlinedString("N73、PSP等大奖！", 20, 180, 0x93E0FF, 0, 20);
		drawOutlinedString("不含通信费", 20, 200, 0x93E0FF, 0, 20);
		graphics.setColor(0xF9EDB1);
		graphics.drawString("上传", 15, screenHeight - 10, 36);
		graphics.drawString("返回", screenWidth - 15, screenHeight - 10, 40);
	}

	public void drawRulesPage() {
		drawOutlinedString("完成1个主线任务200分", 20, 65, 0x93E0FF, 0, 20);
		drawOutlinedString("完成1个支线任务100分", 20, 85, 0x93E0FF, 0, 20);
		drawOutlinedString("完成1个支线任务10次", 20, 105, 0x93E0FF, 0, 20);
		drawOutlinedString("以上再追加100分", 20, 125, 0x93E0FF, 0, 20);
		drawOutlinedString("单项技能升满100分", 20, 145, 0x93E0FF, 0, 20);
		drawOutlinedString("每项专家强化升满再得", 20, 165, 0x93E0FF, 0, 20);
		drawOutlinedString("100分", 20, 185, 0x93E0FF, 0, 20);
		drawOutlinedString("QQ积分=游戏累计得分/100", 20, 205, 0x93E0FF, 0, 20);
		graphics.setColor(0xF9EDB1);
		graphics.drawString("返回", screenWidth - 15, screenHeight - 10, 40);
	}

	public void drawLoginPage() {
		drawOutlinedString("登陆QQ游戏中心", 20, 60, 0x93E0FF, 0, 20);
		drawOutlinedString("查询QQ手游PK台", 20, 80, 0x93E0FF, 0, 20);
		graphics.setColor(0xF9EDB1);
		graphics.drawString("登录", 15, screenHeight - 10, 36);
		graphics.drawString("返回", screenWidth - 15, screenHeight - 10, 40);
	}

	public void onRespawn() {
		drawBoardParts(0, 0, 0, 0);
		// The strips scroll with a period of 16 frames. In Java % keeps the sign of its left
		// operand, so the second offset runs from -15 to 0, moving the strip the other way.
		drawBoardParts(2, 0, state.frameCounter % 16, -9);
		drawBoardParts(2, 0, -state.frameCounter % 16, 263);
		drawSpriteFrame(9, 43, 1, 2, 20);
		drawBevelBox(50, 4, 185, 50, 20);
		// pageIndex must be 0 to 3 here. Any other value draws only the header and page counter.
		String[] tabNames = new String[] { "任务得分", "QQ游戏积分榜", "QQ手游PK台", "游戏积分规则" };
		graphics.setColor(0x000000);
		// The counter shows pageIndex + 1 against the tab count, as in "2/4".
		graphics.drawString(
				(new StringBuffer()).append(state.pageIndex + 1).append("/")
						.append(tabNames.length).toString(), 180, 35, 20);
		drawSpriteFrame(20, 35, 165, 35, 20);
		drawSpriteFrame(20, 37, 210, 35, 20);
		if (state.pageIndex == 0) {
			graphics.drawString(tabNames[0], centerX, 6, 17);
			graphics.setColor(0xF9EDB1);
			drawOutlinedString(
					(new StringBuffer()).append("本任务得分").append(state.missionScore)
							.append("分").toString(), centerX, 80, 0x93E0FF, 0,
					33);
			drawOutlinedString("本任务最高分200分", centerX, 100, 0x93E0FF, 0, 33);
			drawOutlinedString(
					(new StringBuffer()).append("累计最高分").append(state.totalScore)
							.append("分").toString(), centerX, 120, 0x93E0FF,
					0, 33);
			drawOutlinedString(
					(new StringBuffer()).append("QQ积分")
							.append(state.totalScore / 100).append("分").toString(),
					centerX, 140, 0x93E0FF, 0, 33);
		} else {
			if (state.pageIndex == 1) {
				graphics.drawString(tabNames[1], centerX, 6, 17);
				drawPointsPage();
			} else {
				if (state.pageIndex == 2) {
					graphics.drawString(tabNames[2], centerX, 6, 17);
					drawLoginPage();
				} else {
					if (state.pageIndex == 3) {
						graphics.drawString(tabNames[3], centerX, 6, 17);
						drawRulesPage();
					}
				}
			}
		}
	}

	public void onExit() {
		drawBoardParts(0, 0, 0, 0);
		drawBoardParts(2, 0, state.frameCounter % 16, -9);
		drawBoardParts(2, 0, -state.frameCounter % 16, 263);
		drawInputField("QQ号", 35, 70);
		// Before the upload starts, the input prompt and confirm/cancel keys are shown. Afterwards
		// only the status message for sendStatus 1, 2 or 3 is shown.
		if (!state.uploadStarted) {
			drawOutlinedString("请输入您的QQ号参与", centerX, 110, 0x93E0FF, 0, 17);
			drawOutlinedString("QQ游戏积分榜排名。", centerX, 130, 0x93E0FF, 0, 17);
			drawOutlinedString("不含通信费", centerX, 150, 0x93E0FF, 0, 17);
			drawOutlinedString("*号为退格键", centerX, 170, 0x93E0FF, 0, 17);
			graphics.setColor(0xF9EDB1);
			graphics.drawString("确定", 8, screenHeight - 10, 36);
			graphics.drawString("取消", screenWidth - 15, screenHeight - 11, 40);
		} else {
			if (state.sendStatus == 1) {
				// While uploading, no soft keys are drawn.
				drawOutlinedString("积分上传中", centerX, baseY, 0x93E0FF, 0, 33);
			} else {
				if (state.sendStatus == 2) {
					drawOutlinedString("上传失败", centerX, baseY, 0x93E0FF, 0, 33);
					graphics.setColor(0xF9EDB1);
					graphics.drawString("继续", 8, screenHeight - 10, 36);
					graphics.drawString("返回", screenWidth - 15,
							screenHeight - 11, 40);
				} else {
					if (state.sendStatus == 3) {
						drawOutlinedString("积分上传成功", centerX, baseY, 0x93E0FF,
								0, 33);
						graphics.setColor(0xF9EDB1);
						graphics.drawString("返回", screenWidth - 15,
								screenHeight - 11, 40);
					}
				}
			}
		}
	}

	public void onReady() {
		drawBoardParts(0, 0, 0, 0);
		drawBoardParts(2, 0, state.frameCounter % 16, -9);
		drawBoardParts(2, 0, -state.frameCounter % 16, 263);
		drawSpriteFrame(9, 43, 1, 2, 20);
		drawBevelBox(50, 4, 185, 50, 20);
		// This variant has three tabs, so the same pageIndex maps to a different page than in
		// onRespawn. Index 0 here is the points page.
		String[] tabNames = new String[] { "QQ游戏积分榜", "QQ手游PK台", "游戏积分规则" };
		graphics.setColor(0x000000);
		graphics.drawString(
				(new StringBuffer()).append(state.pageIndex + 1).append("/")
						.append(tabNames.length).toString(), 180, 35, 20);
		drawSpriteFrame(20, 35, 165, 35, 20);
		drawSpriteFrame(20, 37, 210, 35, 20);
		if (state.pageIndex == 0) {
			graphics.drawString(tabNames[0], centerX, 6, 17);
			drawPointsPage();
		} else {
			if (state.pageIndex == 1) {
				graphics.drawString(tabNames[1], centerX, 6, 17);
				drawLoginPage();
			} else {
				if (state.pageIndex == 2) {
					graphics.drawString(tabNames[2], centerX, 6, 17);
					drawRulesPage();
				}
			}
		}
	}

	public void onIdle() {
		clearScreen();
		// textColor is used only here. The other screens set their colours explicitly.
		graphics.setColor(textColor);
		graphics.drawString("版本ID：04020701", centerX, 60, 0x11);
		// smsRequestInfo is read with entry 1 shown as the number and entry 0 as the content, so
		// it needs at least two entries.
		graphics.drawString(
				(new StringBuffer()).append("获取号码：").append(state.smsRequestInfo[1])
						.toString(), centerX, 80, 0x11);
		graphics.drawString(
				(new StringBuffer()).append("获取内容：").append(state.smsRequestInfo[0])
						.toString(), centerX, 100, 0x11);
		graphics.drawString("腾讯积分版", centerX, 120, 0x11);
		drawButtonLabels("ok", "");
	}
}
