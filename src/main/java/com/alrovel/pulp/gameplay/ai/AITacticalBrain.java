/*
 * Runs one party's AI turn as a per-frame state machine. start() rebuilds party sight and queues
 * the points of interest built from last turn's sightings as one command sequence. It also gives
 * each living member a cloned job and orders members by initiative. act() is then called each
 * frame: it waits while the simulation is executing commands, switches to the next living agent
 * when needed, and drives the current agent's job, letting it think again after each finished
 * action while it has action or move points. Job snapshots are taken at selection, after each
 * decision and at the end; start must run before act.
 */
package com.alrovel.pulp.gameplay.ai;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.commands.teo.InitialiseTEOCommand;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.logic.SightManager;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.EncounterUI;

public class AITacticalBrain {
    private final GameScene scene;

    private Party party;

    public enum TacticalBrainStatus {
        Thinking,
        Done
    }

    /**
     * Job templates by name; start clones one per member, so this map needs an entry for every
     * member's initJobName, and for "infantrist" when that is null.
     */
    private ObjectMap<String, AIJob> jobs = new ObjectMap<String, AIJob>();

    //Execution related
    private Array<Entity> agentsExecutionList = new Array<Entity>();
    private Entity currentAgent;
    /**
     * -1 before the first agent, so the first increment in selectNextAgent lands on index 0.
     */
    private int currentAgentIndex;
    private int currentDecisionNumber = 0;

    private SequenceCommand teoSequence = null;

    private AITeamCombatData teamCombatData = new AITeamCombatData();

    /**
     * The check in act is "greater than", so an agent is switched away after its ninth finished
     * decision.
     */
    private static final int thinkMax = 8;

    public AITacticalBrain(GameScene scene, Party party) {
        this.scene = scene;
        this.party = party;
    }

    public void addJob(String name, AIJob job) {
        jobs.put(name, job);
    }

    public void start() {
        PulpHero.log.info("AI TacticalBrain: New turn starting.");

        // Snapshots from the previous turn are discarded before new ones are taken.
        GameData.ai.aiJobSnapshotArchive.clearSnapshots();

        // Sight is rebuilt immediately so processSightings reads sightings that are up to date.
        Queries.simulation.queuePartySightRebuild(party, SightManager.RebuildTiming.Now);

        //Create PointOfInterest from Sightings
        processSightings();

        //Create the execution list
        agentsExecutionList.clear();
        currentAgent = null;
        currentAgentIndex = -1;

        Array<Entity> members = party.getMembers();
        for(Entity member : members) {
            // Dead members never enter the list; act and selectNextAgent check again because
            // members can die mid-turn.
            if(member.state != Entity.EntityState.Alive) {
                continue;
            }
            //Make sure jobs are initialised
            if(member.job == null) {
                String jobName;
                if(member.initJobName != null) {
                    jobName = member.initJobName;
                } else {
                    jobName = "infantrist";
                }
                // Cloning gives each member its own job state instead of sharing the template.
                AIJob job = jobs.get(jobName).getClone();
                job.setAgent(member);
                member.job = job;
            }
            agentsExecutionList.add(member);
        }
        // Sorts by initiative ascending, so a member with initiative 3 acts before one with 7.
        agentsExecutionList.sort((o1, o2) -> {
            if(o1.initiative > o2.initiative) {
                return 1;
            } else if(o1.initiative < o2.initiative) {
                return -1;
            }
            return 0;
        });
    }

    /**
     * Each new point of interest is stamped with the party's current turn and initialised in list
     * order. The 0.5 s delay and the enqueue happen only when there is at least one; otherwise
     * teoSequence is null, and isTEOSequenceFinished checks only the command queue.
     */
    private void processSightings() {
        //Fetch all sightings seen by the party
        Array<SightManager.Sighting> sightings = Queries.simulation.getLastTurnSightings(party);

        //Create POI from the sightings
        Array<PointOfInterest> newPOI = Queries.ai.analyzeSightings(party, sightings);

        //Queue a sequence of POI initialisations
        teoSequence = new SequenceCommand<>(Queries.getTacticalSimulation());

        for(int i = 0; i < newPOI.size; i++) {
            PointOfInterest poi = newPOI.get(i);
            poi.setTurn(party.player.turn);
            InitialiseTEOCommand initPOI = new InitialiseTEOCommand(poi,
                    Queries.getTacticalSimulation().poiManager);

            teoSequence.addCommand(initPOI);
        }

        if(teoSequence.getChildren().size == 0) {
            teoSequence = null;
        } else {
            //Add a short delay
            teoSequence.addCommand(new DelayCommand(0.5f));

            //Set off the sequence
            Queries.getTacticalSimulation().enqueueCommand(teoSequence);
        }
    }

    private boolean isTEOSequenceFinished() {
        // Waits on any command executing in the timeline, not only this brain's sequence.
        if(Queries.getTacticalSimulation().getTimeLine().getCommandQueue().isExecutingComands()) {
            return false;
        }
        if(teoSequence != null && !teoSequence.isFinished()) {
            return false;
        }
        return true;
    }

    /**
     * Returns Thinking until every agent is done. The first branch covers the first call after
     * start (no agent yet), the decision limit and the death of the current agent.
     */
    public TacticalBrainStatus act(float deltaTime) {
        //Check if sightings etc have been processed
        if(!isTEOSequenceFinished()) {
            return TacticalBrainStatus.Thinking;
        }
        //Select the next member if necessary (new turn or current member done)
        if(currentAgent == null || currentDecisionNumber > thinkMax || currentAgent.state != Entity.EntityState.Alive) {
            if(!selectNextAgent()) {
                //Done with party!
                return TacticalBrainStatus.Done;
            } else {
                // A newly selected agent with no points left is not told to think, but its job
                // still acts below this frame.
                if(canAgentDoMove()) {
                    letAgentThink();
                }
            }
        }

        AIJob job = currentAgent.job;
        AIJob.ActionStatus actionStatus = job.act(deltaTime);

        // The pre-increment labels the first snapshot "Decision 1". The marker is placed after the
        // snapshot, so the next snapshot references this point.
        if(actionStatus == AIJob.ActionStatus.Finished) {
            //Save the snapshot
            String lastMarker = scene.ai.aiJobSnapshotArchive.getLastStateMarker(currentAgent);
            scene.ai.aiJobSnapshotArchive.takeJobSnapshot(currentAgent, "Decision " + ++currentDecisionNumber, lastMarker);
            scene.ai.aiJobSnapshotArchive.placeStateMarker(currentAgent);

            // The agent keeps going while it has action or move points; otherwise the next agent
            // is chosen within the same frame.
            if(canAgentDoMove()) {
                letAgentThink();
            } else {
                if(!selectNextAgent()) {
                    return TacticalBrainStatus.Done;
                } else if(canAgentDoMove()) {
                    letAgentThink();
                }
            }
        }
        return TacticalBrainStatus.Thinking;
    }

    /**
     * Alive and either action points or move points above zero.
     */
    private boolean canAgentDoMove() {
        return currentAgent.state == Entity.EntityState.Alive
                &&(
                currentAgent.getAttribute(Entity.EntityAttribute.CurrentActionPoints) > 0
                        || currentAgent.getAttribute(Entity.EntityAttribute.CurrentMovePoints) > 0
        );
    }

    /**
     * @return true if an agent was selected, false if no agent is left in the current turn
     */
    private boolean selectNextAgent() {
        //Take final snapshot if there previously was an agent
        if(currentAgent != null) {
            // The previous agent gets an "End" snapshot; if it was last in the list the method
            // returns false without advancing the index.
            String lastMarker = scene.ai.aiJobSnapshotArchive.getLastStateMarker(currentAgent);
            scene.ai.aiJobSnapshotArchive.takeJobSnapshot(currentAgent, "End", lastMarker);
            if(currentAgentIndex == agentsExecutionList.size - 1) {
                return false;
            }
        }
        // Skips members who died after start; reaching the list size means the turn is over.
        do {
            currentAgentIndex++;
            if(currentAgentIndex == agentsExecutionList.size) {
                return false;
            }
            currentAgent = agentsExecutionList.get(currentAgentIndex);
        } while(currentAgent.state != Entity.EntityState.Alive);

        //Place the initial snapshot marker
        scene.ai.aiJobSnapshotArchive.placeStateMarker(currentAgent);
        //Save the initial snapshot
        String lastMarker = scene.ai.aiJobSnapshotArchive.getLastStateMarker(currentAgent);
        scene.ai.aiJobSnapshotArchive.takeJobSnapshot(currentAgent, "Init", lastMarker);

        PulpHero.log.debug("Next Agent selected: " + currentAgent.name);
        // Resets the decision count used against thinkMax for the new agent.
        currentDecisionNumber = 0;
        //Force sight recalculation
        Queries.simulation.queueEntitySightRebuild(currentAgent, SightManager.RebuildTiming.Now);

        //Update HUD
        EncounterUI gameUI = (EncounterUI) GameData.gameUI;
        gameUI.updateSelectedEnemy(currentAgent);
        GameData.gameUI.hideAllAmbushes();
        GameData.gameUI.rebuildAmbushTiles();
        return true;
    }

    /**
     * think only chooses what to do; job.act in act() carries it out over later frames.
     */
    private void letAgentThink() {
        AIJob job = currentAgent.job;
        job.think();
    }

    public AITeamCombatData getTeamCombatData() {
        return teamCombatData;
    }
}
