/**
 * Hard coded constants with numeric values
 */
public final class NumericConstants {

   static int firstValue=240;
   static int secondValue=348;
}
