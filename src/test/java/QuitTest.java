import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The Clear key ends the MIDlet: destroyApp stops the game thread, then notifyDestroyed. */
public class QuitTest {

    @Test
    public void clearKeyEndsMidlet() throws Exception {
        Host.start();
        Host.waitFor("the title screen", () -> Host.canvas.titleTimer >= 99);
        Host.press(-8);
        Host.waitFor("the host to destroy the MIDlet", () -> MIDletBridge.getMIDletContext(Host.midlet) == null);
        Host.canvas.gameThread.join(1000);
        assertFalse(Host.canvas.gameThread.isAlive());
    }
}
