/*
 * Opens the pause menu by the left soft key and by hiding the canvas, then works its sound and
 * help entries and returns to play.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class PauseTest
{
    @Test
    public void thePauseKeyOrHidingOpensThePauseMenu() throws Exception
    {
        Phone.play();
        GameMenuCanvas canvas = Phone.midlet().canvas;
        Phone.press(canvas, Phone.LEFT_SOFT);
        assertEquals(51, GameMenuCanvas.screenState);
        assertEquals(13, GameMenuCanvas.menuState);
        // Paused is checked only after one paint, as the game under the menu is expected to be
        // drawn paused.
        canvas.paint(Image.createImage(176, 208).getGraphics());
        assertTrue("the game under the pause menu is drawn paused", GameModel.paused);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(50, GameMenuCanvas.screenState);
        assertFalse(GameModel.paused);

        canvas.hideNotify();
        // Hiding sends no key to wait on, so the test polls up to 2 s for the pause menu's states.
        Phone.waitFor(new Phone.Condition() { public boolean holds() { return GameMenuCanvas.menuState == 13 && GameMenuCanvas.screenState == 51; } }, 2000);
        Phone.press(canvas, Phone.DOWN, Phone.FIRE);
        assertFalse(GameMenuCanvas.soundOn);
        assertFalse(SoundPlayer.enabled);
        Phone.press(canvas, Phone.DOWN, Phone.FIRE);
        assertEquals(4, GameMenuCanvas.menuState);
        // Three FIRE presses page through help, as Phone.play does, back to the pause menu.
        Phone.press(canvas, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertEquals(13, GameMenuCanvas.menuState);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        assertEquals(50, GameMenuCanvas.screenState);
    }
}
