/*
 * Holds two boxed Double values set once in the constructor, with no setters; either value may be
 * null.
 */
package audio;

public class DoublePair {

    private Double first;
    private Double second;

    public DoublePair(Double first, Double second) {
        this.first = first;
        this.second = second;
    }

    public Double getSecond() {
        return second;
    }

    public Double getFirst() {
        return first;
    }
}
