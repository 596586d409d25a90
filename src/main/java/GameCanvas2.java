import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas2 extends GameCanvas implements CommandListener {

	public static int lastAction;

	public final synchronized void commandAction(final Command c, final Displayable d) {
		try {
			if (c == MediaUtil.leftCommand) {
				dispatchAction(MediaUtil.spare);
				return;
			}
			if (c == MediaUtil.rightCommand) {
				dispatchAction(MediaUtil.middlePriority);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void paint(final Graphics g) {
	}

	private static void dispatchAction(int command) {
		String string = null;
		if (MediaUtil.soundEnabled) {
			try {
				string = System.getProperty("microedition.platform");
				// These platforms get no simulated key presses
				if (string != null && (string.equals("GX25") || string.equals("GX15"))) {
					MediaUtil.commandsEnabled = false;
				}
			} catch (Throwable err) {
			}
			MediaUtil.soundEnabled = false;
		}
		if (MediaUtil.commandsEnabled) {
			lastAction = command;
			KeyPressTask task = new KeyPressTask(lastAction);
			new Thread(task).start();
		}
	}
}
