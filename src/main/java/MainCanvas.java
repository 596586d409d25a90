import javax.microedition.lcdui.Graphics;

// ============================================================
//  MAIN CANVAS
//  Canvas with a fixed width of 176 and a height of 206 in
//  full-screen mode.
// ============================================================
public class MainCanvas extends GameCanvas {
	public static boolean defaultFullScreen = true;
	private boolean fullScreen;

	public MainCanvas() {
		this.fullScreen = false;
		setFullScreenMode(defaultFullScreen);
	}

	public void paint(Graphics g) {
	}

	/** Forward a virtual key press to Canvas.keyPressed(). */
	public final void firePressed(int keyCode) {
		keyPressed(keyCode);
	}

	/** Forward a virtual key release to Canvas.keyReleased(). */
	public final void fireReleased(int keyCode) {
		keyReleased(keyCode);
	}

	/** Store and apply full-screen mode. */
	public final void setFullScreenMode(boolean fs) {
		// Stored before the super call, so getHeight answers for the new mode as soon as it is
		// switched.
		this.fullScreen = fs;
		super.setFullScreenMode(fs);
	}

	/** Return the mode-aware display height (206 for full-screen). */
	public final int getHeight() {
		// Full screen reports a fixed 206 px whatever the device gives; otherwise the base height
		// applies.
		if (this.fullScreen) {
			return 206;
		}
		return super.getHeight();
	}

	/** Return the screen width (176). */
	public final int getWidth() {
		// Always 176, in both modes.
		return 176;
	}

	/**
	 * Public so other classes can run a hide/show cycle.
	 */
	public void hideNotify() {
		super.hideNotify();
	}

	public void showNotify() {
		super.showNotify();
	}
}
