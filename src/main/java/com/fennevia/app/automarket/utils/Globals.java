/*
 * Central table of constants shared across the app: SharedPreferences keys, keys for user fields,
 * notification payload keys that also serve as intent extra names, request and result codes,
 * server status values and limits for image selection. It is abstract and holds only static final
 * fields, so it is used as a namespace rather than instantiated.
 */
package com.fennevia.app.automarket.utils;

import com.fennevia.app.automarket.R;

public abstract class Globals {
    public static final String PREF_FIRST_LAUNCH = "pref_first_launch";
    /**
     * MyFirebaseInstanceService stores the last token the server accepted under this key; renaming
     * it makes the next upload send no old token.
     */
    public static final String PREF_TOKEN = "pref_token";

    /**
     * Also used as the SharedPreferences key for the user id, which is read with a default of 0.
     */
    public static final String REF_USER_ID = "id";
    public static final String REF_USER_NOM= "nom";
    public static final String REF_USER_PRENOM = "prenom";
    public static final String REF_USER_EMAIL = "email";
    public static final String REF_USER_PASSWORD = "password";
    public static final String REF_USER_TELEPHONE = "telephone";
    public static final String REF_USER_SHOW_NUMBER= "show_number";
    public static final String REF_USER_ACTIVE = "active";
    public static final String REF_USER_VILLE = "ville";
    public static final String REF_USER_COMPTE_TYPE = "compte_type";
    public static final String REF_USER_DATE_CREATION = "date_creation";

    /**
     * Holds ten drawable ids, so valid indices run from 0 to 9.
     */
    public static final Integer[] MEMOS_IMG_RES = {
            R.drawable.memo1,
            R.drawable.memo2,
            R.drawable.memo3,
            R.drawable.memo4,
            R.drawable.memo5,
            R.drawable.memo6,
            R.drawable.memo7,
            R.drawable.memo8,
            R.drawable.memo9,
            R.drawable.memo10
    };

    public static final String DELIVERY_FILTER = "com.facoconception.app.delivery_filter" ;
    public static final String SENT_FILTER = "com.facoconception.app.sent_filter" ;

    /**
     * These four names are both the fields looked up in the notification JSON and the extra names
     * handed to NotificationActivity, so changing one changes both sides.
     */
    public static final String NOTIF_IMAGE = "image";
    public static final String NOTIF_TIMESTAMP = "timestamp";
    public static final String NOTIF_TEXT = "message";
    public static final String NOTIF_TITLE = "title";
    /**
     * Key of the nested object in the message data that carries the four fields above.
     */
    public static final String NOTIF_DATA = "data";
    /**
     * The topic onTokenRefresh subscribes to each time the token changes.
     */
    public static final String TOPIC_GLOBAL = "global";

    public static final int NUM_IMAGE_IN_GRID = 4;
    public static final int MAX_SELECTED_PHOTOS = 10;

    public static final int TYPE_OFFRE = 1;
    public static final int TYPE_DEMANDE = 2;
    /**
     * A RequestResponse status equal to REQUEST_OK counts as success. In the token upload, every
     * other value counts as failure, not only REQUEST_FAILED.
     */
    public static final int REQUEST_OK = 1;
    public static final int REQUEST_FAILED = -1;
    public static final int REQUEST_CALL_CODE = 100;
    public static final int REQUEST_SMS_SEND_CODE = 101;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 102;
    public static final int POSTER_REQUEST_CODE = 600;
    public static final int POSTER_RESULT_CODE = 601;
    public static final int CONNEXION_REQUEST_CODE = 500;
    public static final int CONNEXION_RESULT_CODE = 501;

    public static final int NOTIFICATION_ID = 505;

    public static final String SEARCH_TEXT = "search_text";
    public static final String SEARCH_CATEGORIE = "search_categorie";
    public static final String SEARCH_TYPE = "search_type";

    public static final String FETCH_USER_ID = "user_id";
    public static final String FETCH_USER_NOM = "user_nom";
    public static final String FETCH_USER_EMAIL = "user_email";
    public static final String FETCH_USER_PASSWORD = "user_password";
    public static final String FETCH_USER_TELEPHONE = "user_telephone";
    public static final String FETCH_USER_SHOWNUMBER = "user_shownumber";

    public static final String FETCH_CATEGORIE_POS = "categorie_pos";
    public static final String FETCH_CATEGORIE_ITEM = "categorie_item";
    public static final String FETCH_CATEGORIE_TYPE = "categorie_type";

    public static final String FETCH_VILLE_POS = "ville_pos";
    public static final String FETCH_VILLE_ITEM = "ville_item";

    public static final String FETCH_ANNONCE_TITRE = "annonce_titre";
    public static final String FETCH_ANNONCE_COMMENT = "annonce_comment";
    public static final String FETCH_ANNONCE_PRIX = "annonce_prix";

    public static final String ANNONCE_EXTRA = "annonce_extra";

    public static final String IMAGE_URLS = "image_urls";
}
