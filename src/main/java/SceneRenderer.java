import javax.microedition.lcdui.Graphics;

// ============================================================
//  SCENE RENDERER
//  Delegates each frame's drawing to GameModel.
// ============================================================
public final class SceneRenderer {

    /** Parent game. */
    private qbert game;

    /** Active game scene instance. */
    public GameModel scene;

    private byte phase;

    /** When true, the saving scene is drawn. */
    public static boolean saving;

    /** When true, the loading scene is drawn. */
    public static boolean loading;

    /** True until the first frame has run its one-time setup. */
    public boolean firstFrame = true;

    /** Set by the menus to start a fresh game on the next frame. */
    public boolean newGame;

    /** Set by the scene when a game ends with a score for the high-score table. */
    public boolean highScoreEntry;

    /**
     * Construct the renderer, creating the scene and setting phase to 1.
     * @param owner the game instance that owns this renderer
     */
    public SceneRenderer(qbert owner) {
        this.game  = owner;
        this.scene = new GameModel(owner, this);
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
            scene.loadResources(g);
            GameModel.m_gameMode = 0;
            updateScene(false, true);
            if (GameMenuCanvas.resumeRequested) {
                qbert.loadGame();
            }
            firstFrame = false;
        } else if (newGame) {
            updateScene(false, true);
        }
        newGame = false;

        // The clip is reset to the whole screen every frame.
        g.setClip(0, 0, LevelData.screenWidth, LevelData.screenHeight);

        // Saving takes precedence over loading; the game is drawn only when neither is shown.
        if (saving) {
            scene.drawSavingScreen(g);
        } else if (loading) {
            scene.drawLoadingScreen(g);
        } else {
            scene.drawSelf(g);
        }
    }

    /**
     * Called by the scene while it draws itself paused: no sound plays under the pause menu.
     */
    public final void onPaused() {
        SoundPlayer.stopCurrent();
    }

    /**
     * Delegate scene update to the GameModel object.
     */
    private void updateScene(boolean advanceLevel, boolean forceRedraw) {
        this.scene.start(advanceLevel, forceRedraw);
    }
}
