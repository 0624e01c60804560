/*
 * Hosts the main screen: a navigation drawer, a collapsing app bar and a content frame whose
 * fragment is swapped as the user picks drawer items. onCreate wires the toolbar and drawer,
 * builds a presenter, and picks the drawer menu by whether a stored auth_token exists. It may then
 * open a starting fragment from the "activity" extra or route a deep-link URI to a thread or forum
 * screen. Every open* method records the fragment, title, app-bar state and button visibility
 * through showFragment, and only then does commitFragment place that fragment, so the two always
 * run in that order. The presenter fills the profile header through the WallMainView setters and
 * reads cached counts back through the getters.
 */
package net.cyveto.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.hdodenhof.circleimageview.CircleImageView;

import net.cyveto.App;
import net.cyveto.antichat.R;
import net.cyveto.conversations.ConversationsFragment;
import net.cyveto.conversations.ForumListFragment;
import net.cyveto.conversations.NotificationsFragment;
import net.cyveto.conversations.ProfileFragment;
import net.cyveto.conversations.RecentTabsFragment;
import net.cyveto.forum.LikeEvent;
import net.cyveto.forum.MessageItem;
import net.cyveto.utils.Prefs;
import net.cyveto.wall.main.WallMainPresenter;
import net.cyveto.wall.main.WallMainView;

public class WallActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, WallMainView
{
    private AppBarLayout appBar;
    private NavigationView navView;
    /**
     * Set by the last showFragment call and read by commitFragment, so it stays null until the
     * first screen is opened.
     */
    private Fragment currentFragment = null;
    private FloatingActionButton fabCreate;

    private TextView navbarUserNameView;
    private CircleImageView navbarProfileImageView;
    private TextView navbarMessagesCountView;
    private TextView navbarLikesCountView;

    private TextView userNameView;
    private TextView followersCountView;
    private TextView followingCountView;
    private ImageView headerProfileImageView;

    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Shown in the collapsing toolbar only while the app bar is fully collapsed, and set by
     * showFragment or setPageTitle.
     */
    private String pageTitle;
    private View navHeaderView;
    private CircularProgressView progressView;
    private ProfileFragment profileFragment;
    /**
     * Numeric id parsed from a deep-link URI and passed on as node_id or thread_id.
     */
    private int nodeId;
    /**
     * Two ints, x then y, filled with the create button's screen position when it is clicked.
     */
    private int[] clickLocation = new int[2];
    private WallMainPresenter presenter;
    private String activityName;

    /**
     * Builds the drawer for a signed-out user: inflates nav_header_wall, then calls
     * setupNavMenu(1) so the logout item is hidden.
     */
    private void setupNavHeader()
    {
        // With a null parent, the layout params on the header's root are not applied while it is
        // inflated.
        @SuppressLint("InflateParams") View header = LayoutInflater.from(this).inflate(R.layout.nav_header_wall, null);

        navView.addHeaderView(header);
        navView.getHeaderView(0).setVisibility(View.GONE);
        navView.getHeaderView(1).setVisibility(View.GONE);

        setupNavMenu(1);
    }

    /**
     * An empty auth_token means no one is signed in, so a snackbar asks the user to log in and the
     * forum list opens instead of notifications.
     */
    private void openNotifications()
    {
        String authToken = Prefs.getString("auth_token", "");

        if (authToken.length() != 0)
        {
            showFragment(new NotificationsFragment(), getString(R.string.notifications), false, false);
            commitFragment();
        } else
        {
            showLoginPrompt();
            openForums();
        }
    }

    /**
     * Needs no login, keeps the app bar collapsed and hides the create button.
     */
    private void openRecent()
    {
        showFragment(new RecentTabsFragment(), getString(R.string.recent), false, false);
        commitFragment();
    }

    /**
     * This is the only screen that shows the create button, whose click starts
     * CreateConversationActivity. Without an auth_token the forum list opens instead.
     */
    private void openMessages()
    {
        String authToken = Prefs.getString("auth_token", "");

        if (authToken.length() != 0)
        {
            showFragment(new ConversationsFragment(), getString(R.string.messages), false, true);
            commitFragment();
        } else
        {
            showLoginPrompt();
            openForums();
        }
    }

    /**
     * Clears the stored identity keys before the presenter is told. The activity then restarts
     * itself with the first_screen extra: FLAG_ACTIVITY_CLEAR_TOP removes activities above an
     * existing instance, and finish() ends this one, so the signed-out drawer is rebuilt from
     * scratch.
     */
    private void logout()
    {
        Prefs.remove("user_id");
        Prefs.remove("username");
        Prefs.remove("email");
        Prefs.remove("auth_token");

        presenter.logout();

        Intent logoutIntent = new Intent(App.getAppContext(), WallActivity.class);
        logoutIntent.putExtra("activity", getString(R.string.first_screen));
        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(logoutIntent);
        finish();
    }

    /**
     * Only records state and adjusts the chrome; nothing enters the content frame until
     * commitFragment runs. For example, openForums passes expandAppBar true and showCreateButton
     * false, which gives an expanded header with the button gone.
     */
    private void showFragment(Fragment fragment, String title, boolean expandAppBar, boolean showCreateButton)
    {
        currentFragment = fragment;
        pageTitle = title;
        appBar.setExpanded(expandAppBar);
        setFabVisible(showCreateButton);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no layout space. Callers here pass
     * primitive booleans, so the Boolean is never unboxed from null.
     */
    private void setFabVisible(Boolean visible)
    {
        if (visible) fabCreate.setVisibility(View.VISIBLE);
        else fabCreate.setVisibility(View.GONE);
    }

    /**
     * Type 1 is the signed-out menu, which hides logout; any other value is the signed-in menu,
     * which hides login. Each branch looks navView up again before using it.
     */
    private void setupNavMenu(int type)
    {
        if (type == 1)
        {
            navView = findViewById(R.id.nav_view);
            navView.getMenu().findItem(R.id.nav_logout).setVisible(false);
        } else
        {
            navView = findViewById(R.id.nav_view);
            navView.getMenu().findItem(R.id.nav_login).setVisible(false);
        }
    }

    /**
     * This is the fallback for every screen that needs a login, and it is titled with the wall
     * string.
     */
    private void openForums()
    {
        showFragment(new ForumListFragment(), getString(R.string.wall), true, false);
        commitFragment();
    }

    /**
     * Must run before any showFragment call, because it assigns appBar and fabCreate, which
     * showFragment dereferences. It also registers this activity as the drawer's item listener.
     */
    private void setupToolbarAndDrawer()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        if (drawer != null)
        {
            drawer.addDrawerListener(toggle);
        }
        toggle.syncState();

        navView = findViewById(R.id.nav_view);
        if (navView != null)
        {
            navView.setNavigationItemSelectedListener(this);

            // On API 20 and up, a listener set here runs in place of the view's own inset
            // handling; it returns the insets untouched.
            if (navView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
                navView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener()
                {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets)
                    {
                        // Pass the insets through unchanged.
                        return insets;
                    }
                });
        }

        fabCreate = findViewById(R.id.createConversationButton);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        appBar = findViewById(R.id.appbar);
    }

    /**
     * The presenter gets this activity as its WallMainView, so it must exist before
     * bindHeaderViews calls loadState.
     */
    private void createPresenter()
    {
        presenter = new WallMainPresenter(this, getBaseContext());
    }

    /**
     * Looks up the drawer-header views inside navHeaderView, skipped when it is null, and the
     * profile-header views in the activity layout. The presenter loads state only after these
     * lookups, because the setters it triggers write into these fields.
     */
    private void bindHeaderViews()
    {
        if (navHeaderView != null)
        {
            navbarUserNameView = navHeaderView.findViewById(R.id.navbarUserNameContainer);
            navbarProfileImageView = navHeaderView.findViewById(R.id.navbarProfileImageContainer);
            navbarMessagesCountView = navHeaderView.findViewById(R.id.navbarMessagesCountContainer);
            navbarLikesCountView = navHeaderView.findViewById(R.id.navbarLikesCountContainer);
        }

        userNameView = findViewById(R.id.userNameContainer);
        followersCountView = findViewById(R.id.followersCountContainer);
        followingCountView = findViewById(R.id.followingCountContainer);
        headerProfileImageView = findViewById(R.id.wallHeaderProfileImageContainer);
        progressView = findViewById(R.id.progressView);

        presenter.loadState();

        // The drawer name comes straight from the stored username, not from the presenter.
        if (navbarUserNameView != null)
        {
            navbarUserNameView.setText(getUsername());
        }
    }

    /**
     * For a hierarchical data URI, the presenter pulls digits out of the text into nodeId. A URI
     * containing threads opens the post list with that id as thread_id, and one containing forums
     * opens the thread list with it as node_id.
     */
    private void handleIntentData()
    {
        Uri data = getIntent().getData();
        if (data != null && data.isHierarchical())
        {
            String dataText = getIntent().getDataString();
            nodeId = presenter.parseDigits(dataText);

            if (dataText.contains("threads"))
            {
                openPostList();
            }

            if (dataText.contains("forums"))
            {
                openForumThreads();
            }
        }
    }

    /**
     * Passes an empty title, so the thread list receives only the parsed node id.
     */
    private void openForumThreads()
    {
        Intent openThreads = new Intent(App.getAppContext(), ThreadListActivity.class);
        openThreads.putExtra("node_id", nodeId);
        openThreads.putExtra("title", "");
        startActivity(openThreads);
    }

    /**
     * Any exception while starting the activity is printed and swallowed, so the wall stays open.
     */
    private void openPostList()
    {
        Intent openPostList = new Intent(App.getAppContext(), PostListActivity.class);
        try
        {
            openPostList.putExtra("thread_id", nodeId);
            openPostList.putExtra("thread_title", "");
            openPostList.putExtra("forum_title", "");
            startActivity(openPostList);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever is in content_frame with currentFragment and, when a screen is already
     * there, adds the step to the back stack, so Back returns to the previous screen and Back on
     * the first screen leaves the activity. It requires showFragment to have set currentFragment
     * first.
     */
    private void commitFragment()
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, currentFragment);
        if (getFragmentManager().findFragmentById(R.id.content_frame) != null)
        {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Any enable_branding value other than exactly true hides the website link. INVISIBLE keeps
     * its space in the layout.
     */
    private void hideBrandingIfDisabled()
    {
        if (!"true".equals(getString(R.string.enable_branding)))
        {
            TextView website = findViewById(R.id.websiteTextView);
            website.setVisibility(View.INVISIBLE);
        }
    }

    public void setProgressVisible(Boolean visible)
    {
        if (visible)
        {
            progressView.setVisibility(View.VISIBLE);
        } else
        {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the title; it appears the next time the app bar fully collapses, through the
     * offset listener set in onCreate.
     */
    public void setPageTitle(String title)
    {
        this.pageTitle = title;
    }

    /**
     * Dispatches drawer items. Every branch except logout reaches the shared tail and returns
     * true. Logout returns early while its confirmation dialog is showing.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_profile)
        {
            // Profile needs a login; signed-out users get the snackbar and the forum list.
            String authToken = Prefs.getString("auth_token", "");

            if (authToken.length() != 0)
            {
                showFragment(new ProfileFragment(), getString(R.string.wall), true, false);
                commitFragment();
            } else
            {
                showLoginPrompt();
                openForums();
            }
        } else if (id == R.id.nav_forums)
        {
            openForums();
        } else if (id == R.id.nav_messages)
        {
            openMessages();
        } else if (id == R.id.nav_recent)
        {
            openRecent();
        } else if (id == R.id.nav_notifications)
        {
            openNotifications();
        } else if (id == R.id.nav_logout)
        {
            // Builds a confirmation dialog: only the listener that calls logout signs the user
            // out, and the other one just dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setMessage(getString(R.string.logout_dialog_message));

            builder.setPositiveButton(getString(R.string.logout_dialog_positive_button), new DialogInterface.
                    OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    logout();
                }
            });

            builder.setNegativeButton(getString(R.string.logout_dialog_negative_button),
                    new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.setIcon(R.drawable.ic_error_outline_black_24dp);
            alertDialog.show();

            return true;
        } else if (id == R.id.nav_login)
        {
            // finish() removes this signed-out wall, so leaving the login screen does not return
            // to it.
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
            finish();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null)
        {
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    /**
     * index is a position in the menu, not an item id.
     */
    public void setCheckedNavItem(int index)
    {
        navView.getMenu().getItem(index).setChecked(true);
    }

    public void setAppBarExpanded(Boolean expand)
    {
        appBar.setExpanded(expand);
    }

    @Override
    public void setUsername(String username)
    {
        if (userNameView != null)
        {
            userNameView.setText(username);
        }
    }

    /**
     * Formats the value with R.string.followers and shows it in followersCountView, doing nothing
     * if that view was not found.
     */
    @Override
    public void setFollowerCount(int followers)
    {
        if (followersCountView != null)
        {
            followersCountView.setText(getString(R.string.followers, followers));
        }
    }

    @Override
    public void setAvatar(String avatar)
    {
        Glide
                .with(this)
                .load(avatar)
                .placeholder(R.color.avatarHolderDefaultColor)
                .dontAnimate()
                .into(headerProfileImageView);
    }

    @Override
    public void setFollowingCount(int following)
    {
        if (followersCountView != null)
        {
            followingCountView.setText(getString(R.string.following, following));
        }
    }

    @Override
    public void setNavbarAvatar(String avatar)
    {
        Glide
                .with(this)
                .load(avatar)
                .placeholder(R.color.avatarHolderDefaultColor)
                .dontAnimate()
                .into(navbarProfileImageView);
    }

    /**
     * Shows the value as plain digits in the drawer's messages count.
     */
    @Override
    public void setMessageCount(int messages)
    {
        if (navbarMessagesCountView != null)
        {
            navbarMessagesCountView.setText(String.valueOf(messages));
        }
    }

    @Override
    public void setLikeCount(int likes)
    {
        if (navbarMessagesCountView != null)
        {
            navbarLikesCountView.setText(String.valueOf(likes));
        }
    }

    @Override
    public String getUsername()
    {
        return Prefs.getString("username", "");
    }

    @Override
    public String getAvatar()
    {
        return Prefs.getString("avatar", "");
    }

    /**
     * getFollowerCount, getFollowingCount, getMessageCount and getLikeCount read the followerCount,
     * followingCount, messageCount and likeCount keys in that order, each returning 0 when the key
     * is absent.
     */
    @Override
    public int getFollowerCount()
    {
        return Prefs.getInt("followerCount", 0);
    }

    @Override
    public int getFollowingCount()
    {
        return Prefs.getInt("followingCount", 0);
    }

    @Override
    public int getMessageCount()
    {
        return Prefs.getInt("messageCount", 0);
    }

    @Override
    public int getLikeCount()
    {
        return Prefs.getInt("likeCount", 0);
    }

    /**
     * Request code 3 is the create-conversation screen started from onClick. The fragment in
     * content_frame is cast to ConversationsFragment, which holds because the create button is
     * shown only on the messages screen. Request code 5 parses a LikeEvent and passes it to the
     * presenter of the ProfileFragment shown in content_frame, the screen that opened the detail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // data is read only on RESULT_OK; if its extras are null, nothing happens.
        if (requestCode == 3 && resultCode == RESULT_OK)
        {
            Bundle extras = data.getExtras();
            if (extras != null)
            {
                MessageItem item = presenter.parseConversation(extras);

                ConversationsFragment fragment = (ConversationsFragment) getFragmentManager()
                        .findFragmentById(R.id.content_frame);
                fragment.addConversation(item);
            }
        }

        if (requestCode == 5 && resultCode == RESULT_OK)
        {
            Bundle extras = data.getExtras();
            if (extras != null)
            {
                LikeEvent event = presenter.parseLikeArgs(extras);

                profileFragment = (ProfileFragment) getFragmentManager()
                        .findFragmentById(R.id.content_frame);
                profileFragment.getPresenter().applyLikeEvent(event);
            }
        }
    }

    /**
     * Default Back handling, which pops the back-stack entries added by commitFragment, runs only
     * when the start-edge drawer check returns false.
     */
    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null)
        {
            if (drawer.isDrawerOpen(GravityCompat.START))
            {
                drawer.closeDrawer(GravityCompat.START);
            } else
            {
                super.onBackPressed();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Records where the button sits on screen, then starts CreateConversationActivity with
            // request code 3, which onActivityResult matches.
            case R.id.createConversationButton:
                fabCreate.getLocationOnScreen(clickLocation);

                startActivityForResult(new Intent(App.getAppContext(), CreateConversationActivity.class), 3);

                break;
        }
    }

    /**
     * Order matters: the presenter and the toolbar views must exist before the auth branch and any
     * open* call, and navHeaderView must be fetched before bindHeaderViews.
     */
    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall);

        createPresenter();
        setupToolbarAndDrawer();

        // A non-empty auth_token selects the signed-in menu and registers the device through the
        // presenter.
        String authToken = Prefs.getString("auth_token", "");

        if (authToken.length() == 0)
        {
            setupNavHeader();
        } else
        {
            setupNavMenu(0);
            presenter.registerDevice();
        }

        hideBrandingIfDisabled();

        Intent mainIntent = getIntent();
        if (mainIntent != null)
        {
            // The extra is compared with the forums and recent strings; any other value, or a
            // missing extra, opens no fragment here.
            activityName = mainIntent.getStringExtra("activity");

            if (getString(R.string.forums).equals(activityName))
            {
                openForums();
            }

            if (getString(R.string.recent).equals(activityName))
            {
                openRecent();
            }
        }

        // Marks the first menu item checked whichever screen was opened.
        navView.getMenu().getItem(0).setChecked(true);

        // Runs after the starting fragment is committed, so a deep link launches its activity on
        // top of the wall.
        handleIntentData();

        // Shows pageTitle only when the app bar is fully collapsed. verticalOffset runs from 0
        // when expanded down to minus the scroll range when collapsed: with a range of 300, an
        // offset of -300 makes the sum 0 and sets the title, and the next other offset clears it
        // once. scrollRange is read on the first callback, and -1 means it has not been read yet.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            boolean titleShown = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                if (scrollRange == -1)
                {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }

                if (scrollRange + verticalOffset == 0)
                {
                    collapsingToolbar.setTitle(pageTitle);
                    titleShown = true;
                } else if (titleShown)
                {
                    collapsingToolbar.setTitle("");
                    titleShown = false;
                }
            }
        });

        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.colorPrimary));
        if (navView != null)
        {
            navHeaderView = navView.getHeaderView(0);
        }

        bindHeaderViews();

        // The activity handles the click itself, dispatching on the view id in onClick.
        fabCreate.setOnClickListener(this);
    }

    /**
     * Public with a single View parameter, which is the signature an android:onClick attribute
     * requires. It opens cyveto_link in whatever app handles ACTION_VIEW.
     */
    public void openCyveToWebsite(View view)
    {
        String url = getString(R.string.cyveto_link);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Shows a long snackbar over the content root. Its action opens LoginActivity without
     * finishing this activity, unlike the drawer's login item.
     */
    public void showLoginPrompt()
    {
        Snackbar
                .make(findViewById(android.R.id.content), R.string.please_login_to_access_this,
                        Snackbar.LENGTH_LONG)
                .setAction(R.string.login, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        startActivity(new Intent(getBaseContext(), LoginActivity.class));
                    }
                })
                .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                .show();
    }
}
