/**
 * The hero's items: the bag of 32 cells (itemsByKind holds it as one row), the nine worn pieces
 * by kind, and the rules the menu and the shops share. Price and required level grow with the
 * tier (id); consumables (kind 9) and materials (kind 10) stack to 99. A craft of kind k and tier
 * t takes t + 1 of material k and t + 1 of material (k + 1) % 9; dismantling kind k gives
 * material k.
 */
public class ItemManager {
    static final String[] KIND_NAMES = {"剑", "头盔", "衣甲", "腰带", "裤腿", "鞋", "手套", "项链", "戒指", "药材", "材料", "杂物"};
    static final int MAX_COUNT = 99;

    /**
     * Length of Item.levels: attack, defense, speed and luck.
     */
    public int attributeCount = 4;
    public int boxSize = 32;
    public Item[] bagItems = new Item[boxSize];
    public int rowCount = boxSize;
    public Item[][] itemsByKind = {bagItems};
    public Item[] equipSlots = new Item[9];
    public boolean usedFlag;
    public boolean usedMark;
    /**
     * One colour per line of InfoLabels.labels.
     */
    public int[] colors = {0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF};
    public int maxBuy = MAX_COUNT;
    public int slotWidth = 32;
    public int slotHeight = 32;

    public Item createItem(int kind, int id, int count, int star, int[] levels) {
        Item item = new Item();
        item.kind = kind;
        item.id = id;
        item.count = count;
        item.star = star;
        item.levels = levels;
        return item;
    }

    /**
     * The levels of an item of this grade (star): one more than the grade for every attribute.
     */
    public int[] selectIngredients(int grade) {
        int[] levels = new int[attributeCount];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = grade + 1;
        }
        return levels;
    }

    public String getName(Item item) {
        if (item.kind == 10) {
            return KIND_NAMES[item.id] + KIND_NAMES[10];
        }
        return (item.id + 1) + "阶" + KIND_NAMES[item.kind];
    }

    /**
     * The hero's level a piece of equipment needs; other items need none.
     */
    public int requiredLevel(Item item) {
        return item.kind <= 8 ? item.id * 10 : 0;
    }

    public int getPrice(Item item) {
        return (item.id + 1) * (item.star + 1) * (item.kind <= 8 ? 50 : 10);
    }

    /**
     * The colours of CraftScreen's grade rates: stars 2, 3 and 4; white otherwise.
     */
    public int qualityColor(Item item) {
        switch (item.star) {
            case 2:
                return 0x004BA6;
            case 3:
                return 0x7300A6;
            case 4:
                return 0xAE3800;
            default:
                return 0xFFFFFF;
        }
    }

    /**
     * Fills the info lines for item: name, required level, price and what it does, each short
     * enough for one line of the 8-character info boxes. A null item leaves them as they are.
     */
    public void selectItem(Item item) {
        if (item == null) {
            return;
        }
        String[] use = {"合成材料"};
        if (item.kind <= 8) {
            use = new String[]{"攻+" + item.levels[0] + " 防+" + item.levels[1], "速+" + item.levels[2] + " 运+" + item.levels[3]};
        } else if (item.kind == 9) {
            use = new String[]{"使用:获得草药", "可在属性页加点"};
        }
        String[] lines = {getName(item), "等级:" + requiredLevel(item), "价格:" + getPrice(item) + "金", use[0], use[use.length - 1]};
        InfoLabels.labels = new String[3 + use.length];
        System.arraycopy(lines, 0, InfoLabels.labels, 0, InfoLabels.labels.length);
        colors = new int[]{qualityColor(item), 0xFFFFFF, 0xFFFF00, 0x00FFFF, 0x00FFFF};
    }

    /**
     * The bag cell item would go to: a stack of the same consumable or material with room, else
     * the first empty cell, else -1.
     */
    int cellFor(Item item) {
        if (item.kind == 9 || item.kind == 10) {
            for (int i = 0; i < bagItems.length; i++) {
                if (bagItems[i] != null && bagItems[i].kind == item.kind && bagItems[i].id == item.id
                        && bagItems[i].count + item.count <= MAX_COUNT) {
                    return i;
                }
            }
        }
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i] == null) {
                return i;
            }
        }
        return -1;
    }

    public boolean isFull(Item item) {
        return cellFor(item) == -1;
    }

    /**
     * Puts item in the bag. With no room, Game.keepItem is set, the bag-full notice shows and
     * nothing changes.
     */
    public void addItem(Item item) {
        int cell = cellFor(item);
        Game.game.keepItem = cell == -1;
        if (cell == -1) {
            Game.inventoryFullTimer = 8;
        } else if (bagItems[cell] == null) {
            bagItems[cell] = item;
        } else {
            bagItems[cell].count += item.count;
        }
    }

    public boolean hasEnough(Item item) {
        int total = 0;
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i] != null && bagItems[i].kind == item.kind && bagItems[i].id == item.id) {
                total += bagItems[i].count;
            }
        }
        return total >= item.count;
    }

    /**
     * Takes item.count of the same kind and id out of the bag, emptying the cells it uses up.
     */
    public void consume(Item item) {
        int left = item.count;
        for (int i = 0; i < bagItems.length && left > 0; i++) {
            if (bagItems[i] != null && bagItems[i].kind == item.kind && bagItems[i].id == item.id) {
                int taken = Math.min(left, bagItems[i].count);
                bagItems[i].count -= taken;
                left -= taken;
                if (bagItems[i].count <= 0) {
                    bagItems[i] = null;
                }
            }
        }
    }

    /**
     * Material n (1 or 2) that crafting result needs.
     */
    public Item createSlotItem(Item result, int n) {
        int material = n == 1 ? result.kind : (result.kind + 1) % 9;
        return createItem(10, material, result.id + 1, 0, selectIngredients(0));
    }

    /**
     * Uses bag cell i: equipment is worn and the piece worn before goes back to that cell; a
     * consumable gives one herb and is used up one at a time.
     */
    public void removeBagItem(int i) {
        Item item = bagItems[i];
        if (item.kind <= 8) {
            bagItems[i] = equipSlots[item.kind];
            equipSlots[item.kind] = item;
            equipItem(equipSlots[0]);
        } else if (item.kind == 9) {
            Game.game.player.herbs++;
            item.count--;
            if (item.count <= 0) {
                bagItems[i] = null;
            }
        }
    }

    public void discardBagItem(int i) {
        bagItems[i] = null;
    }

    /**
     * Takes item off the equip slot that holds it.
     */
    public void clearSlot(Item item) {
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] == item) {
                equipSlots[i] = null;
            }
        }
    }

    /**
     * The worn sword sets the weapon power of the sword spirits; none gives 0.
     */
    public void equipItem(Item sword) {
        Game.game.player.weaponPower = sword == null ? 0 : sword.levels[0] * (sword.id + 1);
    }

    /**
     * The material a dismantled piece of equipment turns into.
     */
    public Item splitItem(Item item) {
        return createItem(10, item.kind, 1, 0, selectIngredients(0));
    }
}
