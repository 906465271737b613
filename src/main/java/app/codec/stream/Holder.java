package app.codec.stream;

final class Holder {
    private Holder() {
    }
}
