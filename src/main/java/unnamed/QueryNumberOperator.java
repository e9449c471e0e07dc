/*
 * Operator query component for numbers, adding nothing to its superclass.
 */
package unnamed;

public class QueryNumberOperator extends QueryOperatorComponent
{
}
