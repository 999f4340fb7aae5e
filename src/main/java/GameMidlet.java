import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements CommandListener, PlayerListener {
   Vector matches = new Vector();
   public short[][][] board;
   public short[][] cells;
   public int[][] counters = new int[2][9];
   public byte activeSide = (byte) -1;
   public short cellWidth = (short) 0;
   public short cellHeight = (short) 0;
   public short boardX = (short) 0;
   public short boardY = (short) 0;
   public short boardRight = (short) 0;
   public short fillValue = (short) 0;
   public short prevRow = (short) -1;
   public short destX = (short) -1;
   public byte direction = (byte) -1;
   public short cursorX = (short) -1;
   public short animFrame = (short) -1;
   public short speed = (short) 1;
   public short divisor = (short) 3;
   public short gap = (short) 1;
   public byte cursorCol = (byte) 0;
   public byte cursorRow = (byte) 0;
   public byte gameMode = (byte) 0;
   public byte cursorRight = (byte) -1;
   public boolean autoMoving = false;
   public static int[] insets = new int[3];
   static boolean paused2 = false;
   public static int emptyMarker = 99;
   static GameScreen canvas = null;
   static GameMidlet instance = null;

   // Scans rows, columns and diagonals for runs of four or more of the player's pieces.
   // Returns the player that formed a line, or -100 if none was found.
   public byte clear(byte side) {
      // cells holds up to 8 entries of 5 shorts: [0] x, [1] y, [3] row, [4] column. A run on an
      // 8-wide board can never pass 8 cells.
      this.cells = (short[][])null;
      this.cells = new short[8][5];
      int piece = 0;
      byte result = -100;
      byte player;
      // In game mode 1 the active side is checked and the argument is ignored.
      if (this.gameMode == 1) {
         player = this.activeSide;
      } else {
         player = side;
      }

      // Player 0 owns piece code 1 and player 1 owns code 2.
      if (player == 0) {
         piece = 1;
      } else if (player == 1) {
         piece = 2;
      }

      // rows
      for (int row = 0; row < 8; ++row) {
         int run = 0;
         short last = this.board[row][0][0];

         for (int col = 0; col < 8; ++col) {
            if (this.board[row][col][0] == last && last == piece) {
               if (run == 0) {
                  this.cells = (short[][])null;
                  this.cells = new short[8][5];
               }

               this.cells[run][0] = this.columnToX(col);
               this.cells[run][1] = this.rowToY(row);
               this.cells[run][3] = (short)row;
               this.cells[run][4] = (short)col;
               ++run;
               // A run of four or more is only recorded here when it reaches the last row or
               // column. Otherwise it keeps growing and is recorded when it breaks, in the else
               // branch below.
               if (run >= 4) {
                  if (row == 7 || col == 7) {
                     this.matches.addElement(new Integer(player));
                     this.assignIndices((short)player, this.cells);
                     this.clearMarks(this.cells);
                     this.matches.addElement(this.cells);
                     result = player;
                     this.counters[player][6] = 1;
                  }
               } else if (this.containsSelection() && this.cursorRight == 11 && run == 3) {
                  boolean open = false;
                  int checkRow = row + 0;
                  int checkCol = col + 1;
                  // Each bound is tested before indexing, so the cells past either end of the run
                  // may fall off the board without error.
                  if (checkRow > -1 && checkCol > -1 && checkRow < this.board.length && checkCol < this.board[checkRow].length && this.board[checkRow][checkCol][0] == 0) {
                     open = true;
                  }

                  if (!open) {
                     checkRow = row - 0;
                     checkCol = col - 3;
                     if (checkRow > -1 && checkCol > -1 && checkRow < this.board.length && checkCol < this.board[checkRow].length && this.board[checkRow][checkCol][0] == 0) {
                        open = true;
                     }
                  }

                  if (open) {
                     this.cursorRight = player;
                  }
               }
            } else {
               // A run that ends on a different cell is complete, so it is recorded before the new
               // run starts.
               if (run >= 4) {
                  this.matches.addElement(new Integer(player));
                  this.assignIndices((short)player, this.cells);
                  this.clearMarks(this.cells);
                  this.matches.addElement(this.cells);
                  result = player;
                  this.counters[player][6] = 1;
               }

               last = this.board[row][col][0];
               if (last == piece) {
                  // A fresh array is used for each new run so that an array already added to
                  // matches is never overwritten.
                  this.cells = (short[][])null;
                  this.cells = new short[8][5];
                  this.cells[0][0] = this.columnToX(col);
                  this.cells[0][1] = this.rowToY(row);
                  this.cells[0][3] = (short)row;
                  this.cells[0][4] = (short)col;
                  run = 1;
               } else {
                  run = 0;
               }
            }
         }
      }

      // columns
      for (int col = 0; col < 8; ++col) {
         int run = 0;
         short last = this.board[0][col][0];

         for (int row = 0; row < 8; ++row) {
            if (this.board[row][col][0] == last && last == piece) {
               if (run == 0) {
                  this.cells = (short[][])null;
                  this.cells = new short[8][5];
               }

               this.cells[run][0] = this.columnToX(col);
               this.cells[run][1] = this.rowToY(row);
               this.cells[run][3] = (short)row;
               this.cells[run][4] = (short)col;
               ++run;
               if (run >= 4) {
                  if (row == 7 || col == 7) {
                     this.matches.addElement(new Integer(player));
                     this.assignIndices((short)player, this.cells);
                     this.clearMarks(this.cells);
                     this.matches.addElement(this.cells);
                     result = player;
                     this.counters[player][6] = 1;
                  }
               } else if (this.containsSelection() && this.cursorRight == 11 && run == 3) {
                  boolean open = false;
                  int checkRow = row + 1;
                  int checkCol = col + 0;
                  if (checkRow > -1 && checkCol > -1 && checkRow < this.board.length && checkCol < this.board[checkRow].length && this.board[checkRow][checkCol][0] == 0) {
                     open = true;
                  }

                  if (!open) {
                     checkRow = row - 3;
                     checkCol = col - 0;
                     if (checkRow > -1 && checkCol > -1 && checkRow < this.board.length && checkCol < this.board[checkRow].length && this.board[checkRow][checkCol][0] == 0) {
                        open = true;
                     }
                  }

                  if (open) {
                     this.cursorRight = player;
                  }
               }
            } else {
               if (run >= 4) {
                  this.matches.addElement(new Integer(player));
                  this.assignIndices((short)player, this.cells);
                  this.clearMarks(this.cells);
                  this.matches.addElement(this.cells);
                  result = player;
                  this.counters[player][6] = 1;
               }

               last = this.board[row][col][0];
               if (last == piece) {
                  this.cells = (short[][])null;
                  this.cells = new short[8][5];
                  this.cells[0][0] = this.columnToX(col);
                  this.cells[0][1] = this.rowToY(row);
                  this.cells[0][3] = (short)row;
                  this.cells[0][4] = (short)col;
                  run = 1;
               } else {
                  run = 0;
               }
            }
         }
      }

      // down-right diagonals starting on the top row
      for (int start = 0; start < 5; ++start) {
         int run = 0;
         short last = this.board[0][start][0];
         // The diagonal from column start leaves the board at row 7 - start, for example row 3
         // when start is 4.
         int endRow = 8 - start - 1;
         int row = 0;

         for (int col = start; col < 8 || row < 8 - start; ++col, ++row) {
            if (this.board[row][col][0] == last && last == piece) {
               if (run == 0) {
                  this.cells = (short[][])null;
                  this.cells = new short[8][5];
               }

               this.cells[run][0] = this.columnToX(col);
               this.cells[run][1] = this.rowToY(row);
               this.cells[run][3] = (short)row;
               this.cells[run][4] = (short)col;
               ++run;
               if (run >= 4) {
                  if (row == endRow || col == 7) {
                     this.matches.addElement(new Integer(player));
                     this.assignIndices((short)player, this.cells);
                     this.clearMarks(this.cells);
                     this.matches.addElement(this.cells);
                     result = player;
                     this.counters[player][6] = 1;
                  }
               } else if (this.containsSelection() && this.cursorRight == 11 && run == 3) {
                  boolean open = false;
                  int checkRow = row + 1;
                  int checkCol = col + 1;
                  if (checkRow > -1 && checkCol > -1 && checkRow < this.board.length && checkCol < this.board[checkRow].length && this.board[checkRow][checkCol][0] == 0) {
                     open = true;
                  }

                  if (!open) {
                     checkRow = row - 3;
                     checkCol = col - 3;
                     if (checkRow > -1 && checkCol > -1 && checkRow < this.board.length && checkCol < this.board[checkRow].length && this.board[checkRow][checkCol][0] == 0) {
                        open = true;
                     }
                  }

                  if (open) {
                     this.cursorRight = player;
                  }
               }
            } else {
               if (run >= 4) {
                  this.matches.addElement(new Integer(player));
                  this.assignIndices((short)player, this.cells);
                  this.clearMarks(this.cells);
                  this.matches.addElement(this.cells);
                  result = player;
                  this.counters[player][6] = 1;
               }

               last = this.board[row][col][0];
               if (last == piece) {
                  this.cells = (short[][])null;
                  this.cells = new short[8][5];
                  this.cells[0][0] = this.columnToX(col);
                  this.cells[0][1] = this.rowToY(row);
                  this.cells[0][3] = (short)row;
                  this.cells[0][4] = (short)col;
                  run = 1;
               } else {
                  run = 0;
               }
            }
         }
      }

      // down-right diagonals starting on the left column
      for (int start = 1; start < 5; ++start) {
         int run = 0;
         short last = this.board[start][0][0];
         int endCol = 8 - start - 1;
         int row = start;

         for (int col = 0; col < 8 - start && row < 8; ++col, ++row) {
            if (this.board[row][col][0] == last && last == piece) {
               if (run == 0) {
                  this.cells = (short[][])null;
                  this.cells = new short[8][5];
               }

               this.cells[run][0] = this.columnToX(col);
               this.cells[run][1] = this.rowToY(row);
               this.cells[run][3] = (short)row;
               this.cells[run][4] = (short)col;
               ++run;
               if (run >= 4) {
                  if (row == 7 || col == endCol) {
                     this.matches.addElement(new Integer(player));
                     this.assignIndices((short)player, this.cells);
                     this.clearMarks(this.cells);
                     this.matches.addElement(this.cells);
                     result = player;
                     this.counters[player][6] = 1;
                  }
               } else if (this.containsSelection() && this.cursorRight == 11 && run == 3) {
                  boolean open = false;
                  int checkRow = row + 1;
                  int checkCol = col + 1;
                  if (checkRow > -1 && checkCol > -1 && checkRow < this.board.length && checkCol < this.board[checkRow].length && this.board[checkRow][checkCol][0] == 0) {
                     open = true;
                  }

                  if (!open) {
                     checkRow = row - 3;
                     checkCol = col - 3;
                     if (checkRow > -1 && checkCol > -1 && checkRow < this.board.length && checkCol < this.board[checkRow].length && this.board[checkRow][checkCol][0] == 0) {
                        open = true;
                     }
                  }

                  if (open) {
                     this.cursorRight = player;
                  }
               }
            } else {
               if (run >= 4) {
                  this.matches.addElement(new Integer(player));
                  this.assignIndices((short)player, this.cells);
                  this.clearMarks(this.cells);
                  this.matches.addElement(this.cells);
                  result = player;
                  this.counters[player][6] = 1;
               }

               last = this.board[row][col][0];
               if (last == piece) {
                  this.cells = (short[][])null;
                  this.cells = new short[8][5];
                  this.cells[0][0] = this.columnToX(col);
                  this.cells[0][1] = this.rowToY(row);
                  this.cells[0][3] = (short)row;
                  this.cells[0][4] = (short)col;
                  run = 1;
               } else {
                  run = 0;
               }
            }
         }
      }

      // up-right diagonals starting on the left column
      for (int start = 3; start < 8; ++start) {
         int run = 0;
         short last = this.board[start][0][0];
         int endCol = start;
         int row = start;

         for (int col = 0; col < start + 1 && row > -1; ++col, --row) {
            if (this.board[row][col][0] == last && last == piece) {
               if (run == 0) {
                  this.cells = (short[][])null;
                  this.cells = new short[8][5];
               }

               this.cells[run][0] = this.columnToX(col);
               this.cells[run][1] = this.rowToY(row);
               this.cells[run][3] = (short)row;
               this.cells[run][4] = (short)col;
               ++run;
               if (run >= 4) {
                  if (row == 0 || col == endCol) {
                     this.matches.addElement(new Integer(player));
                     this.assignIndices((short)player, this.cells);
                     this.clearMarks(this.cells);
                     this.matches.addElement(this.cells);
                     result = player;
                     this.counters[player][6] = 1;
                  }
               } else if (this.containsSelection() && this.cursorRight == 11 && run == 3) {
                  boolean open = false;
                  int checkRow = row - 1;
                  int checkCol = col + 1;
                  if (checkRow > -1 && checkCol > -1 && checkRow < this.board.length && checkCol < this.board[checkRow].length && this.board[checkRow][checkCol][0] == 0) {
                     open = true;
                  }

                  if (!open) {
                     checkRow = row + 3;
                     checkCol = col - 3;
                     if (checkRow > -1 && checkCol > -1 && checkRow < this.board.length && checkCol < this.board[checkRow].length && this.board[checkRow][checkCol][0] == 0) {
                        open = true;
                     }
                  }

                  if (open) {
                     this.cursorRight = player;
                  }
               }
            } else {
               if (run >= 4) {
                  this.matches.addElement(new Integer(player));
                  this.assignIndices((short)player, this.cells);
                  this.clearMarks(this.cells);
                  this.matches.addElement(this.cells);
                  result = player;
                  this.counters[player][6] = 1;
               }

               last = this.board[row][col][0];
               if (last == piece) {
                  this.cells = (short[][])null;
                  this.cells = new short[8][5];
                  this.cells[0][0] = this.columnToX(col);
                  this.cells[0][1] = this.rowToY(row);
                  this.cells[0][3] = (short)row;
                  this.cells[0][4] = (short)col;
                  run = 1;
               } else {
                  run = 0;
               }
            }
         }
      }

      // down-left diagonals starting on the right column
      for (int start = 1; start < 5; ++start) {
         int run = 0;
         short last = this.board[start][0][0];
         int endCol = start;
         int row = start;

         for (int col = 7; col > start - 1 && row < 8; --col, ++row) {
            if (this.board[row][col][0] == last && last == piece) {
               if (run == 0) {
                  this.cells = (short[][])null;
                  this.cells = new short[8][5];
               }

               this.cells[run][0] = this.columnToX(col);
               this.cells[run][1] = this.rowToY(row);
               this.cells[run][3] = (short)row;
               this.cells[run][4] = (short)col;
               ++run;
               if (run >= 4) {
                  if (row == 7 || col == endCol) {
                     this.matches.addElement(new Integer(player));
                     this.assignIndices((short)player, this.cells);
                     this.clearMarks(this.cells);
                     this.matches.addElement(this.cells);
                     result = player;
                     this.counters[player][6] = 1;
                  }
               } else if (this.containsSelection() && this.cursorRight == 11 && run == 3) {
                  boolean open = false;
                  int checkRow = row + 1;
                  int checkCol = col - 1;
                  if (checkRow > -1 && checkCol > -1 && checkRow < this.board.length && checkCol < this.board[checkRow].length && this.board[checkRow][checkCol][0] == 0) {
                     open = true;
                  }

                  if (!open) {
                     checkRow = row - 3;
                     checkCol = col + 3;
                     if (checkRow > -1 && checkCol > -1 && checkRow < this.board.length && checkCol < this.board[checkRow].length && this.board[checkRow][checkCol][0] == 0) {
                        open = true;
                     }
                  }

                  if (open) {
                     this.cursorRight = player;
                  }
               }
            } else {
               if (run >= 4) {
                  this.matches.addElement(new Integer(player));
                  this.assignIndices((short)player, this.cells);
                  this.clearMarks(this.cells);
                  this.matches.addElement(this.cells);
                  result = player;
                  this.counters[player][6] = 1;
               }

               last = this.board[row][col][0];
               if (last == piece) {
                  this.cells = (short[][])null;
                  this.cells = new short[8][5];
                  this.cells[0][0] = this.columnToX(col);
                  this.cells[0][1] = this.rowToY(row);
                  this.cells[0][3] = (short)row;
                  this.cells[0][4] = (short)col;
                  run = 1;
               } else {
                  run = 0;
               }
            }
         }
      }

      // -100 is returned whenever matches is empty. If matches already held entries from an
      // earlier call, result is returned even when this scan found nothing, and then it is -100.
      if (this.matches.size() != 0) {
         return result;
      } else {
         return -100;
      }
   }

   /**
    * A cell is still animating while it has fall distance left ([5]) or carries a just-landed code
    * of 10 or 20.
    */
   public boolean isAnimating() {
      boolean animating = false;

      for(int row = 0; row < 8; ++row) {
         for(int col = 0; col < 8; ++col) {
            if (this.board[row][col][5] != 0 || this.board[row][col][0] == 10 || this.board[row][col][0] == 20) {
               animating = true;
            }
         }
      }

      return animating;
   }

   // Moves falling pieces one step down; returns whether any piece is still animating.
   public boolean advance2() {
      // next starts with empty cells, but each one is then replaced by a reference to the cell
      // array in board. Writes through next therefore also change board.
      short[][][] next = new short[8][8][7];
      this.toColumn(this.gap);

      // Rows are walked from the bottom up, so a lower landing cell is written before the rows
      // above it are visited.
      for(int row = 7; row > -1; --row) {
         for(int col = 0; col < 8; ++col) {
            next[row][col] = this.board[row][col];
            if (this.board[row][col][5] > 0) {
               this.board[row][col][5] -= this.gap;
               this.board[row][col][4] += this.gap;
               if (this.board[row][col][5] < 1) {
                  next[row][col][5] = 0;
                  // The landing row comes from the piece's pixel y. For example, with boardY 20,
                  // cellHeight 10 and y 70, it lands in row 5.
                  int landRow = (this.board[row][col][4] - this.boardY) / this.cellHeight;
                  next[landRow][col][4] = (short)(this.boardY + landRow * this.cellHeight);
                  next[landRow][col][5] = 0;
                  // The piece code is multiplied by 10 to mark a just-landed piece. On the next
                  // step it is divided back and track 17 is started.
                  next[landRow][col][0] = (short)(this.board[row][col][0] * 10);
                  next[landRow][col][1] = this.board[row][col][1];
                  // The source cell is emptied after its contents are copied. If the landing row
                  // is the same cell, it ends with code 0.
                  next[row][col][0] = 0;
               }
            } else if (this.board[row][col][0] == 10 || this.board[row][col][0] == 20) {
               this.board[row][col][0] /= 10;
               if (getTrackStatus(17) != 0) {
                  startTrack(17);
               }
            }
         }
      }

      // board is replaced only after every cell has been processed, so this pass reads a single
      // frame's state.
      this.board = next;
      return this.isAnimating();
   }

   // Stores for each piece the distance it has to fall over the empty cells below it.
   public void computeFalls() {
      for(int col = 0; col < 8; ++col) {
         short fall = 0;

         for(int row = 7; row > -1; --row) {
            if (this.board[row][col][0] != 1 && this.board[row][col][0] != 2) {
               if (this.board[row][col][0] == 0) {
                  fall += this.cellHeight;
               }
            } else {
               this.board[row][col][5] = fall;
            }
         }
      }

   }

   /**
    * Tells whether the cursor cell is part of the current cells run. Unused entries are all zero,
    * so they match a cursor at row 0, column 0.
    */
   public boolean containsSelection() {
      boolean found = false;

      for(int index = 0; index < 8; ++index) {
         if (this.cells[index][3] == this.cursorRow && this.cells[index][4] == this.cursorCol) {
            found = true;
         }
      }

      return found;
   }

   public boolean hasSpecialTile() {
      boolean found = false;

      for(int row = 0; row < 8; ++row) {
         for(int col = 0; col < 8; ++col) {
            if (this.board[row][col][0] == 1 || this.board[row][col][0] == 2 || this.board[row][col][0] == 100 || this.board[row][col][0] == 200) {
               found = true;
            }
         }
      }

      return found;
   }

   /**
    * Because isColumnOpen writes cursorCol, this call leaves instance.cursorCol at 7.
    */
   public boolean canMoveAny() {
      boolean canMove = false;

      for(int col = 0; col < 8; ++col) {
         if (this.isColumnOpen(col)) {
            canMove = true;
         }
      }

      return canMove;
   }

   public boolean isColumnOpen(int col) {
      // Side effect: the cursor column on the shared instance is changed to the tested column.
      instance.cursorCol = (byte)col;
      boolean open = false;

      for(int row = 0; row < 8; ++row) {
         if (this.board[row][this.cursorCol][0] == 0) {
            open = true;
         }
      }

      return open;
   }

   public boolean isAligned() {
      return (this.cursorX - this.boardX) % this.cellWidth == 0;
   }

   /**
    * The step is (levelScript[224] - 2) / 8 pixels; a value of 178 gives 22. When the direction
    * reverses, the position snaps by the remainder off the cell grid instead of moving a full
    * step.
    */
   public short stepPosition(byte dir, int x, int target) {
      int next = target;
      if (dir == 0) {
         if (this.direction != 0 && this.direction != -1) {
            next = x - (x - this.boardX) % ((levelScript[224] - 2) / 8);
         } else {
            next -= (levelScript[224] - 2) / 8;
         }
      } else if (dir == 1) {
         if (this.direction != 1 && this.direction != -1) {
            next = x + (x - this.boardX) % ((levelScript[224] - 2) / 8);
         } else {
            next += (levelScript[224] - 2) / 8;
         }
      }

      // A step that would leave the board keeps the old target, but direction is still updated.
      if (next >= this.boardX && next <= this.boardRight - (levelScript[224] - 2) / 8) {
         target = (short)next;
      }

      this.direction = dir;
      return (short)target;
   }

   public void move(int dir, int mode) {
      int next = 0;
      boolean moved = false;
      if (dir == 0) {
         next = this.cursorX - this.divisor;
         if (next >= this.destX) {
            moved = true;
            // The fill value wraps modulo levelScript[251]. Java's % keeps the sign, so a negative
            // result is moved back into range: with value 1, speed 3 and modulus 8, -2 becomes 6.
            this.fillValue = (short)((this.fillValue - this.speed) % levelScript[251]);
            if (this.fillValue < 0) {
               this.fillValue = (short)(levelScript[251] + this.fillValue);
            }
         } else if (next < this.destX) {
            GameScreen.paused = false;
            if (GameScreen.fast) {
               ++GameScreen.skips;
               if (GameScreen.skips > 1) {
                  instance.destX = instance.stepPosition((byte)0, instance.cursorX, instance.destX);
               }
            } else {
               this.cursorX = this.destX;
            }
         }
      } else if (dir == 1) {
         next = this.cursorX + this.divisor;
         if (next <= this.destX) {
            moved = true;
            this.fillValue = (short)((this.fillValue + this.speed) % levelScript[251]);
         } else if (next > this.destX) {
            GameScreen.paused = false;
            if (GameScreen.fast) {
               ++GameScreen.skips;
               if (GameScreen.skips > 1) {
                  instance.destX = instance.stepPosition((byte)1, instance.cursorX, instance.destX);
               }
            } else {
               this.cursorX = this.destX;
            }
         }
      }

      if (next >= this.boardX && next <= this.boardRight - this.cellWidth && moved) {
         this.cursorX = (short)next;
      }

      // In mode 0 the cursor bounces at either edge. During auto movement it heads for the
      // opposite edge until playback stops. Otherwise it returns to prevRow and posts event 10.
      if (mode == 0) {
         if (next <= this.boardX) {
            this.cursorX = this.boardX;
            if (this.autoMoving) {
               this.destX = (short)(this.boardRight - this.cellWidth);
               if (!canvas.playback.isAlive()) {
                  this.autoMoving = false;
               }
            } else {
               canvas.playback = null;
               this.destX = this.prevRow;
               this.cursorCol = instance.toColumn((int)instance.destX);
               canvas.postEvent(10);
            }

            this.direction = 1;
         } else if (next >= this.boardRight - this.cellWidth) {
            this.cursorX = (short)(this.boardRight - this.cellWidth);
            if (this.autoMoving) {
               this.destX = this.boardX;
               if (!canvas.playback.isAlive()) {
                  this.autoMoving = false;
               }
            } else {
               canvas.playback = null;
               this.destX = this.prevRow;
               this.cursorCol = instance.toColumn((int)instance.destX);
               canvas.postEvent(10);
            }

            this.direction = 0;
         }
      }

      // One sprite frame is used per 3 pixels of offset, clamped to the frame table.
      int frame = (this.cursorX - this.boardX) / 3;
      if (frame < 0) {
         frame = 0;
      } else if (frame >= frames.length) {
         frame = frames.length - 1;
      }

      this.animFrame = (short)(0 + frames[frame]);
      // Event 11 is posted once the cursor has reached its destination in mode 1, and only while
      // the active side's slot 7 holds the empty marker.
      if (mode == 1 && this.cursorX == this.destX && this.counters[this.activeSide][7] == emptyMarker) {
         canvas.postEvent(11);
      }

   }

   public void resetGame() {
      // cursorRight is reset before the board is rebuilt. After a rebuild it stays -1 until it is
      // set elsewhere.
      this.cursorRight = -1;
      this.initBoard();
      // Sprites are laid out after initBoard, using a vertical offset centred on the screen height
      // minus levelScript[184], shifted by the stored insets.
      this.layoutSprites(
         (GameScreen.screenHeight - levelScript[184]) / 2 - 27 + insets[0],
         28 + insets[1]
      );
      this.resetTurn();
      this.resetGame2();
   }
}
