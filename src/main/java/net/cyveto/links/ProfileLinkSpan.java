/*
 * A clickable text span that opens OtherUsersWallActivity for the linked user, passing that user's
 * id as the "user_id" extra. A click does nothing when the linked id equals the current user's id.
 */
package net.cyveto.links;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import net.cyveto.App;
import net.cyveto.activities.OtherUsersWallActivity;

public class ProfileLinkSpan extends ClickableSpan {
    private Context context;
    private int userId, currentUserId;

    public ProfileLinkSpan(Context context, int userId, int currentUserId) {
        this.context = context;
        this.userId = userId;
        this.currentUserId = currentUserId;
    }

    @Override
    public void onClick(View widget) {
        // A link to the viewer's own id is ignored, so no profile screen opens for oneself.
        if (currentUserId != userId) {
            Intent otherUsersProfile = new Intent(App.getAppContext(), OtherUsersWallActivity.class);
            otherUsersProfile.putExtra("user_id", userId);

            context.startActivity(otherUsersProfile);
        }
    }
}
