// Stand-in for the host framework: finds resources of the application and of its frameworks.
package next.wo;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public class ResourceManager {
    /**
     * With a framework, the framework's resource on the class path; without one, the
     * application's own file under its path(). Null when there is none.
     */
    public String pathForResourceNamedInFramework(String name, String framework) {
        if (framework == null) {
            File file = new File(WebApplication.application().path(), name);
            return file.exists() ? file.getPath() : null;
        }
        URL url = ResourceManager.class.getResource("/" + name);
        try {
            return url == null ? null : new File(url.toURI()).getPath();
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
