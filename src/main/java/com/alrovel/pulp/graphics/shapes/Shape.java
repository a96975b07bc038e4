/*
 * Base for meshes that can be drawn and hit-tested: a subclass builds its meshes with build and
 * must assign intersectFunction in its constructor, since intersectRay calls it without a check.
 */
package com.alrovel.pulp.graphics.shapes;

import com.badlogic.gdx.function.BiFunction;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL33Ext;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.alrovel.game.resources.Resource;

public abstract class Shape implements Resource {

    protected BiFunction<Ray, Matrix4, Boolean> intersectFunction;

    public boolean intersectRay(Ray ray, Vector3 scale, Vector3 position) {
        // Builds a scale-then-translate matrix with no rotation, so the intersection function sees
        // only scale and position.
        Matrix4 transform = new Matrix4().setToScaling(scale).setTranslation(position);
        return intersectFunction.apply(ray, transform);
    }

    protected Mesh build(Consumer<MeshBuilder> consumer) {
        MeshBuilder builder = new MeshBuilder();
        // Every mesh gets positions and normals only, as triangles; the consumer adds parts
        // between begin and end.
        builder.begin(Usage.Position |  Usage.Normal, GL20.GL_TRIANGLES);
        consumer.accept(builder);
        return builder.end();
    }

    public abstract void render(ShaderProgram program, int transformUniform, Matrix4 transform, float total, float current);

    public abstract void render(Camera camera, ShaderProgram shader, Matrix4 transform, float[] stateVariables);

    public void renderWireframe(Camera camera, ShaderProgram shader, Matrix4 transform, float[] stateVariables) {
        // 6913 = GL_LINE, 6914 = GL_FILL
        GL33Ext.glPolygonMode(GL20.GL_FRONT_AND_BACK, 6913);
        // Drawn with the line polygon mode, then fill is restored for later draws.
        render(camera, shader, transform, stateVariables);
        GL33Ext.glPolygonMode(GL20.GL_FRONT_AND_BACK, 6914);
    }


}
