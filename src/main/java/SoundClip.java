/*
 * Wraps one encoded sound in a platform AudioClip, picking the clip type from the detected MIME
 * type, and reports play and stop events to a single registered listener.
 */
import com.samsung.util.AudioClip;

public final class SoundClip
{
    private byte[] data;
    /**
     * There is one listener slot, and addListener ignores further listeners once it is filled.
     */
    private SoundPlayer[] listeners = new SoundPlayer[1];
    private int clipType;
    /**
     * Fixed volume passed to every play call.
     */
    private int volume = 5;
    private AudioClip clip = null;

    public SoundClip(byte[] bytes) {
        this.data = bytes;
        String mimeType = MediaUtil.getMimeType(this.data);
        // MP3 data uses clip type 2; every other detected type, MIDI included, uses type 1.
        if (mimeType.equals("audio/mp3")) {
            // audio/mp3
            this.clipType = 2;
        } else {
            // audio/midi and others
            this.clipType = 1;
        }
        this.loadClip(bytes);
    }

    /**
     * Stops and drops any existing clip before wrapping the whole array in a new one; a failure to
     * build the clip propagates out of the constructor.
     */
    private void loadClip(byte[] bytes) throws IllegalArgumentException {
        if (this.clip != null) {
            this.clip.stop();
            this.clip = null;
        }
        this.clip = new AudioClip(this.clipType, bytes, 0, bytes.length);
    }

    /**
     * The clip is stopped first, so each call starts playback again. Listeners get event 0, and
     * any failure is printed and rethrown as IllegalArgumentException.
     */
    public final synchronized void play(int loop) throws IllegalArgumentException {
        try {
            this.clip.stop();
            this.clip.play(loop, this.volume);
            this.notifyListeners(0);
        } catch (Exception e) {
            System.out.println(e.toString());
            throw new IllegalArgumentException(e.toString());
        }
    }


    /**
     * Listeners get event 1 even when there is no clip, which SoundPlayer uses to clear its
     * current index; errors are only printed.
     */
    public final synchronized void stop() {
        try {
            if (this.clip != null) {
                this.clip.stop();
            }
            this.notifyListeners(1);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Passes states 0-3 through unchanged and anything else as -1, stopping at the first empty
     * listener slot.
     */
    private void notifyListeners(int state) {
        int event = -1;
        switch (state) {
            case 0:
                event = 0;
                break;
            case 1:
                event = 1;
                break;
            case 2:
                event = 2;
                break;
            case 3:
                event = 3;
                break;
        }
        for (int i = 0; i < this.listeners.length; ++i) {
            if (this.listeners[i] == null) {
                return;
            }
            this.listeners[i].onPlayerEvent(event);
        }
    }

    public final void addListener(SoundPlayer listener) {
        for (int i = 0; i < this.listeners.length; ++i) {
            if (this.listeners[i] == null) {
                this.listeners[i] = listener;
                return;
            }
        }
    }
}
