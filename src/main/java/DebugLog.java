/**
 * Prints an exception message and stack trace when verbose is set.
 */
final class DebugLog {

   public static boolean verbose = true;
   
   public static void logException(String message, Exception ee) {
      if (verbose) {
         System.out.println(message + ":" + ee);
         ee.printStackTrace();
      }
   }
}
