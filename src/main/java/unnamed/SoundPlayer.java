package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's MIDI files: entry 0 the title music, entry 1 the effect. One player is loaded
 * at a time. Failures are printed and never thrown, since callers call it outside a try.
 */
public final class SoundPlayer {
    private static final String[] FILES = {"/sound/title.mid", "/sound/effect.mid"};
    private Player player;

    // Releases the player loaded before, then loads the entry.
    public final void load(byte id) {
        this.unload();
        try {
            this.player = Manager.createPlayer(getClass().getResourceAsStream(FILES[id]), "audio/midi");
            this.player.realize();
            this.player.prefetch();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // loops -1 repeats until stopped. A player still playing is stopped first, so it starts over.
    public final void play(byte id, int loops) {
        if (this.player == null) {
            return;
        }
        try {
            if (this.isPlaying()) {
                this.player.stop();
            }
            this.player.setLoopCount(loops);
            this.player.start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stop() {
        if (this.player == null) {
            return;
        }
        try {
            this.player.stop();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void unload() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }

    public final boolean isPlaying() {
        return this.player != null && this.player.getState() == Player.STARTED;
    }
}
