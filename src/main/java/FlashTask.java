/**
 * Simulates a short soft-key tap on the current screen. Action 1 presses key -6 and action 2
 * presses key -7, each released after a 200 ms sleep on the running thread; any other action does
 * nothing.
 */
public final class FlashTask implements Runnable {
    private  int action;
    public FlashTask(int action) {
        this.action = action;
    }

    public final void run() {
        GameCanvas game = MediaUtil.currentScreen;
        if (this.action == 1) {
            game.pressKey(-6);

            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            game.releaseKey(-6);
        } else if (this.action == 2) {
            game.pressKey(-7);

            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            game.releaseKey(-7);
        }

    }
}
