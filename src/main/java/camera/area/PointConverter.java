package camera.area;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import androidx.annotation.NonNull;

import com.otaliastudios.cameraview.engine.offset.Axis;
import com.otaliastudios.cameraview.engine.offset.Reference;

import geometry.Size;
import logging.CameraLogger;
import metering.HttpRequestExecutor;
import orientation.OffsetHelper;

/**
 * Converts a tap point on the preview into a Camera1 metering area.
 * <p>
 * The point is scaled to the [-1000...1000] range and then rotated so that its
 * orientation matches the sensor orientation.
 */
public class PointConverter implements HttpRequestExecutor<Camera.Area> {

    protected static final CameraLogger LOGGER = CameraLogger.create(PointConverter.class.getSimpleName());

    private final int rotation;
    private final Size previewSize;

    public PointConverter(@NonNull OffsetHelper offsetHelper,
                          @NonNull Size previewSize) {
        // Negated so the rotation maps a view-space point back into sensor orientation. It is
        // fixed at construction, so a later offset change is not picked up by this instance.
        rotation = -offsetHelper.getOffset(Reference.SENSOR, Reference.VIEW, Axis.ABSOLUTE);
        this.previewSize = previewSize;
    }

    /**
     * Scales the specified absolute point P1 in the [0, preview.width/height] range to
     * a {@link PointF} in [-1000...1000] x [-1000...1000] range, then rotates it.
     */
    @NonNull
    @Override
    public PointF transformPoint(@NonNull PointF tapPoint) {

        // 1. Scale to metering area [-1000...1000]
        PointF meteringAreaPoint = new PointF();
        // Example: with a 1080-wide preview, x = 0 gives -1000, 540 gives 0 and 1080 gives 1000. A
        // zero width or height gives infinite or NaN values, not an exception.
        meteringAreaPoint.x = -1000 + tapPoint.x / previewSize.getWidth() * 2000;
        meteringAreaPoint.y = -1000 + tapPoint.y / previewSize.getHeight() * 2000;

        // 2. Rotate so orientation matches sensor
        PointF rotatedMeteringAreaPoint = new PointF();

        // Degrees to radians. At 90 degrees, (500, -200) becomes (200, 500). Float rounding of cos
        // and sin can leave tiny non-zero residues.
        double theta = Math.PI * this.rotation / 180.0;
        rotatedMeteringAreaPoint.x = (float) (meteringAreaPoint.x * Math.cos(theta) - meteringAreaPoint.y * Math.sin(theta));
        rotatedMeteringAreaPoint.y = (float) (meteringAreaPoint.x * Math.sin(theta) + meteringAreaPoint.y * Math.cos(theta));
        LOGGER.log("scaled:", meteringAreaPoint,
                "rotated:", rotatedMeteringAreaPoint);

        return rotatedMeteringAreaPoint;
    }

    @NonNull
    @Override
    public Camera.Area transformRegion(@NonNull RectF sensorRect, int weight) {
        Rect rect = new Rect();
        // Rounds each edge to the nearest integer. The weight is passed through unchecked.
        sensorRect.round(rect);
        return new Camera.Area(rect, weight);
    }
}
