package cn.teltaren.yzt.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.teacher.Sentence;
import cn.teltaren.yzt.teacher.SettingService;
import cn.teltaren.yzt.teacher.Subject;
import cn.teltaren.yzt.teacher.Unit;

/** A textbook unit fetched from the stand-in server, stored in yzt.db and read back. */
public class DBManagerTest extends AppTest {

	@Test
	public void storesAUnitWithItsSubjectsAndSentences() {
		List<Unit> units = SettingService.getUnitByGrade(null, null, "1", "3", null).getLstUnit();
		List<Subject> subjects = SettingService.getSubjectByUnit("301", null).getLstSubject();
		List<Sentence> sentences = SettingService.getSentenceBySubject("3011").getLstSentence();
		DBManager db = new DBManager(app);
		assertTrue(db.insertUnitList(units));
		assertTrue(db.insertSubjectList(subjects));
		assertTrue(db.insertSentenceList(sentences));

		List<Unit> stored = db.queryUnitList("3", "1");
		assertEquals(2, stored.size());
		assertEquals("301", stored.get(0).getUnit_id());
		assertEquals("Unit 1 Hello", stored.get(0).getUnit_title());
		assertEquals("302", stored.get(1).getUnit_id());
		assertEquals(0, db.queryUnitList("3", "2").size());
		List<Subject> storedSubjects = db.querySubjectList("301");
		assertEquals(2, storedSubjects.size());
		assertEquals("Let's talk", storedSubjects.get(0).getSubject_title());
		assertEquals("1", storedSubjects.get(0).getSubject_course_type());
		List<Sentence> storedSentences = db.querySentenceList("3011");
		assertEquals(sentences.size(), storedSentences.size());
		assertEquals(sentences.get(0).getConversation(), storedSentences.get(0).getConversation());
		db.closeDB();
	}
}
