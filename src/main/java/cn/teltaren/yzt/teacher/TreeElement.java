/*
 * Builds the assignment tree in memory. Each node keeps its ids and title, its parent and
 * children, and the views of the row that shows it. addChild links the nodes in both directions
 * and sets the child's level from the parent's, so the levels depend on the order in which nodes
 * are attached.
 */
package cn.teltaren.yzt.teacher;

import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 布置作业树的节点：单元（1级）、主题（2级）、句子（3级）。id 带级别前缀，value 为单元、主题或句子的ID。
 */
public class TreeElement {
	private String id;
	private String value;
	private String title;
	private int level = 1;
	private TreeElement parent;
	private List<TreeElement> children = new ArrayList<TreeElement>();
	public boolean expanded;
	public boolean selected;
	public boolean hasChild;
	public boolean hasParent;
	public boolean isWord;
	public TextView tv;
	public CheckedTextView checkedtext;

	public TreeElement(String id, String value, String title) {
		this.id = id;
		this.value = value;
		this.title = title;
	}

	/** 挂到本节点下，级别为本节点的下一级；已挂上的不重复 */
	public void addChild(TreeElement child) {
		if (!children.contains(child)) {
			children.add(child);
		}
		child.parent = this;
		// The level is copied only at the moment of linking. For example, a sentence added to a
		// level-2 subject gets level 3, so attach parents before their children to keep the
		// numbers right.
		child.level = level + 1;
		child.hasParent = true;
		hasChild = true;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public String getTitle() {
		return title;
	}

	public int getLevel() {
		return level;
	}

	public TreeElement getParent() {
		return parent;
	}

	public List<TreeElement> getChildren() {
		return children;
	}
}
