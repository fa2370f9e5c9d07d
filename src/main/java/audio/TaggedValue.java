/*
 * Pairs an int tag with an arbitrary Object value, both set once in the constructor and exposed
 * only through getters.
 */
package audio;

public class TaggedValue {

    private int tag;
    private Object value;

    public TaggedValue(int tag, Object data) {
        this.tag = tag;
        this.value = data;
    }

    public Object getValue() {
        return value;
    }

    public int getTag() {
        return tag;
    }
}
