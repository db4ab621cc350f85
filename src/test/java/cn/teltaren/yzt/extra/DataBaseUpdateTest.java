/*
 * Runs DataBaseUpdate for one grade and reads the result back through DBManager. The download
 * reports through a HandlerListener: the first onEnd value, or the string "error" from onError, is
 * collected and returned. A logged-out run must end with false and store no units. A run after
 * LoginService.login must end with true and fill the units, subjects and sentences.
 */
package cn.teltaren.yzt.extra;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.LoginService;
import cn.teltaren.yzt.db.DBManager;
import cn.teltaren.yzt.teacher.GradeClass;
import cn.teltaren.yzt.teacher.Sentence;
import cn.teltaren.yzt.teacher.Unit;
import cn.teltaren.yzt.util.HandlerListener;
import stubserver.Store;

/** The textbook download of one publisher's grade into the local database. */
public class DataBaseUpdateTest extends AppTest {

	/** Runs the download of publisher 1's grade level 3 and gives what it ended with. */
	private Object download(Activity screen) {
		GradeClass grade = new GradeClass();
		grade.setGrade_level("3");
		grade.setPublisher_id("1");
		grade.setSchool_id("1");
		// Holds the listener's reports. waitFor polls until it has one, and only the first is
		// returned. An error is stored as the string "error", so it cannot be mistaken for true or
		// false.
		final List<Object> end = new ArrayList<>();
		DataBaseUpdate update = new DataBaseUpdate(screen);
		update.isPublisher = true;
		update.setClassList(Collections.singletonList(grade));
		update.setHandlerListener(new HandlerListener() {
			public void onStar(Object obj) {
			}

			public void onEnd(Object obj) {
				end.add(obj);
			}

			public void onError(Object obj) {
				end.add("error");
			}
		});
		update.star();
		waitFor("the download", () -> !end.isEmpty());
		return end.get(0);
	}

	@Test
	public void storesTheTextbookForTheNumberHandedOut() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		DBManager db = new DBManager(screen);
		// Both runs share one activity and one DBManager, so the second run's checks see whatever
		// the first run left in the database.
		assertEquals(false, download(screen)); // logged out: the server hands out no number
		assertEquals(0, db.queryUnitList("3", "1").size());

		LoginService.login("13800000001", "123456", app);
		assertEquals(true, download(screen));
		// The locally stored number must equal the mobilenum that the server's mobilenums table
		// holds for user 1.
		assertEquals(Store.str(Store.first("mobilenums", "userid", "1"), "mobilenum"), db.queryMobileNum());
		List<Unit> units = db.queryUnitList("3", "1");
		// Grade 3 of publisher 1 has two units here. The second is checked by title, and subjects
		// and sentences are then looked up under ids 301 and 3011.
		assertEquals(2, units.size());
		assertEquals("Unit 2 My family", units.get(1).getUnit_title());
		assertEquals("[Let's talk, Let's learn]", titles(db, "301"));
		Sentence first = db.querySentenceList("3011").get(0);
		assertEquals("Hello, I'm Sarah.", first.getConversation());
		assertEquals("/media/audio/30111.mp3", first.getAudiourl());
	}

	private static String titles(DBManager db, String unit) {
		List<String> out = new ArrayList<>();
		// Collects the subject titles in the order the query returns them, in a list's toString
		// form such as [Let's talk, Let's learn].
		db.querySubjectList(unit).forEach(s -> out.add(s.getSubject_title()));
		return out.toString();
	}
}
