/* Stand-in for the com.obrobex VK adapter, which no registry serves: its source names. */
package com.obrobex.vk;

public class VkSource {
    public static final String VK_NATIVE = "vk_native";
    public static final String VK_NATIVE_ALT = "vk_native_alt";
    public static final String VK_INTERSTITIAL = "vk_interstitial";
}
