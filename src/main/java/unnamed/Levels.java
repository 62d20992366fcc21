package unnamed;

/**
 * Screen positions and level numbers shared by the menus and the level, all on the 320×240
 * picture. Soft key images sit in the bottom corners, so no layout reaches into them.
 */
public interface Levels {
    // Hits each level needs before the next one opens. Level n has 10 + 2n lights.
    int[] LEVEL_TARGETS = {6, 7, 8, 9, 10, 12, 13, 14};

    // The main item sits between the hint images (x 25..92 and 228..295, y 140..174), and the
    // arrows on top of them.
    Layout MAIN_LAYOUT = new Layout(25, 140, 270, 34);
    // Help and About.
    Layout OPTIONS_LAYOUT = new Layout(40, 40, 240, 160);
    Layout OPTION_LIST_LAYOUT = new Layout(60, 80, 200, 100);
    // The pause menu (four rows) and the profile list (five rows).
    Layout SETTINGS_LAYOUT = new Layout(60, 45, 200, 160);
    Layout SLOT_LAYOUT = new Layout(0, 20, 320, 160);
    Layout CONFIRM_LAYOUT = new Layout(20, 40, 250, 150);
    // The trophy choice: a swipe over it turns the choice.
    Layout SPRITE_LAYOUT = new Layout(40, 40, 184, 184);
    // The selected level's tile and number in the grid, between the soft keys.
    Layout HELP_BOX = new Layout(135, 182, 50, 50);

    int CREDITS_X = 0;

    // The level grid, two rows of four 60×64 slots.
    int[] SLOT_X = {20, 95, 170, 245, 20, 95, 170, 245};
    int[] SLOT_Y = {20, 20, 20, 20, 100, 100, 100, 100};
    // Best possible score: 10 for each light, 10 + 2n lights in level n.
    int[] SLOT_MAX = {100, 120, 140, 160, 180, 200, 220, 240};
    // Percent of SLOT_MAX that fills one, two, three and four tiles of a slot's bar.
    int[] THRESHOLD_0 = {1, 1, 1, 1, 1, 1, 1, 1};
    int[] THRESHOLD_1 = {25, 25, 25, 25, 25, 25, 25, 25};
    int[] THRESHOLD_2 = {50, 50, 50, 50, 50, 50, 50, 50};
    int[] THRESHOLD_3 = {75, 75, 75, 75, 75, 75, 75, 75};

    // The three trophies stand in a row, left of the preview.
    int[] SPRITE_X = {30, 100, 170};
    int[] SPRITE_Y = {88, 88, 88};
    int[] PREVIEW_X = {236, 236, 236};
    int[] PREVIEW_Y = {70, 70, 70};
}
