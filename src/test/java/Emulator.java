import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs the game in this JVM on MicroEmulator's MIDP classes, without a window, and drives the
 * real GameCanvas the way the loop does: a held key, then a paint per frame.
 */
class Emulator {
    static Common common;
    static String requestedUrl;
    static App app;
    static GameCanvas canvas;
    static Graphics graphics;

    /**
     * A new canvas on empty record stores, showing the splash as the MIDlet starts it.
     */
    static GameCanvas start() throws Exception {
        return start(true);
    }

    /**
     * A new canvas, as after a restart of the program; emptyStores false keeps the saves.
     */
    static GameCanvas start(boolean emptyStores) throws Exception {
        if (common == null) {
            EmulatorContext context = new EmulatorContext() {
                DisplayComponent display = new NoUiDisplayComponent();
                InputMethod input = new J2SEInputMethod();
                DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return display;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                public InputStream getResourceAsStream(String name) {
                    return Emulator.class.getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    requestedUrl = url;
                    return false;
                }
            };
            DeviceFactory.setDevice(DeviceImpl.create(context, Emulator.class.getClassLoader(), "device/device.xml", J2SEDevice.class));
            common = new Common(context);
        }
        if (emptyStores) {
            common.setRecordStoreManager(new MemoryRecordStoreManager());
        }
        requestedUrl = null;
        app = new App();
        MIDletBridge.setCurrentMIDlet(app);
        GameUtil.printErrors = false;
        GameCanvas.keyHeld = false;
        GameCanvas.suspended = false;
        Game.inventoryFullTimer = 0;
        UiUtil.toastTimer = 0;
        canvas = new GameCanvas(app);
        app.canvas = canvas;
        graphics = Image.createImage(240, 320).getGraphics();
        return canvas;
    }

    static void frame() {
        canvas.paint(graphics);
    }

    /**
     * Paints the current screen outside GameCanvas's catch, so that a failure shows.
     */
    static void paintScreen() {
        canvas.screen.paint();
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /**
     * One press: the key is held for one frame, then released.
     */
    static void press(int key) {
        canvas.keyPressed(key);
        frame();
        canvas.keyReleased(key);
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /**
     * Holds key for n frames, as the loop does while a key stays down.
     */
    static void hold(int key, int n) {
        canvas.keyPressed(key);
        frames(n);
        canvas.keyReleased(key);
    }

    /**
     * Straight into the game, as the title menu does once its curtain has closed.
     */
    static Game newGame() throws Exception {
        start();
        canvas.setScreen(canvas.battleScreen);
        frame();
        return Game.current;
    }
}
