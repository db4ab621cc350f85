/*
 * Shows a unit, subject and sentence tree as a flat list of checkable rows built from Unit data.
 * setData stores the units, and refrash turns them into the ordered elements list. It reuses any
 * node whose id was among the visible rows, so that node's expanded and selected flags carry over.
 * createElement then copies only the expanded nodes into items, which getCount and getView read. A
 * row click runs clearCheck to spread the new selection through the tree, then filters again and
 * redraws; setCheckList reads elements, so it has effect only after refrash has filled them.
 */
package cn.teltaren.yzt.teacher;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import cn.teltaren.yzt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TreeAdapter_back extends BaseAdapter {
    /**
     * Source units given to setData; refrashData reads them.
     */
    private ArrayList<Unit> elementList = null;
	
    /**
     * Visible rows: the expanded subset of elements in tree order, rebuilt by createElement.
     */
    private ArrayList<TreeElement> items = null;
    
    /**
     * Snapshot of the visible rows keyed by node id, taken by refrashElement so refrashData can
     * reuse those nodes.
     */
    private HashMap<String,TreeElement> tempitems = null;
    
    private Context context = null;
    
    /**
     * Every node in depth-first order (unit, its subjects, each subject's sentence nodes), whether
     * shown or not.
     */
    private ArrayList<TreeElement> elements = null;
    
    private LayoutInflater mInflater = null;
    
	private int checkedCount = 0;
	
    /**
     * The row's tag is its TreeElement, set in getView. The click flips that element's selection,
     * spreads it to children and parents, and refilters items because the spread can change which
     * nodes are expanded.
     */
    private View.OnClickListener itemOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			TreeElement temp = (TreeElement) v.getTag();
			boolean b = !temp.selected ;
			clearCheck(temp,b,true,true);
			
			createElement(elements);
			notifyDataSetChanged();
		}
	};
    
    public TreeAdapter_back(Context mcon) {
    	context = mcon;
    	elements = new ArrayList<TreeElement>();
    	items = new ArrayList<TreeElement>();
    	elementList = new ArrayList<Unit>();
		mInflater = LayoutInflater.from(context);
    }
    
	public int getCount() {
		return items.size();
	}
	
	public Object getItem(int arg0) {
		return (arg0<checkedCount? null : items.get(arg0));
	}

	public long getItemId(int arg0) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row is backed directly by its TreeElement, which also holds the row's views, so a
		// recycled convertView is rebound to the new element here.
		TreeElement holder = items.get(position);
    	if (convertView == null) 
    		convertView = mInflater.inflate(R.layout.textbutton_back, null);
    	
		holder.tv = (TextView) convertView.findViewById(R.id.tv);
		holder.checkedtext = (CheckedTextView) convertView.findViewById(R.id.checkText);
		
		int templevel = holder.getLevel();
		
		if (templevel == 1){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.darkblue));
			holder.tv.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.tv.setTextColor(context.getResources().getColor(R.color.gray));
		}
		// Indent and font size come from the level: level 2 gives 70 px left padding and text size
		// 14.
		holder.tv.setPadding(templevel*35, 0, 0, 0);
		holder.tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		holder.tv.setTextSize(16 - templevel); 
		holder.tv.setText(holder.getTitle());
		
		holder.checkedtext.setChecked(holder.selected);

		// The tag lets itemOnClick find which element was tapped.
		convertView.setTag(holder);
		convertView.setOnClickListener(itemOnClick);
		return convertView;
	}
	
	
	public void setData(ArrayList<Unit> list){
		elementList.clear();
		elementList.addAll(list);
	}
	
	/**
	 * Order matters: the snapshot must be taken from the old items before refrashData replaces
	 * elements, and createElement must run last to rebuild items from the new elements.
	 */
	public void refrash(){
		//重新加载树形结构数据 重新加载从服务器获取到的数据并创建树形结构
		refrashElement();
		refrashData();
		
		//创建树形数据
		createElement(elements);
	}
	
	/**
	 * 每次执行此方法前，将已有数据备份，以免丢失
	 */
	private void refrashElement(){
		// Only visible rows are saved, so a collapsed node is recreated with its default flags on
		// the next refresh.
		tempitems = new HashMap<String,TreeElement>();
		if(items !=null && items.size()>0){
			for(TreeElement item : items){
				tempitems.put(item.getId(), item);
			}
		}
	}
	
	/**
	 * 获取选中的项
	 */
	public ArrayList<TreeElement> getCheckedList(){
		// Scans only items, so selected nodes that are collapsed out of the visible list are not
		// returned.
		ArrayList<TreeElement> list = new ArrayList<TreeElement> ();
		for(TreeElement item : items){
			if(item.selected){
				list.add(item);
			}
		}
		return list;
	}
	
	/**
	 * 重新创建树形结构
	 * @param elements
	 */
	private void createElement(List<TreeElement> elements){
		// Keeps the order of elements, so children appear after their parent and hidden nodes
		// simply drop out.
		items.clear();
		int numelement;
		if (elements != null) {
			numelement = elements.size();
			for (int i = 0; i < numelement; i++) {
				TreeElement element = elements.get(i);
				if (element.expanded) {
					items.add(element);
				}
			}
		}
	}
	
	/**
	 * 改变选择状态
	 * @param element
	 * @param b
	 * @param fathered
	 * @param childed
	 */
	private void clearCheck(TreeElement element, boolean b, boolean fathered,
			boolean childed) {
		// b is the new state; fathered and childed limit the direction of the recursion, since
		// children are walked with fathered false and parents with childed false, so it never
		// turns back.
		element.selected = b;
		
		// Selecting or clearing a node applies the same state to its whole subtree.
		if (element.hasChild && childed) {
			List<TreeElement> temp = element.getChildren();
			for (TreeElement th : temp) {
				clearCheck(th, b, false, true);
			}
		}

		if (element.hasParent && fathered) {
			TreeElement father = element.getParent();
			// When clearing, the parent is cleared only if none of its children is still selected;
			// when selecting, the parent is always selected, and so on up the tree.
			if (!b) {
				// 只有当父节点下没有任何子节点被选中时，才取消父节点的选中
				boolean isat = false;
				List<TreeElement> temp = father.getChildren();
				for (TreeElement th : temp) {
					if (th.selected) {
						isat = true;
						break;
					}
				}
				if (!isat)
					clearCheck(father, b, true, false);
			} else
				clearCheck(father, b, true, false);
		}
		// For nodes above level 2, a selected node is made visible. A cleared node whose parent
		// ended up unselected hides and clears all its siblings; for example, clearing the last
		// selected sentence of a subject clears the subject and collapses every sentence under it.
		int level = element.getLevel();
		if (level>2){
			if (b){
				element.expanded = true;
			}else{
				if (!element.getParent().selected){
					List<TreeElement> temp = element.getParent().getChildren();
					for (TreeElement th : temp) {
						th.expanded = false;
						th.selected = false;
					}
				}
			}
		}
	}
	
	/**
	 * 重新加载树形结构数据
	 */
	private void refrashData(){
		// Nodes are taken from tempitems when their id was visible, otherwise created new, with
		// units and subjects expanded and sentence nodes collapsed.
		elements = new ArrayList<TreeElement>();
			
	        if (elementList != null && elementList.size()>0){
	        	for (Unit units : elementList){
	            	// The prefix keeps ids of different node kinds apart, so unit 5 and subject 5
	            	// map to different keys in tempitems.
	            	String unit_id = "unit"+units.getUnit_id();
	            	//建立单元元素,便于展开和收缩
	            	TreeElement unitElement =null;
	            	if(tempitems.get(unit_id) !=null){
	            		unitElement = tempitems.get(unit_id);
	            	}else{
	            		unitElement = new TreeElement(unit_id, units.getUnit_id(), 
                                "Unit " + units.getUnit_num()+" : "+units.getUnit_title());
	            		unitElement.expanded = true;
	            		unitElement.selected = false;
	            	}
	            	elements.add(unitElement);
	            	//建立科目元素,便于展开和收缩
	                List<Subject> subjectList=units.getList();
                	if (subjectList != null && subjectList.size() > 0){
                		for(Subject subject : subjectList){
                			String subject_id = "subject"+subject.getSubject_id();
                			//是否以单词课程
                			String courseType = subject.getSubject_course_type();
                			TreeElement subejctElement =null;
                			if(tempitems.get(subject_id) !=null){
                				subejctElement = tempitems.get(subject_id);
                			}else{
                				subejctElement = new TreeElement(subject_id,subject.getSubject_id(), subject.getSubject_title());
                				subejctElement.expanded = true;
                				subejctElement.selected = false;
        	            		// Course type "1" marks the subject as a word subject through
        	            		// isWord.
        	            		if("1".equals(courseType)){
        	            			subejctElement.isWord = true;
        	            		}else{
        	            			subejctElement.isWord = false;
        	            		}
                			}
                			unitElement.addChild(subejctElement);
                			elements.add(subejctElement);
                			
            				//建立句子，如果是单词课程，直接以对话内容显示
            				List<Sentence> lst = subject.getList();
            				if(lst !=null && !lst.isEmpty()){
            					// For course type "1" each sentence becomes its own child node;
            					// otherwise all sentences are merged into one child.
            					if("1".equals(subject.getSubject_course_type())){
            						for(Sentence sentence : lst){
            							String sentence_id = "sentence"+sentence.getId();
            							TreeElement sentenceElement =null;
                            			if(tempitems.get(sentence_id) !=null){
                            				sentenceElement = tempitems.get(sentence_id);
                            			}else{
                            				sentenceElement = new TreeElement(sentence_id,sentence.getId(),
                            						sentence.getConversation());
                            				sentenceElement.expanded = false;
                            				sentenceElement.selected = false;
                            			}
            							subejctElement.addChild(sentenceElement);
            		                	elements.add(sentenceElement);
            						}
            					}else{//非单词课程及N次课,加到科目的孩子节点
            						// One merged node per subject, keyed by subject id, so its
            						// value is the subject id rather than a sentence id.
            						String sentence_id = "subjectsentence"+subject.getSubject_id();
            						TreeElement sentenceElement =null;
                        			if(tempitems.get(sentence_id) !=null){
                        				sentenceElement = tempitems.get(sentence_id);
                        			}else{
                        				StringBuffer buffer = new StringBuffer();
                        				int len = 0;
                						// Lines are joined with newlines and prefixed by author
                						// and " : " when an author is set, e.g. author "A" with
                						// "hi" then no author with "bye" gives "A : hi\nbye".
                						for(Sentence sentence : lst){
                							if(len>=1){
                								buffer.append("\n");
                							}
                							String temp = sentence.getAuthor();
                							if(temp!=null && !"".equals(temp)){
                								temp = temp+" : ";
                						    }else{
                						    	temp = "";
                						    }
                							buffer.append(temp+sentence.getConversation());
                							len+=1;
                						}
                						sentenceElement = new TreeElement("subjectsentence"+subject.getSubject_id(),
                								subject.getSubject_id(),
                								buffer.toString());
                        				sentenceElement.expanded = false;
                        				sentenceElement.selected = false;
                        			}
                        			subejctElement.addChild(sentenceElement);
                        			elements.add(sentenceElement);
            					}
            				}
                		}
                	}
	            }
	        }
	}
	
	/**
	 * 设置单元和句子的选择状态
	 * 
	 * @param unit_ids
	 * @param subject_ids
	 * @param sentence_ids
	 * @return
	 */
    public int setCheckList(String unit_ids,String subject_ids,String sentence_ids){
    	// Walks all nodes, not only visible ones, so hidden matches are expanded and become
    	// visible.
    	List<TreeElement> tempitems = elements;
    	for (TreeElement th : tempitems){
    		String key = th.getId();
    		String value = th.getValue();
    		// The node kind comes from its id prefix, and each kind is checked against its own
    		// list. Lists must be wrapped in commas, so ",12,5," matches values 12 and 5 but not
    		// 2; merged sentence nodes are matched through subject_ids.
    		if((key.matches("unit\\d+") && unit_ids.indexOf(","+value+",") > -1)
    		    ||(key.matches("sentence\\d+") && sentence_ids.indexOf(","+value+",") > -1)
    		    ||((key.matches("subject\\d+") || key.matches("subjectsentence\\d+"))
    		         && subject_ids.indexOf(","+value+",") > -1)){
    			th.expanded = true;
    			th.selected = true;
		  }
    	}
    	//根据选中状态,重新创建树形数据
    	createElement(elements);
    	notifyDataSetChanged();
    	// Always returns 1.
    	return 1;
    }
}
