import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class HG extends MIDlet implements CommandListener, PlayerListener {
   /**
    * Mirrored around the middle, large at both ends and 5 at the centre, so a jump runs the same
    * going up as coming down.
    */
   static short[] jumpCurve = new short[]{24, 22, 20, 18, 17, 16, 14, 13, 12, 12, 11, 10, 9, 9, 8, 8, 7, 7, 6, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 11, 12, 12, 13, 14, 16, 17, 18, 20, 22, 24};
   static short[][] iconTable = new short[][]{{24, 2, 6}, {27, 3, 7}, {30, 4, 8}, {33, 5, 9}};
   static short[][] itemDefs = new short[][]{{43, 1, 52, 25}, {44, 2, 52, 28}, {45, 3, 52, 31}, {46, 2, 52, 34}};
   /**
    * Two rows of four ids, which appear to pair with the two sides used by activeSide.
    */
   static int[][] frameIds = new int[][]{{65614, 65592, 65570, 65548}, {65626, 65604, 65582, 65560}};
   public short selectedIndex2 = -1;
   public boolean paused = false;
   public boolean needsRedraw = true;
   static boolean boardReady = true;
   static boolean paused2 = false;
   public short animTick2 = 0;
   public short animY_Plus = 0;
   public short level2;
   public short lives = 0;
   public short coins = 0;
   public long startTime = 0L;
   Vector matches = new Vector();
   public short[][][] board;
   public short[][] cells;
   public int[][] counters = new int[2][9];
   public byte activeSide = -1;
   public byte lastDir = -1;
   public short cellWidth = 0;
   public short cellHeight = 0;
   public short boardWidth = 0;
   public short boardHeight = 0;
   public short boardX = 0;
   public short boardY = 0;
   public short boardRight = 0;
   public short targetRow = -1;
   public short frameIndex = -1;
   public short fillValue = 0;
   public short prevRow = -1;
   public short destX = -1;
   public byte direction = -1;
   public short cursorX = -1;
   public short animFrame = -1;
   public byte mode = 0;
   public short speed = 1;
   public short divisor = 3;
   public short gap = 1;
   public short prevCellWidth = 1;
   public byte cursorCol = 0;
   public byte cursorRow = 0;
   public byte dirMode = 1;
   public byte defaultDir = 4;
   public byte homeDir = defaultDir;
   public byte gameMode = 0;
   public int flashCounter = 4;
   public byte cursorLeft = -1;
   public byte cursorRight = -1;
   /**
    * Row and column of the last landed cell; both are -1 until a piece lands.
    */
   public int[] cursor = new int[]{-1, -1};
   public boolean autoMoving = false;
   public long lastTick = 0L;
   public static char[] lineBreakChars = new char[]{'\n', ' '};
   public static char[] dateSeparators = new char[]{'-', ':', '/', '.'};
   public static char[] punctuationChars = new char[]{',', '?', ';', '!'};
   public static final Random random = new Random();
   int menuIndex = -1;
   static int menuState = 0;
   static String[] sectionNames = new String[]{"MAIN", "GAME", "POINTER", "Z_HG_ADDITIONAL"};
   static byte[] sectionTypes = new byte[]{1, 1, 1, 2};
   static boolean[] sectionLoaded = new boolean[HG.sectionNames.length];
   static String[][] sectionStrings = new String[HG.sectionNames.length][];
   static byte[] dataBuffer;
   static byte langMode = 0;
   static String languageSections = "";
   static String[][] langTable = null;
   static String browsePath = "";
   public static int[][] levelData = null;
   public static Object[] resources;
   public static int[][] sectorData;
   public static byte[] byteBuffer;
   public static int[] intBuffer;
   public static long[] timeBuffer;
   public static short maxCols = 100;
   public static short alternateVolume = 100;
   public static final String[] mediaExtensions = new String[]{".mid", ".amr", ".wav", ".mp3", ".ott", ".mmf", ".spf", ".wav"};
   public static final String[] mediaMimeTypes = new String[]{"audio/midi", "audio/amr", "audio/x-wav", "audio/mpeg", "", "audio/mmf", "", "audio/x-wav"};
   public static int frameCounter = 0;
   public static PlaybackThread currentScreen;
   static boolean inclusiveOrder = true;
   static boolean deferPlayback = true;
   static boolean inputEnabled = true;
   static int pendingEvent = 0;
   public static int eventCode = 0;
   static boolean initialized = false;
   static int loadedSound = -1;
   static boolean paused3 = false;
   static long pauseStartTime = 0L;
   public static int clipY;
   public static int clipX;
   public static int clipHeight;
   public static int clipWidth;
   public static int clipRight;
   public static int clipBottom;
   // Image records, 10 shorts each
   public static short[] levelScript = new short[]{0, 12, 1, 17, 0, 0, 0, 0, 1, 0, 1, 8, 1, 20, 0, 0, 0, 0, 1, 0, 2, 1, 1, 20, 0, 0, 0, 0,
         1, 0, 3, 3, 1, 20, 0, 0, 20, -7, 1, 0, 4, 1, 1, 20, 0, 0, 0, -19, 1, 0, 5, 3, 1, 20, 0, 0, 4, 52, 1, 0, 6,
         7, 4, 20, 0, 0, 0, 0, 1, 0, 7, 7, 4, 20, 0, 0, 0, 0, 1, 0, 8, 1, 1, 20, 0, 0, 0, 0, 1, 0, 9, 1, 1, 17, 0, 0,
         0, 0, 1, 0, 10, 3, 3, 20, 0, 0, 0, 0, 1, 0, 11, 1, 1, 20, 0, 0, 0, 0, 1, 0, 12, 4, 1, 20, 0, 0, 0, 0, 1, 0,
         13, 4, 1, 20, 0, 0, 0, 0, 1, 0, 14, 7, 4, 20, 0, 0, 0, 0, 1, 0, 15, 7, 4, 20, 0, 0, 0, 0, 1, 0, 100, 2, 1,
         20, 0, 0, 0, -20, 2, 0, 101, 1, 1, 20, 0, 0, 132, 0, 2, 0, 102, 2, 1, 20, 0, 0, 0, 0, 2, 0, 103, 4, 1, 20,
         0, 0, 125, 104, 2, 0, 104, 1, 1, 20, 0, 0, 0, 242, 2, 0, 105, 1, 1, 17, 0, 0, 0, 248, 2, 0, 106, 1, 1, 20,
         0, 0, 60, 41, 2, 0, 107, 5, 1, 20, 0, 0, 23, -14, 2, 0, 108, 2, 1, 20, 0, 0, 0, 0, 2, 0, 109, 12, 1, 20, 0,
         0, 0, 0, 2, 0, 110, 5, 1, 20, 0, 0, 23, -13, 2, 0, 111, 2, 1, 20, 0, 0, 0, 0, 2, 0, 112, 12, 1, 20, 0, 0, 0,
         0, 2, 0, 113, 5, 1, 20, 0, 0, 15, -9, 2, 0, 114, 2, 1, 20, 0, 0, 0, 0, 2, 0, 115, 12, 1, 20, 0, 0, 0, 0, 2,
         0, 116, 5, 1, 20, 0, 0, 14, -7, 2, 0, 117, 2, 1, 20, 0, 0, 0, 0, 2, 0, 118, 12, 1, 20, 0, 0, 0, 0, 2, 0,
         119, 1, 1, 20, 0, 0, 0, 0, 2, 0, 120, 1, 1, 20, 0, 0, 0, 0, 2, 0, 121, 1, 1, 20, 0, 0, 0, 0, 2, 0, 122, 1,
         1, 20, 0, 0, 0, -10, 2, 0, 123, 2, 1, 20, 0, 0, 229, 18, 2, 0, 124, 1, 1, 20, 0, 0, 239, 34, 2, 0, 125, 2,
         1, 20, 0, 0, 235, 28, 2, 0, 126, 2, 1, 20, 0, 0, 0, 0, 2, 0, 127, 5, 1, 20, 0, 0, -2, -1, 2, 0, 128, 7, 1,
         20, 0, 0, -1, -1, 2, 0, 129, 6, 1, 20, 0, 0, -2, -1, 2, 0, 130, 4, 1, 20, 0, 0, -2, -1, 2, 0, 131, 2, 1, 20,
         0, 0, 127, 18, 2, 0, 132, 10, 1, 20, 0, 0, 141, 16, 2, 0, 133, 3, 3, 20, 0, 0, 0, 0, 2, 0, 134, 2, 1, 20, 0,
         0, 0, -2, 2, 0, 135, 4, 1, 20, 0, 0, 0, 0, 2, 0, 136, 5, 1, 20, 0, 0, -2, -2, 2, 0, 137, 5, 1, 20, 0, 0, -2,
         -2, 2, 0, 138, 5, 1, 20, 0, 0, -2, -2, 2, 0, 139, 5, 1, 20, 0, 0, -2, -2, 2, 0};
   /**
    * One slot per 10-short record in levelScript, so levelScript's length must stay a multiple of
    * 10 or the last partial record gets no image.
    */
   public static Image[] images = new Image[HG.levelScript.length / 10];
   public static short[][] actionTable = new short[][]{{-1, -1}, {3, 1, 0, 0, 1, 1, 2, 2}, {5, 2, 0, 0, 0, 1, 1, 1, 2, 2, 2},
         {-1, -1, 0, 2, 0, 3, 4, 0, 0, 2, 0, 3, 4, 0, 100},
         {-1, -1, 0, 2, 0, 3, 4, 0, 0, 2, 0, 3, 4, 0, 0, 2, 0, 3, 4, 0, 0, 2, 0, 3, 4, 0, 100},
         {-1, 5, 0, 0, 0, 0, 1, 1, 1, 1}, {23, -1, 0, 1, 1, 1, 1, 0}, {26, -1, 0, 1, 0},
         {29, -1, 0, 1, 1, 0, 1, 1, 0}, {32, -1, 0, 1, 1, 1, 0}, {39, 10, 0, 0, 1, 1},
         {41, -1, 0, 0, 1, 1, 0, 0, 1, 1}};
   static int killCount = 0;
   static int hitCount = 0;
   static int hudSlotsUnused = 0;
   static int scoreTotal = 0;
   static int roundCount = 0;
   static int moveCount = 0;
   static int[][] scriptTable = new int[][]{{-1, -1, 51, 2, 63, 35, 101, -1, 65657, 18, 101, -1, 52, 2, 100, -1, 42, 3, 100, -1, 43, 5,
         100, -1, 38, 2, 101, -1, 50, 25, 2, 1, -1, -10, 3, -1},
         {-1, -1, 51, 2, 63, -1, 50, -1, 56, 22, 101, -1, 45, 23, 101, -1, 50, 25, 2, 1, 27, 8, 3, 2},
         {-1, -1, 51, 2, 57, -1, 52, -1, 59, 0, 102, 1, 61, 7, 102, 1, 65662, -1, 52, -1, 51, 8, 102, 4, 49, 9, 102,
         4, -1, 9, 2, 1, -1, 10, 3, 0},
         {-1, -1, 51, 2, 42, -1, 50, -1, 0, 14, 100, -1, 65664, 32, 100, -1, 65650, 33, 100, -1, 40, 15, 100, -1, 39,
         34, 100, -1, 65657, 35, 100, -1, 65651, 36, 100, -1, 65652, 13, 100, -1, -1, -10, 2, 1},
         {-1, -1, 103, -1, 50, 5, 2, -1, 27, 7, 3, -1},
         {-1, -1, 51, 2, 43, -1, 1, -1, -1, 1, 104, -1, -1, -10, 2, -1}, {50, 5, 2, 1, 27, 7, 3, 2},
         {-1, -1, 51, 2, 56, 3, 101, -1, 55, 4, 101, -1, 52, 2, 100, -1, 42, 3, 100, -1, 50, 25, 2, 1, 27, 3, 3, 2},
         {-1, -1, 51, 2, 26, -1, 107, -1, 65, 11, 2, 1, 46, 12, 3, 0},
         {-1, -1, 51, 2, 65657, -1, 1, -1, -1, -1, 110, -1, 50, 19, 2, 3, 27, 8, 3, 2},
         {-1, -1, 51, 2, 65660, -1, 107, -1, -1, -10, 2, -1},
         {-1, -1, 51, 2, 36, -1, 103, -1, 50, 20, 2, 1, 27, 8, 3, 0},
         {-1, -1, 51, 2, 68, -1, 1, -1, -1, 3, 104, -1, -1, 14, 2, 1, 27, 14, 3, 2},
         {-1, -1, 51, 2, 65652, -1, 1, -1, -1, 2, 104, -1, -1, -10, 2, -1},
         {-1, -1, 51, 2, 0, -1, 1, -1, 65655, -1, 103, -1, -1, -10, 2, -1},
         {-1, -1, 51, 2, 40, -1, 1, -1, 41, -1, 103, -1, -1, -10, 2, -1},
         {-1, -1, 51, 2, 2, -1, 50, -1, 3, 16, 101, 2, 25, 16, 101, 3, 1, 16, 101, 4, 50, 16, 2, 1, -1, 4878, 3, 2},
         {-1, -1, 51, 2, 63, -1, 1, -1, 44, -1, 103, -1, 50, 4110, 2, 1, 27, 8, 3, 2},
         {-1, -1, 51, 2, 65657, -1, 1, -1, 47, -1, 103, -1, -1, -10, 2, -1, -1, 8, 3, 2},
         {-1, -1, 51, 2, 39, -1, 50, -1, 31, 17, 101, 0, 62, 28, 101, 1, 54, 28, 101, 2, -1, -1, 53, -1, 50, 28, 2,
         1, -1, 14, 3, 2},
         {-1, -1, 51, 2, 28, -1, 1, -1, 29, 30, 101, -1, 33, 32, 101, 1, 50, 25, 2, 1, -1, 14, 3, 2},
         {-1, -1, 51, 2, 28, -1, 1, -1, 30, 31, 101, -1, 33, 32, 101, 2, 50, 25, 2, 1, 27, 5134, 3, 2},
         {-1, -1, 51, 2, 29, -1, 1, -1, 50, 33, 2, 3, 27, 8, 3, 2},
         {-1, -1, 51, 2, 30, -1, 1, -1, 50, 33, 2, 3, 27, 8, 3, 2},
         {-1, -1, 51, 2, 33, -1, 1, -1, -1, 4, 108, -1, 50, -1, 2, 1, 27, 38, 3, 2},
         {-1, -1, 51, 2, 33, -1, 1, -1, -1, 4, 108, -1, 50, -1, 2, 1, 27, 39, 3, 2},
         {-1, -1, 51, 2, 33, -1, 1, -1, 35, -1, 103, -1, 50, 30, 2, 1, 27, 8, 3, 2},
         {-1, -1, 51, 2, 33, -1, 1, -1, 35, -1, 103, -1, 50, 31, 2, 1, 27, 8, 3, 2},
         {-1, -1, 51, 2, 33, -1, 1, -1, 34, -1, 103, -1, 50, 21, 2, 1, 27, 8, 3, 2},
         {-1, -1, 51, 2, 37, -1, 103, -1, 50, 34, 2, 1, 27, 8, 3, 0},
         {-1, -1, 51, 2, -1, -1, 1, -1, -1, -1, 105, -1, 50, -1, 2, 1, 27, 8, 3, 2},
         {-1, -1, 51, 2, -1, -1, 1, -1, -1, -1, 105, -1, 50, -1, 2, 1, 27, 8, 3, 2},
         {-1, -1, 51, 2, 65664, -1, 1, -1, -1, 5, 104, 0, -1, -10, 2, -1},
         {-1, -1, 51, 2, 65650, -1, 1, -1, 65636, -1, 103, -1, -1, -10, 2, -1},
         {-1, -1, 51, 2, 39, -1, 1, -1, 65639, -1, 103, -1, -1, -10, 2, -1},
         {-1, -1, 51, 2, 65657, -1, 1, -1, 65638, -1, 103, -1, -1, -10, 2, -1},
         {-1, -1, 51, 2, 65651, -1, 1, -1, 65637, -1, 103, -1, -1, -10, 2, -1},
         {-1, -1, 51, 2, 65657, -1, 1, -1, 48, -1, 103, -1, -1, -10, 2, -1, -1, 8, 3, 2}};
   static boolean firstDraw = true;
   static int currentScreen2 = -1;
   static int selectedIndex = 0;
   static Stack screenStack = new Stack();
   static String[] labels = null;
   static String[][] itemLists = null;
   static int entryTotal = 0;
   static byte[] checkStates;
   static int leftKey = -1;
   static int rightKey = -1;
   static int leftIcon = -1;
   static int downKey = -1;
   static boolean hasBelowSelection = false;
   static boolean hasAboveSelection = false;
   static boolean fireHeld = false;
   static int fireCooldown = 0;
   static int firstHiddenBelow = -1;
   static int firstHiddenAbove = -1;
   static boolean gameOver = false;
   private static byte[] flags = new byte[7];
   public String lastMessage = null;
   public static int[][] hudSlots = null;
   public static int[] insets = new int[3];
   public boolean showHint = true;
   public boolean selected = false;
   public short[][] slotPos = new short[2][4];
   static String[] messages = null;
   static int[] indexes;
   int lastIndexValue = -1;
   public static int[] offset = new int[]{0, 0};
   public static int[] costs;
   public static int[][] gridCells;
   public static int activeLevel = -1;
   public static int[][] colorPalette1;
   public static int[][] colMap;
   public static int[][] colorMap;
   public static byte difficulty = 0;
   public static byte digitCursor;
   public static byte flipY;
   public static int emptyMarker = 99;
   public static int[] lastHitPos = new int[]{-1, -1};
   public static int lastHit = -1;
   public static int[] pulse = new int[]{0, 0};
   /**
    * 196 cells is a 14 by 14 grid, matching the 14 entries of columnHeights.
    */
   public static short[] boardCells = new short[196];
   public static short[] columnHeights = new short[14];
   private static short[] prevTileFlags = new short[196];
   private static short[] prevRowFlags = new short[14];
   private static short[][][] collisionMap = new short[8][8][1];
   private static short[][][] gravityBoard = new short[8][8][1];
   public int depth;
   boolean active = true;
   int lastMove;
   int colIndex;
   int level;
   int[] bestMove = new int[1];
   int[] bestIndex = new int[1];
   int heldIndex = -1;
   static GameScreen canvas = null;
   static HG instance = null;

    public void incrementCounter(byte index) {
      // The index must be 0 or 1, since counters has two rows; slot 4 of that row is the one
      // counted.
      int[] row = this.counters[index];
      row[4]++;
   }

    public byte toColumn(int x) {
      // Integer division truncates toward zero, so x up to one cell left of boardX still yields
      // column 0.
      return (byte)((x - this.boardX) / this.cellWidth);
   }

    // Also stores the computed row in cursorRow
    public short toRow(int y) {
      // Adds one cell height before dividing, so a y exactly at boardY maps to row 1 and anything
      // in the band above the board maps to row 0; y more than a cell above boardY gives a
      // negative row.
      this.cursorRow = (byte)((y + this.cellHeight - this.boardY) / this.cellHeight);
      return (short)this.cursorRow;
   }

    // Steps cursorRow back by one when the target cell is blocked
    public boolean canMoveTo(int x) {
      short target = this.toRow(x);
      boolean canMove = true;
      // Rows past 7 are off the bottom of an 8-row board and always block.
      if(target > 7) {
         canMove = false;
      }

      // A negative row is above the board and is never checked against board, so it always counts
      // as free.
      if(canMove && target >= 0) {
         // Only 0 and -2 in layer 0 count as empty; any other value blocks the move.
         if(this.board[target][this.cursorCol][0] != 0 && this.board[target][this.cursorCol][0] != -2) {
            canMove = false;
         } else {
            canMove = true;
         }
      }

      // On a block the cursor row is moved back to the last free row, which is where advance()
      // then writes the piece.
      if(!canMove) {
         --this.cursorRow;
      }

      return canMove;
   }

    /**
     * topRow is the cell index of y measured from boardY. If y is still within gap pixels of that
     * cell's top edge it snaps to the edge; otherwise it moves on by gap. With boardY 10,
     * cellHeight 20, gap 3, y 31 gives 30 and y 40 gives 43.
     */
    public short snapToGrid(int y) {
      byte topRow = (byte)((y - this.boardY) / this.cellHeight);
      return (short)(y < this.boardY + topRow * this.cellHeight + this.gap?(this.boardY + topRow * this.cellHeight):y + this.gap);
   }

    public void advance() {
      // The returned column is discarded; cursorCol keeps whatever value it already had.
      this.toColumn(this.gap);
      int target = this.animFrame + this.gap;
      // canMoveTo also leaves cursorRow set, either on the target row or one above it when
      // blocked.
      if(this.canMoveTo(target)) {
         this.animFrame = (short)target;
      } else {
         // Landing path: snaps the position using the step before the blocked one, then fills the
         // cell that canMoveTo left in cursorRow.
         this.animFrame = this.snapToGrid(target - this.gap);
         // Side 0 writes 1 and side 1 writes 2 to layer 0; any other side leaves layer 0 as it was
         // but still writes layer 1 and records the cursor.
         if(this.activeSide == 0) {
            this.board[this.cursorRow][this.cursorCol][0] = 1;
         } else if(this.activeSide == 1) {
            this.board[this.cursorRow][this.cursorCol][0] = 2;
         }

         // The byte cast keeps only the low 8 bits, so fillValue outside -128..127 wraps.
         this.board[this.cursorRow][this.cursorCol][1] = (short)(byte)this.fillValue;
         // cursor holds the row and column of the last landed piece.
         this.cursor[0] = this.cursorRow;
         this.cursor[1] = this.cursorCol;
         if(isFlagSet(6)) {
            instance.cursorRight = 11;
         }

         // Sent only after the board and cursor are updated, so the handler sees the landed piece.
         canvas.handleEvent(14);
      }

   }

    public short columnToX(int col) {
      // Columns are scaled by cellHeight here, unlike toColumn, which divides by cellWidth; the
      // two only invert each other when cells are square.
      return (short)(col * this.cellHeight + this.boardX);
   }

    public short rowToY(int row) {
      // Rows are scaled by cellWidth, the reverse of toRow's cellHeight, so square cells are
      // assumed.
      return (short)(row * this.cellWidth + this.boardY);
   }

    public void clearMarks(short[][] entries) {
      // Every entry with a nonzero flag at index 1 must carry a valid board row at index 3 and
      // column at index 4, and board cells need at least 7 layers.
      for(int k = 0; k < entries.length; ++k) {
         if(entries[k][1] != 0) {
            // -1 in layer 6 marks the cell as cleared.
            this.board[entries[k][3]][entries[k][4]][6] = -1;
         }
      }

   }

    public void assignIndices(short row, short[][] entries) {
      int idx = 0;

      // Only entries with a nonzero flag at index 1 are numbered, so idx counts marked entries,
      // not positions in the array.
      for(int k = 0; k < entries.length; ++k) {
         if(entries[k][1] != 0) {
            // Spreads the marked entries over the frames of the item's image record: idx times the
            // step from itemDefs, wrapped by the frame count stored at offset 1 of that record.
            // With step 2 and a record holding 3, idx 0,1,2,3 gives 0,2,1,0.
            entries[k][2] = (short)(idx * itemDefs[this.counters[row][3]][1] % levelScript[itemDefs[this.counters[row][3]][0] * 10 + 1]);
            ++idx;
         }
      }

   }
}
