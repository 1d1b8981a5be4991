// Stand-in for ExoPlayer 2 (not served here) under its obfuscated name d.g.a.b.u0, as StringHelper
// calls it: a format with a builder u0.b_2 whose b(int) keeps one int.
package d.g.a.b;

public class u0 {

    public static class b_2 {
        public int value;

        public b_2 b(int value) {
            this.value = value;
            return this;
        }
    }
}
