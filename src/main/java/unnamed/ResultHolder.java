/*
 * Output slot that match fills with the joined record; it is left unchanged when match returns
 * false.
 */
package unnamed;

public final class ResultHolder {
  public String result="";
}
