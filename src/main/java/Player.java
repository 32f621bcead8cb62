/**
 * The hero: position, stats and gold. attack, defense, speed and luck are the base values, which
 * the herbs raise, plus the levels of the worn equipment. values is the HeroInfoData record.
 */
public class Player {
    public static int level = 1;

    public int hp = 100;
    public int maxHp = 100;
    public int mp = 50;
    public int maxMp = 50;
    public int attack;
    public int defense;
    public int speed;
    public int luck;
    public int charm = 5;
    public int critical = 5;
    public int evasion = 5;
    public int skillPoints;
    public int potions;
    /**
     * Herbs are spent on the "+" buttons of the stats tab.
     */
    public int herbs;
    public int exp;
    public int maxExp = 100;
    public int gold = 1000;
    public int skillPower = 10;
    public int weaponPower;
    /**
     * The tip Game.refresh() draws while tipTimer runs: 2 is equipment above the hero's level, 8
     * none.
     */
    public int tipType = 8;
    public int tipTimer;

    public int direction = 1;
    public int action;
    public int frame;
    public int state;
    public int x;
    public int y;

    /**
     * attack, defense, speed and luck before equipment.
     */
    int[] base = {10, 10, 10, 10};

    public int[] values = new int[19];

    public Player() {
        level = 1;
        refreshStats();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void addGold(int amount) {
        gold += amount;
    }

    public void useHealth(int amount) {
        base[0] += amount;
        refreshStats();
    }

    public void useMana(int amount) {
        base[1] += amount;
        refreshStats();
    }

    public void useBoost(int amount) {
        base[2] += amount;
        refreshStats();
    }

    public void useSpecial(int amount) {
        base[3] += amount;
        refreshStats();
    }

    public void refreshStats() {
        int[] stats = {base[0], base[1], base[2], base[3]};
        Item[] worn = Game.instance.bag.equipSlots;
        for (int i = 0; i < worn.length; i++) {
            if (worn[i] != null) {
                for (int j = 0; j < stats.length; j++) {
                    stats[j] += worn[i].levels[j];
                }
            }
        }
        attack = stats[0];
        defense = stats[1];
        speed = stats[2];
        luck = stats[3];
    }

    public void showTip(int id) {
        tipType = id;
        tipTimer = 20;
    }

    public int skillDamage(int power, int index) {
        return (power + level) * (index + 1);
    }

    public void savePlayer() {
        int[] v = {level, hp, maxHp, mp, maxMp, base[0], base[1], base[2], base[3], charm, critical,
                evasion, skillPoints, potions, herbs, exp, maxExp, gold, skillPower};
        System.arraycopy(v, 0, values, 0, values.length);
    }

    /**
     * Takes the player back from values, as loadHeroInfo left them.
     */
    public void refresh() {
        int i = 0;
        level = values[i++];
        hp = values[i++];
        maxHp = values[i++];
        mp = values[i++];
        maxMp = values[i++];
        for (int j = 0; j < base.length; j++) {
            base[j] = values[i++];
        }
        charm = values[i++];
        critical = values[i++];
        evasion = values[i++];
        skillPoints = values[i++];
        potions = values[i++];
        herbs = values[i++];
        exp = values[i++];
        maxExp = values[i++];
        gold = values[i++];
        skillPower = values[i++];
        refreshStats();
    }
}
