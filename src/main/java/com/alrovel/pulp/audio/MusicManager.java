/*
 * Plays the game's streamed music on separate ambient, map and battle layers, plus one-shot win
 * and lose tracks. init fills random bags from named music sets in PulpHero.musicTracks. Each play
 * method draws a track, wraps its .ogg file in an AudioTrackLayer, opens it at level zero and
 * fades it in. A fade is a chain of stream commands: each step reschedules fadeInStream or
 * fadeOutStream with the time still left, and a finished fade-out closes the stream. The listener
 * given to each layer decides what follows it.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.random.RandomBag;
import com.alrovel.pulp.utils.PathResolver;

public class MusicManager {

	/**
	 * A stream whose level is scaled by a per-track volume: callers work with a fade level from 0
	 * to 1, and the stream receives that level times trackVolume.
	 */
	public static class AudioTrackLayer extends AudioStream {
		/**
		 * Fade lengths used when a caller passes none; playTrack can replace fadeInTime for each
		 * call.
		 */
		float fadeOutTime = 8f;
		float fadeInTime = 8f;

		/**
		 * Per-track gain, copied from MusicTrackData.volume before the stream opens.
		 */
		float trackVolume;
		private float streamVolume;

		AudioTrackLayer(FileHandle path, AudioStreamType streamType, AudioStreamListener listener) {
			super(path, streamType, listener);
		}

		/**
		 * Keeps the unscaled level for getVolume and passes the scaled one on; for example, with
		 * trackVolume 0.6 a call with 0.5 stores 0.5 and passes 0.3 to the stream.
		 */
		@Override
		void setVolume(float volume) {
			this.streamVolume = volume;
			super.setVolume(volume * trackVolume);
		}

		/**
		 * Returns the level last given to setVolume, before trackVolume scaling.
		 */
		@Override
		float getVolume() {
			return streamVolume;
		}
	}

	private ObjectMap<String, AudioStream> currentStreams;

	/**
	 * Layers that the fade and rewind methods act on; the fade-out methods set their field to
	 * null, and the play methods overwrite it after fading out the old layer.
	 */
	private AudioTrackLayer currentAmbientStream;
	private AudioTrackLayer currentMapTrack;
	private AudioTrackLayer currentBattleTrack;
	private AudioTrackLayer currentTransition;

	private MusicTrackData currentAmbientTrackData;

	/**
	 * Filled once by init from the music sets of the same names; each play method draws one track
	 * per call.
	 */
	private RandomBag<MusicTrackData> mapVariationBag;
	private RandomBag<MusicTrackData> mapBag;
	private RandomBag<MusicTrackData> battleBag;
	private RandomBag<MusicTrackData> battleWin;
	private RandomBag<MusicTrackData> battleLose;

	private AudioEnvironmentType currentEnvironment = AudioEnvironmentType.StoneTemple;

	public MusicManager() {
		init();
	}

	/**
	 * Reads five sets (battleTracks, mapTracks, mapTracksVariations, battleWin, battleLose), so
	 * PulpHero.musicTracks must be loaded before the constructor runs; a missing set id makes
	 * getMusicSet return null and the following .tracks access fail. Calling it again builds fresh
	 * bags.
	 */
	public void init() {
		battleBag = new RandomBag<>();
		mapBag = new RandomBag<>();
		mapVariationBag = new RandomBag<>();
		battleWin = new RandomBag<>();
		battleLose = new RandomBag<>();

		Array<MusicTrackData> data = PulpHero.musicTracks.getMusicSet("battleTracks").tracks;
		for (MusicTrackData track : data) {
			battleBag.addContent(track);
		}
		data = PulpHero.musicTracks.getMusicSet("mapTracks").tracks;
		for (MusicTrackData track : data) {
			mapBag.addContent(track);
		}
		data = PulpHero.musicTracks.getMusicSet("mapTracksVariations").tracks;
		for (MusicTrackData track : data) {
			mapVariationBag.addContent(track);
		}

		data = PulpHero.musicTracks.getMusicSet("battleWin").tracks;
		for (MusicTrackData track : data) {
			battleWin.addContent(track);
		}
		data = PulpHero.musicTracks.getMusicSet("battleLose").tracks;
		for (MusicTrackData track : data) {
			battleLose.addContent(track);
		}
	}

	/**
	 * Starts the set's track for the given daytime with a 2.5 fade-in, after fading out the
	 * previous ambient layer; id names both the set to choose from and the set that playTrack
	 * looks the track up in.
	 */
	public void playAmbientTrack(String id, MusicTrackData.DaytimeCategory category) {
		MusicTrackDataSet set = PulpHero.musicTracks.getMusicSet(id);
		MusicTrackData track = set.getTrackByDaytime(category);
		// Compares by reference: getTrackByDaytime returns the same stored object for the same set
		// and category, so repeated calls leave the playing track alone.
		if (track != currentAmbientTrackData) {
			if (currentAmbientTrackData != null) {
				// fadeOutAmbientTrack clears currentAmbientTrackData, and the next line sets it
				// again.
				fadeOutAmbientTrack();
			}
			currentAmbientTrackData = track;
			currentAmbientStream = playTrack(id, track.musicId, AudioStreamType.Ambient, 2.5f);
			PulpHero.log.info("Playing ambient track now: " + track.musicId);
		}
	}

	/**
	 * The old layer keeps fading on its own scheduled commands after the field moves on to the new
	 * layer.
	 */
	public void playRandomMapTrack() {
		if (currentMapTrack != null) {
			fadeOutStream(currentMapTrack, currentMapTrack.fadeOutTime);
		}

		MusicTrackData next = mapBag.getRandomItem();
		FileHandle file = PathResolver.resolveAssetFile("music/" + next.musicId + ".ogg");
		// onMapTrackStop draws another map track, so map music keeps chaining through this
		// listener.
		currentMapTrack = new AudioTrackLayer(file, AudioStreamType.Music, this::onMapTrackStop);
		currentMapTrack.trackVolume = next.volume;
		PulpHero.audio.openStream(currentMapTrack);
		// Starting at zero makes the fade-in rise from silence.
		PulpHero.audio.setStreamVolume(currentMapTrack, 0);
		fadeInStream(currentMapTrack, currentMapTrack.fadeInTime);
		PulpHero.log.info("Playing track now: " + next.musicId);
	}

	/**
	 * Draws from the variation bag; with once set, the listener does nothing, so no map track
	 * follows this one, and otherwise it chains back to the normal map bag.
	 */
	public void playRandomMapVariationTrack(boolean once) {
		if (currentMapTrack != null) {
			fadeOutStream(currentMapTrack, currentMapTrack.fadeOutTime);
		}

		MusicTrackData next = mapVariationBag.getRandomItem();
		FileHandle file = PathResolver.resolveAssetFile("music/" + next.musicId + ".ogg");
		currentMapTrack = new AudioTrackLayer(file, AudioStreamType.Music, once ? s-> {} : this::onMapTrackStop);
		currentMapTrack.trackVolume = next.volume;
		PulpHero.audio.openStream(currentMapTrack);
		PulpHero.audio.setStreamVolume(currentMapTrack, 0);
		fadeInStream(currentMapTrack, currentMapTrack.fadeInTime);
		PulpHero.log.info("Playing track now: " + next.musicId);
	}

	/**
	 * Uses a 0.15 fade-in and onStopRewind, which restarts the track only if its loop flag is set.
	 */
	public void playRandomBattleTrack() {
		if (currentBattleTrack != null) {
			fadeOutStream(currentBattleTrack, currentBattleTrack.fadeOutTime);
		}

		MusicTrackData next = battleBag.getRandomItem();
		FileHandle file = PathResolver.resolveAssetFile("music/" + next.musicId + ".ogg");
		currentBattleTrack = new AudioTrackLayer(file, AudioStreamType.Music, this::onStopRewind);
		currentBattleTrack.trackVolume = next.volume;
		PulpHero.audio.openStream(currentBattleTrack);
		PulpHero.audio.setStreamVolume(currentBattleTrack, 0);
		fadeInStream(currentBattleTrack, 0.15f);
		PulpHero.log.info("Playing track now: " + next.musicId);
	}

	/**
	 * The layer is kept in no field, so none of this class's fade or rewind methods reach it.
	 */
	public void playRandomBattleWin() {
		MusicTrackData next = battleWin.getRandomItem();
		FileHandle file = PathResolver.resolveAssetFile("music/" + next.musicId + ".ogg");
		AudioTrackLayer track = new AudioTrackLayer(file, AudioStreamType.Music, s -> {});
		track.trackVolume = next.volume;
		PulpHero.audio.openStream(track);
		PulpHero.audio.setStreamVolume(track, 0);
		fadeInStream(track, 0.15f);
		PulpHero.log.info("Playing track now: " + next.musicId);
	}

	/**
	 * Same steps as playRandomBattleWin, drawing from the battleLose bag.
	 */
	public void playRandomBattleLose() {
		MusicTrackData next = battleLose.getRandomItem();
		FileHandle file = PathResolver.resolveAssetFile("music/" + next.musicId + ".ogg");
		AudioTrackLayer track = new AudioTrackLayer(file, AudioStreamType.Music, s -> {});
		track.trackVolume = next.volume;
		PulpHero.audio.openStream(track);
		PulpHero.audio.setStreamVolume(track, 0);
		fadeInStream(track, 0.15f);
		PulpHero.log.info("Playing track now: " + next.musicId);
	}

	/**
	 * Restarts the battle layer and sets it straight to full level, without a fade.
	 */
	public void rewindBattleTrack() {
		if (currentBattleTrack == null) return;
		PulpHero.audio.rewindStream(currentBattleTrack);
		PulpHero.audio.setStreamVolume(currentBattleTrack, 1.0f);
	}

	public void rewindMapTrack() {
		if (currentMapTrack == null) return;
		PulpHero.audio.rewindStream(currentMapTrack);
		PulpHero.audio.setStreamVolume(currentMapTrack, 1.0f);
	}

	/**
	 * Clearing the field right after the fade starts makes later fade and rewind calls no-ops, and
	 * keeps the next playRandomBattleTrack from fading this layer a second time.
	 */
	public void fadeOutBattleTrack(float fadeOutTime) {
		if (currentBattleTrack == null) return;
		fadeOutStream(currentBattleTrack, fadeOutTime);
		currentBattleTrack = null;
	}

	/**
	 * Uses the layer's own fadeOutTime, which is why the null check comes first.
	 */
	public void fadeOutBattleTrack() {
		if (currentBattleTrack == null) return;
		fadeOutBattleTrack(currentBattleTrack.fadeOutTime);
	}

	public void fadeOutMapTrack(float fadeOutTime) {
		if (currentMapTrack == null) return;
		fadeOutStream(currentMapTrack, fadeOutTime);
		currentMapTrack = null;
	}

	public void fadeOutMapTrack() {
		if (currentMapTrack == null) return;
		fadeOutMapTrack(currentMapTrack.fadeOutTime);
	}

	/**
	 * Also clears currentAmbientTrackData, so the next playAmbientTrack starts a track even when
	 * it is the same one.
	 */
	public void fadeOutAmbientTrack() {
		if (currentAmbientStream == null) return;
		fadeOutStream(currentAmbientStream, currentAmbientStream.fadeOutTime);
		currentAmbientStream = null;
		currentAmbientTrackData = null;
	}

	/**
	 * -1 marks "keep the layer's default fadeInTime".
	 */
	public AudioTrackLayer playTrack(String setId, String trackId, AudioStreamType streamType) {
		return playTrack(setId, trackId, streamType, -1);
	}

	/**
	 * Looks the track up by musicId inside the set; an unknown set or track id yields null and
	 * fails at the next dereference. The returned layer can later be passed to fadeoutTrack.
	 */
	public AudioTrackLayer playTrack(String setId, String trackId, AudioStreamType streamType, float fadeinTime) {
		MusicTrackData data = PulpHero.musicTracks.getMusicSet(setId).getTrackData(trackId);

		FileHandle file = PathResolver.resolveAssetFile("music/" + data.musicId + ".ogg");
		AudioTrackLayer layer = new AudioTrackLayer(file, streamType, this::onStopRewind);
		layer.trackVolume = data.volume;
		// onStopRewind reads this flag back to decide whether to restart the stream.
		layer.setLoop(data.loop);
		// Only an exact -1 keeps the default; for example, playAmbientTrack's 2.5 replaces the 8
		// before the fade starts.
		if (fadeinTime != -1) {
			layer.fadeInTime = fadeinTime;
		}
		PulpHero.audio.openStream(layer);
		PulpHero.audio.setStreamVolume(layer, 0);
		fadeInStream(layer, layer.fadeInTime);
		PulpHero.log.info("Playing track now: " + data.musicId);
		return layer;
	}

	public void fadeoutTrack(AudioTrackLayer layer) {
		fadeOutStream(layer, layer.fadeOutTime);
	}

	/**
	 * One fade-in step: it subtracts the audio delta from the remaining time, sets the level from
	 * the result, and while time remains, schedules itself again with the smaller remainder.
	 */
	private void fadeInStream(AudioStream stream, Float fadeTime) {
		AudioTrackLayer layer = (AudioTrackLayer) stream;
		float remainTime = fadeTime - PulpHero.audio.getDeltaTime();
		if (remainTime > 0) {
			// For example, with fadeInTime 8 and a 0.5 delta, the first step leaves 7.5 and sets 1
			// - 7.5/8 = 0.0625; the sixteenth step leaves 0, and the else branch sets 1.
			PulpHero.audio.setStreamVolume(layer, 1.0f - (remainTime / layer.fadeInTime));
			PulpHero.audio.addStreamCommand(layer, remainTime, this::fadeInStream);
		} else {
			PulpHero.audio.setStreamVolume(layer, 1.0f);
		}
	}

	/**
	 * Takes the level from where it stands down to zero over fadeTime. For example, at full level
	 * with fadeTime 8 and a 0.5 s delta, 7.5 s remain and the level is 7.5/8 ≈ 0.94.
	 */
	public void fadeOutStream(AudioStream stream, Float fadeTime) {
		AudioTrackLayer layer = (AudioTrackLayer) stream;
		// Each step passes remainTime to the next call as its fadeTime, so the ratios telescope to
		// start level times remain over the first fadeTime: 0.9375 * 7/7.5 = 0.875 = 7/8.
		float remainTime = fadeTime - PulpHero.audio.getDeltaTime();
		if (remainTime > 0) {
			PulpHero.audio.setStreamVolume(layer, layer.getVolume() * remainTime / fadeTime);
			PulpHero.audio.addStreamCommand(layer, remainTime, this::fadeOutStream);
		} else {
			PulpHero.audio.setStreamVolume(layer, 0);
			// A stream is closed only here, once the remainder runs out.
			PulpHero.audio.closeStream(stream);
		}
	}

	/**
	 * Ignores which stream stopped and starts a new random map track, fading out currentMapTrack
	 * first if one is still set.
	 */
	public void onMapTrackStop(AudioStream stream) {
		playRandomMapTrack();
	}

	/**
	 * Restarts only looping streams; a stream with loop off is left as it is.
	 */
	public void onStopRewind(AudioStream stream) {
		if (stream.getLoop()) {
			PulpHero.audio.rewindStream(stream);
		}
	}

	/**
	 * Only stored here; no other code in this class reads it.
	 */
	public void setCurrentEnvironment(AudioEnvironmentType type) {
		this.currentEnvironment = type;
	}

	public AudioEnvironmentType getCurrentEnvironment() {
		return currentEnvironment;
	}
}
