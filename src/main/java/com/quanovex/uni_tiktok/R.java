package com.quanovex.uni_tiktok;

public final class R {

    public static final class string {
        public static int app_name = 2131623964;

        private string() {
        }
    }

    public static final class xml {
        public static int file_provider_paths = 2131820547;

        private xml() {
        }
    }

    private R() {
    }
}
