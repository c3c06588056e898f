/**
 * This class holds in-game player data such as the current level, score, lives, flags and stars.
 */
public final class GameData
{
	//-- Current level
	private static int level;

	//-- The current score
	private static int score;

	//-- Current number of lives
	private static int lives;



	private static int flags;

	//-- Layout values computed from the screen size
	private static int[] stats;

	//-- Per level: the counter, the star bits and the stat
	private static int[] counters = new int[4];
	private static int[] starBits = new int[4];
	private static int[] levelStats = new int[4];

	//-- Current score
	public static void setScore(int score)
	{
		GameData.score = score;
	}

	/**
	 * Returns the score.
	 * @return the score
	 */
	public static int getScore()
	{
		return score;
	}


	public static void resetDisplay()
	{
		Platform.request(-2);
	}

	/**
	 * Called when the player first enters a level.
	 */
	public static void startStage(Layer layer)
	{
		//-- Create an animator for frame set -1
		new Animator(ResourceManager.loadFrameSet(0xFFFFFFFF, false));


		//-- Reset all counters

		int counter = -1;
		// Sets all 50 counters to -1.
		Counters.set(new int[]
		{
			counter, counter, counter, counter,
			counter, counter, counter, counter,
			counter, counter, counter, counter,
			counter, counter, counter, counter,
			counter, counter, counter, counter,
			counter, counter, counter, counter,
			counter, counter, counter, counter,
			counter, counter, counter, counter,
			counter, counter, counter, counter,
			counter, counter, counter, counter,

			counter, counter, counter, counter,
			counter, counter, counter, counter,
			counter, counter
		});

		//-- Reset the number of lives
		setLives(0xFFFFFFFF);
	}

	public static void resetFlags()
	{
		flags = 0;
		// Clearing the flags also writes them to storage.
		save();
	}

	public static void setMaskAll()
	{
		Platform.request(31);
	}

	/**
	 * Returns the current level.
	 * @return the current level
	 */
	public static int getLevel()
	{
		return level;
	}

	/**
	 * Sets the current level.
	 * @param level the level
	 */
	public static void setLevel(int level)
	{
		GameData.level = level;
	}

	public static int getLives()
	{
		return GameData.lives;
	}

	public static void setLives (int lives)
	{
		if(level == 7)
		{
			// Lives are always stored as 0 on level 7.
			lives = 0;
		}
		GameData.lives = lives;
	}

	public static int getCounter()
	{
		int has = 0;
		if (level >= 0 && level < 4)
		{
			has = counters[level];
		}

			return has;

	}

	public static void addBonus()
	{
		counters[level] += 10000;
	}

	/**
	 * Returns the star allocation for a level.
	 * @param which the level index
	 * @param item the item: 1..3 stars, 0 = combined rating
	 */
	public static int getStars(int which, int item)
	{
		if (which >= 4)
		{
			return 0;
		}
		if (item == 0)
		{
			item = (which >= 4) ? 0 : getStars(which, 1) + getStars(which, 2) + getStars(which, 3);
			// Three items of 0 to 3 each, divided by 3 and capped at 2. For example, a sum of 5
			// gives 1 and a sum of 9 gives 2.
			return Math.min(2, item / 3);
		}

		int ms = (1 * (1 << (item << 1)));  //-- item = 1, 2, 3 --> ms = 4, 16, 64
		item = (which >= 4) ? 0 : 0;
		if ((starBits[which] & ms) != 0)
		{
			item++;
		}
		// The next bit up is worth 2, so each item counts 0 to 3.
		if ((starBits[which] & (ms << 1)) != 0)
		{
			item += 2;
		}

			return item;

	}

	public static int getStat(int which)
	{

			return which >= 4 ? 0 : levelStats[which];

	}

	public static void save()
	{
		if (Device.isTouchDevice())
		{
			// Nothing is written on touch devices, or once GameState.saved is set.
			return;
		}

		if (GameState.saved)
		{
			return;
		}

		//-- Write persistent data to storage
		byte[] data = new byte[5 * 4 + 4];

		// Flags are stored big-endian in bytes 20 to 23; bytes 0 to 19 are written as zero.
		data[20] = (byte) (flags >> 24);
		data[21] = (byte) (flags >> 16);
		data[22] = (byte) (flags >> 8);
		data[23] = (byte) flags;

		Platform.saveRecord("rmsgame",data, 0);
	}

	/**
	 * Checks if the player has an attribute.
	 * @param flag a number identifying the flag and thus item to check for
	 * @return true or false, depending on whether the flag was found
	 */
	public static boolean hasFlag(int flag)
	{
		// On level 7 every flag except 1, 256 and 2048 reads as held.
		return ((flags & flag) != 0 || (level == 7 && flag != 256 && flag != 2048 && flag != 1)) ? true : false;
	}

	/**
	 * Notifies of the acquisition of an item.
	 * @param flag the flag of the item acquired
	 * @param save whether to save right away
	 */
	public static void addFlag(int flag, boolean save)
	{
		flags |= flag;
		if (save)
		{
			save();
		}
	}

	/**
	 * Loads all persistant data.
	 */
	public static void load()
	{
		byte[] data = Platform.loadRecord("rmsgame");

		if (data != null && data.length > 0)
		{
			flags = 0;

				// The & 0xFF stops sign extension. For example, bytes 01 02 03 04 give 0x01020304.
				// The record must be at least 24 bytes long.
				for(int i = 0; i < 4; i++)
				flags += ((int) data[i + 20] & 0xFF) << ((3 - i) << 3);
		}
	}


	public static void initStats()
	{
		stats = new int[4];
		// Margins are a tenth of the screen. For example, 240x320 with a bar height of 40 gives
		// {24, 32, 192, 246}.
		stats[0] = Platform.getScreenWidth() / 10;
		stats[1] = Platform.getScreenHeight() / 10;
		stats[2] = Platform.getScreenWidth() - 2 * stats[0];
		stats[3] = Platform.getScreenHeight() - (Platform.getBarHeight() >> 2) - 2 * stats[1];
	}

	public static int[] getStats()
	{
		return stats;
	}



}
