package duowan.com.sharesdk;

public final class R {
    public static final class attr {
        public static final int alignmentMode = 2130772239;

        public static final int columnCount = 2130772237;

        public static final int columnOrderPreserved = 2130772241;

        public static final int layout_column = 2130772245;

        public static final int layout_columnSpan = 2130772246;

        public static final int layout_columnWeight = 2130772247;

        public static final int layout_gravity = 2130772248;

        public static final int layout_row = 2130772242;

        public static final int layout_rowSpan = 2130772243;

        public static final int layout_rowWeight = 2130772244;

        public static final int orientation = 2130772235;

        public static final int rowCount = 2130772236;

        public static final int rowOrderPreserved = 2130772240;

        public static final int useDefaultMargins = 2130772238;
    }


    public static final class color {
        public static final int cancel_normal_color = 2131558458;

        public static final int cancel_pressed_color = 2131558459;

        public static final int cancel_text_color = 2131558460;

        public static final int share_bg = 2131558648;

        public static final int share_item_text_color = 2131558649;

        public static final int share_title_text_color = 2131558650;
    }


    public static final class drawable {
        public static final int cancel_selector = 2130837614;

        public static final int ico_pengyouquan = 2130837780;

        public static final int ico_pengyouquan_highlighted = 2130837781;

        public static final int ico_qq = 2130837785;

        public static final int ico_qq_highlighted = 2130837786;

        public static final int ico_qzone = 2130837787;

        public static final int ico_qzone_highlighted = 2130837788;

        public static final int ico_wechat = 2130837792;

        public static final int ico_wechat_highlighted = 2130837793;

        public static final int ico_weibo = 2130837794;

        public static final int ico_weibo_highlighted = 2130837795;

        public static final int share_to_pengyouquan_selector = 2130837960;

        public static final int share_to_qq_selector = 2130837961;

        public static final int share_to_qzone_selector = 2130837962;

        public static final int share_to_wechat_selector = 2130837963;

        public static final int share_to_weibo_selector = 2130837964;
    }


    public static final class dimen {
        public static final int default_gap = 2131296383;
    }


    public static final class id {
        public static final int alignBounds = 2131624007;

        public static final int alignMargins = 2131624008;

        public static final int bottom = 2131623978;

        public static final int center = 2131623979;

        public static final int center_horizontal = 2131623980;

        public static final int center_vertical = 2131623981;

        public static final int clip_horizontal = 2131623993;

        public static final int clip_vertical = 2131623994;

        public static final int end = 2131623982;

        public static final int fill = 2131623995;

        public static final int fill_horizontal = 2131623996;

        public static final int fill_vertical = 2131623983;

        public static final int gridlayout = 2131624191;

        public static final int horizontal = 2131624005;

        public static final int left = 2131623984;

        public static final int pengyouquan = 2131623942;

        public static final int qq = 2131623945;

        public static final int qzone = 2131623946;

        public static final int right = 2131623985;

        public static final int root_view = 2131624190;

        public static final int start = 2131623986;

        public static final int top = 2131623987;

        public static final int tv_cancel = 2131624192;

        public static final int vertical = 2131624006;

        public static final int wechat = 2131623950;

        public static final int weibo = 2131623951;
    }


    public static final class layout {
        public static final int activity_share = 2130968643;

        public static final int share_item = 2130968790;
    }


    public static final class string {
        public static final int pengyouquan = 2131165403;

        public static final int qq = 2131165410;

        public static final int qzone = 2131165419;

        public static final int wechat = 2131165515;

        public static final int weibo = 2131165516;

        public static final int share_cancel = 2131165440;

        public static final int share_to = 2131165441;
    }


    public static final class styleable {
        public static final int GridLayout_Layout_android_layout_height = 1;

        public static final int GridLayout_Layout_android_layout_margin = 2;

        public static final int GridLayout_Layout_android_layout_marginBottom = 6;

        public static final int GridLayout_Layout_android_layout_marginLeft = 3;

        public static final int GridLayout_Layout_android_layout_marginRight = 5;

        public static final int GridLayout_Layout_android_layout_marginTop = 4;

        public static final int GridLayout_Layout_android_layout_width = 0;

        public static final int GridLayout_Layout_layout_column = 10;

        public static final int GridLayout_Layout_layout_columnSpan = 11;

        public static final int GridLayout_Layout_layout_columnWeight = 12;

        public static final int GridLayout_Layout_layout_gravity = 13;

        public static final int GridLayout_Layout_layout_row = 7;

        public static final int GridLayout_Layout_layout_rowSpan = 8;

        public static final int GridLayout_Layout_layout_rowWeight = 9;

        public static final int GridLayout_alignmentMode = 4;

        public static final int GridLayout_columnCount = 2;

        public static final int GridLayout_columnOrderPreserved = 6;

        public static final int GridLayout_orientation = 0;

        public static final int GridLayout_rowCount = 1;

        public static final int GridLayout_rowOrderPreserved = 5;

        public static final int GridLayout_useDefaultMargins = 3;

        public static final int[] GridLayout = { 2130772235, 2130772236, 2130772237, 2130772238, 2130772239, 2130772240, 2130772241 };

        public static final int[] GridLayout_Layout = { 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 2130772242, 2130772243, 2130772244, 2130772245, 2130772246, 2130772247, 2130772248 };
    }
}
