/*
 * Exercises the profile screen against the test server: renaming through a dialog, picking a
 * gender, setting a birthday with a date picker, and replacing the avatar through an album pick
 * followed by a crop. Each edit is saved as its own request and confirmed by a toast, so the tests
 * wait on that toast before the next step. Results are then checked by reopening the screen or by
 * reading the user back from the server. Refused or cancelled edits are checked not to ride along
 * with a later save, and the bind rows are checked for a user without a phone and for one with a
 * phone.
 */
package com.dorrelor.android.user;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.UserInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UInfoActivityTest extends ServerEnv {

    private static UInfoActivity open() {
        UInfoActivity info = Robolectric.buildActivity(UInfoActivity.class).setup().get();
        // Waits for the gender text as the sign that the profile has arrived from the server;
        // settle then drains what is left before the caller reads other rows.
        idleUntil(() -> text(info, R.id.gender_tv).length() > 0);
        settle();
        return info;
    }


    private static void rename(String name) {
        // Assumes the name row was just tapped, so the latest dialog is the rename dialog. Idling
        // the main looper lets the positive-button handler run before the caller checks the toast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_et)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileEditsSaveAndShowAgainAfterReload() throws Exception {
        String phone = "13800010020";
        login(phone);
        UInfoActivity info = open();
        assertEquals(phone, text(info, R.id.phone_tv));
        // A new user has no birthday yet, so the row shows 未知.
        assertEquals("未知", text(info, R.id.birth_tv));

        info.findViewById(R.id.name_layout).performClick();
        rename("小明20");
        idleUntil(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()));
        info.findViewById(R.id.gender_layout).performClick();
        info.findViewById(R.id.gender_female_tv).performClick();
        idleUntil(() -> "性别设置成功".equals(ShadowToast.getTextOfLatestToast()));
        info.findViewById(R.id.birth_layout).performClick();
        ((DatePicker) info.findViewById(R.id.date_picker)).updateDate(2000, 4, 6);
        // DatePicker months start at zero, so updateDate(2000, 4, 6) is May 6, which reloads as
        // 2000-05-06.
        info.findViewById(R.id.ok_btn).performClick();
        idleUntil(() -> "生日设置成功".equals(ShadowToast.getTextOfLatestToast()));

        // new avatar: the album's pick, then the cropper writes its output
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The tap starts the album pick for a result, and that intent is answered with a content
        // URI. The screen then starts the crop, so the crop intent is read from the queue only
        // after the first result is delivered.
        info.findViewById(R.id.avatar_layout).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a few bytes to the output path named in the crop intent, as the picture the
        // screen will upload.
        try (FileOutputStream o = new FileOutputStream(new File(out.getPath()))) {
            o.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload toast shows as soon as the crop result arrives, before the upload finishes,
        // so the server's avatar path is polled next.
        assertEquals("正在上传头像...", ShadowToast.getTextOfLatestToast());
        // The avatar counts as uploaded once the server's user info points at an /upload/ path.
        idleUntil(() -> RequestFactory.getInstance().api().getUserInfo().blockingFirst().getData().getAvatar().contains("/upload/"));

        // A second screen loads everything from the server, so these checks show that the edits
        // were saved and not only displayed.
        UInfoActivity again = open();
        assertEquals("小明20", text(again, R.id.name_tv));
        assertEquals("女", text(again, R.id.gender_tv));
        assertEquals("2000-05-06", text(again, R.id.birth_tv));
    }

    @Test
    public void aRefusedNicknameACancelledBirthdayAndACancelledCropAreNotSentWithTheNextSave() {
        login("13800010021");
        UInfoActivity info = open();
        // a picture is picked, then its crop cancelled
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.findViewById(R.id.avatar_layout).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The picked picture is dropped here; the avatar check at the end relies on that.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        String before = text(info, R.id.name_tv);
        info.findViewById(R.id.name_layout).performClick();
        // A name of seventeen characters is refused with a toast, and the shown name stays as it
        // was.
        rename("一二三四五六七八九十一二三四五六七");
        assertEquals("您输入的昵称过长", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.birth_layout).performClick();
        ((DatePicker) info.findViewById(R.id.date_picker)).updateDate(2000, 4, 6);
        // Cancel closes the picker without saving 2000-05-06.
        info.findViewById(R.id.cancel_btn).performClick();

        info.findViewById(R.id.gender_layout).performClick();
        // The gender save is the only request sent here; the checks below make sure it carried
        // none of the refused or cancelled values.
        info.findViewById(R.id.gender_male_tv).performClick();
        idleUntil(() -> "性别设置成功".equals(ShadowToast.getTextOfLatestToast()));
        UserInfoBean saved = RequestFactory.getInstance().api().getUserInfo().blockingFirst().getData();
        assertEquals(before, saved.getName());
        // An unset birthday comes back from the server as an empty string.
        assertEquals("", saved.getBirth());
        assertFalse(saved.getAvatar().contains("/upload/"));
        assertEquals("未知", text(info, R.id.birth_tv));
    }

    @Test
    public void bindPhoneAndBindWeChatGoWhereTheCodeSends() {
        // Logging in by unionid gives a user with no phone, and saveLocalUserInfo makes that user
        // the current one for the screen.
        Config.saveLocalUserInfo(context(), RequestFactory.getInstance().api().wxLogin(new HashMap<>(
                Collections.singletonMap("unionid", "wx-13800010022"))).blockingFirst().getData());
        UInfoActivity info = open();
        assertEquals("去绑定", text(info, R.id.phone_tv));
        info.findViewById(R.id.phone_layout).performClick();
        Intent bind = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), bind.getComponent().getClassName());
        // For a user without a phone, the phone row leads to LoginActivity with bind_phone set to
        // 1.
        assertEquals(1, bind.getIntExtra("bind_phone", 0));

        // this user has WeChat: the row says so and does nothing
        assertEquals("已绑定", text(info, R.id.weixin_tv));
        info.findViewById(R.id.weixin_layout).performClick();
        // No toast at all: tapping a bound row neither binds nor reports anything.
        assertNull(ShadowToast.getLatestToast());

        login("13800010023");
        UInfoActivity phoneUser = open();
        phoneUser.findViewById(R.id.phone_layout).performClick();
        // A user who already has a phone gets nothing from the phone row.
        assertNull(shadowOf(phoneUser).getNextStartedActivity());
        PackageInfo wxApp = new PackageInfo();
        wxApp.packageName = "com.tencent.mm";
        // The package is installed before the tap, and the test then expects a bind failure toast
        // rather than silence.
        shadowOf(context().getPackageManager()).installPackage(wxApp);
        phoneUser.findViewById(R.id.weixin_layout).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("绑定失败："));
    }
}
