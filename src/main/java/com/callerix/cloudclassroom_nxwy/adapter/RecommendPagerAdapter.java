/*
 * Drives a banner carousel in a ViewPager. getCount reports Integer.MAX_VALUE, and each position
 * maps onto the banner list by position modulo the banner count, so swiping wraps around the
 * banners without reaching an end. Each page is an image as wide as the screen and half as tall,
 * loaded by xUtils BitmapUtils. A tap opens a screen chosen by the banner's type: 1 a course
 * detail, 2 a course list for a subject, 3 a web page. The banner count is read once at
 * construction.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callerix.cloudclassroom_nxwy.MyApplication;
import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.RecommendBig;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.callerix.cloudclassroom_nxwy.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_nxwy.ui.CourseListActivity;
import com.callerix.cloudclassroom_nxwy.ui.LocalWebActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class RecommendPagerAdapter extends PagerAdapter {
    private Activity activity;
    private List<RecommendBig> banners;
    private BitmapUtils imageLoader;
    private int bannerCount;

    public RecommendPagerAdapter(Activity activity, List<RecommendBig> banners) {
        this.activity = activity;
        this.banners = banners;
        // Cached for the modulo in instantiateItem; with five banners, position 12 shows banner 12
        // % 5 = 2.
        bannerCount=banners.size();
        imageLoader= BitmapHelper.getBitmapUtils(activity);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view=LayoutInflater.from(activity).inflate(R.layout.recommend_hotinfo_item,null);
        ImageView imageView= (ImageView) view.findViewById(R.id.iv_hotinfo);
        int screenWidth= MyApplication.getScreenWidth();
        // On a screen 1080 pixels wide this gives a 1080 by 540 image.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth / 2));

        final RecommendBig banner=banners.get(position% bannerCount);
        String imgUrl= "https://learning.example/tm"+banner.getLogo2_phone();
        // The placeholders are configured on the shared loader before each display call.
        imageLoader.configDefaultLoadFailedImage(R.drawable.hotcourse_iphone);
        imageLoader.configDefaultLoadingImage(R.drawable.hotcourse_iphone);
        imageLoader.display(imageView,imgUrl);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(banner.getType()==1){
                    banner.getCategory();
                    Intent intent = new Intent(activity, CourseDetailOneActivity.class);
                    // For types 1 and 2 the param must hold a numeric id, or Integer.parseInt
                    // throws NumberFormatException inside the click handler.
                    intent.putExtra("course_id",Integer.parseInt(banner.getParam()));
                    activity.startActivity(intent);
                }else if(banner.getType()==2){
                    //跳转至列表界面
                    Intent intent=new Intent(activity, CourseListActivity.class);
                    intent.putExtra("type",8);
                    intent.putExtra("subject_id",Integer.parseInt(banner.getParam()));
                    intent.putExtra("name",banner.getCategory_name());
                    activity.startActivity(intent);
                }else if(banner.getType()==3){
                    Intent intent = new Intent(activity, LocalWebActivity.class);
                    intent.putExtra("name","推荐");
                    intent.putExtra("url",banner.getUrl());
                    activity.startActivity(intent);
                }
            }
        });



        // Inserts the page at index 0 of the container.
        container.addView(view,0);
        return view;
    }


    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public float getPageWidth(int position) {
        return 1;
    }

    @Override
    public void startUpdate(ViewGroup viewGroup) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no state for this adapter.
        return null;
    }
}
