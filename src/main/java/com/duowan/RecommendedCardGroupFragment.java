/*
 * Shows recommended card decks built around the cards stored under
 * CardFragment.PREFS_CHECKED_CARDS. loadData reads the checked card ids from preferences and
 * either shows the add-cards overlay or sends a recommendation request. The
 * GetRecommendedGroupEvent handler then passes the returned decks to onDataLoaded.
 * checkedCardIdList is shared state: the header's refresh button resends it, and each row bind
 * uses it to gray out and count the cards that are not checked. A CheckedCardChangedEvent restarts
 * the whole load.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.api.ApiClient;
import com.duowan.api.event.CheckedCardChangedEvent;
import com.duowan.api.event.GetRecommendedGroupEvent;
import com.duowan.bbs.util.DensityUtil;
import com.duowan.helper.AppPreferencesHelper;
import com.duowan.login.LoginWebActivity;
import com.duowan.view.LoadDataStateView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class RecommendedCardGroupFragment extends RecyclerViewFragment {

    private TextView mCardNumberTextView;
    /**
     * Card ids parsed from preferences in loadData and replaced on each load; the refresh button
     * and every row bind read it to decide which cards count as missing.
     */
    private ArrayList<String> checkedCardIdList = new ArrayList<String>();
    /**
     * Holds the decks from the last successful response, which are handed to onDataLoaded.
     */
    private ArrayList<GetRecommendedGroupEvent.GroupInfo> mCardGroupInfoList = new ArrayList<GetRecommendedGroupEvent.GroupInfo>();

    public static RecommendedCardGroupFragment newInstance() {
        return new RecommendedCardGroupFragment();
    }

    /**
     * Refresh control in the header; hidden until a request succeeds, and hidden again when one
     * fails.
     */
    private  View mGroupRefreshView;

    @Override
    public void createHeaderView() {
        super.createHeaderView();
        // Inflates the header layout into mHeaderView, so the findViewById calls below rely on
        // this running after super.createHeaderView().
        LayoutInflater.from(getActivity()).inflate(R.layout.recommender_card_group, mHeaderView, true);

        mHeaderView.findViewById(R.id.my_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CardActivity.class);
                startActivity(intent);
            }
        });

        mCardNumberTextView = (TextView) mHeaderView.findViewById(R.id.card_number);
        mGroupRefreshView = mHeaderView.findViewById(R.id.card_group_refresh);
        mHeaderView.findViewById(R.id.card_group_refresh_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Marks the button selected for one second as press feedback; a Handler created in
                // a click callback posts back to the main thread.
                v.setSelected(true);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setSelected(false);
                    }
                }, 1000);

                // Resends the ids from the last loadData; the answer goes to the same
                // GetRecommendedGroupEvent handler as a normal load.
                ApiClient.getRecommendedGroup(checkedCardIdList);
            }
        });
        // Stays hidden until the first successful response shows it.
        mGroupRefreshView.setVisibility(View.GONE);

    }

    @Override
    public void createOverlayView() {
        super.createOverlayView();
        LayoutInflater.from(getActivity()).inflate(R.layout.recommender, mOverlayView, true);
        // Shown in place of the header when no cards are checked; opens CardActivity for a result.
        mOverlayView.findViewById(R.id.add_new_card_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CardActivity.class);
                startActivityForResult(intent, 101);
            }
        });

    }

    @Override
    public RecyclerViewAdapter getAdapter() {
        return new CardGroupAdapter();
    }

    @Override
    public void loadData(int pageIndex, boolean readCache) {

        // The preference holds a JSON array of card id strings parsed with Gson; a null result
        // falls into the same branch as an empty list.
        String checkedCards = AppPreferencesHelper.loadStringPreferenceByKey(CardFragment.PREFS_CHECKED_CARDS);
        checkedCardIdList = new Gson().fromJson(checkedCards, new TypeToken<ArrayList<String>>() {
        }.getType());
        // With no checked cards the overlay asking the user to add cards replaces the header, and
        // no request is sent, so nothing is left loading.
        if (checkedCardIdList == null || checkedCardIdList.size() == 0) {
            mHeaderView.setVisibility(View.GONE);
            mOverlayView.setVisibility(View.VISIBLE);
            setLoadingState(LoadDataStateView.STATE_LOADED);
        } else {
            mHeaderView.setVisibility(View.VISIBLE);
            mOverlayView.setVisibility(View.GONE);


            // Shows how many cards are checked, e.g. five ids give "5张".
            mCardNumberTextView.setText(checkedCardIdList.size() + "张");
            ApiClient.getRecommendedGroup(checkedCardIdList);
        }


    }

    public void onEventMainThread(CheckedCardChangedEvent event) {
        // Shows the loading state first because loadData leaves the state unchanged when it sends
        // a request; with no checked cards, loadData itself sets it to loaded.
        setLoadingState(LoadDataStateView.STATE_LOADING);
        loadData(1, false);
    }

    public void onEventMainThread(GetRecommendedGroupEvent event) {
        // A response that arrives after the fragment is detached is dropped, since binding rows
        // needs the activity's context and resources.
        if (getActivity() == null) {
            return;
        }

        if (event.isSuccess()) {
            mGroupRefreshView.setVisibility(View.VISIBLE);
            mCardGroupInfoList = event.rsp.data;
            onDataLoaded(true, mCardGroupInfoList, false, 1, 1);
        } else {
            mGroupRefreshView.setVisibility(View.GONE);
            // A failure still calls onDataLoaded, with a null list, and hides the refresh control.
            onDataLoaded(true, null, false, 1, 1);
        }
    }

    /**
     * Holds the views of one deck row, looked up once. RecyclerViewAdapter builds it by reflection
     * through its public View constructor, so the class must stay public and static.
     */
    public static class CardGroupHolder extends RecyclerView.ViewHolder {
        public TextView cardGroupName;
        public TextView notFullfillNumber;
        public TextView cardFighting;
        public LinearLayout itemGroupCardsList;
        public TextView holyWater;
        public TextView phase;
        public TextView cup;
        public LinearLayout cardGroupCombinationItem;
        public LinearLayout cardGroupCombinationList;
        public TextView cardGroupIntro;
        public FrameLayout expandBtn;
        public TextView expandText;
        public TextView cardGroupCombinationCheckMore;

        public CardGroupHolder(View view) {
            super(view);
            cardGroupName = (TextView) view.findViewById(R.id.card_group_name);
            notFullfillNumber = (TextView) view.findViewById(R.id.not_fullfil_number);
            cardFighting = (TextView) view.findViewById(R.id.card_fighting);
            itemGroupCardsList = (LinearLayout) view.findViewById(R.id.item_group_cards);
            holyWater = (TextView) view.findViewById(R.id.holywater);
            phase = (TextView) view.findViewById(R.id.phase);
            cup = (TextView) view.findViewById(R.id.cup);
            cardGroupCombinationItem = (LinearLayout) view.findViewById(R.id.card_group_combination_item);
            cardGroupCombinationList = (LinearLayout) view.findViewById(R.id.card_group_combination_list);
            cardGroupIntro = (TextView) view.findViewById(R.id.card_group_intro);
            expandBtn = (FrameLayout) view.findViewById(R.id.expand_btn);
            expandText = (TextView) view.findViewById(R.id.expand_text);
            cardGroupCombinationCheckMore = (TextView) view.findViewById(R.id.card_group_combination_check_more);
        }
    }

    /**
     * Binds each GroupInfo to a recommender_card_group_list_item row; as an inner class it reads
     * the fragment's checkedCardIdList at bind time.
     */
    class CardGroupAdapter extends RecyclerViewAdapter<GetRecommendedGroupEvent.GroupInfo, CardGroupHolder> {


        public CardGroupAdapter() {
            super(R.layout.recommender_card_group_list_item, CardGroupHolder.class);
        }

        @Override
        public void populateViewHolder(final CardGroupHolder viewHolder, final GetRecommendedGroupEvent.GroupInfo model, int position) {


            ArrayList<GetRecommendedGroupEvent.CardInfo> cardInfoList = model.cards;

            float holywaterSum = 0f;
            // Splits the screen width minus 62dp of padding into eight equal slots; e.g. a 1080 px
            // wide screen with dip2px returning 186 gives 894 / 8 = 111 px after integer division.
            int itemWidth = (getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(getContext(), 62)) / 8;
            // Keeps a 179:217 width-to-height ratio; 111 px wide gives 111*217/179 = 134 px high.
            // Multiplying first means the integer division loses less.
            int itemHeight = itemWidth*217/179;
            int margin = DensityUtil.dip2px(getContext(), 6);
            // Rows are recycled, so images from the previously bound deck are cleared before this
            // deck's cards are added.
            viewHolder.itemGroupCardsList.removeAllViews();
            int notFullfillNumber = 0;

            for (int i = 0; i < cardInfoList.size(); i++) {

                final SimpleDraweeView cardImage = new SimpleDraweeView(getContext());
                cardImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(itemWidth,itemHeight);
                lp.setMargins(0,0,margin,0);
                cardImage.setLayoutParams(lp);
                cardImage.setImageURI(cardInfoList.get(i).image);
                // A card not among the checked ids is drawn with zero saturation and counted as
                // missing.
                if (!checkedCardIdList.contains(cardInfoList.get(i).card_id)) {
                    // 灰度
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    cardImage.setColorFilter(filter);
                    ++notFullfillNumber;
                }
                viewHolder.itemGroupCardsList.addView(cardImage);
                // holywater arrives as a string; a value Float cannot parse throws
                // NumberFormatException and ends the bind.
                holywaterSum += Float.parseFloat(cardInfoList.get(i).holywater);
            }

            viewHolder.cardGroupCombinationList.removeAllViews();
            ArrayList<GetRecommendedGroupEvent.Combination> combinationList = model.combination;
            // Half the screen width minus 25dp, so two combination panels fit side by side.
            int combinationItemOutsideWidth=(getResources().getDisplayMetrics().widthPixels-DensityUtil.dip2px(getContext(), 25))/2;
            if (combinationList != null && combinationList.size() > 0) {
                viewHolder.cardGroupCombinationList.removeAllViews();
                for (int i = 0; i < combinationList.size(); i++) {
                    final GetRecommendedGroupEvent.Combination combinationItem = combinationList.get(i);
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.recommender_card_group_combination_item, null);
                    LinearLayout container=(LinearLayout)view.findViewById(R.id.card_group_combination_container);
                    LinearLayout.LayoutParams containerLayoutParam =new LinearLayout.LayoutParams(itemWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The width given to the constructor is replaced here, so each panel gets the
                    // half-screen width rather than a card-slot width.
                    containerLayoutParam.width=combinationItemOutsideWidth;
                    containerLayoutParam.setMargins(0,0,margin,0);
                    container.setLayoutParams(containerLayoutParam);


                    ((TextView) view.findViewById(R.id.card_group_combination_name)).setText(combinationItem.combination_name);
                    ((TextView) view.findViewById(R.id.card_group_combination_intro)).setText(combinationItem.combination_intro);
                    LinearLayout combinationImg = (LinearLayout) view.findViewById(R.id.card_group_combination_img_list);
                    combinationImg.removeAllViews();
                    for (int j=0;j<combinationItem.combination_cards.size();j++) {
                        final SimpleDraweeView combinationCardImage = new SimpleDraweeView(getContext());
                        combinationCardImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(itemWidth,itemHeight);
                        // Every card except the last gets a right margin, so the images end flush
                        // with the panel edge.
                        if(j<combinationItem.combination_cards.size()-1)
                        {
                            lp.setMargins(0,0,margin,0);
                        }
                        combinationCardImage.setLayoutParams(lp);
                        combinationCardImage.setImageURI(combinationItem.combination_cards.get(j).image);
                        combinationImg.addView(combinationCardImage);
                    }
                    viewHolder.cardGroupCombinationList.addView(view);
                }
            }
            // Average holywater per card: e.g. values 3, 4 and 5 sum to 12, which gives 4.0 and is
            // shown as "4.0" by String.valueOf.
            float holywater=holywaterSum/cardInfoList.size();
            viewHolder.cardGroupName.setText(model.group_name);
            // A fighting value of exactly "0" hides the label; model.fighting must be non-null
            // because equals is called on it.
            if (model.fighting.equals("0")) {
                viewHolder.cardFighting.setVisibility(View.GONE);
            } else {
                viewHolder.cardFighting.setVisibility(View.VISIBLE);
                viewHolder.cardFighting.setText("战斗力：" + model.fighting);
            }
            viewHolder.holyWater.setText("圣水：" + String.valueOf(holywater) + "");
            viewHolder.cup.setText("杯段：" + model.cup);
            viewHolder.phase.setText("阶段：" + model.phase);
            viewHolder.cardGroupIntro.setText(model.intro);
            // The expand button appears only when there is an intro to reveal.
            if(!TextUtils.isEmpty(model.intro)){
                viewHolder.expandBtn.setVisibility(View.VISIBLE);
            } else {
                viewHolder.expandBtn.setVisibility(View.GONE);
            }
            if (notFullfillNumber != 0) {
                viewHolder.notFullfillNumber.setVisibility(View.VISIBLE);
                viewHolder.notFullfillNumber.setText("缺少" + notFullfillNumber + "张卡牌");

            } else {
                viewHolder.notFullfillNumber.setVisibility(View.GONE);
            }

            // Every bind resets the row to collapsed, since a recycled holder would otherwise keep
            // the expanded state of the deck it showed before.
            viewHolder.cardGroupCombinationItem.setVisibility(View.GONE);
            viewHolder.expandBtn.setSelected(false);
            viewHolder.expandText.setText(viewHolder.expandBtn.isSelected()?"收起":"展开");
            // The listener toggles selection and shows or hides the combination panel and the
            // label to match; it is replaced on each bind, so it always acts on this holder's
            // views.
            viewHolder.expandBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                    viewHolder.cardGroupCombinationItem.setVisibility(v.isSelected() ? View.VISIBLE : View.GONE);
                    viewHolder.expandText.setText(v.isSelected() ? "收起" : "展开");
                }
            });

            viewHolder.cardGroupCombinationCheckMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The regex replaces the first ".com" that ends at a word boundary with ".cn"
                    // before opening the page; a URL with no such match is passed unchanged.
                    LoginWebActivity.start(getActivity(), model.detail_url.replaceFirst("\\.com\\b", ".cn"),null);
                }
            });


        }
    }



}
