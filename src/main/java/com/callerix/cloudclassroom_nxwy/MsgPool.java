/*
 * Distinct integer message codes: they run from 0x00 to 0x07, skip 0x08 and 0x09, then continue
 * from 0x0a to 0x0d.
 */
package com.callerix.cloudclassroom_nxwy;

/**
 * 定义一些常量值
 */
public class MsgPool {

    // 进度发生改变
    public static final int PROGRESS_CHANGED = 0x00;
    // 热点播报轮播滚动
    public static final int HOT_INFO_ROLL = 0x01;
    //隐藏控制界面
    public static final int HIDE_CONTROLLERVIEW = 0x02;
    //计时
    public static final int TIMING = 0x03;

    public static final int SINGLETIME = 0x04;

    public static final int HIDE_SINGLETIME = 0x05;

    //大小
    public static final int SHOW_SIZE = 0x06;

    public static final int ISFROMUSER = 0x07;

    public static final int HIDEN_PDF_PAGE = 0x0a;

    public static final int STUDY_PROGRESS = 0x0b;
    /**
     * The success and error results of the same XML update take adjacent codes, 0x0c and 0x0d.
     */
    public static final int UPDATE_XML_COMPLETE = 0x0c;
    public static final int UPDATE_XML_ERR = 0x0d;


}
