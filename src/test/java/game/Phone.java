package game;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator's headless mode and plays a user's keys and touches on the
 * running canvas.
 */
final class Phone {
    static BoardCanvas canvas;

    /** Starts the MIDlet on a screen of the given size. */
    static BoardCanvas start(int width, int height) {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "" + width, "" + height, "game.ALineThreeMidlet"});
        canvas = ALineThreeMidlet.canvas;
        return canvas;
    }

    /** Starts the MIDlet and waits for the main menu. */
    static BoardCanvas start() {
        start(240, 320);
        waitFor(() -> canvas.state == 0 && canvas.menuScreen.state == 1);
        return canvas;
    }

    /** Touches Play and the start banner, then waits for the player's turn. */
    static void startMatch() {
        Button play = canvas.menuScreen.playButton;
        tap(play.X + 10, play.Y + 10);
        waitFor(() -> canvas.state == 5 && canvas.frameCounter > 15);
        tap(120, 184);
        waitForPlayer();
    }

    static void waitForPlayer() {
        waitFor(() -> canvas.state == 1 && (Byte) get("turn") == 0
                && ((Integer) get("phase") == 0 || (Integer) get("phase") == 1));
        // the next frame picks the coin to place
        pause(100);
    }

    /** Holds a key for a tenth of a second, as a person does. */
    static void key(int keyCode) {
        serially(() -> canvas.keyPressed(keyCode));
        pause(100);
        serially(() -> canvas.keyReleased(keyCode));
        pause(50);
    }

    static void tap(int x, int y) {
        serially(() -> canvas.pointerPressed(x, y));
        pause(50);
        serially(() -> canvas.pointerReleased(x, y));
        pause(100);
    }

    /**
     * Runs an action on the host's event thread, in turn with the host's paints as its own keys
     * and touches are, and waits for it.
     */
    static void serially(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        canvas.midlet.display.callSerially(() -> {
            action.run();
            done.countDown();
        });
        // the host runs no more events of a destroyed MIDlet
        waitFor(() -> done.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != canvas.midlet);
    }

    static void tapPoint(int point) {
        tap(((int[]) get("gridX"))[point], ((int[]) get("gridY"))[point]);
    }

    static Coin[] coins() {
        return (Coin[]) get("cards");
    }

    /** The coin in play on a board point, or -1. */
    static int coinAt(int point) {
        Coin[] coins = coins();
        for (int i = 0; i < coins.length; i++) {
            if (!coins[i].removed && coins[i].pointIndex == point) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets up the board for the player to move: the player's coins (from index 8 down) and the
     * phone's (from 17 down) on the given points. The others wait beside the board while placing,
     * or have been removed while moving.
     */
    static void board(int[] player, int[] phone, boolean moving) {
        Coin[] coins = coins();
        int[] gridX = (int[]) get("gridX");
        int[] gridY = (int[]) get("gridY");
        for (int i = 0; i < coins.length; i++) {
            int[] points = i < 9 ? player : phone;
            int k = i < 9 ? 8 - i : 17 - i;
            Coin coin = coins[i];
            coin.lineCount = 0;
            coin.removed = k >= points.length && moving;
            if (k < points.length) {
                coin.pointIndex = (byte) points[k];
                coin.x = gridX[points[k]];
                coin.y = gridY[points[k]];
            } else {
                coin.pointIndex = (byte) (moving ? 0 : -1);
                coin.x = i < 9 ? 24 + i * 10 : 216 - (i - 9) * 10;
                coin.y = 60;
            }
        }
        Arrays.fill((byte[]) get("lineStates"), (byte) -1);
        set("confirmEndTurn", false);
        set("selectedPosition", (byte) -1);
        set("phase", moving ? 1 : 0);
        set("selectedCoin", (byte) -1);
        pause(100);
    }

    /** The colour of one pixel of what the canvas paints now. */
    static int pixel(int x, int y) {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        serially(() -> canvas.paint(image.getGraphics()));
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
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
        long end = System.currentTimeMillis() + 15000;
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

    /** Records the text lines drawn on it. */
    static final class TextRecorder extends Graphics {
        int lines;
        StringBuilder text = new StringBuilder();
        private Font font = TextUtils.defaultFont;

        public void setFont(Font font) {
            this.font = font;
        }

        public Font getFont() {
            return font;
        }

        public void setColor(int rgb) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public int getClipY() {
            return 0;
        }

        public int getClipHeight() {
            return 100000;
        }

        public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
            lines++;
            text.append(lines > 1 ? " " : "").append(str, offset, offset + len);
        }
    }
}
