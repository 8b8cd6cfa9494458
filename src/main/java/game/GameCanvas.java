package game;

import app.actor.ActorListener;
import app.actor.GameData;
import app.actor.GameState;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that runs the game loop on its own thread and hands updates, drawing and key
 * input to GameState; the on* methods draw the individual screens.
 */
public class GameCanvas extends FullCanvas implements Runnable,
		ActorListener {
	GameState state;
	GameMIDlet midlet;
	public int frameDelay = 160;
	public int screenWidth;
	public int screenHeight;
	public int centerX;
	public int baseY;
	final int KEY_SOFTKEY1 = -6;
	final int KEY_SOFTKEY2 = -7;
	final int KEY_SEND = -10;
	final int KEY_SOFTKEY3 = -5;
	final int KEY_LEFT_ARROW = -3;
	final int KEY_RIGHT_ARROW = -4;
	final int KEY_DOWN_ARROW = -2;
	final int KEY_UP_ARROW = -1;
	Graphics graphics;
	Font font;
	Image[][] images = null;

	public GameCanvas(GameMIDlet dlet) {
		images = new Image[31][];
		setFullScreenMode(true);
		midlet = dlet;
		// GameState is built for a fixed 240x320 screen, and the canvas copies its dimensions back
		// instead of using getWidth()/getHeight().
		state = new GameState(this, 240, 320, midlet);
		screenWidth = state.screenWidth;
		screenHeight = state.screenHeight;
		centerX = state.centerX;
		baseY = state.baseY;

		// GameState receives this array itself, not a copy, so changes made by either side are
		// visible to both.
		state.cardValues = cardValues;
		// Any image that fails to load leaves its field null, and the failure is swallowed here.
		try {
		    backgroundImage = Image.createImage("/data/pic/b.png");
		    backgroundImage2 = Image.createImage("/data/pic/x.png");
		    buttonImage = Image.createImage("/data/pic/s.png");
		} catch (Exception e) {
		}

		// The loop thread starts before imageWidths is assigned on the next line, so the first
		// update or render can still see it as null.
		startThread();
		imageWidths = new short[5][];
	}

	/**
	 * Game loop: update, repaint, wait for the paint to finish, then sleep out the rest of the
	 * frame. When the loop ends, normally or through an exception, resources are released and the
	 * MIDlet quits.
	 */
	public void run() {
		try {
			long nextTickTime = 0L;
			while (!stopped) {
				// Reset every tick, so the initial 160 only matters if something reads frameDelay
				// before the first tick.
				frameDelay = 60;
				long currentTime = currentTime();
				// Mode 5 slows to 150 ms per frame once stepCount passes 64; every other case runs
				// at 60 ms.
				if (state.stepCount > 64 && state.mode == 5)
					frameDelay = 150;
				state.update();
				repaint();
				// Blocks until paint() has run, so update and render never overlap, and the
				// measured time includes drawing.
				serviceRepaints();
				// This is time spent, not time left. For example, 20 ms spent at a 60 ms delay
				// sleeps 40 ms; a tick that overruns does not sleep at all.
				long remainingTime = currentTime() - currentTime;
				if (remainingTime < frameDelay)
					Thread.sleep(frameDelay - remainingTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		state.release();
		GameMIDlet.quit();
	}

	/**
	 * Stores the Graphics so the drawing helpers can use it. graphics stays null until the first
	 * paint, which is why onStart and onReset return early when it is null.
	 */
	public void paint(Graphics graphics) {
		this.graphics = graphics;
		this.graphics.setClip(0, 0, screenWidth, screenHeight);
		font = Font.getFont(0, 0, 8);
		this.graphics.setFont(font);
		state.render();
	}

	public void keyPressed(int keyCode) {
		// Mode 39 receives raw device key codes; every other mode receives the indices from
		// mapKeyCode.
		if (state.mode == 39) {
			state.keyPressed(keyCode);
		} else {
			state.keyPressed(mapKeyCode(keyCode));
		}
	}

	public void keyReleased(int keyCode) {
		if (state.mode == 39) {
			state.keyReleased(keyCode);
		} else {
			state.keyReleased(mapKeyCode(keyCode));
		}
	}

	// Maps device key codes to the game's own key indices; -1 for unmapped keys.
	private int mapKeyCode(final int keyCode) {
		int keyStateMask;
		switch (keyCode) {
		case KEY_SOFTKEY2:
			keyStateMask = 6;
			break;
		case KEY_SOFTKEY1:
			keyStateMask = 5;
			break;
		case KEY_UP_ARROW:
			keyStateMask = 0;
			break;
		// Keys 49..57 and 48 are the digits '1'..'9' and '0'; 42 is '*' and 35 is '#'.
		case 49:
			keyStateMask = 10;
			break;
		// In mode 15, the digits 2, 4 and 6 map to their own indices 18, 17 and 19 instead of
		// repeating the arrow keys.
		case 50:
			keyStateMask = 0;
			if (state.mode == 15)
				keyStateMask = 18;
			break;
		case 51:
			keyStateMask = 11;
			break;
		case KEY_RIGHT_ARROW:
			keyStateMask = 3;
			break;
		case 52:
			keyStateMask = 2;
			if (state.mode == 15)
				keyStateMask = 17;
			break;
		// The centre soft key and '5' both act as confirm (4), and down arrow and '8' share index
		// 1.
		case KEY_SOFTKEY3:
		case 53:
			keyStateMask = 4;
			break;
		case 54:
			keyStateMask = 3;
			if (state.mode == 15)
				keyStateMask = 19;
			break;
		case KEY_LEFT_ARROW:
			keyStateMask = 2;
			break;
		case 55:
			keyStateMask = 12;
			break;
		case KEY_DOWN_ARROW:
		case 56:
			keyStateMask = 1;
			break;
		case 57:
			keyStateMask = 13;
			break;
		case 48:
			keyStateMask = 14;
			break;
		case 42:
			keyStateMask = 15;
			break;
		case 35:
			keyStateMask = 16;
			break;
		default:
			keyStateMask = -1;
		}
		return keyStateMask;
	}

	public void startThread() {
		new Thread(this).start();
	}

	protected long currentTime() {
		return System.currentTimeMillis();
	}

	// Switches to the pause mode, remembering the current one, unless a mode that must not be paused is active.
	protected void hideNotify() {
		if ((state.mode != 0) && (state.mode != 1)
				&& (state.mode != 7) && (state.mode != 35)
				&& (state.mode != 39)) {
			state.savedMode = state.mode;
			state.mode = 7;
		}
	}

	protected void showNotify() {
	}

	

	public void fillScreenColor(int color) {
		fillColorRect(0, 0, screenWidth, screenHeight, color);
	}

	/**
	 * These constants are also used as literal offsets in the menu arrow positions and in
	 * alternateOffsets.
	 */
	private static final int MAX_CHUNK_IND10 = 20;
	private static final int MIN_MSG_CHUNK = 24;
	private static final int LINE_HEIGHT_IND = 36;
	private static final int MARGIN_IND = 40;
	private static final int CHUNK_WIDTH_IND = 33;
	private static final int CHUNK_HEIGHT_IND = 17;
	private static final int PLAY_NUM_SIZE = 3;
	public int[] cardValues = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
			15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 };
	private short[][] shortTable = { { 0, MAX_CHUNK_IND10, -1 }, { 2, MIN_MSG_CHUNK, 1 } };
	int[] frameIndices = { 0, 1, 2, 3, 4, 5, 6, 7 };
	int[][] alternateOffsets = { { 20, 36, 24, 40, 20, 36, 24, 40 },
			{ 24, 40, 20, 36, 24, 40, 20, 36 } };
	public boolean stopped = false;

	public void clearScreen() {
		fillColorRect(0, 0, screenWidth, screenHeight, 0);
	}


	public void onBack() {
		Runtime.getRuntime().gc();
		Thread.yield();
	}

	/**
	 * Splash screen: white background until frame 35, black until frame 50, and nothing drawn
	 * after that. The images in slots 0 and 30 are loaded on first use.
	 */
	public void onStart() {
		if (graphics == null)
			return;
		if (images[0] == null) {
			onTickBy(0);
			onTickBy(30);
		}
		clearScreen();
		if (state.frameCount < 35) {
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(images[0][0], screenWidth >> 1,
					screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		} else if (state.frameCount < 50) {
			fillColorRect(0, 0, screenWidth, screenHeight, 0x000000);
			graphics.drawImage(images[0][1], screenWidth >> 1,
					screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Loading screen. The percentage is (frameCount-1)*100/29, so frame 30 shows 100%, and the
	 * method draws nothing after that.
	 */
	public void onReset() {
		int loadTimes = cardValues.length;

		if (graphics == null)
			return;
		if (state.frameCount - 1 > loadTimes)
			return;
		clearScreen();
		graphics.setColor(0xf9edb1);
		graphics.drawString("数据载入中" + (state.frameCount - 1) * 100 / loadTimes + "%", centerX,
				screenHeight - 32, Graphics.HCENTER | Graphics.BOTTOM);
		for (int i = 0; i < 9; i++) {
			// The cells before phase are drawn filled, the cell at phase is filled and raised 1
			// px, and the rest are drawn empty. phase cycles 0..8, one step per frame.
			int phase = (state.frameCount + 1) % 9;
			if (i < phase) {
				graphics.drawImage(images[30][1], 4 + i * 26, screenHeight - 28,
						Graphics.LEFT | Graphics.TOP);
			} else if (phase == i) {
				graphics.drawImage(images[30][1], 4 + i * 26, screenHeight - 29,
						Graphics.LEFT | Graphics.TOP);
			} else
				graphics.drawImage(images[30][0], 4 + i * 26, screenHeight - 28,
						Graphics.LEFT | Graphics.TOP);
		}
	}

	public void onTurnUp() {
		onStop();
		drawSpriteFrame(29, 16, centerX, screenHeight - 42, 17);
		// A menu entry is drawn normally when a game can be continued or when menuIndex > 1.
		// Otherwise entry 0 shows a fixed label and entry 1 is greyed out.
		if (state.canContinue || (state.menuIndex > 1))
			drawOutlinedString(GameData.menuLabels[state.menuIndex], centerX, screenHeight
					- 20, 0xffdd75, 0x000000, Graphics.HCENTER | Graphics.BOTTOM);
		else {
			if (state.menuIndex == 0) {
				drawOutlinedString("新的开始", centerX, screenHeight - 20,
						0xffdd75, 0, Graphics.HCENTER | Graphics.BOTTOM);
			} else {
				drawOutlinedString(GameData.menuLabels[state.menuIndex], centerX,
						screenHeight - 20, 0x888888, 0x312e2e,
						Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
		// Side arrows move by 1,2,3,2 px in a four-frame cycle. Each one is placed 54 px plus the
		// bounce away from centre, on opposite sides.
		byte[] bounce = { 1, 2, 3, 2 };
		drawSpriteFrame(20, 35, centerX
				- MAX_CHUNK_IND10 - 34 - bounce[state.frameCount
				% bounce.length], screenHeight - 35, 20);
		drawSpriteFrame(20, 37, centerX
				+ MAX_CHUNK_IND10 + 34 + bounce[state.frameCount
				% bounce.length], screenHeight - 35, 20);
		drawButtonLabels("ok", "cancel");
	}

	public void onNudge() {
		int offX = state.offsetX;
		int offY = state.offsetY - 56;
		int mode = state.sceneIndex;
		// All layers of a scene share one image set, taken from the first element of the first
		// layer.
		short index = GameData.layouts[mode][0][0][3];
		for (int i = 0; i < GameData.layoutVisible[mode].length; i++) {
			if (GameData.layoutVisible[mode][i] != 0) {
				for (int j = 0; j < GameData.layouts[mode][i].length; j++) {
					// Element field 5 selects either a whole-image draw or a region draw using
					// frame 2.
					if (GameData.layouts[mode][i][j][5] == 0)
						graphics.drawImage(images[index][GameData.layouts[mode][i][j][4]], offX + GameData.layouts[mode][i][j][1],
								offY + GameData.layouts[mode][i][j][2], Graphics.LEFT | Graphics.TOP);
					else
						drawImageRegion(index, GameData.layouts[mode][i][j][4], offX
								+ GameData.layouts[mode][i][j][1], offY + GameData.layouts[mode][i][j][2], Graphics.LEFT
								| Graphics.TOP, frameIndices[2]);
				}
			}
		}
		graphics.setColor(0xebd9c0);
		for (int i = 0; i < state.pageLines
				[state.pageOrder[0][state.pageIndex]].length; i++) {
			drawOutlinedString(
					GameData.texts[state.pageLines
							[state.pageOrder[0][state.pageIndex]][i]],
					4, 60 + i * 20, 0x71b0d4, 0x000000, 20);
		}

		drawBoardParts(2, 0, state.frameCount % 16, -9);
		// A negative remainder makes the lower strip scroll the opposite way to the upper one, for
		// example -5 % 16 = -5.
		drawBoardParts(2, 0, -state.frameCount % 16, 263);

		graphics.setColor(0xf9edb1);
		graphics.drawString((state.pageIndex + 1) + "/" + (state.lastPage + 1), centerX,
				screenHeight - 40, 0x11);
		byte[] bounce = { 1, 2, 3, 2 };
		drawSpriteFrame(
						20,
						35,
						centerX - (MAX_CHUNK_IND10 + MAX_CHUNK_IND10) - 8
								- bounce[state.frameCount % bounce.length], screenHeight - 35,
						20);
		drawSpriteFrame(20, 37, centerX
				+ (MAX_CHUNK_IND10 + MAX_CHUNK_IND10)
				+ bounce[state.frameCount % bounce.length], screenHeight - 35, 20);
		drawButtonLabels("", "cancel");
	}

	public void onEat() {
		drawBoardParts(0, 0, 0, 0);
		drawBoardParts(2, 0, state.frameCount % 16, -9);
		drawBoardParts(2, 0, -state.frameCount / 2 % 16, 263);
		// infoTexts holds three strings per entry: title, body and footer, at infoIndex*3 plus 0,
		// 1 and 2.
		drawShadowedWrappedText(graphics,
				GameData.infoTexts[state.infoIndex * 3 + 1], 10,
				60, screenWidth - 20, screenHeight, 0, 0x71b0d4);

		drawButtonLabels("ok", "");
		drawOutlinedString((GameData.infoTexts[state.infoIndex * 3]),
				centerX, 35, 0xb5ff16, 0, Graphics.HCENTER | Graphics.BOTTOM);
		drawOutlinedString((GameData.infoTexts[state.infoIndex * 3 + 2]),
				centerX, screenHeight - 20, 0xffdd75, 0, Graphics.HCENTER | Graphics.BOTTOM);
	}

	final byte pBorder = 0;
	final byte codeOne = 1;
	final byte codeTwo = 2;
	final byte codeThree = 3;
	final byte codeFour = 4;
	final byte codeFive = 5;
	final byte flagIf = 6;
	final byte modeA = 7;
	final byte spriteEight = 8;
	final byte modeB = 9;
	final byte flagG = 10;
	final byte phaseStep = 11;
	final byte spriteTwelve = 12;
	final byte spriteThirteen = 13;
	final byte codeFourteen = 14;
	final byte spriteFifteen = 15;
	final byte flagN = 16;
	final byte flagM = 17;
	final byte flagR = 18;
	final byte modeCombat = 19;
	final byte modeUpgrade = 20;
	final byte spriteTwentyOne = 21;
	final byte spriteTwentyTwo = 22;
	final byte flagI = 23;
	final byte flagCase = 24;
	final byte dBorder = 25;
	final byte flagC = 26;
	final byte spriteTwentySeven = 27;
	final byte flagInt = 28;
	final byte slot = 29;
	final byte modeQuit = 30;
	final byte longLimit = 31;
	byte[] directionDeltas = { -2, 2, 0, 0 };

	String message = "  二十一点游戏规则：|"
			+ "  上下键选择押注钱数，左右键选择是否开局，5键确定。选择叫牌，最多有5张。|"
			+ "  当你所持点数大于对方，你赢并获得双倍押注金。当点数小于或等于对方时，你输并扣除当前押注金。|"
			+ "  你所持点数超过21时你输。|  胜利后可以选择继续押注，将赢的钱作为新的押注金。最多连续6次。";

	private int[] colorPalette = { 0x888888, 0x0000ff, 0x1cc7f2, 0xb84235, 0x7b559e };
	private int bgColor = 0xfdc800;
	private String[] hints = { "未开启", "", "进行中", "已结束", "隐藏" };
	private String[] hintLabels = { "", "黑帮打手", "女流氓", "佣兵", "女教官", "特种兵",
			"黑帮头目", "太刀高手", "小头目" };
	private String[] altSkillNames = { "", "黑帮打手", "女流氓", "佣兵", "女教官", "火炮",
			"萨姆", "萨姆", "小头目" };
	private short[][] imageWidths = null;

	public Image backgroundImage = null;
	public Image backgroundImage2 = null;
	public Image buttonImage = null;
	
	final byte slotEighteen = 18;
	final byte slotSeventeen = 17;
	final byte columnIndex = 13;
	final byte slotSixteen = 16;
	final byte slotZero = 0;
	final byte slotThirtyThree = 33;
	final byte slotFortyTwo = 42;
	final byte slotTen = 10;
	final byte slotNine = 9;
	final byte slotTwelve = 12;
	final byte startSlot = 0;
	final byte slotForty = 40;
	final byte slotFortyOne = 41;
	final byte gRowHeight = 42;
	final byte flag = 43;
}
