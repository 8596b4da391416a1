/*
 * MIDlet entry point. The constructor publishes itself in gMidlet, copies an optional Server-Host
 * application property into SplashScreen.serverHost, and builds the GameCanvas, which startApp
 * makes current. destroyApp shuts the engine down before it notifies destruction.
 */
package Core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GMain extends MIDlet {

	public GameCanvas m_canvas;
	public static GMain gMidlet = null;

	public static final short screenDefault = 0;
	public static final short screenLandScape = 1;
	public static final short screenPortrait = 2;
	public static short screenOrientationReal = screenDefault;

	public GMain() {
		gMidlet = this;
		String host = getAppProperty("Server-Host");
		// When the property is absent, the splash default is kept.
		if (host != null) unnamed.SplashScreen.serverHost = host;
		m_canvas = new GameCanvas(this);
	}

	protected void startApp() {
		Display.getDisplay(this).setCurrent(this.m_canvas);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean condition) {
		try {
			GameCanvas.getEngine(m_canvas).destroy();
			// Reached only if destroy() returns normally; an exception skips notifyDestroyed()
			// and is swallowed.
			notifyDestroyed();
		} catch (Exception exception) {
		}
	}
}
