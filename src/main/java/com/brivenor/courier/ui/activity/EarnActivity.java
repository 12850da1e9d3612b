/*
 * Builds the earn screen: a list of five task rows under a header that shows the gold balance and
 * a daily check-in button. Each onResume requests the check-in record. Its response fills the
 * header and either enables the button in yellow or greys it out. Tapping the button sends a
 * check-in request; on success a toast shows the gold amount from the last record, and the record
 * is requested again. Both requests report to this activity, which tells them apart by the
 * ApiActions id, and finish resets the shared session.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.adapter.RecordAdapter;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ResourceAsColor", "InflateParams"})
public class EarnActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpRequester.ResponseListener {

    private ListView listView;
    private TextView balanceView;
    private TextView signCoinsView; //签到可得到多少金币
    private TextView signTimesView; //已经签到了几天
    private TextView signButton; //今日签到按钮

    // This is set only from a check-in record response and stays null until the first one has
    // parsed.
    private String todayGold;

    private RecordAdapter adapter;
    // Holds one raw map per row with the keys img, title and desclear, which the adapter binds to
    // the three item views.
    private ArrayList items = new ArrayList();
    //任务名 任务描述
    private String[] menuTitles, menuDescriptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn);
        setupTopBar();
        setupList();
    }

    private void setupTopBar() {
        TextView titleView = (TextView) findViewById(R.id.topbar_name);
        int topbarColor = getResources().getColor(R.color.earn_huang);
        ((View) titleView.getParent()).setBackgroundColor(topbarColor);
        titleView.setText(R.string.earn_zuanqian);

        TextView menuView = (TextView) findViewById(R.id.topbar_menu);
        menuView.setText(getString(R.string.gold_description));
        menuView.setOnClickListener(this);

    }

    private void setupList() {
        //配置list数据源
        Resources resources = getResources();
        menuTitles = resources.getStringArray(R.array.earn_menu);//数组是静态的
        menuDescriptions = resources.getStringArray(R.array.earn_desclear);//数组是静态的
        // The icons line up by index with menuTitles. The loop runs over menuTitles.length, so the
        // string array must not have more entries than the five icons.
        int[] iconArray = {R.drawable.earn_qiufenxiang, R.drawable.earn_dabazuan, R.drawable.earn_zuorenwu, R.drawable.earn_dianxiazan, R.drawable.earn_budingqihuodong};

        int length = menuTitles.length;
        for (int i = 0; i < length; i++) {
            HashMap item = new HashMap();
            item.put("img", iconArray[i]);
            item.put("title", menuTitles[i]);
            item.put("desclear", menuDescriptions[i]);
            items.add(item);
        }
        adapter = new RecordAdapter(this, items, R.layout.eitem_task, new String[]{"img", "title", "desclear"},
                new int[]{R.id.item_icon, R.id.item_title, R.id.item_desclear});
        listView = (ListView) findViewById(R.id.listview);

        //添加header
        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.layout_earn_header, null);
        balanceView = (TextView) headerView.findViewById(R.id.earn_balance);
        signButton = (TextView) headerView.findViewById(R.id.earn_sign_layout);
        signCoinsView = (TextView) headerView.findViewById(R.id.earn_sign_coins);
        signTimesView = (TextView) headerView.findViewById(R.id.earn_sign_times);

        // Passing false makes the header unselectable, and the header takes list position 0, which
        // onItemClick subtracts. It is added before setAdapter, which older ListView versions
        // require.
        listView.addHeaderView(headerView, null, false);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    private void requestSignInRecord() {
        TreeMap params = new TreeMap();
        // A TreeMap keeps the request parameters sorted by key.
        params.put("openid", mSession.getOpenId());
        new HttpRequester(this).send(this, ApiActions.signInRecord, params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the balance and check-in state after returning from a
        // task or detail screen.
        requestSignInRecord();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // After subtracting the header, rows 0 to 3 open EarnTaskActivity with task_type values 2,
        // 0, 3 and 1 in that order, matching the cases there. Row 4 opens a web page with the
        // user's openid appended.
        switch (position - 1) {//EarnHeader view 占listview 1个item
            case 0:
                Intent fenxiang = new Intent(this, EarnTaskActivity.class);
                fenxiang.putExtra("task_type", 2);
                startActivity(fenxiang);
                break;
            case 1:
                Intent dabazuan = new Intent(this, EarnTaskActivity.class);
                dabazuan.putExtra("task_type", 0);
                startActivity(dabazuan);
                break;
            case 2:
                Intent weirenwu = new Intent(this, EarnTaskActivity.class);
                weirenwu.putExtra("task_type", 3);
                startActivity(weirenwu);
                break;
            case 3:
                Intent dianxiazan = new Intent(this, EarnTaskActivity.class);
                dianxiazan.putExtra("task_type", 1);
                startActivity(dianxiazan);
                break;
            case 4:
                //非定期活动
                Intent unperiodicActivity = new Intent(this, WebViewActivity.class);
                unperiodicActivity.putExtra("webview_topbar_bg", "");
                unperiodicActivity.putExtra("loadurl", "http://www.sample-site.example/app/queryAperiodicityActivity?openid=" + mSession.getOpenId());
                // The last title is row 4's title while there are five titles.
                unperiodicActivity.putExtra("title", menuTitles[menuTitles.length - 1]);
                startActivity(unperiodicActivity);
                break;
        }
    }

    @Override
    public void finish() {
        // Every way out of this screen that goes through finish, including Back, resets the
        // session first.
        mSession.resetSession();
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (!AppUtils.isFastClick()) {
            switch (v.getId()) {
                case R.id.topbar_menu:
                    //金币说明
                    Intent goldtips = new Intent(this, WebViewActivity.class);
                    goldtips.putExtra("loadurl", "http://api.sample-host.example/app/goldCourse");
                    goldtips.putExtra("webview_topbar_bg", "");
                    goldtips.putExtra("title", getString(R.string.gold_description));
                    startActivity(goldtips);
                    break;
                // This is the header's check-in button; its click listener is attached only in the
                // record response when today is not yet checked in, or after a failed check-in.
                case R.id.earn_sign_layout:
                    TreeMap signinParams = new TreeMap();
                    signinParams.put("openid", mSession.getOpenId());
                    new HttpRequester(this).send(this, ApiActions.signIn, signinParams);
                    break;
            }
        }
    }

    @Override
    public void onSuccess(int method, String response) {
        if (method == ApiActions.signIn.id) {
            //签到成功
            AppUtils.showToast(context, "签到成功,获得" + todayGold + "金币");
            // Asking for the record again switches the button to its checked-in state.
            requestSignInRecord();
        } else if (method == ApiActions.signInRecord.id) {
            JSONObject object;
            try {
                object = new JSONObject(response);
                String times = object.getString("lastday");
                todayGold = object.getString("todaygold");//今日签到可获得的金币
                String gold = object.getString("gold");
                int signOrNot = object.getInt("istodaysignin");
                balanceView.setText(gold);
                signTimesView.setText("已连续签到" + times + "天");
                // These lines run only after all four fields have parsed; a missing key throws
                // JSONException earlier and leaves the header as it was.
                balanceView.setVisibility(View.VISIBLE);
                signCoinsView.setVisibility(View.VISIBLE);
                signTimesView.setVisibility(View.VISIBLE);
                signButton.setVisibility(View.VISIBLE);
                // A value of 0 selects the clickable yellow state, and any other value selects the
                // grey one.
                if (signOrNot == 0) {
                    signButton.setBackgroundResource(R.color.earn_huang);
                    signButton.setOnClickListener(this);
                    signButton.setText("签   到");
                    signCoinsView.setText("今日签到+" + todayGold + "金币");
                } else {
                    signButton.setBackgroundResource(R.color.earn_hui);
                    // Only clickability is turned off and the listener stays attached.
                    // setOnClickListener, called in the other branch and in onFailure, makes the
                    // view clickable again.
                    signButton.setClickable(false);
                    signButton.setText("已签到");
                    signCoinsView.setText("明日签到+" + todayGold + "金币");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onFailure(int method, int errorCode, String msg) {
        // A failed check-in shows the server's message and restores the yellow, clickable button;
        // a failed record request changes nothing, so the header keeps its previous state.
        if (method == ApiActions.signIn.id) {
            AppUtils.showToast(context, msg);
            signButton.setBackgroundResource(R.color.earn_huang);
            signButton.setOnClickListener(this);

        } else if (method == ApiActions.signInRecord.id) {

        }
    }
}
