// Stand-in for the host framework: a binding's value, a constant or a key path into a component.
package next.wo;

import next.util.NextObject;

public class Association {
    private String _keyPath;
    private Object _value;

    public static Association associationWithKeyPath(String keyPath) {
        Association association = new Association();
        association._keyPath = keyPath;
        return association;
    }

    public static Association associationWithValue(Object value) {
        Association association = new Association();
        association._value = value;
        return association;
    }

    /**
     * Null for a constant.
     */
    public String keyPath() {
        return _keyPath;
    }

    /**
     * The value in the component being handled now.
     */
    public Object value() {
        return valueInComponent(WebApplication.application().context().component());
    }

    public Object valueInComponent(Component component) {
        return _keyPath == null ? _value : NextObject.valueForKeyPath(component, _keyPath);
    }

    /**
     * A constant doesn't take values.
     */
    public void setValue(Object value, Component component) {
        if (_keyPath != null) NextObject.takeValueForKeyPath(component, value, _keyPath);
    }
}
