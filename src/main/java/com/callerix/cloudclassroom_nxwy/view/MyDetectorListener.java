/*
 * Gesture listener that sorts each fling by where it started across the screen and by its dominant
 * axis, without acting on it. It also has a private helper that moves the music stream volume by a
 * fraction of its maximum. The AudioManager fetched in the constructor is used only by that
 * helper.
 */
package com.callerix.cloudclassroom_nxwy.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.PopupWindow;

public class MyDetectorListener extends GestureDetector.SimpleOnGestureListener  {
    private int verticalMinDistance;
    private int minVelocity;
    private int from;
    private PopupWindow view;
    private Activity ctx;
    private AudioManager mAudioManager;
    /** 当前声音 */
    private int mVolume;
    /** 最大声音 */
    private int mMaxVolume;

    public MyDetectorListener(Activity context ) {
        this.ctx = context;
        //获取系统音量
        mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
float oldX = e1.getX();
        Display display = ctx.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();

        // 各区域的滑动暂不做处理
        if ((oldX > 3.0*screenWidth/5) && Math.abs(velocityY) > Math.abs(velocityX)) {
        } else if ((oldX < 2.0*screenWidth/5) && Math.abs(velocityY) > Math.abs(velocityX)) {
        }else if(Math.abs(velocityX) > Math.abs(velocityY)){
        }else if((Math.abs(velocityX) < Math.abs(velocityY))){
        }
        // Returning false tells GestureDetector that the fling was not consumed.
        return false;
    }

    /**
     * 声音改变
     *
     * @param percent
     */
    private void onVolumeSlide(float percent) {
        // A value of -1 marks the current volume as unread, so the stream volume is read once and
        // then reused as the base.
        if (mVolume == -1) {
            // 获取当前设备音量
            mVolume = mAudioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0)
                mVolume = 0;
        }
        // 有效音量区间
        int index = (int) (percent * mMaxVolume) + mVolume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }
        // 调节音量
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }
}
