/*
 * Hosts an AddressBookFragment in the fragment_content container under an empty top-bar title. It
 * offers returnResult to hand a chosen Company back to the caller.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseFragmentActivity;
import com.brivenor.courier.common.model.Company;
import com.brivenor.courier.ui.contacts.AddressBookFragment;

public class CourierBookActivity extends BaseFragmentActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.factivity_fragment);
        initTopbar();
        showFragment();
    }

    private void initTopbar()
    {
        mHolder.setText(R.id.topbar_name, "");
    }

    private void showFragment()
    {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.add(R.id.fragment_content, new AddressBookFragment());
        trans.commit();
    }

    /**
     * Puts the company under "intentData" with result code 2 and finishes, so the starting
     * activity receives it in onActivityResult.
     */
    public void returnResult(Company target)
    {
        Intent data = new Intent();
        data.putExtra("intentData", target);
        setResult(2, data);
        finish();
    }

}
