/*
 * Part of the local server stand-in: the route table. A route is found by host + path + "?r=…"
 * (apps.example, cards.example) or "?module=…" (the forum API), then host + path, then the host,
 * then any image URL, then the host's pages ("host/*"). To add a route: write a class implementing
 * Route and add one line here.
 */
package server;

import java.util.HashMap;
import java.util.Map;

final class Routes {

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Route MEDIA = new MediaRoutes();

    static {
        Route news = new NewsRoutes();
        Route comments = new CommentRoutes();
        Route users = new UserRoutes();
        Route cards = new CardRoutes();
        Route signIn = new SignInRoutes();
        Route forum = new ForumRoutes();
        Route pages = new Pages();

        add("apps.example/index.php", news); // every ?r= not listed below
        add("apps.example/index.php?r=comment/PicInfo", comments);
        add("apps.example/index.php?r=comment/info", comments);
        add("apps.example/index.php?r=comment/comment", comments);
        add("apps.example/index.php?r=comment/reply", comments);
        add("apps.example/index.php?r=comment/add", comments);
        add("apps.example/index.php?r=comment/support", comments);
        add("apps.example/index.php?r=app/Cr", users);
        add("apps.example/index.php?r=user/info", users);
        add("apps.example/index.php?r=user/changeNick", users);
        add("apps.example/index.php?r=user/msg", users);
        add("apps.example/index.php?r=user/Bindappuser", users);
        add("apps.example/index.php?r=vchannel/Update", users);
        add("cards.example/crka/frontend/index.php?r=card/getlist", cards);
        add("cards.example/crka/frontend/index.php?r=cardgroup/getrecommendedgroup", cards);
        add("bbs.example/api/mobile/index.php", forum); // every ?module=
        add("203.0.113.10/open/xtokenlogin.do", signIn);
        add("api.weixin.qq.com/sns/oauth2/access_token", signIn);
        add("video.example/vhuya/playback", MEDIA);
        add("media.example", MEDIA);
        add("avatar.bbs.example", MEDIA);
        add("apps.example/*", pages);
        add("cr.app.example/*", pages);
        add("bbs.example/*", pages);
        add("signup.example/*", pages);
        add("account.example/*", pages);
    }

    private Routes() {
    }

    static void add(String key, Route route) {
        ROUTES.put(key, route);
    }

    static Route find(Exchange ex) {
        String base = ex.host + ex.path;
        String sub = ex.param("r") != null ? "?r=" + ex.param("r") : ex.param("module") != null ? "?module=" + ex.param("module") : "";
        Route route = ROUTES.get(base + sub);
        if (route == null) {
            route = ROUTES.get(base);
        }
        if (route == null) {
            route = ROUTES.get(ex.host);
        }
        if (route == null && MediaRoutes.isImage(ex.path)) {
            route = MEDIA;
        }
        return route != null ? route : ROUTES.get(ex.host + "/*");
    }
}
