/*
 * Data for one directed highway section from section1 to section2, with its distance, travel time,
 * speed, congestion code and extra text. Each constructor sets only some of the fields and leaves
 * the rest at the defaults below.
 */
package com.evlavan.trafficinfo;

public class SectionInfo
{
	public int hNumber = 0;
	public double distance = 0;
	public String section1 = "";
	public String section2 = "";
	
	public boolean isNamsan = false;

	public String additionalInfo = "";
	public String jam = "G";  //G는 성공, Y는 주의, R은 위험
	public long time = 0;
	public double speed = 0;
	
	/**
	 * Sets jam to empty, while the other constructors keep the G default, so sections built this
	 * way show gray.
	 */
	public SectionInfo()
	{
		distance = 0;
		jam = "";
	}
	public SectionInfo(int _hNumber, String name1, String name2, double _distance)
	{
		hNumber = _hNumber;
		section1 = name1;
		section2 = name2;
		distance = _distance;
	}
	
	public  SectionInfo(String name1, String name2, long _time)
	{
		section1 = name1;
		section2 = name2;
		time = _time;
		
	}
	
	public  SectionInfo(String name1, String name2, long _time, double _speed)
	{
		section1 = name1;
		section2 = name2;
		time = _time;
		speed = _speed;	
	}
	
	public  SectionInfo(String name1, String name2, boolean _isNamsan, double _speed)
	{
		section1 = name1;
		section2 = name2;
		isNamsan = _isNamsan;
		speed = _speed;	
	}
}
