/*
 * Static audio helper over one libGDX AssetManager. Names without an extension become asset paths
 * by appending .mp3. Sounds and music are loaded on demand or in batches, and playback uses
 * volumes persisted through Storage. soundMap and musicMap record batch-loaded names so the
 * release methods can unload them. playedMusicMap holds each Music that playMusic started, keyed
 * by path, so setVolumeMusic and stopMusic can reach it.
 */
package lorvinia.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;

import java.util.Enumeration;
import java.util.Hashtable;

import psd.utils.Storage;

public class SoundUtil {

	private static float volumeMusic = 1f;
	private static float volumeSound = 1f;

	private static final String KEY_MUSIC = "volume_music";
	private static final String KEY_SOUND = "volume_sound";

	public final static void init() {
		// The current values are passed as the fallback, so before anything is saved both volumes
		// stay at 1.
		volumeMusic = Storage.getFloat(KEY_MUSIC, volumeMusic);
		volumeSound = Storage.getFloat(KEY_SOUND, volumeSound);
	}

	public static void setVolume(float volume) {
		// Sets and saves both volumes to one value; passing 0 makes isMute true.
		setVolumeMusic(volume);
		setVolumeSound(volume);
	}

	/**
	 * Applies the new volume to every music started by playMusic and not yet stopped or released.
	 */
	public static void setVolumeMusic(float vol) {
		SoundUtil.volumeMusic = vol;
		Storage.save(KEY_MUSIC, volumeMusic);
		Enumeration<Music> musicElements = playedMusicMap.elements();
		Music music;
		while (musicElements.hasMoreElements()) {
			music = musicElements.nextElement();
			music.setVolume(volumeMusic);
		}
	}

	public static void setVolumeSound(float volumeSound) {
		// Only later playSound calls use this; a sound already playing keeps the volume it started
		// with.
		SoundUtil.volumeSound = volumeSound;
		Storage.save(KEY_SOUND, volumeSound);
	}

	public static float getVolumeMusic() {
		return volumeMusic;
	}

	public static float getVolumeSound() {
		return volumeSound;
	}

	public final static boolean isMute() {
		// True only when both volumes are exactly 0.
		return volumeMusic == 0f && volumeSound == 0f;
	}

	private static AssetManager assetManager = new AssetManager();

	/**
	 * Maps name to name for sounds loaded by initSound. Sounds loaded lazily by playSound are not
	 * recorded here.
	 */
	private final static Hashtable<String, String> soundMap = new Hashtable<String, String>();
	/**
	 * Maps name to full path for music loaded by initMusic.
	 */
	private final static Hashtable<String, String> musicMap = new Hashtable<String, String>();
	/**
	 * Maps full path to each Music started by playMusic that stopMusic or releaseMusic has not yet
	 * removed.
	 */
	private final static Hashtable<String, Music> playedMusicMap = new Hashtable<String, Music>();

	public final static void initSound(Array<String> soundArray) {

		// Loads are queued only for paths not yet loaded. finishLoading then blocks until the
		// queue is empty, and it still runs for a null or empty list.
		if (soundArray != null && soundArray.size > 0) {
			for (String sound : soundArray) {
				if (!assetManager.isLoaded(getSoundPath(sound), Sound.class)) {
					assetManager.load(getSoundPath(sound), Sound.class);
				}
				soundMap.put(sound, sound);
			}
		}

		assetManager.finishLoading();
	}

	public final static void initSound(String... sounds) {

		if (sounds != null && sounds.length > 0) {
			for (String sound : sounds) {
				if (!assetManager.isLoaded(getSoundPath(sound), Sound.class)) {
					assetManager.load(getSoundPath(sound), Sound.class);
				}
				soundMap.put(sound, sound);
			}
		}

		assetManager.finishLoading();
	}

	public final static void releaseSound() {
		// Only names registered by initSound are unloaded; sounds that playSound loaded lazily
		// stay loaded until clear.
		Enumeration<String> elements = soundMap.elements();
		String sound;
		while (elements.hasMoreElements()) {
			sound = elements.nextElement();
			assetManager.unload(getSoundPath(sound));
		}
		soundMap.clear();
	}

	public final static void playSound(String sound) {
		if (sound != null) {
			// An unloaded sound is loaded synchronously here, blocking the caller until the file
			// is ready.
			if (!assetManager.isLoaded(getSoundPath(sound), Sound.class)) {
				assetManager.load(getSoundPath(sound), Sound.class);
				assetManager.finishLoading();
			}

			Sound createSound = assetManager.get(getSoundPath(sound), Sound.class);
			if (createSound == null) {
				throw new IllegalArgumentException("sound named " + sound
						+ " is not been init , call initSound()");
			}

			// 返回值为-1表示播放失败
			long soundId = createSound.play(volumeSound);
			// There is only one retry, and its result is not checked.
			if (soundId == -1L) {
				// Retries at the same volume.
				createSound.play(volumeSound);
			}
		}
	}

	public final static void initMusic(String... musics) {

		if (musics != null && musics.length > 0) {
			for (String music : musics) {
				if (!assetManager.isLoaded(getSoundPath(music), Music.class)) {
					assetManager.load(getSoundPath(music), Music.class);
				}
				musicMap.put(music, getSoundPath(music));
				// Dropping any sound entry with the same name keeps releaseSound from unloading
				// this path.
				soundMap.remove(music);
			}
		}
		assetManager.finishLoading();
	}

	public final static void playMusic(String music) {
		if (music != null) {
			if (!assetManager.isLoaded(getSoundPath(music), Music.class)) {
				assetManager.load(getSoundPath(music), Music.class);
				assetManager.finishLoading();
			}

			Music createSound = assetManager.get(getSoundPath(music), Music.class);
			if (createSound == null) {
				throw new IllegalArgumentException("music named " + music
						+ " is not been init , call initMusic()");
			}

			float volume = volumeMusic;
			// A track that is already playing only gets its volume refreshed, so repeated calls do
			// not restart it.
			if (!createSound.isPlaying()) {
				createSound.setVolume(volume);
				createSound.setLooping(true);
				createSound.play();

				playedMusicMap.put(getSoundPath(music), createSound);
			} else {
				createSound.setVolume(volume);
			}
		}
	}

	public final static void stopMusic(String music) {
		if (music != null) {
			Music m;
			try {
				// Removing the entry first means a second call finds nothing. Exceptions are
				// printed and swallowed.
				m = playedMusicMap.remove(getSoundPath(music));
				if (m != null) {
					m.stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final static void releaseMusic() {
		Enumeration<String> elements = musicMap.elements();
		String sound;
		while (elements.hasMoreElements()) {
			// values of musicMap are already full asset paths
			sound = elements.nextElement();
			assetManager.unload(sound);
			// The played entry is forgotten too, so setVolumeMusic stops touching the unloaded
			// Music.
			playedMusicMap.remove(sound);
		}
		musicMap.clear();
	}

	public static void pauseMusic(String music) {
		Music createSound = assetManager.get(getSoundPath(music), Music.class);
		if (createSound == null) {
			throw new IllegalArgumentException("music named " + music
					+ " is not been init , call initMusic()");
		}

		// playedMusicMap is left as it is, so a paused track still follows setVolumeMusic.
		if (createSound.isPlaying()) {
			createSound.pause();
		}
	}

	public static void resumeMusic(String music) {
		Music createSound = assetManager.get(getSoundPath(music), Music.class);
		if (createSound == null) {
			throw new IllegalArgumentException("music named " + music
					+ " is not been init , call initMusic()");
		}

		// playedMusicMap is not touched here, so a track stopped by stopMusic and resumed here no
		// longer receives volume changes.
		if (!createSound.isPlaying())
			createSound.play();
	}

	public final static void clear() {
		releaseSound();
		releaseMusic();
		// Unloads whatever is still loaded, including assets that playSound or playMusic loaded
		// lazily without recording them.
		assetManager.clear();
		playedMusicMap.clear();
	}

	public final static String getName() {
		// Both branches return .mp3, so every path gets that extension on every platform.
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			return ".mp3";
		} else {
			return ".mp3";
		}
	}

	private final static String getSoundPath(String src) {
		// For example, sounds/jump becomes sounds/jump.mp3.
		return src + getName();
	}

	/**
	 * Short effects played in a level; GameLoadingPage preloads every field before the level starts.
	 */
	public static class GameSounds {
		/**
		 * The values are paths without an extension, passed as they are to initSound or playSound.
		 */
		public static String biu = "sounds/biu";
		public static String jump = "sounds/jump";
		public static String jumpBuff = "sounds/jumpBuff";
		public static String touchGround = "sounds/touchGround";
		public static String playerHurt = "sounds/playerHurt";
		public static String getCoin02 = "sounds/getCoin02";
		public static String getDiamond = "sounds/getDiamond";
		public static String getBullet = "sounds/getBullet";
		public static String getLife = "sounds/getLife";
		public static String getTime = "sounds/getTime";
		public static String getGravity = "sounds/getGravity";
		public static String getRunShoe = "sounds/getRunShoe";
		public static String getJumpShoe = "sounds/getJumpShoe";
		public static String getNiubility = "sounds/getNiubility";
		public static String getMagnet = "sounds/getMagnet";
		public static String getTreasureChest = "sounds/getTreasureChest";
		public static String goldDrop = "sounds/goldDrop";
		public static String headCollision = "sounds/headCollision";
		public static String trampleMonster = "sounds/trampleMonster";
		public static String spawnPoints = "sounds/spawnPoints";
		public static String brickBroken = "sounds/brickBroken";
		public static String bullethit = "sounds/bullethit";
		public static String collisionSpring = "sounds/collisionSpring";
		public static String collisionSunkens = "sounds/collisionSunkens";
		public static String woodHide = "sounds/woodHide";
		public static String gear = "sounds/gear";
		public static String gundong = "sounds/gundong";
		public static String shanzhui = "sounds/shanzhui";
		public static String dapao = "sounds/dapao";
		public static String baozha = "sounds/baozha";
		public static String da = "sounds/da";
		public static String xiao = "sounds/xiao";
		public static String remindTime = "sounds/remindTime";
		public static String jinggao = "sounds/jinggao";
		public static String gamewin = "sounds/gamewin";
		public static String starHit = "sounds/starHit";
	}
}
