/*
 * Holds the SDK's fixed settings: server endpoints, resource names looked up at run time, the
 * automatic support texts and font size limits. Every endpoint address is built from one base when
 * the class loads. The base can therefore only be changed by setting the bhasha.sdk.server system
 * property before AppConfig is first used.
 */
package lk.bhasha.sdk.configs;

/**
 * This class holds Application level configuration data
 */
public class AppConfig {

    /**
     * Base address of the SDK server; the system property bhasha.sdk.server points it elsewhere
     */
    private static final String URL_BHAHSA_BASIC = System.getProperty("bhasha.sdk.server", "http://api-host.example/api/core/2.1");

    /**
     * Server address for authentication
     */
    public static final String URL_BHASHA_AUTHENTICATION = URL_BHAHSA_BASIC + "/auth/AppAuthentication";

    /**
     * Authentication key string
     */
    public static final String BHAHSA_AUTHENTICATION_KEY = "YOUR_AUTHENTICATION_KEY";

    /**
     * Basic URL part for Registration request
     */
    private static final String URL_REGISTRATION_BASIC = URL_BHAHSA_BASIC + "/auth";

    /**
     * Basic URL part for Analytics request
     */
    private static final String URL_ANALYTICS_BASIC = URL_BHAHSA_BASIC + "/stats";

    /**
     * Support Message Post URL
     */
    public static final String URL_SUPPORT_SEND = URL_BHAHSA_BASIC + "/support/PostMsg";

    /**
     * Check for new notifications URL
     */
    public static final String URL_CHECK_NOTIFICATION = URL_BHAHSA_BASIC + "/auth/CheckUpdates";

    /**
     * Endpoint for push notification acknowledgements, placed under the stats path.
     */
    public static final String URL_ANALYTICS_ACKNOWLEDGEMENT = URL_BHAHSA_BASIC + "/stats/PushNotification";

    public static final int PLATFORM_ANDROID = 1;
    public static final String IC_LAUNCHER = "ic_launcher";
    /**
     * Android resource URI prefix, where the %s takes a package name.
     */
    public static final String RESOURCE_BASE = "android.resource://%s/";
    /**
     * Names of resources looked up at run time; app_name supplies the app name for the greeting
     * below.
     */
    public static final String APP_NAME = "app_name";
    /**
     * Format string with one %s for the app name, filled in SupportActivity.addFirstMessage.
     */
    public static final String SUPPORT_FIRST_AUTO_MESSAGE = "Ayubowan! Let us know if you have any issues, concerns or feedback on %s App. We\u2019re happy to provide you technical support in person via this App Support";
    public static final String SUPPORT_WAIT_AUTO_MESSAGE = "Thanks for your message! We will get back to you soon.";
    public static final String SUPPORT_HISTORY_FILE_NAME = "support_history";
    /**
     * Text sizes range from 12 to 64 and start at 16.
     */
    public static final int FONT_SIZE_MIN = 12;
    public static final int DEFAULT_TEXT_SIZE = 16;
    public static final int FONT_SIZE_MAX = 64;
    public static final String PRIMARY_COLOR = "colorPrimary";
    public static final String ACCENT_COLOR = "colorAccent";


    public static final String GOOGLE_ID_ENTERPRISE = "YOUR_ENTERPRISE_GOOGLE_PROJECT_ID";
    public static final String GOOGLE_ID_BHASHA = "YOUR_GOOGLE_PROJECT_ID";


}
