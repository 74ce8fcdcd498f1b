/*
 * Checks the first launch: the splash shows before the main menu, the menu opens with entry 1
 * highlighted, and the SCORE store is created with one four-byte record of zeros.
 */
package game;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class StartTest {
    @Test
    public void splashLeadsToMainMenuAndScoreStoreIsCreated() throws Exception {
        BoardCanvas canvas = Phone.start(240, 320);
        // start with a size does not wait, so menu state 0, the splash, is still showing.
        assertEquals(0, canvas.menuScreen.state);
        Phone.waitFor(() -> canvas.menuScreen.state == 1);
        assertEquals(0, canvas.state);
        assertEquals(1, canvas.menuScreen.menuIndex);

        RecordStore store = RecordStore.openRecordStore("SCORE", false);
        assertEquals(1, store.getNumRecords());
        assertArrayEquals(new byte[4], store.getRecord(1));
        store.closeRecordStore();
    }
}
