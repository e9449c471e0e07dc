/*
 * String query component whose value binding comes unchanged from QueryComponent.
 */
package unnamed;

public class QueryStringComponent extends QueryComponent
{
}
