/**
 * Story notes and flags kept in the OverNoteInfoData save. flags[0] moves 爷爷 away in 牛家村 once
 * it reaches 3, and flags[103] changes the monsters of 姑苏城南. Game's overNotes reads the flags
 * through count.
 */
public class Settings {
    public static int[] noteValues = new int[8];
    public static byte[] flags = new byte[104];
    public int count = flags.length;
}
