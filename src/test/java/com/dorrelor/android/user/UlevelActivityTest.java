/*
 * Checks the level screen for a user with some hanshui and a user with none. It covers the level
 * labels, the progress bar's width as a share of the screen, the privilege list, and the help page
 * that opens from the screen and closes with its back button.
 */
package com.dorrelor.android.user;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.ServerEnv;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.utils.DPIUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UlevelActivityTest extends ServerEnv {


    @Test
    public void levelTitlesProgressAndListShowAndHelpOpensAndCloses() {
        login("13800010060");
        for (int i = 0; i < 4; i++) {
            // four articles read: 20 of the 50 hanshui that LV2 needs
            RequestFactory.getInstance().api().recordHanshui(6, 30).blockingFirst();
        }
        UlevelActivity level = Robolectric.buildActivity(UlevelActivity.class).setup().get();
        ListView list = level.findViewById(R.id.listview);
        // Waits for all four privilege rows before reading the labels.
        idleUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("LV1", text(level, R.id.level_tv));
        assertEquals("新手上路", text(level, R.id.title_tv));
        assertEquals("当前汗水：20", text(level, R.id.title1_tv));
        assertEquals("LV1", text(level, R.id.pre_level_tv));
        // 50 needed less the 20 held leaves 30 to go for LV2.
        assertEquals("LV2（还需30汗水）", text(level, R.id.next_level_tv));
        assertEquals("等级特权", text(level, R.id.level_title_tv));
        // The bar's full width is the screen less 30 dp; 20 of 50 hanshui is a share of 0.4, and
        // the product is truncated to int.
        assertEquals((int) ((Config._ScreenWidth - DPIUtil.dip2px(30)) * 0.4),
                level.findViewById(R.id.progress_top).getLayoutParams().width);
        TextView c2 = list.getAdapter().getView(1, null, list).findViewById(R.id.c2_tv);
        assertEquals("阅读达人", c2.getText().toString());

        level.findViewById(R.id.help_iv).performClick();
        Intent help = shadowOf(level).getNextStartedActivity();
        assertEquals(UlevelHelpActivity.class.getName(), help.getComponent().getClassName());
        UlevelHelpActivity page = Robolectric.buildActivity(UlevelHelpActivity.class, help).setup().get();
        page.findViewById(R.id.left_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void progressKeepsItsLeastWidth() {
        login("13800010061");
        UlevelActivity level = Robolectric.buildActivity(UlevelActivity.class).setup().get();
        idleUntil(() -> text(level, R.id.level_tv).equals("LV1"));
        // With no hanshui the share is 0, yet the bar stays 8 dp wide.
        assertEquals(DPIUtil.dip2px(8), level.findViewById(R.id.progress_top).getLayoutParams().width);
    }
}
