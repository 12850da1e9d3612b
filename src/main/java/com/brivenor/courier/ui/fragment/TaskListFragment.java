/*
 * Fetches the task list for one taskType, shows each task's credits and title, and routes taps.
 * Types 0, 1 and 3 open EarnDetailActivity with the task map. Type 2 opens a system share chooser
 * and submits the task at once, saving it locally when the submit succeeds. The detail fragments
 * share the static helpers toMap, shareIntent and saveRecord, so both paths write the same map
 * shape to the same tables.
 */
package com.brivenor.courier.ui.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivenor.courier.R;
import com.brivenor.courier.adapter.RecordAdapter;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseFragment;
import com.brivenor.courier.common.database.DatabaseHelper;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.ui.activity.EarnDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赚钱任务列表：按taskType（0大把赚、1点下赞、2求分享、3微任务）向服务器取任务。点击打开任务详情去完成，求分享任务直接分享
 */
public class TaskListFragment extends BaseFragment implements HttpRequester.ResponseListener, AdapterView.OnItemClickListener {
	/** 已完成任务的记录表，下标为taskType，RecordActivity读取 */
	private static final String[] TABLES = {"courier_DaBaZuan", "courier_DianXiaZan", "courier_QiuFenXiang", "courier_WeiRenWu"};
	/**
	 * Selects both the server list and the record table; it runs from 0 to 3, matching TABLES.
	 */
	private final int taskType;
	private ArrayList records = new ArrayList();
	private RecordAdapter adapter;
	/**
	 * The task most recently shared from a type 2 row, kept so that onSuccess for submitTask can
	 * save it.
	 */
	private HashMap sharedTask;

	TaskListFragment(int taskType) {
		this.taskType = taskType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(inflater.getContext());
		adapter = new RecordAdapter(inflater.getContext(), records, R.layout.eitem_record,
				new String[]{"credits_show", "taskTitle"}, new int[]{R.id.item_credits, R.id.item_title});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The request is sent on every view creation, so recreating the view reloads the list.
		refreshData();
		return listView;
	}

	public void refreshData() {
		TreeMap params = new TreeMap();
		params.put("taskType", taskType);
		new HttpRequester(context).send(this, ApiActions.getTaskList, params);
	}

	@Override
	public void onSuccess(int id, String response) {
		// One listener handles both requests and tells them apart by action id; the body of the
		// submit response is ignored.
		if (id == ApiActions.submitTask.id) {
			saveRecord(context, taskType, sharedTask);
			AppUtils.showToast(context, "分享成功,任务已提交");
			return;
		}
		try {
			JSONArray taskList = new JSONObject(response).getJSONArray("taskList");
			// The list is cleared only after the taskList array has been found, so a response
			// without taskList keeps the old rows.
			records.clear();
			for (int i = 0; i < taskList.length(); i++) {
				records.add(toMap(taskList.getJSONObject(i)));
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int id, int errcode, String info) {
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		HashMap task = (HashMap) records.get(position);
		if (taskType == 2) {
			// The shared text is the title and URL joined by a space; for example, title T and
			// shareUrl U give T U.
			startActivity(shareIntent(task.get("taskTitle") + " " + task.get("shareUrl")));
			// The submit is sent right after the chooser starts, without waiting for the share to
			// finish.
			sharedTask = task;
			TreeMap params = new TreeMap();
			params.put("taskId", task.get("taskId"));
			new HttpRequester(context).send(this, ApiActions.submitTask, params);
			return;
		}
		Intent intent = new Intent(context, EarnDetailActivity.class);
		intent.putExtra("intentData", task);
		// 详情类型：大把赚0、点下赞1、微任务2
		intent.putExtra("detail_type", taskType == 3 ? 2 : taskType);
		// Started from the activity with request code 0, so the activity receives the result.
		activity.startActivityForResult(intent, 0);
	}

	/** 任务JSON转为详情页读取的HashMap：各字段、credits_show、imgList（index、img）及原始JSON AllData */
	private static HashMap toMap(JSONObject task) throws JSONException {
		HashMap map = new HashMap();
		Iterator keys = task.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// Every value is stored in its string form, so nested arrays such as imgList first
			// appear as JSON text and are replaced below.
			map.put(key, task.getString(key));
		}
		// For example, credits 5 becomes credits_show +5.
		map.put("credits_show", "+" + task.getString("credits"));
		// The original JSON is kept as AllData so the record tables can store it.
		map.put("AllData", task.toString());
		JSONArray imgList = task.optJSONArray("imgList");
		if (imgList != null) {
			ArrayList images = new ArrayList();
			for (int i = 0; i < imgList.length(); i++) {
				HashMap image = new HashMap();
				image.put("index", imgList.getJSONObject(i).getString("index"));
				// imgUrl is stored under the key img, which MicroTaskDetailFragment reads.
				image.put("img", imgList.getJSONObject(i).getString("imgUrl"));
				images.add(image);
			}
			map.put("imgList", images);
		}
		return map;
	}

	static Intent shareIntent(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// Wrapped in a chooser titled 分享到, so the user picks the app to share with.
		return Intent.createChooser(intent, "分享到");
	}

	/** 完成的任务记入对应的记录表 */
	static void saveRecord(Context context, int taskType, HashMap task) {
		ContentValues values = new ContentValues();
		values.put("Title", (String) task.get("taskTitle"));
		values.put("Credits", (String) task.get("credits"));
		values.put("AllData", (String) task.get("AllData"));
		// Id is stored only for types 0 and 3, and Content only for type 0; types 1 and 2 save
		// just Title, Credits and AllData.
		if (taskType == 0 || taskType == 3) {
			values.put("Id", (String) task.get("taskId"));
		}
		if (taskType == 0) {
			values.put("Content", (String) task.get("taskOptCourse"));
		}
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		// taskType must be between 0 and 3, or the TABLES lookup throws.
		db.insert(TABLES[taskType], null, values);
		db.close();
	}
}
