/*
 * Persistent per-instance sprite settings: position, shadow flags, shared shadow id, mirroring,
 * flipping, rotation and effect occlusion. The annotations mark the fields for JSON serialization
 * and label most of them for an editor property dialog, with sharedShadowId, flipped and rotate
 * marked to be left out when at their defaults. VoxelSprite2DInstance reads and writes these
 * fields directly, so changes made through the instance land here and get saved. copy writes every
 * field into another data object and equals compares them all.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector3;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyDialog;

@ObjectPropertyDialog(name="Sprite")
@JsonSerializable
public class VoxelSprite2DInstanceData<T extends VoxelSprite2DInstanceData> {

    @JsonSerialize
    public IntVector3 position;

    /**
     * Non-zero only for a shared shadow id, which the instance constructor then restores instead
     * of the id it is given.
     */
    @JsonSerialize(writeIfDefaultValue = false)
    public int sharedShadowId = 0;

    @JsonSerialize
    @ObjectProperty(sortIndex = 0, label = "Cast Shadows")
    public boolean castShadow = true;

    @JsonSerialize
    @ObjectProperty(sortIndex = 1, label = "Self Shadows")
    public boolean selfShadow = false;

    @JsonSerialize
    @ObjectProperty(sortIndex = 2, label = "Mirrored")
    public boolean mirrored = false;

    @JsonSerialize(writeIfDefaultValue = false)
    @ObjectProperty(sortIndex = 3, label = "Flipped")
    public boolean flipped = false;

    @JsonSerialize(writeIfDefaultValue = false)
    @ObjectProperty(sortIndex = 4, label = "Rotate")
    public float rotate = 0.0F;

    @JsonSerialize
    @ObjectProperty(sortIndex = 5, label = "Effect Occluder")
    public boolean occluder = true;

    public VoxelSprite2DInstanceData() { }

    public VoxelSprite2DInstanceData(IntVector3 position, boolean castShadow, boolean selfShadow, boolean mirrored,
									 boolean flipped, float rotate, boolean occluder) {

        // Position is copied, so later changes to the argument do not reach this data.
        this.position = new IntVector3(position);
        this.castShadow = castShadow;
        this.selfShadow = selfShadow;
        this.mirrored = mirrored;
		this.flipped = flipped;
		this.rotate = rotate;
        this.occluder = occluder;
    }

    protected void copy(T data) {

        // The target gets a new position vector, so the two objects never share one.
        data.position = new IntVector3(this.position);
        data.sharedShadowId = this.sharedShadowId;
        data.castShadow = this.castShadow;
        data.selfShadow = this.selfShadow;
        data.mirrored = this.mirrored;
		data.flipped = this.flipped;
		data.rotate = this.rotate;
        data.occluder = this.occluder;
    }

	@Override
	public boolean equals(Object obj) {

		if(obj == null || !(obj instanceof VoxelSprite2DInstanceData)) {
			return false;
		}

		VoxelSprite2DInstanceData<?> data = (VoxelSprite2DInstanceData<?>)obj;

		// Floats are compared with ==, so rotate must match exactly.
		return	position.equals(data.position) &&
				sharedShadowId == data.sharedShadowId &&
				castShadow == data.castShadow &&
				selfShadow == data.selfShadow &&
				mirrored == data.mirrored &&
				flipped == data.flipped &&
				rotate == data.rotate &&
				occluder == data.occluder;
	}
}
