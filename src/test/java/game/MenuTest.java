/*
 * Tests the menu screens by keys and touches on one MIDlet started for the whole class. It also
 * tests the SCORE record store, the hit rules of Button, and whether TextUtils.countLines agrees
 * with drawWrapped. Each test first returns to the main menu with entry 1 highlighted, so no test
 * depends on where another left off.
 */
package game;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The menu screens and the score store, as a user reaches them from the main menu. */
public class MenuTest {
    /**
     * Shared by all the tests and set once in start.
     */
    static BoardCanvas canvas;
    static MenuScreen menu;

    @BeforeClass
    public static void start() {
        canvas = Phone.start();
        menu = canvas.menuScreen;
    }

    @Before
    public void backToMainMenu() {
        // A single -7 is expected to lead back to the main menu from whichever sub-screen the last
        // test left open.
        if (menu.state != 1) {
            Phone.key(-7);
        }
        // The highlight is set directly, so each test counts its key moves from entry 1.
        menu.menuIndex = 1;
        assertEquals(1, menu.state);
    }

    @Test
    public void keysMoveTheHighlightWithWrapAndFiveOpensIt() {
        // Trace: 8 moves from 1 to 2, two presses of 2 go to 1 and then wrap past the hidden 0 to
        // 5, 8 wraps from 5 to 1, and 8 and 5 open entry 2.
        Phone.key('8');
        assertEquals(2, menu.menuIndex);
        Phone.key('2');
        Phone.key('2');
        assertEquals("no Continue before a match", 5, menu.menuIndex);
        Phone.key('8');
        assertEquals(1, menu.menuIndex);
        Phone.key('8');
        Phone.key('5');
        assertEquals(2, menu.state);
    }

    @Test
    public void touchOpensOnlyTheButtonReleasedOn() {
        // The press is on the button at y 165 but the release is elsewhere, so nothing opens.
        Phone.serially(() -> canvas.pointerPressed(120, 165));
        Phone.serially(() -> canvas.pointerReleased(120, 300));
        assertEquals(1, menu.state);
        // A full tap, with press and release both on the button at y 210, opens screen 4.
        Phone.tap(120, 210);
        assertEquals(4, menu.state);
        Phone.key(-7);
        assertEquals(1, menu.state);
    }

    @Test
    public void optionsToggleByTouchAndByKeys() {
        Phone.tap(120, 120);
        assertEquals(2, menu.state);
        // The tap at y 145 toggles sound and the tap at y 182 toggles vibrate. Touching vibrate
        // also moves key focus to 1.
        Phone.tap(120, 145);
        assertFalse(menu.soundOn);
        Phone.tap(120, 145);
        assertTrue(menu.soundOn);
        Phone.tap(120, 182);
        assertFalse(menu.vibrateOn);
        assertEquals(1, menu.optionFocus);
        // 8 moves focus from vibrate to sound and 5 toggles sound off. 2 then moves back to
        // vibrate, and 5 turns it on again.
        Phone.key('8');
        Phone.key('5');
        assertFalse(menu.soundOn);
        Phone.key('2');
        Phone.key('5');
        assertTrue(menu.vibrateOn);
        // The tap at 200, 308 leaves options. Options is then reopened by keys and left with '#'.
        Phone.tap(200, 308);
        assertEquals(1, menu.state);
        Phone.key('8');
        Phone.key('5');
        Phone.key('#');
        assertEquals(1, menu.state);
    }

    @Test
    public void helpScrollsByKeysAndDragWithinTheText() {
        Phone.tap(120, 165);
        assertEquals(3, menu.state);
        Button text = menu.helpText;
        int top = text.Y;
        // end is the text's lowest position: the top minus the number of pixels by which
        // helpMaxScroll lines run past the visible height.
        int end = top - (menu.helpMaxScroll * TextUtils.lineHeight - text.height);
        assertTrue(end < top);
        Phone.key('2');
        // At the top, 2 cannot scroll any higher.
        assertEquals(top, text.labelY);
        Phone.key('8');
        assertEquals(top - TextUtils.lineHeight, text.labelY);
        // One more press than needed from the line already scrolled, so this also checks that the
        // scroll stops at end.
        for (int i = 0; i < menu.helpMaxScroll; i++) {
            Phone.key('8');
        }
        assertEquals(end, text.labelY);
        Phone.key('2');
        assertEquals(end + TextUtils.lineHeight, text.labelY);

        Phone.serially(() -> canvas.pointerPressed(120, 100));
        Phone.serially(() -> canvas.pointerDragged(120, 130));
        // The drag from 100 to 130 moves the text down by the same 30 pixels.
        assertEquals(end + TextUtils.lineHeight + 30, text.labelY);
        Phone.serially(() -> canvas.pointerDragged(120, 270));
        Phone.serially(() -> canvas.pointerDragged(120, 275));
        // Dragging on to 275 would pass the top, so the text stops at the top. Dragging up to 46
        // stops it at end.
        assertEquals(top, text.labelY);
        Phone.serially(() -> canvas.pointerDragged(120, 50));
        Phone.serially(() -> canvas.pointerDragged(120, 46));
        assertEquals(end, text.labelY);
        Phone.serially(() -> canvas.pointerReleased(120, 46));

        Phone.tap(200, 308);
        assertEquals(1, menu.state);
    }

    @Test
    public void scoreStoreKeepsTheFourByteRecord() throws Exception {
        ALineThreeMidlet midlet = canvas.midlet;
        // The record is written by hand, then read back through the MIDlet, before 9 is stored as
        // a four-byte record with the high byte first.
        writeScore(7);
        midlet.getHighScores();
        midlet.setHighScore(9);
        assertArrayEquals(new byte[]{0, 0, 0, 9}, readScore());
        // Resetting leaves the store with its single record set to four zero bytes.
        midlet.resetHighScore();
        midlet.getHighScores();
        assertArrayEquals(new byte[4], readScore());
    }

    /**
     * Overwrites record 1, the only record, with the score in its last byte.
     */
    private static void writeScore(int score) throws Exception {
        RecordStore store = RecordStore.openRecordStore("SCORE", false);
        store.setRecord(1, new byte[]{0, 0, 0, (byte) score}, 0, 4);
        store.closeRecordStore();
    }

    private static byte[] readScore() throws Exception {
        RecordStore store = RecordStore.openRecordStore("SCORE", false);
        assertEquals(1, store.getNumRecords());
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    /**
     * collidesPoint counts only points strictly inside the button. release returns true only after
     * a hit from collidesPoint, and a release off the button clears state to 0.
     */
    @Test
    public void buttonHitsAreStrictAndReleaseNeedsAPressOnIt() {
        Button button = new Button();
        button.setPosition(10, 20);
        button.width = 20;
        button.height = 10;
        // The left edge at x 10 and the right edge at x 30 both miss.
        assertFalse(button.collidesPoint(10, 25));
        assertFalse(button.collidesPoint(30, 25));
        assertFalse(button.release(15, 25));
        assertTrue(button.collidesPoint(11, 21));
        assertFalse(button.release(40, 25));
        assertEquals(0, button.state);
        // This hit arms the button again, so the next release on it succeeds.
        button.collidesPoint(29, 29);
        assertTrue(button.release(15, 25));
        // For a button at 100, 200 of size 20 by 10, the innermost corner 119, 209 still hits.
        assertTrue(new Button(100, 200, 20, 10, -1, -1).collidesPoint(119, 209));
    }

    @Test
    public void countLinesMatchesTheLinesDrawn() {
        // The samples cover plain word wrap, explicit newlines with an empty line between them,
        // and a word too wide for 90 pixels.
        String[] texts = {"one two three four five six seven eight nine ten",
                "short\nlines\n\nend", "abcdefghijklmnopqrstuvwxyz tail", "abcdefghijklmnopqrstuvwxyz\nend"};
        for (String text : texts) {
            Phone.TextRecorder g = new Phone.TextRecorder();
            TextUtils.drawWrapped(text, g, 0, 0, 90, 0);
            assertTrue(g.lines > 2);
            // With spaces and newlines removed, the drawn text must match the source, so wrapping
            // neither drops nor repeats characters.
            assertEquals(text.replace("\n", "").replace(" ", ""), g.text.toString().replace(" ", ""));
            assertEquals(text, g.lines, TextUtils.countLines(text, TextUtils.defaultFont, 90));
        }
    }
}
