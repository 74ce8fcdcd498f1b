/*
 * Checks how a match ends and how the phone chooses its placements, on one MIDlet shared by the
 * class. Each test sets up the board with Phone.board and plays the player's moves by taps. The
 * after hook goes home, so the next test starts a new match from the main menu.
 */
package game;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules a match rests on: how it ends, and how the phone places its coins. */
public class RulesTest {
    static BoardCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.start();
    }

    @After
    public void home() {
        // Once a match has ended, the result screen gets more than 50 frames before the home tap,
        // as the tests themselves wait.
        if (canvas.state != 1) {
            Phone.waitFor(() -> canvas.frameCounter > 50);
        }
        Phone.tap(200, 308);
        Phone.waitFor(() -> canvas.state == 0);
    }

    private static void formLineZero() {
        ((byte[]) Phone.get("lineStates"))[0] = 0;
        for (int point = 0; point < 3; point++) {
            Phone.coins()[Phone.coinAt(point)].lineCount = 1;
        }
    }

    /**
     * Returns once phase leaves 1, that is, once the move has been taken.
     */
    private static void move(int from, int to) {
        Phone.tapPoint(from);
        Phone.tapPoint(to);
        Phone.waitFor(() -> (Integer) Phone.get("phase") != 1);
    }

    @Test
    public void theSameMoveThreeTimesLosesTheMatch() {
        Phone.startMatch();
        Phone.board(new int[]{2, 0, 1}, new int[]{9, 11, 16, 20}, true);
        formLineZero();
        move(2, 14);
        Phone.waitForPlayer();
        Phone.board(new int[]{14, 0, 1}, new int[]{9, 11, 16, 20}, true);
        move(14, 2);
        Phone.waitFor(() -> (Integer) Phone.get("phase") == 3);
        Phone.tapPoint(9);
        Phone.tap(52, 178);
        Phone.waitForPlayer();
        Phone.board(new int[]{2, 0, 1}, new int[]{11, 16, 20}, true);
        formLineZero();
        move(2, 14);
        Phone.waitFor(() -> canvas.state == 4 && canvas.frameCounter > 50);
        assertEquals("lost", 0xA02020, Phone.pixel(120, 160));

        Phone.tap(200, 308);
        Phone.waitFor(() -> canvas.state == 0);
        assertEquals(1, canvas.menuScreen.state);
        // A finished match leaves nothing to continue.
        assertFalse("no Continue after the match", canvas.menuScreen.showContinue);
    }

    @Test
    public void aSideWithNoLegalMoveEndsTheMatch() {
        Phone.startMatch();
        // the phone's coins on 0, 2 and 21 are shut in once 13 moves to 14
        Phone.board(new int[]{13, 1, 3, 9, 5, 18, 22}, new int[]{0, 2, 21}, true);
        move(13, 14);
        Phone.waitFor(() -> canvas.state == 4 && canvas.frameCounter > 50);
        assertEquals("draw", 0x808020, Phone.pixel(120, 160));
    }

    @Test
    public void thePhoneCompletesItsLineThenBlocksThenTakesTheFirstFreePoint() {
        Phone.startMatch();
        Phone.board(new int[]{0, 1}, new int[]{21, 22}, false);
        Phone.tapPoint(16);
        // Index 9 or above means a phone coin.
        Phone.waitFor(() -> Phone.coinAt(23) >= 9);
        assertEquals(-1, Phone.coinAt(2));
        Phone.waitForPlayer();

        Phone.board(new int[]{0, 1}, new int[]{21, 12}, false);
        Phone.tapPoint(16);
        Phone.waitForPlayer();
        // Coin 15 is the phone's third coin, after 17 on 21 and 16 on 12.
        assertEquals(15, Phone.coinAt(2));

        Phone.board(new int[]{0}, new int[]{21}, false);
        Phone.tapPoint(16);
        Phone.waitForPlayer();
        assertEquals(16, Phone.coinAt(1));
    }
}
