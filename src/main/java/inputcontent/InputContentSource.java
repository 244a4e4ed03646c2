/*
 * Lets commit code read a keyboard's offer through plain getters.
 */
package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Content that a keyboard offers: its URI, description and link, and the platform
 * InputContentInfo behind it.
 */
public interface InputContentSource {
    /**
     * May throw; the tests' fake throws SecurityException on refusal, and the commit then returns
     * false.
     */
    void requestPermission();

    Object getInputContentInfo();

    ClipDescription getDescription();

    Uri getContentUri();

    Uri getLinkUri();
}
