/*
 * Computes cubic Bezier control points for a closed curve through the given points. The input
 * points are stored as anchors in one array, and the point between each pair of anchors is derived
 * from neighbouring anchors. The filled array is returned in order.
 */
package com.miravel;

import android.graphics.Point;

import java.util.ArrayList;

public class Bezier {

	
	/**
	 * Mirrors b through a, scaled by acoef percent; for a=10, b=20, acoef=50 this gives 10 -
	 * 500/100.0 = 5.
	 */
	private static int symmetric(int a, int b, int acoef) {
		return (int)(a - (int)((b-a) * acoef) / 100.0);
	}

	private static int midpoint(int a, int b) {
		return (int)((a+b) / 2.0);
	}
	
	/**
	 * Averages the midpoint toward prev with the midpoint toward the mirror of next, so the handle
	 * follows the line from prev to next.
	 */
	private static Point controlPoint(Point point, Point prev, Point next, int aCoeff) {
		Point lExit = new Point();
		lExit.x = midpoint(
				  midpoint(point.x, prev.x),
				  midpoint(symmetric(point.x, next.x, aCoeff), 
                                  point.x));
		lExit.y = midpoint(
				  midpoint(point.y, prev.y),
				  midpoint(symmetric(point.y, next.y, aCoeff),
                                  point.y));
		return lExit;
	}
	
	private static void placeControlPoints(Point[] points, Point[] controls, int aCoeff) {
		int ii = points.length * 3;
		try {
			for (int i = 1; (i <= points.length - 1); i++) {
				// Anchor i sits at 3i, with its previous neighbour at xx-2 and its next at xx+4;
				// the controls go at xx and xx+2.
				int xx = i*3 - 1;
				try {
					controls[xx] = controlPoint(controls[xx+1], controls[xx-2], controls[xx+4], aCoeff);
					controls[xx+2] = controlPoint(controls[xx+1], controls[xx+4], controls[xx-2], aCoeff);
                }
				catch (Exception e) {
					e.printStackTrace();
                }
            }
			if (controls[0] == controls[ii]) {
			    controls[1] = controlPoint(controls[0], controls[3], controls[ii-3], aCoeff); 
			    controls[ii-1] = controlPoint(controls[ii], controls[ii-3], controls[3], aCoeff);
            }
			else {
				controls[1] = controls[0];
				controls[ii-1] = controls[ii];
            }
        }
        catch (Exception e) {
			e.printStackTrace();
        }
    }
	
	public static ArrayList<Point> getBezierControlPoints(ArrayList<Point> aList, int aCoeff) {
		ArrayList<Point> lExit = new ArrayList<Point>();
		
		Point[] lStPoints = new Point[aList.size()];
		// Each point fills one slot of three, and an extra slot repeats the first point to close
		// the curve.
		Point[] lControlPoints = new Point[aList.size()*3 + 1];  
		 
	    for (int i = 0; i < aList.size(); i++) {
		    lStPoints[i] = aList.get(i);
		    lControlPoints[(i)*3] = aList.get(i);
        }
	    lControlPoints[aList.size()*3] = lStPoints[0];
	    
		placeControlPoints(lStPoints, lControlPoints, aCoeff);
		
		for (int i = 0; i < lControlPoints.length; i++)
		    lExit.add(lControlPoints[i]);
		
		return lExit;
    }
}
