/*
 * Saves a game through the system page into six MIDP record stores, then starts a new GameCanvas
 * over the same stores and walks its title menu to continue or to start over. savedGame sets a
 * known map, position, level, gold and bag before saving, so the continue test can compare each
 * value after the restart. Store contents are counted through RecordStore, and the last test feeds
 * a short hand-written record to see what the loaders take from it.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Saving from the system page, and continuing on a new GameCanvas as after a restart.
 */
public class SaveTest {
    /**
     * The stores one save writes, each holding one record afterwards. DataMode is the store
     * checked for deletion and refusal.
     */
    static final String[] STORES = {"DataMode", "HeroInfoData", "MapInfoData", "ItemUsedInfoData", "ItemBoxInfoData", "OverNoteInfoData"};

    static int records(String store) throws Exception {
        // Opening with createIfNecessary true makes a missing store count as 0 records instead of
        // throwing.
        RecordStore rs = RecordStore.openRecordStore(store, true);
        int n = rs.getNumRecords();
        rs.closeRecordStore();
        return n;
    }

    /**
     * 保存 on the system page.
     */
    static void save() {
        // The left soft key opens the system page, down moves to row 1, and fire saves.
        Emulator.press(-6);
        Emulator.press(-2);
        Emulator.press(-5);
    }

    /**
     * A game in 牛家村南 with some progress, saved.
     */
    static Game savedGame() throws Exception {
        Game game = Emulator.newGame();
        game.loadMap("stageMap001", 15, 0, 1);
        game.placePlayer(300, 200, 2, 0, 0, 0);
        // Player.level is static, shared by every Player, so the continue test reads it from the
        // class.
        Player.level = 3;
        game.player.herbs = 1;
        game.player.useBoost(1);
        game.player.gold = 777;
        // A kind 0 id 2 piece with star 4 and its ingredients; after the restart it gives
        // weaponPower 5 times 3, 15, and attack 10 + 5.
        game.bag.equipSlots[0] = game.bag.createItem(0, 2, 1, 4, game.bag.selectIngredients(4));
        game.bag.bagItems[3] = game.bag.createItem(9, 5, 7, 0, game.bag.selectIngredients(0));
        game.bag.bagItems[4] = game.bag.createItem(6, 1, 1, 2, game.bag.selectIngredients(2));
        game.player.refreshStats();
        save();
        return game;
    }

    /**
     * A new canvas on the saved stores, through the title menu's item (counted from 0).
     */
    static void restartAtMenuItem(int item) throws Exception {
        // start(false) builds a new canvas on the stores the save wrote. The left soft key, 60
        // frames of splash, fire and 30 frames of curtain reach the main menu, and right moves to
        // item.
        GameCanvas canvas = Emulator.start(false);
        Emulator.press(-6);
        Emulator.frames(60);
        Emulator.press(-5);
        Emulator.frames(30);
        Emulator.press(-4, item);
        assertSame(canvas.mainMenuScreen, canvas.screen);
    }

    @Test
    public void saveWritesAllSixRecords() throws Exception {
        Emulator.newGame();
        save();
        assertEquals("已保存", UiUtil.toastText);
        for (int i = 0; i < STORES.length; i++) {
            assertEquals(STORES[i], 1, records(STORES[i]));
        }
    }

    @Test
    public void continueRestoresTheSavedGame() throws Exception {
        savedGame();
        restartAtMenuItem(1);
        Emulator.press(-5);
        Emulator.frames(20);
        // Game.current is the game the continue loaded, and its values must match what savedGame
        // set.
        Game game = Game.current;
        assertSame(Emulator.canvas.battleScreen, Emulator.canvas.screen);
        assertEquals(15, game.mapIndex);
        assertEquals(300, game.getPlayerX());
        assertEquals(200, game.getPlayerY());
        assertEquals(3, Player.level);
        assertEquals(777, game.player.gold);
        assertEquals(10 + 5, game.player.attack);
        assertEquals(10 + 1 + 5, game.player.speed);
        assertEquals(2, game.bag.equipSlots[0].id);
        assertEquals(4, game.bag.equipSlots[0].star);
        assertEquals(5 * 3, game.player.weaponPower);
        assertEquals(7, game.bag.bagItems[3].count);
        assertEquals(6, game.bag.bagItems[4].kind);
        assertNull(game.bag.bagItems[0]);
    }

    @Test
    public void newGameOverASaveAsksThenDeletesIt() throws Exception {
        savedGame();
        restartAtMenuItem(0);
        MainMenuScreen menu = Emulator.canvas.mainMenuScreen;
        // Fire on new game over a save asks for confirmation, and fire again answers 否 and returns
        // to the menu. Then fire, up and fire answer yes: the game starts on map 4 with 1000 gold,
        // and the DataMode record is deleted.
        Emulator.press(-5);
        assertEquals("删除存档并开始", menu.stateConfirmNewGame, menu.screenState);
        Emulator.press(-5);
        assertEquals("否", menu.stateMenu, menu.screenState);
        Emulator.press(-5);
        Emulator.press(-1);
        Emulator.press(-5);
        Emulator.frames(20);
        assertSame(Emulator.canvas.battleScreen, Emulator.canvas.screen);
        assertEquals(4, Game.current.mapIndex);
        assertEquals(1000, Game.current.player.gold);
        assertEquals(0, records("DataMode"));
        // A second restart then finds no save to continue.
        restartAtMenuItem(1);
        Emulator.press(-5);
        assertEquals("无存档", UiUtil.toastText);
    }

    @Test
    public void saveIsRefusedWhereTheCodeForbidsIt() throws Exception {
        Game game = Emulator.newGame();
        // progress 1 refuses the save, and so does saveMode 1 once progress is back to 0.
        game.progress = 1;
        save();
        assertEquals("此处不可保存", UiUtil.toastText);
        game.progress = 0;
        game.saveMode = 1;
        // toastTimer is cleared before the retry, and the menu still has 保存 under the cursor, so
        // one fire retries the save.
        UiUtil.toastTimer = 0;
        Emulator.press(-5);
        assertEquals("此处不可保存", UiUtil.toastText);
        assertEquals(0, records("DataMode"));
        game.saveMode = 0;
        Emulator.press(-5);
        assertEquals("已保存", UiUtil.toastText);
    }

    @Test
    public void shortOrEmptyRecordsLeaveTheGameAsItIs() throws Exception {
        Game game = Emulator.newGame();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The record holds only two ints, 9 then 50. loadHeroInfo takes 50 into values[1] but
        // leaves level at 1 and gold at 123, since the record ends there.
        out.writeInt(9);
        out.writeInt(50);
        GameUtil.saveRecord("HeroInfoData", bytes.toByteArray());
        game.player.gold = 123;
        Emulator.canvas.loadHeroInfo();
        assertEquals(50, game.player.values[1]);
        assertEquals("not taken back from a short record", 1, Player.level);
        assertEquals(123, game.player.gold);
        // This test saved no record in the other three stores, so their loaders keep the bag stack
        // of 2 and map index 4.
        game.bag.bagItems[0] = game.bag.createItem(9, 0, 2, 0, game.bag.selectIngredients(0));
        Emulator.canvas.loadItemBoxInfo();
        Emulator.canvas.loadItemUsedInfo();
        Emulator.canvas.loadMapInfo();
        assertEquals(2, game.bag.bagItems[0].count);
        assertEquals(4, game.mapIndex);
    }
}
