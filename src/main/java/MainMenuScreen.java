/*
 * Runs the title and main menu as a state machine kept in screenState. onShow loads the menu
 * images and picks the start state. onKey sends each key to a per-state handler that only changes
 * fields such as menuIndex, subIndex, helpPageIndex, aboutPage or soundMode. paint reads those
 * fields on the next frame, draws the state, and steps the curtain animations, switching to the
 * battle screen once a slide-in finishes. Help pages are drawn into an off-screen image on entry
 * and on each page change, and the connect and exit dialogs are drawn and keyed by the controller.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuScreen implements Screen {

	/**
	 * Ten slots, filled by onShow from imgMenu0 to imgMenu9. Index 0 is drawn full-screen as the
	 * background, 1, 2 and 9 by the intro, 5 and 6 as seven-frame item strips, and 7 as the cursor
	 * sheet.
	 */
	Image[] menuImages = new Image[10];

	Image pendingImage = null;

	/**
	 * Slot 0 is the tile drawn behind the sound, about and help panels.
	 */
	public Image[] panelTileImages = new Image[1];

	public int flag = 1;

	public int spacingA;

	public int spacingB;

	public int offsetA;

	public int offsetB;

	public int offsetC;

	public int marginA;

	public int marginB;

	/**
	 * These are final bytes with constant initialisers, so they count as constants and can be used
	 * as case labels in the switches over screenState.
	 */
	public final byte stateHome = 0;

	public final byte stateMenu = 1;

	public final byte stateConfirmNewGame = 2;

	public final byte stateContinue = 3;

	public final byte stateSound = 4;

	public final byte stateHelp = 5;

	public final byte stateAbout = 6;

	public final byte stateConnect = 7;

	public final byte stateExit = 8;

	/**
	 * Filled by prepareHelpImage and drawn whole by paint in stateHelp. screenGraphics draws into
	 * it, and drawTiled draws only through screenGraphics.
	 */
	Image screenImage = null;

	Graphics screenGraphics = null;

	/**
	 * Selected menu item, 0 to 6, wrapped by handleMainKey. Nothing resets it, so the cursor stays
	 * where it was when the player returns to the menu.
	 */
	int menuIndex = 0;

	/**
	 * Option in the new-game confirm dialog. Opening or cancelling the dialog always sets it back
	 * to 1, so the option that returns to the menu starts out selected.
	 */
	int subIndex = 1;

	/**
	 * Zero-based index into Game.helpPages; the page counter shows it plus one.
	 */
	int helpPageIndex = 0;

	int selectedA = 0;

	int rowGapA = 10;

	int rowGapB = 10;

	int rowOffset = -5;

	int unusedCounter = 0;

	/**
	 * Grows by 10 on each intro frame until it passes menuImages[9]'s height plus 5.
	 */
	int animOffset = 0;

	int drawFlags = 4 | 32;

	/**
	 * The dialog geometry is recomputed on each frame in stateConfirmNewGame from the font and
	 * screen size.
	 */
	int dialogX = 0;

	int dialogY = 0;

	int dialogWidth = 0;

	int dialogHeight = 0;

	/**
	 * One-based page number, 1 to aboutText.length. It is static, so it is shared by all
	 * instances, and leaving the about page resets it to 1.
	 */
	public static int aboutPage = 1;

	/**
	 * Each row is one about page of six lines, drawn one line per font height.
	 */
	private String[][] aboutText = { 
			
			{ "开发商：", "示例游戏","工作室", "网址：", "www.studio.example", "客服邮箱："}, 
			{ "game@studio", ".example", "客服电话：", "010-12345678", "-000", "" }, 
			{ "示例游戏工作",	"室为穿越江湖", "之一剑问情的", "软件著作权人", "。示例游戏工", "作室在中国大" },
			{ "陆从事本游戏", "的商业运营。", "示例游戏工作", "室同时负责处",	"理本游戏运营", "的相关客户服" },
			{ "务及技术支持。", "", "", "", "", "" } };

	/**
	 * Stays -1 until onShow runs. No case matches -1, so keys do nothing and paint draws only the
	 * snow.
	 */
	byte screenState = -1;



	public MainMenuScreen() {
	}

	/**
	 * mainMenuActive is set here and cleared at the end of onDestroy. The current game's map
	 * images and monsters are cleared before the ten menu images are loaded.
	 */
	public void onShow() {
		GameCanvas.instance.mainMenuActive = true;
		UiUtil.clearCache();

		if (Game.current != null && Game.current.map != null) {
			Game.current.map.clearImages();
			if (Game.current.monsters != null) {
				Game.current.monsters.clear();
			}
		}

		// The start state depends on skipIntro: the intro screen when false, otherwise straight to
		// the menu.
		if (!GameCanvas.instance.skipIntro) {
			screenState = stateHome;
		} else {
			screenState = stateMenu;
		}

		// Each slot is nulled before its reload, so the old image is no longer referenced while
		// the new one loads.
		for (int index = 0; index < menuImages.length; index++) {
			menuImages[index] = null;
			menuImages[index] = GameUtil.loadImage("imgMenu" + index);
		}

		panelTileImages[0] = GameUtil.loadImage("Translucency_3");


		// The snow covers a 240 by 320 area from the origin, and drawSnow at the end of paint
		// draws it over every state.
		GameCanvas.instance.initSnow(0, 0, 240, 320, -3, 3);
		
		// Menu music starts only when sound is on (soundMode 0).
		if (GameCanvas.instance.soundMode == 0) {
			GameCanvas.instance.musicPlayer.play(true);
		}
		
	}

	public void onKey(int keyCode) {

		// A key is handled only while keyHeld is false, and the end of this method sets it, so a
		// held key acts once.
		if (GameCanvas.keyHeld) {
			return;
		}

		// Each state goes to the handler for what paint draws in it.
		switch (screenState) {

		case stateHome:
			if (keyCode == GameUtil.KEY_FIRE) {
				// Fire starts the curtain, and paint's stateHome case moves to stateMenu when
				// slideInStep reports the slide-in done.
				GameCanvas.instance.startAnimation();
			}
			break;

		case stateMenu:
			// Keys are ignored in the menu until slideOutStep(4, 0) reports the curtain fully
			// open, and while paint closes it again.
			if (!GameCanvas.instance.animating && GameCanvas.instance.slideOutStep(4, 0) == true) {
				handleMainKey(keyCode);
			}
			break;

		case stateConfirmNewGame:
			handleConfirmNewGameKey(keyCode);
			break;

		case stateSound:
			handleSoundKey(keyCode);
			break;

		case stateHelp: 
			handleHelpKey(keyCode); 
			break;
			
		case stateAbout:
			handleAboutKey(keyCode);
			break;

		case stateConnect:
			GameCanvas.instance.controller.handleConnectDialogKey(keyCode);
			break;

		case stateExit:
			GameCanvas.instance.controller.handleExitDialogKey(keyCode);
			break;

		}
		// stateContinue has no case, so keys are dropped while its toast or curtain runs. keyHeld
		// is still set for any nonzero key, even when the state's handler ignored it.
		if (keyCode != 0 && !GameCanvas.keyHeld) {
			GameCanvas.keyHeld = true;
		}
	}

	public void handleMainKey(int keyCode) {
		// Seven items, matching the seven frames drawMenuItems cuts from menuImages[5].
		int totalItems = 7;
		switch (keyCode) {

		case GameUtil.KEY_SOFT_LEFT:
		case GameUtil.KEY_FIRE:
		case GameUtil.KEY_5:
			switch (menuIndex) {

			case 0:
				// With dataFlag 0 a new game starts at once. Otherwise the confirm dialog opens,
				// because starting from there makes paint call deleteAllRecords.
				if (GameCanvas.instance.dataFlag == 0) {
					GameCanvas.instance.startAnimation();

				} else {
					screenState = stateConfirmNewGame;
					subIndex = 1;
				}
				break;

			case 1:
				if (GameCanvas.instance.dataFlag == 0) {
					// stateContinue with no save data only shows the toast. paint returns to
					// stateMenu once toastTimer reaches 0.
					screenState = stateContinue;
					UiUtil.toastTimer = UiUtil.displayFrames;
					UiUtil.toastText = "无存档";
				} else {
					// screenState stays stateMenu, so paint's menu case switches to the battle
					// screen once the slide-in ends.
					GameCanvas.instance.startAnimation();
				}
				break;

			case 2:
				// The controller's assets are loaded before the state switch, so the next paint
				// can draw its exit dialog.
				GameCanvas.instance.controller.loadMenuAssets();
				screenState = stateExit;
				break;

			case 3:
				screenState = stateSound;
				break;

			case 4:
				screenState = stateHelp;
				// paint in stateHelp draws screenImage directly, so it is built here in the same
				// call that enters the state.
				prepareHelpImage();
				break;

			case 5:
				screenState = stateAbout;
				break;

			case 6:
				GameCanvas.instance.controller.loadMenuAssets();
				screenState = stateConnect;
				break;

			}
			break;

		case GameUtil.KEY_RIGHT:
		case GameUtil.KEY_DOWN:
		case GameUtil.KEY_6:
		case GameUtil.KEY_8:
			menuIndex++;
			// Moving forward from item 6 gives 7, and (7 + 7) % 7 = 0, so the cursor wraps to the
			// first item.
			menuIndex = (menuIndex + totalItems) % totalItems;
			break;

		case GameUtil.KEY_LEFT:
		case GameUtil.KEY_UP:
		case GameUtil.KEY_2:
		case GameUtil.KEY_4:
			menuIndex--;
			// Java's % keeps the sign of the dividend, so totalItems is added first. Moving back
			// from 0 gives -1, and (-1 + 7) % 7 = 6.
			menuIndex = (menuIndex + totalItems) % totalItems;
			break;
		}
	}

	/**
	 * subIndex 0 starts a new game and 1 returns to the menu. Soft right always cancels.
	 */
	public void handleConfirmNewGameKey(int keyCode) {
		int optionCount = 2;
		switch (keyCode) {

		case GameUtil.KEY_SOFT_RIGHT:
			screenState = stateMenu;
			subIndex = 1;
			break;

		case GameUtil.KEY_SOFT_LEFT:
		case GameUtil.KEY_FIRE:
		case GameUtil.KEY_5:
			switch (subIndex) {

			case 0:
				// screenState stays stateConfirmNewGame, so paint's confirm case deletes the
				// records and opens the battle screen after the slide-in.
				GameCanvas.instance.startAnimation();
				break;

			case 1:
				screenState = stateMenu;
				subIndex = 1;
				break;

			}
			break;

		case GameUtil.KEY_RIGHT:
		case GameUtil.KEY_DOWN:
		case GameUtil.KEY_6:
		case GameUtil.KEY_8:
			subIndex++;
			subIndex = (subIndex + optionCount) % optionCount;
			break;

		case GameUtil.KEY_LEFT:
		case GameUtil.KEY_UP:
		case GameUtil.KEY_2:
		case GameUtil.KEY_4:
			subIndex--;
			subIndex = (subIndex + optionCount) % optionCount;
			break;

		}
	}

	/**
	 * Soft right leaves with the setting already saved. With two values, moving either way flips
	 * soundMode, so the up and down branches give the same result.
	 */
	public void handleSoundKey(int keyCode) {
		int radioCount = 2;
		switch (keyCode) {

		case GameUtil.KEY_SOFT_RIGHT:
			screenState = stateMenu;
			break;

		case GameUtil.KEY_RIGHT:
		case GameUtil.KEY_DOWN:
		case GameUtil.KEY_6:
		case GameUtil.KEY_8:
			// soundMode is 0 for on and 1 for off. The new value is saved before playback is started
			// or stopped.
			GameCanvas.instance.soundMode++;
			// From 1: 1 + 1 = 2 and (2 + 2) % 2 = 0, so music plays again.
			GameCanvas.instance.soundMode = (GameCanvas.instance.soundMode + radioCount) % radioCount;
			GameCanvas.instance.saveSoundMode();
			switch (GameCanvas.instance.soundMode) {

			case 0:
				GameCanvas.instance.musicPlayer.play(true);
				break;

			case 1:
				GameCanvas.instance.musicPlayer.stop();
				break;

			}
			break;

		case GameUtil.KEY_LEFT:
		case GameUtil.KEY_UP:
		case GameUtil.KEY_2:
		case GameUtil.KEY_4:
			GameCanvas.instance.soundMode--;
			GameCanvas.instance.soundMode = (GameCanvas.instance.soundMode + radioCount) % radioCount;
			GameCanvas.instance.saveSoundMode();
			switch (GameCanvas.instance.soundMode) {

			case 0:
				GameCanvas.instance.musicPlayer.play(true);
				break;

			case 1:
				GameCanvas.instance.musicPlayer.stop();
				break;
			}
			break;
		}
	}

	public void handleHelpKey(int keyCode) {
		// Game.helpPages must not be empty, since the wrapping modulo divides by count.
		int count = Game.helpPages.length;
		switch (keyCode) {

		case GameUtil.KEY_SOFT_RIGHT:
			// Dropping the page image lets it be freed; prepareHelpImage builds a new one on the
			// next entry.
			screenImage = null;
			screenState = stateMenu;
			break;

		case GameUtil.KEY_RIGHT:
		case GameUtil.KEY_6:
			helpPageIndex++;
			helpPageIndex = (helpPageIndex + count) % count;
			prepareHelpImage();
			break;

		case GameUtil.KEY_LEFT:
		case GameUtil.KEY_4:
			helpPageIndex--;
			helpPageIndex = (helpPageIndex + count) % count;
			prepareHelpImage();
			break;
		}
	}

	/**
	 * Soft right leaves exactly as in handleAboutKey. Soft left clears the canvas's running flag
	 * instead of moving between pages.
	 */
	public void handleInfoKey(int keyCode) { 
		switch (keyCode) { 
		
		case GameUtil.KEY_SOFT_RIGHT: 
			aboutPage = 1; 
			screenState = stateMenu; 
			break; 
		
		case GameUtil.KEY_SOFT_LEFT: 
			GameCanvas.instance.running = false; 
			break; 
			
		}
	}

	/**
	 * Pages wrap in 1-based form. With five pages, 5 moves to 1 and 1 moves to 5.
	 */
	public void handleAboutKey(int keyCode) {
		int pageCount = aboutText.length;
		switch (keyCode) {

		case GameUtil.KEY_SOFT_RIGHT:
			aboutPage = 1;
			screenState = stateMenu;
			break;

		case GameUtil.KEY_RIGHT:
		case GameUtil.KEY_DOWN:
		case GameUtil.KEY_6:
		case GameUtil.KEY_8:
			aboutPage++;
			if (aboutPage > pageCount) {
				aboutPage = 1;
			}
			break;

		case GameUtil.KEY_LEFT:
		case GameUtil.KEY_UP:
		case GameUtil.KEY_2:
		case GameUtil.KEY_4:
			aboutPage--;
			if (aboutPage < 1) {
				aboutPage = pageCount;
			}
			break;
		}
	}

	public void onKeyRelease(int keyCode) {
	}

	public void onPointer(int code) {
	}

	public void onHide() {
	}

	/**
	 * Takes two corners rather than a size. The first fill reaches 2 pixels past every side, and
	 * the inner fill leaves that margin as a border outside the given box.
	 */
	void drawFrameOuter(int x1, int y1, int x2, int y2) {
		GameCanvas.graphics.setColor(0x00FFFFFF);
		GameCanvas.graphics.fillRect(x1 - 2, y1 - 2, x2 - x1 + 4, y2 - y1 + 4);
		GameCanvas.graphics.setColor(0x00000000);
		GameCanvas.graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
	}

	/**
	 * Same look as drawFrameOuter, but it takes a position and size and draws the 2-pixel border
	 * inside the box.
	 */
	void drawFrame(int startX, int startY, int windowWidth, int windowHeight) {
		GameCanvas.graphics.setColor(0x00FFFFFF);
		GameCanvas.graphics.fillRect(startX, startY, windowWidth, windowHeight);
		GameCanvas.graphics.setColor(0x00000000);
		GameCanvas.graphics.fillRect(startX + 2, startY + 2, windowWidth - 4, windowHeight - 4);
	}

	/**
	 * menuImages[2] is drawn on two frames of every three, so it blinks. Its top sits 30 pixels
	 * above the point where it would touch the bottom edge.
	 */
	private void drawIntro() {
		GameCanvas.graphics.drawImage(menuImages[1], 0, 0, 0);
		GameCanvas.graphics.drawImage(menuImages[9], GameCanvas.centerX,
				20, Graphics.HCENTER | Graphics.TOP);

		if (GameCanvas.frameCounter % 3 != 0) {
			GameCanvas.graphics.drawImage(menuImages[2],
					GameCanvas.centerX, GameCanvas.screenHeight - menuImages[2].getHeight() - 30, Graphics.HCENTER | Graphics.TOP);
		}

		if (animOffset < menuImages[9].getHeight() + 5) {
			animOffset += 10;
		}
	}
	
	/**
	 * Draws a plus sign in a 16 by 16 box: one horizontal line at y + 8 and one vertical line at x
	 * + 8, each 1 pixel thick.
	 */
	public void drawCrosshair(int x, int y) {
	    int width = 16;
	    int height = 16;

	    GameCanvas.graphics.setColor(0xFFFFFF);

	    GameCanvas.graphics.fillRect(x, y + height / 2, width, 1);
	    GameCanvas.graphics.fillRect(x + width / 2, y, 1, height);
	}

	public void drawBackground() {
		
		GameUtil.drawImage(menuImages[0], 0, 0, 0);
	}

	/**
	 * Item i is frame i of the seven equal frames in menuImages[5], placed at x = 45 + i *
	 * (itemWidth + 1), and odd items are 30 pixels lower. With a 210-pixel strip, itemWidth is 30
	 * and item 3 lands at x 138, y 50. The selected item gets the matching frame from
	 * menuImages[6] plus a cursor 20 pixels above it.
	 */
	public void drawMenuItems() {
		int itemWidth = menuImages[5].getWidth() / 7;
		int itemHeight = menuImages[5].getHeight();
		int spacing = 1;
		int baseX = 45;
		int baseY = 20;
		
	    int offset = 30;

	    // cursor frames: clip x, clip y, clip width, clip height, offset x, offset y
	    int[][] cursorFrames = {
	         {0,  0, 14, 14, 0, 0}, 
	         {14, 3, 14, 11, 1, 2}
	    };
	    
		for (int i = 0; i < 7; i++) {
			
			int x = baseX + i * (itemWidth + spacing);
			int y = baseY + (i % 2 == 1 ? offset : 0);

	        GameUtil.drawImageFrame(menuImages[5], x, y, itemWidth, itemHeight, i * itemWidth, 0, 0);
				
		    if (screenState == stateMenu && menuIndex == i) {
		    	GameUtil.drawImageFrame(menuImages[6], x, y, itemWidth, itemHeight, (menuIndex) * itemWidth, 0, 0);
		    	
		    	int drawX = x;
		    	int drawY = y - 20;
		        // The cursor switches between the two rows of cursorFrames on alternate frames.
		        int frameIndex = GameCanvas.frameCounter % 2;
		        int cx = cursorFrames[frameIndex][0], cy = cursorFrames[frameIndex][1], cw = cursorFrames[frameIndex][2], ch = cursorFrames[frameIndex][3];
		        int dx = cursorFrames[frameIndex][4], dy = cursorFrames[frameIndex][5];

		        int iconX = drawX + dx;
		        int iconY = drawY + dy;
		        // The sheet is drawn shifted back by the clip origin, so only its cw by ch region
		        // at cx, cy shows at iconX, iconY. The clip is then reset so later drawing is not
		        // cut off.
		        int drawOffsetX = iconX - cx;
		        int drawOffsetY = iconY - cy;

		        GameUtil.setClip(iconX, iconY, cw, ch);
		        GameUtil.drawImage(menuImages[7], drawOffsetX, drawOffsetY, 0);
		        GameUtil.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		    }
		}
	}
	
	/**
	 * The rectangles are drawn relative to x, y through translate. The closing translate must
	 * mirror the opening one, or every later draw is shifted.
	 */
	public void drawPanel(int x, int y, int width, int height) {
	    GameCanvas.graphics.translate(x, y);
	    
	    int w = width;
	    int h = height;
	    GameCanvas.graphics.setColor(0);
	    GameCanvas.graphics.drawRect(0, 0, w, h);

	    GameCanvas.graphics.setColor(15516504);
	    GameCanvas.graphics.drawRect(1, 1, w - 2, h - 3);

	    GameCanvas.graphics.setColor(11350297);
	    GameCanvas.graphics.drawRect(2, 2, w - 4, h - 5);

	    GameCanvas.graphics.setColor(15516504);
	    GameCanvas.graphics.drawRect(3, 2, w - 6, h - 5);

	    GameCanvas.graphics.setColor(0);
	    GameCanvas.graphics.drawRect(4, 2, w - 8, h - 5);
	    
	    GameCanvas.graphics.translate(-x, -y);
	}
	
	/**
	 * Each state draws its content before the curtain, so the curtain covers it. The snow is drawn
	 * last in all states.
	 */
	public void paint() {
		switch (screenState) {

		case stateHome:
			drawIntro();
			if (GameCanvas.instance.animating) {
				if (GameCanvas.instance.slideInStep(2, 4) == true) {
					screenState = stateMenu;
				}
				GameCanvas.instance.drawCurtain(GameCanvas.graphics);
			}
			break;

		case stateMenu:
			drawBackground();
			drawMenuItems();

			if (GameCanvas.instance.animating) {
				if (GameCanvas.instance.slideInStep(2, 4) == true) {
					 GameCanvas.instance.setScreen(GameCanvas.instance.battleScreen);
				}
				GameCanvas.instance.drawCurtain(GameCanvas.graphics);
			} else if (GameCanvas.instance.slideOutStep(4, 0) == false) {
				GameCanvas.instance.drawCurtain(GameCanvas.graphics);
			}

			break;

		case stateConfirmNewGame:
		{
		    drawBackground();
		    drawMenuItems();

		    String[] message = new String[]{
		        "删除存档并开始",
		        "是",
		        "否"
		    };

		    // The width comes from the title plus 10, and the height gives fontHeight + 5 per
		    // line. With fontHeight 12 that is 17 * 3 = 51, centred on the screen.
		    dialogWidth = GameCanvas.font.stringWidth(message[0]) + 10;
		    dialogHeight = (GameCanvas.fontHeight + 5) * message.length;
		    dialogX = GameCanvas.centerX - (dialogWidth / 2);
		    dialogY = (GameCanvas.screenHeight - dialogHeight) / 2;

		    GameCanvas.graphics.setColor(0);
		    GameCanvas.graphics.fillRect(dialogX, dialogY, dialogWidth, dialogHeight);

		    UiUtil.drawBorderedRect(4820878, 464661, dialogX, dialogY, dialogWidth, dialogHeight);

		    // The selected option's colour steps with blinkFrame and repeats every 20 frames.
		    int blinkFrame = GameCanvas.frameCounter % 20;
		    int titleX = GameCanvas.centerX;
		    int startTextY = dialogY + 5;
		    int lineHeight = GameCanvas.fontHeight + 3;

		    UiUtil.drawColoredText(5592405, 16776960, message[0], titleX, startTextY, 17);

		    for (int i = 1; i < message.length; i++) {
		        int shadowColor;
		        int textColor;

		        // Option i sits at message[i], and subIndex 0 maps to message[1]. This offset must
		        // match handleConfirmNewGameKey, where 0 starts the game.
		        if (subIndex + 1 == i) {
		            shadowColor = 5592405;
		            textColor = 43520 + blinkFrame * 4112;
		        } else {
		            shadowColor = 13027014;
		            textColor = 13027014;
		        }

		        UiUtil.drawColoredText(shadowColor, textColor, message[i], titleX, startTextY + lineHeight * i, 17);
		    }
			
			if (GameCanvas.instance.animating) {
				// The records are deleted and dataFlag is zeroed only once the slide-in has
				// finished, just before the battle screen opens.
				if (GameCanvas.instance.slideInStep(2, 4)) {
				    GameCanvas.instance.deleteAllRecords();
				    GameCanvas.instance.dataFlag = 0;
				    GameCanvas.instance.setScreen(GameCanvas.instance.battleScreen);
				}
				GameCanvas.instance.drawCurtain(GameCanvas.graphics);
			}
			break;
		}

		case stateContinue:
			// Without save data the menu is drawn with the toast, and the break leaves before the
			// curtain code.
			if (GameCanvas.instance.dataFlag == 0) {
				 drawBackground();
				 drawMenuItems();
				UiUtil.drawToast();
				if (UiUtil.toastTimer <= 0) {
					screenState = stateMenu;
				}
				break;
			}
			if (GameCanvas.instance.animating == true) {
				if (GameCanvas.instance.slideInStep(2, 4) == true) {
					 GameCanvas.instance.setScreen(GameCanvas.instance.battleScreen);
				}
				GameCanvas.instance.drawCurtain(GameCanvas.graphics);
			}
			break;

		case stateSound: 
		{
			drawBackground();
			// Row soundMode is shown, so the '> <' markers follow the current setting.
			String[][] soundTexts = {
		        {
		            "<声音设置>",
		            "> 开 <",
		            "关"
		        },
		        {
		            "<声音设置>",
		            "开",
		            "> 关 <"
		        }
			};
		    int centerX = GameCanvas.centerX;
		    // soundTexts.length is the number of modes (2), not the number of lines, so topY is
		    // centerY minus one fontHeight. With fontHeight 12, boxHeight becomes 17 * 3 + 20 =
		    // 71.
		    int topY = GameCanvas.centerY - GameCanvas.fontHeight * soundTexts.length / 2;
		    int lineHeight = GameCanvas.fontHeight + 5;
		    int boxLeft = 20;
		    int boxTop = topY - 10;
		    int boxRight = GameCanvas.screenWidth - boxLeft;
		    int boxHeight = lineHeight * soundTexts[0].length + 20;
		    
		    GameUtil.tileImage(panelTileImages[0], boxLeft - 5, boxTop - 5, boxRight - boxLeft + 10, boxHeight);
		    // drawBox3D takes a centre x, so each 9-pixel edge is centred 9 pixels outside the
		    // panel's left or right bound.
		    drawBox3D(boxLeft - 9, boxTop - 5, 9, boxHeight);
		    drawBox3D(boxRight + 9, boxTop - 5, 9, boxHeight);

		    // The title is drawn twice, the first copy 1 pixel down and right as a shadow.
		    UiUtil.drawColoredText(5592405, 6710886, soundTexts[0][0], centerX + 1, topY + lineHeight * 0 + 1, 17);
		    UiUtil.drawColoredText(5592405, 255, soundTexts[0][0], centerX, topY + lineHeight * 0, 17);

		    int blinkFrame = GameCanvas.frameCounter % 10;

		    for (int i = 1; i < soundTexts[0].length; i++) {
		        int textColor;
		        if (GameCanvas.instance.soundMode + 1 == i) {
		            textColor = 43520 + blinkFrame * 4112;
		        } else {
		            textColor = 12976128;
		        }

		        // Each option is likewise drawn once offset by 1 pixel as a shadow, then in its
		        // own colour on top.
		        UiUtil.drawColoredText(0, 6710886, soundTexts[GameCanvas.instance.soundMode][i], centerX + 1, topY + lineHeight * i + 1, 17);
		        UiUtil.drawColoredText(5592405, textColor, soundTexts[GameCanvas.instance.soundMode][i], centerX, topY + lineHeight * i, 17);
		    }

		    GameCanvas.drawAlignedText("返回", 65280, 1);
			break;
		}

		case stateHelp:
		{
			// screenImage is always set here, because the only way into stateHelp runs
			// prepareHelpImage first.
			GameCanvas.graphics.drawImage(screenImage, 0, 0, 0);
			int frameIndex = (GameCanvas.frameCounter % 3);
			int currentPage = helpPageIndex + 1;
			// The spacing changes on one frame of every three, so the arrows seem to move.
			if (frameIndex == 0) {
				GameCanvas.drawAlignedText("<<  " + currentPage + "/" + Game.helpPages.length + "  >>", 0x00FFFFFF, 2);
			} else {
				GameCanvas.drawAlignedText(" << " + currentPage + "/" + Game.helpPages.length + " >> ", 0x00FFFFFF, 2);
			}
			GameCanvas.drawAlignedText("返回", 65280, 1);
			break;
		}

		case stateAbout:
		{
			drawBackground();
			int boxRight = GameCanvas.screenWidth - 20;
			// boxLeft works out to 20 because boxRight is screenWidth - 20. The subtraction binds
			// tighter than >>, so with screenHeight 320 and fontHeight 12, boxHeight is 82 and
			// boxTop is 119.
			int boxHeight = GameCanvas.fontHeight * aboutText[aboutPage - 1].length + 10;
			int boxLeft = GameCanvas.screenWidth - boxRight;
			int boxTop = GameCanvas.screenHeight - boxHeight >> 1;
			GameUtil.tileImage(panelTileImages[0], boxLeft - 5, boxTop - 5, boxRight - boxLeft + 10, boxHeight);
			drawBox3D(boxLeft - 9, boxTop - 5, 9, boxHeight);
			drawBox3D(boxRight + 9, boxTop - 5, 9, boxHeight);
			GameCanvas.graphics.setColor(464661);
			for (int i = 0; i < aboutText[aboutPage - 1].length; i++) {
				// Anchor 17 is Graphics.HCENTER | Graphics.TOP, so each line is centred on
				// centerX.
				GameCanvas.graphics.drawString(aboutText[aboutPage - 1][i], GameCanvas.centerX, boxTop + i * GameCanvas.fontHeight, 17);
			}
			GameCanvas.graphics.setColor(16777215);
			int frameIndex = GameCanvas.frameCounter % 3;
			int currentPage = aboutPage;
			if (frameIndex == 0) {
				GameCanvas.drawAlignedText("<<  " + currentPage + "/" + aboutText.length + "  >>", 16777215, 2);
			} else {
				GameCanvas.drawAlignedText(" << " + currentPage + "/" + aboutText.length + " >> ", 16777215, 2);
			}
			GameCanvas.drawAlignedText("返回", 65280, 1);
			break;
		}
			
		case stateConnect:
			GameCanvas.instance.controller.paintConnectDialog(GameCanvas.graphics);
			break;
			
		case stateExit:
			GameCanvas.instance.controller.paintExitDialog(GameCanvas.graphics);
			break;
		}
		GameCanvas.instance.drawSnow();
	}

	/**
	 * Releases the references taken in onShow, along with the snow images, before asking for a
	 * garbage collection.
	 */
	public void onDestroy() {

		for (int index = 0; index < menuImages.length; index++) {
			if (menuImages[index] != null) {
				menuImages[index] = null;
			}
		}
		pendingImage = null;
		panelTileImages[0] = null;

		GameCanvas.instance.clearSnowImages();
		// mainMenuActive is cleared here, pairing with it being set in onShow.
		System.gc();
		GameCanvas.instance.mainMenuActive = false;

	}
	
	/**
	 * The width is raised to at least 9 so that the narrowest fill, width - 8, stays positive. At
	 * width 9 the six fills are 3, 1, 9, 7, 5 and 3 pixels wide. The narrow fills reach 3 and 2
	 * pixels past the top and bottom, which shapes the ends.
	 */
	private void drawBox3D(int centerX, int topY, int boxWidth, int boxHeight) 
	{ 
		if (boxWidth < 9) 
			boxWidth = 9; 
		
		// centerX is the box's horizontal centre; halfWidth is 4 for a width of 9.
		// Later fills overwrite earlier ones, so the order sets the bevel look.
		int halfWidth = boxWidth >> 1; 
		
		GameCanvas.graphics.setColor(0); GameCanvas.graphics.fillRect(centerX - halfWidth + 3, topY - 3, boxWidth - 6, boxHeight + 6); 
		GameCanvas.graphics.setColor(10040166); GameCanvas.graphics.fillRect(centerX - halfWidth + 4, topY - 2, boxWidth - 8, boxHeight + 4); 
		GameCanvas.graphics.setColor(16777215); GameCanvas.graphics.fillRect(centerX - halfWidth, topY, boxWidth, boxHeight); 
		GameCanvas.graphics.setColor(0); GameCanvas.graphics.fillRect(centerX - halfWidth + 1, topY - 1, boxWidth - 2, boxHeight + 2); 
		GameCanvas.graphics.setColor(7894944); GameCanvas.graphics.fillRect(centerX - halfWidth + 2, topY, boxWidth - 4, boxHeight); 
		GameCanvas.graphics.setColor(10533329); 
		GameCanvas.graphics.fillRect(centerX - halfWidth + 3, topY, boxWidth - 6, boxHeight); 
	}
	
	/**
	 * Same shape as the other drawBox3D, but drawn through the given Graphics, which lets
	 * prepareHelpImage draw into the off-screen help image.
	 */
	private void drawBox3D(Graphics p,int centerX, int topY, int boxWidth, int boxHeight) 
	{ 
		if (boxWidth < 9) 
			boxWidth = 9; 
		
		int halfWidth = boxWidth >> 1; 
		
		p.setColor(0); p.fillRect(centerX - halfWidth + 3, topY - 3, boxWidth - 6, boxHeight + 6); 
		p.setColor(10040166); p.fillRect(centerX - halfWidth + 4, topY - 2, boxWidth - 8, boxHeight + 4); 
		p.setColor(16777215); p.fillRect(centerX - halfWidth, topY, boxWidth, boxHeight); 
		p.setColor(0); p.fillRect(centerX - halfWidth + 1, topY - 1, boxWidth - 2, boxHeight + 2); 
		p.setColor(7894944); p.fillRect(centerX - halfWidth + 2, topY, boxWidth - 4, boxHeight); 
		p.setColor(10533329); 
		p.fillRect(centerX - halfWidth + 3, topY, boxWidth - 6, boxHeight); 
	}

	// "$" marks a line break; lines wider than rightBound - startX are wrapped
	public void drawWrappedText(Graphics graphics, int color, String text, int startX, int startY, int rightBound, int anchor) {
		// Any exception is printed and drawing stops there without being passed on to the caller.
		try {
			graphics.setColor(color);
			int maxWidth = rightBound - startX;
			int lineCount = 0;

			while (true) {
				// Text is consumed piece by piece. When no '$' is left, drawing ends after the
				// current piece, because the loop stops when lineEnd < 0.
				int lineEnd = text.indexOf("$", 0);
				String currentLine;
				if (lineEnd == -1) {
					currentLine = text;
				} else {
					currentLine = text.substring(0, lineEnd);
					text = text.substring(lineEnd + 1, text.length());
				}

				// Finds the shortest prefix whose width reaches maxWidth and draws it minus its
				// last character. If 11 characters reach 200 pixels, 10 are drawn and the rest is
				// measured again on the next line.
				while (GameCanvas.font.stringWidth(currentLine) > maxWidth) {
					int lineLength = currentLine.length();
					for (int i = 1; i <= lineLength; i++) {
						if (GameCanvas.font.substringWidth(currentLine, 0, i) >= maxWidth) {
							// 0 is the default top-left anchor in MIDP.
							graphics.drawString(currentLine.substring(0, i - 1), startX, startY, anchor);
							startY += GameCanvas.fontHeight;
							currentLine = currentLine.substring(i - 1, lineLength);
							break;
						}
					}
				}

				graphics.drawString(currentLine, startX, startY, anchor);
				startY += GameCanvas.fontHeight;

				currentLine = null;
				if (lineEnd < 0) {
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a new full-screen mutable image holding the background, a panel sized to the wrapped
	 * text, two side edges and the text. It needs a valid helpPageIndex.
	 */
	private void prepareHelpImage() {
	    screenImage = null;
	    screenImage = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
	    screenGraphics = screenImage.getGraphics();
	    screenGraphics.setFont(GameCanvas.font);

	    screenGraphics.drawImage(menuImages[0], 0, 0, 0);

	    int leftX = 20;
	    int rightX = GameCanvas.screenWidth - leftX;
	    // Uses the same leftX and rightX as the drawWrappedText call below, so the panel height
	    // follows the same wrap width.
	    int linesCount = GameCanvas.countWrappedLines(Game.helpPages[helpPageIndex], leftX, rightX);
	    int padding = 5;
	    // With 8 lines, fontHeight 12 and screenHeight 320, the height is 106 and the top is 107.
	    // With screenWidth 240 the panel is 210 pixels wide.
	    int areaHeight = GameCanvas.fontHeight * linesCount + padding * 2;
	    int areaTopY = (GameCanvas.screenHeight - areaHeight) >> 1;
	    int areaWidth = rightX - leftX + padding * 2;
	    drawTiled(panelTileImages[0], leftX - padding, areaTopY - padding, areaWidth, areaHeight);
	    int edgeWidth = 9;
	    // leftX - padding - (edgeWidth - padding) reduces to leftX - edgeWidth. With leftX 20 that
	    // centres the 9-wide edge at x 11.
	    drawBox3D(screenGraphics, leftX - padding - (edgeWidth - padding), areaTopY - padding, edgeWidth, areaHeight);
	    // Mirrors the left edge: with screenWidth 240, rightX is 220, so the edge is centred at x
	    // 229.
	    drawBox3D(screenGraphics, rightX + edgeWidth, areaTopY - padding, edgeWidth, areaHeight);
	    drawWrappedText(screenGraphics, 464661, Game.helpPages[helpPageIndex], leftX, areaTopY, rightX, 0);
	}
	
	
	/**
	 * Draws only into screenGraphics, so prepareHelpImage must create it first. A null tile, or a
	 * width or height of 0, draws nothing.
	 */
	public void drawTiled(Image tile, int startX, int startY, int width, int height) {
		if (tile == null) {
			return;
		}

		if (width == 0 || height == 0) {
			return;
		}

		final int tileWidth = tile.getWidth();
		final int tileHeight = tile.getHeight();

		// Ceiling division with at least one tile. A height of 106 with 32-pixel tiles gives 3 + 1
		// = 4 rows.
		int rowCount = (height <= tileHeight) ? 1 : ((height / tileHeight) + ((height % tileHeight == 0) ? 0 : 1));
		int colCount = (width <= tileWidth) ? 1 : ((width / tileWidth) + ((width % tileWidth == 0) ? 0 : 1));

		// The clip keeps the last partial row and column inside the area, and it is reset to the
		// full screen afterwards.
		screenGraphics.setClip(startX, startY, width, height);

		for (int i = 0; i < rowCount; ++i) {
			for (int j = 0; j < colCount; ++j) {
				screenGraphics.drawImage(tile, startX + (j * tileWidth), startY + (i * tileHeight), 0);
			}
		}

		screenGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}
}
