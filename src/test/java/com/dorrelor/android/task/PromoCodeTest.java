/*
 * Drives the promo-code screens end to end against the test server: creating a code from the My
 * tasks popup, from the claimed-task detail and from the full-screen form, then listing codes,
 * opening one and paging the list. The tests share server state in a set order. A user logs in,
 * claims a task through `take`, and only then opens a screen, so the popup has a my-task to
 * promote. `offer` types into whichever popup is current and presses a button. Toasts, the
 * clipboard and started intents are read back to check the result, and server queries confirm what
 * was stored.
 */
package com.dorrelor.android.task;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PromoCodeTest extends ServerEnv {

    /** Claims a normal task as the app does; the id of the new my-task. */
    private static String take(String task) {
        // Blocks on the first answer of the claim and returns the new my-task's id, which
        // `createQrcode` and the "taskid" extra expect rather than the market task id.
        return RequestFactory.getInstance().api().takeTask(task).blockingFirst().getData().getId();
    }

    private static String clip() {
        ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of item 0 of the primary clip, so it needs something to have been copied
        // first.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Sets both inputs before clicking, so each call replaces whatever an earlier call left in the
     * same popup.
     */
    private static void offer(View popup, String name, String price, int button) {
        ((TextView) popup.findViewById(R.id.qrname_et)).setText(name);
        ((TextView) popup.findViewById(R.id.qrprice_et)).setText(price);
        popup.findViewById(button).performClick();
    }

    private static String opened(android.app.Activity activity) {
        // Takes the next queued intent off the shadow, so a second call returns the start after
        // it.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void promoteFromMyTasksRefusesBadFiguresThenCopiesTheLink() {
        // The returned user's name is what the popup must show as its channel name.
        UserBean user = login("13800014001");
        take("t4");
        MyTaskActivity activity = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        idleUntil(() -> list.getChildCount() > 0);
        // On the first row, `textView6` is the control that opens the promo popup for that
        // my-task.
        list.getChildAt(0).findViewById(R.id.textView6).performClick();
        View popup = popup().getContentView();
        assertEquals(user.getName(), ((TextView) popup.findViewById(R.id.channel_name)).getText().toString());
        // The hint carries the task's price cap of 30.0, which the "30.5" case below goes over.
        assertEquals("请输入30.0元以内的价格", ((TextView) popup.findViewById(R.id.qrprice_et)).getHint().toString());

        // Each row is name, price and the expected toast. An empty name or empty price is refused
        // first, then "0" and "." get the bad-price message, and "30.5" exceeds the 30.0 cap from
        // the hint.
        String[][] refused = {{"", "5", "请输入推广名称"}, {"推广", "", "请输入价格"}, {"推广", "0", "您输入的价格不正确"},
                {"推广", ".", "您输入的价格不正确"}, {"推广", "30.5", "您输入的价格不能高于任务价格"}};
        for (String[] r : refused) {
            offer(popup, r[0], r[1], R.id.imageView_share_4);
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        // A price of 30 equals the cap and is accepted, so the cap includes its bound.
        offer(popup, "信用卡推广", "30", R.id.imageView_share_4);
        // Creating the code is asynchronous, so the test waits for the copy toast from
        // `imageView_share_4` before reading the clipboard.
        idleUntil(() -> "分享链接复制成功，可以发给朋友们了。".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(clip().startsWith(server.url() + "h5/promo/"));
        assertEquals(QrcodeListActivity.class.getName(), opened(activity));
        // This user has made only this one code, so entry 0 of the list is it.
        assertEquals("信用卡推广", RequestFactory.getInstance().api().getQrcodeList(null, "").blockingFirst().getData().getList().get(0).getQrcodeName());
    }

    @Test
    public void promoteFromTaskDetailSharesThenOpensTheList() {
        login("13800014002");
        // The detail screen is given the my-task id returned by the claim, not "t5".
        Intent intent = new Intent(context(), TaskDetailMineActivity.class).putExtra("taskid", take("t5"));
        TaskDetailMineActivity activity = Robolectric.buildActivity(TaskDetailMineActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.name_tv);
        // A filled name shows the detail has loaded, and only then does the promo button have a
        // task to act on.
        idleUntil(() -> name.getText().length() > 0);
        activity.findViewById(R.id.qrcode_tv).performClick();
        // `popup()` is fetched again on each call to act on the popup currently shown.
        offer(popup().getContentView(), "评论推广", ".", R.id.imageView_share_1);
        assertEquals("您输入的价格不正确", ShadowToast.getTextOfLatestToast());
        offer(popup().getContentView(), "评论推广", "4.5", R.id.imageView_share_1);
        // the share stand-in has no target: its answer is an error, and the screen still goes on to the list
        idleUntil(() -> "分享失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // Even after the share error toast, the screen finishes and starts the code list.
        assertTrue(activity.isFinishing());
        assertEquals(QrcodeListActivity.class.getName(), opened(activity));
        // The price is stored and returned as the string the user typed.
        assertEquals("4.5", RequestFactory.getInstance().api().getQrcodeList(null, "").blockingFirst().getData().getList().get(0).getQrcodePrice());
    }

    @Test
    public void theFullScreenCreateRefusesAPriceThatIsNoNumber() {
        login("13800014006");
        Intent intent = new Intent(context(), CreateQrcodeActivity.class).putExtra("taskid", "t4");
        CreateQrcodeActivity activity = Robolectric.buildActivity(CreateQrcodeActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.qrname_et);
        // The form fills its name field after loading, so the test waits before it enters a price.
        idleUntil(() -> name.getText().length() > 0);
        ((TextView) activity.findViewById(R.id.qrprice_et)).setText(".");
        // On this screen `take_task_layout` is the button that submits the form.
        activity.findViewById(R.id.take_task_layout).performClick();
        assertEquals("您输入的价格不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void myCodesListTheirCountsAndOpenTheirQrAndUsers() {
        login("13800014003");
        String mine = take("t4");
        String id = RequestFactory.getInstance().api().createQrcode(mine, "办卡推广", "20").blockingFirst().getData().getId();
        // A second user claims the code so that the owner's row and detail have one taker to show.
        UserBean taker = login("13800014004");
        RequestFactory.getInstance().api().takeTaskPromo(id).blockingFirst();
        // Logs back in as the owner, because the list and the detail show the logged-in user's
        // codes.
        login("13800014003");

        QrcodeListActivity list = Robolectric.buildActivity(QrcodeListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listview);
        idleUntil(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("办卡推广", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("20", ((TextView) row.findViewById(R.id.price_tv)).getText().toString());
        // The counts read claimed/completed/remaining: one claim from the taker, none completed,
        // and the remaining figure is not checked.
        assertTrue(((TextView) row.findViewById(R.id.num_tv)).getText().toString().startsWith("认领数/完成数/剩余数: 1/0/"));
        rows.performItemClick(row, 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        MyQrcodeDetailActivity detail = Robolectric.buildActivity(MyQrcodeDetailActivity.class, next).setup().get();
        ListView users = detail.findViewById(R.id.user_list_view);
        idleUntil(() -> users.getChildCount() == 1);
        assertEquals(taker.getName(), ((TextView) users.getChildAt(0).findViewById(R.id.user_name_tv)).getText().toString());
        assertEquals("¥20", ((TextView) detail.findViewById(R.id.price_tv)).getText().toString());
        ImageView qr = detail.findViewById(R.id.qrcode_iv);
        // Decodes the bitmap shown in the QR view to recover the link it encodes.
        String link = QRCodeDecoder.syncDecodeQRCode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertEquals(server.url() + "h5/promo/" + id, link);

        detail.findViewById(R.id.share_tv2).performClick();
        // The copy button of the share popup puts the same link on the clipboard that the QR
        // holds.
        popup().getContentView().findViewById(R.id.imageView_share_4).performClick();
        assertEquals(link, clip());
        assertEquals("分享链接复制成功，可以发给朋友们了。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theListSaysWhenItCannotLoad() {
        // Points the app at a server address where loading fails, and no login happens here, so
        // the list can only report the load error toast.
        System.setProperty("dorrelor.server", "http://127.0.0.1:1/");
        Robolectric.buildActivity(QrcodeListActivity.class).setup();
        idleUntil(() -> "加载数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theListPagesByOffsetAndSaysWhenEmpty() {
        login("13800014005");
        Robolectric.buildActivity(QrcodeListActivity.class).setup();
        // A user with no codes gets the empty-list toast instead of rows.
        idleUntil(() -> "暂无推广任务".equals(ShadowToast.getTextOfLatestToast()));

        String mine = take("t5");
        // Eleven codes fill one page of 10 and leave 1 for a second page.
        for (int i = 1; i <= 11; i++) {
            RequestFactory.getInstance().api().createQrcode(mine, "推广" + i, "1").blockingFirst();
        }
        QrcodeListActivity activity = Robolectric.buildActivity(QrcodeListActivity.class).setup().get();
        ListView rows = activity.findViewById(R.id.listview);
        com.scwang.smartrefresh.layout.SmartRefreshLayout more = activity.findViewById(R.id.refresh_layout);
        idleUntil(() -> rows.getAdapter().getCount() == 10);
        assertTrue(more.isEnableLoadmore());
        // `autoLoadmore` asks for the next page, which brings the count from 10 to 11.
        assertTrue(more.autoLoadmore());
        idleUntil(() -> rows.getAdapter().getCount() == 11);
        // A second page shorter than 10 turns further loading off.
        assertFalse(more.isEnableLoadmore());
        // The last row holds the first code created, so rows come newest first.
        assertEquals("推广1", ((TextView) rows.getAdapter().getView(10, null, rows).findViewById(R.id.name_tv)).getText().toString());
    }
}
