/**
 * Counts time against a deadline using System.currentTimeMillis. start sets the duration, the
 * start time and a deadline start+duration, and clears paused. When paused, resume shifts the
 * start back by pausedElapsed and recomputes the deadline. elapsed, isExpired and remaining all
 * read this state, reporting pausedElapsed and never expired while paused.
 */
public final class StopWatch {
    private boolean paused;
    private long pausedElapsed;
    private long startTime;
    private long duration;
    private long deadline;

    public final void start(long durationMillis) {
        this.duration = durationMillis;
        this.startTime = System.currentTimeMillis();
        this.deadline = this.startTime + this.duration;
        this.paused = false;
    }

    public final void resume() {
        if (this.paused) {
            this.startTime = System.currentTimeMillis() - this.pausedElapsed;
            this.deadline = this.startTime + this.duration;
            this.paused = false;
        }
    }

    public final long elapsed() {
        return this.paused ? this.pausedElapsed : System.currentTimeMillis() - this.startTime;
    }

    public final boolean isExpired() {
        return this.paused ? false : System.currentTimeMillis() > this.deadline;
    }

    public final long remaining() {
        return this.duration - this.elapsed();
    }
}
