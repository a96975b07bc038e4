/*
 * Builds the audio page of the options menu: three volume sliders and a reverb checkbox. Each
 * slider callback snaps the new value, stores it in the shared OptionsData and in the live audio
 * settings, then signals the audio system, so a volume change is heard while the menu is still
 * open. The reverb checkbox only updates OptionsData, and OptionsData.apply turns reverb on or off
 * later.
 */
package com.alrovel.pulp.gameplay.ui.options;

import com.badlogic.gdx.math.MathUtils;
import com.alrovel.pulp.game.PulpHero;

class AudioOptions extends AbstractOptions 
{
    AudioOptions (OptionsData sharedData, boolean isInGame)
    {
        super(sharedData, isInGame);
    }

    @Override
    void setupUI (OptionsData sharedData)
    {
        header("AudioOptions_Volume");
        slider("AudioOptions_Volume_Master", sharedData.masterVolume, value -> {
            this.sharedData.masterVolume = snapVolume(value);
            // The live settings are written right away, so OptionsData keeps the volumes from its
            // last reset so that cancel can restore them.
            PulpHero.settings.audio.masterVolume = this.sharedData.masterVolume;
            PulpHero.audio.signalVolumeSettingsChange();
        });
        slider("AudioOptions_Volume_Effects", sharedData.effectVolume, value -> {
            this.sharedData.effectVolume = snapVolume(value);
            PulpHero.settings.audio.effectVolume = this.sharedData.effectVolume;
            PulpHero.audio.signalVolumeSettingsChange();
            // The UI sound plays after the volume signal on each effect-slider change.
            PulpHero.sounds.getSound("ui", "MouseConfirm").play();
        });
        slider("AudioOptions_Volume_Music", sharedData.musicVolume, value -> {
            this.sharedData.musicVolume = snapVolume(value);
            PulpHero.settings.audio.musicVolume = this.sharedData.musicVolume;
            PulpHero.audio.signalVolumeSettingsChange();
        });
        checkbox("AudioOptions_Reverb", sharedData.reverbEnabled, enabled -> 
            this.sharedData.reverbEnabled = enabled, 
            OptionsMenuTooltipData.Type.AudioReverb.DATA);
    }

    // Snaps the volume down to steps of 0.01.
    private static float snapVolume (float volume) 
    {
        // Worked values: 0.5 gives 50.45, floored to 50, so 0.50; 0.995 gives 100.3955, floored to
        // 100, so 1.00.
        return MathUtils.floor(volume * 100.9f) / 100f;
    }
}
