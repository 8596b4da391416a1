/*
 * Shows the end-of-game result screen. setResult picks the win or lose image and a timer. onEnter
 * loads labels and images and builds a soft keyboard with a name entry field. update eases in the
 * layout and counts the score up while the timer runs down. With a nonzero score the player can
 * type a name, add the score to GameState's top list and send it through PurchaseState. Callback
 * objects are handed to the soft keyboard and to PurchaseState.send, and the static bridges at the
 * end give such objects access to private methods.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageData extends Core.BaseScreen {
    
    private Image saveIcon = null;
    private Image turnIcon = null;
    private Image resultImage = null;
    private Image textBoxImage = null;
    private Image backHelpImage = null;
    private Image nguaHelpImage = null;
    private Image ranLuuDiemImage = null;
    private Image khungHelpImage = null;
    
    private int slideOffset = 0;
    private int score;
    private int displayedScore = 0;
    
    /**
     * Ticks left before update acts on the result; setResult and showMessage reset it.
     */
    private int timer = 100;
    
    /**
     * 0 is name entry and 2 shows a message until the timer ends; paint and handleKey also treat 1
     * separately, and onPointerReleased sets 5.
     */
    private int state = 0;
    private String message = "";
    
    private Core.TextInputField nameField;
    private Core.SoftKeyboard softMenu;
    
    public static String gameName;
    public static String recordKey;
    public static String gameCode = "HS0044";
    
    public String titleText;
    public String noNameMessage;
    private String hintText;
    private String leftLabel;
    private String rightLabel;
    private String winLabel;
    private String retryLabel;
    private String scoreLabel;
    private String bottomLeftLabel;
    
    public static long lastTime;

    /**
     * outcome 0 picks the lose image and any other value picks the win image. A loss with score 0
     * gets a 30-tick timer instead of 100, so update returns to the menu sooner.
     */
    public final void setResult(int outcome, int finalScore) {
        score = finalScore;
        if (outcome == 0 && finalScore == 0) timer = 30;
        else timer = 100;
        
        try {
            resultImage = outcome == 0
                ? Image.createImage("/lose.png")
                : Image.createImage("/win.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the labels and images and builds the soft keyboard and the name field. layout runs
     * only if every image loaded without an IOException.
     */
    public final void onEnter() {
        try {
            // Each label is Base64-decoded bytes read as UTF-8; only an unsupported encoding is
            // caught, and it leaves the remaining labels null.
            titleText = new String(
                new Core.Base64Codec().decode("AAAAMa4ke7FMnV1KbaEoKpENVW8QqxqbEZM14wi9gkSdud+Wgo6dCxmtdYQHZCYHC0F3HLGzhAAl8IhF".getBytes("UTF-8")),
                "UTF-8"
            );
            noNameMessage = new String(
                new Core.Base64Codec().decode("AAAAIfqf8RYziqo1VM20fbYerWUdzbWkyzeaRwdkJgcLQXccsbOEACXwiEU=".getBytes("UTF-8")),
                "UTF-8"
            );
            hintText = new String(
                new Core.Base64Codec().decode("AAAAGd5+b87XU9TI0gyWwLtaTn4D84ZWEXPq3BveUV7OCQRl".getBytes("UTF-8")),
                "UTF-8"
            );
            leftLabel = new String(
                new Core.Base64Codec().decode("AAAADPqf8RYziqo1SjTrkM2hU8o=".getBytes("UTF-8")),
                "UTF-8"
            );
            rightLabel = new String(
                new Core.Base64Codec().decode("AAAABP0kbAVN7Hdt".getBytes("UTF-8")),
                "UTF-8"
            );
            winLabel = new String(
                new Core.Base64Codec().decode("AAAAGfqf8RYziqo1wD90uc5AxpYTFgPcqhb2SVfj63GnJZWI".getBytes("UTF-8")),
                "UTF-8"
            );
            retryLabel = new String(
                new Core.Base64Codec().decode("AAAACXkttrsLedLWOvs8EiAgayE=".getBytes("UTF-8")),
                "UTF-8"
            );
            scoreLabel = new String(
                new Core.Base64Codec().decode("AAAAC5m5YNtIsfGzTgdmQqGg0Vc=".getBytes("UTF-8")),
                "UTF-8"
            );
            bottomLeftLabel = new String(
                new Core.Base64Codec().decode("AAAABcNpz74uo8Ex".getBytes("UTF-8")),
                "UTF-8"
            );
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        
        try {
            backHelpImage   = Image.createImage("/help/backhelp.png");
            saveIcon        = Image.createImage("/IGP/save.png");
            turnIcon        = Image.createImage("/IGP/turn.png");
            textBoxImage    = Image.createImage("/textbox.png");
            nguaHelpImage   = Image.createImage("/help/nguahelp.png");
            ranLuuDiemImage = Image.createImage("/chonman/ranluudiem.png");
            khungHelpImage  = Image.createImage("/help/khunghelp.png");
            
            // softMenu and nameField are built only after every image loads, so a failed load
            // leaves them null.
            softMenu = new Core.SoftKeyboard();
            softMenu.slideIn(-1, -1, true);
            nameField = new Core.TextInputField("", 25, 0);
            
            Core.GameEngine.instance.resetRefresh();
            softMenu.setSoftIcons(saveIcon, null, turnIcon);
            softMenu.setActions(
                new ResultActionListener(this),
                new BackCallback(this)
            );
            layout();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void layout() {
        // The keyboard buffer gets height 185 on screens shorter than 360 pixels and 252
        // otherwise; the last argument is 2 for widths up to 360 and 0 above.
        softMenu.initBuffer(-1, -1, -1, Core.GameEngine.screenHeight < 360 ? 185 : 252, (byte)(Core.GameEngine.screenWidth <= 360 ? 2 : 0));
        // Without touch, the field sits 70 pixels above the view bottom; with touch it sits 30
        // below the view top on screens under 300 high, else 90.
        int yPos = offsetY + (!Core.GameEngine.touchScreen ? viewHeight - 70 : (Core.GameEngine.touchScreen && Core.GameEngine.screenHeight < 300 ? 30 : 90));
        // Keep the name field above the on-screen keyboard
        if (softMenu.isShown() && yPos + 26 > Core.GameEngine.screenHeight - softMenu.getBoardHeight()) {
            // Example: screen height 320 and board height 185 leave 135; a 26-high field at y 120
            // would end at 146, so it moves to 109.
            yPos = Core.GameEngine.screenHeight - softMenu.getBoardHeight() - 26;
        }
        // The 150-wide field ends 10 pixels inside the right edge of the view.
        nameField.setBounds(offsetX + viewWidth - 160, yPos, 150, 25, 0xFF0000);
        nameField.activate();
    }

    /**
     * Drops every image reference, so onEnter must run again before paint.
     */
    public final void releaseResources() {
        saveIcon = null;
        turnIcon = null;
        resultImage = null;
        textBoxImage = null;
        backHelpImage = null;
        nguaHelpImage = null;
        khungHelpImage = null;
        ranLuuDiemImage = null;
    }

    public final void onShow() {
        Core.SoftKeyBar.addKey(8, 0, Core.GameEngine.screenHeight - 40, 70, 40);
        Core.SoftKeyBar.addKey(2, Core.GameEngine.screenWidth - 70, Core.GameEngine.screenHeight - 40, 70, 40);
    }

    public final void onPointerReleased(int keyCode, int x, int y) {
        switch(keyCode) {
            case 2:
                // Button 2 returns to the menu only once state has left 0.
                if(state > 0) {
                    Core.BaseScreen.switchScreen((short) 1);
                    ((MainMenuScreen)Core.GameEngine.instance.currentScreen).loadMainMenu();
                    MainMenuScreen.state = 2;
                    return;
                }
                return;
            case 8:
                // State 5 hides the name field in paint; uploadScore changes it to 2 when no
                // record key is set.
                state = 5;
                uploadScore();
                return;
            default:
                break;
        }
    }

    public final void handleKey(int keyCode) {
        // Typing only counts in the entry state and with a score worth saving.
        if(state == 0 && score != 0) {
            nameField.handleKey(keyCode);
            nameField.active = true;
        }

        if(state == 0) {
            if(keyCode == 19) {
                Core.BaseScreen.switchScreen((short) 1);
                ((MainMenuScreen)Core.GameEngine.instance.currentScreen).loadMainMenu();
                MainMenuScreen.state = 2;
                return;
            }

            // Key 18 saves locally first, then sends; saveRecord does nothing for a score of 0,
            // but uploadScore still runs.
            if(keyCode == 18) {
                saveRecord();
                uploadScore();
                return;
            }
        } else {
            if(keyCode == 19 && state == 1) {
                uploadScore();
                return;
            }

            if(keyCode == 20) {
                Core.BaseScreen.switchScreen((short) 1);
                ((MainMenuScreen)Core.GameEngine.instance.currentScreen).loadMainMenu();
                MainMenuScreen.state = 2;
                return;
            }
        }
    }

    private void saveRecord() {
        // A zero score is never recorded.
        if(score == 0) return;
        
        nameField.setText(nameField.getText().trim());
        if(nameField.getText().length() == 0) {
            // Blank or whitespace-only names are stored as the fixed placeholder.
            nameField.setText("Unknow");
        }

        // The top list takes the static GameState.score, the same value GameState.update passed to
        // setResult.
        if(GameState.score > 0) {
            GameState.insertScore(GameState.score);
        }

        GameState.saveProgress();
        softMenu.slideOut();
    }

    public final void onPointerPressed(int keyCode, int x, int y) {
        if(Core.GameEngine.touchScreen && score != 0 && softMenu.isShown()) {
            softMenu.handlePointer(x, y);
        }

    }

    public final void onPointerRelease(int x, int y) {
        if(Core.GameEngine.touchScreen && score != 0 && softMenu.isShown()) {
            softMenu.pressSelected();
            nameField.handlePointer(x, y);
        }
    }

    public final void update() {
        if(slideOffset < 111) {
            // Eases toward 111 by a quarter of the remaining gap, plus 4 so the step never drops
            // to 0: from 0 it goes 28, 49, 65, 77 and lands exactly on 111.
            slideOffset += (111 - slideOffset + 4) >> 2;
        }

        if(displayedScore < score) {
            // Counts up 200 per tick and clamps: a score of 750 shows 200, 400, 600, then 750.
            displayedScore += 200;
            if(displayedScore > score) {
                displayedScore = score;
            }
        }

        // The timer gates both exits: a zero-score result, and a message in state 2, return to the
        // menu only when it reaches 0.
        if(timer > 0) {
            --timer;
        } else {
            if(score == 0) {
                Core.BaseScreen.switchScreen((short) 1);
                ((MainMenuScreen)Core.GameEngine.instance.currentScreen).loadMainMenu();
                MainMenuScreen.state = 2;
            }

            if(state == 2) {
                Core.BaseScreen.switchScreen((short) 1);
                ((MainMenuScreen)Core.GameEngine.instance.currentScreen).loadMainMenu();
                MainMenuScreen.state = 2;
            }

            if(score != 0) {
                // After the timer ends, a nonzero score drives the name field's tick every frame.
                nameField.tick();
            }
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
        g.drawImage(backHelpImage, Core.GameEngine.screenWidth / 2, Core.GameEngine.screenHeight / 2, 3);
        // Anchor 33 is BOTTOM|HCENTER, so the two side images stand 100 pixels either side of the
        // view's middle, resting on a line one frame-image height below the view top.
        g.drawImage(ranLuuDiemImage, offsetX + 100 + (viewWidth >> 1), offsetY + khungHelpImage.getHeight(), 33);
        g.drawImage(nguaHelpImage, offsetX - 100 + (viewWidth >> 1), offsetY + khungHelpImage.getHeight(), 33);
        g.drawImage(resultImage, offsetX - 50, offsetY, 20);
        
        if(score != 0 && state == 0) {
            g.drawImage(textBoxImage, nameField.fieldX + 2, nameField.fieldY + 5, 0);
            nameField.paint(g);

            // Blinking hint while the name field is empty
            if(nameField.getText().length() == 0 && timer % 10 > 2) {
                Core.BaseScreen.drawSmallText(g, hintText, nameField.fieldX + 10, nameField.fieldY + (nameField.fieldHeight / 2) - 7, 0, 0);
            }

            if(!Core.GameEngine.touchScreen && state == 0) {
                Core.BaseScreen.drawLargeText(g, leftLabel, Core.GameEngine.screenWidth >> 1, Core.GameEngine.screenHeight - 15, 2, 0x5f3232);
                Core.BaseScreen.drawLargeText(g, rightLabel, Core.GameEngine.screenWidth - 5, Core.GameEngine.screenHeight - 15, 1, 0x5f3232);
            }

            if(Core.GameEngine.touchScreen) {
                softMenu.paint(g);
            }
        }

        // The message blinks the same way while state 2 counts down its 50 ticks.
        if(state == 2 && timer % 10 > 2) {
            Core.BaseScreen.drawSmallText(g, message, Core.GameEngine.screenWidth >> 1, nameField.fieldY, 2, 0xff1100);
        }

        if(state == 1) {
            Core.BaseScreen.drawLargeText(g, retryLabel, Core.GameEngine.screenWidth - 5, Core.GameEngine.screenHeight - 15, 1, 0x5f3232);
            Core.BaseScreen.drawLargeText(g, bottomLeftLabel, 5, Core.GameEngine.screenHeight - 15, 0, 0x5f3232);
            // Drawing winLabel twice, one pixel apart, gives a grey shadow under orange text.
            Core.BaseScreen.drawSmallText(g, winLabel, offsetX + 5, offsetY + 3, 0, 0x999999);
            Core.BaseScreen.drawSmallText(g, winLabel, offsetX + 6, offsetY + 3, 0, 0xffaa00);
        } else if(!Core.GameEngine.touchScreen) {
            Core.BaseScreen.drawLargeText(g, retryLabel, 5, Core.GameEngine.screenHeight - 15, 0, 0x5f3232);
        }

        // Shows displayedScore, so the number climbs while update counts it up.
        Core.BaseScreen.drawLargeText(g, new StringBuffer().append(scoreLabel).append(displayedScore).toString(), offsetX + viewWidth - 5, offsetY + 5, 1, 0);
    }

    /**
     * State 2 with a 50-tick timer makes update return to the menu when the timer runs out.
     */
    private void showMessage(String text) {
        message = text;
        timer = 50;
        state = 2;
    }

    private void uploadScore() {
        // An empty recordKey shows noNameMessage, and state 2 then returns to the menu after 50
        // ticks.
        if(recordKey.length() == 0) {
            showMessage(noNameMessage);
        } else {
            String formatted = NumberRenderer.buildSignedToken(nameField.getText(), score);
            // The message is gameName, gameCode and the token joined by single spaces and
            // addressed to recordKey; the two callbacks receive success or failure.
            Core.PurchaseState.send(new StringBuffer().append(gameName)
                .append(' ')
                .append(gameCode)
                .append(' ')
                .append(formatted)
                .toString(), recordKey,
                new UploadSuccessCallback(this),
                new UploadFailureCallback(this)
            );
        }
    }

    /**
     * These static bridges let the callback classes reach this screen's private methods.
     */
    static void saveFrom(MessageData screen) {
        screen.saveRecord();
    }

    /**
     * Ignores both arguments and always switches to screen 1.
     */
    static void goBackFrom(MessageData screen, short screenId) {
        Core.BaseScreen.switchScreen((short) 1);
    }

    static void messageFrom(MessageData screen, String text) {
        screen.showMessage(text);
    }
}
