/*
 * D2W component with no members of its own; all behavior comes from D2WComponent.
 */
package unnamed;

import com.apple.wo.d2w.server.D2WComponent;

public class WebAssistantFrame extends D2WComponent
{
}
