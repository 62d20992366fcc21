/*
 * Runs the menu screens that surround play as one state machine keyed by screenState. init builds
 * the texts, the carousel sprite and the images, then enters state 0. tick, handleInput and paint
 * each branch on screenState, and handleInput moves between states through setScreen, which sets
 * the list mode, layout, item count, soft-key icons and heading. Pointer input runs beside the
 * keys: setPointerPosition stores the press, the next paint hit-tests rows or slots against it and
 * stores a rectangle and a pending key, and onPointerReleased sends that key to the game. Sound
 * and vibration texts sit in static fields that both option lists copy, and profiles, slots and
 * scores come from Progress.
 */
package unnamed;

import com.manthanstudio.midlet.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * Implements CommandListener only so the name TextBox opened from state 10 can report its Exit and
 * Submit commands back here.
 */
public final class MenuScreen implements CommandListener {
    /**
     * The canvas this menu serves. Key codes made from pointer input go back to it through
     * keyPressed and keyReleased, and it supplies sound and the calls that start, resume and quit
     * a level.
     */
    private GameCanvas game;
    /**
     * Five carousel entries. handleInput picks the action by the entry's position, so reordering
     * these texts changes which action each entry runs.
     */
    private String[] mainItems = null;
    /**
     * Two rows shown in state 3: the sound text, then the vibration text, both copied from the
     * static soundState and vibrateState.
     */
    private String[] optionItems = null;
    /**
     * Four rows for state 7. Rows 1 and 2 mirror soundState and vibrateState, row 0 resumes the
     * level and row 3 opens the quit box.
     */
    private String[] settingsItems = null;
    /**
     * Labels of text 63 followed by 1 to 8. In state 13 the grid draws images instead of these
     * texts, so only the length of 8 matters there, as itemCount.
     */
    private String[] slotLabels = null;
    /**
     * Refers to the same array as Progress.highScoreNames and is re-read on each entry to state
     * 15. The row chosen there becomes Progress.selectedProfile.
     */
    private String[] highScoreNames = null;
    private Image background = null;
    private Image panelImage = null;
    private Image cursorImage = null;
    /**
     * Only its width and height are read: they size the six name cells in state 10 and the tap
     * area that opens the TextBox.
     */
    private Image glyphImage;
    /**
     * Strip of five tiles, like rightArrow. paintList shows the tile whose number equals mainIndex
     * beside the carousel entry.
     */
    private Image leftArrow;
    private Image rightArrow;
    /**
     * Carousel header. Frame set 0 holds frame 1 alone, and frame set 1 plays frames 1, 0, 1 after
     * a left or right press until tick switches it back.
     */
    private Sprite mainSprite;
    private Image leftSoftKeyImage;
    private Image centerSoftKeyImage;
    private Image rightSoftKeyImage;
    private Image helpKeyImage;
    /**
     * Indexed by slot 0 to 7. A slot at or past the profile's unlocked count draws from
     * slotLockImages instead, but slotImages still gives that slot its size for the bar and the
     * tap area.
     */
    private Image[] slotImages;
    private Image[] slotLockImages;
    /**
     * Static text for the sound row. init and the toggles in states 3 and 7 keep it in step with
     * GameCanvas.soundEnabled, and the lists copy it when they are entered.
     */
    private static String soundState;
    /**
     * Static text for the vibration row, kept in step with GameCanvas.vibrationEnabled in the same
     * way as soundState.
     */
    private static String vibrateState;
    /**
     * Heading drawn centred at y 10 in the states that show one. setScreen clears it for states 0
     * and 7.
     */
    private String message = "";
    /**
     * Slot number shown in the help box of state 13, rebuilt on every paint as gridIndex + 1.
     */
    private String levelText;
    /**
     * Chooses the icon paintLeftSoftKey draws: 0, 1, 2 or 4 for the left, centre, right or help
     * image. -1 and any other value draw nothing.
     */
    private int leftSoftKeyState;
    /**
     * Chooses the icon paintRightSoftKey draws, with the same values as leftSoftKeyState.
     */
    private int rightSoftKeyState;
    /**
     * The MessageBox of whichever state shows a text box. Each caller builds a new one around its
     * setScreen call, and paint in those states expects it to be set.
     */
    private MessageBox dialog;
    private TextBundle strings;
    /**
     * Stays -1 until init calls setScreen(0). Every later value is set through setScreen, which
     * also resets the keys.
     */
    private int screenState = -1;
    /**
     * Gap in pixels added under each list row. It is part of the row height that both paintList
     * and computeVisibleRange use.
     */
    private int rowSpacing = 8;
    /**
     * Highlighted row in the list states, slot in state 13 and sprite in state 16. mainIndex is
     * the carousel position, gridIndex mirrors the slot shown in the help box, and slotIndex lets
     * state 15 reopen on the last profile row.
     */
    private int selectedIndex = 0;
    private int mainIndex = 0;
    private int gridIndex = 0;
    private int slotIndex = 0;
    /**
     * Number of choices that up and down wrap over, set by setScreen: 5 for the carousel and the
     * profiles, 3 for the sprites, and the list length otherwise.
     */
    private int itemCount;
    /**
     * Set by computeVisibleRange and moved only by updateScroll.
     */
    private int windowEnd;
    /**
     * Selects how paintList draws: 1000 a vertical list, 1002 the slot grid, 1003 one entry with
     * arrows. 1001 and any other value draw nothing there. Starts at 1000 until setScreen sets it.
     */
    private int listMode = 1000;
    /**
     * Running y that paintList moves down the rows; it is reset to area.y on each call.
     */
    private int drawY;
    /**
     * Index of the last row that fits the layout, not a count. paintList draws visibleRows + 1
     * rows from scrollOffset.
     */
    private int visibleRows;
    private int scrollOffset = 0;
    /**
     * Rectangle of the current state. paintList, the carousel tap tests and the drag tests in
     * onPointerPressed all read it.
     */
    private Layout layout;
    /**
     * hitY, hitX, hitHeight and hitWidth hold the rectangle of the row or slot the last paint hit,
     * tested again on release. In the list mode hitY and hitX are the row's top and left. In the
     * slot grid hitY holds the slot's x and hitX its y, and onPointerReleased reads state 13 that
     * way.
     */
    private int hitY;
    private int hitX;
    private int hitHeight;
    private int hitWidth;
    private Image barEdgeImage;
    private Image barFillImage;
    /**
     * Wall-clock time of the last sound toggle. Repeats within 200 ms are ignored; it starts at 0.
     */
    private long lastToggleTime;
    private long elapsedTime;
    /**
     * Text ids for the box of state 14, indexed by Progress.selectedSlot: eight entries, one per
     * slot.
     */
    private int[] levelTextIds = {61, 71, 72, 73, 74, 75, 76, 77};
    /**
     * Width of one bar tile, refreshed from barEdgeImage on each paintProgressBar call.
     */
    private int tileWidth;
    /**
     * The three animated choices of state 16. setScreen(16) builds them and confirming the choice
     * drops them.
     */
    private Sprite[] sprites;
    /**
     * One preview per sprite choice, drawn only for the selected one.
     */
    private Image[] previewImages;
    /**
     * Background of state 12, fetched when state 6 is confirmed.
     */
    private Image dialogBackground;
    /**
     * prevIndex and nextIndex are the neighbours of mainIndex with wrap-around, recomputed on
     * every carousel paint.
     */
    private int prevIndex = 0;
    private int nextIndex = 0;
    /**
     * Horizontal centring offset of the current row within area.width, computed as (width -
     * textWidth) / 2.
     */
    private int textX = 0;
    /**
     * Six cells of the name being entered. '_' marks an empty cell and turns into a space when the
     * name is confirmed.
     */
    private StringBuffer nameBuffer;
    /**
     * Cell 0 to 5, moved by left and right in state 10.
     */
    private int caretIndex;
    /**
     * Prompt box of state 10, kept apart from dialog.
     */
    private MessageBox nameDialog;
    /**
     * nameX and nameY are the left edge and the top of the name cells. paint computes them and the
     * tap test of state 10 reads them; nameY sits one glyph height above the white strip at y 120.
     */
    private int nameX;
    private int nameY;
    /**
     * TextBox shown when the name cells are tapped. commandAction drops it once Exit or Submit is
     * chosen.
     */
    private TextBox nameBox;

    private Command exitCommand;
    private Command submitCommand;
    /**
     * Set by a carousel swipe, a sprite swipe or a press on the carousel text. While it is set,
     * paintList hits stop changing mainIndex, slotIndex and gridIndex, and onPointerPressed sends
     * no further swipe keys. Cleared on release.
     */
    private boolean dragging;
    /**
     * Key code to send on release: -5 after a row, slot or carousel hit, and -1 or -2 while
     * dragging inside a box. Reset to 0 on release.
     */
    private int pendingKey;
    /**
     * lastPointerX and lastPointerY are the last pointer values used for drag direction; both are
     * set to -1 after each release.
     */
    private int lastPointerX = -1;
    private int lastPointerY = -1;
    /**
     * pressX and pressY are the press point the next paint hit-tests. pressX holds the first
     * pointer argument, which the tests treat as vertical, and pressY the second, treated as
     * horizontal. Both become -1 after a release, which no row or slot lies beyond.
     */
    private int pressX;
    private int pressY;
    /**
     * Row, or for lastTrophyClick the sprite, tapped on the previous release in states 15 and 16.
     * A release sends its key only when it matches the current selection, so a first tap selects
     * and a second confirms. Because both start at 0, the first tap on row 0 confirms at once.
     */
    private int lastSlotClick = 0;
    private int lastTrophyClick = 0;

    /**
     * Only fetches the text bundle and sets the static sound and vibration texts. init must run
     * before tick, handleInput or paint, because they use the arrays and images it creates.
     */
    public MenuScreen(GameCanvas game) {
        this.game = game;
        this.strings = TextBundle.getInstance();
        soundState = this.strings.getText(40);
        vibrateState = this.strings.getText(41);
    }

    /**
     * Builds the menu texts and images, then enters state 0. Progress.load runs before
     * highScoreNames is read. loadImages runs before setScreen(0) because computeVisibleRange
     * takes the row height from cursorImage.
     */
    public final void init() {
        this.mainItems = new String[5];
        this.mainItems[0] = this.strings.getText(9);
        this.mainItems[1] = this.strings.getText(10);
        this.mainItems[2] = this.strings.getText(12);
        this.mainItems[3] = this.strings.getText(14);
        this.mainItems[4] = this.strings.getText(15);

        this.optionItems = new String[2];
        // The first option text reflects the current GameCanvas.soundEnabled.
        if (GameCanvas.soundEnabled) {
            soundState = this.strings.getText(40);
        }
        else {
            soundState = this.strings.getText(41);
        }

        // vibrationEnabled is forced on here, so the second option always starts as text 42.
        GameCanvas.vibrationEnabled = true;
        vibrateState = this.strings.getText(42);
        this.optionItems[0] = soundState;
        this.optionItems[1] = vibrateState;

        this.settingsItems = new String[4];
        this.settingsItems[0] = this.strings.getText(19);
        this.settingsItems[1] = soundState;
        this.settingsItems[2] = vibrateState;
        this.settingsItems[3] = this.strings.getText(20);

        // Each label is text 63 followed by its number: slot index 0 gives the number 1, and index
        // 7 gives 8.
        this.slotLabels = new String[8];
        for (int i = 0; i < this.slotLabels.length; i++) {
            this.slotLabels[i] = this.strings.getText(63) + (i + 1);
        }

        // Loads the stored profiles before their names are taken for the profile list.
        Progress.load();
        this.highScoreNames = Progress.highScoreNames;

        this.layout = Levels.MAIN_LAYOUT;

        Image image = ImageLoader.getImage(ImageLoader.MENU_TILE, 1);
        // The tile image holds two frames side by side, so each is half its width: a
        // 200-pixel-wide image gives two 100-pixel frames.
        int width = image.getWidth() / 2;
        int height = image.getHeight();

        FrameSet frameSet = new FrameSet(1);
        // Frame set 0 shows frame 1 alone. Frame set 1 plays frames 1, 0, 1 and is started by a
        // left or right press in state 0.
        frameSet.addFrames(image, new int[]{100, 100}, new int[]{width, width}, new int[]{height, height}, new int[]{1});
        frameSet.addFrames(image, new int[]{100, 100}, new int[]{width, width}, new int[]{height, height}, new int[]{1, 0, 1});
        this.mainSprite = new Sprite(frameSet, 0, 0);
        this.mainSprite.setFrame(0, true);

        this.slotImages = new Image[8];
        this.slotLockImages = new Image[8];
        // Requests a collection before loadImages fetches the remaining images.
        System.gc();
        this.loadImages();
        this.setScreen(0);
    }

    /**
     * Fetches every image the menu keeps in a field. Some keys are requested without storing the
     * result; paint and setScreen fetch those again by key from ImageLoader. slotLockImages[0]
     * stays null, so slot 0 has no lock image. After releaseImages this must run again before the
     * screen paints.
     */
    public final void loadImages() {
        this.cursorImage = ImageLoader.getImage(ImageLoader.CURSOR, 1);
        this.leftArrow = ImageLoader.getImage(ImageLoader.ARROW_LEFT, 1);
        this.rightArrow = ImageLoader.getImage(ImageLoader.ARROW_RIGHT, 1);
        ImageLoader.getImage(ImageLoader.HINT_LEFT, 1);
        ImageLoader.getImage(ImageLoader.HINT_RIGHT, 1);
        ImageLoader.getImage(ImageLoader.BACKGROUND_TITLE, 1);
        this.background = ImageLoader.getImage(ImageLoader.BACKGROUND_MENU, 1);
        this.panelImage = ImageLoader.getImage(ImageLoader.PANEL, 1);
        this.glyphImage = ImageLoader.getImage(ImageLoader.GLYPH_FONT, 1);
        ImageLoader.getImage(ImageLoader.SHADOW, 1);
        this.leftSoftKeyImage = ImageLoader.getImage(ImageLoader.SOFTKEY_LEFT, 1);
        this.centerSoftKeyImage = ImageLoader.getImage(ImageLoader.SOFTKEY_CENTER, 1);
        this.rightSoftKeyImage = ImageLoader.getImage(ImageLoader.SOFTKEY_RIGHT, 1);
        this.helpKeyImage = ImageLoader.getImage(ImageLoader.HELP_KEY, 1);
        this.barEdgeImage = ImageLoader.getImage(ImageLoader.BAR_EDGE, 1);
        this.barFillImage = ImageLoader.getImage(ImageLoader.BAR_FILL, 1);
        this.slotImages[0] = ImageLoader.getImage(ImageLoader.SLOT_0, 1);
        this.slotImages[1] = ImageLoader.getImage(ImageLoader.SLOT_1, 1);
        this.slotImages[2] = ImageLoader.getImage(ImageLoader.SLOT_2, 1);
        this.slotImages[3] = ImageLoader.getImage(ImageLoader.SLOT_3, 1);
        this.slotImages[4] = ImageLoader.getImage(ImageLoader.SLOT_4, 1);
        this.slotImages[5] = ImageLoader.getImage(ImageLoader.SLOT_5, 1);
        this.slotImages[6] = ImageLoader.getImage(ImageLoader.SLOT_6, 1);
        this.slotImages[7] = ImageLoader.getImage(ImageLoader.SLOT_7, 1);
        this.slotLockImages[0] = null;
        this.slotLockImages[1] = ImageLoader.getImage(ImageLoader.LOCK_1, 1);
        this.slotLockImages[2] = ImageLoader.getImage(ImageLoader.LOCK_2, 1);
        this.slotLockImages[3] = ImageLoader.getImage(ImageLoader.LOCK_3, 1);
        this.slotLockImages[4] = ImageLoader.getImage(ImageLoader.LOCK_4, 1);
        this.slotLockImages[5] = ImageLoader.getImage(ImageLoader.LOCK_5, 1);
        this.slotLockImages[6] = ImageLoader.getImage(ImageLoader.LOCK_6, 1);
        this.slotLockImages[7] = ImageLoader.getImage(ImageLoader.LOCK_7, 1);
        ImageLoader.getImage(ImageLoader.SLOT_CURSOR, 1);
    }

    /**
     * Advances per-frame animation for the current state and passes its argument on to the box's
     * update. States that have nothing to animate do nothing here.
     */
    public final void tick(long l) {
        switch (this.screenState) {
            case 0:
                // Once frameCount() reports more than zero, the sprite goes back to frame set 0,
                // ending the animation that handleInput started with setFrame(1). paintList draws
                // the carousel arrows only while getFrame() returns 0.
                this.mainSprite.update();
                if (this.mainSprite.frameCount() > 0) {
                    this.mainSprite.setFrame(0, true);
                    break;
                }
                break;
            case 1:
                if (this.dialog != null) {
                    this.dialog.update(l);
                }
                break;
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 15:
                break;
            case 4:
                if (this.dialog != null) {
                    this.dialog.update(l);
                }
                break;
            case 12:
                // There is no null check here: state 12 is entered only from state 6, right after
                // that state builds the box.
                this.dialog.update(l);
                break;
            case 14:
                if (this.dialog != null) {
                    this.dialog.update(l);
                }
                break;
            case 16:
                // Only the selected sprite is updated, so only the highlighted choice animates.
                this.sprites[this.selectedIndex].update();
                break;
        }
    }

    /**
     * Reads the key flags from GameCanvas and acts for the current state. Flags 1 and 2 step the
     * vertical lists, 8 and 4 step the carousel and the sprites, 16 or 131072 confirm, and 262144
     * returns to an earlier state. Most states end with GameCanvas.resetKeys; state 12 never
     * resets, and state 14 resets only when confirmed.
     */
    public final void handleInput() {
        switch (this.screenState) {
            case 0:
                // The carousel reacts only when listMode is 1003, which setScreen(0) always sets.
                if (this.listMode == 1003) {
                    if (GameCanvas.isKeyPressed(8)) {
                        // Starts the arrow-press animation that tick later ends.
                        this.mainSprite.setFrame(1, true);
                        if (this.mainIndex > 0) {
                            this.mainIndex--;
                            this.updateScroll();
                        }
                        else {
                            // Wraps to the last entry, so with five entries a step back from 0
                            // lands on 4.
                            this.mainIndex = this.itemCount - 1;
                            this.updateScroll();
                        }
                    }
                    else if (GameCanvas.isKeyPressed(4)) {
                        this.mainSprite.setFrame(1, true);
                        if (this.mainIndex < this.itemCount - 1) {
                            this.mainIndex++;
                            this.updateScroll();
                        }
                        else {
                            this.mainIndex = 0;
                            this.updateScroll();
                        }
                    }
                    else if (GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(131072)) {
                        // Acts by carousel position: 0 opens the profile list, 1 and 3 open a text
                        // box in OPTIONS_LAYOUT, 2 opens the sound and vibration list, and 4 opens
                        // a centred box that leads on to state 12.
                        switch (this.mainIndex) {
                            case 0:
                                this.setScreen(15);
                                break;
                            case 1:
                                this.setScreen(1);
                                this.layout = Levels.OPTIONS_LAYOUT;
                                // setScreen(1) runs first and has no case for state 1, so the
                                // layout, box and soft keys set here are not overwritten.
                                this.dialog =
                                        new MessageBox(this.strings.getText(31), (byte) 2, this.layout.x, this.layout.y, this.layout.width, this.layout.height);
                                this.message = this.strings.getText(10);
                                this.rightSoftKeyState = 2;
                                this.leftSoftKeyState = -1;
                                break;
                            case 2:
                                this.setScreen(3);
                                break;
                            case 3:
                                this.setScreen(4);
                                this.layout = Levels.OPTIONS_LAYOUT;
                                String header = this.strings.getText(0);
                                String version = GameMIDlet.instance.getAppProperty("MIDlet-Version");
                                // Joins text 0, a '|', 'v', the MIDlet-Version property from the
                                // application descriptor, and text 32.
                                String aboutText = header + " |" + "v" + version + this.strings.getText(32);
                                this.dialog = new MessageBox(aboutText, (byte) 2, this.layout.x, this.layout.y, this.layout.width, this.layout.height);
                                this.dialog.selection = 0;
                                this.message = this.strings.getText(14);
                                this.leftSoftKeyState = -1;
                                this.rightSoftKeyState = 2;
                                break;
                            case 4:
                                this.setScreen(6);
                                this.dialog =
                                        new MessageBox(this.strings.getText(38), (byte) 3, 320);
                                // Centres the box on the 320 by 240 screen: a box 200 wide and 80
                                // high lands at (60, 80).
                                this.dialog.setPosition((320 - this.dialog.width) / 2, (240 - this.dialog.height) / 2);
                                this.leftSoftKeyState = 0;
                                this.rightSoftKeyState = 1;
                                break;
                        }
                    }
                }
                GameCanvas.resetKeys();
                break;
            case 1:
                if (this.dialog != null) {
                    this.dialog.update();
                }
                // Returning to state 0 drops the box; the flag is cleared on its own before the
                // general resetKeys.
                if (GameCanvas.isKeyPressed(262144)) {
                    this.setScreen(0);
                    this.dialog = null;
                    GameCanvas.clearKey(262144);
                }
                GameCanvas.resetKeys();
                break;
            case 3:
                // Back is tested first, so it wins over any list movement in the same pass.
                if (GameCanvas.isKeyPressed(262144)) {
                    this.setScreen(0);
                }
                else if (this.listMode == 1000) {
                    if (GameCanvas.isKeyPressed(1)) {
                        if (this.selectedIndex > 0) {
                            this.selectedIndex--;
                            this.updateScroll();
                        }
                        else {
                            // Wrapping from the first row to the last; updateScroll then moves the
                            // window to the end of the list.
                            this.selectedIndex = this.itemCount - 1;
                            this.updateScroll();
                        }
                    }
                    else if (GameCanvas.isKeyPressed(2)) {
                        if (this.selectedIndex < this.itemCount - 1) {
                            this.selectedIndex++;
                            this.updateScroll();
                        }
                        else {
                            this.selectedIndex = 0;
                            this.updateScroll();
                        }
                    }
                    else if (GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(131072)) {
                        switch (this.selectedIndex) {
                            case 0:
                                // Toggles at most once per 200 ms of wall time. lastToggleTime
                                // starts at 0, so the first toggle always passes. Turning
                                // soundEnabled on also loads sound entry 1 and plays it.
                                this.elapsedTime = System.currentTimeMillis() - this.lastToggleTime;
                                if (this.elapsedTime > 200L) {
                                    if (GameCanvas.soundEnabled) {
                                        GameCanvas.soundEnabled = false;
                                        soundState = this.strings.getText(41);
                                        this.optionItems[0] = soundState;
                                        this.lastToggleTime = System.currentTimeMillis();
                                    }
                                    else {
                                        GameCanvas.soundEnabled = true;
                                        soundState = this.strings.getText(40);
                                        this.optionItems[0] = soundState;
                                        this.game.sound.load((byte) 1);
                                        this.game.sound.play((byte) 1, 1);
                                        this.lastToggleTime = System.currentTimeMillis();
                                    }
                                }
                                break;
                            // soundState follows GameCanvas.soundEnabled and vibrateState follows
                            // GameCanvas.vibrationEnabled. Turning vibrationEnabled on also calls
                            // Panels.vibrate(200).
                            case 1:
                                if (GameCanvas.vibrationEnabled) {
                                    GameCanvas.vibrationEnabled = false;
                                    vibrateState = this.strings.getText(43);
                                    this.optionItems[1] = vibrateState;
                                }
                                else {
                                    GameCanvas.vibrationEnabled = true;
                                    vibrateState = this.strings.getText(42);
                                    this.optionItems[1] = vibrateState;
                                    Panels.vibrate(200);
                                }
                                break;
                        }
                    }
                }
                GameCanvas.resetKeys();
                break;
            case 4:
                if (this.dialog != null) {
                    this.dialog.update();
                }
                if (GameCanvas.isKeyPressed(262144)) {
                    this.setScreen(0);
                    this.dialog = null;
                }
                GameCanvas.resetKeys();
                break;
            case 6:
                // Confirming does not exit at once. It builds a scrolling box of text 51, the
                // version and text 52, then moves to state 12, where a second confirm calls
                // exitGame.
                if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(16)) {
                    this.dialogBackground = ImageLoader.getImage(ImageLoader.BACKGROUND_TITLE, 1);
                    String text = this.strings.getText(51) + "|v" + GameMIDlet.instance.getAppProperty("MIDlet-Version") + this.strings.getText(52);
                    this.dialog = new MessageBox(text, (byte) 1, 0, 20, 320, 200);
                    this.dialog.scrolling = true;
                    this.dialog.x = Levels.CREDITS_X;
                    this.dialog.y = 1;
                    this.dialog.scrollY = -this.dialog.height;
                    this.dialog.loop = false;
                    this.leftSoftKeyState = 0;
                    this.rightSoftKeyState = -1;
                    this.setScreen(12);
                }
                // Tested apart from confirm, so if both flags are set in one pass, state 0 is the
                // state left at the end.
                if (GameCanvas.isKeyPressed(262144)) {
                    this.setScreen(0);
                }
                GameCanvas.resetKeys();
                break;
            case 7:
                // When flag 262144 is set, nothing in this state runs, so back has no effect here.
                if (!GameCanvas.isKeyPressed(262144) && this.listMode == 1000) {
                    if (GameCanvas.isKeyPressed(1)) {
                        if (this.selectedIndex > 0) {
                            this.selectedIndex--;
                            this.updateScroll();
                        }
                        else {
                            this.selectedIndex = this.itemCount - 1;
                            this.updateScroll();
                        }
                    }
                    else if (GameCanvas.isKeyPressed(2)) {
                        if (this.selectedIndex < this.itemCount - 1) {
                            this.selectedIndex++;
                            this.updateScroll();
                        }
                        else {
                            this.selectedIndex = 0;
                            this.updateScroll();
                        }
                    }
                    else if (GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(131072)) {
                        switch (this.selectedIndex) {
                            case 0:
                                // Row 0 unloads the menu and resumes the level.
                                this.game.unloadMenu();
                                this.game.resumeLevel();
                                break;
                            case 1:
                                this.elapsedTime = System.currentTimeMillis() - this.lastToggleTime;
                                if (this.elapsedTime > 200L) {
                                    if (GameCanvas.soundEnabled) {
                                        GameCanvas.soundEnabled = false;
                                        soundState = this.strings.getText(41);
                                        this.settingsItems[1] = soundState;
                                        this.lastToggleTime = System.currentTimeMillis();
                                    }
                                    else {
                                        GameCanvas.soundEnabled = true;
                                        soundState = this.strings.getText(40);
                                        this.settingsItems[1] = soundState;
                                        this.game.sound.load((byte) 1);
                                        this.game.sound.play((byte) 1, 1);
                                        this.lastToggleTime = System.currentTimeMillis();
                                    }
                                }
                                break;
                            case 2:
                                if (GameCanvas.vibrationEnabled) {
                                    GameCanvas.vibrationEnabled = false;
                                    vibrateState = this.strings.getText(43);
                                    this.settingsItems[2] = vibrateState;
                                }
                                else {
                                    GameCanvas.vibrationEnabled = true;
                                    vibrateState = this.strings.getText(42);
                                    this.settingsItems[2] = vibrateState;
                                    Panels.vibrate(200);
                                }
                                break;
                            case 3:
                                // Row 3 asks through a centred box in state 9, where only a
                                // confirm quits the level and back returns to state 7.
                                this.dialog = new MessageBox(this.strings.getText(49), (byte) 3, 320);
                                this.dialog.setPosition((320 - this.dialog.width) / 2, (240 - this.dialog.height) / 2);
                                this.leftSoftKeyState = 0;
                                this.rightSoftKeyState = 1;
                                this.setScreen(9);
                                break;
                        }
                    }
                }
                GameCanvas.resetKeys();
                break;
            case 8:
                if (GameCanvas.isKeyPressed(262144)) {
                    // Back from state 8 reopens the sound and vibration list with both soft-key
                    // icons shown.
                    this.setScreen(3);
                    this.leftSoftKeyState = 0;
                    this.rightSoftKeyState = 2;
                }
                GameCanvas.resetKeys();
                break;
            case 9:
                if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(16)) {
                    // The settings screen may have changed both texts, so optionItems is updated
                    // before returning to screen 0. setScreen(0) runs before quitLevel stops the
                    // sound, saves the progress and leaves the level.
                    this.optionItems[0] = soundState;
                    this.optionItems[1] = vibrateState;
                    this.setScreen(0);
                    this.game.quitLevel();
                }
                if (GameCanvas.isKeyPressed(262144)) {
                    // setScreen(7) starts again at row 0 and copies the current sound and
                    // vibration texts into settingsItems.
                    this.setScreen(7);
                }
                GameCanvas.resetKeys();
                break;
            case 10:
                this.handleNameInput();
                GameCanvas.resetKeys();
                break;
            case 11:
                // State 11 only clears the keys; nothing in handleInput leaves it.
                GameCanvas.resetKeys();
                break;
            case 12:
                if (this.dialog != null) {
                    this.dialog.update();
                }
                // Confirm ends the application through GameMIDlet.exitGame. Back does nothing
                // here, and the keys are not reset in this state.
                if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(16)) {
                    GameMIDlet.instance.exitGame();
                }
                break;
            case 13:
                if (GameCanvas.isKeyPressed(262144)) {
                    this.setScreen(0);
                }
                else if (GameCanvas.isKeyPressed(1) || GameCanvas.isKeyPressed(8)) {
                    if (this.selectedIndex > 0) {
                        this.selectedIndex--;
                        this.updateScroll();
                    }
                    else {
                        this.selectedIndex = this.itemCount - 1;
                        this.updateScroll();
                    }
                    this.gridIndex = this.selectedIndex;
                }
                else if (GameCanvas.isKeyPressed(2) || GameCanvas.isKeyPressed(4)) {
                    if (this.selectedIndex < this.itemCount - 1) {
                        this.selectedIndex++;
                        this.updateScroll();
                    }
                    else {
                        this.selectedIndex = 0;
                        this.updateScroll();
                    }
                    this.gridIndex = this.selectedIndex;
                }
                else if (GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(131072)) {
                    // A locked slot, at or past the unlocked count, ignores confirm: with 3
                    // unlocked, only slots 0 to 2 open state 14.
                    if (this.selectedIndex < Progress.unlockedSlots[Progress.selectedProfile]) {
                        Progress.selectedSlot = this.selectedIndex;
                        this.setScreen(14);
                    }
                }
                GameCanvas.resetKeys();
                break;
            case 14:
                if (this.dialog != null) {
                    this.dialog.update();
                }
                // Confirm drops the box, unloads the menu and starts the level at
                // Progress.selectedSlot. Keys are reset only on this path.
                if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(16)) {
                    this.dialog = null;
                    this.game.unloadMenu();
                    this.game.startLevel();
                    GameCanvas.resetKeys();
                }
                break;
            case 15:
                if (GameCanvas.isKeyPressed(1)) {
                    if (this.selectedIndex > 0) {
                        this.selectedIndex--;
                        this.updateScroll();
                    }
                    else {
                        this.selectedIndex = this.itemCount - 1;
                        this.updateScroll();
                    }
                    // slotIndex follows the row so that setScreen(15) can reopen on it on the next
                    // visit.
                    this.slotIndex = this.selectedIndex;
                }
                else if (GameCanvas.isKeyPressed(2)) {
                    if (this.selectedIndex < this.itemCount - 1) {
                        this.selectedIndex++;
                        this.updateScroll();
                    }
                    else {
                        this.selectedIndex = 0;
                        this.updateScroll();
                    }
                    this.slotIndex = this.selectedIndex;
                }
                else if (GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(131072)) {
                    try {
                        // The highlighted row becomes the current profile before its unlocked
                        // count is read.
                        Progress.selectedProfile = this.selectedIndex;
                        // Preselects the last unlocked slot, so 3 unlocked gives slot 2, before
                        // setScreen(13) opens the grid on it. A count above 8 falls back to slot 0.
                        if (Progress.unlockedSlots[Progress.selectedProfile] - 1 < 8) {
                            Progress.selectedSlot = Progress.unlockedSlots[Progress.selectedProfile] - 1;
                        }
                        else {
                            Progress.selectedSlot = 0;
                        }
                        // A selectProfile result of 1 leads to the slot grid; any other result leads
                        // to name entry. Exceptions from either path are printed.
                        if (Progress.selectProfile(Progress.selectedProfile) == 1) {
                            this.setScreen(13);
                            LevelScreen.state = 3;
                            this.cursorImage = ImageLoader.getImage(ImageLoader.SLOT_CURSOR, 1);
                        }
                        else {
                            this.setScreen(10);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (GameCanvas.isKeyPressed(262144)) {
                    // Remembers the profile so state 17 can clear it on confirm.
                    Progress.selectedProfile = this.selectedIndex;
                    this.setScreen(17);
                }
                GameCanvas.resetKeys();
                break;
            case 16:
                // Left and right wrap over the three sprites; no scroll window is involved.
                if (GameCanvas.isKeyPressed(8)) {
                    if (this.selectedIndex > 0) {
                        this.selectedIndex--;
                    }
                    else {
                        this.selectedIndex = this.itemCount - 1;
                    }
                }
                else if (GameCanvas.isKeyPressed(4)) {
                    if (this.selectedIndex < this.itemCount - 1) {
                        this.selectedIndex++;
                    }
                    else {
                        this.selectedIndex = 0;
                    }
                }
                else if (GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(131072)) {
                    // Confirming frees the two board images, the three sprite sheets and the three
                    // previews, dropping each field reference next to its releaseImage call and
                    // requesting a collection at the end. It then stores the choice and saves the
                    // profile with the entered name and the unlocked count.
                    ImageLoader.releaseImage(ImageLoader.BOARD_BACK, 1);
                    ImageLoader.releaseImage(ImageLoader.BOARD_BACK_ALT, 1);
                    this.sprites[0] = null;
                    ImageLoader.releaseImage(ImageLoader.SPRITE_SHEET_0, 1);
                    this.sprites[1] = null;
                    ImageLoader.releaseImage(ImageLoader.SPRITE_SHEET_1, 1);
                    this.sprites[2] = null;
                    ImageLoader.releaseImage(ImageLoader.SPRITE_SHEET_2, 1);
                    this.sprites = null;
                    this.previewImages[0] = null;
                    ImageLoader.releaseImage(ImageLoader.PREVIEW_0, 1);
                    this.previewImages[1] = null;
                    ImageLoader.releaseImage(ImageLoader.PREVIEW_1, 1);
                    this.previewImages[2] = null;
                    ImageLoader.releaseImage(ImageLoader.PREVIEW_2, 1);
                    System.gc();
                    // The chosen sprite index is kept both in slotChoices and in the saved record.
                    Progress.slotChoices[Progress.selectedProfile] = this.selectedIndex;
                    Progress.saveProfile(Progress.selectedProfile, 1, Progress.playerName, Progress.unlockedSlots[Progress.selectedProfile], this.selectedIndex);
                    this.setScreen(15);
                }
                GameCanvas.resetKeys();
                break;
            case 17:
                // Confirm clears the profile chosen in state 15 and back keeps it; both return to
                // state 15.
                if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(16)) {
                    this.setScreen(15);
                    Progress.clearProfile(Progress.selectedProfile);
                }
                else if (GameCanvas.isKeyPressed(262144)) {
                    this.setScreen(15);
                }
                GameCanvas.resetKeys();
        }
    }

    /**
     * Clears the 320 by 240 screen to black and draws the current state. Drawing also runs the
     * pointer hit tests, since paintList compares each row or slot with pressX and pressY.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        switch (this.screenState) {
            case 0:
                graphics.drawImage(ImageLoader.getImage(ImageLoader.BACKGROUND_TITLE, 1), 0, 0, 0);
                // Centred horizontally: a sprite 120 wide is drawn at x 100.
                this.mainSprite.paint(graphics, 160 - this.mainSprite.width() / 2, 0);
                // The hint images sit at (25, 140) and (228, 140). onPointerReleased treats x 25
                // to 92 and 228 to 295, with y 140 to 174, as taps on them.
                graphics.drawImage(ImageLoader.getImage(ImageLoader.HINT_LEFT, 1), 25, 140, 0);
                graphics.drawImage(ImageLoader.getImage(ImageLoader.HINT_RIGHT, 1), 228, 140, 0);
                // listMode is 1003 here, so only the current entry and its arrows are drawn.
                this.paintList(graphics, this.mainItems, this.listMode, 2, this.layout);
                this.paintLeftSoftKey(graphics);
                this.paintRightSoftKey(graphics);
                break;
            case 1:
                graphics.drawImage(this.background, 0, 0, 0);
                this.dialog.paint(graphics);
                // The heading is centred in font 1: a 100-pixel text starts at x 110.
                FontRenderer.drawString(graphics, this.message, (320 - FontRenderer.stringWidth(this.message, (byte) 1)) / 2, 10, 1);
                this.paintLeftSoftKey(graphics);
                this.paintRightSoftKey(graphics);
                break;
            case 3:
                graphics.drawImage(this.background, 0, 0, 0);
                FontRenderer.drawString(graphics, this.message, (320 - FontRenderer.stringWidth(this.message, (byte) 1)) / 2, 10, 1);
                this.paintList(graphics, this.optionItems, this.listMode, 2, this.layout);
                this.paintRightSoftKey(graphics);
                break;
            case 4:
                graphics.drawImage(this.background, 0, 0, 0);
                // An exception while painting the box is printed, and the frame still gets its
                // heading and soft keys.
                try {
                    this.dialog.paint(graphics);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                FontRenderer.drawString(graphics, this.message, (320 - FontRenderer.stringWidth(this.message, (byte) 1)) / 2, 10, 1);
                this.paintLeftSoftKey(graphics);
                this.paintRightSoftKey(graphics);
                break;
            case 6:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                graphics.drawImage(this.background, 0, 0, 0);
                this.dialog.paint(graphics);
                this.paintLeftSoftKey(graphics);
                this.paintRightSoftKey(graphics);
                break;
            case 7:
                graphics.drawImage(this.background, 0, 0, 0);
                FontRenderer.drawString(graphics, this.message, (320 - FontRenderer.stringWidth(this.message, (byte) 1)) / 2, 10, 1);
                this.paintList(graphics, this.settingsItems, this.listMode, 2, this.layout);
                this.paintLeftSoftKey(graphics);
                this.paintRightSoftKey(graphics);
                break;
            case 8:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                graphics.drawImage(this.background, 0, 0, 0);
                this.dialog.paint(graphics);
                this.paintLeftSoftKey(graphics);
                this.paintRightSoftKey(graphics);
                break;
            case 9:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                graphics.drawImage(this.background, 0, 0, 0);
                this.dialog.paint(graphics);
                this.paintLeftSoftKey(graphics);
                this.paintRightSoftKey(graphics);
                break;
            case 10:
                graphics.drawImage(this.background, 0, 0, 0);
                this.nameDialog.paint(graphics);
                // The six glyph-wide cells are centred: with glyphs 20 wide, nameX is (320 - 120)
                // / 2 = 100.
                this.nameX = (320 - this.glyphImage.getWidth() * 6) / 2;
                this.nameY = 120 - this.glyphImage.getHeight();
                // White (0xFFFFFF) strip behind the name, one font-3 line high, starting at y 120.
                graphics.setColor(16777215);
                graphics.fillRect(this.nameX, 120, this.glyphImage.getWidth() * 6, FontRenderer.lineHeight(3));
                for (int i = 0; i < this.nameBuffer.length(); i++) {
                    // Each character is centred in its cell: a 12-pixel character in cell 1 with
                    // 20-pixel glyphs lands at 100 + 4 + 20 = 124.
                    FontRenderer.drawChar(
                            this.nameBuffer.charAt(i),
                            (byte) 3,
                            this.nameX + (this.glyphImage.getWidth() - FontRenderer.charWidth(this.nameBuffer.charAt(i), (byte) 3)) / 2
                            + i * this.glyphImage.getWidth(),
                            120
                    );
                }

                this.paintLeftSoftKey(graphics);
                this.paintRightSoftKey(graphics);
                break;
            case 11:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                graphics.drawImage(this.background, 0, 0, 0);
                this.dialog.paint(graphics);
                this.paintLeftSoftKey(graphics);
                this.paintRightSoftKey(graphics);
                break;
            case 12:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                graphics.drawImage(this.dialogBackground, 0, 0, 0);
                this.dialog.paint(graphics);
                this.paintLeftSoftKey(graphics);
                this.paintRightSoftKey(graphics);
                break;
            case 13:
                graphics.drawImage(this.panelImage, 0, 0, 0);
                // The help box shows the slot frame for gridIndex, with the slot number centred
                // over it in font 8; gridIndex 0 shows "1".
                Panels.drawSlot(graphics, ImageLoader.getImage(ImageLoader.SLOT_FRAME, 1), this.gridIndex, Levels.HELP_BOX.x, Levels.HELP_BOX.y, Levels.HELP_BOX.width,
                        Levels.HELP_BOX.height);
                this.levelText = "" + (this.gridIndex + 1);
                FontRenderer.drawString(
                        graphics,
                        this.levelText,
                        Levels.HELP_BOX.x + (Levels.HELP_BOX.width - FontRenderer.stringWidth(this.levelText, (byte) 8)) / 2,
                        Levels.HELP_BOX.y + (Levels.HELP_BOX.height - FontRenderer.lineHeight(8)) / 2,
                        8
                );
                // listMode is 1002 here, so paintList draws the slot grid, not these labels.
                this.paintList(graphics, this.slotLabels, this.listMode, 2, this.layout);
                this.paintLeftSoftKey(graphics);
                this.paintRightSoftKey(graphics);
                break;
            case 14:
                graphics.drawImage(this.background, 0, 0, 0);
                this.dialog.paint(graphics);
                FontRenderer.drawString(graphics, this.message, (320 - FontRenderer.stringWidth(this.message, (byte) 1)) / 2, 10, 1);
                this.paintLeftSoftKey(graphics);
                this.paintRightSoftKey(graphics);
                break;
            case 15:
                graphics.drawImage(this.background, 0, 0, 0);
                FontRenderer.drawString(graphics, this.message, (320 - FontRenderer.stringWidth(this.message, (byte) 1)) / 2, 10, 1);
                // Profile rows come from the Progress.load that setScreen(15) ran.
                this.paintList(graphics, this.highScoreNames, this.listMode, 2, this.layout);
                this.paintLeftSoftKey(graphics);
                this.paintRightSoftKey(graphics);
                break;
            case 16:
                // paintSprites draws the background and the heading itself.
                this.paintSprites(graphics);
                this.paintLeftSoftKey(graphics);
                this.paintRightSoftKey(graphics);
                break;
            case 17:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                graphics.drawImage(this.background, 0, 0, 0);
                this.dialog.paint(graphics);
                this.paintLeftSoftKey(graphics);
                this.paintRightSoftKey(graphics);
        }
    }

    /**
     * Draws all three sprite choices at their fixed Levels positions and, when it is loaded, the
     * preview of the selected one. setScreen(16) must have built sprites and previewImages first.
     */
    private void paintSprites(Graphics graphics) {
        graphics.drawImage(this.background, 0, 0, 0);
        FontRenderer.drawString(graphics, this.message, (320 - FontRenderer.stringWidth(this.message, (byte) 1)) / 2, 10, 1);

        for (int i = 0; i < this.sprites.length; i++) {
            this.sprites[i].paint(graphics, Levels.SPRITE_X[i], Levels.SPRITE_Y[i]);
        }

        if (this.previewImages[this.selectedIndex] != null) {
            graphics.drawImage(this.previewImages[this.selectedIndex], Levels.PREVIEW_X[this.selectedIndex], Levels.PREVIEW_Y[this.selectedIndex], 0);
        }
    }

    // Keeps the selected row inside the visible window of the list.
    private void updateScroll() {
        // windowEnd is the index of the last visible row and scrollOffset the first. The window
        // only moves on keys 1 and 2, read from GameCanvas, so moves made with keys 8 or 4 leave
        // it unchanged. Call this after selectedIndex has been changed.
        if (this.windowEnd < this.itemCount - 1 && GameCanvas.isKeyPressed(2)) {
            // Example: five rows with the window at 0 to 2. Pressing key 2 on row 2 gives
            // selectedIndex 3, one past windowEnd, so the window becomes 1 to 3.
            if (this.selectedIndex == this.windowEnd + 1) {
                this.scrollOffset++;
                this.windowEnd++;
            }
        }
        else if (this.scrollOffset > 0 && GameCanvas.isKeyPressed(1) && this.selectedIndex == this.scrollOffset - 1) {
            this.scrollOffset--;
            this.windowEnd--;
        }
        // Wrap-arounds reset the window. Going down from the last row to row 0 gives 0 to
        // visibleRows; going up from row 0 to row 4 of five, with visibleRows 2, gives 2 to 4.
        if (this.selectedIndex == 0 && GameCanvas.isKeyPressed(2)) {
            this.scrollOffset = 0;
            this.windowEnd = this.visibleRows;
        }
        else if (this.selectedIndex == this.itemCount - 1 && GameCanvas.isKeyPressed(1)) {
            this.windowEnd = this.itemCount - 1;
            this.scrollOffset = this.windowEnd - this.visibleRows;
        }
    }

    /**
     * Draws items in the given mode inside area and hit-tests the stored press point along the
     * way. A row or slot under the press becomes selected, its rectangle is stored for
     * onPointerReleased, pendingKey becomes -5, and updateScroll runs. Any exception is printed
     * and the rest of the drawing is skipped.
     */
    private void paintList(Graphics graphics, String[] items, int mode, int style, Layout area) {
        try {
            this.drawY = area.y;
            if (mode == 1000) {
                // Draws visibleRows + 1 rows starting at scrollOffset: with offset 1 and
                // visibleRows 2, rows 1 to 3.
                for (int row = this.scrollOffset; row <= this.scrollOffset + this.visibleRows; row++) {
                    // Centres the text in area.width: a width of 200 and a text of 80 give textX
                    // 60.
                    this.textX = area.width - FontRenderer.stringWidth(items[row], (byte) 3);
                    this.textX /= 2;
                    if (this.cursorImage != null) {
                        // drawY moves down one row height first and textTop steps back to the
                        // row's top, so the first row sits at area.y. The row height is the taller
                        // of the cursor and a font-3 line, plus rowSpacing.
                        this.drawY = this.drawY + (Math.max(this.cursorImage.getHeight(), FontRenderer.lineHeight(3)) + this.rowSpacing);
                        int textLeft = area.x + this.textX;
                        int textTop = this.drawY - (Math.max(this.cursorImage.getHeight(), FontRenderer.lineHeight(3)) + this.rowSpacing);
                        // pressX is tested against the row's vertical span and pressY against its
                        // horizontal span.
                        if (GameCanvas.pointerEnabled
                                && this.pressX > textTop
                                && this.pressX < textTop + FontRenderer.lineHeight(3)
                                && this.pressY > textLeft
                                && this.pressY < textLeft + FontRenderer.stringWidth(items[row], (byte) 3)) {
                            this.pendingKey = -5;
                            this.selectedIndex = row;
                            this.hitY = textTop;
                            this.hitX = textLeft;
                            this.hitHeight = this.cursorImage.getHeight() + 4;
                            this.hitWidth = FontRenderer.stringWidth(items[row], (byte) 3);
                            // In states 15, 0 and 13 without a drag, the hit row also becomes that
                            // screen's own index. During a drag, or in other states, only
                            // selectedIndex changes.
                            if (this.screenState == 15 && !this.dragging) {
                                this.slotIndex = row;
                            }
                            else if (this.screenState == 0 && !this.dragging) {
                                this.mainIndex = row;
                            }
                            else if (this.screenState == 13 && !this.dragging) {
                                this.gridIndex = row;
                            }
                            else {
                                this.selectedIndex = row;
                            }

                            this.updateScroll();
                        }

                        FontRenderer.drawString(graphics, items[row], textLeft, textTop, 3);
                        if (row == this.selectedIndex && this.cursorImage != null) {
                            // The cursor sits 5 pixels left of the text and is centred on the line
                            // height.
                            graphics.drawImage(
                                    this.cursorImage,
                                    textLeft - this.cursorImage.getWidth() - 5,
                                    textTop + (FontRenderer.lineHeight(3) - this.cursorImage.getHeight()) / 2,
                                    0
                            );
                        }
                    }
                    else {
                        // Without a cursor image the row height is one font-3 line plus
                        // rowSpacing. textTop is taken after the step, so the first row sits one
                        // row height below area.y.
                        this.drawY = this.drawY + (FontRenderer.lineHeight(3) + this.rowSpacing);
                        int textLeft = area.x + this.textX;
                        int textTop = this.drawY;
                        if (GameCanvas.pointerEnabled
                                && this.pressX > textTop
                                && this.pressX < textTop + FontRenderer.lineHeight(3)
                                && this.pressY > textLeft
                                && this.pressY < textLeft + FontRenderer.stringWidth(items[row], (byte) 3)) {
                            this.pendingKey = -5;
                            this.selectedIndex = row;
                            this.hitY = textTop;
                            this.hitX = textLeft;
                            this.hitHeight = this.cursorImage.getHeight() + 4;
                            this.hitWidth = FontRenderer.stringWidth(items[row], (byte) 3);
                            if (this.screenState == 15 && !this.dragging) {
                                this.slotIndex = row;
                            }
                            else if (this.screenState == 0 && !this.dragging) {
                                this.mainIndex = row;
                            }
                            else if (this.screenState == 13 && !this.dragging) {
                                this.gridIndex = row;
                            }
                            else {
                                this.selectedIndex = row;
                            }

                            this.updateScroll();
                        }

                        FontRenderer.drawString(graphics, items[row], textLeft, textTop, 3);
                    }
                }
            }
            else if (mode != 1001) {
                if (mode == 1003) {
                    // The neighbours wrap at both ends: with five items, mainIndex 0 gives
                    // prevIndex 4 and nextIndex 1.
                    this.prevIndex = this.mainIndex - 1;
                    this.nextIndex = this.mainIndex + 1;
                    if (this.prevIndex < 0) {
                        this.prevIndex = items.length - 1;
                    }

                    if (this.nextIndex > items.length - 1) {
                        this.nextIndex = 0;
                    }

                    // The current entry is centred horizontally and set on the bottom line of
                    // area.
                    int textTop = area.y + (area.height - FontRenderer.lineHeight(3));
                    int textLeft = area.x + (area.width / 2 - FontRenderer.stringWidth(items[this.mainIndex], (byte) 3) / 2);
                    // Here pressY is tested across the text and pressX down its line. A hit also
                    // sets dragging, which onPointerPressed checks before it sends swipe keys.
                    if (GameCanvas.pointerEnabled
                            && this.pressY > textLeft
                            && this.pressY < textLeft + FontRenderer.stringWidth(items[this.mainIndex], (byte) 3)
                            && this.pressX > textTop
                            && this.pressX < textTop + FontRenderer.lineHeight(3)) {
                        this.pendingKey = -5;
                        // In this mode hitY takes the text's left and hitX its top, each moved 3
                        // pixels outward.
                        this.hitY = textLeft - 3;
                        this.hitX = textTop - 3;
                        this.hitHeight = this.cursorImage.getHeight();
                        this.hitWidth = FontRenderer.stringWidth(items[this.mainIndex], (byte) 3);
                        this.dragging = true;
                    }

                    FontRenderer.drawString(graphics, items[this.mainIndex], textLeft, textTop, 3);
                    if (this.mainSprite.getFrame() == 0) {
                        // Each arrow strip has five tiles, one per entry, and mainIndex picks the
                        // tile: entry 2 shows the third tile.
                        paintTiled(
                                graphics, this.leftArrow, this.mainIndex, area.x, area.y, this.leftArrow.getWidth() / 5, this.leftArrow.getHeight()
                        );
                        paintTiled(
                                graphics,
                                this.rightArrow,
                                this.mainIndex,
                                area.x + (area.width - this.rightArrow.getWidth() / 5),
                                area.y,
                                this.rightArrow.getWidth() / 5,
                                this.rightArrow.getHeight()
                        );
                    }
                }
                else if (mode == 1002) {
                    for (int slot = 0; slot < this.slotImages.length; slot++) {
                        // A slot is locked when its index is at or past Progress.unlockedSlots for
                        // the selected profile. With 3 unlocked, slots 3 to 7 show lock images. Slot
                        // 0 has no lock image, so a locked slot 0 draws nothing.
                        if (slot > Progress.unlockedSlots[Progress.selectedProfile] - 1) {
                            if (this.slotLockImages[slot] != null) {
                                graphics.drawImage(this.slotLockImages[slot], Levels.SLOT_X[slot], Levels.SLOT_Y[slot], 0);
                            }
                        }
                        else if (this.slotImages[slot] != null) {
                            graphics.drawImage(this.slotImages[slot], Levels.SLOT_X[slot], Levels.SLOT_Y[slot], 0);
                        }

                        if (slot == this.selectedIndex && this.cursorImage != null) {
                            this.cursorImage = ImageLoader.getImage(ImageLoader.SLOT_CURSOR, 1);
                            graphics.drawImage(this.cursorImage, Levels.SLOT_X[slot], Levels.SLOT_Y[slot], 0);
                        }

                        // Score as a whole percent of the slot's maximum: 45 of 60 gives 75, and
                        // integer division drops any fraction.
                        int percent = Progress.levelScores[Progress.selectedProfile][slot] * 100 / Levels.SLOT_MAX[slot];
                        // The bar is four edge tiles wide, centred on the slot image and raised
                        // two tile heights from its bottom. A 60-pixel slot with 8-pixel tiles
                        // puts it 14 pixels in.
                        int barX = Levels.SLOT_X[slot] + (this.slotImages[slot].getWidth() - 4 * this.barEdgeImage.getWidth()) / 2;
                        int barY = Levels.SLOT_Y[slot] + this.slotImages[slot].getHeight() - 2 * this.barEdgeImage.getHeight();
                        this.paintProgressBar(graphics, slot, barY, barX, percent);
                        // pressY is tested across the slot's width and pressX down its height.
                        if (this.pressY > Levels.SLOT_X[slot]
                                && this.pressY < Levels.SLOT_X[slot] + this.slotImages[slot].getWidth()
                                && this.pressX > Levels.SLOT_Y[slot]
                                && this.pressX < Levels.SLOT_Y[slot] + this.slotImages[slot].getHeight()) {
                            this.pendingKey = -5;
                            this.selectedIndex = slot;
                            this.hitY = Levels.SLOT_X[slot];
                            this.hitX = Levels.SLOT_Y[slot];
                            this.hitHeight = this.slotImages[slot].getHeight();
                            this.hitWidth = this.slotImages[slot].getWidth();
                            // As in the list mode, a drag keeps the hit out of the per-screen
                            // indexes.
                            if (this.screenState == 13 && !this.dragging) {
                                this.gridIndex = slot;
                            }
                            else if (this.screenState == 15 && !this.dragging) {
                                this.slotIndex = slot;
                            }
                            else if (this.screenState == 0 && !this.dragging) {
                                this.mainIndex = slot;
                            }
                            else {
                                this.selectedIndex = slot;
                            }

                            this.updateScroll();
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets visibleRows and windowEnd to the last row index whose cumulative height fits
     * area.height, and scrolls back to the top. With rows of 28 and a height of 100, rows 0 to 2
     * fit (28, 56, 84), so both become 2. If not even row 0 fits, both keep their previous values.
     * Row height depends on cursorImage, so load the cursor before calling.
     */
    private void computeVisibleRange(String[] items, Layout area) {
        int totalHeight = 0;
        this.scrollOffset = 0;

        for (int i = 0; i < items.length; i++) {
            if (this.cursorImage != null) {
                totalHeight += Math.max(this.cursorImage.getHeight(), FontRenderer.lineHeight(3)) + this.rowSpacing;
            }
            else {
                totalHeight += FontRenderer.lineHeight(3) + this.rowSpacing;
            }

            if (totalHeight <= area.height) {
                this.windowEnd = i;
                this.visibleRows = i;
            }
        }
    }

    /**
     * Enters a state and sets up what it needs: list mode, layout, visible range, item count,
     * selection, soft-key icons and heading. States 1, 4, 6, 8, 9 and 12 fall to the default, so
     * their callers build the box and soft keys themselves, before or after this call.
     */
    public final void setScreen(int screen) {
        this.screenState = screen;
        // Keys are reset on every state change, before the new state is set up.
        GameCanvas.resetKeys();
        switch (this.screenState) {
            case 0:
                this.listMode = 1003;
                this.layout = Levels.MAIN_LAYOUT;
                this.computeVisibleRange(this.mainItems, this.layout);
                this.itemCount = this.mainItems.length;
                this.leftSoftKeyState = 0;
                this.rightSoftKeyState = -1;
                this.message = "";
                break;
            case 3:
                this.cursorImage = ImageLoader.getImage(ImageLoader.CURSOR, 1);
                this.listMode = 1000;
                this.layout = Levels.OPTION_LIST_LAYOUT;
                // Copies the current texts, which state 7 may have changed.
                this.optionItems[0] = soundState;
                this.optionItems[1] = vibrateState;
                this.computeVisibleRange(this.optionItems, this.layout);
                this.selectedIndex = 0;
                this.itemCount = this.optionItems.length;
                this.rightSoftKeyState = 2;
                this.message = this.strings.getText(12);
                break;
            case 7:
                this.cursorImage = ImageLoader.getImage(ImageLoader.CURSOR, 1);
                this.listMode = 1000;
                this.layout = Levels.SETTINGS_LAYOUT;
                this.computeVisibleRange(this.settingsItems, this.layout);
                this.settingsItems[1] = soundState;
                this.settingsItems[2] = vibrateState;
                this.selectedIndex = 0;
                this.itemCount = this.settingsItems.length;
                this.leftSoftKeyState = 0;
                this.rightSoftKeyState = -1;
                this.message = "";
                break;
            case 10:
                this.nameDialog = new MessageBox(this.strings.getText(44), (byte) 3, 320);
                this.nameDialog.setPosition(160 - this.nameDialog.width / 2, 10);
                this.nameBuffer = new StringBuffer(6);
                this.nameBuffer.append("______");
                this.caretIndex = 0;
                this.leftSoftKeyState = 0;
                this.rightSoftKeyState = -1;
                break;
            case 11:
                this.dialog = new MessageBox(this.strings.getText(58), (byte) 3, 320);
                this.dialog.setPosition((320 - this.dialog.width) / 2, (240 - this.dialog.height) / 2);
                this.leftSoftKeyState = 0;
                this.rightSoftKeyState = -1;
                break;
            case 13:
                this.cursorImage = ImageLoader.getImage(ImageLoader.SLOT_CURSOR, 1);
                this.listMode = 1002;
                this.layout = Levels.SLOT_LAYOUT;
                this.computeVisibleRange(this.slotLabels, this.layout);
                // Opens the grid on Progress.selectedSlot, which state 15 sets to the last
                // unlocked slot.
                this.gridIndex = Progress.selectedSlot;
                this.selectedIndex = this.gridIndex;
                this.itemCount = this.slotLabels.length;
                this.leftSoftKeyState = 0;
                this.rightSoftKeyState = 2;
                this.message = this.strings.getText(8);
                break;
            case 14:
                this.layout = Levels.CONFIRM_LAYOUT;
                // The slot chooses the text: slot 2 reads id 72 from levelTextIds.
                this.dialog =
                        new MessageBox(
                                this.strings.getText(this.levelTextIds[Progress.selectedSlot]), (byte) 2, this.layout.x + 30, this.layout.y + 20, this.layout.width, this.layout.height
                        );
                this.dialog.cursor = 0;
                this.message = this.strings.getText(62);
                this.rightSoftKeyState = -1;
                this.leftSoftKeyState = 0;
                break;
            case 15:
                this.cursorImage = ImageLoader.getImage(ImageLoader.CURSOR, 1);
                // Progress is reloaded and highScoreNames re-read on each entry to this state.
                Progress.load();
                this.highScoreNames = Progress.highScoreNames;
                this.listMode = 1000;
                this.layout = Levels.SETTINGS_LAYOUT;
                this.computeVisibleRange(this.highScoreNames, this.layout);
                // Reopens on the profile row last moved to.
                this.selectedIndex = this.slotIndex;
                // itemCount is fixed at 5 profiles rather than taken from the array length.
                this.itemCount = 5;
                this.leftSoftKeyState = 0;
                this.rightSoftKeyState = 4;
                this.message = this.strings.getText(66);
                break;
            case 16:
                ImageLoader.getImage(ImageLoader.BOARD_BACK, 1);
                ImageLoader.getImage(ImageLoader.BOARD_BACK_ALT, 1);
                this.sprites = new Sprite[3];
                Image image = ImageLoader.getImage(ImageLoader.SPRITE_SHEET_0, 1);
                // Each sheet is split into three equal frames, played in the order 0, 1, 2, 1: a
                // 90-pixel sheet gives 30-pixel frames.
                int width = image.getWidth() / 3;
                int height = image.getHeight();
                FrameSet sprite1Frames = new FrameSet(1);
                sprite1Frames.addFrames(
                        image, new int[]{400, 400, 400}, new int[]{width, width, width}, new int[]{height, height, height}, new int[]{0, 1, 2, 1}
                );
                this.sprites[0] = new Sprite(sprite1Frames, 0, 0);
                image = ImageLoader.getImage(ImageLoader.SPRITE_SHEET_1, 1);
                width = image.getWidth() / 3;
                height = image.getHeight();
                FrameSet sprite2Frames = new FrameSet(1);
                sprite2Frames.addFrames(
                        image, new int[]{400, 400, 400}, new int[]{width, width, width}, new int[]{height, height, height}, new int[]{0, 1, 2, 1}
                );
                this.sprites[1] = new Sprite(sprite2Frames, 0, 0);
                image = ImageLoader.getImage(ImageLoader.SPRITE_SHEET_2, 1);
                width = image.getWidth() / 3;
                height = image.getHeight();
                FrameSet sprite3Frames = new FrameSet(1);
                sprite3Frames.addFrames(
                        image, new int[]{400, 400, 400}, new int[]{width, width, width}, new int[]{height, height, height}, new int[]{0, 1, 2, 1}
                );
                this.sprites[2] = new Sprite(sprite3Frames, 0, 0);

                this.previewImages = new Image[3];
                this.previewImages[0] = ImageLoader.getImage(ImageLoader.PREVIEW_0, 1);
                this.previewImages[1] = ImageLoader.getImage(ImageLoader.PREVIEW_1, 1);
                this.previewImages[2] = ImageLoader.getImage(ImageLoader.PREVIEW_2, 1);
                // paintList draws nothing in mode 1001; paint uses paintSprites for this state.
                this.listMode = 1001;
                this.layout = Levels.SPRITE_LAYOUT;
                this.selectedIndex = 0;
                this.itemCount = 3;
                this.leftSoftKeyState = 0;
                this.rightSoftKeyState = -1;
                this.message = this.strings.getText(8);
                break;
            case 17:
                // The box is built 320 by 60 at y 30, then centred on the screen.
                this.dialog = new MessageBox(this.strings.getText(65), (byte) 3, 0, 30, 320, 60);
                this.dialog.setPosition((320 - this.dialog.width) / 2, (240 - this.dialog.height) / 2);
                this.leftSoftKeyState = 0;
                this.rightSoftKeyState = 1;
                break;
            default:
                break;
        }
    }

    /**
     * Lays four edge tiles as the bar's background, then covers 1 to 4 of them with fill tiles
     * according to the slot's four thresholds. Each range includes both ends and the ranges are
     * tried in order, so a percent equal to THRESHOLD_1 fills one tile. With thresholds 10, 40, 70
     * and 100, 55 fills two tiles, 150 fills four and 5 fills none.
     */
    private void paintProgressBar(Graphics graphics, int slot, int y, int x, int percent) {
        this.tileWidth = this.barEdgeImage.getWidth();

        int tileX;
        for (tileX = x; tileX < x + 4 * this.tileWidth; tileX += this.tileWidth) {
            graphics.drawImage(this.barEdgeImage, tileX, y, 0);
        }

        if (percent >= Levels.THRESHOLD_0[slot] && percent <= Levels.THRESHOLD_1[slot]) {
            for (tileX = x; tileX < x + 1 * this.tileWidth; tileX += this.tileWidth) {
                graphics.drawImage(this.barFillImage, tileX, y, 0);
            }
        }
        else if (percent >= Levels.THRESHOLD_1[slot] && percent <= Levels.THRESHOLD_2[slot]) {
            for (tileX = x; tileX < x + 2 * this.tileWidth; tileX += this.tileWidth) {
                graphics.drawImage(this.barFillImage, tileX, y, 0);
            }
        }
        else if (percent >= Levels.THRESHOLD_2[slot] && percent <= Levels.THRESHOLD_3[slot]) {
            for (tileX = x; tileX < x + 3 * this.tileWidth; tileX += this.tileWidth) {
                graphics.drawImage(this.barFillImage, tileX, y, 0);
            }
        }
        else if (percent >= Levels.THRESHOLD_3[slot]) {
            for (tileX = x; tileX < x + 4 * this.tileWidth; tileX += this.tileWidth) {
                graphics.drawImage(this.barFillImage, tileX, y, 0);
            }
        }
    }

    /**
     * Draws the left icon chosen by leftSoftKeyState. In screenMode 1 only state 0 stays at the
     * bottom-left, and states 1, 2 and 4 move to the bottom-right. In any other mode every icon
     * sits at the bottom-left, 2 pixels from the edges. Missing images are skipped.
     */
    private void paintLeftSoftKey(Graphics graphics) {
        if (GameCanvas.screenMode == 1) {
            switch (this.leftSoftKeyState) {
                case -1:
                default:
                    break;
                case 0:
                    if (this.leftSoftKeyImage != null) {
                        graphics.drawImage(
                                this.leftSoftKeyImage, 2, 240 - this.leftSoftKeyImage.getHeight() - 2, 0
                        );
                    }
                    break;
                case 1:
                    if (this.centerSoftKeyImage != null) {
                        graphics.drawImage(
                                this.centerSoftKeyImage,
                                320 - this.centerSoftKeyImage.getWidth() - 2,
                                240 - this.centerSoftKeyImage.getHeight() - 2,
                                0
                        );
                    }
                    break;
                case 2:
                    if (this.rightSoftKeyImage != null) {
                        graphics.drawImage(
                                this.rightSoftKeyImage,
                                320 - this.rightSoftKeyImage.getWidth() - 2,
                                240 - this.rightSoftKeyImage.getHeight() - 2,
                                0
                        );
                    }
                    break;
                case 4:
                    if (this.helpKeyImage != null) {
                        graphics.drawImage(
                                this.helpKeyImage,
                                320 - this.helpKeyImage.getWidth() - 2,
                                240 - this.helpKeyImage.getHeight() - 2,
                                0
                        );
                    }
            }
        }
        else {
            switch (this.leftSoftKeyState) {
                case -1:
                default:
                    break;
                case 0:
                    if (this.leftSoftKeyImage != null) {
                        graphics.drawImage(
                                this.leftSoftKeyImage, 2, 240 - this.leftSoftKeyImage.getHeight() - 2, 0
                        );
                    }
                    break;
                case 1:
                    if (this.centerSoftKeyImage != null) {
                        graphics.drawImage(
                                this.centerSoftKeyImage, 2, 240 - this.centerSoftKeyImage.getHeight() - 2, 0
                        );
                    }
                    break;
                case 2:
                    if (this.rightSoftKeyImage != null) {
                        graphics.drawImage(
                                this.rightSoftKeyImage, 2, 240 - this.rightSoftKeyImage.getHeight() - 2, 0
                        );
                    }
                    break;
                case 4:
                    if (this.helpKeyImage != null) {
                        graphics.drawImage(this.helpKeyImage, 2, 240 - this.helpKeyImage.getHeight() - 2, 0);
                    }
            }
        }
    }

    /**
     * Draws the icon chosen by rightSoftKeyState at the right edge. In screenMode 1, state 0 goes
     * to the top-right corner and states 1 and 2 take their y from the help image's height.
     * Otherwise each icon sits 2 pixels in from the bottom-right. It needs the images from
     * loadImages.
     */
    private void paintRightSoftKey(Graphics graphics) {
        if (GameCanvas.screenMode == 1) {
            switch (this.rightSoftKeyState) {
                case -1:
                default:
                    break;
                case 0:
                    graphics.drawImage(
                            this.leftSoftKeyImage, 320 - this.leftSoftKeyImage.getWidth() - 2, 2, 0
                    );
                    break;
                case 1:
                    graphics.drawImage(
                            this.centerSoftKeyImage,
                            320 - this.centerSoftKeyImage.getWidth() - 2,
                            240 - this.helpKeyImage.getHeight() - 2,
                            0
                    );
                    break;
                case 2:
                    graphics.drawImage(
                            this.rightSoftKeyImage,
                            320 - this.rightSoftKeyImage.getWidth() - 2,
                            240 - this.helpKeyImage.getHeight() - 2,
                            0
                    );
                    break;
                case 4:
                    graphics.drawImage(
                            this.helpKeyImage,
                            320 - this.helpKeyImage.getWidth() - 2,
                            240 - this.helpKeyImage.getHeight() - 2,
                            0
                    );
            }
        }
        else {
            switch (this.rightSoftKeyState) {
                case -1:
                default:
                    break;
                case 0:
                    graphics.drawImage(
                            this.leftSoftKeyImage,
                            320 - this.leftSoftKeyImage.getWidth() - 2,
                            240 - this.leftSoftKeyImage.getHeight() - 2,
                            0
                    );
                    break;
                case 1:
                    graphics.drawImage(
                            this.centerSoftKeyImage,
                            320 - this.centerSoftKeyImage.getWidth() - 2,
                            240 - this.centerSoftKeyImage.getHeight() - 2,
                            0
                    );
                    break;
                case 2:
                    graphics.drawImage(
                            this.rightSoftKeyImage,
                            320 - this.rightSoftKeyImage.getWidth() - 2,
                            240 - this.rightSoftKeyImage.getHeight() - 2,
                            0
                    );
                    break;
                case 4:
                    graphics.drawImage(
                            this.helpKeyImage,
                            320 - this.helpKeyImage.getWidth() - 2,
                            240 - this.helpKeyImage.getHeight() - 2,
                            0
                    );
            }
        }
    }

    /**
     * Edits the six-cell name in state 10. Left and right move caretIndex within 0 to 5. Confirm,
     * when back is not set, turns every '_' into a space, trims the result into
     * Progress.playerName and moves to state 16. Example: 'AB____' is stored as 'AB'.
     */
    private void handleNameInput() {
        if (GameCanvas.isKeyPressed(8)) {
            this.caretIndex--;
            if (this.caretIndex < 0) {
                this.caretIndex = 0;
            }
        }
        else if (GameCanvas.isKeyPressed(4)) {
            // Cells hold '_' until the name is confirmed, so this test stops only at a space that
            // came in through the TextBox.
            if (this.nameBuffer.charAt(this.caretIndex) != ' ') {
                this.caretIndex++;
                if (this.caretIndex >= 6) {
                    this.caretIndex = 5;
                }
            }
        }
        else if (!GameCanvas.isKeyPressed(262144) && (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(16))) {
            if (this.nameBuffer != null && this.nameBuffer.capacity() > 0) {
                for (int i = 0; i < this.nameBuffer.length(); i++) {
                    if (this.nameBuffer.charAt(i) == '_') {
                        this.nameBuffer.deleteCharAt(i);
                        this.nameBuffer.insert(i, ' ');
                    }
                }

                Progress.playerName = this.nameBuffer.toString().trim();
            }

            // trim removes all spaces from an all-blank name, so six blank cells reach the
            // empty-string test and become ANONYMOUS.
            if (Progress.playerName == null || Progress.playerName.equals("") || Progress.playerName.equals(" ")) {
                Progress.playerName = "ANONYMOUS";
            }

            this.setScreen(16);
        }
        GameCanvas.resetKeys();
    }

    /**
     * Receives the TextBox commands by label. Submit copies the typed text, at most 6 characters
     * given the TextBox size. Any other label returns and leaves the TextBox on screen. Both
     * handled commands hand the display back to the game canvas and drop the TextBox.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command.getLabel().equals("Exit")) {
            // Six blank cells, which handleNameInput confirms as "ANONYMOUS".
            this.nameBuffer.delete(0, this.nameBuffer.length());
            this.nameBuffer.append("______");
        }
        else if (command.getLabel().equals("Submit")) {
            this.nameBuffer.delete(0, this.nameBuffer.length());
            if (this.nameBox.getString() != null) {
                this.nameBuffer.append(this.nameBox.getString());
            }
            // The cells after a short name stay '_', so the caret always stands on one of six.
            while (this.nameBuffer.length() < 6) {
                this.nameBuffer.append('_');
            }
        }
        else {
            return;
        }

        GameMIDlet.display.setCurrent(this.game);
        this.nameBox = null;
    }

    /**
     * Drops every image field and releases ImageLoader groups 0 to 2. The slot arrays stay
     * allocated with empty entries, and loadImages must run again before this screen paints.
     */
    public final void releaseImages() {
        this.cursorImage = null;
        this.leftArrow = null;
        this.rightArrow = null;
        this.background = null;
        this.panelImage = null;
        this.glyphImage = null;
        this.leftSoftKeyImage = null;
        this.centerSoftKeyImage = null;
        this.rightSoftKeyImage = null;
        this.helpKeyImage = null;
        this.barEdgeImage = null;
        this.barFillImage = null;

        for (int i = 0; i < this.slotImages.length; i++) {
            this.slotImages[i] = null;
            this.slotLockImages[i] = null;
        }

        ImageLoader.releaseGroup(0);
        ImageLoader.releaseGroup(1);
        ImageLoader.releaseGroup(2);
    }

    // Draws one tile of a sprite sheet, clipped to the tile's bounds.
    private static void paintTiled(Graphics graphics, Image image, int frame, int x, int y, int tileW, int tileH) {
        int rows = image.getHeight() / tileH;
        int columns = image.getWidth() / tileW;
        graphics.setClip(x, y, tileW, tileH);
        // Tiles are counted left to right, then top to bottom: with 5 columns and 1 row, frame 3
        // shifts the image 3 tile widths left.
        graphics.drawImage(image, x - frame % columns * tileW, y - frame / columns % rows * tileH, 0);
        // Restores a full-screen clip for the drawing that follows.
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * Handles pointer presses. first is the vertical coordinate and second the horizontal one, as
     * the tests against layout.y and layout.x show. Presses on the two hint images, in the
     * bottom-left corner within x 40 and below y 200, or on the carousel text are ignored in every
     * state. Elsewhere, drags become key codes sent to the game.
     */
    protected final void onPointerPressed(int first, int second) {
        if (second > 25 && second < 92 && first > 140 && first < 174) {
            return;
        }
        if (second > 228 && second < 295 && first > 140 && first < 174) {
            return;
        }
        if (second < 40 && first > 200) {
            return;
        }
        if (second > this.layout.x + (this.layout.width - FontRenderer.stringWidth(this.mainItems[this.mainIndex], (byte) 3)) / 2
                && second < this.layout.x + (this.layout.width - FontRenderer.stringWidth(this.mainItems[this.mainIndex], (byte) 3)) / 2
                + FontRenderer.stringWidth(this.mainItems[this.mainIndex], (byte) 3)
                && first + 5 > this.layout.y + this.layout.height - FontRenderer.lineHeight(3)
                && first - 5 < this.layout.y + this.layout.height) {
            return;
        }
        switch (this.screenState) {
            case 0:
                if (!this.dragging) {
                    // A press left of the last point sends -4 and one to the right sends -3; an
                    // equal position sends nothing. Example: last 150, now 120 sends -4. This
                    // happens once per press, since dragging stays set until release.
                    if (this.lastPointerY > second) {
                        this.game.keyPressed(-4);
                        this.dragging = true;
                    }
                    else if (this.lastPointerY < second) {
                        this.game.keyPressed(-3);
                        this.dragging = true;
                    }

                    this.lastPointerY = second;
                    return;
                }
                break;
            case 1:
                if (second > this.layout.x
                        && second < this.layout.x + this.layout.width
                        && first > this.layout.y
                        && first < this.layout.y + this.layout.height) {
                    // Inside the box, a press above the last point sends -2 and any other press
                    // sends -1. pendingKey keeps the code so that the release can send the
                    // matching keyReleased.
                    if (this.lastPointerY > first) {
                        this.pendingKey = -2;
                    }
                    else {
                        this.pendingKey = -1;
                    }

                    this.lastPointerY = first;
                    this.game.keyPressed(this.pendingKey);
                    return;
                }
                // Outside the box the keys are cleared.
                GameCanvas.resetKeys();
                return;
            case 4:
                if (second > this.layout.x
                        && second < this.layout.x + this.layout.width
                        && first > this.layout.y
                        && first < this.layout.y + this.layout.height) {
                    if (this.lastPointerY > first) {
                        this.pendingKey = -2;
                    }
                    else {
                        this.pendingKey = -1;
                    }

                    this.lastPointerY = first;
                    this.game.keyPressed(this.pendingKey);
                    return;
                }
                GameCanvas.resetKeys();
                return;
            case 10:
                // Name entry acts on release only.
                return;
            case 16:
                if (second > this.layout.x && second < this.layout.x + this.layout.width && first > this.layout.y && first < this.layout.y + this.layout.height && !this.dragging) {
                    // Uses a 10-pixel margin on first: with lastPointerX 100, a press at 105 sends
                    // -4 and one at 120 sends -3.
                    if (this.lastPointerX + 10 > first) {
                        this.game.keyPressed(-4);
                        this.dragging = true;
                    }
                    else if (this.lastPointerX - 10 < first) {
                        this.game.keyPressed(-3);
                        this.dragging = true;
                    }

                    this.lastPointerX = first;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the press point both for drag direction and for the hit tests that paintList runs on
     * the next paint.
     */
    protected final void setPointerPosition(int first, int second) {
        this.lastPointerX = first;
        this.lastPointerY = second;
        this.pressX = first;
        this.pressY = second;
    }

    /**
     * Turns a release into key codes for the game, mostly by checking it against the rectangle the
     * last paint stored. It then clears all pointer state so the next press starts afresh.
     */
    protected final void onPointerReleased(int first, int second) {
        switch (this.screenState) {
            case 0:
                // Releases on the hint images step the carousel with -4 and -3; a release on the
                // current entry's text sends -5.
                if (second > 25 && second < 92 && first > 140 && first < 174) {
                    this.game.keyPressed(-4);
                }
                else if (second > 228 && second < 295 && first > 140 && first < 174) {
                    this.game.keyPressed(-3);
                }
                else if (second > this.layout.x + (this.layout.width - FontRenderer.stringWidth(this.mainItems[this.mainIndex], (byte) 3)) / 2
                        && second < this.layout.x + (this.layout.width - FontRenderer.stringWidth(this.mainItems[this.mainIndex], (byte) 3)) / 2
                        + FontRenderer.stringWidth(this.mainItems[this.mainIndex], (byte) 3)
                        && first + 5 > this.layout.y + this.layout.height - FontRenderer.lineHeight(3)
                        && first - 5 < this.layout.y + this.layout.height) {
                    this.game.keyPressed(-5);
                }
                break;
            case 1:
                // Ends the -1 or -2 key that was started while dragging in the box.
                this.game.keyReleased(this.pendingKey);
                break;
            case 3:
                // Allows 7 pixels of slack around the stored row: with hitY 50 and hitHeight 24, a
                // release at first from 44 to 80 counts.
                if (first + 7 > this.hitY && first - 7 < this.hitY + this.hitHeight && second + 7 > this.hitX && second - 7 < this.hitX + this.hitWidth) {
                    this.game.keyPressed(this.pendingKey);
                }
                break;
            case 4:
                this.game.keyReleased(this.pendingKey);
                break;
            case 7:
                if (first > this.hitY && first < this.hitY + this.hitHeight && second > this.hitX && second < this.hitX + this.hitWidth) {
                    this.game.keyPressed(this.pendingKey);
                }
                break;
            case 10:
                // A tap across the six cells, from nameY down one font-3 line, opens a TextBox of
                // up to 6 characters with Exit and Submit handled by commandAction.
                if (second > this.nameX
                        && second < this.nameX + this.glyphImage.getWidth() * 6
                        && first > this.nameY
                        && first < this.nameY + FontRenderer.lineHeight(3)) {
                    this.nameBox = new TextBox("Player Name", "", 6, 0);
                    // Command types 2 and 4 are the MIDP BACK and OK types, and priority 0 ranks
                    // Exit ahead of Submit.
                    this.exitCommand = new Command("Exit", 2, 0);
                    this.submitCommand = new Command("Submit", 4, 1);
                    this.nameBox.addCommand(this.exitCommand);
                    this.nameBox.addCommand(this.submitCommand);
                    this.nameBox.setCommandListener(this);
                    GameMIDlet.display.setCurrent(this.nameBox);
                }
                break;
            case 12:
                this.game.keyReleased(this.pendingKey);
                break;
            case 13:
                // The slot grid stores the slot's x in hitY and its y in hitX, so second is tested
                // against hitY here.
                if (second > this.hitY && second < this.hitY + this.hitHeight && first > this.hitX && first < this.hitX + this.hitWidth) {
                    this.game.keyPressed(this.pendingKey);
                }
                break;
            case 15:
                if (first > this.hitY && first < this.hitY + this.hitHeight && second > this.hitX && second < this.hitX + this.hitWidth) {
                    // A first tap only selects; a second release on the same row sends the key.
                    // lastSlotClick is updated after the test.
                    if (this.lastSlotClick == this.selectedIndex) {
                        this.game.keyPressed(this.pendingKey);
                    }

                    this.lastSlotClick = this.selectedIndex;
                }
                break;
            case 16:
                if (second > Levels.SPRITE_X[this.selectedIndex]
                        && second < Levels.SPRITE_X[this.selectedIndex] + this.sprites[this.selectedIndex].width()
                        && first > Levels.SPRITE_Y[this.selectedIndex]
                        && first < Levels.SPRITE_Y[this.selectedIndex] + this.sprites[this.selectedIndex].height()) {
                    // The same two-tap rule applies to the sprite of the current choice, sending
                    // -5.
                    if (this.lastTrophyClick == this.selectedIndex) {
                        this.game.keyPressed(-5);
                    }

                    this.lastTrophyClick = this.selectedIndex;
                }
                break;
            default:
                break;
        }

        // Clearing pendingKey, the press point and dragging keeps the next paint from hitting rows
        // with an old press.
        this.pendingKey = 0;
        this.pressX = -1;
        this.pressY = -1;
        this.dragging = false;
        this.lastPointerX = -1;
        this.lastPointerY = -1;
    }
}
