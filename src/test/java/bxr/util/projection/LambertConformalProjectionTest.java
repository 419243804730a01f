/*
 * Tests LambertConformalProjection over the five cones in PROJECTIONS. It covers round trips from
 * geographic to map coordinates and back, both as packed lon/lat arrays and as single pairs. It
 * also checks where map (0,0) lands without and with an origin, scale on and between the standard
 * latitudes, NaN handling in array conversion, longitude wrapping across ±180, and great-circle
 * distances in degrees from map and geo points. All floating comparisons share the one tolerance
 * EPS.
 */
package bxr.util.projection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LambertConformalProjectionTest
{
    private static final double EPS = 1e-9;

    // Secant and tangent cones, north and south, without and with an origin.
    private static final LambertConformalProjection[] PROJECTIONS = {
        new LambertConformalProjection(10, 30, 60, 1),
        new LambertConformalProjection(10, 45, 45, 2.5),
        new LambertConformalProjection(10, 30, 60, 3, 0, 40),
        new LambertConformalProjection(-60, -20, -45, 1),
        new LambertConformalProjection(-60, -30, -30, 1, -70, -10),
    };

    @Test
    void toGeoGivesBackWhatToMapMade()
    {
        for (LambertConformalProjection proj : PROJECTIONS) {
            // The sign of the first standard latitude places the test latitudes 30, 40 and 55 in
            // the cone's own hemisphere, e.g. -30, -40, -55 for the southern entries.
            double sign = Math.signum(proj.getStdLat1());
            double[] geo = { proj.getCenterLon() + 10, sign * 30, proj.getCenterLon() - 15, sign * 40, proj.getCenterLon(), sign * 55 };
            double[] map = new double[geo.length];
            double[] back = new double[geo.length];
            // The last argument counts pairs, so 3 covers all six slots of geo and map.
            proj.toMap(geo, map, 3);
            proj.toGeo(map, back, 3);
            assertArrayEquals(geo, back, EPS, proj.toString());

            double[] xy = proj.toMap(geo[2], geo[3]);
            // The single-pair call must agree with the array call on the middle pair, at indices 2
            // and 3.
            assertArrayEquals(new double[] { map[2], map[3] }, xy, EPS);
            assertArrayEquals(new double[] { geo[2], geo[3] }, proj.toGeo(xy[0], xy[1]), EPS);
        }
    }

    @Test
    void zeroIsAtStdLat2OrAtTheOrigin()
    {
        LambertConformalProjection plain = new LambertConformalProjection(10, 30, 60, 2);
        assertArrayEquals(new double[] { 0, 0 }, plain.toMap(10, 60), EPS);
        LambertConformalProjection withOrigin = new LambertConformalProjection(10, 30, 60, 2, 0, 40);
        assertArrayEquals(new double[] { 0, 0 }, withOrigin.toMap(0, 40), EPS);
        assertArrayEquals(new double[] { 0, 40 }, withOrigin.toGeo(0, 0), EPS);
    }

    @Test
    void scaleIsOneOnTheStandardLatitudesAndBelowBetween()
    {
        LambertConformalProjection proj = new LambertConformalProjection(10, 30, 60, 2);
        assertEquals(1, proj.getScale(30), EPS);
        assertEquals(1, proj.getScale(60), EPS);
        // Between two standard latitudes a secant cone shrinks distances, so the scale at 45 must
        // fall below 1.
        assertTrue(proj.getScale(45) < 1);
    }

    @Test
    void nanPairsStayNanWhileOthersConvert()
    {
        LambertConformalProjection proj = new LambertConformalProjection(10, 30, 60, 1);
        // The middle pair has a NaN longitude but a valid latitude. One NaN component must spoil
        // the whole pair without touching its neighbours.
        double[] geo = { 20, 45, Double.NaN, 50, 10, 60 };
        double[] map = new double[6];
        proj.toMap(geo, map, 3);
        assertArrayEquals(proj.toMap(20, 45), new double[] { map[0], map[1] }, EPS);
        assertTrue(Double.isNaN(map[2]) && Double.isNaN(map[3]));
        assertArrayEquals(new double[] { 0, 0 }, new double[] { map[4], map[5] }, EPS);

        // Spoiling only the y of the first map pair checks the reverse direction the same way.
        // Pair three must still come back as (10,60).
        map[1] = Double.NaN;
        double[] back = new double[6];
        proj.toGeo(map, back, 3);
        assertTrue(Double.isNaN(back[0]) && Double.isNaN(back[1]));
        assertArrayEquals(new double[] { 10, 60 }, new double[] { back[4], back[5] }, EPS);
    }

    @Test
    void longitudeAcrossTheAntimeridianWraps()
    {
        LambertConformalProjection proj = new LambertConformalProjection(-170, 30, 60, 1);
        double[] xy = proj.toMap(170, 50);
        // -190 and 170 name the same meridian. With the centre at -170, the point 170 lies 20
        // degrees west across the antimeridian, so x must be negative rather than far east.
        assertArrayEquals(proj.toMap(-190, 50), xy, EPS);
        assertTrue(xy[0] < 0);
    }

    @Test
    void distancesAgreeFromMapAndGeo()
    {
        assertEquals(90, LambertConformalProjection.distanceGeoGeoS2(0, 0, 90, 0), EPS);
        for (LambertConformalProjection proj : PROJECTIONS) {
            double lon = proj.getCenterLon();
            // Two equator points 45 degrees either side of the centre meridian are 90 degrees of
            // arc apart. Both the map-to-geo and the map-to-map distances must therefore match
            // distanceGeoGeoS2's 90.
            double[] p0 = proj.toMap(lon - 45, 0);
            double[] p1 = proj.toMap(lon + 45, 0);
            assertEquals(90, proj.distanceMapGeoS2(p0[0], p0[1], lon + 45, 0), EPS, proj.toString());
            assertEquals(90, proj.distanceMapMapS2(p0[0], p0[1], p1[0], p1[1]), EPS, proj.toString());
        }
    }
}
