package com.dalsanex.hello.reception;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Started by RedirectionActivity when a push's action cannot be opened: tells the user so and
 * closes at once. It shows no window of its own, so any theme will do.
 */
public class ErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context keeps the Toast on screen after this activity has finished.
        Toast.makeText(getApplicationContext(), "Impossible d'ouvrir le contenu de cette notification.", Toast.LENGTH_LONG).show();

        finish();
    }
}
