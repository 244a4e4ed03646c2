/*
 * Keeps the handle untyped; callers wrap it with BoundaryCasts before calling it, for example to
 * remove the script.
 */
package compat;

/**
 * Handle of a script injected at document start; boundary is its ScriptHandlerBoundaryInterface.
 */
public final class ScriptHandle {
    public final Object boundary;

    public ScriptHandle(Object boundary) {
        this.boundary = boundary;
    }
}
