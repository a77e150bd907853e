package Raldeno;

/**
 * Rotation of the ground plane into the camera's frame, 12-bit fixed point. A point is a Vehicle
 * with x in totalLength and z in radius.
 */
public final class Spline {
    // The camera's unit direction (4096 = 1.0): x = sin of the heading, z = cos.
    private long dirX;
    private long dirZ;

    public static void build(final Vehicle direction, final Spline spline) {
        spline.dirX = direction.totalLength;
        spline.dirZ = direction.radius;
    }

    /**
     * Takes a point relative to the camera. The result holds the side offset in totalLength
     * (positive to the right, the side of a positive track offset) and the depth in radius
     * (positive ahead). point and result may be the same Vehicle.
     */
    public void transform(final Vehicle point, final Vehicle result) {
        final long x = point.totalLength;
        final long z = point.radius;
        result.totalLength = (x * this.dirZ - z * this.dirX) / 4096L;
        result.radius = (x * this.dirX + z * this.dirZ) / 4096L;
    }
}
