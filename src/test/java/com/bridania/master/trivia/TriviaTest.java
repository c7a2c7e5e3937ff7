/*
 * Fetches trivia through TriviaClient against the local backend that setUp starts, and checks what
 * the callback receives. The helper retrieve blocks until either callback fires and returns the
 * outcome label and question list. The first test checks parsing, that the result is cached, and
 * that localized questions appear only when the LocalizedPackage setting is on. The second test
 * checks that a failing fetch still hands back the earlier list.
 */
package com.bridania.master.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.bridania.master.AppTestSupport;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.trivia.model.Question;
import com.bridania.master.trivia.network.TriviaClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import backend.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class TriviaTest {
    private LocalBackend backend;

    @Before
    public void setUp() {
        // Clears app state left by earlier tests before the backend is started.
        AppTestSupport.reset();
        backend = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // Stops this test's server, so the next test's setUp starts its own.
        backend.stop();
    }

    /** What the callback was told: "success" or "failure", and the list it was given. */
    private static Object[] retrieve() throws InterruptedException {
        // Slot 0 holds "success" or "failure" and slot 1 the list; an array lets the anonymous
        // callback write results the method can return.
        Object[] outcome = new Object[2];
        TriviaClient.retrieveTrivia(new TriviaClient.RetrievalCallback() {
            @Override
            public void onFailure(List<Question> questions) {
                outcome[0] = "failure";
                outcome[1] = questions;
            }

            @Override
            public void onSuccess(boolean hasScores, List<Question> questions) {
                outcome[0] = "success";
                outcome[1] = questions;
            }
        });
        // The callback may arrive on another thread, so this polls until either callback has set
        // slot 0.
        AppTestSupport.waitFor(() -> outcome[0] != null);
        return outcome;
    }

    @SuppressWarnings("unchecked")
    private static List<String> texts(Object questions) {
        List<String> texts = new ArrayList<>();
        // Unchecked cast: callers pass slot 1 of an outcome, which holds the callback's question
        // list.
        for (Question question : (List<Question>) questions) {
            texts.add(question.getText());
        }
        return texts;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theAppsQuestionsAreFetchedLocalizedWhenThePackageIsAndCached() throws Exception {
        Object[] outcome = retrieve();
        assertEquals("success", outcome[0]);
        // The entry without answers is skipped.
        assertEquals(Arrays.asList("Which stage is by the lake?", "Who headlines on Friday night?"), texts(outcome[1]));
        Question first = ((List<Question>) outcome[1]).get(0);
        assertEquals("Lakeside Stage", first.getAnswers().get(first.getCorrectAnswer()));
        // The client keeps the exact list object it delivered, not a copy.
        assertSame(outcome[1], TriviaClient.getQuestions());

        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("es"));
            // With a Spanish default locale, the texts stay unchanged while LocalizedPackage is
            // unset.
            assertEquals(texts(outcome[1]), texts(retrieve()[1]));
            PreferencesFactory.getActiveAppPreferences().putSetting("LocalizedPackage", "true");
            // Once LocalizedPackage is "true", the same locale yields the single Spanish question.
            assertEquals(Arrays.asList("¿Qué escenario está junto al lago?"), texts(retrieve()[1]));
        } finally {
            // Restores the locale so later tests are not affected by the Spanish default.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aServerErrorCallsBackWithTheEarlierList() throws Exception {
        List<?> earlier = (List<?>) retrieve()[1];
        String url = PreferencesFactory.getGlobalPreferences().getTriviaApiUrl();
        // Appends gone/ to the stored trivia API URL, so the next fetch hits a path the backend
        // does not serve.
        RuntimeEnvironment.getApplication().getSharedPreferences("GlobalPreferences", Context.MODE_PRIVATE).edit()
                .putString("GP_TRIVIA_API_URL", url + "gone/").commit();
        Object[] outcome = retrieve();
        assertEquals("failure", outcome[0]);
        // On failure the callback receives the very list from the first fetch.
        assertSame(earlier, outcome[1]);
    }
}
