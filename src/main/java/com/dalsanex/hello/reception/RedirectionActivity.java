/*
 * Trampoline activity with no screen of its own, started from a notification. If the intent
 * carries the copy extra it puts the debug text on the clipboard and closes; otherwise it rebuilds
 * the push from its JSON extra, builds a target intent from the redirect type, starts it if some
 * activity can handle it, and finishes. When no target is built, none resolves or anything throws,
 * it opens the app's launcher activity followed by ErrorActivity.
 */
package com.dalsanex.hello.reception;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsanex.hcnxbase.HCNXBase;

public class RedirectionActivity extends AppCompatActivity {

    public void handlePush(HNPush push) {
        try {
            Intent redirectIntent = null;

            // getRedirectType throws NumberFormatException for a non-numeric redirect value; the
            // catch below routes that to the app-plus-error fallback.
            switch (push.getRedirectType()) {
                // LAUNCH_APP and REDIRECT behave the same: open the launcher activity, passing
                // only the push's data value under EXTRA_DATA, not the push JSON this activity
                // received under that key.
                case LAUNCH_APP:
                    // Launch app
                    redirectIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
                    redirectIntent.putExtra(HNPushListenerService.EXTRA_DATA, push.getData());
                    break;

                case REDIRECT:
                    // Launch app
                    redirectIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
                    redirectIntent.putExtra(HNPushListenerService.EXTRA_DATA, push.getData());
                    break;

                // Without a URL scheme no intent is built and the fallback path runs.
                case REDIRECT_URL_SCHEME:
                    // Redirect with url scheme
                    if (push.getUrlScheme() != null) {
                        redirectIntent = new Intent(Intent.ACTION_VIEW);
                        redirectIntent.setData(Uri.parse(push.getUrlScheme()));
                    }
                    break;

                case REDIRECT_SMS:
                    // Send sms with short code
                    redirectIntent = new Intent(Intent.ACTION_VIEW);
                    redirectIntent.setData(Uri.parse("sms:" + push.getSmsShortCode()));
                    // The hn code link takes priority over the hn id link; with keyword JOIN and
                    // hn code AB12 the body is "JOIN #AB12", while the id link gives the keyword,
                    // a space, then the id.
                    if (push.mustLinkHnCode())
                        redirectIntent.putExtra("sms_body", push.getSmsKeyword() + " #" + HCNXBase.getHnCode(getApplicationContext()));
                    else if (push.mustSmsLinkHnId())
                        redirectIntent.putExtra("sms_body", push.getSmsKeyword() + " " + HCNXBase.getHnId(getApplicationContext()));
                    else
                        redirectIntent.putExtra("sms_body", push.getSmsKeyword());
                    break;

                case REDIRECT_EMAIL:
                    // Send mail
                    if (push.getEmailRecipient() != null) {
                        // on prépare l'intent
                        redirectIntent = new Intent(Intent.ACTION_SENDTO);

                        // on construit l'url
                        String emailUrl = "mailto:" + push.getEmailRecipient();
                        // The first query parameter is joined with ? and any later one with &, and
                        // each value is percent-encoded by Uri.encode.
                        String nextSeparator = "?";

                        // object is defined
                        if (push.getEmailObject() != null) {
                            // on ajoute l'objet
                            emailUrl += nextSeparator + "subject=" + Uri.encode(push.getEmailObject());
                            nextSeparator = "&";
                        }

                        // message is defined
                        if (push.getEmailMessage() != null) {
                            // on ajoute le message
                            emailUrl += nextSeparator + "body=" + Uri.encode(push.getEmailMessage());
                        }

                        // set data
                        redirectIntent.setData(Uri.parse(emailUrl));
                    }
                    break;

                case REDIRECT_WEB:
                    if (push.getUrl() != null) {
                        String webUrl = push.getUrl();
                        // When the hn code must be linked it is added as a query parameter with ?
                        // or & depending on whether the URL already has one, e.g. page?a=1 becomes
                        // page?a=1&hncode=AB12.
                        Uri uri = Uri.parse(push.mustLinkHnCode() ?
                                        webUrl + (webUrl.contains("?") ? "&hncode=" : "?hncode=") + HCNXBase.getHnCode(getApplicationContext())
                                        : webUrl);
                        redirectIntent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                    break;
            }

            // test if app can launch given intent
            boolean launchable = false;
            if (redirectIntent != null) {
                PackageManager pm = getPackageManager();
                // MATCH_DEFAULT_ONLY keeps only activities that accept implicit intents, matching
                // how startActivity resolves them, so an unhandled target takes the fallback
                // instead of throwing ActivityNotFoundException.
                launchable = pm.queryIntentActivities(redirectIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
            }

            if (redirectIntent != null && launchable) {
                startActivity(redirectIntent);
            } else {
                // Launch app
                startActivity(getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()));

                // Launch error activity
                startActivity(new Intent(this, ErrorActivity.class));
            }
        } catch (Exception ex) {
            // Any exception, including one raised while building the target, ends in the same
            // fallback as an unlaunchable intent.
            ex.printStackTrace();
            // Launch app
            startActivity(getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()));
            // Launch error activity
            startActivity(new Intent(this, ErrorActivity.class));
        }

        // Runs after both the normal path and the catch, so the trampoline closes once it has
        // launched something.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String informations = getIntent().getStringExtra("com.dalsanex.hello.extra_infos");

        // The copy action's intent also carries EXTRA_DATA, so this extra must be checked first or
        // tapping that action would redirect instead of copying.
        if (informations != null) {
            // on récupère le presse papier
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            // on l'initialise avec les infos de débogage
            clipboard.setPrimaryClip(ClipData.newPlainText("Sample informations", informations));

            // affiche un Toast de confirmation
            Toast.makeText(this, "Les informations Sample ont bien été copiées", Toast.LENGTH_SHORT).show();

            // on ferme l'activité
            finish();
        } else {
            // The content intent from HNPushListenerService stores the push as HNPush.toString
            // JSON, which fromString parses back.
            String pushJson = getIntent().getStringExtra(HNPushListenerService.EXTRA_DATA);
            handlePush(HNPush.fromString(pushJson));
        }
    }
}
