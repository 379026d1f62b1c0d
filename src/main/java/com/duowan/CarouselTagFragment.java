/*
 * Fills a CarouselView and a FlowLayout of tag links from model lists, each helper hiding its view
 * when the list is null or empty. Tapping a slide or a tag passes that item's channel id, article
 * URL and title to its UrlModel.clickUrlMode, and does nothing when the item has no url. The view
 * holder only finds the header, carousel and tag views that these helpers fill.
 */
package com.duowan;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.api.comm.CarouselModel;
import com.duowan.api.comm.LinkModel;
import com.duowan.api.comm.UrlModel;
import com.duowan.view.CarouselView;
import com.duowan.view.FlowLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class CarouselTagFragment extends RecyclerViewFragment {

    public static class NewsVideoListViewHolder extends RecyclerView.ViewHolder {

        View mHeaderView;

        CarouselView mCarouselView;

        FlowLayout mFlowLayout;

        public NewsVideoListViewHolder(View v) {
            super(v);

            mHeaderView = v.findViewById(R.id.header_view);

            mCarouselView = (CarouselView) v.findViewById(R.id.carousel_view);
            mFlowLayout = (FlowLayout) v.findViewById(R.id.news_tags);

        }
    }

    public void setCarousels(CarouselView carouselView, ArrayList<CarouselModel> carousels) {
        if (carousels == null || carousels.size() == 0) {
            carouselView.setVisibility(View.GONE);
        } else {
            carouselView.setVisibility(View.VISIBLE);
            // Automatic cycling is switched on each time a non-empty list is set.
            carouselView.setIsAutoCarousel(true);

            // Height follows screen width at 404/720; a 1080px-wide screen gives 1080 * 404 / 720
            // = 606px.
            int carouselViewHeight = getResources().getDisplayMetrics().widthPixels * 404 / 720;
            ViewGroup.LayoutParams params = carouselView.getLayoutParams();
            params.height = carouselViewHeight;
            carouselView.setLayoutParams(params);
            carouselView.setData(carousels, new CarouselView.SimpleCarouselCallback<CarouselModel>() {

                @Override
                public View loadView(int position, CarouselModel model) {
                    // Each slide is a new center-cropped SimpleDraweeView that loads the model's
                    // pictureUrl.
                    SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getContext());
                    simpleDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    simpleDraweeView.setImageURI(model.pictureUrl);
                    return simpleDraweeView;
                }

                @Override
                public void onItemClick(int position, View imageView, CarouselModel model) {
                    // A slide without a url ignores the tap.
                    UrlModel urlModel = model.url;
                    if (urlModel != null) {
                        urlModel.clickUrlMode(getActivity(), model.channelId, model.articleUrl, model.title);
                    }
                }

            });

        }
    }

    public void setLinks(FlowLayout flowLayout, ArrayList<LinkModel> links) {
        if (links == null || links.size() == 0) {
            flowLayout.setVisibility(View.GONE);
        } else {
            flowLayout.setVisibility(View.VISIBLE);
            // Old tags are removed first, so calling this again replaces the tags instead of
            // appending to them.
            flowLayout.removeAllViews();
            for (final LinkModel link : links) {
                TextView tv = new TextView(getContext());

                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only right and bottom margins are set, taken from dimension resources, to space
                // tags along a row and between rows.
                lp.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.news_detail_tag_margin_right), getResources().getDimensionPixelSize(R.dimen.news_detail_tag_margin_bottom));

                tv.setTextColor(getResources().getColor(R.color.news_tag));
                tv.setBackgroundResource(R.drawable.news_label_shape);
                tv.setLayoutParams(lp);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextSize(14);
                tv.setText(link.title);
                // As with slides, a tag with no url ignores the tap.
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UrlModel urlModel = link.url;
                        if (urlModel != null) {
                            urlModel.clickUrlMode(getActivity(), link.channelId, link.articleUrl, link.title);
                        }
                    }
                });

                flowLayout.addView(tv);
            }
        }
    }

    @Override
    public RecyclerViewAdapter getAdapter() {
        return null;
    }

    @Override
    public void loadData(int pageIndex, boolean readCache) {

    }

}
