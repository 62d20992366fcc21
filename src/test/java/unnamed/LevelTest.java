/*
 * Plays the first level of a new profile through the phone and checks what winning, losing,
 * pausing and quitting leave behind. Each test starts from the running level that the before
 * method reaches. The level's target and clock fields are read by reflection, and the results are
 * checked in Progress and the level grid.
 */
package unnamed;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LevelTest {
    private LevelScreen level;

    // Level 1 of a new first profile, running.
    @Before
    public void startTheFirstLevel() throws Exception {
        Phone.toEmptyProfileList();
        Phone.createProfile();
        Phone.key(-5);
        Phone.waitFor(() -> Phone.screen() == 13);
        Phone.key(-5);
        Phone.waitFor(() -> Phone.screen() == 14);
        Phone.key(-5);
        Phone.waitFor(() -> Phone.state() == 4);
        level = (LevelScreen) Phone.get(Phone.canvas, "levelScreen");
        assertEquals(3, LevelScreen.state);
    }

    private int field(String name) {
        return (Integer) Phone.get(level, name);
    }

    private long time(String name) {
        return (Long) Phone.get(level, name);
    }

    /**
     * Returns once a target is lit or the level's state is 4, so the loops below only stop on a
     * negative index after the level has reached state 4.
     */
    private int lit() throws Exception {
        Phone.waitFor(() -> field("litTarget") >= 0 || LevelScreen.state == 4);
        return field("litTarget");
    }

    private static int gridLevel() {
        return (Integer) Phone.get(Phone.menus(), "selectedIndex");
    }

    @Test
    public void aLevelWonByTapsUnlocksTheNextAndOpensItInTheGrid() throws Exception {
        int[] itemX = (int[]) Phone.get(LevelScreen.class, "ITEM_X");
        int itemY = (Integer) Phone.get(LevelScreen.class, "ITEM_Y");
        int half = (Integer) Phone.get(LevelScreen.class, "ITEM_SIZE") / 2;
        // Taps the middle of each lit item, in picture coordinates, so every target is hit.
        for (int target = lit(); target >= 0; target = lit()) {
            Phone.tapPicture(itemX[target] + half, itemY + half);
        }
        int hits = field("hits");
        assertTrue(hits >= Levels.LEVEL_TARGETS[0]);
        // The stored score must be ten times the hits, the second level must be unlocked and the
        // grid cursor must stand on it.
        Phone.tapPicture(160, 200);
        Phone.waitFor(() -> Phone.state() == 3 && Phone.screen() == 13);
        assertEquals(10 * hits, Progress.levelScores[0][0]);
        assertEquals(2, Progress.unlockedSlots[0]);
        assertEquals(1, gridLevel());
    }

    @Test
    public void aLevelLostByWrongPicksUnlocksNothing() throws Exception {
        for (int target = lit(); target >= 0; target = lit()) {
            // Moves the cursor one place off the lit item before firing, right for the first three
            // items and left for the others, so every pick is wrong.
            if (field("selection") == target) {
                Phone.key(target < 3 ? -4 : -3);
            }
            Phone.key(-5);
        }
        assertTrue(field("hits") < Levels.LEVEL_TARGETS[0]);
        Phone.key(-5);
        Phone.waitFor(() -> Phone.state() == 3 && Phone.screen() == 13);
        assertEquals(1, Progress.unlockedSlots[0]);
        assertEquals(0, gridLevel());
    }

    @Test
    public void thePauseMenuHoldsTheLevelUntilResumed() throws Exception {
        int target = lit();
        Phone.key(-7);
        Phone.waitFor(() -> Phone.state() == 3 && Phone.screen() == 7);
        // Both times are read while paused, so the checks after resuming show that neither moved
        // and that the light is still before its end.
        long clock = time("clock");
        long phaseEnd = time("phaseEnd");
        // Longer than a light: a clock counting the pause would have put it out.
        Thread.sleep(1600);
        assertEquals(clock, time("clock"));
        Phone.key(-5);
        Phone.waitFor(() -> Phone.state() == 4);
        assertEquals(target, field("litTarget"));
        assertEquals(phaseEnd, time("phaseEnd"));
        assertTrue(time("clock") < phaseEnd);
    }

    @Test
    public void quittingThroughThePauseMenuSavesAndLeavesTheLevel() throws Exception {
        Phone.key(-7);
        Phone.waitFor(() -> Phone.screen() == 7);
        // Three presses down reach the quit item; screen 9 then comes between, with the level
        // screen still held, until a second fire leaves the level.
        Phone.keys(-2, 3);
        Phone.key(-5);
        Phone.waitFor(() -> Phone.screen() == 9);
        assertNotNull(Phone.get(Phone.canvas, "levelScreen"));
        // An unsaved change in memory, which the quit must write.
        Progress.levelScores[0][7] = 55;
        Phone.key(-5);
        Phone.waitFor(() -> Phone.state() == 3 && Phone.screen() == 0);
        assertNull(Phone.get(Phone.canvas, "levelScreen"));
        // Clearing the value and reloading shows that the 55 came back from the store.
        Progress.levelScores[0][7] = 0;
        Progress.load();
        assertEquals(55, Progress.levelScores[0][7]);
    }
}
