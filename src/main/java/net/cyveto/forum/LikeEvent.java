package net.cyveto.forum;

/**
 * A like change made on the wall post detail screen, handed back to the wall list: which post, at
 * which list position, and whether it is now liked.
 */
public class LikeEvent {

    private int postId;
    private int position;
    private boolean liked;

    public LikeEvent(int postId, int position, boolean liked) {
        this.postId = postId;
        this.position = position;
        this.liked = liked;
    }

    public int getPostId() {
        return postId;
    }

    public int getPosition() {
        return position;
    }

    public boolean isLiked() {
        return liked;
    }

}
