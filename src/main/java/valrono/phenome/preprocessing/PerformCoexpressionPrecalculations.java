/*
 * Declares an empty class with no fields or methods.
 */
package valrono.phenome.preprocessing;

public class PerformCoexpressionPrecalculations {
}
