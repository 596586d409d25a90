import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules of play, on a game the test drives frame by frame while the MIDlet waits in its menus.
 * Keys are the canvas's commands: 40 up-left, 41 up-right, 31 down-left, 33 down-right.
 */
@RunWith(MidletRunner.class)
public class GameRulesTest
{
    private static final int UP_LEFT = 40, UP_RIGHT = 41, DOWN_LEFT = 31, DOWN_RIGHT = 33;

    /** A game on round (level, round), the player on the top cube, no enemy coming down. */
    private static GameModel stage(int level, int round) throws Exception
    {
        GameModel game = new GameModel(Phone.midlet(), qbert.game);
        game.loadResources(Image.createImage(176, 208).getGraphics());
        game.start(false, true);
        return restage(game, level, round);
    }

    /** Rebuilds the stage for (level, round), keeping score and lives, as the next round does. */
    private static GameModel restage(GameModel game, int level, int round)
    {
        game.level = level;
        game.round = round;
        GameModel.m_gameMode = 4;
        game.run();
        game.maxEnemies = 0;
        return game;
    }

    private static void frames(GameModel game, int count)
    {
        for (int i = 0; i < count; i++)
            game.run();
    }

    /** Hops and plays on until the player has landed and may hop again, or play has stopped. */
    private static void hop(GameModel game, int key)
    {
        game.handleKeyPress(key);
        game.run();
        for (int i = 0; i < 20 && GameModel.m_gameMode == 0 && (game.player.getCharFutureMoves()[0] != 0 || game.pauseTicks > 0); i++)
            game.run();
    }

    private static CharacterSprite enemy(GameModel game, int type, int row, int cube, int x, int y)
    {
        CharacterSprite enemy = new CharacterSprite(x, y, 2, type, row, cube, 0, 1);
        enemy.setIndex(0);
        game.enemies[0] = enemy;
        game.enemyCount = 1;
        game.enemyCounts[type] = 1;
        return enemy;
    }

    private static int cellX(int row, int cube)
    {
        return LevelData.topCubeX + 24 * (cube - 1) - 12 * (row - 1);
    }

    private static int cellY(int row)
    {
        return LevelData.topCubeY + 18 * (row - 1);
    }

    @Test
    public void landingStepsACubeToTheTargetAndAFinishedCubeFollowsTheRoundsMode() throws Exception
    {
        // Three colours: start, then the alternate for 15 points, then the target for 25.
        GameModel game = stage(1, 1);
        int[] colours = LevelData.roundData[1][1];
        hop(game, DOWN_RIGHT);
        assertEquals(colours[15], game.cubeColors[1][1]);
        assertEquals(15, game.player.getCharScore());
        hop(game, UP_LEFT);
        hop(game, DOWN_RIGHT);
        assertEquals(colours[16], game.cubeColors[1][1]);
        assertEquals(15 + 15 + 25, game.player.getCharScore());

        // Landing on a finished cube: mode 0 keeps it, mode 1 steps it back, mode 2 starts it over.
        int[][] levelRoundExpected = {{0, 1, 15}, {2, 1, 14}, {3, 1, 15}, {4, 1, 14}};
        for (int[] c : levelRoundExpected)
        {
            restage(game, c[0], c[1]);
            colours = LevelData.roundData[c[0]][c[1]];
            game.cubeColors[1][1] = colours[colours.length - 1];
            hop(game, DOWN_RIGHT);
            assertEquals("level " + c[0], colours[c[2]], game.cubeColors[1][1]);
        }
    }

    @Test
    public void catchingOrMeetingEnemiesScoresFreezesOrCostsALife() throws Exception
    {
        // Hopping onto the green ball: 100 points and the enemies freeze.
        GameModel game = stage(0, 1);
        enemy(game, 3, 2, 2, cellX(2, 2), cellY(2));
        hop(game, DOWN_RIGHT);
        assertNull(game.enemies[0]);
        assertEquals(125, game.player.getCharScore());
        assertTrue(GameModel.timeStop > 30);

        // While they are frozen a red ball is harmless.
        enemy(game, 1, 3, 3, cellX(3, 3), cellY(3));
        hop(game, DOWN_RIGHT);
        assertEquals(0, GameModel.m_gameMode);
        assertEquals(2, game.player.getCharLives());

        // Slick or Sam: 300 points.
        restage(game, 0, 1);
        enemy(game, 4, 2, 2, cellX(2, 2), cellY(2));
        hop(game, DOWN_RIGHT);
        assertEquals(125 + 25 + 25 + 300, game.player.getCharScore());

        // The freeze over, the snake lands on the player's cube: a life is lost.
        GameModel.timeStop = 0;
        restage(game, 0, 1);
        hop(game, DOWN_RIGHT);
        hop(game, DOWN_LEFT);
        enemy(game, 2, 2, 1, cellX(2, 1), cellY(2));
        frames(game, 12);
        assertEquals(8, GameModel.m_gameMode);
        assertEquals(1, game.player.getCharLives());

        // A side walker hits by being on the player's spot.
        restage(game, 0, 1);
        hop(game, DOWN_RIGHT);
        enemy(game, 6, 2, 1, game.player.getCharX() + 3, game.player.getCharY() - 3);
        frames(game, 1);
        assertEquals(8, GameModel.m_gameMode);
        assertEquals(0, game.player.getCharLives());
    }

    @Test
    public void fallingOffCostsALifeAndTheSnakeLuredOffScores500() throws Exception
    {
        // Off the bottom row there is never a disc.
        GameModel game = stage(0, 1);
        for (int i = 0; i < 6; i++)
            hop(game, DOWN_LEFT);
        assertEquals(7, game.player.getCharRow());
        hop(game, DOWN_LEFT);
        frames(game, 4);
        assertEquals(1, GameModel.m_gameMode);
        assertEquals(1, game.player.getCharLives());

        // The snake follows the player off the edge onto a disc and falls: 500 points, no enemies.
        restage(game, 0, 1);
        hop(game, DOWN_LEFT);
        hop(game, DOWN_LEFT);
        assertTrue(game.discPresent[2][0]);
        enemy(game, 2, 4, 1, cellX(4, 1), cellY(4));
        int score = game.player.getCharScore();
        game.handleKeyPress(UP_LEFT);
        frames(game, 3);
        assertTrue(game.discLanded);
        frames(game, 12);
        assertEquals(score + 500, game.player.getCharScore());
        assertEquals(0, game.enemyCount);
        assertEquals(1, game.player.getCharLives());
    }

    @Test
    public void extraLivesComeAt8000AndEvery14000After() throws Exception
    {
        GameModel game = stage(0, 1);
        game.player.charScore = 7990;
        hop(game, DOWN_RIGHT);
        assertEquals(3, game.player.getCharLives());
        game.player.charScore = 21990;
        hop(game, DOWN_LEFT);
        assertEquals(4, game.player.getCharLives());
        game.player.charScore = 22100;
        hop(game, UP_LEFT);
        assertEquals(4, game.player.getCharLives());
    }

    @Test
    public void aSavedGameLoadsBackTheSame() throws Exception
    {
        GameModel game = stage(2, 3);
        CharacterSprite player = game.player;
        player.setCharX(cellX(7, 7));
        player.setCharY(cellY(7));
        player.charRow = 7;
        player.charCube = 7;
        player.storeOldValues();
        int[] moves = player.getCharFutureMoves();
        moves[0] = cellX(7, 7) - 6;
        moves[1] = cellY(7) - 5;
        player.charScore = 12345;
        enemy(game, 8, 4, 2, cellX(4, 2), cellY(4));
        game.cubeColors[3][2] = 0x123456;
        game.discPresent[5][0] = false;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        game.saveAll(new DataOutputStream(bytes));
        GameModel loaded = new GameModel(Phone.midlet(), qbert.game);
        loaded.loadResources(Image.createImage(176, 208).getGraphics());
        loaded.loadSaveGame(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        assertEquals(2, loaded.level);
        assertEquals(3, loaded.round);
        assertEquals(0, GameModel.m_gameMode);
        CharacterSprite back = loaded.player;
        assertEquals(12345, back.getCharScore());
        assertEquals(2, back.getCharLives());
        assertEquals(7, back.getCharRow());
        assertEquals(cellX(7, 7), back.getCharX());
        assertEquals(cellX(7, 7), back.getOldX());
        assertEquals(cellY(7), back.getOldY());
        assertArrayEquals(moves, back.getCharFutureMoves());
        assertEquals(8, loaded.enemies[0].getCharType());
        assertEquals(cellY(4), loaded.enemies[0].getCharY());
        assertEquals(1, loaded.enemyCount);
        assertEquals(0x123456, loaded.cubeColors[3][2]);
        assertFalse(loaded.discPresent[5][0]);
        assertTrue(loaded.discPresent[3][0]);
        assertEquals(game.discCount, loaded.discCount);

        // A save that cannot be written fails rather than passing for a save.
        try
        {
            game.saveAll(new DataOutputStream(new OutputStream() { public void write(int b) throws IOException { throw new IOException(); } }));
            fail();
        }
        catch (IOException expected)
        {
        }
    }

    @Test(timeout = 10000)
    public void enemiesHopEitherWayDownAndNeverOutnumberTheirTenSlots() throws Exception
    {
        // A random number that is negative and odd sends the ball down-right.
        GameModel game = stage(0, 1);
        Field random = GameModel.class.getDeclaredField("m_random");
        random.setAccessible(true);
        random.set(game, new Random() { public int nextInt() { return -1; } });
        CharacterSprite ball = enemy(game, 1, 2, 1, cellX(2, 1), cellY(2));
        for (int i = 0; i < 60 && ball.getCharRow() == 2; i++)
            game.run();
        assertEquals(3, ball.getCharRow());
        assertEquals(2, ball.getCharCube());

        // Level 7 allows eleven enemies, but with all ten slots taken none more comes.
        game = restage(game, 7, 1);
        game.maxEnemies = 11;
        for (int i = 0; i < 10; i++)
        {
            game.enemies[i] = new CharacterSprite(cellX(5, 1 + i % 5), cellY(5), 2, 1, 5, 1 + i % 5, 0, 1);
            game.enemies[i].setIndex(i);
        }
        game.enemyCount = 10;
        game.spawnTimer = 100;
        frames(game, 20);
        assertTrue(game.enemyCount <= 10);
    }
}
