/*
 * Shows one post attachment full screen with the poster's avatar, name, date and like count, and
 * lets the user toggle a like or save the image. The intent extras go both to MediaViewPresenter,
 * which fills the header and like state through the MediaViewView setters, and to local fields
 * used for loading images. The image URL is rebuilt from the base URL, attachment index, stored
 * user id and auth token, and the same URL is requested again when the context menu's download
 * item is chosen. A like tap updates the shown count first and then asks the presenter to toggle
 * the like.
 */
package net.cyveto.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.hdodenhof.circleimageview.CircleImageView;

import net.cyveto.App;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.mediaview.MediaViewPresenter;
import net.cyveto.mediaview.MediaViewView;
import net.cyveto.utils.ImageSaver;
import net.cyveto.utils.Prefs;

/**
 * MediaViewActivity presents the images present
 * in a post with its relevant details.
 */
public class MediaViewActivity extends AppCompatActivity implements MediaViewView {

    private final String TAG = MediaViewActivity.class.getSimpleName();

    /**
     * The back button and the view used to display the image source.
     */
    private ImageView backButton, imageView;

    /**
     * Media view used to show the profile picture of the poster of the media image.
     */
    private CircleImageView avatarView;

    /***
     * Like button, poster details and the number of likes of the post.
     */
    private TextView likeButton, usernameView, dateView, likeCountView;

    private Bitmap bitmap;

    /**
     * This libs shows the progress of the media downloads.
     */
    private CircularProgressView progressView;

    /**
     * attachmentUrl is read from the extras but always replaced in onCreate by the URL built from
     * attachmentIndex.
     */
    private String attachmentUrl, authToken, avatarUrl, date, message;
    private String username;
    private MediaViewPresenter presenter;

    /**
     * attachmentIndex becomes the attachment_id query value; visitorId and authToken are read from
     * Prefs.
     */
    private int authorId, attachmentIndex, likeCount, visitorId, postId;
    private ForumApi apiService;


    private Boolean isLiked;

    private void initPresenter() {
        presenter = new MediaViewPresenter(this, getBaseContext());
    }

    @Override
    public void setUsername(String username) {
        this.usernameView.setText(username);
    }

    @Override
    public void setDate(String date) {
        this.dateView.setText(date);
    }

    @Override
    public void setLikeCount(int likeCount) {
        // The like click handler parses the count back out of this text by taking everything
        // before the first space, so the post_likes_count format must begin with the number.
        this.likeCountView.setText(getString(R.string.post_likes_count, likeCount));
    }

    @Override
    public String getBaseUrl() {
        return getString(R.string.base_url);
    }

    @Override
    public void hideLikeCount() {
        likeCountView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showLikeCount() {
        likeCountView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLiked() {
        // The click handler picks the like direction by comparing the button text with Like, so
        // these texts also serve as the like state.
        likeButton.setText(getString(R.string.unlike));
    }

    @Override
    public void showUnliked() {
        likeButton.setText(getString(R.string.like));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature and the fullscreen flag are set before setContentView, as Android
        // requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_media_view);
        initPresenter();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The presenter gets the whole bundle; the keys below are also copied into fields, and
            // each field keeps its default when its key is absent.
            presenter.readArguments(extras);
            if (extras.containsKey("attachment_url"))
                attachmentUrl = extras.getString("attachment_url");
            if (extras.containsKey("username"))
                username = extras.getString("username");
            if (extras.containsKey("date"))
                date = extras.getString("date");
            if (extras.containsKey("avatar"))
                avatarUrl = extras.getString("avatar");
            if (extras.containsKey("like_count"))
                likeCount = extras.getInt("like_count");
            if (extras.containsKey("user_id"))
                authorId = extras.getInt("user_id");
            if (extras.containsKey("post_id"))
                postId = extras.getInt("post_id");
            if (extras.containsKey("is_liked"))
                isLiked = extras.getBoolean("is_liked");
            if (extras.containsKey("message"))
                message = extras.getString("message");
            if (extras.containsKey("attachment_index"))
                attachmentIndex = extras.getInt("attachment_index");

        }

        String baseUrl = getString(R.string.base_url);
        apiService = App.getApiService();
        authToken = Prefs.getString("auth_token", "");
        visitorId = Prefs.getInt("user_id", 0);
        // For example, with attachment_index 7 and a stored user id of 3, the query reads
        // attachment_id=7&visitor_id=3 followed by the token.
        attachmentUrl = baseUrl + "api.php?action=attachment-view&attachment_id=" + attachmentIndex + "&visitor_id=" + visitorId + "&token=" + authToken;
        imageView = (ImageView) findViewById(R.id.mediaViewImageContainer);
        avatarView = (CircleImageView) findViewById(R.id.mediaViewAvatarContainer);
        usernameView = (TextView) findViewById(R.id.mediaViewUsernameContainer);
        dateView = (TextView) findViewById(R.id.mediaViewDateContainer);
        backButton = (ImageView) findViewById(R.id.backButton);
        likeCountView = (TextView) findViewById(R.id.mediaViewLikeCountContainer);
        likeButton = (TextView) findViewById(R.id.mediaViewLikeButton);
        progressView = (CircularProgressView) findViewById(R.id.mediaImageProgressView);
        // Details are loaded before the image request, and the image stays hidden behind the
        // progress view until the success callback shows it.
        presenter.bindView();
        imageView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        com.bumptech.glide.request.target.GlideDrawableImageViewTarget viewTarget = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView);

        Glide.with(App.getAppContext())
                .load(attachmentUrl)
                .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        // The image is loaded, so swap the progress indicator for it
                        progressView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);

                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(viewTarget);


        Glide.with(App.getAppContext())
                .load(avatarUrl)
                .into(avatarView);

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int originalLikeCount;
                // The current count comes from the text before its first space: if it reads 5, a
                // like makes it 6 and an unlike makes it 4.
                String originalLikeCountString = likeCountView.getText().toString();
                originalLikeCountString = originalLikeCountString.split(" ")[0];
                originalLikeCount = Integer.parseInt(originalLikeCountString);

                if (likeButton.getText().toString().equals(getString(R.string.like))) {
                    likeButton.setText(getString(R.string.unlike));
                    originalLikeCount = originalLikeCount + 1;
                    likeCountView.setText(getString(R.string.post_likes_count, originalLikeCount));
                    likeCountView.setVisibility(View.VISIBLE);
                } else {
                    likeButton.setText(getString(R.string.like));
                    originalLikeCount = originalLikeCount - 1;
                    // At 0 the count is hidden but its text is still set to 0, so a later tap can
                    // parse it again.
                    if (originalLikeCount == 0) {
                        likeCountView.setVisibility(View.INVISIBLE);
                    }
                    likeCountView.setText(getString(R.string.post_likes_count, originalLikeCount));
                }

                // The presenter is told only after the display has already changed.
                presenter.likePost();
            }
        });

        // A long press on the image opens the menu built in onCreateContextMenu.
        registerForContextMenu(imageView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The item is matched later by this title in onContextItemSelected.
        menu.add(0, v.getId(), 0, "Download Image");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean handled = false;

        if (item.getTitle() == "Download Image") {
            // The same attachment URL is requested again at the image view's current width and
            // height, and the bitmap that comes back is stored in the field and passed to
            // ImageSaver.
            Glide.with(App.getAppContext())
                    .load(attachmentUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(imageView.getWidth(), imageView.getHeight()) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            bitmap = resource;
                            ImageSaver.saveBitmap(bitmap);
                        }
                    });
            // Returning true only for the download item marks the event as handled; any other item
            // returns false.
            handled = true;
        }

        return handled;
    }
}
