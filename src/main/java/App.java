import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one GameCanvas, shows it and starts its game loop.
 */
public class App extends MIDlet {

    GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    /**
     * MicroEmulator pauses the MIDlet when its window is hidden, without telling the canvas; the
     * canvas is told here, as a phone does, so that the game waits for the OK key.
     */
    protected void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
    }
}
