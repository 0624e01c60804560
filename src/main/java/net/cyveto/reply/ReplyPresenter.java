/*
 * Backs a thread-reply screen: it posts the typed message and uploads image attachments that are
 * referenced inside it. readArguments() must run first, since it fills the thread id, hash and
 * title from the bundle and the user id and auth token from Prefs, and both network calls send
 * those fields. uploadAttachment() sends the image as a multipart request and on success appends
 * an ATTACH tag with the returned URL to the view's text; the uploading flag it holds until a
 * callback arrives makes sendReply() refuse to post meanwhile. createImageFile() makes an empty
 * timestamped JPEG file and records its file: URI.
 */
package net.cyveto.reply;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.cyveto.App;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.ActionResponse;
import net.cyveto.forum.AttachmentResponse;
import net.cyveto.utils.Prefs;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReplyPresenter {
    private final ReplyView view;
    private final Context context;
    private ForumApi api;

    /**
     * Starts as a single space; readArguments() and sendReply() overwrite it.
     */
    private String message = " ";

    /**
     * True from just before the upload is enqueued until either of its callbacks runs; sendReply()
     * checks it.
     */
    private boolean uploading=false;

    private int threadId;
    private int userId;

    private String hash;
    private String authToken;
    private String threadTitle;

    /**
     * Set by createImageFile() to "file:" followed by the created file's absolute path.
     */
    private String photoUri;

    public ReplyPresenter(ReplyView view, Context context) {
        this.view = view;
        this.context = context;

        api = App.getApiService();
    }

    /**
     * Resolves a content Uri through the "_data" column; null if the query returns no cursor, no
     * row or no such column.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {"_data"};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) return null;
            int column_index = cursor.getColumnIndex("_data");
            return column_index < 0 ? null : cursor.getString(column_index);
        } finally {
            // Runs on every exit, including the early null returns, so an opened cursor is always
            // closed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * File.createTempFile inserts generated characters between the prefix and the .jpg suffix, so
     * two calls within the same second still get distinct files.
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );

        photoUri = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Two paths: a content URI is resolved to a file path and typed with the resolver's MIME type,
     * while any other URI is read from its own path with a MIME type built from its extension.
     */
    public void uploadAttachment(Uri uri) {
        File file = new File(uri.getPath());
        final ContentResolver cR = view.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String extension;

        RequestBody requestFile = null;

        // For content URIs the extension comes from mapping the resolver's MIME type back, so
        // image/png yields png.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            // getType() will return "image/png", etc.
            extension = mime.getExtensionFromMimeType(view.getContentResolver().getType(uri));
            String path = getPathFromUri(context, uri);
            // When no file path can be resolved the method stops before any request, so uploading
            // stays false.
            if (path == null) {
                Toast.makeText(context, R.string.attachment_could_not_be_uploaded, Toast.LENGTH_SHORT).show();
                return;
            }
            file = new File(path);
            requestFile = RequestBody.create(MediaType.parse(cR.getType(uri)), file);

        } else {
            // For other schemes the extension is taken from the path and the MIME type is built
            // from it, e.g. /sdcard/a.jpg gives jpg and image/jpg.
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            requestFile = RequestBody.create(MediaType.parse("image/" + extension), file);
        }

        // The file is sent as the form field "upload" under its own file name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("upload", file.getName(), requestFile);

        // Convert the values to RequestBody
        RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(this.userId));
        RequestBody authToken = RequestBody.create(MediaType.parse("multipart/form-data"), this.authToken);
        RequestBody threadId = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(this.threadId));
        RequestBody type = RequestBody.create(MediaType.parse("multipart/form-data"), "post");
        RequestBody hash = RequestBody.create(MediaType.parse("multipart/form-data"), this.hash);
        // The extension is appended straight after the fixed text, e.g. png gives "Uploaded via
        // Android app.png".
        RequestBody filename = RequestBody.create(MediaType.parse("multipart/form-data"), "Uploaded via Android app." + extension);

        Call<AttachmentResponse> call = api.uploadThreadAttachment(userId,
                authToken,
                threadId,
                type,
                hash,
                filename,
                body);


        // Set only once the request is built, so the early return above never leaves the flag set.
        uploading = true;

        call.enqueue(new Callback<AttachmentResponse>() {
            @Override
            public void onResponse(Call<AttachmentResponse> call, Response<AttachmentResponse> response) {
                uploading = false;
                AttachmentResponse result = response.body();

                // A null body, as on a non-2xx reply, or a status other than 1 counts as failure.
                if (result != null && result.status == 1) {
                    // Upload succesful, proceed with message
                    view.setMessageText(view.getMessageText() + "[ATTACH=full]" + result.data.url + "[/ATTACH]");
                    Toast.makeText(context, R.string.attachment_uploaded_successfully, Toast.LENGTH_SHORT).show();
                } else {
                    // Could not proceed
                    Toast.makeText(context, R.string.attachment_could_not_be_uploaded, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<AttachmentResponse> call, Throwable t) {
                // A network failure clears the flag too, so the user can post afterwards.
                uploading = false;
                Toast.makeText(context, R.string.failed_to_upload_image, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Missing bundle keys leave null strings and a zero thread id; without stored values the user
     * id is 0 and the token is empty.
     */
    public void readArguments(Bundle arguments) {
        threadTitle = arguments.getString("thread_title");
        threadId = arguments.getInt("thread_id");
        message = arguments.getString("message");
        hash = arguments.getString("hash");
        userId = Prefs.getInt("user_id", 0);
        authToken = Prefs.getString("auth_token", "");
    }

    /**
     * Uses the view's current text, not the message read from the arguments.
     */
    public void sendReply() {
        message = view.getMessageText();

        if ((message.length() > 0) && (! uploading)) {
            // userId fills both of the first two parameters of threadReply.
            api.threadReply(userId, userId, authToken, message, threadId, hash).enqueue(new Callback<ActionResponse>() {
                        @Override
                        public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                            if (response.isSuccessful()) {
                                ActionResponse myresponse = response.body();
                                assert myresponse != null;

                                if (myresponse.status==1) {

                                    try {
                                        // Exceptions thrown by the view's handler are printed and
                                        // do not escape the callback.
                                        view.onReplySent();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                } else {
                                    Toast.makeText(context, R.string.error_replying_to_the_thread, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                try {
                                    // Non-2xx replies are read as {"error":{"message":...}}; a
                                    // body that does not parse gives the generic reply error
                                    // instead.
                                    JSONObject error = new JSONObject(response.errorBody().string());
                                    String errorMessage = error.getJSONObject("error").getString("message");
                                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();

                                } catch (JSONException | IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, R.string.error_replying_to_the_thread, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ActionResponse> call, Throwable t) {
                            t.printStackTrace();
                            Toast.makeText(context, R.string.error_replying_to_the_thread, Toast.LENGTH_SHORT).show();
                        }
                    });
            } else {
                // Uploading is checked first, so during an upload the wait message wins even if
                // the text is empty.
                if (uploading)
                    Toast.makeText(context, R.string.please_wait_for_the_attachment_to_be_uploaded, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, R.string.please_enter_a_message_to_post, Toast.LENGTH_SHORT).show();

         }

    }
}
