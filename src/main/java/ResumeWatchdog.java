//  RESUME WATCHDOG
//  Background thread that ticks every 200 ms and runs a
//  hideNotify/showNotify cycle on the canvas whenever more
//  than two seconds pass between ticks.
public final class ResumeWatchdog extends Thread {

	public static GameMenuCanvas canvas    = null;
	public static long        lastCheck = 0L;
	public static long        now       = 0L;

	public ResumeWatchdog(GameMenuCanvas canvas) {
		// The field is static, so every watchdog uses the canvas from the latest construction.
		ResumeWatchdog.canvas = canvas;
	}

	public final void run() {
		try {
			lastCheck = System.currentTimeMillis();
			while (true) {
				now = System.currentTimeMillis();

				// More than 2 seconds since the last tick.
				if (now - lastCheck > 2000L) {
					canvas.hideNotify();
					canvas.showNotify();
				}

				lastCheck = now;
				Thread.sleep(200L);
			}
		} catch (Throwable t) {
			// The loop ends only through a throwable, which propagates unchanged.
			throw rethrow(t);
		}
	}

	/** Rethrows any throwable, checked or not, without wrapping it. */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is unchecked, so any throwable passes as T.
		throw (T) thrown;
	}
}
