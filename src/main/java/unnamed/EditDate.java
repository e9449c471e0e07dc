/*
 * Date editor that adds a readable description of the current formatter's date format.
 */
package unnamed;

import com.apple.wo.d2w.server.D2WUtils;

public class EditDate extends EditComponent
{
    String dateFormatDescription()
    {
        return D2WUtils.readableDateFormatDescription( formatter( ) );
    }
}
