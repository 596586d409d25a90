public final class FlashTask implements Runnable {
    private  int action;
    public FlashTask(int action) {
        this.action = action;
    }

    public final void run() {
        GameBase game = InputState.game;
        if (this.action == 1) {
            game.press(-6);

            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            game.release(-6);
        } else if (this.action == 2) {
            game.press(-7);

            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            game.release(-7);
        }

    }
}
