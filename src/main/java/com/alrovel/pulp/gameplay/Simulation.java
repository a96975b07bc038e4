/*
 * Runs a game scene as a simulation driven by a TimeLine of commands, with collectors for input
 * and update events and one active game event node at a time. Subclasses supply act for each
 * frame, and the timeline methods here hand calls straight to the owned TimeLine. Switching nodes
 * deactivates the old one and activates the new one, and listeners are told about both. Two
 * counted flags let overlapping callers hold "action running" and "game events blocked" states
 * without releasing each other's hold.
 */
package com.alrovel.pulp.gameplay;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.commands.TimeMarker;

public abstract class Simulation implements CommandActor {

    /**
     * When true, every node switch is logged with the simple class names of the outgoing and
     * incoming nodes.
     */
    protected boolean printDebugInfo = true;

    protected final GameScene scene;

    protected final TimeLine timeLine;

    // Actual game event nodes
    protected GameEventNode gameEventNode;
    /**
     * Set to the outgoing node on each switch, so it trails gameEventNode by one change unless
     * overwritten directly.
     */
    protected GameEventNode previousGameEventNode;

    public InputEventCollector inputEventCollector;
    public UpdateEventCollector updateEventCollector;

    protected Array<SimulationListener> listeners = new Array<>();

    // Nested flag: stays set until every set(true) has been matched by a set(false)
    protected boolean actionBeingExecuted = false;
    /**
     * Nesting depth for actionBeingExecuted: each set(true) adds one and each set(false) removes
     * one, and the flag only clears when the depth is back at zero.
     */
    protected int actionExecutedCounter = 0;

    protected boolean blockGameEvents = false;
    /**
     * Nesting depth for blockGameEvents, following the same counting scheme as
     * actionExecutedCounter.
     */
    protected int blockGameEventsCounter = 0;

//------------------------------------------------------------------------------------------------------------------

    public Simulation(GameScene scene){
        this.scene = scene;
        timeLine = new TimeLine();
        inputEventCollector = new InputEventCollector();
        updateEventCollector = new UpdateEventCollector();
    }

    public GameScene getGameScene() {
        return scene;
    }

//------------------------------------------------------------------------------------------------------------------
// Input Collector

    public void addInputProcessor(InputMultiplexer multiplexer){
        // Once added, the multiplexer forwards input events to the collector, which records the
        // last key and button values read by getLastKeyDown and getLastButtonUp.
        multiplexer.addProcessor(inputEventCollector);
    }

    public void removeInputProcessor(InputMultiplexer multiplexer){
        multiplexer.removeProcessor(inputEventCollector);
    }

//------------------------------------------------------------------------------------------------------------------
// Game Event Nodes

    public void setGameEventNode(GameEventNode gameEventNode) {
        // Listeners get onDeactivate while the field still holds the old node, and then the old
        // node's deactivate receives the incoming node.
        if (this.gameEventNode != null) {
            for(SimulationListener listener : listeners)
                listener.onDeactivate(this.gameEventNode);
            this.gameEventNode.deactivate(gameEventNode);
        }
        // The incoming node must be non-null, because its class name is read here and activate is
        // called on it below.
        if (printDebugInfo){
            PulpHero.log.info("Changed from " +
                    (this.gameEventNode==null ? "None":this.gameEventNode.getClass().getSimpleName()) +
                    " to " + gameEventNode.getClass().getSimpleName());
        }
        // The old node is saved before the field is replaced so that activate can be passed the
        // node being left.
        this.previousGameEventNode = this.gameEventNode;
        this.gameEventNode = gameEventNode;
        this.gameEventNode.activate(this.previousGameEventNode);
        for(SimulationListener listener : listeners)
            listener.onActivate(this.gameEventNode);
    }

    public GameEventNode getGameEventNode() {
        return gameEventNode;
    }

    public GameEventNode getPreviousGameEventNode() {
        return previousGameEventNode;
    }

    /**
     * Replaces the remembered previous node without activating anything or notifying listeners.
     */
    public void overwritePreviousGameEventNode(GameEventNode previousGameEventNode) {
        this.previousGameEventNode = previousGameEventNode;
    }

//------------------------------------------------------------------------------------------------------------------
// TimeLine

    public void enqueueCommand( Command command ){
        timeLine.enqueueCommand(command);
    }

    public void pauseExecution() {
        timeLine.pause();
    }

    public void resumeExecution() {
        timeLine.resume();
    }

    public void branchExecution() {
        timeLine.branch();
    }

    public void jumpToMarker(String markerName ){
        timeLine.jumpToMarker(markerName);
    }

    public void addMarkerAtCurrentPosition(String markerName){
        timeLine.addMarkerAtCurrentPosition(markerName);
    }

    public void addMarkerAtPosition(String markerName, float time){
        timeLine.addMarkerAtPosition(markerName, time);
    }

    public TimeMarker getMarker(String markerName) {
        return timeLine.getMarker(markerName);
    }

    public void clearMarker(String markerName) {
        timeLine.clearMarker(markerName);
    }

    public float getSimulationTime() {
        return timeLine.getSimulationTime();
    }

    public TimeLine getTimeLine() {
        return timeLine;
    }

//------------------------------------------------------------------------------------------------------------------
// Simulation

    public abstract void act( float delta );

    public int getLastButtonUp() {
        return inputEventCollector.getLastButtonUp();
    }

    public int getLastKeyDown(){
        return inputEventCollector.getLastKeyDown();
    }

    public boolean isActionBeingExecuted() {
        return actionBeingExecuted;
    }

    /**
     * For example, true, true, false leaves the counter at 1 with the flag still set, and a second
     * false brings it to 0 and clears the flag.
     */
    public void setActionBeingExecuted(boolean actionBeingExecuted) {
        if (actionBeingExecuted) {
            this.actionBeingExecuted = actionBeingExecuted;
            actionExecutedCounter++;
        }
        else {
            actionExecutedCounter--;
            if (actionExecutedCounter==0) this.actionBeingExecuted = actionBeingExecuted;
        }
    }

    public boolean isBlockGameEvents() {
        return blockGameEvents;
    }

    public void setBlockGameEvents(boolean blockGameEvents) {
        if (blockGameEvents){
            this.blockGameEvents = blockGameEvents;
            blockGameEventsCounter++;
        }
        else {
            blockGameEventsCounter--;
            if (blockGameEventsCounter==0) this.blockGameEvents = blockGameEvents;
        }
    }

//------------------------------------------------------------------------------------------------------------------
// Listeners

    public void addSimulationListener(SimulationListener listener){
        listeners.add(listener);
    }
    public void removeSimulationListener(SimulationListener listener){
        // Matches by identity, so only this exact listener instance is removed.
        listeners.removeValue(listener,true);
    }

    public void addTimeLineListener(TimeLineListener listener){
        // Adds straight to the TimeLine's own listener list, so these listeners hear from the
        // timeline itself.
        timeLine.listeners.add(listener);
    }
    public void removeTimeLineListener(TimeLineListener listener){
        timeLine.listeners.removeValue(listener,true);
    }

}
