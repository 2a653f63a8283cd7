package com.selrodex.app;

public final class R {

    public static final class drawable {
        public static int icon = 2131165374;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 2131623964;
        public static int dcloud_privacy_prompt_accept_button_text = 2131624225;
        public static int dcloud_privacy_prompt_message = 2131624227;
        public static int dcloud_privacy_prompt_refuse_button_text = 2131624228;
        public static int dcloud_privacy_prompt_title = 2131624229;

        private string() {
        }
    }

    public static final class style {
        public static int DCloudActivityTheme = 2131689636;
        public static int DCloudTranslucentTheme = 2131689639;

        private style() {
        }
    }

    private R() {
    }
}
