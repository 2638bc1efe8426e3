package com.calsalio.audio;

/**
 * Tests' view of the audio link: whether a command with a callback is still waiting.
 */
public final class AudioLink {

    private AudioLink() {
    }

    /** no command is waiting, so the next command with a callback is taken */
    public static boolean free() {
        return !AudioManager.getInstance().busy;
    }
}
