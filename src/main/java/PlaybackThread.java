import java.util.Vector;

/**
 * Times the game's sounds while GameMidlet.inputEnabled is set: startTrack queues a track here and
 * this thread plays it with playTrack once no pause holds the sound; endTrack stops a track at
 * once with releaseTrack. A playing track whose end time in trackEndTimes has passed ends as on
 * END_OF_MEDIA in playerUpdate: it is released, marked ended (2) and handed to chainNextTrack,
 * which loops it or starts the next one.
 */
public class PlaybackThread extends Thread {
    static volatile boolean running = false;
    /**
     * Track ids waiting to be played, oldest first; also the lock for every Player change.
     */
    private static Vector queue = new Vector();

    public PlaybackThread() {
        running = true;
    }

    static void playSound(int soundId) {
        synchronized (queue) {
            queue.addElement(new Integer(soundId));
        }
    }

    /**
     * Plays of the same track still waiting in the queue are dropped too.
     */
    static void stopSound(int soundId) {
        synchronized (queue) {
            while (queue.removeElement(new Integer(soundId))) {
            }
            GameMidlet.releaseTrack(soundId);
        }
    }

    public void run() {
        try {
            while (running) {
                synchronized (queue) {
                    while (queue.size() > 0 && !GameMidlet.soundPaused) {
                        int soundId = ((Integer)queue.elementAt(0)).intValue();
                        queue.removeElementAt(0);
                        GameMidlet.playTrack(soundId);
                    }
                    long now = System.currentTimeMillis();
                    for (int q = 0; q < GameMidlet.trackCount && !GameMidlet.soundPaused; q++) {
                        if (GameMidlet.trackStates[q] != 0 || GameMidlet.trackEndTimes[q] <= 0 || GameMidlet.trackEndTimes[q] > now) continue;
                        GameMidlet.releaseTrack(GameMidlet.trackSlots[q][0]);
                        GameMidlet.trackStates[q] = 2;
                        GameMidlet.trackEndTimes[q] = -1;
                        GameMidlet.chainNextTrack(q);
                    }
                }
                Thread.sleep(30L);
            }
        }
        catch (InterruptedException e) {
            // empty catch block
        }
        running = false;
    }
}
