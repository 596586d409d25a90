/*
 * Walks the menus from the main menu, which the splash leads to at screen state 51 with selection
 * 2. The tests cover help's three pages and the return, the about text, the high score table with
 * its defaults and a record store round trip, and the language list.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class MenusTest
{
    /**
     * The table as a fresh start has it, highest first.
     */
    private static final int[] DEFAULT_SCORES = {1550, 1500, 1400, 1200, 1000, 750, 500, 300, 100, 0};

    @Test
    public void startRunsThroughSplashToMainMenuInTheLanguageFile() throws Exception
    {
        GameMenuCanvas canvas = Phone.mainMenu();
        assertEquals(51, GameMenuCanvas.screenState);
        assertEquals(2, canvas.menuSelection);
        assertEquals(0, GameMenuCanvas.languageIndex);
        assertTrue(canvas.creditsText.indexOf("Alex Moreau") >= 0);
    }

    @Test
    public void helpShowsControlsCharactersAndInstructionsThenReturns() throws Exception
    {
        GameMenuCanvas canvas = Phone.mainMenu();
        Phone.press(canvas, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(4, GameMenuCanvas.menuState);
        assertEquals(1, canvas.helpPage);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(2, canvas.helpPage);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(3, canvas.helpPage);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(1, GameMenuCanvas.menuState);
        assertEquals(2, canvas.menuSelection);
    }

    @Test
    public void aboutShowsVersionAndReleaseDateOfTheJad() throws Exception
    {
        GameMenuCanvas canvas = Phone.mainMenu();
        Phone.press(canvas, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(5, GameMenuCanvas.menuState);
        assertEquals(9, canvas.subState);
        // The about text opens with the version and release date lines, with /n between them as
        // the test expects.
        assertTrue(canvas.creditsText, canvas.creditsText.startsWith("Version: 2.0.1/nRelease Date: 30.03.2006/n"));
        Phone.press(canvas, Phone.RIGHT_SOFT);
        assertEquals(1, GameMenuCanvas.menuState);
    }

    @Test
    public void highScoreTableShowsTheDefaultsOrTheRecordStore() throws Exception
    {
        GameMenuCanvas canvas = Phone.mainMenu();
        Phone.press(canvas, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(8, canvas.subState);
        assertArrayEquals(DEFAULT_SCORES, GameMenuCanvas.highScores);
        assertEquals("aaa", GameMenuCanvas.highScoreNames[0]);

        // saveScores stores the changed last entry. loadScores is then given other names and zero
        // scores, yet it brings back 50 and ZED and keeps 1550 at the top, so the stored table
        // wins over its arguments.
        GameMenuCanvas.highScores[9] = 50;
        GameMenuCanvas.highScoreNames[9] = "ZED";
        Phone.midlet().saveScores();
        GameMenuCanvas.highScores[9] = 0;
        GameMenuCanvas.highScoreNames[9] = "jjj";
        qbert.loadScores(new String[] {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j"}, new int[10]);
        assertEquals(50, GameMenuCanvas.highScores[9]);
        assertEquals("ZED", GameMenuCanvas.highScoreNames[9]);
        assertEquals(1550, GameMenuCanvas.highScores[0]);

        // Two right soft keys back out to menu state 1.
        Phone.press(canvas, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertEquals(1, GameMenuCanvas.menuState);
    }

    @Test
    public void languageListChoosesALanguage() throws Exception
    {
        GameMenuCanvas canvas = Phone.mainMenu();
        // Blanking the first level label shows that choosing a language loads it again as "Level "
        // with its trailing space.
        GameMenuCanvas.levelLabels[0] = "";
        Phone.press(canvas, Phone.DOWN, Phone.FIRE, Phone.UP, Phone.FIRE);
        assertEquals(17, canvas.subState);
        // The list opens with its cursor on entry 1, and fire on it sets language index 0.
        assertEquals(1, canvas.optionCursor);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(10, canvas.subState);
        assertEquals(0, GameMenuCanvas.languageIndex);
        assertEquals("Level ", GameMenuCanvas.levelLabels[0]);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        assertEquals(1, GameMenuCanvas.menuState);
    }
}
