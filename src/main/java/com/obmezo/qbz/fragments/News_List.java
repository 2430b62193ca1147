/*
 * Shows one news category as a pull-to-refresh list with a carousel header and, for category "12",
 * a floating promo image. On view creation it renders any JSON cached for the category in
 * MyDataBase. Once the fragment is both created and visible, it fetches page 1 over HTTP if the
 * last stored network result is more than 120 seconds old. A network result replaces the rows, is
 * written back to the cache and stamps lastupdate, while load-more appends later pages. Newslist
 * is shared with ItemAdapter, and taps on rows or carousel entries open different activities
 * depending on each entry's norb and opentype fields.
 */
package com.obmezo.qbz.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obmezo.qbz.MyConstants;
import com.obmezo.qbz.R;
import com.obmezo.qbz.activitys.HdContentActivity;
import com.obmezo.qbz.activitys.NewsContentActivity;
import com.obmezo.qbz.activitys.OuturlActivity;
import com.obmezo.qbz.activitys.TujiActivity;
import com.obmezo.qbz.activitys.ZhuanTiActivity;
import com.obmezo.qbz.bean.JsonUtils_News;
import com.obmezo.qbz.bean.News_Model;
import com.obmezo.qbz.bean.News_Model.news;
import com.obmezo.qbz.myview.ImageCycleView;
import com.obmezo.qbz.myview.XListView;
import com.obmezo.qbz.utils.DensityUtil;
import com.obmezo.qbz.utils.MyDataBase;
import com.obmezo.qbz.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class News_List extends Fragment implements XListView.IXListViewListener {
    private ImageCycleView icv_topView;
    private XListView NewsListView;
    private Context context;
    private FinalHttp fh = new FinalHttp();
    /**
     * Every image shown here uses the same placeholder while loading, for an empty URI and on
     * failure, and caches the result in memory and on disc.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.test1)
            .showImageForEmptyUri(R.drawable.test1)
            .showImageOnFail(R.drawable.test1).cacheInMemory(true)
            .cacheOnDisc(true).considerExifParams(true).build();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * The same list object is handed to ItemAdapter, so adding or clearing here followed by
     * notifyDataSetChanged is how the list on screen changes.
     */
    private List<news> Newslist = new ArrayList<news>();
    private ItemAdapter itemadapter;
    /**
     * Page counter for the list endpoint: initDate resets it to 1 and initMoreDate increments it
     * before each request, so the first load-more asks for page 2.
     */
    private int page = 1;
    /**
     * Latest parse of a page-1 response, by position: index 0 carries the carousel entries and
     * index 1 the rows.
     */
    private List<News_Model> nlist = new ArrayList<News_Model>();
    private News_Model nm = new News_Model();
    private ProgressBar loadmoreprogressbar;
    private TextView loadmoretxt;
    private View rootView;
    /**
     * Replaced by the "catid" argument in onCreateView; it selects the cache row, the request URLs
     * and the category-"12" extras.
     */
    private String category_id = "";
    private String cname;
    private LayoutInflater inflater;
    private RelativeLayout refreshing;
    private ArrayList<String> mImageUrl = new ArrayList<String>();
    private ArrayList<String> mImageTitle = new ArrayList<String>();
    private String cachecontent;
    private MyDataBase dataBase;
    private String model;
    /**
     * isVisible and isViewCreated together gate lazyLoad, so a fetch starts only when the view
     * exists and the user can see the fragment, whichever happens last.
     */
    private boolean isVisible = false;
    private boolean isViewCreated = false;
    /**
     * Id of the last row shown, sent with load-more requests so the server can continue after it.
     */
    private String lastid;
    private ImageView ztimg;
    /**
     * Returned by the list's touch listener, where true consumes the event; ACTION_UP resets it to
     * false.
     */
    boolean canscoll = false;
    /**
     * Seconds since the epoch of the last network result stored by puttolistview; it starts at 0,
     * so the first visible lazyLoad of this instance always fetches.
     */
    private int lastupdate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater is kept in a field before findviewbyid runs, because that method inflates
        // the header and footer with it.
        this.inflater = inflater;
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_tab1, container, false);
        // Responses from this client are decoded as GBK text before they reach the JSON parser.
        fh.configCharset("gbk");
        fb = FinalBitmap.create(context);
        // Views must be bound before the adapter or any cached render touches NewsListView,
        // icv_topView or refreshing.
        findviewbyid();
        // The arguments must carry cname, catid and model; category_id.equals is called further
        // down, so a missing catid fails here in onCreateView.
        cname = this.getArguments().getString("cname");
        category_id = this.getArguments().getString("catid");
        model = this.getArguments().getString("model");
        itemadapter = new ItemAdapter(context, Newslist);
        dataBase = new MyDataBase(context);
        // A cache row for the category decides between two starts: with no row, an empty one is
        // registered and nothing is drawn; with a row, its "result" JSON is parsed and, if it
        // yields any model, rendered without touching the network.
        Cursor cr = dataBase.query(category_id);
        if (!cr.moveToFirst()) {
            dataBase.addMethod(category_id, "", "");
            lastupdate = 0;
            cachecontent = "";
        } else {
            cachecontent = cr.getString(cr.getColumnIndex("result"));
            nlist = JsonUtils_News.parseJsonBackStr(cachecontent);
            if (nlist.size() > 0) {
                // The trial parse only tests whether the cache holds anything; puttolistview
                // parses the same string again and reassigns nlist.
                nlist.clear();
                initDate(category_id, false, cachecontent);
            }
        }
        cr.close();
        // Marked before lazyLoad so a visibility hint that arrived before the view existed is
        // acted on now.
        isViewCreated = true;
        lazyLoad();
        if (category_id.equals("12")) {
            getztimg();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
        }
    }

    private void lazyLoad() {
        if (!isViewCreated || !isVisible) {
            return;
        }
        // Refreshes only when the stored result is older than 120 s: with lastupdate 1000, a time
        // of 1100 gives 100 and skips the fetch, while 1130 gives 130 and fetches.
        if ((System.currentTimeMillis() / 1000 - lastupdate) > 120) {
            // The loading overlay shown here is hidden again by onLoad, which every outcome of
            // initDate reaches.
            refreshing.setVisibility(View.VISIBLE);
            initDate(category_id, true, "");
            if (category_id.equals("12")) {
                getztimg();
            }
        }

    }

    /**
     * Ends the list's pull-refresh and load-more states and hides the overlay; every success,
     * failure, parse-error and no-network path calls it, so a spinner never stays stuck.
     */
    private void onLoad() {
        refreshing.setVisibility(android.view.View.GONE);
        NewsListView.stopRefresh();
        NewsListView.stopLoadMore();
        NewsListView.setRefreshTime("");
    }

    @Override
    public void onLoadMore() {
        initMoreDate();
    }

    /**
     * With updated true it ignores result and requests page 1 of cateid; with updated false it
     * renders result as a cached response, with no request, no cache write and no change to
     * lastupdate.
     */
    private void initDate(final String cateid, boolean updated, String result) {
        if (updated) {
            if (Util.isNetworkAvailable(getActivity())) {
                // The counter is reset before the request, so a later load-more continues from
                // page 2 after a refresh.
                page = 1;
                String url = MyConstants.Config.baseurl
                        + "index.php?m=content&c=index&a=lists&catid=" + cateid + "&os=android&page=1";

                fh.get(url, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        // 加载成功
                        try {
                            // Passing false marks this as a network result, so puttolistview
                            // replaces the rows and writes the cache.
                            puttolistview(t.toString(), false, category_id);

                        } catch (JSONException e) {
                            // A response that fails to parse still has to end the refresh state.
                            onLoad();
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        onLoad();
                        Toast.makeText(context, "网络通讯异常", Toast.LENGTH_LONG)
                                .show();

                    }
                });
            } else {
                onLoad();
                Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                // Passing true keeps the current rows and skips the cache write; on creation
                // Newslist is empty, so the cached rows are all that show.
                puttolistview(result, true, cateid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private View header;

    /** 初始化找到控件 */
    private void findviewbyid() {
        NewsListView = (XListView) rootView
                .findViewById(R.id.tab1_list_view);
        NewsListView.setDividerHeight(0);
        NewsListView.setPullLoadEnable(true);
        NewsListView.setXListViewListener(this);
        // The carousel header is inflated here and added to the list once; puttolistview may
        // remove it when a result has no carousel entries.
        header = inflater.inflate(R.layout.vw_slideheader, null);
        icv_topView = (ImageCycleView) header.findViewById(R.id.icv_topview);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icv_topView
                .getLayoutParams();
        // Carousel height is 0.57 of the screen width: at a width of 1080 px it is (int) 615.6 =
        // 615 px.
        params.height = (int) (MyConstants.Config.s_width * 0.57);
        icv_topView.setLayoutParams(params);
        NewsListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    canscoll = false;
                }
                return canscoll;
            }
        });
        NewsListView.addHeaderView(header);
        ztimg = (ImageView) rootView.findViewById(R.id.ztimg);
        RelativeLayout.LayoutParams ztimgpara = (RelativeLayout.LayoutParams) ztimg
                .getLayoutParams();
        // The promo image is a square 0.4 of the carousel height: at 1080 px wide, (int) 246.24 =
        // 246 px.
        ztimgpara.height = (int) (MyConstants.Config.s_width * 0.57 * 0.4);
        ztimgpara.width = (int) (MyConstants.Config.s_width * 0.57 * 0.4);
        // Top margin is carousel height minus half the image, so at 1080 px it is (int) (615.6 −
        // 123.12) = 492; the image's middle, 492 + 123 = 615, falls on the carousel's height.
        int top = (int) (MyConstants.Config.s_width * 0.57 - MyConstants.Config.s_width * 0.57 * 0.4 / 2);
        ztimgpara.setMargins(0, top, 24, 0);
        ztimg.setLayoutParams(ztimgpara);
        refreshing = (RelativeLayout) rootView
                .findViewById(R.id.tab1_home_loading);
        // loadmoretxt and loadmoreprogressbar are taken from this separately inflated footer view.
        View footer = inflater.inflate(R.layout.news_list_footer_view, null);
        loadmoretxt = (TextView) footer.findViewById(R.id.loadmoretext);
        loadmoreprogressbar = (ProgressBar) footer
                .findViewById(R.id.loadmoreprogress);

    }

    private FinalBitmap fb;

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(),
                "newslist=>" + category_id);
    }

    /**
     * Renders a page-1 response; cacehe tells a cached render (true) from a network one (false). A
     * response must parse into at least two models to be shown at all.
     */
    public void puttolistview(String result, boolean cacehe, String catid)
            throws JSONException {
        nlist = JsonUtils_News.parseJsonBackStr(result);
        if (nlist.size() > 1) {
            if (!cacehe) {
                // A network result overwrites the in-memory copy, empties the rows so the page
                // replaces them, stores the raw JSON with the current time in seconds, and stamps
                // lastupdate to restart the 120 s window in lazyLoad.
                cachecontent = result;
                if (Newslist != null) {
                    Newslist.clear();
                }
                // 添加数据到缓存
                dataBase.modMethod(catid, result,
                        System.currentTimeMillis() / 1000 + "");
                lastupdate= (int) (System.currentTimeMillis()/1000);
            }
            nm = nlist.get(0);
            if (nm.getThumb().size() != 0) {
                // URLs and titles are rebuilt in parallel, so index i in both lists describes
                // carousel entry i, the same position the click listener receives.
                mImageUrl.clear();
                mImageTitle.clear();
                for (int i = 0; i < nm.getThumb().size(); i++) {
                    mImageUrl.add(nm.getThumb().get(i).getThumb());
                    mImageTitle.add(nm.getThumb().get(i).getTitle());
                }
                // 设置轮播图片和标题
                icv_topView.setImageResources(mImageUrl, mImageTitle,
                        mAdCycleViewListener, 0);
            } else {
                if (header != null) {
                    // With no carousel entries the header is taken out of the list.
                    NewsListView.removeHeaderView(header);
                }
            }
            // The parser's result is positional. Index 0 holds the carousel entries and index 1
            // the list rows; a result with fewer than two models goes to the else below.
            nm = nlist.get(1);
            // Rows are appended: a network result lands in the emptied list, while a cached render
            // adds to whatever rows are present.
            Newslist.addAll(nm.getNews());
            if (nm.getNews().size() > 0) {
                // The same adapter is set again on each successful render, and the footer text
                // switches to the load-more prompt.
                NewsListView.setAdapter(itemadapter);
                itemadapter.notifyDataSetChanged();
                if (!cacehe) {
                    refreshing.setVisibility(android.view.View.GONE);
                }
                onLoad();
                NewsListView.setFooterText(context
                        .getString(R.string.loadmore_success));
                NewsListView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {

                                // id comes from ItemAdapter.getItemId, which returns the row index
                                // into Newslist; the check leaves out taps that report id −1.
                                if (id > -1) {
                                    news thisnews = Newslist.get((int) id);
                                    Intent intent = new Intent();
                                    // norb picks the target: "news" opens NewsContentActivity when
                                    // opentype is "1" and TujiActivity otherwise, both with the
                                    // same extras; "bbs" opens HdContentActivity; "zhuanti" opens
                                    // ZhuanTiActivity; anything else opens OuturlActivity with the
                                    // entry's URL.
                                    if (thisnews.getNorb().equals("news")) {
                                        if (thisnews.getOpentype().equals("1")) {
                                            intent.setClass(getActivity(),
                                                    NewsContentActivity.class);
                                            intent.putExtra("newsid",
                                                    thisnews.getId());
                                            intent.putExtra("catid",
                                                    thisnews.getCatid());
                                            intent.putExtra("title",
                                                    thisnews.getTitle());
                                            intent.putExtra("thumb",
                                                    thisnews.getThumb());
                                            intent.putExtra("model", model);
                                            intent.putExtra("catname", cname);
                                            intent.putExtra("pubtime",
                                                    thisnews.getWytime());
                                            intent.putExtra("description",
                                                    thisnews.getDescription());
                                        } else {
                                            intent.setClass(getActivity(),
                                                    TujiActivity.class);
                                            intent.putExtra("newsid",
                                                    thisnews.getId());
                                            intent.putExtra("catid",
                                                    thisnews.getCatid());
                                            intent.putExtra("title",
                                                    thisnews.getTitle());
                                            intent.putExtra("thumb",
                                                    thisnews.getThumb());
                                            intent.putExtra("model", model);
                                            intent.putExtra("catname", cname);
                                            intent.putExtra("pubtime",
                                                    thisnews.getWytime());
                                            intent.putExtra("description",
                                                    thisnews.getDescription());
                                        }
                                    } else if (thisnews.getNorb()
                                            .equals("bbs")) {
                                        intent.setClass(getActivity(),
                                                HdContentActivity.class);
                                        intent.putExtra("url", thisnews.getUrl());
                                        intent.putExtra("title",
                                                thisnews.getTitle());
                                        intent.putExtra("thumb",
                                                thisnews.getThumb());
                                    } else if (thisnews.getNorb().equals(
                                            "zhuanti")) {
                                        intent.setClass(context,
                                                ZhuanTiActivity.class);
                                        // For a list row the topic name is taken from the
                                        // description and the topic's catid from the url field.
                                        intent.putExtra("cname",
                                                thisnews.getDescription());
                                        intent.putExtra("catid", thisnews.getUrl());
                                    } else {
                                        intent.setClass(getActivity(),
                                                OuturlActivity.class);
                                        intent.putExtra("url", thisnews.getUrl());
                                        intent.putExtra("title",
                                                thisnews.getTitle());
                                        intent.putExtra("thumb",
                                                thisnews.getThumb());
                                        intent.putExtra("description",
                                                thisnews.getDescription());
                                    }
                                    startActivity(intent);
                                }
                            }
                        });
            } else {
                // No rows: the cleared list is shown empty and loading ends.
                itemadapter.notifyDataSetChanged();
                onLoad();
            }
        } else {
            // An empty or one-model parse also ends loading and leaves the existing rows in place.
            onLoad();
            Toast.makeText(context, context.getString(R.string.loadmore_no),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles taps on carousel entries; position is the index into nlist.get(0).getThumb(), the
     * same order the URL and title lists were built in.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(int position, View imageView) {
            Intent intent = new Intent();
            // The carousel reads nlist at click time, so the entry comes from whichever first-page
            // response was parsed last.
            if (nlist.get(0).getThumb().get(position).getNorb().equals("news")) {
                if (nlist.get(0).getThumb().get(position).getOpentype()
                        .equals("1")) {
                    intent.setClass(getActivity(), NewsContentActivity.class);
                    intent.putExtra("newsid", nlist.get(0).getThumb()
                            .get(position).getId());
                    intent.putExtra("catid", nlist.get(0).getThumb()
                            .get(position).getCatid());
                    intent.putExtra("title", nlist.get(0).getThumb()
                            .get(position).getTitle());
                    intent.putExtra("thumb", nlist.get(0).getThumb()
                            .get(position).getThumb());
                    intent.putExtra("model", model);
                    intent.putExtra("catname", cname);
                    intent.putExtra("pubtime", nlist.get(0).getThumb()
                            .get(position).getWytime());
                    intent.putExtra("description", nlist.get(0).getThumb()
                            .get(position).getDescription());


                } else {
                    intent.setClass(getActivity(), TujiActivity.class);
                    intent.putExtra("newsid", nlist.get(0).getThumb()
                            .get(position).getId());
                    intent.putExtra("catid", nlist.get(0).getThumb()
                            .get(position).getCatid());
                    intent.putExtra("title", nlist.get(0).getThumb()
                            .get(position).getTitle());
                    intent.putExtra("thumb", nlist.get(0).getThumb()
                            .get(position).getThumb());
                    intent.putExtra("model", model);
                    intent.putExtra("catname", cname);
                    intent.putExtra("pubtime", nlist.get(0).getThumb()
                            .get(position).getWytime());
                    intent.putExtra("description", nlist.get(0).getThumb()
                            .get(position).getDescription());
                }
            } else if (nlist.get(0).getThumb().get(position).getNorb()
                    .equals("bbs")) {
                intent.setClass(getActivity(), HdContentActivity.class);
                intent.putExtra("url", nlist.get(0).getThumb().get(position)
                        .getUrl());
                intent.putExtra("title", nlist.get(0).getThumb().get(position)
                        .getTitle());
                intent.putExtra("thumb", nlist.get(0).getThumb().get(position)
                        .getThumb());
            } else if (nlist.get(0).getThumb().get(position).getNorb()
                    .equals("zhuanti")) {
                intent.setClass(context, ZhuanTiActivity.class);
                intent.putExtra("cname", nlist.get(0).getThumb().get(position)
                        .getTitle());
                intent.putExtra("catid", nlist.get(0).getThumb().get(position)
                        .getUrl());
            } else {
                intent.setClass(getActivity(), OuturlActivity.class);
                intent.putExtra("url", nlist.get(0).getThumb().get(position)
                        .getUrl());
                intent.putExtra("title", nlist.get(0).getThumb().get(position)
                        .getTitle());
                intent.putExtra("thumb", nlist.get(0).getThumb().get(position)
                        .getThumb());
                intent.putExtra("description",
                        nlist.get(0).getThumb().get(position)
                                .getDescription());
            }
            getActivity().startActivity(intent);
        }

    };


    /**
     * Draws rows straight from the list it is given, which is the fragment's Newslist, so it never
     * holds a copy of its own.
     */
    private class ItemAdapter extends BaseAdapter {
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        private Context context = null;
        private List<news> Newslist = new ArrayList<news>();

        public ItemAdapter(Context context, List<news> newslist) {
            this.context = context;
            Newslist = newslist;
        }

        @Override
        public int getCount() {
            return Newslist.size();
        }

        /**
         * getItem and getItemId both return the position; the row click handler uses the id as an
         * index into Newslist.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Child views of one row, found once at inflation and stored as the view's tag so recycled
         * rows skip findViewById.
         */
        private class ViewHolder {
            public TextView newsclass;
            public TextView desc;
            public TextView title;

            public LinearLayout imgslayout;
            public LinearLayout bottomlayout;
            public ImageView tgimg;
            public ImageView img1;
            public ImageView img2;
            public ImageView img3;

            public TextView processtime;
            public TextView taidu;
            public ImageView newsimg;
            public TextView writer;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final news thisnews = Newslist.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.vw_news_item, parent,
                        false);
                holder = new ViewHolder();
                holder.bottomlayout = (LinearLayout) convertView
                        .findViewById(R.id.newsbottomlayout);
                holder.tgimg = (ImageView) convertView
                        .findViewById(R.id.news_imgtg);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);
                holder.processtime = (TextView) convertView
                        .findViewById(R.id.processtime);
                holder.taidu = (TextView) convertView
                        .findViewById(R.id.linkmore);
                holder.newsimg = (ImageView) convertView
                        .findViewById(R.id.newsimg);
                holder.newsclass = (TextView) convertView
                        .findViewById(R.id.newsclass);
                holder.writer = (TextView) convertView
                        .findViewById(R.id.auld_writer);

                // Screens 480 px wide or narrower get a 15-unit title.
                if (MyConstants.Config.s_width <= 480) {
                    holder.title.setTextSize(15);
                }
                // The three thumbnails share the width left after 24 dp: at 1080 px and a density
                // of 3, 24 dp is 72 px, so w = (1080 − 72) / 3 = 336 and h = (int) 235.2 = 235.
                int w = (MyConstants.Config.s_width
                        - DensityUtil.dip2px(getActivity(), 24)) / 3;
                int h = (int) (w * 0.7);
                holder.imgslayout = (LinearLayout) convertView
                        .findViewById(R.id.newsimagelayout);
                // 手机宽度的1/3宽度
                holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
                ViewGroup.LayoutParams para = holder.img1
                        .getLayoutParams();
                para.height = h;
                para.width = w;
                holder.img1.setLayoutParams(para);
                holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
                para = holder.img2.getLayoutParams();
                para.height = h;
                para.width = w;
                holder.img2.setLayoutParams(para);
                holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
                para = holder.img3.getLayoutParams();
                para.height = h;
                para.width = w;
                holder.img3.setLayoutParams(para);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every part is made visible first, because a recycled view may still carry GONE from
            // the row it showed before; the checks below hide only what this row lacks.
            holder.title.setVisibility(View.VISIBLE);
            holder.newsimg.setVisibility(View.VISIBLE);
            holder.tgimg.setVisibility(View.VISIBLE);
            holder.imgslayout.setVisibility(View.VISIBLE);
            holder.bottomlayout.setVisibility(android.view.View.VISIBLE);
            holder.writer.setVisibility(View.VISIBLE);
            holder.title.setText(thisnews.getTitle());
            // Single-image rows allow the title two lines, every other type keeps it to one.
            if (thisnews.getNewstype().equals("1")) {
                holder.title.setSingleLine(false);
                holder.title.setMaxLines(2);
            } else {
                holder.title.setSingleLine(true);
            }

            holder.newsclass.setText(thisnews.getNewsclass());
            holder.writer.setText(thisnews.getPostername());

            holder.desc.setText(thisnews.getDescription());

            holder.taidu.setText(thisnews.getAtti() + "态度");
            holder.processtime.setText(thisnews.getProcesstime());
            if (category_id.equals("12")) {
                holder.taidu.setVisibility(View.GONE);
                holder.processtime.setVisibility(View.VISIBLE);
            } else {
                holder.taidu.setVisibility(View.GONE);
                holder.processtime.setVisibility(View.VISIBLE);
            }
            // The class label is hidden when it is empty or equals the forum tag, and otherwise
            // shown in red on the hottext background.
            if (thisnews.getNewsclass().equals("")
                    || thisnews.getNewsclass().equals("论坛")) {
                holder.newsclass.setVisibility(View.GONE);
            } else {
                holder.newsclass.setVisibility(View.VISIBLE);
                if (thisnews.getNewsclass().equals("独家")
                        || thisnews.getNewsclass().equals("微刊")
                        || thisnews.getNewsclass().equals("爆料")
                        || thisnews.getNewsclass().equals("抢楼")) {
                    holder.newsclass.setTextColor(Color.RED);
                    holder.newsclass.setBackgroundResource(R.drawable.hottext);
                } else {
                    holder.newsclass.setTextColor(Color.RED);
                    holder.newsclass.setBackgroundResource(R.drawable.hottext);
                }
            }
            // The author line only applies to "bbs" entries, and "wailian" entries drop the whole
            // bottom bar.
            if (!thisnews.getNorb().equals("bbs")) {
                holder.writer.setVisibility(View.GONE);
            }
            if (thisnews.getNorb().equals("wailian")) {
                holder.bottomlayout.setVisibility(android.view.View.GONE);
            }

            // Type "1" uses only the single image on the side, which is also hidden when the entry
            // has no thumb URL.
            if (thisnews.getNewstype().equals("1")) {// 一张图片
                holder.tgimg.setVisibility(View.GONE);
                holder.imgslayout.setVisibility(View.GONE);
                if (thisnews.getThumb().equals("")) {
                    holder.newsimg.setVisibility(View.GONE);
                } else {
                    holder.newsimg.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(thisnews.getThumb(),
                            holder.newsimg, options, animateFirstListener);
                }

            }
            // Type "2" shows three images; imgs must hold at least three URLs separated by '|',
            // since indexes 0 to 2 are read directly.
            if (thisnews.getNewstype().equals("2")) {// 三张图片
                holder.newsimg.setVisibility(View.GONE);
                holder.tgimg.setVisibility(View.GONE);
                // The pipe is escaped because split takes a regular expression and a bare | would
                // be alternation.
                String[] imgs = thisnews.getImgs().split("\\|");
                // This overrides the size set at inflation, using a plain 24 px: at 1080 px wide,
                // w = 1056 / 3 = 352 and h = (int) 246.4 = 246.
                int w = (MyConstants.Config.s_width - 24) / 3;
                int h = (int) (w * 0.7);
                ViewGroup.LayoutParams para = holder.img1.getLayoutParams();
                para.height = h;
                para.width = w;
                holder.img1.setLayoutParams(para);
                imageLoader.displayImage(imgs[0], holder.img1, options,
                        animateFirstListener);

                para = holder.img2.getLayoutParams();
                para.height = h;
                para.width = w;
                holder.img2.setLayoutParams(para);
                imageLoader.displayImage(imgs[1], holder.img2, options,
                        animateFirstListener);

                para = holder.img3.getLayoutParams();
                para.height = h;
                para.width = w;
                holder.img3.setLayoutParams(para);
                imageLoader.displayImage(imgs[2], holder.img3, options,
                        animateFirstListener);
            }
            // Type "3" is a banner row: only the top image remains, sized to the screen width
            // minus 16 px at one fifth of that height, so at 1080 px it is 1064 × 212.
            if (thisnews.getNewstype().equals("3")) {// 顶栏图
                holder.title.setVisibility(View.GONE);
                holder.newsimg.setVisibility(View.GONE);
                holder.imgslayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams ztimgpara = (RelativeLayout.LayoutParams) holder.tgimg
                        .getLayoutParams();
                ztimgpara.width = MyConstants.Config.s_width - 16;
                ztimgpara.height = (int) ((MyConstants.Config.s_width - 16) * 0.2);
                holder.tgimg.setLayoutParams(ztimgpara);
                imageLoader.displayImage(thisnews.getThumb(), holder.tgimg,
                        options, animateFirstListener);
            }

            return convertView;
        }

    }

    /**
     * Requests the next page and appends it through addtolistview; with no network it only ends
     * the loading state.
     */
    private void initMoreDate() {
        if (Util.isNetworkAvailable(getActivity())) {
            loadmoretxt.setText(R.string.loadmore_loading);
            loadmoreprogressbar.setVisibility(android.view.View.VISIBLE);
            // page goes up before the request, and lastid is the id of the last row shown, so a
            // list ending in id 991 on page 2 gives "&page=2&lastid=991".
            page = page + 1;
            if (Newslist.size() > 0) {
                lastid = Newslist.get(Newslist.size() - 1).getId();
            }

            String url = MyConstants.Config.baseurl
                    + "index.php?m=content&c=index&a=lists&catid="
                    + category_id + "&os=android" + "&page=" + page + "&lastid=" + lastid;
            fh.get(url, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    addtolistview(t.toString());
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    onLoad();
                    Toast.makeText(getActivity(), "网络通讯异常",
                            Toast.LENGTH_LONG).show();
                }
            });
        } else {
            onLoad();
            Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Appends a later page's rows from index 1 of the parse and refreshes the adapter, or marks
     * the end of the list when there are none.
     */
    private void addtolistview(String morestr) {
        // A local list, so the carousel keeps reading the first page's entries. An empty or
        // one-element parse ends like a page with no rows.
        List<News_Model> nlist = JsonUtils_News.parseJsonBackStr(morestr);
        nm = nlist.size() > 1 ? nlist.get(1) : null;
        if (nm == null || nm.getNews().size() == 0) {
            onLoad();
            NewsListView.setFooterText(context
                    .getString(R.string.loadmore_none));
        } else {
            Newslist.addAll(nm.getNews());
            if (itemadapter != null) {
                itemadapter.notifyDataSetChanged();
            }
            loadmoretxt.setText(R.string.loadmore_more);
            loadmoreprogressbar.setVisibility(android.view.View.GONE);
            onLoad();
        }

    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading; later displays
     * of the same URI appear at once.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static, so the set of seen URIs is shared by every listener and every instance of this
         * fragment for the life of the process; it is a synchronized list and only grows.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing empties the adapter too, since both hold the same list; the list object
        // survives for the next view of this fragment.
        if (Newslist != null) {
            Newslist.clear();
        }

    }

    @Override
    public void onPause() {

        super.onPause();
        StatService.onPageEnd(getActivity(),
                "newslist=>" + category_id);
    }


    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void onRefresh() {
        refreshing.setVisibility(android.view.View.GONE);
        initDate(category_id, true, "");
        if (category_id.equals("12")) {
            getztimg();
        }
    }

    /**
     * Fetches a promo JSON object: "show" equal to "1" displays "imageurl" on ztimg with a click
     * action, and any other value hides the image.
     */
    private void getztimg() {
        String url = MyConstants.Config.baseurl + "appapi/adv/app_ttpf.php";
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {

                    final JSONObject json = new JSONObject(t.toString());
                    if (json.getString("show").equals("1")) {
                        ztimg.setVisibility(android.view.View.VISIBLE);
                        imageLoader.displayImage(json.getString("imageurl"),
                                ztimg, options, animateFirstListener);
                        ztimg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each "act" check has its own try, so a JSONException in the
                                // first is logged and the second check still runs; "zhuanti" opens
                                // a topic, "url" opens the link page.
                                try {
                                    if (json.getString("act").equals("zhuanti")) {
                                        Intent i = new Intent();
                                        i.setClass(context, ZhuanTiActivity.class);
                                        i.putExtra("cname", json.getString("title"));
                                        i.putExtra("catid", json.getString("catid"));
                                        startActivity(i);
                                    }
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }
                                try {
                                    if (json.getString("act").equals("url")) {
                                        Intent i = new Intent();
                                        i.setClass(getActivity(),
                                                OuturlActivity.class);
                                        i.putExtra("url", json.getString("url"));
                                        i.putExtra("title",
                                                json.getString("title"));
                                        i.putExtra("thumb",
                                                json.getString("imageurl"));
                                        i.putExtra("description",
                                                json.getString("desc"));
                                        startActivity(i);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }

                        });
                    } else {
                        ztimg.setVisibility(android.view.View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

        });
    }
}
