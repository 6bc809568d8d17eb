package com.dorrelor.android.task;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.utils.UrlJumpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrcodeDetailActivityTest extends ServerEnv {

    /** A promo code made by the phone's user for a task it claimed; its id. */
    private static String promoCode(String phone, String task) {
        // Leaves the owner logged in; callers that test another user log in after this returns.
        login(phone);
        String mine = RequestFactory.getInstance().api().takeTask(task).blockingFirst().getData().getId();
        // The price "2.5" is what the screen later shows as "¥2.5".
        return RequestFactory.getInstance().api().createQrcode(mine, "好友推广", "2.5").blockingFirst().getData().getId();
    }

    private static int taken(String code) {
        return RequestFactory.getInstance().api().getQrcodeDetail(code).blockingFirst().getData().getTakenCount();
    }

    /** Follows the code's in-app link, as a message or a scanned QR does, and waits for the code. */
    private static QrcodeDetailActivity open(String code) {
        // The link handler starts its screen from the application context, so the intent is read
        // from the application's shadow rather than from an activity.
        UrlJumpUtil.openUrl(context(), "zujitoutiao://taskpromo/" + code, true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        QrcodeDetailActivity activity = Robolectric.buildActivity(QrcodeDetailActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.name_tv);
        // A filled name marks the end of the detail load.
        idleUntil(() -> name.getText().length() > 0);
        return activity;
    }

    @Test
    public void claimingSomeonesCodeOpensTheNewTaskAndCountsIt() {
        String code = promoCode("13800014011", "t4");
        login("13800014012");
        QrcodeDetailActivity activity = open(code);
        assertEquals("推广任务名称:好友推广", ((TextView) activity.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("¥2.5", ((TextView) activity.findViewById(R.id.price_tv)).getText().toString());
        assertEquals("推广中", ((TextView) activity.findViewById(R.id.status_tv)).getText().toString());
        TextView claim = activity.findViewById(R.id.share_tv);
        assertEquals("认领任务", claim.getText().toString());

        claim.performClick();
        // The claim is asynchronous, so the test waits until a start is queued before it checks
        // the success toast.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("恭喜您，认领成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskDetailMineActivity.class.getName(), next.getComponent().getClassName());
        String mine = next.getStringExtra("taskid");
        // The claimed my-task carries the code's price of 2.5, not the market task's own price.
        assertEquals("¥2.5", RequestFactory.getInstance().api().getTaskDetail(mine, 1).blockingFirst().getData().getPrice());
        assertEquals(1, taken(code));

        // a second claim of the same task is refused with the server's word
        claim.performClick();
        idleUntil(() -> "您已经认领过该任务".equals(ShadowToast.getTextOfLatestToast()));
        // The refused second claim leaves the server's count at 1.
        assertEquals(1, taken(code));
    }

    @Test
    public void someonesCodeShowsItsQrAndSavesItWithPermission() {
        String code = promoCode("13800014015", "t4");
        login("13800014016");
        QrcodeDetailActivity activity = open(code);
        ImageView qr = activity.findViewById(R.id.qrcode_iv);
        // The QR image is set after loading, so the test waits for a bitmap drawable.
        idleUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
        // This screen's QR encodes the in-app link, while the owner's screen encodes the h5
        // address.
        assertEquals("zujitoutiao://taskpromo/" + code, QRCodeDecoder.syncDecodeQRCode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        activity.findViewById(R.id.save_tv).performClick();
        // Saving first asks for the storage permission under request code 321.
        assertEquals(321, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test grants the permission on the application and then hands the same code 321 and
        // the grant result back to the activity itself.
        activity.onRequestPermissionsResult(321, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The file is written to the "newsreader" folder of external storage and named from the
        // code name "好友推广".
        assertTrue(new File(Environment.getExternalStorageDirectory(), "newsreader/好友推广_0001.png").length() > 0);
    }

    @Test
    public void loggedOutTheClaimAsksForLogin() {
        String code = promoCode("13800014013", "t5");
        // Logs out after the code is made, so the screen opens with no user.
        com.dorrelor.android.base.Config.logout(context());
        QrcodeDetailActivity activity = open(code);
        activity.findViewById(R.id.share_tv).performClick();
        // Login is started for a result here, not with a plain start.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Nothing reaches the server, so the code still has no claims.
        assertEquals(0, taken(code));
    }

    @Test
    public void myOwnCodeOpensMyCodeScreenInstead() {
        String code = promoCode("13800014014", "t5");
        // The owner is still logged in from `promoCode`, so the screen finishes at once.
        QrcodeDetailActivity activity = open(code);
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyQrcodeDetailActivity.class.getName(), next.getComponent().getClassName());
        // The owner's screen is given the code id as "qrcodeId".
        assertEquals(code, next.getStringExtra("qrcodeId"));
    }
}
