/*
 * To-one relationship query component, adding nothing to QueryRelationship.
 */
package unnamed;

public class QueryToOneRelationship extends QueryRelationship { }
