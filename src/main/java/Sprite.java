import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A face drawn over an NPC: square frames side by side in one image, drawn with the bottom centre
 * on the position. WorldMap makes one only for an NPC with a face, and no NPC has one yet.
 */
public class Sprite {
    Image image;
    int frame;
    int x;
    int y;

    public Sprite(String spriteFile, String imageFile) {
        try {
            image = Image.createImage(imageFile);
        } catch (Exception e) {
            if (GameUtil.printErrors) e.printStackTrace();
        }
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void update() {
    }

    public void paint(Graphics g) {
        if (image == null) {
            return;
        }
        int size = image.getHeight();
        g.setClip(x - size / 2, y - size, size, size);
        g.drawImage(image, x - size / 2 - frame * size, y - size, 0);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
}
