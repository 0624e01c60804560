package net.cyveto.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.cyveto.adapters.AttachmentAdapter;
import net.cyveto.antichat.R;
import net.cyveto.reply.ReplyPresenter;
import net.cyveto.reply.ReplyView;

/**
 * Writes a reply to a thread, starting from the quotes handed over in the "message" extra, with
 * image attachments from the camera or the gallery. Request codes 1 and 2 are the camera and
 * gallery results, 3 and 4 the permission results, as in CreateThreadActivity.
 */
public class ReplyActivity extends AppCompatActivity implements ReplyView {
    private EditText messageInput;
    private ReplyPresenter presenter;

    /**
     * The camera output path with a file: prefix, parsed back when request code 1 returns; kept in
     * the saved instance state, as the screen may be recreated while the camera app is in front.
     */
    private String imageUri;
    private ArrayList<Uri> attachments = new ArrayList<>();
    private AttachmentAdapter attachmentAdapter;

    private void initPresenter() {
        presenter = new ReplyPresenter(this, getBaseContext());
    }

    private void initViews() {
        messageInput = (EditText) findViewById(R.id.replyMessageInput);

        // Attachments are laid out four to a row.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.attachmentListRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        attachmentAdapter = new AttachmentAdapter(this, attachments);
        recyclerView.setAdapter(attachmentAdapter);
    }

    private void hideKeyboard() {
        InputMethodManager iMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        iMM.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
    }

    @Override
    public void setMessageText(String text) {
        messageInput.setText(text);
        messageInput.setSelection(messageInput.getText().length());
    }

    @Override
    public String getMessageText() {
        return String.valueOf(messageInput.getText());
    }

    @Override
    public void onReplySent() {
        Toast.makeText(this, R.string.reply_posted_successfully, Toast.LENGTH_SHORT).show();
        hideKeyboard();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * This handles getting images from the camera.
     */
    public void openCamera() {
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (imageIntent.resolveActivity(getPackageManager()) != null) {
            File cameraFile = null;
            try {
                cameraFile = presenter.createImageFile();
                imageUri = "file:" + cameraFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (cameraFile != null) {
                Uri photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", cameraFile);
                imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                startActivityForResult(imageIntent, 1);
            }
        }
    }

    private void openGallery() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(pickIntent, "Select File"), 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            if (requestCode == 1) {
                uri = Uri.parse(imageUri);
            } else if (requestCode == 2 && data != null) {
                uri = data.getData();
            }
            if (uri != null) {
                attachments.add(uri);
                presenter.uploadAttachment(uri);
                attachmentAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getString("imageUri");
        }
        initPresenter();
        initViews();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.reply_appbar_title);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            presenter.readArguments(extras);
            // The quotes picked in the post list start the message.
            String message = extras.getString("message");
            if (message != null) {
                setMessageText(message);
            }
        } else {
            Toast.makeText(this, R.string.an_error_occurred_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
        }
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
     * Home returns RESULT_CANCELED; send goes to the presenter, which waits for uploads; camera
     * and gallery each need WRITE_EXTERNAL_STORAGE first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_reply) {
            presenter.sendReply();
        } else if (item.getItemId() == R.id.action_camera) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, R.string.need_storage_permission_to_save_images, Toast.LENGTH_SHORT).show();
                }
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            }
        } else if (item.getItemId() == R.id.action_gallery) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, R.string.need_storage_permission_to_save_images, Toast.LENGTH_SHORT).show();
                }
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, R.string.external_storage_write_permission_has_not_been_granted, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                Toast.makeText(this, R.string.external_storage_write_permission_has_not_been_granted, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
