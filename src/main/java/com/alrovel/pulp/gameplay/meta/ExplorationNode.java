/*
 * Models one point of the exploration map. It holds the node's tile bounds and the pixel point
 * derived from them, flags for visited, uncovered and finished, the attached event with start and
 * success indices and generator names into that event's tree, and two-way links to neighbouring
 * nodes. getStartNodeIndex and getStartNodeGenerator choose where an event run begins, switching
 * to the revisit point or to the success generator depending on the visited state and
 * useSuccessIndex. Revisit state is not a field here: canBeRevisited and setCanBeRevisted read and
 * write the recruiter nodes of the event tree. prepareUncoverSprites gathers the inactive sprites,
 * effect sprites and lights of a scene that lie inside the node's bounds.
 */
package com.alrovel.pulp.gameplay.meta;

import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.EffectSprite2DInstance;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstance;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.meta.adventure.EventsGroupingEntry;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.meta.event.tree.RecruiterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.RevisitPointNode;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.lights.PointLightSource;
import com.alrovel.pulp.i18n.I18NGroup;

/**
 * Represents one point on the exploration map.
 */
public class ExplorationNode implements CommandActor
{

	public enum ExplorationNodeState
	{
		Default,
		Reachable,
		Visited,
		Current
	}
	
	public enum ExplorationNodeType
	{
		Dynamic,
		Predetermined,
	}
	
	private ExplorationNodeType type = ExplorationNodeType.Dynamic;
	private boolean visited = false;
	private boolean uncovered = false;
	private boolean finished = false;
	private boolean useSuccessIndex = false;
	private boolean keepHiddenOnSpawn = false; // if true, node will stay hidden on spawn.
	private boolean isPointOfInterest = false;
	private IntVector2 position = new IntVector2();
	private IntRectangle tileBounds = new IntRectangle();
	
	private ExplorationEvent event;
	private String eventLocation;
	private int startNodeIndex = -1;
	private int successNodeIndex = -1;
	private String successNodeGenerator = null;
	
	private Array<ExplorationNode> connectedNodes = new Array<>();
	
	private final Array<VoxelSprite2DInstance> uncoverSprites = new Array<>(0);
	private final Array<EffectSprite2DInstance> uncoverEffectSprites = new Array<>(0);
	private final Array<PointLightSource> uncoverPointLights = new Array<>(0);
	
	private int sector;
	private ExplorationNodeState state = ExplorationNodeState.Default;
	
	/**
	 * Position is the centre of the bounds, with each tile counted as 32 units and dims * 16 being
	 * half the extent; e.g. orig (2,3) and dims (1,1) give (2*32+16, 3*32+16) = (80,112).
	 */
	public ExplorationNode(IntRectangle tileBounds, int sector)
	{
		position.set(		tileBounds.orig.x * 32 + tileBounds.dims.x * 16,
							tileBounds.orig.y * 32 + tileBounds.dims.y * 16);
		this.tileBounds.set(tileBounds);
		this.sector = sector;
	}

	public void setEvent(ExplorationEvent event) { this.event = event; }
	public void setEventLocation(String eventLocation) { this.eventLocation = eventLocation; }
	public String getEventLocation() { return this.eventLocation; }
	public int getSector() { return sector; }

	public ExplorationEvent getEvent()
	{
		return this.event;
	}
	
	public void setStartNodeIndex(int index) { this.startNodeIndex = index; }
	public void setSuccessNodeIndex(int index) { this.successNodeIndex = index; }
	public void setSuccessNodeGenerator(String generator) { this.successNodeGenerator = generator; }	
	public String getSuccessNodeGenerator() { return successNodeGenerator; }
	
	/**
	 * Uses the success generator only when useSuccessIndex is set and a success generator exists;
	 * otherwise it reads the event's generator, so the event must be set.
	 */
	public String getStartNodeGenerator() 
	{ 
		if (useSuccessIndex && this.successNodeGenerator != null) {
			return this.successNodeGenerator; 
		}
		else return this.event.generator;
	}
	
	/**
	 * A visited node that can still be revisited starts at the tree's revisit node instead of the
	 * stored start index; canBeRevisited is only true when the event is non-null, so the
	 * dereference has an event to use.
	 */
	public int getStartNodeIndex() 
	{ 
		if (isVisited() && canBeRevisited() ) {
			return event.eventTree.getRevisitNodeIndex();
		} else
		return this.startNodeIndex;
	}

	public int getSuccessNodeIndex() { return successNodeIndex; }
	
	/**
	 * Links are symmetric: A.connectTo(B) adds B and calls B.connectTo(A), which adds A and calls
	 * A.connectTo(B) again; that call finds B already present (identity comparison) and stops the
	 * recursion. Repeated calls for the same pair add nothing.
	 */
	public void connectTo(ExplorationNode node)
	{
		if (!connectedNodes.contains(node, true) )
		{
			connectedNodes.add(node);
			node.connectTo(this);
		}
	}

	public void connectTo (ExplorationNode ... nodes)
	{
		for (ExplorationNode node : nodes) connectTo(node);
	}

	public boolean isVisited() { return visited; }
	public boolean isUncovered() { return uncovered; }
	public void setVisited(boolean visited) { this.visited = visited; }
	public void setUncovered(boolean uncovered) { this.uncovered = uncovered; }
	public void setFinished(boolean finished) { this.finished = finished; }
	public boolean isFinished() { return finished; }
	public void setUseSuccessIndex(boolean useSuccessIndex) { this.useSuccessIndex = useSuccessIndex; }
	public boolean shouldUseSuccessIndex() { return this.useSuccessIndex; }
	public void setKeepHiddenOnSpawn(boolean keepHiddenOnSpawn) {this.keepHiddenOnSpawn = keepHiddenOnSpawn; }
	public boolean isKeepHiddenOnSpawn() {return this.keepHiddenOnSpawn; }
	public void setIsPointOfInterest(boolean isPointOfInterest) { this.isPointOfInterest = isPointOfInterest; }
	public boolean isPointOfInterest() { return this.isPointOfInterest; }
	/**
	 * False without an event or without a revisit point node in its tree. For recruiter events
	 * with a revisit point it is true only while no recruiter node has hasBeenRecruited set; for
	 * other events the revisit point alone decides.
	 */
	public boolean canBeRevisited() {
		boolean hasRevisitPoint = event != null && event.eventTree.findEventNodesOfType(RevisitPointNode.class).size > 0;
		if (hasRevisitPoint && event.eventType == ExplorationEvent.ExplorationEventType.Recruiter){
			// check if recruiter party was recruited from
			boolean hasBeenRecruited = false;
			Array<EventNode> recruiterNodes = event.eventTree.findEventNodesOfType(RecruiterNode.class);
			for (EventNode node : recruiterNodes) {
				RecruiterNode recruiter = (RecruiterNode) node;
				hasBeenRecruited = hasBeenRecruited || recruiter.hasBeenRecruited;
			}
			return !hasBeenRecruited;
		}
		return hasRevisitPoint; 
	} 
	
	/**
	 * Counterpart of the recruiter branch in canBeRevisited: sets every recruiter node's
	 * hasBeenRecruited to the negation of the argument, so a later canBeRevisited returns the
	 * given value. Other event types are left unchanged. Unlike canBeRevisited, this needs a
	 * non-null event.
	 */
	public void setCanBeRevisted(boolean tmpCanBeRevisited) {
		boolean hasRevisitPoint = event.eventTree.findEventNodesOfType(RevisitPointNode.class).size > 0;
		if (hasRevisitPoint && event.eventType == ExplorationEvent.ExplorationEventType.Recruiter){
			Array<EventNode> recruiterNodes = event.eventTree.findEventNodesOfType(RecruiterNode.class);
			for (EventNode node : recruiterNodes) {
				RecruiterNode recruiter = (RecruiterNode) node;
				recruiter.hasBeenRecruited = !tmpCanBeRevisited;
			}
		}
	}

	public void setPosition(int x, int y) { position.set(x,y); }
	public IntVector2 getPosition() { return position; }
	public IntRectangle getTileBounds() { return tileBounds; }
	public ExplorationEvent.ExplorationEventType getExplorationEventType() { return event.eventType; }
	/**
	 * Returns the live array; adding to it directly skips the symmetric linking done by connectTo.
	 */
	public Array<ExplorationNode> getConnectedNodes() { return connectedNodes; }
	public void setExplorationNodeType(ExplorationNodeType type) { this.type = type; }
	public ExplorationNodeType getExplorationNodeType() { return this.type; }
	
	/**
	 * Looks up eventId + "_Title" among event translations and falls back to "???" when there is
	 * no event or no such translation.
	 */
	public String getEventTitle() {
		if(event!=null){
		String locaId = event.eventId + "_Title";
		if( I18NGroup.Events.containsTranslation(locaId) ){
			return I18NGroup.Events.localize(locaId);
		} }
		return "???";
	}
	
	public boolean isForcedBattle() {
		if(event != null)
			return event.flags.contains(EventsGroupingEntry.EventFlag.ForcedBattle, false);
		return false; }

	public void uncoverSprites()
	{
	}

	public void setState(ExplorationNodeState state)
	{
		this.state = state;
	}
	
	public ExplorationNodeState getState()
	{
		return this.state;
	}
	
	/**
	 * Bounds are scaled by 32 to the same units as object positions. Only inactive objects are
	 * collected, and the lists are appended to, not cleared.
	 */
	public void prepareUncoverSprites(GraphicsScene scene)
	{
		IntVector3 tmpIVec3 = new IntVector3();
		IntRectangle tmpBounds = new IntRectangle(tileBounds);
		IntVector2 tmpVec2 = new IntVector2();
		
		tmpBounds.orig.mul(32);
		tmpBounds.dims.mul(32);
		
		scene.forEachSprite(sprite -> {
			
			if (sprite.isActive()) return;
			
			IntVector3 position = sprite.getPosition(tmpIVec3);
			
			if ( tmpBounds.contains(position.x, position.y) )
			{
				uncoverSprites.add(sprite);
			}
		});
		
		scene.forEachEffectSprite(effectSprite->{

			if (effectSprite.isActive()) return;

			effectSprite.getPosition(tmpVec2);
			IntVector2 size = effectSprite.getDimensions();
			// Effect sprites are tested at their centre, e.g. position (100,40) with size (32,16)
			// gives (116,48); plain sprites and lights are tested at their position point.
			int x = tmpVec2.x + size.x/2;
			int y = tmpVec2.y + size.y/2;

			if ( tmpBounds.contains(x,y) ){
				uncoverEffectSprites.add(effectSprite);
			}
		});

		scene.forEachPointLight(light -> {
			
			if (light.isActive()) return;
			
			IntVector3 position = light.getPosition(false);
			
			if (tmpBounds.contains(position.x, position.y)) {
				uncoverPointLights.add(light);
			}

		});
	}
	
}
