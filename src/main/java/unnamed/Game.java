/*
 * Runs one level of a side-scrolling runner. startLevel loads the sprites, map layers and HUD
 * images and creates the camera, player and obstacle pool. After that, update advances the player,
 * counts gems toward the level target and drives every countdown, and paint draws the scrolling
 * layers, player effects, HUD and any open overlay. Reaching the target drops a pass banner that
 * opens an in-game menu, or on level 15 shows a win image and then sets GameState.won. The revive
 * dialog spends gold coins, and a shortfall opens an SMS purchase dialog whose button presses are
 * carried out by update once a short timer runs out.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.BaseScreen;
import Core.GameEngine;
import Core.KeyMapper;
import Core.PurchaseState;
import Core.SoundManager;

public final class Game extends BaseScreen {
	
	private Image[] mapLayers;
	private Image[] bgLayers;
	private Image[] hudIcons;
	
	private Image levelIcon = null;
	private Image lifeIcon = null;
	/**
	 * Both are static and read by other classes. startLevel replaces them, and releaseAll sets
	 * them to null.
	 */
	public static Scroller camera;
	public static Player player;
	public static Random random = new Random();
	/**
	 * A static initializer runs once, when the class is initialized, so this uses whatever
	 * GameEngine.screenHeight holds at that moment. Later changes to the screen size do not update
	 * it.
	 */
	public static int groundOffset = GameEngine.screenHeight - 65;
	
	/**
	 * The gem target for each level, indexed by currentLevel - 1. Code that reads it therefore
	 * expects levels 1 to 15.
	 */
	private int[] levelTargets = { 150, 150, 200, 300, 400, 450, 500, 550, 600, 650, 700, 750, 800, 850, 900 };
	/**
	 * Always recomputed from the player's x position in update, so it shows distance rather than
	 * an accumulated sum.
	 */
	private static int gemCount = 0;
	private int prevGemCount = 0;
	private int gemGained = 0;
	/**
	 * Grows by one for each new gem taken while the player is neither invincible nor in bonus
	 * mode. startLevel resets it.
	 */
	public static int comboCount = 0;
	/**
	 * Not reset by startLevel. The revive dialog spends it: 1, 2 or a power of two, depending on
	 * smsTier.
	 */
	public static int goldCoins = 0;
	public static int passPoints = 0;
	
	
	private Image leftBubble = null;
	private Image midBubble = null;
	private Image okImage = null;
	private Image okOffImage = null;
	private Image okButton = null;
	private Image noButton = null;
	/**
	 * The revive dialog. Its images are loaded lazily by paint, and its OK and NO presses are
	 * resolved in update.
	 */
	public static boolean dialogOpen = false;
	private boolean leftPressed = false;
	private boolean rightPressed = false;
	/**
	 * Static and shared by both dialogs and both buttons, so the latest press replaces any pending
	 * one.
	 */
	private static int pressTimer = 0;
	/**
	 * Selects the revive cost. Tier 1 costs 1 coin, tier 2 costs 2, and tier n of 3 or more costs
	 * 2^(n-1). At tier 0 no payment branch runs.
	 */
	public static int smsTier = 0;
	private int spareCounter = 0;
	private int smsOption = 0;
	private Image[] smsIcons;
	private Image goldIcon;
	private Image smsIcon;
	public static boolean smsDialogOpen = false;
	/**
	 * Counts down after a revive fails for lack of coins. When it ends, the SMS dialog opens.
	 */
	private int insufficientTimer = 0;
	private Image arrowPad = null;
	private Image[] colorIcons = null;
	private Image scoreIcon = null;
	public static boolean playerFrozen = false;
	private Image winImage = null;
	private int winTimer = 0;
	/**
	 * passBannerShown, bannerY, bannerSpeed and bannerFrames together drive the falling banner in
	 * drawPassBanner.
	 */
	private boolean passBannerShown = false;
	public static boolean menuOpen = false;
	private Image passBanner = null;
	private int bannerY;
	
	private int bannerSpeed;
	/**
	 * Stays above 0 from the end of the banner until a menu choice resets it. This blocks update
	 * from starting the banner again.
	 */
	private int bannerFrames;
	private Image[] menuItemImages;
	private int menuSelection = 0;
	private int menuItemHeight = 20;
	private int menuY = 0;
	/**
	 * Vertical offsets of the three menu entries from menuY. Pointer hits are instead mapped with
	 * uniform rows of menuItemHeight.
	 */
	private static final int[] menuOffsets = { 0, 20, 45 };
	/**
	 * menuImages, loaded from these names, hold the plain look of each entry. menuItemImages, from
	 * menuImageNames, hold the look drawn for the selected entry.
	 */
	private String[] menuNames = { "choitiep", "chonman", "thoat" };
	private String[] menuImageNames = { "choitieptiep", "chonmanman", "thoatthoat" };
	private Image[] menuImages = new Image[menuNames.length];
	private Image menuBackground = null;
	
	/**
	 * When it counts down to 0 in update, the player is unfrozen.
	 */
	int hintTimer = 0;
	private int bounceOffset = 0;
	private boolean bounceUp = false;
	// SMS service numbers, one per price option
	private int smsPrices[] = { 8377, 8577, 8677, 8777 };
	/**
	 * Delays menu choices 1 and 2 by 20 updates. While it is above 0, the gameplay block in update
	 * is skipped.
	 */
	private int menuCooldown = 0;
	/**
	 * Set to false whenever the SMS dialog closes. unloadSmsImages clears the button images, and
	 * the revive dialog must reload them on its next paint.
	 */
	public static boolean dialogImagesLoaded = false;
	/**
	 * Makes the tier-3 cost text compute goldNeeded once per dialog opening. It is cleared when
	 * the revive dialog's OK press resolves, and in startLevel.
	 */
	private boolean goldNeedShown = false;
	private int goldNeeded = 0;
	
	
	/**
	 * Creates only the images that are still null, so repeated calls reuse what is loaded. A
	 * failed load is swallowed, and the later images in the list stay null.
	 */
	private void loadDialogImages() {
		try {
			if (okImage == null) {
				okImage = Image.createImage("/khungokback.png");
			}
			if (okOffImage == null) {
				okOffImage = Image.createImage("/khungokbackoff.png");
			}
			if (okButton == null) {
				okButton = Image.createImage("/ok.png");
			}
			if (noButton == null) {
				noButton = Image.createImage("/iconno.png");
			}
			if (leftBubble == null) {
				leftBubble = Image.createImage("/LeftThongBao.png");
			}
			if (midBubble == null) {
				midBubble = Image.createImage("/MidThongBao.png");
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Drops only the border pieces. The OK and NO images stay loaded, because the SMS dialog that
	 * may follow draws them too.
	 */
	private void unloadDialogImages() {
		leftBubble = null;
		midBubble = null;
	}
	
	/**
	 * smsIcons is replaced on every call. The OK and NO images drawSmsDialog also needs are not
	 * loaded here, so it relies on loadDialogImages having run first, as it does when the revive
	 * dialog comes before.
	 */
	private void loadSmsImages() {
		try {
			smsIcons = new Image[4];
			for (int i = 0; i < smsIcons.length; i++) {
				smsIcons[i] = Image.createImage("/doitien/bar-doi-tien-" + (i + 1) + ".png");
			}
			
			goldIcon = Image.createImage("/doitien/icon-gold.png");
			smsIcon = Image.createImage("/doitien/sms.png");
		} catch (Exception e) {
		}
	}
	
	/**
	 * Also clears the button images shared with the revive dialog. Callers set dialogImagesLoaded
	 * to false so that paint loads them again.
	 */
	private void unloadSmsImages() {
		okImage = null;
		okOffImage = null;
		okButton = null;
		noButton = null;
		smsIcons = null;
		goldIcon = null;
		smsIcon = null;
	}
	
	/**
	 * Called from paint only while passBannerShown is true. Each call draws the banner and then
	 * moves it down with a speed that grows by 3 per frame.
	 */
	private void drawPassBanner(Graphics graphic) {
		if (passBanner == null) {
			return;
		}
		graphic.drawImage(passBanner, GameEngine.screenWidth >> 1, offsetY + bannerY, 3);
		// Example with a screen height of 320: bannerY goes 0, 3, 9, 18, 30, 45, 63, 84, 108, 135,
		// 165, then is clamped to 160.
		bannerY += bannerSpeed;
		bannerSpeed += 3;
		if (bannerY >= GameEngine.screenHeight / 2) {
			bannerY = GameEngine.screenHeight / 2;
			bannerFrames++;
			// After reaching the middle, the banner holds there for 7 more frames before it hides
			// and the menu takes over.
			if (bannerFrames > 6) {
				passBannerShown = false;
				passBanner = null;
				try {
					// Menu images load only once while menuItemImages exists, and unloadMenuImages
					// frees them again. An IOException leaves them partly loaded.
					if (menuItemImages == null) {
						menuBackground = Image.createImage("/bgingame.png");
						menuItemImages = new Image[3];
						for (int i = 0; i < 3; i++) {
							menuItemImages[i] = Image.createImage("/" + menuImageNames[i] + ".png");
						}
						for (int i = 0; i < menuNames.length; i++) {
							menuImages[i] = Image.createImage("/" + menuNames[i] + ".png");
						}
					}
				} catch (IOException e) {
				}
				layoutMenu();
				// On level 15 no menu opens. levelPassed is still set, which stops the gameplay
				// block in update.
				if (GameState.currentLevel != 15) {
					menuOpen = true;
				}
				GameState.levelPassed = true;
			}
		}
	}
	
	/**
	 * Centers the entries around mid-screen. Example with a height of 320: 160 - 3 * 19 / 2 = 160
	 * - 28 = 132.
	 */
	public final void layoutMenu() {
		menuY = GameEngine.screenHeight / 2 - menuNames.length * (menuItemHeight - 1) / 2;
	}
	
	/**
	 * Draws every unselected entry first, then the selected one from menuItemImages at its offset,
	 * so the highlight is drawn on top.
	 */
	private void drawMenu(Graphics graphic) {
		if (GameState.currentLevel != 15) {
			graphic.drawImage(menuBackground, GameEngine.screenWidth >> 1, GameEngine.screenHeight >> 1, 3);
			for (int i = 0; i < menuNames.length; i++) {
				if (i != menuSelection) {
					graphic.drawImage(menuImages[i], GameEngine.screenWidth >> 1, menuY + menuOffsets[i], 17);
				}
			}
			graphic.drawImage(menuItemImages[menuSelection], GameEngine.screenWidth >> 1, menuY + menuOffsets[menuSelection], 17);
		}
	}
	
	/**
	 * Expects menuItemImages to be non-null, which holds once drawPassBanner has loaded the menu.
	 */
	private void unloadMenuImages() {
		for (int i = 0; i < menuItemImages.length; i++) {
			menuItemImages[i] = null;
		}
		menuItemImages = null;
		menuBackground = null;
		for (int i = 0; i < menuNames.length; i++) {
			if (menuImages[i] != null) {
				menuImages[i] = null;
			}
		}
	}
	
	/**
	 * Only mapLayers[1] is filled, and paint reads only that slot. Levels up to 5, including 0,
	 * use map1, levels 6 to 10 use map2, and 11 and above use map3.
	 */
	public final void loadMapImages() {
		try {
			mapLayers = new Image[2];
			if (GameState.currentLevel <= 5) {
				mapLayers[1] = Image.createImage("/map/map1/1.png");
				bgLayers = new Image[3];
				for (int i = 0; i < 3; i++) {
					bgLayers[i] = Image.createImage("/map/map1/map" + i + ".png");
				}
			}
			else if (GameState.currentLevel >= 6 && GameState.currentLevel <= 10) {
				mapLayers[1] = Image.createImage("/map/map2/1.png");
				bgLayers = new Image[3];
				for (int i = 0; i < 3; i++) {
					bgLayers[i] = Image.createImage("/map/map2/map" + i + ".png");
				}
			}
			else if (GameState.currentLevel >= 11) {
				mapLayers[1] = Image.createImage("/map/map3/1.png");
				bgLayers = new Image[3];
				for (int i = 0; i < 3; i++) {
					bgLayers[i] = Image.createImage("/map/map3/map" + i + ".png");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This resets per-level state only. goldCoins and GameState.score carry over between
	 * levels.
	 */
	public final void startLevel() {
		goldNeedShown = false;
		goldNeeded = 0;
		dialogOpen = false;
		leftPressed = false;
		rightPressed = false;
		pressTimer = 0;
		playerFrozen = false;
		gemCount = 0;
		prevGemCount = 0;
		gemGained = 0;
		smsTier = 0;
		comboCount = 0;
		passPoints = 0;
		// Each sprite array is written into the static Sprites fields. All loads share one try, so
		// one missing file stops every load after it and leaves those arrays null or partly
		// filled.
		try {
			Sprites.runFrames = new Image[3];
			for (int i = 0; i < 3; i++) {
				Sprites.runFrames[i] = Image.createImage("/chara/char_ani" + i + ".png");
			}
			Sprites.deadFrames = new Image[3];
			for (int i = 0; i < 3; i++) {
				Sprites.deadFrames[i] = Image.createImage("/chara/char_nodie" + i + ".png");
			}
			Sprites.comboFrames = new Image[3];
			for (int i = 0; i < 3; i++) {
				Sprites.comboFrames[i] = Image.createImage("/chara/char_combo" + i + ".png");
			}
			// Six animation groups per set, with 6, 3, 3, 3, 2 and 1 frames. Groups 1 and 2 are
			// loaded from the same files.
			Sprites.doSet = new Image[6][];
			Sprites.doSet[0] = new Image[6];
			for (int i = 0; i < Sprites.doSet[0].length; i++) {
				Sprites.doSet[0][i] = Image.createImage("/chara/do/chara" + i + ".png");
			}
			Sprites.doSet[1] = new Image[3];
			for (int i = 0; i < Sprites.doSet[1].length; i++) {
				Sprites.doSet[1][i] = Image.createImage("/chara/do/charaup0 (" + i + ")" + ".png");
			}
			Sprites.doSet[2] = new Image[3];
			for (int i = 0; i < Sprites.doSet[2].length; i++) {
				Sprites.doSet[2][i] = Image.createImage("/chara/do/charaup0 (" + i + ")" + ".png");
			}
			Sprites.doSet[3] = new Image[3];
			for (int i = 0; i < Sprites.doSet[3].length; i++) {
				Sprites.doSet[3][i] = Image.createImage("/chara/do/charadown0 (" + i + ")" + ".png");
			}
			Sprites.doSet[4] = new Image[2];
			for (int i = 0; i < Sprites.doSet[4].length; i++) {
				Sprites.doSet[4][i] = Image.createImage("/chara/do/charabidanh (" + i + ")" + ".png");
			}
			Sprites.doSet[5] = new Image[1];
			for (int i = 0; i < Sprites.doSet[5].length; i++) {
				Sprites.doSet[5][i] = Image.createImage("/chara/do/charadie" + i + ".png");
			}
			Sprites.vangSet = new Image[6][];
			Sprites.vangSet[0] = new Image[6];
			for (int i = 0; i < Sprites.vangSet[0].length; i++) {
				Sprites.vangSet[0][i] = Image.createImage("/chara/vang/chara" + i + ".png");
			}
			Sprites.vangSet[1] = new Image[3];
			for (int i = 0; i < Sprites.vangSet[1].length; i++) {
				Sprites.vangSet[1][i] = Image.createImage("/chara/vang/charaup0 (" + i + ")" + ".png");
			}
			Sprites.vangSet[2] = new Image[3];
			for (int i = 0; i < Sprites.vangSet[2].length; i++) {
				Sprites.vangSet[2][i] = Image.createImage("/chara/vang/charaup0 (" + i + ")" + ".png");
			}
			Sprites.vangSet[3] = new Image[3];
			for (int i = 0; i < Sprites.vangSet[3].length; i++) {
				Sprites.vangSet[3][i] = Image.createImage("/chara/vang/charadown0 (" + i + ")" + ".png");
			}
			Sprites.vangSet[4] = new Image[2];
			for (int i = 0; i < Sprites.vangSet[4].length; i++) {
				Sprites.vangSet[4][i] = Image.createImage("/chara/vang/charabidanh (" + i + ")" + ".png");
			}
			Sprites.vangSet[5] = new Image[1];
			for (int i = 0; i < Sprites.vangSet[5].length; i++) {
				Sprites.vangSet[5][i] = Image.createImage("/chara/vang/charadie" + i + ".png");
			}
			Sprites.diamondFrames = new Image[5];
			for (int i = 0; i < 5; i++) {
				Sprites.diamondFrames[i] = Image.createImage("/diamond/" + i + ".png");
			}
			Sprites.itemFrames = new Image[6];
			for (int i = 0; i < 6; i++) {
				Sprites.itemFrames[i] = Image.createImage("/item/" + i + ".png");
			}
			Sprites.doObstacles = new Image[7];
			for (int i = 0; i < 7; i++) {
				Sprites.doObstacles[i] = Image.createImage("/obstacles/do/" + i + ".png");
			}
			Sprites.vangObstacles = new Image[7];
			for (int i = 0; i < 7; i++) {
				Sprites.vangObstacles[i] = Image.createImage("/obstacles/vang/" + i + ".png");
			}
			Sprites.ranFrames = new Image[6];
			for (int i = 0; i < 6; i++) {
				Sprites.ranFrames[i] = Image.createImage("/ran/ran" + (i + 1) + ".png");
			}
			Sprites.ranAttackFrames = new Image[5];
			for (int i = 0; i < 5; i++) {
				Sprites.ranAttackFrames[i] = Image.createImage("/ran/rantancong" + (i + 1) + ".png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If a load in this block fails, the later HUD images stay null, and paint draws them
		// without checks.
		try {
			loadMapImages();
			hudIcons = new Image[2];
			hudIcons[0] = Image.createImage("/chara/bar.png");
			hudIcons[1] = Image.createImage("/chara/met.png");
			arrowPad = Image.createImage("/dieuhuong.png");
			colorIcons = new Image[2];
			for (int i = 0; i < colorIcons.length; i++) {
				colorIcons[i] = Image.createImage("/color" + i + ".png");
			}
			if (scoreIcon == null) {
				scoreIcon = Image.createImage("/diem.png");
			}
			levelIcon = Image.createImage("/lv.png");
			lifeIcon = Image.createImage("/mang.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The camera, player and obstacle pool are created after every image is loaded. This is
		// the state that paint and update read each frame.
		camera = new Scroller();
		camera.scroll(2000, 10);
		player = new Player();
		ObstaclePool.init();
	}
	
	/**
	 * The per-frame logic. While winTimer runs, only the countdown and hintTimer advance.
	 * Otherwise, gameplay runs unless the level is passed, the menu is open or a menu choice is
	 * pending, and then the menu cooldown is processed.
	 */
	public final void update() {
		if (hintTimer != 0) {
			hintTimer--;
			if (hintTimer <= 0) {
				playerFrozen = false;
			}
		}
		// winTimer is set only on level 15. When it reaches 0, won is set and nothing else in this
		// frame runs.
		if (winTimer != 0) {
			winTimer--;
			if (winTimer <= 0) {
				GameState.won = true;
				return;
			}
		}
		else {
			if (!GameState.levelPassed && !menuOpen && menuCooldown == 0) {
				if (player != null) {
					player.tick();
					// Level 0 skips gem counting and the level-end checks, but the player and
					// obstacles still tick.
					if (GameState.currentLevel != 0) {
						if (gemCount < levelTargets[GameState.currentLevel - 1]) {
							prevGemCount = gemCount;
							// One gem per 100 pixels run. For example, an x of 15000 gives
							// 150 gems, which meets the level 1 target of 150.
							gemCount = player.posX / 100;
							player.distance = gemCount;
							// A change in gemCount adds exactly one gem to the total. This holds
							// even if x jumped by several hundred in one tick.
							if (gemCount != prevGemCount) {
								gemGained = 1;
								GameState.score += gemGained;
								gemGained = 0;
								if (!player.invincible && !player.bonusActive) {
									comboCount++;
								}
							}
						}
						else if (!GameState.levelPassed) {
							// Below level 15, the two guards start the banner once per level.
							// bannerFrames is still above 0 after the banner ends, until a menu
							// choice clears it.
							if (GameState.currentLevel != 15) {
								if (!passBannerShown && bannerFrames == 0) {
									passBannerShown = true;
									bannerY = 0;
									bannerSpeed = 3;
									bannerFrames = 0;
									if (passBanner == null) {
										try {
											passBanner = Image.createImage("/passLevel.png");
										} catch (IOException e) {
										}
									}
								}
							}
							else {
								try {
									if (winImage == null) {
										winImage = Image.createImage("/win.png");
									}
								} catch (Exception e) {
								}
								// The win image shows for 70 update frames. After that,
								// GameState.won is set.
								winTimer = 70;
							}
						}
					}
					ObstaclePool.update();
					// Dialog buttons act after a delay: a press sets pressTimer, and the action
					// fires on the update where it reaches 0. A pressTimer of 10 fires on the 10th
					// update after the press.
					if (dialogOpen) {
						if (rightPressed) {
							// The NO button on the revive dialog ends the run: GameState.lost is
							// set.
							if (pressTimer != 0 && --pressTimer <= 0) {
								dialogOpen = false;
								unloadDialogImages();
								GameState.lost = true;
								rightPressed = false;
							}
						}
						else if (pressTimer != 0 && --pressTimer <= 0) {
							// Each successful payment restores the same player state: 2 lives, a
							// 70-frame blink, state 0 and all effects cleared.
							if (smsTier == 1 && smsTier < 2) {
								if (goldCoins > 0) {
									goldCoins--;
									player.snakeAttack = 0;
									player.stunTimer = 70;
									player.lives = 2;
									player.invincible = false;
									player.bonusActive = false;
									player.comboShown = false;
									player.setState(0);
									playerFrozen = false;
								}
								else {
									insufficientTimer = 20;
								}
							}
							else if (smsTier >= 2 && smsTier < 3) {
								if (goldCoins >= 2) {
									goldCoins -= 2;
									player.snakeAttack = 0;
									player.stunTimer = 70;
									player.lives = 2;
									player.invincible = false;
									player.bonusActive = false;
									player.comboShown = false;
									player.setState(0);
									playerFrozen = false;
								}
								else {
									insufficientTimer = 20;
								}
							}
							else if (smsTier >= 3) {
								// Doubles cost smsTier - 1 times. Tier 3 gives 4 coins and tier 4
								// gives 8. The same loop in paint shows this figure.
								int cost = 1;
								for (int i = 0; i < smsTier - 1; i++) {
									cost <<= 1;
								}
								if (goldCoins >= cost) {
									goldCoins -= cost;
									player.snakeAttack = 0;
									player.stunTimer = 70;
									player.lives = 2;
									player.invincible = false;
									player.bonusActive = false;
									player.comboShown = false;
									player.setState(0);
									playerFrozen = false;
								}
								else {
									insufficientTimer = 20;
								}
							}
							// The dialog closes whether or not the payment succeeded. A shortfall
							// hands off to insufficientTimer, which reopens the SMS dialog 20
							// updates later.
							goldNeedShown = false;
							leftPressed = false;
							dialogOpen = false;
							unloadDialogImages();
						}
					}
					if (smsDialogOpen) {
						if (rightPressed) {
							// NO on the SMS dialog returns to the revive dialog instead of ending
							// the run.
							if (pressTimer != 0 && --pressTimer <= 0) {
								smsDialogOpen = false;
								unloadSmsImages();
								dialogOpen = true;
								rightPressed = false;
								dialogImagesLoaded = false;
							}
						}
						else if (pressTimer != 0 && --pressTimer <= 0) {
							// The message text is built from MessageData, and the number comes
							// from smsPrices at the highlighted row. The outcome is reported to
							// OkListener or CancelListener, which read the row back through
							// smsOptionOf.
							String productName = MessageData.gameName;
							String priceText = "" + smsPrices[smsOption];
							PurchaseState.send(productName + " KH " + MessageData.gameCode, priceText, new OkListener(this),
									new CancelListener(this));
							leftPressed = false;
							smsDialogOpen = false;
							unloadSmsImages();
							dialogImagesLoaded = false;
						}
					}
				}
				// This runs even when player is null, as long as gameplay is not blocked by the
				// menu or a passed level.
				if (insufficientTimer > 0) {
					insufficientTimer--;
					if (insufficientTimer <= 0) {
						insufficientTimer = 0;
						loadSmsImages();
						smsDialogOpen = true;
					}
				}
			}
			// Runs once the 20-update delay from choosing a menu entry ends. Choice 1 switches to
			// screen 2. Choice 2 clears the save, switches to screen 1 and sets the main menu to
			// state 2.
			if (menuCooldown != 0 && --menuCooldown <= 0) {
				if (menuSelection == 1) {
					menuOpen = false;
					bannerFrames = 0;
					unloadMenuImages();
					switchScreen((short) 2);
					return;
				}
				if (menuSelection == 2) {
					menuOpen = false;
					bannerFrames = 0;
					unloadMenuImages();
					GameState.resetSave();
					switchScreen((short) 1);
					((MainMenuScreen) GameEngine.instance.currentScreen).loadMainMenu();
					MainMenuScreen.state = 2;
				}
			}
		}
	}
	
	/**
	 * Draws the panel, the four price rows 30 px apart and the two buttons. The highlighted row's
	 * icon bounces by up to 5 px.
	 */
	private void drawSmsDialog(Graphics graphic) {
		graphic.drawImage(smsIcons[2], GameEngine.screenWidth / 2, GameEngine.screenHeight / 2 + 30, 3);
		// This loop runs only once, with i at 0.
		for (int i = 0; i <= 0; i++) {
			graphic.drawImage(smsIcons[3], GameEngine.screenWidth / 2 - smsIcons[2].getWidth() / 2,
					GameEngine.screenHeight / 2 - 105 + 30, 20);
		}
		graphic.drawImage(smsIcons[1], GameEngine.screenWidth / 2 - smsIcons[2].getWidth() / 2,
				GameEngine.screenHeight / 2 - 105 + 30, 20);
		// bounceOffset climbs from 0 to 5 and falls back, one step per paint, so one full bounce
		// takes about 10 frames.
		if (!bounceUp) {
			bounceOffset++;
			if (bounceOffset >= 5) {
				bounceOffset = 5;
				bounceUp = true;
			}
		}
		else {
			bounceOffset--;
			if (bounceOffset <= 0) {
				bounceOffset = 0;
				bounceUp = false;
			}
		}
		drawSmallText(graphic, "3", GameEngine.screenWidth / 2 + 65, GameEngine.screenHeight / 2 - 55 - 10 + 30, 2, 0);
		drawSmallText(graphic, "5", GameEngine.screenWidth / 2 + 65, GameEngine.screenHeight / 2 - 55 + 30 - 10 + 30, 2, 0);
		drawSmallText(graphic, "10", GameEngine.screenWidth / 2 + 65, GameEngine.screenHeight / 2 - 55 + 60 - 10 + 30, 2, 0);
		drawSmallText(graphic, "15", GameEngine.screenWidth / 2 + 65, GameEngine.screenHeight / 2 - 55 + 90 - 10 + 30, 2, 0);
		// Every row gets a gold icon. The SMS icon is drawn here only for unselected rows, and the
		// selected row's icon is drawn later with the bounce offset.
		for (int i = 0; i < 4; i++) {
			graphic.drawImage(goldIcon, GameEngine.screenWidth / 2 + 85, GameEngine.screenHeight / 2 - 50 + i * 30 - 8 + 30, 3);
			if (i != smsOption) {
				graphic.drawImage(smsIcon, GameEngine.screenWidth / 2 - 80, GameEngine.screenHeight / 2 - 50 + i * 30 - 10 + 30, 3);
			}
		}
		drawSmallText(graphic, "Tin nhắn 3.000Đ", GameEngine.screenWidth / 2 - 10, GameEngine.screenHeight / 2 - 55 - 10 + 30, 2, 0);
		drawSmallText(graphic, "Tin nhắn 5.000Đ", GameEngine.screenWidth / 2 - 10, GameEngine.screenHeight / 2 - 55 + 30 - 10 + 30, 2,
				0);
		drawSmallText(graphic, "Tin nhắn 10.000Đ", GameEngine.screenWidth / 2 - 10, GameEngine.screenHeight / 2 - 55 + 60 - 10 + 30, 2,
				0);
		drawSmallText(graphic, "Tin nhắn 15.000Đ", GameEngine.screenWidth / 2 - 10, GameEngine.screenHeight / 2 - 55 + 90 - 10 + 30, 2,
				0);
		graphic.drawImage(smsIcon, GameEngine.screenWidth / 2 - 80,
				GameEngine.screenHeight / 2 - 50 + smsOption * 30 - 10 + bounceOffset + 30, 3);
		drawSmallText(graphic, "SMS", GameEngine.screenWidth / 2 - smsIcons[2].getWidth() / 2 + 30,
				GameEngine.screenHeight / 2 - 100 + 30, 2, 0);
		// A pressed button shows okOffImage in place of the normal okImage frame.
		if (!leftPressed) {
			graphic.drawImage(okImage, GameEngine.screenWidth / 2 - 80, GameEngine.screenHeight / 2 + 60 + 30, 3);
			graphic.drawImage(okButton, GameEngine.screenWidth / 2 - 80, GameEngine.screenHeight / 2 + 60 + 30, 3);
		}
		else {
			graphic.drawImage(okButton, GameEngine.screenWidth / 2 - 80, GameEngine.screenHeight / 2 + 60 + 30, 3);
			graphic.drawImage(okOffImage, GameEngine.screenWidth / 2 - 80, GameEngine.screenHeight / 2 + 60 + 30, 3);
		}
		if (!rightPressed) {
			graphic.drawImage(okImage, GameEngine.screenWidth / 2 + 80, GameEngine.screenHeight / 2 + 60 + 30, 3);
			graphic.drawImage(noButton, GameEngine.screenWidth / 2 + 80, GameEngine.screenHeight / 2 + 60 + 30, 3);
		}
		else {
			graphic.drawImage(noButton, GameEngine.screenWidth / 2 + 80, GameEngine.screenHeight / 2 + 60 + 30, 3);
			graphic.drawImage(okOffImage, GameEngine.screenWidth / 2 + 80, GameEngine.screenHeight / 2 + 60 + 30, 3);
		}
	}
	
	/**
	 * Draw order sets the layering: the back map layers, obstacles, the player and its effects,
	 * the front layers, the HUD, any dialog, and last the banner, menu and win image after the
	 * clip is reset.
	 */
	public final void paint(Graphics graphic) {
		graphic.setColor(21670);
		graphic.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		// Each layer is tiled twice, shifted by -camera.x modulo its width. With a width of 240
		// and camera.x of 500, copies land at -20 and 220, which covers the screen.
		graphic.drawImage(mapLayers[1], -camera.x % mapLayers[1].getWidth(),
				GameEngine.screenHeight - bgLayers[1].getHeight() + 50, 36);
		graphic.drawImage(mapLayers[1], -camera.x % mapLayers[1].getWidth() + mapLayers[1].getWidth(),
				GameEngine.screenHeight - bgLayers[1].getHeight() + 50, 36);
		graphic.drawImage(bgLayers[1], -camera.x % bgLayers[1].getWidth(), GameEngine.screenHeight, 36);
		graphic.drawImage(bgLayers[1], -camera.x % bgLayers[1].getWidth() + bgLayers[1].getWidth(), GameEngine.screenHeight,
				36);
		ObstaclePool.draw(graphic);
		Player p = player;
		// stunTimer counts down here in paint, so the blink lasts as many painted frames as the
		// value set. It starts at 70 after a revive.
		if (p.stunTimer > 0) {
			p.stunTimer--;
		}
		graphic.setColor(0);
		// blink the player while stunned
		if (p.stunTimer <= 0 || p.stunTimer % 2 == 0) {
			p.sprite.draw(graphic, p.posX - camera.x, p.posY, 36);
		}
		if (p.invincible || p.bonusActive) {
			if (p.bonusActive) {
				graphic.drawImage(Sprites.runFrames[p.effectFrame], p.posX + p.hitOffsetX - camera.x, p.posY - 20, 3);
			}
			if (p.invincible) {
				graphic.drawImage(Sprites.deadFrames[p.effectFrame], p.posX + 20 + p.hitOffsetX - camera.x, p.posY - 40, 3);
			}
			// effectFrame cycles 0 to 2 and indexes the 3-frame effect arrays. It is shared by the
			// effect blocks, so one frame can advance it twice.
			p.effectFrame++;
			if (p.effectFrame >= 3) {
				p.effectFrame = 0;
			}
		}
		if (p.comboShown) {
			if (p.state == 3) {
				graphic.drawImage(Sprites.comboFrames[p.effectFrame], p.posX + 40 + p.hitOffsetX - camera.x, p.posY - 30, 3);
			}
			else if (p.state == 2) {
				graphic.drawImage(Sprites.comboFrames[p.effectFrame], p.posX + 30 + p.hitOffsetX - camera.x, p.posY - 30, 3);
			}
			else {
				graphic.drawImage(Sprites.comboFrames[p.effectFrame], p.posX + 20 + p.hitOffsetX - camera.x, p.posY - 30, 3);
			}
			p.effectFrame++;
			if (p.effectFrame >= 3) {
				p.effectFrame = 0;
			}
		}
		// snakeTimer counts frames for the looping 6-frame animation. Nothing is drawn on the frame
		// it reaches 0.
		if (p.snakeTimer != 0) {
			p.snakeTimer--;
			if (p.snakeTimer > 0) {
				graphic.drawImage(Sprites.ranFrames[p.snakeFrame], p.posX - 20 - camera.x, GameEngine.screenHeight - 65 - 30, 3);
				p.snakeFrame++;
				if (p.snakeFrame >= 6) {
					p.snakeFrame = 0;
				}
			}
		}
		// During an attack, snakeFrame advances up to 4 and then holds, so the last attack frame
		// stays on screen.
		if (p.snakeAttack > 0) {
			graphic.drawImage(Sprites.ranAttackFrames[p.snakeFrame], p.posX - 20 - camera.x, GameEngine.screenHeight - 65 - 30, 3);
			if (p.snakeFrame < 4) {
				p.snakeFrame++;
			}
		}
		// The front strip repeats bgLayers[0] followed by bgLayers[2], with a period of their
		// summed widths. Each image is drawn twice so the wrap is covered. These draw after the
		// player, so they overlap it.
		graphic.drawImage(bgLayers[0], -camera.x % (bgLayers[2].getWidth() + bgLayers[0].getWidth()),
				GameEngine.screenHeight, 36);
		graphic.drawImage(bgLayers[0],
				-camera.x % (bgLayers[2].getWidth() + bgLayers[0].getWidth())
						+ (bgLayers[2].getWidth() + bgLayers[0].getWidth()),
				GameEngine.screenHeight, 36);
		graphic.drawImage(bgLayers[2],
				-camera.x % (bgLayers[2].getWidth() + bgLayers[0].getWidth()) + bgLayers[0].getWidth(),
				GameEngine.screenHeight, 36);
		graphic.drawImage(bgLayers[2],
				-camera.x % (bgLayers[2].getWidth() + bgLayers[0].getWidth()) + bgLayers[0].getWidth()
						+ (bgLayers[2].getWidth() + bgLayers[0].getWidth()),
				GameEngine.screenHeight, 36);
		// The HUD shows gemCount, the score, goldCoins, the level number and lives at fixed pixel
		// positions.
		NumberRenderer.drawNumber(graphic, gemCount, 80, 16, 6, false);
		graphic.drawImage(scoreIcon, GameEngine.screenWidth - 110, 8, 20);
		NumberRenderer.drawNumber(graphic, GameState.score, GameEngine.screenWidth - 40, 16, 6, false);
		NumberRenderer.drawNumber(graphic, goldCoins, GameEngine.screenWidth - 90, 16, 6, false);
		graphic.drawImage(levelIcon, 105, 5, 20);
		NumberRenderer.drawNumber(graphic, GameState.currentLevel, 126, 17, 6, false);
		graphic.drawImage(hudIcons[0], 2, 0, 20);
		if (GameState.currentLevel <= 15) {
			// The progress bar is up to 76 one-pixel slices. Example: with a target of 200 and a
			// gemCount of 100, 100 * 76 / 200 = 38 slices are drawn.
			for (int i = 0; i < gemCount * 76 / levelTargets[GameState.currentLevel - 1]; i++) {
				graphic.drawImage(hudIcons[1], i + 2, 15, 20);
			}
		}
		graphic.drawImage(lifeIcon, 170, 8, 20);
		NumberRenderer.drawNumber(graphic, player.lives, 180, 18, 6, false);
		// Three copies of one arrow image, two of them transformed through drawRegion.
		// handlePointer tests 30 by 30 boxes at these same top-left corners.
		graphic.drawImage(arrowPad, GameEngine.screenWidth - 30, GameEngine.screenHeight - 80, 20);
		graphic.drawRegion(arrowPad, 0, 0, arrowPad.getWidth(), arrowPad.getHeight(), 4, GameEngine.screenWidth - 70,
				GameEngine.screenHeight - 50, 20);
		graphic.drawRegion(arrowPad, 0, 0, arrowPad.getWidth(), arrowPad.getHeight(), 7, GameEngine.screenWidth - 70,
				GameEngine.screenHeight - 110, 20);
		graphic.drawImage(colorIcons[0], 20, GameEngine.screenHeight - 50, 20);
		graphic.drawImage(colorIcons[1], 100, GameEngine.screenHeight - 50, 20);
		if (dialogOpen) {
			if (dialogOpen) {
				// Dialog images are loaded on the first paint after the dialog opens.
				// dialogImagesLoaded stops this from repeating every frame.
				if (!dialogImagesLoaded) {
					loadDialogImages();
					dialogImagesLoaded = true;
				}
				graphic.setColor(16042337);
				graphic.fillRect(GameEngine.screenWidth / 2 - 100, GameEngine.screenHeight / 2 - 15, 200, 120);
				// One corner image is flipped or rotated into all four corners through the
				// transform argument, and the midBubble strips then fill the edges between them.
				graphic.drawImage(leftBubble, GameEngine.screenWidth / 2 - 105, GameEngine.screenHeight / 2 + 110, 3);
				graphic.drawRegion(leftBubble, 0, 0, leftBubble.getWidth(), leftBubble.getHeight(), 2, GameEngine.screenWidth / 2 + 105,
						GameEngine.screenHeight / 2 + 110, 3);
				graphic.drawRegion(leftBubble, 0, 0, leftBubble.getWidth(), leftBubble.getHeight(), 1, GameEngine.screenWidth / 2 - 105,
						GameEngine.screenHeight / 2 - 20, 3);
				graphic.drawRegion(leftBubble, 0, 0, leftBubble.getWidth(), leftBubble.getHeight(), 3, GameEngine.screenWidth / 2 + 105,
						GameEngine.screenHeight / 2 - 20, 3);
				// On device model 48 (the Nokia 501), the edge strips use slightly different bounds
				// and offsets.
				if (GameEngine.deviceModel == 48) {
					for (int i = GameEngine.screenHeight / 2 - 15; i <= GameEngine.screenHeight / 2 + 105; i++) {
						graphic.drawImage(midBubble, GameEngine.screenWidth / 2 - 105, i, 3);
						graphic.drawRegion(midBubble, 0, 0, midBubble.getWidth(), midBubble.getHeight(), 2, GameEngine.screenWidth / 2 + 105, i,
								3);
					}
					for (int i = GameEngine.screenWidth / 2 - 95; i <= GameEngine.screenWidth / 2 + 105; i++) {
						graphic.drawRegion(midBubble, 0, 0, midBubble.getWidth(), midBubble.getHeight(), 4, i, GameEngine.screenHeight / 2 - 25,
								3);
						graphic.drawRegion(midBubble, 0, 0, midBubble.getWidth(), midBubble.getHeight(), 7, i, GameEngine.screenHeight / 2 + 105, 3);
					}
				}
				else {
					for (int i = GameEngine.screenHeight / 2 - 15; i <= GameEngine.screenHeight / 2 + 105; i++) {
						graphic.drawImage(midBubble, GameEngine.screenWidth / 2 - 105, i, 3);
						graphic.drawRegion(midBubble, 0, 0, midBubble.getWidth(), midBubble.getHeight(), 2, GameEngine.screenWidth / 2 + 105, i,
								3);
					}
					for (int i = GameEngine.screenWidth / 2 - 100; i <= GameEngine.screenWidth / 2 + 100; i++) {
						graphic.drawRegion(midBubble, 0, 0, midBubble.getWidth(), midBubble.getHeight(), 4, i,
								GameEngine.screenHeight / 2 - 20, 3);
						graphic.drawRegion(midBubble, 0, 0, midBubble.getWidth(), midBubble.getHeight(), 7, i, GameEngine.screenHeight / 2 + 110, 3);
					}
				}
				// The cost lines match the tiers charged in update.
				if (smsTier == 1 && smsTier < 2) {
					BaseScreen.drawSmallText(graphic, "Bạn cần 1 kim cương", GameEngine.screenWidth >> 1, GameEngine.screenHeight - 10 >> 1, 2, 0x150AF4);
					BaseScreen.drawSmallText(graphic, "để ngựa thần thoát khỏi rắn", GameEngine.screenWidth >> 1, GameEngine.screenHeight + 30 >> 1, 2, 0x150AF4);
					BaseScreen.drawSmallText(graphic, "Chúa. Bạn có muốn ngựa thần", GameEngine.screenWidth >> 1, GameEngine.screenHeight + 70 >> 1, 2, 0x150AF4);
					BaseScreen.drawSmallText(graphic, "thoát không?", GameEngine.screenWidth >> 1, GameEngine.screenHeight + 110 >> 1, 2, 0x150AF4);
				}
				else if (smsTier >= 2 && smsTier < 3) {
					BaseScreen.drawSmallText(graphic, "Bạn cần 2 kim cương", GameEngine.screenWidth >> 1, GameEngine.screenHeight - 10 >> 1, 2, 0x150AF4);
					BaseScreen.drawSmallText(graphic, "để ngựa thần thoát khỏi rắn", GameEngine.screenWidth >> 1, GameEngine.screenHeight + 30 >> 1, 2, 0x150AF4);
					BaseScreen.drawSmallText(graphic, "Chúa. Bạn có muốn ngựa thần", GameEngine.screenWidth >> 1, GameEngine.screenHeight + 70 >> 1, 2, 0x150AF4);
					BaseScreen.drawSmallText(graphic, "thoát không?", GameEngine.screenWidth >> 1, GameEngine.screenHeight + 110 >> 1, 2, 0x150AF4);
				}
				else if (smsTier >= 3) {
					// The tier-3 cost is computed once, and only when the player has no lives
					// left. Until then goldNeeded keeps its last value, which is 0 right after
					// startLevel.
					if (player.lives <= 0 && !goldNeedShown) {
						goldNeedShown = true;
						int cost = 1;
						for (int i = 0; i < smsTier - 1; i++) {
							cost <<= 1;
						}
						goldNeeded = cost;
					}
					BaseScreen.drawSmallText(graphic, "Bạn cần " + goldNeeded + " kim cương", GameEngine.screenWidth >> 1, GameEngine.screenHeight - 10 >> 1, 2, 0x150AF4);
					BaseScreen.drawSmallText(graphic, "để ngựa thần thoát khỏi rắn", GameEngine.screenWidth >> 1, GameEngine.screenHeight + 30 >> 1, 2, 0x150AF4);
					BaseScreen.drawSmallText(graphic, "Chúa. Bạn có muốn ngựa thần", GameEngine.screenWidth >> 1, GameEngine.screenHeight + 70 >> 1, 2, 0x150AF4);
					BaseScreen.drawSmallText(graphic, "thoát không?", GameEngine.screenWidth >> 1, GameEngine.screenHeight + 110 >> 1, 2, 0x150AF4);
				}
				// This repeats the SMS dialog's pressed and unpressed button frames, at this
				// dialog's own height.
				if (!leftPressed) {
					graphic.drawImage(okImage, GameEngine.screenWidth / 2 - 80, GameEngine.screenHeight / 2 + 80, 3);
					graphic.drawImage(okButton, GameEngine.screenWidth / 2 - 80, GameEngine.screenHeight / 2 + 80, 3);
				}
				else {
					graphic.drawImage(okOffImage, GameEngine.screenWidth / 2 - 80, GameEngine.screenHeight / 2 + 80, 3);
					graphic.drawImage(okButton, GameEngine.screenWidth / 2 - 80, GameEngine.screenHeight / 2 + 80, 3);
				}
				if (!rightPressed) {
					graphic.drawImage(okImage, GameEngine.screenWidth / 2 + 80, GameEngine.screenHeight / 2 + 80, 3);
					graphic.drawImage(noButton, GameEngine.screenWidth / 2 + 80, GameEngine.screenHeight / 2 + 80, 3);
				}
				else {
					graphic.drawImage(okOffImage, GameEngine.screenWidth / 2 + 80, GameEngine.screenHeight / 2 + 80, 3);
					graphic.drawImage(noButton, GameEngine.screenWidth / 2 + 80, GameEngine.screenHeight / 2 + 80, 3);
				}
			}
		}
		if (smsDialogOpen) {
			drawSmsDialog(graphic);
		}
		// The clip is restored to the screen area before clipToScreen() and the overlays drawn after
		// it.
		graphic.setClip(offsetX, offsetY, viewWidth, viewHeight);
		clipToScreen(graphic);
		if (passBannerShown) {
			drawPassBanner(graphic);
		}
		if (menuOpen) {
			drawMenu(graphic);
		}
		if (winTimer != 0) {
			graphic.drawImage(winImage, GameEngine.screenWidth / 2, GameEngine.screenHeight / 2, 3);
		}
		graphic.setColor(16777215);
	}
	
	/**
	 * The arrow and color buttons are tested first and work even while a dialog or the menu is
	 * open. The dialog and menu checks that follow can act on the same tap.
	 */
	public final void handlePointer(int button, int x, int y) {
		// Each arrow starts its move only from state 0 and clears passScored first. The three
		// boxes map to states 1, 2 and 3, each with its own sound.
		if (GameEngine.rectsOverlap(GameEngine.screenWidth - 70, GameEngine.screenHeight - 110, 30, 30, x, y, 1, 1)) {
			if (player.state == 0) {
				SoundManager.instance.play(2, 1);
				player.passScored = false;
				player.setState(1);
			}
		}
		else if (GameEngine.rectsOverlap(GameEngine.screenWidth - 30, GameEngine.screenHeight - 80, 30, 30, x, y, 1, 1)) {
			if (player.state == 0) {
				SoundManager.instance.play(3, 1);
				player.passScored = false;
				player.setState(2);
			}
		}
		else if (GameEngine.rectsOverlap(GameEngine.screenWidth - 70, GameEngine.screenHeight - 50, 30, 30, x, y, 1, 1)) {
			if (player.state == 0) {
				SoundManager.instance.play(4, 1);
				player.passScored = false;
				player.setState(3);
			}
		}
		else if (GameEngine.rectsOverlap(20, GameEngine.screenHeight - 50, 50, 50, x, y, 1, 1)) {
			// Changing variant and then re-applying the current state lets setState reflect the
			// new variant at once.
			player.variant = 0;
			player.setState(player.state);
		}
		else if (GameEngine.rectsOverlap(100, GameEngine.screenHeight - 50, 50, 50, x, y, 1, 1)) {
			player.variant = 1;
			player.setState(player.state);
		}
		if (smsDialogOpen) {
			int smsOptionSaved = smsOption;
			// Tries each row in turn and stops at the first one the tap hits. If none is hit,
			// smsOption is restored to its earlier value.
			for (int i = 0; i < 4; i++) {
				smsOption = i;
				if (GameEngine.rectsOverlap(GameEngine.screenWidth / 2 - 80 - 10,
						GameEngine.screenHeight / 2 - 50 + i * 30 - 20 + 30, 60, 30, x, y, 1, 1)) {
					break;
				}
				smsOption = smsOptionSaved;
			}
			// The SMS and revive dialogs share these two 40 by 40 button boxes. OK waits 10
			// updates and NO waits 3 before update acts.
			if (GameEngine.rectsOverlap(GameEngine.screenWidth / 2 - 85 - 15, GameEngine.screenHeight / 2 + 60 - 15 + 25, 40, 40,
					x, y, 1, 1)) {
				leftPressed = true;
				pressTimer = 10;
			}
			else if (GameEngine.rectsOverlap(GameEngine.screenWidth / 2 + 80 - 15, GameEngine.screenHeight / 2 + 60 - 15 + 25, 40, 40,
					x, y, 1, 1)) {
				rightPressed = true;
				pressTimer = 3;
				playerFrozen = false;
			}
		}
		else if (dialogOpen) {
			if (GameEngine.rectsOverlap(GameEngine.screenWidth / 2 - 85 - 15, GameEngine.screenHeight / 2 + 60 - 15 + 25, 40, 40,
					x, y, 1, 1)) {
				leftPressed = true;
				pressTimer = 10;
			}
			else if (GameEngine.rectsOverlap(GameEngine.screenWidth / 2 + 80 - 15, GameEngine.screenHeight / 2 + 60 - 15 + 25, 40, 40,
					x, y, 1, 1)) {
				rightPressed = true;
				pressTimer = 3;
			}
		}
		if (menuOpen) {
			// Shift binds looser than minus and plus, so these are (width - bg) >> 1 and (width +
			// bg) >> 1, the edges of the centered menu background.
			if (x < GameEngine.screenWidth - menuBackground.getWidth() >> 1
					|| x > GameEngine.screenWidth + menuBackground.getWidth() >> 1
					|| y < menuY || y > menuY + menuNames.length * menuItemHeight) {
				return;
			}
			int index;
			// Tapping the highlighted entry confirms it, and tapping another entry only moves the
			// highlight. Entry 0 resumes at once, while entries 1 and 2 wait for menuCooldown.
			if ((index = (y - menuY) / menuItemHeight) == menuSelection) {
				if (menuOpen) {
					if (menuSelection == 0) {
						menuOpen = false;
						bannerFrames = 0;
						unloadMenuImages();
						return;
					}
					if (menuSelection == 1) {
						menuCooldown = 20;
						return;
					}
					if (menuSelection == 2) {
						menuCooldown = 20;
						return;
					}
				}
			}
			else if (index < menuNames.length) {
				menuSelection = index;
			}
		}
	}
	
	/**
	 * First maps the raw key to a logical code in KeyMapper, with the mapping depending on device
	 * flags. Then it checks the active codes in a fixed priority and clears the pair it handled,
	 * so each press acts once.
	 */
	public final void handleKey(int key) {
		if (GameState.nokiaDevice) {
			if (key == 6) {
				KeyMapper.pressKey(12);
			}
			else if (key == 8) {
				KeyMapper.pressKey(15);
			}
			else if (key == 4) {
				KeyMapper.pressKey(13);
			}
			else if (key == 5) {
				KeyMapper.pressKey(18);
			}
			else if (key == 2) {
				KeyMapper.pressKey(14);
			}
			else if (key == 19) {
				if (smsDialogOpen || dialogOpen) {
					KeyMapper.pressKey(19);
				}
			}
			else if (key == 20) {
				KeyMapper.pressKey(20);
			}
		}
		else if (GameEngine.qwertyKeys) {
			if (KeyMapper.lastChar != 'T' && KeyMapper.lastChar != 't') {
				if (KeyMapper.lastChar != 'H' && KeyMapper.lastChar != 'h') {
					if (KeyMapper.lastChar == 'B' || KeyMapper.lastChar == 'b') {
						KeyMapper.pressKey(13);
					}
					else if (KeyMapper.lastChar == 'G' || KeyMapper.lastChar == 'g') {
						KeyMapper.pressKey(18);
					}
				}
				else {
					KeyMapper.pressKey(15);
				}
			}
			else {
				KeyMapper.pressKey(12);
			}
		}
		else if (key == 2) {
			KeyMapper.pressKey(14);
		}
		else if (key == 6) {
			KeyMapper.pressKey(12);
		}
		else if (key == 8) {
			KeyMapper.pressKey(15);
		}
		else if (key == 4) {
			KeyMapper.pressKey(13);
		}
		else if (key == 5) {
			KeyMapper.pressKey(18);
		}
		// 12 or 6 is checked first, then 15 or 8, then 13 or 2. If 9 is active, nothing further is
		// done.
		if (!KeyMapper.isActive((short) 12) && !KeyMapper.isActive((short) 6)) {
			if (!KeyMapper.isActive((short) 15) && !KeyMapper.isActive((short) 8)) {
				if (!KeyMapper.isActive((short) 13) && !KeyMapper.isActive((short) 2)) {
					if (!KeyMapper.isActive((short) 9)) {
						// 18 or 5 confirms the menu choice, with the same results as tapping the
						// highlighted entry. With no menu open it goes to the player.
						if (KeyMapper.isActive((short) 18) || KeyMapper.isActive((short) 5)) {
							if (menuOpen) {
								if (menuSelection == 0) {
									menuOpen = false;
									bannerFrames = 0;
									unloadMenuImages();
								}
								else if (menuSelection == 1) {
									menuCooldown = 20;
								}
								else if (menuSelection == 2) {
									menuCooldown = 20;
								}
							}
							else {
								player.handleInput(18);
							}
							KeyMapper.clearState((short) 18);
							KeyMapper.clearState((short) 5);
							return;
						}
						// 19 and 20 act as the OK and NO buttons of whichever dialog is open, with
						// the same delays as a tap.
						if (KeyMapper.isActive((short) 19)) {
							if (smsDialogOpen) {
								leftPressed = true;
								pressTimer = 10;
								return;
							}
							if (dialogOpen) {
								leftPressed = true;
								pressTimer = 10;
								return;
							}
						}
						else if (KeyMapper.isActive((short) 20)) {
							if (smsDialogOpen) {
								rightPressed = true;
								pressTimer = 3;
								playerFrozen = false;
								return;
							}
							if (dialogOpen) {
								rightPressed = true;
								pressTimer = 3;
							}
						}
					}
					return;
				}
				// Moves the menu highlight toward index 2 and the SMS row toward index 3, clamped
				// at each end. Outside both, the key goes to the player.
				if (menuOpen) {
					menuSelection++;
					if (menuSelection >= 2) {
						menuSelection = 2;
					}
				}
				else if (smsDialogOpen) {
					smsOption++;
					if (smsOption >= 3) {
						smsOption = 3;
					}
				}
				else {
					player.handleInput(13);
				}
				KeyMapper.clearState((short) 13);
				KeyMapper.clearState((short) 2);
				return;
			}
			// Always goes to the player, even while the menu or a dialog is open.
			player.handleInput(15);
			KeyMapper.clearState((short) 15);
			KeyMapper.clearState((short) 8);
			return;
		}
		// Moves the menu highlight and the SMS row toward index 0. menuSelection keeps its value,
		// so the menu reopens on the last choice.
		if (menuOpen) {
			menuSelection--;
			if (menuSelection <= 0) {
				menuSelection = 0;
			}
		}
		else if (smsDialogOpen) {
			smsOption--;
			if (smsOption <= 0) {
				smsOption = 0;
			}
		}
		else {
			player.handleInput(12);
		}
		KeyMapper.clearState((short) 12);
		KeyMapper.clearState((short) 6);
	}
	
	/**
	 * After this, paint and update would dereference a null camera and player, so startLevel must
	 * run before the screen is used again.
	 */
	public final void releaseAll() {
		camera = null;
		mapLayers = null;
		bgLayers = null;
		player = null;
		levelIcon = null;
		lifeIcon = null;
		winImage = null;
		ObstaclePool.release();
	}
	
	// Gives the purchase listeners access to the chosen SMS option
	static int smsOptionOf(Game game) {
		return game.smsOption;
	}
}
