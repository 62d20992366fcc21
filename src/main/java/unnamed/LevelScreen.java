package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level being played, on the fixed 320×240 screen. Four targets stand in a row with the menu
 * button as a fifth item. One target at a time lights for a window; picking it while lit is a hit,
 * picking anything else or letting the light go out is a miss. state is 3 while the level runs and
 * 4 while its result shows.
 */
public final class LevelScreen {
    // The five items share one row: four targets (index 0..3) and the menu button (index 4).
    // paint and pointerPressed both read these, so a tap tests the boxes that were drawn.
    private static final int[] ITEM_X = {8, 72, 136, 200, 264};
    private static final int ITEM_Y = 96;
    private static final int ITEM_SIZE = 48;
    private static final int ITEM_COUNT = 5;
    private static final int MENU_ITEM = 4;
    // Dark time between two lights, and before the first one.
    private static final int GAP = 400;

    /**
     * MenuScreen sets 3 when a profile is opened; the level sets it again when it hands its
     * result on, so the next level starts running.
     */
    public static int state = 3;

    private GameCanvas game;
    private TextBundle strings;
    private Image background;
    private Image targetSheet;
    private Image menuButton;
    private Random random;
    private int level;
    private int lights;
    private int window;
    private int lightsShown;
    private int litTarget;
    private int selection;
    private int hits;
    private int misses;
    private int score;
    // Level time in ms. A light ends when clock reaches phaseEnd, so the light's remaining time
    // is kept across a pause as long as clock stands still.
    private long clock;
    private long phaseEnd;
    private long lastTime;
    private boolean hidden;

    /**
     * GameCanvas builds one before any image group is loaded, so nothing is loaded here.
     */
    public LevelScreen(GameCanvas game) {
        this.game = game;
        this.strings = TextBundle.getInstance();
    }

    /**
     * Sets the level up from Progress.selectedSlot: level n has 10 + 2n lights, each lit for
     * 1500 - 100n ms, so level 7 gives 24 lights of 800 ms.
     */
    public final void load() {
        this.resume();
        this.random = new Random();
        this.level = Progress.selectedSlot;
        this.lights = 10 + 2 * this.level;
        this.window = 1500 - 100 * this.level;
        this.lightsShown = 0;
        this.litTarget = -1;
        this.selection = 0;
        this.hits = 0;
        this.misses = 0;
        this.score = 0;
        this.clock = 0;
        this.phaseEnd = GAP;
        this.show();
    }

    public final void unload() {
        ImageLoader.releaseGroup(2);
        this.background = null;
        this.targetSheet = null;
        this.menuButton = null;
        this.random = null;
    }

    /**
     * Takes the images and the effect again. GameCanvas.unloadMenu releases every group while the
     * pause menu is open, and hideNotify releases the sound.
     */
    public final void resume() {
        this.background = ImageLoader.getImage(ImageLoader.LEVEL_BACKGROUND, 2);
        this.targetSheet = ImageLoader.getImage(ImageLoader.TARGET, 2);
        this.menuButton = ImageLoader.getImage(ImageLoader.MENU_BUTTON, 2);
        if (GameCanvas.soundEnabled) {
            this.game.sound.load((byte) 1);
        }
    }

    public final void hide() {
        this.hidden = true;
    }

    /**
     * The clock runs on from now, so the time spent hidden is not counted.
     */
    public final void show() {
        this.lastTime = System.currentTimeMillis();
        this.hidden = false;
    }

    /**
     * GameCanvas.leaveLevel reads this: 4, the menu button, leads to a new main menu, any other
     * selection to the pause menu.
     */
    public final int getSelection() {
        return this.selection;
    }

    public final void handleInput() {
        if (GameCanvas.isKeyPressed(262144)) {
            this.leave();
        }
        else {
            switch (state) {
                case 3:
                    if (GameCanvas.isKeyPressed(8)) {
                        this.selection = (this.selection + ITEM_COUNT - 1) % ITEM_COUNT;
                    }
                    else if (GameCanvas.isKeyPressed(4)) {
                        this.selection = (this.selection + 1) % ITEM_COUNT;
                    }
                    else if (GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(131072)) {
                        if (this.selection == MENU_ITEM) {
                            this.leave();
                        }
                        else {
                            this.pick();
                        }
                    }
                    break;
                case 4:
                    if (GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(131072)) {
                        this.finish();
                    }
                    break;
            }
        }
        GameCanvas.resetKeys();
    }

    /**
     * The game loop skips update after a gap of 150 ms or more, so summing ms would lose time;
     * the level reads the wall clock itself and ms goes unused.
     */
    public final void update(long ms) {
        if (this.hidden) {
            return;
        }
        long now = System.currentTimeMillis();
        this.clock += now - this.lastTime;
        this.lastTime = now;
        switch (state) {
            case 3:
                if (this.clock < this.phaseEnd) {
                    break;
                }
                if (this.litTarget >= 0) {
                    // The light went out before it was picked.
                    this.miss();
                    this.litTarget = -1;
                    this.phaseEnd += GAP;
                }
                else if (this.lightsShown < this.lights) {
                    this.litTarget = this.random.nextInt(4);
                    this.lightsShown++;
                    this.phaseEnd += this.window;
                }
                else {
                    // The gap after the last light has passed.
                    state = 4;
                }
                break;
            case 4:
                break;
        }
    }

    public final void paint(Graphics graphics) {
        graphics.drawImage(this.background, 0, 0, 0);
        switch (state) {
            case 3:
                drawCentered(graphics, this.strings.getText(63) + (this.level + 1), 16, 4);
                for (int i = 0; i < MENU_ITEM; i++) {
                    // Tile 1 of the sheet is the lit target, tile 0 the unlit one.
                    int tile = 0;
                    if (i == this.litTarget) {
                        tile = 1;
                    }
                    Panels.drawSlot(graphics, this.targetSheet, tile, ITEM_X[i], ITEM_Y, ITEM_SIZE, ITEM_SIZE);
                }
                graphics.drawImage(this.menuButton, ITEM_X[MENU_ITEM], ITEM_Y, 0);
                // The placeholder art is one colour, so the selection is an outline just outside
                // the item.
                graphics.setColor(16777215);
                graphics.drawRect(ITEM_X[this.selection] - 3, ITEM_Y - 3, ITEM_SIZE + 5, ITEM_SIZE + 5);
                drawCentered(graphics, this.strings.getText(68) + this.hits + "   " + this.strings.getText(69) + this.score, ITEM_Y + ITEM_SIZE + 24, 3);
                break;
            case 4:
                // The heading, a blank line, three result lines, a blank line and the prompt,
                // centered as a block.
                int line = FontRenderer.lineHeight(3);
                int y = (240 - FontRenderer.lineHeight(1) - 6 * line) / 2;
                drawCentered(graphics, this.strings.getText(79), y, 1);
                y += FontRenderer.lineHeight(1) + line;
                drawCentered(graphics, this.strings.getText(68) + this.hits, y, 3);
                y += line;
                drawCentered(graphics, this.strings.getText(70) + this.misses, y, 3);
                y += line;
                drawCentered(graphics, this.strings.getText(69) + this.score, y, 3);
                y += 2 * line;
                drawCentered(graphics, this.strings.getText(78), y, 3);
                break;
        }
    }

    /**
     * first is vertical and second horizontal on the 320×240 picture. A press outside every item
     * keeps the selection as it was.
     */
    public final void pointerPressed(int first, int second) {
        for (int i = 0; i < ITEM_COUNT; i++) {
            if (second >= ITEM_X[i] && second < ITEM_X[i] + ITEM_SIZE && first >= ITEM_Y && first < ITEM_Y + ITEM_SIZE) {
                this.selection = i;
            }
        }
    }

    /**
     * Pointer events arrive on the event thread, so the release is sent as the fire key and acted
     * on by handleInput on the game thread, like a key press.
     */
    public final void pointerReleased() {
        this.game.keyPressed(-5);
    }

    /**
     * Every light ends with one outcome: a hit or a wrong pick puts it out and the gap starts. A
     * pick while no target is lit is a miss too, as it is not the lit one.
     */
    private void pick() {
        if (this.selection == this.litTarget) {
            this.hits++;
            this.score += 10;
            if (GameCanvas.soundEnabled) {
                this.game.sound.play((byte) 1, 1);
            }
        }
        else {
            this.miss();
        }
        if (this.litTarget >= 0) {
            this.litTarget = -1;
            this.phaseEnd = this.clock + GAP;
        }
    }

    private void miss() {
        this.misses++;
        Panels.vibrate(100);
    }

    /**
     * The same way out as GameCanvas.hideNotify: leaveLevel reads getSelection to choose between
     * the pause menu and a new main menu, and showMenu brings that menu back.
     */
    private void leave() {
        this.game.leaveLevel();
        this.game.showMenu();
    }

    /**
     * Hands the result on. Reaching the level's target unlocks the next level (n + 2 levels open,
     * at most all 8), never locking any already open. finishLevel saves and opens the grid.
     */
    private void finish() {
        Progress.score = this.score;
        if (this.hits >= Levels.LEVEL_TARGETS[this.level]) {
            Progress.unlockedSlots[Progress.selectedProfile] = Math.max(Progress.unlockedSlots[Progress.selectedProfile], Math.min(this.level + 2, 8));
        }
        state = 3;
        this.game.finishLevel(this.hits);
    }

    private static void drawCentered(Graphics graphics, String text, int y, int font) {
        FontRenderer.drawString(graphics, text, (320 - FontRenderer.stringWidth(text, (byte) font)) / 2, y, font);
    }
}
