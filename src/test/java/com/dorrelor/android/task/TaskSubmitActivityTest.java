/*
 * Robolectric tests for the screen where the user fills in the fields a claimed task asks for,
 * picks proof pictures and submits them. Pictures are small JPEG files written to the cache
 * directory. They reach the screen either through the real image selector activity, driven by a
 * faked system answer, or through a result intent built by the test. After each upload or delete,
 * the server's attachment list for the task (from getNeedFields) is checked against the slider's
 * item count. Other cases cover a refused upload, an empty required field and the storage
 * permission request that must come before the picker.
 */
package com.dorrelor.android.task;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.TaskPicUploadFactory;
import com.dorrelor.android.request.bean.TaskFieldsBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static com.dorrelor.android.task.MyTaskActivityTest.claim;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskSubmitActivityTest extends ServerEnv {

    private static Intent upload(String myTaskId) {
        // A fresh intent carrying the claimed task's id, used when a test opens the screen
        // directly rather than from the My tasks list.
        return new Intent(context(), TaskSubmitActivity.class).putExtra("taskid", myTaskId);
    }

    private static TaskSubmitActivity open(Intent intent, int fields) {
        // The fields are built from a server answer after setup, so the helper waits until
        // fields_layout holds the number of rows the caller expects for that task.
        TaskSubmitActivity a = Robolectric.buildActivity(TaskSubmitActivity.class, intent).setup().get();
        idleUntil(() -> ((ViewGroup) a.findViewById(R.id.fields_layout)).getChildCount() == fields);
        return a;
    }

    private static EditText field(Activity a, int i) {
        // Each field row is a child of fields_layout, and its input is the value_et inside that
        // row, in the server's field order.
        return ((ViewGroup) a.findViewById(R.id.fields_layout)).getChildAt(i).findViewById(R.id.value_et);
    }

    private static RecyclerView.Adapter slider(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.slider_rv)).getAdapter();
    }

    /** A bound slider item, as the RecyclerView would show it. */
    @SuppressWarnings("unchecked")
    private static View sliderItem(Activity a, int i) {
        // This builds and binds a holder by hand because a Robolectric RecyclerView need not have
        // laid out its children. Using view type 0 assumes the adapter has a single item type.
        RecyclerView rv = a.findViewById(R.id.slider_rv);
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    private static File picture(String name) throws IOException {
        // The file goes in the app's cache directory under the given name, so a second call with
        // the same name overwrites it.
        File f = new File(context().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A real 40 by 30 JPEG is written, so the upload sends decodable image bytes.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private static List<TaskFieldsBean.AttachmentsBean> attachments(String myTaskId) {
        // Reads the attachments straight from the server, so assertions see what was stored and
        // not what the screen shows.
        return RequestFactory.getInstance().api().getNeedFields(myTaskId).blockingFirst().getData().getAttachments();
    }

    @Test
    public void picksUploadsAndSubmitsTheProof() throws IOException {
        login("13800013201");
        String mine = claim("t1");
        // Granted up front so that tapping the picture button goes straight to the picker, unlike
        // the permission test at the end.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyTaskActivity myTasks = MyTaskActivityTest.openLoaded(1);
        // Tapping the row's upload button must start TaskSubmitActivity. That intent is used
        // as-is, checking the extras the list passes.
        MyTaskActivityTest.row(myTasks, 0).findViewById(R.id.up_textView).performClick();
        TaskSubmitActivity a = open(shadowOf(myTasks).getNextStartedActivity(), 2);
        assertEquals("请输入手机号", field(a, 0).getHint().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.upload_pic_layout).getVisibility());
        a.findViewById(R.id.select_pic_iv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // the image selector asks the system for pictures; two are chosen
        MultiImageSelectorActivity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick.intent).setup().get();
        // The selector's own request for pictures is answered with a ClipData that holds two file
        // URIs, so it returns two paths.
        Intent getContent = shadowOf(selector).getNextStartedActivity();
        Intent chosen = new Intent();
        chosen.setClipData(ClipData.newRawUri("", Uri.fromFile(picture("p1.jpg"))));
        chosen.getClipData().addItem(new ClipData.Item(Uri.fromFile(picture("p2.jpg"))));
        shadowOf(selector).receiveResult(getContent, Activity.RESULT_OK, chosen);
        // The selector's result code and intent are handed back to the upload screen unchanged, as
        // the system would relay them.
        shadowOf(a).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        idleUntil(() -> "上传图片成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, slider(a).getItemCount());
        // Two slider items and two server attachments show that each picked picture was uploaded
        // once.
        assertEquals(2, attachments(mine).size());
        field(a, 0).setText("13800013201");
        field(a, 1).setText("已注册");
        a.findViewById(R.id.take_task_layout).performClick();
        // Submitting is asynchronous, and the screen finishes only after the server accepts, with
        // RESULT_OK for its caller.
        idleUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        // the task now stands in the pending tab of My tasks
        MyTaskActivityTest.tab(myTasks, 2);
        idleUntil(() -> MyTaskActivityTest.shown(myTasks).getAdapter().getCount() == 1);
        assertEquals("注册某理财App", MyTaskActivityTest.title(myTasks, 0));
    }

    @Test
    public void removesAndPreviewsPictures() throws IOException {
        login("13800013202");
        String mine = claim("t2");
        // Both pictures are uploaded through the API first, each tied to the task by the
        // attachOwnerId part, so the screen opens with two attachments already stored.
        for (String name : new String[]{"q1.jpg", "q2.jpg"}) {
            HashMap<String, RequestBody> params = new HashMap<>();
            params.put("attachOwnerId", RequestBody.create(MediaType.parse("text/plain"), mine));
            RequestBody file = RequestBody.create(MediaType.parse("image/jpeg"), picture(name));
            TaskPicUploadFactory.getInstance().api().uploadPic(params, MultipartBody.Part.createFormData("file", name, file)).blockingFirst();
        }
        // The second attachment's id is noted because deleting slider item 0 should leave exactly
        // this one on the server.
        String kept = attachments(mine).get(1).get_id();
        TaskSubmitActivity a = open(upload(mine), 2);
        assertEquals(2, slider(a).getItemCount());
        sliderItem(a, 0).performClick();
        // Tapping an item shows a preview popup, and tapping the picture inside it closes the
        // popup again.
        PopupWindow preview = shadowOf((Application) context()).getLatestPopupWindow();
        assertTrue(preview.isShowing());
        preview.getContentView().findViewById(R.id.pic_show_iv).performClick();
        assertFalse(preview.isShowing());
        // Deleting through the item's delete_tv must drop it from the adapter at once and also
        // remove it on the server, which the final check confirms after submitting.
        sliderItem(a, 0).findViewById(R.id.delete_tv).performClick();
        assertEquals(1, slider(a).getItemCount());
        field(a, 0).setText("13800013202");
        field(a, 1).setText("已填写");
        a.findViewById(R.id.take_task_layout).performClick();
        idleUntil(a::isFinishing);
        List<TaskFieldsBean.AttachmentsBean> left = attachments(mine);
        assertEquals(1, left.size());
        assertEquals(kept, left.get(0).get_id());
    }

    @Test
    public void aRefusedPictureEndsTheUpload() throws IOException {
        login("13800013205");
        String mine = claim("t1");
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TaskSubmitActivity a = open(upload(mine), 2);
        // the task is dropped meanwhile, so the server refuses its picture
        RequestFactory.getInstance().api().deleteTask(mine).blockingFirst();
        a.findViewById(R.id.select_pic_iv).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<String> files = new ArrayList<>(Collections.singletonList(picture("r1.jpg").getPath()));
        // This result is built by hand with the selector's EXTRA_RESULT list of paths, skipping
        // the selector activity.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, files));
        // The only check is that the progress dialog closes after the refusal rather than staying
        // up.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEmptyFieldIsRefused() {
        login("13800013203");
        String mine = claim("t12");
        TaskSubmitActivity a = open(upload(mine), 1);
        // A task in the NEW state has no status line, so textView_status stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.textView_status).getVisibility());
        a.findViewById(R.id.take_task_layout).performClick();
        assertEquals("请您填写手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // After the refusal the server status is still NEW, which shows nothing was submitted.
        assertEquals("NEW", RequestFactory.getInstance().api().getNeedFields(mine).blockingFirst().getData().getStatus());
    }

    @Test
    public void picturesWaitForTheStoragePermission() {
        login("13800013204");
        TaskSubmitActivity a = open(upload(claim("t1")), 2);
        a.findViewById(R.id.select_pic_iv).performClick();
        // Without the permission, the tap asks for it with request code 321, and the system's
        // permission activity is what starts.
        assertEquals(321, shadowOf(a).getLastRequestedPermission().requestCode);
        // what starts is the system's permission request, not the picker
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        // The grant is delivered by hand with the same code 321. Only then is the
        // MultiImageSelectorActivity started.
        a.onRequestPermissionsResult(321, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MultiImageSelectorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
