/*
 * Shows one comment at the top of a list with its replies below it, and lets a logged-in user post
 * a reply or delete their own replies. getCommentList fetches a page using the comment id from the
 * intent and the offset from the previous page. The response becomes the shared bean that the
 * header, the adapter, sending and deleting all read. Paging runs through the refresh layout's
 * load-more gesture, which is on only while the server reports more pages, and appends each new
 * page's replies to those already shown. Sending inserts the new reply at the top and deleting
 * removes the chosen reply; both redraw the list through updateListView without fetching again.
 */
package com.dorrelor.android.article;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.CommentBean;
import com.dorrelor.android.request.bean.CommentReplyBean;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.utils.GlideUtil;
import com.dorrelor.android.views.ZJEditText;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ArticleCommentActivity extends BaseActivity {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private View headerView;

    /**
     * Set when load-more starts: from then on each answer is the page after offset, and its replies
     * go after those already shown.
     */
    private boolean loadindgMore = false;
    /**
     * Id of the comment whose replies are shown, taken from the commentid extra; it is 0 when the
     * extra is missing.
     */
    private int commentId = 0;
    /**
     * Latest page response; after load-more its list also holds the replies of earlier pages. It
     * is null until the first successful load.
     */
    private CommentReplyBean<CommentBean> bean;
    /**
     * Paging cursor copied from the last page received; it is null on the first request.
     */
    private String offset;
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Counts 0 while bean or its list is null, so nothing is drawn before the first load.
            return bean == null || bean.getList() == null ? 0 : bean.getList().size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are never looked up through the adapter; each row carries its CommentBean as a
            // view tag instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // position counts replies only, because the ListView shifts positions past the header
            // itself.
            CommentBean commentBean = bean.getList().get(position);
            if (convertView == null) {
                convertView = View.inflate(ArticleCommentActivity.this, R.layout.article_detail_comment_item, null);
            }
            // Rows are recycled, so the tag, visibility and listener are set again on every call
            // rather than only on inflate.
            convertView.setTag(commentBean);
            ImageView avatarIv = (ImageView) convertView.findViewById(R.id.avatar_iv);
            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            TextView dateTv = (TextView) convertView.findViewById(R.id.date_tv);
            TextView contentTv = (TextView) convertView.findViewById(R.id.content_tv);
            TextView deleteTv = (TextView) convertView.findViewById(R.id.delete_btn);
            TextView replyCountTv = (TextView) convertView.findViewById(R.id.reply_count_tv);
            // Delete is offered only on the user's own replies; the bean tag tells the shared
            // listener which reply was pressed.
            deleteTv.setVisibility(commentBean.isMine() ? View.VISIBLE : View.GONE);
            deleteTv.setTag(commentBean);
            deleteTv.setOnClickListener(commentDeleteClickListener);
            GlideUtil.loadCircleImage(ArticleCommentActivity.this, avatarIv, commentBean.getUinfo().getAvatar(), R.drawable.default_avatar);
            nameTv.setText(commentBean.getUinfo().getName());
            contentTv.setText(commentBean.getComment());
            dateTv.setText(commentBean.getDate());
            // Nested reply counts are not shown in this list, so the count text and its icon are
            // always hidden.
            replyCountTv.setVisibility(View.GONE);
            convertView.findViewById(R.id.reply_count_iv).setVisibility(View.GONE);
            return convertView;
        }
    };

    public static void open(Context context, int commentid) {
        open(context, commentid, false);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity, because Android will not
     * start an activity from such a context without it.
     */
    public static void open(Context context, int commentid, boolean newTask) {
        Intent intent = new Intent(context, ArticleCommentActivity.class);
        intent.putExtra("commentid", commentid);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // initData runs first so commentId is set before getCommentList sends it.
        initData();
        initView();
        getCommentList();
    }

    private int myUid;

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            commentId = intent.getIntExtra("commentid", 0);
        }
        // myUid stays 0 for a guest; onActivityResult fills it in after a login.
        if (Config._isLogin && Config._userInfo != null) {
            myUid = Config._userInfo.getId();
        }
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginActivity.LOGIN_REQUEST_CODE) {//重新登录，刷新界面，更新UID
            if (Config._userInfo != null) {
                this.myUid = Config._userInfo.getId();
            }
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        // Load-more may fire even when the replies do not fill the screen. It stays off until a
        // page reports more, and pull-to-refresh stays off for good.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The flag is never cleared afterwards, because every fetch after the first one is
                // a next page.
                loadindgMore = true;
                getCommentList();
            }
        });
        listView = (ListView) findViewById(R.id.listview);
        // The header is inflated once and filled again by updateheaderView after each load.
        headerView = View.inflate(this, R.layout.comment_reply_header, null);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        sendEt = (ZJEditText) findViewById(R.id.send_et);
        sendBtn = findViewById(R.id.send_tv);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replying needs a login; the login result comes back through onActivityResult
                // with LOGIN_REQUEST_CODE.
                if (!Config._isLogin) {
                    LoginActivity.openForResult(ArticleCommentActivity.this, LoginActivity.LOGIN_REQUEST_CODE);
                } else {
                    sendComment();
                }
            }
        });
    }

    private void getCommentList() {
        // The dialog is closed in onComplete or onError.
        showProgressDialog("正在加载评论...");
        RequestFactory.getInstance().api().getCommentReply(commentId, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<CommentReplyBean<CommentBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<CommentReplyBean<CommentBean>> value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(ArticleCommentActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            // Earlier replies must be taken before bean is replaced, or they would
                            // be dropped with the old page. Example: 10 replies are shown and the
                            // next page brings 10; the new 10 are appended to shown, which then
                            // becomes the new bean's list of 20.
                            List<CommentBean> shown = loadindgMore && bean != null ? bean.getList() : null;
                            ArticleCommentActivity.this.bean = value.getData();
                            if (ArticleCommentActivity.this.bean == null) {
                                Toast.makeText(ArticleCommentActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            } else {
                                // hasMore decides whether the load-more gesture stays available
                                // for the next page.
                                if (!bean.hasMore()) {
                                    refreshLayout.setEnableLoadmore(false);
                                } else {
                                    refreshLayout.setEnableLoadmore(true);

                                }
                                // The next request continues from this page's offset.
                                offset = bean.getOffset();
                                // Merging needs both lists; the first page, or a page without a
                                // list, is used as it came.
                                if (shown != null && bean.getList() != null) {
                                    shown.addAll(bean.getList());
                                    bean.setList(shown);
                                }
                                // The header goes first, because it also attaches the adapter on
                                // the first load.
                                updateheaderView();
                                updateListView();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(ArticleCommentActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }
                });
    }

    private void updateheaderView() {
        if (bean != null) {
            // Header and adapter are attached once, on the first successful load. The header is
            // added before setAdapter, which older ListView versions require.
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(headerView);
                listView.setAdapter(listAdapter);
            }
            ImageView avatarIv = (ImageView) headerView.findViewById(R.id.avatar_iv);
            TextView nameTv = (TextView) headerView.findViewById(R.id.name_tv);
            TextView dateTv = (TextView) headerView.findViewById(R.id.date_tv);
            TextView contentTv = (TextView) headerView.findViewById(R.id.content_tv);
            GlideUtil.loadCircleImage(this, avatarIv, bean.getInfo().getUinfo().getAvatar(), R.drawable.default_avatar);
            nameTv.setText(bean.getInfo().getUinfo().getName());
            contentTv.setText(bean.getInfo().getComment());
            dateTv.setText(bean.getInfo().getDate());
            // The input hint names the author of the comment being replied to.
            sendEt.setHint("回复" + bean.getInfo().getUinfo().getName() + ":");
        }
    }

    private View sendBtn;

    private void sendComment() {
        String comment = sendEt.getText().toString();
        if (TextUtils.isEmpty(comment)) {
            Toast.makeText(this, "吧啦吧啦我想说什么。。", Toast.LENGTH_SHORT).show();
        } else if (bean == null) {
            // The reply's article comes with the list, so nothing is sent before it has loaded
            Toast.makeText(this, "回复失败，请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            // The reply is sent against the article this list belongs to, with commentId as the
            // comment being answered.
            RequestFactory.getInstance().api().sendComment(bean.getArticle_id(), comment, commentId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<CommentBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<CommentBean> value) {
                            if (!value.isSuccess()) {
                                Toast.makeText(ArticleCommentActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            } else {
                                CommentBean cb = value.getData();
                                if (cb != null) {
                                    // The new reply goes to index 0 so it shows at the top; a
                                    // fresh list is made when the loaded page had none.
                                    if (bean.getList() == null) {
                                        List<CommentBean> clist = new ArrayList<>();
                                        clist.add(cb);
                                        bean.setList(clist);
                                    } else {
                                        bean.getList().add(0,cb);
                                    }
                                    updateListView();
                                    // The input is cleared only after a reply succeeds, so failed
                                    // text stays for another try.
                                    sendEt.setText("");
                                    Toast.makeText(ArticleCommentActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                                    hideKeyboard(sendEt);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            Toast.makeText(ArticleCommentActivity.this, "回复失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                    });

        }
    }


    private ZJEditText sendEt;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Holds the reply chosen for deletion until the delete answer comes back; pressing delete on
     * another row replaces it.
     */
    private CommentBean tobeDeletedCB;
    private View.OnClickListener commentDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentBean cb = (CommentBean) v.getTag();
            if (cb != null) {
                tobeDeletedCB = cb;
                new AlertDialog.Builder(ArticleCommentActivity.this)
                        .setTitle("删除提示")
                        .setMessage("您确定要删除自己的这条评论吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress dialog is hidden in deleteComment's onComplete or
                                // onError.
                                showProgressDialog("正在删除...");
                                deleteComment(tobeDeletedCB.getId());
                            }
                        })
                        .create()
                        .show();
            }
        }
    };

    /**
     * The parameter is the reply's id and hides the field of the same name inside this method.
     */
    private void deleteComment(int commentId) {
        RequestFactory.getInstance().api().deleteComment(commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(ArticleCommentActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            if (tobeDeletedCB != null) {
                                // Only the local list changes; the server is not asked for the
                                // list again.
                                bean.getList().remove(tobeDeletedCB);
                                Toast.makeText(ArticleCommentActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            }
                            updateListView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }
                });
    }
    /**
     * Redraws the rows from bean's current list; loading, sending and deleting all end here.
     */
    private void updateListView(){
        listAdapter.notifyDataSetChanged();
    }
}
