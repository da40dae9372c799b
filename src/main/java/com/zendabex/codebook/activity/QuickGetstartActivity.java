/*
 * Shows a swipeable quick-start guide of image pages in a ViewPager. The language string from
 * PublicUtils.getChinese selects the image set: "zh-Hans" gives four simplified-Chinese images,
 * "zh-Hant" gives four traditional-Chinese images, and anything else, including an empty value,
 * gives no pages. prepareData builds one ImageView per image before the adapter is attached. The
 * adapter adds and removes those same views as pages. The page-change callbacks are empty.
 */
package com.zendabex.codebook.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendabex.codebook.R;
import com.zendabex.codebook.base.BaseActivity;
import com.zendabex.codebook.utils.PublicUtils;

import java.util.ArrayList;
import java.util.List;

public class QuickGetstartActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {


    /**
     * Filled once by prepareData before the adapter exists; the adapter looks pages up here by
     * position.
     */
    private List<ImageView> imageViewList;
    private Context mContext;

    private static final String TAG = QuickGetstartActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_getstart);
        mContext = this;
        initView();
    }


    private void initView() {
        RelativeLayout rl_bg = findViewById(R.id.rl_bg);
        rl_bg.setBackgroundResource(PublicUtils.getInterfaceBg(mContext));

        //返回
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.quick_get_start);


        //获取ViewPager
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        //准备数据：轮播图片
        prepareData();

        // prepareData has to run before this line, because instantiateItem and destroyItem read
        // imageViewList.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter();

        viewPager.setAdapter(viewPagerAdapter);
        //监听页面改变
        viewPager.setOnPageChangeListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            //返回
            case R.id.rl_back:
                finish();
                break;
        }
    }


    private void prepareData() {

        imageViewList = new ArrayList<>();
        int[] imageResIDs = getImageResIDs();

        for (int imageResID : imageResIDs) {

            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(imageResID);
            imageViewList.add(imageView);

        }

    }


    /**
     * 适配器
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            //返回可划动的数量
            int[] imageResIDs = getImageResIDs();
            // Recomputes the same set prepareData used, so the count is 4 for either Chinese
            // variant and 0 otherwise. With 0 the pager never asks for a page.
            return imageResIDs.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            //返回View对象是否相同
            return view == object;
        }


        /**
         * @param container ViewPager
         * @param position  页面的位置
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            // With the count equal to the list size the modulo keeps the position unchanged; for
            // example, 2 % 4 = 2.
            container.removeView(imageViewList.get(position % imageViewList.size()));


        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {


            container.addView(imageViewList.get(position % imageViewList.size()));

            // The view itself is returned as the page key, matching the identity test in
            // isViewFromObject.
            return imageViewList.get(position % imageViewList.size());
        }
    }


    //ViewPager.OnPageChangeListener

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Selecting a page triggers no action; the listener exists only to satisfy the interface.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    //得到图片集合
    private int[] getImageResIDs() {
        // Any value other than "zh-Hans" or "zh-Hant", as well as an empty one, falls through to
        // the empty array below.
        String chinese = PublicUtils.getChinese(mContext);
        Log.e(TAG, "-chinese-----------" + chinese);


        if (!PublicUtils.isEmpty(chinese)) {

            //判断简繁体
            if ("zh-Hans".equals(chinese)) {
                //简体中文
                return new int[]{R.mipmap.start_one, R.mipmap.start_two, R.mipmap.start_three, R.mipmap.start_four};

            } else if ("zh-Hant".equals(chinese)) {
                //繁体中文
                return new int[]{R.mipmap.start_one_ft, R.mipmap.start_two_ft, R.mipmap.start_three_ft, R.mipmap.start_four_ft};
            }

        }
        // An empty array leaves imageViewList empty and the guide shows no pages.
        return new int[]{};
    }


}
