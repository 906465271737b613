/*
 * Holds a text, a Decoder value and a dirty flag, with equality and hashing over all three.
 */
package unnamed;

import app.codec.stream.Decoder;

public final class Entry {
    private String text;
    private Decoder value;
    private boolean dirty;

    public Entry() {
        dirty = false;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final Decoder getValue() {
        return value;
    }

    public final void setValue(Decoder value) {
        this.value = value;
    }

    public final void markDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Text compares by equals but value by reference only, so two entries with equal yet distinct
     * decoders are unequal.
     */
    public final boolean equals(Object o) {
        if (this==o) {
            return true;
        }
        if (o==null||getClass()!=o.getClass()) {
            return false;
        }

        Entry that = (Entry) o;

        if (dirty!=that.dirty) {
            return false;
        }
        if (value!=null?value!=that.value:that.value!=null) {
            return false;
        }
        if (text!=null?!text.equals(that.text):that.text!=null) {
            return false;
        }

        return true;
    }

    /**
     * The dirty flag and both fields feed the hash, so calling markDirty or a setter on an entry
     * held in a hashed collection leaves it under its old hash.
     */
    public final int hashCode() {
        int result;
        result = text!=null?text.hashCode():0;
        result = 31*result+(value!=null?value.hashCode():0);
        result = 31*result+(dirty?1:0);
        return result;
    }
}
