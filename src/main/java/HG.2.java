import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class HG extends MIDlet implements CommandListener, PlayerListener {
    static short[][] iconTable = new short[][]{{24, 2, 6}, {27, 3, 7}, {30, 4, 8}, {33, 5, 9}};
    public short selectedIndex2 = -1;
    static boolean paused2 = false;
    public short animTick = 0;
    public short animY = 0;
    public short level2;
    public short lives = 0;
    public short coins = 0;
    public short[][][] board;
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
    public byte dirMode = 1;
    public byte defaultDir = 4;
    public byte homeDir = defaultDir;
    public byte gameMode = 0;
    public byte cursorLeft = -1;
    public static char[] lineBreakChars = new char[]{'\n', ' '};
    public static char[] dateSeparators = new char[]{'-', ':', '/', '.'};
    public static char[] punctuationChars = new char[]{',', '?', ';', '!'};
    public static final Random random = new Random();
    int menuIndex = -1;
    static int menuState = 0;
    static byte langMode = 0;
    static String defaultBundleName = "";
    static String[][] langTable = null;
    static String bundleName = "";
    public static int[] insets = new int[3];
    public static int emptyMarker = 99;
    public static short[] boardCells = new short[196];
    public static short[] columnHeights = new short[14];
    public int depth;
    boolean active = true;
    int lastMove;
    static GameScreen canvas = null;
    static HG instance = null;

    public void resetTurn() {
        int side = 0;

        // A cursorLeft of -1 starts a fresh round with a random first side when lastDir is not 0,
        // and redraws slot 5 for both sides in the range 30-50.
        if (this.cursorLeft == -1) {
            if (this.lastDir != 0) {
                side = randomRange(0, 1);
            }

            this.counters[0][5] = (short)randomRange(30, 50);
            this.counters[1][5] = (short)randomRange(30, 50);
        } else if (this.cursorLeft == 0) {
            side = 1;
        } else if (this.cursorLeft == 1) {
            side = 0;
        }

        // A cursorLeft of 2 keeps the current activeSide and slot 0 values; every other path marks
        // one side 0 and the other 1.
        if (this.cursorLeft != 2) {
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

        // The override is consumed here, so the next call falls back to the fresh-round branch.
        this.cursorLeft = -1;
        this.counters[0][6] = -1;
        this.counters[1][6] = -1;
    }

    public void toggleTurn() {
        // An activeSide of -1 or any other value is left unchanged.
        if (this.activeSide == 0) {
            this.activeSide = 1;
        } else if (this.activeSide == 1) {
            this.activeSide = 0;
        }
    }

    /**
     * Writes field 0 of the three cells around each of the four corners: topValue for rows 0 and
     * 1, bottomValue for rows 6 and 7.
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

    public void initBoard() {
        instance.resetBoard();

        this.board = new short[8][8][7];
        int cellIndex = 0;

        // Field 2 receives a counter that advances for every field, not for every cell, so it goes
        // up in steps of 7: cell (0,0) gets 0, cell (0,1) gets 7, cell (1,0) gets 56.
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

        // Runs after the fill loop, which would otherwise reset the corner markers to zero.
        this.setEdgeValues(this.board, -2, -1);
    }

    /**
     * Any argument other than 0 or 1 leaves every cell of the new board at zero before the edge
     * markers are set.
     */
    public short[][][] rotateBoard(int clockwise) {
        short[][][] rotated = new short[8][8][7];
        if (clockwise == 1) {
            for(int row = 0; row < 8; ++row) {
                for(int col = 0; col < 8; ++col) {
                    // Turning the board also shifts each cell's field 1 by 3 modulo
                    // levelScript[251]; the other direction subtracts 3, so the two rotations undo
                    // each other.
                    rotated[col][row][1] = (short)((this.board[7 - row][col][1] + 3) % levelScript[251]);
                    rotated[col][row][0] = this.board[7 - row][col][0];
                    // Screen positions are rebuilt from boardX/boardY instead of being copied,
                    // because a cell's row and column trade places in a rotation.
                    rotated[col][row][3] = (short)(this.boardX + row * this.cellHeight);
                    rotated[col][row][4] = (short)(this.boardY + col * this.cellWidth);
                }
            }
        } else if (clockwise == 0) {
            for(int row = 0; row < 8; ++row) {
                for(int col = 0; col < 8; ++col) {
                    short frame = (short)((this.board[row][7 - col][1] - 3) % levelScript[251]);
                    // Java's % keeps the sign of the dividend, so a negative remainder is wrapped
                    // back into range by adding levelScript[251] once.
                    rotated[col][row][1] = (short)(frame < 0 ? levelScript[251] + frame : frame);
                    rotated[col][row][0] = this.board[row][7 - col][0];
                    rotated[col][row][3] = (short)(this.boardX + row * this.cellHeight);
                    rotated[col][row][4] = (short)(this.boardY + col * this.cellWidth);
                }
            }
        }

        this.board = rotated;
        // The fixed edge markers are reapplied after the copy, so the twelve corner cells keep -2
        // on the top rows and -1 on the bottom rows whatever the turn moved there.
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

    public void setNextStep(short step) {
        if (step != this.prevCellWidth) {
            this.gap = (short)(step + 1);
        }
    }

    public short greatestDivisor(short start, short value) {
        short result;
        // Counts down from start to the first value that divides value, stopping at 1; start 9
        // with value 20 gives 5. Start must be positive, or the loop never reaches 1.
        for(result = start; value % result != 0 && result != 1; --result) {
        }

        return result;
    }

    public void placeTarget() {
        this.targetRow = (short)(this.boardX + this.boardWidth / 2);
        // When the active side's slot 7 is anything but emptyMarker, the target stays at the
        // board's centre and direction keeps its earlier value.
        if (instance.counters[instance.activeSide][7] != emptyMarker) {
            this.destX = this.targetRow;
            this.cursorCol = (byte)this.toColumn(this.targetRow);
            if (this.lastDir != 0) {
                this.active = false;
            }
        } else {
            if (this.active) {
                int column;
                if (this.dirMode == 1) {
                    // dirMode picks the column band: 1 the left columns 0-2, 0 the right columns
                    // 5-7, any other value the middle columns 2-5.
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
        // The jump curve is indexed by the cursor's offset from boardX in units of 3 pixels; an
        // offset of 60 reads jumpCurve[20].
        this.frameIndex = (short)(0 + jumpCurve[curveIndex]);
        this.animFrame = this.frameIndex;
        this.divisor = 9;
        this.speed = 1;
        // The per-step movement must divide cellWidth evenly so a slide lands on a cell boundary;
        // with cellWidth 20 the divisor drops from 9 to 5.
        if (this.cellWidth % this.divisor != 0) {
            this.divisor = this.greatestDivisor(this.divisor, this.cellWidth);
        }

        this.gap = 1;
        // A gap of 1 divides any height, so this branch never runs as written.
        if (this.cellHeight % this.gap != 0) {
            this.gap = this.greatestDivisor(this.divisor, this.cellWidth);
        }

        this.fillValue = (short)randomInt(levelScript[251] - 1);
    }

    public void applyDirectionMode() {
        if (this.lastDir == 1) {
            this.defaultDir = 4;
            this.dirMode = 1;
        } else if (this.lastDir == 0) {
            // lastDir 0 stores -100 and -50, far outside the values the other branches use; any
            // lastDir outside 0-2 keeps both fields as they were.
            this.defaultDir = -100;
            this.dirMode = -50;
        } else if (this.lastDir == 2) {
            this.dirMode = (byte)(randomInt(100) % 2);
            // Gives one of 2, 4, 6 or 8.
            this.defaultDir = (byte)(randomRange(1, 4) * 2);
        }

        this.homeDir = this.defaultDir;
    }

    public void resetGame2() {
        this.depth = 0;

        this.applyDirectionMode();
        this.mode = (byte)randomInt(levelScript[191] - 1);
        this.boardWidth = (short)(levelScript[224] - 2);
        this.boardHeight = (short)(levelScript[224] - 2);
        // The board is square and split into 8 cells; integer division drops the remainder, so a
        // size of 170 gives 168 and 21-pixel cells with no spare pixels.
        this.cellWidth = (short)((levelScript[224] - 2) / 8);
        this.cellHeight = (short)((levelScript[224] - 2) / 8);
        this.prevCellWidth = (short)(this.cellHeight + 0);
        this.boardX = (short)((GameScreen.screenWidth - levelScript[184]) / 2 - 27 + insets[0] + levelScript[226] + 1);
        this.boardY = (short)(28 + insets[1] + levelScript[227] + 0);
        // boardX must be set before placeTarget, which positions the target relative to it.
        this.boardRight = (short)(this.boardX + this.boardWidth);
        this.placeTarget();
        this.animTick = 0;
        this.animY = (short)(GameScreen.screenHeight - levelScript[375]);
        this.level2 = 0;
        this.lives = 0;
        this.coins = 0;
    }

    /**
     * A missing resource is reported as NullPointerException, never as a null return, so callers
     * can handle a missing file in the same catch as a read error.
     */
    public static DataInputStream openResource(String path) throws NullPointerException {
        DataInputStream stream = null;

        try {
            // Resolves through the running MIDlet's class, so instance must already be set.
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
        text.length();
        int lineWidth = 0;
        int lineCount = 0;
        String line = "";
        String result = "";

        // Each pass takes one word ending in the first newline or space, with that separator kept
        // on the word.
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
            // A word ending in whitespace also uses up the width of one space on the line.
            if (word.trim().length() != word.length()) {
                spaceWidth = font.charWidth(' ');
            }

            // Widths must stay strictly below maxWidth; a line already holding a newline is closed
            // rather than extended.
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
                // A word wider than the whole line is cut into pieces, at a date separator first,
                // then at punctuation, and otherwise at the last character that fits.
                if (wordWidth > maxWidth) {
                    while (0 < word.length() - 1) {
                        int startWidth = lineWidth;
                        boolean found = false;

                        for (int pos = 0; lineWidth + font.charWidth(word.charAt(pos)) < maxWidth && pos < word.length(); ++pos) {
                            lineWidth += font.charWidth(word.charAt(pos));

                            for (int k = 0; k < dateSeparators.length; ++k) {
                                if (dateSeparators[k] == word.charAt(pos)) {
                                    // The cut goes just after the separator: splitPos - 1 is used
                                    // below, so position 3 gives a cut after index 3.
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

        // lineCount is the number of breaks counted, so the array holds one more line than that.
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

            // Each line is trimmed, so leading and trailing spaces left by the breaks do not reach
            // the caller.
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

    public static final int randomRange(int low, int high) {
        if (high == low) {
            return low;
        } else {
            // Reversed bounds are swapped, so randomRange(5, 2) behaves like randomRange(2, 5).
            if (high < low) {
                int swap = low;
                low = high;
                high = swap;
            }

            // Masking with Integer.MAX_VALUE clears the sign bit so the modulo is never negative;
            // the result lies in [low, high] inclusive, e.g. (30, 50) gives one of 21 values.
            return low + (random.nextInt() & Integer.MAX_VALUE) % (high - low + 1);
        }
    }

    public static final int randomInt(int bound) {
        // A bound of zero or below returns 0 instead of failing on a modulo by zero; otherwise the
        // result lies in [0, bound - 1].
        return bound <= 0 ? 0 : (random.nextInt() & Integer.MAX_VALUE) % bound;
    }

    public int[] loadIntTable() {
        int[] values = null;

        try {
            DataInputStream stream = new DataInputStream(openResource("c"));
            // The first int is both the entry count and the value kept in menuIndex. A missing or
            // short file yields null or a partly filled array.
            this.menuIndex = stream.readInt();
            values = new int[this.menuIndex];

            for(int index = 0; index < this.menuIndex; ++index) {
                values[index] = stream.readInt();
            }
        } catch (Exception e) {
        }

        return values;
    }

    public static Font[] loadFonts() {
        // Every slot starts as the default font, so a missing or short "f" file still gives four
        // usable fonts.
        Font[] fonts = new Font[4];

        for(int index = 0; index < 4; ++index) {
            fonts[index] = Font.getDefaultFont();
        }

        try {
            DataInputStream stream = new DataInputStream(openResource("f"));
            short count = stream.readShort();

            // A count above 4 runs off the array, and the exception ends the loop with the earlier
            // entries kept.
            for(int index = 0; index < count; ++index) {
                short flags = stream.readShort();
                int face = 0;
                int size = 0;
                int style = 0;
                // Bits map to the MIDP constants: bit 0 face 32 and bit 2 face 64 (else 0), bit 4
                // size 8 and bit 5 size 16 (else 0), bits 6-8 add style 1, 2 and 4.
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

        return fonts;
    }

    public static final boolean recordStoreExists(int storeId) {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore("RECSTR" + storeId, false);
        } catch (Exception e) {
            return false;
        }

        // Opening without create succeeds only if the store exists, so reaching this point means
        // true even if closing then fails.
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
                // Removes the single record before deleting the whole store; failures are ignored.
                if (store.getNumRecords() == 1) {
                    store.deleteRecord(1);
                }

                store.closeRecordStore();
                RecordStore.deleteRecordStore("RECSTR" + storeId);
            } catch (Exception e) {
            }
        }
    }

    public static final byte[] readRecord(int storeId) {
        // Status: 0 when record 1 was read, -1 when the store or record is missing or unreadable.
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

    public static final int writeRecord(int storeId, byte[] data) {
        menuState = 0;
        RecordStore store = null;
        boolean placeholderAdded = false;

        try {
            store = RecordStore.openRecordStore("RECSTR" + storeId, true);
            if (store.getNumRecords() < 1) {
                // A one-byte placeholder creates record 1 so setRecord has a target; setRecord
                // replaces it once there is room.
                store.addRecord(data, 0, 1);
                placeholderAdded = true;
            }

            // Twice the data length must be free, otherwise nothing is written and -2 is returned;
            // a null array fails here and is reported as -1.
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
                // Layout: one byte skipped, a mode byte, then a length-prefixed default bundle
                // name, and in mode 3 a counted list of length-prefixed key and bundle-name pairs.
                stream.read();
                langMode = (byte)stream.read();
                // Lengths are read as signed bytes, so a value above 127 turns negative and the
                // array allocation fails into the -1 path.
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

    public static int selectLocalized(String languageCode) {
        int status = 0;
        // Mode 0 means no localization and skips the group check; modes 1 and 2 use the file's
        // default bundle name or the given code; mode 3 looks the code up in the table.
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

                // The first matching key wins; with no match, bundleName keeps its earlier value.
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
}
