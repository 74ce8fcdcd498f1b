/*
 * Starts on a 320 by 240 screen and checks that the canvas ignores keys and touches, never leaves
 * its first state, and paints only a message. The pause lets enough time go by for the splash to
 * have moved on, had it been shown.
 */
package game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The canvas works only 240 pixels wide. */
public class LandscapeTest {
    @Test
    public void landscapeShowsTheMessageAndIgnoresInput() {
        BoardCanvas canvas = Phone.start(320, 240);
        Phone.waitFor(() -> canvas.getWidth() == 320);
        Phone.pause(2500);
        Phone.serially(() -> canvas.keyPressed('5'));
        assertEquals(0, canvas.pendingInput);
        Phone.serially(() -> canvas.keyReleased('5'));
        Phone.tap(120, 75);
        assertEquals(0, canvas.frameCounter);
        assertEquals(0, canvas.state);
        assertEquals("no splash, no menu", 0, canvas.menuScreen.state);

        Phone.TextRecorder screen = new Phone.TextRecorder();
        // TextRecorder counts each drawn substring as a line and joins the lines with spaces, so
        // the whole message shows as one string.
        Phone.serially(() -> canvas.paint(screen));
        assertEquals("Landscape view is not supported. Please switch back to Portrait view",
                screen.text.toString());
    }
}
