package game;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertSame;

public class ExitTest {
    @Test
    public void menuExitDestroysTheMidlet() {
        BoardCanvas canvas = Phone.start();
        assertSame(canvas.midlet, MIDletBridge.getCurrentMIDlet());
        Phone.key('2');
        Phone.key('5');
        // the host then shows its launcher in place of the destroyed MIDlet
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != canvas.midlet);
    }
}
