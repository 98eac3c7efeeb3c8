package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays sounds through MIDP players shared by slot: several sound indices may map to one player
 * slot, so stopping or releasing one sound acts on every sound bound to the same slot.
 */
public final class SoundManager implements PlayerListener
{
	public static int selectedIndex = -1;
	
	
	public static boolean stopped = false;
	
	public static boolean disabled = false;

	private static short[] playerSlots;
	
	private static Player[] players;
	
	private static int[] dataOffsets;
	
	private static short[] dataTypes;
	
	private static short soundCount;
	
	private static boolean paused = false;
	
	private static int sfxVolume        =    60,
					   musicVolume      =    60,
					   lastMusicVolume  =    -1,
					   lastSfxVolume    =    -1;
	
	private static byte[] playModes;
	
	private static boolean[] looping;
	
	private static int currentIndex       =    -1,
					   playingIndex       =    -1;
	
	/**
	 * Indexed by the per-slot type byte read in load(); a type byte of 9 or more throws
	 * ArrayIndexOutOfBoundsException in createPlayer(), which that method catches, leaving the
	 * slot without a player.
	 */
	private static final String[] mimeTypes =
	{
		"audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi", 
		"audio/x-tone-seq", "audio/amr", "audio/x-smaf",  
		"audio/qcelp", "audio/x-pmd"
	};
	
	private static SoundManager instance;
	
	private SoundManager()
	{
		instance = this;
		return;
	}
	
	/**
	 * Returns -1 for a negative index. Callers that then index players[] with it throw, so only
	 * pass indices below soundCount.
	 */
	private static final int slotOf(final int soundIndex)
	{
		if(soundIndex < 0)
		{
			return -1;
		}
		/* Look up the player slot bound to this sound index */
		return playerSlots[soundIndex];
	}
	
	public static final void stopAll()
	{
		int soundIndex = 0;
		
		for(;soundIndex < soundCount; soundIndex++)
		{
			stopPlayer(soundIndex, true, false);
		}
		return;
	}
	
	/**
	 * Mode 2 is the music mode used by play(). Pausing stops the current music, and unpausing
	 * restarts it only if it was looping.
	 */
	public static final void setPaused(boolean pause)
	{
		/* Only act if the pause flag actually changes */
		if(paused != pause)
		{
			/* Update the pause flag and do a restart */
			paused = pause;
			
			restartCurrent(pause, (byte) 2);
		}
		return;
	}
	
	public static final boolean isPaused()
	{
		return paused;
	}
	
	/**
	 * Plays at the music volume in mode 2. While paused, it only records the loop flag, mode and
	 * current index, so a later unpause can restart a looping sound.
	 */
	public static final void play(int soundIndex, boolean loop)
	{
		/* End execution if the SoundManager is disabled */
		if(disabled)
		{
			return;
		}
		/* Update the selected sound index */
		selectedIndex = soundIndex;
		
		/* Start the player with the music volume */
		startPlayer(soundIndex, loop, paused, (byte) 2, false, musicVolume);
		return;
	}
	
	/**
	 * Only sounds started in music mode are stopped, but selectedIndex is cleared in every case.
	 */
	public static final void stopCurrent()
	{
		/* End execution if there's nothing playing! */
		if(playingIndex < 0)
		{
			return;
		}
		/* Stop the playing sound if it was started in music mode */
		if(playModes[playingIndex] == 2)
		{
			stopPlayer(playingIndex, true, false);
		}
		/* Reset the selected index as well */
		selectedIndex = -1; 
		
		return;
	}
	
	/**
	 * A looping sound counts as playing even when its player is not in STARTED state, for example
	 * between loop iterations.
	 */
	public static final synchronized boolean isPlaying(int soundIndex)
	{
		/* End execution if the sound index is invalid */
		if(soundIndex < 0)
		{
			return false;
		}
		/* Get the corresponding player slot for the sound index */
		final int bindSlot = slotOf(soundIndex);
		
		/* If the sound's player is allocated 'n' the sound is the
		 * one we're currently working with...
		 */
		if((players[bindSlot] != null) && (currentIndex == soundIndex))
		{
			/* If the sound is set to loop or it's still playing return
			 * true...
			 */
			if((looping[soundIndex]) || (players[bindSlot].getState() == Player.STARTED))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Every sound is stopped first, so only one player is active at a time.
	 */
	public static final synchronized void prefetchSound(int soundIndex)
	{
		/* Stop all sounds */
		stopAll();
	
		/* Create the sound player if it doesn't exist yet */
		createPlayer(soundIndex);
		
		try
		{
			// Throws NullPointerException if createPlayer() failed; the catch then returns
			// quietly.
			players[slotOf(soundIndex)].prefetch();
		}
		catch(Exception e)
		{
			return;
		}
		return;
	}
		
	public static final void prefetchSingle()
	{
		if(players.length == 1)
		{
			prefetchSound(0);
		}
		return;
	}
	
	/**
	 * Closing a player also closes it for every other sound that shares its slot.
	 */
	public static final synchronized void release(final int soundIndex)
	{
		/* Get the corresponding player slot for the sound index */
		final int bindSlot = slotOf(soundIndex);
		
		/* Clear the current sound */
		clearCurrent(soundIndex);
		
		/* If the player hasn't been initialized ... don't bother
		 * trying to release it!
		 */
		if(players[bindSlot] == null)
		{
			return;
		}
		try
		{
			/* Close the player and dispose of it */
			players[bindSlot].removePlayerListener(instance);
			players[bindSlot].close();
		}
		/* Errors while closing are ignored */
		catch(Exception e)
		{
			
		}
		/* Dispose of the player */
		players[bindSlot] = null;
		return;
	}
	
	public static final void releaseAll()
	{
		int soundIndex = 0;
		
		/* Iterate through each sound ... releasing them */
		for(;soundIndex < soundCount; soundIndex++)
		{
			release(soundIndex);
		}
		return;
	}
	
	/**
	 * Layout: u16 sound count, one s16 slot per sound, u16 slot count, then for each slot a u16
	 * data offset and a u8 mime-type index. Slot values must be below the slot count.
	 */
	public static final void load(final DataInputStream buffer) throws IOException
	{
		/* Get number of sounds included */
		soundCount = (short)buffer.readUnsignedShort();
		
		/* Read each sound's player slot index */
		playerSlots = new short[soundCount];
		
		int slotIndex = 0;
		
		/* Generate each sound's allocated data slot index */
		for(;slotIndex < soundCount; slotIndex++)
		{
			// Read as signed, so a value above 32767 becomes negative and later indexing fails.
			playerSlots[slotIndex] = buffer.readShort();
		}
		
		final int slotCount = buffer.readUnsignedShort();
		
		/* Initialize available sound slots and their encoded format types */
		dataOffsets = new int[slotCount];
		dataTypes = new short[slotCount];
		
		slotIndex = 0;
		
		
		/* Fill the data slot offsets and the index of the mime type
		 * each slot is played with
		 */
		for(;slotIndex < slotCount; slotIndex++)
		{
			dataOffsets[slotIndex] = buffer.readUnsignedShort();
			dataTypes[slotIndex] = (short)buffer.readUnsignedByte();
		}
		
		/* Create the list of 'n' player entries */
		players = new Player[slotCount];
		
		/* Initialize the play mode table for loaded sounds
		 * and looping sounds respectively...
		 */
		playModes = new byte[soundCount];
		looping = new boolean[soundCount];
		
		/* Create the SoundManager and prepare for audio services... */
		new SoundManager();
		return;
	}
	
	/**
	 * When a non-looping playing sound reaches END_OF_MEDIA, it is stopped so that isPlaying()
	 * turns false and the slot is deallocated.
	 */
	public final void playerUpdate(Player player, String event, Object lastData)
	{
		/* Locks the class, as the static methods that start and stop the sounds do */
		synchronized(SoundManager.class)
		{
			/* Don't bother handling any events if nothing's playing */
			if(playingIndex >= 0)
			{
				/* If the current event is the End OF media */
				if(event.equals(PlayerListener.END_OF_MEDIA))
				{
					/* Get the corresponding player slot for the sound index */
					final int bindSlot = slotOf(playingIndex);
				
					/* If the event came from the playing sound's player
					 * and the sound isn't set to loop, then stop
					 * the player...
					 */
					if((player == players[bindSlot]) && (!looping[playingIndex]))
					{
						stopPlayer(playingIndex, true, false);
					}
				}
			}
		}
		return;
	}
	
	/**
	 * mode is the paused flag on entry and is reused as the loop flag after the restart. playMode
	 * is 1 for effects, 2 for music. level is the volume, 0 to 100.
	 */
	private static synchronized void startPlayer(final int soundIndex, final boolean loop, boolean mode, final byte playMode, final boolean force, final int level)
	{
		/* Unless paused (mode), start the sound if forced, if it isn't
		 * playing, or if it is the playing sound but its looping flag,
		 * play mode or volume differ...
		 */
		if 
		(
			(!mode) && 
			(
				(force                                                                      ) ||  
				(!isPlaying(soundIndex))                                                      ||
				((playingIndex == soundIndex) && (
				 (looping  [playingIndex] != loop)                         	              ||
				 (playModes[playingIndex] != playMode)                                        ||
				 ((playMode == 2) && (lastMusicVolume != level)) ||
				 ((playMode == 1) &&  (lastSfxVolume != level))
				))
			)
	    )
		{
			/* If the current sound is music, preserve the last played 
			 * volume of music (level), otherwise, if the sound is a fx,
			 * preserve the volume as such so we can keep track of this
			 * accurately...
			 */
			if(playMode == 2)
			{
				lastMusicVolume = level;
			}
			else 
			if(playMode == 1) 
			{
				lastSfxVolume   = level;
			}
			/* Note whether the new sound uses another player slot than
			 * the playing sound...
			 */
			final boolean otherSlot = slotOf(playingIndex) != slotOf(soundIndex);
			
			/* Stop the playing sound ... */
			stopPlayer(playingIndex, true, otherSlot);
			
			/* Create and prefetch the new sound ... */
			prefetchSound(soundIndex);
			
			
			final int bindSlot = slotOf(soundIndex);
			/* If we're playing in loop mode ... make this player 
			 * repeat indefinitely...
			 */
			mode = loop;
			try
			{
				/* Get a reference to the volume controls of this player... */
				VolumeControl volume = null;
				
				/* If the volume is valid... */
				if(((level > 0) && (level <= 100))                   &&
				   ((volume = (VolumeControl)players[bindSlot].
				              getControl("VolumeControl")) != null))
				{
					/* Set the gain of this sound */
					volume.setLevel(level);
				}
				/* Set the loop count, add listener to end of media, and start playing... */
				players[bindSlot].setLoopCount(mode ? -1 : 1);
				players[bindSlot].addPlayerListener(instance);
				
				/* Update the sound sentinels and begin playing the
				 * selected sound index...
				 */
				playingIndex = soundIndex;
				
				players[bindSlot].start();
			}
			/* Playback errors are ignored */
			catch(Exception e)
			{
				
			}
		}
		/* Update the looping and play mode accordingly, and update
		 * the current's sounds sentinel to the passed one...
		 */
		looping  [soundIndex] = loop;
		playModes[soundIndex] = playMode;
		currentIndex          = soundIndex;
		return;
	}


	
	/**
	 * With clearSound false, currentIndex is kept, so a paused sound can be resumed later. Each
	 * step has its own catch, so a failed stop does not skip the rewind or the deallocation.
	 */
	private static synchronized void stopPlayer(int soundIndex, final boolean clearSound, final boolean keepPosition)
	{
		/* Don't stop the sound unless we have a valid sound to stop! */
		if(soundIndex < 0)
		{
			return;
		}
		/* Clear the sound if needed to be cleared */
		if(clearSound)
		{
			clearCurrent(soundIndex);
		}
		/* ..and get the appropriate player slot for this
		 * sound index...
		 */
		final int bindSlot = slotOf(soundIndex); 
		
		try
		{
			/* If the player is allocated (defined) ... */
			if(players[bindSlot] != null)
			{
				try
				{
					/* Remove the listener, and stop the player */
					players[bindSlot].removePlayerListener(instance);
					players[bindSlot].stop();
				}
				catch(Exception e)
				{
					
				}
				try
				{
					/* Set the media time back to '0' */
					players[bindSlot].setMediaTime(0L);
				}
				catch(Exception e)
				{
					
				}
			}
			/* Release the stopped sound */
			if(players[bindSlot] != null)
			{
				players[bindSlot].deallocate();
			}
		}
		catch(Exception e)
		{
			return;
		}
		return;
	}
	
	private static void restartCurrent(boolean pause, byte playMode)
	{
		/* If there is a current sound and it was started
		 * in the given play mode...
		 */
		if(currentIndex >= 0 && (playMode == playModes[currentIndex]))
		{
			/* Pause the sound if needed to ... */
			if(pause)
			{
				stopPlayer(currentIndex, false, false);
			}
			/* Otherwise, if the sound is set to loop 
			 * ... make it start...again...
			 */
			else
			if(looping[currentIndex])
			{
				startPlayer(currentIndex, true, false, playMode, true,
						   (playMode == 2 ? musicVolume : (playMode == 1 ? sfxVolume : 0)));
			}
		}
		return;
	}
	
	private static final void createPlayer(int soundIndex)
	{
		/* Get the data slot used by the current sound index ... */
		final int bindSlot = slotOf(soundIndex);
		
		/* Nothing to do if the player already exists */
		if(players[bindSlot] != null)
		{
			return;
		}
		try
		{
			/* Create the player from a stream, or from the cached bytes */
			if(!Bootstrap.isCached(dataOffsets[bindSlot]))
			{
				players[bindSlot] = Manager.createPlayer(Bootstrap.openStream(
				   dataOffsets[bindSlot]), mimeTypes[dataTypes[bindSlot]]);
			}
			else
			{
				players[bindSlot] = Manager.createPlayer(new ByteArrayInputStream(Bootstrap.getData(
				   dataOffsets[bindSlot])), mimeTypes[dataTypes[bindSlot]]);
			}
			/* Realize the player */
			players[bindSlot].realize();
		}
		catch(Exception e)
		{
			return;
		}
		return;
	}
	
	public static final void stopAllOnEvent(boolean flag)
	{
		/* Stop all sound players */
		stopAll();
	}
	
	private static final void clearCurrent(int soundIndex)
	{
		/* If the given sound is the playing one...
		 */
		if(playingIndex == soundIndex)
		{
			/* Set the current sound index to 'nothing playing'. */
			currentIndex = -1;
		}
		return;
	}
}
