/*
 * Integer codes for kinds of course content, from single videos and PDF courseware to web
 * courseware and new lessons; the values are distinct and skip 0x04.
 */
package com.callerix.cloudclassroom_nxwy;

public class CourseType {

    /*****
     * 单级视频
     *****/
    public static final int SINGLEVIDEO = 0x01;

    /****
     * pdf课件
     ****/
    public static final int PDFCOURSE = 0x02;

    /******
     * 单级视频分级视频
     *****/
    public static final int STUDYCOURSE = 0x03;

    /****
     * schole课件
     ****/
    public static final int WEBCOURSE = 0x05;

    /****
     * 单级视频分级视频 非学习任务模块
     ****/
    public static final int SINGLEANDSPLIT = 0x06;

    /****
     * 所有新课程,包括教案,同步辅导
     ****/
    public static final int NEW_LESSON = 0x07;
}
