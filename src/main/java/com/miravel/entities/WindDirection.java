/*
 * Eight compass points in clockwise order from north, one per 45-degree sector.
 */
package com.miravel.entities;

public enum WindDirection
{
	WD_NORTH,WD_NORTHEAST,WD_EAST,WD_SOUTHEAST,WD_SOUTH,WD_SOUTHWEST,WD_WEST,WD_NORTHWEST
}
