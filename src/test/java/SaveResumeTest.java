import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class SaveResumeTest
{
    @Test
    public void saveAndExitOffersResumeWhichRestoresTheGameAlsoAfterARestart() throws Exception
    {
        GameModel scene = Phone.play();
        scene.maxEnemies = 0;
        Phone.hop(scene, Phone.RIGHT);
        GameMenuCanvas canvas = Phone.midlet().canvas;
        Phone.press(canvas, Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
        assertEquals(1, GameMenuCanvas.menuState);
        assertTrue(GameMenuCanvas.resumeEnabled);
        assertEquals(1, canvas.menuSelection);
        Phone.press(canvas, Phone.FIRE);
        scene = Phone.playing();
        assertEquals(25, scene.player.getCharScore());
        assertEquals(2, scene.player.getCharCube());

        Phone.press(canvas, Phone.LEFT_SOFT, Phone.UP, Phone.FIRE, Phone.UP, Phone.FIRE, Phone.LEFT_SOFT);
        qbert restarted = new qbert();
        assertTrue(GameMenuCanvas.resumeEnabled);
        assertEquals(1, restarted.canvas.menuSelection);
        GameMenuCanvas.gameActive = true; // RESUME chosen; the holder's first frame loads the game
        qbert.game.paintFrame(Image.createImage(176, 208).getGraphics());
        scene = qbert.game.scene;
        assertEquals(25, scene.player.getCharScore());
        assertEquals(2, scene.player.getCharRow());
        assertEquals(2, scene.player.getCharCube());
        assertEquals(LevelData.roundData[0][0][15], scene.cubeColors[1][1]);
    }
}
