import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Stack;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements CommandListener, PlayerListener {
	static short[][] slotTable = {{24, 2, 6}, {27, 3, 7}, {30, 4, 8}, {33, 5, 9}};
	public boolean lostFlags = true;
	static boolean paused2 = false;
	public int counters[][] = new int[2][9];
	public byte scrollUpAnim = -1;
	public byte scrollDownAnim = -1;
	static int drawY = 0;
	static int currentScreen2 = -1;
	static int selectedIndex = 0;
	static Stack screenStack = new Stack();
	static String messages[] = null;
	static int indexes[];
	int lastIndexValue = -1;

	public static int offset[] = {0, 0}, costs[], gridCells[][], activeLevel = -1, colorPalette1[][], colMap[][], colorMap[][];
	public static byte difficulty = 0, digitCursor, flipY;

	public static int emptyMarker = 99;

	public static int[] lastHitPos = {-1, -1}, pulse = {0, 0};
	static GameScreen canvas = null;
	static GameMidlet instance = null;

	// Each byte of the packed value holds one letter; sprite frames are laid out 7 per row.
	public void drawPackedDigits(Graphics graphics, int packed, int x, int y) {
		int value = packed;
		int step = levelScript[64] + 1;
		int shift = 0;
		if (value != emptyMarker) {
			int low = packed & 255;
			drawSprite(graphics, x, y, 7, 0 | (low / 7 << 4) | ((low % 7) << 0));
		} else {
			shift = 0 + step;
		}
		int mid = (packed >> 8) & 255;
		int midFrame = 0 | (((mid / 7) << 4) << 0) | ((mid % 7) << 0);
		drawSprite(graphics, (x - shift) + step, y, 7, midFrame);
		int high = (packed >> 16) & 255;
		drawSprite(graphics, (x - shift) + (step * 2), y, 7, 0 | (((high / 7) << 4) << 0) | ((high % 7) << 0));
	}

	/**
	 * Draws "left<sep>right" centred on the separator sprite 10 at x. A tens digit is drawn only
	 * when it is non-zero. Values are expected to be 0..99.
	 */
	private void drawTwoNumbers(Graphics graphics, int left, int right, int x, int y) {
		int rightX;
		int[] pair = {0, 0};
		int[] leftDigits = splitTens(left);
		short digitWidth = levelScript[4];
		int centerX = x;
		int baseY = y;
		drawSprite(graphics, centerX, baseY, 0, 10);
		drawSprite(graphics, centerX - digitWidth, baseY, 0, leftDigits[1]);
		if (leftDigits[0] != 0) {
			drawSprite(graphics, (centerX - digitWidth) - digitWidth, baseY, 0, leftDigits[0]);
		}
		int[] rightDigits = splitTens(right);
		if (rightDigits[0] != 0) {
			rightX = centerX + digitWidth;
			drawSprite(graphics, rightX, baseY, 0, rightDigits[0]);
		} else {
			rightX = centerX;
		}
		drawSprite(graphics, rightX + digitWidth, baseY, 0, rightDigits[1]);
	}

	private void drawFooter(Graphics graphics) {
		drawMenuButton(graphics);
	}

	public void paintScreen(Graphics graphics) {
		// The background is cleared first because the layers below draw only their own pixels.
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		paintFrame(graphics);
		drawSelectionPanel(graphics, (GameScreen.screenWidth - levelScript[184]) / 2, 0, GameScreen.screenHeight);
		if (canvas.state == 13) {
			drawBoardUpper(graphics);
		} else if (canvas.state == 12 || canvas.state == 24) {
			if (canvas.state == 24) {
				animateBoard(graphics);
			}
		} else {
			drawBoardPieces(graphics);
		}
		drawFooter(graphics);
		if (canvas.state == 15 || canvas.state == 23) {
			drawSlotFlashes(graphics);
			if (canvas.state == 15) {
				drawPanel(graphics, messages, 49, indexes[0], indexes[1], indexes[2], indexes[3], 56, 57, scrollUpAnim);
			}
		} else if (canvas.state == 25) {
			drawPanel(graphics, messages, 49, indexes[0], indexes[1], indexes[2], indexes[3], 56, 57, scrollDownAnim);
		}
	}

	private int[] splitTens(int value) {
		return new int[]{value / 10, value % 10};
	}

	public int loadRecord(int slot) {
		// Slot 2 holds the record grid and slot 4 the keys. Read errors are ignored, so fields may
		// keep values that are only partly loaded.
		byte[] data = readRecord(slot);
		if (data == null) {
			return 0;
		}
		try {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			if (slot == 2) {
				readRecords(dataInputStream);
			} else if (slot == 4) {
				readKeys(dataInputStream);
			}
		} catch (Exception e) {
		}
		return 0;
	}

	public int saveRecord(int slot) {
		ByteArrayOutputStream byteArrayOutputStream = null;
		DataOutputStream dataOutputStream = null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			if (slot == 2) {
				writeRecords(dataOutputStream);
			}
			if (slot == 4) {
				writeKeys(dataOutputStream);
			}
			// Errors while writing are ignored, so a failed save leaves the previous record as it
			// was.
			writeRecord(slot, byteArrayOutputStream.toByteArray());
		} catch (Exception e) {
		} finally {
			try {
				byteArrayOutputStream.close();
				dataOutputStream.close();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	public void writeRecords(DataOutputStream dataOutputStream) throws Exception {
		for (int i = 0; i < gridCells.length; i++) {
			for (int j = 0; j < gridCells[i].length; j++) {
				dataOutputStream.writeInt(gridCells[i][j]);
			}
		}
	}

	public void readRecords(DataInputStream dataInputStream) throws Exception {
		try {
			// The grid is always 6 rows of 4 ints, in row order, matching writeRecords. Data cut
			// short leaves the remaining cells at 0.
			gridCells = new int[6][4];
			for (int i = 0; i < gridCells.length; i++) {
				for (int j = 0; j < gridCells[i].length; j++) {
					gridCells[i][j] = dataInputStream.readInt();
				}
			}
		} catch (Exception e) {
		}
	}

	public void writeKeys(DataOutputStream dataOutputStream) throws Exception {
		try {
			for (int i = 0; i < colorPalette1.length; i++) {
				dataOutputStream.writeInt(colorPalette1[i][0]);
			}
		} catch (Exception e) {
		}
	}

	public void readKeys(DataInputStream dataInputStream) throws Exception {
		try {
			// Only column 0 (the key) is saved; column 1 reads back as 0.
			colorPalette1 = new int[4][2];
			for (int i = 0; i < colorPalette1.length; i++) {
				colorPalette1[i][0] = dataInputStream.readInt();
			}
		} catch (Exception e) {
		}
	}

	public void drawOutlinedText(Graphics graphics, String str, int x, int y, int outlineColor, int colorIndex, int anchor, int outlined) {
		if (outlined == 1) {
			graphics.setColor(outlineColor);
			graphics.setColor(GameScreen.palette[36]);
			// The eight one-pixel offsets around the text form the outline before the text is
			// drawn on top.
			graphics.drawString(str, x - 1, y - 1, anchor);
			graphics.drawString(str, x, y - 1, anchor);
			graphics.drawString(str, x + 1, y - 1, anchor);
			graphics.drawString(str, x + 1, y, anchor);
			graphics.drawString(str, x + 1, y + 1, anchor);
			graphics.drawString(str, x, y + 1, anchor);
			graphics.drawString(str, x - 1, y + 1, anchor);
			graphics.drawString(str, x - 1, y, anchor);
		}
		graphics.setColor(GameScreen.palette[colorIndex]);
		graphics.drawString(str, x, y, anchor);
	}

	public void updateScroll() {
		this.lastIndexValue = -1;
		if (GameScreen.isKeyPressed(15)) {
			if (indexes[6] > 0) {
				indexes[6]--;
				indexes[7]--;
				this.lostFlags = true;
				// Holding a value of 3 keeps the pressed-arrow frame shown for three paints;
				// drawScrollArrows counts it down.
				offset[0] = 3;
				offset[1] = 0;
			}
		} else if (GameScreen.isKeyPressed(20) && indexes[7] < indexes[4]) {
			indexes[6]++;
			indexes[7]++;
			this.lostFlags = true;
			offset[0] = 0;
			offset[1] = 3;
		}
		// When every line fits, lastIndexValue stays -1 and no arrows are drawn. Otherwise it is 1
		// at the top, 0 at the bottom and 2 in between.
		if (indexes[5] == indexes[4]) {
			return;
		}
		if (indexes[6] == 0) {
			this.lastIndexValue = 1;
		} else if (indexes[6] <= 0 || indexes[7] >= indexes[4]) {
			if (indexes[7] == indexes[4]) {
				this.lastIndexValue = 0;
			}
		} else {
			this.lastIndexValue = 2;
		}
	}

	// indexes: x, y, width, height, line count, visible lines, first shown line, end of shown lines
	public void setupMessage(String str, int fontIndex, int mode, int x, int y) {
		if (str == null) {
			return;
		}
		offset[0] = 0;
		offset[1] = 0;
		indexes = null;
		indexes = new int[8];
		// The width is rounded down to a whole number of levelScript[494] tiles.
		indexes[2] = ((GameScreen.screenWidth - 6) / levelScript[494]) * levelScript[494];
		indexes[0] = x;
		messages = wrapText(str, GameScreen.fonts[fontIndex], (indexes[2] - levelScript[514]) - 4 - 2, 0);
		// The height is rounded up to whole levelScript[495] tiles, then capped at two thirds of
		// the area left between header and footer.
		indexes[3] = (((messages.length * (GameScreen.fonts[3].getHeight() + 2)) + 2) / levelScript[495] + 1) * levelScript[495];
		if (indexes[3] > ((((GameScreen.screenHeight - levelScript[167]) - 2) - (levelScript[15] + 0)) / 3) * 2 / levelScript[495] * levelScript[495]) {
			indexes[3] = ((((GameScreen.screenHeight - levelScript[167]) - 2) - (levelScript[15] + 0)) / 3) * 2 / levelScript[495] * levelScript[495];
		}
		if (GameScreen.screenHeight > ((((GameScreen.screenHeight - levelScript[167]) - 2) - (levelScript[15] + 0)) / 3) * 2 / levelScript[495] * levelScript[495]) {
			indexes[1] = (y - (-levelScript[237])) - indexes[3];
		} else {
			indexes[1] = y;
		}
		int visibleLines = (indexes[3] - 2) / (GameScreen.fonts[3].getHeight() + 2);
		indexes[4] = messages.length;
		indexes[5] = visibleLines;
		indexes[6] = 0;
		if (indexes[4] < indexes[5]) {
			// The end of the shown lines is min(line count, visible lines).
			indexes[7] = indexes[4];
		} else {
			indexes[7] = indexes[5];
		}
	}

	public void drawScrollArrows(Graphics graphics, int mode, int x, int upY, int downY) {
		if (mode == -1) {
			return;
		}
		int arrowX = x;
		if (mode == 0 || mode == 2) {
			if (offset[0] == 0) {
				drawSprite(graphics, arrowX, upY, 51, 1);
			} else {
				offset[0] = offset[0] - 1;
				drawSprite(graphics, arrowX, upY, 51, 3);
			}
		}
		if (mode != 1 && mode != 2) {
			return;
		}
		if (offset[1] == 0) {
			drawSprite(graphics, arrowX, downY, 51, 0);
		} else {
			drawSprite(graphics, arrowX, downY, 51, 2);
			offset[1] = offset[1] - 1;
		}
	}

	static void updatePaintFlags() {
		emptyMarker = GameScreen.useAltMarker ? 526848 : 524288;
	}

	// Rebuilds a script entry list with one entry per stored key; entries are four ints each.
	static void updateScript(int script, int count) {
		if (script < 0 || script >= scriptTable.length) {
			return;
		}
		int baseEntries = scriptTable[script][3];
		int start = 0;
		int extra = 0;
		int style = 0;
		int entryCount = count;
		byte skipped = 0;
		int[] source = scriptTable[script];
		int padding = 0;
		if (script == 22) {
			clearSlotStatus();
			start = baseEntries * 4;
			style = 36;
			padding = 16;
			// A skip index of -1 matches no k, so every stored key gets an entry.
			skipped = -1;
		} else if (script == 23) {
			start = (baseEntries + 1) * 4;
			style = 37;
			padding = 20;
			// Script 23 leaves out the key at flipY but adds a fixed marker entry first (extra =
			// 1), so the list keeps count entries in all.
			entryCount--;
			skipped = flipY;
			extra = 1;
			for (int k = 0; k < colMap.length; k++) {
				colMap[k][0] = -1;
			}
		}
		// More than four keys would overrun colorPalette1, which has four rows.
		if (entryCount < 0 || entryCount > 4) {
			return;
		}
		int[] result = new int[padding + entryCount * 4];
		System.arraycopy(source, 0, result, 0, 4 * baseEntries);
		System.arraycopy(source, source.length - 8, result, (entryCount + 2 + extra) * 4, 8);
		if (script == 23) {
			result[(baseEntries * 4) + 0] = emptyMarker;
			result[(baseEntries * 4) + 1] = style;
			result[(baseEntries * 4) + 2] = 101;
			result[(baseEntries * 4) + 3] = 0;
		}
		int pos = start;
		int row = 0;
		for (int k = 0; k < entryCount + extra; k++) {
			if (k != skipped) {
				result[pos + (row * 4) + 0] = colorPalette1[k][0];
				result[pos + (row * 4) + 1] = style;
				result[pos + (row * 4) + 2] = 101;
				// The fourth int numbers entries in order, starting after the marker entry when
				// there is one.
				result[pos + (row * 4) + 3] = row + extra;
				row++;
			}
		}
		if (script == 23) {
			for (int k = 0; k < entryCount + extra; k++) {
				// colMap is rebuilt from the entries just written, so its order matches the list
				// on screen.
				colMap[k][0] = result[(k + baseEntries) * 4];
			}
			// With a single entry the tail entry's fourth int becomes -1; otherwise it is 3.
			if (countUsed(colMap) == 1) {
				result[(result.length - 8) + 3] = -1;
			} else {
				result[(result.length - 8) + 3] = 3;
			}
		}
		scriptTable[script] = result;
	}

	static int[][] removeRow(int key, int index, int[][] rows) {
		// This is a shallow copy. Result rows are shared with the rows passed in, except the last
		// slot, whose key is set to -1.
		int[][] copy = new int[rows.length][2];
		System.arraycopy(rows, 0, copy, 0, rows.length);
		int[][] result = new int[copy.length][2];
		int next = index + 1;
		if (index == 0) {
			System.arraycopy(copy, 1, result, 0, copy.length - 1);
		} else if (index == copy.length) {
			System.arraycopy(copy, 0, result, 0, copy.length - 1);
		} else {
			System.arraycopy(copy, 0, result, 0, index);
			System.arraycopy(copy, index + 1, result, index, copy.length - next);
		}
		result[copy.length - 1][0] = -1;
		return result;
	}

	public void removeRecords(int key) {
		if (gridCells == null) {
			return;
		}
		int[][] kept = new int[6][4];
		// This copies row references, not row contents. Writing -1 through kept also clears the
		// same rows of gridCells. That is harmless only because gridCells is replaced right after.
		System.arraycopy(gridCells, 0, kept, 0, gridCells.length);
		for (int i = 0; i < gridCells.length; i++) {
			// A key can sit in column 0 or column 2, so a pair is removed whichever side holds the
			// key.
			if (gridCells[i][0] == key || gridCells[i][2] == key) {
				for (int j = 0; j < kept[i].length; j++) {
					kept[i][j] = -1;
				}
			}
		}
		gridCells = (int[][]) null;
		resetRecords();
		int target = 0;
		// Kept rows move to the top in their old order, and the freed rows stay -1 at the end.
		// This is what findFreeRecord relies on.
		for (int i = 0; i < kept.length; i++) {
			if (kept[i][0] != -1) {
				for (int j = 0; j < kept[i].length; j++) {
					gridCells[target][j] = kept[i][j];
				}
				target++;
			}
		}
	}

	public void clearEarliestRecord() {
		int lowest = Integer.MAX_VALUE;
		int lowestRow = -1;
		for (int i = 0; i < gridCells.length; i++) {
			// An empty row sums to -2 (-1 + -1). It is therefore picked over any stored row with
			// non-negative values.
			if (lowest > gridCells[i][1] + gridCells[i][3]) {
				lowest = gridCells[i][1] + gridCells[i][3];
				lowestRow = i;
			}
		}
		if (lowestRow > -1) {
			for (int j = 0; j < gridCells[lowestRow].length; j++) {
				gridCells[lowestRow][j] = -1;
			}
		}
	}

	public void storeCurrentRecord() {
		if (activeLevel < 0) {
			activeLevel = 0;
		}
		gridCells[activeLevel][0] = this.counters[0][7];
		gridCells[activeLevel][1] = this.counters[0][8];
		gridCells[activeLevel][2] = this.counters[1][7];
		gridCells[activeLevel][3] = this.counters[1][8];
	}

	/**
	 * A pair is found in either order. When it is stored swapped, the values from columns 1 and 3
	 * go to the swapped counters. If nothing is found, it still returns true while a free row
	 * exists, even with create false; in that case activeLevel is left unchanged.
	 */
	public boolean matchRecord(boolean create) {
		this.counters[0][8] = 0;
		this.counters[1][8] = 0;
		boolean result = false;
		boolean found = false;
		if (gridCells == null) {
			resetRecords();
		}
		int i = 0;
		while (true) {
			if (i >= gridCells.length) {
				break;
			} else if (this.counters[0][7] == gridCells[i][0] && this.counters[1][7] == gridCells[i][2]) {
				this.counters[0][8] = gridCells[i][1];
				this.counters[1][8] = gridCells[i][3];
				found = true;
				result = true;
				activeLevel = i;
				break;
			} else if (this.counters[1][7] == gridCells[i][0] && this.counters[0][7] == gridCells[i][2]) {
				this.counters[1][8] = gridCells[i][1];
				this.counters[0][8] = gridCells[i][3];
				found = true;
				result = true;
				activeLevel = i;
				break;
			} else {
				i++;
			}
		}
		if (found) {
			return result;
		}
		int freeRow = findFreeRecord(0);
		// findFreeRecord returns length + 1 when every row is used, so this check means "table is
		// full".
		if (freeRow < gridCells.length) {
			if (create) {
				gridCells[freeRow][0] = this.counters[0][7];
				gridCells[freeRow][1] = 0;
				gridCells[freeRow][2] = this.counters[1][7];
				gridCells[freeRow][3] = 0;
				activeLevel = freeRow;
			}
			return true;
		}
		return false;
	}

	public byte wrapIndex4(byte value, int key) {
		byte wrapped;
		// Any negative value becomes 3. Stepping down from 0 therefore wraps to 3, and stepping up
		// from 3 wraps to 0 through % 4. The key argument is not used.
		if (value < 0) {
			wrapped = 3;
		} else {
			wrapped = (byte) (value % 4);
		}
		byte result = (byte) (wrapped % 4);
		if (result < 0) {
			result = (byte) -result;
		}
		return result;
	}

	public boolean containsKey(int key, int[][] rows) {
		boolean found = false;
		for (int i = 0; i < rows.length; i++) {
			if (rows[i][0] == key) {
				found = true;
			}
		}
		return found;
	}

	public void handleSlotInput() {
		if (GameScreen.isKeyPressed(65)) {
			difficulty = (byte) (difficulty - 1);
			difficulty = wrapIndex4(difficulty, 55);
			pulse[0] = 3;
			pulse[1] = 0;
			if (!isFlagSet(0)) {
				endAllTracks();
				startTrack(10 + difficulty);
			}
		}
		if (GameScreen.isKeyPressed(70)) {
			difficulty = (byte) (difficulty + 1);
			difficulty = wrapIndex4(difficulty, 60);
			pulse[0] = 0;
			pulse[1] = 3;
			if (!isFlagSet(0)) {
				endAllTracks();
				startTrack(10 + difficulty);
			}
		}
		if (GameScreen.isKeyPressed(75) || GameScreen.isKeyPressed(80)) {
			if (colorMap[difficulty][1] == 0) {
				int code = 0;
				if (costs != null) {
					// The three letters are packed one per byte: costs[0] is the low byte,
					// costs[1] the middle and costs[2] the high byte. Example: {1, 2, 3} gives
					// 0x030201 = 197121.
					code = (costs[1] << 8) + (costs[0] + 0) + (costs[2] << 16);
				}
				if (currentScreen2 == 30) {
					if (costs != null) {
						int slot = countUsed(colorPalette1);
						colorPalette1[slot][0] = code;
						this.counters[0][7] = colorPalette1[slot][0];
						this.counters[0][1] = (short) slot;
						costs = null;
					}
					this.counters[0][2] = (short) difficulty;
					this.counters[0][3] = this.counters[0][2];
					// A -1 in column 1 marks this slot as taken. It also makes the check above
					// skip further confirms on the same slot.
					colorMap[difficulty][1] = -1;
					screenStack.removeAllElements();
					pushScreen(21);
					difficulty = wrapIndex4((byte) (difficulty + 1), 60);
					instance.saveRecord(4);
					return;
				}
				if (costs != null) {
					int mapSlot = countUsed(colMap);
					colMap[mapSlot][0] = code;
					this.counters[1][7] = colMap[mapSlot][0];
					this.counters[1][1] = (short) mapSlot;
					int paletteSlot = countUsed(colorPalette1);
					colorPalette1[paletteSlot][0] = code;
					costs = null;
					instance.saveRecord(4);
				}
				this.counters[1][2] = (short) difficulty;
				this.counters[1][3] = this.counters[1][2];
				if (matchRecord(false)) {
					pushScreen(19);
					return;
				}
				// Three values are pushed in this order: screen, selection, drawY. Anything that
				// pops them has to take them in reverse.
				screenStack.push(new Integer(currentScreen2));
				screenStack.push(new Integer(selectedIndex));
				screenStack.push(new Integer(drawY));
				pushScreen(28);
			}
		}
	}

	public void handlePasscodeInput() {
		if (GameScreen.isKeyPressed(65) && digitCursor > 0) {
			digitCursor = (byte) (digitCursor - 1);
		}
		if (GameScreen.isKeyPressed(70) && digitCursor < 2) {
			digitCursor = (byte) (digitCursor + 1);
		}
		if (GameScreen.isKeyPressed(55) && digitCursor < 3) {
			// Each letter stays in 0..25.
			costs[digitCursor] = (short) ((costs[digitCursor] + 1) % 26);
		}
		if (GameScreen.isKeyPressed(60) && digitCursor < 3) {
			// Adding 26 before subtracting keeps the value non-negative, so % 26 wraps 0 back to
			// 25.
			costs[digitCursor] = (short) ((costs[digitCursor] + 26) - 1);
			costs[digitCursor] = (short) (costs[digitCursor] % 26);
		}
		if (GameScreen.isKeyPressed(75) || GameScreen.isKeyPressed(80)) {
			// Confirm moves the cursor on to the next letter. The second key, or confirming on the
			// last letter, submits the code.
			if (digitCursor < 2 && !GameScreen.isKeyPressed(80)) {
				digitCursor = (byte) (digitCursor + 1);
				return;
			}
			// A code that is already stored is refused with screen 10.
			if (containsKey(0 + (costs[1] << 8) + (costs[0] << 0) + (costs[2] << 16), colorPalette1)) {
				pushScreen(10);
				return;
			}
			if (!isFlagSet(0)) {
				endAllTracks();
				startTrack(10 + difficulty);
			}
			if (currentScreen2 == 24) {
				int paletteSlot = countUsed(colorPalette1);
				// The new key will be stored at the next used-count index. flipY remembers it so
				// script 23 can leave it out.
				flipY = (byte) paletteSlot;
				lastHitPos[0] = (byte) paletteSlot;
				screenStack.push(new Integer(currentScreen2));
				screenStack.push(new Integer(selectedIndex));
				screenStack.push(new Integer(drawY));
				pushScreen(30);
			} else if (currentScreen2 == 25) {
				int mapSlot = countUsed(colMap);
				lastHitPos[0] = (byte) mapSlot;
				screenStack.push(new Integer(currentScreen2));
				screenStack.push(new Integer(selectedIndex));
				screenStack.push(new Integer(drawY));
				pushScreen(31);
			}
		}
	}

	public static int[] resetPasscode() {
		digitCursor = (byte) 0;
		costs = new int[3];
		costs[0] = 0;
		costs[1] = 0;
		costs[2] = 0;
		return costs;
	}

	public static void clearSlotStatus() {
		for (int i = 0; i < colorMap.length; i++) {
			colorMap[i][0] = i;
			colorMap[i][1] = 0;
		}
	}

	public static void initSlots() {
		lastHitPos[0] = -1;
		lastHitPos[1] = -1;
		// Stored keys are only loaded from record 4. Without a stored record, every key is set to
		// -1 (empty) in the loop below.
		if (recordStoreExists(4)) {
			instance.loadRecord(4);
		} else {
			colorPalette1 = new int[4][2];
		}
		updatePaintFlags();
		// Slot status is rebuilt on every init; only the keys persist.
		colorMap = new int[4][2];
		colMap = new int[4][2];
		difficulty = (byte) 0;
		clearSlotStatus();
		for (int i = 0; i < colMap.length; i++) {
			if (!recordStoreExists(4)) {
				colorPalette1[i][0] = -1;
			}
			colMap[i][0] = -1;
		}
	}

	public static int countUsed(int[][] rows) {
		int count = 0;
		for (int i = 0; i < rows.length; i++) {
			if (rows[i][0] != -1) {
				count++;
			}
		}
		return count;
	}

	public static int findFreeIndex(int[][] rows) {
		int index = -1;
		int i = 0;
		while (true) {
			if (i >= rows.length) {
				break;
			} else if (rows[i][0] == -1) {
				index = i;
				break;
			} else {
				i++;
			}
		}
		return index;
	}

	public static int findFreeRecord(int column) {
		// length + 1 means no row is free, so callers must compare the result against the length.
		int length = gridCells.length + 1;
		int i = 0;
		while (true) {
			if (i >= gridCells.length) {
				break;
			} else if (gridCells[i][column] == -1) {
				length = i;
				break;
			} else {
				i++;
			}
		}
		return length;
	}

	public static int countRecords() {
		int count = 0;
		if (gridCells != null) {
			for (int i = 0; i < gridCells.length; i++) {
				if (gridCells[i][0] != -1) {
					count++;
				}
			}
		}
		return count;
	}

	public static void resetRecords() {
		gridCells = new int[6][4];
		for (int i = 0; i < gridCells.length; i++) {
			for (int j = 0; j < gridCells[i].length; j++) {
				gridCells[i][j] = -1;
			}
		}
	}
}
