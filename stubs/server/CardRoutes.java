/*
 * Part of the local server stand-in: cards.example (the card list by phase, and the recommended
 * decks that hold the checked cards, with holy water per card and card combinations).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class CardRoutes implements Route {

    @Override
    public Reply answer(Exchange ex) {
        Store store = ex.store;
        String r = ex.param("r");
        if ("card/getlist".equals(r)) {
            List<Object> cards = new ArrayList<>();
            for (JsonElement e : store.array("cards")) {
                JsonArray card = e.getAsJsonArray();
                cards.add(Reply.obj("card_id", card.get(0).getAsString(), "phase", card.get(1).getAsString(),
                        "image", image(card.get(0).getAsString())));
            }
            return Reply.ok(cards);
        } else if ("cardgroup/getrecommendedgroup".equals(r)) {
            final List<String> checked = ex.params.containsKey("card_id[]") ? ex.params.get("card_id[]") : new ArrayList<String>();
            List<JsonObject> decks = new ArrayList<>();
            for (JsonElement e : store.array("decks")) {
                if (checked.isEmpty() || matches(e.getAsJsonObject(), checked) > 0) {
                    decks.add(e.getAsJsonObject());
                }
            }
            Collections.sort(decks, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return matches(b, checked) - matches(a, checked);
                }
            });
            List<Object> groups = new ArrayList<>();
            for (JsonObject deck : decks) {
                groups.add(group(store, deck));
            }
            return Reply.ok(groups);
        }
        return Reply.fail(404, "未知接口 " + r);
    }

    private static int matches(JsonObject deck, List<String> checked) {
        int n = 0;
        for (JsonElement id : deck.getAsJsonArray("cards")) {
            if (checked.contains(id.getAsString())) {
                n++;
            }
        }
        return n;
    }

    private static Map<String, Object> group(Store store, JsonObject deck) {
        List<Object> cards = new ArrayList<>();
        for (JsonElement id : deck.getAsJsonArray("cards")) {
            for (JsonElement e : store.array("cards")) {
                JsonArray card = e.getAsJsonArray();
                if (card.get(0).getAsString().equals(id.getAsString())) {
                    cards.add(Reply.obj("card_id", id.getAsString(), "image", image(id.getAsString()),
                            "holywater", String.format("%.1f", card.get(2).getAsFloat())));
                }
            }
        }
        List<Object> combinations = new ArrayList<>();
        for (JsonElement e : deck.getAsJsonArray("combination")) {
            JsonObject combination = e.getAsJsonObject();
            List<Object> images = new ArrayList<>();
            for (JsonElement id : combination.getAsJsonArray("cards")) {
                images.add(Reply.obj("image", image(id.getAsString())));
            }
            combinations.add(Reply.obj("combination_name", combination.get("combination_name").getAsString(),
                    "combination_intro", combination.get("combination_intro").getAsString(), "combination_cards", images));
        }
        String name = deck.get("group_name").getAsString();
        return Reply.obj("group_name", name, "fighting", deck.get("fighting").getAsString(),
                "cup", deck.get("cup").getAsString(), "phase", deck.get("phase").getAsString(),
                "intro", deck.get("intro").getAsString(), "detail_url", "http://cr.app.example/deck/"
                        + indexOf(store, deck) + ".html",
                "cards", cards, "combination", combinations);
    }

    private static int indexOf(Store store, JsonObject deck) {
        JsonArray decks = store.array("decks");
        for (int i = 0; i < decks.size(); i++) {
            if (decks.get(i) == deck) {
                return i + 1;
            }
        }
        return 0;
    }

    static String image(String cardId) {
        return "http://pic.example/card/" + cardId + ".png";
    }
}
