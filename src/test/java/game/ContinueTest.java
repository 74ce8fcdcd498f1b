/*
 * Checks that going home in the middle of a match and then choosing Continue resumes the same
 * board with the player to move. The helper records each coin's point before the home tap, and the
 * test compares that record after resuming. Before any match the menu has no Continue entry at
 * index 0, and once a match is under way that entry can be reached.
 */
package game;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ContinueTest {
    @Test
    public void homeDuringAMatchThenContinueResumesTheSameBoard() {
        BoardCanvas canvas = Phone.start();
        MenuScreen menu = canvas.menuScreen;
        Phone.key('2');
        // The menu starts on entry 1, so the up key skips the hidden entry 0 and wraps to 5.
        assertEquals("no Continue before a match", 5, menu.menuIndex);
        Phone.key('8');
        Phone.key('5');
        Phone.waitFor(() -> canvas.state == 5 && canvas.frameCounter > 15);
        Phone.tap(120, 184);
        Phone.waitForPlayer();
        // This snapshot is taken on the player's turn, so it includes the player's first placement
        // and the phone's coin.
        byte[] board = points();

        Phone.tap(200, 308);
        Phone.waitFor(() -> canvas.state == 0);
        assertEquals(1, menu.state);
        Phone.key('2');
        // After the match has begun, the same up key from 1 now stops on the Continue entry at 0.
        assertEquals(0, menu.menuIndex);
        Phone.key('8');
        Phone.tap(120, 70);
        assertEquals(5, canvas.state);
        Phone.tap(120, 184);
        Phone.waitFor(() -> canvas.state == 1);
        // Turn 0 is the player, as in Phone.waitForPlayer.
        assertEquals((byte) 0, Phone.get("turn"));
        assertArrayEquals(board, points());
    }

    /**
     * Copies each coin's pointIndex in array order, with -1 for a coin beside the board, so an
     * equal array means every coin is back on its own point.
     */
    private static byte[] points() {
        Coin[] coins = Phone.coins();
        byte[] points = new byte[coins.length];
        for (int i = 0; i < coins.length; i++) {
            points[i] = coins[i].pointIndex;
        }
        return points;
    }
}
