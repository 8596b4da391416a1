/*
 * Keeps one active screen and passes lifecycle, input, paint and update calls to it. setScreen
 * builds a screen from a numeric id. Unless the new screen is an overlay, it first releases the
 * old one. It then tags the new screen with its id and runs resetState, onEnter and onShow, while
 * the switching flag holds paint and update off. Key and pointer releases reach a screen only if
 * it was already current when the press arrived. Pointer releases are sorted into taps and drags
 * using press data kept in SoftKeyBar's static fields. Input, paint and update use currentScreen
 * without a null check, so start must have opened a screen first.
 */
package Core;

import javax.microedition.lcdui.Graphics;

import unnamed.ActivateScreen;
import unnamed.BitmapFont;
import unnamed.CreditsScreen;
import unnamed.GameState;
import unnamed.GameStoreScreen;
import unnamed.HighScoreScreen;
import unnamed.ItemShopScreen;
import unnamed.LoadingScreen;
import unnamed.LogoScreen;
import unnamed.MainMenuScreen;
import unnamed.MessageData;
import unnamed.NumberRenderer;
import unnamed.PauseMenuScreen;
import unnamed.SplashScreen;

public final class GameEngine {
    /**
     * Set by configure from the fire key code and the upper-cased user agent; 0 when the agent
     * string is empty.
     */
    public static int deviceType = 0;
    /**
     * Set by configure only when the agent contains one of its model substrings; otherwise it
     * keeps its earlier value.
     */
    public static int deviceModel = 0;
    /**
     * Written by start and sizeChanged; screens read these statics for layout and hit zones.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static boolean touchScreen = false;
    public static boolean qwertyKeys = false;
    /**
     * Set by the constructor; the static helpers and the screens reach the engine through it.
     */
    public static GameEngine instance = null;
    public boolean needsRefresh = false;
    public String version = "1.0";
    public BaseScreen currentScreen = null;
    /**
     * The screen that the most recent switch replaced; for an overlay it becomes the overlay's
     * parent.
     */
    public BaseScreen previousScreen = null;
    public LicenseInfo licenseInfo = new LicenseInfo("nguathan");
    public BitmapFont mediumFont = new BitmapFont("/font/medium.pak");
    public BitmapFont bigFont = new BitmapFont("/font/big.pak");
    /**
     * Id of the screen that was current at the last press. Holds and releases are dropped when the
     * current id differs, so a press that switches screens does not leak its release into the new
     * screen.
     */
    private short pressedScreenId = -3;
    /**
     * True while a screen is being replaced or torn down; paint and update do nothing while it is
     * set.
     */
    private boolean switching = false;
    private long pressTime = 0L;

    /**
     * Publishes itself as the shared instance and creates the sound manager with sound turned off.
     */
    public GameEngine() {
        instance = this;
        SoundManager.instance = new SoundManager();
        SoundManager.instance.setEnabled(false);
        this.bigFont.hasShadow = true;
    }

    /**
     * switching is raised first so that paint and update stop touching the screen while its
     * resources are released. SoundManager.instance is nulled afterwards, and pause and resume
     * check it before use.
     */
    protected final void destroy() {
        this.switching = true;
        NumberRenderer.releaseDigits();
        SoftKeyBar.reset();
        releaseCurrentScreen();
        SoundManager.instance.closeAll();
        SoundManager.instance = null;
        this.licenseInfo.close();
        this.licenseInfo = null;
    }

    /**
     * Releases the overlay before its host screen, then asks for a garbage collection to reclaim
     * the dropped images; does nothing without an engine or a screen.
     */
    private static void releaseCurrentScreen() {
        if (instance != null && instance.currentScreen != null) {
            if (instance.currentScreen.overlayScreen != null) {
                instance.currentScreen.overlayScreen.releaseResources();
            }

            instance.currentScreen.releaseResources();
            System.gc();
        }

    }

    /**
     * The outgoing screen is saved in previousScreen before any release. For an overlay the old
     * screen is not released; it is linked below as the parent, so paint keeps drawing it beneath
     * the new one.
     */
    public final void setScreen(short id, boolean isOverlay) {
        this.switching = true;
        this.previousScreen = this.currentScreen;
        if (!isOverlay) {
            releaseCurrentScreen();
        }

        // Ids 4 to 6 share GameState, which receives the raw id, and ids 7, 11 and 14 share
        // LoadingScreen.
        switch (id) {
            case 0:
                this.currentScreen = new SplashScreen();
                break;
            case 1:
                this.currentScreen = new MainMenuScreen();
                break;
            case 2:
                this.currentScreen = new LogoScreen();
                break;
            case 3:
                this.currentScreen = new PauseMenuScreen();
                break;
            case 4:
            case 5:
            case 6:
                this.currentScreen = new GameState(id);
                break;
            case 7:
            case 11:
            case 14:
                this.currentScreen = new LoadingScreen();
                break;
            case 8:
                this.currentScreen = new HighScoreScreen();
                break;
            case 9:
                this.currentScreen = new GameStoreScreen();
                break;
            case 10:
                this.currentScreen = new CreditsScreen();
                break;
            case 12:
                this.currentScreen = new MessageData();
                break;
            case 23:
                this.currentScreen = new ActivateScreen();
                break;
            case 25:
                this.currentScreen = new ItemShopScreen();
                break;
            default:
                this.currentScreen = null;
        }

        if (this.currentScreen != null) {
            // Ids 5 and 6 build a GameState with their own id but are recorded as 4, so a check
            // for the in-game screen (pause, for one) tests 4, and 24 for a chosen level.
            if (id == 6 || id == 5) {
                id = 4;
            }

            this.currentScreen.screenId = id;
            if (isOverlay) {
                this.previousScreen.overlayScreen = this.currentScreen;
                this.currentScreen.parentScreen = this.previousScreen;
            }

            // resetState empties the key state and the soft-key bar before onEnter loads resources
            // and onShow registers this screen's keys. switching is cleared only after both, so no
            // frame paints a half-built screen.
            this.resetState();
            this.currentScreen.onEnter();
            this.currentScreen.onShow();
            this.switching = false;
        }
    }

    /**
     * Only the game ids 4, 5, 6 and 24 build a screen here, each getting the level override; the
     * old screen is always released first. Id 24 keeps its own id, which is why pause tests both 4
     * and 24.
     */
    public final void setScreenWithArg(short id, boolean isOverlay, int levelOverride) {
        this.switching = true;
        this.previousScreen = this.currentScreen;
        releaseCurrentScreen();
        switch (id) {
            case 4:
            case 5:
            case 6:
            case 24:
                this.currentScreen = new GameState(id, levelOverride);
                break;
            default:
                this.currentScreen = null;
        }

        if (this.currentScreen != null) {
            if (id == 6 || id == 5) {
                id = 4;
            }

            this.currentScreen.screenId = id;
            this.resetState();
            this.currentScreen.onEnter();
            this.currentScreen.onShow();
            this.switching = false;
        }
    }

    /**
     * Installs a ready screen object without releasing the old one and without onEnter, so its
     * resources must already be loaded; only onShow runs to register its soft keys again.
     */
    public final void setScreen(BaseScreen screen, boolean isOverlay) {
        this.switching = true;
        this.previousScreen = this.currentScreen;
        this.currentScreen = screen;
        this.resetState();
        this.currentScreen.onShow();
        this.switching = false;
    }

    /**
     * Clears the input mapping and the soft keys so nothing from the previous screen carries over,
     * then calls onLeave on the screen just installed.
     */
    private void resetState() {
        KeyMapper.resetAll();
        SoftKeyBar.clear();
        this.currentScreen.onLeave();
        this.needsRefresh = false;
    }

    /**
     * The checks are ordered and the first matching substring wins; a fire key code of -20 only
     * sets the starting value. Example: an agent that contains none of the substrings, with fire
     * key -20, leaves deviceType at 5.
     */
    protected final void configure(boolean hasPointerEvents, String userAgent, int fireKeyCode, String version, boolean hasAlphaKeys) {
        touchScreen = hasPointerEvents;
        this.version = version;
        GameEngine.qwertyKeys = hasAlphaKeys;
        userAgent = userAgent.toUpperCase();
        // A fireKeyCode of -20 sets deviceType 5, unless one of the vendor checks below
        // overwrites it.
        if(fireKeyCode == -20) {
            deviceType = 5;
        }
        if(userAgent != null && userAgent.length() != 0) {
            if(userAgent.indexOf("NOKIA") != -1) {
                deviceType = 1;
            } else if(userAgent.indexOf("SAMSUNG") == -1 && userAgent.indexOf("S8300") == -1) {
                if(userAgent.indexOf("SONY") != -1) {
                    deviceType = 2;
                } else if(userAgent.indexOf("RIM") != -1) {
                    deviceType = 3;
                } else if(userAgent.indexOf("LG") != -1) {
                    deviceType = 45;
                } else if(userAgent.indexOf("SIE-EL71") != -1) {
                    deviceType = 6;
                } else if (userAgent.indexOf("MAUI") != -1) {
                    deviceType = 4;
                    GameEngine.qwertyKeys = true;
                }
            } else {
                deviceType = 7;
            }
        } else {
            deviceType = 0;
        }
        // deviceModel is separate from deviceType. E63 is tested before the MAUI type so that it
        // wins, and NOKIA202 forces qwertyKeys off after every earlier rule.
        if(userAgent.indexOf("NOKIAE63") != -1) {
            deviceModel = 21;
        } else if(deviceType == 4) {
            deviceModel = 41;
        } else if(userAgent.indexOf("NOKIAE61") != -1) {
            deviceModel = 22;
            GameEngine.qwertyKeys = true;
        } else if(userAgent.indexOf("NOKIA501") != -1) {
            deviceModel = 48;
        } else if(userAgent.indexOf("NOKIA5530C") != -1) {
            deviceModel = 49;
        } else if(userAgent.indexOf("NOKIAN97") != -1) {
            deviceModel = 50;
        }
        if(userAgent.indexOf("NOKIA202") != -1) {
            GameEngine.qwertyKeys = false;
        }
        // The digit images are loaded here and released again in destroy.
        NumberRenderer.loadDigits();
    }

    /**
     * Records the screen size before opening screen 0, because the screens lay themselves out from
     * these statics.
     */
    protected final void start(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        this.setScreen((short)0, false);
    }

    public final void resetRefresh() {
        this.needsRefresh = false;
    }

    /**
     * The screen id is recorded at press time so that keyReleased can ignore a release after a
     * switch.
     */
    protected final void keyPressed(int keyCode) {
        this.pressedScreenId = this.currentScreen.screenId;
        // KeyMapper.mapKey turns the raw code into the game key the screen handles; -2 marks a
        // press and -3 a release.
        this.currentScreen.handleKey(KeyMapper.mapKey(keyCode, (short)-2));
    }

    /**
     * A release only updates KeyMapper; it is not passed to handleKey. It is skipped when the
     * screen has changed since the press, so the new screen never sees the release of a key it did
     * not see pressed.
     */
    protected final void keyReleased(int keyCode) {
        if (this.pressedScreenId == this.currentScreen.screenId) {
            KeyMapper.mapKey(keyCode, (short)-3);
        }
    }

    /**
     * The press position, time and the soft-key button under the finger (from buttonAt) are kept
     * in statics so that pointerReleased can compare them.
     */
    protected final void pointerPressed(int x, int y) {
        SoftKeyBar.pointerDown = true;
        this.pressedScreenId = this.currentScreen.screenId;
        this.pressTime = System.currentTimeMillis();
        SoftKeyBar.pressX = x;
        SoftKeyBar.pressY = y;
        SoftKeyBar.pressedButton = SoftKeyBar.buttonAt(x, y);
        this.currentScreen.onPointerPressed(SoftKeyBar.pressedButton, x, y);
    }

    protected final void pointerHeld(int x, int y) {
        if (this.pressedScreenId == this.currentScreen.screenId) {
            this.currentScreen.onPointerHeld(x, y);
        }
    }

    /**
     * On a release over the same screen, a tap goes to onPointerReleased and a move of more than 1
     * pixel on either axis goes to onPointerDragged. onPointerRelease follows in both cases.
     */
    protected final void pointerReleased(int x, int y) {
        SoftKeyBar.pointerDown = false;
        if (this.pressedScreenId == this.currentScreen.screenId) {
            SoftKeyBar.releasedButton = SoftKeyBar.buttonAt(x, y);
            int dx;
            if ((dx = x - SoftKeyBar.pressX) < 0) {
                dx = -dx;
            }

            int dy;
            if ((dy = y - SoftKeyBar.pressY) < 0) {
                dy = -dy;
            }

            SoftKeyBar.pressDuration = (int)(System.currentTimeMillis() - this.pressTime);
            // A tap needs the same button at press and release; with no button (-1) it also needs
            // at most 1 pixel of movement. Example: press at (100,200) and release at (103,200)
            // off any button gives dx 3, which is a drag. Releasing on another button without
            // moving runs neither callback.
            if (SoftKeyBar.releasedButton == SoftKeyBar.pressedButton && (SoftKeyBar.releasedButton != -1 || SoftKeyBar.releasedButton == -1 && (dx <= 1 && dy <= 1))) {
                this.currentScreen.onPointerReleased(SoftKeyBar.releasedButton, x, y);
            } else if (dx > 1 || dy > 1) {
                this.currentScreen.onPointerDragged(SoftKeyBar.releasedButton, x, y, SoftKeyBar.pressDuration, SoftKeyBar.pressX, SoftKeyBar.pressY);
            }

            this.currentScreen.onPointerRelease(x, y);
        }
    }

    /**
     * Sound is stopped on every pause whenever a sound manager exists.
     */
    protected final void pause() {
        if (SoundManager.instance != null) {
            SoundManager.instance.stopAll();
        }

        // Pausing during play (id 4, or 24 for a chosen level) drops back to screen 3, but not in
        // the middle of a switch.
        if (!this.switching && (this.currentScreen.screenId == 4 || this.currentScreen.screenId == 24)) {
            BaseScreen.pushScreen((short)3);
        }
    }

    protected final void resume() {
        // Nothing is replayed on the pause menu or the store screen (ids 3 and 9); both were
        // entered with their sound stopped.
        if (this.currentScreen.screenId != 3 && this.currentScreen.screenId != 9 && SoundManager.instance != null) {
            SoundManager.instance.replay();
        }
    }

    /**
     * The parent is laid out first so that an overlay sits on the resized parent. The soft keys
     * are cleared before and after layout, so only the current screen's onShow keys remain; the
     * parent's keys are not registered again.
     */
    protected final void sizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        if (this.currentScreen != null) {
            if (this.currentScreen.parentScreen != null) {
                this.currentScreen.parentScreen.onLeave();
                this.currentScreen.parentScreen.layout();
            }

            SoftKeyBar.clear();
            this.currentScreen.onLeave();
            this.currentScreen.layout();
            SoftKeyBar.clear();
            this.currentScreen.onShow();
        }
    }

    protected final void paint(Graphics g) {
        if(!this.switching) {
            // The parent is drawn first so the overlay appears on top of it.
            if(this.currentScreen.parentScreen != null) {
                this.currentScreen.parentScreen.paint(g);
            }

            this.currentScreen.paint(g);
        }
    }

    protected final void update() {
        if (!this.switching) {
            // Key states are advanced before the screen's update, so the update sees this tick's
            // input.
            KeyMapper.updateStates();
            this.currentScreen.update();
        }
    }

    /**
     * Edges are inclusive, so touching rectangles count as overlapping. Screens test a pointer as
     * a 1x1 rectangle. Example: (0,0,10,10) against (10,5,1,1) gives 0<=11, 10>=10, 0<=6 and
     * 10>=5, which is true.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 <= x2 + w2 && x1 + w1 >= x2 && y1 <= y2 + h2 && y1 + h1 >= y2;
    }
}
