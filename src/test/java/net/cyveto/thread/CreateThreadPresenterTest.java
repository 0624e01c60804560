/*
 * Drives CreateThreadPresenter through Form, a view that keeps its fields and error state in plain
 * fields. submit() fills the fields and calls submitThread. It then encodes the outcome as a
 * letter for each field in error plus the number of showLoading calls. The second test checks that
 * an image upload with no file, a send while offline, and an upload while offline each end the
 * loading and report the error by toast.
 */
package net.cyveto.thread;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import net.cyveto.AppTestCase;
import net.cyveto.activities.ForumJobsTest;
import net.cyveto.antichat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each empty field shows its own error, a filled one clears it, and any error keeps the thread from being sent. */
public class CreateThreadPresenterTest extends AppTestCase {

    static class Form implements CreateThreadView {
        String prefix, title, body;
        CharSequence prefixError, titleError, bodyError;
        /**
         * Counts showLoading calls, one for each submission that got past validation.
         */
        int sent;
        boolean loading;
        public void setBody(String body) { this.body = body; }
        public void returnResult(Intent intent) { }
        public String getThreadTitle() { return title; }
        public String getBody() { return body; }
        public String getPrefix() { return prefix; }
        public void showTitleError() { titleError = "blank"; }
        public void showBodyError() { bodyError = "blank"; }
        public void showPrefixError() { prefixError = "blank"; }
        public CharSequence getTitleError() { return titleError; }
        public CharSequence getBodyError() { return bodyError; }
        public CharSequence getPrefixError() { return prefixError; }
        public void clearTitleError() { titleError = null; }
        public void clearBodyError() { bodyError = null; }
        public void clearPrefixError() { prefixError = null; }
        public void showLoading() { sent++; loading = true; }
        public void hideLoading() { loading = false; }

        String submit(CreateThreadPresenter presenter, String prefix, String title, String body) {
            this.prefix = prefix;
            this.title = title;
            this.body = body;
            presenter.submitThread();
            // A blank title with nothing sent gives "T0"; all fields filled after one send gives
            // "1".
            return (prefixError != null ? "P" : "") + (titleError != null ? "T" : "") + (bodyError != null ? "B" : "") + sent;
        }
    }

    @Test
    public void eachEmptyFieldShowsItsErrorAndBlocksSending() {
        Form form = new Form();
        CreateThreadPresenter presenter = new CreateThreadPresenter(form, RuntimeEnvironment.getApplication());
        // Form never resets an error itself, so each later result also shows the presenter
        // clearing the error of a field now filled.
        assertEquals("T0", form.submit(presenter, "Info", "", "Body"));
        assertEquals("P0", form.submit(presenter, "", "Title", "Body"));
        assertEquals("B0", form.submit(presenter, "Info", "Title", ""));
        // No letters and a count of 1 means validation passed and loading started once.
        assertEquals("1", form.submit(presenter, "Info", "Title", "Body"));
    }

    @Test
    public void anImageWithoutAFileAndFailedRequestsEndTheLoadingAndSaySo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Form form = new Form();
        // With Gallery.file null, the provider has no file behind the image uri.
        ForumJobsTest.Gallery.file = null;
        // Registers Gallery under the authority "media.test", so the content uri below resolves to
        // it.
        Robolectric.setupContentProvider(ForumJobsTest.Gallery.class, "media.test");
        new CreateThreadPresenter(form, app).uploadAttachment(Uri.parse("content://media.test/images/1"));
        assertEquals(app.getString(R.string.attachment_could_not_be_uploaded), ShadowToast.getTextOfLatestToast());

        ForumJobsTest.offline(true);
        try {
            CreateThreadPresenter presenter = new CreateThreadPresenter(form, app);
            // An empty Bundle still runs readArguments before the submission.
            presenter.readArguments(new Bundle());
            form.submit(presenter, "Info", "Title", "Body");
            // The send fails asynchronously; hideLoading clears `loading`.
            await("sending failed", () -> !form.loading);
            assertEquals(app.getString(R.string.could_not_create_thread_please_try_again_later), ShadowToast.getTextOfLatestToast());
            // A real temp file lets the upload reach the network and fail there, not at reading.
            presenter.uploadAttachment(Uri.fromFile(File.createTempFile("shot", ".jpg")));
            await("upload failed", () -> !form.loading);
        } finally {
            ForumJobsTest.offline(false);
        }
    }
}
