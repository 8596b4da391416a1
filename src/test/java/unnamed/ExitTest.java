package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import Core.GMain;
import Core.GameEngine;
import Core.Phone;
import Core.SoundManager;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The exit row ends the MIDlet: it must be the last class of the suite. */
public class ExitTest {
    @Test
    public void exitRowEndsTheMidlet() throws Exception {
        Phone.mainMenu();
        assertSame(GMain.gMidlet, MIDletBridge.getCurrentMIDlet());
        // Row 4 of the full-version menu exits; nothing can run after the MIDlet ends, so this
        // class runs last.
        MenuTest.choose(4);
        Phone.waitFor(() -> SoundManager.instance == null, "engine torn down");
        assertNull(GameEngine.instance.licenseInfo);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != GMain.gMidlet, "MIDlet ended");
    }
}
