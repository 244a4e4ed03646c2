/*
 * Forwards each setter to a ContentInfo.Builder and returns the built ContentInfo, which is the
 * type that View.performReceiveContent takes in ViewSupport.
 */
package viewcompat;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

/**
 * API 31+: builds the platform {@link ContentInfo}.
 */
public final class PlatformContentBuilder implements ContentBuilder {
    public final ContentInfo.Builder builder;

    public PlatformContentBuilder(ClipData clip, int source) {
        // Construct only on API 31 or later, where ContentInfo exists.
        this.builder = new ContentInfo.Builder(clip, source);
    }

    @Override
    public final void setLinkUri(Uri linkUri) {
        this.builder.setLinkUri(linkUri);
    }

    @Override
    public final void setExtras(Bundle extras) {
        this.builder.setExtras(extras);
    }

    @Override
    public final Object build() {
        return this.builder.build();
    }
}
