// Stand-in for the host framework: an HTTP request's path and form values.
package next.wo;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

public class Request {
    private String _path;
    private Hashtable _formValues = new Hashtable();

    /**
     * form is the URL-encoded query or body, or null.
     */
    public Request(String path, String form) {
        _path = path;
        if (form == null || form.length() == 0) return;
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            String key = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
            if (!_formValues.containsKey(key)) _formValues.put(key, new Vector());
            ((Vector)_formValues.get(key)).addElement(parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
    }

    public String path() {
        return _path;
    }

    /**
     * Null when the request has no value for key.
     */
    public Vector formValuesForKey(String key) {
        return (Vector)_formValues.get(key);
    }
}
