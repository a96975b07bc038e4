/*
 * Owns the audio backend and sits between game code and the backend's adapter hooks createAudio,
 * updateAudio and destroyAudio. Stream commands are not applied at once: they are appended to a
 * per-stream queue in streamJobs and run in order during the next updateAudio. Sample, channel and
 * reverb calls go straight to the mixer under the audio monitor, which updateAudio also holds, so
 * they never interleave with a mixer update. Master volumes multiply a step value by the settings'
 * master and music or effect volume, and AudioStreamType reads them through suppliers. createAudio
 * must have run before any mixer call.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.ThrowableConsumer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.codedisaster.rt.audio.Audio;
import com.codedisaster.rt.audio.AudioAdapter;
import com.codedisaster.rt.audio.AudioFilterReverb;
import com.codedisaster.rt.audio.AudioMixer;
import com.codedisaster.rt.lib.math.Numbers;
import com.alrovel.game.event.Observer;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.utils.PathResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioManager implements AudioAdapter, Disposable {

    private final Audio audio;

    private SoundBank sfx;
    private AudioMixer mixer;
    private ReverbTypeConfiguration currentReverbConfig;

    private final Array<AudioStream> streams = new Array<>();
    private final Array<AudioStream> streamsUpdated = new Array<>();
    /**
     * Pending commands per stream, guarded by the map's own monitor. Entries for streams that are
     * no longer open are removed at the end of each update.
     */
    private final ObjectMap<AudioStream, Array<ThrowableConsumer<AudioStream, Exception>>> streamJobs = new ObjectMap<>();
    private final ObjectMap.Entries<AudioStream, Array<ThrowableConsumer<AudioStream, Exception>>> streamJobsIterator = new ObjectMap.Entries<>(streamJobs);
    /**
     * Scratch copy of one stream's queue, so the queue can be cleared before its jobs run.
     */
    private final Array<ThrowableConsumer<AudioStream, Exception>> currentStreamJobs = new Array<>();

    /**
     * Written on every updateAudio and read through getDeltaTime, hence volatile.
     */
    private volatile float deltaTime = 0f;
    private volatile float masterStreamVolume;
    /**
     * The step value is what callers pass in; the effective volume above is step times master
     * times music. For example, step 1, master 0.8 and music 0.5 give 0.4.
     */
    private volatile float stepMasterStreamVolume = 1f;

    private volatile float masterSampleVolume;
    private volatile float stepMasterSampleVolume = 1f;

    /**
     * Subscribed in createAudio, so settings changes are only heard once the mixer exists.
     */
    private final Observer<PulpHeroSettings.ChangeEvent> settingsChangeObserver = e -> {
        signalVolumeSettingsChange();
    };

    private static final int MAX_PARALLEL_SAMPLES = 32;
    public static final Logger log = LoggerFactory.getLogger("Audio");

    public AudioManager() {
        // Registers itself globally before the backend is built by the factory, which receives
        // this manager as its adapter.
        PulpHero.audio = this;

        this.audio = PulpHero.audioFactory.apply(this);

        // No stream is open yet, so the refresh jobs these setters queue reach nothing. The
        // suppliers read the effective fields at call time, so later volume changes are seen.
        // Ambient streams follow the sample volume, not the music volume.
        setMasterStreamVolume(1f);
        setMasterSampleVolume(1f);
        AudioStreamType.setVolumeSupplier(
            AudioStreamType.Music,
            () -> masterStreamVolume);
        AudioStreamType.setVolumeSupplier(
            AudioStreamType.Ambient,
            () -> masterSampleVolume);

        audio.awaitThreadFunc();
    }

    @Override
    public void dispose() {
        // A close failure is logged and not rethrown.
        try {
            audio.close();
        } catch (Exception e) {
            log.error("Error disposing audio system", e);
        }
    }

    /**
     * Recomputes both effective volumes from the unchanged step values, so new settings
     * multipliers take effect, and queues a volume refresh for every open stream.
     */
    public void signalVolumeSettingsChange()
    {
        // We'll center around the settings and evaluate again
        setMasterStreamVolume(stepMasterStreamVolume);
        setMasterSampleVolume(stepMasterSampleVolume);
    }

    Audio getAudio() {
        return audio;
    }

    // Adapter Job (to be marshalled into the system job queue)
    @Override
    public void createAudio() {
        // The mixer plays at most MAX_PARALLEL_SAMPLES samples at once, and the default reverb is
        // applied right after it is created.
        sfx = new SoundBank(PathResolver.resolveAssetFile("sfx"));

        mixer = audio.createMixer(MAX_PARALLEL_SAMPLES);
        ReverbTypeConfiguration.DEFAULT.makeCurrent(this);

        PulpHero.events.subscribe(settingsChangeObserver, PulpHeroSettings.ChangeEvent.class);
    }

    // Adapter Job (to be marshalled into the system job queue)
    @Override
    public void updateAudio(long timeDeltaNs) {
        try {
            // Queued jobs run before the stream updates, so a stream opened by a job this call is
            // also updated in this call. An exception from one stream's update ends the loop for
            // the remaining streams until the next call; it is logged below.
            synchronized (audio) {
                deltaTime = (float) Numbers.nanoSecondsToSeconds(timeDeltaNs);

                mixer.update();

                updateStreamJobs();
                for (int i = 0; i < streams.size; i++) {
                    streams.get(i).update();
                }
            }
        } catch (Exception e) {
            log.error("Error while updating audio manager", e);
        }
    }

    // Adapter Job (to be marshalled into the system job queue)
    @Override
    public void destroyAudio() {
        try {
            // Open streams are disposed before the mixer and sound bank are closed; any jobs still
            // queued in streamJobs are left in place.
            for (int i = 0; i < streams.size; i++) {
                streams.get(i).dispose();
            }
            streams.clear();

            mixer.close();
            sfx.dispose();
        } catch (Exception e) {
            log.error("Error shutting down audio manager", e);
        }
    }

    public void setShouldExit() {
        audio.setShouldExit();
    }

    public float getDeltaTime() {
        return deltaTime;
    }

    // Stream commands below are queued and run on the next audio update
    public void openStream(AudioStream stream) {
        // The stream joins streams only after open succeeds; if open throws, it stays out and its
        // queue entry is dropped at the end of that update.
        addStreamJob(stream, s -> {
            s.open(audio);
            streams.add(s);
        });
    }

    public void closeStream(AudioStream stream) {
        // Removing the stream first makes updateStreamJobs skip any jobs queued after this one and
        // then drop its queue entry.
        addStreamJob(stream, s -> {
            streams.removeValue(s, true);
            s.close();
        });
    }

    public void setStreamVolume(AudioStream stream, float volume) {
        addStreamJob(stream, s -> s.setVolume(volume));
    }

    public void setMasterStreamVolume(float volume) {
        // Triggered when all audio systems need to be refreshed
        // change of settings: this value stays constant while potentially
        // the multipliers change, which then push a settings update
        // centering volumes around the latest centered value
        stepMasterStreamVolume = volume;
        masterStreamVolume = stepMasterStreamVolume * PulpHero.settings.audio.masterVolume * PulpHero.settings.audio.musicVolume;
        // The refresh job reapplies each stream's own volume, so AudioStream.setVolume multiplies
        // it by the new master. Only streams open when this is queued receive it.
        addStreamJob(s -> s.setVolume(s.getVolume()));
    }

    public float getMasterStreamVolume() {
        // Returns the step value, not the effective volume that includes the settings.
        return stepMasterStreamVolume;
    }

    public void rewindStream(AudioStream stream) {
        addStreamJob(stream, AudioStream::rewind);
    }

    public <C> void addStreamCommand(AudioStream stream, C context, BiConsumer<AudioStream, C> command) {
        // The context is captured now, and the command runs with it on the next update.
        addStreamJob(stream, s -> command.accept(s, context));
    }

    /**
     * Broadcast form: the job is appended to the queue of each stream open at this moment. Streams
     * opened later never receive it.
     */
    private void addStreamJob(ThrowableConsumer<AudioStream, Exception> job) {
        synchronized (streamJobs) {
            for (int i = 0; i < streams.size; i++) {
                AudioStream stream = streams.get(i);
                if (!streamJobs.containsKey(stream)) {
                    streamJobs.put(stream, new Array<>());
                }
                streamJobs.get(stream).add(job);
            }
        }
    }

    private void addStreamJob(AudioStream stream, ThrowableConsumer<AudioStream, Exception> job) {
        synchronized (streamJobs) {
            if (!streamJobs.containsKey(stream)) {
                streamJobs.put(stream, new Array<>());
            }
            streamJobs.get(stream).add(job);
        }
    }

    /**
     * For each stream with pending jobs, the queue is copied, cleared and run in order. The
     * stream's open state is captured before its jobs run: if it was open and a job closes it, the
     * remaining jobs are skipped. If it was not yet open, every job runs, so a queue of open
     * followed by setVolume runs both, with the volume applied after the open. A failing job is
     * logged and the next job still runs.
     */
    private void updateStreamJobs() {
        synchronized (streamJobs) {
            streamsUpdated.clear();
            streamJobsIterator.reset();
            while (streamJobsIterator.hasNext()) {

                ObjectMap.Entry<AudioStream, Array<ThrowableConsumer<AudioStream, Exception>>> entry = streamJobsIterator.next();

                if (entry.value.size == 0) {
                    continue;
                }

                currentStreamJobs.clear();
                currentStreamJobs.addAll(entry.value);
                entry.value.clear();
                streamsUpdated.add(entry.key);

                boolean open = streams.contains(entry.key, true);
                for (int i = 0; i < currentStreamJobs.size; i++) {
                    // a stream closed by an earlier job drops the rest of its queue
                    if (open && !streams.contains(entry.key, true)) {
                        break;
                    }
                    ThrowableConsumer<AudioStream, Exception> job = currentStreamJobs.get(i);
                    try {
                        job.accept(entry.key);
                    } catch (Exception e) {
                        log.error("Error running audio stream command", e);
                    }
                }
            }

            // clear jobs from closed/removed streams
            for (int i = streamsUpdated.size-1; i >= 0; i--) {
                AudioStream stream = streamsUpdated.get(i);
                if (!streams.contains(stream, true)) {
                    streamJobs.remove(stream);
                }
            }
        }
    }


    /**
     * Sample methods
     */

    public void setMasterSampleVolume(float volume) {
        // See setMasterStreamVolume()
        stepMasterSampleVolume = volume;
        // Ambient streams scale by this effective value through the supplier set in the
        // constructor.
        masterSampleVolume = stepMasterSampleVolume * PulpHero.settings.audio.masterVolume * PulpHero.settings.audio.effectVolume;
        addStreamJob(s -> s.setVolume(s.getVolume()));
    }

    public int playSound(SoundSample fx, float volume, float reverbWetGain, boolean looping, boolean reverb) {
        synchronized (audio) {
            // The requested volume is scaled by the effective sample volume, so 0.5 with a master
            // of 0.6 plays at 0.3. A negative reverb wet gain means 1. Returns the mixer's channel
            // for later channel calls.
            return mixer.play(fx.sample, volume * masterSampleVolume, reverbWetGain < 0f ? 1f : reverbWetGain, looping, reverb);
        }
    }

    /**
     * Returns -1 when the sample is missing or not loaded, the same value BaseSound treats as no
     * channel.
     */
    public int playSound(String sampleName, float volume, float reverbWetGain, boolean looping, boolean reverb) {
        SoundSample fx = getSoundSample(sampleName);
        if (fx == null) {
            return -1;
        }
        return playSound(fx, volume, reverbWetGain, looping, reverb);
    }

    public void stopChannel(int channel) {
        synchronized (audio) {
            mixer.stop(channel);
        }
    }

    public void pauseChannel(int channel) {
        synchronized (audio) {
            mixer.pause(channel);
        }
    }

    public void resumeChannel(int channel) {
        synchronized (audio) {
            mixer.resume(channel);
        }
    }

    public boolean isSoundPlaying(int channel, SoundSample fx) {
        // A null sample returns false without taking the audio lock.
        if (fx == null) {
            return false;
        }

        synchronized (audio) {
            return mixer.isActive(channel, fx.sample);
        }
    }

    public void setChannelPitch(int channel, float pitch) {
        synchronized (audio) {
            mixer.setPitch(channel, pitch);
        }
    }

    public void setChannelPan(int channel, float pan, float volume) {
        synchronized (audio) {
            // The volume is rescaled by the effective sample volume, so callers pass the unscaled
            // value, as with playSound.
            mixer.setPan(channel, pan, volume * masterSampleVolume);
        }
    }

    public void enableReverb(boolean enabled) {
        synchronized (audio) {
            mixer.enableReverb(enabled);
        }
    }

    public void resetReverbEffect(AudioFilterReverb type) {
        synchronized (audio) {
            mixer.resetReverbEffect(type);
        }
    }

    public void setReverbEffect(AudioFilterReverb type, float value) {
        synchronized (audio) {
            mixer.setReverbEffect(type, value);
        }
    }

    public void setReverbEffect(AudioFilterReverb type, boolean value) {
        synchronized (audio) {
            mixer.setReverbEffect(type, value);
        }
    }

    public void setReverbEffect(AudioFilterReverb type, float[] values) {
        synchronized (audio) {
            mixer.setReverbEffect(type, values);
        }
    }

    public void decayAllChannels() {
        synchronized (audio) {
            mixer.decayAll();
        }
    }

    public void stopAllLoopingChannels() {
        synchronized (audio) {
            mixer.stopAllLooping();
        }
    }

    /*
    Sounds
     */

    SoundSample getSoundSample(String sampleName) {
        SoundSample fx = sfx.get(sampleName);
        // A bank entry whose sample is null is treated as missing.
        if (fx == null || fx.sample == null) {
            return null;
        }

        return fx;
    }


    public SoundEffect getSoundEffect(SoundEffectData data) {

        // ChanceRoundRobinSoundData extends RoundRobinSoundData, so its check must come before the
        // round robin check or chance data would build a plain RoundRobinSound. Unknown types
        // throw, and null data fails with a NullPointerException at getClass.
        if (data instanceof BaseSound.BaseSoundData) {
            return new BaseSound((BaseSound.BaseSoundData) data);
        }

        if (data instanceof ChanceRoundRobinSound.ChanceRoundRobinSoundData) {
            return new ChanceRoundRobinSound((ChanceRoundRobinSound.ChanceRoundRobinSoundData) data);
        }

        if (data instanceof RoundRobinSound.RoundRobinSoundData) {
            return new RoundRobinSound((RoundRobinSound.RoundRobinSoundData) data);
        }

        if (data instanceof PingPongSound.PingPongSoundData) {
            return new PingPongSound((PingPongSound.PingPongSoundData) data);
        }

        throw new GdxRuntimeException("Unknown SoundEffectDataType: " + data.getClass());
    }

    /*
     * REVERB
     */
    public void setReverbTypeConfiguration(ReverbTypeConfiguration reverbTypeConfiguration) {
        // The configuration is stored first, then applied one parameter at a time. Each
        // setReverbEffect call takes the audio lock on its own, so other mixer calls can run
        // between two parameters.
        currentReverbConfig = reverbTypeConfiguration;

        // Main Reverb Config
        setReverbEffect(AudioFilterReverb.Density, reverbTypeConfiguration.density);
        setReverbEffect(AudioFilterReverb.Diffusion, reverbTypeConfiguration.diffusion);
        setReverbEffect(AudioFilterReverb.Gain, reverbTypeConfiguration.gain);
        setReverbEffect(AudioFilterReverb.GainHF, reverbTypeConfiguration.gainHF);
        setReverbEffect(AudioFilterReverb.GainLF, reverbTypeConfiguration.gainLF);
        setReverbEffect(AudioFilterReverb.ReflectionsDelay, reverbTypeConfiguration.reflectionsDelay);
        setReverbEffect(AudioFilterReverb.ReflectionsGain, reverbTypeConfiguration.reflectionsGain);
        setReverbEffect(AudioFilterReverb.ReflectionsPan, reverbTypeConfiguration.reflectionsPan);
        setReverbEffect(AudioFilterReverb.LateReverbDelay, reverbTypeConfiguration.lateReverbDelay);
        setReverbEffect(AudioFilterReverb.LateReverbGain, reverbTypeConfiguration.lateReverbGain);
        setReverbEffect(AudioFilterReverb.LateReverbPan, reverbTypeConfiguration.lateReverbPan);
        setReverbEffect(AudioFilterReverb.RoomRolloffFactor, reverbTypeConfiguration.roomRolloffFactor);
        setReverbEffect(AudioFilterReverb.AirAbsorptionGainHF, reverbTypeConfiguration.airAbsorptionGainHF);
        setReverbEffect(AudioFilterReverb.DecayTime, reverbTypeConfiguration.decayTime);
        setReverbEffect(AudioFilterReverb.EchoTime, reverbTypeConfiguration.echoTime);
        setReverbEffect(AudioFilterReverb.EchoDepth, reverbTypeConfiguration.echoDepth);
        setReverbEffect(AudioFilterReverb.ModulationTime, reverbTypeConfiguration.modulationTime);
        setReverbEffect(AudioFilterReverb.ModulationDepth, reverbTypeConfiguration.modulationDepth);
        setReverbEffect(AudioFilterReverb.HFReference, reverbTypeConfiguration.HFReference);
        setReverbEffect(AudioFilterReverb.LFReference, reverbTypeConfiguration.LFReference);
        setReverbEffect(AudioFilterReverb.DecayHFRatio, reverbTypeConfiguration.decayHFRatio);
        setReverbEffect(AudioFilterReverb.DecayLFRatio, reverbTypeConfiguration.decayLFRatio);
        setReverbEffect(AudioFilterReverb.DecayHFLimit, reverbTypeConfiguration.decayHFLimit);

        PulpHero.log.info("Changed AudioEnvironemnt to {}", reverbTypeConfiguration.environmentType);
    }
}
