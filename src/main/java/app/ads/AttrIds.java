/*
 * Holds a fixed array of integer ids exposed as one public constant.
 */
package app.ads;

public final class AttrIds {

    public static final int[] attrIds = {
            2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243
    };
}
