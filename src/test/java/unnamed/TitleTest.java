/*
 * Checks the intro and title states. The intro lasts at least 2.8 s, and the first title item
 * moves right and restarts at its start point once it is past the right edge. Title music loops
 * only when sound was chosen, and it is closed by fire.
 */
package unnamed;

import org.junit.Test;

import javax.microedition.media.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TitleTest {

    @Test
    public void introThenTitleItemsMoveAndRestartPastTheEdge() throws Exception {
        GameCanvas canvas = Phone.start();
        // The right soft key answers the prompt without sound and starts the intro, state 1.
        Phone.key(-7);
        assertEquals(1, Phone.state());
        long intro = System.currentTimeMillis();
        Phone.waitFor(() -> Phone.state() == 2);
        assertTrue(System.currentTimeMillis() - intro >= 2800);
        int[] posX = (int[]) Phone.get(canvas, "posX");
        int[] posY = (int[]) Phone.get(canvas, "posY");
        int startX = ((int[]) Phone.get(canvas, "startX"))[0];
        int startY = ((int[]) Phone.get(canvas, "startY"))[0];
        // Each time the item jumps back, the first value seen is the one the restart set.
        int last = posX[0];
        int furthest = last;
        int restarts = 0;
        long end = System.currentTimeMillis() + 2000;
        // Samples the item about every millisecond for two seconds; x must pass 320 but never go
        // beyond 350 before it restarts.
        while (System.currentTimeMillis() < end) {
            int x = posX[0];
            if (x < last) {
                assertEquals(startX, x);
                assertEquals(startY, posY[0]);
                restarts++;
            }
            furthest = Math.max(furthest, x);
            last = x;
            Thread.sleep(1);
        }
        assertTrue(restarts >= 2);
        assertTrue("moved to x " + furthest, furthest > 320 && furthest <= 350);
    }

    @Test
    public void titleMusicLoopsWithSoundAndIsReleasedByFire() throws Exception {
        GameCanvas canvas = Phone.start();
        Phone.key(-6);
        Phone.waitFor(() -> Phone.state() == 2);
        Phone.waitFor(() -> canvas.sound.isPlaying());
        Player music = (Player) Phone.get(canvas.sound, "player");
        assertEquals(Player.STARTED, music.getState());
        // A loop count of -1 is the MIDP value for endless looping.
        assertEquals(-1, Phone.get(music, "iLoopCount"));
        Phone.key(-5);
        Phone.waitFor(() -> Phone.state() == 3 && Phone.screen() == 0);
        // Fire on the title drops the player from the sound object and closes it.
        assertNull(Phone.get(canvas.sound, "player"));
        assertEquals(Player.CLOSED, music.getState());
    }

    @Test
    public void titlePlaysNothingWithoutSound() throws Exception {
        GameCanvas canvas = Phone.start();
        Phone.key(-7);
        Phone.waitFor(() -> Phone.state() == 2);
        // Gives any music time to start before checking that none is playing.
        Thread.sleep(300);
        Player music = (Player) Phone.get(canvas.sound, "player");
        assertTrue(music == null || music.getState() != Player.STARTED);
    }
}
