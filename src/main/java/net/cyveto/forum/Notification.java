package net.cyveto.forum;

import org.json.JSONObject;

import net.cyveto.utils.DateFormatter;

/**
 * One alert from alert-list. Its message is built from the action, the content type and the
 * content the alert is about; getMessage gives the text "null" for an alert the app has no
 * message for, and NotificationsFragment drops those.
 */
public class Notification {

    private String action;
    private int id;
    private JSONObject content;
    private String contentType;
    private Long eventDate;
    private String title;
    private String avatar;
    private String message;

    public Notification(String action, int id, JSONObject content, String contentType, Long eventDate,
                        String title, String avatar) {
        this.action = action;
        this.id = id;
        this.content = content;
        this.contentType = contentType;
        this.eventDate = eventDate;
        this.title = title;
        this.avatar = avatar;
        this.message = buildMessage();
    }

    /**
     * The content's username is the one who wrote it: the replier, the wall poster or the
     * commenter; a like is of the visitor's own content, so its message names that content.
     */
    private String buildMessage() {
        String username = content.optString("username");
        if ("post".equals(contentType)) {
            if ("insert".equals(action)) {
                return username + " replied to the thread " + content.optString("title") + ".";
            } else if ("like".equals(action)) {
                return "Your post in the thread " + content.optString("title") + " was liked.";
            }
        } else if ("profile_post".equals(contentType)) {
            if ("insert".equals(action)) {
                return username + " wrote on your profile: " + content.optString("message");
            } else if ("like".equals(action)) {
                return "Your profile post was liked: " + content.optString("message");
            }
        } else if ("profile_post_comment".equals(contentType)) {
            if ("insert".equals(action)) {
                return username + " commented on your profile post: " + content.optString("message");
            } else if ("like".equals(action)) {
                return "Your comment was liked: " + content.optString("message");
            }
        }
        return null;
    }

    public String getMessage() {
        return String.valueOf(message);
    }

    public String getContentType() {
        return contentType;
    }

    public JSONObject getContent() {
        return content;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public String getDate() {
        return DateFormatter.format(this.eventDate);
    }

}
