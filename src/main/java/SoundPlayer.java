import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SoundPlayer
{
    public static boolean enabled;
    public static byte[][] soundData;
    public static SoundClip[] players;
    public static int currentIndex = -1;
    public static SoundPlayer instance;
    
    // read resource to byte array
    private static byte[] readResource(String path) throws IOException {
        InputStream stream = instance.getClass().getResourceAsStream(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int b;
        try {
            while ((b = stream.read()) >= 0) {
                baos.write(b);
            }
        } finally {
            stream.close();
        }
        return baos.toByteArray();
    }
    
    // init sound system
    public static void init() {
        instance = new SoundPlayer();
        try {
            soundData = new byte[6][];
            int i = 0;
            while (i < 6) {
                // a sound that cannot be read stays null, playIndex skips it, and the rest load
                try {
                    soundData[i] = readResource("/sound" + i + ".ott");
                } catch (Exception e) {
                }
                i++;
            }
        } catch (Exception e) {
        }
    }
    
    public static void setEnabled(boolean state) {
        enabled = state;
    }
    
    // play sound by index
    public static void playIndex(int index) {
        // validate settings
        if (!enabled)
            return;
        if (soundData == null)
            return;
        if (index < 0 || index >= soundData.length)
            return;
        if (soundData[index] == null)
            return;
        
        try {
            // stop current if playing
            if (currentIndex != -1)
                stopCurrent();
            // init players if needed
            if (players == null) {
                players = new SoundClip[soundData.length];
                int i = 0;
                while (i < soundData.length) {
                    players[i] = new SoundClip(soundData[i]);
                    players[i].addListener(instance);
                    i++;
                }
            }
            // play selected sound
            players[index].play(1);
            currentIndex = index;
        } catch (Exception e) {
        }
    }
    
    // stop currently playing sound
    public static void stopCurrent() {
        try {
            // validate current sound
            if (currentIndex != -1)
                if (players[currentIndex] != null)
                    players[currentIndex].stop();
        } catch (Exception e) {
        }
    }
    
    // playback event handler
    public final void onPlayerEvent(int event) {
        // handle stop event - reset currentIndex
        switch (event) {
            case 1: // stopped
                currentIndex = -1;
                break;
        }
    }
}
