/*
 * Tests the picture viewer that a page's JS bridge opens. Scanning a QR picture opens the detail
 * of its code, and a picture without a code raises a toast. Horizontal swipes page through
 * pictures given as a comma-separated list, a pinch zooms, and a tap with no movement closes the
 * viewer. Saving asks for storage first. Codes are made through the API as the logged-in user,
 * pictures are served by the test server, and gestures are built as MotionEvents dispatched
 * straight to the image view.
 */
package com.dorrelor.android.task;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.utils.WebViewJsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageViewActivityTest extends ServerEnv {

    /** A promo code of the logged-in user, by id (a task taken as the app does, then its code made). */
    private static String promoCode(String task) {
        // Takes the task and then creates a QR code for the resulting my-task id; returns the new
        // code's id.
        String mine = RequestFactory.getInstance().api().takeTask(task).blockingFirst().getData().getId();
        return RequestFactory.getInstance().api().createQrcode(mine, "扫码推广", "1").blockingFirst().getData().getId();
    }

    private static String qrPicture(String code) {
        // Returns the image URL stored in that code's detail.
        return RequestFactory.getInstance().api().getQrcodeDetail(code).blockingFirst().getData().getQrcodeImgUrl();
    }

    /** Opens the viewer the way a page's JS bridge does, and waits for the picture. */
    private static ImageViewActivity open(String url, String images) {
        // The first argument is the picture shown first; the second is the comma-separated list
        // the viewer pages through.
        new WebViewJsUtil(context()).openPic(url, images);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        ImageView view = activity.findViewById(R.id.view_scale_image_iv);
        // The drawable becomes a BitmapDrawable only once the picture has loaded, so this wait
        // gates every check on the image.
        idleUntil(() -> view.getDrawable() instanceof BitmapDrawable);
        return activity;
    }

    private static String shownCode(ImageViewActivity activity) {
        ImageView view = activity.findViewById(R.id.view_scale_image_iv);
        // Decodes the QR code from the bitmap actually on screen, which is how the tests tell
        // which picture is shown.
        return QRCodeDecoder.syncDecodeQRCode(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    private static void scan(ImageViewActivity activity) {
        activity.findViewById(R.id.scan_tv).performClick();
        // Half a second of looper time lets the scan run before the caller checks its outcome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void scanningAPictureOpensTheLinkOfItsCode() {
        login("13800014021");
        String code = promoCode("t5");
        ImageViewActivity activity = open(qrPicture(code), qrPicture(code));
        scan(activity);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrcodeDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the scanned code's id in the "qrcodeId" extra.
        assertEquals(code, next.getStringExtra("qrcodeId"));
    }

    @Test
    public void aPictureWithoutCodeIsReported() {
        String plain = server.url() + "img/step1.png";
        ImageViewActivity activity = open(plain, plain);
        scan(activity);
        idleUntil(() -> "未识别此图片中的二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
    }

    @Test
    public void swipesPageThePicturesAPinchZoomsAndATapCloses() {
        login("13800014022");
        String c1 = promoCode("t4"), c2 = promoCode("t5");
        ImageViewActivity activity = open(qrPicture(c1), qrPicture(c1) + "," + qrPicture(c2));
        // With two pictures, opening the viewer toasts the hint to swipe left and right.
        assertEquals("左右滑动查看当前步骤所要求核销的图片信息", ShadowToast.getTextOfLatestToast());
        View view = activity.findViewById(R.id.view_scale_image_iv);
        String firstCode = shownCode(activity);

        // A swipe from 600 to 100 shows the next picture, whose code decodes to the task-promo
        // link for c2. The reverse swipe from 100 to 600 brings back the first picture.
        swipe(view, 600, 100);
        idleUntil(() -> !firstCode.equals(shownCode(activity)));
        assertEquals("zujitoutiao://taskpromo/" + c2, shownCode(activity));
        swipe(view, 100, 600);
        idleUntil(() -> firstCode.equals(shownCode(activity)));

        pinch(view);
        float[] m = new float[9];
        ((ImageView) view).getImageMatrix().getValues(m);
        // MSCALE_X is the horizontal scale of the image matrix. The pinch spreads the fingers from
        // 100 to 500 px apart, and a scale above 1.5 counts as zoomed; the message shows the
        // actual value.
        assertTrue("zoomed in: " + m[Matrix.MSCALE_X], m[Matrix.MSCALE_X] > 1.5f);
        assertFalse(activity.isFinishing());

        // A swipe from 300 to 300 has no movement, so it acts as a tap, which closes the viewer.
        swipe(view, 300, 300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingAsksForStorageThenWritesThePictureToTheAlbum() {
        String plain = server.url() + "img/step1.png";
        ImageViewActivity activity = open(plain, plain);
        activity.findViewById(R.id.save_tv2).performClick();
        // The first tap only requests write-storage permission. After the grant, the second tap
        // saves.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.save_tv2).performClick();
        // The host can't decode a file through ImageDecoder, so MediaStore.insertImage fails after the
        // picture is written and the screen toasts 保存异常 here; the written picture is what is checked.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "jiucaizixun").listFiles();
        // Exactly one file must land in the jiucaizixun folder of external storage, and it must
        // decode back to a width of 1, matching the served picture.
        assertEquals(1, saved.length);
        assertEquals(1, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    private static void swipe(View view, float fromX, float toX) {
        // All four events share the down time t, spaced 10 ms apart, and pass through the midpoint
        // so the view sees a continuous move.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, 0, MotionEvent.ACTION_DOWN, fromX));
        view.dispatchTouchEvent(touch(t, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2));
        view.dispatchTouchEvent(touch(t, 20, MotionEvent.ACTION_MOVE, toX));
        view.dispatchTouchEvent(touch(t, 30, MotionEvent.ACTION_UP, toX));
    }

    /** Two fingers moving apart from 100 px to 500 px. */
    private static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        // Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(touch(t, 0, MotionEvent.ACTION_DOWN, 250));
        view.dispatchTouchEvent(touch(t, 10, MotionEvent.ACTION_POINTER_DOWN | second, 250, 350));
        for (int i = 1; i <= 10; i++) {
            // Each step moves both fingers 20 px further out. The gap starts at 100 px (250 and
            // 350) and reaches 500 px (50 and 550) at i = 10.
            view.dispatchTouchEvent(touch(t, 10 + 20 * i, MotionEvent.ACTION_MOVE, 250 - 20 * i, 350 + 20 * i));
        }
        // The second finger is lifted with both coordinates still present, then ACTION_UP ends the
        // gesture with the first finger alone.
        view.dispatchTouchEvent(touch(t, 300, MotionEvent.ACTION_POINTER_UP | second, 50, 550));
        view.dispatchTouchEvent(touch(t, 310, MotionEvent.ACTION_UP, 50));
    }

    /** A touch of one finger per x, all at y 300. */
    private static MotionEvent touch(long down, long after, int action, float... xs) {
        // Pointer ids are the indexes 0 to n-1 and every y is 300. In the obtain call below, the
        // arguments after the coords are meta state, button state, x and y precision of 1, then
        // device id, edge flags, source and flags, all 0.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
        }
        // The event time is down plus after, so the events order by the offset passed in.
        return MotionEvent.obtain(down, down + after, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
