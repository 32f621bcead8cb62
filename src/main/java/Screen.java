/**
 * One screen of the game. GameCanvas shows one at a time: it calls onShow when the screen comes
 * in, onKey every frame with the held key (0 when none), paint every frame, and onDestroy when the
 * screen goes. BattleScreen and Game hand their own parts on the same way.
 */
public interface Screen {

    void onShow();

    void onKey(int keyCode);

    void onKeyRelease(int keyCode);

    void onPointer(int code);

    void onHide();

    void paint();

    void onDestroy();
}
