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

public class GameCanvas extends FullCanvas implements ActorListener, Runnable {

	GameState state;
	public int screenWidth;
	public int screenHeight;
	public int centerX;

	Graphics graphics;
	Font font;
	Image[][] images;

	final byte menuRow;
	final byte flagG;
	private final int baseX;

    private short[][] frameOffsets;
	int[] frameIndices;
	int[][] alternateOffsets;

    public Image backgroundImage2;
    public Image buttonImage;
	final byte menuStep;
	final byte gRowHeight;
    private Image[] loadImages(String cls, int i) {
        byte[] p = new byte[4];
        byte[] n = new byte[4];
        int[] m = null;
        byte[] b = null;
        Image[] images = null;
        try {
            InputStream is = getClass().getResourceAsStream(cls);
            for (int i1 = 0; i1 < 4; i1++) {
                p[i1] = (byte)is.read();
            }

            // The resource starts with a 4-byte big-endian count of images, followed by one 4-byte
            // big-endian length per image; a truncated stream yields -1 bytes that become 0xFF.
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
            // The payload size is the sum of all image lengths, e.g. lengths 100 and 250 give a
            // 350-byte buffer.
            b = new byte[k];
            for (int i1 = 0, length = b.length; i1 < length; i1++) {
                // Each payload byte is stored offset by the second argument and is shifted back
                // here; the result wraps to a byte.
                b[i1] = (byte)(is.read() - i);
            }

            is.close();
            is = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any read failure, including a missing resource, returns null instead of a partial
            // array, so callers must check for null.
            return null;
        }

        int t = 0;
        try {
            for (int i1 = 0; i1 < m.length; i1++) {
                // Images are cut from the shared buffer in table order; t is the running start
                // offset of the next image.
                images[i1] = Image.createImage(b, t, m[i1]);
                t += m[i1];
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
            return null;
        }

        return images;
    }

    /**
     * Combines four bytes as an unsigned big-endian value, e.g. 0x00,0x00,0x01,0x2C gives 300.
     */
    public int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        int i = b0;
        // Java bytes are signed, so negative values are moved into 0..255 before shifting.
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
        // A first byte of 0x80 or above makes the result negative.
        return (i << 24) + (j << 16) + (k << 8) + l;
    }

	public void drawButtonLabels(String ok, String cancel) {
		// The string comparisons test reference identity, so they match only the same literal
		// instance.
		if (ok != "" && ok != null && ok == "ok") {
			// Anchor 36 (bottom-left) places the label in the lower-left corner and anchor 40
			// (bottom-right) places it in the lower-right corner.
			drawSpriteFrame(10, (ok == "ok") ? 10 : 9, 0, screenHeight, 36);
		}
		if (cancel != "" && cancel != null) {
			 drawSpriteFrame(10, (cancel == "cancel") ? 9 : 10, screenWidth, screenHeight, 40);
		}
	}

	/**
	 * The outline is drawn as four one-pixel offsets in the outline color, then the text on top,
	 * so the text color wins in the middle.
	 */
	public void drawOutlinedString(String s, int x, int y, int textColor, int outlineColor, int anchor) {
		graphics.setColor(outlineColor);
		graphics.drawString(s, x - 1, y, anchor);
		graphics.drawString(s, x, y - 1, anchor);
		graphics.drawString(s, x + 1, y, anchor);
		graphics.drawString(s, x, y + 1, anchor);
		graphics.setColor(textColor);
		graphics.drawString(s, x, y, anchor);
	}

	/**
	 * Characters use a fixed 18-pixel advance. '|' forces a new line, and a line also wraps once
	 * the next cell would pass x + w. The max parameter is not read.
	 */
	void drawWrappedText(final Graphics g, final String s, final int x,
			final int y, final int w, final int max, final int color) {

		final int charWidth = 18;
		final int h = this.font.getHeight();
		// The leftover width w % 18 is split to center the row of cells, e.g. w = 185 leaves 5,
		// which gives a 2-pixel inset.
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
				// Anchor 20 is TOP|LEFT.
				g.drawChar(c, x2, y2, 20);
				x2 += charWidth;
				if (x2 > x + w - charWidth) {
					x2 = x + w % charWidth / 2;
					y2 += h;
				}
			}
		}
	}

	/**
	 * Same layout as drawWrappedText, but with a fixed 20-pixel line height instead of the font
	 * height, and each glyph gets a four-way outline.
	 */
	void drawShadowedWrappedText(final Graphics g, final String s,
			final int x, final int y, final int w, final int max,
			final int outlineColor, final int textColor) {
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

    /**
     * Each row gives the y of the top band edge and the bottom band edge for one transition step.
     * Steps 0 to 3 leave the screen uncovered, and later steps close the bands toward the middle.
     */
    public void drawBackdrop() {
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
		// Steps at or beyond the table length draw nothing, which is how the later half of the
		// transition ends up showing no bands.
		if (this.state.transitionStep < nn.length) {
			this.graphics.setColor(0x260f0f);
			this.graphics.fillRect(0, nn[this.state.transitionStep][0] - 200, this.screenWidth, 200);
			this.graphics.fillRect(0, nn[this.state.transitionStep][1], this.screenWidth, 300);
			// One extra 32-pixel tile is drawn so that the strips still cover the screen when its
			// width is not a multiple of 32.
			for(int i = 0; i < this.screenWidth / 32 + 1; ++i) {
				this.graphics.drawImage(this.buttonImage, i * 32, nn[this.state.transitionStep][0], 36);
				this.graphics.drawImage(this.backgroundImage2, i * 32, nn[this.state.transitionStep][1], 20);
			}
		}
    }

	/**
	 * Advances the screen transition by one step per turn. Mode switches to 2 at step 10, and
	 * after step 30 the transition is reset to mode 0 with step -1.
	 */
	public void onTurn() {
		// A null Graphics means nothing has been painted yet, so the step is not advanced.
		if (this.state.transitionMode > 0 && this.graphics != null) {
			this.state.transitionStep++;
			if (this.state.transitionStep == 10) {
				this.state.transitionMode = 2;
			}
			if (this.state.transitionStep > 30) {
				this.state.transitionMode = 0;
				this.state.transitionStep = -1;
				return;
			}
			this.drawBackdrop();
		}
	}

	public void onOpen() {
		drawBoardParts(0, 0, 0, 0);
		if(this.state.helpMode) {
			// Negated ticks scroll the opposite way. Java % keeps the sign, so the offset is in
			// -15..0.
			drawBoardParts(2, 0, (this.state.scrollTick % 16), -9);
			drawBoardParts(2, 0, (-this.state.scrollTick % 16), 263);
			drawSpriteFrame(9, 10+33, 1, 2, 20);
			drawBevelBox(50, 4, 185, 50, 20);
			drawWrappedText(this.graphics, GameData.texts[GameData.helpPages[this.state.helpPage][0]], 50, 4, 185, 50, 0x000000);
			this.graphics.drawString( (this.state.helpPage + 1) + "/" + GameData.helpPages.length, 50+150, 50, 40);
			drawSpriteFrame(20, 25+10, 165, 35, 20);
			drawSpriteFrame(20, 27+10, 210, 35, 20);
			// Entry 0 of a help page is the wrapped title text; the remaining entries are drawn as
			// outlined lines 20 pixels apart.
			for(int i = 1; i < GameData.helpPages[this.state.helpPage].length; ++i) {
				drawOutlinedString(GameData.texts[GameData.helpPages[this.state.helpPage][i]], 4, 40 + i * 20, 0x71b0d4, 0x000000, 20);
			}
			this.drawButtonLabels("ok", "");
			return;
		}

		int j = 0;
		int k = 0;
		this.drawBoardParts(2, 0, (this.state.scrollTick % 16), -34);
		drawBoardParts(2, 0, (this.state.scrollTick / 2 % 16), 94);
		drawBoardParts(2, 0, (-this.state.scrollTick / 2 % 16), 60);
		drawBoardParts(2, 0, (-this.state.scrollTick % 16), 263);
		drawSpriteFrame(12, this.state.dealerFace, this.screenWidth, 68, 24);
		drawSpriteFrame(12, this.state.playerFace, 2, 69, 20);
		j += 10;
		k += 60;
		graphics.setColor(0x0ff00000);

		graphics.fillRect(j+52, k+127+this.state.chipRow*28, 49, 19);

		drawBoardParts(8, 0, -110, -100);
		drawSpriteFrame(9, this.state.badgeFrame, 5, 192, 20);
		// Markers stop early at the streak count, so no more than streak markers are shown.
		for (int i = 0; i < this.state.markerCount && i != this.state.streak; ++i) {
			drawSpriteFrame(9, this.state.markerFrame, j + 129 + i*16, k + 129, 20);
		}
		drawBevelBox(95, 73, 144, 50, 20);

		String[] s = {
			"是否教学?", "请选择筹码。",
			"是否叫牌?", "你赢了,要继续吗?",
			"你输了,重来?", "好强哦!陪陪我?",
		};

		String[][] sk = new String[][] {
				{"是", "否"}, {"开局", "离开"},
				{"叫牌", "开牌"}, {"继续", "放弃"},
				{"嗯", "离开"}, {"好", "……"},
		};

		if(this.state.phase == 1) drawSpriteFrame(9, 10+6, j + 36, k + 132 + this.state.chipRow*17, 20);
		// Hands are fixed at five slots, and -1 marks an empty slot. A card code c maps to suit c
		// / 13 and rank c % 13.
		for (int i = 0; i < 5; ++i) {
			if (this.state.playerCards[i] == -1) {
				drawSpriteFrame(12, 0, j + 10 + 116 + i*17, k + 146, 20);
			} else {
				drawCard(this.state.playerCards[i] / 13, this.state.playerCards[i] % 13, j + 10 + 116 + i*17, k + 145);
			}

		}
		for (int i = 0; i < 5; ++i) {
			if (this.state.dealerCards[i] != -1) {
				drawCard(this.state.dealerCards[i] / 13, this.state.dealerCards[i] % 13, 126 + i*17, 132);
			}
		}

		graphics.setColor(0);
		// A negative choice hides the prompt and its two answers; choice 0 or 1 moves the cursor
		// 65 pixels.
		if(this.state.choice >= 0) {
			this.graphics.drawString(s[this.state.promptIndex], 97, 74, 20);
			this.graphics.drawString(sk[this.state.promptIndex][0], 55+80, 94, 20);
			this.graphics.drawString(sk[this.state.promptIndex][1], 200, 94, 20);
			drawSpriteFrame(9, 10+6, 134+this.state.choice*65, 102, 24);
		}
		if(this.state.bet > 0) {
			this.drawSpriteFrame(9, 10+23, 140+j, k+110, 20);
			this.drawNumber(this.state.bet, j+222, k+112, 24);
		}
		this.drawNumber(this.state.credits, j+223, k +185, 24);
		this.graphics.setColor(0xf9edb1);

		if(this.state.phase > 1) this.graphics.drawString("我方点数：" + this.state.handPoints(this.state.playerCards) + "  庄家点数：" + this.state.handPoints(this.state.dealerCards), this.centerX, 0, 17);
		if(this.state.phase > 0) {
			if(this.state.phase == 7) {
				this.graphics.drawString("全胜！", 5, this.screenHeight, 36);
			} else {
				// Subtracting 1 from streak makes the display start from zero.
				this.graphics.drawString("连胜次数：" + (this.state.streak - 1), 5, this.screenHeight, 36);
			}
		}
		this.graphics.drawString("帮助", this.screenWidth, this.screenHeight, 40);
	}

	/**
	 * Digits are drawn as sprite frames that map the character code through a fixed offset. Right
	 * anchors (24, 40) lay digits out leftward from the last one, and left anchors (20, 36) lay
	 * them out rightward. Any other anchor draws nothing.
	 */
	private void drawNumber(int value, int j, int k, int anchor) {
		String s = Integer.toString(value);
		int n = s.length() - 1;
		switch(anchor) {
		case 24:
		case 40:
			for(int i = n; i >= 0; --i) {
				this.drawSpriteFrame(9, (int)s.charAt(i) - 10 - 33, j - (n - i)*9 - (n-i)/3, k, anchor);
			}
			break;
		case 20:
		case 36:
			for(int i = 0; i <= n; ++i) {
				this.drawSpriteFrame(9, (int)s.charAt(i) - 10 - 33, j+(i)*9-(n-i)/3, k, anchor);
			}
			break;
		}

	}

	/**
	 * Three passes draw a white outer edge, a dark border and a light fill, plus a small
	 * left-pointing tail at y + tailOffset. Each pass is one pixel smaller, so the previous color
	 * shows as a border.
	 */
	private void drawBevelBox(int x, int y, int w, int h, int tailOffset) {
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

	private void drawLeftShadowBox(int x, int y, int w, int h, int tailOffset) {
		this.graphics.setColor(0xffffff);
		int y2 = y+tailOffset;
		this.graphics.fillRect(x-2, 1+y-2, 2+w+2, h+2);
		this.graphics.fillRect(x-2+1, y-2, w+2, h+2+2);
		drawShadowStripes(x-2-5, y2, 4+1, 0xffffff, 24);
		this.graphics.setColor(0x260f0f);
		this.graphics.fillRect(x-1, y, w+2, h);
		this.graphics.fillRect(x, y-1, w, h+2);
		drawShadowStripes(x-2-3, y2+1, 3+1, 0x260f0f, 24);
		this.graphics.setColor(0xf9edb1);
		this.graphics.fillRect(x, y+1, w, h-2);
		this.graphics.fillRect(x+1, y, w-2, h);
		drawShadowStripes(x-2-1, y2+2, 2+1, 0xf9edb1, 24);
	}

	private void drawRightShadowBox(int x, int y, int w, int h, int tailOffset) {
		this.graphics.setColor(0xffffff);
		int y2 = y+tailOffset;
		this.graphics.fillRect(x-2, 1+y-2, 2+w+2, h+2);
		this.graphics.fillRect(x-2+1, y-2, w+2, h+2+2);
		drawShadowStripes(x+(w+2), y2, 4+1, 0xffffff, 36);
		this.graphics.setColor(0x260f0f);
		this.graphics.fillRect(x-1, y, w+2, h);
		this.graphics.fillRect(x, y-1, w, h+2);
		drawShadowStripes(x+(w+2)-1, y2, 3+1, 0x260f0f, 36);
		this.graphics.setColor(0xf9edb1);
		this.graphics.fillRect(x, y+1, w, h-2);
		this.graphics.fillRect(x+1, y, w-2, h);
		drawShadowStripes(x+(w+2)-2, y2, 2+1, 0xf9edb1, 36);
	}

	/**
	 * Draws a stepped triangle of n one-pixel rows. The anchor picks which corner holds the right
	 * angle; other anchors draw nothing.
	 */
	private void drawShadowStripes(int x, int y, int n, int color, int anchor) {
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

	private void drawSpriteFrame2(int group, int frameSet, int x, int y, int frame) {
		for (int i = 0; i < GameData.layeredParts[group][frame].length; ++i) {
			this.drawSpriteRegion(GameData.layeredParts[group][frame][i][4], GameData.layeredParts[group][frame][i][0],
					x - GameData.layeredParts[group][frame][i][2] * this.frameOffsets[frameSet][2],
					y + GameData.layeredParts[group][frame][i][3], this.alternateOffsets[frameSet][GameData.layeredParts[group][frame][i][1]],
					this.frameIndices[GameData.layeredParts[group][frame][i][1]]
							^ this.frameOffsets[frameSet][0]);
		}
	}

	private void drawPartsQ(int frameSet, int x, int y, int index) {
		for(int i = 0; i < GameData.moverParts[index].length; ++i) {
			this.drawSpriteRegion(GameData.moverParts[index][i][4], GameData.moverParts[index][i][0],
					x - GameData.moverParts[index][i][2] * this.frameOffsets[frameSet][2],
					y + GameData.moverParts[index][i][3], this.alternateOffsets[frameSet][GameData.moverParts[index][i][1]],
					this.frameIndices[GameData.moverParts[index][i][1]] ^ this.frameOffsets[frameSet][0]);
		}

	}

	private void drawPartsF(int group, int x, int y, int index) {
		for(int i = 0; i < GameData.effectParts[group].length; ++i) {
			this.drawSpriteRegion(GameData.effectParts[group][i][4], GameData.effectParts[group][i][0],
					x + GameData.effectParts[group][i][2],
					y + GameData.effectParts[group][i][3], this.alternateOffsets[index][GameData.effectParts[group][i][1]],
                    this.frameIndices[GameData.effectParts[group][i][1]] ^ this.frameOffsets[index][0]);
		}
	}

	private void drawImagePart(int group, int frame, int x, int y, int mode) {
		for (int i = 0; i < GameData.imageParts[group][frame].length; ++i) {
			this.graphics.drawImage(
					this.images[GameData.imageParts[group][frame][i][4]][GameData.imageParts[group][frame][i][0]],
					x + GameData.imageParts[group][frame][i][2], y + GameData.imageParts[group][frame][i][3], 20);
		}
	}

	private void drawImageSet(final Animator[] array, final int offsetX, final int offsetY) {
		if (array != null) {
			for (int i = 0; i < array.length; ++i) {
				this.drawImagePart(array[i].group, GameData.animatorFrames[array[i].group][array[i].variant][array[i].frameIndex][0], array[i].x + offsetX, array[i].y + offsetY, 0);
			}
		}
	}

	private void drawHand(byte[] array, int offsetX, int offsetY) {
		if (array != null) {
			for (int i = 0; i < array.length; ++i) {
				this.drawHandCard(array[i], offsetX, offsetY);
			}
		}
	}

	private void drawHandCard(int index, int offsetX, int offsetY) {
		Mover pai = (Mover) this.state.movers.elementAt(index);
		if (pai.active) {
			this.drawPartsQ(pai.reverse, pai.x + offsetX, pai.y + offsetY,
					GameData.moverFrames[pai.dir][pai.frameIndex][0]);
		}
	}

	private void drawBoardParts(final int set, final int frameSet, final int x, final int y) {
		for (int i = 0; i < GameData.boardParts[set].length; ++i) {
			drawSpriteFrame(
					GameData.boardParts[set][i][4],
					GameData.boardParts[set][i][0], x
							- GameData.boardParts[set][i][2] * this.frameOffsets[frameSet][2],
					y + GameData.boardParts[set][i][3], 20);
		}
	}

	private void drawCard(final int suit, final int rank, final int x, final int y) {
		for (int set = suit + 9, i = 0; i < GameData.boardParts[set].length; ++i) {
			// Part 2 of a card picks its rank glyph counting down from the base frame, so rank 12
			// uses the base frame itself.
			final int frame = (i != 2) ? GameData.boardParts[set][i][0] : (12 - rank + GameData.boardParts[set][i][0]);
			drawSpriteFrame(
					GameData.boardParts[set][i][4],
					frame,
					x - GameData.boardParts[set][i][2] * this.frameOffsets[0][2], y
							+ GameData.boardParts[set][i][3], 20);
		}
	}

	private void fillColorRect(final int x, final int y, final int width, final int height, final int color) {
		this.graphics.setColor(color);
		this.graphics.fillRect(x, y, width, height);
	}

	private void drawActiveSprites() {
		if (this.state.effects != null) {
			for (int i = 0; i < this.state.effects.length; ++i) {
				if (!this.state.effects[i].hidden) {
					drawPartsF(GameData.effectFrames[this.state.effects[i].effectType][this.state.effects[i].effectFrame][0], this.state.effects[i].x, this.state.effects[i].y, 0);
				}
			}
		}
	}

	private void drawFramedRect(int x, int y, int w, int h, int borderColor, int fillColor,  int content) {
		this.graphics.setColor(borderColor);
		this.graphics.fillRect(x + 1, y, w - 2, h);
		this.graphics.fillRect(x, y + 1, w, h - 2);

		this.graphics.setColor(fillColor);
		this.graphics.fillRect(x + 2, y + 1, w - 4, h - 2);
		this.graphics.fillRect(x + 1, y + 2, w - 2, h - 4);

		// Content is clipped 3 pixels inside the frame, and the clip is then reset to the full
		// screen, so later drawing is not clipped.
		this.graphics.setClip(x+3, y+3, w-6, h-6);
			if(content == 0) this.drawSpriteFrame(10, 13, 25+5+5, 131, 20);
			else if(content == 2) this.drawBoardParts(0, 0, 0, 0);
		this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
	}
}
