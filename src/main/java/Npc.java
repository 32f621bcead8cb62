/**
 * A person standing on a map. Its sheet npc<imageIndex> holds one 24x32 frame, drawn with its
 * bottom centre on x, y. id picks what talking to it opens (see Game).
 */
public class Npc {
    public String name;
    public String dialog;
    public int imageIndex;
    public int id;
    public int x;
    public int y;
    public int faceIndex;
    public int frame;
    /**
     * Part indices per action and frame; WorldMap's drawNpc reads action 0.
     */
    public int[][][] frames;
    /**
     * Each row: unused, source x, source y, width, height, offset x, offset y.
     */
    public int[][] parts;

    public void init(String name, int imageIndex, int id, int x, int y, int state, int faceIndex) {
        this.name = name;
        this.imageIndex = imageIndex;
        this.id = id;
        this.x = x;
        this.y = y;
        this.faceIndex = faceIndex;
        frame = 0;
        frames = new int[][][]{{{0}}};
        parts = new int[][]{{0, 0, 0, 24, 32, -12, -32}};
    }
}
