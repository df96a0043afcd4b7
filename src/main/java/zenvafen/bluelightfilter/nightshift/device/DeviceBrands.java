/*
 * Checks whether a manufacturer name, upper-cased, exactly equals one of a fixed list of two brand
 * names.
 */
package zenvafen.bluelightfilter.nightshift.device;

public class DeviceBrands {

    public static final String[] brands = {"MEIZU", "XIAOMI"};

    public static boolean isBrandListed(String manufacturer) {
        boolean flag = false;
        for (String brand : brands) {
            // Whole-string match only: "Xiaomi" matches, but "Xiaomi Inc" does not.
            if (manufacturer.toUpperCase().equals(brand)) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
