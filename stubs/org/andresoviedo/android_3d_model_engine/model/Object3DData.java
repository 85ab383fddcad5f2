// Stand-in for the 3D model engine org.andresoviedo.* (a renderer; plain stand-in), written from the app's calls.
package org.andresoviedo.android_3d_model_engine.model;

import java.nio.FloatBuffer;

/**
 * A scene object: its vertices (x, y, z per vertex) and how it is placed and drawn. The setters
 * return the object, so they chain.
 */
public class Object3DData {

    private final FloatBuffer vertexBuffer;
    /**
     * Location, scale, colour, draw mode, id and visibility are only stored here; no getter
     * returns them and nothing draws them, unlike the engine.
     */
    private float[] location = {0, 0, 0};
    private float[] rotation;
    private float[] scale = {1, 1, 1};
    private float[] color;
    private int drawMode;
    private String id;
    private String name;
    private boolean visible = true;

    public Object3DData(FloatBuffer vertexBuffer) {
        this.vertexBuffer = vertexBuffer;
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public Object3DData setLocation(float[] location) {
        this.location = location;
        return this;
    }

    /** The rotation as a quaternion {x, y, z, w}. */
    public Object3DData setRotation(float[] rotation) {
        this.rotation = rotation;
        return this;
    }

    public float[] getRotation() {
        return rotation;
    }

    public Object3DData setScale(float x, float y, float z) {
        this.scale = new float[]{x, y, z};
        return this;
    }

    /** RGBA, each 0..1. */
    public Object3DData setColor(float[] color) {
        this.color = color;
        return this;
    }

    /** A GLES20 primitive, e.g. GLES20.GL_POINTS. */
    public Object3DData setDrawMode(int drawMode) {
        this.drawMode = drawMode;
        return this;
    }

    public Object3DData setId(String id) {
        this.id = id;
        return this;
    }

    public Object3DData setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public Object3DData setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
