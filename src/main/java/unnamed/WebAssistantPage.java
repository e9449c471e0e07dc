/*
 * Plain component holding a public firstPage reference to another component.
 */
package unnamed;

import next.wo.Component;

public class WebAssistantPage extends Component
{
    public Component firstPage;
}
