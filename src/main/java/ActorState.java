/*
 * Holds the mutable state of one moving actor: start, origin and current positions, a countdown
 * delay, a repeating cycle, scores and an eight-entry history. The constructor places the actor at
 * its origin and calls resetToOrigin to fill the saved fields. tick counts delay down to zero,
 * trigger then latches it at -1, and isTriggered reports that latch. writeState and readState
 * write and read the same fields in the same order, so a saved actor can be rebuilt from the
 * stream; the saved-position block is present only when mode is 0.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ActorState {

    public int type,
            startX,
            startY,
            originX,
            originY,
            x,
            y,
            delay,
            value,
            speed,
            mode,
            savedX,
            savedY,
            savedCol,
            savedRow,
            index,
            timer;

    /**
     * Eight entries, each saved as a single byte; clearHistory sets them all to 0.
     */
    public int[] history = new int[8];
    public int score = 0, counter;
    public boolean visible = true;
    public boolean active = true;

    /**
     * cycle and flag drive advanceCycle and are saved with the actor, so a restored actor
     * continues its sequence where it stopped.
     */
    private int cycle = 1;
    private boolean flag = true;

    public ActorState(qbert midlet, int startX, int startY, int type, int mode,
            int originX, int originY, int value, int speed) {
        this.startX = startX;
        this.startY = startY;
        this.type = type;
        this.mode = mode;
        this.originX = originX;
        this.originY = originY;
        this.x = originX;
        this.y = originY;
        this.delay = 0;
        this.value = value;
        this.speed = speed;
        this.counter = 0;


        resetToOrigin();
    }

    /**
     * Counts delay down by one per call and stops at 0; a negative delay, the triggered latch, is
     * left unchanged.
     */
    public void tick() {
        if (delay > 0) {
            delay--;
        }
    }

    /**
     * Succeeds only once the countdown has reached exactly 0; setting -1 makes later calls return
     * false and keeps tick from changing delay again.
     */
    public boolean trigger() {
        if (delay == 0) {
            delay = -1;
            return true;
        }
        return false;
    }

    public boolean isTriggered() {
        return delay < 0;
    }

    public void clearHistory() {
        for (int i = 0; i < history.length; i++) {
            history[i] = 0;
        }
    }

    /**
     * Returns the flag computed on the previous call, then recomputes it: flag turns false on the
     * call where cycle exceeds 2 + index, and cycle then restarts at 1. With index 0 the calls
     * return true, true, true, then false, true, true, false and so on; each increase of index
     * makes the period one call longer.
     */
    public boolean advanceCycle() {
        boolean ret = flag;

        if (cycle > 2 + index) {
            cycle = 0;
            flag = false;
        } else {
            flag = true;
        }
        cycle++;
        return ret;
    }

    /**
     * savedX and savedY take the start position, while savedCol and savedRow take the origin.
     */
    public void resetToOrigin() {
        savedX = startX;
        savedY = startY;
        savedCol = originX;
        savedRow = originY;
    }

    /**
     * The field order must match readState exactly. Fields written as bytes only keep values in
     * -128..127, although a delay of -1 survives; the saved screen position is written as shorts.
     */
    public void writeState(DataOutputStream stream) throws Exception {
        stream.writeInt(startX);
        stream.writeInt(startY);
        stream.writeByte((byte) type);
        stream.writeByte((byte) mode);

        stream.writeByte((byte) originX);
        stream.writeByte((byte) originY);
        
        stream.writeByte((byte) x);
        stream.writeByte((byte) y);
        stream.writeByte((byte) delay);

        stream.writeInt(value);
        stream.writeByte((byte) speed);
        stream.writeInt(score);
        stream.writeInt(counter);

        // readState tests the mode it has just read, so mode must stay ahead of this block in both
        // methods or the two sides fall out of step.
        if (mode == 0) {
            stream.writeShort(savedX);
            stream.writeShort(savedY);
            stream.writeByte((byte) savedCol);
            stream.writeByte((byte) savedRow);
        }

        stream.writeBoolean(flag);
        stream.writeInt(cycle);
        stream.writeByte((byte) index);
        stream.writeBoolean(active);
        stream.writeInt(timer);
        stream.writeBoolean(visible);

        for (int i = 0; i < history.length; i++) {
            stream.writeByte((byte) history[i]);
        }
    }

    /**
     * Reads in exactly the order writeState writes. readByte sign-extends, so every byte field
     * comes back in -128..127.
     */
    public void readState(DataInputStream stream) throws Exception {
        startX = stream.readInt();
        startY = stream.readInt();
        type = stream.readByte();
        mode = stream.readByte();

        originX = stream.readByte();
        originY = stream.readByte();

        x = stream.readByte();
        y = stream.readByte();
        delay = stream.readByte();
        value = stream.readInt();
        speed = stream.readByte();
        score = stream.readInt();
        counter = stream.readInt();

        if (mode == 0) {
            savedX = stream.readShort();
            savedY = stream.readShort();
            savedCol = stream.readByte();
            savedRow = stream.readByte();
        }

        // flag and cycle restore advanceCycle's position in its sequence.
        flag = stream.readBoolean();
        cycle = stream.readInt();
        index = stream.readByte();
        active = stream.readBoolean();
        timer = stream.readInt();
        visible = stream.readBoolean();

        for (int i = 0; i < history.length; i++) {
            history[i] = stream.readByte();
        }
    }
}
