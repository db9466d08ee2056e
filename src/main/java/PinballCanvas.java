/*
 * Runs a tile-based pinball game: a background thread requests a repaint about every 20 ms, and
 * each paint call advances play by one frame, draws it into an off-screen buffer and copies that
 * to the screen. The table is a grid of 10-pixel cells whose byte codes either pick a per-pixel
 * collision mask or mark a trigger cell. placeSprite stamps these codes while laying out the
 * static pieces, and the ball and two flippers live in a separate mover array. Key events only set
 * held flags that paint reads. start must run first, and the first two frames create the sprite
 * objects and load the images before the title appears.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

public class PinballCanvas extends FullCanvas implements Runnable {

    /**
     * Plays the short tones: playTone1 on flipper kicks and bumper bounces, playTone2 when
     * addScore awards an extra ball.
     */
    private SoundPlayer sound = new SoundPlayer();
    private static final int paddingSmall = 20;

    private static final int paddingMedium = 24;

    private static final int paddingLarge = 36;

    private static final int paddingXLarge = 40;

    private int initialHeight;

    private int screenWidth;
    /**
     * Set by start and cleared by stop or quitGame; run loops only while it is true, and both key
     * handlers ignore input while it is false.
     */
    protected boolean running = false;

    /**
     * The top ball speed. It also sets the size of the images array; sprite and mover type codes
     * index it directly.
     */
    int maxVelocity = 600;
    /**
     * Holds every image by number. A sprite or mover is drawn with images[type], so each type code
     * doubles as its image index. loadImages fills, for example, 61 (ball), 62..65 (flipper
     * poses), 71..118 from the bonus files and 121..149 from the block and pipe files. Slots it
     * skips stay null.
     */
    Image[] images = new Image[maxVelocity + 1];

    /**
     * Replaced with a fresh instance on the first paint frame; randomInt draws from it.
     */
    Random random = new Random();

    /**
     * Read once here and again in the constructor; the back buffer is created once at this size.
     */
    int canvasWidth = getWidth();

    int canvasHeight = getHeight();

    int flashPhase = 0;

    int lastTileHit = 0;

    /**
     * Counts paint calls. Frames 1 and 2 are the startup frames that build objects and load
     * images, and later frames run the title or the game.
     */
    int frameTick = 0;

    int slowTick = 0;

    int cycleTick = 0;

    int blinkTick = 0;

    int pulseTick = 0;

    int spinTick = 0;

    int waveTick = 0;

    int flickerTick = 0;

    int sparkTick = 0;

    int colorTick = 0;

    /**
     * Alternates 1, 2, 1, 2 across frames. It picks which half of each blink effect is shown (exit
     * lights, multiplier highlight) and adds a 0 or 1 pixel offset to a shaking sprite.
     */
    int blinkPhase = 0;

    int spareA;

    int spareB;

    /**
     * 0 means idle. Once it is set positive, paint counts it up, starts the fade at 80 and moves
     * to the next stage at 100.
     */
    int stageIntroTimer = 0;

    /**
     * Set to 1 by startStage. paint counts it up to 35 and then back to 0, showing the ready image
     * and the ball count from 6 and restarting the fade-in until 30.
     */
    int readyTimer = 0;

    /**
     * Set to 1 when the ball comes back to rest in the launch lane. paint takes a ball away on
     * value 1 and restarts play on value 20.
     */
    int ballLostTimer = 0;

    /**
     * 0 means no fade. Once it is set to 1, paint increments it each frame, so the bars closing in
     * from the edges keep growing until startStage resets it.
     */
    int fadeOut = 0;

    /**
     * Counts down from 20 to 0 while paint draws edge bars that shrink as it falls.
     */
    int fadeInTimer = 0;

    /**
     * Counted up from 1 by paint: the game-over image appears after 5, the fade starts at 50 and
     * initGame returns to the title at 60.
     */
    int gameOverTimer = 0;

    /**
     * A second ball-loss sequence. paint counts it up, fades at 50 when more than one ball is
     * left, and at 55 removes a ball and either restarts the current stage or ends the game.
     */
    int lostBallTimer = 0;

    /**
     * Set to 1 by initGame. paint holds it at 100 while the title is shown, and key 1 moves it to
     * 101 to fade out. At 120 stage 1 starts, and startStage sets it back to 0.
     */
    int titleTimer = 0;

    /**
     * Pixel offset of the title's checkered background. paint lowers it by one each title frame
     * and adds 50 once it passes -50, so the 50-pixel pattern scrolls left without gaps.
     */
    int backgroundScroll = 0;

    /**
     * 0 while the title is up and no table is laid out. Values 1 to 4 select a layout in
     * startStage, a background in paint and the exit targets in handleTileEffect.
     */
    int stage = 0;

    int ballsLeft = 0;

    /**
     * Board-pixel position of the screen's top-left corner. paint centres it on the ball and then
     * clamps it to the board rectangle; every draw subtracts it.
     */
    int cameraX;

    int cameraY;
    /**
     * Values for Sprite.state. A mover whose state is below 1 counts as a free slot for
     * allocateMover. The ball moves between launching, flying and stopped, and each flipper
     * between its rest and raised states.
     */
    int stateFlying = 1;
    int stateStopped = 2;
    int stateLaunching = 3;
    int stateSteered = 4;
    int stateLeftFlipper = 5;
    int stateRightFlipper = 6;
    int stateFlipperGuard = 7;
    int stateLeftFlipperRaised = 8;
    int stateRightFlipperRaised = 9;
    int stateBallHolder = 10;
    /**
     * Score the player must pass for an extra ball; it starts at 100000 in initGame and rises by
     * 100000 with each award.
     */
    int nextExtraBallScore;
    /**
     * lastHitIndex, lastHitX and hitFlashTimer drive the shake after checkCollision: the hit
     * sprite's true x is kept in lastHitX while paint nudges the sprite for 10 frames.
     */
    int lastHitIndex;
    int lastHitX;
    int hitFlashTimer;
    /**
     * Becomes 1 in refreshCounters once no drop targets are left. Only the start of stage 1 clears
     * it, so on later stages it stays 1 once set. On stage 2 and later it decides whether the
     * drain guard is raised.
     */
    int levelComplete;
    /**
     * Set to 20 when the ball is fired. paint counts it down and calls refreshCounters when it
     * reaches 1, which can raise the drain guard that the launching state kept lowered.
     */
    int reloadTimer;
    /**
     * bonusTimer starts the stage-exit sequence when set to 1, and nextStage holds the stage it
     * will load; handleTileEffect sets both.
     */
    int bonusTimer;
    int nextStage;
    int extraBallTimer;
    /**
     * Numbers of drop targets, specials, gates and switches still unlit, recounted from sprite
     * types by refreshCounters. A zero count opens the matching exit.
     */
    int dropTargetCount;
    int specialCount;
    int gateCount;
    int switchCount;
    /**
     * Score factor from 1 to 4, set by the multiplier targets and reset to 1 by startStage;
     * addScore applies it to every award.
     */
    int multiplier;
    /**
     * Slots of the sprites placed as types 81, 82 and 83, kept so paint can draw the highlight
     * over the one matching the current multiplier.
     */
    int sprite81Index;
    int sprite82Index;
    int sprite83Index;
    int score;
    /**
     * tileCode is the raw tileMap byte under the ball, which bounceOffSlope also reads to detect
     * bumper cells. lastTileCode is that value at the end of the previous frame, so a trigger
     * fires only when the code under the ball changes.
     */
    int tileCode;
    int lastTileCode;
    /**
     * Mover slots of the two flippers, recorded by allocateMover; paint and hitBall reach the
     * flippers only through these.
     */
    int leftFlipperIndex;
    int rightFlipperIndex;
    /**
     * Ball position copied every frame while it waits to launch. After launch it marks the lane,
     * and a flying ball that comes to rest back near it counts as lost.
     */
    int launchX;
    int launchY;
    /**
     * Ball position at the start of each physics substep. The steered mode returns the ball here
     * when it enters a solid pixel, and bounceOffSlope probes the wall shape around it.
     */
    int safeX;
    int safeY;
    /**
     * Rough speed estimate |dx| + |dy|/2, taken at each substep. bounceOffSlope and hitBall scale
     * it and turn it back into a velocity, capped at maxVelocity.
     */
    int ballSpeed;
    int absDx;
    int absDy;
    /**
     * Direction vectors scaled by 100 for 32 headings, indexed 1..32 clockwise from straight up.
     * Screen y grows downward, so a negative sine means upward.
     */
    byte[] cosTable = new byte[34];
    byte[] sinTable = new byte[34];
    /**
     * Cell size in pixels. tileAt, placeSprite and every tileMap lookup divide pixel coordinates
     * by these, and the 10x10 masks in blockShapes assume the value 10.
     */
    int tileWidth = 10;
    int tileHeight = 10;
    int resetX;
    int resetY;
    /**
     * Mover slot holding the ball, returned by spawnMover when a stage is laid out.
     */
    int ballIndex = 0;
    /**
     * The table occupies board pixels 50..240 across and 50..310 down (190x260). placeSprite and
     * allocateMover add boardLeft to layout coordinates, and paint clamps the camera to this
     * rectangle.
     */
    int boardLeft = 50;
    int boardTop = 50;
    int boardRight = boardLeft + 190;
    int boardBottom = boardTop + 260;
    int boardWidth = boardRight - boardLeft;
    int boardHeight = boardBottom - boardTop;
    /**
     * Ball and flippers, in slots 1..maxMovers. moverHighWater is the highest slot handed out
     * since the stage began, and paint draws every slot up to it.
     */
    int maxMovers = 10;
    int moverHighWater = 0;
    Sprite[] movers = new Sprite[maxMovers + 1];
    /**
     * Static table pieces, in slots 1..maxSprites and filled in placement order. spriteHighWater
     * bounds every scan and the draw loop, so a sprite whose type is set to 0 stays in range and
     * is drawn with images[0].
     */
    int maxSprites = 150;
    int spriteHighWater = 0;
    Sprite[] sprites = new Sprite[maxSprites + 1];
    /**
     * Cell codes indexed [column][row]. 0 is empty, 1..21 select a solid mask in blockShapes, and
     * 51..71 are the same masks marked as bumpers. Values above 100 are flipper or guard cells
     * that tileAt reads as mask code - 100. Negative values are trigger cells holding -type of the
     * piece there; tileAt reports them as empty, so the ball passes through.
     */
    byte[][] tileMap = new byte[101][101];
    /**
     * Per-pixel masks [shape][column][row] with 1-based pixel indexes 1..10, where 1 is solid.
     * Index 0 stays all zero, which is why tile code 0 reads as empty.
     */
    byte[][][] blockShapes = new byte[40][11][11];
    /**
     * Digit images 0 to 9 used to draw the score.
     */
    Image[] digitImages = new Image[12];
    /**
     * Every frame is drawn into this off-screen image and copied to the screen with a single
     * drawImage at the end of paint.
     */
    Image backBuffer;
    Graphics backGraphics;
    private Display display = null;
    Thread gameThread = null;
    int fontHeight;
    Font font = null;
    private Form messageForm = null;
    private StringItem messageItem;
    /**
     * The owning MIDlet, through which quitGame ends the application.
     */
    Pinball60 midlet = null;
    /**
     * Held flags, set by keyPressed and cleared by keyReleased. paint reads key 1 on the title,
     * keys 4 and 6 for the flippers, key 5 to launch, the direction flags for the steered ball,
     * and clearHeld to quit.
     */
    boolean key1Held;
    boolean key2Held;
    boolean key3Held;
    boolean key4Held;
    boolean key5Held;
    boolean key6Held;
    boolean key7Held;
    boolean key8Held;
    boolean key9Held;
    boolean key0Held;
    boolean poundHeld;
    boolean starHeld;
    boolean clearHeld;
    boolean leftHeld;
    boolean rightHeld;
    boolean upHeld;
    boolean downHeld;
    boolean selectHeld;
    boolean leftSoftKeyHeld;
    boolean rightSoftKeyHeld;
    /**
     * run requests repaints only while this is true; start and showNotify set it, and hideNotify
     * clears it.
     */
    boolean repaintEnabled = false;
    /**
     * Text of the last key code keyPressed did not recognise; it is reset to empty on each press.
     */
    String lastUnknownKey = "";

    /**
     * Bounces a heading off a surface, all on the 1..32 scale of the angle tables. The heading is
     * first turned around by 16 steps. Of the two directions normal - 8 and normal + 8, a
     * quarter-turn either side, the one nearer the turned heading becomes the mirror, and the
     * turned heading is reflected across it. Straight down (17) onto a horizontal edge (normal 9)
     * turns into 1, mirror 1, result 1, which is straight up. Heading 13 on the same edge turns
     * into 29, mirror 17, result 5.
     */
    int reflectAngle(int angle, int normal) {
        int mirror = 0;
        angle += 16;
        if (angle > 32)
            angle -= 32;
        // Distances are plain absolute differences, reduced by 32 when above 32. On a tie the
        // second test below picks normal + 8.
        int diffLow = angle - (normal - 8);
        int diffHigh = angle - (normal + 8);
        if (diffLow < 0)
            diffLow = -diffLow;
        if (diffHigh < 0)
            diffHigh = -diffHigh;
        if (diffLow > 32)
            diffLow -= 32;
        if (diffHigh > 32)
            diffHigh -= 32;
        if (diffLow < diffHigh)
            mirror = normal - 8;
        if (diffHigh <= diffLow)
            mirror = normal + 8;
        if (mirror > 32)
            mirror -= 32;
        if (mirror < 1)
            mirror += 32;
        // Reflection across the mirror: result = 2*mirror - angle, wrapped back into 1..32.
        int result = mirror - (angle - mirror);
        if (result < 1)
            result += 32;
        if (result > 32)
            result -= 32;
        return result;
    }

    /**
     * Classifies the wall edge near a point for reflectAngle. It scans pixels in columns
     * left..left+8 and rows top..top+10 through tileAt. At each pixel it takes that pixel's value
     * (0 or 1) and tests three-row patterns of equal and differing pixels to its right. The first
     * match, in column-then-row order, decides the code. Every pattern needs at least one
     * differing pixel, so a uniform area matches nothing and yields 0.
     */
    int matchShape(int left, int top) {
        for (int col = left; col <= left + 8; col++)
            for (int row = top; row <= top + 10; row++) {
                int tile = tileAt(col, row);
                int checkY = row;
                int checkX = col;
                // Code 1: two equal pixels, then two rows where only the first column matches, an
                // edge running straight down.
                if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) == tile) {
                    checkY = row + 1;
                    checkX = col;
                    if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) != tile) {
                        checkY = row + 2;
                        checkX = col;
                        if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) != tile)
                            return 1;
                    }
                }
                checkY = row;
                checkX = col;
                // Code 9: three equal pixels over three differing ones, a horizontal edge.
                if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) == tile && tileAt(checkX + 2, checkY) == tile) {
                    checkY = row + 1;
                    checkX = col;
                    if (tileAt(checkX, checkY) != tile && tileAt(checkX + 1, checkY) != tile && tileAt(checkX + 2, checkY) != tile)
                        return 9;
                }
                // Codes 5 and 13: the boundary moves one column left (5) or right (13) per row, a
                // 45-degree edge.
                checkY = row;
                checkX = col + 2;
                if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) != tile) {
                    checkY = row + 1;
                    checkX = col + 1;
                    if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) != tile) {
                        checkY = row + 2;
                        checkX = col;
                        if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) != tile)
                            return 5;
                    }
                }
                checkY = row;
                checkX = col;
                if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) != tile) {
                    checkY = row + 1;
                    checkX = col + 1;
                    if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) != tile) {
                        checkY = row + 2;
                        checkX = col + 2;
                        if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) != tile)
                            return 13;
                    }
                }
                // Codes 14 and 4: the boundary holds for two rows and then shifts one column, a
                // steep edge.
                checkY = row;
                checkX = col;
                if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) != tile) {
                    checkY = row + 1;
                    checkX = col;
                    if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) != tile) {
                        checkY = row + 2;
                        checkX = col + 1;
                        if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) != tile)
                            return 14;
                    }
                }
                checkY = row;
                checkX = col + 1;
                if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) != tile) {
                    checkY = row + 1;
                    checkX = col + 1;
                    if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) != tile) {
                        checkY = row + 2;
                        checkX = col;
                        if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) != tile)
                            return 4;
                    }
                }
                // Codes 7 and 11: the boundary shifts two columns in one row, a shallow edge.
                checkY = row;
                checkX = col + 1;
                if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) == tile && tileAt(checkX + 2, checkY) != tile) {
                    checkY = row + 1;
                    checkX = col;
                    if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) != tile && tileAt(checkX + 2, checkY) != tile)
                        return 7;
                }
                checkY = row;
                checkX = col;
                if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) != tile && tileAt(checkX + 2, checkY) != tile) {
                    checkY = row + 1;
                    checkX = col + 1;
                    if (tileAt(checkX, checkY) == tile && tileAt(checkX + 1, checkY) == tile && tileAt(checkX + 2, checkY) != tile)
                        return 11;
                }
            }
        return 0;
    }

    /**
     * Turns a vector into the nearest of the 32 table headings. The signs of vx and vy pick a
     * quadrant. A ladder of ratio tests then moves the heading from vertical toward horizontal as
     * |vx| grows against |vy|; later tests overwrite earlier ones, and the last test in each half
     * selects the horizontal heading 9 or 25. For (5, -5), the tests up to absY*6 pass and the /10
     * tests fail (0 against 1), giving 5, the 45-degree up-right heading. For (100, -10) every
     * test passes and the result is 9.
     */
    int angleFromVector(int vx, int vy) {
        int absX = vx;
        int absY = vy;
        int angle;
        if (absX < 0)
            absX = -absX;
        if (absY < 0)
            absY = -absY;
        // A vx of 0 takes the left-hand branch, so a zero vector comes out as 17.
        if (vx > 0) {
            if (vy < 0) {
                angle = 1;
                if (absX * 10 > absY)
                    angle = 2;
                if (absX * 10 > absY * 2)
                    angle = 3;
                if (absX * 10 > absY * 4)
                    angle = 4;
                if (absX * 10 > absY * 6)
                    angle = 5;
                if (absX / 10 > absY / 4)
                    angle = 6;
                if (absX / 10 > absY / 6)
                    angle = 7;
                if (absX / 10 > absY / 8)
                    angle = 8;
            } else {
                angle = 17;
                if (absX * 10 > absY)
                    angle = 16;
                if (absX * 10 > absY * 2)
                    angle = 15;
                if (absX * 10 > absY * 4)
                    angle = 14;
                if (absX * 10 > absY * 6)
                    angle = 13;
                if (absX / 10 > absY / 4)
                    angle = 12;
                if (absX / 10 > absY / 6)
                    angle = 11;
                if (absX / 10 > absY / 8)
                    angle = 10;
            }
            if (absX / 10 > absY / 2)
                angle = 9;
        } else {
            if (vy < 0) {
                angle = 1;
                if (absX * 10 > absY)
                    angle = 32;
                if (absX * 10 > absY * 2)
                    angle = 31;
                if (absX * 10 > absY * 4)
                    angle = 30;
                if (absX * 10 > absY * 6)
                    angle = 29;
                if (absX / 10 > absY / 4)
                    angle = 28;
                if (absX / 10 > absY / 6)
                    angle = 27;
                if (absX / 10 > absY / 8)
                    angle = 26;
            } else {
                angle = 17;
                if (absX * 10 > absY)
                    angle = 18;
                if (absX * 10 > absY * 2)
                    angle = 19;
                if (absX * 10 > absY * 4)
                    angle = 20;
                if (absX * 10 > absY * 6)
                    angle = 21;
                if (absX / 10 > absY / 4)
                    angle = 22;
                if (absX / 10 > absY / 6)
                    angle = 23;
                if (absX / 10 > absY / 8)
                    angle = 24;
            }
            if (absX / 10 > absY / 2)
                angle = 25;
        }
        if (angle < 1)
            angle = randomInt(16) + 1;
        return angle;
    }

    /**
     * Answers whether a board pixel is solid (1) or not (0). The pixel's cell code is folded to a
     * mask number, and the pixel's offset inside the cell picks one entry. Trigger cells (negative
     * codes) read as 0. Codes above 100 lose 100 and codes above 50 lose 50, so flipper and bumper
     * cells collide like plain ones. Example: pixel (125, 213) lies in cell (12, 21) at offset (5,
     * 3); a code of 57 becomes mask 7, and the answer is blockShapes[7][6][4].
     */
    int tileAt(int x, int y) {
        int tileX = x / tileWidth;
        int tileY = y / tileHeight;
        int offsetX = x - tileX * tileWidth;
        int offsetY = y - tileY * tileHeight;
        int shape = tileMap[tileX][tileY];
        if (shape < 0)
            return 0;
        if (shape > 100)
            shape -= 100;
        if (shape > 50)
            shape -= 50;
        return blockShapes[shape][offsetX + 1][offsetY + 1];
    }

    /**
     * Fills the collision masks that placeSprite refers to by number. Mask 1 is a full cell, and
     * 2..5 are the four half cells cut along a diagonal (2 solid lower-left, 3 lower-right, 4
     * upper-left, 5 upper-right). The others are ramps meant to be joined with a neighbouring
     * cell. In 6..9 and 14..17 the edge moves one column every two rows; in 10..13 and 18..21 it
     * moves two columns per row until it meets the cell border. It must run before any collision
     * test, since untouched masks are all empty.
     */
    void buildShapeTables() {
        for (int row = 1; row <= 10; row++) {
            for (int col = 1; col <= 10; col++)
                blockShapes[1][col][row] = 1;
        }
        for (int row = 1; row <= 10; row++) {
            for (int col = 1; col <= row; col++)
                blockShapes[2][col][row] = 1;
        }
        int edge = 10;
        for (int row = 1; row <= 10; row++) {
            for (int col = 10; col >= edge; col--)
                blockShapes[3][col][row] = 1;
            edge--;
        }
        edge = 10;
        for (int row = 1; row <= 10; row++) {
            for (int col = 1; col <= edge; col++)
                blockShapes[4][col][row] = 1;
            edge--;
        }
        for (int row = 1; row <= 10; row++) {
            for (int col = row; col <= 10; col++)
                blockShapes[5][col][row] = 1;
        }
        edge = 1;
        // Rows are filled in pairs, so the edge advances one column per two rows.
        for (int row = 1; row <= 9; row += 2) {
            for (int col = 1; col <= edge; col++) {
                blockShapes[6][col][row] = 1;
                blockShapes[6][col][row + 1] = 1;
            }
            edge++;
        }
        edge = 6;
        for (int row = 1; row <= 9; row += 2) {
            for (int col = 1; col <= edge; col++) {
                blockShapes[7][col][row] = 1;
                blockShapes[7][col][row + 1] = 1;
            }
            edge++;
        }
        edge = 10;
        for (int row = 1; row <= 9; row += 2) {
            for (int col = edge; col <= 10; col++) {
                blockShapes[8][col][row] = 1;
                blockShapes[8][col][row + 1] = 1;
            }
            edge--;
        }
        edge = 6;
        for (int row = 1; row <= 9; row += 2) {
            for (int col = edge; col <= 10; col++) {
                blockShapes[9][col][row] = 1;
                blockShapes[9][col][row + 1] = 1;
            }
            edge--;
        }
        // The width grows by two per row and stops at 10 once it passes 9.
        edge = 2;
        for (int row = 1; row <= 10; row++) {
            for (int col = 1; col <= edge; col++)
                blockShapes[10][col][row] = 1;
            if (edge < 9)
                edge += 2;
        }
        edge = 2;
        for (int row = 6; row <= 10; row++) {
            for (int col = 1; col <= edge; col++)
                blockShapes[11][col][row] = 1;
            if (edge < 9)
                edge += 2;
        }
        edge = 9;
        for (int row = 6; row <= 10; row++) {
            for (int col = edge; col <= 10; col++)
                blockShapes[12][col][row] = 1;
            if (edge > 1)
                edge -= 2;
        }
        edge = 9;
        for (int row = 1; row <= 10; row++) {
            for (int col = edge; col <= 10; col++)
                blockShapes[13][col][row] = 1;
            if (edge > 1)
                edge -= 2;
        }
        edge = 10;
        for (int row = 1; row <= 9; row += 2) {
            for (int col = 1; col <= edge; col++) {
                blockShapes[14][col][row] = 1;
                blockShapes[14][col][row + 1] = 1;
            }
            edge--;
        }
        edge = 5;
        for (int row = 1; row <= 9; row += 2) {
            for (int col = 1; col <= edge; col++) {
                blockShapes[15][col][row] = 1;
                blockShapes[15][col][row + 1] = 1;
            }
            edge--;
        }
        edge = 1;
        for (int row = 1; row <= 9; row += 2) {
            for (int col = edge; col <= 10; col++) {
                blockShapes[16][col][row] = 1;
                blockShapes[16][col][row + 1] = 1;
            }
            edge++;
        }
        edge = 6;
        for (int row = 1; row <= 9; row += 2) {
            for (int col = edge; col <= 10; col++) {
                blockShapes[17][col][row] = 1;
                blockShapes[17][col][row + 1] = 1;
            }
            edge++;
        }
        edge = 10;
        for (int row = 1; row <= 10; row++) {
            for (int col = 1; col <= edge; col++)
                blockShapes[18][col][row] = 1;
            if (row >= 6)
                edge -= 2;
        }
        edge = 10;
        for (int row = 1; row <= 5; row++) {
            for (int col = 1; col <= edge; col++)
                blockShapes[19][col][row] = 1;
            edge -= 2;
        }
        edge = 1;
        for (int row = 1; row <= 5; row++) {
            for (int col = edge; col <= 10; col++)
                blockShapes[20][col][row] = 1;
            edge += 2;
        }
        edge = 1;
        for (int row = 1; row <= 10; row++) {
            for (int col = edge; col <= 10; col++)
                blockShapes[21][col][row] = 1;
            if (row >= 6)
                edge += 2;
        }
    }

    /**
     * Fills the 32 headings in clockwise order starting straight up at index 1; 9 points right, 17
     * down and 25 left. The values are rounded cosines and sines times 100, so each vector has a
     * length of about 100, and callers multiply by a speed and divide by 100.
     */
    void buildAngleTables() {
        cosTable[1] = 0;
        sinTable[1] = -100;
        cosTable[2] = 20;
        sinTable[2] = -95;
        cosTable[3] = 40;
        sinTable[3] = -90;
        cosTable[4] = 55;
        sinTable[4] = -80;
        cosTable[5] = 70;
        sinTable[5] = -70;
        cosTable[6] = 80;
        sinTable[6] = -55;
        cosTable[7] = 90;
        sinTable[7] = -40;
        cosTable[8] = 95;
        sinTable[8] = -20;
        cosTable[9] = 100;
        sinTable[9] = 0;
        cosTable[10] = 95;
        sinTable[10] = 20;
        cosTable[11] = 90;
        sinTable[11] = 40;
        cosTable[12] = 80;
        sinTable[12] = 55;
        cosTable[13] = 70;
        sinTable[13] = 70;
        cosTable[14] = 55;
        sinTable[14] = 80;
        cosTable[15] = 40;
        sinTable[15] = 90;
        cosTable[16] = 20;
        sinTable[16] = 95;
        cosTable[17] = 0;
        sinTable[17] = 100;
        cosTable[18] = -20;
        sinTable[18] = 95;
        cosTable[19] = -40;
        sinTable[19] = 90;
        cosTable[20] = -55;
        sinTable[20] = 80;
        cosTable[21] = -70;
        sinTable[21] = 70;
        cosTable[22] = -80;
        sinTable[22] = 55;
        cosTable[23] = -90;
        sinTable[23] = 40;
        cosTable[24] = -95;
        sinTable[24] = 20;
        cosTable[25] = -100;
        sinTable[25] = 0;
        cosTable[26] = -95;
        sinTable[26] = -20;
        cosTable[27] = -90;
        sinTable[27] = -40;
        cosTable[28] = -80;
        sinTable[28] = -55;
        cosTable[29] = -70;
        sinTable[29] = -70;
        cosTable[30] = -55;
        sinTable[30] = -80;
        cosTable[31] = -40;
        sinTable[31] = -90;
        cosTable[32] = -20;
        sinTable[32] = -95;
    }

    /**
     * Resets the per-stage timers and scoring state, then lays out a table: every mover and sprite
     * slot is freed, the tile map is wiped, and the pieces for stages 1..4 are placed in order.
     * Stage 0, used by initGame, returns after the reset without touching any Sprite object, which
     * lets the constructor call it before paint creates those objects. It ends with
     * refreshCounters so the target counts and drain guard match the new layout.
     */
    void startStage(int newStage) {
        resetX = boardLeft;
        resetY = boardTop;
        stage = newStage;
        multiplier = 1;
        hitFlashTimer = 0;
        lastHitIndex = 0;
        bonusTimer = 0;
        extraBallTimer = 0;
        nextStage = 1;
        if (stage == 1)
            levelComplete = 0;
        multiplier = 1;
        titleTimer = 0;
        gameOverTimer = 0;
        lostBallTimer = 0;
        stageIntroTimer = 0;
        fadeOut = 0;
        // Every stage start opens with a 20-frame fade-in and the ready sequence, and cancels any
        // fade-out in progress.
        fadeInTimer = 20;
        readyTimer = 1;
        // The high-water marks drop to 0 so the scans and draw loops cover only the pieces placed
        // below.
        moverHighWater = 0;
        spriteHighWater = 0;
        if (stage <= 0)
            return;
        // Freeing every mover lets allocateMover hand out slots from 1 again, and setting every
        // sprite type to 0 lets placeSprite refill slots in order.
        for (int i = 1; i <= maxMovers; i++)
            clearSprite(movers[i]);
        for (int i = 1; i <= maxSprites; i++)
            sprites[i].type = 0;
        for (int col = 0; col <= 100; col++) {
            for (int row = 0; row <= 100; row++)
                tileMap[col][row] = 0;
        }
        // Layout coordinates are table-relative pixels, 0..180 across and 0..250 down, which
        // placeSprite shifts onto the board. Pieces are drawn in placement order, and a later
        // piece overwrites any tileMap cells an earlier one wrote, so the order of these calls
        // matters where pieces overlap.
        if (stage == 1) {
            placeSprite(170, 80, 111);
            placeSprite(10, 100, 113);
            // The ball is spawned first, into the freshly cleared slot 1, and its slot is kept in
            // ballIndex for all ball handling.
            ballIndex = spawnMover(95, 246, stateLaunching, 61);
            placeSprite(0, 0, 121);
            placeSprite(20, 0, 142);
            placeSprite(10, 10, 112);
            placeSprite(10, 0, 122);
            placeSprite(40, 0, 122);
            placeSprite(80, 0, 143);
            placeSprite(70, 0, 122);
            placeSprite(110, 0, 78);
            placeSprite(100, 0, 122);
            placeSprite(130, 0, 122);
            placeSprite(160, 0, 122);
            placeSprite(180, 0, 121);
            placeSprite(0, 20, 142);
            placeSprite(0, 10, 124);
            placeSprite(0, 40, 124);
            placeSprite(0, 70, 124);
            placeSprite(0, 100, 124);
            placeSprite(0, 130, 124);
            placeSprite(0, 160, 124);
            placeSprite(0, 190, 124);
            placeSprite(0, 220, 124);
            placeSprite(180, 10, 124);
            placeSprite(170, 100, 149);
            placeSprite(180, 70, 124);
            placeSprite(180, 100, 124);
            placeSprite(180, 130, 124);
            placeSprite(180, 160, 124);
            placeSprite(180, 190, 124);
            placeSprite(180, 220, 124);
            placeSprite(0, 250, 121);
            placeSprite(10, 250, 122);
            placeSprite(70, 240, 126);
            placeSprite(40, 250, 122);
            placeSprite(70, 250, 122);
            placeSprite(140, 220, 128);
            placeSprite(120, 230, 128);
            placeSprite(100, 240, 128);
            placeSprite(100, 250, 122);
            placeSprite(130, 250, 122);
            placeSprite(160, 250, 122);
            placeSprite(180, 250, 121);
            placeSprite(10, 40, 142);
            placeSprite(20, 90, 143);
            placeSprite(120, 30, 78);
            placeSprite(100, 30, 144);
            placeSprite(140, 70, 143);
            placeSprite(40, 150, 131);
            placeSprite(20, 140, 124);
            placeSprite(130, 150, 132);
            placeSprite(160, 140, 124);
            placeSprite(140, 170, 134);
            placeSprite(120, 200, 128);
            placeSprite(50, 200, 126);
            // These spawns record leftFlipperIndex and rightFlipperIndex, which paint uses from
            // the first game frame.
            spawnMover(70, 210, stateLeftFlipper, 62);
            spawnMover(100, 210, stateRightFlipper, 63);
            placeSprite(50, 230, 126);
            placeSprite(160, 210, 128);
            placeSprite(30, 220, 126);
            placeSprite(10, 210, 126);
            placeSprite(150, 50, 71);
            placeSprite(160, 50, 72);
            placeSprite(170, 50, 73);
            placeSprite(90, 100, 102);
            placeSprite(70, 110, 102);
            placeSprite(110, 90, 102);
            placeSprite(90, 130, 82);
            placeSprite(110, 140, 83);
            placeSprite(70, 140, 81);
            placeSprite(90, 220, 77);
            placeSprite(50, 100, 95);
            placeSprite(40, 110, 95);
            placeSprite(30, 120, 95);
            placeSprite(40, 10, 93);
            placeSprite(50, 10, 93);
            placeSprite(60, 10, 93);
            placeSprite(90, 40, 91);
            placeSprite(100, 50, 91);
            placeSprite(110, 60, 91);
            placeSprite(60, 30, 102);
            placeSprite(40, 40, 102);
            placeSprite(70, 230, 126);
            placeSprite(50, 220, 126);
            placeSprite(30, 210, 126);
            placeSprite(10, 200, 126);
            placeSprite(100, 230, 128);
            placeSprite(120, 220, 128);
            placeSprite(140, 210, 128);
            placeSprite(160, 200, 128);
            placeSprite(180, 40, 124);
            placeSprite(150, 20, 78);
            placeSprite(10, 180, 126);
            placeSprite(30, 190, 126);
            placeSprite(150, 120, 102);
        }

        // Stages 2 to 4 are laid out inside a try block, so an exception part-way leaves the
        // pieces placed so far and prints a message.
        try {
            if (stage == 2) {
                placeSprite(110, 0, 143);
                placeSprite(170, 80, 111);
                ballIndex = spawnMover(95, 246, stateLaunching, 61);
                placeSprite(0, 0, 121);
                placeSprite(0, 20, 141);
                placeSprite(10, 0, 141);
                placeSprite(10, 0, 122);
                placeSprite(40, 0, 122);
                placeSprite(70, 0, 144);
                placeSprite(70, 0, 122);
                placeSprite(100, 0, 122);
                placeSprite(140, 0, 144);
                placeSprite(130, 0, 122);
                placeSprite(160, 0, 122);
                placeSprite(180, 0, 121);
                placeSprite(0, 10, 124);
                placeSprite(0, 50, 144);
                placeSprite(0, 40, 124);
                placeSprite(0, 70, 124);
                placeSprite(0, 100, 124);
                placeSprite(0, 130, 124);
                placeSprite(0, 160, 124);
                placeSprite(0, 190, 124);
                placeSprite(0, 220, 124);
                placeSprite(170, 20, 113);
                placeSprite(180, 10, 124);
                placeSprite(180, 70, 124);
                placeSprite(170, 100, 149);
                placeSprite(180, 100, 124);
                placeSprite(180, 130, 124);
                placeSprite(180, 160, 124);
                placeSprite(180, 190, 124);
                placeSprite(180, 220, 124);
                placeSprite(0, 250, 121);
                placeSprite(10, 250, 122);
                placeSprite(70, 240, 126);
                placeSprite(40, 250, 122);
                placeSprite(70, 250, 122);
                placeSprite(140, 220, 128);
                placeSprite(120, 230, 128);
                placeSprite(100, 240, 128);
                placeSprite(100, 250, 122);
                placeSprite(130, 250, 122);
                placeSprite(160, 250, 122);
                placeSprite(180, 250, 121);
                placeSprite(20, 90, 143);
                placeSprite(110, 40, 79);
                placeSprite(130, 150, 132);
                placeSprite(160, 140, 124);
                placeSprite(140, 170, 134);
                placeSprite(120, 200, 128);
                placeSprite(50, 200, 126);
                spawnMover(70, 210, stateLeftFlipper, 62);
                spawnMover(100, 210, stateRightFlipper, 63);
                placeSprite(50, 230, 126);
                placeSprite(160, 210, 128);
                placeSprite(30, 220, 126);
                placeSprite(10, 210, 126);
                placeSprite(30, 10, 71);
                placeSprite(50, 20, 72);
                placeSprite(130, 130, 73);
                placeSprite(100, 130, 102);
                placeSprite(110, 150, 102);
                placeSprite(90, 190, 82);
                placeSprite(110, 180, 83);
                placeSprite(70, 180, 81);
                placeSprite(90, 220, 77);
                placeSprite(50, 100, 95);
                placeSprite(90, 95, 95);
                placeSprite(30, 120, 95);
                placeSprite(80, 90, 91);
                placeSprite(40, 110, 91);
                placeSprite(100, 100, 91);
                placeSprite(70, 230, 126);
                placeSprite(50, 220, 126);
                placeSprite(30, 210, 126);
                placeSprite(10, 200, 126);
                placeSprite(100, 230, 128);
                placeSprite(120, 220, 128);
                placeSprite(140, 210, 128);
                placeSprite(160, 200, 128);
                placeSprite(180, 40, 124);
                placeSprite(140, 40, 149);
                placeSprite(10, 180, 126);
                placeSprite(30, 190, 126);
                placeSprite(80, 40, 79);
                placeSprite(40, 40, 145);
                placeSprite(40, 150, 131);
                placeSprite(150, 80, 149);
                placeSprite(60, 60, 118);
                placeSprite(80, 70, 118);
                placeSprite(100, 80, 118);
                placeSprite(120, 90, 118);
                placeSprite(60, 70, 118);
                placeSprite(120, 100, 118);
                placeSprite(100, 90, 118);
                placeSprite(80, 80, 118);
            }

            if (stage == 3) {
                ballIndex = spawnMover(95, 246, stateLaunching, 61);
                placeSprite(0, 0, 121);
                placeSprite(0, 20, 141);
                placeSprite(10, 0, 141);
                placeSprite(10, 0, 122);
                placeSprite(40, 0, 122);
                placeSprite(70, 0, 122);
                placeSprite(100, 0, 122);
                placeSprite(140, 0, 144);
                placeSprite(130, 0, 122);
                placeSprite(160, 0, 122);
                placeSprite(180, 0, 121);
                placeSprite(0, 10, 124);
                placeSprite(0, 40, 124);
                placeSprite(0, 90, 79);
                placeSprite(0, 70, 124);
                placeSprite(0, 100, 124);
                placeSprite(0, 130, 124);
                placeSprite(0, 160, 124);
                placeSprite(0, 190, 124);
                placeSprite(0, 220, 124);
                placeSprite(170, 10, 113);
                placeSprite(180, 10, 124);
                placeSprite(170, 100, 79);
                placeSprite(180, 70, 124);
                placeSprite(180, 100, 124);
                placeSprite(180, 130, 124);
                placeSprite(180, 160, 124);
                placeSprite(180, 190, 124);
                placeSprite(180, 220, 124);
                placeSprite(0, 250, 121);
                placeSprite(10, 250, 122);
                placeSprite(70, 240, 126);
                placeSprite(40, 250, 122);
                placeSprite(70, 250, 122);
                placeSprite(140, 220, 128);
                placeSprite(120, 230, 128);
                placeSprite(100, 240, 128);
                placeSprite(100, 250, 122);
                placeSprite(130, 250, 122);
                placeSprite(160, 250, 122);
                placeSprite(180, 250, 121);
                placeSprite(130, 150, 132);
                placeSprite(160, 140, 124);
                placeSprite(140, 170, 134);
                placeSprite(120, 200, 128);
                placeSprite(50, 200, 126);
                spawnMover(70, 210, stateLeftFlipper, 62);
                spawnMover(100, 210, stateRightFlipper, 63);
                placeSprite(50, 230, 126);
                placeSprite(160, 210, 128);
                placeSprite(30, 220, 126);
                placeSprite(10, 210, 126);
                placeSprite(70, 30, 71);
                placeSprite(90, 20, 72);
                placeSprite(70, 140, 102);
                placeSprite(110, 140, 102);
                placeSprite(90, 190, 82);
                placeSprite(110, 180, 83);
                placeSprite(70, 180, 81);
                placeSprite(90, 220, 77);
                placeSprite(70, 230, 126);
                placeSprite(50, 220, 126);
                placeSprite(30, 210, 126);
                placeSprite(10, 200, 126);
                placeSprite(100, 230, 128);
                placeSprite(120, 220, 128);
                placeSprite(140, 210, 128);
                placeSprite(160, 200, 128);
                placeSprite(180, 40, 124);
                placeSprite(130, 20, 149);
                placeSprite(10, 180, 126);
                placeSprite(30, 190, 126);
                placeSprite(110, 60, 79);
                placeSprite(40, 150, 131);
                placeSprite(110, 10, 73);
                placeSprite(30, 10, 79);
                placeSprite(90, 140, 102);
                placeSprite(50, 50, 144);
                placeSprite(60, 90, 121);
                placeSprite(80, 60, 79);
                placeSprite(150, 80, 142);
                placeSprite(120, 100, 118);
                placeSprite(90, 100, 118);
                placeSprite(60, 100, 118);
                placeSprite(80, 100, 121);
                placeSprite(110, 100, 121);
                placeSprite(130, 90, 121);
                placeSprite(70, 90, 118);
                placeSprite(110, 90, 118);
                placeSprite(90, 90, 118);
            }
            if (stage == 4) {
                ballIndex = spawnMover(95, 246, stateLaunching, 61);
                placeSprite(0, 0, 121);
                placeSprite(10, 10, 112);
                placeSprite(10, 0, 122);
                placeSprite(40, 0, 122);
                placeSprite(70, 0, 122);
                placeSprite(100, 0, 122);
                placeSprite(140, 0, 144);
                placeSprite(130, 0, 122);
                placeSprite(160, 0, 122);
                placeSprite(180, 0, 121);
                placeSprite(0, 10, 124);
                placeSprite(0, 40, 124);
                placeSprite(0, 90, 79);
                placeSprite(0, 70, 124);
                placeSprite(0, 100, 124);
                placeSprite(0, 130, 124);
                placeSprite(0, 160, 124);
                placeSprite(0, 190, 124);
                placeSprite(0, 220, 124);
                placeSprite(170, 10, 113);
                placeSprite(180, 10, 124);
                placeSprite(180, 70, 124);
                placeSprite(170, 100, 149);
                placeSprite(180, 100, 124);
                placeSprite(180, 130, 124);
                placeSprite(180, 160, 124);
                placeSprite(180, 190, 124);
                placeSprite(180, 220, 124);
                placeSprite(0, 250, 121);
                placeSprite(10, 250, 122);
                placeSprite(70, 240, 126);
                placeSprite(40, 250, 122);
                placeSprite(70, 250, 122);
                placeSprite(140, 220, 128);
                placeSprite(120, 230, 128);
                placeSprite(100, 240, 128);
                placeSprite(100, 250, 122);
                placeSprite(130, 250, 122);
                placeSprite(160, 250, 122);
                placeSprite(180, 250, 121);
                placeSprite(110, 20, 79);
                placeSprite(130, 150, 132);
                placeSprite(160, 140, 124);
                placeSprite(140, 170, 134);
                placeSprite(120, 200, 128);
                placeSprite(50, 200, 126);
                spawnMover(70, 210, stateLeftFlipper, 62);
                spawnMover(100, 210, stateRightFlipper, 63);
                placeSprite(50, 230, 126);
                placeSprite(160, 210, 128);
                placeSprite(30, 220, 126);
                placeSprite(10, 210, 126);
                placeSprite(30, 40, 71);
                placeSprite(50, 30, 72);
                placeSprite(70, 150, 102);
                placeSprite(110, 150, 102);
                placeSprite(90, 190, 82);
                placeSprite(110, 180, 83);
                placeSprite(70, 180, 81);
                placeSprite(90, 220, 77);
                placeSprite(70, 230, 126);
                placeSprite(50, 220, 126);
                placeSprite(30, 210, 126);
                placeSprite(10, 200, 126);
                placeSprite(100, 230, 128);
                placeSprite(120, 220, 128);
                placeSprite(140, 210, 128);
                placeSprite(160, 200, 128);
                placeSprite(180, 40, 124);
                placeSprite(140, 40, 149);
                placeSprite(10, 180, 126);
                placeSprite(30, 190, 126);
                placeSprite(90, 40, 79);
                placeSprite(40, 150, 131);
                placeSprite(20, 10, 124);
                placeSprite(120, 60, 79);
                placeSprite(70, 20, 73);
                placeSprite(90, 20, 149);
                placeSprite(100, 80, 79);
                placeSprite(90, 160, 102);
                placeSprite(50, 50, 144);
                placeSprite(60, 90, 121);
                placeSprite(70, 130, 118);
                placeSprite(60, 120, 118);
                placeSprite(70, 110, 118);
                placeSprite(50, 110, 118);
                placeSprite(100, 140, 118);
                placeSprite(100, 120, 118);
                placeSprite(110, 110, 118);
                placeSprite(110, 130, 118);
                placeSprite(80, 120, 118);
                placeSprite(120, 120, 118);
                placeSprite(130, 110, 118);
                placeSprite(40, 100, 118);
                placeSprite(140, 100, 118);
                placeSprite(80, 140, 118);
                placeSprite(90, 150, 118);
            }
        } catch (Exception e) {
            System.out.println("error in initstage");
        }
        refreshCounters();
        resetX = 0;
        resetY = 0;
    }

    /**
     * Shows (1) or hides (0) the guard between the flippers, every sprite first placed as type 77.
     * Enabled means sprite type 121 and tile code 101; disabled means type 0 and an empty cell.
     */
    void setDrainGuard(int enabled) {
        for (int i = 1; i <= spriteHighWater; i++)
            if (sprites[i].originalType == 77) {
                sprites[i].type = (short) (enabled * 121);
                // Code 101 reads as a full solid cell. Because it exceeds 100, paint sends a ball
                // that touches it through hitBall, which kicks it as a flipper would.
                tileMap[sprites[i].x / tileWidth][sprites[i].y / tileHeight] = (byte) (enabled * 101);
            }
    }

    /**
     * Allocates a mover and sets its image type. Returns the slot, or 0 when every slot is busy,
     * in which case slot 0 receives the type.
     */
    int spawnMover(int x, int y, int state, int type) {
        int slot = allocateMover(x, y, state);
        movers[slot].type = (short) type;
        return slot;
    }

    /**
     * Takes the first mover slot whose state is below 1, moves it onto the board by adding
     * boardLeft to both coordinates, and gives it the requested state with zero velocity through
     * setSpriteState. Flipper states also record the slot in leftFlipperIndex or
     * rightFlipperIndex, and moverHighWater grows to cover the slot so paint draws it.
     */
    int allocateMover(int x, int y, int state) {
        int boardX = x + boardLeft;
        int boardY = y + boardLeft;
        for (int slot = 1; slot <= maxMovers; slot++) {
            if (movers[slot].state < 1) {
                movers[slot].x = (short) boardX;
                movers[slot].y = (short) boardY;
                // paint subtracts offsetX and offsetY when drawing, so the launching ball's image
                // is drawn 5 pixels up and left of the point used for collisions.
                if (state == stateLaunching) {
                    movers[slot].offsetX = 5;
                    movers[slot].offsetY = 5;
                }
                if (state == stateLeftFlipper)
                    leftFlipperIndex = slot;
                if (state == stateRightFlipper)
                    rightFlipperIndex = slot;
                setSpriteState(movers[slot], state);
                if (slot >= moverHighWater)
                    moverHighWater = slot;
                return slot;
            }
        }
        return 0;
    }

    /**
     * Builds a direction vector of fixed size from a delta. hitBall then multiplies the result by
     * a speed and divides by 100. Example: a delta of (20, -20) becomes (100, -100) with an
     * average of 100; one 0.9 pass gives (90, -90), average 90, and it stops. A zero delta stays
     * (0, 0) through all 100 passes.
     */
    void setVelocity(int deltaX, int deltaY, Sprite sprite) {
        int absX = sprite.dx = deltaX * 5;
        int absY = sprite.dy = deltaY * 5;
        if (absX < 0)
            absX = -absX;
        if (absY < 0)
            absY = -absY;
        // rescale the velocity in steps until its average magnitude lies between 80 and 90
        for (int step = 1; step <= 100; step++) {
            // absX and absY track the magnitudes separately, so the signs in sprite.dx and
            // sprite.dy survive the scaling; integer division rounds each pass toward zero.
            int speed = (absX + absY) / 2;
            if (speed > 90) {
                absX = absX * 90 / 100;
                absY = absY * 90 / 100;
                sprite.dx *= 90;
                sprite.dx /= 100;
                sprite.dy *= 90;
                sprite.dy /= 100;
            } else {
                if (speed >= 80) {
                    System.out.println("timexxx=" + frameTick + " mx=" + sprite.dx + " my=" + sprite.dy + " speed=" + speed);
                    return;
                }
                absX = absX * 110 / 100;
                absY = absY * 110 / 100;
                sprite.dx *= 110;
                sprite.dx /= 100;
                sprite.dy *= 110;
                sprite.dy /= 100;
            }
        }
    }

    /**
     * Backs a sprite out of a wall by subtracting (stepX, stepY) one pixel at a time, for at most
     * tileWidth steps, stopping at the first empty pixel. Callers pass the direction of travel, so
     * the sprite retreats along the path it came. If every step stays solid, it is left 10 pixels
     * back and still inside.
     */
    void moveOutOfTile(Sprite sprite, int stepX, int stepY) {
        for (int step = 1; step <= tileWidth; step++) {
            sprite.x -= stepX;
            sprite.y -= stepY;
            if (tileAt(sprite.x, sprite.y) <= 0)
                return;
        }
    }

    /**
     * Returns the lowest sprite slot whose top-left corner lies in the given cell, or 0 if none.
     * Only a piece's origin cell matches, not the other cells it covers in tileMap.
     */
    int findSpriteAt(int tileX, int tileY) {
        for (int i = 1; i <= spriteHighWater; i++) {
            if (sprites[i].x / tileWidth == tileX && sprites[i].y / tileHeight == tileY)
                return i;
        }
        return 0;
    }

    /**
     * Adds points times the multiplier, and awards at most one extra ball per call, when the new
     * score is strictly above the threshold; the threshold then moves up 100000. Example: at 99950
     * with multiplier 2, a 100-point hit gives 100150, an extra ball and a new threshold of
     * 200000.
     */
    void addScore(int points) {
        score += points * multiplier;
        if (score > nextExtraBallScore) {
            sound.playTone2();
            extraBallTimer = 1;
            ballsLeft++;
            nextExtraBallScore += 100000;
        }
    }

    /**
     * Recounts unlit targets from the sprites' current types. A lit switch, gate or special has
     * moved on to type 92, 94 or 96, and a cleared drop target to type 0, so none of those count.
     * It is called when a stage is laid out, after each target hit and when the launch reload
     * ends.
     */
    void refreshCounters() {
        specialCount = 0;
        gateCount = 0;
        switchCount = 0;
        dropTargetCount = 0;
        for (int i = 1; i <= spriteHighWater; i++) {
            if (sprites[i].type == 91)
                switchCount++;
            if (sprites[i].type == 93)
                gateCount++;
            if (sprites[i].type == 95)
                specialCount++;
            if (sprites[i].type >= 71 && sprites[i].type <= 73)
                dropTargetCount++;
        }
        // With no drop targets left the stage is marked complete; nothing here sets it back to 0.
        if (dropTargetCount <= 0)
            levelComplete = 1;
        int enabled = 0;
        // The drain guard rises only on stage 2 or later, and only after the drop targets are
        // cleared.
        if (stage > 1)
            enabled = levelComplete;
        setDrainGuard(enabled);
    }

    /**
     * Finds sprites whose hit box contains the ball and starts the shake on them. The box is 10x10
     * from the sprite's corner, widened by type: 20x20 for 101..103, 30x10 for 104 and 105, 24x44
     * for 131 and 132, 24x14 for 118 and 30x30 for 78. Edges are exclusive. A brick (type 118) is
     * removed and scores 100, and types 131 and 132 end the scan. Otherwise scanning continues, so
     * the last overlapping sprite is the one that shakes.
     */
    void checkCollision(int ballX, int ballY) {
        for (int i = 1; i <= spriteHighWater; i++) {
            int left = sprites[i].x;
            int top = sprites[i].y;
            int right = sprites[i].x + 10;
            int bottom = sprites[i].y + 10;
            if (sprites[i].type == 78) {
                left -= 5;
                top -= 5;
                right += 15;
                bottom += 15;
            }
            if (sprites[i].type >= 101 && sprites[i].type <= 103) {
                right += 10;
                bottom += 10;
            }
            if (sprites[i].type == 104 || sprites[i].type == 105)
                right += 20;
            if (sprites[i].type == 131 || sprites[i].type == 132) {
                left -= 2;
                top -= 2;
                right += 12;
                bottom += 32;
            }
            if (sprites[i].type == 118) {
                left -= 2;
                top -= 2;
                right += 12;
                bottom += 2;
            }
            if (ballX > left && ballX < right && ballY > top && ballY < bottom) {
                // Puts the previously shaking sprite back at its true x before switching, since
                // paint may have left it a pixel off. lastHitX is read only after that restore, so
                // a sprite hit twice keeps its true position.
                sprites[lastHitIndex].x = (short) lastHitX;
                lastHitIndex = i;
                hitFlashTimer = 10;
                lastHitX = sprites[i].x;
                if (sprites[i].type == 118) {
                    // A brick covers two cells side by side; both are emptied so the ball can
                    // pass.
                    tileMap[sprites[i].x / tileWidth][sprites[i].y / tileHeight] = 0;
                    tileMap[sprites[i].x / tileWidth + 1][sprites[i].y / tileHeight] = 0;
                    sprites[i].type = 0;
                    addScore(100);
                    return;
                }
                if (sprites[i].type == 131 || sprites[i].type == 132)
                    return;
            }
        }
    }

    /**
     * Applies the trigger under the ball when paint sees it enter a new negative cell code. It
     * first runs checkCollision at the ball so an overlapped piece shakes, then reacts by code.
     * Multiplier targets set the multiplier. Switches, gates, specials and drop targets light up
     * or disappear, followed by a recount. Codes -101..-103 score, and exit codes -111..-113 start
     * the bonus sequence toward stage 2, 3 or 4 once their count is zero. paint compares codes,
     * not cells, so moving between the four cells of one 2x2 target does not fire again.
     */
    void handleTileEffect(int tileX, int tileY) {
        checkCollision(movers[ballIndex].x, movers[ballIndex].y);
        byte code = tileMap[tileX][tileY];
        // Entering a multiplier target sets that value even when the current multiplier is higher.
        if (code == -81)
            multiplier = 2;
        if (code == -82)
            multiplier = 3;
        if (code == -83)
            multiplier = 4;
        if (code <= -91 && code >= -96 || code <= -71 && code >= -73) {
            // The sprite whose corner is in this cell. The cell keeps its negative code after
            // lighting, so re-entering a lit target matches none of the type tests below and only
            // recounts.
            int index = findSpriteAt(tileX, tileY);
            if (sprites[index].type == 91)
                sprites[index].type = 92;
            if (sprites[index].type == 93)
                sprites[index].type = 94;
            if (sprites[index].type == 95)
                sprites[index].type = 96;
            // A drop target ends as type 0, so it draws as images[0] and drops out of
            // dropTargetCount.
            if (sprites[index].type >= 71 && sprites[index].type <= 73) {
                sprites[index].type += 3;
                sprites[index].type = 0;
            }
            refreshCounters();
        }
        if (code == -101)
            addScore(100);
        if (code == -102)
            addScore(200);
        if (code == -103)
            addScore(300);
        // Each exit opens only once its matching count reaches zero; bonusTimer then runs the
        // transition in paint.
        if (code == -111 && switchCount <= 0) {
            bonusTimer = 1;
            nextStage = 2;
        }
        if (code == -112 && gateCount <= 0) {
            bonusTimer = 1;
            nextStage = 3;
        }
        if (code == -113 && specialCount <= 0) {
            bonusTimer = 1;
            nextStage = 4;
        }
    }

    /**
     * Takes the next free sprite slot (type below 1), places a piece at layout position (x, y)
     * shifted by boardLeft on both axes, and stamps its footprint into tileMap. Trigger pieces
     * (71..73, 78, 79, 81..83, 91..96, 101..105, 111..116) write -type, so the ball passes through
     * and handleTileEffect can react. Walls and ramps write positive mask numbers, and 131 and 132
     * use the bumper range. The type is also kept in originalType for the blink and guard logic,
     * and spriteHighWater grows to cover the slot.
     */
    int placeSprite(int x, int y, int type) {
        int boardX = x + boardLeft;
        int boardY = y + boardLeft;
        // Cells are computed once from the shifted position; multi-cell footprints extend right
        // and down from this cell.
        int tileX = boardX / tileWidth;
        int tileY = boardY / tileHeight;
        for (int slot = 1; slot <= slot; slot++) {
            if (sprites[slot].type < 1) {
                sprites[slot].x = (short) boardX;
                sprites[slot].y = (short) boardY;
                sprites[slot].type = (short) type;
                sprites[slot].originalType = (short) type;
                if (type >= 71 && type <= 73)
                    tileMap[tileX][tileY] = (byte) -type;
                if (type >= 81 && type <= 83) {
                    tileMap[tileX][tileY] = (byte) -type;
                    tileMap[tileX + 1][tileY] = (byte) -type;
                    tileMap[tileX][tileY + 1] = (byte) -type;
                    tileMap[tileX + 1][tileY + 1] = (byte) -type;
                }
                if (type >= 91 && type <= 96)
                    tileMap[tileX][tileY] = (byte) -type;
                if (type >= 101 && type <= 103) {
                    tileMap[tileX][tileY] = (byte) -type;
                    tileMap[tileX + 1][tileY] = (byte) -type;
                    tileMap[tileX][tileY + 1] = (byte) -type;
                    tileMap[tileX + 1][tileY + 1] = (byte) -type;
                }
                if (type >= 104 && type <= 105)
                    for (int offset = 0; offset <= 2; offset++)
                        tileMap[tileX + offset][tileY] = (byte) -type;
                if (type >= 111 && type <= 116)
                    tileMap[tileX][tileY] = (byte) -type;
                if (type == 78 || type == 79) {
                    tileMap[tileX][tileY] = (byte) -type;
                    tileMap[tileX + 1][tileY] = (byte) -type;
                    tileMap[tileX][tileY + 1] = (byte) -type;
                    tileMap[tileX + 1][tileY + 1] = (byte) -type;
                }
                if (type == 121)
                    tileMap[tileX][tileY] = 1;
                if (type == 122 || type == 123)
                    for (int offset = 0; offset <= 2; offset++)
                        tileMap[tileX + offset][tileY] = 1;
                if (type == 124 || type == 125)
                    for (int offset = 0; offset <= 2; offset++)
                        tileMap[tileX][tileY + offset] = 1;
                // Types 126..129, 133, 134 and 141..149 build slopes and corners by placing the
                // ramp masks from buildShapeTables in neighbouring cells.
                if (type == 126 || type == 127) {
                    tileMap[tileX][tileY] = 10;
                    tileMap[tileX + 1][tileY] = 11;
                    tileMap[tileX][tileY + 1] = 20;
                    tileMap[tileX + 1][tileY + 1] = 21;
                }
                if (type == 128 || type == 129) {
                    tileMap[tileX][tileY] = 12;
                    tileMap[tileX + 1][tileY] = 13;
                    tileMap[tileX][tileY + 1] = 18;
                    tileMap[tileX + 1][tileY + 1] = 19;
                }
                // Codes 51..71 are bumper cells. tileAt folds them back to shapes 1..21, and
                // bounceOffSlope boosts the ball off them.
                if (type == 131) {
                    tileMap[tileX][tileY] = 56;
                    tileMap[tileX][tileY + 1] = 57;
                    tileMap[tileX][tileY + 2] = 51;
                    tileMap[tileX + 1][tileY + 2] = 56;
                    tileMap[tileX][tileY + 3] = 71;
                    tileMap[tileX + 1][tileY + 3] = 57;
                }
                if (type == 132) {
                    tileMap[tileX + 1][tileY] = 58;
                    tileMap[tileX + 1][tileY + 1] = 59;
                    tileMap[tileX][tileY + 2] = 58;
                    tileMap[tileX + 1][tileY + 2] = 51;
                    tileMap[tileX][tileY + 3] = 59;
                    tileMap[tileX + 1][tileY + 3] = 68;
                }
                if (type == 133) {
                    tileMap[tileX][tileY] = 1;
                    tileMap[tileX][tileY + 1] = 1;
                    tileMap[tileX][tileY + 2] = 21;
                    tileMap[tileX + 1][tileY + 2] = 10;
                    tileMap[tileX + 2][tileY + 2] = 11;
                    tileMap[tileX + 1][tileY + 3] = 20;
                    tileMap[tileX + 2][tileY + 3] = 21;
                }
                if (type == 134) {
                    tileMap[tileX + 2][tileY] = 1;
                    tileMap[tileX + 2][tileY + 1] = 1;
                    tileMap[tileX][tileY + 2] = 12;
                    tileMap[tileX + 1][tileY + 2] = 13;
                    tileMap[tileX + 2][tileY + 2] = 18;
                    tileMap[tileX][tileY + 3] = 18;
                    tileMap[tileX + 1][tileY + 3] = 19;
                }
                if (type == 141) {
                    tileMap[tileX][tileY] = 8;
                    tileMap[tileX + 1][tileY] = 14;
                    tileMap[tileX][tileY + 1] = 9;
                    tileMap[tileX + 1][tileY + 1] = 15;
                }
                if (type == 142) {
                    tileMap[tileX][tileY] = 16;
                    tileMap[tileX + 1][tileY] = 6;
                    tileMap[tileX][tileY + 1] = 17;
                    tileMap[tileX + 1][tileY + 1] = 7;
                }
                if (type == 143) {
                    tileMap[tileX + 1][tileY] = 3;
                    tileMap[tileX + 2][tileY] = 2;
                    tileMap[tileX][tileY + 1] = 3;
                    tileMap[tileX + 1][tileY + 1] = 1;
                    tileMap[tileX + 2][tileY + 1] = 4;
                    tileMap[tileX][tileY + 2] = 5;
                    tileMap[tileX + 1][tileY + 2] = 4;
                }
                if (type == 144) {
                    tileMap[tileX][tileY] = 3;
                    tileMap[tileX + 1][tileY] = 2;
                    tileMap[tileX][tileY + 1] = 5;
                    tileMap[tileX + 1][tileY + 1] = 1;
                    tileMap[tileX + 2][tileY + 1] = 2;
                    tileMap[tileX + 1][tileY + 2] = 5;
                    tileMap[tileX + 2][tileY + 2] = 4;
                }
                if (type == 145) {
                    tileMap[tileX][tileY] = 12;
                    tileMap[tileX + 1][tileY] = 13;
                    tileMap[tileX][tileY + 1] = 18;
                    tileMap[tileX + 1][tileY + 1] = 19;
                }
                if (type == 146) {
                    tileMap[tileX][tileY] = 10;
                    tileMap[tileX + 1][tileY] = 11;
                    tileMap[tileX][tileY + 1] = 20;
                    tileMap[tileX + 1][tileY + 1] = 21;
                }
                if (type == 149) {
                    tileMap[tileX][tileY] = 3;
                    tileMap[tileX + 1][tileY] = 2;
                    tileMap[tileX][tileY + 1] = 5;
                    tileMap[tileX + 1][tileY + 1] = 4;
                }
                if (type == 118) {
                    tileMap[tileX][tileY] = 1;
                    tileMap[tileX + 1][tileY] = 1;
                }
                // Remembers the multiplier targets' slots for the highlight that paint draws.
                if (type == 81)
                    sprite81Index = slot;
                if (type == 82)
                    sprite82Index = slot;
                if (type == 83)
                    sprite83Index = slot;
                if (slot >= spriteHighWater)
                    spriteHighWater = slot;
                return slot;
            }
        }
        return 0;
    }

    /**
     * Stops a sprite and clears its cooldown, leaving position, state and type as they were.
     */
    void resetSprite(Sprite sprite) {
        sprite.dx = 0;
        sprite.dy = 0;
        sprite.cooldown = 0;
    }

    /**
     * Changes state with zero velocity and restarts the frames counter at 0. The flipper code in
     * paint uses that counter to time the first frames after a flipper rises, and hitBall checks
     * it for a fresh kick.
     */
    void setSpriteState(Sprite sprite, int state) {
        resetSprite(sprite);
        sprite.state = (byte) state;
        sprite.frames = 0;
        sprite.hitTimer = 0;
    }

    /**
     * Frees a mover slot for allocateMover (state 0) and resets its image type to 0.
     */
    void clearSprite(Sprite sprite) {
        sprite.state = 0;
        sprite.type = 0;
    }

    /**
     * Resets for a new game: it builds the angle and shape tables, clears stage state through
     * startStage(0) without laying out a table, and gives 3 balls, a zero score and the first
     * extra-ball threshold. titleTimer 1 makes the next frame show the title. It runs from the
     * constructor, again on the first paint frame once sprites exist, and after game over.
     */
    void initGame() {
        buildAngleTables();
        buildShapeTables();
        startStage(0);
        ballsLeft = 3;
        score = 0;
        nextExtraBallScore = 100000;
        titleTimer = 1;
    }

    /**
     * Loads every image resource into its numbered slot, running a garbage collection between
     * groups. File numbers map to slots by a fixed offset: block n to 120+n, pipe n to 140+n,
     * bonus n to 70+n. The numbers each loop skips leave those slots null. A single catch swallows
     * any failure, so one missing file stops loading and leaves every later slot null.
     */
    public synchronized void loadImages() {
        Runtime runtime = Runtime.getRuntime();
        try {
            images[0] = Image.createImage("/blank.png");
            images[2] = Image.createImage("/title2.png");
            images[11] = Image.createImage("/ready.png");
            images[12] = Image.createImage("/gameover.png");
            images[14] = Image.createImage("/bonus.png");
            images[51] = Image.createImage("/back1.png");
            for (int i = 1; i <= 9; i++) {
                if (i == 7 || i == 9 || i == 3 || i == 5 || i == 2 || i == 4) {
                    continue;
                }
                images[120 + i] = Image.createImage("/block" + i + ".png");
            }
            for (int i = 11; i <= 14; i++) {
                images[120 + i] = Image.createImage("/block" + i + ".png");
            }
            for (int i = 1; i <= 9; i++) {
                if ((i == 7) || (i == 8)) {
                    continue;
                }
                images[140 + i] = Image.createImage("/pipe" + i + ".png");
            }
            runtime.gc();
            for (int i = 0; i <= 9; i++) {
                digitImages[i] = Image.createImage("/num" + i + ".png");
            }

            images[61] = Image.createImage("/ball.png");
            for (int i = 1; i <= 4; i++) {
                images[61 + i] = Image.createImage("/pad" + i + ".png");
            }
            images[66] = Image.createImage("/extraball.png");

            runtime.gc();
            for (int i = 1; i <= 9; i++) {
                if (i == 4 || i == 5 || i == 6 || i == 7) {
                    continue;
                }
                images[70 + i] = Image.createImage("/bonus" + i + ".png");
            }
            for (int i = 11; i <= 14; i++) {
                images[70 + i] = Image.createImage("/bonus" + i + ".png");
            }
            for (int i = 21; i <= 26; i++) {
                images[70 + i] = Image.createImage("/bonus" + i + ".png");
            }
            for (int i = 32; i <= 32; i++) {
                images[70 + i] = Image.createImage("/bonus" + i + ".png");
            }
            for (int i = 41; i <= 43; i++) {
                images[70 + i] = Image.createImage("/bonus" + i + ".png");
            }
            for (int i = 47; i <= 48; i++) {
                images[70 + i] = Image.createImage("/bonus" + i + ".png");
            }
            runtime.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Returns a value in 0..bound-1 by making negative remainders positive. randomInt(80) gives
     * 0..79, so a launch adds -40..39 to dx.
     */
    public int randomInt(int bound) {
        int i = this.random.nextInt() % bound;
        if (i < 0) {
            i *= -1;
        }
        return i;
    }

    /**
     * Keeps the display and MIDlet, reads the canvas size, picks the small system font and runs
     * initGame. The sprite and mover arrays still hold nulls here; this works only because
     * startStage(0) returns before touching them.
     */
    public PinballCanvas(Display display, Pinball60 midlet) {
        this.midlet = midlet;
        this.display = display;
        this.screenWidth = this.canvasWidth = getWidth();
        this.initialHeight = this.canvasHeight = getHeight();
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.fontHeight = this.font.getHeight() - 2;
        initGame();
    }

    public int textWidth(String text) {
        return this.font.stringWidth(text);
    }

    private void showMessage(String text) {
        setRepaintEnabled(false);
        this.messageItem.setText(text);
        this.display.setCurrent(this.messageForm);
    }

    public void setRepaintEnabled(boolean enabled) {
        this.repaintEnabled = enabled;
    }

    /**
     * Draws a 30x10 wall (type 122) or 10x30 wall (type 124) as three nested rectangles into the
     * back buffer, matching the three cells placeSprite marks solid. Other types draw nothing.
     */
    void drawWall(int type, int x, int y) {
        if (type == 122) {
            backGraphics.setColor(15219200);
            backGraphics.fillRect(x, y, 30, 10);
            backGraphics.setColor(16766883);
            backGraphics.fillRect(x + 1, y + 1, 27, 7);
            backGraphics.setColor(16759417);
            backGraphics.fillRect(x + 2, y + 2, 26, 6);
        }
        if (type == 124) {
            backGraphics.setColor(15219200);
            backGraphics.fillRect(x, y, 10, 30);
            backGraphics.setColor(16766883);
            backGraphics.fillRect(x + 1, y + 1, 7, 27);
            backGraphics.setColor(16759417);
            backGraphics.fillRect(x + 2, y + 2, 6, 26);
        }
    }

    /**
     * Draws a 50x50 tile of four 25x25 squares into the back buffer. The diagonal squares share a
     * base colour, and each square gets a one-pixel highlight along its top and left edges.
     * Patterns 2, 3 and 4 differ only in colours, and any other value draws nothing.
     */
    void drawBlockPattern(int pattern, int x, int y) {
        if (pattern == 2) {
            backGraphics.setColor(4915200);
            int cellX = x;
            int cellY = y;
            backGraphics.fillRect(cellX, cellY, 25, 25);
            backGraphics.setColor(8192000);
            backGraphics.fillRect(cellX + 1, cellY + 1, 23, 1);
            backGraphics.fillRect(cellX + 1, cellY + 1, 1, 23);
            backGraphics.setColor(8192000);
            cellX = x + 25;
            cellY = y;
            backGraphics.fillRect(cellX, cellY, 25, 25);
            backGraphics.setColor(11534336);
            backGraphics.fillRect(cellX + 1, cellY + 1, 23, 1);
            backGraphics.fillRect(cellX + 1, cellY + 1, 1, 23);
            backGraphics.setColor(8192000);
            cellX = x;
            cellY = y + 25;
            backGraphics.fillRect(cellX, cellY, 25, 25);
            backGraphics.setColor(11534336);
            backGraphics.fillRect(cellX + 1, cellY + 1, 23, 1);
            backGraphics.fillRect(cellX + 1, cellY + 1, 1, 23);
            backGraphics.setColor(4915200);
            cellX = x + 25;
            cellY = y + 25;
            backGraphics.fillRect(cellX, cellY, 25, 25);
            backGraphics.setColor(8192000);
            backGraphics.fillRect(cellX + 1, cellY + 1, 23, 1);
            backGraphics.fillRect(cellX + 1, cellY + 1, 1, 23);
        }
        if (pattern == 3) {
            backGraphics.setColor(11863);
            int cellX = x;
            int cellY = y;
            backGraphics.fillRect(cellX, cellY, 25, 25);
            backGraphics.setColor(19084);
            backGraphics.fillRect(cellX + 1, cellY + 1, 23, 1);
            backGraphics.fillRect(cellX + 1, cellY + 1, 1, 23);
            backGraphics.setColor(19084);
            cellX = x + 25;
            cellY = y;
            backGraphics.fillRect(cellX, cellY, 25, 25);
            backGraphics.setColor(26812);
            backGraphics.fillRect(cellX + 1, cellY + 1, 23, 1);
            backGraphics.fillRect(cellX + 1, cellY + 1, 1, 23);
            backGraphics.setColor(19084);
            cellX = x;
            cellY = y + 25;
            backGraphics.fillRect(cellX, cellY, 25, 25);
            backGraphics.setColor(26812);
            backGraphics.fillRect(cellX + 1, cellY + 1, 23, 1);
            backGraphics.fillRect(cellX + 1, cellY + 1, 1, 23);
            backGraphics.setColor(11863);
            cellX = x + 25;
            cellY = y + 25;
            backGraphics.fillRect(cellX, cellY, 25, 25);
            backGraphics.setColor(19084);
            backGraphics.fillRect(cellX + 1, cellY + 1, 23, 1);
            backGraphics.fillRect(cellX + 1, cellY + 1, 1, 23);
        }
        if (pattern == 4) {
            backGraphics.setColor(1521408);
            int cellX = x;
            int cellY = y;
            backGraphics.fillRect(cellX, cellY, 25, 25);
            backGraphics.setColor(2978816);
            backGraphics.fillRect(cellX + 1, cellY + 1, 23, 1);
            backGraphics.fillRect(cellX + 1, cellY + 1, 1, 23);
            backGraphics.setColor(2978816);
            cellX = x + 25;
            cellY = y;
            backGraphics.fillRect(cellX, cellY, 25, 25);
            backGraphics.setColor(4960768);
            backGraphics.fillRect(cellX + 1, cellY + 1, 23, 1);
            backGraphics.fillRect(cellX + 1, cellY + 1, 1, 23);
            backGraphics.setColor(2978816);
            cellX = x;
            cellY = y + 25;
            backGraphics.fillRect(cellX, cellY, 25, 25);
            backGraphics.setColor(4960768);
            backGraphics.fillRect(cellX + 1, cellY + 1, 23, 1);
            backGraphics.fillRect(cellX + 1, cellY + 1, 1, 23);
            backGraphics.setColor(1521408);
            cellX = x + 25;
            cellY = y + 25;
            backGraphics.fillRect(cellX, cellY, 25, 25);
            backGraphics.setColor(2978816);
            backGraphics.fillRect(cellX + 1, cellY + 1, 23, 1);
            backGraphics.fillRect(cellX + 1, cellY + 1, 1, 23);
        }
    }

    /**
     * Advances the game by one frame and draws it. Frames 1 and 2 set up objects and load images.
     * While titleTimer is positive it shows the title. Otherwise it updates the flippers and
     * launch, moves the ball in two substeps, applies tile triggers, and draws the background,
     * sprites, movers and score. Overlays then run for fades, stage intro, bonus, ready, game over
     * and ball loss, in that order, before the back buffer is copied to the screen.
     */
    protected void paint(Graphics graphics) {
        int moverIndex = 0;
        // Each tick counter wraps back to 1 after its own period: blinkPhase after 2 frames, the
        // others after 5 to 200.
        this.frameTick++;
        this.blinkPhase++;
        if (this.blinkPhase > 2)
            this.blinkPhase = 1;
        this.colorTick++;
        if (this.colorTick > 5)
            this.colorTick = 1;
        this.flickerTick++;
        if (this.flickerTick > 10)
            this.flickerTick = 1;
        this.sparkTick++;
        if (this.sparkTick > 12)
            this.sparkTick = 1;
        this.waveTick++;
        if (this.waveTick > 20)
            this.waveTick = 1;
        this.spinTick++;
        if (this.spinTick > 30)
            this.spinTick = 1;
        this.pulseTick++;
        if (this.pulseTick > 40)
            this.pulseTick = 1;
        this.blinkTick++;
        if (this.blinkTick > 50)
            this.blinkTick = 1;
        this.cycleTick++;
        if (this.cycleTick > 100)
            this.cycleTick = 1;
        this.slowTick++;
        if (this.slowTick > 200)
            this.slowTick = 1;
        if (this.frameTick <= 2) {
            if (this.frameTick == 1) {
                // Slot 0 of both arrays gets an object too, so lookups that fall back to slot 0
                // (findSpriteAt, spawnMover, the first restore in checkCollision) reach a real
                // Sprite.
                for (int i = 0; i <= maxMovers; i++)
                    this.movers[i] = new Sprite();
                for (int i = 0; i <= maxSprites; i++)
                    this.sprites[i] = new Sprite();
                this.random = new Random();
                // The back buffer is created only here, at the canvas size.
                this.backBuffer = Image.createImage(this.canvasWidth, this.canvasHeight);
                this.backGraphics = this.backBuffer.getGraphics();
                try {
                    this.images[10] = Image.createImage("/startup.png");
                } catch (Exception exception) {}
                // initGame runs again now that the sprites exist; stage 0 still lays out nothing.
                initGame();
            }
            // Both startup frames draw the splash. Frame 1's copy stays on screen while frame 2
            // blocks in loadImages, because the copy to the screen happens only at the end of
            // paint.
            this.backGraphics.drawImage(this.images[10], this.canvasWidth / 2 - 60, this.canvasHeight / 2 - 17, Graphics.TOP | Graphics.LEFT);
            if (this.frameTick == 2)
                loadImages();
        } else if (this.titleTimer > 0) {
            // First title frame: start a fade-in and cancel the ready sequence.
            if (this.titleTimer == 1) {
                this.fadeInTimer = 20;
                this.readyTimer = 0;
            }
            if (this.titleTimer > 0 && this.titleTimer <= 100) {
                // Setting the timer to 99, with the increment below bringing it to 100, keeps the
                // title in this branch every frame until key 1 pushes it past 100.
                this.titleTimer = 99;
                this.backgroundScroll--;
                if (this.backgroundScroll < -50)
                    this.backgroundScroll += 50;
                for (int x = this.backgroundScroll; x <= this.canvasWidth; x += 50) {
                    for (int y = 0; y <= this.canvasHeight; y += 50)
                        drawBlockPattern(2, x, y);
                }
                this.backGraphics.drawImage(this.images[2], this.canvasWidth / 2 - 50, this.canvasHeight / 2 - 45, Graphics.TOP | Graphics.LEFT);
                // The border walls are drawn only when both canvas dimensions exceed 140 pixels.
                if (this.canvasWidth > 140 && this.canvasHeight > 140) {
                    for (int x = 0; x <= this.canvasWidth; x += 30) {
                        drawWall(122, x, 0);
                        drawWall(122, x, this.canvasHeight - 10);
                    }
                    for (int y = 0; y <= this.canvasHeight; y += 30) {
                        drawWall(124, 0, y);
                        drawWall(124, this.canvasWidth - 10, y);
                    }
                }
                if (key1Held)
                    this.titleTimer = 101;
            }
            // After key 1, the value 101 starts the fade-out in the same frame. The counter
            // reaches 120 nineteen frames later, when stage 1 is laid out and startStage resets
            // titleTimer to 0.
            if (this.titleTimer > 100) {
                if (this.titleTimer == 101)
                    this.fadeOut = 1;
                if (this.titleTimer == 120)
                    startStage(1);
            }
            if (this.titleTimer > 0)
                this.titleTimer++;
        } else {
            try {
                int raised = 0;
                // left flipper
                moverIndex = this.leftFlipperIndex;
                this.movers[moverIndex].frames++;
                int tileX = this.movers[moverIndex].x / this.tileWidth;
                int tileY = this.movers[moverIndex].y / this.tileHeight;
                // At rest the flipper fills one row of two cells with ramp masks 10 and 11, and
                // the row above is emptied. Pressing key 4 switches to the raised state, which the
                // next block handles in this same frame.
                if (this.movers[moverIndex].state == this.stateLeftFlipper) {
                    this.movers[moverIndex].type = 62;
                    this.movers[moverIndex].offsetY = 0;
                    this.tileMap[tileX][tileY] = 10;
                    this.tileMap[tileX + 1][tileY] = 11;
                    this.tileMap[tileX][tileY - 1] = 0;
                    this.tileMap[tileX + 1][tileY - 1] = 0;
                    if (this.key4Held)
                        setSpriteState(this.movers[moverIndex], this.stateLeftFlipperRaised);
                }
                if (this.movers[moverIndex].state == this.stateLeftFlipperRaised) {
                    this.movers[moverIndex].type = 64;
                    this.movers[moverIndex].offsetY = 7;
                    // While raised, the row above gets ramp masks 12 and 13 and the flipper row
                    // becomes solid. The codes carry +100 for the first frames, which paint's
                    // collision code sends to hitBall. Frames restart at 0 on the rise: frames 0
                    // and 1 mark only the flipper row, frame 2 marks both rows, and from frame 3
                    // the plain codes make a held flipper an ordinary surface.
                    if (this.movers[moverIndex].frames <= 2)
                        raised = 100;
                    this.tileMap[tileX][tileY - 1] = (byte) (12 + raised);
                    this.tileMap[tileX + 1][tileY - 1] = (byte) (13 + raised);
                    this.tileMap[tileX][tileY] = (byte) (1 + raised);
                    this.tileMap[tileX + 1][tileY] = (byte) (1 + raised);
                    if (this.movers[moverIndex].frames <= 1) {
                        raised = 100;
                        this.tileMap[tileX][tileY - 1] = 0;
                        this.tileMap[tileX + 1][tileY - 1] = 0;
                        this.tileMap[tileX][tileY] = (byte) (1 + raised);
                        this.tileMap[tileX + 1][tileY] = (byte) (1 + raised);
                    }
                    // Releasing key 4 returns the flipper to rest; the rest branch rewrites its
                    // cells on the next frame.
                    if (!this.key4Held)
                        setSpriteState(this.movers[moverIndex], this.stateLeftFlipper);
                }
                raised = 0;
                // right flipper
                moverIndex = this.rightFlipperIndex;
                this.movers[moverIndex].frames++;
                tileX = this.movers[moverIndex].x / this.tileWidth;
                tileY = this.movers[moverIndex].y / this.tileHeight;
                // Mirror of the left flipper: key 6, images 63 and 65, and the ramp masks swapped
                // (12 and 13 at rest, 10 and 11 above when raised).
                if (this.movers[moverIndex].state == this.stateRightFlipper) {
                    this.movers[moverIndex].type = 63;
                    this.movers[moverIndex].offsetY = 0;
                    this.tileMap[tileX][tileY] = 12;
                    this.tileMap[tileX + 1][tileY] = 13;
                    this.tileMap[tileX][tileY - 1] = 0;
                    this.tileMap[tileX + 1][tileY - 1] = 0;
                    if (this.key6Held)
                        setSpriteState(this.movers[moverIndex], this.stateRightFlipperRaised);
                }
                if (this.movers[moverIndex].state == this.stateRightFlipperRaised) {
                    this.movers[moverIndex].type = 65;
                    this.movers[moverIndex].offsetY = 7;
                    if (this.movers[moverIndex].frames <= 2)
                        raised = 100;
                    this.tileMap[tileX][tileY - 1] = (byte) (10 + raised);
                    this.tileMap[tileX + 1][tileY - 1] = (byte) (11 + raised);
                    this.tileMap[tileX][tileY] = (byte) (1 + raised);
                    this.tileMap[tileX + 1][tileY] = (byte) (1 + raised);
                    if (this.movers[moverIndex].frames <= 1) {
                        this.tileMap[tileX][tileY - 1] = 0;
                        this.tileMap[tileX + 1][tileY - 1] = 0;
                        this.tileMap[tileX][tileY] = (byte) (1 + raised);
                        this.tileMap[tileX + 1][tileY] = (byte) (1 + raised);
                    }
                    if (!this.key6Held)
                        setSpriteState(this.movers[moverIndex], this.stateRightFlipper);
                }
                // ball
                moverIndex = this.ballIndex;
                this.movers[moverIndex].frames++;
                // Directly steered ball: the direction flags set a fixed velocity of 200 either
                // way, gravity of 25 is added unless cooldown is running, and a move into a solid
                // pixel is undone by restoring safeX and safeY.
                if (this.movers[moverIndex].state == this.stateSteered) {
                    this.movers[moverIndex].dx = 0;
                    this.movers[moverIndex].dy = 0;
                    if (this.leftHeld)
                        this.movers[moverIndex].dx = -200;
                    if (this.rightHeld)
                        this.movers[moverIndex].dx = 200;
                    if (this.upHeld)
                        this.movers[moverIndex].dy = -200;
                    if (this.downHeld)
                        this.movers[moverIndex].dy = 200;
                    if (this.movers[moverIndex].dx >= 0)
                        this.movers[moverIndex].direction = 1;
                    if (this.movers[moverIndex].dx < 0)
                        this.movers[moverIndex].direction = -1;
                    if (this.movers[moverIndex].cooldown > 0) {
                        this.movers[moverIndex].cooldown--;
                    } else {
                        this.movers[moverIndex].dy += 25;
                    }
                    if (this.movers[moverIndex].dy > 500)
                        this.movers[moverIndex].dy = 500;
                    // Position moves in hundredths of a pixel, but the fixed value restarts from
                    // whole pixels each step, so any remainder below one pixel is dropped.
                    // Example: x = 120 with dx = 250 gives 12250, so x becomes 122. fixedX and
                    // fixedY are shorts, so position*100 plus velocity must stay below 32767; the
                    // board's bottom edge, 310, gives 31000.
                    this.movers[moverIndex].fixedX = (short) (this.movers[moverIndex].x * 100);
                    this.movers[moverIndex].fixedY = (short) (this.movers[moverIndex].y * 100);
                    this.movers[moverIndex].fixedX += this.movers[moverIndex].dx;
                    this.movers[moverIndex].x = (short) (this.movers[moverIndex].fixedX / 100);
                    this.movers[moverIndex].fixedY += this.movers[moverIndex].dy;
                    this.movers[moverIndex].y = (short) (this.movers[moverIndex].fixedY / 100);
                    if (tileAt(this.movers[moverIndex].x, this.movers[moverIndex].y) > 0) {
                        this.movers[moverIndex].x = (short) this.safeX;
                        this.movers[moverIndex].y = (short) this.safeY;
                    }
                }
                // While the ball waits in the lane, its spot is recorded as the launch point and
                // the drain guard is kept down. Key 5 fires it upward at dy -1000 with a random dx
                // of -40..39 and 40 substeps without gravity, and starts the 20-frame reload that
                // later restores the guard.
                if (this.movers[moverIndex].state == this.stateLaunching) {
                    this.launchX = this.movers[moverIndex].x;
                    this.launchY = this.movers[moverIndex].y;
                    setDrainGuard(0);
                    if (this.key5Held) {
                        this.reloadTimer = 20;
                        setSpriteState(this.movers[moverIndex], this.stateFlying);
                        this.movers[moverIndex].dy = -1000;
                        this.movers[moverIndex].dx = -40 + randomInt(80);
                        this.movers[moverIndex].cooldown = 40;
                    }
                }
            } catch (Exception exception) {
                System.out.println("error in paint3");
            }
            try {
                // The camera is centred on the ball before it moves this frame, and is clamped
                // further below.
                this.cameraX = this.movers[moverIndex].x - this.canvasWidth / 2;
                this.cameraY = this.movers[moverIndex].y - this.canvasHeight / 2;
                // Two physics substeps per frame. Each saves the starting position as the safe
                // point and measures ballSpeed before any change.
                for (int step = 1; step <= 2; step++) {
                    this.safeX = this.movers[moverIndex].x;
                    this.safeY = this.movers[moverIndex].y;
                    this.absDx = this.movers[moverIndex].dx;
                    if (this.absDx < 0)
                        this.absDx = -this.absDx;
                    this.absDy = this.movers[moverIndex].dy;
                    if (this.absDy < 0)
                        this.absDy = -this.absDy;
                    this.ballSpeed = this.absDx + this.absDy / 2;
                    // Only a flying ball is moved here; a stopped or launching ball keeps its
                    // position.
                    if (this.movers[moverIndex].state == this.stateFlying) {
                        if (this.movers[moverIndex].dx >= 0)
                            this.movers[moverIndex].direction = 1;
                        if (this.movers[moverIndex].dx < 0)
                            this.movers[moverIndex].direction = -1;
                        // cooldown counts substeps without gravity. Otherwise dy gains 20 per
                        // substep, capped at 500 downward; upward speed has no cap here.
                        if (this.movers[moverIndex].cooldown > 0) {
                            this.movers[moverIndex].cooldown--;
                        } else {
                            this.movers[moverIndex].dy += 20;
                        }
                        if (this.movers[moverIndex].dy > 500)
                            this.movers[moverIndex].dy = 500;
                        this.movers[moverIndex].fixedX = (short) (this.movers[moverIndex].x * 100);
                        this.movers[moverIndex].fixedY = (short) (this.movers[moverIndex].y * 100);
                        // The horizontal move comes first, so a wall hit is resolved on x before y
                        // changes.
                        this.movers[moverIndex].fixedX += this.movers[moverIndex].dx;
                        this.movers[moverIndex].x = (short) (this.movers[moverIndex].fixedX / 100);
                        if (tileAt(this.movers[moverIndex].x, this.movers[moverIndex].y) > 0) {
                            this.tileCode = this.tileMap[this.movers[moverIndex].x / this.tileWidth][this.movers[moverIndex].y / this.tileHeight];
                            // Ordinary wall: the ball steps back along its travel direction until
                            // it is out. Flipper cells (codes above 100) skip this because hitBall
                            // replaces the velocity.
                            if (this.tileCode < 100)
                                moveOutOfTile(this.movers[moverIndex], this.movers[moverIndex].direction, 0);
                            if (this.tileCode > 100) {
                                hitBall();
                            } else if (this.ballSpeed > 250) {
                                bounceOffSlope();
                                wouldBlock();
                                checkCollision(this.movers[this.ballIndex].x, this.movers[this.ballIndex].y);
                            } else {
                                // Slow ball: dx is reversed and halved, keeping at least 20 in the
                                // new direction. Example: dx 180 against a wall becomes -90, and
                                // dx 30 becomes -15, which is raised to -20.
                                this.movers[moverIndex].direction = (short) -this.movers[moverIndex].direction;
                                this.movers[moverIndex].dx = -(this.movers[moverIndex].dx / 2);
                                if (this.movers[moverIndex].dx >= -20 && this.movers[moverIndex].dx < 20)
                                    this.movers[moverIndex].dx = this.movers[moverIndex].direction * 20;
                                checkCollision(this.movers[this.ballIndex].x, this.movers[this.ballIndex].y);
                            }
                        }
                        // The vertical move, resolved the same way.
                        this.movers[moverIndex].fixedY += this.movers[moverIndex].dy;
                        this.movers[moverIndex].y = (short) (this.movers[moverIndex].fixedY / 100);
                        if (tileAt(this.movers[moverIndex].x, this.movers[moverIndex].y) > 0) {
                            this.tileCode = this.tileMap[this.movers[moverIndex].x / this.tileWidth][this.movers[moverIndex].y / this.tileHeight];
                            if (this.tileCode < 100) {
                                // A falling ball backs upward out of the floor; a rising one backs
                                // downward out of the ceiling.
                                if (this.movers[moverIndex].dy >= 0) {
                                    moveOutOfTile(this.movers[moverIndex], 0, 1);
                                } else {
                                    moveOutOfTile(this.movers[moverIndex], 0, -1);
                                }
                            }
                            if (this.tileCode > 100) {
                                hitBall();
                            } else if (this.ballSpeed > 250) {
                                bounceOffSlope();
                                wouldBlock();
                                checkCollision(this.movers[this.ballIndex].x, this.movers[this.ballIndex].y);
                            } else {
                                // Slow contact: the ball gets a small downward speed of 100 and 20
                                // more dx in its facing direction, capped at 250 either way, so it
                                // slides along floors and slopes.
                                this.movers[moverIndex].dy = 100;
                                this.movers[moverIndex].dx += this.movers[moverIndex].direction * 20;
                                if (this.movers[moverIndex].dx > 250)
                                    this.movers[moverIndex].dx = 250;
                                if (this.movers[moverIndex].dx < -250)
                                    this.movers[moverIndex].dx = -250;
                                checkCollision(this.movers[this.ballIndex].x, this.movers[this.ballIndex].y);
                            }
                            // the ball rolled back into the launch lane: the ball is lost
                            if (this.movers[moverIndex].x - 6 <= this.launchX && this.movers[moverIndex].x + 6 > this.launchX
                                    && this.movers[moverIndex].y - 10 <= this.launchY && this.movers[moverIndex].y >= this.launchY) {
                                // The test above accepts x from launchX-5 to launchX+6 and y from
                                // launchY to launchY+10. The ball snaps to the launch point and
                                // stops, and ballLostTimer takes over.
                                this.movers[moverIndex].x = (short) this.launchX;
                                this.movers[moverIndex].y = (short) this.launchY;
                                setSpriteState(this.movers[moverIndex], this.stateStopped);
                                this.ballLostTimer = 1;
                            }
                        }
                        // Pieces of type 78 and 79 push the ball out from their centre, scoring
                        // 100 or 1000 and giving 50 substeps without gravity.
                        this.tileCode = this.tileMap[this.movers[moverIndex].x / this.tileWidth][this.movers[moverIndex].y / this.tileHeight];
                        if (this.tileCode == -78 || this.tileCode == -79) {
                            if (this.tileCode == -78)
                                addScore(100);
                            if (this.tileCode == -79)
                                addScore(1000);
                            this.movers[moverIndex].cooldown = 50;
                            int tileX = this.movers[moverIndex].x / this.tileWidth;
                            int tileY = this.movers[moverIndex].y / this.tileHeight;
                            // When the cell to the right or below shares the code, stepping into
                            // it makes centerX and centerY the middle pixel of the 2x2 block,
                            // whichever of its four cells the ball is in. Example: for a block
                            // covering cells (10,10)..(11,11) the centre is pixel (110, 110).
                            if (this.tileMap[tileX + 1][tileY] == this.tileCode)
                                tileX++;
                            if (this.tileMap[tileX][tileY + 1] == this.tileCode)
                                tileY++;
                            int centerX = tileX * this.tileWidth;
                            int centerY = tileY * this.tileHeight;
                            // Heading from the centre to the ball, plus a random 0 or 1 step,
                            // wrapped back into 1..32.
                            this.movers[moverIndex].angle = (short) angleFromVector(this.movers[moverIndex].x - centerX, this.movers[moverIndex].y - centerY);
                            this.movers[moverIndex].angle += randomInt(2);
                            if (this.movers[moverIndex].angle > 32)
                                this.movers[moverIndex].angle -= 32;
                            // After the division by 100 the push is 5 times the table value across
                            // and 4 times it vertically, so heading 9 gives dx 500 and heading 1
                            // gives dy -400.
                            this.movers[moverIndex].dx = this.cosTable[this.movers[moverIndex].angle] * 500;
                            this.movers[moverIndex].dy = this.sinTable[this.movers[moverIndex].angle] * 400;
                            this.movers[moverIndex].dx /= 100;
                            this.movers[moverIndex].dy /= 100;
                        }
                    }
                }
            } catch (Exception exception) {
                System.out.println("error in paint2");
            }
            try {
                // The reload ends with a recount, which raises the drain guard again when
                // refreshCounters allows it.
                if (this.reloadTimer > 0) {
                    if (this.reloadTimer == 1)
                        refreshCounters();
                    this.reloadTimer--;
                }
                // Triggers fire once per change of the code under the ball, checked after both
                // substeps; only negative codes are triggers.
                this.tileCode = this.tileMap[this.movers[moverIndex].x / this.tileWidth][this.movers[moverIndex].y / this.tileHeight];
                if (this.tileCode != this.lastTileCode && this.tileCode < 0)
                    handleTileEffect(this.movers[moverIndex].x / this.tileWidth, this.movers[moverIndex].y / this.tileHeight);
                this.lastTileCode = this.tileCode;
                // Exits whose count is zero blink. On phase 1 an open exit (originalType 111, 112
                // or 113) shows image 117, and on phase 2 every exit shows its own image again.
                if (this.blinkPhase == 1)
                    for (int i = 1; i <= this.spriteHighWater; i++) {
                        if (this.switchCount < 1 && this.sprites[i].originalType == 111)
                            this.sprites[i].type = 117;
                        if (this.gateCount < 1 && this.sprites[i].originalType == 112)
                            this.sprites[i].type = 117;
                        if (this.specialCount < 1 && this.sprites[i].originalType == 113)
                            this.sprites[i].type = 117;
                    }
                if (this.blinkPhase == 2)
                    for (int i = 1; i <= this.spriteHighWater; i++) {
                        if (this.sprites[i].originalType >= 111 && this.sprites[i].originalType <= 113)
                            this.sprites[i].type = this.sprites[i].originalType;
                    }
                // Clamps the camera to the board. The upper limits are applied last, so on a
                // canvas wider or taller than the board they win and the view starts before the
                // board's edge. Example: a 176x208 canvas gives cameraX in 50..64 and cameraY in
                // 50..102.
                if (this.cameraX < this.boardLeft)
                    this.cameraX = this.boardLeft;
                if (this.cameraX > this.boardRight - this.canvasWidth)
                    this.cameraX = this.boardRight - this.canvasWidth;
                if (this.cameraY < this.boardTop)
                    this.cameraY = this.boardTop;
                if (this.cameraY > this.boardBottom - this.canvasHeight)
                    this.cameraY = this.boardBottom - this.canvasHeight;
                int viewX = this.cameraX;
                int viewY = this.cameraY;
                // Stage backgrounds: stage 1 tiles images[51] every 100x50 pixels, and stages 2 to
                // 4 draw the 50-pixel checker in their own colours. Both start at board pixel (1,
                // 50) and are shifted by the camera.
                if (this.stage == 1) {
                    for (int x = 1; x <= 300; x += 100) {
                        for (int y = 50; y <= 300; y += 50)
                            this.backGraphics.drawImage(this.images[51], x - viewX, y - viewY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                if (this.stage == 2)
                    for (int x = 1; x <= 300; x += 50) {
                        for (int y = 50; y <= 300; y += 50)
                            drawBlockPattern(2, x - viewX, y - viewY);
                    }
                if (this.stage == 3)
                    for (int x = 1; x <= 300; x += 50) {
                        for (int y = 50; y <= 300; y += 50)
                            drawBlockPattern(3, x - viewX, y - viewY);
                    }
                if (this.stage == 4)
                    for (int x = 1; x <= 300; x += 50) {
                        for (int y = 50; y <= 300; y += 50)
                            drawBlockPattern(4, x - viewX, y - viewY);
                    }
                // Shake: for hitFlashTimer frames the hit sprite's x alternates between lastHitX
                // and lastHitX + 1 with blinkPhase. The true x is written back when the timer runs
                // out.
                if (this.hitFlashTimer > 0) {
                    this.hitFlashTimer--;
                    this.sprites[this.lastHitIndex].x = (short) (this.lastHitX + this.blinkPhase - 1);
                    if (this.hitFlashTimer <= 0)
                        this.sprites[this.lastHitIndex].x = (short) this.lastHitX;
                }
            } catch (Exception exception) {
                System.out.println("error in paint1");
            }
            try {
                // Sprites are drawn in slot order, so later placements cover earlier ones, and
                // cleared sprites (type 0) draw images[0]. Walls 122 and 124 are drawn as
                // rectangles instead of images.
                for (int i = 1; i <= this.spriteHighWater; i++) {
                    if (this.sprites[i].type != 122 && this.sprites[i].type != 124) {
                        this.backGraphics.drawImage(this.images[this.sprites[i].type], this.sprites[i].x - this.cameraX, this.sprites[i].y - this.cameraY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        drawWall(this.sprites[i].type, this.sprites[i].x - this.cameraX, this.sprites[i].y - this.cameraY);
                    }
                }
                int index;
                // Movers are drawn at their position minus offsetX and offsetY: the launching
                // ball's 5-pixel offset and the raised flipper's 7-pixel lift.
                for (index = 1; index <= this.moverHighWater; index++)
                    this.backGraphics.drawImage(this.images[this.movers[index].type], this.movers[index].x - this.movers[index].offsetX - this.cameraX, this.movers[index].y - this.movers[index].offsetY - this.cameraY, Graphics.TOP | Graphics.LEFT);
                // Blinks the highlight over the lit multiplier target on odd frames; nothing is lit
                // while the multiplier is 1.
                if (this.blinkPhase == 1 && this.multiplier > 1) {
                    if (this.multiplier == 2)
                        index = this.sprite81Index;
                    if (this.multiplier == 3)
                        index = this.sprite82Index;
                    if (this.multiplier == 4)
                        index = this.sprite83Index;
                    this.backGraphics.drawImage(this.images[84], this.sprites[index].x - this.cameraX, this.sprites[index].y - this.cameraY, Graphics.TOP | Graphics.LEFT);
                }
                // Extra-ball banner: addScore sets the timer to 1, and the banner shows here for
                // about 50 frames.
                if (this.extraBallTimer > 0) {
                    this.backGraphics.drawImage(this.images[66], -40 + this.canvasWidth / 2, -5 + this.canvasHeight / 2, Graphics.TOP | Graphics.LEFT);
                    this.extraBallTimer++;
                    if (this.extraBallTimer > 50)
                        this.extraBallTimer = 0;
                }
                // The score is hidden while the ball waits to launch. It is drawn as six digit
                // images 8 pixels apart from x = 8, 18 pixels above the bottom, and one million is
                // subtracted from scores above 999999.
                if (this.movers[this.ballIndex].state != this.stateLaunching) {
                    int left = 3;
                    int top = this.canvasHeight - 18;
                    int counted = 0;
                    int value = this.score;
                    if (value > 999999)
                        value -= 1000000;
                    // Digits are peeled off from the top: for 12345 the steps give 0, 1, 2, 3 and
                    // 4, and the remainder gives 5.
                    int digit0 = value / 100000;
                    counted += digit0 * 100000;
                    int digit1 = (value - counted) / 10000;
                    counted += digit1 * 10000;
                    int digit2 = (value - counted) / 1000;
                    counted += digit2 * 1000;
                    int digit3 = (value - counted) / 100;
                    counted += digit3 * 100;
                    int digit4 = (value - counted) / 10;
                    int digit5 = value - (counted + digit4 * 10);
                    this.backGraphics.drawImage(this.digitImages[digit0], left + 5 + 0, top, Graphics.TOP | Graphics.LEFT);
                    this.backGraphics.drawImage(this.digitImages[digit1], left + 5 + 8, top, Graphics.TOP | Graphics.LEFT);
                    this.backGraphics.drawImage(this.digitImages[digit2], left + 5 + 16, top, Graphics.TOP | Graphics.LEFT);
                    this.backGraphics.drawImage(this.digitImages[digit3], left + 5 + 24, top, Graphics.TOP | Graphics.LEFT);
                    this.backGraphics.drawImage(this.digitImages[digit4], left + 5 + 32, top, Graphics.TOP | Graphics.LEFT);
                    this.backGraphics.drawImage(this.digitImages[digit5], left + 5 + 40, top, Graphics.TOP | Graphics.LEFT);
                }
            } catch (Exception exception) {
                System.out.println("error in paint");
            }
        }
        // Fades run only once startup is done. Both draw four bars from the edges: top and bottom
        // bars of timer*10 pixels and side bars of timer*8.7, so at 10 they are 100 and 87 pixels.
        if (this.frameTick > 2) {
            if (this.fadeOut > 0) {
                // fadeOut grows every frame once started, and its bars keep closing in until
                // startStage sets it back to 0.
                this.fadeOut++;
                int size = this.fadeOut * 100;
                int sideWidth = this.fadeOut * 87 / 10;
                int barHeight = size / 10;
                this.backGraphics.setColor(17527);
                this.backGraphics.fillRect(0, 0, this.canvasWidth, barHeight);
                this.backGraphics.fillRect(0, this.canvasHeight - barHeight, this.canvasWidth, barHeight);
                this.backGraphics.fillRect(0, 0, sideWidth, this.canvasHeight);
                this.backGraphics.fillRect(this.canvasWidth - sideWidth, 0, sideWidth, this.canvasHeight);
            }
            if (this.fadeInTimer > 0) {
                // fadeInTimer counts down, so its bars retreat toward the edges.
                this.fadeInTimer--;
                int size = this.fadeInTimer * 100;
                int sideWidth = this.fadeInTimer * 87 / 10;
                int barHeight = size / 10;
                this.backGraphics.setColor(17527);
                this.backGraphics.fillRect(0, 0, this.canvasWidth, barHeight);
                this.backGraphics.fillRect(0, this.canvasHeight - barHeight, this.canvasWidth, barHeight);
                this.backGraphics.fillRect(0, 0, sideWidth, this.canvasHeight);
                this.backGraphics.fillRect(this.canvasWidth - sideWidth, 0, sideWidth, this.canvasHeight);
            }
        }
        // Stage intro sequence: it counts up each frame, fades at 80, and at 100 moves to the next
        // stage, or to game over once past stage 3.
        if (this.stageIntroTimer > 0) {
            this.backGraphics.drawImage(this.images[13], 40, 90, Graphics.TOP | Graphics.LEFT);
            this.stageIntroTimer++;
            if (this.stageIntroTimer == 80)
                this.fadeOut = 1;
            if (this.stageIntroTimer == 100) {
                this.stage++;
                if (this.stage > 3) {
                    this.stage = 3;
                    this.gameOverTimer = 1;
                } else {
                    startStage(this.stage);
                }
            }
        }
        // Bonus sequence after an exit opens. If the exit leads to the stage being played, the
        // target falls back to stage 1. The ball is stopped on the first counted frame (2), the
        // fade starts at 20, and the next stage is laid out at 40, which clears bonusTimer.
        if (this.bonusTimer > 0) {
            this.bonusTimer++;
            this.backGraphics.drawImage(this.images[14], this.canvasWidth / 2 - 27, this.canvasHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
            if (this.nextStage == this.stage)
                this.nextStage = 1;
            if (this.bonusTimer == 2) {
                resetSprite(this.movers[this.ballIndex]);
                setSpriteState(this.movers[this.ballIndex], this.stateStopped);
            }
            if (this.bonusTimer == 20)
                this.fadeOut = 1;
            if (this.bonusTimer == 40)
                startStage(this.nextStage);
        }
        // Ready sequence, from startStage or a relaunch. The fade-in is restarted at 20 every
        // frame until 30, the ready image and a row of ball icons show from 6, and the timer
        // clears after 35. Icons are 14 pixels apart: on a 176-pixel canvas with 3 balls they sit
        // at x 67, 81 and 95.
        if (this.readyTimer > 0) {
            if (this.readyTimer > 5) {
                this.backGraphics.drawImage(this.images[11], this.canvasWidth / 2 - 28, this.canvasHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
                int startX = this.canvasWidth / 2 - 14 - this.ballsLeft * 7;
                for (int i = 1; i <= this.ballsLeft; i++)
                    this.backGraphics.drawImage(this.images[61], startX + i * 14, 110, Graphics.TOP | Graphics.LEFT);
            }
            if (this.readyTimer < 30)
                this.fadeInTimer = 20;
            this.readyTimer++;
            if (this.readyTimer > 35)
                this.readyTimer = 0;
        }
        // Game over: the image shows from frame 6 and the fade from 50, and at 60 initGame returns
        // to the title with fresh balls and score.
        if (this.gameOverTimer > 0) {
            this.gameOverTimer++;
            if (this.gameOverTimer > 5)
                this.backGraphics.drawImage(this.images[12], this.canvasWidth / 2 - 48, this.canvasHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
            if (this.gameOverTimer == 50)
                this.fadeOut = 1;
            if (this.gameOverTimer == 60)
                initGame();
        }
        // Ball back in the lane. On the first frame one ball is taken, then either a fade starts
        // or, with none left, game over. At 20, with balls left, a stage other than 1 restarts
        // from stage 1, while on stage 1 the ball is set back to launching and the ready sequence
        // replays.
        if (this.ballLostTimer > 0) {
            if (this.ballLostTimer == 1) {
                this.ballsLeft--;
                if (this.ballsLeft > 0) {
                    this.fadeOut = 1;
                } else {
                    this.gameOverTimer = 1;
                }
            }
            this.ballLostTimer++;
            if (this.ballLostTimer == 20 && this.ballsLeft > 0) {
                if (this.stage != 1) {
                    startStage(1);
                } else {
                    setSpriteState(this.movers[this.ballIndex], this.stateLaunching);
                    this.fadeOut = 0;
                    this.fadeInTimer = 20;
                    this.readyTimer = 1;
                }
            }
        }
        // Alternative loss sequence, counted up to 55, when a ball is taken and the current stage
        // is laid out again or the game ends.
        if (this.lostBallTimer > 0) {
            this.lostBallTimer++;
            this.backGraphics.drawImage(this.images[15], 48, 90, Graphics.TOP | Graphics.LEFT);
            if (this.lostBallTimer == 50 && this.ballsLeft > 1)
                this.fadeOut = 1;
            if (this.lostBallTimer == 55) {
                this.lostBallTimer = 0;
                this.ballsLeft--;
                if (this.ballsLeft > 0) {
                    startStage(this.stage);
                } else {
                    this.gameOverTimer = 1;
                }
            }
        }
        // Copies the finished frame to the screen in one draw.
        graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Clear (or Backspace) ends the application.
        if (this.clearHeld)
            quitGame();
    }

    /**
     * Starts the game loop. running must be true before the thread starts, or run would exit at
     * once; the canvas becomes the current screen and repainting is enabled.
     */
    void start() {
        this.running = true;
        this.display.setCurrent(this);
        this.gameThread = new Thread(this);
        setRepaintEnabled(true);
        this.gameThread.start();
    }

    /**
     * Repaints stop while the canvas is hidden; the loop thread keeps sleeping in 20 ms steps
     * until showNotify enables them again.
     */
    protected void hideNotify() {
        setRepaintEnabled(false);
    }

    protected void showNotify() {
        setRepaintEnabled(true);
    }

    public void pause() {
    }

    /**
     * Ends the run loop after its current sleep and makes the key handlers ignore input; paint
     * itself does not check this flag.
     */
    public void stop() {
        this.running = false;
    }

    /**
     * Stops the loop and waits 50 ms so the thread's 20 ms sleep can finish, then destroys the
     * MIDlet; failures in either step are ignored. paint calls it while clearHeld is set.
     */
    public void quitGame() {
        this.running = false;
        try {
            Thread.sleep(50L);
        } catch (Exception exception) {}
        try {
            this.midlet.destroyApp(false);
            this.midlet.notifyDestroyed();
        } catch (Exception exception) {}
    }

    /**
     * Repeats are ignored; a held key stays held through its flag until keyReleased.
     */
    public void keyRepeated(int keyCode) {
    }

    /**
     * Keys only set held flags; paint reads them on its next frame.
     */
    public void keyPressed(int keyCode) {
        if (!this.running)
            return;
        // Cleared on every press; only the default case sets it again.
        this.lastUnknownKey = "";
        switch (keyCode) {
            // Codes -8 and 8 both set clearHeld, and -5 and 32 both set selectHeld; -1 to -4 set
            // the direction flags read by the steered ball.
            case -8:
                this.clearHeld = true;
                break;

            case -7:
                this.rightSoftKeyHeld = true;
                break;

            case -6:
                this.leftSoftKeyHeld = true;
                break;

            case -5:
                this.selectHeld = true;
                break;

            case -4:
                this.rightHeld = true;
                break;

            case -3:
                this.leftHeld = true;
                break;

            case -2:
                this.downHeld = true;
                break;

            case -1:
                this.upHeld = true;
                break;

            case 8:
                this.clearHeld = true;
                break;

            case 32:
                this.selectHeld = true;
                break;

            case KEY_POUND:
                this.poundHeld = true;
                break;

            case KEY_STAR:
                this.starHeld = true;
                break;

            case KEY_NUM0:
                this.key0Held = true;
                break;

            case KEY_NUM1:
                this.key1Held = true;
                break;

            case KEY_NUM2:
                this.key2Held = true;
                break;

            case KEY_NUM3:
                this.key3Held = true;
                break;

            case KEY_NUM4:
                this.key4Held = true;
                break;

            case KEY_NUM5:
                this.key5Held = true;
                break;

            case KEY_NUM6:
                this.key6Held = true;
                break;

            case KEY_NUM7:
                this.key7Held = true;
                break;

            case KEY_NUM8:
                this.key8Held = true;
                break;

            case KEY_NUM9:
                this.key9Held = true;
                break;

            default:
                this.lastUnknownKey = String.valueOf(keyCode);
                break;
        }
    }

    /**
     * Clears the same flag that each press set, using the same code mapping. Unknown codes are
     * ignored, and lastUnknownKey keeps its value.
     */
    public void keyReleased(int keyCode) {
        if (!this.running)
            return;
        switch (keyCode) {
            case -8:
                this.clearHeld = false;
                break;

            case -7:
                this.rightSoftKeyHeld = false;
                break;

            case -6:
                this.leftSoftKeyHeld = false;
                break;

            case -5:
                this.selectHeld = false;
                break;

            case -4:
                this.rightHeld = false;
                break;

            case -3:
                this.leftHeld = false;
                break;

            case -2:
                this.downHeld = false;
                break;

            case -1:
                this.upHeld = false;
                break;

            case 8:
                this.clearHeld = false;
                break;

            case 32:
                this.selectHeld = false;
                break;

            case KEY_POUND:
                this.poundHeld = false;
                break;

            case KEY_STAR:
                this.starHeld = false;
                break;

            case KEY_NUM0:
                this.key0Held = false;
                break;

            case KEY_NUM1:
                this.key1Held = false;
                break;

            case KEY_NUM2:
                this.key2Held = false;
                break;

            case KEY_NUM3:
                this.key3Held = false;
                break;

            case KEY_NUM4:
                this.key4Held = false;
                break;

            case KEY_NUM5:
                this.key5Held = false;
                break;

            case KEY_NUM6:
                this.key6Held = false;
                break;

            case KEY_NUM7:
                this.key7Held = false;
                break;

            case KEY_NUM8:
                this.key8Held = false;
                break;

            case KEY_NUM9:
                this.key9Held = false;
                break;

            default:
                break;
        }
    }

    /**
     * Makes the canvas current again and re-enables repainting.
     */
    private void resumeCanvas() {
        this.display.setCurrent(this);
        setRepaintEnabled(true);
    }

    /**
     * Reads a little-endian 16-bit value, with bytes[offset] as the low byte and bytes[offset+1]
     * as the high one. Masking with 255 keeps sign bits from spreading, and the cast to short
     * restores negatives, so the bytes -2 and -1 read back as -2.
     */
    private short readShort(byte[] bytes, int offset) {
        int low = bytes[offset] & 255;
        int high = (bytes[offset + 1] & 255) << 8;
        return (short) (low | high);
    }

    /**
     * Writes the value little-endian, low byte first, so readShort at the same offset returns it;
     * -2 is stored as -2 then -1.
     */
    public void writeShort(byte[] bytes, short value, int offset) {
        bytes[offset] = (byte) (value & 255);
        bytes[offset + 1] = (byte) (value >> 8);
    }

    /**
     * Game loop thread: while running, it requests a repaint about every 20 ms if repainting is
     * enabled. repaint only queues the request, so paint, and all game logic with it, runs on the
     * UI thread.
     */
    public void run() {
        while (this.running) {
            if (this.repaintEnabled)
                repaint();
            try {
                Thread.sleep(20L);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Kicks the ball off a flipper. The nearer flipper is chosen by horizontal distance (the left
     * one's x against the right one's x + 20). The kick direction runs from a pivot 7 pixels in
     * from that flipper's outer end and 20 below it to the ball, sized by setVelocity. The speed
     * is the substep's ballSpeed plus 200 + 0..49, plus another 200 unless the flipper changed
     * state this frame, capped at maxVelocity. Example: direction (90, -90) at speed 600 gives
     * about (540, -540).
     */
    void hitBall() {
        sound.playTone1();
        int ball = this.ballIndex;
        int leftDistance = this.movers[this.leftFlipperIndex].x - this.movers[ball].x;
        if (leftDistance < 0)
            leftDistance = -leftDistance;
        int rightDistance = this.movers[this.rightFlipperIndex].x + 20 - this.movers[ball].x;
        if (rightDistance < 0)
            rightDistance = -rightDistance;
        if (leftDistance < rightDistance) {
            if (this.movers[this.leftFlipperIndex].frames > 0)
                this.ballSpeed += 200;
            int pivotX = this.movers[this.leftFlipperIndex].x + 7;
            int pivotY = this.movers[this.leftFlipperIndex].y + 20;
            setVelocity(this.movers[ball].x - pivotX, this.movers[ball].y - pivotY, this.movers[ball]);
        } else {
            if (this.movers[this.rightFlipperIndex].frames > 0)
                this.ballSpeed += 200;
            int pivotX = this.movers[this.rightFlipperIndex].x + 20 - 7;
            int pivotY = this.movers[this.rightFlipperIndex].y + 20;
            setVelocity(this.movers[ball].x - pivotX, this.movers[ball].y - pivotY, this.movers[ball]);
        }
        this.ballSpeed += 200 + randomInt(50);
        if (this.ballSpeed > maxVelocity)
            this.ballSpeed = maxVelocity;
        // Adds 20 substeps without gravity, so the kick is not bent at once.
        this.movers[ball].cooldown += 20;
        System.out.println("hit ball mx=" + this.movers[ball].dx + " my=" + this.movers[ball].dy + " speed=" + this.ballSpeed);
        this.movers[ball].dx *= this.ballSpeed;
        this.movers[ball].dy *= this.ballSpeed;
        System.out.println("hit ball mx=" + this.movers[ball].dx + " my=" + this.movers[ball].dy);
        this.movers[ball].dx += randomInt(100) - 50;
        this.movers[ball].dx /= 100;
        this.movers[ball].dy /= 100;
    }

    /**
     * Tests one more step with the current velocity and then restores the position. If that step
     * lands in a solid pixel, both velocity components are reversed, so a fresh bounce does not
     * carry the ball straight back into the wall. Returns 1 when it reversed and 0 otherwise.
     */
    int wouldBlock() {
        int ball = this.ballIndex;
        int blocked = 0;
        short oldX = this.movers[ball].x;
        short oldY = this.movers[ball].y;
        this.movers[ball].fixedX = (short) (this.movers[ball].x * 100);
        this.movers[ball].fixedY = (short) (this.movers[ball].y * 100);
        this.movers[ball].fixedX += this.movers[ball].dx;
        this.movers[ball].x = (short) (this.movers[ball].fixedX / 100);
        this.movers[ball].fixedY += this.movers[ball].dy;
        this.movers[ball].y = (short) (this.movers[ball].fixedY / 100);
        if (tileAt(this.movers[ball].x, this.movers[ball].y) > 0)
            blocked = 1;
        this.movers[ball].x = oldX;
        this.movers[ball].y = oldY;
        if (blocked > 0) {
            this.movers[ball].dx = -this.movers[ball].dx;
            this.movers[ball].dy = -this.movers[ball].dy;
        }
        return blocked;
    }

    /**
     * Reflects a fast ball off the wall it hit. Power starts at 60 percent, rises by any remaining
     * cooldown, and rises by 50 on a bumper cell (code 51..99, with a tone), capped at 100. The
     * heading is reflected across the edge matchShape finds around the safe point, and the new
     * velocity is that heading's table vector times ballSpeed*power/100, capped at maxVelocity.
     * Example: a speed of 400 off a plain wall with no cooldown leaves 240, while off a bumper it
     * stays 400.
     */
    void bounceOffSlope() {
        int ball = this.ballIndex;
        int power = 60;
        if (this.movers[ball].cooldown > 0)
            power += this.movers[ball].cooldown;
        if (this.tileCode > 50 && this.tileCode < 100) {
            sound.playTone1();
            power += 50;
            this.movers[ball].cooldown = 50;
        }
        if (power > 100)
            power = 100;
        // The cooldown ends up 0 either way, so gravity resumes on the next substep.
        this.movers[ball].cooldown = 0;
        this.movers[ball].angle = (short) angleFromVector(this.movers[ball].dx, this.movers[ball].dy);
        // The probe starts 4 pixels up and left of the last position outside the wall, so the
        // scanned 9x11 area surrounds that point.
        int shape = matchShape(this.safeX - 4, this.safeY - 4);
        int bounceAngle = reflectAngle(this.movers[ball].angle, shape);
        this.ballSpeed *= power;
        this.ballSpeed /= 100;
        if (this.ballSpeed > maxVelocity)
            this.ballSpeed = maxVelocity;
        this.movers[ball].dx = this.cosTable[bounceAngle] * this.ballSpeed;
        this.movers[ball].dy = this.sinTable[bounceAngle] * this.ballSpeed;
        this.movers[ball].dx /= 100;
        this.movers[ball].dy /= 100;
    }

    /**
     * One record type for both static pieces and movers; paint and the helper methods read and
     * write its fields directly.
     */
    class Sprite {
        /**
         * Substeps during which a moving ball gets no gravity; bounceOffSlope also adds it to its
         * bounce power.
         */
        short cooldown;
        /**
         * Horizontal heading, 1 or -1, taken from the sign of dx and used when backing out of
         * walls and when a slow ball slides.
         */
        short direction;
        /**
         * Position in board pixels, with the table's top-left at (50, 50). For pieces it is the
         * drawn corner; for movers it is the collision point, and offsetX and offsetY shift the
         * image away from it.
         */
        short x;
        short y;
        /**
         * Scratch position in hundredths of a pixel, rebuilt from x and y before every move.
         */
        short fixedX;
        short fixedY;
        /**
         * Velocity in hundredths of a pixel per physics substep; two substeps run per frame.
         */
        int dx;
        int dy;
        /**
         * Image index and behaviour code; it changes as pieces light up, blink or are removed.
         */
        short type;
        /**
         * The type given at placement, used to restore blinking exits and to find the drain guard
         * pieces.
         */
        short originalType;
        /**
         * Mover state, one of the PinballCanvas state codes; below 1 marks a free mover slot.
         */
        byte state;
        short hitTimer;
        /**
         * Frames since the last setSpriteState, advanced by paint for the ball and both flippers.
         */
        short frames;
        /**
         * Heading from 1 to 32 on the angle-table scale.
         */
        short angle;
        short bounceCount;
        /**
         * Drawing offsets that paint subtracts from x and y for movers.
         */
        short offsetX;
        short offsetY;
    }

}
