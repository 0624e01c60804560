// A stand-in for the forum's api.php, written for this project: it answers every ForumApi call from
// data kept in memory (ForumData, seeded anew on each start) and serves attachments and avatars.
// Run: java -cp <test classes>:<classes>:<gson jar> stub.forum.ForumServer [port]   (default 8089)
package stub.forum;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.cyveto.forum.*;

import stub.forum.ForumData.*;

/**
 * Every call is a POST to api.php?action=NAME with form fields (multipart for attachment-upload);
 * attachment-view is a GET. Success is HTTP 200 {"status":1, ...}, a refusal HTTP 4xx
 * {"error":{"message":...}}. Replies that the app reads with Gson are the app's own model classes
 * serialized, so their keys live in net.cyveto.forum; the shapes read with org.json have one
 * builder each here. A visitor_id of 0 with no token is a guest, who may read forums, forum-view,
 * thread-view, thread-unread and recent-posts.
 */
public class ForumServer {

    /** The app's no_results_found_error text, which RecentPostsFragment compares the message with. */
    static final String NO_RESULTS = "No results found";

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final ForumData data = new ForumData();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static byte[] avatarPng;

    /** Starts a server with a fresh seed on 127.0.0.1; port 0 picks a free port (see getPort). */
    public static ForumServer start(int port) throws IOException {
        return new ForumServer(port);
    }

    public static void main(String[] args) throws IOException {
        ForumServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in forum server on http://127.0.0.1:" + server.getPort() + "/ (demo/demo, alice/alice)");
    }

    private ForumServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** A call the server turns down, answered as {"error":{"message":...}} with the HTTP code. */
    static class Refusal extends Exception {
        final int code;
        final String link;

        Refusal(int code, String message) {
            this(code, message, null);
        }

        Refusal(int code, String message, String link) {
            super(message);
            this.code = code;
            this.link = link;
        }
    }

    static class Part { String filename, contentType; byte[] bytes; }

    /** The query and form fields of one call, its uploaded files, and the address it came in on. */
    static class Request {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        String base;

        String get(String name) {
            return fields.get(name);
        }

        int getInt(String name, int def) {
            try {
                return Integer.parseInt(fields.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        String required(String name, String message) throws Refusal {
            String value = fields.get(name);
            if (value == null || value.trim().isEmpty()) throw new Refusal(400, message);
            return value;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request req = new Request();
            String host = ex.getRequestHeaders().getFirst("Host");
            req.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
            parseForm(ex.getRequestURI().getRawQuery(), req.fields);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, req);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), req.fields);
            }
            String path = ex.getRequestURI().getPath();
            // Every path ending in .png gets the same generated square, whatever user id it names.
            // All members therefore share one avatar here, whereas a forum serves each member's
            // own picture.
            if (path.endsWith(".png")) {
                send(ex, 200, "image/png", avatarPng());
            } else if (path.startsWith("/link-forums/")) {
                linkForum(ex, path);
            } else if (path.equals("/lost-password")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><p>The stand-in forum cannot reset passwords."
                        + " Its seeded accounts are demo/demo and alice/alice.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (!path.equals("/api.php")) {
                throw new Refusal(404, "The requested page could not be found.");
            } else if ("attachment-view".equals(req.get("action"))) {
                Upload upload;
                synchronized (data) {
                    visitor(req, true);
                    upload = data.attachments.get(req.getInt("attachment_id", 0));
                }
                if (upload == null) throw new Refusal(404, "The requested attachment could not be found.");
                send(ex, 200, upload.contentType, upload.bytes);
            } else if (!"POST".equals(ex.getRequestMethod())) {
                throw new Refusal(405, "This action must be sent as a POST.");
            } else {
                Object reply;
                synchronized (data) {
                    reply = dispatch(req.get("action"), req);
                }
                JsonElement json = reply instanceof JsonElement ? (JsonElement) reply : gson.toJsonTree(reply);
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Refusal r) {
            JsonObject error = new JsonObject();
            error.addProperty("message", r.getMessage());
            if (r.link != null) error.addProperty("link", r.link);
            JsonObject reply = new JsonObject();
            reply.add("error", error);
            send(ex, r.code, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    "{\"error\":{\"message\":\"Server error.\"}}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object dispatch(String action, Request req) throws Refusal {
        if (action == null) throw new Refusal(400, "No action was given.");
        switch (action) {
            case "login": return login(req);
            case "register": return register(req);
            case "forums": return forums(req, visitor(req, true));
            case "forum-view": return forumView(req, guestRead(req));
            case "thread-view": return threadView(req, visitor(req, true), false);
            case "thread-unread": return threadView(req, visitor(req, true), true);
            case "recent-posts": return recentPosts(req, visitor(req, true));
            default: break;
        }
        User u = visitor(req, false);
        switch (action) {
            case "logout": data.tokens.remove(req.get("token")); return done();
            case "user": return userProfile(req);
            case "conversation-list": return conversationList(req, u);
            case "conversation-view": return conversationView(req, u);
            case "conversation-create": return conversationCreate(req, u);
            case "conversation-reply": return conversationReply(req, u);
            case "alert-list": return alertList(req, u);
            case "attachment-upload": return attachmentUpload(req, u);
            case "thread-create": return threadCreate(req, u);
            case "thread-reply":
                data.addPost(u, find(data.threads, req, "thread_id", "thread"), req.required("message", "Please enter a valid message."), req.get("attachment_hash"));
                return done();
            case "wall": return wall(req);
            case "wall-create-post":
                data.addWallPost(u, find(data.users, req, "user_id", "member"), req.required("message", "Please enter a valid message."));
                return done();
            case "wall-view-post": return wallViewPost(req, u);
            case "wall-reply-post": return wallReplyPost(req, u);
            case "wall-like-post": return wallLikePost(req, u);
            case "wall-like-comment": return wallLikeComment(req, u);
            case "post-like": return postLike(req, u);
            case "add-android-device":
                u.deviceId = req.required("device_id", "No device id was given.");
                return done();
            default: throw new Refusal(400, "Unknown action: " + action);
        }
    }

    /**
     * The user whose token this is, when visitor_id names that user; null for a guest (visitor_id
     * 0, no token) where guests may read; a refusal otherwise.
     */
    private User visitor(Request req, boolean guestAllowed) throws Refusal {
        int visitorId = req.getInt("visitor_id", 0);
        String token = req.get("token");
        Integer owner = token == null ? null : data.tokens.get(token);
        if (owner != null && owner == visitorId) return data.users.get(owner);
        if (guestAllowed && visitorId == 0 && (token == null || token.isEmpty())) return null;
        throw new Refusal(401, "You must be logged in to do that.");
    }

    /** forum-view reads as whoever a valid visitor_id and token name, and as a guest otherwise. */
    private User guestRead(Request req) {
        try {
            return visitor(req, false);
        } catch (Refusal r) {
            return null;
        }
    }

    private ActionResponse done() {
        ActionResponse r = new ActionResponse();
        r.status = 1;
        return r;
    }

    private static <T> List<T> page(List<T> list, Request req) {
        int limit = limit(req), page = Math.max(1, req.getInt("page", 1));
        int from = (page - 1) * limit;
        return from >= list.size() ? new ArrayList<T>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + limit)));
    }

    private static int limit(Request req) {
        int limit = req.getInt("limit", 20);
        return limit > 0 ? limit : 20;
    }

    /** The record looked up by the id in the named field, or a refusal when there is none. */
    private static <T> T find(Map<Integer, T> table, Request req, String field, String what) throws Refusal {
        T record = table.get(req.getInt(field, 0));
        if (record == null) throw new Refusal(404, "The requested " + what + " could not be found.");
        return record;
    }

    // ---- building the app's models from the stored data ----

    private static String avatar(Request req, int userId) {
        return req.base + "data/avatars/l/" + userId + ".png";
    }

    private Member member(int userId) {
        Member m = new Member();
        m.userId = userId;
        return m;
    }

    private ThreadItem threadItem(Request req, Topic t, User visitor) {
        User author = data.users.get(t.userId);
        ThreadItem item = new ThreadItem(t.nodeId, t.id, t.posts.size() - 1, t.viewCount, t.userId, t.title,
                author.username, avatar(req, author.id), data.lastPost(t).date, t.sticky, t.prefix);
        ReadMark mark = data.readMark(visitor, t);
        if (mark != null) item.setThreadReadDate((double) mark.date);
        return item;
    }

    private ForumNode forumNode(Node n, User visitor) {
        ForumNode node = n.type.equals("Forum")
                ? new ForumNode(n.title, n.type, data.lastPostDate(n), n.id, n.parentId, visitor != null)
                : new ForumNode(n.title, n.type, null, data.lastPostDate(n), n.id, n.parentId);
        node.children = new ArrayList<>();
        for (Node child : data.children(n.id)) node.children.add(forumNode(child, visitor));
        return node;
    }

    private Post post(Request req, Entry e) {
        User author = data.users.get(e.userId);
        Post p = new Post(e.id, e.userId, author.username, avatar(req, author.id), e.message, e.date, e.likers.size());
        for (int liker : e.likers) p.likes.add(member(liker));
        for (Upload a : data.attachmentsOf(e)) {
            p.attachments.add(new Attachment(a.id, req.base + "api.php?action=attachment-view&attachment_id=" + a.id));
        }
        return p;
    }

    private WallPost wallPost(Request req, ProfilePost w) {
        User author = data.users.get(w.userId);
        WallPost p = new WallPost(w.id, w.profileUserId, w.userId, w.likers.size(), w.comments.size(),
                author.username, w.message, avatar(req, author.id), w.date, null);
        for (int liker : w.likers) p.likeUsers.add(member(liker));
        return p;
    }

    private CommentItem commentItem(Request req, Comment c) {
        User author = data.users.get(c.userId);
        CommentItem item = new CommentItem(c.id, c.profilePostId, c.userId, author.username, c.date, c.message,
                avatar(req, author.id), c.likers.size());
        for (int liker : c.likers) item.likeUsers.add(member(liker));
        return item;
    }

    private ChatMessage chatMessage(Request req, Message m) {
        User author = data.users.get(m.userId);
        return new ChatMessage(m.userId, author.username, avatar(req, author.id), m.body, m.date);
    }

    /** {"status":1,"data":data}, for the replies the app reads with org.json. */
    private JsonObject statusData(JsonElement payload) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.add("data", payload);
        return reply;
    }

    // ---- accounts ----

    private LoginResponse login(Request req) throws Refusal {
        String username = req.required("username", "Please enter your name and password.");
        String password = req.required("password", "Please enter your name and password.");
        User u = data.userByName(username);
        if (u == null) throw new Refusal(400, "The requested user '" + username + "' could not be found.");
        if (!u.password.equals(password)) {
            throw new Refusal(400, "Incorrect password. Please try again.", req.base + "lost-password");
        }
        int[] counts = data.counts(u);
        LoginResponse r = new LoginResponse();
        r.status = 1;
        r.data = r.new LoginData();
        r.data.userId = u.id;
        r.data.username = u.username;
        r.data.email = u.email;
        r.data.authToken = data.newToken(u);
        r.data.avatar = avatar(req, u.id);
        r.data.followerCount = data.followers(u);
        r.data.followingCount = u.following.size();
        r.data.messageCount = counts[0];
        r.data.likeCount = counts[1];
        r.data.ignoredList = new ArrayList<>(u.ignored);
        return r;
    }

    private StatusResponse register(Request req) throws Refusal {
        String username = req.required("username", "Please enter a valid name.").trim();
        String email = req.required("email", "Please enter a valid email.").trim();
        String password = req.required("password", "Please enter a valid password.");
        if (data.userByName(username) != null) {
            throw new Refusal(400, "Usernames must be unique. The specified username is already in use.");
        }
        for (User other : data.users.values()) {
            if (other.email.equalsIgnoreCase(email)) throw new Refusal(400, "Email addresses must be unique.");
        }
        data.register(username, email, password, req.get("gender"), req.get("location"),
                req.get("dob_year") + "-" + req.get("dob_month") + "-" + req.get("dob_day"));
        StatusResponse r = new StatusResponse();
        r.status = 1;
        return r;
    }

    private UserProfileResponse userProfile(Request req) throws Refusal {
        User u = find(data.users, req, "user_id", "member");
        UserProfileResponse r = new UserProfileResponse();
        r.status = 1;
        r.data = r.new UserProfileData();
        r.data.followersCount = data.followers(u);
        r.data.followingCount = u.following.size();
        r.data.avatar = avatar(req, u.id);
        r.data.username = u.username;
        return r;
    }

    // ---- forums and threads ----

    private JsonObject forums(Request req, User visitor) {
        List<ForumNode> tree = new ArrayList<>();
        for (Node n : data.children(0)) tree.add(forumNode(n, visitor));
        return statusData(gson.toJsonTree(tree));
    }

    /** Sticky threads first, then by last post, newest first. */
    private ForumViewResponse forumView(Request req, User visitor) throws Refusal {
        Node node = find(data.nodes, req, "forum_id", "forum");
        List<Topic> list = new ArrayList<>();
        for (Topic t : data.threads.values()) {
            if (t.nodeId == node.id) list.add(t);
        }
        list.sort(Comparator.comparingInt((Topic t) -> -t.sticky)
                .thenComparingLong(t -> -data.lastPost(t).date).thenComparingInt(t -> -t.id));
        ForumViewResponse r = new ForumViewResponse();
        r.status = 1;
        r.data = r.new ForumViewData();
        r.data.children = new ArrayList<>();
        for (Node child : data.children(node.id)) r.data.children.add(forumNode(child, visitor));
        r.data.threads = new ArrayList<>();
        for (Topic t : page(list, req)) r.data.threads.add(threadItem(req, t, visitor));
        r.data.totalThreads = list.size();
        return r;
    }

    /**
     * thread-view answers the page asked for; thread-unread the page of the first post after the
     * visitor's last read one (the last page when all is read, page 1 for a guest). Both count a
     * view and mark the page's posts read.
     */
    private ThreadResponse threadView(Request req, User visitor, boolean unread) throws Refusal {
        Topic t = find(data.threads, req, "thread_id", "thread");
        int limit = limit(req), unreadCount = 0, pageNum = Math.max(1, req.getInt("page", 1));
        if (unread) {
            ReadMark mark = data.readMark(visitor, t);
            int first = visitor == null ? 0 : t.posts.size() - 1;
            for (int i = t.posts.size() - 1; visitor != null && i >= 0; i--) {
                if (mark == null || t.posts.get(i).id > mark.postId) {
                    first = i;
                    unreadCount++;
                }
            }
            pageNum = first / limit + 1;
            req.fields.put("page", String.valueOf(pageNum));
        }
        List<Entry> shown = page(t.posts, req);
        t.viewCount++;
        if (visitor != null && !shown.isEmpty()) data.markRead(visitor, t, shown.get(shown.size() - 1));
        ThreadResponse r = new ThreadResponse();
        r.status = 1;
        r.payload = r.new ThreadPayload();
        r.payload.thread = threadItem(req, t, visitor);
        r.payload.posts = new ArrayList<>();
        for (Entry e : shown) r.payload.posts.add(post(req, e));
        r.payload.totalPosts = t.posts.size();
        r.payload.totalPages = Math.max(1, (t.posts.size() + limit - 1) / limit);
        r.payload.currentPage = pageNum;
        r.payload.unreadCount = unreadCount;
        // The stand-in keeps no quote drafts, so the quote data is always false.
        r.payload.quoteData = Boolean.FALSE;
        return r;
    }

    /**
     * recent 0 lists threads by start date, any other value by last post; a search_id of 0 (or an
     * unknown one) starts a new search, whose order later pages keep.
     */
    private JsonObject recentPosts(Request req, User visitor) throws Refusal {
        int searchId = req.getInt("search_id", 0);
        List<Integer> ids = data.searches.get(searchId);
        if (ids == null) {
            final boolean byStart = req.getInt("recent", 0) == 0;
            List<Topic> list = new ArrayList<>(data.threads.values());
            list.sort(Comparator.comparingLong((Topic t) -> -(byStart ? t.postDate : data.lastPost(t).date))
                    .thenComparingInt(t -> -t.id));
            ids = new ArrayList<>();
            for (Topic t : list) ids.add(t.id);
            searchId = data.nextId("search");
            data.searches.put(searchId, ids);
        }
        List<ThreadItem> items = new ArrayList<>();
        for (int id : page(ids, req)) items.add(threadItem(req, data.threads.get(id), visitor));
        if (items.isEmpty()) throw new Refusal(404, NO_RESULTS);
        JsonObject payload = new JsonObject();
        payload.addProperty("search_id", searchId);
        payload.add("threads", gson.toJsonTree(items));
        return statusData(payload);
    }

    private AttachmentResponse attachmentUpload(Request req, User u) throws Refusal {
        Part file = req.files.get("upload");
        if (file == null || file.bytes.length == 0) throw new Refusal(400, "Please choose a file to upload.");
        String hash = req.required("hash", "No attachment hash was given.");
        String filename = req.get("filename") != null ? req.get("filename") : file.filename;
        String type = file.contentType;
        if (type == null || !type.contains("/")) {
            type = filename != null && filename.toLowerCase().endsWith("png") ? "image/png" : "image/jpeg";
        }
        Upload a = data.addAttachment(u, hash, filename, type, file.bytes);
        AttachmentResponse r = new AttachmentResponse();
        r.status = 1;
        r.data = r.new Data();
        r.data.attachmentId = a.id;
        r.data.url = req.base + "api.php?action=attachment-view&attachment_id=" + a.id;
        return r;
    }

    /** The tags field carries the thread's prefix. */
    private CreateThreadResponse threadCreate(Request req, User u) throws Refusal {
        Node forum = find(data.nodes, req, "forum_id", "forum");
        if (!forum.type.equals("Forum")) throw new Refusal(403, "Threads can only be started in a forum.");
        String title = req.required("title", "Please enter a valid title.");
        String message = req.required("message", "Please enter a valid message.");
        Topic t = data.createThread(u, forum, title, message, req.get("tags"), req.get("attachment_hash"));
        CreateThreadResponse r = new CreateThreadResponse();
        r.status = 1;
        r.data = r.new Data();
        r.data.nodeId = t.nodeId;
        r.data.threadId = t.id;
        r.data.replyCount = 0;
        r.data.viewCount = t.viewCount;
        r.data.userId = u.id;
        r.data.title = t.title;
        r.data.username = u.username;
        r.data.avatar = avatar(req, u.id);
        r.data.postDate = t.postDate;
        r.data.sticky = t.sticky;
        return r;
    }

    private LikeResponse2 postLike(Request req, User u) throws Refusal {
        Entry e = find(data.posts, req, "post_id", "post");
        LikeResponse2 r = new LikeResponse2();
        r.status = 1;
        r.data = r.new Data();
        r.data.liked = data.toggleLike(e.likers, u, e.userId, "post", e.id);
        return r;
    }

    // ---- conversations and alerts ----

    /** Newest activity first; user_id, username and avatar are the starter's. */
    private JsonObject conversationList(Request req, User u) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : data.conversations.values()) {
            if (c.members.contains(u.id)) list.add(c);
        }
        list.sort(Comparator.comparingLong((Conversation c) -> -c.messages.get(c.messages.size() - 1).date)
                .thenComparingInt(c -> -c.id));
        List<MessageItem> items = new ArrayList<>();
        for (Conversation c : page(list, req)) {
            User starter = data.users.get(c.userId);
            items.add(new MessageItem(avatar(req, starter.id), c.id, c.messages.size() - 1,
                    c.messages.get(c.messages.size() - 1).date, c.title, starter.id, starter.username));
        }
        JsonObject payload = new JsonObject();
        payload.add("conversations", gson.toJsonTree(items));
        return statusData(payload);
    }

    private Conversation conversation(Request req, User u) throws Refusal {
        Conversation c = find(data.conversations, req, "conversation_id", "conversation");
        if (!c.members.contains(u.id)) throw new Refusal(403, "You do not have permission to view this conversation.");
        return c;
    }

    /** Newest message first. */
    private ConversationResponse conversationView(Request req, User u) throws Refusal {
        List<Message> messages = new ArrayList<>(conversation(req, u).messages);
        Collections.reverse(messages);
        ConversationResponse r = new ConversationResponse();
        r.status = 1;
        r.data = r.new Data();
        r.data.messages = new ArrayList<>();
        for (Message m : page(messages, req)) r.data.messages.add(chatMessage(req, m));
        return r;
    }

    /** recipients is a comma-separated list of usernames. */
    private ConversationCreateResponse conversationCreate(Request req, User u) throws Refusal {
        String names = req.required("recipients", "Please enter at least one recipient.");
        String title = req.required("title", "Please enter a valid title.");
        String message = req.required("message", "Please enter a valid message.");
        List<User> recipients = new ArrayList<>();
        List<String> unknown = new ArrayList<>();
        for (String name : names.split(",")) {
            if (name.trim().isEmpty()) continue;
            User r = data.userByName(name);
            if (r == null) unknown.add(name.trim());
            else if (r.id != u.id) recipients.add(r);
        }
        if (!unknown.isEmpty()) {
            throw new Refusal(400, "The following recipients could not be found: " + String.join(", ", unknown) + ".");
        }
        if (recipients.isEmpty()) throw new Refusal(400, "Please enter at least one recipient other than yourself.");
        Conversation c = data.createConversation(u, recipients, title, message);
        ConversationCreateResponse r = new ConversationCreateResponse();
        r.status = 1;
        r.data = r.new Data();
        r.data.conversationId = c.id;
        r.data.replyCount = 0;
        r.data.startDate = c.startDate;
        r.data.title = c.title;
        r.data.userId = u.id;
        r.data.username = u.username;
        return r;
    }

    private ConversationReplyResponse conversationReply(Request req, User u) throws Refusal {
        Conversation c = conversation(req, u);
        Message m = data.addMessage(u, c, req.required("message", "Please enter a valid message."));
        ConversationReplyResponse r = new ConversationReplyResponse();
        r.status = 1;
        r.message = chatMessage(req, m);
        return r;
    }

    /** Newest first. */
    private JsonObject alertList(Request req, User u) {
        List<Alert> list = new ArrayList<>();
        for (Alert a : data.alerts) {
            if (a.userId == u.id) list.add(0, a);
        }
        JsonArray alerts = new JsonArray();
        for (Alert a : page(list, req)) alerts.add(alert(req, a));
        JsonObject payload = new JsonObject();
        payload.add("alerts", alerts);
        return statusData(payload);
    }

    /**
     * One alert: its content is the post (with thread_id, title and node_title), the wall post, or
     * the comment with its wall post under profilePost; title names the thread or the wall's owner,
     * avatar is the acting user's.
     */
    private JsonObject alert(Request req, Alert a) {
        JsonObject content;
        String title;
        if (a.contentType.equals("post")) {
            Entry e = data.posts.get(a.contentId);
            Topic t = data.threads.get(e.threadId);
            content = gson.toJsonTree(post(req, e)).getAsJsonObject();
            content.addProperty("thread_id", t.id);
            content.addProperty("title", t.title);
            content.addProperty("node_title", data.nodes.get(t.nodeId).title);
            title = t.title;
        } else {
            ProfilePost w = data.wallPosts.get(a.contentType.equals("profile_post") ? a.contentId
                    : data.comments.get(a.contentId).profilePostId);
            JsonElement wallPost = gson.toJsonTree(wallPost(req, w));
            if (a.contentType.equals("profile_post")) {
                content = wallPost.getAsJsonObject();
            } else {
                content = gson.toJsonTree(commentItem(req, data.comments.get(a.contentId))).getAsJsonObject();
                content.add("profilePost", wallPost);
            }
            title = data.users.get(w.profileUserId).username;
        }
        JsonObject alert = new JsonObject();
        alert.addProperty("alert_id", a.id);
        alert.addProperty("content_type", a.contentType);
        alert.addProperty("action", a.action);
        alert.addProperty("event_date", a.date);
        alert.add("content", content);
        alert.addProperty("title", title);
        alert.addProperty("avatar", avatar(req, a.actorId));
        return alert;
    }

    // ---- walls ----

    /** A user's wall, newest post first. */
    private WallResponse wall(Request req) throws Refusal {
        User owner = find(data.users, req, "user_id", "member");
        List<ProfilePost> list = new ArrayList<>();
        for (ProfilePost w : data.wallPosts.values()) {
            if (w.profileUserId == owner.id) list.add(0, w);
        }
        WallResponse r = new WallResponse();
        r.status = 1;
        for (ProfilePost w : page(list, req)) r.posts.add(wallPost(req, w));
        return r;
    }

    /** One page of the wall post's comments, oldest first, and whether the visitor likes the post. */
    private LikeResponse wallViewPost(Request req, User u) throws Refusal {
        ProfilePost w = find(data.wallPosts, req, "profile_post_id", "profile post");
        LikeResponse r = likeResponse(w.likers.contains(u.id));
        for (Comment c : page(w.comments, req)) r.data.comments.add(commentItem(req, c));
        return r;
    }

    private LikeResponse wallReplyPost(Request req, User u) throws Refusal {
        ProfilePost w = find(data.wallPosts, req, "profile_post_id", "profile post");
        Comment c = data.addComment(u, w, req.required("message", "Please enter a valid message."));
        LikeResponse r = likeResponse(w.likers.contains(u.id));
        r.data.comments.add(commentItem(req, c));
        return r;
    }

    private LikeResponse wallLikePost(Request req, User u) throws Refusal {
        ProfilePost w = find(data.wallPosts, req, "profile_post_id", "profile post");
        return likeResponse(data.toggleLike(w.likers, u, w.userId, "profile_post", w.id));
    }

    private LikeResponse likeResponse(boolean liked) {
        LikeResponse r = new LikeResponse();
        r.status = 1;
        r.data = r.new Data();
        r.data.liked = liked;
        r.data.comments = new ArrayList<>();
        return r;
    }

    private JsonObject wallLikeComment(Request req, User u) throws Refusal {
        Comment c = find(data.comments, req, "profile_post_comment_id", "comment");
        JsonObject payload = new JsonObject();
        payload.addProperty("liked", data.toggleLike(c.likers, u, c.userId, "profile_post_comment", c.id));
        return statusData(payload);
    }

    // ---- pages other than api.php ----

    /** A link forum's address, as the app's link_forum string plus the node id, leads to its link. */
    private void linkForum(HttpExchange ex, String path) throws IOException, Refusal {
        String digits = path.replaceAll("\\D", "");
        Node node;
        synchronized (data) {
            node = digits.isEmpty() ? null : data.nodes.get(Integer.parseInt(digits));
        }
        if (node == null || node.link == null) throw new Refusal(404, "The requested forum could not be found.");
        ex.getResponseHeaders().set("Location", node.link);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    /** A plain square of one colour, made once. */
    private static synchronized byte[] avatarPng() throws IOException {
        if (avatarPng == null) {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 96; y++) {
                for (int x = 0; x < 96; x++) image.setRGB(x, y, 0x8FA7C4);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            avatarPng = out.toByteArray();
        }
        return avatarPng;
    }

    // ---- HTTP plumbing ----

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> fields) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^Content-Type:\\s*([^;\\s]+)");

    /** Splits a multipart/form-data body at its boundary into text fields and files. */
    private static void parseMultipart(byte[] body, String type, Request req) {
        byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = PART_NAME.matcher(headers), filename = PART_FILENAME.matcher(headers);
            if (name.find()) {
                if (filename.find()) {
                    Part part = new Part();
                    part.filename = filename.group(1);
                    Matcher partType = PART_TYPE.matcher(headers);
                    part.contentType = partType.find() ? partType.group(1) : null;
                    part.bytes = content;
                    req.files.put(name.group(1), part);
                } else {
                    req.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
