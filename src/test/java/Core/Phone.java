package Core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the stand-in store server and the real MIDlet headless in MicroEmulator,
 * once per JVM, and drives it with the key codes and taps the canvas receives.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;
    /** Lines the stand-in server printed, one a request: method, URI, status, User-Agent. */
    public static final List<String> serverLog = new CopyOnWriteArrayList<>();
    public static int serverPort;
    /** Screen ids in the order the engine showed them from the start. */
    public static final List<Short> startScreens = new CopyOnWriteArrayList<>();
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // Set before any work, so a start that fails part way is not retried in this JVM.
        started = true;
        serverPort = freePort();
        // Runs the server source file with this JVM's java. Paths are relative to the working
        // directory.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StoreServer.java", "" + serverPort)
                .redirectErrorStream(true).start();
        // Stops the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Drains the server output so it never blocks on a full pipe, and keeps every line.
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"))) {
                for (String line; (line = r.readLine()) != null; ) {
                    serverLog.add(line);
                }
            } catch (Exception e) {
            }
        });
        // Daemon threads do not keep the JVM alive after the tests.
        reader.setDaemon(true);
        reader.start();
        // Waits up to 30 s until a connection succeeds.
        waitFor(() -> {
            try (Socket c = new Socket("127.0.0.1", serverPort)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 30000, "stand-in server listening");

        // A temporary copy of runner.jad with Server-Host pointed at the local port. Other lines
        // are copied unchanged.
        File jad = File.createTempFile("runner", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            for (String line : java.nio.file.Files.readAllLines(new File("runner.jad").toPath())) {
                w.write(line.startsWith("Server-Host:") ? "Server-Host: 127.0.0.1:" + serverPort + "\n" : line + "\n");
            }
        }
        // Polls every 5 ms and records each change of screen id; a screen shown for less than a
        // poll can be missed.
        Thread watcher = new Thread(() -> {
            // Starts from an id no screen has, so the first screen is always recorded.
            short last = -100;
            while (true) {
                GameEngine e = GameEngine.instance;
                if (e != null && e.currentScreen != null && e.currentScreen.screenId != last) {
                    startScreens.add(last = e.currentScreen.screenId);
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException x) {
                    return;
                }
            }
        });
        watcher.setDaemon(true);
        watcher.start();
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader",
                "--classpath", new File("device").toURI().toString(), "--device", "runner/device.xml",
                "--propertiesjad", jad.getPath(), "Core.GMain"});
        // Waits up to 30 s for the MIDlet to show a screen.
        waitFor(() -> GameEngine.instance != null && GameEngine.instance.currentScreen != null, 30000, "first screen");
    }

    private static GameCanvas canvas() {
        return GMain.gMidlet.m_canvas;
    }

    /** Presses and releases a key, holding it for about three frames. */
    public static void key(int code) {
        canvas().keyPressed(code);
        sleep(130);
        canvas().keyReleased(code);
        sleep(50);
    }

    public static void tap(int x, int y) {
        // Press and release happen at the same point, 50 ms apart.
        canvas().pointerPressed(x, y);
        sleep(50);
        canvas().pointerReleased(x, y);
        sleep(50);
    }

    public static void drag(int x0, int y0, int x1, int y1) {
        canvas().pointerPressed(x0, y0);
        sleep(50);
        // A single drag event jumps straight to the end point.
        canvas().pointerDragged(x1, y1);
        sleep(50);
        canvas().pointerReleased(x1, y1);
        sleep(50);
    }

    /** Hides and shows the canvas, as a phone does around an incoming call. */
    public static void hideAndShow() {
        canvas().hideNotify();
        sleep(100);
        canvas().showNotify();
    }

    public static BaseScreen screen() {
        return GameEngine.instance.currentScreen;
    }

    public static short screenId() {
        BaseScreen s = screen();
        // -1 while no screen is set.
        return s == null ? -1 : s.screenId;
    }

    public static void waitFor(BooleanSupplier condition, long millis, String what) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // An AssertionError fails the test with the description.
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    public static void waitFor(BooleanSupplier condition, String what) {
        waitFor(condition, 10000, what);
    }

    /** Waits for the screen and for the engine to have entered it (onEnter done). */
    public static void waitForScreen(int id) {
        // The "now" id in the message is taken once at the call, not at the timeout.
        waitFor(() -> screenId() == id && !switching(), "screen " + id + " (now " + screenId() + ")");
    }

    /** Waits for a condition, then for the engine to finish any screen switch. */
    public static void settle(BooleanSupplier condition, String what) {
        waitFor(() -> condition.getAsBoolean() && !switching(), what);
    }

    public static boolean switching() {
        return (Boolean) field(GameEngine.instance, "switching");
    }

    /** A private field of an object, or a static one of a class. */
    public static Object field(Object target, String name) {
        try {
            // getDeclaredField finds only fields declared by that exact class, not inherited ones.
            Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            // A null receiver reads the static field.
            return f.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes ints into the save record from byte pos on. */
    public static void save(int pos, int... values) {
        LicenseInfo li = GameEngine.instance.licenseInfo;
        // open(true) creates the store if needed. save(93, 3, 5) writes bytes 93-96 and 97-100.
        li.open(true);
        li.writeHeader(pos, (byte) 7);
        for (int v : values) {
            li.writeInt(v);
        }
        // Writes the whole 105-byte buffer back. Bytes not written keep their loaded values.
        li.close();
    }

    /** The int of the save record at byte pos. */
    public static int saved(int pos) {
        LicenseInfo li = GameEngine.instance.licenseInfo;
        // Without a store, open fails, the store stays null and readInt returns -1.
        li.open(false);
        li.writeHeader(pos, (byte) 7);
        int v = li.readInt();
        li.close();
        return v;
    }

    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            // Port 0 lets the system pick a free port.
            return s.getLocalPort();
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void setScreen(int id) {
        GameEngine.instance.setScreen((short) id, false);
    }

    /** Back to the main menu's rows, as the game's own "back to menu" paths do. */
    public static void mainMenu() throws Exception {
        start();
        waitFor(() -> screenId() >= 1, "start");
        // As in the game, the menu is loaded before state 2 is set.
        setScreen(1);
        ((unnamed.MainMenuScreen) screen()).loadMainMenu();
        unnamed.MainMenuScreen.state = 2;
    }
}
