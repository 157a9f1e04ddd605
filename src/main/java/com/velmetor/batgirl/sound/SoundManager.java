/*
 * Plays the game's sound effects through a SoundPool and its looping music through a MediaPlayer.
 * The constructor loads every effect resource once and records the pool id for each raw resource
 * id. play turns a Sound into a resource id and then a pool id, at a volume taken from the music
 * stream. playMusic, stop, destroy and setVolume all hold the instance lock while reading or
 * replacing mediaPlayer. Fade threads keep their own player reference and act on it only while it
 * is still the field's value, so a player that was replaced is left alone.
 */
package com.velmetor.batgirl.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.R;
import com.velmetor.batgirl.util.Util;

import java.util.HashMap;
import java.util.Random;

public class SoundManager {

	/**
	 * Raw resource ids, which also serve as keys in soundPoolMap.
	 */
	public static final int MUSIC_MENU = R.raw.menu;
	public static final int SOUND_SELECT = R.raw.select;
	public static final int SOUND_ERROR = R.raw.error;
	public static final int SOUND_CASTLE_BREAK = R.raw.castle_break;
	public static final int SOUND_ELECTRIC = R.raw.electric;
	public static final int SOUND_EXPLOSION = R.raw.explosion;
	public static final int SOUND_ICE_BLAST = R.raw.iceblast;
	public static final int SOUND_FIRELINE = R.raw.fireline;
	public static final int SOUND_MONSTER_HIT = R.raw.monster_hit;
	/**
	 * MONSTER_DEATH picks one of these at random in getSoundId.
	 */
	public static final int[] SOUNDS_MONSTER_DEATH = new int[]{R.raw.monster_death_1, R.raw.monster_death_2};
	public static final int SOUND_MONSTER_FIRE = R.raw.monster_fire;
	public static final int SOUND_HIT_DRAG = R.raw.hit_drag;
	public static final int SOUND_HIT_HOLD = R.raw.hit_hold;
	public static final int[] SOUNDS_MONSTER_TOUCH = new int[]{R.raw.monster_1, R.raw.monster_2,
		R.raw.monster_3, R.raw.monster_4};
	
	/**
	 * Each constant has its own case in getSoundId, so no constant maps to 0.
	 */
	public static enum Sound {
		MENU,
		SELECT,
		ERROR,
		CASTLE_BREAK,
		ELECTRIC,
		EXPLOSION,
		ICE_BLAST,
		FIRELINE,
		MONSTER_HIT,
		MONSTER_DEATH,
		MONSTER_FIRE,
		HIT_DRAG,
		HIT_HOLD,
		MONSTER
	}

	/**
	 * Milliseconds for a whole fade. The fade threads split it into 10 steps of 200 ms.
	 */
	private final int FADE_LENGTH = 2000;

	private SoundPool soundPool;
	/**
	 * Maps a raw resource id to the id that SoundPool.load returned, which SoundPool.play needs.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	/**
	 * The current music player. playMusic replaces it and destroy clears it.
	 */
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	private Random random;

	public SoundManager(Context context) {
		// Allows up to 10 effects to play at once on the music stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<Integer, Integer>();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Every id that getSoundId can return is loaded here, including each random variant, so
		// the map lookup in play finds an entry.
		soundPoolMap.put(MUSIC_MENU, soundPool.load(context, MUSIC_MENU, 1));
		soundPoolMap.put(SOUND_SELECT, soundPool.load(context, SOUND_SELECT, 1));
		soundPoolMap.put(SOUND_ERROR, soundPool.load(context, SOUND_ERROR, 1));
		soundPoolMap.put(SOUND_CASTLE_BREAK, soundPool.load(context, SOUND_CASTLE_BREAK, 1));
		soundPoolMap.put(SOUND_ELECTRIC, soundPool.load(context, SOUND_ELECTRIC, 1));
		soundPoolMap.put(SOUND_EXPLOSION, soundPool.load(context, SOUND_EXPLOSION, 1));
		soundPoolMap.put(SOUND_ICE_BLAST, soundPool.load(context, SOUND_ICE_BLAST, 1));
		soundPoolMap.put(SOUND_FIRELINE, soundPool.load(context, SOUND_FIRELINE, 1));
		soundPoolMap.put(SOUND_MONSTER_HIT, soundPool.load(context, SOUND_MONSTER_HIT, 1));
		soundPoolMap.put(SOUNDS_MONSTER_DEATH[0], soundPool.load(context, SOUNDS_MONSTER_DEATH[0], 1));
		soundPoolMap.put(SOUNDS_MONSTER_DEATH[1], soundPool.load(context, SOUNDS_MONSTER_DEATH[1], 1));
		soundPoolMap.put(SOUND_MONSTER_FIRE, soundPool.load(context, SOUND_MONSTER_FIRE, 1));
		soundPoolMap.put(SOUND_HIT_DRAG, soundPool.load(context, SOUND_HIT_DRAG, 1));
		soundPoolMap.put(SOUND_HIT_HOLD, soundPool.load(context, SOUND_HIT_HOLD, 1));
		soundPoolMap.put(SOUNDS_MONSTER_TOUCH[0], soundPool.load(context, SOUNDS_MONSTER_TOUCH[0], 1));
		soundPoolMap.put(SOUNDS_MONSTER_TOUCH[1], soundPool.load(context, SOUNDS_MONSTER_TOUCH[1], 1));
		soundPoolMap.put(SOUNDS_MONSTER_TOUCH[2], soundPool.load(context, SOUNDS_MONSTER_TOUCH[2], 1));
		soundPoolMap.put(SOUNDS_MONSTER_TOUCH[3], soundPool.load(context, SOUNDS_MONSTER_TOUCH[3], 1));
		
		// Used only to pick the random death and touch variants.
		random = new Random(System.currentTimeMillis());
	}
	
	/**
	 * Effects obey the sound setting. Music has a separate setting that playMusic checks.
	 */
	public void playSound(Sound sound) {
		boolean soundOn = GameContext.getInstance().getConfig().isSoundOn();
		if (soundOn) {
			play(sound);
		}
	}
	
	/**
	 * Each call releases the player before it and replaces the mediaPlayer field, so only the
	 * player started last plays, and a fade still running on the one before ends.
	 */
	public synchronized void playMusic(Sound sound) {
		boolean musicOn = GameContext.getInstance().getConfig().isMusicOn();
		if (musicOn) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			final MediaPlayer player = MediaPlayer.create(GameContext.getInstance().getContext(), getSoundId(sound));
			mediaPlayer = player;
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setLooping(true);
			// Starts silent so the fade thread can raise the volume from zero.
			mediaPlayer.setVolume(0, 0);
			mediaPlayer.start();
			// fade in over FADE_LENGTH
			new Thread(new Runnable() {
				public void run() {
					// For example, a target of 0.6 gives delta 0.06, so the volume rises 0.06,
					// 0.12, … 0.6, one step every 200 ms.
					final int steps = 10;
					final long timePerStep = FADE_LENGTH / steps;
					float volume = getVolume();
					float delta = volume / steps;
					for (int i = 1; i <= steps; i++) {
						float newVolume = delta * i;
						// Float rounding in delta * i can land just above the target, so the value
						// is clamped to it.
						if (newVolume > volume) {
							newVolume = volume;
						}
						setVolume(player, newVolume);
						Util.sleep(timePerStep);
					}
					// Sets the exact target once the loop ends.
					setVolume(player, volume);
				}
			}).start();
		}
	}
	
	/**
	 * Does nothing unless a player exists and is playing.
	 */
	public synchronized void stop(boolean fade) {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			if (fade) {
				// Captures the player so that a later playMusic swap does not redirect this fade.
				final MediaPlayer player = mediaPlayer;
				new Thread(new Runnable() {
					public void run() {
						final int steps = 10;
						float initialVolume = getVolume();
						final long timePerStep = FADE_LENGTH / steps;
						float delta = initialVolume / steps;
						for (int i = 1; i <= steps; i++) {
							// Starting from 0.6 the volume drops 0.54, 0.48, … and reaches 0 after
							// the tenth step, about 2000 ms later.
							float newVolume = initialVolume - (delta * i);
							if (newVolume < 0) {
								newVolume = 0;
							}
							setVolume(player, newVolume);
							Util.sleep(timePerStep);
						}
						// Checks again under the lock. If playMusic has released and replaced the
						// player during the fade, stop is skipped.
						synchronized (SoundManager.this) {
							if (player == mediaPlayer) {
								player.stop();
							}
						}
					}
				}).start();
			} else {
				mediaPlayer.stop();
			}

		}
	}
	
	public synchronized void destroy() {
		// Stops the music at once, without a fade, before the release.
		stop(false);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// After this soundPool is null, so play does nothing. Fade threads that are still running
		// find mediaPlayer null, so their setVolume calls change nothing.
		if (soundPool != null) {
			soundPool.release();
			soundPoolMap.clear();
			soundPool = null;
		}
	}
	
	/**
	 * Sets a fade's step, unless its player has since been released and replaced.
	 */
	private synchronized void setVolume(MediaPlayer player, float volume) {
		if (player == mediaPlayer) {
			player.setVolume(volume, volume);
		}
	}
	
	private void play(Sound sound) {
		// Null only after destroy.
		if (soundPool != null) {
			float volume = getVolume();
			int soundId = getSoundId(sound);
			Integer soundPoolId = soundPoolMap.get(soundId);
			// Priority 1, loop 0 so the sound plays once, and rate 1.0 for normal speed.
			soundPool.play(soundPoolId.intValue(), volume, volume, 1, 0, 1.0f);
		}
	}
	
	/**
	 * The music stream volume as a fraction of its maximum, from 0 to 1. For example, 9 of 15
	 * gives 0.6.
	 */
	private float getVolume() {
		float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume = volume / maxVolume;
		return volume;
	}
	
	private int getSoundId(Sound sound) {
		int soundId = 0;
		switch (sound) {
		case MENU:
			soundId = MUSIC_MENU;
			break;
		case SELECT:
			soundId = SOUND_SELECT;
			break;
		case ERROR:
			soundId = SOUND_ERROR;
			break;
		case CASTLE_BREAK:
			soundId = SOUND_CASTLE_BREAK;
			break;
		case ELECTRIC:
			soundId = SOUND_ELECTRIC;
			break;
		case EXPLOSION:
			soundId = SOUND_EXPLOSION;
			break;
		case ICE_BLAST:
			soundId = SOUND_ICE_BLAST;
			break;
		case FIRELINE:
			soundId = SOUND_FIRELINE;
			break;
		case MONSTER_HIT:
			soundId = SOUND_MONSTER_HIT;
			break;
		case MONSTER_DEATH:
			soundId = SOUNDS_MONSTER_DEATH[random.nextInt(SOUNDS_MONSTER_DEATH.length)];
			break;
		case MONSTER_FIRE:
			soundId = SOUND_MONSTER_FIRE;
			break;
		case HIT_DRAG:
			soundId = SOUND_HIT_DRAG;
			break;
		case HIT_HOLD:
			soundId = SOUND_HIT_HOLD;
			break;
		case MONSTER:
			soundId = SOUNDS_MONSTER_TOUCH[random.nextInt(SOUNDS_MONSTER_TOUCH.length)];
			break;
		}
		return soundId;
	}
	
}
