/*
 * Drives a SpriteInstance's animation as a door that is open, closed, opening or closing. onAdded
 * stores the sprite, applies the current status and installs a controller that stops the animation
 * at its end. setStatus then picks the frame, direction and playback for each status, and
 * onRemoved restores default playback.
 */
package com.alrovel.pulp.gameplay.objects.attributes;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstance;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstanceController;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.objects.AttributeObject;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;

public class DoorAttribute extends GameObjectAttribute<SpriteInstance>
{
	public enum DoorStatus
	{
		Open,
		Closed,
		Opening,
		Closing
	}

	@JsonSerialize @ObjectProperty(label="Status")
	public DoorStatus status = DoorStatus.Closed;

	private SpriteInstance spriteInstance;
	private boolean isFinishedPlaying = true;

	public DoorAttribute()
	{
		super("Door");
		// Re-applies the current status to the sprite whenever the change listener fires.
		changeListener = () -> setStatus(status);
	}

	/**
	 * Needs onAdded to have run first, since it uses the stored sprite. Open and Closed jump to
	 * the last or first frame and stop. Opening and Closing start from the opposite end with
	 * playback on, and Closing runs in reverse.
	 */
	public void setStatus(DoorStatus newStatus)
	{
		status = newStatus;

		if(newStatus == DoorStatus.Closed)
		{
			spriteInstance.setAnimationFrame(0);
			spriteInstance.setPlaying(false);
			isFinishedPlaying = true;
		}
		else if(newStatus == DoorStatus.Open)
		{
			spriteInstance.setAnimationFrame(spriteInstance.getNumberOfAnimationFrames()-1);
			spriteInstance.setPlaying(false);
			isFinishedPlaying = true;
		}
		else if(newStatus == DoorStatus.Opening)
		{
			spriteInstance.setAnimationFrame(0);
			spriteInstance.setPlaying(true);
			spriteInstance.setReversed(false);
			isFinishedPlaying = false;
		}
		else if(newStatus == DoorStatus.Closing)
		{
			spriteInstance.setAnimationFrame(spriteInstance.getNumberOfAnimationFrames()-1);
			spriteInstance.setPlaying(true);
			spriteInstance.setReversed(true);
			isFinishedPlaying = false;
		}
	}

	public boolean isFinishedPlaying() {return isFinishedPlaying;}

	@Override
	public void onAdded(SpriteInstance parent)
	{
		this.spriteInstance = parent;
		setStatus(status);

		// Looping is refused, so an opening or closing animation plays once and stops. The loop
		// notification marks it finished, while status itself stays Opening or Closing.
		parent.setController(new VoxelSprite2DInstanceController()
		{
			@Override
			public void notifyAnimationLooped(VoxelSprite2DInstance instance) {isFinishedPlaying = true;}

			@Override
			public boolean canLoopAnimation(VoxelSprite2DInstance instance) {return false;}
		});
	}

	@Override
	public void onRemoved(SpriteInstance parent)
	{
		// Hands the sprite back with playback on and the default controller.
		this.spriteInstance = null;
		parent.setPlaying(true);
		parent.setController(VoxelSprite2DInstance.defaultController);
	}

	@Override
	public Class<AttributeObject>[] getCompatibleTypes()
	{
		return new Class[]{SpriteInstance.class};
	}

	@Override
	public GameObjectAttribute getCopy()
	{
		DoorAttribute a = new DoorAttribute();
		a.status = status;
		a.active = active;
		return a;
	}
}
