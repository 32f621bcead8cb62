/**
 * The lines of the selected item's info box, filled by ItemManager.selectItem. Line 3 is the long
 * one that wraps.
 */
public class InfoLabels {
    public static String[] labels = {"", "", "", ""};
}
