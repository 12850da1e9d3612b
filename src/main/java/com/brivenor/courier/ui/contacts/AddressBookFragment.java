/*
 * Shows courier companies in a list grouped into lettered sections with headers, plus a touch
 * index bar on the right. onActivityCreated prepares the CommonlyCompany table and the list, then
 * requests the company list; onSuccess stores the companies and sends message 0 to handler.
 * IndexHandler then calls buildIndex, which fills sectionLists and has buildHeaders flatten them
 * into displayList with one header view per non-empty section, recording sectionOffsets. onTouch
 * uses those offsets to scroll, and choosing a company saves it as recently used before returning
 * it to the host activity.
 */
package com.brivenor.courier.ui.contacts;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.adapter.DividerDecoration;
import com.brivenor.courier.common.adapter.ItemActionListener;
import com.brivenor.courier.common.adapter.ItemAdapter;
import com.brivenor.courier.common.base.BaseFragment;
import com.brivenor.courier.common.database.DatabaseHelper;
import com.brivenor.courier.common.model.Company;
import com.brivenor.courier.common.util.PinyinHelper;
import com.brivenor.courier.ui.activity.CourierBookActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class AddressBookFragment extends BaseFragment implements View.OnTouchListener, ItemActionListener, HttpRequester.ResponseListener {
	// 27 characters plus one gives 28 sections: index 0 is "#" (recent companies and names not
	// filed under a letter), 1 to 26 are A to Z, and 27 holds the 其他 company.
	static final int sectionCount = "#abcdefghijklmnopqrstuvwxyz".length()+1;
	// Package-visible so IndexHandler can build one index label per non-empty section.
	ArrayList<Company>[] sectionLists = new ArrayList[sectionCount];
	// sectionOffsets[i] is the list position just after section i, counting headers, so section i
	// (for i > 0) starts at sectionOffsets[i-1].
	private int[] sectionOffsets = new int[sectionCount];
	private ArrayList<Company> companies = new ArrayList<>();
	// Backing list of the adapter; buildHeaders appends every section's companies to it in section
	// order.
	private ArrayList<Company> displayList = new ArrayList<>();
	private RecyclerView recyclerView;
	private ItemAdapter adapter;
    LinearLayout rightSlider;
	// Kept out of the lettered sections so it can be placed last, in section 27.
	private Company otherCompany;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_addressbook, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // The table must exist before loadCommonlyUsed or saveCommonlyUsed query it.
        createTableIfNeeded();

		recyclerView = (RecyclerView) viewFinder.findView(R.id.recyclerview);
		recyclerView.addItemDecoration(new DividerDecoration(activity, R.drawable.divider));
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		adapter = new ItemAdapter(activity, displayList, R.layout.item_courierbook);
		recyclerView.setAdapter(adapter);
		adapter.setItemListener(this, false, true, false);
		
        rightSlider = (LinearLayout) viewFinder.findView(R.id.right_slide);
		rightSlider.setClickable(true);
		rightSlider.setFocusable(true);
		rightSlider.setEnabled(true);
		rightSlider.setOnTouchListener(this);
		
		// The request is asynchronous; its result arrives in onSuccess, which triggers the index
		// build.
		loadCompanies();
	}
	
	private void loadCompanies() {
		new HttpRequester(activity).send(this, ApiActions.getExpressCompanyList);
	}
	
	// Starts each section from a new empty list, so section 0 is empty when loadCommonlyUsed fills
	// it first.
	public void buildIndex() {
		for (int i=0; i<sectionCount; i++)
			sectionLists[i] = new ArrayList<>();
		
		loadCommonlyUsed();
		
		names:
		for (int i=0, max=companies.size(); i<max; i++) {
			Company company = companies.get(i);
			String name = company.getName();
			if (name.equals("其他")) {
				otherCompany = company;
				continue;
			}
			
			String section = getSectionLetter(name);
			// A result starting with a letter, upper or lower case, goes to that letter's section.
			// "#" and any other result, such as one starting with a digit, fall through to section 0.
			if (!section.equals("#")) {
				// Example: if getSectionLetter returns a string starting with "s", j reaches 19
				// and the company goes to section 19 (S).
				for (int j=1; j<sectionCount-1; j++) {
			        String lower = "#abcdefghijklmnopqrstuvwxyz".charAt(j) + "";
			        String upper = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(j) + "";
			        if (section.startsWith(lower) || section.startsWith(upper)) {
			        	sectionLists[j].add(company);
			        	// Skips the fallback add below, so each company lands in exactly one
			        	// section.
			        	continue names;
			        }
				}
			}
			
			sectionLists[0].add(company);
		}
		if (otherCompany != null) {
			sectionLists[sectionCount-1].add(otherCompany);
		}
		
		buildHeaders();
	}
	
	// The first section starts with up to five recently used companies.
	private void loadCommonlyUsed() {
		String sql = "SELECT * FROM CommonlyCompany where userID = ? order by time desc";
		DatabaseHelper db  = new DatabaseHelper(context);
		SQLiteDatabase sdb = db.getReadableDatabase();
		Cursor cursor = sdb.rawQuery(sql, new String[] { String.valueOf(appPrefs.getUserId()) });
		if (cursor.moveToFirst()) {
	    	for (;;) {
	    		if (sectionLists[0].size() >= 5)
	    			break;
			    // Column 2 is comID in the layout created by createTableIfNeeded (_id, userID,
			    // comID, comName, time).
			    int comID = cursor.getInt(2);
			    // A stored ID that matches no loaded company adds nothing, so section 0 may get
			    // fewer than five recent entries.
			    for (int i=0, max=companies.size(); i<max; i++) {
			    	Company com = companies.get(i);
			    	if (comID == com.getId()) {
			    		sectionLists[0].add(com);
			    		break;
			    	}
			    }
				
	    		if (!cursor.moveToNext())
	    			break;
	    	}
		}
		
		cursor.close();
		db.close();
	}
	
	private void buildHeaders() {

		for (int i=0; i<sectionCount; i++)
			displayList.addAll(sectionLists[i]);
		adapter.notifyDataSetChanged();
		
		for (int i=0; i<sectionCount; i++) {
			if (sectionLists[i].size() > 0) {
				// Each header is inserted at the start position of its section, which already
				// counts the headers of earlier sections.
				TextView tv = (TextView) LayoutInflater.from(activity).inflate(R.layout.layout_company_header, null);
				tv.setText(i < sectionCount-1 ? ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i) + "") : "其他");
				if (i == 0)
					adapter.addItemView(0, tv);
				else
					adapter.addItemView(sectionOffsets[i-1], tv);
			}
			
			// list position just after section i, counting one header per non-empty section
			if (i == 0) {
				sectionOffsets[i] = sectionLists[i].size();
				if (sectionOffsets[i] > 0)
					sectionOffsets[i]++;
			}
			else {
				int size = sectionLists[i].size();
				if (size > 0)
					size++;
				// Example: section 0 with 3 companies gives offset 4, an empty section 1 keeps 4,
				// and section 2 with 2 companies gives 4 + 3 = 7.
				sectionOffsets[i] = sectionOffsets[i-1] + size;
			}
		}
	}
	
	// Updates the time of the user's existing row for this company, or inserts a new row if there
	// is none, so a company appears once per user.
	public void saveCommonlyUsed(final Company company) {
        try {
            final String userID = appPrefs.getUserId();
            String sql = "SELECT * FROM CommonlyCompany where userID = ?";
            DatabaseHelper db = new DatabaseHelper(activity);
            SQLiteDatabase sdb = db.getReadableDatabase();
            Cursor cursor = sdb.rawQuery(sql, new String[] { String.valueOf(userID) });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    for (; ; ) {
                        int comID = cursor.getInt(2);
                        if (comID == company.getId()) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("time", System.currentTimeMillis());
                            sdb = db.getWritableDatabase();
                            // Column 0 is _id, so only the matching row gets the new time.
                            sdb.update("CommonlyCompany", contentValues, "_id =" + cursor.getString(0), null);
                            sdb.close();
                            return;
                        }
                        if (!cursor.moveToNext())
                            break;
                    }
                }
                cursor.close();
            }

            // Reached only when no existing row for this user has the company's ID.
            ContentValues values = new ContentValues();
            values.put("userID", userID);
            values.put("comID", company.getId());
            values.put("comName", company.getName());
            values.put("time", System.currentTimeMillis());
            sdb = db.getWritableDatabase();
            sdb.insert("CommonlyCompany", null, values);
            sdb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	// Recurses into nested groups and gives every Button and TextView the same size,
	// computeTextSize + 2, so 12 to 17 in TextView's default scaled-pixel unit.
	public static void applyTextSize(ViewGroup container, int w, int h) {
		int textSize = computeTextSize(w, h);
		for (int i=0, max=container.getChildCount(); i<max; i++) {
			View child = container.getChildAt(i);
			if (child instanceof ViewGroup)
				applyTextSize((ViewGroup) child, w, h);
			else if (child instanceof Button)
				((Button) child).setTextSize(textSize+2);
			else if (child instanceof TextView)
				((TextView) child).setTextSize(textSize+2);
		}
	}
	
	// Scales with the larger dimension and clamps to 10..15; for example 800 gives 5 * 800 / 320 =
	// 12, while 1280 gives 20 and is clamped to 15.
	public static int computeTextSize(int width, int height) {
		int w = width > height ? width : height;
		int txtSize = (int) (5f * w / 320f);
		if (txtSize < 10)
			txtSize = 10;
		if (txtSize > 15)
			txtSize = 15;
		return txtSize;
	}
	
	// A name starting with an ASCII letter returns that letter in upper case; any other name gets
	// the PinyinHelper.toPinyin result, or "#" if that call throws.
	public static String getSectionLetter(String name) {
		String section;
		for (int i=1; i<sectionCount-1; i++) {
			String upper = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i) + "";
			String lower = "#abcdefghijklmnopqrstuvwxyz".charAt(i) + "";
			if (name.startsWith(upper) || name.startsWith(lower)) {
				section = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i) + "";
				return section;
			}
		}
		try {
			section = PinyinHelper.toPinyin(name);
		} catch (Exception e) {
			e.printStackTrace();
			section = "#";
		}
		return section;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int count = rightSlider.getChildCount();
		if (count == 0)
			return false;
		int height = rightSlider.getHeight();
		int y = (int) event.getY();
		// Splits the slider height evenly among its labels; for example y = 100 with 27 labels and
		// height 540 gives 100 * 27 / 540 = 5. The clamps below handle touches above or below the
		// slider.
		int index = y * count / height;
		if (index >= count)
			index = count - 1;
		if (index < 0)
			index = 0;
		
		TextView tv = (TextView) rightSlider.getChildAt(index);
		String text = tv.getText().toString();
		// The label is matched by text, not by index, because the slider shows only non-empty
		// sections.
		for (int i=0; i<sectionCount; i++) {
			String sectionText = i < sectionCount-1 ? ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i) + "") : "其他";
			if (sectionText.equals(text)) {
				recyclerView.scrollToPosition(i == 0 ? 0 : sectionOffsets[i-1]);
				break;
			}
		}
		
		// Returning false lets the slider's own touch handling run, and it is clickable, so it
		// keeps getting the move events of the same gesture.
		return false;
	}
	
	private void createTableIfNeeded() {
        DatabaseHelper db = new DatabaseHelper(context);
        if (!db.tableExists("CommonlyCompany")) {
            // Column order matters: the other methods read _id and comID by position, 0 and 2.
            String sql = "create table CommonlyCompany(_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT,comID INTEGER,comName TEXT,time long);";
            db.execute(sql);
        }
        db.close();
    }
	
	@Override
	public void onSuccess(int action, String data) {
		try {
			// On malformed data the exception is logged and no message is sent, so no index is
			// built.
			JSONArray array = new JSONObject(data).getJSONArray("companyList");
			for (int i=0, max=array.length(); i<max; i++) {
				JSONObject json = array.getJSONObject(i);
				companies.add(new Company(json));
			}
			// Index building runs through handler instead of directly in this callback.
			handler.sendEmptyMessage(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFailure(int action, int statusCode, String data) {
	}

	// Package-visible so IndexHandler can post its delayed second message through it.
	@SuppressLint("HandlerLeak")
	Handler handler = new IndexHandler(this);

	@Override
	public void onItemAction(int action, int position, View view, Object data) {
		// Only action 2 on an in-range position picks a company; the cast below requires
		// CourierBookActivity as host.
		if (action == 2 && 0 <= position && position < displayList.size()) {
			Company company = displayList.get(position);
			saveCommonlyUsed(company);
			((CourierBookActivity)activity).returnResult(company);
		}
	}
}
