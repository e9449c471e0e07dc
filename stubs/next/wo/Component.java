// Stand-in for the host framework: a component, a page or a part of one, drawn from its template.
package next.wo;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import next.eo.KeyValueUnarchiver;
import next.util.NextObject;

public class Component extends NextObject {
    /** Subcomponents by the ID of the element that holds them. */
    Hashtable _children = new Hashtable();

    /**
     * The objects archived in the component's .woo are set under their names.
     */
    public Component() {
        Map variables = Template.templateForComponent(this).variables;
        if (variables == null) return;
        for (Iterator i = variables.keySet().iterator(); i.hasNext(); ) {
            String name = (String)i.next();
            takeValueForKey(new KeyValueUnarchiver((Map)variables.get(name)).decodeRootObject(), name);
        }
    }

    public Context context() {
        return WebApplication.application().context();
    }

    public WebSession session() {
        return context().session();
    }

    public String descriptionForResponse(Response response, Context context) {
        return getClass().getName();
    }
}
