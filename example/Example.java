/*
 * Runs each public job of the utility library once and prints the results. First it does a radius
 * search over six points in a balanced and an unbalanced kd-tree. Then it converts packed lon/lat
 * pairs to map coordinates and back with a Lambert conformal projection, without and with an
 * origin. It ends with the single-pair, scale and distance calls. Each search reads its squared
 * distances from the same search object right after search, so the found indices and distances
 * line up by position.
 */
import bxr.util.array.DoubleArrayList;
import bxr.util.array.IntegerArrayList;
import bxr.util.kdtree.KdTree;
import bxr.util.projection.LambertConformalProjection;

import java.util.Arrays;

/**
 * Shows each public job of bxr-util once. Run after the build:
 * java -cp target/classes example/Example.java
 */
public class Example {

    public static void main (String[] args) {
        double[][] points = { { 0, 0 }, { 1, 0 }, { 0, 2 }, { 3, 3 }, { -1, -1 }, { 2, 1 } };
        for (boolean balanced : new boolean[] { true, false }) {
            KdTree tree = new KdTree(points, balanced);
            System.out.println((balanced ? "balanced" : "unbalanced") + " tree:");
            System.out.print(tree);
            // With radius 2, matches are points whose squared distance is at most 4. From
            // (0.5,0.5), points 0 and 1 (0.5 each) and points 2 and 5 (2.5 each) qualify, while
            // (-1,-1) at 4.5 and (3,3) at 12.5 do not.
            KdTree.RadiusSearch search = tree.getRadiusSearch(2);
            IntegerArrayList found = search.search(new double[] { 0.5, 0.5 });
            DoubleArrayList sqrDistances = search.getSqrDistances();
            for (int k = 0; k < found.size(); k++) {
                System.out.println("  within 2 of (0.5,0.5): point " + found.get(k) + ", squared distance " + sqrDistances.get(k));
            }
        }

        LambertConformalProjection plain = new LambertConformalProjection(10, 30, 60, 1);
        LambertConformalProjection withOrigin = new LambertConformalProjection(10, 30, 60, 1, 0, 40);
        // Three lon, lat pairs are packed flat, so the count passed below is geo.length / 2 = 3
        // pairs rather than the array length. In the plain projection the pair (10,60) maps to
        // (0,0).
        double[] geo = { 10, 60, 20, 45, -5, 50 };
        for (LambertConformalProjection proj : new LambertConformalProjection[] { plain, withOrigin }) {
            double[] map = new double[geo.length];
            double[] back = new double[geo.length];
            proj.toMap(geo, map, geo.length / 2);
            proj.toGeo(map, back, geo.length / 2);
            System.out.println(proj + (proj.hasOrigin() ? " with origin (0,40)" : ""));
            System.out.println("  toMap " + Arrays.toString(geo) + " = " + Arrays.toString(map));
            System.out.println("  toGeo of that = " + Arrays.toString(back));
        }
        double[] xy = plain.toMap(20, 45);
        System.out.println("toMap(20,45) = " + Arrays.toString(xy) + ", toGeo back = " + Arrays.toString(plain.toGeo(xy[0], xy[1])));
        System.out.println("scale at 45 = " + plain.getScale(45));
        // distanceGeoGeoS2 returns degrees of arc. The map-based call starts from xy, the map
        // image of (20,45), so both printed distances should agree.
        System.out.println("distance (10,60)-(20,45) in degrees = " + LambertConformalProjection.distanceGeoGeoS2(10, 60, 20, 45)
                + ", from map = " + plain.distanceMapGeoS2(xy[0], xy[1], 10, 60));
    }
}
