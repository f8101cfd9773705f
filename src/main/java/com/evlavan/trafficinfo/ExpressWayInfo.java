/*
 * Holds one road, in one of two forms. A highway has a number, two direction names, a distance, a
 * travel time for each direction and a list of sections for each direction. A city road has
 * highway set to false and is identified by adminLocal and si.
 */
package com.evlavan.trafficinfo;

import java.util.ArrayList;

public class ExpressWayInfo {
	public String expressName;
	public String[] expressDirection = new String[2];
	public int expressNumber;
	public double expressDistance = 0;
	public long expressTotalTime1 = 0;  //구간 처리 계산용으로 현재의 계산 총 시간을 들고 있는다.
	public long expressTotalTime2 = 0;	//역방향 시간
	public ArrayList<SectionInfo> sectionList1 = new ArrayList<SectionInfo>();
	public ArrayList<SectionInfo> sectionList2 = new ArrayList<SectionInfo>();
	public boolean highway = true;
	
	public String adminLocal="";	//시/도 이름
	public String si="0";
	
	public ExpressWayInfo() {
		expressName = "";
		expressDirection[0] = "";
		expressDirection[1] = "";
		expressNumber = 0;
	}
	
	/**
	 * Keeps the caller's array object itself, so later changes to that array show up here.
	 */
	public ExpressWayInfo(String name, String[] direction, int number) {
		expressName = name;
		expressDirection = direction;
		expressNumber = number;
	}
	
	/**
	 * City-road constructor; it blanks both direction names and sets the number to 0, so the
	 * direction entries are never null.
	 */
	public ExpressWayInfo(String roadName, String adminLocal, String si) {
		expressName = roadName;
		this.adminLocal = adminLocal;
		this.si = si;
		expressDirection[0] = "";
		expressDirection[1] = "";
		expressNumber = 0;
	}
	
	public void AddToSectionList1(SectionInfo section) {
		sectionList1.add(section);
	}
	public void AddToSectionList2(SectionInfo section) {
		sectionList2.add(section);
	}

	/**
	 * Inserts at index order and shifts later sections along; order must lie between 0 and the
	 * current size, or add throws IndexOutOfBoundsException.
	 */
	public void insertSectionList2(int order, SectionInfo section) {
		sectionList2.add(order, section);
	}
	
}
