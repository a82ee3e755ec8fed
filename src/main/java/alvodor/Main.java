/*
 * Entry point whose main method does nothing and returns at once.
 */
package alvodor;

public class Main {

   public static void main(String[] args) {

   }

}
