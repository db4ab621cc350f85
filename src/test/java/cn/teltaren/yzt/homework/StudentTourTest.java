/*
 * Exercises the study tour as child 101: the area maps and their city cards, the locked Europe
 * area, and a city's spots played step by step. tour() opens the tour from the study screen after
 * login, and area() shows an area's card pager. card() finds a card by city name, and
 * openAndLeave() opens a spot, leaves it and passes its result back so the tour reloads its cards.
 * Child and pass rows in the stub server decide what is unlocked and record each finished city.
 * Only the step-by-step test calls voice() before reading.
 */
package cn.teltaren.yzt.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.user.StudentStudyActivity;
import stubserver.Store;

/** The study tour: the city cards of an area, and a city's spots step by step. */
public class StudentTourTest extends AppTest {

	/** Child 101 logs in; study tab → study tour. */
	private StudentTourCity tour() {
		loginAs("13800000001");
		// the study tab's own screen (Robolectric cannot start a TabActivity's content)
		Activity study = bring(new Intent(app, StudentStudyActivity.class));
		click(study.findViewById(R.id.btn_ad_studytour));
		return next(StudentTourCity.class);
	}

	/** Taps an area map and waits for its city cards. */
	private static ViewPager area(StudentTourCity tour, int area) {
		// The pager is looked up before the tap and stays hidden until the area's cities have
		// loaded.
		ViewPager pager = tour.findViewById(R.id.tour_citypage);
		click(tour.findViewById(area));
		waitFor("the cities", () -> pager.getVisibility() == View.VISIBLE);
		return pager;
	}

	/** The card that shows the city's name. */
	private static View card(ViewPager pager, String city) {
		// Only pages the pager has built are its children. With two pages and the default
		// offscreen limit of one, both are built, so either card can be found.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((TextView) pager.getChildAt(i).findViewById(R.id.txt_cityname)).getText().toString().equals(city)) {
				return pager.getChildAt(i);
			}
		}
		// A missing card fails the test with the city name as its message.
		throw new AssertionError(city);
	}

	private static boolean shown(View v, int id) {
		// Searches v's own subtree, so passing a decor view checks the whole window.
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Opens the card's spot, leaves it with its "back" button and hands its result to the tour. */
	private StudentTourSpot_p1 openAndLeave(StudentTourCity tour, View card) {
		click(card);
		Intent open = nextIntent();
		StudentTourSpot_p1 spot = (StudentTourSpot_p1) bring(open);
		click(spot.findViewById(R.id.btn_resback));
		// The spot's result code and intent are handed to the tour directly, so its result
		// handling runs and reloads the cards.
		shadowOf(tour).receiveResult(open, shadowOf(spot).getResultCode(), shadowOf(spot).getResultIntent());
		return spot;
	}

	@Test
	public void asiaCitiesSwipeOpenAndReloadAfterASpot() {
		StudentTourCity tour = tour();
		assertTrue(text(tour, R.id.intxt).startsWith("王小明你好！"));
		ViewPager pager = area(tour, R.id.asia_area);
		// Title and page counter are read together; two Asia cities give 1/2 on the first page.
		assertEquals("亚洲游学路线 1/2", text(tour, R.id.lab_title) + " " + text(tour, R.id.page_view));
		View beijing = card(pager, "北京");
		View tokyo = card(pager, "东京");
		assertTrue(shown(beijing, R.id.txt_go) && !shown(beijing, R.id.img_lock));
		// No child has finished Beijing yet, so its count starts at 0.
		assertEquals("0同学已完成", text(beijing, R.id.txt_ranking));
		assertTrue(shown(tokyo, R.id.img_lock) && !shown(tokyo, R.id.txt_go));

		pager.setCurrentItem(1);
		assertEquals("2/2", text(tour, R.id.page_view));
		// A locked card shows the city's description alert instead of opening, and txtbtn_alert
		// hides that alert.
		click(tokyo);
		assertEquals("东京是日本的首都。", text(tour, R.id.alert_title));
		click(tour.findViewById(R.id.txtbtn_alert));
		assertTrue(!shown(tour.getWindow().getDecorView(), R.id.alert_div));

		pager.setCurrentItem(0);
		StudentTourSpot_p1 spot = openAndLeave(tour, beijing);
		Intent open = spot.getIntent();
		// The extras carry city id 1, spot id 11, current spot 11 and the city's name.
		assertEquals("1 11 11 北京", open.getStringExtra("cityId") + " " + open.getStringExtra("spotId") + " "
				+ open.getStringExtra("nowSpot") + " " + open.getStringExtra("cityName"));
		assertTrue(spot.isFinishing());
		// the list reloads once, without the old cards
		waitFor("the cities again", () -> pager.getVisibility() == View.VISIBLE);
		// Still two cards after the reload, so the old cards were replaced rather than added to.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("1/2", text(tour, R.id.page_view));

		click(tour.findViewById(R.id.btn_back));
		// Back on the city list returns to the area maps.
		assertTrue(shown(tour.getWindow().getDecorView(), R.id.layout_center));
	}

	@Test
	public void europeOpensOnlyForChargeType2OthersGetTheHotline() {
		StudentTourCity tour = tour();
		// Without charge type 2, the Europe lock shows on the map and tapping the area opens the
		// hotline dialog.
		assertTrue(shown(tour.getWindow().getDecorView(), R.id.img_lock));
		click(tour.findViewById(R.id.europe_area));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).toString().contains("400-123-4567"));
		View hotline = dialog.findViewById(R.id.negativeButton);
		assertEquals("拨打热线", ((TextView) hotline).getText().toString());
		click(hotline);
		Intent call = nextIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call's data must equal the app_phone string resource.
		assertEquals(tour.getString(R.string.app_phone), call.getDataString());

		// Charge type 2 on the child's row unlocks Europe once the tour is opened again.
		Store.first("children", "childid", "101").addProperty("chargetype", "2");
		tour = tour();
		assertTrue(!shown(tour.getWindow().getDecorView(), R.id.img_lock));
		ViewPager pager = area(tour, R.id.europe_area);
		// Europe has one city, so its counter reads 1/1.
		assertEquals("欧洲游学路线 1/1", text(tour, R.id.lab_title) + " " + text(tour, R.id.page_view));
		assertTrue(shown(card(pager, "伦敦"), R.id.txt_go));
	}

	/** Opens Beijing from the Asia cards and waits for its intro. */
	private StudentTourSpot_p1 beijing(StudentTourCity tour) {
		click(card(area(tour, R.id.asia_area), "北京"));
		StudentTourSpot_p1 spot = (StudentTourSpot_p1) bring(nextIntent());
		waitFor("the intro", () -> shown(spot.getWindow().getDecorView(), R.id.txt_go));
		assertEquals("Welcome to Beijing! 欢迎来到北京！", text(spot, R.id.contenten_type0) + " " + text(spot, R.id.contentcn_type0));
		return spot;
	}

	@Test
	public void aSpotStepByStepPassesTheCityAndTheCardsShowIt() {
		voice();
		StudentTourCity tour = tour();
		StudentTourSpot_p1 spot = beijing(tour);
		click(spot.findViewById(R.id.txt_go));
		waitFor("listen and read", () -> text(spot, R.id.type1_contexten).equals("This is Tian'anmen Square."));
		assertEquals("天安门", text(spot, R.id.lab_title));

		// pause holds the sentence, resume plays it again and goes on
		click(spot.findViewById(R.id.tou_play));
		assertEquals("继续", text(spot, R.id.tou_play));
		// Time passes while paused, and the sentence must not advance.
		settle(3000);
		assertEquals("This is Tian'anmen Square.", text(spot, R.id.type1_contexten));
		click(spot.findViewById(R.id.tou_play));
		assertEquals("暂停", text(spot, R.id.tou_play));

		waitFor("repeat after me", () -> text(spot, R.id.type1_contexten).equals("Nice to meet you"));
		// The 20000 limit leaves room for recording and scoring. The failure test, which skips
		// voice(), scores 0 instead.
		waitFor("the score", 20000, () -> shown(spot.getWindow().getDecorView(), R.id.type1_score));
		assertTrue(Integer.parseInt(text(spot, R.id.type1_score).trim()) >= 70);

		waitFor("the picture quiz", 20000, () -> text(spot, R.id.type1_questcn).equals("哪一张是天安门？"));
		// The second picture is accepted, and the spot moves on to the text quiz.
		click(spot.findViewById(R.id.question_2));
		waitFor("the text quiz", () -> text(spot, R.id.type1_questcn).equals("Nice to meet you. 是什么意思？"));
		assertEquals("很高兴见到你", text(spot, R.id.question_tx1));
		click(spot.findViewById(R.id.question_tx1));

		waitFor("the city summary", () -> text(spot, R.id.txt_restitle).equals("北京"));
		// Four summary views are read as one string: the English name, the percentage, the
		// sentence and the words met.
		assertEquals("Beijing 75%  Nice to meet you.  Beijing square", text(spot, R.id.txt_restitleen) + " "
				+ text(spot, R.id.txt_precent) + " " + text(spot, R.id.txt_res_sen) + " " + text(spot, R.id.txt_res_word));
		// Finishing the city stores exactly one pass for child 101 and plate 1.
		assertEquals(1, Store.where("tourpasses", p -> Store.str(p, "childid").equals("101")
				&& Store.str(p, "plate_id").equals("1")).size());

		click(spot.findViewById(R.id.btn_resback));
		// The open intent comes from the tour's started-for-result record, because beijing()
		// already consumed it from the started intents.
		Intent open = shadowOf(tour).getNextStartedActivityForResult().intent;
		shadowOf(tour).receiveResult(open, shadowOf(spot).getResultCode(), shadowOf(spot).getResultIntent());
		ViewPager pager = tour.findViewById(R.id.tour_citypage);
		waitFor("the cities again", () -> pager.getVisibility() == View.VISIBLE);
		View beijing = card(pager, "北京");
		// A passed city shows its memo instead of go, and its finished count becomes 1.
		assertTrue(shown(beijing, R.id.txt_memo) && !shown(beijing, R.id.txt_go));
		assertEquals("1同学已完成", text(beijing, R.id.txt_ranking));

		// Tokyo is open now; back from it the list reloads where it was
		pager.setCurrentItem(1);
		openAndLeave(tour, card(pager, "东京"));
		waitFor("the cities again", () -> pager.getVisibility() == View.VISIBLE);
		// After leaving Tokyo, the pager reloads on page 2, item index 1, rather than going back
		// to the first card.
		assertEquals("2/2 1", text(tour, R.id.page_view) + " " + pager.getCurrentItem());
	}

	@Test
	public void aThirdFailureOffersASkipAndAWrongAnswerOffersToLearnAgain() {
		StudentTourSpot_p1 spot = beijing(tour());
		click(spot.findViewById(R.id.txt_go));
		// the microphone hears nothing: 0 points, twice again, then the skip
		waitFor("the skip", 30000, () -> shown(spot.getWindow().getDecorView(), R.id.alert_div));
		// Three readings that score 0 bring up the skip alert, and txtbtn_right accepts the skip.
		assertEquals("0", text(spot, R.id.type1_score).trim());
		assertEquals("你已经读错几次了，是否跳过这个句子的朗读?", text(spot, R.id.alert_title));
		click(spot.findViewById(R.id.txtbtn_right));

		waitFor("the picture quiz", () -> text(spot, R.id.type1_questcn).equals("哪一张是天安门？"));
		// every picture option is the mobile-sized one
		String host = StudentTourCity.tourHost;
		for (String option : new String[] {"1/wall_c.jpg", "1/gate_c.jpg", "1/palace_c.jpg"}) {
			// Each option image must be in the image loader's disk cache under tourHost plus its
			// path.
			waitFor(option, () -> ImageLoader.getInstance().getDiskCache().get(host + option) != null);
		}
		// The first picture is wrong, and txtbtn_left keeps the same question for another try.
		click(spot.findViewById(R.id.question_1));
		waitFor("the retry", () -> shown(spot.getWindow().getDecorView(), R.id.alert_div));
		assertEquals("很遗憾,你的测试未通过！", text(spot, R.id.alert_title));
		click(spot.findViewById(R.id.txtbtn_left));
		assertEquals("哪一张是天安门？", text(spot, R.id.type1_questcn));
		// A second wrong answer followed by txtbtn_right sends the child back to the intro page,
		// spot_type0.
		click(spot.findViewById(R.id.question_3));
		waitFor("the retry", () -> shown(spot.getWindow().getDecorView(), R.id.alert_div));
		click(spot.findViewById(R.id.txtbtn_right));
		waitFor("the intro again", () -> shown(spot.getWindow().getDecorView(), R.id.txt_go)
				&& shown(spot.getWindow().getDecorView(), R.id.spot_type0));
		// A city that was not passed stores no pass row.
		assertTrue(Store.rows("tourpasses").isEmpty());
	}
}
