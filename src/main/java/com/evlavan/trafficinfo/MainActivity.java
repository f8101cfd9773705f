/*
 * Runs the app's main screen: it shows a splash image, then builds four swipeable tabs whose
 * fragments read the static lists and preferences kept here. A handler message 100 ms after
 * creation loads the road.txt asset into the city lists, restores favorites from preferences, sets
 * up the pager, and starts a background download. That download parses two XML feeds in order: the
 * static section feed builds express_list, then the speed feed fills in congestion, speed and time
 * for each section by position. When parsing finishes it sends a "highwayUpdate" broadcast; saving
 * favorites writes them back to preferences and sends "favoriteUpdate".
 */
package com.evlavan.trafficinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MainActivity extends FragmentActivity  {

	/**
	 * Message codes for guiHandler: PRE_LOADING starts all initialization, and its handling
	 * schedules START_LOADING one second later to hide the splash image.
	 */
	private static final int START_LOADING 		= 101;	
	private static final int PRE_LOADING 		= 102;

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
    // 광고를 표시할 AdView
    private AdView mAdView;
    
    /**
     * pref and edit are static so the static SaveFavorite can reach them; both stay null until the
     * PRE_LOADING message has been handled, so favorites can only be saved after that.
     */
    String PREFS_KEY = "com.evlavan.trafficinfo";
    public static SharedPreferences pref;
	public static SharedPreferences.Editor edit;
	
	static final String FAVORITE = "favorite";

	/**
	 * Set in onCreate; SaveFavorite uses it to send its broadcast, since a static method has no
	 * context of its own.
	 */
	static MainActivity mActivity;
	private static Handler guiHandler = null;

	static ArrayList<ExpressWayInfo> express_list;	// 서버에서 가져온 모든 도로 데이터를 저장하는 리스트(고속도로 리스트)
	static ArrayList<RoadInfo> cityInfolist;		// 지역 도로 모두를 저장하는 리스트(시/군 도로 리스트)
	static ArrayList<String> city_list;				// 시 정보를 저장하는 리스트
	static ArrayList<RoadInfo> favorlist;			// 즐겨찾기 정보를 저장하는 리스트
	
	static String urlSpeed	  = "http://www.roadplus.co.kr/flash/data/mapA01new.xml";
	static String urlSection  = "http://www.roadplus.co.kr/flash/data/mapA01staticNew.xml";

	/**
	 * Compares by si through the default-locale Collator, so Korean city names sort in locale
	 * collation order rather than by raw character codes.
	 */
	public static final Comparator<RoadInfo> myComparator = new Comparator<RoadInfo>() {
	    private final Collator   collator = Collator.getInstance();

	    @Override
	    public int compare(RoadInfo object1, RoadInfo object2) {
	        return collator.compare(object1.si, object2.si);
	    }
	};

	/**
	 * Restored from the "City" preference in preStart, with 1 when nothing was saved.
	 */
	static int CityIdx;		// 즐겨찾는 시의 인덱스값을 저장하는 변수
	
	// XML 속성 인덱스
	static int Section1Index = 1;   
	/**
	 * Attribute positions inside each XML element's NamedNodeMap: the Section and Distance indexes
	 * are read from the static section feed, the Jam, Speed, Time and Additional indexes from the
	 * speed feed, so they rely on the order in which the parser exposes attributes.
	 */
	static int Section2Index = 2;
	static int DistanceIndex = 4;
	static int JamIndex = 1;
	static int SpeedIndex = 2;
	static int TimeIndex = 3;
	static int AdditionalIndex = 8;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

        mAdView = (AdView) findViewById(R.id.adView);

        // Request an ad
        mAdView.loadAd(new AdRequest.Builder()
                .build());
		
		// Assigned before the handler is built so that static helpers such as SaveFavorite have an
		// instance to broadcast from.
		mActivity = this;
		
		// 핸들러 정의(일종의 타이머)
		guiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case START_LOADING:
					// 로딩 뷰를 안보이게..
					ImageView img = (ImageView) findViewById(R.id.splash);
					img.setVisibility(View.GONE);
					break;
					
				case PRE_LOADING:
					// Preferences are opened here, before preStart, because preStart reads CityIdx
					// and the favorites string from pref.
					pref = getSharedPreferences(PREFS_KEY,0);
					edit = pref.edit();

					preStart();
					// Must follow preStart, which creates express_list; getTrafficData clears that
					// list before starting the background task.
					getTrafficData();
					// 핸들러에 START_LOADING이라는 메시지를 1초 후에 전달한다.
					guiHandler.sendEmptyMessageDelayed(START_LOADING, 1000);
					
					break;
				}
				super.handleMessage(msg);
			}
		};
		// 핸들러에 PRE_LOADING이라는 메시지를 0.1초 후에 전달한다.
		guiHandler.sendEmptyMessageDelayed(PRE_LOADING, 100);

	}
	/**
	 * Rebuilds the shared lists from scratch, so repeated calls replace earlier contents rather
	 * than adding to them.
	 */
	void preStart()
	{
		// 기본적인 초기화란 것은 여기서 처리한다. 도로 리스트들 초기화 등...
		cityInfolist = new ArrayList<RoadInfo>(); // 시군 데이터
		favorlist = new ArrayList<RoadInfo>(); // 즐겨찾기
		city_list  = new ArrayList<String>() ; // 시 정보
		express_list = new ArrayList<ExpressWayInfo>();
		
		// road.txt 파일 읽기..
        InputStream       is = null;

        try {
        		is = getAssets().open("road.txt");
        } catch (IOException e1) {
			e1.printStackTrace();
		}
        
        // 버퍼 리더를 활용하여 데이터 읽기..
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        try {
	        // Each line must hold at least three comma-separated fields, si, adminLocal and
	        // roadName; for example "A,B,C" gives si "A", adminLocal "B" and roadName "C".
	        for (String strLine; (strLine = reader.readLine()) != null;) {
	        		String[] arrWord = strLine.split(",");
	        		RoadInfo r = new RoadInfo();
	        		
	        		r.si = arrWord[0];
	        		// One entry per line, so a si shared by several roads appears several times in
	        		// city_list.
	        		city_list.add(r.si);   // si/do 는 city_list 에 담는다
		        
	        		r.adminLocal = arrWord[1];
	        		r.roadName = arrWord[2];
		        
	        		cityInfolist.add(r);
	        } // reader roop
	        is.close();
	        reader.close();
        } catch (IOException e1) {
        		e1.printStackTrace();
        }

        
        CityIdx = pref.getInt("City", 1);
        
		// 즐겨찾기 리스트 초기화 및 생성
		String[] sep = null;
		// Favorites are stored as "%si;admin;road%si;admin;road"; splitting on % puts an empty
		// element first, which is why the loop starts at 1, e.g. "%A;B;C" splits into "" and
		// "A;B;C" and yields one favorite.
		sep = pref.getString(FAVORITE, "").split("%");
		favorlist.clear();
		for(int i=1;i<sep.length;i++){
			String[] sep1 = sep[i].split(";");
			RoadInfo r = new RoadInfo();
			r.si = sep1[0];
			r.adminLocal = sep1[1];
			r.roadName = sep1[2];
			favorlist.add(r);
		}
		// Kept sorted by si with myComparator, the same order used when the list is written back.
		Collections.sort(favorlist, myComparator);
		
		// 모든 UI 생성이 끝나면 여기서 처리한다(마지막쯤..)
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);
        // With four pages this keeps three off-screen pages alive, so every tab's fragment stays
        // in memory alongside the no-op destroyItem.
        pager.setOffscreenPageLimit(adapter.getCount() - 1);

        // Converts 4 dp to pixels for the current screen density.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setViewPager(pager);

        tabs.setIndicatorColor(0xFFF4842D);
        tabs.setTextColor(Color.WHITE);
        tabs.setDividerColor(Color.WHITE);
        tabs.setBackgroundResource(R.drawable.gradient_h);
        
        // All three callbacks are empty; the listener reacts to nothing.
        tabs.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageSelected(int position) {
				
			}

		});
	}
	
	/**
	 * Pauses ad loading while the activity is in the background.
	 */
	@Override 
    public void onPause() { 
        if (mAdView != null) { 
        	mAdView.pause(); 
        } 
        super.onPause(); 
    } 
	
	@Override 
    public void onResume() { 
        super.onResume(); 
        if (mAdView != null) { 
        	mAdView.resume(); 
        } 
    } 
 	
	/**
	 * Releases the ad view before the activity itself is destroyed.
	 */
	@Override 
	protected void onDestroy() { 
        if (mAdView != null) { 
        	mAdView.destroy(); 
        } 
		super.onDestroy(); 
	} 
	
    /**
     * Maps tab positions to fragments; getCount comes from TITLES, so only positions 0 to 3 are
     * requested.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

    	private final String[] TITLES = { "고속도로", "최단경로", "도시도로", "즐겨찾기" };
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
        	Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = HighwayList.newInstance();
				break;
			case 1:
				fragment = ResultActivity.newInstance();
				break;
			case 2:
				fragment = CityList.newInstance();
				break;
			case 3:
				fragment = FavorRoadList.newInstance();
				break;
			case 4:
				fragment = ImageActivity.newInstance();
				break;
			}
			return fragment;
        }

		/**
		 * Left empty so the superclass never detaches or removes the page fragment; with the
		 * offscreen limit every tab keeps its state.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 프래그먼트를 파괴하지 않고 유지한다
		}

    }   
    /**
     * Serializes favorlist into the same format preStart parses, e.g. two entries give
     * "%A;B;C%D;E;F"; a field containing % or ; would split into extra parts when read back.
     */
    public static void SaveFavorite() {
		String saveData = "";
		for(int i=0;i<favorlist.size();i++)
		{
			RoadInfo info = favorlist.get(i);
			String roaddata = info.si + ";" + info.adminLocal + ";" + info.roadName;
			saveData += "%" + roaddata;
		}

		edit.putString(FAVORITE, saveData);
		// commit writes synchronously, so the stored string is up to date before listeners react
		// to the broadcast below.
		edit.commit();

		// Receivers registered for "favoriteUpdate" reload the favorites after each save.
		Intent i = new Intent("favoriteUpdate");
		mActivity.sendBroadcast(i);
    }

    /////////////////////////////////////////////////////////////////////////////
 	// 시작구간 파싱 시작 (고정정보)
 	/////////////////////////////////////////////////////////////////////////////
 	private void ParseSection() {
 		// DocumentBuilderFactory 생성 

 		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
 		// 외부 엔티티/DOCTYPE 처리 차단
 		try {
 			// Rejects any DOCTYPE in the downloaded XML; if the parser does not support the
 			// feature, the error is printed and parsing continues without it.
 			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
 		} catch (ParserConfigurationException e) {
 			e.printStackTrace();
 		}
 		dbf.setExpandEntityReferences(false);
 		DocumentBuilder db = null; 
 		try {
 			db= dbf.newDocumentBuilder();
 			} catch (ParserConfigurationException e) {
 			e.printStackTrace();
 			} 
 		
 		Document doc = null;
 		try {
 			// Downloads and parses the section feed directly from urlSection; on any failure
 			// ServerError shows a dialog and express_list stays empty, which makes the background
 			// task skip ParseSpeed.
 			doc = db.parse(urlSection);
 			if (doc == null)
 				return;
 			} catch (Exception e) {
 				ServerError(this);
 				e.printStackTrace();
 				return;
 			}

 		doc.getDocumentElement().normalize();
 		// 먼저 trafficData 항목을 읽어옵니다 
 		NodeList nodeList = doc.getElementsByTagName("trafficData");
 		// Only the first trafficData element is read; each of its element children describes one
 		// highway.
 		NodeList highwayNodeList = nodeList.item(0).getChildNodes();
 		// 고속도로 정보 읽어오기
 		
 		for (int i=0; i<highwayNodeList.getLength(); i++)
 		{
 			Node node = highwayNodeList.item(i);
 			if (node.getNodeType() == Node.ELEMENT_NODE) 
 			{
 				// The highway name is taken from the element's first attribute.
 				Node attrName = node.getAttributes().item(0);
 				String highwayName = attrName.getNodeValue();
 				
 				String[] highwayDirection = new String[2];
 				// Children 1 and 3 are taken as the two direction elements, with the text nodes
 				// between elements at positions 0 and 2; each direction label is cut to five
 				// characters, e.g. a seven-character label keeps its first five.
 				if(node.getChildNodes().item(1).getAttributes().item(0).getNodeValue().length()> 5) {
 					// 길이를 5글자로 제한함.
 					highwayDirection[0] = node.getChildNodes().item(1).getAttributes().item(0).getNodeValue().substring(0,5);

 				}
 				else {
 					highwayDirection[0] = node.getChildNodes().item(1).getAttributes().item(0).getNodeValue();
 				}

 				if(node.getChildNodes().item(3).getAttributes().item(0).getNodeValue().length()> 5) { 
 					highwayDirection[1] = node.getChildNodes().item(3).getAttributes().item(0).getNodeValue().substring(0,5);

 				} else {
 								highwayDirection[1] = node.getChildNodes().item(3).getAttributes().item(0).getNodeValue();
 				}

 				String tempNum = node.getNodeName();
 				// The element name itself encodes the highway number; see Convert.
 				int highwayNumber = Convert(tempNum);
 				
 				ExpressWayInfo highway = new ExpressWayInfo(highwayName, highwayDirection, highwayNumber);

 				NodeList directionNode = node.getChildNodes(); 
				
 				NodeList sectionList = directionNode.item(1).getChildNodes();
 				NodeList sectionList2 = directionNode.item(3).getChildNodes();

 				for (int k=0; k < sectionList.getLength(); k++)
 				{
 					Node temp = sectionList.item(k);

 					if (temp.getNodeType() == Node.ELEMENT_NODE) 
 					{
 						NamedNodeMap attrCol = temp.getAttributes();

 						String name1 = attrCol.item(Section1Index).getNodeValue();
 						
 						// Names that occur on more than one highway get a region suffix, but only
 						// on highways 20 and 35, so interchanges with the same name stay distinct.
 						if(name1.equals("장수나들목") && highwayNumber == 20){
 							name1 = "장수나들목"+"(전북)";
 						}
 						if(name1.equals("광주나들목") && highwayNumber == 35){
 							name1 = "광주나들목"+"(경기)";
 						}
 						
 						String name2 = attrCol.item(Section2Index).getNodeValue();
 						
 						if(name2.equals("장수나들목") && highwayNumber == 20){
 							name2 = "장수나들목"+"(전북)";
 						}
 						if(name2.equals("광주나들목") && highwayNumber == 35){
 							name2 = "광주나들목"+"(경기)";
 						}
 						
 						double distance = 0;
 						
 						// An empty distance attribute leaves the distance at 0 instead of failing
 						// to parse.
 						if(!"".equals(attrCol.item(DistanceIndex).getNodeValue())) distance = Double.parseDouble(attrCol.item(DistanceIndex).getNodeValue());

 						SectionInfo section = new SectionInfo(highwayNumber, name1, name2, distance);
 						
 						// Only first-direction sections add to expressDistance; the second loop
 						// below does not.
 						highway.expressDistance += distance;
 						highway.AddToSectionList1(section);
 					}
 				}
 				// Same handling for the second direction, stored with AddToSectionList2.
 				for (int k=0; k < sectionList2.getLength(); k++)
				{
					Node temp = sectionList2.item(k);

					if (temp.getNodeType() == Node.ELEMENT_NODE) 
					{
						NamedNodeMap attrCol = temp.getAttributes();

						String name1 = attrCol.item(Section1Index).getNodeValue();
						String name2 = attrCol.item(Section2Index).getNodeValue();
						
						double distance = 0;

						if(!"".equals(attrCol.item(DistanceIndex).getNodeValue())) distance = Double.parseDouble(attrCol.item(DistanceIndex).getNodeValue());

						if(name1.equals("장수나들목") && highwayNumber == 20){
							name1 = "장수나들목"+"(전북)";
						}
						if(name1.equals("광주나들목") && highwayNumber == 35){
							name1 = "광주나들목"+"(경기)";
						}
						if(name2.equals("장수나들목") && highwayNumber == 20){
							name2 = "장수나들목"+"(전북)";
						}
						if(name2.equals("광주나들목") && highwayNumber == 35){
							name2 = "광주나들목"+"(경기)";
						}
						
						SectionInfo section = new SectionInfo(highwayNumber, name1, name2, distance);
						
						highway.AddToSectionList2(section);
					}
				}
 				express_list.add(highway);

 			}
 		}

 	}

 	/////////////////////////////////////////////////////////////////////////////
 	// 교통정보 파싱 시작 (가변정보)
 	/////////////////////////////////////////////////////////////////////////////
 	private void ParseSpeed() {
 			// DocumentBuilderFactory 생성
 			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
 			// 외부 엔티티/DOCTYPE 처리 차단
 			try {
 				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
 			} catch (ParserConfigurationException e) {
 				e.printStackTrace();
 			}
 			dbf.setExpandEntityReferences(false);
 			DocumentBuilder db = null;
 		try {
 				db= dbf.newDocumentBuilder();
 			} catch (ParserConfigurationException e) { 
 				e.printStackTrace();
 			}
 		Document dom = null;
 		try 
 		{
 			dom = db.parse(urlSpeed);  
 			if (dom == null)
 				return;
 			} catch (Exception e) {
 				ServerError(this);
 				e.printStackTrace();
 				return;
 			}

 		dom.getDocumentElement().normalize();
 		// 먼저 trafficData 항목을 읽어옵니다
 		NodeList nodeList = dom.getElementsByTagName("trafficData");
 		NodeList highwayNodeList = nodeList.item(0).getChildNodes(); 
 		
 		// 속도항목 읽어오기
 		int horder = -1;
 		for (int i=0; i<highwayNodeList.getLength(); i++)
 		{
 			Node node = highwayNodeList.item(i);
 			if (node.getNodeType() == Node.ELEMENT_NODE) 
 			{
 				int sorder = -1;
 				horder++;
 	 			NodeList directionNode = node.getChildNodes(); 
 	 			NodeList sectionList = directionNode.item(1).getChildNodes();
 	 			NodeList sectionList2 = directionNode.item(3).getChildNodes();
 	 			for (int j=0; j < sectionList.getLength(); j++)
 	 			{
 	 				Node temp = sectionList.item(j);
 	 				if (temp.getNodeType() == Node.ELEMENT_NODE) 
 	 				{
  	 					sorder++;
  	 					NamedNodeMap attrCol = temp.getAttributes();
 	 					String jam = attrCol.item(JamIndex).getNodeValue();
 	 					
   	 					double speed = 0;
   	 					long time = 0;
   	 					// Any parse failure ends with speed 0, and time stays 0 when its own parse
   	 					// failed or was never reached, which sends it to the fallback estimate
   	 					// below.
   	 					try{
   	 							if(!"".equals(attrCol.item(SpeedIndex).getNodeValue())) speed = Double.parseDouble(attrCol.item(SpeedIndex).getNodeValue());
   	 							if(!"".equals(attrCol.item(TimeIndex).getNodeValue())) time = Long.parseLong(attrCol.item(TimeIndex).getNodeValue());
   	 						} catch(Exception e){
   	 							speed = 0;
   	 						}
 	 					String additional = attrCol.item(AdditionalIndex).getNodeValue();

 	 					express_list.get(horder).sectionList1.get(sorder).jam = jam;
 	 					express_list.get(horder).sectionList1.get(sorder).speed = speed;
 	 					if(time == 0){
 	 						// Without a reported time, the time is estimated from distance at 90
 	 						// per hour scaled by 3600, e.g. a distance of 4.5 gives 4.5 × 3600 /
 	 						// 90 = 180.
 	 						time = (long) (express_list.get(horder).sectionList1.get(sorder).distance*3600/90);
 	 					}
 	 					express_list.get(horder).sectionList1.get(sorder).time = time;
 	 					// Direction-one times add up into expressTotalTime1, including estimated
 	 					// ones.
 	 					express_list.get(horder).expressTotalTime1 += time;
 	 					express_list.get(horder).sectionList1.get(sorder).additionalInfo = additional;

 	 				}
 	 			}
 	 			// Resets the section counter so the second direction's sections are matched from
 	 			// index 0.
 	 			sorder = -1;
 	 			for (int j=0; j < sectionList2.getLength(); j++)
 	 			{
 	 				Node temp = sectionList2.item(j);
 	 				if (temp.getNodeType() == Node.ELEMENT_NODE) 
 	 				{
 	 					sorder++;
 	 					NamedNodeMap attrCol = temp.getAttributes();
 	 					String jam = attrCol.item(JamIndex).getNodeValue();
 	 					
 	 					double speed = 0;
 	 					long time = 0;
 	 						try{
 	 							if(!"".equals(attrCol.item(SpeedIndex).getNodeValue())) speed = Double.parseDouble(attrCol.item(SpeedIndex).getNodeValue());
 	 							if(!"".equals(attrCol.item(TimeIndex).getNodeValue())) time = Long.parseLong(attrCol.item(TimeIndex).getNodeValue());
 	 						} catch(Exception e){
 	 							speed = 0;
 	 						}
 	 					String additional = attrCol.item(AdditionalIndex).getNodeValue();

 	 					express_list.get(horder).sectionList2.get(sorder).jam = jam;
 	 					express_list.get(horder).sectionList2.get(sorder).speed = speed;
 	 					if(time == 0){
 	 						time = (long) (express_list.get(horder).sectionList2.get(sorder).distance*3600/90);
 	 					}
 	 					express_list.get(horder).sectionList2.get(sorder).time = time;
 	 					// Direction-two times add up separately into expressTotalTime2.
 	 					express_list.get(horder).expressTotalTime2 += time;
 	 					express_list.get(horder).sectionList2.get(sorder).additionalInfo = additional;

 	 				}
 	 			}
 	 		}
 	 	}

		// Sent from the background thread once both feeds are parsed; also sent if ParseSpeed
		// finished with no highways matched.
		Intent i = new Intent("highwayUpdate");
		sendBroadcast(i);
 	 }

    /**
     * Runs on the main thread through the handler; when offline it shows a dialog and leaves
     * express_list as it was.
     */
    public void getTrafficData() {
        if(!isOnline(this)) {
            ShowNetworkError(this);
        } else {
            // Cleared first because ParseSection appends highways and ParseSpeed indexes them by
            // position from 0.
            express_list.clear();
			MyAsyncTask task = new MyAsyncTask();

			task.execute();
        }
    }
    
    /**
     * Does the network parsing off the main thread; the section feed must finish first because
     * ParseSpeed writes into the sections it created.
     */
    class MyAsyncTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		@Override
		protected Void doInBackground(Void... params) {

			ParseSection();
			// The speed feed is parsed only when the section feed produced at least one highway,
			// since ParseSpeed has nothing to match otherwise.
			if(!express_list.isEmpty())
				ParseSpeed();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
    	
    }
    
    ////////////////////////////////////////////////////////////////////////////
 	// func : convert roadNumber to int for sorting and etc..
 	////////////////////////////////////////////////////////////////////////////
 	static int Convert(String idString)
 		{
 		// Removes every "H0" and then every "H", then drops the last character and parses the
 		// rest, e.g. "H0155" becomes "155", then "15", giving 15; what remains must be digits or
 		// empty, and empty gives 0.
 		String temp = idString.replace("H0", "");
 		temp = temp.replace("H", "");
 		temp = temp.substring(0,temp.length()-1);
 		int id = 0;
 		if(!temp.isEmpty()) id = Integer.parseInt(temp);
 		return id;
 		}
	
 	/**
 	 * Builds the dialog directly, so it must be called on the UI thread with an activity context,
 	 * as getTrafficData is.
 	 */
 	public static void ShowNetworkError(Context context) {

 		// 다이얼로그에 메시지와 버튼 1개 설정
 		new AlertDialog.Builder(context)
 		            .setMessage("어플을 사용하시려면 인터넷 연결이 되어야 합니다. Wi-fi나 3G Data 상태를 확인하세요.") 
 		            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
 		    public void onClick(DialogInterface dialog, int whichButton) { }
 		                    }).show();
 	}

 	/**
 	 * Called from the background parse, so it posts the dialog to the UI thread; context must be
 	 * an Activity, and pressing the button finishes that activity.
 	 */
 	public static void ServerError(final Context context) {
 		((Activity) context).runOnUiThread(new Runnable(){ @Override
 	 			public void run() { 
 	 			// 다이얼로그에 메시지와 버튼 1개 설정
 	 			new AlertDialog.Builder(context)
 	 			            .setMessage("네트워크에 오류가 있어서 해당 정보를 가져올수 없습니다.잠시후에 다시 시도하세요")
 	 			            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
 	 			    @Override
 	 				public void onClick(DialogInterface dialog, int whichButton) {
 	 			    	((Activity) context).finish();
 	 			    } }).show();
 	 			}
 	 		});
 	 	}
 	
	// 네트워크 상태 체크
 	private static boolean isOnline(Context context) { 
 		try {
 			// Connected or connecting on Wi-Fi or mobile data counts as online; if getNetworkInfo
 			// returns null for a type, the resulting NullPointerException is caught and the method
 			// reports offline.
 			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
 			// 두개의 네트워크 상태를 체크하여 둘중 하나라도 연결이 되어있다면 연결 되있는 것으로 판단
 			// wi-fi
 			State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
 		 	if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) { 
 				return true;
 		 	} 
 			// mobile 3G Data Network
 			State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); 
 			if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) { 
 		        return true; 
 			} 
 		} catch (NullPointerException e) {
 			return false;
		}
 		return false;
 	}

}
