/*
 * Lets the user choose a start section and an end section by filtering a list of sections with
 * text typed into two fields, then saves the pair and closes. When the activity is created, it
 * builds the full candidate list once from MainActivity.express_list. Typing in or touching a
 * field calls SearchStation, which refills the adapter's list. Clicking a row fills whichever
 * field has focus and records the choice in startSection or endSection. The title's right button
 * commits both names to MainActivity.edit, sends a broadcast and finishes, but only when both are
 * set and differ.
 */
package com.evlavan.trafficinfo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ShortPathActivity extends ListActivity implements OnClickListener {

	private EditText startText;
	private EditText endText;
	
	Context mContext;

 	/**
 	 * Same instance that is handed to m_adapter, so SearchStation must clear and refill it in
 	 * place rather than replace it.
 	 */
 	private ArrayList<SectionInfo> m_list;
 	/**
 	 * Full, unfiltered candidate list, filled once in onCreate and only read afterwards.
 	 */
 	ArrayList<SectionInfo> section_list = new ArrayList<SectionInfo>();
	StationAdapter m_adapter;
	
	/**
	 * Holds a section name only after it is picked from the list. The text watchers empty it again
	 * once the field's text no longer equals it, so text typed by hand never counts as a
	 * selection.
	 */
	String startSection = "";
	String endSection = "";
	
	/** This method is called when the ShortPathActivity is created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// 커스텀 타이틀바 사용
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);	
    	
        super.onCreate(savedInstanceState);	
        // The custom title feature is requested above, before this call, because Android refuses
        // window features requested after the content is set.
        setContentView(R.layout.shortpath);
        // 타이틀 설정
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitle);
        ((TextView)findViewById(R.id.Ctitle)).setText("최단 거리 검색");  
        // 타이틀 왼쪽 버튼 설정
        ((Button)findViewById(R.id.Ltitle)).setVisibility(View.VISIBLE);
        findViewById(R.id.Ltitle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) 
            {
            	finish();
            }
        }); 
        
        mContext = this;
        
        // 타이틀 오른쪽 버튼 설정
        ((Button)findViewById(R.id.Rtitle)).setText(" 계 산 ");
        ((Button)findViewById(R.id.Rtitle)).setVisibility(View.VISIBLE);
        findViewById(R.id.Rtitle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) 
            {
            	// For example, typing a full name without clicking its row leaves startSection
            	// empty, so the alert is shown instead.
            	if(startSection.length() > 0 && endSection.length() > 0 && !startSection.equals(endSection))
            	{
            		MainActivity.edit.putString("startSection", startSection);
            		MainActivity.edit.putString("endSection", endSection);
            		MainActivity.edit.commit();
            		
            		// Both names are committed before the broadcast is sent, so whatever handles
            		// the action can read them.
            		Intent i = new Intent("ShortPathActivity");
            		sendBroadcast(i);
            		
            		ShortPathActivity.this.finish();
            	}	
            	else
            	{
        	    	AlertDialog.Builder alert = new AlertDialog.Builder(mContext)
        	    		.setMessage("출발구간과 도착구간이 잘못 설정되었습니다. 해당 구간을 클릭하여 설정하여 주세요.")
        	    	    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
        	    	         // Only dismisses the dialog; both fields keep their text and
        	    	         // selections.
        	    	         public void onClick(DialogInterface dialog, int whichButton) {
        	    	        	
        	    	         }
        	    	    });
                    
	                alert.show();
            	}
            }
        });     

        // EditText 리스너 설정
        startText = (EditText)findViewById(R.id.startText);
        // Each field accepts at most 10 characters.
        startText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});  
        
        endText = (EditText)findViewById(R.id.endText);
        endText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});  
        
        startText.addTextChangedListener(new TextWatcher() 
	        {	
	     	   public void afterTextChanged(Editable s) 
	           {     
	     		   // Setting the text from a list click also runs this, while startSection still
	     		   // holds the previous name, so the old selection is cleared first and then
	     		   // reassigned by the click handler.
	     		   SearchStation(s.toString());
	     		   if(!s.toString().equals(startSection))
	     			   startSection = "";
	           }

	           public void beforeTextChanged(CharSequence s, 
	                 int start, int count, int after) 
	           {
	        	   
	           }

	           public void onTextChanged(CharSequence s, 
	                 int start, int before, int count) 
	           { 

	           }      
	        });    
        
        endText.addTextChangedListener(new TextWatcher() 
        {	
     	   public void afterTextChanged(Editable s) 
           {     
     		   SearchStation(s.toString());
     		   if(!s.toString().equals(endSection))
     			   endSection = "";
           }

           public void beforeTextChanged(CharSequence s, 
                 int start, int count, int after) 
           {
        	   
           }

           public void onTextChanged(CharSequence s, 
                 int start, int before, int count) 
           { 

           }      
        });    
        
        // Returns false so the field still takes focus and places the cursor normally; this only
        // refreshes the list for the touched field.
        startText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				SearchStation(startText.getText().toString());
				return false;
			}
        });
        
        endText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				SearchStation(endText.getText().toString());
				return false;
			}
        });
   
        m_list = new ArrayList<SectionInfo>();
        m_adapter = new StationAdapter(this, R.layout.shortrow, m_list);
        setListAdapter(m_adapter);
        
		// For each road, every sectionList1 entry is added, then only those sectionList2 entries
		// whose name is absent from that same road's sectionList1. For example, names A,B and B,C
		// give A,B,C. The check is per road, so equal names from different roads both stay.
		for(int i=0;i<MainActivity.express_list.size();i++)
		{
			section_list.addAll(MainActivity.express_list.get(i).sectionList1);
			
			for(SectionInfo o2 : MainActivity.express_list.get(i).sectionList2)
			{
				boolean exist = false;
				for(SectionInfo o1 : MainActivity.express_list.get(i).sectionList1)
				{
					if(o1.section1.equals(o2.section1))
					{
						exist = true;
						break;
					}
				}
				
				if(!exist)
					section_list.add(o2);
			}
		}

		// Focusing the start field first means the first row clicked becomes the start section;
		// its empty text shows every section.
		startText.requestFocus();
    	SearchStation(startText.getText().toString());  
    }
    
    // EditText에 입력된 글자를 기반으로 해당 검색어를 포함하고 있는 역을 리스트 뷰에 보여준다.
    public void SearchStation(String keyword)
    {
    	m_list.clear();
    	
    	int length = keyword.length();  	
    	if(length > 0)
    	{     
    		for (SectionInfo section : section_list) 
     	    {         	   
     		   // Keeps each section whose name SoundSearcher.matchString accepts for the keyword.
     		   if(SoundSearcher.matchString(section.section1, keyword)) 
     			   m_list.add(section);
     	    }
    	} 
    	else
  	    {           	   
  		   // An empty keyword lists every section.
  		   m_list.addAll(section_list);
  	    }   	
   
    	// Sorted on every refresh, because filtering or addAll keeps section_list order, not name
    	// order.
    	Collections.sort(m_list, myComparator);	     
    	m_adapter.notifyDataSetChanged();
    }

	// 리스트 아이템의 이름을 기준으로 순서대로 정렬하는 comparator 클래스
 	public static final Comparator<SectionInfo> myComparator = new Comparator<SectionInfo>() 
 	{
 	   // Uses the default locale's collation rules for the names.
 	   private final Collator collator = Collator.getInstance();
 	   
 	   public int compare(SectionInfo object1, SectionInfo object2) 
 	   {
 	    	return collator.compare(object1.section1, object2.section1);
 	   }
 	};

	// 리스트 뷰 아이템 클릭 리스너
    public void onListItemClick(ListView l, View v, int position, long id) 
    {
    	super.onListItemClick(l, v, position, id);

        SectionInfo g;
    	// The position indexes the currently filtered and sorted m_list, not section_list.
    	g = m_list.get(position); 
    	
    	// EditText의 포커스가 어디에 있는가? startText 또는 endText?
        if(startText.hasFocus())
        {
           	// 클릭된 아이템의 이름이 출발 구간이 됨
           	startText.setText(g.section1);
           	// Must come after setText, because setText triggers the watcher, which clears
           	// startSection when the text differs from the old value.
           	startSection = g.section1;  

           	// This compares the end field's text, not endSection. If it already holds a different
           	// name, the keyboard is closed. Otherwise focus jumps to the end field and the list is
           	// refiltered for its text.
           	if(endText.getText().toString().length() > 0 && !endText.getText().toString().equals(startText.getText().toString()))
        	{
        		// 키패드 Hide
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(startText.getWindowToken(), 0);    		
        	}
        	else
        	{
        		// 포커스를 옮긴다.
                endText.requestFocus();
            	SearchStation(endText.getText().toString());
        	}
        }
        else if(endText.hasFocus())
        {     
        	// 클릭된 아이템의 이름이 도착 구간이 됨
           	endText.setText(g.section1); 
           	endSection = g.section1;
           	
           	// Mirrors the start case: the start field's text decides whether to close the keyboard
           	// or move focus back to the start field.
           	if(startText.getText().toString().length() > 0 && !endText.getText().toString().equals(startText.getText().toString()))
        	{
        		// 키패드 Hide
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(endText.getWindowToken(), 0);    		
        	}
        	else
        	{
        		// 포커스를 옮긴다.
                startText.requestFocus();
                SearchStation(startText.getText().toString());
        	}
        }
    }
    
    // 리스트 뷰의 아이템을 담당하는 adapter
    public class StationAdapter extends ArrayAdapter<SectionInfo> 
     {
     	
    	/**
    	 * Refers to the same list as m_list, so rows reflect each SearchStation refill after
    	 * notifyDataSetChanged.
    	 */
    	private ArrayList<SectionInfo> items;

    	public StationAdapter(Context context, int textViewResourceId, ArrayList<SectionInfo> items) 
 	 	{
 	 		super(context, textViewResourceId, items);
 	 		this.items = items;
 	 	}

 	 	@Override
 	 	public View getView(int position, View convertView, ViewGroup parent) 
 	 	{
 	 		View v = convertView;
 	 		if (v == null) 
 	 		{			
 	 			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 	 			// Rows are inflated from the roadrow layout; the resource id given to the
 	 			// constructor is not used by this getView.
 	 			v = vi.inflate(R.layout.roadrow, null);
 	 		}
 	 		
 	 		SectionInfo p = items.get(position);
 	 		if (p != null) 
 			{	
				TextView highNumber = (TextView) v.findViewById(R.id.highnumber);	
				// The road number is shown through String.valueOf.
				highNumber.setText(String.valueOf(p.hNumber));
				
				TextView expressName = (TextView) v.findViewById(R.id.expressName);	
				TextView totalTime1 = (TextView) v.findViewById(R.id.totalTime1);
				TextView totalTime2 = (TextView) v.findViewById(R.id.totalTime2);
				ImageView favorite = (ImageView) v.findViewById(R.id.favorite);
			 
				expressName.setText(p.section1);
				// Recycled rows are reset on every call, so only the number and the section name
				// stay visible.
				favorite.setVisibility(View.GONE);
				totalTime1.setVisibility(View.GONE);
				totalTime2.setVisibility(View.GONE);
 			}
 	 		return v;
 	 	}
    }

	/**
	 * All listeners above are anonymous classes, so the activity itself is not registered anywhere
	 * shown and this stays empty.
	 */
	@Override
	public void onClick(View v)
	{
		
	}
}
