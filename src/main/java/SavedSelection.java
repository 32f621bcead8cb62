// 保存一组选择状态，仅在启用时更新各数值
public class SavedSelection {
    boolean enabled;
    int selectedIndex;
    int quantity;
    int scrollX;
    int scrollY;
    int count;
    
    public void store(boolean enabled, int selectedIndex, int quantity,
            int scrollX, int scrollY, int count) {
        this.enabled = enabled;
        // When enabled is false only the flag changes, and the five values keep whatever the last
        // enabled call stored.
        if (this.enabled) {
            this.selectedIndex = selectedIndex;
            this.quantity = quantity;
            this.scrollX = scrollX;
            this.scrollY = scrollY;
            this.count = count;
        }
    }
    
}
