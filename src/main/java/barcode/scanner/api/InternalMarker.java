package barcode.scanner.api;

// Marker type for the package-private options constructor.
public final class InternalMarker {
}
