/*
 * Checks the main menu carousel and its dialogs by keys and taps. The carousel wraps over indices
 * 0 to 4, Help and About show their TextBundle texts, and Options toggles sound and vibration.
 * Dialog text is compared with spaces and bars removed, since wrapping only moves where the lines
 * break.
 */
package unnamed;

import org.junit.Test;

import javax.microedition.media.Player;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    private static String text(int id) {
        return TextBundle.getInstance().getText(id);
    }

    // A dialog's lines run together, without the spaces and breaks that wrapping moves.
    private static String shown(MessageBox box) {
        return String.join("", (String[]) Phone.get(box, "lines")).replace(" ", "");
    }

    /**
     * Drops the spaces and the '|' breaks of a source text, so that it can be compared with what
     * shown returns.
     */
    private static String plain(String text) {
        return text.replace(" ", "").replace("|", "");
    }

    private static MessageBox dialog(MenuScreen menus) {
        return (MessageBox) Phone.get(menus, "dialog");
    }

    @Test
    public void carouselWrapsBothWays() throws Exception {
        Phone.start();
        MenuScreen menus = Phone.toMainMenu(false);
        Phone.key(-3);
        assertEquals(4, Phone.get(menus, "mainIndex"));
        Phone.key(-4);
        assertEquals(0, Phone.get(menus, "mainIndex"));
        Phone.key(-4);
        assertEquals(1, Phone.get(menus, "mainIndex"));
    }

    @Test
    public void touchAnswersThePromptStartsAndTurnsTheCarousel() throws Exception {
        GameCanvas canvas = Phone.start();
        // The top-left corner of the turned screen is the left soft key.
        Phone.tap(10, 10);
        Phone.waitFor(() -> Phone.state() == 2);
        assertTrue(GameCanvas.soundEnabled);
        // A tap in the middle of the screen takes the title on to the main menu.
        Phone.tap(120, 160);
        Phone.waitFor(() -> Phone.state() == 3 && Phone.screen() == 0);
        MenuScreen menus = Phone.menus();
        // A tap at picture x 260 turns the carousel back from 0 to 4, and one at x 50 turns it
        // forward again.
        Phone.tapPicture(260, 157);
        assertEquals(4, Phone.get(menus, "mainIndex"));
        Phone.tapPicture(50, 157);
        assertEquals(0, Phone.get(menus, "mainIndex"));
        // A swipe sends one key however far it goes.
        canvas.pointerPressed(140, 200);
        canvas.pointerDragged(140, 150);
        canvas.pointerDragged(140, 100);
        canvas.pointerReleased(140, 100);
        Thread.sleep(150);
        assertEquals(1, Phone.get(menus, "mainIndex"));
        // Tapping the centre item, half a font-3 line above y 174, opens screen 1, the same screen
        // that fire on item 1 opens in the help test.
        Phone.tapPicture(160, 174 - FontRenderer.lineHeight(3) / 2);
        assertEquals(1, Phone.screen());
    }

    @Test
    public void helpShowsItsTextAndBackReturns() throws Exception {
        Phone.start();
        MenuScreen menus = Phone.toMainMenu(false);
        Phone.key(-4);
        Phone.key(-5);
        assertEquals(1, Phone.screen());
        MessageBox help = dialog(menus);
        assertEquals(plain(text(31)), shown(help));
        Phone.key(-2);
        assertEquals(1, help.selection);
        Phone.key(-1);
        assertEquals(0, help.selection);
        // A drag on the dialog at picture x 250 scrolls it; one below the dialog does not.
        drag(Phone.canvas, 100, 250);
        assertEquals(1, help.selection);
        drag(Phone.canvas, 20, 100);
        assertEquals(1, help.selection);
        Phone.key(-7);
        assertEquals(0, Phone.screen());
    }

    // A short drag from the raw point (x, y) towards the picture's top.
    private static void drag(GameCanvas canvas, int x, int y) throws InterruptedException {
        canvas.pointerPressed(x, y);
        canvas.pointerDragged(x + 5, y);
        Thread.sleep(150);
        canvas.pointerReleased(x + 5, y);
        Thread.sleep(100);
    }

    @Test
    public void aboutShowsNameVersionAndText() throws Exception {
        Phone.start();
        MenuScreen menus = Phone.toMainMenu(false);
        // Three presses right reach item 3, which opens screen 4.
        Phone.keys(-4, 3);
        Phone.key(-5);
        assertEquals(4, Phone.screen());
        // The version comes from the JAD the emulator was started with, after its 15-character
        // key. The dialog must show text 0, a 'v', that version and then text 32.
        String version = Files.readAllLines(Paths.get("target/test-classes/test.jad")).stream()
                .filter(line -> line.startsWith("MIDlet-Version:")).findFirst().get().substring(15).trim();
        assertEquals(plain(text(0) + "v" + version + text(32)), shown(dialog(menus)));
        Phone.key(-7);
        assertEquals(0, Phone.screen());
    }

    @Test
    public void optionsSoundOnPlaysTheEffectOnceAndVibrationToggles() throws Exception {
        GameCanvas canvas = Phone.start();
        Phone.toMainMenu(true);
        // Two presses right reach Options on screen 3, where the first item toggles sound.
        Phone.keys(-4, 2);
        Phone.key(-5);
        assertEquals(3, Phone.screen());
        Phone.key(-5);
        assertFalse(GameCanvas.soundEnabled);
        // With sound off, no player is held.
        assertNull(Phone.get(canvas.sound, "player"));
        // Sound toggles at most once in 200 ms.
        Thread.sleep(100);
        Phone.key(-5);
        assertTrue(GameCanvas.soundEnabled);
        Phone.waitFor(() -> canvas.sound.isPlaying());
        Player effect = (Player) Phone.get(canvas.sound, "player");
        assertEquals(Player.STARTED, effect.getState());
        // A loop count of 1 means the effect plays once.
        assertEquals(1, Phone.get(effect, "iLoopCount"));
        // Down moves to the vibration item, which each fire toggles.
        Phone.key(-2);
        Phone.key(-5);
        assertFalse(GameCanvas.vibrationEnabled);
        Phone.key(-5);
        assertTrue(GameCanvas.vibrationEnabled);
    }
}
