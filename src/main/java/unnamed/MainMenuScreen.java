/*
 * Menu screen driven by the static state: 0 is the sound prompt, 1 the title, 2 the main menu and
 * 3 the sound/play/scores/back submenu. The state is static so that other screens can set it
 * before loadMainMenu runs. onEnter loads the prompt images and then the main menu; answering the
 * prompt releases the prompt images and loads the title. loadMainMenu and loadMenuImages swap the
 * image sets for states 2 and 3, each releasing the other's. Main menu entries come from one of
 * four layouts chosen by fullVersion and isTrial, and handleKey maps selectedIndex to actions with
 * offsets that must match those layouts.
 */
package unnamed;

import Core.BaseScreen;
import Core.GMain;
import Core.GameEngine;
import Core.LicenseInfo;
import Core.SoftKeyBar;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen {
	
	private Image checkImage = null;
	private Image cancelImage = null;
	public static int state; // 0: sound prompt, 1: title, 2: main menu, 3: options menu
	private Image background;
	public static boolean gameStarted = false;
	private Image titleImage;
	private Image frame = null;
	private int titleX;
	private int scrollSpeed;
	private Image helpImage = null;
	/**
	 * Drawn only by the state 0 prompt; releaseSplash drops them once the prompt is answered.
	 */
	private Image splashSide = null, splashCenter = null, splashRight = null;
	/**
	 * Countdown started by a tap on a prompt zone. When it reaches 0, update sends key 19 if
	 * cancelPressed is set and key 20 otherwise. Example: a tap on the left zone sets 10, and
	 * handleKey(19) runs on the tenth update.
	 */
	private int pressTimer = 0;
	private boolean cancelPressed = false;
	private Image[] focusImages;
	/**
	 * Starts 100 pixels above the bottom and rises 5 pixels per paint until it reaches mid-screen;
	 * the two answer buttons appear only then.
	 */
	private int slideY;
	private int titleY;
	private boolean titleDone;
	private int waitTimer;
	private String menuNameKeys[];
	private Image[] menuImages;
	private Image menuIcons[];
	private String menuIconKeys[];
	private int introStep;
	private Image toggleOn = null;
	private Image toggleOff;
	private String mainMenuNameKeys[];
	private String mainMenuIconKeys[];
	private Image mainMenuImages[];
	private Image[] focusMenuImages;
	private Image[] mainMenuIcons;
	/**
	 * Static, so the choice survives across instances; onEnter and both menu loaders reset it to
	 * 0.
	 */
	private static int selectedIndex = 0;
	public static boolean fullVersion;
	private int rowHeight;
	private int menuTop;
	/**
	 * update zeroes it every tick; it is added to every menu y position.
	 */
	private static int shakeY;
	private int focusFrame;
	/**
	 * Number of visible rows; it bounds key navigation and the pointer hit test.
	 */
	private int itemCount = 0;
	/**
	 * Each row whose turn has not come adds one to the counter per paint, so row i's label appears
	 * once the counter has reached 10*i.
	 */
	private int revealCounter = 0;
	/**
	 * The focus frame advances once every 2 update ticks.
	 */
	private int frameDelay;
	// number of leading main menu entries that are not shown
	private int hiddenCount = 0;

	/**
	 * Sets up the submenu keys and a starting main menu layout; loadMainMenu replaces the main
	 * layout according to the license.
	 */
	public MainMenuScreen() {
		slideY = GameEngine.screenHeight - 100;
		frameDelay = 2;
		menuNameKeys = new String[]{ "m_amthanh", "m_choi", "m_diemcao", "m_backmenu" };
		menuImages = new Image[menuNameKeys.length];
		menuIconKeys = new String[]{ "mmamthanh", "mmchoi", "mmdiemcao", "mmbackmenu" };
		menuIcons = new Image[menuIconKeys.length];
		mainMenuNameKeys = new String[]{ "m_choitiep", "m_choigame", "m_tuychon", "m_gamekhac", "m_gioithieu", "m_thoat"};
		mainMenuIconKeys = new String[]{ "mmchoitiep", "mmchoigame", "mmtuychon", "mmgamekhac", "mmgioithieu", "mmthoat"};
		mainMenuImages = new Image[mainMenuNameKeys.length];
		mainMenuIcons = new Image[mainMenuIconKeys.length];
	}

	/**
	 * The inner catch means a failed prompt image only stops the later prompt images, and the
	 * outer catch covers the button images. In both cases loadMainMenu still runs.
	 */
	public final void onEnter() {
		try {
			selectedIndex = 0;
			cancelImage = Image.createImage("/bt_cancel.png");
			checkImage = Image.createImage("/bt_check.png");
			try {
				helpImage = Image.createImage("/help/backhelp.png");
				splashSide = Image.createImage("/main_splash/vang.png");
				splashCenter = Image.createImage("/main_splash/ngua.png");
				splashRight = Image.createImage("/main_splash/thoai.png");
				focusImages = new Image[2];
				for (int i = 0; i < focusImages.length; i++) {
					focusImages[i] = Image.createImage("/main_splash/focus" + (i + 1) + ".png");
				}
			} catch (Exception e) {
				
			}
			menuTop = offsetY + 88 - 7;
		} catch (IOException e) {
			e.printStackTrace();
		}
		loadMainMenu();
	}

	
	private void releaseSplash() {
		helpImage = splashSide = splashCenter = splashRight = null;
		for (int i = 0; i < focusImages.length; i++) {
			focusImages[i] = null;
		}
		focusImages = null;
	}
	/**
	 * A failed load leaves the title and row frame images null.
	 */
	private void loadTitle() {
		try {
			titleImage = Image.createImage("/main_splash/title.png");
			frame = Image.createImage("/khung.png");
		} catch (Exception e) {}
	}

	public final void layout() {
		
	}

	/**
	 * The state shows which menu image set is loaded, so only that set is released.
	 */
	public final void releaseResources() {
		checkImage = null;
		cancelImage = null;
		background = null;
		titleImage = null;
		frame = null;
		if (state == 2) {
			releaseMainMenu();
		} else if (state == 3) {
			releaseMenuImages();
		}
	}

	public final void onShow() {
		SoftKeyBar.addKey(0, 0, GameEngine.screenHeight - 40, 70, 40);
		SoftKeyBar.addKey(2, GameEngine.screenWidth - 70, GameEngine.screenHeight - 40, 70, 40);
	}

	/**
	 * In menus, keys 12 and 13 move the selection and 18 activates it; the prompt uses 20 to
	 * accept sound and 19 to decline.
	 */
	public final void handleKey(int key) {
		if (state == 0) {
			switch (key) {
			// Case 20 falls through on purpose so both answers share the intro setup; the key test
			// below turns sound off only for 19.
			case 20:
				soundManager.setEnabled(true);
				soundManager.play(0, -1);
			case 19:
				if (key == 19) soundManager.setEnabled(false);
				resetIntro();
				state += 1;
				releaseSplash();
				loadTitle();
				break;
			default:
				break;
			}
		} else if (state == 2) {
			switch (key) {
			case 12:
				if (selectedIndex > 0) {
					selectedIndex--;
				}
				break;
			case 13:
				if (selectedIndex < itemCount - 1) {
					selectedIndex++;
				}
				break;
			case 18:
				if (selectedIndex < 0) {
					break;
				}
				// hiddenCount shifts every index check. Example: a full version that is not a
				// trial has six entries with hiddenCount 1, so 1-hiddenCount is 0 and row 0 is the
				// second "m_choigame", which goes to screen 2. Row 1 opens the submenu, row 2 the
				// store (9), row 3 the credits (10) and row 4 quits. With hiddenCount 0 the checks
				// move up by one, and row 0 takes the early branch instead.
				if (fullVersion) {
					if (!isTrial()) {
						if (selectedIndex == 0 && hiddenCount == 0) {
							MessageData.lastTime = System.currentTimeMillis();
							BaseScreen.switchScreen((short) 14);
							((LoadingScreen) GameEngine.instance.currentScreen).startCountdown((short) 6);
							return;
						}
						if (selectedIndex == 0 + (1-hiddenCount)) {
							selectedIndex = 0;
							BaseScreen.switchScreen((short) 2);
						} else if (selectedIndex == 1 + (1-hiddenCount)) {
							loadMenuImages();
							state = 3;
						} else if (selectedIndex == 2 + (1-hiddenCount)) {
							// Sound is stopped before the store opens; resume also skips replay on
							// id 9, so the store stays quiet.
							soundManager.stopAll();
							BaseScreen.switchScreen((short) 9);
						} else if (selectedIndex == 3 + (1-hiddenCount)) {
							BaseScreen.switchScreen((short) 10);
						} else if (selectedIndex == 4 + (1-hiddenCount)) {
							GMain.gMidlet.destroyApp(true);
						}
					} else {
						if (selectedIndex == 0 && hiddenCount == 0) {
							selectedIndex = 0;
							BaseScreen.switchScreen((short) 2);
							return;
						}
						
						if (selectedIndex == 0 + (1-hiddenCount)) {
							loadMenuImages();
							state = 3;
						} else if (selectedIndex == 1 + (1-hiddenCount)) {
							soundManager.stopAll();
							BaseScreen.switchScreen((short) 9);
						} else if (selectedIndex == 2 + (1-hiddenCount)) {
							BaseScreen.switchScreen((short) 10);
						} else if (selectedIndex == 3 + (1-hiddenCount)) {
							GMain.gMidlet.destroyApp(true);
						}
					}
				} else {
					if (!isTrial()) {
						if (selectedIndex == 0 && hiddenCount == 0) {
							MessageData.lastTime = System.currentTimeMillis();
							BaseScreen.switchScreen((short) 14);
							((LoadingScreen) GameEngine.instance.currentScreen).startCountdown((short) 6);
							return;
						}
						
						if (selectedIndex == 0 + (1-hiddenCount)) {
							selectedIndex = 0;
							BaseScreen.switchScreen((short) 2);
						} else if (selectedIndex == 1 + (1-hiddenCount)) {
							loadMenuImages();
							state = 3;
						} else if (selectedIndex == 2 + (1-hiddenCount)) {
							BaseScreen.switchScreen((short) 10);
						} else if (selectedIndex == 3 + (1-hiddenCount)) {
							GMain.gMidlet.destroyApp(true);
						}
					} else {
						if (selectedIndex == 0 && hiddenCount == 0) {
							selectedIndex = 0;
							BaseScreen.switchScreen((short) 2);
							return;
						}
						
						if (selectedIndex == 0 + (1-hiddenCount)) {
							loadMenuImages();
							state = 3;
						} else if (selectedIndex == 1 + (1-hiddenCount)) {
							BaseScreen.switchScreen((short) 10);
						} else if (selectedIndex == 2 + (1-hiddenCount)) {
							GMain.gMidlet.destroyApp(true);
						}
					}
				}
			}
		} else if (state == 3) {
			switch (key) {
			case 12:
				if (selectedIndex > 0) {
					selectedIndex--;
				}
				break;
			case 13:
				if (selectedIndex < itemCount - 1) {
					selectedIndex++;
				}
				break;
			case 18:
				if (selectedIndex < 0) {
					break;
				}
				// Submenu rows: 0 toggles sound, 1 starts a new game from level 1 with the save
				// reset, 2 opens high scores (8), 3 returns to the main menu.
				if (selectedIndex == 0) {
					soundManager.setEnabled(!soundManager.isEnabled());
					if (soundManager.isEnabled()) {
						soundManager.play(0, -1);
					} else {
						soundManager.stopPlayer(0);
					}
				} else if (selectedIndex == 1) {
					gameStarted = true;
					GameState.currentLevel = 1;
					GameState.resetSave();
					BaseScreen.switchScreen((short) 14);
					((LoadingScreen) GameEngine.instance.currentScreen).startCountdown((short) 5);
				} else if (selectedIndex == 2) {
					BaseScreen.switchScreen((short) 8);
				} else if (selectedIndex == 3) {
					// loadMenuImages nulled the main menu arrays, so loadMainMenu passes its early
					// return and rebuilds them.
					state = 2;
					loadMainMenu();
				} 
				break;
			}
		}
	}

	public final void update() {
		// The prompt answer is sent from here rather than from the tap itself, so the button stays
		// visibly pressed for the countdown.
		if (cancelPressed) {
			if (pressTimer != 0) {
				pressTimer--;
				if (pressTimer <= 0) {
					handleKey(19);
					cancelPressed = false;
				}
			}
		} else {
			if (pressTimer != 0) {
				pressTimer--;
				if (pressTimer <= 0) {
					handleKey(20);
				}
			}
		}
		shakeY = 0;
		if (state == 1) {
			if (titleX < offsetX + background.getWidth()) {
				titleX += scrollSpeed;
			} else {
				titleX = offsetX + background.getWidth();
				if (!titleDone) {
					if (titleY < titleImage.getHeight() + 70) {
						titleY += scrollSpeed;
					} else {
						titleY = titleImage.getHeight();
						titleDone = true;
					}
				} else {
					if (--waitTimer < 0) {
						if (introStep < 3) {
							introStep++;
						} else {
							state = 2;
							loadMainMenu();
						}
						waitTimer = 2;
					}
				}
			}
			state = 2;
		}
		// In the menu states focusFrame cycles through focusMenuImages; with a single image it
		// stays 0. focusMenuImages must be loaded in these states.
		if (state > 1) {
			if (--frameDelay <= 0) {
				frameDelay = 2;
				focusFrame++;
				if (focusFrame >= focusMenuImages.length) {
					focusFrame = 0;
				}
			}
		}
	}

	public final void paint(Graphics g) {
		if (state == 0) {
			BaseScreen.clipToScreen(g);
			g.drawImage(helpImage, GameEngine.screenWidth / 2, GameEngine.screenHeight / 2, g.HCENTER | g.VCENTER);
			g.drawImage(splashCenter, GameEngine.screenWidth / 2, GameEngine.screenHeight / 2, g.HCENTER | g.VCENTER);
			g.drawImage(splashRight, GameEngine.screenWidth / 2 + 60, GameEngine.screenHeight / 2 - 70, g.HCENTER | g.VCENTER);			
			g.drawImage(splashSide, 50, slideY, g.HCENTER | g.VCENTER);
			g.drawImage(splashSide, GameEngine.screenWidth - 50, slideY, g.HCENTER | g.VCENTER);
			// The slide advances in paint, so its speed follows the paint rate rather than update
			// ticks.
			slideY -= 5;
			if (slideY <= GameEngine.screenHeight / 2) {
				slideY = GameEngine.screenHeight / 2;
			}
			BaseScreen.drawSmallText(g, "Bạn muốn", GameEngine.screenWidth / 2 + 60, GameEngine.screenHeight / 2 - 100, 2, 0x150AF4);
			BaseScreen.drawSmallText(g, "bật âm", GameEngine.screenWidth / 2 + 60, GameEngine.screenHeight / 2 - 85, 2, 0x150AF4);
			BaseScreen.drawSmallText(g, "thanh?", GameEngine.screenWidth / 2 + 60, GameEngine.screenHeight / 2 - 70, 2, 0x150AF4);
			if (slideY <= GameEngine.screenHeight / 2) {
				g.drawImage(cancelImage, 50, GameEngine.screenHeight / 2 - 10, g.HCENTER | g.VCENTER);
				g.drawImage(checkImage, GameEngine.screenWidth - 50, GameEngine.screenHeight / 2 - 10, g.HCENTER | g.VCENTER);
			}
		} else if (state == 1) {
			g.drawImage(background, GameEngine.screenWidth / 2, GameEngine.screenHeight / 2, g.HCENTER | g.VCENTER);
			g.drawImage(titleImage, offsetX + 100, titleImage.getHeight() + shakeY, g.LEFT | g.BOTTOM);
		}  else if (state == 2) {
			g.drawImage(background, GameEngine.screenWidth / 2, GameEngine.screenHeight / 2, g.HCENTER | g.VCENTER);
			g.drawImage(titleImage, offsetX + 100, titleImage.getHeight() + shakeY, g.LEFT | g.BOTTOM);
			for (int i = 0; i < itemCount; i++) {
				// Each row is centred at offsetX+217 and menuTop + i*rowHeight + rowHeight/2.
				// Example: with rowHeight 24, row 2 is centred 60 pixels below menuTop.
				g.drawImage(frame, offsetX + 150 + 7 + 60, menuTop + i * rowHeight + (rowHeight >> 1) + shakeY, Graphics.HCENTER | Graphics.VCENTER);
			
				if (revealCounter < 10 * i) {
					revealCounter++;
				} else {
					// The image index skips the hidden leading entries.
					g.drawImage(mainMenuImages[i + hiddenCount], offsetX + 150 + 7 + 60, menuTop + i * rowHeight + (rowHeight >> 1) + shakeY, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			// The focus frame and the selected entry's icon are drawn over the selected row after
			// all the rows.
			g.drawImage(focusMenuImages[0], offsetX + 150 + 7 + 60, menuTop + selectedIndex * rowHeight + (rowHeight >> 1) + shakeY, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(mainMenuIcons[selectedIndex + hiddenCount], offsetX + 150 + 7 + 60, menuTop + selectedIndex * rowHeight + (rowHeight >> 1) + shakeY, Graphics.HCENTER | Graphics.VCENTER);
			
		} else if (state == 3) {
			g.drawImage(background, GameEngine.screenWidth / 2, GameEngine.screenHeight / 2, g.HCENTER | g.VCENTER);
			g.drawImage(titleImage, offsetX + 100, titleImage.getHeight() + shakeY, g.LEFT | g.BOTTOM);
			for (int i = 0; i < itemCount; i++) {
				g.drawImage(frame, offsetX + 150 + 7 + 60, menuTop + i * rowHeight + (rowHeight >> 1) + shakeY, Graphics.HCENTER | Graphics.VCENTER);
			
				if (revealCounter < 10 * i) {
					revealCounter++;
				} else {
					g.drawImage(menuImages[i], offsetX + 150 + 7 + 60, menuTop + i * rowHeight + (rowHeight >> 1) + shakeY, Graphics.HCENTER | Graphics.VCENTER);
					// Only the first submenu row (sound) shows the on/off toggle.
					if (i == 0) {
						if (!soundManager.isEnabled()) {
							g.drawImage(toggleOff, (GameEngine.screenWidth >> 1) + 150, menuTop + rowHeight / 2 + 8 - 10 + shakeY, Graphics.HCENTER | Graphics.VCENTER);		
						} else {
							g.drawImage(toggleOn, (GameEngine.screenWidth >> 1) + 150, 8 + menuTop + rowHeight / 2 - 10 + shakeY, Graphics.HCENTER | Graphics.VCENTER);
						}
					}
				}
			}
			g.drawImage(focusMenuImages[0], offsetX + 150 + 7 + 60, menuTop + selectedIndex * rowHeight + (rowHeight >> 1) + shakeY, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(menuIcons[selectedIndex], offsetX + 150 + 7 + 60, menuTop + selectedIndex * rowHeight + (rowHeight >> 1) + shakeY, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	
	/**
	 * Drops the prompt buttons and sets the title to start its slide from the top-left at speed
	 * 20.
	 */
	private void resetIntro() {
		checkImage = cancelImage = null;
		scrollSpeed = 20;
		introStep = 0;
		titleY = 0;
		waitTimer = 0;
		titleDone = false;
		titleX = 0;	
	}
	
	private void loadMenuImages() {
		// Returns early when the submenu set is already loaded; otherwise it releases the main
		// menu set and loads the submenu with taller rows (27 versus 24).
		if (menuImages != null && toggleOn != null && focusMenuImages != null && toggleOff != null) return;
		try {
			releaseMainMenu();
			revealCounter = 0;
			rowHeight = 27;
			frameDelay = 2;
			selectedIndex = 0;
			toggleOff = Image.createImage("/off.png");
			toggleOn = Image.createImage("/on.png");
			focusMenuImages = new Image[1];
			for (int i = 0; i < focusMenuImages.length; i++) {
				focusMenuImages[i] = Image.createImage("/focus_menu" + i + ".png");
			}
			background = Image.createImage("/main_splash/background.png");
			loadTitle();
			this.itemCount = menuNameKeys.length;
			for (int i = 0; i < menuNameKeys.length; i++) {
				menuImages[i] = Image.createImage("/menu/" + menuNameKeys[i] + ".png");
			}
			for (int i = 0; i < menuIconKeys.length; i++) {
				menuIcons[i] = Image.createImage("/menu/" + menuIconKeys[i] + ".png");
			}
		} catch (Exception e) {}
	}
	
	private void releaseMenuImages() {
		for (int i = 0; i < menuImages.length; i++) {
			menuImages[i] = null;
		}
		for (int i = 0; i < menuIcons.length; i++) {
			menuIcons[i] = null;
		}
		focusMenuImages = null;
		toggleOff = null;
		toggleOn = null;
	}

	public final void loadMainMenu() {
		// Returns early when the main menu set is already loaded.
		if (mainMenuImages != null && focusMenuImages != null) return;
		try {
			releaseMenuImages();		
			revealCounter = 0;
			selectedIndex = 0;
			focusFrame = 0;
			rowHeight = 24;
			frameDelay = 2;
			if (fullVersion) {
				if (!isTrial()) {
					// Each layout puts a duplicate first entry that hiddenCount can hide. Entry
					// order must match the index checks in handleKey.
					mainMenuNameKeys = new String[]{ "m_choigame", "m_choigame", "m_tuychon", "m_gamekhac", "m_gioithieu", "m_thoat"};
					mainMenuIconKeys = new String[]{ "mmchoigame", "mmchoigame", "mmtuychon", "mmgamekhac", "mmgioithieu", "mmthoat"};
				} else {
					mainMenuNameKeys = new String[]{ "m_choigame", "m_tuychon", "m_gamekhac", "m_gioithieu", "m_thoat"};
					mainMenuIconKeys = new String[]{ "mmchoigame", "mmtuychon", "mmgamekhac", "mmgioithieu", "mmthoat"};
				}
			} else {
				if (!isTrial()) {
					mainMenuNameKeys = new String[]{  "m_choigame", "m_choigame", "m_tuychon", "m_gioithieu", "m_thoat"};
					mainMenuIconKeys = new String[]{  "mmchoigame", "mmchoigame", "mmtuychon", "mmgioithieu", "mmthoat"};
				} else {
					mainMenuNameKeys = new String[]{  "m_choigame", "m_tuychon", "m_gioithieu", "m_thoat"};
					mainMenuIconKeys = new String[]{  "mmchoigame", "mmtuychon", "mmgioithieu", "mmthoat"};
				}
			}
			// hiddenCount is only ever raised to 1, here, for licenses that are not trials; the
			// trial layouts have no duplicate first entry.
			if (!isTrial()) {
				hiddenCount = 1;
			}
			// Example: the full version that is not a trial has 6 entries minus 1 hidden, which
			// gives 5 visible rows.
			itemCount = mainMenuNameKeys.length - hiddenCount;
			mainMenuImages = new Image[mainMenuNameKeys.length];
			for (int i = 0; i < mainMenuNameKeys.length; i++) {
				mainMenuImages[i] = Image.createImage("/menu/" + mainMenuNameKeys[i] + ".png");
			}
			mainMenuIcons = new Image[mainMenuIconKeys.length];
			for (int i = 0; i < mainMenuIconKeys.length; i++) {
				mainMenuIcons[i] = Image.createImage("/menu/" + mainMenuIconKeys[i] + ".png");
			}
			focusMenuImages = new Image[1];
			for (int i = 0; i < focusMenuImages.length; i++) {
				focusMenuImages[i] = Image.createImage("/focus_menu" + i + ".png");
			}
			background = Image.createImage("/main_splash/background.png");
			loadTitle();
			// Sound 0 starts again after each successful load of the main menu set.
			soundManager.play(0, -1);
		} catch (IOException e) {
		
		}
	}
	
	/**
	 * True only when the store opens, its type is not 0 and readHeader returns false; if the store
	 * cannot be opened the result is false.
	 */
	private static boolean isTrial() {
		LicenseInfo licenseInfo;
		if ((licenseInfo = GameEngine.instance.licenseInfo).open(false)) {
			boolean purchased = licenseInfo.readHeader();
			byte type = licenseInfo.getType();
			if (type == 0) return false;
			if (!purchased) return true;
		}
		return false;
	}

	
	private void releaseMainMenu() {
		for (int i = 0; i < mainMenuImages.length; i++) {
			mainMenuImages[i] = null;
		}
		for (int i = 0; i < mainMenuIcons.length; i++) {
			mainMenuIcons[i] = null;
		}
		mainMenuImages = null;
		mainMenuIcons = null;
		focusMenuImages = null;
	}

	
	
	public final void onPointerPressed(int type, int x, int y) {
		// The prompt zones are 160x100 rectangles centred vertically, one from x=10 and one from
		// width-150; a tap only starts the countdown, and update sends the key later.
		if (GameEngine.rectsOverlap(10, GameEngine.screenHeight / 2 - 50, 160, 100, x, y, 1, 1)) {
			cancelPressed = true;
			pressTimer = 10;
		} else if (GameEngine.rectsOverlap(GameEngine.screenWidth - 150, GameEngine.screenHeight / 2 - 50, 160, 100, x, y, 1, 1)) {
			pressTimer = 10;
		}
		// Menu hits cover x from offsetX+174 to offsetX+300 and the rows from menuTop down.
		if (x < offsetX + 150 + 24 || x > offsetX + 150 + 150) {
			return;
		}
		if (y < menuTop || y > menuTop + itemCount * rowHeight) {
			return;
		}
		// Example: with rowHeight 24, a tap 50 pixels below menuTop lands on row 2. A tap on the
		// row already selected activates it as key 18.
		int i = (y - menuTop) /  rowHeight;
		if (i == selectedIndex) {
			handleKey(18);
			return;
		}
		// A tap exactly on the bottom edge gives i == itemCount, which this check rejects.
		if (i < itemCount) {
			selectedIndex = i;
		}
	}
}
