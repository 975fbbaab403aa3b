package com.app.longball.model;

/**
 * A help entry: a question, its answer and an optional link to read more. The fields are named as the database keys, so
 * DataSnapshot.getValue(Class) fills them.
 */
public class HelpItem {
    private String question;
    private String answer;
    private String help_link;

    public HelpItem() {
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getHelp_link() {
        return help_link;
    }
}
