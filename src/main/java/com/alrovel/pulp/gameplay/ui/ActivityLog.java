/*
 * Shows up to five recent text lines right-aligned at the bottom right, each stamped with the
 * log's running time. printLn drops the oldest line once there are more than five and rebuilds the
 * rows, while act drops lines older than ten seconds.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.alrovel.pulp.graphics.Graphics;

public class ActivityLog extends Table {

	private static final int MAX_LINE_SIZE = 5;
	
	Array<Label> lines = new Array<Label>();
	FloatArray timeStamp = new FloatArray();
	private float stateTime;
	
	public ActivityLog () {
		align(Align.bottomRight);
		// redo size after everything is figured out 
		setSize(200, 60);
		row().width(200f);
	}
	
	public void printLn (String line) {
		printLn(line, Color.BLACK);
	}
	
	public void printLn (String line, Color color) {
		Label label = new Label(line, Graphics.assets.uiSkin.get("pathwaySmall", Label.LabelStyle.class));
		label.setColor(color);
		label.setAlignment(Align.right);
		timeStamp.add(stateTime);
		lines.add(label);
		
		// Adding a sixth line removes index 0 from both parallel arrays, which keeps timestamps
		// aligned with their labels.
		if (lines.size > MAX_LINE_SIZE) {
			Label lineLabel = lines.removeIndex(0);
			lineLabel.addAction(Actions.sequence(Actions.fadeOut(1f), Actions.removeActor()));
			
			timeStamp.removeIndex(0);
			rebuildTable();
		} else {
			rebuildTable();
		}
		
		invalidate();
		validate();
	}
	
	private void rebuildTable () {
		clearChildren();
		for (int i = 0; i < lines.size; i++) {
			row().minWidth(200f).width(200f);
			add(lines.get(i)).right().pad(0f).height(12f);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		
		stateTime += delta;
		
		for (int i = 0; i < timeStamp.size; i++) {
			// Example: at stateTime 12.5, a line stamped 2.0 is 10.5 seconds old and is removed;
			// i-- re-checks the index that the next entry shifted into.
			if (stateTime - timeStamp.get(i) > 10f) {
				Label line = lines.removeIndex(i);
				line.addAction(Actions.sequence(Actions.fadeOut(1f), Actions.removeActor()));
				
				timeStamp.removeIndex(i);
				i--;
			}
		}
	}
}
