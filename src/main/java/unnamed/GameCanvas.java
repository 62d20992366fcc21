/*
 * Runs a MIDP canvas game as a state machine: state 0 asks whether to play with sound, 1 plays a
 * short intro animation, 2 shows a title screen with drifting images and blinking text, 3 hands
 * input, updates and drawing to a MenuScreen, and 4 hands them to a LevelScreen. A thread started
 * in showNotify runs a loop that reads key bits, updates the current state with the elapsed
 * milliseconds, and repaints. Frames are drawn into a 320 x 240 back image, which is copied to the
 * screen rotated by 90 degrees when the device reports 240 x 320. Key and pointer events from the
 * system thread are turned into static bit masks that the loop and the screens poll. The public
 * level methods move control between states 3 and 4 and load or release each screen's images and
 * sound.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas extends Canvas implements Runnable, Levels {

    /**
     * Counts frames since the last one-second reset in run; it goes back to 0 once more than 1000
     * ms have passed.
     */
    private int fps;
    private long fpsTimer = 0;
    private long frameStart;
    private long frameSleep;
    private long lastFrameTime;
    private long elapsedTime;
    /**
     * Time state 1 began, so run can leave the intro after 3000 ms.
     */
    private long stateStartTime = 0;
    /**
     * When true, paint shows only messageText on black in place of the current state; showMessage
     * sets it around loading work.
     */
    public static boolean showMessage = false;
    private static String messageText = "";
    private Thread gameThread;
    private boolean ready;
    public static boolean pointerEnabled;
    private Graphics backGraphics;
    private Image backImage;
    /**
     * Bits of the most recent key press only, since keyPressed overwrites it rather than ORing, so
     * a second key replaces the first.
     */
    private static int keysPressed;
    /**
     * Bits of every key pressed and not yet released, built up by keyPressed and cleared bit by
     * bit by keyReleased.
     */
    private static int keysHeld;
    private static int keysReleased;
    private MessageBox messageBox;
    /**
     * Current state 0 to 4; run, paint and the pointer handlers all switch on it, and the level
     * methods set it.
     */
    private int gameState;
    private TextBundle texts;
    private Image introImage;
    private Image backdropImage;
    private Image leftIcon;
    private Image rightIcon;
    SoundPlayer sound;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    private MenuScreen gameScreen;
    private LevelScreen levelScreen;
    /**
     * 1 when the back image is drawn rotated for a 240 x 320 screen, 0 for 320 x 240; it also
     * picks the key mapping and pointer conversion.
     */
    public static int screenMode;
    /**
     * Set by sizeChanged for any size other than 320 x 240 or 240 x 320; key handlers then ignore
     * input and paint shows only unsupportedText.
     */
    private boolean sizeUnsupported;
    /**
     * Orientation kept from the last supported size, so an unsupported size leaves screenMode as
     * it was.
     */
    private static boolean turned;
    private String unsupportedText;
    /**
     * Intro animation state: tile counts of the sprite sheet, the frame shown (0 to 5) and the 200
     * ms tick count with its leftover milliseconds.
     */
    private int tileRows, tileCols, animFrame = 0, animTicks, animRemainder;
    // 2 * PI in fixed point
    private static int twoPi = FixedPoint.mul(12868, FixedPoint.toFixed(2));
    // degrees per radian in fixed point
    private static int degreesPerRadian = FixedPoint.div(FixedPoint.toFixed(360), twoPi);
    /**
     * Start and current pixel positions of the three title-screen images; each index is reset to
     * its start once it passes x 350.
     */
    private int[] startX, startY, posX, posY;
    /**
     * Fixed-point scratch values and per-20-ms velocity, derived in the constructor from a speed
     * of 15 pixels and an angle of 15 degrees.
     */
    private int tmpX, tmpY, speedX, speedY, speedBase = 15, angleBase = 15;
    /**
     * Leftover milliseconds not yet used by the 20 ms movement ticks and the 500 ms blink ticks.
     */
    private long tickRemainder, slowRemainder;
    private boolean blinkOn;

    /**
     * Sets up the state-0 sound prompt and the title-screen start positions; sizeChanged must run
     * before screenMode is final.
     */
    public GameCanvas() {
        gameState = 0;
        setFullScreenMode(true);
        pointerEnabled = hasPointerEvents();
        screenMode = 1;
        texts = TextBundle.getInstance();
        texts.load();
        if (screenMode == 1) {
            ready = false;
            unsupportedText = texts.getText(55);
        } else {
            ready = false;
            unsupportedText = texts.getText(54);
        }
        // Called with screenMode already 1, so this decides sizeUnsupported and turned from the
        // real screen size.
        sizeChanged(getWidth(), getHeight());
        // Every state draws into this fixed 320 x 240 buffer; paint copies it to the screen as it
        // is or rotated.
        backImage = Image.createImage(320, 240);
        backGraphics = backImage.getGraphics();
        FontRenderer.init();
        sound = new SoundPlayer();
        messageBox = new MessageBox(texts.getText(37), (byte) 3, 320);
        // Centres the sound prompt in the 320 x 240 buffer; for a box 200 wide and 80 high it sits
        // at (60, 80).
        messageBox.setPosition((320 - messageBox.width) / 2, (240 - messageBox.height) / 2);
        levelScreen = new LevelScreen(this);
        leftIcon = ImageLoader.getImage(ImageLoader.SOFTKEY_LEFT, 1);
        rightIcon = ImageLoader.getImage(ImageLoader.SOFTKEY_CENTER, 1);
        startX = new int[3];
        startY = new int[3];
        posX = new int[3];
        posY = new int[3];
        // The three images start off the left edge in a staggered column: the first shows its
        // rightmost 30 pixels, and each later one sits another image width plus 50 pixels further
        // left.
        startX[0] = -ImageLoader.getImage(3, 0).getWidth() + 30;
        startY[0] = 100;
        posX[0] = startX[0];
        posY[0] = startY[0];
        startX[1] = -(ImageLoader.getImage(3, 0).getWidth() + ImageLoader.getImage(5, 0).getWidth() + 50);
        // Rows are spaced by the first image's height plus 40; for a height of 60 the y values are
        // 100, 200 and 300.
        startY[1] = startY[0] + ImageLoader.getImage(3, 0).getHeight() + 40;
        posX[1] = startX[1];
        posY[1] = startY[1];
        startX[2] = -(ImageLoader.getImage(3, 0).getWidth() + ImageLoader.getImage(5, 0).getWidth() + 50 + ImageLoader.getImage(4, 0).getWidth() + 50);
        startY[2] = startY[1] + ImageLoader.getImage(3, 0).getHeight() + 40;
        posX[2] = startX[2];
        posY[2] = startY[2];
        // movement angle in radians, split into x and y speed
        int angle = FixedPoint.div(FixedPoint.toFixed(angleBase), degreesPerRadian);
        // Negating the sine makes y shrink as x grows, so the images drift up and to the right on
        // screen.
        speedX = FixedPoint.mul(FixedPoint.toFixed(speedBase), FixedPoint.cos(angle));
        speedY = FixedPoint.mul(FixedPoint.toFixed(speedBase), -FixedPoint.sin(angle));
        // turned was set by the sizeChanged call above, so this repeats its choice of
        // screenMode.
        if (turned) {
            screenMode = 1;
        } else {
            screenMode = 0;
        }
    }

    /**
     * Game loop; it ends when gameThread no longer refers to this thread, which hideNotify causes
     * by setting it to null.
     */
    public final void run() {
        Thread gameThreadRef = Thread.currentThread();
        // Each exception is caught inside the loop, so one failing frame does not end the thread.
        while (gameThreadRef == gameThread) {
            try {
                frameStart = System.currentTimeMillis();
                // Milliseconds since the previous frame ended; showNotify resets lastFrameTime so
                // a resume does not give a huge value here.
                elapsedTime = System.currentTimeMillis() - lastFrameTime;
                // A gap of 150 ms or more skips input and update for that frame and only repaints,
                // so a long pause does not jump animations ahead.
                if (elapsedTime < 150) {
                    try {
                        switch (gameState) {
                            case 0:
                                // 131072 comes from key -6 and 16 from key -5 in mapKey; either
                                // one starts with sound on.
                                if (isKeyPressed(131072) || isKeyPressed(16)) {
                                    soundEnabled = true;
                                    introImage = ImageLoader.getImage(0, 0);
                                    gameState = 1;
                                    stateStartTime = System.currentTimeMillis();
                                    messageBox = null;
                                } else if (isKeyPressed(262144)) {
                                    soundEnabled = false;
                                    introImage = ImageLoader.getImage(0, 0);
                                    gameState = 1;
                                    stateStartTime = System.currentTimeMillis();
                                    messageBox = null;
                                }
                                // States 0 to 2 clear all key bits after each handled frame, so a
                                // press acts in one frame only.
                                resetKeys();
                                break;
                            case 1:
                                resetKeys();
                                break;
                            case 2:
                                // Fire (bit 16) leaves the title: its sound and images are
                                // released before startGame builds the menu screen and moves to
                                // state 3.
                                if (isKeyPressed(16)) {
                                    sound.stop();
                                    sound.unload();
                                    introImage = null;
                                    backdropImage = null;
                                    leftIcon = null;
                                    rightIcon = null;
                                    ImageLoader.releaseGroup(0);
                                    ImageLoader.releaseGroup(1);
                                    startGame();
                                    gameState = 3;
                                }
                                resetKeys();
                                break;
                            case 3:
                                gameScreen.handleInput();
                                break;
                            case 4:
                                levelScreen.handleInput();
                                break;
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                    long elapsedStep = elapsedTime;
                    try {
                        switch (gameState) {
                            case 0:
                                break;
                            case 1:
                                // Whole 200 ms steps in this frame plus the carried milliseconds;
                                // one or more steps advance the frame by only one, up to frame 5.
                                animTicks = (int) (elapsedStep + animRemainder) / 200;
                                animRemainder = (int) (animRemainder + (elapsedStep - animTicks * 200));
                                if (animTicks > 0 && animFrame < 5) {
                                    animFrame++;
                                }
                                // After 3000 ms the intro sheet is released and the title backdrop
                                // and sound 0 are loaded; a failing sound load is ignored so state
                                // 2 is still reached.
                                if (System.currentTimeMillis() - stateStartTime > 3000) {
                                    introImage = null;
                                    System.gc();
                                    ImageLoader.releaseImage(0, 0);
                                    backdropImage = ImageLoader.getImage(1, 0);
                                    try {
                                        sound.load((byte) 0);
                                    } catch (Exception error) {
                                    }
                                    gameState = 2;
                                }
                                break;
                            case 2:
                                // Restarts sound 0 whenever it is not playing, passing -1 as the
                                // play count.
                                if (soundEnabled && sound != null && !sound.isPlaying()) {
                                    try {
                                        sound.play((byte) 0, -1);
                                    } catch (Exception error) {
                                    }
                                }
                                // Movement runs in 20 ms ticks with the remainder carried over; 45
                                // ms with nothing carried gives 2 ticks and keeps 5 ms for the
                                // next frame.
                                int animationTicks = (int) (elapsedStep + tickRemainder) / 20;
                                tickRemainder += elapsedStep - animationTicks * 20;
                                if (animationTicks > 0) {
                                    int elapsedScale = FixedPoint.toFixed(animationTicks);
                                    for (int i = 0; i < posX.length; i++) {
                                        tmpX = FixedPoint.toFixed(posX[i]);
                                        tmpY = FixedPoint.toFixed(posY[i]);
                                        tmpX = FixedPoint.add(tmpX, FixedPoint.mul(speedX, elapsedScale));
                                        posX[i] = FixedPoint.toInt(tmpX);
                                        tmpY = FixedPoint.add(tmpY, FixedPoint.mul(speedY, elapsedScale));
                                        posY[i] = FixedPoint.toInt(tmpY);
                                    }
                                }
                                // 350 is 30 pixels past the right edge of the 320-wide buffer, so
                                // an image has fully left before it returns to its start.
                                for (int i = 0; i < posX.length; i++) {
                                    if (posX[i] > 350) {
                                        posX[i] = startX[i];
                                        posY[i] = startY[i];
                                    }
                                }
                                // The start-prompt text toggles once per frame in which at least
                                // one 500 ms tick passed, however many passed.
                                int slowTicks = (int) (elapsedStep + slowRemainder) / 500;
                                slowRemainder += elapsedStep - slowTicks * 500;
                                if (slowTicks > 0) {
                                    if (blinkOn) {
                                        blinkOn = false;
                                    } else {
                                        blinkOn = true;
                                    }
                                }
                                break;
                            case 3:
                                gameScreen.tick(elapsedStep);
                                break;
                            case 4:
                                levelScreen.update(elapsedStep);
                                break;
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
                repaint();
                // More than a second since the last reset restarts the count at 0; otherwise each
                // frame adds one.
                if (System.currentTimeMillis() - fpsTimer > 1000) {
                    fpsTimer = System.currentTimeMillis();
                    fps = 0;
                } else {
                    fps++;
                }
                lastFrameTime = System.currentTimeMillis();
                // Time spent on this frame; the thread sleeps out the rest of 25 ms, so 10 ms of
                // work gives a 15 ms sleep and at most about 40 frames per second.
                frameSleep = System.currentTimeMillis() - frameStart;
                if (frameSleep < 25) {
                    Thread.sleep(25 - frameSleep);
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Draws the frame into the back image, then copies it to the screen; the unsupported-size text
     * takes priority over the loading message, which takes priority over the state.
     */
    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        try {
            if (sizeUnsupported) {
                backGraphics.setColor(0);
                backGraphics.fillRect(0, 0, 320, 240);
                FontRenderer.drawString(backGraphics, unsupportedText, (getWidth() - FontRenderer.stringWidth(unsupportedText, (byte) 4)) / 2, (getHeight() - FontRenderer.lineHeight(4)) / 2, 4);
                if (screenMode == 1) {
                    // TRANS_ROT90 turns the 320 x 240 buffer so it fills a 240 x 320 screen from
                    // the origin.
                    graphics.drawRegion(backImage, 0, 0, backImage.getWidth(), backImage.getHeight(), Sprite.TRANS_ROT90, 0, 0, 0);
                } else {
                    graphics.drawImage(backImage, 0, 0, 0);
                }
            } else if (showMessage) {
                backGraphics.setColor(0);
                backGraphics.fillRect(0, 0, 320, 240);
                FontRenderer.drawString(backGraphics, messageText, 160 - FontRenderer.stringWidth(messageText, (byte) 3) / 2, 120 - FontRenderer.lineHeight(3) / 2, 3);
                if (screenMode == 1) {
                    graphics.drawRegion(backImage, 0, 0, backImage.getWidth(), backImage.getHeight(), Sprite.TRANS_ROT90, 0, 0, 0);
                } else {
                    graphics.drawImage(backImage, 0, 0, 0);
                }
            } else {
                // States draw over a black buffer each frame, so anything a state does not draw
                // shows as black.
                backGraphics.setColor(0);
                backGraphics.fillRect(0, 0, 320, 240);
                try {
                    switch (gameState) {
                        case 0:
                            messageBox.paint(backGraphics);
                            backGraphics.drawImage(leftIcon, 2, 240 - leftIcon.getHeight() - 2, 0);
                            backGraphics.drawImage(rightIcon, 320 - rightIcon.getWidth() - 2, 240 - leftIcon.getHeight() - 2, 0);
                            break;
                        case 1:
                            backGraphics.setColor(16777215);
                            backGraphics.fillRect(0, 0, 320, 240);
                            // The intro sheet is a grid of 209 x 94 tiles; a clip at (56, 73) lets
                            // only the current tile show.
                            tileRows = introImage.getHeight() / 94;
                            tileCols = introImage.getWidth() / 209;
                            backGraphics.setClip(56, 73, 209, 94);
                            // With a sheet 418 wide and 282 high, tileCols is 2 and tileRows 3, so
                            // frame 3 is column 1, row 1 and the sheet is drawn at (-153, -21).
                            backGraphics.drawImage(introImage, 56 - animFrame % tileCols * 209, 73 - animFrame / tileCols % tileRows * 94, 0);
                            backGraphics.setClip(0, 0, 320, 240);
                            break;
                        case 2:
                            backGraphics.drawImage(backdropImage, 0, 0, 0);
                            backGraphics.drawImage(ImageLoader.getImage(3, 0), posX[0], posY[0], 0);
                            backGraphics.drawImage(ImageLoader.getImage(4, 0), posX[2], posY[2], 0);
                            backGraphics.drawImage(ImageLoader.getImage(5, 0), posX[1], posY[1], 0);
                            backGraphics.drawImage(ImageLoader.getImage(2, 0), 10, -5, 0);
                            if (blinkOn) {
                                FontRenderer.drawString(backGraphics, texts.getText(1), (320 - FontRenderer.stringWidth(texts.getText(1), (byte) 3)) / 2, 240 - FontRenderer.lineHeight(3) - 10, 3);
                            }
                            break;
                        case 3:
                            gameScreen.paint(backGraphics);
                            break;
                        case 4:
                            levelScreen.paint(backGraphics);
                            break;
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
                if (screenMode == 1) {
                    graphics.drawRegion(backImage, 0, 0, backImage.getWidth(), backImage.getHeight(), Sprite.TRANS_ROT90, 0, 0, 0);
                } else {
                    graphics.drawImage(backImage, 0, 0, 0);
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Builds and initialises the menu screen under the loading message and then enters state 3;
     * state 3 is set even if building fails.
     */
    private void startGame() {
        try {
            showMessage(true);
            System.gc();
            gameScreen = new MenuScreen(this);
            gameScreen.init();
        } catch (Exception error) {
            showMessage(false);
        }
        showMessage(false);
        gameState = 3;
    }

    /**
     * Releases the menu screen's images while it stays in memory; showMenu loads them back.
     */
    public final void unloadMenu() {
        try {
            if (gameScreen != null) {
                gameScreen.releaseImages();
            }
            System.gc();
        } catch (Exception error) {
        }
    }

    /**
     * Reloads the menu screen images released by unloadMenu and makes state 3 current; failures
     * while loading are swallowed.
     */
    public final void showMenu() {
        try {
            System.gc();
            if (gameScreen != null) {
                gameScreen.loadImages();
            }
        } catch (Exception error) {
        }
        gameState = 3;
    }

    /**
     * Replaces levelScreen with a new one, loads it under the loading message and enters state 4,
     * even when loading fails.
     */
    public final void startLevel() {
        try {
            showMessage(true);
            System.gc();
            levelScreen = new LevelScreen(this);
            levelScreen.load();
        } catch (Exception error) {
            showMessage(false);
        }
        showMessage(false);
        gameState = 4;
    }

    /**
     * Unloads the level and drops the reference so its memory can be collected; an unload failure
     * is printed and the reference is still cleared.
     */
    public final void stopLevel() {
        try {
            if (levelScreen != null) {
                try {
                    levelScreen.unload();
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
            levelScreen = null;
            System.gc();
        } catch (Exception error) {
        }
    }

    /**
     * Leaves state 4 for state 3; getSelection is read before the null check, so a missing
     * levelScreen throws and, being swallowed, still ends in state 3.
     */
    public final void leaveLevel() {
        try {
            // Selection 4 builds a new game screen. Any other selection hides the level and sets
            // the game screen to state 7.
            if (levelScreen.getSelection() != 4) {
                if (levelScreen != null) {
                    levelScreen.hide();
                }
                if (gameScreen != null) {
                    gameScreen.setScreen(7);
                }
            } else {
                gameScreen = new MenuScreen(this);
                gameScreen.init();
            }
        } catch (Exception error) {
        }
        gameState = 3;
    }

    /**
     * Returns to a level kept by leaveLevel, resuming and showing it before state 4 is set.
     */
    public final void resumeLevel() {
        try {
            if (levelScreen != null) {
                levelScreen.resume();
                levelScreen.show();
            }
        } catch (Exception error) {
        }
        gameState = 4;
    }

    /**
     * Abandons the level: sound is released only when enabled, with failures ignored, and
     * gameScreen must already exist since setScreen is called on it without a check.
     */
    public final void quitLevel() {
        resetKeys();
        if (soundEnabled) {
            try {
                sound.stop();
                sound.unload();
            } catch (Exception error) {
            }
        }
        // Progress is saved before the level is stopped and the game screen shown.
        gameScreen.setScreen(0);
        Progress.save();
        stopLevel();
        showMenu();
        gameState = 3;
    }

    /**
     * Stores Progress.score for the selected profile and slot, saves, and moves to the next slot
     * when choice reaches that slot's target in LEVEL_TARGETS.
     */
    public final void finishLevel(int choice) {
        resetKeys();
        if (soundEnabled) {
            sound.stop();
            sound.unload();
        }
        try {
            Progress.levelScores[Progress.selectedProfile][Progress.selectedSlot] = Progress.score;
            Progress.save();
        } catch (Exception error) {
            error.printStackTrace();
        }
        // Slots run from 0 to 7; passing slot 7 wraps to 0, and a choice below the target keeps
        // the same slot.
        if (choice >= LEVEL_TARGETS[Progress.selectedSlot]) {
            if (Progress.selectedSlot < 7) {
                Progress.selectedSlot++;
            } else {
                Progress.selectedSlot = 0;
            }
        }
        stopLevel();
        showMenu();
        gameState = 3;
        // Called after showMenu, so the menu screen's images are loaded when screen 13 is chosen.
        gameScreen.setScreen(13);
    }

    /**
     * Runs when the canvas is hidden: a level in progress is left for the menu, keys are cleared,
     * sound is released, and the loop is told to stop.
     */
    protected final void hideNotify() {
        // In state 4 the level is left for the game screen before the sound is released and the
        // thread stopped.
        if (gameState == 4) {
            leaveLevel();
            showMenu();
        }
        resetKeys();
        if (soundEnabled && sound != null) {
            try {
                sound.stop();
                sound.unload();
            } catch (Exception error) {
            }
        }
        // The run loop compares this with its own thread each time round, so clearing it ends the
        // loop after the current frame.
        gameThread = null;
    }

    /**
     * Starts a new loop thread only when none is set, so repeated show calls do not run two loops.
     */
    protected final void showNotify() {
        resetKeys();
        if (gameThread == null) {
            gameThread = new Thread(this);
            // Resetting the frame time keeps the first elapsed value below 150 ms, so the first
            // frame after resuming is not skipped.
            lastFrameTime = System.currentTimeMillis();
            fpsTimer = 0;
            gameThread.start();
        }
        // State 2 lost its sound in hideNotify, so it is loaded and played again here; other
        // states reload their own sound elsewhere.
        if (gameState == 2 && soundEnabled && sound != null) {
            try {
                sound.load((byte) 0);
                sound.play((byte) 0, -1);
            } catch (Exception error) {
            }
        }
    }

    /**
     * Marks the size as supported only for 320 x 240 or 240 x 320 and picks screenMode from the
     * orientation; the two outer branches make the same choice.
     */
    public final void sizeChanged(int width, int height) {
        if (screenMode == 0) {
            // Only 320 x 240 and 240 x 320 are supported. Any other size sets sizeUnsupported,
            // which blocks key input and paints only unsupportedText, and leaves turned as it was.
            if (width == 320 && height == 240) {
                turned = false;
                sizeUnsupported = false;
            } else if (height == 320 && width == 240) {
                turned = true;
                sizeUnsupported = false;
            } else {
                sizeUnsupported = true;
            }
        } else if (width == 320 && height == 240) {
            turned = false;
            sizeUnsupported = false;
        } else if (height == 320 && width == 240) {
            turned = true;
            sizeUnsupported = false;
        } else {
            sizeUnsupported = true;
        }
        // screenMode always follows turned, so after an unsupported size the last supported
        // orientation is kept.
        if (turned) {
            screenMode = 1;
        } else {
            screenMode = 0;
        }
    }

    /**
     * Ignored while the size is unsupported; otherwise the mapped bits replace keysPressed and are
     * added to keysHeld.
     */
    public final void keyPressed(int keyCode) {
        if (!sizeUnsupported) {
            keysPressed = mapKey(keyCode);
            keysHeld |= keysPressed;
        }
    }

    /**
     * Clears only the released key's bits from keysHeld; keysPressed keeps the last press until
     * clearKey or resetKeys.
     */
    public final void keyReleased(int keyCode) {
        if (!sizeUnsupported) {
            keysReleased = mapKey(keyCode);
            keysHeld &= ~keysReleased;
        }
    }

    // Maps device key codes to key bits; directions are rotated when the screen is turned.
    private static int mapKey(int keyCode) {
        // On the turned screen the four direction codes -1 to -4 are mapped to different bits,
        // while -5, -6 and -7 keep the same bits in both modes.
        int result = 0;
        switch (screenMode) {
            case 0:
                switch (keyCode) {
                    case -7:
                        result = 262144;
                        break;
                    case -6:
                        result = 131072;
                        break;
                    case -5:
                        result = 16;
                        break;
                    case -4:
                        result = 1;
                        break;
                    case -3:
                        result = 2;
                        break;
                    case -2:
                        result = 4;
                        break;
                    case -1:
                        result = 8;
                        break;
                }
                break;
            default:
                switch (keyCode) {
                    case -7:
                        result = 262144;
                        break;
                    case -6:
                        result = 131072;
                        break;
                    case -5:
                        result = 16;
                        break;
                    case -4:
                        result = 4;
                        break;
                    case -3:
                        result = 8;
                        break;
                    case -2:
                        result = 2;
                        break;
                    case -1:
                        result = 1;
                        break;
                }
                break;
        }
        // The top bit is set on every result, so an unmapped code gives 0x80000000 alone and
        // matches no direction, fire or soft-key bit.
        return (0x80000000 | result);
    }

    /**
     * True when any bit in the given mask is held, so a mask of several keys tests for any one of
     * them.
     */
    public static boolean isKeyHeld(int keyCode) {
        if ((keysHeld & keyCode) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True when any bit in the mask is in the latest press; the press stays visible until clearKey
     * or resetKeys removes it.
     */
    public static boolean isKeyPressed(int keyCode) {
        if ((keysPressed & keyCode) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Lets a screen consume a press so later checks in the same frame do not see it; held bits are
     * left as they are.
     */
    public static void clearKey(int keyCode) {
        keysPressed &= ~keyCode;
    }

    /**
     * Clears press, held and release bits together, dropping any key still physically down until
     * it is pressed again.
     */
    public static void resetKeys() {
        keysHeld = keysReleased = keysPressed = 0;
    }

    /**
     * Dragging is only passed on in state 3, where it reaches the menu screen's press handler with
     * converted coordinates.
     */
    protected final void pointerDragged(int inputPX, int inputPY) {
        // Handlers take the picture's vertical first: the mirrored x on the turned screen, else y.
        int px = screenMode == 1 ? 240 - inputPX : inputPY;
        int py = screenMode == 1 ? inputPY : inputPX;
        switch (gameState) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                if (gameScreen != null) {
                    gameScreen.onPointerPressed(px, py);
                }
                break;
        }
    }

    /**
     * Touch at (230, 10) on a turned screen gives px 10 and py 10; unturned, (100, 50) gives px 50
     * and py 100.
     */
    protected final void pointerPressed(int inputPX, int inputPY) {
        int px = screenMode == 1 ? 240 - inputPX : inputPY;
        int py = screenMode == 1 ? inputPY : inputPX;
        switch (gameState) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                if (gameScreen != null) {
                    gameScreen.setPointerPosition(px, py);
                }
                break;
            case 4:
                if (levelScreen != null) {
                    levelScreen.pointerPressed(px, py);
                }
                break;
        }
    }

    /**
     * Ends a touch: held state is updated, the state's release handler runs, and on a turned
     * screen two corners act as soft keys outside levels.
     */
    protected final void pointerReleased(int inputPX, int inputPY) {
        int px = screenMode == 1 ? 240 - inputPX : inputPY;
        int py = screenMode == 1 ? inputPY : inputPX;
        // Code 0 maps to the top bit alone, so this clears only that bit from keysHeld and leaves
        // held directions as they are.
        keyReleased(0);
        switch (gameState) {
            case 2:
                // In state 2 any release acts as fire, which leaves the title screen on the next
                // frame.
                keyPressed(-5);
                break;
            case 3:
                if (gameScreen != null) {
                    gameScreen.onPointerReleased(px, py);
                }
                break;
            case 4:
                if (levelScreen != null) {
                    levelScreen.pointerReleased();
                }
                break;
        }
        // screen corners act as soft keys when the screen is turned
        if (gameState != 4 && screenMode == 1) {
            if (px > 200 && py < 40) {
                keyPressed(-6);
            }
            if (px > 200 && py > 280) {
                keyPressed(-7);
            }
        }
    }

    /**
     * Sets the loading-message flag, loads text 33 for it and requests a repaint, then calls start
     * on a new AssetLoader built with this canvas.
     */
    private void showMessage(boolean on) {
        showMessage = on;
        messageText = TextBundle.getInstance().getText(33);
        repaint();
        (new AssetLoader(this)).start();
    }
}
