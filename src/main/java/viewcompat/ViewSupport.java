/*
 * Chooses the receive path by API level.
 */
package viewcompat;

import android.os.Build;
import android.view.ContentInfo;
import android.view.View;

public final class ViewSupport {
    /**
     * Hands the payload to the view and returns what it did not take, or null when it took all.
     * Before API 31 a view has no way to receive content, so all of it comes back.
     */
    public static Object receiveContent(View view, Object payload) {
        if (Build.VERSION.SDK_INT >= 31) {
            // The payload must be a ContentInfo, as PlatformContentBuilder builds; a view with no
            // receiver hands it all back, and the commit then reports failure.
            return view.performReceiveContent((ContentInfo) payload);
        }
        return payload;
    }
}
