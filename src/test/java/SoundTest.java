import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;
import javax.microedition.media.Player;
import org.junit.Test;

/**
 * The sound system with no sound device: the MIDI Players never send END_OF_MEDIA, so PlaybackThread ends each
 * track at its end time in GameMidlet.trackEndTimes (trackTable column 7). Slots are the rows of trackTable; trackStates
 * holds each slot's state (-1 unloaded, 0 playing, 1 stopped, 2 ended, 3 paused, 4 requested) and resources its Player.
 */
public class SoundTest {
    private static final int FIRE = -5, DOWN = -2, RIGHT = -4, LEFT_SOFT = -6, KEY_0 = 48;

    /** Job 1: the menu music (group 1) starts with a Player and, once its time is up, ends and starts again. */
    @Test
    public void menuMusicStartsAndLoops() {
        GameHarness game = GameHarness.startToMenu(true);
        try {
            int slot = waitForMusic(game, null);
            Player first = (Player) resources(game)[slot];
            // Bring the track's end time near instead of waiting 30-66 s for it.
            ((long[]) game.get("trackEndTimes"))[slot] = System.currentTimeMillis() + 300;
            int again = waitForMusic(game, first);
            long left = ((long[]) game.get("trackEndTimes"))[again] - System.currentTimeMillis();
            assertTrue("the restarted music runs its full length (" + left + " ms left)", left > 25000);
        } finally {
            game.stop();
        }
    }

    /**
     * Job 2: a round with sound on starts with a jingle (tracks 2-5); play (state 10) begins once the wait for it
     * is over, then a cursor move plays track 7 and a drop without a line plays track 8.
     */
    @Test
    public void roundStartWaitsForItsJingleAndMovesMakeSounds() {
        GameHarness game = GameHarness.startToMenu(true);
        try {
            toRound(game, 0, 1L);
            int[] jingle = new int[1];
            game.waitFor("a round-start jingle playing", () -> (jingle[0] = playingSlot(game, 2, 5)) >= 0, 5000);
            assertTrue("the jingle has a Player", resources(game)[jingle[0]] instanceof Player);
            // State 6 waits the length of the jingle it asked for (tracks 2-5: 4177 to 5657 ms) plus 100 ms.
            long wait = ((Number) game.get("canvas.game.lastTick")).longValue() - System.currentTimeMillis();
            assertTrue("state 6 waits " + wait + " ms", wait > 3000 && wait <= 5757);
            game.waitFor("play (state 10)", () -> game.state() == 10, 10000);
            assertTrue("play began before the wait was over", System.currentTimeMillis() >= ((Number) game.get("canvas.game.lastTick")).longValue());

            assertEquals(0, ((Number) game.get("canvas.game.activeSide")).intValue());
            // startTrack picks the jingle of group 2 anew, which may be longer; effects rank below it.
            game.waitFor("the jingle over", () -> playingSlot(game, 2, 5) < 0, 3000);
            game.key(RIGHT);
            game.waitFor("track 7 (cursor move) played and ended", () -> status(game, 7) == 2, 3000);
            game.waitFor("the selector on its column", () -> game.get("canvas.game.cursorX").equals(game.get("canvas.game.destX")), 3000);
            game.key(FIRE);
            game.waitFor("the piece falling (state 11)", () -> game.state() == 11, 3000);
            game.key(FIRE);
            game.waitFor("track 8 (no line) played and ended", () -> status(game, 8) == 2, 5000);
        } finally {
            game.stop();
        }
    }

    /** Job 3: in the rotating variant state 12 turns the board and stays until PlaybackThread ends track 14 (967 ms). */
    @Test
    public void boardTurnWaitsForTrack14ToEnd() {
        GameHarness game = GameHarness.startToMenu(true);
        try {
            toRound(game, 1, -1L);
            long deadline = System.currentTimeMillis() + 60000;
            while (game.state() != 12) {
                assertTrue("no board turn within 60 s (state " + game.state() + ")", System.currentTimeMillis() < deadline);
                int state = game.state();
                if (state == 11 || state == 10 && ((Number) game.get("canvas.game.activeSide")).intValue() == 0) game.key(FIRE);
                else sleep(20);
            }
            long start = System.currentTimeMillis();
            int slot = slot(game, 14);
            game.waitFor("track 14 playing", () -> status(game, 14) == 0, 2000);
            assertTrue("track 14 has a Player", resources(game)[slot] instanceof Player);
            while (status(game, 14) == 0) {
                assertEquals("the board turn waits while track 14 plays", 12, game.state());
                assertTrue("track 14 still playing after 3 s", System.currentTimeMillis() < start + 3000);
                sleep(10);
            }
            game.waitFor("the pieces falling after the turn (state 13)", () -> game.state() != 12, 3000);
            long waited = System.currentTimeMillis() - start;
            assertEquals("track 14 ended by its time", 2, status(game, 14));
            assertTrue("state 12 lasted " + waited + " ms", waited >= 850);
        } finally {
            game.stop();
        }
    }

    /** Job 4: a pause (pauseApp, as on a call) stops and releases the looped music; '0' resumes it. */
    @Test
    public void pauseStopsMusicAndResumeRestartsIt() {
        GameHarness game = GameHarness.startToMenu(true);
        try {
            int slot = waitForMusic(game, null);
            Player before = (Player) resources(game)[slot];
            game.call("pauseApp");
            assertEquals(true, game.get("soundPaused"));
            assertEquals("the music is marked paused", 3, ((byte[]) game.get("trackStates"))[slot]);
            assertNull("the music's Player is released", resources(game)[slot]);
            sleep(300);
            assertEquals("nothing plays while paused", -1, playingSlot(game, 0, 17));
            game.key(KEY_0);
            waitForMusic(game, before);
            assertEquals(false, game.get("soundPaused"));
        } finally {
            game.stop();
        }
    }

    /**
     * Rule behind job 4: a music request the playback thread has not taken yet when a pause comes (the main menu
     * does endAllTracks then startTrack) must not play during the pause, and must play after it: pauseAll cannot
     * cancel it (trackSlots id -1), so the playback thread holds its queue while soundPaused is set.
     */
    @Test
    public void musicRequestedJustBeforeAPausePlaysOnlyAfterIt() {
        GameHarness game = GameHarness.startToMenu(true);
        try {
            waitForMusic(game, null);
            Vector<?> queue = (Vector<?>) game.get("playbackThread.queue");
            synchronized (queue) { // holds the playback thread off between these calls
                game.call("endAllTracks");
                game.call("startTrack", 0);
                game.call("pauseApp");
            }
            sleep(300);
            assertEquals(true, game.get("soundPaused"));
            assertEquals("no track plays during the pause", -1, playingSlot(game, 0, 17));
            game.key(KEY_0);
            waitForMusic(game, null);
        } finally {
            game.stop();
        }
    }

    /** Job 5: choosing sound off in Options and saving ends the music, and no track can start afterwards. */
    @Test
    public void soundOffInOptionsSilencesAll() {
        GameHarness game = GameHarness.startToMenu(true);
        try {
            waitForMusic(game, null);
            game.key(DOWN);
            game.key(DOWN);
            game.key(FIRE);
            game.waitFor("Options (screen 2)", () -> game.screen() == 2, 3000);
            game.key(FIRE); // the sound-off row is the first choice
            game.key(LEFT_SOFT); // save
            game.waitFor("the main menu again", () -> game.screen() == 0, 3000);
            assertEquals("sound is off", true, game.call("isFlagSet", 0));
            assertEquals("the music is ended", -1, playingSlot(game, 0, 17));
            for (int id : new int[] {0, 2, 7}) game.call("startTrack", id); // looped music, jingle, effect
            sleep(300);
            assertEquals("startTrack plays nothing with sound off", -1, playingSlot(game, 0, 17));
            assertTrue("nothing is queued", ((Vector<?>) game.get("playbackThread.queue")).isEmpty());
        } finally {
            game.stop();
        }
    }

    /**
     * Rule: tracks on one file share the first one's Player. When a track on it is released, the shared Player is
     * closed and let go, so the next play of that track, or of the track whose slot held the Player, gets a new one.
     */
    @Test
    public void tracksOnOneFileGetANewPlayerAfterTheSharedOneIsReleased() {
        GameHarness game = GameHarness.startToMenu(false);
        try {
            int a = slot(game, 10), b = slot(game, 11);
            ((int[][]) game.get("trackTable"))[a][1] = ((int[][]) game.get("trackTable"))[b][1]; // track 10 on 11's file
            int[][] sectors = (int[][]) game.get("trackSlots");
            synchronized (game.get("playbackThread.queue")) { // holds the playback thread off
                for (int play : new int[] {10, 11}) {
                    game.call("preparePlayer", b);
                    game.call("preparePlayer", a);
                    assertEquals("track 10 plays on track 11's Player", b, sectors[a][2]);
                    game.call("releaseTrack", 10);
                    assertNull("the closed Player is let go", resources(game)[b]);
                    game.call("playTrack", play);
                    int q = slot(game, play);
                    assertEquals("track " + play + " plays", 0, status(game, play));
                    assertEquals(Player.STARTED, ((Player) resources(game)[sectors[q][2]]).getState());
                    game.call("releaseTrack", play);
                }
            }
        } finally {
            game.stop();
        }
    }

    /**
     * From the main menu to a round against the phone: Play, name AAA, first character, phone opponent, next free
     * character, variant row (0 classic, 1 rotating every 4 drops, 2 random), classic's first level. seed >= 0 seeds
     * the game's Random just before the round starts.
     */
    private static void toRound(GameHarness game, int variant, long seed) {
        int[][] steps = {{FIRE, 24}, {FIRE, 24}, {FIRE, 24}, {FIRE, 30}, {FIRE, 21}, {FIRE, 23}};
        game.key(FIRE);
        for (int[] step : steps) {
            game.waitFor("screen " + step[1], () -> game.screen() == step[1], 3000);
            game.key(step[0]);
        }
        game.waitFor("the second character (screen 31)", () -> game.screen() == 31, 3000);
        game.key(RIGHT);
        game.key(FIRE);
        game.waitFor("the variant (screen 19)", () -> game.screen() == 19, 3000);
        for (int i = 0; i < variant; i++) game.key(DOWN);
        if (variant == 0) {
            game.key(FIRE);
            game.waitFor("the level (screen 16)", () -> game.screen() == 16, 3000);
        }
        if (seed >= 0) ((Random) game.get("random")).setSeed(seed);
        game.key(FIRE);
        game.waitFor("the round start (state 6)", () -> game.state() != 4, 3000);
    }

    /** Waits for a menu-music slot (group 1) playing with a Player other than old; returns the slot. */
    private static int waitForMusic(GameHarness game, Player old) {
        int[] slot = new int[1];
        game.waitFor("menu music playing", () -> {
            slot[0] = playingSlot(game, 0, 1);
            return slot[0] >= 0 && resources(game)[slot[0]] instanceof Player && resources(game)[slot[0]] != old;
        }, 5000);
        return slot[0];
    }

    /** The first slot of a track with id in [from, to] that is playing (state 0), or -1. */
    private static int playingSlot(GameHarness game, int from, int to) {
        int[][] table = (int[][]) game.get("trackTable");
        byte[] states = (byte[]) game.get("trackStates");
        for (int q = 0; q < table.length; q++)
            if (table[q][0] >= from && table[q][0] <= to && states[q] == 0) return q;
        return -1;
    }

    private static Object[] resources(GameHarness game) {
        return (Object[]) game.get("resources");
    }

    /** getTrackStatus(id), read from the fields. */
    private static int status(GameHarness game, int id) {
        return ((byte[]) game.get("trackStates"))[slot(game, id)];
    }

    private static int slot(GameHarness game, int id) {
        int[][] table = (int[][]) game.get("trackTable");
        for (int q = 0; q < table.length; q++)
            if (table[q][0] == id) return q;
        throw new AssertionError("no track " + id);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
