/*
 * Advances the exploration clock by timeStep minutes spread over duration units of command time,
 * blending visuals along the way. prepare records the start time when the command starts; act
 * accumulates fractional minutes each frame and passes whole ones to the clock; finish snaps to
 * start plus timeStep and reverse snaps back to start. The command is finished once the parent's
 * executionTime reaches duration, and on finishing the ambient track is replayed for the new time
 * of day.
 */
package com.alrovel.pulp.gameplay.commands.meta;

import com.alrovel.pulp.audio.MusicTrackData;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.meta.ExplorationTime;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.graphics.GraphicsScenes;

public class ChangeDayTimeCommand extends Command<ExplorationTime> {

    private float duration;
    private int timeStep;
    private int startTime;
    private float rawMinutes;
    private int minutesElapsed;
    private boolean ignoreLimit;

    public ChangeDayTimeCommand(ExplorationTime actor, float duration, int timeStep, boolean ignoreLimit) {
        this.duration = duration;
        this.timeStep = timeStep;
        this.ignoreLimit = ignoreLimit;
        setActor(actor);

        startedSignal.add(this::prepare);
        finishedSignal.add(this::onFinished);
    }

    private void prepare(Signal<Command<ExplorationTime>> commandSignal, Command<ExplorationTime> explorationTimeCommand) {
        // Captured at start so finish and reverse work from the time the change began, not from
        // when the command was built.
        startTime = actor.getTimeOfDay();
        minutesElapsed = 0;
    }

    private void onFinished(Signal<Command<ExplorationTime>> commandSignal, Command<ExplorationTime> explorationTimeCommand) {
        PulpHero.musicManager.playAmbientTrack("DesertOutdoor", MusicTrackData.DaytimeCategory.getFromTime(PulpHero.currentExplorationTime.getTimeOfDay()));
    }

    @Override
    public boolean isFinished() {
        return executionTime >= duration;
    }

    @Override
    public void act(float deltaTime) {
        // The rate is timeStep / duration minutes per unit of deltaTime; e.g. timeStep 60,
        // duration 2 and deltaTime 0.05 add 1.5, so 1 minute elapses now and 0.5 carries to the
        // next frame.
        rawMinutes += timeStep / duration * deltaTime;
        if(rawMinutes >= 1) {
            int fullMinutes = (int)Math.floor(rawMinutes);
            rawMinutes -= fullMinutes;
            minutesElapsed += fullMinutes;

            // A chunk that would push the total past timeStep is not applied at all, e.g. at 59 of
            // 60 a chunk of 2 makes 61 and nothing elapses; finish sets the exact end time.
            if(timeStep < minutesElapsed) return;

            actor.elapse(fullMinutes, ignoreLimit);
            actor.blendForActiveScene();

            // In an event scene the exploration scene's graphics are blended as well, and the
            // default scene gets ignoreSkipRender(1).
            if(PulpHero.context.sceneType == PulpHeroSceneType.Event) {
                actor.blendForExplorationScene(GraphicsScenes.get(GraphicsScenes.Default));
                GraphicsScenes.Default.ignoreSkipRender(1);
            }
        }
    }

    @Override
    public void reverse() {
        super.reverse();
        actor.setTimeOfDay(startTime);
    }

    @Override
    public void finish() {
        super.finish();
        // Sets the end time directly instead of elapsing, so minutes that act has not yet applied
        // are covered.
        actor.setTimeOfDay(startTime + timeStep);
    }

    @Override
    public String toString() {
        return "CHANGE-DAYTIME";
    }
}
