import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class MenusTest
{
    @Test
    public void startRunsThroughSplashToMainMenuInTheLanguageFile() throws Exception
    {
        assertEquals(6, GameMenuCanvas.menuState);
        GameMenuCanvas canvas = Phone.mainMenu();
        assertEquals(51, GameMenuCanvas.screenState);
        assertEquals(2, canvas.menuSelection);
        assertTrue(canvas.creditsText.indexOf("Alex Moreau") >= 0);
    }
}
