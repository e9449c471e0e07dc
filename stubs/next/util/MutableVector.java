// Stand-in for the host framework: an array that its holder changes.
package next.util;

import java.util.Collections;
import java.util.Vector;

public class MutableVector extends ImmutableVector {
    public MutableVector() {
    }

    public MutableVector(Vector vector) {
        super(vector);
    }

    public void addElement(Object object) {
        _elements.addElement(object);
    }

    public void addElements(ImmutableVector vector) {
        _elements.addAll(vector._elements);
    }

    public void removeElement(Object object) {
        _elements.removeElement(object);
    }

    /**
     * The only selector in use is compare:, the elements' natural order.
     */
    public void sortUsingMethod(Selector selector) {
        Collections.sort(_elements);
    }
}
