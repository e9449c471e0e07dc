/*
 * Operator query component that adds a readable description of the current date formatter's
 * format.
 */
package unnamed;

import com.apple.wo.d2w.server.D2WUtils;

public class QueryDateOperator extends QueryOperatorComponent
{
    /**
     * Show date format strings
     */
    String dateReadableDescription() { return(D2WUtils.readableDateFormatDescription(formatter())); }
}
