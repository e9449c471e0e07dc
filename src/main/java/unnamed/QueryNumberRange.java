/*
 * Range query component for numbers, adding nothing to its superclass.
 */
package unnamed;

public class QueryNumberRange extends QueryRangeComponent
{
}
