/*
 * Drives the main menu's last item: fire asks on screen 6 and the right soft key backs out to
 * screen 0. Fire twice more answers the question and shows the credits on screen 12. The credits
 * scroll once without looping, and only a further fire ends the MIDlet.
 */
package unnamed;

import com.manthanstudio.midlet.GameMIDlet;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Ending the MIDlet leaves no phone for another test, so this job has a class of its own.
public class ExitTest {

    @Test
    public void exitAsksThenCreditsScrollOnceAndFireEndsTheMidlet() throws Exception {
        Phone.start();
        MenuScreen menus = Phone.toMainMenu(false);
        Phone.key(-3);
        Phone.key(-5);
        assertEquals(6, Phone.screen());
        Phone.key(-7);
        assertEquals(0, Phone.screen());
        Phone.key(-5);
        Phone.key(-5);
        assertEquals(12, Phone.screen());
        MessageBox credits = (MessageBox) Phone.get(menus, "dialog");
        int from = credits.scrollY;
        // Waits for the credits to move more than five pixels on their own, which shows the timed
        // scroll runs without any key.
        Phone.waitFor(() -> credits.scrollY > from + 5);
        assertFalse(credits.loop);
        assertFalse((Boolean) Phone.get(GameMIDlet.instance, "destroyed"));
        Phone.key(-5);
        assertTrue((Boolean) Phone.get(GameMIDlet.instance, "destroyed"));
    }
}
