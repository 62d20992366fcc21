/*
 * Checks how the canvas reacts to its size. 320×240 gives screen mode 0 and 240×320 gives mode 1.
 * Any other size sets sizeUnsupported, which ignores keys and paints only grey text on black. Each
 * test ends back at 240×320.
 */
package unnamed;

import org.junit.Test;

import javax.microedition.lcdui.Image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ScreenSizeTest {

    @Test
    public void supportedSizesPickTheScreenMode() throws Exception {
        GameCanvas canvas = Phone.start();
        canvas.sizeChanged(320, 240);
        assertEquals(0, GameCanvas.screenMode);
        assertFalse((Boolean) Phone.get(canvas, "sizeUnsupported"));
        canvas.sizeChanged(240, 320);
        assertEquals(1, GameCanvas.screenMode);
        assertFalse((Boolean) Phone.get(canvas, "sizeUnsupported"));
    }

    @Test
    public void onTheUnturnedScreenATapOnTheMainItemOpensIt() throws Exception {
        GameCanvas canvas = Phone.start();
        canvas.sizeChanged(320, 240);
        Phone.toMainMenu(false);
        // In mode 0 a raw position is also a picture position, so the tap lands on the centre item
        // and opens the profile list.
        Phone.tap(160, 174 - FontRenderer.lineHeight(3) / 2);
        Phone.waitFor(() -> Phone.screen() == 15);
        canvas.sizeChanged(240, 320);
    }

    @Test
    public void otherSizesShowOnlyTheNotSupportedTextAndIgnoreKeys() throws Exception {
        GameCanvas canvas = Phone.start();
        canvas.sizeChanged(200, 200);
        assertTrue((Boolean) Phone.get(canvas, "sizeUnsupported"));
        // The left soft key would answer the sound prompt, but the state stays 0.
        Phone.key(-6);
        assertEquals(0, Phone.state());
        Image screen = Image.createImage(240, 320);
        canvas.paint(screen.getGraphics());
        int[] pixels = new int[240 * 320];
        screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        int lit = 0;
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i] & 0xFFFFFF;
            // Black with the text in white and greys: nothing of the picture before may show.
            assertTrue("colour " + Integer.toHexString(pixel) + " at " + i % 240 + ", " + i / 240, (pixel & 0xFF) == pixel >> 16);
            lit += pixel == 0 ? 0 : 1;
        }
        assertTrue(lit > 0);
        canvas.sizeChanged(240, 320);
        // Back at a supported size, the same key moves to state 1.
        Phone.key(-6);
        assertEquals(1, Phone.state());
    }
}
