/*
 * Creates a forum thread and uploads image attachments for it through the forum API. readArguments
 * loads the forum id, user id and token, which both submitThread and uploadAttachment send. The
 * same uploadId, made once per presenter, goes with every attachment upload and with the
 * thread-creation request. Each successful upload appends an ATTACH tag with its attachment id to
 * the body text. submitThread validates title, body and prefix through the view's error fields
 * before sending, and both requests show the loading indicator until their callback runs.
 */
package net.cyveto.thread;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import net.cyveto.App;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.AttachmentResponse;
import net.cyveto.forum.CreateThreadResponse;
import net.cyveto.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateThreadPresenter {
    private int forumId;
    private int userId;
    private String authToken;
    private String logTag = "CreateThreadActivity";
    private String title, message;
    private String draft = "";
    /**
     * Set to true just before an upload is enqueued and back to false in either upload callback,
     * so it is true only while a request is in flight.
     */
    boolean isUploading = false;
    /**
     * A 32-character lowercase hex string that stays fixed for the presenter's lifetime.
     */
    private String uploadId;
    private String prefix;

    private final CreateThreadView view;
    private final Context context;
    private final ForumApi api;


    public CreateThreadPresenter(CreateThreadView view, Context context) {
        this.view = view;
        this.context = context;
        this.api = App.getApiService();

        // Hashes the decimal text of one random int, for example "-123", into the hex form
        // produced by md5.
        uploadId = md5(String.valueOf(new Random().nextInt()));
    }

    /**
     * Reads the file path behind a content URI from the DATA column; null when the query returns
     * no cursor, no row or no such column.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        // The finally block closes the cursor on every return path, including the early null
        // returns.
        Cursor cursor = null;

        try {
            String[] proj = { MediaStore.Images.Media.DATA };

            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // moveToFirst is false when the query matched no rows, and that case returns null just
            // like a missing cursor.
            if (cursor == null || !cursor.moveToFirst()) return null;

            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

            return column_index < 0 ? null : cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the MD5 digest of the string's bytes, encoded in the platform default charset, as
     * lowercase hex. It returns "" if MD5 is unavailable.
     */
    public static String md5(String str) {
        String ret = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = null;
            digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) {
                // The mask turns the signed byte into 0 to 255, so byte -1 becomes "ff" rather
                // than a negative value.
                String h = Integer.toHexString(0xFF & messageDigest[i]);

                // Pads single-digit values so each byte yields exactly two characters. For
                // example, byte 10 gives "a", padded to "0a", and 16 bytes give 32 characters.
                while (h.length() < 2) {
                    h = "0" + h;
                }

                hexString.append(h);

            }
            ret = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reads title, body and prefix, then shows or clears each error. The request is sent only if
     * all three error getters return null, so the clear methods must leave those errors null. An
     * empty field keeps its error set and blocks submission.
     */
    public void submitThread() {
        // clear any previous errors
        title = view.getThreadTitle();
        message = view.getBody();
        prefix = view.getPrefix();

        if (title.length() == 0) {
            view.showTitleError();
        } else {
            view.clearTitleError();
        }

        if (message.length() == 0) {
            view.showBodyError();
        } else {
            view.clearBodyError();
        }

        if (prefix.length() == 0) {
            view.showPrefixError();
        } else {
            view.clearPrefixError();
        }

        if (view.getTitleError() == null && view.getBodyError() == null && view.getPrefixError() == null) {
            Call<CreateThreadResponse> createCall;
            // userId is passed in two argument positions, as the API method's signature takes it.
            // uploadId links this request to the attachments uploaded earlier.
            createCall = api.threadCreate(userId, userId, authToken, forumId, title, message, uploadId, prefix);

            // Shown before enqueueing, then hidden in onResponse after every branch and in
            // onFailure.
            view.showLoading();

            createCall.enqueue(new Callback<CreateThreadResponse>() {
                @Override
                public void onResponse(Call<CreateThreadResponse> call, Response<CreateThreadResponse> response) {
                    if (response.isSuccessful()) {
                        CreateThreadResponse r = response.body();
                        assert r != null;
                        if (r.status == 1) {
                            CreateThreadResponse.Data data = r.data;
                            Toast.makeText(context, R.string.thread_successfully_created, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent();
                            // The result extras use camelCase keys, which the receiver must read
                            // by these exact names.
                            intent.putExtra("nodeId", data.nodeId);
                            intent.putExtra("threadId", data.threadId);
                            intent.putExtra("replyCount", data.replyCount);
                            intent.putExtra("viewCount", data.viewCount);
                            intent.putExtra("userId", data.userId);
                            intent.putExtra("title", data.title);
                            intent.putExtra("username", data.username);
                            intent.putExtra("avatar", data.avatar);
                            intent.putExtra("postDate", data.postDate);
                            intent.putExtra("sticky", data.sticky);

                            view.returnResult(intent);
                        } else {
                            Toast.makeText(context, R.string.error_creating_thread, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        JSONObject errorJson = null;
                        try {
                            errorJson = new JSONObject(response.errorBody().string());

                            // Logs the response status line for debugging before the error body is
                            // parsed.
                            Log.d(logTag, response.toString());

                            String errorMessage = errorJson.getJSONObject("error").getString("message");
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        } catch (JSONException | IOException e) {
                            Toast.makeText(context, R.string.could_not_create_thread_please_try_again_later, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                    // Hidden after both success and error responses, and after a network failure.
                    view.hideLoading();
                }

                @Override
                public void onFailure(Call<CreateThreadResponse> call, Throwable t) {
                    t.printStackTrace();
                    view.hideLoading();
                    Toast.makeText(context, R.string.could_not_create_thread_please_try_again_later, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Builds the file part in one of two ways. For a content URI, the extension comes from the
     * resolver's MIME type, the file comes from the MediaStore DATA path, and the upload stops
     * with a toast when no path is found. For any other scheme, the file is the URI path and the
     * type is "image/" plus the path's extension, so "photo.jpg" gives "image/jpg".
     */
    public void uploadAttachment(Uri imageUri) {
        // Used as is only in the non-content branch. The content branch replaces it with the
        // resolved path.
        File image = new File(imageUri.getPath());
        RequestBody fileRequest;
        ContentResolver cR = context.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();

        String extension;
        if (imageUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(imageUri));
            String path = getRealPathFromUri(context, imageUri);
            if (path == null) {
                Toast.makeText(context, R.string.attachment_could_not_be_uploaded, Toast.LENGTH_SHORT).show();
                return;
            }
            image = new File(path);
            fileRequest = RequestBody.create(MediaType.parse(cR.getType(imageUri)), image);
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(imageUri.getPath())).toString());
            fileRequest = RequestBody.create(MediaType.parse("image/" + extension), image);
        }

        // The file is sent in the "upload" form field under the file's own name.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("upload", image.getName(), fileRequest);

        // Each of these text fields is sent as its own part with a multipart/form-data media type.
        RequestBody uId = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(userId));
        RequestBody token = RequestBody.create(MediaType.parse("multipart/form-data"), authToken);
        RequestBody fId = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(forumId));
        RequestBody contentType = RequestBody.create(MediaType.parse("multipart/form-data"), "post");
        RequestBody uploadIdStr = RequestBody.create(MediaType.parse("multipart/form-data"), uploadId);
        // The extension is joined with no extra dot, so "jpg" gives "Uploaded via Android
        // app.jpg".
        RequestBody filename = RequestBody.create(MediaType.parse("multipart/form-data"), "Uploaded via Android app." + extension);

        Call<AttachmentResponse> uploadCall;
        uploadCall = api.uploadThreadAttachment(uId, token, fId, contentType, uploadIdStr, filename, filePart);

        isUploading = true;
        view.showLoading();

        uploadCall.enqueue(new Callback<AttachmentResponse>() {
            @Override
            public void onResponse(Call<AttachmentResponse> call, Response<AttachmentResponse> response) {
                isUploading = false;
                view.hideLoading();

                if (response.isSuccessful()) {
                    AttachmentResponse r = response.body();
                    assert r != null;

                    if (r.status == 1) {
                        // Only a positive id is appended, after a space. For example, id 42 adds "
                        // [ATTACH=full]42[/ATTACH]" to the current body.
                        if (r.data.attachmentId > 0) {
                            view.setBody(view.getBody() + " [ATTACH=full]" + r.data.attachmentId + "[/ATTACH]");
                        }

                        Toast.makeText(context, R.string.attachment_uploaded_successfully, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.attachment_could_not_be_uploaded, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.attachment_could_not_be_uploaded, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AttachmentResponse> call, Throwable t) {
                isUploading = false;
                view.hideLoading();
                Toast.makeText(context, R.string.failed_to_upload_image, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The forum id changes only when the "forum_id" key is present. Credentials come from Prefs,
     * with defaults 0 and "".
     */
    public void readArguments(Bundle arguments) {
        if (arguments.containsKey("forum_id")) {
            forumId = arguments.getInt("forum_id");
        }

        userId = Prefs.getInt("user_id", 0);
        authToken = Prefs.getString("auth_token", "");
    }

    /**
     * Creates an empty .jpg file in the app's external Pictures directory. Its name is "JPEG_", a
     * local timestamp such as 20240101_120000, "_" and the random suffix that createTempFile adds.
     * If that directory is null, createTempFile falls back to the default temporary directory.
     */
    public File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName, ".jpg",
                storageDir);
    }
}
