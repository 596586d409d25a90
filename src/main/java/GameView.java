/*
 * Sends each paint call to the menu, game-over or in-game drawing of a ScreenRenderer, chosen by
 * two static flags. The first paint also prepares the renderer, resets its paint step, forces a
 * full refresh and, if GameState asks for it, calls qbert.onFirstPaint before clearing firstFrame.
 */
import javax.microedition.lcdui.Graphics;

public final class GameView {

    public static boolean inMenu, inGameOver;

    private qbert midlet;
    private byte mode;

    public ScreenRenderer view;
    public boolean firstFrame = true;

    public GameView(qbert midlet) {
        this.midlet = midlet;
        this.view = new ScreenRenderer(midlet, this);

        this.mode = 1;
    }

    public void paint(Graphics g) {
        if (firstFrame) {
            view.prepare(g);
            ScreenRenderer.paintStep = 0;
            updateView(false, true);

            if (GameState.notifyOnFirstPaint) {
                qbert.onFirstPaint();
            }

            firstFrame = false;
        }

        // Resets the clip to the whole screen, so no clip left over from earlier drawing limits
        // this frame.
        g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);

        // inMenu is tested first, so it wins when both flags are set.
        if (inMenu) {
            view.paintMenu(g);
        } else if (inGameOver) {
            view.paintGameOver(g);
        } else {
            view.paintGame(g);
        }
    }

    private void updateView(boolean dropView, boolean fullPaint) {
        view.refresh(dropView, fullPaint);
    }
}
