/*
 * Runs the game's full-screen MIDP canvas as a loop that reads input, advances a numbered state
 * machine and repaints about ten times a second. Key events are recorded in 20 key slots and
 * turned into per-action states through keyMap, so game logic asks isKeyPressed for action ids
 * instead of raw key codes. Touch input is matched against packed rectangle tables (defaultRegions
 * for in-game buttons, hitRegions for menu rows) and turned into the same key codes keyPressed
 * accepts. Every state change goes through changeState, which runs onStateExit for the old state
 * and onStateEnter for the new one, while most game rules are delegated to GameMidlet through the
 * shared game reference and its static fields. A small per-item layout table drives clipped,
 * aligned and scrolling text drawing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas implements Runnable {
    /**
     * Holds the LoaderThread started each time state 26 is entered; a new thread is created on
     * every entry.
     */
    Thread loaderThread = null;
    GameMidlet game;
    /**
     * run() loops while this is true; once it turns false, the loop ends and fresh presses are
     * demoted to held.
     */
    boolean running = true;
    /**
     * Stops updateState in run(), but processInput still runs every frame so the pause can be
     * toggled off again.
     */
    boolean paused = false;
    /**
     * Set when a pause happened while menu mode (firstDraw) was showing, so resumeGame returns to
     * the menu instead of to play.
     */
    boolean suspended = false;
    /**
     * Stamped at the end of every run() frame; the next frame measures its elapsed time from it
     * and state 6 compares it with game.lastTick.
     */
    long lastFrameTime;
    Thread runThread = null;
    /**
     * Static and updated by the constructor and sizeChanged; every layout helper reads these two
     * sizes.
     */
    static int screenWidth = 0;
    static int screenHeight = 0;
    static int[] palette;
    static Font[] fonts;
    /**
     * Throttle stamp for splash states 1 and 2: a new image loads only 3000 ms after it, and 0
     * means load at once.
     */
    static long lastActionTime = 0;
    static Image pageImage = null;
    static Image logoImage = null;
    /**
     * Next splash image number; paint also uses it as an offset into palette for the splash
     * background.
     */
    static int loadIndex = 0;
    static boolean imageLoaded = false;
    static boolean germanLocale = false;
    /**
     * State 28 hands paint, pointer presses and input to this object instead of the game.
     */
    static SubScreen subScreen = null;
    /**
     * Set by an outside module, never by the game; command 5 runs it after entering state 28.
     */
    static PendingAction pendingAction = null;
    /**
     * True while a resize after startup leaves the screen wider than tall; keys are ignored and
     * paint shows only a message until a portrait size returns.
     */
    static boolean sizeBlocked = false;
    /**
     * Set only when the canvas starts wider than tall and never cleared in this file; any press or
     * key then closes the app.
     */
    static boolean orientationLocked = false;
    /**
     * Cached wrapped message for the blocked screen; null tells paint to build it on the next
     * frame.
     */
    static String[] messageLines = null;
    /**
     * loadResources writes loading progress into it and paint reads it in state 5.
     */
    static MenuDialog menuDialog;
    /**
     * -1 until the first changeState call.
     */
    int state = -1;
    /**
     * Menu-mode table filled by addRegion and setRegion; each row holds three packed ints in the
     * layout described at addRegion.
     */
    static int[][] hitRegions = (int[][])null;
    /**
     * Seven in-game button rows built by buildButtons.
     */
    static int[][] defaultRegions = (int[][])null;
    /**
     * The table findRegion searches; it is only ever pointed at hitRegions or defaultRegions, so
     * writes through either table are seen here.
     */
    static int[][] activeRegions = (int[][])null;
    /**
     * Next free row for addRegion; resetRegions sets it back to 0.
     */
    static int regionCount = 0;
    /**
     * Row that was under the pointer at press time, or -1; a release acts only when it lands on
     * this same row.
     */
    static int pressedRegion = -1;
    /**
     * True while hitRegions is the active table; initRegions uses it to repoint after
     * reallocating, and buildButtons uses it to leave the menu table in place.
     */
    static boolean useAltRegions = false;
    static int pointerX = 0;
    static int pointerY = 0;
    /**
     * Pointer movement summed across drag events since the last endDrag, which applies it and
     * resets both to 0.
     */
    static int dragDX = 0;
    static int dragDY = 0;
    static boolean dragging = false;
    static int dragOffset = 0;
    /**
     * Set by snapSlider; afterwards region presses and releases are ignored unless the region's
     * value is -7, and state 10 no longer steps destX from keys.
     */
    static boolean touchActive = false;
    // each entry: action id, 15 if the action repeats while held, then the key slots that trigger it
    static final byte[][] keyMap = {
        {110, 0, 6}, {111, 0, 7}, {112, 0, 8}, {113, 0, 9},
        {114, 0, 10}, {115, 0, 11}, {116, 0, 12}, {117, 0, 13},
        {118, 0, 14}, {119, 0, 11, 2}, {120, 0, 9, 1},
        {121, 0, 4, 10, 18}, {122, 0, 16}, {123, 0, 15},
        {124, 0, 15, 17}, {125, 0, 4, 10, 18, 3},
        {126, 0, 0, 7}, {127, 0, 3, 13},
        {99, 0, 9, 1}, {100, 0, 11, 2},
        {15, 0, 0, 7}, {20, 0, 3, 13},
        {25, 15, 1, 9}, {30, 15, 2, 11}, {35, 15, 4, 10, 18},
        {50, 0, 17}, {45, 0, 18}, {40, 0, 17},
        {55, 0, 0, 7}, {60, 0, 3, 13},
        {65, 0, 1, 9}, {70, 0, 2, 11}, {75, 0, 4, 10},
        {85, 0, 17}, {80, 0, 18},
        {90, 0, 5}
    };
    /**
     * Number of keyMap entries; keyState has one byte per entry.
     */
    static int keyMapSize = keyMap.length;
    /**
     * Per keyMap entry: 0 idle, 5 one of its slots was newly pressed, 10 one of its slots is still
     * held.
     */
    static byte[] keyState = new byte[keyMapSize];
    /**
     * Per key slot: 20 newly pressed, 30 held after one updateKeys pass, 10 released.
     */
    static byte[] keyHeld = new byte[20];
    /**
     * Per key slot: 10 marks a release for the next updateKeys to apply, after which it is cleared
     * to 0.
     */
    static byte[] keyReleasedTimer = new byte[20];
    /**
     * Ten shorts per text item: x, y, width, height, flags, visible, then a pad rectangle's x, y,
     * width, height, which allows ten items.
     */
    short[] itemData = new short[100];
    /**
     * Four shorts per item: horizontal step, vertical step, current scroll offset and a start
     * delay.
     */
    short[] scrollData = new short[40];
    /**
     * Per item result of the vertical scroll clamp: 0 within range, 1 held at the lower limit, 2
     * held at the upper limit.
     */
    short[] scrollState = new short[10];
    /**
     * Reused one-element array for text drawn without wrapping, so no array is allocated per draw.
     */
    String[] singleText = new String[1];
    /**
     * Countdown shared by all items, not kept per item: scrolling starts only after it falls below
     * 0.
     */
    public int scrollOffset = -1;
    /**
     * True until an item with a positive start delay loads that delay into the countdown.
     */
    public boolean scrollStart = true;

    /**
     * The redraw flag is set, the old state's exit hook runs before the new value is stored, and
     * then the new state's enter hook runs. Enter hooks may call changeState again (9 goes on to
     * 10 or 26, 10 to 20), so when a call returns, state may already differ from the argument.
     */
    public void changeState(int newState) {
        this.game.needsRedraw = true;
        onStateExit();
        this.state = newState;
        onStateEnter();
    }

    /**
     * One-time setup for the state just stored; the per-frame work for the same states is in
     * updateState.
     */
    public void onStateEnter() {
        switch (this.state) {
            case 1: {
                // Splash states run outside menu mode with the button table active, and drop both
                // cached images so paint starts clean.
                GameMidlet.firstDraw = false;
                GameMidlet.boardReady = false;
                GameScreen.useRegions(false);
                pageImage = null;
                logoImage = null;
                // Zero lets the first updateState pass load an image at once, without the 3000 ms
                // wait.
                lastActionTime = 0;
                break;
            }
            case 2: {
                pageImage = null;
                GameMidlet.firstDraw = false;
                GameMidlet.boardReady = false;
                GameScreen.useRegions(false);
                break;
            }
            case 6: {
                // Starts a new round: a record is matched, idleCountdown gets a random value between 300
                // and 500, the game is reset and the buttons are rebuilt from its new layout.
                this.game.matchRecord(true);
                this.game.idleCountdown = (short)GameMidlet.randomRange(300, 500);
                // With flag 1 or 5 set, a random track starts and lastTick is pushed past the
                // track's trackTable column 7 plus 100 ms; updateState in state 6 moves to 10 only
                // once lastFrameTime has reached lastTick.
                if (GameMidlet.isFlagSet(1) || GameMidlet.isFlagSet(5)) {
                    int track = GameMidlet.randomRange(2, 5);
                    GameMidlet.startTrack(track);
                    this.game.lastTick = System.currentTimeMillis() + (long)GameMidlet.trackTable[GameMidlet.findTrackIndex(track)][7] + 100L;
                }
                this.game.resetGame();
                // Rebuilt after resetGame because the button positions read levelScript and
                // boardX.
                GameScreen.buildButtons();
                break;
            }
            case 9: {
                // Turn change: warningSide is cleared so state 14 only takes the state-25 path if
                // something sets it again.
                this.game.warningSide = -1;
                // -100 is a sentinel that states 12 and 14 also write into defaultDir;
                // applyDirectionMode runs first so the test below sees whatever it leaves.
                if (this.game.defaultDir == -100) {
                    this.game.applyDirectionMode();
                }
                if (this.game.defaultDir > 0 || this.game.defaultDir == -100) {
                    // commitBoard runs only when lastDir is nonzero and defaultDir equals homeDir.
                    if (this.game.lastDir != 0 && this.game.defaultDir == this.game.homeDir) {
                        this.game.commitBoard();
                    }
                    this.game.toggleTurn();
                    // When the side now on turn has emptyMarker in counters column 7 and
                    // game.active is false, play goes to state 26, which starts the loader thread;
                    // every other case goes to state 10 for manual control. placeTarget runs
                    // before either change.
                    if (this.game.counters[this.game.activeSide][7] == GameMidlet.emptyMarker) {
                        if (this.game.active) {
                            this.game.placeTarget();
                            this.changeState(10);
                        } else {
                            this.game.placeTarget();
                            this.changeState(26);
                            // Set only after changeState(26) has already started the loader
                            // thread.
                            this.game.autoMoving = true;
                        }
                    } else {
                        this.game.placeTarget();
                        this.changeState(10);
                    }
                }
                break;
            }
            case 10: {
                // Entering 10 for a side marked with emptyMarker forwards straight to state 20,
                // where updateState calls move with 1 as in state 10.
                if (this.game.counters[this.game.activeSide][7] != GameMidlet.emptyMarker) break;
                this.changeState(20);
                break;
            }
            case 11: {
                // Counts every entry into state 11.
                game.depth++;
                break;
            }
            case 12: {
                // After the board is rotated, mode steps forward or back and wraps within 0 to
                // levelScript[191]-1: with a limit of 4, mode 3 forward gives 0 and mode 0
                // backward gives 3.
                this.game.rotateBoard(this.game.dirMode);
                if (this.game.dirMode == 1) {
                    this.game.mode = ++this.game.mode < GameMidlet.levelScript[191] ? this.game.mode : 0;
                } else if (this.game.dirMode == 0) {
                    this.game.mode = (byte)(--this.game.mode < 0 ? GameMidlet.levelScript[191] - 1 : this.game.mode);
                }
                // Vibrates for 300 ms when flag 3 is set; both branches leave the switch.
                if (GameMidlet.isFlagSet(3)) {
                    Display.getDisplay(this.game).vibrate(300);
                    break;
                }
                break;
            }
            case 13: {
                // coins becomes 1 only while lives is nonzero; gap is always reset to 2.
                if (this.game.lives != 0) {
                    this.game.coins = 1;
                }
                this.game.gap = 2;
                break;
            }
            case 15: {
                // Round-end message. roundWinner is the side found by state 14, or 2 when both
                // sides or neither matched.
                this.game.lastIndexValue = -1;
                GameMidlet.enterNode(GameMidlet.hudSlots[6], 3);
                this.game.idleCountdown = 0;
                if (this.game.roundWinner == 0 || this.game.roundWinner == 1) {
                    int track = GameMidlet.randomRange(0, 9);
                    // The text id is frameIds[1] at the winner's counters column 2 plus a random
                    // offset, and the track number 10 plus that same column value.
                    this.game.lastMessage = GameMidlet.getText(GameMidlet.frameIds[1][this.game.counters[this.game.roundWinner][2]] + track);
                    this.game.setNextStep(this.game.roundWinner);
                    if (this.game.roundWinner == 0) {
                        GameMidlet.enterNode(GameMidlet.hudSlots[6], 3);
                    } else {
                        GameMidlet.enterNode(GameMidlet.hudSlots[7], 4);
                    }
                    GameMidlet.startTrack(10 + this.game.counters[this.game.roundWinner][2]);
                } else {
                    int track = GameMidlet.randomRange(0, 7);
                    GameMidlet.enterNode(GameMidlet.hudSlots[6], 3);
                    GameMidlet.enterNode(GameMidlet.hudSlots[7], 4);
                    // With no single winner the text comes from a fixed base id plus a random
                    // offset, and both HUD slots are set.
                    this.game.lastMessage = GameMidlet.getText(65540 + track);
                }
                // The message is placed two pixels above slotPos[0][1]; flashCounter starts at 4.
                this.game.setupMessage(this.game.lastMessage, 3, this.state, 3, this.game.slotPos[0][1] - 2);
                this.game.flashCounter = 4;
                break;
            }
            case 18: {
                // lives is cleared and coins set to -4; state 19 turns -4 into 4, and updateState
                // in state 18 waits for coins to reach 0.
                this.game.lives = 0;
                this.game.coins = -4;
                GameMidlet.startTrack(16);
                break;
            }
            case 19: {
                if (this.game.coins != -4) break;
                this.game.coins = 4;
                break;
            }
            case 25: {
                // Same message setup as state 15, but for activeSide, from frameIds[0], with a
                // larger random offset range.
                this.game.lastIndexValue = -1;
                int track = GameMidlet.randomRange(0, 11);
                this.game.lastMessage = GameMidlet.getText(GameMidlet.frameIds[0][this.game.counters[this.game.activeSide][2]] + track);
                this.game.setupMessage(this.game.lastMessage, 3, this.state, 3, this.game.slotPos[0][1] - 2);
                GameMidlet.startTrack(10 + this.game.counters[this.game.activeSide][2]);
                break;
            }
            case 26: {
                // A fresh LoaderThread is created and started each time; the previous reference is
                // simply replaced.
                this.loaderThread = new LoaderThread(this);
                this.loaderThread.start();
                break;
            }
        }
    }

    /**
     * Cleanup for the state being left; changeState calls it before storing the new value, so
     * state still holds the old one here.
     */
    public void onStateExit() {
        switch (this.state) {
            case 11: {
                // defaultDir counts down on each exit from 11 unless it holds the -100 sentinel.
                if (this.game.defaultDir != -100) {
                    this.game.defaultDir--;
                }
                this.game.updateMode();
                break;
            }
            case 12: {
                this.game.computeFalls();
                break;
            }
            case 13: {
                this.game.updateMode();
            }
        }
    }

    /**
     * Per-frame logic, called from run() only while not paused. HUD slots update first, last index
     * first, skipping null entries; then the current state's step runs. Several states share
     * game.startTime as a timer: 0 means not started, the first frame stamps it, later frames wait
     * for a delay, then change state and clear it back to 0.
     */
    public void updateState() {
        if (GameMidlet.hudSlots != null) {
            int length = GameMidlet.hudSlots.length;
            while (--length >= 0) {
                if (GameMidlet.hudSlots[length] == null) continue;
                GameMidlet.advanceNode(GameMidlet.hudSlots[length]);
            }
        }
        switch (this.state) {
            case 1: {
                // Throttle: with lastActionTime at 10000 ms the next image loads at 13000 ms or
                // later; keyPressed zeroes it in states 1 and 2 to skip the wait.
                if (System.currentTimeMillis() < lastActionTime + 3000L && lastActionTime != 0L) break;
                lastActionTime = System.currentTimeMillis();
                try {
                    // Images s00 to s02 come first; at loadIndex 3 the MenuDialog is created and
                    // the switch is left before DataLoader.load. The else path builds the name
                    // without the extra zero for indices above 3.
                    if (loadIndex == 3) {
                        new MenuDialog(GameMidlet.canvas, 0, 527);
                        break;
                    }
                    if (loadIndex < 3) {
                        pageImage = Image.createImage(new StringBuffer().append("/s0").append(loadIndex).append(".").append("png").toString());
                        imageLoaded = true;
                    } else {
                        pageImage = Image.createImage(new StringBuffer().append("/s").append(loadIndex).append(".").append("png").toString());
                        imageLoaded = true;
                    }
                    ++loadIndex;
                }
                catch (Exception e) {
                    pageImage = null;
                    imageLoaded = false;
                    loadIndex = 4;
                    new MenuDialog(GameMidlet.canvas, 0, 527);
                }
                DataLoader.load(this.game);
                break;
            }
            case 2: {
                if (System.currentTimeMillis() < lastActionTime + 3000L && lastActionTime != 0L) break;
                lastActionTime = System.currentTimeMillis();
                try {
                    // Indices below 10 get a leading zero, so 7 loads /s07.png and 12 loads
                    // /s12.png.
                    if (loadIndex < 10) {
                        pageImage = Image.createImage(new StringBuffer().append("/s0").append(loadIndex).append(".").append("png").toString());
                    } else {
                        pageImage = Image.createImage(new StringBuffer().append("/s").append(loadIndex).append(".").append("png").toString());
                    }
                    ++loadIndex;
                }
                catch (Exception e) {
                    pageImage = null;
                    this.changeState(4);
                    GameMidlet.pushScreen(8);
                    GameMidlet.firstDraw = true;
                    GameMidlet.boardReady = true;
                    GameScreen.useRegions(true);
                }
                break;
            }
            case 3: {
                GameMidlet.instance.destroyApp(false);
                break;
            }
            case 6: {
                // The stamp alternates: one frame records startTime; the next frame, if within
                // 1000 ms, clears it and moves to state 10 once lastFrameTime has reached
                // lastTick.
                if (System.currentTimeMillis() < this.game.startTime + 1000L && this.game.startTime != 0L) {
                    this.game.startTime = 0L;
                    if (this.game.lastTick <= this.lastFrameTime) {
                        this.changeState(10);
                    }
                    break;
                }
                this.game.startTime = System.currentTimeMillis();
                break;
            }
            case 9: {
                // Only acts when defaultDir has counted down to 0, then waits at least 500 ms
                // before state 18.
                if (this.game.defaultDir == 0) {
                    if (this.game.startTime == 0L) {
                        this.game.startTime = System.currentTimeMillis();
                        break;
                    }
                    if (System.currentTimeMillis() < this.game.startTime + 500L) break;
                    GameMidlet.canvas.changeState(18);
                    this.game.startTime = 0L;
                }
                break;
            }
            case 10: 
            case 20: {
                game.move(game.direction, 1);
                break;
            }
            case 11: {
                game.advance();
                break;
            }
            case 12: {
                // defaultDir is forced to the sentinel every frame. After 500 ms the state moves
                // to 13 only once getTrackStatus(14) is nonzero; until then startTime stays set
                // and the test repeats each frame.
                this.game.defaultDir = -100;
                if (this.game.startTime == 0L) {
                    this.game.startTime = System.currentTimeMillis();
                    break;
                }
                if (System.currentTimeMillis() < this.game.startTime + 500L) break;
                if (GameMidlet.getTrackStatus(14) != 0) {
                    GameMidlet.endAllTracks();
                    GameMidlet.canvas.changeState(13);
                    this.game.startTime = 0L;
                }
                break;
            }
            case 13: {
                // Stays in 13 while advanceFalls returns true. afterRotation is set so the next no-match
                // pass in state 14 clears it instead of starting track 8.
                if (this.game.advanceFalls()) break;
                this.changeState(14);
                this.game.startTime = 0L;
                GameMidlet.afterRotation = true;
                break;
            }
            case 14: {
                // -100 means no match for that side; findMatch runs once per side up to gameMode,
                // so gameMode above 2 would index past results.
                byte[] results = new byte[]{-100, -100};
                this.game.matches = new Vector();
                for (int i = 0; i < this.game.gameMode; ++i) {
                    results[i] = this.game.findMatch((byte)i);
                }
                if (results[0] == -100 && results[1] == -100) {
                    // No match for either side and no move left ends the round with roundWinner 2
                    // and goes to state 15.
                    if (results[0] == -100 && results[1] == -100 && !this.game.canMoveAny()) {
                        this.game.roundWinner = 2;
                        GameMidlet.startTrack(6);
                        this.game.defaultDir = -100;
                        this.game.dirMode = -100;
                        GameMidlet.canvas.changeState(15);
                        break;
                    }
                    // afterRotation is consumed here: either track 8 starts or the flag is cleared.
                    if (!GameMidlet.afterRotation) {
                        GameMidlet.startTrack(8);
                    } else {
                        GameMidlet.afterRotation = false;
                    }
                    // warningSide 0 or 1 sets that side's HUD slot and goes to state 25; otherwise
                    // the next turn starts in state 9.
                    if (this.game.warningSide == 0 || this.game.warningSide == 1) {
                        if (this.game.warningSide == 0) {
                            GameMidlet.enterNode(GameMidlet.hudSlots[6], 3);
                        } else {
                            GameMidlet.enterNode(GameMidlet.hudSlots[7], 4);
                        }
                        this.changeState(25);
                        break;
                    }
                    this.changeState(9);
                    break;
                }
                // Both matched gives roundWinner 2; a single match makes that side roundWinner and
                // adds one to its counters column 8.
                if (results[0] != -100 && results[1] != -100) {
                    this.game.roundWinner = 2;
                } else if (results[0] != -100) {
                    this.game.roundWinner = results[0];
                    int side = this.game.roundWinner;
                    this.game.counters[side][8]++;
                } else if (results[1] != -100) {
                    this.game.roundWinner = results[1];
                    int side = this.game.roundWinner;
                    this.game.counters[side][8]++;
                }
                // adjustLevel is told whether the winning side has emptyMarker in column 7; a draw
                // (2) skips it.
                if (this.game.roundWinner != 2) {
                    if (GameMidlet.emptyMarker == this.game.counters[this.game.roundWinner][7]) {
                        this.game.adjustLevel(true);
                    } else {
                        this.game.adjustLevel(false);
                    }
                }
                // Every match path ends in state 23, where processInput waits for action 121
                // before state 15.
                GameMidlet.startTrack(6);
                this.game.defaultDir = -100;
                this.game.dirMode = -100;
                GameMidlet.canvas.changeState(23);
                break;
            }
            case 18: {
                // Waits for coins to reach 0, then starts track 14 and moves to state 12.
                if (this.game.coins != 0) break;
                GameMidlet.startTrack(14);
                GameMidlet.canvas.changeState(12);
                break;
            }
            case 24: {
                // Waits while hasPiecesLeft is true, then 1000 ms more before ending tracks and
                // showing results in state 21.
                if (this.game.hasPiecesLeft()) break;
                if (this.game.startTime == 0L) {
                    this.game.startTime = System.currentTimeMillis();
                    break;
                }
                if (System.currentTimeMillis() < this.game.startTime + 1000L) break;
                GameMidlet.endAllTracks();
                GameMidlet.canvas.changeState(21);
                GameMidlet.startTrack(1);
                this.game.startTime = 0L;
                break;
            }
            case 26: {
                // State 26 calls move with 0 where states 10 and 20 pass 1.
                this.game.move(this.game.direction, 0);
            }
        }
    }

    /**
     * The pointer position is recorded, state 28's subScreen sees the press, then activeRegions is
     * hit-tested. Region presses are handled while not paused, or in menu mode even when paused.
     * With orientation locked any press closes the app.
     */
    protected void pointerPressed(int x, int y) {
        if (orientationLocked) {
            this.game.destroyApp(false);
            return;
        }
        pointerX = x;
        pointerY = y;
        if (!paused && !sizeBlocked && !orientationLocked && this.state == 28 && subScreen != null && !GameMidlet.firstDraw) {
            subScreen.handlePointer(x, y);
        }
        if (!paused || GameMidlet.firstDraw) {
            int region = GameScreen.findRegion(x, y);
            this.onRegionPress(region, x);
        }
    }

    /**
     * A release while paused outside menu mode resumes the game instead of acting on a region,
     * which dismisses the pause overlay drawn by paint.
     */
    protected void pointerReleased(int x, int y) {
        if (orientationLocked) {
            return;
        }
        pointerX = x;
        pointerY = y;
        if (paused && !sizeBlocked && !orientationLocked && !GameMidlet.firstDraw) {
            this.resumeGame();
        } else {
            int region = GameScreen.findRegion(x, y);
            this.onRegionRelease(region, x);
        }
    }

    protected void pointerDragged(int x, int y) {
        if (orientationLocked) {
            return;
        }
        if (!paused || GameMidlet.firstDraw) {
            // Deltas are added before pointerX and pointerY are updated, so each is measured from
            // the previous event: moving from x 100 to 106 adds 6.
            dragDX += x - pointerX;
            dragDY += y - pointerY;
            pointerX = x;
            pointerY = y;
            int region = GameScreen.findRegion(x, y);
            // Moving onto a different row goes to onRegionChange; staying on the pressed row goes
            // to onDrag.
            if (pressedRegion != region) {
                this.onRegionChange(region, pressedRegion);
            } else {
                this.onDrag(region);
            }
        }
    }

    /**
     * The table is reallocated only when the row count changes and is reused otherwise;
     * resetRegions then hides every row either way. In menu mode activeRegions is repointed so it
     * does not keep the discarded array.
     */
    static void initRegions(int count) {
        if (hitRegions == null || hitRegions.length != count) {
            hitRegions = new int[count][3];
            if (useAltRegions) {
                activeRegions = hitRegions;
            }
        }
        GameScreen.resetRegions();
    }

    /**
     * Fills the seven in-game button rows from levelScript sizes and the current screen size, and
     * does nothing until levelScript exists. Rows 0 and 1 sit at the same y on either side of the
     * screen centre, row 2 is placed from insets and levelScript offsets, rows 3 and 4 occupy the
     * bottom corners, row 5 covers the board strip from boardX, and row 6 has zero size. The third
     * int of each row is a fixed packed value and type.
     */
    static void buildButtons() {
        if (GameMidlet.levelScript == null) {
            return;
        }
        if (defaultRegions == null) {
            defaultRegions = new int[7][3];
        }
        // y for rows 0 and 1: with levelScript[185] 120 and [135] 30 it is 90; a negative result
        // is clamped to 0.
        int i = GameMidlet.levelScript[185] - GameMidlet.levelScript[135];
        if (i < 0) {
            i = 0;
        }
        GameScreen.defaultRegions[0][0] = (short)i << 16 & 0xFFFF0000 | (short)screenWidth / 2 - (GameMidlet.levelScript[184] / 2 - 6) - GameMidlet.levelScript[135] / 3 & 0xFFFF;
        GameScreen.defaultRegions[0][1] = GameMidlet.levelScript[135] << 16 & 0xFFFF0000 | GameMidlet.levelScript[134] & 0xFFFF;
        GameScreen.defaultRegions[0][2] = -196606;
        GameScreen.defaultRegions[1][0] = (short)i << 16 & 0xFFFF0000 | (short)screenWidth / 2 + (GameMidlet.levelScript[184] / 2 - 6) - GameMidlet.levelScript[134] + GameMidlet.levelScript[135] / 3 & 0xFFFF;
        GameScreen.defaultRegions[1][1] = GameMidlet.levelScript[135] << 16 & 0xFFFF0000 | GameMidlet.levelScript[134] & 0xFFFF;
        GameScreen.defaultRegions[1][2] = -262142;
        GameScreen.defaultRegions[2][0] = GameMidlet.insets[1] + 0 + 28 + GameMidlet.levelScript[227] << 16 & 0xFFFF0000 | (short)((screenWidth - GameMidlet.levelScript[184]) / 2 - 27) + GameMidlet.insets[0] + GameMidlet.levelScript[226] & 0xFFFF;
        GameScreen.defaultRegions[2][1] = (short)(GameMidlet.levelScript[224] - 2) << 16 & 0xFFFF0000 | (short)(GameMidlet.levelScript[224] - 2) & 0xFFFF;
        GameScreen.defaultRegions[2][2] = -327679;
        // Corner buttons are at least 32 pixels in each direction, however small levelScript[14]
        // and [15] are.
        int size = Math.max(32, GameMidlet.levelScript[14]);
        int thick = Math.max(32, GameMidlet.levelScript[15]);
        GameScreen.defaultRegions[3][0] = (short)screenHeight - thick << 16 & 0xFFFF0000 | (short)screenWidth - size - 2 & 0xFFFF;
        GameScreen.defaultRegions[3][1] = (short)thick << 16 & 0xFFFF0000 | (short)size & 0xFFFF;
        GameScreen.defaultRegions[3][2] = -458751;
        GameScreen.defaultRegions[4][0] = (short)screenHeight - thick << 16 & 0xFFFF0000 | 2;
        GameScreen.defaultRegions[4][1] = (short)thick << 16 & 0xFFFF0000 | (short)size & 0xFFFF;
        GameScreen.defaultRegions[4][2] = -393215;
        // The y half is 0, so row 5 starts at the top of the screen.
        GameScreen.defaultRegions[5][0] = 0 | GameMidlet.instance.boardX + 2 & 0xFFFF;
        GameScreen.defaultRegions[5][1] = GameMidlet.levelScript[185] << 16 & 0xFFFF0000 | (short)(GameMidlet.levelScript[224] - 2) - 4 & 0xFFFF;
        GameScreen.defaultRegions[5][2] = -65531;
        GameScreen.defaultRegions[6][0] = 0;
        GameScreen.defaultRegions[6][1] = 0;
        GameScreen.defaultRegions[6][2] = -65535;
        // A rebuild during menu mode fills defaultRegions but leaves hitRegions as the active
        // table.
        if (!useAltRegions) {
            activeRegions = defaultRegions;
        }
    }

    /**
     * x is snapped down to a grid of (levelScript[224]-2)/8 pixels from boardX: with boardX 10 and
     * levelScript[224] 82 the step is 10, and x 57 snaps to 50. A snapped x right of cursorX picks
     * key -4 and direction 1, left picks -3 and direction 0, equal picks -1 and returns false.
     * levelScript[224] below 10 gives a step of 0 and a division by zero.
     */
    boolean updateHold(int x) {
        int snapped = (x - GameMidlet.instance.boardX) / ((GameMidlet.levelScript[224] - 2) / 8) * ((GameMidlet.levelScript[224] - 2) / 8);
        int key = -1;
        boolean moved = true;
        if ((snapped += GameMidlet.instance.boardX) > this.game.cursorX) {
            key = -4;
            GameMidlet.instance.direction = 1;
        } else if (snapped < this.game.cursorX) {
            key = -3;
            GameMidlet.instance.direction = 0;
        } else {
            moved = false;
        }
        // The chosen key goes into the value half of row 5 with type 5, and onRegionRelease reads
        // it back as the key to send.
        GameScreen.defaultRegions[5][2] = (short)key << 16 & 0xFFFF0000 | 5;
        return moved;
    }

    /**
     * Same grid snap as updateHold, returned as an absolute x; it also switches on touchActive.
     */
    static int snapSlider(int x) {
        int sx = GameMidlet.instance.boardX + (x - GameMidlet.instance.boardX) / ((GameMidlet.levelScript[224] - 2) / 8) * ((GameMidlet.levelScript[224] - 2) / 8);
        touchActive = true;
        return sx;
    }

    /**
     * Writing -1 over the whole third int sets both type and value to -1, so findRegion skips
     * every row and isRegionHidden reports all of them hidden.
     */
    static void resetRegions() {
        if (hitRegions != null) {
            int length = hitRegions.length;
            while (--length >= 0) {
                GameScreen.hitRegions[length][2] = -1;
            }
        }
        regionCount = 0;
        dragDY = 0;
        dragDX = 0;
    }

    // each region packs two shorts per int: y|x, height|width, value|type
    static boolean addRegion(int x, int y, int width, int height, int type, int value) {
        // Type-0 rows at or past GameMidlet.visibleItemCount are stored with type -1, so
        // findRegion skips them while they still take a row. Returns false and stores nothing when
        // the table is null or full.
        int tmpV = type;
        if (hitRegions != null && hitRegions.length > regionCount) {
            // Masking each low half with 0xFFFF keeps a negative x from sign-filling the high
            // half: x 10 and y 20 pack as (20 << 16) | 10.
            GameScreen.hitRegions[regionCount][0] = (short)y << 16 & 0xFFFF0000 | (short)x & 0xFFFF;
            GameScreen.hitRegions[regionCount][1] = (short)height << 16 & 0xFFFF0000 | (short)width & 0xFFFF;
            if (regionCount >= GameMidlet.visibleItemCount && tmpV == 0) {
                tmpV = -1;
            }
            GameScreen.hitRegions[regionCount][2] = (short)value << 16 & 0xFFFF0000 | (short)tmpV & 0xFFFF;
            ++regionCount;
            return true;
        }
        return false;
    }

    /**
     * A row counts as hidden when its value half is -1, which resetRegions produces.
     */
    static boolean isRegionHidden(int index) {
        boolean reading = false;
        if (hitRegions != null && hitRegions.length > index && (short)((hitRegions[index][2] & 0xFFFF0000) >> 16) == -1) {
            reading = true;
        }
        return reading;
    }

    /**
     * Same test on defaultRegions; hideButton produces the -1.
     */
    static boolean isButtonHidden(int index) {
        boolean reading = false;
        if (defaultRegions != null && defaultRegions.length > index && (short)((defaultRegions[index][2] & 0xFFFF0000) >> 16) == -1) {
            reading = true;
        }
        return reading;
    }

    /**
     * Overwrites the given row whatever regionCount is, and makes hitRegions the active table.
     */
    static void setRegion(int index, int x, int y, int width, int height, int type, int value) {
        if (hitRegions != null && hitRegions.length > index) {
            GameScreen.hitRegions[index][0] = (short)y << 16 & 0xFFFF0000 | (short)x & 0xFFFF;
            GameScreen.hitRegions[index][1] = (short)height << 16 & 0xFFFF0000 | (short)width & 0xFFFF;
            GameScreen.hitRegions[index][2] = (short)value << 16 & 0xFFFF0000 | (short)type & 0xFFFF;
            activeRegions = hitRegions;
        }
    }

    /**
     * Writes only into a button row that is currently hidden, so a visible button keeps its
     * position, and makes defaultRegions the active table.
     */
    static void setButton(int index, int x, int y, int width, int height, int type, int value) {
        if (GameScreen.isButtonHidden(index) && defaultRegions != null) {
            GameScreen.defaultRegions[index][0] = (short)y << 16 & 0xFFFF0000 | (short)x & 0xFFFF;
            GameScreen.defaultRegions[index][1] = (short)height << 16 & 0xFFFF0000 | (short)width & 0xFFFF;
            GameScreen.defaultRegions[index][2] = (short)value << 16 & 0xFFFF0000 | (short)type & 0xFFFF;
            GameScreen.activeRegions = null;
            activeRegions = defaultRegions;
        }
    }

    /**
     * Ignored in menu mode; index must be below 7, as there is no bounds check.
     */
    static void hideButton(int index) {
        if (defaultRegions != null && !GameMidlet.firstDraw) {
            GameScreen.defaultRegions[index][2] = -1;
            activeRegions = defaultRegions;
        }
    }

    /**
     * In menu mode with content taller than the view, the frame's vertical drag scrolls drawY,
     * clamped to minY..clipY2: with contentHeight 300, viewHeight 200 and clipY2 40, drawY stays
     * between -60 and 40. Both deltas are then cleared each frame.
     */
    static void endDrag() {
        if (GameMidlet.firstDraw) {
            if (dragDY != 0 && GameMidlet.contentHeight > GameMidlet.viewHeight) {
                GameMidlet.drawY += dragDY;
                int clipY2 = GameMidlet.clipY2;
                int minY = (GameMidlet.contentHeight - GameMidlet.viewHeight - GameMidlet.clipY2) * -1;
                if (GameMidlet.drawY > clipY2) {
                    GameMidlet.drawY = clipY2;
                } else if (GameMidlet.drawY < minY) {
                    GameMidlet.drawY = minY;
                }
            }
        } else if (Math.abs(dragDX) < 5 && Math.abs(dragDY) >= 5) {
        }
        dragDX = 0;
        dragDY = 0;
    }

    /**
     * Dragging onto a type-0 row selects it, but pressedRegion is put back to the originally
     * pressed row, so releasing over the new row does not match and does not activate it.
     */
    void onRegionChange(int region, int pressed) {
        pressedRegion = region;
        if (region >= 0) {
            short type = (short)(GameScreen.activeRegions[region][2] & 0xFFFF);
            short value = (short)((activeRegions[region][2] & 0xFFFF0000) >> 16);
            switch (type) {
                case 0: {
                    GameMidlet.selectedIndex = value;
                    pressedRegion = pressed;
                    break;
                }
            }
        }
        if (pressed >= 0) {
            switch ((short)(GameScreen.activeRegions[pressed][2] & 0xFFFF)) {
            }
        }
    }

    void onDrag(int region) {
    }

    /**
     * pressedRegion is recorded even for -1, so a release can match only the row that was pressed.
     */
    void onRegionPress(int region, int x) {
        pressedRegion = region;
        if (region == -1) {
            return;
        }
        short type = (short)(GameScreen.activeRegions[region][2] & 0xFFFF);
        short value = (short)((activeRegions[region][2] & 0xFFFF0000) >> 16);
        // After a slider touch has set touchActive, only regions whose value is -7 respond.
        if (touchActive && value != -7) {
            return;
        }
        switch (type) {
            case 2: {
                // Type-2 buttons do nothing while the side on turn has emptyMarker in column 7, as
                // in state 10.
                if (this.game.counters[this.game.activeSide][7] == GameMidlet.emptyMarker) {
                    return;
                }
                dragging = true;
                dragOffset = 0;
                if (value == -4) {
                    GameMidlet.instance.direction = 1;
                } else if (value == -3) {
                    GameMidlet.instance.direction = 0;
                }
                // The region's value is sent as a key code, so the button behaves like the
                // matching hardware key.
                this.keyPressed(value);
            }
        }
    }

    /**
     * In state 28 this returns at once, leaving pressedRegion and the drag deltas as they are.
     */
    void onRegionRelease(int region, int x) {
        if (this.state == 28) {
            return;
        }
        dragging = false;
        // Only a release on the same row that was pressed acts; the reset at the end runs either
        // way.
        if (region < 0 || pressedRegion != region) {
        } else {
            short type = (short)(GameScreen.activeRegions[region][2] & 0xFFFF);
            short value = (short)((activeRegions[region][2] & 0xFFFF0000) >> 16);
            if (touchActive && value != -7) {
                return;
            }
            switch (type) {
                case 0: {
                    // The first tap on a list row selects it and a second tap sends -5, which
                    // keyPressed maps to slot 4.
                    if (GameMidlet.selectedIndex == value) {
                        this.keyPressed(-5);
                        break;
                    }
                    GameMidlet.selectedIndex = value;
                    break;
                }
                case 6: {
                    this.keyPressed(value);
                    break;
                }
                case 1: {
                    // Outside menu mode, value -5 is replaced with -1 in state 21, or outside
                    // state 23 while the side on turn has emptyMarker; -6 is replaced outside
                    // states 21, 25 and 15. keyPressed still maps -1 to slot 0.
                    if (!GameMidlet.firstDraw) {
                        if (value == -5) {
                            if (GameMidlet.canvas.state == 21 || GameMidlet.canvas.state != 23 && this.game.counters[this.game.activeSide][7] == GameMidlet.emptyMarker) {
                                value = -1;
                            }
                        } else if (value == -6 && GameMidlet.canvas.state != 21 && GameMidlet.canvas.state != 25 && GameMidlet.canvas.state != 15) {
                            value = -1;
                        }
                    }
                    this.keyPressed(value);
                    break;
                }
                case 5: {
                    // Returning here also skips the reset of pressedRegion and the drag deltas
                    // below.
                    if (this.game.counters[this.game.activeSide][7] == GameMidlet.emptyMarker) {
                        return;
                    }
                    if (GameMidlet.canvas.state != 10) break;
                    this.updateHold(x);
                    // Read after updateHold, so when this row is row 5 of defaultRegions it holds
                    // the key just chosen there.
                    short tmp = (short)((GameScreen.activeRegions[region][2] & 0xFFFF0000) >> 16);
                    this.game.destX = (short)GameScreen.snapSlider(x);
                    this.keyPressed(tmp);
                }
            }
        }
        pressedRegion = -1;
        dragDX = 0;
        dragDY = 0;
    }

    /**
     * Returns clipY2 - drawY in menu mode: with clipY2 40 and drawY 10 it is 30, so list rows are
     * hit-tested 30 pixels higher; outside menu mode it is 0.
     */
    static int getDragOffset() {
        if (GameMidlet.firstDraw) {
            return (GameMidlet.drawY - GameMidlet.clipY2) * -1;
        }
        return 0;
    }

    /**
     * Rows are searched from last to first, so a later row wins where two overlap; -1 means no
     * hit. activeRegions must not be null when this runs.
     */
    static int findRegion(int x, int y) {
        int length = activeRegions.length;
        while (--length >= 0) {
            int yOffset;
            // Hidden rows (negative type) are skipped, and list rows (type 0) are skipped whenever
            // y falls outside the visible band from clipY2 to clipY2 + viewHeight.
            if ((short)(GameScreen.activeRegions[length][2] & 0xFFFF) == 0 && (y > GameMidlet.clipY2 + GameMidlet.viewHeight || y < GameMidlet.clipY2) || (short)(GameScreen.activeRegions[length][2] & 0xFFFF) < 0) continue;
            short regionX = (short)(GameScreen.activeRegions[length][0] & 0xFFFF);
            int regionY = (short)((activeRegions[length][0] & 0xFFFF0000) >> 16);
            short regionWidth = (short)(GameScreen.activeRegions[length][1] & 0xFFFF);
            short regionHeight = (short)((activeRegions[length][1] & 0xFFFF0000) >> 16);
            if ((short)(GameScreen.activeRegions[length][2] & 0xFFFF) == 0) {
                regionY -= GameScreen.getDragOffset();
            }
            // Edges are inclusive: a row at x 10 with width 20 matches x from 10 to 30.
            if (x < regionX || x > regionX + regionWidth || y < (yOffset = regionY) || y > yOffset + regionHeight) continue;
            return length;
        }
        return -1;
    }

    /**
     * Switching tables also clears any press and drag in progress, so a stale row index cannot
     * point into the other table.
     */
    static void useRegions(boolean use) {
        if (use) {
            activeRegions = hitRegions;
            useAltRegions = true;
        } else {
            activeRegions = defaultRegions;
            useAltRegions = false;
        }
        pressedRegion = -1;
        dragDX = 0;
        dragDY = 0;
    }

    /**
     * Draws sprite set 13 frames 0 to 3 at the same positions addMenuRegions uses on screens 24
     * and 25, frames 0 and 1 on screens 30 and 31, and otherwise at rows 0 and 1 of activeRegions.
     * In that last case the levelScript[135]/3 shift undoes the one buildButtons added to those
     * rows.
     */
    static void drawSliders(Graphics g) {
        short btnSize = GameMidlet.levelScript[134];
        int barSize = Math.max(GameMidlet.levelScript[135], GameMidlet.levelScript[145]);
        if (GameMidlet.currentScreen == 24 || GameMidlet.currentScreen == 25) {
            int offset = 0 - GameMidlet.levelScript[135] / 2;
            int midY = GameScreen.screenHeight / 2 + offset;
            GameMidlet.drawSprite(g, 4, midY, 13, 0);
            GameMidlet.drawSprite(g, GameScreen.screenWidth - btnSize - 4 - 0, midY, 13, 1);
            GameMidlet.drawSprite(g, GameScreen.screenWidth / 2 - btnSize - 5, midY + barSize + barSize / 2, 13, 2);
            GameMidlet.drawSprite(g, GameScreen.screenWidth / 2 + 5, midY + barSize + barSize / 2, 13, 3);
        } else if (GameMidlet.currentScreen == 30 || GameMidlet.currentScreen == 31) {
            int offset = 0 - GameMidlet.levelScript[135] / 2;
            int midY = GameScreen.screenHeight / 2 + offset;
            GameMidlet.drawSprite(g, 4, midY, 13, 0);
            GameMidlet.drawSprite(g, GameScreen.screenWidth - btnSize - 4 - 0, midY, 13, 1);
        } else if (!GameMidlet.firstDraw) {
            short regionY = (short)((activeRegions[0][0] & 0xFFFF0000) >> 16);
            short regionX = (short)(activeRegions[0][0] & 0xFFFF);
            GameMidlet.drawSprite(g, regionX + GameMidlet.levelScript[135] / 3, regionY, 13, 0);
            GameMidlet.drawSprite(g, (short)(GameScreen.activeRegions[1][0] & 0xFFFF) - GameMidlet.levelScript[135] / 3, regionY, 13, 1);
        }
    }

    /**
     * Adds four type-1 rows whose values -3, -4, -1 and -2 reach keyPressed on release. midY
     * centres the arrow row vertically: with screenHeight 320 and levelScript[135] 40 it is 140,
     * and the second pair sits 1.5 bar heights below.
     */
    static void addMenuRegions() {
        short btnSize = GameMidlet.levelScript[134];
        short btnH = GameMidlet.levelScript[135];
        int barSize = Math.max(GameMidlet.levelScript[135], GameMidlet.levelScript[145]);
        int offset = 0 - GameMidlet.levelScript[135] / 2;
        int midY = GameScreen.screenHeight / 2 + offset;
        GameScreen.addRegion(4, midY, btnSize, btnH, 1, -3);
        GameScreen.addRegion(GameScreen.screenWidth - btnSize - 4, midY, btnSize, btnH, 1, -4);
        GameScreen.addRegion(GameScreen.screenWidth / 2 - btnSize - 5, midY + barSize + barSize / 2, btnSize, btnH, 1, -1);
        GameScreen.addRegion(GameScreen.screenWidth / 2 + 5, midY + barSize + barSize / 2, btnSize, btnH, 1, -2);
    }

    /**
     * Same two arrow rows as addMenuRegions, plus one type-6 row with all its sizes at -1.
     */
    static void addOverlayRegions() {
        short btnSize = GameMidlet.levelScript[134];
        short btnH = GameMidlet.levelScript[135];
        int offset = 0 - GameMidlet.levelScript[135] / 2;
        int midY = GameScreen.screenHeight / 2 + offset;
        GameScreen.addRegion(4, midY, btnSize, btnH, 1, -3);
        GameScreen.addRegion(GameScreen.screenWidth - btnSize - 4, midY, btnSize, btnH, 1, -4);
        GameScreen.addRegion(-1, -1, -1, -1, 6, -1);
    }

    /**
     * Maps a key code to a key slot from 0 to 18. clearKeys and updateKeys run first and release
     * every slot, so only one key counts as down at a time. The number keys 0 to 9 (MIDP KEY_NUM
     * codes 48 to 57) take slots 5 to 14, '#' takes 15 and '*' takes 16; any other code gives -1
     * and is ignored.
     */
    protected void keyPressed(int keyCode) {
        int cmd;
        if (sizeBlocked) {
            return;
        }
        if (orientationLocked) {
            this.game.destroyApp(false);
            return;
        }
        this.clearKeys();
        this.updateKeys();
        switch (keyCode) {
            case -7: {
                cmd = 17;
                break;
            }
            case -6: {
                cmd = 18;
                break;
            }
            case -5: {
                cmd = 4;
                break;
            }
            case 0x30: {
                cmd = 5;
                break;
            }
            case 49: {
                cmd = 6;
                break;
            }
            case 50: {
                cmd = 7;
                break;
            }
            case 51: {
                cmd = 8;
                break;
            }
            case 52: {
                cmd = 9;
                break;
            }
            case 53: {
                cmd = 10;
                break;
            }
            case 54: {
                cmd = 11;
                break;
            }
            case 55: {
                cmd = 12;
                break;
            }
            case 56: {
                cmd = 13;
                break;
            }
            case 57: {
                cmd = 14;
                break;
            }
            case -4: {
                cmd = 2;
                break;
            }
            case -3: {
                cmd = 1;
                break;
            }
            case -2: {
                cmd = 3;
                break;
            }
            case 35: {
                cmd = 15;
                break;
            }
            case 42: {
                cmd = 16;
                break;
            }
            case -1: {
                cmd = 0;
                break;
            }
            default: {
                cmd = -1;
                break;
            }
        }
        if (cmd >= 0) {
            // In the splash states a key only clears the throttle so the next image loads on the
            // next frame.
            if (this.state == 2 || this.state == 1) {
                GameScreen.lastActionTime = 0;
            } else {
                // keyState reflects this only after the next updateKeys, which sets the matching
                // entries to 5 and moves the slot to 30.
                keyHeld[cmd] = 20;
                keyReleasedTimer[cmd] = 0;
            }
        }
    }

    /**
     * Held keys are handled through keyMap's repeat flag, which lets isKeyPressed report held
     * slots.
     */
    protected void keyRepeated(int keyCode) {
    }

    /**
     * Uses the same slot mapping as keyPressed; marking a slot's release timer with 10 makes the
     * next updateKeys set the slot to released.
     */
    protected void keyReleased(int keyCode) {
        if (sizeBlocked) {
            return;
        }
        if (orientationLocked) {
            this.game.destroyApp(false);
            return;
        }
        switch (keyCode) {
            case -7: {
                keyReleasedTimer[17] = 10;
                break;
            }
            case -6: {
                keyReleasedTimer[18] = 10;
                break;
            }
            case -5: {
                keyReleasedTimer[4] = 10;
                break;
            }
            case 0x30: {
                keyReleasedTimer[5] = 10;
                break;
            }
            case 49: {
                keyReleasedTimer[6] = 10;
                break;
            }
            case 50: {
                keyReleasedTimer[7] = 10;
                break;
            }
            case 51: {
                keyReleasedTimer[8] = 10;
                break;
            }
            case 52: {
                keyReleasedTimer[9] = 10;
                break;
            }
            case 53: {
                keyReleasedTimer[10] = 10;
                break;
            }
            case 54: {
                keyReleasedTimer[11] = 10;
                break;
            }
            case 55: {
                keyReleasedTimer[12] = 10;
                break;
            }
            case 56: {
                keyReleasedTimer[13] = 10;
                break;
            }
            case 57: {
                keyReleasedTimer[14] = 10;
                break;
            }
            case -4: {
                keyReleasedTimer[2] = 10;
                break;
            }
            case -3: {
                keyReleasedTimer[1] = 10;
                break;
            }
            case -2: {
                keyReleasedTimer[3] = 10;
                break;
            }
            case 35: {
                keyReleasedTimer[15] = 10;
                break;
            }
            case 42: {
                keyReleasedTimer[16] = 10;
                break;
            }
            case -1: {
                keyReleasedTimer[0] = 10;
            }
        }
    }

    /**
     * Marks every slot for release at the next updateKeys.
     */
    static void clearKeys() {
        for (int i = 0; i < 20; ++i) {
            keyReleasedTimer[i] = 10;
        }
    }

    /**
     * First pass: each keyMap entry becomes 5 if any of its slots is newly pressed (20), else 10
     * if any is held (30), else 0. Second pass: new presses turn into held, and slots with a
     * pending release become 10 with the timer cleared. A key pressed on slot 9 thus gives 5 for
     * every entry listing slot 9 on one pass, 10 on later passes, and 0 once released.
     */
    static void updateKeys() {
        int keyCode;
        int keyIndex;
        for (keyCode = 0; keyCode < keyMapSize; ++keyCode) {
            boolean on = false;
            boolean tmp = false;
            keyIndex = keyMap[keyCode][0];
            int prevIndex = GameScreen.findKeyIndex(keyIndex);
            int size = keyMap[keyCode].length;
            // Slot numbers start at index 2, after the action id and the repeat flag.
            for (int i = 2; i < size; ++i) {
                if (keyHeld[keyMap[keyCode][i]] == 20) {
                    on = true;
                    continue;
                }
                if (keyHeld[keyMap[keyCode][i]] != 30) continue;
                tmp = true;
            }
            // A new press on any slot takes precedence over a held one.
            if (on) {
                keyState[prevIndex] = 5;
                continue;
            }
            if (tmp) {
                keyState[prevIndex] = 10;
                continue;
            }
            keyState[prevIndex] = 0;
        }
        for (keyCode = 0; keyCode < 20; ++keyCode) {
            if (keyHeld[keyCode] == 20) {
                keyHeld[keyCode] = 30;
            }
            if (keyReleasedTimer[keyCode] != 10 && keyReleasedTimer[keyCode] != 40) continue;
            keyHeld[keyCode] = 10;
            keyReleasedTimer[keyCode] = 0;
        }
    }

    /**
     * Returns the last entry with that action id, or -1; the ids in keyMap are all distinct, so
     * for an id taken from keyMap this is its own row.
     */
    static int findKeyIndex(int keyCode) {
        int j = -1;
        for (int i = keyMapSize - 1; i >= 0; --i) {
            if (keyCode != keyMap[i][0]) continue;
            j = i;
            break;
        }
        return j;
    }

    /**
     * True on the first frame of a press; on later frames while held, only for entries whose
     * repeat flag is 15. Unknown ids give false.
     */
    static boolean isKeyPressed(int keyCode) {
        boolean pressed = false;
        int keyIndex = GameScreen.findKeyIndex(keyCode);
        if (keyIndex >= 0) {
            pressed = keyState[keyIndex] == 5;
            if (!pressed) {
                boolean check = false;
                byte[] tmp = GameScreen.keyMap[keyIndex];
                if (keyState[keyIndex] == 10) {
                    check = true;
                }
                if (check) {
                    pressed = tmp[1] == 15;
                }
            }
        }
        return pressed;
    }

    /**
     * Clips to the item's bounds, cut down to the pad rectangle when flag 0x100 is set. Then it
     * draws the text with an outline (0x80), a one-pixel shadow (0x200) or plain; anchor 20 is
     * TOP|LEFT.
     */
    public void drawText(Graphics g, int startX, int startY, String text, int index, int color, int fillColor) {
        short flags = this.itemData[index * 10 + 4];
        int regionX = this.itemData[index * 10 + 0];
        int regionY = this.itemData[index * 10 + 1];
        int regionWidth = this.itemData[index * 10 + 2];
        int regionHeight = this.itemData[index * 10 + 3];
        boolean hasPadding = (flags & 0x100) == 256;
        boolean pad2 = (flags & 0x80) == 128;
        boolean shadow = (flags & 0x200) == 512;
        // The left and top edges are raised to the pad rectangle's start, and width and height
        // shrink by however far the item's right and bottom edges pass the pad rectangle's.
        if (hasPadding) {
            short padLeft = this.itemData[index * 10 + 6];
            int padTop = this.itemData[index * 10 + 7];
            int padRight = padLeft + this.itemData[index * 10 + 8];
            int padBottom = padTop + this.itemData[index * 10 + 9];
            int totalRight = regionX + regionWidth;
            int totalBottom = regionY + regionHeight;
            if (regionX < padLeft) {
                regionX = padLeft;
            }
            if (regionY < padTop) {
                regionY = padTop;
            }
            if (totalRight > padRight) {
                regionWidth -= totalRight - padRight;
            }
            if (totalBottom > padBottom) {
                regionHeight -= totalBottom - padBottom;
            }
        }
        g.setClip(regionX, regionY, regionWidth, regionHeight);
        // The outline is the text drawn at all eight one-pixel neighbours in fillColor, then once
        // in color on top.
        if (pad2) {
            g.setColor(fillColor);
            g.drawString(text, startX + 1, startY + 1, 20);
            g.drawString(text, startX + 1, startY, 20);
            g.drawString(text, startX + 1, startY - 1, 20);
            g.drawString(text, startX, startY + 1, 20);
            g.drawString(text, startX, startY - 1, 20);
            g.drawString(text, startX - 1, startY + 1, 20);
            g.drawString(text, startX - 1, startY, 20);
            g.drawString(text, startX - 1, startY - 1, 20);
            g.setColor(color);
            g.drawString(text, startX, startY, 20);
        } else if (shadow) {
            g.setColor(fillColor);
            g.drawString(text, startX + 1, startY + 1, 20);
            g.setColor(color);
            g.drawString(text, startX, startY, 20);
        } else {
            g.setColor(color);
            g.drawString(text, startX, startY, 20);
        }
    }

    /**
     * The font argument is not used here; drawTextBlock sets the font on g before calling.
     */
    public void drawTextLine(String text, int startX, int startY, int index, Graphics g, int color, int fillColor, Font font) {
        this.drawText(g, startX, startY, text, index, color, fillColor);
    }

    public void setVisible(int index, boolean flag) {
        if (flag) {
            this.itemData[index * 10 + 5] = 1;
        } else {
            this.itemData[index * 10 + 5] = 0;
        }
    }

    /**
     * drawText adds the third and fourth values to the first two, so they act as a width and a
     * height, not as edges.
     */
    public void setPadding(int index, int padLeft, int padTop, int padRight, int padBottom) {
        this.itemData[index * 10 + 6] = (short)padLeft;
        this.itemData[index * 10 + 7] = (short)padTop;
        this.itemData[index * 10 + 8] = (short)padRight;
        this.itemData[index * 10 + 9] = (short)padBottom;
    }

    /**
     * The last argument is stored as the item's flags word, and the item becomes visible.
     */
    public void setBounds(int index, int regionX, int regionY, int regionWidth, int regionHeight, int type) {
        this.itemData[index * 10 + 0] = (short)regionX;
        this.itemData[index * 10 + 1] = (short)regionY;
        this.itemData[index * 10 + 2] = (short)regionWidth;
        this.itemData[index * 10 + 3] = (short)regionHeight;
        this.itemData[index * 10 + 4] = (short)type;
        this.setVisible(index, true);
    }

    /**
     * Restarts the scroll offset at 0; the start delay in the fourth short is left as it is.
     */
    public void setScroll(int index, int scrollX, int scrollY) {
        this.scrollData[index * 4 + 0] = (short)scrollX;
        this.scrollData[index * 4 + 1] = (short)scrollY;
        this.scrollData[index * 4 + 2] = 0;
    }

    /**
     * Draws only visible items; flag 0x20 wraps the text to the item width, otherwise the shared
     * singleText array carries it as one line.
     */
    public void drawWrappedText(String text, int index, Font font, Graphics g, int color, int fillColor) {
        if (this.itemData[index * 10 + 5] == 1) {
            String[] wrapped;
            if ((this.itemData[index * 10 + 4] & 0x20) == 32) {
                wrapped = GameMidlet.wrapText(text, font, this.itemData[index * 10 + 2], 0);
            } else {
                wrapped = this.singleText;
                wrapped[0] = text;
            }
            this.drawTextBlock(wrapped, index, font, g, color, fillColor);
        }
    }

    /**
     * Lays out lines inside item index using its flags and scroll record, draws each line through
     * drawTextLine, and for horizontal scrolling advances the offset by one step per call. Callers
     * must pass at least one line, since the first line's width is read.
     */
    public void drawTextBlock(String[] lines, int index, Font font, Graphics g, int color, int fillColor) {
        if (this.itemData[index * 10 + 5] == 1) {
            short flags = this.itemData[index * 10 + 4];
            int baseX = this.itemData[index * 10 + 0];
            int baseY = this.itemData[index * 10 + 1];
            short boundsWidth = this.itemData[index * 10 + 2];
            short boundsHeight = this.itemData[index * 10 + 3];
            int fontHeight = font.getHeight();
            // Flag 8 centres one font height vertically: a 40-pixel box with a 16-pixel font moves
            // down by 12.
            if ((flags & 8) == 8) {
                baseY += (boundsHeight - fontHeight) / 2;
            }
            String[] textLines = lines;
            int totalHeight = textLines.length * fontHeight;
            int firstWidth = font.stringWidth(textLines[0]);
            boolean alignLeft = (flags & 1) == 1;
            boolean alignRight = (flags & 2) == 2;
            boolean alignCenter = (flags & 4) == 4;
            boolean horizontalScroll = (flags & 0x10) == 16;
            boolean verticalScroll = (flags & 0x40) == 64;
            boolean textShadow = (flags & 0x80) == 128;
            boolean pad2 = (flags & 0x20) == 32;
            // The outline flag shifts x by one so the outline's left edge stays inside the box.
            if (textShadow) {
                ++baseX;
            }
            int graphicsX = 0;
            // A nonzero horizontal step means the offset is added to x; otherwise it is added to
            // y.
            boolean rawX = this.scrollData[index * 4 + 0] != 0;
            int linesWidth = 0;
            short scrollX = this.scrollData[index * 4 + 0];
            short scrollY = this.scrollData[index * 4 + 1];
            short scrollOffset = this.scrollData[index * 4 + 3];
            boolean isSmooth = false;
            int overrun = -1;
            if (!verticalScroll) {
                if (horizontalScroll) {
                    // The first item with a positive start delay loads the shared countdown; after
                    // that each call counts it down, and scrolling stays off until it is below 0.
                    if (this.scrollStart) {
                        if (scrollOffset > 0) {
                            this.scrollStart = false;
                            this.scrollOffset = scrollOffset;
                        }
                    } else if (this.scrollOffset >= 0) {
                        --this.scrollOffset;
                    }
                    // When the first line is wider than the box, it scrolls once the countdown has
                    // run out. With a 150-pixel line in a 100-pixel box, minOffset is 70; once the
                    // offset's magnitude reaches 70, overrun becomes 170 and a second copy follows
                    // the first.
                    int minOffset = firstWidth - boundsWidth + 20;
                    int maxOffset = this.scrollData[index * 4 + 2];
                    if (maxOffset < 0) {
                        maxOffset = -maxOffset;
                    }
                    if (firstWidth > boundsWidth && this.scrollOffset < 0) {
                        isSmooth = true;
                        if (maxOffset >= minOffset) {
                            overrun = firstWidth + 20;
                        }
                    } else if (scrollY == 0) {
                        this.scrollData[index * 4 + 2] = 0;
                    }
                    // Lines taller than the box also scroll; once the offset's magnitude reaches
                    // the total height, the offset is set to the box height.
                    if (totalHeight > boundsHeight && this.scrollOffset < 0) {
                        isSmooth = true;
                        if (totalHeight <= maxOffset) {
                            this.scrollData[index * 4 + 2] = (short)boundsHeight;
                        }
                    } else if (scrollX == 0) {
                        this.scrollData[index * 4 + 2] = 0;
                    }
                }
            } else if (horizontalScroll) {
                // With vertical and horizontal flags both set, overflow turns scrolling on without
                // any countdown, and the offset is clamped below instead of advanced.
                if (firstWidth > boundsWidth) {
                    isSmooth = true;
                } else if (scrollY == 0) {
                    this.scrollData[index * 4 + 2] = 0;
                }
                if (totalHeight > boundsHeight) {
                    isSmooth = true;
                } else if (scrollX == 0) {
                    this.scrollData[index * 4 + 2] = 0;
                }
            }
            // Keeps the offset between boundsHeight - totalHeight and 0: with a 60-pixel box and
            // 100 pixels of text, an offset of -50 becomes -40 with state 1, and a positive offset
            // becomes 0 with state 2.
            if (verticalScroll && isSmooth) {
                short maxOffset = this.scrollData[index * 4 + 2];
                int minOffset = boundsHeight - totalHeight;
                scrollState[index * 1 + 0] = 0;
                if (maxOffset < minOffset) {
                    this.scrollData[index * 4 + 2] = (short)minOffset;
                    scrollState[index * 1 + 0] = 1;
                }
                if (maxOffset > 0) {
                    this.scrollData[index * 4 + 2] = 0;
                    scrollState[index * 1 + 0] = 2;
                }
            }
            g.setFont(font);
            for (int i = 0; i < textLines.length; ++i) {
                int lineWidth = font.stringWidth(textLines[i]);
                if (lineWidth > linesWidth) {
                    linesWidth = lineWidth;
                }
                if (alignLeft) {
                    graphicsX = baseX;
                } else if (alignRight) {
                    graphicsX = baseX + (boundsWidth - lineWidth);
                } else if (alignCenter) {
                    // Centres each line, but never starts it left of the item's x, so lines wider
                    // than the box begin at the left edge.
                    graphicsX = baseX + (boundsWidth - lineWidth >> 1);
                    if (graphicsX < this.itemData[index * 10 + 0]) {
                        graphicsX = this.itemData[index * 10 + 0];
                    }
                }
                int graphicsY = baseY;
                if (rawX) {
                    scrollX = this.scrollData[index * 4 + 0];
                    if (scrollX != 0) {
                        graphicsX += this.scrollData[index * 4 + 2];
                        // Once the trailing copy has reached the item's left edge, the offset
                        // returns to 0, so the marquee loops without a jump.
                        if (lineWidth > boundsWidth && graphicsX + overrun <= this.itemData[index * 10 + 0] && overrun != -1) {
                            this.scrollData[index * 4 + 2] = 0;
                        }
                    }
                } else {
                    graphicsY += this.scrollData[index * 4 + 2];
                }
                boolean clipLines = true;
                // With flag 0x20 a line is drawn only if it lies wholly between baseY and baseY
                // plus the box height.
                if (pad2) {
                    int textBottom = graphicsY + i * fontHeight;
                    if (textBottom < baseY) {
                        clipLines = false;
                    }
                    if (textBottom + fontHeight > baseY + boundsHeight) {
                        clipLines = false;
                    }
                }
                if (clipLines) {
                    this.drawTextLine(textLines[i], graphicsX, graphicsY + i * fontHeight, index, g, color, fillColor, font);
                    // The trailing copy is drawn overrun pixels to the right of the first.
                    if (overrun > 0) {
                        this.drawTextLine(textLines[i], graphicsX + overrun, graphicsY + i * fontHeight, index, g, color, fillColor, font);
                    }
                }
            }
            // Outside vertical mode the offset grows by the horizontal step, or by the vertical
            // step when there is none.
            if (isSmooth) {
                font.stringWidth(textLines[0]);
                if (!verticalScroll) {
                    if (scrollX != 0) {
                        this.scrollData[index * 4 + 2] = (short)(this.scrollData[index * 4 + 2] + scrollX);
                    } else {
                        this.scrollData[index * 4 + 2] = (short)(this.scrollData[index * 4 + 2] + scrollY);
                    }
                }
            }
        }
    }

    /**
     * Takes the whole screen and records its size; a start wider than tall locks the orientation
     * for the rest of the run.
     */
    public GameScreen(GameMidlet instance) {
        this.game = instance;
        this.setFullScreenMode(true);
        GameScreen.screenWidth = this.getWidth();
        GameScreen.screenHeight = this.getHeight();
        this.checkOrientation(GameScreen.screenWidth, GameScreen.screenHeight, true);
    }

    /**
     * A blocked or locked screen paints only a black page with centred white text. Otherwise the
     * current state is drawn, then the pause overlay, and in menu mode the menu.
     */
    public void paint(Graphics g) {
        if (sizeBlocked || orientationLocked) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(16777215);
            g.setFont(fonts[2]);
            if (messageLines != null) {
                int length = messageLines.length;
                int fontHeight = GameMidlet.fontHeight(2) + 2;
                int y = screenHeight / 2;
                for (int i = 0; i < length; ++i) {
                    g.drawString(messageLines[i], screenWidth >> 1, y, 17);
                    y += fontHeight;
                }
            } else {
                try {
                    String text;
                    if (orientationLocked) {
                        text = GameMidlet.getText(73);
                    } else {
                        text = GameMidlet.getText(72);
                    }
                    // The wrapped text is built once and cached, and the game pauses; any
                    // exception leaves the page black until a later frame succeeds.
                    if (!text.equals("")) {
                        messageLines = GameMidlet.wrapText(text, fonts[2], screenWidth - 10, 0);
                        this.pauseGame();
                    }
                }
                catch (Exception e) {}
            }
        } else {
            if (!GameMidlet.firstDraw) {
                switch (this.state) {
                    case 1: 
                    case 2: {
                        if (imageLoaded) {
                            g.setClip(0, 0, screenWidth, screenHeight);
                            try {
                                // A palette index out of range falls back to white; the splash
                                // image is centred with anchor 3.
                                g.setColor(palette[42 + loadIndex]);
                            }
                            catch (Exception e) {
                                g.setColor(0xFFFFFF);
                            }
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            if (pageImage != null) {
                                g.drawImage(pageImage, screenWidth / 2, screenHeight / 2, 3);
                            }
                        }
                        break;
                    }
                    case 5: {
                        // Loading screen: the logo image, wrapped text and a progress bar; the bar
                        // is drawn even when style is not 0.
                        MenuDialog dialog = menuDialog;
                        if (dialog == null || GameMidlet.getText(53) == "") break;
                        int x = screenWidth >> 1;
                        int y = screenHeight >> 1;
                        switch (dialog.style) {
                            case 0: {
                                Font font = fonts[1];
                                int fontHeight = font.getHeight();
                                g.setColor(0xFFFFFF);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                g.setColor(6916527);
                                try {
                                    if (pageImage == null) {
                                        pageImage = Image.createImage("/s03.png");
                                    }
                                }
                                catch (Exception e) {}
                                if (pageImage != null) {
                                    g.drawImage(pageImage, x, y, 3);
                                    // The text starts below the image by its height plus
                                    // screenHeight/32, which is 10 pixels on a 320-pixel screen.
                                    y += pageImage.getHeight() + (screenHeight >> 4 >> 1) + 0;
                                }
                                g.setColor(0);
                                String[] lines = GameMidlet.wrapText(GameMidlet.getText(53), fonts[1], screenWidth - (screenWidth >> 2), 0);
                                try {
                                    for (int i = 0; i < lines.length; ++i) {
                                        if (i > 0) {
                                            y += fontHeight;
                                        }
                                        g.drawString(lines[i], x, y - fontHeight, 17);
                                    }
                                }
                                catch (Exception e) {}
                                y += screenHeight >> 4 >> 1;
                                break;
                            }
                        }
                        // Progress is capped at 100: on a 240-pixel screen the frame is 120 wide
                        // and 50 percent fills (117 * 50) / 100 = 58 pixels.
                        int percent = dialog != null ? dialog.progress : 0;
                        if (percent > 100) {
                            percent = 100;
                        }
                        g.drawRect(x - (screenWidth >> 1) / 2, y, screenWidth >> 1, screenHeight >> 4);
                        g.fillRect(x + 2 - (screenWidth >> 1) / 2, y + 2, ((screenWidth >> 1) - 3) * percent / 100, (screenHeight >> 4) - 3);
                        break;
                    }
                    case 6: 
                    case 9: 
                    case 10: 
                    case 11: 
                    case 12: 
                    case 13: 
                    case 14: 
                    case 15: 
                    case 18: 
                    case 19: 
                    case 20: 
                    case 23: 
                    case 24: 
                    case 25: 
                    case 26: {
                        this.game.paintScreen(g);
                        break;
                    }
                    case 21: {
                        this.game.drawResults(g);
                        break;
                    }
                    case 28: {
                        if (subScreen == null || GameMidlet.firstDraw) break;
                        subScreen.paint(g);
                    }
                }
                // The pause overlay returns before the menu-mode drawing below; with game.selected
                // it shows the results page instead of the paused text.
                if (this.suspended || paused) {
                    Font font = fonts[1];
                    g.setFont(font);
                    int x = screenWidth >> 1;
                    int y = screenHeight >> 1;
                    int fontHeight = font.getHeight() + 5;
                    g.setClip(0, 0, screenWidth, screenHeight);
                    if (this.game.selected) {
                        this.game.drawResults(g);
                    } else {
                        this.game.drawFrame(g);
                        g.setColor(palette[38]);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.drawString(GameMidlet.getText(69), x, y - fontHeight, 17);
                        g.drawString(GameMidlet.getText(131073), x, y, 17);
                    }
                    return;
                }
            }
            // In menu mode the full frame is redrawn only when needsRedraw is set; the entries and
            // scroll frame are drawn unless screenLoading.
            if (GameMidlet.firstDraw) {
                if (this.game.needsRedraw) {
                    this.game.drawFrame(g);
                }
                if (!GameMidlet.screenLoading) {
                    GameMidlet.paintEntries(g);
                    GameMidlet.drawScrollFrame(g);
                }
            }
        }
    }

    /**
     * Reads this frame's keyState (set by the previous updateKeys) and acts on it, then applies
     * the drag and advances the key states for the next frame. Several branches return early and
     * skip endDrag and updateKeys.
     */
    void processInput() {
        if (this.state == 5) {
            this.updateKeys();
            return;
        }
        // Action 90 toggles the pause anywhere; 123 does so only during play outside state 21, and
        // 124 only while game.selected. A 123 or 124 press also flips game.selected; 90 while
        // selected returns at once.
        if (isKeyPressed(90) || isKeyPressed(123) && !GameMidlet.firstDraw && !this.suspended && !paused && this.state != 21 || isKeyPressed(124) && !GameMidlet.firstDraw && !this.suspended && this.game.selected) {
            if (!isKeyPressed(123) && !isKeyPressed(124)) {
                if (isKeyPressed(90) && this.game.selected) {
                    return;
                }
            } else {
                this.game.selected = !this.game.selected;
            }
            this.game.needsRedraw = true;
            // A pause inside menu mode is undone only by resumeGame from a suspended state;
            // otherwise the toggle pauses.
            if (paused) {
                if (this.suspended || !GameMidlet.firstDraw) {
                    this.resumeGame();
                } else {
                    this.pauseGame();
                }
            } else {
                this.pauseGame();
            }
            this.updateKeys();
            return;
        }
        if (GameMidlet.firstDraw) {
            // Screens 30/31 and 24/25 take their own input unless action 85 is pressed, which
            // falls through to the handling below.
            if ((GameMidlet.currentScreen == 30 || GameMidlet.currentScreen == 31) && !GameScreen.isKeyPressed(85)) {
                this.game.handleSlotInput();
                this.updateKeys();
                return;
            }
            if ((GameMidlet.currentScreen == 24 || GameMidlet.currentScreen == 25) && !GameScreen.isKeyPressed(85)) {
                this.game.handleNameInput();
                this.updateKeys();
                return;
            }
            if (GameScreen.isKeyPressed(60)) {
                this.game.needsRedraw = true;
                GameMidlet.moveSelectionNext();
            }
            if (GameScreen.isKeyPressed(55)) {
                this.game.needsRedraw = true;
                GameMidlet.moveSelectionPrev();
            }
            if (GameScreen.isKeyPressed(80)) {
                this.game.needsRedraw = true;
                // leftKey and rightKey run their command when set (0 or above); otherwise the
                // selected entry is activated or the screen is popped.
                if (GameMidlet.leftKey >= 0) {
                    GameMidlet.handleCommand(GameMidlet.leftKey);
                } else {
                    GameMidlet.activateSelected();
                }
            }
            if (GameScreen.isKeyPressed(75)) {
                this.game.needsRedraw = true;
                GameMidlet.activateSelected();
            }
            if (GameScreen.isKeyPressed(85)) {
                this.game.needsRedraw = true;
                if (GameMidlet.rightKey >= 0) {
                    GameMidlet.handleCommand(GameMidlet.rightKey);
                } else {
                    GameMidlet.popState();
                }
            }
        } else if (!this.suspended) {
            int action;
            if (this.state == 28 && subScreen != null && !GameMidlet.firstDraw) {
                subScreen.processInput();
            } else {
                action = -1;
                if (!paused) {
                    switch (this.state) {
                        case 15: {
                            // Action 121 leaves the round message for state 24 and hides button
                            // row 6; otherwise the message keeps scrolling.
                            if (GameScreen.isKeyPressed(121)) {
                                GameMidlet.startTrack(9);
                                GameMidlet.canvas.changeState(24);
                                GameScreen.hideButton(6);
                                break;
                            }
                            this.game.updateScroll();
                            break;
                        }
                        case 25: {
                            if (GameScreen.isKeyPressed(121)) {
                                this.game.warningSide = -1;
                                GameMidlet.canvas.changeState(9);
                                GameScreen.hideButton(6);
                                break;
                            }
                            this.game.updateScroll();
                            break;
                        }
                        case 23: {
                            if (!GameScreen.isKeyPressed(121)) break;
                            GameMidlet.canvas.changeState(15);
                            break;
                        }
                        case 11: 
                        case 13: {
                            // Action 121 sets gap to prevCellWidth, and only when it differs.
                            if (!GameScreen.isKeyPressed(121) || this.game.gap == this.game.prevCellWidth) break;
                            this.game.gap = this.game.prevCellWidth;
                            break;
                        }
                        case 21: {
                            // Action 121 stores the record and starts a new round in state 6;
                            // action 40 stores it and returns to menu screen 0.
                            if (GameScreen.isKeyPressed(121)) {
                                GameMidlet.endAllTracks();
                                this.game.storeCurrentRecord();
                                this.game.saveRecord(2);
                                GameMidlet.canvas.changeState(6);
                                GameScreen.hideButton(6);
                                break;
                            }
                            if (!GameScreen.isKeyPressed(40)) break;
                            this.game.lastMessage = null;
                            GameMidlet.messages = null;
                            this.game.storeCurrentRecord();
                            this.game.saveRecord(2);
                            GameMidlet.screenStack.removeAllElements();
                            GameMidlet.pushScreen(0);
                            GameMidlet.firstDraw = true;
                            GameMidlet.boardReady = true;
                            GameScreen.useRegions(true);
                            break;
                        }
                        case 10: {
                            // Returns before endDrag and updateKeys, as other branches of state 10
                            // do not.
                            if (this.game.counters[this.game.activeSide][7] == GameMidlet.emptyMarker) {
                                return;
                            }
                            if (GameScreen.isKeyPressed(120)) {
                                action = 4;
                                if (this.game.direction == 1) {
                                    this.game.direction = 0;
                                }
                                // After a touch on the slider, destX comes from snapSlider, so
                                // keys no longer step it.
                                if (!touchActive) {
                                    this.game.destX = this.game.stepPosition((byte)0, this.game.cursorX, this.game.destX);
                                }
                                if (this.game.cursorX != this.game.destX) {
                                    GameMidlet.startTrack(7);
                                }
                            } else if (GameScreen.isKeyPressed(119)) {
                                action = 6;
                                if (this.game.direction == 0) {
                                    this.game.direction = 1;
                                }
                                if (!touchActive) {
                                    this.game.destX = this.game.stepPosition((byte)1, this.game.cursorX, this.game.destX);
                                }
                                if (this.game.cursorX != this.game.destX) {
                                    GameMidlet.startTrack(7);
                                }
                            } else if (GameScreen.isKeyPressed(125)) {
                                action = 10;
                                // A drop needs the cursor aligned to a column that is open; side 0
                                // drops token 1 and side 1 token 2, then state 11 runs.
                                if (this.game.isAligned()) {
                                    this.game.cursorCol = this.game.toColumn((int)this.game.cursorX);
                                    if (this.game.isColumnOpen(this.game.cursorCol)) {
                                        if (this.game.activeSide == 0) {
                                            this.game.lastMove = this.game.tryDrop((short)1, this.game.cursorCol, GameMidlet.boardCells, GameMidlet.columnHeights);
                                        } else {
                                            this.game.lastMove = this.game.tryDrop((short)2, this.game.cursorCol, GameMidlet.boardCells, GameMidlet.columnHeights);
                                        }
                                        GameMidlet.canvas.changeState(11);
                                    }
                                }
                            }
                            if (action == -1) break;
                            this.game.needsRedraw = true;
                        }
                    }
                }
                // Action 122 toggles showHint during play in every state but 5.
                if (this.state != 5 && !GameMidlet.firstDraw && !paused && GameScreen.isKeyPressed(122)) {
                    this.game.showHint = !this.game.showHint;
                }
                // Action 40 outside states 5 and 21 opens pause menu screen 7 in menu mode and
                // stops all tracks.
                if (!(this.state == 5 || this.state == 21 || !GameScreen.isKeyPressed(40) || GameMidlet.firstDraw || paused)) {
                    paused = true;
                    GameMidlet.screenStack.removeAllElements();
                    GameMidlet.endAllTracks();
                    GameMidlet.pushScreen(7);
                    GameMidlet.firstDraw = true;
                    GameMidlet.boardReady = true;
                    GameScreen.useRegions(true);
                    this.game.paused = true;
                }
            }
        }
        GameScreen.endDrag();
        this.updateKeys();
    }

    /**
     * Losing the display pauses, so play never runs while hidden.
     */
    public void hideNotify() {
        this.pauseGame();
    }

    public void showNotify() {
    }

    /**
     * A game suspended from the menu goes back to menu mode, stays paused on screen 7, and
     * rechecks the screen size; otherwise play resumes with the button table.
     */
    public void resumeGame() {
        paused = false;
        this.game.needsRedraw = true;
        GameMidlet.resumeAll();
        if (this.suspended) {
            GameMidlet.firstDraw = true;
            GameMidlet.boardReady = true;
            GameScreen.useRegions(true);
            if (GameMidlet.currentScreen == 7) {
                paused = true;
            }
            this.sizeChanged(screenWidth, screenHeight);
        } else {
            GameMidlet.firstDraw = false;
            GameMidlet.boardReady = false;
            GameScreen.useRegions(false);
        }
        this.suspended = false;
    }

    /**
     * Ignored during loading (state 5). A pause from menu mode leaves menu mode and marks the game
     * suspended; tracks are paused when flag 1 or 5 is set and ended otherwise.
     */
    public void pauseGame() {
        if (this.state == 5) {
            return;
        }
        paused = true;
        if (GameMidlet.firstDraw || this.suspended) {
            GameMidlet.firstDraw = false;
            GameMidlet.boardReady = false;
            GameScreen.useRegions(false);
            this.suspended = true;
        }
        if (!GameMidlet.isFlagSet(1) && !GameMidlet.isFlagSet(5)) {
            GameMidlet.endAllTracks();
        } else {
            GameMidlet.pauseAll();
        }
    }

    /**
     * Each frame runs input, state logic while not paused, any deferred track, then a repaint that
     * serviceRepaints completes before the loop goes on.
     */
    public void run() {
        while (this.running) {
            this.processInput();
            if (!paused) {
                this.updateState();
            }
            if (GameMidlet.deferPlayback) {
                GameMidlet.playPendingTrack();
            }
            try {
                this.repaint();
                this.serviceRepaints();
            }
            catch (Exception e) {
                // empty catch block
            }
            // Frames last at least 100 ms: a frame that took 30 ms sleeps for 70.
            long elapsed = System.currentTimeMillis() - this.lastFrameTime;
            if (elapsed < 100L) {
                try {
                    Thread.sleep(100L - elapsed);
                }
                catch (Exception e) {
                    // empty catch block
                }
            }
            this.lastFrameTime = System.currentTimeMillis();
        }
        // After the loop ends, fresh presses are demoted to held so they do not fire again.
        for (int i = 0; i < keyMapSize; ++i) {
            int index = GameScreen.findKeyIndex(keyMap[i][0]);
            if (keyState[index] != 5) continue;
            keyState[index] = 10;
        }
    }

    public void sizeChanged(int newWidth, int newHeight) {
        GameScreen.screenWidth = newWidth;
        GameScreen.screenHeight = newHeight;
        if (orientationLocked) {
            // The cached message is dropped so paint rebuilds it for the new width.
            messageLines = null;
        }
        this.checkOrientation(GameScreen.screenWidth, GameScreen.screenHeight, false);
    }

    /**
     * Loading steps with progress updates for the MenuDialog; menuDialog must exist before this is
     * called with 0. The logo and images load on every call, the logo only once.
     */
    public void loadResources(int elapsed) {
        if (elapsed == 0) {
            GameMidlet.loadLanguageFile();
            String locale = System.getProperty("microedition.locale");
            if (locale != null) {
                locale = locale.toUpperCase();
            }
            GameMidlet.selectLocalized(locale);
            menuDialog.progress = 10;
            Thread.yield();
            GameMidlet.initSlots();
            menuDialog.progress = 15;
            Thread.yield();
        }
        if (!orientationLocked) {
            switch (elapsed) {
                case 0: {
                    lastActionTime = System.currentTimeMillis();
                    GameMidlet.initTracks();
                    int length = GameMidlet.images.length;
                    while (--length >= 0) {
                        // Marks column 9 of each ten-short levelScript record whose column 8 is 1
                        // or 2, for as many records as there are images.
                        if (GameMidlet.levelScript[length * 10 + 8] != 1) continue;
                        GameMidlet.levelScript[length * 10 + 9] = 1;
                    }
                    length = GameMidlet.images.length;
                    while (--length >= 0) {
                        if (GameMidlet.levelScript[length * 10 + 8] != 2) continue;
                        GameMidlet.levelScript[length * 10 + 9] = 1;
                    }
                    this.game.initTables(this.state);
                    menuDialog.progress = 35;
                    Thread.yield();
                    try {
                        // A fixed one-second pause separates the 35 and 75 progress steps.
                        Thread.sleep(1000L);
                    }
                    catch (Exception e) {
                        // empty catch block
                    }
                    menuDialog.progress = 75;
                    Thread.yield();
                    subScreen = new SubScreen(this.game);
                }
            }
        }
        try {
            if (logoImage == null) {
                logoImage = Image.createImage("/game_logo.png");
            }
        }
        catch (Exception e) {
            // empty catch block
        }
        GameMidlet.loadImages();
    }

    /**
     * A wider-than-tall screen locks the orientation at startup, or blocks the screen on a later
     * resize; a later portrait size clears only the block. A cached message also pauses the game.
     */
    void checkOrientation(int w, int h, boolean initial) {
        if (w > h) {
            if (initial) {
                orientationLocked = true;
            } else if (!orientationLocked) {
                sizeBlocked = true;
            }
            if (messageLines == null) {
                if (orientationLocked) {
                    GameMidlet.getText(73);
                } else {
                    GameMidlet.getText(72);
                }
            }
            if (messageLines != null) {
                this.pauseGame();
            }
        } else if (!orientationLocked) {
            sizeBlocked = false;
        }
    }
}
