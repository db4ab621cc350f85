/*
 * Refreshes the local textbook tables from the server as a chain of stages. Each stage runs on
 * ThreadPoolUtils and, when done, posts the next message number to msgHandler, whose listener
 * starts the next stage. star() sends 1, which fetches the mobile number. 2 loads units for every
 * class into unitMap. 3 loads subjects into subjectMap and relateMap. 4 stores the sentences of
 * each subject. 5 reports finished subjects and rewrites the subject and unit rows. Because only
 * one stage runs at a time, the maps can be shared without locks. They are never cleared, so
 * calling star() again adds to earlier results.
 */
package cn.teltaren.yzt.extra;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;

import cn.teltaren.yzt.db.DBManager;
import cn.teltaren.yzt.teacher.GradeClass;
import cn.teltaren.yzt.teacher.MessageHandler;
import cn.teltaren.yzt.teacher.Sentence;
import cn.teltaren.yzt.teacher.SentenceHandler;
import cn.teltaren.yzt.teacher.SettingService;
import cn.teltaren.yzt.teacher.Subject;
import cn.teltaren.yzt.teacher.SubjectHandler;
import cn.teltaren.yzt.teacher.Unit;
import cn.teltaren.yzt.teacher.UnitHandler;
import cn.teltaren.yzt.util.HandlerListener;
import cn.teltaren.yzt.util.MainMessageHandler;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DataBaseUpdate {

	/**
	 * Empty until MobileRunnable fills it. Every server query in the later stages sends it.
	 */
	private String MOBILENUM = "";
	private DBManager dbmgr = null;
	public ProgressDialog updateProgress = null;
	public ProgressDialog unitupdateProgress = null;
	private Context context = null;
	private List<GradeClass> classlist = null;
	private HashMap<String, Unit> unitMap = null;
	private HashMap<String, Subject> subjectMap = null;
	// 是否都更新
	private HashMap<String, HashMap<String, Boolean>> relateMap = null;
	private MainMessageHandler msgHandler = null;
	/**
	 * Set by dismissDialog. Once true, case 6 no longer creates the progress dialog, although an
	 * existing one is still shown and advanced.
	 */
	private boolean iscloseed = false;
	private HandlerListener handlerListener = null;
	/**
	 * Chooses which getUnit overload BookUnitRunnable uses: the one keyed by grade level and
	 * publisher, or the one keyed by class grade.
	 */
	public boolean isPublisher = false;
	private MainMessageHandler.HandlerMessageListener handler = new MainMessageHandler.HandlerMessageListener() {

		@Override
		public void onHandleMessage(Message msg) {
			// Stays false for a failed mobile-number lookup, so onEnd(false) reports that nothing
			// was updated.
			boolean isEnd = false;
			switch (msg.what) {
			// Stage 1 starts the mobile-number lookup.
			case 1:
				ThreadPoolUtils.execute(new MobileRunnable());
				break;
			case 2:
				// If no mobile number could be obtained, the chain stops here and no unit is
				// fetched.
				boolean isSuccess = (Boolean) msg.obj;
				if (isSuccess) {
					ThreadPoolUtils.execute(new BookUnitRunnable());
				} else {
					handlerListener.onEnd(isEnd);
				}
				break;
			// Cases 3 to 5 only start the next stage. Each runnable posts the following number
			// itself, even when its input was empty.
			case 3:
				ThreadPoolUtils.execute(new BookSubjectRunnable());
				break;
			case 4:
				ThreadPoolUtils.execute(new BookSentenceRunnable());
				break;
			case 5:
				ThreadPoolUtils.execute(new UpdateTextRunnable());
				break;
			case 6:// 课文更新
				// The 1-based index of the subject whose sentences are about to be fetched. The
				// first time, it builds the dialog and dismisses unitupdateProgress.
				int postion = (Integer) msg.obj;
				if (updateProgress != null && !updateProgress.isShowing()) {
					updateProgress.setProgress(0);
					updateProgress.show();
				} else if (updateProgress == null && !iscloseed) {
					if (unitupdateProgress != null) {
						unitupdateProgress.dismiss();
					}
					updateProgress = new ProgressDialog(context);
					updateProgress.setCancelable(false);
					updateProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					updateProgress.setMessage("正在更新教材");
					updateProgress.setProgress(0);
					updateProgress.show();
				}
				// With 4 subjects, positions 1, 2 and 3 set 25, 50 and 75. Position 4 is skipped,
				// so the bar stays at 75 until the dialog is dismissed.
				if (updateProgress != null && postion != subjectMap.size())
					updateProgress
							.setProgress(postion * 100 / subjectMap.size());
				break;

			// Sent when relateMap is empty, meaning no unit produced any subject bookkeeping. It
			// closes both dialogs and reports onError(false).
			case 7:
				boolean isTrue = (Boolean) msg.obj;
				if (unitupdateProgress != null) {
					unitupdateProgress.dismiss();
				}
				if (updateProgress != null && updateProgress.isShowing()) {
					updateProgress.dismiss();
				}
				isEnd = (Boolean) msg.obj;
				if (handlerListener != null) {
					handlerListener.onError(isEnd);
				}
				break;

			// Reached by message 10 from UpdateTextRunnable. Its obj is true only if at least one
			// unit's rows were rewritten.
			default:
				if (unitupdateProgress != null) {
					unitupdateProgress.dismiss();
				}
				if (updateProgress != null && updateProgress.isShowing()) {
					updateProgress.dismiss();
				}
				isEnd = (Boolean) msg.obj;
				if (handlerListener != null) {
					handlerListener.onEnd(isEnd);
				}
				break;
			}

		}
	};

	public DataBaseUpdate(Context context) {
		this.context = context;
		dbmgr = new DBManager(context);
		msgHandler = new MainMessageHandler(handler);
		unitMap = new HashMap<String, Unit>();
		subjectMap = new HashMap<String, Subject>();
		relateMap = new HashMap<String, HashMap<String, Boolean>>();
	}

	public void setClassList(List<GradeClass> classlist) {
		this.classlist = classlist;
	}

	public void dismissDialog() {
		iscloseed = true;
	}

	/**
	 * setClassList and setHandlerListener need to be called before this; otherwise no units are
	 * loaded and nobody hears the outcome.
	 */
	public void star() {
		sendMessage(1);
	}

	public void setHandlerListener(HandlerListener listener) {
		handlerListener = listener;
	}

	private void sendMessage(int what, Object obj) {
		if (msgHandler != null) {
			msgHandler.obtainMessage(what, obj).sendToTarget();
		}
	}

	private void sendMessage(int what) {
		if (msgHandler != null) {
			msgHandler.sendEmptyMessage(what);
		}
	}

	/**
	 * Builds the SQL parameter list for an IN clause. A count of 3 gives "?,?,?" and a count of 0
	 * gives an empty string; callers only pass non-empty lists.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	/**
	 * 获取单元信息
	 */
	private void getUnit(String grade_id, String school_id,
			String publisher_id, String grade_level) {

		// grade_level is passed both as the first argument and as the grade level, and grade_id is
		// not sent. Units are keyed by unit_id, so a unit shared by several classes ends up as one
		// entry.
		UnitHandler unitHandler = SettingService.getUnitByGrade(grade_level,
				school_id, publisher_id, grade_level, MOBILENUM);
		if (unitHandler.getMessage().equals("1")) {
			List<Unit> list = unitHandler.getLstUnit();
			if (list != null && list.size() > 0) {
				for (Unit unit : list) {
					unitMap.put(unit.getUnit_id(), unit);
				}
			}
		}
	}

	/**
	 * Classes with a null or empty grade or school are skipped without a server call.
	 */
	private void getUnit(String grade_id, String school_id, String publisher_id) {
		if ((grade_id == null || school_id == null)
				|| "".equals(grade_id)
				|| "".equals(school_id)) {
			return;
		} else {
			UnitHandler unitHandler = SettingService.getUnitByGrade(grade_id,
					school_id, MOBILENUM);
			if (unitHandler.getMessage().equals("1")) {
				List<Unit> list = unitHandler.getLstUnit();
				if (list != null && list.size() > 0) {
					for (Unit unit : list) {
						unitMap.put(unit.getUnit_id(), unit);
					}
				}
			}
		}

	}

	/**
	 * 获取课本信息
	 */
	private void getSubject(String unit_id) {
		// relateMap maps unit_id to subject_id to whether that subject's sentences were stored.
		// The entry is created before the id check and before the server call, so a unit whose
		// subject query fails or returns nothing still gets an empty map.
		HashMap<String, Boolean> map = relateMap.get(unit_id);
		if (map == null) {
			map = new HashMap<String, Boolean>();
			relateMap.put(unit_id, map);
		}
		if (unit_id == null || "".equals(unit_id)) {
			return;
		} else {
			SubjectHandler subjectHandler = SettingService
					.getSubjectByUnit(unit_id, MOBILENUM);
			if (subjectHandler.getMessage().equals("1")) {
				List<Subject> list = subjectHandler.getLstSubject();
				if (list != null && list.size() > 0) {
					for (Subject subject : list) {
						String subject_id = subject.getSubject_id();
						// Each subject starts unmarked. getSentence sets it to true once its
						// sentences are stored.
						map.put(subject_id, false);
						subjectMap.put(subject_id, subject);
					}
				}
			}
		}

	}

	/**
	 * 获取课文
	 */
	private void getSentence(String subject_id, String unit_id) {
		if (subject_id == null || "".equals(subject_id)) {
			return;
		} else {
			SentenceHandler sentenceHandler = SettingService
					.getSentenceBySubject(subject_id);
			if (sentenceHandler.getMessage().equals("1")) {
				// Looks up the flags by the subject's own unit_id, which must match a key created
				// in getSubject.
				HashMap<String, Boolean> map = relateMap.get(unit_id);
				List<Sentence> list = sentenceHandler.getLstSentence();
				// 获取文章时间
				PreferencesUtils ps = PreferencesUtils.getnewInstance(context);
				// Each sentence overwrites "sentenceTime", so the preference ends up holding the
				// time of the last non-null sentence in the list.
				for (int i = 0; list != null && i < list.size(); i++) {
					Sentence s = list.get(i);
					if (s != null) {
						String time = s.getTime();
						ps.putPrvString("sentenceTime", time);
					}
				}
				// Replaces the stored sentences of this subject only when the server returned
				// some. An empty list leaves the old rows in place.
				if (list != null && list.size() > 0) {
					dbmgr.deleteSentence("subject_id=?",
							new String[] { subject_id });
					dbmgr.insertSentenceList(list);
				}
				// The subject is marked done even when the list was empty, as long as the server
				// answered "1".
				map.put(subject_id, true);
			} else {
				System.out.println("+++++++++++++++++" + subject_id);
			}
		}
	}

	/***
	 * 更新课文状态
	 */
	class UpdateTextRunnable implements Runnable {
		@Override
		public void run() {
			boolean isupdate = false;
			// An empty relateMap means there is nothing to report, and message 7 ends the chain as
			// an error.
			if (relateMap != null && relateMap.size() > 0) {
				Set<String> unit_idKey = relateMap.keySet();
				String unitIds = "";
				List<String> unitIdList = new ArrayList<String>();
				List<Unit> unitlst = new ArrayList<Unit>();
				for (String unit_id : unit_idKey) {
					HashMap<String, Boolean> statusMap = relateMap.get(unit_id);
					int tempL = 0;
					int mapL = 0;
					if (statusMap != null) {
						Set<String> subjectKey = statusMap.keySet();
						mapL = subjectKey.size();
						String subjectIds = "";
						List<String> subjectIdList = new ArrayList<String>();
						List<Subject> subjectlst = new ArrayList<Subject>();
						for (String subject_id : subjectKey) {
							// Only subjects whose sentences were stored are reported to the server
							// and rewritten locally.
							if (statusMap.get(subject_id)) {
								subjectIds += subject_id + ",";
								subjectIdList.add(subject_id);
								subjectlst.add(subjectMap.get(subject_id));
								tempL++;
							}
						}
						if (!"".equals(subjectIds)) {
							// Strips the trailing comma, so "s1,s2," becomes "s1,s2" for
							// updateSubjectStatus.
							subjectIds = subjectIds.substring(0,
									subjectIds.length() - 1);
							MessageHandler handler = SettingService
									.updateSubjectStatus(subjectIds, MOBILENUM);
							String result = handler.getMessage();
							// Local subject rows are replaced only after the server accepts the
							// status update.
							if ("1".equals(result)) {
								dbmgr.deleteSubject("subject_id in("
										+ placeholders(subjectIdList.size()) + ")",
										subjectIdList.toArray(new String[subjectIdList.size()]));
								dbmgr.insertSubjectList(subjectlst);
							}
						}
					}
					// A unit is rewritten when every one of its subjects is marked. An empty map
					// gives 0 == 0, so a unit without subjects is rewritten too.
					if (tempL == mapL) {
						unitIds += unit_id + ",";
						unitIdList.add(unit_id);
						unitlst.add(unitMap.get(unit_id));
					}
				}
				// unitIds only tells whether any unit qualified. The delete itself binds
				// unitIdList through placeholders.
				if (!"".equals(unitIds)) {
					unitIds = unitIds.substring(0, unitIds.length() - 1);
					dbmgr.deleteUnit("unit_id in(" + placeholders(unitIdList.size()) + ")",
							unitIdList.toArray(new String[unitIdList.size()]));
					dbmgr.insertUnitList(unitlst);
					isupdate = true;
				}
				sendMessage(10, isupdate);
			} else {
				sendMessage(7, isupdate);
			}
		}
	}

	/***
	 * 文章更新
	 */
	class BookSentenceRunnable implements Runnable {
		@Override
		public void run() {
			// Progress is posted before each fetch, so the dialog shows which subject is being
			// downloaded and not how many have finished.
			if (subjectMap != null && subjectMap.size() > 0) {
				int i = 0;
				Collection<Subject> col = subjectMap.values();
				for (Subject subject : col) {
					i++;
					sendMessage(6, i);
					getSentence(subject.getSubject_id(), subject.getUnit_id());
				}
			}
			// Always continues to stage 5, even when there were no subjects.
			sendMessage(5, true);
		}
	}

	/**
	 * 获取课本信息
	 * 
	 */
	class BookSubjectRunnable implements Runnable {
		@Override
		public void run() {
			// Each unit gets its relateMap entry in getSubject, so stage 5 sees every unit fetched
			// here.
			if (unitMap != null && unitMap.size() > 0) {
				Set<String> keySet = unitMap.keySet();
				if (keySet != null && keySet.size() > 0) {
					for (String key : keySet) {
						getSubject(key);
					}
				}
			}
			sendMessage(4, true);
		}
	}

	/**
	 * 更新教材信息
	 * 
	 */
	class BookUnitRunnable implements Runnable {
		@Override
		public void run() {
			if (classlist != null && classlist.size() > 0) {
				for (GradeClass gradeClass : classlist) {
					String grade_id = gradeClass.getClass_grade();
					String school_id = gradeClass.getSchool_id();
					String publisher_id = gradeClass.getPublisher_id();
					String grade_level = gradeClass.getGrade_level();
					// The first overload receives an empty grade id, so publisher mode does not
					// depend on the class grade.
					if (isPublisher) {
						getUnit("", school_id, publisher_id, grade_level);
					} else {
						getUnit(grade_id, school_id, publisher_id);
					}

				}
			}
			// With no classes, no units are fetched and the chain still runs on to its end.
			sendMessage(3, true);
		}
	}

	/**
	 * The number already stored in the database wins. Otherwise it is fetched from the server, and
	 * a positive numeric reply is stored for next time.
	 */
	class MobileRunnable implements Runnable {
		@Override
		public void run() {
			String mobilenum = dbmgr.queryMobileNum();
			boolean status = true;
			if (mobilenum != null && !"".equals(mobilenum)) {
				MOBILENUM = mobilenum;
			} else {
				MessageHandler messageHandler = SettingService.getMobileNum();
				// The server's message is read as a number. Zero or less means no number was
				// assigned, and the chain stops at case 2.
				if (Long.valueOf(messageHandler.getMessage()) > 0) {
					MOBILENUM = messageHandler.getMessage();
					dbmgr.insertMobile(MOBILENUM);
				} else {
					status = false;
				}
			}
			sendMessage(2, status);
		}
	}
}
