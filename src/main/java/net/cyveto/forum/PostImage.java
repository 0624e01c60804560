package net.cyveto.forum;

/**
 * One image of a post in the post's image strip: the post, the attachment id and its address.
 */
public class PostImage {

    private Post post;
    private int index;
    private String url;
    private Attachment attachment;

    public PostImage(Post post, int index, String url, Attachment attachment) {
        this.post = post;
        this.index = index;
        this.url = url;
        this.attachment = attachment;
    }

    public Post getPost() {
        return post;
    }

    public int getIndex() {
        return index;
    }

    public String getUrl() {
        return url;
    }

}
