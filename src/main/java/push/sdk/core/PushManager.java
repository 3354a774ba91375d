package push.sdk.core;

import android.content.Context;

import com.dalsanex.hello.configuration.Hello;
import com.dalsanex.mgs.configuration.MGS;

/**
 * The app's single entry to the push (Hello) and games (MGS) SDKs. configure must run first,
 * from Application.onCreate: getApi and getMgs use the context given to it.
 */
public class PushManager {

    private static PushManager instance = null;

    private Context mContext;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Gives Hello and MGS the app's API key and HMAC key, then registers the device with Hello,
     * which stores the hn_id and hn_code used by getMyPush, the contact mail and the games.
     */
    public void configure(Context context, String apiKey, String hmac) {
        mContext = context.getApplicationContext();

        Hello hello = Hello.getInstance(mContext);
        hello.configure(apiKey, hmac);
        MGS.getInstance(mContext).configure(apiKey, hmac);

        hello.register(null);
    }

    public Hello getApi() {
        return Hello.getInstance(mContext);
    }

    public MGS getMgs() {
        return MGS.getInstance(mContext);
    }
}
