package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
* This class creates the animation between two screens. It rotates the current screen out and rotates in the new screen.
*/
public final class Flip3DAnimation extends Animation {
    private final float fromDegrees; //Start angle
    private final float toDegrees; //End angle
    private final float centerX;
    private final float centerY;
    private final float depth; // z-position used when changing from front to back, always 310.0f
    private final boolean reverse; // Determines when to reverse the depth.
    private Camera camera; //Instantiation of Camera


    /**
     * The depth argument is not used; the z-offset is always 310.
     */
    public Flip3DAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = 310.0f;
        this.reverse = reverse;
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // A camera is created on each initialize, so every run starts from a fresh camera.
        this.camera = new Camera();
    }

    @Override
    protected final void applyTransformation(float time, Transformation t) {
        Camera camera = this.camera;
        
        // Calculates the degrees of rotation based on details of fromDegrees , ToDegrees, and Time.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * time);
        
        // Moves away or towards the screen based on the Animation time. (Time change corresponds to change in depth).
        float depth;
        float centerX = this.centerX;
        float centerY = this.centerY;
        Matrix matrix = t.getMatrix();
        
        // save and restore keep each frame's translate and rotate from piling up on the shared
        // camera.
        this.camera.save();
        
        // Reverse moves from 0 to 310 (away), otherwise from 310 to 0. At time 0.25 that is 77.5
        // versus 232.5.
        if (reverse) {
            depth = (this.depth * time);
        } else {
            depth = (this.depth * (1.0f - time)) ;
        }
        
        camera.translate(0.0f, 0.0f, depth);
        // From 0 to 90 degrees, time 0.5 gives 45.
        camera.rotateY(degrees);
        
        // Put the transform which describes current back into matrix
        camera.getMatrix(matrix);
        this.camera.restore();

        // Rotate around the given center point.
        matrix.preTranslate(-centerX, -centerY);
        // Moving the center to the origin first and back afterwards makes the rotation pivot on
        // (centerX, centerY) instead of the top-left corner.
        matrix.postTranslate(centerX, centerY);
    }
}
