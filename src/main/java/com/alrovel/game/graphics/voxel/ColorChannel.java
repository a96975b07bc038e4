/*
 * Names the color slots; each ordinal indexes ColorChannels.Instance's array.
 */
package com.alrovel.game.graphics.voxel;

public enum ColorChannel {
    Tint,
    HiddenTint,
    Outline,
    HiddenOutline,
    DepthUpdateDoNotModify
}
