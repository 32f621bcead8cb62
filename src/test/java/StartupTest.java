/*
 * Starts the program through Emulator and drives GameCanvas from the splash to the title and its
 * seven-item main menu, checking soundMode, the music player, the current screen and each menu
 * state. toTitle and toMenuItem walk the fixed sequence each menu test needs: a soft key to choose
 * the sound, 60 frames of splash, fire on the title, 30 frames of curtain and right arrows to the
 * item. The items, counted from 0, are new game, continue, exit, sound, help, about and connect,
 * and the right soft key goes back from each dialog.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The splash, the title and its main menu, driven through GameCanvas with the keys.
 */
public class StartupTest {

    static GameCanvas toTitle() throws Exception {
        GameCanvas canvas = Emulator.start();
        // The left soft key at the splash chooses sound on, and 60 frames cover the splash.
        Emulator.press(-6);
        Emulator.frames(60);
        return canvas;
    }

    /**
     * The title's Enter, then the main menu with menuIndex on item (counted from 0).
     */
    static MainMenuScreen toMenuItem(int item) throws Exception {
        GameCanvas canvas = toTitle();
        // Fire on the title starts the curtain, which has finished after 30 frames; each right
        // then moves menuIndex one item.
        Emulator.press(-5);
        Emulator.frames(30);
        Emulator.press(-4, item);
        return canvas.mainMenuScreen;
    }

    @Test
    public void leftSoftKeyTurnsSoundOnAndTheLogoLeadsToTheTitle() throws Exception {
        GameCanvas canvas = Emulator.start();
        Emulator.press(-6);
        // soundMode 0 means sound on. The jingle player exists after 2 frames and is gone once the
        // title appears at frame 60.
        assertEquals(0, canvas.soundMode);
        Emulator.frames(2);
        assertNotNull("the jingle player is started", canvas.controller.music);
        Emulator.frames(58);
        assertTrue("the splash counts its frames", GameCanvas.loaded);
        assertSame(canvas.mainMenuScreen, canvas.screen);
        assertNull(canvas.controller.music);
    }

    @Test
    public void rightSoftKeyTurnsSoundOffWithoutTheJingle() throws Exception {
        GameCanvas canvas = Emulator.start();
        Emulator.press(-7);
        // soundMode 1 means sound off: no player is created, and the splash animation still moves
        // past step 41 within 5 frames.
        assertEquals(1, canvas.soundMode);
        Emulator.frames(5);
        assertNull(canvas.controller.music);
        assertTrue(canvas.controller.animStep > 41);
    }

    @Test
    public void enterPlaysTheCurtainAndArrowsWrapOverSevenItems() throws Exception {
        GameCanvas canvas = toTitle();
        assertEquals(0, canvas.mainMenuScreen.screenState);
        Emulator.press(-5);
        assertTrue(canvas.animating);
        Emulator.frames(30);
        assertEquals(1, canvas.mainMenuScreen.screenState);
        assertNotNull("snow", canvas.snowImages[1]);
        // Right three from item 0 gives 3, and up four goes past 0 and wraps to the last item, 6.
        Emulator.press(-4, 3);
        assertEquals(3, canvas.mainMenuScreen.menuIndex);
        Emulator.press(-1, 4);
        assertEquals(6, canvas.mainMenuScreen.menuIndex);
    }

    @Test
    public void soundSettingsSwitchSaveAndGoBack() throws Exception {
        MainMenuScreen menu = toMenuItem(3);
        Emulator.press(-5);
        assertEquals(menu.stateSound, menu.screenState);
        // Right switches soundMode to 1 and stores it, so resetting the field and reloading brings
        // 1 back; left switches it to 0.
        Emulator.press(-4);
        assertEquals(1, Emulator.canvas.soundMode);
        Emulator.canvas.soundMode = 0;
        Emulator.canvas.loadSoundMode();
        assertEquals("the choice is in SoundMode", 1, Emulator.canvas.soundMode);
        Emulator.press(-3);
        assertEquals(0, Emulator.canvas.soundMode);
        Emulator.press(-7);
        assertEquals(menu.stateMenu, menu.screenState);
    }

    @Test
    public void helpPagesTurnAndGoBack() throws Exception {
        MainMenuScreen menu = toMenuItem(4);
        Emulator.press(-5);
        assertEquals(menu.stateHelp, menu.screenState);
        assertNotNull(menu.screenImage);
        // Right turns to page 1, and left twice goes from 1 past 0 to the last page, so the pages
        // wrap.
        Emulator.press(-4);
        assertEquals(1, menu.helpPageIndex);
        Emulator.press(-3, 2);
        assertEquals(Game.helpPages.length - 1, menu.helpPageIndex);
        Emulator.press(-7);
        assertEquals(menu.stateMenu, menu.screenState);
    }

    @Test
    public void aboutPagesTurnAndGoBack() throws Exception {
        MainMenuScreen menu = toMenuItem(5);
        Emulator.press(-5);
        assertEquals(menu.stateAbout, menu.screenState);
        // aboutPage is static and starts at 1; down moves to page 2, and going back resets it to
        // 1.
        Emulator.press(-2);
        assertEquals(2, MainMenuScreen.aboutPage);
        Emulator.press(-7);
        assertEquals(menu.stateMenu, menu.screenState);
        assertEquals(1, MainMenuScreen.aboutPage);
    }

    @Test
    public void exitDialogGoesBackOrStopsTheLoop() throws Exception {
        MainMenuScreen menu = toMenuItem(2);
        Emulator.press(-5);
        assertEquals(menu.stateExit, menu.screenState);
        // The right soft key cancels the dialog; fire reopens it, and the left soft key confirms,
        // which ends the loop.
        Emulator.press(-7);
        assertEquals(menu.stateMenu, menu.screenState);
        Emulator.press(-5);
        Emulator.press(-6);
        assertFalse(Emulator.canvas.running);
    }

    @Test
    public void connectDialogGoesBackOrHandsItsAddressToThePlatform() throws Exception {
        MainMenuScreen menu = toMenuItem(6);
        Emulator.press(-5);
        assertEquals(menu.stateConnect, menu.screenState);
        Emulator.press(-7);
        assertEquals(menu.stateMenu, menu.screenState);
        // Confirming the connect dialog and then calling exitGame passes an address to the
        // platform request that Emulator keeps.
        Emulator.press(-5);
        Emulator.press(-6);
        Emulator.canvas.controller.exitGame();
        assertTrue(Emulator.requestedUrl.startsWith("http://wap.portal.example/"));
    }

    @Test
    public void newGameWithoutSaveClosesTheCurtainIntoTheGame() throws Exception {
        toMenuItem(0);
        // Without a save, fire on new game closes the curtain within 20 frames and shows the
        // battle screen holding Game.current on map 4.
        Emulator.press(-5);
        Emulator.frames(20);
        assertSame(Emulator.canvas.battleScreen, Emulator.canvas.screen);
        assertSame(Game.current, Emulator.canvas.battleScreen.currentScreen);
        assertEquals(4, Game.current.mapIndex);
    }

    @Test
    public void continueWithoutSaveShowsTheToastThenTheMenu() throws Exception {
        MainMenuScreen menu = toMenuItem(1);
        // Continue with no save shows the 无存档 toast, and the menu comes back by itself within 10
        // frames.
        Emulator.press(-5);
        assertEquals(menu.stateContinue, menu.screenState);
        assertEquals("无存档", UiUtil.toastText);
        Emulator.frames(10);
        assertEquals(menu.stateMenu, menu.screenState);
    }

    @Test
    public void aLoadingSweepFromALaterAngleStillEnds() throws Exception {
        GameCanvas canvas = toTitle();
        // A loading sweep started at angle 120 still ends within 20 frames, clearing
        // showingLoading.
        canvas.startLoading(120);
        Emulator.frames(20);
        assertFalse(canvas.showingLoading);
    }

    @Test
    public void hidingPausesTheScreenUntilEnter() throws Exception {
        toTitle();
        // pauseApp suspends the canvas. An arrow key leaves it suspended, and fire resumes it.
        Emulator.app.pauseApp();
        assertTrue(GameCanvas.suspended);
        Emulator.press(-4);
        assertTrue(GameCanvas.suspended);
        Emulator.press(-5);
        assertFalse(GameCanvas.suspended);
    }
}
