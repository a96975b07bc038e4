/*
 * Flat JSON record of one map node, written and read by ExplorationNodeSerializer. Event and
 * canBeRevisited are only filled for predetermined nodes.
 */
package com.alrovel.pulp.gameplay.meta;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntRectangle;

@JsonSerializable
public class ExplorationNodeSerializeData
{
	@JsonSerialize public int index;
	@JsonSerialize public int sector;
	@JsonSerialize public boolean visited;
	@JsonSerialize public boolean canBeRevisited;
	@JsonSerialize public boolean finished;
	@JsonSerialize public boolean keepHiddenOnSpawn;
	@JsonSerialize public boolean isPointOfInterest;
	@JsonSerialize public int successNodeIndex;
	@JsonSerialize public String successNodeGeneratorName;
	@JsonSerialize public boolean uncovered;
	@JsonSerialize public IntRectangle tileBounds;
	@JsonSerialize public ExplorationEventSerializeData event;
	@JsonSerialize public ExplorationNode.ExplorationNodeType nodeType;
	@JsonSerialize public String eventLocation;
	/**
	 * Indices of the neighbours within the serialized node list; a neighbour missing from that
	 * list is stored as -1.
	 */
	@JsonSerialize public int[] connections;
}
