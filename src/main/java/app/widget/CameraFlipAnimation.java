/*
 * An Android view animation that spins its target one full turn around the vertical axis, using a
 * 3D camera to turn the rotation into a 2D matrix centred on the pivot given in the constructor.
 */
package app.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CameraFlipAnimation extends Animation {

    private final float pivotX;
    private final float pivotY;
    /**
     * Null until initialize runs; the animation framework calls initialize before
     * applyTransformation, so the camera exists by the time frames are drawn.
     */
    private Camera camera;

    public CameraFlipAnimation(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    /**
     * At fraction 0.5 the view is turned 180 degrees and shows its back; at 1.0 it is back to 360
     * degrees, which looks like the start.
     */
    @Override
    protected void applyTransformation(float fractionInterpolated, Transformation t) {
        final float pivotX = this.pivotX;
        final float pivotY = this.pivotY;
        //get the reference of the camera
        final Camera camera = this.camera;
        final Matrix matrix = t.getMatrix();

        camera.save();
        camera.rotateY(fractionInterpolated * 360f);
        camera.getMatrix(matrix);
        // The camera rotates around the origin, so the matrix first shifts the pivot to the origin
        // and then moves it back, which makes the rotation happen about the pivot.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
        camera.restore();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        // Duration and interpolator are set here, so any values set before the animation starts
        // are replaced with 500 ms and an accelerating curve.
        setDuration(500);
        setInterpolator(new AccelerateInterpolator());
    }
}
