/*
 * Checks that forming a line plays the catch sound only when the menu's sound option is on, by
 * listening to the canvas's sound player. The same line, 0, 1 and a new coin on 2, is formed
 * twice: first with sound off, then with sound on.
 */
package game;

import javax.microedition.media.PlayerListener;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The catch sound when a line forms, as the sound option says. */
public class FeedbackTest {
    /**
     * The player listener writes this field and the test thread polls it, so volatile makes the
     * write visible across threads.
     */
    static volatile String heard;

    @Test
    public void aFormedLinePlaysTheCatchSoundOnlyWithSoundOn() {
        BoardCanvas canvas = Phone.start();
        Phone.startMatch();
        Phone.waitFor(() -> canvas.soundPlayer != null);
        canvas.soundPlayer.addPlayerListener((PlayerListener) (player, event, data) -> heard = event);

        canvas.menuScreen.soundOn = false;
        Phone.board(new int[]{0, 1}, new int[]{21, 12}, false);
        Phone.tapPoint(2);
        Phone.waitFor(() -> (Integer) Phone.get("phase") == 3);
        // A second with no event counts as silence, and heard stays null.
        Phone.pause(1000);
        assertEquals(null, heard);

        canvas.menuScreen.soundOn = true;
        Phone.board(new int[]{0, 1}, new int[]{21, 12}, false);
        Phone.tapPoint(2);
        Phone.waitFor(() -> heard != null);
        assertEquals(PlayerListener.END_OF_MEDIA, heard);
        // The sound comes when the line forms, and coin 6, the one just placed on 2, is still in
        // play.
        assertFalse(Phone.coins()[6].removed);
    }
}
