/*
 * Plays the last capture of a match and checks the result screen and what Play again resets. The
 * phone is left with three coins on 9, 16 and 20. The player moves 5 to 2 to close a line with 0
 * and 1, removes the coin on 9, and confirms with the left dialog button.
 */
package game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The end of a match, its result screen and Play again. */
public class EndTest {
    @Test
    public void downToTwoCoinsShowsTheResultAndPlayAgainResets() {
        BoardCanvas canvas = Phone.start();
        Phone.startMatch();
        Phone.board(new int[]{0, 1, 5}, new int[]{9, 16, 20}, true);
        Phone.tapPoint(5);
        Phone.tapPoint(2);
        Phone.waitFor(() -> (Integer) Phone.get("phase") == 3);
        Phone.tapPoint(9);
        Phone.tap(52, 178);
        assertEquals(4, canvas.state);
        Phone.waitFor(() -> canvas.frameCounter > 50);
        // The result colour is read only after frameCounter passes 50, once the screen has had
        // time to draw.
        assertEquals("won", 0x208020, Phone.pixel(120, 160));

        Phone.tap(30, 308);
        Phone.waitFor(() -> canvas.state == 5);
        // Play again puts every coin back beside the board at y 60, in play and on no line, and
        // clears all line states to -1.
        for (Coin coin : Phone.coins()) {
            assertEquals(-1, coin.pointIndex);
            assertEquals(60, coin.y);
            assertTrue(!coin.removed && coin.lineCount == 0);
        }
        for (byte line : (byte[]) Phone.get("lineStates")) {
            assertEquals(-1, line);
        }
    }
}
