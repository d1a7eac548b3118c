/*
 * One evidence row: a source label and free text, empty by default.
 */
package valrono.genelists;

public class LimbGeneEvidence {
	String source;
	String comments = "";

}
