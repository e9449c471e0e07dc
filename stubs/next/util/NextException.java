// Stand-in for the host framework: an exception with a name, such as "EOValidationException".
package next.util;

public class NextException extends RuntimeException {
    private String _name;

    public NextException(String name, String message) {
        super(message);
        _name = name;
    }

    public String name() {
        return _name;
    }
}
