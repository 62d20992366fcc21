/*
 * Tests MessageBox wrapping and scrolling, FixedPoint trigonometry in units of 4096, and Sprite
 * frame timing, all without playing. The phone is started once for its fonts, images and key
 * state. Its game loop is stopped so that each test calls update itself.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import javax.microedition.lcdui.Image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class PartsTest {

    // Fonts and images come from the phone; its game loop is stopped so the tests own the keys.
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start().hideNotify();
    }

    private static String[] lines(MessageBox box) {
        return (String[]) Phone.get(box, "lines");
    }

    @Test
    public void messageBoxBreaksAtBarsAndFitsItsLines() {
        // The box is its widest line plus 12 wide and its lines' heights plus 12 high, worked out
        // here for font 2.
        MessageBox box = new MessageBox("One|Two words", (byte) 2, 320);
        assertArrayEquals(new String[]{"One", "Two words"}, lines(box));
        assertEquals(FontRenderer.stringWidth("Two words", (byte) 2) + 12, box.width);
        assertEquals(2 * FontRenderer.lineHeight(2) + 12, box.height);
    }

    @Test
    public void messageBoxWrapsWordsAtItsWidth() {
        int width = FontRenderer.stringWidth("aaa bbb", (byte) 2) + 12;
        assertArrayEquals(new String[]{"aaa bbb", "ccc"}, lines(new MessageBox("aaa bbb ccc", (byte) 2, 0, 0, width, 100)));
        // A word wider than the box still gets a line of its own.
        assertArrayEquals(new String[]{"a", "wwwwwwwwwwwwwwwwwwww", "b"}, lines(new MessageBox("a wwwwwwwwwwwwwwwwwwww b", (byte) 2, 0, 0, width, 100)));
    }

    @Test
    public void messageBoxMovesByLineOnlyWhileTheTextIsTallerThanTheBox() {
        // Only two lines fit, so five lines leave three steps: down goes to 1, 2 and 3 and then
        // stays, and up returns to 2.
        MessageBox box = new MessageBox("1|2|3|4|5", (byte) 2, 0, 0, 100, 2 * FontRenderer.lineHeight(2) + 12);
        int[] codes = {-2, -2, -2, -2, -1};
        int[] selections = {1, 2, 3, 3, 2};
        for (int i = 0; i < codes.length; i++) {
            Phone.canvas.keyPressed(codes[i]);
            box.update();
            GameCanvas.resetKeys();
            assertEquals(selections[i], box.selection);
        }
    }

    @Test
    public void timedScrollCarriesLeftoverTimeAndStopsPastTheTop() {
        MessageBox box = new MessageBox("1|2|3", (byte) 1, 0, 0, 100, 40);
        // Two updates of 30 ms give a scroll of 3, so time left over from the first carries into
        // the second. A huge step stops at three font-1 lines plus 6, and later updates stay
        // there.
        box.scrolling = true;
        box.update(30);
        box.update(30);
        assertEquals(3, box.scrollY);
        int top = 3 * FontRenderer.lineHeight(1) + 6;
        box.update(100000);
        assertEquals(top, box.scrollY);
        box.update(1000);
        assertEquals(top, box.scrollY);
    }

    @Test
    public void titleMotionUsesFifteenDegrees() {
        // The canvas keeps 180/π in 4096 fixed point, so dividing 15 degrees by it gives radians.
        // The title speed is 15 units split along that angle, with y negative.
        int degreesPerRadian = (Integer) Phone.get(GameCanvas.class, "degreesPerRadian");
        assertEquals(180 / Math.PI * 4096, degreesPerRadian, 2);
        int angle = FixedPoint.div(FixedPoint.toFixed(15), degreesPerRadian);
        assertEquals(Math.toRadians(15) * 4096, angle, 1);
        assertEquals(Math.cos(Math.toRadians(15)) * 4096, FixedPoint.cos(angle), 3);
        assertEquals(Math.sin(Math.toRadians(15)) * 4096, FixedPoint.sin(angle), 3);
        assertEquals(15 * Math.cos(Math.toRadians(15)) * 4096, (Integer) Phone.get(Phone.canvas, "speedX"), 50);
        assertEquals(-15 * Math.sin(Math.toRadians(15)) * 4096, (Integer) Phone.get(Phone.canvas, "speedY"), 50);
    }

    @Test
    public void sinAndCosHoldInEveryQuadrant() {
        for (int degrees = -400; degrees <= 400; degrees += 50) {
            // 12868 is π times 4096, so this turns degrees into fixed-point radians; the range
            // goes past a full turn in both directions.
            int angle = (int) Math.round(degrees * 12868 / 180.0);
            assertEquals("sin " + degrees, Math.sin(Math.toRadians(degrees)) * 4096, FixedPoint.sin(angle), 6);
            assertEquals("cos " + degrees, Math.cos(Math.toRadians(degrees)) * 4096, FixedPoint.cos(angle), 6);
        }
    }

    @Test
    public void spriteCountsPlaysThroughUntilTheNextSetFrame() throws Exception {
        FrameSet frames = new FrameSet(1);
        frames.addFrames(Image.createImage(20, 10), new int[]{50, 50}, new int[]{10, 10}, new int[]{10, 10}, new int[]{1, 0, 1});
        Sprite sprite = new Sprite(frames, 0, 0);
        // Starting the count with true: after 60 ms no play is complete, after 200 ms one is, and
        // a new setFrame resets the count to 0.
        sprite.setFrame(0, true);
        Thread.sleep(60);
        sprite.update();
        assertEquals(0, sprite.frameCount());
        Thread.sleep(140);
        sprite.update();
        assertEquals(1, sprite.frameCount());
        sprite.setFrame(0, true);
        assertEquals(0, sprite.frameCount());
    }
}
