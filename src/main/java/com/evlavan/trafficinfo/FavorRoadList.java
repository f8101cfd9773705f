/*
 * Lists the user's favorites, rebuilt from MainActivity.favorlist by SearchFavorite. An entry with
 * si "0" is a highway, matched by name to the shared ExpressWayInfo in MainActivity.express_list
 * so that its travel times can be shown. Any other entry is a city road, looked up in cityInfolist
 * at si-1 and built as a new object. Highway rows show a colour-coded travel time for each
 * direction and city rows show the city name, and the star lets the user remove a favorite. The
 * "favoriteUpdate" and "highwayUpdate" broadcasts rerun SearchFavorite and redraw the list.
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
import java.util.Iterator;

public class FavorRoadList extends Fragment {
	ListView list;
	StationAdapter m_adapter;
	TextView nolist;
	
	ArrayList<ExpressWayInfo> m_list = new ArrayList<ExpressWayInfo>();
	
	public static FavorRoadList newInstance() {
		FavorRoadList f = new FavorRoadList();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.favoritelist, container, false);

		m_adapter = new StationAdapter(getActivity(), R.layout.roadrow, m_list);
		list = (ListView)v.findViewById(R.id.list);
		list.setAdapter(m_adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView< ? > parent,
									View v, int position, long id) {
				// The selection is handed over through the static SectionList.expressWayInfo, as
				// in the city list.
				SectionList.expressWayInfo = m_list.get(position);
				Intent intent = new Intent(getActivity(), SectionList.class);
				intent.putExtra("expressName", m_list.get(position).expressName);
				startActivity(intent);
			}
			});
		
		nolist = (TextView)v.findViewById(R.id.nolist);
		// nolist must be assigned before this call because SearchFavorite shows or hides it.
		SearchFavorite();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("favoriteUpdate");
		intentFilter.addAction("highwayUpdate");
		this.getActivity().registerReceiver(mReceiver, intentFilter);
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.getActivity().unregisterReceiver(mReceiver);
	}
	
	public class StationAdapter extends ArrayAdapter<ExpressWayInfo> {
		private ArrayList<ExpressWayInfo> items;

		public StationAdapter(Context context, int textViewResourceId,
				ArrayList<ExpressWayInfo> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.roadrow, null);
			}

			final ExpressWayInfo p = items.get(position);
			// Declared outside the loop so that the city-road branch below can read the si of the
			// entry that ended the loop.
			RoadInfo info = null;
			if (p != null) {
				TextView t1 = (TextView) v.findViewById(R.id.highnumber);
				TextView name = (TextView) v.findViewById(R.id.expressName);
				TextView t2 = (TextView) v.findViewById(R.id.totalTime1);
				TextView t3 = (TextView) v.findViewById(R.id.totalTime2);
				name.setText(p.expressName);

				FrameLayout frame = (FrameLayout)v.findViewById(R.id.favoriteFrame);
				ImageView b = (ImageView)v.findViewById(R.id.favorite);
				b.setVisibility(View.GONE);

				//favorlist에서 항목조사해서 있으면 visible 없으면 invisible
				for (int i=0;i<MainActivity.favorlist.size();i++) {
					info = MainActivity.favorlist.get(i);
					// Highway favorites (si "0") match by road name only, while city favorites
					// must also match adminLocal.
					if (info.si.equals("0")) {
						if (info.roadName.equals(p.expressName)) {
							b.setVisibility(View.VISIBLE);
							break;
						}
					} else {
						if (info.adminLocal.equals(p.adminLocal) && info.roadName.equals(p.expressName)) {
							b.setVisibility(View.VISIBLE);
							break;
						}
					}
				}

				if (p.highway) {
					t1.setText(p.expressNumber+"");
					Double currentSpeed;
					// Dividing the seconds by 3600 gives hours, so this is distance per hour. For
					// example, distance 150 over 7200 s gives 75, which is yellow; above 85 is
					// green and 70 or less is red. A time of 0 gives Infinity in double
					// arithmetic, which counts as green.
					currentSpeed = p.expressDistance / (p.expressTotalTime1 / 3600.0);
					if (currentSpeed > 85)
						t2.setTextColor(Color.GREEN);
					else if (currentSpeed > 70)
						t2.setTextColor(Color.YELLOW);
					else
						t2.setTextColor(Color.RED);

					currentSpeed = p.expressDistance / (p.expressTotalTime2 / 3600.0);
					if (currentSpeed > 85)
						t3.setTextColor(Color.GREEN);
					else if (currentSpeed > 70)
						t3.setTextColor(Color.YELLOW);
					else
						t3.setTextColor(Color.RED);

					// The cast applies to the long before the division. For example, 5400 s gives
					// 1 hour and 30 minutes, so both units are shown, while 2700 s gives 0 hours
					// and only 45 minutes is shown.
					int hour = (int) p.expressTotalTime1 / 3600;
					int minute = (int) (p.expressTotalTime1 % 3600L / 60L);
					if (hour > 0)
						t2.setText(p.expressDirection[0] + ":" + hour + "시간" + minute + "분");
					else
						t2.setText(p.expressDirection[0] + ":" + minute + "분");
					hour = (int) p.expressTotalTime2 / 3600;
					minute = (int) (p.expressTotalTime2 % 3600L / 60L);
					if (hour > 0)
						t3.setText(p.expressDirection[1] + ":" + hour + "시간" + minute + "분");
					else
						t3.setText(p.expressDirection[1] + ":" + minute + "분");
					t2.setVisibility(View.VISIBLE);
					t3.setVisibility(View.VISIBLE);
				} else {
					// The label is the city_list entry at si-1. Any exception, such as a null info
					// or a non-numeric si, is caught, and the row keeps what it already showed.
					try {
						t1.setText(MainActivity.city_list.get(Integer.valueOf(info.si) - 1));
						t1.setTextSize(11);
						t2.setVisibility(View.GONE);
						t3.setVisibility(View.GONE);
					} catch (Exception e) {
					}
				}

				frame.setFocusable(false);
				frame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final ImageView favoriteb = (ImageView)v.findViewById(R.id.favorite);
						// The position is looked up from the clicked view at click time because
						// row views are recycled.
						final ExpressWayInfo pexpress = items.get(list.getPositionForView(v));
						// Only removal is offered on this screen; clicking a row whose star is
						// hidden does nothing.
						if (favoriteb.getVisibility()==View.VISIBLE) {
							new AlertDialog.Builder(getActivity())
							.setMessage("즐겨찾기에 등록된 "+pexpress.expressName+"을  즐겨찾기에서 삭제 하시겠습니까?")
							.setPositiveButton("예", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface v, int which) {
									// Uses the same rule as the star match above, removes only the
									// first matching entry, and saves the list.
									for (int i=0;i<MainActivity.favorlist.size();i++) {
										RoadInfo info = MainActivity.favorlist.get(i);
										if (info.si.equals("0")) {
											if (info.roadName.equals(pexpress.expressName)) {
												MainActivity.favorlist.remove(i);
												MainActivity.SaveFavorite();
												break;
											}
										} else {
											if (info.adminLocal.equals(pexpress.adminLocal) && info.roadName.equals(pexpress.expressName)) {
												MainActivity.favorlist.remove(i);
												MainActivity.SaveFavorite();
												break;
											}
										}
									}
									// Only the star is hidden here; the row itself stays until
									// SearchFavorite runs again on a broadcast.
									favoriteb.setVisibility(View.GONE);
								}
							})
							.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface v, int which) {
									
								}
							})
							.show();
						}
					}
				});
			}
			return v;
		}
	}
	
	/**
	 * Rebuilds and redraws the list when favorites or highway data change.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("favoriteUpdate") || intent.getAction().equals("highwayUpdate")) {
				//즐겨찾기 수정되었을경우 리스트 다시 확인한다.
				SearchFavorite();
				m_adapter.notifyDataSetChanged();
			}
		}
	};
	
	//현재 경부선과 서울시중구를 다 동일하게 검색하여 모든 리스트를 다 돌며
	//해당 고속도로나 시와 동이 일치하면 리스트에 추가하여 표시한다.
	public void SearchFavorite() {
		// Each favorite adds at most one row, in favorlist order, and a favorite with no match
		// adds nothing. A highway entry adds the shared express_list object itself, so its current
		// times show. For example, a favorite with si "3" and name X reads cityInfolist index 2,
		// splits its names on '%', and adds a new X row only if X is among them.
		m_list.clear();
		RoadInfo info;
		ExpressWayInfo e;
		for (int i=0;i<MainActivity.favorlist.size();i++) {
			info = MainActivity.favorlist.get(i);
			if (info.si.equals("0")) {
				for (Iterator<ExpressWayInfo> iterator = MainActivity.express_list.iterator(); iterator.hasNext(); ) {
					e = iterator.next();
					if (info.roadName.equals(e.expressName)) {
						m_list.add(e);
						break;
					}
				}
			} else {
				// Integer.valueOf throws NumberFormatException if si is not numeric.
				RoadInfo r = MainActivity.cityInfolist.get(Integer.valueOf(info.si)-1);
				String[] sep2 = r.roadName.split("%");
				for (String t : sep2) {
					if (info.roadName.equals(t)) {
						ExpressWayInfo express = new ExpressWayInfo(t, r.adminLocal, info.si);
						express.highway = false;
						m_list.add(express);
						break;
					}
				}
			}
		}
		
		// Shows the empty-list message only when no favorite resolved to a row.
		if (m_list.size()==0) {
			nolist.setVisibility(View.VISIBLE);
		} else {
			nolist.setVisibility(View.GONE);
		}
	}

}
