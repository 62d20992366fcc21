package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one animation of a FrameSet at a time, stepping by wall time.
 */
public final class Sprite {
    private FrameSet frames;
    private int animation;
    private int step;
    private int playCount;
    private long stepStart;

    public Sprite(FrameSet frames, int animation, int step) {
        this.frames = frames;
        this.animation = animation;
        this.step = step;
        this.stepStart = System.currentTimeMillis();
    }

    /**
     * Picks an animation. restart starts it from its first step; either way the play count starts
     * again from 0.
     */
    public final void setFrame(int animation, boolean restart) {
        this.animation = animation;
        this.playCount = 0;
        if (restart) {
            this.step = 0;
            this.stepStart = System.currentTimeMillis();
        }
    }

    public final int getFrame() {
        return this.animation;
    }

    // Steps on as many frames as the time since the last step covers.
    public final void update() {
        long now = System.currentTimeMillis();
        int[] sequence = this.frames.sequences[this.animation];
        int duration = this.frames.durations[this.animation][sequence[this.step]];
        while (now - this.stepStart >= duration) {
            this.stepStart += duration;
            this.step++;
            if (this.step == sequence.length) {
                this.step = 0;
                this.playCount++;
            }
            duration = this.frames.durations[this.animation][sequence[this.step]];
        }
    }

    // How many times the animation has played through since setFrame.
    public final int frameCount() {
        return this.playCount;
    }

    public final void paint(Graphics graphics, int x, int y) {
        int frame = this.frames.sequences[this.animation][this.step];
        int width = this.frames.widths[this.animation][frame];
        int height = this.frames.heights[this.animation][frame];
        graphics.setClip(x, y, width, height);
        graphics.drawImage(this.frames.sheets[this.animation], x - this.frames.offsets[this.animation][frame], y, 0);
        graphics.setClip(0, 0, 320, 240);
    }

    public final int width() {
        return this.frames.widths[this.animation][this.frames.sequences[this.animation][this.step]];
    }

    public final int height() {
        return this.frames.heights[this.animation][this.frames.sequences[this.animation][this.step]];
    }
}
