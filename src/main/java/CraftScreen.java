/*
 * Runs a crafting panel where the player steps through nine recipe kinds and seven tiers, sees a
 * randomly graded result item with its two materials, and spends gold and materials to make it.
 * rollRecipe fills the shared slots array that every draw and check reads, so it runs in onShow
 * and after each selection change or finished craft. Keys go through handleMenuKey, which checks
 * gold, bag space and materials before it opens the confirm dialog, and then through
 * handleConfirmKey, which starts a countdown. The countdown advances inside paint. Its last frame
 * applies the craft and shows the result panel until the next key.
 */
import javax.microedition.lcdui.Image;

public class CraftScreen implements Screen {
    /**
     * Index 0 holds the rolled result item. Indices 1 and 2 hold the two material items that
     * rollRecipe derives from it, which hasEnough checks and a craft consumes.
     */
    private Item[] slots;
    private Image materialIcons;
    private int selectedKind;
    private int kindCount;
    int originX;
    int centerY;
    int panelHeight;
    /**
     * Frames left in the crafting animation. drawProgress decrements it once per paint, and while
     * it is above zero onKey ignores every key.
     */
    private int progressTicks;
    /**
     * Only phase 0 draws anything in paint or reaches the key handlers in onKey.
     */
    private byte phase;
    private Image resultIcons;
    private int progressDuration;
    private int selectedTier;
    public boolean confirming;
    int centerX;
    private boolean showingResult;
    private boolean enoughGold;
    private final byte homePhase;
    int originY;
    /**
     * Cycles through 0, 1 and 2, advancing once per paint in drawRecipeName. drawSlots and
     * drawConfirmDialog reuse it so their arrows bounce in step.
     */
    private int blinkOffset;
    /**
     * The current answer in the confirm dialog. Every path that closes the dialog resets it to
     * true, so the dialog opens on the yes option.
     */
    private boolean confirmYes;
    int panelWidth;
    private int tierCount;

    public CraftScreen() {
        phase = 0;
        homePhase = 0;
        selectedTier = 0;
        tierCount = 7;
        selectedKind = 0;
        kindCount = 9;
        showingResult = false;
        confirming = false;
        enoughGold = false;
        confirmYes = true;
        slots = new Item[3];
        centerX = GameCanvas.centerX;
        centerY = GameCanvas.centerY;
        panelWidth = 206;
        panelHeight = 258;
        // These give the top-left corner of the 206 by 258 panel centred on the canvas: originX is
        // centerX - 103 and originY is centerY - 129.
        originX = centerX - (panelWidth >> 1);
        originY = centerY - (panelHeight >> 1);
        progressTicks = 0;
        // A craft animation lasts 20 paint calls.
        progressDuration = 20;
        blinkOffset = 0;
        resultIcons = null;
        materialIcons = null;
    }

    public void onHide() {
    }

    void rollRecipe(int kind, int tier) {
        int result_grade = 0;
        // 70% grade 2, 25% grade 3, 5% grade 4
        int roll = GameUtil.randomUpTo(100);
        // For example, a roll of 80 is not below 70 but is below 95, so the result is grade 3.
        if (roll < 70) {
            result_grade = 2;
        } else if (roll < 95) {
            result_grade = 3;
        } else if (roll < 100) {
            result_grade = 4;
        }
        // The grade feeds the bag's ingredient selection, and the levels it returns go into the
        // result item built next with a count of 1.
        int[] levels = Game.game.bag.selectIngredients(result_grade);
        slots[0] = Game.game.bag.createItem(kind, tier, 1, result_grade, levels);
        Game.game.bag.selectItem(slots[0]);
        // Both material slots are derived from the result item, so any change of kind, tier or
        // grade rebuilds all three slots together.
        slots[1] = Game.game.bag.createSlotItem(slots[0], 1);
        slots[2] = Game.game.bag.createSlotItem(slots[0], 2);
    }

    void releaseSlots() {
        int i = 0;
        // After this loop, paint must not run again until rollRecipe refills the slots.
        while (i < slots.length) {
            if (slots[i] != null) {
                slots[i] = null;
            }
            i++;
        }
    }

    public void paint() {
        switch (phase) {
            // The panel is drawn first, then the result panel and the confirm dialog over it, and
            // the toast last so it stays on top.
            case 0:
                drawPanel();
                drawResultList(slots, 0);
                if (confirming) {
                    drawConfirmDialog(confirmYes);
                }
                UiUtil.drawToast();
                return;
            default:
                return;
        }
    }

    private void drawPanel() {
        // Everything up to the matching translate at the end is drawn in panel-relative
        // coordinates. The two translates must stay paired, or all later drawing on the canvas is
        // shifted.
        GameCanvas.graphics.translate(originX, originY);
        GameUtil.setColor(2962750);
        GameUtil.fillRect(0, 0, panelWidth, panelHeight);
        UiUtil.drawBorderedRect(13816530, 0, 0, 0, panelWidth, panelHeight);
        // The box that frames the recipe name is wide enough for six characters plus 3 pixels of
        // padding on each side.
        int buttonBoxWidth = (6 * GameCanvas.charWidth) + 6;
        int lineH = GameCanvas.fontHeight;
        int textX = 3 + (buttonBoxWidth / 2);
        int textY = 3 + 3;
        GameUtil.setColor(5662069);
        GameUtil.fillRect(3, 3, buttonBoxWidth, lineH + 6);
        UiUtil.drawBorderedRect(11325358, 75779, 3, 3, buttonBoxWidth, lineH + 6);
        drawRecipeName(selectedKind, textX, textY);
        GameUtil.setColor(16443253);
        // Anchor 8 | 16 means right and top, so the price ends 3 pixels inside the panel's right
        // edge.
        GameCanvas.graphics.drawString("-" + Game.game.bag.getPrice(slots[0]) + "金", panelWidth - 3, 3 + 3, 8 | 16);
        int slotCellHeight = 32;
        int x2 = 3;
        int top = textY + lineH;
        int width = panelWidth - 6;
        // The content box fills the panel between the title row and the bottom. With a font height
        // f, it starts at y = 6 + f and is 246 - 2f tall.
        int height = panelHeight - 6 - 6 - (2 * GameCanvas.fontHeight);
        String buttonText = "合成";
        // Worked through with font height f, buttonY is 249 - f and the buttons are f + 6 tall, so
        // their bottom edge sits at 255, 3 pixels above the panel's bottom.
        int buttonY = (top + height) - 3;
        int buttonWidth = GameCanvas.font.stringWidth(buttonText) + (3 * 2);
        int buttonHeight = GameCanvas.fontHeight + (3 * 2);
        GameUtil.setColor(5662069);
        GameUtil.fillRect(x2, buttonY, buttonWidth, buttonHeight);
        UiUtil.drawBorderedRect(11325358, 75779, x2, buttonY, buttonWidth, buttonHeight);
        GameUtil.setColor(16777215);
        // MIDP graphics treats an anchor of 0 as top-left.
        GameCanvas.graphics.drawString(buttonText, x2 + 3, buttonY + 3, 0);
        String cancelText = "取消";
        int cancelButtonWidth = GameCanvas.font.stringWidth(cancelText) + (3 * 2);
        int cancelButtonHeight = GameCanvas.fontHeight + (3 * 2);
        // The cancel button is right-aligned so that its right side keeps the same 3-pixel margin
        // as the price text.
        int cancelButtonX = (panelWidth - 3) - cancelButtonWidth;
        GameUtil.setColor(5662069);
        GameUtil.fillRect(cancelButtonX, buttonY, cancelButtonWidth, cancelButtonHeight);
        UiUtil.drawBorderedRect(11325358, 75779, cancelButtonX, buttonY, cancelButtonWidth, cancelButtonHeight);
        GameUtil.setColor(16777215);
        GameCanvas.graphics.drawString(cancelText, cancelButtonX + 3, buttonY + 3, 0);
        GameUtil.setColor(5662069);
        GameUtil.fillRect(x2, top, width, height);
        UiUtil.drawBorderedRect(11325358, 75779, x2, top, width, height);
        // This leaves room for two text lines, the material names above the icons and the counts
        // below them, plus the 32-pixel icon row and 6 pixels of padding.
        int slotsHeight = (2 * lineH) + slotCellHeight + 6;
        // drawSlots dereferences all three slots, so rollRecipe must have filled them before the
        // first paint; onShow does that.
        drawSlots(x2, top, width, slotsHeight);
        drawSummary(x2 + 5 + 5, top + slotsHeight + 10, width - 10, (2 * lineH) + 10);
        // This is drawn after drawSlots so the animation's gradient bar covers the result icon.
        // Because the same call also advances the countdown, a craft progresses only while the
        // panel is being painted.
        drawProgress(x2, top, width, slotsHeight);
        int rateHeight = (2 * lineH) + 6 + 4 + 3;
        // The rate table sits flush with the bottom of the content box.
        drawSuccessRate(x2, (top + height) - rateHeight, width, rateHeight);
        GameCanvas.graphics.translate(-originX, -originY);
    }

    private void drawRecipeName(int index, int x, int y) {
        String[] recipeNames =
                {"合成剑", "合成头盔", "合成衣甲", "合成腰带", "合成裤腿", "合成鞋", "合成手套", "合成项链", "合成戒指"};
        GameUtil.setColor(16777215);
        // index must be 0..8, matching the nine names here and kindCount.
        GameCanvas.graphics.drawString(recipeNames[index], x, y, 1 | 16);
        // Advancing the offset here ties the bounce to the paint rate. Each paint moves the arrows
        // one pixel further out, and every third paint snaps them back.
        blinkOffset++;
        blinkOffset %= 3;
        int lx = (x - (GameCanvas.font.stringWidth(recipeNames[index]) / 2)) - blinkOffset;
        int rx = x + (GameCanvas.font.stringWidth(recipeNames[index]) / 2) + blinkOffset;
        GameUtil.setColor(65535);
        // The left arrow is right-anchored at the name's left edge, and the right arrow is
        // left-anchored at its right edge, each pushed outward by blinkOffset.
        GameCanvas.graphics.drawString("<", lx, y, 8 | 16);
        GameCanvas.graphics.drawString(">", rx, y, 0);
    }

    private void drawSlots(int left, int top, int width, int height) {
        UiUtil.drawBorderedRect(11325358, 75779, left, top, width, height);
        int slotW = 32;
        int slotH = 32;
        // Three 32-pixel cells sit among four equal gaps. With the content width of 200, gap is
        // (200 - 96) / 4 = 26, which puts the cells 26, 84 and 142 pixels from the left.
        int gap = (width - (slotW * 3)) / 4;
        int halfHeight = height / 2;
        int b1x = left + gap;
        int b1y = top + halfHeight - (slotH / 2);
        // Icons come from a horizontal strip where frame n starts at x = n * 32, so the item id
        // selects the frame. The result uses the strip for its kind, and the materials use the
        // shared strip.
        GameUtil.drawImageFrame(resultIcons, b1x, b1y, slotW, slotH, slots[0].id * slotW, 0, 0);
        UiUtil.drawBorderedRect(65524, 65524, b1x - 2, b1y - 2, slotW + 3, slotH + 3);
        int tx = (b1x + (slotW / 2)) - (GameCanvas.charWidth / 2);
        int ty1 = b1y - blinkOffset;
        int ty2 = b1y + slotH + blinkOffset;
        GameUtil.setColor(65535);
        // The up and down arrows around the result icon bounce with blinkOffset, matching the up
        // and down keys that change the tier.
        GameCanvas.graphics.drawString("^", tx, ty1, 4 | 32);
        GameCanvas.graphics.drawString("v", tx, ty2, 0);
        int b2x = b1x + slotW + gap;
        int b2y = b1y;
        GameUtil.drawImageFrame(materialIcons, b2x, b2y, slotW, slotH, slots[1].id * slotW, 0, 0);
        String str = Game.game.bag.getName(slots[1]);
        int stx = (b2x + (slotW / 2)) - (GameCanvas.font.stringWidth(str) / 2);
        int sty = b2y;
        int sty2 = b2y + slotH;
        GameUtil.setColor(65535);
        // Anchor 4 | 32 means left and bottom, so each material name sits just above its cell and
        // its count sits below it.
        GameCanvas.graphics.drawString(str, stx, sty, 4 | 32);
        String countStr = slots[1].count + "个";
        int ctx = (b2x + (slotW / 2)) - (GameCanvas.font.stringWidth(countStr) / 2);
        GameCanvas.graphics.drawString(countStr, ctx, sty2, 0);
        int b3x = b2x + slotW + gap;
        GameUtil.drawImageFrame(materialIcons, b3x, b2y, slotW, slotH, slots[2].id * slotW, 0, 0);
        String str2 = Game.game.bag.getName(slots[2]);
        int stx2 = (b3x + (slotW / 2)) - (GameCanvas.font.stringWidth(str2) / 2);
        GameUtil.setColor(65535);
        GameCanvas.graphics.drawString(str2, stx2, sty, 4 | 32);
        String countStr2 = slots[2].count + "个";
        int ctx2 = (b3x + (slotW / 2)) - (GameCanvas.font.stringWidth(countStr2) / 2);
        GameCanvas.graphics.drawString(countStr2, ctx2, sty2, 0);
    }

    private void drawSummary(int left, int top, int width, int height) {
        // The summary shows the result's name, then InfoLabels 1 and 2 side by side in the bag's
        // colours for those same indices.
        String str = "合成：[" + Game.game.bag.getName(slots[0]) + "]";
        GameUtil.setColor(16777215);
        GameCanvas.graphics.drawString(str, left, top, 0);
        int infoTextY = top + GameCanvas.fontHeight;
        GameUtil.setColor(Game.game.bag.colors[1]);
        GameCanvas.graphics.drawString(InfoLabels.labels[1], left - 6, infoTextY, 0);
        GameUtil.setColor(Game.game.bag.colors[2]);
        GameCanvas.graphics.drawString(InfoLabels.labels[2], left + (width / 2) + 1, infoTextY, 0);
    }

    private void drawProgress(int left, int top, int width, int height) {
        // This runs only during a craft. Each call draws one frame and counts down one tick, so
        // the animation's length is measured in paints.
        if (progressTicks > 0) {
            int b1w = 32;
            int b1h = 32;
            int gap = (width - (b1w * 3)) / 4;
            int halfHeight = height / 2;
            int b1x = left + gap;
            int b1y = top + halfHeight - (b1h / 2);
            // Brightness fades as the countdown runs, from 50 + 20 * 10 = 250 on the first frame to
            // 60 on the last.
            int brightness = 50 + (progressTicks * 10);
            GameCanvas.drawGradientBar(b1x, b1y, b1w, b1h, 0, 0, brightness / 2, brightness, brightness, 5, 1);
            int textWidth = GameCanvas.font.stringWidth("合成中...");
            int strH = GameCanvas.fontHeight;
            // These coordinates are still inside drawPanel's translate, so centring on half the
            // panel size places the message at the panel's centre.
            int textX = (panelWidth / 2) - (textWidth / 2);
            int textY2 = (panelHeight / 2) - (strH / 2);
            int textW = textWidth + 20;
            int textH = strH + 10;
            int textPanelX = textX - 10;
            int textPanelY = textY2 - 5;
            GameUtil.tileImage(Game.game.panelImages[0], textPanelX, textPanelY, textW, textH);
            UiUtil.drawBorderedRect(4820878, 464661, textPanelX, textPanelY, textW, textH);
            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.drawString("合成中...", textX, textY2, 0);
            progressTicks--;
            // The craft is applied once, on the paint that takes the counter from 1 to 0. The
            // materials are consumed, the price of slots[0] is deducted as negative gold, the item
            // is added, and the result panel opens.
            if (progressTicks == 0) {
                showingResult = true;
                Game.game.bag.consume(slots[1]);
                Game.game.bag.consume(slots[2]);
                Game.game.player.addGold(-Game.game.bag.getPrice(slots[0]));
                Game.game.bag.addItem(slots[0]);
                UiUtil.toastTimer = UiUtil.displayFrames;
                UiUtil.toastText = "合成成功！";
            }
        }
    }

    private void drawResultList(Item[] items, int index) {
        // This is drawn after drawPanel has translated back, so the panel is centred on the canvas
        // rather than on the craft panel.
        if (showingResult) {
            int c_panelW = (8 * GameCanvas.charWidth) + 10;
            // The panel is one line per label plus 10 pixels tall, and eight characters plus
            // padding wide.
            int c_panelH = GameCanvas.fontHeight * InfoLabels.labels.length + 10;
            int c_panelX = centerX - (c_panelW / 2);
            int c_panelY = centerY - (c_panelH / 2);
            int padding = 5;
            GameUtil.tileImage(Game.game.panelImages[0], c_panelX, c_panelY, c_panelW, c_panelH);
            UiUtil.drawBorderedRect(4820878, 464661, c_panelX, c_panelY, c_panelW, c_panelH);
            if (items[index] != null) {
                int i = 0;
                while (i < InfoLabels.labels.length) {
                    GameUtil.setColor(Game.game.bag.colors[i]);
                    // Label 3 goes through drawWrappedText with the panel's inner right edge as
                    // its limit. The other labels are drawn as single drawString lines.
                    if (i == 3) {
                        GameCanvas.drawWrappedText(Game.game.bag.colors[i], InfoLabels.labels[i], c_panelX + padding, c_panelY + padding + (i * GameCanvas.fontHeight), (c_panelX + c_panelW) - padding, 0);
                    } else {
                        GameCanvas.graphics.drawString(InfoLabels.labels[i], c_panelX + padding, c_panelY + padding + (i * GameCanvas.fontHeight), 0);
                    }
                    i++;
                }
                return;
            }
            // This placeholder is reached only when the slot passed in is null.
            GameUtil.setColor(16777215);
            GameCanvas.graphics.drawString("无信息", c_panelX + padding, c_panelY + padding, 0);
        }
    }

    private void drawSuccessRate(int left, int top, int width, int height) {
        UiUtil.drawBorderedRect(11325358, 75779, left, top, width, height);
        GameUtil.setColor(16777215);
        GameCanvas.graphics.drawString("合成率：", left + 5, top + 3, 0);
        int sx = left + 3;
        int sy = top + 3 + GameCanvas.fontHeight;
        // There are three equal columns inside a 3-pixel margin. A width of 200 gives (200 - 6) /
        // 3 = 64 pixels each.
        int columnWidth = (width - (3 * 2)) / 3;
        int cellHeight = (3 * 2) + GameCanvas.fontHeight + 1;
        // each row: percent, then the three colour components of its bar
        int[][] rates = {{70, 0, 75, 166}, {25, 115, 0, 166}, {5, 174, 56, 0}};

        // These percentages are fixed display values, so changing the thresholds in rollRecipe
        // does not change them.
        int i2 = 0;
        while (true) {
            int i3 = i2;
            // The loop ends by returning once all three rows are drawn.
            if (i3 >= rates.length) {
                return;
            }
            UiUtil.drawBorderedRect(11325358, 75779, sx + (i3 * columnWidth), sy, columnWidth, cellHeight);
            int drawX = sx + (i3 * columnWidth) + 3;
            int drawY = sy + 3;
            int drawWidth = columnWidth - (3 * 2);
            int rI = i3;
            GameCanvas.drawGradientBar(drawX, drawY, drawWidth, cellHeight - 5, 1, 0, rates[rI][1], rates[rI][2], rates[rI][3], 15, 1);
            GameUtil.setColor(16777215);
            // Anchor 1 | 16 centres the percentage horizontally at the top of its bar.
            GameCanvas.graphics.drawString(rates[rI][0] + "%", drawX + (drawWidth / 2), drawY, 1 | 16);
            i2 = rI + 1;
        }
    }

    private void drawConfirmDialog(boolean yes) {
        String[] lines = {"是否合成", yes ? "是" : "否"};
        int lineW = GameCanvas.font.stringWidth(lines[0]);
        int lineH = GameCanvas.fontHeight;
        int textX = centerX;
        // Starting one line above centerY makes the two lines straddle the centre.
        int textY = centerY - lineH;
        // The panel width follows the question line alone, and both lines are centred on centerX.
        int panelW = lineW + 10;
        int panelH = (lineH * lines.length) + 10;
        int panelX = centerX - (panelW / 2);
        int panelY = centerY - (panelH / 2);
        GameUtil.tileImage(Game.game.panelImages[0], panelX, panelY, panelW, panelH);
        UiUtil.drawBorderedRect(4820878, 464661, panelX, panelY, panelW, panelH);
        GameUtil.setColor(16777215);
        int i = 0;
        while (i < lines.length) {
            GameCanvas.graphics.drawString(lines[i], textX, textY + (i * lineH), 1 | 16);
            i++;
        }
        // The arrows around the answer bounce with blinkOffset and keep 5 extra pixels of
        // clearance.
        int lx = ((centerX - (GameCanvas.font.stringWidth(lines[1]) / 2)) - blinkOffset) - 5;
        int rx = (centerX + (GameCanvas.font.stringWidth(lines[1]) / 2) + blinkOffset) + 5;
        int y = textY + lineH;
        GameUtil.setColor(65535);
        GameCanvas.graphics.drawString("<", lx, y, 8 | 16);
        GameCanvas.graphics.drawString(">", rx, y, 0);
    }

    public void onShow() {
        // onShow sets wasHidden to true and onDestroy sets it back to false.
        GameCanvas.instance.wasHidden = true;
        phase = 0;
        selectedKind = 0;
        selectedTier = 0;
        showingResult = false;
        enoughGold = false;
        // paint reads the icons and slots, so the icon strip for kind 0 is loaded and a recipe is
        // rolled here, before the first frame.
        loadIcons(selectedKind);
        rollRecipe(selectedKind, selectedTier);
    }

    private void loadIcons(int index) {
        // resultIcons is always reloaded for the new index, while materialIcons is loaded once and
        // kept.
        resultIcons = GameUtil.loadImage("ItemImg_" + index);
        if (materialIcons == null) {
            materialIcons = GameUtil.loadImage("ItemImg_10");
        }
    }

    private void releaseIcons() {
        if (resultIcons != null) {
            resultIcons = null;
        }
        if (materialIcons != null) {
            materialIcons = null;
        }
        // After this, the next loadIcons call reloads both strips, because materialIcons is null
        // again.
        System.gc();
    }

    public void onKey(int key) {
        // No key is handled while the crafting countdown runs.
        if (progressTicks > 0) {
            return;
        }
        // Each press is handled once. After a non-zero key, keyHeld is set, and further keys are
        // ignored while it stays true.
        if (GameCanvas.keyHeld) {
            return;
        }
        switch (phase) {
            case 0:
                if (!showingResult) {
                    if (confirming) {
                        handleConfirmKey(key);
                    } else {
                        handleMenuKey(key);
                    }
                }
                // This runs after the handlers on every key. It acts only when the result panel
                // was already open, because neither handler sets showingResult.
                closeResult(key);
                break;
        }
        if (key != 0 && !GameCanvas.keyHeld) {
            GameCanvas.keyHeld = true;
        }
    }

    private void closeResult(int key) {
        if (key == 0 || !showingResult) {
            return;
        }
        // The guard above ensures showingResult is true here, so this line always clears it.
        showingResult = showingResult ? false : true;
        // Each dismissed result rolls a fresh grade and material set for the same kind and tier.
        rollRecipe(selectedKind, selectedTier);
    }

    public void handleMenuKey(int key) {
        if (confirming) {
            return;
        }
        switch (key) {
            case GameUtil.KEY_POUND:
            case GameUtil.KEY_SOFT_RIGHT:
                // Exit keys set screenMode to 0, then release this screen's icons and slots
                // through onDestroy.
                Game.game.screenMode = 0;
                onDestroy();
                break;
            case GameUtil.KEY_5:
            case GameUtil.KEY_FIRE:
            case GameUtil.KEY_SOFT_LEFT:
                // The checks run in order: gold, bag space, the first material, then the second
                // material. The first failure shows its toast and skips the rest, and the confirm
                // dialog opens only when all of them pass. For example, with enough gold and room
                // but too few of the second material, the toast names slots[2].
                enoughGold = canCraft(slots[0]);
                if (!enoughGold) {
                    UiUtil.toastTimer = UiUtil.displayFrames;
                    UiUtil.toastText = "余额不足";
                    confirming = false;
                    break;
                } else if (Game.game.bag.isFull(slots[0])) {
                    UiUtil.toastTimer = UiUtil.displayFrames;
                    UiUtil.toastText = "背包已满";
                    confirming = false;
                    break;
                } else if (Game.game.bag.hasEnough(slots[1])) {
                    if (Game.game.bag.hasEnough(slots[2])) {
                        confirming = true;
                        break;
                    } else {
                        UiUtil.toastTimer = UiUtil.displayFrames;
                        UiUtil.toastText =
                                Game.game.bag.getName(slots[2]) + " 不足";
                        break;
                    }

                } else {
                    UiUtil.toastTimer = UiUtil.displayFrames;
                    UiUtil.toastText = Game.game.bag.getName(slots[1]) + " 不足";
                    break;
                }

            case GameUtil.KEY_4:
            case GameUtil.KEY_LEFT:
                selectedKind--;
                // Adding kindCount before the modulo keeps the result non-negative. Stepping left
                // from 0 gives (-1 + 9) % 9 = 8.
                selectedKind = (selectedKind + kindCount) % kindCount;
                loadIcons(selectedKind);
                // A new recipe reloads its icon and starts again at tier 0.
                selectedTier = 0;
                rollRecipe(selectedKind, selectedTier);
                break;
            case GameUtil.KEY_6:
            case GameUtil.KEY_RIGHT:
                selectedKind++;
                // Stepping right from 8 gives (9 + 9) % 9 = 0.
                selectedKind = (selectedKind + kindCount) % kindCount;
                loadIcons(selectedKind);
                selectedTier = 0;
                rollRecipe(selectedKind, selectedTier);
                break;
            case GameUtil.KEY_2:
            case GameUtil.KEY_UP:
                selectedTier--;
                // Wraps across seven tiers: stepping back from 0 gives 6.
                selectedTier = (selectedTier + tierCount) % tierCount;
                rollRecipe(selectedKind, selectedTier);
                break;
            case GameUtil.KEY_8:
            case GameUtil.KEY_DOWN:
                selectedTier++;
                selectedTier = (selectedTier + tierCount) % tierCount;
                rollRecipe(selectedKind, selectedTier);
                break;
        }
    }

    public boolean canCraft(Item item) {
        // A null item can never be crafted, and gold equal to the price counts as enough.
        return item != null && Game.game.player.gold >= Game.game.bag.getPrice(item);
    }

    public void handleConfirmKey(int key) {
        switch (key) {
            case GameUtil.KEY_POUND:
            case GameUtil.KEY_SOFT_RIGHT:
                // Cancelling closes the dialog without starting a craft.
                confirmYes = true;
                confirming = false;
                break;
            case GameUtil.KEY_5:
            case GameUtil.KEY_FIRE:
            case GameUtil.KEY_SOFT_LEFT:
                // Only a yes answer starts the countdown. A no answer just closes the dialog.
                if (confirmYes) {
                    progressTicks = progressDuration;
                }
                confirming = false;
                confirmYes = true;
                break;
            case GameUtil.KEY_2:
            case GameUtil.KEY_4:
            case GameUtil.KEY_6:
            case GameUtil.KEY_8:
            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_UP:
                // Any direction key flips between yes and no, since there are only two answers.
                confirmYes = !confirmYes;
                break;
        }
    }

    public void onPointer(int code) {
    }

    public void onKeyRelease(int keyCode) {
    }

    public void onDestroy() {
        // This mirrors onShow: it clears wasHidden, then drops both icon strips and all three
        // slots.
        GameCanvas.instance.wasHidden = false;
        releaseIcons();
        releaseSlots();
    }
}
