import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers for drawing, random numbers, record stores and resource loading. Failures are
 * printed when printErrors is set and are otherwise swallowed.
 */
public class GameUtil{

    public static boolean printErrors = true;

    /**
     * Digit, star and pound codes equal their characters ('0' is 48). The negative codes are the
     * soft and direction keys.
     */
    public static final byte KEY_0 = 48;
    public static final byte KEY_1 = 49;
    public static final byte KEY_2 = 50;
    public static final byte KEY_3 = 51;
    public static final byte KEY_4 = 52;
    public static final byte KEY_5 = 53;
    public static final byte KEY_6 = 54;
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;
    public static final byte KEY_FIRE = -5;
    public static final byte KEY_UP = -1;
    public static final byte KEY_DOWN = -2;
    public static final byte KEY_LEFT = -3;
    public static final byte KEY_RIGHT = -4;
    public static final byte KEY_SOFT_LEFT = -6;
    public static final byte KEY_SOFT_RIGHT = -7;

    public static Random random = new Random();

    public GameUtil() {}

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ex) {}
    }


    /**
     * Takes the top 16 bits (0..65535) and divides by 65535 / limit, so the result runs from 0 to
     * limit inclusive. With limit 10 the divisor is 6553, and 65535 gives 10. limit must be
     * 1..65535, or the divisor is zero.
     */
    public static int randomUpTo(int limit) {
        return (random.nextInt() >>> 16 & '\uffff') / (65535 / limit);
    }

    /**
     * Magnitude and sign come from two separate draws. The result is negative when the second draw
     * is odd.
     */
    public static int randomSigned(int limit) {
        int n = randomUpTo(limit);
        return randomUpTo(limit) % 2 == 0 ? n : -n;
    }

    /**
     * Integer.MIN_VALUE comes back unchanged because its negation overflows.
     */
    public static int abs(int number) {
        return number > 0 ? number : -number;
    }


    /**
     * Keeps the whole payload in record 1. It overwrites that record if the store has any record,
     * and otherwise adds it. A failed write still closes the store.
     */
    public static void saveRecord(String filename, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(filename, true);
            if (rs.getNumRecords() > 0) rs.setRecord(1, data, 0, data.length);
            else rs.addRecord(data, 0, data.length);

            rs.closeRecordStore();
            rs = null;
        } catch (Exception ex) {
            if (printErrors) ex.printStackTrace();
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (Exception closeEx) {}
        }
    }

    /**
     * Returns record 1's bytes, or null when the store is empty or anything fails. A missing store
     * is created empty.
     */
    public static byte[] loadRecord(String filename) {
        byte[] loadedData = null;

        try {
            RecordStore rs = RecordStore.openRecordStore(filename, true);
            if (rs.getNumRecords() > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);

                // available() on a ByteArrayInputStream is the number of bytes left, so this reads
                // the whole record.
                loadedData = new byte[dis.available()];
                dis.read(loadedData, 0, loadedData.length);

                dis.close();
                dis = null;
                bais = null;
            }
            rs.closeRecordStore();
            rs = null;
        } catch (Exception ex) {
            if (printErrors) ex.printStackTrace();
        }

        return loadedData;
    }

    public static void collectGarbage() {
        System.gc();
        Thread.yield();
    }

    /**
     * Loads "/" + name + ".png" from the jar root and returns null on any failure. The stream is
     * read to its end, since available() and a single read may give less than the whole file.
     */
    public static final Image loadImage(String imageResourceName) {
        Image image = null;
        try {
            InputStream inputStream = Runtime.getRuntime().getClass().getResourceAsStream("/" + imageResourceName + ".png");

            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n = inputStream.read(buffer); n != -1; n = inputStream.read(buffer)) {
                bytesOut.write(buffer, 0, n);
            }
            byte[] imageData = bytesOut.toByteArray();

            image = Image.createImage(imageData, 0, imageData.length);

            inputStream.close();
            inputStream = null;
            imageData = null;
        } catch (Exception e) {
            if (printErrors) e.printStackTrace();
        }

        return image;
    }

    /**
     * An .mpng file packs images back to back, each behind a two-byte little-endian length (bytes
     * 0x10 0x02 give 528). Entries before startIndex are skipped. Entries startIndex..endIndex go
     * to array[offset + i - startIndex]. Each entry is read or skipped whole, and the stream is
     * closed on failure too.
     */
    public static final void loadImages(Image[] array, int offset, String imageResourcePrefix, int startIndex, int endIndex) {
        int length = 0;
        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/" + imageResourcePrefix + ".mpng"));
            for (int i = 0; i <= endIndex; i++) {
                length = inputStream.read() | inputStream.read() << 8;
                byte[] imageData = new byte[length];

                if (i > startIndex - 1) {
                    inputStream.readFully(imageData, 0, length);
                    // Entries of 100 bytes or fewer are read past but not decoded, so that array
                    // slot keeps its old value.
                    if (length > 100){
                        array[offset + i - startIndex] = Image.createImage(imageData, 0, imageData.length);
                    }

                }else{
                    inputStream.readFully(imageData, 0, length);
                }

                imageData = null;
            }
            inputStream.close();
            inputStream = null;
        } catch (Exception e) {
            if (printErrors) e.printStackTrace();
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception closeEx) {}
        }
    }

    public static final void setClip(int x, int y, int width, int height) {
        GameCanvas.graphics.setClip(x, y, width, height);
    }

    public static final void drawImage(Image image, int x, int y, int anchor) {
        try {
            GameCanvas.graphics.drawImage(image, x, y, anchor);
        }catch(Exception e){
            if (printErrors) e.printStackTrace();
        }
    }

    /**
     * frameX and frameY are the frame's offset inside the sheet. The clip is reset to the full
     * screen afterwards, so any earlier clip is lost.
     */
    public static final void drawImageFrame(Image image, int x, int y, int width, int height, int frameX, int frameY, int anchor) {
        try {
            setClip(x, y, width, height);
            if(image != null) {
                GameCanvas.graphics.drawImage(image, x-frameX, y-frameY, anchor);
            }
            // Align the image so that the frame you want is at the clip origin and draw it at
            // x-frameX and y-frameY.
            setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }catch(Exception e){
            if (printErrors) e.printStackTrace();
        }
    }

    public static final void drawRegion(Image image, int x, int y, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        try {
            GameCanvas.graphics.drawRegion(image, x, y, width, height, transform, x_dest, y_dest, anchor);
        }catch(Exception e){
            if (printErrors) e.printStackTrace();
        }
    }

    public static final void setColor(int rgb) {
        GameCanvas.graphics.setColor(rgb);
    }

    public static final void fillRect(int x, int y, int w, int h) {
        GameCanvas.graphics.fillRect(x, y, w, h);
    }


    public static final void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
        // The font is reset to system, plain, small on every call and stored in GameCanvas.font,
        // so later text uses it too.
        GameCanvas.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        GameCanvas.graphics.setFont(GameCanvas.font);
        GameCanvas.graphics.drawChars(data, offset, length, x, y, anchor);
    }

    /**
     * Draws from pos and breaks lines by character, either when the next character would pass
     * width or at '\n', which is consumed but not drawn. It draws at most maxLines lines but
     * always at least one. Returns the number of characters consumed, so the caller can resume at
     * pos + result. With skipLeadingSpaces set, leading spaces of each line are skipped.
     */
    public static final int drawWrappedText(Graphics g, Font font, char[] data, int pos, int x, int y, int width, int maxLines, boolean skipLeadingSpaces) {
        int startPos = pos;
        int dataLength = data.length;
        int lineHeight = font.getHeight();
        int numLines = 0;
        int lineStart = 0;
        while (pos < dataLength) {
            if (skipLeadingSpaces) while (pos < dataLength && data[pos] == ' ') pos++;

            lineStart = pos;
            do {
                if (pos == dataLength) {
                    g.drawChars(data, lineStart, pos - lineStart, x, y + lineHeight * numLines, Graphics.TOP|Graphics.LEFT);
                    break;
                }
                if (data[pos] == '\n') {
                    pos++;
                    g.drawChars(data, lineStart, pos - lineStart - 1, x, y + lineHeight * numLines, Graphics.TOP|Graphics.LEFT);
                    break;
                }
                // A single character wider than width draws nothing and does not advance pos, so
                // the rest of maxLines is spent on empty lines.
                if (font.charsWidth(data, lineStart, pos - lineStart + 1) > width) {
                    g.drawChars(data, lineStart, pos - lineStart, x, y + lineHeight * numLines, Graphics.TOP|Graphics.LEFT);
                    break;
                }

                pos++;

            } while (true);

            numLines++;

            if (numLines >= maxLines) break;
        }

        return pos - startPos;
    }


    public static final void tileImage(Image image, int x, int y, int width, int height) {
        if (image == null) return;

        if (width == 0 || height == 0) return;

        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        // Rows and columns are each counted by ceiling division. Height 50 over 16-pixel tiles
        // gives 3 + 1 = 4 rows, and the clip trims the overhang.
        int tileRows = height <= imgHeight ? 1 : height / imgHeight + (height % imgHeight == 0 ? 0 : 1);
        int tileCols = width <= imgWidth ? 1 : width / imgWidth + (width % imgWidth == 0 ? 0 : 1);

        GameCanvas.graphics.setClip(x, y, width, height);

        for (int row = 0; row < tileRows; row++) {
            for (int col = 0; col < tileCols; col++) {
                GameCanvas.graphics.drawImage(image, x + col * imgWidth, y + row * imgHeight, 0);
            }
        }

        GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Alpha bits are masked off. Masking happens before the shift, so sign extension cannot leak
     * in.
     */
    public static final int getRed(int argb) {
        return (argb & 0xFF0000) >> 16;
    }

    public static final int getGreen(int argb) {
        return (argb & 0xFF00) >> 8;
    }

    public static final int getBlue(int argb) {
        return argb & 0xFF;
    }
}
