/*
 * Tests KdTree in both balanced and unbalanced form. Radius searches are checked against a
 * brute-force scan over the same points. toString is compared with exact expected text for a
 * four-point tree. An empty point array appears in both tests: its search finds nothing and its
 * text is null.
 */
package bxr.util.kdtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bxr.util.array.DoubleArrayList;
import bxr.util.array.IntegerArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class KdTreeTest {

	@Test
	void radiusSearchFindsWhatBruteForceFinds () {
		// Coordinates on a small grid, so many points share an x, a y or both.
		Random rnd = new Random(7);
		double[][] points = new double[60][];
		for (int k = 0; k < points.length; k++) {
			points[k] = new double[] { rnd.nextInt(6), rnd.nextInt(6) };
		}
		double radius = 2;
		for (boolean balanced : new boolean[] { true, false }) {
			// An empty tree must return an empty result for any centre.
			assertEquals(0, new KdTree(new double[0][], balanced).getRadiusSearch(radius).search(new double[] { 0, 0 }).size());
			// One search object for all centres: each search must replace the previous results.
			KdTree.RadiusSearch search = new KdTree(points, balanced).getRadiusSearch(radius);
			// The centres include a grid point, a corner, an off-grid point and the far corner.
			// (-3,2) lies at least 3 from every grid point, so it must match nothing.
			for (double[] c : new double[][] { { 2, 3 }, { 0, 0 }, { 4.5, 1.2 }, { 5, 5 }, { -3, 2 } }) {
				IntegerArrayList found = search.search(c);
				DoubleArrayList dists = search.getSqrDistances();

				List<Integer> expected = new ArrayList<>();
				for (int k = 0; k < points.length; k++) {
					// The comparison is inclusive against radius² = 4, so a point exactly 2 away,
					// such as (2,5) from (2,3), must be found.
					if (sqrDist(points[k], c) <= radius * radius) {
						expected.add(k);
					}
				}
				List<Integer> actual = new ArrayList<>();
				assertEquals(found.size(), dists.size());
				for (int k = 0; k < found.size(); k++) {
					actual.add(found.get(k));
					// Each squared distance must equal sqrDist exactly, and the next check
					// requires the list to be non-decreasing.
					assertEquals(sqrDist(points[found.get(k)], c), dists.get(k));
					if (k > 0) {
						assertTrue(dists.get(k - 1) <= dists.get(k));
					}
				}
				// Sorting by index makes the comparison ignore the distance order that the search
				// returns.
				Collections.sort(actual);
				assertEquals(expected, actual, "balanced=" + balanced);
			}
		}
	}

	@Test
	void toStringShowsTheTreeShape () {
		double[][] points = { { 3, 0 }, { 1, 5 }, { 2, 1 }, { 0, 2 } };
		// Each line is the point index, a tab, two spaces per depth, then the coordinates. Both
		// forms share the root (2,1) and differ only in how the other three points nest below it.
		assertEquals("2\t(2.0,1.0)\n"
				+ "1\t  (1.0,5.0)\n"
				+ "3\t    (0.0,2.0)\n"
				+ "0\t  (3.0,0.0)\n", new KdTree(points, true).toString());
		assertEquals("2\t(2.0,1.0)\n"
				+ "3\t  (0.0,2.0)\n"
				+ "1\t    (1.0,5.0)\n"
				+ "0\t  (3.0,0.0)\n", new KdTree(points, false).toString());
		assertEquals("null", new KdTree(new double[0][], true).toString());
		assertEquals("null", new KdTree(new double[0][], false).toString());
	}

	private static double sqrDist (double[] a, double[] b) {
		return (a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]);
	}
}
