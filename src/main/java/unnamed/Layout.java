package unnamed;

/**
 * A screen rectangle on the 320×240 picture: where a list, dialog or grid is drawn.
 */
public final class Layout {
    public int x;
    public int y;
    public int width;
    public int height;

    public Layout(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
