package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in the phone's own fonts. Each font id picks a size, style and colour: 1 titles,
 * 2 body text, 3 lists and prompts, 4 large notices, 8 small numbers. Font 3 is drawn both on
 * black and on the white name cells, so it takes a colour that reads on either.
 */
public final class FontRenderer {
    private static Font[] fonts = new Font[9];
    private static int[] colours = new int[9];
    // drawChar has no Graphics of its own and draws on the one of the last drawString.
    private static Graphics lastGraphics;

    public static void init() {
        set(1, Font.SIZE_LARGE, Font.STYLE_BOLD, 0xFFD040);
        set(2, Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xFFFFFF);
        set(3, Font.SIZE_MEDIUM, Font.STYLE_BOLD, 0xF07000);
        set(4, Font.SIZE_LARGE, Font.STYLE_PLAIN, 0xFFFFFF);
        set(8, Font.SIZE_SMALL, Font.STYLE_BOLD, 0xFFFFFF);
    }

    private static void set(int id, int size, int style, int colour) {
        fonts[id] = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
        colours[id] = colour;
    }

    public static void drawString(Graphics graphics, String text, int x, int y, int font) {
        lastGraphics = graphics;
        graphics.setFont(fonts[font]);
        graphics.setColor(colours[font]);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawChar(char c, byte font, int x, int y) {
        lastGraphics.setFont(fonts[font]);
        lastGraphics.setColor(colours[font]);
        lastGraphics.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static int stringWidth(String text, byte font) {
        return fonts[font].stringWidth(text);
    }

    public static int charWidth(char c, byte font) {
        return fonts[font].charWidth(c);
    }

    public static int lineHeight(int font) {
        return fonts[font].getHeight();
    }
}
