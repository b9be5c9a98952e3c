/*
 * Keeps the projection, camera and current model matrices that the renderers combine into one
 * matrix. Callers reset the model with setInitStack, bracket per-object transforms between
 * pushMatrix and popMatrix, and set the camera and frustum before getFinalMatrix.
 */
package com.fennolor.draw.finger.spinner.utils

import android.opengl.Matrix

/**
 * Projection, camera and a model-matrix stack for the GL renderers (used on the GL thread only).
 */
object MatrixState {
    private val mProjMatrix = FloatArray(16)
    private val mVMatrix = FloatArray(16)
    private var currMatrix = FloatArray(16)
    private val mStack = ArrayDeque<FloatArray>()

    fun setInitStack() {
        Matrix.setIdentityM(currMatrix, 0)
    }

    fun pushMatrix() {
        // Pushes a copy, so later translate or rotate calls change only currMatrix and not the
        // saved state.
        mStack.addLast(currMatrix.copyOf())
    }

    fun popMatrix() {
        // An unmatched pop throws NoSuchElementException from the empty deque.
        currMatrix = mStack.removeLast()
    }

    fun translate(x: Float, y: Float, z: Float) {
        // translateM and rotateM multiply on the right, so transforms reach vertices in reverse
        // call order.
        Matrix.translateM(currMatrix, 0, x, y, z)
    }

    fun rotate(angle: Float, x: Float, y: Float, z: Float) {
        Matrix.rotateM(currMatrix, 0, angle, x, y, z)
    }

    fun setCamera(cx: Float, cy: Float, cz: Float, tx: Float, ty: Float, tz: Float, upx: Float, upy: Float, upz: Float) {
        Matrix.setLookAtM(mVMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz)
    }

    fun setProjectFrustum(left: Float, right: Float, bottom: Float, top: Float, near: Float, far: Float) {
        Matrix.frustumM(mProjMatrix, 0, left, right, bottom, top, near, far)
    }

    /**
     * projection · camera · model
     */
    fun getFinalMatrix(): FloatArray {
        val mvMatrix = FloatArray(16)
        val mvpMatrix = FloatArray(16)
        // First view × model, then projection × that result; swapping the operands would give a
        // different matrix.
        Matrix.multiplyMM(mvMatrix, 0, mVMatrix, 0, currMatrix, 0)
        Matrix.multiplyMM(mvpMatrix, 0, mProjMatrix, 0, mvMatrix, 0)
        return mvpMatrix
    }
}
