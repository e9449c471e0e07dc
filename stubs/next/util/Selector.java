// Stand-in for the host framework: the name of a method, such as "compareAscending:".
package next.util;

public class Selector {
    private String _name;

    public Selector(String name) {
        _name = name;
    }
}
