import javax.microedition.lcdui.Graphics;

// ============================================================
//  SCENE RENDERER
//  Delegates each frame's drawing to GameState.
// ============================================================
public final class SceneRenderer {

    /** Parent game. */
    private qbert game;

    /** Active game scene instance. */
    public GameState scene;

    private byte phase;

    /** When true, the paused scene is drawn. */
    public static boolean paused;

    /** When true, the help scene is drawn. */
    public static boolean helpShown;

    /** True until the first frame has run its one-time setup. */
    public boolean firstFrame = true;

    /**
     * Construct the renderer, creating the scene and setting phase to 1.
     * @param owner the game instance that owns this renderer
     */
    public SceneRenderer(qbert owner) {
        this.game  = owner;
        this.scene = new GameState(owner, this);
        this.phase = 1;
    }

    /**
     * Draw callback. On the first frame, sets up the scene; then
     * delegates to the scene's draw method for the current state.
     */
    public final void paintFrame(Graphics g) {
        // One-time setup runs in the first paint, where a Graphics is first available. A saved
        // game is loaded only after the scene has been prepared and updated.
        if (firstFrame) {
            scene.prepare(g);
            GameState.mode = 0;
            updateScene(false, true);
            if (GameCanvas2.gameStarted) {
                qbert.loadGame();
            }
            firstFrame = false;
        }

        // The clip is reset to the whole screen every frame.
        g.setClip(0, 0, Layout.width, Layout.height);

        // Paused takes precedence over help; the game is drawn only when neither is shown.
        if (paused) {
            scene.drawPaused(g);
        } else if (helpShown) {
            scene.drawHelp(g);
        } else {
            scene.drawGame(g);
        }
    }

    /**
     * Delegate scene update to the GameState object.
     */
    private void updateScene(boolean advanceLevel, boolean forceRedraw) {
        this.scene.update(advanceLevel, forceRedraw);
    }
}
