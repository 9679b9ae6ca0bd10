/*
 * An immutable marker whose forbidden bits combine: 3 would forbid both completion handlers and
 * children.
 */
package unnamed;

/**
 * Ends a NodeList for the kinds of node it forbids (bits: 1 completion handlers, 2 children).
 */
public final class ClosedMarker {
    public final int forbidden;

    public ClosedMarker(int forbidden) {
        this.forbidden = forbidden;
    }
}
