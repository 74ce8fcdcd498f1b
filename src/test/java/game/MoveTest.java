package game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Moving a coin once all coins are placed. */
public class MoveTest {
    @Test
    public void coinsMoveAlongLinesToANeighbourOrJumpAnEmptyMiddle() {
        Phone.start();
        Phone.startMatch();
        Phone.board(new int[]{0, 16, 20}, new int[]{1, 10, 22}, true);
        Phone.tapPoint(0);
        // point 4 is on no line through 0
        Phone.tapPoint(4);
        assertEquals(8, Phone.coinAt(0));
        // the jump to 2 crosses the phone's coin on 1
        Phone.tapPoint(2);
        assertEquals(8, Phone.coinAt(0));
        assertEquals(1, Phone.get("phase"));
        // the jump to 6 crosses the empty point 3
        Phone.tapPoint(6);
        Phone.waitFor(() -> Phone.coinAt(6) == 8);
        Phone.waitForPlayer();

        Phone.board(new int[]{0, 16, 20}, new int[]{1, 10, 22}, true);
        Phone.tapPoint(0);
        Phone.tapPoint(9);
        Phone.waitFor(() -> Phone.coinAt(9) == 8);
        assertEquals(-1, Phone.coinAt(0));
    }
}
