import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of play, frame by frame: the test holds the game thread's repaints and steps paint
 * itself, presses keys through the host, and puts the ball where it needs it.
 */
public class PlayTest {
    static PinballCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Host.start();
        Host.holdFrames();
        canvas = Host.canvas;
    }

    @Before
    public void newGame() {
        Host.newGame();
        // Stopped so that tonePlaying reads 0 at the start of every test.
        SoundPlayer.stopSound();
    }

    /** Reaches another stage the way an exit hole does, through the bonus picture. */
    static void toStage(int stage) {
        canvas.nextStage = stage;
        // A bonus timer of 1 ends the bonus picture on the next frame, which moves the game to
        // nextStage.
        canvas.bonusTimer = 1;
        Host.stepUntil("stage " + stage, () -> canvas.stage == stage && canvas.readyTimer == 0 && canvas.fadeInTimer == 0);
    }

    /** Puts the ball at rest in the cell at board pixel (x, y) and runs a frame, so the cell fires. */
    static void enter(int x, int y) {
        // Zero velocity keeps the ball in the cell for the frame.
        Host.putBall(x, y, 0, 0);
        Host.step(1);
    }

    static void oddFrame() {
        Host.step(1);
        // Two frames reach phase 1 only while blinkPhase alternates from frame to frame.
        if (canvas.blinkPhase != 1)
            Host.step(1);
    }

    @Test
    public void wallsAndSlopesTurnTheBall() {
        // slow into the left wall: dx turns back at half size, never under 20
        Host.putBall(75, 125, -150, 0);
        Host.stepUntil("the wall", () -> Host.ball().dx > 0);
        // Half of 150 is 75.
        assertEquals(75, Host.ball().dx);
        Host.putBall(62, 125, -30, 0);
        Host.stepUntil("the wall", () -> Host.ball().dx > 0);
        // Half of 30 is 15, raised to the floor of 20.
        assertEquals(20, Host.ball().dx);
        // fast into it: reflected, and the ball never stands inside the wall
        Host.putBall(75, 125, -400, 0);
        for (int i = 0; i < 4; i++) {
            Host.step(1);
            // x 60 is where the wall ends.
            assertTrue(Host.ball().x >= 60);
        }
        assertTrue(Host.ball().dx > 0);
        // fresh from a kick, at full power: the capped speed 600 sends it back at 540 across
        Host.putBall(75, 125, -700, 0);
        // A nonzero cooldown marks the ball as just kicked; -700 is capped to 600 and comes back
        // as 540.
        Host.ball().cooldown = 40;
        Host.stepUntil("the wall", () -> Host.ball().dx > 0);
        assertEquals(540, Host.ball().dx);
        // falling fast and a little to the left: the floor throws it up still going left, the
        // slope that runs down to the left flipper sends it right
        Host.putBall(75, 285, -60, 500);
        Host.stepUntil("the floor", () -> Host.ball().dy < 0);
        assertTrue(Host.ball().dx < 0);
        Host.putBall(68, 215, -60, 500);
        Host.stepUntil("the slope", () -> Host.ball().dy < 0);
        assertTrue(Host.ball().dx > 0);
    }

    @Test
    public void job4MovingFlipperKicksBallWithTone1() throws Exception {
        // a resting flipper is only a wall
        Host.putBall(128, 250, 0, 100);
        Host.step(5);
        assertTrue(Host.ball().y < 270);
        assertEquals(0, Host.tonePlaying());
        // Three frames let the ball come down onto the flipper before the key moves it.
        Host.putBall(128, 252, 0, 100);
        Host.step(3);
        Host.press('4');
        Host.stepUntil("the kick", () -> Host.ball().dy < 0);
        assertEquals(canvas.stateLeftFlipperRaised, canvas.movers[canvas.leftFlipperIndex].state);
        assertTrue("kicked up", Host.ball().dy < -300);
        assertEquals(1, Host.tonePlaying());
        Host.release('4');
        Host.step(1);
        assertEquals(canvas.stateLeftFlipper, canvas.movers[canvas.leftFlipperIndex].state);
        Host.press('6');
        Host.step(1);
        assertEquals(canvas.stateRightFlipperRaised, canvas.movers[canvas.rightFlipperIndex].state);
        Host.release('6');
    }

    @Test
    public void job5BumpersTargetsAndLanesScore() {
        // bumper 78: 100 a hit (the ball is stepped twice a frame), and it throws the ball away
        // from its centre, here to the left at full speed
        Host.putBall(165, 62, 0, 300);
        Host.step(1);
        // Either one or two hits, because the ball is stepped twice in the frame.
        assertTrue(canvas.score == 100 || canvas.score == 200);
        assertTrue(Host.ball().dx <= -300);
        // a target: 200
        canvas.score = 0;
        enter(125, 85);
        assertEquals(200, canvas.score);
        // lane 82 sets the multiplier to 3, and it counts in every score after
        enter(145, 185);
        assertEquals(3, canvas.multiplier);
        canvas.score = 12340;
        enter(125, 85);
        // 12340 + 200 × 3 = 12940.
        assertEquals(12940, canvas.score);
        // The shown score is padded to six digits.
        assertEquals("012940", Host.shownScore());
        // bumper 79, from stage 2 on: 1000 a hit
        toStage(2);
        canvas.score = 0;
        Host.putBall(165, 95, 0, 300);
        Host.step(1);
        assertTrue(canvas.score == 1000 || canvas.score == 2000);
    }

    @Test
    public void brickScoresOnceAndDisappears() {
        toStage(2);
        int brick = canvas.findSpriteAt(11, 11);
        assertEquals(118, canvas.sprites[brick].type);
        Host.putBall(115, 100, 0, 300);
        Host.stepUntil("the brick", () -> canvas.score > 0);
        assertEquals(100, canvas.score);
        assertEquals(0, canvas.sprites[brick].type);
        assertEquals(0, canvas.tileMap[11][11]);
        assertEquals(0, canvas.tileMap[12][11]);
    }

    @Test
    public void job6EachHundredThousandPassedGivesOneBall() throws Exception {
        canvas.score = 99800;
        enter(125, 85);
        // 99800 + 200 lands on 100000 exactly, which does not pass it.
        assertEquals("reaching 100000 is not passing it", 3, canvas.ballsLeft);
        assertEquals(0, Host.tonePlaying());
        enter(125, 85);
        assertEquals(100200, canvas.score);
        assertEquals(4, canvas.ballsLeft);
        assertEquals(2, Host.tonePlaying());
        assertTrue("extra-ball picture", canvas.extraBallTimer > 0);
        // The next extra ball needs another 100000.
        assertEquals(200000, canvas.nextExtraBallScore);
    }

    @Test
    public void job7ClearedSwitchesOpenTheExitToBonusStage2() {
        // the exit does nothing while a switch is left
        Host.putBall(225, 135, 0, 0);
        // Cells are 10 pixels, so board pixel (225, 135) is exit cell (22, 13).
        Host.step(2);
        assertEquals(0, canvas.bonusTimer);
        int exit = canvas.findSpriteAt(22, 13);
        // Pixel (145, 95) is switch cell (14, 9).
        enter(145, 95);
        assertEquals(92, canvas.sprites[canvas.findSpriteAt(14, 9)].type);
        assertEquals(2, canvas.switchCount);
        enter(155, 105);
        enter(165, 115);
        assertEquals(0, canvas.switchCount);
        Host.stepUntil("the exit to blink", () -> canvas.sprites[exit].type == 117);
        enter(225, 135);
        assertTrue(canvas.bonusTimer > 0);
        Host.stepUntil("bonus stage 2", () -> canvas.stage == 2);
    }

    @Test
    public void dropTargetsRaiseTheDrainGuardFromStage2() {
        int guard = canvas.findSpriteAt(14, 27);
        enter(205, 105);
        enter(215, 105);
        enter(225, 105);
        assertEquals(0, canvas.dropTargetCount);
        // On stage 1 the guard stays closed even with every drop target down.
        assertEquals("closed on stage 1", 0, canvas.sprites[guard].type);
        assertEquals(0, canvas.tileMap[14][27]);

        Host.newGame();
        toStage(2);
        guard = canvas.findSpriteAt(14, 27);
        assertEquals(0, canvas.sprites[guard].type);
        enter(85, 65);
        enter(105, 75);
        enter(185, 185);
        assertEquals(0, canvas.dropTargetCount);
        assertEquals(121, canvas.sprites[guard].type);
        assertEquals(101, canvas.tileMap[14][27]);
    }

    @Test
    public void job8LostBallsThenGameOverBackToTitle() {
        // stage 1: the ball is re-armed in the launch lane
        Host.putBall(145, 290, 0, 300);
        Host.stepUntil("the lost ball", () -> canvas.ballsLeft == 2);
        Host.stepUntil("the ball re-armed", () -> Host.ball().state == canvas.stateLaunching);
        assertEquals(1, canvas.stage);
        // another stage: stage 1 starts again
        toStage(3);
        Host.putBall(145, 290, 0, 300);
        Host.stepUntil("the lost ball", () -> canvas.ballsLeft == 1);
        // Losing a ball off stage 1 sends the game back to stage 1.
        Host.stepUntil("stage 1 again", () -> canvas.stage == 1);
        // the last ball: game over, then the title with 3 balls and no score
        canvas.score = 5000;
        Host.putBall(145, 290, 0, 300);
        Host.stepUntil("game over", () -> canvas.gameOverTimer > 0);
        Host.stepUntil("the title", () -> canvas.titleTimer > 0);
        // The title resets the balls to 3 and the score to 0.
        assertEquals(3, canvas.ballsLeft);
        assertEquals(0, canvas.score);
    }

    @Test
    public void multiplierHighlightOnlyOverALitTarget() {
        PinballCanvas.Sprite ball = Host.ball();
        ball.x = 100;
        ball.y = 80;
        // Stopped, the ball neither moves nor enters cells while the frames are compared.
        canvas.setSpriteState(ball, canvas.stateStopped);
        oddFrame();
        // slot moverHighWater + 1 holds the pipe at the top left of the board
        PinballCanvas.Sprite pipe = canvas.sprites[canvas.moverHighWater + 1];
        assertNotEquals(0xff80ff, Host.pixel(pipe.x + 5, pipe.y + 5));
        canvas.multiplier = 2;
        // With the multiplier at 2, the lit target shows the highlight on an odd frame.
        oddFrame();
        PinballCanvas.Sprite lane = canvas.sprites[canvas.sprite81Index];
        assertEquals(0xff80ff, Host.pixel(lane.x + 5, lane.y + 5));
    }
}
