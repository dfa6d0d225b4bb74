package exception;

/** Stand-in for the printer SDK's connection exception (a device). */
public class PrinterConnectionException extends Exception {
    public PrinterConnectionException(String message) {
        super(message);
    }
}
