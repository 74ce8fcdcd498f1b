package game;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator's headless mode and plays a user's keys and touches on the
 * running canvas.
 */
final class Phone {
    static BoardCanvas canvas;

    /** Starts the MIDlet on a screen of the given size and waits for the main menu. */
    static BoardCanvas start(int width, int height) {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "" + width, "" + height, "game.ALineThreeMidlet"});
        canvas = ALineThreeMidlet.canvas;
        return canvas;
    }

    static BoardCanvas start() {
        start(240, 320);
        waitFor(() -> canvas.state == 0 && canvas.menuScreen.state == 1);
        return canvas;
    }

    /** Holds a key for a tenth of a second, as a person does. */
    static void key(int keyCode) {
        canvas.keyPressed(keyCode);
        pause(100);
        canvas.keyReleased(keyCode);
        pause(50);
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        pause(50);
        canvas.pointerReleased(x, y);
        pause(100);
    }

    /** Reads one of the canvas's own private fields. */
    static Object get(String name) {
        try {
            return field(name).get(canvas);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(String name, Object value) {
        try {
            field(name).set(canvas, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(String name) {
        try {
            Field field = BoardCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
