/*
 * Holds one comment row as read by CommentsPortlet.fetchComments. The login, the text and the date
 * are set once in the constructor and never changed, and the date is kept as text already
 * formatted.
 */
package com.belbelio.portlet.comments;

public class Comment {
    private String _comment;
    private String _login;
    private String _date;


    public Comment(String login, String comment, String date) {
        _login = login;
        _comment = comment;
        _date = date;
    }

    public String getComment() {
        return _comment;
    }

    public String getDate() {
        return _date;
    }

    public String getLogin() {
        return _login;
    }

    public String toString() {
        return "comment {login='"+ getLogin() +"'; "
            +    "date='"+ getDate() +"'; "
            +    "comment='"+ getComment()+"'}";
    }
}
