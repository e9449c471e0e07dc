/*
 * To-many relationship query component, adding nothing to QueryRelationship.
 */
package unnamed;

public class QueryToManyRelationship extends QueryRelationship
{
}
