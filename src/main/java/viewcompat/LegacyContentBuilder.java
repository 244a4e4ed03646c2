/*
 * Keeps the clip, source, link and extras in public fields that readers take directly, since
 * ContentInfo does not exist before API 31.
 */
package viewcompat;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

/**
 * Before API 31: the builder is itself the plain holder of the content.
 */
public final class LegacyContentBuilder implements ContentBuilder {
    public final ClipData clip;
    public final int source;
    public Uri linkUri;
    public Bundle extras;

    public LegacyContentBuilder(ClipData clip, int source) {
        this.clip = clip;
        this.source = source;
    }

    @Override
    public final void setLinkUri(Uri linkUri) {
        this.linkUri = linkUri;
    }

    @Override
    public final void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public final Object build() {
        // Because it returns itself, setter calls made after build still change the payload.
        return this;
    }
}
