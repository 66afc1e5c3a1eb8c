/*
 * Integer codes for the states of a download: none, waiting, initialising, downloading, paused,
 * complete, and waiting to pause.
 */
package com.callerix.cloudclassroom_nxwy;

public class DownloadStatus {

    /****
     * 无下载
     ****/
    public static final int NO_DOWNLOAD = 0x00;

    /*****
     * 等待下载
     ****/
    public static final int WAIT = 0x01;

    /*****
     * 初始化
     ****/
    public static final int INIT = 0x02;

    /*****
     * 正在下载
     ****/
    public static final int DOWNLOADING = 0x03;

    /*****
     * 已暂停
     ****/
    public static final int PAUSE = 0x04;

    /*****
     * 下载完成
     ****/
    public static final int DOWNLOAD_COMPLETE = 0x05;

    /*****
     * 等待暂停
     ****/
    public static final int WAIT_PAUSE = 0x06;

    /**
     * This is a separate state from WAIT_PAUSE (0x06) even though the name is reversed, so the two
     * must never be treated as one.
     */
    public static final int PAUSE_WAIT = 0x07;

}
