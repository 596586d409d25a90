/*
 * Wraps a Player and forwards most calls to it, adding a suspended state and telling
 * PlayerRegistry of prefetch, start and close. suspend records the wrapped player's state,
 * deallocates it and marks the wrapper suspended; while suspended, getState reports the recorded
 * state. A later start or prefetch prefetches the player again and clears the suspension.
 */
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;

public final class SuspendablePlayer implements Player {

    public boolean suspended = false;
    public int stateBeforeSuspend;
    public Player player;

    public SuspendablePlayer(Player player) {
        this.player = player;
    }

    public void addPlayerListener(PlayerListener playerListener) {
        player.addPlayerListener(playerListener);
    }

    /**
     * The registry is told only when the wrapped player really reports CLOSED afterwards.
     */
    public void close() {
        player.close();

        if (player.getState() == CLOSED) {
            PlayerRegistry.onClose(this);
        }
    }

    public void deallocate() {
        player.deallocate();
    }

    public String getContentType() {
        return player.getContentType();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getMediaTime() {
        return player.getMediaTime();
    }

    /**
     * While suspended, the state from before the suspend is reported instead of the deallocated
     * player's own lower state.
     */
    public int getState() {
        if (suspended) {
            return stateBeforeSuspend;
        } else {
            return player.getState();
        }
    }

    public TimeBase getTimeBase() {
        return player.getTimeBase();
    }

    /**
     * The registry is told before the player prefetches; suspended is cleared only if prefetch
     * returns without throwing.
     */
    public void prefetch() throws MediaException {
        PlayerRegistry.onPrefetch(this);
        player.prefetch();
        suspended = false;
    }

    public void realize() throws MediaException {
        player.realize();
    }

    public void removePlayerListener(PlayerListener playerListener) {
        player.removePlayerListener(playerListener);
    }

    public void setLoopCount(int count) {
        player.setLoopCount(count);
    }

    public long setMediaTime(long now) throws MediaException {
        return player.setMediaTime(now);
    }

    public void setTimeBase(TimeBase master) throws MediaException {
        player.setTimeBase(master);
    }

    /**
     * Brings the player to PREFETCHED before starting: a suspended wrapper is prefetched again,
     * and a player in another state is prefetched too. The registry hears of the start before
     * player.start runs.
     */
    public void start() throws MediaException {
        if (suspended) {
            prefetch();
        }

        if (player.getState() != PREFETCHED) {
            prefetch();
        }

        PlayerRegistry.onStart(this);
        player.start();
    }

    public void stop() throws MediaException {
        player.stop();
        // If stop is called while suspended, getState then reports PREFETCHED.
        stateBeforeSuspend = PREFETCHED;
    }

    /**
     * The state is read before deallocate lowers it, and suspended is set last, so getState
     * reports the recorded state from then on.
     */
    public void suspend() {
        stateBeforeSuspend = player.getState();
        deallocate();
        suspended = true;
    }

    public Control getControl(String controlType) {
        return player.getControl(controlType);
    }

    public Control[] getControls() {
        return player.getControls();
    }
}
