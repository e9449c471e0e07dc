// Stand-in for the host framework: the models of the running application.
package next.eo;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import next.util.ImmutableVector;
import next.wo.WebApplication;

public class ModelGroup {
    private static ModelGroup _defaultGroup;
    private Vector _models = new Vector();

    /**
     * Read once from the application's *.model files; each one's rows come from the .rows file
     * of the same name beside it.
     */
    public static synchronized ModelGroup defaultGroup() {
        if (_defaultGroup == null) {
            _defaultGroup = new ModelGroup();
            File[] files = new File(WebApplication.application().path()).listFiles((dir, name) -> name.endsWith(".model"));
            java.util.Arrays.sort(files);
            for (File file : files) _defaultGroup._models.addElement(new Model(file));
        }
        return _defaultGroup;
    }

    public ImmutableVector models() {
        return new ImmutableVector(_models);
    }

    public Entity entityNamed(String name) {
        for (Enumeration e = _models.elements(); e.hasMoreElements(); ) {
            Entity entity = ((Model)e.nextElement()).entityNamed(name);
            if (entity != null) return entity;
        }
        return null;
    }
}
