/*
 * View contract for the wall screen; loadState reads each getter's value and writes it back
 * through the matching setter.
 */
package net.cyveto.wall.main;

public interface WallMainView{

    void setUsername(String username);
    void setFollowerCount(int count);
    void setAvatar(String url);
    void setNavbarAvatar(String url);
    void setFollowingCount(int count);
    void setMessageCount(int count);
    void setLikeCount(int count);

    String getUsername();
    String getAvatar();
    int getFollowerCount();
    int getFollowingCount();
    int getMessageCount();
    int getLikeCount();

}
