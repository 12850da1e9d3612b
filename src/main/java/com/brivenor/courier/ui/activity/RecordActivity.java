/*
 * Lists the records for one task type, chosen by the "task_type" extra (0 to 4). Types 0 to 3 read
 * a local SQLite table, creating it first if it is missing, into maps that are added to records.
 * Types 0 and 3 then send their task ids to the server, and onSuccess gives each matching record a
 * state image. Type 4 has no table and gets its rows only from the withdraw reply. The adapter
 * reads the shared records list, so each loader and reply changes that list and then notifies the
 * adapter. Tapping a row parses the JSON stored with it and opens a detail screen.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.adapter.RecordAdapter;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.database.DatabaseHelper;
import com.brivenor.courier.common.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends BaseActivity implements OnItemClickListener,HttpRequester.ResponseListener{

	private ListView listView;
	private RecordAdapter adapter;
	/**
	 * Falls back to 0 when the extra is absent.
	 */
	private int taskType=0;
	/**
	 * Created when the field is set, so the adapter built in initList holds this same list, which
	 * the loaders and onSuccess fill later.
	 */
	private List records=new ArrayList();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earn_activity_record);
		taskType=(getIntent().getIntExtra("task_type", 0));
		initTopBar();
		// initList must run before loadRecords, because the loaders call
		// adapter.notifyDataSetChanged.
		initList();
		loadRecords();
	}

	private void initTopBar() {
		TextView topbar_name=(TextView)findViewById(R.id.topbar_name);
		((View)topbar_name.getParent()).setBackgroundColor(Color.parseColor("#00c16b"));
		switch (taskType) {
			case 0:
				topbar_name.setText(R.string.earn_dabazuanjilu);
				break;
			case 1:
				topbar_name.setText(R.string.earn_dianxiazanjilu);
				break;
			case 2:
				topbar_name.setText(R.string.earn_qiufenxiangjilu);
				break;
			case 3:
				topbar_name.setText(R.string.earn_weirenwujilu);
				break;
			case 4:
				topbar_name.setText(R.string.earn_tixianjilu);
				break;
		}	
	}

	private void initList() {
		// Type 4 uses the withdraw row layout with the keys that the withdraw branch of onSuccess
		// fills; every other type uses the record layout with keys set by the loaders and the
		// state replies.
		if(taskType==4){
			adapter = new RecordAdapter(this, records, R.layout.eitem_tixian,
					new String[] {"img", "money","time"}, new int[] {R.id.eitem_state,R.id.eitem_money,R.id.eitem_time});
		}else{
			adapter = new RecordAdapter(this, records, R.layout.eitem_record,
					new String[] {"credits", "taskTitle","img" }, new int[] {R.id.item_credits,R.id.item_title, R.id.item_right_img});
		}
		listView = (ListView)findViewById(android.R.id.list); 
		listView.setEmptyView(findViewById(R.id.not_record));
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter); 
	}

	private void loadRecords() {
		switch (taskType) {
			case 0:
				loadDaBaZuanRecords();
				break;
			case 1:
				loadDianXiaZanRecords();
				break;
			case 2:
				loadShareRecords();
				break;
			case 3:	
				loadMicroTaskRecords();
				break;
			case 4:
				loadWithdrawRecords();
				break;
		}
	}

	private void loadShareRecords() {
		DatabaseHelper taskDbHelper = new DatabaseHelper(context);
		// The table is created on first use so the query below cannot fail for a missing table; an
		// empty table leaves records empty and the empty view appears.
		if (!taskDbHelper.tableExists("courier_QiuFenXiang")) {
			taskDbHelper.execute("create table courier_QiuFenXiang(_id INTEGER PRIMARY KEY AUTOINCREMENT,Title TEXT,Credits INTEGER,AllData TEXT);");
		}
		SQLiteDatabase db = taskDbHelper.getReadableDatabase();
		// Columns are read by index in the order of the create statement: 1 Title, 2 Credits, 3
		// AllData.
		Cursor cursor=db.rawQuery("SELECT * FROM courier_QiuFenXiang", null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				HashMap recordMap=new HashMap();
				recordMap.put("taskTitle", cursor.getString(1));
				// Credits are shown with a plus sign, so a stored 5 becomes "+5".
				recordMap.put("credits", "+"+cursor.getString(2));
				recordMap.put("AllData", cursor.getString(3));
				records.add(recordMap);
			}while (cursor.moveToNext());
			adapter.notifyDataSetChanged();
		}
		cursor.close();
		taskDbHelper.close();
	}

	private void loadDaBaZuanRecords() {
		DatabaseHelper taskDbHelper = new DatabaseHelper(context);
		if (!taskDbHelper.tableExists("courier_DaBaZuan")) {
			taskDbHelper.execute("create table courier_DaBaZuan(_id INTEGER PRIMARY KEY AUTOINCREMENT,Title TEXT,Credits INTEGER,Id INTEGER,Content TEXT,AllData TEXT);");
		}
		SQLiteDatabase db = taskDbHelper.getReadableDatabase();
		Cursor cursor=db.rawQuery("SELECT * FROM courier_DaBaZuan", null);
		if (cursor != null && cursor.moveToFirst()) {
			// Collects one {"taskId": ...} object per row for the state request sent after the
			// loop.
			JSONArray taskIdList= new JSONArray();
			do {
				HashMap recordMap=new HashMap();
				recordMap.put("taskTitle", cursor.getString(1));
				recordMap.put("credits", "+"+cursor.getString(2));
				recordMap.put("taskId", cursor.getString(3));
				recordMap.put("taskOptCourse", cursor.getString(4));
				recordMap.put("AllData", cursor.getString(5));
				records.add(recordMap);
				
				//获取所有的任务id组成json
				try {
					JSONObject object=new JSONObject();
					object.put("taskId", cursor.getString(3));
					taskIdList.put(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}while (cursor.moveToNext());
			adapter.notifyDataSetChanged();
			if(taskIdList.length()>0){
				TreeMap params=new TreeMap();
				params.put("openid", mSession.getOpenId());
				JSONObject jsonData=new JSONObject();
				try {
					jsonData.put("taskIdList", taskIdList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// For ids 7 and 9, {"taskIdList":[{"taskId":"7"},{"taskId":"9"}]} becomes
				// {"taskIdList":[7,9]} once the two replacements remove each wrapper and its
				// quotes.
				String json=jsonData.toString().replace("{\"taskId\":\"", "").replace("\"}", "");
				params.put("jsonData", json);
				// The reply comes to onSuccess with this action's id.
				new HttpRequester(this).send(this, ApiActions.getBrushTaobaoTaskRecord, params);
			}
		}
		cursor.close();
		taskDbHelper.close();
	}
	private void loadMicroTaskRecords() {
		DatabaseHelper taskDbHelper = new DatabaseHelper(context);
		if (!taskDbHelper.tableExists("courier_WeiRenWu")) {
			taskDbHelper.execute("create table courier_WeiRenWu(_id INTEGER PRIMARY KEY AUTOINCREMENT,Title TEXT,Credits INTEGER,Id INTEGER,AllData TEXT);");
		}
		SQLiteDatabase db = taskDbHelper.getReadableDatabase();
		Cursor cursor=db.rawQuery("SELECT * FROM courier_WeiRenWu", null);
		if (cursor != null && cursor.moveToFirst()) {
			JSONArray taskIdList= new JSONArray();
			do {
				HashMap recordMap=new HashMap();
				recordMap.put("taskTitle", cursor.getString(1));
				recordMap.put("credits", "+"+cursor.getString(2));
				recordMap.put("taskId", cursor.getString(3));
				recordMap.put("AllData", cursor.getString(4));
				records.add(recordMap);
				try {
					JSONObject object=new JSONObject();
					object.put("taskId", cursor.getString(3));
					taskIdList.put(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}while (cursor.moveToNext());
			adapter.notifyDataSetChanged();
			// Unlike the DaBaZuan loader, this one has no length check; the request goes out
			// whenever the table has at least one row.
			TreeMap params=new TreeMap();
			params.put("openid", mSession.getOpenId());
			JSONObject jsonData=new JSONObject();
			try {
				jsonData.put("taskIdList", taskIdList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json=jsonData.toString().replace("{\"taskId\":\"", "").replace("\"}", "");
			params.put("jsonData", json);
			new HttpRequester(this).send(this, ApiActions.getMicroTaskRecord, params);
		}
		cursor.close();
		taskDbHelper.close();
		
	}
	
	private void loadDianXiaZanRecords() {
		DatabaseHelper taskDbHelper = new DatabaseHelper(context);
		if (!taskDbHelper.tableExists("courier_DianXiaZan")) {
			taskDbHelper.execute("create table courier_DianXiaZan(_id INTEGER PRIMARY KEY AUTOINCREMENT,Title TEXT,Credits INTEGER,AllData TEXT);");
		}
		SQLiteDatabase db = taskDbHelper.getReadableDatabase();
		Cursor cursor=db.rawQuery("SELECT * FROM courier_DianXiaZan", null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				HashMap recordMap=new HashMap();
				recordMap.put("taskTitle", cursor.getString(1));
				recordMap.put("credits", "+"+cursor.getString(2));
				recordMap.put("AllData", cursor.getString(3));
				records.add(recordMap);
			}while (cursor.moveToNext());
			adapter.notifyDataSetChanged();
		}
		cursor.close();
		taskDbHelper.close();
	
	}
	private void loadWithdrawRecords() {
		TreeMap params=new TreeMap();
		params.put("openid", mSession.getOpenId());
		// Nothing is loaded locally for type 4; rows are added only when the reply reaches
		// onSuccess.
		new HttpRequester(this).send(this, ApiActions.queryWithdrawRecord, params);
	}
	
	@Override
	public void onSuccess(int action, String response) {
		try {
			if(action == ApiActions.getBrushTaobaoTaskRecord.id){//任务记录
				AppUtils.log("大把攒", response);
				JSONObject response_result = new JSONObject(response);
				JSONArray opList=response_result.getJSONArray("brushTaobaoTaskRecord");
				int length=opList.length();
				for(int index=0;index<length;index++){
					JSONObject object=opList.getJSONObject(index);
					// Each server entry is compared with records by taskId string; the inner break
					// stops at the first match, so a later record with the same id keeps no image.
					// The cost grows with entries times records.
					String taskId=object.getString("taskId");
					int size=records.size();
					for(int i=0;i<size;i++){
						HashMap map=(HashMap) records.get(i);
						if(taskId.equals(map.get("taskId"))){
							// taskState 0 and 1 have their own images; every other value gets
							// earn_finish_2.
							switch (object.getInt("taskState")) {
								case 0:
									map.put("img", R.drawable.earn_finish_0);
									break;
								case 1:
									map.put("img", R.drawable.earn_finish_1);
									break;
								default:
									map.put("img", R.drawable.earn_finish_2);
									break;
							}
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
			}else if(action == ApiActions.getMicroTaskRecord.id){//任务记录
				AppUtils.log("微任务", response);
				JSONObject response_result = new JSONObject(response);
				JSONArray opList=response_result.getJSONArray("microTaskRecord");
				int length=opList.length();
				for(int index=0;index<length;index++){
					JSONObject object=opList.getJSONObject(index);
					String taskId=object.getString("taskId");
					int size=records.size();
					for(int i=0;i<size;i++){
						HashMap map=(HashMap) records.get(i);
						if(taskId.equals(map.get("taskId"))){
							switch (object.getInt("taskState")) {
								case 0:
									map.put("img", R.drawable.earn_finish_0);
									break;
								case 1:
									map.put("img", R.drawable.earn_finish_1);
									break;
								default:
									map.put("img", R.drawable.earn_finish_2);
									break;
							}
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
			}else if(action == ApiActions.queryWithdrawRecord.id){//提现记录
				JSONObject response_result = new JSONObject(response);
				// A nonzero errcode leaves the list as it is, without a message.
				if(response_result.getInt("errcode")==0){
					HashMap recordMap;
					JSONArray withdrawRecordList=response_result.getJSONArray("withdrawRecordList");
					// Runs from the end, so server order [a, b, c] is shown as c, b, a.
					for(int index=withdrawRecordList.length()-1;index>=0;index--){
						JSONObject object=(JSONObject) withdrawRecordList.get(index);
						int state=object.getInt("state");
						recordMap=new HashMap();
						recordMap.put("money", "提现金额  "+object.getString("money"));
						// State 1 shows the completion time; state 0 and every other state show
						// the request time.
						if(state==0){
							recordMap.put("img", R.drawable.earn_tixian_0);
							recordMap.put("time", "申请时间  "+object.getString("dealTime"));
						}else if(state==1){
							recordMap.put("img", R.drawable.earn_tixian_1);
							recordMap.put("time", "完成时间  "+object.getString("completeTime"));
						}else{
							recordMap.put("img", R.drawable.earn_tixian_2);
							recordMap.put("time", "申请时间  "+object.getString("dealTime"));
						}
						records.add(recordMap);
					}
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFailure(int action, int errorNo, String errorMessage) {
		// The list keeps any rows already loaded from the local table.
		AppUtils.showError(context, errorNo, errorMessage);
	}
	
	/*********************************************************************************************
	 * 
	 *                                        重写接口方法
	 * 
	 *********************************************************************************************/

	/**
	 * 跳转到详情界面
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		HashMap recordMap=(HashMap) records.get(position);
		// The JSON stored in the row's last table column; withdraw rows have none.
		String allData=(String) recordMap.get("AllData");
		try {
			// There is no case 4, so tapping a withdraw record does nothing.
			switch (taskType) {
				case 0:
					JSONObject brush=new JSONObject(allData);
					HashMap brushMap=new HashMap();
					String credits=brush.getString("credits");
					brushMap.put("credits", credits);
					// The raw value goes to the detail screen, and the display form gets a plus
					// sign.
					brushMap.put("credits_show", "+"+credits);
					brushMap.put("taskId", brush.getString("taskId"));
					brushMap.put("taskOptCourse", brush.getString("taskOptCourse"));
					brushMap.put("taskTitle", brush.getString("taskTitle"));
					
					Intent brushIntent=new Intent(this, EarnDetailActivity.class);
					brushIntent.putExtra("intentData", brushMap);
					brushIntent.putExtra("detail_type", 0);
					brushIntent.putExtra("detail_record", "detail_record");
					startActivity(brushIntent);
					
					break;
				case 1:
					JSONObject microTask=new JSONObject(allData);
					HashMap microTaskMap=new HashMap();
					microTaskMap.put("taskTitle", microTask.getString("taskTitle"));
					microTaskMap.put("taskId", microTask.getString("taskId"));
					String microTaskCredits=microTask.getString("credits");
					microTaskMap.put("credits", microTaskCredits);
					microTaskMap.put("credits_show", "+"+microTaskCredits);
					// Each image entry's "index" and "imgUrl" become a map with "index" and "img"
					// for the detail screen.
					JSONArray imgList=microTask.getJSONArray("imgList");
					int length=imgList.length();
					List microTaskMapList=new ArrayList();
					for(int i=0;i<length;i++){
						JSONObject imgData=(JSONObject) imgList.get(i);
						HashMap imgDataMap=new HashMap();
						imgDataMap.put("index", imgData.getString("index"));
						imgDataMap.put("img", imgData.getString("imgUrl"));
						microTaskMapList.add(imgDataMap);
					}
					microTaskMap.put("imgList", microTaskMapList);
					if(length>0){
						// The first image URL also replaces this record's own "img" value, so the
						// row's map now holds a string there.
						recordMap.put("img", ((JSONObject)imgList.get(0)).getString("imgUrl"));
					}
					//跳转到详情界面
					Intent microTaskIntent=new Intent(this, EarnDetailActivity.class);
					microTaskIntent.putExtra("intentData", microTaskMap);
					microTaskIntent.putExtra("detail_type", 1);
					microTaskIntent.putExtra("detail_record", "detail_record");
					startActivity(microTaskIntent);
					
					break;
				case 2:
					JSONObject share=new JSONObject(allData);
					Intent shareIntent=new Intent(this, WebViewActivity.class);
					shareIntent.putExtra("loadurl", share.getString("shareUrl"));
					shareIntent.putExtra("title", share.getString("taskTitle"));
					startActivity(shareIntent);
					break;
				case 3:	
					JSONObject weiRenWu=new JSONObject(allData);
					HashMap weiRenWuMap=new HashMap();
					weiRenWuMap.put("taskId", weiRenWu.getString("taskId"));
					weiRenWuMap.put("taskDec", weiRenWu.getString("taskDec"));
					String weiRenWuCredits=weiRenWu.getString("credits");
					weiRenWuMap.put("credits", weiRenWuCredits);
					weiRenWuMap.put("credits_show", "+"+weiRenWuCredits);
					weiRenWuMap.put("taskTitle", weiRenWu.getString("taskTitle"));
					
					Intent weiRenWuIntent=new Intent(this, EarnDetailActivity.class);
					weiRenWuIntent.putExtra("intentData", weiRenWuMap);
					weiRenWuIntent.putExtra("detail_type", 2);
					weiRenWuIntent.putExtra("detail_record", "detail_record");
					startActivity(weiRenWuIntent);
					
					break;
			}
		} catch (JSONException e) {
			// A missing key in the stored JSON ends up here, and no screen is opened.
			e.printStackTrace();
		}
	}	

}
