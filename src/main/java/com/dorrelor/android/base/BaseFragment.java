/*
 * Gives the home fragments a shared view setup plus toast and progress dialog helpers:
 * onCreateView inflates the subclass's layout without attaching it to the container and calls
 * initView before returning the view.
 */
package com.dorrelor.android.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorrelor.android.views.ZjProgressDialog;

/**
 * Base for the home fragments: inflates getLayoutId() and hands the view to initView.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Created on the first showProgressDialog and dropped by hideProgressDialog, so the next show
     * builds a new dialog; hiding with none open does nothing.
     */
    private ZjProgressDialog progressDialog;

    protected abstract int getLayoutId();

    protected void initView(View view) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    protected void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void showProgressDialog(String msg) {
        if (progressDialog == null)
            progressDialog = new ZjProgressDialog(getContext());
        progressDialog.show(msg);
    }

    protected void hideProgressDialog() {
        if (progressDialog == null) return;
        progressDialog.hide();
        progressDialog = null;
    }
}
