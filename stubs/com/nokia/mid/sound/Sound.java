package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's tone player, which no registry serves. These machines have no
 * speaker, so it keeps the tone it is given and marks it playing or stopped, and plays nothing.
 */
public class Sound {
    public static final int FORMAT_TONE = 1;

    private byte[] data;
    private boolean playing;

    public Sound(int freq, long duration) {
    }

    public void init(byte[] data, int type) {
        this.data = data;
    }

    /**
     * Ignores loop and makes no sound, unlike Nokia's Sound, which plays the tone.
     */
    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
