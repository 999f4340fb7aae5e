import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements CommandListener, PlayerListener
{
	public GameMidlet()
	{
		instance = this;

		if (canvas == null)
		{
			firstDraw = false;
			boardReady = false;
			GameScreen.setup(false);
			canvas = new GameScreen(this);
			GameScreen.intTable = loadIntTable();
			GameScreen.fonts = loadFonts();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.thread = new Thread(canvas);
			canvas.thread.start();
			loadFlags();

			// Saved records are loaded when record store 2 exists. Otherwise they are reset, but
			// only if gridCells is still null.
			if (recordStoreExists(2))
			{
				instance.loadRecord(2);
			} else if (gridCells == null)
			{
				resetRecords();
			}

			canvas.setState(1);
		}
	}
	
	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
	
	public void pauseApp()
	{
		if (canvas != null) canvas.pause();
	}

	protected void startApp()
	{

	}

	public void commandAction(Command command, Displayable displayable)
	{

	}

	public boolean needsRedraw = true;
	static boolean boardReady = true;
	static boolean paused2 = false;
	
	
	private boolean isPlayable(int i, short[] sFlags)
	{
		boolean good = false;

		// Called with column heights, not squares: a column is playable while its next square is
		// below 151 and is not one of the listed blocked squares. Any square from 151 up lies in
		// grid row 10 past its last playable column, or in the wall rows below it.
		if (sFlags[i] < 151 && sFlags[i] != 129 && sFlags[i] != 143 && sFlags[i] != 144 && sFlags[i] != 136 && sFlags[i] != 149 && sFlags[i] != 150)
		{
			good = true;
		}

		return good;
	}

	public int placeStone(short value, int column, short[] sFlags, short[] cHeights)
	{
		// cHeights[column] is the next free square in that column. Each stone adds 14, one grid
		// row, so a column starting at 73 moves on to 87, then 101.
		short i = cHeights[column];
		// A 99 square is never overwritten, but the height still advances, so a column steps past
		// a blocked cell.
		if (sFlags[i] != 99) sFlags[i] = value;
		cHeights[column] += 14;
		return i;
	}

	private boolean isRestricted(int level, int d)
	{
		if ((level == 2 && d < 8) || (level == 3 && d < 8)) return true;

		boolean check = false;
		int r = randomInt(100);

		if ((level == 2 && r > 70) || (level == 3 && r > 4))
		{
			check = true;
		}
		return check;
	}

	private int scoreMove(int p, short value, int[] bestCol, int depth, short[] sFlags, short[] cHeights)
	{
		int status = -1;
		int[] temp_col = new int[1];
		int i;
		int[] moveScore = new int[1];
		int highScore = -1;

		try
		{
			bestCol[0] = -1;
			depth--;
			moveScore[0] = 0;
		}

		catch (Exception e) { }

		// Columns are 3..10 in grid terms. isColumnEnabled takes the 0-based column (i - 3).
		for (i = 3; i < 11; ++i)
		{
			if(isPlayable(i, cHeights) && isColumnEnabled(i - 3))
			{
				if (bestCol[0] == -1)
				{
					bestCol[0] = i;
				}

				int tempi = i;
				// The move is placed on the shared arrays and undone after the switch. Every path
				// through this loop has to reach the undo, or the board is left changed.
				int topmost = placeStone(value, i, sFlags, cHeights);

				try
				{
					// Near the top of the board (square above 137), the search depth is capped at
					// 2.
					if (topmost > 137 && depth > 2)
					{
						depth = 2;
					}
					
				}
				catch (Exception e) { }

				try
				{
					heldIndex = evaluatePosition(p, topmost, moveScore, sFlags, cHeights, depth);
				}

				catch (Exception e) { }
				
				// heldIndex is a field that keeps the last result. If evaluatePosition throws, the
				// switch acts on the value from the previous iteration.
				switch (heldIndex) // 1: a line was completed, -1: the board is full, 0: otherwise
				{

					case -1:
						try
						{
							if (status == -1)
							{
								bestCol[0] = i;
								status = 0;
								// Setting i to 11 ends the column loop after the undo below, so a
								// board-full or winning reply stops the search.
								i = 11;
							}
						}

						catch (Exception e) { }

						break;

					case 1:
						try
						{
							bestCol[0] = i;
							status = 1;
							i = 11;
						}

						catch (Exception e) { }

						break;

					default:
						{
							if (depth <= 0)
							{
								try
								{

									if (status == -1)
									{
										if (moveScore[0] > highScore)
										{
											bestCol[0] = i;
											status = 0;
											highScore = moveScore[0];
										}
									}
								}

								catch (Exception e) { }
							}

							else
							{
								// look one move ahead for the other side
								int state = scoreMove(p, (short)(value == 1 ? 2 : 1), temp_col, depth, sFlags, cHeights);

								switch (state)
								{

									case -1:

										try
										{

											// Equivalent to "status != 1 or score beats
											// highScore". Status 1 is set here, so a later column
											// replaces this one only with a higher score.
											if (!(status != 1 || moveScore[0] > highScore))
											{
												break;
											}

											bestCol[0] = i;
											status = 1;
											highScore = moveScore[0];
											break;
										}

										catch (Exception e)
										{
											break;
										}

										

									case 0:

										try
										{

											if (status != -1 && (status != 0 || moveScore[0] <= highScore))
											{
												break;
											}

											bestCol[0] = i;
											status = 0;
											highScore = moveScore[0];
											break;
										}

										catch (Exception e)
										{
											break;
										}

										

									case 1:

										try
										{

											if (status == -1 && moveScore[0] > highScore)
											{
												bestCol[0] = i;
												highScore = moveScore[0];
												break;
											}

											break;
										}

										catch (Exception e)
										{
											break;
										}

										

								}

								break;
							}
						}
								
				}

				try
				{
					if (sFlags[topmost] != 99) sFlags[topmost] = 0;
					// tempi keeps the column as it was before i was set to 11, so the undo goes to
					// the column that was played.
					cHeights[tempi] -= 14;
				}
				
				catch (Exception e) { }
			}
		}

		return status;
	}

	private int columnOf(int i)
	{
		return i % 14;
	}

	private int rowOf(int i)
	{
		return i / 14;
	}

	public void resetBoard()
	{
		bestMove[0] = 0;
		bestIndex[0] = 0;
		active = true;

		// the board is a 14x14 grid; the playable 8x8 area is framed by 99 (wall)
		for (int i = 0; i < 196; ++i)
		{
			if (columnOf(i) > 2 && columnOf(i) < 11 && rowOf(i) > 2 && rowOf(i) < 11)
			{
				boardCells[i] = 0;
			}

			else boardCells[i] = 99;
		}

		// These squares are extra blocked cells inside the playable area, two or three in each
		// corner, so each corner has a missing notch. The starting heights in fillInitialBoard
		// skip past them.
		boardCells[59] = 99;
		boardCells[45] = 99;
		boardCells[46] = 99;
		boardCells[143] = 99;
		boardCells[144] = 99;
		boardCells[129] = 99;
		boardCells[66] = 99;
		boardCells[52] = 99;
		boardCells[51] = 99;
		boardCells[150] = 99;
		boardCells[149] = 99;
		boardCells[136] = 99;
		fillInitialBoard(columnHeights);
	}

	public short[] fillInitialBoard(short[] cHeights)
	{
		for (int i = 0; i < cHeights.length; ++i)
		{
			// Columns outside 3..10 get 42 + i. They are only read by the gravity and commit
			// passes, which count stones up from these bases, and they are never offered as moves.
			cHeights[i] = (short)(42 + i);
		}
		// These four heights skip the blocked squares in the lowest rows of the outer columns. For
		// example, column 3 starts at 73 because squares 45 and 59 above it are blocked in
		// resetBoard.
		cHeights[3] = 73;
		cHeights[4] = 60;
		cHeights[9] = 65;
		cHeights[10] = 80;
		return cHeights;
	}

	public boolean isColumnOpen(int column, short[] cHeights)
	{
		if (column >= 0 && column < 8)
		{
			return isPlayable(column + 3, cHeights);
		}

		return false;
	}

	// Follows the stone on the given square along the four lines through it. value[0] gets a score
	// of the lines that still have room; returns 1 when a line is longer than the limit,
	// -1 when every column is full, else 0.
	public int evaluatePosition(int p, int square, int[] value, short[] sFlags, short[] cHeights, int depth)
	{
		short value_type = sFlags[square];
		int tally_row = 1;
		int tally_diag = 1;
		int tally_anti = 1;
		int tally_col = 1;
		int blank_row = 0;
		int blank_diag = 0;
		int blank_anti = 0;
		int blank_col = 0;
		int r = square;
		int s = square;
		int t = square;
		int u = square;
		int v = square;
		int x = square;
		int y = square;
		int z = square;
		boolean over_r = true;
		boolean over_s = true;
		boolean over_t = true;
		boolean over_u = true;
		boolean over_v = true;
		boolean over_x = true;
		boolean over_y = true;
		boolean over_z = true;
		boolean state_r = true;
		boolean state_s = true;
		boolean state_t = true;
		boolean state_u = true;
		boolean state_v = true;
		boolean state_x = true;
		boolean state_y = true;
		boolean state_z = true;
		int i;
		// Each direction is scanned at most 3 squares. Any p of 4 or more is clamped to 3.
		int move_limit = p;

		if (move_limit >= 4)
		{
			move_limit = 3;
		}

		int stone_val;
		short sq_val;

		if (value_type == 0 || value_type == 99)
		{
			return 0;
		}

		// stone_val is the opponent's colour. Once a scan has left its run (state false), only an
		// opponent stone stops it; empty and own stones both count as blanks.
		if (sFlags[square] == 1)
		{
			stone_val = 2;
		}

		else
		{
			stone_val = 1;
		}

		for (i = 1; i < move_limit + 1; ++i)
		{

			if (over_r)
			{

				try
				{
					r++;
					sq_val = sFlags[r];

					// 99 marks the wall and blocked squares, and it ends the scan in that
					// direction. The board edge is 3 squares thick, so a step of at most 3 in any
					// direction stays inside the 196-square array.
					if (sq_val == 99)
					{
						over_r = false;
					}

					else if (state_r)
					{

						if (sq_val == value_type)
						{
							tally_row++;
						}

						else
						{
							state_r = false;

							if (sq_val == 0)
							{
								blank_row++;
							}

							else
							{
								over_r = false;
							}
						}
					}

					else if (sq_val == stone_val)
					{
						over_r = false;
					}

					else
					{
						blank_row++;
					}

					
				}

				catch (Exception e) { }
			}

			if (over_s)
			{

				try
				{
					s--;
					sq_val = sFlags[s];

					if (sq_val == 99)
					{
						over_s = false;
					}

					else if (state_s)
					{

						if (sq_val == value_type)
						{
							tally_row++;
						}

						else
						{
							state_s = false;

							if (sq_val == 0)
							{
								blank_row++;
							}

							else
							{
								over_s = false;
							}
						}
					}

					else if (sq_val == stone_val)
					{
						over_s = false;
					}

					else
					{
						blank_row++;
					}

					
				}

				catch (Exception e) { }
			}

			if (over_t)
			{

				try
				{
					// A step of 15 moves one row down and one column right on the 14-wide grid. A
					// step of 13 moves down and left, and a step of 14 moves straight down.
					t += 15;
					sq_val = sFlags[t];

					if (sq_val == 99)
					{
						over_t = false;
					}

					else if (state_t)
					{

						if (sq_val == value_type)
						{
							tally_diag++;
						}

						else
						{
							state_t = false;

							if (sq_val == 0)
							{
								blank_diag++;
							}

							else
							{
								over_t = false;
							}
						}
					}

					else if (sq_val == stone_val)
					{
						over_t = false;
					}

					else
					{
						blank_diag++;
					}

					
				}

				catch (Exception e) { }
			}

			if (over_u)
			{

				try
				{
					u -= 15;
					sq_val = sFlags[u];

					if (sq_val == 99)
					{
						over_u = false;
					}

					else if (state_u)
					{

						if (sq_val == value_type)
						{
							tally_diag++;
						}

						else
						{
							state_u = false;

							if (sq_val == 0)
							{
								blank_diag++;
							}

							else
							{
								over_u = false;
							}
						}
					}

					else if (sq_val == stone_val)
					{
						over_u = false;
					}

					else
					{
						blank_diag++;
					}

					
				}

				catch (Exception e) { }
			}

			if (over_x)
			{

				try
				{
					x += 13;
					sq_val = sFlags[x];

					if (sq_val == 99)
					{
						over_x = false;
					}

					else if (state_x)
					{

						if (sq_val == value_type)
						{
							tally_anti++;
						}

						else
						{
							state_x = false;

							if (sq_val == 0)
							{
								blank_anti++;
							}

							else
							{
								over_x = false;
							}
						}
					}

					else if (sq_val == stone_val)
					{
						over_x = false;
					}

					else
					{
						blank_anti++;
					}

					
				}

				catch (Exception e) { }
			}

			if (over_y)
			{

				try
				{
					y -= 13;
					sq_val = sFlags[y];

					if (sq_val == 99)
					{
						over_y = false;
					}

					else if (state_y)
					{

						if (sq_val == value_type)
						{
							tally_anti++;
						}

						else
						{
							state_y = false;

							if (sq_val == 0)
							{
								blank_anti++;
							}

							else
							{
								over_y = false;
							}
						}
					}

					else if (sq_val == stone_val)
					{
						over_y = false;
					}

					else
					{
						blank_anti++;
					}

					
				}

				catch (Exception e) { }
			}

			if (over_v)
			{

				try
				{
					v += 14;
					sq_val = sFlags[v];

					if (sq_val == 99)
					{
						over_v = false;
					}

					else if (state_v)
					{

						if (sq_val == value_type)
						{
							tally_col++;
						}

						else
						{
							state_v = false;

							if (sq_val == 0)
							{
								blank_col++;
							}

							else
							{
								over_v = false;
							}
						}
					}

					else if (sq_val == stone_val)
					{
						over_v = false;
					}

					else
					{
						blank_col++;
					}

					
				}

				catch (Exception e) { }
			}

			if (over_z)
			{

				try
				{
					z -= 14;
					sq_val = sFlags[z];

					if (sq_val == 99)
					{
						over_z = false;
					}

					else if (state_z)
					{

						if (sq_val == value_type)
						{
							tally_col++;
						}

						else
						{
							state_z = false;

							if (sq_val == 0)
							{
								blank_col++;
							}

							else
							{
								over_z = false;
							}
						}
					}

					else if (sq_val == stone_val)
					{
						over_z = false;
					}

					else
					{
						blank_col++;
					}

					
				}

				catch (Exception e) { }
			}
		}

		value[0] = 0;

		// A line scores only if it has room for more than move_limit stones. Each stone beyond the
		// first is worth 8 and each blank 1, so a run of 3 with 2 blanks scores 2*8 + 2 = 18.
		if (blank_row + tally_row > move_limit)
		{
			value[0] = (tally_row - 1) * 8 + blank_row;
		}

		if (blank_diag + tally_diag > move_limit)
		{
			value[0] += (tally_diag - 1) * 8 + blank_diag;
		}

		if (blank_anti + tally_anti > move_limit)
		{
			value[0] += (tally_anti - 1) * 8 + blank_anti;
		}

		if (blank_col + tally_col > move_limit)
		{
			value[0] += (tally_col - 1) * 8 + blank_col;
		}

		// Returns 1 when any run exceeds move_limit. For example, with move_limit 3, a run of 4
		// returns 1.
		if (tally_row <= move_limit && tally_diag <= move_limit && tally_anti <= move_limit && tally_col <= move_limit)
		{

			for (int k = 3; k < 11; ++k)
			{

				// The board counts as full only when every playable column's height has reached
				// 196, past the last square.
				if (cHeights[k] < 196)
				{
					return 0;
				}
			}

			return -1;
		}

		else
		{
			return 1;
		}
	}

	public int tryDrop(short p, int column, short[] sFlags, short[] cHeights)
	{
		int num = -1;

		if (isColumnOpen(column, cHeights))
		{
			num = placeStone(p, column + 3, sFlags, cHeights);
		}

		return num;
	}

	public int tryMove(int p, short value, int[] opt_col, int depth, short[] sFlags, short[] cHeights)
	{
		int success = 0;

		try
		{
			success = scoreMove(p, value, opt_col, depth, sFlags, cHeights);
		}

		catch (Exception e) { }

		// Turns the grid column (3..10) back into a 0-based column. A -1 meaning "no column"
		// becomes -4.
		opt_col[0] -= 3;
		return success;
	}

	public short chooseMove() throws Exception
	{
		
		if(canvas.pending != null) Thread.yield();
		
		int chosen_col = 0;
		int[] chosen_col_a = new int[1];
		int[] chosen_col_b = new int[1];
		int i = 0;
		int[] l = new int[2];

		try
		{

			if (lastDir != 0 && isPlayable(columnOf(lastMove), columnHeights))
			{
				i = columnOf(lastMove) - 3;
			}
		}

		catch (Exception e) { }

		boolean check = true;

		try
		{

			if (level < 4)
			{

				if (lastDir == 0)
				{
					check = isRestricted(level, depth);
				}
			}
		}

		catch (Exception e) { }

		try
		{

			if (check)
			{

				try
				{
					// Colour 1 is searched at depth 1 and colour 2 at the current level. If only
					// colour 1 has a winning line, that column is taken.
					l[0] = tryMove(3, (short) 1, chosen_col_a, 1, boardCells, columnHeights);
				}

				catch (Exception e) { }

				try
				{
					l[1] = tryMove(3, (short) 2, chosen_col_b, level, boardCells, columnHeights);
				}

				catch (Exception e) { }

				if (l[1] != 1 && l[0] == 1)
				{
					bestMove = chosen_col_a;
				}

				else if (l[1] == -1)
				{

					try
					{
						l[0] = tryMove(3, (short) 2, bestMove, 2, boardCells, columnHeights);
					}

					catch (Exception e) { }
				}

				else
				{

					try
					{
						l[0] = l[1];
						bestMove = chosen_col_b;
					}

					catch (Exception e) { }
				}
			}

			else
			{

				if (randomRange(0, 1) == 0)
				{

					try
					{
						l[1] = tryMove(3, (short) 2, chosen_col_b, 1, boardCells, columnHeights);
					}

					catch (Exception e) { }
				}

				else
				{

					try
					{
						l[1] = tryMove(3, (short) 1, chosen_col_b, 1, boardCells, columnHeights);
					}

					catch (Exception e) { }
				}

				bestMove = chosen_col_b;
			}
		}

		catch (Exception e) { }

		try
		{

			if (lastDir != 0)
			{

				if (l[0] != 1 && l[1] == 0)
				{
					short k = findColumnOfRow(lastMove);

					if (k > -1)
					{
						chosen_col = k;
					}

					else if (randomRange(0, 1) == 0 && isPlayable(i + 3, columnHeights))
					{
						chosen_col = i;
					}

					else
					{
						chosen_col = bestMove[0];
					}
				}

				else
				{
					chosen_col = bestMove[0];
				}

				if (chosen_col != bestMove[0])
				{

					if (simulateMove(chosen_col + 3) == 1)
					{
						// simulateMove filled bestIndex and the prev* arrays, and this drop is
						// made on those arrays, not on the live board.
						colIndex = tryDrop((short) 2, bestIndex[0], prevTileFlags, prevRowFlags);
						short row = (short)(rowOf(colIndex) - 3);

						if (isPlayable(row + 3, columnHeights))
						{
							chosen_col = row;
						}

						else chosen_col = bestMove[0];
					}
				}
			}

			else
			{
				chosen_col = bestMove[0];
			}
		}

		catch (Exception e) { }

		lastMove = tryDrop((short) 2, chosen_col, boardCells, columnHeights);
		// The return value is a screen x position (boardX plus the column times cellWidth), not a
		// column index.
		return (short)(boardX + chosen_col * cellWidth);
	}

	public void loadBoardState(short[] cHeights)
	{

		for (int i = 0; i < 8; ++i)
		{

			for (int j = 0; j < 8; ++j)
			{
				// Grid square for cell (i, j) is 45 + j + 14 * (7 - i), so i = 0 maps to grid row
				// 10 (the bottom row) and i = 7 to row 3. For example, cell (0, 0) is square 143
				// and cell (7, 7) is square 52.
				collisionMap[i][j][0] = cHeights[45 + j + 14 * (7 - i)];
			}
		}
	}

	public short[][][] rotateBoard(int d, short[][][] split)
	{
		short[][][] second_rotation = new short[8][8][7];

		if (d == 1)
		{

			for (int i = 0; i < 8; ++i)
			{

				for (int j = 0; j < 8; ++j)
				{
					// d == 1 turns the 8x8 board one way and d == 0 the other. Any other d gives
					// an empty board with only its edges set.
					second_rotation[j][i][0] = split[7 - i][j][0];
				}
			}
		}

		else if (d == 0)
		{

			for (int i = 0; i < 8; ++i)
			{

				for (int j = 0; j < 8; ++j)
				{
					second_rotation[j][i][0] = split[i][7 - j][0];
				}
			}
		}

		split = second_rotation;
		setEdgeValues(split, 99, 99);
		return split;
	}

	public void applyGravity(short[][][] split)
	{
		short[] free_space = new short[8];
		// gravityBoard is replaced with a fresh array, so any reference kept by a caller still
		// sees the old board.
		gravityBoard = (short[][][]) null;
		gravityBoard = new short[8][8][1];

		for (int i = 0; i < 8; ++i)
		{
			free_space[i] = 7;
		}

		// The outer columns hold fewer cells because of the blocked corners. Stones fall toward
		// the highest free index, 5, 6 or 7 depending on the column.
		free_space[7] = 5;
		free_space[0] = 5;
		free_space[6] = 6;
		free_space[1] = 6;

		for (int i = 0; i < 8; ++i)
		{

			for (int j = 7; j > -1; --j)
			{

				if (split[j][i][0] == 1 || split[j][i][0] == 2)
				{
					gravityBoard[free_space[i]][i][0] = split[j][i][0];
					free_space[i]--;
				}
			}
		}

		setEdgeValues(gravityBoard, 99, 99);
	}

	public void saveBoardState()
	{
		// The result goes into prevTileFlags and prevRowFlags, not the live board, so simulateMove
		// can test a turned board without changing the real one.
		System.arraycopy(boardCells, 0, prevTileFlags, 0, boardCells.length);
		fillInitialBoard(prevRowFlags);
		int i;
		int j;

		for (i = 0; i < 8; ++i)
		{

			for (j = 7; j > -1; --j)
			{

				if (gravityBoard[j][i][0] == 1 || gravityBoard[j][i][0] == 2)
				{
					prevRowFlags[i + 3] += 14;
				}
			}
		}

		for (i = 0; i < 8; ++i)
		{

			for (j = 0; j < 8; ++j)
			{
				// Writes back with the same square formula loadBoardState reads with, so a cell
				// keeps its (i, j) position across the round trip.
				prevTileFlags[45 + j + 14 * (7 - i)] = gravityBoard[i][j][0];
			}
		}
	}

	public void refreshBoard(short[] cHeights)
	{
		loadBoardState(cHeights);
		collisionMap = rotateBoard(dirMode, collisionMap);
		applyGravity(collisionMap);
		saveBoardState();
	}

	public void commitBoard()
	{
		fillInitialBoard(columnHeights);

		for (int i = 0; i < 8; ++i)
		{

			for (int j = 7; j > -1; --j)
			{

				if (board[j][i][0] == 1 || board[j][i][0] == 2)
				{
					columnHeights[i + 3] += 14;
				}
			}
		}

		for (int i = 0; i < 8; ++i)
		{

			for (int j = 0; j < 8; ++j)
			{

				if (boardCells[45 + j + 14 * (7 - i)] != 99)
				{
					// Squares holding 99 are skipped so the blocked cells set in resetBoard keep
					// their 99 after a commit.
					boardCells[45 + j + 14 * (7 - i)] = board[i][j][0];
				}
			}
		}
	}

	public short findColumnOfRow(int span)
	{
		short column = -1;
		int i = rowOf(span);
		int col = 0;

		while (true)
		{

			if (col >= 8)
			{
				break;
			}

			// This compares grid rows: a column matches when its next free square lies in the same
			// row as span.
			if (columnHeights[col + 3] / 14 == span / 14)
			{

				if (isPlayable(col + 3, columnHeights))
				{
					column = (short) col;
					break;
				}
			}

			++col;
		}

		if (column > -1)
		{

			for (col = 0; col < 8; ++col)
			{

				// If any colour-2 stone is already in that row, no column is returned.
				if (boardCells[3 + col + i * 14] == 2)
				{
					column = -1;
					break;
				}
			}
		}

		return column;
	}

	public int simulateMove(int col)
	{
		int[] score = new int[1];
		score[0] = 0;
		short[] s2Flags = new short[196];
		short[] cHeights = new short[14];
		System.arraycopy(boardCells, 0, s2Flags, 0, s2Flags.length);
		System.arraycopy(columnHeights, 0, cHeights, 0, cHeights.length);
		placeStone((short) 2, col, s2Flags, cHeights);
		refreshBoard(s2Flags);
		return tryMove(3, (short) 1, bestIndex, 1, prevTileFlags, prevRowFlags);
	}

	public void adjustLevel(boolean easier)
	{

		if (lastDir != 0)
		{
			return;
		}

		if (easier)
		{

			// The level only moves between 4 and 5. Levels outside that range are never changed
			// here.
			if (level > 4)
			{

				if (level <= 5)
				{
					level--;
				}
			}
		}

		else if (level >= 4)
		{

			if (level < 5)
			{
				level++;
			}
		}
	}
	
	boolean active = true;	
	int lastMove;
	int colIndex, level;
	public short offsetX = 0, offsetY = 0;
	public short[][][] board;
	public int[][] counters = new int[2][9];
	int[] bestMove = new int[1];
	int[] bestIndex = new int[1];
	int heldIndex = -1;
	public byte lastDir = -1;
	public short cellWidth = 0;
	public short boardX = 0;
	public byte dirMode = 1;
	public int depth;
	static boolean firstDraw = true;
	public static int[][] gridCells;
	public static short[] boardCells = new short[196];
	public static short[] columnHeights = new short[14];
	private static short[] prevTileFlags = new short[196];
	private static short[] prevRowFlags = new short[14];
	private static short[][][] collisionMap = new short[8][8][1];
	private static short[][][] gravityBoard = new short[8][8][1];
	static GameScreen canvas = null;
	static GameMidlet instance = null;
}
