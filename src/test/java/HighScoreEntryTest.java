/*
 * Loses a game after one 25-point hop and three falls, which leads to initials entry at menu state
 * 12. The keypad's multi-tap keys 7, 3 3 and 9 spell PEW, and the right key steps to the next
 * letter. The entry lands in the last table slot, below 100, and comes back when the MIDlet is
 * built again.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class HighScoreEntryTest
{
    @Test
    public void aScoreForTheTableTakesInitialsAndKeepsThemAfterARestart() throws Exception
    {
        GameModel scene = Phone.play();
        scene.maxEnemies = 0;
        Phone.hop(scene, Phone.RIGHT);
        Phone.fallOff(scene);
        Phone.fallOff(scene);
        Phone.fallOff(scene);
        Phone.waitFor(new Phone.Condition() { public boolean holds() { return GameMenuCanvas.screenState == 51; } }, 4000);
        assertEquals(12, GameMenuCanvas.menuState);
        assertEquals(25, GameMenuCanvas.score);

        GameMenuCanvas canvas = Phone.midlet().canvas;
        Phone.press(canvas, '7', Phone.RIGHT, '3', '3', Phone.RIGHT, '9', Phone.LEFT_SOFT);
        assertEquals(5, GameMenuCanvas.menuState);
        assertEquals(8, canvas.subState);
        assertEquals("PEW", GameMenuCanvas.highScoreNames[9]);
        assertEquals(25, GameMenuCanvas.highScores[9]);
        assertEquals(100, GameMenuCanvas.highScores[8]);

        // A restart builds the MIDlet again, its statics as a fresh start has them.
        GameMenuCanvas.highScoreNames[9] = "jjj";
        GameMenuCanvas.highScores[9] = 0;
        new qbert();
        assertEquals("PEW", GameMenuCanvas.highScoreNames[9]);
        assertEquals(25, GameMenuCanvas.highScores[9]);
    }
}
