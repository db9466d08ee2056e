import org.junit.Test;

/** The Clear key ends the MIDlet: destroyApp stops the game thread, then notifyDestroyed. */
public class QuitTest {

    @Test
    public void clearKeyEndsMidlet() throws Exception {
        Host.start();
        Host.waitFor("the title screen", () -> Host.canvas.titleTimer >= 99);
        // Key code -8 stands for the Clear key here.
        Host.press(-8);
        Host.assertEnded();
    }
}
