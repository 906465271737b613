package app.codec.stream;

/**
 * Base exception of this package.
 */
public class AppException extends RuntimeException {

}
