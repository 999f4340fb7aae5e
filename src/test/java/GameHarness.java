import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import java.util.jar.*;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import javax.microedition.midlet.MIDlet;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.*;
import org.junit.Assert;
import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.*;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.*;
import org.microemu.log.Logger;
import org.microemu.util.MemoryRecordStoreManager;
import org.w3c.dom.*;

/**
 * Runs the game in this JVM the way MicroEmulator's Headless runs a MIDlet jar. target/classes is packed into
 * target/harness/game.jar with the MIDlet-* manifest entries that pom.xml gives maven-jar-plugin, and each start()
 * is Common.initMIDlet: it opens that jar in a new MIDletClassLoader (fresh game statics, bytecode rewritten for
 * getResourceAsStream/System.getProperty, getAppProperty answered from the manifest) and starts MIDlet-1.
 * The game's classes are not the test's, so its members are reached by name: get("canvas.state").
 */
public final class GameHarness {
    private static final NoUiDisplayComponent SCREEN = new NoUiDisplayComponent();
    private static final StringBuffer LOG = new StringBuffer();
    private static final String[] LEVELS = {"", "DEBUG", "INFO", "WARN", "ERROR"};
    private static Common emulator;
    private static GameHarness running;

    private final MIDlet midlet;
    private final DisplayAccess display;
    private final int logStart;

    private GameHarness(MIDlet midlet, int logStart) {
        this.midlet = midlet;
        this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        this.logStart = logStart;
    }

    /** Starts a new GameMidlet (stopping the previous one), after emptying the in-memory RMS if asked. */
    public static GameHarness start(boolean clearRms) {
        if (running != null) running.stop();
        if (emulator == null) init();
        if (clearRms) ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
        int logStart = LOG.length();
        emulator.initMIDlet(true);
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        if (m == null || !m.getClass().getName().equals("GameMidlet") || !(m.getClass().getClassLoader() instanceof MIDletClassLoader))
            Assert.fail("GameMidlet did not start (current MIDlet " + m + "):\n" + LOG.substring(logStart));
        running = new GameHarness(m, logStart);
        running.flush(() -> { });
        return running;
    }

    /** Starts with an empty RMS and answers the sound question (screen 8): left soft key = sound on. */
    public static GameHarness startToMenu(boolean soundOn) {
        GameHarness h = start(true);
        h.waitFor("the sound question (screen 8)", () -> h.screen() == 8, 15000);
        h.key(soundOn ? -6 : -7);
        h.waitFor("the main menu (screen 0)", () -> h.screen() == 0, 5000);
        return h;
    }

    /** Headless.main without the MIDlet start: headless 240x320 device, RMS in memory, the game jar as MIDlet URL. */
    private static void init() {
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return SCREEN; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) { return false; }
        };
        Logger.addAppender(e -> {
            StringWriter w = new StringWriter().append(LEVELS[e.getLevel()]).append(' ').append(e.getMessage());
            if (e.hasData()) w.append(' ').append(e.getFormatedData());
            if (e.getThrowable() != null) e.getThrowable().printStackTrace(new PrintWriter(w.append('\n')));
            LOG.append(w).append('\n');
        });
        emulator = new Common(context);
        emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320",
                unchecked(GameHarness::buildJar).getPath())),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
    }

    /** target/classes (game, stubs, resources) as a MIDlet jar with the manifest entries pom.xml gives the real one. */
    private static File buildJar() throws Exception {
        Document pom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("pom.xml"));
        XPath xpath = XPathFactory.newInstance().newXPath();
        String version = xpath.evaluate("/project/version", pom);
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        NodeList entries = (NodeList) xpath.evaluate("//manifestEntries/*", pom, XPathConstants.NODESET);
        for (int i = 0; i < entries.getLength(); i++)
            manifest.getMainAttributes().putValue(entries.item(i).getNodeName(),
                    entries.item(i).getTextContent().trim().replace("${project.version}", version));
        File jar = new File("target/harness/game.jar");
        jar.getParentFile().mkdirs();
        Path classes = Paths.get("target/classes");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
             Stream<Path> files = Files.walk(classes)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new JarEntry(classes.relativize(p).toString().replace(File.separatorChar, '/')));
                Files.copy(p, out);
            }
        }
        return jar;
    }

    /** Presses and releases a key through the emulator's DisplayAccess, then waits until the game has acted on it. */
    public void key(int keyCode) {
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        afterInput();
    }

    public void tap(int x, int y) {
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        afterInput();
    }

    public void drag(int x1, int y1, int x2, int y2) {
        display.pointerPressed(x1, y1);
        display.pointerDragged(x2, y2);
        display.pointerReleased(x2, y2);
        afterInput();
    }

    /**
     * keyPressed latches a press (keyHeld 20) even if the release comes first; the loop's next updateKeys makes it
     * a fresh press (keyState 5) and the frame after acts on it. Each frame ends by stamping canvas.lastFrameTime,
     * so three new stamps after the events were dispatched cover both frames.
     */
    private void afterInput() {
        flush(() -> { });
        long deadline = System.currentTimeMillis() + 10000, last = (Long) get("canvas.lastFrameTime");
        for (int frames = 0; frames < 3; sleep(10)) {
            long now = (Long) get("canvas.lastFrameTime");
            if (now != last) { frames++; last = now; }
            if (System.currentTimeMillis() > deadline) Assert.fail("the game loop ran " + frames + " of 3 frames in 10 s");
        }
    }

    /** A field of GameMidlet (static, or on the MIDlet), then of the objects it leads to: "canvas.state". */
    public Object get(String path) {
        Object[] f = field(path);
        return unchecked(() -> ((Field) f[1]).get(f[0]));
    }

    public void set(String path, Object value) {
        Object[] f = field(path);
        unchecked(() -> { ((Field) f[1]).set(f[0], value); return null; });
    }

    private Object[] field(String path) {
        String[] names = path.split("\\.");
        Object owner = midlet;
        for (int i = 0; ; i++) {
            Field f = null;
            for (Class<?> c = owner.getClass(); f == null && c != null; c = c.getSuperclass())
                for (Field candidate : c.getDeclaredFields())
                    if (candidate.getName().equals(names[i])) f = candidate;
            if (f == null) throw new IllegalArgumentException("no field " + names[i] + " in " + owner.getClass() + " (" + path + ")");
            f.setAccessible(true);
            Object target = Modifier.isStatic(f.getModifiers()) ? null : owner;
            if (i == names.length - 1) return new Object[] {target, f};
            Field current = f;
            owner = unchecked(() -> current.get(target));
            if (owner == null) throw new IllegalStateException(names[i] + " is null (" + path + ")");
        }
    }

    /** Calls a GameMidlet method ("saveRecord") or one of a field's object ("canvas.changeState"), by name and arg count. */
    public Object call(String method, Object... args) {
        int dot = method.lastIndexOf('.');
        Object target = dot < 0 ? midlet : get(method.substring(0, dot));
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (!m.getName().equals(method.substring(dot + 1)) || m.getParameterCount() != args.length) continue;
            m.setAccessible(true);
            return unchecked(() -> m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, args));
        }
        throw new IllegalArgumentException("no method " + method + " with " + args.length + " arguments");
    }

    public int state() {
        return (Integer) get("canvas.state");
    }

    public int screen() {
        return (Integer) get("currentScreen");
    }

    public void waitFor(String description, BooleanSupplier condition, long ms) {
        long deadline = System.currentTimeMillis() + ms;
        for (; !condition.getAsBoolean(); sleep(20))
            if (System.currentTimeMillis() > deadline)
                Assert.fail("timed out after " + ms + " ms waiting for " + description + " (state " + state() + ", screen " + screen() + ")");
    }

    /** The emulated screen, copied on the emulator's event thread after a repaint of the current Displayable. */
    public BufferedImage screenshot() {
        display.repaint();
        BufferedImage[] shot = new BufferedImage[1];
        flush(() -> {
            BufferedImage img = (BufferedImage) ((J2SEMutableImage) SCREEN.getDisplayImage()).getImage();
            shot[0] = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            shot[0].getGraphics().drawImage(img, 0, 0, null);
        });
        return shot[0];
    }

    /** Writes screenshot() to target/screens/NAME.png. */
    public void save(String name) {
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        unchecked(() -> ImageIO.write(screenshot(), "png", file));
    }

    /** MicroEmulator Logger lines since start: the game's System.out/err and printStackTrace, emulator messages. */
    public String log() {
        return LOG.substring(logStart);
    }

    /** Ends the game loop, then destroys the MIDlet as the emulator does (MIDletAccess.destroyApp(true)). */
    public void stop() {
        if (running != this) return;
        running = null;
        set("canvas.running", false);
        unchecked(() -> {
            ((Thread) get("canvas.runThread")).join(2000);
            MIDletContext context = MIDletBridge.getMIDletContext(midlet);
            try {
                if (context != null && context.getMIDletAccess() != null) context.getMIDletAccess().destroyApp(true);
            } catch (IndexOutOfBoundsException knownRace) {
                // microemu's MIDletBridge.closeMediaPlayers races with players closing themselves (host.md, 3)
            }
            return null;
        });
    }

    private void flush(Runnable onEventThread) {
        CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(() -> {
            try {
                onEventThread.run();
            } finally {
                done.countDown();
            }
        });
        if (!unchecked(() -> done.await(10, TimeUnit.SECONDS))) Assert.fail("the emulator's event thread did not answer in 10 s");
    }

    private static void sleep(long ms) {
        unchecked(() -> { Thread.sleep(ms); return null; });
    }

    private interface Step<T> { T run() throws Exception; }

    /** Runs a step, rethrowing checked exceptions (and a reflective call's own exception) unchecked. */
    private static <T> T unchecked(Step<T> step) {
        try {
            return step.run();
        } catch (Exception e) {
            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new IllegalStateException(t);
        }
    }
}
