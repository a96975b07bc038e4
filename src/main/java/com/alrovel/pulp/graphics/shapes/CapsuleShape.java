/*
 * Draws a capsule from one hemisphere mesh, used twice with opposite rotations, and an optional
 * cylinder between them, all built once in the constructor. Both render methods extend the
 * straight part by the fraction current over total and move the far hemisphere to its end. They
 * reuse one scratch matrix, reset from the given transform each time. Ray hits are tested against
 * a single sphere.
 */
package com.alrovel.pulp.graphics.shapes;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDispose;

@AutoDisposable
public class CapsuleShape extends Shape {

    @AutoDispose
    private Mesh hemiSphere;

    @AutoDispose
    private Mesh cylinder;

    private final float radius;
    private final float height;

    private Matrix4 tmpTransform = new Matrix4();
    private Matrix4 tmpTransformInverse = new Matrix4();

    public CapsuleShape(float radius, float height, int divisions) {
        float diameter = 2f * radius;
        hemiSphere = build((MeshBuilder builder) -> builder.sphere(diameter, diameter, diameter, divisions, divisions, 0f, 360f, 0f, 90f));

        // For example height 5 and radius 1 leave 3 for the cylinder; at height 2 or less none is
        // built and the field stays null.
        float cylinderHeight = height - diameter;
        if (cylinderHeight > 0f) {
            cylinder = build((MeshBuilder builder) -> builder.cylinder(diameter, cylinderHeight, diameter, divisions, 0f, 360f, false));
        }

        // Uses the constructor's radius times the transform's X scale, centred at its translation;
        // height is not considered.
        intersectFunction = (Ray ray, Matrix4 transform) -> {
            Vector3 position = transform.getTranslation(new Vector3());
            float scaledRadius = radius * transform.getScaleX();
            return Intersector.intersectRaySphere(ray, position, scaledRadius, null);
        };

        this.radius = radius;
        this.height = height;
    }

    @Override
    public void render(ShaderProgram program, int transformUniform, Matrix4 transform, float total, float current) {
        float cylinderHeight = height - (2f * radius);
        // total must be nonzero. For example, height 5, radius 1, current 5 and total 10 give
        // cylinderHeight 3, cylinderScale 0.5 and translate 1.5.
        float cylinderScale = current / total;

        // Clamped at zero so a negative ratio keeps both hemispheres together.
        float translate = Math.max(0f, cylinderHeight * cylinderScale);

        if (cylinder != null) {
            // The +90 degree X rotation maps local Y to the transform's Z, so this centres the
            // cylinder at minus half the extension and scales it to that length; the 0.005 floor
            // keeps the matrix from collapsing.
            tmpTransform.set(transform).rotate(Vector3.X, 90f).translate(0f, -translate * .5f, 0f).scale(1f, Math.max(cylinderScale, 0.005f), 1f);
            program.setUniformMatrix(transformUniform, tmpTransform);
            cylinder.render(program, GL20.GL_TRIANGLES);
        }

        tmpTransform.set(transform).rotate(Vector3.X, 90f);
        program.setUniformMatrix(transformUniform, tmpTransform);
        hemiSphere.render(program, GL20.GL_TRIANGLES);

        // The -90 degree rotation maps local Y to negative Z, placing this hemisphere at the
        // cylinder's far end.
        tmpTransform.set(transform).rotate(Vector3.X, -90f).translate(0f, translate, 0f);
        program.setUniformMatrix(transformUniform, tmpTransform);
        hemiSphere.render(program, GL20.GL_TRIANGLES);
    }

    @Override
    public void render(Camera camera, ShaderProgram shader, Matrix4 transform, float[] stateVariables) {
        shader.setUniformMatrix("u_mvp", camera.combined);

        float cylinderHeight = height - (2f * radius);
        // Entries 3 and 2 play current and total, so the array needs four entries and entry 2 must
        // be nonzero.
        float cylinderScale = stateVariables[3] / stateVariables[2];

        float translate = Math.max(0f, cylinderHeight * cylinderScale);

        if (cylinder != null) {
            tmpTransform.set(transform).rotate(Vector3.X, 90f).translate(0f, -translate * .5f, 0f).scale(1f, Math.max(cylinderScale, 0.005f), 1f);
            // Each part also sends its inverse, which the 0.005 scale floor keeps defined.
            tmpTransformInverse.set(tmpTransform).inv();
            shader.setUniformMatrix("u_modelTransform", tmpTransform);
            shader.setUniformMatrix("u_modelTransformInverse", tmpTransformInverse);
            cylinder.render(shader, GL20.GL_TRIANGLES);
        }

        tmpTransform.set(transform).rotate(Vector3.X, 90f);
        tmpTransformInverse.set(tmpTransform).inv();
        shader.setUniformMatrix("u_modelTransform", tmpTransform);
        shader.setUniformMatrix("u_modelTransformInverse", tmpTransformInverse);
        hemiSphere.render(shader, GL20.GL_TRIANGLES);

        tmpTransform.set(transform).rotate(Vector3.X, -90f).translate(0f, translate, 0f);
        tmpTransformInverse.set(tmpTransform).inv();
        shader.setUniformMatrix("u_modelTransform", tmpTransform);
        shader.setUniformMatrix("u_modelTransformInverse", tmpTransformInverse);
        hemiSphere.render(shader, GL20.GL_TRIANGLES);
    }

}
