public final class KeyPressTask implements Runnable {
	private int act = 0;

	public KeyPressTask(int act) {
		this.act = act;
	}

	public final void run() {
		GameCanvas canvas = MediaUtil.currentScreen;
		if (this.act == 1) {
			canvas.pressKey(-6);
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			canvas.releaseKey(-6);
		} else if (this.act == 2) {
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
