/**
 * Hosts one child screen at a time and forwards key presses, painting and destruction to it.
 * onShow builds a fresh Game and installs it through setScreen, which destroys the previous child
 * and collects garbage before showing the new one.
 */
public class BattleScreen implements Screen {
    private Game game;
    public final int endFlag;
    public int currentIndex;
    public Screen currentScreen;
    public final int startFlag;

    public BattleScreen() {
        currentIndex = -1;
        startFlag = 0;
        endFlag = 1;
    }

    /**
     * The screen passed in must not be null, because it is shown right after it is stored.
     */
    public void setScreen(Screen screen) {
        if (currentScreen != null) {
            currentScreen.onDestroy();
            GameUtil.collectGarbage();
        }
        currentScreen = screen;
        currentScreen.onShow();
    }

    public void onShow() {
        game = new Game();
        setScreen(game);
    }

    public void onHide() {
    }

    /**
     * currentScreen stays null until onShow runs, so keys, paint and onDestroy must come after it.
     */
    public void onKey(int keyCode) {
        currentScreen.onKey(keyCode);
    }

    public void onPointer(int code) {
    }

    public void onKeyRelease(int keyCode) {
    }

    public void paint() {
        currentScreen.paint();
    }

    public void onDestroy() {
        // Notifies the screen shown now, which setScreen may have switched from the Game.
        currentScreen.onDestroy();
    }
}
