/**
 * Background thread that releases held keys on a canvas after a delay. pressKeyA and pressKeyB
 * record when a key went down and queue its release. Every interval ms the loop releases each
 * queued key once more than delay ms have passed, then clears its time so it can be queued again.
 * The loop checks stopped only after each pass, so it finishes at most one sleep later.
 */
public final class KeyReleaseTask extends Thread {

	public GameCanvas canvas = null;
	public volatile boolean buttonA_qed = false;
	public volatile boolean buttonB_qed = false;
	public boolean buttonC_qed = false;
	public long buttonA_time = 0;
	public long buttonB_time = 0;
	public long buttonC_time = 0;
	public volatile boolean stopped = false;
	public static long interval = 300;
	public static long delay = 500;

	public KeyReleaseTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		do {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				System.out.println("FireKeyReleaseTask interrupted.");
			}
			if ((this.buttonA_qed)
					&& (System.currentTimeMillis() - this.buttonA_time > delay)) {
				this.canvas.releaseKey(-6);
				this.buttonA_qed = false;
				this.buttonA_time = 0L;
			}
			if ((this.buttonB_qed)
					&& (System.currentTimeMillis() - this.buttonB_time > delay)) {
				this.canvas.releaseKey(-7);
				this.buttonB_qed = false;
				this.buttonB_time = 0L;
			}
			if ((this.buttonC_qed)
					&& (System.currentTimeMillis() - this.buttonC_time > delay)) {
				this.canvas.releaseKey(-10);
				this.buttonC_qed = false;
				this.buttonC_time = 0L;
			}
		} while (!this.stopped);
	}

	public final void pressKeyA() {
		// A zero time means no release is pending, so repeated presses keep the first timestamp;
		// e.g. pressed at t=1000 with delay 500, it is released on the first pass after t=1500.
		if (this.buttonA_time == 0L) {
			this.buttonA_time = System.currentTimeMillis();
			this.buttonA_qed = true;
		}
	}

	public final void pressKeyB() {
		if (this.buttonB_time == 0L) {
			this.buttonB_time = System.currentTimeMillis();
			this.buttonB_qed = true;
		}
	}
}
