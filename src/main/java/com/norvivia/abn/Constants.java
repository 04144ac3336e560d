/*
 * Shared string constants: server endpoints built from one base URL, plus the shared-preference
 * keys under which the login flow stores the device token and member details.
 */
package com.norvivia.abn;

public class Constants {

    public static class KEYS {

        /**
         * Uses the abn.server system property when it is set, otherwise the built-in default; both
         * endpoints below derive from it.
         */
        private static final String SERVER = System.getProperty("abn.server", "https://203.0.113.10/abn_app");

        /**
         * Callers append an action name, e.g. phpurl + "ValidateMemberLogin".
         */
        public static final String phpurl = SERVER + "/app.php?a=";
        public static final String navUrl = SERVER;

        public static final String DEVICE_TOKEN = "device_token";

        public static final String MEMBER_LOGIN_STATUS = "member_login_status";
        public static final String MEMBER_TYPE = "member_type";
        public static final String MEMBER_INT_CODE = "member_int_code";
        public static final String MEMBER_STATUS = "member_status";
        public static final String MEMBER_NAME = "member_name";
        public static final String MEMBER_PICTURE = "member_picture";

        public static final String DUTY_SERVICE_NOTIFICATION_ID = "duty_service_notification_id";

    }
}
