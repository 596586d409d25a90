/*
 * From the main menu, up then fire reach the asking state 15, and the right soft key backs out to
 * state 1. Fire then the left soft key drop the canvas, and the MIDlet stops being current.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(MidletRunner.class)
public class ExitTest
{
    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception
    {
        final qbert midlet = Phone.midlet();
        GameMenuCanvas canvas = Phone.mainMenu();
        Phone.press(canvas, Phone.UP, Phone.FIRE);
        assertEquals(15, GameMenuCanvas.menuState);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        assertEquals(1, GameMenuCanvas.menuState);
        Phone.press(canvas, Phone.FIRE, Phone.LEFT_SOFT);
        assertNull(midlet.canvas);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
