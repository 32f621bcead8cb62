/**
 * A plain holder of public counters and attributes with no behaviour, which any class can read or
 * change directly. Every field keeps the Java default of zero, false or null, except selectedSlot,
 * which the constructor sets to -1.
 */
public class Stats {
    public int tryCount;

    public int frontDefense;

    public int evasion;

    public int doCount;

    public int charisma;

    public int weight;

    public int ifCount;

    public String label;

    public boolean equipped;

    public int vitality;

    public int byteCount;

    public int speed;

    public int forceBonus;

    public int maxHp;

    public int nullCount;

    public int armor;

    public int luck;

    public int gotoCount;

    public int newCount;

    public int selectedSlot;

    public int quality;

    public int elseCount;

    public int intCount;

    public int gold;

    public int index;

    public int voidCount;

    public int bonusB;

    public int longCount;

    public int level;

    public int durability;

    public int caseCount;

    public int rank;

    public int health;

    public int offset;

    public int power;

    public int upkeep;

    public Item item;

    public int timer;

    public int critical;

    public Stats() {
        selectedSlot = -1;
    }
}
