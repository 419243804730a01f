package bxr.util.projection;

/**
 * <p>
 * Provides transformation between map coordinates and geographic coordinates
 * using the Lambert conformal conic projection on a sphere.
 * </p>
 *
 * <p>
 * The distance between two points can be calculated on the sphere, either
 * from their map coordinates or from their geographic coordinates.
 * </p>
 */
public class LambertConformalProjection
{
    private static final double RAD_PER_DEGREE = Math.PI / 180;
    private static final double HALF_RAD_PER_DEGREE = 0.5 * RAD_PER_DEGREE;

    private double centerLon;
    private double stdLat1, stdLat2;
    private double globalScale;

    private double n;
    private double nInv;
    private double F;
    private double rho0;

    private boolean hasOrigin;
    private double originLon;
    private double originLat;
    private double falseEasting;
    private double falseNorthing;

    /**
     * <p>
     * Constructor for a symetric Lambert conformal conic projection map.
     * </p>
     *
     * @param centerLon
     * the central longitude of the map in decimal degrees
     * @param stdLat1
     * the first standard latitude of the map in decimal degrees. This
     * needs not to be the southern latitude.
     * @param stdLat2
     * the second standard latitude of the map in decimal degrees. This
     * needs not to be the northern latitude. If stdLat1 = stdLat2 the
     * cone touches the sphere at that single latitude.
     * @param globalScale
     * the global scale to apply for conversions. With 1.0 the projection
     * is done on the unit sphere.
     */
    public LambertConformalProjection(double centerLon, double stdLat1, double stdLat2, double globalScale)
    {
        this.centerLon = mapAngle180(centerLon);
        this.stdLat1 = stdLat1;
        this.stdLat2 = stdLat2;
        this.globalScale = globalScale;

        // some pre-computed values
        hasOrigin = false;
        // With equal standard latitudes the general formula divides the logarithm of 1 by the
        // logarithm of 1, giving 0/0. The tangent cone uses the sine of that latitude instead.
        if (stdLat1 != stdLat2) {
            n = Math.log(Math.cos(stdLat1 * RAD_PER_DEGREE) / Math.cos(stdLat2 * RAD_PER_DEGREE))
                / Math.log(Math.tan((90 + stdLat2) * HALF_RAD_PER_DEGREE)
                            / Math.tan((90 + stdLat1) * HALF_RAD_PER_DEGREE));
        }
        else {
            n = Math.sin(stdLat1 * RAD_PER_DEGREE);
        }
        nInv = 1 / n;
        // F is chosen so that the scale from getScale is exactly 1 on stdLat1. The choice of n
        // makes it 1 on stdLat2 as well.
        F = Math.cos(stdLat1 * RAD_PER_DEGREE) * Math.pow(Math.tan((90 + stdLat1) * HALF_RAD_PER_DEGREE), n) / n;
        // The radius is taken at stdLat2, so the point at centerLon and stdLat2 projects to y =
        // rho0 - rho0 * cos(0) = 0. That is why it is the (0,0) point when no origin is given.
        rho0 = F / Math.pow(Math.tan((90 + stdLat2) * HALF_RAD_PER_DEGREE), n);
    }

    /**
     * <p>
     * Constructor for the second type of a Lambert conformal conic
     * projection map, which depicts a non-symetric geographic window on the
     * map. In this case the generated map coordinates will start at zero
     * with the origin specified by the given geographic coordinates using
     * given origin.
     * </p>
     *
     * @param centerLon
     * the central longitude of the map in decimal degrees
     * @param stdLat1
     * the first standard latitude of the map in decimal degrees. This
     * needs not to be the southern latitude.
     * @param stdLat2
     * the second standard latitude of the map in decimal degrees. This
     * needs not to be the northern latitude. If stdLat1 = stdLat2 the
     * cone touches the sphere at that single latitude.
     * @param globalScale
     * the global scale to apply for conversions. With 1.0 the projection
     * is done on the unit sphere.
     * @param originLon
     * the longitude in decimal degrees that is mapped to map coordinate x = 0
     * @param originLat
     * the latitude in decimal degrees that is mapped to map coordinate y = 0
     */
    public LambertConformalProjection(double centerLon, double stdLat1, double stdLat2, double globalScale, double originLon, double originLat)
    {
        this(centerLon, stdLat1, stdLat2, globalScale);
        
        this.originLon = originLon;
        this.originLat = originLat;

        // new pre-computed values
        double[] pt = { originLon, originLat };
        // hasOrigin is still false at this point, so toMap returns the raw projected position of
        // the origin. Negating it gives the offsets that later move that point to (0,0). Setting
        // hasOrigin before this call would add uninitialised zero offsets and make no difference
        // here, but moving it above would break the offsets once they are nonzero.
        toMap(pt, pt, 1);
        falseEasting = -pt[0];
        falseNorthing = -pt[1];
        hasOrigin = true;
    }

    /**
     * @return the centerLon value given while construction, mapped to [-180, 180)
     */
    public double getCenterLon()
    {
        return centerLon;
    }

    /**
     * @return the stdLat1 value given while construction
     */
    public double getStdLat1()
    {
        return stdLat1;
    }

    /**
     * @return the stdLat2 value given while construction
     */
    public double getStdLat2()
    {
        return stdLat2;
    }

    /**
     * @return the globalScale value given while construction
     */
    public double getGlobalScale()
    {
        return globalScale;
    }

    /**
     * @return true if the projection was created with the second type of
     * constructor that contains the origin.
     */
    public boolean hasOrigin()
    {
        return hasOrigin;
    }

    /**
     * @return the origin longitude used while construction of the projection.
     */
    public double getOriginLon()
    {
        return originLon;
    }

    /**
     * @return the origin latitude used while construction of the projection.
     */
    public double getOriginLat()
    {
        return originLat;
    }

    /**
     * @return the falseEasting value.
     */
    public double getFalseEasting()
    {
        return falseEasting;
    }

    /**
     * @return the falseNorthing value.
     */
    public double getFalseNorthing()
    {
        return falseNorthing;
    }

    /**
     * <p>
     * Compute scale at the given geographic latitude.
     * </p>
     *
     * @param lat
     * the latitude in decimal degrees.
     * @return the scale of the projection
     */
    public double getScale(double lat)
    {
        // This is the local scale factor of the cone on the sphere. It does not include
        // globalScale. It equals 1 on both standard latitudes.
        return F * n / (Math.cos(lat * RAD_PER_DEGREE) * Math.pow(Math.tan((90 + lat) * HALF_RAD_PER_DEGREE), n));
    }

    /**
     * <p>
     * Convert <code>length</code> pairs geographic coordinates to pairs map
     * coordinates. Without an origin the map coordinates are relative to the
     * point at the central longitude and the second standard latitude, which
     * maps to (0,0). In case the map origin was specified during construction
     * the map coordinates are relative to it. Pairs containing NaN are
     * converted to NaN.
     * </p>
     *
     * @param geoCoords
     * the geographic coordinates
     * @param mapCoords
     * the converted map coordinates.
     * @param length
     * the number of pairs to convert
     */
    public void toMap(double[] geoCoords, double[] mapCoords, int length)
    {
        double lonRel;
        double rho;
        double arg;

        // length counts pairs, so both arrays need at least 2 * length elements. Each pair is
        // fully read before its output is written, which lets callers pass the same array for
        // input and output, as the single-point overloads do.
        length *= 2;
        for (int i = 0, j = 0; i < length; i += 2, j += 2) {
            // A value equals itself unless it is NaN, so this tests both coordinates for NaN
            // without a library call.
            if (geoCoords[i] == geoCoords[i] && geoCoords[i + 1] == geoCoords[i + 1]) {
                rho = F / Math.pow(Math.tan((90 + geoCoords[i + 1]) * HALF_RAD_PER_DEGREE), n);
                // Wrapping matters at the antimeridian. For lon = 170 and centerLon = -170 the
                // difference 340 becomes -20, so the point lands beside the centre instead of far
                // around the cone.
                lonRel = mapAngle180(geoCoords[i] - centerLon);
                arg = n * lonRel * RAD_PER_DEGREE;
                if (hasOrigin) {
                    mapCoords[j] = globalScale * rho * Math.sin(arg) + falseEasting;
                    mapCoords[j + 1] = globalScale * (rho0 - rho * Math.cos(arg)) + falseNorthing;
                }
                else {
                    mapCoords[j] = globalScale * rho * Math.sin(arg);
                    mapCoords[j + 1] = globalScale * (rho0 - rho * Math.cos(arg));
                }
            }
            else {
                mapCoords[j] = Double.NaN;
                mapCoords[j + 1] = Double.NaN;
            }
        }
    }

    /**
     * <p>
     * Convert geographic coordinates to map coordinates. Without an origin the
     * map coordinates are relative to the point at the central longitude and
     * the second standard latitude, which maps to (0,0). In case the map origin
     * was specified during construction the map coordinates are relative to it.
     * </p>
     * <p>
     * This is a convenience method for single conversions. If you want to
     * convert multiple sets of coordinates to map coordinates use
     * {@link #toMap(double[], double[], int)}.
     * </p>
     * @param lon
     * the longitude
     * @param lat
     * the latitude
     * @return a two element array holding the map x and y coordinates
     */
    public double[] toMap(double lon, double lat)
    {
        double[] arr = { lon, lat };
        toMap(arr, arr, 1);
        return arr;
    }

    /**
     * <p>
     * Convert <code>length</code> pairs map coordinates to pairs geographic
     * coordinates. Without an origin the map coordinates are relative to the
     * point at the central longitude and the second standard latitude, which
     * maps to (0,0). In case the map origin was specified during construction
     * the map coordinates are relative to it. Pairs containing NaN are
     * converted to NaN.
     * </p>
     *
     * @param mapCoords
     * the map coordinates to convert
     * @param geoCoords
     * the resulting converted geographic coordinates
     * @param length
     * the number of pairs to convert
     */
    public void toGeo(double[] mapCoords, double[] geoCoords, int length)
    {
        double x;
        double y;
        double arg;
        double rho;
        double theta;

        length *= 2;
        for (int i = 0, j = 0; i < length; i += 2, j += 2) {
            if (mapCoords[i] == mapCoords[i] && mapCoords[i + 1] == mapCoords[i + 1]) {
                if (hasOrigin) {
                    // The false offsets are in scaled map units, so they are removed before
                    // dividing by globalScale, mirroring the order used in toMap.
                    x = (mapCoords[i] - falseEasting) / globalScale;
                    y = (mapCoords[i + 1] - falseNorthing) / globalScale;
                }
                else {
                    x = mapCoords[i] / globalScale;
                    y = mapCoords[i + 1] / globalScale;
                }

                arg = rho0 - y;
                rho = Math.sqrt(sqr(x) + sqr(arg));
                // For a cone opening southward n is negative, and so is the radius toMap used.
                // Negating the radius keeps F / rho positive, so the fractional power below stays
                // defined, and negating both atan2 arguments gives the angle n * lonRel again.
                if (n < 0) {
                    rho = -rho;
                    x = -x;
                    arg = -arg;
                }
                theta = Math.atan2(x, arg);

                // This inverts rho = F / tan(45 + lat/2)^n. Dividing the arctangent by
                // HALF_RAD_PER_DEGREE both converts radians to degrees and doubles the angle, then
                // 90 is subtracted.
                geoCoords[j + 1] = Math.atan(Math.pow(F / rho, nInv)) / HALF_RAD_PER_DEGREE - 90;
                // The longitude is not passed through mapAngle180, so results may fall outside
                // [-180, 180).
                geoCoords[j] = centerLon + theta / n / RAD_PER_DEGREE;
            }
            else {
                geoCoords[j] = Double.NaN;
                geoCoords[j + 1] = Double.NaN;
            }
        }
    }

    /**
     * <p>
     * Convert single map coordinates to single geographic coordinates. Without
     * an origin the map coordinates are relative to the point at the central
     * longitude and the second standard latitude, which maps to (0,0). In case
     * the map origin was specified during construction the map coordinates are
     * relative to it.
     * </p>
     * <p>
     * This is a convenience method for single conversions. If you want to
     * convert multiple sets of map coordinates at once to geographic
     * coordinates use {@link #toGeo(double[], double[], int)}.
     * </p>
     *
     * @param x
     * map coordinate to convert
     * @param y
     * map coordinate to convert
     * @return a two dimensional vector where the first element is the decimal
     * longitude and the second one the decimal latitude of the
     * conversion.
     */
    public double[] toGeo(double x, double y)
    {
        double[] arr = { x, y };
        toGeo(arr, arr, 1);
        return arr;
    }

    private static double sqr(double x)
    {
        return x * x;
    }

    /**
     * Only one shift of 360 is applied, so only inputs in [-540, 540) end up in [-180, 180). For
     * example 190 becomes -170 and -200 becomes 160.
     */
    private static double mapAngle180(double alpha)
    {
        if (alpha < -180)
            alpha += 360;
        else if (alpha >= 180)
            alpha -= 360;

        return alpha;
    }

    /**
     * <p>
     * Compute the great circle distance of two points given in map
     * coordinates, measured in decimal degrees on a unit sphere.
     * </p>
     *
     * @param x0
     * map coordinate of first point
     * @param y0
     * map coordinate of first point
     * @param x1
     * map coordinate of second point
     * @param y1
     * map coordinate of second point
     * @return the distance of the two points in decimal degrees S2
     */
    public double distanceMapMapS2(double x0, double y0, double x1, double y1)
    {
        // Both points go through toGeo, so a NaN map coordinate yields a NaN distance.
        double[] pt0 = toGeo(x0, y0);
        double[] pt1 = toGeo(x1, y1);
        return distanceGeoGeoS2(pt0[0], pt0[1], pt1[0], pt1[1]);
    }

    /**
     * <p>
     * Compute the great circle distance from a point given in map coordinates
     * to a point given in geographic coordinates, measured in decimal degrees
     * on a unit sphere.
     * </p>
     *
     * @param x
     * map coordinate to compute distance
     * @param y
     * map coordinate to compute distance
     * @param lon
     * the longitude of the second point in decimal degrees
     * @param lat
     * the latitude of the second point in decimal degrees
     * @return the distance
     */
    public double distanceMapGeoS2(double x, double y, double lon, double lat)
    {
        double[] pt = toGeo(x, y);
        return distanceGeoGeoS2(pt[0], pt[1], lon, lat);
    }

    /**
     * <p>
     * Compute the great circle distance from one geographic coordinate to
     * another, measured in decimal degrees on a unit sphere.
     * </p>
     *
     * @param lon0
     * the longitude of the first point in decimal degrees
     * @param lat0
     * the latitude of the first point in decimal degrees
     * @param lon1
     * the longitude of the second point in decimal degrees
     * @param lat1
     * the latitude of the second point in decimal degrees
     * @return the distance
     */
    public static double distanceGeoGeoS2(double lon0, double lat0, double lon1, double lat1)
    {
        double arg;

        lon0 *= RAD_PER_DEGREE;
        lat0 *= RAD_PER_DEGREE;
        lon1 *= RAD_PER_DEGREE;
        lat1 *= RAD_PER_DEGREE;

        arg = Math.sin(lat0) * Math.sin(lat1) + Math.cos(lat0) * Math.cos(lat1) * Math.cos(lon1 - lon0);
        // Rounding can push the cosine of nearly identical points slightly above 1, where
        // Math.acos would return NaN. Such cases report a distance of 0.
        if (arg > 1)
            return 0;
        else
            return Math.acos(arg) / RAD_PER_DEGREE;
    }

    /**
     * @return the name of the projection.
     */
    public String getName()
    {
        return "LambertConformal";
    }

    /**
     * @return the string representation of the conic projection.
     */
    @Override
    public String toString()
    {
        StringBuilder bld = new StringBuilder();
        // Only the cone parameters are printed. Projections that differ in globalScale or origin
        // give the same string.
        bld.append(getName()).append('{')
                .append("centerLon=").append(centerLon).append(',')
                .append("stdLat1=").append(stdLat1).append(',')
                .append("stdLat2=").append(stdLat2).append('}');
        return bld.toString();
    }
}
