/*
 * Wraps Firebase Analytics behind a lazily created shared instance. init stores the
 * FirebaseAnalytics client; sendEvent then turns a parameter map into a Bundle and logs it, and
 * sendView records the current screen for an activity. Both senders go through a nullable client,
 * so calls made before init are dropped without error. The nested Screen and Label objects hold
 * the string names for screens and events.
 */
package com.dalsanex.rougefm.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Firebase events manager
 */
class FManager {

    // Firebase Analytics instance
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Intialisation of firebase analytics (onCreate)
     *
     * @param context
     */
    fun init(context: Context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    /**
     * Send an analytics event (or an action)
     *
     * @param name Event name
     * @param map Event parameters
     */
    fun sendEvent(name: String, map: Map<String, Any>? = null) {

        // This stays null when no map is given, so the event is logged without parameters; an
        // empty map still yields an empty Bundle.
        var eventBundle: Bundle? = null
        if (map != null) {
            eventBundle = Bundle()
            for (entry in map) {
                // Only String, Boolean, Long, Int and Double values are copied. Any other type,
                // such as a Float or a nested map, is skipped without error.
                when (entry.value) {
                    is String -> eventBundle.putString(entry.key, entry.value as String)
                    is Boolean -> eventBundle.putBoolean(entry.key, entry.value as Boolean)
                    is Long -> eventBundle.putLong(entry.key, entry.value as Long)
                    is Int -> eventBundle.putInt(entry.key, entry.value as Int)
                    is Double -> eventBundle.putDouble(entry.key, entry.value as Double)
                }
            }
        }

        // Before init the client is null, so this line does nothing.
        mFirebaseAnalytics?.logEvent(name, eventBundle)
    }

    /**
     * Send a screen event
     *
     * @param activity Activity where the screen wil be displayed
     * @param screenName Screen name
     * @param screenClass Screen class
     */
    fun sendView(activity: Activity?, screenName: String, screenClass: String) {

        // A null activity skips the call entirely, since setCurrentScreen needs an activity
        // instance.
        activity?.let {
            mFirebaseAnalytics?.setCurrentScreen(it, screenName, screenClass)
        }
    }

    companion object {
        /**
         * This property is public and lateinit, so reading it directly before instance has ever
         * been read throws UninitializedPropertyAccessException.
         */
        lateinit var _instance: FManager

        /**
         * The getter creates the FManager on first read and returns that same object on every
         * later read. init must still be called on it for events to be sent.
         */
        val instance: FManager
            get() {
                if (!::_instance.isInitialized) {
                    _instance = FManager()
                }
                return _instance
            }
    }

    object Screen {

        const val SPLASHSCREEN = "splashscreen"
        const val INTERSTITIEL = "interstitiel"
        const val RADIO_LIVE = "radio_live"
        const val TV_LIVE = "tv_live"
        const val TV_REPLAY = "tv_replay"

        const val PODCASTS_LISTE = "podcasts_liste"
        const val PODCASTS_EMISSION_DETAIL = "podcasts_emission_detail"

        const val WEBRADIOS_LISTE = "webradios_liste"
        const val WEBRADIOS_DETAIL = "webradios_detail"

        const val LECTEUR_VIDEO = "lecteur_video"
        const val FREQUENCES = "frequences"
        const val WEBTVS_LISTE = "webtvs_liste"
        const val MGS = "mgs"
        const val PLUS = "plus"
        const val PUB_DFP = "pub_dfp_affichage"
    }

    object Label {
        /**
         * This label contains a %s placeholder and must be filled with String.format before use;
         * for example, format with "abc" gives interstitiel_clic_abc.
         */
        const val interstitiel_clic = "interstitiel_clic_%s"
        const val mute= "mute"
        const val interstitiel_bouton_fermer = "interstitiel_bouton_fermer"
        const val notifications = "notifications"
        const val nous_contacter = "nous_contacter"
        const val gps = "gps"
        const val whatsapp= "whatsapp"
        const val tab_bar_tvs = "tab_bar_tvs"
        const val tab_bar_radios = "tab_bar_radios"
        const val tab_bar_webs = "tab_bar_webs"
        const val tab_bar_mgs = "tab_bar_mgs"
        const val tab_bar_plus = "tab_bar_plus"
        const val rouge_live_bouton_lecture = "rouge_live_bouton_lecture"
        const val tv_live_bouton_lecture_on = "tv_live_bouton_lecture_on"
        const val replay_bouton_lecture_on = "replay_bouton_lecture_on"
        const val podcast_bouton_lecture = "podcast_bouton_lecture"
        const val webradio_bouton_lecture = "webradio_bouton_lecture"
        const val webtv_bouton_lecture_on = "webtv_bouton_lecture_on"
        const val frequences_search_result = "frequences_search_result"
        const val frequences_pin = "frequences_pin"
        const val frequences_map_region = "frequences_map_region"
        const val frequences_bouton = "frequences_bouton"
        const val podcasts_clic = "podcasts_clic"
        const val webradios_clic = "webradios_clic"
        const val segment_radio_live = "segment_radio_live"
        const val segment_tv_live = "segment_tv_live"
        const val segment_replays = "segment_replays"
        const val segment_podcasts = "segment_podcasts"
        const val segment_webradios = "segment_webradios"
        const val segment_webtvs = "segment_webtvs"
        const val segment_radio_live_top = "segment_radio_live_top"
        const val segment_tv_live_top = "segment_tv_live_top"
        const val segment_replays_top = "segment_replays_top"
        const val segment_podcasts_top = "segment_podcasts_top"
        const val segment_webradios_top = "segment_webradios_top"
        const val segment_webtvs_top = "segment_webtvs_top"
    }
}
