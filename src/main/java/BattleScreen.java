public class BattleScreen implements Screen {
    private Game startScreen;
    public final int endFlag;
    public int currentIndex;
    public Screen currentScreen;
    public final int startFlag;

    public BattleScreen() {
        currentIndex = -1;
        startFlag = 0;
        endFlag = 1;
    }

    public void setScreen(Screen screen) {
        // The old screen is left and garbage is collected before the new one is entered. The new
        // screen must not be null.
        if (currentScreen != null) {
            currentScreen.onLeave();
            GameUtil.collectGarbage();
        }
        currentScreen = screen;
        currentScreen.onEnter();
    }

    public void onEnter() {
        startScreen = new Game();
        setScreen(startScreen);
    }

    public void onPause() {
    }

    public void onKeyPressed(int keyCode) {
        currentScreen.onKeyPressed(keyCode);
    }

    public void onKeyRepeat(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onPaint() {
        currentScreen.onPaint();
    }

    public void onLeave() {
        // Only notifies the Game created in onEnter, which may no longer be currentScreen.
        startScreen.onLeave();
    }
}
