package duowan.com.sharesdk;

import java.util.ArrayList;

/**
 * What is shared, plus the SDK settings ShareActivity fills in before sending.
 */
public class ShareParams {

    public String title;
    public String description;
    public String url;
    /**
     * A local file path, or an http(s) URL that ShareHelper downloads first.
     */
    public String image;
    public ArrayList<String> imageUrls;

    public String appKey;
    public String scope;
    public String redirectUrl;

    public ShareParams(String title, String description, String url, String image, ArrayList<String> imageUrls) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.image = image;
        this.imageUrls = imageUrls;
    }
}
