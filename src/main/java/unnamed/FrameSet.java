package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Animations cut from sprite sheets. Frame i of an animation is the region of its sheet that
 * starts after the widths of the frames before it, widths[i]×heights[i], shown durations[i] ms.
 * The sequence gives the frames in play order.
 */
public final class FrameSet {
    Image[] sheets;
    int[][] durations;
    int[][] offsets;
    int[][] widths;
    int[][] heights;
    int[][] sequences;
    int count;

    public FrameSet(int capacity) {
        this.sheets = new Image[capacity];
        this.durations = new int[capacity][];
        this.offsets = new int[capacity][];
        this.widths = new int[capacity][];
        this.heights = new int[capacity][];
        this.sequences = new int[capacity][];
    }

    public final void addFrames(Image sheet, int[] durations, int[] widths, int[] heights, int[] sequence) {
        // The capacity is only a first guess: the arrays grow by one when it is passed.
        if (this.count == this.sheets.length) {
            Image[] sheets = new Image[this.count + 1];
            System.arraycopy(this.sheets, 0, sheets, 0, this.count);
            this.sheets = sheets;
            this.durations = grow(this.durations);
            this.offsets = grow(this.offsets);
            this.widths = grow(this.widths);
            this.heights = grow(this.heights);
            this.sequences = grow(this.sequences);
        }
        int[] offsets = new int[widths.length];
        for (int i = 1; i < widths.length; i++) {
            offsets[i] = offsets[i - 1] + widths[i - 1];
        }
        this.sheets[this.count] = sheet;
        this.durations[this.count] = durations;
        this.offsets[this.count] = offsets;
        this.widths[this.count] = widths;
        this.heights[this.count] = heights;
        this.sequences[this.count] = sequence;
        this.count++;
    }

    private static int[][] grow(int[][] table) {
        int[][] grown = new int[table.length + 1][];
        System.arraycopy(table, 0, grown, 0, table.length);
        return grown;
    }
}
