/*
 * Part of the local server stand-in: the third-party token sign-in (203.0.113.10:8082
 * /open/xtokenlogin.do), which makes an account at a partner's first sign-in, and WeChat's code
 * for token exchange (https://api.weixin.qq.com/sns/oauth2/access_token).
 */
package server;

final class SignInRoutes implements Route {

    @Override
    public Reply answer(Exchange ex) {
        if (ex.path.endsWith("/sns/oauth2/access_token")) {
            String code = ex.param("code");
            if (code == null || code.isEmpty() || ex.param("appid") == null) {
                return Reply.json(Reply.obj("errcode", 40029, "errmsg", "invalid code"));
            }
            // A code is "<user>_<n>": the part before '_' names the WeChat user, so it gives the openid.
            String user = code.contains("_") ? code.substring(0, code.lastIndexOf('_')) : code;
            return Reply.json(Reply.obj("access_token", "wxat" + hex(ex.param("appid") + code), "expires_in", 7200,
                    "refresh_token", "wxrt" + hex(code), "openid", "o" + hex(ex.param("appid") + ":" + user),
                    "scope", "snsapi_userinfo"));
        }
        String source = ex.param("source");
        String token = ex.param("tokenid");
        if (token == null || token.isEmpty()) {
            return Reply.json(Reply.obj("rcode", 2, "msg", "缺少 tokenid"));
        }
        // WeChat names its user (openid); QQ and Weibo send only the token, "<user>_<n>" naming the user.
        String partner = "qq".equals(source) ? ex.param("partner_uid")
                : token.contains("_") ? token.substring(0, token.lastIndexOf('_')) : token;
        String kind = "qq".equals(source) ? "微信用户" : "sina".equals(source) ? "微博用户" : "newqq".equals(source) ? "QQ用户" : null;
        if (kind == null || partner == null || partner.isEmpty()) {
            return Reply.json(Reply.obj("rcode", 3, "msg", "不支持的登录方式"));
        }
        String key = source + ":" + partner;
        String[] account = ex.store.thirdParty.get(key);
        if (account == null) {
            account = new String[]{source + "_" + hex(key), hex("info:" + key) + hex(key + ":info"), kind + hex(partner).substring(0, 4)};
            ex.store.thirdParty.put(key, account);
        }
        return Reply.json(Reply.obj("rcode", 1, "username", account[0], "accountinfo", account[1],
                "partner_nickname", account[2]));
    }

    static String hex(String s) {
        return String.format("%08x", s.hashCode());
    }
}
