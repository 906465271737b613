package app.codec.stream;

/**
 * 
 * Exception carrying and retrieving integer return code.
 *
 */
final public class ErrorCodeException extends AppException {

    private int code;

    public ErrorCodeException(final int _code) {
        code = _code;
    }

    final public int getCode() {
        return code;
    }
}
