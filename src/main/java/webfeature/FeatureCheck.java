/*
 * Tests one feature name against the glue's list by exact string match.
 */
package webfeature;

import java.util.Arrays;

/**
 * A WebView feature, supported when the WebView's support-library glue lists it.
 */
public final class FeatureCheck {
    public static final FeatureCheck documentStartScript = new FeatureCheck("DOCUMENT_START_SCRIPT:1");

    public final String name;

    public FeatureCheck(String name) {
        this.name = name;
    }

    public final boolean isSupported() {
        // The first check triggers FactoryHolder's one-time glue load; the lookup is a linear scan
        // of the array.
        return Arrays.asList(FactoryHolder.factory.supportedFeatures).contains(name);
    }
}
