/*
 * Runs the game as a MIDlet. It holds shared state that other classes reach through static fields,
 * drives a frame loop on its own thread, and offers fixed-point math, key, property and music
 * helpers. On its first call, startApp loads atlases, fonts, settings and texts, reads the screen
 * size, shows the canvas, picks the first scene and starts the thread that executes run. Each pass
 * of run turns elapsed milliseconds into 12-bit fixed-point seconds and, by canvas.state and the
 * pause flags, advances Font.advanceTime, screenManager or gameScene, then draws and flushes.
 * loadSharedData builds the random table, arc-cosine table, best results and race manager, and
 * depends on the screen size that startApp reads.
 */
package Raldeno;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Almost all state is static, so other classes use it without a reference. The one instance is the
 * MIDlet itself, kept in instance, and only running, paused, firstStart and lastFrameTime belong
 * to it.
 */
public class Application extends MIDlet implements Runnable {
    /**
     * Filled by loadSharedData with 256 fixed entries and null before that, so nextRandom throws
     * NullPointerException if it is called first.
     */
    private static int[] rngTable;
    /**
     * Index of the entry last returned, kept in 0..255 by the modulo in both nextRandom overloads,
     * which share it.
     */
    private static int rngIndex;
    /**
     * Holds 1025 entries read from /ArcCos1025.bnr by loadSharedData, indexed by the clamped
     * argument plus 512. A read failure is swallowed, so the table can stay null or hold zeros for
     * entries that were never read.
     */
    private static int[] arcCosTable;
    /**
     * The single music player. playMusic releases the previous one before creating a new one, so
     * at most one is held at a time.
     */
    private static Player midiPlayer;
    public static String smallGreyFontPath = "/font_small_grey.fte";
    /**
     * Indexed by whole degrees, with 4096 standing for 1.0, the same scale that sqrt and arcCos
     * use.
     */
    public static long[] sineTable;
    public static int headerTextX;
    public static String smallRedFontPath = "/font_small_red.fte";
    public static long[] cosineTable;
    /**
     * playMusic creates a player only while this is true. It defaults to false and this class
     * never sets it.
     */
    public static boolean soundEnabled;
    public static String menuFontPath = "/font_small_grey.fte";
    /**
     * Empty from the static block until loadSharedData reads MIDlet-Version, which falls back to
     * 1.0.0 when the property is missing.
     */
    public static String version;
    public static boolean initialized;
    /**
     * Null until loadSharedData creates it. startGame, onRoundEnd and startNewGame dereference it,
     * so loadSharedData must have run before any of them.
     */
    public static RaceManager raceManager;
    /**
     * Zero until startApp reads the canvas size on its first call. loadSharedData divides by
     * screenHeight, so it needs the real value.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static Font smallGreyFont;
    public static Font smallRedFont;
    public static int cellWidth;
    public static Font menuFont;
    public static int cellHeight;
    /**
     * Text table loaded by startApp. startGame and the default player name look up strings in it
     * by key.
     */
    public static Font gameTexts;
    public static int softKeyMargin;
    /**
     * Cleared when the run loop exits. After that, stopRunning, and vibrate while vibration is on,
     * throw NullPointerException.
     */
    public static Application instance;
    /**
     * Null until startGame builds it for the selected track. run touches it only while
     * canvas.state is not 3.
     */
    public static Font gameScene;
    public static Font menuScene;
    /**
     * Created at class load, before the constructor runs, so it already exists for the key helpers
     * and for startApp.
     */
    public static EventQueue canvas;
    /**
     * The run loop calls its runScene while gameScene reports paused, and setScene swaps the
     * active screen.
     */
    public static Vehicle screenManager;
    /**
     * Created by loadSharedData, which runs Font.resetChampionship and then loads the stored
     * results into it.
     */
    public static Font bestResults;
    public static boolean multilanguage;
    public static int leftSoftKey;
    public static int rightSoftKey;

    /**
     * Makes the setup in startApp run only once. Later calls, such as a resume after pauseApp,
     * only clear paused.
     */
    private boolean firstStart = true;
    /**
     * Volatile because stopRunning can write it from another thread while the loop thread reads it
     * on every pass.
     */
    private volatile boolean running = false;

    /**
     * Clock time of the previous pass. It is reset on every skipped pass, so a pause does not turn
     * into one large time step on resume.
     */
    private long lastFrameTime;

    /**
     * Set by pauseApp and cleared by startApp. Both run on a thread other than the loop thread
     * that startApp creates, hence volatile.
     */
    public volatile boolean paused = false;

    static {
        Application.headerTextX = 3;
        Application.cellWidth = 24;
        Application.cellHeight = 40;
        Application.softKeyMargin = 2;
        // Sine and cosine tables per degree, 12-bit fixed point
        Application.sineTable = new long[] { 0L, 71L, 143L, 214L, 286L, 357L, 428L, 499L, 570L, 641L, 711L, 782L, 852L, 921L, 991L, 1060L, 1129L, 1198L, 1266L, 1333L, 1401L, 1468L, 1534L, 1600L, 1666L, 1731L, 1796L, 1859L, 1923L, 1986L, 2048L, 2110L, 2170L, 2231L, 2290L, 2349L, 2408L, 2465L, 2522L, 2578L, 2633L, 2687L, 2741L, 2793L, 2845L, 2896L, 2946L, 2996L, 3044L, 3091L, 3138L, 3183L, 3228L, 3271L, 3314L, 3355L, 3396L, 3435L, 3474L, 3511L, 3547L, 3582L, 3616L, 3650L, 3681L, 3712L, 3742L, 3770L, 3798L, 3824L, 3849L, 3873L, 3895L, 3917L, 3937L, 3956L, 3974L, 3991L, 4006L, 4021L, 4034L, 4046L, 4056L, 4065L, 4074L, 4080L, 4086L, 4090L, 4093L, 4095L, 4096L, 4095L, 4094L, 4090L, 4086L, 4080L, 4074L, 4065L, 4056L, 4046L, 4034L, 4021L, 4007L, 3991L, 3974L, 3956L, 3937L, 3917L, 3896L, 3873L, 3849L, 3824L, 3798L, 3770L, 3742L, 3712L, 3682L, 3650L, 3617L, 3583L, 3547L, 3511L, 3474L, 3435L, 3396L, 3355L, 3314L, 3271L, 3228L, 3183L, 3138L, 3091L, 3044L, 2996L, 2947L, 2897L, 2846L, 2794L, 2741L, 2687L, 2633L, 2578L, 2522L, 2465L, 2408L, 2350L, 2291L, 2231L, 2171L, 2110L, 2048L, 1986L, 1923L, 1860L, 1796L, 1731L, 1666L, 1601L, 1535L, 1468L, 1401L, 1334L, 1266L, 1198L, 1129L, 1060L, 991L, 922L, 852L, 782L, 712L, 641L, 570L, 500L, 429L, 357L, 286L, 215L, 143L, 72L, 0L, -70L, -142L, -213L, -284L, -356L, -427L, -498L, -569L, -639L, -710L, -780L, -850L, -920L, -990L, -1059L, -1128L, -1196L, -1264L, -1332L, -1400L, -1466L, -1533L, -1599L, -1665L, -1730L, -1794L, -1858L, -1922L, -1984L, -2047L, -2108L, -2169L, -2229L, -2289L, -2348L, -2406L, -2464L, -2520L, -2576L, -2632L, -2686L, -2739L, -2792L, -2844L, -2895L, -2945L, -2994L, -3043L, -3090L, -3136L, -3182L, -3226L, -3270L, -3312L, -3354L, -3394L, -3434L, -3472L, -3510L, -3546L, -3581L, -3615L, -3648L, -3680L, -3711L, -3741L, -3769L, -3797L, -3823L, -3848L, -3872L, -3894L, -3916L, -3936L, -3955L, -3973L, -3990L, -4005L, -4020L, -4033L, -4044L, -4055L, -4064L, -4073L, -4079L, -4085L, -4089L, -4092L, -4094L, -4095L, -4094L, -4093L, -4089L, -4085L, -4079L, -4073L, -4065L, -4055L, -4045L, -4033L, -4020L, -4006L, -3990L, -3973L, -3956L, -3936L, -3916L, -3895L, -3872L, -3848L, -3823L, -3797L, -3770L, -3741L, -3711L, -3681L, -3649L, -3616L, -3582L, -3547L, -3510L, -3473L, -3435L, -3395L, -3355L, -3313L, -3271L, -3227L, -3183L, -3137L, -3091L, -3043L, -2995L, -2946L, -2896L, -2845L, -2793L, -2740L, -2687L, -2632L, -2577L, -2521L, -2465L, -2407L, -2349L, -2290L, -2230L, -2170L, -2109L, -2048L, -1985L, -1923L, -1859L, -1795L, -1731L, -1666L, -1600L, -1534L, -1468L, -1401L, -1333L, -1265L, -1197L, -1129L, -1060L, -991L, -921L, -851L, -781L, -711L, -640L, -570L, -499L, -428L, -357L, -285L, -214L, -143L, -71L };
        // Indexed by whole degrees like sineTable. Entry 0 is 4096, that is 1.0.
        Application.cosineTable = new long[] { 4096L, 4095L, 4094L, 4090L, 4086L, 4080L, 4074L, 4065L, 4056L, 4046L, 4034L, 4021L, 4006L, 3991L, 3974L, 3956L, 3937L, 3917L, 3896L, 3873L, 3849L, 3824L, 3798L, 3770L, 3742L, 3712L, 3681L, 3650L, 3617L, 3582L, 3547L, 3511L, 3474L, 3435L, 3396L, 3355L, 3314L, 3271L, 3228L, 3183L, 3138L, 3091L, 3044L, 2996L, 2946L, 2896L, 2845L, 2794L, 2741L, 2687L, 2633L, 2578L, 2522L, 2465L, 2408L, 2349L, 2291L, 2231L, 2171L, 2110L, 2048L, 1986L, 1923L, 1860L, 1796L, 1731L, 1666L, 1601L, 1535L, 1468L, 1401L, 1334L, 1266L, 1198L, 1129L, 1060L, 991L, 922L, 852L, 782L, 711L, 641L, 570L, 499L, 428L, 357L, 286L, 215L, 143L, 72L, 0L, -70L, -142L, -213L, -285L, -356L, -427L, -498L, -569L, -640L, -710L, -780L, -850L, -920L, -990L, -1059L, -1128L, -1196L, -1265L, -1332L, -1400L, -1467L, -1533L, -1599L, -1665L, -1730L, -1794L, -1858L, -1922L, -1985L, -2047L, -2108L, -2169L, -2230L, -2289L, -2348L, -2406L, -2464L, -2521L, -2576L, -2632L, -2686L, -2740L, -2792L, -2844L, -2895L, -2945L, -2994L, -3043L, -3090L, -3137L, -3182L, -3227L, -3270L, -3313L, -3354L, -3395L, -3434L, -3472L, -3510L, -3546L, -3581L, -3615L, -3648L, -3680L, -3711L, -3741L, -3769L, -3797L, -3823L, -3848L, -3872L, -3894L, -3916L, -3936L, -3955L, -3973L, -3990L, -4005L, -4020L, -4033L, -4045L, -4055L, -4064L, -4073L, -4079L, -4085L, -4089L, -4092L, -4094L, -4095L, -4094L, -4093L, -4089L, -4085L, -4079L, -4073L, -4065L, -4055L, -4045L, -4033L, -4020L, -4006L, -3990L, -3973L, -3956L, -3936L, -3916L, -3895L, -3872L, -3848L, -3823L, -3797L, -3770L, -3741L, -3711L, -3681L, -3649L, -3616L, -3582L, -3546L, -3510L, -3473L, -3434L, -3395L, -3355L, -3313L, -3270L, -3227L, -3182L, -3137L, -3091L, -3043L, -2995L, -2946L, -2896L, -2845L, -2793L, -2740L, -2687L, -2632L, -2577L, -2521L, -2464L, -2407L, -2349L, -2290L, -2230L, -2170L, -2109L, -2047L, -1985L, -1922L, -1859L, -1795L, -1731L, -1665L, -1600L, -1534L, -1467L, -1400L, -1333L, -1265L, -1197L, -1129L, -1060L, -990L, -921L, -851L, -781L, -711L, -640L, -570L, -499L, -428L, -357L, -285L, -214L, -143L, -71L, 0L, 71L, 142L, 214L, 285L, 356L, 428L, 499L, 569L, 640L, 711L, 781L, 851L, 921L, 990L, 1060L, 1128L, 1197L, 1265L, 1333L, 1400L, 1467L, 1534L, 1600L, 1665L, 1730L, 1795L, 1859L, 1922L, 1985L, 2047L, 2109L, 2170L, 2230L, 2290L, 2349L, 2407L, 2465L, 2521L, 2577L, 2632L, 2687L, 2740L, 2793L, 2845L, 2896L, 2946L, 2995L, 3043L, 3091L, 3137L, 3183L, 3227L, 3271L, 3313L, 3355L, 3395L, 3435L, 3473L, 3511L, 3547L, 3582L, 3616L, 3649L, 3681L, 3712L, 3742L, 3770L, 3797L, 3824L, 3849L, 3873L, 3895L, 3917L, 3937L, 3956L, 3974L, 3991L, 4006L, 4021L, 4034L, 4045L, 4056L, 4065L, 4073L, 4080L, 4086L, 4090L, 4093L, 4095L };
        long[] sineLookup = { 0L, 71L, 142L, 214L, 285L, 356L, 428L, 499L, 570L, 640L, 711L, 781L, 851L, 921L, 990L, 1060L, 1128L, 1197L, 1265L, 1333L, 1400L, 1467L, 1534L, 1600L, 1665L, 1730L, 1795L, 1859L, 1922L, 1985L, 2047L, 2109L, 2170L, 2230L, 2290L, 2349L, 2407L, 2464L, 2521L, 2577L, 2632L, 2687L, 2740L, 2793L, 2845L, 2896L, 2946L, 2995L, 3043L, 3091L, 3137L, 3183L, 3227L, 3271L, 3313L, 3355L, 3395L, 3435L, 3473L, 3510L, 3547L, 3582L, 3616L, 3649L, 3681L, 3712L, 3741L, 3770L, 3797L, 3823L, 3848L, 3872L, 3895L, 3916L, 3937L, 3956L, 3974L, 3990L, 4006L, 4020L, 4033L, 4045L, 4056L, 4065L, 4073L, 4080L, 4086L, 4090L, 4093L, 4095L, 4096L, 4095L, 4093L, 4090L, 4086L, 4080L, 4073L, 4065L, 4056L, 4045L, 4033L, 4020L, 4006L, 3991L, 3974L, 3956L, 3937L, 3917L, 3895L, 3872L, 3849L, 3824L, 3797L, 3770L, 3741L, 3712L, 3681L, 3649L, 3616L, 3582L, 3547L, 3511L, 3473L, 3435L, 3395L, 3355L, 3313L, 3271L, 3227L, 3183L, 3137L, 3091L, 3044L, 2995L, 2946L, 2896L, 2845L, 2793L, 2740L, 2687L, 2633L, 2577L, 2521L, 2465L, 2407L, 2349L, 2290L, 2231L, 2170L, 2109L, 2048L, 1986L, 1923L, 1859L, 1795L, 1731L, 1666L, 1600L, 1534L, 1468L, 1401L, 1333L, 1266L, 1197L, 1129L, 1060L, 991L, 921L, 851L, 781L, 711L, 641L, 570L, 499L, 428L, 357L, 286L, 214L, 143L, 71L, 0L, -71L, -142L, -213L, -285L, -356L, -427L, -498L, -569L, -640L, -710L, -781L, -851L, -921L, -990L, -1059L, -1128L, -1197L, -1265L, -1333L, -1400L, -1467L, -1533L, -1600L, -1665L, -1730L, -1795L, -1859L, -1922L, -1985L, -2047L, -2109L, -2170L, -2230L, -2290L, -2348L, -2407L, -2464L, -2521L, -2577L, -2632L, -2686L, -2740L, -2793L, -2844L, -2895L, -2946L, -2995L, -3043L, -3090L, -3137L, -3182L, -3227L, -3270L, -3313L, -3354L, -3395L, -3434L, -3473L, -3510L, -3546L, -3582L, -3616L, -3649L, -3681L, -3712L, -3741L, -3770L, -3797L, -3823L, -3848L, -3872L, -3895L, -3916L, -3937L, -3956L, -3974L, -3990L, -4006L, -4020L, -4033L, -4045L, -4056L, -4065L, -4073L, -4080L, -4085L, -4090L, -4093L, -4095L, -4096L, -4095L, -4093L, -4090L, -4086L, -4080L, -4073L, -4065L, -4056L, -4045L, -4033L, -4020L, -4006L, -3991L, -3974L, -3956L, -3937L, -3917L, -3895L, -3872L, -3849L, -3824L, -3797L, -3770L, -3742L, -3712L, -3681L, -3649L, -3616L, -3582L, -3547L, -3511L, -3473L, -3435L, -3396L, -3355L, -3314L, -3271L, -3228L, -3183L, -3138L, -3091L, -3044L, -2996L, -2946L, -2896L, -2845L, -2793L, -2741L, -2687L, -2633L, -2578L, -2522L, -2465L, -2408L, -2349L, -2291L, -2231L, -2171L, -2110L, -2048L, -1986L, -1923L, -1860L, -1796L, -1731L, -1666L, -1601L, -1535L, -1468L, -1401L, -1334L, -1266L, -1198L, -1129L, -1060L, -991L, -922L, -852L, -782L, -711L, -641L, -570L, -499L, -428L, -357L, -286L, -215L, -143L, -72L };
        long[] cosineLookup = { 4096L, 4095L, 4093L, 4090L, 4086L, 4080L, 4073L, 4065L, 4056L, 4045L, 4033L, 4020L, 4006L, 3991L, 3974L, 3956L, 3937L, 3917L, 3895L, 3872L, 3848L, 3823L, 3797L, 3770L, 3741L, 3712L, 3681L, 3649L, 3616L, 3582L, 3547L, 3510L, 3473L, 3435L, 3395L, 3355L, 3313L, 3271L, 3227L, 3183L, 3137L, 3091L, 3043L, 2995L, 2946L, 2896L, 2845L, 2793L, 2740L, 2687L, 2632L, 2577L, 2521L, 2465L, 2407L, 2349L, 2290L, 2230L, 2170L, 2109L, 2048L, 1985L, 1923L, 1859L, 1795L, 1731L, 1666L, 1600L, 1534L, 1468L, 1401L, 1333L, 1265L, 1197L, 1129L, 1060L, 991L, 921L, 851L, 781L, 711L, 640L, 570L, 499L, 428L, 357L, 285L, 214L, 143L, 71L, 0L, -71L, -142L, -214L, -285L, -356L, -427L, -498L, -569L, -640L, -711L, -781L, -851L, -921L, -990L, -1059L, -1128L, -1197L, -1265L, -1333L, -1400L, -1467L, -1534L, -1600L, -1665L, -1730L, -1795L, -1859L, -1922L, -1985L, -2047L, -2109L, -2170L, -2230L, -2290L, -2349L, -2407L, -2464L, -2521L, -2577L, -2632L, -2687L, -2740L, -2793L, -2845L, -2896L, -2946L, -2995L, -3043L, -3091L, -3137L, -3183L, -3227L, -3271L, -3313L, -3355L, -3395L, -3435L, -3473L, -3510L, -3547L, -3582L, -3616L, -3649L, -3681L, -3712L, -3741L, -3770L, -3797L, -3823L, -3848L, -3872L, -3895L, -3916L, -3937L, -3956L, -3974L, -3990L, -4006L, -4020L, -4033L, -4045L, -4056L, -4065L, -4073L, -4080L, -4085L, -4090L, -4093L, -4095L, -4096L, -4095L, -4093L, -4090L, -4086L, -4080L, -4073L, -4065L, -4056L, -4045L, -4033L, -4020L, -4006L, -3991L, -3974L, -3956L, -3937L, -3917L, -3895L, -3872L, -3849L, -3824L, -3797L, -3770L, -3742L, -3712L, -3681L, -3649L, -3616L, -3582L, -3547L, -3511L, -3473L, -3435L, -3395L, -3355L, -3314L, -3271L, -3227L, -3183L, -3138L, -3091L, -3044L, -2995L, -2946L, -2896L, -2845L, -2793L, -2741L, -2687L, -2633L, -2578L, -2522L, -2465L, -2407L, -2349L, -2290L, -2231L, -2170L, -2110L, -2048L, -1986L, -1923L, -1860L, -1796L, -1731L, -1666L, -1600L, -1534L, -1468L, -1401L, -1334L, -1266L, -1198L, -1129L, -1060L, -991L, -921L, -852L, -782L, -711L, -641L, -570L, -499L, -428L, -357L, -286L, -214L, -143L, -72L, 0L, 70L, 142L, 213L, 285L, 356L, 427L, 498L, 569L, 640L, 710L, 780L, 851L, 920L, 990L, 1059L, 1128L, 1196L, 1265L, 1332L, 1400L, 1467L, 1533L, 1599L, 1665L, 1730L, 1795L, 1858L, 1922L, 1985L, 2047L, 2109L, 2170L, 2230L, 2289L, 2348L, 2407L, 2464L, 2521L, 2577L, 2632L, 2686L, 2740L, 2792L, 2844L, 2895L, 2945L, 2995L, 3043L, 3090L, 3137L, 3182L, 3227L, 3270L, 3313L, 3354L, 3395L, 3434L, 3473L, 3510L, 3546L, 3582L, 3616L, 3649L, 3681L, 3711L, 3741L, 3770L, 3797L, 3823L, 3848L, 3872L, 3895L, 3916L, 3937L, 3956L, 3974L, 3990L, 4006L, 4020L, 4033L, 4045L, 4056L, 4065L, 4073L, 4080L, 4085L, 4090L, 4093L, 4095L };
        version = "";
        // Set at class load. loadSharedData clears it while it rebuilds shared data and sets it
        // again when done.
        Application.initialized = true;
        canvas = new EventQueue();
        // Both flags are false. The screen manager gets its canvas only when startApp calls
        // setCanvas.
        screenManager = new Vehicle(false, false);
        leftSoftKey = 0;
        rightSoftKey = 0;
    }

    /**
     * Each direction helper tests one GameCanvas bit of the canvas key states, so several can be
     * true in the same frame, such as up and right together for a diagonal.
     */
    public static boolean isRightPressed() {
        return (Application.canvas.getKeyStates() & GameCanvas.RIGHT_PRESSED) != 0x0;
    }

    public static boolean isDownPressed() {
        return (Application.canvas.getKeyStates() & GameCanvas.DOWN_PRESSED) != 0x0;
    }

    public static boolean isLeftPressed() {
        return (Application.canvas.getKeyStates() & GameCanvas.LEFT_PRESSED) != 0x0;
    }

    public static boolean isUpPressed() {
        return (Application.canvas.getKeyStates() & GameCanvas.UP_PRESSED) != 0x0;
    }

    /**
     * Falls back to the default when the property is missing or reading it threw. An empty value
     * is returned as it is.
     */
    public final String getPropertyOrDefault(final String key, final String defaultValue) {
        final String prop = this.readAppProperty(key);
        if (prop == null) {
            return defaultValue;
        }
        return prop;
    }

    /**
     * Settings are saved first, then best results, but the results only once loadSharedData has
     * created bestResults. The run loop calls this with true when it stops.
     */
    public void destroyApp(final boolean unconditional) {
        MainScreen.saveSettings();
        if (Application.bestResults != null) {
            Application.bestResults.saveBestResults();
        }
    }

    /**
     * Integer.parseInt is not guarded here, so a value that is present but not numeric throws
     * NumberFormatException instead of giving the default.
     */
    public final int getIntProperty(final String key, final int defaultValue) {
        final String prop = this.readAppProperty(key);
        if (prop != null) {
            return Integer.parseInt(prop);
        }
        return defaultValue;
    }

    /**
     * Only the exact, case-sensitive text true gives true. Any other value that is present, such
     * as TRUE or yes, gives false rather than the default.
     */
    public final boolean getBooleanProperty(final String key, final boolean defaultValue) {
        final String prop = this.readAppProperty(key);
        if (prop != null) {
            return prop.compareTo("true") == 0;
        }
        return defaultValue;
    }

    // Square root in 12-bit fixed point, by Newton iteration
    public static long sqrt(final long value) {
        // Input and output are both 12-bit fixed point, so the result is the square root of value
        // times 4096. A value of 1 or less, negatives included, gives 0. Twenty passes run for
        // every input, with no early exit.
        if (value <= 1L) {
            return 0L;
        }
        long result;
        // Above 16384 (4.0) the divisor is scaled down instead of multiplying value by 4096.
        // Example: value 65536 (16.0) starts at 32768 and goes to 20480, 16793, 16588, then moves
        // toward 16384, which is 4.0.
        if (value > 16384L) {
            result = value / 2L;
            for (int i = 0; i < 20; ++i) {
                result = (result + value / (result / 4096L)) / 2L;
            }
        }
        else {
            // For 2..16384 the exact form 4096 * value / result is used. Example: value 16384
            // (4.0) starts at 8192 and stays there, since (8192 + 4096 * 16384 / 8192) / 2 = 8192,
            // which is 2.0.
            result = value / 2L;
            for (int i = 0; i < 20; ++i) {
                result = (result + 4096L * value / result) / 2L;
            }
        }
        return result;
    }

    // Arc cosine of a 12-bit fixed point value; the table's radians are converted to degrees (12868 = pi * 4096)
    public static long arcCos(final long value) {
        int v;
        // Dividing by 8 maps -4096..4096 (-1.0..1.0) onto -512..512. An index out of range prints
        // one error line and is clamped to the nearest end, after which the loop test fails. For
        // example, 5000 gives 625, prints once and becomes 512. Integer division truncates toward
        // zero, so -7..7 all land on index 0.
        for (v = (int)(value / 8L); v < -512 || v > 512; v = ((v >= -512) ? ((v > 512) ? 512 : v) : -512)) {
            System.out.println("ERROR: ArcCos argument error...");
        }
        // Multiplication binds tighter than the shift, so 180 * entry is shifted left by 12 before
        // the division, giving degrees in 12-bit fixed point. This throws NullPointerException
        // while arcCosTable is still null.
        return (180L * Application.arcCosTable[v + 512] << 12) / 12868L;
    }

    /**
     * Integer.MIN_VALUE has no positive counterpart and is returned unchanged, still negative. The
     * long overload behaves the same way for Long.MIN_VALUE.
     */
    public static int abs(final int value) {
        if (value >= 0) {
            return value;
        }
        return -value;
    }

    public static long abs(final long value) {
        if (value >= 0L) {
            return value;
        }
        return -value;
    }

    /**
     * Any exception from getAppProperty becomes null, which the property getters treat as a
     * missing key.
     */
    private String readAppProperty(final String key) {
        try {
            return this.getAppProperty(key);
        }
        catch (Exception e) {
            return null;
        }
    }

    public static void releaseMusic() {
        // Stops and closes the player, then drops it, so later pause and resume calls do nothing.
        // Exceptions are swallowed, and if stop throws, close and the reset to null are skipped.
        try {
            if (Application.midiPlayer != null) {
                Application.midiPlayer.stop();
                Application.midiPlayer.close();
                Application.midiPlayer = null;
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Reads a fixed 256-entry table built by loadSharedData, so the sequence repeats every 256
     * calls and is the same after every init. Calling this before that table exists throws. The
     * index advances before the read, so entry 0 is first returned on the 256th call. All entries
     * are positive, so a positive range gives 0..range-1, and a range of 0 throws
     * ArithmeticException.
     */
    public static int nextRandom(final int range) {
        Application.rngIndex = (Application.rngIndex + 1) % 256;
        return Application.rngTable[Application.rngIndex] % range;
    }

    /**
     * Returns the raw table entry. It shares rngIndex with the ranged overload, so mixed calls
     * walk one common sequence.
     */
    public static int nextRandom() {
        Application.rngIndex = (Application.rngIndex + 1) % 256;
        return Application.rngTable[Application.rngIndex];
    }

    public static Font getGameScene() {
        return Application.gameScene;
    }

    public static Vehicle getScreenManager() {
        return Application.screenManager;
    }

    public static Application getInstance() {
        return Application.instance;
    }

    /**
     * stop keeps the player and its position, so resumeMusic can start it again. Both calls do
     * nothing when no player exists.
     */
    public static void pauseMusic() {
        try {
            if (Application.midiPlayer != null) {
                Application.midiPlayer.stop();
            }
        }
        catch (Exception ex) {}
    }

    public static void resumeMusic() {
        try {
            if (Application.midiPlayer != null) {
                Application.midiPlayer.start();
            }
        }
        catch (Exception ex) {}
    }

    public static void playMusic(final String musicPath) {
        // The previous player is released even when sound is off, so this call also silences music
        // that was already playing.
        releaseMusic();
        if (Application.soundEnabled) {
            try {
                // Any failure, such as a missing resource, is swallowed and no music plays. The
                // resource is opened through instance, so instance must still be set.
                Application.midiPlayer = Manager.createPlayer(ImageLoader.openResource(Application.instance.getClass(), musicPath), "audio/midi");
                // Under the MMAPI contract, a loop count of -1 makes the player repeat without
                // end.
                Application.midiPlayer.setLoopCount(-1);
                Application.midiPlayer.start();
            }
            catch (Exception ex) {}
        }
    }

    public void run() {
        try {
            while (this.running) {
                // Elapsed time is measured before the pause checks, and each skipped pass resets
                // lastFrameTime so that only running time counts.
                final long now = System.currentTimeMillis();
                final long deltaMs = now - this.lastFrameTime;
                this.lastFrameTime = now;
                // While paused, nothing is updated or drawn on that pass.
                if (this.paused) {
                    this.lastFrameTime = System.currentTimeMillis();
                    continue;
                }
                // State 3 drives Font.advanceTime and never touches gameScene, which stays null
                // until startGame. startGame changes the state only after gameScene is built.
                if (Application.canvas.state != 3) {
                    if (this.paused || !Application.canvas.isShown()) {
                        this.lastFrameTime = System.currentTimeMillis();
                        continue;
                    }
                    // When gameScene reports paused, screenManager runs its scene with the elapsed
                    // time, and the frame is always redrawn.
                    if (Application.gameScene.isPaused()) {
                        this.lastFrameTime = System.currentTimeMillis();
                        // Time is passed as 12-bit fixed-point seconds. For example, 50 ms gives
                        // 4096 * 50 / 1000 = 204, about 0.05.
                        Application.screenManager.runScene(4096L * deltaMs / 1000L);
                        Application.canvas.drawFrame();
                        Application.canvas.flushGraphics();
                        continue;
                    }
                    // The result of updateGame decides the frame. When it returns false, nothing
                    // is drawn or flushed on that pass.
                    if (Application.gameScene.updateGame(4096L * deltaMs / 1000L)) {
                        Application.canvas.drawFrame();
                        Application.canvas.flushGraphics();
                    }
                }
                else {
                    // The same fixed-point step goes to Font.advanceTime, and this branch always
                    // draws.
                    Font.advanceTime(4096L * deltaMs / 1000L);
                    Application.canvas.drawFrame();
                    Application.canvas.flushGraphics();
                }
            }
            // Reached only when running turns false. destroyApp saves before notifyDestroyed tells
            // the platform the MIDlet is done. An exception in the loop jumps past these three
            // calls, so nothing is saved on that path.
            Application.instance.destroyApp(true);
            Application.instance.notifyDestroyed();
            Application.instance = null;
        }
        catch (Exception ex) {}
    }

    /**
     * Does nothing while MainScreen.vibrationEnabled is false. Otherwise ms goes straight to
     * Display.vibrate.
     */
    public static void vibrate(final int ms) {
        if (MainScreen.vibrationEnabled) {
            Display.getDisplay(Application.instance).vibrate(ms);
        }
    }

    public void startApp() {
        if (this.firstStart) {
            // Everything in this block runs on the first call only. The platform calls startApp
            // again on each resume.
            Font.loadTextureAtlas("/logo.txt", "/logo.png");
            Font.loadTextureAtlas("/font.txt", "/font.png");
            Font.loadTextureAtlas("/menu.txt", "/menu.png");
            Font.loadTextureAtlas("/trasa.txt", "/trasa.png");
            Application.smallGreyFont = Font.loadFont(Application.smallGreyFontPath);
            Application.smallRedFont = Font.loadFont(Application.smallRedFontPath);
            Application.menuFont = Font.loadFont(Application.menuFontPath);
            // Same soft key codes that loadSharedData sets; the static block starts them at 0.
            Application.leftSoftKey = -6;
            Application.rightSoftKey = -7;
            MainScreen.loadSettings();
            MainScreen.applyLanguage();
            if (MainScreen.language == -1) {
                MainScreen.language = 1;
            }
            MainScreen.language = 0;
            // MainScreen.language is 0 here whatever loadSettings stored, so the texts load with
            // index 0.
            Application.gameTexts = Font.loadTexts("/gameTexts.EEE", MainScreen.language);
            Resources.load();
            Application.menuScene = new Font(false, false, false, false, false, false, false, false, false);
            Application.screenManager.setCanvas(Application.canvas);
            // Screen size is read here. loadSharedData derives camera values from screenHeight,
            // so this must have run first.
            Application.screenWidth = Application.canvas.getWidth();
            Application.screenHeight = Application.canvas.getHeight();
            Display.getDisplay(this).setCurrent(Application.canvas);
            // Only a missing name gets the default, which needs gameTexts to have been loaded
            // above.
            if (NameEntryScreen.playerName == null) {
                NameEntryScreen.playerName = Application.gameTexts.lookupString("EDIT_PLAYERS_DEFAULT_PLAYER");
            }
            this.firstStart = false;
            Application.canvas.state = 3;
            Application.screenManager.setScene(null);
            // With more than one language, the player picks a language first. Otherwise the sound
            // prompt comes straight away.
            if (Application.gameTexts.getLanguageCount() > 1) {
                Application.screenManager.setScene(new LanguageMenu());
            }
            else {
                showSoundPrompt();
            }
            // Both are set before the thread starts. Without running, the loop would exit at its
            // first check, and a stale lastFrameTime would give a huge first time step.
            this.lastFrameTime = System.currentTimeMillis();
            this.running = true;
            new Thread(this).start();
        }
        // Runs on every call, so a resume after pauseApp lets the loop update and draw again.
        // Neither this method nor pauseApp touches the music player.
        this.paused = false;
    }

    /**
     * Sets instance, which static helpers such as vibrate, playMusic and stopRunning reach
     * through.
     */
    public Application() {
        this.running = false;
        Application.instance = this;
    }

    public void pauseApp() {
        // Only the flag changes. The loop stops updating and drawing until startApp clears it.
        this.paused = true;
    }

    public final void startGame() {
        // The loading message is shown before the scene is cleared and the race is built.
        Application.canvas.showMessage(null, 0, Application.gameTexts.lookupString("ID_GAME_LOADING"));
        Application.screenManager.setScene(null);
        // Built from the track and type chosen in TrackSelectScreen.
        Application.gameScene = new Font(TrackSelectScreen.selectedTrack, TrackSelectScreen.selectedType);
        Application.gameScene.restartLevel();
        // the race view fills the screen; the menus raise it by 156
        Application.raceManager.screenOffset = 0;
        // The state changes last, so the loop calls gameScene only after it exists and has been
        // restarted.
        Application.canvas.state = 4;
    }

    public static void showSoundPrompt() {
        Application.screenManager.setScene(new SplashScreen());
    }

    public static void showLoadingScreen() {
        Application.screenManager.setScene(new LoadingScreen());
    }

    /**
     * Resets the track to /trck1.tk and then counts the round. Under 30 rounds TrackSelectScreen
     * comes next, and the 30th round ends the series.
     */
    public static void onRoundEnd() {
        // Same reset as startNewGame and loadSharedData: the first track, the menu offset of 156,
        // and riders set up with 0.
        Application.raceManager.loadLevel("/trck1.tk", 0);
        Application.raceManager.screenOffset = 156;
        Application.raceManager.initRiders(0);
        Application.screenManager.setCanvas(Application.canvas);
        // State 3 moves the loop back to the Font.advanceTime branch, away from gameScene.
        Application.canvas.state = 3;
        playMusic("/skiJump.mid");
        // Pre-increment: a count of 28 becomes 29 and goes on to track selection, while 29 becomes
        // 30 and ends the series.
        if (++Font.roundCount < 30) {
            Application.screenManager.setScene(new TrackSelectScreen());
        }
        else {
            // Taken before the game state is cleared and deleted. Place 0 opens
            // Navigator.defaultScreen, and any other place n opens 101 + n; for example, place 2
            // gives 103.
            final int playerPlace = Font.findPlayerPlace();
            Font.clearGameState();
            Font.deleteGameState();
            switch (playerPlace) {
                case 0: {
                    Navigator.showScreen(new MainMenu(), Navigator.defaultScreen, 1);
                    break;
                }
                case 1: {
                    Navigator.showScreen(new MainMenu(), 102, 1);
                    break;
                }
                case 2: {
                    Navigator.showScreen(new MainMenu(), 103, 1);
                    break;
                }
                default: {
                    Navigator.showScreen(new MainMenu(), 101 + playerPlace, 1);
                    break;
                }
            }
            Font.clearGameState();
        }
    }

    public static void startNewGame() {
        Application.raceManager.loadLevel("/trck1.tk", 0);
        Application.raceManager.screenOffset = 156;
        Application.raceManager.initRiders(0);
        MainMenu.menuState = 2;
        Application.screenManager.setCanvas(Application.canvas);
        // MainMenu is held in a PauseMenu variable, so it is a subtype of PauseMenu. onShow is
        // called directly, right after setScene.
        PauseMenu menu = new MainMenu();
        Application.screenManager.setScene(menu);
        menu.onShow();
        Application.canvas.state = 3;
        playMusic("/skiJump.mid");
    }

    public static void stopRunning() {
        // The loop sees the flag at its next check, then saves and exits on its own thread. This
        // throws NullPointerException if instance is already null.
        Application.instance.running = false;
    }

    public final void loadSharedData() {
        Application.initialized = false;
        // State 3 keeps the loop away from gameScene while the shared data is rebuilt.
        Application.canvas.state = 3;
        Application.rngTable = new int[256];
        Application.rngTable[0] = 1622650073;
        Application.rngTable[1] = 282475249;
        Application.rngTable[2] = 16807;
        Application.rngTable[3] = 470211272;
        Application.rngTable[4] = 1144108930;
        Application.rngTable[5] = 984943658;
        Application.rngTable[6] = 1458777923;
        Application.rngTable[7] = 1457850878;
        Application.rngTable[8] = 101027544;
        Application.rngTable[9] = 1115438165;
        Application.rngTable[10] = 823564440;
        Application.rngTable[11] = 2007237709;
        Application.rngTable[12] = 114807987;
        Application.rngTable[13] = 74243042;
        Application.rngTable[14] = 1784484492;
        Application.rngTable[15] = 16531729;
        Application.rngTable[16] = 1441282327;
        Application.rngTable[17] = 1137522503;
        Application.rngTable[18] = 896544303;
        Application.rngTable[19] = 143542612;
        Application.rngTable[20] = 823378840;
        Application.rngTable[21] = 1998097157;
        Application.rngTable[22] = 1264817709;
        Application.rngTable[23] = 1474833169;
        Application.rngTable[24] = 197493099;
        Application.rngTable[25] = 1131570933;
        Application.rngTable[26] = 1817129560;
        Application.rngTable[27] = 1505795335;
        Application.rngTable[28] = 893351816;
        Application.rngTable[29] = 1404280278;
        Application.rngTable[30] = 563613512;
        Application.rngTable[31] = 1636807826;
        Application.rngTable[32] = 1954899097;
        Application.rngTable[33] = 704877633;
        Application.rngTable[34] = 1580723810;
        Application.rngTable[35] = 101929267;
        Application.rngTable[36] = 2128236579;
        Application.rngTable[37] = 1624379149;
        Application.rngTable[38] = 1358580979;
        Application.rngTable[39] = 2110010672;
        Application.rngTable[40] = 530511967;
        Application.rngTable[41] = 784558821;
        Application.rngTable[42] = 1399125485;
        Application.rngTable[43] = 1617819336;
        Application.rngTable[44] = 1551901393;
        Application.rngTable[45] = 1899894091;
        Application.rngTable[46] = 1356425228;
        Application.rngTable[47] = 156091745;
        Application.rngTable[48] = 1646035001;
        Application.rngTable[49] = 937186357;
        Application.rngTable[50] = 585640194;
        Application.rngTable[51] = 590357944;
        Application.rngTable[52] = 510616708;
        Application.rngTable[53] = 1025921153;
        Application.rngTable[54] = 1044788124;
        Application.rngTable[55] = 357571490;
        Application.rngTable[56] = 771515668;
        Application.rngTable[57] = 130060903;
        Application.rngTable[58] = 1952509530;
        Application.rngTable[59] = 1927702196;
        Application.rngTable[60] = 1108728549;
        Application.rngTable[61] = 1083454666;
        Application.rngTable[62] = 1942727722;
        Application.rngTable[63] = 1060806853;
        Application.rngTable[64] = 2118797801;
        Application.rngTable[65] = 685118024;
        Application.rngTable[66] = 2035308228;
        Application.rngTable[67] = 194847408;
        Application.rngTable[68] = 571540977;
        Application.rngTable[69] = 824938981;
        Application.rngTable[70] = 1075260298;
        Application.rngTable[71] = 158374933;
        Application.rngTable[72] = 1137623865;
        Application.rngTable[73] = 1962408013;
        Application.rngTable[74] = 595028635;
        Application.rngTable[75] = 107554536;
        Application.rngTable[76] = 2020739063;
        Application.rngTable[77] = 997389814;
        Application.rngTable[78] = 1777724115;
        Application.rngTable[79] = 1654001669;
        Application.rngTable[80] = 1635339425;
        Application.rngTable[81] = 1478446501;
        Application.rngTable[82] = 34075629;
        Application.rngTable[83] = 269220094;
        Application.rngTable[84] = 1581030105;
        Application.rngTable[85] = 1351934195;
        Application.rngTable[86] = 1864546517;
        Application.rngTable[87] = 1908194298;
        Application.rngTable[88] = 2146319451;
        Application.rngTable[89] = 1557810404;
        Application.rngTable[90] = 753799505;
        Application.rngTable[91] = 657821123;
        Application.rngTable[92] = 500782188;
        Application.rngTable[93] = 1816731566;
        Application.rngTable[94] = 1269406752;
        Application.rngTable[95] = 1102246882;
        Application.rngTable[96] = 578354438;
        Application.rngTable[97] = 1807130337;
        Application.rngTable[98] = 884936716;
        Application.rngTable[99] = 1004844897;
        Application.rngTable[100] = 1153851501;
        Application.rngTable[101] = 892053144;
        Application.rngTable[102] = 330111137;
        Application.rngTable[103] = 382955828;
        Application.rngTable[104] = 616783871;
        Application.rngTable[105] = 70982397;
        Application.rngTable[106] = 1723153177;
        Application.rngTable[107] = 1227619358;
        Application.rngTable[108] = 2051621609;
        Application.rngTable[109] = 1070477904;
        Application.rngTable[110] = 1147722294;
        Application.rngTable[111] = 1912844175;
        Application.rngTable[112] = 1190959745;
        Application.rngTable[113] = 1606946231;
        Application.rngTable[114] = 343098142;
        Application.rngTable[115] = 1808266298;
        Application.rngTable[116] = 1341853635;
        Application.rngTable[117] = 280090412;
        Application.rngTable[118] = 1534827968;
        Application.rngTable[119] = 456880399;
        Application.rngTable[120] = 6441594;
        Application.rngTable[121] = 589673557;
        Application.rngTable[122] = 195400260;
        Application.rngTable[123] = 1524325968;
        Application.rngTable[124] = 57716395;
        Application.rngTable[125] = 889688008;
        Application.rngTable[126] = 388471006;
        Application.rngTable[127] = 515204530;
        Application.rngTable[128] = 2014119113;
        Application.rngTable[129] = 1400285365;
        Application.rngTable[130] = 1904797942;
        Application.rngTable[131] = 681910962;
        Application.rngTable[132] = 828530767;
        Application.rngTable[133] = 1463179852;
        Application.rngTable[134] = 322842082;
        Application.rngTable[135] = 316824712;
        Application.rngTable[136] = 1073185695;
        Application.rngTable[137] = 832633821;
        Application.rngTable[138] = 1267248590;
        Application.rngTable[139] = 1815859901;
        Application.rngTable[140] = 1260973671;
        Application.rngTable[141] = 318153057;
        Application.rngTable[142] = 1194314738;
        Application.rngTable[143] = 2051724831;
        Application.rngTable[144] = 304555640;
        Application.rngTable[145] = 877819790;
        Application.rngTable[146] = 2111631616;
        Application.rngTable[147] = 1049077006;
        Application.rngTable[148] = 541437335;
        Application.rngTable[149] = 1213110679;
        Application.rngTable[150] = 270649095;
        Application.rngTable[151] = 2063936098;
        Application.rngTable[152] = 996497972;
        Application.rngTable[153] = 1351345223;
        Application.rngTable[154] = 685583454;
        Application.rngTable[155] = 428975319;
        Application.rngTable[156] = 1334948905;
        Application.rngTable[157] = 1398556760;
        Application.rngTable[158] = 272112289;
        Application.rngTable[159] = 1023129506;
        Application.rngTable[160] = 532236123;
        Application.rngTable[161] = 1724586126;
        Application.rngTable[162] = 60935238;
        Application.rngTable[163] = 436476770;
        Application.rngTable[164] = 836045813;
        Application.rngTable[165] = 304987844;
        Application.rngTable[166] = 915896220;
        Application.rngTable[167] = 1936329094;
        Application.rngTable[168] = 281725226;
        Application.rngTable[169] = 881140534;
        Application.rngTable[170] = 2034712366;
        Application.rngTable[171] = 348318738;
        Application.rngTable[172] = 197941363;
        Application.rngTable[173] = 1901915394;
        Application.rngTable[174] = 543436550;
        Application.rngTable[175] = 784559590;
        Application.rngTable[176] = 152607844;
        Application.rngTable[177] = 977764947;
        Application.rngTable[178] = 1681808623;
        Application.rngTable[179] = 290145159;
        Application.rngTable[180] = 1737195272;
        Application.rngTable[181] = 971307217;
        Application.rngTable[182] = 750597385;
        Application.rngTable[183] = 462242385;
        Application.rngTable[184] = 1399399247;
        Application.rngTable[185] = 2000755539;
        Application.rngTable[186] = 537140623;
        Application.rngTable[187] = 1951894885;
        Application.rngTable[188] = 1459413496;
        Application.rngTable[189] = 1086531968;
        Application.rngTable[190] = 1012028144;
        Application.rngTable[191] = 1848682420;
        Application.rngTable[192] = 1623161625;
        Application.rngTable[193] = 1755699915;
        Application.rngTable[194] = 1289335735;
        Application.rngTable[195] = 1358796011;
        Application.rngTable[196] = 2043046042;
        Application.rngTable[197] = 992663534;
        Application.rngTable[198] = 1479575244;
        Application.rngTable[199] = 1771024152;
        Application.rngTable[200] = 943454679;
        Application.rngTable[201] = 2049590396;
        Application.rngTable[202] = 2119878818;
        Application.rngTable[203] = 1507977295;
        Application.rngTable[204] = 1154112991;
        Application.rngTable[205] = 621301815;
        Application.rngTable[206] = 1828087692;
        Application.rngTable[207] = 889119397;
        Application.rngTable[208] = 222122669;
        Application.rngTable[209] = 1104740033;
        Application.rngTable[210] = 944975825;
        Application.rngTable[211] = 1882410547;
        Application.rngTable[212] = 1238489553;
        Application.rngTable[213] = 1536830211;
        Application.rngTable[214] = 1866729662;
        Application.rngTable[215] = 1567121210;
        Application.rngTable[216] = 1592822761;
        Application.rngTable[217] = 1517273377;
        Application.rngTable[218] = 1719533808;
        Application.rngTable[219] = 1127401868;
        Application.rngTable[220] = 1902737335;
        Application.rngTable[221] = 41000625;
        Application.rngTable[222] = 1532062767;
        Application.rngTable[223] = 140002776;
        Application.rngTable[224] = 994977995;
        Application.rngTable[225] = 1464689331;
        Application.rngTable[226] = 1433829874;
        Application.rngTable[227] = 1049997439;
        Application.rngTable[228] = 1859468872;
        Application.rngTable[229] = 1968456301;
        Application.rngTable[230] = 428540556;
        Application.rngTable[231] = 298918984;
        Application.rngTable[232] = 1168120094;
        Application.rngTable[233] = 1911300560;
        Application.rngTable[234] = 462851407;
        Application.rngTable[235] = 2124639789;
        Application.rngTable[236] = 967113755;
        Application.rngTable[237] = 1105222769;
        Application.rngTable[238] = 678030193;
        Application.rngTable[239] = 957828015;
        Application.rngTable[240] = 1004016855;
        Application.rngTable[241] = 944303455;
        Application.rngTable[242] = 1893015680;
        Application.rngTable[243] = 454233502;
        Application.rngTable[244] = 784170963;
        Application.rngTable[245] = 1732267506;
        Application.rngTable[246] = 1353963249;
        Application.rngTable[247] = 329863108;
        Application.rngTable[248] = 2145586676;
        Application.rngTable[249] = 1887638;
        Application.rngTable[250] = 1277844;
        Application.rngTable[251] = 1323602331;
        Application.rngTable[252] = 685428651;
        Application.rngTable[253] = 1561939997;
        Application.rngTable[254] = 1660760808;
        Application.rngTable[255] = 1461495731;
        Application.rngIndex = 0;
        Application.version = this.getPropertyOrDefault("MIDlet-Version", "1.0.0");
        // Enabled unless the property is present and is not exactly true.
        Application.multilanguage = this.getBooleanProperty("EnableMultilanguage", true);
        Application.leftSoftKey = -6;
        Application.rightSoftKey = -7;
        this.getBooleanProperty("NetScores", false);
        // bestResults exists from here on, which is what lets destroyApp save best results.
        Application.bestResults = new Font(false, false, false, false);
        Font.resetChampionship();
        Application.bestResults.loadBestResults();
        try {
            // The resource is read as 1025 big-endian ints through DataInputStream.readInt. Any
            // failure is swallowed, so later arcCos calls either throw or read zero entries, which
            // give 0.
            final DataInputStream dis = new DataInputStream(ImageLoader.openResource(Application.instance.getClass(), "/ArcCos1025.bnr"));
            Application.arcCosTable = new int[1025];
            for (int i = 0; i < 1025; ++i) {
                Application.arcCosTable[i] = dis.readInt();
            }
        }
        catch (Exception ex) {}
        Font.setFrameCounts(4, 2);
        Application.raceManager = new RaceManager();
        // Horizon rows scale with screen height against a base of 320. Height 320 gives 80 and 82.
        // Height 100 gives 25 and 25, so the end is raised to 26 to stay strictly greater than the
        // start.
        int camHorizon = 80 * Application.screenHeight / 320;
        int camHorizonEnd = 82 * Application.screenHeight / 320;
        if (camHorizonEnd <= camHorizon) {
            camHorizonEnd = camHorizon + 1;
        }
        // Example: height 320 gives 120. A screenHeight of 0, as before startApp has read it,
        // throws ArithmeticException here.
        int camDepth = 38400 / Application.screenHeight;
        // Horizontal scale in 12-bit fixed point against a base width of 240. Width 240 gives 4096
        // (1.0), and width 176 gives 176 * 4096 / 240 = 3003.
        Application.raceManager.setupCamera(Application.screenWidth, Application.screenHeight, camHorizon, camHorizonEnd, camDepth, (Application.screenWidth << 12) / 240, 21);
        Application.raceManager.initRoad();
        Application.raceManager.loadLevel("/trck1.tk", 0);
        Application.raceManager.screenOffset = 156;
        Application.raceManager.initRiders(0);
        Hud.loadImages();
        Hud.updateTimeWidth();
        System.out.println("OK OK OK...");
        Application.initialized = true;
        playMusic("/skiJump.mid");
        // The player is created and started, then stopped at once when the canvas is not ready
        // yet. It is kept, so resumeMusic can start it later.
        if (!Application.canvas.ready) {
            pauseMusic();
        }
    }
}
