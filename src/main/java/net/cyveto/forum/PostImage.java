package net.cyveto.forum;

/**
 * One image of a post in the post's image strip: the post, the attachment id and its address.
 */
public class PostImage {

    private Post post;
    private int attachmentId;
    private String url;
    private Attachment attachment;

    public PostImage(Post post, int attachmentId, String url, Attachment attachment) {
        this.post = post;
        this.attachmentId = attachmentId;
        this.url = url;
        this.attachment = attachment;
    }

    public Post getPost() {
        return post;
    }

    public int getIndex() {
        return attachmentId;
    }

    public String getUrl() {
        return url;
    }

}
