/*
 * Drives one end-to-end pass of the card recommender. RecommendedCardGroupActivity sends the user
 * to CardActivity, which fetches the card list, lets phases be picked and saves the checked card
 * ids to preferences when generation succeeds. The Events rule starts the local server and records
 * EventBus posts, so openCards can wait for a GetCardListEvent before idling the main looper. Rows
 * and texts are read back through helpers from other test classes.
 */
package com.duowan;

import static com.duowan.ArticleTestCase.text;
import static com.duowan.MineActivityTest.row;
import static com.duowan.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.api.ApiClient;
import com.duowan.api.event.GetCardListEvent;
import com.duowan.helper.AppPreferencesHelper;
import com.duowan.login.LoginWebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The card recommender against the local server: owned cards picked by phase in CardActivity (at
 * least 8 to generate), then the recommended decks with missing cards greyed and the average
 * holy water.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    @Rule
    public final Events events = Events.aroundLocalServer();

    private CardActivity openCards() {
        CardActivity cards = launch(CardActivity.class);
        // Waits for the list answer and takes it off the record, so a later next call waits for a
        // fresh one.
        events.next(GetCardListEvent.class);
        // Delivers the main-thread work queued by that answer, so the phase views exist before the
        // caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return cards;
    }

    private static String dialogMessage() {
        return text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.dialog_msg);
    }

    @Test
    public void cardsPickedByPhaseGiveRecommendedDecks() {
        RecommendedCardGroupActivity.start(Robolectric.buildActivity(AboutUsActivity.class).setup().get());
        RecommendedCardGroupActivity decks = launch(RecommendedCardGroupActivity.class);
        assertEquals(View.GONE, decks.findViewById(R.id.load_data_state_view).getVisibility());
        decks.findViewById(R.id.add_new_card_btn).performClick();
        CardActivity cards = openCards();
        // A second answer (a refresh) must not count any card twice.
        ApiClient.getCardList();
        events.next(GetCardListEvent.class);
        ViewGroup phases = (ViewGroup) cards.findViewById(R.id.phase_view);
        // Eight phase buttons; the last one covers phases 8 and 9 together.
        assertEquals(8, phases.getChildCount());
        assertEquals("8/9阶", ((TextView) phases.getChildAt(7)).getText().toString());

        // Picking the second phase also selects the first but not the third, so a phase takes in
        // the phases below it.
        phases.getChildAt(1).performClick();
        assertTrue(phases.getChildAt(0).isSelected());
        assertFalse(phases.getChildAt(2).isSelected());
        cards.findViewById(R.id.generate_card_group).performClick();
        // Two phases hold too few cards, so the warning appears, the screen stays open and nothing
        // is saved.
        assertEquals("你选择的卡牌太少，暂无合适的推荐卡组", dialogMessage());
        assertFalse(cards.isFinishing());
        assertNull(AppPreferencesHelper.loadStringPreferenceByKey(CardFragment.PREFS_CHECKED_CARDS));

        // Phase four reaches the eight-card minimum, so generation finishes the screen and saves
        // the ids in this order.
        phases.getChildAt(3).performClick();
        cards.findViewById(R.id.generate_card_group).performClick();
        assertTrue(cards.isFinishing());
        assertEquals("[\"1\",\"2\",\"3\",\"8\",\"4\",\"12\",\"5\",\"6\"]",
                AppPreferencesHelper.loadStringPreferenceByKey(CardFragment.PREFS_CHECKED_CARDS));

        RecyclerView list = (RecyclerView) decks.findViewById(R.id.recycler_view);
        View owned = row(list, 0);
        assertEquals("8张", text(decks.findViewById(R.id.ll_header_view), R.id.card_number));
        assertEquals("巨人法师推进", text(owned, R.id.card_group_name));
        // The first deck is fully owned, so its missing-count view is hidden; its average holy
        // water is 3.25.
        assertEquals(View.GONE, owned.findViewById(R.id.not_fullfil_number).getVisibility());
        assertEquals("圣水：3.25", text(owned, R.id.holywater));
        View rush = row(list, 1);
        assertEquals("缺少2张卡牌", text(rush, R.id.not_fullfil_number));
        assertEquals("圣水：3.0", text(rush, R.id.holywater));
        ViewGroup rushCards = (ViewGroup) rush.findViewById(R.id.item_group_cards);
        // The second deck's first card is not owned and is greyed by a color filter; its second
        // card is owned and left plain.
        assertNotNull(((ImageView) rushCards.getChildAt(0)).getColorFilter());
        assertNull(((ImageView) rushCards.getChildAt(1)).getColorFilter());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.card_fighting).getVisibility());

        // Expanding the first deck shows its combination, and the check-more link opens the deck
        // page in LoginWebActivity.
        owned.findViewById(R.id.expand_btn).performClick();
        assertEquals(View.VISIBLE, owned.findViewById(R.id.card_group_combination_item).getVisibility());
        assertEquals("巨人 + 法师", text(owned, R.id.card_group_combination_name));
        owned.findViewById(R.id.card_group_combination_check_more).performClick();
        Intent more = shadowOf(decks).getNextStartedActivity();
        assertEquals(LoginWebActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("http://cr.app.example/deck/1.html", more.getStringExtra("com.duowan.login.URL"));

        // My cards: check all, then reset leaves too few again.
        decks.findViewById(R.id.my_card).performClick();
        cards = openCards();
        cards.findViewById(R.id.check_all_cards_btn).performClick();
        cards.findViewById(R.id.generate_card_group).performClick();
        assertTrue(cards.isFinishing());
        // Check-all is remembered along with phase 8 as the checked phase, and the header now
        // counts 12 cards.
        assertTrue(AppPreferencesHelper.loadBooleanPreferenceByKey("check_all", false));
        assertEquals("8", AppPreferencesHelper.loadStringPreferenceByKey("checked_phase"));
        row(list, 0);
        assertEquals("12张", text(decks.findViewById(R.id.ll_header_view), R.id.card_number));

        decks.findViewById(R.id.my_card).performClick();
        cards = openCards();
        // Reset clears the selection, check-all included, so generating shows the warning again.
        cards.findViewById(R.id.reset_card_group).performClick();
        assertFalse(cards.findViewById(R.id.check_all_cards_btn).isSelected());
        cards.findViewById(R.id.generate_card_group).performClick();
        assertEquals("你选择的卡牌太少，暂无合适的推荐卡组", dialogMessage());
    }
}
