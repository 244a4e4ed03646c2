/*
 * Callers set the link and extras, then pass on the result of build, whatever type the API level
 * needs.
 */
package viewcompat;

import android.net.Uri;
import android.os.Bundle;

/**
 * Builds the payload that {@link ViewSupport#receiveContent} hands to a view.
 */
public interface ContentBuilder {
    void setLinkUri(Uri linkUri);

    void setExtras(Bundle extras);

    Object build();
}
