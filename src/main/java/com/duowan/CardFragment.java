/*
 * Lets the user choose cards from a six-column grid, with a header row of phase buttons and a
 * check-all toggle. The card list is requested through ApiClient and arrives as a GetCardListEvent
 * on the main thread. Each response regroups the card ids by phase and rebuilds the phase buttons.
 * Tapping a phase checks every card at or below that phase, and tapping a card toggles it alone;
 * all of these edit the shared mCheckedCardIdList, mCheckedPhase and mCheckAll. The footer saves
 * that state to preferences and announces it, or resets it, and onViewCreated restores it before
 * any data arrives.
 */
package com.duowan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.api.ApiClient;
import com.duowan.api.event.CheckedCardChangedEvent;
import com.duowan.api.event.GetCardListEvent;
import com.duowan.helper.AppPreferencesHelper;
import com.duowan.view.FlowLayout;
import com.duowan.view.PopupDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardFragment extends RecyclerViewFragment {

    public static CardFragment newInstance() {
        return new CardFragment();
    }

    private View mCheckAllView;
    private View mGenerateView;
    private View mResetView;

    private FlowLayout mPhaseFlowLayout;

    /**
     * The superclass creates mHeaderView before this inflates into it; the check-all button flips
     * its own selected state and passes the new value to checkAll.
     */
    @Override
    public void createHeaderView() {
        super.createHeaderView();
        LayoutInflater.from(getActivity()).inflate(R.layout.card_list_header_view, mHeaderView, true);
        mPhaseFlowLayout = (FlowLayout) mHeaderView.findViewById(R.id.phase_view);
        mCheckAllView = mHeaderView.findViewById(R.id.check_all_cards_btn);
        mCheckAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = !v.isSelected();
                v.setSelected(isSelected);
                checkAll(isSelected);
            }
        });

    }

    @Override
    public void createFooterView() {
        super.createFooterView();
        LayoutInflater.from(getActivity()).inflate(R.layout.card_list_footer_view, mFooterView, true);
        mGenerateView = mFooterView.findViewById(R.id.generate_card_group);
        mGenerateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With fewer than 8 checked cards, a message dialog is shown over the activity's
                // content view and nothing is saved; both dialog callbacks are empty, so the
                // screen stays open.
                if (mCheckedCardIdList == null || mCheckedCardIdList.size() < 8) {
                    PopupDialog popDialog = new PopupDialog(getActivity());
                    popDialog.setListener(new PopupDialog.OnDialogListener() {
                        @Override
                        public void ok() {
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    popDialog.setTitle(null).setMsg("你选择的卡牌太少，暂无合适的推荐卡组").show(getActivity().getWindow().getDecorView().findViewById(android.R.id.content));
                    return;
                }

                // Preferences are written before the event is posted and the activity finishes, so
                // the stored selection is complete by the time the event goes out.
                saveCheckAllState();

                saveCheckedPhaseAndCards();

                EventBus.getDefault().post(new CheckedCardChangedEvent());

                getActivity().finish();

            }
        });

        mResetView = mFooterView.findViewById(R.id.reset_card_group);

        mResetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset selects phase "0", so no phase button stays selected; because init turns
                // phase "0" into "1", every card of phase 1 or above leaves the checked list.
                checkPhase("0");
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mAdapter.setShowFooterView(false);

        // Right-side padding of 5dp, for example 15px at density 3.
        mRecyclerView.setPadding(0, 0, (int) (5 * getResources().getDisplayMetrics().density), 0);

        setCanRefresh(false);

        // Restores the saved selection before super so that mCheckedPhase is set when
        // initPhaseAndCards later parses it as an integer.
        loadCheckedPhaseAndCards();

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new GridLayoutManager(getActivity(), SPAN_COUNT);
    }

    @Override
    public RecyclerViewAdapter getAdapter() {
        return new CardListAdapter();
    }

    @Override
    public void loadData(int pageIndex, boolean readCache) {
        // The page index and cache flag are ignored; the result comes back as a GetCardListEvent
        // handled in onEventMainThread.
        ApiClient.getCardList();
    }

    /**
     * Whether the check-all toggle is on; saved under PREFS_CHECK_ALL.
     */
    private boolean mCheckAll;
    /**
     * The phase picked through the phase buttons, as a numeric string; "0" means none.
     */
    private String mCheckedPhase;
    private ArrayList<String> mAllCardIdList = new ArrayList<>();

    /**
     * Distinct phases in the order each first appears in the card list.
     */
    private ArrayList<String> mAllPhaseList = new ArrayList<>();
    private ArrayList<String> mCheckedCardIdList = new ArrayList<>();

    /**
     * Card ids grouped under their phase string.
     */
    private Map<String, ArrayList<String>> mPhaseCardMap = new HashMap<>();

    /**
     * Clears the id list, phase list, phase map and phase buttons first, so a repeated response
     * rebuilds them rather than duplicating them.
     */
    private void initPhaseAndCards(ArrayList<GetCardListEvent.CardInfo> list) {
        mAllCardIdList.clear();
        mAllPhaseList.clear();
        mPhaseCardMap.clear();
        mPhaseFlowLayout.removeAllViews();

        for (GetCardListEvent.CardInfo info : list) {
            mAllCardIdList.add(info.card_id);
            // Phase "0" is merged into phase "1"; cards with phases 0, 1 and 2 give only buttons 1
            // and 2.
            if (info.phase.equals("0")) {
                info.phase = "1";
            }
            if (!mAllPhaseList.contains(info.phase)) {
                mAllPhaseList.add(info.phase);
            }
            if (mPhaseCardMap.containsKey(info.phase)) {
                ArrayList<String> cardIdList = mPhaseCardMap.get(info.phase);
                cardIdList.add(info.card_id);
                mPhaseCardMap.put(info.phase, cardIdList);
            } else {
                ArrayList<String> cardIdList = new ArrayList<>();
                cardIdList.add(info.card_id);
                mPhaseCardMap.put(info.phase, cardIdList);
            }
        }

        final float density = getResources().getDisplayMetrics().density;
        // Fits four buttons per row: at 1080px wide and density 3, (1080 - 105) / 4 = 243px wide,
        // 84px high, with a 15px right and bottom margin.
        int width = (int) ((getResources().getDisplayMetrics().widthPixels - 35 * density) / 4);
        final int height = (int) (28 * density);
        final int margin = (int) (5 * density);

        for (final String phase : mAllPhaseList) {
            TextView tv = new TextView(getContext());

            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, height);
            lp.setMargins(0, 0, margin, margin);

            tv.setTextColor(getResources().getColorStateList(R.color.recommender_card_phase));
            tv.setBackgroundResource(R.drawable.recommander_card_phase_btn_shape);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(14);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a different phase calls checkPhase, so tapping the current phase keeps
                    // the cards toggled by hand.
                    if (!mCheckedPhase.equals(phase)) {
                        checkPhase(phase);
                    }
                }
            });

            String literalPhaseText;
            // Phase "8" is labelled as a combined 8/9 phase.
            if (phase.equals("8")) {
                literalPhaseText = "8/9阶";
            } else {
                literalPhaseText = phase + "阶";
            }
            tv.setText(literalPhaseText);
            // Buttons whose phase is numerically at or below the saved phase start selected.
            tv.setSelected(Integer.parseInt(phase) <= Integer.parseInt(mCheckedPhase));
            mPhaseFlowLayout.addView(tv);
        }
        mCheckAllView.setSelected(mCheckAll);
    }

    /**
     * Selecting checks every phase button and card and sets the checked phase to the last phase in
     * first-seen order; clearing unchecks everything and sets it to "0". The adapter refresh keeps
     * the check marks in step with the list.
     */
    private void checkAll(boolean isSelected) {
        mCheckAll = isSelected;
        int count = mPhaseFlowLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            mPhaseFlowLayout.getChildAt(i).setSelected(isSelected);
        }
        mCheckedCardIdList.clear();
        if (isSelected) {
            mCheckedCardIdList.addAll(mAllCardIdList);
            mCheckedPhase = mAllPhaseList.get(mAllPhaseList.size() - 1);
        } else {
            mCheckedPhase = "0";
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the checked list from every phase numerically at or below the given one, dropping
     * cards toggled by hand. Check-all turns on when the phase number reaches the count of
     * distinct phases; for phases 1, 2 and 3, choosing "3" turns it on. Buttons are selected by
     * position, the first phaseInt of them.
     */
    private void checkPhase(String phase) {
        int phaseInt = Integer.parseInt(phase);
        if (phaseInt < mAllPhaseList.size()) {
            mCheckAll = false;
        } else {
            mCheckAll = true;
        }
        mCheckAllView.setSelected(mCheckAll);
        mCheckedPhase = phase;
        int count = mPhaseFlowLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            mPhaseFlowLayout.getChildAt(i).setSelected(i < phaseInt);
        }
        mCheckedCardIdList.clear();
        for (String phaseCard : mPhaseCardMap.keySet()) {
            if (Integer.parseInt(phaseCard) <= Integer.parseInt(mCheckedPhase)) {
                mCheckedCardIdList.addAll(mPhaseCardMap.get(phaseCard));
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Preference key for the checked card ids, stored as a JSON array of strings.
     */
    public static final String PREFS_CHECKED_CARDS = "checked_cards";
    private final String PREFS_CHECK_ALL = "check_all";
    private final String PREFS_CHECKED_PHASE = "checked_phase";

    private void loadCheckedPhaseAndCards() {
        String checkedCardIds = AppPreferencesHelper.loadStringPreferenceByKey(PREFS_CHECKED_CARDS);
        mCheckedPhase = AppPreferencesHelper.loadStringPreferenceByKey(PREFS_CHECKED_PHASE, "0");
        mCheckAll = AppPreferencesHelper.loadBooleanPreferenceByKey(PREFS_CHECK_ALL, false);
        // An empty or missing value keeps the current list; otherwise Gson replaces it with the
        // stored array.
        if (!TextUtils.isEmpty(checkedCardIds)) {
            mCheckedCardIdList = new Gson().fromJson(checkedCardIds, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
    }

    private void saveCheckedPhaseAndCards() {
        String checkedCardIds = new Gson().toJson(mCheckedCardIdList);
        AppPreferencesHelper.saveStringPreferenceByKey(PREFS_CHECKED_CARDS, checkedCardIds);
        AppPreferencesHelper.saveStringPreferenceByKey(PREFS_CHECKED_PHASE, mCheckedPhase);
    }

    private void saveCheckAllState() {
        AppPreferencesHelper.saveBooleanPreferenceByKey(PREFS_CHECK_ALL, mCheckAll);
    }

    /**
     * Six grid columns, which match the one-sixth width used to size each card in
     * CardListViewHolder.
     */
    private final int SPAN_COUNT = 6;

    // ################# ViewHolder ############################

    public static class CardListViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView cardImage;
        public ImageView cardImageCheck;

        /**
         * Sizes each card image to a sixth of the screen width less 95dp, at a 179:217
         * width-to-height ratio. At 1080px and density 3 that gives (1080 - 285) / 6 = 132px wide
         * and 132 * 217 / 179 = 160px high.
         */
        public CardListViewHolder(View view) {
            super(view);
            cardImage = (SimpleDraweeView) view.findViewById(R.id.card_img);
            final float density = view.getResources().getDisplayMetrics().density;
            int itemWidth = (int) ((view.getResources().getDisplayMetrics().widthPixels - 95 * density) / 6);
            int itemHeight = itemWidth * 217 / 179;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cardImage.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            cardImage.setLayoutParams(layoutParams);

            cardImageCheck = (ImageView) view.findViewById(R.id.card_checked);
        }

    }

    class CardListAdapter extends RecyclerViewAdapter<GetCardListEvent.CardInfo, CardListViewHolder> {

        public CardListAdapter() {
            super(R.layout.recommender_card_item, CardListViewHolder.class);
        }

        @Override
        public void populateViewHolder(final CardListViewHolder viewHolder, final GetCardListEvent.CardInfo model, final int position) {
            // The card model is kept as the image view's tag.
            viewHolder.cardImage.setTag(model);
            // The check mark shows exactly when the card's id is in mCheckedCardIdList.
            if (mCheckedCardIdList.contains(model.card_id)) {
                viewHolder.cardImageCheck.setVisibility(View.VISIBLE);
            } else {
                viewHolder.cardImageCheck.setVisibility(View.GONE);
            }

            viewHolder.cardImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the mark's visibility as the current state and changes the mark and the
                    // list together; mCheckedPhase and mCheckAll stay as they were.
                    if (viewHolder.cardImageCheck.getVisibility() == View.VISIBLE) {
                        viewHolder.cardImageCheck.setVisibility(View.GONE);
                        mCheckedCardIdList.remove(model.card_id);
                    } else {
                        viewHolder.cardImageCheck.setVisibility(View.VISIBLE);
                        mCheckedCardIdList.add(model.card_id);
                    }
                }
            });

            viewHolder.cardImage.setImageURI(model.image);

        }
    }

    // ####################### EVENT #################################

    public void onEventMainThread(GetCardListEvent event) {
        // Returns early when the fragment is detached, since the handler touches views and
        // resources.
        if (getActivity() == null) {
            return;
        }

        if (event.isSuccess()) {
            ArrayList<GetCardListEvent.CardInfo> list = new ArrayList<>();

            // A non-empty list shows the header and footer and builds the phases; an empty one
            // hides them and passes an empty list on.
            if (event.rsp.data.size() > 0) {
                mHeaderView.setVisibility(View.VISIBLE);
                mFooterView.setVisibility(View.VISIBLE);

                list = event.rsp.data;
                initPhaseAndCards(list);
            } else {
                mHeaderView.setVisibility(View.GONE);
                mFooterView.setVisibility(View.GONE);
            }
            onDataLoaded(true, list, false, 1, 1);
        } else {
            // On failure the header and footer are hidden and null is passed as the data.
            mHeaderView.setVisibility(View.GONE);
            mFooterView.setVisibility(View.GONE);
            onDataLoaded(false, null, false, 1, 1);
        }
    }
}
