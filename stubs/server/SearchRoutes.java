/*
 * Part of the local server stand-in: apps.example search (news/Search), the news (type 0) or videos
 * (type 1) whose titles hold the keyword, paged like the lists.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class SearchRoutes implements Route {

    @Override
    public Reply answer(Exchange ex) {
        String keyword = ex.param("keyword");
        if (NewsRoutes.isEmpty(keyword)) {
            return Reply.fail(1, "请输入关键词");
        }
        boolean videos = ex.intParam("type", 0) == 1;
        List<Object> found = new ArrayList<>();
        for (JsonElement e : ex.store.array(videos ? "videos" : "news")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get(videos ? "video_title" : "title").getAsString().contains(keyword)) {
                found.add(videos ? NewsRoutes.video(ex.store, item) : NewsRoutes.news(ex.store, item));
            }
        }
        return NewsRoutes.list(ex, videos ? "videos" : "news", found, null, NewsRoutes.PAGE_SIZE);
    }
}
