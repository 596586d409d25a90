/*
 * Turns the two soft-key commands into actions. commandAction matches the pressed command against
 * MediaUtil's left and right commands and passes the matching action to dispatchAction.
 * dispatchAction checks the platform once, then runs a KeyPressTask for the action on a new thread
 * while commands stay enabled.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class SoftKeyCommandListener extends GameCanvas implements CommandListener {

	public static int lastAction;

	public final synchronized void commandAction(final Command c, final Displayable d) {
		try {
			if (c == MediaUtil.leftCommand) {
				dispatchAction(MediaUtil.leftCommandAction);
				return;
			}
			if (c == MediaUtil.rightCommand) {
				dispatchAction(MediaUtil.rightCommandAction);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void paint(final Graphics g) {
	}

	private static void dispatchAction(int action) {
		String platform = null;
		// The platform is read only on the first dispatch; the flag is cleared even when reading
		// the property throws, so later dispatches skip the check.
		if (MediaUtil.platformUnchecked) {
			try {
				platform = System.getProperty("microedition.platform");
				// These platforms get no simulated key presses
				if (platform != null && (platform.equals("GX25") || platform.equals("GX15"))) {
					MediaUtil.commandsEnabled = false;
				}
			} catch (Throwable err) {
			}
			MediaUtil.platformUnchecked = false;
		}
		if (MediaUtil.commandsEnabled) {
			lastAction = action;
			KeyPressTask task = new KeyPressTask(lastAction);
			new Thread(task).start();
		}
	}
}
