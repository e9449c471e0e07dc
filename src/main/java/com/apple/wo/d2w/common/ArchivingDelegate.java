package com.apple.wo.d2w.common;

/**
 * Turns the contents of an AssistantPacket into property lists and back.
 */
public interface ArchivingDelegate {

    Object objectForPropertyList(Object propertyList);

    Object propertyListForObject(Object object);
}
