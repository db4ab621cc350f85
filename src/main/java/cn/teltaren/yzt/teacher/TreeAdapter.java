/*
 * A list adapter that shows a checkable three-level tree built from Unit data: unit rows, their
 * subject rows, and sentence rows beneath each subject. setData stores the units, and refrash then
 * rebuilds the tree. refrash first indexes the current nodes by id, then rebuilds the flat
 * elements list and reuses any node whose id already exists, so selected and expanded flags
 * survive a rebuild. items is the subset the list actually displays: every node normally, or only
 * expanded level-1 and level-2 nodes when isPracetise is set. Row clicks and setCheckList change
 * the selection, then rebuild items and notify the list view.
 */
package cn.teltaren.yzt.teacher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.yzt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择作业model的Adapter
 */
public class TreeAdapter extends BaseAdapter {
	/**
	 * The raw units given to setData. Only refrashData reads them.
	 */
	private ArrayList<Unit> elementList = null;
	private ArrayList<TreeElement> items = null;
	/**
	 * Snapshot of the previous nodes, keyed by ids such as "unit12" or "sentence7". It is created
	 * by refrashElement and read by refrashData, so refrashData depends on refrashElement having
	 * run first.
	 */
	private HashMap<String, TreeElement> tempitems=null;
	private Context context = null;
	/**
	 * The whole tree flattened in order: a parent comes first, followed by its children. Rows in
	 * items are drawn from this list.
	 */
	private ArrayList<TreeElement> elements = null;
	private LayoutInflater mInflater = null;
	private int checkedCount = 0; 
	/**
	 * When true, unit rows get no checkbox and no click handling, and checking a lower row first
	 * clears every other level-2 and level-3 row.
	 */
	public boolean isSingle = false;//是否选中一个
	/**
	 * Practice mode shows a label on unit rows and keeps level-3 rows out of items.
	 */
	public boolean isPracetise = false;
	/**
	 * The layout resource inflated for every row. It must contain the ids looked up in getView;
	 * layoutsub and layoutlabel are the views allowed to be missing.
	 */
	private int layoutPage;
	
	public TreeAdapter(Context context,int layout) {
		this.context = context;
		elements = new ArrayList<TreeElement>();
		items = new ArrayList<TreeElement>();
		elementList = new ArrayList<Unit>();
		mInflater = LayoutInflater.from(context);
		this.layoutPage = layout;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return (position < this.checkedCount) ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row views are recycled, so every branch sets the visibility of each section again. The
		// TreeElement's checkedtext and tv are also rebound to this row's widgets, so later checks
		// act on the view currently showing the element.
		TreeElement holder = items.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(this.layoutPage, null);
		}
		final CheckedTextView unit;
		final CheckedTextView sub;
		final TextView tvsub;
		final TextView tvunit;
		final TextView tvsub3;
		final RelativeLayout layoutcenterunit;
		final RelativeLayout layoutcentersub;
		final RelativeLayout layoutsubLv3;
		final RelativeLayout layoutlabel;
		final ImageView line;
		final ImageView line1;
		unit = (CheckedTextView) convertView.findViewById(R.id.checkText1);
		sub = (CheckedTextView) convertView.findViewById(R.id.checkText);
	    tvsub = (TextView) convertView.findViewById(R.id.tv);
	    tvunit = (TextView) convertView.findViewById(R.id.tv1);
		tvsub3 = (TextView) convertView.findViewById(R.id.tv3);
		layoutcenterunit = (RelativeLayout) convertView.findViewById(R.id.layoutcenter1);
		layoutcentersub = (RelativeLayout) convertView.findViewById(R.id.layoutcenter);
		layoutsubLv3 = (RelativeLayout) convertView.findViewById(R.id.layoutsub);
		layoutlabel = (RelativeLayout) convertView.findViewById(R.id.layoutlabel);
		line = (ImageView) convertView.findViewById(R.id.line);
		line1 = (ImageView) convertView.findViewById(R.id.line1);
		
		holder.checkedtext = (CheckedTextView) convertView.findViewById(R.id.checkText);
	    convertView.setVisibility(View.VISIBLE);
		int level = holder.getLevel();
		if(layoutlabel != null){
			layoutlabel.setVisibility(View.GONE);
		}
		
		// A level-1 row shows the unit section with the upper divider line. In single mode its
		// checkbox is hidden and the row can't be clicked.
		if (level == 1) {
			if(this.isSingle){
				unit.setFocusable(false);
				unit.setVisibility(View.GONE);
				unit.setClickable(false);
				convertView.setFocusable(false);
                convertView.setClickable(false);
			}
			if(this.isPracetise){
				layoutlabel.setVisibility(View.VISIBLE);
			}
			holder.checkedtext = unit;
			holder.tv = tvunit;
			layoutcenterunit.setVisibility(View.VISIBLE);
			layoutcentersub.setVisibility(View.GONE);
			line.setVisibility(View.VISIBLE);
			line1.setVisibility(View.GONE);
        	if(layoutsubLv3 != null){
        		layoutsubLv3.setVisibility(View.GONE);
        	}
		} else if (level == 2){
			layoutcenterunit.setVisibility(View.GONE);
			layoutcentersub.setVisibility(View.VISIBLE);
        	if(layoutsubLv3 != null){
        		layoutsubLv3.setVisibility(View.GONE);
        	}
        	holder.tv = tvunit;
        	line.setVisibility(View.GONE);
        	line1.setVisibility(View.VISIBLE);
			holder.checkedtext = sub;
			holder.tv = tvsub;
        } else if(!this.isPracetise){//非练习模式的情况
        	if(layoutsubLv3 != null) {
	        	boolean expanded = holder.expanded;
	        	layoutcentersub.setVisibility(View.GONE);
	        	layoutcenterunit.setVisibility(View.GONE);
	        	line.setVisibility(View.GONE);
	        	line1.setVisibility(View.GONE);
	        	if(expanded){
	        		layoutsubLv3.setVisibility(View.VISIBLE);
	        	}else{
	        		layoutsubLv3.setVisibility(View.GONE);
	        	}
	        	holder.checkedtext = unit;
	        	holder.tv = tvsub3;
        	}
        }
		
		holder.tv.setText(holder.getTitle());
		holder.checkedtext.setChecked(holder.selected);
		// The element is stored as the tag so the click listener can find the node behind the
		// tapped row.
		convertView.setTag(holder);
		// The condition reduces to "not (single mode and a unit row)". onClick tests the same rule
		// again.
		if((this.isSingle && (level != 1)) || (!this.isSingle)){
			convertView.setOnClickListener(itemOnClick);
		}
		return convertView;
	}
	
	//Item的点击事件，主要是点击选中作业
	private View.OnClickListener itemOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TreeElement obj = (TreeElement)v.getTag();
			if(!(isSingle && obj.getLevel() == 1)){
				//如果选中一个
				if(isSingle && obj.getLevel() > 1){
					// In single mode, clearing all level-2 and level-3 rows before toggling leaves
					// at most the tapped row's branch selected.
					for(int i=0; i<items.size(); i++){
						TreeElement obj2 = items.get(i);
						if(obj2.getLevel() > 1){
							clearCheck(obj2, false,true, true);
						}						
					}
				}
				// The new state is the opposite of the current one, so each tap toggles the row.
				boolean checked = false;
				if(!obj.selected){
					checked = true;
				}
				clearCheck(obj, checked, true, true);
				obj.getLevel();
				// items is rebuilt because clearCheck can change expanded flags, and in practice
				// mode those flags decide which rows are visible.
				createElement(elements);
				notifyDataSetChanged();
			}			
		}
	};
	
	/**
	 * Only stores a copy of the list. The tree is not rebuilt until refrash is called.
	 */
	public void setData(ArrayList<Unit> list){
		elementList.clear();
		elementList.addAll(list);
	}
	
	public void refrash(){
		// Snapshots must be taken before refrashData replaces elements. Otherwise existing
		// selections would be lost.
		refrashElement();
		refrashData();
		createElement(elements);
	}
	
	private void refrashElement(){
		tempitems = new HashMap<String, TreeElement>();
		if(elements != null && elements.size() >0){
			//save current items
			for(TreeElement r :elements){
				tempitems.put(r.getId(), r);
			}			
		}
	}
	
	public ArrayList<TreeElement> getCheckedList(){
		ArrayList<TreeElement> list = new ArrayList<TreeElement>();
		// Reads items rather than elements, so in practice mode selected level-3 nodes are not
		// returned.
		for(TreeElement obj : items){
			if(obj.selected){
				list.add(obj);
			}
		}
		return list;
	}

	/**
	 * build element list
	 * @param elements
	 */
	private void createElement(List<TreeElement> elements){
		items.clear();
		if(elements != null){
			for(int i=0;i<elements.size();i++){
				TreeElement model = elements.get(i);
				// In practice mode only expanded nodes below level 3 are shown. New units and
				// subjects start expanded, so they show; sentence rows never do.
				if(isPracetise){
					if(model.expanded&&model.getLevel()<3){
						items.add(model);
					}
				}else{
					items.add(model);
				}
			}
		}
	}
	
	/**
	 * 勾选作业
	 * @param in_element 作业
	 * @param in_checked 是否勾选
	 * @param in_updateFather 是否更新父级节点
	 * @param in_updateChild 是否更新子级节点
	 */
	private void clearCheck(TreeElement in_element,boolean in_checked, boolean in_updateFather, boolean in_updateChild){
		// The new state goes down to every descendant with updateFather false, so the recursion
		// never climbs back up from a child.
		in_element.selected = in_checked;
		if(in_element.hasChild && in_updateChild){
			List<TreeElement> child = in_element.getChildren();
			for(TreeElement tmp:child){
				clearCheck(tmp, in_checked, false, true);
			}
		}
		// When checking, the parent is always selected, and so on up the tree. When unchecking,
		// the parent is cleared only if none of its children is still selected; this element
		// already counts as cleared. For example, with unit U and subjects A and B both selected,
		// unchecking A leaves U selected, and then unchecking B clears U. The parent call passes
		// updateChild false so the siblings keep their state.
		if(in_element.hasParent && in_updateFather){
			TreeElement parent = in_element.getParent();
			if(!in_checked){
				List<TreeElement> brother = parent.getChildren();
				boolean allNotHighLight = true;
				for(TreeElement check:brother){
					if(check.selected){
						allNotHighLight = false;
						break;
					}
				}
				if(allNotHighLight){
					clearCheck(parent, in_checked, true, false);
				}
			}else{
				clearCheck(parent, in_checked, true, false);
			}
			
		}
		// Checking a sentence row expands it. Unchecking one, once its parent has ended up
		// unselected, collapses and deselects every sibling. For example, subject S with sentences
		// x and y: checking x selects S, and unchecking x while y is unchecked clears S and then
		// collapses both x and y.
		if(in_element.getLevel() > 2){
			if(in_checked){
				in_element.expanded = true;
			}else{
				if(!in_element.getParent().selected){
					List<TreeElement> list = in_element.getParent().getChildren();
					for(TreeElement el : list){
						el.expanded = false;
						el.selected = false;
					}
				}
			}
		}
	}
	/**
	 * 初始化布置作业树形结构数据
	 *
	 */
	private void refrashData(){
		elements = new ArrayList<TreeElement>();
		if(this.elementList == null || this.elementList.size() <= 0){
			return;
		}
		//获取所有单元
		for(Unit unit: this.elementList){
			// A type prefix keeps the same numeric id at different levels apart in tempitems. For
			// example, unit 3 becomes "unit3" and subject 3 becomes "subject3".
			String lv_1Id = "unit"+unit.getUnit_id();
			//根据Unit_id判断单元是否已存在
			TreeElement parent = null;
			if(tempitems.get(lv_1Id) != null){
				//如果该单元已存在，就获取之
				parent = tempitems.get(lv_1Id);
			}else{
				//单元不存在就实例化之
				parent = new TreeElement(lv_1Id,unit.getUnit_id(),"Unit "+unit.getUnit_num()+" : "+unit.getUnit_title());
				parent.expanded = true;
				parent.selected = false;
			}
			elements.add(parent);
			
			//获取单元下的主题
			List<Subject> list_Sub = unit.getList();
			if(list_Sub == null || list_Sub.size() <= 0){
				continue;
			}
			//获取所有主题
			for(Subject sub:list_Sub){
				String lv_2Id = "subject"+sub.getSubject_id();
				String type = sub.getSubject_course_type();
					TreeElement parent2 = null;
					//根据Subject_id判断主题是否存在
					if(tempitems.get(lv_2Id) != null){
						parent2 = tempitems.get(lv_2Id);
					}else{
						parent2 = new TreeElement(lv_2Id,sub.getSubject_id(),sub.getSubject_title());
						parent2.expanded = true;
						parent2.selected = false;
						// Course type "1" marks the subject as isWord, and each of its sentences
						// becomes its own level-3 row. Any other type gets a single combined row
						// instead.
						if("1".equals(type)){
							parent2.isWord = true;
						}else{
							parent2.isWord = false;
						}
					}
					parent.addChild(parent2);
					elements.add(parent2);
					
					List<Sentence> lst = sub.getList();
					if(lst == null||lst.isEmpty()){
					    continue;
					}
					if("1".equals(sub.getSubject_course_type())){
						//获取所有句子
						for(Sentence sen:lst){
								String lv_3Id = "sentence"+sen.getId();
								TreeElement parent3 = null;
								if(tempitems.get(lv_3Id) != null){
									parent3 = tempitems.get(lv_3Id);								
								}else{
									parent3 = new TreeElement(lv_3Id,sen.getId(),sen.getConversation());
									parent3.expanded = false;
									parent3.selected = false;
								}
								parent2.addChild(parent3);
								elements.add(parent3);
						}
					} else{
						// The combined row's id is "subjectsentence" plus the subject id, and its
						// value is the subject id. setCheckList therefore matches it against the
						// subject selections.
						String lv_3Id = "subjectsentence"+sub.getSubject_id();
						TreeElement parent3 = null;
						if(tempitems.get(lv_3Id) != null){
							parent3 = tempitems.get(lv_3Id);
						} else {
							StringBuffer sbAuthor = new StringBuffer();
							int length = 0;
							String author;
							// Sentences are joined with line breaks, and an "author : " prefix is
							// added only when the author is not empty. For example, (Tom, "Hi")
							// and (no author, "Hello") give "Tom : Hi\nHello".
							for(Sentence sen:lst){
								if(length >= 1){
									sbAuthor.append("\n");
								}
								author = sen.getAuthor();
								if(author == null || "".equals(author)){
									author = "";
								}
								else{
									author += " : ";
								}
								sbAuthor.append(author+sen.getConversation());
								length += 1;
							}
							parent3 = new TreeElement("subjectsentence"+sub.getSubject_id(),sub.getSubject_id(),sbAuthor.toString());
							parent3.expanded = false;
							parent3.selected = false;
						}
						parent2.addChild(parent3);
						elements.add(parent3);
					}				
			}			
		}	
	}
	
	/**
	 * 根据ID勾选作业
	 * @param in_unitSelected 单元ID 以“,”分隔，首尾带“,”
	 * @param in_subSelected 主题ID 以“,”分隔，首尾带“,”
	 * @param in_senSelected 句子ID 以“,”分隔，首尾带“,”
	 */
	public int setCheckList(String in_unitSelected,String in_subSelected,
			String in_senSelected){
		
		// Each list is expected to be wrapped in commas, such as ",3,17,". Searching for ",7,"
		// therefore can't match 17. Matching nodes are set selected and expanded directly, without
		// clearCheck, so their parents and children are left unchanged. The loop runs over
		// elements, not items, so rows that are not displayed can be checked as well.
		for(TreeElement tmpEl : this.elements){
			String lv = tmpEl.getId();
			String contentId = tmpEl.getValue();
			if((lv.matches("unit\\d+") && in_unitSelected.indexOf(","+contentId+",") > -1)||
					(lv.matches("sentence\\d+") && in_senSelected.indexOf(","+contentId+",") > -1)||
					(lv.matches("subject\\d+") || lv.matches("subjectsentence\\d+")) && in_subSelected.indexOf(","+contentId+",") > -1){
				
				tmpEl.expanded = true;
				tmpEl.selected = true;
			}
		}
		createElement(elements);
		notifyDataSetChanged();
		
		// The return value is 1 in every case.
		return 1;
	}
}
