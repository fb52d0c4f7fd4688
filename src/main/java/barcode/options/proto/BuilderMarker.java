package barcode.options.proto;

// Marker type for the package-private builder constructor.
final class BuilderMarker {
}
