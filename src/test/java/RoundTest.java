/*
 * Drives rounds against the phone through GameHarness, first by key codes and taps, then by
 * calling the game's own methods on boards laid out from strings. startRound walks the menus from
 * the main menu to a running round of the chosen variant and level, and play runs a test body on
 * it and stops the game afterwards. Helpers read live fields (board, cursor, counters) and wait on
 * state numbers: 10 with side 0 is the human's turn, 11 a falling piece and 26 the phone thinking.
 * The rule tests start from ruleBoard and call findMatch, chooseMove, rotateBoard and the fall
 * methods directly on set-up boards.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

/** A round against the phone, driven by keys and taps (jobs), then the board rules on set-up boards. */
public class RoundTest {
    /**
     * Negative key codes as the game receives them; the pause tests pass the character keys '0',
     * '#' and '*' as their char values instead.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;
    /** Full but for (0,4), with no four anywhere even once an 'x' is dropped there. */
    private static final String[] DRAW = {"##oo.x##", "#oxxoox#", "xxooxxoo", "ooxxooxx", "xxooxxoo", "ooxxooxx", "#xooxxo#", "##xxoo##"};

    /**
     * The codes are pressed in order, and only then is the screen compared; a negative screen
     * skips the check, for steps whose next screen depends on the variant or where a round state
     * is awaited instead.
     */
    private static void keys(GameHarness g, int screen, int... codes) {
        for (int k : codes) g.key(k);
        if (screen >= 0) assertEquals("screen", screen, g.screen());
    }

    /** Menu (sound off) [→ Options: warnings on] → Play → name AAA → character → the phone → its character → variant [→ level]. */
    private static GameHarness startRound(int variant, int level, boolean warnings) {
        GameHarness g = GameHarness.startToMenu(false);
        if (warnings) {
            // Down, Down, Fire opens screen 2 for the warnings option.
            keys(g, 2, DOWN, DOWN, FIRE);
            // These keys switch the option and return to the main menu (screen 0); the flag 6
            // check below fails the test before any round starts if warnings did not turn on.
            keys(g, 0, DOWN, DOWN, FIRE, SOFT_L, UP, UP);
            assertTrue("warnings on", (Boolean) g.call("isFlagSet", 6));
        }
        // With no saved player, Play leads straight to the name entry (screen 24).
        keys(g, 24, FIRE);
        // Three Fires keep the first letter for each of the three letters and submit the name,
        // then character 0 is offered on screen 30.
        keys(g, 30, FIRE, FIRE, FIRE);
        // Fire confirms the character and opens the opponent screen (21), and the next Fire its
        // list (23).
        keys(g, 21, FIRE);
        keys(g, 23, FIRE);
        // Row 0 of the opponent list is the phone, whose character screen is 31.
        keys(g, 31, FIRE);
        // Right moves to character 1, because character 0 is already player 1's and would be
        // refused.
        keys(g, 19, RIGHT, FIRE);
        // Only classic (variant 0) goes on to the level screen 16; the other variants start the
        // round directly, so no screen is checked.
        keys(g, variant == 0 ? 16 : -1, row(variant));
        // Levels 2 to 4 sit on rows 0 to 2, so level 3 presses Down once and then Fire; the level
        // is ignored for variants 1 and 2.
        if (variant == 0) keys(g, -1, row(level - 2));
        // States 4 and 6 are treated as the round not yet running; any other state ends the wait.
        g.waitFor("the round to start", () -> g.state() != 4 && g.state() != 6, 10000);
        return g;
    }

    /**
     * Lets a test body be a lambda that throws checked exceptions such as InterruptedException
     * from Thread.sleep.
     */
    private interface Body {
        void run(GameHarness g) throws Exception;
    }

    /** Runs a test body on a started game and always stops the game. */
    private static void play(GameHarness g, Body body) throws Exception {
        // The finally block stops the game even when an assertion fails, so no game thread keeps
        // running into the next test.
        try {
            body.run(g);
        } finally {
            g.stop();
        }
    }

    /** Down to a menu row (from the first one), then Fire. */
    private static int[] row(int n) {
        // n Downs followed by one Fire: row(2) gives {DOWN, DOWN, FIRE} and row(0) just {FIRE}.
        int[] k = new int[n + 1];
        java.util.Arrays.fill(k, DOWN);
        k[n] = FIRE;
        return k;
    }

    /**
     * Indexed [row][column][layer]; layer 0 holds 1 for side 0, 2 for side 1, 0 for an empty cell
     * and a negative value for a blocked corner.
     */
    private static short[][][] board(GameHarness g) {
        return (short[][][]) g.get("board");
    }

    private static int side(GameHarness g) {
        // activeSide is stored as a Byte; the cast unboxes it.
        return (Byte) g.get("activeSide");
    }

    private static int num(GameHarness g, String field) {
        // Going through Number reads Byte, Short and Integer fields alike.
        return ((Number) g.get(field)).intValue();
    }

    /**
     * Turns a pixel x into a board column: with boardX 36 and cellWidth 21, an x of 141 gives (141
     * - 36) / 21 = 5, and integer division maps any x inside a cell to that cell's column.
     */
    private static int col(GameHarness g, String xField) {
        return (num(g, xField) - num(g, "boardX")) / num(g, "cellWidth");
    }

    private static void cursorAt(GameHarness g, String what, int column) {
        // Both parts are needed: the cursor must be in the column and also equal destX, so a
        // cursor still sliding across that column does not count as arrived.
        g.waitFor(what + ": the cursor in column " + column, () -> col(g, "cursorX") == column && g.get("cursorX").equals(g.get("destX")), 3000);
    }

    private static void humanTurn(GameHarness g) {
        // The long limit covers the phone's thinking and its piece's fall before the human's turn
        // comes back.
        g.waitFor("the human's turn (state 10, side 0)", () -> g.state() == 10 && side(g) == 0, 20000);
    }

    private static void moveTo(GameHarness g, int column) {
        // Each key moves the target one column toward the wanted one; the assertion stops the loop
        // with a failure if a key leaves destX unchanged, so an ignored key cannot loop forever.
        while (col(g, "destX") != column) {
            int before = num(g, "destX");
            g.key(col(g, "destX") < column ? RIGHT : LEFT);
            assertNotEquals("the cursor target moved", before, num(g, "destX"));
        }
        // destX changes at once while cursorX is animated toward it, so the wait lets the drawn
        // cursor catch up before the next key.
        cursorAt(g, "moved", column);
    }

    /** Fire drops the human's piece, a second Fire hurries its fall (1 px a frame otherwise); returns once landed. */
    private static void drop(GameHarness g) {
        g.key(FIRE);
        g.waitFor("the piece falling (state 11)", () -> g.state() == 11, 5000);
        fastFall(g);
    }

    private static void fastFall(GameHarness g) {
        g.key(FIRE);
        g.waitFor("the piece to land", () -> g.state() != 11, 10000);
    }

    private static void phoneDrops(GameHarness g) {
        // A Fire during the phone's own fall hurries it the same way as the human's second Fire.
        g.waitFor("the phone's piece falling", () -> g.state() == 11 && side(g) == 1, 20000);
        fastFall(g);
    }

    private static int pieces(short[][][] b) {
        // Only positive codes count as pieces, so corner markers (negative) and empty cells (0)
        // are left out.
        int n = 0;
        for (short[][] row : b) for (short[] cell : row) if (cell[0] > 0) n++;
        return n;
    }

    /** An empty board with pieces "x72 o63" (x = side 0, o = side 1; row, column). */
    private static String[] rows(String pieces) {
        char[][] b = new char[8][];
        // Rows 0 and 7 block two cells at each end and rows 1 and 6 one, giving the board its cut
        // corners; so column 0 and column 7 have only rows 2 to 5.
        for (int r = 0; r < 8; r++) b[r] = (r == 0 || r == 7 ? "##....##" : r == 1 || r == 6 ? "#......#" : "........").toCharArray();
        // Each token is a piece letter, a row digit and a column digit: "x72" puts 'x' at row 7,
        // column 2. An empty string splits into one empty token, which is skipped, so rows("") is
        // an empty board.
        for (String p : pieces.trim().split(" +")) if (!p.isEmpty()) b[p.charAt(1) - '0'][p.charAt(2) - '0'] = p.charAt(0);
        String[] out = new String[8];
        for (int r = 0; r < 8; r++) out[r] = new String(b[r]);
        return out;
    }

    /** Writes layer 0 of the board ('#' keeps the corner marker), then syncs the phone's grid (commitBoard). */
    private static void setBoard(GameHarness g, String... rows) {
        // Writes into the live board array, so the running game sees the pieces; commitBoard then
        // syncs the phone's own grid from it.
        short[][][] b = board(g);
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++) {
                char ch = rows[r].charAt(c);
                // '.' writes 0 and clears a cell, while '#' leaves it untouched so the corner
                // markers keep their own values.
                if (ch != '#') b[r][c][0] = (short) (ch == 'x' ? 1 : ch == 'o' ? 2 : 0);
            }
        g.call("commitBoard");
    }

    private static boolean textIn(GameHarness g, String text, int first, int count) {
        // Compares the text with getText for the ids first to first + count - 1; a null text never
        // matches.
        for (int i = 0; i < count; i++) if (text != null && text.equals(g.call("getText", first + i))) return true;
        return false;
    }

    private static int[][] counters(GameHarness g) {
        return (int[][]) g.get("counters");
    }

    /** Three of side 0 in the bottom row, the fourth dropped by keys in column 5. */
    private static void winByKeys(GameHarness g) {
        // x72 to x74 are one short of four, with o62 and o63 resting on them; a drop in the empty
        // column 5 lands at row 7 and completes x72 to x75.
        humanTurn(g);
        setBoard(g, rows("x72 x73 x74 o62 o63"));
        moveTo(g, 5);
        drop(g);
        g.waitFor("the winning line flashing (state 23)", () -> g.state() == 23, 5000);
    }

    /** From 23 or 15: Fire until the board clears (24), then the results (21). */
    private static void toResults(GameHarness g) {
        // Fire on the flashing line (23) leads to the round message (15), and Fire there clears
        // the board.
        if (g.state() == 23) {
            g.key(FIRE);
            g.waitFor("the round message (state 15)", () -> g.state() == 15, 5000);
        }
        g.key(FIRE);
        // State 24 may already have passed before the first check, so reaching 21 also ends this
        // wait.
        g.waitFor("the board clearing (state 24)", () -> g.state() == 24 || g.state() == 21, 5000);
        g.waitFor("the results (state 21)", () -> g.state() == 21, 20000);
    }

    /**
     * Copies layer 0 into a separate array, since the live board keeps changing while the game
     * runs.
     */
    private static byte[][] codes(short[][][] b) {
        byte[][] out = new byte[8][8];
        for (int r = 0; r < 8; r++) for (int c = 0; c < 8; c++) out[r][c] = (byte) b[r][c][0];
        return out;
    }

    // jobs, by keys and taps

    @Test
    public void eachVariantSetsItsModeAndLevelAndStartsTheRound() throws Exception {
        // Each row is variant, level, expected level and expected countdown: classic keeps -100,
        // variant 1 counts down from 4 drops, and variant 2 draws a random even count checked
        // below.
        for (int[] c : new int[][] {{0, 3, 3, -100}, {1, 0, 3, 4}, {2, 0, 3, 0}}) { // variant (= lastDir), level row, level, countdown
            play(startRound(c[0], c[1], false), g -> {
                assertEquals("lastDir", c[0], num(g, "lastDir"));
                assertEquals("level", c[2], num(g, "level"));
                int st = g.state(), countdown = num(g, "defaultDir");
                // In variants 1 and 2 the phone may start, so its thinking (20) or falling piece
                // (11) is accepted as well as the human's turn (10).
                assertTrue("state 10 or the phone's turn, not " + st, st == 10 || st == 20 || st == 11);
                assertEquals("an empty board", 0, pieces(board(g)));
                if (c[0] == 0) assertEquals("the human starts a first classic round", 0, side(g));
                if (c[0] < 2) assertEquals("turn countdown", c[3], countdown);
                else assertTrue("random: turns after 2/4/6/8 drops, not " + countdown, countdown % 2 == 0 && countdown >= 2 && countdown <= 8);
            });
        }
    }

    @Test
    public void keysMoveTheCursorAndDropIntoTheLowestFreeCell() throws Exception {
        play(startRound(0, 4, false), g -> {
            humanTurn(g);
            // A round starts with the cursor in column 4.
            cursorAt(g, "start", 4);
            keys(g, -1, RIGHT);
            cursorAt(g, "Right", 5);
            keys(g, -1, LEFT, LEFT);
            cursorAt(g, "Left twice", 3);
            // Column 0 has only rows 2 to 5 between its blocked corners, so these four pieces fill
            // it.
            setBoard(g, rows("o20 x30 o40 x50")); // column 0 (4 cells) full
            moveTo(g, 0);
            // Left at column 0 leaves destX where it is.
            g.key(LEFT);
            assertEquals("the cursor stays on the board", 0, col(g, "destX"));
            g.key(FIRE);
            // The state stays 10, so the turn is not used up.
            assertEquals("a drop into a full column is refused", 10, g.state());
            assertEquals(4, pieces(board(g)));
            moveTo(g, 3);
            drop(g);
            assertEquals("side 0's piece at the bottom of column 3", 1, board(g)[7][3][0]);
            // cursor holds the landed piece's row and column.
            assertArrayEquals(new int[] {7, 3}, (int[]) g.get("cursor"));
            phoneDrops(g);
            humanTurn(g);
            moveTo(g, 3);
            // The lowest free cell is found after the phone's move, because the phone may have
            // played in column 3 too.
            int free = 7;
            while (board(g)[free][3][0] != 0) free--;
            drop(g);
            assertArrayEquals("the next piece on the lowest free cell of column 3", new int[] {free, 3}, (int[]) g.get("cursor"));
            assertEquals(1, board(g)[free][3][0]);
        });
    }

    @Test
    public void tapsMoveTheCursorAndDropThePiece() throws Exception {
        play(startRound(0, 4, false), g -> {
            humanTurn(g);
            int x0 = num(g, "boardX"), y0 = num(g, "boardY"), cell = num(g, "cellWidth");
            // Half of boardY is above the board's top edge; the tap lands in the strip over column
            // 6.
            g.tap(x0 + 6 * cell + cell / 2, y0 / 2); // the strip above the board
            cursorAt(g, "tap on the strip", 6);
            g.waitFor("touchActive cleared once the cursor is there", () -> !(Boolean) g.get("canvas.touchActive"), 3000);
            // Each region packs y in the high 16 bits and x in the low 16 bits, with height and
            // width packed the same way: a value of (100 << 16) | 40 means x 40 and y 100.
            int[][] buttons = (int[][]) g.get("canvas.defaultRegions"); // rows 0/1: the arrows, {y|x, h|w, ...}
            for (int i = 0; i < 2; i++) {
                g.tap((short) buttons[i][0] + (short) buttons[i][1] / 2, (buttons[i][0] >> 16) + (buttons[i][1] >> 16) / 2);
                // The first button moves the cursor from 6 to 5 and the second back to 6.
                cursorAt(g, i == 0 ? "left arrow" : "right arrow", 5 + i);
            }
            g.key(LEFT);
            cursorAt(g, "keys after taps", 5);
            // The tap is in column 2, yet the piece falls in column 5 where the cursor is, as the
            // assertion below shows.
            g.tap(x0 + 2 * cell + cell / 2, y0 + 4 * cell); // on the board
            g.waitFor("a tap on the board drops the piece", () -> g.state() == 11, 3000);
            fastFall(g);
            assertEquals("in the cursor's column", 1, board(g)[7][5][0]);
        });
    }

    @Test
    public void thePhoneAnswersAtEachClassicLevel() throws Exception {
        for (int lv = 2; lv <= 4; lv++) {
            int level = lv;
            play(startRound(0, level, false), g -> {
                assertEquals("level", level, num(g, "level"));
                // edgeR is the x of the rightmost column's left edge, the largest cursorX can
                // take.
                int edgeL = num(g, "boardX"), edgeR = num(g, "boardRight") - num(g, "cellWidth");
                // Level 4 plays three moves and the lower levels two.
                for (int move = 0; move < (level == 4 ? 3 : 2); move++) {
                    humanTurn(g);
                    drop(g);
                    byte[][] before = codes(board(g));
                    int count = pieces(board(g));
                    if (move > 0) { // the phone's first answer in a round is a random column; then it thinks
                        // changeState stores 26 before onStateEnter starts the thread
                        g.waitFor("the phone thinking (state 26)", () -> g.state() == 26 && g.get("canvas.loaderThread") != null, 5000);
                        assertEquals("a LoaderThread runs chooseMove", "LoaderThread", g.get("canvas.loaderThread").getClass().getName());
                        // min starts at the right edge and max at the left, so every sample widens
                        // the range.
                        int min = edgeR, max = edgeL;
                        // Samples cursorX every 10 ms while state 26 lasts, for at most 15 s.
                        for (long end = System.currentTimeMillis() + 15000; g.state() == 26 && System.currentTimeMillis() < end; Thread.sleep(10)) {
                            min = Math.min(min, num(g, "cursorX"));
                            max = Math.max(max, num(g, "cursorX"));
                        }
                        assertTrue("the cursor swings to an edge: " + min + ".." + max, min == edgeL || max == edgeR);
                        assertNotEquals("state 26 ends", 26, g.state());
                    }
                    phoneDrops(g);
                    int[] at = (int[]) g.get("cursor");
                    assertEquals("one more piece", count + 1, pieces(board(g)));
                    // Before and after codes of the landing cell are joined in one string, so a
                    // cell that was not empty or a piece of the wrong side fails with both values
                    // shown.
                    assertEquals("the phone's piece into an empty cell", "0>2", before[at[0]][at[1]] + ">" + board(g)[at[0]][at[1]][0]);
                    // The landing cell is on the lowest free cell: either the bottom row or a cell
                    // with a piece under it before the drop.
                    assertTrue("on the lowest free cell", at[0] == 7 || before[at[0] + 1][at[1]] != 0);
                    if (move > 0) assertEquals("in the column chooseMove picked", col(g, "aiMoveX"), at[1]);
                }
                humanTurn(g);
            });
        }
    }

    @Test
    public void fourInARowWinsAndAFullBoardIsADraw() throws Exception {
        play(startRound(0, 4, false), g -> {
            winByKeys(g);
            assertEquals("side 0 won", 0, num(g, "roundWinner"));
            assertEquals("a win counted", 1, counters(g)[0][8]);
            g.key(FIRE);
            g.waitFor("the win message (state 15)", () -> g.state() == 15 && g.get("lastMessage") != null, 5000);
            // frameIds[1] indexed by the winner's character gives the first of its quote ids, and
            // ten ids from there are searched.
            int quotes = ((int[][]) g.get("frameIds"))[1][counters(g)[0][2]];
            assertTrue("a quote of the winner's character", textIn(g, (String) g.get("lastMessage"), quotes, 10));
            toResults(g);
        });
        play(startRound(0, 4, false), d -> {
            humanTurn(d);
            // DRAW leaves only (0,4) empty, and the cursor starts in column 4, so this drop fills
            // the board.
            setBoard(d, DRAW);
            cursorAt(d, "start", 4);
            drop(d);
            d.waitFor("the draw message (state 15)", () -> d.state() == 15 && d.get("lastMessage") != null, 5000);
            assertEquals("a draw", 2, num(d, "roundWinner"));
            // The draw message must be one of the eight texts from id 65540 on.
            assertTrue("a draw text", textIn(d, (String) d.get("lastMessage"), 65540, 8));
            assertEquals("no win counted", 0, counters(d)[0][8] + counters(d)[1][8]);
            toResults(d);
        });
    }

    @Test
    public void theBoardTurnsEveryFourDropsAndPiecesFallToTheNewBottom() throws Exception {
        play(startRound(1, 0, false), g -> {
            // defaultDir is the drops left before the board turns; the loop drops on the human's
            // turns and hurries the phone's falls until it reaches 0.
            while (num(g, "defaultDir") > 0) {
                g.waitFor("a turn", () -> g.state() == 10 && side(g) == 0 || g.state() == 11 && side(g) == 1 || num(g, "defaultDir") == 0, 20000);
                if (g.state() == 10 && side(g) == 0) drop(g);
                else if (g.state() == 11) fastFall(g);
            }
            assertEquals("four drops", 4, num(g, "depth"));
            byte[][] before = codes(board(g));
            String seen = "";
            int last = -1;
            // Appends each new state once, in order, polling every 3 ms for up to 30 s, and stops
            // once state 13 has been seen and left.
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(3)) {
                int st = g.state();
                if (st != last) seen += " " + (last = st);
                if (seen.contains(" 13") && st != 13) break;
            }
            byte[][] after = codes(board(g));
            assertTrue("18 → 12 → 13, seen:" + seen, seen.matches(".* 18 12 13 .*"));
            assertTrue("then the check (14), seen:" + seen, seen.matches(".* 13 (14|9|26|10|20|23|15|25)\\b.*"));
            assertEquals("lines of both sides are checked", 2, num(g, "gameMode"));
            // The lowest playable row of each column: corners make columns 0 and 7 end at row 5
            // and columns 1 and 6 at row 6.
            int[] bottom = {5, 6, 7, 7, 7, 7, 6, 5}; // expected: turned clockwise, each column's pieces stacked on its lowest cell
            byte[][] expected = new byte[8][8];
            for (int c = 0; c < 8; c++)
                for (int i = 7, r = bottom[c]; i >= 0; i--) {
                    byte v = before[7 - c][i]; // turned[i][c] = before[7 - c][i]
                    if (v == 1 || v == 2) expected[r--][c] = v;
                }
            for (int r = 0; r < 8; r++)
                for (int c = 0; c < 8; c++)
                    if (after[r][c] > 0 || expected[r][c] != 0) assertEquals("cell " + r + "," + c + " after the turn", expected[r][c], after[r][c]);
        });
    }

    @Test
    public void anOpenThreeMakesTheMoverWarn() throws Exception {
        play(startRound(0, 4, true), g -> {
            humanTurn(g);
            // The drop in column 4 lands at row 7 and makes x72 to x74, a three open at columns 1
            // and 5.
            setBoard(g, rows("x72 x73 o62 o63"));
            cursorAt(g, "start", 4);
            drop(g);
            g.waitFor("the warning (state 25)", () -> g.state() == 25 && g.get("lastMessage") != null, 5000);
            // frameIds[0] indexed by the mover's character gives the first of twelve warning line
            // ids.
            int lines = ((int[][]) g.get("frameIds"))[0][counters(g)[0][2]];
            assertTrue("a line of the mover's character", textIn(g, (String) g.get("lastMessage"), lines, 12));
            g.key(FIRE);
            g.waitFor("the phone's turn", () -> g.state() != 25 && side(g) == 1, 5000);
        });
    }

    @Test
    public void resultsLeadToTheNextRoundOrTheMenu() throws Exception {
        play(startRound(0, 4, false), g -> {
            // The players' name codes, to check that the next round keeps them.
            int p1 = counters(g)[0][7], p2 = counters(g)[1][7];
            winByKeys(g);
            toResults(g);
            g.key(FIRE);
            g.waitFor("a new round", () -> g.state() != 21, 5000);
            assertArrayEquals("same players", new int[] {p1, p2}, new int[] {counters(g)[0][7], counters(g)[1][7]});
            assertEquals("the loser (the phone) starts", 1, side(g));
            assertEquals("a fresh board", 0, pieces(board(g)));
            // activeLevel holds the row of gridCells used by this pair.
            int row = num(g, "activeLevel");
            assertArrayEquals("the pair's record", new int[] {p1, 1, p2, 0}, ((int[][]) g.get("gridCells"))[row]);
            assertNotNull("records saved", g.call("readRecord", 2));
            phoneDrops(g);
            winByKeys(g);
            toResults(g);
            // Right soft on the results goes to the main menu (screen 0) after the second win.
            keys(g, 0, SOFT_R);
            assertTrue("menu mode", (Boolean) g.get("firstDraw"));
            // Clearing the records in memory and loading them again shows what was saved: two wins
            // for player 1.
            g.call("resetRecords");
            g.call("loadRecord", 2);
            assertArrayEquals("the saved record", new int[] {p1, 2, p2, 0}, ((int[][]) g.get("gridCells"))[row]);
        });
    }

    private static void frozen(GameHarness g, String what, boolean paused) throws InterruptedException {
        // canvas.paused must match; then animFrame is sampled to show whether the fall stands
        // still or goes on.
        assertEquals(what + ": paused", paused, g.get("canvas.paused"));
        int y = num(g, "animFrame");
        // Paused: the frame must be unchanged after 400 ms; running: it must grow within 3 s.
        if (paused) {
            Thread.sleep(400);
            assertEquals(what + ": the fall is frozen", y, num(g, "animFrame"));
        } else {
            g.waitFor(what + ": the fall goes on", () -> num(g, "animFrame") > y, 3000);
        }
    }

    @Test
    public void pauseScoreOverlayAndPauseMenu() throws Exception {
        play(startRound(0, 4, false), g -> {
            humanTurn(g);
            g.key(FIRE);
            g.waitFor("the piece falling", () -> g.state() == 11, 5000);
            // '0' pauses the game and a second '0' resumes it.
            g.key('0');
            frozen(g, "'0'", true);
            g.key('0');
            frozen(g, "'0' again", false);
            // '#' opens the score overlay (selected) and pauses as well.
            g.key('#');
            assertTrue("score overlay", (Boolean) g.get("selected"));
            frozen(g, "'#'", true);
            g.key('#');
            assertFalse("'#' closes it", (Boolean) g.get("selected"));
            frozen(g, "'#' again", false);
            // The right soft key on the overlay closes it and resumes, without opening the pause
            // menu.
            keys(g, -1, '#', SOFT_R);
            assertFalse("-7 closes it", (Boolean) g.get("selected"));
            assertFalse("without the pause menu", (Boolean) g.get("firstDraw"));
            frozen(g, "-7 on the overlay", false);
            // On its own, the right soft key opens the pause menu (screen 7).
            keys(g, 7, SOFT_R);
            frozen(g, "pause menu", true);
            g.key(FIRE); // Resume
            assertFalse("back in play", (Boolean) g.get("firstDraw"));
            frozen(g, "Resume", false);
            assertNull("nothing saved yet", g.call("readRecord", 2));
            // Leaving by the pause menu to the main menu is where the records are saved.
            keys(g, 0, SOFT_R, DOWN, FIRE); // Main menu
            assertNotNull("records saved", g.call("readRecord", 2));
            // Play now shows the player 1 screen (20), because a profile was stored.
            keys(g, 20, FIRE); // Play, with a profile now
            keys(g, 22, FIRE);
            keys(g, 30, FIRE);
            keys(g, 31, FIRE, FIRE, FIRE);
            // Right picks character 1 for the phone, Fire chooses classic, and Fire opens the
            // level screen (16).
            keys(g, 16, RIGHT, FIRE, FIRE);
            g.key(FIRE);
            g.waitFor("the next round runs", () -> g.state() == 10, 5000);
            // The new round must run with both the canvas and the game unpaused.
            assertEquals("unpaused", false, g.get("canvas.paused"));
            assertEquals(false, g.get("paused"));
        });
    }

    @Test
    public void starTogglesTheBoardOverlay() throws Exception {
        play(startRound(0, 4, false), g -> {
            humanTurn(g);
            // A round starts with showHint on, and each '*' flips it.
            assertEquals(true, g.get("showHint"));
            for (boolean on : new boolean[] {false, true}) {
                g.key('*');
                assertEquals(on, g.get("showHint"));
            }
        });
    }

    // rules: the game's methods on set-up boards

    /** The main menu, with an empty board laid out as in a round (21 px cells at 36,69). */
    private static GameHarness ruleBoard() {
        GameHarness g = GameHarness.startToMenu(false);
        // Cells are 21 px square, with the board's top left at 36,69.
        for (String f : new String[] {"cellWidth", "cellHeight", "boardX", "boardY"}) g.set(f, (short) (f.startsWith("cell") ? 21 : f.equals("boardX") ? 36 : 69));
        g.call("initBoard");
        return g;
    }

    /** findMatch(side) as state 14 calls it after a turn of the board (gameMode 2: the argument is the side). */
    private static int line(GameHarness g, int side, String... rows) {
        // A fresh matches vector per call, so the size check counts only this call's lines;
        // findMatch returns the side found or -100.
        setBoard(g, rows);
        g.set("matches", new Vector<Object>());
        g.set("gameMode", (byte) 2);
        return (Byte) g.call("findMatch", (byte) side);
    }

    /**
     * n tokens from (r,c), stepping by (dr,dc): run('x', 4, 1, 0, 1, 4) gives " x41 x42 x43 x44".
     * Rows and columns must stay single digits.
     */
    private static String run(char who, int r, int c, int dr, int dc, int n) {
        String s = "";
        for (int i = 0; i < n; i++) s += " " + who + (r + i * dr) + (c + i * dc);
        return s;
    }

    @Test
    public void clearFindsFourInEveryDirectionForTheRightSide() throws Exception {
        play(ruleBoard(), g -> {
            int[][] fours = { // r, c, dr, dc: rows, columns, both diagonals, inside and at the edges
                {4, 1, 0, 1}, {7, 2, 0, 1}, {4, 4, 0, 1}, {2, 3, 1, 0}, {2, 7, 1, 0}, {2, 1, 1, 1}, {4, 0, 1, 1}, {0, 3, 1, 1},
                {5, 1, -1, 1}, {3, 2, -1, 1}, {7, 4, -1, 1}};
            for (int[] f : fours) {
                // Replacing 'x' with 'o' turns the same line into side 1's, since the digits are
                // left alone.
                String x = run('x', f[0], f[1], f[2], f[3], 4), o = x.replace('x', 'o'), at = x + ":";
                assertEquals(at + " side 0", 0, line(g, 0, rows(x)));
                // One line adds two entries, the side and its cells.
                assertEquals(at + " one line recorded: the side and its cells", 2, ((Vector<?>) g.get("matches")).size());
                assertEquals(at + " not side 1", -100, line(g, 1, rows(x)));
                assertEquals(at + " side 1", 1, line(g, 1, rows(o)));
                assertEquals(at + " not side 0", -100, line(g, 0, rows(o)));
            }
            assertEquals("threes", -100, line(g, 0, rows(run('x', 4, 1, 0, 1, 3) + run('x', 5, 5, 1, 0, 3) + run('x', 2, 0, 1, 1, 3))));
            assertEquals("a four broken by the other side", -100, line(g, 0, rows("x40 x41 o42 x43 x44")));
            assertEquals("five", 0, line(g, 0, rows(run('x', 4, 1, 0, 1, 5))));
            // the warning check (warningSide 11 after a landing with flag 6): an open three through the last piece
            g.set("cursorRow", (byte) 7);
            g.set("cursorCol", (byte) 4);
            g.set("warningSide", (byte) 11);
            // The three x72 to x74 with columns 1 and 5 empty is no four, so -100, but it sets
            // warningSide to 0.
            assertEquals(-100, line(g, 0, rows("x72 x73 x74 o62 o63")));
            assertEquals("an open three warns side 0", 0, num(g, "warningSide"));
            g.set("warningSide", (byte) 11);
            // o75 closes one end, and warningSide keeps 11.
            line(g, 0, rows("x72 x73 x74 o75 o62 o63"));
            assertEquals("a closed three does not", 11, num(g, "warningSide"));
        });
    }

    /** Runs chooseMove as state 26 does, in a LoaderThread, and returns the column of aiMoveX. */
    private static int think(GameHarness g, int level) {
        g.set("level", level);
        g.set("lastDir", (byte) 0);
        // aiMoveX starts at -1, so the column returned is one set by this run.
        g.set("aiMoveX", (short) -1);
        Object canvas = g.get("canvas");
        try {
            // LoaderThread is loaded by the canvas's class loader and built with the canvas;
            // starting it runs chooseMove as in state 26.
            Thread t = (Thread) canvas.getClass().getClassLoader().loadClass("LoaderThread").getConstructor(canvas.getClass()).newInstance(canvas);
            t.start();
            // Waits at most 10 s, then fails if the thread is still running.
            t.join(10000);
            assertFalse("chooseMove ends", t.isAlive());
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        return col(g, "aiMoveX");
    }

    @Test
    public void aFullBoardHasNoMoveAndThePhoneTakesTheLastColumn() throws Exception {
        play(ruleBoard(), g -> {
            String[] full = DRAW.clone();
            // Fills the one open cell (0,4) of DRAW with 'x'.
            full[0] = "##ooxx##";
            assertEquals("no four on the full board", -100, line(g, 0, full));
            assertEquals(-100, line(g, 1, full));
            assertEquals("a full board has no move", false, g.call("canMoveAny"));
            setBoard(g, DRAW);
            assertEquals("one open cell is a move", true, g.call("canMoveAny"));
            // Column 4 still has (0,4) free, while column 3 is full.
            assertEquals(true, g.call("isColumnOpen", 4));
            assertEquals(false, g.call("isColumnOpen", 3));
            assertEquals("the phone plays the last open column", 4, think(g, 4));
        });
    }

    @Test
    public void theBoardTurnsAndPiecesFallToTheNewBottom() throws Exception {
        play(ruleBoard(), g -> {
            for (int dir = 1; dir >= 0; dir--) {
                setBoard(g, rows("x73 o63"));
                // Direction 1 turns clockwise: a cell at before[7 - c][i] goes to [i][c], so x73
                // goes to (3,0) and o63 to (3,1); anticlockwise they go to (4,7) and (4,6).
                g.call("rotateBoard", dir);
                short[][][] b = board(g);
                // clockwise the bottom row becomes the left column, anticlockwise the right one
                int c1 = dir == 1 ? 0 : 7, c2 = dir == 1 ? 1 : 6, r = dir == 1 ? 3 : 4;
                assertEquals("turned " + dir, "1 2", b[r][c1][0] + " " + b[r][c2][0]);
                assertEquals("the corners stay blocked", "-1 -2", b[7][0][0] + " " + b[0][7][0]);
                g.call("computeFalls");
                // Layer 5 holds the fall in pixels: clockwise, x falls from row 3 to row 5 in
                // column 0, 2 × 21 = 42; anticlockwise from row 4 to row 5 in column 7, 21.
                assertEquals("falls over the empty cells below", dir == 1 ? 42 : 21, board(g)[r][c1][5]);
                g.set("gap", (short) 2);
                // advanceFalls is called until it returns false; 200 frames is the limit before
                // the test fails.
                for (int frames = 0; (Boolean) g.call("advanceFalls"); ) assertTrue("the fall ends", ++frames < 200);
                b = board(g);
                // Column 0 or 7 ends at row 5 and column 1 or 6 at row 6, where the two pieces
                // must come to rest.
                assertEquals("each piece on its column's lowest cell", "1 2", b[5][c1][0] + " " + b[6][c2][0]);
                assertEquals("nothing else moved", 2, pieces(b));
            }
        });
    }

    @Test
    public void thePhoneTakesItsWinAndBlocksTheHumansThree() throws Exception {
        play(ruleBoard(), g -> {
            // The phone's o72 to o74 are completed by a drop at row 7 of column 5, while the x
            // three in row 6 cannot be finished yet.
            setBoard(g, rows("o72 o73 o74 x62 x63 x64"));
            assertEquals("completes its own three rather than block", 5, think(g, 4));
            for (int level = 2; level <= 4; level++) {
                // The human's x three in row 7 is blocked at column 5.
                setBoard(g, rows("x72 x73 x74 o62 o63"));
                assertEquals("blocks the open three, level " + level, 5, think(g, level));
                // x30 to x50 stand in column 0, whose top playable cell is row 2, so the phone
                // must drop there.
                setBoard(g, rows("x30 x40 x50 o62 o72 o74"));
                assertEquals("blocks the column of three, level " + level, 0, think(g, level));
            }
        });
    }
}
