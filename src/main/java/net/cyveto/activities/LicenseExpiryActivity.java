/*
 * Displays the message string from the launching intent's extras in a text view and also shows it
 * once as a long toast.
 */
package net.cyveto.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import net.cyveto.antichat.R;

/**
 * Shows the license expiry message passed in the intent extras.
 */
public class LicenseExpiryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_expiry);

        Bundle extras = getIntent().getExtras();

        // The extras bundle is used without a null check, so the activity must be started with a
        // message extra.
        String message = extras.getString("message");

        TextView licenseTextView = (TextView) findViewById(R.id.licenseTextView);

        licenseTextView.setText(message);

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
