/*
 * Collects a prefix, title and body for a new forum thread, plus image attachments from the camera
 * or the gallery, and leaves validation and submission to a CreateThreadPresenter that calls back
 * through the CreateThreadView methods here. onCreate must build the presenter before handing it
 * the intent extras, then binds the three input layouts, the progress view and a four-column
 * attachment grid. Each image Uri that comes back is added both to the local list given to the
 * grid adapter and to the presenter, so the two lists grow in step. Storage permission is checked
 * before either picker opens, and request codes route each answer back: 1 and 2 for activity
 * results, 3 and 4 for permission results.
 */
package net.cyveto.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.adapters.AttachmentAdapter;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.thread.CreateThreadPresenter;
import net.cyveto.thread.CreateThreadView;
import net.cyveto.utils.Prefs;

/**
 * CreateThreadActivity handles the creation of the post Threads.
 */
public class CreateThreadActivity extends AppCompatActivity implements CreateThreadView {

    private final String TAG = CreateThreadActivity.class.getSimpleName();

    private String draft = "";
    /**
     * Set from the forum_id extra in onCreate; it stays 0 when that extra is absent.
     */
    private int forumId;

    /**
     * Read from Prefs in onCreate, defaulting to 0 when no user id is stored.
     */
    private int userId;

    private String authToken;

    private CircularProgressView progressView;
    private TextInputLayout titleLayout, contentLayout, prefixLayout;

    private GridLayoutManager layoutManager;

    private ForumApi api;

    private CreateThreadPresenter presenter;

    /**
     * Holds the camera output path with a file: prefix; openCamera sets it and onActivityResult
     * parses it back when request code 1 returns. It is kept in the saved instance state, as the
     * screen may be recreated while the camera app is in front.
     */
    private String imageUri;
    /**
     * Passed to the AttachmentAdapter in onCreate; onActivityResult appends each returned image
     * Uri here before telling the presenter.
     */
    private ArrayList<Uri> attachments = new ArrayList<>();
    private AttachmentAdapter attachmentAdapter;

    /**
     * Must run before readArguments in onCreate and before any menu action, because every view
     * callback and click path goes through presenter.
     */
    private void initPresenter() {
        presenter = new CreateThreadPresenter(this, getBaseContext());
    }

    @Override
    public void showLoading() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * The presenter reads the three fields through these getters; String.valueOf yields the
     * current text of each EditText.
     */
    @Override
    public String getPrefix() {
        return String.valueOf(prefixLayout.getEditText().getText());
    }

    @Override
    public String getThreadTitle() {
        return String.valueOf(titleLayout.getEditText().getText());
    }

    @Override
    public String getBody() {
        return String.valueOf(contentLayout.getEditText().getText());
    }

    @Override
    public void showPrefixError() {
        prefixLayout.setError("Field cannot be left blank");
    }

    /**
     * The error getters let the presenter check whether a field is still flagged; the clear
     * methods reset the error to null.
     */
    @Override
    public CharSequence getPrefixError() {
        return prefixLayout.getError();
    }

    @Override
    public void showTitleError() {
        titleLayout.setError("Field cannot be left blank");
    }

    @Override
    public void showBodyError() {
        contentLayout.setError("Field cannot be left blank");
    }

    @Override
    public CharSequence getTitleError() {
        return titleLayout.getError();
    }

    @Override
    public CharSequence getBodyError() {
        return contentLayout.getError();
    }

    @Override
    public void clearTitleError() {
        titleLayout.setError(null);
    }

    @Override
    public void clearBodyError() {
        contentLayout.setError(null);
    }

    @Override
    public void clearPrefixError() {
        prefixLayout.setError(null);
    }

    /**
     * Called once the thread is created: the intent becomes the RESULT_OK payload for the calling
     * screen, the keyboard is hidden, and only then does the screen close.
     */
    @Override
    public void returnResult(Intent intent) {
        setResult(RESULT_OK, intent);
        InputMethodManager iMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        iMM.hideSoftInputFromWindow(contentLayout.getWindowToken(), 0);

        finish();
    }

    /**
     * Lets the presenter fill the body field, replacing whatever was typed.
     */
    @Override
    public void setBody(String body) {
        contentLayout.getEditText().setText(body);
    }

    /**
     * This handles getting images from the camera.
     */
    public void openCamera() {
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Nothing happens when no installed app can handle the capture intent.
        if (imageIntent.resolveActivity(getPackageManager()) != null) {
            File cameraFile = null;
            // If the presenter cannot create the file, the IOException is swallowed and cameraFile
            // stays null, so the camera is never started.
            try {
                cameraFile = presenter.createImageFile();
                imageUri = "file:" + cameraFile.getAbsolutePath();
            } catch (IOException e) {
            }
            if (cameraFile != null) {
                // The camera app gets a content Uri from the FileProvider whose authority is the
                // package name plus .fileprovider, while imageUri keeps the plain file path for
                // onActivityResult.
                Uri photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", cameraFile);
                imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                startActivityForResult(imageIntent, 1);
            }

        }
    }

    /**
     * Only RESULT_OK answers are handled, so a cancelled capture or pick leaves the attachment
     * list unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // For a camera result the saved path from openCamera is parsed, not the returned
                // intent.
                Uri uri = Uri.parse(imageUri);
                if (uri != null) {
                    attachments.add(uri);
                    presenter.uploadAttachment(uri);
                    attachmentAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 2) {
                // For a gallery pick the chosen image's Uri comes from the returned intent.
                Uri uri = data.getData();
                if (uri != null) {
                    attachments.add(uri);
                    presenter.uploadAttachment(uri);
                    attachmentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_thread);
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getString("imageUri");
        }
        // The presenter has to exist before readArguments is called below.
        initPresenter();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getSupportActionBar().setTitle(getString(R.string.create_thread));

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // forum_id is kept locally, and the whole bundle is also passed to the presenter.
            if (extras.containsKey("forum_id"))
                forumId = extras.getInt("forum_id");
            presenter.readArguments(extras);
        }

        titleLayout = (TextInputLayout) findViewById(R.id.frameLayoutTitleContainer);
        contentLayout = (TextInputLayout) findViewById(R.id.frameLayoutContentContainer);
        prefixLayout = (TextInputLayout) findViewById(R.id.frameLayoutThreadContainer);

        progressView = (CircularProgressView) findViewById(R.id.threadProgressView);
        api = App.getApiService();
        userId = Prefs.getInt("user_id", 0);
        authToken = Prefs.getString("auth_token", "");

        // Attachments are laid out four to a row.
        layoutManager = new GridLayoutManager(this, 4);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.attachmentListRecyclerView);
        recyclerView.setLayoutManager(layoutManager);

        attachmentAdapter = new AttachmentAdapter(this, attachments);
        recyclerView.setAdapter(attachmentAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageUri", imageUri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_thread_reply, menu);
        return true;
    }

    /**
     * While true, the send action shows a wait message instead of calling submitThread.
     */
    boolean uploadingAttachment = false;

    /**
     * Home hides the keyboard and returns RESULT_CANCELED; send defers to the presenter unless an
     * upload is pending; camera and gallery each need WRITE_EXTERNAL_STORAGE first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            InputMethodManager iMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            iMM.hideSoftInputFromWindow(titleLayout.getWindowToken(), 0);
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_reply) {
            if (uploadingAttachment) {
                Toast.makeText(getApplicationContext(), R.string.please_wait_for_the_attachment_to_be_uploaded, Toast.LENGTH_SHORT).show();
            } else {
                presenter.submitThread();
            }
        } else if (item.getItemId() == R.id.action_camera) {
            // With permission already granted the camera opens at once; on API 23 and above the
            // permission is requested with code 3 so onRequestPermissionsResult can resume; on
            // older versions the else branch is skipped.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Should we show an explanation?
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The rationale toast is shown together with the request, not instead of it.
                    Toast.makeText(this, R.string.need_storage_permission_to_save_images, Toast.LENGTH_SHORT).show();
                }
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            }
        } else if (item.getItemId() == R.id.action_gallery) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // ACTION_PICK on the external images collection is wrapped in a chooser, and its
                // result returns with code 2.
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(pickIntent, "Select File"), 2);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Should we show an explanation?
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, R.string.need_storage_permission_to_save_images, Toast.LENGTH_SHORT).show();
                }
                // Code 4 makes onRequestPermissionsResult open the gallery picker.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 3 and 4 open the camera, or the gallery picker under result code 2, only if the
        // first grant result is granted, and otherwise show a toast; any other code goes to the
        // superclass.
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, R.string.external_storage_write_permission_has_not_been_granted, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(pickIntent, "Select File"), 2);
            } else {
                Toast.makeText(this, R.string.external_storage_write_permission_has_not_been_granted, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
