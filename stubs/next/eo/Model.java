// Stand-in for the host framework: one object model, read from a property list file.
package next.eo;

import java.io.File;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import com.dd.plist.PropertyListParser;

import next.util.ImmutableVector;

/**
 * The file holds { entities = ( { name; isReadOnly; primaryKeyAttributes; classProperties;
 * attributes = ( { name; valueClassName; allowsNull } ); relationships = ( { name; destination;
 * isToMany; isMandatory; joins = ( { sourceAttribute; destinationAttribute } ) } ) } ); }.
 */
public class Model {
    private Vector _entities = new Vector();

    Model(File file) {
        Map plist = (Map)read(file);
        for (Object entity : (Object[])plist.get("entities")) _entities.addElement(new Entity((Map)entity));
        File rowsFile = new File(file.getPath().replaceAll("\\.model$", ".rows"));
        if (rowsFile.exists()) {
            Map rows = (Map)read(rowsFile);
            for (Enumeration e = _entities.elements(); e.hasMoreElements(); ) {
                Entity entity = (Entity)e.nextElement();
                if (rows.containsKey(entity.name())) entity.addRows((Object[])rows.get(entity.name()));
            }
        }
    }

    static Object read(File file) {
        try {
            return PropertyListParser.parse(file).toJavaObject();
        } catch (Exception e) {
            throw new RuntimeException("Could not read " + file + ": " + e);
        }
    }

    public ImmutableVector entities() {
        return new ImmutableVector(_entities);
    }

    Entity entityNamed(String name) {
        for (Enumeration e = _entities.elements(); e.hasMoreElements(); ) {
            Entity entity = (Entity)e.nextElement();
            if (entity.name().equals(name)) return entity;
        }
        return null;
    }
}
