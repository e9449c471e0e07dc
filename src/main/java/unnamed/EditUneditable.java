/*
 * Component for uneditable properties that holds a public value field.
 */
package unnamed;

import com.apple.wo.d2w.server.D2WComponent;

public class EditUneditable extends D2WComponent
{
	public Object value;
}
