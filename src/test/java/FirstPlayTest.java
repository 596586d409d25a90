/*
 * On a first run, fire enters help at state 4, and three more fires reach state 11. There, down
 * and fire turn help off, clear the first-run flag and start play at level 0, round 0, with two
 * lives and no score.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class FirstPlayTest
{
    @Test
    public void firstPlayShowsHelpAndThePromptThenDrawsThePyramid() throws Exception
    {
        GameMenuCanvas canvas = Phone.mainMenu();
        assertTrue(GameMenuCanvas.firstRun);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(4, GameMenuCanvas.menuState);
        Phone.press(canvas, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertEquals(11, GameMenuCanvas.menuState);
        Phone.press(canvas, Phone.DOWN, Phone.FIRE);
        assertFalse(GameMenuCanvas.helpOn);
        assertFalse(GameMenuCanvas.firstRun);
        assertEquals(50, GameMenuCanvas.screenState);

        GameModel scene = Phone.playing();
        assertEquals(0, scene.level);
        assertEquals(0, scene.round);
        assertEquals(2, scene.player.getCharLives());
        assertEquals(0, scene.player.getCharScore());
        int[] topFace = new int[1];
        // The test expects the back buffer's pixel at (88, 50), with alpha masked off, to show
        // entry 14, the start colour of round (0, 0).
        BackgroundSprite.backBuffer.getRGB(topFace, 0, 1, 88, 50, 1, 1);
        assertEquals(LevelData.roundData[0][0][14], topFace[0] & 0xFFFFFF);
    }
}
