/**
 * One plus-shaped sparkle: centre, size, per-paint size steps, colour and stroke thickness.
 */
public class Bar {
    public int x;
    public int y;
    public int width;
    public int height;
    public int widthStep;
    public int heightStep;
    public int color;
    public int thickness;
}
