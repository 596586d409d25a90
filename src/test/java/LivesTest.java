/*
 * Plays real games to check lives. An enemy comes down, changes row and hits the player, costing
 * one of two lives. A disc carries the player from row 4 to the top cube and is used up. Falls run
 * the lives out into game over, and a restart resets lives and score.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class LivesTest
{
    /**
     * Returns the first filled enemy slot, or null while none has come in.
     */
    private static CharacterSprite firstEnemy(GameModel scene)
    {
        for (int i = 0; i < scene.enemies.length; i++)
            if (scene.enemies[i] != null)
                return scene.enemies[i];
        return null;
    }

    @Test
    public void enemiesEnterMoveAndHitThePlayer() throws Exception
    {
        final GameModel scene = Phone.play();
        Phone.hop(scene, Phone.RIGHT);
        Phone.waitFor(new Phone.Condition() { public boolean holds() { return firstEnemy(scene) != null; } }, 20000);
        final CharacterSprite enemy = firstEnemy(scene);
        final int row = enemy.getCharRow();
        // This wait ends when the enemy changes row or a hit has already set mode 8; the next
        // allows a minute for the hit itself.
        Phone.waitFor(new Phone.Condition() { public boolean holds() { return enemy.getCharRow() != row || GameModel.m_gameMode == 8; } }, 5000);
        Phone.waitFor(new Phone.Condition() { public boolean holds() { return GameModel.m_gameMode == 8; } }, 60000);
        assertEquals(1, scene.player.getCharLives());
    }

    @Test
    public void aDiscCarriesThePlayerToTheTopAndAFallLosesALife() throws Exception
    {
        final GameModel scene = Phone.play();
        scene.maxEnemies = 0;
        Phone.hop(scene, Phone.DOWN);
        Phone.hop(scene, Phone.DOWN);
        Phone.hop(scene, Phone.DOWN);
        assertEquals(4, scene.player.getCharRow());
        assertTrue(scene.discPresent[3][0]);
        // Left from row 4 hops up-left off the edge beside disc row index 3, which level 0, round
        // 0 has on its left side.
        Phone.press(Phone.midlet().canvas, Phone.LEFT);
        // discLanded goes true on the disc and false when the ride ends; the player has stopped
        // once the first future move is 0 again.
        Phone.waitFor(new Phone.Condition() { public boolean holds() { return scene.discLanded; } }, 2000);
        Phone.waitFor(new Phone.Condition() { public boolean holds() { return !scene.discLanded; } }, 6000);
        Phone.waitFor(new Phone.Condition() { public boolean holds() { return scene.player.getCharFutureMoves()[0] == 0; } }, 2000);
        assertEquals(1, scene.player.getCharRow());
        assertEquals(1, scene.player.getCharCube());
        assertEquals(LevelData.topCubeY, scene.player.getCharY());
        assertFalse(scene.discPresent[3][0]);
        assertEquals(1, scene.discCount);
        assertEquals(2, scene.player.getCharLives());

        // A fall with lives left returns play to mode 0 with the player back on the top cube.
        Phone.fallOff(scene);
        assertEquals(0, GameModel.m_gameMode);
        assertEquals(1, scene.player.getCharLives());
        assertEquals(1, scene.player.getCharRow());
        assertEquals(LevelData.topCubeX, scene.player.getCharX());
    }

    @Test
    public void livesRunOutIntoGameOverAndTheRestartChoice() throws Exception
    {
        GameModel scene = Phone.play();
        scene.maxEnemies = 0;
        Phone.fallOff(scene);
        Phone.fallOff(scene);
        Phone.fallOff(scene);
        // Mode 3 follows the last fall, and the canvas then reaches screen state 51 with menu
        // state 14, where fire starts a fresh game.
        assertEquals(3, GameModel.m_gameMode);
        Phone.waitFor(new Phone.Condition() { public boolean holds() { return GameMenuCanvas.screenState == 51; } }, 4000);
        assertEquals(14, GameMenuCanvas.menuState);
        Phone.press(Phone.midlet().canvas, Phone.FIRE);
        scene = Phone.playing();
        assertEquals(2, scene.player.getCharLives());
        assertEquals(0, scene.player.getCharScore());
    }
}
