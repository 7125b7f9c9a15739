/*
 * Declares an empty class with no fields or methods.
 */
package lemon.com.plasticcalc;

public class DailySumEntry {
}
