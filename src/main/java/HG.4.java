import java.util.Stack;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class HG extends MIDlet implements CommandListener, PlayerListener
{
	static short[][] iconTable = { { 24, 2, 6 }, { 27, 3, 7 }, { 30, 4, 8 }, { 33, 5, 9 } };
	static boolean boardReady = true;
	static boolean paused2 = false;
	public short animTick = 0;
	public short animY = 0;
	public int[][] counters = new int[2][9];
	public short boardX = 0;
	static int drawY = 0;
	static int clipX2 = 0;
	static int clipY2 = 0;
	static int contentWidth = 0;
	static int viewHeight = 0;
	static boolean firstDraw = true;
	static int currentScreen2 = -1;
	static int selectedIndex = 0;
	static Stack screenStack = new Stack();
	static String[] labels = null;
	static String[][] itemLists = null;
	static int entryTotal = 0;
	static int leftKey = -1;
	static int rightKey = -1;
	static int leftIcon = -1;
	static int downKey = -1;
	static String[] messages = null;
	public static int[] costs;
	public static int[][] gridCells;
	public static int[][] colorPalette1;
	public static int[][] colMap;
	public static byte difficulty = 0;
	public static byte digitCursor;
	public static byte flipY;
	public static int emptyMarker = 99;
	public static int[] lastHitPos = { -1, -1 };
	public static int lastHit = -1;
	static GameScreen canvas = null;
	static HG instance = null;

	/**
	 * When g is null this only returns a measured height, which measureItems uses for layout. With
	 * no records, the height becomes half the view so the empty message still occupies space.
	 */
	public static int drawTitleBar(Graphics g, int drawYPos)
	{
		int localdrawY = drawYPos;
		int rowHeight = spriteSizes[65] + 2;
		Font font = GameScreen.fonts[1];
		int totalHeight = countRecords()
				* (GameScreen.fonts[3].getHeight() + 2 + 2 + spriteSizes[65]);
		if (g != null)
		{
			String s = getText(47);
			if (countRecords() == 0)
			{
				canvas.setPanelBounds(6, 0, localdrawY
						+ (GameScreen.fonts[3].getHeight() + 2 + 2), GameScreen.screenWidth
						- 0, GameScreen.fonts[1].getHeight(),
						156);
				canvas.drawPanelText(s, 6, font,
						g, GameScreen.colors[35], GameScreen.colors[0]);
				totalHeight = viewHeight / 2;
			}
			else
			{
				instance.drawSlotList(g, gridCells.length - 1,
						localdrawY);
			}
		}
		return (totalHeight);
	}

	/**
	 * A null g only measures the block. Its height is lines * font height + 11, for example 4
	 * lines at 14px give 67.
	 */
	public static int drawTextBlock(Graphics g, String[] clines, int drawYPos)
	{
		int localdrawY = drawYPos;
		int blockHeight = 0;
		if (clines == null)
		{
			return (blockHeight);
		}
		Font font = GameScreen.fonts[3];
		int totalTextHeight = font.getHeight();
		int length = clines.length;
		// The extra 11 matches the ix inset (1 + 10) used when drawing.
		blockHeight = totalTextHeight * length + 1 + 10;
		if (g != null)
		{
			int ix = 1 + 10;
			g.setClip(0, clipY2, GameScreen.screenWidth, viewHeight);
			instance
					.drawPanel(g, null, 10, 0, clipY2 + (GameScreen.fonts[3].getHeight() + 2 + 2), GameScreen.screenWidth
							- 0, (viewHeight - (spriteSizes[15] + 2)), 51, 55, -1);
			g.setClip(0, clipY2, GameScreen.screenWidth, viewHeight);
			g.setColor(GameScreen.colors[20]);
			g.setFont(font);
			int lineType = scriptTable[currentScreen2][6];
			int drawY = localdrawY;
			for (int i = 0; i < length; i++)
			{
				// A line is drawn only if it lies fully inside the view, minus the header row and
				// the ix inset. Lines that fall outside still advance drawY, so later lines keep
				// their positions.
				if (drawY >= clipY2
						&& drawY + totalTextHeight <= clipY2
								+ viewHeight - (GameScreen.fonts[3].getHeight() + 2 + 2) - ix)
				{
					switch (lineType)
					{
						// centered text
						case 107:
							instance.drawOutlinedText(g, "" + clines[i],
									GameScreen.screenWidth / 2, drawY
											+ (GameScreen.fonts[3].getHeight() + 2 + 2) + ix,
									36, 35, 17, 0);
							break;
						default:
							instance.drawOutlinedText(g, "" + clines[i], ix,
									drawY
											+ (GameScreen.fonts[3].getHeight() + 2 + 2) + ix,
									36, 35, 20, 0);
							break;
					}
				}
				drawY += totalTextHeight;
			}
		}
		return (blockHeight);
	}

	/**
	 * The returned height is the font height + 2 for the panel, plus a 2px gap below it.
	 */
	public static int drawLabel(Graphics g, String clabel, int drawYPos)
	{
		int localdrawY = drawYPos;
		Font font = GameScreen.fonts[3];
		int panelHeight = font.getHeight() + 2;
		if (g != null)
		{
			// The clip is widened one pixel upward so the panel's top edge is not cut off. The
			// normal clip is restored afterwards.
			g.setClip(0, clipY2 - (1), GameScreen.screenWidth, viewHeight);
			canvas.setPanelBounds(5, clipX2, localdrawY, contentWidth,
					panelHeight, 412);
			canvas.drawPanelText(clabel, 5, font, g,
					GameScreen.colors[5], GameScreen.colors[6]);
			g.setClip(0, clipY2, GameScreen.screenWidth, viewHeight);
		}
		int finalHeight = panelHeight + (2);
		return (finalHeight);
	}

	public static int drawScrollFrame(Graphics g)
	{
		int frameHeight = spriteSizes[15] + 2;
		boolean showUpArrow = false, showDownArrow = false;
		if (g != null)
		{
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			g.setColor(GameScreen.colors[0]);
			int itemCount = selectedIndex;
			// Screen entries in scriptTable are four ints wide. The entry for index i starts at
			// i*4, so its type is at i*4+2 and its value at i*4+3.
			int itemBaseIndex = scriptTable[currentScreen2][(itemCount << 2) + 2];
			int contentHeight = measureItems(currentScreen2);
			boolean isMutliLineScreen = false;
			switch (scriptTable[currentScreen2][6])
			{
				case 1:
				case 103:
				case 109:
				case 110:
					isMutliLineScreen = true;
					break;
				default:
					break;
			}
			if (isMutliLineScreen == false)
			{
				// choice screens: arrows depend on the selected entry
				if (viewHeight
						/ (GameScreen.fonts[3].getHeight() + 2 + 2) <= findLastChoice(currentScreen2))
				{
					if (selectedIndex > findFirstChoice(currentScreen2))
					{
						showUpArrow = true;
					}
					if (selectedIndex < findLastChoice(currentScreen2))
					{
						showDownArrow = true;
					}
				}
			}
			else
			{
				// text screens: arrows depend on the scroll offset
				if (contentHeight > viewHeight)
				{
					// This is how far the content extends past the bottom of the view. Scrolling
					// continues down until -drawY reaches it.
					int yPosBottomOffset = contentHeight - clipY2 - viewHeight;
					if (-drawY < yPosBottomOffset)
					{
						showDownArrow = true;
					}
					if (drawY < clipY2)
					{
						showUpArrow = true;
					}
				}
			}
			if ((leftKey != -1) && (leftIcon != -1))
			{
				int iconOffset = spriteSizes[15] - 0 + 0;
				drawSprite(g, 5, GameScreen.screenHeight - iconOffset, 1, leftIcon);
			}
			if ((rightKey != -1) && (downKey != -1))
			{
				short width = spriteSizes[14];
				int iconOffset = spriteSizes[15] - 0 + 0;
				drawSprite(g, GameScreen.screenWidth - width - 5, GameScreen.screenHeight
						- iconOffset, 1, downKey);
			}
			int arrowType = -1;
			if ((showUpArrow && showDownArrow) == true)
			{
				arrowType = 2;
			}
			else if (showUpArrow == true)
			{
				arrowType = 0;
			}
			else if (showDownArrow == true)
			{
				arrowType = 1;
			}
			instance.drawArrows(g, arrowType, spriteSizes[15] + 2, 0);
		}
		return (frameHeight);
	}

	/**
	 * Only 2 + 4 is returned, without the image height, unless a redraw is pending, the board is
	 * ready and a logo image exists.
	 */
	public static int drawLogo(Graphics g)
	{
		int logoHeight = 0;
		if ((instance.needsRedraw == true) && (boardReady == true))
		{
			if (g != null)
			{
				g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				if (GameScreen.logoImage != null)
				{
					int logoWidth = GameScreen.logoImage.getWidth();
					logoHeight = GameScreen.logoImage.getHeight();
					int drawX = (GameScreen.screenWidth - logoWidth) >> 1;
					int drawY = 2;
					g.drawImage(GameScreen.logoImage, drawX, drawY, 20);
				}
			}
		}
		return (2 + logoHeight + 4);
	}

	public static int drawPieceRow(Graphics g, int[] pieces, int drawYPos)
	{
		short rowHeight = spriteSizes[65];
		if (pieces == null)
		{
			return (0);
		}
		int length = pieces.length;
		if (g != null)
		{
			int rowY = drawYPos;
			g.setClip(0, clipY2, GameScreen.screenWidth, viewHeight);
			g.setClip(0, clipY2, GameScreen.screenWidth, viewHeight);
			g.setColor(GameScreen.colors[20]);
			GameScreen.fonts[3].getHeight();
			int gemYOffset = (GameScreen.screenHeight - spriteSizes[145]) / 2;
			for (int i = 0; i < length; i++)
			{
				// Rows are drawn only when they fit completely inside the scroll view. The view is
				// reduced by the header row height and an 11px margin.
				if (rowY >= clipY2
						&& rowY + rowHeight <= clipY2
								+ viewHeight - (GameScreen.fonts[3].getHeight() + 2 + 2)
								- 11)
				{
					// The cursor sprite is drawn under the slot at digitCursor. Slots before the
					// cursor use sprite set 15, and the cursor slot and those after it use set 14.
					if (i == digitCursor)
					{
						// The row is centred as if it held three slots of width spriteSizes[144]
						// with 3px gaps. Each slot i is then shifted right by (width + 3) * i.
						drawSprite(g, (GameScreen.screenWidth - (spriteSizes[144] + (spriteSizes[144] + 3)
										* 2)) / 2
								+ (spriteSizes[144] + 3) * i
								+ 0, gemYOffset + spriteSizes[145] - 5, 14, 54);
					}
					// sprite frame: column from value % 7, row from value / 7
					if (i < digitCursor)
					{
						drawSprite(g, (GameScreen.screenWidth - (spriteSizes[144] + (spriteSizes[144] + 3)
										* 2)) / 2
								+ (spriteSizes[144] + 3) * i
								+ 0, gemYOffset, 15,
								pieces[i] % 7 << 0 | pieces[i] / 7 << 4);
					}
					else
					{
						drawSprite(g, (GameScreen.screenWidth - (spriteSizes[144] + (spriteSizes[144] + 3)
										* 2)) / 2
								+ (spriteSizes[144] + 3) * i
								+ 0, gemYOffset, 14,
								pieces[i] % 7 << 0 | pieces[i] / 7 << 4);
					}
				}
			}
			GameScreen.endDraw(g);
		}
		return (rowHeight);
	}

	private void drawArrows(Graphics g, int whatTypeOfArrow, int yPos, int localdrawY)
	{
		if (whatTypeOfArrow == -1)
		{
			return;
		}
		short arrowWidth = spriteSizes[14];
		int centerX = GameScreen.screenWidth / 2;
		// The arrows are vertically centred within the bottom bar of height yPos. The up arrow
		// sits left of the screen centre and the down arrow to its right.
		int arrowY = (GameScreen.screenHeight - ((yPos + arrowWidth) / 2)) + localdrawY;
		if (whatTypeOfArrow == 0 || whatTypeOfArrow == 2)
		{
			drawSprite(g, centerX - arrowWidth - 2, arrowY, 1, 5);
		}
		if (whatTypeOfArrow == 1 || whatTypeOfArrow == 2)
		{
			drawSprite(g, centerX + 2, arrowY, 1, 4);
		}
		return;
	}

	static void handleCommand(int command)
	{
		// low byte: command, second byte: argument
		int commandValue = command & 255;
		// The high byte of a command value carries its argument: a screen id for cases 13 and 14,
		// a state for case 15. For example, 0x0E05 means command 14 with argument 5.
		int menuState = (command >> 8) & 255;
		switch (commandValue)
		{
			case 2:
				instance.saveRecord(4);
				canvas.setState(3);
				instance.destroyApp(false);
				break;
			case 3:
				canvas.resume();
				instance.paused = false;
				instance.needsRedraw = true;
				break;
			case 4:
				instance.storeCurrentRecord();
				instance.saveRecord(2);
				instance.lastMessage = null;
				messages = null;
				if (canvas.overlayShown == true)
				{
					canvas.overlayShown = false;
				}
				instance.paused = false;
				canvas.setState(4);
				screenStack.removeAllElements();
				pushScreen(0);
				break;
			case 5:
				if (GameScreen.pendingAction != null)
				{
					// Each branch that leaves the menu clears firstDraw and boardReady and
					// deactivates the menu. Branches that re-enter the menu set all three back
					// again.
					firstDraw = false;
					boardReady = false;
					GameScreen.setMenuActive(false);
					canvas.setState(28);
					GameScreen.pendingAction.execute();
				}
				break;
			case 8:
				popState();
				break;
			case 9:
				HG.saveFlags();
				if (isFlagSet(2))
				{
					endAllTracks();
				}
				if (isFlagSet(0) == false
						&& isFlagSet(2) == false)
				{
					if (instance.paused == false) {
						if(isFlagSet(0) == false){
							startTrack(0);
						}
					}
				}
				else
				{
					endAllTracks();
				}
				HG.popState();
				break;
			case 10:
				HG.loadFlags();
				HG.popState();
				break;
			case 11:
				if (isFlagSet(0) == true)
				{
					setFlag(5, 1);
					HG.saveFlags();
				}
				startTrack(0);
				pushScreen(0);
				firstDraw = true;
				boardReady = true;
				GameScreen.setMenuActive(true);
				break;
			case 12:
				endAllTracks();
				setFlag(0, 1);
				HG.saveFlags();
				pushScreen(0);
				firstDraw = true;
				boardReady = true;
				GameScreen.setMenuActive(true);
				break;
			case 13:
				new MenuDialog(canvas, menuState, -1);
				firstDraw = false;
				boardReady = false;
				GameScreen.setMenuActive(false);
				break;
			case 14:
				// Coming from a non-menu state, the stale stack is dropped before pushing, so that
				// back navigation cannot return to screens from an earlier session.
				if (firstDraw == false)
				{
					screenStack.removeAllElements();
					firstDraw = true;
					boardReady = true;
					GameScreen.setMenuActive(true);
				}
				pushScreen(menuState);
				break;
			case 15:
				firstDraw = false;
				boardReady = false;
				GameScreen.setMenuActive(false);
				canvas.setState(menuState);
				break;
			case 16:
			{
				instance.lastDir = 0;
				int selectedValue = scriptTable[currentScreen2][(selectedIndex << 2) + 3];
				instance.level = (byte) selectedValue;
				firstDraw = false;
				boardReady = false;
				GameScreen.setMenuActive(false);
				canvas.setState(6);
				break;
			}
			case 17:
				// If slot 1's record equals emptyMarker, screen 16 is shown instead of starting
				// the game.
				if (instance.counters[1][7] == emptyMarker)
				{
					pushScreen(16);
					firstDraw = true;
					boardReady = true;
					GameScreen.setMenuActive(true);
					break;
				}
				firstDraw = false;
				boardReady = false;
				GameScreen.setMenuActive(false);
				instance.lastDir = 0;
				canvas.setState(6);
				break;
			case 18:
				if (countRecords() == 0)
				{
					// Each pushScreen call that must allow a return first pushes three values: the
					// screen, the selection and the scroll offset. popState relies on this triple
					// order.
					screenStack.push(new Integer(currentScreen2));
					screenStack.push(new Integer(selectedIndex));
					screenStack.push(new Integer(drawY));
					pushScreen(18);
				}
				else
				{
					screenStack.push(new Integer(currentScreen2));
					screenStack.push(new Integer(selectedIndex));
					screenStack.push(new Integer(drawY));
					pushScreen(9);
				}
				firstDraw = true;
				boardReady = true;
				GameScreen.setMenuActive(true);
				break;
			case 19:
				screenStack.push(new Integer(currentScreen2));
				screenStack.push(new Integer(selectedIndex));
				screenStack.push(new Integer(drawY));
				pushScreen(11);
				break;
			case 20:
				resetRecords();
				instance.saveRecord(2);
				popState();
				pushScreen(37);
				firstDraw = true;
				boardReady = true;
				GameScreen.setMenuActive(true);
				break;
			case 21:
				instance.clearEarliestRecord();
				pushScreen(19);
				firstDraw = true;
				boardReady = true;
				GameScreen.setMenuActive(true);
				break;
			case 23:
				if (instance.selectedIndex2 != -1)
				{
					screenStack.push(new Integer(currentScreen2));
					screenStack.push(new Integer(selectedIndex));
					screenStack.push(new Integer(drawY));
					pushScreen(17);
				}
				else
				{
					screenStack.push(new Integer(currentScreen2));
					screenStack.push(new Integer(selectedIndex));
					screenStack.push(new Integer(drawY));
				}
				firstDraw = true;
				boardReady = true;
				GameScreen.setMenuActive(true);
				break;
			case 25:
				corePlay();
				break;
			case 28:
			{
				int selectedValue = scriptTable[currentScreen2][(selectedIndex << 2) + 3];
				if (selectedValue == 0)
				{
					if (instance.counters[1][7] == emptyMarker)
					{
						pushScreen(16);
						firstDraw = true;
						boardReady = true;
						GameScreen.setMenuActive(true);
					}
					else
					{
						firstDraw = false;
						boardReady = false;
						GameScreen.setMenuActive(false);
						instance.lastDir = 0;
						canvas.setState(6);
					}
				}
				else
				{
					instance.level = 3;
					firstDraw = false;
					boardReady = false;
					GameScreen.setMenuActive(false);
					instance.lastDir = (byte) selectedValue;
					canvas.setState(6);
				}
				break;
			}
			case 30:
				// While screen 26 is showing, it is popped first so that it is replaced instead of
				// stacked again. Case 31 does the same with screen 27.
				if (currentScreen2 == 26)
				{
					popState();
				}
				screenStack.push(new Integer(currentScreen2));
				screenStack.push(new Integer(selectedIndex));
				screenStack.push(new Integer(drawY));
				updateSlotEntry(22, countUsed(colorPalette1));
				pushScreen(22);
				break;
			case 31:
				if (currentScreen2 == 27)
				{
					popState();
				}
				screenStack.push(new Integer(currentScreen2));
				screenStack.push(new Integer(selectedIndex));
				screenStack.push(new Integer(drawY));
				updateSlotEntry(23, countUsed(colorPalette1));
				pushScreen(23);
				break;
			case 32:
				if ((currentScreen2 == 20)
						&& (countUsed(colorPalette1) == colorPalette1.length))
				{
					screenStack.push(new Integer(currentScreen2));
					screenStack.push(new Integer(selectedIndex));
					screenStack.push(new Integer(drawY));
					pushScreen(26);
				}
				else if ((currentScreen2 == 21)
						&& (countUsed(colorPalette1) == colMap.length))
				{
					screenStack.push(new Integer(currentScreen2));
					screenStack.push(new Integer(selectedIndex));
					screenStack.push(new Integer(drawY));
					pushScreen(27);
				}
				else
				{
					screenStack.push(new Integer(currentScreen2));
					screenStack.push(new Integer(selectedIndex));
					screenStack.push(new Integer(drawY));
					resetPasscode();
					if (currentScreen2 == 20)
					{
						clearSlotStatus();
						pushScreen(24);
					}
					else if (currentScreen2 == 21)
					{
						pushScreen(25);
					}
				}
				break;
			case 33:
			{
				byte selected = (byte) scriptTable[currentScreen2][(selectedIndex << 2) + 3];
				if (currentScreen2 == 22)
				{
					lastHitPos[0] = selected;
					lastHit = -1;
				}
				else
				{
					lastHit = 23;
					lastHitPos[1] = selected;
				}
				// On screen 23, a selection of 0 opens no follow-up screen.
				if (currentScreen2 == 23 && lastHitPos[1] == 0)
				{
					break;
				}
				pushScreen(29);
				break;
			}
			case 34:
			{
				int usedCount;
				if (lastHit == -1)
				{
					usedCount = countUsed(colorPalette1);
				}
				else
				{
					usedCount = countUsed(colMap);
				}
				if (usedCount > 0)
				{
					resetPasscode();
					if (lastHit == -1)
					{
						// The records are removed before the row goes, because the row's key is
						// read from colorPalette1 before removeRow replaces the array.
						instance.removeRecords(colorPalette1[lastHitPos[0]][0]);
						colorPalette1 = removeRow(currentScreen2, lastHitPos[0],
								colorPalette1);
						flipY--;
						instance.saveRecord(2);
						pushScreen(24);
					}
					else
					{
						// colMap loses its row first. colorPalette1 is then trimmed one index
						// lower when lastHitPos[0] lies at or after the removed position, and
						// flipY drops with it.
						colMap = removeRow(currentScreen2, lastHitPos[1],
								colMap);
						instance.removeRecords(colorPalette1[lastHitPos[1]][0]);
						if (lastHitPos[0] >= lastHitPos[1])
						{
							colorPalette1 = removeRow(currentScreen2,
									lastHitPos[1] - (1), colorPalette1);
							flipY--;
						}
						else
						{
							colorPalette1 = removeRow(currentScreen2,
									lastHitPos[1], colorPalette1);
						}
						instance.saveRecord(2);
						pushScreen(25);
					}
				}
				break;
			}
			case 35:
				if (findFreeIndex(colorPalette1) == 0)
				{
					screenStack.push(new Integer(currentScreen2));
					screenStack.push(new Integer(selectedIndex));
					screenStack.push(new Integer(drawY));
					resetPasscode();
					pushScreen(24);
				}
				else
				{
					pushScreen(20);
				}
				break;
			case 36:
			{
				byte selected = (byte) scriptTable[currentScreen2][(selectedIndex << 2) + 3];
				flipY = selected;
				lastHitPos[0] = selected;
				instance.counters[0][1] = (short) selected;
				// counters[i][1] holds the chosen index and counters[i][7] the key from the table
				// row for that index.
				instance.counters[0][7] = colorPalette1[selected][0];
				screenStack.push(new Integer(currentScreen2));
				screenStack.push(new Integer(selectedIndex));
				screenStack.push(new Integer(drawY));
				// Clearing costs makes it get rebuilt for the newly selected entry.
				HG.costs = null;
				pushScreen(30);
				// The track is switched only while flag 0 is unset. The track number is offset by
				// the difficulty, so difficulty 2 plays track 12.
				if (!isFlagSet(0))
				{
					endAllTracks();
					startTrack(10 + difficulty);
				}
				break;
			}
			case 37:
			{
				byte selected = (byte) scriptTable[currentScreen2][(selectedIndex << 2) + 3];
				lastHitPos[1] = selected;
				instance.counters[1][1] = (short) selected;
				instance.counters[1][7] = colMap[selected][0];
				screenStack.push(new Integer(currentScreen2));
				screenStack.push(new Integer(selectedIndex));
				screenStack.push(new Integer(drawY));
				HG.costs = null;
				pushScreen(31);
				if (!isFlagSet(0))
				{
					endAllTracks();
					startTrack(10 + difficulty);
				}
				break;
			}
			case 38:
				screenStack.removeAllElements();
				HG.costs = null;
				if (HG.countUsed(colorPalette1) == 0)
				{
					pushScreen(0);
				}
				else
				{
					pushScreen(20);
				}
				break;
			case 39:
				HG.costs = null;
				pushScreen(21);
				break;
			case 204:
				DataLoader.launch(DataLoader.resolve(scriptTable[0][(selectedIndex << 2) + 3]));
				break;
			default:
				break;
		}
	}

	/**
	 * This lays out the items of the given screen without drawing them, by calling each draw
	 * helper with a null Graphics. It returns the total height and records a touch area for each
	 * selectable item.
	 */
	static int measureItems(int start)
	{
		int totalHeight = 0;
		int[] entries = scriptTable[start];
		entryTotal = countEntries(start);
		Font font = GameScreen.fonts[3];
		Font font2 = GameScreen.fonts[3];
		int cHeight0 = font.getHeight();
		int cHeight1 = font2.getHeight();
		int offset = 0;
		int listIndex = 0;
		int itemHeight = 0;
		int localdrawY = drawY;
		for (int i = 0; i < entryTotal; i++)
		{
			String label = null;
			if (labels != null)
			{
				if (labels[i] != null)
				{
					label = labels[i];
				}
			}
			int itemType = entries[(i << 2) + 2];
			switch (itemType)
			{
				case 1:
				case 2:
				case 3:
				// These item types take up no height.
				case 108:
					break;
				case 50:
					// Type 50 is measured but adds no height, unlike type 52.
					drawLabel(null, label, 0);
					break;
				case 52:
					itemHeight = drawLabel(null, label, 0);
					totalHeight += itemHeight;
					localdrawY += itemHeight;
					break;
				case 53:
					drawHint(null, null, localdrawY);
					break;
				case 102:
					itemHeight = drawListItem(null, label, localdrawY,
							(selectedIndex == i ? true : false), listIndex);
					GameScreen.addTouchArea(clipX2, localdrawY - (itemHeight), contentWidth,
							itemHeight, 0, i);
					totalHeight += itemHeight;
					listIndex++;
					localdrawY += itemHeight;
					break;
				case 103:
				case 104:
				case 107:
				case 109:
					// Text-block items read their lines from itemLists in order, so offset has to
					// advance once per such item.
					String[] lines = itemLists[offset];
					offset++;
					itemHeight = drawTextBlock(null, lines, 0);
					totalHeight += itemHeight;
					localdrawY += itemHeight;
					break;
				case 105:
					itemHeight = drawDifficultyRow(null, difficulty, localdrawY);
					totalHeight += itemHeight;
					localdrawY += itemHeight;
					break;
				case 110:
					itemHeight = drawTitleBar(null, localdrawY);
					totalHeight += itemHeight;
					localdrawY += itemHeight;
					break;
				default:
					itemHeight = drawButton(null, label, localdrawY,
							entries[(i << 2) + 3], (selectedIndex == i ? true
									: false), i);
					boolean inactive = false;
					// Type 51 still gets a touch area, but it is marked -1 so that touches on it
					// are ignored.
					if (itemType == 51)
					{
						inactive = true;
					}
					// Screens 0 and 7 anchor the touch area above localdrawY. Screens 22 and 23
					// centre it on localdrawY, and all other screens place it below.
					if (currentScreen2 != 0
							&& currentScreen2 != 7)
					{
						if (currentScreen2 != 22
								&& currentScreen2 != 23)
						{
							GameScreen.addTouchArea(clipX2, localdrawY, contentWidth,
									itemHeight, (inactive ? -1 : 0), i);
						}
						else
						{
							GameScreen.addTouchArea(clipX2, localdrawY + 0 - itemHeight
									/ 2, contentWidth, itemHeight, (inactive ? -1
									: 0), i);
						}
					}
					else
					{
						GameScreen.addTouchArea(clipX2, localdrawY - (itemHeight),
								contentWidth, itemHeight, (inactive ? -1 : 0), i);
					}
					totalHeight += itemHeight;
					localdrawY += itemHeight;
					break;
			}
		}
		return (totalHeight);
	}

	/**
	 * Panel 0 is reset to zero offset, while panels 1, 2, 5 and 6 are shifted 2px left. Layout is
	 * then marked for recalculation.
	 */
	public static void resetPanels()
	{
		canvas.setPanelOffset(0, 0, 0);
		canvas.setPanelOffset(1, -2, 0);
		canvas.setPanelOffset(2, -2, 0);
		canvas.setPanelOffset(5, -2, 0);
		canvas.setPanelOffset(6, -2, 0);
		canvas.layoutDirty = true;
	}

	public static String[] buildMessage(int messageID, Font cFont, int maxWidth)
	{
		String[] message = null;
		switch (messageID)
		{
			case 1:
			{
				// Only the two-digit year is taken from this fixed date string, at characters 8
				// and 9.
				char[] rc = new String("06-04-2011").toCharArray();
				message = wrapText("(c) 20" + rc[8] + rc[9] + "," + "\n"
						+ getText(71) + "\n" + getText(0) + "\n"
						+ instance.getAppProperty("MIDlet-Version"), cFont,
						maxWidth, 0);
				break;
			}
			case 2:
				message = wrapText(getText(131072), cFont, maxWidth, 0);
				break;
			case 3:
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append(getText(47));
				message = wrapText(buffer.toString(), cFont, contentWidth - 10, 0);
				break;
			}
			case 5:
				message = wrapText(getText(65644) + "\n\n" + getText(65645) + "\n\n"
						+ getText(65646) + "\n\n" + getText(65647), cFont, maxWidth, 0);
				break;
			default:
				break;
		}
		return (message);
	}

	/**
	 * This scrolls drawY by the smallest amount that brings the span from startY to startY + endY
	 * into the view. Selecting the first choice always resets drawY to the top of the view.
	 */
	public static void keepInView(int startY, int endY, int currentId)
	{
		if (startY + endY > clipY2 + viewHeight)
		{
			drawY -= ((startY + endY) - (clipY2 + viewHeight));
			instance.needsRedraw = true;
		}
		else if (startY < clipY2)
		{
			drawY += (clipY2 - startY);
			instance.needsRedraw = true;
		}
		if (currentId == findFirstChoice(currentScreen2))
		{
			drawY = clipY2;
		}
	}
}
