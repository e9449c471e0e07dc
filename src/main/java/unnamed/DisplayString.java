/*
 * String display component with no behaviour beyond D2WComponent.
 */
package unnamed;

import com.apple.wo.d2w.server.D2WComponent;

public class DisplayString extends D2WComponent { }
