/*
 * Receives keyboard content wrapped in ContentInfoWrapper, together with the keyboard's flags and
 * extras.
 */
package input;

import android.os.Bundle;

import support.ContentInfoWrapper;

public interface CommitContentListener {
    /** Returns whether the content from the keyboard was taken. */
    boolean commitContent(ContentInfoWrapper contentInfo, int flags, Bundle bundle);
}
