package game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Runs on its own thread so the blocking create, realize and prefetch calls don't stall the thread
 * that starts it.
 */
final class SoundLoader extends Thread {
    /**
     * The main canvas of the game.
     */
    private final BoardCanvas canvas;

    /**
     * Create a new sound loading thread.
     *
     * @param canvas main canvas of the game this is loading the sounds for.
     */
    SoundLoader(BoardCanvas canvas) {
        this.canvas = canvas;
    } //constructor

    /**
     * Loads and prefetches the catch sound if it isn't loaded yet.
     */
    public final void run() {
        try {
            // The player is created only once. If realize or prefetch throws, canvas.soundPlayer
            // stays set in its earlier state and is not created again.
            if (canvas.soundPlayer == null) {
                InputStream openStream = getClass().getResourceAsStream("/res/sounds/iconCatched.wav");
                canvas.soundPlayer = Manager.createPlayer(openStream, "audio/x-wav");
                if (canvas.soundPlayer.getState() != Player.STARTED) {
                    canvas.soundPlayer.realize();
                    // Prefetching acquires the audio resources, so the first playback starts
                    // without loading.
                    canvas.soundPlayer.prefetch();
                }
            }
        } catch (Exception e) {
        }
    }
}
