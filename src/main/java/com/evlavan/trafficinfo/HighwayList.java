/*
 * Lists the expressway entries held in MainActivity.express_list, showing each road's number, name
 * and two directional travel times colored by average speed, plus a favorite marker. Tapping a row
 * stores the chosen entry in SectionList.expressWayInfo and opens SectionList. Tapping the marker
 * frame asks whether to add the road to, or remove it from, MainActivity.favorlist, and then saves
 * that list. A receiver registered in onCreateView listens for "favoriteUpdate" and
 * "highwayUpdate" and redraws the rows; onDestroy unregisters it.
 */
package com.evlavan.trafficinfo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class HighwayList extends Fragment {
	public static HighwayList newInstance() {
        HighwayList f = new HighwayList();
     
        return f;
    }
    ListView list;
	StationAdapter m_adapter;

	
	/**
	 * Both actions are handled the same way: notifyDataSetChanged rebinds every visible row from
	 * the shared list, then scrollBy(0,1) moves the list by one pixel.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("favoriteUpdate")) {
            	m_adapter.notifyDataSetChanged();
				list.scrollBy(0,1);
            } else 
            if (intent.getAction().equals("highwayUpdate")) {
            	m_adapter.notifyDataSetChanged();
				list.scrollBy(0,1);
            } 
            
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.expresslist, container, false);   
        // The adapter is built on MainActivity.express_list itself rather than a copy, so changes
        // made to that list show up on the next notifyDataSetChanged.
        m_adapter = new StationAdapter(getActivity(), R.layout.roadrow, MainActivity.express_list);
		
		
        list = (ListView) v.findViewById(R.id.list);

		list.setAdapter(m_adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id ) {		
				// The selected entry is handed to SectionList through a static field; the intent
				// extra carries only its name.
				SectionList.expressWayInfo = MainActivity.express_list.get(position);
				Intent intent = new Intent(getActivity(), SectionList.class);
				intent.putExtra("expressName", SectionList.expressWayInfo.expressName);
				startActivity(intent);
			}
		});
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("favoriteUpdate");
		intentFilter.addAction("highwayUpdate");
		// This registration on the host activity pairs with the unregisterReceiver call in
		// onDestroy.
		getActivity().registerReceiver(mReceiver, intentFilter);
		return v;
		
	}
    public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
		
	}
	/**
	 * Binds ExpressWayInfo entries to roadrow views; items is the same list passed to the
	 * superclass.
	 */
	public class StationAdapter extends ArrayAdapter<ExpressWayInfo> {
	    private ArrayList<ExpressWayInfo> items;

	    public StationAdapter(Context context, int textViewResourceId, ArrayList<ExpressWayInfo> items) {
	            super(context, textViewResourceId, items);
	            this.items = items;
	    }

		@SuppressWarnings("deprecation")
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	            View v = convertView;
	            // A recycled row is reused, and a new row is inflated only when there is none.
	            if (v == null) {
	                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = vi.inflate(R.layout.roadrow, null);
	            }
	            ExpressWayInfo p = items.get(position);
	            if (p != null) {
	                    TextView t1 = (TextView) v.findViewById(R.id.highnumber);
					TextView name = (TextView) v.findViewById(R.id.expressName);
					TextView  t2 = (TextView) v.findViewById(R.id.totalTime1);
					TextView   t3 = (TextView) v.findViewById(R.id.totalTime2);
	   				name.setText(p.expressName);
					t1.setText(p.expressNumber+"");
						Double currentSpeed;
					// average speed in km/h: distance over travel time in hours
					currentSpeed = (p.expressDistance/(p.expressTotalTime1/3600.0));
					// Speed bands are above 85 green, above 70 up to 85 yellow, and otherwise red.
					// For example, a distance of 100 over 3600 s gives 100 (green), and the same
					// distance over 6000 s gives 60 (red). A zero time with a positive distance
					// divides by 0.0 and gives Infinity, which shows as green.
					if(currentSpeed>85){
						t2.setTextColor(Color.GREEN);
					}  else if(currentSpeed>70){
						t2.setTextColor(Color.YELLOW);
					}  else {
						t2.setTextColor(Color.RED);
					}
					currentSpeed = (p.expressDistance/(p.expressTotalTime2/3600.0));
					if(currentSpeed>85){
						t3.setTextColor(Color.GREEN);
					}  else if(currentSpeed>70){
						t3.setTextColor(Color.YELLOW);
					}  else {
						t3.setTextColor(Color.RED);
					}
					
					
					// The cast applies to the time before the division, so both steps truncate.
					// For example, 5400 s gives hour 1 and minute 30, shown as "direction:1시간30분".
					// 1500 s gives hour 0 and minute 25, so only the minutes are shown. Leftover
					// seconds are dropped.
					int hour = (int) p.expressTotalTime1/3600;
					int minute = (int)((p.expressTotalTime1%3600)/60);
					
					if(hour>0){
						t2.setText(p.expressDirection[0]+":"+ hour+"시간"+minute+"분");		
					} else {
						t2.setText(p.expressDirection[0]+":"+minute+"분");
					}
					hour = (int) p.expressTotalTime2/3600;
					minute = (int)((p.expressTotalTime2%3600)/60);
					if(hour>0){
						t3.setText(p.expressDirection[1]+":"+hour+"시간"+minute+"분");
					} else {
						t3.setText(p.expressDirection[1]+":"+minute+"분");
					}

					FrameLayout  frame = (FrameLayout) v.findViewById(R.id.favoriteFrame);  
					ImageView b = (ImageView) v.findViewById(R.id.favorite); 

					// The marker is hidden first because a recycled row may still show the last
					// row's state. It is shown only if some favorite has si "0" and a roadName
					// equal to this expressway's name.
					b.setVisibility(View.GONE);
					for (int i=0;i<MainActivity.favorlist.size();i++){
						RoadInfo  info  = MainActivity.favorlist.get(i);
						if( info.si.equals("0")&&info.roadName.equals(p.expressName)){
				    		b.setVisibility(View.VISIBLE);
				    		break;
				    	}
					}
					// A non-focusable frame lets the list row keep receiving item clicks.
					frame.setFocusable(false);
					frame.setOnClickListener(new View.OnClickListener()  {
						   public void onClick(final View v){
							   ImageView favoriteb  = (ImageView) v.findViewById(R.id.favorite);	 
							   // The position is looked up from the clicked view when the click
							   // happens, because the row view may have been reused for a
							   // different entry since it was bound.
							   final ExpressWayInfo  pexpress  = items.get(list.getPositionForView(v));
							   // The marker's current visibility decides the action: visible means
							   // remove, hidden means add.
							   if(favoriteb.getVisibility()==View.VISIBLE){

							   		new AlertDialog.Builder(getContext())
							   		.setMessage("즐겨찾기에 등록된 " +pexpress.expressName+"을  즐겨찾기에서 삭제 하시겠습니까?")
			                        .setPositiveButton("예", new DialogInterface.OnClickListener() {
			                                public void onClick(DialogInterface dialog, int whichButton) {
			    							
			    		    		    	// Only the first favorite with a matching roadName is
			    		    		    	// removed, whatever its si, and the list is saved
			    		    		    	// right after the removal.
			    		    		    	for (int i=0;i<MainActivity.favorlist.size();i++){
					    						RoadInfo info = MainActivity.favorlist.get(i);
					    						if(info.roadName.equals(pexpress.expressName)){  	    							
					    							MainActivity.favorlist.remove(i);
					    							MainActivity.SaveFavorite();
					    							break;
					    						}
					    					}
			                        }
			                    })
			                    .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			                            public void onClick(DialogInterface dialog, int whichButton) {
			                           
			                            }
			                    }).show(); 
							   } else {
									   new AlertDialog.Builder(getContext())
									   		.setMessage(pexpress.expressName+"을  즐겨찾기에 추가 하시겠습니까?")
				                            .setPositiveButton("예", new DialogInterface.OnClickListener() {
				                                    public void onClick(DialogInterface dialog, int whichButton) {
					    		    		    		RoadInfo r = new RoadInfo();
					    		    		    		r.si = pexpress.si;
					    		    		    		r.adminLocal = pexpress.adminLocal;
					    		    		    		r.roadName = pexpress.expressName;
					    		    		    		// The duplicate check compares only roadName. If the
					    		    		    		// name is already a favorite, nothing is added,
					    		    		    		// sorted or saved.
					    		    		    		boolean exist=false; 
					    		    		    		for (RoadInfo o : MainActivity.favorlist) {
					    		    		    			if(o.roadName.equals(r.roadName)) {
					    		    		    				exist=true;
					    		    		    				break;
					    		    		    			}
					    		    		    		}
					    		    		    		if(!exist){
					    		    		    			MainActivity.favorlist.add(r);
					    		    		    			// The list is kept ordered by
					    		    		    			// MainActivity.myComparator before it is saved.
					    		    		    			Collections.sort(MainActivity.favorlist,MainActivity.myComparator);
					    		    		    			MainActivity.SaveFavorite();	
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
	       
	                    
	               
	            }
	            // The row is returned even when the entry is null; in that case it keeps whatever
	            // content it had before.
	            return v;
	    }
	}	
}
