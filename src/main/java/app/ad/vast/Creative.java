/*
 * Holds one creative's Linear part, which is null unless set.
 */
package app.ad.vast;

public class Creative {
  public Linear linear;
}
