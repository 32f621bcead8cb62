import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Runs the game loop on its own thread through run() and renders the current Screen in paint. The
 * static helpers and the save and load methods go through the static instance, which points at the
 * most recently constructed canvas.
 */
public class GameCanvas extends Canvas implements Runnable {

    SplashScreen controller; // 控制器实例
    public static GameCanvas instance; // 单例引用
    public static App midlet; // MIDlet 主类实例
    public static Graphics graphics; // 图形绘制对象
    public static Font font; // 当前字体
    public static int fontHeight; // 字体高度
    public static int charWidth; // 字符宽度（汉字"国"的宽度）
    public int frameDelay; // 帧延迟（毫秒）
    static boolean loaded = false;
    public static int screenWidth; // 屏幕宽度
    public static int screenHeight; // 屏幕高度
    public static int centerX; // 居中 X 坐标
    public static int centerY; // 居中 Y 坐标
    public static int canvasWidth; // Canvas 实际宽度
    public static int canvasHeight; // Canvas 实际高度
    public int soundMode = 0; // 声音开关标志 0:开启声音 1:关闭声音
    public int offsetX; // X 方向偏移量
    public int offsetY; // Y 方向偏移量
    public boolean mainMenuActive = false; // 主菜单是否激活
    public boolean trialVersion = false; // 是否试玩版
    public static boolean paused = false; // 是否暂停
    // 场景引用
    Screen screen; // 当前场景
    public GodModeScreen homeScreen; // 标题场景
    public MainMenuScreen mainMenuScreen; // 主菜单场景
    public BattleScreen battleScreen; // 战斗场景
    public MusicPlayer musicPlayer; // 背景音乐

    public boolean wasHidden = false; // 是否因隐藏而暂停
    public boolean needResume = false; // 是否需要恢复

    boolean skipLoading = true; // 为 true 时切换场景不显示加载界面
    public static int frameCounter = 0; // 全局帧计数器（0~499 循环）
    public boolean showingLoading = false; // 是否显示加载界面
    public int loadingAngle = 0; // 加载动画角度
    public Image[] loadingImages = new Image[3]; // 加载动画图片数组
    public int loadingIndex = 0; // 加载动画索引

    public boolean running = true; // 主循环运行标志
    public int keyCode; // 当前按键代码
    public static boolean keyHeld = false; // 按键保持标志
    public static boolean pending = false; // 是否待处理
    public static boolean dirty = false; // 是否需要重绘
    public static boolean suspended; // 是否已挂起
    public static boolean wasSuspended; // 是否曾被挂起
    private int lastFps = 0; // 上一次统计的 FPS
    public static int frameCount = 0; // 当前秒内的帧计数
    // FPS 统计相关字段
    private long lastFpsTime = 0; // 上次统计FPS的时间戳
    // 内存统计
    public int memNow = 0; // 当前内存值
    public int memStart = 0; // 初始内存值
    public int dataFlag = 0; // 数据模式标志
    // 幕布动画相关字段
    public int offset; // 幕布偏移量
    public int holdCount; // 停留帧计数
    public int speed; // 当前速度
    public byte phase = 0; // 动画阶段
    public boolean animating; // 是否正在播放幕布动画
    public boolean skipIntro = false;
    // 下雪
    int gridRows = 6; // 网格行数
    int gridCols = 6; // 网格列数
    int snowX = 0; // 雪花区域起始X
    int snowY = 0; // 雪花区域起始Y
    int snowWidth = 240; // 雪花区域宽度
    int snowHeight = 320; // 雪花区域高度
    SnowFlake[][] snowflakes = new SnowFlake[gridRows][gridCols]; // 雪花数组[行][列]
    Image[] snowImages = new Image[4]; // 雪花图片数组(长度4)

    /**
     * One flake's position, per-frame velocity and index into snowImages.
     */
    class SnowFlake {
        int x; // X坐标
        int y; // Y坐标
        int dx; // X方向速度
        int dy; // Y方向速度
        int imageIndex; // 图片索引
    }

    public GameCanvas(App midlet) { // 构造函数（参数为 App 实例）
        controller = new SplashScreen(this); // 初始化 SplashScreen
        instance = this; // 设置单例引用
        this.midlet = midlet; // 设置 App 引用
        // instance must already be set here, because loadSoundMode writes through
        // instance.soundMode. Calling init() before the assignment would throw inside that method's
        // catch and leave the sound setting unread.
        init(); // 初始化
    }

    public void init() {
        setFullScreenMode(true);
        // 屏幕尺寸
        screenWidth = 240;
        screenHeight = 320;
        centerX = screenWidth >> 1; // 居中 X
        centerY = screenHeight >> 1; // 居中 Y
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        offsetX = (canvasWidth - screenWidth) / 2;
        offsetY = (canvasHeight - screenHeight) / 2;
        // 加载声音设置
        loadSoundMode();
        // 加载数据模式
        loadDataMode();
        // 初始化场景
        // 首先切入 标题场景
        homeScreen = new GodModeScreen();
        // The title screen is shown before mainMenuScreen, battleScreen and musicPlayer exist, so
        // its onShow runs while those three fields are still null.
        this.setScreen(homeScreen);

        mainMenuScreen = new MainMenuScreen();
        battleScreen = new BattleScreen();
        musicPlayer = new MusicPlayer();
        // frameDelay is a minimum number of milliseconds per loop in run(), not a rate. 70 ms
        // gives at most about 14 frames per second.
        setFrameDelay(70); // 帧延迟 70 毫秒
    }

    /**
     * skipLoading only decides whether the loading overlay is raised. Both branches destroy the old
     * screen before showing the new one, and the destroy is skipped when there is no current
     * screen.
     */
    public void setScreen(Screen newScreen) {
        if (skipLoading) {
            if (screen != null) {
                // 调用旧场景的销毁方法
                screen.onDestroy();

                // 清理资源
                GameUtil.collectGarbage();
            }

            screen = newScreen;
            screen.onShow(); // 调用场景显示方法
        } else {
            // 切换场景时显示加载界面
            GameCanvas.instance.showingLoading = true; // 显示加载界面
            GameCanvas.instance.loadingAngle = 0;

            if (screen != null) {
                // 调用旧场景的销毁方法
                screen.onDestroy();
                // 清理资源
                GameUtil.collectGarbage();
            }

            screen = newScreen;
            screen.onShow(); // 调用场景显示方法
        }
    }

    /**
     * The argument is stored as milliseconds per frame, and run() sleeps up to this long.
     */
    public void setFrameDelay(int delayMs) {
        this.frameDelay = delayMs;
    }

    public int getFrameDelay() {
        return this.frameDelay;
    }

    /**
     * serviceRepaints blocks until paint returns, so run() measures the whole paint time.
     */
    public static void repaintNow() {
        instance.repaint();
        instance.serviceRepaints();
    }

    // 绘制回调
    protected void paint(Graphics g) {
        // 帧计数逻辑
        frameCounter++;
        // Wraps at 500, so frameCounter stays within 0..499. System.gc runs once per 500 paints,
        // which is 35 s at a 70 ms delay.
        frameCounter %= 500; // 500取模
        if (frameCounter == 0) {
            System.gc(); // 每500帧执行1次垃圾回收
        }
        // 设置图形上下文
        this.graphics = g;
        // 设置默认字体
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // graphics and font are reassigned on every paint. The static draw helpers below draw into
        // the Graphics of the paint in progress, so calls made outside paint use a stale or null
        // context. Size 8 is Font.SIZE_SMALL with the system face and plain style.
        g.setFont(font);
        // 初始化字体相关参数
        fontHeight = font.getHeight();
        charWidth = font.stringWidth("国");
        try {
            // 根据当前状态进行渲染
            if (showingLoading) {
                // The return inside the try skips the frame counting and the watermark below, so
                // loading frames do not count toward the FPS shown by drawDebugInfo.
                drawLoading(); // 绘制加载界面
                return;
            }
            if (suspended == false) {
                screen.onKey(keyCode); // 处理按键
                screen.paint(); // 绘制当前界面
            } else {
                if (keyCode == GameUtil.KEY_FIRE) { // 确认键恢复
                    suspended = false;
                    // Only when the suspension began with wasHidden false does resuming clear
                    // wasHidden and send KEY_SOFT_LEFT to the current screen, and never on
                    // mainMenuScreen.
                    if (!wasSuspended) {
                        wasHidden = false;
                        if (screen != mainMenuScreen) {
                            instance.screen.onKey(GameUtil.KEY_SOFT_LEFT);
                        }
                    }
                    // Sound restarts only when it is enabled (soundMode 0) and the current screen is
                    // not the title screen.
                    if (soundMode == 0 && screen != homeScreen) {
                        musicPlayer.play(true);
                    }
                    // Cleared so the same KEY_FIRE press is not delivered to the screen on the next
                    // frame.
                    keyCode = 0;
                }
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xFFFFFF);
                // Anchor 0x11 is TOP|HCENTER. Raising y by half a font height centres the line
                // vertically on centerY.
                g.drawString("按确认键继续", centerX, centerY - fontHeight / 2, 0x11);
            }

        } catch (Exception ex) {
            if (GameUtil.printErrors) {
                ex.printStackTrace();
            }
        }
        // FPS 统计
        frameCount++;
        // 绘制试玩水印（如果是试玩版）
        drawTrialWatermark();
    }

    private void updateScreen() {
        try {
            // 处理按键并绘制当前场景
            screen.onKey(keyCode);
            screen.paint();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 绘制带对齐方式的文字
     * 根据对齐类型在屏幕底部绘制文字
     *
     * @param text  要绘制的字符串
     * @param color 文字颜色值
     * @param align 对齐方式 (0:左下对齐, 1:右下对齐, 2:底部居中对齐)
     */
    public static void drawAlignedText(String text, int color, int align) {
        int x = 0, y = 0; // 坐标初始化为0

        switch (align) {
            case 0: // 左下对齐
                x = 5; // 左边距5像素
                y = screenHeight - 5; // 底边距5像素
                graphics.setColor(color);
                graphics.drawString(text, x, y, 0x04 | 0x20); // 底部对齐|左对齐
                break;
            case 1: // 右下对齐
                x = screenWidth - 5; // 右边距5像素
                y = screenHeight - 5; // 底边距5像素
                graphics.setColor(color);
                graphics.drawString(text, x, y, 0x08 | 0x20);
                break;
            case 2: // 居中对齐
                x = centerX; // 水平居中
                y = screenHeight - 5; // 底边距5像素
                graphics.setColor(color);
                graphics.drawString(text, x, y, 0x01 | 0x20);
                break;
            // Other align values draw nothing.
            default: // 静默处理无效对齐类型
                break;
        }
    }

    /**
     * Called once per frame while showingLoading is true. Images load on a frame that starts at
     * angle 0, or on any frame while the end of a sweep has left them cleared.
     */
    public void drawLoading() {
        // 初始化加载动画图片
        if (loadingAngle == 0 || loadingImages[0] == null) {
            if (loadingImages[0] == null) {
                loadingImages[0] = GameUtil.loadImage("loading_1");
            }
            if (loadingImages[2] == null) {

                loadingImages[2] = GameUtil.loadImage("loading_2");

            }

            if (loadingImages[1] == null) {
                // 根据 loadingIndex 加载不同的图片
                switch (loadingIndex) {
                    case 0:
                        loadingImages[1] = GameUtil.loadImage("loading_3");
                        break;
                    case 1:
                        loadingImages[1] = GameUtil.loadImage("loading_4");
                        break;
                    case 2:
                        loadingImages[1] = GameUtil.loadImage("loading_5");
                        break;
                    case 3:
                        loadingImages[1] = GameUtil.loadImage("loading_6");
                        break;
                }
                // Slot 1 is refilled only after it was cleared at the end of a sweep. Each loading
                // screen therefore shows the next of loading_3, loading_4, loading_5 and
                // loading_6, then starts over.
                loadingIndex++;
                loadingIndex %= 4;
            }
        }
        // 更新动画角度
        loadingAngle += 12;
        // 清屏
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        int radius = 100;
        int cx = centerX;
        int cy = centerY;
        // 绘制背景图
        graphics.drawImage(loadingImages[0], cx, cy, 2 | 1);
        // 用白色扇形逐渐揭开背景图
        graphics.setColor(0xFFFFFF);
        // A white sector starting at 190 degrees hides 360 - loadingAngle degrees of the
        // background image, so the hidden part shrinks by 12 degrees a frame. After the first
        // frame 348 degrees stay hidden; at 360 nothing is.
        graphics.fillArc(cx - radius, cy - radius, radius << 1, radius << 1, 190, 360 - loadingAngle);
        graphics.setColor(0xFFFFFF);
        graphics.drawImage(loadingImages[1], cx - 45, cy - 43, 0);
        // 绘制右上角图片
        graphics.drawImage(loadingImages[2], screenWidth, 0, 8 | 16);
        // 角度达到360度时结束加载
        if (loadingAngle >= 360) {
            showingLoading = false; // 隐藏加载界面
            // 清理资源
            loadingImages[0] = null;
            loadingImages[1] = null;
            loadingImages[2] = null;
            loadingAngle = 0;
        }
    }

    /**
     * 绘制渐变矩形条效果，从指定颜色逐步变暗或变亮，矩形逐层向内收缩
     *
     * @param x           矩形起始X坐标
     * @param y           矩形起始Y坐标
     * @param width       矩形宽度
     * @param height      矩形高度
     * @param fadeMode    渐变方式 (0:颜色衰减, 1:颜色增强)
     * @param shrinkAxis  收缩方向 (0:上下收缩, 1:左右收缩)
     * @param baseRed     基础红值 0~255
     * @param baseGreen   基础绿值 0~255
     * @param baseBlue    基础蓝值 0~255
     * @param colorStep   颜色增量步长
     * @param layerSize   绘制单元尺寸
     */
    public static void drawGradientBar(int x, int y, int width, int height, int fadeMode, int shrinkAxis, int baseRed, int baseGreen,
                                       int baseBlue, int colorStep, int layerSize) {
        // 基础颜色边界检查 确保所有颜色值在 0-255 范围内
        baseRed = (baseRed > 255) ? 255 : (baseRed < 0) ? 0 : baseRed;
        baseGreen = (baseGreen > 255) ? 255 : (baseGreen < 0) ? 0 : baseGreen;
        baseBlue = (baseBlue > 255) ? 255 : (baseBlue < 0) ? 0 : baseBlue;

        // 根据渐变方式选择颜色变化模式
        switch (fadeMode) {
            // Draws height / layerSize nested layers. Each layer sits layerSize pixels further in on
            // both sides of the shrinking dimension, and every channel moves by colorStep per layer,
            // held within 0..255. Example: height 40 and layerSize 4 give 10 layers; layer 3 is at
            // y + 12 and 40 - 24 = 16 tall, and a base red of 200 with colorStep 20 becomes 140.
            // layerSize must not be 0. Unknown values of fadeMode or shrinkAxis draw nothing.
            case 0:
                // 从浅到深的渐变效果
                for (int layer = 0; layer < height / layerSize; layer++) {
                    // 动态计算当前步骤的颜色值 确保颜色值不低于0
                    int red = ((baseRed - layer * colorStep) > 0) ? (baseRed - layer * colorStep) : 0;
                    int green = ((baseGreen - layer * colorStep) > 0) ? (baseGreen - layer * colorStep) : 0;
                    int blue = ((baseBlue - layer * colorStep) > 0) ? (baseBlue - layer * colorStep) : 0;
                    graphics.setColor(red, green, blue);

                    // 根据方向绘制不同方向的渐变
                    switch (shrinkAxis) {
                        case 0:
                            // 上下收缩
                            graphics.fillRect(x, (y + layer * layerSize), width, height - (layerSize * 2) * layer);
                            break;
                        case 1:
                            // 左右收缩
                            graphics.fillRect((x + layer * layerSize), y, width - (layerSize * 2) * layer, height);
                            break;
                    }
                }
                break;
            case 1:
                // 从深到浅的渐变效果
                for (int layer = 0; layer < height / layerSize; layer++) {
                    // 动态计算当前步骤的颜色值 确保颜色值不超过255
                    int red = ((baseRed + layer * colorStep) < 255) ? (baseRed + layer * colorStep) : 255;
                    int green = ((baseGreen + layer * colorStep) < 255) ? (baseGreen + layer * colorStep) : 255;
                    int blue = ((baseBlue + layer * colorStep) < 255) ? (baseBlue + layer * colorStep) : 255;
                    graphics.setColor(red, green, blue);

                    // 根据方向绘制不同方向的渐变
                    switch (shrinkAxis) {
                        case 0:
                            // 上下收缩
                            graphics.fillRect(x, (y + layer * layerSize), width, height - (layerSize * 2) * layer);
                            break;
                        case 1:
                            // 左右收缩
                            graphics.fillRect((x + layer * layerSize), y, width - (layerSize * 2) * layer, height);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * startAngle is the starting angle. A larger value gives a shorter sweep; drawLoading still
     * loads the images a previous sweep cleared. repaintNow draws the first loading frame at once.
     */
    public void startLoading(int startAngle) {
        GameCanvas.instance.showingLoading = true;
        GameCanvas.instance.loadingAngle = startAngle;
        repaintNow();
        System.gc();
    }

    public void run() {
        long startTime = 0; // 帧开始时间
        long endTime = 0; // 帧结束时间
        while (running) {
            controller.exitGame(); // 退出检测
            // 记录帧开始时间
            startTime = System.currentTimeMillis();
            // 执行渲染
            repaintNow();
            endTime = System.currentTimeMillis();
            long deltaTime = endTime - startTime;
            // Sleeping fills out the rest of the delay: a 25 ms frame with a 70 ms delay sleeps 45
            // ms. A frame that runs over still sleeps 10 ms before the next loop.
            if (deltaTime < frameDelay) {
                // 帧耗时不足：补足剩余时间
                try {
                    Thread.sleep(frameDelay - deltaTime);
                } catch (Exception ignored) {
                }
            } else {
                // 帧耗时过长：短暂休眠
                try {
                    Thread.sleep(10);
                } catch (Exception ex) {
                }
            }
        }
        // Reached only after running becomes false. The MIDlet is then told it has ended.
        midlet.notifyDestroyed(); // 通知 MIDlet 退出
    }

    public void keyPressed(int code) {
        // Presses during the loading screen are dropped. keyCode stays set until release, so
        // screens receive the held key through onKey on every frame.
        if (!showingLoading) {
            keyCode = code;
        }
    }

    /**
     * Any release clears the key, even if another key is still down.
     */
    public void keyReleased(int code) {
        keyCode = 0;
        keyHeld = false;
    }

    /**
     * Left empty because a held key already keeps keyCode set.
     */
    public void keyRepeated(int code) {
    }

    public void showNotify() {

    }

    public void hideNotify() {
        // Sound is stopped only when it is enabled, since soundMode 0 means on.
        if (soundMode == 0) {
            musicPlayer.stop(); // 停止声音
        }
        // 记录挂起前的隐藏状态
        if (suspended == false) {
            // This is captured only on the transition into suspension, so further hides while
            // already suspended keep the first value. paint reads it on resume.
            wasSuspended = wasHidden;
        }
        suspended = true; // 设置挂起标志为true
        // wasHidden becomes true only when it was false at the first hide. paint resets it on
        // resume.
        if (wasSuspended == false) {
            wasHidden = true; // 记录隐藏标志
        }
    }

    private void drawTrialWatermark() {
        // Drawn only when frameCounter % 3 is 1 or 2, so the watermark blinks off one frame in
        // three.
        if (trialVersion && (frameCounter % 3) > 0) {
            // Resets any clip a screen left behind so the text is not cut off.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0x000000);
            graphics.drawString("试玩版", screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);

            // The black copy one pixel right and down sits behind the red text as a shadow.
            graphics.setColor(0xFF0000);
            graphics.drawString("试玩版", screenWidth - 3, 1, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * 显示游戏内的调试信息（帧率和内存使用情况） 这些信息不打印到控制台，直接在屏幕上显示
     */
    public void drawDebugInfo() {

        // frameCount is incremented in paint. Here it is sampled and zeroed once more than a
        // second has passed, so the FPS shown can lag by up to a second.
        if (System.currentTimeMillis() - lastFpsTime > 1000) {
            lastFpsTime = System.currentTimeMillis();
            lastFps = frameCount;
            frameCount = 0;
        }
        // 设置调试信息颜色
        graphics.setColor(255, 0, 0);
        GameUtil.collectGarbage();
        graphics.drawString("测试版Frame_bob", 2, 30, 0);
        // 显示帧率
        graphics.drawString("刷新率Fps:" + lastFps, 2, 60, 0);
        // 显示内存使用情况
        graphics.drawString("内存耗用Mem:" + (memNow - memStart) / 1024, 2, 90, 0);
    }

    /**
     * 支持换行符$的文本绘制
     *
     * @param color      文字颜色
     * @param text       要绘制的文本内容
     * @param startX     文本起始X坐标
     * @param startY     文本起始Y坐标
     * @param lineWidth  行右边界X坐标（超过会自动换行）
     * @param anchor 文本对齐方式（如TOP|LEFT）
     */
    public static final void drawWrappedText(int color, String text, int startX, int startY, int lineWidth,
                                             int anchor) {
        // '$' splits the text into pieces. Any piece wider than lineWidth - startX is broken
        // character by character. Lines advance by fontHeight. countWrappedLines and
        // drawWrappedTextSpaced use the same break rules, so change all three together.
        try {
            // 设置绘制颜色
            graphics.setColor(color);
            // 计算实际可绘制宽度（右边界 - 起始X）
            lineWidth = lineWidth - startX;

            // 循环处理文本
            while (true) {
                // 定位换行符
                int newlinePos = text.indexOf("$", 0);
                String currentLine;

                // 提取当前行文本
                if (newlinePos == -1) {
                    // 无换行符：整行文本
                    currentLine = text;
                } else {
                    // 有换行符：截取到换行符部分
                    currentLine = text.substring(0, newlinePos);
                    // 更新剩余未处理文本
                    text = text.substring(newlinePos + 1, text.length());
                }

                // 当前行宽度处理循环
                while (true) {
                    int currentX = startX; // 每行起始X坐标

                    // 无需换行的情况
                    if (font.stringWidth(currentLine) <= lineWidth) {
                        graphics.drawString(currentLine, currentX, startY, anchor);
                        startY += fontHeight; // 换行增加字高
                        currentLine = null; // 释放当前行
                        // 没有更多换行符时结束
                        if (newlinePos < 0) {
                            return;
                        }
                        break; // 处理下一段文本
                    }

                    // 需要字符级换行
                    int textLength = currentLine.length();
                    // The break falls before the first character whose prefix width reaches the
                    // limit. Example with 12 px characters and a width of 100: the 9-character
                    // prefix is 108, so 8 characters (96 px) are drawn and the rest starts again
                    // at the 9th.
                    for (int charIdx = 1; charIdx <= textLength; charIdx++) {
                        // 找到超出宽度的字符位置
                        if (font.substringWidth(currentLine, 0, charIdx) >= lineWidth) {
                            // 截取前 n-1 个字符（不含超出部分）
                            String subText = currentLine.substring(0, charIdx - 1);
                            // 绘制当前部分
                            graphics.drawString(subText, currentX, startY, anchor);
                            // 更新行位置
                            startY += fontHeight;

                            // 更新剩余文本
                            currentLine = currentLine.substring(charIdx - 1, textLength);
                            break; // 跳出字符遍历循环
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支持换行符$的文本绘制，行距为字高减4
     *
     * @param color      文字颜色
     * @param text       要绘制的文本内容
     * @param startX     文本起始X坐标
     * @param startY     文本起始Y坐标
     * @param lineWidth  行右边界X坐标（超过会自动换行）
     * @param anchor 文本对齐方式（如TOP|LEFT）
     */
    public static final void drawWrappedTextSpaced(int color, String text, int startX, int startY, int lineWidth,
                                                   int anchor) {
        try {
            // 设置绘制颜色
            graphics.setColor(color);
            // 计算实际可绘制宽度（右边界 - 起始X）
            lineWidth = lineWidth - startX;

            // 循环处理文本
            while (true) {
                // 定位换行符
                int newlinePos = text.indexOf("$", 0);
                String currentLine;

                // 提取当前行文本
                if (newlinePos == -1) {
                    // 无换行符：整行文本
                    currentLine = text;
                } else {
                    // 有换行符：截取到换行符部分
                    currentLine = text.substring(0, newlinePos);
                    // 更新剩余未处理文本
                    text = text.substring(newlinePos + 1, text.length());
                }

                // 当前行宽度处理循环
                while (true) {
                    int currentX = startX; // 每行起始X坐标

                    // 无需换行的情况
                    if (font.stringWidth(currentLine) <= lineWidth) {
                        graphics.drawString(currentLine, currentX, startY, anchor);
                        // Lines here sit 4 px closer than fontHeight. Everything else matches
                        // drawWrappedText.
                        startY = startY + (fontHeight - 4);
                        currentLine = null; // 释放当前行
                        // 没有更多换行符时结束
                        if (newlinePos < 0) {
                            return;
                        }
                        break; // 处理下一段文本
                    }

                    // 需要字符级换行
                    int textLength = currentLine.length();
                    for (int charIdx = 1; charIdx <= textLength; charIdx++) {
                        // 找到超出宽度的字符位置
                        if (font.substringWidth(currentLine, 0, charIdx) >= lineWidth) {
                            // 截取前 n-1 个字符（不含超出部分）
                            String subText = currentLine.substring(0, charIdx - 1);
                            // 绘制当前部分
                            graphics.drawString(subText, currentX, startY, anchor);
                            // 更新行位置
                            startY = startY + (fontHeight - 4);

                            // 更新剩余文本
                            currentLine = currentLine.substring(charIdx - 1, textLength);
                            break; // 跳出字符遍历循环
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算指定文本所需折行数（考虑换行符和字符级换行）
     *
     * @param text   原始文本内容（可能包含$换行符）
     * @param startX 文本起始X坐标
     * @param endX   文本结束X坐标
     * @return 总折行数
     */
    public static final int countWrappedLines(String text, int startX, int endX) {
        // Returns the number of lines drawWrappedText would draw for the same text and width,
        // using the same break rules. On an exception, the count reached so far is returned.
        int totalLines = 0; // 折行计数器

        try {
            // 计算可用宽度
            int availableWidth = endX - startX;

            while (true) {
                // 定位换行符
                int newlinePos = text.indexOf("$", 0);
                String currentLine;

                // 分割有效文本段
                if (newlinePos == -1) {
                    // 无换行符：处理整段文本
                    currentLine = text;
                } else {
                    // 分割出当前行和剩余文本
                    currentLine = text.substring(0, newlinePos);
                    text = text.substring(newlinePos + 1, text.length());
                }

                // 计算当前行折行（内层循环）
                while (true) {
                    // 无需字符级换行
                    if (font.stringWidth(currentLine) <= availableWidth) {
                        totalLines++; // 当前行算作1行
                        currentLine = null; // 释放内存
                        // 没有更多换行符时结束
                        if (newlinePos < 0) {
                            return totalLines;
                        }
                        break; // 处理下一段文本
                    }

                    // 需要字符级换行
                    int textLength = currentLine.length();
                    for (int charIdx = 1; charIdx <= textLength; charIdx++) {
                        // 确定换行位置
                        if (font.substringWidth(currentLine, 0, charIdx) >= availableWidth) {
                            // 计数器递增
                            totalLines++;

                            // 更新剩余文本
                            currentLine = currentLine.substring(charIdx - 1, textLength);
                            break; // 跳出字符遍历
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return totalLines;
    }

    public void saveDataMode() {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);
        try {
            // 保存数据标志位
            dataFlag = 1;
            // Saving always stores 1. dataFlag reads back as 0 only when no record exists.
            dataOut.writeInt(dataFlag);

            byte[] data = bytesOut.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("DataMode", true);

            // Each store holds one record. The first record added to a new store gets ID 1, so
            // later saves overwrite record 1 in place, and the loaders read record 1.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            dataOut.close();
            bytesOut.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadDataMode() {
        ByteArrayInputStream bytesIn = null;
        DataInputStream dataIn = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("DataMode", true);
            // On any failure the current dataFlag is kept.
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                bytesIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(bytesIn);

                // 读取数据标志位
                dataFlag = dataIn.readInt();

                dataIn.close();
                bytesIn.close();
            } else {
                dataFlag = 0;
            }
            rs.closeRecordStore();

        } catch (Exception ex) {
        }
    }

    /**
     * 保存声音设置
     */
    public void saveSoundMode() {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);
        try {
            dataOut.writeInt(soundMode);

            byte[] data = bytesOut.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("SoundMode", true);

            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            dataOut.close();
            bytesOut.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 加载声音设置
     */
    public void loadSoundMode() {
        ByteArrayInputStream bytesIn = null;
        DataInputStream dataIn = null;
        RecordStore rs = null;
        try {
            // Exceptions are swallowed, so a missing or unreadable record leaves soundMode
            // unchanged.
            rs = RecordStore.openRecordStore("SoundMode", true);
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                bytesIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(bytesIn);
                instance.soundMode = dataIn.readInt();
                dataIn.close();
                bytesIn.close();
            } else {
                instance.soundMode = 0; // 默认开启声音
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
    }


    /**
     * 保存英雄信息
     */
    public void saveHeroInfo() {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);
        try {
            // Saving hero info also stores dataFlag 1 in DataMode, even if the hero write below
            // then fails.
            saveDataMode();

            // 保存英雄属性数据
            for (int i = 0; i < Game.instance.player.values.length; i++) {
                // One int is written per element of values. loadHeroInfo reads back exactly
                // values.length ints, so both sides must agree on that length.
                dataOut.writeInt(Game.instance.player.values[i]);
            }

            byte[] data = bytesOut.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("HeroInfoData", true);

            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            dataOut.close();
            bytesOut.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 加载英雄信息
     */
    public void loadHeroInfo() {
        ByteArrayInputStream bytesIn = null;
        DataInputStream dataIn = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("HeroInfoData", true);
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                bytesIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(bytesIn);
                // 读取英雄属性数据
                for (int ii = 0; ii < Game.instance.player.values.length; ii++) {
                    // If the record holds fewer ints, readInt throws part way. The slots already
                    // read keep their new values and refresh() is not called.
                    Game.instance.player.values[ii] = dataIn.readInt();
                }
                Game.instance.player.refresh();
                dataIn.close();
                bytesIn.close();
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    // 地图信息
    public void saveMapInfo() {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);

        try {
            // Record layout: UTF map name, entryPoint, entryDirection, entryType, mapFlag, player
            // x, player y. loadMapInfo reads fields in exactly this order.
            dataOut.writeUTF(Game.instance.mapName); // 当前地图名称
            dataOut.writeInt(Game.instance.entryPoint); // 进入位置
            dataOut.writeInt(Game.instance.entryDirection); // 进入方向
            dataOut.writeInt(Game.instance.entryType); // 进入类型
            dataOut.writeBoolean(Game.instance.mapFlag);
            dataOut.writeInt(Game.instance.getPlayerX());
            dataOut.writeInt(Game.instance.getPlayerY());

            byte[] data = bytesOut.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("MapInfoData", true);

            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            dataOut.close();
            bytesOut.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadMapInfo() {
        ByteArrayInputStream bytesIn = null;
        DataInputStream dataIn = null;
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore("MapInfoData", true);

            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                bytesIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(bytesIn);

                Game.instance.mapName = dataIn.readUTF(); // 当前地图名称
                Game.instance.entryPoint = dataIn.readInt(); // 进入位置
                Game.instance.entryDirection = dataIn.readInt(); // 进入方向
                Game.instance.entryType = dataIn.readInt(); // 进入类型
                Game.instance.mapFlag = dataIn.readBoolean();

                int px = dataIn.readInt();
                int py = dataIn.readInt();

                Game.instance.loadMap(Game.instance.mapName,
                        Game.instance.entryPoint,
                        Game.instance.entryDirection,
                        Game.instance.entryType);
                // Runs after loadMap. Only the position is stored, so direction, action, frame and
                // state come from the player as it stands after loadMap.
                Game.instance.placePlayer(px, py, // 放置玩家位置
                        Game.instance.player.direction,
                        Game.instance.player.action,
                        Game.instance.player.frame,
                        Game.instance.player.state);
                dataIn.close();
                bytesIn.close();
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * 保存物品使用信息
     */
    public void saveItemUsedInfo() {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);
        try {
            // 遍历物品使用信息
            for (int k = 0; k < Game.instance.itemManager.equipSlots.length; k++) {
                // 判断物品是否存在
                if (Game.instance.itemManager.equipSlots[k] == null) {
                    // Each slot is stored as an int flag of 0 or 1. A 1 is followed by kind, id,
                    // count, star and attributeCount level ints, and two booleans close the
                    // record. The loader reads the same order, so equipSlots.length and
                    // attributeCount must match between save and load.
                    dataOut.writeInt(0); // 物品不存在
                } else { // 物品存在：开始保存物品信息
                    int kind = Game.instance.itemManager.equipSlots[k].kind; // 获取物品种类
                    int id = Game.instance.itemManager.equipSlots[k].id; // 获取物品ID
                    int count = Game.instance.itemManager.equipSlots[k].count;
                    int star = Game.instance.itemManager.equipSlots[k].star; // 获取物品星级
                    dataOut.writeInt(1); // 写入物品存在标志
                    dataOut.writeInt(kind);
                    dataOut.writeInt(id);
                    dataOut.writeInt(count);
                    dataOut.writeInt(star);
                    // 遍历物品属性数量
                    for (int k1 = 0; k1 < Game.instance.itemManager.attributeCount; k1++) {
                        dataOut.writeInt(Game.instance.itemManager.equipSlots[k].levels[k1]);
                    }
                }
            }

            dataOut.writeBoolean(Game.instance.itemManager.usedFlag);
            dataOut.writeBoolean(Game.instance.itemManager.usedMark);
            byte[] data = bytesOut.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("ItemUsedInfoData", true);

            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            dataOut.close();
            bytesOut.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 加载物品使用信息
     */
    public void loadItemUsedInfo() {
        ByteArrayInputStream bytesIn = null;
        DataInputStream dataIn = null;
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore("ItemUsedInfoData", true);

            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                bytesIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(bytesIn);

                // Any flag other than 1 leaves the slot as it was. Only slots stored as 1 are
                // replaced by createItem.
                int flag;
                // 遍历物品信息
                for (int j1 = 0; j1 < Game.instance.itemManager.equipSlots.length; j1++) {
                    // 循环读取物品信息
                    flag = dataIn.readInt();
                    // 判断物品是否存在
                    if (flag == 1) { // 物品存在：开始加载物品信息
                        int kind = dataIn.readInt();
                        int id = dataIn.readInt();
                        int count = dataIn.readInt();
                        int star = dataIn.readInt();
                        int[] lv = new int[Game.instance.itemManager.attributeCount];
                        for (int k = 0; k < Game.instance.itemManager.attributeCount; k++) {
                            lv[k] = dataIn.readInt();
                        }
                        Game.instance.itemManager.equipSlots[j1] = Game.instance.itemManager.createItem(kind, id, count, star, lv);
                    }
                }

                // These booleans follow all the slots, so a failure while reading slots leaves
                // usedFlag and usedMark unchanged.
                Game.instance.itemManager.usedFlag = dataIn.readBoolean();
                Game.instance.itemManager.usedMark = dataIn.readBoolean();

                dataIn.close();
                bytesIn.close();
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("==============laod LoadItemUsedInfoData save.dat eorr===========");
        }
    }

    /**
     * 保存物品栏信息
     */
    public void saveItemBoxInfo() {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);
        try {
            // Same per-slot layout as saveItemUsedInfo, over boxSize slots and with no trailing
            // booleans.
            // 遍历物品栏信息
            for (int j1 = 0; j1 < Game.instance.itemManager.boxSize; j1++) {
                if (Game.instance.itemManager.bagItems[j1] == null) { // 物品栏该格为空

                    dataOut.writeInt(0); // 不存在该物品栏物品

                } else { // 开始保存物品栏数据
                    int kind = Game.instance.itemManager.bagItems[j1].kind; // 获取物品种类
                    int id = Game.instance.itemManager.bagItems[j1].id; // 获取物品ID
                    int count = Game.instance.itemManager.bagItems[j1].count; // 获取物品数量
                    int star = Game.instance.itemManager.bagItems[j1].star; // 获取物品星级
                    dataOut.writeInt(1); // 物品存在
                    dataOut.writeInt(kind);
                    dataOut.writeInt(id);
                    dataOut.writeInt(count);
                    dataOut.writeInt(star);
                    for (int k1 = 0; k1 < Game.instance.itemManager.attributeCount; k1++) {
                        dataOut.writeInt(Game.instance.itemManager.bagItems[j1].levels[k1]);
                    }
                }
            }

            byte[] data = bytesOut.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("ItemBoxInfoData", true);

            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            dataOut.close();
            bytesOut.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 加载物品栏信息
     */
    public void loadItemBoxInfo() {
        ByteArrayInputStream bytesIn = null;
        DataInputStream dataIn = null;
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore("ItemBoxInfoData", true);

            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                bytesIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(bytesIn);

                // A flag other than 1 leaves that box slot untouched.
                int flag;
                // 遍历物品信息
                for (int j1 = 0; j1 < Game.instance.itemManager.boxSize; j1++) {
                    // 循环读取物品信息
                    flag = dataIn.readInt();

                    // 判断物品是否存在
                    if (flag == 1) { // 物品栏存在物品：开始加载数据
                        // 加载物品的各个属性信息
                        int kind = dataIn.readInt();
                        int id = dataIn.readInt();
                        int count = dataIn.readInt();
                        int star = dataIn.readInt();
                        int[] lv = new int[Game.instance.itemManager.attributeCount];
                        for (int k = 0; k < Game.instance.itemManager.attributeCount; k++) {
                            lv[k] = dataIn.readInt();
                        }
                        Game.instance.itemManager.bagItems[j1] = Game.instance.itemManager.createItem(kind, id, count, star, lv);
                    }
                }
                dataIn.close();
                bytesIn.close();
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("==============laod LoadItemBoxInfoData save.dat eorr===========");
        }
    }

    /**
     * 保存记录信息
     */
    public void saveOverNoteInfo() {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);
        try {
            // 保存Settings.noteValues数组值
            for (int i = 0; i < Settings.noteValues.length; i++) {
                dataOut.writeInt(Settings.noteValues[i]);
            }
            // 保存Game.instance.overNotes.flags数组值
            for (int i = 0; i < Game.instance.overNotes.count; i++) {
                // Flags are stored as single bytes, so only the low 8 bits survive. readByte
                // returns them sign-extended.
                dataOut.writeByte(Game.instance.overNotes.flags[i]);
            }
            byte[] data = bytesOut.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("OverNoteInfoData", true);

            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            dataOut.close();
            bytesOut.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 加载记录信息
     */
    public void loadOverNoteInfo() {

        ByteArrayInputStream bytesIn = null;
        DataInputStream dataIn = null;
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore("OverNoteInfoData", true);

            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                bytesIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(bytesIn);
                // 读取Settings.noteValues数组值
                for (int i = 0; i < Settings.noteValues.length; i++) {
                    Settings.noteValues[i] = dataIn.readInt();
                }
                // 读取Game.instance.overNotes.flags数组值
                for (int i = 0; i < Game.instance.overNotes.count; i++) {
                    Game.instance.overNotes.flags[i] = dataIn.readByte();
                }
                dataIn.close();
                bytesIn.close();
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 删除游戏记录（模式、英雄、地图、声音）
     */
    public void deleteAllRecords() {
        try {
            // Deletes in this order and stops at the first failure, such as a store that does not
            // exist, leaving the later stores in place. The item and over-note stores are not
            // deleted here.
            RecordStore.deleteRecordStore("DataMode");
            RecordStore.deleteRecordStore("HeroInfoData");
            RecordStore.deleteRecordStore("MapInfoData");
            RecordStore.deleteRecordStore("SoundMode");
        } catch (RecordStoreException ex) {
        }
    }

    // ---------------------------- 幕布动画 ----------------------------

    /**
     * 启动对称幕布动画
     */
    public void startAnimation() {
        // A running animation is not restarted. offset and holdCount are set by the step methods on
        // phase 0.
        if (!animating) {
            animating = true;
            phase = 0;
        }
    }

    /**
     * 对称开启动画实现
     */
    boolean slideInStep(int acceleration, int holdFrames) {
        // Phase 0 falls through into phase 1, so the first call already moves. Each step adds
        // speed to offset and then adds acceleration to speed, until offset is clamped at half
        // the screen width. After that, holdFrames more calls hold it before the method returns
        // true. Example with acceleration 4 on a 240 px screen: offsets run 4, 12, 24, 40, 60, 84,
        // 112, then 144, which is clamped to 120 on the 8th call.
        switch (phase) {
            case 0:
                // 初始化对称开幕
                offset = 0;
                holdCount = 0;
                speed = acceleration; // 初始速度
                phase = 1;

            case 1:
                // 对称开幕加速
                offset += speed;
                if (offset >= screenWidth / 2) {
                    offset = screenWidth / 2;
                    phase = 2;
                } else {
                    speed += acceleration;
                }
                break;

            case 2:
                // 开幕持续时间
                holdCount++;
                if (holdCount >= holdFrames) {
                    phase = 0;
                    animating = false;
                    return true; // 动画完成
                }
                break;
        }
        return false;
    }

    /**
     * 对称关闭动画实现
     */
    boolean slideOutStep(int acceleration, int holdFrames) {
        // This mirrors slideInStep. It starts at half the width and holds for holdFrames calls,
        // counting the first call. It then shrinks, with speed growing by acceleration each step.
        // Completion does not reset phase or animating.
        switch (phase) {
            case 0:
                // 初始化对称闭幕
                offset = screenWidth / 2;
                holdCount = 0;
                speed = -acceleration; // 初始速度
                phase = 1;

            case 1:
                // 静止等待时间
                holdCount++;
                if (holdCount >= holdFrames) {
                    phase = 2;
                }
                break;

            case 2:
                // 对称闭幕加速
                offset += speed;
                // offset may end below 0. fillRect draws nothing for a width of zero or less.
                if (offset <= 0) {
                    return true; // 动画完成
                }
                speed -= acceleration;
                break;
        }
        return false;
    }

    /**
     * 绘制左右对称的百叶窗式幕布
     */
    public void drawCurtain(Graphics g) {
        // Strip i sits at x = stripSlots[i] × 12, so neighbouring strips fill at different rates.
        // stripSlots holds each of 0..9 once, which covers the whole half.
        int[] stripSlots = {0, 3, 6, 1, 4, 7, 2, 5, 8, 9};

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);

        for (int i = 0; i < 10; i++) {
            int stripX = stripSlots[i] * 12; // 条带位置
            // There are ten 12 px strips per half (10 × 12 = 120, half of 240). Strip i is offset
            // / (i + 1) wide, capped at 12, so later strips fill more slowly, and all are full
            // once offset reaches 120. Example with offset 60: strips 0 to 4 are 12 wide, strip 5
            // is 10 and strip 9 is 6.
            int stripWidth = (offset / (i + 1)); // 条带宽度
            if (stripWidth >= 12) {
                stripWidth = 12;
            }

            g.fillRect(stripX, 0, stripWidth, screenHeight);
            // The same strip mirrored from the right edge.
            g.fillRect((screenWidth - stripX - stripWidth), 0, stripWidth, screenHeight);
        }
    }


    // ---------------------------- 下雪模块 ----------------------------
    // 清除雪花图片资源

    void clearSnowImages() {
        // Only the images are released. The flakes keep their positions.
        for (int i = 0; i < snowImages.length; i++) {
            snowImages[i] = null;
        }
    }

    // 初始化雪花系统
    void initSnow(int x, int y, int width, int height, int maxDx, int dy) {
        // Must run before drawSnow, which dereferences every cell of snowflakes. The 6 × 6 grid
        // holds 36 flakes.
        snowX = x;
        snowY = y;
        snowWidth = width;
        snowHeight = height;

        // 初始化雪花对象
        for (int i = 0; i < gridRows; i++) {
            for (int j = 0; j < gridCols; j++) {
                // 计算雪花初始位置（网格分布）
                int startX = snowX + (j * (snowWidth / gridCols)) + GameUtil.randomUpTo((snowWidth / gridCols));
                // Rows are spaced by snowHeight / (gridRows + 1), 45 px for 320, while the random
                // bound uses snowHeight / gridRows, 53 px.
                int startY = snowY + (i * (snowHeight / (gridRows + 1))) + GameUtil.randomUpTo((snowHeight / gridRows));

                // 随机选择雪花图片
                int imgIndex = Math.min(GameUtil.randomUpTo(3) + 1, 3);

                // 随机横向速度
                int dx = (maxDx < 0) ? -(GameUtil.randomUpTo(-maxDx) + 1) : GameUtil.randomUpTo(maxDx) + 1;
                // The sign of dx follows maxDx. All flakes fall at the same dy.
                // 创建雪花对象
                snowflakes[i][j] = createSnowflake(startX, startY, imgIndex, dx, dy);
            }
        }

        // 加载雪花图片
        for (int i = 0; i < snowImages.length; i++) {
            // Images load after the flakes. drawSnow skips any flake whose image is still null,
            // and null slots are refilled on the next initSnow.
            if (snowImages[i] == null) {
                snowImages[i] = GameUtil.loadImage("snow" + i);
            }
        }
    }

    // 创建雪花对象
    SnowFlake createSnowflake(int x, int y, int imageIndex, int dx, int dy) {
        SnowFlake flake = new SnowFlake();
        flake.x = x;
        flake.y = y;
        flake.dx = dx;
        flake.dy = dy;
        flake.imageIndex = imageIndex;
        return flake;
    }

    // 更新雪花位置
    void moveSnowflake(SnowFlake flake) {
        // 更新位置
        flake.x += flake.dx; // 横向
        flake.y += flake.dy; // 纵向

        // 边界检测
        if (flake.x < snowX) flake.x = snowX + snowWidth;
        // A flake past the right edge wraps to snowX, and one past the bottom wraps back to snowY.
        if (flake.x > snowX + snowWidth) flake.x = snowX;
        if (flake.y > snowY + snowHeight) flake.y = snowY;
    }

    // 绘制下雪
    void drawSnow() {
        // 主菜单处于状态 7 或 8 时不绘制
        byte state = instance.mainMenuScreen.screenState;
        // In the connect and exit dialogs the flakes are neither moved nor drawn.
        if (state == instance.mainMenuScreen.stateConnect) {
            return;
        }
        if (state == instance.mainMenuScreen.stateExit) {
            return;
        }
        for (int row = 0; row < gridRows; row++) {
            for (int col = 0; col < gridCols; col++) {
                // Each call moves every flake one step, so the fall speed is tied to the frame
                // rate.
                moveSnowflake(snowflakes[row][col]);
                // 绘制雪花图片
                if (snowImages[snowflakes[row][col].imageIndex] != null) {
                    graphics.drawImage(snowImages[snowflakes[row][col].imageIndex],
                            snowflakes[row][col].x, snowflakes[row][col].y, 2 | 1);
                }
            }
        }
    }

    /**
     * 绘制带圆角的矩形框 支持多层圆角叠加和行高亮效果
     *
     * @param g         图形上下文
     * @param x         矩形起始X坐标
     * @param y         矩形起始Y坐标
     * @param width     矩形宽度
     * @param height    矩形高度
     * @param rowIndex  高亮行索引 (0-based)
     * @param totalRows 总行数
     */
    public static void drawRoundedBox(Graphics g, int x, int y, int width, int height, int rowIndex, int totalRows) {
        // 参数安全检查
        if (rowIndex < 0) rowIndex = 0;
        if (totalRows <= 0) totalRows = 1;

        // 绘制第一层圆角矩形（边框）
        g.setColor(0x000000);
        g.drawRoundRect(x, y, width, height, 5, 5);

        // 绘制第二层圆角矩形（内框）
        g.setColor(0xA4BDBC);
        g.fillRoundRect(x + 1, y + 1, width - 1, height - 1, 5, 5);

        // 绘制第三层圆角矩形（主体）
        g.setColor(0x051915);
        g.fillRoundRect(x + 2, y + 2, width - 4, height - 4, 5, 5);

        // 计算行尺寸
        int rowWidth = width;
        // Row height is height / totalRows, rounded down: height 100 with 4 rows gives 25, and row
        // 2 starts at y + 50. rowIndex is clamped only at 0, so an index of totalRows or more is
        // drawn below the box.
        int rowHeight = height / totalRows;
        int rowX = x;
        int rowY = y + rowIndex * rowHeight;

        // 绘制高亮行
        g.setColor(0x515D5E);
        g.fillRoundRect(rowX, rowY, rowWidth, rowHeight, 5, 5);

        // 绘制行边框装饰
        g.setColor(0xFFFFFF);
        g.drawRoundRect(rowX + 1, rowY + 1, rowWidth - 3, rowHeight - 3, 5, 5);

        g.setColor(0xAAAAAA);
        g.drawRoundRect(rowX + 2, rowY + 2, rowWidth - 5, rowHeight - 5, 5, 5);
    }
}
