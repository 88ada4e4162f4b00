// Stand-in for a start-up step the app runs when ADM is absent (obfuscated u1.f_2; only l() is called): none of the push stand-ins needs it, so there is nothing to do.
package u1;

public class f_2 {
    public static void l() {
    }
}
