/*
 * Lets the user pick a school and then one of its floors from a JSON map fetched from the server,
 * listing schools near the device first when a location is known. onCreate sends the school
 * request and either reuses a location string cached in preferences less than 15 seconds ago or
 * starts locating; the server response and a location fix each post a message to handler.
 * filterSchools rebuilds schoolNames from schoolJson, either by location tiers or by the search
 * keyword. Tapping a school calls loadFloors, which appends a floor page to the ViewAnimator, and
 * depth moves to 1; goBack removes that page again. Picking a floor either submits the pair to the
 * server (classCode 5) or hands it back with result code 4.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.baidu.location.BDLocation;
import com.baidu.location.c_2;
import com.baidu.location.g_2;
import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.adapter.DividerDecoration;
import com.brivenor.courier.common.adapter.ItemActionListener;
import com.brivenor.courier.common.adapter.ItemAdapter;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.listener.ItemEventListener;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.KeyboardUtils;
import com.brivenor.courier.common.widget2.LoadingDialog;
import com.brivenor.courier.ui.dialog.GeneralDialog;
import com.brivenor.courier.ui.dialog.SchoolInputDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SchoolFloorActivity extends BaseActivity implements TextWatcher, View.OnClickListener, ItemEventListener, ItemActionListener, HttpRequester.ResponseListener
{
    /**
     * Receives message 0 from the location callback and from onSuccess, and message 1 from
     * onSuccess; finish removes every pending message, so the delayed ones cannot arrive after the
     * screen closes.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new SchoolFloorHandler(this);
    
    private TextView titleView;
    private EditText searchInput;
    /**
     * Child 0 is the school list from the layout; loadFloors appends the floor page as child 1,
     * and goBack removes it.
     */
    ViewAnimator hierarchyView;
    /**
     * Only assigned when locating starts in onCreate, so it stays null when a cached location is
     * reused.
     */
    ProgressDialog progressDialog;
    
    private ItemAdapter schoolAdapter;
    /**
     * Backs schoolAdapter and is cleared and refilled in place by filterSchools, so the adapter
     * always holds the same list object; onItemAction indexes it by the tapped position.
     */
    private ArrayList schoolNames = new ArrayList();
    /**
     * Backs the floor page adapter; loadFloors clears it before each fill.
     */
    private ArrayList floorNames = new ArrayList();
    
    private TranslateAnimation leftOutAnimation;
    private TranslateAnimation leftInAnimation;
    private TranslateAnimation rightOutAnimation;
    private TranslateAnimation rightInAnimation;
    
    /**
     * Non-null only while locating; finish stops the client and drops the reference.
     */
    private g_2 locationClient = null;
    /**
     * True until the first text change; afterTextChanged clears it for good, so typed searches are
     * never replaced by the nearby list.
     */
    private boolean nearSchoolEnabled = true;
    /**
     * Defaults to 0 when the extra is absent; the values 13 and 5 change the titles, the back-key
     * dialog, the footer button and whether a floor pick is submitted to the server.
     */
    private int classCode;
    
    /**
     * 0：选择学校；
     * 1：选择楼栋；
     */
    int depth = 0;
    /**
     * Stays empty until a cached value or a usable location fix fills it; an empty value turns off
     * nearby filtering.
     */
    String locationInfo;// 0：街道；1：省；2：市；3：区；
    String selectedSchool;
    private String selectedFloor;
    /**
     * Raw getAddressNew response: a JSON object keyed by school name whose values carry
     * schooladdress and apartmentList. It stays null until the response arrives.
     */
    private String schoolJson;
    
    Intent launchIntent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_school_floor);
        
        // 初始化切换动画
        initAnimations();
        // The intent is kept because the select_floor and select_school extras are checked again
        // in goBack, onSuccess and onItemAction.
        launchIntent = getIntent();
        classCode = launchIntent.getIntExtra("classCode", 0);
        initTopBar();
        initList();
        
        // With the select_floor extra, no location is used and onSuccess posts message 1 at once.
        if (!launchIntent.hasExtra("select_floor"))
        { // 不是选择楼栋
            // 获取位置信息
            SharedPreferences sp = mSession.getPrefs();
            long current = System.currentTimeMillis();
            long previous = sp.getLong("locationTime", 0);
            // Example: a fix saved at 10000 ms and a launch at 20000 ms gives 10000 < 15000, so
            // the cache is reused; at 30000 ms the gap is 20000 and locating starts. With no saved
            // time, previous is 0 and the gap is always large.
            if ((current - previous) < 15000L)
            { // 15秒以内，获取缓存信息
                locationInfo = sp.getString("locationInfo", "");
            }
            else
            { // 开始定位信息
                progressDialog = LoadingDialog.show(this);
                startLocating();
            }
        }
        
        // 获取学校信息
        new HttpRequester(appContext).send(this, ApiActions.getAddressNew);
    }
    
    /**
     * 初始化顶部栏
     */
    private void initTopBar()
    {
        titleView = (TextView) findViewById(R.id.topbar_name);
        // The same 13/5 test is repeated in loadFloors and goBack so the title matches the page
        // shown.
        if (classCode == 13 || classCode == 5)
        {
            titleView.setText("选择学校");
        }
        else
        {
            titleView.setText("校区");
        }
        findViewById(R.id.topbar_back).setOnClickListener(this);
    }
    
    /**
     * 初始化列表
     */
    private void initList()
    {
        // 初始化列表层级容器
        hierarchyView = (ViewAnimator) findViewById(R.id.va_hirachy);
        // 初始化搜索栏
        searchInput = (EditText) findViewById(R.id.header_edit);
        searchInput.addTextChangedListener(this);
        findViewById(R.id.header_keyword_layout).setVisibility(View.VISIBLE);
        // 初始化列表控件
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.divider));
        // The adapter is built over schoolNames itself, which is why filterSchools mutates that
        // list instead of replacing it.
        schoolAdapter = new ItemAdapter(this, schoolNames, R.layout.item_school);
        schoolAdapter.setItemListener(this, false, true, false);
        recyclerView.setAdapter(schoolAdapter);
    }
    
    /**
     * Nearby mode adds schools in four tiers: the name (brackets removed) appears in the street
     * part; the address has the same province, city and district; same province and city but
     * another district; same province only. Each tier skips schools already added, so no name
     * appears twice.
     */
    final void filterSchools()
    {
        // Can run before the response arrives; it then returns without touching the list.
        if (TextUtils.isEmpty(schoolJson))
        { // 等待服务端返回结果
            return;
        }
        schoolNames.clear();
        if (nearSchoolEnabled && !TextUtils.isEmpty(locationInfo))
        {
            // String.split drops trailing empty parts, so "S;P;C;" gives three parts and the
            // nearby branch is skipped.
            String[] info = locationInfo.split(";");
            if (info != null && info.length == 4)
            { // 定位信息不为空，显示附近学校
                try
                {
                    JSONObject object = new JSONObject(schoolJson);
                    for (Iterator iter = object.keys(); iter.hasNext();)
                    {
                        String school = iter.next().toString();
                        // Both ASCII and full-width brackets are removed so a key such as "X（南）"
                        // is compared as "X南" against the street text.
                        String name = school.replace("(", "").replace(")", "");
                        name = name.replace("（", "").replace("）", "");
                        if (info[0].contains(name))
                        { // 定位信息中包含该学校名称
                            schoolNames.add(school);
                        }
                    }
                    for (Iterator iter = object.keys(); iter.hasNext();)
                    {
                        String school = iter.next().toString();
                        JSONObject schoolInfo = object.getJSONObject(school);
                        String address = schoolInfo.getString("schooladdress");
                        // Example: with info = street;P省;C市;D区, an address containing "P省", "C市"
                        // and "D区" lands in this district tier.
                        if (!schoolNames.contains(school) && address.contains(info[1]) && address.contains(info[2])
                                && address.contains(info[3]))
                        { // 拿出所有同一区县内的所有学校
                            schoolNames.add(school);
                        }
                    }
                    for (Iterator iter = object.keys(); iter.hasNext();)
                    {
                        String school = iter.next().toString();
                        JSONObject schoolInfo = object.getJSONObject(school);
                        String address = schoolInfo.getString("schooladdress");
                        if (!schoolNames.contains(school) && address.contains(info[1]) && address.contains(info[2])
                                && !address.contains(info[3]))
                        { // 拿出所有同一市内的所有学校
                            schoolNames.add(school);
                        }
                    }
                    for (Iterator iter = object.keys(); iter.hasNext();)
                    {
                        String school = iter.next().toString();
                        JSONObject schoolInfo = object.getJSONObject(school);
                        String address = schoolInfo.getString("schooladdress");
                        if (!schoolNames.contains(school) && address.contains(info[1]) && !address.contains(info[2])
                                && !address.contains(info[3]))
                        { // 拿出所有同一省内的所有学校
                            schoolNames.add(school);
                        }
                    }
                }
                catch (JSONException e)
                {
                    // A JSON error throws away any partial nearby list, so the size check below
                    // falls through to keyword search.
                    AppUtils.reportEvent("JSONException", e.toString());
                    schoolNames.clear();
                }
                // A non-empty nearby list shows its header and skips keyword search; an empty one
                // continues to keyword matching.
                if (schoolNames.size() != 0)
                { // 显示附近学校标题
                    findViewById(R.id.header_nearschool).setVisibility(View.VISIBLE);
                    schoolAdapter.notifyDataSetChanged();
                    return;
                }
                // 否则继续处理搜索需求
            }
        }
        // An empty keyword is contained in every string, so the first pass lists every school.
        String keyword = searchInput.getText().toString();
        try
        {
            JSONObject object = new JSONObject(schoolJson);
            // 首先拿到包含关键词的学校
            for (Iterator iter = object.keys(); iter.hasNext();)
            {
                String school = iter.next().toString();
                if (school.contains(keyword))
                {
                    schoolNames.add(school);
                }
            }
            // 拿到包含关键词中每个字的学校
            int length = keyword.length();
            // The second pass runs only for keywords of two or more characters and accepts a
            // school holding each character anywhere, in any order. Example: keyword "AB" matches
            // "BxA" here but not in the first pass. A repeated character needs only one
            // occurrence.
            if (length > 1)
            {
                for (Iterator iter = object.keys(); iter.hasNext();)
                {
                    String school = iter.next().toString();
                    // Skips exact substring matches already added by the first pass, so nothing is
                    // listed twice.
                    if (school.contains(keyword))
                    {// 已经拿到，不再重复
                        continue;
                    }
                    
                    char[] array = keyword.toCharArray();
                    boolean hasEveryChar = true;
                    for (int i = 0; i < length; i++)
                    {
                        if (school.contains(array[i] + ""))
                        {
                            continue;
                        }
                        hasEveryChar = false;
                        break;
                    }
                    if (hasEveryChar)
                    {
                        schoolNames.add(school);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            // The list keeps whatever was added before the error and is still shown.
            AppUtils.reportEvent("JSONException", e.toString());
        }
        schoolAdapter.notifyDataSetChanged();
    }
    
    /**
     * Fills floorNames from the school's apartmentList and appends a new page to hierarchyView
     * with the school name as its header. Callers then call showNext and increment depth
     * themselves.
     */
    final void loadFloors(String schoolName)
    {
        floorNames.clear();
        try
        {
            JSONObject object = new JSONObject(schoolJson);
            // An unknown school closes the screen with a toast instead of showing an empty page.
            if (!object.has(schoolName))
            {
                finish();
                AppUtils.showLongToast(appContext, "该学校没有楼栋信息");
                return;
            }
            JSONObject info = object.getJSONObject(schoolName);
            JSONArray array = info.getJSONArray("apartmentList");
            
            int size = array.length();
            for (int i = 0; i < size; i++)
            {
                floorNames.add(array.getString(i));
            }
        }
        catch (JSONException e)
        {
            // A JSON error leaves floorNames with the entries read so far, and the page is still
            // added.
            e.printStackTrace();
        }
        if (classCode == 13 || classCode == 5)
        {
            titleView.setText("选择楼栋");
        }
        else
        {
            titleView.setText("楼栋");
        }
        // A new page is inflated on each call; goBack removes it, so at most one floor page sits
        // at index 1.
        LinearLayout view = (LinearLayout) LayoutInflater.from(appContext).inflate(R.layout.common_list_view, null, false);
        TextView headerView = (TextView) view.findViewById(R.id.header_title);
        headerView.setText(schoolName);
        headerView.setVisibility(View.VISIBLE);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.divider));
        // Taps on this adapter also reach onItemAction, which tells floors from schools by depth.
        final ItemAdapter adapter = new ItemAdapter(this, floorNames, R.layout.item_floor);
        recyclerView.setAdapter(adapter);
        adapter.setItemListener(this, false, true, false);
        hierarchyView.addView(view);
    }
    
    /**
     * 初始化动画
     */
    private void initAnimations()
    {
        int screenWidth = mSession.getScreenWidth();
        // Each slide covers the full screen width in 450 ms; left-out with right-in is used when
        // moving forward in onItemAction, and right-out with left-in when going back in goBack.
        leftOutAnimation = new TranslateAnimation(0, -screenWidth, 0, 0);
        rightInAnimation = new TranslateAnimation(screenWidth, 0, 0, 0);
        leftInAnimation = new TranslateAnimation(-screenWidth, 0, 0, 0);
        rightOutAnimation = new TranslateAnimation(0, screenWidth, 0, 0);
        
        leftOutAnimation.setDuration(450);
        rightInAnimation.setDuration(450);
        leftInAnimation.setDuration(450);
        rightOutAnimation.setDuration(450);
    }
    
    /**
     * Returns true only when it handled the back press, which happens at depth 1 outside
     * floor-only mode; onKeyDown then consumes the key.
     */
    public boolean goBack()
    {
        if (depth == 1 && !launchIntent.hasExtra("select_floor"))
        { // 当前显示的是楼栋
            // 设置动画
            hierarchyView.setOutAnimation(rightOutAnimation);
            hierarchyView.setInAnimation(leftInAnimation);
            hierarchyView.showPrevious();
            // Post-decrement: childIndex becomes 1 and depth becomes 0, so the floor page at index
            // 1 is removed and the next school pick appends a fresh page there.
            int childIndex = depth--;
            if (hierarchyView.getChildAt(childIndex) != null)
            {
                hierarchyView.removeViewAt(childIndex);
            }
            if (classCode == 13 || classCode == 5)
            {
                titleView.setText("选择学校");
            }
            else
            {
                titleView.setText("校区");
            }
            selectedSchool = "";
            return true;
        }
        return false;
    }
    
    /**
     * 显示选择学校的提示
     */
    final boolean showSelectDialog()
    {
        // classCode 13 shows dialog type 5 and classCode 5 shows type 6. Any other code returns
        // false, so the back key falls through to default handling.
        if (classCode == 13)
        {
            GeneralDialog.newInstance(this, 5).show(getFragmentManager(), "");
            return true;
        }
        else if (classCode == 5)
        {
            GeneralDialog.newInstance(this, 6).show(getFragmentManager(), "");
            return true;
        }
        else
        {
            return false;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Short-circuit order: goBack runs first, and the dialog is shown only when no floor page
        // was popped.
        if (keyCode == KeyEvent.KEYCODE_BACK && (goBack() || showSelectDialog()))
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {}
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {}
    
    @Override
    public void afterTextChanged(Editable editable)
    {
        // The first edit permanently turns off nearby mode and hides its header.
        nearSchoolEnabled = false;
        findViewById(R.id.header_nearschool).setVisibility(View.GONE);
        // The footer is removed before refilling; for classCode 13 it is added back below only
        // while the search box has text.
        schoolAdapter.removeFooterView();
        filterSchools();
        
        // 处理添加到尾部的新按钮布局
        if (classCode == 13)
        {
            if (TextUtils.isEmpty(searchInput.getText().toString()))
            { // 当前没有输入文字，那么移除新按钮
                schoolAdapter.removeFooterView();
            }
            else
            {
                // A new footer is inflated on each edit; its click opens SchoolInputDialog through
                // onClick.
                View view = LayoutInflater.from(this).inflate(
                        R.layout.layout_schoolfloor_footer,
                        null);
                view.findViewById(R.id.schoolfloor_footer).setOnClickListener(this);
                schoolAdapter.addFooterView(view);
            }
        }
    }
    
    @Override
    public void onClick(View view)
    {
        // Drops rapid repeated taps before dispatching.
        if (AppUtils.isFastClick())
        {
            return;
        }
        switch (view.getId())
        {
            case R.id.topbar_back:
                AnimUtil.animateClick(view, new SchoolFloorCloseListener(this));
                break;
            case R.id.schoolfloor_footer:
                SchoolInputDialog.newInstance(this).show(getFragmentManager(), "");
                break;
        }
    }
    
    private void submitSelection()
    {
        // TreeMap keeps the parameters sorted by key. Success is handled in onSuccess, which saves
        // and closes; failure only shows a toast, so the user can pick again.
        TreeMap map = new TreeMap();
        map.put("school", selectedSchool);
        map.put("apartment", selectedFloor);
        new HttpRequester(this).send(this, ApiActions.updateSchoolAndApartment, map);
    }
    
    private void returnResult()
    {
        Intent intent = new Intent();
        intent.putExtra("select_school", selectedSchool);
        intent.putExtra("select_floor", selectedFloor);
        // Result code 4 carries the chosen school and floor; the else branch in onItemAction and
        // the fallback in onItemEvent return the same extras.
        setResult(4, intent);
        finish();
    }
    
    private void startLocating()
    {
        locationClient = new g_2(this);
        // The callback is registered and the options applied before the final call on the client,
        // in that order.
        locationClient.b(new LocationCallback());
        configureLocation();
        locationClient.b();
    }
    
    /**
     * 设置定位参数
     */
    private void configureLocation()
    {
        com.baidu.location.i option = new com.baidu.location.i();
        option.a(com.baidu.location.i.a_2.Hight_Accuracy);
        option.a("gcj02");
        
        option.a(1000);
        option.a(true);
        
        option.b(true);
        option.c(true);
        option.f(true);
        option.g(false);
        option.d(true);
        option.e(true);
        
        // The options are applied before startLocating makes its last call on the client.
        locationClient.a(option);
    }
    
    @Override
    public void onSuccess(int actionId, String response)
    {
        // Responses are told apart by action id; any other id is ignored.
        if (actionId == ApiActions.getAddressNew.id)
        { // 获取到学校信息
            schoolJson = response;
            if (launchIntent.hasExtra("select_floor"))
            { // 如果是选择楼栋
                // Floor-only mode needs no location, so message 1 goes out at once.
                handler.sendEmptyMessage(1);
            }
            else
            {
                if (TextUtils.isEmpty(locationInfo))
                {
                    // 3秒之后如果地址信息还没有获取成功，就不等待地址信息了
                    handler.sendEmptyMessageDelayed(1, 3000);
                }
                else
                { // 等待0.5秒，给UI渲染的时间
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }
        }
        else if (actionId == ApiActions.updateSchoolAndApartment.id)
        {
            // The pair is stored in the session before the screen closes.
            mSession.saveSchoolAndApartment(selectedSchool, selectedFloor);
            finish();
        }
    }
    
    @Override
    public void onFailure(int actionId, int statusCode, String errorMsg)
    {
        if (actionId == ApiActions.getAddressNew.id)
        {
            // Without the school data there is nothing to show, so the screen closes.
            AppUtils.showShortToast(appContext, "获取学校失败，请重试");
            finish();
        }
        else if (actionId == ApiActions.updateSchoolAndApartment.id)
        {
            // The screen stays open, so the user can tap a floor again and resubmit.
            AppUtils.showShortToast(appContext, "提交失败,请确认网络正常");
        }
    }
    
    @Override
    public void finish()
    {
        try
        {
            if (locationClient != null)
            {
                locationClient.c();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        locationClient = null;
        handler.removeCallbacksAndMessages(null);
        super.finish();
    }
    
    /**
     * Only the first usable fix is kept: once locationInfo is non-empty, later fixes are ignored.
     */
    private class LocationCallback implements c_2
    {
        @Override
        public void a(BDLocation location)
        {
            if (location == null)
            {
                return;
            }
            if (TextUtils.isEmpty(locationInfo))
            {
                // 获取位置信息
                String street = location.m();
                String province = location.j();
                String city = location.k();
                String country = location.l();
                
                // A fix with all four parts empty is ignored, and the callback waits for the next
                // one.
                if (TextUtils.isEmpty(street) && TextUtils.isEmpty(province)
                        && TextUtils.isEmpty(city) && TextUtils.isEmpty(country))
                { // 如果位置信息为空
                    return;
                }
                // 如果不为空
                if (province == null || city == null || !province.contains("省") || !city.contains("市"))
                { // 省、市信息不符合时认为定位失败
                    return;
                }
                
                // A null street or district value is concatenated as the text "null", which keeps
                // the four-part shape.
                locationInfo = street + ";" + province + ";" + city + ";" + country;
                AppUtils.reportEvent("---->" + locationInfo, "=========草泥马=========");
                // Cached with its time for the 15-second reuse in onCreate; commit writes
                // synchronously.
                SharedPreferences.Editor editor = mSession.getPrefs().edit();
                editor.putString("locationInfo", locationInfo);
                editor.putLong("locationTime", System.currentTimeMillis());
                editor.commit();
                // Posts message 0 at once, without the 0.5-second delay onSuccess uses.
                handler.sendEmptyMessage(0);
            }
        }
    }
    
    @Override
    public void onItemEvent(int eventType, int pos, Object data)
    {
        // The typed name and the keys are compared with brackets stripped, using a prefix match. If
        // nothing matches, the typed text itself is returned with an empty floor.
        if (eventType == 9)
        { // 查找输入的学校，找不到时将学校名称直接当参数返回
            // For eventType 9, data is cast to String; the first key in iteration order that
            // matches wins.
            String school = (String) data;
            boolean found = false;
            try
            {
                JSONObject object = new JSONObject(schoolJson);
                for (Iterator iter = object.keys(); iter.hasNext();)
                {
                    String key = iter.next().toString(), schoolName = key;
                    schoolName = schoolName.replace("(", "").replace(")", "");
                    schoolName = schoolName.replace("（", "").replace("）", "");
                    // Example: typed "X大学(东)" becomes "X大学东", and the key "X大学（东校区）" becomes
                    // "X大学东校区", which starts with it, so that key is selected.
                    if (schoolName.startsWith(school.replaceAll("[()（）]", "")))
                    { // 找到参数传递过来的学校
                        selectedSchool = key;
                        loadFloors(selectedSchool);
                        // Moves to the floor page the same way a tapped school does, using
                        // whatever animations were last set on hierarchyView.
                        hierarchyView.showNext();
                        depth++;
                        found = true;
                        break;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (found)
            {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("select_school", school);
            intent.putExtra("select_floor", "");
            setResult(4, intent);
            finish();
        }
        else if (pos == 1 && this.classCode == 13)
        {
            setResult(4, new Intent());
            finish();
        }
        else if (pos == 1 && this.classCode == 5)
        {
            mSession.saveSchoolAndApartment("", "");
            finish();
        }
    }
    
    @Override
    public void onItemAction(int actionCode, int position, View view, Object data)
    {
        // Only action code 2 is handled as a tap; other codes are ignored.
        if (actionCode == 2)
        { // 处理点击事件
            try
            {
                // Forward animations are set before either showNext below.
                hierarchyView.setOutAnimation(leftOutAnimation);
                hierarchyView.setInAnimation(rightInAnimation);
                if (depth == 0)
                { // 当前点击的是选择学校
                    // The position indexes schoolNames, which filterSchools keeps in the order
                    // shown.
                    selectedSchool = (String) schoolNames.get(position);
                    // 关闭输入法
                    KeyboardUtils.hideKeyboard(searchInput);
                    loadFloors(selectedSchool);
                    hierarchyView.showNext();
                    depth++;
                }
                else if (depth == 1)
                { // 当前点击的是选择楼栋
                    selectedFloor = (String) floorNames.get(position);
                    // With neither extra, classCode 5 submits to the server and any other code
                    // returns the result; with either extra, the pair is returned directly.
                    if (!launchIntent.hasExtra("select_school")
                            && !launchIntent.hasExtra("select_floor"))
                    {
                        if (classCode == 5)
                        {
                            submitSelection();
                        }
                        else
                        {
                            returnResult();
                        }
                    }
                    else
                    {
                        Intent intent = new Intent();
                        intent.putExtra("select_school", selectedSchool);
                        intent.putExtra("select_floor", selectedFloor);
                        setResult(4, intent);
                        finish();
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception, such as an out-of-range position or a failed cast, closes the
                // screen with a toast.
                finish();
                AppUtils.showLongToast(appContext, "异常了，请重试");
            }
        }
    }
}
