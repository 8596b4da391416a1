/*
 * Holds HTTP requests for GameStoreScreen and starts HttpFetchThread workers to run them. send
 * targets the highscore path on SplashScreen.serverHost in mode 0, and fetchImage takes a full URL
 * in mode 1. Both share the two-slot urls, ids and codes arrays; slot 1 takes a request that
 * arrives while busy. The static accessors let the worker read the slots and store its live
 * connection and stream, so stop can close them. finish reports errors, passes null results to the
 * store screen and clears busy.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

final class HttpSender {
    /**
     * 0 for highscore requests and 1 for image fetches. Each send or fetchImage call overwrites it
     * before enqueue, and finish uses it to pick the callback that receives null.
     */
    private short mode;
    private String[] urls;
    private short[] ids;
    public int[] codes;
    /**
     * Cleared here only in finish; enqueue and stop read it as meaning a request is running.
     */
    public boolean busy;
    private boolean stopped;
    private InputStream input;
    private HttpConnection connection;
    private final GameStoreScreen owner;

    HttpSender(GameStoreScreen owner) {
        this.owner = owner;
        this.urls = new String[]{"", ""};
        this.ids = new short[]{-1, -1};
        this.codes = new int[]{-1, -1};
        this.busy = false;
        this.stopped = false;
        this.input = null;
        this.connection = null;
    }

    public final void send(int code, short id, String urlPath) {
        this.mode = 0;
        if (this.enqueue(code, id, "http://" + SplashScreen.serverHost + "/highscore" + urlPath)) {
            this.startWorker();
        }
    }
    public final void fetchImage(short id, String url) {
        this.mode = 1;
        if (this.enqueue(-1, id, url)) {
            this.startWorker();
        }
    }
    // Stores the request in slot 0, or in slot 1 while a request is running; true when a new worker is needed
    private boolean enqueue(int code, short id, String url) {
        int slot = 0;
        // While busy, an image fetch goes to slot 1 without stopping anything. A highscore request
        // whose URL matches slot 0 is dropped, and any other highscore request goes to slot 1 and
        // stops the running one.
        if (this.busy) {
            if (this.mode == 1) {
                slot = 1;
            } else if (url.equals(this.urls[0])) {
                return false;
            } else {
                slot = 1;
                this.stop();
            }
        }
        this.ids[slot] = id;
        this.codes[slot] = code;
        this.urls[slot] = url;
        // Only a store into slot 0 returns true, so a new worker starts only when nothing was
        // running.
        return slot == 0;
    }

    /**
     * Both URLs are blanked before stopping, so no pending request remains.
     */
    public final void clear() {
        this.urls[1] = "";
        this.urls[0] = "";
        this.stop();
    }

    /**
     * stopped is set before closing, so the worker can tell a deliberate close from a network
     * error. The method does nothing when not busy, and close failures are ignored.
     */
    public final void stop() {
        try {
            if (this.busy) {
                this.stopped = true;
                if (this.connection != null) {
                    this.connection.close();
                    this.connection = null;
                }
                if (this.input != null) {
                    this.input.close();
                    this.input = null;
                }
            }
        } catch (IOException ex) {
        }
    }

    private void startWorker() {
        new HttpFetchThread(this).start();
    }

    // Accessors used by HttpFetchThread
    static String[] getUrls(HttpSender sender) {
        return sender.urls;
    }

    static short[] getIds(HttpSender sender) {
        return sender.ids;
    }

    static HttpConnection setConnection(HttpSender sender, HttpConnection connection) {
        sender.connection = connection;
        return connection;
    }

    static HttpConnection getConnection(HttpSender sender) {
        return sender.connection;
    }

    static boolean isStopped(HttpSender sender) {
        return sender.stopped;
    }

    /**
     * Always sets stopped to false and returns false, whatever value is passed.
     */
    static boolean clearStopped(HttpSender sender, boolean value) {
        sender.stopped = false;
        return false;
    }

    static InputStream setInput(HttpSender sender, InputStream input) {
        sender.input = input;
        return input;
    }

    static InputStream getInput(HttpSender sender) {
        return sender.input;
    }

    /**
     * The error text is shown only outside image mode. If screen 9 is current, it receives null
     * for the id in slot 0, through onResponse or onImageData; both flags are cleared last.
     */
    static void finish(HttpSender sender, String error) {
        if (sender.mode != 1) {
            sender.owner.messageBox.showUntilClosed(error);
        }
        if (Core.GameEngine.instance.currentScreen.screenId == 9) {
            GameStoreScreen screen = (GameStoreScreen) Core.GameEngine.instance.currentScreen;
            if (sender.mode == 0) {
                screen.onResponse(sender.ids[0], null);
            } else if (sender.mode == 1) {
                screen.onImageData(sender.ids[0], null);
            }
        }
        sender.busy = false;
        sender.stopped = false;
    }

    static short getMode(HttpSender sender) {
        return sender.mode;
    }
}
