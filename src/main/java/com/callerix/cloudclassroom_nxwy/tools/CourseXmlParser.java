package com.callerix.cloudclassroom_nxwy.tools;

import android.content.Context;

import com.callerix.cloudclassroom_nxwy.bean.CourseMenu;
import com.callerix.cloudclassroom_nxwy.bean.CourseNav;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the two files of an unzipped SCO package for the study player.
 *
 * data.xml (chapter menu; pos is the start second in the video as H:M:S):
 * <pre>
 * &lt;data&gt;
 *     &lt;menu title="第一章" pos="00:00:00"&gt;
 *         &lt;child title="第一节" pos="00:00:00"/&gt;
 *         &lt;child title="第二节" pos="00:05:30"/&gt;
 *     &lt;/menu&gt;
 *     &lt;menu title="第二章" pos="00:12:00"/&gt;
 * &lt;/data&gt;
 * </pre>
 *
 * course.xml (navigation tabs; the item with action "play" names the slide PDF, another item lists
 * its documents, an item whose src is "exit" is dropped by the player):
 * <pre>
 * &lt;course&gt;
 *     &lt;nav name="课程学习" action="play" src="1.pdf"/&gt;
 *     &lt;nav name="课程资料" action="doc" src=""&gt;&lt;doc title="讲义" src="2.pdf"/&gt;&lt;/nav&gt;
 *     &lt;nav name="退出" action="exit" src="exit"/&gt;
 * &lt;/course&gt;
 * </pre>
 *
 * A missing or malformed file gives an empty list. The beans have no setters, so each one is
 * filled from a JsonObject by Gson.
 */
public class CourseXmlParser extends ParseUtil {

    private Gson gson = new Gson();

    public CourseXmlParser(Context context) {
        super(context);
    }

    /**
     * The menu elements in document order, each with its child elements.
     */
    public List<CourseMenu> parseMenu(String path) {
        List<CourseMenu> list = new ArrayList<CourseMenu>();
        NodeList menus = xParser(path, "menu");
        if (menus == null) {
            return list;
        }
        for (int i = 0; i < menus.getLength(); i++) {
            Element menu = (Element) menus.item(i);
            JsonObject item = new JsonObject();
            item.addProperty("title", menu.getAttribute("title"));
            item.addProperty("pos", menu.getAttribute("pos"));
            JsonArray children = new JsonArray();
            NodeList childs = menu.getElementsByTagName("child");
            for (int j = 0; j < childs.getLength(); j++) {
                Element child = (Element) childs.item(j);
                JsonObject childItem = new JsonObject();
                childItem.addProperty("title", child.getAttribute("title"));
                childItem.addProperty("pos", child.getAttribute("pos"));
                children.add(childItem);
            }
            item.add("menu", children);
            list.add(gson.fromJson(item, CourseMenu.class));
        }
        return list;
    }

    /**
     * The pos of every entry of data.xml in document order: each menu followed by its children.
     */
    public List<String> parseData(String path) {
        List<String> list = new ArrayList<String>();
        NodeList menus = xParser(path, "menu");
        if (menus == null) {
            return list;
        }
        for (int i = 0; i < menus.getLength(); i++) {
            Element menu = (Element) menus.item(i);
            list.add(menu.getAttribute("pos"));
            NodeList childs = menu.getElementsByTagName("child");
            for (int j = 0; j < childs.getLength(); j++) {
                list.add(((Element) childs.item(j)).getAttribute("pos"));
            }
        }
        return list;
    }

    /**
     * The nav elements of course.xml in document order. A missing attribute reads as "".
     */
    public List<CourseNav> parseNav(String path) {
        List<CourseNav> list = new ArrayList<CourseNav>();
        NodeList navs = xParser(path, "nav");
        if (navs == null) {
            return list;
        }
        for (int i = 0; i < navs.getLength(); i++) {
            Element nav = (Element) navs.item(i);
            JsonObject item = new JsonObject();
            item.addProperty("name", nav.getAttribute("name"));
            item.addProperty("action", nav.getAttribute("action"));
            item.addProperty("src", nav.getAttribute("src"));
            JsonArray children = new JsonArray();
            NodeList docs = nav.getElementsByTagName("doc");
            for (int j = 0; j < docs.getLength(); j++) {
                JsonObject child = new JsonObject();
                child.addProperty("title", ((Element) docs.item(j)).getAttribute("title"));
                child.addProperty("src", ((Element) docs.item(j)).getAttribute("src"));
                children.add(child);
            }
            item.add("children", children);
            list.add(gson.fromJson(item, CourseNav.class));
        }
        return list;
    }
}
