package com.alrovel.pulp.audio;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.codedisaster.rt.audio.LwjglAudio;
import com.codedisaster.rt.audio.TestWav;
import com.alrovel.game.system.ClassCache;
import com.alrovel.game.system.SystemImpl;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The game's audio layer on the shipped sound data: AudioManager on a real OpenAL Soft device
 * (the build's wave output, see LwjglAudioTest), sound effects from config/sfx over the samples
 * in sfx/, music from config/music/music.json over the streams in music/, and the volume settings
 * the audio options write. Each shipped track is a plain tone of its own pitch, so the bursts in
 * the written file tell which track played.
 */
class AudioManagerTest {

    /** One stretch of sound between silences in the output. */
    static final class Burst {
        final float start, seconds, peak, hz;

        Burst(float start, float seconds, float peak, float hz) {
            this.start = start;
            this.seconds = seconds;
            this.peak = peak;
            this.hz = hz;
        }

        @Override public String toString() {
            return String.format("%.2fs+%.2fs peak %.4f %.0f Hz", start, seconds, peak, hz);
        }
    }

    private final Files files = Gdx.files;
    private final PulpHeroSettings settings = PulpHero.settings;

    /** Leaves no closed audio system behind for tests that run later in the same JVM. */
    @AfterEach
    void restore() {
        Gdx.files = files;
        PulpHero.settings = settings;
        PulpHero.audio = null;
        PulpHero.sounds = null;
        PulpHero.musicManager = null;
        PulpHero.musicTracks = null;
        PulpHero.events.unregister(PulpHeroSettings.ChangeEvent.class);
    }

    @Test
    void soundsAndTracksPlayAtTheSetVolumes() throws Exception {
        File out = TestWav.waveOutput();
        File assets = new File("assets").getAbsoluteFile();
        // development and release layouts both end up in the repository's assets folder
        Gdx.files = (Files) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Files.class}, (proxy, method, args) -> {
            if (!method.getName().equals("local") && !method.getName().equals("internal")) throw new UnsupportedOperationException(method.getName());
            return new FileHandle(new File(assets, ((String) args[0]).replace("../../../assets/", "")));
        });
        // what the launcher and PulpHeroAdapter.create set up before the AudioManager
        SystemImpl.init();
        ClassCache.setup(PulpHero.class);
        PulpHero.settings = new PulpHeroSettings();
        PulpHero.events.register(PulpHeroSettings.ChangeEvent.class);
        PulpHero.audioFactory = LwjglAudio::new;

        AudioManager audio = new AudioManager();
        PulpHero.musicTracks = MusicTracks.readJson(Gdx.files.local("config/music/music.json"));
        PulpHero.musicManager = new MusicManager();
        PulpHero.sounds = SoundEffectLibrary.loadAll(Gdx.files.local("config/sfx/"));
        assertSame(audio, PulpHero.audio);
        MusicManager music = PulpHero.musicManager;

        try {
            // settings at their defaults: master 0.6, effects 0.6, music 0.6
            // a fresh channel plays at the listener (louder) until the pan set after play reaches
            // the mixer, up to a mix period later, so a first click leaves channel 0 (reused by
            // the measured clicks) at its pan position
            PulpHero.sounds.getSound("ui", "MouseConfirm").play();
            Thread.sleep(500);
            PulpHero.sounds.getSound("ui", "MouseConfirm").play();
            Thread.sleep(600);
            music.playRandomBattleWin();
            Thread.sleep(1600);
            music.playRandomBattleLose();
            Thread.sleep(1600);

            // the battle track loops (rewound when it stops) until it is faded out
            music.playRandomBattleTrack();
            Thread.sleep(2600);
            music.fadeOutBattleTrack(0.05f);
            Thread.sleep(600);

            // map tracks chain into the next one, fading in over 8 s each
            music.playRandomMapTrack();
            Thread.sleep(2600);
            music.fadeOutMapTrack(0.05f);
            Thread.sleep(600);

            // the menu theme, then the music slider moved to half while it plays
            AudioStream theme = music.playTrack("miscTracks", "PathwayTheme", AudioStreamType.Music, 0.05f);
            Thread.sleep(1500);
            PulpHero.settings.audio.musicVolume = 0.3f;
            audio.signalVolumeSettingsChange();
            Thread.sleep(1500);
            music.fadeOutStream(theme, 0.05f);
            Thread.sleep(600);

            // the effects slider at half
            PulpHero.settings.audio.effectVolume = 0.3f;
            audio.signalVolumeSettingsChange();
            PulpHero.sounds.getSound("ui", "MouseConfirm").play();
            Thread.sleep(400);
        } finally {
            audio.dispose();
        }

        TestWav.Pcm pcm = TestWav.read(out);
        List<Burst> bursts = bursts(pcm);
        String all = bursts.toString();
        bursts.remove(0);

        // UI click: a 60 ms sample that dies away
        Burst click = bursts.get(0);
        assertTrue(click.seconds > 0.02f && click.seconds < 0.07f, all);
        assertEquals(1180f, click.hz, 60f, all);

        // stingers once each, 1 s at their pitch (D5, B3), 0.3 in the file x master 0.6 x music
        // 0.6 = 0.108
        Burst win = bursts.get(1), lose = bursts.get(2);
        assertEquals(1f, win.seconds, 0.15f, all);
        assertEquals(1f, lose.seconds, 0.15f, all);
        assertEquals(587f, win.hz, 10f, all);
        assertEquals(247f, lose.hz, 10f, all);
        assertEquals(0.108f, win.peak, 0.015f, all);

        // battle track (E4): 1 s long, looped for as long as it was left playing (the restarts
        // lower the counted pitch a little)
        Burst battle = bursts.get(3);
        assertEquals(330f, battle.hz, 25f, all);
        assertTrue(battle.seconds > 2.3f, all);
        assertEquals(0.108f, battle.peak, 0.015f, all);

        // map track (G4): each 1 s track chains into the next, which starts its 8 s fade-in again
        int i = 4;
        while (bursts.get(i).hz > 380f && bursts.get(i).hz < 404f) {
            assertTrue(bursts.get(i).peak < 0.02f, all);
            i++;
        }
        assertTrue(i - 4 >= 2, all);

        // theme (A4): full level first, then the music volume halved while it plays
        Burst theme = bursts.get(i);
        assertEquals(440f, theme.hz, 10f, all);
        int from = (int) (theme.start * pcm.sampleRate);
        float before = pcm.peak(0, from + pcm.sampleRate / 2, from + pcm.sampleRate);
        float after = pcm.peak(0, from + 2 * pcm.sampleRate, from + 5 * pcm.sampleRate / 2);
        assertEquals(0.108f, before, 0.015f, all);
        assertEquals(0.5f, after / before, 0.05f, all);

        // the same click with the effects volume halved, and nothing after it
        assertEquals(i + 2, bursts.size(), all);
        assertEquals(0.5f, bursts.get(i + 1).peak / click.peak, 0.05f, all);
    }

    /**
     * Splits the left channel at silences of 0.2 s or more; pitch from the zero crossings in the
     * middle half of each burst.
     */
    private static List<Burst> bursts(TestWav.Pcm pcm) {
        float[] left = pcm.channels[0];
        int gap = pcm.sampleRate / 5;
        List<Burst> bursts = new ArrayList<>();
        int start = -1, last = -1;
        for (int i = 0; i <= left.length; i++) {
            boolean loud = i < left.length && Math.abs(left[i]) > 0.002f;
            if (loud) {
                if (start < 0) start = i;
                last = i;
            } else if (start >= 0 && (i == left.length || i - last > gap)) {
                int crossings = 0, quarter = (last - start) / 4;
                for (int k = start + quarter + 1; k <= last - quarter; k++) {
                    if ((left[k - 1] < 0) != (left[k] < 0)) crossings++;
                }
                float seconds = (last - start + 1) / (float) pcm.sampleRate;
                float middle = (last - start - 2 * quarter) / (float) pcm.sampleRate;
                bursts.add(new Burst(start / (float) pcm.sampleRate, seconds, pcm.peak(0, start, last + 1), crossings / 2f / middle));
                start = -1;
            }
        }
        return bursts;
    }

}
