/*
 * Opens each shop in the starting village by standing below its NPC and pressing fire, then buys,
 * crafts or sells with the arrow keys, checking gold, bag cells, toasts and the shop state fields.
 * screenMode tells which screen is open: 1 the blacksmith, 2 crafting, 3 selling through the menu,
 * 4 the herb shop and 0 the map. fillBag and material build the bag contents each case needs
 * before any key is pressed.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The blacksmith, the herb shop, crafting and selling, opened from their NPCs in 牛家村.
 */
public class ShopTest {

    /**
     * A new game with the hero just below the NPC standing at x, y.
     */
    static Game besideNpc(int x, int y) throws Exception {
        Game game = Emulator.newGame();
        // The hero stands 20 pixels below the NPC, facing up, and one frame lets the game select
        // the NPC so that fire talks to it.
        game.placePlayer(x, y + 20, 0, 0, 0, 0);
        Emulator.frame();
        return game;
    }

    static Item material(Game game, int id, int count) {
        // Kind 10 items are crafting materials, the same kind dismantling produces; id picks which
        // material.
        return game.bag.createItem(10, id, count, 0, game.bag.selectIngredients(0));
    }

    static void fillBag(Game game) {
        for (int i = 0; i < game.bag.boxSize; i++) {
            // Every cell gets a kind 7 piece, leaving no empty cell.
            game.bag.bagItems[i] = game.bag.createItem(7, 0, 1, 0, game.bag.selectIngredients(0));
        }
    }

    @Test
    public void blacksmithSellsNineKindsInFourTiers() throws Exception {
        Game game = besideNpc(400, 105);
        // Key 42 shows the info for the row under the cursor; the first row is the tier 1 sword.
        Emulator.press(-5);
        assertEquals(1, game.screenMode);
        Emulator.press(42);
        assertEquals("1阶剑", InfoLabels.labels[0]);
        Emulator.paintScreen();
        // Down eight from the first kind lands on the ninth, on the third page, and right three
        // steps its tier from 1 to 4.
        Emulator.press(-2, 8);
        assertEquals("third page, last kind", "1阶戒指", InfoLabels.labels[0]);
        Emulator.press(-4, 3);
        assertEquals("4阶戒指", InfoLabels.labels[0]);
        // Up eight returns to the sword, and left twice sets tier 2. Fire opens the quantity,
        // whose maximum is 1000 gold over a 200 price, 5.
        Emulator.press(-1, 8);
        Emulator.press(-3, 2);
        Emulator.press(-5);
        assertTrue(game.smithy.purchasing);
        assertEquals("1000 gold at 200 each", 5, game.smithy.maxQuantity);
        Emulator.paintScreen();
        // Up twice raises the quantity from 1 to 3. Buying costs 600, leaving 400 gold and three
        // tier 2 swords in cells 0 to 2.
        Emulator.press(-1, 2);
        Emulator.press(-5);
        assertEquals(400, game.player.gold);
        assertEquals("交易成功", UiUtil.toastText);
        for (int i = 0; i < 3; i++) {
            assertEquals(0, game.bag.bagItems[i].kind);
            assertEquals(1, game.bag.bagItems[i].id);
        }
        // Right twice reaches the tier 4 sword, which 400 gold cannot pay for, so no quantity
        // dialog opens.
        Emulator.press(-4, 2);
        Emulator.press(-5);
        assertFalse(game.smithy.purchasing);
        assertEquals("余额不足", UiUtil.toastText);
        // Key 35, the pound key, leaves the shop.
        Emulator.press(35);
        assertEquals(0, game.screenMode);
    }

    @Test
    public void aFullBagRefusesTheBlacksmithsPiece() throws Exception {
        Game game = besideNpc(400, 105);
        fillBag(game);
        // Fire opens the shop, fire picks the first row and fire buys one. The full bag refuses
        // it, the gold stays at 1000 and the bag-full timer starts.
        Emulator.press(-5);
        Emulator.press(-5);
        Emulator.press(-5);
        assertEquals(1000, game.player.gold);
        assertEquals(7, game.bag.bagItems[0].kind);
        assertTrue(Game.inventoryFullTimer > 0);
    }

    @Test
    public void herbShopSellsConsumablesThatStack() throws Exception {
        Game game = besideNpc(270, 365);
        Emulator.press(-5);
        assertEquals(4, game.screenMode);
        Emulator.press(-5);
        assertEquals("capped at the purchase limit", 99, game.herbShop.maxQuantity);
        // Up twice and fire buy 3; fire, right and fire buy 2 more. Both land in cell 0 as one
        // stack of 5, at 10 gold each.
        Emulator.press(-1, 2);
        Emulator.press(-5);
        Emulator.press(-5);
        Emulator.press(-4);
        Emulator.press(-5);
        assertEquals(9, game.bag.bagItems[0].kind);
        assertEquals("3 and 2 in one stack", 5, game.bag.bagItems[0].count);
        assertNull(game.bag.bagItems[1]);
        assertEquals(1000 - 5 * 10, game.player.gold);
        Emulator.paintScreen();
        Emulator.press(-2, 2);
        // The digit 5 key is sent to onKey directly and then released; on the empty row two down
        // it starts no purchase.
        Emulator.canvas.screen.onKey(53);
        Emulator.canvas.keyReleased(53);
        assertFalse("an empty row has nothing to buy", game.herbShop.purchasing);
        Emulator.press(-7);
        assertEquals(0, game.screenMode);
    }

    @Test
    public void craftingChecksGoldRoomAndMaterialsThenCrafts() throws Exception {
        Game game = besideNpc(65, 365);
        Emulator.press(-5);
        assertEquals(2, game.screenMode);
        assertEquals("1阶剑", InfoLabels.labels[0]);
        // Right and then down move from the tier 1 sword to the tier 2 helmet, kind 1 id 1.
        Emulator.press(-4);
        Emulator.press(-2);
        assertEquals("2阶头盔", InfoLabels.labels[0]);
        Emulator.paintScreen();
        // The checks run in order: gold first with 0 gold, then bag room with a full bag, then
        // materials, where 3 of material 1 are not enough without material 2.
        game.player.gold = 0;
        Emulator.press(-5);
        assertEquals("余额不足", UiUtil.toastText);
        game.player.gold = 5000;
        fillBag(game);
        Emulator.press(-5);
        assertEquals("背包已满", UiUtil.toastText);
        game.bag.bagItems = new Item[game.bag.boxSize];
        game.bag.bagItems[0] = material(game, 1, 3);
        Emulator.press(-5);
        assertEquals("衣甲材料 不足", UiUtil.toastText);
        game.bag.bagItems[5] = material(game, 2, 2);
        assertEquals(5000, game.player.gold);
        assertEquals(3, game.bag.bagItems[0].count);
        // Fire asks for confirmation and a second fire crafts. After 20 frames, 2 of material 1
        // and both of material 2 are used, the new helmet fills cell 1 with a random star from 2
        // to 4, and its price is taken from the gold.
        Emulator.press(-5);
        assertTrue(game.crafting.confirming);
        Emulator.press(-5);
        Emulator.frames(20);
        assertEquals(1, game.bag.bagItems[0].count);
        assertNull(game.bag.bagItems[5]);
        Item crafted = game.bag.bagItems[1];
        assertEquals(1, crafted.kind);
        assertEquals(1, crafted.id);
        assertTrue(crafted.star >= 2 && crafted.star <= 4);
        assertEquals(5000 - game.bag.getPrice(crafted), game.player.gold);
        assertEquals("合成成功！", UiUtil.toastText);
        Emulator.paintScreen();
    }

    @Test
    public void craftingNeedsTheFirstMaterialFirstAndNoAnswersNo() throws Exception {
        Game game = besideNpc(65, 365);
        // With nothing in the bag, the first missing material named is the sword's.
        Emulator.press(-5);
        Emulator.press(-5);
        assertEquals("剑材料 不足", UiUtil.toastText);
        game.bag.bagItems[0] = material(game, 0, 1);
        game.bag.bagItems[1] = material(game, 1, 1);
        // With one of each material, fire asks to confirm, and down and fire answer no. After 20
        // frames the gold, the materials and cell 2 are untouched.
        Emulator.press(-5);
        Emulator.press(-2);
        Emulator.press(-5);
        assertFalse(game.crafting.confirming);
        Emulator.frames(20);
        assertEquals(1000, game.player.gold);
        assertNotNull(game.bag.bagItems[0]);
        assertNull(game.bag.bagItems[2]);
    }

    @Test
    public void theGrocerBuysFromTheBagAtTheMarketRate() throws Exception {
        Game game = besideNpc(270, 365);
        // Five of the kind 9 id 2 consumable. Key 42 beside the grocer opens the menu on the bag
        // tab in selling mode, screenMode 3.
        game.bag.bagItems[0] = game.bag.createItem(9, 2, 5, 0, game.bag.selectIngredients(0));
        Emulator.press(42);
        assertTrue(game.menuOpen);
        assertEquals(3, game.screenMode);
        assertEquals(2, game.menu.tabIndex);
        // Fire on the stack opens a quantity of up to its count, 5. After left, fire sells all
        // five at 15 each, half of 30.
        Emulator.press(-5);
        assertTrue(game.menu.qtyMode);
        assertEquals(5, game.menu.maxQty);
        Emulator.paintScreen();
        Emulator.press(-3);
        Emulator.press(-5);
        assertEquals("5 at 30 * 50%", 1000 + 5 * 15, game.player.gold);
        assertNull(game.bag.bagItems[0]);
        Emulator.press(-7);
        assertFalse(game.menuOpen);
        assertEquals(0, game.screenMode);
    }
}
