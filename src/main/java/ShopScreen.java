/*
 * Runs a herb shop screen: a 4-by-4 grid of cells whose first two rows hold items built through
 * the item manager, which the player buys with gold. onShow loads the popup images and icon strip,
 * builds herbs and selects the first cell; each paint draws the panel, the optional info box and
 * then either the quantity dialog or the toast. onKey sends keys to handleCommand, which moves the
 * selection and opens the dialog, or, while purchasing is set, to handlePurchaseKey, which changes
 * the quantity or completes the purchase. onDestroy drops the images and herbs, and drawPanel
 * reads popupImages[1] directly, so onShow must run before the screen is painted.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopScreen implements Screen {

    /**
     * Selects what paint and onKey do; only 0 is handled, so any other value draws nothing and
     * ignores every key.
     */
    private int state = 0;
    private final byte cursorMode = 0;
    /**
     * Linear, row-major cell index across pages: index 6 is row 1, column 2. It is a byte, so it
     * holds at most 127.
     */
    private byte selectedIndex = 0;
    /**
     * Scales the navigation bounds in handleCommand: with 1 page, selectedIndex runs from 0 to 15.
     */
    private int pageCount = 1;
    private boolean infoVisible = false;
    // True while the quantity dialog is open
    public boolean purchasing = false;
    // BOOLEAN WHICH SAYS WHETHER THE USER CAN AFFORD THE ITEM OR NOT
    private boolean canAfford = false;
    // Quantity amount for means of purchasing several items
    public int quantity = 1;
    /**
     * Upper end of quantity while the dialog is open, set from maxAffordable when the dialog
     * opens; quantity wraps between 1 and this value.
     */
    public int maxQuantity = 1;

    /**
     * Two rows of four items, smaller than the 4-by-4 display grid, so rows 2 and 3 show empty
     * slots and each read checks selectedRow against herbs.length first.
     */
    private Item[][] herbs = new Item[2][4];

    /**
     * Derived from selectedIndex after each move and used to index herbs.
     */
    int selectedRow = 0;
    int selectedColumn = 0;
    // In bulk mode the price is multiplied by bulkMultiplier
    public boolean bulkMode = false;

    /**
     * Copies of the canvas centre, taken once in the constructor.
     */
    int centerX;
    int centerY;

    int panelWidth;
    int panelHeight;
    int panelX;
    int panelY;

    /**
     * Size of the displayed grid and of one page, 16 cells.
     */
    int rows;
    int columns;
    int cellGapX;
    int cellGapY;

    // BLINKS LHS AND RHS QUANTITY ARROWS WHEN READY TO ADD ITEMS
    private int blinkPhase = 0;

    /**
     * Sizes popupImages and bounds the loop in releaseImages.
     */
    private int imageCount;
    private Image[] popupImages;

    /**
     * A horizontal strip of 32-pixel icons, indexed by item id in drawPanel.
     */
    private Image itemImage;

    final int maxItems = 30;
    Item[] items = new Item[maxItems];

    public int bulkMultiplier = 2;

    /**
     * Lays out a 176-by-208 panel centred on the screen: with centerX 120, panelX is 120 - 88 =
     * 32. Images are not loaded here but in onShow.
     */
    public ShopScreen() {
        centerX = GameCanvas.centerX;
        centerY = GameCanvas.centerY;

        panelWidth = 176;
        panelHeight = 208;
        panelX = centerX - (panelWidth >> 1);
        panelY = centerY - (panelHeight >> 1);

        rows = 4;
        columns = 4;

        cellGapX = 6;
        cellGapY = 6;

        blinkPhase = 0;

        imageCount = 2;

        popupImages = new Image[imageCount];
        itemImage = null;
    }

    public void onHide() {}

    /**
     * Fills herbs with shop items of kind 9, count 1 and star 0. The id passed is column +
     * row * 5, so row 1, column 2 gives 7, and id 4 is never used.
     */
    void initHerbs() {
        int herbCount = 1;
        int herbStar = 0;
        int herbKind = 9;

        for (int currentRowIndex = 0; currentRowIndex < herbs.length; currentRowIndex++) {
            for (int itemColumnIndex = 0; itemColumnIndex < 4; itemColumnIndex++) {
                int herbId = itemColumnIndex + (currentRowIndex * 5);
                // Ingredient levels are requested separately for each herb, before createItem
                // receives them.
                int[] herbLevels = Game.instance.itemManager.selectIngredients(herbStar);

                herbs[currentRowIndex][itemColumnIndex] = Game.instance.itemManager.createItem(herbKind, herbId,
                        herbCount, herbStar, herbLevels);
            }

        }
    }

    /**
     * Nulls all eight cells; after this drawPanel shows the empty-slot image in every cell.
     */
    void clearHerbs() {
        for (int currentRowIndex = 0; currentRowIndex < herbs.length; currentRowIndex++) {
            for (int itemColumnIndex = 0; itemColumnIndex < 4; itemColumnIndex++) {
                if (herbs[currentRowIndex][itemColumnIndex] != null) {
                    herbs[currentRowIndex][itemColumnIndex] = null;
                }
            }
        }
    }

    public void paint() {
        switch (state) {
            case 0:
                drawPanel();
                drawInfo();
                if (purchasing) {
                    drawPurchaseDialog(quantity);
                } else {
                    // The toast is drawn only while the quantity dialog is closed.
                    UiUtil.drawToast();
                }
                break;
        }
    }

    // Draws the panel, its buttons and the item grid
    private void drawPanel() {
        // From here on drawPanel works in panel-relative coordinates; the negative translate at
        // its end restores the origin.
        GameCanvas.graphics.translate(panelX, panelY);
        GameUtil.setColor(0x2d353e);
        GameUtil.fillRect(0, 0, panelWidth, panelHeight);

        UiUtil.drawBorderedRect(0xd2d2d2, 0x0, 0x0, 0x0, panelWidth, panelHeight);

        String header = "\u836f\u6750\u94fa";
        // The header box is sized from the measured text plus 3 pixels of padding on each side.
        int headerWidth = GameCanvas.font.stringWidth(header);
        int headerHeight = GameCanvas.fontHeight;

        int headerX = 3;
        int headerY = 3;

        int bgWidth = headerWidth + 6;
        int bgHeight = headerHeight + 6;
        int textX = headerX + 3;
        int textY = headerY + 3;

        // FIRST THE BACKGROUND OF THE HEADER IS DRAWN, AFTER THAT THE BORDER AND THEN THE CONTENT
        GameUtil.setColor(0x566575);
        GameUtil.fillRect(headerX, headerY, bgWidth, bgHeight);
        UiUtil.drawBorderedRect(0xaccfae, 0x012803, headerX, headerY, bgWidth, bgHeight);
        GameUtil.setColor(0xffffff);
        GameCanvas.graphics.drawString(header, textX, textY, 0);

        // The gold icon sits right after the header box, and the gold amount starts after the
        // icon's width.
        GameUtil.drawImage(popupImages[1], headerX+bgWidth, headerY, 0);
        GameUtil.setColor(0xfae775);
        GameCanvas.graphics.drawString(":" + Game.instance.player.gold + "\u91d1\u5e01", headerX + bgWidth + popupImages[1].getWidth(), headerY, 0);

        int listStartX = headerX;
        int listStartY = textY+headerHeight;
        int listWidth = panelWidth-6;

        // Leaves room for two text lines and margins: with fontHeight 16, 208 - 12 - 32 gives 164.
        int listHeight = panelHeight-6-6-(2*GameCanvas.fontHeight);

        String buttonText = "\u8d2d\u4e70";

        int buttonX = listStartX;
        int buttonY = listStartY+listHeight-3;
        int buttonWidth = GameCanvas.font.stringWidth(buttonText)+6;
        int buttonHeight = GameCanvas.fontHeight + 6;

        GameUtil.setColor(0x566575);
        GameUtil.fillRect(buttonX, buttonY, buttonWidth, buttonHeight);
        UiUtil.drawBorderedRect(0xaccfae, 0x012803, buttonX, buttonY, buttonWidth, buttonHeight);
        GameUtil.setColor(0xffffff);
        GameCanvas.graphics.drawString(buttonText, buttonX+3, buttonY+3, 0);

        String cancelText = "\u53d6\u6d88";
        int cancelWidth = GameCanvas.font.stringWidth(cancelText)+6;
        int cancelHeight = GameCanvas.fontHeight+6;
        // Right-aligns the cancel button with a 3-pixel margin.
        int cancelX = panelWidth - 3 - cancelWidth;
        int cancelY = listStartY+listHeight-3;

        GameUtil.setColor(0x566575);
        GameUtil.fillRect(cancelX, cancelY, cancelWidth, cancelHeight);
        UiUtil.drawBorderedRect(0xaccfae, 0x012803, cancelX, cancelY, cancelWidth, cancelHeight);
        GameUtil.setColor(0xffffff);
        GameCanvas.graphics.drawString(cancelText, cancelX+3, cancelY+3, 0);


        // Hint telling the user how to toggle the info box
        String hintText = "*\u952e:\u4fe1\u606f";
        int hintX = panelWidth/2;
        int hintY = listStartY+listHeight;
        GameUtil.setColor(0xffffff);
        GameCanvas.graphics.drawString(hintText, hintX, hintY, Graphics.HCENTER|Graphics.TOP);

        GameUtil.setColor(0x566575);
        GameUtil.fillRect(listStartX, listStartY, listWidth, listHeight);
        UiUtil.drawBorderedRect(0xaccfae, 0x012803, listStartX, listStartY, listWidth, listHeight);

        int drawFrameWidth = 32;
        int drawFrameHeight = 32;

        // The 10 pixels reserved at the right hold the scroll bar; the rest is split into columns
        // + 1 gaps. With listWidth 170, (170 - 10 - 128) / 5 = 6, and with listHeight 164, vGap =
        // (164 - 128) / 5 = 7. Integer division leaves remainders at the right and bottom.
        int hGap = (listWidth-10-(columns*drawFrameWidth))/(columns+1);
        int vGap = (listHeight-(rows*drawFrameHeight))/(rows+1);

        int stepX = drawFrameWidth+hGap;
        int stepY = drawFrameHeight+vGap;

        int drawX = listStartX+hGap;
        int drawY = listStartY+vGap;

        // DISPLAY THE ITEMS THE SELLER HAS TO OFFER
        int pageIndex = selectedIndex / (rows * columns);
        for(int row = 0; row < rows; row++){
            for(int col = 0; col < columns; col++){
                // pageRow counts rows across pages, so herbs appear only in rows 0 and 1 of page 0.
                // This also keeps herbs[row] in range.
                int pageRow = row + rows * pageIndex;
                if (pageRow < 2) {
                    if(herbs[row][col] != null) {
                        // The frame's x offset in the strip is id * 32, so id 7 draws the slice
                        // starting at pixel 224.
                        GameUtil.drawImageFrame(itemImage,drawX + col * stepX, drawY + row * stepY, drawFrameWidth, drawFrameHeight, (herbs[row][col].id*drawFrameWidth), 0, 0);
                    }else{

                        GameUtil.drawImage(popupImages[0],drawX + col * stepX, drawY + row * stepY, 0);
                    }
                } else {
                    GameUtil.drawImage(popupImages[0],drawX + col * stepX, drawY + row * stepY, 0);
                }
            }
        }

        // The highlight is 38 by 38 pixels, starting 4 pixels above and left of the cell; the row
        // is taken modulo rows, so it lands within the current page.
        if(selectedIndex != -1) {
            int selectX = drawX+((selectedIndex%columns)*stepX);
            int selectY = drawY+(((selectedIndex/columns)%rows)*stepY);
            UiUtil.drawBorderedRect(0xFFF4,0xFFF4,selectX-4,selectY-4,drawFrameWidth+6,drawFrameHeight+6);
        }

        // Scroll bar drawn in the 10-pixel right margin, from pageIndex and pageCount.
        GameCanvas.drawRoundedBox(GameCanvas.graphics, listStartX + listWidth - 13, listStartY + 3, 10, listHeight - 6, pageIndex, pageCount);

        GameCanvas.graphics.translate(-panelX, -panelY);
    }

    private void drawInfo() {
        // Only drawn while the info box is toggled on
        if (infoVisible == false) return;
        // Wide enough for 8 characters plus 10 pixels of padding.
        int boxInfoWidth = 8 * GameCanvas.charWidth + 10;
        // colors needs at least as many entries as labels.
        int boxInfoHeight = GameCanvas.fontHeight * InfoLabels.labels.length + 10;
        int boxInfoX = centerX - boxInfoWidth / 2;
        int boxInfoY = centerY - boxInfoHeight / 2;

        // Label index itemStatCount - 1, that is 3, is drawn wrapped; every other label takes one
        // line.
        int itemStatCount = 4;

        // Draw the dialog box
        GameUtil.tileImage(Game.instance.panelImages[0], boxInfoX, boxInfoY, boxInfoWidth, boxInfoHeight);
        UiUtil.drawBorderedRect(0x498f8e, 0x071715, boxInfoX, boxInfoY, boxInfoWidth, boxInfoHeight);
        // Labels come from InfoLabels, their colours from the item manager
        if (selectedRow < herbs.length && selectedColumn < herbs[0].length) {
            // Each label is placed fontHeight below the previous one, 5 pixels inside the box.
            int padding = 5;
            for (int i = 0; i < InfoLabels.labels.length; i++) {
                GameUtil.setColor(Game.instance.itemManager.colors[i]);


                if (i == (itemStatCount - 1)) {
                    int sX = boxInfoX + padding;
                    int sY = boxInfoY + padding + (i * GameCanvas.fontHeight);
                    int rightX = boxInfoX + boxInfoWidth - padding;
                    GameCanvas.drawWrappedText(Game.instance.itemManager.colors[i], InfoLabels.labels[i], sX, sY, rightX, 0);
                } else {

                    GameCanvas.graphics.drawString(InfoLabels.labels[i], boxInfoX + padding, boxInfoY + padding + i * GameCanvas.fontHeight, 0);
                }
            }
        } else {
            // Shown when selectedRow or selectedColumn points outside the herbs grid.
            GameUtil.setColor(0xffffff);
            GameCanvas.graphics.drawString("无信息", boxInfoX + 5, boxInfoY + 5, 0);

        }
    }

    // THIS GETS USED FOR RENDERING TEXT FOR THE QUANTITY DIALOG WINDOW
    private void drawPurchaseDialog(int QTY) {
        // Two lines: the title string and the current quantity.
        String[] display = { "购买数量", String.valueOf(QTY) };
        int textLineWidth = GameCanvas.font.stringWidth(display[0]);
        int textLineHeight = GameCanvas.fontHeight;

        int drawX = centerX;
        // Starting one line above centre centres the two lines: bgY is centerY - h - 5, so the
        // text sits 5 pixels inside the box.
        int drawY = centerY-textLineHeight;

        int bgWidth = textLineWidth+10;
        int bgHeight = textLineHeight*display.length+10;
        int bgX= centerX-(bgWidth/2);
        int bgY = centerY-(bgHeight/2);

        GameUtil.tileImage(Game.instance.panelImages[0], bgX, bgY, bgWidth, bgHeight);

        UiUtil.drawBorderedRect(0x498f8e,0x071715, bgX, bgY, bgWidth, bgHeight);
        GameUtil.setColor(0xffffff);
        for(int i = 0; i < display.length; i++) {
            GameCanvas.graphics.drawString(display[i], drawX, drawY+(i*textLineHeight), Graphics.HCENTER|Graphics.TOP);
        }

        int leftArrow;
        int rightArrow;

        // Cycles 0, 1, 2 on each paint, so the arrows move 0 to 2 pixels outward and back.
        blinkPhase++;
        blinkPhase %= 3;

        // With a number 12 pixels wide, the left arrow's right edge is at centerX - 11 - phase and
        // the right arrow's left edge at centerX + 11 + phase; anchor 0 draws the right arrow as
        // top-left.
        leftArrow = centerX-(GameCanvas.font.stringWidth(display[1])/2)-blinkPhase-5;
        rightArrow = centerX+(GameCanvas.font.stringWidth(display[1])/2)+blinkPhase+5;

        GameUtil.setColor(0x00ffff);
        GameCanvas.graphics.drawString("<", leftArrow, drawY+(textLineHeight),Graphics.TOP|Graphics.RIGHT);
        GameCanvas.graphics.drawString(">", rightArrow, drawY+(textLineHeight),0);

    }


    // CALLS WHEN THE GUI IS FIRST OPENED UP. LOADS ALL THE IMAGES
    public void onShow() {
        // Set while the shop is shown; onDestroy clears it.
        GameCanvas.instance.wasHidden = true;
        // Resets the selection to cell 0 and hides the info box; purchasing, quantity and bulkMode
        // keep their values.
        state = 0;
        selectedIndex = 0;

        infoVisible = false;
        canAfford = false;
        selectedRow = 0;
        selectedColumn = 0;

        // LOAD IN THE IMAGES
        loadPopupImages();
        loadItemImage();

        initHerbs();
        // Matches the item manager's selection to cell 0, where selectedIndex now points.
        Game.instance.itemManager.selectItem(herbs[0][0]);
    }

    // Load the images needed for dialog rendering
    private void loadPopupImages() {
        // Slot 0 is drawn for empty cells and slot 1 beside the header as the gold icon.
        popupImages[0] = GameUtil.loadImage("popuMenu_1");
        popupImages[1] = GameUtil.loadImage("popuMenu_17");
    }

    /**
     * Nulls the references, then asks for a collection so the memory can be reclaimed.
     */
    private void releaseImages() {
        for (int i = 0; i < imageCount; i++) {
            if (popupImages[i] != null) {
                popupImages[i] = null;
            }
        }
        GameUtil.collectGarbage();
    }

    // Loads the strip of item icons
    private void loadItemImage() {
        // Loaded only when absent, so repeated onShow calls reuse the strip until releaseItemImage
        // drops it.
        if (itemImage == null) {
            itemImage = GameUtil.loadImage("ItemImg_9");
        }
    }

    // Releases the strip of item icons
    private void releaseItemImage() {
        if (itemImage != null) {
            itemImage = null;
        }

        System.gc();
    }

    // ANY KEY PROCESSING
    public void onKey(int key) {
        // After any non-zero key, keyHeld is set below, and every further call returns here until
        // keyHeld is false again, so a held key acts only once.
        if (GameCanvas.keyHeld) return;

        switch(state) {

            case 0:
                // The star key toggles the info box
                toggleInfo(key);
                if(purchasing) {
                    // FIRST CHECK THAT WE ARE PURCHASING THEN WE RUN THE PURCHASE KEYS
                    handlePurchaseKey(key);
                } else {
                    handleCommand(key);
                }
                break;
        }
        // Key 0 leaves keyHeld unchanged.
        if(key != 0) {
            if(GameCanvas.keyHeld == false) GameCanvas.keyHeld = true;
        }

    }

    // A SUB TO TOGGLE THE INFO MENU //
    private void toggleInfo(int key) {
        switch (key) {
            case GameUtil.KEY_STAR:
                infoVisible = !infoVisible;
                break;
        }
    }

    /**
     * Moves the selection or opens the dialog. Moving right from index 3 gives 4, row 1 and column
     * 0, so moves wrap across row ends. The item manager's selection changes only for cells inside
     * herbs.
     */
    public void handleCommand(int key) {
        if(purchasing) return;
        switch(key) {
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_8:
                // With one page the bound is 16 - 4 = 12, so down works from indices 0 to 11; from
                // 11 it reaches 15.
                if(selectedIndex < ((rows*columns)*pageCount)-(columns))
                {selectedIndex+=columns;

                    selectedRow = selectedIndex/columns;
                    selectedColumn = selectedIndex%columns;
                    if(selectedRow < herbs.length) {
                        if (selectedColumn < herbs[0].length) {
                            Game.instance.itemManager.selectItem(herbs[selectedRow][selectedColumn]);
                        }
                    }
                }
                break;
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:

                // Up needs selectedIndex of at least 4, which is any row but the top one.
                if(columns-1 < selectedIndex)
                {selectedIndex-=columns;

                    selectedRow = selectedIndex/columns;
                    selectedColumn = selectedIndex%columns;

                    if(selectedRow < herbs.length) {
                        if (selectedColumn < herbs[0].length) {
                            Game.instance.itemManager.selectItem(herbs[selectedRow][selectedColumn]);
                        }
                    }
                }
                break;

            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_6:
                // Right works up to index 14, reaching 15 at most.
                if(selectedIndex < ((rows*columns)*pageCount)-1)
                {selectedIndex++;
                    selectedRow = selectedIndex/columns;
                    selectedColumn = selectedIndex%columns;
                    if(selectedRow < herbs.length) {
                        if (selectedColumn < herbs[0].length) {
                            Game.instance.itemManager.selectItem(herbs[selectedRow][selectedColumn]);
                        }
                    }
                }
                break;

            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_4:
                // Left stops at index 0.
                if(selectedIndex > 0 )
                {selectedIndex--;
                    selectedRow = selectedIndex/columns;
                    selectedColumn = selectedIndex%columns;
                    if(selectedRow < herbs.length) {
                        if (selectedColumn < herbs[0].length) {
                            Game.instance.itemManager.selectItem(herbs[selectedRow][selectedColumn]);
                        }
                    }
                }
                break;
            case GameUtil.KEY_5:
            case GameUtil.KEY_FIRE:
            case GameUtil.KEY_SOFT_LEFT:
                // Opens the dialog at quantity 1 only when one unit is affordable. Otherwise it
                // sets an 8-count toast. Cells outside herbs hold nothing to buy.
                if (selectedRow >= herbs.length) break;
                canAfford = canAfford();
                if (canAfford) {
                    quantity = 1;
                    purchasing = true;
                    // The cap comes from the single-unit price, not the bulk price.
                    maxQuantity = maxAffordable(herbs[selectedRow][selectedColumn]);
                }else{
                    UiUtil.toastTimer = UiUtil.displayFrames;
                    UiUtil.toastText = "余额不足";
                    purchasing = false;
                }

                break;
            case GameUtil.KEY_SOFT_RIGHT:
            case GameUtil.KEY_POUND:
                // Screen mode 0 leaves the shop; onDestroy then frees its images and herbs.
                Game.instance.screenMode = 0;
                bulkMode = false;

                onDestroy();

                break;
        }
    }

    /**
     * Compares gold with one unit's price, or, in bulk mode, with price times bulkMultiplier: at
     * price 40 and multiplier 2 it needs 80 gold.
     */
    public boolean canAfford(){
        if(bulkMode) {
            if (Game.instance.player.gold >= (Game.instance.itemManager.getPrice(herbs[selectedRow][selectedColumn])*bulkMultiplier))
                return true;
        }else{
            if (Game.instance.player.gold >= Game.instance.itemManager.getPrice(herbs[selectedRow][selectedColumn]))
                return true;
        }
        return false;
    }

    private int maxAffordable(Item item) {
        // Whole units the gold buys, capped at maxBuy: 250 gold at price 30 gives 8.
        int max = Game.instance.player.gold / Game.instance.itemManager.getPrice(item);
        return max >= Game.instance.itemManager.maxBuy ? Game.instance.itemManager.maxBuy : max;
    }

    // Handles the keys of the quantity dialog
    public void handlePurchaseKey(int key) {
        switch(key) {
            case GameUtil.KEY_FIRE:
            case GameUtil.KEY_SOFT_LEFT:
            case GameUtil.KEY_5:
                // Each unit is checked and paid for on its own, and isFull is asked again each
                // time: with room for 2 of 5 units, 2 are bought and the full timer is set for the
                // rest.
                for (int i = 0; i < quantity; i++) {
                    if (!bulkMode) {
                        // CHECK THE PLAYER HOLDS SPACE FOR THE ITEM
                        if(!Game.instance.itemManager.isFull(herbs[selectedRow][selectedColumn])) {
                            // A new item is built from the cell's fields, so the shop's own item
                            // never goes into the inventory.
                            Item item = Game.instance.itemManager.createItem(herbs[selectedRow][selectedColumn].kind,herbs[selectedRow][selectedColumn].id,herbs[selectedRow][selectedColumn].count,herbs[selectedRow][selectedColumn].star, herbs[selectedRow][selectedColumn].levels);
                            Game.instance.itemManager.addItem(item);
                            Game.instance.player.addGold(-Game.instance.itemManager.getPrice(item));

                            UiUtil.toastTimer = UiUtil.displayFrames;
                            UiUtil.toastText = "交易成功";
                        } else {
                            // PLAYER HAS NO SPACE FOR THIS ITEM IN THEIR INVENTORY
                            Game.inventoryFullTimer = 8;
                        }
                    }
                }
                // falls through to close the dialog

            case GameUtil.KEY_SOFT_RIGHT:
            case GameUtil.KEY_POUND:
                // Closes the dialog; reached by the cancel keys and by fall-through after a
                // purchase.
                purchasing = false;
                break;
            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_6:
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:
                // Wraps past the cap: with maxQuantity 3, quantity 3 becomes 1.
                quantity++;
                if (quantity > maxQuantity) quantity = 1;
                break;
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_4:
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_8:
                quantity--;
                // Wraps below 1: quantity 1 becomes maxQuantity.
                if (quantity < 1) quantity = maxQuantity;
                break;
        }

    }

    public void onKeyRelease(int key) {}
    public void onPointer(int code) {}



    /**
     * Clears wasHidden, drops both image sets and empties herbs; onShow reloads all of them.
     */
    public void onDestroy() {
        GameCanvas.instance.wasHidden = false;
        releaseImages();
        releaseItemImage();

        clearHerbs();
    }

}
