/*
 * Declares an empty class in the correlation package; it has no members.
 */
package valrono.correlation;

public class CorrelationPlots {

}
