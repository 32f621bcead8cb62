/**
 * The monsters that WorldMap's spawn tables place on the current map. Each row is type, level, x,
 * y and mode; Game draws them where they stand.
 */
public class MonsterList {
    public int[][] monsters = new int[32][];
    public int count;

    public void spawn(int type, int level, int x, int y, int mode, Object extra) {
        if (count < monsters.length) {
            monsters[count++] = new int[]{type, level, x, y, mode};
        }
    }

    public void clear() {
        count = 0;
    }
}
