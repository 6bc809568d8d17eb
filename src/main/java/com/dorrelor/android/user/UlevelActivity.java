/*
 * Shows the user's level screen with data fetched once from a remote API. onCreate wires the back
 * and help buttons, attaches the list adapter and starts getInfo. The response is delivered on the
 * main thread, and a successful one is stored in the shared bean field. Both the header text views
 * and the adapter read that field, and updateView fills the headers, resizes the progress bar and
 * refreshes the list. Until data arrives bean is null, so the list stays empty.
 */
package com.dorrelor.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.UlevelInfoBean;
import com.dorrelor.android.utils.DPIUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import static com.dorrelor.android.R.id.*;

public class UlevelActivity extends BaseActivity {
    private View progressTopView, progressThumbView;
    private ListView listView;
    private UlevelInfoBean bean;

    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Reports zero rows while bean or its level list is null, so getView is never asked
            // for a row before data exists.
            return bean != null && bean.getLevelList() != null ? bean.getLevelList().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is passed in; recycled rows get all
                // four texts and the background rewritten below.
                convertView = View.inflate(UlevelActivity.this, R.layout.ulevel_list_item, null);
            }
            UlevelInfoBean.LevelListBean lb = bean.getLevelList().get(position);
            ((TextView) convertView.findViewById(c1_tv)).setText(lb.getC1());
            ((TextView) convertView.findViewById(c2_tv)).setText(lb.getC2());
            ((TextView) convertView.findViewById(c3_tv)).setText(lb.getC3());
            ((TextView) convertView.findViewById(c4_tv)).setText(lb.getC4());
            // The low bit picks the stripe: even positions (0, 2, 4) get bgf7 and odd positions
            // get white.
            convertView.findViewById(item_layout).setBackgroundColor(getResources().getColor((position & 1) == 0 ? R.color.bgf7 : R.color.white));
            return convertView;
        }
    };

    /**
     * Starts the screen with no extras, since it loads its own data in onCreate.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, UlevelActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ulevel);
        findViewById(left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressTopView = findViewById(progress_top);
        progressThumbView = findViewById(progress_thumb);
        listView = (ListView) findViewById(listview);
        // Attached before any data exists; the count stays zero until bean is set and
        // notifyDataSetChanged runs.
        listView.setAdapter(listAdapter);

        findViewById(help_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UlevelHelpActivity.open(UlevelActivity.this);
            }
        });

        // Called last so every view that updateView touches has already been looked up.
        getInfo();
    }

    /**
     * The bar width is the screen width minus 30dp, scaled by getPercent, with an 8dp floor so a
     * tiny value still shows. For example, with a 1080px screen where 30dp is 90px, allWidth is
     * 990, and a percent of 0.4 gives 396px.
     */
    private void updateProgress() {
        ViewGroup.LayoutParams params = progressTopView.getLayoutParams();
        int allWidth = Config._ScreenWidth - DPIUtil.dip2px(30);
        int width = (int) (allWidth * bean.getPercent());
        int minWidth = DPIUtil.dip2px(8);
        if (width < minWidth) {
            width = minWidth;
        }
        params.width = width;
        progressTopView.setLayoutParams(params);
    }

    private void updateView() {
        // Guards against being called before a successful response.
        if (bean == null) {
            return;
        }

        ((TextView) findViewById(level_tv)).setText(bean.getLevel());
        ((TextView) findViewById(title_tv)).setText(bean.getTitle());
        ((TextView) findViewById(title1_tv)).setText(bean.getTitle1());
        ((TextView) findViewById(pre_level_tv)).setText(bean.getCurlevelInfo());
        ((TextView) findViewById(next_level_tv)).setText(bean.getNextlevelInfo());
        ((TextView) findViewById(level_title_tv)).setText(bean.getLevelInfoTile());

        // Runs after bean is assigned so the progress bar and the adapter both read the new data.
        updateProgress();
        listAdapter.notifyDataSetChanged();
    }

    private void getInfo() {
        // The request runs on the io scheduler and its callbacks on the main thread, so they can
        // touch views directly.
        RequestFactory.getInstance().api().getUlevelInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<UlevelInfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<UlevelInfoBean> value) {
                        // On a failed response the server's rm text is shown and bean keeps its
                        // previous value.
                        if (!value.isSuccess()) {
                            showToast(value.getRm());
                        } else {
                            bean = value.getData();
                            updateView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both the error path and the completion path call hideProgressDialog, so
                        // it runs whether the request fails or finishes.
                        hideProgressDialog();
                        showToast("获取数据失败，请稍后再试");
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
}
