/*
 * Checks through reflection that a hop starts its clip's MMAPI player while sound is on, and that
 * switching sound off in the pause menu leaves no sound holding a player.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.samsung.util.AudioClip;

@RunWith(MidletRunner.class)
public class SoundTest
{
    /** The MMAPI player that a sound's clip has handed its bytes to, or null. */
    private static Player playerOf(int sound) throws Exception
    {
        // Both fields are private: SoundClip's clip holds the AudioClip, whose player is set by
        // play and cleared by stop.
        Field clip = SoundClip.class.getDeclaredField("clip");
        clip.setAccessible(true);
        Field player = AudioClip.class.getDeclaredField("player");
        player.setAccessible(true);
        return (Player) player.get(clip.get(SoundPlayer.players[sound]));
    }

    @Test
    public void aHopPlaysItsSoundOnlyWhileSoundIsOn() throws Exception
    {
        GameModel scene = Phone.play();
        scene.maxEnemies = 0;
        assertEquals(6, SoundPlayer.soundData.length);
        Phone.hop(scene, Phone.RIGHT);
        assertEquals(1, SoundPlayer.currentIndex);
        assertEquals(Player.STARTED, playerOf(1).getState());

        GameMenuCanvas canvas = Phone.midlet().canvas;
        Phone.press(canvas, Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE, Phone.RIGHT_SOFT);
        assertFalse(GameMenuCanvas.soundOn);
        assertNull(playerOf(1));
        Phone.hop(scene, Phone.DOWN);
        // With sound off the hop plays nothing, so the current index is -1 and none of the six
        // sounds keeps a player.
        assertEquals(-1, SoundPlayer.currentIndex);
        for (int sound = 0; sound < 6; sound++)
            assertNull(playerOf(sound));
    }
}
