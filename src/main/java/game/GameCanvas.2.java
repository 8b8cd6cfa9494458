package game;

import app.actor.ActorListener;
import app.actor.GameData;
import app.actor.GameState;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements ActorListener, Runnable {

	public int baseY2 = 160;

	GameState state;
	public int screenWidth, screenHeight, baseY, centerX;
	Graphics graphics;
	Font font;
	Image[][] images;
	final byte modeA;
	final byte modeB;
	final byte flag;

	final byte flagG;

	private final int baseX;
	int[] frameIndices;
	private int textColor;
	String message;
	private String[] hints;
	private String[] hintLabels;
	private String[] altSkillNames;
	private short[][] imageWidths;
	public Image backgroundImage;
	public Image buttonImage;

	public void onSpawn() {
		clearScreen();
		if (images[11] != null) {
			onScore(11);
		}
		int worldX = state.cameraX;
		// The world is drawn 56 pixels higher than the camera Y, which leaves room for the HUD
		// strip at the top.
		int worldY = state.cameraY - 56;
		if (state.shakeTicks > 0) {
			// Screen shake alternates each tick: even ticks shift the view right and down by one
			// pixel, odd ticks shift it left only, so the picture jitters without drifting.
			worldX += (state.shakeTicks % 2 == 0 ? 1 : -1);
			worldY += (state.shakeTicks % 2 == 0 ? 1 : 0);
		}
		int stage = state.mapId;
		// Every tile of a map uses one image set, read from the first tile of layer 0, so a map
		// must have at least one tile in layer 0.
		short imageSet = GameData.mapTiles[stage][0][0][3];
		if (state.introMode) {
			paintLayer(worldX, worldY, stage);
			return;
		}
		// Scene not ready yet: only the actors and the player are drawn
		if (!state.sceneReady && state.loadStage > 0) {
			if (state.actors != null) {
				for (int actorIdx = 0; actorIdx < state.actors.length; actorIdx++) {
					if (state.actors[actorIdx].visible) {
						drawEffectFrame(state.actors[actorIdx].spriteId, GameData.npcFrames[state.actors[actorIdx].spriteId][state.actors[actorIdx].action][state.actors[actorIdx].frame][0], state.actors[actorIdx].x + worldX,
								state.actors[actorIdx].y + worldY, 0);
					}
				}
			}
			if (state.player != null && state.loadStage > 1) {
				// The player is packed into the same int layout the projectile rows use (3 =
				// character type, 7 = direction, 4/5 = position, 1/2 = action/frame), so it can go
				// through drawSpriteFrame2 the same way.
				int[] snapshot = { state.player.typeId, state.player.actionIndex, state.player.frameIndex, state.player.characterType, state.player.x, state.player.y, 0, state.player.direction, -1, state.player.stateTimer, state.player.stateFlags,
						state.player.stateCounter };
				drawSpriteFrame2(snapshot[3], snapshot[7], snapshot[4] + worldX, snapshot[5] + worldY, GameData.actorFrames[snapshot[3]][snapshot[1]][snapshot[2]][0]);
			}
			return;
		}
		// Draw order sets depth. Layer 1 is followed by the main actors, overlay and sprite pass
		// 0. Layer 2 is followed by markers, middle actors, projectiles, effects and sprite pass
		// 1. Layer 3 is followed by the front actors. Reordering this loop changes what overlaps
		// what.
		for (int layer = 0; layer < GameData.layerFlags[stage].length; layer++) {
			if (GameData.layerFlags[stage][layer] == 0) {
			} else {
				for (int tile = 0; tile < GameData.mapTiles[stage][layer].length; tile++) {
					int imgX = worldX + GameData.mapTiles[stage][layer][tile][1];
					// Tiles wholly off screen to the left or right are skipped. imageWidths is
					// indexed from set 13, so a map's image set must be 13 or higher.
					if (imgX + imageWidths[imageSet - 13][GameData.mapTiles[stage][layer][tile][4]] < 0) {
						continue;
					}
					if (imgX > screenWidth) {
						continue;
					}
					// A non-zero tile field 5 means an animated tile drawn through drawImageRegion
					// with the shared frame counter in frameIndices[2]. Zero means a plain static
					// image.
					if (GameData.mapTiles[stage][layer][tile][5] == 0) {
						// Anchor 20 is TOP|LEFT in MIDP Graphics, so tile offsets give the
						// top-left corner.
						graphics.drawImage(images[imageSet][GameData.mapTiles[stage][layer][tile][4]], imgX, worldY + GameData.mapTiles[stage][layer][tile][2], 20);
					} else {
						drawImageRegion(imageSet, GameData.mapTiles[stage][layer][tile][4], imgX, GameData.mapTiles[stage][layer][tile][2] + worldY, 20, frameIndices[2]);
					}
				}
			}
			if (layer == 1) {
				drawImageSet(state.actors, worldX, worldY);
				if (state.overlayVisible) {
					drawImageSet(state.overlayActors, worldX - state.overlayOffset, worldY);
				}
				drawSprites(worldX, worldY, 0);
			}
			if (layer == 3) {
				drawImageSet(state.frontActors, worldX, worldY);
			}
			if (layer == 2) {
				if (state.showMarkers && state.sceneReady) {
					for (int ball = 0; ball < GameData.markers[stage].length; ball++) {
						// The targeted marker blinks by being skipped every fourth tick. The
						// lookup uses chapter - 1 and taskStep + 1, so chapter must be at least 1
						// whenever markerBlink is set.
						if (!(state.markerBlink && ball == state.markerTargets[state.chapter - 1][state.taskIndex][state.taskStep + 1] && state.tick % 4 == 0)) {
							drawSpriteFrame(20, 3 + GameData.markers[stage][ball][8], worldX + GameData.markers[stage][ball][9], worldY + GameData.markers[stage][ball][10], 20);
						}
					}
				}
				drawImageSet(state.middleActors, worldX, worldY);
				if (state.projectiles != null) {
					for (int hp = 0; hp < state.projectiles.length; hp++) {
						// A negative first field marks a projectile row drawn as a card, with
						// field 1 as its id. Any other row is drawn as an actor frame.
						if (state.projectiles[hp][0] < 0) {
							drawHandCard(state.projectiles[hp][1], worldX, worldY);
						} else {
							drawSpriteFrame2(state.projectiles[hp][3], state.projectiles[hp][7], state.projectiles[hp][4] + worldX, state.projectiles[hp][5] + worldY, GameData.actorFrames[state.projectiles[hp][3]][state.projectiles[hp][1]][state.projectiles[hp][2]][0]);
						}
					}
					drawImageSet(state.effectActors, worldX, worldY);
				}
				drawSprites(worldX, worldY, 1);
			}
		}
		paintHud();
		// Task indices that are multiples of 7 show no goal line. Only the first matching goal
		// flag, in the order 1, 5, 8, 14, is shown.
		if (state.inMission && state.taskIndex % 7 != 0) {
			String statusText = "";
			if (state.missionGoals[1]) {
				// The remaining time is kept in ticks at 16 per second, so 48 shows as 3 seconds.
				statusText = "还有" + state.goalTargets[1] / 16 + "秒！";
			} else if (state.missionGoals[5]) {
				if (state.goalProgress > state.goalTargets[5]) {
					// The progress is clamped here so the counter never reads past its target. The
					// clamp is written back into the state.
					state.goalProgress = state.goalTargets[5];
				}
				statusText = hintLabels[state.goalParams[5]] + ":" + state.goalProgress + "/" + state.goalTargets[5];
			} else if (state.missionGoals[8]) {
				statusText = (state.goalParams[8] == 11 ? "闪避攻击:" : "终结技:") + state.goalProgress + "/" + state.goalTargets[8];
			} else if (state.missionGoals[14]) {
				statusText = "杀敌数:" + state.goalProgress + "/" + state.goalTargets[14];
			}
			if (statusText != "") {
				drawOutlinedString(statusText, 2, screenHeight - 45, 0xffdd75, 0, 36);
			}
		}
		drawSpriteFrame(20, 41, 210, 9, 20);
		if (state.altIcon) {
			drawSpriteFrame(20, 42, 216, 3, 20);
		} else {
			drawSpriteFrame(20, 43, 215, 15, 20);
		}
		if (state.inMission && state.bannerTimer > 0) {
			// The banner slides in over 30 ticks. At bannerTimer 90 the top strip sits at -60 and,
			// with a 320-pixel screen, the bottom strip at 320. At 60 both reach their resting
			// rows, -8 and screenHeight - 56.
			if (state.bannerTimer > 60) {
				drawBoardParts(2, 0, state.tick % 16, -(state.bannerTimer - 60) * 2);
				drawBoardParts(2, 0, -state.tick % 16, screenHeight - (90 - state.bannerTimer) * 2);
			} else {
				drawBoardParts(2, 0, state.tick % 16, -8);
				drawBoardParts(2, 0, -state.tick % 16, screenHeight - 56);
			}
		}
		graphics.setColor(state.dangerZone ? 0xff0000 : 0x0fffff);
		graphics.drawString(GameData.mapNames[stage], 2, screenHeight - 25, 36);
		if (state.taskIndex >= 0) {
			drawSpriteFrame(29, 12, 188, 5, 20);
		}
		drawSprites(worldX, worldY, 2);
		if (state.dialogActive) {
			if (state.speakers != null) {
				for (int spriteIdx = 0; spriteIdx < state.speakers.length; spriteIdx++) {
					if (state.speakers[spriteIdx].hidden) {
						continue;
					}
					if (!state.speakers[spriteIdx].talking) {
						continue;
					}
					// The dialog frame is drawn twice, once left-anchored with the clip on the
					// left half and once right-anchored (anchor 24) with the clip on the right
					// half, so one sprite fills both ends. The clip is reset afterwards.
					graphics.setClip(0, 0, centerX, screenHeight);
					drawSpriteFrame(20, 38 + 1, 10, 90, 20);
					graphics.setClip(centerX, 0, screenWidth, screenHeight);
					drawSpriteFrame(20, 38 + 1, screenWidth - 10, 90, 24);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					drawPartsF(GameData.portraits[state.speakers[spriteIdx].portraitSet][state.speakers[spriteIdx].portraitFrame][0], state.speakers[spriteIdx].x, state.speakers[spriteIdx].y + 40, 0);
				}
			}
			graphics.setColor(0xffffff);
			// Speaker 30 gets its text centred. Other speakers' text starts at x 76, beside the
			// portrait.
			if (!(GameData.dialogSpeakers[state.dialogId][state.dialogLine] == 30)) {
				graphics.drawString(GameData.dialogTexts[state.dialogId][state.dialogLine], 76, 94, 20);
			} else {
				graphics.drawString(GameData.dialogTexts[state.dialogId][state.dialogLine], centerX, 94, 17);
			}
		}
		graphics.setColor(0xffffff);
		if (state.showTaskBoard) {
			for (int taskIdx = 0; taskIdx < state.taskOffers.length; taskIdx++) {
				// Label 0 is rewritten every frame to show whether a task is already taken, so the
				// shared GameData.taskLabels array changes as a side effect of painting.
				GameData.taskLabels[0] = state.taskIndex == -1 ? "接受任务" : "已接受任务";
				drawOutlinedString(GameData.taskLabels[state.taskOffers[taskIdx][5]], state.npcs[taskIdx].x + worldX, state.npcs[taskIdx].y + 4, GameData.taskLabelColors[state.taskOffers[taskIdx][5]], 0, 33);
			}
			if (state.mapId == 1) {
				graphics.setColor(state.tick / 3 % 4 == 0 ? 0xfff799 : 0xff0000);
				graphics.drawString(GameData.taskLabels[0], state.npcs[0].x + worldX, state.npcs[0].y + 4, 33);
			}
			if (state.mapId == 1 && state.player.x < 100) {
				drawOutlinedString("向左前往", 0, screenHeight - 62, 0x8efa8e, 0x760aa8, 36);
				drawOutlinedString("新手教学区", 0, screenHeight - 45, 0x8efa8e, 0x760aa8, 36);
			}
		}
		if (state.itemNotice >= 0) {
			// The item notice opens and closes as a 2-pixel white line during the first two and
			// last three ticks. The ticks right at 2 and duration - 3 draw nothing, and the full
			// banner appears in between.
			if (state.noticeTimer < 2 || state.noticeTimer > state.noticeDuration - 3) {
				graphics.setColor(0xffffff);
				graphics.fillRect(0, 99, screenWidth, 2);
			} else {
				if (state.noticeTimer == 2 || state.noticeTimer == state.noticeDuration - 3) {

				} else {
					drawSpriteFrame(29, 16, 0, 90, 20);
					graphics.setClip(centerX, 0, screenWidth, screenHeight);
					drawSpriteFrame(29, 16, screenWidth, 90, 24);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.setColor(0xabaca9);
					// The item name is drawn twice, the second copy one pixel left, which gives a
					// shadowed look.
					graphics.drawString(GameData.itemNames[state.itemNotice], centerX + 1, 93, 17);
					graphics.setColor(0x161614);
					graphics.drawString(GameData.itemNames[state.itemNotice], centerX, 93, 17);
				}
			}
			if (state.itemNotice == 9 && state.drinkCount > 0) {
				graphics.setColor(0x000000);
				graphics.fillRect(0, 0, screenWidth, 20);
				graphics.setColor(0xf9edb1);
				drawSpriteFrame(29, 3, 2, 4, 20);
				graphics.drawString("饮料:生命低下自动补血", 15, 0, 16 | 4);
			}
			if (state.itemNotice == 34 || state.itemNotice == 35) {
				graphics.setColor(0x000000);
				graphics.fillRect(0, 0, screenWidth, 20);
				graphics.setColor(0xf9edb1);
				drawSpriteFrame(29, 19, 2, 4, 20);
				graphics.drawString("勋章:专家强化必备物品", 15, 0, 16 | 4);
			}
		}
		if (state.damagePopups[0] >= 0) {
			// damagePopups holds pairs of (age, value). The list ends at the first pair whose age
			// is not positive.
			for (int bubbleIdx = 0; bubbleIdx < state.damagePopups.length && state.damagePopups[bubbleIdx] > 0; bubbleIdx += 2) {
				// Each popup rises 3 pixels per popupRise step and sits 3 pixels lower per unit of
				// its own age.
				int bubbleY = worldY + state.player.y - 34 - state.popupRise * 3 + state.damagePopups[bubbleIdx] * 3;
				int bubbleX = state.player.x + worldX - 2 * 3;
				if (bubbleX < 10) {
					bubbleX = 10;
				}
				if (bubbleX > screenWidth) {
					bubbleX = screenWidth - 18;
				}
				drawSpriteFrame(9, 15, bubbleX, bubbleY, 40);
				drawNumber(state.damagePopups[bubbleIdx + 1], bubbleX + 2, bubbleY, 36);
			}
		}
		if (state.drinkCount > 0) {
			drawSpriteFrame(29, 3, 2, screenHeight - 21, 20);
			drawNumber(state.drinkCount, 12, screenHeight - 17, 20);
		}
		if (state.countdown > 0) {
			graphics.setColor((state.tick & 3) == 0 ? 0xff0000 : 0x000000);
			graphics.fillRect(2, 20, 32, 14);
			// The countdown is in sixteenths of a second, so a shift by 4 gives whole seconds.
			drawNumber(state.countdown >> 4, 4, 24, 20);
		}
		graphics.setColor(0xffffff);
		graphics.drawString("０键购买", screenWidth - 10, screenHeight - 269, 40);
	}

	/**
	 * In intro mode this draws only the map layers and the overlay, with no actors or HUD.
	 */
	public void paintLayer(int worldX, int worldY, int stage) {
		if (state.introTick < 70) {
			// 1227 is treated as the width of the intro backdrop. The intro pans it left by 8
			// pixels a tick for 70 ticks and ends with the right edge aligned to the screen.
			int skyOffset = 1227 - screenWidth;
			drawImageSet(state.overlayActors, -skyOffset - state.introTick * 8, worldY);
			return;
		}
		short imageSet = GameData.mapTiles[stage][0][0][3];
		for (int layer = 0; layer < GameData.layerFlags[stage].length; layer++) {
			if (GameData.layerFlags[stage][layer] == 0) {
			} else {
				for (int tile = 0; tile < GameData.mapTiles[stage][layer].length; tile++) {
					int imgX = worldX + GameData.mapTiles[stage][layer][tile][1];
					if (imgX + imageWidths[imageSet - 13][GameData.mapTiles[stage][layer][tile][4]] < 0) {
						continue;
					}
					if (imgX > screenWidth) {
						continue;
					}
					if (GameData.mapTiles[stage][layer][tile][5] == 0) {
						graphics.drawImage(images[imageSet][GameData.mapTiles[stage][layer][tile][4]], imgX, worldY + GameData.mapTiles[stage][layer][tile][2], 20);
					} else {
						drawImageRegion(imageSet, GameData.mapTiles[stage][layer][tile][4], imgX, GameData.mapTiles[stage][layer][tile][2] + worldY, 20, frameIndices[2]);
					}
				}
			}
			if (layer == 1) {
				if (state.overlayVisible) {
					drawImageSet(state.overlayActors, worldX - state.overlayOffset, worldY);
				}
			}
		}
	}

	public void paintHud() {
		for (int tileIdx = 0; tileIdx < 4; tileIdx++) {
			// The HUD bar is four copies of a 63-pixel-wide image along the top (anchor TOP|LEFT)
			// and the bottom (anchor BOTTOM|LEFT).
			graphics.drawImage(backgroundImage, tileIdx * 63, 1, 20);
			graphics.drawImage(backgroundImage, tileIdx * 63, screenHeight, 36);
		}
		drawSpriteFrame(9, state.avatarId, 2, 1, 20);
		for (int npcIdx = 0; npcIdx < state.buffSlots.length; ++npcIdx) {
			if (state.buffSlots[npcIdx] >= 0) {
				drawSpriteFrame(29, 13 + npcIdx, 3 + npcIdx * 12, 50, 20);
			}
		}
		drawBoardParts(7, 0, 0, 0);
		// The health bar is 84 pixels at full hp. For example, 30 of 120 hp gives 21 pixels. maxHp
		// must not be zero.
		fillColorRect(45, 2, 84 * state.player.hp / state.player.maxHp, 13, 0x95cc4a);
		if (state.targetIndex != -1) {
			drawSpriteFrame(9, state.npcs[state.targetIndex].iconId, screenWidth - 2, screenHeight - 9, 40);
			drawSpriteFrame(9, 33, screenWidth - 41, screenHeight - 10, 40);
			// The target's bar is right-aligned so that it ends at x 198 and shrinks toward that
			// edge.
			fillColorRect(198 - 84 * state.npcs[state.targetIndex].hp / state.npcs[state.targetIndex].maxHp, 296, 84 * state.npcs[state.targetIndex].hp / state.npcs[state.targetIndex].maxHp, 13, 0x95cc4a);
			graphics.setColor(0xff0000);
			// On tasks whose index is a multiple of 7, and with revealNames set, the alternate
			// name table is used for the target.
			if (state.revealNames && state.taskIndex % 7 == 0) {
				graphics.drawString(altSkillNames[state.npcs[state.targetIndex].typeId], screenWidth - 45, 293, 40);
			} else {
				graphics.drawString(hintLabels[state.npcs[state.targetIndex].typeId], screenWidth - 45, 293, 40);
			}
		}
		drawNumber(state.money, 128, 20, 24);
		for (int heartIdx = 0; heartIdx < state.lives; heartIdx++) {
			drawSpriteFrame(9, state.chapter, 43 + heartIdx * 16, 35, 20);
		}
		// Sprite frames from 17 come in pairs per index: odd frames are used for rank and even
		// frames for character type.
		drawSpriteFrame(9, 17 + state.player.rank * 2 + 1, 131, 1, 20);
		drawSpriteFrame(9, 17 + state.player.characterType * 2, 136, 10, 20);

		// The ammo count is shown only for character type 1. It is hidden while infinite ammo is
		// on or while mission goal 10 is active.
		if (state.player.characterType == 1 && (!state.inMission || !state.missionGoals[10]) && !state.infiniteAmmo) {
			drawNumber(state.ammo, 162, 24, 20);
		}
	}

	public void drawBackdrop() {
		// The full game scene is painted first, and the wish dialog is drawn over it.
		onSpawn();
		drawBoardParts(2, 0, state.tick % 16, -8);
		drawBoardParts(2, 0, -state.tick % 16, 262);
		drawLeftShadowBox(60, 34, 170, 50, 10);
		drawWrappedText(graphics, "我要：|   " + GameData.wishes[state.wishIndex], 67, 39, 162, 50, 0x260f0f);
		byte[] p = { 1, 2, 3, 2 };
		// The two arrows bob outward and back using the 1, 2, 3, 2 offset pattern, one step per
		// tick.
		drawSpriteFrame(20, 35, 110 - p[state.tick % p.length], 60, 20);
		drawSpriteFrame(20, 37, 192 + p[state.tick % p.length], 60, 20);
		drawRightShadowBox(8, 246, 170, 50, 30);
		drawSpriteFrame(9, 43, screenWidth - 12, screenHeight - 20, 40);
		drawWrappedText(graphics, "提示：" + GameData.tips[state.tipIndex], 10, 250, 162, 50, 0x260f0f);
		drawSpriteFrame(9, state.avatarId, 12, 1, 20);
		fillColorRect(0, baseY - 20, screenWidth, 40, 0x000000);
		graphics.setColor(0xffffff);
		graphics.drawString("回血饮料：", 5, baseY - 18, 20);
		graphics.drawString("生命低于25%以下时自动补血", centerX, baseY, 17);
		drawButtonLabels("ok", "cancel");
	}

	public void onGoal() {
		clearScreen();
		graphics.setColor(textColor);
		graphics.drawString("按任意键返回", centerX, baseY, 33);
	}

	public void onLeave() {
		drawBoardParts(0, 0, 0, 0);

		graphics.setColor(0xebd9c0);
		// The story panel slides left 10 pixels a tick and stops at -110. Text and arrows appear
		// only once it has stopped.
		int slideX = state.tick * -10;
		if (slideX < -110) {
			slideX = -110;
		}
		if (state.avatarId == 40) {
			drawBoardParts(16, 0, slideX + 30, 0);
		} else if (state.avatarId == 41) {
			drawBoardParts(17, 0, slideX + 30, 0);
		}
		drawBoardParts(2, 0, state.tick % 16, -8);
		drawBoardParts(2, 0, -state.tick % 16, 263);

		if (slideX == -110) {
			// The story pages come from storyIndex, which is indexed by chapter - 1, so chapter
			// must be at least 1 here.
			for (int lineIdx = 0; lineIdx < state.storyPages[state.storyIndex[state.chapter - 1][state.storyPage]].length; lineIdx++) {
				drawOutlinedString(GameData.storyLines[state.storyPages[state.storyIndex[state.chapter - 1][state.storyPage]][lineIdx]], 78, 60 + lineIdx * 20, 0x71b0d4, 0, 20);
			}
			graphics.setColor(0xf9edb1);
			graphics.drawString(state.storyPage + 1 + "/" + (state.storyLastPage + 1), centerX, screenHeight - 40, 17);
		}
		byte[] p = { 1, 2, 3, 2 };
		if (slideX == -110) {
			drawSpriteFrame(20, 35, centerX - 42 - 6 - p[state.tick % p.length], screenHeight - 35, 20);
			drawSpriteFrame(20, 37, centerX + 40 + p[state.tick % p.length], screenHeight - 35, 20);
		}
		drawButtonLabels("", "cancel");
	}


	public void onDraw() {
		// Painting is skipped until a Graphics has been set.
		if (graphics == null) {
			return;
		}
		clearScreen();

		// For the first 30 ticks one centred image is shown. After that the screen turns white and
		// a second image is shown, anchored bottom-centre.
		if (state.tick <= 30) {
			graphics.drawImage(images[0][1], centerX, baseY, 3);
		} else {
			fillScreenColor(0xffffff);
			graphics.drawImage(images[0][2], centerX, baseY, 33);
		}
	}

	public void onElse() {
		drawBoardParts(0, 0, 0, 0);

		int x = 40;
		int y = 23;
		fillColorRect(x + 36, y + 150, 112, 1, 0xebd9c0);
		if (state.gameOverType == 5) {
			drawBoardParts(14, 0, 0, 0);
		} else if (state.avatarId == 40) {
			for (int col = 0; col < 4; col++) {
				fillColorRect(x + 47 + col * 32, y + 73, 5, 78, 0xebd9c0);
			}
			drawBoardParts(14, 0, 0, 0);
			for (int col = 0; col < 4; col++) {
				fillColorRect(x + 48 + col * 32, y + 73 + 1, 3, 76, 0x787171);
			}
			for (int col = 0; col < 4; col++) {
				fillColorRect(x + 48 + 1 + col * 32, y + 73 + 1, 2, 76, 0x959595);
			}

		} else if (state.avatarId == 41) {
			drawBoardParts(15, 0, 0, 0);
		}
		drawBoardParts(2, 0, state.tick % 16, -9);
		drawBoardParts(2, 0, -state.tick % 16, 263);
		if (state.money > 0) {
			drawOutlinedString("你损失了一些金钱！", centerX, screenHeight - 25, 0xffdd75, 0, 33);
		} else {
			drawOutlinedString("……你这个穷鬼！", centerX, screenHeight - 25, 0xffdd75, 0, 33);
		}
		drawButtonLabels("", "cancel");
	}

	public void onTick() {
		byte type = GameData.missionResults[state.missionChapter][state.missionIndex];
		drawBoardParts(0, 0, 0, 0);
		drawBoardParts(2, 0, state.tick % 16, 0);
		drawBoardParts(2, 0, -state.tick / 2 % 16, screenHeight - 66);

		drawOutlinedString("任务结算：完成", centerX, 30, 0xb5ff16, 0, 17);
		String[] str = { "(简单)", "(普通)", "(困难)" };
		drawOutlinedString("难度" + str[state.rewardStats[0]], 9, 80, 0xffdd75, 0, 20);
		graphics.drawString("声望", 150, 80, 24);
		graphics.drawString("金钱", 210, 80, 24);
		graphics.drawString("任务奖励", 15, 110, 20);
		graphics.drawString("追加奖励", 15, 140, 20);
		graphics.drawString("退保证金", 15, 170, 20);
		for (int row = 0; row < 3; row++) {
			graphics.fillRect(10, 133 + row * 30, screenWidth - 20, 1);
		}
		graphics.drawString("合计", 27, 205, 20);

		graphics.drawString(state.rewardStats[1] + "", 150, 112, 24);
		graphics.drawString(state.rewardStats[2] + "", 210, 112, 24);
		graphics.drawString(state.rewardStats[3] + "", 150, 142, 24);
		graphics.drawString(state.rewardStats[4] + "", 210, 142, 24);
		graphics.drawString("-", 150, 172, 24);
		graphics.drawString(state.rewardStats[5] + "", 210, 172, 24);
		drawOutlinedString(state.rewardStats[6] + "", 150, 210, 0xffdd75, 0, 24);
		drawOutlinedString(state.rewardStats[7] + "", 207, 210, 0xffdd75, 0, 24);

		if (state.rewardStats[8] > 0) {
			drawOutlinedString("获得勋章：", 16, 260, 0x71b0d4, 0, 20);
			for (int medalIdx = 0; medalIdx < state.rewardStats[8]; medalIdx++) {
				drawSpriteFrame(29, 19, 120 + medalIdx * 12, 265, 20);
			}
		}
		drawOutlinedString("完成", 0, screenHeight - 4, 0xb5ff16, 0, 36);
	}



	public void onHurt() {
		clearScreen();
		// images[0][0] is cleared before onBack runs, so that call happens only once.
		if (images[0][0] != null) {
			images[0][0] = null;
			onBack();
		}
		graphics.setColor(0xf9edb1);
		graphics.drawString("是否开启声音?", centerX, 120, 33);
		graphics.drawString("是", 0, screenHeight - 3, 36);
		graphics.drawString("否", screenWidth, screenHeight - 3, 40);
	}

	public void onFinish() {
		int cursor = state.menuCursor;
		drawBoardParts(0, 0, 0, 0);
		drawBoardParts(2, 0, state.tick % 16, -9);
		drawBoardParts(2, 0, -state.tick % 16, 263);
		drawBoardParts(13, 0, 0, 111);
		drawBoardParts(13, 0, 0, 191);

		graphics.setColor(0xebd4b7);
		graphics.drawString("重新开始，存档清空?", centerX, 136, 33);
		graphics.drawString("是", centerX - 30, 216, 33);
		graphics.drawString("否", centerX + 30, 216, 33);
		// The cursor marker moves 60 pixels per step, from the 是 option (cursor 0) to the 否 option
		// (cursor 1).
		drawSpriteFrame(9, 16, centerX - 45 + cursor * 60, 216, 33);
		drawButtonLabels("ok", "cancel");
	}

}
