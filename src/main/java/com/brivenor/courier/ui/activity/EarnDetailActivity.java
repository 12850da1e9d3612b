/*
 * Hosts one detail fragment chosen by the detail_type extra: type 0 gets RecordDetailFragment, 1
 * MicroTaskDetailFragment and 2 ShareDetailFragment. Each fragment receives the intentData map and
 * whether a detail_record extra exists, and the title comes from the map's taskTitle. Activity
 * results are forwarded only to the share fragment. The public markResultChanged makes finish
 * return result code 5, which EarnTaskActivity checks before refreshing its fragment.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseFragmentActivity;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.ui.fragment.MicroTaskDetailFragment;
import com.brivenor.courier.ui.fragment.RecordDetailFragment;
import com.brivenor.courier.ui.fragment.ShareDetailFragment;

import java.util.HashMap;

public class EarnDetailActivity extends BaseFragmentActivity {

    private TextView titleView;
    private Fragment contentFragment;
    private int detailType;
    /**
     * setupContent overwrites this with whether the detail_record extra is present; the extra's
     * value is never read.
     */
    private boolean hasRecord = true;
    /**
     * This is set by markResultChanged and read only in finish.
     */
    private boolean resultChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No fragment is restored on a recreation: the detail fragments take their data in the
        // constructor, and setupContent builds the one shown again from the intent.
        super.onCreate(null);
        setContentView(R.layout.factivity_fragment);
        setupTopBar();
        setupContent();
    }

    private void setupTopBar() {
        titleView = (TextView) findViewById(R.id.topbar_name);
        int topbarColor = getResources().getColor(R.color.earn_huang);
        ((View) titleView.getParent()).setBackgroundColor(topbarColor);
    }

    private void setupContent() {
        //get the type of the detail content
        Intent intent = getIntent();
        // A missing extra gives -1, which falls to the default branch and closes the screen.
        detailType = intent.getIntExtra("detail_type", -1);
        hasRecord = intent.hasExtra("detail_record");
        // The map must be present for types 0 to 2, since each of those cases reads it. Types 0
        // and 2 set the title only when taskTitle exists.
        HashMap data = (HashMap) intent.getSerializableExtra("intentData");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (detailType) {
            case 0:
                if (data.containsKey("taskTitle"))
                    titleView.setText((String) data.get("taskTitle"));
                contentFragment = new RecordDetailFragment(data, hasRecord);
                transaction.add(R.id.fragment_content, contentFragment);
                transaction.commit();
                break;
            case 1:
                titleView.setText((String) data.get("taskTitle"));
                contentFragment = new MicroTaskDetailFragment(data, hasRecord);
                transaction.add(R.id.fragment_content, contentFragment);
                transaction.commit();
                break;
            case 2:
                if (data.containsKey("taskTitle"))
                    titleView.setText((String) data.get("taskTitle"));
                contentFragment = new ShareDetailFragment(data, hasRecord);
                transaction.add(R.id.fragment_content, contentFragment);
                transaction.commit();
                break;
            default:
                AppUtils.showToast(context, "操作异常,请重试...");
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the share fragment receives results; for other types nothing is done beyond the
        // superclass call.
        switch (detailType) {
            case 2:
                ((ShareDetailFragment) contentFragment).handleResult(requestCode, resultCode, data);
                break;
        }
    }

    public void markResultChanged() {
        resultChanged = true;
    }

    @Override
    public void finish() {
        if (resultChanged) {
            // Result code 5 with an empty intent is what EarnTaskActivity.onActivityResult tests
            // before calling refreshData.
            setResult(5, new Intent());
        }
        super.finish();
    }
}
