package net.telrotia.sdk;

/**
 * 资源类
 */
public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }

        public static final int app = 2130903040;
        public static final int host = 2130903041;

    }

    public static final class dimen {
        private dimen() {
        }

        public static final int wonsdk_loading_dialog_width = 2131165372;
        public static final int wonsdk_loading_dialog_height = 2131165371;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int bg_web_loading = 2131230840;
    }

    public static final class id {
        private id() {
        }

        public static final int safe_webview = 2131296595;
        public static final int loading_image = 2131296476;
        public static final int loading_text = 2131296477;
    }

    public static final class layout {
        private layout() {
        }

        public static final int wonsdk_loading = 2131427427;
        public static final int wonsdk_safe_browser = 2131427428;
    }

    public static final class string {
        private string() {
        }

        public static final int wonsdk_authorized = 2131624135;
        public static final int wonsdk_authorizing = 2131624136;
        public static final int wonsdk_balance_queryed = 2131624137;
        public static final int wonsdk_balance_querying = 2131624138;
        public static final int wonsdk_forbidden = 2131624139;
        public static final int wonsdk_no_network_message = 2131624140;
        public static final int wonsdk_no_network_title = 2131624141;
        public static final int wonsdk_ok = 2131624142;
        public static final int wonsdk_paid = 2131624143;
        public static final int wonsdk_paying = 2131624144;
        public static final int wonsdk_server_error_message = 2131624145;
        public static final int wonsdk_server_error_title = 2131624146;
        public static final int wonsdk_unauthorized = 2131624147;
        public static final int wonsdk_user_authed = 2131624148;
        public static final int wonsdk_user_authing = 2131624149;

    }
}
