/*
 * Runs the game's frame loop on its own thread and draws every screen of the game onto a
 * full-screen canvas. run() repeats state.tick(), repaint() and serviceRepaints(), then sleeps for
 * whatever is left of the frame time. paint() stores the Graphics, resets the clip and font, and
 * hands over to state.draw(). The public paint and draw methods here read GameState fields and all
 * draw through that stored Graphics. Key presses and releases become game key indices that
 * GameState keeps as pending input. Images live in the images table by group number: they are
 * loaded from packed resources, released on demand, and most sprites are cut from frame 0 of a
 * group using GameData.modules rectangles.
 */
package game;

import app.actor.ActorListener;
import app.actor.Animator;
import app.actor.GameData;
import app.actor.GameState;
import app.actor.Mover;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extending FullCanvas means the whole display, soft key area included, is drawn here. run() is
 * the body of the thread started from the constructor.
 */
public class GameCanvas extends FullCanvas implements ActorListener, Runnable {
	GameState state;
	GameMIDlet midlet;
	/**
	 * run() overwrites this with 60 at the top of every loop pass, so the starting value of 160
	 * never decides a sleep. run() raises it to 150 only in the one case it tests.
	 */
	public int frameDelay = 160;

	// Screen width and height
	// 屏幕高宽
	public int screenWidth; // 屏幕宽度
	public int screenHeight; // 屏幕高度
	/**
	 * The screen size and centre are read back from GameState after it is built with 240 x 320.
	 * Every layout below is in that coordinate space, not the size the device reports.
	 */
	public int centerX; // 屏幕中心
	public int centerY;
	/**
	 * These are negative device codes for the soft keys, the select key and the arrows. mapKeyCode
	 * matches them alongside the KEY_NUMx constants inherited from Canvas.
	 */
	final int KEY_SOFTKEY1 = -6;
	final int KEY_SOFTKEY2 = -7;
	final int KEY_SEND = -10;
	final int KEY_SOFTKEY3 = -5;
	final int KEY_LEFT_ARROW = -3;
	final int KEY_RIGHT_ARROW = -4;
	final int KEY_DOWN_ARROW = -2;
	final int KEY_UP_ARROW = -1;
	/**
	 * paint() sets this on every call. The drawing helpers use this field rather than a parameter,
	 * so they only draw while called from within paint. It is null before the first paint.
	 */
	Graphics graphics;
	/**
	 * paint() fetches this. drawWrappedText reads its height, so wrapped text needs at least one
	 * paint to have happened first.
	 */
	Font font;

	// 游戏图像图片数据
	Image[][] images = null;

	/**
	 * These constants are also used as literal offsets in the menu arrow positions and in
	 * transformAnchors.
	 */
	private static final int MAX_CHUNK_IND10 = 20;
	private static final int MIN_MSG_CHUNK = 24;
	private static final int LINE_HEIGHT_IND = 36;
	private static final int MARGIN_IND = 40;
	private static final int CHUNK_WIDTH_IND = 33;
	private static final int CHUNK_HEIGHT_IND = 17;
	private static final int PLAY_NUM_SIZE = 3;
	/**
	 * The constructor hands these 29 steps to GameState. paintLoading divides by the array length,
	 * 29, to get its percentage.
	 */
	public int[] loadSteps = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
			15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 };
	/**
	 * There is one row per facing, passed as frameSet to the frame drawers. Column 0 is XORed into
	 * the transform: 0 leaves it, 2 adds the MIDP mirror bit. Column 2 multiplies a piece's x
	 * offset, which is then subtracted, so row 0 gives x + dx and row 1 gives x - dx.
	 */
	private short[][] facingTable = { { 0, MAX_CHUNK_IND10, -1 }, { 2, MIN_MSG_CHUNK, 1 } };
	/**
	 * This is an identity table, so transforms[k] equals k. Values 0 to 7 are the MIDP drawRegion
	 * transform codes, and transforms[2] is the mirror code used for flipped tiles.
	 */
	int[] transforms = { 0, 1, 2, 3, 4, 5, 6, 7 };
	/**
	 * Each facing row gives an anchor per transform. 20 and 24 are TOP|LEFT and TOP|RIGHT; 36 and
	 * 40 are BOTTOM|LEFT and BOTTOM|RIGHT. Row 1 swaps left and right, so a mirrored piece is
	 * anchored from its opposite edge.
	 */
	int[][] transformAnchors = { { 20, 36, 24, 40, 20, 36, 24, 40 },
			{ 24, 40, 20, 36, 24, 40, 20, 36 } };
	/**
	 * run() checks this once per frame. Once it is true the loop ends, GameState is released and
	 * the MIDlet quits.
	 */
	public boolean stopped = false;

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
	final byte flagG;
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

	/**
	 * The rules text is in the form drawWrappedText expects: each '|' starts a new line.
	 */
	String message = "  二十一点游戏规则：|"
			+ "  上下键选择押注钱数，左右键选择是否开局，5键确定。选择叫牌，最多有5张。|"
			+ "  当你所持点数大于对方，你赢并获得双倍押注金。当点数小于或等于对方时，你输并扣除当前押注金。|"
			+ "  你所持点数超过21时你输。|  胜利后可以选择继续押注，将赢的钱作为新的押注金。最多连续6次。";

	/**
	 * drawTaskDetail indexes these colours by state.taskStatus, for task states 0 to 4. Both this
	 * array and the label array have five entries.
	 */
	private int[] taskStateColors = { 0x888888, 0x0000ff, 0x1cc7f2, 0xb84235, 0x7b559e };
	private int bgColor = 0xfdc800;
	/**
	 * The labels use the same state index as the colours, so a state value of 5 or more would run
	 * past both arrays.
	 */
	private String[] taskStateLabels = { "未开启", "", "进行中", "已结束", "隐藏" };
	/**
	 * paintHud indexes this by an enemy's npcKind, and the mission status line indexes it by
	 * goalValues[5]. Entry 0 is empty.
	 */
	private String[] enemyNames = { "", "黑帮打手", "女流氓", "佣兵", "女教官", "特种兵",
			"黑帮头目", "太刀高手", "小头目" };
	/**
	 * This has the same indexes as enemyNames with a few entries replaced. paintHud uses it when
	 * taskAvailable is set on a task whose index is a multiple of 7.
	 */
	private String[] altEnemyNames = { "", "黑帮打手", "女流氓", "佣兵", "女教官", "火炮",
			"萨姆", "萨姆", "小头目" };
	/**
	 * Holds the pixel width of each frame for image groups 13 to 17, with row = group - 13.
	 * loadImageGroup fills it. paintGame and paintLayer read it to skip tiles that lie wholly left
	 * of the screen.
	 */
	private short[][] imageWidths = null;

	/**
	 * These three images are loaded once in the constructor. If loading fails, the exception is
	 * ignored and the fields stay null.
	 */
	public Image hudBarImage = null;
	public Image bottomCurtainEdge = null;
	public Image topCurtainEdge = null;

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

	public int baseY2 = 160;
	private final int baseX;
	private int highlightColor;

	final byte gridOriginX;

	final byte modeByte;
	private final int firstSize;
	private final int secondSize;
	private int[] values;

	final byte spriteThree;
	private final int byteOffset;
	private final int borderWidth;
	public boolean active;

	final byte menuRow;
	private short[][] frameOffsets;
	final byte menuStep;

	/**
	 * The images table and GameState are built before the frame thread starts. This order is
	 * required because the first loop pass calls state.tick() and the first paint calls
	 * state.draw().
	 */
	public GameCanvas(GameMIDlet dlet) {
		// There are 31 slots, one per image group 0 to 30. Each slot holds the frames of one
		// resource file, or null while that group is not loaded.
		images = new Image[31][];
		flagG = 10;
		// the highlight yellow, as on the volume digits
		highlightColor = 16776960;
		setFullScreenMode(true);
		// Each of these blank finals must be assigned exactly once in the constructor. The chained
		// assignment gives all of them 0.
		baseX = firstSize = secondSize = byteOffset = borderWidth = 0;
		gridOriginX = modeByte = spriteThree = menuRow = menuStep = 0;
		midlet = dlet;
		// GameState receives this canvas, a fixed 240 x 320 size and the MIDlet. The screen fields
		// below are copied from it, so they match whatever GameState derived from that size.
		state = new GameState(this, 240, 320, midlet);
		screenWidth = state.screenWidth;
		screenHeight = state.screenHeight;
		centerX = state.centerX;
		centerY = state.centerY;

		// The same array object is shared, so GameState and paintLoading see one step list.
		state.loadSteps = loadSteps;
		try {
			hudBarImage = Image.createImage("/data/pic/b.png");
			bottomCurtainEdge = Image.createImage("/data/pic/x.png");
			topCurtainEdge = Image.createImage("/data/pic/s.png");
		} catch (Exception e) {
		}

		startThread();
		// imageWidths gets five rows, one for each of groups 13 to 17. A row stays null until
		// loadImageGroup loads the matching group.
		imageWidths = new short[5][];
	}

	/**
	 * This is the frame loop. Each pass advances the game one step with state.tick(), paints
	 * synchronously, then sleeps so a pass lasts at least frameDelay milliseconds. The loop ends
	 * when stopped is set or any exception escapes; both paths then release GameState and quit the
	 * MIDlet.
	 */
	public void run() {
		try {
			while (!stopped) {
				frameDelay = 60;
				long currentTime = currentTime();
				// Mode 5 slows to 150 ms per frame while missionEndTimer is above 64 (the start of a task's
				// end banner); every other case runs at 60 ms.
				if (state.missionEndTimer > 64 && state.screenState == 5)
					frameDelay = 150;
				state.tick();
				// repaint() only queues a paint. serviceRepaints() blocks until that paint has
				// run, so the time measured below includes drawing and the next tick never
				// overlaps a paint.
				repaint();
				serviceRepaints();
				// The thread sleeps only for the remainder. With frameDelay 60 and a pass that
				// took 25 ms, it sleeps 35 ms. A 70 ms pass does not sleep at all, and the lost
				// time is not made up later.
				long elapsedTime = currentTime() - currentTime;
				if (elapsedTime < frameDelay)
					Thread.sleep(frameDelay - elapsedTime);
			}
		} catch (Exception e) {
			// The error is printed and the loop is left. Execution falls through to the release
			// and quit below.
			e.printStackTrace();
		}
		state.release();
		GameMIDlet.quit();
	}

	/**
	 * Stores the Graphics so the drawing helpers can use it. graphics stays null until the first
	 * paint, which is why paintSplash and paintLoading return early when it is null.
	 */
	public void paint(Graphics graphics) {
		// Clip, font and colour carry over between the paint methods. Several of them narrow the
		// clip while drawing, so it is reset to the full screen here at the start of each frame.
		this.graphics = graphics;
		this.graphics.setClip(0, 0, screenWidth, screenHeight);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.graphics.setFont(font);
		state.draw();
	}

	public void keyPressed(int keyCode) {
		// In screen state 39 the raw device key code is stored. In every other state it first goes
		// through mapKeyCode, which returns -1 for keys it does not know.
		if (state.screenState == 39) {
			state.setPending(keyCode);
		} else {
			state.setPending(mapKeyCode(keyCode));
		}
	}

	/**
	 * Release uses the same mapping rule as keyPressed, so a release clears the same pending entry
	 * that the press set. Changing one without the other would leave keys stuck.
	 */
	public void keyReleased(int keyCode) {
		if (state.screenState == 39) {
			state.clearPending(keyCode);
		} else {
			state.clearPending(mapKeyCode(keyCode));
		}
	}

	// Maps device key codes to the game's own key indices; -1 for unmapped keys.
	private int mapKeyCode(final int keyCode) {
		// The arrows give 0 for up, 1 for down, 2 for left and 3 for right. Keys 2, 8, 4 and 6
		// give the same indices. Select gives 4, the soft keys give 5 and 6, and the remaining
		// number keys, star and pound give 10 to 16.
		int keyIndex;
		switch (keyCode) {
		case KEY_SOFTKEY2:
			keyIndex = 6;
			break;
		case KEY_SOFTKEY1:
			keyIndex = 5;
			break;
		case KEY_UP_ARROW:
			keyIndex = 0;
			break;
		case KEY_NUM1:
			keyIndex = 10;
			break;
		case KEY_NUM2:
			keyIndex = 0;
			// In screen state 15, keys 2, 4 and 6 get their own indices 18, 17 and 19 instead of
			// sharing the arrow indices. For example, key 4 gives 17 there but 2 elsewhere. Key 8
			// has no such case and stays 1.
			if (state.screenState == 15)
				keyIndex = 18;
			break;
		case KEY_NUM3:
			keyIndex = 11;
			break;
		case KEY_RIGHT_ARROW:
			keyIndex = 3;
			break;
		case KEY_NUM4:
			keyIndex = 2;
			if (state.screenState == 15)
				keyIndex = 17;
			break;
		// The select soft key and key 5 both give 4.
		case KEY_SOFTKEY3:
		case KEY_NUM5:
			keyIndex = 4;
			break;
		case KEY_NUM6:
			keyIndex = 3;
			if (state.screenState == 15)
				keyIndex = 19;
			break;
		case KEY_LEFT_ARROW:
			keyIndex = 2;
			break;
		case KEY_NUM7:
			keyIndex = 12;
			break;
		case KEY_DOWN_ARROW:
		case KEY_NUM8:
			keyIndex = 1;
			break;
		case KEY_NUM9:
			keyIndex = 13;
			break;
		case KEY_NUM0:
			keyIndex = 14;
			break;
		case KEY_STAR:
			keyIndex = 15;
			break;
		case KEY_POUND:
			keyIndex = 16;
			break;
		// Any other key gives -1, which is passed on to setPending and clearPending unchanged.
		default:
			keyIndex = -1;
		}
		return keyIndex;
	}

	public void startThread() {
		// Each call starts another thread running run(). The constructor calls this once.
		new Thread(this).start();
	}

	protected long currentTime() {
		return System.currentTimeMillis();
	}

	// Switches to the pause mode, remembering the current one, unless a mode that must not be paused is active.
	protected void hideNotify() {
		// Modes 0, 1, 35 and 39 keep running. Mode 7 is the pause mode itself, so being hidden
		// twice does not overwrite fallbackScreen with 7.
		if ((state.screenState != 0) && (state.screenState != 1)
				&& (state.screenState != 7) && (state.screenState != 35)
				&& (state.screenState != 39)) {
			state.fallbackScreen = state.screenState;
			state.screenState = 7;
		}
	}

	/**
	 * Nothing is restored here. The game stays in whatever mode hideNotify set until the game
	 * logic changes it.
	 */
	protected void showNotify() {
	}

	public void fillScreenColor(int color) {
		// This fills the whole screen through fillColorRect, which leaves the graphics colour set
		// to the fill colour.
		fillColorRect(0, 0, screenWidth, screenHeight, color);
	}

	public void clearScreen() {
		fillColorRect(0, 0, screenWidth, screenHeight, 0);
	}

	public void collectGarbage() {
		// This only asks the VM to collect garbage. It is called after image references are
		// dropped, so the freed images can be reclaimed before new ones load. The yield lets other
		// threads run.
		Runtime.getRuntime().gc();
		Thread.yield();
	}

	public void paintSplash() {
		if (graphics == null)
			return;
		// Group 0 holds the splash and logo frames, and group 30 holds the loading icons that
		// paintLoading draws. Both are loaded on the first splash frame.
		if (images[0] == null) {
			loadImageGroup(0);
			loadImageGroup(30);
		}
		clearScreen();
		// Ticks 0 to 34 show frame 0 on white. Ticks 35 to 49 show frame 1 on black. From tick 50
		// the screen is only cleared to black.
		if (state.stateTicks < 35) {
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(images[0][0], screenWidth >> 1,
					screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		} else if (state.stateTicks < 50) {
			fillColorRect(0, 0, screenWidth, screenHeight, 0x000000);
			graphics.drawImage(images[0][1], screenWidth >> 1,
					screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Loading screen. The percentage is (currentPage-1)*100/29, so frame 30 shows 100%, and the
	 * method draws nothing after that.
	 */
	public void paintLoading() {
		int loadTimes = loadSteps.length;

		if (graphics == null)
			return;
		if (state.stateTicks - 1 > loadTimes)
			return;
		clearScreen();
		graphics.setColor(0xf9edb1);
		// The percentage uses integer division. For example, stateTicks 15 shows 14 * 100 / 29 =
		// 48%.
		graphics.drawString("数据载入中" + (state.stateTicks - 1) * 100 / loadTimes + "%", centerX,
				screenHeight - 32, Graphics.HCENTER | Graphics.BOTTOM);
		for (int i = 0; i < 9; i++) {
			// Nine icons are drawn 26 px apart, with phase = (stateTicks + 1) % 9. Icons before
			// the phase use frame 1, the icon at the phase uses frame 1 raised one pixel, and
			// later icons use frame 0. At stateTicks 3 the phase is 4: icons 0 to 3 are filled,
			// icon 4 is raised, icons 5 to 8 are empty.
			int phase = (state.stateTicks + 1) % 9;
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

	public void paintMainMenu() {
		// paintTitle draws the whole animated background first. The menu label, its arrows and the
		// soft key labels then go on top of it.
		paintTitle();
		drawSpriteFrame(29, 16, centerX, screenHeight - 42, 17);
		// A menu entry is drawn normally when a game can be continued or when menuSelected > 1.
		// Otherwise entry 0 shows a fixed label and entry 1 is greyed out.
		if (state.savedGameExists || (state.menuSelected > 1))
			drawOutlinedString(GameData.menuLabels[state.menuSelected], centerX, screenHeight
					- 20, 0xffdd75, 0x000000, Graphics.HCENTER | Graphics.BOTTOM);
		else {
			if (state.menuSelected == 0) {
				drawOutlinedString("新的开始", centerX, screenHeight - 20,
						0xffdd75, 0, Graphics.HCENTER | Graphics.BOTTOM);
			} else {
				drawOutlinedString(GameData.menuLabels[state.menuSelected], centerX,
						screenHeight - 20, 0x888888, 0x312e2e,
						Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
		byte[] bounce = { 1, 2, 3, 2 };
		// The arrows sit 54 px either side of centerX and bob outward by 1, 2, 3, 2 px on a 4-tick
		// cycle. At stateTicks 6 the offset is bounce[2] = 3, which puts the left arrow at centerX
		// - 57.
		drawSpriteFrame(20, 35, centerX
				- MAX_CHUNK_IND10 - 34 - bounce[state.stateTicks
				% bounce.length], screenHeight - 35, 20);
		drawSpriteFrame(20, 37, centerX
				+ MAX_CHUNK_IND10 + 34 + bounce[state.stateTicks
				% bounce.length], screenHeight - 35, 20);
		drawButtonLabels("ok", "cancel");
	}

	public void paintPrologue() {
		// Draws the stage map at the camera offset, without the off-screen culling paintGame uses.
		// The page text and page counter are drawn over it.
		int offX = state.cameraX;
		int offY = state.cameraY - 56;
		int stage = state.stageIndex;
		// Every tile here draws from the single image group named by the first tile's field 3. A
		// non-zero field 5 draws the tile with transform 2, the MIDP mirror code, so those tiles
		// appear flipped left to right.
		short imageSet = GameData.mapTiles[stage][0][0][3];
		for (int i = 0; i < GameData.layerFlags[stage].length; i++) {
			if (GameData.layerFlags[stage][i] != 0) {
				for (int j = 0; j < GameData.mapTiles[stage][i].length; j++) {
					if (GameData.mapTiles[stage][i][j][5] == 0)
						graphics.drawImage(images[imageSet][GameData.mapTiles[stage][i][j][4]], offX + GameData.mapTiles[stage][i][j][1],
								offY + GameData.mapTiles[stage][i][j][2], Graphics.LEFT | Graphics.TOP);
					else
						drawImageRegion(imageSet, GameData.mapTiles[stage][i][j][4], offX
								+ GameData.mapTiles[stage][i][j][1], offY + GameData.mapTiles[stage][i][j][2], Graphics.LEFT
								| Graphics.TOP, transforms[2]);
				}
			}
		}
		graphics.setColor(0xebd9c0);
		for (int i = 0; i < state.pageLines
				[state.scenePages[0][state.currentPage]].length; i++) {
			drawOutlinedString(
					GameData.skillNames[state.pageLines
							[state.scenePages[0][state.currentPage]][i]],
					4, 60 + i * 20, 0x71b0d4, 0x000000, 20);
		}

		// The two decorative strips scroll in opposite directions. stateTicks % 16 runs 0 to 15
		// for the top strip at y -9, and -stateTicks % 16 runs -15 to 0 for the bottom strip at y
		// 263.
		drawBoardParts(2, 0, state.stateTicks % 16, -9);
		drawBoardParts(2, 0, -state.stateTicks % 16, 263);

		graphics.setColor(0xf9edb1);
		// The page counter is one-based: currentPage 0 with lastPage 2 shows 1/3.
		graphics.drawString((state.currentPage + 1) + "/" + (state.lastPage + 1), centerX,
				screenHeight - 40, Graphics.TOP | Graphics.HCENTER);
		byte[] bounce = { 1, 2, 3, 2 };
		drawSpriteFrame(
						20,
						35,
						centerX - (MAX_CHUNK_IND10 + MAX_CHUNK_IND10) - 8
								- bounce[state.stateTicks % bounce.length], screenHeight - 35,
						20);
		drawSpriteFrame(20, 37, centerX
				+ (MAX_CHUNK_IND10 + MAX_CHUNK_IND10)
				+ bounce[state.stateTicks % bounce.length], screenHeight - 35, 20);
		drawButtonLabels("", "cancel");
	}

	public void paintBriefing() {
		drawBoardParts(0, 0, 0, 0);
		drawBoardParts(2, 0, state.stateTicks % 16, -9);
		// The bottom strip uses stateTicks / 2, so it scrolls at half the speed of the top one.
		drawBoardParts(2, 0, -state.stateTicks / 2 % 16, 263);
		// infoTexts holds three strings per entry: title, body and footer, at briefingIndex*3 plus 0,
		// 1 and 2.
		drawShadowedWrappedText(graphics,
				GameData.infoTexts[state.briefingIndex * 3 + 1], 10,
				60, screenWidth - 20, screenHeight, 0, 0x71b0d4);

		drawButtonLabels("ok", "");
		drawOutlinedString((GameData.infoTexts[state.briefingIndex * 3]),
				centerX, 35, 0xb5ff16, 0, Graphics.HCENTER | Graphics.BOTTOM);
		drawOutlinedString((GameData.infoTexts[state.briefingIndex * 3 + 2]),
				centerX, screenHeight - 20, 0xffdd75, 0, Graphics.HCENTER | Graphics.BOTTOM);
	}

	public void paintGame() {
		// This draws the stage. The world offset is the camera position with 56 px taken off y,
		// plus an optional one-pixel shake. The scene is drawn in one of three ways: map only
		// while menuVisible, actors only while the scene is inactive but animPhase is above 0, or
		// the full layer pass followed by HUD and overlays.
		clearScreen();
		// Group 11 holds the title-screen columns. It is dropped as soon as the game is drawn, and
		// paintTitle reloads it when the title is shown again.
		if (images[11] != null) {
			releaseImageGroup(11);
		}
		int worldX = state.cameraX;
		int worldY = state.cameraY - 56;
		// Even shakeTicks move the view by (+1, +1) and odd ones by (-1, 0), so the picture
		// jitters while the counter runs down. For shakeTicks 3 only x moves, by -1.
		if (state.shakeTicks > 0) {
			worldX += (state.shakeTicks % 2 == 0 ? 1 : -1);
			worldY += (state.shakeTicks % 2 == 0 ? 1 : 0);
		}
		int stage = state.stageIndex;
		short imageSet = GameData.mapTiles[stage][0][0][3];
		if (state.menuVisible) {
			paintLayer(worldX, worldY, stage);
			return;
		}
		// Scene not ready yet: only the actors and the player are drawn
		if (!state.active && state.animPhase > 0) {
			if (state.enemies != null) {
				for (int actorIdx = 0; actorIdx < state.enemies.length; actorIdx++) {
					if (state.enemies[actorIdx].visible) {
						drawActorFrame(state.enemies[actorIdx].form, 0, state.enemies[actorIdx].x + worldX,
								state.enemies[actorIdx].y + worldY, GameData.npcAnimations[state.enemies[actorIdx].form][state.enemies[actorIdx].action][state.enemies[actorIdx].frameIndex][0]);
					}
				}
			}
			// The player is drawn only from animPhase 2, one step after the enemies appear.
			if (state.player != null && state.animPhase > 1) {
				// The player is packed into the same int layout the projectile rows use (3 =
				// character type, 7 = direction, 4/5 = position, 1/2 = action/frame), so it can go
				// through drawActorFrame the same way.
				int[] snapshot = { state.player.npcKind, state.player.action, state.player.frameIndex, state.player.form, state.player.x, state.player.y, 0, state.player.dirIndex, -1, state.player.savedX, state.player.savedY,
						state.player.actionStep };
				drawActorFrame(snapshot[3], snapshot[7], snapshot[4] + worldX, snapshot[5] + worldY, GameData.npcAnimations[snapshot[3]][snapshot[1]][snapshot[2]][0]);
			}
			return;
		}
		// Layers are drawn in index order, and extra objects are inserted after layers 1, 2 and 3.
		// Objects added after layer 2 end up under the layer 3 tiles but over layers 0 to 2. The
		// layer checks below run even when a layer's flag is 0.
		for (int layer = 0; layer < GameData.layerFlags[stage].length; layer++) {
			if (GameData.layerFlags[stage][layer] == 0) {
			} else {
				for (int tile = 0; tile < GameData.mapTiles[stage][layer].length; tile++) {
					int imgX = worldX + GameData.mapTiles[stage][layer][tile][1];
					// Culling is horizontal only. A tile is skipped when its right edge (imgX plus
					// its width from imageWidths) is left of 0, or its left edge is past
					// screenWidth. For example, worldX -300, tile x 100 and width 150 give imgX
					// -200 and a right edge of -50, so the tile is skipped. The stage image set
					// must be a loaded group from 13 to 17.
					if (imgX + imageWidths[imageSet - 13][GameData.mapTiles[stage][layer][tile][4]] < 0) {
						continue;
					}
					if (imgX > screenWidth) {
						continue;
					}
					// A non-zero tile field 5 means an animated tile drawn through drawImageRegion
					// with the shared frame counter in transforms[2]. Zero means a plain static
					// image.
					if (GameData.mapTiles[stage][layer][tile][5] == 0) {
						graphics.drawImage(images[imageSet][GameData.mapTiles[stage][layer][tile][4]], imgX, worldY + GameData.mapTiles[stage][layer][tile][2], 20);
					} else {
						drawImageRegion(imageSet, GameData.mapTiles[stage][layer][tile][4], imgX, GameData.mapTiles[stage][layer][tile][2] + worldY, 20, transforms[2]);
					}
				}
			}
			// After layer 1 come the background animators, the indoor wave offset by indoorOffset,
			// and effects flagged drawnBehind.
			if (layer == 1) {
				drawImageSet(state.backAnimators, worldX, worldY);
				if (state.indoorStage) {
					drawImageSet(state.waveAnim, worldX - state.indoorOffset, worldY);
				}
				drawSprites(worldX, worldY, 0);
			}
			if (layer == 3) {
				drawImageSet(state.frontAnimators, worldX, worldY);
			}
			if (layer == 2) {
				// Exit markers appear only while exits are usable and the scene is active. Each
				// exit row gives the frame (3 plus field 8, in set 20) and the map position in
				// fields 9 and 10.
				if (state.exitsUsable && state.active) {
					for (int exit = 0; exit < GameData.stageExits[stage].length; exit++) {
						// The targeted marker blinks by being skipped every fourth tick. The
						// lookup uses chapter - 1 and routePos + 1, so chapter must be at
						// least 1 whenever onRoute is set.
						if (!(state.onRoute && exit == state.zoneTable[state.chapter - 1][state.activeMission][state.routePos + 1] && state.stateTicks % 4 == 0)) {
							drawSpriteFrame(20, 3 + GameData.stageExits[stage][exit][8], worldX + GameData.stageExits[stage][exit][9], worldY + GameData.stageExits[stage][exit][10], 20);
						}
					}
				}
				drawImageSet(state.overlays, worldX, worldY);
				// drawList rows are drawn in their stored order, so that order is the depth order
				// of actors and props. Effects from state.effects are drawn only when the list
				// exists.
				if (state.drawList != null) {
					for (int row = 0; row < state.drawList.length; row++) {
						// A negative first field marks a prop row drawn as a mover, with
						// field 1 as its id. Any other row is drawn as an actor frame.
						if (state.drawList[row][0] < 0) {
							drawMover(state.drawList[row][1], worldX, worldY);
						} else {
							drawActorFrame(state.drawList[row][3], state.drawList[row][7], state.drawList[row][4] + worldX, state.drawList[row][5] + worldY, GameData.npcAnimations[state.drawList[row][3]][state.drawList[row][1]][state.drawList[row][2]][0]);
						}
					}
					drawImageSet(state.effects, worldX, worldY);
				}
				// Effects that are neither behind nor over the HUD are drawn last in the layer 2
				// pass.
				drawSprites(worldX, worldY, 1);
			}
		}
		// The HUD is drawn after the map so it covers it. Everything below is drawn over the HUD.
		paintHud();
		// At most one status line is shown, picked in the order goal 1, 5, 8, 14: a remaining-time
		// line, kills of one enemy kind, a counted move, or total kills. Missions whose index is a
		// multiple of 7 show no line.
		if (state.missionRunning && state.activeMission % 7 != 0) {
			String statusText = "";
			if (state.goalFlags[1]) {
				// The limit is divided by 16 before being shown as seconds, so a value of 480
				// shows 30.
				statusText = "还有" + state.goalLimits[1] / 16 + "秒！";
			} else if (state.goalFlags[5]) {
				// goalCount is clamped inside GameState here, during drawing, so the display never
				// exceeds the limit. For example, 12 kills on a 10-kill goal shows 10/10 and
				// leaves goalCount at 10.
				if (state.goalCount > state.goalLimits[5]) {
					state.goalCount = state.goalLimits[5];
				}
				statusText = enemyNames[state.goalValues[5]] + ":" + state.goalCount + "/" + state.goalLimits[5];
			} else if (state.goalFlags[8]) {
				statusText = (state.goalValues[8] == 11 ? "闪避攻击:" : "终结技:") + state.goalCount + "/" + state.goalLimits[8];
			} else if (state.goalFlags[14]) {
				statusText = "杀敌数:" + state.goalCount + "/" + state.goalLimits[14];
			}
			// This compares references. It is false only while statusText still holds the empty
			// literal assigned above. Each branch builds a new string by concatenation, so any
			// branch that ran makes the test true.
			if (statusText != "") {
				drawOutlinedString(statusText, 2, screenHeight - 45, 0xffdd75, 0, 36);
			}
		}
		drawSpriteFrame(20, 41, 210, 9, 20);
		if (state.atTargetStage) {
			drawSpriteFrame(20, 42, 216, 3, 20);
		} else {
			drawSpriteFrame(20, 43, 215, 15, 20);
		}
		if (state.missionRunning && state.missionEndTimer > 0) {
			// The banner slides in over 30 ticks. At missionEndTimer 90 the top strip sits at -60 and,
			// with a 320-pixel screen, the bottom strip at 320. At 60 both reach their resting
			// rows, -8 and screenHeight - 56.
			if (state.missionEndTimer > 60) {
				drawBoardParts(2, 0, state.stateTicks % 16, -(state.missionEndTimer - 60) * 2);
				drawBoardParts(2, 0, -state.stateTicks % 16, screenHeight - (90 - state.missionEndTimer) * 2);
			} else {
				drawBoardParts(2, 0, state.stateTicks % 16, -8);
				drawBoardParts(2, 0, -state.stateTicks % 16, screenHeight - 56);
			}
		}
		// The room name is red while alarmRaised is set and cyan otherwise.
		graphics.setColor(state.alarmRaised ? 0xff0000 : 0x0fffff);
		graphics.drawString(GameData.roomNames[stage], 2, screenHeight - 25, 36);
		if (state.activeMission >= 0) {
			drawSpriteFrame(29, 12, 188, 5, 20);
		}
		// Effects flagged drawnOverHud are drawn after the HUD at raw screen coordinates, because
		// drawSprites ignores the world offset in this mode.
		drawSprites(worldX, worldY, 2);
		// For each active, unfinished guide prompt, a banner frame is drawn twice. The left copy
		// is clipped to the left half; the right copy, anchored top-right, is clipped to the right
		// half, so together they span the width. The prompt's effect is drawn 40 px lower.
		if (state.inTraining) {
			if (state.guidePrompts != null) {
				for (int spriteIdx = 0; spriteIdx < state.guidePrompts.length; spriteIdx++) {
					if (state.guidePrompts[spriteIdx].done) {
						continue;
					}
					if (!state.guidePrompts[spriteIdx].active) {
						continue;
					}
					graphics.setClip(0, 0, centerX, screenHeight);
					drawSpriteFrame(20, 38 + 1, 10, 90, 20);
					graphics.setClip(centerX, 0, screenWidth, screenHeight);
					drawSpriteFrame(20, 38 + 1, screenWidth - 10, 90, 24);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					drawEffectFrame(GameData.effectAnimations[state.guidePrompts[spriteIdx].effectAnim][state.guidePrompts[spriteIdx].frameIndex][0], state.guidePrompts[spriteIdx].x, state.guidePrompts[spriteIdx].y + 40, 0);
				}
			}
			graphics.setColor(0xffffff);
			// Lines spoken by speaker 30 are centred; all other lines start at x 76.
			if (!(GameData.dialogSpeakers[state.guideMode][state.guideStep] == 30)) {
				graphics.drawString(GameData.dialogLines[state.guideMode][state.guideStep], 76, 94, 20);
			} else {
				graphics.drawString(GameData.dialogLines[state.guideMode][state.guideStep], centerX, 94, 17);
			}
		}
		graphics.setColor(0xffffff);
		// At a base, each task row gets a label above the enemy with the same index, so
		// state.enemies must hold at least as many entries as eventTable. Field 5 of the row picks
		// both the label text and its colour.
		if (state.atBase) {
			for (int taskIdx = 0; taskIdx < state.eventTable.length; taskIdx++) {
				// Label 0 is rewritten in the shared GameData table on every pass. Any other
				// reader of taskLabels[0] therefore sees the accept text matching activeMission.
				GameData.taskLabels[0] = state.activeMission == -1 ? "接受任务" : "已接受任务";
				drawOutlinedString(GameData.taskLabels[state.eventTable[taskIdx][5]], state.enemies[taskIdx].x + worldX, state.enemies[taskIdx].y + 4, GameData.taskLabelColors[state.eventTable[taskIdx][5]], 0, 33);
			}
			if (state.stageIndex == 1) {
				// On stage 1, label 0 is redrawn blinking. It is yellow when (stateTicks / 3) % 4
				// == 0 and red otherwise, so it is yellow for 3 ticks out of every 12.
				graphics.setColor(state.stateTicks / 3 % 4 == 0 ? 0xfff799 : 0xff0000);
				graphics.drawString(GameData.taskLabels[0], state.enemies[0].x + worldX, state.enemies[0].y + 4, 33);
			}
			// The tutorial hint shows only on stage 1 while the player is left of x 100.
			if (state.stageIndex == 1 && state.player.x < 100) {
				drawOutlinedString("向左前往", 0, screenHeight - 62, 0x8efa8e, 0x760aa8, 36);
				drawOutlinedString("新手教学区", 0, screenHeight - 45, 0x8efa8e, 0x760aa8, 36);
			}
		}
		// Notice timing: below 2 or above noticeDuration - 3, a two-pixel white line is drawn; at
		// exactly 2 and noticeDuration - 3, nothing; in between, the full banner. With duration
		// 20, ticks 0, 1, 18 and 19 show the line, ticks 2 and 17 show nothing, and ticks 3 to 16
		// show the banner.
		if (state.noticeId >= 0) {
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
					// The name is drawn twice, grey one pixel to the right and then dark, which
					// gives it a shadow.
					graphics.drawString(GameData.itemNames[state.noticeId], centerX + 1, 93, 17);
					graphics.setColor(0x161614);
					graphics.drawString(GameData.itemNames[state.noticeId], centerX, 93, 17);
				}
			}
			// Notice 9 (while drinks are in reserve) and notices 34 and 35 also cover the top 20
			// pixels with an explanation bar.
			if (state.noticeId == 9 && state.healReserve > 0) {
				graphics.setColor(0x000000);
				graphics.fillRect(0, 0, screenWidth, 20);
				graphics.setColor(0xf9edb1);
				drawSpriteFrame(29, 3, 2, 4, 20);
				graphics.drawString("饮料:生命低下自动补血", 15, 0, Graphics.TOP | Graphics.LEFT);
			}
			if (state.noticeId == 34 || state.noticeId == 35) {
				graphics.setColor(0x000000);
				graphics.fillRect(0, 0, screenWidth, 20);
				graphics.setColor(0xf9edb1);
				drawSpriteFrame(29, 19, 2, 4, 20);
				graphics.drawString("勋章:专家强化必备物品", 15, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (state.moneyPopups[0] >= 0) {
			// moneyPopups holds pairs of (age, value). The list ends at the first pair whose age
			// is not positive.
			for (int bubbleIdx = 0; bubbleIdx < state.moneyPopups.length && state.moneyPopups[bubbleIdx] > 0; bubbleIdx += 2) {
				// Each popup rises 3 pixels per popupLifetime step and sits 3 pixels lower per unit of
				// its own age.
				int bubbleY = worldY + state.player.y - 34 - state.popupLifetime * 3 + state.moneyPopups[bubbleIdx] * 3;
				// The popup follows the player and is clamped horizontally: below 10 it moves to
				// 10, and past screenWidth it moves to screenWidth - 18.
				int bubbleX = state.player.x + worldX - 2 * 3;
				if (bubbleX < 10) {
					bubbleX = 10;
				}
				if (bubbleX > screenWidth) {
					bubbleX = screenWidth - 18;
				}
				drawSpriteFrame(9, 15, bubbleX, bubbleY, 40);
				drawNumber(state.moneyPopups[bubbleIdx + 1], bubbleX + 2, bubbleY, 36);
			}
		}
		if (state.healReserve > 0) {
			drawSpriteFrame(29, 3, 2, screenHeight - 21, 20);
			drawNumber(state.healReserve, 12, screenHeight - 17, 20);
		}
		// The countdown box flashes red whenever the low two bits of stateTicks are zero. The
		// number shown is countdown >> 4, which equals dividing a non-negative value by 16, so 100
		// shows 6.
		if (state.countdown > 0) {
			graphics.setColor((state.stateTicks & 3) == 0 ? 0xff0000 : 0x000000);
			graphics.fillRect(2, 20, 32, 14);
			drawNumber(state.countdown >> 4, 4, 24, 20);
		}
		graphics.setColor(0xffffff);
		// Anchor 40 is BOTTOM|RIGHT, so the text ends 10 px from the right edge with its bottom at
		// screenHeight - 269.
		graphics.drawString("０键购买", screenWidth - 10, screenHeight - 269, 40);
	}

	/**
	 * This is the map-only view used while the menu is up. For the first 70 waveFrame steps only
	 * the wave animation is drawn, moving 8 px left per step from -(1227 - screenWidth). On a 240
	 * px screen it starts at -987 and reaches -1539 at step 69. After that the tile layers are
	 * drawn with paintGame's culling but without actors or effects.
	 */
	public void paintLayer(int worldX, int worldY, int stage) {
		if (state.waveFrame < 70) {
			int skyOffset = 1227 - screenWidth;
			drawImageSet(state.waveAnim, -skyOffset - state.waveFrame * 8, worldY);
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
						drawImageRegion(imageSet, GameData.mapTiles[stage][layer][tile][4], imgX, GameData.mapTiles[stage][layer][tile][2] + worldY, 20, transforms[2]);
					}
				}
			}
			if (layer == 1) {
				if (state.indoorStage) {
					drawImageSet(state.waveAnim, worldX - state.indoorOffset, worldY);
				}
			}
		}
	}

	/**
	 * The bar image is tiled four times at 63 px steps, covering 252 px. The top row is anchored
	 * TOP|LEFT at y 1 and the bottom row BOTTOM|LEFT at screenHeight.
	 */
	public void paintHud() {
		for (int tileIdx = 0; tileIdx < 4; tileIdx++) {
			graphics.drawImage(hudBarImage, tileIdx * 63, 1, 20);
			graphics.drawImage(hudBarImage, tileIdx * 63, screenHeight, 36);
		}
		drawSpriteFrame(9, state.chapterPortrait, 2, 1, 20);
		for (int npcIdx = 0; npcIdx < state.bonusLevels.length; ++npcIdx) {
			if (state.bonusLevels[npcIdx] >= 0) {
				drawSpriteFrame(29, 13 + npcIdx, 3 + npcIdx * 12, 50, 20);
			}
		}
		drawBoardParts(7, 0, 0, 0);
		// The health bar is 84 px wide at full health. Multiplying before dividing keeps
		// precision, so 30 of 120 hit points gives 21 px.
		fillColorRect(45, 2, 84 * state.player.hitPoints / state.player.maxHitPoints, 13, 0x95cc4a);
		// When an enemy is targeted, its bar grows leftward from x 198. The width w = 84 * hp /
		// max is drawn starting at 198 - w, so 50 of 100 gives w = 42 starting at 156.
		if (state.focusIndex != -1) {
			drawSpriteFrame(9, state.enemies[state.focusIndex].slot, screenWidth - 2, screenHeight - 9, 40);
			drawSpriteFrame(9, 33, screenWidth - 41, screenHeight - 10, 40);
			fillColorRect(198 - 84 * state.enemies[state.focusIndex].hitPoints / state.enemies[state.focusIndex].maxHitPoints, 296, 84 * state.enemies[state.focusIndex].hitPoints / state.enemies[state.focusIndex].maxHitPoints, 13, 0x95cc4a);
			graphics.setColor(0xff0000);
			// On tasks whose index is a multiple of 7, and with taskAvailable set, the alternate
			// name table is used for the target.
			if (state.taskAvailable && state.activeMission % 7 == 0) {
				graphics.drawString(altEnemyNames[state.enemies[state.focusIndex].npcKind], screenWidth - 45, 293, 40);
			} else {
				graphics.drawString(enemyNames[state.enemies[state.focusIndex].npcKind], screenWidth - 45, 293, 40);
			}
		}
		// Anchor 24 right-aligns the money figure, so its last digit ends at x 128.
		drawNumber(state.score, 128, 20, 24);
		// One icon is drawn per wanted star, 16 px apart, using the frame numbered by the current
		// chapter.
		for (int heartIdx = 0; heartIdx < state.wantedStars; heartIdx++) {
			drawSpriteFrame(9, state.chapter, 43 + heartIdx * 16, 35, 20);
		}
		// The current form uses frame 17 + form * 2. The previous form uses the odd frame after
		// its pair, 18 + prevForm * 2.
		drawSpriteFrame(9, 17 + state.player.prevForm * 2 + 1, 131, 1, 20);
		drawSpriteFrame(9, 17 + state.player.form * 2, 136, 10, 20);

		// Ammunition is shown only with form 1 equipped, when no running mission has goal 10 set,
		// and while achievement9Received is clear.
		if (state.player.form == 1 && (!state.missionRunning || !state.goalFlags[10]) && !state.achievement9Received) {
			drawNumber(state.bullets, 162, 24, 20);
		}
	}

	/**
	 * The whole game frame is drawn first so the map stays visible underneath. The pause bubble,
	 * the tip bubble and a black band across the centre with the drink help text go on top.
	 */
	public void paintPauseMenu() {
		paintGame();
		drawBoardParts(2, 0, state.stateTicks % 16, -8);
		drawBoardParts(2, 0, -state.stateTicks % 16, 262);
		drawLeftTailBubble(60, 34, 170, 50, 10);
		drawWrappedText(graphics, "我要：|   " + GameData.pauseMenuItems[state.pauseCursor], 67, 39, 162, 50, 0x260f0f);
		byte[] p = { 1, 2, 3, 2 };
		drawSpriteFrame(20, 35, 110 - p[state.stateTicks % p.length], 60, 20);
		drawSpriteFrame(20, 37, 192 + p[state.stateTicks % p.length], 60, 20);
		drawRightTailBubble(8, 246, 170, 50, 30);
		drawSpriteFrame(9, 43, screenWidth - 12, screenHeight - 20, 40);
		drawWrappedText(graphics, "提示：" + GameData.tipTexts[state.tipIndex], 10, 250, 162, 50, 0x260f0f);
		drawSpriteFrame(9, state.chapterPortrait, 12, 1, 20);
		// The black band is 40 px tall and centred on centerY. The two text lines are placed 18 px
		// above the centre and at the centre.
		fillColorRect(0, centerY - 20, screenWidth, 40, 0x000000);
		graphics.setColor(0xffffff);
		graphics.drawString("回血饮料：", 5, centerY - 18, 20);
		graphics.drawString("生命低于25%以下时自动补血", centerX, centerY, 17);
		drawButtonLabels("ok", "cancel");
	}

	public void paintPressAnyKey() {
		clearScreen();
		graphics.setColor(highlightColor);
		graphics.drawString("按任意键返回", centerX, centerY, 33);
	}

	/**
	 * The chapter board slides in from x 30 at 10 px per tick and stops once slideX reaches -110,
	 * at tick 11. At tick 5, for example, slideX is -50 and the board is at -20. Text, page
	 * counter and arrows appear only after the slide has finished.
	 */
	public void paintStory() {
		drawBoardParts(0, 0, 0, 0);

		graphics.setColor(0xebd9c0);
		int slideX = state.stateTicks * -10;
		if (slideX < -110) {
			slideX = -110;
		}
		// Only portraits 40 and 41 have a story board; any other portrait draws none.
		if (state.chapterPortrait == 40) {
			drawBoardParts(16, 0, slideX + 30, 0);
		} else if (state.chapterPortrait == 41) {
			drawBoardParts(17, 0, slideX + 30, 0);
		}
		drawBoardParts(2, 0, state.stateTicks % 16, -8);
		drawBoardParts(2, 0, -state.stateTicks % 16, 263);

		if (slideX == -110) {
			// The story pages come from chapterStoryPages, which is indexed by chapter - 1, so chapter
			// must be at least 1 here.
			for (int lineIdx = 0; lineIdx < state.storyPageLines[state.chapterStoryPages[state.chapter - 1][state.currentPage]].length; lineIdx++) {
				drawOutlinedString(GameData.storyLines[state.storyPageLines[state.chapterStoryPages[state.chapter - 1][state.currentPage]][lineIdx]], 78, 60 + lineIdx * 20, 0x71b0d4, 0, 20);
			}
			graphics.setColor(0xf9edb1);
			graphics.drawString(state.currentPage + 1 + "/" + (state.lastPage + 1), centerX, screenHeight - 40, 17);
		}
		byte[] p = { 1, 2, 3, 2 };
		if (slideX == -110) {
			drawSpriteFrame(20, 35, centerX - 42 - 6 - p[state.stateTicks % p.length], screenHeight - 35, 20);
			drawSpriteFrame(20, 37, centerX + 40 + p[state.stateTicks % p.length], screenHeight - 35, 20);
		}
		drawButtonLabels("", "cancel");
	}

	/**
	 * Up to tick 30, frame 1 of group 0 is centred (anchor 3 is HCENTER|VCENTER). Afterwards frame
	 * 2 is drawn on white with its bottom centre at the screen centre (anchor 33). Group 0 must
	 * already be loaded, which paintSplash does on its first frame.
	 */
	public void paintLogos() {
		if (graphics == null) {
			return;
		}
		clearScreen();

		if (state.stateTicks <= 30) {
			graphics.drawImage(images[0][1], centerX, centerY, 3);
		} else {
			fillScreenColor(0xffffff);
			graphics.drawImage(images[0][2], centerX, centerY, 33);
		}
	}

	/**
	 * The picture depends first on gameOverType 5, then on portrait 40 or 41; other combinations
	 * draw only the background. The message depends only on whether any money remains.
	 */
	public void paintGameOver() {
		drawBoardParts(0, 0, 0, 0);

		int x = 40;
		int y = 23;
		fillColorRect(x + 36, y + 150, 112, 1, 0xebd9c0);
		if (state.gameOverType == 5) {
			drawBoardParts(14, 0, 0, 0);
		} else if (state.chapterPortrait == 40) {
			// For portrait 40, four vertical bars are drawn 32 px apart from x 87. A light 5 px
			// bar goes behind board 14; a dark 3 px bar and a lighter 2 px stripe are drawn over
			// it, so the bars stand in front of the board.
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

		} else if (state.chapterPortrait == 41) {
			drawBoardParts(15, 0, 0, 0);
		}
		drawBoardParts(2, 0, state.stateTicks % 16, -9);
		drawBoardParts(2, 0, -state.stateTicks % 16, 263);
		if (state.score > 0) {
			drawOutlinedString("你损失了一些金钱！", centerX, screenHeight - 25, 0xffdd75, 0, 33);
		} else {
			drawOutlinedString("……你这个穷鬼！", centerX, screenHeight - 25, 0xffdd75, 0, 33);
		}
		drawButtonLabels("", "cancel");
	}

	/**
	 * rewardValues holds, in order: the difficulty index (0 to 2), task reward fame and money,
	 * bonus fame and money, the returned deposit (money only), the two totals, and the medal
	 * count.
	 */
	public void paintMissionResult() {
		byte type = GameData.missionResults[state.missionChapter][state.missionIndex];
		drawBoardParts(0, 0, 0, 0);
		drawBoardParts(2, 0, state.stateTicks % 16, 0);
		drawBoardParts(2, 0, -state.stateTicks / 2 % 16, screenHeight - 66);

		drawOutlinedString("任务结算：完成", centerX, 30, 0xb5ff16, 0, 17);
		String[] str = { "(简单)", "(普通)", "(困难)" };
		drawOutlinedString("难度" + str[state.rewardValues[0]], 9, 80, 0xffdd75, 0, 20);
		graphics.drawString("声望", 150, 80, 24);
		graphics.drawString("金钱", 210, 80, 24);
		graphics.drawString("任务奖励", 15, 110, 20);
		graphics.drawString("追加奖励", 15, 140, 20);
		graphics.drawString("退保证金", 15, 170, 20);
		for (int row = 0; row < 3; row++) {
			graphics.fillRect(10, 133 + row * 30, screenWidth - 20, 1);
		}
		graphics.drawString("合计", 27, 205, 20);

		// Fame figures are right-aligned at x 150 and money at x 210, under the two column
		// headers; anchor 24 is TOP|RIGHT.
		graphics.drawString(state.rewardValues[1] + "", 150, 112, 24);
		graphics.drawString(state.rewardValues[2] + "", 210, 112, 24);
		graphics.drawString(state.rewardValues[3] + "", 150, 142, 24);
		graphics.drawString(state.rewardValues[4] + "", 210, 142, 24);
		graphics.drawString("-", 150, 172, 24);
		graphics.drawString(state.rewardValues[5] + "", 210, 172, 24);
		drawOutlinedString(state.rewardValues[6] + "", 150, 210, 0xffdd75, 0, 24);
		drawOutlinedString(state.rewardValues[7] + "", 207, 210, 0xffdd75, 0, 24);

		// One medal icon is drawn per medal, 12 px apart from x 120.
		if (state.rewardValues[8] > 0) {
			drawOutlinedString("获得勋章：", 16, 260, 0x71b0d4, 0, 20);
			for (int medalIdx = 0; medalIdx < state.rewardValues[8]; medalIdx++) {
				drawSpriteFrame(29, 19, 120 + medalIdx * 12, 265, 20);
			}
		}
		drawOutlinedString("完成", 0, screenHeight - 4, 0xb5ff16, 0, 36);
	}

	public void paintSoundPrompt() {
		clearScreen();
		// images[0][0] is cleared before collectGarbage runs, so that call happens only once.
		if (images[0][0] != null) {
			images[0][0] = null;
			collectGarbage();
		}
		graphics.setColor(0xf9edb1);
		graphics.drawString("是否开启声音?", centerX, 120, 33);
		// The two answers sit in the bottom corners, left-anchored at 0 and right-anchored at
		// screenWidth, next to the soft keys.
		graphics.drawString("是", 0, screenHeight - 3, 36);
		graphics.drawString("否", screenWidth, screenHeight - 3, 40);
	}

	/**
	 * The marker moves 60 px per choice: restartChoice 0 puts it at centerX - 45 and choice 1 at
	 * centerX + 15, each just left of its answer.
	 */
	public void paintRestartConfirm() {
		int cursor = state.restartChoice;
		drawBoardParts(0, 0, 0, 0);
		drawBoardParts(2, 0, state.stateTicks % 16, -9);
		drawBoardParts(2, 0, -state.stateTicks % 16, 263);
		drawBoardParts(13, 0, 0, 111);
		drawBoardParts(13, 0, 0, 191);

		graphics.setColor(0xebd4b7);
		graphics.drawString("重新开始，存档清空?", centerX, 136, 33);
		graphics.drawString("是", centerX - 30, 216, 33);
		graphics.drawString("否", centerX + 30, 216, 33);
		drawSpriteFrame(9, 16, centerX - 45 + cursor * 60, 216, 33);
		drawButtonLabels("ok", "cancel");
	}

	/**
	 * The map picture and everything drawn on it are offset by the scroll translation. The
	 * translation is then undone so the bottom bar and the legend panel stay fixed.
	 */
	public void paintCityMap() {

		short goal = -1;
		this.fillScreenColor(9600865);
		// The map is drawn at its scroll offsets (handleMove), the bar and legend below are not.
		this.graphics.translate(state.cityScrollX, state.cityScrollY);
		this.graphics.drawImage(this.images[1][0], 0, 0, 20);

		// Field 8 of an area row is the area's rectangle index in mapRects[1], or negative when it
		// has none. Both the current area and the mission target are outlined this way.
		short areaRect = GameData.areaInfo[state.stageIndex][8];
		//任务目标区域的框编号
		if (state.activeMission >= 0 && state.activeMission != 36) {
			// The target is the first of the mission's two areas, missionAreas[activeMission * 2].
			// paintStatus shows mission 36 as covering the whole city, and it gets no rectangle
			// here.
			goal = GameData.areaInfo[state.missionAreas[state.activeMission * 2]][8];
		}

		//功能：每两次frameCounter计数变色。 一个if else选择颜色。
		this.graphics.setColor(state.stateTicks / 2 % 2 != 0 ? 16776960 : 13479952);
		// Both outlines switch colour every 2 ticks.
		if (areaRect >= 0) {
			this.graphics.drawRect(GameData.mapRects[1][areaRect][0], GameData.mapRects[1][areaRect][1], GameData.mapRects[1][areaRect][2], GameData.mapRects[1][areaRect][3]);
		}

		this.graphics.setColor(state.stateTicks / 2 % 2 != 0 ? 8251964 : 8031269);
		if (goal >= 0) {
			this.graphics.drawRect(GameData.mapRects[1][goal][0], GameData.mapRects[1][goal][1], GameData.mapRects[1][goal][2], GameData.mapRects[1][goal][3]);
		}

		for (int i = 0; i < GameData.mapIcons.length; ++i) {
			this.drawSpriteFrame(29, GameData.mapIcons[i][0], GameData.mapIcons[i][1], GameData.mapIcons[i][2], 20);
		}

		// The base icon position depends on the chapter: (177, 220) for chapter 1 and (176, 49)
		// otherwise.
		if (state.chapter == 1) {
			this.drawSpriteFrame(29, 12, 177, 220, 20);
		} else {
			this.drawSpriteFrame(29, 12, 176, 49, 20);

		}

		// Markers are drawn before the translation is reset, so their coordinates are map
		// coordinates.
		this.drawActiveSprites();
		// Subtracting the current translation returns the origin to (0, 0), whatever offset was
		// added above.
		this.graphics.translate(-this.graphics.getTranslateX(), -this.graphics.getTranslateY());
		this.graphics.setColor(0);
		this.graphics.fillRect(0, this.screenHeight - 32, this.screenWidth, 32);
		this.drawSpriteFrame(20, 41, 5, this.screenHeight - 25, 20);
		this.drawSpriteFrame(20, 42, 11, this.screenHeight - 31, 20);
		this.graphics.setColor(state.stateTicks / 4 % 2 == 0 ? 16777215 : 8947848);
		this.graphics.drawString("按住5键提示", this.screenWidth, this.screenHeight - 12, 40);
		this.graphics.setColor(0);
		// With the legend on, a 100 px black panel covers the right edge. Each legend row takes an
		// icon as a (group, frame) pair from legendIcons at i * 2 and i * 2 + 1, with rows 30 px
		// apart.
		if (state.legendShown) {
			this.graphics.fillRect(this.screenWidth - 100, 0, 100, this.screenHeight);
			this.graphics.setColor(16777215);

			//图例图标：每项两个字节（图集，帧）
			byte[] legendIcons = new byte[]{20, 42, 29, 18, 20, 35, 20, 30, 29, 12, 29, 11, 29, 17};
			String[] legendNames = new String[]{"指北", "主角位置", "面朝方向", "目标区域", "基地", "消费区域", "任务区域"};
			for (int i = 0; i < legendNames.length; ++i) {
				this.drawSpriteFrame(legendIcons[i * 2], legendIcons[i * 2 + 1], this.screenWidth - 90, 18 + i * 30, 3);
				this.graphics.drawString(legendNames[i], this.screenWidth - 81, 10 + i * 30, 20);
			}
		}
		this.drawButtonLabels("", "cancel");

	}

	/**
	 * Three vertical strips of seven frames from group 11 scroll at different speeds and
	 * directions. Board overlays are drawn between them and a blinking prompt on top. Group 11 is
	 * reloaded here if paintGame released it.
	 */
	public void paintTitle() {
		// Each row is the frame order of one strip. Every row starts with frame 0 and uses frames
		// 0 to 6 once each.
		byte[][] columnFrames = new byte[][]{{0, 1, 3, 4, 5, 6, 2}, {0, 3, 4, 6, 2, 1, 5}, {0, 6, 5, 1, 2, 3, 4}};

		if (this.isGroupUnloaded(11)) {
			this.loadImageGroup(11);
		}
		this.clearScreen();
		this.graphics.setColor(highlightColor);

		this.drawBoardParts(0, 0, 0, 0);
		// The offset stateTicks % 16 repeats every 16 px, so the tile strip loops seamlessly as
		// long as its pattern repeats every 16 px.
		this.drawBoardParts(1, 0, 74, state.stateTicks % 16);


		int i;
		for (i = 0; i < columnFrames[0].length; ++i) {
			// The seven frames are spaced 192 px apart and 7 × 192 = 1344, so taking stateTicks
			// % 1344 wraps the column back to its start with no visible jump.
			this.drawSpriteFrame(11, columnFrames[0][i], 80, state.stateTicks % 1344 - i * 192, 20);
		}
		this.drawBoardParts(2, 0, state.stateTicks % 16, 190);
		this.drawBoardParts(1, 0, 2, -state.stateTicks % 16);

		for (i = 0; i < columnFrames[1].length; ++i) {
			// Java's % keeps the sign of the left operand, so -stateTicks % 1344 lies in
			// -1343..0. This column therefore scrolls the opposite way with the same 1344 px
			// period.
			this.drawSpriteFrame(11, columnFrames[1][i], 10, -state.stateTicks % 1344 + i * 192, 20);
		}

		this.drawBoardParts(1, 0, 192, -state.stateTicks * 2 % 16);

		// The third strip moves upward at twice the speed, -stateTicks * 2 % 1344. At tick 100 its
		// first frame is at y -200.
		for (i = 0; i < columnFrames[2].length; ++i) {
			this.drawSpriteFrame(11, columnFrames[2][i], 200, -state.stateTicks * 2 % 1344 + i * 192, 20);
		}

		this.drawBoardParts(3, 0, 0, 30);
		// Boards 4, 5 and 6 are shown in turn, one per tick.
		this.drawBoardParts(4 + state.stateTicks % 3, 0, 0, 0);
		// The prompt switches between a light colour and black every two ticks.
		this.graphics.setColor(state.stateTicks / 2 % 2 == 0 ? 16775065 : 0);
		this.graphics.drawString("按5键进入", this.centerX, 30, 33);
	}

	public void paintCredits() {
		this.drawBoardParts(0, 0, 0, 0);
		String[] creditLines = new String[]{"示例公司代理发行", "客服电话：0000-00000000", " 内容提供：示例工作室"};
		for (int i = 0; i < creditLines.length; ++i) {
			this.drawOutlinedString(creditLines[i], 20, 75 + i * 25, 9691391, 0, 20);
		}
		this.drawBoardParts(2, 0, state.stateTicks % 16, -9);
		this.drawBoardParts(2, 0, -state.stateTicks % 16, 263);
		this.drawButtonLabels("", "cancel");

	}

	/**
	 * Ten numbered cells are drawn 16 px apart. Cells 0 to volume are filled and highlighted, so
	 * volume 3 lights cells 0 to 3.
	 */
	public void paintSettings() {
		this.drawBoardParts(0, 0, 0, 0);
		this.drawBoardParts(2, 0, state.stateTicks % 16, -9);
		this.drawBoardParts(2, 0, -state.stateTicks % 16, 263);
		this.drawSpriteFrame(29, 16, this.centerX, 80, 17);
		this.drawOutlinedString("游戏设置", this.centerX, 85, 16768373, 0, 17);
		this.graphics.setColor(highlightColor);
		this.graphics.drawString("音量：" + state.volume, 40, this.centerY + 25, 36);

		for (int i = 0; i < 10; ++i) {
			this.drawSpriteFrame(10, 4, 40 + i * 16, this.centerY + 30, 20);
			if (i < state.volume + 1) {
				this.graphics.setColor(16379313);
				this.graphics.fillRect(40 + 16 * i + 1, this.centerY + 34, 14, 28);
				this.drawOutlinedString("" + i, 48 + 16 * i, this.centerY + 36, 16776960, -16777216, 17);
			} else {
				// setColor uses only the low 24 bits, so the outline values -16777216 and
				// 143165576 used here draw as black and 0x888888.
				this.drawOutlinedString("" + i, 48 + 16 * i, this.centerY + 36, 16777215, 143165576, 17);
			}
		}

		this.graphics.setColor(16379313);
		this.graphics.drawString("左右设置音量大小!", this.centerX, this.screenHeight - 2, 33);
		this.drawButtonLabels("", "cancel");
	}

	/**
	 * The character sheet text is drawn at an offset in the current colour. paintStatus calls it
	 * four times at one-pixel offsets for an outline and once more in the text colour.
	 */
	public void drawCharacterInfo(int baseX, int baseY) {
		this.graphics.drawString("生命：" + state.player.hitPoints + "/" + state.player.maxHitPoints, baseX + 45, baseY + 50, 20);
		this.graphics.drawString("通缉等级：", baseX + 45, baseY + 72, 20);
		this.graphics.drawString("身份：" + (state.chapter == 1 ? "佣兵" : "黑帮"), baseX + 45, baseY + 94, 20);
		this.graphics.drawString("" + state.rankLevel, baseX + 160, baseY + 94, 20);
		this.graphics.drawString("金钱：" + state.score, baseX + 45, baseY + 130, 20);
		this.graphics.drawString("声望：" + state.experience, baseX + 45, baseY + 152, 20);
		this.graphics.drawString("主武器：", baseX + 45, baseY + 174, 20);

		// The ammunition count is printed next to whichever weapon slot holds form 1.
		if (state.player.form == 1) {
			this.graphics.drawString(state.bullets + "/" + state.maxBullets, baseX + 140, baseY + 174, 20);
		}

		this.graphics.drawString("副武器：", baseX + 45, baseY + 196, 20);

		if (state.player.prevForm == 1) {
			 this.graphics.drawString(state.bullets + "/" + state.maxBullets, baseX + 140, baseY + 196, 20);
		}
	}

	/**
	 * Three tabs are picked by menuCursor: 0 the character sheet, 1 skill proficiency, 2 the
	 * current task or training. Other values draw no tab content. The frame, tab names, arrows and
	 * soft key labels are drawn after the content, so they sit on top.
	 */
	public void paintStatus() {
		int posX = 0;
		int posY = 0;

		this.drawBoardParts(0, 0, 0, 0);

		this.graphics.setColor(0);

		switch (state.menuCursor) {
			case 0:
				posX = 30;
				posY = 50;
				this.drawSpriteFrame( 9, state.chapterPortrait, posX + 6, posY + 46, 20);

				int i;
				for (i = 0; i < state.bonusLevels.length; ++i) {
					if (state.bonusLevels[i] >= 0) {
						this.drawSpriteFrame( 29, 13 + i, posX + 7 + i * 12,  posY + 95, 20);
					}
				}

				for (i = 0; i < 4; ++i) {
					this.drawSpriteFrame( 9, 3, posX + 140 + i * 16,  posY + 75, 20);
				}

				// Four empty slots are drawn first. The first wantedStars of them are then
				// overwritten with a faction-specific frame.
				for (i = 0; i < state.wantedStars; ++i) {
					this.drawSpriteFrame( 9, state.chapter, posX + 140 + i * 16, posY + 75, 20);
				}

				this.drawSpriteFrame( 29, 19, posX + 145, posY + 97, 20);
				//描边：四个方向各偏移一像素
				this.drawCharacterInfo(posX + 1, posY + 0);
				this.drawCharacterInfo(posX + 0, posY + 1);
				this.drawCharacterInfo(posX -1 , posY + 0);
				this.drawCharacterInfo(posX + 0, posY - 1);

				this.graphics.setColor( 11927318);
				this.drawCharacterInfo(posX + 0, posY + 0);
				// Weapon icons use the even frame 17 + form * 2 beside the main weapon line, and
				// 17 + prevForm * 2 beside the secondary line.
				this.drawSpriteFrame( 9, 17 + state.player.form * 2, posX + 116, posY + 172, 20);
				this.drawSpriteFrame( 9, 17 + state.player.prevForm * 2, posX + 116, posY + 198, 20);
				break;
			case 1:
				// These are icon frames for the seven skill rows, each matching a pair in
				// skillProgress. The rows are 26 px apart.
				byte[] skillIcons = new byte[]{17, 19, 21, 23, 25, 27, 29};
				posX = 30;
				posY = 50;

				int rowSpacing = 26;
				this.drawSpriteFrame( 9, state.chapterPortrait, posX + 6, posY + 46, 20);

				int row;
				for (row = 0; row < state.bonusLevels.length; ++row) {
					if (state.bonusLevels[row] >= 0) {
						this.drawSpriteFrame( 29, 13 + row, posX + 7 + row * 12, posY + 95, 20);
					}
				}

				for (row = 0; row < skillIcons.length; ++row) {
					//技能图标
					this.drawSpriteFrame( 9, skillIcons[row], posX + 51, posY + 46 + row * rowSpacing, 20);
					this.drawSpriteFrame( 9, 33, posX + 79, posY + 52 + row * rowSpacing, 20);
					// skillProgress holds two ints per skill: the level at row * 2 and the
					// proficiency at row * 2 + 1.
					int exp = state.skillProgress[2 * row + 1];
					int level = state.skillProgress[row * 2];
					short cap;

					// requirementTable holds five entries per skill. The cap for the next level is
					// at row * 5 + level + 1, so row 2 at level 1 reads entry 12. At level 4 and
					// above, cap and exp are both set to 1 so the bar is full.
					if (level < 4) {
						//当前等级的熟练度上限
						cap = GameData.requirementTable[row * 5 + (level + 1)];
					} else {
						//过度到 专家级
						cap = 1;
						exp = 1;
					}

					// The bar scales to 84 px and is clamped below. exp 30 with cap 60 gives 42
					// px; exp above cap would exceed 84 px without the clamp. cap must not be 0,
					// or the division throws.
					int barWidth = 84 * exp / cap;

					 this.fillColorRect(posX + 80, posY + 53 + row * rowSpacing, barWidth > 84 ? 84 : barWidth, 13, 9817162);
					this.graphics.setColor(0);

					 // The level text is drawn four times in black around (posX + 170, posY + 48),
					 // then once in colour at that point, forming an outline. Levels are shown
					 // one-based.
					 this.graphics.drawString((state.skillProgress[row * 2] + 1) + "级", posX + 171, posY + 48 + row * rowSpacing, 20);
					 this.graphics.drawString((state.skillProgress[row * 2] + 1) + "级", posX + 171 - 1, posY + 49 + row * rowSpacing, 20);
					 this.graphics.drawString((state.skillProgress[row * 2] + 1) + "级", posX + 171 - 1, posY + 47 + row * rowSpacing, 20);
					 this.graphics.drawString((state.skillProgress[row * 2] + 1) + "级", posX + 171 - 2, posY + 48 + row * rowSpacing, 20);
					this.graphics.setColor( 11927318);
					 this.graphics.drawString((state.skillProgress[row * 2] + 1) + "级", posX + 171 - 1, posY + 48 + row * rowSpacing, 20);
					this.graphics.setColor( 16777215);
					if (level < 4) {
						// Proficiency over the cap is shown as the cap, so 75 of 60 shows 60/60.
						if (exp > cap) {
							this.drawNumber(cap, posX + 120, posY + 55 + row * rowSpacing, 24);
						} else {
							this.drawNumber(exp, posX + 120, posY + 55 + row * rowSpacing, 24);
						}

						 this.drawSpriteFrame( 9, 4, posX + 120, posY + 55 + row * rowSpacing, 20);
						 this.drawNumber(cap,  posX + 126, posY + 55 + row * rowSpacing, 20);
					} else {
						// At the top level, the row shows upgradeTable[row][0] expert slots
						// instead of the bar.
						for (int star = 0; star < GameData.upgradeTable[row][0]; ++star) {
							this.drawSpriteFrame( 9, 3, posX + 90 + star * 16,  posY + 53 + row * rowSpacing, 20);
						}

						// This overlays the faction-coloured star on slots before
						// expertSteps[row] only. It stops at that index or at the slot count,
						// whichever comes first.
						for (int star = 0; star < GameData.upgradeTable[row][0] && state.expertSteps[row] != star; ++star) {
							this.drawSpriteFrame( 9, state.chapter, posX + 90 + star * 16,  posY + 53 + row * rowSpacing, 20);
						}
					}
				}
				break;
			case 2:
				// When training on stage 0, the training card is shown; with no active mission, a
				// no-task message. Otherwise the task card is shown: a running task names its
				// second area, missionAreas[index * 2 + 1], and one not yet running names its
				// first.
				if (state.stageIndex == 0 && state.inTraining) {
					 this.drawOutlinedString("训练地点：" + GameData.areaNames[0], this.centerX, 120, 11927318, 0, 33);
					 this.drawTrainingCard(state.activeTraining * 3, 4, 0);
				} else if (state.activeMission < 0) {
					 this.drawOutlinedString("没有任务委托!", this.centerX, this.centerY, 11927318, 0, 33);
				} else {
					String taskText = "任务地点：" + (state.missionRunning ? GameData.areaNames[state.missionAreas[state.activeMission * 2 + 1]] : GameData.areaNames[state.missionAreas[state.activeMission * 2]]);
					if (state.activeMission == 36) {
						taskText = "任务地点：自由城全区域";
					}

					this.drawOutlinedString(taskText, this.centerX, 120, 11927318, 0, 33);
					this.drawTaskDetail(state.activeMission * 3, 0, 0);
				}
				break;
		}

		this.drawBoardParts(18, 0, -10, 0);

		this.drawBoardParts(2, 0, state.stateTicks % 16, -26);
		this.drawBoardParts(2, 0, -state.stateTicks / 2 % 16, 280);
		this.drawBoardParts(13, 0, 0, 50);

		// Tab labels come from GameData.tabNames and tabX. Tab 2 is renamed to the training label
		// while inTraining, and the selected tab gets the highlight colours.
		for (int tab = 0; tab < GameData.tabNames.length; ++tab) { //菜单选项绘制
			if (tab == 2 && state.inTraining) {
				 this.drawOutlinedString("教学", GameData.tabX[tab], 75, tab == state.menuCursor ? this.highlightColor : 16777215, tab == state.menuCursor ? 4665392 : 8947848, 33);
			} else {
				 this.drawOutlinedString(GameData.tabNames[tab], GameData.tabX[tab], 75, tab == state.menuCursor ? this.highlightColor : 16777215, tab == state.menuCursor ? 4665392 : 8947848, 33);
			}
		}

		if (state.menuCursor == 1) {
			this.graphics.drawString("技能熟练度", this.centerX, this.screenHeight - 2, 33);
		}

		if (state.menuCursor == 2) {
			if (state.activeMission >= 0 && !state.inTraining) {
				this.graphics.drawString("放弃任务", 0, this.screenHeight - 2, 36);
			} else if (state.activeTraining >= 0 && state.inTraining && (state.activeTraining != 6 || state.stateTicks % 4 != 0)) {
				this.graphics.drawString("放弃训练", 0, this.screenHeight - 2, 36);
			}
		}

		// The tab arrows are hidden one tick in four, which makes them blink.
		if (state.stateTicks % 4 != 0) {
			this.drawSpriteFrame(10, 8, this.centerX - 70, 70, 40);
			this.drawSpriteFrame(10, 7, this.centerX + 70, 70, 36);
		}

		this.graphics.setColor(16777215);
		this.drawButtonLabels("", "cancel");

	 }

	/**
	 * Draws the detail text for state.category at an offset so it can be outlined. Cost reads the
	 * same five-per-skill layout the status screen uses for requirementTable.
	 */
	public void drawSkillInfo(int baseX, int baseY) {

		 int exp = state.skillProgress[state.category * 2 + 1];

		// The cap comes from slotRequirements rather than requirementTable. Proficiency above it
		// is shown as cap/cap.
		short cap = state.slotRequirements[state.category];
		int level = state.skillProgress[state.category * 2];
		this.graphics.drawString("等级：", baseX, baseY + 75, 20);
		if (exp > cap) {
			this.graphics.drawString("熟练：" + cap + "/" + cap, baseX, baseY + 100, 20);
		} else {
			this.graphics.drawString("熟练：" + exp + "/" + cap, baseX, baseY + 100, 20);
		}

		// Below level 4, the next level is shown one-based as level + 2: level 0 shows 2 and its
		// cost is costTable[category * 5 + 1]. Category 1 describes more rounds per load instead
		// of more attack.
		if (level < 4) {
			this.graphics.drawString("下一等级：" + (level + 2), baseX, baseY + 120, 20);
			String[] weaponNames = new String[]{"徒手", "手枪", "酒瓶", "木板", "水管", "消防斧", "终结技"};
			String effectText = "效果：增加" + weaponNames[state.category] + "攻击力！";
			if (state.category == 1) {
				effectText = "效果：增加" + weaponNames[state.category] + "装填数！";
			}

			this.graphics.drawString(effectText, baseX, baseY + 145, 20);
		   // costTable uses the same five-per-skill layout as requirementTable, indexed at the next
		   // level.
		   this. graphics.drawString("花费：" + GameData.costTable[state.category * 5 + level + 1], baseX, baseY + 170, 20);
		} else {
		  this.graphics.drawString("可以进行专家强化！", baseX, baseY + 120, 20);
		}
	}

	/**
	 * Draws the skill upgrade screen for the weapon at state.selectedSkill. Every array lookup here uses
	 * state.selectedSkill or state.shopMessage, so both must be in range or the frame throws before it
	 * finishes.
	 */
	public void paintSkillUpgrade() {
		this.drawBoardParts(0, 0, 0, 0);
		this.drawSpriteFrame(10, 13, 66, 36, 20);
		this.drawSpriteFrame(10, 13, 66, 131, 20);
		// The two side boards shift by scrollPos % 8 * 2, from 0 to 14 px, while the skill column
		// scrolls.
		this.drawBoardParts(13, 0, 0 + state.scrollPos % 8 * 2, 230);
		this.drawBoardParts(18, 0, 190, 0 + state.scrollPos % 8 * 2);
		// One icon is drawn per skill slot from 0 to lastSkillSlot, stacked 28 px apart around the
		// selected one.
		for (int row = 0; row <= state.lastSkillSlot; row++) {
			// scrollPos % 6 * 4 stays in 0..20, for example scrollPos 17 gives 5 * 4 = 20.
			int scroll = state.scrollPos % 6 * 4;
			if (scroll > 28) {
				scroll = 28;
			}
			// The entry at state.selectedSkill uses the frame one below its pair (18 + row * 2 - 1). The
			// column is shifted by (row - selectedSkill) * 28 so the selected row stays at y = 62 plus
			// the scroll.
			this.drawSpriteFrame(9, 18 + row * 2 - (state.selectedSkill == row ? 1 : 0), 195, 62 + (row - state.selectedSkill) * 28 + scroll, 20);
		}
		// The border strips slide 0..15 pixels with stateTicks. For non-negative ticks, Java's % keeps
		// the sign, so -stateTicks % 16 lies in -15..0 and the bottom strip moves the other way.
		this.drawBoardParts(2, 0, state.stateTicks % 16, -9);
		this.drawBoardParts(2, 0, -state.stateTicks % 16, 263);
		graphics.setColor(0);
		// Four black passes at one-pixel offsets plus a final coloured pass make outlined text.
		// drawSkillInfo does not set a colour, so each pass draws in whatever colour is current.
		drawSkillInfo(1, 0);
		drawSkillInfo(0, 1);
		drawSkillInfo(0, -1);
		drawSkillInfo(-1, 0);
		graphics.setColor(0xB5FF16);
		drawSkillInfo(0, 0);

		// Five empty pips are drawn first, and the filled ones are drawn over them below.
		this.graphics.setColor(0);
		for (int pip = 0; pip < 5; pip++) {
			this.drawSpriteFrame(9, 3, 86 + pip * 16, 80, 20);
		}
		// The break comes after drawing, so pips 0 through skillProgress[selectedSkill * 2] are filled.
		// Level 0 shows one filled pip, and any value of 4 or more fills all five.
		for (int pip = 0; pip < 5; pip++) {
			this.drawSpriteFrame(9, this.state.chapter, 86 + pip * 16, 80, 20);
			if (pip == this.state.skillProgress[this.state.selectedSkill * 2]) {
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
		// This bottom status block (portrait, health bar and money) is the same one used by the
		// life upgrade and the shops.
		this.drawSpriteFrame(9, state.chapterPortrait, 2, 209, 20);
		this.drawBoardParts(7, 0, 0, 208);
		// The multiplication comes before the division so integer math does not drop to 0. For
		// example 50 hit points of 100 give a 42-pixel bar. maxHitPoints must not be 0, or the
		// division throws ArithmeticException.
		this.fillColorRect(45, 210, 84 * state.player.hitPoints / state.player.maxHitPoints, 13, 0x95CC4A);
		this.drawNumber(state.score, 126, 228, 24);
		this.drawBevelBox(50, 4, 185, 50, 20);
		// shopMessage selects one of the 14 lines above and must be in 0..13.
		this.drawWrappedText(graphics, messages[state.shopMessage], 50, 4, 180, 50, 0);
		// Anchor 20 used elsewhere is the same value as Graphics.LEFT | Graphics.TOP, 36 is
		// BOTTOM | LEFT and 40 is BOTTOM | RIGHT.
		this.drawSpriteFrame(10, 1, 187, 59, Graphics.LEFT | Graphics.TOP);
		// The large icon uses the odd frame of the selected weapon's pair when upgradeReady is
		// set, and the even frame otherwise.
		this.drawSpriteFrame(9, 18 + state.selectedSkill * 2 - (state.upgradeReady[state.selectedSkill] ? 1 : 0), 55, 78, 20);
		// The shopkeeper portrait is frame 37 in chapter 1 and 39 otherwise.
		this.drawSpriteFrame(9, (state.chapter == 1) ? 37 : 39, 1, 2, 20);
		this.graphics.setColor(0xFFFFFF);
		// With achievement9Received set, the ammunition line reads -/- instead of a count.
		if (state.achievement9Received) {
			this.graphics.drawString("子弹: -/-", 110, 243, 20);
		} else {
			this.graphics.drawString("子弹:" + state.bullets + "/" + state.maxBullets, 110, 243, 20);
		}
		this.drawButtonLabels("", "cancel");
		// The "open" label takes priority over the upgrade label. The upgrade label also needs
		// enough money (score >= costs[selectedSkill]).
		if (this.state.skillProgress[this.state.selectedSkill * 2] > 0 && !this.state.cleared[this.state.selectedSkill]) {
			this.graphics.drawString("开启", 0, this.screenHeight - 2, 36);
		} else if (this.state.upgradeReady[this.state.selectedSkill] && this.state.score >= this.state.costs[this.state.selectedSkill] && this.state.stateTicks / 2 % 4 != 0) {
			this.graphics.setColor(0xF9EDB1);
			this.graphics.drawString("升级技能", 0, this.screenHeight - 2, 36);
		}
		// The zero-key hint is shown only for levels 1..3 while cleared[selectedSkill] is set and
		// upgradeReady[selectedSkill] is clear.
		if (this.state.skillProgress[this.state.selectedSkill * 2] > 0 && this.state.skillProgress[this.state.selectedSkill * 2] < 4 && this.state.cleared[this.state.selectedSkill] && !this.state.upgradeReady[this.state.selectedSkill]) {
			this.graphics.drawString("按０键强制升级", this.screenWidth - 20, this.screenHeight - 2, 40);
		}

	}

	/**
	 * Draws the expert upgrade text at an offset, so it can be called once per outline pass.
	 * selectedSkill indexes the 7 names, so it must be in 0..6.
	 */
	public void drawSkillDescription(int x, int y) {
		// expertSteps holds the expert level per skill, separate from the base level stored in
		// skillProgress.
		int level = this.state.expertSteps[this.state.selectedSkill];
		final String[] weaponNames = {"徒手", "手枪", "酒瓶", "木板", "水管", "消防斧", "终结技"};
		this.graphics.drawString("专家", x + 40, y + 75, 20);
		// upgradeTable[selectedSkill][0] holds the maximum expert level. Once expertSteps[selectedSkill]
		// reaches it, only the "maxed" line is drawn.
		if (level < GameData.upgradeTable[this.state.selectedSkill][0]) {
			// Skills 3 to 5 describe a speed increase, skill 1 larger loads, and the others more
			// attack.
			if (this.state.selectedSkill >= 3 && this.state.selectedSkill <= 5) {
				this.graphics.drawString("效果：永久地提高", x + 10, y + 110, 20);
				this.graphics.drawString("　　　" + weaponNames[this.state.selectedSkill] + "移动速度！", x + 10, y + 130, 20);
			} else {
				this.graphics.drawString("效果：大幅度增加", x + 10, y + 110, 20);
				if (this.state.selectedSkill == 1) {
					this.graphics.drawString("　　　" + weaponNames[this.state.selectedSkill] + "装埴数！", x + 10, y + 130, 20);
				} else {
					this.graphics.drawString("　　　" + weaponNames[this.state.selectedSkill] + "攻击力！", x + 10, y + 130, 20);
				}
			}
			this.graphics.drawString("花费：", x + 10, y + 170, 20);

		} else {
			this.graphics.drawString("已达到最高级！", x + 10, y + 110, 20);
		}
	}

	/**
	 * Draws the expert upgrade screen for the weapon at state.selectedSkill.
	 */
	public void paintExpertUpgrade() {
		// Laid out like paintSkillUpgrade, with expert pips, a money and medal price, and its own
		// message list. The shop message is drawn twice; the later draw, over the bevel box, is
		// the one left visible.
		this.drawBoardParts(0, 0, 0, 0);
		this.drawSpriteFrame(10, 13, 66, 36, 20);
		this.drawSpriteFrame(10, 13, 66, 131, 20);
		this.drawBoardParts(13, 0, 0 + state.scrollPos % 8 * 2, 230);
		this.drawBoardParts(18, 0, 190, 0 + state.scrollPos % 8 * 2);
		for (int row = 0; row <= state.lastSkillSlot; row++) {
			int scroll = state.scrollPos % 6 * 4;
			if (scroll > 28) {
				scroll = 28;
			}
			this.drawSpriteFrame(9, 18 + row * 2 - (state.selectedSkill == row ? 1 : 0), 195, 62 + (row - state.selectedSkill) * 28 + scroll, 20);

		}
		this.drawBoardParts(2, 0, state.stateTicks % 16, -9);
		this.drawBoardParts(2, 0, -state.stateTicks % 16, 263);
		graphics.setColor(0);
		drawSkillDescription(1, 0);
		drawSkillDescription(0, 1);
		drawSkillDescription(0, -1);
		drawSkillDescription(-1, 0);

		graphics.setColor(0xB5FF16);
		drawSkillDescription(0, 0);
		// upgradeTable[selectedSkill][0] empty pips are drawn first, and the filled ones are drawn
		// over them.
		for (int row = 0; row < GameData.upgradeTable[state.selectedSkill][0]; row++) {
			this.drawSpriteFrame(9, 3, 105 + row * 16, 80, 20);
		}
		// Here the break comes before drawing, so exactly expertSteps[selectedSkill] pips are filled and
		// level 0 shows none. This differs from the skill screen.
		for (int row = 0; row < GameData.upgradeTable[state.selectedSkill][0]; row++) {
			if (row == this.state.expertSteps[this.state.selectedSkill]) {
				break;
			}
			this.drawSpriteFrame(9, this.state.chapter, 105 + row * 16, 80, 20);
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
		this.drawWrappedText(this.graphics, messages[this.state.shopMessage], 55, 4, 180, 50, 0);


		this.drawSpriteFrame(9, state.chapterPortrait, 2, 209, 20);
		this.drawBoardParts(7, 0, 0, 208);
		this.fillColorRect(45, 210, 84 * state.player.hitPoints / state.player.maxHitPoints, 13, 0x95CC4A);
		this.drawNumber(state.score, 126, 228, 24);

		// The medal count, bonusScore, is shown next to the medal icon.
		this.drawSpriteFrame(29, 19, 135, 227, 20);
		this.drawNumber(state.bonusScore, 145, 230, 20);
		// Each level has three fields in upgradeTable[selectedSkill] after the count at index 0. The
		// costs for level L are at L * 3 + 1 (scaled by 1000) and L * 3 + 2. For example, L = 1
		// reads indices 4 and 5.
		if (this.state.expertSteps[this.state.selectedSkill] < GameData.upgradeTable[this.state.selectedSkill][0]) {
			int x = 15, y = 45;
			this.drawSpriteFrame(9, 15, x + 42, y + 128, 20);
			this.drawNumber(GameData.upgradeTable[this.state.selectedSkill][this.state.expertSteps[this.state.selectedSkill] * 3 + 1] * 1000, x + 60, y + 133, 20);
			this.drawSpriteFrame(29, 19, x + 125, y + 130, 20);
			this.drawNumber(GameData.upgradeTable[this.state.selectedSkill][this.state.expertSteps[this.state.selectedSkill] * 3 + 2], x + 135, y + 133, 20);
		}


		this.drawBevelBox(50, 4, 185, 50, 20);
		this.drawWrappedText(this.graphics, messages[this.state.shopMessage], 50, 4, 180, 50, 0);
		this.drawSpriteFrame(10, 1, 187, 59, Graphics.LEFT | Graphics.TOP);

		// The weapon icon uses the odd frame of its pair when upgradeReady is set.
		this.drawSpriteFrame(9, 18 + state.selectedSkill * 2 - (state.upgradeReady[state.selectedSkill] ? 1 : 0), 15, 73, 20);
		this.drawSpriteFrame(9, (state.chapter == 1) ? 37 : 39, 1, 2, 20);
		this.graphics.setColor(0xFFFFFF);
		if (state.achievement9Received) {
			this.graphics.drawString("子弹: -/-", 110, 243, 20);
		} else {
			this.graphics.drawString("子弹:" + state.bullets + "/" + state.maxBullets, 110, 243, 20);
		}
		this.drawButtonLabels("", "cancel");
		// The expert "open" label needs the base level at 4 or more (skillProgress[selectedSkill * 2] >= 4)
		// while available[selectedSkill] is still clear.
		if (this.state.expertSteps[this.state.selectedSkill] >= 0 && this.state.skillProgress[this.state.selectedSkill * 2] >= 4 && !this.state.available[this.state.selectedSkill]) {
			this.graphics.drawString("开启", 0, this.screenHeight - 2, 36);
		} else if (this.state.upgradeReady[this.state.selectedSkill] && this.state.stateTicks / 2 % 4 != 0) {
			this.graphics.setColor(0xF9EDB1);
			this.graphics.drawString("强化技能", 0, this.screenHeight - 2, 36);
		}
		// The force-upgrade hint needs base level 4 or more, an expert level still below the
		// maximum, available set and upgradeReady clear.
		if (this.state.skillProgress[this.state.selectedSkill * 2] >= 4 && this.state.expertSteps[this.state.selectedSkill] < GameData.upgradeTable[this.state.selectedSkill][0] && this.state.available[this.state.selectedSkill] && !this.state.upgradeReady[this.state.selectedSkill]) {
			this.graphics.drawString("按０键强制升级", this.screenWidth - 20, this.screenHeight - 2, 40);
		}
	}

	/**
	 * Draws the life upgrade text at an offset for the outline passes. skillProgress[14] is the life level.
	 */
	public void drawLifeDescription(int x, int y) {
		this.graphics.drawString("等级：", x + 10, y + 75, 20);
		// Fame is printed only until the life line is maxed.
		if (!this.state.lifeMaxed) {
			graphics.drawString("声望：" + state.experience, x + 148, y + 230, 20);
		}
		if (this.state.skillProgress[14] < 4) {
			// The next level is shown one-based. For example, skillProgress[14] = 0 shows "2" and reads
			// requirementTable[36] and costTable[36].
			this.graphics.drawString("下一等级：" + (this.state.skillProgress[14] + 2), x + 10, y + 110, 20);
			// Life entries follow the seven skills in the five-per-skill tables. Rows 0 to 6 use
			// entries 0 to 34, so life levels 0 to 3 read entries 36 to 39.
			this.graphics.drawString("所需声望：" + GameData.requirementTable[35 + this.state.skillProgress[14] + 1], x + 10, y + 130, 20);
			this.graphics.drawString("效果：提高生命上限！", x + 10, y + 150, 20);
			this.graphics.drawString("花费：" + GameData.costTable[35 + this.state.skillProgress[14] + 1], x + 10, y + 170, 20);
		} else if (this.state.expertSteps[7] < GameData.upgradeTable[7][0]) {
			this.graphics.drawString("强化效果：", x + 10, y + 110, 20);
			this.graphics.drawString("　　　提高生命上限！", x + 10, y + 140, 20);
			this.graphics.drawString("花费：", x + 10, y + 170, 20);
		} else {
			this.graphics.drawString("已达到最高级！", x + 10, y + 110, 20);
		}
	}

	/**
	 * Draws the life upgrade screen. The second pip row is drawn only when lifeMaxed is set.
	 */
	public void paintLifeUpgrade() {
		// Shows base level pips filled up to and including skillProgress[14], an expert pip row,
		// the messages, the health figure and the prices.
		this.drawBoardParts(0, 0, 0, 0);
		this.drawBoardParts(2, 0, state.stateTicks % 16, -6);
		this.drawBoardParts(2, 0, -state.stateTicks % 16, 263);
		for (int row = 0; row < 5; row++) {
			this.drawSpriteFrame(9, 3, 86 + row * 16, 80, 20);
		}
		// Here the break comes after drawing, so level 0 shows one filled pip. The expert row
		// below breaks before drawing and shows exactly expertSteps[7].
		for (int row = 0; row < 5; row++) {
			this.drawSpriteFrame(9, this.state.chapter, 86 + row * 16, 80, 20);
			if (row == this.state.skillProgress[14]) {
				break;
			}
		}
		if (this.state.lifeMaxed) {
			for (int row = 0; row < 5; row++) {
				this.drawSpriteFrame(9, 3, 86 + row * 16, 80 + 15, 20);
			}
			for (int row = 0; row < 5; row++) {
				if (row == this.state.expertSteps[7]) {
					break;
				}
				this.drawSpriteFrame(9, this.state.chapter, 86 + row * 16, 80 + 15, 20);
			}
		}
		// Messages 10 and 11 depend on lifeMaxed; once maxed, both report missing money or medals.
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
				this.state.lifeMaxed ? "你的钱或勋章不够。" : "声望不足，无法升级。",
				this.state.lifeMaxed ? "你的钱或勋章不够。" : "你的钱不够。",
				"可以升级，你又变强了。",
				"已达到最高等级！以后不用来了！"};

		this.drawBevelBox(50, 4, 185, 50, 20);
		this.drawWrappedText(this.graphics, messages[this.state.shopMessage], 55, 4, 180, 50, 0);
		this.drawSpriteFrame(9, this.state.chapterPortrait, 2, 209, 20);
		this.drawBoardParts(7, 0, 0, 208);
		this.fillColorRect(45, 210, 84 * state.player.hitPoints / state.player.maxHitPoints, 13, 0x95CC4A);
		this.drawNumber(state.score, 126, 228, 24);

		this.graphics.setColor(0);

		this.drawLifeDescription(1, 0);
		this.drawLifeDescription(0, 1);
		this.drawLifeDescription(-1, 0);
		this.drawLifeDescription(0, -1);
		this.graphics.setColor(0xFFDD75);
		this.drawLifeDescription(0, 0);

		this.drawSpriteFrame(9, 44, 55, 79, 20);
		this.graphics.setColor(0xFFFFFF);
		this.graphics.drawString(state.player.hitPoints + "/" + state.player.maxHitPoints, 130, 203, 20);

		this.drawSpriteFrame(9, (state.chapter == 1) ? 35 : 38, 1, 2, 20);
		// Expert costs for life come from row 7 with the same three-field layout (expertSteps[7] * 3 + 1
		// and + 2).
		if (this.state.expertSteps[7] < GameData.upgradeTable[7][0] && this.state.lifeMaxed) {
			int x = 15, y = 45;
			this.drawSpriteFrame(9, 15, x + 45, y + 135, 20);
			this.drawNumber(GameData.upgradeTable[7][this.state.expertSteps[7] * 3 + 1] * 1000, x + 62, y + 138, 20);
			this.drawSpriteFrame(29, 19, x + 145, y + 136, 20);
			this.drawNumber(GameData.upgradeTable[7][this.state.expertSteps[7] * 3 + 2], x + 155, y + 138, 20);
			this.drawSpriteFrame(29, 19, 132, 220, 20);
			this.drawNumber(state.bonusScore, 142, 230, 20);
		}
		this.drawButtonLabels("", "cancel");
		// For life, the open label uses cleared[7], and the upgrade label uses upgradeReady[0] and
		// costs[0].
		if (this.state.skillProgress[14] > 0 && !this.state.cleared[7]) {
			graphics.drawString("开启", 0, this.screenHeight - 2, 36);
		} else if (this.state.upgradeReady[0] && this.state.score >= this.state.costs[0] && this.state.stateTicks / 2 % 4 != 0) {
			graphics.setColor(0xF9EDB1);
			graphics.drawString("升级生命", 0, this.screenHeight - 2, 36);
		}

		if (this.state.skillProgress[14] > 0 && this.state.skillProgress[14] < 4 && this.state.cleared[7] && !this.state.upgradeReady[this.state.selectedSkill]) {
			graphics.drawString("按０键强制升级", this.screenWidth - 20, this.screenHeight - 2, 40);
		}

		// Both zero-key hints test upgradeReady[selectedSkill], not upgradeReady[0]. They cover life levels
		// 1..3 and then the expert stage.
		if (this.state.skillProgress[14] >= 4 && this.state.expertSteps[7] < GameData.upgradeTable[7][0] && this.state.cleared[7] && !this.state.upgradeReady[this.state.selectedSkill]) {
			graphics.drawString("按０键强制升级", this.screenWidth - 20, this.screenHeight - 2, 40);
		}
	}

	public void paintTaskBoard()
	{
		// Draws the current card, a sliding incoming card, the area name strip and the task list
		// cursor. With dialogOpen, a two-page detail panel covers them. Task indexes count three
		// taskTexts entries per task: title at index, introduction at index + 1, objective at
		// index + 2. The group is index / 3.
		int slideX = 0;
		int slideY = 0;
		// selectedTask is the task under the cursor. The card being left during a slide is the one
		// at shownTaskCol.
		byte selectedTask = GameData.areaTasks[state.areaIndex][state.activeCol];
		// During a slide, a vertical move uses scrollPos % 16, scaled by 9 px below. A horizontal
		// move uses scrollPos % 8, scaled by 2 px for the board and 12 px for the names.
		if (state.scrollAnimating)
		{
			if (state.verticalSlide) // 纵向滚动
				slideY = state.scrollPos % 16;
			else
				slideX = state.scrollPos % 8;
		}

		drawBoardParts(0, 0, 0, 0); // 背景

		// 当前任务
		graphics.setColor(0xFF0000);
		// The shown card moves by slideY * 9, from 0 to 135 px. The incoming card is placed 160 px
		// above or below it, depending on whether scrollPos is past scrollDest.
		drawTaskDetail(GameData.areaTasks[state.areaIndex][state.shownTaskCol], 0, slideY * 9);
		// 选择/预览任务
		if (state.scrollAnimating && state.verticalSlide)
			drawTaskDetail(selectedTask, 0, (state.scrollPos > state.scrollDest ? 160 : -160) + slideY
					* 9);

		// 前景 云雾
		drawBoardParts(18, 0, -10, 0);
		drawBoardParts(2, 0, state.stateTicks % 16, -9);
		drawBoardParts(2, 0, -state.stateTicks / 2 % 16, 320 - 40);

		drawSpriteFrame(9, 42, 1, 1, 20);// 图标
		drawBevelBox(50, 4, 180, 50, 20);// 说明框体
		graphics.setColor(0);
		// The hint depends on the status of the selected task's group, taskStatus[selectedTask /
		// 3]. A status outside 0 to 4 keeps this default text.
		String content = "\u63095\u952e\u67e5\u770b\u8be6\u60c5\u3002";
		// 按任务状态显示提示
		switch (state.taskStatus[selectedTask / 3])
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

		// Status 1 adds a second hint line at y 26.
		if (state.taskStatus[selectedTask / 3] == 1)
		{
			graphics.drawString("\u5de6\u53f3\u952e\u5207\u6362\u4efb\u52a1\u533a\u57df\uff01",
					50, 26, 20);
		}

		// 背景
		drawBoardParts(13, 0, (slideX) * 2, 82);
		// 地图
		graphics.setColor(highlightColor);
		// Area names are 96 px apart and clipped to a 100 px window centred on centerX. Only the
		// current name, and a neighbour while sliding in, can show. For example, with areaIndex 2
		// and no slide, name 3 sits at centerX + 96, outside the window.
		graphics.setClip(centerX - 50, 0, 100, screenHeight);
		for (int i = 0; i < GameData.areaNames.length; i++)
		{
			drawOutlinedString(
					GameData.areaNames[i],
					centerX + (i - state.areaIndex) * 96 + slideX * 12,
					110,
					i == state.areaIndex ? 0xB9EB41 : 0xFFFFFF,
					i == state.areaIndex ? 0 : 0x888888, 33);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);

		// 左右指示
		if (state.areaIndex != 0)
		{
			// Each arrow is shown only when an area exists on that side, and it blinks off one
			// tick in four.
			if (state.stateTicks % 4 != 0)
				drawSpriteFrame(10, 8, centerX - 65, 96, 24);
		}
		if (state.areaIndex != GameData.areaNames.length - 1)
		{
			if (state.stateTicks % 4 != 0)
				drawSpriteFrame(10, 7, centerX + 65, 96, 20);
		}

		// 任务列表
		drawSpriteFrame(10, 11, 229, 133, 20);
		graphics.setColor(0xF9EDB1);
		if ((state.stateTicks / 3) % 3 != 0)
		{
			// The list cursor moves 14 px per row from y 134, one pixel lower for row 0. It is
			// hidden when (stateTicks / 3) % 3 is 0, which is 3 ticks in every 9.
			graphics.fillRect(229, 134 + 14 * state.activeCol + (state.activeCol == 0 ? 1 : 0),
					3, 14);
		}

		if (state.dialogOpen)
		{
			String[] equipment = { "\u5f92\u624b", "\u624b\u67aa", "\u9152\u74f6",
					"\u6728\u677f", "\u6c34\u7ba1", "\u6d88\u9632\u65a7" };

			// 详情模式
			if (state.taskInfoPage == 0)
			{ // 简介
				drawBevelBox(50, 4, 180, 266, 20);
				// For a weapon-limited task (goal type 2), the introduction plus the weapon note
				// is drawn in red. The introduction alone is then drawn in black over it, so only
				// the appended note stays red.
				if (state.missionGoals[selectedTask / 3][0] == 2)
				{
					drawWrappedText(graphics, GameData.taskTexts[selectedTask + 1]
							+ "|\u6ce8\u610f\uff1a\u53ea\u80fd\u4f7f\u7528"
							+ equipment[state.missionGoals[selectedTask / 3][2]]
							+ "\u6d88\u706d\u654c\u4eba\uff01",
							60, 30, 160, 260, 0xFF0000);
				}
				graphics.setColor(0x000000);
				graphics.drawString("\u4efb\u52a1\u7b80\u4ecb\uff1a", 55, 8, 20);
				drawWrappedText(graphics, GameData.taskTexts[selectedTask + 1], 60, 30, 160,
						260, 0x000000);
			}
			else if (state.taskInfoPage == 1)
			{ // 约定
				// Page 1 shows the objective, clear counts, rewards and the deposit for each
				// difficulty.
				drawBevelBox(50, 4, 180, 180, 20);
				drawBevelBox(50, 187, 180, 83, 2000);

				String[] sDifficulty = { "(\u7b80\u5355", "(\u6b63\u5e38",
						"(\u56f0\u96be" };

				//任务目标
				if(state.missionGoals[selectedTask/3][0] == 2)
				{//限定武器
					graphics.setColor(0xFF0000);
					graphics.drawString("\u4efb\u52a1\u76ee\u6807\uff1a\u9650"+equipment[state.missionGoals[selectedTask/3][2]], 55, 8, 20);
				}
				graphics.setColor(0x000000);
				graphics.setColor(0x000000);
				graphics.drawString("\u4efb\u52a1\u76ee\u6807\uff1a", 55, 8,
						20);
				drawWrappedText(graphics, GameData.taskTexts[selectedTask + 2], 60, 30, 160, 32, 0x000000);

				//完成次数
				{
					// The total sums the three difficulty counters at selectedTask, +1 and +2. The
					// bracket shows the counter for the chosen difficulty, at selectedTask +
					// taskDifficulty.
					graphics.drawString(
							"\u5b8c\u6210\u6b21\u6570\uff1a"
									+ (state.clearsByDifficulty[selectedTask]
											+ state.clearsByDifficulty[selectedTask + 1] + state.clearsByDifficulty[selectedTask + 2])
									+ sDifficulty[state.taskDifficulty] + " " + state.clearsByDifficulty[selectedTask+state.taskDifficulty]
									+ ")", 55, 80, 20);
				}

				// 任务奖励
				graphics.drawString("\u4efb\u52a1\u5956\u52b1\uff1a", 55, 100, 20);
				// 勋章奖励
				if(GameData.medalRewards[selectedTask/3]>0&&state.taskDifficulty==2)
				{
					for (int i = 0; i < GameData.medalRewards[selectedTask / 3]; i++)
						drawSpriteFrame(29, 19, 130 + i * 12, 122, 20);
				}
				graphics.drawString("\u52cb\u7ae0", 78, 122, 20);

				// Rewards are scaled by the difficulty multiplier, in percent: a base of 200 with
				// multiplier 150 shows 300.
				graphics.drawString("\u58f0\u671b+"
						+// 声望
						GameData.taskRewards[(selectedTask / 3) * 4 + 2]
								* GameData.rewardMultipliers[state.taskDifficulty]
								/ 100, 78, 142, 20);
				graphics.drawString(
						"\u91d1\u94b1+"
								+// 金钱
								GameData.taskRewards[(selectedTask / 3) * 4 + 3]
								* GameData.rewardMultipliers[state.taskDifficulty] / 100, 78, 162, 20);

				// 保证金
				int deposit = GameData.taskRewards[(selectedTask / 3) * 4 + 3] * (110) / 100
						- GameData.taskRewards[(selectedTask / 3) * 4 + 3];
				int[] colors = { 0x7DA7D9, 0x605CA8, 0xDD0A0A };
				// The deposit above is the money reward * 110 / 100 minus the reward, which is 10%
				// rounded down: 1000 gives 100, and 995 gives 99. Difficulty i asks for (i + 1)
				// times that, so 100, 200 and 300.
				for (int i = 0; i < 3; i++)
				{
					graphics.setColor(colors[i]);
					// The line for the chosen difficulty blinks out when (stateTicks / 2) % 4 is
					// 0. Lines the player cannot afford are greyed.
					if (i == state.taskDifficulty)
						if (state.stateTicks / 2 % 4 == 0)
							continue;
					if (state.score < deposit * (i + 1))
						graphics.setColor(0x888888);
					graphics.drawString(
							"\u4fdd\u8bc1\u91d1\uff1a"
									+ deposit * (i + 1) + sDifficulty[i] + ")",
							80, 192 + i * 18, 20);
				}

				graphics.setColor(0x000000);
				// The marker sits beside the chosen difficulty, 16 px per level from y 200.
				drawSpriteFrame(9, 16, 55, 200 + state.taskDifficulty * 16, 20);
			}
			// 翻页箭头
			if ((state.stateTicks / 3) % 3 != 2)
			{
				drawSpriteFrame(20, 35, 105, 250, 20);
				drawSpriteFrame(20, 37, 144, 250, 20);
			}
			// 页数
			graphics.drawString(1 + state.taskInfoPage + "/2", 128, 265, 33);
		}
		// OK
		graphics.setColor(0xF9EDB1);
		if (state.dialogOpen)
		{
			String sConfirm = "";
			if (state.taskInfoPage == 1)
			{
				// The accept/refuse label uses difficultyRates, not the 10% base shown in the list
				// above, so the two figures agree only when the rates table matches that scheme.
				int deposit = GameData.taskRewards[(selectedTask / 3) * 4 + 3] * GameData.difficultyRates[state.taskDifficulty] / 100;
				// The left label shows the accept text when score covers the deposit, and a
				// lack-of-money text otherwise.
				sConfirm = (state.score >= deposit) ? "\u63a5\u53d7\u4efb\u52a1"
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
			// Without the panel, the back label shows only while no slide is running.
			graphics.drawString("2,8\u952e\u7ffb\u98755\u952e\u67e5\u770b", centerX, screenHeight - 2,
					33);
			// 返回
			if (!state.scrollAnimating && !state.dialogOpen)
				drawButtonLabels("", "cancel");
		}
	}

	public void paintRestaurant()
	{
		// Item names are on the right, the selected item's description on the left, plus the
		// status block and the shopkeeper line. shopItems[0] holds name and description pairs, so
		// shopItemIndex is even and its description sits at shopItemIndex + 1.
		drawBoardParts(0, 0, 0, 0); // 背景
		// 云雾
		drawBoardParts(2, 0, state.stateTicks % 16, -6);
		drawBoardParts(2, 0, -state.stateTicks % 16, 320 - 40 - 17);

		// 菜单背景
		drawFramedRect(4, 16 + 50, 150, 140, 0x422A16, 0x260F0F,
				4);
		drawFramedRect(157, 16 + 50, 80, 140, 0x422A16, 0x260F0F,
				4);
		// 头像
		drawSpriteFrame(9, state.chapterPortrait, 2, 24 + 185, 20);
		// 状态条
		drawBoardParts(7, 0, 0, 18 + 190);
		// 状态值
		fillColorRect(45, 210,
				21 * 4 * (state.player.hitPoints) / (state.player.maxHitPoints),
				13, 0x95CC4A);
		drawNumber(state.score, 126, 228, 24);

		// 菜单项目
		for (int i = 0; i < GameData.shopItems[0].length; i += 2)
		{
			// Items are 20 px apart (i * 10 with i stepping by 2), and the selected one is
			// highlighted.
			drawOutlinedString(GameData.shopItems[0][i], 195, 68 + i * 10,
					i == state.shopItemIndex ? 0xFDC800 : 0xFFFFFF,
					i == state.shopItemIndex ? 0 : 0x888888, 17);
		}

		// 说明
		drawWrappedText(graphics, GameData.shopItems[0][state.shopItemIndex + 1], 8, 58 + 15, 150,
				140, 0);
		// The description is drawn twice, black one pixel lower-right and then yellow, for a drop
		// shadow.
		drawWrappedText(graphics, GameData.shopItems[0][state.shopItemIndex + 1], 7, 57 + 15, 150,
				140, 0xFDC800);

		String[] dialogue = { "\u60f3\u5403\u70b9\u4ec0\u4e48\uff1f\u4f60\u5e26\u591f\u94b1\u4e86\u5417\uff1f",
				"\u8d8a\u9ad8\u7ea7\u7684\u83dc\u8d8a\u503c\u5f97\u54e6",
				"\u5404\u79cd\u7f8e\u5473\uff0c\u8bf7\u6162\u6162\u6311\u9009\u3002",
				"\u60a8\u4e00\u5b9a\u6709\u72ec\u5230\u7684\u89c1\u89e3\u3002",
				"\u80fd\u591f\u63a5\u5f85\u60a8\u662f\u6211\u7684\u8363\u5e78\uff01",
				"\u4f60\u7684\u94b1\u4e0d\u591f\u3002", "请点餐。" };

		drawBevelBox(50, 4, 185, 50, 20);
		drawWrappedText(graphics, dialogue[state.shopkeeperLine], 55, 4, 180, 50, 0);

		// 头像
		drawSpriteFrame(9, 38, 1, 2, 20);
		// 菜单项目选择时的效果图片
		drawSpriteFrame(9, new byte[] { '1', '2', '/', '0', '.' }[state.shopItemIndex / 2],
				6, 18 + 50, 20);

		graphics.setColor(0xFFFFFF);
		graphics.drawString("\u4e0a\u4e0b\u952e\u9009\u62e9\u7269\u54c1\u79cd\u7c7b", centerX,
				screenHeight - 2, 33);

		graphics.drawString(state.player.hitPoints + "/" + state.player.maxHitPoints, 126+4, 207, 20);

		drawButtonLabels("ok", "cancel");
	}

	public void paintItemShop()
	{
		// Laid out like the restaurant but using shopItems[1]. With achievement9Received, the last
		// name and description pair is left out of the list and the ammunition line reads -/-.
		drawBoardParts(0, 0, 0, 0); // 背景
		// 云雾
		drawBoardParts(2, 0, state.stateTicks % 16, -6);
		drawBoardParts(2, 0, -state.stateTicks % 16, 320 - 40 - 17);

		// 物品背景
		drawFramedRect(4, 16 + 50, 150, 140, 0x422A16, 0x260F0F,
				4);
		drawFramedRect(157, 16 + 50, 80, 140, 0x422A16, 0x260F0F,
				4);
		// 头像
		drawSpriteFrame(9, state.chapterPortrait, 2, 24 + 185, 20);
		// 状态条
		drawBoardParts(7, 0, 0, 18 + 190);
		// 状态值
		fillColorRect(45, 210,
				21 * 4 * (state.player.hitPoints) / (state.player.maxHitPoints), 13, 0x95CC4A);
		drawNumber(state.score, 126, 228, 24);

		// 物品选项，无限子弹时不显示最后一项
		int i = 0;
		if (state.achievement9Received)
		{
			for (i = 0; i < GameData.shopItems[1].length - 2; i += 2)
			{
				drawOutlinedString(GameData.shopItems[1][i], 195, 68 + i * 10,
						i == state.shopItemIndex ? 0xFDC800 : 0xFFFFFF,
						i == state.shopItemIndex ? 0 : 0x888888, 17);
			}
		}
		else
		{
			for (i = 0; i < GameData.shopItems[1].length; i += 2)
			{
				drawOutlinedString(GameData.shopItems[1][i], 195, 68 + i * 10,
						i == state.shopItemIndex ? 0xFDC800 : 0xFFFFFF,
						i == state.shopItemIndex ? 0 : 0x888888, 17);
			}
		}

		// 说明
		drawWrappedText(graphics, GameData.shopItems[1][state.shopItemIndex + 1], 8, 58 + 10, 150,
				140, 0);
		drawWrappedText(graphics, GameData.shopItems[1][state.shopItemIndex + 1], 7, 57 + 10, 150,
				140, 0xFDC800);

		String[] dialogue = { "\u4f60\u8981\u4e70\u6211\u7684\u4e1c\u897f\u5417\uff1f",// 你要买我的东西吗？
				"\u5b50\u5f39\u867d\u7136\u8d35\uff0c\u4f46\u662f\u5f88\u503c\u3002",// 子弹虽然贵，但是很值。
				"\u6211\u53ef\u662f\u8d27\u771f\u4ef7\u5b9e\uff0c\u7ae5\u53df\u65e0\u6b3a\u3002",// 我可是货真价实，童叟无欺。
				"\u60a8\u7adf\u7136\u4f1a\u5230\u6211\u7684\u5e97\u91cc\u6765\uff01",// 您竟然会到我的店里来！
				"\u89c1\u5230\u60a8\u6211\u771f\u662f\u592a\u8363\u5e78\u4e86\uff01",// 见到您我真是太荣幸了！
				"\u4f60\u5e26\u591f\u94b1\u4e86\u5417\uff1f",// 你带够钱了吗？
				"选好了吗？", };

		drawBevelBox(50, 4, 185, 50, 20);
		drawWrappedText(graphics, dialogue[state.shopkeeperLine], 55, 4, 180, 50, 0);

		// 头像
		drawSpriteFrame(9, 42, 1, 2, 20);
		// 效果图片
		drawSpriteFrame(9, new byte[] { 21, 23, 25, 27, 45 }[state.shopItemIndex / 2],
				6, 18 + 50, 20);

		graphics.setColor(0xFFFFFF);
		graphics.drawString("\u4e0a\u4e0b\u952e\u9009\u62e9\u7269\u54c1\u79cd\u7c7b", centerX,
				screenHeight - 2, 33);

		// 子弹数量
		if (state.achievement9Received)
		{
			graphics.drawString("\u5b50\u5f39: -/-",
					126 + 4, 207, 20);
		}
		else
		{
			graphics.drawString("\u5b50\u5f39:"
					+ state.bullets + "/" + state.maxBullets, 126 + 4, 207, 20);
		}

		drawButtonLabels("ok", "cancel");
	}

	// 附加显示函数
	// blockMode: 0 显示分层物件，1 显示其余非阻碍物件，2 显示阻碍物件（不偏移）
	public void drawSprites(int xShift, int yShift, int blockMode)
	{
		// Draws the effect pool in one of three passes. Mode 0 draws effects flagged drawnBehind.
		// Mode 1 draws those neither behind nor over the HUD. Mode 2 draws those flagged
		// drawnOverHud, at raw coordinates. Finished effects are skipped, and any other mode draws
		// nothing.
		if (state.effectPool == null)
			return;

		if (blockMode == 0)
		{
			for (int i = 0; i < state.effectPool.length; i++)
			{
				if ((!state.effectPool[i].done)
						&& (state.effectPool[i].drawnBehind))
				{
					drawEffectFrame(GameData.effectAnimations[state.effectPool[i].effectAnim][state.effectPool[i].frameIndex][0],
							state.effectPool[i].x + xShift, state.effectPool[i].y
									+ yShift, 0);
				}
			}
		}

		if (blockMode == 1)
		{
			for (int i = 0; i < state.effectPool.length; i++)
			{
				if (!state.effectPool[i].done && !state.effectPool[i].drawnOverHud
						&& !state.effectPool[i].drawnBehind)
				{
					drawEffectFrame(GameData.effectAnimations[state.effectPool[i].effectAnim][state.effectPool[i].frameIndex][0],
							state.effectPool[i].x + xShift, state.effectPool[i].y
									+ yShift, 0);
				}
			}
		}

		// 显示阻碍
		if (blockMode == 2)
			for (int i = 0; i < state.effectPool.length; i++)
			{
				if (!state.effectPool[i].done && state.effectPool[i].drawnOverHud)
				{
					drawEffectFrame(GameData.effectAnimations[state.effectPool[i].effectAnim][state.effectPool[i].frameIndex][0],
							state.effectPool[i].x, state.effectPool[i].y, 0);
				}
			}
	}

	public void paintNightclub()
	{
		// Built like the other shops, but the status block is shifted right by delta 75, and the
		// price rows show money and medals for the chosen tier.
		drawBoardParts(0, 0, 0, 0); // 背景
		// 云雾
		drawBoardParts(2, 0, state.stateTicks % 16, -6);
		drawBoardParts(2, 0, -state.stateTicks % 16, 320 - 40 - 17);

		// 菜单背景
		drawFramedRect(4, 16 + 50, 150, 140, 0x422A16, 0x260F0F,
				4);
		drawFramedRect(157, 16 + 50, 80, 140, 0x422A16, 0x260F0F,
				4);
		// 头像 钱
		int delta = 75;
		drawSpriteFrame(9, state.chapterPortrait, 2 + delta, 24 + 185, 20);
		// 状态条
		drawBoardParts(7, 0, 0 + delta, 18 + 190);
		// 状态值
		fillColorRect(45 + delta,
				210,
				21 * 4 * state.player.hitPoints
						/ state.player.maxHitPoints, 13, 0x95CC4A);
		drawNumber(state.score, 128 + delta, 228, 24);
		// 勋章
		drawSpriteFrame(29, 19, 110 + delta, 245, 20);
		drawNumber(state.bonusScore, 120 + delta, 247, 20);

		// 选项
		for (int i = 0; i < GameData.shopItems[2].length; i += 2)
		{
			// Names are always drawn in white; only the outline colour marks the selected one.
			drawOutlinedString(GameData.shopItems[2][i], 195, 68 + i * 10,
					0xFFFFFF, i == state.shopItemIndex ? 0 : 0x888888, 17);
		}

		// 效果图片
		drawSpriteFrame(12, 35 + state.shopItemIndex / 2, 7, 150, 36);

		graphics.setColor(0x000000);
		// The service table holds three levels per column group: effect percent at 0 to 2,
		// quantity at 3 to 5 and medal cost at 6 to 8, indexed by serviceTier.
		String content = GameData.shopItems[2][state.shopItemIndex + 1]
				+ GameData.upgradeCosts[state.shopItemIndex / 2][state.serviceTier] + "%";
		// 后两项显示速度说明
		String[] speeds = { "\u4e0e\u6301\u6728\u677f\u65f6\u76f8\u540c", "\u8f83\u5feb", "\u6700\u5feb" };
		// Items from index 4 onward, the third pair and after, describe speed per tier instead of
		// a percentage.
		if (state.shopItemIndex > 3)
			content = GameData.shopItems[2][state.shopItemIndex + 1] + speeds[state.serviceTier];

		drawWrappedText(graphics, content, 8, 58 + 15 + 88, 150, 140, 0);
		drawWrappedText(graphics, content, 7, 57 + 15 + 88, 150, 140, 0xFDC800);

		// 数量
		drawBevelBox(5, 210, 70, 50, 1000);
		drawSpriteFrame(29, 13 + state.shopItemIndex / 2, 6, 212, 20);
		drawSpriteFrame(9, 15, 18, 210, 20);
		// Quantity is at column 3 + serviceTier and the medal cost at 6 + serviceTier of the same
		// row, so tier 1 reads columns 4 and 7.
		drawNumber(GameData.upgradeCosts[state.shopItemIndex / 2][3 + state.serviceTier], 37, 213, 20);

		drawSpriteFrame(29, 19, 20, 236, 20);
		drawNumber(GameData.upgradeCosts[state.shopItemIndex / 2][6 + state.serviceTier], 35, 238, 20);

		// 说明
		String[] dialogue = { "\u7a77\u5c0f\u5b50\u6765\u8fd9\u91cc\u505a\u4ec0\u4e48\uff1f", // 穷小子来这里做什么？
				"\u4e0d\u540c\u7684\u5c0f\u59d0\uff0c\u6548\u679c\u4e5f\u4f1a\u4e0d\u540c\u3002", // 不同的小姐，效果也会不同。
				"\u60f3\u548c\u54ea\u4f4d\u5c0f\u59d0\u804a\u5929\uff1f\u6211\u5e2e\u4f60\u5b89\u6392\u54df\u3002", // 想和哪位小姐聊天？我帮你安排哟。
				"\u6b22\u8fce\u60a8\u7684\u5230\u6765\uff0c\u8bf7\u60a8\u5c3d\u5174\u3002", // 欢迎您的到来，请您尽兴。
				"\u554a\uff0c\u60a8\u6765\u4e86\uff0c\u6211\u771f\u662f\u53d7\u5ba0\u82e5\u60ca\u3002", // 啊，您来了，我真是受宠若惊。
				"\u4f60\u7684\u94b1\u6216\u52cb\u7ae0\u4e0d\u591f\uff1f", // 你的钱或勋章不够？
				"\u60a8\u4e0d\u60f3\u770b\u770b\u522b\u4eba\u5417\uff1f " }; // 您不想看看别人吗？

		drawBevelBox(50, 4, 185, 50, 20);
		drawWrappedText(graphics, dialogue[state.shopkeeperLine], 55, 4, 180, 50, 0);

		// 小姐
		for (int i = 0; i < state.bonusLevels.length; ++i)
		{
			if (state.bonusLevels[i] >= 0)
				drawSpriteFrame(29, 13 + i, 3 + 0 + delta + i * 12, 258,
						20);
		}

		// 翻页箭头
		byte[] bounce = { 1, 2, 3, 2 };
		// The arrows bracket the selected row, 20 px per item pair from y 70, and bob on the usual
		// 1, 2, 3, 2 cycle.
		drawSpriteFrame(20, 35, 170 - bounce[state.stateTicks % bounce.length],
				70 + state.shopItemIndex / 2 * 20, 20);
		drawSpriteFrame(20, 37, 215 + bounce[state.stateTicks % bounce.length], 70 + state.shopItemIndex
				/ 2 * 20, 20);

		// OK
		graphics.setColor(0xFFFFFF);
		graphics.drawString("\u5de6\u53f3\u952e\u9009\u62e9\u6d88\u8d39\u7b49\u7ea7", centerX,
				screenHeight - 2, 33);
		// 头像
		drawSpriteFrame(9, 38, 1, 2, 20);

		drawButtonLabels("ok", "cancel");
	}

	public void paintHelp()
	{
		// The header shows the first four characters of the page's first text. The remaining
		// entries of helpPages[currentPage] are listed 20 px apart.
		drawBoardParts(0, 0, 0, 0); // 背景
		// 前景 云雾
		drawBoardParts(2, 0, state.stateTicks % 16, -9);
		drawBoardParts(2, 0, -state.stateTicks % 16, 320 - 40 - 17);

		// 对话框体
		drawSpriteFrame(9, 43, 1, 2, 20);
		drawBevelBox(50, 4, 185, 50, 20);
		// substring(0, 4) throws StringIndexOutOfBoundsException when that text has fewer than
		// four characters.
		String sTmp = GameData.helpTexts[GameData.helpPages[state.currentPage][0]]
				.substring(0, 4);
		drawWrappedText(graphics, sTmp, 55, 4, 180, 50, 0);
		graphics.drawString("" + (state.currentPage + 1) + "/"
				+ GameData.helpPages.length, 200, 50, 40);

		// 翻页箭头
		drawSpriteFrame(20, 35, 165, 35, 20);
		drawSpriteFrame(20, 37, 210, 35, 20);

		for (int i = 1; i < GameData.helpPages[state.currentPage].length; i++)
		{
			drawOutlinedString(GameData.helpTexts[GameData.helpPages[state.currentPage][i]], 4, 40 + i * 20,
					0x71B0D4, 0, 20);
		}

		drawButtonLabels("", "cancel");
	}

	public void loadImageGroup(int index)
	{
		// The slot is cleared before loading, so if loadImages throws, the group reads as unloaded
		// (isGroupUnloaded returns true) rather than keeping the old frames.
		images[index] = null;
		// Resource files are named by group number. The 7 is the amount loadImages subtracts from
		// every data byte.
		Image[] frames = loadImages("/data/pic/" + index + ".png", 7);
		// A file with a single image is stored as a new one-element array, except group 1, which
		// keeps the array as returned. If loadImages returns null after a read error,
		// frames.length throws NullPointerException and the slot stays null.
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
				// Groups 13 to 17 record every frame's width in imageWidths[index - 13] for tile
				// culling, so each of their frames must be non-null here.
				int slot = index - 13;
				imageWidths[slot] = new short[images[index].length];
				for (int i = 0; i < imageWidths[slot].length; i++)
					imageWidths[slot][i] = (short) images[index][i].getWidth();
			}
		}
	}

	void sliceImage(int division, Image img) // 按数据表切分图像
	{
		// Cuts one source image into a group. Row j of GameData.modules[division] gives x, y,
		// width and height, and each rectangle becomes its own image with no transform. Any frames
		// the group held before are replaced.
		int loops = GameData.modules[division].length; // 分割数量
		images[division] = new Image[loops];

		for (int j = 0; j < loops; j++)
		{
			// The fix is written into the shared GameData.modules table on every pass of the
			// loop, so every later slice of group 21 also sees a height of 9 for its first
			// rectangle, not just this call.
			if (division == 21)
				GameData.modules[21][0][3] = 9; // 修正高度
			// Image.createImage with a region copies the pixels, so the source image can be
			// dropped once the group is built.
			images[division][j] = Image.createImage(img, GameData.modules[division][j][0],// 数据块
					GameData.modules[division][j][1], GameData.modules[division][j][2],
					GameData.modules[division][j][3], 0);
		}
	}

	public void releaseImageGroup(int group)
	{
		// Drops the whole group and requests collection; isGroupUnloaded then reports the slot as
		// free.
		images[group] = null;
		collectGarbage();
	}

	public void releaseImageGroups( int groups[] )
	{
		// Every listed group is released before collectGarbage runs, so collectGarbage never sees a
		// half-released list.
		for( int i = 0; i < groups.length; i++ )
			images[groups[i]] = null;
		collectGarbage();
	}

	public void releaseImageFrames( int group, int frames[] )
	{
		// Only single frames are released; the group array itself stays, so isGroupUnloaded still
		// reports false for it.
		for( int i = 0; i < frames.length; i++ )
			images[group][frames[i]] = null;
	}

	public boolean isGroupUnloaded( int group )
	{
		// A null group means the slot is free or has been released by releaseImageGroup or
		// releaseImageGroups; loaded groups return false.
		return images[group] == null;
	}

	public boolean isFrameUnloaded( int group, int frame )
	{
		// The group must already be loaded, or this indexing throws a
		// NullPointerException.
		return images[group][frame] == null;
	}

	public void onByte()
	{
		// This callback only sets active; nothing shown here clears it again.
		active = true;
	}

	private Image[] loadImages(String cls, int i) {
		// Reads a packed image file: a 4-byte big-endian image count, one 4-byte big-endian length
		// per image, then all image data back to back with every byte stored i higher than its
		// real value. Returns null when the resource cannot be read or an image cannot be decoded.
		byte[] p = new byte[4];
		byte[] n = new byte[4];
		int[] m = null;
		byte[] b = null;
		Image[] images = null;
		try {
			// getResourceAsStream returns null for a missing resource. The read below then throws,
			// which is caught and returns null.
			InputStream is = getClass().getResourceAsStream(cls);
			for (int i1 = 0; i1 < 4; i1++) {
				p[i1] = (byte)is.read();
			}

			// For example, header bytes 00 00 00 03 give an array of three images and 12 length
			// bytes to read next.
			images = new Image[bytesToInt(p[0], p[1], p[2], p[3])];
			n = new byte[images.length * 4];
			m = new int[images.length];
			for (int i1 = 0, length = n.length; i1 < length; i1++) {
				n[i1] = (byte)is.read();
			}
			int k = 0;
			for (int i1 = 0; i1 < m.length; i1++) {
				m[i1] = bytesToInt(n[i1*4], n[i1*4+1], n[i1*4+2], n[i1*4+3]);
				k += m[i1];
			}
			b = new byte[k];
			for (int i1 = 0, length = b.length; i1 < length; i1++) {
				// k, the sum of the image lengths, sizes the buffer. Each byte is lowered by i and
				// cut back to a byte, wrapping mod 256: a stored 5 with i = 7 becomes -2, the byte
				// 0xFE.
				b[i1] = (byte)(is.read() - i);
			}

			is.close();
			is = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		int t = 0;
		try {
			for (int i1 = 0; i1 < m.length; i1++) {
				// Images are decoded from consecutive slices of one buffer. t is the running
				// start, so image n begins after the lengths of images 0 to n - 1.
				images[i1] = Image.createImage(b, t, m[i1]);
				t += m[i1];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return images;
	}

	public int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
		// Combines four bytes big-endian, first byte highest. Negative bytes are first lifted into
		// 0..255, so (0, 0, 1, -1) gives 256 + 255 = 511.
		int i = b0;
		if (i < 0) {
			i += 256;
		}
		int j = b1;
		if (j < 0) {
			j += 256;
		}
		int k = b2;
		if (k < 0) {
			k += 256;
		}
		int l = b3;
		if (l < 0) {
			l += 256;
		}
		return (i << 24) + (j << 16) + (k << 8) + l;
	}

	public void drawButtonLabels(String ok, String cancel) {
		// The left label is drawn only when ok is the same object as the literal "ok", which holds
		// for literal arguments because Java interns them; it uses frame 10 of set 10, anchored
		// BOTTOM|LEFT. The right label accepts any non-empty, non-null text, using frame 9 for
		// "cancel" and frame 10 otherwise, anchored BOTTOM|RIGHT.
		if (ok != "" && ok != null && ok == "ok") {
			drawSpriteFrame(10, (ok == "ok") ? 10 : 9, 0, screenHeight, 36);
		}
		if (cancel != "" && cancel != null) {
			 drawSpriteFrame(10, (cancel == "cancel") ? 9 : 10, screenWidth, screenHeight, 40);
		}
	}

	public void drawOutlinedString(String s, int x, int y, int textColor, int outlineColor, int anchor) {
		// Draws the text four times, one pixel left, up, right and down, in the outline colour,
		// then once in place. The graphics colour is left at textColor.
		graphics.setColor(outlineColor);
		graphics.drawString(s, x - 1, y, anchor);
		graphics.drawString(s, x, y - 1, anchor);
		graphics.drawString(s, x + 1, y, anchor);
		graphics.drawString(s, x, y + 1, anchor);
		graphics.setColor(textColor);
		graphics.drawString(s, x, y, anchor);
	}

	void drawWrappedText(final Graphics g, final String s, final int x,
			final int y, final int w, final int max, final int color) {

		// The layout is monospaced: every character advances 18 px whatever its glyph width, and
		// lines are font.getHeight() apart. Each line starts indented by half of w % 18, which
		// centres the grid; '|' starts a new line.
		final int charWidth = 18;
		final int h = this.font.getHeight();
		int x2 = x + w % charWidth / 2;
		int y2 = y;
		g.setColor(color);
		final char[] charArray = s.toCharArray();
		// throws on an empty string
		final char firstChar = charArray[0];
		for (final char c : charArray) {
			if (c == '|') {
				x2 = x + w % charWidth / 2;
				y2 += h;
			} else {
				g.drawChar(c, x2, y2, 20);
				x2 += charWidth;
				// A line wraps once the next position passes x + w - 18. With w = 180, characters
				// go at x, x + 18, …, x + 162; the next position, x + 180, wraps, so 10 characters
				// fit per line. With w = 170, 170 % 18 = 8, so each line starts 4 px in.
				if (x2 > x + w - charWidth) {
					x2 = x + w % charWidth / 2;
					y2 += h;
				}
			}
		}
	}

	void drawShadowedWrappedText(final Graphics g, final String s,
			final int x, final int y, final int w, final int max,
			final int outlineColor, final int textColor) {
		// Same layout as drawWrappedText, but with a fixed 20 px line height and a one-pixel
		// outline around each character, which means five draws per character.
		final int charWidth = 18;
		final int lineHeight = 20;
		int x2 = x + w % charWidth / 2;
		int y2 = y;
		final char[] charArray = s.toCharArray();
		// throws on an empty string
		final char firstChar = charArray[0];
		for (final char c : charArray) {
			if (c == '|') {
				x2 = x + w % charWidth / 2;
				y2 += lineHeight;
			} else {
				g.setColor(outlineColor);
				g.drawChar(c, x2 - 1, y2, 20);
				g.drawChar(c, x2, y2 - 1, 20);
				g.drawChar(c, x2 + 1, y2, 20);
				g.drawChar(c, x2, y2 + 1, 20);
				g.setColor(textColor);
				g.drawChar(c, x2, y2, 20);
				x2 += charWidth;
				if (x2 > x + w - charWidth) {
					x2 = x + w % charWidth / 2;
					y2 += lineHeight;
				}
			}
		}
	}

	public void drawBackdrop() {
		// Row fadeStep of nn gives the y of the top curtain's lower edge and of the bottom
		// curtain's upper edge. The top curtain fills 200 px above its edge and the bottom one 300
		// px below. 32 px edge images are tiled along both.
		int[][] nn = {
			{0, this.screenHeight}, // 0
			{0, this.screenHeight}, // 1
			{0, this.screenHeight}, // 2
			{0, this.screenHeight}, // 3
			{130-76, 123+50}, // 4
			{2*56, 2*56}, // 5
			{57*2, 57*2}, // 6
			{55*2+1, 55*2+1}, // 7
			{57*2, 57*2}, // 8
			{55*2+1, 55*2+1}, // 9
			{2*56, 2*56}, // 10
			{2*56, 2*56}, // 11
			{2*56, 2*56}, // 12
			{42*2+1, 61+62}, // 13
			{29*2+5, 56+98}, // 14
			{2*19+2, 10+175}, // 15
			{10, 10+240}, // 16
		};
		// Steps 0 to 3 put the edges at 0 and screenHeight, so nothing is visible. From step 5 to
		// 12 both edges sit between rows 112 and 115. Steps 13 to 16 pull them apart again, and
		// step 17 onward draws nothing.
		if (this.state.fadeStep < nn.length) {
			this.graphics.setColor(0x260f0f);
			this.graphics.fillRect(0, nn[this.state.fadeStep][0] - 200, this.screenWidth, 200);
			this.graphics.fillRect(0, nn[this.state.fadeStep][1], this.screenWidth, 300);
			// screenWidth / 32 + 1 tiles cover the width; a 240 px screen takes 8 tiles, 256 px.
			for(int i = 0; i < this.screenWidth / 32 + 1; ++i) {
				// The top edge is anchored BOTTOM|LEFT (36) so it hangs above its y. The bottom
				// edge is anchored TOP|LEFT (20) so it hangs below its y.
				this.graphics.drawImage(this.topCurtainEdge, i * 32, nn[this.state.fadeStep][0], 36);
				this.graphics.drawImage(this.bottomCurtainEdge, i * 32, nn[this.state.fadeStep][1], 20);
			}
		}
	}

	public void advanceTransition() {
		// Advances one step per call while transitionMode is positive and a Graphics exists. Step
		// 10 switches transitionMode to 2. Past step 30 the transition ends and fadeStep is reset
		// to -1, so the next transition begins at step 0.
		if (this.state.transitionMode > 0 && this.graphics != null) {
			this.state.fadeStep++;
			if (this.state.fadeStep == 10) {
				this.state.transitionMode = 2;
			}
			if (this.state.fadeStep > 30) {
				this.state.transitionMode = 0;
				this.state.fadeStep = -1;
				return;
			}
			this.drawBackdrop();
		}
	}

	public void paintBlackjack() {
		// With helpShown, a help page is drawn instead and the method returns. Otherwise it draws
		// the faces, the bet highlight, the win markers, both hands, the prompt with its two
		// answers, the bet, the money and the hand totals.
		drawBoardParts(0, 0, 0, 0);
		if(this.state.helpShown) {
			drawBoardParts(2, 0, (this.state.stateTicks % 16), -9);
			drawBoardParts(2, 0, (-this.state.stateTicks % 16), 263);
			drawSpriteFrame(9, 10+33, 1, 2, 20);
			drawBevelBox(50, 4, 185, 50, 20);
			drawWrappedText(this.graphics, GameData.helpTexts[GameData.helpPages[this.state.cardHelpPage][0]], 50, 4, 185, 50, 0x000000);
			this.graphics.drawString( (this.state.cardHelpPage + 1) + "/" + GameData.helpPages.length, 50+150, 50, 40);
			drawSpriteFrame(20, 25+10, 165, 35, 20);
			drawSpriteFrame(20, 27+10, 210, 35, 20);
			for(int i = 1; i < GameData.helpPages[this.state.cardHelpPage].length; ++i) {
				drawOutlinedString(GameData.helpTexts[GameData.helpPages[this.state.cardHelpPage][i]], 4, 40 + i * 20, 0x71b0d4, 0x000000, 20);
			}
			this.drawButtonLabels("ok", "");
			return;
		}

		int offsetX = 0;
		int offsetY = 0;
		this.drawBoardParts(2, 0, (this.state.stateTicks % 16), -34);
		drawBoardParts(2, 0, (this.state.stateTicks / 2 % 16), 94);
		drawBoardParts(2, 0, (-this.state.stateTicks / 2 % 16), 60);
		drawBoardParts(2, 0, (-this.state.stateTicks % 16), 263);
		// The dealer face is anchored TOP|RIGHT at the right edge, and the player face TOP|LEFT at
		// x 2.
		drawSpriteFrame(12, this.state.dealerFace, this.screenWidth, 68, 24);
		drawSpriteFrame(12, this.state.playerFace, 2, 69, 20);
		offsetX += 10;
		offsetY += 60;
		graphics.setColor(0x0ff00000);

		// Red highlight for the chosen bet, moving 28 px per betLevel from y 187. setColor uses
		// only the low 24 bits of the value above.
		graphics.fillRect(offsetX+52, offsetY+127+this.state.betLevel*28, 49, 19);

		drawBoardParts(8, 0, -110, -100);
		drawSpriteFrame(9, this.state.chapterPortrait, 5, 192, 20);
		// Markers stop at markerCount or at winStreak, whichever is reached first.
		for (int i = 0; i < this.state.markerCount && i != this.state.winStreak; ++i) {
			drawSpriteFrame(9, this.state.chapter, offsetX + 129 + i*16, offsetY + 129, 20);
		}
		drawBevelBox(95, 73, 144, 50, 20);

		String[] prompts = {
			"是否教学?", "请选择筹码。",
			"是否叫牌?", "你赢了,要继续吗?",
			"你输了,重来?", "好强哦!陪陪我?",
		};

		String[][] answers = new String[][] {
				{"是", "否"}, {"开局", "离开"},
				{"叫牌", "开牌"}, {"继续", "放弃"},
				{"嗯", "离开"}, {"好", "……"},
		};

		if(this.state.cardRoundStage == 1) drawSpriteFrame(9, 10+6, offsetX + 36, offsetY + 132 + this.state.betLevel*17, 20);
		for (int i = 0; i < 5; ++i) {
			// Cards are numbers with suit = card / 13 and rank = card % 13, so card 27 is suit 2,
			// rank 1. -1 marks an empty slot: it is drawn face down for the player and skipped for
			// the dealer.
			if (this.state.handCards[i] == -1) {
				drawSpriteFrame(12, 0, offsetX + 10 + 116 + i*17, offsetY + 146, 20);
			} else {
				drawCard(this.state.handCards[i] / 13, this.state.handCards[i] % 13, offsetX + 10 + 116 + i*17, offsetY + 145);
			}

		}
		for (int i = 0; i < 5; ++i) {
			if (this.state.dealerHand[i] != -1) {
				drawCard(this.state.dealerHand[i] / 13, this.state.dealerHand[i] % 13, 126 + i*17, 132);
			}
		}

		graphics.setColor(0);
		// pendingAction (0 to 5) picks the prompt and its two answers. The cursor moves 65 px per
		// choice from x 134.
		if(this.state.promptChoice >= 0) {
			this.graphics.drawString(prompts[this.state.pendingAction], 97, 74, 20);
			this.graphics.drawString(answers[this.state.pendingAction][0], 55+80, 94, 20);
			this.graphics.drawString(answers[this.state.pendingAction][1], 200, 94, 20);
			drawSpriteFrame(9, 10+6, 134+this.state.promptChoice*65, 102, 24);
		}
		if(this.state.currentBet > 0) {
			this.drawSpriteFrame(9, 10+23, 140+offsetX, offsetY+110, 20);
			this.drawNumber(this.state.currentBet, offsetX+222, offsetY+112, 24);
		}
		this.drawNumber(this.state.score, offsetX+223, offsetY +185, 24);
		this.graphics.setColor(0xf9edb1);

		// Hand totals appear from round stage 2. Stage 7 shows the full-win text instead of the
		// streak, which is otherwise displayed as winStreak - 1.
		if(this.state.cardRoundStage > 1) this.graphics.drawString("我方点数：" + this.state.handValue(this.state.handCards) + "  庄家点数：" + this.state.handValue(this.state.dealerHand), this.centerX, 0, 17);
		if(this.state.cardRoundStage > 0) {
			if(this.state.cardRoundStage == 7) {
				this.graphics.drawString("全胜！", 5, this.screenHeight, 36);
			} else {
				this.graphics.drawString("连胜次数：" + (this.state.winStreak - 1), 5, this.screenHeight, 36);
			}
		}
		this.graphics.drawString("帮助", this.screenWidth, this.screenHeight, 40);
	}

	private void drawNumber(int value, int x, int y, int anchor) {
		// Draws an integer with digit sprites from set 9. A character's frame is its code minus
		// 43, so '0' gives frame 5, '9' frame 14 and '-' frame 2. Digits are 9 px apart, with one
		// extra pixel per three places counted from the far end. Anchors 24 and 40 lay the number
		// out leftward from x; 20 and 36 lay it out rightward. Any other anchor draws nothing.
		String s = Integer.toString(value);
		int n = s.length() - 1;
		switch(anchor) {
		case 24:
		case 40:
			for(int i = n; i >= 0; --i) {
				// Right-aligned, "1234" puts 4 at x, 3 at x - 9, 2 at x - 18, and 1 at x - 28 (27
				// plus the extra pixel).
				this.drawSpriteFrame(9, s.charAt(i) - 10 - 33, x - (n - i)*9 - (n-i)/3, y, anchor);
			}
			break;
		case 20:
		case 36:
			for(int i = 0; i <= n; ++i) {
				// Left-aligned, "1234" puts 1 at x - 1, 2 at x + 9, 3 at x + 18 and 4 at x + 27.
				// Here the extra pixel shifts the leading digits left.
				this.drawSpriteFrame(9, s.charAt(i) - 10 - 33, x+(i)*9-(n-i)/3, y, anchor);
			}
			break;
		}

	}

	private void drawBevelBox(int x, int y, int w, int h, int tailOffset) {
		// A speech box with rounded corners in three layers (white, dark, light), each made of two
		// overlapping rectangles. A small stepped tail points left from around row y + tailOffset
		// - 3. Callers pass 1000 or 2000 to put the tail below the screen.
		this.graphics.setColor(0xffffff);
		int y2 = y+tailOffset;
		this.graphics.fillRect(x-2, 1+y-2, 2+w+2, h+2);
		this.graphics.fillRect(x-2+1, y-2, w+2, h+2+2);
		this.graphics.fillRect(x-2-1, y2-3-2, 1, 5);
		this.graphics.fillRect(x-2-2, y2-3-1, 1, 4);
		this.graphics.fillRect(x-2-3, y2-3, 1, 3);
		this.graphics.fillRect(x-2-4, y2-3+1, 1, 2);
		this.graphics.fillRect(x-2-5, y2-3+2, 1, 1);
		this.graphics.setColor(0x260f0f);
		this.graphics.fillRect(x-1, y, w+2, h);
		this.graphics.fillRect(x, y-1, w, h+2);
		this.graphics.fillRect(x-2, y2-3-2, 1, 4);
		this.graphics.fillRect(x-2-1, y2-3-1, 1, 3);
		this.graphics.fillRect(x-2-2, y2-3, 1, 2);
		this.graphics.fillRect(x-2-3, y2-3+1, 1, 1);
		this.graphics.setColor(0xf9edb1);
		this.graphics.fillRect(x, y+1, w, h-2);
		this.graphics.fillRect(x+1, y, w-2, h);
		this.graphics.fillRect(x-1, y2-3-2, 1, 3);
		this.graphics.fillRect(x-2, y2-3-1, 1, 2);
		this.graphics.fillRect(x-3, y2-3, 1, 1);

	}

	private void drawLeftTailBubble(int x, int y, int w, int h, int tailOffset) {
		// The same three-layer box, with a left tail built from nested triangles of 5, 4 and 3
		// rows. Each layer is shifted so the outline shows around the fill.
		this.graphics.setColor(0xffffff);
		int y2 = y+tailOffset;
		this.graphics.fillRect(x-2, 1+y-2, 2+w+2, h+2);
		this.graphics.fillRect(x-2+1, y-2, w+2, h+2+2);
		drawTailTriangle(x-2-5, y2, 4+1, 0xffffff, 24);
		this.graphics.setColor(0x260f0f);
		this.graphics.fillRect(x-1, y, w+2, h);
		this.graphics.fillRect(x, y-1, w, h+2);
		drawTailTriangle(x-2-3, y2+1, 3+1, 0x260f0f, 24);
		this.graphics.setColor(0xf9edb1);
		this.graphics.fillRect(x, y+1, w, h-2);
		this.graphics.fillRect(x+1, y, w-2, h);
		drawTailTriangle(x-2-1, y2+2, 2+1, 0xf9edb1, 24);
	}

	private void drawRightTailBubble(int x, int y, int w, int h, int tailOffset) {
		// Mirrors drawLeftTailBubble, with the tail on the right edge built from bottom-anchored
		// triangles.
		this.graphics.setColor(0xffffff);
		int y2 = y+tailOffset;
		this.graphics.fillRect(x-2, 1+y-2, 2+w+2, h+2);
		this.graphics.fillRect(x-2+1, y-2, w+2, h+2+2);
		drawTailTriangle(x+(w+2), y2, 4+1, 0xffffff, 36);
		this.graphics.setColor(0x260f0f);
		this.graphics.fillRect(x-1, y, w+2, h);
		this.graphics.fillRect(x, y-1, w, h+2);
		drawTailTriangle(x+(w+2)-1, y2, 3+1, 0x260f0f, 36);
		this.graphics.setColor(0xf9edb1);
		this.graphics.fillRect(x, y+1, w, h-2);
		this.graphics.fillRect(x+1, y, w-2, h);
		drawTailTriangle(x+(w+2)-2, y2, 2+1, 0xf9edb1, 36);
	}

	private void drawTailTriangle(int x, int y, int n, int color, int anchor) {
		// Draws a right triangle from n one-pixel rows. Anchor 20 puts the widest row at the top
		// with left edges aligned; 24 puts it at the top with right edges aligned at x + n; 36 at
		// the bottom, left-aligned; 40 at the bottom, right-aligned. With n = 3 and anchor 20 the
		// rows are 3, 2 and 1 px wide. Other anchors only set the colour.
		this.graphics.setColor(color);
		switch(anchor) {
		case 20:
			for(int i = n-1; i >= 0; --i) {
				this.graphics.fillRect(x, y+i, n-i, 1);
			}
			break;
		case 24:
			for(int i = n-1; i >= 0; --i) {
				this.graphics.fillRect(x+i, y+i, n-i, 1);
			}
			break;
		case 36:
			for(int i = n-1; i >= 0; --i) {
				this.graphics.fillRect(x, y+n-i-1, n-i, 1);
			}
			break;
		case 40:
			for(int i = n-1; i >= 0; --i) {
				this.graphics.fillRect(x+i, y+n-i-1, n-i, 1);
			}
			break;
		}

	}

	private void drawActorFrame(int group, int frameSet, int x, int y, int frame) {
		// Each piece of the frame is [module, transform, dx, dy, image set], cut from frame 0 of
		// its set. x is shifted by dx mirrored through facingTable, and the transform is XORed
		// with the facing's mirror bit. For dx = 10, frameSet 0 draws at x + 10 and frameSet 1 at
		// x - 10, with the mirror bit toggled and the anchor swapped. frameSet must be 0 or 1.
		for (int i = 0; i < GameData.npcFrames[group][frame].length; ++i) {
			this.drawSpriteRegion(GameData.npcFrames[group][frame][i][4], GameData.npcFrames[group][frame][i][0],
					x - GameData.npcFrames[group][frame][i][2] * this.facingTable[frameSet][2],
					y + GameData.npcFrames[group][frame][i][3], this.transformAnchors[frameSet][GameData.npcFrames[group][frame][i][1]],
					this.transforms[GameData.npcFrames[group][frame][i][1]]
							^ this.facingTable[frameSet][0]);
		}
	}

	private void drawPropFrame(int frameSet, int x, int y, int index) {
		// Uses the same piece layout as drawActorFrame, with index selecting the row in
		// GameData.propFrames.
		for(int i = 0; i < GameData.propFrames[index].length; ++i) {
			this.drawSpriteRegion(GameData.propFrames[index][i][4], GameData.propFrames[index][i][0],
					x - GameData.propFrames[index][i][2] * this.facingTable[frameSet][2],
					y + GameData.propFrames[index][i][3], this.transformAnchors[frameSet][GameData.propFrames[index][i][1]],
					this.transforms[GameData.propFrames[index][i][1]] ^ this.facingTable[frameSet][0]);
		}

	}

	private void drawEffectFrame(int group, int x, int y, int index) {
		// Effects add dx without mirroring it, though facingTable[index][0] is still XORed into
		// the transform. Every call in this class passes index 0.
		for(int i = 0; i < GameData.effectFrames[group].length; ++i) {
			this.drawSpriteRegion(GameData.effectFrames[group][i][4], GameData.effectFrames[group][i][0],
					x + GameData.effectFrames[group][i][2],
					y + GameData.effectFrames[group][i][3], this.transformAnchors[index][GameData.effectFrames[group][i][1]],
					this.transforms[GameData.effectFrames[group][i][1]] ^ this.facingTable[index][0]);
		}
	}

	private void drawAreaFrame(int group, int frame, int x, int y, int mode) {
		// Area pieces are whole images rather than module regions: field 4 is the group and field
		// 0 the frame, placed at the offset in fields 2 and 3 with a TOP|LEFT anchor.
		for (int i = 0; i < GameData.areaFrames[group][frame].length; ++i) {
			this.graphics.drawImage(
					this.images[GameData.areaFrames[group][frame][i][4]][GameData.areaFrames[group][frame][i][0]],
					x + GameData.areaFrames[group][frame][i][2], y + GameData.areaFrames[group][frame][i][3], 20);
		}
	}

	private void drawImageSet(final Animator[] array, final int offsetX, final int offsetY) {
		// Each animator's current frame number is looked up in areaAnimations by group, variant
		// and frameIndex. A null array draws nothing.
		if (array != null) {
			for (int i = 0; i < array.length; ++i) {
				this.drawAreaFrame(array[i].group, GameData.areaAnimations[array[i].group][array[i].variant][array[i].frameIndex][0], array[i].x + offsetX, array[i].y + offsetY, 0);
			}
		}
	}

	private void drawMovers(byte[] array, int offsetX, int offsetY) {
		// Draws each listed prop id through drawMover; a null array draws nothing.
		if (array != null) {
			for (int i = 0; i < array.length; ++i) {
				this.drawMover(array[i], offsetX, offsetY);
			}
		}
	}

	private void drawMover(int index, int offsetX, int offsetY) {
		// Ids index state.itemList, whose elements are Movers. Inactive movers are skipped, and
		// reverse is used as the facing row.
		Mover pai = (Mover) this.state.itemList.elementAt(index);
		if (pai.active) {
			this.drawPropFrame(pai.reverse, pai.x + offsetX, pai.y + offsetY,
					GameData.propAnimations[pai.propRow][pai.frameIndex][0]);
		}
	}

	private void drawBoardParts(final int set, final int frameSet, final int x, final int y) {
		// Boards are piece lists drawn as sprite frames with TOP|LEFT anchors. With frameSet 0,
		// each piece lands at x + dx.
		for (int i = 0; i < GameData.boardParts[set].length; ++i) {
			drawSpriteFrame(
					GameData.boardParts[set][i][4],
					GameData.boardParts[set][i][0], x
							- GameData.boardParts[set][i][2] * this.facingTable[frameSet][2],
					y + GameData.boardParts[set][i][3], 20);
		}
	}

	private void drawCard(final int suit, final int rank, final int x, final int y) {
		// The card's board set follows the suit, set = suit + 9, so suit 0 uses set 9.
		for (int set = suit + 9, i = 0; i < GameData.boardParts[set].length; ++i) {
			// Piece 2 shows the rank: its frame is base + 12 - rank, so rank 1 takes base + 11.
			final int frame = (i != 2) ? GameData.boardParts[set][i][0] : (12 - rank + GameData.boardParts[set][i][0]);
			drawSpriteFrame(
					GameData.boardParts[set][i][4],
					frame,
					x - GameData.boardParts[set][i][2] * this.facingTable[0][2], y
							+ GameData.boardParts[set][i][3], 20);
		}
	}

	private void fillColorRect(final int x, final int y, final int width, final int height, final int color) {
		// Leaves the graphics colour set to color.
		this.graphics.setColor(color);
		this.graphics.fillRect(x, y, width, height);
	}

	private void drawActiveSprites() {
		// Draws the map markers that are not finished. This is called while the city map
		// translation is active, so positions are map coordinates.
		if (this.state.menuMarkers != null) {
			for (int i = 0; i < this.state.menuMarkers.length; ++i) {
				if (!this.state.menuMarkers[i].done) {
					drawEffectFrame(GameData.effectAnimations[this.state.menuMarkers[i].effectAnim][this.state.menuMarkers[i].frameIndex][0], this.state.menuMarkers[i].x, this.state.menuMarkers[i].y, 0);
				}
			}
		}
	}

	private void drawFramedRect(int x, int y, int w, int h, int borderColor, int fillColor,  int content) {
		// A frame with cut corners: two overlapping rectangles in the border colour, then two
		// inset ones in the fill colour. content 0 draws a sprite inside and content 2 draws board
		// 0, clipped 3 px in; other values draw only the frame.
		this.graphics.setColor(borderColor);
		this.graphics.fillRect(x + 1, y, w - 2, h);
		this.graphics.fillRect(x, y + 1, w, h - 2);

		this.graphics.setColor(fillColor);
		this.graphics.fillRect(x + 2, y + 1, w - 4, h - 2);
		this.graphics.fillRect(x + 1, y + 2, w - 2, h - 4);

		this.graphics.setClip(x+3, y+3, w-6, h-6);
			if(content == 0) this.drawSpriteFrame(10, 13, 25+5+5, 131, 20);
			else if(content == 2) this.drawBoardParts(0, 0, 0, 0);
		this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
	}

	public void drawTaskDetail(int taskIndex, int x, int y) {
		// The clip band from y 127 to 279 keeps a sliding card from drawing over the header and
		// footer. The box tail is placed 2000 px down, outside the band.
		int group = taskIndex / 3;

		// Card background
		graphics.setClip(0, 127, screenWidth, 153);
		drawBevelBox(x + 33, y + 129, 190, 145, 2000);
		graphics.setClip(0, 127, screenWidth, 153);

		graphics.setColor(0x000000);

		// Task number and title
		if (state.taskClears[35] > 0 || state.taskStatus[group] != 4) {
			// The title is hidden only while the group is in state 4 and taskClears[35] is zero.
			// Group numbers under 10 get a leading zero, so group 3 prints as "№03".
			graphics.drawString("№" + (group < 10 ? "0" : "") + group + "" + GameData.taskTexts[taskIndex], 39 + x, 133 + y, 20);
		}

		// States 0 and 4 show unlock conditions instead of the objective and rewards.
		if (state.taskStatus[group] != 0 && state.taskStatus[group] != 4) {
			// Task objective
			if (state.missionGoals[group][0] == 2) {
				graphics.setColor(0xff0000);
				graphics.drawString("任务目标：限", 39 + x, 151 + y, 20);
				// The sprite frame is chosen by missionGoals[group][2], stepping by two frames
				// from frame 17. A value of 1 picks frame 19.
				drawSpriteFrame(9, 17 + state.missionGoals[group][2] * 2, 39 + 111 + x, 151 - 5 + y, 20);
			}
			graphics.setColor(0x000000);
			graphics.drawString("任务目标：", 39 + x, 151 + y, 20);
			// The objective text is always the entry two places after the title in taskTexts.
			drawWrappedText(graphics, GameData.taskTexts[taskIndex + 2], x + 39, y + 169, 183 - 13, 32, 0);

			// Rewards
			if (state.activeMission < 0) {
				// Without an active mission, base rewards are shown. With one, they are scaled by
				// the current difficulty's multiplier.
				graphics.drawString("声望+" + GameData.taskRewards[group * 4 + 2], 39 + 3 + x, 210 + y, 20);
				graphics.drawString("金钱+" + GameData.taskRewards[group * 4 + 3], 39 + 3 + x, 228 + y, 20);
			} else {
				graphics.drawString("声望+" + (GameData.taskRewards[group * 4 + 2] * GameData.rewardMultipliers[state.difficulty] / 100), 39 + 3 + x, 210 + y, 20);
				graphics.drawString("金钱+" + (GameData.taskRewards[group * 4 + 3] * GameData.rewardMultipliers[state.difficulty] / 100), 39 + 3 + x, 228 + y, 20);
			}
		} else {
			// Unlock conditions
			graphics.drawString("开启条件：", 39 + x, 151 + y, 20);
			// taskRewards holds four values per group: the fame needed to unlock at group * 4, the
			// difficulty icon count at + 1, and the fame and money rewards at + 2 and + 3. Rule 1
			// lists the story conditions (group 0 omits the previous-story line), rule 4 requires
			// all story tasks, and other rules only the fame threshold.
			if (GameData.taskUnlockRules[group] == 1 && group != 0) {
				graphics.drawString("完成上个主线任务！", 39 + 6 + x, 151 + 18 + y, 20);
				graphics.drawString("完成本区支线任务！", 39 + 6 + x, 151 + 39 + y, 20);
				graphics.drawString("声望达到" + GameData.taskRewards[group * 4], 39 + 6 + x, 151 + 59 + y, 20);
			} else if (GameData.taskUnlockRules[group] == 1 && group == 0) {
				graphics.drawString("完成本区支线任务！", 39 + 6 + x, 151 + 18 + y, 20);
				graphics.drawString("声望达到" + GameData.taskRewards[group * 4], 39 + 6 + x, 151 + 39 + y, 20);
			} else if (GameData.taskUnlockRules[group] == 4) {
				graphics.drawString("完成所有主线任务！", 39 + 6 + x, 151 + 18 + y, 20);
			} else {
				graphics.drawString("声望达到" + GameData.taskRewards[group * 4], 39 + 6 + x, 151 + 18 + y, 20);
			}
		}

		// Difficulty rating
		graphics.drawString("任务难度：", 39 + x, 250 + y, 20);
		// taskRewards[group*4+1] sets how many icons are drawn, spaced 16 pixels apart.
		for (int i = 0; i < GameData.taskRewards[group * 4 + 1]; i++) {
			drawSpriteFrame(9, state.chapter, 39 + 81 + i * 16 + x, 250 + 5 + y, 20);
		}

		// Task state text
		if (state.taskStatus[group] == 1 && state.taskClears[group] > 0) {
			// taskStateColors and taskStateLabels are indexed by task state, so both must have an entry for
			// every state value that can occur.
			graphics.setColor(taskStateColors[state.taskStatus[group]]);
			graphics.drawString("完成", 183 + 39 + x, 136 - 4 + y, 24);
			graphics.drawString("" + state.taskClears[group] + "次", 183 + 39 + x, 156 - 4 + y, 24);
		}
		// This if/else overwrites the "完成" text drawn just above at the same anchor. When state 2
		// is paired with missionRunning false, "准备中" is drawn; otherwise the hint for the state is
		// drawn.
		if (state.taskStatus[group] == 2 && !state.missionRunning) {
			graphics.setColor(taskStateColors[state.taskStatus[group]]);
			graphics.drawString("准备中", 183 + 39 + x, 136 - 4 + y, 24);
		} else {
			graphics.setColor(taskStateColors[state.taskStatus[group]]);
			graphics.drawString(taskStateLabels[state.taskStatus[group]], 183 + 39 + x, 136 - 4 + y, 24);
		}

		// Difficulty labels
		if (state.activeMission >= 0) {
			String[] difficulties = {"(简单)", "(正常)", "(困难)"};
			// difficulty must be in the range 0 to 2 to index this array. It also indexes
			// rewardMultipliers.
			drawOutlinedString(difficulties[state.difficulty], 183 + 39 + x, 154 - 4 + y, 11927318, 0, 24);
		}

		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public void onJump() {
	}

	public void paintChapterList() {
		// stageLayouts rows are [header text index, line indexes…]. The header goes in the bubble
		// and the lines are listed 20 px apart.
		drawBoardParts(0, 0, 0, 0);

		drawBoardParts(2, 0, state.stateTicks % 16, -9);
		drawBoardParts(2, 0, -state.stateTicks % 16, 272 - 9);

		drawSpriteFrame(9, state.chapter == 1 ? 35 : 38, 1, 2, 20);
		drawBevelBox(50, 4, 185, 50, 20);
		drawWrappedText(graphics, GameData.stageNames[GameData.stageLayouts[state.chapterListPage][0]], 55, 4, 183 - 13, 50, 0);

		int chapters = GameData.stageLayouts[state.chapterListPage].length - 1;
		for (int i = 1; i <= chapters; i++) {
			drawOutlinedString(GameData.stageNames[GameData.stageLayouts[state.chapterListPage][i]], 4, 40 + i * 20, 7450836, 0, 20);
		}

		graphics.setColor(0xF9EDB1);
		// The last page shows the clear label instead of a counter. Otherwise pages 0 and 1 both
		// show 1, and later pages show their own number out of stageLayouts.length - 2. With six
		// pages, for example, page 3 shows 3/4.
		if (state.chapterListPage == GameData.stageLayouts.length - 1) {
			graphics.drawString("通关", 0, screenHeight - 2, 36);
		} else {
			int num = state.chapterListPage;
			if (state.chapterListPage < 2) {
				num = 1;
			}
			// "/N" is left-anchored at centerX and the number right-anchored there, so the two
			// meet at the centre.
			graphics.drawString("/" + (GameData.stageLayouts.length - 2), centerX, screenHeight - 40, 20);
			graphics.drawString(num + "", centerX, screenHeight - 40, 24);
			byte[] shake = {1, 2, 3, 2};
			drawSpriteFrame(20, 35, centerX - 48 - shake[state.stateTicks % shake.length],
					screenHeight - 35, 20);
			drawSpriteFrame(20, 37, centerX + 40 + shake[state.stateTicks % shake.length],
					screenHeight - 35, 20);
		}

		drawButtonLabels("", "cancel");
	}

	public void paintMessage() {
		// The background is the cutscene, the game, or nothing for conversations 86 and 87 outside
		// a cutscene. Over it go the speaker header, the current line and possibly the line before
		// it, an optional choice marker, and the soft key labels.
		byte unitType = state.conversationId;
		byte slotIndex = state.conversationLine;

		// Unit types 86 and 87 skip paintGame, but only when the map is not showing.
		if (state.inCutscene) {
			paintCutscene();
		} else if (unitType != 86 && unitType != 87) {
			paintGame();
		}

		drawBoardParts(2, 0, state.stateTicks % 16, -9);
		drawBoardParts(2, 0, -state.stateTicks % 16, 272 - 9);

		graphics.setColor(0xFFFFFF);
		String[] speakerNames = {"杰克", "", "", "佣兵", "女教官", "火炮", "萨姆", "萨姆", "小头目"};

		// Column 4 of a unit row marks whether the speaker header is drawn, and column 3 picks the
		// portrait. A value of -2 selects the fixed advice layout; a positive value indexes both
		// speakerNames and portraitFrames.
		if (GameData.messageTable[unitType][4] == 0) {
			// Header for the player's side: the chapter portrait and speaker name 0.
			drawSpriteFrame(9, state.chapterPortrait, 12, 1, 20);
			graphics.drawString(speakerNames[0], 50, 0, 20);
		}
		if (GameData.messageTable[unitType][3] == -2) {
			graphics.drawString("妻子的忠告", centerX, 5, 17);
			graphics.drawString("奥黛丽", screenWidth - 10, screenHeight - 2, 40);
			drawSpriteFrame(9, 43, screenWidth - 10 - 10, screenHeight - 30, 40);
		} else if (GameData.messageTable[unitType][3] > 0) {
			// Portrait 5 shows a placeholder name until taskAvailable (a main task's named npcs) is set.
			if (GameData.messageTable[unitType][3] == 5 && !state.taskAvailable) {
				graphics.drawString("特种兵", screenWidth - 50, screenHeight - 2, 40);
			} else {
				graphics.drawString(speakerNames[GameData.messageTable[unitType][3]],
						screenWidth - 10, screenHeight - 2, 40);
			}
			drawSpriteFrame(9, GameData.portraitFrames[GameData.messageTable[unitType][3]],
					screenWidth - 10 - 2, screenHeight - 25, 40);
		}

		// Line ids are signed: positive ids go in the top bubble and the rest in the bottom
		// bubble.
		drawDialogue(GameData.messageTable[unitType][slotIndex]);

		// From slot 6 on, the previous line is also drawn when its id and the current one have
		// opposite signs (product not above 0), so a reply appears together with the line before
		// it. For example, previous 120 and current -121 give a negative product, so both bubbles
		// show.
		if (slotIndex - 5 > 0 && GameData.messageTable[unitType][slotIndex - 1] * GameData.messageTable[unitType][slotIndex] <= 0) {
			drawDialogue(GameData.messageTable[unitType][slotIndex - 1]);
		}

		// Only these conversation and line pairs show the choice marker, which moves 73 px per
		// choice from x 93.
		if (state.conversationId == 21 && GameData.messageTable[unitType][slotIndex] == 124 ||
			state.conversationId == 34 && GameData.messageTable[unitType][slotIndex] == 165 ||
			state.conversationId == 82 && GameData.messageTable[unitType][slotIndex] == 214 ||
			state.conversationId == 83 && GameData.messageTable[unitType][slotIndex] == 215 ||
			state.conversationId == 84 && GameData.messageTable[unitType][slotIndex] == 216 ||
			state.conversationId == 85 && GameData.messageTable[unitType][slotIndex] == 218 ||
			state.conversationId == 86 && GameData.messageTable[unitType][slotIndex] == 220 ||
			state.conversationId == 87 && GameData.messageTable[unitType][slotIndex] == 222) {
			drawSpriteFrame(9, 16, 93 + state.conversationChoice * 73, 58, 24);
		}

		// The ok label blinks off every fourth tick; cancel is always shown.
		drawButtonLabels(state.stateTicks % 4 == 0 ? "" : "ok", "cancel");
	}

	private void drawDialogue(short dialogueId) {
		// Positive ids draw in the top bubble with a left tail. Zero or negative ids draw in the
		// bottom bubble with a right tail using text -dialogueId, so id 0 shows dialogTexts[0] at
		// the bottom.
		if (dialogueId > 0) {
			drawLeftTailBubble(56, 34, 180, 65, 10);
			drawWrappedText(graphics, GameData.dialogTexts[dialogueId], 58, 36, 180 - 5, 50, 2494223);
		} else {
			drawRightTailBubble(8, 240, 170, 65, 30);
			drawWrappedText(graphics, GameData.dialogTexts[-dialogueId], 10, 244, 170 - 8, 50, 2494223);
		}
	}

	public void paintCutscene() {
		// Draws the layers of cutsceneStage at the camera offset without culling, the actors for
		// cutscene type 1, the HUD bars, and for type 0 the page text with counter and arrows.
		clearScreen();

		int offsetX = state.cameraX;
		int offsetY = state.cameraY - 56;
		byte stage = state.cutsceneStage;
		// The image set comes from entry [3] of the first tile of layer 0. All tiles of this
		// stage are drawn from that set.
		short imageSet = GameData.mapTiles[stage][0][0][3];

		for (int layer = 0; layer < GameData.layerFlags[stage].length; layer++) {
			if (GameData.layerFlags[stage][layer] != 0) {
				for (int tile = 0; tile < GameData.mapTiles[stage][layer].length; tile++) {
					// Tile field 5 chooses between a plain draw and a transformed region draw
					// using transforms[2]. Fields 1 and 2 are offsets, and field 4 is the frame.
					if (GameData.mapTiles[stage][layer][tile][5] == 0) {
						graphics.drawImage(images[imageSet][GameData.mapTiles[stage][layer][tile][4]],
								GameData.mapTiles[stage][layer][tile][1] + offsetX,
								GameData.mapTiles[stage][layer][tile][2] + offsetY, 20);
					} else {
						drawImageRegion(imageSet, GameData.mapTiles[stage][layer][tile][4],
								GameData.mapTiles[stage][layer][tile][1] + offsetX,
								GameData.mapTiles[stage][layer][tile][2] + offsetY, 20,
								transforms[2]);
					}
				}
			}
			// Actors are drawn right after layer 2 so that later layers are drawn over them.
			if (state.cutsceneType == 1 && layer == 2) {
				for (int walker = 0; walker < state.sceneWalkers.length; walker++) {
					drawActorFrame(state.sceneWalkers[walker].form, state.sceneWalkers[walker].dirSign,
							state.sceneWalkers[walker].x + offsetX, state.sceneWalkers[walker].y + offsetY,
							GameData.npcAnimations[state.sceneWalkers[walker].form][state.sceneWalkers[walker].state][state.sceneWalkers[walker].frameIndex][0]);
				}
			}
		}

		// The HUD bar image is tiled at top and bottom as in paintHud, but without the gauges.
		for (int col = 0; col < 4; col++) {
			graphics.drawImage(hudBarImage, col * 63, 1, 20);
			graphics.drawImage(hudBarImage, col * 63, screenHeight, 36);
		}

		if (state.cutsceneType == 0) {
			for (int i = 0; i < state.pageLines[state.scenePages[state.menuFrame][state.currentPage]].length; i++) {
				drawOutlinedString(GameData.skillNames[state.pageLines[state.scenePages[state.menuFrame][state.currentPage]][i]],
						4, 60 + i * 20, 7450836, 0, 20);
			}
			drawBoardParts(2, 0, state.stateTicks % 16, -8);
			drawBoardParts(2, 0, -state.stateTicks % 16, 272 - 9);
			graphics.setColor(0xF9EDB1);
			graphics.drawString((state.currentPage + 1) + "/" + (state.lastPage + 1),
					centerX, screenHeight - 40, 17);
			byte[] shake = {1, 2, 3, 2};
			drawSpriteFrame(20, 35, centerX - 48 - shake[state.stateTicks % shake.length],
					screenHeight - 35, 20);
			drawSpriteFrame(20, 37, centerX + 40 + shake[state.stateTicks % shake.length],
					screenHeight - 35, 20);
		} else if (state.cutsceneType == 1) {
			drawBoardParts(2, 0, state.stateTicks % 16, -28);
			drawBoardParts(2, 0, -state.stateTicks % 16, screenHeight - 20);
		}

		drawButtonLabels("", "cancel");
	}

	public void paintTrainingBoard() {
		// Built like paintTaskBoard. Cards are addressed by shownTraining * 3 or trainingCursor *
		// 3 into trainingTexts, and the info panel has an introduction page and a goal page with
		// fixed rewards.
		int jitter = 0;
		int offset = 0;
		int base = state.shownTraining * 3;
		if (state.scrollAnimating) {
			if (state.verticalSlide) {
				offset = state.scrollPos % 16;
			} else {
				jitter = state.scrollPos % 8;
			}
		}

		drawBoardParts(0, 0, 0, 0);

		graphics.setColor(0xFF0000);
		drawTrainingCard(base, 0, offset * 9);
		if (state.scrollAnimating && state.verticalSlide) {
			// While sliding, the incoming card is drawn 160 pixels above or below, depending on
			// which side of scrollDest the cursor is.
			drawTrainingCard(state.trainingCursor * 3, 0, (state.scrollPos > state.scrollDest ? 160 : -160) + offset * 9);
		}

		drawBoardParts(18, 0, -10, 0);

		drawBoardParts(2, 0, state.stateTicks % 16, -9);
		drawBoardParts(2, 0, -state.stateTicks / 2 % 16, 280);
		drawSpriteFrame(9, 42, 1, 1, 20);
		drawBevelBox(50, 4, 180, 50, 20);
		graphics.setColor(0x000000);
		String hint = "按5键查看详情。";
		// Once the training under the cursor has been completed at least once, the hint changes to
		// the text about finishing all trainings.
		if (state.trainingCounts[state.trainingCursor] > 0) {
			hint = "离开需完成全部训练";
		}
		graphics.drawString(hint, 55, 6, 20);

		drawBoardParts(13, 0, jitter * 2, 80 + 2);
		graphics.setColor(highlightColor);
		drawOutlinedString("教学训练", centerX, 110, 12184385, 0, 33);

		drawSpriteFrame(10, 11, 229, 133, 20);
		graphics.setColor(0xF9EDB1);
		// Cursor rows are 12 px apart from y 136, with row 7 one pixel higher.
		if (state.trainingCursor == 7) {
			graphics.fillRect(229, 135 + 12 * state.trainingCursor, 3, 12);
		} else {
			graphics.fillRect(229, 136 + 12 * state.trainingCursor, 3, 12);
		}

		if (state.trainingInfoOpen) {
			drawBevelBox(50, 4, 180, 266, 20);
			if (state.trainingInfoPage == 0) {
				graphics.setColor(0x000000);
				graphics.drawString("教学简介：", 50 + 5, 4 + 4, 20);
				drawWrappedText(graphics, GameData.trainingTexts[base + 1], 50 + 10, 4 + 26, 180 - 20, 260, 0);
			} else if (state.trainingInfoPage == 1) {
				graphics.setColor(0x000000);
				graphics.drawString("教学目标：", 50 + 5, 4 + 4, 20);
				drawWrappedText(graphics, GameData.trainingTexts[base + 2], 50 + 10, 4 + 26, 180 - 20, 32, 0);
				// base / 3 equals shownTraining, so this count belongs to the card on display.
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
			graphics.drawString((state.trainingInfoPage + 1) + "/2", 50 + 78, 266 - 1, 33);
		}

		drawSpriteFrame(9, 37, 1, 2, 20);

		graphics.setColor(0xFFFFFF);
		// The bottom hint changes with the info panel. The back label is drawn only while neither
		// a slide nor the panel is active.
		graphics.drawString(state.trainingInfoOpen ? "按5键继续 右软键返回" : "上下键切换训练！", centerX, screenHeight - 2, 33);
		if (!state.scrollAnimating && !state.trainingInfoOpen) {
			drawButtonLabels("", "cancel");
		}
	}

	public void drawTrainingCard(int index, int x, int y) {
		// Draws the title number, goal text, fixed rewards, one level icon and the clear count.
		// index / 3 gives the number shown, so index 6 is card 2.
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
		// The level icon's x is fixed at 136 and ignores the x argument, while its y follows the
		// slide.
		drawSpriteFrame(9, state.chapter, 136, 245 + y, 20);

		if (state.trainingCounts[group] > 0) {
			graphics.setColor(0xFF);
			graphics.drawString("完成", 183 + 39 + x, 131 + 1 + y, 24);
			graphics.drawString("" + state.trainingCounts[group] + "次", 183 + 39 + x, 151 + 1 + y, 24);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	protected void drawSpriteRegion(int set, int index, int x, int y, int anchor, int transform) {
		// The module [x, y, w, h] from GameData.modules[set][index] is cut from frame 0 of the
		// group and drawn with the given transform and anchor. The group must be loaded, or
		// images[set] is null.
		graphics.drawRegion(images[set][0], GameData.modules[set][index][0], GameData.modules[set][index][1],
				GameData.modules[set][index][2], GameData.modules[set][index][3], transform, x, y, anchor);
	}

	protected void drawImageRegion(int set, int frame, int x, int y, int anchor, int transform) {
		// Draws a whole frame image rather than a module, so a transform such as the mirror
		// applies to the entire tile.
		graphics.drawRegion(images[set][frame], 0, 0, images[set][frame].getWidth(), images[set][frame].getHeight(), transform, x, y, anchor);
	}

	public void drawSpriteFrame(int set, int index, int x, int y, int anchor) {
		// Same as drawSpriteRegion but with no transform; most fixed interface pieces are drawn
		// through this.
		graphics.drawRegion(images[set][0], GameData.modules[set][index][0], GameData.modules[set][index][1],
				GameData.modules[set][index][2], GameData.modules[set][index][3], 0, x, y, anchor);
	}

	public void paintPurchaseMenu() {
		// Five rows 50 px apart, greyed rows for unavailable items, the selected row redrawn in
		// the highlight colour, and its description at the bottom.
		drawBoardParts(0, 0, 0, 0);

		drawBoardParts(2, 0, state.stateTicks % 16, -20);
		drawBoardParts(2, 0, -state.stateTicks % 16, screenHeight - 30);
		drawSpriteFrame(9, 43, 1, 2, 20);
		drawBevelBox(40, 18, 180, 20, 20);

		String[] menuItems = {"购买回血饮料", "购买金钱", "购买勋章", "购买无限子弹", "返回基地"};
		graphics.setColor(0x000000);
		graphics.drawString("购买菜单", centerX, 20, 17);

		graphics.setColor(0xF9EDB1);
		// Each row draws board 13 as its background and the item name 40 px left of the centre.
		for (int i = 0; i < menuItems.length; i++) {
			drawBoardParts(13, 0, 0, 50 + 50 * i);
			graphics.drawString(menuItems[i], centerX - 40, 50 + 5 + 50 * i, 20);
		}

		// Any training count still at zero, a mission above 0, or stage 1 greys out the return
		// item.
		if (state.trainingsLeft() || state.activeMission > 0 || state.stageIndex == 1) {
			graphics.setColor(0x888888);
			graphics.drawString(menuItems[4], centerX - 40, 50 + 5 + 50 * 4, 20);
		}
		if (state.achievement9Received) {
			graphics.setColor(0x888888);
			graphics.drawString(menuItems[3], centerX - 40, 50 + 5 + 50 * 3, 20);
		}

		// The selected item is drawn last, so it shows the highlight colour even when it was
		// greyed out above.
		graphics.setColor(11927318);
		graphics.drawString(menuItems[state.optionCursor], centerX - 40, 50 + 5 + 50 * state.optionCursor, 20);

		graphics.setColor(11184891);
		String[] descriptions = {"生命25%以下自动补血", "游戏内通用货币", "夜总会及专家强化必备用品",
			"永久获得无限子弹", "返回佣兵基地"};
		// The last description is replaced to name the base for the current chapter.
		if (state.chapter == 1) {
			descriptions[4] = "返回佣兵基地";
		} else {
			descriptions[4] = "返回黑帮基地";
		}
		graphics.drawString(descriptions[state.optionCursor], centerX, screenHeight - 2, 33);

		drawButtonLabels("ok", "cancel");
	}

	public void paintOfferDetail() {
		// Shows up to two bonus rows (money and medals), the offer text and the price lines for
		// state.eventKey. Offer 11 uses its own layout.
		clearScreen();
		// 显示当前付费项目的说明、额外赠品和资费
		final String[] offerTexts = new String[] { "立即让角色满血复活！", "永久开启当前区域和区域内全部任务。",
				"立即开启本能力全部升级上限！", "立即开启本强化能力全部升级上限！",
				"正版激活！永久开启监狱区和区域内全部任务。开放自由城，特许在城中自由行动！",
				"立即使本能力提升一级!", "立即开启生命等级全部升级上限！", "立即获得回血饮料，累计恢复可达30000点生命值！（生命低于25%时自动补充损失血量，可反复购买）",
				"立即获得金钱10000。", "立即获得10枚勋章，勋章是夜总会和专家强化的必备道具。", "永久获得无限子弹！从此纵横自由城！",
				"立即传送回基地,收取金钱100。" };
		drawBevelBox(5, 4, screenWidth - 10, screenHeight - 30, 2000);
		byte drawOffset = 0;
		// rewardAmounts holds two entries per offer, at eventKey * 2 and eventKey * 2 + 1. For
		// offer 3 these are entries 6 and 7. A zero entry hides that bonus row.
		if (GameData.rewardAmounts[state.eventKey * 2 + 0] > 0) {
			// Each bonus row shown moves the next one 18 px down. The money value is stored in
			// thousands, so an entry of 10 shows 10000.
			drawSpriteFrame(9, 15, 12, 158 + drawOffset * 18, 20);
			drawNumber(GameData.rewardAmounts[state.eventKey * 2 + 0] * 1000, 30,
					160 + drawOffset * 18 + 4, 20);
			drawOffset++;
		}
		if (GameData.rewardAmounts[state.eventKey * 2 + 1] > 0) {
			drawSpriteFrame(29, 19, 12, 162 + drawOffset * 18, 20);
			drawNumber(GameData.rewardAmounts[state.eventKey * 2 + 1], 30,
					160 + drawOffset * 18 + 4, 20);
			drawOffset++;
		}
		// Offer 11 has no separators or price lines; its text is placed lower and the left key
		// label changes.
		if (state.eventKey != 11) {
			drawWrappedText(graphics, offerTexts[state.eventKey], 5, 6,
					screenWidth - 10, 55, 0);
			graphics.fillRect(10, screenHeight - 200, screenWidth - 20, 1);
			graphics.fillRect(10, screenHeight - 80, screenWidth - 20, 1);
			graphics.drawString("额外获赠：", 8, screenHeight - 190, 20);
			// Offers 4 and 10 take two messages at twice the price. paintSmsStatus follows the same rule
			// with achievementCounts.
			if (state.eventKey == 4 || state.eventKey == 10) {
				graphics.drawString("资费4元（需发短信2条）", 8, screenHeight - 70, 20);
			} else {
				graphics.drawString("资费2元（需发短信1条）", 8, screenHeight - 70, 20);
			}
			graphics.drawString("不含通信费", 8, screenHeight - 52, 20);
		} else {
			drawWrappedText(graphics, offerTexts[state.eventKey], 5, 100,
					screenWidth - 10, 55, 0);
		}
		graphics.setColor(0xF9EDB1);
		if (state.eventKey != 11) {
			graphics.drawString("发送", 0, screenHeight - 2, 36);
		} else {
			graphics.drawString("回基地", 0, screenHeight - 2, 36);
		}
		graphics.drawString("返回", screenWidth, screenHeight - 2, 40);
	}

	public void paintSmsStatus() {
		clearScreen();
		// reportState 1 to 3 picks the status line; other values leave all three lines empty.
		graphics.setColor(0xF9EDB1);
		String[] promptLines = new String[] { "", "", "" };
		// reportState状态定义：1-发送中，2-发送失败，3-发送成功
		if (state.reportState == 1) {
			promptLines[0] = "短信发送中！";
			promptLines[1] = "";
			promptLines[2] = "";
		}
		if (state.reportState == 2) {
			promptLines[0] = "短信发送失败！";
			promptLines[1] = "";
			promptLines[2] = "";
		}
		if (state.reportState == 3) {
			promptLines[0] = "短信发送成功！";
			promptLines[1] = "";
			promptLines[2] = "";
		}

		// 项目4和10需要发送2条短信
		if (state.eventKey == 4 || state.eventKey == 10) {
			// 已发送条数未到2条时，提示继续发送
			if (state.reportState == 3 && state.achievementCounts[state.eventKey] != 2) {
				// For offers 4 and 10, a successful send while achievementCounts is not yet 2
				// replaces the success line with a prompt to send the second message, and shows
				// the ok label.
				promptLines[0] = "您已经花费了2元，只需";
				promptLines[1] = "再发送1条短信即可购买";
				promptLines[2] = "成功，是否发送？";
			}
			if (state.reportState == 3 && state.achievementCounts[state.eventKey] == 2) {
				promptLines[0] = "短信发送成功！";
				promptLines[1] = "";
				promptLines[2] = "";
			}
			if (state.reportState == 3 && state.achievementCounts[state.eventKey] != 2) {
				drawButtonLabels("ok", "cancel");
			}
		}
		for (int lineIndex = 0; lineIndex < promptLines.length; lineIndex++) {
			graphics.drawString(promptLines[lineIndex], centerX,
					40 + lineIndex * 18, 33);
		}
		// Cancel is shown in every state except while sending.
		if (state.reportState != 1) {
			drawButtonLabels("", "cancel");
		}
	}

	public void openMoreGames() {
		// Asks the platform to open a web page. Any failure is ignored, and the game exits either
		// way.
		try {
			midlet
					.platformRequest("http://3g.qq.com/forward.jsp?from=kjavagame&bid=4");
		} catch (Exception ex) {
		}
		state.exitGame();
	}

	// 输入框绘制
	public void drawInputField(String label, int x, int y) {
		// The label sits at (x, y), with a white 150 x 20 box 36 px to its right. The entered
		// number is clipped to the box.
		graphics.setColor(0xFFFFFF);
		graphics.drawString(label, x, y, 20);

		graphics.fillRect(x + 36, y, 150, 20);
		graphics.setClip(x + 36, y, 151, 21);
		graphics.setColor(0x000000);

		// 当数字过多时，需要修改数字显示位置，逐渐向左移动
		if (state.qqNumber.length() <= 14) {
			graphics.drawString(state.qqNumber, x + 36, y + 3, 20);
		} else {
			// Past 14 characters, the text shifts 6 px left per extra character so the end stays
			// visible; 17 characters shift it 18 px.
			int indent = state.qqNumber.length() - 14;
			graphics.drawString(state.qqNumber, x + 36 - indent * 6, y + 3, 20);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public void openArena() {
		// Follows the same pattern as openMoreGames, opening a different page, and exits
		// afterwards even if the request fails.
		try {
			midlet
					.platformRequest("http://g.3g.qq.com/g/s?aid=g_arenaIndex&selectedTask=gamefile");
		} catch (Exception ex) {
		}
		state.exitGame();
	}

	public void drawPointsPage() {
		// Total points are divided by 100 with integer division, so 1250 shows 12. The fixed
		// description lines follow.
		drawOutlinedString(
				"您当前的积分是:" + (state.totalPoints / 100), centerX, 80, 0x93E0FF, 0, 33);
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
		// Fixed scoring rules, one line every 20 px from y 65.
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

	public void paintMissionScores() {
		// Four tabs chosen by pointsTab 0 to 3. Tab 0 shows this mission's points and the totals;
		// the others delegate to drawPointsPage, drawLoginPage and drawRulesPage. Other values
		// draw only the common frame and counter.
		drawBoardParts(0, 0, 0, 0);
		drawBoardParts(2, 0, state.stateTicks % 16, -9);
		drawBoardParts(2, 0, -state.stateTicks % 16, 263);
		drawSpriteFrame(9, 43, 1, 2, 20);
		drawBevelBox(50, 4, 185, 50, 20);
		String[] tabNames = new String[] { "任务得分", "QQ游戏积分榜", "QQ手游PK台", "游戏积分规则" };
		graphics.setColor(0x000000);
		// The tab counter is one-based, so pointsTab 2 shows 3/4.
		graphics.drawString(
				(state.pointsTab + 1) + "/" + tabNames.length, 180, 35, 20);
		drawSpriteFrame(20, 35, 165, 35, 20);
		drawSpriteFrame(20, 37, 210, 35, 20);
		if (state.pointsTab == 0) {
			graphics.drawString(tabNames[0], centerX, 6, 17);
			graphics.setColor(0xF9EDB1);
			drawOutlinedString(
					"本任务得分" + state.missionPoints + "分", centerX, 80, 0x93E0FF, 0,
					33);
			drawOutlinedString("本任务最高分200分", centerX, 100, 0x93E0FF, 0, 33);
			drawOutlinedString(
					"累计最高分" + state.totalPoints + "分", centerX, 120, 0x93E0FF,
					0, 33);
			drawOutlinedString(
					"QQ积分" + (state.totalPoints / 100) + "分",
					centerX, 140, 0x93E0FF, 0, 33);
		} else {
			if (state.pointsTab == 1) {
				graphics.drawString(tabNames[1], centerX, 6, 17);
				drawPointsPage();
			} else {
				if (state.pointsTab == 2) {
					graphics.drawString(tabNames[2], centerX, 6, 17);
					drawLoginPage();
				} else {
					if (state.pointsTab == 3) {
						graphics.drawString(tabNames[3], centerX, 6, 17);
						drawRulesPage();
					}
				}
			}
		}
	}

	public void paintScoreUpload() {
		// The input field is always drawn; the rest of the screen depends on uploadStarted and
		// reportState.
		drawBoardParts(0, 0, 0, 0);
		drawBoardParts(2, 0, state.stateTicks % 16, -9);
		drawBoardParts(2, 0, -state.stateTicks % 16, 263);
		drawInputField("QQ号", 35, 70);
		// Before the upload starts, the input prompt and confirm/cancel keys are shown. Afterwards
		// only the status message for reportState 1, 2 or 3 is shown.
		if (!state.uploadStarted) {
			drawOutlinedString("请输入您的QQ号参与", centerX, 110, 0x93E0FF, 0, 17);
			drawOutlinedString("QQ游戏积分榜排名。", centerX, 130, 0x93E0FF, 0, 17);
			drawOutlinedString("不含通信费", centerX, 150, 0x93E0FF, 0, 17);
			drawOutlinedString("*号为退格键", centerX, 170, 0x93E0FF, 0, 17);
			graphics.setColor(0xF9EDB1);
			graphics.drawString("确定", 8, screenHeight - 10, 36);
			graphics.drawString("取消", screenWidth - 15, screenHeight - 11, 40);
		} else {
			if (state.reportState == 1) {
				drawOutlinedString("积分上传中", centerX, centerY, 0x93E0FF, 0, 33);
			} else {
				if (state.reportState == 2) {
					drawOutlinedString("上传失败", centerX, centerY, 0x93E0FF, 0, 33);
					graphics.setColor(0xF9EDB1);
					graphics.drawString("继续", 8, screenHeight - 10, 36);
					graphics.drawString("返回", screenWidth - 15,
							screenHeight - 11, 40);
				} else {
					if (state.reportState == 3) {
						drawOutlinedString("积分上传成功", centerX, centerY, 0x93E0FF,
								0, 33);
						graphics.setColor(0xF9EDB1);
						graphics.drawString("返回", screenWidth - 15,
								screenHeight - 11, 40);
					}
				}
			}
		}
	}

	public void paintPointsPages() {
		drawBoardParts(0, 0, 0, 0);
		drawBoardParts(2, 0, state.stateTicks % 16, -9);
		drawBoardParts(2, 0, -state.stateTicks % 16, 263);
		drawSpriteFrame(9, 43, 1, 2, 20);
		drawBevelBox(50, 4, 185, 50, 20);
		// This variant has three tabs, so the same pageIndex maps to a different page than in
		// paintMissionScores. Index 0 here is the points page.
		String[] tabNames = new String[] { "QQ游戏积分榜", "QQ手游PK台", "游戏积分规则" };
		graphics.setColor(0x000000);
		graphics.drawString(
				(state.pointsTab + 1) + "/" + tabNames.length, 180, 35, 20);
		drawSpriteFrame(20, 35, 165, 35, 20);
		drawSpriteFrame(20, 37, 210, 35, 20);
		// pointsTab values above 2 draw only the common frame and counter.
		if (state.pointsTab == 0) {
			graphics.drawString(tabNames[0], centerX, 6, 17);
			drawPointsPage();
		} else {
			if (state.pointsTab == 1) {
				graphics.drawString(tabNames[1], centerX, 6, 17);
				drawLoginPage();
			} else {
				if (state.pointsTab == 2) {
					graphics.drawString(tabNames[2], centerX, 6, 17);
					drawRulesPage();
				}
			}
		}
	}

	public void paintVersion() {
		clearScreen();
		graphics.setColor(highlightColor);
		graphics.drawString("版本ID：04020701", centerX, 60, Graphics.TOP | Graphics.HCENTER);
		// hintTexts is read with entry 1 shown as the number and entry 0 as the content, so
		// it needs at least two entries.
		graphics.drawString(
				"获取号码：" + state.hintTexts[1], centerX, 80, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString(
				"获取内容：" + state.hintTexts[0], centerX, 100, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("腾讯积分版", centerX, 120, Graphics.TOP | Graphics.HCENTER);
		drawButtonLabels("ok", "");
	}
}
