/*
 * Exercises Sprite timing and drawing. A sprite plays the frames of a FrameSet, holding each one
 * for its duration in ticks; advance, seek and reset move through the frames, and isFinished
 * reports the end of play. The tests tell frames apart by the x of each frame's first box. They
 * check looping by constructor flag, by a reversed set and by setSequence repeats. They also check
 * that clones share a cached set until each has released it, and they paint into an image and read
 * the pixels back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest {
    /** Frames whose only box tells them apart, with the given durations. */
    private static FrameSet sequence(int[] durations) {
        Frame[] frames = new Frame[durations.length];
        for (int i = 0; i < frames.length; i++) {
            // Frame i gets one box whose x reads back as i through getActiveBox, and it gets no
            // shapes.
            frames[i] = new Frame(new Rect[] {new Rect(0, i, 0, 1, 1)}, new int[0][]);
        }
        return new FrameSet(frames, durations);
    }

    private static int frame(Sprite sprite) {
        return sprite.getActiveBox(0).x;
    }

    @Test
    public void playsAcrossFramesAndHoldsTheLastWhenFinished() {
        Sprite sprite = new Sprite(sequence(new int[] {3, 5}));
        sprite.advance(2);
        assertEquals(0, frame(sprite));
        // Three ticks fill frame 0's duration of 3, so play moves on to frame 1.
        sprite.advance(1);
        assertEquals(1, frame(sprite));
        // 3 + 5 = 8 ticks use up both durations, and the sprite then stays on its last frame
        // however far it advances.
        sprite.advance(5);
        assertTrue(sprite.isFinished());
        assertEquals(1, frame(sprite));
        sprite.advance(100);
        assertEquals(1, frame(sprite));
    }

    @Test
    public void loopsByItsMode() {
        Sprite forever = new Sprite(new FrameSet[] {sequence(new int[] {1, 1})}, true);
        forever.advance(1);
        forever.advance(1);
        // The three ticks run frame 0, then frame 1, then wrap to frame 0 and on to frame 1.
        forever.advance(1);
        assertFalse(forever.isFinished());
        assertEquals(1, frame(forever));

        Sprite oneSequence = new Sprite(sequence(new int[] {1, 1}), true);
        for (int i = 0; i < 5; i++) {
            oneSequence.advance(1);
        }
        assertFalse(oneSequence.isFinished());

        FrameSet reversed = sequence(new int[] {1, 1});
        // A reversed set keeps playing even though no loop flag is passed.
        reversed.reversed = true;
        Sprite fromSequence = new Sprite(reversed);
        for (int i = 0; i < 5; i++) {
            fromSequence.advance(1);
        }
        assertFalse(fromSequence.isFinished());

        Sprite twice = new Sprite(new FrameSet[] {sequence(new int[] {1, 1})}, false);
        // Playing set 0 twice takes four ticks in all, so after three the sprite is on frame 1 of
        // the second pass, and the fourth tick ends it.
        twice.setSequence(0, 2);
        for (int i = 0; i < 3; i++) {
            twice.advance(1);
        }
        assertFalse(twice.isFinished());
        assertEquals(1, frame(twice));
        twice.advance(1);
        assertTrue(twice.isFinished());
    }

    @Test
    public void seekCrossesFramesAndResetPicksAFrame() {
        Sprite sprite = new Sprite(sequence(new int[] {3, 5, 2}));
        // Frame 0 spans ticks 0 to 2, frame 1 spans ticks 3 to 7 and frame 2 starts at 8, so tick
        // 9 falls in frame 2.
        sprite.seek(9);
        assertEquals(2, frame(sprite));
        sprite.reset(1);
        assertEquals(1, frame(sprite));
        assertFalse(sprite.isFinished());
    }

    @Test
    public void releasesItsFrameSetsOnce() {
        FrameSet set = ResourceManager.loadFrameSet(77, true);
        Sprite first = new Sprite(set);
        // The clone shares set. The cache keeps returning the same instance until every sprite
        // holding it has released it, and a second release by the same sprite is not counted
        // again.
        Sprite second = first.clone();
        first.release();
        first.release();
        assertSame(set, ResourceManager.loadFrameSet(77, true));
        second.release();
        assertNotSame(set, ResourceManager.loadFrameSet(77, true));
    }

    @Test
    public void paintsImageAndShapesAtTheFrameOrigin() {
        Host.start();
        FrameSet set = new FrameSet(new Frame[] {new Frame(new Rect[0], new int[][] {
                {1, 0, 0, 999, 0}, {2, 0xFF0000, 10, 10, 4, 4}})}, new int[] {1});
        set.originX = 5;
        set.originY = 5;
        Image image = Image.createImage(40, 40);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 40, 40);
        // Origin (5,5) drawn at (20,20) puts the frame's own (0,0) at pixel (15,15). The red shape
        // at 10,10 with size 4 then covers pixels 25 to 28, so 29 stays black.
        new Sprite(set).paint(g, 20, 20);
        int[] pixels = new int[40 * 40];
        image.getRGB(pixels, 0, 40, 0, 0, 40, 40);
        // Pixels come back row by row, so pixel (x,y) sits at y * 40 + x.
        assertEquals(0xFFFFFF, pixels[15 * 40 + 15] & 0xFFFFFF);
        assertEquals(0, pixels[14 * 40 + 14] & 0xFFFFFF);
        assertEquals(0xFF0000, pixels[25 * 40 + 25] & 0xFFFFFF);
        assertEquals(0, pixels[29 * 40 + 29] & 0xFFFFFF);
    }
}
