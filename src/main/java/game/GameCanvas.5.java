package game;

import app.actor.ActorListener;
import app.actor.GameData;
import app.actor.GameState;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements ActorListener, Runnable
{
	GameState state;

	public int screenWidth; // 屏幕宽度

	public int screenHeight; // 屏幕高度

	public int centerX; // 屏幕中心

	Graphics graphics;

	Font font;

	Image images[][]; // 游戏图像图片数据

	final byte spriteThree;
	
	final byte flagG;
	
	final byte phaseStep;
	
	final byte longLimit;
	
	private final int byteOffset;
	
	private final int baseX;

	private final int borderWidth;
	
	public boolean active;

	private int textColor;

	private short imageWidths[][];

	public void onYield()
	{
		int xShake = 0;
		int yShake = 0;
		byte cid = GameData.areaTasks[state.area][state.taskCursor];
		if (state.scrolling)
		{
			if (state.verticalScroll) // 纵向滚动
				yShake = state.scrollStep % 16;
			else
				xShake = state.scrollStep % 8;
		}

		drawBoardParts(0, 0, 0, 0); // 背景

		// 当前任务
		graphics.setColor(0xFF0000);
		// The current task card moves with the vertical scroll offset, 9 pixels per step of
		// scrollStep % 16.
		drawTaskDetail(GameData.areaTasks[state.area][state.currentTask], 0, yShake * 9);
		// 选择/预览任务
		if (state.scrolling && state.verticalScroll)
			drawTaskDetail(cid, 0, (state.scrollStep > state.scrollStart ? 160 : -160) + yShake
					* 9);

		// 前景 云雾
		drawBoardParts(18, 0, -10, 0);
		drawBoardParts(2, 0, state.frameCount % 16, -9);
		drawBoardParts(2, 0, -state.frameCount / 2 % 16, 320 - 40);

		drawSpriteFrame(9, 42, 1, 1, 20);// 图标
		drawBevelBox(50, 4, 180, 50, 20);// 说明框体
		graphics.setColor(0);
		String content = "\u63095\u952e\u67e5\u770b\u8be6\u60c5\u3002";
		// 按任务状态显示提示
		switch (state.taskStates[cid / 3])
		{
		case 0:
			content = "\u4efb\u52a1\u5c1a\u672a\u5f00\u542f|\u8bf7\u5148\u5b8c\u6210\u4f4e\u7b49\u7ea7\u4efb\u52a1";
			break;
		case 1:
			content = "\u4e0a\u4e0b\u952e\u5207\u6362\u4efb\u52a1\u5361\u7247\uff01";
			break;
		case 2:
			content = "\u4efb\u52a1\u6b63\u5728\u8fdb\u884c\u4e2d\u3002";
			break;
		case 3:
			content = "\u4efb\u52a1\u5df2\u5b8c\u6210\u3002";
			break;
		case 4:
			content = "\u9700\u8981\u7279\u5b9a\u6761\u4ef6\u5f00\u542f\u3002";
			break;
		}
		drawWrappedText(graphics, content, 50, 6, 180, 20, 0x000000);

		if (state.taskStates[cid / 3] == 1)
		{
			graphics.drawString("\u5de6\u53f3\u952e\u5207\u6362\u4efb\u52a1\u533a\u57df\uff01",
					50, 26, 20);
		}

		// 背景
		drawBoardParts(13, 0, (xShake) * 2, 82);
		// 地图
		graphics.setColor(textColor);
		// The clip limits area names to a 100-pixel window around the centre; it is reset to the
		// full screen right after the loop so later drawing is not cut.
		graphics.setClip(centerX - 50, 0, 100, screenHeight);
		for (int i = 0; i < GameData.areaNames.length; i++)
		{
			// Names are spaced 96 pixels apart relative to the current area, so only the current
			// one and slivers of its neighbours fall inside the clip.
			drawSpriteRegion(
					GameData.areaNames[i],
					centerX + (i - state.area) * 96 + xShake * 12,
					110,
					i == state.area ? 0xB9EB41 : 0xFFFFFF,
					i == state.area ? 0 : 0x888888, 33);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);

		// 左右指示
		if (state.area != 0)
		{
			// Arrows are skipped on every fourth blink count, making them flash; each arrow shows
			// only when a further area exists on that side.
			if (state.blinkCount % 4 != 0)
				drawSpriteFrame(10, 8, centerX - 65, 96, 24);
		}
		if (state.area != GameData.areaNames.length - 1)
		{
			if (state.blinkCount % 4 != 0)
				drawSpriteFrame(10, 7, centerX + 65, 96, 20);
		}

		// 任务列表
		drawSpriteFrame(10, 11, 229, 133, 20);
		graphics.setColor(0xF9EDB1);
		if ((state.frameCount / 3) % 3 != 0)
		{
			// The extra pixel for the first row lines the highlight up with the list frame; each
			// row is 14 pixels high.
			graphics.fillRect(229, 134 + 14 * state.taskCursor + (state.taskCursor == 0 ? 1 : 0),
					3, 14);
		}

		if (state.detailShown)
		{
			String[] equipment = { "\u5f92\u624b", "\u624b\u67aa", "\u9152\u74f6",
					"\u6728\u677f", "\u6c34\u7ba1", "\u6d88\u9632\u65a7" };

			// 详情模式
			if (state.detailPage == 0)
			{ // 简介
				drawBevelBox(50, 4, 180, 266, 20);
				if (state.taskLimits[cid / 3][0] == 2)
				{
					drawWrappedText(graphics, GameData.taskTexts[cid + 1]
							+ "|\u6ce8\u610f\uff1a\u53ea\u80fd\u4f7f\u7528"
							+ equipment[state.taskLimits[cid / 3][2]]
							+ "\u6d88\u706d\u654c\u4eba\uff01",
							60, 30, 160, 260, 0xFF0000);
				}
				graphics.setColor(0x000000);
				graphics.drawString("\u4efb\u52a1\u7b80\u4ecb\uff1a", 55, 8, 20);
				drawWrappedText(graphics, GameData.taskTexts[cid + 1], 60, 30, 160,
						260, 0x000000);
			}
			else if (state.detailPage == 1)
			{ // 约定
				drawBevelBox(50, 4, 180, 180, 20);
				drawBevelBox(50, 187, 180, 83, 2000);

				String[] sDifficulty = { "(\u7b80\u5355", "(\u6b63\u5e38",
						"(\u56f0\u96be" };

				//任务目标
				if(state.taskLimits[cid/3][0] == 2)
				{//限定武器
					graphics.setColor(0xFF0000);
					graphics.drawString("\u4efb\u52a1\u76ee\u6807\uff1a\u9650"+equipment[state.taskLimits[cid/3][2]], 55, 8, 20);
				}
				graphics.setColor(0x000000);
				graphics.setColor(0x000000);
				graphics.drawString("\u4efb\u52a1\u76ee\u6807\uff1a", 55, 8,
						20);
				drawWrappedText(graphics, GameData.taskTexts[cid + 2], 60, 30, 160, 32, 0x000000);
				
				//完成次数
				{
					graphics.drawString(
							"\u5b8c\u6210\u6b21\u6570\uff1a"
									+ (state.completions[cid]
											+ state.completions[cid + 1] + state.completions[cid + 2])
									+ sDifficulty[state.difficulty] + " " + state.completions[cid+state.difficulty]
									+ ")", 55, 80, 20);
				}
				
				// 任务奖励
				graphics.drawString("\u4efb\u52a1\u5956\u52b1\uff1a", 55, 100, 20);
				// 勋章奖励
				if(GameData.medalRewards[cid/3]>0&&state.difficulty==2)
				{
					// Medal icons show only on the hardest difficulty, one per medal, 12 pixels
					// apart.
					for (int i = 0; i < GameData.medalRewards[cid / 3]; i++)
						drawSpriteFrame(29, 19, 130 + i * 12, 122, 20);
				}
				graphics.drawString("\u52cb\u7ae0", 78, 122, 20);
				
				graphics.drawString("\u58f0\u671b+"
						+// 声望
						GameData.taskRewards[(cid / 3) * 4 + 2]
								* GameData.rewardRates[state.difficulty]
								/ 100, 78, 142, 20);
				graphics.drawString(
						"\u91d1\u94b1+"
								+// 金钱
								GameData.taskRewards[(cid / 3) * 4 + 3]
								* GameData.rewardRates[state.difficulty] / 100, 78, 162, 20);

				// 保证金
				int deposit = GameData.taskRewards[(cid / 3) * 4 + 3] * (110) / 100
						- GameData.taskRewards[(cid / 3) * 4 + 3];
				int[] colors = { 0x7DA7D9, 0x605CA8, 0xDD0A0A };
				for (int i = 0; i < 3; i++)
				{
					graphics.setColor(colors[i]);
					// The selected difficulty line is skipped one frame in four so it blinks, and
					// lines the player cannot pay for are greyed.
					if (i == state.difficulty)
						if (state.frameCount / 2 % 4 == 0)
							continue;
					if (state.money < deposit * (i + 1))
						graphics.setColor(0x888888);
					graphics.drawString(
							"\u4fdd\u8bc1\u91d1\uff1a"
									+ deposit * (i + 1) + sDifficulty[i] + ")",
							80, 192 + i * 18, 20);
				}

				graphics.setColor(0x000000);
				drawSpriteFrame(9, 16, 55, 200 + state.difficulty * 16, 20);
			}
			// 翻页箭头
			if ((state.frameCount / 3) % 3 != 2)
			{
				drawSpriteFrame(20, 35, 105, 250, 20);
				drawSpriteFrame(20, 37, 144, 250, 20);
			}
			// 页数
			graphics.drawString(1 + state.detailPage + "/2", 128, 265, 33);
		}
		// OK
		graphics.setColor(0xF9EDB1);
		if (state.detailShown)
		{
			String sConfirm = "";
			if (state.detailPage == 1)
			{
				// The accept/refuse label uses depositRates, not the 10% base shown in the list
				// above, so the two figures agree only when the rates table matches that scheme.
				int deposit = GameData.taskRewards[(cid / 3) * 4 + 3] * GameData.depositRates[state.difficulty] / 100;
				sConfirm = (state.money >= deposit) ? "\u63a5\u53d7\u4efb\u52a1"
						: "\u91d1\u94b1\u4e0d\u8db3";
				graphics.drawString(sConfirm, 0, screenHeight - 2, 36);
			}
			else
			{
				
				graphics.drawString("5\u952e\u7ee7\u7eed", centerX,
						screenHeight - 2, 33);
			}
			drawButtonLabels("", "cancel");
		}
		else
		{
			graphics.drawString("2,8\u952e\u7ffb\u98755\u952e\u67e5\u770b", centerX, screenHeight - 2,
					33);
			// 返回
			if (!state.scrolling && !state.detailShown)
				drawButtonLabels("", "cancel");
		}
	}

	public void onLongPress()
	{
		drawBoardParts(0, 0, 0, 0); // 背景
		// 云雾
		drawBoardParts(2, 0, state.frameCount % 16, -6);
		drawBoardParts(2, 0, -state.frameCount % 16, 320 - 40 - 17);

		// 菜单背景
		drawFramedRect(4, 16 + 50, 150, 140, 0x422A16, 0x260F0F,
				4);
		drawFramedRect(157, 16 + 50, 80, 140, 0x422A16, 0x260F0F,
				4);
		// 头像
		drawSpriteFrame(9, state.portrait, 2, 24 + 185, 20);
		// 状态条
		drawBoardParts(7, 0, 0, 18 + 190);
		// 状态值
		fillColorRect(45, 210,
				21 * 4 * (state.player.gauge) / (state.player.gaugeMax),
				13, 0x95CC4A);
		drawNumber(state.money, 126, 228, 24);

		// 菜单项目
		for (int i = 0; i < GameData.shopItems[0].length; i += 2)
		{
			drawSpriteRegion(GameData.shopItems[0][i], 195, 68 + i * 10,
					i == state.menuCursor ? 0xFDC800 : 0xFFFFFF,
					i == state.menuCursor ? 0 : 0x888888, 17);
		}

		// 说明
		drawWrappedText(graphics, GameData.shopItems[0][state.menuCursor + 1], 8, 58 + 15, 150,
				140, 0);
		drawWrappedText(graphics, GameData.shopItems[0][state.menuCursor + 1], 7, 57 + 15, 150,
				140, 0xFDC800);

		String[] dialogue = { "\u60f3\u5403\u70b9\u4ec0\u4e48\uff1f\u4f60\u5e26\u591f\u94b1\u4e86\u5417\uff1f",
				"\u8d8a\u9ad8\u7ea7\u7684\u83dc\u8d8a\u503c\u5f97\u54e6",
				"\u5404\u79cd\u7f8e\u5473\uff0c\u8bf7\u6162\u6162\u6311\u9009\u3002",
				"\u60a8\u4e00\u5b9a\u6709\u72ec\u5230\u7684\u89c1\u89e3\u3002",
				"\u80fd\u591f\u63a5\u5f85\u60a8\u662f\u6211\u7684\u8363\u5e78\uff01",
				"\u4f60\u7684\u94b1\u4e0d\u591f\u3002", "请点餐。" };

		drawBevelBox(50, 4, 185, 50, 20);
		drawWrappedText(graphics, dialogue[state.dialogueIndex], 55, 4, 180, 50, 0);

		// 头像
		drawSpriteFrame(9, 38, 1, 2, 20);
		// 菜单项目选择时的效果图片
		drawSpriteFrame(9, new byte[] { '1', '2', '/', '0', '.' }[state.menuCursor / 2],
				6, 18 + 50, 20);

		graphics.setColor(0xFFFFFF);
		graphics.drawString("\u4e0a\u4e0b\u952e\u9009\u62e9\u7269\u54c1\u79cd\u7c7b", centerX,
				screenHeight - 2, 33);

		graphics.drawString(state.player.gauge + "/" + state.player.gaugeMax, 126+4, 207, 20);

		drawButtonLabels("ok", "cancel");
	}

	public void onAttack()
	{
		drawBoardParts(0, 0, 0, 0); // 背景
		// 云雾
		drawBoardParts(2, 0, state.frameCount % 16, -6);
		drawBoardParts(2, 0, -state.frameCount % 16, 320 - 40 - 17);

		// 物品背景
		drawFramedRect(4, 16 + 50, 150, 140, 0x422A16, 0x260F0F,
				4);
		drawFramedRect(157, 16 + 50, 80, 140, 0x422A16, 0x260F0F,
				4);
		// 头像
		drawSpriteFrame(9, state.portrait, 2, 24 + 185, 20);
		// 状态条
		drawBoardParts(7, 0, 0, 18 + 190);
		// 状态值
		fillColorRect(45, 210,
				21 * 4 * (state.player.gauge) / (state.player.gaugeMax), 13, 0x95CC4A);
		drawNumber(state.money, 126, 228, 24);

		// 物品选项，无限子弹时不显示最后一项
		int i = 0;
		if (state.unlimitedAmmo)
		{
			// With unlimited ammo the last pair, the ammo item, is left out of the list.
			for (i = 0; i < GameData.shopItems[1].length - 2; i += 2)
			{
				drawSpriteRegion(GameData.shopItems[1][i], 195, 68 + i * 10,
						i == state.menuCursor ? 0xFDC800 : 0xFFFFFF,
						i == state.menuCursor ? 0 : 0x888888, 17);
			}
		}
		else
		{
			for (i = 0; i < GameData.shopItems[1].length; i += 2)
			{
				drawSpriteRegion(GameData.shopItems[1][i], 195, 68 + i * 10,
						i == state.menuCursor ? 0xFDC800 : 0xFFFFFF,
						i == state.menuCursor ? 0 : 0x888888, 17);
			}
		}

		// 说明
		drawWrappedText(graphics, GameData.shopItems[1][state.menuCursor + 1], 8, 58 + 10, 150,
				140, 0);
		drawWrappedText(graphics, GameData.shopItems[1][state.menuCursor + 1], 7, 57 + 10, 150,
				140, 0xFDC800);

		String[] dialogue = { "\u4f60\u8981\u4e70\u6211\u7684\u4e1c\u897f\u5417\uff1f",// 你要买我的东西吗？
				"\u5b50\u5f39\u867d\u7136\u8d35\uff0c\u4f46\u662f\u5f88\u503c\u3002",// 子弹虽然贵，但是很值。
				"\u6211\u53ef\u662f\u8d27\u771f\u4ef7\u5b9e\uff0c\u7ae5\u53df\u65e0\u6b3a\u3002",// 我可是货真价实，童叟无欺。
				"\u60a8\u7adf\u7136\u4f1a\u5230\u6211\u7684\u5e97\u91cc\u6765\uff01",// 您竟然会到我的店里来！
				"\u89c1\u5230\u60a8\u6211\u771f\u662f\u592a\u8363\u5e78\u4e86\uff01",// 见到您我真是太荣幸了！
				"\u4f60\u5e26\u591f\u94b1\u4e86\u5417\uff1f",// 你带够钱了吗？
				"选好了吗？", };

		drawBevelBox(50, 4, 185, 50, 20);
		drawWrappedText(graphics, dialogue[state.dialogueIndex], 55, 4, 180, 50, 0);

		// 头像
		drawSpriteFrame(9, 42, 1, 2, 20);
		// 效果图片
		drawSpriteFrame(9, new byte[] { 21, 23, 25, 27, 45 }[state.menuCursor / 2],
				6, 18 + 50, 20);

		graphics.setColor(0xFFFFFF);
		graphics.drawString("\u4e0a\u4e0b\u952e\u9009\u62e9\u7269\u54c1\u79cd\u7c7b", centerX,
				screenHeight - 2, 33);

		// 子弹数量
		if (state.unlimitedAmmo)
		{
			graphics.drawString("\u5b50\u5f39: -/-",
					126 + 4, 207, 20);
		}
		else
		{
			graphics.drawString("\u5b50\u5f39:"
					+ state.ammo + "/" + state.ammoMax, 126 + 4, 207, 20);
		}

		drawButtonLabels("ok", "cancel");
	}

	// 附加显示函数
	// blockMode: 0 显示分层物件，1 显示其余非阻碍物件，2 显示阻碍物件（不偏移）
	public void drawSprites(int xShift, int yShift, int blockMode)
	{
		// A scene with no objects draws nothing in any mode.
		if (state.sceneObjects == null)
			return;

		if (blockMode == 0)
		{
			for (int i = 0; i < state.sceneObjects.length; i++)
			{
				if ((!state.sceneObjects[i].hidden)
						&& (state.sceneObjects[i].layered))
				{
					drawMapObject(GameData.objectFrames[state.sceneObjects[i].type][state.sceneObjects[i].frame][0],
							state.sceneObjects[i].x + xShift, state.sceneObjects[i].y
									+ yShift, 0);
				}
			}
		}

		if (blockMode == 1)
		{
			for (int i = 0; i < state.sceneObjects.length; i++)
			{
				if (!state.sceneObjects[i].hidden && !state.sceneObjects[i].blocking
						&& !state.sceneObjects[i].layered)
				{
					drawMapObject(GameData.objectFrames[state.sceneObjects[i].type][state.sceneObjects[i].frame][0],
							state.sceneObjects[i].x + xShift, state.sceneObjects[i].y
									+ yShift, 0); 
				}
			}
		}

		// 显示阻碍
		if (blockMode == 2)
			for (int i = 0; i < state.sceneObjects.length; i++)
			{
				// Blocking objects are drawn at their own positions, ignoring the shift given by
				// the caller.
				if (!state.sceneObjects[i].hidden && state.sceneObjects[i].blocking)
				{
					drawMapObject(GameData.objectFrames[state.sceneObjects[i].type][state.sceneObjects[i].frame][0],
							state.sceneObjects[i].x, state.sceneObjects[i].y, 0);
				}
			}
	}

	public void onZap()
	{
		drawBoardParts(0, 0, 0, 0); // 背景
		// 云雾
		drawBoardParts(2, 0, state.frameCount % 16, -6);
		drawBoardParts(2, 0, -state.frameCount % 16, 320 - 40 - 17);

		// 菜单背景
		drawFramedRect(4, 16 + 50, 150, 140, 0x422A16, 0x260F0F,
				4);
		drawFramedRect(157, 16 + 50, 80, 140, 0x422A16, 0x260F0F,
				4);
		// 头像 钱
		int delta = 75;
		drawSpriteFrame(9, state.portrait, 2 + delta, 24 + 185, 20);
		// 状态条
		drawBoardParts(7, 0, 0 + delta, 18 + 190);
		// 状态值
		fillColorRect(45 + delta,
				210,
				21 * 4 * state.player.gauge
						/ state.player.gaugeMax, 13, 0x95CC4A);
		drawNumber(state.money, 128 + delta, 228, 24);
		// 勋章
		drawSpriteFrame(29, 19, 110 + delta, 245, 20);
		drawNumber(state.medals, 120 + delta, 247, 20);

		// 选项
		for (int i = 0; i < GameData.shopItems[2].length; i += 2)
		{
			drawSpriteRegion(GameData.shopItems[2][i], 195, 68 + i * 10,
					0xFFFFFF, i == state.menuCursor ? 0 : 0x888888, 17);
		}

		// 效果图片
		drawSpriteFrame(12, 35 + state.menuCursor / 2, 7, 150, 36);

		graphics.setColor(0x000000);
		// The service table holds three levels per column group: effect percent at 0 to 2,
		// quantity at 3 to 5 and medal cost at 6 to 8, indexed by serviceLevel.
		String content = GameData.shopItems[2][state.menuCursor + 1]
				+ GameData.serviceTable[state.menuCursor / 2][state.serviceLevel] + "%";
		// 后两项显示速度说明
		String[] speeds = { "\u4e0e\u6301\u6728\u677f\u65f6\u76f8\u540c", "\u8f83\u5feb", "\u6700\u5feb" };
		// Items after the second pair show a speed phrase instead of a percentage.
		if (state.menuCursor > 3)
			content = GameData.shopItems[2][state.menuCursor + 1] + speeds[state.serviceLevel];

		drawWrappedText(graphics, content, 8, 58 + 15 + 88, 150, 140, 0);
		drawWrappedText(graphics, content, 7, 57 + 15 + 88, 150, 140, 0xFDC800);

		// 数量
		drawBevelBox(5, 210, 70, 50, 1000);
		drawSpriteFrame(29, 13 + state.menuCursor / 2, 6, 212, 20);
		drawSpriteFrame(9, 15, 18, 210, 20);
		drawNumber(GameData.serviceTable[state.menuCursor / 2][3 + state.serviceLevel], 37, 213, 20);

		drawSpriteFrame(29, 19, 20, 236, 20);
		drawNumber(GameData.serviceTable[state.menuCursor / 2][6 + state.serviceLevel], 35, 238, 20);

		// 说明
		String[] dialogue = { "\u7a77\u5c0f\u5b50\u6765\u8fd9\u91cc\u505a\u4ec0\u4e48\uff1f", // 穷小子来这里做什么？
				"\u4e0d\u540c\u7684\u5c0f\u59d0\uff0c\u6548\u679c\u4e5f\u4f1a\u4e0d\u540c\u3002", // 不同的小姐，效果也会不同。
				"\u60f3\u548c\u54ea\u4f4d\u5c0f\u59d0\u804a\u5929\uff1f\u6211\u5e2e\u4f60\u5b89\u6392\u54df\u3002", // 想和哪位小姐聊天？我帮你安排哟。
				"\u6b22\u8fce\u60a8\u7684\u5230\u6765\uff0c\u8bf7\u60a8\u5c3d\u5174\u3002", // 欢迎您的到来，请您尽兴。
				"\u554a\uff0c\u60a8\u6765\u4e86\uff0c\u6211\u771f\u662f\u53d7\u5ba0\u82e5\u60ca\u3002", // 啊，您来了，我真是受宠若惊。
				"\u4f60\u7684\u94b1\u6216\u52cb\u7ae0\u4e0d\u591f\uff1f", // 你的钱或勋章不够？
				"\u60a8\u4e0d\u60f3\u770b\u770b\u522b\u4eba\u5417\uff1f " }; // 您不想看看别人吗？

		drawBevelBox(50, 4, 185, 50, 20);
		drawWrappedText(graphics, dialogue[state.dialogueIndex], 55, 4, 180, 50, 0);

		// 小姐
		for (int i = 0; i < state.companions.length; ++i)
		{
			// A negative entry means that companion slot is empty.
			if (state.companions[i] >= 0)
				drawSpriteFrame(29, 13 + i, 3 + 0 + delta + i * 12, 258,
						20);
		}

		// 翻页箭头
		byte[] bounce = { 1, 2, 3, 2 };
		// The arrows bounce outward by 1 to 3 pixels on a four-frame cycle.
		drawSpriteFrame(20, 35, 170 - bounce[state.frameCount % bounce.length],
				70 + state.menuCursor / 2 * 20, 20);
		drawSpriteFrame(20, 37, 215 + bounce[state.frameCount % bounce.length], 70 + state.menuCursor
				/ 2 * 20, 20);

		// OK
		graphics.setColor(0xFFFFFF);
		graphics.drawString("\u5de6\u53f3\u952e\u9009\u62e9\u6d88\u8d39\u7b49\u7ea7", centerX,
				screenHeight - 2, 33);
		// 头像
		drawSpriteFrame(9, 38, 1, 2, 20);

		drawButtonLabels("ok", "cancel");
	}

	public void onEnd()
	{
		drawBoardParts(0, 0, 0, 0); // 背景
		// 前景 云雾
		drawBoardParts(2, 0, state.frameCount % 16, -9);
		drawBoardParts(2, 0, -state.frameCount % 16, 320 - 40 - 17);

		// 对话框体
		drawSpriteFrame(9, 43, 1, 2, 20);
		drawBevelBox(50, 4, 185, 50, 20);
		// Only the first four characters of the first entry name on the page are used as the
		// heading; a shorter name throws StringIndexOutOfBoundsException.
		String sTmp = GameData.entryNames[GameData.entryPages[state.page][0]]
				.substring(0, 4);
		drawWrappedText(graphics, sTmp, 55, 4, 180, 50, 0);
		graphics.drawString("" + (state.page + 1) + "/"
				+ GameData.entryPages.length, 200, 50, 40);

		// 翻页箭头
		drawSpriteFrame(20, 35, 165, 35, 20);
		drawSpriteFrame(20, 37, 210, 35, 20);

		// Index 0 of each page entry holds the heading entry, so listed names start at 1.
		for (int i = 1; i < GameData.entryPages[state.page].length; i++)
		{
			drawSpriteRegion(GameData.entryNames[GameData.entryPages[state.page][i]], 4, 40 + i * 20,
					0x71B0D4, 0, 20);
		}

		drawButtonLabels("", "cancel");
	}

	public void loadPicture(int index)
	{
		// The slot is cleared before loading, so if loadImages throws, the group reads as unloaded
		// (canMove returns true) rather than keeping the old frames.
		images[index] = null;
		Image[] frames = loadImages("/data/pic/" + index + ".png", 7);
		// A single-frame result is stored as a fresh one-element array, except group 1, which
		// always keeps the array returned by loadImages even when it holds only one frame.
		if (frames.length <= 1 && index != 1)
		{
			images[index] = new Image[1];
			images[index][0] = frames[0];
		}
		else
		{
			images[index] = frames;
			// 13~17 号图组记录每帧宽度
			if (index >= 13 && index <= 17)
			{
				int slot = index - 13;
				imageWidths[slot] = new short[images[index].length];
				for (int i = 0; i < imageWidths[slot].length; i++)
					imageWidths[slot][i] = (short) images[index][i].getWidth();
			}
		}
	}

	void sliceImage(int division, Image img) // 按数据表切分图像
	{
		int loops = GameData.sliceRects[division].length; // 分割数量
		images[division] = new Image[loops];

		for (int j = 0; j < loops; j++)
		{
			// The fix is written into the shared GameData.sliceRects table on every pass of the
			// loop, so every later slice of group 21 also sees a height of 9 for its first
			// rectangle, not just this call.
			if (division == 21)
				GameData.sliceRects[21][0][3] = 9; // 修正高度
			images[division][j] = Image.createImage(img, GameData.sliceRects[division][j][0],// 数据块
					GameData.sliceRects[division][j][1], GameData.sliceRects[division][j][2],
					GameData.sliceRects[division][j][3], 0);
		}
	}

	public void onScore(int division)
	{
		images[division] = null;
		onBack();
	}

	public void onPath( int path[] )
	{
		// Every listed group is released before onBack runs, so onBack never sees a half-released
		// path.
		for( int i = 0; i < path.length; i++ )
			images[path[i]] = null;
		onBack();
	}

	public void onPathAt( int at, int path[] )
	{
		// Only single frames are released; the group array itself stays, so canMove still reports
		// false for it.
		for( int i = 0; i < path.length; i++ )
			images[at][path[i]] = null;
	}

	public boolean canMove( int division )
	{
		// A null group means the slot is free or has been released by onScore or onPath; loaded
		// groups return false.
		return images[division] == null;
	}

	public boolean canMoveTo( int division, int path )
	{
		// The group at division must already be loaded, or this indexing throws a
		// NullPointerException.
		return images[division][path] == null;
	}
	
	public void onByte()
	{
		// Setting this flag is the only effect of this callback.
		active = true;
	}
}
