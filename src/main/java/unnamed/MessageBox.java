package unnamed;

import javax.microedition.lcdui.Graphics;

import java.util.Vector;

/**
 * A panel of wrapped text. '|' breaks a line, and words wrap to the box width less the margin.
 * selection is the first line shown; scrollY moves the text up by pixels for the timed scroll.
 */
public final class MessageBox {
    private static final int MARGIN = 6;
    public int x;
    public int y;
    public int width;
    public int height;
    public int selection;
    // The milliseconds of the timed scroll not yet used, carried into the next update.
    public int cursor;
    public int scrollY;
    public boolean scrolling;
    public boolean loop;
    private String[] lines;
    private byte font;

    // A box that fits its text, at most maxWidth wide; callers place it with setPosition.
    public MessageBox(String text, byte font, int maxWidth) {
        this.font = font;
        this.lines = wrap(text, font, maxWidth - 2 * MARGIN);
        for (int i = 0; i < this.lines.length; i++) {
            this.width = Math.max(this.width, FontRenderer.stringWidth(this.lines[i], font) + 2 * MARGIN);
        }
        this.height = this.lines.length * FontRenderer.lineHeight(font) + 2 * MARGIN;
    }

    public MessageBox(String text, byte font, int x, int y, int width, int height) {
        this.font = font;
        this.lines = wrap(text, font, width - 2 * MARGIN);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    private static String[] wrap(String text, byte font, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('|', start);
            if (end < 0) {
                end = text.length();
            }
            String line = "";
            int word = start;
            while (word < end) {
                int space = text.indexOf(' ', word);
                if (space < 0 || space > end) {
                    space = end;
                }
                String next = line.length() == 0 ? text.substring(word, space) : line + " " + text.substring(word, space);
                // A word wider than the box alone still gets a line of its own.
                if (line.length() > 0 && FontRenderer.stringWidth(next, font) > maxWidth) {
                    lines.addElement(line);
                    line = text.substring(word, space);
                }
                else {
                    line = next;
                }
                word = space + 1;
            }
            lines.addElement(line);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private int textHeight() {
        return this.lines.length * FontRenderer.lineHeight(this.font);
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0x203060);
        graphics.fillRect(this.x, this.y, this.width, this.height);
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        graphics.setClip(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
        int lineHeight = FontRenderer.lineHeight(this.font);
        for (int i = this.selection; i < this.lines.length; i++) {
            FontRenderer.drawString(graphics, this.lines[i], this.x + MARGIN, this.y + MARGIN - this.scrollY + (i - this.selection) * lineHeight, this.font);
        }
        graphics.setClip(0, 0, 320, 240);
    }

    // Up and down move the first line shown by one, while the text is taller than the box.
    public final void update() {
        int lineHeight = FontRenderer.lineHeight(this.font);
        if (GameCanvas.isKeyPressed(1) || GameCanvas.isKeyPressed(8)) {
            if (this.selection > 0) {
                this.selection--;
            }
        }
        else if (GameCanvas.isKeyPressed(2) || GameCanvas.isKeyPressed(4)) {
            if ((this.lines.length - this.selection) * lineHeight > this.height - 2 * MARGIN) {
                this.selection++;
            }
        }
    }

    /**
     * The timed scroll moves the text up a pixel every 20 ms. Once the text has passed the top it
     * starts again from below the box if loop is set, and otherwise stays there.
     */
    public final void update(long ms) {
        if (this.scrolling) {
            int steps = (int) (ms + this.cursor) / 20;
            this.cursor = (int) (ms + this.cursor) - steps * 20;
            this.scrollY += steps;
            if (this.scrollY > this.textHeight() + MARGIN) {
                if (this.loop) {
                    this.scrollY = -this.height;
                }
                else {
                    this.scrollY = this.textHeight() + MARGIN;
                }
            }
        }
    }
}
