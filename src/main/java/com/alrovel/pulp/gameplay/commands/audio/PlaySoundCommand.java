/*
 * Plays a sound effect when the command's startedSignal is dispatched. A TimedPingPongSound is
 * first registered with the shared PulpHero.timedSounds pool. The sound starts in the signal
 * handler, not in act. act only sets the completed flag on its first call, so the command reports
 * finished after a single update. finish and reverse work on that same flag.
 */
package com.alrovel.pulp.gameplay.commands.audio;

import com.alrovel.pulp.audio.SoundEffect;
import com.alrovel.pulp.audio.TimedPingPongSound;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.signal.Signal;

/**
 * Allows to schedule sounds to be played at the correct time.
 */
public class PlaySoundCommand extends Command<SoundEffect> {
    //==========[Variables]=======================================================================
    private boolean completed;

    //==========[Buildout]================================================================
    public PlaySoundCommand(SoundEffect actor) {
        setActor(actor);
        startedSignal.add(this::playSound);
    }

    //==========[Logic]===================================================================
    private void playSound(Signal<Command<SoundEffect>> commandSignal, Command<SoundEffect> commandCommand) {
        // A null actor plays nothing, yet act still marks the command complete on its next update.
        if (actor == null) {
            return;
        }

        //add timed sound to pool if it's the case
        if (actor instanceof TimedPingPongSound) {
            final TimedPingPongSound timedSound = (TimedPingPongSound)actor;
            PulpHero.timedSounds.addTimedSound(timedSound);
        }

        //play the sound
        actor.play();
    }

    @Override
    protected void act(float deltaTime) {
        // Completion needs exactly one act call whatever deltaTime is, and later calls do nothing.
        if(completed) return;
        completed = true;
    }

    @Override
    public void finish() {
        super.finish();
        act(0f);
    }

    @Override
    public void reverse() {
        super.reverse();
        // Clearing the flag only lets the command complete again on a replay. Reversing does not
        // stop a sound that is already playing.
        completed = false;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    //==========[Boilerplate]=============================================================
    @Override
    public String toString() {
        return "PLAY-SFX";
    }

}
