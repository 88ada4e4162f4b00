// Stand-in for the start-up step the app runs when ADM is absent (obfuscated u1.f_2, only l() is called): the Firebase stand-ins need no set-up, so there is nothing to do.
package u1;

public class f_2 {
    public static void l() {
    }
}
