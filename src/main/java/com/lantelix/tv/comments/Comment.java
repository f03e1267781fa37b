package com.lantelix.tv.comments;

/**
 * One comment row of a reaction page (ReactionCommentAdapter): the commenter's name, picture and
 * profile link, the text and its time as shown.
 */
public class Comment {
    public String firstName;
    public String lastName;
    public String profilePic;
    public String commentText;
    public String time;
    public String userUrl;
}
