package cn.teltaren.yzt.student.listenTest;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.yzt.AppTest;
import cn.teltaren.yzt.R;

/** The way into the listening screens, for their tests. */
public abstract class ListenTestCase extends AppTest {

	/** Opens the listening tab of the main tabs and brings up its screen. */
	protected ListenTestTabActivity listeningTab(Activity tabs) {
		click(tabs.findViewById(R.id.but_listentest));
		return (ListenTestTabActivity) tabScreen((TabActivity) tabs);
	}

	/** The grid's entry with this label. */
	protected static View entry(ListenTestTabActivity tab, String label) {
		return child(tab.findViewById(R.id.recyclerview), label);
	}

	/** From the listening tab's grid, the paper list with its papers loaded. */
	protected ListenTestListActivity paperList(Activity tabs) {
		click(entry(listeningTab(tabs), "模拟考试"));
		ListenTestListActivity list = (ListenTestListActivity) bring(nextIntent());
		waitFor("the papers", () -> rows(list).size() > 0);
		return list;
	}

	/** The texts of each row of the paper list. */
	protected static List<List<String>> rows(Activity list) {
		ViewGroup papers = (ViewGroup) list.findViewById(R.id.list_listentest);
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < papers.getChildCount(); i++) {
			rows.add(texts(papers.getChildAt(i)));
		}
		return rows;
	}

	/** The child of a list that shows this text (waits for it). */
	protected static View child(View list, String text) {
		ViewGroup group = (ViewGroup) list;
		View[] found = new View[1];
		waitFor(text, () -> {
			for (int i = 0; i < group.getChildCount(); i++) {
				if (texts(group.getChildAt(i)).contains(text)) {
					found[0] = group.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
