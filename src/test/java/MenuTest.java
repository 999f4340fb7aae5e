/*
 * Each test drives a fresh GameMidlet through GameHarness, usually via startToMenu, which answers
 * the sound question first. It then sends keys, taps or drags and reads the game's fields by name
 * (currentScreen, selectedIndex, checkStates, flags) or calls its methods (readRecord, getText,
 * setFlag) to check the outcome. Every test stops its harness in a finally block, so the next
 * start gets new game statics. Tests that call start(false) keep the in-memory RMS and so check
 * what a restart reads back. The helpers at the end wrap those reads, send raw key presses that
 * skip the frame wait, turn the display and make drags paced by game frames.
 */
import static org.junit.Assert.*;

import java.io.File;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Menus (J3), options (J4), help and About (J5/J6), the sound question (J2), exit (J26), orientation (J27) and
 * the text groups. Screen numbers are GameMidlet.currentScreen; rows are indexes into scriptTable[screen].
 * Tap points are where the rows are drawn on the 240x320 screen: main menu row i at y 46+19(i-1), Help list
 * row i at y 65+19(i-2), soft-key icons in the bottom corners.
 */
public class MenuTest {
    /**
     * Key codes as the emulator hands them to the canvas: negative for the directions, fire and
     * the two soft keys.
     */
    private static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Tap points on the soft-key icons in the bottom corners of the 240x320 screen.
     */
    private static final int BOTTOM_LEFT_X = 17, BOTTOM_RIGHT_X = 223, CORNER_Y = 308;

    @Test
    public void keysMoveTheHighlightOpenRowsAndGoBack() {
        GameHarness g = GameHarness.startToMenu(false);
        try {
            assertEquals("Play is highlighted first", 1, sel(g));
            g.key(UP);
            assertEquals("Up on the first row stays there", 1, sel(g));
            // Six Downs from row 1 would reach row 7, so ending on 6 shows the highlight stopping
            // at Exit.
            keys(g, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
            assertEquals("Down stops on the last row (Exit)", 6, sel(g));
            // Two Ups from Exit land on row 4, Help.
            keys(g, UP, UP);
            assertEquals(4, sel(g));
            g.key(FIRE);
            assertEquals("Fire on Help opens the Help list", 3, g.screen());
            // This Down moves only the Help list's highlight; going back must still restore the
            // main menu's row 4.
            g.key(DOWN);
            g.key(RIGHT_SOFT);
            assertEquals("the right soft key goes back", 0, g.screen());
            assertEquals("back restores the highlighted row", 4, sel(g));
            g.key(RIGHT_SOFT);
            assertEquals("back on the main menu does nothing", 0, g.screen());
            g.key(LEFT_SOFT);
            assertEquals("the left soft key selects", 3, g.screen());
            // The Help list opens with row 2, its first topic, highlighted, and that topic is
            // screen 14.
            g.key(LEFT_SOFT);
            assertEquals("the left soft key opens the first Help topic", 14, g.screen());
            g.key(RIGHT_SOFT);
            assertEquals(3, g.screen());
            assertEquals(2, sel(g));
        } finally {
            g.stop();
        }
    }

    @Test
    public void tapsSelectThenOpenRowsAndTheCornersActAsSoftKeys() {
        GameHarness g = GameHarness.startToMenu(false);
        try {
            // Main menu row 4 is drawn from y 46+19*3 = 103, so y 112 falls on Help.
            g.tap(120, 112);
            assertEquals("the first tap only selects Help", 4, sel(g));
            assertEquals(0, g.screen());
            g.tap(120, 112);
            assertEquals("the second tap opens it", 3, g.screen());
            // Help row 3 is drawn from y 65+19*1 = 84, so y 93 falls on Controls.
            g.tap(120, 93);
            assertEquals("Controls is selected", 3, sel(g));
            g.tap(BOTTOM_LEFT_X, CORNER_Y);
            assertEquals("the bottom-left corner is the left soft key (select)", 32, g.screen());

            // The Controls text is longer than the view: a slow drag scrolls it, clamped to its ends.
            int top = (Integer) g.get("clipY2");
            int end = top + (Integer) g.get("viewHeight") - (Integer) g.get("contentHeight");
            assertTrue("the Controls help is longer than the view", end < top);
            // Both assertions expect drawY to stop exactly at an end, so the scroll is clamped
            // there.
            slowDrag(g, 200, 80);
            assertEquals("dragging up scrolls to the end of the text", end, g.get("drawY"));
            slowDrag(g, 80, 200);
            assertEquals("dragging down scrolls back to the top", top, g.get("drawY"));

            g.tap(BOTTOM_RIGHT_X, CORNER_Y);
            assertEquals("the bottom-right corner is the right soft key (back)", 3, g.screen());
            assertEquals(3, sel(g));
            // y 131 is on Help row 5, drawn from 65+19*3 = 122.
            g.drag(120, 93, 120, 131);
            assertEquals("dragging onto another row selects it", 5, sel(g));
            assertEquals("but does not open it", 3, g.screen());
            g.tap(120, 131);
            assertEquals("a tap on the selected row opens it", 15, g.screen());
            // Two backs: topic 15 to the Help list, then the Help list to the main menu.
            g.tap(BOTTOM_RIGHT_X, CORNER_Y);
            g.tap(BOTTOM_RIGHT_X, CORNER_Y);
            assertEquals(0, g.screen());
        } finally {
            g.stop();
        }
    }

    @Test
    public void everyHelpTopicShowsItsTextAndAboutShowsTheVersion() throws Exception {
        // Topics in Help-list order, for rows 2 to 9. A text id holds the group in its high 16
        // bits and the index in its low 16 bits, so 65655 = 1<<16 | 119 is GAME 119 and 131072 =
        // 2<<16 is POINTER 0.
        int[] topics = {14, 32, 33, 15, 34, 35, 36, 13};
        int[][] texts = {{65655}, {65644, 65645, 65646, 65647}, {65636}, {41}, {65639}, {65638}, {65637}, {131072}};
        GameHarness g = GameHarness.startToMenu(false);
        try {
            keys(g, DOWN, DOWN, DOWN, FIRE);
            assertEquals(3, g.screen());
            // Copied because opening a topic rewrites labels; the topic's title is then checked
            // against the row label kept here.
            String[] rowLabels = ((String[]) g.get("labels")).clone();
            Font font = ((Font[]) g.get("canvas.fonts"))[3];
            // Every wrapped line must fit this width in the panel's font, checked below line by
            // line.
            int width = (Integer) g.get("contentWidth") - 11;
            for (int i = 0; i < topics.length; i++) {
                assertEquals(2 + i, sel(g));
                g.key(FIRE);
                assertEquals("Help row " + (2 + i), topics[i], g.screen());
                assertEquals("the topic's title is its row label", rowLabels[2 + i], ((String[]) g.get("labels"))[1]);
                String[] lines = ((String[][]) g.get("itemLists"))[0];
                StringBuilder expected = new StringBuilder();
                // The expected texts and the shown lines are both whitespace-normalised, so only
                // the words count, not where the lines break.
                for (int id : texts[i]) expected.append(text(g, id)).append(' ');
                assertFalse(norm(expected.toString()).isEmpty());
                assertEquals("screen " + topics[i] + " shows its whole text", norm(expected.toString()), norm(String.join(" ", lines)));
                for (String line : lines)
                    assertTrue("line wider than the panel: " + line, font.stringWidth(line) <= width);
                g.key(RIGHT_SOFT);
                assertEquals("back returns to the Help list", 3, g.screen());
                assertEquals("on the same row", 2 + i, sel(g));
                g.key(DOWN);
            }
            // Back restores main menu row 4, so one Down reaches row 5, About.
            g.key(RIGHT_SOFT);
            keys(g, DOWN, FIRE);
            assertEquals("About", 5, g.screen());
            String version = XPathFactory.newInstance().newXPath().evaluate("/project/version",
                    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("pom.xml")));
            String[] about = ((String[][]) g.get("itemLists"))[0];
            // The last line comes from the MIDlet-Version manifest entry, which buildJar fills
            // from the pom's project version.
            assertEquals("About ends with MIDlet-Version", version, about[about.length - 1]);
            assertTrue(String.join("|", about).contains(text(g, 0)));
            g.key(RIGHT_SOFT);
            assertEquals(0, g.screen());
        } finally {
            g.stop();
        }
    }

    @Test
    public void optionsAreChosenWithFireSavedWithLeftSoftAndCancelledWithRightSoft() {
        GameHarness g = GameHarness.startToMenu(false);
        try {
            // Rows 1 to 3 lead to Options. In checkStates, 1 marks a ticked row and 2 an unticked
            // one.
            keys(g, DOWN, DOWN, FIRE);
            assertEquals("Options", 2, g.screen());
            assertArrayEquals("sound off and warnings off are ticked", new byte[] {1, 2, 2, 1}, checks(g));
            keys(g, DOWN, FIRE);
            assertArrayEquals("sound on replaces sound off", new byte[] {2, 1, 2, 1}, checks(g));
            g.key(DOWN);
            // The highlight moves from row 3 to row 5, so row 4 is not selectable.
            assertEquals("Down skips the warnings heading", 5, sel(g));
            g.key(FIRE);
            assertArrayEquals(new byte[] {2, 1, 1, 2}, checks(g));
            g.key(LEFT_SOFT);
            assertEquals(0, g.screen());
            // Record 1 holds the seven flags; saving writes flags 5 and 6 and nothing else.
            assertArrayEquals("sound on (flag 5) and warnings on (flag 6) are stored", new byte[] {0, 0, 0, 0, 0, 1, 1}, rms1(g));

            // start stops the previous harness itself, so after this reassignment the finally
            // block has only the new one left to stop.
            g = GameHarness.start(false);
            waitScreen(g, 8);
            // Answering sound on writes flag 5 again; the warnings flag saved earlier survives the
            // restart.
            g.key(LEFT_SOFT);
            keys(g, DOWN, DOWN, FIRE);
            assertArrayEquals("the saved choice is shown after a restart", new byte[] {2, 1, 1, 2}, checks(g));
            // Options opens with row 2, Sound off, highlighted, so Fire ticks it at once.
            g.key(FIRE);
            assertEquals("Sound off", 2, sel(g));
            assertTrue("the choice acts at once in memory", isFlagSet(g, 0));
            g.key(RIGHT_SOFT);
            assertEquals("cancel goes back", 0, g.screen());
            assertTrue("cancel restores the saved flags", isFlagSet(g, 5) && isFlagSet(g, 6) && !isFlagSet(g, 0));
            assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 1, 1}, rms1(g));
        } finally {
            g.stop();
        }
    }

    @Test
    public void soundFlagsExcludeEachOtherAndABadRecordMeansSoundOff() {
        // start(true) without waiting for the menu: the flag methods are called directly, outside
        // any screen.
        GameHarness g = GameHarness.start(true);
        try {
            g.call("setFlag", 1, 1);
            assertArrayEquals("music only clears the others", new byte[] {0, 1, 0, 0, 0, 0, 0}, flags(g));
            // Flag 0 is not stored as its own byte here: it reads as set only when no sound flag
            // is set.
            assertFalse("sound off is derived: not while music plays", isFlagSet(g, 0));
            g.call("setFlag", 2, 1);
            assertArrayEquals(new byte[] {0, 0, 1, 0, 0, 0, 0}, flags(g));
            // setKeyState and readKeyState act on option rows, not flag indexes; a row reads 1
            // when chosen and 2 when not.
            g.call("setKeyState", 7, 1);
            assertArrayEquals("the Sound on row sets flag 5 alone", new byte[] {0, 0, 0, 0, 0, 1, 0}, flags(g));
            assertEquals(1, ((Byte) g.call("readKeyState", 7)).intValue());
            assertEquals(2, ((Byte) g.call("readKeyState", 0)).intValue());
            g.call("setKeyState", 8, 1);
            g.call("setKeyState", 0, 1);
            assertArrayEquals("Sound off clears 1, 2 and 5 and leaves the warnings", new byte[] {0, 0, 0, 0, 0, 0, 1}, flags(g));
            assertTrue(isFlagSet(g, 0));
            assertEquals(1, ((Byte) g.call("readKeyState", 0)).intValue());
            assertEquals(1, ((Byte) g.call("readKeyState", 8)).intValue());
            // Row 8 sets flag 6 and row 9 reads as unchosen while flag 6 is set; the next lines
            // show that choosing row 9 clears flag 6.
            assertEquals(2, ((Byte) g.call("readKeyState", 9)).intValue());
            g.call("setKeyState", 9, 0);
            assertTrue("a row set to 'not chosen' changes nothing", isFlagSet(g, 6));
            g.call("setKeyState", 9, 1);
            assertFalse(isFlagSet(g, 6));
            // 2 is not a flag value and 7 is past the seven flags, so both calls leave every flag
            // at 0.
            g.call("setFlag", 5, 2);
            g.call("setFlag", 7, 1);
            assertArrayEquals("bad values and indexes are ignored", new byte[7], flags(g));
            assertFalse(isFlagSet(g, 7));

            // Three bytes where seven are read, so loadFlags must reject the record rather than
            // read past its end.
            g.call("writeRecord", 1, new byte[] {1, 1, 1});
            g.call("loadFlags");
            assertArrayEquals("a stored record of the wrong size gives all flags off", new byte[7], flags(g));
        } finally {
            g.stop();
        }
    }

    @Test
    public void theSoundQuestionIsAskedAtEveryStartAndItsAnswerIsSaved() {
        GameHarness g = GameHarness.start(true);
        try {
            // waitScreen, unlike screen() alone, also waits until the question's text has been
            // filled in.
            waitScreen(g, 8);
            assertEquals(norm(text(g, 26)), norm(String.join(" ", ((String[][]) g.get("itemLists"))[0])));
            // The record already holds sound on before any answer, so the first start writes a
            // default.
            assertArrayEquals("the first start stores sound on", new byte[] {0, 0, 0, 0, 0, 1, 0}, rms1(g));
            g.key(FIRE);
            assertEquals("Fire does not answer", 8, g.screen());
            g.key(RIGHT_SOFT);
            assertEquals(0, g.screen());
            assertArrayEquals("the right soft key stores sound off", new byte[7], rms1(g));

            g = GameHarness.start(false);
            waitScreen(g, 8);
            // Flag 0 shows the sound-off answer from the previous start, loaded before the
            // question is asked again.
            assertTrue("the saved answer is loaded before the question", isFlagSet(g, 0));
            g.key(LEFT_SOFT);
            assertEquals(0, g.screen());
            assertTrue(isFlagSet(g, 5));
            assertArrayEquals("the left soft key stores sound on", new byte[] {0, 0, 0, 0, 0, 1, 0}, rms1(g));
        } finally {
            g.stop();
        }
    }

    @Test
    public void exitSavesTheNamesAndDestroysTheMidlet() {
        GameHarness g = GameHarness.startToMenu(false);
        try {
            // Record store 4 must not exist yet, so the check after exit shows that exit wrote it.
            assertFalse((Boolean) g.call("recordStoreExists", 4));
            keys(g, DOWN, DOWN, DOWN, DOWN, DOWN);
            assertEquals(6, sel(g));
            press(g, FIRE); // not g.key: its wait for three frames crawls once the MIDlet is gone
            // Both halves are needed: destroyed is the game's own flag, and a null context shows
            // the emulator has dropped the MIDlet.
            g.waitFor("notifyDestroyed and the emulator dropping the MIDlet", () -> (Boolean) g.get("destroyed")
                    && MIDletBridge.getMIDletContext((MIDlet) g.get("instance")) == null, 5000);
            assertEquals(3, g.state());
            assertTrue("the player names are stored (RECSTR4)", (Boolean) g.call("recordStoreExists", 4));
        } finally {
            g.stop();
        }
    }

    @Test
    public void landscapeBlocksTheMenuUntilPortraitAndALandscapeStartOnlyOffersExit() {
        // Taken before any turn; the portrait rectangle is put back in both finally blocks so
        // later tests start upright.
        J2SEDeviceDisplay device = device();
        Rectangle portrait = device.getDisplayRectangle();
        GameHarness g = GameHarness.startToMenu(false);
        try {
            // 320x240 is the same screen on its side, which the game treats as landscape.
            turn(g, device, new Rectangle(0, 0, 320, 240));
            g.waitFor("text 72", () -> g.get("canvas.messageLines") != null, 5000);
            assertEquals(norm(text(g, 72)), norm(String.join(" ", (String[]) g.get("canvas.messageLines"))));
            g.key(DOWN);
            assertEquals("keys are blocked", 1, sel(g));
            turn(g, device, portrait);
            g.key(DOWN);
            assertEquals("back in portrait the game waits paused", 1, sel(g));
            // Key code 48 is MIDP's KEY_NUM0; here it resumes the paused game.
            g.key(48);
            g.key(DOWN);
            assertEquals("after resuming the menu works", 2, sel(g));
        } finally {
            device.setDisplayRectangle(portrait);
            g.stop();
        }

        // The device is turned before the start, so the canvas is 320 wide from its first frame.
        device.setDisplayRectangle(new Rectangle(0, 0, 320, 240));
        GameHarness l = null;
        try {
            l = GameHarness.start(true);
            // A copy that is never reassigned, so the lambdas below can capture it while l stays
            // assignable.
            GameHarness game = l;
            assertEquals(320, ((Canvas) l.get("canvas")).getWidth());
            l.waitFor("text 73", () -> game.get("canvas.messageLines") != null, 15000);
            assertEquals(norm(text(l, 73)), norm(String.join(" ", (String[]) l.get("canvas.messageLines"))));
            // KEY_NUM5 here; the wait shows that any key ends the game from this message.
            press(l, 53);
            l.waitFor("any key to exit", () -> (Boolean) game.get("destroyed"), 5000);
        } finally {
            device.setDisplayRectangle(portrait);
            if (l != null) l.stop();
        }
    }

    @Test
    public void textsAreFoundByGroupAndIndexAndEndWithTheirGroup() {
        GameHarness g = GameHarness.startToMenu(false);
        try {
            MIDlet midlet = (MIDlet) g.get("instance");
            // Ids with group 0 are MAIN texts; text 0 must equal the manifest's MIDlet-Name.
            assertEquals("MAIN 0 is the game's name", midlet.getAppProperty("MIDlet-Name"), text(g, 0));
            assertFalse("MAIN 53, the loading text", text(g, 53).isEmpty());
            assertFalse("MAIN 73, its last text", text(g, 73).isEmpty());
            // An index past a group's last text, a group that never loads and a negative id each
            // give an empty string rather than an exception.
            assertEquals("past the end of MAIN", "", text(g, 74));
            assertFalse("GAME 119, help text", text(g, 1 << 16 | 119).isEmpty());
            assertFalse("GAME 128, its last text", text(g, 1 << 16 | 128).isEmpty());
            assertEquals("past the end of GAME", "", text(g, 1 << 16 | 129));
            assertFalse("POINTER 1, its last text", text(g, 2 << 16 | 1).isEmpty());
            assertNotEquals(text(g, 0), text(g, 2 << 16));
            assertEquals("past the end of POINTER", "", text(g, 2 << 16 | 2));
            assertEquals("group 3 is never loaded", "", text(g, 3 << 16));
            assertEquals("no such group", "", text(g, -1));
        } finally {
            g.stop();
        }
    }

    private static void keys(GameHarness g, int... codes) {
        for (int code : codes) g.key(code);
    }

    private static int sel(GameHarness g) {
        return (Integer) g.get("selectedIndex");
    }

    private static byte[] checks(GameHarness g) {
        return (byte[]) g.get("checkStates");
    }

    private static byte[] flags(GameHarness g) {
        return (byte[]) g.get("flags");
    }

    /**
     * Record 1, the seven flag bytes as last saved, read back through the game's own method.
     */
    private static byte[] rms1(GameHarness g) {
        return (byte[]) g.call("readRecord", 1);
    }

    private static boolean isFlagSet(GameHarness g, int index) {
        return (Boolean) g.call("isFlagSet", index);
    }

    private static String text(GameHarness g, int id) {
        return (String) g.call("getText", id);
    }

    /**
     * Runs of whitespace, newlines included, become one space and the ends are trimmed, so wrapped
     * and unwrapped text compare equal.
     */
    private static String norm(String s) {
        return s.replaceAll("\\s+", " ").trim();
    }

    private static void waitScreen(GameHarness g, int screen) {
        // pushScreen sets currentScreen before loadScreen fills the screen, and screenLoading while it does
        g.waitFor("screen " + screen, () -> g.screen() == screen && !(Boolean) g.get("screenLoading"), 15000);
    }

    /**
     * Looked up from the game's current MIDlet on every call, so it follows a restart.
     */
    private static DisplayAccess display(GameHarness g) {
        return MIDletBridge.getMIDletAccess((MIDlet) g.get("instance")).getDisplayAccess();
    }

    /** A key press and release through the emulator, as GameHarness.key does, without waiting for frames. */
    private static void press(GameHarness g, int code) {
        DisplayAccess display = display(g);
        display.keyPressed(code);
        display.keyReleased(code);
    }

    /** The device the harness made (it exists once a game has been started in this JVM). */
    private static J2SEDeviceDisplay device() {
        // DeviceFactory gets its device from the harness's first start, so a throwaway start and
        // stop creates it when no test has run yet.
        if (DeviceFactory.getDevice() == null) GameHarness.start(true).stop();
        return (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
    }

    /** Turns the phone as MicroEmulator's resize does: new display size, then DisplayAccess.sizeChanged. */
    private static void turn(GameHarness g, J2SEDeviceDisplay device, Rectangle size) {
        // The new size must be in place before sizeChanged, because the canvas reads its width and
        // height from the device.
        device.setDisplayRectangle(size);
        display(g).sizeChanged();
    }

    /**
     * Counts changes of the stamp the game loop writes at the end of each frame, failing if n
     * frames take more than 10 s.
     */
    private static void frames(GameHarness g, int n) {
        long last = (Long) g.get("canvas.lastFrameTime"), deadline = System.currentTimeMillis() + 10000;
        for (int seen = 0; seen < n; ) {
            assertTrue("the game loop stopped", System.currentTimeMillis() < deadline);
            long now = (Long) g.get("canvas.lastFrameTime");
            if (now != last) {
                seen++;
                last = now;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A finger drag at x 120 that lasts a few frames, as on a phone (a release resets the pending drag). */
    private static void slowDrag(GameHarness g, int fromY, int toY) {
        // Each pointer event is followed by two frames, so the game handles press, moves and
        // release in separate frames; the midpoint of 200 and 80 is a move to 140.
        DisplayAccess display = display(g);
        display.pointerPressed(120, fromY);
        frames(g, 2);
        display.pointerDragged(120, (fromY + toY) / 2);
        frames(g, 2);
        display.pointerDragged(120, toY);
        frames(g, 2);
        display.pointerReleased(120, toY);
        frames(g, 2);
    }
}
