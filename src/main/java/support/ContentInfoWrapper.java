/*
 * Untyped carrier passed to CommitContentListener; readers cast impl back before use.
 */
package support;

/**
 * Wraps the keyboard's content; impl is the InputContentSource that the caller hands in.
 */
public final class ContentInfoWrapper {
    public final Object impl;

    public ContentInfoWrapper(Object impl) {
        this.impl = impl;
    }
}
