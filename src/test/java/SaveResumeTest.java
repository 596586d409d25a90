/*
 * Plays one hop, saves through the pause menu, resumes from the main menu and again after building
 * the MIDlet anew, checking score, position and cube colour, then shortens the stored record and
 * checks that resume is withdrawn.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class SaveResumeTest
{
    @Test
    public void saveAndExitOffersResumeWhichRestoresTheGameAlsoAfterARestart() throws Exception
    {
        GameModel scene = Phone.play();
        // The checks below expect just the one hop's score of 25 and cube 2, so no enemies are let
        // in.
        scene.maxEnemies = 0;
        Phone.hop(scene, Phone.RIGHT);
        GameMenuCanvas canvas = Phone.midlet().canvas;
        Phone.press(canvas, Phone.LEFT_SOFT);
        canvas.paint(Image.createImage(176, 208).getGraphics()); // the pause menu draws the game paused
        // UP then FIRE picks SAVE AND EXIT, the same keys Phone.play uses to leave a game.
        Phone.press(canvas, Phone.UP, Phone.FIRE);
        assertEquals(1, GameMenuCanvas.menuState);
        assertTrue(GameMenuCanvas.resumeEnabled);
        assertEquals(1, canvas.menuSelection);
        Phone.press(canvas, Phone.FIRE);
        scene = Phone.playing();
        assertFalse(GameModel.paused);
        assertEquals(25, scene.player.getCharScore());
        assertEquals(2, scene.player.getCharCube());

        Phone.press(canvas, Phone.LEFT_SOFT, Phone.UP, Phone.FIRE, Phone.UP, Phone.FIRE, Phone.LEFT_SOFT);
        // Constructing the MIDlet reads the saved game again, so resume is enabled and the cursor
        // sits on it.
        qbert restarted = new qbert();
        assertTrue(GameMenuCanvas.resumeEnabled);
        assertEquals(1, restarted.canvas.menuSelection);
        GameMenuCanvas.resumeRequested = true; // RESUME chosen; the holder's first frame loads the game
        qbert.game.paintFrame(Image.createImage(176, 208).getGraphics());
        scene = qbert.game.scene;
        assertEquals(25, scene.player.getCharScore());
        assertEquals(2, scene.player.getCharRow());
        assertEquals(2, scene.player.getCharCube());
        assertEquals(LevelData.roundData[0][0][15], scene.cubeColors[1][1]);

        // A saved game cut short is not offered again.
        RecordStore store = RecordStore.openRecordStore("qbertdata", false);
        // Record 1 is overwritten with just its own first 40 bytes, so loadGame below meets a
        // truncated save.
        store.setRecord(1, store.getRecord(1), 0, 40);
        store.closeRecordStore();
        qbert.loadGame();
        assertFalse(GameMenuCanvas.resumeEnabled);
    }
}
