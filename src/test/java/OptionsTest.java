/*
 * Drives the main menu by keys to switch sound and help off, then builds the MIDlet anew and
 * checks that both stay off, reading the running MIDlet's own statics.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class OptionsTest
{
    @Test
    public void soundAndHelpSwitchOffAndStayOffAfterARestart() throws Exception
    {
        GameMenuCanvas canvas = Phone.mainMenu();
        assertTrue(GameMenuCanvas.soundOn);
        assertTrue(GameMenuCanvas.helpOn);
        Phone.press(canvas, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.RIGHT);
        assertFalse(GameMenuCanvas.soundOn);
        assertFalse(GameMenuCanvas.helpOn);
        Phone.press(canvas, Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE, Phone.LEFT_SOFT);

        // A restart builds the MIDlet again, its statics as a fresh start has them.
        GameMenuCanvas.soundOn = true;
        GameMenuCanvas.helpOn = true;
        new qbert();
        assertFalse(GameMenuCanvas.soundOn);
        assertFalse(GameMenuCanvas.helpOn);
        assertFalse(SoundPlayer.enabled);
    }
}
