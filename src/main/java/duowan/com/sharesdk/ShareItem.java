package duowan.com.sharesdk;

/**
 * One cell of the share sheet: its view id, icon and title (and the title shown while selected).
 */
public class ShareItem {

    public int id;
    public int drawableResource;
    public int titleResource;
    public int titleSelectedResource;

    public ShareItem(int id, int drawableResource, int titleResource, int titleSelectedResource) {
        this.id = id;
        this.drawableResource = drawableResource;
        this.titleResource = titleResource;
        this.titleSelectedResource = titleSelectedResource;
    }
}
