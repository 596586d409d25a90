/*
 * Drives real play through Phone. Hops in the four directions recolour the cubes landed on, and a
 * pyramid finished by one last hop moves on to the next round and then the next level. Key 9 skips
 * a round only when qbert.cheatCode is set. quietGame sets maxEnemies to 0 so no enemy comes down.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class HopTest
{
    /** A new game at level 1, round 1, where no enemy comes down. */
    private static GameModel quietGame() throws Exception
    {
        GameModel scene = Phone.play();
        scene.maxEnemies = 0;
        return scene;
    }

    /**
     * Paints every cube but (row, cube), both counted from 1, in color; cubeColors is indexed from
     * 0, so cube (2, 2) is cubeColors[1][1].
     */
    private static void paintAllBut(GameModel scene, int row, int cube, int color)
    {
        for (int r = 1; r <= 7; r++)
            for (int c = 1; c <= r; c++)
                if (r != row || c != cube)
                    scene.cubeColors[r - 1][c - 1] = color;
    }

    @Test
    public void hopsInAllFourDirectionsChangeTheCubesLandedOn() throws Exception
    {
        GameModel scene = quietGame();
        int target = LevelData.roundData[0][0][15];
        // The arrows hop diagonally: right goes down-right, down goes down-left, left goes up-left
        // and up goes up-right, as the row and cube checks show.
        Phone.hop(scene, Phone.RIGHT);
        assertEquals(2, scene.player.getCharRow());
        assertEquals(2, scene.player.getCharCube());
        Phone.hop(scene, Phone.DOWN);
        assertEquals(3, scene.player.getCharRow());
        assertEquals(2, scene.player.getCharCube());
        Phone.hop(scene, Phone.LEFT);
        assertEquals(2, scene.player.getCharRow());
        assertEquals(1, scene.player.getCharCube());
        Phone.hop(scene, Phone.UP);
        assertEquals(1, scene.player.getCharRow());
        assertEquals(1, scene.player.getCharCube());
        assertEquals(target, scene.cubeColors[1][1]);
        assertEquals(target, scene.cubeColors[2][1]);
        assertEquals(target, scene.cubeColors[1][0]);
        assertEquals(target, scene.cubeColors[0][0]);
        // Entry 15 is the target of a two-colour round, and each of the four landings turns its
        // cube to it for 25 points, 100 in all.
        assertEquals(100, scene.player.getCharScore());
    }

    @Test
    public void aFinishedPyramidGivesTheBonusThenTheNextRoundAndLevel() throws Exception
    {
        GameModel scene = quietGame();
        paintAllBut(scene, 2, 2, LevelData.roundData[0][0][15]);
        Phone.hop(scene, Phone.RIGHT);
        Phone.waitFor(new Phone.Condition() { public boolean holds() { return GameModel.m_gameMode == 4 || qbert.game.scene.round == 1; } }, 6000);
        scene = Phone.playing();
        assertEquals(1, scene.round);
        // The score is the last cube's 25, a 1000 bonus and two lots of 50.
        assertEquals(25 + 1000 + 2 * 50, scene.player.getCharScore());
        assertEquals(LevelData.roundData[0][1][14], scene.cubeColors[0][0]);

        scene.maxEnemies = 0;
        // Round 3 is the last of a level, so the next finished pyramid moves to level 1, round 0.
        scene.round = 3;
        paintAllBut(scene, 2, 2, LevelData.roundData[0][1][15]);
        Phone.hop(scene, Phone.RIGHT);
        Phone.waitFor(new Phone.Condition() { public boolean holds() { return qbert.game.scene.level == 1; } }, 6000);
        scene = Phone.playing();
        assertEquals(0, scene.round);
        assertEquals(LevelData.roundData[1][0][14], scene.cubeColors[0][0]);
    }

    @Test
    public void key9SkipsTheRoundOnlyWithTheCheatCode() throws Exception
    {
        GameModel scene = quietGame();
        assertEquals(0, qbert.cheatCode);
        Phone.press(Phone.midlet().canvas, '9');
        // The sleep gives the game time to act on the key; without the cheat the round must still
        // be 0.
        Thread.sleep(500);
        assertEquals(0, scene.round);

        qbert.cheatCode = 1; // as Cheat-Code: 1 in the app properties sets it
        Phone.press(Phone.midlet().canvas, '9');
        Phone.waitFor(new Phone.Condition() { public boolean holds() { return qbert.game.scene.round == 1; } }, 3000);
        assertEquals(0, scene.level);
    }
}
