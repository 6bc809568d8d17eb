/*
 * Shows every stored channel as a checkable row and keeps each row's check state in its bean's
 * needShow flag while the user taps. Row positions equal list indexes because the names are built
 * from the channel list in the same order. The edited list is written back to local storage in
 * finish, whichever way the screen is left.
 */
package com.dorrelor.android.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.request.bean.ArticleChannelBean;
import com.dorrelor.android.utils.LocalDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the stored channels on and off (their needShow flag). Leaving saves the list and returns
 * result 102, on which the feed reloads its shown channels.
 */
public class ArticleChannelActivity extends BaseActivity {
    private static final int RESULT_CODE = 102;

    /**
     * Loaded once in onCreate and may be null; taps change these beans in place, and finish saves
     * the same objects.
     */
    private List<ArticleChannelBean> channelList;
    private ListView listView;

    public static void openForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ArticleChannelActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        channelList = LocalDataUtil.loadArticleChannelList(this);
        List<String> names = new ArrayList<>();
        if (channelList != null) {
            for (ArticleChannelBean bean : channelList) {
                names.add(bean.getName());
            }
        }
        listView = findViewById(R.id.listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Rows start checked where needShow is true; channelList is not null here whenever names
        // has entries.
        for (int i = 0; i < names.size(); i++) {
            listView.setItemChecked(i, channelList.get(i).needShow());
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The feed needs at least one page, so the last shown channel stays on
                if (listView.getCheckedItemCount() == 0) {
                    listView.setItemChecked(position, true);
                    showToast("至少保留一个频道");
                    return;
                }
                channelList.get(position).setNeedShow(listView.isItemChecked(position));
            }
        });
    }

    @Override
    public void finish() {
        // Nothing is returned before the feed has stored its channels
        if (channelList != null && channelList.size() > 0) {
            LocalDataUtil.saveArticleChannelList(this, channelList);
            setResult(RESULT_CODE);
        }
        super.finish();
    }
}
