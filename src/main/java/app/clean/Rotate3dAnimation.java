package app.clean;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY) from fromDegrees to toDegrees,
 * pushed depthZ away from the viewer: easing back in over the run, or going out when reverse is set.
 */
public class Rotate3dAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depthZ;
    private final boolean reverse;
    /** The camera's perspective is in pixels; dividing by density keeps it alike on every screen. */
    private final float density;
    private final float[] values = new float[9];
    private Camera camera;

    public Rotate3dAnimation(Context context, float fromDegrees, float toDegrees, float centerX,
                             float centerY, float depthZ, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // applyTransformation uses the camera. Animation calls initialize() before the first
        // frame, so it exists by then.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();

        // save/restore stops the translation and rotation from adding up over frames.
        camera.save();
        // Not reversed: depthZ at the start falls to 0. Reversed: 0 rises to depthZ. With depthZ
        // 300, halfway is 150 either way.
        camera.translate(0.0f, 0.0f, depthZ * (reverse ? interpolatedTime : 1.0f - interpolatedTime));
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        matrix.getValues(values);
        values[Matrix.MPERSP_0] /= density;
        values[Matrix.MPERSP_1] /= density;
        matrix.setValues(values);

        // Moves the pivot to (centerX, centerY) instead of the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
