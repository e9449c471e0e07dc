/*
 * Range query component that adds a readable description of the current date formatter's format.
 */
package unnamed;

import com.apple.wo.d2w.server.D2WUtils;

public class QueryDateRange extends QueryRangeComponent
{
    /**
     * Show range format strings
     */
    String dateReadableDescription() { return(D2WUtils.readableDateFormatDescription(formatter())); }
}
