package net.cyveto.wall.main;

/**
 * The wall view, exposing both setters and getters so the presenter can read state back out of it.
 */
public interface WallMainView{

    void setUsername(String username);
    void setConversationId(int id);
    void setAvatar(String url);
    /**
     * The presenter passes the avatar value here.
     */
    void setTitle(String title);
    void setReplyCount(int count);
    void setUserId(int id);
    void setLikeCount(int count);

    String getUsername();
    String getAvatar();
    int getConversationId();
    int getReplyCount();
    int getUserId();
    int getLikeCount();

}
