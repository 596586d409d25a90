/*
 * Plays six WAV clips held in memory, one at a time, with a priority check. loadSounds must run
 * first: it creates the instance used for resource lookup, sets each clip's priority and reads
 * /sound0.wav to /sound5.wav into byte arrays. playSound stops and closes the previous player,
 * then builds a new Player from the stored bytes for every request. stopSound clears currentSound
 * and currentPlayer. All state is static and shared by every caller.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Player;

public final class SoundManager {

    private static final int NUM_SOUNDS = 6;

    public static SoundManager instance;

    /**
     * Priority per clip index; a playing clip can be cut off only by a request whose priority is
     * not lower.
     */
    public static int[] priorities;
    public static byte[][] sounds;
    public static boolean soundEnabled;

    public static int currentSound = -1;
    public static Player currentPlayer;

    public static void setSoundEnabled(boolean enable) {
        soundEnabled = enable;
    }

    public static void loadSounds() {
        instance = new SoundManager();
        priorities = new int[NUM_SOUNDS];
        priorities[0] = 3;
        priorities[1] = 1;
        priorities[2] = 2;
        priorities[3] = 5;
        priorities[4] = 6;
        priorities[5] = 4;

        // An exception ends the loading loop, so entries after a failed clip stay null.
        try {
            sounds = new byte[NUM_SOUNDS][];

            for (int i = 0; i < NUM_SOUNDS; i++) {
                sounds[i] = readResource("/sound" + i + ".wav");
            }
        } catch (Exception ex) {
            System.out.println(ex.toString() + " in init");
        }
    }

    /**
     * Copies the resource into memory byte by byte; the finally block closes the stream even when
     * a read throws.
     */
    private static byte[] readResource(String path) throws IOException {
        InputStream stream = instance.getClass().getResourceAsStream(path);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int b;
        try {
            while ((b = stream.read()) >= 0) {
                buffer.write(b);
            }
        } finally {
            stream.close();
        }
        return buffer.toByteArray();
    }

    public static void playSound(int sound) {
        if (soundEnabled == false) {
            return;
        }

        // A request is refused only while a clip of strictly higher priority is still STARTED.
        // Example: with sound 4 (priority 6) playing, a request for sound 1 (priority 1) returns
        // here; once sound 4 has stopped, the same request plays.
        if (currentSound > -1) {
            if (priorities[currentSound] > priorities[sound]
                    && currentPlayer.getState() == Player.STARTED) {
                return;
            }
        }

        try {
            stopSound();

            ByteArrayInputStream stream = new ByteArrayInputStream(sounds[sound]);
            currentPlayer = javax.microedition.media.Manager.createPlayer(stream, "audio/x-wav");
            currentSound = sound;

            // Realize and then prefetch, each only if the player has not reached that state yet,
            // so that start does not have to do the work.
            if (currentPlayer.getState() < Player.REALIZED) {
                currentPlayer.realize();
            }

            if (currentPlayer.getState() < Player.PREFETCHED) {
                currentPlayer.prefetch();
            }

            // A loop count of 1 plays the clip once.
            currentPlayer.setLoopCount(1);
            currentPlayer.start();
        } catch (Exception ex) {
            System.out.println(ex.toString() + " in playSound " + sound);
        }
    }

    /**
     * Does nothing when no clip is current. Otherwise stops and closes the player and clears both
     * fields, so the next playSound skips the priority check.
     */
    public static void stopSound() {
        try {
            if (currentSound == -1 || currentPlayer == null) {
                return;
            }

            currentPlayer.stop();
            currentSound = -1;
            currentPlayer.close();
            currentPlayer = null;
        } catch (Exception ex) {
            System.out.println(ex.toString() + " in stopSound");
        }
    }
}
