/*
 * Fetches trivia questions over HTTP on a background AsyncTask, parses the JSON reply into
 * Question objects and reports the outcome to a caller's callback. The parsed list lives in a
 * static field that both the callback and getQuestions read. It holds the result of the last
 * successful fetch and is replaced whole, never merged. A failed fetch leaves that field
 * untouched, so the failure callback receives whatever it held before, which is null if no fetch
 * has yet succeeded.
 */
package com.bridania.master.trivia.network;

import android.os.AsyncTask;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.trivia.model.Question;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TriviaClient {

	private static List<Question> triviaQuestions;
	
	public interface RetrievalCallback {
		void onFailure(List<Question> questions);
		void onSuccess(boolean hasScores, List<Question> questions);
	}
	
	 public static final void retrieveTrivia(final RetrievalCallback callback) {
	        Utils.executeSafely(new AsyncTask<Void, Void, Boolean>() {

	            @Override
	            protected final Boolean doInBackground(Void... params) {
	            	return fetchQuestions();
	            }

	            @Override
	            protected final void onPostExecute(Boolean result) {
	            	super.onPostExecute(result);

	            	// The flag comes from fetchQuestions and is true only after a 200 reply was
	            	// fully parsed; onSuccess always reports hasScores as true.
	            	if (result) {
	            		callback.onSuccess(true, triviaQuestions);
	            	} else {
	            		callback.onFailure(triviaQuestions);
	            	}
	            }
	            
	            private Boolean fetchQuestions() {
	            	HttpClient client = new DefaultHttpClient(Utils.getHttpConnectionParams());
	                try {
	                	// The URL is the stored base, then "Game.svc/questions/", then the active
	                	// app id, joined as is with no separator added; localized packages also
	                	// get a loc query parameter with the best-matching language.
	                	String url = PreferencesFactory.getGlobalPreferences().getTriviaApiUrl() + "Game.svc/questions/" + PreferencesFactory.getGlobalPreferences().getActiveAppId();
	                	if (PreferencesFactory.getActiveAppPreferences().isLocalizedPackage()) {
	                		url += "?loc=" + LanguageUtils.getBestMatchLanguage();
	                	}
	                	HttpGet get = new HttpGet(url);
						
		                HttpResponse response = client.execute(get);

		                if (response.getStatusLine().getStatusCode() == 200) {
		                	String body = Utils.interpretServerResponse(response);
		                	JSONObject json = new JSONObject(body);
		                	List<Question> questions = new ArrayList<Question>();
		                    JSONArray array = json.getJSONArray("Questions");
		                    // Entries for which parseQuestion returns null are skipped, so the
		                    // stored list can be shorter than the JSON array.
		                    for (int i = 0; i < array.length(); i++) {
		                    	Question question = Question.parseQuestion(array.getJSONObject(i));
		                    	if (question != null) {
		                    		questions.add(question);
		                    	}
		                    }

		                    triviaQuestions = questions;
		                    
		                    return true;
		                }
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs on every path, so the connection manager is shut down before either
						// result is returned.
						client.getConnectionManager().shutdown();
					}
	                return false;
	            }
	        });
	    }	
	 
	 public final static List<Question> getQuestions() {
		 return triviaQuestions;
	 }
	
}
