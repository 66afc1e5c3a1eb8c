/*
 * Reads an exam manifest XML file into a QuestionDatetimeBean. parseCourseManifestList calls
 * xParser twice on the same path, once to find the duration element and once to collect every
 * question element, so the file is opened and parsed from disk on each call. The text of the
 * duration's first datetime becomes a total number of seconds. Each question whose parent is an
 * exam element yields its title, its answer and the titles of its options. The Context passed to
 * the constructor is not kept.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import android.content.Context;

import com.callerix.cloudclassroom_nxwy.bean.QuestionDatetimeBean;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseUtil {


    public ParseUtil(Context context) {


    }

    /**
     * 解析xml文件
     *
     * @param path    文件路径
     * @param tagName 节点名称
     * @return 该名称的节点列表，解析失败时为null
     */
    public NodeList xParser(String path, String tagName) {
        // 创建DocumentBuilderFactory对象
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // 打开xml文件输入流
            FileInputStream fis = new FileInputStream(path);
            // 创建DocumentBuilder对象
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(fis);
            // getElementsByTagName on the root element matches only descendants, in document
            // order, and never the root itself, so a tag name equal to the root's own name finds
            // only nested elements.
            Element element = document.getDocumentElement();
            // 返回某名称的全部节点
            return element.getElementsByTagName(tagName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析考试时长和题目列表
     */
    public QuestionDatetimeBean parseCourseManifestList(String path) throws Exception {
        QuestionDatetimeBean bean = new QuestionDatetimeBean();
        // xParser returns null when the file can't be opened or parsed, so the next line then
        // throws NullPointerException out through the throws clause. A file with no duration
        // element gives a null item, and the call on it below fails the same way.
        NodeList duration = xParser(path, "duration");
        Node resourceNode = duration.item(0);
        NodeList datetimes = ((Element) resourceNode).getElementsByTagName("datetime");
        String datetime = datetimes.item(0).getTextContent();
        datetime = datetime.split("\\.")[0];
        String[] d = datetime.split(":");
        // Drops any fractional part, then weights hours, minutes and seconds: "01:30:15.5" becomes
        // "01:30:15", and 1*3600 + 30*60 + 15 = 5415 seconds. Fewer than three fields throws
        // ArrayIndexOutOfBoundsException, and non-digit fields throw NumberFormatException.
        bean.datetime = Integer.valueOf(d[0]) * 60 * 60 + Integer.valueOf(d[1]) * 60 + Integer.valueOf(d[2]);
        NodeList questions = xParser(path, "question");
        int length = questions.getLength();

        List<QuestionDatetimeBean.QuestionListBean> list = new ArrayList<>();

        for (int j = 0; j < length; j++) {
            QuestionDatetimeBean.QuestionListBean questionBean = new QuestionDatetimeBean.QuestionListBean();
            //得到某个节点
            Element sub = (Element) questions.item(j);
            //判断父节点
            if (sub.getParentNode().getNodeName().equals("exam")) {
                String title = sub.getAttribute("title");
                String answer = sub.getAttribute("answer");
                questionBean.QuestionTitle = title;
                questionBean.QuestionResult = answer;
                //取得子节点列表
                NodeList optionItems = sub.getChildNodes();
                List<QuestionDatetimeBean.OptionListBean> listOption = new ArrayList<>();
                //循环节点列表，取得所有子节点
                for (int i = 0; i < optionItems.getLength(); i++) {
                    QuestionDatetimeBean.OptionListBean optionBean = new QuestionDatetimeBean.OptionListBean();
                    Node optionItem = optionItems.item(i);
                    //取得该节点的Element类型
                    if (optionItem.getNodeType() == Node.ELEMENT_NODE) {
                        Element titleItem = (Element) optionItem;
                        //取得该节点title属性的文本内容
                        String optionTitle = titleItem.getAttribute("title");
                        optionBean.option = optionTitle;
                        listOption.add(optionBean);
                    }
                }
                questionBean.OptionListBean = listOption;
            }
            list.add(questionBean);
        }
        bean.QuestionListBean = list;
        return bean;
    }

}
