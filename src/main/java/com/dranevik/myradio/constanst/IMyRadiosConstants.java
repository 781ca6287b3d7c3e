package com.dranevik.myradio.constanst;

import com.dranevik.myradio.R;

public interface IMyRadiosConstants {

    public static final String ADMOB_ID_BANNER             = "#";
    public static final String ADMOB_ID_INTERTESTIAL       = "#";

    public static final boolean SHOW_ADVERTISEMENT         = false;

    /**
     * The four LIST_*_ABOUTS arrays are parallel, so entry i of each describes the same About row.
     * Keep all four the same length and in the same order.
     */
    public static final int[] LIST_ICON_ABOUTS            = {
            R.drawable.icon_email, R.drawable.icon_website, R.drawable.icon_facebook, R.drawable.icon_twitter, R.drawable.icon_gplus
    };

    public static final int[] LIST_TITLE_ABOUTS           = {
            R.string.title_contact_us, R.string.title_website,R.string.title_facebook, R.string.title_twitter, R.string.title_google_plus
    };

    public static final int[] LIST_CONTENT_ABOUTS         = {
            R.string.info_contact_us, R.string.info_website,R.string.info_facebook, R.string.info_twitter, R.string.info_google_plus
    };

    /**
     * The URL fields are declared further down, but qualifying them with the interface name lets
     * this initializer use them.
     */
    public static final String[] LIST_LINK_ABOUTS = {
            "Email", IMyRadiosConstants.URL_YOUR_WEBSITE, IMyRadiosConstants.URL_YOUR_FACE_BOOK, IMyRadiosConstants.URL_YOUR_TWITTER, IMyRadiosConstants.URL_YOUR_GOOGLE_PLUS
    };

    /**
     * Interface fields without modifiers are still implicitly public static final.
     */
    public String KEY_HEADER                               = "header";
    public String KEY_URL                                  = "url";

    public String URL_YOUR_WEBSITE                         = "https://www.sampleradio.example/";
    public String URL_YOUR_FACE_BOOK                       = "https://web.facebook.com/sampleradio/";
    public String URL_YOUR_TWITTER                         = "https://www.youtube.com/channel/UC0000000000000000000000";
    public String URL_YOUR_GOOGLE_PLUS                     = "http://my.cbox.ws/sampleradio";

    public String YOUR_EMAIL_CONTACT                       = "contact@sampleradio.example";                                                                    // Email de Contacto

    //IF AUTO_PLAY is true. Stream will auto play
    public boolean AUTO_PLAY                               = true;                    // Inicia el play del Streaming

    public String URL_STREAM                               = "http://stream.sampleradio.example:7214/";                                     // URL del Stream
    public String URL_ROOT_STREAM                          = "http://stream.sampleradio.example:7272/";
    // Please note that TYPE_AUDIO_STREAM in MP3 or AAC
    public String TYPE_AUDIO_STREAM                        = "AAC"; // AAC or MP3
    // Please note that TYPE_SOURCE_STREAM in Shoutcast or Icecast
    public String TYPE_SOURCE_STREAM                       = "Shoutcast";   // Si usas Shoucast canbia por Shoutcast Si usas Icecast Cambia por Icecast




}
