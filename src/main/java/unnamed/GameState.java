/*
 * Runs the in-level screen: it clears shared static game state on entry, loads saved progress and
 * best scores from the engine's store, and hands painting, input and per-frame updates to a Game
 * instance. update watches the static won, lost and levelPassed flags. A pass advances
 * currentLevel, records the score for that level and restarts play. A win or loss saves progress
 * and switches to the result screen, passing the outcome through setResult. The record that
 * saveProgress and resetSave write holds a boolean, seven top scores, sixteen level scores, then
 * the level and the gold coin count.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Core.BaseScreen {
    
    public static boolean won;
    public static boolean lost;
    public static boolean levelPassed;
    public static int maxLevel = 15;
    public static int score;
    public static int currentLevel = 1;
    
    private int passTimer;
    private int passImageY;
    private int velocity;
    private int bounceCount;
    private Image frameImage;
    private Image passImage;
    private boolean levelEnding;
    private int levelOverride;
    /**
     * Best scores, kept in descending order by insertScore.
     */
    private static int[] topScores = new int[7];
    private boolean resetOnLoad = true;
    
    /**
     * Holds the score reached on passing each level: passing level 3 makes currentLevel 4 and
     * stores the score at index 3. It is sized maxLevel + 1 when the class loads, so it has 16
     * entries.
     */
    private static int[] levelScores = new int[GameState.maxLevel + 1];
    
    private int imageX = Core.GameEngine.screenWidth - 3;
    
    private static Game levelManager;
    
    public static boolean nokiaDevice = false;

    /**
     * Mode 6 continues from the saved level; any other mode starts again at level 1 when onEnter
     * reads the store.
     */
    public GameState(int mode) {
        if(mode == 6) {
            resetOnLoad = false;
        } else {
            resetOnLoad = true;
        }

        currentLevel = 1;
        score = 0;
    }

    /**
     * Modes 6 and 24 keep the saved level; a positive levelOverride replaces whichever level
     * onEnter settles on.
     */
    public GameState(int mode, int levelOverride) {
        this.levelOverride = levelOverride;
        if(mode != 24 && mode != 6) {
            resetOnLoad = true;
        } else {
            resetOnLoad = false;
        }

        currentLevel = 1;
        score = 0;
    }

    /**
     * Clears all shared state before reading the store, so flags from a previous game never reach
     * update.
     */
    public final void onEnter() {
        Core.KeyMapper.resetAll();
        
        // A matching platform string sets nokiaDevice; this method never clears it.
        String device = System.getProperty("microedition.platform");
        if(device.indexOf("NokiaN79-1") != -1) {
            nokiaDevice = true;
        }
        
        levelEnding = false;
        imageX = Core.GameEngine.screenWidth - 3;
        score = 0;
        currentLevel = 1;
        won = false;
        lost = false;
        levelPassed = false;
        Game.menuOpen = false;
        Game.smsDialogOpen = false;
        for(int i = 0; i < topScores.length; i++) {
            topScores[i] = 0;
        }
        
        for(int i = 0; i < levelScores.length; i++) {
            levelScores[i] = 0;
        }
        
        if(frameImage == null) {
            try {
                frameImage = Image.createImage("/in.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        
        layout();
        soundManager.play(0, -1);
        levelManager = new Game();
        levelManager.startLevel();
        
        boolean reset = resetOnLoad;
        Core.LicenseInfo store = Core.GameEngine.instance.licenseInfo;
        if(store.open(false)) {
            // Read order: header, seven top scores, sixteen level scores, one skipped int, then
            // the saved level and the gold coin count.
            store.readHeader();
            for(int i = 0; i < topScores.length; i++) {
                topScores[i] = store.readInt();
            }
            for(int i = 0; i < levelScores.length; i++) {
                levelScores[i] = store.readInt();
            }
            store.readInt();
            // A reset forces level 1 and writes true to the store instead of reading the saved
            // level.
            if(reset) {
                currentLevel = 1;
                store.writeBoolean(true);
                store.close();
            } else {
                currentLevel = store.readInt();
            }
            if(currentLevel <= 0) {
                currentLevel = 1;
            }
            // levelOverride takes priority over both the saved level and a reset.
            if(levelOverride > 0) {
                currentLevel = levelOverride;
            }
            Game.goldCoins = store.readInt();
            // A fresh start from the main menu clears goldCoins and consumes the flag.
            if(MainMenuScreen.gameStarted) {
                Game.goldCoins = 0;
                MainMenuScreen.gameStarted = false;
            }
            // Levels 5 and up reload the maps for the loaded level.
            if(currentLevel >= 5) {
                levelManager.loadMapImages();
            }
        } else {
            if(currentLevel <= 0) {
                currentLevel = 1;
            }
            if(levelOverride > 0) {
                currentLevel = levelOverride;
            }
        }
        // Restore the score reached at the latest played level
        for(int i = currentLevel - 1; i >= 0; i--) {
            // Example: resuming at level 4 checks levelScores[3], [2], [1] and [0] and takes the
            // first positive one; if all are zero, score stays 0.
            if(levelScores[i] > 0) {
                score = levelScores[i];
                return;
            }
        }
    }

    public final void layout() {
        setLayout(320, 260, !Core.GameEngine.touchScreen ? 20 : 0);
    }

    public final void releaseResources() {
        frameImage = null;
        levelManager.releaseAll();
    }

    public final void onPointerHeld(int x, int y) {}

    public final void onPointerRelease(int x, int y) {}

    public final void onPointerPressed(int button, int x, int y) {
        if(levelManager != null) {
            levelManager.handlePointer(button, x, y);
        }
    }

    /**
     * A click on touch area 2 becomes key 20, which update treats as the pause request.
     */
    public final void onPointerReleased(int button, int x, int y) {
        switch(button) {
            case 2:
                Core.KeyMapper.pressKey(20);
            default:
                break;
        }
    }

    public final void onShow() {
        if(!Core.GameEngine.touchScreen) {
            return;
        }

        Core.SoftKeyBar.clear();
        // Button 2 is the bottom-right 30x30 square and button 0 the bottom-left one;
        // onPointerReleased turns button 2 into the pause key.
        Core.SoftKeyBar.addKey(2, Core.GameEngine.screenWidth - 30, Core.GameEngine.screenHeight - 30, 30, 30);
        Core.SoftKeyBar.addKey(0, 0, Core.GameEngine.screenHeight - 30, 30, 30);
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
        levelManager.paint(g);
        g.setClip(offsetX, offsetY, viewWidth, viewHeight);
        Core.BaseScreen.clipToScreen(g);
        
        if(levelManager != null) {
            // Anchor 40 is BOTTOM|RIGHT, so the frame image's bottom-right corner sits 3 pixels in
            // from the right edge at the screen bottom.
            g.drawImage(this.frameImage, this.imageX, Core.GameEngine.screenHeight, 40);
        }
        
        if(levelPassed && passTimer > 0) {
            if(this.passImage != null) {
                // The pass image falls with a speed that grows by 3 per frame, so y goes 3, 9, 18,
                // 30 and onward until it reaches half the view height.
                this.passImageY += this.velocity;
                this.velocity += 3;
                
                // The image stays clamped at the middle; bounceCount counts the frames spent
                // there, and the seventh such frame clears passTimer.
                if(this.passImageY >= this.viewHeight >> 1) {
                    this.passImageY = this.viewHeight >> 1;
                    ++this.bounceCount;
                    
                    if(this.bounceCount > 6)
                        this.passTimer = 0;
                }
            }
        }
    }

    public final void update() {
        // In play the branch below updates the level, so each frame updates it once.
        if(levelManager != null && (lost || won || levelPassed)) {
            levelManager.update();
        }

        if(!lost && !won && !levelPassed) {
            // Key 20 opens screen 3 on top unless a dialog is open; keys are cleared either way,
            // so the press is not seen again next frame.
            if(Core.KeyMapper.isActive((short) 20) && !lost) {
                if(!Game.smsDialogOpen && !Game.dialogOpen) {
                    Core.BaseScreen.pushScreen((short) 3);
                }

                Core.KeyMapper.resetAll();
            } else if(!levelPassed) {
                levelManager.update();
            }
        }

        if(!lost && !won) {
            if(levelPassed) {
                // Key 18 cuts the pass animation short.
                if(Core.KeyMapper.isActive((short) 18) && passTimer > 0) {
                    passTimer = 0;
                }

                // Passing the last level sets won instead of starting the pass animation.
                if(currentLevel == maxLevel) {
                    won = true;
                } else if(!levelEnding) {
                    levelEnding = true;
                    passTimer = 3;
                    passImageY = 0;
                    velocity = 3;
                    bounceCount = 0;
                    if(passImage == null) {
                        try {
                            passImage = Image.createImage("/passLevel.png");
                        } catch (IOException ex) {}
                    }
                }

                ++currentLevel;
                if(currentLevel > maxLevel) {
                    won = true;
                } else {
                    won = false;
                    lost = false;
                    levelPassed = false;
                    levelEnding = false;
                    onShow();
                    Core.LicenseInfo levelStore = Core.GameEngine.instance.licenseInfo;
                    // The index is the new level minus one, which is the level just passed;
                    // onEnter's restore loop reads it back.
                    levelScores[currentLevel - 1] = score;
                    if(levelStore.open(true)) {
                        // The header size counts the flag byte and the seven top-score ints: 1 + 7
                        // * 4 = 29.
                        int headerSize = 1;

                        int i;
                        for(i = 0; i < topScores.length; ++i) {
                            headerSize += 4;
                        }

                        levelStore.writeHeader(headerSize, (byte)7);

                        for(i = 0; i < levelScores.length; ++i) {
                            levelStore.writeInt(levelScores[i]);
                        }

                        levelStore.writeInt(currentLevel);
                        levelStore.close();
                    }
                }

                levelManager.startLevel();
                // saveProgress then writes the full record again, with the new currentLevel.
                saveProgress();
                levelPassed = false;
                passImage = null;
                levelEnding = false;
                Core.KeyMapper.resetAll();
            }
            return;
        }

        // This is reached only when lost or won. It saves, then switches to screen 12, which must
        // be a MessageData for the casts below to succeed.
        levelManager.releaseAll();
        saveProgress();
        Core.BaseScreen.switchScreen((short) 12);
        if(lost) {
            ((MessageData)Core.GameEngine.instance.currentScreen).setResult(0, score);
        } else if(won) {
            ((MessageData)Core.GameEngine.instance.currentScreen).setResult(1, score);
        }

        Core.KeyMapper.resetAll();
    }

    public final void handleKey(int keyCode) {
        if(levelManager != null) {
            levelManager.handleKey(keyCode);
        }
    }

    /**
     * Inserts into the descending list: with [50, 30, 10, 0, ...] and 40, index 1 is the first
     * smaller entry, later entries shift down one and the last drops off, giving [50, 40, 30, 10,
     * ...]. A score equal to an entry goes after it, and one no larger than all seven is
     * discarded.
     */
    public static void insertScore(int newScore) {
        for(int i = 0; i < topScores.length; i++) {
            if(newScore > topScores[i]) {
                for(int j = topScores.length - 1; j > i; j--) {
                    topScores[j] = topScores[j - 1];
                }
                topScores[i] = newScore;
                break;
            }
        }
    }

    public static void saveProgress() {
        Core.LicenseInfo store = Core.GameEngine.instance.licenseInfo;
        if(store.open(true)) {
            int dataSize = 0;
            
            // An ended game, or level 1 with score 0, clears the per-level scores and saves level
            // 1, so the next continue starts over.
            boolean shouldReset = won || lost || currentLevel == 1 && score == 0;
            boolean resetCopy = shouldReset;
            boolean boolCopy = shouldReset;
            
            if(shouldReset) {
                for(int i = 0; i < levelScores.length; i++) {
                    levelScores[i] = 0;
                }
            }

            store.writeBoolean(boolCopy);
            dataSize += 1;

            for(int i = 0; i < topScores.length; i++) {
                store.writeInt(topScores[i]);
                dataSize += 4;
            }

            for(int i = 0; i < levelScores.length; i++) {
                store.writeInt(levelScores[i]);
                dataSize += 4;
            }

            // The final size is 1 + 7 * 4 + 16 * 4 + 4 = 97, the constant resetSave uses; the
            // header follows the body, then the level and coin ints.
            dataSize += 4;
            store.writeHeader(dataSize, (byte)7);
            store.writeInt(resetCopy ? 1 : currentLevel);
            store.writeInt(Game.goldCoins);
            store.close();
        }
    }

    /**
     * Writes the same layout as saveProgress but always stores level 1 and also sets currentLevel
     * to 1 in memory; top scores and gold coins are kept.
     */
    public static void resetSave() {
        Core.LicenseInfo store = Core.GameEngine.instance.licenseInfo;
        if(store.open(true)) {
            boolean shouldReset = won || lost || GameState.currentLevel == 1 && GameState.score == 0;
            boolean resetCopy = shouldReset;
            boolean boolCopy = shouldReset;
            if(shouldReset) {
                for(int i = 0; i < levelScores.length; ++i) {
                    levelScores[i] = 0;
                }
            }

            store.writeBoolean(boolCopy);

            int i;
            for(i = 0; i < topScores.length; ++i) {
                store.writeInt(topScores[i]);
            }

            for(i = 0; i < levelScores.length; ++i) {
                store.writeInt(levelScores[i]);
            }

            currentLevel = 1;
            store.writeHeader(97, (byte)7);
            store.writeInt(currentLevel);
            store.writeInt(Game.goldCoins);
            store.close();
        }
    }
}
