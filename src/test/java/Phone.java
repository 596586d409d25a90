import org.microemu.MIDletBridge;

/**
 * The phone's keys and waits on the running MIDlet, for the tests. Test classes are loaded through
 * MicroEmulator's class rewriting, which reads no lambdas: conditions are anonymous classes.
 */
public final class Phone
{
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    public static qbert midlet()
    {
        return (qbert) MIDletBridge.getCurrentMIDlet();
    }

    /** Presses keys one by one, each handled by the canvas's loop before the next. */
    public static void press(GameMenuCanvas canvas, int... keys) throws InterruptedException
    {
        for (int key : keys)
        {
            canvas.keyPressed(key);
            waitFor(new Condition() { public boolean holds() { return canvas.pendingKey == 0; } }, 2000);
        }
    }

    public interface Condition
    {
        boolean holds();
    }

    public static void waitFor(Condition condition, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached in " + millis + " ms");
            Thread.sleep(10);
        }
    }

    /**
     * Starts a new game: from a game through the pause menu's SAVE AND EXIT to the main menu, then
     * PLAY, through the saved-game prompt, the help pages and the help prompt when they come, on
     * to the first frame of play after the intro.
     */
    public static GameModel play() throws InterruptedException
    {
        if (GameMenuCanvas.screenState == 50)
            press(midlet().canvas, LEFT_SOFT, UP, FIRE);
        GameMenuCanvas canvas = mainMenu();
        press(canvas, FIRE);
        if (GameMenuCanvas.menuState == 16)
            press(canvas, LEFT_SOFT);
        if (GameMenuCanvas.menuState == 4)
            press(canvas, FIRE, FIRE, FIRE);
        if (GameMenuCanvas.menuState == 11)
            press(canvas, FIRE);
        return playing();
    }

    /** Waits for the first frame of play after the intro. */
    public static GameModel playing() throws InterruptedException
    {
        waitFor(new Condition() { public boolean holds() { return GameMenuCanvas.screenState == 50 && !qbert.game.newGame && GameModel.m_gameMode == 0; } }, 10000);
        return qbert.game.scene;
    }

    /** Presses a direction in play and waits until the player has landed and may hop again, or play has stopped. */
    public static void hop(final GameModel scene, int key) throws InterruptedException
    {
        final int row = scene.player.getCharRow(), cube = scene.player.getCharCube();
        press(midlet().canvas, key);
        waitFor(new Condition() { public boolean holds() { return scene.player.getCharRow() != row || scene.player.getCharCube() != cube; } }, 2000);
        waitFor(new Condition() { public boolean holds() { return scene.pauseTicks > 0; } }, 2000);
        waitFor(new Condition() { public boolean holds() { return scene.pauseTicks == 0 || GameModel.m_gameMode != 0; } }, 2000);
    }

    /** Hops up-right off the pyramid where no disc waits, and waits for the player back on top, or the game over. */
    public static void fallOff(final GameModel scene) throws Exception
    {
        final int lives = scene.player.getCharLives();
        press(midlet().canvas, UP);
        waitFor(new Condition() { public boolean holds() { return scene.player.getCharLives() < lives; } }, 3000);
        waitFor(new Condition() { public boolean holds() { return GameModel.m_gameMode == 0 || GameModel.m_gameMode >= 3 && GameModel.m_gameMode != 8; } }, 4000);
    }

    /** Waits out the splash, to the main menu, and moves its cursor to PLAY. */
    public static GameMenuCanvas mainMenu() throws InterruptedException
    {
        waitFor(new Condition() { public boolean holds() { return GameMenuCanvas.menuState == 1; } }, 10000);
        GameMenuCanvas canvas = midlet().canvas;
        while (canvas.menuSelection != 2)
            press(canvas, UP);
        return canvas;
    }
}
