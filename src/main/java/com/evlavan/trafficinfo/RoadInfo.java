/*
 * Plain data holder with three public string fields and an empty constructor.
 */
package com.evlavan.trafficinfo;

public class RoadInfo
{
	public String si;
	public String adminLocal;//세부주소
	public String roadName;

	public RoadInfo()
	{
		
	}
}
