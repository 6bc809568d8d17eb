/*
 * Robolectric tests for the feedback conversation screen. The open helper waits until the list has
 * at least one row, the reply already on the server for a new user, and then settles. Text typed
 * into send_et is sent and shown as a row on the right. A picture goes through the album pick
 * intent. pick makes a real media store row and a file at that row's DATA path, so the screen can
 * resolve the returned URI to a file and upload it. Each send is checked in the list and in the
 * server's feedback list. A second test shows that empty text, and a URI with no media store row,
 * send nothing.
 */
package com.dorrelor.android.user;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.FeedbackBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackActivityTest extends ServerEnv {

    private static FeedbackActivity open() {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The count must be above zero before settling, because an empty adapter would mean the
        // conversation has not loaded yet.
        idleUntil(() -> ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount() > 0);
        settle();
        return screen;
    }

    private static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.listview);
        // Builds the row view at a position straight from the adapter, without needing the
        // ListView to lay it out.
        return list.getAdapter().getView(position, null, list);
    }

    private static int count(Activity a) {
        return ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount();
    }

    /** Picks a picture from the gallery: a new image of the media store. */
    private static void pick(Activity a) throws Exception {
        // Granted first so that tapping pic_image opens the album and does not ask for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri picked = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        String path;
        // The media store gives the inserted image a DATA path. A file must exist at that path,
        // because the screen reads the picture from it.
        try (Cursor c = a.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        // The parent folders of the media store path may not exist in the test file system, so
        // they are created before writing.
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 9, 9});
        a.findViewById(R.id.pic_image).performClick();
        Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The album answers with the inserted row's URI as data, as a real gallery pick would.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void conversationShowsAndTextAndPictureAreSentAndAppear() throws Exception {
        login("13800010050");
        FeedbackActivity screen = open();
        assertEquals(1, count(screen));
        // The first row is the server's message, shown on the left side.
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.left_layout).getVisibility());

        EditText box = screen.findViewById(R.id.send_et);
        box.setText("文章加载太慢");
        screen.findViewById(R.id.send_tv).performClick();
        idleUntil(() -> count(screen) == 2);
        assertEquals("文章加载太慢", ((TextView) row(screen, 1).findViewById(R.id.right_content_tv)).getText().toString());
        // After a successful send the input is cleared. The new row shows the text on the right.
        assertEquals("", box.getText().toString());

        pick(screen);
        idleUntil(() -> count(screen) == 3);
        // A picture message shows pic_msg_view rather than text.
        assertEquals(View.VISIBLE, row(screen, 2).findViewById(R.id.pic_msg_view).getVisibility());

        List<FeedbackBean> saved = RequestFactory.getInstance().api().getFeedbackList().blockingFirst().getData().getList();
        assertEquals(3, saved.size());
        // The third saved message carries a picture URL pointing into the server's upload area. A
        // freshly opened screen must list all three messages.
        assertTrue(saved.get(2).getPicMsgUrl().contains("/upload/"));
        assertEquals(3, count(open()));
    }

    @Test
    public void emptyTextAndAPictureWithoutAFileAreNotSent() {
        login("13800010051");
        FeedbackActivity screen = open();
        screen.findViewById(R.id.send_tv).performClick();
        // Sending with an empty box only shows a toast and reaches no server.
        assertEquals("请输入您宝贵的意见和建议", ShadowToast.getTextOfLatestToast());
        // the album answers with a picture the media store has no row for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.pic_image).performClick();
        // Row id 999999 is assumed absent from the media store, so the screen cannot find a file
        // for it.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999999)));
        assertEquals("获取图片失败，请重新选取", ShadowToast.getTextOfLatestToast());
        // The server still holds only its single opening message, so neither attempt sent
        // anything.
        assertEquals(1, RequestFactory.getInstance().api().getFeedbackList().blockingFirst().getData().getList().size());
    }
}
