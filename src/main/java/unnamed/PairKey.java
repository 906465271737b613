/*
 * Holds a string key together with its ArticleKey; neither field is reassigned after construction.
 */
package unnamed;

final class PairKey {

    private String key;
    private ArticleKey value;

    PairKey(String key, ArticleKey value) {
        this.key = key;
        this.value = value;
    }

    public final ArticleKey getValue() {
        return this.value;
    }

    public final String getKey() {
        return this.key;
    }

    /**
     * Any non-null argument is cast to PairKey, so an argument of another type throws
     * ClassCastException. Two pairs are equal only when both the key and the value are equal.
     */
    public final boolean equals(Object other) {
        PairKey pair;
        return other != null
                && (pair = (PairKey) other).key.equals(this.key)
                && pair.value.equals(this.value);
    }

}
