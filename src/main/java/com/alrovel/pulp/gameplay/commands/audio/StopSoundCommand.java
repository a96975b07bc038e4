/*
 * Stops a sound effect when startedSignal is dispatched. A TimedPingPongSound is first removed
 * from the shared PulpHero.timedSounds pool, so the pool drops it before stop is called. act only
 * flips the completed flag on its first update. finish forces that flag through act(0f), and
 * reverse clears it so the command can finish again.
 */
package com.alrovel.pulp.gameplay.commands.audio;

import com.alrovel.pulp.audio.SoundEffect;
import com.alrovel.pulp.audio.TimedPingPongSound;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.signal.Signal;

public class StopSoundCommand extends Command<SoundEffect> {
    //==========[Variables]=======================================================================
    private boolean completed;

    //==========[Buildout]================================================================
    public StopSoundCommand(SoundEffect actor) {
        setActor(actor);
        startedSignal.add(this::stopSound);
    }


    //==========[Logic]===================================================================
    private void stopSound(Signal<Command<SoundEffect>> commandSignal, Command<SoundEffect> commandCommand) {
        // With no actor the handler does nothing, but the command still finishes on its first act
        // call.
        if (actor == null) {
            return;
        }

        //remove timed sound from pool if it's the case
        if (actor instanceof TimedPingPongSound) {
            final TimedPingPongSound timedSound = (TimedPingPongSound)actor;
            PulpHero.timedSounds.removeTimedSound(timedSound);
        }

        //stop the sound
        actor.stop();
    }

    @Override
    protected void act(float deltaTime) {
        // The deltaTime value is ignored, so one act call always finishes the command.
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
        completed = false;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    //==========[Boilerplate]=============================================================
    @Override
    public String toString() {
        return "STOP-SFX";
    }

}
