/*
 * To-one relationship editor; everything is inherited from EditRelationship.
 */
package unnamed;

public class EditToOneRelationship extends EditRelationship { }
