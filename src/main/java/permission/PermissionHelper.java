/*
 * Static wrappers over the AndroidX permission helpers: check returns PERMISSION_GRANTED or
 * PERMISSION_DENIED, and request shows the system prompt, whose answer comes back to the activity
 * with the same request code.
 */
package permission;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class PermissionHelper {
    public static int check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static void request(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
