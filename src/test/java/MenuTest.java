import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The canvas's soft-key menu: Help and About leave the game as it is, Exit ends the MIDlet. */
public class MenuTest {

    @Test
    public void helpAndAboutKeepGameExitEndsMidlet() throws Exception {
        Host.start();
        Host.waitFor("the title screen", () -> Host.canvas.titleTimer >= 99);
        Host.command("Help");
        Host.command("About");
        // Help and About must leave the canvas current, and frames still advancing show the game
        // thread kept running.
        assertSame(Host.canvas, Host.display().getCurrent());
        int frame = Host.canvas.frameTick;
        Host.waitFor("frames to go on", () -> Host.canvas.frameTick > frame + 5);
        assertEquals(0, Host.canvas.stage);

        Host.command("Exit");
        Host.assertEnded();
    }
}
