/*
 * Opens the in-game menu on a fresh game and steers it with the arrows, fire (-5) and the soft
 * keys (-6 left, -7 right), checking the menu state, the bag, the equipment slots and the player's
 * stats after each action. Items are built with ItemManager.createItem and put straight into
 * bagItems or equipSlots, so each test controls which cell the cursor meets. Random draws during
 * dismantling are pinned through GameUtil.random and the static roll field. The tabs run right
 * from 0, equipment, through stats, bag, skills, sword spirits and tasks, to the system page at 6.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The in-game menu as Game opens it with the soft keys: equipment, stats, bag, skills, sword
 * spirits, tasks and the system page.
 */
public class MenuTest {

    /**
     * The right soft key opens the menu on tab 0; the assertion ends the test early if it did not
     * open.
     */
    static Game openMenu() throws Exception {
        Game game = Emulator.newGame();
        Emulator.press(-7);
        assertTrue(game.menuOpen);
        return game;
    }

    /**
     * Builds one piece of the given kind and tier with count 1, star 0 and the ingredients for
     * star 0, without adding it to the bag.
     */
    static Item piece(Game game, int kind, int tier) {
        return game.bag.createItem(kind, tier, 1, 0, game.bag.selectIngredients(0));
    }

    /**
     * From the tab strip into the bag with the cursor on cell.
     */
    static void toBagCell(Game game, int cell) {
        // Two presses of right move from equipment to the bag, fire enters the grid, and each
        // further right moves the cursor one cell, so the cursor reaches cell counting from cell
        // 0.
        Emulator.press(-4, 2);
        Emulator.press(-5);
        Emulator.press(-4, cell);
        assertEquals(game.menu.STATE_ITEM, game.menu.menuState);
    }

    @Test
    public void equipmentTabShowsInfoAndUnequipsIntoTheBag() throws Exception {
        Game game = openMenu();
        // Wearing a kind 1 piece and refreshing the stats makes its defense part of
        // player.defense, so removing it must lower defense by exactly 1.
        game.bag.equipSlots[1] = piece(game, 1, 0);
        game.player.refreshStats();
        int defense = game.player.defense;
        Emulator.press(-5);
        // Key 42, the star key, shows the item info; its first label is the worn piece's name.
        Emulator.press(42);
        assertEquals(game.bag.getName(game.bag.equipSlots[1]), InfoLabels.labels[0]);
        Emulator.paintScreen();
        Emulator.press(-5);
        assertEquals("卸下/取消", 14, game.menu.menuState);
        Emulator.paintScreen();
        // Confirming moves the piece into the first bag cell, and the stats are recomputed.
        Emulator.press(-5);
        assertNull(game.bag.equipSlots[1]);
        assertEquals(1, game.bag.bagItems[0].kind);
        assertEquals(defense - 1, game.player.defense);
        // The slot is empty now, so fire jumps to the bag tab instead of opening a choice.
        Emulator.press(-5);
        assertEquals("an empty cell jumps to the bag", 2, game.menu.tabIndex);
        assertEquals(game.menu.STATE_ITEM, game.menu.menuState);
    }

    @Test
    public void consumablesStackAndAFullBagKeepsThePieceWorn() throws Exception {
        Game game = openMenu();
        ItemManager bag = game.bag;
        // Two kind 9 id 1 stacks of 3 and 4 merge into one cell of 7, while id 2 takes the next
        // cell, so stacking needs the same id.
        bag.addItem(bag.createItem(9, 1, 3, 0, bag.selectIngredients(0)));
        bag.addItem(bag.createItem(9, 1, 4, 0, bag.selectIngredients(0)));
        bag.addItem(bag.createItem(9, 2, 1, 0, bag.selectIngredients(0)));
        assertEquals(7, bag.bagItems[0].count);
        assertEquals(2, bag.bagItems[1].id);
        // Cells 2 up to boxSize are filled with single pieces, leaving no empty cell.
        for (int i = 2; i < bag.boxSize; i++) {
            bag.addItem(piece(game, 3, 0));
        }
        assertFalse("a stack still has room", bag.isFull(bag.createItem(9, 1, 1, 0, bag.selectIngredients(0))));
        Item extra = piece(game, 3, 0);
        assertTrue(bag.isFull(extra));
        bag.equipSlots[1] = piece(game, 1, 0);
        // Three fires enter the equipment tab and confirm unequipping. With the bag full, the game
        // sets keepItem and leaves the piece in its slot.
        Emulator.press(-5);
        Emulator.press(-5);
        Emulator.press(-5);
        assertTrue(game.keepItem);
        assertNotNull("nowhere to put it", bag.equipSlots[1]);
        assertEquals("the bag-full notice shows, one frame counted", 7, Game.inventoryFullTimer);
    }

    @Test
    public void statsTabSpendsHerbsOnThePlusButtons() throws Exception {
        Game game = openMenu();
        // Right moves to the stats tab; fire there does nothing while herbs is 0.
        Emulator.press(-4);
        Emulator.press(-5);
        assertEquals("no herbs, no entry", 0, game.menu.menuState);
        game.player.herbs = 2;
        int attack = game.player.attack;
        int defense = game.player.defense;
        // With 2 herbs, fire enters the plus buttons and the next fire spends one on attack. Down
        // then moves to the defense button, and fire spends the second herb. At 0 herbs the menu
        // falls back to the tab strip.
        Emulator.press(-5);
        Emulator.paintScreen();
        Emulator.press(-5);
        Emulator.press(-2);
        Emulator.press(-5);
        assertEquals(attack + 1, game.player.attack);
        assertEquals(defense + 1, game.player.defense);
        assertEquals(0, game.player.herbs);
        assertEquals("back to the tabs when the herbs run out", 0, game.menu.menuState);
    }

    @Test
    public void usingEquipmentWearsItAndReturnsThePieceWornBefore() throws Exception {
        Game game = openMenu();
        // Both pieces are kind 0, but the new one has star 3 and matching ingredients, which adds
        // 4 to the base attack of 10 and sets weaponPower to 4.
        Item old = piece(game, 0, 0);
        Item sword = piece(game, 0, 0);
        sword.star = 3;
        sword.levels = game.bag.selectIngredients(3);
        game.bag.equipSlots[0] = old;
        game.bag.bagItems[0] = sword;
        // Fire opens the choices for cell 0 and fire again uses the piece: the sword and the old
        // piece swap places, and the menu returns to the equipment tab.
        toBagCell(game, 0);
        Emulator.press(-5);
        Emulator.press(-5);
        assertSame(sword, game.bag.equipSlots[0]);
        assertSame(old, game.bag.bagItems[0]);
        assertEquals(0, game.menu.tabIndex);
        assertEquals(10 + 4, game.player.attack);
        assertEquals(4, game.player.weaponPower);
    }

    @Test
    public void usingAConsumableAppliesItAndLowersItsCount() throws Exception {
        Game game = openMenu();
        // A kind 9 id 2 stack of 2. Using one raises herbs by one and leaves a count of 1; using
        // the last empties the cell, and the menu stays in the bag grid.
        game.bag.addItem(game.bag.createItem(9, 2, 2, 0, game.bag.selectIngredients(0)));
        toBagCell(game, 0);
        Emulator.press(-5);
        Emulator.paintScreen();
        Emulator.press(-5);
        assertEquals(1, game.player.herbs);
        assertEquals(1, game.bag.bagItems[0].count);
        Emulator.press(-5);
        Emulator.press(-5);
        assertNull(game.bag.bagItems[0]);
        assertEquals(game.menu.STATE_ITEM, game.menu.menuState);
    }

    /**
     * Read by the anonymous Random below, whose nextInt returns it, so each dismantle call sets
     * the draw before pressing any key.
     */
    static int roll;

    /**
     * Dismantles the bag cell under the cursor, with every random draw giving draw.
     */
    static void dismantle(int draw) {
        roll = draw;
        // Fire opens the choices, down selects dismantling, and fire confirms; six frames then run
        // before the checks.
        Emulator.press(-5);
        Emulator.press(-2);
        Emulator.press(-5);
        Emulator.frames(6);
    }

    @Test
    public void dismantlingGivesAMaterialOrFailsAndOnlyEquipmentSplits() throws Exception {
        Game game = openMenu();
        // Only the no-argument nextInt is overridden, so other Random methods keep their usual
        // behaviour.
        GameUtil.random = new java.util.Random() {
            public int nextInt() {
                return roll;
            }
        };
        // Cell 0 holds a kind 5 piece, cell 1 a kind 6 piece and cell 2 a consumable, so stepping
        // right meets each case in turn.
        game.bag.bagItems[0] = piece(game, 5, 1);
        game.bag.bagItems[1] = piece(game, 6, 0);
        game.bag.bagItems[2] = game.bag.createItem(9, 0, 1, 0, game.bag.selectIngredients(0));
        toBagCell(game, 0);
        // With a draw of -1, the kind 5 piece becomes a material, kind 10 with id 5, in the same
        // cell.
        dismantle(-1);
        assertEquals(10, game.bag.bagItems[0].kind);
        assertEquals(5, game.bag.bagItems[0].id);
        assertEquals("获得 鞋材料", UiUtil.toastText);
        Emulator.press(-4);
        // A draw of 0 fails, and the piece is lost.
        dismantle(0);
        assertNull(game.bag.bagItems[1]);
        assertEquals("分解失败", UiUtil.toastText);
        Emulator.press(-4);
        // A consumable cannot be dismantled, whatever the draw, and it stays in its cell.
        dismantle(0);
        assertEquals("不可分解", UiUtil.toastText);
        assertNotNull(game.bag.bagItems[2]);
        Emulator.press(-5);
        // Down twice reaches the third choice, discarding, which does remove the consumable.
        Emulator.press(-2, 2);
        Emulator.press(-5);
        assertNull("丢弃", game.bag.bagItems[2]);
    }

    @Test
    public void aPieceAboveTheHerosLevelIsTooHeavy() throws Exception {
        Game game = openMenu();
        // Cell 20 lies on the second page, so pageNo follows the cursor there. Using a tier 1 kind
        // 2 piece on a new hero shows the heavy toast and sets tipType 2.
        game.bag.bagItems[20] = piece(game, 2, 1);
        toBagCell(game, 20);
        assertEquals(2, game.menu.pageNo);
        Emulator.paintScreen();
        Emulator.press(-5);
        Emulator.press(-5);
        assertEquals("好沉啊！", UiUtil.toastText);
        assertEquals(2, game.player.tipType);
        Emulator.paintScreen();
    }

    @Test
    public void skillSpiritAndTaskTabsOpenTheirEntries() throws Exception {
        Game game = openMenu();
        // Right three times reaches the skills tab; inside it, one right leaves skillCursor at 2.
        Emulator.press(-4, 3);
        Emulator.press(-5);
        Emulator.press(-4);
        assertEquals(2, game.menu.skillCursor);
        Emulator.paintScreen();
        // The right soft key backs out to the tabs before each move right. In spirits, tab 4, down
        // four and fire open spirit 4's detail. In tasks, tab 5, two fires open the task detail,
        // state 7.
        Emulator.press(-7);
        Emulator.press(-4);
        Emulator.press(-5);
        Emulator.press(-2, 4);
        Emulator.press(-5);
        assertEquals(4, game.menu.spiritCursor);
        assertTrue(game.menu.detailOpen);
        Emulator.paintScreen();
        Emulator.press(-7);
        Emulator.press(-4);
        Emulator.press(-5);
        Emulator.press(-5);
        assertEquals("task detail", 7, game.menu.menuState);
        Emulator.paintScreen();
        // With the starting skillPower and 3 as the second argument, skillDamage gives 44.
        assertEquals(44, game.player.skillDamage(game.player.skillPower, 3));
    }

    @Test
    public void systemPageContinuesTogglesSoundAndTurnsHelpPages() throws Exception {
        Game game = Emulator.newGame();
        // The left soft key opens the menu straight on the system page, tab 6. Its rows run 继续 at
        // 0, save at 1, sound at 2 and help at 3, so down two and fire open sound, where down
        // switches soundMode to 1.
        Emulator.press(-6);
        assertTrue(game.menuOpen);
        assertEquals(6, game.menu.tabIndex);
        Emulator.paintScreen();
        Emulator.press(-2, 2);
        Emulator.press(-5);
        Emulator.press(-2);
        assertEquals(1, Emulator.canvas.soundMode);
        Emulator.press(-7);
        Emulator.press(-2);
        // Back out, move down to help and fire; right then turns to help page 1.
        Emulator.press(-5);
        Emulator.press(-4);
        assertEquals(1, game.menu.helpPage);
        Emulator.paintScreen();
        Emulator.press(-7);
        // Up three from help returns to row 0, 继续, and fire there closes the menu.
        Emulator.press(-1, 3);
        Emulator.press(-5);
        assertFalse("继续 closes", game.menuOpen);
    }

    @Test
    public void systemPageReturnsToTheTitleOrExits() throws Exception {
        Game game = Emulator.newGame();
        Emulator.press(-6);
        // Row 5 opens a confirmation. The right soft key cancels back to state 10, the system
        // page; fire and then the left soft key confirm, which stops the loop.
        Emulator.press(-2, 5);
        Emulator.press(-5);
        Emulator.paintScreen();
        Emulator.press(-7);
        assertEquals("back on the system page", 10, game.menu.menuState);
        Emulator.press(-5);
        Emulator.press(-6);
        assertFalse(Emulator.canvas.running);
        // running is set back so that row 4 can be tried; its confirmation shows the title's main
        // menu (state 1) and clears the monsters.
        Emulator.canvas.running = true;
        Emulator.press(-7);
        Emulator.press(-1);
        Emulator.press(-5);
        Emulator.press(-6);
        assertSame(Emulator.canvas.mainMenuScreen, Emulator.canvas.screen);
        assertEquals(1, Emulator.canvas.mainMenuScreen.screenState);
        assertEquals(0, game.monsters.count);
    }
}
