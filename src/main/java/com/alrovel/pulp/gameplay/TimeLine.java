/*
 * Drives one global CommandQueue through simulation time: act advances the clock and the queue
 * while the mode is Normal or Interrupted, and interrupt, resume and pause switch the mode. Named
 * markers store timestamps. The jump methods compare a target time with the clock and then either
 * reverse or skip the queue. After a jump the timeline stays Paused until resume is called.
 */
package com.alrovel.pulp.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.CommandContainer;
import com.alrovel.pulp.gameplay.commands.TimeMarker;

public class TimeLine {
    /**
     * Advanced only by act and overwritten by reverseTo and skipTo; because it is public, callers
     * can also write it directly.
     */
    public float simulationTime = 0.0f;

    private CommandQueue commandQueue;

    private ExecutionMode simulationMode = ExecutionMode.Normal;
    private ObjectMap<String, TimeMarker> timeMarkers = new ObjectMap<>();

    final Array<TimeLineListener> listeners = new Array<>();

    public TimeLine() {
        commandQueue = new CommandQueue("Global", this);
    }

    /**
     * In Paused mode the whole body is skipped, so neither the clock nor the queue moves. In
     * Interrupted mode the queue keeps acting until it reports Paused, and then the timeline also
     * becomes Paused.
     */
    public void act(float deltaTime) {
        if (simulationMode == ExecutionMode.Normal || simulationMode == ExecutionMode.Interrupted) {
            boolean allPaused = true;
            simulationTime += deltaTime;

            commandQueue.act(deltaTime);

            if (simulationMode == ExecutionMode.Interrupted && commandQueue.getExecutionMode() != ExecutionMode.Paused) {
                allPaused = false;
            }

            if (simulationMode == ExecutionMode.Interrupted && allPaused)
                simulationMode = ExecutionMode.Paused;
        }
    }

    public void enqueueCommand(Command command) {
        if (command instanceof CommandContainer && !((CommandContainer) command).filledAtRuntime()
                && ((CommandContainer) command).getChildren().size == 0) {
            // empty containers that are not filled at runtime are skipped
        } else {
            commandQueue.enqueueCommand(command);
        }
    }

    /**
     * The timeline is set to Interrupted rather than Paused so that act keeps driving the queue
     * until the queue winds down to Paused.
     */
    public void interrupt() {
        commandQueue.interrupt();
        simulationMode = ExecutionMode.Interrupted;
    }

    public void resume() {
        commandQueue.resumeExecution();
        simulationMode = ExecutionMode.Normal;
    }

    /**
     * A marker with an existing name replaces the earlier one, because ObjectMap.put overwrites
     * it.
     */
    public void addMarkerAtCurrentPosition(String name) {
        Gdx.app.log("Marker", "Marker " + name + " at " + simulationTime);
        timeMarkers.put(name, new TimeMarker(name, simulationTime));
    }

    public void addMarkerAtPosition(String name, float timestamp) {
        Gdx.app.log("Marker", "Marker " + name + " at " + timestamp);
        timeMarkers.put(name, new TimeMarker(name, timestamp));
    }

    public void clearMarker(String name) {
        if (timeMarkers.containsKey(name)) {
            timeMarkers.remove(name);
            Gdx.app.log("Marker", "Marker " + name + " cleared. ");
        }
    }

    /**
     * Unknown names, and markers at exactly the current time, are ignored. For example, a marker
     * at 2.0 while the clock reads 5.0 goes through reverseTo(2.0).
     */
    public void jumpToMarker(String name) {
        TimeMarker marker = timeMarkers.get(name, null);
        if (marker == null || marker.timeStamp == simulationTime)
            return;

        if (marker.timeStamp < simulationTime)
            reverseTo(marker.timeStamp);
        else if (marker.timeStamp > simulationTime)
            skipTo(marker.timeStamp);
    }

    public TimeMarker getMarker(String name) {
        return timeMarkers.get(name, null);
    }

    public void jumpToTimestamp(float timestamp) {
        if (timestamp == simulationTime)
            return;

        if (timestamp < simulationTime)
            reverseTo(timestamp);
        else if (timestamp > simulationTime)
            skipTo(timestamp);
    }

    /**
     * Only moves backwards: a timestamp at or after the current time returns without any change.
     * The queue is rewound before the clock is set, and the mode becomes Paused even if it was
     * Normal.
     */
    public void reverseTo(float timeStamp) {
        if (timeStamp >= simulationTime)
            return;

        commandQueue.reverseTo(timeStamp);
        simulationTime = timeStamp;
        simulationMode = ExecutionMode.Paused;
    }

    /**
     * Mirror of reverseTo for later timestamps; equal or earlier timestamps are ignored.
     */
    public void skipTo(float timeStamp) {
        if (timeStamp <= simulationTime)
            return;

        commandQueue.skipTo(timeStamp);
        simulationTime = timeStamp;
        simulationMode = ExecutionMode.Paused;
    }

    public void pause() {
        simulationMode = ExecutionMode.Paused;
    }

    /**
     * Delegates to the queue's branchExecution and leaves the clock and the mode unchanged.
     */
    public void branch() {
        commandQueue.branchExecution();
    }

    public float getSimulationTime() {
        return simulationTime;
    }

    public ExecutionMode getSimulationMode() {
        return simulationMode;
    }

    public CommandQueue getCommandQueue() {
        return commandQueue;
    }
}
