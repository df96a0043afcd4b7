/* Stand-in for the com.obrobex ZJ (self-promotion) ad adapter, which no registry serves: its source names. */
package com.obrobex.zjad;

public class ZjAdSource {
    public static final String NATIVE = "zj_native";
    public static final String NATIVE_ALT = "zj_native_alt";
}
