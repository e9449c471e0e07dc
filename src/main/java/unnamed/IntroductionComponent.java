package unnamed;

import com.apple.wo.d2w.server.D2WComponent;

import next.wo.Component;

public class IntroductionComponent extends D2WComponent
{
    /**
     * Returning null redisplays the current page, so this action never navigates.
     */
    Component goClicked()
    {
        return null;
    }
}
