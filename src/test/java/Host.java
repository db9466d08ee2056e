import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts Pinball60 in MicroEmulator's headless emulator in this JVM (one MIDlet per
 * JVM, so Surefire forks per test class) and plays it through the host, as a user would.
 */
class Host {
    static Pinball60 midlet;
    static PinballCanvas canvas;
    private static Graphics offScreen;

    static void start() throws Exception {
        // Loading the MIDlet through the system class loader gives it the same Pinball60 and
        // PinballCanvas classes the tests see, so the casts below and the direct field access
        // work.
        Headless.main(new String[] {"--usesystemclassloader", "Pinball60"});
        // Both must hold: until the MIDlet has set a current screen, getCurrent is null and the
        // cast below would leave canvas null.
        waitFor("the MIDlet's canvas", () -> MIDletBridge.getCurrentMIDlet() != null
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
        midlet = (Pinball60) MIDletBridge.getCurrentMIDlet();
        canvas = (PinballCanvas) Display.getDisplay(midlet).getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Waits, at most ten seconds, for the game thread to bring about a state. */
    static void waitFor(String what, BooleanSupplier state) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!state.getAsBoolean()) {
            // The state is tested before the deadline, so a state that already holds never times
            // out.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(5);
        }
    }

    static void press(int key) {
        display().keyPressed(key);
        settle();
    }

    static void release(int key) {
        display().keyReleased(key);
        settle();
    }

    /** Waits until the host has handed the canvas the events it queued before this call. */
    private static void settle() {
        CountDownLatch handed = new CountDownLatch(1);
        // callSerially runs the latch only after the events the host queued before it, so a return
        // here means the canvas has seen the key.
        Display.getDisplay(midlet).callSerially(handed::countDown);
        try {
            if (handed.await(10, TimeUnit.SECONDS))
                return;
        } catch (InterruptedException e) {
        }
        // An interrupted wait also ends here, as a failed test.
        throw new AssertionError("the host's event queue stalled");
    }

    /** Picks a command from the canvas's soft-key menu, as the host does. */
    static void command(String label) {
        for (Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
            Command command = ((CommandUI) e.nextElement()).getCommand();
            // The first command with this label wins; a label not offered fails the test.
            if (command.getLabel().equals(label)) {
                display().commandAction(command, canvas);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Stops the game thread's repaints, so that the test steps the frames itself. */
    static void holdFrames() throws InterruptedException {
        waitFor("the title screen", () -> canvas.titleTimer >= 99);
        // With repaints off, the loop waits until frameTick stays still for 100 ms, so no frame
        // from the game thread is still running when the test starts painting.
        canvas.repaintEnabled = false;
        int seen;
        do {
            seen = canvas.frameTick;
            Thread.sleep(100);
        } while (seen != canvas.frameTick);
        offScreen = Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics();
    }

    static void step(int frames) {
        for (int i = 0; i < frames; i++)
            canvas.paint(offScreen);
    }

    static void stepUntil(String what, BooleanSupplier state) {
        // At most 500 frames; a state that already holds steps none.
        for (int i = 0; i < 500 && !state.getAsBoolean(); i++)
            step(1);
        if (!state.getAsBoolean())
            throw new AssertionError("no frame brought " + what);
    }

    /** From wherever the game stands, back to the title screen and on to stage 1 with key 1. */
    static void newGame() {
        canvas.initGame();
        step(1);
        press('1');
        stepUntil("stage 1", () -> canvas.stage == 1);
        release('1');
        // Waiting out the ready picture and the fade-in makes the ball obey the play rules from
        // the first stepped frame.
        stepUntil("the end of the ready picture", () -> canvas.readyTimer == 0 && canvas.fadeInTimer == 0);
    }

    static PinballCanvas.Sprite ball() {
        return canvas.movers[canvas.ballIndex];
    }

    /** Puts the ball in flight at board pixel (x, y) with velocity (dx, dy); a trigger cell there fires. */
    static void putBall(int x, int y, int dx, int dy) {
        PinballCanvas.Sprite ball = ball();
        canvas.setSpriteState(ball, canvas.stateFlying);
        ball.x = (short) x;
        ball.y = (short) y;
        ball.dx = dx;
        ball.dy = dy;
        // Cleared so the cell under the new position counts as newly entered.
        canvas.lastTileCode = 0;
    }

    /** The colour the last frame shows at board pixel (x, y). */
    static int pixel(int x, int y) {
        // Board to screen: subtract the camera, since backBuffer holds only the visible part.
        return screenPixel(x - canvas.cameraX, y - canvas.cameraY);
    }

    /** The six digits at the bottom left of the last frame; each placeholder digit has its own grey. */
    static String shownScore() {
        StringBuffer digits = new StringBuffer();
        // Each digit is sampled one pixel into its 8-pixel cell, 17 rows above the bottom; its
        // grey is 100 + 15 × digit, so blue 145 reads as 3.
        for (int i = 0; i < 6; i++)
            digits.append(((screenPixel(8 + 8 * i + 1, canvas.getHeight() - 17) & 255) - 100) / 15);
        return digits.toString();
    }

    private static int screenPixel(int x, int y) {
        int[] rgb = new int[1];
        canvas.backBuffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off, so results compare with plain 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    /** Fails unless the host has destroyed the MIDlet and its game thread has stopped. */
    static void assertEnded() throws InterruptedException {
        waitFor("the host to destroy the MIDlet", () -> MIDletBridge.getMIDletContext(midlet) == null);
        canvas.gameThread.join(1000);
        if (canvas.gameThread.isAlive())
            throw new AssertionError("the game thread still runs");
    }

    /** The tone the game last started and left playing: 1, 2, or 0 for none. */
    static int tonePlaying() throws Exception {
        // The fields are private and static, so they are read by reflection with a null owner.
        Object sound = read(SoundPlayer.class, null, "sound");
        if (!(Boolean) read(sound.getClass(), sound, "playing"))
            return 0;
        Object data = read(sound.getClass(), sound, "data");
        // Tones are told apart by identity of the data array; any other array gives -1.
        return data == read(SoundPlayer.class, null, "tone1") ? 1 : data == read(SoundPlayer.class, null, "tone2") ? 2 : -1;
    }

    private static Object read(Class type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
