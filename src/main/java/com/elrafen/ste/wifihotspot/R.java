package com.elrafen.ste.wifihotspot;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int configuring1=0x7f020000;
        public static final int configuring2=0x7f020001;
        public static final int ic_widget_hotspot=0x7f020002;
        public static final int off=0x7f020003;
        public static final int on=0x7f020004;
        public static final int press=0x7f020005;
        public static final int preview=0x7f020006;
        public static final int release=0x7f020007;
        public static final int selector=0x7f020008;
    }
    public static final class id {
        public static final int background=0x7f070001;
        public static final int glow=0x7f070002;
        public static final int linearlayout=0x7f070000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int widget_text=0x7f050001;
    }
    public static final class style {
        public static final int Theme_Transparent=0x7f060000;
    }
    public static final class xml {
        public static final int hello_widget_provider=0x7f040000;
    }
}
