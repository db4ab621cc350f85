/*
 * Checks the summer popup that the home tab shows, driven by the date the stub server reports
 * through serverDate and by the child's Store row. Each case logs in, opens the home tab and
 * either waits for a DialogSummerVocation to become the latest dialog or, after settling, checks
 * that none did.
 */
package cn.teltaren.yzt.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.extra.StudentWebDetailActivity;
import cn.teltaren.yzt.util.Dialog.DialogSummerVocation;
import cn.teltaren.yzt.util.ServerUrl;
import stubserver.Store;

/** The summer popup on the home tab, by the server's date, the child's city and VIP state. */
public class SummerPopupTest extends AppTest {

	private Activity homeTab() {
		return tabScreen((MainTabActivity) loginAs("13800000001"));
	}

	@Test
	public void theWordFarmPopupShowsOnceBeforeItsDay() {
		serverDate("2017-07-01 09:00:00");
		homeTab();
		waitFor("the summer popup", () -> ShadowDialog.getLatestDialog() instanceof DialogSummerVocation);
		DialogSummerVocation popup = (DialogSummerVocation) ShadowDialog.getLatestDialog();
		assertEquals("想成为农场主吗？学单词，种萝卜，赢勋章,好玩又有趣，单词农场给你全新体验~",
				((TextView) popup.findViewById(R.id.message)).getText().toString());
		Button go = (Button) popup.findViewById(R.id.positiveButton);
		assertEquals("立即体验>", go.getText().toString());
		click(go);
		StudentWebDetailActivity farm = next(StudentWebDetailActivity.class);
		// The popup's button opens the word farm with the child's client key.
		assertEquals(ServerUrl.URL_WORDFARM + "?clientkey=key101&from=android&qksource=1",
				farm.getIntent().getStringExtra("url"));
		click(popup.findViewById(R.id.view_close));
		assertFalse(popup.isShowing());

		bring(new Intent(app, HomeworkIndexActivity_p1.class));
		settle(1000);
		// Bringing the tab up again leaves the closed popup as the latest dialog, so it is not
		// shown a second time.
		assertEquals(popup, ShadowDialog.getLatestDialog());
	}

	@Test
	public void inTheCampaignCityAVipGetsTheGiftUntilItEnds() {
		// Moves child 101 to the campaign city and sets the charge type that the class doc calls
		// VIP state.
		Store.first("children", "childid", "101").addProperty("cityCode", "101101");
		Store.first("children", "childid", "101").addProperty("chargetype", "1");
		serverDate("2017-08-26 09:00:00");
		Activity home = homeTab();
		settle(1000);
		// At the later server date the campaign is over, so there is no popup and no gift icon.
		assertFalse(ShadowDialog.getLatestDialog() instanceof DialogSummerVocation);
		assertEquals(View.GONE, home.findViewById(R.id.giftimg).getVisibility());

		serverDate("2017-08-01 09:00:00");
		home = bring(new Intent(app, HomeworkIndexActivity_p1.class));
		// At the earlier server date the same child gets the popup with the gift button, and the
		// gift icon shows.
		waitFor("the VIP popup", () -> ShadowDialog.getLatestDialog() instanceof DialogSummerVocation);
		assertEquals("有奖品？去瞧瞧", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton))
				.getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.giftimg).getVisibility());
	}
}
