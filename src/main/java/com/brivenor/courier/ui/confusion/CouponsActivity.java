/*
 * Lists the user's vouchers in a RecyclerView filled from the queryChitList request, with both
 * callbacks landing in this activity. With intentData 0 the screen is in choosing mode: a
 * no-voucher row goes in first, gold and orderType from the intent are sent as parameters, and the
 * choosing flag is handed to the adapter's listener setup. A handled row tap packs the chosen row
 * into a result Intent and finishes.
 */
package com.brivenor.courier.ui.confusion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.adapter.DividerDecoration;
import com.brivenor.courier.common.adapter.ItemActionListener;
import com.brivenor.courier.common.adapter.ItemAdapter;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.model.Chit;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的红包：intentData 为 0 时选择代金券，以 resultCode 5 返回所选的一张
 */
public class CouponsActivity extends BaseActivity implements ItemActionListener, HttpRequester.ResponseListener {
    /**
     * Raw list of Chit shared with the adapter; rows added here show after notifyDataSetChanged.
     */
    private ArrayList chits = new ArrayList();
    private ItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_recyceview);
        mHolder.setText(R.id.topbar_name, "我的红包");
        // A missing intentData defaults to 1, so only an explicit 0 turns on choosing mode.
        boolean choosing = getIntent().getIntExtra("intentData", 1) == 0;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.divider));
        adapter = new ItemAdapter(this, chits, R.layout.item_coupon);
        adapter.setItemListener(this, false, choosing, false);
        recyclerView.setAdapter(adapter);

        TreeMap<String, Object> params = new TreeMap<String, Object>();
        if (choosing) {
            // Added before the request, so this row stays at position 0 and server vouchers follow
            // it; onItemAction tells it apart by getId() == -1.
            chits.add(new Chit("不使用代金券", ""));
            params.put("gold", getIntent().getStringExtra("gold"));
            params.put("orderType", getIntent().getStringExtra("orderType"));
        }
        new HttpRequester(this).send(this, ApiActions.queryChitList, params);
    }

    @Override
    public void onSuccess(int actionId, String entity) {
        try {
            // Rows are appended to what chits already holds. A parse error partway leaves the
            // earlier rows in the list, and the adapter is then not notified.
            JSONArray array = new JSONObject(entity).getJSONArray("chitList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                chits.add(new Chit(json.getInt("id"), json.getString("title"), json.getInt("gold")));
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int actionId, int statusCode, String msg) {
    }

    /**
     * A voucher returns useChit with its id and gold as ints; the no-voucher row returns its text.
     */
    @Override
    public void onItemAction(int action, int position, View v, Object o) {
        // Only action 2 is handled. For example, a voucher with id 12 and gold 5 returns useChit
        // true, intentData 12 and intentIndex 5, plus its title as name.
        if (action == 2) {
            Chit chit = (Chit) chits.get(position);
            Intent data = new Intent();
            if (chit.getId() == -1) {
                data.putExtra("intentIndex", chit.getValueText());
            } else {
                data.putExtra("useChit", true);
                data.putExtra("intentData", chit.getId());
                data.putExtra("intentIndex", chit.getGold());
            }
            data.putExtra("name", chit.getTitle());
            // The caller must look for result code 5, not RESULT_OK.
            setResult(5, data);
            finish();
        }
    }
}
