/*
 * String editor; all of its behaviour comes from EditComponent.
 */
package unnamed;

public class EditString extends EditComponent { }
