/*
 * Marks an inspect page whose object can also be edited; it adds no methods.
 */
package com.apple.wo.d2w.server;

public interface EditPageInterface extends InspectPageInterface {
}
