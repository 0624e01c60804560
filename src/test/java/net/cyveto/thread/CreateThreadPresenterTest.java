package net.cyveto.thread;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import net.cyveto.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Each empty field shows its own error, a filled one clears it, and any error keeps the thread from being sent. */
public class CreateThreadPresenterTest extends AppTestCase {

    static class Form implements CreateThreadView {
        String prefix, title, body;
        CharSequence prefixError, titleError, bodyError;
        int sent;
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
        public void showLoading() { sent++; }
        public void hideLoading() { }

        String submit(CreateThreadPresenter presenter, String prefix, String title, String body) {
            this.prefix = prefix;
            this.title = title;
            this.body = body;
            presenter.submitThread();
            return (prefixError != null ? "P" : "") + (titleError != null ? "T" : "") + (bodyError != null ? "B" : "") + sent;
        }
    }

    @Test
    public void eachEmptyFieldShowsItsErrorAndBlocksSending() {
        Form form = new Form();
        CreateThreadPresenter presenter = new CreateThreadPresenter(form, RuntimeEnvironment.getApplication());
        assertEquals("T0", form.submit(presenter, "Info", "", "Body"));
        assertEquals("P0", form.submit(presenter, "", "Title", "Body"));
        assertEquals("B0", form.submit(presenter, "Info", "Title", ""));
        assertEquals("1", form.submit(presenter, "Info", "Title", "Body"));
    }
}
