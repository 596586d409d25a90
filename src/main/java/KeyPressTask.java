/**
 * Simulates a short key tap on the current screen canvas: action 1 presses key code -6, action 2
 * key code -7, holding 200 ms before release; other actions do nothing.
 */
public final class KeyPressTask implements Runnable {
	private int action = 0;

	public KeyPressTask(int action) {
		this.action = action;
	}

	public final void run() {
		GameCanvas canvas = MediaUtil.currentScreen;
		if (this.action == 1) {
			canvas.pressKey(-6);
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			canvas.releaseKey(-6);
		} else if (this.action == 2) {
			canvas.pressKey(-7);
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			canvas.releaseKey(-7);
		}
	}
}
