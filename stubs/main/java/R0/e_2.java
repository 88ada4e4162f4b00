// Stand-in for Play services' GooglePlayServicesNotAvailableException (obfuscated R0.e_2).
package R0;

public class e_2 extends Exception {
}
