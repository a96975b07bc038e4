/*
 * Converts the node graph to flat records and back, replacing references between nodes with their
 * position in the array. Deserializing runs three passes: build every node, then link them once
 * all exist so forward references resolve, then attach events to predetermined nodes. Each
 * record's index must equal its position, because the later passes look nodes up by index.
 */
package com.alrovel.pulp.gameplay.meta;

import com.badlogic.gdx.utils.Array;

public class ExplorationNodeSerializer
{
	public static Array<ExplorationNodeSerializeData> serialize(Array<ExplorationNode> nodes)
	{
		Array<ExplorationNodeSerializeData> outputNodes = new Array<>(nodes.size);
		
		for (int i = 0; i < nodes.size; i++)
		{
			ExplorationNode node = nodes.get(i);
			ExplorationNodeSerializeData output = new ExplorationNodeSerializeData();
			
			// Only predetermined nodes save an event and revisit state; dynamic nodes are stored
			// without one.
			if ( node.getExplorationNodeType() == ExplorationNode.ExplorationNodeType.Predetermined )
			{
				output.canBeRevisited = node.canBeRevisited();
				output.event = new ExplorationEventSerializeData(node.getEvent());
			}
			
			output.index = i;
			output.visited = node.isVisited();
			output.nodeType = node.getExplorationNodeType();
			output.sector = node.getSector();
			output.uncovered = node.isUncovered();
			output.keepHiddenOnSpawn = node.isKeepHiddenOnSpawn();
			output.isPointOfInterest = node.isPointOfInterest();
			// Stores the node's own rectangle, not a copy.
			output.tileBounds= node.getTileBounds();
			output.finished = node.isFinished();
			output.successNodeIndex = node.getSuccessNodeIndex();
			output.successNodeGeneratorName = node.getSuccessNodeGenerator();
			output.eventLocation = node.getEventLocation();
			
			Array<ExplorationNode> connections = node.getConnectedNodes();
			output.connections = new int[connections.size];
			
			for (int j = 0; j < connections.size; j++)
			{
				// Identity search over the full list gives the neighbour's position, which matches
				// the index written for that node.
				output.connections[j] = nodes.indexOf(connections.get(j), true);
			}
			
			outputNodes.add(output);
		}
		
		return outputNodes;
	}
	
	public static Array<ExplorationNode> deserialize(Array<ExplorationNodeSerializeData> nodes)
	{
		Array<ExplorationNode> inputNodes = new Array<>(nodes.size);
		
		for (int i = 0; i < nodes.size; i++)
		{
			ExplorationNodeSerializeData node = nodes.get(i);
			ExplorationNode input = new ExplorationNode(node.tileBounds, node.sector);
			input.setExplorationNodeType(node.nodeType);
			input.setEventLocation(node.eventLocation);
			input.setVisited(node.visited);
			input.setUncovered(node.uncovered);
			input.setKeepHiddenOnSpawn(node.keepHiddenOnSpawn);
			input.setIsPointOfInterest(node.isPointOfInterest);
			input.setFinished(node.finished);
			input.setSuccessNodeIndex(node.successNodeIndex);
			input.setSuccessNodeGenerator(node.successNodeGeneratorName);
			inputNodes.add(input);
		}
		
		for (ExplorationNodeSerializeData node : nodes)
		{
			ExplorationNode input = inputNodes.get(node.index);
			
			for (int connection : node.connections)
			{
				// Each edge appears in both endpoints' lists, but connectTo ignores pairs already
				// linked, so it is added once.
				input.connectTo( inputNodes.get(connection) );
			}
		}
		
		for (ExplorationNodeSerializeData node : nodes)
		{
			ExplorationNode input = inputNodes.get(node.index);
			
			if (node.nodeType == ExplorationNode.ExplorationNodeType.Predetermined)
			{
				// Events come last because setCanBeRevisted reads the event tree; the restored
				// revisit state is written into the cloned event's recruiter nodes.
				ExplorationEvent event = node.event.findEventCloned();
				input.setEvent(event);
				input.setCanBeRevisted(node.canBeRevisited);
			}
		}
		
		return inputNodes;
	}
}
