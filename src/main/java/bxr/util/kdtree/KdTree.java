/*
 * Builds a two-dimensional k-d tree over an array of points, tagging each point with its position
 * in the input, and answers fixed-radius queries against it. The balanced build picks the median
 * along alternating axes, starting with x, inside a ForkJoinPool. The other build splits on the
 * middle element of each subarray in input order. RadiusSearch walks from root and returns the
 * input indices of the points in range, sorted by squared distance.
 */
package bxr.util.kdtree;

import bxr.util.array.DoubleArrayList;
import bxr.util.array.IntegerArrayList;

import java.util.ArrayList;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveTask;

public class KdTree {
	/**
	 * Stays null when vertices is empty, because both builders return null for an empty range.
	 */
	Node root;
	// Subranges smaller than this are built sequentially instead of as forked tasks.
	private int nodeParMin;
	/**
	 * Axis of the root split; both builders set it to 0 (x), and search starts from it.
	 */
	private int firstIndex;

	public KdTree (double[][] vertices, boolean balanced) {
		int num = vertices.length;

		Node[] nodes = new Node[num];
		for (int k = 0; k < num; k++) {
			nodes[k] = new Node(vertices[k], k);
		}


		// Example: 1000 points on 4 processors give 125, so ranges of 125 or more nodes become
		// forked tasks and smaller ones are built sequentially by getMedianNode.
		nodeParMin = nodes.length / (2 * Runtime.getRuntime().availableProcessors());
		if (nodeParMin <= 0) {
			nodeParMin = 1;
		}
		if (balanced) {
			optimizedInsert(nodes);
		}  else {
			insert(nodes);
		}
	}

	private void optimizedInsert(Node[] nodes) {
		int num = nodes.length;
		ForkJoinPool pool = new ForkJoinPool(Runtime.getRuntime().availableProcessors());
		firstIndex = 0;
		GetMedianNodeTask task = new GetMedianNodeTask(nodes, 0, num, firstIndex);
		// invoke blocks until the whole tree is built, so root is complete before the pool shuts
		// down.
		root = pool.invoke(task);
		pool.shutdown();
	}

	private Node getMedianNode (Node[] nodes, int from, int to, int cIndex) {
		if (to == from) {
			return null;
		}

		if (to - from == 1) {
			return nodes[from];
		}

		partialSort(nodes, from, to, cIndex);
		int medianIndex = (from + to) / 2;
		double medianValue = nodes[medianIndex].coor[cIndex];
		// move to the first node with the median value so equal coordinates go to the right subtree
		while (medianIndex > from && nodes[medianIndex - 1].coor[cIndex] == medianValue) {
			medianIndex--;
		}

		Node medianNode = nodes[medianIndex];

		if (from != medianIndex) {
			// Left covers from..medianIndex and right covers medianIndex+1..to, so the median node
			// itself lands in neither subtree.
			medianNode.left = getMedianNode(nodes, from, medianIndex, nextIndex(cIndex));
			medianNode.left.parent = medianNode;
		}

		if (medianIndex + 1 != to) {
			medianNode.right = getMedianNode(nodes, medianIndex + 1, to, nextIndex(cIndex));
			medianNode.right.parent = medianNode;
		}

		return medianNode;
	}

	private class GetMedianNodeTask extends RecursiveTask<Node> {

		private static final long serialVersionUID = 202101091255L;
		private Node[] nodes;
		private int from;
		private int to;
		private int comparisonIndex;

		private GetMedianNodeTask (Node[] nodes, int from, int to, int cIndex) {
			this.nodes = nodes;
			this.from = from;
			this.to = to;
			this.comparisonIndex = cIndex;
		}

		@Override
		protected Node compute() {
			// Ranges below the threshold, including an empty one, go to the sequential
			// getMedianNode.
			if (to - from >= nodeParMin) {
				if (to - from == 1) {
					return nodes[from];
				}

				partialSort(nodes, from, to, comparisonIndex);
				int medianIndex = getMedianIndex(from, to);
				double medianValue = nodes[medianIndex].coor[comparisonIndex];
				while (medianIndex > from && nodes[medianIndex - 1].coor[comparisonIndex] == medianValue) {
					medianIndex--;
				}

				Node medianNode = nodes[medianIndex];
				GetMedianNodeTask leftTask = null;
				GetMedianNodeTask rightTask = null;
				if (from != medianIndex) {
					leftTask = new GetMedianNodeTask(nodes, from, medianIndex, nextIndex(comparisonIndex));
					// Both halves are forked before either is joined so they can run concurrently;
					// they cover disjoint ranges of the shared array, so their in-place
					// partitioning never overlaps.
					leftTask.fork();
				}

				if (medianIndex + 1 != to) {
					rightTask = new GetMedianNodeTask(nodes, medianIndex + 1, to, nextIndex(comparisonIndex));
					rightTask.fork();
				}

				if (leftTask != null) {
					medianNode.left = leftTask.join();
					medianNode.left.parent = medianNode;
				}

				if (rightTask != null) {
					medianNode.right = rightTask.join();
					medianNode.right.parent = medianNode;
				}

				return medianNode;
			} else {
				return getMedianNode(nodes, from, to, comparisonIndex);
			}

		}

	}



	private void insert(Node[] nodes) {
		int num = nodes.length;
		firstIndex = 0;
		root = getCentralNode(nodes, 0, num, firstIndex);
	}

	private Node getCentralNode (Node[] nodes, int from, int to, int cIndex) {

		if (to == from) {
			return null;
		}

		if (to - from == 1) {
			return nodes[from];
		}

		// The split node is chosen by position, not by value, so balance depends on input order: x
		// values 5, 1, 9 pick x=1, leaving the left empty and 5 and 9 on the right.
		int centralIndex = (from + to) / 2;
		Node centralNode = nodes[centralIndex];
		double centralCoord = nodes[centralIndex].coor[cIndex];
		ArrayList<Node> leftArr = new ArrayList<>();
		ArrayList<Node> rightArr = new ArrayList<>();

		for (int k = from; k < to; k++) {
			if (k != centralIndex) {
				// Coordinates equal to the split value go right, as in the balanced build.
				if (nodes[k].coor[cIndex] < centralCoord) {
					leftArr.add(nodes[k]);
				} else {
					rightArr.add(nodes[k]);
				}
			}
		}

		if (leftArr.size() > 0) {
			// Each level copies its partitions into new arrays, so the caller's nodes array is
			// only read.
			centralNode.left = getCentralNode(leftArr.toArray(new Node[leftArr.size()]), 0, leftArr.size(), nextIndex(cIndex));
			centralNode.left.parent = centralNode;
		}

		if (rightArr.size() > 0) {
			centralNode.right = getCentralNode(rightArr.toArray(new Node[rightArr.size()]), 0, rightArr.size(), nextIndex(cIndex));
			centralNode.right.parent = centralNode;
		}

		return centralNode;
	}

	public RadiusSearch getRadiusSearch (double radius) {
		return new RadiusSearch(radius);
	}

	// alternates between the x (0) and y (1) coordinate
	private static int nextIndex (int index) {
		return 1 - index;
	}

	private static double sqrDist (double[] c1, double[] c2) {
		return sqr(c1[0] - c2[0]) + sqr(c1[1] - c2[1]);
	}

	private static double sqr (double x) {
		return x * x;
	}

	@Override
	public String toString () {
		if (root == null) {
			return "null";
		} else {
			StringBuilder bld = new StringBuilder();
			toString(root, "", bld);
			return bld.toString();
		}
	}

	private static void toString (Node node, String indent, StringBuilder bld) {
		if (node != null) {
			// Each line holds the input index, a tab, two spaces per depth, then (x,y); nodes are
			// listed in preorder with the left subtree first.
			bld.append(node.val).append('\t').append(indent);
			bld.append('(').append(node.coor[0]).append(',').append(node.coor[1]).append(')');
			bld.append('\n');
			indent += "  ";
			toString(node.left, indent, bld);
			toString(node.right, indent, bld);
		}
	}

	public class RadiusSearch {
		private double radius;
		private DoubleArrayList distList;
		private IntegerArrayList valueList;
		private double radiusSqr;

		public RadiusSearch (double radius) {
			this.radius = radius;
			radiusSqr = radius * radius;
			distList = new DoubleArrayList();
			valueList = new IntegerArrayList();
		}

		public IntegerArrayList search (double[] c) {
			distList.clear();
			valueList.clear();
			// The same list objects are cleared and refilled on every call, so an earlier result
			// is overwritten; getSqrDistances gives the matching distances at the same positions.
			if (root != null) recSearch(c, root, firstIndex);
			return valueList;
		}

		public DoubleArrayList getSqrDistances () {
			return distList;
		}

		// Collects nodes within the radius, keeping both lists sorted by squared distance.
		private void recSearch (double[] c, Node cur, int cIndex) {
			int nextIndex = nextIndex(cIndex);

			// Descends first into the side containing c; this node and the far side are visited
			// only if the splitting line is within the radius, since otherwise neither can
			// qualify.
			if (c[cIndex] < cur.coor[cIndex]) {
				if (cur.left != null) recSearch(c, cur.left, nextIndex);
				if (sqr(c[cIndex] - cur.coor[cIndex]) <= radiusSqr) {
					double sqrDist = sqrDist(c, cur.coor);
					if (sqrDist <= radiusSqr) {
						int index = distList.binarySearch(sqrDist);
						// Converts a miss back to its insertion point; both lists get the same
						// index, so value i stays paired with distance i.
						if (index < 0) index = -index - 1;
						distList.insert(index, sqrDist);
						valueList.insert(index, cur.val);
					}

					if (cur.right != null) recSearch(c, cur.right, nextIndex);
				}
			} else {
				if (cur.right != null) recSearch(c, cur.right, nextIndex);
				if (sqr(c[cIndex] - cur.coor[cIndex]) <= radiusSqr) {
					double sqrDist = sqrDist(c, cur.coor);
					if (sqrDist <= radiusSqr) {
						int index = distList.binarySearch(sqrDist);
						if (index < 0) index = -index - 1;
						distList.insert(index, sqrDist);
						valueList.insert(index, cur.val);
					}
					if (cur.left != null) recSearch(c, cur.left, nextIndex);
				}
			}
		}
	}

	// Quickselect: partitions nodes[from, to) so the median position holds its sorted-order element.
	public static void partialSort(Node[] nodes, int from, int to, int cIndex) {
		int medianIndex = getMedianIndex(from, to);
		int left = from;
		int right = to - 1;
		// Each pass swaps the pivot to left, partitions the rest into values below the pivot and
		// values at or above it, and swaps the pivot into place at j. It then keeps only the side
		// that still contains medianIndex.
		while(left < right) {
			// The pivot is re-read on each pass because the previous pass may have moved another
			// node into medianIndex.
			double medianPivot = nodes[medianIndex].coor[cIndex];
			Node h = nodes[left];
			nodes[left] = nodes[medianIndex];
			nodes[medianIndex] = h;

			int i = left + 1;
			int j = right;
			while (i <= j) {
				while (i <= right && nodes[i].coor[cIndex] < medianPivot) i++;
				while (j > left && medianPivot <= nodes[j].coor[cIndex]) j--;
				if (i < j) {
					h = nodes[i];
					nodes[i] = nodes[j];
					nodes[j] = h;
					i++;
					j--;
				}
			}

			h = nodes[left];
			nodes[left] = nodes[j];
			nodes[j] = h;

			if (j < medianIndex) left = i;
			else if (j > medianIndex) right = j - 1;
			else break;
		}
	}

	public static int getMedianIndex(int from, int to) {
		// Rounds down, so an even-sized range takes the upper of the two middle positions: from 0
		// to 4 gives 2.
		return (from + to) / 2;
	}

}
