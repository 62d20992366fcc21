/*
 * Walks through the profile list, which each test reaches with every profile cleared. It covers
 * creating a profile through the name and trophy screens, typing a name in a TextBox, clearing a
 * profile with the right soft key, opening the level grid, and reading profiles back after a new
 * start. Results are checked in the drawn names and in Progress.
 */
package unnamed;

import com.manthanstudio.midlet.GameMIDlet;
import org.junit.Before;
import org.junit.Test;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import static org.junit.Assert.assertEquals;

public class ProfileTest {

    @Before
    public void startAtAnEmptyProfileList() throws Exception {
        Phone.toEmptyProfileList();
    }

    // The names the list draws.
    private static String[] listed() {
        return (String[]) Phone.get(Phone.menus(), "highScoreNames");
    }

    private static int selected() {
        return (Integer) Phone.get(Phone.menus(), "selectedIndex");
    }

    @Test
    public void anEmptyProfileIsCreatedThroughNameAndTrophy() throws Exception {
        // Text 67 is what an empty slot shows.
        assertEquals(TextBundle.getInstance().getText(67), listed()[0]);
        Phone.createProfile();
        assertEquals("ANONYMOUS", listed()[0]);
        // selectProfile gives 1 for a created profile and 0 once it is cleared, as the clearing
        // test also checks.
        assertEquals(1, Progress.selectProfile(0));
    }

    @Test
    public void aTapOnTheNameCellsTakesTheNameFromTheTextBox() throws Exception {
        MenuScreen menus = Phone.menus();
        Phone.key(-5);
        // Waits for nameX to be set, so the tap comes after the name cells have a position.
        Phone.waitFor(() -> Phone.screen() == 10 && (Integer) Phone.get(menus, "nameX") > 0);
        Phone.tapPicture(160, 120 + FontRenderer.lineHeight(3) / 2);
        Phone.waitFor(() -> GameMIDlet.display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) GameMIDlet.display.getCurrent();
        assertEquals("Player Name", box.getTitle());
        box.setString("ZE");
        // The TextBox's submit command is sent straight to the menu screen, which then shows the
        // canvas again.
        menus.commandAction((Command) Phone.get(menus, "submitCommand"), box);
        Phone.waitFor(() -> GameMIDlet.display.getCurrent() == Phone.canvas && Phone.canvas.isShown());
        // The caret moves on past the short name.
        Phone.keys(-4, 3);
        assertEquals(3, Phone.get(menus, "caretIndex"));
        Phone.key(-5);
        Phone.waitFor(() -> Phone.screen() == 16);
        // A tap on the middle of the selected trophy takes it.
        Phone.tapPicture(Levels.SPRITE_X[0] + 32, Levels.SPRITE_Y[0] + 32);
        Phone.waitFor(() -> Phone.screen() == 15);
        assertEquals("ZE", listed()[0]);
    }

    @Test
    public void theRightSoftKeyAsksBeforeClearingTheSelectedProfile() throws Exception {
        Phone.createProfile();
        // A first right soft key asks on screen 17; a second one backs out and keeps the profile,
        // while fire there clears it.
        Phone.key(-7);
        Phone.waitFor(() -> Phone.screen() == 17);
        Phone.key(-7);
        Phone.waitFor(() -> Phone.screen() == 15);
        assertEquals(1, Progress.selectProfile(0));
        Phone.key(-7);
        Phone.waitFor(() -> Phone.screen() == 17);
        Phone.key(-5);
        Phone.waitFor(() -> Phone.screen() == 15);
        assertEquals(0, Progress.selectProfile(0));
        assertEquals(TextBundle.getInstance().getText(67), listed()[0]);
    }

    @Test
    public void theGridOfANewProfileOpensOnlyTheFirstLevel() throws Exception {
        Phone.createProfile();
        Phone.key(-5);
        Phone.waitFor(() -> Phone.screen() == 13);
        assertEquals(0, selected());
        // Right moves to level 2, but fire leaves the grid open because that level is locked; left
        // and then fire open the first level.
        Phone.key(-4);
        assertEquals(1, selected());
        Phone.key(-5);
        assertEquals(13, Phone.screen());
        Phone.key(-3);
        Phone.key(-5);
        Phone.waitFor(() -> Phone.screen() == 14);
        assertEquals(0, Progress.selectedSlot);
    }

    @Test
    public void aNewStartReadsTheProfilesBackFromTheStore() throws Exception {
        Phone.createProfile();
        // Saved with level 2 unlocked and a score of 70, so the checks after the new start can
        // only be met from the store.
        Progress.unlockedSlots[0] = 2;
        Progress.levelScores[0][0] = 70;
        Progress.save();
        // Forgotten in memory, so only the store can bring them back.
        Progress.highScoreNames[0] = "";
        Progress.unlockedSlots[0] = 1;
        Progress.levelScores[0][0] = 0;
        Phone.start();
        Phone.toMainMenu(false);
        Phone.key(-5);
        Phone.waitFor(() -> Phone.screen() == 15);
        assertEquals("ANONYMOUS", listed()[0]);
        assertEquals(1, Progress.selectProfile(0));
        assertEquals(2, Progress.unlockedSlots[0]);
        assertEquals(70, Progress.levelScores[0][0]);
    }
}
