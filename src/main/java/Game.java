import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game in progress, shown by BattleScreen. The hero walks the current WorldMap, talks to its
 * NPCs and opens the menu and the shops over it. game, instance and current all point at the
 * running Game, and bag and itemManager at its one ItemManager.
 */
public class Game implements Screen {
    public static Game game;
    public static Game instance;
    public static Game current;

    /**
     * The help pages of the title menu and of the in-game system page. "$" breaks a line.
     */
    public static String[] helpPages = {
            "行走:方向键或2、4、6、8键$出口:走到地图边上的箭头处,朝它走去$交谈:站在人旁边按5键或确认键$铁匠、合成商人、杂货商可以交易",
            "菜单:右软键$系统菜单(保存、声音、帮助):左软键$菜单中左右键换页,确认键选择$返回键或#键退回$*键:物品信息",
            "商店:方向键选物品,确认键购买$购买数量:方向键增减$出售:站在杂货商旁边按*键$#键或返回键:离开"
    };

    /**
     * Frames left for the bag-full notice that refresh() draws.
     */
    public static int inventoryFullTimer;

    /**
     * Unit steps of the four directions: 0 up, 1 down, 2 left, 3 right.
     */
    static final int[][] STEP = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
    static final int WALK_SPEED = 4;
    /**
     * How near an NPC must stand to be talked to.
     */
    static final int REACH = 36;

    public WorldMap map;
    public MonsterList monsters;
    public EventScript events;
    public Player player;
    public ItemManager bag;
    public ItemManager itemManager;
    public Settings overNotes;
    /**
     * [0] the tile behind popups, [1] the shade over items above the hero's level.
     */
    public Image[] panelImages = new Image[2];
    public String mapName;
    public int mapIndex = -1;
    public int entryPoint;
    public int entryDirection;
    public int entryType;
    public boolean mapFlag;
    /**
     * The open overlay besides the menu: 0 none, 1 blacksmith, 2 crafting, 3 market (in the menu),
     * 4 herb shop. The overlays set it back to 0 when they close.
     */
    public int screenMode;
    public boolean menuOpen;
    public boolean keepItem;
    public int progress;
    public int saveMode;
    public boolean shakeVertical;

    MenuScreen menu;
    ShopMenu smithy;
    CraftScreen crafting;
    ShopScreen herbShop;
    Image playerImage;
    Image monsterImage;
    Npc selectedNpc;

    public Game() {
        game = this;
        instance = this;
        current = this;
        map = new WorldMap();
        monsters = new MonsterList();
        events = new EventScript();
        bag = new ItemManager();
        itemManager = bag;
        player = new Player();
        overNotes = new Settings();
        menu = new MenuScreen();
        smithy = new ShopMenu();
        crafting = new CraftScreen();
        herbShop = new ShopScreen();
    }

    /**
     * Starts a new game in 牛家村 when there is no save, and otherwise restores the save.
     */
    public void onShow() {
        panelImages[0] = GameUtil.loadImage("panel0");
        panelImages[1] = GameUtil.loadImage("panel1");
        playerImage = GameUtil.loadImage("player");
        monsterImage = GameUtil.loadImage("monster");
        if (GameCanvas.instance.dataFlag == 0) {
            loadMap("stageMap001", 4, 1, 0);
        } else {
            GameCanvas.instance.loadHeroInfo();
            GameCanvas.instance.loadMapInfo();
            GameCanvas.instance.loadItemUsedInfo();
            GameCanvas.instance.loadItemBoxInfo();
            GameCanvas.instance.loadOverNoteInfo();
            player.refreshStats();
            bag.equipItem(bag.equipSlots[0]);
        }
    }

    /**
     * Loads map mapIndex and puts the hero just inside its exit back to the map left, facing away
     * from that edge, or at its centre when there is no such exit.
     */
    public void loadMap(String name, int mapIndex, int direction, int type) {
        int from = this.mapIndex;
        this.mapIndex = mapIndex;
        mapName = name;
        entryPoint = mapIndex;
        entryDirection = direction;
        entryType = type;
        monsters.clear();
        map.clearNpcs();
        map.loadMap(name, mapIndex);
        map.loadStage(1, mapIndex);
        Portal back = null;
        for (int i = 0; i < map.portalCount && back == null; i++) {
            if (map.portals[i].nameIndex == from) {
                back = map.portals[i];
            }
        }
        if (back == null) {
            placePlayer(map.pixelWidth / 2, map.pixelHeight / 2, player.direction, 0, 0, 0);
        } else {
            int d = back.direction;
            placePlayer(back.x - STEP[d][0] * (back.halfWidth + 16), back.y - STEP[d][1] * (back.halfHeight + 16), d ^ 1, 0, 0, 0);
        }
    }

    /**
     * Puts the hero at x, y and centres the camera on him, kept inside the map.
     */
    public void placePlayer(int x, int y, int direction, int action, int frame, int state) {
        player.x = x;
        player.y = y;
        player.direction = direction;
        player.action = action;
        player.frame = frame;
        player.state = state;
        int cameraX = Math.min(x - map.viewWidth / 2, map.pixelWidth - map.viewWidth);
        int cameraY = Math.min(y - map.viewHeight / 2, map.pixelHeight - map.viewHeight);
        map.setCamera(Math.max(cameraX, 0), Math.max(cameraY, 0));
    }

    public int getPlayerX() {
        return player.x;
    }

    public int getPlayerY() {
        return player.y;
    }

    public boolean isNpcSelected(Npc npc) {
        return npc == selectedNpc;
    }

    /**
     * While an overlay is open it takes the key. Otherwise the arrows and 2, 4, 6, 8 walk, and
     * the other keys open something: 5 or OK the shop of the NPC at hand, * on 杂货商 the market,
     * the right soft key the menu and the left soft key its system page.
     */
    public void onKey(int keyCode) {
        if (menuOpen) {
            menu.onKey(keyCode);
            return;
        }
        switch (screenMode) {
            case 1:
                smithy.onKey(keyCode);
                return;
            case 2:
                crafting.onKey(keyCode);
                return;
            case 4:
                herbShop.onKey(keyCode);
                return;
        }
        int direction = directionOf(keyCode);
        if (direction != -1) {
            walk(direction);
        }
        selectNpc();
        if (direction != -1 || keyCode == 0 || GameCanvas.keyHeld) {
            return;
        }
        switch (keyCode) {
            case GameUtil.KEY_FIRE:
            case GameUtil.KEY_5:
                if (selectedNpc == null) {
                    return;
                }
                switch (selectedNpc.id) {
                    case 302:
                        screenMode = 1;
                        smithy.onShow();
                        break;
                    case 299:
                        screenMode = 2;
                        crafting.onShow();
                        break;
                    case 310:
                        screenMode = 4;
                        herbShop.onShow();
                        break;
                    default:
                        return;
                }
                break;
            case GameUtil.KEY_STAR:
                if (selectedNpc == null || selectedNpc.id != 310) {
                    return;
                }
                screenMode = 3;
                menu.marketRate = 50;
                openMenu(false);
                menu.tabIndex = 2;
                menu.selectMenuItem(2);
                break;
            case GameUtil.KEY_SOFT_RIGHT:
                openMenu(false);
                break;
            case GameUtil.KEY_SOFT_LEFT:
                openMenu(true);
                break;
            default:
                return;
        }
        GameCanvas.keyHeld = true;
    }

    static int directionOf(int keyCode) {
        switch (keyCode) {
            case GameUtil.KEY_UP:
            case GameUtil.KEY_2:
                return 0;
            case GameUtil.KEY_DOWN:
            case GameUtil.KEY_8:
                return 1;
            case GameUtil.KEY_LEFT:
            case GameUtil.KEY_4:
                return 2;
            case GameUtil.KEY_RIGHT:
            case GameUtil.KEY_6:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * One step, unless the tile ahead blocks or the hero's picture would leave the map. A step
     * toward an exit's edge changes map when the hero stands in the exit or up to a tile past it,
     * so it also works from against the edge.
     */
    void walk(int direction) {
        int x = player.x + STEP[direction][0] * WALK_SPEED;
        int y = player.y + STEP[direction][1] * WALK_SPEED;
        int half = playerImage.getWidth() / 2;
        player.direction = direction;
        if (x >= half && x <= map.pixelWidth - half && y >= playerImage.getHeight() && map.isWalkable(x, y)) {
            placePlayer(x, y, direction, 1, player.frame + 1, player.state);
        }
        for (int back = 0; back <= 16; back += WALK_SPEED) {
            Portal portal = map.findPortalAt(player.x - STEP[direction][0] * back, player.y - STEP[direction][1] * back, direction);
            if (portal != null) {
                loadMap(portal.mapName, portal.nameIndex, portal.direction, portal.type);
                return;
            }
        }
    }

    /**
     * The NPC nearest the hero within reach, if any.
     */
    void selectNpc() {
        selectedNpc = null;
        int best = REACH * REACH + 1;
        for (int i = 0; i < map.npcCount; i++) {
            int dx = map.npcs[i].x - player.x;
            int dy = map.npcs[i].y - player.y;
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                selectedNpc = map.npcs[i];
            }
        }
    }

    void openMenu(boolean systemPage) {
        menu.inSubMenu = systemPage;
        menu.onShow();
        menuOpen = true;
    }

    public void paint() {
        GameUtil.setColor(0);
        GameUtil.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        map.drawTiles(1, 0);
        GameUtil.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        map.drawNpcs((byte) 0);
        for (int i = 0; i < monsters.count; i++) {
            GameUtil.drawImage(monsterImage, monsters.monsters[i][2] - map.cameraX, monsters.monsters[i][3] - map.cameraY, Graphics.BOTTOM | Graphics.HCENTER);
        }
        GameUtil.drawImage(playerImage, player.x - map.cameraX, player.y - map.cameraY, Graphics.BOTTOM | Graphics.HCENTER);
        map.drawNpcs((byte) 1);
        map.drawPortalHints();
        // The map layer stays in WorldMap's view; what spilled below it is covered again.
        GameUtil.setColor(0);
        GameUtil.fillRect(0, map.viewHeight, GameCanvas.screenWidth, GameCanvas.screenHeight - map.viewHeight);
        map.drawMinimap(GameCanvas.screenWidth - 61, GameCanvas.fontHeight + 6, 60, 60);
        // The menu draws the notices and the toast itself; the shops draw only the toast.
        if (menuOpen) {
            menu.paint();
            return;
        }
        switch (screenMode) {
            case 1:
                smithy.paint();
                break;
            case 2:
                crafting.paint();
                break;
            case 4:
                herbShop.paint();
                break;
        }
        refresh();
        if (screenMode == 0) {
            UiUtil.drawToast();
        }
    }

    /**
     * Draws the bag-full notice and the hero's tip while their timers run, and counts them down.
     */
    public void refresh() {
        if (inventoryFullTimer > 0) {
            drawNotice("背包已满", GameCanvas.centerY + 20);
            inventoryFullTimer--;
        }
        if (player.tipTimer > 0) {
            if (player.tipType == 2) {
                drawNotice("装备等级过高", GameCanvas.screenHeight - 3 * GameCanvas.fontHeight);
            }
            player.tipTimer--;
        }
    }

    void drawNotice(String text, int y) {
        int width = GameCanvas.font.stringWidth(text) + 20;
        int height = GameCanvas.fontHeight + 10;
        int x = GameCanvas.centerX - width / 2;
        GameUtil.tileImage(panelImages[0], x, y, width, height);
        UiUtil.drawBorderedRect(4820878, 464661, x, y, width, height);
        GameUtil.setColor(0xFFFF00);
        GameCanvas.graphics.drawString(text, GameCanvas.centerX, y + 5, Graphics.TOP | Graphics.HCENTER);
    }

    public void onKeyRelease(int keyCode) {
    }

    public void onPointer(int code) {
    }

    public void onHide() {
    }

    /**
     * Closes the menu if the game is left from it, so it lets go of its images.
     */
    public void onDestroy() {
        if (menuOpen) {
            menuOpen = false;
            menu.onDestroy();
        }
    }
}
