package com.bridania.master.trivia.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A trivia question of the game service: {"Question": "...", "Answers": ["...", ...],
 * "CorrectAnswer": index into Answers}.
 */
public class Question {
    private String text;
    private List<String> answers;
    private int correctAnswer;

    /**
     * Null when the entry has no question text, fewer than two answers or no correct one among
     * them.
     */
    public static Question parseQuestion(JSONObject json) {
        Question question = new Question();
        // optString gives an empty string for a missing key, which the check below rejects.
        question.text = json.optString("Question");
        question.answers = new ArrayList<>();
        JSONArray answers = json.optJSONArray("Answers");
        // A missing Answers array leaves the list empty, so the entry fails the two-answer check.
        for (int i = 0; answers != null && i < answers.length(); i++) {
            question.answers.add(answers.optString(i));
        }
        // The -1 default makes a missing index fail the range check below.
        question.correctAnswer = json.optInt("CorrectAnswer", -1);
        if (question.text.isEmpty() || question.answers.size() < 2
                || question.correctAnswer < 0 || question.correctAnswer >= question.answers.size()) {
            return null;
        }
        return question;
    }

    public String getText() {
        return text;
    }

    public List<String> getAnswers() {
        // A read-only view, so callers cannot change the answers.
        return Collections.unmodifiableList(answers);
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }
}
