package printer;

/** Stand-in for the printer SDK's discovered printer (a device): what discovery reports. */
public abstract class DiscoveredPrinter {
}
