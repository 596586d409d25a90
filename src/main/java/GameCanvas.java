/*
 * Canvas with a fixed reported width of 128 and an empty paint. pressKey and releaseKey pass key
 * codes through keyPressed and keyReleased, so overrides in subclasses receive these injected
 * keys.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {

	public boolean paused = false;

	/**
	 * Created while the fields initialise, and it receives this canvas before the constructor body
	 * runs.
	 */
	public KeyReleaseTask controller = new KeyReleaseTask(this);

	public GameCanvas() {
	}

	public void paint(Graphics g) {
	}

	public int getWidth() {
		return 128;
	}

	public void hideNotify() {
		super.hideNotify();
	}

	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
	}

	public void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
	}

	public void keyRepeated(int keyCode) {
		super.keyRepeated(keyCode);
	}

	public void showNotify() {
		super.showNotify();
	}

	public void pressKey(int keyCode) {
		this.keyPressed(keyCode);
	}

	public void releaseKey(int keyCode) {
		this.keyReleased(keyCode);
	}
}
