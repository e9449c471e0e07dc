package com.apple.wo.d2w.generation;

import next.wo.Association;
import next.wo.Context;

/**
 * A component that takes part in freezing its page: while DTWTemplate goes through the page, it
 * gives the association that each binding of its template has in the generated component.
 */
public interface Generation {

    /**
     * key is the binding's key path as written in the template; the answer is a key path of the
     * generated page, a constant value, or association itself.
     */
    public Association replacementAssociationForAssociation(Association association, String key, DTWTemplate template, Context context);
}
