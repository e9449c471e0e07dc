/*
 * Query component whose value reads as an empty string and whose setValue discards its argument.
 */
package unnamed;

import com.apple.wo.d2w.server.D2WComponent;

import next.wo.DisplayGroup;

public class QueryUnavailable extends D2WComponent
{
    DisplayGroup displayGroup;
					
    String value()	    { return ("");}
	
    void setValue(String message)
    {
    }
}
