/*
 * Represents a four-cornered shape by four android.graphics.Point corners with getters and
 * setters. getPoints returns the corners in a fixed order, top-left, top-right, bottom-left,
 * bottom-right, and getArrayPoints flattens those lists over many MapSquare objects.
 */
package com.miravel.entities;

import android.graphics.Point;

import java.util.ArrayList;

public class Square
{
	private Point mTopLeft;
	public void setTopLeft(Point mTopLeft) { this.mTopLeft = mTopLeft; }
	public Point getTopLeft() { return this.mTopLeft; }
	private Point mTopRight;
	public void setTopRight(Point mTopRight) { this.mTopRight = mTopRight; }
	public Point getTopRight() { return this.mTopRight; }
	private Point mBottomLeft;
	public void setBottomLeft(Point mBottomLeft) { this.mBottomLeft = mBottomLeft; }
	public Point getBottomLeft() { return this.mBottomLeft; }
	private Point mBottomRight;
	public void setBottomRight(Point mBottomRight) { this.mBottomRight = mBottomRight; }
	public Point getBottomRight() { return this.mBottomRight; }
	
	/**
	 * Each corner starts as a new Point at (0,0), so a default-built square has no null corners.
	 */
	public Square()
	{
		this.mTopLeft = new Point();
		this.mTopRight = new Point();
		this.mBottomLeft = new Point();
		this.mBottomRight = new Point();
	}
	
	public Square(Point aTopLeft,Point aTopRight,Point aBottomLeft,Point aBottomRight)
	{
		this.mTopLeft = aTopLeft;
		this.mTopRight =  aTopRight;
		this.mBottomLeft =  aBottomLeft;
		this.mBottomRight = aBottomRight;
	}
	
	/**
	 * Copies the corner references, not the Points, so the copy and the source share the same
	 * Point objects and changing one's coordinates changes the other's.
	 */
	public Square(Square aSquare)
	{
		this.mTopLeft = aSquare.getTopLeft();
		this.mTopRight = aSquare.getTopRight();
		this.mBottomLeft = aSquare.getBottomLeft();
		this.mBottomRight = aSquare.getBottomRight();
	}
	
	public ArrayList<Point> getPoints()
	{
		ArrayList<Point> lPoints = new ArrayList<Point>();
		lPoints.add(mTopLeft);
		lPoints.add(mTopRight);
		lPoints.add(mBottomLeft);
		lPoints.add(mBottomRight);
		return lPoints;
	}
	
	/**
	 * The result holds four points per square in getPoints order, duplicates included; two squares
	 * give eight points.
	 */
	public static ArrayList<Point> getArrayPoints(ArrayList<MapSquare> aSquares)
	{
		ArrayList<Point> lPoints = new ArrayList<Point>();
		for(int i=0;i<aSquares.size();i++)
		{
			ArrayList<Point> lEdges = aSquares.get(i).getPoints();
			for(int z=0;z<lEdges.size();z++)
			{
				lPoints.add(lEdges.get(z));
			}
		}
		return lPoints;
	}
	
}
