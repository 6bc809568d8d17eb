/*
 * Lists the comments of one article page by page and lets the signed-in user delete their own.
 * onCreate reads the article id and the user's id, wires the views and fetches the first page.
 * Each later page is fetched with the offset cursor the server returned last, triggered by the
 * refresh layout's load-more. Pages build up in commentList, and commentCount mirrors its size for
 * the adapter, so both must change together before the adapter is notified. A row tap opens that
 * comment's screen, and a delete tap asks for confirmation before deleteComment, which removes the
 * entry locally only after the server accepts.
 */
package com.dorrelor.android.article;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorrelor.android.request.bean.ListBean;
import com.dorrelor.android.utils.GlideUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 文章评论列表
 */
public class CommentListActivity extends BaseActivity {
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private RefreshLayout refreshLayout;
    private ListView listView;
    private View headerView;

    private int articleId;
    /**
     * Cursor for the next page: null for the first request, then whatever the last successful
     * response returned.
     */
    private String offset;
    /**
     * Row count reported to the adapter. It is kept equal to commentList.size() after each load or
     * delete, and stays 0 while commentList is null, so getView is never asked for a row before
     * data exists.
     */
    private int commentCount = 0;
    /**
     * 0 when no user is logged in; rows whose author id equals it show a delete button.
     */
    private int myUid;

    /**
     * Null until the first page with a non-null list arrives; that list object is then kept and
     * later pages are appended to it.
     */
    List<CommentBean> commentList = null;

    /**
     * Holds the comment whose delete button was tapped last, since the dialog's confirm callback
     * runs later and reads it then.
     */
    private  CommentBean tobeDeletedCB;


    /**
     * Same as the four-argument form with isFav and newTask false.
     */
    public static void open(Context context, int arid){
        open(context,arid,false,false);
    }

    /**
     * newTask adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an
     * activity.
     */
    public static void open(Context context, int arid, boolean isFav,boolean newTask){
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("arid",arid);
        intent.putExtra("isfav",isFav);
        if(newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // Order matters: initData sets articleId before getCommentList sends it, and initView
        // creates refreshLayout before the response handlers touch it.
        initData();
        initView();
        getCommentList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void initData() {
        Intent intent = getIntent();
        if(intent != null) {
            // A missing extra leaves articleId at 0, which is sent to the server as is.
            articleId = intent.getIntExtra("arid",0);
        }
        if(Config._isLogin && Config._userInfo != null)
            myUid = Config._userInfo.getId();
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

    private void initView() {
        refreshLayout = ((RefreshLayout) findViewById(R.id.refresh_layout));
        // Load-more stays off until the first response says more pages exist or a load fails, then
        // it may trigger even on a short list.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setEnableLoadmore(false);
        // Only load-more is used; pull-to-refresh stays disabled on this screen.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                    // Each load-more fetches the page after the stored offset.
                    getCommentList();
            }
        });
        listView = ((ListView) findViewById(R.id.listview));
        listView.setAdapter(listAdapter);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Adapter backed by commentList through commentCount. getItem and getItemId return
     * placeholders, so rows carry their CommentBean in view tags instead.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return commentCount;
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
            CommentBean commentBean = commentList.get(position);
            if (convertView == null) {
                convertView = View.inflate(CommentListActivity.this, R.layout.article_detail_comment_item, null);
            }
            // Reused row views get a fresh tag and listeners each time, so a recycled row always
            // points at the comment it now shows.
            convertView.setTag(commentBean);
            convertView.setOnClickListener(commentClickLisenter);
            ImageView avatarIv = (ImageView) convertView.findViewById(R.id.avatar_iv);
            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            TextView dateTv = (TextView) convertView.findViewById(R.id.date_tv);
            TextView contentTv = (TextView) convertView.findViewById(R.id.content_tv);
            TextView deleteTv = (TextView) convertView.findViewById(R.id.delete_btn);
            TextView replyCountTv = (TextView) convertView.findViewById(R.id.reply_count_tv);

            // The delete button shows only for the user's own comments; with no login myUid is 0
            // and matches only an author id of 0.
            deleteTv.setVisibility(commentBean.getUinfo().getId() == myUid?View.VISIBLE:View.GONE);

            deleteTv.setTag(commentBean);
            deleteTv.setOnClickListener(commentDeleteClickListener);

            GlideUtil.loadCircleImage(CommentListActivity.this, avatarIv, commentBean.getUinfo().getAvatar(), R.drawable.default_avatar);
            nameTv.setText(commentBean.getUinfo().getName());
            contentTv.setText(commentBean.getComment());
            dateTv.setText(commentBean.getDate());
            replyCountTv.setText(String.valueOf(commentBean.getReply_count()));

            return convertView;
        }
    };

    /**
     * Opens the screen for the tapped row's comment, read back from the tag set in getView.
     */
    private View.OnClickListener commentClickLisenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentBean commentBean = (CommentBean) v.getTag();
            if (commentBean != null) {
                ArticleCommentActivity.open(CommentListActivity.this, commentBean.getId());
            }
        }
    };
    /**
     * 评论删除
     */
    private View.OnClickListener commentDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentBean cb = (CommentBean) v.getTag();
            if (cb != null) {
                // The comment is stored before the dialog opens so the confirm button can still
                // reach it; cancel sends no request.
                tobeDeletedCB = cb;
                AlertDialog.Builder b = new AlertDialog.Builder(CommentListActivity.this);
                b.setTitle("删除提示")
                        .setMessage("您确定要删除自己的这条评论吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress dialog opened here is closed by deleteComment's
                                // onComplete or onError.
                                showProgressDialog("正在删除...");
                                deleteComment(tobeDeletedCB.getId());
                            }
                        }).create().show();
            }
        }
    };

    /**
     * Requests the page after offset on the IO scheduler and merges it on the main thread.
     */
    private void getCommentList(){
        RequestFactory.getInstance().api().getArticleCommentList(articleId,offset)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<BaseResponse<ListBean<CommentBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<ListBean<CommentBean>> value) {
                if(!value.isSuccess()){
                    Toast.makeText(CommentListActivity.this, value.getRm(),Toast.LENGTH_SHORT).show();
                    return;
                }
                List<CommentBean> commentBeanList = value.getData().getList();
                // hasMore sets load-more before the list is checked, and offset advances even when
                // the list is null, so an empty page still moves the cursor.
                if (!value.getData().hasMore()) {
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    refreshLayout.setEnableLoadmore(true);
                }
                offset = value.getData().getOffset();
                if (commentBeanList == null) {
                    return;
                }
                // Example: a first page of 20 becomes commentList itself, a second page of 20 is
                // appended, and commentCount becomes 40.
                if (commentList == null) {
                    commentList = commentBeanList;
                } else {
                    commentList.addAll(commentBeanList);
                }
                commentCount = commentList.size();
                updateListView();
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                Toast.makeText(CommentListActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                // A pull-up tries the same page again
                refreshLayout.setEnableLoadmore(true);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onComplete() {
                // Hides any progress dialog and ends the load-more spinner after each page.
                hideProgressDialog();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        });
    }
    /**
     * Deletes a comment on the server; the local list changes only on success.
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
                if(!value.isSuccess()){
                    Toast.makeText(CommentListActivity.this, value.getRm(),Toast.LENGTH_SHORT).show();
                    return;
                }
                if(tobeDeletedCB != null) {
                    // remove drops the first entry equal to the stored bean, and the count is
                    // refreshed so the adapter does not ask for a row past the new end.
                    commentList.remove(tobeDeletedCB);
                    Toast.makeText(CommentListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                }
                commentCount = commentList.size();
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // On a failed request the comment stays listed, and only the dialog and spinners
                // are closed.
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


    private void setTotalCommentUi(int count) {
        TextView commentTv = (TextView) findViewById(R.id.comment_tv);
        commentTv.setText(count+"");
    }

    private void updateHeader() {
    }

    /**
     * Redraws the list from commentList through commentCount.
     */
    private void updateListView() {
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }
}
