/*
 * Cuts a string property value down to its last path component so it can be shown as an image.
 */
package unnamed;

import com.apple.wo.d2w.server.D2WComponent;

public class DisplayImage extends D2WComponent
{
	String imageFileName( )
    {
		Object aValue = eoPropertyValue();
        if ( aValue instanceof String )
        {
            // Hack the complete path off the front.
            String aStr = (String) aValue;
            // a/b/pic.gif yields pic.gif; with no slash lastIndexOf gives -1, so the whole string
            // is kept. Non-string values give the empty string.
            return aStr.substring( aStr.lastIndexOf( '/' ) + 1 );
        }
        return "";
	}
}
