package game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** A match against the phone, played by touch. */
public class MatchTest {
    @Test
    public void placingFormingALineAndRemovingCoins() {
        BoardCanvas canvas = Phone.start();
        Phone.startMatch();
        Coin[] coins = Phone.coins();
        // the phone opened the first match with one coin
        assertTrue(coins[17].pointIndex >= 0);
        int free = Phone.coinAt(0) == -1 ? 0 : 1;
        Phone.tapPoint(free);
        Phone.waitFor(() -> coins[16].pointIndex >= 0);
        assertEquals(8, Phone.coinAt(free));
        Phone.waitForPlayer();

        Phone.board(new int[]{0, 1}, new int[]{21, 22, 12}, false);
        Phone.tapPoint(2);
        Phone.waitFor(() -> (Integer) Phone.get("phase") == 3);
        assertEquals(6, Phone.coinAt(2));
        Phone.tapPoint(12);
        assertTrue((Boolean) Phone.get("confirmEndTurn"));
        Phone.tap(188, 178);
        assertFalse((Boolean) Phone.get("confirmEndTurn"));
        assertFalse(coins[15].removed);
        Phone.tapPoint(12);
        Phone.tap(52, 178);
        assertTrue(coins[15].removed);
        assertEquals((byte) 1, Phone.get("turn"));

        // the phone completes its own line on 23 and removes a coin of the player by itself
        Phone.waitFor(() -> coins[6].removed);
        assertEquals(14, Phone.coinAt(23));
        Phone.waitForPlayer();
        assertEquals(1, canvas.state);
        assertNotEquals(-1, Phone.coinAt(0));
    }
}
