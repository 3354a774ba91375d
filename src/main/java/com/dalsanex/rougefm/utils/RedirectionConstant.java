package com.dalsanex.rougefm.utils;

public class RedirectionConstant {

    public static final String ROUGELIVE = "rouge://rouge_fm_live";

    public static final String RADIOFREQUENCES = "rouge://radio_frequences";

    public static final String REPLAYS = "rouge://replays_tv";
    public static final String PODCASTS = "rouge://podcasts_audio";

    public static final String TVLIVE = "rouge://rouge_tv_live";
    public static final String WEBRADIOS = "rouge://webradios";
    public static final String WEBTVS = "rouge://webtv";

    public static final String GAMES = "rouge://jeux";
}
