/*
 * Runs a blacksmith shop screen: a 9 by 4 grid of items shown one 4 by 4 page at a time, a buy
 * flow with a quantity dialog, and an info popup toggled by a key. onShow resets the cursor, loads
 * images, builds the slots and tells the bag which item is selected. paint draws the shop, the
 * popup, then either the quantity dialog or the toast. onKey sends each new press to
 * handleQuantityKey while purchasing is set and to handleKeyPress otherwise, and both read the
 * shared selectedIndex, selectedRow and selectedCol. Leaving calls onDestroy, which drops images
 * and slots until onShow runs again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 铁匠铺商店界面：物品格子、购买数量选择与物品信息弹窗
 */
public class ShopMenu implements Screen {
    /**
     * Three pages of 4 by 4 give cursor indices 0 to 47, which are rows 0 to 11, while slots holds
     * rows 0 to 8. This is why later code compares rows with slots.length.
     */
    public ShopMenu() {
        this.startState = 0;
        this.pageCount = 3;
        this.buyQuantity = 1;
        this.maxQuantity = 1;
        this.slots = new Item[9][4];
        this.centerX = GameCanvas.centerX;
        this.centerY = GameCanvas.centerY;
        this.width = 176;
        this.height = 208;
        // Centring example: a centerX of 120 gives left = 120 - 88 = 32, and a centerY of 160
        // gives top = 160 - 104 = 56.
        this.left = this.centerX - (this.width >> 1);
        this.top = this.centerY - (this.height >> 1);
        this.rows = 4;
        this.cols = 4;
        this.cellGap = 6;
        this.cellPadding = 6;
        this.animFrame = 0;
        this.menuImageCount = 2;
        this.menuImages = new Image[this.menuImageCount];
        this.itemImageCount = 9;
        this.itemImages = new Image[this.itemImageCount];
        this.maxItems = 30;
        this.itemList = new Item[this.maxItems];
        this.bulkMultiplier = 2;
    }
    
    public void onHide() {
    }
    
    /**
     * Each cell is built by bag.createItem with the row, the column, a count of 1, the column
     * again and levels from selectIngredients for that column. handleQuantityKey uses the same
     * argument order to copy a slot's kind, id, count, star and levels.
     */
    void initSlots() {
        int count = 1;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 4; c++) {
                int[] levels = Game.game.bag.selectIngredients(c);
                this.slots[r][c] = Game.game.bag.createItem(r, c, count, c, levels);
            }
        }
    }
    
    void clearSlots() {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 4; c++) {
                if (this.slots[r][c] != null)
                    this.slots[r][c] = null;
            }
        }
    }
    
    /**
     * Only state 0 draws anything, and onShow sets it. drawToast counts its timer down once per
     * call, so a toast stays hidden and its timer stays paused while the quantity dialog is open.
     */
    public void paint() {
        switch (this.state) {
            case 0:
                drawShop();
                drawInfoPopup();
                if (this.purchasing)
                    drawQuantityDialog(this.buyQuantity);
                else
                    UiUtil.drawToast();
        }
    }
    
    private void drawShop() {
        // Moves the origin to the panel corner, so everything below uses panel-relative
        // coordinates. The translate back at the end must stay, or all later drawing would be
        // offset by left and top.
        GameCanvas.graphics.translate(this.left, this.top);
        GameUtil.setColor(2962750);
        GameUtil.fillRect(0, 0, this.width, this.height);
        UiUtil.drawBorderedRect(13816530, 0, 0, 0, this.width,
                this.height);
        String title = "铁匠铺";
        int titleW = GameCanvas.font.stringWidth(title);
        int fontH = GameCanvas.fontHeight;
        int boxX = 3;
        int boxY = 3;
        int boxW = titleW + 6;
        int boxH = fontH + 6;
        int textX = boxX + 3;
        int textY = boxY + 3;
        GameUtil.setColor(5662069);
        GameUtil.fillRect(boxX, boxY, boxW, boxH);
        UiUtil.drawBorderedRect(11325358, 75779, boxX, boxY, boxW, boxH);
        GameUtil.setColor(16777215);
        GameCanvas.graphics.drawString(title, textX, textY, 0);
        GameUtil.drawImage(this.menuImages[1], boxX + boxW, boxY, 0);
        GameUtil.setColor(16443253);
        GameCanvas.graphics.drawString((":" + Game.game.player.gold + "金币"), boxX
                + boxW + this.menuImages[1].getWidth(), boxY, 0);
        int slotW = 32;
        int slotH = 32;
        int gridX = boxX;
        int gridY = textY + fontH;
        int gridW = this.width - 6;
        // The grid leaves room below it for the button row and the hint line. With a 12 px font,
        // gridY = 6 + 12 = 18 and gridH = 208 - 12 - 24 = 172.
        int gridH = this.height - 6 - 6 - 2 * GameCanvas.fontHeight;
        String buyLabel = "购买";
        int btnX = gridX;
        int btnY = gridY + gridH - 3;
        int btnW = GameCanvas.font.stringWidth(buyLabel) + 6;
        int btnH = GameCanvas.fontHeight + 6;
        GameUtil.setColor(5662069);
        GameUtil.fillRect(btnX, btnY, btnW, btnH);
        UiUtil.drawBorderedRect(11325358, 75779, btnX, btnY, btnW, btnH);
        GameUtil.setColor(16777215);
        GameCanvas.graphics.drawString(buyLabel, btnX + 3, btnY + 3, 0);
        String closeLabel = "取消";
        int closeW = GameCanvas.font.stringWidth(closeLabel) + 6;
        int closeH = GameCanvas.fontHeight + 6;
        int closeX = this.width - 3 - closeW;
        int closeY = gridY + gridH - 3;
        GameUtil.setColor(5662069);
        GameUtil.fillRect(closeX, closeY, closeW, closeH);
        UiUtil.drawBorderedRect(11325358, 75779, closeX, closeY, closeW, closeH);
        GameUtil.setColor(16777215);
        GameCanvas.graphics.drawString(closeLabel, closeX + 3, closeY + 3, 0);
        String infoLabel = "*键:信息";
        int infoX = this.width / 2;
        int infoY = gridY + gridH;
        GameUtil.setColor(16777215);
        GameCanvas.graphics.drawString(infoLabel, infoX, infoY, 17);
        GameUtil.setColor(5662069);
        GameUtil.fillRect(gridX, gridY, gridW, gridH);
        UiUtil.drawBorderedRect(11325358, 75779, gridX, gridY, gridW, gridH);
        // Ten pixels are held back for the page bar, and the spare space is split into cols + 1
        // equal gaps. With gridW 170, hGap = (170 - 10 - 128) / 5 = 6. With gridH 172, vGap = (172
        // - 128) / 5 = 8. Cells then step 38 across and 40 down.
        int totalHGap = (gridW - 10) - this.cols * slotW;
        int hGap = totalHGap / (this.cols + 1);
        int totalVGap = gridH - this.rows * slotH;
        int vGap = totalVGap / (this.rows + 1);
        int startX = gridX + hGap;
        int startY = gridY + vGap;
        int stepX = slotW + hGap;
        int stepY = slotH + vGap;
        // Each page holds 16 indices. selectedIndex 20 gives page 1, which draws slot rows 4 to 7.
        int page = this.selectedIndex / (this.rows * this.cols);
        for (int r = 0; r < this.rows; r++) {
            for (int c = 0; c < this.cols; c++) {
                // Rows past the end of slots occur only on the last page, and they draw the empty
                // cell image just as null cells do.
                if ((r + this.rows * page) < this.slots.length) {
                    if (this.slots[r + this.rows * page][c] != null) {
                        // The item's kind picks one of the nine item images, and id * 32 is passed
                        // as the offset into that image, so each id steps one cell width along it.
                        GameUtil.drawImageFrame(
                                this.itemImages[this.slots[r + this.rows * page][c].kind],
                                startX + c * stepX, startY + r * stepY,
                                slotW, slotH, this.slots[r + this.rows * page][c].id * slotW,
                                0, 0);
                    } else {
                        GameUtil.drawImage(this.menuImages[0],
                                startX + c * stepX, startY + r * stepY, 0);
                    }
                } else {
                    GameUtil.drawImage(this.menuImages[0], startX + c * stepX,
                            startY + r * stepY, 0);
                }
            }
        }
        // The highlight column is selectedIndex % cols, and its row within the page is
        // selectedIndex / cols % rows. For example, index 21 gives column 1, row 1. The 38 px box
        // starts 4 px up and left of the 32 px cell.
        if (this.selectedIndex != -1) {
            UiUtil.drawBorderedRect(65524, 65524, startX + this.selectedIndex
                    % this.cols * stepX - 4, startY + this.selectedIndex
                    / this.cols % this.rows * stepY - 4, 38, 38);
        }
        GameCanvas.drawRoundedBox(GameCanvas.graphics, gridX + gridW - 13,
                gridY + 3, 10, gridH - 6, page, this.pageCount);
        GameCanvas.graphics.translate(-this.left, -this.top);
    }
    
    private void drawInfoPopup() {
        if (!this.infoVisible)
            return;
        int charsPerLine = 8;
        int boxW = charsPerLine * GameCanvas.charWidth + 10;
        int boxH = GameCanvas.fontHeight * InfoLabels.labels.length + 10;
        int boxX = this.centerX - boxW / 2;
        int boxY = this.centerY - boxH / 2;
        GameUtil.tileImage(Game.game.panelImages[0], boxX, boxY, boxW, boxH);
        UiUtil.drawBorderedRect(4820878, 464661, boxX, boxY, boxW, boxH);
        // A cursor on rows 9 to 11 shows a fallback line. Otherwise each label i is drawn in
        // bag.colors[i], so colors needs at least as many entries as there are labels.
        if (this.selectedRow >= this.slots.length
                || this.selectedCol >= this.slots[0].length) {
            GameUtil.setColor(16777215);
            GameCanvas.graphics.drawString("无信息", boxX + 5, boxY + 5, 0);
        } else {
            for (int i = 0; i < InfoLabels.labels.length; i++) {
                GameUtil.setColor(Game.game.bag.colors[i]);
                GameCanvas.graphics.drawString(InfoLabels.labels[i],
                        boxX + 5, boxY + 5 + i * GameCanvas.fontHeight, 0);
            }
        }
    }
    
    /**
     * The box width comes from the title line plus 10, and its height from two lines plus 10.
     * Anchor 0x10 | 0x1 is TOP | HCENTER, which centres both lines on centerX.
     */
    private void drawQuantityDialog(int quantity) {
        String[] lines = { "购买数量" , ("" + quantity) };
        int textW = GameCanvas.font.stringWidth(lines[0]);
        int lineH = GameCanvas.fontHeight;
        int textX = this.centerX;
        int textY = this.centerY - lineH;
        int boxW = textW + 10;
        int boxH = lineH * lines.length + 10;
        int boxX = this.centerX - boxW / 2;
        int boxY = this.centerY - boxH / 2;
        GameUtil.tileImage(Game.game.panelImages[0], boxX, boxY, boxW, boxH);
        UiUtil.drawBorderedRect(4820878, 464661, boxX, boxY, boxW, boxH);
        GameUtil.setColor(16777215);
        for (int i = 0; i < lines.length; i++)
            GameCanvas.graphics.drawString(lines[i], textX, textY + i * lineH,
                    0x10 | 0x1);
        // animFrame cycles 0, 1, 2 once per paint, which moves the arrows 5 to 7 px out from the
        // number so they pulse. For a 12 px number, the left arrow ends at centerX - 11 -
        // animFrame and the right arrow starts at centerX + 11 + animFrame.
        this.animFrame++;
        this.animFrame %= 3;
        int leftX = this.centerX - GameCanvas.font.stringWidth(lines[1]) / 2
                - this.animFrame - 5;
        int rightX = this.centerX + GameCanvas.font.stringWidth(lines[1]) / 2
                + this.animFrame + 5;
        int triY = textY + lineH;
        GameUtil.setColor(65535);
        GameCanvas.graphics.drawString("<", leftX, triY, 0x10 | 0x8);
        GameCanvas.graphics.drawString(">", rightX, triY, 0);
    }
    
    /**
     * Images load before initSlots, and slot [0][0] is selected to match selectedIndex 0. This
     * must run again after onDestroy, because onDestroy releases the images that drawShop reads.
     */
    public void onShow() {
        GameCanvas.instance.wasHidden = true;
        this.state = 0;
        this.selectedIndex = 0;
        this.infoVisible = false;
        this.canBuy = false;
        this.selectedRow = 0;
        this.selectedCol = 0;
        loadMenuImages();
        loadItemImages();
        initSlots();
        // Each navigation key makes the same selectItem call when the cursor lands on a slot row,
        // so the bag's selected item follows the cursor.
        Game.game.bag.selectItem(this.slots[0][0]);
    }
    
    private void loadMenuImages() {
        this.menuImages[0] = GameUtil.loadImage("popuMenu_1");
        this.menuImages[1] = GameUtil.loadImage("popuMenu_17");
    }
    
    /**
     * Both references are nulled before garbage collection is requested. drawShop must not run
     * again until loadMenuImages refills them.
     */
    private void releaseMenuImages() {
        for (int i = 0; i < this.menuImageCount; i++) {
            if (this.menuImages[i] != null)
                this.menuImages[i] = null;
        }
        GameUtil.collectGarbage();
    }
    
    /**
     * Only missing images are loaded. An item's kind must be below 9 to index ItemImg_0 to
     * ItemImg_8.
     */
    private void loadItemImages() {
        for (int i = 0; i < this.itemImageCount; i++) {
            if (this.itemImages[i] == null)
                this.itemImages[i] = GameUtil.loadImage("ItemImg_" + i);
        }
    }
    
    private void releaseItemImages() {
        for (int i = 0; i < this.itemImageCount; i++) {
            if (this.itemImages[i] != null)
                this.itemImages[i] = null;
        }
        System.gc();
    }
    
    /**
     * While GameCanvas.keyHeld is set, every key is ignored. After any non-zero key is handled,
     * keyHeld is set, so one press acts once until keyHeld is cleared.
     */
    public void onKey(int keyCode) {
        if (GameCanvas.keyHeld)
            return;
        switch (this.state) {
            case 0:
                // The star key toggles the popup before routing, so it works both on the grid and
                // in the dialog. purchasing is read after that, so a press that opens the dialog
                // is not also handled as a quantity key.
                handleToggleKey(keyCode);
                if (this.purchasing)
                    handleQuantityKey(keyCode);
                else
                    handleKeyPress(keyCode);
                break;
        }
        if (keyCode != 0 && !GameCanvas.keyHeld)
            GameCanvas.keyHeld = true;
    }
    
    private void handleToggleKey(int keyCode) {
        switch (keyCode) {
            case GameUtil.KEY_STAR:
                this.infoVisible = !this.infoVisible;
                break;
        }
    }
    
    public void handleKeyPress(int keyCode) {
        if (this.purchasing)
            return;
        switch (keyCode) {
            case GameUtil.KEY_POUND:
            case GameUtil.KEY_SOFT_RIGHT:
                Game.game.screenMode = 0;
                this.bulkMode = false;
                onDestroy();
                break;
            case GameUtil.KEY_5:
            case GameUtil.KEY_SOFT_LEFT:
            case GameUtil.KEY_FIRE:
                // A cursor on rows 9 to 11 has no slot, so confirm does nothing there. Otherwise
                // canAfford chooses between opening the dialog at quantity 1 and showing the
                // low-funds toast for displayFrames paints.
                if (this.selectedRow >= this.slots.length || this.selectedCol >= this.slots[0].length)
                    break;
                this.canBuy = canAfford();
                if (this.canBuy) {
                    this.buyQuantity = 1;
                    this.purchasing = true;
                    this.maxQuantity = maxAffordable(this.slots[this.selectedRow][this.selectedCol]);
                } else {
                    UiUtil.toastTimer = UiUtil.displayFrames;
                    UiUtil.toastText = "余额不足";
                    this.purchasing = false;
                }
                break;
            case GameUtil.KEY_4:
            case GameUtil.KEY_LEFT:
                // Left wraps to the end of the previous row, so index 4 becomes 3 (row 0, column
                // 3). Row and column are recomputed from selectedIndex after each move.
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                    this.selectedRow = this.selectedIndex / this.cols;
                    this.selectedCol = this.selectedIndex % this.cols;
                    if (this.selectedRow < this.slots.length && this.selectedCol < this.slots[0].length)
                        Game.game.bag.selectItem(this.slots[this.selectedRow][this.selectedCol]);
                }
                break;
            case GameUtil.KEY_6:
            case GameUtil.KEY_RIGHT:
                // The upper bound is 16 * 3 - 1 = 47. Moving from index 15 to 16 turns the page,
                // because drawShop derives the page from selectedIndex.
                if (this.selectedIndex < this.rows * this.cols * this.pageCount - 1) {
                    this.selectedIndex++;
                    this.selectedRow = this.selectedIndex / this.cols;
                    this.selectedCol = this.selectedIndex % this.cols;
                    if (this.selectedRow < this.slots.length && this.selectedCol < this.slots[0].length)
                        Game.game.bag.selectItem(this.slots[this.selectedRow][this.selectedCol]);
                }
                break;
            case GameUtil.KEY_2:
            case GameUtil.KEY_UP:
                 // Up needs an index of 4 or more, so the top row of page 0 stays put. From
                 // indices 16 to 19 it moves onto the previous page.
                 if (this.cols - 1 < this.selectedIndex) {
                    this.selectedIndex -= this.cols;
                    this.selectedRow = this.selectedIndex / this.cols;
                    this.selectedCol = this.selectedIndex % this.cols;
                    if (this.selectedRow < this.slots.length && this.selectedCol < this.slots[0].length)
                        Game.game.bag.selectItem(this.slots[this.selectedRow][this.selectedCol]);
                }
                break;
            case GameUtil.KEY_8:
            case GameUtil.KEY_DOWN:
                // Down needs an index below 48 - 4 = 44, so the last row of the last page stays
                // put.
                if (this.selectedIndex < this.rows * this.cols * this.pageCount - this.cols) {
                    this.selectedIndex += this.cols;
                    this.selectedRow = this.selectedIndex / this.cols;
                    this.selectedCol = this.selectedIndex % this.cols;
                    if (this.selectedRow < this.slots.length && this.selectedCol < this.slots[0].length)
                        Game.game.bag.selectItem(this.slots[this.selectedRow][this.selectedCol]);
                }
                break;
        }
    }
    
    /**
     * In bulkMode the gold must cover the price times bulkMultiplier. Example: with a price of 50,
     * 90 gold passes the normal check but fails the bulk one, which needs 100.
     */
    public boolean canAfford() {
        if (this.bulkMode) {
            if (Game.game.player.gold >= Game.game.bag.getPrice(this.slots[this.selectedRow][this.selectedCol])
                    * this.bulkMultiplier)
                return true;
        } else if (Game.game.player.gold >= Game.game.bag.getPrice(this.slots[this.selectedRow][this.selectedCol]))
            return true;
        return false;
    }
    
    /**
     * The result is the whole number of units the gold pays for, capped at bag.maxBuy. Example:
     * 250 gold at a price of 60 gives 4, and a maxBuy of 3 lowers it to 3.
     */
    private int maxAffordable(Item item) {
        int qty = Game.game.player.gold / Game.game.bag.getPrice(item);
        if (qty >= Game.game.bag.maxBuy)
            qty = Game.game.bag.maxBuy;
        return qty;
    }
    
    /**
     * Cancel closes the dialog without buying. The quantity wraps between 1 and maxQuantity: with
     * a maximum of 4, up from 4 gives 1 and down from 1 gives 4.
     */
    public void handleQuantityKey(int keyCode) {
        switch (keyCode) {
            case GameUtil.KEY_POUND:
            case GameUtil.KEY_SOFT_RIGHT:
                this.purchasing = false;
                break;
            case GameUtil.KEY_6:
            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:
                this.buyQuantity++;
                if (this.buyQuantity > this.maxQuantity)
                    this.buyQuantity = 1;
                break;
            case GameUtil.KEY_4:
            case GameUtil.KEY_8:
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_DOWN:
                this.buyQuantity--;
                if (this.buyQuantity < 1)
                    this.buyQuantity = this.maxQuantity;
                break;
            case GameUtil.KEY_5:
            case GameUtil.KEY_SOFT_LEFT:
            case GameUtil.KEY_FIRE:
                // Each pass buys one unit, re-checks isFull and deducts one unit's price. In
                // bulkMode the loop does nothing, yet the dialog still closes below.
                for (int i = 0; i < this.buyQuantity; i++) {
                    if (!this.bulkMode) {
                        // isFull is asked before every unit. If the bag fills part way through,
                        // the remaining units are neither added nor charged, and each refused unit
                        // sets Game.inventoryFullTimer to 8.
                        if (!Game.game.bag.isFull(this.slots[this.selectedRow][this.selectedCol])) {
                            // A new item is built from the slot's fields, so the slot stays in the
                            // grid. Its price is then taken off through a negative addGold.
                            Item item = Game.game.bag.createItem(
                                    this.slots[this.selectedRow][this.selectedCol].kind,
                                    this.slots[this.selectedRow][this.selectedCol].id,
                                    this.slots[this.selectedRow][this.selectedCol].count,
                                    this.slots[this.selectedRow][this.selectedCol].star,
                                    this.slots[this.selectedRow][this.selectedCol].levels);
                            Game.game.bag.addItem(item);
                            Game.game.player
                                    .addGold(-Game.game.bag.getPrice(item));
                            UiUtil.toastTimer = UiUtil.displayFrames;
                            UiUtil.toastText = "交易成功";
                        } else {
                            Game.inventoryFullTimer = 8;
                        }
                    }
                }
                this.purchasing = false;
                break;
        }
    }
    
    public void onPointer(int code) {
    }
    
    public void onKeyRelease(int keyCode) {
    }
    
    /**
     * This releases images and slots. The screen cannot be drawn again until onShow reloads them.
     */
    public void onDestroy() {
        GameCanvas.instance.wasHidden = false;
        releaseMenuImages();
        releaseItemImages();
        clearSlots();
    }
    
    int centerX;
    
    int centerY;
    
    int left;
    
    int top;
    
    int width;
    
    int height;
    
    int rows;
    
    int cols;
    
    int cellGap;
    
    int cellPadding;
    
    /**
     * This is a linear cursor over all pages, from 0 to 47: row = index / cols and column = index
     * % cols.
     */
    private byte selectedIndex;
    
    private int pageCount;
    
    private final byte startState;
    
    private int state;
    
    private int animFrame;
    
    private Image[] menuImages;
    
    Item[] itemList;
    
    public boolean purchasing;
    
    private boolean canBuy;
    
    private Image[] itemImages;
    
    public boolean bulkMode;
    
    private boolean infoVisible;
    
    private int menuImageCount;
    
    private byte itemImageCount;
    
    public int buyQuantity;
    
    public int maxQuantity;
    
    private Item[][] slots;
    
    final int maxItems;
    
    /**
     * selectedRow is derived from selectedIndex on each move and can reach 11, past the last slot
     * row. selectedRow and selectedCol start at 0 in onShow.
     */
    int selectedRow;
    
    int selectedCol;
    
    public int bulkMultiplier;
}
