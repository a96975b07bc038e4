/*
 * Each instance plays one VoxelSprite2D animation with its own timing, orientation, shadow id and
 * colors, and keeps its persistent settings in a serializable data object. linkToSprite must run
 * before update: it rolls a random duration for every frame, sums them into the animation length
 * and places the play time at a start, random or clamped point. update advances that time by delta
 * times speed, wraps or clamps it through the controller, converts it to a frame index from the
 * cumulative frame durations and reports every frame passed with that frame's metadata. Position
 * is stored shifted by the animation's anchor offset, which getPosition and setPosition remove and
 * add.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.assets.meta.MetaData;

public class VoxelSprite2DInstance<T extends VoxelSprite2DInstanceData> implements ColorChannels {

	protected T jsonData;
	protected VoxelSprite2D sprite;
	/**
	 * Rotation origin: set by linkToSprite to half the width of frame 0 at y 0 unless overridden
	 * later.
	 */
	protected IntVector2 anchor = new IntVector2();
	private boolean active = true;
	private boolean playing = true;
	/**
	 * True when forced by the caller or when the animation has more than one frame; fixed at
	 * construction.
	 */
	private final boolean dynamic;
	private boolean baked = false;
	protected VoxelShadowId shadowId;

	private float animationTime;
	private int animationFrameTimeSize;
	/**
	 * Milliseconds per frame, rolled at random for each loop; the running sum of these entries
	 * maps play time to a frame index.
	 */
	private int[] animationFrameTimeMs;

	protected float animationSpeed = 1f;
	private int animationLengthMs = 0;
	protected int animationFrame = 0;
	/**
	 * Counts update calls since the last reset; 0 makes the next update report frames from the
	 * animation's start instead of only the change.
	 */
	private int animationUpdates = 0;

	private VoxelSprite2DInstanceController controller = defaultController;
	
	private ColorChannels.Instance colors = new ColorChannels.Instance();

	public VoxelSprite2DInstance(VoxelSprite2D sprite, T sprite2DInstanceData, VoxelShadowId shadowId, boolean active,
								 boolean forcedDynamic) {

		this.jsonData = sprite2DInstanceData;
		this.active = active;
		// Assigns the stored id when it is shared and clears it otherwise, so only a shared id is
		// kept in the data for a later constructor to restore.
		this.dynamic = forcedDynamic || sprite.getAnimation().getNumberOfAnimationFrames() > 1;

		// a stored shared id takes precedence; otherwise remember the given id if it is a shared one
		if (sprite2DInstanceData.sharedShadowId != 0) {
			this.shadowId = VoxelShadowId.create(sprite2DInstanceData.sharedShadowId);
		} else {
			this.shadowId = shadowId;
			sprite2DInstanceData.sharedShadowId = (VoxelShadowId.isShared(shadowId.id)) ? (int)shadowId.id : 0;
		}

		// Copies orientation back from jsonData and always resets play time to the start for the
		// current direction.
		linkToSprite(sprite);
	}

	public VoxelSprite2DInstance(VoxelSprite2D sprite, T dat, IntVector3 position) {
		this(sprite, dat, VoxelShadowId.NONE, true, true);
		dat.position = new IntVector3(position);
		dat.selfShadow = sprite.useDepthMap(0);
	}
	
	public void linkToSprite(VoxelSprite2D sprite) {
		linkToSprite(sprite, 1, jsonData.mirrored, jsonData.flipped, jsonData.rotate, true, false);
	}
	
	public void linkToSprite(VoxelSprite2D sprite, float animationSpeed, boolean mirrored, boolean flipped, float rotation, boolean resetAnimationTime, boolean randomAnimationTime) {
		
		this.sprite = sprite;		
		this.animationSpeed = animationSpeed;

		this.jsonData.mirrored = mirrored;
		this.jsonData.flipped = flipped;
		this.jsonData.rotate = rotation;
		
		// Frame 0's region fixes the default rotation origin, e.g. a 32 pixel wide frame gives
		// (16, 0).
		this.anchor.set(this.sprite.getAnimation().getPixmapRegion(0, new PixmapRegion()).getRegionWidth() / 2, 0);

		resetAnimationFrameTimes();
		
		if (resetAnimationTime) 
			resetAnimationTime(randomAnimationTime);
		else
			clampAnimationTime();
	}
	
	private void resetAnimationFrameTimes() {
		VoxelSprite2DAnimation animation = sprite.getAnimation();
		final int size = animation.getNumberOfAnimationFrames();
		// The array is reallocated only when the frame count changes, so relinking to a sprite
		// with as many frames reuses it.
		if(animationFrameTimeMs == null || animationFrameTimeMs.length != size) {
			animationFrameTimeMs = new int[size];
			animationFrameTimeSize = size;
		}
		animationLengthMs = 0;
		
		for(int i = 0; i < size; i++) {
			VoxelSprite2DAnimationFrame frame = animation.getFrame(i);
			int min = frame.timeDeltaMinMs;
			// A max that is not above min collapses the range, so that frame gets exactly min.
			int max = (frame.timeDeltaMaxMs > min ) ? frame.timeDeltaMaxMs : min;
			animationFrameTimeMs[i] = GameStatics.volatileRandom.nextInt(min, max);
			// The total is recomputed on every roll, so getAnimationLength can change after each
			// loop.
			animationLengthMs += animationFrameTimeMs[i];
		}
		
		for(int i = size; i < animationFrameTimeMs.length; i++)
			animationFrameTimeMs[i] = 0;
	}

	private void resetAnimationTime(boolean randomAnimationTime) {
		if (randomAnimationTime) {
			randomizeAnimationTime();
		} else {
			if (animationSpeed >= 0) {
				animationTime = 0;
			} else {
				// Reversed playback starts 10 ms before the end, so getFrameIndexForTime returns
				// the last frame rather than running past it.
				animationTime = getAnimationLength() - 0.01f;
			}

			animationFrame = getFrameIndexForTime(animationTime);
		}

		// Forces the next update to report frames again from the first frame in the play
		// direction.
		animationUpdates = 0;
	}

	private void clampAnimationTime() {
			// Keeps the old time after relinking to a possibly shorter animation, e.g. 1.5 s
			// against a 1.0 s length becomes 0.99 s.
			animationTime = MathUtils.clamp(animationTime, 0, getAnimationLength() - 0.01f);
			animationFrame = getFrameIndexForTime(animationTime);
	}

	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public boolean isDynamic() {
		return dynamic;
	}
	
	public void setBaked(boolean baked) {
		this.baked = baked;
	}
	
	public boolean isBaked() {
		return this.baked;
	}
	
	public boolean isPlaying() {
		return playing;
	}
	
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
	
	public void setReversed(boolean reverse) {
		
		if ((reverse && animationSpeed > 0) || (!reverse && animationSpeed < 0)) {
			animationSpeed = -animationSpeed;
		}

		resetAnimationTime(false);
	}
	
	public boolean isMirrored() {
		return jsonData.mirrored;
	}
	
	public boolean isFlipped() {
		return this.jsonData.flipped;
	}
	
	public float getRotate() {
		return this.jsonData.rotate;
	}
	
	public IntVector2 getRotationOrigin() {
		return anchor;
	}
	
	public void setRotationOrigin(IntVector2 anchor) {
		this.anchor.set(anchor); 
	}
	
	public boolean isEffectSpriteOccluder() {
		return this.jsonData.occluder;
	}

	public void update(float time) {
		controller.notifyUpdate(this, time);

		// The controller hears of every update, even when the sprite has no animation or playback
		// is paused.
		if (!sprite.hasAnimation())
			return;

		if(!playing)
			return;

			animationTime += time * animationSpeed;

		float animationLength = getAnimationLength();
		// Time outside [0, length) in either direction counts as a loop and triggers
		// notifyAnimationLooped at the end.
		boolean looped = animationTime < 0 || animationTime >= animationLength;

		if (looped) {

			if (controller.canLoopAnimation(this)) {
				// Overshoot is wrapped with the old length before the durations are re-rolled;
				// negative time is wrapped with the new length after.
				while (animationTime >= animationLength)
					animationTime = Math.max(0, animationTime - animationLength);

				resetAnimationFrameTimes();
				animationLength = getAnimationLength();

				while (animationTime < 0)
					animationTime = Math.min(animationLength, animationTime + animationLength);
			} else {
				// Without permission to loop, playback holds at the first or last instant instead
				// of wrapping.
				animationTime = MathUtils.clamp(animationTime, 0, animationLength);
			}
		}

		controller.notifyAnimationUpdate(this, animationTime, time);

		int nextIndex = getFrameIndexForTime(animationTime);

		if (nextIndex != animationFrame || animationUpdates == 0) {

			int numFrames = getNumberOfAnimationFrames();

			// numFrames - 1 acts as a step of -1 modulo numFrames, so one loop walks both
			// directions.
			int dir = animationSpeed > 0.f ? 1 : numFrames - 1;

			if (animationUpdates == 0) {
				// Starting one step before the first frame makes the walk report frame 0 forward,
				// or the last frame backward; e.g. 4 frames forward to index 2 reports 0, 1 and 2.
				animationFrame = animationSpeed > 0.f ? (numFrames - dir) : numFrames;
			}

			VoxelSprite2DAnimationData animationData = sprite.getJsonData().animation;
			int currentIndex = animationFrame;

			while (currentIndex != nextIndex) {

				// Each frame crossed, including wraps past the end, is reported once in order with
				// its metadata from the sprite's data.
				currentIndex = (currentIndex + dir) % numFrames;

				ObjectMap<String, MetaData> currentFrameMetaData = animationData.frames.get(currentIndex).metaData;
				controller.notifyAnimationFrame(this, currentIndex, currentFrameMetaData);
			}
		}

		if (nextIndex < 0 || nextIndex >= getNumberOfAnimationFrames()) {
			GameStatics.log.error("Something very bad happened!");
			nextIndex = MathUtils.clamp(nextIndex, 0, getNumberOfAnimationFrames() - 1);
		}

		animationFrame = nextIndex;
		animationUpdates++;

		// The loop notice comes after all frame notices of this update.
		if (looped) {
			controller.notifyAnimationLooped(this);
		}
	}

	public VoxelSprite2D getSprite() {
		return sprite;
	}

	public IntVector3 getPosition(IntVector3 out) {
		out.set(jsonData.position);
		// Stored position includes the anchor offset; subtracting it gives the position callers
		// set through setPosition.
		IntVector2 anchorOffset = sprite.getAnimation().getAnchorOffset();
		out.sub(anchorOffset.x, anchorOffset.y, 0);
		return out;
	}
	
	public int getPositionAndDepthOffset(IntVector3 out) {
		out.set(jsonData.position);
		IntVector2 anchorOffset = sprite.getAnimation().getAnchorOffset();
		out.sub(anchorOffset.x, anchorOffset.y, 0);
		return anchorOffset.y;
	}

	public void setPosition(IntVector3 vector) {
		setPosition(vector.x, vector.y, vector.z);
	}
	
	public void setPosition(int x, int y, int z) {
		
		jsonData.position.set(x, y, z);

		IntVector2 anchorOffset = sprite.getAnimation().getAnchorOffset();
		// Adding the offset here is the inverse of getPosition, so a set followed by a get returns
		// the same values.
		jsonData.position.add(anchorOffset.x, anchorOffset.y, 0);
	}

	public boolean castShadow() {
		return jsonData.castShadow;
	}

	public void setCastShadow(boolean castShadow) {
		this.jsonData.castShadow = castShadow;
	}

	public int getShadowId() {
		// Self-shadowing instances report id 0 whatever their shadowId holds.
		return jsonData.selfShadow? 0 : shadowId.getId();
	}

	@SuppressWarnings("unchecked")
	public void setShadowIdUnique(VoxelShadowId shadowId) {
		// Changes the existing id object in place, unless it is the shared NONE constant, which is
		// replaced by the given id. Clearing sharedShadowId keeps a unique id from being stored.
		if (this.shadowId == VoxelShadowId.NONE)
			this.shadowId = shadowId;
		else
			this.shadowId.id = shadowId.id;
		this.jsonData.sharedShadowId = 0;
	}

	@SuppressWarnings("unchecked")
	public void setShadowIdShared(VoxelSprite2DInstance instance) {

		if (instance == null) {
			// With no other instance the id is made shared on its own; otherwise it takes the
			// other instance's id.
			shadowId.share();
		} else {
			shadowId.share(instance.shadowId);
		}

		// Writes the id into the data so the sharing survives serialization and the constructor
		// restores it.
		this.jsonData.sharedShadowId = shadowId.id;
	}

	public boolean isSharedShadowId() {
		return VoxelShadowId.isShared(shadowId.getId());
	}

	@SuppressWarnings("unchecked")
	public boolean isSameSharedShadowId(VoxelSprite2DInstance instance) {
		// A null instance only checks that this id is shared.
		return isSharedShadowId() && (instance == null || shadowId.getId() == instance.shadowId.getId());
	}

	public void setAnimationSpeed(float speed, boolean signBitFromLastSpeed) {
		// With the flag only the magnitude changes, e.g. speed 2 while running at -1 gives -2.
		animationSpeed = (signBitFromLastSpeed) ? Math.copySign(speed, animationSpeed) : speed;
	}
	
	public void setAnimationFrame(int frameIndex) {
		int numFrames = getNumberOfAnimationFrames();

		// Only indices past the end are clamped; time is then set to that frame's start.
		if (frameIndex >= numFrames) {
			GameStatics.log.error("requested to set animation frame {}, but only has {}", frameIndex, numFrames);
			frameIndex = numFrames - 1;
		}

		this.animationFrame = frameIndex;
		this.animationUpdates = 0; //force an update
		this.animationTime = getAnimationTimeForFrame(frameIndex); //keep animationTime consistent
	}

	public int getAnimationFrame() {
		return animationFrame;
	}
	
	public float getAnimationTimeForFrame(int frameIndex) {

		int time = 0;
		// Sums the durations of all earlier frames, e.g. durations 100, 200 and 300 ms give 0.3 s
		// for frame 2.
		int size = Math.min(frameIndex, animationFrameTimeSize);

		for (int i = 0; i < size; i++) {
			time += animationFrameTimeMs[i];
		}

		return (time / 1000f);
	}

	private int getFrameIndexForTime(float animationTime) {
		
		int i = 0;
		// Time is floored to whole milliseconds, e.g. 0.25 s is 250 ms, which with durations 100,
		// 200 and 300 falls in frame 1 because 250 < 300.
		int timeMs = MathUtils.floor(animationTime* 1000f);
		int currentMs = 0;
		
		for(int j = 0; j < animationFrameTimeSize; j++) {
			
			final int frameTime = animationFrameTimeMs[j];
			currentMs += frameTime;
			
			if(timeMs < currentMs)
				return i;
			
			i++;
		}
		
		// Time at or past the total length ends the loop and maps to the last frame.
		i--;
		
		if (i < 0 || i >= animationFrameTimeSize) {
			GameStatics.log.error("Something very bad happened!");
			i = MathUtils.clamp(i, 0, animationFrameTimeSize - 1);
		}
		
		return i;
	}

	public float getAnimationLength() {
		return animationLengthMs / 1000f;
	}

	public int getNumberOfAnimationFrames() {
		return animationFrameTimeSize;
	}

	public float getRelativeAnimationTimeElapsed() {
		float currentTime = animationTime / getAnimationLength();

		// When reversed the fraction is inverted, so it measures progress in the play direction:
		// 0.2 of the length playing backward reads 0.8.
		if (animationSpeed >= 0f) {
			return currentTime;
		} else {
			return 1f - currentTime;
		}
	}

	/** needs to be called after resetting animations, when time stamps exist */
	public void randomizeAnimationTime() {
		animationTime = GameStatics.volatileRandom.nextFloat() * (getAnimationLength() - 0.01f);
		animationFrame = getFrameIndexForTime(animationTime);
	}

	public boolean equals(VoxelSprite2DInstanceData data) {
		// Compares only the instance data, not the sprite.
		return jsonData.equals(data);
	}

	public T getJsonData() {
		return jsonData;
	}

	public void setController(VoxelSprite2DInstanceController controller) {
		// A null controller falls back to the shared default.
		this.controller = controller != null ?controller :defaultController;
	}

	@Override
	public boolean equals(Object obj) {

		if(obj == null || !(obj instanceof VoxelSprite2DInstance<?>)) {
			return false;
		}

		VoxelSprite2DInstance<?> instance = (VoxelSprite2DInstance<?>)obj;

		// Two instances are equal when their sprites share a resource name and their data matches
		// field by field.
		return	sprite.getResourceName().equals(instance.sprite.getResourceName()) &&
				jsonData.equals(instance.jsonData);
	}

	/**
	 * Shared by every instance without its own controller: it allows looping and ignores every
	 * notification.
	 */
	public static VoxelSprite2DInstanceController defaultController = new VoxelSprite2DInstanceController() { };

	@Override
	public Color getColor(ColorChannel channel) {
		// Colors per channel are kept in this instance's own ColorChannels.Instance.
		return this.colors.getColor(channel);
	}

	@Override
	public void setColor(ColorChannel channel, float r, float g, float b, float a) {
		this.colors.setColor(channel, r, g, b, a);
	}

	/**
	 * Convenience overload taking a {@link Color}.
	 */
	public void setColor(ColorChannel channel, Color newColor) {
		setColor(channel, newColor.r, newColor.g, newColor.b, newColor.a);
	}

	@Override
	public void setAlpha(ColorChannel channel, float alpha) {
		this.colors.setAlpha(channel, alpha);
	}
}
