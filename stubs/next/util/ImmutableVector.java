// Stand-in for the host framework: an array that its holders don't change.
package next.util;

import java.util.Enumeration;
import java.util.Vector;

public class ImmutableVector {
    protected Vector _elements;

    public ImmutableVector() {
        _elements = new Vector();
    }

    /**
     * Copies the elements, so later changes to either side stay apart.
     */
    public ImmutableVector(Vector vector) {
        _elements = new Vector(vector);
    }

    public int size() {
        return _elements.size();
    }

    public Object elementAt(int index) {
        return _elements.elementAt(index);
    }

    public Object firstElement() {
        return _elements.firstElement();
    }

    public Enumeration elements() {
        return _elements.elements();
    }

    public boolean contains(Object object) {
        return _elements.contains(object);
    }

    public Vector vector() {
        return new Vector(_elements);
    }

    public String toString() {
        return _elements.toString();
    }
}
