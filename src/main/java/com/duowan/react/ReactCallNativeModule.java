/*
 * Exposes one method to the React Native script under the name ReactCallNative. That method
 * dispatches on an event-name string to a handler. Each handler reads its data out of the params
 * map and opens a native screen or calls into SearchActivity. Most list clicks pass through
 * parseUrl, which picks a screen from url.type. Video clicks instead turn the row map into JSON
 * with the two converters and read it into a VideoModel with Gson.
 */
package com.duowan.react;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.duowan.GalleryActivity;
import com.duowan.NewsDetailActivity;
import com.duowan.SearchActivity;
import com.duowan.VideoDetailActivity;
import com.duowan.api.comm.UrlModel;
import com.duowan.api.comm.VideoModel;
import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.login.LoginWebActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactCallNativeModule extends ReactContextBaseJavaModule {

    /**
     * The name argument is compared with these strings using equals, so an incoming event name
     * must match one exactly.
     */
    private final String REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_BANNER_SELECTED = "REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_BANNER_SELECTED";
    private final String REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_TAG_SELECTED = "REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_TAG_SELECTED";
    private final String REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_CELL_SELECTED = "REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_CELL_SELECTED";
    private final String REACT_CALL_NATIVE_VIDEO_LIST_VIEW_CELL_SELECTED = "REACT_CALL_NATIVE_VIDEO_LIST_VIEW_CELL_SELECTED";
    private final String REACT_CALL_NATIVE_ARTICLE_TOPIC_VIEW_CELL_SELECTED = "REACT_CALL_NATIVE_ARTICLE_TOPIC_VIEW_CELL_SELECTED";

    private final String REACT_CALL_NATIVE_SEARCH_FIRST_HOT_KEYWORD = "REACT_CALL_NATIVE_SEARCH_FIRST_HOT_KEYWORD";
    private final String REACT_CALL_NATIVE_SEARCH_KEYWORD_SELECTED = "REACT_CALL_NATIVE_SEARCH_KEYWORD_SELECTED";
    private final String REACT_CALL_NATIVE_SEARCH_RESULT_SELECTED = "REACT_CALL_NATIVE_SEARCH_RESULT_SELECTED";
    private final String REACT_CALL_NATIVE_SEARCH_RESULT_VIDEO_SELECTED = "REACT_CALL_NATIVE_SEARCH_RESULT_VIDEO_SELECTED";


    public ReactCallNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // Name the script uses to find this module among NativeModules.
        return "ReactCallNative";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // No constants are exported; an empty map is returned.
        final Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    @ReactMethod
    public void reactCallNative(final String name, final ReadableMap params){
        // Without a current Activity the event is dropped, since every handler starts an Activity
        // or calls into one.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // @ReactMethod calls arrive on a module thread, so dispatch is posted to the UI thread
            // before any Activity is started or SearchActivity is touched.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Names are checked in order; a name that matches no branch is ignored.
                    if (REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_BANNER_SELECTED.equals(name)) { //文章页面的首页顶部图片轮播点击
                        clickBanner(params);
                    } else if (REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_TAG_SELECTED.equals(name)) { //文章页面的热词点击
                        clickTag(params);
                    } else if (REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_CELL_SELECTED.equals(name)) {  //文章页面的文章item点击
                        clickNews(params);
                    } else if (REACT_CALL_NATIVE_VIDEO_LIST_VIEW_CELL_SELECTED.equals(name)) {  //视频页面的视频item点击
                        clickVideo(params);
                    } else if (REACT_CALL_NATIVE_ARTICLE_TOPIC_VIEW_CELL_SELECTED.equals(name)) { //文章页面的话题item点击
                        // A topic cell is handled exactly like an article cell.
                        clickNews(params);
                    } else if (REACT_CALL_NATIVE_SEARCH_KEYWORD_SELECTED.equals(name)) { //搜索页面热词选中
                        clickKeyword(params);
                    } else if (REACT_CALL_NATIVE_SEARCH_RESULT_SELECTED.equals(name)) { //搜索页面item点击
                        clickSearchResult(params);
                    } else if (REACT_CALL_NATIVE_SEARCH_RESULT_VIDEO_SELECTED.equals(name)) { //搜索结果中的视频点击
                        clickSearchResultVideo(params);
                    } else if (REACT_CALL_NATIVE_SEARCH_FIRST_HOT_KEYWORD.equals(name)) { //搜索页面首个热词设置
                        setHotKeyword(params);
                    }
                }
            });
        }
    }

    //Banner点击
    private void clickBanner(ReadableMap params) {
        // A null params map or a missing carousel key ignores the click.
        if (params != null && params.hasKey("carousel")) {
            ReadableMap carousel = params.getMap("carousel");
            parseUrl(carousel);
        }
    }

    //热词点击
    private void clickTag(ReadableMap params) {
        if (params != null && params.hasKey("tag")) {
            ReadableMap tag = params.getMap("tag");
            parseUrl(tag);
        }
    }

    //新闻点击
    private void clickNews(ReadableMap params) {
        if (params != null && params.hasKey("rowData")) {
            ReadableMap data = params.getMap("rowData");
            parseUrl(data);
        }
    }

    //视频点击
    private void clickVideo(ReadableMap params) {
        if (params != null && params.hasKey("rowData")) {
            ReadableMap data = params.getMap("rowData");
            // opentype arrives as a string and must hold an integer. For example, "1" opens the
            // web detail page from channelId and article_id; any other number treats the whole row
            // as a video.
            if (Integer.parseInt(data.getString("opentype")) == 1) {  //跳转web详情页面
                String id = data.getString("article_id");
                NewsDetailActivity.start(getCurrentActivity(), data.getString("channelId"), id);
            } else {
                try {
                    // Converting to JSON lets Gson map the row's keys onto VideoModel fields by
                    // name; keys with no matching field are skipped.
                    JSONObject jsonObject = convertMapToJson(data);
                    VideoModel videoModel = new Gson().fromJson(jsonObject.toString(), new TypeToken<VideoModel>() {
                    }.getType());
                    VideoDetailActivity.start(getCurrentActivity(), videoModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //搜索页面视频点击
    private void clickSearchResultVideo(ReadableMap params) {
        if(params != null && params.hasKey("rowData")){
            ReadableMap data = params.getMap("rowData");
            try {
                JSONObject jsonObject = convertMapToJson(data);
                // Unlike clickVideo there is no opentype check, so every search result opens the
                // video page. Any exception, not only JSONException, is caught and printed.
                VideoModel videoModel = new Gson().fromJson(jsonObject.toString(), new TypeToken<VideoModel>() {
                }.getType());
                VideoDetailActivity.start(getCurrentActivity(), videoModel);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    //搜索页面热词变化
    private void setHotKeyword(ReadableMap params) {
        // Acts only while the current Activity is a SearchActivity; on any other screen the event
        // is ignored.
        if (params != null && params.hasKey("firstHotKeyword") && getCurrentActivity() instanceof SearchActivity) {
            ((SearchActivity) getCurrentActivity()).setHotKeyword(params.getString("firstHotKeyword"));
        }
    }

    //关键词点击
    private void clickKeyword(ReadableMap params) {
        if (params != null && params.hasKey("keyword") && getCurrentActivity() instanceof SearchActivity) {
            ((SearchActivity) getCurrentActivity()).selectKeyword(params.getString("keyword"));
        }
    }

    //搜索结果点击
    private void clickSearchResult(ReadableMap params) {
        if (params != null && params.hasKey("rowData")) {
            ReadableMap result = params.getMap("rowData");
            parseUrl(result);
        }
    }

    /**
     * 解析url跳转
     */
    private void parseUrl(ReadableMap dataMap) {
        // url.type 1 opens news detail by channelId and url.id. Type 2 or 4 opens LoginWebActivity
        // with url.url and the row title, and 3 opens ThreadActivity. Type 5 opens the gallery
        // with url.id and articleUrl, and 6 goes to UrlModel. Any other type, or a missing url
        // key, does nothing.
        if (dataMap.hasKey("url")) {
            ReadableMap urlMap = dataMap.getMap("url");
            int type = urlMap.getInt("type");
            if (type == 1) {
                //进入web详情页面
                NewsDetailActivity.start(getCurrentActivity(), dataMap.getString("channelId"), urlMap.getString("id"));
            } else if (type == 2 || type == 4) {
                //login
                String url = urlMap.getString("url");
                String title = dataMap.getString("title");
                LoginWebActivity.start(getCurrentActivity(), url, title);
            } else if (type == 3) {
                //进入thread详情页面
                ThreadActivity.start(getCurrentActivity(), Integer.parseInt(urlMap.getString("id")));
            } else if (type == 5) {
                GalleryActivity.start(getCurrentActivity(), urlMap.getString("id"), dataMap.getString("articleUrl"));
            } else if (type == 6) {
                //点击的是专题
                UrlModel url = new UrlModel();
                url.type = type;
                url.id = urlMap.getString("id");
                url.url = urlMap.getString("url");
                // The cast requires the current Activity to be a FragmentActivity. clickUrlMode
                // also receives the row's channelId, articleUrl and title.
                url.clickUrlMode((FragmentActivity) getCurrentActivity(), dataMap.getString("channelId"), dataMap.getString("articleUrl"), dataMap.getString("title"));
            }
        }
    }

    //map转json
    private static JSONObject convertMapToJson(ReadableMap readableMap) throws JSONException {
        // Copies every key so Gson can read the map. Null values become JSONObject.NULL, so the
        // key is kept.
        JSONObject object = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    object.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    object.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // Every number is read as a double, so an integer 3 is written as 3.0.
                    object.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    object.put(key, readableMap.getString(key));
                    break;
                case Map:
                    // Nested maps and arrays recurse through the two converters to any depth.
                    object.put(key, convertMapToJson(readableMap.getMap(key)));
                    break;
                case Array:
                    object.put(key, convertArrayToJson(readableMap.getArray(key)));
                    break;
            }
        }
        return object;
    }

    //array 转json
    private static JSONArray convertArrayToJson(ReadableArray readableArray) throws JSONException {
        // Keeps element order by index, with the same type handling as convertMapToJson, including
        // numbers stored as doubles.
        JSONArray array = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    array.put(JSONObject.NULL);
                    break;
                case Boolean:
                    array.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    array.put(readableArray.getDouble(i));
                    break;
                case String:
                    array.put(readableArray.getString(i));
                    break;
                case Map:
                    array.put(convertMapToJson(readableArray.getMap(i)));
                    break;
                case Array:
                    array.put(convertArrayToJson(readableArray.getArray(i)));
                    break;
            }
        }
        return array;
    }
}
