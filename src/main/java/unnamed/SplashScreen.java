/*
 * Shows a splash image and, in onEnter, settles the full-version flag and the game identity. It
 * parses code.dat, sets fullVersion, then queries the highscore gameinfo endpoint on the calling
 * thread with a User-Agent built from the game code, version and suffix. A non-200 reply, an empty
 * reply, a reply starting with "R:" or any exception clears the flag; other replies are parsed
 * again. update switches to screen 1 one update after more than 1000 ms have passed since the
 * image loaded.
 */
package unnamed;

import Core.GMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Core.BaseScreen {
    private int ticks = 0;
    private Image splashImage = null;
    private long startTime;
    private String userAgentSuffix;
    /**
     * HttpSender builds its highscore URLs from this host as well.
     */
    public static String serverHost = "scores.example";

    public final void onEnter() {
        try {
            String code = readCodeDat();
            parseGameInfo(code);

            // The flag is set true first and every failure branch below clears it, so it stays
            // true only after a 200 reply that is non-empty and does not start with "R:".
            MainMenuScreen.fullVersion = true;

            // Build server URL
            String baseUrl = "http://" + serverHost + "/highscore/?ctrl=gameinfo";

            try {
                HttpConnection conn = (HttpConnection)Connector.open(baseUrl, Connector.READ);
                // Game code "G", version "1.0" and suffix "S" give "J2ME;G-1.0;S".
                conn.setRequestProperty("User-Agent", "J2ME;" + MessageData.gameCode + "-" + Core.GameEngine.instance.version + ";" + userAgentSuffix);
                int resp = conn.getResponseCode();
                if (resp == HttpConnection.HTTP_OK) {
                    InputStream is = ((InputConnection)conn).openInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int c;
                    while ((c = is.read()) != -1) baos.write(c);
                    byte[] body = baos.toByteArray();
                    baos.close();
                    // The body is decoded with the platform's default character encoding.
                    String response = new String(body);
                    // An empty reply or one starting with "R:" clears the full version flag
                    if (response.startsWith("R:") || "".equals(response)) {
                        MainMenuScreen.fullVersion = false;
                    } else {
                        parseGameInfo(response);
                    }
                } else {
                    MainMenuScreen.fullVersion = false;
                }
            } catch (SecurityException se) {
                MainMenuScreen.fullVersion = false;
            } catch (IOException ioe) {
                MainMenuScreen.fullVersion = false;
            } catch (Exception ex) {
                MainMenuScreen.fullVersion = false;
            }

            // startTime is taken after the network request, so the one-second splash counts from
            // when the reply has been handled.
            this.splashImage = Image.createImage("/jamo.png");
            this.startTime = System.currentTimeMillis();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public final void releaseResources() {
        this.splashImage = null;
    }

    public final void update() {
        // The first update after 1000 ms only increments ticks; the switch to screen 1 happens on
        // the update after that.
        if (this.ticks == 0) {
            if (System.currentTimeMillis() - this.startTime > 1000L) ++this.ticks;
        } else {
            Core.BaseScreen.switchScreen((short)1);
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
        // The black fill covers the whole screen before the clip narrows drawing to the view.
        g.setClip(super.offsetX, super.offsetY, super.viewWidth, super.viewHeight);
        g.drawImage(this.splashImage, Core.GameEngine.screenWidth >> 1, Core.GameEngine.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

    }

    /**
     * Drops newline, carriage return and tab bytes, then trims; on a read error it returns what it
     * had read up to that point.
     */
    private static String readCodeDat() {
        String result = "";
        try {
            InputStream in = GMain.gMidlet.getClass().getResourceAsStream("/code.dat");
            int ch;
            while ((ch = in.read()) != -1) {
                if (ch != 10 && ch != 13 && ch != 9) result += (char)ch;
            }
            in.close();
            result = result.trim();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return result;
    }

    /**
     * Splits on ':' and takes parts[2] as the suffix first, so input with fewer than three parts
     * throws and is caught with nothing changed. "Name#Key:x:S" gives suffix "S", gameName "Name"
     * and recordKey "Key".
     */
    private void parseGameInfo(String info) {
        if (info.equals("") || info == null) return;
        try {
            String[] parts = Viewport.split(info, ":");
            userAgentSuffix = parts[2];
            int hash = info.indexOf('#');
            if (parts.length > 0) info = parts[0];
            hash = info.indexOf('#');
            // Both sides of '#' must be non-empty; otherwise the name and the record key are both
            // emptied.
            if (hash > 0 && hash < info.length() - 1) {
                MessageData.gameName = info.substring(0, hash).trim();
                MessageData.recordKey = info.substring(hash + 1).trim();
            } else {
                MessageData.recordKey = "";
                MessageData.gameName = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
