public class GodModeScreen implements Screen{

    final boolean active= false;
    int tickCount = 0;

    public void onShow() {}
    public void onKey(int key) {
        GameCanvas.instance.controller.onSoftKey(key);
    }

    public void onKeyRelease(int key) {}
    public void onPointer(int code) {}
    public void onHide() {}

    /**
     * Updates, then draws the controller every frame. tickCount counts the frames; the banner and
     * the loaded flag wait until it reaches 5.
     */
    public void paint() {
            GameCanvas.instance.controller.loadButtons();
            GameCanvas.instance.controller.paintSplash(GameCanvas.graphics);
            tickCount++;
           if(tickCount >= 5) {
               GameCanvas.loaded = true;
               GameCanvas.graphics.setColor(0xff0000);
               GameCanvas.graphics.drawString("God Mode On", 0, 0, 0);
           }
        }

    public void onDestroy() {}

}
