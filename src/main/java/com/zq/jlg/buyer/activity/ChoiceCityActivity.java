/*
 * Two-column picker in which the left list holds top-level areas fetched with _pid -1 and the
 * right list holds the children of the chosen left row; choosing a right row opens
 * ChoiceZoneActivity for that row's _id. When the top-level areas arrive, hadleMsg posts a click
 * on the first left row so the right column fills without user action. Each left click highlights
 * its row, restores the previous one and requests that row's children. A RESULT_OK carrying
 * selected=true from the zone screen is passed straight up with this activity's own RESULT_OK and
 * finish.
 */
package com.zq.jlg.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.jlg.buyer.R;
import com.zq.jlg.buyer.adapter.GridViewAdapter;
import com.zq.jlg.buyer.api.MY_URL_DEF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChoiceCityActivity extends BaseActivity{

    /**
     * Row view currently highlighted in the left list, or null before any selection; it is used
     * both to skip repeat clicks and to reset the old row's colours.
     */
    private View selectedType1;
	private ListView leftListView;
    private List<Map<String,Object>> leftListData = new ArrayList<Map<String,Object>>();
    private GridViewAdapter leftAdapter;
	private ListView rightListView;
    private List<Map<String,Object>> rightListData = new ArrayList<Map<String,Object>>();
    private GridViewAdapter rightAdapter;
    
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.choice_city);	
			
			windowTitle.setText("选择小区");
			
			initLeftListView();
			initRightListView();
			
			JSONObject param = new JSONObject();
			// Only one page is requested, sized by pageSize 500; nothing here asks for a second
			// page.
			param.put("_pid","-1");
			param.put("pageSize","500");
		    ApiRequestService.accessApi(MY_URL_DEF.getArea1, param, handler, this, mProgressDialog);
		}
		
	    private void initLeftListView() {
	        leftAdapter = new GridViewAdapter(this, R.layout.choice_city_item_left, leftListData) {
	            @Override
	            public void setItemView(int position, View itemView, Map<String, Object> itemData) {
	            	((TextView)itemView.findViewById(R.id.name)).setText((String)itemData.get("name"));
	            }
	        };
	        leftListView = (ListView) findViewById(R.id.leftListView);
	        leftListView.setAdapter(leftAdapter);
	        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// Comparing the view object means re-clicking the highlighted row does not
					// reload its children.
					if(view == selectedType1)
						return;
                    final TextView nameView = (TextView) view.findViewById(R.id.name);
                    // The null placeholder row has no _id, so it is neither highlighted nor
                    // queried.
                    if(leftListData.get(position)==null)
                        return;
                	view.setBackgroundResource(R.drawable.market_frist_type_selected);
                	nameView.setTextColor(getResources().getColor(R.color.tab_bottom_btn_selected));
                	
                	if(selectedType1!=null){
                		selectedType1.setBackgroundResource(R.color.background_main);
                		((TextView)selectedType1.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.normal));
                	}           	
                    selectedType1 = view;
				
					//加载城市列表
					JSONObject param = new JSONObject();
					// The clicked row's _id becomes the parent id for the child request, whose
					// response fills the right list in hadleMsg.
					param.put("_pid", (String) leftListData.get(position).get("_id"));
					param.put("pageSize","500");
					ApiRequestService.accessApi(MY_URL_DEF.getArea2, param, handler, ChoiceCityActivity.this,
							mProgressDialog);						
				}
			});
	        // Placeholder row; the first getArea1 response, success or >=400, clears it.
	        leftListData.add(null);
	        leftAdapter.notifyDataSetChanged();
	    }
	    
	    private void initRightListView() {
	    	rightAdapter = new GridViewAdapter(this, R.layout.choice_city_item_right, rightListData) {
	            @Override
	            public void setItemView(int position, View itemView, Map<String, Object> itemData) {
	            	((TextView)itemView.findViewById(R.id.name)).setText((String)itemData.get("name"));

	            }
	        };
	        rightListView = (ListView) findViewById(R.id.rightListView);
	        rightListView.setAdapter(rightAdapter);
	        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	        		// Ignores the null placeholder row shown until a city list arrives.
	        		if(rightListData.get(position)==null)
	        			return;
	        		Intent intent = new Intent(ChoiceCityActivity.this,ChoiceZoneActivity.class);
	        		Bundle bundle = new Bundle();
	        		// The chosen right row's _id goes to ChoiceZoneActivity under the key
	        		// parentId.
	        		String _pid = (String) rightListData.get(position).get("_id");
	        		bundle.putString("parentId",_pid);
	        		intent.putExtras(bundle); 
	        		startActivityForResult(intent,0);					
				}
			});
	        rightListData.add(null);
	        rightAdapter.notifyDataSetChanged();
	    }

	 
		@SuppressWarnings("unchecked")
		@Override
		protected void hadleMsg(Message msg) {
			//加载省份
			if(msg.what==MY_URL_DEF.getArea1.getApiCode()){
				if(msg.arg1==RESP_TYPE.SUCCESS.getCode()){
					JSONObject result = (JSONObject) msg.obj;
					leftListData.clear();
					if(result!=null){
						List<Map<String,Object>> provinceList = (List<Map<String,Object>>) result.get("items");
						leftListData.addAll(provinceList);
					}
					leftAdapter.notifyDataSetChanged();
                    
					// Posted rather than run now because the new rows have no child views until
					// the list lays out. getChildAt(0) then returns the top row, and
					// performItemClick at position 0 runs the left listener as a real tap would.
					leftListView.post(new Runnable() {
						
						@Override
						public void run() {
		                    View view = leftListView.getChildAt(0);
		                    if(view!=null)
		                    	leftListView.performItemClick(view, 0, 0);
						}
					});
				}
				else if(msg.arg1>=400){
					// Clearing on error also removes the placeholder, leaving an empty left list
					// with nothing posted to auto-click.
					leftListData.clear();
					leftAdapter.notifyDataSetChanged();
					Toast.makeText(ChoiceCityActivity.this, "获取省份失败:"+msg.obj, Toast.LENGTH_LONG).show();
				}
			}else if(msg.what==MY_URL_DEF.getArea2.getApiCode()){
				if(msg.arg1==RESP_TYPE.SUCCESS.getCode()){
					JSONObject result = (JSONObject) msg.obj;
					// Each child response replaces the right list wholesale, so switching left
					// rows never mixes their children.
					rightListData.clear();
					if(result!=null){
						List<Map<String,Object>> cityList = (List<Map<String,Object>>) result.get("items");
						rightListData.addAll(cityList);
					}
					rightAdapter.notifyDataSetChanged();
				}
				else if(msg.arg1>=400){
					rightListData.clear();
					rightAdapter.notifyDataSetChanged();
					Toast.makeText(ChoiceCityActivity.this, "获取城市失败:"+msg.obj, Toast.LENGTH_LONG).show();
				}
			}
		}
		
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	        super.onActivityResult(requestCode, resultCode, data);
	        if(resultCode==RESULT_OK) {
	            Bundle bundle = data.getExtras();
	            // Bundle.getBoolean yields false when the key is absent, so a result without
	            // selected does not close this screen.
	            Boolean selected = bundle.getBoolean("selected");
	            if(selected){
            		Intent intent = new Intent();
            		Bundle resultBundle = new Bundle();
            		resultBundle.putBoolean("selected", true);
            		intent.putExtras(resultBundle); 
            		// Relays the selection upward; only the selected flag is forwarded, none of
            		// the zone data.
            		setResult(RESULT_OK, intent);
            		finish();
	            }
	        }
	    }
}
