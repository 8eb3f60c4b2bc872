/*
 * Base for fragments whose root view is built once and reused for the fragment's whole life.
 * onAttach creates rootView from getLayoutResId, or from createRootView when that returns 0, and
 * onCreateView builds it only if it is still missing. onViewCreated runs initData the first time a
 * view is shown and onViewRecreated on later ones, using viewCreated to tell which. onDestroyView
 * unhooks the view from its old parent so the same instance can be returned again.
 */
package com.wx.desktop.core.base.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.ToastUtil;

import java.lang.reflect.Field;

import logging.Logger3;

public abstract class BaseFragment extends Fragment {

    public View rootView;
    public boolean clearChildFragments;
    /**
     * Fragment的视图活动是否已经初始化的
     */
    protected boolean viewCreated;
    public FragmentActivity activity;

    @Override
    public void onAttach(@NonNull Activity activity) {
        this.activity = (FragmentActivity) activity;
        try {
            // Keeping an existing rootView lets a re-attached fragment reuse its old view; a
            // failure is only logged, which leaves rootView null for onCreateView to build.
            if (rootView == null) {
                int resId = getLayoutResId();
                if (resId == 0) {
                    rootView = createRootView(activity);
                }else {
                    rootView = View.inflate(activity, getLayoutResId(), null);
                }
            }
        } catch (Exception e) {
            Logger3.INSTANCE.e("BaseFragment","onAttach", e);
        }
        super.onAttach(activity);
    }

    /**
     * Subclasses return a view built in code when getLayoutResId is 0; the default null gives the
     * fragment no view.
     */
    protected View createRootView(Context ctx) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            int resId = getLayoutResId();
            if (resId == 0) {
                rootView = createRootView(activity);
                // Returns before viewCreated is set, so onViewCreated still runs initData for a
                // view built this way.
                return rootView;
            }
            // 只能一个一个去执行
            synchronized (BaseFragment.class) {
                rootView = View.inflate(activity, getLayoutResId(), null);
            }
            // When the view is inflated here, initData runs now, and onViewCreated then finds
            // viewCreated set and calls onViewRecreated.
            viewCreated = true;
            initData();
        }
        return rootView;
    }

    protected abstract void initData();

    protected abstract int getLayoutResId();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView == null) {
            return;
        }
        ToastUtil.cancelToast();
        // A View can have only one parent, so it is removed here before the next onCreateView
        // hands the same rootView to a new container.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (clearChildFragments) {
            try {
                // Reaches the androidx Fragment's private field by name; if the field is absent or
                // cannot be set, detaching fails with a RuntimeException.
                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewCreated) {
            viewCreated = true;
            initData();
        }else {
            onViewRecreated();
        }
    }

    public void onViewRecreated() {
    }

    /**
     * Casts the fragment's view, so the root view must be a ViewGroup; a null view passes through
     * as null.
     */
    public ViewGroup getView() {
        return (ViewGroup)super.getView();
    }
}
