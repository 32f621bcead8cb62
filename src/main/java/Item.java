/**
 * One item, holding what ItemManager.createItem(kind, id, count, star, levels) was given. Kinds 0
 * to 8 are equipment and name their equip slot (剑 头 甲 腰 腿 鞋 手 链 戒), 9 consumables and 10
 * materials. id is the tier and the 32x32 frame in ItemImg_<kind>; count is 1 to 99.
 */
public class Item {
    public int kind;
    public int id;
    public int count;
    public int star;
    /**
     * Bonus to attack, defense, speed and luck while worn.
     */
    public int[] levels;
}
