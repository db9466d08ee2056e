/*
 * Runs the game thread live in one MIDlet that is started once for the class, so each test builds
 * on the state the previous one left: job2 needs the title screen from job1, job3 needs the stage
 * 1 that job2 built, and job4 needs a game under way. The NAME_ASCENDING order is what keeps that
 * sequence. The waits poll canvas fields that the game thread writes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs a player meets first, in the order they come, with the game thread running: start,
 * new game, launch, and the frames stopping while another screen covers the canvas.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    static PinballCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Host.start();
        canvas = Host.canvas;
    }

    @Test
    public void job1StartLoadsEverythingThenShowsTitle() throws Exception {
        Host.waitFor("the first frame", () -> canvas.frameTick >= 2);
        assertNotNull("startup image", canvas.images[10]);
        Host.waitFor("the title screen", () -> canvas.titleTimer >= 99);
        // the last image loadImages asks for is there only if no load before it failed
        assertNotNull(canvas.images[118]);
        for (int i = 0; i <= 9; i++)
            assertNotNull("digit " + i, canvas.digitImages[i]);
        // Seeing the scroll value change proves the game thread keeps animating the title, not
        // just that it drew it once.
        int scroll = canvas.backgroundScroll;
        Host.waitFor("the checker to scroll", () -> canvas.backgroundScroll != scroll);
        assertEquals(0, canvas.stage);
    }

    @Test
    public void job2Key1BuildsStage1WithThreeBalls() throws Exception {
        Host.waitFor("the title screen", () -> canvas.titleTimer >= 99);
        // The key stays down until stage 1 exists, so no frame can see it released before the game
        // has acted on it.
        Host.press('1');
        Host.waitFor("stage 1", () -> canvas.stage == 1);
        Host.release('1');
        assertTrue("ready picture", canvas.readyTimer > 0);
        assertEquals(3, canvas.ballsLeft);
        assertEquals(canvas.stateLaunching, Host.ball().state);
        assertEquals(145, Host.ball().x);
        assertEquals(canvas.stateLeftFlipper, canvas.movers[canvas.leftFlipperIndex].state);
        assertEquals(canvas.stateRightFlipper, canvas.movers[canvas.rightFlipperIndex].state);
        assertEquals(3, canvas.switchCount);
        assertEquals(3, canvas.dropTargetCount);
    }

    @Test
    public void job3Key5LaunchesBallAndCameraFollows() throws Exception {
        // This relies on job2 having just built stage 1, whose ready picture may still be showing.
        Host.waitFor("the ready picture to end", () -> canvas.readyTimer == 0);
        int cameraY = canvas.cameraY;
        Host.press('5');
        Host.waitFor("the launch", () -> Host.ball().state == canvas.stateFlying);
        Host.release('5');
        Host.waitFor("the ball to fly up the board", () -> Host.ball().y < 150);
        // The camera Y taken before the launch must have shrunk once the ball is above board pixel
        // 150, which shows the view scrolled up with it.
        assertTrue("camera follows", canvas.cameraY < cameraY);
        Host.waitFor("gravity to turn it back", () -> Host.ball().dy > 0);
    }

    @Test
    public void job4CoveredCanvasStopsFramesUntilShownAgain() throws Exception {
        Display display = Display.getDisplay(Host.midlet);
        display.setCurrent(new Form("cover"));
        Host.waitFor("hideNotify", () -> !canvas.repaintEnabled);
        int frame = canvas.frameTick;
        Thread.sleep(200);
        // One extra tick is allowed for a frame that may already have been under way when repaints
        // stopped.
        assertTrue(canvas.frameTick <= frame + 1);
        display.setCurrent(canvas);
        Host.waitFor("frames to go on", () -> canvas.frameTick > frame + 5);
    }
}
