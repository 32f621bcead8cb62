/**
 * UiUtil.java 
 * 工具类 包含对界面的基本操作 UI显示方法
 * 包含绘制带边框的框体、文本、提示信息等，为绘制UI提供基本方法
 * 
 * 类属性和方法列表
 * instance static byte toastTimer
 * instance final static byte displayFrames 显示帧数， 决定时间长短
 * instance static String toastText
 * 
 * instance static void clearCache()
 * instance final static void fillArea(int, int, int, int, int)
 * instance final static void drawCellBox(int, int, int)
 * instance final static void drawFramedBox(int, int, int, int, int, int)
 * instance final static void drawBorderedRect(int, int, int, int, int, int)
 * instance final static void drawColoredText(int, int, String, int, int, int)
 * instance static void drawToast()
 */
public class UiUtil {


    /**
     * The toast shows for as many drawToast calls as this value. Callers set it to 8.
     */
    static byte toastTimer = 0;
    final static byte displayFrames = 8;
    static String toastText = "";

    public static void clearCache() {
        GameUtil.collectGarbage();
    }

    // 填充制定的区域
    public final static void fillArea(int color, int x, int y, int w, int h) {
        // A new w*h pixel buffer is allocated on every call. Because drawRGB processes alpha,
        // color needs its alpha byte set, or the fill is transparent.
        int[] pixels = new int[w * h]; // 通过颜色数组来填充制定区域
        for (int p = 0; p < pixels.length; p++) {
            pixels[p] = color;
        }
        GameCanvas.graphics.drawRGB(pixels, 0, w, x, y, w, h, true);
    }

    // 绘制格子框，divisor 大于 1 时按比例缩小并居中
    public final static void drawCellBox(int x, int y, int divisor) {
        // A divisor of 1 or less gives a 29 px cell inside a 35 px frame. Larger values shrink
        // and centre the frame: 2 gives a 14 px box offset by 7.
        if (divisor <= 1) {
            GameCanvas.graphics.setColor(4340017);
            GameCanvas.graphics.fillRect(x + 3, y + 3, 29, 29);
            UiUtil.drawFramedBox(16178620, 8086330, x, y, 29 + 6, 29 + 6);
        } else {
            UiUtil.drawFramedBox(16178620, 8086330, x + 29 / divisor / 2, y
                    + 29 / divisor / 2, 29 / divisor, 29 / divisor);
        }
    }

    // 绘制双层边框
    public final static void drawFramedBox(int frameColor, int innerFrameColor, int x,
            int y, int w, int h) {
        // Four rings, each 1 px further in and 2 px smaller. The box is not filled, and w and h
        // should be at least 6.
        GameCanvas.graphics.setColor(0); // outline
        GameCanvas.graphics.drawRoundRect(x, y, w, h, 5, 5);
        GameCanvas.graphics.setColor(frameColor); // outer frame
        GameCanvas.graphics.drawRoundRect(x + 1, y + 1, w - 2, h - 2, 5, 5);
        GameCanvas.graphics.setColor(innerFrameColor); // inner frame
        GameCanvas.graphics.drawRoundRect(x + 2, y + 2, w - 4, h - 4, 5, 5);
        GameCanvas.graphics.setColor(0); // inner outline
        GameCanvas.graphics.drawRoundRect(x + 3, y + 3, w - 6, h - 6, 5, 5);
    }

    // 绘制圆角边框：黑色外轮廓加两层彩色边
    public final static void drawBorderedRect(int outerColor, int innerColor,
            int x, int y, int w, int h) {
        // Three rings are drawn with no fill, so callers fill first.
        GameCanvas.graphics.setColor(0); // outline
        GameCanvas.graphics.drawRoundRect(x, y, w, h, 5, 5);
        GameCanvas.graphics.setColor(outerColor); // outer border
        GameCanvas.graphics.drawRoundRect(x + 1, y + 1, w - 2, h - 2, 5, 5);
        GameCanvas.graphics.setColor(innerColor); // inner border
        GameCanvas.graphics.drawRoundRect(x + 2, y + 2, w - 4, h - 4, 5, 5);
    }

    // 以指定颜色绘制文本
    public final static void drawColoredText(int UNUSED, int color, String str,
            int x, int y, int anchor) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawString(str, x, y, anchor);
    }

    // 显示提示信息，每次调用计时减一
    public final static void drawToast() {
        // The toast is centred 30 px above the screen centre. Its timer drops by one per drawn
        // frame.
        if (toastTimer > 0) {
            int textW = GameCanvas.font.stringWidth(toastText);
            int textH = GameCanvas.fontHeight;
            // 文本框范围计算
            int textX = GameCanvas.centerX - textW / 2;
            int textY = GameCanvas.centerY - textH / 2 - 30;
            int boxW = textW + 20;
            int boxH = textH + 10;
            int boxX = textX - 10;
            int boxY = textY - 5;
            // 绘制背景：有面板图则平铺，否则填充黑色
            if (Game.game != null) {
                if (Game.game.panelImages[0] != null)
                    GameUtil.tileImage(Game.game.panelImages[0], boxX, boxY, boxW, boxH);
                else {
                    GameUtil.setColor(0);
                    GameCanvas.graphics.fillRect(boxX, boxY, boxW, boxH);
                }
            } else {
                GameUtil.setColor(0);
                GameCanvas.graphics.fillRect(boxX, boxY, boxW, boxH);
            }
            drawBorderedRect(4820878, 464661, boxX, boxY, boxW, boxH);
            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.drawString(toastText, textX, textY, 0);

            toastTimer--;
        }
    }
}
