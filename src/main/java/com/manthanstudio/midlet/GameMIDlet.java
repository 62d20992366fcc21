package com.manthanstudio.midlet;

import unnamed.GameCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: the phone creates this MIDlet and calls startApp, which shows the game canvas.
 */
public final class GameMIDlet extends MIDlet {
    public static GameMIDlet instance;
    public static Display display;
    private GameCanvas canvas;

    // The first start builds the canvas; later ones, after a pause, show it again.
    protected final void startApp() {
        if (this.canvas == null) {
            instance = this;
            display = Display.getDisplay(this);
            this.canvas = new GameCanvas();
        }
        display.setCurrent(this.canvas);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    public final void exitGame() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }
}
