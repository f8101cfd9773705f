/*
 * Shows the traffic sections of one road, taken from the static expressWayInfo, which must be set
 * before this activity starts. Rows come from m_list, which StationAdapter renders. Creation,
 * refresh and a "highwayUpdate" broadcast each run MyAsyncTask. For non-highway roads its
 * background step re-parses a text traffic page into sectionList1 and sectionList2, and
 * onPostExecute copies the direction chosen by toggleDirection into m_list. The title buttons flip
 * the direction or close the screen, and the star button adds the road to or removes it from
 * MainActivity.favorlist, matched by road name, and saves the list.
 */
package com.evlavan.trafficinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

public class SectionList  extends Activity {
    Context mContext;
    
    StationAdapter m_adapter;
    ListView list;
    /**
     * Backing list for m_adapter, passed to it by reference, so clearing or filling this list and
     * then calling notifyDataSetChanged is how the rows change.
     */
    ArrayList<SectionInfo> m_list=new ArrayList<SectionInfo>();
    /**
     * Static and read at once in onCreate, so it must be assigned before the activity starts;
     * mReceiver may replace it with a fresh object after a highway update.
     */
    public static ExpressWayInfo expressWayInfo;
    /**
     * Road name from the intent extra, used by mReceiver to find the matching entry in
     * MainActivity.express_list.
     */
    String expressName;
    /**
     * true selects sectionList2 and expressDirection[1]; false selects sectionList1 and
     * expressDirection[0]. It starts true, so the first display shows sectionList2.
     */
    boolean toggleDirection=true;
    /**
     * Mirrors whether favorlist holds an entry whose roadName equals the road shown; it drives the
     * star image.
     */
    boolean favorite=false;
    Button favoriteBtn,refreshBtn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.sectionlist);
    
        mContext=this;
        // 커스텀 타이틀 영역
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.customtitle);
              
        TextView tv_title = (TextView) findViewById(R.id.Ctitle);
        tv_title.setText(expressWayInfo.expressName);

        Button btnR = (Button)findViewById(R.id.Rtitle);
        btnR.setVisibility(View.VISIBLE);

        findViewById(R.id.Rtitle).setOnClickListener(new OnClickListener() 
        {public void onClick(View v) {
        	// The flag flips before the list is refilled. From the initial true, the first tap
        	// gives false, which shows sectionList1 and labels the button expressDirection[0], the
        	// direction now on screen.
        	toggleDirection=!toggleDirection;
        	m_list.clear();
        	if(!toggleDirection)
        	{
        		((TextView)findViewById(R.id.Rtitle)).setText(expressWayInfo.expressDirection[0]);
        		for(SectionInfo t : expressWayInfo.sectionList1)
        		m_list.add(t);
        	}else{
        		((TextView)findViewById(R.id.Rtitle)).setText(expressWayInfo.expressDirection[1]);
        		for(SectionInfo t : expressWayInfo.sectionList2)
            	m_list.add(t);
        	}
        	m_adapter.notifyDataSetChanged();

        }});     
        Button btnL = (Button)findViewById(R.id.Ltitle);
        btnL.setVisibility(View.VISIBLE);

        findViewById(R.id.Ltitle).setOnClickListener(new OnClickListener() 
        {public void onClick(View v) {
        	finish(); 
        }});     
 
        
        expressName=getIntent().getStringExtra("expressName");
        
    
        // The adapter and the activity share m_list, so no new adapter is needed when the data
        // changes.
        m_adapter = new StationAdapter(SectionList.this, R.layout.sectionrow,m_list);

        list = (ListView)findViewById(R.id.list);
        list.setAdapter(m_adapter);
        
        list.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// An empty additionalInfo opens no dialog. getView only shows the info marker when
				// the text is longer than one character, so one-character text opens a dialog with
				// no marker.
				String text= m_list.get(position).additionalInfo;
				if(text.length()>0)
				{
					
					new AlertDialog.Builder(SectionList.this)
							.setMessage(text)
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									
								}
							}).show();

				}
			}});
        
        
        // Linear scan by roadName; the first match is enough to set the star.
        for(int i=0;i<MainActivity.favorlist.size();i++)
        {
        	RoadInfo info=MainActivity.favorlist.get(i);
        	if( info.roadName.equals(expressWayInfo.expressName))
        	{
        		favorite=true;
        		break;
        	}
        }
        favoriteBtn=(Button)findViewById(R.id.favoriteBtn);
        if(favorite)
        	favoriteBtn.setBackgroundResource(R.drawable.favorite_star_checked);
        else
        	favoriteBtn.setBackgroundResource(R.drawable.favorite_star_unchecked);
        
        favoriteBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
	        	// Both branches only ask for confirmation; favorite and favorlist change only in
	        	// the "예" handlers.
	        	if(favorite)
	        	{
	    			
	    			new AlertDialog.Builder(mContext)
 							.setMessage("즐겨찾기에 등록된 "+SectionList.expressWayInfo.expressName+"을  즐겨찾기에서 삭제 하시겠습니까?")
	    					.setPositiveButton("예", new DialogInterface.OnClickListener() {
	    							public void onClick(DialogInterface dialog, int whichButton) {
	    								 // Removes only the first entry with the same name, then
	    								 // stops, so the index shift after remove does not matter;
	    								 // SaveFavorite persists the shortened list.
	    								 for (int i=0; i<MainActivity.favorlist.size(); i++) {
	    									 RoadInfo r=MainActivity.favorlist.get(i);
	    							         if(r.roadName.equals(SectionList.expressWayInfo.expressName)){
	    							        	 MainActivity.favorlist.remove(i);
	    							        	 MainActivity.SaveFavorite();
	    							        	 favorite=false;
	    							        	 favoriteBtn.setBackgroundResource(R.drawable.favorite_star_unchecked);
	    							        	 break;
	    							         }
	    								 }
	    								}
	    						})
	    						.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
	    				            public void onClick(DialogInterface dialog, int whichButton) {

	    				            }
	    				        }).show();
	        	}else
	        	{
	    			
	    			new AlertDialog.Builder(mContext)
 							.setMessage(SectionList.expressWayInfo.expressName+"을  즐겨찾기에 추가 하시겠습니까?")
	    					.setPositiveButton("예", new DialogInterface.OnClickListener() {
	    							public void onClick(DialogInterface dialog, int whichButton) {
	    						        RoadInfo r=new RoadInfo();
	    						        // An si of "0" is copied as is; any other value is
	    						        // replaced by MainActivity.CityIdx as a string.
	    						        if (SectionList.expressWayInfo.si.equals("0")) r.si = SectionList.expressWayInfo.si;
	    								else r.si = String.valueOf(MainActivity.CityIdx);
	    								r.adminLocal=SectionList.expressWayInfo.adminLocal;
	    								r.roadName=SectionList.expressWayInfo.expressName;

	    						        // Duplicate check by roadName: if the road is already
	    						        // present, nothing is added or saved and the star is left
	    						        // unchanged.
	    						        boolean exist=false;
	    						        for(RoadInfo o : MainActivity.favorlist)
	    						        {
	    						        	if (o.roadName.equals(r.roadName))
	    			                        {
	    						        		exist=true;
	    						        		break;
	    						        	}
	    						        }
	    						        if(!exist)
	    						        {
	    									MainActivity.favorlist.add(r);
	    									// The list is kept sorted with myComparator before it
	    									// is saved.
	    									Collections.sort(MainActivity.favorlist, MainActivity.myComparator);
	    									MainActivity.SaveFavorite();
	    								 	favorite=true;
	    			        				favoriteBtn.setBackgroundResource(R.drawable.favorite_star_checked);
	    			                	}
	    								
	    					}
	    						})
	    						.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
	    				            public void onClick(DialogInterface dialog, int whichButton) {

	    				            }
	    				        }).show();
	        	}
				
			}
        	
        });
        
        refreshBtn=(Button)findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// One AlphaAnimation from 0 to 1 over 5000 ms is shared by both buttons.
				AlphaAnimation fade_in_ani=new AlphaAnimation(0,1);
				fade_in_ani.setDuration(5000);
				refreshBtn.setAnimation(fade_in_ani);
				favoriteBtn.setAnimation(fade_in_ani);
				
				// Rows are cleared right away so old data is not shown while the new data loads.
				m_list.clear();
        		m_adapter.notifyDataSetChanged();
				// Highways are not parsed here: getTrafficData is asked to reload, and the
				// "highwayUpdate" broadcast then starts MyAsyncTask through mReceiver.
				if(expressWayInfo.highway)
				{
					MainActivity.mActivity.getTrafficData();
				}else
				{
					MyAsyncTask task =new MyAsyncTask();
			        task.execute();
				}
			}
		});
        
        // Initial load. For a highway the background step does nothing, so this only copies the
        // existing section lists into m_list.
        MyAsyncTask task =new MyAsyncTask();
        task.execute();
        
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("highwayUpdate");
        registerReceiver(mReceiver,intentFilter);
    }
    
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {              
    		if (intent.getAction().equals("highwayUpdate")==true)
    		{
    			// Matching is by name because the update may have built new ExpressWayInfo
    			// objects. With no match, expressWayInfo keeps its old value and no task runs.
    			for(ExpressWayInfo o : MainActivity.express_list)
    			{
    				if(o.expressName.equals(expressName))
    				{
    					expressWayInfo=o;
    					MyAsyncTask task =new MyAsyncTask();
    			        task.execute();
    			        break;
    				}
    			}
    		}
    	}
    };
    
    
    @Override
    public void onDestroy() 
    {
         super.onDestroy();
     	
         unregisterReceiver(mReceiver);
    }
    
    /**
     * Renders one SectionInfo per row, reading items, which is the same list as m_list.
     */
    public class StationAdapter extends ArrayAdapter<SectionInfo> {
        private ArrayList<SectionInfo> items;
        
        public StationAdapter(Context context, int textViewResourceId, ArrayList<SectionInfo> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Reuses a recycled row view when the ListView supplies one, and inflates
                // sectionrow only otherwise.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.sectionrow, null);
                }
                SectionInfo p = items.get(position);
                if (p != null) {
                		TextView state = (TextView) v.findViewById(R.id.state);
                		TextView sectionName = (TextView) v.findViewById(R.id.sectionName);
                		TextView speed = (TextView) v.findViewById(R.id.speed);
                		TextView time = (TextView) v.findViewById(R.id.time);
                		TextView distance= (TextView) v.findViewById(R.id.distance);
                		final TextView info= (TextView) v.findViewById(R.id.info);
                		sectionName.setText(p.section1+" => "+p.section2);
                		// A speed of zero or below shows "정보없음"; ParseForRoad stores 0 when the
                		// page has no speed.
                		if(p.speed>0)
                			speed.setText("시속 : "+p.speed+"Km/h");
                		else
                			speed.setText("정보없음");
                		if(p.distance>0)
                		distance.setText("거리 : "+p.distance+"Km");
                		else
                			distance.setText("");
                		// Time is shown three ways: blank for isNamsan rows; for Seoul as minutes
                		// when at least 1; otherwise as seconds, where a value of 60 or more is
                		// divided by 60 and shown in minutes, and 45 shows as "45초".
                		if(p.isNamsan)
                		{
                			time.setText("");
                		}else if("서울".equals(expressWayInfo.si))
                		{
                			if(p.time>=1)
                			time.setText("시간 : "+p.time+"분");
                			else
                				time.setText("");
                		}else{
	                		if(p.time/60>=1)
	    	            		time.setText("시간 : "+p.time/60+"분");
	                		else if (p.time>0)
	                			time.setText("시간 : "+p.time+"초");
	                		else
	                			time.setText("");
                		}

	                	
	                	
                		// Jam codes G, Y and R give green, yellow and red. Any other value,
                		// including the "Gray" that ParseForRoad sets, falls to gray.
                		if(p.jam.compareTo("G")==0)
	            		{
                			state.setBackgroundColor(Color.GREEN);
                			speed.setTextColor(Color.GREEN);
                			time.setTextColor(Color.GREEN);
	            		}
	            		else if(p.jam.compareTo("Y")==0)
	            		{
	            			state.setBackgroundColor(Color.YELLOW);
	            			speed.setTextColor(Color.YELLOW);
	            			time.setTextColor(Color.YELLOW);
	            		}
	            		else if(p.jam.compareTo("R")==0)
	            		{
	            			state.setBackgroundColor(Color.RED);
	            			speed.setTextColor(Color.RED);
	            			time.setTextColor(Color.RED);
	            		}
	            		else
	            		{
	            			state.setBackgroundColor(Color.GRAY);
	            			speed.setTextColor(Color.GRAY);
	            			time.setTextColor(Color.GRAY);
	            		}
                		// Marker shown only for text longer than one character; INVISIBLE keeps
                		// the row layout the same size.
                		if(p.additionalInfo.length()>1)
                			info.setVisibility(View.VISIBLE);
                		else
                			info.setVisibility(View.INVISIBLE);
                }
                return v;
        }

      }
    /**
     * Loads sections and then refreshes the list, showing a progress dialog from onPreExecute
     * until onPostExecute dismisses it.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, Void> 
    {
        private ProgressDialog dialog=null;
        @Override
        protected Void doInBackground(Void... params) {
            // BackGrond Task    
        	if(!expressWayInfo.highway)//일반도로
        	{
        		expressWayInfo.sectionList1.clear();
            	expressWayInfo.sectionList2.clear();
        		ParseForRoad(expressWayInfo.adminLocal,expressWayInfo.expressName);
        	}

        	dialog.dismiss();
        	return null;
        }
        @Override
        protected void onPreExecute() {
            // 데이터를 가져오는 작업중에 동그란 로딩바를 보여준다
            dialog = new ProgressDialog(mContext);
            dialog.setMessage("교통 정보를 가져 옵니다.");
            dialog.setIndeterminate(true);
            dialog.show();
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Void result) {
        	// Copies the currently selected direction without flipping toggleDirection, so a
        	// reload keeps the user's direction.
        	m_list.clear();
        	if(!toggleDirection)
        	{
        		for(SectionInfo t : expressWayInfo.sectionList1)
        		m_list.add(t);
        	}else{
        		for(SectionInfo t : expressWayInfo.sectionList2)
        		m_list.add(t);
        	}
        	// The title is set again because ParseForRoad may have replaced expressDirection.
        	if(!toggleDirection)
        	{
        		((TextView)findViewById(R.id.Rtitle)).setText(expressWayInfo.expressDirection[0]);
         		
        	}else{
        		((TextView)findViewById(R.id.Rtitle)).setText(expressWayInfo.expressDirection[1]);
        	}
        	m_adapter.notifyDataSetChanged();
            dialog.dismiss();
            super.onPostExecute(result);
        }
        
    }
    public void ParseForRoad(String adminLocal,String name)
	{
		String nameE=null;
		try {
			// UTF-8 is always available in Java, so the catch does not run in practice. If it did,
			// nameE would stay null and be joined into the URL as "null".
			nameE=URLEncoder.encode(name,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			
			String url = "http://m.utis.go.kr/text/traffic.do?adminLocal=" + adminLocal + "&type=000" + "&roadName=" + nameE + "&client=deskTop" + "&bookmarkValue=&pg=0&language=ko&setMode=false&speed=100";
			
			String data=CHttpUtil.DownloadHtml(this,url);
			// With no first marker nothing is parsed, and the section lists stay empty after the
			// clearing in doInBackground.
			int indexNamsan=data.indexOf("<td width=\"50%\"");
			//영업소<------>영업소
			if(indexNamsan>=0)
			{
				// Offset of the second marker from the first. The search starts 4 characters past
				// the first marker and 4 is added back. With markers at 100 and 300,
				// substring(104) finds it at 196, giving 200, so the first block is characters 100
				// to 299.
				int index2Namsan=data.substring(indexNamsan+4).indexOf("<td width=\"50%\"")+4;
				expressWayInfo.expressDirection=new String[2];
				expressWayInfo.expressDirection[0]="하행방향";
				expressWayInfo.expressDirection[1]="상행방향";
				
				String subData = data.substring(indexNamsan,indexNamsan+index2Namsan);
				// Each entry start becomes ☆ before the split. sep[0] is the text before the first
				// entry, and the last piece is skipped because each section needs the next entry's
				// name as its end. Five pieces give three sections: A→B, B→C, C→D.
				subData=subData.replace("<dt style=\"word-break:break-all;\"><a>", "☆");
				String[] sep =subData.split("☆");
				for(int i=1;i<sep.length-1;i++)
				{
					// sep2[0], the text before the first tag, is the point name.
					String[] sep2=sep[i].split("<");
					if(sep2.length>=2)
					{
						String sectionStr=sep2[0];
						String speedStr="";
						String jamStr=null;
						for(int k=0;k<sep2.length;k++)
						{
							// The speed text is what follows the first '>' in the piece holding
							// "km/h". jamStr keeps the last piece that names an arrow icon.
							if(sep2[k].contains("km/h"))
								speedStr=sep2[k].split(">")[1];
							if(sep2[k].contains("ico_arrow"))
								jamStr=sep2[k];
						}
						String sectionStr1=sep[i+1].split("<")[0];
						SectionInfo info;
						
						// A numeric speed is parsed and "정보없음" becomes 0. Any other entry is
						// skipped and adds no section.
						if(speedStr.contains("km/h"))
							info=new SectionInfo(sectionStr,sectionStr1,true,Double.parseDouble(speedStr.replace("km/h", "").trim()));
						else if(speedStr.contains("정보없음"))
							info=new SectionInfo(sectionStr,sectionStr1,true,0);
						else
							continue;
						
						if(jamStr.contains("ico_arrow_gdown.gif"))
							info.jam="G";
						else
							if(jamStr.contains("ico_arrow_ydown.gif"))
								info.jam="Y";
							else
								if(jamStr.contains("ico_arrow_rdown.gif"))
								info.jam="R";
								else
								info.jam="Gray";
						// Down-direction sections are appended in page order.
						expressWayInfo.AddToSectionList1(info);
					}
				}
				// The second block runs from the second marker to the end of the page.
				subData = data.substring(indexNamsan+index2Namsan);
				subData=subData.replace("<dt style=\"word-break:break-all;\"><a>", "☆");
				sep =subData.split("☆");
				for(int i=1;i<sep.length-1;i++)
				{
					String[] sep2=sep[i].split("<");
					if(sep2.length>=2)
					{
						String sectionStr=sep2[0];
						String speedStr="";
						String jamStr=null;
						for(int k=0;k<sep2.length;k++)
						{
							if(sep2[k].contains("km/h"))
								speedStr=sep2[k].split(">")[1];
							if(sep2[k].contains("ico_arrow"))
								jamStr=sep2[k];
						}
						String sectionStr1=sep[i+1].split("<")[0];
						SectionInfo info;
						if(speedStr.contains("km/h"))
							info=new SectionInfo(sectionStr1,sectionStr,true,Double.parseDouble(speedStr.replace("km/h", "").trim()));
						else if(speedStr.contains("정보없음"))
							info=new SectionInfo(sectionStr1,sectionStr,true,0);
						else
							continue;
						// This direction uses the up-arrow icons for the same G, Y and R codes.
						if(jamStr.contains("ico_arrow_gup.gif"))
							info.jam="G";
						else
							if(jamStr.contains("ico_arrow_yup.gif"))
								info.jam="Y";
							else
								if(jamStr.contains("ico_arrow_rup.gif"))
								info.jam="R";
								else
								info.jam="Gray";
						expressWayInfo.insertSectionList2(0,info);
					}
				}
			}
		}
}
