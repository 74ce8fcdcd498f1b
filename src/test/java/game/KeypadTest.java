/*
 * Plays with the number keys only: 5 starts the match and answers the banner, 2, 4, 6 and 8 move a
 * cursor over the board points, and 5 acts as a tap on the point under the cursor. It checks the
 * cursor after each step, a placement on 0, a line formed on 2, and a capture on 12 that is first
 * cancelled with -7 and then confirmed with -6.
 */
package game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Playing with the keypad: a cursor over the points, 5 as a tap, soft keys in the dialog. */
public class KeypadTest {
    @Test
    public void cursorPlacesAndSoftKeysAnswerTheDialog() {
        BoardCanvas canvas = Phone.start();
        Phone.key('5');
        Phone.waitFor(() -> canvas.state == 5 && canvas.frameCounter > 15);
        Phone.key('5');
        Phone.waitForPlayer();

        Phone.board(new int[0], new int[]{21}, false);
        Phone.key('6');
        // Trace from point 0: 6 goes to 1, 8 to 4, 4 to 3, and 2 back to 0.
        assertEquals((byte) 1, Phone.get("cursorTilePos"));
        Phone.key('8');
        assertEquals((byte) 4, Phone.get("cursorTilePos"));
        Phone.key('4');
        assertEquals((byte) 3, Phone.get("cursorTilePos"));
        Phone.key('2');
        assertEquals((byte) 0, Phone.get("cursorTilePos"));
        Phone.key('5');
        Phone.waitFor(() -> Phone.coinAt(0) == 8);
        Phone.waitForPlayer();

        // The cursor is still on 0, so two presses of 6 reach 2 and complete the line with 0 and
        // 1.
        Phone.board(new int[]{0, 1}, new int[]{21, 12}, false);
        Phone.key('6');
        Phone.key('6');
        Phone.key('5');
        Phone.waitFor(() -> (Integer) Phone.get("phase") == 3);
        Phone.key('8');
        Phone.key('4');
        Phone.key('4');
        // From 2, one press down and two presses left land on 12, the phone's coin 16.
        assertEquals((byte) 12, Phone.get("cursorTilePos"));
        Phone.key('5');
        assertTrue((Boolean) Phone.get("confirmEndTurn"));
        // -7 closes the dialog without removing anything, and -6 then confirms: coin 16 is removed
        // and the turn passes to 1.
        Phone.key(-7);
        assertFalse((Boolean) Phone.get("confirmEndTurn"));
        Phone.key('5');
        Phone.key(-6);
        assertTrue(Phone.coins()[16].removed);
        assertEquals((byte) 1, Phone.get("turn"));
    }
}
