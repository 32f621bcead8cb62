/**
 * An exit box on a map edge, centred on x, y. Walking into it while facing direction (0 up, 1
 * down, 2 left, 3 right) loads map nameIndex of the resource set mapName.
 */
public class Portal {
    public int id;
    public int x;
    public int y;
    public int halfWidth;
    public int halfHeight;
    public int direction;
    public String mapName;
    public int chapter;
    public int nameIndex;
    public int entry;
    public int type;

    public void init(int id, int x, int y, int width, int height, int direction, String mapName,
            int chapter, int nameIndex, int entry, int type) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.halfWidth = width / 2;
        this.halfHeight = height / 2;
        this.direction = direction;
        this.mapName = mapName;
        this.chapter = chapter;
        this.nameIndex = nameIndex;
        this.entry = entry;
        this.type = type;
    }

    /**
     * An empty box matches no point.
     */
    public void clear() {
        halfWidth = 0;
        halfHeight = 0;
        mapName = null;
    }
}
