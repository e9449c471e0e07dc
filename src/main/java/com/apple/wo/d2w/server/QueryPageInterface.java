package com.apple.wo.d2w.server;

/**
 * Interface for D2W pages that display a query interface.
 */
public interface QueryPageInterface {
}
