/*
 * Has no fields; Linear keeps a list of these.
 */
package app.ad.vast;

public class StaticResource {
}
