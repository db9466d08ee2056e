/*
 * Serves as the midlet entry point, building the game canvas with the display and itself and then
 * forwarding start, pause and destroy lifecycle calls to the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Pinball60 extends MIDlet {
    private PinballCanvas canvas;
    public int status = 0;
    public Pinball60() {
        canvas = new PinballCanvas(Display.getDisplay(this), this);
        // The menu commands go on the canvas, so they show while the game screen is visible.
        MenuListener.install(this, canvas);
    }

    public void startApp() throws MIDletStateChangeException {
        canvas.start();
    }

    public void pauseApp() {
        canvas.pause();
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (canvas != null) {
            canvas.stop();
        }
    }
}
