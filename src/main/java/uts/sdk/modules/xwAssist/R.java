package uts.sdk.modules.xwAssist;

public final class R {

    public static final class xml {
        public static int assist_ime = 2131820544;

        private xml() {
        }
    }

    private R() {
    }
}
