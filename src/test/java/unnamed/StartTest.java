/*
 * Checks what start shows: the canvas fills the 240×320 screen in mode 1 and is in state 0, with a
 * message box whose first line is text 37.
 */
package unnamed;

import com.manthanstudio.midlet.GameMIDlet;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class StartTest {

    @Test
    public void startShowsTheSoundPromptFullScreen() throws Exception {
        GameCanvas canvas = Phone.start();
        assertSame(canvas, GameMIDlet.display.getCurrent());
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        assertEquals(0, Phone.state());
        MessageBox prompt = (MessageBox) Phone.get(canvas, "messageBox");
        assertEquals(TextBundle.getInstance().getText(37), ((String[]) Phone.get(prompt, "lines"))[0]);
        assertEquals(1, GameCanvas.screenMode);
    }
}
