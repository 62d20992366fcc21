package unnamed;

import com.manthanstudio.midlet.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Small drawing and device helpers shared by the menus and the level.
 */
public final class Panels {

    public static void vibrate(int ms) {
        if (GameCanvas.vibrationEnabled && GameMIDlet.display != null) {
            GameMIDlet.display.vibrate(ms);
        }
    }

    /**
     * Draws tile index of a sheet of w×h tiles (counted across, then down) in the box at x, y,
     * then restores the full 320×240 clip.
     */
    public static void drawSlot(Graphics graphics, Image sheet, int index, int x, int y, int w, int h) {
        int columns = sheet.getWidth() / w;
        int rows = sheet.getHeight() / h;
        graphics.setClip(x, y, w, h);
        graphics.drawImage(sheet, x - index % columns * w, y - index / columns % rows * h, 0);
        graphics.setClip(0, 0, 320, 240);
    }
}
