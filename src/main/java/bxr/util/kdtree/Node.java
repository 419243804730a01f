/*
 * One tree point: its coordinates, input index, and parent and child links.
 */
package bxr.util.kdtree;

class Node {
	double coor[];
	int val;
	Node parent;
	Node left;
	Node right;

	public Node(double[] coor, int val) {
		this.coor = coor;
		this.val = val;
	}
}
