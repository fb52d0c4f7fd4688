package barcode.scanner.camerax;

// Marker type for the package-private detector constructor.
public final class Sentinel {}
