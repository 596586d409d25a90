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
