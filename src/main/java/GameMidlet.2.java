import java.io.InputStream;
import java.util.Stack;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements CommandListener, PlayerListener {
	static short[][] iconTable = {
		{24, 2, 6},
		{27, 3, 7},
		{30, 4, 8},
		{33, 5, 9}
	};
	public short pendingId = -1;
	static boolean activeFlag = true;
	static boolean pendingFlag = false;
	public int[][] counters = new int[2][9];

	public static int[][] levelData = (int[][]) null;
	public static final String[] mediaExtensions = {
		".mid", ".amr", ".wav", ".mp3", ".ott", ".mmf", ".spf", ".wav"
	};
	public static int clipY;
	public static int clipX;
	public static int clipRight;
	public static int clipBottom;
	public static int clipWidth;
	public static int clipHeight;
	/**
	 * levelScript holds 10 shorts per image entry, so one image slot exists per record: field 0
	 * file id, 1 and 2 column and row counts, 3 alignment flags, 4 and 5 frame size, 6 and 7 draw
	 * offsets, 9 load flag.
	 */
	public static Image[] images = new Image[GameMidlet.levelScript.length / 10];
	static int menuX = 0;
	static int menuY = 0;
	static int menuWidth = 0;
	static int menuHeight = 0;
	static int selectedScreen = -1;
	static int selectedIndex = 0;
	static Stack screenStack = new Stack();
	static byte[] checkStates;
	public static int[] costs;
	public static int[][] colorPalette1;
	public static int[][] colMap;
	public static int[][] colorMap;
	public static int emptyMarker = 99;
	static GameScreen canvas = null;
	static GameMidlet instance = null;

	// Keeps only the table rows whose media file is present in the jar.
	private static void probeResources() {
		Class reflector = "".getClass();
		int availableCount = 0;
		int[][] resources = {
			{0, 0, 0, 8, 8, 1, -1, 29663},
			{1, 1, 0, 8, 8, 1, -1, 66054},
			{2, 2, 0, 11, 32, 2, -1, 4177},
			{3, 3, 0, 11, 32, 2, -1, 4458},
			{4, 4, 0, 11, 32, 2, -1, 4296},
			{5, 5, 0, 11, 32, 2, -1, 5657},
			{6, 10, 0, 7, 0, -1, -1, 501},
			{7, 11, 0, 4, 0, -1, -1, 154},
			{8, 13, 0, 5, 0, -1, -1, 99},
			{9, 14, 0, 10, 0, -1, -1, 900},
			{10, 20, 0, 9, 0, -1, -1, 1322},
			{11, 21, 0, 9, 0, -1, -1, 1957},
			{12, 22, 0, 9, 0, -1, -1, 2379},
			{13, 23, 0, 9, 0, -1, -1, 4049},
			{14, 24, 0, 2, 0, -1, -1, 967},
			{15, 25, 0, 6, 0, -1, -1, -1},
			{16, 26, 0, 1, 0, -1, -1, -1},
			{17, 27, 0, 3, 0, -1, -1, 626}
		};
		int[] exists = new int[resources.length];
		for (int i = 0; i < resources.length; i++) {
			String path;
			// Ids below 10 get a leading zero, so id 7 with extension index 0 becomes "/07.mid"
			// and id 20 becomes "/20.mid".
			if (resources[i][1] < 10)
				path = new StringBuffer().append("/0").append(resources[i][1]).append(mediaExtensions[resources[i][2]]).toString();
			else
				path = new StringBuffer().append("/").append(resources[i][1]).append(mediaExtensions[resources[i][2]]).toString();

			// Only presence is tested; the stream is never read or closed. Kept rows are those
			// whose jar file exists, and their relative order is preserved.
			InputStream stream = reflector.getResourceAsStream(path);
			if (stream == null) {
				exists[i] = 0;
				continue;
			}
			exists[i] = 1;
			availableCount++;
		}
		// levelData is sized to the found count, so it is empty rather than null when no media
		// file is present, and row indexes no longer match the table's first column.
		levelData = new int[availableCount][8];
		int index = 0;
		for (int i = 0; i < resources.length; i++) {
			if (exists[i] != 1)
				continue;
			// Each copied row keeps all 8 values, including -1 markers in the last column.
			System.arraycopy(resources[i], 0, levelData[index], 0, resources[i].length);
			index++;
		}
	}

	public static void setViewport(Graphics g, int x, int y, int w, int h) {
		clipY = y;
		clipX = x;
		clipRight = x + w;
		clipBottom = y + h;
		clipWidth = w;
		clipHeight = h;
		if (x == 0 && y == 0 && w == GameScreen.screenWidth && h == GameScreen.screenHeight)
			;
		applyClip(g);
	}

	public static void setClipRect(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public static void applyClip(Graphics g) {
		setClipRect(g, clipX, clipY, clipWidth,
				clipHeight);
	}

	public static int fontHeight(int level) {
		return GameScreen.fonts[level].getHeight();
	}

	public static void loadImages() {
		int base = GameScreen.loader.progress;
		// Entries flagged 0 in field 9 drop their image first, so only entries flagged 1 stay or
		// get loaded.
		for (int i = 0; i < images.length; i++) {
			if (levelScript[i * 10 + 9] != 0)
				continue;
			images[i] = null;
		}
		for (int i = 0; i < images.length; i++) {
			if (levelScript[i * 10 + 9] == 1 && images[i] == null) {
				short id = levelScript[i * 10 + 0];
				if (id != -1)
					try {
						String strID;
						// File names are zero padded to three digits, e.g. id 7 gives "/007.png"
						// and id 42 gives "/042.png".
						if (id < 10)
							strID = new StringBuffer().append("00").append(id).append(".png").toString();
						else if (id < 100)
							strID = new StringBuffer().append("0").append(id).append(".png").toString();
						else
							strID = new StringBuffer().append(id).append(".png").toString();
						Image img = images[i] = Image.createImage(new StringBuffer().append("/").append(strID).toString());
						if (img != null) {
							if (levelScript[i * 10 + 4] == 0)
								;
							// Frame size is the sheet size divided by the grid count, e.g. a 96
							// pixel wide sheet with 4 columns gives 24 pixel frames. A zero count
							// throws and is caught, leaving the image set but the sizes unchanged.
							levelScript[i * 10 + 4] = (short) (img.getWidth() / levelScript[i * 10 + 1]);
							levelScript[i * 10 + 5] = (short) (img.getHeight() / levelScript[i * 10 + 2]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			// Progress is spread from its starting value up to 100, e.g. starting at 40 with 20
			// images, entry 10 sets 70.
			GameScreen.loader.progress = (100 - base) * i / images.length + base;
			// Yielding lets the loader screen repaint between images.
			Thread.yield();
		}
	}

	// frame holds the column in its low nibble and the row in the next nibble
	public static void drawSprite(Graphics g, int x, int y, int ind, int frame) {
		if (ind == -1) {
			return;
		}
		// The viewport is reset to the full screen on every call, so any earlier viewport is lost
		// and culling is always against the screen.
		setViewport(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		Image src = images[ind];
		if (src != null && frame != -1) {
			int bind = ind * 10;
			short align = levelScript[bind + 3];
			int col = frame >> 0 & 0xF;
			int row = frame >> 4 & 0xF;
			int w = levelScript[bind + 4];
			int h = levelScript[bind + 5];
			int sx = w * col;
			int sy = h * row;
			// Flag 1 centres horizontally, else flag 8 right-aligns; flag 2 centres vertically,
			// else flag 32 bottom-aligns.
			if (align != 0) {
				if ((align & 1) != 0)
					x -= w >> 1;
				else if ((align & 8) != 0)
					x -= w;
				if ((align & 2) != 0)
					y -= h >> 1;
				else if ((align & 32) != 0)
					y -= h;
			}
			x += levelScript[bind + 6];
			y += levelScript[bind + 7];
			int right = x + w;
			int bottom = y + h;
			// Frames wholly outside the viewport are skipped before any clip is set.
			if (x > clipRight ||
					y > clipBottom ||
					(right < clipX) ||
					(bottom < clipY)) {
				return;
			}
			int idx = x;
			int idy = y;
			// The frame rectangle is trimmed to the viewport so the clip exposes only one cell of
			// the sheet.
			if (x < clipX) {
				w += x - clipX;
				idx = clipX;
			}
			if (right > clipRight) {
				w -= right - clipRight;
			}
			if (y < clipY) {
				h += y - clipY;
				idy = clipY;
			}
			if (bottom > clipBottom) {
				h -= bottom - clipBottom;
			}
			if (w < 0 || h < 0) {
				return;
			}
			setClipRect(g, idx, idy, w, h);
			// The whole sheet is drawn shifted by the cell offset; anchor 20 is top-left, and the
			// clip cuts out the chosen cell.
			g.drawImage(src, x - sx, y - sy, 20);
		}
	}

	/**
	 * node holds the action id, the position in its sequence, an image id and the current value.
	 */
	public static void enterNode(int[] node, int id) {
		if (id != -1) {
			short[] seq = actionTable[id];
			node[3] = seq[2];

			short snd = seq[1];
			short img = seq[0];
			// A second entry of -2 marks a random choice: one of entries 2 onward is entered
			// instead, recursively.
			if (snd == -2) {
				enterNode(node, (int)seq[(int) randomRange(2, seq.length - 1)]);
			} else {
				if (img != -1)
					node[2] = img;
				node[0] = id;
				// Position 2 is the first value read, matching node[3] set from seq[2].
				node[1] = 2;
			}

		} else {
			node[0] = id;
		}
	}

	public static void advanceNode(int[] node) {
		int id = node[0];
		if (id != -1) {
			short[] seq = actionTable[id];
			int pos = node[1];
			pos++;
			// At the end of a sequence the node jumps to the id in entry 1, so a sequence loops or
			// chains; -1 stops it.
			if (pos >= seq.length)
				enterNode(node, (int)seq[1]);
			else {
				node[3] = seq[pos];
				node[1] = pos;
			}
		}
	}

	public static void setupScreen(int val) {
		menuX = 10;
		menuY = GameScreen.headerFont.getHeight() + 2 + 4;
		menuWidth = GameScreen.screenWidth - 20;
		// menu height rounded down to whole rows
		menuHeight = (GameScreen.screenHeight - (GameScreen.headerFont.getHeight() + 2 + 4) - (levelScript[15] + 2)) / (GameScreen.fonts[3].getHeight() + 2 + 2) * (GameScreen.fonts[3].getHeight() + 2 + 2);

		switch (val) {
			case 0:
				screenStack.removeAllElements();
				break;
			case 24:
			case 25:
				GameScreen.prepareListScreens();
				break;
			case 30:
			case 31:
				GameScreen.preparePanelScreens();
				break;
		}
		// Panels are reset after the screen lists are prepared and before the areas are set.
		resetPanels();
		// These screens have no title row, so the list starts at menuY; others start one row
		// lower.
		if (selectedScreen == 0 || selectedScreen == 2 || selectedScreen == 3 || selectedScreen == 16 || selectedScreen == 7)
			canvas.setArea(0, menuX, menuY, menuWidth, menuHeight);
		else
			canvas.setArea(0, menuX, menuY +
					(GameScreen.fonts[3].getHeight() + 2 + 2), menuWidth, menuHeight);
		canvas.setArea(1, menuX, menuY, menuWidth, menuHeight);
		canvas.setArea(5, menuX, menuY, menuWidth, menuHeight);

	}

	public static int drawTitle(Graphics g, String msg, int scroll) {
		Font f = GameScreen.fonts[3];
		int h = f.getHeight() + 2;
		if (g != null) {
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			if (selectedScreen != 30 && selectedScreen != 31) {
				canvas.setItemArea(2, menuX, scroll, menuWidth, h, 156);
				canvas.drawAreaText(msg, 2, f, g, GameScreen.colors[5],
						GameScreen.colors[6]);
			}
		}
		// The returned height includes a 2 pixel gap so callers can stack rows.
		return h + 2;
	}

	public static int drawListItem(Graphics g, String item, int y, boolean selected, int index) {
		Font f = GameScreen.fonts[3];
		int h = f.getHeight() + 2;
		int h2 = h + 2;
		// The check box is half the row height, centred vertically beside the text.
		int cbSize = h >> 1;
		int cx = menuX + 5;
		int cy = ((h - cbSize) >> 1) + y;
		int ix = cx + cbSize + 10;
		if (g != null && item != null) {
			g.setClip(menuX, menuY, menuWidth,
					menuHeight);
			if (selected) {
				canvas.setItemArea(1, ix, y, menuWidth - ix,
						h, 409);
				canvas.drawAreaText(item, 1, f, g, GameScreen.colors[15],
						GameScreen.colors[16]);
				// Scrolling follows the drawn row of the selected item.
				keepInView(y, h2, selectedIndex);
			} else {
				g.setClip(menuX, menuY, menuWidth,
						menuHeight);
				// Unselected rows only draw when at least partly on screen.
				if (y > -h2 && y <= GameScreen.screenHeight) {
					canvas.setItemArea(0, ix, y, menuWidth - ix,
							h, 409);
					canvas.drawAreaText(item, 0, f, g, GameScreen.colors[10],
							GameScreen.colors[12]);
				}
			}
			if (y > -h2 && y <= GameScreen.screenHeight) {
				g.setClip(menuX, menuY, menuWidth,
						menuHeight);
				byte val = checkStates[index];
				if (cbSize >= 4) {
					g.setColor(GameScreen.colors[0]);
					g.fillRect(cx, cy, cbSize, cbSize);
					g.setColor(GameScreen.colors[3]);
					g.drawRect(cx, cy, cbSize - 1, cbSize - 1);
				} else {
					g.setColor(GameScreen.colors[0]);
					g.fillRect(cx, cy, cbSize, cbSize);
				}
				if (val == 1) {
					g.setColor(GameScreen.colors[3]);
					// Boxes of 4 pixels or more get a 2 pixel inset fill for the checked state;
					// smaller ones fill the whole box.
					if (cbSize >= 4) {
						cx += 2;
						cbSize -= 4;
						cy = y + ((h - cbSize) >> 1);
					}
					g.fillRect(cx, cy, cbSize, cbSize);
				}
			}
		}
		return h2;
	}

	public static int drawHint(Graphics g, String hint, int idx) {
		Font panelf = GameScreen.fonts[1];
		int h = panelf.getHeight() + 2;
		if (g != null) {
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			// Each script entry takes 4 values per item, and the fourth chooses the hint text.
			byte hidx = (byte) scriptTable[selectedScreen][(selectedIndex << 2) + 3];
			if (hidx == 1)
				hint = getText(65642);
			else if (hidx == 0)
				hint = getText(65640);
			else if (hidx == 2)
				hint = getText(65641);
			if (hint != null) {
				canvas.setItemArea(6, levelScript[24], idx + h + 0,
						GameScreen.screenWidth - levelScript[24] * 2,
						GameScreen.fonts[1].getHeight(), 156);
				canvas.drawAreaText(hint, 6, panelf, g, GameScreen.colors[52],
						GameScreen.colors[53]);
			}

		}
		return h;
	}

	public static int drawButton(Graphics g, String label, int y, int data, boolean selected, int scroll) {
		Font f = GameScreen.fonts[3];
		int x = (GameScreen.screenWidth - (levelScript[144] + (levelScript[144] + 0) * 2)) / 2 + 0;
		int color1 = 15;
		int h;
		if (selectedScreen != 22 && selectedScreen != 23)
			h = f.getHeight();
		else
			h = levelScript[145];
		h += 2;
		int ad = h + 2;
		int a = 0;
		if (g != null) {
			if (selectedScreen != 0 && selectedScreen != 2 && selectedScreen != 3 && selectedScreen != 16 && selectedScreen != 7)
				g.setClip(0, menuY - 1 +
						(GameScreen.fonts[3].getHeight() + 2 + 2), GameScreen.screenWidth, menuHeight);
			else
				g.setClip(0, menuY - 1, GameScreen.screenWidth, menuHeight);
			if (selected) {
				int color2 = 16;
				// The label is compared by reference with the stored text, so only that same
				// string instance gets the special colours.
				if (label == getText(67)) {
					color1 = 25;
					color2 = 26;
				}
				int i1 = 0;
				int p = levelScript[144] + 0;
				if (selectedScreen == 22) {
					i1 = colorPalette1[data][0];
				} else if (selectedScreen == 23) {
					i1 = colMap[data][0];
				}
				if (selectedScreen != 22 && selectedScreen != 23) {
					// a value of 0xFFnn carries an icon index nn
					if (data > 0 && ((data >> 8) & 0xFF) == 255) {
						int iconX = 0;
						int divisor = 1;
						short flags = canvas.areaFlags[4];
						boolean centered = (flags & 4) == 4;
						boolean leftAligned = (flags & 1) == 1;
						if (centered) {
							divisor = 2;
							iconX = GameScreen.screenWidth / 2 - (f.stringWidth(label) + 16 + 2) / 2;
						} else if (leftAligned) {
							iconX = menuX;
						}
						Image icon = DataLoader.getIcon(data & 0xFF);
						g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
						g.drawImage(icon, iconX, y + ad / 2, Graphics.VCENTER | Graphics.LEFT);
						canvas.setItemArea(1, menuX + 18 / divisor, y, menuWidth, h, 412);
						canvas.drawAreaText(label, 1, f, g, GameScreen.colors[color1], GameScreen.colors[color2]);
					} else {
						canvas.setItemArea(1, menuX, y, menuWidth, h,
								412);
						canvas.drawAreaText(label, 1, f, g, GameScreen.colors[color1], GameScreen.colors[color2]);
					}
				} else {
					int k;
					int l;
					// An empty first slot shifts the remaining two half a slot left to stay
					// centred.
					if (i1 != emptyMarker) {
						k = i1 & 0xFF;
						// Index k maps to a 7 column sprite grid, e.g. 10 gives column 3, row 1,
						// frame 0x13.
						l = k % 7 << 0 | k / 7 << 4;
						drawSprite(g, x, y, 15, l);
					} else a = p / 2;
					// Bytes 1 and 2 of the packed value give the second and third cells.
					k = i1 >> 8 & 0xFF;
					l = k % 7 << 0 | k / 7 << 4;
					drawSprite(g, (x - a) + p, y, 15, l);
					k = i1 >> 16 & 0xFF;
					l = k % 7 << 0 | k / 7 << 4;
					drawSprite(g, ((x - a) + p * 2) + 0, y, 15, l);
					drawSprite(g, (x - levelScript[84]) - 5, y +
							(levelScript[145] - levelScript[85]) / 2, 8, 0);
					drawSprite(g, (x + (levelScript[144] + (levelScript[144] + 0) * 2)) + 5, y +
							(levelScript[145] - levelScript[85]) / 2, 8, 0);
				}
			} else {
				int textColor = 10;
				if (y > -ad && y <= GameScreen.screenHeight) {
					int shadowColor;
					if (selectedScreen != 0 && selectedScreen != 7)
						shadowColor = 12;
					else
						shadowColor = 11;
					if (label == getText(67)) {
						textColor = 23;
						shadowColor = 24;
					}
					int i1 = 0;
					int p = levelScript[144] + 0;
					if (selectedScreen == 22) {
						i1 = colorPalette1[data][0];
					} else if (selectedScreen == 23) {
						i1 = colMap[data][0];
					}

					if (selectedScreen != 22 && selectedScreen != 23) {
						if (data > 0 && ((data >> 8) & 0xFF) == 255) {
							int iconX = 0;
							int divisor = 1;
							short flags = canvas.areaFlags[4];
							boolean centered = (flags & 4) == 4;
							boolean leftAligned = (flags & 1) == 1;
							if (centered) {
								divisor = 2;
								iconX = GameScreen.screenWidth / 2 - (f.stringWidth(label) + 16 + 2) / 2;
							} else if (leftAligned) {
								iconX = menuX;
							}
							Image icon = DataLoader.getIcon(data & 0xFF);
							g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
							g.drawImage(icon, iconX, y + ad / 2, Graphics.VCENTER | Graphics.LEFT);
							canvas.setItemArea(0, menuX + 18 / divisor,
									y, menuWidth, h, 412);
							canvas.drawAreaText(label, 0, f, g, GameScreen.colors[textColor], GameScreen.colors[shadowColor]);
						} else {
							canvas.setItemArea(0, menuX, y, menuWidth,
									h, 412);
							canvas.drawAreaText(label, 0, f, g, GameScreen.colors[textColor], GameScreen.colors[shadowColor]);
						}
					} else {
						int k;
						int l;
						if (i1 != emptyMarker) {
							k = i1 & 0xFF;
							l = k % 7 << 0 | k / 7 << 4;
							drawSprite(g, x, y, 14, l);
						} else a = p / 2;
						k = i1 >> 8 & 0xFF;
						l = k % 7 << 0 | k / 7 << 4;
						drawSprite(g, (x - a) + p, y, 14, l);
						k = i1 >> 16 & 0xFF;
						l = k % 7 << 0 | k / 7 << 4;
						drawSprite(g, ((x - a) + p * 2), y, 14, l);
					}
				}
			}
		}

		if (selected) keepInView(y, ad, selectedIndex);
		return ad;
	}

	public static int drawPanel(Graphics g, int idx, int scroll) {
		int h = levelScript[145] + 2;
		int pIndex = 0;
		int a = 0;
		int x = (GameScreen.screenWidth - (levelScript[144] + (levelScript[144] + 0) * 2)) / 2 + 0;
		int p = 0;
		int offset = (((GameScreen.screenHeight - levelScript[245]) / 2 - scroll + h + (-levelScript[237]))) / 2;
		int y = (GameScreen.screenHeight - levelScript[245]) / 2 - offset;
		if ((selectedScreen == 30 || selectedScreen == 31) &&
				GameScreen.hasLayer(2)) {
			short w = levelScript[244];
			short layerH = levelScript[245];
			GameScreen.placeLayer(2, (GameScreen.screenWidth -
					levelScript[244]) / 2, y + offset, w, layerH, 6, -6);
		}
		if (g != null) {
			int aIndex = levelScript[144] + 0;
			if (costs != null) {
				// costs packs three byte cells the same way as the palette values, lowest byte
				// first.
				a = pIndex = costs[0] +
						(costs[1] << 8) + (costs[2] << 16);
			} else if (selectedScreen == 30)
				a = pIndex = colorPalette1[instance.counters[0][1]][0];
			else if (selectedScreen == 31)
				a = pIndex = colMap[instance.counters[1][1]][0];
			int k;
			if (a != emptyMarker) {
				k = pIndex & 0xFF;
				drawSprite(g, x, y, 15, k % 7 << 0 | k / 7 << 4);
			} else p = aIndex / 2;
			k = a >> 8 & 0xFF;
			drawSprite(g, (x - p) + aIndex, y, 15, k % 7 << 0 | k / 7 << 4);
			k = a >> 16 & 0xFF;
			drawSprite(g, ((x - p) + aIndex * 2), y, 15, k % 7 << 0 | k / 7 << 4);
			drawSprite(g, (GameScreen.screenWidth - levelScript[244]) / 2, y +
					offset, iconTable[idx][0], 0);
			drawSprite(g, (GameScreen.screenWidth - levelScript[244]) / 2, y +
					offset, iconTable[idx][0] - 1, 0);
			// A -1 in the second column adds the centred overlay sprite.
			if (colorMap[idx][1] == -1) {
				drawSprite(g, (GameScreen.screenWidth - levelScript[244]) / 2 +
						(levelScript[244] -
								levelScript[114]) / 2, (y +
						offset) +
						(levelScript[245] -
								levelScript[115]) / 2, 11, 0);
			}
			GameScreen.drawLayers(g);
		}
		// The returned height covers the offset, a 5 pixel gap and one panel row.
		return offset + 5 + h;
	}
}
