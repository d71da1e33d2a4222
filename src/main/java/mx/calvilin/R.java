package mx.calvilin;

public final class R {
    public static final class drawable {
        public static final int logo=0x7f010000;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class raw {
        public static final int catalogo=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        public static final int AppTheme=0x7f050000;
    }
}
