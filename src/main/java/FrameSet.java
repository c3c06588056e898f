/**
 * A sequence of frames with their durations, origin and bounds, and optional offset tracks.
 */
public final class FrameSet {
    public Frame[] frames;
    public int[] durations;
    /** Start time of each frame; starts[0] is 0. */
    public int[] starts;
    public int totalDuration;
    public int originX;
    public int originY;
    public int boundX;
    public int boundY;
    public int boundWidth;
    public int boundHeight;
    /** A reversed sequence plays back and forth, so by default it never ends. */
    public boolean reversed;
    /** Six offset tracks, or null; track 1 moves x and track 2 moves y. */
    public Track[] overlays;

    /**
     * Pairs of (time, offset): the offset holds from its time until the next pair's.
     */
    public static final class Track {
        public int[] entries = new int[0];
    }

    public FrameSet(Frame[] frames, int[] durations) {
        this.frames = frames;
        this.durations = durations;
        starts = new int[durations.length];
        for (int i = 0; i < durations.length; i++) {
            starts[i] = totalDuration;
            totalDuration += durations[i];
        }
    }

    /**
     * The offset of the given track at the given time; once the sequence has no more frames to
     * play, the track's last offset.
     */
    public int getOffset(int track, int time, boolean moreFrames) {
        int[] entries = overlays[track].entries;
        int offset = 0;
        for (int i = 0; i < entries.length; i += 2) {
            if (!moreFrames || entries[i] <= time) {
                offset = entries[i + 1];
            }
        }
        return offset;
    }
}
