/*
 * Runs the games tab through its deep link and checks how each game card is bound and what each
 * participation control starts. The first test counts three games and reads the SMS quiz card's
 * dates, price, hidden button, terms text and images. It taps one answer and checks the SMS
 * intent, then presses the free form game's button, the paid call game's button and the rules
 * link. The second test feeds the fragment new single-game lists through onGamesReceived, to check
 * that reused cards drop the previous game's dates and button. The third points the games API
 * property at an unreachable local address to see the no-connection text, then feeds an empty
 * list.
 */
package com.dalsanex.rougefm.fragment.games;

import static com.dalsanex.rougefm.TestScreens.app;
import static com.dalsanex.rougefm.TestScreens.home;
import static com.dalsanex.rougefm.TestScreens.nextActivity;
import static com.dalsanex.rougefm.TestScreens.row;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanex.hcnxbase.HCNXBase;
import com.dalsanex.mgs.configuration.MGS;
import com.dalsanex.mgs.configuration.MgsGame;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.TestEnv;
import com.dalsanex.rougefm.TestScreens;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GamesTabTest extends TestScreens {

    @Before
    public void setUp() {
        // Each test starts from a fresh MGS instance and a stored hn_code; the SMS body and form
        // URL below must carry that code.
        TestEnv.reset(MGS.class, "instance");
        app().getSharedPreferences("HCNXBase", 0).edit().putString("hn_code", "HN42").commit();
    }

    private static String text(View row, int id) {
        // Text of one TextView inside a card.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View answer(ViewGroup answers, String label) {
        // Finds the one view showing this label; zero matches or several matches fail, with the
        // label as the message.
        ArrayList<View> found = new ArrayList<>();
        answers.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        return found.get(0);
    }

    /** The running games by position, with dates, price or free, SMS answers; each plays by its format. */
    @Test
    public void gamesTabListsGamesAndParticipationLaunchesByFormat() {
        Activity home = home("rouge://jeux");
        // Row index 2 is fetched before counting, so the third card exists when the adapter size
        // is read.
        row(home, R.id.rv_games, 2);
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.rv_games)).getAdapter().getItemCount());

        View quiz = row(home, R.id.rv_games, 0);
        assertEquals("Du 15/04/2024 à 06:00 au 31/12/2099 à 23:59", text(quiz, R.id.dates));
        assertEquals("Envoie ROUGE QUIZ au 939", text(quiz, R.id.price));
        // SMS games have no participate button; the answers are the way to take part.
        assertEquals(View.GONE, quiz.findViewById(R.id.participate).getVisibility());
        assertEquals("*1,50 € par SMS + prix d'un SMS. Jeu réservé aux personnes majeures.", text(quiz, R.id.cgu));
        for (int image : new int[] {R.id.image, R.id.icon_payment_method, R.id.icon_price}) {
            // Each image is polled until it holds a bitmap, because a bitmap may arrive only after
            // the card is shown.
            TestEnv.waitFor("banner and pictos", () -> ((ImageView) quiz.findViewById(image)).getDrawable() instanceof BitmapDrawable);
        }
        ViewGroup answers = quiz.findViewById(R.id.layout_answers);
        // Dispatches global layout to the answers layout's listeners by hand before its answers
        // are searched.
        answers.getViewTreeObserver().dispatchOnGlobalLayout();
        answer(answers, "A");
        answer(answers, "C");
        answer(answers, "B").performClick();
        Intent sms = nextActivity();
        String code = HCNXBase.getHnCode(home);
        assertNotNull(code);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:939", sms.getDataString());
        // The body is the SMS keyword, then the chosen answer, then the participation code after
        // "#".
        assertEquals("ROUGE QUIZ B - Votre code de participation mobile : #" + code, sms.getStringExtra("sms_body"));

        View form = row(home, R.id.rv_games, 1);
        assertEquals("Participer gratuitement", text(form, R.id.participate));
        form.findViewById(R.id.participate).performClick();
        // The form game opens its play URL with the same code appended as hncode.
        assertEquals("https://games.example/play/7002?hncode=" + code, nextActivity().getDataString());

        View call = row(home, R.id.rv_games, 2);
        assertEquals("Participer (2.0€)", text(call, R.id.participate));
        call.findViewById(R.id.participate).performClick();
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0901000000", dial.getDataString());

        call.findViewById(R.id.reglement).performClick();
        Intent rules = nextActivity();
        assertEquals(Intent.ACTION_VIEW, rules.getAction());
        // The rules open in the Google Docs viewer with the PDF link percent-encoded, ':' as %3A
        // and '/' as %2F.
        assertEquals("http://docs.google.com/viewer?url=https%3A%2F%2Fgames-cdn.example%2Frules%2F7003.pdf", rules.getDataString());
        assertEquals("text/html", rules.getType());
    }

    /** A refreshed list rebinds its cards: a game with no start date is kept, and an SMS game without a message gets no paid game's button. */
    @Test
    public void refreshedCardsShowOnlyTheirOwnGame() {
        Activity home = home("rouge://jeux");
        row(home, R.id.rv_games, 2);
        GamesFragment games = (GamesFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("TAG_FRAGMENT_GAMES");
        Gson gson = new Gson();
        // The first refresh is a paid call game, so the card at position 0 gets the paid button
        // text.
        games.onGamesReceived(new ArrayList<>(Collections.singletonList(gson.fromJson(
                "{position: 1, game_format: 'audiotel', price: 2.0, start_date: '2024-03-01 00:00:00'}", MgsGame.class))), null, 200);
        assertEquals("Participer (2.0€)", text(row(home, R.id.rv_games, 0), R.id.participate));

        games.onGamesReceived(new ArrayList<>(Collections.singletonList(gson.fromJson(
                "{position: 1, game_format: 'sms', shortcode: '939', sms_content: {answers: []}}", MgsGame.class))), null, 200);
        View sms = row(home, R.id.rv_games, 0);
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.rv_games)).getAdapter().getItemCount());
        assertEquals(View.GONE, sms.findViewById(R.id.dates).getVisibility());
        // The reused card must hide the dates row and also the button left over from the call
        // game.
        assertEquals(View.GONE, sms.findViewById(R.id.participate).getVisibility());
    }

    /** No connection and an empty list give their own texts instead of the list. */
    @Test
    public void gamesTabShowsNoConnectionOrNoGamesText() {
        String root = System.getProperty("mgs.api");
        // A local address the games request cannot reach, so the fragment takes its no-connection
        // path.
        System.setProperty("mgs.api", "http://127.0.0.1:9/games/");
        try {
            Activity home = home("rouge://jeux");
            TextView empty = home.findViewById(R.id.empty);
            TestEnv.waitFor("no connection text", () -> empty.getVisibility() == View.VISIBLE
                    && "Pas de connexion internet".contentEquals(empty.getText()));
            assertEquals(View.GONE, home.findViewById(R.id.rv_games).getVisibility());

            GamesFragment games = (GamesFragment) ((FragmentActivity) home).getSupportFragmentManager()
                    .findFragmentByTag("TAG_FRAGMENT_GAMES");
            // An empty list with code 200 switches the same text to the no-games message.
            games.onGamesReceived(new ArrayList<>(), null, 200);
            assertEquals("Aucun jeu pour le moment", empty.getText().toString());
            assertEquals(View.VISIBLE, empty.getVisibility());
        } finally {
            // Restored in finally, so later tests use the original API root even when an assertion
            // fails.
            System.setProperty("mgs.api", root);
        }
    }
}
