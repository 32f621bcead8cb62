/*
 * Drives the startup sequence and the exit and connect confirmation dialogs. Before a sound
 * choice, paintSplash draws the splash image and the two buttons from loadButtons. A soft key in
 * onSoftKey records the sound mode, swaps the buttons for the splash assets and sets animStep to
 * 40. Each later paint advances animStep, starts the music at step 41 when soundMode is 0, and
 * shows three logo phases. It then releases everything and switches to the main menu screen. The
 * dialogs draw and respond according to menuState, using images from loadMenuAssets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SplashScreen {

    public SplashScreen(GameCanvas owner) {
        this.owner = owner;
    }

    // 按键事件，处理功能键
    void onSoftKey(int keyCode) {
        // Either soft key records the sound choice and jumps to step 40. Only KEY_SOFT_LEFT stores
        // 0, and only 0 starts the music at step 41.
        if (this.showingSplash) {
            switch (keyCode) {
                case GameUtil.KEY_SOFT_LEFT:
                    GameCanvas.instance.soundMode = 0;
                    releaseButtons();
                    loadSplashAssets();
                    this.animStep = 40;
                    break;
                case GameUtil.KEY_SOFT_RIGHT:
                    GameCanvas.instance.soundMode = 1;
                    releaseButtons();
                    loadSplashAssets();
                    this.animStep = 40;
                    break;
            }
        }
    }

    /**
     * From step 40 on, each call first adds 1, so the first frame drawn is step 41. Steps 41 to 54
     * show logos 0 to 2, steps 55 to 74 cycle the frames, and steps 75 to 94 show logos 3, 0 and
     * 4. Step 95 ends the splash. Anchor 3 is HCENTER | VCENTER.
     */
    public void paintSplash(Graphics g) {
        if (this.animStep < 40) {
            paintBackground(g);
            paintButtons(g);
        } else {
            // Clearing showingSplash makes onSoftKey ignore soft keys once the sequence is
            // running.
            this.showingSplash = false;
            this.animStep += 1;
            g.drawImage(this.bgImage, this.centerX, this.centerY, 3);

            if ((this.animStep == 41) && (GameCanvas.instance.soundMode == 0)) {
                playMusic();
            }

            if (this.animStep < 55) {
                g.drawImage(this.logoImages[0], this.centerX
                        - this.logoImages[0].getWidth() - 2, this.centerY + 12,
                        3);
                g.drawImage(this.logoImages[1], this.centerX + 2,
                        this.centerY + 12, 3);
                g.drawImage(this.logoImages[2], this.centerX
                        + this.logoImages[2].getWidth() + 6, this.centerY + 12,
                        3);
            } else if (this.animStep < 75) {
                // The cycle indices start at 0, 1 and 2, so the three positions always show
                // different frames. Each paint rotates all three, so 0, 1, 2 becomes 1, 2, 0.
                g.drawImage(this.cycleFrames[this.leftFrame], this.centerX
                        - this.cycleFrames[0].getWidth() - 2, this.centerY
                        + 12, 3);
                g.drawImage(this.cycleFrames[this.middleFrame], this.centerX
                        + 2, this.centerY + 12, 3);
                g.drawImage(this.cycleFrames[this.rightFrame], this.centerX
                        + this.cycleFrames[0].getWidth() + 6, this.centerY
                        + 12, 3);
                // 三个帧索引循环递增
                this.leftFrame = ((this.leftFrame + 1) % 3);
                this.middleFrame = ((this.middleFrame + 1) % 3);
                this.rightFrame = ((this.rightFrame + 1) % 3);
            } else if (this.animStep < 95) {
                g.drawImage(this.logoImages[3], this.centerX
                        - this.logoImages[3].getWidth() - 20, this.centerY
                        + 12, 3);
                g.drawImage(this.logoImages[0], this.centerX + 2,
                        this.centerY + 12, 3);
                g.drawImage(this.logoImages[4], this.centerX
                        + this.logoImages[4].getWidth() + 25, this.centerY
                        + 12, 3);
            } else {
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(16777215);
                // 17 + 48 is 65, which is HCENTER | BASELINE. The loading text is drawn in the
                // same paint that releases the assets, stops the music and switches screens.
                g.drawString("加载中...", this.centerX, this.centerY, 17 + 48);
                releaseSplashAssets();
                stopMusic();
                GameCanvas.instance.setScreen(GameCanvas.instance.mainMenuScreen);
            }
        }
    }

    /**
     * Each button is centred by subtracting half its width and drawn with TOP | LEFT. Button 1
     * sits 100 px above the bottom edge and button 0 sits 55 px above it.
     */
    public void paintButtons(Graphics g) {
        g.drawImage(this.buttonImages[0], this.centerX
                - this.buttonImages[0].getWidth() / 2, this.screenHeight - 55,
                16 + 4);
        g.drawImage(this.buttonImages[1], this.centerX
                - this.buttonImages[1].getWidth() / 2, this.screenHeight - 100,
                16 + 4);
    }

    /**
     * Each image is loaded only if it is missing. loadImage returns null on failure, and any other
     * exception is swallowed here.
     */
    public void loadButtons() {
        try {
            if (this.splashImage == null) {
                this.splashImage = Image.createImage("/imgMenu9.png");
            }
            if (this.buttonImages[0] == null) {
                for (int i = 0; i < 2; i++) {
                    this.buttonImages[i] = loadImage("s" + i);
                }
            }
        } catch (Exception localException) {
        }
    }

    public void releaseButtons() {
        this.buttonImages = null;
    }

    /**
     * Names resolve to /img/logo/<name>.png. A missing file prints a message and returns null
     * instead of throwing.
     */
    public Image loadImage(String name) {
        try {
            return Image.createImage("/img/logo/" + name + ".png");
        } catch (Exception e) {
            System.out.println("load_Image:" + name + " don't exist!");
        }
        return null;
    }

    /**
     * Confirm-exit uses softKeyImages 0 and 1, and the second state uses 2 and 3. loadMenuAssets
     * must run first.
     */
    public void paintExitDialog(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        switch (this.menuState) {
            case STATE_CONFIRM:
                g.setColor(16777215);
                g.drawString("确认退出", this.screenWidth / 2,
                        this.screenHeight / 2 - 10, 1 | 16);
                // Anchors 32 + 4 and 32 + 8 are BOTTOM | LEFT and BOTTOM | RIGHT, which pin the
                // soft-key images to the two lower corners.
                g.drawImage(this.softKeyImages[1], 0, this.screenHeight,
                        32 + 4);
                g.drawImage(this.softKeyImages[0], this.screenWidth, this.screenHeight,
                        32 + 8);
                break;
            case STATE_CONFIRM_CONNECT:
                g.drawImage(this.exitImage, this.screenWidth / 2,
                        this.screenHeight / 2, 1 | 2);
                g.drawImage(this.softKeyImages[3], 0, this.screenHeight,
                        32 + 4);
                g.drawImage(this.softKeyImages[2], this.screenWidth, this.screenHeight,
                        32 + 8);
        }
    }

    /**
     * Only STATE_CONFIRM draws content. In any other menuState the screen stays black.
     */
    public void paintConnectDialog(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        switch (this.menuState) {
            case STATE_CONFIRM:
                g.setColor(16777215);
                g.drawString("确认联网", this.screenWidth / 2,
                        this.screenHeight / 2 - 10, 1 | 16);
                g.drawImage(this.softKeyImages[1], 0, this.screenHeight,
                        32 + 4);
                g.drawImage(this.softKeyImages[0], this.screenWidth, this.screenHeight,
                        32 + 8);
        }
    }

    /**
     * In either state, KEY_SOFT_LEFT stops the main loop by clearing running.
     */
    public void handleExitDialogKey(int keyCode) {
        switch (keyCode) {
            case GameUtil.KEY_SOFT_LEFT:
                switch (this.menuState) {
                    case STATE_CONFIRM:
                        GameCanvas.instance.running = false;
                        break;
                    case STATE_CONFIRM_CONNECT:
                        GameCanvas.instance.running = false;
                }
                break;
            case GameUtil.KEY_SOFT_RIGHT:
                // The right soft key on the confirm prompt puts the main menu back into its menu
                // state and drops the dialog images. On the second state it clears exitHandled, so
                // the next exitGame call goes through.
                switch (this.menuState) {
                    case STATE_CONFIRM:
                        GameCanvas.instance.mainMenuScreen.screenState = GameCanvas.instance.mainMenuScreen.stateMenu;
                        releaseMenuAssets();
                        break;
                    case STATE_CONFIRM_CONNECT:
                        this.exitHandled = false;
                }
                break;
        }
    }

    /**
     * Here the keys work the other way round: right returns to the menu and releases the images,
     * and left clears exitHandled.
     */
    public void handleConnectDialogKey(int keyCode) {
        switch (keyCode) {
            case GameUtil.KEY_SOFT_RIGHT:
                GameCanvas.instance.mainMenuScreen.screenState = GameCanvas.instance.mainMenuScreen.stateMenu;
                releaseMenuAssets();
                break;
            case GameUtil.KEY_SOFT_LEFT:
                this.exitHandled = false;
        }
    }

    /**
     * The array is allocated just before the check, so all four images (files 00 to 03) are loaded
     * on every call.
     */
    public void loadMenuAssets() {
        this.exitImage = loadImage("exit");
        this.softKeyImages = new Image[4];
        if (this.softKeyImages[0] == null)
            for (int i = 0; i < 4; i++)
                this.softKeyImages[i] = loadImage("0" + i);
    }

    /**
     * After this, both dialog painters need loadMenuAssets again before they can draw.
     */
    public void releaseMenuAssets() {
        this.exitImage = null;
        this.softKeyImages = null;
    }

    public void loadSplashAssets() {
        try {
            this.bgImage = loadImage("bg");
            this.logoImages = new Image[5];
            // The logo images are files "0" to "4".
            for (int i = 0; i < this.logoImages.length; i++) {
                this.logoImages[i] = loadImage(String.valueOf(i));
            }
            this.cycleFrames = new Image[3];
            for (int i = 0; i < this.cycleFrames.length; i++) {
                // The cycle frames come from files 5 to 7, after the five logo files.
                this.cycleFrames[i] = loadImage(String.valueOf(i + 5));
            }
        } catch (Exception localException) {
        }

        this.loadStep = 0;

    }

    public void releaseSplashAssets() {
        this.bgImage = null;
        this.logoImages = null;
        this.cycleFrames = null;
    }

    /**
     * The splash image is centred horizontally, with its top at (screenHeight / 2 - imageHeight) /
     * 2, which centres it in the upper half. Example: a 100 px image on a 320 px screen gets a top
     * of 30.
     */
    public void paintBackground(Graphics g) {
        // 画布背景为黑
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.splashImage, this.screenWidth / 2,
                (this.screenHeight / 2 - this.splashImage.getHeight()) / 2, 16
                        + 1);
    }

    /**
     * This runs only while exitHandled is false. Setting it to true before destroying makes
     * repeated calls do nothing.
     */
    public void exitGame() {
        if (!this.exitHandled) {
            try {
                // Any failure of the platform request is ignored, and the MIDlet is destroyed and
                // notified either way.
                GameCanvas.midlet.platformRequest("http://wap.portal.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID");
            } catch (Exception localException) {
            }

            this.exitHandled = true;
            GameCanvas.midlet.destroyApp(true);
            GameCanvas.midlet.notifyDestroyed();
        }
    }

    /**
     * The player is created from the MIDI resource and prefetched only while music is null, and it
     * is started on every call. Failures print the file name.
     */
    public void playMusic() {
        try {
            if (this.music == null) {
                this.music = Manager.createPlayer(
                        getClass().getResourceAsStream("/img/logo/G+.mid"),
                        "audio/midi");
                this.music.prefetch();
            }
            this.music.start();
        } catch (Exception e) {
            System.out.println("G+.mid");
        }
    }

    /**
     * The player is stopped, deallocated, closed and nulled, so the next playMusic builds a new
     * one.
     */
    public void stopMusic() {
        try {
            if (this.music != null) {
                this.music.stop();
                this.music.deallocate();
                this.music.close();
                this.music = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static final int STATE_CONFIRM = 0;
    static final int STATE_CONFIRM_CONNECT = 1;
    GameCanvas owner;
    Image[] buttonImages = new Image[2];
    /**
     * The screen size is fixed at 240 by 320, and centerX and centerY below are its midpoints, 120
     * and 160.
     */
    int screenWidth = 240;
    int screenHeight = 320;
    public int animStep = 0;
    boolean showingSplash = true;
    Image bgImage;
    Image[] logoImages;
    Image[] cycleFrames;
    Image splashImage;
    int middleFrame = 1;
    int rightFrame = 2;
    int menuState;
    int loadIndex = 0;
    int loadStep;
    int centerX = 120;
    int centerY = 160;
    /**
     * It starts true, so exitGame does nothing until a dialog handler sets it to false.
     */
    boolean exitHandled = true;
    int leftFrame = 0;
    String[] labels = { "确认退出",
            "http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.portal.example/wap/s.do?j=3channel" };
    Image[] softKeyImages;
    public Player music;
    Image exitImage;
}
