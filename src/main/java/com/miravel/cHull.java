/*
 * Geometry helpers over screen points and map squares. getcHull builds a convex hull recursively:
 * the first and last input points split the set, and each side is refined around the point
 * farthest from the current edge, appending vertices to one shared path in order. getTerritories
 * and getSquareTerritories group items into clusters by flood fill and use up the input list as
 * they go.
 */
package com.miravel;

import android.graphics.Point;

import com.miravel.entities.MapSquare;

import java.util.ArrayList;

public class cHull {

	/*
	  	A Java implementation of the Divide and Conquer algorithm
	  	to return the convex hull of a set of given points
	  	@returns ArrayList having the output sequence of points
	  	computing the Convex Hull of the input set of points
	*/


	public static int distance(Point p1, Point p2, Point p3){

	  int x1 = p1.x , x2 = p2.x, x3 = p3.x;
	  int y1 = p1.y, y2 = p2.y, y3 = p3.y;

	  int Cross = 0;

	  // Cross product of p1→p2 and p1→p3, twice the signed triangle area. For example,
	  // (0,0),(1,0),(0,1) gives 1, so a positive value is a counterclockwise turn in a y-up frame
	  // and 0 means the points are collinear.
	  Cross = ( ( x1 * y2 ) + ( x3 * y1 ) + ( x2 * y3 ) ) - ( ( x3 * y2 ) + ( x2 * y1 ) + ( x1 * y3 ) );

	  return Cross;
	}


	//	Divide&Conquer Implementation

	public static ArrayList<Point> getcHull(ArrayList<Point> array){

		int size = array.size();

		if(size < 2) return null;

		Point l = array.get(0) , r = array.get(size-1);

		ArrayList<Point> path = new ArrayList<Point>();

		path.add(l);

		// The path receives l, then the hull points on the positive side of l→r, then r, then
		// those on the positive side of r→l.
		getcHull(array,l,r,path);

		path.add(r);

		getcHull(array,r,l,path);

		return path;
	}

	public static void getcHull(ArrayList<Point> points,Point l,Point r,ArrayList<Point> path){

		int size = points.size();
		if(size < 3) return;

		int max=0,tmp;

		Point p=null;

		for(Point pt : points){
		  // Endpoints are skipped by reference. An equal point held in another object gives a
		  // cross of 0, so it is never chosen.
		  if(pt == l || pt == r) continue;
		  tmp = distance(l,r,pt);
		  if(tmp>max){
		      max = tmp;
		      p = pt;
		  }
		}

		// no point lies beyond the segment l-r on this side
		if(p == null) return;

		ArrayList<Point> left = new ArrayList<Point>(), right = new ArrayList<Point>();

		left.add(l);

		right.add(p);

		for(Point pt : points){
		  // Points strictly beyond l→p feed the first sub-problem and points beyond p→r feed the
		  // second; points beyond neither are dropped from both.
		  if(distance(l,p,pt) > 0) left.add(pt);
		  else if(distance(p,r,pt) > 0) right.add(pt);
		}

		left.add(p) ; right.add(r);


		getcHull(left,l,p,path);

		path.add(p);

		getcHull(right,p,r,path);
	}
	
	  
	private static ArrayList<Point> getNeightbours(Point aMasterPoint,ArrayList<Point> aPoints,int aDistance){
		ArrayList<Point>lExit=new ArrayList<Point>();
		
		// Walking from the end lets matches be removed without skipping unvisited indices. Each
		// match leaves aPoints, so it joins only one territory.
		for (int i=aPoints.size()-1;i>=0;i--){
			int lX=aMasterPoint.x-aPoints.get(i).x;
			int lY=aMasterPoint.y-aPoints.get(i).y;
			double lDist=Math.sqrt((lX*lX)+(lY*lY));
			if (lDist<=aDistance) {
				lExit.add(new Point(aPoints.get(i).x,aPoints.get(i).y));
				aPoints.remove(i);
			}
		}
		
		return lExit;
	}
	
	//Getting all territories
	public static ArrayList<ArrayList<Point>> getTerritories(ArrayList<Point> aPoints,int aDistance){
		ArrayList<ArrayList<Point>> lExit=new ArrayList<ArrayList<Point>>();
		// Example with distance 3: (0,0),(3,0),(6,0),(20,0) gives [(3,0),(6,0),(0,0)], then
		// [(20,0)]. This works because the inner loop rereads lTer.size() and also expands points
		// appended during the loop.
		while(aPoints.size()>0){
			Point lStartPoint=new Point(aPoints.get(0).x,aPoints.get(0).y);
			aPoints.remove(0);
			ArrayList<Point> lTer=getNeightbours(lStartPoint,aPoints,aDistance);
			if (lTer.size()>0){
				//Adding neightbours to this territory too
				for (int i=0;i<lTer.size();i++){
					Point lCurrPoint=new Point(lTer.get(i).x,lTer.get(i).y);
					ArrayList<Point> lCurrTer=getNeightbours(lCurrPoint,aPoints,aDistance);
					if (lCurrTer.size()>0){
						//Adding points
						for (int z=0;z<lCurrTer.size();z++){
							Point lNewPoint=new Point(lCurrTer.get(z).x,lCurrTer.get(z).y);
							lTer.add(lNewPoint);
						}
					}
				}
			}
			// The seed goes last, so an isolated point forms a one-element territory.
			lTer.add(lStartPoint);
			lExit.add(lTer);
		}
		
		return lExit;
	}
	
	public static ArrayList<ArrayList<MapSquare>> getSquareTerritories(ArrayList<MapSquare> lTerritorySquares){
		ArrayList<ArrayList<MapSquare>> lExit=new ArrayList<ArrayList<MapSquare>>();
		// Same flood fill as getTerritories, with IsNeightbours deciding adjacency instead of
		// distance.
		while(lTerritorySquares.size()>0){
			MapSquare lStartSquare=new MapSquare(lTerritorySquares.get(0));
			lTerritorySquares.remove(0);
			ArrayList<MapSquare> lTer=getNeightbours(lStartSquare,lTerritorySquares);
			if(lTer.size()>0){
				for (int i=0;i<lTer.size();i++){
					MapSquare lCurrSquare=new MapSquare(lTer.get(i));
					ArrayList<MapSquare> lCurrTer= getNeightbours(lCurrSquare,lTerritorySquares);
					if (lCurrTer.size()>0) {
						for (int z=0;z<lCurrTer.size();z++){
							MapSquare lNewSquare=new MapSquare(lCurrTer.get(z));
							lTer.add(lNewSquare);
						}
					}
				}
			}
			lTer.add(lStartSquare);
			lExit.add(lTer);
		}
		return lExit;
	}
	
	private static ArrayList<MapSquare> getNeightbours(MapSquare aMasterSquare , ArrayList<MapSquare> lTerritorySquares) {
			ArrayList<MapSquare> lExit=new ArrayList<MapSquare>();
			for (int i=lTerritorySquares.size()-1;i>=0;i--){
				if (aMasterSquare.IsNeightbours(lTerritorySquares.get(i))){
					lExit.add(new MapSquare(lTerritorySquares.get(i)));
					lTerritorySquares.remove(i);
				}
			}
			return lExit;
		}
	
	
}
