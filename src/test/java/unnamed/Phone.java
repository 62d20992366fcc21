package unnamed;

import com.manthanstudio.midlet.GameMIDlet;
import org.microemu.app.Headless;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/**
 * Runs the game in the emulator's headless 240×320 phone and drives it as a player would: keys by
 * their device codes and taps by raw screen positions. Reads the game's state by reflection.
 */
final class Phone {
    static GameCanvas canvas;

    /**
     * The first call starts the MIDlet as the emulator does; later calls show a new GameCanvas,
     * as GameMIDlet.startApp builds it, so each test begins at the sound prompt.
     */
    static GameCanvas start() throws Exception {
        if (GameMIDlet.display == null) {
            new Thread(() -> Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
                    "--propertiesjad", "target/test-classes/test.jad", GameMIDlet.class.getName()})).start();
            waitFor(() -> GameMIDlet.display != null && GameMIDlet.display.getCurrent() != null);
        }
        else {
            // The display changes later, so the canvas still shown is not taken for the new one,
            // and keys wait until the old game loop has ended and the new one runs.
            Thread old = (Thread) get(canvas, "gameThread");
            GameCanvas next = new GameCanvas();
            GameMIDlet.display.setCurrent(next);
            waitFor(() -> GameMIDlet.display.getCurrent() == next && get(next, "gameThread") != null);
            if (old != null) {
                old.join(2000);
            }
        }
        waitFor(() -> GameMIDlet.display.getCurrent() instanceof GameCanvas && ((GameCanvas) GameMIDlet.display.getCurrent()).isShown());
        canvas = (GameCanvas) GameMIDlet.display.getCurrent();
        return canvas;
    }

    // From the sound prompt to the main menu; sound says which soft key answers the prompt.
    static MenuScreen toMainMenu(boolean sound) throws Exception {
        key(sound ? -6 : -7);
        waitFor(() -> state() == 2);
        key(-5);
        waitFor(() -> state() == 3 && screen() == 0);
        return menus();
    }

    // A new start up to the profile list (MenuScreen screen 15) with every profile empty and
    // the first level chosen, as on a phone that never saved any: Progress keeps its statics
    // from one start to the next within the JVM.
    static void toEmptyProfileList() throws Exception {
        start();
        Progress.load();
        for (int i = 0; i < 5; i++) {
            Progress.clearProfile(i);
        }
        Progress.selectedSlot = 0;
        toMainMenu(false);
        key(-5);
        waitFor(() -> screen() == 15);
    }

    // On the profile list: the selected empty profile gets the default name and the first
    // trophy, and the list shows again.
    static void createProfile() throws Exception {
        key(-5);
        waitFor(() -> screen() == 10);
        key(-5);
        waitFor(() -> screen() == 16);
        key(-5);
        waitFor(() -> screen() == 15);
    }

    static void key(int code) throws InterruptedException {
        canvas.keyPressed(code);
        Thread.sleep(120);
        canvas.keyReleased(code);
        Thread.sleep(40);
    }

    static void keys(int code, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    // x and y are raw positions on the 240×320 screen.
    static void tap(int x, int y) throws InterruptedException {
        canvas.pointerPressed(x, y);
        Thread.sleep(120);
        canvas.pointerReleased(x, y);
        Thread.sleep(120);
    }

    // A raw touch at the point (x, y) of the 320×240 picture, which the turned screen shows.
    static void tapPicture(int x, int y) throws InterruptedException {
        tap(240 - y, x);
    }

    static int state() {
        return (Integer) get(canvas, "gameState");
    }

    static MenuScreen menus() {
        return (MenuScreen) get(canvas, "gameScreen");
    }

    static int screen() {
        return (Integer) get(menus(), "screenState");
    }

    static Object get(Object target, String name) {
        try {
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            while (true) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target instanceof Class ? null : target);
                }
                catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null) {
                        throw e;
                    }
                }
            }
        }
        catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("the phone did not reach the expected state");
            }
            Thread.sleep(20);
        }
    }
}
