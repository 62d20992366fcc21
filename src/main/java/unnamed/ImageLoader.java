/*
 * Keeps one image cache per group and fills it lazily. getImage reads a PNG from the jar on the
 * first request for a (group, id) pair and returns the same Image after that. releaseImage and
 * releaseGroup drop entries, so the next request reads the file again. The group picks a row of
 * FILES and the id picks an index within that row.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads the PNG images of the jar once and keeps them until their group is released. Group 0 is
 * the intro (0 the intro sheet, 1 the backdrop, 2 the logo, 3 to 5 the moving items), group 1
 * the menus and group 2 the level.
 */
public final class ImageLoader {
    // group 1, the menus
    public static final int CURSOR = 0;
    /**
     * Each id is the index of its name in the group's FILES row, so a new image needs its name and
     * its constant added at the same position.
     */
    public static final int ARROW_LEFT = 1;
    public static final int ARROW_RIGHT = 2;
    public static final int HINT_LEFT = 3;
    public static final int HINT_RIGHT = 4;
    public static final int BACKGROUND_TITLE = 5;
    public static final int BACKGROUND_MENU = 6;
    public static final int PANEL = 7;
    public static final int GLYPH_FONT = 8;
    public static final int SHADOW = 9;
    public static final int SOFTKEY_LEFT = 10;
    public static final int SOFTKEY_CENTER = 11;
    public static final int SOFTKEY_RIGHT = 12;
    public static final int HELP_KEY = 13;
    public static final int BAR_EDGE = 14;
    public static final int BAR_FILL = 15;
    public static final int SLOT_0 = 16;
    public static final int SLOT_1 = 17;
    public static final int SLOT_2 = 18;
    public static final int SLOT_3 = 19;
    public static final int SLOT_4 = 20;
    public static final int SLOT_5 = 21;
    public static final int SLOT_6 = 22;
    public static final int SLOT_7 = 23;
    public static final int LOCK_1 = 24;
    public static final int LOCK_2 = 25;
    public static final int LOCK_3 = 26;
    public static final int LOCK_4 = 27;
    public static final int LOCK_5 = 28;
    public static final int LOCK_6 = 29;
    public static final int LOCK_7 = 30;
    public static final int SLOT_CURSOR = 31;
    public static final int SLOT_FRAME = 32;
    public static final int MENU_TILE = 33;
    public static final int BOARD_BACK = 34;
    public static final int BOARD_BACK_ALT = 35;
    public static final int SPRITE_SHEET_0 = 36;
    public static final int SPRITE_SHEET_1 = 37;
    public static final int SPRITE_SHEET_2 = 38;
    public static final int PREVIEW_0 = 39;
    public static final int PREVIEW_1 = 40;
    public static final int PREVIEW_2 = 41;

    // group 2, the level
    public static final int LEVEL_BACKGROUND = 0;
    /**
     * Group 2 ids restart at 0, so an id means nothing without its group; passing TARGET with
     * group 1 gives the arrow_left image.
     */
    public static final int TARGET = 1;
    public static final int MENU_BUTTON = 2;

    private static final String[][] FILES = {
        {"intro", "backdrop", "logo", "item_0", "item_1", "item_2"},
        {"cursor", "arrow_left", "arrow_right", "hint_left", "hint_right", "background_title",
            "background_menu", "panel", "glyph_font", "shadow", "softkey_left", "softkey_center",
            "softkey_right", "help_key", "bar_edge", "bar_fill", "slot_0", "slot_1",
            "slot_2", "slot_3", "slot_4", "slot_5", "slot_6", "slot_7",
            "lock_1", "lock_2", "lock_3", "lock_4", "lock_5", "lock_6",
            "lock_7", "slot_cursor", "slot_frame", "menu_tile", "board_back", "board_back_alt",
            "sprite_sheet_0", "sprite_sheet_1", "sprite_sheet_2", "preview_0", "preview_1", "preview_2"},
        {"level_background", "target", "menu_button"}
    };
    /**
     * Sized from FILES, so every name has one slot; null means not yet loaded, released or failed
     * to load.
     */
    private static final Image[][] images = {new Image[FILES[0].length], new Image[FILES[1].length], new Image[FILES[2].length]};

    // A missing file is printed and gives null.
    public static Image getImage(int id, int group) {
        // A failed load leaves null, so every later call for that id tries the file again and
        // prints the exception again.
        if (images[group][id] == null) {
            try {
                // BACKGROUND_MENU in group 1 reads /img/background_menu.png.
                images[group][id] = Image.createImage("/img/" + FILES[group][id] + ".png");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return images[group][id];
    }

    /**
     * Only this cache's reference is dropped; fields that still hold the Image keep it alive until
     * they drop it too.
     */
    public static void releaseImage(int id, int group) {
        images[group][id] = null;
    }

    /**
     * A group or id outside FILES throws ArrayIndexOutOfBoundsException, here and in the other
     * methods.
     */
    public static void releaseGroup(int group) {
        for (int i = 0; i < images[group].length; i++) {
            images[group][i] = null;
        }
    }
}
