package net.cyveto.forum;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.cyveto.utils.DateFormatter;

/**
 * One node of the forum tree: a Category, Forum or LinkForum. subCategoryJson (transient) holds a
 * Category's or LinkForum's children as JSON text, set by the forum list; it stays null for nodes
 * read by Gson.
 */
public class ForumNode {

    @SerializedName(value = "node_id")
    private int nodeId;
    @SerializedName(value = "parent_node_id")
    private int parentNodeId;
    @SerializedName(value = "title")
    public String name;
    @SerializedName(value = "node_type_id")
    private String nodeTypeId;
    @SerializedName(value = "description")
    private String description;
    @SerializedName(value = "icon_url")
    private String iconUrl;
    @SerializedName(value = "last_post_date")
    private Long lastPostDate;
    @SerializedName(value = "can_post_in_forum")
    private Boolean canPostInForum;
    @SerializedName(value = "has_new")
    public boolean hasNew;
    @SerializedName(value = "children")
    public List<ForumNode> children;
    private transient String subCategoryJson;

    /**
     * A Category or LinkForum, with its children as JSON text.
     */
    public ForumNode(String title, String nodeTypeId, String subCategoryJson, Long lastPostDate, int nodeId,
                     int parentNodeId) {
        this.name = title;
        this.nodeTypeId = nodeTypeId;
        this.subCategoryJson = subCategoryJson;
        this.lastPostDate = lastPostDate;
        this.nodeId = nodeId;
        this.parentNodeId = parentNodeId;
    }

    /**
     * A Forum, with whether the visitor may start threads in it.
     */
    public ForumNode(String title, String nodeTypeId, Long lastPostDate, int nodeId, int parentNodeId,
                     Boolean canPostInForum) {
        this.name = title;
        this.nodeTypeId = nodeTypeId;
        this.lastPostDate = lastPostDate;
        this.nodeId = nodeId;
        this.parentNodeId = parentNodeId;
        this.canPostInForum = canPostInForum;
    }

    /**
     * A child node of a forum page, as the thread list shows it.
     */
    public ForumNode(int nodeId, String nodeTypeId, String title, String description, int parentNodeId,
                     String iconUrl) {
        this.nodeId = nodeId;
        this.nodeTypeId = nodeTypeId;
        this.name = title;
        this.description = description;
        this.parentNodeId = parentNodeId;
        this.iconUrl = iconUrl;
    }

    public int getNodeId() {
        return nodeId;
    }

    public int getParentNodeId() {
        return parentNodeId;
    }

    /**
     * The same value as getParentNodeId.
     */
    public int getParentId() {
        return parentNodeId;
    }

    public String getTitle() {
        return name;
    }

    public String getNodeTypeId() {
        return nodeTypeId;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Null when the node has no last post date, so callers can hide the date.
     */
    public String getDate() {
        return (this.lastPostDate != null) ? DateFormatter.format(this.lastPostDate) : null;
    }

    /**
     * A missing or null can_post_in_forum counts as false.
     */
    public boolean getCanPostInForum() {
        return canPostInForum != null && canPostInForum;
    }

    public String getSubCategoryJsonArray() {
        return subCategoryJson;
    }

}
