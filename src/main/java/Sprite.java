import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
    /**
     * Each element is one sequence; setSequence picks which one plays.
     */
    private FrameSet[] frames;              //-- Sequences for the animation
    private FrameSet currentSequence;    //-- Current sequence of frames
    private int frameIndex;          //-- Current frame index
    private int elapsed;           //-- Time since last frame change
    private boolean stopOnEnd;          //-- Drop leftover ticks when the frame changes
    /**
     * -2 takes the count from the sequence (once, or endless if reversed), -1 loops forever, a
     * positive value plays that many passes.
     */
    private int loopMode;            //-- Frame loop mode
    /**
     * Negative values never reach zero, so such a sequence never finishes.
     */
    private int repeatCount;         //-- Frame repeat count

    /**
     * Constructs an animator using the specified frame.
     */
    public Sprite(FrameSet seq)
    {
        this(new FrameSet[] {seq});
    }

    /**
     * Constructs an animator using an array of frames
     * where each frame in the array is an individual step
     * in the animation sequence.
     */
    private Sprite(FrameSet[] frames)
    {
    	// -2 means reset() reads the repeat count from each sequence.
    	setFrames(frames, -2);
    }

    /**
     * Constructs an animator using the specified frame.
     */
    public Sprite(FrameSet seq, boolean isLooping)
    {
        this(new FrameSet[] {seq}, isLooping);
    }

    /**
     * Constructs an animator using an array of frames
     * where each frame in the array is an individual step
     * in the animation sequence.
     */
    public Sprite(FrameSet[] frames, boolean isLooping)
    {
    	setFrames(frames, isLooping ? -1 : 1);
    }

    public Sprite()
    {
    }

    /**
	 * Returns a clone of the current animator. Frame data will be shared
	 * between the new animator and this instance.
	 */
	public final Sprite clone()
	{
		// Each new animator takes its own references on the shared frame sets, so each must be
		// released separately.
		Sprite copy;
		if (loopMode == -2)
		{
			copy = new Sprite(frames);
		}
		else
		{
			copy = new Sprite(frames, loopMode == -1);
		}
		// The copy goes on from this one's sequence, frame, time and passes left.
		copy.currentSequence = currentSequence;
		copy.loopMode = loopMode;
		copy.frameIndex = frameIndex;
		copy.elapsed = elapsed;
		copy.repeatCount = repeatCount;
		return copy;
	}

    /**
	 * Initialize the frame set and resources for the animation data. Resources
	 * for the given frames are acquired here.
	 */
	private void setFrames(FrameSet[] frames, int loopMode)
	{
		// Drops the old sets' references first so their resources can be freed.
		if (this.frames != null)
		{
			//-- Prepare to overwrite the current frames
			release();
		}

		// The animator holds one reference per set until release().
		this.frames = frames;

		//-- Allocate all of the animation frames
		for (int i = frames.length; --i >= 0;)
		{
			ResourceManager.changeReferences(frames[i], 1);
		}

		//-- Begin the sequence
		setSequence(0, loopMode);
	}

    /**
	 * Returns the number of frames in the current sequence.
	 */
	public final int getFrameCount()
	{
		return currentSequence.frames.length;
	}

	/**
	 * Returns the duration (in ticks) of the current sequence.
	 */
	public final int getDuration()
	{
		return currentSequence.totalDuration;
	}

    /**
	 *  Get the total number of ticks that this animator has been active
	 * in the current sequence.
	 */
	private int getElapsed()
	{
		FrameSet seq = currentSequence;
		// Time since the start of the sequence. For example, starts {0, 3} on frame 1 with elapsed
		// 2 gives 5.
		return seq.starts[frameIndex] + elapsed;
	}

    /**
	 * Returns the last box of kind 0 in the current frame, or null if
	 * there is none. The argument is not used.
	 */
    public final Rect getActiveBox(int flg)
	{
		Frame frame = currentSequence.frames[frameIndex];
		for (int i = frame.boxes.length; --i >= 0;)
		{
			if (frame.boxes[i].kind == 0)
			{
				return frame.boxes[i];
			}
		}

		return null;
	}

	/**
	 * Returns box i of the current frame.
	 */
	public final Rect getRect(int i)
	{
		return currentSequence.frames[frameIndex].boxes[i];
	}

	/**
	 * Set the location of the animation to a given time.
	 */
	public final void seek(int ticksToSkip)
	{
		//-- Start the animation from the beginning
		reset(0);

		//-- Temporarily disable stopOnEnd reset
		boolean stopOnEnd = this.stopOnEnd;
		// Without this the leftover ticks are dropped at each frame change, and a seek would move
		// at most one frame.
		this.stopOnEnd = false;

		//-- Move the animation to the given time
		advance(ticksToSkip);

		//-- Restore stopOnEnd value
		this.stopOnEnd = stopOnEnd;
	}

    /**
	 * Advances the animation by the given number of ticks.
	 */
	public final void advance(int ticksToSkip)
	{
		int duration = currentSequence.durations[frameIndex];
		elapsed += ticksToSkip;
		// A loop so that one large step can cross several frames. For example, durations {3, 5}
		// with stopOnEnd off and 10 ticks stops on frame 1 with 2 ticks left.
		while (elapsed >= duration)
		{
			//-- Consume the duration of the current frame
			elapsed -= duration;

			//-- Check if we should reset elapsed time
			if (stopOnEnd)
			{
				// With stopOnEnd set, one call moves at most one frame.
				elapsed = 0;
			}

			int length = currentSequence.frames.length;

			//-- Update frame index
			frameIndex++;

			//-- Check if we've reached the end of the sequence
			if (frameIndex >= length)
			{
				//-- Reset frame index
				if (repeatCount > 0)
				{
					repeatCount--;
				}
				frameIndex = 0;

				// Only a positive count runs down to zero; -1 keeps looping.
				if (repeatCount == 0)
				{
					//-- Sequence is finished, stay at end
					frameIndex = length - 1;
					// Holds on the last tick of the final frame, so paint keeps showing it.
					elapsed = duration - 1;
					return;
				}

			}

			duration = currentSequence.durations[frameIndex];

		}
	}

    /**
	 * Draw the current frame of animation at a given location.
	 */
	public final void paint(Graphics g, int x, int y)
	{
		//-- Get the current time
		int elapsedTime = getElapsed();

		//-- See if we can use the overlay data
		if (hasOverlays())
		{
			x += hasOverlays() ?
					(currentSequence.getOffset(1, getElapsed(), hasMoreFrames())) :
						0;
			y += hasOverlays() ?
					(currentSequence.getOffset(2, getElapsed(), hasMoreFrames())) :
						0;
		}

		FrameSet seq = currentSequence;

		//-- Find the last frame starting at or before the current time
		int index;
		// Scans from the end, so the first match is the latest frame starting at or before the
		// time.
		for (index = seq.durations.length; --index >= 0;)
		{
			if (elapsedTime >= seq.starts[index])
			{
				break;
			}
		}

		Frame frame = seq.frames[index];
		int left = x - seq.originX;
		int top = y - seq.originY;

		int count = frame.commands.length;
		for (int i = 0; i < count; i++)
		{
			int[] cmd = frame.commands[i];
			int type = cmd[0];
			if (type == 1)
			{
				//-- Image command: x, y, image id, flip flags
				int drawX = cmd[1] + left;
				int drawY = cmd[2] + top;
				int flip = cmd[4];
				Image image = ResourceManager.getImage(cmd[3]);
				if (flip == 0)
				{
					// 20 is TOP | LEFT, so the command gives the top-left corner.
					g.drawImage(image, drawX, drawY, 20);
				}
				else
				{
					int transform = 0;
					if ((flip & 1) != 0)
					{
						// Bit 1 mirrors horizontally (Sprite TRANS_MIRROR).
						transform = 2;
					}
					if ((flip & 2) != 0)
					{
						// Bit 2 adds TRANS_MIRROR_ROT180; both bits together give 3, a 180-degree
						// rotation.
						transform |= 1;
					}
					g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, drawX, drawY, 20);
				}
			}
			else
			{
				//-- Shape command: color followed by coordinates
				g.setColor(cmd[1]);
				if (type == 4)
				{
					// A line takes two end points; rectangles below take a width and height
					// instead.
					g.drawLine(left + cmd[2], top + cmd[3], left + cmd[4], top + cmd[5]);
				}
				else if (type == 3)
				{
					g.drawRect(left + cmd[2], top + cmd[3], cmd[4], cmd[5]);
				}
				else if (type == 2)
				{
					g.fillRect(left + cmd[2], top + cmd[3], cmd[4], cmd[5]);
				}
				else if (type == 5)
				{
					ResourceManager.drawShape(g, left + cmd[2], top + cmd[3], cmd[4], cmd[5]);
				}
			}
		}
	}
	/**
	 * Sets the current animation sequence.
	 */
	public final void setSequence(int index, int loopMode)
	{
		// Replaces the loop mode as well, and restarts at frame 0.
		currentSequence = frames[index];

		this.loopMode = loopMode;
		this.stopOnEnd = true;

		reset(0);
	}

	/**
	 * Picks the given sequence, keeping the loop mode.
	 */
	public final void setIndex(int sequence)
	{
		setSequence(sequence, loopMode);
	}

	/**
	 * Retrieve the current sequence index.
	 */
	public final int getSequenceIndex()
	{
		int sequence;
		// Compares by identity; currentSequence must be an element of frames.
		for (sequence = 0; currentSequence != frames[sequence]; sequence++)
		{
		}
		return sequence;
	}

	/**
	 * Retrieve the current sequence count.
	 */
	public final int getSequenceCount()
	{
		return frames.length;
	}

	/**
	 * Reset the animator to the given frame of the sequence.
	 */
	public final void reset(int startIndex)
	{
		frameIndex = startIndex;

		// Copied so that reset() starts a full new set of passes.
		repeatCount = loopMode;
		if (loopMode == -2)
		{
			repeatCount = 1;

			if (currentSequence.reversed)
			{
				repeatCount = -1;
			}
		}

		elapsed = 0;
	}

	/**
	 * Checks if the sequence is finished.
	 */
	public final boolean isFinished()
	{
		if (repeatCount == 0)
		{
			return true;
		}
		return false;
	}

    /**
	 * Get the bound X of the current sequence.
	 */
	public final int getBoundX()
	{
		return currentSequence.boundX;
	}

	/**
	 * Get the bound Y of the current sequence.
	 */
	public final int getBoundY()
	{
		return currentSequence.boundY;
	}

	/**
	 * Get the bound width of the current sequence.
	 */
	public final int getBoundWidth()
	{
		return currentSequence.boundWidth;
	}

	/**
	 * Get the bound height of the current sequence.
	 */
	public final int getBoundHeight()
	{
		return currentSequence.boundHeight;
	}

    /**
	 * Release resources being held by this animator.
	 */
	public final void release()
	{
		if (frames != null)
		{
			int i = frames.length;
			while (--i >= 0)
			{
				ResourceManager.changeReferences(frames[i], -1);
			}
			// The nulling below makes a second release() call do nothing.
			ResourceManager.releaseUnused();
			frames = null;
		}
	}

	/**
	 * Check if the animator has repeats or looping.
	 */
	private boolean hasMoreFrames()
	{
		//-- Check if the sequence is stopped
		if (repeatCount == 0 || (repeatCount == 1 &&
				frameIndex == getFrameCount() - 1))
		{
			// False once finished, or when on the last frame of the final pass.
			return false;
		}
		return true;
	}

    /**
	 * Check if the current sequence has overlay data.
	 */
	private boolean hasOverlays()
	{
		FrameSet seq = currentSequence;
		if (seq.overlays != null)
		{
			// Six overlay tracks are checked; any non-empty one counts.
			for (int i = 6; --i >= 0;)
			{
				if (seq.overlays[i].entries.length > 0)
				{
					//-- Any non-empty track means there is overlay data.
					return true;
				}
			}
		}
		return false;
	}

}
