import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameMidlet extends MIDlet implements CommandListener, PlayerListener {
   /**
    * Fifty y values indexed by (cursorX - boardX) / 3 in move and placeTarget. The value looked up
    * becomes animFrame, the y at which the carried piece is drawn, so the piece follows an arc
    * that is high at both board edges and low in the middle. move clamps the index into the table;
    * placeTarget indexes it directly with the board centre.
    */
   static short[] jumpCurve = new short[]{24, 22, 20, 18, 17, 16, 14, 13, 12, 12, 11, 10, 9, 9, 8, 8, 7, 7, 6, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 11, 12, 12, 13, 14, 16, 17, 18, 20, 22, 24};
   /**
    * One row per figure, chosen by counters[side][2]. Column 0 is the sprite index of the figure,
    * whose overlay is drawn from the sprite one below it. Column 1 is the hudSlots row that
    * animates that overlay, and column 2 is the actionTable sequence entered when its idle
    * countdown runs out.
    */
   static short[][] iconTable = new short[][]{{24, 2, 6}, {27, 3, 7}, {30, 4, 8}, {33, 5, 9}};
   /**
    * One row per piece style, chosen by counters[side][3]. Column 0 is the sprite flashed on
    * matched cells, column 1 the frame stride used by assignIndices, column 2 the sprite played
    * while a piece vanishes in animateBoard, and column 3 the sprite of a resting piece.
    */
   static short[][] itemDefs = new short[][]{{43, 1, 52, 25}, {44, 2, 52, 28}, {45, 3, 52, 31}, {46, 2, 52, 34}};
   static int[][] frameIds = new int[][]{{65614, 65592, 65570, 65548}, {65626, 65604, 65582, 65560}};
   public short selectedIndex2 = -1;
   public boolean paused = false;
   /**
    * Set whenever a screen is loaded or scrolled; drawLogo paints only while it and boardReady are
    * both true.
    */
   public boolean needsRedraw = true;
   /**
    * Set and cleared by handleCommand in step with firstDraw and GameScreen.useRegions; drawLogo
    * also requires it.
    */
   static boolean boardReady = true;
   static boolean afterRotation = false;
   public short animTick = 0;
   public short animY = 0;
   /**
    * Frames left before drawTimerBar starts sequence 11 on hudSlots[1]; drawTimerBar draws a fresh
    * value from 300 to 500 when it finds 0.
    */
   public short idleCountdown;
   /**
    * drawTimerBar uses lives as a vertical offset added to its y and coins as the change applied
    * to that offset on each frame. A negative coins value moves the bar up until it reaches
    * -(levelScript[397] - 1); a positive one brings a negative offset back until both are reset to
    * 0.
    */
   public short lives = 0;
   public short coins = 0;
   public long startTime = 0L;
   /**
    * Filled by findMatch in pairs: an Integer side index, then the short[8][5] slot array of one
    * line. drawSlotFlashes reads two elements at a time, so the pairing must be kept.
    */
   Vector matches = new Vector();
   /**
    * Visible board as [row][col][field]. Field 0 is the content: 0 empty, 1 or 2 a piece, 10 or 20
    * a piece that just landed, 100+n or 200+n a vanish countdown, and -2 or -1 for the cut corners
    * set by setEdgeValues. Field 1 is the sprite frame, 3 and 4 the screen x and y, 5 the fall
    * distance still to cover, and 6 is -1 once the cell is part of a recorded line.
    */
   public short[][][] board;
   /**
    * Slot buffer for the run findMatch is building: up to eight rows of [x, y, frame, row, col].
    * Slots that were never filled keep y at 0, which is how clearMarks and assignIndices skip
    * them.
    */
   public short[][] cells;
   /**
    * Per-side values. Index 0 marks the turn order, 1 the chosen name row, 2 the iconTable row, 3
    * the itemDefs row, 4 a count kept by incrementCounter, 5 an idle countdown, 6 is 1 after a
    * line and -1 after resetTurn, 7 the packed name, and 8 the score copied from the record table.
    */
   public int[][] counters = new int[2][9];
   /**
    * 0 or 1 for the side whose turn it is; toggleTurn flips it and resetTurn chooses it.
    */
   public byte activeSide = -1;
   /**
    * Set to 0 by handleCommand cases 16, 17 and 28, or to the nonzero value chosen in case 28.
    * applyDirectionMode maps it to dirMode and defaultDir, and chooseMove, adjustLevel and
    * placeTarget branch on whether it is 0.
    */
   public byte lastDir = -1;
   /**
    * Board geometry, all set in resetLayout. Width and height both equal levelScript[224] - 2, one
    * cell is an eighth of that, and boardRight is boardX + boardWidth.
    */
   public short cellWidth = 0;
   public short cellHeight = 0;
   public short boardWidth = 0;
   public short boardHeight = 0;
   public short boardX = 0;
   public short boardY = 0;
   public short boardRight = 0;
   /**
    * Holds an x coordinate: placeTarget stores the board's horizontal centre here and starts the
    * cursor from it.
    */
   public short targetRow = -1;
   public short frameIndex = -1;
   /**
    * Sprite frame of the carried piece. move turns it one step per movement, modulo
    * levelScript[251], and advance copies it into field 1 of the landing cell.
    */
   public short fillValue = 0;
   /**
    * move sends the cursor back to this x when it reaches a board edge outside auto movement.
    */
   public short aiMoveX = -1;
   /**
    * x position the cursor is heading for; move stops the cursor exactly on it when the next step
    * would pass it.
    */
   public short destX = -1;
   /**
    * Last horizontal direction used by stepPosition and move: 0 left, 1 right, -1 none yet.
    */
   public byte direction = -1;
   public short cursorX = -1;
   /**
    * y position of the carried piece: move reads it from jumpCurve, and advance adds gap to it on
    * each fall step.
    */
   public short animFrame = -1;
   public byte mode = 0;
   /**
    * Frames that fillValue turns on each horizontal step.
    */
   public short speed = 1;
   /**
    * Pixels per horizontal step; placeTarget starts it at 9 and lowers it to a divisor of
    * cellWidth, so stepping lands exactly on cell lines.
    */
   public short divisor = 3;
   /**
    * Pixels per vertical fall step, used by advance, snapToGrid and advanceFalls; setNextStep can
    * change it.
    */
   public short gap = 1;
   /**
    * resetLayout sets it equal to cellHeight; setNextStep changes gap only when the step it is
    * given differs from this value.
    */
   public short prevCellWidth = 1;
   /**
    * Column and row of the cell under the piece. toRow and canMoveTo write cursorRow, and
    * isColumnOpen writes cursorCol as a side effect.
    */
   public byte cursorCol = 0;
   public byte cursorRow = 0;
   /**
    * Set by applyDirectionMode: 1 or 0 selects the rotation direction and marker frame, and other
    * values such as -50 draw no marker.
    */
   public byte dirMode = 1;
   public byte defaultDir = 4;
   public byte homeDir = defaultDir;
   public byte gameMode = 0;
   /**
    * drawSlotFlashes decrements it once per call and resets it to 4 when it goes negative.
    */
   public int flashCounter = 4;
   /**
    * Read by resetTurn: -1 starts a fresh round, 0 or 1 gives the first move to the other side,
    * and 2 keeps the current order; resetTurn sets it back to -1.
    */
   public byte roundWinner = -1;
   /**
    * advance sets it to 11 when flag 6 is on; findMatch then replaces it with the side that has an
    * open run of three through the cell just landed.
    */
   public byte warningSide = -1;
   /**
    * Row and column of the last landed piece, written by advance.
    */
   public int[] cursor = new int[]{-1, -1};
   /**
    * While true, move in mode 0 keeps bouncing the cursor between the edges until
    * canvas.loaderThread has stopped.
    */
   public boolean autoMoving = false;
   public long lastTick = 0L;
   /**
    * Characters at which wrapText ends a word; a newline inside a word also forces a line break.
    */
   public static char[] lineBreakChars = new char[]{'\n', ' '};
   /**
    * Characters after which wrapText first tries to cut a word that is too wide for a line.
    */
   public static char[] dateSeparators = new char[]{'-', ':', '/', '.'};
   /**
    * Second choice of cut point for an over-wide word, used only when no separator from
    * dateSeparators fits.
    */
   public static char[] punctuationChars = new char[]{',', '?', ';', '!'};
   public static final Random random = new Random();
   int menuIndex = -1;
   /**
    * Status of the last record store access: readRecord sets 0 or -1, and writeRecord sets 0, -1
    * or -2 when space is short or the store is missing.
    */
   static int menuState = 0;
   /**
    * Language group names, used to build the file name /bundle.NAME.lng in loadGroup; getText
    * takes the group index from bits 16 to 23 of a text code.
    */
   static String[] sectionNames = new String[]{"MAIN", "GAME", "POINTER", "Z_HG_ADDITIONAL"};
   /**
    * checkGroups loads groups of type 1 every time; other nonzero types are loaded only while
    * their sectionLoaded entry is set, and getText loads type 4 on demand.
    */
   static byte[] sectionTypes = new byte[]{1, 1, 1, 2};
   /**
    * When false, checkGroups drops the strings of any group whose type is not 1.
    */
   static boolean[] sectionLoaded = new boolean[GameMidlet.sectionNames.length];
   static String[][] sectionStrings = new String[GameMidlet.sectionNames.length][];
   /**
    * Holds one group's bytes while loadGroup calls readText on each entry; the finally block in
    * loadGroup clears it.
    */
   static byte[] dataBuffer;
   /**
    * Second byte of /ldf. 0 means no texts, 1 use defaultBundleName, 2 use the code passed to
    * selectLocalized, and 3 look that code up in langTable.
    */
   static byte langMode = 0;
   /**
    * Bundle name read from /ldf; loadLanguageFile also sets GameScreen.germanLocale when it is
    * "DE" or "de".
    */
   static String defaultBundleName = "";
   static String[][] langTable = null;
   static String bundleName = "";
   /**
    * Rows of eight ints. [0] is the sound id, [1] the file number, [2] the index into
    * mediaExtensions and mediaMimeTypes, [3] the priority, [4] flag bits, [5] a group number or
    * -1, [6] the sound to chain after this one, and [7] a fixed length in milliseconds or -1.
    * probeResources keeps only the rows whose file exists.
    */
   public static int[][] trackTable = null;
   /**
    * Player objects, one per trackTable row; a slot that shares another slot's file leaves its own
    * entry null and points at the other slot through trackSlots.
    */
   public static Object[] resources;
   /**
    * Per slot: [0] the sound id now bound, [1] the file number loaded, [2] the resources index
    * that holds its Player. All three are -1 when unbound.
    */
   public static int[][] trackSlots;
   /**
    * Per slot: -1 unloaded, 0 playing, 1 stopped, 2 reached its end, 3 paused while looping, 4
    * requested but not yet playing.
    */
   public static byte[] trackStates;
   /**
    * Sound id of each looped slot that pauseAll stopped, so resumeAll can start it again.
    */
   public static int[] pausedTrackIds;
   /**
    * Clock time in milliseconds when a slot's sound should end, kept only on the path where
    * inputEnabled is true; resumeAll shifts it by the length of the pause.
    */
   public static long[] trackEndTimes;
   /**
    * Volume percentages for playTrack: tracks with flag bit 5 use alternateVolume, all others use
    * maxCols, and both are scaled by 100 / 125.
    */
   public static short maxCols = 100;
   public static short alternateVolume = 100;
   /**
    * Parallel to mediaMimeTypes; trackTable[..][2] picks one entry from each.
    */
   public static final String[] mediaExtensions = new String[]{".mid", ".amr", ".wav", ".mp3", ".ott", ".mmf", ".spf", ".wav"};
   public static final String[] mediaMimeTypes = new String[]{"audio/midi", "audio/amr", "audio/x-wav", "audio/mpeg", "", "audio/mmf", "", "audio/x-wav"};
   public static int trackCount = 0;
   public static PlaybackThread playbackThread;
   /**
    * When true a sound may play or stop another at equal priority; when false it must be strictly
    * higher.
    */
   static boolean inclusiveOrder = true;
   /**
    * When true queueTrack only stores the sound in loadedSound for playPendingTrack to play, and
    * cancelTrack ends every track instead of one.
    */
   static boolean deferPlayback = true;
   /**
    * When true sounds are started and stopped through PlaybackThread and their end time is kept in
    * trackEndTimes. When false tracks without flag bit 2 are played directly, released by
    * endTrack, and ended through playerUpdate events.
    */
   static boolean inputEnabled = true;
   /**
    * Retry count for the recursive reload in preparePlayer.
    */
   static int pendingEvent = 0;
   /**
    * Loop counter in playTrack that limits the tries to get a prefetched Player to three.
    */
   public static int eventCode = 0;
   static boolean initialized = false;
   /**
    * Sound id held back by queueTrack until playPendingTrack plays it; -1 when none is waiting.
    */
   static int loadedSound = -1;
   /**
    * Set by pauseAll and cleared by resumeAll; queueTrack and playerUpdate do nothing while it is
    * set.
    */
   static boolean soundPaused = false;
   static long pauseStartTime = 0L;
   /**
    * Clip rectangle written by setViewport; drawSprite culls and trims frames against it.
    */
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
    * One Image slot per ten-short record in levelScript, filled by loadImages.
    */
   public static Image[] images = new Image[GameMidlet.levelScript.length / 10];
   /**
    * Animation sequences read by enterNode and advanceNode. [0] is an image index, -1 to keep the
    * current one; [1] is the sequence entered after the last frame, or -2 to pick one of the
    * listed ids at random; frames start at [2]. Some sequences end with frame 100, which
    * drawPlayers treats as finished.
    */
   public static short[][] actionTable = new short[][]{{-1, -1}, {3, 1, 0, 0, 1, 1, 2, 2}, {5, 2, 0, 0, 0, 1, 1, 1, 2, 2, 2},
         {-1, -1, 0, 2, 0, 3, 4, 0, 0, 2, 0, 3, 4, 0, 100},
         {-1, -1, 0, 2, 0, 3, 4, 0, 0, 2, 0, 3, 4, 0, 0, 2, 0, 3, 4, 0, 0, 2, 0, 3, 4, 0, 100},
         {-1, 5, 0, 0, 0, 0, 1, 1, 1, 1}, {23, -1, 0, 1, 1, 1, 1, 0}, {26, -1, 0, 1, 0},
         {29, -1, 0, 1, 1, 0, 1, 1, 0}, {32, -1, 0, 1, 1, 1, 0}, {39, 10, 0, 0, 1, 1},
         {41, -1, 0, 0, 1, 1, 0, 0, 1, 1}};
   /**
    * Vertical scroll position of the menu: the y at which the first entry is laid out. keepInView
    * and the selection movers shift it.
    */
   static int drawY = 0;
   static int contentHeight = 0;
   /** Type-0 touch rows from this index on are stored inert: the rows that loadScreen measured stay live. */
   static int visibleItemCount = 0;
   /**
    * Menu content box computed by setupScreen: a 10-pixel margin at each side, the top just under
    * the logo, and a height rounded down to whole rows.
    */
   static int clipX2 = 0;
   static int clipY2 = 0;
   static int contentWidth = 0;
   static int viewHeight = 0;
   /**
    * One row per menu screen, made of four-int entries: [0] a text code for getText, [1] an
    * argument such as a target screen or a command, [2] the entry type, [3] an extra value. Types
    * 100 to 199 can be selected: 100 opens a screen, 101 runs a command, 102 is a checkbox and 109
    * opens a screen without saving a way back. Types 2 and 3 are soft keys, 50 and 52 labels, 51
    * the logo, 103, 104, 107 and 109 text blocks, 105 a figure panel, 108 a name entry row and 110
    * the ranking.
    */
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
   /**
    * Index into scriptTable of the screen shown, or -1 before the first pushScreen.
    */
   static int currentScreen = -1;
   static int selectedIndex = 0;
   /**
    * Holds triples pushed in the order screen, selectedIndex, drawY; popState takes them off in
    * reverse, so every push site must push all three.
    */
   static Stack screenStack = new Stack();
   static String[] labels = null;
   static String[][] itemLists = null;
   static int entryTotal = 0;
   /**
    * One state per type-102 entry, in order: 1 checked, 2 unchecked, as readKeyState returns.
    */
   static byte[] checkStates;
   /**
    * Soft key commands and sprite frames collected by loadScreen from type 2 and 3 entries; when
    * none are given it fills in command 25 for screens with choices and command 8 when there is a
    * screen to go back to.
    */
   static int leftKey = -1;
   static int rightKey = -1;
   static int leftIcon = -1;
   static int downKey = -1;
   /**
    * Flags rebuilt on each paintEntries pass, telling moveSelectionNext and moveSelectionPrev
    * whether selectable entries lie past the visible part and where the first of them is.
    */
   static boolean hasBelowSelection = false;
   static boolean hasAboveSelection = false;
   static boolean fireHeld = false;
   static int fireCooldown = 0;
   static int firstHiddenBelow = -1;
   static int firstHiddenAbove = -1;
   static boolean screenLoading = false;
   /**
    * Seven option bytes kept in record store 1. setFlag keeps flags 1, 2 and 5 mutually exclusive,
    * and isFlagSet(0) reports true when all three are 0.
    */
   private static byte[] flags = new byte[7];
   public String lastMessage = null;
   /**
    * Animation nodes built by initTables, each [sequence id, position, image index, frame] as
    * enterNode and advanceNode maintain them.
    */
   public static int[][] hudSlots = null;
   public static int[] insets = new int[3];
   public boolean showHint = true;
   public boolean selected = false;
   /**
    * Per side [x, y, marker x, unused here]; layoutSprites fills the first three and drawPanel
    * uses the marker x to place the pointer under a message box.
    */
   public short[][] slotPos = new short[2][4];
   static String[] messages = null;
   static int[] indexes;
   int lastIndexValue = -1;
   /**
    * Frames left to show the pressed look of the up arrow [0] and the down arrow [1] in
    * drawScrollArrows; updateScroll sets the one just used to 3.
    */
   public static int[] offset = new int[]{0, 0};
   /**
    * Three letter indices from 0 to 25 for a name being typed, or null when no entry is open.
    * Names are packed as costs[0] + (costs[1] << 8) + (costs[2] << 16).
    */
   public static int[] costs;
   /**
    * Six score records of [name of one side, its score, name of the other side, its score], with
    * -1 in every field of an empty row; saved in record store 2.
    */
   public static int[][] gridCells;
   /**
    * Row of gridCells for the pair now playing, set by matchRecord and written back by
    * storeCurrentRecord.
    */
   public static int activeLevel = -1;
   /**
    * Up to four saved packed names in column 0, -1 when empty; saved in record store 4 through
    * writeNames and readNames.
    */
   public static int[][] colorPalette1;
   /**
    * Names offered to the second side on screen 23, filled by updateScript; row 0 then holds
    * emptyMarker.
    */
   public static int[][] colMap;
   /**
    * Per figure [index, status]; clearSlotStatus frees all four, and status -1 means the first
    * side has taken that figure.
    */
   public static int[][] colorMap;
   /**
    * Figure index from 0 to 3 that handleSlotInput cycles with wrapIndex4; it also selects track
    * 10 + difficulty.
    */
   public static byte difficulty = 0;
   /**
    * Letter of costs being edited, from 0 to 2.
    */
   public static byte digitCursor;
   /**
    * Row of colorPalette1 used by the first side; updateScript leaves that row out of the second
    * side's list.
    */
   public static byte flipY;
   /**
    * Packed name value that updateEmptyMarker sets from the locale. A side whose name equals it is
    * moved by placeTarget and move instead of by input, and drawPackedName draws only its last two
    * letters.
    */
   public static int emptyMarker = 99;
   /**
    * Row chosen on the first list [0] and on the second list [1] for deletion or play; lastHit is
    * -1 after a pick on screen 22 and 23 after one on screen 23.
    */
   public static int[] lastHitPos = new int[]{-1, -1};
   public static int lastHit = -1;
   /**
    * Pressed-look counters for the left [0] and right [1] arrows on the figure screen, set by
    * handleSlotInput.
    */
   public static int[] pulse = new int[]{0, 0};
   /**
    * Board of the computer player, 14 by 14 with index row * 14 + col. Rows and columns 3 to 10
    * mirror the visible board with rows flipped, so visible row 7 is row 3 here; 99 marks walls, 0
    * empty, 1 and 2 stones.
    */
   public static short[] boardCells = new short[196];
   /**
    * For each column index 3 to 10, the boardCells index where the next stone goes; placeStone
    * adds 14 to move it one row up.
    */
   public static short[] columnHeights = new short[14];
   /**
    * Copies of boardCells and columnHeights that saveBoardState fills with a rotated and resettled
    * board for simulateMove to search.
    */
   private static short[] prevTileFlags = new short[196];
   private static short[] prevRowFlags = new short[14];
   /**
    * Scratch 8x8 boards for the rotation pipeline in refreshBoard.
    */
   private static short[][][] collisionMap = new short[8][8][1];
   private static short[][][] gravityBoard = new short[8][8][1];
   public int depth;
   /**
    * True until the computer has made its opening drop in placeTarget.
    */
   boolean active = true;
   /**
    * boardCells index of the computer's last stone, as returned by tryDrop, or -1 when the column
    * was full.
    */
   int lastMove;
   int colIndex;
   /**
    * Search depth for the computer's own moves in chooseMove; handleCommand sets it from the menu
    * and adjustLevel moves it between 4 and 5.
    */
   int level;
   /**
    * One-element holders through which tryMove returns a column.
    */
   int[] bestMove = new int[1];
   int[] bestIndex = new int[1];
   /**
    * Result of the last evaluatePosition call in scoreMove.
    */
   int heldIndex = -1;
   /**
    * Set by the constructor; static methods reach game state through instance and the screen
    * through canvas.
    */
   static GameScreen canvas = null;
   static GameMidlet instance = null;

   // Scans rows, columns and diagonals for runs of four or more of the player's pieces.
   // Returns the player that formed a line, or -100 if none was found.
   public byte findMatch(byte side) {
      // cells is replaced before scanning so containsSelection always has an eight-slot buffer,
      // even when no run has started. A new array is made for each run because the previous one
      // may already be stored in matches.
      this.cells = (short[][])null;
      this.cells = new short[8][5];
      int piece = 0;
      byte result = -100;
      byte player;
      // In gameMode 1 the active side is checked whatever the argument says; otherwise the
      // argument names the side. Side 0 owns piece value 1 and side 1 owns piece value 2; no other
      // side maps to a piece.
      if (this.gameMode == 1) {
         player = this.activeSide;
      } else {
         player = side;
      }

      if (player == 0) {
         piece = 1;
      } else if (player == 1) {
         piece = 2;
      }

      // rows
      for (int row = 0; row < 8; ++row) {
         // A run grows while a cell equals the cell before it and is the side's piece. Eight slots
         // are enough because no line on this board is longer than eight cells.
         int run = 0;
         short last = this.board[row][0][0];

         for (int col = 0; col < 8; ++col) {
            if (this.board[row][col][0] == last && last == piece) {
               if (run == 0) {
                  this.cells = (short[][])null;
                  this.cells = new short[8][5];
               }

               // x and y are screen positions for drawSlotFlashes; row and col let clearMarks and
               // containsSelection find the board cell.
               this.cells[run][0] = this.columnToX(col);
               this.cells[run][1] = this.rowToY(row);
               this.cells[run][3] = (short)row;
               this.cells[run][4] = (short)col;
               ++run;
               // A run of four or more is only recorded here when it reaches the last column.
               // Otherwise it keeps growing and is recorded when it breaks, in the else branch
               // below.
               if (run >= 4) {
                  if (col == 7) {
                     this.matches.addElement(new Integer(player));
                     this.assignIndices((short)player, this.cells);
                     this.clearMarks(this.cells);
                     this.matches.addElement(this.cells);
                     result = player;
                     this.counters[player][6] = 1;
                  }
               } else if (this.containsSelection() && this.warningSide == 11 && run == 3) {
                  boolean open = false;
                  int checkRow = row + 0;
                  int checkCol = col + 1;
                  // Bounds are tested before indexing, so a run touching an edge just finds that
                  // end closed.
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
                     this.warningSide = player;
                  }
               }
            } else {
               // The run ended at the cell before this one. Recording here is what catches a line
               // that stops before the edge; since the slot array now sits in matches, any new run
               // must start in a new array.
               if (run >= 4) {
                  this.matches.addElement(new Integer(player));
                  this.assignIndices((short)player, this.cells);
                  this.clearMarks(this.cells);
                  this.matches.addElement(this.cells);
                  result = player;
                  this.counters[player][6] = 1;
               }

               // This cell may begin a new run of the side's piece, in which case it becomes slot
               // 0 with run set to 1.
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
                  if (row == 7) {
                     this.matches.addElement(new Integer(player));
                     this.assignIndices((short)player, this.cells);
                     this.clearMarks(this.cells);
                     this.matches.addElement(this.cells);
                     result = player;
                     this.counters[player][6] = 1;
                  }
               } else if (this.containsSelection() && this.warningSide == 11 && run == 3) {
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
                     this.warningSide = player;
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
               } else if (this.containsSelection() && this.warningSide == 11 && run == 3) {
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
                     this.warningSide = player;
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
               } else if (this.containsSelection() && this.warningSide == 11 && run == 3) {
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
                     this.warningSide = player;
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
               } else if (this.containsSelection() && this.warningSide == 11 && run == 3) {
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
                     this.warningSide = player;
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
               } else if (this.containsSelection() && this.warningSide == 11 && run == 3) {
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
                     this.warningSide = player;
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

      // result starts at -100 and changes only when a line is recorded in this call. matches is
      // not cleared here, so the caller has to empty it between turns.
      if (this.matches.size() != 0) {
         return result;
      } else {
         return -100;
      }
   }

   /**
    * True while any cell still has fall distance in field 5 or holds the landed markers 10 or 20,
    * which advanceFalls turns back into 1 or 2 on its next call; callers keep stepping until it is
    * false.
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
   public boolean advanceFalls() {
      // next takes the same cell arrays as board, not copies, so writes through next also change
      // board. Rows run bottom up so lower cells settle before the pieces above them move.
      short[][][] next = new short[8][8][7];
      this.toColumn(this.gap);

      for(int row = 7; row > -1; --row) {
         for(int col = 0; col < 8; ++col) {
            next[row][col] = this.board[row][col];
            // A falling piece comes down by gap pixels and its remaining distance shrinks by the
            // same amount.
            if (this.board[row][col][5] > 0) {
               this.board[row][col][5] -= this.gap;
               this.board[row][col][4] += this.gap;
               if (this.board[row][col][5] < 1) {
                  next[row][col][5] = 0;
                  // The landing row comes from the piece's current y. Example: boardY 40,
                  // cellHeight 22 and y 106 give row 3, and y is snapped to 106. Content 1 becomes
                  // 10 and 2 becomes 20 to mark a fresh landing, and the cell the piece left is
                  // emptied.
                  int landRow = (this.board[row][col][4] - this.boardY) / this.cellHeight;
                  next[landRow][col][4] = (short)(this.boardY + landRow * this.cellHeight);
                  next[landRow][col][5] = 0;
                  next[landRow][col][0] = (short)(this.board[row][col][0] * 10);
                  next[landRow][col][1] = this.board[row][col][1];
                  next[row][col][0] = 0;
               }
            } else if (this.board[row][col][0] == 10 || this.board[row][col][0] == 20) {
               // A marker set by an earlier call goes back to a plain piece, and the landing sound
               // 17 starts unless that track is already playing (status 0).
               this.board[row][col][0] /= 10;
               if (getTrackStatus(17) != 0) {
                  startTrack(17);
               }
            }
         }
      }

      this.board = next;
      return this.isAnimating();
   }

   // Stores for each piece the distance it has to fall over the empty cells below it.
   public void computeFalls() {
      // Each column is scanned from the bottom, adding one cellHeight for every empty cell seen;
      // each piece gets the total of empty cells beneath it. Example: a column with pieces in rows
      // 3 and 5 and empty rows 4, 6 and 7 gives the row 5 piece 2 cells of fall and the row 3
      // piece 3. Corner cells (-1, -2) neither add to the fall nor receive it.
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
    * Compares all eight slots of cells with cursorRow and cursorCol, so findMatch only flags an
    * open three that contains the piece just landed.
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

   /**
    * Counts resting pieces and cells whose vanish count is exactly 100 or 200; any other vanish
    * value is left out.
    */
   public boolean hasPiecesLeft() {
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
    * Calls isColumnOpen for every column; because that call writes cursorCol, cursorCol is 7
    * afterwards.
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

   /**
    * Writes the column into instance.cursorCol before checking it. Only cells with content 0 count
    * as free, so corner cells never make a column open.
    */
   public boolean isColumnOpen(int col) {
      instance.cursorCol = (byte)col;
      boolean open = false;

      for(int row = 0; row < 8; ++row) {
         if (this.board[row][this.cursorCol][0] == 0) {
            open = true;
         }
      }

      return open;
   }

   /**
    * True when the cursor x lies on a cell boundary.
    */
   public boolean isAligned() {
      return (this.cursorX - this.boardX) % this.cellWidth == 0;
   }

   /**
    * The step is (levelScript[224] - 2) / 8 pixels; a value of 178 gives 22. When the direction
    * reverses, the position snaps to the next cell grid line in the new direction instead of
    * moving a full step.
    */
   public short stepPosition(byte dir, int x, int target) {
      // Example with boardX 20 and a step of 22: at x 53, turning left gives 53 - 33 % 22 = 42 and
      // turning right gives 53 + (22 - 11) % 22 = 64. A target outside boardX to boardRight minus
      // one step is ignored, so the old target is returned, but direction is updated either way.
      int next = target;
      if (dir == 0) {
         if (this.direction != 0 && this.direction != -1) {
            next = x - (x - this.boardX) % ((levelScript[224] - 2) / 8);
         } else {
            next -= (levelScript[224] - 2) / 8;
         }
      } else if (dir == 1) {
         if (this.direction != 1 && this.direction != -1) {
            next = x + ((levelScript[224] - 2) / 8 - (x - this.boardX) % ((levelScript[224] - 2) / 8)) % ((levelScript[224] - 2) / 8);
         } else {
            next += (levelScript[224] - 2) / 8;
         }
      }

      if (next >= this.boardX && next <= this.boardRight - (levelScript[224] - 2) / 8) {
         target = (short)next;
      }

      this.direction = dir;
      return (short)target;
   }

   /**
    * Moves the cursor one step toward destX. Example: cursorX 50, divisor 9 and destX 42 give next
    * 41, which passes the target, so the cursor stops on 42 unless the input is a drag.
    */
   public void move(int dir, int mode) {
      int next = 0;
      boolean moved = false;
      if (dir == 0) {
         next = this.cursorX - this.divisor;
         if (next >= this.destX) {
            moved = true;
            // The carried piece turns one frame back per step left, wrapping below 0 to the last
            // frame of levelScript[251].
            this.fillValue = (short)((this.fillValue - this.speed) % levelScript[251]);
            if (this.fillValue < 0) {
               this.fillValue = (short)(levelScript[251] + this.fillValue);
            }
         } else if (next < this.destX) {
            GameScreen.touchActive = false;
            // During a drag, the second and later overshoots push destX one more cell in the same
            // direction, so a held drag keeps the piece moving.
            if (GameScreen.dragging) {
               ++GameScreen.dragOffset;
               if (GameScreen.dragOffset > 1) {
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
            GameScreen.touchActive = false;
            if (GameScreen.dragging) {
               ++GameScreen.dragOffset;
               if (GameScreen.dragOffset > 1) {
                  instance.destX = instance.stepPosition((byte)1, instance.cursorX, instance.destX);
               }
            } else {
               this.cursorX = this.destX;
            }
         }
      }

      // The new x is committed only when the step did not pass destX and stays inside the board.
      if (next >= this.boardX && next <= this.boardRight - this.cellWidth && moved) {
         this.cursorX = (short)next;
      }

      // In mode 0 the cursor bounces at either edge. During auto movement it heads for the
      // opposite edge until loaderThread has ended. Otherwise it returns to aiMoveX and posts event 10.
      if (mode == 0) {
         if (next <= this.boardX) {
            this.cursorX = this.boardX;
            if (this.autoMoving) {
               this.destX = (short)(this.boardRight - this.cellWidth);
               if (!canvas.loaderThread.isAlive()) {
                  this.autoMoving = false;
               }
            } else {
               canvas.loaderThread = null;
               this.destX = this.aiMoveX;
               this.cursorCol = instance.toColumn((int)instance.destX);
               canvas.changeState(10);
            }

            this.direction = 1;
         } else if (next >= this.boardRight - this.cellWidth) {
            this.cursorX = (short)(this.boardRight - this.cellWidth);
            if (this.autoMoving) {
               this.destX = this.boardX;
               if (!canvas.loaderThread.isAlive()) {
                  this.autoMoving = false;
               }
            } else {
               canvas.loaderThread = null;
               this.destX = this.aiMoveX;
               this.cursorCol = instance.toColumn((int)instance.destX);
               canvas.changeState(10);
            }

            this.direction = 0;
         }
      }

      // The height follows the arc in jumpCurve for the new x; the index is clamped into the
      // table's 50 entries.
      int frame = (this.cursorX - this.boardX) / 3;
      if (frame < 0) {
         frame = 0;
      } else if (frame >= jumpCurve.length) {
         frame = jumpCurve.length - 1;
      }

      this.animFrame = jumpCurve[frame];
      // In mode 1 a side whose name equals emptyMarker hands over to canvas state 11 once the
      // cursor reaches its target.
      if (mode == 1 && this.cursorX == this.destX && this.counters[this.activeSide][7] == emptyMarker) {
         canvas.changeState(11);
      }

   }

   public void resetGame() {
      // warningSide is reset before the board is rebuilt. After a rebuild it stays -1 until it is
      // set elsewhere.
      this.warningSide = -1;
      // The cell geometry used by initBoard comes from the layout already in place; resetLayout
      // then computes it anew.
      this.initBoard();
      this.layoutSprites(
         (GameScreen.screenHeight - levelScript[184]) / 2 - 27 + insets[0],
         28 + insets[1]
      );
      this.resetTurn();
      this.resetLayout();
   }

	// Keeps only the table rows whose media file is present in the jar.
	private static void probeResources() {
		// String.class is used only to reach getResourceAsStream, and paths start with "/" so they
		// resolve from the jar root. Files numbered below 10 get a leading zero: number 2 with
		// extension index 0 is "/02.mid" and number 20 is "/20.mid".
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
			if (resources[i][1] < 10)
				path = new StringBuffer().append("/0").append(resources[i][1]).append(mediaExtensions[resources[i][2]]).toString();
			else
				path = new StringBuffer().append("/").append(resources[i][1]).append(mediaExtensions[resources[i][2]]).toString();

			// Only presence is tested; the stream is closed unread. Kept rows are those whose jar
			// file exists, and their relative order is preserved.
			InputStream stream = reflector.getResourceAsStream(path);
			if (stream == null) {
				exists[i] = 0;
				continue;
			}
			try {
				stream.close();
			} catch (Exception e) {
			}
			exists[i] = 1;
			availableCount++;
		}
		// trackTable is sized to the found count, so it is empty rather than null when no media
		// file is present, and row indexes no longer match the table's first column.
		trackTable = new int[availableCount][8];
		int index = 0;
		for (int i = 0; i < resources.length; i++) {
			if (exists[i] != 1)
				continue;
			System.arraycopy(resources[i], 0, trackTable[index], 0, resources[i].length);
			index++;
		}
	}

	/**
	 * Stores the clip rectangle that drawSprite culls against and applies it to g.
	 */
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

	/**
	 * Sets g's clip to the rectangle that setViewport last stored.
	 */
	public static void applyClip(Graphics g) {
		setClipRect(g, clipX, clipY, clipWidth,
				clipHeight);
	}

	public static int fontHeight(int level) {
		return GameScreen.fonts[level].getHeight();
	}

	/**
	 * Records with 0 in field 9 have their image dropped. Records with 1 and no image are loaded
	 * from a three-digit file name: id 7 is "/007.png", id 42 "/042.png" and id 101 "/101.png".
	 * Each load overwrites fields 4 and 5 with the frame width and height, the image size divided
	 * by the column and row counts, which later code reads as levelScript[k * 10 + 4].
	 */
	public static void loadImages() {
		int base = GameScreen.menuDialog.progress;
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
							levelScript[i * 10 + 4] = (short) (img.getWidth() / levelScript[i * 10 + 1]);
							levelScript[i * 10 + 5] = (short) (img.getHeight() / levelScript[i * 10 + 2]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			// Moves the dialog's progress from its starting value to 100 as images load, and
			// yields so the painting thread can show it.
			GameScreen.menuDialog.progress = (100 - base) * i / images.length + base;
			Thread.yield();
		}
	}

	// frame holds the column in its low nibble and the row in the next nibble
	public static void drawSprite(Graphics g, int x, int y, int ind, int frame) {
		// The clip is reset to the whole screen on every call, so culling is always against the
		// screen and g is left clipped to the frame drawn; callers that draw text or shapes
		// afterwards set their own clip. Example: frame 0x12 picks column 2, row 1, and the whole
		// sheet is drawn shifted by (-2w, -h) behind that clip.
		if (ind == -1) {
			return;
		}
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
			// Field 3 holds Graphics anchor bits: 1 centres horizontally, 8 aligns right, 2
			// centres vertically and 32 aligns bottom; fields 6 and 7 then add a fixed offset.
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
			// A frame lying wholly outside the clip rectangle is skipped; otherwise the clip is
			// narrowed to the visible part of the frame.
			if (x > clipRight ||
					y > clipBottom ||
					(right < clipX) ||
					(bottom < clipY)) {
				return;
			}
			int idx = x;
			int idy = y;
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
			g.drawImage(src, x - sx, y - sy, 20);
		}
	}

	/**
	 * A node is [sequence id, position, image, frame]. Entering sets the first frame from entry 2
	 * and the position to 2; a sequence with -2 in entry 1 stands for a random pick among the ids
	 * listed from entry 2 on, and is entered again with that id. Id -1 only stores -1, which stops
	 * advanceNode.
	 */
	public static void enterNode(int[] node, int id) {
		if (id != -1) {
			short[] seq = actionTable[id];
			node[3] = seq[2];

			short snd = seq[1];
			short img = seq[0];
			if (snd == -2) {
				enterNode(node, (int)seq[(int) randomRange(2, seq.length - 1)]);
			} else {
				if (img != -1)
					node[2] = img;
				node[0] = id;
				node[1] = 2;
			}

		} else {
			node[0] = id;
		}
	}

	/**
	 * Moves to the next frame; past the end it enters the sequence named in entry 1, so a sequence
	 * that names itself loops.
	 */
	public static void advanceNode(int[] node) {
		int id = node[0];
		if (id != -1) {
			short[] seq = actionTable[id];
			int pos = node[1];
			pos++;
			if (pos >= seq.length)
				enterNode(node, (int)seq[1]);
			else {
				node[3] = seq[pos];
				node[1] = pos;
			}
		}
	}

	/**
	 * Example: screen height 320, logo 40 and a 16-pixel font give rows of 20 pixels, so the view
	 * height is (320 - 46 - soft key height - 2) rounded down to a multiple of 20.
	 */
	public static void setupScreen(int val) {
		clipX2 = 10;
		clipY2 = GameScreen.logoImage.getHeight() + 2 + 4;
		contentWidth = GameScreen.screenWidth - 20;
		// menu height rounded down to whole rows
		viewHeight = (GameScreen.screenHeight - (GameScreen.logoImage.getHeight() + 2 + 4) - (levelScript[15] + 2)) / (GameScreen.fonts[3].getHeight() + 2 + 2) * (GameScreen.fonts[3].getHeight() + 2 + 2);

		// Screen 0 empties the back stack; 24, 25, 30 and 31 add their extra touch regions.
		switch (val) {
			case 0:
				screenStack.removeAllElements();
				break;
			case 24:
			case 25:
				GameScreen.addMenuRegions();
				break;
			case 30:
			case 31:
				GameScreen.addOverlayRegions();
				break;
		}
		resetPanels();
		// Screens 0, 2, 3, 7 and 16 have no title row, so their list starts right under the logo;
		// all others start one row lower.
		if (currentScreen == 0 || currentScreen == 2 || currentScreen == 3 || currentScreen == 16 || currentScreen == 7)
			canvas.setPadding(0, clipX2, clipY2, contentWidth, viewHeight);
		else
			canvas.setPadding(0, clipX2, clipY2 +
					(GameScreen.fonts[3].getHeight() + 2 + 2), contentWidth, viewHeight);
		canvas.setPadding(1, clipX2, clipY2, contentWidth, viewHeight);
		canvas.setPadding(5, clipX2, clipY2, contentWidth, viewHeight);

	}

	/**
	 * With g null it only reports its height, which measureItems uses for layout. Screens 30 and
	 * 31 draw no title.
	 */
	public static int drawTitle(Graphics g, String msg, int scroll) {
		Font f = GameScreen.fonts[3];
		int h = f.getHeight() + 2;
		if (g != null) {
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			if (currentScreen != 30 && currentScreen != 31) {
				canvas.setBounds(2, clipX2, scroll, contentWidth, h, 156);
				canvas.drawWrappedText(msg, 2, f, g, GameScreen.palette[5],
						GameScreen.palette[6]);
			}
		}
		return h + 2;
	}

	/**
	 * Draws a checkbox entry, or with g null only returns its height. The box is half the line
	 * height; from 4 pixels up it gets a border, and a checked box gets an inner square 2 pixels
	 * in. The selected entry also scrolls itself into view.
	 */
	public static int drawListItem(Graphics g, String item, int y, boolean selected, int index) {
		Font f = GameScreen.fonts[3];
		int h = f.getHeight() + 2;
		int h2 = h + 2;
		int cbSize = h >> 1;
		int cx = clipX2 + 5;
		int cy = ((h - cbSize) >> 1) + y;
		int ix = cx + cbSize + 10;
		if (g != null && item != null) {
			g.setClip(clipX2, clipY2, contentWidth,
					viewHeight);
			if (selected) {
				canvas.setBounds(1, ix, y, contentWidth - ix,
						h, 409);
				canvas.drawWrappedText(item, 1, f, g, GameScreen.palette[15],
						GameScreen.palette[16]);
				keepInView(y, h2, selectedIndex);
			} else {
				g.setClip(clipX2, clipY2, contentWidth,
						viewHeight);
				if (y > -h2 && y <= GameScreen.screenHeight) {
					canvas.setBounds(0, ix, y, contentWidth - ix,
							h, 409);
					canvas.drawWrappedText(item, 0, f, g, GameScreen.palette[10],
							GameScreen.palette[12]);
				}
			}
			if (y > -h2 && y <= GameScreen.screenHeight) {
				g.setClip(clipX2, clipY2, contentWidth,
						viewHeight);
				byte val = checkStates[index];
				if (cbSize >= 4) {
					g.setColor(GameScreen.palette[0]);
					g.fillRect(cx, cy, cbSize, cbSize);
					g.setColor(GameScreen.palette[3]);
					g.drawRect(cx, cy, cbSize - 1, cbSize - 1);
				} else {
					g.setColor(GameScreen.palette[0]);
					g.fillRect(cx, cy, cbSize, cbSize);
				}
				if (val == 1) {
					g.setColor(GameScreen.palette[3]);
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

	/**
	 * The hint text depends on field 3 of the selected entry: 1, 0 and 2 pick fixed texts, and any
	 * other value keeps the text passed in.
	 */
	public static int drawHint(Graphics g, String hint, int idx) {
		Font panelf = GameScreen.fonts[1];
		int h = panelf.getHeight() + 2;
		if (g != null) {
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			byte hidx = (byte) scriptTable[currentScreen][(selectedIndex << 2) + 3];
			if (hidx == 1)
				hint = getText(65642);
			else if (hidx == 0)
				hint = getText(65640);
			else if (hidx == 2)
				hint = getText(65641);
			if (hint != null) {
				canvas.setBounds(6, levelScript[24], idx + h + 0,
						GameScreen.screenWidth - levelScript[24] * 2,
						GameScreen.fonts[1].getHeight(), 156);
				canvas.drawWrappedText(hint, 6, panelf, g, GameScreen.palette[52],
						GameScreen.palette[53]);
			}

		}
		return h;
	}

	/**
	 * On screens 22 and 23 data indexes colorPalette1 or colMap and the packed name is drawn as
	 * three letter sprites framed by sprite 8; elsewhere it is text. The label is compared by
	 * reference with getText(67), so only the string object stored for that code gets the other
	 * colours.
	 */
	public static int drawButton(Graphics g, String label, int y, int data, boolean selected, int scroll) {
		Font f = GameScreen.fonts[3];
		int x = (GameScreen.screenWidth - (levelScript[144] + (levelScript[144] + 0) * 2)) / 2 + 0;
		int color1 = 15;
		int h;
		if (currentScreen != 22 && currentScreen != 23)
			h = f.getHeight();
		else
			h = levelScript[145];
		h += 2;
		int ad = h + 2;
		int a = 0;
		if (g != null) {
			if (currentScreen != 0 && currentScreen != 2 && currentScreen != 3 && currentScreen != 16 && currentScreen != 7)
				g.setClip(0, clipY2 - 1 +
						(GameScreen.fonts[3].getHeight() + 2 + 2), GameScreen.screenWidth, viewHeight);
			else
				g.setClip(0, clipY2 - 1, GameScreen.screenWidth, viewHeight);
			if (selected) {
				int color2 = 16;
				if (label == getText(67)) {
					color1 = 25;
					color2 = 26;
				}
				int i1 = 0;
				int p = levelScript[144] + 0;
				if (currentScreen == 22) {
					i1 = colorPalette1[data][0];
				} else if (currentScreen == 23) {
					i1 = colMap[data][0];
				}
				if (currentScreen != 22 && currentScreen != 23) {
					// a value of 0xFFnn carries an icon index nn
					if (data > 0 && ((data >> 8) & 0xFF) == 255) {
						int iconX = 0;
						int divisor = 1;
						short flags = canvas.itemData[4];
						boolean centered = (flags & 4) == 4;
						boolean leftAligned = (flags & 1) == 1;
						if (centered) {
							divisor = 2;
							iconX = GameScreen.screenWidth / 2 - (f.stringWidth(label) + 16 + 2) / 2;
						} else if (leftAligned) {
							iconX = clipX2;
						}
						Image icon = DataLoader.getIcon(data & 0xFF);
						g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
						g.drawImage(icon, iconX, y + ad / 2, Graphics.VCENTER | Graphics.LEFT);
						canvas.setBounds(1, clipX2 + 18 / divisor, y, contentWidth, h, 412);
						canvas.drawWrappedText(label, 1, f, g, GameScreen.palette[color1], GameScreen.palette[color2]);
					} else {
						canvas.setBounds(1, clipX2, y, contentWidth, h,
								412);
						canvas.drawWrappedText(label, 1, f, g, GameScreen.palette[color1], GameScreen.palette[color2]);
					}
				} else {
					int k;
					int l;
					if (i1 != emptyMarker) {
						k = i1 & 0xFF;
						// Letter k sits in a seven-column sheet: k = 10 gives column 3, row 1,
						// frame 0x13. An emptyMarker name skips the first letter and shifts the
						// other two left by half a slot.
						l = k % 7 << 0 | k / 7 << 4;
						drawSprite(g, x, y, 15, l);
					} else a = p / 2;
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
					if (currentScreen != 0 && currentScreen != 7)
						shadowColor = 12;
					else
						shadowColor = 11;
					if (label == getText(67)) {
						textColor = 23;
						shadowColor = 24;
					}
					int i1 = 0;
					int p = levelScript[144] + 0;
					if (currentScreen == 22) {
						i1 = colorPalette1[data][0];
					} else if (currentScreen == 23) {
						i1 = colMap[data][0];
					}

					if (currentScreen != 22 && currentScreen != 23) {
						if (data > 0 && ((data >> 8) & 0xFF) == 255) {
							int iconX = 0;
							int divisor = 1;
							short flags = canvas.itemData[4];
							boolean centered = (flags & 4) == 4;
							boolean leftAligned = (flags & 1) == 1;
							if (centered) {
								divisor = 2;
								iconX = GameScreen.screenWidth / 2 - (f.stringWidth(label) + 16 + 2) / 2;
							} else if (leftAligned) {
								iconX = clipX2;
							}
							Image icon = DataLoader.getIcon(data & 0xFF);
							g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
							g.drawImage(icon, iconX, y + ad / 2, Graphics.VCENTER | Graphics.LEFT);
							canvas.setBounds(0, clipX2 + 18 / divisor,
									y, contentWidth, h, 412);
							canvas.drawWrappedText(label, 0, f, g, GameScreen.palette[textColor], GameScreen.palette[shadowColor]);
						} else {
							canvas.setBounds(0, clipX2, y, contentWidth,
									h, 412);
							canvas.drawWrappedText(label, 0, f, g, GameScreen.palette[textColor], GameScreen.palette[shadowColor]);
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

		// Only the selected button scrolls the view, after it has been measured or drawn.
		if (selected) keepInView(y, ad, selectedIndex);
		return ad;
	}

	/**
	 * Draws the figure picker. The name shown is the one being typed in costs, or else the saved
	 * name of side 0 on screen 30 or side 1 on screen 31. The figure and its overlay follow, with
	 * sprite 11 on top when colorMap marks the figure as taken. Touch region 2 is placed the first
	 * time it is hidden on screens 30 and 31; the return value is the height used for layout.
	 */
	public static int drawPanel(Graphics g, int idx, int scroll) {
		int h = levelScript[145] + 2;
		int pIndex = 0;
		int a = 0;
		int x = (GameScreen.screenWidth - (levelScript[144] + (levelScript[144] + 0) * 2)) / 2 + 0;
		int p = 0;
		// offset centres the panel in the space left above the scroll position; y is the panel's
		// top minus that offset.
		int offset = (((GameScreen.screenHeight - levelScript[245]) / 2 - scroll + h + (-levelScript[237]))) / 2;
		int y = (GameScreen.screenHeight - levelScript[245]) / 2 - offset;
		if ((currentScreen == 30 || currentScreen == 31) &&
				GameScreen.isRegionHidden(2)) {
			short w = levelScript[244];
			short layerH = levelScript[245];
			GameScreen.setRegion(2, (GameScreen.screenWidth -
					levelScript[244]) / 2, y + offset, w, layerH, 6, -6);
		}
		if (g != null) {
			int aIndex = levelScript[144] + 0;
			if (costs != null) {
				a = pIndex = costs[0] +
						(costs[1] << 8) + (costs[2] << 16);
			} else if (currentScreen == 30)
				a = pIndex = colorPalette1[instance.counters[0][1]][0];
			else if (currentScreen == 31)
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
			if (colorMap[idx][1] == -1) {
				drawSprite(g, (GameScreen.screenWidth - levelScript[244]) / 2 +
						(levelScript[244] -
								levelScript[114]) / 2, (y +
						offset) +
						(levelScript[245] -
								levelScript[115]) / 2, 11, 0);
			}
			GameScreen.drawSliders(g);
		}
		return offset + 5 + h;
	}

    /**
     * Draws the ground strip and its two animated layers from hudSlots rows 8 and 9, then sprite 4
     * at the right.
     */
    public void drawBackground(Graphics g)
    {
        drawSprite(g, 0, GameScreen.screenHeight - levelScript[25], 2, 0);
        drawSprite(g, 0, GameScreen.screenHeight - levelScript[25], hudSlots[8][2], hudSlots[8][3]);
        drawSprite(g, 0, GameScreen.screenHeight - levelScript[25], hudSlots[9][2], hudSlots[9][3]);
        drawSprite(g, GameScreen.screenWidth - levelScript[44] / 2, GameScreen.screenHeight - levelScript[375], 4, 0);
    }

    public void drawFrame(Graphics g)
    {
        drawWaves(g, (GameScreen.screenWidth - levelScript[184]) / 2, 0, GameScreen.screenHeight);
        drawBackground(g);
    }

    /**
     * Draws the game screen around the board: top bar, ground line, a column of sprite 17 tiles,
     * the board frame and marker, sprite 18 at (x, y), the hint unless in state 12, the carried
     * piece in states 10, 11, 20 and 26, then sliders, the timer bar and both players. bottom ends
     * the tile column.
     */
    public void drawSelectionPanel(Graphics g, int x, int y, int bottom)
    {
        drawTopBar(g);
        int left = (GameScreen.screenWidth - levelScript[184]) / 2 - 27 + insets[0];
        int top = 28 + insets[1];

        drawLine(g, 0, 28 + insets[2]);

        for (int rowY = top; rowY < bottom; rowY += levelScript[175])
        {
            drawSprite(g, left, rowY, 17, 0);
        }

        drawCursor(g, (GameScreen.screenWidth - levelScript[184]) / 2 - 27, top);
        drawSprite(g, x, y, 18, 0);
        drawSprite(g, x, y, 18, 1);

        if (canvas.state != 12 && showHint)
        {
            drawSprite(g, left, top + 0, 22, 0);
        }

        if (canvas.state == 11 || canvas.state == 20 || canvas.state == 26 || canvas.state == 10)
        {
            drawPieceSelector(g, activeSide);
        }

        GameScreen.drawSliders(g);
        drawTimerBar(g, left, top);
        drawPlayers(g);
    }

    /**
     * For each column step it tiles sprite 35 from topY up past the top edge, then the bands 36
     * and 37 below it; the three heights come from the sprite records.
     */
    public void drawWaves(Graphics g, int x, int y, int bottom)
    {
        g.setClip(0, 0, GameScreen.screenWidth, bottom);

        int shoreY = bottom - levelScript[375];
        int midY = shoreY - levelScript[365];
        int topY = midY - levelScript[355];
        short step = levelScript[354];

        for (int col = 0; col < GameScreen.screenWidth; col += step)
        {
            for (int row = topY; row > 0 - levelScript[355]; row -= levelScript[355])
            {
                drawSprite(g, col, row, 35, 0);
            }

            drawSprite(g, col, midY, 36, 0);
            drawSprite(g, col, shoreY, 37, 0);
        }
    }

    /**
     * Frame 0 of sprite 47 for dirMode 1 and frame 1 for 0, then an arrow whose frame is
     * defaultDir modulo 9; other dirMode values draw nothing.
     */
    public void drawMarker(Graphics g, int x, int y)
    {
        if (dirMode == 1 || dirMode == 0)
        {
            if (dirMode == 1)
            {
                drawSprite(g, x, y, 47, 0);
            }
            else if (dirMode == 0)
            {
                drawSprite(g, x, y, 47, 1);
            }

            drawSprite(g, x, y, 48, defaultDir % 9);
        }
    }

    /**
     * animTick counts up once per frame and stops at the screen width; it goes back to 0 only if
     * it is found above that width.
     */
    public void drawAnimatedBar(Graphics g)
    {
        if (animTick < GameScreen.screenWidth)
        {
            animTick++;
        }
        else if (animTick > GameScreen.screenWidth)
        {
            animTick = 0;
        }

        drawSprite(g, GameScreen.screenWidth / 2 + 10, animY, 38, 0);
    }

    private void drawCursor(Graphics g, int x, int y)
    {
        if (canvas.state == 12)
        {
            drawSprite(g, x, y, 16, 1);
        }
        else
        {
            drawSprite(g, x, y, 16, 0);
            drawMarker(g, x, y);
            drawSprite(g, x, y, 19, mode);
        }
    }

    public void drawTopBar(Graphics g)
    {
        drawSprite(g, 0, 0, 42, 0);
        drawSprite(g, GameScreen.screenWidth - levelScript[424], 0, 42, 1);
    }

    /**
     * Tiles sprite 20 across at its own width, then places sprite 21 in pairs 20 pixels apart
     * outward from the centre. On a 240-pixel screen offset starts at 120 and the loop runs for
     * steps 1 to 6.
     */
    public void drawLine(Graphics g, int startX, int y)
    {
        short stepX = levelScript[204];
        short rowHeight = levelScript[215];

        for (int lineX = startX; lineX < GameScreen.screenWidth; lineX += stepX)
        {
            drawSprite(g, lineX, y, 20, 0);
        }

        for (int row = 0; row < 1; ++row)
        {
            int offset = GameScreen.screenWidth / 2;

            for (int step = 1; offset < GameScreen.screenWidth; ++step)
            {
                drawSprite(g, GameScreen.screenWidth / 2 + step * 20, y + rowHeight * row, 21, 0);
                drawSprite(g, GameScreen.screenWidth / 2 - step * 20, y + rowHeight * row, 21, 0);
                offset += 20;
            }
        }
    }

    /**
     * Draws the timer figure at y + lives and moves lives by coins as described at those fields.
     * When no sequence is running on hudSlots[1], sprite 40 shows for a random 300 to 500 frames;
     * then sequence 11 starts, with track 15 unless the game is paused.
     */
    public void drawTimerBar(Graphics g, int x, int y)
    {
        int drawY = y + lives;

        if (coins < 0)
        {
            if (drawY > -(levelScript[397] - 1))
            {
                lives += coins;
            }
            else
            {
                drawY = -(levelScript[397] - 1);
                coins = 0;
            }
        }
        else if (coins > 0)
        {
            if (lives < 0)
            {
                lives += coins;
            }
            else
            {
                lives = 0;
                coins = 0;
            }
        }

        if (lives != 0)
        {
            drawSprite(g, x, drawY, hudSlots[0][2], hudSlots[0][3]);
        }
        else if (hudSlots[1][0] != -1)
        {
            drawSprite(g, x, drawY, hudSlots[1][2], hudSlots[1][3]);
        }
        else if (idleCountdown == 0 && hudSlots[1][0] == -1)
        {
            idleCountdown = (short)randomRange(300, 500);
            drawSprite(g, x, drawY, 40, 0);
        }
        else if (idleCountdown != 0)
        {
            drawSprite(g, x, drawY, 40, 0);
            --idleCountdown;

            if (idleCountdown == 0)
            {
                enterNode(hudSlots[1], 11);

                if (!canvas.paused)
                {
                    startTrack(15);
                }
            }
        }
    }

    public void drawPlayers(Graphics g)
    {
        for (int side = 0; side < 2; ++side)
        {
            // The figure body uses the highlight frame from hudSlots[10] for a side that made a
            // line in states 15 and 23, or for the active side outside states 12, 15, 23 and 24;
            // otherwise frame 0.
            int icon = counters[side][2];
            short px = slotPos[side][0];
            short py = slotPos[side][1];

            if ((canvas.state == 15 || canvas.state == 23) && counters[side][6] == 1)
            {
                drawSprite(g, px, py, iconTable[icon][0], hudSlots[10][3]);
            }
            else if (canvas.state != 12 && canvas.state != 24 && canvas.state != 15 && canvas.state != 23 && side == activeSide)
            {
                drawSprite(g, px, py, iconTable[icon][0], hudSlots[10][3]);
            }
            else
            {
                drawSprite(g, px, py, iconTable[icon][0], 0);
            }

            // The overlay sprite one below the figure shows the warned side's node in state 25 and
            // the winners' nodes in state 15, until the node reaches frame 100. Otherwise it plays
            // the figure's own node while it runs, and after each node ends waits a random 30 to
            // 50 frames in counters[side][5] before entering iconTable's idle sequence.
            if (canvas.state == 25)
            {
                if (side == warningSide && warningSide == 0 && hudSlots[6][3] != 100)
                {
                    drawSprite(g, px, py, iconTable[icon][0] - 1, hudSlots[6][3]);
                }
                else if (side == warningSide && warningSide == 1 && hudSlots[7][3] != 100)
                {
                    drawSprite(g, px, py, iconTable[icon][0] - 1, hudSlots[7][3]);
                }
                else
                {
                    drawSprite(g, px, py, iconTable[icon][0] - 1, 0);
                }
            }
            else if (canvas.state == 15)
            {
                if (counters[side][6] == 1)
                {
                    if (side == 0 && hudSlots[6][3] != 100)
                    {
                        drawSprite(g, px, py, iconTable[icon][0] - 1, hudSlots[6][3]);
                    }
                    else if (side == 1 && hudSlots[7][3] != 100)
                    {
                        drawSprite(g, px, py, iconTable[icon][0] - 1, hudSlots[7][3]);
                    }
                    else
                    {
                        drawSprite(g, px, py, iconTable[icon][0] - 1, 0);
                    }
                }
                else
                {
                    drawSprite(g, px, py, iconTable[icon][0] - 1, 0);
                }
            }
            else if (hudSlots[iconTable[icon][1]][0] != -1)
            {
                drawSprite(g, px, py, hudSlots[iconTable[icon][1]][2], hudSlots[iconTable[icon][1]][3]);
            }
            else if (counters[side][5] == 0 && hudSlots[iconTable[icon][1]][0] == -1)
            {
                counters[side][5] = (short)randomRange(30, 50);
                drawSprite(g, px, py, iconTable[icon][0] - 1, 0);
            }
            else if (counters[side][5] != 0)
            {
                drawSprite(g, px, py, iconTable[icon][0] - 1, 0);
                --counters[side][5];

                if (counters[side][5] == 0)
                {
                    enterNode(hudSlots[iconTable[icon][1]], iconTable[icon][2]);
                }
            }
        }
    }

    public void drawPieceSelector(Graphics g, int side)
    {
        drawSprite(g, cursorX, animFrame, itemDefs[counters[side][3]][3], fillValue);
    }

    /**
     * Used in state 13 while pieces fall: pieces and landed markers are drawn at their own x and y
     * fields rather than their grid cells, from the bottom row up.
     */
    public void drawBoardUpper(Graphics g)
    {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        for (int row = 7; row > -1; --row)
        {
            for (int col = 0; col < 8; ++col)
            {
                if (board[row][col][0] == 1 || board[row][col][0] == 10)
                {
                    drawSprite(g, board[row][col][3], board[row][col][4], itemDefs[counters[0][3]][3], board[row][col][1]);
                }
                else if (board[row][col][0] == 2 || board[row][col][0] == 20)
                {
                    drawSprite(g, board[row][col][3], board[row][col][4], itemDefs[counters[1][3]][3], board[row][col][1]);
                }
            }
        }
    }

    /**
     * Clears the board in state 24. Each call turns the first plain piece found, row by row, into
     * a countdown of 100 or 200 plus the frame count of its vanish sprite, and every counting cell
     * moves one frame. Example: 5 frames gives 105; the next four calls show frames 1 to 4 and the
     * fifth empties the cell. Values above 200 are tested before those above 100 because they also
     * exceed 100.
     */
    public void animateBoard(Graphics g)
    {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        int started = 0;

        for (int row = 0; row < 8; ++row)
        {
            for (int col = 0; col < 8; ++col)
            {
                if (board[row][col][0] == 1)
                {
                    drawSprite(g, boardX + col * cellWidth, boardY + row * cellHeight, itemDefs[counters[0][3]][3], board[row][col][1]);

                    if (started == 0)
                    {
                        short sprite = itemDefs[counters[0][3]][2];
                        board[row][col][0] = (short)(100 + levelScript[sprite * 10 + 1]);
                        board[row][col][1] = 0;
                        started = 1;
                    }
                }
                else if (board[row][col][0] == 2)
                {
                    drawSprite(g, boardX + col * cellWidth, boardY + row * cellHeight, itemDefs[counters[1][3]][3], board[row][col][1]);

                    if (started == 0)
                    {
                        short sprite = itemDefs[counters[1][3]][2];
                        board[row][col][0] = (short)(200 + levelScript[sprite * 10 + 1]);
                        board[row][col][1] = 0;
                        started = 1;
                    }
                }
                else if (board[row][col][0] > 200)
                {
                    --board[row][col][0];
                    ++board[row][col][1];

                    if (board[row][col][0] == 200)
                    {
                        board[row][col][0] = 0;
                    }
                    else
                    {
                        drawSprite(g, boardX + col * cellWidth, boardY + row * cellHeight, itemDefs[counters[1][3]][2], board[row][col][1]);
                    }
                }
                else if (board[row][col][0] > 100)
                {
                    --board[row][col][0];
                    ++board[row][col][1];

                    if (board[row][col][0] == 100)
                    {
                        board[row][col][0] = 0;
                    }
                    else
                    {
                        drawSprite(g, boardX + col * cellWidth, boardY + row * cellHeight, itemDefs[counters[0][3]][2], board[row][col][1]);
                    }
                }
            }
        }
    }

    /**
     * Pieces whose field 6 is -1 belong to a recorded line and are skipped here; drawSlotFlashes
     * draws them instead.
     */
    public void drawBoardPieces(Graphics g)
    {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        for (int row = 0; row < 8; ++row)
        {
            for (int col = 0; col < 8; ++col)
            {
                if (board[row][col][0] == 1)
                {
                    if (board[row][col][6] != -1)
                    {
                        drawSprite(g, boardX + col * cellWidth, boardY + row * cellHeight, itemDefs[counters[0][3]][3], board[row][col][1]);
                    }
                }
                else if (board[row][col][0] == 2 && board[row][col][6] != -1)
                {
                    drawSprite(g, boardX + col * cellWidth, boardY + row * cellHeight, itemDefs[counters[1][3]][3], board[row][col][1]);
                }
            }
        }
    }

    private void drawSlotFlashes(Graphics g)
    {
        if (flashCounter < 0)
        {
            flashCounter = 4;
        }

        // Flashes are clipped to the board rectangle.
        g.setClip(boardX, boardY, boardWidth + 1, boardHeight + 1);

        // matches holds pairs: the side index, then its slot array
        int size = matches.size();

        for (int index = 0; index < size; index += 2)
        {
            int side = (Integer)matches.elementAt(index);
            short[][] slots = (short[][])matches.elementAt(index + 1);

            for (int slot = 0; slot < 8; ++slot)
            {
                if (slots[slot][1] != 0)
                {
                    drawSprite(g, slots[slot][0], slots[slot][1], itemDefs[counters[side][3]][0], slots[slot][2]);

                    // Each slot cycles through the flash sprite's frames; slots with y 0 were
                    // never filled and are skipped.
                    if (slots[slot][2] < levelScript[itemDefs[counters[side][3]][0] * 10 + 1] - 1)
                    {
                        ++slots[slot][2];
                    }
                    else
                    {
                        slots[slot][2] = 0;
                    }
                }
            }
        }

        --flashCounter;
    }

    /**
     * The menu key sits at the bottom right; the left key is drawn only in states 15, 21 and 25.
     */
    private void drawMenuButton(Graphics g)
    {
        int rightX = GameScreen.screenWidth - levelScript[14] - 2;
        int bottomY = GameScreen.screenHeight - levelScript[15] - 0 + 0;
        drawSprite(g, rightX, bottomY, 1, 2);

        if (canvas.state == 15 || canvas.state == 21 || canvas.state == 25)
        {
            drawSprite(g, 2, bottomY, 1, 1);
        }
    }

    /**
     * Tiles a box from a 3x3 sprite sheet: frames 0, 1, 2 on the top row, 16, 17, 18 in the middle
     * and 32, 33, 34 at the bottom. The right and bottom edges snap to the box size so it closes
     * even when the size is not a whole number of tiles. Sprite 49 adds scroll arrows, marker 0, 1
     * or 2 adds pointers under the sides' slots, and lines are laid out from indexes as
     * setupMessage set them.
     */
    private void drawPanel(Graphics g, String[] lines, int sprite, int x, int y, int width, int height, int fillColor, int borderColor, int marker)
    {
        short tileW = levelScript[sprite * 10 + 4];
        short tileH = levelScript[sprite * 10 + 5];

        int right = x + width;
        int bottom = y + height;

        // The box becomes touch button 6 only in the message states 15, 21 and 25, and not while
        // firstDraw is set.
        if (!firstDraw && (canvas.state == 15 || canvas.state == 21 || canvas.state == 25))
        {
            GameScreen.setButton(6, x, y, width, height, 1, -6);
        }

        for (int tileX = x; tileX < right; tileX += tileW)
        {
            for (int tileY = y; tileY < bottom; tileY += tileH)
            {
                if (tileX == x && tileY == y)
                {
                    drawSprite(g, tileX, tileY, sprite, 0);
                }
                else if (tileX >= right - tileW && tileY == y)
                {
                    drawSprite(g, right - tileW, tileY, sprite, 2);
                }
                else if (tileX == x && tileY >= bottom - tileH)
                {
                    drawSprite(g, tileX, bottom - tileH, sprite, 32);
                }
                else if (tileX >= right - tileW && tileY >= bottom - tileH)
                {
                    drawSprite(g, right - tileW, bottom - tileH, sprite, 34);
                }
                else if (tileX == x && tileY < bottom - tileH)
                {
                    drawSprite(g, tileX, tileY, sprite, 16);
                }
                else if (tileX >= right - tileW && tileY < bottom - tileH)
                {
                    drawSprite(g, right - tileW, tileY, sprite, 18);
                }
                else if (tileX < right - tileW && tileY == y)
                {
                    drawSprite(g, tileX, tileY, sprite, 1);
                }
                else if (tileX < right - tileW && tileY >= bottom - tileH)
                {
                    drawSprite(g, tileX, bottom - tileH, sprite, 33);
                }
                else
                {
                    drawSprite(g, tileX, tileY, sprite, 17);
                }
            }

            drawSprite(g, right - tileW, y, sprite, 2);
            drawSprite(g, right - tileW, bottom - tileH, sprite, 34);
        }

        if (sprite == 49)
        {
            drawScrollArrows(g, lastIndexValue, right - levelScript[514] - 4, y + tileH, bottom - tileH - levelScript[515]);
        }

        if (marker == 0)
        {
            drawSprite(g, slotPos[marker][2], y + height, 50, 0);
        }

        if (marker == 1)
        {
            drawSprite(g, slotPos[marker][2], y + height, 50, 1);
        }
        else if (marker == 2)
        {
            drawSprite(g, slotPos[0][2], y + height, 50, 0);
            drawSprite(g, slotPos[1][2], y + height, 50, 1);
        }

        if (lines != null)
        {
            g.setFont(GameScreen.fonts[3]);

            int lineHeight = GameScreen.fonts[3].getHeight() + 2;
            // textY centres the visible lines in the box height.
            int textY = (indexes[3] - lineHeight * indexes[5] + 2) / 2;

            g.setClip(indexes[0], indexes[1], indexes[2] + 1, indexes[3] + 1);

            for (int line = indexes[6]; line < indexes[7]; ++line)
            {
                // Text is centred only when every line fits (total count at most the visible count);
                // otherwise it is left-aligned 4 pixels in, next to the scroll arrows.
                if (indexes[4] <= indexes[5])
                {
                    drawOutlinedText(g, "" + lines[line], indexes[0] + indexes[2] / 2, indexes[1] + textY, 36, 35, 17, 0);
                }
                else
                {
                    drawOutlinedText(g, "" + lines[line], indexes[0] + 4, indexes[1] + textY, 36, 35, 20, 0);
                }

                textY += lineHeight;
            }
        }
    }

    /**
     * Lays out the result screen: both figures, a box holding both names, the two scores and a
     * closing text, then the menu key.
     */
    public void drawResults(Graphics g)
    {
        drawFrame(g);

        int leftX = (GameScreen.screenWidth - levelScript[244] * 2) / 4;
        int rightX = GameScreen.screenWidth - levelScript[iconTable[counters[1][2]][0] * 10 + 4] - leftX;
        int rowY = -levelScript[237] + 2;
        int digitInset = (levelScript[244] - (levelScript[64] + (levelScript[64] + 1) * 2)) / 2;
        int separatorOffset = levelScript[75] - levelScript[95];
        int panelWidth = rightX + levelScript[iconTable[counters[1][2]][0] * 10 + 4] - leftX;
        panelWidth -= 10;
        int panelX = leftX;

        // The box width is rounded up to whole tiles and centred; with 16-pixel tiles a width of
        // 205 becomes 208.
        if (panelWidth % levelScript[104] > 0)
        {
            panelWidth = (panelWidth / levelScript[104] + 1) * levelScript[104];
            panelX = (GameScreen.screenWidth - panelWidth) / 2;
        }

        drawSprite(g, leftX, rowY, iconTable[counters[0][2]][0], 0);
        drawSprite(g, leftX, rowY, iconTable[counters[0][2]][0] - 1, 0);
        drawSprite(g, rightX, rowY, iconTable[counters[1][2]][0], 0);
        drawSprite(g, rightX, rowY, iconTable[counters[1][2]][0] - 1, 0);
        rowY += (-levelScript[237] + levelScript[244]) / 5 * 3;
        drawPanel(g, null, 10, panelX, rowY, panelWidth, levelScript[65] + levelScript[5] + GameScreen.fonts[1].getHeight() + 36, 51, 55, -1);
        rowY += 9;
        drawPackedName(g, instance.counters[0][7], leftX + digitInset, rowY);

        int rightDigitsX = GameScreen.screenWidth - (levelScript[64] + (levelScript[64] + 1) * 2) - (GameScreen.screenWidth - levelScript[244] * 2) / 4 - digitInset;
        drawPackedName(g, colMap[instance.counters[1][1]][0], rightDigitsX, rowY);
        drawSprite(g, GameScreen.screenWidth / 2, rowY + separatorOffset, 9, 0);

        int scoreY = rowY + (levelScript[65] + 9);
        drawTwoNumbers(g, counters[0][8], counters[1][8], GameScreen.screenWidth / 2, scoreY);
        scoreY += levelScript[5] + 9;
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        Font font = GameScreen.fonts[1];
        canvas.setBounds(5, panelX + 7, scoreY, panelWidth - 14, GameScreen.fonts[1].getHeight(), 28);
        canvas.drawWrappedText(getText(65653), 5, font, g, GameScreen.palette[52], GameScreen.palette[53]);
        drawMenuButton(g);
    }

    /**
     * Lists filled records with a rank number, both names, a separator and both scores. Ranks
     * count filled rows only, and rows outside the visible panel still advance y so scrolling
     * stays consistent.
     */
    public void drawRanking(Graphics g, int lastRow, int scroll)
    {
        int numberX = (GameScreen.screenWidth - levelScript[94] - (levelScript[64] + (levelScript[64] + 1) * 2 + 0) * 2) / 4 / 2;
        int titleY = clipY2 + levelScript[105] / 3;
        int separatorOffset = levelScript[75] - levelScript[95];
        int panelWidth = GameScreen.screenWidth - 0;
        int panelX = 0;

        // The width is rounded down to whole tiles only when less than a third of a tile is left
        // over: with 16-pixel tiles 244 becomes 240, while 250 stays.
        if (panelWidth % levelScript[104] < levelScript[104] / 3)
        {
            panelWidth = panelWidth / levelScript[104] * levelScript[104];
            panelX = (GameScreen.screenWidth - panelWidth) / 2;
        }

        int panelY = titleY + (GameScreen.fonts[3].getHeight() + 2 + 2);
        drawPanel(g, null, 10, panelX, panelY, panelWidth, viewHeight - (levelScript[15] + 2), 51, 55, -1);
        int leftX = numberX + 0;
        int rightX = GameScreen.screenWidth - (levelScript[64] + (levelScript[64] + 1) * 2) - (GameScreen.screenWidth - levelScript[244] * 2) / 4 - 0;
        int rowY = 3 * (levelScript[105] / 3) + (GameScreen.fonts[3].getHeight() + 2 + 2) + scroll;
        int rank = 0;
        Font font = GameScreen.fonts[3];
        int height = font.getHeight();
        int stringWidth = font.stringWidth("10.");
        int textOffset = (height - levelScript[75]) / 2;

        if (textOffset < 0)
        {
            textOffset = -textOffset;
        }

        for (int row = 0; row <= lastRow; ++row)
        {
            if (gridCells[row][0] != -1 && gridCells[row][2] != -1)
            {
                ++rank;

                // only rows inside the visible panel are drawn
                if (rowY + levelScript[65] > clipY2 && rowY < clipY2 + viewHeight - (levelScript[15] + 2) && rowY > panelY)
                {
                    String label = Integer.toString(rank) + ".";
                    canvas.setBounds(5, leftX, rowY - textOffset, stringWidth, height, 156);
                    canvas.drawWrappedText(label, 5, font, g, GameScreen.palette[58], GameScreen.palette[3]);
                    drawPackedName(g, gridCells[row][0], leftX + stringWidth, rowY);
                    drawPackedName(g, gridCells[row][2], rightX, rowY);
                    drawSprite(g, GameScreen.screenWidth / 2 + stringWidth / 2, rowY + separatorOffset, 9, 0);
                    rowY += levelScript[65] + levelScript[65] / 2 / 2;
                    drawTwoNumbers(g, gridCells[row][1], gridCells[row][3], GameScreen.screenWidth / 2 + stringWidth / 2, rowY);
                }
                else
                {
                    rowY += levelScript[65] + levelScript[65] / 2 / 2;
                }

                rowY += GameScreen.fonts[3].getHeight() + 2 + 2;
            }
        }
    }

	// Each byte of the packed value holds one letter; sprite frames are laid out 7 per row.
	public void drawPackedName(Graphics graphics, int packed, int x, int y) {
		// Example: packed value 0x020100 draws letters 0, 1 and 2 one slot apart. When the value
		// equals emptyMarker the first letter is left out and the other two move left one slot.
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
	 * Frame 10 of sprite 0 is drawn at x between the numbers. The left number grows leftward and
	 * the right number rightward, and a tens digit of 0 is left out. Example: 7 and 12 put 7 at x
	 * - w, 1 at x + w and 2 at x + 2w.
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

	/**
	 * Background and frame come first, then the board by state: state 13 falling pieces, state 24
	 * vanishing pieces, state 12 none, any other state resting pieces. The footer follows, and in
	 * states 15, 23 and 25 the line flashes and the message box.
	 */
	public void paintScreen(Graphics graphics) {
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
				drawPanel(graphics, messages, 49, indexes[0], indexes[1], indexes[2], indexes[3], 56, 57, roundWinner);
			}
		} else if (canvas.state == 25) {
			drawPanel(graphics, messages, 49, indexes[0], indexes[1], indexes[2], indexes[3], 56, 57, warningSide);
		}
	}

	private int[] splitTens(int value) {
		return new int[]{value / 10, value % 10};
	}

	/**
	 * Store 2 fills gridCells and store 4 fills the saved names. A missing store leaves the
	 * current data as it is, and the result is 0 in every case.
	 */
	public int loadRecord(int slot) {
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
				readNames(dataInputStream);
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Writes the data for slot 2 or 4 into a byte array and stores it as record 1; any other slot
	 * stores an empty array.
	 */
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
				writeNames(dataOutputStream);
			}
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

	/**
	 * Writes 6 rows of 4 ints, 96 bytes, in row order to match readRecords.
	 */
	public void writeRecords(DataOutputStream dataOutputStream) throws Exception {
		for (int i = 0; i < gridCells.length; i++) {
			for (int j = 0; j < gridCells[i].length; j++) {
				dataOutputStream.writeInt(gridCells[i][j]);
			}
		}
	}

	/**
	 * Always makes a fresh 6x4 table; if the stream ends early the remaining fields stay 0.
	 */
	public void readRecords(DataInputStream dataInputStream) throws Exception {
		try {
			gridCells = new int[6][4];
			for (int i = 0; i < gridCells.length; i++) {
				for (int j = 0; j < gridCells[i].length; j++) {
					gridCells[i][j] = dataInputStream.readInt();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only column 0 is saved, four ints in all.
	 */
	public void writeNames(DataOutputStream dataOutputStream) throws Exception {
		try {
			for (int i = 0; i < colorPalette1.length; i++) {
				dataOutputStream.writeInt(colorPalette1[i][0]);
			}
		} catch (Exception e) {
		}
	}

	public void readNames(DataInputStream dataInputStream) throws Exception {
		try {
			colorPalette1 = new int[4][2];
			for (int i = 0; i < colorPalette1.length; i++) {
				colorPalette1[i][0] = dataInputStream.readInt();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * With outlined set to 1 the text is first drawn at the eight neighbouring offsets in the
	 * outline colour.
	 */
	public void drawOutlinedText(Graphics graphics, String str, int x, int y, int outlineColor, int colorIndex, int anchor, int outlined) {
		if (outlined == 1) {
			graphics.setColor(GameScreen.palette[outlineColor]);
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

	/**
	 * Keys 15 and 20 scroll one line up or down while there is more text. lastIndexValue then
	 * tells drawScrollArrows what to show: -1 no arrows when all lines fit, 1 only the down arrow
	 * at the top, 0 only the up arrow at the end, 2 both in between.
	 */
	public void updateScroll() {
		this.lastIndexValue = -1;
		if (GameScreen.isKeyPressed(15)) {
			if (indexes[6] > 0) {
				indexes[6]--;
				indexes[7]--;
				this.needsRedraw = true;
				offset[0] = 3;
				offset[1] = 0;
			}
		} else if (GameScreen.isKeyPressed(20) && indexes[7] < indexes[4]) {
			indexes[6]++;
			indexes[7]++;
			this.needsRedraw = true;
			offset[0] = 0;
			offset[1] = 3;
		}
		if (indexes[4] <= indexes[5]) {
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
		// Width is the screen minus 6, rounded down to whole tiles of sprite 49: 240 with 16-pixel
		// tiles gives 224. Height is the wrapped lines times the line height plus 2, rounded up to
		// the next tile: five 18-pixel lines give 92, which becomes 96.
		if (str == null) {
			return;
		}
		offset[0] = 0;
		offset[1] = 0;
		indexes = null;
		indexes = new int[8];
		indexes[2] = ((GameScreen.screenWidth - 6) / levelScript[494]) * levelScript[494];
		indexes[0] = x;
		messages = wrapText(str, GameScreen.fonts[fontIndex], (indexes[2] - levelScript[514]) - 4 - 2, 0);
		indexes[3] = (((messages.length * (GameScreen.fonts[3].getHeight() + 2)) + 2) / levelScript[495] + 1) * levelScript[495];
		// The height is capped at two thirds of the area between the top bar and the soft keys,
		// rounded down to whole tiles.
		if (indexes[3] > ((((GameScreen.screenHeight - levelScript[167]) - 2) - (levelScript[15] + 0)) / 3) * 2 / levelScript[495] * levelScript[495]) {
			indexes[3] = ((((GameScreen.screenHeight - levelScript[167]) - 2) - (levelScript[15] + 0)) / 3) * 2 / levelScript[495] * levelScript[495];
		}
		if (GameScreen.screenHeight > ((((GameScreen.screenHeight - levelScript[167]) - 2) - (levelScript[15] + 0)) / 3) * 2 / levelScript[495] * levelScript[495]) {
			// The box is placed so its bottom edge is levelScript[237] below y.
			indexes[1] = (y - (-levelScript[237])) - indexes[3];
		} else {
			indexes[1] = y;
		}
		int visibleLines = (indexes[3] - 2) / (GameScreen.fonts[3].getHeight() + 2);
		indexes[4] = messages.length;
		indexes[5] = visibleLines;
		indexes[6] = 0;
		if (indexes[4] < indexes[5]) {
			indexes[7] = indexes[4];
		} else {
			indexes[7] = indexes[5];
		}
	}

	/**
	 * Mode 0 or 2 draws the up arrow and 1 or 2 the down arrow, each pressed while its counter in
	 * offset is above 0; -1 draws neither.
	 */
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

	static void updateEmptyMarker() {
		emptyMarker = GameScreen.germanLocale ? 526848 : 524288;
	}

	// Rebuilds a script entry list with one entry per stored key; entries are four ints each.
	static void updateScript(int script, int count) {
		// Example for screen 22 with three saved names: the first two entries are kept, names go
		// in entries 2 to 4, and the last two entries of the old row, the soft keys, move to
		// entries 5 and 6. Each name entry holds the packed name as its text, the command 36 or
		// 37, type 101 and its row index.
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
			skipped = -1;
		} else if (script == 23) {
			// Screen 23 has one more slot: entry 2 holds emptyMarker, the first side's row flipY
			// is left out, and colMap is rebuilt from the result so rows line up with entries.
			start = (baseEntries + 1) * 4;
			style = 37;
			padding = 20;
			entryCount--;
			skipped = flipY;
			extra = 1;
			for (int k = 0; k < colMap.length; k++) {
				colMap[k][0] = -1;
			}
		}
		// Only zero to four names can be listed; other counts leave the screen unchanged.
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
				result[pos + (row * 4) + 3] = row + extra;
				row++;
			}
		}
		if (script == 23) {
			for (int k = 0; k < entryCount + extra; k++) {
				colMap[k][0] = result[(k + baseEntries) * 4];
			}
			// The field changed is in the second-to-last entry, the first soft key; it is set to
			// -1 when colMap holds one name and to 3 otherwise.
			if (countUsed(colMap) == 1) {
				result[(result.length - 8) + 3] = -1;
			} else {
				result[(result.length - 8) + 3] = 3;
			}
		}
		scriptTable[script] = result;
	}

	/**
	 * Returns a table of the same length without the row at index. The rows kept are the same
	 * arrays as in rows, and the freed last row is a new one whose column 0 is -1 so countUsed
	 * ignores it.
	 */
	static int[][] removeRow(int key, int index, int[][] rows) {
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

	/**
	 * Blanks every record in which key appears on either side, then moves the rest up into a fresh
	 * table in their old order, leaving -1 rows at the end.
	 */
	public void removeRecords(int key) {
		if (gridCells == null) {
			return;
		}
		int[][] kept = new int[6][4];
		System.arraycopy(gridCells, 0, kept, 0, gridCells.length);
		for (int i = 0; i < gridCells.length; i++) {
			if (gridCells[i][0] == key || gridCells[i][2] == key) {
				for (int j = 0; j < kept[i].length; j++) {
					kept[i][j] = -1;
				}
			}
		}
		gridCells = (int[][]) null;
		resetRecords();
		int target = 0;
		for (int i = 0; i < kept.length; i++) {
			if (kept[i][0] != -1) {
				for (int j = 0; j < kept[i].length; j++) {
					gridCells[target][j] = kept[i][j];
				}
				target++;
			}
		}
	}

	/**
	 * Blanks the row with the smallest total score. Empty rows add up to -2, so an empty row is
	 * chosen before any played one.
	 */
	public void clearLowestRecord() {
		int lowest = Integer.MAX_VALUE;
		int lowestRow = -1;
		for (int i = 0; i < gridCells.length; i++) {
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

	/**
	 * Writes the current pair's names and scores into their row, row 0 if none was chosen.
	 */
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
	 * Both scores start at 0. A record for the pair in either order is looked up, and scores are
	 * swapped when the pair is stored in reverse. Otherwise the first row with -1 in column 0 is
	 * used; findFreeRecord returns the table length + 1 when there is none, so the result is
	 * false. With create false the free row is only reported, not filled.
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

	/**
	 * Negative values wrap to 3 and others are taken modulo 4: -1 gives 3 and 4 gives 0.
	 */
	public byte wrapIndex4(byte value, int key) {
		byte wrapped;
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

	/**
	 * Keys 65 and 70 cycle the figure and switch to that figure's track unless sound is off. Keys
	 * 75 and 80 confirm a figure whose colorMap status is still 0.
	 */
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
					code = (costs[1] << 8) + (costs[0] + 0) + (costs[2] << 16);
				}
				// On screen 30 a newly typed name goes into the next row of colorPalette1, the
				// count of used rows; this relies on used rows staying at the front. The figure is
				// marked taken, the stack is cleared, screen 21 follows, and the figure index
				// moves on so the other side does not start on it.
				if (currentScreen == 30) {
					if (costs != null) {
						int slot = countUsed(colorPalette1);
						colorPalette1[slot][0] = code;
						this.counters[0][7] = colorPalette1[slot][0];
						this.counters[0][1] = (short) slot;
						costs = null;
					}
					this.counters[0][2] = (short) difficulty;
					this.counters[0][3] = this.counters[0][2];
					colorMap[difficulty][1] = -1;
					screenStack.removeAllElements();
					pushScreen(21);
					difficulty = wrapIndex4((byte) (difficulty + 1), 60);
					instance.saveRecord(4);
					return;
				}
				// For the second side a new name goes into both colMap and colorPalette1 and is
				// saved. If a record exists or could be created screen 19 follows; otherwise the
				// current screen is pushed and screen 28 opens.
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
				screenStack.push(new Integer(currentScreen));
				screenStack.push(new Integer(selectedIndex));
				screenStack.push(new Integer(drawY));
				pushScreen(28);
			}
		}
	}

	/**
	 * Keys 65 and 70 move between the three letters, and 55 and 60 step the letter forward or back
	 * with wrap, so 25 + 1 gives 0 and 0 - 1 gives 25. Key 75 moves to the next letter until the
	 * last one and then confirms; key 80 confirms at once.
	 */
	public void handleNameInput() {
		if (GameScreen.isKeyPressed(65) && digitCursor > 0) {
			digitCursor = (byte) (digitCursor - 1);
		}
		if (GameScreen.isKeyPressed(70) && digitCursor < 2) {
			digitCursor = (byte) (digitCursor + 1);
		}
		if (GameScreen.isKeyPressed(55) && digitCursor < 3) {
			costs[digitCursor] = (short) ((costs[digitCursor] + 1) % 26);
		}
		if (GameScreen.isKeyPressed(60) && digitCursor < 3) {
			costs[digitCursor] = (short) ((costs[digitCursor] + 26) - 1);
			costs[digitCursor] = (short) (costs[digitCursor] % 26);
		}
		if (GameScreen.isKeyPressed(75) || GameScreen.isKeyPressed(80)) {
			if (digitCursor < 2 && !GameScreen.isKeyPressed(80)) {
				digitCursor = (byte) (digitCursor + 1);
				return;
			}
			// A name already saved opens screen 10 instead of going on.
			if (containsKey(0 + (costs[1] << 8) + (costs[0] << 0) + (costs[2] << 16), colorPalette1)) {
				pushScreen(10);
				return;
			}
			if (!isFlagSet(0)) {
				endAllTracks();
				startTrack(10 + difficulty);
			}
			// From screen 24 the new name's row becomes flipY and screen 30 opens; from screen 25
			// screen 31 opens.
			if (currentScreen == 24) {
				int paletteSlot = countUsed(colorPalette1);
				flipY = (byte) paletteSlot;
				lastHitPos[0] = (byte) paletteSlot;
				screenStack.push(new Integer(currentScreen));
				screenStack.push(new Integer(selectedIndex));
				screenStack.push(new Integer(drawY));
				pushScreen(30);
			} else if (currentScreen == 25) {
				int mapSlot = countUsed(colMap);
				lastHitPos[0] = (byte) mapSlot;
				screenStack.push(new Integer(currentScreen));
				screenStack.push(new Integer(selectedIndex));
				screenStack.push(new Integer(drawY));
				pushScreen(31);
			}
		}
	}

	/**
	 * Starts a new name at letters 0, 0, 0 with the cursor on the first letter; returns the same
	 * array it stores in costs.
	 */
	public static int[] resetNameEntry() {
		digitCursor = (byte) 0;
		costs = new int[3];
		costs[0] = 0;
		costs[1] = 0;
		costs[2] = 0;
		return costs;
	}

	/**
	 * Frees all four figures: each row becomes [index, 0].
	 */
	public static void clearSlotStatus() {
		for (int i = 0; i < colorMap.length; i++) {
			colorMap[i][0] = i;
			colorMap[i][1] = 0;
		}
	}

	/**
	 * Saved names come from store 4 when it exists; otherwise all four rows are set to -1. colMap
	 * and the figure states always start empty.
	 */
	public static void initSlots() {
		lastHitPos[0] = -1;
		lastHitPos[1] = -1;
		if (recordStoreExists(4)) {
			instance.loadRecord(4);
		} else {
			colorPalette1 = new int[4][2];
		}
		updateEmptyMarker();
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

	/**
	 * Index of the first row with -1 in column 0, or -1 when all rows are used.
	 */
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

	/**
	 * Returns the table length + 1 rather than -1 when no row has -1 in that column, so callers
	 * compare the result with the length.
	 */
	public static int findFreeRecord(int column) {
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

	/**
	 * Six rows of four -1 values, matching the size readRecords expects.
	 */
	public static void resetRecords() {
		gridCells = new int[6][4];
		for (int i = 0; i < gridCells.length; i++) {
			for (int j = 0; j < gridCells[i].length; j++) {
				gridCells[i][j] = -1;
			}
		}
	}
	public GameMidlet()
	{
		// canvas is static, so this setup runs only for the first instance created. Palette and
		// fonts are loaded before the canvas is shown, and the records before state 1 is
		// requested.
		instance = this;

		if (canvas == null)
		{
			firstDraw = false;
			boardReady = false;
			GameScreen.useRegions(false);
			canvas = new GameScreen(this);
			GameScreen.palette = loadIntTable();
			GameScreen.fonts = loadFonts();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.runThread = new Thread(canvas);
			canvas.runThread.start();
			loadFlags();

			if (recordStoreExists(2))
			{
				instance.loadRecord(2);
			} else if (gridCells == null)
			{
				resetRecords();
			}

			canvas.changeState(1);
		}
	}
	
	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
	
	public void pauseApp()
	{
		if (canvas != null) canvas.pauseGame();
	}

	protected void startApp()
	{

	}

	public void commandAction(Command command, Displayable displayable)
	{

	}
	
	
	/**
	 * Applied to column heights: a column can take a stone while its next index is below 151 and
	 * is not a wall cell in a cut top corner. Example: height 145 is row 10, column 5, so it is
	 * playable; after a stone it is 159 and the column is full.
	 */
	private boolean isPlayable(int i, short[] sFlags)
	{
		boolean good = false;

		if (sFlags[i] < 151 && sFlags[i] != 129 && sFlags[i] != 143 && sFlags[i] != 144 && sFlags[i] != 136 && sFlags[i] != 149 && sFlags[i] != 150)
		{
			good = true;
		}

		return good;
	}

	/**
	 * Writes the stone unless the target is a wall, then moves the column's next index up one row.
	 * Example: height 47 puts the stone at row 3, column 5 and leaves 61.
	 */
	public int placeStone(short value, int column, short[] sFlags, short[] cHeights)
	{
		short i = cHeights[column];
		if (sFlags[i] != 99) sFlags[i] = value;
		cHeights[column] += 14;
		return i;
	}

	/**
	 * Levels 2 and 3 always search fully while d is below 8. After that level 2 searches when a
	 * roll from 0 to 99 exceeds 70, which is 29 chances in 100, and level 3 when it exceeds 4,
	 * which is 95 in 100; other levels never do.
	 */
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

	/**
	 * Tries columns 3 to 10 in order on the shared arrays, undoing each stone before the next. The
	 * result is -1 when no column was found, 0 for a neutral move and 1 for a winning one; bestCol
	 * receives the column in 14-wide terms.
	 */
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

		for (i = 3; i < 11; ++i)
		{
			if(isPlayable(i, cHeights) && isColumnOpen(i - 3))
			{
				if (bestCol[0] == -1)
				{
					bestCol[0] = i;
				}

				int tempi = i;
				int topmost = placeStone(value, i, sFlags, cHeights);

				try
				{
					// Once a stone lands in the top row, where every index is above 137, the
					// remaining search depth is cut to 2.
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
				
				// A winning column ends the search at once. A full board is taken only when
				// nothing better is known. Otherwise, at depth 0 the highest moveScore wins, and
				// above it the other side's best reply is searched.
				switch (heldIndex) // 1: a line was completed, -1: the board is full, 0: otherwise
				{

					case -1:
						try
						{
							if (status == -1)
							{
								bestCol[0] = i;
								status = 0;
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

									// The other side has no move: this column counts as winning
									// unless a winning column with at least this score is already
									// known.
									case -1:

										try
										{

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

										

									// The other side has only neutral replies: the column is taken
									// when nothing is known yet, or when it beats the best neutral
									// score.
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

										

									// The other side wins after this column: it is kept only as a
									// last resort, with status left at -1.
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
					// Undo: the cell is cleared unless it is a wall and the column height goes
					// back one row.
					if (sFlags[topmost] != 99) sFlags[topmost] = 0;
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
		// Resets the search holders and the opening flag, then rebuilds the board and heights.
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

		// These twelve walls mirror the cut corners of the visible board. Visible row 7, column 0
		// maps to index 45, column 1 to 46 and row 6, column 0 to 59, and the same holds at the
		// other three corners.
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
		// Every column's next index starts in row 3: index 42 + i. Columns 3 and 10 start two rows
		// higher and columns 4 and 9 one row higher, past the corner walls: 73 is row 5, column 3,
		// and 60 is row 4, column 4.
		for (int i = 0; i < cHeights.length; ++i)
		{
			cHeights[i] = (short)(42 + i);
		}
		cHeights[3] = 73;
		cHeights[4] = 60;
		cHeights[9] = 65;
		cHeights[10] = 80;
		return cHeights;
	}

	/**
	 * Variant for the computer's board: columns 0 to 7 are mapped to 3 to 10 and tested with
	 * isPlayable.
	 */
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
		// Steps are +1 and -1 along the row, +15 and -15 along one diagonal, +13 and -13 along the
		// other, and +14 and -14 along the column. Each ray first counts stones like the one on
		// the square, then after the first other cell counts empty and own cells as room, stopping
		// at a wall or an opposing stone; p is capped at 3 steps.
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
		int move_limit = p;

		// move_limit caps how far each ray looks: more than 3 in a row can only be seen as 4
		// counted stones.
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

		// stone_val is the opposing stone; once a ray has passed its run, meeting it stops the
		// ray.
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

		// Each line with room for more than move_limit stones adds (count - 1) * 8 + room.
		// Example: three stones with one empty cell on each side give 2 * 8 + 2 = 18.
		value[0] = 0;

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

		// Returns 1 when any line holds more than move_limit stones, which is four in a row when p
		// is 3.
		if (tally_row <= move_limit && tally_diag <= move_limit && tally_anti <= move_limit && tally_col <= move_limit)
		{

			for (int k = 3; k < 11; ++k)
			{

				// The board counts as full only when no column is playable any more.
				if (isPlayable(k, cHeights))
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

	/**
	 * Places a stone in column 0 to 7 when it has room and returns the cell index, or -1 when it
	 * is full.
	 */
	public int tryDrop(short p, int column, short[] sFlags, short[] cHeights)
	{
		int num = -1;

		if (isColumnOpen(column, cHeights))
		{
			num = placeStone(p, column + 3, sFlags, cHeights);
		}

		return num;
	}

	/**
	 * Runs scoreMove and turns its 14-wide column into 0 to 7 by subtracting 3; when no column was
	 * playable bestCol stays -1 and comes back as -4.
	 */
	public int tryMove(int p, short value, int[] opt_col, int depth, short[] sFlags, short[] cHeights)
	{
		int success = 0;

		try
		{
			success = scoreMove(p, value, opt_col, depth, sFlags, cHeights);
		}

		catch (Exception e) { }

		opt_col[0] -= 3;
		return success;
	}

	/**
	 * Picks the computer's column, records the stone on boardCells as lastMove, and returns the x
	 * of that column on screen.
	 */
	public short chooseMove() throws Exception
	{
		
		if(canvas.loaderThread != null) Thread.yield();
		
		int chosen_col = 0;
		int[] chosen_col_a = new int[1];
		int[] chosen_col_b = new int[1];
		int i = 0;
		int[] l = new int[2];

		try
		{

			// When lastDir is not 0, i starts as the column of the previous stone if that column
			// still has room.
			if (lastDir != 0 && isPlayable(columnOf(lastMove), columnHeights))
			{
				i = columnOf(lastMove) - 3;
			}
		}

		catch (Exception e) { }

		boolean check = true;

		try
		{

			// Below level 4 in a lastDir 0 game, isRestricted decides whether a full search runs
			// or only a shallow one.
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
					l[0] = tryMove(3, (short) 1, chosen_col_a, 1, boardCells, columnHeights);
				}

				catch (Exception e) { }

				try
				{
					l[1] = tryMove(3, (short) 2, chosen_col_b, level, boardCells, columnHeights);
				}

				catch (Exception e) { }

				// l[0] tells whether side 1 can win at once and l[1] how side 2's own search came
				// out. Side 1's winning column is blocked unless side 2 can win itself; if side 2
				// found nothing, a depth-2 search fills bestMove; otherwise side 2's column is
				// used.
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

				// Shallow play: a one-move search for a side picked at random, whose column is
				// used as it is.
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

				// When nobody wins at once and the search was neutral, the column may instead come
				// from findColumnOfRow, or at random the column of the last stone, before falling
				// back to the search result.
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

				// A column other than the search result is checked with simulateMove. If side 1
				// would then have a winning reply on the rotated board, the replacement column is
				// rowOf of that reply's cell minus 3 when that column has room, otherwise the
				// search result.
				if (chosen_col != bestMove[0])
				{

					if (simulateMove(chosen_col + 3) == 1)
					{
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
		return (short)(boardX + chosen_col * cellWidth);
	}

	/**
	 * Copies the playable part of the computer's board into collisionMap, flipping rows so index
	 * 45 (row 3, column 3) becomes row 7, column 0.
	 */
	public void loadBoardState(short[] cHeights)
	{

		for (int i = 0; i < 8; ++i)
		{

			for (int j = 0; j < 8; ++j)
			{
				collisionMap[i][j][0] = cHeights[45 + j + 14 * (7 - i)];
			}
		}
	}

	/**
	 * d 1 rotates clockwise, with new[j][i] taken from old[7 - i][j], so the bottom-left cell
	 * moves to the top-left. d 0 rotates the other way, and any other value leaves every cell 0;
	 * the corners are then set to 99.
	 */
	public short[][][] rotateBoard(int d, short[][][] split)
	{
		short[][][] second_rotation = new short[8][8][7];

		if (d == 1)
		{

			for (int i = 0; i < 8; ++i)
			{

				for (int j = 0; j < 8; ++j)
				{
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

	/**
	 * Packs each column's stones downward, keeping their order. The lowest free row is 7, but 5 in
	 * columns 0 and 7 and 6 in columns 1 and 6, because of the cut corners.
	 */
	public void applyGravity(short[][][] split)
	{
		short[] free_space = new short[8];
		gravityBoard = (short[][][]) null;
		gravityBoard = new short[8][8][1];

		for (int i = 0; i < 8; ++i)
		{
			free_space[i] = 7;
		}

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

	/**
	 * Writes the resettled board into prevTileFlags and prevRowFlags: heights start from
	 * fillInitialBoard and go up one row per stone counted, and cells are copied back with rows
	 * flipped.
	 */
	public void saveBoardState()
	{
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
				prevTileFlags[45 + j + 14 * (7 - i)] = gravityBoard[i][j][0];
			}
		}
	}

	/**
	 * Simulates a rotation on the given cells: load, rotate by dirMode, drop stones down, store in
	 * the prev arrays. It reads cells only through loadBoardState and writes only collisionMap,
	 * gravityBoard and the prev arrays.
	 */
	public void refreshBoard(short[] cHeights)
	{
		loadBoardState(cHeights);
		collisionMap = rotateBoard(dirMode, collisionMap);
		applyGravity(collisionMap);
		saveBoardState();
	}

	/**
	 * Brings the computer's board in line with the visible one after pieces moved. Heights are
	 * recounted from stone counts, and cells are copied with rows flipped while walls stay.
	 */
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
					boardCells[45 + j + 14 * (7 - i)] = board[i][j][0];
				}
			}
		}
	}

	/**
	 * Finds the first column whose next free cell is on the same row as span and has room. The
	 * answer is dropped to -1 when that row already holds a stone of side 2.
	 */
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

				if (boardCells[3 + col + i * 14] == 2)
				{
					column = -1;
					break;
				}
			}
		}

		return column;
	}

	/**
	 * Works on copies, so boardCells and columnHeights are unchanged. It places side 2's stone in
	 * col, given in 14-wide terms, rotates and resettles, then asks whether side 1 has a winning
	 * move; that move's column goes to bestIndex.
	 */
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

	/**
	 * Acts only in lastDir 0 games: easier turns level 5 into 4 and harder turns 4 into 5, and any
	 * other level is left alone.
	 */
	public void adjustLevel(boolean easier)
	{

		if (lastDir != 0)
		{
			return;
		}

		if (easier)
		{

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

    public void incrementCounter(byte index) {
      int[] row = this.counters[index];
      row[4]++;
   }

    /**
     * Example: boardX 20, cellWidth 22 and x 64 give column 2.
     */
    public byte toColumn(int x) {
      return (byte)((x - this.boardX) / this.cellWidth);
   }

    // Also stores the computed row in cursorRow
    public short toRow(int y) {
      // One cell height is added before dividing, so the result is the row the piece's lower edge
      // has entered: y equal to boardY gives 1, and boardY + 10 also gives 1 with 22-pixel cells.
      this.cursorRow = (byte)((y + this.cellHeight - this.boardY) / this.cellHeight);
      return (short)this.cursorRow;
   }

    // Steps cursorRow back by one when the target cell is blocked
    public boolean canMoveTo(int x) {
      // The piece may go on while the row under its lower edge is above the board, or lies on the
      // board and is empty or a top corner (-2). Below row 7 or on an occupied cell it stops, and
      // cursorRow steps back to the row where the piece rests.
      short target = this.toRow(x);
      boolean canMove = true;
      if(target > 7) {
         canMove = false;
      }

      if(canMove && target >= 0) {
         if(this.board[target][this.cursorCol][0] != 0 && this.board[target][this.cursorCol][0] != -2) {
            canMove = false;
         } else {
            canMove = true;
         }
      }

      if(!canMove) {
         --this.cursorRow;
      }

      return canMove;
   }

    /**
     * Snaps y to its row's top when it lies within gap of it, otherwise adds gap. Example: boardY
     * 40, cellHeight 22, gap 3 and y 63 fall in row 1, whose top is 62, and 63 < 65 gives 62.
     */
    public short snapToGrid(int y) {
      byte topRow = (byte)((y - this.boardY) / this.cellHeight);
      return (short)(y < this.boardY + topRow * this.cellHeight + this.gap?(this.boardY + topRow * this.cellHeight):y + this.gap);
   }

    /**
     * Drops the carried piece by gap per call. When it cannot go further it is snapped to the grid
     * and written into the board with the side's value and frame, its cell is stored in cursor,
     * the open-three check is armed when flag 6 is on, and state 14 is requested.
     */
    public void advance() {
      this.toColumn(this.gap);
      int target = this.animFrame + this.gap;
      if(this.canMoveTo(target)) {
         this.animFrame = (short)target;
      } else {
         this.animFrame = this.snapToGrid(target - this.gap);
         if(this.activeSide == 0) {
            this.board[this.cursorRow][this.cursorCol][0] = 1;
         } else if(this.activeSide == 1) {
            this.board[this.cursorRow][this.cursorCol][0] = 2;
         }

         this.board[this.cursorRow][this.cursorCol][1] = (short)(byte)this.fillValue;
         this.cursor[0] = this.cursorRow;
         this.cursor[1] = this.cursorCol;
         if(isFlagSet(6)) {
            instance.warningSide = 11;
         }

         canvas.changeState(14);
      }

   }

    /**
     * Uses cellHeight for x and rowToY uses cellWidth; resetLayout sets both to the same value.
     */
    public short columnToX(int col) {
      return (short)(col * this.cellHeight + this.boardX);
   }

    public short rowToY(int row) {
      return (short)(row * this.cellWidth + this.boardY);
   }

    /**
     * Marks the board cell of every filled slot with -1 in field 6 so drawBoardPieces skips it.
     */
    public void clearMarks(short[][] entries) {
      for(int k = 0; k < entries.length; ++k) {
         if(entries[k][1] != 0) {
            this.board[entries[k][3]][entries[k][4]][6] = -1;
         }
      }

   }

    /**
     * Gives filled slots staggered start frames: slot n starts at n * stride modulo the flash
     * sprite's frame count. With stride 2 and 6 frames the starts are 0, 2, 4, 0 and so on.
     */
    public void assignIndices(short row, short[][] entries) {
      int idx = 0;

      for(int k = 0; k < entries.length; ++k) {
         if(entries[k][1] != 0) {
            entries[k][2] = (short)(idx * itemDefs[this.counters[row][3]][1] % levelScript[itemDefs[this.counters[row][3]][0] * 10 + 1]);
            ++idx;
         }
      }

   }

    public void resetTurn() {
        int side = 0;

        // A roundWinner of -1 starts a fresh round with a random first side when lastDir is not 0,
        // and redraws slot 5 for both sides in the range 30-50.
        if (this.roundWinner == -1) {
            if (this.lastDir != 0) {
                side = randomRange(0, 1);
            }

            this.counters[0][5] = (short)randomRange(30, 50);
            this.counters[1][5] = (short)randomRange(30, 50);
        } else if (this.roundWinner == 0) {
            side = 1;
        } else if (this.roundWinner == 1) {
            side = 0;
        }

        // A roundWinner of 2 keeps the current activeSide and slot 0 values; every other path marks
        // one side 0 and the other 1.
        if (this.roundWinner != 2) {
            if (side == 0) {
                this.activeSide = 0;
                this.counters[0][0] = (short)0;
                this.counters[1][0] = (short)(0 + 1);
            } else if (side == 1) {
                this.activeSide = 1;
                this.counters[0][0] = (short)(1 - 1);
                this.counters[1][0] = (short)1;
            }
        }

        this.roundWinner = -1;
        this.counters[0][6] = -1;
        this.counters[1][6] = -1;
    }

    public void toggleTurn() {
        if (this.activeSide == 0) {
            this.activeSide = 1;
        } else if (this.activeSide == 1) {
            this.activeSide = 0;
        }
    }

    /**
     * Sets the three cells of each corner, such as (0,0), (0,1) and (1,0), with the top corners
     * taking topValue and the bottom ones bottomValue; these cells form the cut corners of the
     * board.
     */
    public void setEdgeValues(short[][][] cells, int topValue, int bottomValue) {
        cells[0][0][0] = (short)topValue;
        cells[0][1][0] = (short)topValue;
        cells[0][6][0] = (short)topValue;
        cells[0][7][0] = (short)topValue;
        cells[1][0][0] = (short)topValue;
        cells[1][7][0] = (short)topValue;
        cells[6][0][0] = (short)bottomValue;
        cells[6][7][0] = (short)bottomValue;
        cells[7][0][0] = (short)bottomValue;
        cells[7][1][0] = (short)bottomValue;
        cells[7][6][0] = (short)bottomValue;
        cells[7][7][0] = (short)bottomValue;
    }

    /**
     * Field 2 gets a count that rises once per field, so it holds (row * 8 + col) * 7 + 2: cell
     * (0,0) gets 2 and (0,1) gets 9. Fields 3 and 4 use the cell size at call time without the
     * board origin, and corners become -2 at the top and -1 at the bottom.
     */
    public void initBoard() {
        instance.resetBoard();

        this.board = new short[8][8][7];
        int cellIndex = 0;

        for(int row = 0; row < 8; ++row) {
            for(int col = 0; col < 8; ++col) {
                for(int field = 0; field < 7; ++field) {
                    if (field == 2) {
                        this.board[row][col][2] = (short)cellIndex;
                    } else if (field == 3) {
                        this.board[row][col][3] = (short)(col * this.cellWidth);
                    } else if (field == 4) {
                        this.board[row][col][4] = (short)(row * this.cellHeight);
                    } else {
                        this.board[row][col][field] = 0;
                    }

                    ++cellIndex;
                }
            }
        }

        this.setEdgeValues(this.board, -2, -1);
    }

    /**
     * Turns the board a quarter: 1 takes each new cell from old[7 - row][col], and 0 from
     * old[row][7 - col]. Frames shift by 3 forward or back modulo levelScript[251]: with 12
     * frames, 10 becomes 1 turning one way and 1 becomes 10 turning the other. Positions are
     * recomputed from the board origin, other fields start at 0, and the corners are reset.
     */
    public short[][][] rotateBoard(int clockwise) {
        short[][][] rotated = new short[8][8][7];
        if (clockwise == 1) {
            for(int row = 0; row < 8; ++row) {
                for(int col = 0; col < 8; ++col) {
                    rotated[col][row][1] = (short)((this.board[7 - row][col][1] + 3) % levelScript[251]);
                    rotated[col][row][0] = this.board[7 - row][col][0];
                    rotated[col][row][3] = (short)(this.boardX + row * this.cellHeight);
                    rotated[col][row][4] = (short)(this.boardY + col * this.cellWidth);
                }
            }
        } else if (clockwise == 0) {
            for(int row = 0; row < 8; ++row) {
                for(int col = 0; col < 8; ++col) {
                    short frame = (short)((this.board[row][7 - col][1] - 3) % levelScript[251]);
                    rotated[col][row][1] = (short)(frame < 0 ? levelScript[251] + frame : frame);
                    rotated[col][row][0] = this.board[row][7 - col][0];
                    rotated[col][row][3] = (short)(this.boardX + row * this.cellHeight);
                    rotated[col][row][4] = (short)(this.boardY + col * this.cellWidth);
                }
            }
        }

        this.board = rotated;
        this.setEdgeValues(this.board, -2, -1);
        return this.board;
    }

    public void updateMode() {
        if (canvas.state == 11) {
            this.gameMode = 1;
        } else if (canvas.state == 13) {
            this.gameMode = 2;
        }
    }

    /**
     * gap becomes step + 1 unless step equals prevCellWidth.
     */
    public void setNextStep(short step) {
        if (step != this.prevCellWidth) {
            this.gap = (short)(step + 1);
        }
    }

    /**
     * Counts down from start to the largest divisor of value not above start, stopping at 1.
     * Example: start 9 and value 22 end at 2, while value 27 stops at 9 at once.
     */
    public short greatestDivisor(short start, short value) {
        short result;
        for(result = start; value % result != 0 && result != 1; --result) {
        }

        return result;
    }

    /**
     * Places the carried piece at the board centre for a new turn. A side with a real name aims
     * there; a side whose name equals emptyMarker either makes its opening drop in a column range
     * set by dirMode or heads for a random edge.
     */
    public void placeTarget() {
        this.targetRow = (short)(this.boardX + this.boardWidth / 2);
        if (instance.counters[instance.activeSide][7] != emptyMarker) {
            this.destX = this.targetRow;
            this.cursorCol = (byte)this.toColumn(this.targetRow);
            if (this.lastDir != 0) {
                this.active = false;
            }
        } else {
            if (this.active) {
                int column;
                // Opening columns: 0 to 2 for dirMode 1, 5 to 7 for 0, 2 to 5 otherwise; the drop
                // is recorded on the computer's board at once.
                if (this.dirMode == 1) {
                    column = randomRange(0, 2);
                } else if (this.dirMode == 0) {
                    column = randomRange(5, 7);
                } else {
                    column = randomRange(2, 5);
                }

                this.destX = (short)(this.boardX + column * this.cellWidth);
                this.cursorCol = (byte)this.toColumn(this.destX);
                this.lastMove = instance.tryDrop((short)2, this.cursorCol, boardCells, columnHeights);
                this.active = false;
            } else if (randomRange(0, 1) == 0) {
                this.destX = this.boardX;
            } else {
                this.destX = (short)(this.boardRight - this.cellWidth);
            }

            if (this.targetRow < this.destX) {
                this.direction = 1;
            } else if (this.targetRow > this.destX) {
                this.direction = 0;
            } else {
                this.direction = -1;
            }
        }

        this.cursorX = this.targetRow;
        int curveIndex = (this.cursorX - this.boardX) / 3;
        this.frameIndex = (short)(0 + jumpCurve[curveIndex]);
        this.animFrame = this.frameIndex;
        this.divisor = 9;
        this.speed = 1;
        // Steps of divisor pixels must land exactly on the cell width, so a cell width that 9 does
        // not divide takes its largest divisor below 9.
        if (this.cellWidth % this.divisor != 0) {
            this.divisor = this.greatestDivisor(this.divisor, this.cellWidth);
        }

        this.gap = 1;
        if (this.cellHeight % this.gap != 0) {
            this.gap = this.greatestDivisor(this.divisor, this.cellWidth);
        }

        // Starts the piece on a random frame from 0 to levelScript[251] - 2.
        this.fillValue = (short)randomInt(levelScript[251] - 1);
    }

    /**
     * lastDir 1 gives marker 4 and dirMode 1; lastDir 0 gives -100 and -50, values drawMarker and
     * rotation do not use; lastDir 2 picks dirMode 0 or 1 and a marker of 2, 4, 6 or 8 at random.
     */
    public void applyDirectionMode() {
        if (this.lastDir == 1) {
            this.defaultDir = 4;
            this.dirMode = 1;
        } else if (this.lastDir == 0) {
            this.defaultDir = -100;
            this.dirMode = -50;
        } else if (this.lastDir == 2) {
            this.dirMode = (byte)(randomInt(100) % 2);
            this.defaultDir = (byte)(randomRange(1, 4) * 2);
        }

        this.homeDir = this.defaultDir;
    }

    /**
     * Example: levelScript[224] of 178 gives a 176-pixel board with 22-pixel cells. The board sits
     * inside the frame whose offsets come from levelScript[226] and [227]; placeTarget must run
     * after the geometry is set because it reads it.
     */
    public void resetLayout() {
        this.depth = 0;

        this.applyDirectionMode();
        this.mode = (byte)randomInt(levelScript[191] - 1);
        this.boardWidth = (short)(levelScript[224] - 2);
        this.boardHeight = (short)(levelScript[224] - 2);
        this.cellWidth = (short)((levelScript[224] - 2) / 8);
        this.cellHeight = (short)((levelScript[224] - 2) / 8);
        this.prevCellWidth = (short)(this.cellHeight + 0);
        this.boardX = (short)((GameScreen.screenWidth - levelScript[184]) / 2 - 27 + insets[0] + levelScript[226] + 1);
        this.boardY = (short)(28 + insets[1] + levelScript[227] + 0);
        this.boardRight = (short)(this.boardX + this.boardWidth);
        this.placeTarget();
        this.animTick = 0;
        this.animY = (short)(GameScreen.screenHeight - levelScript[375]);
        this.idleCountdown = 0;
        this.lives = 0;
        this.coins = 0;
    }

    /**
     * Relative names such as the ones passed by loadIntTable and loadFonts resolve against the
     * class's package. A missing resource is reported by throwing NullPointerException, which
     * those callers catch.
     */
    public static DataInputStream openResource(String path) throws NullPointerException {
        DataInputStream stream = null;

        try {
            InputStream resourceStream = instance.getClass().getResourceAsStream(path);
            if (resourceStream != null) {
                stream = new DataInputStream(resourceStream);
            }
        } catch (Exception e) {
        }

        if (stream == null) {
            throw new NullPointerException();
        } else {
            return stream;
        }
    }

    // Breaks text into lines no wider than maxWidth; over-long words are split after a separator if possible.
    public static String[] wrapText(String text, Font font, int maxWidth, int lineHeight) {
        // Each pass takes one word up to and including the next space or newline and measures it
        // without that space. A word that fits is added to the line, and a word ending in a
        // newline closes the line.
        text.length();
        int lineWidth = 0;
        int lineCount = 0;
        String line = "";
        String result = "";

        while (text.length() > 0) {
            int breakPos = text.length();

            for (int charIndex = 0; charIndex < lineBreakChars.length; ++charIndex) {
                int found = text.indexOf(lineBreakChars[charIndex]);
                if (found < breakPos && found != -1) {
                    breakPos = found;
                }
            }

            String word;
            if (breakPos == text.length()) {
                word = text.substring(0, breakPos);
                text = "";
            } else {
                word = text.substring(0, breakPos + 1);
                text = text.substring(breakPos + 1, text.length());
            }

            int wordWidth = font.stringWidth(word.trim());
            int spaceWidth = 0;
            if (word.trim().length() != word.length()) {
                spaceWidth = font.charWidth(' ');
            }

            // A line that already holds a newline is not extended; the word starts the next line.
            if (lineWidth + wordWidth < maxWidth && line.indexOf('\n') == -1) {
                line = line + word;
                lineWidth += wordWidth + spaceWidth;
                if (word.indexOf('\n') == word.length() - 1) {
                    result = result + line;
                    line = "";
                    ++lineCount;
                    lineWidth = 0;
                }
            } else {
                int splitPos = 0;
                // A word wider than a whole line is cut piece by piece: first after the last
                // separator from dateSeparators that fits, then after punctuation, then at the
                // last character that fits.
                if (wordWidth > maxWidth) {
                    while (0 < word.length() - 1) {
                        int startWidth = lineWidth;
                        boolean found = false;

                        for (int pos = 0; lineWidth + font.charWidth(word.charAt(pos)) < maxWidth && pos < word.length(); ++pos) {
                            lineWidth += font.charWidth(word.charAt(pos));

                            for (int k = 0; k < dateSeparators.length; ++k) {
                                if (dateSeparators[k] == word.charAt(pos)) {
                                    splitPos = pos + 2;
                                    found = true;
                                }
                            }
                        }

                        if (!found) {
                            int width = startWidth;

                            for (int pos = splitPos; width + font.charWidth(word.charAt(pos)) < maxWidth && pos < word.length(); ++pos) {
                                width += font.charWidth(word.charAt(pos));

                                for (int k = 0; k < punctuationChars.length; ++k) {
                                    if (punctuationChars[k] == word.charAt(pos)) {
                                        splitPos = pos + 2;
                                        found = true;
                                    }
                                }
                            }
                        }

                        if (!found) {
                            for (int width = startWidth; width + font.charWidth(word.charAt(splitPos)) < maxWidth && splitPos < word.length(); width += font.charWidth(word.charAt(splitPos)), ++splitPos) {
                            }
                        }

                        if (splitPos > 1) {
                            line = line + word.substring(0, splitPos - 1);
                            word = word.substring(splitPos - 1, word.length());
                            wordWidth = font.stringWidth(word.trim());
                            spaceWidth = 0;
                            if (word.trim().length() != word.length()) {
                                spaceWidth = font.charWidth(' ');
                            }
                        }

                        if (wordWidth < maxWidth) {
                            if (line.indexOf('\n') == 0) {
                                ++lineCount;
                            }

                            result = result + line;
                            if (line.indexOf('\n') == -1 || line.indexOf('\n') == 0) {
                                result = result + '\n';
                            }

                            line = word;
                            lineWidth = wordWidth + spaceWidth;
                            ++lineCount;
                            break;
                        }

                        if (line.indexOf('\n') == 0) {
                            ++lineCount;
                        }

                        result = result + line;
                        if (line.indexOf("\n") == -1 || line.indexOf('\n') == 0) {
                            result = result + '\n';
                        }

                        line = "";
                        ++lineCount;
                        lineWidth = 0;
                        splitPos = 0;
                    }
                } else {
                    if (line.length() > 0) {
                        result = result + line;
                        if (line.indexOf('\n') == -1 && word.indexOf('\n') != 0) {
                            result = result + '\n';
                        }

                        if (word.indexOf('\n') != 0 || text.indexOf('\n') == 0 && word.indexOf('\n') == 0 || line.indexOf('\n') != -1) {
                            ++lineCount;
                        }
                    }

                    line = word;
                    lineWidth = wordWidth + spaceWidth;
                    if (word.indexOf('\n') == word.length() - 1) {
                        result = result + line;
                        line = "";
                        ++lineCount;
                        lineWidth = 0;
                    }
                }
            }

            if (text.length() == 0 && word.length() > 0) {
                result = result + line;
            }
        }

        // The collected text, with lines split by newlines, becomes lineCount + 1 trimmed strings.
        String[] lines = new String[lineCount + 1];
        int newline = 0;

        int index;
        for (index = 0; newline != -1 && lineCount + 1 != index; ++index) {
            newline = result.indexOf("\n");
            String part;
            if (newline == -1) {
                part = result.substring(0, result.length());
            } else {
                part = result.substring(0, newline);
            }

            lines[index] = part.trim();
            if (newline >= result.length() || newline == -1) {
                result = "";
                break;
            }

            result = result.substring(newline + 1, result.length());
        }

        if (lineCount > 0 && result.length() > 0) {
            lines[index] = result;
        }

        return lines;
    }

    /**
     * Both bounds are included and reversed bounds are swapped; the sign bit is masked off so the
     * modulo is never negative. randomRange(30, 50) gives one of 21 values.
     */
    public static final int randomRange(int low, int high) {
        if (high == low) {
            return low;
        } else {
            if (high < low) {
                int swap = low;
                low = high;
                high = swap;
            }

            return low + (random.nextInt() & Integer.MAX_VALUE) % (high - low + 1);
        }
    }

    /**
     * Returns 0 to bound - 1, or 0 when bound is 0 or less.
     */
    public static final int randomInt(int bound) {
        return bound <= 0 ? 0 : (random.nextInt() & Integer.MAX_VALUE) % bound;
    }

    /**
     * The resource holds a big-endian int count followed by that many ints. If reading fails the
     * result is null or partly filled, and menuIndex keeps the count read.
     */
    public int[] loadIntTable() {
        int[] values = null;
        DataInputStream stream = null;

        try {
            stream = new DataInputStream(openResource("c"));
            this.menuIndex = stream.readInt();
            values = new int[this.menuIndex];

            for(int index = 0; index < this.menuIndex; ++index) {
                values[index] = stream.readInt();
            }
        } catch (Exception e) {
        }
        try {
            stream.close();
        } catch (Exception e) {
        }

        return values;
    }

    /**
     * Each entry is a short of bits: bit 0 selects FACE_MONOSPACE (32), bit 2 FACE_PROPORTIONAL
     * (64), bit 4 SIZE_SMALL (8), bit 5 SIZE_LARGE (16), and bits 6, 7, 8 add bold, italic and
     * underline. Without bits the font is system, medium and plain; slots with no entry keep the
     * default font.
     */
    public static Font[] loadFonts() {
        Font[] fonts = new Font[4];

        for(int index = 0; index < 4; ++index) {
            fonts[index] = Font.getDefaultFont();
        }

        DataInputStream stream = null;
        try {
            stream = new DataInputStream(openResource("f"));
            short count = stream.readShort();

            for(int index = 0; index < count; ++index) {
                short flags = stream.readShort();
                int face = 0;
                int size = 0;
                int style = 0;
                if ((flags >> 0 & 1) == 1) {
                    face = 0 + 32;
                } else if ((flags >> 2 & 1) == 1) {
                    face = 0 + 64;
                }

                if ((flags >> 4 & 1) == 1) {
                    size = 0 + 8;
                } else if ((flags >> 5 & 1) == 1) {
                    size = 0 + 16;
                }

                if ((flags >> 6 & 1) == 1) {
                    style |= 1;
                }

                if ((flags >> 7 & 1) == 1) {
                    style |= 2;
                }

                if ((flags >> 8 & 1) == 1) {
                    style |= 4;
                }

                fonts[index] = Font.getFont(face, style, size);
            }
        } catch (Exception e) {
        }
        try {
            stream.close();
        } catch (Exception e) {
        }

        return fonts;
    }

    /**
     * Opens store "RECSTR" + id without creating it, so a missing store gives false.
     */
    public static final boolean recordStoreExists(int storeId) {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore("RECSTR" + storeId, false);
        } catch (Exception e) {
            return false;
        }

        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }

        return true;
    }

    public static final void deleteRecords(int storeId) {
        if (recordStoreExists(storeId)) {
            try {
                RecordStore store = RecordStore.openRecordStore("RECSTR" + storeId, false);
                if (store.getNumRecords() == 1) {
                    store.deleteRecord(1);
                }

                store.closeRecordStore();
                RecordStore.deleteRecordStore("RECSTR" + storeId);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads record 1 of the store and sets menuState to 0, or to -1 with a null result when it is
     * missing.
     */
    public static final byte[] readRecord(int storeId) {
        menuState = -1;
        RecordStore store = null;
        byte[] record = null;

        try {
            store = RecordStore.openRecordStore("RECSTR" + storeId, false);
            byte[] data = null;
            data = store.getRecord(1);
            record = data;
            menuState = 0;
        } catch (Exception e) {
            record = null;
            menuState = -1;
        }

        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }

        return record;
    }

    /**
     * The store is created if needed. An empty store first gets a one-byte record so record 1
     * exists. Data is written only when the free space is at least twice its length; otherwise
     * menuState is -2 and a store that held only that first record is deleted.
     */
    public static final int writeRecord(int storeId, byte[] data) {
        menuState = 0;
        RecordStore store = null;
        boolean placeholderAdded = false;

        try {
            store = RecordStore.openRecordStore("RECSTR" + storeId, true);
            if (store.getNumRecords() < 1) {
                store.addRecord(data, 0, 1);
                placeholderAdded = true;
            }

            if (store.getSizeAvailable() < data.length * 2) {
                menuState = -2;
            } else {
                store.setRecord(1, data, 0, data.length);
                placeholderAdded = false;
            }
        } catch (RecordStoreNotFoundException e) {
            menuState = -2;
        } catch (Exception e) {
            menuState = -1;
        }

        if (store != null) {
            try {
                store.closeRecordStore();
                // drop a store that only got the placeholder record
                if (placeholderAdded) {
                    deleteRecords(storeId);
                }
            } catch (Exception e) {
            }
        }

        return menuState;
    }

    /**
     * The /ldf layout is one skipped byte, the mode, a name length and name, then for mode 3 a
     * count of pairs of length-prefixed strings: a language code and a bundle name. Returns 0 on
     * success and -1 when the file is missing or unreadable.
     */
    public static int loadLanguageFile() {
        InputStream stream;
        try {
            stream = instance.getClass().getResourceAsStream("/ldf");
        } catch (Exception e) {
            return -1;
        }

        if (stream == null) {
            return -1;
        } else {
            try {
                stream.read();
                langMode = (byte)stream.read();
                byte nameLength = (byte)stream.read();
                byte[] nameBytes = new byte[nameLength];
                stream.read(nameBytes);
                defaultBundleName = new String(nameBytes);
                if (defaultBundleName.equals("DE") || defaultBundleName.equals("de")) {
                    GameScreen.germanLocale = true;
                }

                if (langMode == 3) {
                    byte entryCount = (byte)stream.read();
                    langTable = new String[entryCount][2];

                    for(int entry = 0; entry < entryCount; ++entry) {
                        byte length = (byte)stream.read();
                        byte[] bytes = new byte[length];
                        stream.read(bytes);
                        langTable[entry][0] = new String(bytes);
                        length = (byte)stream.read();
                        bytes = new byte[length];
                        stream.read(bytes);
                        langTable[entry][1] = new String(bytes);
                    }
                }
            } catch (Exception e) {
                try {
                    stream.close();
                    return -1;
                } catch (Exception closeError) {
                    return -1;
                }
            } catch (Error e) {
                try {
                    stream.close();
                } catch (Exception closeError) {
                    return -1;
                }
                throw e;
            }

            try {
                stream.close();
                return 0;
            } catch (Exception e) {
                return -1;
            }
        }
    }

    /**
     * Chooses the bundle by langMode and then loads or drops groups through checkGroups; mode 0
     * gives -1 with nothing loaded.
     */
    public static int selectLocalized(String languageCode) {
        int status = 0;
        switch(langMode) {
            case 0:
                status = -1;
                break;
            case 1:
                bundleName = defaultBundleName;
                break;
            case 2:
                bundleName = languageCode;
                break;
            case 3:
                boolean searching = true;

                for(int entry = 0; entry < langTable.length && searching; ++entry) {
                    if (langTable[entry][0].compareTo(languageCode) == 0) {
                        bundleName = langTable[entry][1];
                        searching = false;
                    }
                }
                break;
            default:
                break;
        }

        if (status != -1) {
            status = checkGroups();
        }

        return status;
    }

    // checks all groups state, if some has demand to get loaded, or unloaded
    public static int checkGroups()
    {
  	int count;
	for(count=0;count<sectionNames.length;count++)
	{
            if ( sectionStrings[count] == null )
            {
                // we have to load it?
                if ( sectionTypes[count] == 1 ||
                     ( sectionTypes[count] != 0 &&
                     sectionLoaded[count] ) )
                {
                    if ( loadGroup(count) == -1 )
                        return -1;
                }
            } else
            {
                if ( sectionTypes[count] != 1 && !sectionLoaded[count] )
                    sectionStrings[count] = null;
            }
        }
        return 0;
    }

    // loads all texts of one language group from its resource file
    public static int loadGroup(int id) {
        // The file starts with a 2-byte little-endian size that includes those two bytes. The rest
        // is byte 0 for the encoding, bytes 1 and 2 for the text count, little-endian, then the
        // offset table.
        byte[] buffer;
        String filename;
        InputStream fin = null;
        int count;
        int textCnt;
        int packetSize;

        try {
            if (bundleName == null) {
                bundleName = defaultBundleName;
            }
            filename = "/" + bundleName + "."
                    + sectionNames[id] + "." + "lng";

            fin = GameMidlet.instance.getClass().getResourceAsStream(filename);
            if (fin == null) {
                return -1;
            }

            buffer = new byte[2];
            fin.read(buffer, 0, 2);
            packetSize = ((buffer[1] & 0xFF) << 8 | (buffer[0] & 0xFF)) - 2;
            if (packetSize < 0) {
                return -1;
            }
            buffer = new byte[packetSize];
            if (fin.read(buffer) != (packetSize)) {
                sectionStrings[id] = new String[0];
                return -1;
            }
            textCnt = ((buffer[2] & 0xFF) << 8 | (buffer[1] & 0xFF));
            dataBuffer = buffer;
            sectionStrings[id] = new String[textCnt];
            for (count = 0; count < textCnt; count++) {
                sectionStrings[id][count] = readText(count);
            }

            return 0;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                fin.close();
            } catch (Exception e1) {
            }

            dataBuffer = null;
        }

    }

    // read one text from data, that was loaded earlier
    public static String readText(int index) {
        // Text i starts at the 16-bit value at bytes 2i + 3 and 2i + 4 and ends where text i + 1
        // starts. Text 0 reads its start from bytes 3 and 4 and its end from bytes 5 and 6, just
        // after the count.
        String text = "";
        int x;

        if (langMode == 0) {
            return "null_3";
        }

        byte[] buf;

        index += 1;
        index *= 2; //each string offset takes two bytes
        if ((index < 0) || (index >= dataBuffer.length)) {
            return "";
        }

        int end = (((dataBuffer[index + 4] & 0xFF) << 8) | (dataBuffer[index + 3] & 0xFF));
        int start = (((dataBuffer[index + 2] & 0xFF) << 8) | (dataBuffer[index + 1] & 0xFF));

        if (start >= dataBuffer.length) {
            return "";
        }

        buf = new byte[end - start];
        System.arraycopy(dataBuffer, start, buf, 0, buf.length);

        // 0 = platform default encoding
        switch (dataBuffer[0]) {
            case 0: {
                // do newline replacement
                text = new String(buf, 0, buf.length).replace('\r', '\n');
                break;
            }
                // 1 = unicode
            case 1:
                // we must change from L->B
                {
                    StringBuffer sb = new StringBuffer(buf.length / 2);
                    for (x = 0; x < buf.length - 1; x += 2) {
                        sb.append((char) (((buf[x + 1] & 0xFF) << 8) | (buf[x] & 0xFF)));
                    }
                    text = sb.toString();
                }
                // do newline replacement
                text = text.replace('\r', '\n');
                break;
                // 2 = utf8, read with a length prefix
            case 2: {
                // readUTF expects a 2-byte big-endian length first, so one is built from the
                // text's byte count.
                byte[] newbuf;
                newbuf = new byte[buf.length + 2];
                newbuf[0] = (byte) (buf.length >>> 8);
                newbuf[1] = (byte) (buf.length);
                System.arraycopy(buf, 0, newbuf, 2, buf.length);
                try {
                    text = new DataInputStream(new ByteArrayInputStream(newbuf)).readUTF().replace('\r', '\n');
                } catch (Exception e) {
                }
                break;
            }
            default: {
                return "";
            }
        }
        return text;
    }

    // table[scope][resource]
    public static String getText(int code) {
        // A code is group << 16 | index: 65536 + 5 is text 5 of group 1. A code out of range, or a
        // group that is not loaded and not of type 4, gives the empty string.
        String b = "";
        int r = code & 0xFFFF;
        int scope = (code & 0xFF0000) >> 16;

        // ! out of index!
        if ((sectionStrings == null) || (scope < 0) || (scope >= sectionStrings.length)) {
            return b;
        }

        if (sectionStrings[scope] == null) {
            // resource is null, it probably is one demand list resource, so we try to load it
            if (sectionTypes[scope] == 4) {
                loadGroup(scope);
                if (sectionStrings[scope] != null) {
                    return getText(code);
                }
            }
        } else {
            if ((r >= 0) && (r < sectionStrings[scope].length) && (sectionStrings[scope][r] != null)) {
                b = sectionStrings[scope][r];
            }
        }
        return b;
    }

    /**
     * Loads or shares the Player for slot o1 from trackTable. The file name gets a leading zero
     * below 10, as in probeResources, and the Player is realized and prefetched before use.
     */
    public static void preparePlayer(int o1) {
        if ( o1 < 0)
            return;
        boolean x = true; //may a player be loaded
        int y;//y=temp
        int r = GameMidlet.trackTable[o1][0];
        int s = GameMidlet.trackTable[o1][1];
        int t = GameMidlet.trackTable[o1][2];

        // trackSlots columns: [0] sound id, [1] resource number, [2] slot whose resources entry
        // holds the Player. A slot that already has a resource is not loaded again.
        if (GameMidlet.trackSlots[o1][1] != -1) {
            x = false;
        }
        if (x) {
            // Another slot with the same file number lends its Player: this slot records that
            // slot's index in trackSlots[o1][2].
            for (y = 0; y < GameMidlet.trackCount; y++) {//scan for another instance of the sound
                if (GameMidlet.trackSlots[y][1] == s) {
                    x = false;
                    GameMidlet.trackSlots[o1][0] = r;
                    GameMidlet.trackSlots[o1][1] = GameMidlet.trackSlots[y][1];
                    GameMidlet.trackSlots[o1][2] = y;
                    break;
                }
            }
        }

        if (x) {//loading the sound resource
            String path = "";
            if (s < 10) {
                path = "0";
            }
            path = "/" + path + s + mediaExtensions[t];
            String type = mediaMimeTypes[t];

            InputStream isMediaFile = null;
            try {
                isMediaFile = GameMidlet.instance.getClass().getResourceAsStream(path);
            } catch (Exception e) {
            }
            try {
                isMediaFile.available();
                GameMidlet.resources[o1] = Manager.createPlayer(isMediaFile, type);
            } catch (Exception e) {
            }
            Player player = (Player) GameMidlet.resources[o1];
            try {
                player.realize();
            } catch (Exception e) {
            }

            try {
                player.prefetch();
            } catch (Exception e) {
            }

            // The listener is only needed when playback is event driven rather than timed in
            // trackEndTimes.
            if (!GameMidlet.inputEnabled) {
                //Message this component when a player has sent an event to this
                //using the playerUpdate method
                try {
                    player.addPlayerListener(GameMidlet.instance);
                } catch (Exception e) {
                }
            }
            GameMidlet.resources[o1] = player;
            GameMidlet.trackSlots[o1][0] = r;
            GameMidlet.trackSlots[o1][2] = o1;
            GameMidlet.trackSlots[o1][1] = s;
            try {
                isMediaFile.close();
            } catch (Exception e) {
            }
        }

        y = GameMidlet.trackSlots[o1][2];//y=temp index
        if (GameMidlet.resources[y] == null) {//reset the sector data
            for (y = 0; y < GameMidlet.trackCount; y++) {
                if (GameMidlet.trackSlots[y][1] == s) {
                    GameMidlet.trackSlots[y][2] = -1;
                    GameMidlet.trackSlots[y][1] = -1;
                    GameMidlet.trackSlots[y][0] = -1;
                }
            }
            // pendingEvent caps the retries, so this recursion stops once the counter passes 2; it
            // is reset afterwards so the next load gets its own retries.
            pendingEvent++;
            if (pendingEvent > 2) {
                return;

            }
            preparePlayer(o1);//call a recursion
            pendingEvent = 0;
        }
    }

    /**
     * Plays sound o1 when its priority is at least the highest among slots in state 0 (strictly
     * higher when inclusiveOrder is false), after stopping lower sounds.
     */
    public static void playTrack(int o1) {//auxillary play used by queueTrack() and playPendingTrack()
        //o1 is the soundID
        boolean p = false;//may play a sound
        int q = findTrackIndex(o1);
        Player player = null;
        int maxPriority = Integer.MIN_VALUE;

        if(q < 0)
        {
            return;
        }

        for (int i = 0; i < GameMidlet.trackCount; i++) {//set maxPriority to the highest priority present
            if (trackStates[i] == 0) {
                int count = GameMidlet.trackTable[i][3];
                if (maxPriority < count) {
                    maxPriority = count;
                }
            }
        }

        p=false;
        int index=q;
        if(index>=0) {
            int soundLevel=GameMidlet.trackTable[index][3];
            if(inclusiveOrder) {
                p=soundLevel>=maxPriority;
            }
            else {
                p=soundLevel>maxPriority;
            }
        }
        if(!p) {return;}

        //if all of this worked properly, the soundLevel can play
        stopLowerPriority(o1);
        int resourceIndex = GameMidlet.trackSlots[q][2];
        boolean ready=false;
        // Up to three tries to get a prefetched Player; each failed try ends all tracks to free
        // resources before loading again.
        while(!ready&&(eventCode<3))//preload the sound
        {
            if((resourceIndex<0)||(GameMidlet.resources[resourceIndex]==null))
            {
                preparePlayer(q);
                resourceIndex=GameMidlet.trackSlots[q][2];
            }
            if((resourceIndex>=0)&&(GameMidlet.resources[resourceIndex]!=null))
            {
                player=(Player)GameMidlet.resources[resourceIndex];
                ready=(player.getState()==Player.PREFETCHED);
                if(!ready){endAllTracks();}

            }
            eventCode++;
        }
        eventCode=0;

        if(ready)
        {
            try {
                int s=player.getState();
                if((s != Player.PREFETCHED)&&(s !=Player.CLOSED))//Just in case the recursive loading didn't work properly
                {
                    player.prefetch();
                }

            } catch (Exception e) {
                return;
            }
            try
            {
                // Rewinds before starting so a replay begins at 0, plays once and marks the slot
                // as playing.
                player.stop();
                player.setMediaTime(0);
            } catch (Exception ex)
            {

            }
            try
            {
                player.setLoopCount(1);
                player.start();
                GameMidlet.trackStates[q]=0;
            } catch (Exception ex)
            {
            }

            boolean is2xVolumeEnabled;
            try
            {
                VolumeControl vc = (VolumeControl)((Controllable)player).getControl("VolumeControl");
                // Flag bit 5 selects alternateVolume over maxCols. With either at 100 the level is
                // 100*100/125 = 80.
                is2xVolumeEnabled = (((GameMidlet.trackTable[q][4] >> 5) & 1) == 1);
                int volumeLevel=0;
                if(is2xVolumeEnabled)
                {
                    volumeLevel = 100*alternateVolume/125;
                }
                else
                {
                    volumeLevel = 100*maxCols/125;
                }
                vc.setLevel(volumeLevel);

            } catch (Exception ex)
            {
            }
            if(inputEnabled)
            {
                 int genericTime=GameMidlet.trackTable[q][7];
                 if(genericTime>0)
                 {
                     // trackEndTimes holds the wall-clock time when the sound should end. getDuration
                     // is in microseconds, so dividing by 1000 gives milliseconds.
                     trackEndTimes[q]=System.currentTimeMillis()+genericTime;
                 }
                 else
                 {
                     trackEndTimes[q]=System.currentTimeMillis()+(player.getDuration()/1000);
                 }
            }
        }
    }

    /**
     * Stops and rewinds the Player and marks the slot stopped. Unless flag bit 1 is set, the
     * Player is closed and the slot cleared to -1.
     */
    public static void releaseTrack(int o1) {//auxillary release used by endTrack()
        if (o1 < 0) {
            return;
        }
        int q = findTrackIndex(o1);
        boolean y = false;
        int r = GameMidlet.trackSlots[q][2];

        if (r >= 0) {
            Player p = (Player) GameMidlet.resources[r];
            try {
                if (p.getState() != Player.CLOSED) {
                    p.stop();
                    p.setMediaTime(0);
                }
            } catch (Exception e) {
            }

            GameMidlet.trackStates[q] = 1;
            y = ((GameMidlet.trackTable[q][4] >> 1) & 1) != 1;
            if (y) {
                try {
                    if (p.getState() == Player.PREFETCHED) {
                        p.deallocate();
                    }
                    if ((p.getState() == Player.REALIZED) || (p.getState() == Player.UNREALIZED)) {
                        p.close();
                    }
                } catch (Exception e) {
                }

                GameMidlet.resources[r] = null;
                GameMidlet.trackSlots[q][0] = -1;
                GameMidlet.trackSlots[q][1] = -1;
                GameMidlet.trackSlots[q][2] = -1;
                GameMidlet.trackStates[q] = -1;
            }
        }
    }

    /**
    Called by the system to indicate a change in a Player.
    @param player  The <code>Player</code> that generated this event.
    @param event   The media event that was generated.
    @param eventData Additional data for the event.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        // Used only when sounds are played directly and not paused: a stop ends the track, while
        // the end of the media also marks it finished and lets chainNextTrack start a follow-up.
        if ((!inputEnabled) && (!soundPaused)) {
            int p = -1;
            int q;

            // The Player is found by identity, then the slot that plays it through
            // trackSlots[..][2].
            for (q = 0; q < GameMidlet.trackCount; q++) {
                if (player == GameMidlet.resources[q]) {
                    p = q;
                    break;
                }
            }

            int m = -1;
            int index = -1;
            for (q = 0; q < GameMidlet.trackCount; q++) {
                if ((p == GameMidlet.trackSlots[q][2])&&(GameMidlet.trackStates[q]==0)) {
                    m = GameMidlet.trackSlots[q][0];
                    index = findTrackIndex(m);
                    break;
                }
            }
            if (index >= 0) {
                if (event == PlayerListener.STOPPED) {
                    endTrack(m);
                    return;
                }
                if (event == PlayerListener.END_OF_MEDIA) {
                    endTrack(m);
                    GameMidlet.trackStates[index] = 2;
                    chainNextTrack(index);
                    return;
                }
            }
            return;
        }
    }

    public static void initTracks()
    {
        probeResources();
        // One slot per row of trackTable; the buffers are only allocated on the first call and are
        // reset on every call.
        GameMidlet.trackCount = GameMidlet.trackTable.length;
        if(resources==null)
        {
            resources=new Object[GameMidlet.trackCount];
            trackSlots=new int[GameMidlet.trackCount][4];
            trackStates=new byte[GameMidlet.trackCount];
            pausedTrackIds=new int[GameMidlet.trackCount];
            trackEndTimes=new long[GameMidlet.trackCount];
        }
        for(int count=0;count<GameMidlet.trackCount;count++)
        {
            trackSlots[count][0]=-1;
            trackSlots[count][1]=-1;
            trackSlots[count][2]=-1;
            trackStates[count]=-1;
            pausedTrackIds[count]=-1;
            trackEndTimes[count]=-1;
            GameMidlet.resources[count] = null;
        }
        System.gc();

        // Tracks with flag bit 0 are loaded now; the playback thread is started when any track is
        // played through it.
        boolean soundsToPlay  = false;
        for( int counter = 0; counter < GameMidlet.trackCount; ++counter){
            
            int soundFlags = GameMidlet.trackTable[counter][4];
            // sound handled by the playback thread
            boolean isPartOfGameState = ((soundFlags >> 2) & 1) == 1;
            boolean shouldPrepare = ((soundFlags >> 0) & 1) == 1 && ( GameMidlet.resources[counter] == null );
            if(shouldPrepare)
            {
                preparePlayer(counter);
            }
            if(isPartOfGameState || inputEnabled)
            {
                soundsToPlay = true;
            }
        }
        
        if(soundsToPlay && ( playbackThread == null ))
        {
            playbackThread=new PlaybackThread();
            playbackThread.start();
        }
        initialized = true;
    }

    /**
     * Flags 1, 2 and 5 act as sound options: looped tracks play only under 1 or 5, and other
     * tracks without bit 5 only under 2 or 5, except slot 0. Nothing plays when flag 0 reads true,
     * meaning all three are clear.
     */
    public static void startTrack(int mediaCode) {
        if(mediaCode<0)
            return;

        int trackIndex=findTrackIndex(mediaCode);
        if(trackIndex<0)
            return;

        int soundFlags = GameMidlet.trackTable[trackIndex][4];

        // looped
        boolean isLooped = (((soundFlags >> 3) & 1) == 1);
        if( (isLooped) && !isFlagSet(1) && !isFlagSet(5)) {
        			return;
		}
        if( (isLooped == false && ((soundFlags >> 5) & 1) != 1 ) && !isFlagSet(2) && trackIndex != 0 && !isFlagSet(5) ) {
        			return;
		}
        if( isFlagSet(0) )
        {
            return;
        }

        boolean isPartOfGameState = ((soundFlags >> 2) & 1) == 1 || inputEnabled;

        // sound code to play, may be replaced by a random one of its group
        soundFlags = mediaCode;

        // when sound belongs to a group
        if( GameMidlet.trackTable[trackIndex][5] >= 0 ){
            Vector multiIndexes = new Vector(1, 1);
            int multiIndex = GameMidlet.trackTable[trackIndex][5];

            for(int i = 0; i < trackCount; ++i)
            {
                // we need all sounds from index
                if(GameMidlet.trackTable[trackIndex][5] >= 0 && GameMidlet.trackTable[i][5] == multiIndex)
                {
                    multiIndexes.addElement(new Integer(GameMidlet.trackTable[i][0]));
                }
            }
            int multiIndexCount = multiIndexes.size();
            if( multiIndexCount > 1 ) soundFlags = ((Integer)multiIndexes.elementAt(randomInt(multiIndexCount))).intValue();

        }

        if( isPartOfGameState )
        {
            if(!PlaybackThread.running)
            {
                playbackThread=new PlaybackThread();
                playbackThread.start();
            }
            PlaybackThread.playSound(soundFlags);
        }
        else
        {
            queueTrack(soundFlags);
        }
       // A slot not yet playing is marked requested (4), which stopLowerPriority and pauseAll
       // treat like playing.
       if(GameMidlet.trackStates[trackIndex]!=0)
            GameMidlet.trackStates[trackIndex]=4;
    }

    /**
     * Stops every playing or requested sound whose priority is at most this one's (below it when
     * inclusiveOrder is false), and always those that reached their end. Tracks with flag bit 4
     * are stopped only when both sounds are looped or both are not.
     */
    public static void stopLowerPriority(int soundID)
    {//scan and stop all sounds below given priority
        int q=findTrackIndex(soundID);//index of given sound
        if(q<0)
            return;

        int soundLevel=GameMidlet.trackTable[q][3];
        int soundFlags=GameMidlet.trackTable[q][4];
        boolean soundMeta=((soundFlags>>3)&1)==1;//given sound is looped

        for(int i=0;i<GameMidlet.trackCount;i++)
        {
            boolean b=false;//mayStop boolean
            if(inclusiveOrder)
            {
                b=GameMidlet.trackTable[i][3]<=soundLevel;
            }
            else
            {
                b=GameMidlet.trackTable[i][3]<soundLevel;
            }
            if((GameMidlet.trackStates[i]!=0)&&(GameMidlet.trackStates[i]!=4))
            {
                b=false;
            }
            if(GameMidlet.trackStates[i]==2)//sounds in state 2 are always stopped
            {
                b=true;
            }
            if(b)
            {
                int otherID=GameMidlet.trackSlots[i][0];
                soundFlags=GameMidlet.trackTable[i][4];
                boolean metaEffect=((soundFlags>>3)&1)==1;//that sound is looped
                boolean inactiveEpic=((soundFlags>>4)&1)==1;
                b=false;
                if(inactiveEpic)//stop only if both sounds are looped or both are not
                {
                    b=((metaEffect&&soundMeta)||((!metaEffect)&&(!soundMeta)));
                }
                else//else stop it regardless
                {
                    b=true;
                }
                if(b)
                {
                    cancelTrack(otherID, soundID);
                }
            }
        }
    }

    /**
     * With deferPlayback every track ends; otherwise only this one, marked stopped first.
     */
    public static void cancelTrack(int o1, int o2)
    {//cancel or release the given sounds
        int q=findTrackIndex(o1);
        if(q<0)
            return;

        if(deferPlayback)
            endAllTracks();
        else
        {
            GameMidlet.trackStates[q]=1;
            endTrack(o1);
        }
    }

    /**
     * Tracks handled by the playback thread, or all tracks when inputEnabled is true, are stopped
     * through PlaybackThread; the rest are released directly.
     */
    public static void endTrack(int o1) {//cancel given sound (FOR EVENT HANDLING)
        if (o1 < 0) {
            return;
        }
        int q = findTrackIndex(o1);//calculates position in the array
        boolean y = ((GameMidlet.trackTable[q][4] >> 2) & 1) == 1;

        if ((!y)&&(!inputEnabled)) {
            releaseTrack(o1);
        } else {
            PlaybackThread.stopSound(o1);
        }
    }

    /**
     * A track with a follow-up in trackTable[..][6] starts it. A finished looped track starts
     * again, or as another member of its group picked at random when the group has more than one
     * other sound.
     */
    public static boolean chainNextTrack(int o1) {//endless loops and microplaylists
        boolean x = false;
        int y = GameMidlet.trackSlots[o1][0];
        if (o1 >= 0) {
            boolean looped = ((GameMidlet.trackTable[o1][4] >> 3) & 1) == 1;
            boolean endReached = GameMidlet.trackStates[o1] == 2;
            if (GameMidlet.trackTable[o1][6] > 0) {
                GameMidlet.trackStates[o1] = 2;
                startTrack(GameMidlet.trackTable[o1][6]);
                return true;
            }
            if (looped && endReached) {
                int soundFlags = y;
                if( GameMidlet.trackTable[o1][5] >= 0 ){
                    int multiIndex = GameMidlet.trackTable[o1][5];
                    Vector multiIndexes = new Vector(1, 1);
                    for(int i = 0; i < trackCount; ++i)
                    {
                        // we need all other sounds from index
                        if(GameMidlet.trackTable[o1][5] >= 0 && GameMidlet.trackTable[i][5] == multiIndex && y != GameMidlet.trackTable[i][0])
                        {
                            multiIndexes.addElement(new Integer(GameMidlet.trackTable[i][0]));
                        }
                    }
                    int multiIndexCount = multiIndexes.size();

                    if( multiIndexCount > 1 )
                    {
                        while(soundFlags == y)
                        {
                            soundFlags = ((Integer)multiIndexes.elementAt(randomInt(multiIndexCount))).intValue();
                        }
                    }

                }
                // Falls back to the sound's own id when the one in trackSlots is unset.
                if (soundFlags < 0) {

                    soundFlags = GameMidlet.trackTable[o1][0];
                }
                x = true;
                GameMidlet.trackStates[o1] = 2;
                startTrack(soundFlags);
            }
        }

        return x;
    }

    /**
     * Ends the sound bound to each slot; unbound slots hold -1, which endTrack ignores.
     */
    public static void endAllTracks() {//end all currently playing sounds
        for (int q = 0; q < GameMidlet.trackCount; q++) {
            endTrack(GameMidlet.trackSlots[q][0]);
        }
    }

    /**
     * With deferPlayback the pending sound is replaced unless the new one has lower priority: with
     * inclusiveOrder a queued 5 is replaced by another 5 but not by a 4. Otherwise the sound plays
     * at once.
     */
    public static void queueTrack(int o1) {//hold another track up until the previous completes
        if(!soundPaused) {
            if (GameMidlet.deferPlayback) {
                boolean x = true;
                int priorityQueued;//sound priority of current loadedSound
                int priorityInput;//sound priority of the parameter
    
    
                if (GameMidlet.loadedSound >= 0) {
                    int pos1 = findTrackIndex(GameMidlet.loadedSound);
                    int pos2 = findTrackIndex(o1);//calcs the array position of the input sound
    
                    priorityQueued = GameMidlet.trackTable[pos1][3];
                    priorityInput = GameMidlet.trackTable[pos2][3];
                    if(inclusiveOrder)
                    {
                        x=priorityInput<priorityQueued;
                    }
                    else
                    {
                        x=priorityInput<=priorityQueued;
                    }
                    if (x) {
                        x = false;
                    } else {
                        x = true;
                    }
                }
                if (x) {
                    GameMidlet.loadedSound = o1;
                }
    
            } else {
                playTrack(o1);
            }
            findTrackIndex(GameMidlet.loadedSound);
        }
    }

    public static void playPendingTrack() {
        if (loadedSound >= 0) {
            findTrackIndex(loadedSound);
            playTrack(GameMidlet.loadedSound);
            GameMidlet.loadedSound = -1;
        }
    }

    /**
     * Stops everything playing or requested; looped sounds are remembered and put in state 3 so
     * resumeAll can restart them. The pause start time is kept from the first call only.
     */
    public static void pauseAll() {
        if (!soundPaused) {
            pauseStartTime = System.currentTimeMillis();
        }
        soundPaused = true;
        for (int q = 0; q < GameMidlet.trackCount; q++) {
            if ((GameMidlet.trackStates[q] == 0)||(GameMidlet.trackStates[q] == 4)) {
                int site = GameMidlet.trackSlots[q][0];
                if ( ((GameMidlet.trackTable[q][4] >> 3) & 1) == 1 ) {
                    GameMidlet.pausedTrackIds[q] = site;
                }
                endTrack(site);
                if( ((GameMidlet.trackTable[q][4] >> 3) & 1) == 1)
                        GameMidlet.trackStates[q] = 3;
            }
        }
    }

    /**
     * Restarts each paused looped sound and pushes its end time later by the length of the pause.
     */
    public static void resumeAll() {
        soundPaused = false;
        for (int q = 0; q < GameMidlet.trackCount; q++) {
            if (GameMidlet.trackStates[q] == 3) {
                int o1 = GameMidlet.pausedTrackIds[q];
                if(inputEnabled)
                {
                    long difference=System.currentTimeMillis()-pauseStartTime;
                    if(GameMidlet.trackEndTimes[q]>0)
                    {
                        GameMidlet.trackEndTimes[q]+=difference;
                    }
                }
                startTrack(o1);
            }
        }
    }

    /**
     * Prefers the slot the sound is bound to now and falls back to the table row with that id; -1
     * when neither exists.
     */
    public static int findTrackIndex(int o1) {
        int r = -1;
        for (int t = 0; t < GameMidlet.trackCount; t++) {
            if (GameMidlet.trackSlots[t][0] == o1) {
                r = t;
                break;
            }
        }

        if (r == -1) {
            for (int t = 0; t < GameMidlet.trackCount; t++) {
                if (GameMidlet.trackTable[t][0] == o1) {
                    r = t;
                    break;
                }
            }
        }
        return r;
    }

    public static int getTrackStatus(int o1) {
        int q, r;
        q = findTrackIndex(o1);
        r= -1;

        if (q >= 0) {
            r = trackStates[q];
        }
        return r;
    }

	/**
	 * Ranking screen body: with no records it shows a message and takes half the view height;
	 * otherwise each record takes one font row plus one name row.
	 */
	public static int drawTitleBar(Graphics g, int drawYPos)
	{
		int localdrawY = drawYPos;
		int rowHeight = levelScript[65] + 2;
		Font font = GameScreen.fonts[1];
		int totalHeight = countRecords() == 0 ? viewHeight / 2 : countRecords()
				* (GameScreen.fonts[3].getHeight() + 2 + 2 + levelScript[65]);
		if (g != null)
		{
			String s = getText(47);
			if (countRecords() == 0)
			{
				canvas.setBounds(6, 0, localdrawY
						+ (GameScreen.fonts[3].getHeight() + 2 + 2), GameScreen.screenWidth
						- 0, GameScreen.fonts[1].getHeight(),
						156);
				canvas.drawWrappedText(s, 6, font,
						g, GameScreen.palette[35], GameScreen.palette[0]);
			}
			else
			{
				instance.drawRanking(g, gridCells.length - 1,
						localdrawY);
			}
		}
		return (totalHeight);
	}

	/**
	 * Draws a text block over a panel box. Only lines that fit whole inside the view are drawn,
	 * centred when the screen's second entry is type 107 and otherwise left-aligned 11 pixels in.
	 * The returned height counts all lines.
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
		blockHeight = totalTextHeight * length + 1 + 10;
		if (g != null)
		{
			int ix = 1 + 10;
			g.setClip(0, clipY2, GameScreen.screenWidth, viewHeight);
			instance
					.drawPanel(g, null, 10, 0, clipY2 + (GameScreen.fonts[3].getHeight() + 2 + 2), GameScreen.screenWidth
							- 0, (viewHeight - (levelScript[15] + 2)), 51, 55, -1);
			g.setClip(0, clipY2, GameScreen.screenWidth, viewHeight);
			g.setColor(GameScreen.palette[20]);
			g.setFont(font);
			int lineType = scriptTable[currentScreen][6];
			int drawY = localdrawY;
			for (int i = 0; i < length; i++)
			{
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
	 * Draws a one-line label and returns its height plus 2; with g null it only measures.
	 */
	public static int drawLabel(Graphics g, String clabel, int drawYPos)
	{
		int localdrawY = drawYPos;
		Font font = GameScreen.fonts[3];
		int panelHeight = font.getHeight() + 2;
		if (g != null)
		{
			g.setClip(0, clipY2 - (1), GameScreen.screenWidth, viewHeight);
			canvas.setBounds(5, clipX2, localdrawY, contentWidth,
					panelHeight, 412);
			canvas.drawWrappedText(clabel, 5, font, g,
					GameScreen.palette[5], GameScreen.palette[6]);
			g.setClip(0, clipY2, GameScreen.screenWidth, viewHeight);
		}
		int finalHeight = panelHeight + (2);
		return (finalHeight);
	}

	/**
	 * Draws the soft key sprites and the scroll arrows. On choice screens the arrows follow the
	 * selection when the list is taller than the view; on text screens types 1, 103, 109 and 110
	 * they follow drawY against the content height.
	 */
	public static int drawScrollFrame(Graphics g)
	{
		int frameHeight = levelScript[15] + 2;
		boolean showUpArrow = false, showDownArrow = false;
		if (g != null)
		{
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			g.setColor(GameScreen.palette[0]);
			int itemCount = selectedIndex;
			int itemBaseIndex = scriptTable[currentScreen][(itemCount << 2) + 2];
			int contentHeight = measureItems(currentScreen);
			boolean isMutliLineScreen = false;
			switch (scriptTable[currentScreen][6])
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
						/ (GameScreen.fonts[3].getHeight() + 2 + 2) <= findLastChoice(currentScreen))
				{
					if (selectedIndex > findFirstChoice(currentScreen))
					{
						showUpArrow = true;
					}
					if (selectedIndex < findLastChoice(currentScreen))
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
				int iconOffset = levelScript[15] - 0 + 0;
				drawSprite(g, 5, GameScreen.screenHeight - iconOffset, 1, leftIcon);
			}
			if ((rightKey != -1) && (downKey != -1))
			{
				short width = levelScript[14];
				int iconOffset = levelScript[15] - 0 + 0;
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
			instance.drawArrows(g, arrowType, levelScript[15] + 2, 0);
		}
		return (frameHeight);
	}

	/**
	 * Returns the logo height plus 6 pixels of margin, so 6 when nothing was drawn.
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

	/**
	 * Draws the three letters being typed, centred as three slots with 3-pixel gaps, with sprite
	 * 14 for the letter under the cursor and those after it and sprite 15 for those before. The
	 * cursor itself is frame 54 of sprite 14. Letter 25 maps to column 4, row 3.
	 */
	public static int drawPieceRow(Graphics g, int[] pieces, int drawYPos)
	{
		short rowHeight = levelScript[65];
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
			g.setColor(GameScreen.palette[20]);
			GameScreen.fonts[3].getHeight();
			int gemYOffset = (GameScreen.screenHeight - levelScript[145]) / 2;
			for (int i = 0; i < length; i++)
			{
				if (rowY >= clipY2
						&& rowY + rowHeight <= clipY2
								+ viewHeight - (GameScreen.fonts[3].getHeight() + 2 + 2)
								- 11)
				{
					if (i == digitCursor)
					{
						// The row is centred as if it held three slots of width levelScript[144]
						// with 3px gaps. Each slot i is then shifted right by (width + 3) * i.
						drawSprite(g, (GameScreen.screenWidth - (levelScript[144] + (levelScript[144] + 3)
										* 2)) / 2
								+ (levelScript[144] + 3) * i
								+ 0, gemYOffset + levelScript[145] - 5, 14, 54);
					}
					// sprite frame: column from value % 7, row from value / 7
					if (i < digitCursor)
					{
						drawSprite(g, (GameScreen.screenWidth - (levelScript[144] + (levelScript[144] + 3)
										* 2)) / 2
								+ (levelScript[144] + 3) * i
								+ 0, gemYOffset, 15,
								pieces[i] % 7 << 0 | pieces[i] / 7 << 4);
					}
					else
					{
						drawSprite(g, (GameScreen.screenWidth - (levelScript[144] + (levelScript[144] + 3)
										* 2)) / 2
								+ (levelScript[144] + 3) * i
								+ 0, gemYOffset, 14,
								pieces[i] % 7 << 0 | pieces[i] / 7 << 4);
					}
				}
			}
			GameScreen.drawSliders(g);
		}
		return (rowHeight);
	}

	/**
	 * Type 0 draws the up arrow left of centre, 1 the down arrow right of centre, 2 both.
	 */
	private void drawArrows(Graphics g, int whatTypeOfArrow, int yPos, int localdrawY)
	{
		if (whatTypeOfArrow == -1)
		{
			return;
		}
		short arrowWidth = levelScript[14];
		int centerX = GameScreen.screenWidth / 2;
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
		// This local shadows the static menuState and holds the argument byte: 0x050E runs command
		// 14 with argument 5.
		int menuState = (command >> 8) & 255;
		switch (commandValue)
		{
			// Saves the names, moves the canvas to state 3 and ends the MIDlet.
			case 2:
				instance.saveRecord(4);
				canvas.changeState(3);
				instance.destroyApp(false);
				break;
			case 3:
				canvas.resumeGame();
				instance.paused = false;
				instance.needsRedraw = true;
				break;
			// Stores and saves the current score, clears any message, unpauses and returns to the
			// main menu with an empty back stack.
			case 4:
				instance.storeCurrentRecord();
				instance.saveRecord(2);
				instance.lastMessage = null;
				messages = null;
				if (canvas.paused == true)
				{
					canvas.paused = false;
				}
				instance.paused = false;
				canvas.changeState(4);
				screenStack.removeAllElements();
				pushScreen(0);
				break;
			case 5:
				if (GameScreen.pendingAction != null)
				{
					firstDraw = false;
					boardReady = false;
					GameScreen.useRegions(false);
					canvas.changeState(28);
					GameScreen.pendingAction.execute();
				}
				break;
			case 8:
				popState();
				break;
			// Saves the sound options. When sound is on and option 2 is off, track 0 starts unless
			// the game is paused; otherwise every track ends. Then the previous screen returns.
			case 9:
				GameMidlet.saveFlags();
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
				GameMidlet.popState();
				break;
			// Undoes option changes by reloading the flags from the store.
			case 10:
				GameMidlet.loadFlags();
				GameMidlet.popState();
				break;
			// Options screen at start: 11 keeps sound on, 12 turns it off, and both go to the main
			// menu with touch regions on.
			case 11:
				if (isFlagSet(0) == true)
				{
					setFlag(5, 1);
					GameMidlet.saveFlags();
				}
				startTrack(0);
				pushScreen(0);
				firstDraw = true;
				boardReady = true;
				GameScreen.useRegions(true);
				break;
			case 12:
				endAllTracks();
				setFlag(0, 1);
				GameMidlet.saveFlags();
				pushScreen(0);
				firstDraw = true;
				boardReady = true;
				GameScreen.useRegions(true);
				break;
			case 13:
				new MenuDialog(canvas, menuState, -1);
				firstDraw = false;
				boardReady = false;
				GameScreen.useRegions(false);
				break;
			// Opens the screen given by the argument; when coming from the game it first clears
			// the stack and turns regions back on.
			case 14:
				if (firstDraw == false)
				{
					screenStack.removeAllElements();
					firstDraw = true;
					boardReady = true;
					GameScreen.useRegions(true);
				}
				pushScreen(menuState);
				break;
			case 15:
				firstDraw = false;
				boardReady = false;
				GameScreen.useRegions(false);
				canvas.changeState(menuState);
				break;
			// Starts a game against the computer at the level in the selected entry's field 3.
			case 16:
			{
				instance.lastDir = 0;
				int selectedValue = scriptTable[currentScreen][(selectedIndex << 2) + 3];
				instance.level = (byte) selectedValue;
				firstDraw = false;
				boardReady = false;
				GameScreen.useRegions(false);
				canvas.changeState(6);
				break;
			}
			// If the second side has no name yet, screen 16 opens; otherwise a lastDir 0 game
			// starts.
			case 17:
				if (instance.counters[1][7] == emptyMarker)
				{
					pushScreen(16);
					firstDraw = true;
					boardReady = true;
					GameScreen.useRegions(true);
					break;
				}
				firstDraw = false;
				boardReady = false;
				GameScreen.useRegions(false);
				instance.lastDir = 0;
				canvas.changeState(6);
				break;
			// Opens the rankings, or screen 18 when there are none, after saving a way back.
			case 18:
				if (countRecords() == 0)
				{
					screenStack.push(new Integer(currentScreen));
					screenStack.push(new Integer(selectedIndex));
					screenStack.push(new Integer(drawY));
					pushScreen(18);
				}
				else
				{
					screenStack.push(new Integer(currentScreen));
					screenStack.push(new Integer(selectedIndex));
					screenStack.push(new Integer(drawY));
					pushScreen(9);
				}
				firstDraw = true;
				boardReady = true;
				GameScreen.useRegions(true);
				break;
			case 19:
				screenStack.push(new Integer(currentScreen));
				screenStack.push(new Integer(selectedIndex));
				screenStack.push(new Integer(drawY));
				pushScreen(11);
				break;
			// Clears all records, saves them and shows screen 37 in place of the current one.
			case 20:
				resetRecords();
				instance.saveRecord(2);
				popState();
				pushScreen(37);
				firstDraw = true;
				boardReady = true;
				GameScreen.useRegions(true);
				break;
			case 21:
				instance.clearLowestRecord();
				pushScreen(19);
				firstDraw = true;
				boardReady = true;
				GameScreen.useRegions(true);
				break;
			case 23:
				if (instance.selectedIndex2 != -1)
				{
					screenStack.push(new Integer(currentScreen));
					screenStack.push(new Integer(selectedIndex));
					screenStack.push(new Integer(drawY));
					pushScreen(17);
				}
				else
				{
					screenStack.push(new Integer(currentScreen));
					screenStack.push(new Integer(selectedIndex));
					screenStack.push(new Integer(drawY));
				}
				firstDraw = true;
				boardReady = true;
				GameScreen.useRegions(true);
				break;
			case 25:
				activateSelected();
				break;
			// Field 3 of the selected entry chooses: 0 plays as for command 17, any other value
			// starts a game with that lastDir at level 3.
			case 28:
			{
				int selectedValue = scriptTable[currentScreen][(selectedIndex << 2) + 3];
				if (selectedValue == 0)
				{
					if (instance.counters[1][7] == emptyMarker)
					{
						pushScreen(16);
						firstDraw = true;
						boardReady = true;
						GameScreen.useRegions(true);
					}
					else
					{
						firstDraw = false;
						boardReady = false;
						GameScreen.useRegions(false);
						instance.lastDir = 0;
						canvas.changeState(6);
					}
				}
				else
				{
					instance.level = 3;
					firstDraw = false;
					boardReady = false;
					GameScreen.useRegions(false);
					instance.lastDir = (byte) selectedValue;
					canvas.changeState(6);
				}
				break;
			}
			// Opens the name list for the first side (30) or the second side (31), first leaving a
			// full-list warning screen 26 or 27.
			case 30:
				if (currentScreen == 26)
				{
					popState();
				}
				screenStack.push(new Integer(currentScreen));
				screenStack.push(new Integer(selectedIndex));
				screenStack.push(new Integer(drawY));
				updateScript(22, countUsed(colorPalette1));
				pushScreen(22);
				break;
			case 31:
				if (currentScreen == 27)
				{
					popState();
				}
				screenStack.push(new Integer(currentScreen));
				screenStack.push(new Integer(selectedIndex));
				screenStack.push(new Integer(drawY));
				updateScript(23, countUsed(colorPalette1));
				pushScreen(23);
				break;
			// A full list opens warning screen 26 or 27; otherwise a new name entry opens on
			// screen 24 or 25.
			case 32:
				if ((currentScreen == 20)
						&& (countUsed(colorPalette1) == colorPalette1.length))
				{
					screenStack.push(new Integer(currentScreen));
					screenStack.push(new Integer(selectedIndex));
					screenStack.push(new Integer(drawY));
					pushScreen(26);
				}
				else if ((currentScreen == 21)
						&& (countUsed(colorPalette1) == colMap.length))
				{
					screenStack.push(new Integer(currentScreen));
					screenStack.push(new Integer(selectedIndex));
					screenStack.push(new Integer(drawY));
					pushScreen(27);
				}
				else
				{
					screenStack.push(new Integer(currentScreen));
					screenStack.push(new Integer(selectedIndex));
					screenStack.push(new Integer(drawY));
					resetNameEntry();
					if (currentScreen == 20)
					{
						clearSlotStatus();
						pushScreen(24);
					}
					else if (currentScreen == 21)
					{
						updateScript(23, countUsed(colorPalette1));
						pushScreen(25);
					}
				}
				break;
			// Remembers which name was picked for deletion and asks for confirmation on screen 29;
			// on screen 23 the first row, the emptyMarker entry, cannot be picked.
			case 33:
			{
				byte selected = (byte) scriptTable[currentScreen][(selectedIndex << 2) + 3];
				if (currentScreen == 22)
				{
					lastHitPos[0] = selected;
					lastHit = -1;
				}
				else
				{
					lastHit = 23;
					lastHitPos[1] = selected;
				}
				if (currentScreen == 23 && lastHitPos[1] == 0)
				{
					break;
				}
				pushScreen(29);
				break;
			}
			// Deletes the picked name with its records. For the second list the colorPalette1 row
			// removed is one lower when flipY lies at or after the picked row, and flipY drops
			// with it.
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
					resetNameEntry();
					if (lastHit == -1)
					{
						instance.removeRecords(colorPalette1[lastHitPos[0]][0]);
						colorPalette1 = removeRow(currentScreen, lastHitPos[0],
								colorPalette1);
						flipY--;
						instance.saveRecord(2);
						pushScreen(24);
					}
					else
					{
						// colMap loses its row first. colorPalette1 is then trimmed one index
						// lower when flipY (player 1's row) lies at or after the removed position, and
						// flipY drops with it.
						colMap = removeRow(currentScreen, lastHitPos[1],
								colMap);
						instance.removeRecords(colorPalette1[flipY >= lastHitPos[1] ? lastHitPos[1] - 1 : lastHitPos[1]][0]);
						if (flipY >= lastHitPos[1])
						{
							colorPalette1 = removeRow(currentScreen,
									lastHitPos[1] - (1), colorPalette1);
							flipY--;
						}
						else
						{
							colorPalette1 = removeRow(currentScreen,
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
					screenStack.push(new Integer(currentScreen));
					screenStack.push(new Integer(selectedIndex));
					screenStack.push(new Integer(drawY));
					resetNameEntry();
					pushScreen(24);
				}
				else
				{
					pushScreen(20);
				}
				break;
			// Picks the first side's saved name and goes to its figure screen with that figure's
			// track.
			case 36:
			{
				byte selected = (byte) scriptTable[currentScreen][(selectedIndex << 2) + 3];
				flipY = selected;
				lastHitPos[0] = selected;
				instance.counters[0][1] = (short) selected;
				instance.counters[0][7] = colorPalette1[selected][0];
				screenStack.push(new Integer(currentScreen));
				screenStack.push(new Integer(selectedIndex));
				screenStack.push(new Integer(drawY));
				GameMidlet.costs = null;
				pushScreen(30);
				if (!isFlagSet(0))
				{
					endAllTracks();
					startTrack(10 + difficulty);
				}
				break;
			}
			// Picks the second side's name from colMap and goes to screen 31.
			case 37:
			{
				byte selected = (byte) scriptTable[currentScreen][(selectedIndex << 2) + 3];
				lastHitPos[1] = selected;
				instance.counters[1][1] = (short) selected;
				instance.counters[1][7] = colMap[selected][0];
				screenStack.push(new Integer(currentScreen));
				screenStack.push(new Integer(selectedIndex));
				screenStack.push(new Integer(drawY));
				GameMidlet.costs = null;
				pushScreen(31);
				if (!isFlagSet(0))
				{
					endAllTracks();
					startTrack(10 + difficulty);
				}
				break;
			}
			// Back to the name list when names exist, otherwise to the main menu.
			case 38:
				screenStack.removeAllElements();
				GameMidlet.costs = null;
				if (GameMidlet.countUsed(colorPalette1) == 0)
				{
					pushScreen(0);
				}
				else
				{
					pushScreen(20);
				}
				break;
			case 39:
				GameMidlet.costs = null;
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
	 * Lays out the screen without drawing and registers touch regions. Its total height is what
	 * scroll limits are measured against, and it fills entryTotal. Type 51 entries get regions
	 * marked -1 so they cannot be selected.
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
				case 108:
					break;
				case 50:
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
					GameScreen.addRegion(clipX2, localdrawY - (itemHeight), contentWidth,
							itemHeight, 0, i);
					totalHeight += itemHeight;
					listIndex++;
					localdrawY += itemHeight;
					break;
				case 103:
				case 104:
				case 107:
				case 109:
					// Text block entries take their wrapped lines from itemLists in the order they
					// occur, so offset must advance once per such entry.
					String[] lines = itemLists[offset];
					offset++;
					itemHeight = drawTextBlock(null, lines, 0);
					totalHeight += itemHeight;
					localdrawY += itemHeight;
					break;
				case 105:
					itemHeight = drawPanel(null, difficulty, localdrawY);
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
					if (itemType == 51)
					{
						inactive = true;
					}
					if (currentScreen != 0
							&& currentScreen != 7)
					{
						if (currentScreen != 22
								&& currentScreen != 23)
						{
							GameScreen.addRegion(clipX2, localdrawY, contentWidth,
									itemHeight, (inactive ? -1 : 0), i);
						}
						else
						{
							GameScreen.addRegion(clipX2, localdrawY + 0 - itemHeight
									/ 2, contentWidth, itemHeight, (inactive ? -1
									: 0), i);
						}
					}
					else
					{
						GameScreen.addRegion(clipX2, localdrawY - (itemHeight),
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
	 * Resets the scroll of text panels 0, 1, 2, 5 and 6 and asks the canvas to restart scrolling.
	 */
	public static void resetPanels()
	{
		canvas.setScroll(0, 0, 0);
		canvas.setScroll(1, -2, 0);
		canvas.setScroll(2, -2, 0);
		canvas.setScroll(5, -2, 0);
		canvas.setScroll(6, -2, 0);
		canvas.scrollStart = true;
	}

	public static String[] buildMessage(int messageID, Font cFont, int maxWidth)
	{
		String[] message = null;
		switch (messageID)
		{
			case 1:
			{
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
	 * Moves drawY just enough to bring an item of height endY at startY inside the view; the first
	 * choice always puts drawY back at the top.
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
		if (currentId == findFirstChoice(currentScreen))
		{
			drawY = clipY2;
		}
	}

    public static void clearState() {
    }

    /**
     * Maps checkbox ids to flags: 0, 1 and 2 directly, 7 to flag 5, 8 to flag 6 set and 9 to flag
     * 6 clear. Returns 1 for checked and 2 for unchecked.
     */
    public static byte readKeyState(int k) {
        int a = 2;
        switch (k) {
            case 0:
                if (isFlagSet(0)) {
                    a = 1;
                }
                break;
            case 1:
                if (isFlagSet(1)) {
                    a = 1;
                }
                break;
            case 2:
                if (isFlagSet(2)) {
                    a = 1;
                }
                break;
            case 7:
                if (isFlagSet(5)) {
                    a = 1;
                }
                break;
            case 8:
                if (isFlagSet(6)) {
                    a = 1;
                }
                break;
            case 9:
                if (!isFlagSet(6)) {
                    a = 1;
                }
        }
        return (byte) a;
    }

    /**
     * Only status 1 has an effect, turning on the flag that readKeyState maps to the id; 9 clears
     * flag 6.
     */
    public static void setKeyState(int k, int status) {
        if (k != 0) {
            if (k != 1) {
                if (k != 2) {
                    if (k != 7) {
                        if (k != 8) {
                            if (k == 9) {
                                if (status == 1) {
                                    setFlag(6, 0);
                                }
                            }
                        } else if (status == 1) {
                            setFlag(6, 1);
                        }
                    } else if (status == 1) {
                        setFlag(5, 1);
                    }
                } else if (status == 1) {
                    setFlag(2, 1);
                }
            } else if (status == 1) {
                setFlag(1, 1);
            }
        } else if (status == 1) {
            setFlag(0, 1);
        }
    }

    /**
     * Number of four-int entries in the screen's row.
     */
    static int countEntries(int screen) {
        int result = 0;
        int[] entriesArr = scriptTable[screen];
        int rows = entriesArr.length / 4;
        int pos = 0;
        for (int i = 0; i < rows; i++) {
            pos += 4;
            result++;
        }
        return result;
    }

    /**
     * Counts entries of types 100 to 199, the selectable ones.
     */
    static int countChoices(int screen) {
        int count = 0;
        int[] entries = scriptTable[screen];
        int ans = entries.length / 4;
        int offset = 0;
        for (int i = 0; i < ans; i++) {
            int type = entries[offset + 2];
            offset += 4;
            if (type > 99 && type < 200) {
                count++;
            }
        }
        return count;
    }

    static String getEntryText(int screen, int index) {
        String string = "";
        int msgId = scriptTable[screen][(index << 2) + 0];
        if (msgId >= 0) {
            string = getText(msgId);
        }
        return string;
    }

    static int findFirstChoice(int screen) {
        int result = -1;
        countEntries(screen);
        int[] entries = scriptTable[screen];
        boolean stop = false;
        int i = 0;
        while (!stop) {
            int type;
            if ((i << 2) + 2 <= entries.length) {
                type = entries[(i << 2) + 2];
                if (type > 99 && type < 200) {
                    result = i;
                    stop = true;
                }
            } else {
                stop = true;
            }
            i++;
        }
        return result;
    }

    static int findLastChoice(int screen) {
        int[] entries = scriptTable[screen];
        int total = entries.length / 4;
        int found = -1;
        for (int i = total - 1; i >= 0; i--) {
            int type = entries[(i << 2) + 2];
            if (type > 99 && type < 200) {
                found = i;
                break;
            }
        }
        return found;
    }

    /**
     * Returns the entry whose field 0 equals needle, or -1.
     */
    static int indexOfEntry(int screen, int needle) {
        if (screen < 0 || screen >= scriptTable.length) {
            return -1;
        }
        int[] entries = scriptTable[screen];
        int offset = 0;
        while (offset < entries.length) {
            if (entries[offset + 0] == needle) {
                return offset / 4;
            }
            offset += 4;
        }
        return -1;
    }

    /**
     * Inserts a new entry at index, shifting later ones back; the four arguments go into fields 0
     * to 3 in that order.
     */
    static void insertEntry(int screen, int index, int type, int field1, int field2, int field3) {
        if (screen < 0 || screen >= scriptTable.length) {
            return;
        }
        int[] entries = scriptTable[screen];
        int offset = index * 4;
        if (offset < 0 || offset > entries.length) {
            return;
        }
        int[] fresh = new int[entries.length + 4];
        if (offset == 0) {
            System.arraycopy(entries, 0, fresh, 4, entries.length);
        } else if (offset == entries.length) {
            System.arraycopy(entries, 0, fresh, 0, entries.length);
        } else {
            System.arraycopy(entries, 0, fresh, 0, offset);
            System.arraycopy(entries, offset, fresh, offset + 4, entries.length - offset);
        }
        fresh[offset + 0] = type;
        fresh[offset + 1] = field1;
        fresh[offset + 2] = field2;
        fresh[offset + 3] = field3;
        scriptTable[screen] = fresh;
    }

    /**
     * On a text block the view scrolls one row until the content end and the selection moves only
     * when a choice was found below. Otherwise the selection steps forward, skipping entries that
     * cannot be selected and stopping at the last choice. Layout is then remeasured.
     */
    static void moveSelectionNext() {
        int slotSize = 0;
        if (currentScreen != 2 && currentScreen != 3 && currentScreen != 0 && currentScreen != 16 && currentScreen != 9 && currentScreen != 1 && currentScreen != 7) {
            slotSize = GameScreen.fonts[3].getHeight();
        } else {
            slotSize = GameScreen.fonts[3].getHeight() + 2 + 2;
        }
        if (countChoices(currentScreen) <= 0) {
            clearState();
            resetPanels();
            measureItems(currentScreen);
            return;
        }
        int[] entries = scriptTable[currentScreen];
        int type = entries[selectedIndex * 4 + 2];
        int total = entries.length / 4;
        if (type == 103 || type == 109 || type == 104 || type == 105 || type == 110) {
            int maxScroll = measureItems(currentScreen) - clipY2 - viewHeight;
            if (-drawY < maxScroll) {
                drawY = drawY - slotSize;
            }
            if (hasBelowSelection) {
                selectedIndex = firstHiddenBelow >= 0 ? firstHiddenBelow : selectedIndex + 1;
            }
            return;
        } else {
            selectedIndex = selectedIndex + 1;
            if (selectedIndex >= total) {
                selectedIndex = selectedIndex - 1;
            }
            int type2 = entries[selectedIndex * 4 + 2];
            if (type2 <= 99 || type2 >= 200) {
                int last = findLastChoice(currentScreen);
                if (selectedIndex >= last) {
                    selectedIndex = last;
                } else {
                    moveSelectionNext();
                }
            }
        }
        resetPanels();
        measureItems(currentScreen);
    }

    /**
     * On a text block the view scrolls back a row while drawY is above the top, otherwise the
     * selection moves up. Non-selectable entries are skipped upward, and stepping above the first
     * choice restores the old selection.
     */
    static void moveSelectionPrev() {
        boolean hasChoices = countChoices(currentScreen) > 0;
        int lastIndex = selectedIndex;
        int slotSize = 0;
        if (currentScreen != 2 && currentScreen != 3 && currentScreen != 0 && currentScreen != 16 && currentScreen != 9 && currentScreen != 1 && currentScreen != 7) {
            slotSize = GameScreen.fonts[3].getHeight();
        } else {
            slotSize = GameScreen.fonts[3].getHeight() + 2 + 2;
        }
        if (!hasChoices) {
            clearState();
            resetPanels();
            measureItems(currentScreen);
            return;
        }
        int[] entries = scriptTable[currentScreen];
        int changed = selectedIndex;
        int type = entries[changed * 4 + 2];
        if (type == 103 || type == 109 || type == 104 || type == 105 || type == 110) {
            if (drawY < clipY2) {
                drawY = drawY + slotSize;
            } else {
                selectedIndex = selectedIndex - 1;
            }
            if (hasAboveSelection && lastIndex == selectedIndex) {
                selectedIndex = selectedIndex - 1;
            }
        } else if (firstHiddenAbove >= 0 && firstHiddenAbove < selectedIndex) {
            selectedIndex = firstHiddenAbove;
        } else {
            selectedIndex = selectedIndex - 1;
        }
        int first = findFirstChoice(currentScreen);
        findLastChoice(currentScreen);
        if (selectedIndex < first) {
            selectedIndex = lastIndex;
        }
        int type2 = entries[selectedIndex * 4 + 2];
        if (type2 <= 99 || type2 >= 200) {
            moveSelectionPrev();
        }
        resetPanels();
        measureItems(currentScreen);
    }

    /**
     * 100 saves the current screen, selection and scroll, then opens screen a; 101 runs command a;
     * 109 opens screen a without saving a way back.
     */
    static void activateSelected() {
        int total = scriptTable[currentScreen].length / 4;
        if (selectedIndex < 0 || selectedIndex >= total) {
            return;
        }
        int[] entries = scriptTable[currentScreen];
        int pos = selectedIndex * 4;
        int a = entries[pos + 1];
        int d = entries[pos + 3];
        switch (entries[pos + 2]) {
            case 100:
                screenStack.push(new Integer(currentScreen));
                screenStack.push(new Integer(selectedIndex));
                screenStack.push(new Integer(drawY));
                pushScreen(a);
                break;
            case 101:
                handleCommand(a);
                break;
            // Checkbox: other checkboxes whose field 3 equals this one's are unchecked, this one
            // is checked and its flag is set, so a group behaves like radio buttons.
            case 102:
                int b = -1;
                for (int i = 0; i <= selectedIndex; i++) {
                    if (scriptTable[currentScreen][(i << 2) + 2] == 102) {
                        b++;
                    }
                }
                int a2 = countEntries(currentScreen);
                int d2 = d;
                if (d2 >= 0) {
                    int activ = 0;
                    for (int i = 0; i < a2; i++) {
                        if (scriptTable[currentScreen][(i << 2) + 2] == 102) {
                            if (scriptTable[currentScreen][(i << 2) + 3] == d2) {
                                checkStates[activ] = 2;
                            }
                            activ++;
                        }
                    }
                }
                checkStates[b] = 1;
                setKeyState(a, 1);
                break;
            case 109:
                pushScreen(a);
                break;
        }
    }

    /**
     * Sets up a screen: touch regions, geometry, top scroll position, soft keys, labels, checkbox
     * states and wrapped text blocks, then measures it and selects the first choice. Screen 0 with
     * sound on starts track 0 or 1 at random unless one of them is playing.
     */
    static void loadScreen(int screen) {
        GameScreen.initRegions(20);
        setupScreen(screen);
        drawY = clipY2;
        int[] entries = scriptTable[currentScreen];
        entryTotal = countEntries(screen);
        if (labels == null || labels.length != entryTotal) {
            labels = new String[entryTotal];
        }
        int choiceCount = 0;
        int listCount = 0;
        rightKey = -1;
        boolean hasActions = false;
        leftKey = -1;
        downKey = -1;
        leftIcon = -1;
        int bW = Math.max(32, levelScript[14]);
        int bH = Math.max(32, levelScript[15]);
        int arrowsY = bH - 0 + 0;
        for (int i = 0; i < entryTotal; i++) {
            int type = entries[(i << 2) + 2];
            switch (type) {
                case 2:
                    getText(entries[(i << 2) + 0]);
                    leftKey = entries[(i << 2) + 1];
                    leftIcon = entries[(i << 2) + 3];
                    GameScreen.addRegion(GameScreen.screenWidth - bW - 2, GameScreen.screenHeight - arrowsY, bW, bH, 1, -7);
                    break;
                case 3:
                    getText(entries[(i << 2) + 0]);
                    rightKey = entries[(i << 2) + 1];
                    downKey = entries[(i << 2) + 3];
                    GameScreen.addRegion(2, GameScreen.screenHeight - arrowsY, bW, bH, 1, -6);
                    break;
                case 102:
                    choiceCount++;
                    // a choice entry also gets its label
                default:
                    labels[i] = getEntryText(screen, i);
                    break;
                case 103:
                case 104:
                case 107:
                case 109:
                    listCount++;
                    break;
                case 108:
                    break;
            }
            if (type > 99 && type < 200 && type > 99 && type < 150) {
                hasActions = true;
            }
        }
        if (choiceCount > 0) {
            if (checkStates == null || checkStates.length != choiceCount) {
                checkStates = new byte[choiceCount];
            }
            int j = 0;
            for (int i = 0; i < entryTotal; i++) {
                if (entries[(i << 2) + 2] == 102) {
                    int b = entries[(i << 2) + 1];
                    checkStates[j] = readKeyState(b);
                    j++;
                }
            }
        }
        if (listCount > 0) {
            itemLists = new String[listCount][];
            int j = 0;
            for (int i = 0; i < entryTotal; i++) {
                int type = entries[(i << 2) + 2];
                switch (type) {
                    case 103:
                    case 109:
                    case 107:
                        itemLists[j] = wrapText(getEntryText(screen, i), GameScreen.fonts[3], contentWidth - 11, 0);
                        j++;
                        break;
                    case 104:
                        int c = entries[(i << 2) + 1];
                        itemLists[j] = buildMessage(c, GameScreen.fonts[3], contentWidth - 11);
                        j++;
                }
            }
        }
        // visibleItemCount is set to the region capacity while measuring and then to the count of
        // regions measureItems added, before any soft key regions follow.
        visibleItemCount = GameScreen.hitRegions.length;
        contentHeight = measureItems(screen);
        visibleItemCount = GameScreen.regionCount;
        if (leftKey == -1 && hasActions) {
            leftKey = 25;
            getText(50);
            leftIcon = 1;
            GameScreen.addRegion(GameScreen.screenWidth - bW - 2, GameScreen.screenHeight - arrowsY, bW, bH, 1, -7);
        }
        if (rightKey == -1 && screenStack.size() > 0) {
            rightKey = 8;
            getText(27);
            downKey = 2;
            GameScreen.addRegion(2, GameScreen.screenHeight - arrowsY, bW, bH, 1, -6);
        }
        selectedIndex = findFirstChoice(screen);
        if (screen == 0 && !isFlagSet(0)) {
            if (getTrackStatus(0) != 0 && getTrackStatus(1) != 0) {
                endAllTracks();
                int d = randomRange(0, 1);
                if (d == 0) {
                    startTrack(0);
                } else {
                    startTrack(1);
                }
            }
        }
    }

    /**
     * Drops the labels and text blocks of the screen being left; leaving screen 21 also clears
     * lastHit.
     */
    static void resetScreen(int screen) {
        switch (screen) {
            case 21:
                lastHit = -1;
                break;
        }
        labels = null;
        itemLists = null;
        entryTotal = 0;
    }

    /**
     * Draws the current screen's entries from drawY down. Only entries overlapping the view are
     * drawn, though the selected entry is always drawn. The pass also records whether selectable
     * entries lie beyond what is drawn for the selection movers.
     */
    static void paintEntries(Graphics g2) {
        if (currentScreen == -1) {
            return;
        }
        int[] entries = scriptTable[currentScreen];
        int currY = drawY;
        int textEntry = 0;
        int choiceEntry = 0;
        hasBelowSelection = false;
        hasAboveSelection = false;
        boolean uiStartedDrawing = false;
        fireHeld = false;
        firstHiddenBelow = -1;
        firstHiddenAbove = -1;
        for (int i = 0; i < entryTotal; i++) {
            int type = entries[(i << 2) + 2];
            if (type >= 0) {
                String s;
                if (labels != null && labels[i] != null) {
                    s = labels[i];
                } else {
                    s = "null";
                }
                g2.setClip(clipX2, clipY2, contentWidth, viewHeight);
                switch (type) {
                    case 1:
                        drawTitle(g2, s, clipY2);
                        break;
                    case 2:
                    case 3:
                        break;
                    case 50:
                        drawLabel(g2, s, clipY2);
                        break;
                    case 51:
                        drawLogo(g2);
                        break;
                    case 52:
                        currY = currY + drawLabel(g2, s, currY);
                        break;
                    case 53:
                        drawHint(g2, null, currY);
                        break;
                    case 103:
                    case 104:
                    case 107:
                    case 109: {
                        String[] arr = itemLists[textEntry];
                        textEntry++;
                        int drawnbar = drawTextBlock(null, arr, currY);
                        int toBarH = currY + drawnbar;
                        int clip2bary = clipY2 + viewHeight;
                        if (toBarH > clipY2 && currY < clip2bary) {
                            drawTextBlock(g2, arr, currY);
                            uiStartedDrawing = true;
                            if (fireHeld && fireCooldown < selectedIndex) {
                                hasAboveSelection = true;
                                firstHiddenAbove = i;
                            }
                        }
                        currY = currY + drawnbar;
                        break;
                    }
                    case 105: {
                        int drawnbar = drawPanel((Graphics) null, (int) difficulty, currY);
                        int toBarH = currY + drawnbar;
                        int clip2bary = clipY2 + viewHeight;
                        if (toBarH > clipY2 && currY < clip2bary) {
                            drawPanel(g2, difficulty, currY);
                            uiStartedDrawing = true;
                            if (fireHeld && fireCooldown < selectedIndex) {
                                hasAboveSelection = true;
                            }
                        }
                        currY = currY + drawnbar;
                        break;
                    }
                    case 108: {
                        int[] bars = costs;
                        int drawnbar = drawPieceRow(null, bars, clipY2);
                        int toBarH = currY + drawnbar;
                        int clip2bary = clipY2 + viewHeight;
                        if (toBarH > clipY2 && currY < clip2bary) {
                            drawPieceRow(g2, bars, clipY2);
                            uiStartedDrawing = true;
                            if (fireHeld && fireCooldown < selectedIndex) {
                                hasAboveSelection = true;
                                firstHiddenAbove = i;
                            }
                        }
                        break;
                    }
                    case 110: {
                        int drawnbar = drawTitleBar((Graphics) null, currY);
                        int toBarH = currY + drawnbar;
                        int clip2bary = clipY2 + viewHeight;
                        if (toBarH > clipY2 && currY < clip2bary) {
                            drawTitleBar(g2, currY);
                            if (fireHeld && fireCooldown < selectedIndex) {
                                hasAboveSelection = true;
                                firstHiddenAbove = i;
                            }
                        }
                        currY = currY + drawnbar;
                        break;
                    }
                    default: {
                        boolean isSelected = i == selectedIndex;
                        int drawnbar;
                        if (type == 102) {
                            drawnbar = drawListItem(null, s, currY, isSelected, choiceEntry);
                        } else {
                            drawnbar = drawButton(null, s, currY, entries[(i << 2) + 3], isSelected, -1);
                        }
                        fireHeld = true;
                        int toBarH = currY + drawnbar;
                        int clip2bary = clipY2 + viewHeight;
                        if (toBarH > clipY2 && currY < clip2bary || isSelected) {
                            if (type == 102) {
                                drawListItem(g2, s, currY, isSelected, choiceEntry);
                                choiceEntry++;
                            } else {
                                int offset = 0;
                                if (currentScreen != 0 && currentScreen != 2 && currentScreen != 7) {
                                    offset = GameScreen.fonts[3].getHeight() + 2 + 2;
                                }
                                if (currY > clipY2 - 1) {
                                    drawButton(g2, s, currY + offset, entries[(i << 2) + 3], isSelected, -1);
                                }
                            }
                            if (uiStartedDrawing && i > selectedIndex) {
                                hasBelowSelection = true;
                                if (firstHiddenBelow < 0) {
                                    firstHiddenBelow = i;
                                }
                            }
                            fireHeld = true;
                            fireCooldown = i;
                        } else if (type == 102) {
                            choiceEntry++;
                        }
                        currY = currY + drawnbar;
                        break;
                    }
                }
            }
        }
    }

    // Pops the scroll offset, the selection and the screen pushed by activateSelected
    static void popState() {
        // Pops in reverse of the push order; loading the screen resets selection and scroll, so
        // both are restored after pushScreen.
        if (!screenStack.empty()) {
            int d = ((Integer) screenStack.pop()).intValue();
            int b = ((Integer) screenStack.pop()).intValue();
            int a = ((Integer) screenStack.pop()).intValue();
            pushScreen(a);
            selectedIndex = b;
            drawY = d;
        }
    }

    /**
     * The old screen is released before currentScreen changes because resetScreen tests the old
     * index.
     */
    static void pushScreen(int i) {
        instance.needsRedraw = true;
        int a2 = i;
        screenLoading = true;
        resetScreen(currentScreen);
        currentScreen = a2;
        loadScreen(a2);
        screenLoading = false;
    }

    /**
     * A stored flag record must be exactly 7 bytes or it is replaced by zeros. Without a store,
     * defaults with option 5 on are written.
     */
    public static void loadFlags() {
        if (recordStoreExists(1)) {
            flags = readRecord(1);
            if (flags.length != 7) {
                flags = new byte[7];
            }
        } else {
            flags[0] = 0;
            flags[1] = 0;
            flags[2] = 0;
            flags[5] = 1;
            flags[3] = 0;
            flags[4] = 0;
            saveFlags();
        }
    }

    public static void saveFlags() {
        writeRecord(1, flags);
    }

    /**
     * Turning on 1, 2 or 5 clears the other two, and turning on 0 clears all three; any other case
     * just stores the value. Values other than 0 and 1 are ignored.
     */
    public static void setFlag(int index, int value) {
        if (index < -1 || index >= flags.length || value != 0 && value != 1) {
            return;
        }
        if (index == 1 && value == 1) {
            flags[1] = 1;
            flags[2] = 0;
            flags[5] = 0;
        } else if (index == 2 && value == 1) {
            flags[1] = 0;
            flags[2] = 1;
            flags[5] = 0;
        } else if (index == 0 && value == 1) {
            flags[1] = 0;
            flags[2] = 0;
            flags[5] = 0;
        } else if (index == 5 && value == 1) {
            flags[1] = 0;
            flags[2] = 0;
            flags[5] = 1;
        } else {
            flags[index] = (byte) value;
        }
    }

    /**
     * Flag 0 is derived: true when none of 1, 2 and 5 is set.
     */
    public static boolean isFlagSet(int index) {
        if (index < -1 || index >= flags.length) {
            return false;
        }
        if (index == 0) {
            return flags[1] == 0 && flags[2] == 0 && flags[5] == 0;
        }
        return flags[index] == 1;
    }

    /**
     * Builds the eleven animation nodes with their images and starts the ones that run from the
     * beginning, such as the ground layers and the figures.
     */
    public void initTables(int index) {
        this.hudSlots = new int[11][];
        this.hudSlots[0] = newTableRow(39, 0);
        this.hudSlots[1] = newTableRow(41, 0);
        this.hudSlots[2] = newTableRow(23, 0);
        this.hudSlots[3] = newTableRow(26, 0);
        this.hudSlots[4] = newTableRow(29, 0);
        this.hudSlots[5] = newTableRow(32, 0);
        this.hudSlots[6] = newTableRow(23, 0);
        this.hudSlots[7] = newTableRow(23, 0);
        this.hudSlots[8] = newTableRow(3, 0);
        this.hudSlots[9] = newTableRow(5, 0);
        this.hudSlots[10] = newTableRow(24, 0);
        enterNode(this.hudSlots[0], 10);
        enterNode(this.hudSlots[2], 6);
        enterNode(this.hudSlots[3], 7);
        enterNode(this.hudSlots[4], 8);
        enterNode(this.hudSlots[5], 9);
        enterNode(this.hudSlots[8], 1);
        enterNode(this.hudSlots[9], 2);
        enterNode(this.hudSlots[10], 5);
    }

    public void layoutSprites(int width, int height) {
        // Side 0 sits 10 pixels past the left edge with its pointer three quarters across its
        // width; side 1 sits 10 pixels past the right edge with its pointer a quarter across.
        for (int i = 0; i < this.slotPos.length; i++) {
            insets[0] = 0;
            insets[1] = 0;
            insets[2] = 0;
            insets[2] = GameScreen.screenHeight - 300;
            if (i == 0) {
                this.slotPos[i][0] = -10;
                this.slotPos[i][2] = (short) (this.slotPos[i][0] + levelScript[244] / 4 * 3);
            } else {
                this.slotPos[i][0] = (short) (GameScreen.screenWidth - levelScript[244] + 10);
                this.slotPos[i][2] = (short) (this.slotPos[i][0] + levelScript[244] / 4);
            }
            // insets[2] is screenHeight - 300, so this works out to screenHeight -
            // levelScript[245] + 26: the item sits 26 pixels below where its height would end at
            // the bottom edge.
            this.slotPos[i][1] = (short) (300 - levelScript[245] + 26 + insets[2]);
        }
        for (int i = 0; i < this.slotPos.length; i++) {
        }
    }

    public static int[] newTableRow(int width, int height) {
        return newEntry(4, width, height);
    }

    /**
     * Creates a node with no sequence or position yet, the given image index and frame; enterNode
     * fills in the first two fields.
     */
    public static int[] newEntry(int size, int msgId, int arg) {
        int[] row = new int[size];
        row[0] = -1;
        row[1] = -1;
        row[2] = msgId;
        row[3] = arg;
        return row;
    }

    /**
     * Draws the water background and the animated bar behind the game screen.
     */
    public void paintFrame(Graphics g) {
        drawWaves(g, (GameScreen.screenWidth - levelScript[184]) / 2, 0, GameScreen.screenHeight);
        drawAnimatedBar(g);
    }
}
