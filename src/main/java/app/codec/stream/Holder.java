/*
 * Has no state or behaviour; code outside it can construct it only through the package-private
 * constructor that takes a Sentinel.
 */
package app.codec.stream;

final class Holder {
    private Holder() {
    }

    // synthetic accessor constructor
    Holder(Sentinel tag) {
        this();
    }
}
