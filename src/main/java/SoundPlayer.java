/*
 * Plays one of two tone sequences through a single Nokia Sound object shared by all instances. The
 * first constructor call creates the Sound and reads up to 50 bytes from each of two resource
 * files into static buffers, and later instances reuse them. Each play method stops any current
 * sound, loads its buffer as tone data and plays it once.
 */
import com.nokia.mid.sound.Sound;
import java.io.IOException;
import java.io.InputStream;

class SoundPlayer {
    private static Sound sound;


    private static final int bufferSize = 50;
    private static byte[] tone1 = new byte[bufferSize];
    private static byte[] tone2 = new byte[bufferSize];

    SoundPlayer() {
        if (sound == null) {
            sound = new Sound(0, 1L);
            InputStream in = null;
            try {
                in = getClass().getResourceAsStream("/pinball1.rng");
                // read may return fewer than bufferSize bytes, and any remaining buffer bytes stay
                // zero.
                in.read(tone1, 0, bufferSize);
                in.close();
                in = getClass().getResourceAsStream("/pinball3.rng");
                in.read(tone2, 0, bufferSize);
            } catch (Exception e) {
                System.out.println("EXEC IN toneplayer." + e);
            } finally {
                try {
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void playTone1() {
        try {
            // Stopping first lets a new tone cut off one still playing.
            sound.stop();
            sound.init(tone1, Sound.FORMAT_TONE);
            sound.play(1);
        } catch (Exception e) {
            System.out.println("exc in playFireSound:" + e);
        }
    }

    public void playTone2() {
        try {
            sound.stop();
            sound.init(tone2, Sound.FORMAT_TONE);
            sound.play(1);
        } catch (Exception e) {
            System.out.println("exc in playFireSound:" + e);
        }
    }

    public static void stopSound() {
        if (sound != null) {
            sound.stop();
        }
    }
}
