/*
 * Builds a ScoreBean from an XML reply using attributes only, as SAX calls the handler's callbacks
 * in document order. A result element creates the main bean, a list element starts a fresh list,
 * and each item element builds one entry bean that is added to the list when the item closes.
 * Closing the list attaches it to the main bean, and getScoreBean and getMessage read the results
 * after parsing.
 */
package cn.teltaren.yzt.homework;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 获取成绩数据解析
 *
 */
public class ScoreSaxHandler extends DefaultHandler {
    /**
     * Main bean, replaced by each result element, so the last result in the document wins.
     */
    private ScoreBean mScoreBean;
    /**
     * Collects item beans between list start and end; a new list start drops earlier entries.
     */
    private List<ScoreBean> mScoreBeanList;
    /**
     * Item bean being built, added to the list in endElement.
     */
    private ScoreBean mScoreListBean;
    /**
     * Starts empty, but a result without a message attribute sets it to null, since getValue
     * returns null for absent attributes.
     */
    private String mMessage = "";

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Matching uses localName, which SAX fills in when the parser is namespace aware.
        if ("result".equals(localName)) { //判断节点的名称
            mMessage = attributes.getValue("message");
            mScoreBean = new ScoreBean();
            if (attributes.getValue("id") != null) {
                mScoreBean.setId(attributes.getValue("id"));
            }
            // Checked after id, so scoreid wins when both exist: id="3" scoreid="7" leaves id 7.
            if (attributes.getValue("scoreid") != null) {
                mScoreBean.setId(attributes.getValue("scoreid"));
            }
            mScoreBean.setName(attributes.getValue("name"));
            if (attributes.getValue("date") != null) {
                mScoreBean.setDate(attributes.getValue("date"));
            }
            // Likewise scoredate overrides date when both are present.
            if (attributes.getValue("scoredate") != null) {
                mScoreBean.setDate(attributes.getValue("scoredate"));
            }
            mScoreBean.setScore(attributes.getValue("score"));
            mScoreBean.setLevel(attributes.getValue("level"));
            mScoreBean.setComment(attributes.getValue("comment"));
            mScoreBean.setWrongword(attributes.getValue("worngword"));
            mScoreBean.setMp3path(attributes.getValue("mp3path"));
            mScoreBean.setAvgscore(attributes.getValue("avgscore"));
            mScoreBean.setType(attributes.getValue("type"));
            mScoreBean.setSubmitorder(attributes.getValue("submitorder"));
            mScoreBean.setWordDicInfo(attributes.getValue("wrod_info"));
            mScoreBean.setSentenceDicInfo(attributes.getValue("sentence_info"));
            mScoreBean.setIsadd(attributes.getValue("isadd"));
            mScoreBean.setHomework(attributes.getValue("homework"));
        } else if ("list".equals(localName)) {
            mScoreBeanList = new ArrayList<ScoreBean>();
        } else if ("item".equals(localName)) {
            mScoreListBean = new ScoreBean();
            mScoreListBean.setId(attributes.getValue("id"));
            mScoreListBean.setDate(attributes.getValue("scoredate"));
            mScoreListBean.setScore(attributes.getValue("score"));
            mScoreListBean.setLevel(attributes.getValue("level"));
            mScoreListBean.setName(attributes.getValue("name"));
            mScoreListBean.setPicpath(attributes.getValue("picpath"));
            mScoreListBean.setMp3path(attributes.getValue("mp3path"));
            mScoreListBean.setHomework(attributes.getValue("homework"));
            // A missing submittype defaults to "0".
            if (attributes.getValue("submittype") != null) {
                mScoreListBean.setSubmittype(attributes.getValue("submittype"));
            } else {
                mScoreListBean.setSubmittype("0");
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // A list element must have opened first, or mScoreBeanList is still null.
        if ("item".equals(localName)) {
            mScoreBeanList.add(mScoreListBean);
        } else if ("list".equals(localName)) {
            // A result element must have started before the list closes, since the list goes onto
            // that bean.
            mScoreBean.setScoreList(mScoreBeanList);
        }
    }

    /**
     * Text content is ignored; every value comes from attributes.
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
    }

    public ScoreBean getScoreBean() {
        return mScoreBean;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }
}
