/*
 * Hosts a single fragment in a fixed container layout. initViews calls initWidgets first, adds the
 * fragment from createFragment only on a fresh start, and then calls onFragmentReady.
 */
package com.wx.desktop.core.base.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wx.desktop.core.R;

/**
 * 包装activity 直接加载fragment类
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    @Override
    public int getLayoutId(){
        return R.layout.activity_fragment_container;
    }
    @Override
    public void initViews(Bundle savedInstanceState){
        initWidgets();
        // On recreation the FragmentManager restores the earlier fragment itself, so adding again
        // would stack a second copy.
        if (savedInstanceState == null) {
            addFragment();
        }
        onFragmentReady();
    }

    public void onFragmentReady(){}

    protected abstract void initWidgets();

    protected abstract Fragment createFragment();

    private void addFragment() {
        Fragment fragment = createFragment();
        if(fragment!=null){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            // commit() is asynchronous, so the fragment may not yet be attached when
            // onFragmentReady runs.
            transaction.commit();
        }
    }
}
