/*
 * Lists the current user's saved senders or receivers from the local database, followed by an add
 * row. onResume reloads the chosen table each time the fragment returns, so edits made in
 * AddPeopleInfoActivity appear. A tap returns a contact to PeopleInfoActivity, a long press edits
 * one, and the footer opens a blank editor.
 */
package com.brivenor.courier.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseFragment;
import com.brivenor.courier.common.database.DatabaseHelper;
import com.brivenor.courier.ui.activity.AddPeopleInfoActivity;
import com.brivenor.courier.ui.activity.PeopleInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 常用联系人：listType 1 读寄件人表 SenderInfo，2 读收件人表 ReceiverInfo。点击返回该联系人，长按编辑，末行添加
 */
public class PeopleListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private final int listType;
	private ArrayList<HashMap<String, Object>> people = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter adapter;

	public PeopleListFragment(int listType) {
		this.listType = listType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(inflater.getContext());
		TextView addView = new TextView(inflater.getContext());
		addView.setPadding(30, 30, 30, 30);
		// This footer is the add row. As a footer, its position equals people.size(), which the
		// click handlers use to tell it apart from contacts.
		addView.setText(listType == 1 ? R.string.add_sender : R.string.add_recipient);
		listView.addFooterView(addView);
		adapter = new SimpleAdapter(inflater.getContext(), people, R.layout.view_people_info,
				new String[]{"perName", "perPhone", "perRegion", "showAddress"},
				new int[]{R.id.info_name, R.id.info_phone, R.id.info_region, R.id.info_address});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		people.clear();
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		Cursor cursor = db.query(listType == 1 ? "SenderInfo" : "ReceiverInfo", null, "userID = ?",
				new String[]{appPrefs.getUserId()}, null, null, "_id desc");
		while (cursor.moveToNext()) {
			HashMap<String, Object> person = new HashMap<String, Object>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Every column is copied as a string under its column name, so _id, perAddress and
				// the other columns become map keys.
				person.put(cursor.getColumnName(i), cursor.getString(i));
			}
			// Adds extra keys for other screens: id mirrors _id and sAddress keeps the raw
			// address. showAddress replaces the @@@ separators with spaces, so A@@@B becomes A B.
			person.put("id", person.get("_id"));
			person.put("sAddress", person.get("perAddress"));
			person.put("showAddress", ((String) person.get("perAddress")).replace("@@@", " "));
			people.add(person);
		}
		cursor.close();
		// The database is closed only after every row has been copied into a map.
		db.close();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions below people.size() are contacts; the only position beyond them is the footer.
		if (position < people.size()) {
			((PeopleInfoActivity) activity).returnResult(people.get(position));
		} else {
			openEditor(null);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press on the footer does nothing, but returning true still consumes it.
		if (position < people.size()) {
			openEditor(people.get(position));
		}
		return true;
	}

	/**
	 * A null person opens an empty form for adding; a map opens the editor in edit mode with that
	 * contact. fromWho tells the editor which table to use, and the request code is listType + 2,
	 * so 3 for senders and 4 for receivers.
	 */
	private void openEditor(HashMap<String, Object> person) {
		Intent intent = new Intent(context, AddPeopleInfoActivity.class);
		intent.putExtra("fromWho", listType);
		if (person != null) {
			intent.putExtra("editor", true);
			intent.putExtra("intentData", person);
		}
		activity.startActivityForResult(intent, listType + 2);
	}
}
