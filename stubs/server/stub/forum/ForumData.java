// The stand-in forum server's memory (see ForumServer): users, the node tree, threads, posts,
// attachments, conversations, wall posts, comments, likes and alerts, with the seed a new server
// starts from. Written for this project; nothing is kept on disk.
package stub.forum;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ForumData {

    // The stored records; ids count from 1 for each kind.
    static class User {
        int id;
        String username, email, password, gender, location, dob, deviceId;
        Set<Integer> following = new LinkedHashSet<>();
        List<Integer> ignored = new ArrayList<>();
    }

    static class Node { int id, parentId; String type, title, link; }

    static class Topic {
        int id, nodeId, userId, sticky, viewCount;
        String title, prefix;
        long postDate;
        List<Entry> posts = new ArrayList<>();
    }

    static class Entry { int id, threadId, userId; String message; long date; Set<Integer> likers = new LinkedHashSet<>(); }

    static class Upload { int id, userId, postId; String hash, filename, contentType; byte[] bytes; }

    static class Conversation {
        int id, userId;
        String title;
        long startDate;
        List<Integer> members = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
    }

    static class Message { int id, userId; String body; long date; }

    static class ProfilePost {
        int id, profileUserId, userId;
        String message;
        long date;
        Set<Integer> likers = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>();
    }

    static class Comment { int id, profilePostId, userId; String message; long date; Set<Integer> likers = new LinkedHashSet<>(); }

    static class Alert { int id, userId, actorId, contentId; String contentType, action; long date; }

    /** What a visitor has read of a thread: the last post seen and when. */
    static class ReadMark { int postId; long date; }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Node> nodes = new LinkedHashMap<>();
    final Map<Integer, Topic> threads = new LinkedHashMap<>();
    final Map<Integer, Entry> posts = new HashMap<>();
    final Map<Integer, Upload> attachments = new LinkedHashMap<>();
    final Map<Integer, Conversation> conversations = new LinkedHashMap<>();
    final Map<Integer, ProfilePost> wallPosts = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new HashMap<>();
    final List<Alert> alerts = new ArrayList<>();
    final Map<String, ReadMark> reads = new HashMap<>();
    final Map<Integer, List<Integer>> searches = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private long seedClock;
    private final SecureRandom random = new SecureRandom();

    ForumData() {
        seed();
    }

    int nextId(String kind) {
        return counters.merge(kind, 1, Integer::sum);
    }

    /** Seconds since the epoch; while seeding, a clock that steps an hour per call from three days ago. */
    long now() {
        if (seedClock != 0) {
            seedClock += 3600;
            return seedClock;
        }
        return System.currentTimeMillis() / 1000;
    }

    User userByName(String username) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(username.trim())) return u;
        }
        return null;
    }

    User register(String username, String email, String password, String gender, String location, String dob) {
        User u = new User();
        u.id = nextId("user");
        u.username = username;
        u.email = email;
        u.password = password;
        u.gender = gender;
        u.location = location;
        u.dob = dob;
        users.put(u.id, u);
        return u;
    }

    String newToken(User u) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), u.id);
        return token.toString();
    }

    Node addNode(int parentId, String type, String title, String link) {
        Node n = new Node();
        n.id = nextId("node");
        n.parentId = parentId;
        n.type = type;
        n.title = title;
        n.link = link;
        nodes.put(n.id, n);
        return n;
    }

    List<Node> children(int parentId) {
        List<Node> list = new ArrayList<>();
        for (Node n : nodes.values()) {
            if (n.parentId == parentId) list.add(n);
        }
        return list;
    }

    /** The newest post date in a node and the nodes below it, or null when there is none. */
    Long lastPostDate(Node node) {
        Long last = null;
        for (Topic t : threads.values()) {
            if (t.nodeId == node.id && (last == null || lastPost(t).date > last)) last = lastPost(t).date;
        }
        for (Node child : children(node.id)) {
            Long d = lastPostDate(child);
            if (d != null && (last == null || d > last)) last = d;
        }
        return last;
    }

    Entry lastPost(Topic t) {
        return t.posts.get(t.posts.size() - 1);
    }

    Topic createThread(User u, Node forum, String title, String message, String prefix, String hash) {
        Topic t = new Topic();
        t.id = nextId("thread");
        t.nodeId = forum.id;
        t.userId = u.id;
        t.title = title;
        t.prefix = prefix == null ? "" : prefix;
        threads.put(t.id, t);
        t.postDate = addPost(u, t, message, hash).date;
        return t;
    }

    /** Adds a post, binds the poster's unbound uploads of that hash to it, marks it read for its poster and alerts the thread's earlier posters. */
    Entry addPost(User u, Topic t, String message, String hash) {
        Set<Integer> earlier = new LinkedHashSet<>();
        for (Entry p : t.posts) earlier.add(p.userId);
        Entry p = new Entry();
        p.id = nextId("post");
        p.threadId = t.id;
        p.userId = u.id;
        p.message = message;
        p.date = now();
        t.posts.add(p);
        posts.put(p.id, p);
        if (hash != null && hash.length() > 0) {
            for (Upload a : attachments.values()) {
                if (hash.equals(a.hash) && a.userId == u.id && a.postId == 0) a.postId = p.id;
            }
        }
        markRead(u, t, p);
        for (int receiver : earlier) alert(receiver, u.id, "post", p.id, "insert", p.date);
        return p;
    }

    List<Upload> attachmentsOf(Entry p) {
        List<Upload> list = new ArrayList<>();
        for (Upload a : attachments.values()) {
            if (a.postId == p.id) list.add(a);
        }
        return list;
    }

    Upload addAttachment(User u, String hash, String filename, String contentType, byte[] bytes) {
        Upload a = new Upload();
        a.id = nextId("attachment");
        a.userId = u.id;
        a.hash = hash;
        a.filename = filename;
        a.contentType = contentType;
        a.bytes = bytes;
        attachments.put(a.id, a);
        return a;
    }

    /** Toggles the like and alerts the author of a new like; answers whether it is liked now. */
    boolean toggleLike(Set<Integer> likers, User u, int authorId, String contentType, int contentId) {
        if (likers.remove(u.id)) return false;
        likers.add(u.id);
        alert(authorId, u.id, contentType, contentId, "like", now());
        return true;
    }

    /** Remembers the last post a visitor has seen of a thread; the mark only moves forward. */
    void markRead(User u, Topic t, Entry lastShown) {
        ReadMark mark = readMark(u, t);
        if (mark == null) {
            mark = new ReadMark();
            reads.put(u.id + ":" + t.id, mark);
        }
        if (lastShown.id > mark.postId) {
            mark.postId = lastShown.id;
            mark.date = now();
        }
    }

    ReadMark readMark(User u, Topic t) {
        return u == null ? null : reads.get(u.id + ":" + t.id);
    }

    Conversation createConversation(User u, List<User> recipients, String title, String message) {
        Conversation c = new Conversation();
        c.id = nextId("conversation");
        c.userId = u.id;
        c.title = title;
        c.members.add(u.id);
        for (User r : recipients) {
            if (!c.members.contains(r.id)) c.members.add(r.id);
        }
        conversations.put(c.id, c);
        c.startDate = addMessage(u, c, message).date;
        return c;
    }

    Message addMessage(User u, Conversation c, String body) {
        Message m = new Message();
        m.id = nextId("message");
        m.userId = u.id;
        m.body = body;
        m.date = now();
        c.messages.add(m);
        return m;
    }

    ProfilePost addWallPost(User u, User owner, String message) {
        ProfilePost w = new ProfilePost();
        w.id = nextId("profile_post");
        w.profileUserId = owner.id;
        w.userId = u.id;
        w.message = message;
        w.date = now();
        wallPosts.put(w.id, w);
        alert(owner.id, u.id, "profile_post", w.id, "insert", w.date);
        return w;
    }

    /** A comment alerts the wall post's author and the wall's owner. */
    Comment addComment(User u, ProfilePost w, String message) {
        Comment c = new Comment();
        c.id = nextId("comment");
        c.profilePostId = w.id;
        c.userId = u.id;
        c.message = message;
        c.date = now();
        w.comments.add(c);
        comments.put(c.id, c);
        alert(w.userId, u.id, "profile_post_comment", c.id, "insert", c.date);
        if (w.profileUserId != w.userId) alert(w.profileUserId, u.id, "profile_post_comment", c.id, "insert", c.date);
        return c;
    }

    /** Alerts go to the other user only, never to the one who acted. */
    void alert(int receiverId, int actorId, String contentType, int contentId, String action, long date) {
        if (receiverId == actorId) return;
        Alert a = new Alert();
        a.id = nextId("alert");
        a.userId = receiverId;
        a.actorId = actorId;
        a.contentType = contentType;
        a.contentId = contentId;
        a.action = action;
        a.date = date;
        alerts.add(a);
    }

    /** Posts a user has written, and likes their posts and wall posts have had. */
    int[] counts(User u) {
        int messages = 0, likes = 0;
        for (Entry p : posts.values()) {
            if (p.userId == u.id) {
                messages++;
                likes += p.likers.size();
            }
        }
        for (ProfilePost w : wallPosts.values()) {
            if (w.userId == u.id) likes += w.likers.size();
        }
        return new int[] {messages, likes};
    }

    int followers(User u) {
        int n = 0;
        for (User other : users.values()) {
            if (other.following.contains(u.id)) n++;
        }
        return n;
    }

    /**
     * demo/demo and alice/alice; categories Main (forums Announcements, General Discussion, the
     * sub-category Hobbies with Photography and Music, the link forum Forum Rules) and Support
     * (forum Help); a sticky welcome thread and two more, a wall post with a comment and a
     * conversation, made through the same calls the API uses, so counts and alerts follow.
     */
    private void seed() {
        seedClock = System.currentTimeMillis() / 1000 - 3 * 24 * 3600;
        User demo = register("demo", "demo@example.com", "demo", "male", "Earth", "1990-01-01");
        User alice = register("alice", "alice@example.com", "alice", "female", "Wonderland", "1992-05-17");
        demo.following.add(alice.id);
        alice.following.add(demo.id);
        // alice ignores demo, so her post lists show demo's posts as ignored.
        alice.ignored.add(demo.id);
        Node main = addNode(0, "Category", "Main", null);
        Node news = addNode(main.id, "Forum", "Announcements", null);
        Node general = addNode(main.id, "Forum", "General Discussion", null);
        Node hobbies = addNode(main.id, "Category", "Hobbies", null);
        addNode(hobbies.id, "Forum", "Photography", null);
        addNode(hobbies.id, "Forum", "Music", null);
        addNode(main.id, "LinkForum", "Forum Rules", "https://www.example.com/rules");
        Node support = addNode(0, "Category", "Support", null);
        Node help = addNode(support.id, "Forum", "Help", null);

        Topic welcome = createThread(demo, news, "Welcome to the forum",
                "Hello and welcome! Please read the [B]rules[/B] before posting.", "Info", null);
        welcome.sticky = 1;
        addPost(alice, welcome, "Thanks, glad to be here.", null);
        Topic hello = createThread(alice, general, "Say hello", "Introduce yourself here.", "Chat", null);
        addPost(demo, hello, "Hi alice, I am demo.", null);
        Entry first = hello.posts.get(0);
        toggleLike(first.likers, demo, first.userId, "post", first.id);
        createThread(demo, help, "How do I attach images?",
                "Use the camera or gallery button when you write a thread or a reply.", "Question", null);

        ProfilePost wall = addWallPost(alice, demo, "Nice to meet you, demo!");
        addComment(demo, wall, "Nice to meet you too.");
        Conversation c = createConversation(demo, Arrays.asList(alice), "Forum plans", "Shall we add a music forum?");
        addMessage(alice, c, "Good idea, it is there now.");
        seedClock = 0;
    }
}
