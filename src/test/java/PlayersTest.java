import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

/**
 * Players and records (screens 20-31, 9-11, 18, 28, 37): making, choosing and deleting players, two players on one
 * phone, and the head-to-head records table. Keys: Up -1, Down -2, Left -3, Right -4, Fire -5, soft keys -6 / -7.
 */
public class PlayersTest {
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;
    private static final int AI = 524288; // emptyMarker: the phone as opponent
    private static final int A = code(0, 0, 1), B = code(1, 0, 0), C = code(2, 0, 0), D = code(3, 0, 0);
    private GameHarness h;

    @After
    public void stopGame() {
        if (h != null) h.stop();
    }

    /** Job: make a player by keys (screens 24 and 30); the name is stored and survives a restart. */
    @Test
    public void makesAPlayerByKeysThatSurvivesARestart() {
        h = GameHarness.startToMenu(false);
        key(FIRE); // Play, no players yet
        expect(24);
        key(RSOFT); // back (command 38) with no players: main menu
        expect(0);
        key(FIRE);
        expect(24);
        key(DOWN); // A -> Z (wraps)
        key(FIRE); // next letter
        key(UP, UP, RIGHT, LEFT, UP); // second letter D; Right/Left move the cursor
        key(RIGHT, UP, UP, DOWN); // third letter B
        assertArrayEquals(new int[] {25, 3, 1}, (int[]) h.get("costs"));
        assertEquals(-1, palette()[0][0]); // not stored before the character is confirmed
        key(FIRE); // submit on the last letter
        expect(30);
        key(RIGHT, RIGHT, LEFT); // characters 1, 2, 1
        assertEquals(1, ((Byte) h.get("difficulty")).intValue());
        key(FIRE);
        expect(21);
        int zdb = code(25, 3, 1);
        assertEquals(zdb, palette()[0][0]);
        assertEquals(-1, palette()[1][0]);
        assertEquals(zdb, counters()[0][7]);
        assertEquals(1, counters()[0][2]); // character 1 for player 1
        restart();
        assertEquals(zdb, palette()[0][0]);
        assertEquals(-1, palette()[1][0]);
        key(FIRE); // Play with a saved player: the player 1 screen, not the name entry
        expect(20);
    }

    /** Job and rule: a taken name shows screen 10 and is not stored twice; a new name goes on. */
    @Test
    public void aTakenNameIsRefusedAndANewOneAccepted() {
        h = GameHarness.startToMenu(false);
        key(FIRE);
        expect(24);
        newPlayer(1, 0, 0, 0);
        key(RSOFT); // opponent screen -> player 1 screen
        expect(20);
        key(DOWN, FIRE); // new player
        expect(24);
        enterName(1, 0, 0);
        expect(10);
        assertEquals(1, used(palette()));
        key(RSOFT); // back to the screen before the name entry
        expect(20);
        key(DOWN, FIRE);
        expect(24);
        key(RSOFT); // back (command 38) with a player stored: player 1 screen
        expect(20);
        key(DOWN, FIRE);
        expect(24);
        enterName(2, 0, 0);
        expect(30);
        key(FIRE);
        expect(21);
        assertArrayEquals(new int[] {B, C, -1, -1}, names());
    }

    /** Job: with four players a fifth is refused (screen 26 for player 1, 27 for the opponent). */
    @Test
    public void aFifthPlayerIsRefused() {
        h = GameHarness.startToMenu(false);
        key(FIRE);
        expect(24);
        for (int i = 1; i <= 4; i++) {
            newPlayer(i, 0, 0, 0);
            key(RSOFT);
            expect(20);
            key(DOWN, FIRE);
            expect(i < 4 ? 24 : 26);
        }
        assertArrayEquals(new int[] {B, C, D, code(4, 0, 0)}, names());
        key(LSOFT); // choose an existing player instead
        expect(22);
        key(FIRE);
        expect(30);
        key(FIRE);
        expect(21);
        key(DOWN, FIRE); // new opponent
        expect(27);
        key(LSOFT);
        expect(23);
        assertEquals(4, used(palette()));
    }

    /** Job: pick a saved player as player 1 (screen 20 -> 22 -> 30 -> 21). */
    @Test
    public void picksASavedPlayerAsPlayerOne() {
        seed(new int[] {A, B, -1, -1});
        key(FIRE);
        expect(20);
        key(FIRE); // choose
        expect(22);
        key(DOWN, FIRE); // the second name
        expect(30);
        assertEquals(B, counters()[0][7]);
        key(RIGHT, FIRE);
        expect(21);
        assertEquals(B, counters()[0][7]);
        assertEquals(1, counters()[0][2]);
        assertArrayEquals(new int[] {A, B, -1, -1}, names());
    }

    /** Job: the opponent is the phone (row 0, "AI") or a saved player; player 1's character is refused on screen 31. */
    @Test
    public void choosesThePhoneOrASavedPlayerAsOpponent() {
        seed(new int[] {A, B, -1, -1});
        key(FIRE);
        expect(20);
        key(FIRE);
        expect(22);
        key(FIRE); // A, character 0
        expect(30);
        key(FIRE);
        expect(21);
        key(FIRE); // choose opponent
        expect(23);
        int[][] colMap = (int[][]) h.get("colMap");
        assertEquals(AI, colMap[0][0]);
        assertEquals(B, colMap[1][0]);
        assertEquals(-1, colMap[2][0]);
        key(FIRE); // row 0: the phone
        expect(31);
        assertEquals(AI, counters()[1][7]);
        key(LEFT); // character 0, taken by player 1
        assertEquals(0, ((Byte) h.get("difficulty")).intValue());
        key(FIRE);
        assertEquals(31, h.screen());
        key(RSOFT);
        expect(23);
        key(DOWN, FIRE); // B
        expect(31);
        assertEquals(B, counters()[1][7]);
        key(FIRE, LSOFT); // still refused, by either key
        assertEquals(31, h.screen());
        key(RIGHT, FIRE);
        expect(19);
        assertEquals(1, counters()[1][2]);
        assertEquals(0, counters()[0][2]);
    }

    /** Job: two players made on one phone play a round with the same keys until player 1 has four in column 4. */
    @Test
    public void twoPlayersOnOnePhonePlayARound() {
        h = GameHarness.startToMenu(false);
        key(FIRE);
        expect(24);
        newPlayer(1, 0, 0, 0); // B, character 0
        key(DOWN, FIRE); // new opponent
        expect(25);
        key(RSOFT); // back (command 39)
        expect(21);
        key(DOWN, FIRE);
        expect(25);
        enterName(2, 0, 0); // C
        expect(31);
        key(FIRE); // character 1
        expect(19);
        assertArrayEquals(new int[] {B, C, -1, -1}, names());
        key(FIRE); // classic: two humans start at once
        h.waitFor("the first turn", () -> h.state() == 10, 5000);
        assertEquals(0, side());
        for (int move = 0; move < 7; move++) {
            int side = move % 2;
            assertEquals(side, side());
            if (side == 1) {
                key(LEFT);
                h.waitFor("the selector on column 3", () -> h.get("cursorX").equals(h.get("destX")), 5000);
            }
            key(FIRE);
            assertEquals(11, h.state());
            key(FIRE); // fast fall
            if (move < 6) h.waitFor("the other side's turn", () -> h.state() == 10 && side() != side, 8000);
        }
        h.waitFor("the winning line (state 23)", () -> h.state() == 23, 8000);
        short[][][] board = (short[][][]) h.get("board");
        assertEquals(4, count(board, 4, 1));
        assertEquals(3, count(board, 3, 2));
        assertEquals(0, ((Byte) h.get("roundWinner")).intValue());
        assertEquals(1, counters()[0][8]);
        assertNull(h.get("canvas.loaderThread"));
        key(FIRE);
        h.waitFor("the winner's words (state 15)", () -> h.state() == 15, 5000);
        key(FIRE);
        h.waitFor("the results (state 21)", () -> h.state() == 21, 10000);
        key(RSOFT); // save and go to the main menu
        expect(0);
        assertArrayEquals(new int[] {B, 1, C, 0}, records()[0]);
        restart();
        assertArrayEquals(new int[] {B, 1, C, 0}, records()[0]);
    }

    /** Job: delete a player on screen 22: its name and all its records go, the others stay, also after a restart. */
    @Test
    public void deletesAPlayerWithAllItsRecords() {
        seed(new int[] {A, B, C, -1}, row(A, 1, B, 2), row(B, 3, C, 4), row(A, 5, AI, 6), row(C, 7, A, 8));
        key(FIRE);
        expect(20);
        key(FIRE);
        expect(22);
        key(DOWN, LSOFT); // B
        expect(29);
        key(LSOFT);
        expect(24);
        assertArrayEquals(new int[] {A, C, -1, -1}, names());
        int[][] left = {row(A, 5, AI, 6), row(C, 7, A, 8), row(-1, -1, -1, -1), row(-1, -1, -1, -1), row(-1, -1, -1, -1), row(-1, -1, -1, -1)};
        assertArrayEquals(left, records());
        key(RSOFT); // command 38: player 1 screen
        expect(20);
        key(RSOFT); // main menu
        expect(0);
        key(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE); // Exit (command 2) saves the names
        restart();
        assertArrayEquals(left, records());
        assertArrayEquals(new int[] {A, C, -1, -1}, names());
    }

    /** Rule (the mend of command 34): deleting on screen 23 an opponent listed before player 1 removes that opponent's records. */
    @Test
    public void deletingAnOpponentBeforePlayerOneRemovesThatOpponentsRecords() {
        seed(new int[] {A, B, C, D}, row(C, 1, A, 2), row(B, 3, D, 4), row(C, 5, AI, 6), row(A, 7, B, 8), row(D, 9, C, 10));
        toOpponentList(2); // player 1 = C; the list shows AI, A, B, D
        key(DOWN, LSOFT); // A
        expect(29);
        key(LSOFT);
        expect(25);
        assertArrayEquals(new int[] {B, C, D, -1}, names());
        assertArrayEquals(new int[][] {row(B, 3, D, 4), row(C, 5, AI, 6), row(D, 9, C, 10), row(-1, -1, -1, -1),
                row(-1, -1, -1, -1), row(-1, -1, -1, -1)}, records());
    }

    /**
     * Rule: deleting on screen 23 removes the chosen opponent and never player 1, also after an earlier deletion there
     * (player 1 moved up the list) and after a new opponent's name was typed and abandoned on screen 25.
     */
    @Test
    public void anOpponentDeletionNeverRemovesPlayerOne() {
        seed(new int[] {A, B, C, D}, row(C, 1, D, 2), row(B, 3, C, 4));
        toOpponentList(2); // player 1 = C
        key(DOWN, LSOFT, LSOFT); // delete A
        expect(25);
        key(RSOFT); // command 39: opponent screen
        expect(21);
        key(FIRE);
        expect(23); // AI, B, D
        key(DOWN, DOWN, LSOFT, LSOFT); // delete D
        expect(25);
        assertArrayEquals("deleting D removed another player", new int[] {B, C, -1, -1}, names());
        assertArrayEquals(new int[][] {row(B, 3, C, 4), row(-1, -1, -1, -1)}, Arrays.copyOf(records(), 2));

        seed(new int[] {A, B, C, -1}, row(A, 1, B, 2), row(A, 3, C, 4));
        toOpponentList(0); // player 1 = A; the list shows AI, B, C
        key(RSOFT);
        expect(21);
        key(DOWN, FIRE); // a new opponent D is typed, then abandoned
        expect(25);
        enterName(3, 0, 0);
        expect(31);
        key(RSOFT);
        expect(25);
        key(RSOFT);
        expect(21);
        key(FIRE);
        expect(23);
        key(DOWN, LSOFT, LSOFT); // delete B
        expect(25);
        assertArrayEquals("deleting B removed another player", new int[] {A, C, -1, -1}, names());
        assertArrayEquals(new int[][] {row(A, 3, C, 4), row(-1, -1, -1, -1)}, Arrays.copyOf(records(), 2));
    }

    /**
     * Rule: after the opponent list was seen with four players and one was deleted on screen 22, a new opponent can
     * still be made (today colMap is stale and the confirm on screen 31 throws in the game thread: "the game loop ran").
     */
    @Test
    public void aNewOpponentAfterADeletionOnThePlayerList() {
        seed(new int[] {A, B, C, D});
        toOpponentList(0); // the list (AI, B, C, D) fills colMap
        key(RSOFT);
        expect(21);
        key(RSOFT);
        expect(20);
        key(FIRE);
        expect(22);
        key(DOWN, LSOFT, LSOFT); // delete B
        expect(24);
        key(RSOFT); // command 38: player 1 screen
        expect(20);
        key(FIRE);
        expect(22);
        key(FIRE); // A
        expect(30);
        key(FIRE);
        expect(21);
        key(DOWN, FIRE); // new opponent
        expect(25);
        enterName(4, 0, 0); // E
        expect(31);
        key(FIRE);
        expect(19);
        assertArrayEquals(new int[] {A, C, D, code(4, 0, 0)}, names());
        assertEquals(code(4, 0, 0), counters()[1][7]);
    }

    /** Job: the records screen (9, or 18 when empty) shows the wins, keeps them over a restart, and reset clears them. */
    @Test
    public void recordsScreenShowsKeepsAndResets() {
        seed(new int[] {A, B, -1, -1}, row(A, 3, B, 1), row(B, 2, AI, 0));
        restart();
        key(DOWN, FIRE); // Records
        expect(9);
        assertArrayEquals(new int[][] {row(A, 3, B, 1), row(B, 2, AI, 0)}, Arrays.copyOf(records(), 2));
        java.awt.image.BufferedImage before = h.screenshot();
        records()[0][1] = 7;
        assertFalse("the wins are not drawn", same(before, h.screenshot()));
        records()[0][1] = 3;
        key(LSOFT);
        expect(11);
        key(LSOFT); // reset
        expect(37);
        assertEquals(0, h.call("countRecords"));
        key(RSOFT);
        expect(0);
        restart();
        assertEquals(0, h.call("countRecords"));
        key(DOWN, FIRE);
        expect(18);
        // drawn one row further up, the second row takes the place of the first, which is above the panel then
        h.stop(); // no frame paints in between
        h.set("gridCells", new int[][] {row(A, 3, B, 1), row(B, 2, AI, 0)});
        short[] label = (short[]) h.get("canvas.itemData"); // item 5: the rank label of the last row drawn
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        int top = (Integer) h.get("clipY2");
        h.call("drawRanking", g, 0, top);
        int first = label[51];
        h.call("drawRanking", g, 1, top);
        h.call("drawRanking", g, 1, top - (label[51] - first));
        assertEquals(first, label[51]);
    }

    /** Job: with six pairs stored a new pair gets screen 28, whose left soft key frees the pair with the fewest wins. */
    @Test
    public void aFullRecordsTableFreesThePairWithFewestWins() {
        seed(new int[] {A, B, C, D}, row(A, 2, B, 2), row(A, 1, C, 1), row(A, 3, D, 0), row(B, 0, C, 5), row(B, 1, AI, 2),
                row(C, 4, AI, 1));
        key(FIRE);
        expect(20);
        key(FIRE);
        expect(22);
        key(FIRE); // A
        expect(30);
        key(FIRE);
        expect(21);
        key(FIRE);
        expect(23);
        key(FIRE); // the phone: A vs AI is a new pair
        expect(31);
        key(FIRE);
        expect(28);
        key(LSOFT);
        expect(19);
        int[][] rec = records();
        assertArrayEquals(row(-1, -1, -1, -1), rec[1]); // A,C: 2 wins in all
        assertArrayEquals(row(A, 2, B, 2), rec[0]);
        assertArrayEquals(row(C, 4, AI, 1), rec[5]);
        key(FIRE); // classic -> the phone's level
        expect(16);
        key(FIRE);
        h.waitFor("the new pair in the freed row", () -> records()[1][0] == A, 5000); // matchRecord(true) at round start
        assertArrayEquals(row(A, 0, AI, 0), records()[1]);
    }

    /** Rule: a pair's row is found whichever way round it is stored, and storing writes the wins back to the same row. */
    @Test
    public void recordsAreMatchedInEitherOrder() {
        h = GameHarness.startToMenu(false);
        h.set("gridCells", new int[][] {row(C, 1, D, 1), row(B, 5, A, 2), row(-1, -1, -1, -1), row(-1, -1, -1, -1),
                row(-1, -1, -1, -1), row(-1, -1, -1, -1)});
        int[][] counters = counters();
        counters[0][7] = A;
        counters[1][7] = B;
        assertEquals(true, h.call("matchRecord", false)); // stored as B,A: the wins go to the right sides
        assertEquals(2, counters[0][8]);
        assertEquals(5, counters[1][8]);
        assertEquals(1, h.get("activeLevel"));
        counters[0][8]++;
        h.call("storeCurrentRecord");
        assertEquals(true, h.call("matchRecord", true));
        assertEquals(3, counters[0][8]);
        assertEquals(5, counters[1][8]);
        assertEquals(1, h.get("activeLevel"));
        assertEquals(-1, records()[2][0]); // no second row for the pair
        counters[0][7] = D; // D,C stored as C,D
        counters[1][7] = C;
        assertEquals(true, h.call("matchRecord", true));
        assertEquals(0, h.get("activeLevel"));
        assertEquals(-1, records()[2][0]);
        counters[0][7] = A; // a new pair takes the first free row
        counters[1][7] = AI;
        assertEquals(true, h.call("matchRecord", true));
        assertArrayEquals(row(A, 0, AI, 0), records()[2]);
    }

    // ---- helpers ----

    private static int code(int a, int b, int c) {
        return a + (b << 8) + (c << 16);
    }

    private static int[] row(int n1, int w1, int n2, int w2) {
        return new int[] {n1, w1, n2, w2};
    }

    private void key(int... codes) {
        for (int c : codes) h.key(c);
    }

    private void expect(int screen) {
        h.waitFor("screen " + screen, () -> h.screen() == screen, 5000);
    }

    private void restart() {
        h = GameHarness.start(false);
        h.waitFor("the sound question (screen 8)", () -> h.screen() == 8, 15000);
        key(RSOFT);
        expect(0);
    }

    /** Saved players and records as a previous session would leave them (in memory and in RMS), on the main menu. */
    private void seed(int[] names, int[]... rows) {
        h = GameHarness.startToMenu(false);
        int[][] p = new int[4][2];
        for (int i = 0; i < 4; i++) p[i][0] = names[i];
        int[][] g = new int[6][];
        for (int i = 0; i < 6; i++) g[i] = i < rows.length ? rows[i].clone() : row(-1, -1, -1, -1);
        h.set("colorPalette1", p);
        h.set("gridCells", g);
        h.call("saveRecord", 4);
        h.call("saveRecord", 2);
    }

    /** Typing a name on screen 24/25: Up raises a letter, Fire goes on and submits on the last one. */
    private void enterName(int... letters) {
        for (int l : letters) {
            for (int i = 0; i < l; i++) key(UP);
            key(FIRE);
        }
    }

    /** From the name entry (24): a name of three letters and the first free character, to the opponent screen. */
    private void newPlayer(int a, int b, int c, int rights) {
        enterName(a, b, c);
        expect(30);
        for (int i = 0; i < rights; i++) key(RIGHT);
        key(FIRE);
        expect(21);
    }

    /** Main menu -> player 1 = the saved player at index p (character as offered) -> opponent list (23). */
    private void toOpponentList(int p) {
        key(FIRE);
        expect(20);
        key(FIRE);
        expect(22);
        for (int i = 0; i < p; i++) key(DOWN);
        key(FIRE);
        expect(30);
        key(FIRE);
        expect(21);
        key(FIRE);
        expect(23);
    }

    private int[][] palette() {
        return (int[][]) h.get("colorPalette1");
    }

    private int[] names() {
        int[][] p = palette();
        return new int[] {p[0][0], p[1][0], p[2][0], p[3][0]};
    }

    private int side() {
        return ((Number) h.get("activeSide")).intValue();
    }

    private int[][] records() {
        return (int[][]) h.get("gridCells");
    }

    private int[][] counters() {
        return (int[][]) h.get("counters");
    }

    private static int used(int[][] rows) {
        int n = 0;
        for (int[] r : rows) if (r[0] != -1) n++;
        return n;
    }

    private static int count(short[][][] board, int col, int piece) {
        int n = 0;
        for (int r = 0; r < 8; r++) if (board[r][col][0] == piece) n++;
        return n;
    }

    private static boolean same(java.awt.image.BufferedImage a, java.awt.image.BufferedImage b) {
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++)
                if (a.getRGB(x, y) != b.getRGB(x, y)) return false;
        return true;
    }
}
