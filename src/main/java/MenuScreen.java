/*
 * Runs a tabbed pause menu: onShow loads the image caches and picks the starting tab, onKey sends
 * each key press to one handler chosen by menuState, and paint redraws the current tab every frame
 * from the same cursor fields. The handlers change menuState, tabIndex and the cursors, and they
 * act on Game.current's bag, player and task data. The draw methods mostly only read that state.
 * The exceptions are drawSplitting, which counts splitTimer down and settles a dismantle, and
 * drawBars, which moves the sparkle bars a step each frame. The draw methods index iconImages and
 * itemImages, so onShow must run before paint, and onDestroy empties both arrays when the menu
 * closes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pause menu with six tabs plus a settings page. Each key press goes to one handler chosen by
 * menuState, and paint picks what to draw from tabIndex and menuState. Images load when the menu
 * opens and are dropped again in onDestroy.
 */
public class MenuScreen implements Screen {

    // Menu states and cursors
    public boolean inSubMenu = false;
    /**
     * pageNo is 1-based for the scrollbars, except that resetCursor(STATE_SKILLS) sets it to 0.
     * pageCount is rewritten by resetCursor and by onKey for each state.
     */
    public int pageNo = 1;
    public int pageCount = 0;

    /**
     * Herb option under the highlight, 0-3 while in STATE_HERB, or -1 for none. drawStatsPanel
     * adds 2 to it to find the highlighted stat row.
     */
    public int herbCursor = -1;
    /**
     * handleListKey wraps this over five values, 0-4, and resetCursor(STATE_SKILL) puts it back to
     * 0.
     */
    public int menuCursor = 0;
    /**
     * Index into Game.current.bag.bagItems, counted across pages, or -1 for none. With 16 cells
     * per page, index 17 sits on page 2 in row 0, column 1.
     */
    public int bagCursor = -1;
    /**
     * Row of slotLayout (0-8), not an equip index; slotLayout[equipCursor][2] turns it into the
     * equipSlots index. A value of -1 hides the cursor frame and the info box in drawEquipPanel.
     */
    public int equipCursor = -1;
    /**
     * Action row 0-3. Its order matches the labels in drawActionMenu: use, dismantle, discard,
     * cancel.
     */
    private int actionCursor = 0;
    /**
     * 0 confirms the unequip and 1 cancels. resetCursor(STATE_UNEQUIP_CONFIRM) returns it to 0
     * after each choice.
     */
    public int confirmCursor = 0;
    /**
     * Row 0-5 of taskSlots shown in the task list and the detail view, or -1 after leaving the
     * task tab.
     */
    public int taskCursor = -1;
    /**
     * Settings row 0-5, matching the six frames of iconImages[14] and the cases in
     * handleSystemKey.
     */
    public int systemCursor = -1;

    /**
     * Holds one of the STATE_ values.
     */
    public byte menuState = 0;

    /**
     * No state has the value 8 or 9, so a menuState holding either one reaches onKey's default
     * case and every key is ignored.
     */
    private final byte STATE_NONE = 0;
    private final byte STATE_HERB = 1;
    public final byte STATE_SKILL = 2;
    public final byte STATE_ITEM = 3;
    private final byte STATE_ITEM_ACTION = 4;
    private final byte STATE_SKILLS = 5;
    private final byte STATE_TASK_LIST = 6;
    private final byte STATE_TASK_DETAIL = 7;
    private final byte STATE_SYSTEM = 10;
    private final byte STATE_EQUIP = 11;
    private final byte STATE_HELP = 12;
    private final byte STATE_SOUND = 13;
    private final byte STATE_UNEQUIP_CONFIRM = 14;
    private final byte STATE_SPIRITS = 15;
    private final byte STATE_RETURN_TO_TITLE = 16;
    final byte STATE_EXIT_DIALOG = 17;

    /**
     * handleMainKey keeps this within 0-5. Only onShow, with inSubMenu set, puts it at 6, which
     * paint draws as the settings page.
     */
    public byte tabIndex = 0;

    private final byte DIR_NONE = 0;
    private final byte DIR_UP = 1;
    public final byte DIR_DOWN = 2;
    private final byte DIR_LEFT = 3;
    private final byte DIR_RIGHT = 4;
    private final byte DIR_ALT = 5;
    private final byte DIR_LAST = 6;
    /**
     * Only takes effect when Game.current.screenMode is 3. In that mode handleItemKey passes keys
     * to handleQtyKey, and paint overlays drawMarketBox.
     */
    public boolean qtyMode = false;
    /**
     * Ranges over 1..maxQty and wraps at both ends in handleQtyKey.
     */
    public int qty = 1;
    /**
     * Set to the count of the selected stack when quantity mode opens, so no more can be sold than
     * the stack holds.
     */
    public int maxQty = 1;

    /**
     * Percentage applied to getPrice, with integer division per item. At the default of 1, a
     * price of 250 pays 250*1/100 = 2 gold.
     */
    public int marketRate = 1;
    /**
     * One slot per image: popuMenu_0 through popuMenu_22, except index 21, which loadIcons fills
     * from face26.
     */
    private byte iconCount = 23;
    private Image[] iconImages = new Image[iconCount];
    /**
     * Indexed by Item.kind, so kind must stay within 0-11 wherever it is drawn.
     */
    private byte itemImageCount = 12;
    private Image[] itemImages = new Image[itemImageCount];
    /**
     * 4 x 4 gives 16 bag cells per page. handleItemKey uses gridRows * gridCols * pageCount as the
     * last reachable cell, 32 with two pages.
     */
    private int gridRows = 4;
    private int gridCols = 4;
    /**
     * Cleared whenever the equipment or bag panel is entered or left. While it is false,
     * drawItemInfo returns at once.
     */
    private boolean showInfo = false;

    /**
     * Written before the keyHeld check, so it holds the newest key even when the handlers skip it.
     */
    int lastKey=0;
    /**
     * Only tabs 0 and 1 have names; the other tabs are compared with the literals 2-6 throughout.
     */
    static final int TAB_EQUIP = 0; static final int TAB_STATS = 1;

    /**
     * Starts at 0 as an int field. Values 0 and 1 select the two layouts in drawConfirmExit and
     * the two branches in handleDialogKey.
     */
    int dialogButton;
    /**
     * Each row is {x, y, equip index} for one equipment cell. x and y are offsets from panelX and
     * panelY; drawEquipPanel adds the 18-pixel header to y. The third column lists 0-8 exactly
     * once, and handleItemActionKey relies on that to find a single matching cell.
     */
    int[][] slotLayout = {
            {8, 6, 1},
            {8, 38, 2},
            {8, 70, 6},
            {40, 70, 4},
            {72, 70, 5},
            {104, 70, 0},
            {136, 70, 8},
            {136, 38, 3},
            {136, 6, 7}
    };

    /**
     * Cell 0-3 of the 2 x 2 skill grid, or -1. Cells 0 and 1 form the left column, top to bottom,
     * and 2 and 3 the right column.
     */
    int skillCursor = -1;
    /**
     * Entry 0-8 of spiritTable, or -1. drawSpiritList shows page spiritCursor / 3.
     */
    int spiritCursor = -1;
    /**
     * Toggled by confirm in handleSpiritKey and cleared on every cursor move, so the detail box
     * only shows for the row it was opened on.
     */
    boolean detailOpen = false;

    /**
     * Indexed by task id, in the same order as taskDescs and taskState. taskSlots holds these ids
     * and not display rows.
     */
    private String[] taskNames = {
            "\u9001\u7cbd\u5b50", "\u56de\u5bb6", "\u9003\u79bb\u725b\u5bb6\u6751", "\u542f\u7a0b",
            "\u5076\u9047\u4e0e\u8131\u9003", "\u6781\u9876\u96ea\u83b2", "\u4e07\u5e74\u5bd2\u51b0",
            "\u8d4e\u56de\u7389\u4f69", "\u6c47\u5408", "\u8361\u5bc7\u5927\u4f1a", "\u8d4c\u7ea6\u4e00",
            "\u8d4c\u7ea6\u4e8c", "\u53e4\u4ee3\u9675\u5893", "\u9b54\u8840\u8bc5\u5492",
            "\u89e3\u9664\u5c01\u5370", "\u81f3\u9633\u4e4b\u7269--\u8d64\u91d1",
            "\u81f3\u9633\u4e4b\u7269--\u9f99\u9cde", "\u585e\u5916\u8d74\u7ea6"
    };
    private String[] taskDescs = {
            "\u5c06\u7cbd\u5b50\u9001\u7ed9\u59d1\u82cf\u57ce\u7684\u5b59\u7237\u7237\u3002\u8fd9\u662f\u4ed6\u6700\u7231\u5403\u7684\u4e1c\u897f\u4e86\u3002$\u4efb\u52a1\u5956\u52b1\uff1a\u5e03\u5934\u5dfe*1\uff0c\u7c97\u5e03\u8863*1\uff0c\u91d1\u521b\u836f*2;",
            "\u5929\u8272\u4e0d\u65e9\u4e86\uff0c\u8d76\u5feb\u56de\u5bb6\u7761\u89c9\u4e86\u3002",
            "\u5e26\u7740\u7389\u4f69\u53bb\u627e\u5b59\u7237\u7237\u3002",
            "\u524d\u5f80\u4e34\u5b89\u627e\u798f\u4f2f\uff0c\u53ea\u6709\u67e5\u5230\u300a\u6b66\u7a46\u9057\u4e66\u300b\u4e0b\u843d\u624d\u80fd\u6709\u671b\u62a5\u4ec7\u3002",
            "\u5e2e\u52a9\u5c11\u5973\u6446\u8131\u5f3a\u76d7\u8ffd\u8d76\u3002",
            "\u5e2e\u52a9\u5c11\u5973\u91c7\u6781\u9876\u96ea\u83b2\u3002\u636e\u8bf4\u8fd9\u79cd\u96ea\u83b2\u53ef\u4ee5\u5728\u5357\u65b9\u98de\u6765\u5cf0\u7684\u5c71\u9876\u627e\u5230\u3002",
            "\u5c11\u5973\u8981\u5cb3\u742a\u627e\u5230\u4e07\u5e74\u5bd2\u51b0\u3002\u636e\u8bf4\u5728\u585e\u5916\u91d1\u5175\u5c06\u9886\u624b\u4e2d\u5c31\u6709\u4e00\u5757\u3002",
            "\u53bb\u4e34\u5b89\u57ce-\u4e1c\u6e56\u627e\u5c11\u5973\u8d4e\u56de\u7389\u4f69\u3002",
            "\u4e0b\u6708\u521d\u4e94\uff0c\u5e26\u7740\u7389\u4f69\u6765\u725b\u5bb6\u6751\u5357\u627e\u798f\u4f2f\u3002",
            "\u4e34\u5b89\u6210\u5916\u7684\u8d3c\u5bc7\u4f3c\u4e4e\u548c\u91d1\u5175\u6709\u4e9b\u5173\u7cfb\uff0c\u5cb3\u742a\u6253\u7b97\u5148\u53bb\u627e\u4e34\u5b89\u57ce-\u95f9\u5e02\u4e2d\u7684\u5b98\u5175\u8be2\u95ee\u5173\u4e8e\u8361\u5bc7\u5927\u4f1a\u7684\u6d88\u606f\u3002",
            "\u4e0e\u6797\u6708\u513f\u6bd4\u8d5b\u6349\u62ff\u8d3c\u5bc7\u9996\u9886\u96f7\u8001\u864e\u3002\u96f7\u8001\u864e\u5c31\u5728\u6697\u6cbc\u8d3c\u7a74\u4e2d\u3002",
            "\u56de\u57ce\u5c06\u96f7\u8001\u864e\u7684\u9996\u7ea7\u4ea4\u7ed9\u57ce\u6c60\u5b88\u5907\u5b98\u3002",
            "\u300a\u6b66\u7a46\u9057\u4e66\u300b\u5c31\u85cf\u5728\u8fd9\u53e4\u4ee3\u9675\u5893\u6700\u4e0b\u5c42\uff0c\u5cb3\u742a\u8981\u5c06\u5176\u53d6\u51fa\u3002",
            "\u300a\u6b66\u7a46\u9057\u4e66\u300b\u88ab\u4e00\u5c42\u9ed1\u5149\u8986\u76d6\u4f4f\u4e86\uff0c\u53bb\u95ee\u95ee\u798f\u4f2f\u5427\u3002",
            "\u627e\u5230\u8d64\u91d1\u548c\u9f99\u9cde\u8fd9\u4e24\u4ef6\u81f3\u9633\u4e4b\u7269\u540e\uff0c\u5230\u725b\u5bb6\u6751\u5357\u8ba9\u798f\u4f2f\u89e3\u5c01\u3002",
            "\u300a\u6b66\u7a46\u9057\u4e66\u300b\u88ab\u9b54\u8840\u8bc5\u5492\u5c01\u5370\uff0c\u5fc5\u987b\u8981\u627e\u5230\u8d64\u91d1\u4e0e\u9f99\u9cde\u624d\u80fd\u89e3\u9664\u5c01\u5370\u3002\u201c\u8d64\u91d1\u77ff\u201d\u5728\u59d1\u82cf\u96ea\u5c71\u7194\u5ca9\u6d1e\u7a9f\u4e2d\u6216\u8bb8\u4f1a\u627e\u5230\u3002",
            "\u300a\u6b66\u7a46\u9057\u4e66\u300b\u88ab\u9b54\u8840\u8bc5\u5492\u5c01\u5370\uff0c\u5fc5\u987b\u8981\u627e\u5230\u8d64\u91d1\u4e0e\u9f99\u9cde\u624d\u80fd\u89e3\u9664\u5c01\u5370\u3002\u201c\u9f99\u9cde\u201d\u5c31\u8981\u770b\u673a\u7f18\u5982\u4f55\uff0c\u624d\u80fd\u627e\u5230\u3002",
            "\u6797\u6708\u513f\u5bf9\u8d64\u91d1\u4f3c\u4e4e\u52bf\u5728\u5fc5\u5f97,\u4f46\u662f\u5979\u53ef\u4ee5\u62ff\u51fa\u9f99\u9cde\u4ea4\u6362,\u5cb3\u742a\u51b3\u5b9a\u5192\u9669\u53bb\u4e00\u8d9f\u585e\u5317\u5c0f\u9547.\u585e\u5317\u5c0f\u9547\u4ece\u59d1\u82cf\u51fa\u53d1,\u6cbf\u7740\u5b98\u9053\u5317\u4e0a\u5373\u662f."
    };

    /**
     * Taken from the length of taskNames, so taskState grows whenever a task name is added. With
     * 18 names the byte cast cannot overflow.
     */
    public byte taskCount = (byte) taskNames.length;
    /**
     * One byte per task id. buildTaskSlots treats 1 as active, and active tasks are the only ones
     * listed.
     */
    public byte[] taskState = new byte[taskCount];
    /**
     * The six visible task rows, each holding a task id or -1. buildTaskSlots writes active tasks
     * in order, so at most six tasks may be in state 1 at once, or the write past index 5 throws.
     */
    private byte[] taskSlots = new byte[6];
    /**
     * Only ever reset to 0 when leaving the detail view.
     */
    public int taskPage = 0;
    /**
     * Index into Game.helpPages. handleHelpKey wraps it over the page count and resets it to 0 on
     * exit.
     */
    int helpPage = 0;

    /**
     * Copied once when the object is built, so if GameCanvas.centerX changes later, panelX and the
     * centred boxes keep the old value.
     */
    int centerX = GameCanvas.centerX;
    int centerY = GameCanvas.centerY;

    /**
     * The panel is centred on the copied centre. For example, with centerX 120 and centerY 160,
     * panelX = 120 - 88 = 32 and panelY = 160 - 104 = 56.
     */
    int panelWidth = 176;
    int panelHeight = 208;
    int panelX = centerX - (panelWidth >> 1);
    int panelY = centerY - (panelHeight >> 1);

    /**
     * Fixed sizes used only by drawConfirmExit. The other draw methods read GameCanvas.screenWidth
     * and screenHeight.
     */
    int screenWidth = 240;
    int screenHeight = 320;

    /**
     * Filled when the exit option is chosen in handleSystemKey, from the names 00 to 03. Entries 0
     * and 1 serve button 0 and entries 2 and 3 serve button 1.
     */
    Image[] dialogImages;
    Image exitImage;

    /**
     * Paint frames left in the dismantle animation. drawSplitting decrements it once per paint,
     * and onKey drops every key while it is above zero, so the animation cannot be interrupted.
     */
    private int splitTimer = 0;
    private int splitDuration = 6;

    /**
     * One description per skill grid cell, indexed by skillCursor 0-3. drawSkillPanel appends the
     * level and damage text to it.
     */
    private String[] skillDescs = {
            "\u5251\u7f61\uff1a$\u7528\u5251\u7f61\u7a7f\u523a\u4e00\u6761\u76f4\u7ebf\u4e0a\u7684\u6240\u6709\u654c\u4eba\u3002",
            "\u98ce\u66b4\uff1a$\u821e\u52a8\u5251\u5203\u5728\u9ad8\u901f\u65cb\u8f6c\u4e2d\u4ea7\u751f\u5267\u70c8\u7684\u98ce\u66b4\u3002",
            "\u9f99\u543c\uff1a$\u6fc0\u53d1\u51fa\u81ea\u8eab\u7684\u6f5c\u529b\uff0c\u4f7f\u8eab\u4f53\u5468\u56f4\u4ea7\u751f\u7206\u70b8\u3002",
            "\u9690\u85cf\uff1a$\uff1f\uff1f\uff1f$\u4f20\u8bf4\u4e2d\u7684\u79d8\u6280\u3002"
    };
    /**
     * Rows of {name, detail} for spiritCursor 0-8. Its length must match spiritCount in
     * handleSpiritKey.
     */
    private String[][] spiritTable = {
            {"\u4e4c\u6728\u5251\u7075", "\u7075\u7280\u5251\u8bc0\uff1a$\u7ea4\u7ea4\u7389\u6307\u9876\u7075\u7280"},
            {"\u9752\u94dc\u5251\u7075", "\u8776\u821e\u5251\u8bc0\uff1a$\u7834\u8327\u632f\u7fc5\u82b1\u4e0e\u8776"},
            {"\u7cbe\u94c1\u5251\u7075", "\u6708\u534e\u5251\u8bc0\uff1a$\u94f6\u6708\u6620\u96ea\u821e\u82b3\u534e"},
            {"\u5de8\u9619\u5251\u7075", "\u843d\u82f1\u5251\u8bc0\uff1a$\u843d\u82f1\u7f24\u7eb7\u6f6e\u58f0\u5f15"},
            {"\u9ec4\u91d1\u5251\u7075", "\u96c0\u5c4f\u5251\u8bc0\uff1a$\u5bcc\u8d35\u82b1\u5f00\u96c0\u4e89\u5c4f"},
            {"\u9f99\u6e0a\u5251\u7075", "\u5e7b\u6d77\u5251\u8bc0\uff1a$\u5e7b\u6d77\u6e38\u9f99\u4e89\u63fd\u6708"},
            {"\u5929\u64ce\u5251\u7075", "\u8c2a\u4ed9\u5251\u8bc0\uff1a$\u6d1b\u795e\u628a\u76cf\u518d\u8c2a\u4ed9"},
            {"\u5cb3\u738b\u5251\u7075", "\u82f1\u96c4\u5251\u8bc0\uff1a$\u7cbe\u5fe0\u62a5\u56fd\u771f\u82f1\u96c4"},
            {"\u9690\u85cf", "\u9690\u85cf\u6280\uff1a$\uff1f\uff1f\uff1f"}
    };

    /**
     * Cycles 0, 1, 2 on each drawMarketBox call and pushes the arrows out by that many pixels, so
     * they pulse.
     */
    private int priceTick = 0;

    /**
     * Rebuilt at the start of every drawBars call. animateBar reads only its width and height, as
     * the limits that a bar bounces between.
     */
    Bar sparkleLimit = new Bar();
    /**
     * Shared by two panels. drawEquipPanel uses 4 bars per cell at 4*i..4*i+3 (indices 0-35 for 9
     * cells), and drawSlotGrid uses 2 per cell at 2*i..2*i+1 (0-31 for 16 cells), so both fit in
     * 36 entries.
     */
    Bar[] sparkles = new Bar[36];

    public MenuScreen() {
    }

    /**
     * Two entry paths. With inSubMenu set, the menu opens straight on the settings page and loads
     * only icons, since that page draws no item images. Otherwise it opens on the equipment tab
     * with icons and item images loaded and the task rows rebuilt from taskState. menuState is not
     * reset on this path.
     */
    public void onShow() {
        if (inSubMenu) {
            // Set on both paths and cleared in onDestroy, so wasHidden stays true for as long as
            // the menu is up.
            GameCanvas.instance.wasHidden = true;
            tabIndex = 6;
            menuState = STATE_SYSTEM;
            resetCursor(STATE_SYSTEM);
            loadIcons();
        } else {
            tabIndex = TAB_EQUIP;
            GameCanvas.instance.wasHidden = true;
            loadIcons();
            loadItemImages();
            buildTaskSlots();
        }
    }

    /**
     * Loads only null entries, so reopening the menu reuses whatever onDestroy has not released.
     */
    private void loadIcons() {
        // Null checks make repeat calls cheap: only slots that are empty, for example after
        // releaseIcons, are read again.
        for (int i = 0; i < iconCount; i++) {
            // Slot 21 is the picture drawn in the spirit tab's intro box, so it comes from a
            // separately named image.
            if (i == 21) {
                if (iconImages[i] == null) {
                    iconImages[i] = GameUtil.loadImage("face26");
                }
            } else if (iconImages[i] == null) {
                iconImages[i] = GameUtil.loadImage("popuMenu_" + i);
            }
        }
    }

    /**
     * Drops every reference and then asks the VM to collect, so the images can be freed while the
     * game runs without the menu.
     */
    private void releaseIcons() {
        for (int i = 0; i < iconCount; i++) {
            if (iconImages[i] != null) {
                iconImages[i] = null;
            }
        }
        System.gc();
    }

    /**
     * Loads ItemImg_0 to ItemImg_11. Each is a horizontal strip of 32-pixel frames picked by
     * Item.id, as drawn in drawEquipPanel and drawSlotGrid.
     */
    private void loadItemImages() {
        for (int i = 0; i < itemImageCount; i++) {
            if (itemImages[i] == null) {
                itemImages[i] = GameUtil.loadImage("ItemImg_" + i);
            }
        }
    }

    private void releaseItemImages() {
        for (int i = 0; i < itemImageCount; i++) {
            if (itemImages[i] != null) {
                itemImages[i] = null;
            }
        }
        System.gc();
    }

    /**
     * Dispatches one key press to the handler for the current menuState.
     */
    public void onKey(int keyCode) {
        // Returning before lastKey is written means keys pressed during a dismantle leave no
        // trace.
        if (splitTimer > 0) return;
        lastKey = keyCode;
        // After any nonzero key the method sets keyHeld, so a held key reaches a handler once and
        // is skipped until GameCanvas.keyHeld is cleared again.
        if (GameCanvas.keyHeld) return;
        switch (menuState) {
            default:
                break;
            // The tab strip has no pages, so the scrollbar counters go back to a single page
            // before the key is handled.
            case STATE_NONE:
                pageNo = 1;
                pageCount = 1;
                handleMainKey(lastKey);
                break;
            case STATE_HERB:
                handleHerbKey(lastKey);
                break;
            case STATE_SKILL:
                handleListKey(lastKey);
                break;
            case STATE_ITEM:
                // Resetting here sets pageCount to 2 before each bag key, which is the bound
                // handleItemKey moves within. handleItemKey then recomputes pageNo from bagCursor.
                resetCursor(STATE_ITEM);
                handleItemKey(lastKey);
                // Runs after the handler, so KEY_STAR toggles the info box only in the bag and
                // equipment states, the two cases that call it.
                toggleInfo(lastKey);
                break;
            case STATE_ITEM_ACTION:
                handleItemActionKey(lastKey);
                break;
            case STATE_SKILLS:
                handleSkillKey(lastKey);
                break;
            case STATE_TASK_LIST:
                handleTaskListKey(lastKey);
                break;
            case STATE_TASK_DETAIL:
                handleTaskDetailKey(lastKey);
                break;
            case STATE_SYSTEM:
                handleSystemKey(lastKey);
                break;
            case STATE_EQUIP:
                handleEquipKey(lastKey);
                toggleInfo(lastKey);
                break;
            case STATE_HELP:
                handleHelpKey(lastKey);
                break;
            case STATE_SOUND:
                handleSoundKey(lastKey);
                break;
            case STATE_UNEQUIP_CONFIRM:
                handleUnequipKey(lastKey);
                break;
            case STATE_SPIRITS:
                handleSpiritKey(lastKey);
                break;
            case STATE_RETURN_TO_TITLE:
                handleReturnToTitleKey(lastKey);
                break;
            case STATE_EXIT_DIALOG:
                handleDialogKey(lastKey);
                break;
        }
        // Key code 0 never sets keyHeld, so it cannot block the key presses that follow it.
        if (lastKey != 0 && !GameCanvas.keyHeld) {
            GameCanvas.keyHeld = true;
        }
    }

    /**
     * Exit dialog. With button 0, KEY_SOFT_LEFT sets running to false. KEY_SOFT_RIGHT goes back to
     * settings and releases the menu assets with button 0, or clears exitHandled with button 1.
     */
    public void handleDialogKey(int keyCode) {
        switch (keyCode) {
            case GameUtil.KEY_SOFT_LEFT:
                switch (dialogButton) {
                    case 0:
                        GameCanvas.instance.running = false;
                        break;
                    default:
                        break;
                }
                break;
            case GameUtil.KEY_SOFT_RIGHT:
                switch (dialogButton) {
                    case 0:
                        menuState = STATE_SYSTEM;
                        GameCanvas.instance.controller.releaseMenuAssets();
                        break;
                    case 1:
                        GameCanvas.instance.controller.exitHandled = false;
                        break;
                }
        }
    }

    /**
     * The left soft key hands control to the main menu screen and puts that screen in its menu
     * state; the right soft key returns to the settings list.
     */
    public void handleReturnToTitleKey(int keyCode) {
        switch (keyCode) {
            case GameUtil.KEY_SOFT_LEFT:
                GameCanvas.instance.setScreen(GameCanvas.instance.mainMenuScreen);
                GameCanvas.instance.mainMenuScreen.screenState = GameCanvas.instance.mainMenuScreen.stateMenu;
                break;
            case GameUtil.KEY_SOFT_RIGHT:
                menuState = STATE_SYSTEM;
        }

    }

    /**
     * Top-level tab strip. KEY_POUND and KEY_0 close the menu, KEY_5 and KEY_8 open the current
     * tab, and KEY_4/KEY_6 move between tabs.
     */
    public void handleMainKey(int keyCode) {
        // The modulo is over 6, so the strip cycles tabs 0-5 and never reaches the settings value
        // 6. Example: from tab 0, KEY_LEFT gives -1, and (-1 + 6) % 6 = 5.
        int tabCount = 6;
        switch (keyCode) {
            case GameUtil.KEY_SOFT_RIGHT:
            case GameUtil.KEY_POUND:
            case GameUtil.KEY_0:
                // menuOpen is cleared before onDestroy releases images, so nothing still treats
                // the menu as open while its images are gone.
                Game.current.menuOpen = false;
                onDestroy();
                // Runs after onDestroy, once the menu has released its images.
                GameCanvas.instance.loadSoundMode();
                return;
            case GameUtil.KEY_SOFT_LEFT:
            case GameUtil.KEY_FIRE:
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_5:
            case GameUtil.KEY_8:
                selectMenuItem(tabIndex);
                return;
            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_6:
                // The byte is incremented first and then wrapped. From 5, ++ gives 6, and (6 + 6)
                // % 6 = 0.
                ++tabIndex;
                tabIndex = (byte)((tabIndex + tabCount) % tabCount);
                return;
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_4:
                --tabIndex;
                tabIndex = (byte)((tabIndex + tabCount) % tabCount);
                return;
            default:
        }
    }

    /**
     * The parameter shadows the tabIndex field, so this only sets menuState and the cursors and
     * never changes which tab paint draws.
     */
    public void selectMenuItem(int tabIndex) {
        switch (tabIndex) {
            case TAB_EQUIP:
                menuState = STATE_EQUIP;
                equipCursor = 0;
                showInfo = false;
                // slotLayout row 0 holds equip index 1, so the cursor starts on the cell for
                // equipSlots[1], and that item becomes the selected one if present.
                if (Game.current.bag.equipSlots[slotLayout[0][2]] != null) {
                    Game.current.bag.selectItem(Game.current.bag.equipSlots[slotLayout[0][2]]);
                }
                break;
            case TAB_STATS:
                // With no herbs the key does nothing and menuState stays at STATE_NONE, so the
                // stats tab is view-only.
                if (Game.current.player.herbs > 0) {
                    menuState = STATE_HERB;
                    resetCursor(STATE_HERB);
                }
                break;
            case 2:
                // Sets pageNo 1 and pageCount 2 before the bag opens on cell 0. The first bag item
                // is selected only if that slot is filled.
                resetCursor(STATE_ITEM);
                menuState = STATE_ITEM;
                bagCursor = 0;
                showInfo = false;
                if (Game.current.bag.bagItems[0] != null) {
                    Game.current.bag.selectItem(Game.current.bag.bagItems[0]);
                }
                break;
            case 3:
                menuState = STATE_SKILLS;
                resetCursor(STATE_SKILLS);
                break;
            case 4:
                menuState = STATE_SPIRITS;
                resetCursor(STATE_SPIRITS);
                break;
            case 5:
                menuState = STATE_TASK_LIST;
                resetCursor(STATE_TASK_LIST);
                break;
            // handleMainKey never passes 6, so this case runs only when another caller selects the
            // settings page directly.
            case 6:
                menuState = STATE_SYSTEM;
                resetCursor(STATE_SYSTEM);
                break;
        }
    }

    /**
     * Herb use: each confirm spends one herb on the option under herbCursor (0-3). When herbs reach
     * zero, control returns to the tab strip.
     */
    public void handleHerbKey(int keyCode) {

        // Four options, one for each herb button that drawStatsPanel draws on stat rows 2-5.
        int optionCount = 4;
        switch (keyCode) {
            case GameUtil.KEY_SOFT_RIGHT:
            case GameUtil.KEY_POUND:
                // -1 hides the highlight in drawStatsPanel.
                herbCursor = -1;
                menuState = STATE_NONE;
                return;
            case GameUtil.KEY_SOFT_LEFT:
            case GameUtil.KEY_FIRE:
            case GameUtil.KEY_5:
                // Rechecked here because herbs can reach zero while the state is still open; the
                // case below returns to the tab strip when that happens.
                if (Game.current.player.herbs > 0) {
                    switch (herbCursor) {
                        case 0:
                            Game.current.player.useHealth(1);
                            break;
                        case 1:
                            Game.current.player.useMana(1);
                            break;
                        case 2:
                            Game.current.player.useBoost(1);
                            break;
                        case 3:
                            Game.current.player.useSpecial(1);
                    }

                    // The herb is spent even when herbCursor matches no case.
                    --Game.current.player.herbs;
                    if (Game.current.player.herbs <= 0) {
                        herbCursor = -1;
                        menuState = STATE_NONE;
                    }
                }

                return;
            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_6:
            case GameUtil.KEY_8:
                ++herbCursor;
                // Wraps forward; from option 3, ++ gives 4 and (4 + 4) % 4 = 0. The backward case
                // below gives (-1 + 4) % 4 = 3 from option 0.
                herbCursor = (herbCursor + optionCount) % optionCount;
                return;
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:
            case GameUtil.KEY_4:
                --herbCursor;
                herbCursor = (herbCursor + optionCount) % optionCount;
                return;
            default:
        }
    }

    /**
     * Handler for STATE_SKILL: menuCursor cycles over five values and resets the bag page counters
     * after each move, and confirm opens the bag grid at cell 0.
     */
    public void handleListKey(int keyCode) {
        int optionCount = 5;
        switch (keyCode) {
            case GameUtil.KEY_SOFT_RIGHT:
            case GameUtil.KEY_POUND:
                // In screenMode 3, the bag-selling mode where handleQtyKey pays gold, backing out
                // closes the whole menu and resets screenMode to 0, not just returning to the tab
                // strip.
                if (Game.current.screenMode == 3) {
                    Game.current.screenMode = 0;
                    Game.current.menuOpen = false;
                    onDestroy();
                } else {
                    resetCursor(STATE_SKILL);
                    menuState = STATE_NONE;
                }
                break;
            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_6:
            case GameUtil.KEY_8:
                ++menuCursor;
                menuCursor = (menuCursor + optionCount) % optionCount;
                // Each move resets pageNo to 1 and pageCount to 2, so the bag scrollbar starts
                // from the first page.
                resetCursor(STATE_ITEM);
                break;
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:
            case GameUtil.KEY_4:
                --menuCursor;
                menuCursor = (menuCursor + optionCount) % optionCount;
                resetCursor(STATE_ITEM);
                break;
            case GameUtil.KEY_SOFT_LEFT:
            case GameUtil.KEY_FIRE:
            case GameUtil.KEY_5:
                resetCursor(STATE_ITEM);
                menuState = STATE_ITEM;
                bagCursor = 0;
        }

    }

    /**
     * slotLayout puts rows 0-2 down the left column (x 8), rows 2-6 along the bottom (y 70) and
     * rows 6-8 up the right column (x 136), a U shape. Each arrow key uses its own table to move
     * along that U.
     */
    public void handleEquipKey(int keyCode) {
        int slotCount = 9;
        switch (keyCode) {
            case GameUtil.KEY_SOFT_RIGHT:
            case GameUtil.KEY_POUND:
                menuState = STATE_NONE;
                equipCursor = -1;
                showInfo = false;
                return;
            case GameUtil.KEY_SOFT_LEFT:
            case GameUtil.KEY_FIRE:
            case GameUtil.KEY_5:
                // An empty cell sends the player to the bag tab. Calling itself with KEY_POUND
                // first resets equipCursor and the state, so selectMenuItem(2) starts from a clean
                // state.
                if (Game.current.bag.equipSlots[slotLayout[equipCursor][2]] == null) {
                    handleEquipKey(GameUtil.KEY_POUND);
                    tabIndex = 2;
                    selectMenuItem(2);
                } else {
                    menuState = STATE_UNEQUIP_CONFIRM;
                }

                return;
            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_6:
                // RIGHT crosses from the left column to the facing right-column cell (0 to 8, 1 to
                // 7) and walks the bottom row 2, 3, 4, 5, 6, wrapping from 6 back to 2.
                switch (equipCursor) {
                    case 0:
                        equipCursor = 8;
                        break;
                    case 1:
                        equipCursor = 7;
                        break;
                    case 2:
                        equipCursor = 3;
                        break;
                    case 3:
                        equipCursor = 4;
                        break;
                    case 4:
                        equipCursor = 5;
                        break;
                    case 5:
                        equipCursor = 6;
                        break;
                    case 6:
                        equipCursor = 2;
                        break;
                    case 7:
                        equipCursor = 1;
                        break;
                    case 8:
                        equipCursor = 0;
                }

                // Only a filled cell changes the bag's selected item; moving onto an empty cell
                // keeps the previous selection for the info box.
                if (Game.current.bag.equipSlots[slotLayout[equipCursor][2]] != null) {
                    Game.current.bag.selectItem(Game.current.bag.equipSlots[slotLayout[equipCursor][2]]);
                }

                return;
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_4:
                // LEFT crosses back from the right column (8 to 0, 7 to 1) and walks the bottom
                // row backwards 6, 5, 4, 3, 2, wrapping from 2 to 6.
                switch (equipCursor) {
                    case 0:
                        equipCursor = 8;
                        break;
                    case 1:
                        equipCursor = 7;
                        break;
                    case 2:
                        equipCursor = 6;
                        break;
                    case 3:
                        equipCursor = 2;
                        break;
                    case 4:
                        equipCursor = 3;
                        break;
                    case 5:
                        equipCursor = 4;
                        break;
                    case 6:
                        equipCursor = 5;
                        break;
                    case 7:
                        equipCursor = 1;
                        break;
                    case 8:
                        equipCursor = 0;
                }

                if (Game.current.bag.equipSlots[slotLayout[equipCursor][2]] != null) {
                    Game.current.bag.selectItem(Game.current.bag.equipSlots[slotLayout[equipCursor][2]]);
                }

                return;
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_8:
                // DOWN goes down the left column 0, 1, 2, 0 and down the right column 8, 7, 6, 8,
                // and moves the bottom-row cells 3, 4, 5 one place along toward row 6.
                switch (equipCursor) {
                    case 0:
                        equipCursor = 1;
                        break;
                    case 1:
                        equipCursor = 2;
                        break;
                    case 2:
                        equipCursor = 0;
                        break;
                    case 3:
                        equipCursor = 4;
                        break;
                    case 4:
                        equipCursor = 5;
                        break;
                    case 5:
                        equipCursor = 6;
                        break;
                    case 6:
                        equipCursor = 8;
                        break;
                    case 7:
                        equipCursor = 6;
                        break;
                    case 8:
                        equipCursor = 7;
                }

                if (Game.current.bag.equipSlots[slotLayout[equipCursor][2]] != null) {
                    Game.current.bag.selectItem(Game.current.bag.equipSlots[slotLayout[equipCursor][2]]);
                }

                return;
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:
                // UP is the reverse of DOWN in both columns (2, 1, 0, 2 and 6, 7, 8, 6).
                // Bottom-row cells 3, 4, 5 step back toward row 2.
                switch (equipCursor) {
                    case 0:
                        equipCursor = 2;
                        break;
                    case 1:
                        equipCursor = 0;
                        break;
                    case 2:
                        equipCursor = 1;
                        break;
                    case 3:
                        equipCursor = 2;
                        break;
                    case 4:
                        equipCursor = 3;
                        break;
                    case 5:
                        equipCursor = 4;
                        break;
                    case 6:
                        equipCursor = 7;
                        break;
                    case 7:
                        equipCursor = 8;
                        break;
                    case 8:
                        equipCursor = 6;
                }

                if (Game.current.bag.equipSlots[slotLayout[equipCursor][2]] != null) {
                    Game.current.bag.selectItem(Game.current.bag.equipSlots[slotLayout[equipCursor][2]]);
                }

                return;
            default:
        }
    }

    /**
     * Two-option confirm over a filled equipment cell. Back and cancel return to STATE_EQUIP, and
     * both choices reset confirmCursor to 0.
     */
    public void handleUnequipKey(int keyCode) {
        int optionCount = 2;
        switch (keyCode) {
            case GameUtil.KEY_SOFT_RIGHT:
            case GameUtil.KEY_POUND:
                menuState = STATE_EQUIP;
                break;
            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_6:
            case GameUtil.KEY_8:
                ++confirmCursor;
                confirmCursor = (confirmCursor + optionCount) % optionCount;
                break;
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:
            case GameUtil.KEY_4:
                --confirmCursor;
                confirmCursor = (confirmCursor + optionCount) % optionCount;
                break;
            case GameUtil.KEY_SOFT_LEFT:
            case GameUtil.KEY_FIRE:
            case GameUtil.KEY_5:
                switch (confirmCursor) {
                    case 0: {
                        // The item is read before anything changes, so addItem receives it even
                        // though the slot may be cleared next.
                        Item equipItem = Game.current.bag.equipSlots[slotLayout[equipCursor][2]];
                        Game.current.bag.addItem(equipItem);
                        // With keepItem set, the slot keeps its item after addItem.
                        if (!Game.current.keepItem) {
                            Game.current.bag.clearSlot(equipItem);
                            Game.current.bag.equipSlots[slotLayout[equipCursor][2]] = null;
                            // Re-applies whatever equipSlots[0] holds after the slot is cleared.
                            // If index 0 was the slot just emptied, equipItem receives null.
                            Game.current.bag.equipItem(Game.current.bag.equipSlots[0]);
                        }
                        // Tip type 8 is set first, then the stats are recomputed. Any equipped
                        // item above Player.level overrides it with tip 2, once per such item.
                        Game.current.player.tipType = 8;
                        Game.current.player.refreshStats();
                        for (int slot = 0; slot < Game.current.bag.equipSlots.length; slot++) {
                            if (Game.current.bag.equipSlots[slot] != null) {
                                if (Player.level < Game.current.bag.requiredLevel(Game.current.bag.equipSlots[slot])) {
                                    Game.current.player.tipType = 2;
                                    Game.current.player.showTip(2);
                                }
                            }
                        }
                        menuState = STATE_EQUIP;
                        break;
                    }
                    case 1:
                        menuState = STATE_EQUIP;
                        break;
                }

                // Runs for both choices, so the next unequip dialog opens on the first option.
                resetCursor(STATE_UNEQUIP_CONFIRM);
        }

    }

    /**
     * Acts on bagItems[bagCursor] through the four actions in drawActionMenu. Every branch except
     * use-on-equipment returns menuState to STATE_ITEM.
     */
    public void handleItemActionKey(int keyCode) {
        int actionCount = 4;
        switch (keyCode) {
            case GameUtil.KEY_SOFT_RIGHT:
            case GameUtil.KEY_POUND:
                menuState = STATE_ITEM;
                return;
            case GameUtil.KEY_SOFT_LEFT:
            case GameUtil.KEY_FIRE:
            case GameUtil.KEY_5:
                switch (actionCursor) {
                    case 0:
                        if (Game.current.bag.bagItems[bagCursor] != null) {
                            // kind 0-8 counts as equipment. It leaves the bag and the view jumps
                            // to the equipment tab, with the cursor on the cell holding that equip
                            // index.
                            if (Game.current.bag.bagItems[bagCursor].kind <= 8) {
                                int kind = Game.current.bag.bagItems[bagCursor].kind;
                                Game.current.bag.removeBagItem(bagCursor);
                                tabIndex = TAB_EQUIP;
                                selectMenuItem(TAB_EQUIP);
                                // The third column of slotLayout lists each equip index once, so
                                // exactly one row matches. For example, kind 6 puts the cursor on
                                // row 2, the {8, 70, 6} cell.
                                for (int slot = 0; slot < slotLayout.length; slot++) {
                                    if (slotLayout[slot][2] == kind) {
                                        equipCursor = slot;
                                    }
                                }
                                Game.current.player.tipType = 8;
                                Game.current.player.refreshStats();
                                for (int slot = 0; slot < Game.current.bag.equipSlots.length; slot++) {
                                    if (Game.current.bag.equipSlots[slot] == null) {
                                        continue;
                                    }
                                    if (Player.level >= Game.current.bag.requiredLevel(Game.current.bag.equipSlots[slot])) {
                                        continue;
                                    }
                                    // The toast and tip show only when an equipped item needs a
                                    // higher level than Player.level. The loop checks every slot,
                                    // so several such items set them more than once.
                                    UiUtil.toastTimer = UiUtil.displayFrames;
                                    UiUtil.toastText = "\u597d\u6c89\u554a\uff01";
                                    Game.current.player.tipType = 2;
                                    Game.current.player.showTip(2);
                                }
                                // The bag cursor is cleared because the view has moved to the
                                // equipment tab.
                                bagCursor = -1;
                            } else {
                                // Items with kind above 8 are used up in place and the bag view
                                // stays open.
                                Game.current.bag.removeBagItem(bagCursor);
                                menuState = STATE_ITEM;
                            }
                        }
                        break;
                    case 1:
                        if (Game.current.bag.bagItems[bagCursor] != null) {
                            if (Game.current.bag.bagItems[bagCursor].kind <= 8) {
                                // Only starts the timer. drawSplitting plays the animation for
                                // splitDuration frames and then either destroys the item or
                                // replaces it.
                                splitTimer = splitDuration;
                                showInfo = false;
                            } else {
                                UiUtil.toastTimer = UiUtil.displayFrames;
                                UiUtil.toastText = "\u4e0d\u53ef\u5206\u89e3";
                            }
                        }
                        menuState = STATE_ITEM;
                        break;
                    case 2:
                        // Runs without checking the slot, so discarding an empty cell is left to
                        // discardBagItem.
                        Game.current.bag.discardBagItem(bagCursor);
                        menuState = STATE_ITEM;
                        break;
                    case 3:
                        menuState = STATE_ITEM;
                }
                break;
            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_6:
            case GameUtil.KEY_8:
                ++actionCursor;
                actionCursor = (actionCursor + actionCount) % actionCount;
                break;
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:
            case GameUtil.KEY_4:
                --actionCursor;
                actionCursor = (actionCursor + actionCount) % actionCount;
        }

    }

    /**
     * Moves bagCursor over the 16 * pageCount cells and then derives pageNo. With two pages, RIGHT
     * stops at 31, DOWN works only below 28, UP only above 3, and LEFT only above 0.
     */
    public void handleItemKey(int keyCode) {
        // Quantity mode takes every key, so the grid cannot move while a sale is being set up.
        if (Game.current.screenMode == 3 && qtyMode) {
            handleQtyKey(keyCode);
            pageNo = 1 + bagCursor / (gridRows * gridCols);
            return;
        }

        switch (keyCode) {
            case GameUtil.KEY_SOFT_RIGHT:
            case GameUtil.KEY_POUND:
                if (Game.current.screenMode == 3) {
                    menuState = STATE_NONE;
                    resetCursor(STATE_ITEM);
                    bagCursor = -1;
                    // handleMainKey closes the menu with the same steps (menuOpen cleared,
                    // onDestroy, sound mode reloaded) before screenMode is reset here.
                    handleMainKey(GameUtil.KEY_POUND);
                    Game.current.screenMode = 0;
                    Game.current.menuOpen = false;
                    onDestroy();
                } else {
                    menuState = STATE_NONE;
                    resetCursor(STATE_ITEM);
                    bagCursor = -1;
                }
                showInfo = false;
                break;
            case GameUtil.KEY_SOFT_LEFT:
            case GameUtil.KEY_FIRE:
            case GameUtil.KEY_5:
                // In screenMode 3, confirm opens quantity selection and not the action menu; an
                // empty cell does nothing.
                if (Game.current.screenMode == 3 && !qtyMode) {
                    if (Game.current.bag.bagItems[bagCursor] != null) {
                        qtyMode = true;
                        maxQty = Game.current.bag.bagItems[bagCursor].count;
                        qty = 1;
                    }
                    break;
                }

                if (Game.current.bag.bagItems[bagCursor] != null) {
                    resetCursor(STATE_ITEM_ACTION);
                    menuState = STATE_ITEM_ACTION;
                }
                break;
            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_6:
                // With pageCount 2 the limit is 16 * 2 - 1 = 31, so RIGHT from cell 15 continues
                // onto the first cell of page 2.
                if (bagCursor < gridRows * gridCols * pageCount - 1) {
                    ++bagCursor;
                    if (Game.current.bag.bagItems[bagCursor] != null) {
                        Game.current.bag.selectItem(Game.current.bag.bagItems[bagCursor]);
                    }
                }
                break;
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_4:
                if (bagCursor > 0) {
                    --bagCursor;
                    if (Game.current.bag.bagItems[bagCursor] != null) {
                        Game.current.bag.selectItem(Game.current.bag.bagItems[bagCursor]);
                    }
                }
                break;
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_8:
                // DOWN needs a full row below: with 32 cells, 27 can move to 31 but 28-31 stay
                // put.
                if (bagCursor < gridRows * gridCols * pageCount - gridCols) {
                    bagCursor += gridCols;
                    if (Game.current.bag.bagItems[bagCursor] != null) {
                        Game.current.bag.selectItem(Game.current.bag.bagItems[bagCursor]);
                    }
                }
                break;
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:
                // Reads as bagCursor > 3, so the top row of page 1 (cells 0-3) cannot move up. Row
                // 0 of page 2 (cells 16-19) can, back onto page 1.
                if (gridCols - 1 < bagCursor) {
                    bagCursor -= gridCols;
                    if (Game.current.bag.bagItems[bagCursor] != null) {
                        Game.current.bag.selectItem(Game.current.bag.bagItems[bagCursor]);
                    }
                }
        }
        // Integer division gives pages. Cursor 17 gives 1 + 17 / 16 = 2, and cursor -1 gives 1 + 0
        // = 1 because Java division truncates toward zero.
        pageNo = 1 + bagCursor / (gridRows * gridCols);

    }

    /**
     * KEY_STAR toggles the item info box.
     */
    private void toggleInfo(int key) {
        switch (key) {
            case GameUtil.KEY_STAR:
                showInfo = !showInfo;
                break;
            default:
                break;
        }
    }

    /**
     * Confirm sells qty units one at a time from the selected stack, and back leaves quantity mode
     * without selling. Both end quantity mode, and the arrow keys wrap qty between 1 and maxQty.
     */
    public void handleQtyKey(int keyCode) {
        switch (keyCode) {
            case GameUtil.KEY_SOFT_RIGHT:
            case GameUtil.KEY_POUND:
                qtyMode = false;
                return;
            case GameUtil.KEY_SOFT_LEFT:
            case GameUtil.KEY_FIRE:
            case GameUtil.KEY_5:
                // Each pass sells one unit. Once the stack reaches zero the slot is nulled, and
                // the remaining passes do nothing.
                for (int n = 0; n < qty; ++n) {
                    if (Game.current.bag.bagItems[bagCursor] != null) {
                        // Integer division is per unit, so rounding repeats for each unit. At
                        // price 250 and rate 1, each unit pays 2, and three units pay 6, the same
                        // figure drawMarketBox shows.
                        Game.current.player.addGold(Game.current.bag.getPrice(Game.current.bag.bagItems[bagCursor]) * marketRate / 100);
                        --Game.current.bag.bagItems[bagCursor].count;
                        if (Game.current.bag.bagItems[bagCursor].count <= 0) {
                            Game.current.bag.bagItems[bagCursor] = null;
                        }
                    }
                }

                qtyMode = false;
                return;
            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:
            case GameUtil.KEY_6:
                // Wraps upward: at maxQty 5, qty 5 becomes 6 and resets to 1.
                ++qty;
                if (qty > maxQty) {
                    qty = 1;
                }

                return;
            default:
                break;
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_4:
            case GameUtil.KEY_8:
                // Wraps downward: qty 1 becomes 0 and jumps to maxQty.
                --qty;
                if (qty == 0) {
                    qty = maxQty;
                }

        }

    }

    /**
     * Totals the counts of every stack of the given kind in one itemsByKind row, over bag.rowCount
     * slots. Stacks of 3 and 4 with required 6 give 7, so the result is true. A required of 0 or
     * less is always met.
     */
    public boolean hasItemCount(int row, int kind, int required) {
        int total = 0;

        for (int slot = 0; slot < Game.current.bag.rowCount; ++slot) {
            if (Game.current.bag.itemsByKind[row][slot] != null && Game.current.bag.itemsByKind[row][slot].kind == kind) {
                total += Game.current.bag.itemsByKind[row][slot].count;
            }
        }

        if (total >= required) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The 2 x 2 skill grid has no confirm action. A cursor of -1 matches no case, so arrow keys
     * leave it at -1.
     */
    public void handleSkillKey(int keyCode) {
        switch (keyCode) {
            case GameUtil.KEY_SOFT_RIGHT:
            case GameUtil.KEY_POUND:
                skillCursor = -1;
                menuState = STATE_NONE;
                pageNo = 1;
                return;
            case GameUtil.KEY_RIGHT:
            // Horizontal keys jump to the other column in the same row: 0 with 2, and 1 with 3.
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_4:
            case GameUtil.KEY_6:
                switch (skillCursor) {
                    case 0:
                        skillCursor = 2;
                        return;
                    case 1:
                        skillCursor = 3;
                        return;
                    case 2:
                        skillCursor = 0;
                        return;
                    case 3:
                        skillCursor = 1;
                        return;
                    default:
                        return;
                }
            case GameUtil.KEY_DOWN:
            // Vertical keys swap rows within a column: 0 with 1, and 2 with 3.
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:
            case GameUtil.KEY_8:
                switch (skillCursor) {
                    case 0:
                        skillCursor = 1;
                        return;
                    case 1:
                        skillCursor = 0;
                        return;
                    case 2:
                        skillCursor = 3;
                        return;
                    case 3:
                        skillCursor = 2;
                        return;
                    default:
                        return;
                }
            default:
        }
    }

    /**
     * Sword-spirit list. spiritCursor wraps over 9 entries, and confirm toggles the detail box.
     */
    private void handleSpiritKey(int keyCode) {
        // Nine entries, matching spiritTable. Wraps as (cursor ± 1 + 9) % 9, so moving back from 0
        // lands on 8.
        int spiritCount = 9;
        switch (keyCode) {
            case GameUtil.KEY_SOFT_RIGHT:
            case GameUtil.KEY_POUND:
                spiritCursor = -1;
                menuState = STATE_NONE;
                detailOpen = false;
                return;
            case GameUtil.KEY_SOFT_LEFT:
            case GameUtil.KEY_FIRE:
            case GameUtil.KEY_5:
                detailOpen = !detailOpen;
                return;
            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_6:
            case GameUtil.KEY_8:
                ++spiritCursor;
                spiritCursor = (spiritCursor + spiritCount) % spiritCount;
                detailOpen = false;
                return;
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:
            case GameUtil.KEY_4:
                --spiritCursor;
                spiritCursor = (spiritCursor + spiritCount) % spiritCount;
                detailOpen = false;
                return;
            default:
                break;
        }
    }

    /**
     * Rebuilds the six visible rows from taskState on each menu open. For example, tasks 3 and 7
     * active give {3, 7, -1, -1, -1, -1}. Rows fill in task id order, not in the order tasks
     * became active.
     */
    private void buildTaskSlots() {
        for (byte i = 0; i < taskSlots.length; ++i) {
            taskSlots[i] = -1;
        }

        byte slot = 0;

        // Collect the indices of active tasks (state 1) into the visible slots
        for (byte task = 0; task < taskCount; ++task) {
            if (taskState[task] == 1) {
                taskSlots[slot++] = task;
            }
        }

    }

    /**
     * Task list, six rows with wrapping. Confirm switches to the detail view by setting
     * STATE_TASK_DETAIL, which paint draws with drawTaskDetail.
     */
    public void handleTaskListKey(int keyCode) {
        // Six rows, matching taskSlots and drawTaskList. Confirm opens the detail view even for an
        // empty row, which then shows the empty placeholder.
        int rowCount = 6;
        switch (keyCode) {
            case GameUtil.KEY_SOFT_RIGHT:
            case GameUtil.KEY_POUND:
                resetCursor(STATE_TASK_LIST);
                taskCursor = -1;
                menuState = STATE_NONE;
                break;
            case GameUtil.KEY_SOFT_LEFT:
            case GameUtil.KEY_FIRE:
            case GameUtil.KEY_5:
                menuState = STATE_TASK_DETAIL;
                break;
            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_6:
            case GameUtil.KEY_8:
                ++taskCursor;
                taskCursor = (taskCursor + rowCount) % rowCount;
                break;
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:
            case GameUtil.KEY_4:
                --taskCursor;
                taskCursor = (taskCursor + rowCount) % rowCount;
                break;
            default:
                break;
        }

        // taskCursor stays within 0-5, so this always gives 1. After backing out, -1 / 6 is 0 in
        // Java, which also gives 1.
        pageNo = 1 + taskCursor / rowCount;
    }

    /**
     * Arrow keys change taskCursor without leaving the detail view, so the player moves through
     * the six rows' details in place.
     */
    public void handleTaskDetailKey(int keyCode) {
        int rowCount = 6;
        switch (keyCode) {
            case GameUtil.KEY_SOFT_RIGHT:
            case GameUtil.KEY_POUND:
                taskPage = 0;
                menuState = STATE_TASK_LIST;
                return;
            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_6:
            case GameUtil.KEY_8:
                ++taskCursor;
                taskCursor = (taskCursor + rowCount) % rowCount;
                return;
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:
            case GameUtil.KEY_4:
                --taskCursor;
                taskCursor = (taskCursor + rowCount) % rowCount;
                return;
            default:
        }
    }

    /**
     * System page, systemCursor 0-5. Entering from the sub-menu and backing out closes the whole
     * menu.
     */
    public void handleSystemKey(int keyCode) {
        // Six options, resume through exit, matching systemCursor and the six label frames in
        // iconImages[14].
        int optionCount = 6;
        switch (keyCode) {
            case GameUtil.KEY_SOFT_RIGHT:
            case GameUtil.KEY_POUND:
                // From the sub-menu, backing out closes the whole menu. The flag is cleared on
                // both paths, so the next onShow opens the tabbed menu.
                if (inSubMenu) {
                    menuState = STATE_NONE;
                    systemCursor = -1;
                    handleMainKey(GameUtil.KEY_POUND);
                } else {
                    menuState = STATE_NONE;
                    systemCursor = -1;
                }
                inSubMenu = false;
                return;
            case GameUtil.KEY_SOFT_LEFT:
            case GameUtil.KEY_FIRE:
            case GameUtil.KEY_5:
                switch (systemCursor) {
                    case 0:
                        // Calls itself with KEY_POUND to reset the page state, then closes the
                        // menu.
                        handleSystemKey(GameUtil.KEY_POUND);
                        handleMainKey(GameUtil.KEY_POUND);
                        inSubMenu = false;
                        return;
                    case 1:
                        // && binds tighter than ||, so this is (the map, flag, progress and
                        // saveMode 0 checks all hold) || saveMode == 1. saveMode 1 alone blocks
                        // saving on any map.
                        if (Game.current.mapName == "stageMap001" && Game.current.mapFlag == false && Game.current.progress == 1 && Game.current.saveMode == 0 || Game.current.saveMode == 1) {
                            UiUtil.toastTimer = UiUtil.displayFrames;
                            UiUtil.toastText = "\u6b64\u5904\u4e0d\u53ef\u4fdd\u5b58";
                            return;
                        }

                        // Each store writes one part of the game state in this order. The saved
                        // toast is set only after all six calls return.
                        Game.current.player.savePlayer();
                        GameCanvas.instance.saveHeroInfo();
                        GameCanvas.instance.saveMapInfo();
                        GameCanvas.instance.saveItemUsedInfo();
                        GameCanvas.instance.saveItemBoxInfo();
                        GameCanvas.instance.saveOverNoteInfo();
                        UiUtil.toastTimer = UiUtil.displayFrames;
                        UiUtil.toastText = "\u5df2\u4fdd\u5b58";
                        return;
                    case 2:
                        menuState = STATE_SOUND;
                        return;
                    case 3:
                        menuState = STATE_HELP;
                        return;
                    case 4:
                        menuState = STATE_RETURN_TO_TITLE;
                        return;
                    case 5:
                        menuState = STATE_EXIT_DIALOG;
                        // Loads the exit image and the four button images, each through the
                        // controller, before the dialog is drawn, since drawConfirmExit reads them
                        // with no null checks.
                        exitImage = GameCanvas.instance.controller.loadImage("exit");
                        dialogImages = new Image[4];
                        if (dialogImages[0] == null) {
                            for (int i = 0; i < 4; i++) {
                                dialogImages[i] = GameCanvas.instance.controller.loadImage("0" + i);
                            }
                        }
                }
                return;
            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_6:
            case GameUtil.KEY_8:
                ++systemCursor;
                systemCursor = (systemCursor + optionCount) % optionCount;
                return;
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:
            case GameUtil.KEY_4:
                --systemCursor;
                systemCursor = (systemCursor + optionCount) % optionCount;
        }

    }

    /**
     * Chapter pages. Game.helpPages must be non-empty, since the modulo by length would throw
     * ArithmeticException at 0.
     */
    public void handleHelpKey(int keyCode) {
        int length = Game.helpPages.length;
        switch (keyCode) {
            case GameUtil.KEY_SOFT_RIGHT:
            case GameUtil.KEY_POUND:
                menuState = STATE_SYSTEM;
                helpPage = 0;
                return;
            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_6:
            case GameUtil.KEY_8:
                ++helpPage;
                helpPage = (helpPage + length) % length;
                break;
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:
            case GameUtil.KEY_4:
                --helpPage;
                helpPage = (helpPage + length) % length;
        }

    }

    /**
     * Up and down each step soundMode by one and wrap it over two values, so either key toggles
     * between 0 and 1. The back keys return to the settings list.
     */
    public void handleSoundKey(int keyCode) {
        int optionCount = 2;
        switch (keyCode) {
            case GameUtil.KEY_SOFT_RIGHT:
            case GameUtil.KEY_POUND:
                menuState = STATE_SYSTEM;
                return;
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_8:
                GameCanvas.instance.soundMode++;
                // soundMode wraps between 0 and 1 and is saved before the music changes: 0 plays the
                // music and 1 stops it.
                GameCanvas.instance.soundMode = (GameCanvas.instance.soundMode + optionCount) % optionCount;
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
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:
                GameCanvas.instance.soundMode--;
                GameCanvas.instance.soundMode = (GameCanvas.instance.soundMode + optionCount) % optionCount;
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
            default:
                break;
        }

    }

    /**
     * Only the listed states have cursors to reset. Any other value, STATE_NONE included, leaves
     * every field as it is.
     */
    public void resetCursor(int state) {
        switch (state) {
            case STATE_NONE:
            default:
                break;
            case STATE_HERB:
                herbCursor = 0;
                break;
            case STATE_SKILL:
                menuCursor = 0;
                break;
            case STATE_ITEM:
                pageNo = 1;
                pageCount = 2;
                break;
            case STATE_ITEM_ACTION:
                actionCursor = 0;
                break;
            case STATE_SKILLS:
                // The skill tab starts at pageNo 0 with four pages. handleSkillKey sets pageNo
                // back to 1 on exit.
                pageNo = 0;
                pageCount = 4;
                skillCursor = 0;
                break;
            case STATE_TASK_LIST:
                pageNo = 1;
                pageCount = 1;
                taskCursor = 0;
                break;
            case STATE_SYSTEM:
                systemCursor = 0;
                break;
            case STATE_UNEQUIP_CONFIRM:
                confirmCursor = 0;
                break;
            case STATE_SPIRITS:
                spiritCursor = 0;
        }

    }

    /**
     * Key release, pointer input and hiding have no menu behaviour, so these Screen callbacks are
     * left empty.
     */
    public void onKeyRelease(int keyCode) {
    }

    public void onPointer(int deltaMs) {
    }

    public void onHide() {
    }

    /**
     * Each tab draws the strip, the panel background and its panel in that order, then any
     * overlay, so overlays cover the panel. Unless the exit dialog is up, the common toast and
     * bottom bar are drawn last.
     */
    public void paint() {
        switch (tabIndex) {
            case TAB_EQUIP:
                drawTabs(tabIndex);
                drawPanelBg();
                drawEquipPanel();
                // The unequip confirm opened from handleEquipKey.
                if (menuState == STATE_UNEQUIP_CONFIRM) {
                    drawConfirmMenu(confirmCursor);
                }
                break;
            case TAB_STATS:
                drawTabs(tabIndex);
                drawPanelBg();
                drawStatsPanel(herbCursor);
                break;
            case 2:
                drawTabs(tabIndex);
                drawPanelBg();
                drawBagPanel(bagCursor, menuCursor);
                // The action list is drawn over the grid only while it is the active state.
                if (menuState == STATE_ITEM_ACTION) {
                    drawActionMenu(actionCursor);
                }
                if (Game.current.screenMode == 3 && qtyMode) {
                    // Quantity mode starts only over a filled cell, and selling the whole stack
                    // also ends it, so this slot is not null while the box is shown.
                    drawMarketBox(qty, Game.current.bag.getPrice(Game.current.bag.bagItems[bagCursor]));
                }
                break;
            case 3:
                drawTabs(tabIndex);
                drawPanelBg();
                drawSkillPanel();
                break;
            case 4:
                drawTabs(tabIndex);
                drawPanelBg();
                drawSpiritList();
                break;
            case 5:
                drawTabs(tabIndex);
                drawPanelBg();
                if (menuState == STATE_TASK_DETAIL) {
                    drawTaskDetail(taskCursor);
                } else {
                    drawTaskList(taskCursor);
                    // The task list has one page: pageNo 1 and pageCount 1 give scrollbar index 0
                    // of 1.
                    GameCanvas.drawRoundedBox(GameCanvas.graphics, panelX + 160 + 4, panelY + 25, 10, 180, pageNo - 1, pageCount);
                }
                break;
            case 6:
                // From the sub-menu the tab strip is never drawn. The return-to-title prompt and
                // the exit dialog also skip the panel background.
                if (inSubMenu) {
                    if (menuState != STATE_RETURN_TO_TITLE && menuState != STATE_EXIT_DIALOG) {
                        drawPanelBg();
                    }
                    if (menuState == STATE_HELP) {
                        drawHelpPage(helpPage);
                    } else if (menuState == STATE_SOUND) {
                        drawSoundMenu();
                    } else if (menuState == STATE_RETURN_TO_TITLE) {
                        drawReturnToTitlePrompt();
                    } else if (menuState == STATE_EXIT_DIALOG) {
                        drawConfirmExit();
                    } else {
                        drawSystemMenu(systemCursor);
                    }
                } else {
                    if (menuState != STATE_RETURN_TO_TITLE) {
                        drawTabs(tabIndex);
                        drawPanelBg();
                    }
                    if (menuState == STATE_HELP) {
                        drawHelpPage(helpPage);
                    } else if (menuState == STATE_SOUND) {
                        drawSoundMenu();
                    } else if (menuState == STATE_RETURN_TO_TITLE) {
                        drawReturnToTitlePrompt();
                    } else if (menuState == STATE_EXIT_DIALOG) {
                        drawConfirmExit();
                    } else {
                        drawSystemMenuAlt(systemCursor);
                    }
                }
        }
        // The exit dialog fills the screen itself, so the game refresh, toast and soft-key bar are
        // skipped beneath it.
        if (menuState != STATE_EXIT_DIALOG) {
            Game.current.refresh();
            UiUtil.drawToast();
            drawBottomBar();
        }
    }

    /**
     * Draws the two soft-key buttons in the bottom corners, each two characters wide plus 10
     * pixels. The outer fill is one pixel larger on each side and is drawn first, so the inner
     * fill leaves a border around it.
     */
    private void drawBottomBar() {
        int sw = GameCanvas.screenWidth;
        int sh = GameCanvas.screenHeight;
        int cw = GameCanvas.charWidth;
        int fh = GameCanvas.fontHeight;
        GameUtil.setColor(4820364);
        GameCanvas.graphics.fillRoundRect(-1, sh - (fh + 8) - 1, cw * 2 + 10 + 2, fh + 8 + 2, 5, 5);
        GameCanvas.graphics.fillRoundRect(sw - (cw * 2 + 10) - 1, sh - (fh + 8) - 1, cw * 2 + 10 + 2, fh + 8 + 2, 5, 5);
        GameUtil.setColor(1125673);
        GameCanvas.graphics.fillRoundRect(0, sh - (fh + 8), cw * 2 + 10, fh + 8, 5, 5);
        GameCanvas.graphics.fillRoundRect(sw - (cw * 2 + 10), sh - (fh + 8), cw * 2 + 10, fh + 8, 5, 5);
        GameCanvas.drawAlignedText("\u786e\u8ba4", 16777215, 0);
        GameCanvas.drawAlignedText("\u8fd4\u56de", 16777215, 1);
    }

    /**
     * Starts 18 pixels below panelY, leaving the top strip for the tabs that drawTabs draws there.
     */
    private void drawPanelBg() {
        int headerHeight = 18;
        int panelLeft = this.panelX;
        int top = this.panelY + headerHeight;
        GameUtil.setColor(2962750);
        GameUtil.fillRect(panelLeft, top, panelWidth, panelHeight - headerHeight);
        UiUtil.drawBorderedRect(13816530, 0, panelLeft, top, panelWidth, panelHeight - headerHeight);
    }

    /**
     * Each tab is panelWidth / 8 = 22 pixels wide, and the row starts 11 pixels in. iconImages[18]
     * is a vertical strip of 7 frames, one per tabIndex 0-6, and tab i uses frame i.
     */
    private void drawTabs(int selected) {
        int tabX = this.panelX + panelWidth / 8 / 2;
        int tabY = this.panelY + 5;
        int tabWidth = panelWidth / 8;
        int tabHeight = 25;
        // Both icon reads index iconImages directly, so onShow must have loaded them, or getWidth
        // throws.
        int iconW = iconImages[18].getWidth();
        int iconH = iconImages[18].getHeight() / 7;

        for (int i = 0; i < 6; i++) {
            GameUtil.setColor(2962750);
            GameUtil.fillRect(tabX + i * tabWidth, tabY, tabWidth, tabHeight);
            UiUtil.drawBorderedRect(13816530, 0, tabX + i * tabWidth, tabY, tabWidth, tabHeight);
            GameUtil.drawImageFrame(iconImages[18], tabX + i * tabWidth + 5, tabY + 4, iconW, iconH, 0, i * iconH, 0);
        }

        // The selected tab is drawn over the row at double width, 44 pixels, starting at panelX +
        // selected * 22. Selected 2 gives panelX + 44.
        int selX = tabX - panelWidth / 8 / 2;
        int selY = this.panelY;
        int selWidth = tabWidth * 2;
        int selHeight = 25;
        GameUtil.setColor(2962750);
        GameUtil.fillRect(selX + selected * tabWidth, selY, selWidth, selHeight);
        UiUtil.drawBorderedRect(13816530, 0, selX + selected * tabWidth, selY, selWidth, selHeight);
        int w = iconImages[0].getWidth();
        int h = iconImages[0].getHeight() / 7;
        int x = selX + selected * tabWidth + 3;
        int y = selY + 4;
        // Alternates between strips 18 and 19 on frame parity, so the selected tab's icon blinks
        // every frame.
        if (GameCanvas.frameCounter % 2 == 0) {
            GameUtil.drawImageFrame(iconImages[18], x, y + 3, iconW, iconH, 0, selected * iconH, 0);
        } else {
            GameUtil.drawImageFrame(iconImages[19], x, y + 3, iconW, iconH, 0, selected * iconH, 0);
        }

        GameUtil.drawImageFrame(iconImages[0], x + iconW, y, w, h, 0, selected * h, 0);
    }

    /**
     * Centred box six characters wide with 5 pixels of padding on each side. The text starts three
     * characters left of centre.
     */
    public void drawReturnToTitlePrompt() {
        int textX = GameCanvas.centerX - GameCanvas.charWidth * 3;
        int textY = GameCanvas.centerY - GameCanvas.fontHeight / 2;

        int boxX = GameCanvas.centerX - GameCanvas.charWidth * 3 - 5;
        int boxY = GameCanvas.centerY - GameCanvas.fontHeight / 2 - 5;
        int boxWidth = 10 + GameCanvas.charWidth * 6;
        int boxHeight = 10 + GameCanvas.fontHeight;

        GameUtil.setColor(5662069);
        GameCanvas.graphics.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 5, 5);
        UiUtil.drawBorderedRect(12711400, 4287047, boxX, boxY, boxWidth, boxHeight);

        GameUtil.setColor(16777215);
        GameCanvas.graphics.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355\u5417", textX, textY, 0);
    }

    /**
     * Clears the fixed 240 x 320 area to black, then draws one of two layouts. The anchors are
     * MIDP Graphics flags: 0x24 is BOTTOM|LEFT, 0x28 is BOTTOM|RIGHT, 0x11 is TOP|HCENTER, and 3
     * is HCENTER|VCENTER.
     */
    public void drawConfirmExit() {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
        switch (dialogButton) {
            case 0:
                GameCanvas.graphics.setColor(16777215);
                GameCanvas.graphics.drawString("\u786e\u8ba4\u9000\u51fa", screenWidth / 2, screenHeight / 2 - 10, 0x11);
                // Pairs 1/0 for button 0 and 3/2 for button 1 go to the bottom-left and
                // bottom-right corners, the same corners as the soft keys handleDialogKey reads.
                GameCanvas.graphics.drawImage(dialogImages[1], 0, screenHeight, 0x24);
                GameCanvas.graphics.drawImage(dialogImages[0], screenWidth, screenHeight, 0x28);
                break;
            case 1:
                GameCanvas.graphics.drawImage(exitImage, screenWidth / 2, screenHeight / 2, 3);
                GameCanvas.graphics.drawImage(dialogImages[3], 0, screenHeight, 0x24);
                GameCanvas.graphics.drawImage(dialogImages[2], screenWidth, screenHeight, 0x28);
                break;
        }
    }

    /**
     * Draws the nine equipment cells from slotLayout, then a summary box and the cursor. The info
     * overlay comes last, so it covers the cells.
     */
    private void drawEquipPanel() {
        String[] slotLabels = {"\u5251", "\u5934", "\u7532", "\u8170", "\u817f", "\u978b", "\u624b", "\u94fe", "\u6212"};
        int cellWidth = 32;
        int cellHeight = 32;
        int totalWidth = 0;
        int totalHeight = 0;
        int slotW = iconImages[1].getWidth();
        int slotH = iconImages[1].getHeight();
        int charW = GameCanvas.charWidth;
        int fontH = GameCanvas.fontHeight;
        int i = 0;
        while (i < slotLayout.length) {
            int originX = this.panelX + slotLayout[i][0];
            int originY = this.panelY + slotLayout[i][1] + 18;
            GameUtil.drawImage(iconImages[1], originX, originY, 0);
            int offsetX = originX + (slotW - charW) / 2;
            int offsetY = originY + (slotH - fontH) / 2;
            GameUtil.setColor(16777215);
            // Labels are indexed by equip index, the third column, not by row, so each label stays
            // with its equipSlots entry wherever the cell sits.
            GameCanvas.graphics.drawString(slotLabels[slotLayout[i][2]], offsetX, offsetY, 0);
            if (Game.current.bag.equipSlots[slotLayout[i][2]] != null) {
                Item item = Game.current.bag.equipSlots[slotLayout[i][2]];
                // itemImages[kind] is a strip of 32-pixel frames, with frame item.id taken from x
                // = id * 32. kind must be 0-11.
                GameUtil.drawImageFrame(itemImages[item.kind], originX, originY, cellWidth, cellHeight, item.id * cellWidth, 0, 0);
                if (Player.level < Game.current.bag.requiredLevel(item)) {
                    GameUtil.tileImage(Game.current.panelImages[1], originX + 2, originY + 2, cellWidth - 5, cellHeight - 5);
                }
                int sparkleCount = 4;
                // Cell i uses sparkles 4i to 4i+3; for the last cell, i = 8, that is 32-35, within
                // the 36-entry array.
                drawBars(GameCanvas.graphics, originX + 3, originY + 3, slotW - 6, slotH - 6, sparkles, sparkleCount * i, sparkleCount * i + (sparkleCount - 1), 6, 6, 2, 2, Game.current.bag.qualityColor(item), 1);
            }
            i++;
        }
        // Anchor 0x20|1 is BOTTOM|HCENTER, so this image sits centred on top of the cell in row 5
        // at x 104, y 70.
        GameUtil.drawImage(iconImages[22], this.panelX + slotLayout[5][0] + slotW / 2, this.panelY + slotLayout[5][1] + 18, 0x20 | 1);
        int infoX = this.panelX + 3;
        // 18 + 70 + 32 + 3 puts the box 3 pixels below the bottom row of cells, which start at y
        // 70 and are 32 tall.
        int infoY = this.panelY + 18 + 70 + 32 + 3;
        int infoWidth = panelWidth - 6;
        int infoHeight = (this.panelY + panelHeight) - infoY - fontH - 6;
        GameUtil.setColor(5662069);
        GameUtil.fillRect(infoX, infoY, infoWidth, infoHeight);
        UiUtil.drawBorderedRect(12711400, 4287047, infoX, infoY, infoWidth, infoHeight);
        String hint = "*\u952e:\u7269\u54c1\u4fe1\u606f";
        int hintX = this.panelX + panelWidth / 2;
        int hintY = (this.panelY + panelHeight) - fontH - 3;
        GameUtil.setColor(16777215);
        GameCanvas.graphics.drawString(hint, hintX, hintY, 0x11);
        String summaryText = "\u5cb3\u742a " + Player.level + "\u7ea7  \u5251\u4fa0$\u751f\u547d:" + Game.current.player.hp + "/" + Game.current.player.maxHp + "$\u9b54\u6cd5:" + Game.current.player.mp + "/" + Game.current.player.maxMp;
        // Drawn first in black, shifted one pixel right and down, then in yellow at the exact
        // position, which gives the text a drop shadow.
        GameCanvas.drawWrappedTextSpaced(0, summaryText, infoX + 3 + 1, infoY + 3 + 1, infoX + infoWidth - 6 + 1, 0);
        GameCanvas.drawWrappedTextSpaced(0xFFFF00, summaryText, infoX + 3, infoY + 3, infoX + infoWidth - 6, 0);
        if (equipCursor != -1) {
            // The 38 x 38 frame starts 4 pixels up and left of the 32-pixel cell, for a border
            // just outside it.
            UiUtil.drawBorderedRect(0xFFF4, 0xFFF4, panelX + slotLayout[equipCursor][0] - 4, (panelY + slotLayout[equipCursor][1] + 18) - 4, 38, 38);
        }
        if (equipCursor != -1) {
            drawItemInfo(Game.current.bag.equipSlots, slotLayout[equipCursor][2]);
        }
    }

    /**
     * Thirteen stat rows: two columns of six, then a wide experience row. iconImages[5] is a
     * vertical strip of 13 frames, so each frame is its height / 13.
     */
    private void drawStatsPanel(int selected) {
        int[][] positions = new int[][]{
                {4, 25}, {4, 50}, {4, 75}, {4, 100}, {4, 125}, {4, 150},
                {89, 25}, {89, 50}, {89, 75}, {89, 100}, {89, 125}, {89, 150},
                {4, 180}
        };
        int frameWidth = 29;
        int frameHeight = iconImages[2].getHeight();
        int i = 0;
        while (i < positions.length) {
            drawFrame(iconImages[2], iconImages[3], iconImages[4], panelX + positions[i][0], panelY + positions[i][1], frameWidth, -1, 0);
            i++;
        }
        int totalWidth = 0;
        int totalHeight = 0;
        int iconWidth = iconImages[5].getWidth();
        // The frame height depends on the row count. If a row is added to positions, the strip
        // image needs one more frame, or the frames come out too short.
        int iconHeight = iconImages[5].getHeight() / positions.length;
        int padX = (frameWidth - iconWidth) / 2;
        int padY = (frameHeight - iconHeight) / 2;
        i = 0;
        while (i < positions.length) {
            int drawX = panelX + positions[i][0] + padX;
            int drawY = panelY + positions[i][1] + padY;
            GameUtil.drawImageFrame(iconImages[5], drawX, drawY, iconWidth, iconHeight, 0, i * iconHeight, 0);
            i++;
        }
        String stat = null;
        int statWidth = 55;
        i = 0;
        while (i < positions.length) {
            switch (i) {
                case 0: stat = "" + Game.current.player.hp; break;
                case 1: stat = "" + Game.current.player.mp; break;
                case 2: stat = "" + Game.current.player.attack; break;
                case 3: stat = "" + Game.current.player.defense; break;
                case 4: stat = "" + Game.current.player.speed; break;
                case 5: stat = "" + Game.current.player.luck; break;
                case 6: stat = "" + Game.current.player.charm; break;
                case 7: stat = "" + Game.current.player.critical; break;
                case 8: stat = "" + Game.current.player.evasion; break;
                case 9: stat = "" + Game.current.player.skillPoints; break;
                case 10: stat = "" + Game.current.player.potions; break;
                case 11: stat = "" + Game.current.player.herbs; break;
                case 12: stat = Game.current.player.exp + "/" + Game.current.player.maxExp; break;
            }
            // The last row shows experience as current/max, so its value frame is 140 wide instead
            // of 55.
            if (i == positions.length - 1) {
                drawFrame(iconImages[6], iconImages[7], iconImages[8], panelX + positions[i][0] + frameWidth, panelY + positions[i][1], 140, -1, 0);
            } else {
                drawFrame(iconImages[6], iconImages[7], iconImages[8], panelX + positions[i][0] + frameWidth, panelY + positions[i][1], statWidth, -1, 0);
            }
            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.drawString(stat, panelX + positions[i][0] + frameWidth + 2, panelY + positions[i][1] + (20 - GameCanvas.fontHeight) / 2, 0);
            // Buttons go on rows 2-5 only, one for each herbCursor option. They disappear when
            // herbs reach zero, at the same moment handleHerbKey leaves the state.
            if (Game.current.player.herbs != 0 && (i == 2 || i == 3 || i == 4 || i == 5)) {
                int btnX = panelX + positions[i][0] + frameWidth + statWidth - iconImages[15].getWidth() - 1;
                int btnY = panelY + positions[i][1] + 4;
                // herbCursor 0 highlights row 2, and so on up to row 5.
                if (selected + 2 == i) {
                    GameUtil.drawImage(iconImages[15], btnX, btnY, 0);
                } else {
                    GameUtil.drawImage(iconImages[16], btnX, btnY, 0);
                }
            }
            i++;
        }
        if (selected != -1) {
            // selected + 2 maps the herb option to its row. Option 1 frames row 3 at {4, 100}.
            UiUtil.drawBorderedRect(0xFFF4, 0xFFF4, panelX + positions[selected + 2][0] - 2, panelY + positions[selected + 2][1] - 4, frameWidth + statWidth + 4, frameHeight + 7);
        }
    }

    /**
     * Draws one 4 x 4 page of the bag starting at the current pageNo, the cursor, the gold line
     * and the hint. The second argument is not read.
     */
    public void drawBagPanel(int selected, int dummy) {
        int boxX = this.panelX + 2;
        int boxY = this.panelY + 20;
        int boxWidth = panelWidth - 4;
        int boxHeight = panelHeight - 18 - GameCanvas.fontHeight * 2 - 6;

        GameUtil.setColor(5662069);
        GameCanvas.graphics.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 5, 5);
        UiUtil.drawBorderedRect(12711400, 4287047, boxX, boxY, boxWidth, boxHeight);
        // The scrollbar takes pageNo - 1 as a zero-based index and pageCount as the total, 2 in
        // bag states.
        GameCanvas.drawRoundedBox(GameCanvas.graphics, boxX + boxWidth - 10 - 2, boxY + 2, 10, boxHeight - 4, pageNo - 1, pageCount);
        int cellWidth = 32;
        int cellHeight = 32;
        // Spreads the leftover space evenly over five gaps. For example, boxWidth 172 gives (172 -
        // 10 - 128) / 5 = 6, with the 10 pixels set aside for the scrollbar.
        int colSpacing = (boxWidth - 10 - gridCols * cellWidth) / (gridCols + 1);
        int rowSpacing = (boxHeight - gridRows * cellHeight) / (gridRows + 1);
        int startX = boxX + colSpacing;
        int startY = boxY + rowSpacing;
        int stepX = cellWidth + colSpacing;
        int stepY = cellHeight + rowSpacing;
        int row;
        int col;
        for (int cell = 0; cell < gridRows * gridCols; ++cell) {
            col = cell % gridCols;
            row = cell / gridCols % gridRows;
            GameUtil.drawImage(iconImages[1], startX + col * stepX, startY + row * stepY, 0);
        }

        drawSlotGrid(startX, startY, stepX, stepY, gridRows, gridCols, Game.current.bag.bagItems);
        // The row is taken modulo gridRows, so cursor 17 on page 2 draws at row 0, column 1, the
        // same screen cell as cursor 1.
        col = startX + selected % gridCols * stepX - 3;
        row = startY + selected / gridCols % gridRows * stepY - 3;
        int cursorWidth = cellWidth + 4;
        int cursorHeight = cellHeight + 4;
        if (selected != -1) {
            UiUtil.drawBorderedRect(0xFFF4, 0xFFF4, col, row, cursorWidth, cursorHeight);
        }

        // Called every frame, and it advances splitTimer, so the dismantle animation moves only
        // while the bag panel is painted.
        drawSplitting(col + 3, row + 3, cellWidth, cellHeight);
        // Gold is drawn just below the grid box, with the text starting right after the icon's
        // width.
        GameUtil.drawImage(iconImages[17], boxX, boxY + boxHeight + 2, 0);
        GameUtil.setColor(16443253);
        GameCanvas.graphics.drawString(":" + Game.current.player.gold + "\u91d1\u5e01", boxX + iconImages[17].getWidth(), boxY + boxHeight + 2, 0);
        String hint = "*\u952e:\u7269\u54c1\u4fe1\u606f";
        int hintX = this.panelX + panelWidth / 2;
        int hintY = (this.panelY + panelHeight) - GameCanvas.fontHeight - 3;
        GameUtil.setColor(16777215);
        GameCanvas.graphics.drawString(hint, hintX, hintY, 0x11);
        drawItemInfo(Game.current.bag.bagItems, bagCursor);
    }

    /**
     * The text comes from InfoLabels.labels and bag.colors. items[index] only chooses between
     * those rows and the placeholder text, and the box is 8 characters wide and centred on screen.
     */
    private void drawItemInfo(Item[] items, int index) {
        if (!showInfo) {
            return;
        }
        int boxWidth = 8 * GameCanvas.charWidth + 10;
        int lineHeight = GameCanvas.fontHeight;
        int boxHeight = lineHeight * InfoLabels.labels.length + 10;
        int boxX = centerX - boxWidth / 2;
        int boxY = centerY - boxHeight / 2;
        GameUtil.tileImage(Game.current.panelImages[0], boxX, boxY, boxWidth, boxHeight);
        UiUtil.drawBorderedRect(4820878, 464661, boxX, boxY, boxWidth, boxHeight);
        // Row 3 is the only label that wraps inside the box. The other rows are drawn on one line,
        // one font height apart.
        if (items[index] != null) {
            int row = 0;
            while (row < InfoLabels.labels.length) {
                GameUtil.setColor(Game.current.bag.colors[row]);
                if (row == 3) {
                    GameCanvas.drawWrappedText(Game.current.bag.colors[row], InfoLabels.labels[row], boxX + 5, boxY + 5 + row * GameCanvas.fontHeight, boxX + boxWidth - 5, 0);
                } else {
                    GameCanvas.graphics.drawString(InfoLabels.labels[row], boxX + 5, boxY + 5 + row * GameCanvas.fontHeight, 0);
                }
                row++;
            }
        } else {
            GameUtil.setColor(16777215);
            GameCanvas.graphics.drawString("\u65e0\u4fe1\u606f", boxX + 5, boxY + 5, 0);
        }
    }

    // Dismantle animation; when it ends the item is either lost or turned into a new one
    private void drawSplitting(int x, int y, int width, int height) {
        // Runs only while a dismantle is pending. bagCursor must still point at the item, and
        // onKey blocks input until the timer ends so that it does.
        if (splitTimer > 0) {
            int shade = 0;
            // Brightness falls as the timer counts down. Timer 6 gives 110 on the first frame and
            // timer 1 gives 60 on the last.
            int brightness = 50 + splitTimer * 10;
            GameCanvas.drawGradientBar(x + 2, y + 2, width - 5, height - 5, 0, 0, brightness / 2, brightness, brightness, 5, 1);
            int textWidth = GameCanvas.font.stringWidth("\u5206\u89e3\u4e2d...");
            int textHeight = GameCanvas.fontHeight;
            int textX = GameCanvas.centerX - textWidth / 2;
            int textY = GameCanvas.centerY - textHeight / 2;

            int boxWidth = textWidth + 20;
            int boxHeight = textHeight + 10;
            int boxX = textX - 10;
            int boxY = textY - 5;

            GameUtil.tileImage(Game.current.panelImages[0], boxX, boxY, boxWidth, boxHeight);
            UiUtil.drawBorderedRect(4820878, 464661, boxX, boxY, boxWidth, boxHeight);

            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.drawString("\u5206\u89e3\u4e2d...", textX, textY, 0);

            // Decremented after drawing, so the item is settled on the frame the timer reaches 0.
            splitTimer--;
            if (splitTimer == 0) {
                // The item is destroyed when randomUpTo(100) returns below 50. Otherwise splitItem
                // makes the new item before the slot is cleared, since it needs the old one.
                if (GameUtil.randomUpTo(100) < 50) {
                    Game.current.bag.bagItems[bagCursor] = null;
                    UiUtil.toastTimer = UiUtil.displayFrames;
                    UiUtil.toastText = "\u5206\u89e3\u5931\u8d25";
                } else {
                    Item newItem = Game.current.bag.splitItem(Game.current.bag.bagItems[bagCursor]);
                    Game.current.bag.bagItems[bagCursor] = null;
                    Game.current.bag.addItem(newItem);
                    // The cursor slot was just cleared, so this selects whatever addItem placed
                    // there, if anything.
                    Game.current.bag.selectItem(Game.current.bag.bagItems[bagCursor]);
                    UiUtil.toastTimer = UiUtil.displayFrames;
                    UiUtil.toastText = "\u83b7\u5f97 " + Game.current.bag.getName(newItem);
                }
                System.gc();
            }
        }
    }

    /**
     * Draws the items of page pageNo into the on-screen grid. Only cells i = 0..rows*cols-1 are
     * drawn, each mapped to its array slot.
     */
    public void drawSlotGrid(int startX, int startY, int stepX, int stepY, int rows, int cols, Item[] slots) {
        int cellWidth = 32;
        int cellHeight = 32;
        int slotCount = rows * cols;
        for (int i = 0; i < slotCount; ++i) {
            // Page 2 maps cell 0 to slot 16. slots must hold at least pageNo * rows * cols
            // entries, or the read throws.
            int slot = i + (pageNo - 1) * rows * cols;
            int col = i % cols;
            int row = (i / cols) % rows;
            if (slots[slot] != null) {
                GameUtil.setColor(0xFF0000);
                Item item = slots[slot];
                GameUtil.drawImageFrame(itemImages[item.kind], startX + col * stepX, startY + row * stepY, cellWidth, cellHeight, item.id * cellWidth, 0, 0);
                // Items with kind 0-9 get sparkles. The level shading applies to 0-8 only.
                if (slots[slot].kind >= 0 && slots[slot].kind <= 9) {
                    if (slots[slot].kind != 9 && Player.level < Game.current.bag.requiredLevel(item)) {
                        GameUtil.tileImage(Game.current.panelImages[1], startX + col * stepX + 2, startY + row * stepY + 2, cellWidth - 5, cellHeight - 5);
                    }
                    int sparkleCount = 2;
                    // Sparkle indices come from the on-screen cell, not the slot, so page 1 and
                    // page 2 share the same bars.
                    drawBars(GameCanvas.graphics, startX + col * stepX + 3, startY + row * stepY + 3, Game.current.bag.slotWidth - 6, Game.current.bag.slotHeight - 6, sparkles, sparkleCount * i, sparkleCount * i + (sparkleCount - 1), 6, 6, 2, 2, Game.current.bag.qualityColor(item), 1);
                }
                // Stacked items (kind 9 and 10) show their count in a small badge.
                if (slots[slot].kind == 9 || slots[slot].kind == 10) {
                    int badgeX = startX + col * stepX + 3 + 14;
                    int badgeY = startY + row * stepY + 3 + 16;
                    int badgeWidth = 15;
                    int badgeHeight = 12;
                    GameCanvas.graphics.setColor(4820364);
                    GameCanvas.graphics.fillRoundRect(badgeX, badgeY, badgeWidth, badgeHeight, 5, 5);
                    GameCanvas.graphics.setColor(2376770);
                    GameCanvas.graphics.fillRoundRect(badgeX + 1, badgeY + 1, badgeWidth - 2, badgeHeight - 2, 5, 5);
                    drawCountIcons(slots[slot].count, badgeX + 2, badgeY + 2);
                }
            }
        }
    }

    /**
     * Draws the 2 x 2 skill grid, then a description box below it. iconImages[12] is a horizontal
     * strip of 4 icons, and iconImages[13] is a vertical strip of 4 level frames.
     */
    private void drawSkillPanel() {
        int[][] positions = new int[][]{
                {5, 22}, {5, 55}, {88, 22}, {88, 55}
        };
        int totalWidth = 0;
        int totalHeight = 0;

        // positions has 4 entries, so each icon is a quarter of the strip's width.
        int slotWidth = iconImages[12].getWidth() / positions.length;
        int slotHeight = iconImages[12].getHeight();

        int innerWidth = 0;
        int innerHeight = 0;
        int levelWidth = iconImages[13].getWidth();
        int levelHeight = iconImages[13].getHeight() / positions.length;

        for (int i = 0; i < positions.length; ++i) {
            drawFrame(iconImages[9], iconImages[10], iconImages[11], this.panelX + positions[i][0], this.panelY + positions[i][1], 82, -1, 0);
            // The fourth cell draws a bordered box with a single character in place of icon frame
            // 3, but keeps its level frame.
            if (i == positions.length - 1) {
                int slotX = this.panelX + positions[i][0] + 1;
                int slotY = this.panelY + positions[i][1] + 1;
                UiUtil.drawBorderedRect(13026245, 0, slotX, slotY, slotWidth, slotHeight);
                GameUtil.setColor(16776960);
                GameCanvas.graphics.drawString("\u9690", slotX + (slotWidth - GameCanvas.font.stringWidth("\u9690")) / 2, slotY + (slotHeight - GameCanvas.fontHeight) / 2, 0);
                int levelX = slotX + slotWidth + 10;
                int levelY = slotY + (slotHeight - levelHeight) / 2;
                GameUtil.drawImageFrame(iconImages[13], levelX, levelY, levelWidth, levelHeight, 0, i * levelHeight, 0);
            } else {
                int slotX = this.panelX + positions[i][0] + 1;
                int slotY = this.panelY + positions[i][1] + 1;
                GameUtil.drawImageFrame(iconImages[12], slotX, slotY, slotWidth, slotHeight, i * slotWidth, 0, 0);
                int levelX = slotX + slotWidth + 10;
                int levelY = slotY + (slotHeight - levelHeight) / 2;
                GameUtil.drawImageFrame(iconImages[13], levelX, levelY, levelWidth, levelHeight, 0, i * levelHeight, 0);
            }
        }

        if (skillCursor != -1) {
            UiUtil.drawBorderedRect(0xFFF4, 0xFFF4, this.panelX + positions[skillCursor][0] - 2, this.panelY + positions[skillCursor][1] - 2, 86, 36);
        }

        int descX = this.panelX + positions[0][0];
        int descY = this.panelY + positions[positions.length - 1][1] + slotHeight + 5;
        int descWidth = 166;
        int descHeight = 115;
        GameUtil.setColor(5662069);
        GameUtil.fillRect(descX, descY, descWidth, descHeight);
        UiUtil.drawBorderedRect(12711400, 4287047, descX, descY, descWidth, descHeight);
        if (skillCursor != -1) {
            // Level = Player.level / 10 + 1, so level 25 shows 3. Damage comes from skillDamage
            // with skillPower and the cursor index.
            String desc = skillDescs[skillCursor] + "$\u7b49\u7ea7:" + (Player.level / 10 + 1) + " \u8ffd\u52a0\u4f24\u5bb3:" + Game.current.player.skillDamage(Game.current.player.skillPower, skillCursor);
            GameCanvas.drawWrappedText(16777215, desc, descX + 3, descY + 3, descX + descWidth - 6, 0);
        } else {
            GameCanvas.drawWrappedText(16777215, "\u4f7f\u7528\u6280\u80fd\u9700\u5bf9\u5e94\u6309\u952e:$\u5251\u7f61--1\u53f7\u952e;$\u9f99\u543c--3\u53f7\u952e;$\u98ce\u66b4--7\u53f7\u952e;", descX + 3, descY + 3, descX + descWidth - 6, 0);
        }
    }

    /**
     * Sword-spirit list, showing three rows per page of the nine spiritTable entries, with a text
     * panel above.
     */
    private void drawSpiritList() {
        // Draws an intro panel above a three-row list. The list height comes from the frame height
        // of iconImages[9], and the intro panel takes whatever space is left above.
        int rowsPerPage = 3;
        int introX = this.panelX + 4;
        int introY = this.panelY + 22;
        int introWidth = panelWidth - 8;
        int iconH = iconImages[9].getHeight();
        int rowHeight = iconH + 1;
        int listHeight = rowHeight * rowsPerPage + 8;
        int listLeft = this.panelX + 4;
        int listTop = this.panelY + panelHeight - listHeight - 4;
        int bottomWidth = panelWidth - 8;
        int x = listLeft + 4;
        int y = listTop + 4;
        int width = bottomWidth - 20;
        int introHeight = listTop - introY;
        GameUtil.setColor(5662069);
        GameUtil.fillRect(introX, introY, introWidth, introHeight);
        UiUtil.drawBorderedRect(12711400, 4287047, introX, introY, introWidth, introHeight);
        GameUtil.setClip(introX + 1, introY + 1, introWidth - 2, introHeight - 2);
        // Anchor 24 is TOP|RIGHT, so the picture hangs from the intro box's right edge. The clip
        // set just before keeps it inside the box.
        GameUtil.drawImage(iconImages[21], introX + introWidth, introY, 24);
        GameCanvas.drawWrappedTextSpaced(16777215, "\u4e3a\u5251\u800c\u75f4,$\u5316\u8eab\u4e3a\u7075,$\u4e92\u4e3a\u5f7c\u6b64,$\u662f\u4e3a\u5251\u7075", introX + 3, introY + 2, introX + 3 + 5 * GameCanvas.charWidth, 0);
        // Resets the clip to the full screen so that the list and every later draw are not cut
        // off.
        GameUtil.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameUtil.setColor(5662069);
        GameUtil.fillRect(listLeft, listTop, bottomWidth, listHeight);
        UiUtil.drawBorderedRect(12711400, 4287047, listLeft, listTop, bottomWidth, listHeight);
        int iconWidth = iconImages[12].getWidth() / 4;
        int iconHeight = iconImages[12].getHeight();
        // The default size comes from the skill strip. When item strip 0 is loaded, its 8 frames
        // are used, and frame n is the icon for spirit entry n.
        if (itemImages[0] != null) {
            iconWidth = itemImages[0].getWidth() / 8;
            iconHeight = itemImages[0].getHeight();
        }
        // Page index = spiritCursor / 3. Cursor 7 shows page 2 (entries 6-8) with row 7 % 3 = 1
        // highlighted.
        int baseIndex = spiritCursor < 0 ? 0 : spiritCursor / rowsPerPage;
        int textX = x + iconWidth;
        int textY = y + (iconH - GameCanvas.fontHeight) / 2;

        for (int i = 0; i < rowsPerPage; ++i) {
            drawFrame(iconImages[9], iconImages[10], iconImages[11], x, y + i * rowHeight, width, -1, 0);
            if (itemImages[0] != null) {
                GameUtil.drawImageFrame(itemImages[0], x, y + i * rowHeight, iconWidth, iconHeight, (baseIndex * rowsPerPage + i) * iconWidth, 0, 0);
            }
            // Entry 8 also draws an empty cell with a single character over it, the same marker
            // the skill panel uses for its fourth cell.
            if (baseIndex * rowsPerPage + i == 8) {
                GameUtil.drawImage(iconImages[1], x, y + i * rowHeight, 0);
                GameUtil.setColor(16776960);
                GameCanvas.graphics.drawString("\u9690", x + (iconImages[1].getWidth() - GameCanvas.font.stringWidth("\u9690")) / 2, y + i * rowHeight + (iconImages[1].getHeight() - GameCanvas.fontHeight) / 2, 0);
            }
            GameUtil.setColor(16777215);
            GameCanvas.graphics.drawString(spiritTable[baseIndex * rowsPerPage + i][0], textX, textY + i * rowHeight, 0);
        }
        // Scrollbar over 3 pages, matching 9 entries at 3 per page.
        GameCanvas.drawRoundedBox(GameCanvas.graphics, x + width + 2, y, 10, rowHeight * rowsPerPage, baseIndex, 3);
        if (spiritCursor != -1) {
            UiUtil.drawBorderedRect(0xFFF4, 0xFFF4, x - 2, y + spiritCursor % rowsPerPage * rowHeight - 2, width + 3, iconH + 3);
            if (detailOpen) {
                int descX = x + iconWidth;
                int descY = listTop;
                int descWidth = width - iconWidth;
                int descHeight = listHeight;
                GameUtil.tileImage(Game.current.panelImages[0], descX, descY, descWidth, descHeight);
                UiUtil.drawBorderedRect(4820878, 464661, descX, descY, descWidth, descHeight);
                // Spirit damage uses weaponPower, while the skill panel uses skillPower. The box
                // covers the list to the right of the icons.
                String desc = spiritTable[spiritCursor][1] + "$\u6280\u80fd\u7b49\u7ea7:" + (Player.level / 10 + 1) + "$\u8ffd\u52a0\u4f24\u5bb3:" + Game.current.player.skillDamage(Game.current.player.weaponPower, spiritCursor);
                GameCanvas.drawWrappedText(16777215, desc, descX + 3, descY + 3, descX + descWidth - 6, 0);
            }
        }
    }

    /**
     * Draws all six rows from taskSlots. A filled row shows its number and task name, and an empty
     * row shows its number and a placeholder in a dimmer colour. Anchor 0x11 centres the text over
     * the row.
     */
    private void drawTaskList(int selected) {
        int rowCount = 6;
        int listX = 0;
        int listY = 0;
        int width = 155;
        int height = iconImages[6].getHeight();
        // Rows are one frame height plus 10 pixels apart, and the cursor frame uses the same step.
        int rowStep = height + 10;
        int i = 0;

        while (i < rowCount) {
            int rowX = this.panelX + 5;
            int rowY = this.panelY + 25 + i * rowStep;
            drawFrame(iconImages[6], iconImages[7], iconImages[8], rowX, rowY, width, -1, 0);
            String taskText;
            // taskSlots holds task ids, so the name is looked up through it and not by row.
            if (taskSlots[i] != -1) {
                taskText = (i + 1) + "." + taskNames[taskSlots[i]];
                GameUtil.setColor(16776960);
                GameCanvas.graphics.drawString(taskText, rowX + width / 2, rowY + (height - GameCanvas.fontHeight) / 2 + 1, 0x11);
            } else {
                taskText = (i + 1) + "." + "\u65e0\u4efb\u52a1";
                GameUtil.setColor(13027014);
                GameCanvas.graphics.drawString(taskText, rowX + width / 2, rowY + (height - GameCanvas.fontHeight) / 2 + 1, 0x11);
            }

            i++;
        }

        // selected % rowCount keeps the frame on screen even if the cursor is not within 0-5.
        if (selected != -1) {
            UiUtil.drawBorderedRect(0xFFF4, 0xFFF4, this.panelX + 5 - 4, this.panelY + 25 + (selected % rowCount) * rowStep - 4, width + 7, height + 7);
        }
    }

    /**
     * selected must be 0-5, since it indexes taskSlots. handleTaskListKey enters this view with
     * taskCursor already in that range.
     */
    private void drawTaskDetail(int selected) {
        int listX = this.panelX + 5;
        int listY = this.panelY + 25;
        int width = 168;
        int height = iconImages[6].getHeight();

        drawFrame(iconImages[6], iconImages[7], iconImages[8], listX, listY, width, -1, 0);
        String taskText;
        // The header and the body make the same check, so an empty row shows placeholders in both.
        if (taskSlots[selected] != -1) {
            taskText = (selected + 1) + "." + taskNames[taskSlots[selected]];
            GameUtil.setColor(16776960);
            GameCanvas.graphics.drawString(taskText, listX + width / 2, listY + (height - GameCanvas.fontHeight) / 2 + 1, 0x11);
        } else {
            taskText = (selected + 1) + "." + "\u65e0\u4efb\u52a1";
            GameUtil.setColor(13027014);
            GameCanvas.graphics.drawString(taskText, listX + width / 2, listY + (height - GameCanvas.fontHeight) / 2 + 1, 0x11);
        }

        int detailX = listX;
        int detailY = listY + height + 5;
        int detailWidth = width;
        int detailHeight = 153;
        GameUtil.setColor(5662069);
        GameCanvas.graphics.fillRoundRect(detailX, detailY, detailWidth, detailHeight, 5, 5);
        UiUtil.drawBorderedRect(12711400, 4287047, detailX, detailY, detailWidth, detailHeight);
        if (taskSlots[selected] != -1) {
            GameCanvas.drawWrappedText(16777215, taskDescs[taskSlots[selected]], detailX + 3, detailY + 3, detailX + 3 + detailWidth - 6, 0);
        } else {
            taskText = "\u65e0\u5185\u5bb9";
            GameUtil.setColor(13027014);
            GameCanvas.graphics.drawString(taskText, detailX + 3, detailY + 3, 0);
        }
    }

    /**
     * rowStep = (208 - 18) / 7 = 27, which spreads six rows with room for a seventh gap. Selected
     * 2 puts the highlight at panelY + 43 + 54 - 3 = panelY + 94.
     */
    private void drawSystemMenu(int selected) {
        int rowCount = 6;
        int width = iconImages[14].getWidth();
        int rowHeight = iconImages[14].getHeight() / rowCount;
        int rowStep = (panelHeight - 18) / (rowCount + 1);
        int labelX = this.panelX + (panelWidth - width) / 2;
        int highlightX = labelX - 15;
        // Computed even when selected is -1, but only drawn when selected is a row.
        int highlightY = this.panelY + 18 + 25 + selected * rowStep - 3;
        int highlightWidth = width + 30;
        if (selected != -1) {
            drawFrame(iconImages[6], iconImages[7], iconImages[8], highlightX, highlightY, highlightWidth, -1, 0);
        }
        for (int i = 0; i < rowCount; i++) {
            int top = this.panelY + 18 + 25;
            GameUtil.drawImageFrame(iconImages[14], labelX, top + i * rowStep, width, rowHeight, 0, i * rowHeight, 0);
        }
    }

    /**
     * Same geometry and images as drawSystemMenu. paint uses it when tabIndex is 6 but inSubMenu
     * has been cleared, for example after handleSystemKey backs out of the sub-menu.
     */
    private void drawSystemMenuAlt(int selected) {
        int rowCount = 6;
        int width = iconImages[14].getWidth();
        int rowHeight = iconImages[14].getHeight() / rowCount;
        int rowStep = (panelHeight - 18) / (rowCount + 1);
        int labelX = this.panelX + (panelWidth - width) / 2;
        int highlightX = labelX - 15;
        int highlightY = this.panelY + 18 + 25 + selected * rowStep - 3;
        int highlightWidth = width + 30;
        if (selected != -1) {
            drawFrame(iconImages[6], iconImages[7], iconImages[8], highlightX, highlightY, highlightWidth, -1, 0);
        }
        for (int i = 0; i < rowCount; i++) {
            int top = this.panelY + 18 + 25;
            GameUtil.drawImageFrame(iconImages[14], labelX, top + i * rowStep, width, rowHeight, 0, i * rowHeight, 0);
        }
    }

    /**
     * Line 0 is the heading. The frame marks line soundMode + 1, so 0 highlights the first option
     * and 1 the second.
     */
    public void drawSoundMenu() {
        // Three lines spaced fontHeight + 30 apart. Anchor 17 is TOP|HCENTER, so each label is
        // centred on the panel.
        int centerX = this.centerX;
        int textY = this.panelY + 20 + 50;
        String[] labels = {"<\u58f0\u97f3\u8bbe\u7f6e>", "\u5f00", "\u5173"};
        int lineStep = GameCanvas.fontHeight + 30;
        int height = iconImages[6].getHeight();
        int frameWidth = 80;
        int frameX = centerX - frameWidth / 2;
        int frameY = textY - (height - GameCanvas.fontHeight) / 2;
        for (int i = 0; i < labels.length; i++) {
            if (GameCanvas.instance.soundMode + 1 == i) {
                drawFrame(iconImages[6], iconImages[7], iconImages[8], frameX, frameY + i * lineStep - 2, frameWidth, -1, 0);
            }
            GameUtil.setColor(16777215);
            GameCanvas.graphics.drawString(labels[i], centerX, textY + i * lineStep, 17);
        }
    }

    public void drawHelpPage(int index) {
        int listX = this.panelX + 5;
        int listY = this.panelY + 25;
        int width = panelWidth - 10 - 10;
        int height = panelHeight - 25 - 5;
        // index must be within Game.helpPages. handleHelpKey keeps helpPage in that range by
        // wrapping with the array length.
        GameCanvas.drawWrappedText(16777215, Game.helpPages[index], listX, listY, listX + width, 0);
        GameUtil.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.drawRoundedBox(GameCanvas.graphics, listX + width, listY, 10, height, index, Game.helpPages.length);
    }

    /**
     * Draws a three-part bar: start cap, repeated middle tiles, end cap. Every call in this class
     * passes orientation 0 with height -1, so only the horizontal branch runs. An orientation
     * other than 0 or 1 draws nothing.
     */
    public void drawFrame(Image startCap, Image middle, Image endCap, int x, int y, int length, int height, int orientation) {
        int startW = startCap.getWidth();
        int startH = startCap.getHeight();
        int middleW = middle.getWidth();
        int middleH = middle.getHeight();
        int endW = endCap.getWidth();
        int endH = endCap.getHeight();
        int mod = 0;
        int repeat = 0;
        switch (orientation) {
            case 0: {
                // A partial remainder adds one more tile. For example, length 82 with 5-pixel caps
                // and a 10-pixel middle gives 72 / 10 = 7 tiles with remainder 2, so 8 tiles are
                // drawn.
                int remainder = (length - startW - endW) % middleW;
                mod = remainder == 0 ? remainder : middleW / 2;
                repeat = (length - startW - endW) / middleW;
                if (mod != 0) {
                    ++repeat;
                }
                break;
            }
            case 1: {
                int remainder = (height - startH - endH) % middleH;
                mod = remainder == 0 ? remainder : middleW / 2;
                repeat = (height - startH - endH) / middleH;
                if (mod != 0) {
                    ++repeat;
                }
                break;
            }
        }
        // The extra tile can reach past the end cap's position. Both caps are drawn after the
        // tiles so they cover any overrun.
        for (int i = 0; i < repeat; i++) {
            switch (orientation) {
                case 0:
                    GameUtil.drawImage(middle, x + startW + i * middleW, y, 0);
                    break;
                case 1:
                    GameUtil.drawImage(middle, x, y + startH + i * middleH, 0);
                    break;
            }
        }
        switch (orientation) {
            case 0:
                GameUtil.drawImage(startCap, x, y, 0);
                GameUtil.drawImage(endCap, x + length - endW, y, 0);
                break;
            case 1:
                GameUtil.drawImage(startCap, x, y, 0);
                GameUtil.drawImage(endCap, x, y + height - endH, 0);
                break;
        }
    }

    /**
     * Label order must match the actionCursor cases in handleItemActionKey. The selected label is
     * drawn twice, offset by 2 pixels, for a raised look.
     */
    public void drawActionMenu(int selected) {
        String[] labels = {"\u4f7f\u7528", "\u5206\u89e3", "\u4e22\u5f03", "\u53d6\u6d88"};
        // The list sits at a quarter of the screen's width and height and is half the screen wide,
        // with 30-pixel rows. Its background is tiled for four rows, 120 pixels.
        int menuX = GameCanvas.screenWidth >> 2;
        int menuY = GameCanvas.screenHeight >> 2;
        int menuWidth = GameCanvas.screenWidth >> 1;
        int itemHeight = 30;
        int textX = GameCanvas.centerX;
        int textY = menuY + (itemHeight - GameCanvas.fontHeight) / 2;

        GameCanvas.graphics.setColor(0);
        // The tiled background covers exactly labels.length rows. Adding a label grows the box
        // with it.
        GameUtil.tileImage(Game.current.panelImages[0], menuX, menuY, menuWidth, labels.length * itemHeight);

        for (int i = 0; i < labels.length; ++i) {
            if (selected == i) {
                UiUtil.drawBorderedRect(0xFFF4, 0xFFF4, menuX, menuY + i * itemHeight, menuWidth, itemHeight);
                UiUtil.drawColoredText(43520, 0, labels[i], textX, textY + i * itemHeight, 0x11);
                UiUtil.drawColoredText(43520, 0xFFF4, labels[i], textX - 2, textY + i * itemHeight - 2, 0x11);
            } else {
                UiUtil.drawBorderedRect(4820878, 464661, menuX, menuY + i * itemHeight, menuWidth, itemHeight);
                UiUtil.drawColoredText(4473924, 11184810, labels[i], textX, textY + i * itemHeight, 0x11);
            }
        }
    }

    /**
     * Label index 0 unequips and 1 cancels, matching the confirmCursor cases in handleUnequipKey.
     */
    public void drawConfirmMenu(int selected) {
        // Same placement as drawActionMenu, with two rows. The highlighted row uses brighter frame
        // and text colours.
        String[] labels = {"\u5378\u4e0b", "\u53d6\u6d88"};
        int menuX = GameCanvas.screenWidth >> 2;
        int menuY = GameCanvas.screenHeight >> 2;
        int menuWidth = GameCanvas.screenWidth >> 1;
        int itemHeight = 30;
        int arcWidth = 5;
        int arcHeight = 5;
        int textX = GameCanvas.centerX;
        int textY = menuY + (itemHeight - GameCanvas.fontHeight) / 2;

        GameCanvas.graphics.setColor(0);
        // A black backing rectangle 3 pixels larger than the rows, 2 * 33 = 66 tall, framing the
        // two 30-pixel rows.
        GameCanvas.graphics.fillRoundRect(menuX - 3, menuY - 3, menuWidth + 7, labels.length * (itemHeight + 3), arcWidth, arcHeight);

        for (int i = 0; i < labels.length; ++i) {
            if (selected == i) {
                UiUtil.drawFramedBox(16776960, 65280, menuX, menuY + i * itemHeight, menuWidth, itemHeight);
                UiUtil.drawColoredText(16777215, 52428, labels[i], textX, textY + i * itemHeight, 0x11);
            } else {
                UiUtil.drawFramedBox(8947712, 34816, menuX, menuY + i * itemHeight, menuWidth, itemHeight);
                UiUtil.drawColoredText(12435134, 34952, labels[i], textX, textY + i * itemHeight, 0x11);
            }
        }
    }

    /**
     * Four centred lines in a box sized to the width of the first line. The price is basePrice *
     * marketRate / 100 per unit, then times qty, the same order as in handleQtyKey, so the price
     * shown matches the gold paid.
     */
    public void drawMarketBox(int qty, int basePrice) {
        String line0 = "\u5e02\u573a\u6298\u4ef7\u7387" + marketRate + "%";
        String line1 = "\u8d2d\u4e70\u6570\u91cf";
        String line2 = "" + qty;
        // Example: base price 250, rate 1, qty 4 gives 250 * 1 / 100 = 2, then 2 * 4 = 8 gold.
        String line3 = "\u552e\u4ef7:" + (basePrice * marketRate / 100 * qty) + "\u91d1";
        int line0Width = GameCanvas.font.stringWidth(line0);
        int fontH = GameCanvas.fontHeight;
        int centerX = this.centerX;
        int startY = this.centerY - 2 * fontH;
        int padding = 5;
        int boxWidth = line0Width + padding * 2;
        int boxHeight = fontH * 4 + padding * 2;
        int boxX = this.centerX - boxWidth / 2;
        int boxY = this.centerY - boxHeight / 2;

        GameUtil.tileImage(Game.current.panelImages[0], boxX, boxY, boxWidth, boxHeight);
        UiUtil.drawBorderedRect(4820878, 464661, boxX, boxY, boxWidth, boxHeight);
        GameUtil.setColor(16777215);
        GameCanvas.graphics.drawString(line0, centerX, startY, 0x11);
        GameCanvas.graphics.drawString(line1, centerX, startY + fontH, 0x11);
        GameCanvas.graphics.drawString(line2, centerX, startY + 2 * fontH, 0x11);
        GameCanvas.graphics.drawString(line3, centerX, startY + 3 * fontH, 0x11);

        // Advances each frame, so the arrows sit 5, 6, then 7 pixels out from the quantity text in
        // turn.
        ++priceTick;
        priceTick %= 3;
        int left = this.centerX - GameCanvas.font.stringWidth(line2) / 2 - priceTick - 5;
        int right = this.centerX + GameCanvas.font.stringWidth(line2) / 2 + priceTick + 5;
        int arrowY = startY + 2 * fontH;
        GameUtil.setColor(65535);
        // 0x10|8 is TOP|RIGHT, so "<" ends at left. ">" uses anchor 0, which MIDP treats as
        // TOP|LEFT, so it starts at right.
        GameCanvas.graphics.drawString("<", left, arrowY, 0x10 | 8);
        GameCanvas.graphics.drawString(">", right, arrowY, 0);
    }

    /**
     * Shows a count as two digits, so 0-99 display in full. For example, 37 draws 3 then 7, six
     * pixels apart.
     */
    private void drawCountIcons(int count, int x, int y) {
        int tens = count / 10;
        int ones = count % 10;
        int[] digits = new int[]{tens, ones};

        for (int i = 0; i < digits.length; ++i) {
            // Digit d is a 5 x 7 glyph at x = 7 + 5d in iconImages[20]. For example, digit 3 is
            // read from x 22.
            GameUtil.drawImageFrame(iconImages[20], x + i * 6, y, 5, 7, 7 + digits[i] * 5, 0, 0);
        }
    }

    /**
     * Releases the cached icons and item images. The next onShow reloads them through the lazy
     * loaders.
     */
    public void onDestroy() {
        UiUtil.clearCache();
        releaseIcons();
        releaseItemImages();
        // Clears the flag that onShow set, after the image arrays have been emptied.
        GameCanvas.instance.wasHidden = false;
    }

    /**
     * Packs the position, size, per-frame growth, colour and thickness into a new Bar. drawBars
     * uses it both for sparkles and for the sparkleLimit bounds.
     */
    public Bar newBar(int posX, int posY, int width, int height, int growX, int growY, int color, int thickness) {
        Bar bar = new Bar();
        bar.x = posX;
        bar.y = posY;
        bar.width = width;
        bar.height = height;
        bar.widthStep = growX;
        bar.heightStep = growY;
        bar.color = color;
        bar.thickness = thickness;
        return bar;
    }

    /**
     * Draws two strokes, each thickness wide: a vertical one centred on y and a horizontal one
     * starting half the width left of x, forming a small cross. Width 6 gives a horizontal stroke
     * from x - 3 to x + 3.
     */
    public void drawBar(Graphics g, Bar bar) {
        g.setColor(bar.color);
        g.fillRect(bar.x, bar.y - (bar.height >> 1), bar.thickness, bar.height);
        g.fillRect(bar.x - (bar.width >> 1), bar.y, bar.width, bar.thickness);
    }

    /**
     * Grows or shrinks the bar by its step each frame and reverses the step at 0 or at the limit's
     * size, so the bar pulses. The check runs before the step, so a size can pass a bound by one
     * step, as in 1 - 2 = -1.
     */
    public void animateBar(Graphics g, Bar bar, Bar target) {
        // Example with step 2 and limit 6: width 5 becomes 7, then 7 >= 6 flips the step, and the
        // width goes 5, 3, 1, -1. At -1 the step flips back to +2.
        if (bar.width <= 0 || bar.width >= target.width) {
            bar.widthStep = -bar.widthStep;
        }
        bar.width += bar.widthStep;
        if (bar.height <= 0 || bar.height >= target.height) {
            bar.heightStep = -bar.heightStep;
        }
        bar.height += bar.heightStep;
        drawBar(g, bar);
    }

    /**
     * Animates bars[startIndex..endIndex] inside the given area. sparkleLimit is rebuilt on the
     * first index as the size limit, sizeRange wide and maxDim tall.
     */
    public void drawBars(Graphics g, int areaX, int areaY, int areaW, int areaH, Bar[] bars, int startIndex, int endIndex, int sizeRange, int maxDim, int growX, int growY, int color, int thickness) {
        // Callers pass sizeRange 6, maxDim 6 and a growth of 2, so each sparkle pulses up to about
        // 6 pixels in the item's quality colour.
        for (int i = startIndex; i <= endIndex; ++i) {
            // The limit is recreated on the first index of each call, at a random position, but
            // animateBar reads only its width and height.
            if (i == startIndex) {
                sparkleLimit = newBar(areaX + GameUtil.randomUpTo(areaW), areaY + GameUtil.randomUpTo(areaH), sizeRange, maxDim, growX, growY, color, thickness);
            }
            // Bars are created on the first paint with a random size from randomUpTo(sizeRange) +
            // 1 and kept afterwards. Their colour is refreshed every frame because another panel
            // may share the slot.
            if (sparkles[i] == null) {
                int size = GameUtil.randomUpTo(sizeRange) + 1;
                bars[i] = newBar(areaX + GameUtil.randomUpTo(areaW), areaY + GameUtil.randomUpTo(areaH), size, size, growX, growY, color, thickness);
            }
            bars[i].color = color;
            // A bar that has shrunk to nothing moves to a random spot in the area, so sparkles
            // reappear in new places each time they vanish.
            if (bars[i].width <= 0) {
                bars[i].x = areaX + GameUtil.randomUpTo(areaW);
                bars[i].y = areaY + GameUtil.randomUpTo(areaH);
            }
            if (bars[i].height <= 0) {
                bars[i].x = areaX + GameUtil.randomUpTo(areaW);
                bars[i].y = areaY + GameUtil.randomUpTo(areaH);
            }
            animateBar(g, bars[i], sparkleLimit);
        }
    }
}
