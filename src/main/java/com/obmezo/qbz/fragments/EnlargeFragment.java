/*
 * Shows one image, given by a URL passed at creation, in a zoomable view that makes up the
 * fragment's whole layout. newInstance stores the URL in the argument bundle, and onCreateView
 * reads it back, builds the view and hands loading to the shared image loader with fixed
 * placeholder and caching options. A listener fades each image in the first time a URL loads, and
 * the resume and pause hooks mark the start and end of a page visit for statistics.
 */
package com.obmezo.qbz.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.R;
import com.obmezo.qbz.myview.ZoomableImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 显示图片的fragment
 */
public class EnlargeFragment extends Fragment {
    /**
     * One options set shared by every load here: the stub shows while loading, and the place icon
     * shows for an empty URI or a failed load or decode.
     */
    private DisplayImageOptions option = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_stub) // 设置图片下载期间显示的图片
            .showImageForEmptyUri(R.drawable.place_icon) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.place_icon) // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .build();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    // 显示第一张图片的监听
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * @return 参数化新的实例Fragment EnlargeFragment
     */
    public static EnlargeFragment newInstance(String url) {
        // Passing the URL through arguments rather than a constructor lets it survive when the
        // framework recreates the fragment with its no-argument constructor.
        EnlargeFragment fragment = new EnlargeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ZoomableImageView img = new ZoomableImageView(getActivity());
        // Requires creation through newInstance; otherwise getArguments() returns null and this
        // line throws.
        String url = getArguments().getString("url");
        imageLoader.displayImage(url, img, option, animateFirstListener);
        img.setTag(url);
        return img;
    }


    /**
     * 实现淡入淡出的ImageLoader监听器
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener { // 处理图片加载事件监听器

        /**
         * Static, so every fragment instance shares it: a URL fades in only on its first load in
         * the process, not once per page.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>()); // 保证线程安全

        @Override
        // 在图片加载完毕后显示这张图片, 添加图片淡入动画
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // A null bitmap skips both the fade and the record.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // 是否第一次显示
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // 图片淡入效果
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri); // 将图片的URL放入到displayedImages中
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), "");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page visit that onResume opened, so the two calls stay paired.
        StatService.onPageEnd(getActivity(), "");
    }
}
