/*
 * Tests the agency application form. It is filled in the order the screen checks its inputs,
 * submitted, and then reopened to show the pending request. `open` builds the screen and waits for
 * its first load to close the progress dialog. `checkAgency` reads the server's view of the
 * request, so results are confirmed beyond the toast. FIELDS and VALUES are matched by index.
 */
package com.dorrelor.android.task;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.CheckAgencyBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RequestAgencyActivityTest extends ServerEnv {

    /** The inputs in the order the screen checks them, with a good value for each. */
    private static final int[] FIELDS = {R.id.co_et, R.id.busi_et, R.id.city_et, R.id.guimo_et, R.id.phone_et, R.id.proposerName_et};
    /**
     * Holds a valid value for the input at the same index in FIELDS; the phone has 11 digits.
     */
    private static final String[] VALUES = {"某某传媒", "地推拉新", "杭州", "200", "13800013399", "李四"};

    private static RequestAgencyActivity open() {
        RequestAgencyActivity a = Robolectric.buildActivity(RequestAgencyActivity.class).setup().get();
        // The form loads any earlier request behind a dialog, and waiting for it to close keeps
        // that load from overwriting what the test types.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static CheckAgencyBean checkAgency() {
        return RequestFactory.getInstance().api().checkAgency().blockingFirst().getData();
    }

    @Test
    public void appliesAndTheRequestStandsPending() {
        login("13800013301");
        RequestAgencyActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.status_layout).getVisibility());
        for (int i = 0; i < FIELDS.length; i++) ((EditText) a.findViewById(FIELDS[i])).setText(VALUES[i]);
        a.findViewById(R.id.submit_tv).performClick();
        idleUntil(a::isFinishing);
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        // the callers of openForResult take 100 for an application sent
        assertEquals(100, shadowOf(a).getResultCode());
        // An in-request value of 1 with `isAgency` false means the request is pending, not
        // granted.
        assertEquals(1, checkAgency().getInAgencyreqeust());
        assertFalse(checkAgency().isAgency());
        // opened again, the form shows the request and its status
        Activity again = open();
        assertEquals("某某传媒", ((TextView) again.findViewById(R.id.co_et)).getText().toString());
        assertEquals("200", ((TextView) again.findViewById(R.id.guimo_et)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.status_layout).getVisibility());
        assertEquals("审核中", ((TextView) again.findViewById(R.id.status_tv)).getText().toString());
    }

    @Test
    public void eachEmptyFieldAndAWrongPhoneAreRefused() {
        login("13800013302");
        RequestAgencyActivity a = open();
        String[] refusals = {"请输入公司名称", "请输入擅长业务", "请输入覆盖城市", "请输入日任务规模", "请输入联系手机号码", "请输入联系人信息"};
        // Before pass i only the fields ahead of it are filled, so the refusal names field i. For
        // example, the first pass has everything empty and gets the company-name prompt, and then
        // the company is filled.
        for (int i = 0; i < FIELDS.length; i++) {
            a.findViewById(R.id.submit_tv).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            ((EditText) a.findViewById(FIELDS[i])).setText(VALUES[i]);
        }
        ((EditText) a.findViewById(R.id.phone_et)).setText("1380001330");
        a.findViewById(R.id.submit_tv).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        // The refused form stays open and sends nothing to the server.
        assertTrue(!a.isFinishing() && checkAgency().getInAgencyreqeust() == 0);
    }
}
