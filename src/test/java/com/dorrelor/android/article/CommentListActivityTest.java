/*
 * Tests an article's comment list and the reply list under one comment against the test server.
 * Comments are seeded through the API, then each screen is read through its adapter: pages of ten
 * come newest first, and load-more continues from the server's offset and turns off when nothing
 * is left. The user's own entries carry a delete button that goes through a confirm dialog, and
 * sending asks logged-out users to log in. A failed load shows a toast, and a later pull-up loads
 * the list.
 */
package com.dorrelor.android.article;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.bean.CommentBean;
import com.dorrelor.android.user.LoginActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentListActivityTest extends ServerEnv {


    private static View row(ListView list, int position) {
        // Binds a fresh view for the position, so off-screen rows and a header at position 0 can
        // be read too.
        return list.getAdapter().getView(position, null, list);
    }

    /** Confirms the delete dialog that is showing. */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must ask to confirm deleting one's own comment; its positive button confirms.
        assertEquals("您确定要删除自己的这条评论吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void commentsPageByOffsetAndTheUsersOwnCanBeDeleted() {
        login("13800009004");
        // Eleven comments, one more than a first page of ten, push the oldest of them onto the
        // second page.
        for (int i = 1; i <= 11; i++) api().sendComment(101, "第" + i + "条", 0).blockingFirst();
        String offset = api().getArticleCommentList(101, "").blockingFirst().getData().getOffset();
        // total counts both pages: the first page's ten plus the second page, which holds 第1条 and
        // the comments already on the article.
        int total = 10 + api().getArticleCommentList(101, offset).blockingFirst().getData().getList().size();
        Intent intent = new Intent(context(), CommentListActivity.class).putExtra("arid", 101);
        CommentListActivity a = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.listview);
        RefreshLayout refresh = a.findViewById(R.id.refresh_layout);
        idleUntil(() -> list.getAdapter().getCount() == 10);
        assertTrue(refresh.isEnableLoadmore());
        // Newest first: the last one posted heads the list and, being the user's own, shows a
        // delete button.
        assertEquals("第11条", text(row(list, 0), R.id.content_tv));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.delete_btn).getVisibility());

        row(list, 0).findViewById(R.id.delete_btn).performClick();
        confirm();
        idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(9, list.getAdapter().getCount());
        // Deleting the top row removes it from the list and from the server, leaving 第10条 first.
        assertEquals("第10条", text(row(list, 0), R.id.content_tv));
        assertEquals("第10条", api().getArticleCommentList(101, "").blockingFirst().getData().getList().get(0).getComment());
        // and the last one shown
        assertEquals("第2条", text(row(list, 8), R.id.content_tv));
        row(list, 8).findViewById(R.id.delete_btn).performClick();
        confirm();
        // Two deletions leave eight rows, 第10条 down to 第3条.
        idleUntil(() -> list.getAdapter().getCount() == 8);

        // the next page goes on after the last comment shown, whatever was deleted
        refresh.autoLoadmore();
        // The second page appends 第1条 at row 8 and then the other comments; with two deleted the
        // list holds total - 2 rows, and load-more turns off.
        idleUntil(() -> list.getAdapter().getCount() == total - 2);
        assertFalse(refresh.isEnableLoadmore());
        assertEquals("第1条", text(row(list, 8), R.id.content_tv));
        // the seeded comments are someone else's
        assertEquals("期待后续报道。", text(row(list, total - 4), R.id.content_tv));
        assertEquals(View.GONE, row(list, total - 4).findViewById(R.id.delete_btn).getVisibility());

        // a comment opens its replies
        row(list, 0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleCommentActivity.class.getName(), next.getComponent().getClassName());
        // The reply screen gets the comment's id in the "commentid" extra; the expected id is the
        // server's current first comment.
        assertEquals(api().getArticleCommentList(101, "").blockingFirst().getData().getList().get(0).getId(), next.getIntExtra("commentid", 0));
    }

    @Test
    public void repliesListUnderTheCommentAndAReplyPostsToIt() {
        // The article's first comment, read from the server, is the parent whose replies the
        // screen lists.
        CommentBean parent = api().getArticleCommentList(102, "").blockingFirst().getData().getList().get(0);
        Intent intent = new Intent(context(), ArticleCommentActivity.class).putExtra("commentid", parent.getId());
        ArticleCommentActivity out = Robolectric.buildActivity(ArticleCommentActivity.class, intent).setup().get();
        out.findViewById(R.id.send_tv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivityForResult().intent.getComponent().getClassName());

        login("13800009005");
        ArticleCommentActivity a = Robolectric.buildActivity(ArticleCommentActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.listview);
        TextView box = a.findViewById(R.id.send_et);
        // Once loaded, the parent comment is the list's single header, so adapter position 0 is
        // the parent and replies start at 1.
        idleUntil(() -> list.getHeaderViewsCount() == 1);
        View header = row(list, 0);
        assertEquals("读者小王", text(header, R.id.name_tv));
        assertEquals("很实用。", text(header, R.id.content_tv));
        // The hint addresses the parent's author: 回复, the name and a colon.
        assertEquals("回复读者小王:", box.getHint().toString());
        a.findViewById(R.id.send_tv).performClick();
        assertEquals("吧啦吧啦我想说什么。。", ShadowToast.getTextOfLatestToast());

        box.setText("同意");
        a.findViewById(R.id.send_tv).performClick();
        idleUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", box.getText().toString());
        // The new reply shows first, right under the header.
        assertEquals("同意", text(row(list, 1), R.id.content_tv));
        List<CommentBean> replies = api().getCommentReply(parent.getId(), "").blockingFirst().getData().getList();
        assertEquals("同意", replies.get(0).getComment());

        // the user's own reply can be taken back
        row(list, 1).findViewById(R.id.delete_btn).performClick();
        confirm();
        idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both drop by one: the adapter's rows less the header, and the server's reply list.
        assertEquals(replies.size() - 1, list.getAdapter().getCount() - 1);
        assertEquals(replies.size() - 1, api().getCommentReply(parent.getId(), "").blockingFirst().getData().getList().size());
    }

    @Test
    public void repliesPageByOffset() {
        login("13800027001");
        // A new parent comment is posted with 0 as the last argument, and its id is taken from the
        // answer; the eleven replies pass that id instead.
        int parent = api().sendComment(103, "楼主", 0).blockingFirst().getData().getId();
        for (int i = 1; i <= 11; i++) api().sendComment(103, "回复" + i, parent).blockingFirst();
        Intent intent = new Intent(context(), ArticleCommentActivity.class).putExtra("commentid", parent);
        ArticleCommentActivity a = Robolectric.buildActivity(ArticleCommentActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.listview);
        RefreshLayout refresh = a.findViewById(R.id.refresh_layout);
        // The adapter is set only after the first load, hence the null check; the header plus ten
        // replies fill the first page.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 10);
        assertTrue(refresh.isEnableLoadmore());
        refresh.autoLoadmore();
        idleUntil(() -> list.getAdapter().getCount() == 1 + 11);
        assertEquals("回复11", text(row(list, 1), R.id.content_tv));
        // Newest first: 回复11 follows the header and 回复1 ends the list.
        assertEquals("回复1", text(row(list, 11), R.id.content_tv));
        assertFalse(refresh.isEnableLoadmore());
    }

    @Test
    public void listsThatCannotLoadSaySoAndAPullUpTriesAgain() {
        login("13800027002");
        // With the app pointed at a loopback port with no answer, the reply list fails to load and
        // a send fails too.
        System.setProperty("dorrelor.server", "http://127.0.0.1:1/");
        Intent replies = new Intent(context(), ArticleCommentActivity.class).putExtra("commentid", 1);
        ArticleCommentActivity reply = Robolectric.buildActivity(ArticleCommentActivity.class, replies).setup().get();
        idleUntil(() -> "加载数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) reply.findViewById(R.id.send_et)).setText("同意");
        reply.findViewById(R.id.send_tv).performClick();
        assertEquals("回复失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        // Clearing toasts keeps the next wait from matching the load-failure toast the reply
        // screen already showed.
        ShadowToast.reset();
        Intent intent = new Intent(context(), CommentListActivity.class).putExtra("arid", 101);
        CommentListActivity a = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        idleUntil(() -> "加载数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The server address is restored before the retry; autoLoadmore still returns true after a
        // failed first load, and its load fills the list.
        System.setProperty("dorrelor.server", server.url());
        ListView list = a.findViewById(R.id.listview);
        assertTrue(((RefreshLayout) a.findViewById(R.id.refresh_layout)).autoLoadmore());
        idleUntil(() -> list.getAdapter().getCount() > 0);
    }
}
