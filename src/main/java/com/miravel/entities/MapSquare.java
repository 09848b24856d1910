/*
 * Extends Square with an integer value and groups squares by it. getListsByValue sorts a list with
 * the private bubble sort and splits it into runs of equal value, while AreNeightbours counts two
 * squares as neighbours only when they share a corner and carry the same value.
 */
package com.miravel.entities;

import android.graphics.Point;

import java.util.ArrayList;

public class MapSquare extends Square
{
	private int mValue;
	public void setValue(int aValue) { mValue = aValue; }
	public int getValue() { return mValue; }
	
	public MapSquare() {}
	
	public MapSquare(Square aSquare,int aValue)
	{
			super(aSquare);
			mValue = aValue;
	}
	
	public MapSquare(MapSquare aSquare)
	{
		super(aSquare);
		mValue = aSquare.getValue();
	}
	
	/**
	 * Sorts the caller's list in place, since lList is that same list object; an empty list gives
	 * an empty result. Example: values [3,1,3] sort to [1,3,3] and give [[1],[3,3]].
	 */
	public static ArrayList<ArrayList<MapSquare>> getListsByValue(ArrayList<MapSquare> aList)
	{
		ArrayList<ArrayList<MapSquare>> lExit = new ArrayList<ArrayList<MapSquare>>();
		if (aList.size()>0)
		{
			ArrayList<MapSquare> lList = aList;
			bubbleSortByValue(lList);
			int lCurrentValue = 0;
			ArrayList<MapSquare> lDummyList = null;
			for(int i=0;i<lList.size();i++)
			{
				// The null test starts the first group even when the first value equals the
				// starting lCurrentValue of 0.
				if (lCurrentValue != lList.get(i).getValue() || lDummyList == null)
				{
					if (lDummyList != null) lExit.add(lDummyList);
					lDummyList = new ArrayList<MapSquare>();
					lCurrentValue = lList.get(i).getValue();
				}
				lDummyList.add(lList.get(i));
			}
			if (lDummyList != null) lExit.add(lDummyList);
		}
		return lExit;
	}
	
	/**
	 * Sorts ascending; the strict comparison keeps equal values in their original order.
	 */
	private static void bubbleSortByValue(ArrayList<MapSquare> aSquares)
	{
		int n = aSquares.size();
		   for(int pass=1; pass < n; pass++){
			   for(int i=0;i<n-pass;i++){
				if(aSquares.get(i).getValue() > aSquares.get(i+1).getValue())
				{
					MapSquare temp0 = aSquares.get(i);
					aSquares.set(i, aSquares.get(i+1));
					aSquares.set(i+1,temp0);
			    }         
			 }
		 }
	}
	
	public static Boolean AreNeightbours(MapSquare aSquare1, MapSquare aSquare2)
	{
		Boolean exit = false;
		int counter = 0;
		ArrayList<Point> aPoints = aSquare1.getPoints();
		ArrayList<Point> bPoints = aSquare2.getPoints();
		for(int i=0;i<aPoints.size();i++)
		{
			for(int z=0;z<bPoints.size();z++)
			{
				// Coordinates are ints, so a distance under 1 means identical corners; the first
				// match ends both loops by pushing i and z to their limits.
				if (Math.sqrt((aPoints.get(i).x - bPoints.get(z).x) * (aPoints.get(i).x - bPoints.get(z).x) + (aPoints.get(i).y - bPoints.get(z).y) * (aPoints.get(i).y - bPoints.get(z).y)) < 1) counter++;
				if (counter > 0)
				{
					i = aPoints.size();
					z = bPoints.size();
					if (aSquare1.getValue() == aSquare2.getValue()) exit = true;
				}
			}
		}
		return exit;
	}
	
	public Boolean IsNeightbours(MapSquare aSquare2)
	{
		return AreNeightbours(this,aSquare2);
	}

}
