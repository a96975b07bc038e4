/*
 * Passes its size and near and far values unchanged to CubicShadowMap, adding nothing else.
 */
package com.alrovel.pulp.graphics.lights;

public class PointLightShadowMap extends CubicShadowMap {

    public PointLightShadowMap(int shadowMapSize, float nearZ, float farZ) {
        super(shadowMapSize, nearZ, farZ);
    }

}
