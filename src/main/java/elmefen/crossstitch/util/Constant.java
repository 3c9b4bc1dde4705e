/*
 * Shared constants: preference keys, action strings, numeric codes for prompts, dialogs and unlock
 * states, file locations and a colour palette. As interface fields, all are implicitly public
 * static final. String and number literals are compile-time constants copied into the classes that
 * use them, so changing one requires rebuilding those classes. The path fields and the colour
 * array are instead evaluated when the interface is first initialized; SHARE_FILE_LOCATION comes
 * from the external storage directory.
 */
package elmefen.crossstitch.util;

import android.os.Environment;

import elmefen.crossstitch.CrossStitchApplication;

public interface Constant {

    public final static String NOTIFY_NEW_UPDATE_DATA = "elmefen.crossstitch.NOTIFY_NEW_UPDATE_DATA";
    public final static String SINGLE_CHILD_UPDATE_DATA = "elmefen.crossstitch.NOTIFY_CHILD_UPDATE_DATA";
    public final static String SINGLE_CHILD_UPDATE_COLLECTION_DATA = "elmefen.crossstitch.NOTIFY_CHILD_UPDATE_COLLECTION_DATA";
    public final static String SINGLE_CHILD_UPDATE_DATA_X = "elmefen.crossstitch.NOTIFY_CHILD_UPDATE_DATA_X";
    public final static String REQUEST_SUCCESS_KEY = "key_request_success";
    /**
     * Fields declared with or without public static final mean the same in an interface, as
     * AD_TIME and APP_ID show.
     */
    String AD_TIME = "ad_time";

    public final static String APP_ID = "CrossStitch";//cookie的id

    public final static String REMOVE_AD = "remove_ad";

    public final static String NOTIFY_UPDATE_NEW_DATA = "elmefen.crossstitch.NOTIFY_UPDATE_NEW_DATA";//更新新上架的数据
    public final static String NOTIFY_UPDATE_TIME_TICKER = "elmefen.crossstitch.TIME_TICKER";

    public final static String UPDATE_DATA_ENOUGH = "elmefen.crossstitch_update_data_enough";//更新新上架的数据够了
    public final static String UPDATE_SINGLE_PICTURE = "cross_stitch_update_picture";
    //权限相关
    public final static String READ_AND_WRITE_PERMISSIOINS = "cross.stitch.patterns.coloring.paint.draw.free.READ_AND_WRITE_PERMISSIOINS";//读写权限

    public final static String UPDATE_PICTURE_COMPLETE = "elmefen.crossstitch.update_picture_complete";
    public final static String BLOCK_STATUS = "block_status"; //是否屏蔽
    public final static String KEY_TICKER_TIME = "key_tick_time";
    public final static String PROMPT_COUNT = "prompt_count";

    public final static String GO_TO_STORE = "go_to_store";//当前是否提示跳到商店
    public final static String VIBRATE_STATUS = "vibrate_status";
    public final static String ERASER_PROMPT = "eraser_prompt";
    public final static String LOCK_PROMPT = "lock_prompt";
    public final static String NOTIFY_PUSH_COUNTER = "notifypush_counter";
    public final static String NOTIFY_PUSH_START_TIME = "notifypush_start_time";

    public final static String SINGLE_UPDATE_ISDELETE = "single_item_delete";
    public final static String SINGLE_UPDATE_KEY = "key_image_name";
    public final static String CURRENT_DRAW_MODEL = "current_draw_model";//当前绘制的模式
    //各个弹窗的提示字段
    int TOOL_PROMPT = 0;//工具的提示
    public final static int COLOR_RESULT = 50;
    public final static String INDRAW_EMAIL = "service@mail.example";

    /**
     * 专注点击顺序字段
     */
    public final static String CURRENT_NEW_POSITION = "current_position";
    //自有库的两种标识
    public final static String FREEDRAW = "colorIng";
    /**
     * Built from the application's files directory at interface initialization, so
     * CrossStitchApplication.getInstance() must already return the running application by then.
     */
    public final static String WEEKLY_PATH_ZIP = CrossStitchApplication.getInstance().getFilesDir() + "/CrossStitchqxweeklyzip/";

    public final static String ALARM_HAS_NEW_DATA = "alarm_has_new_data";//定时上架新数据
    public final static String ALARM_HAS_NEW_WEEKDATA = "alarm_has_new_weekdata";//上架一周主题这些
    public final static String NEW_POSITION_REDUCE = "new_position_reduce";//recyclerview 整体刷新
    public final static String FIRST_ONE_COURSE = "first_one_course";//第一次的教程
    public final static String FIRST_TWO_COURSE = "first_two_course";//第一次的教程

    /**
     * 换图片的位置
     */
    public final static String SHARE_FILE_LOCATION = Environment.getExternalStorageDirectory() + "/crossstitchimagevideo/";

    /**
     * Used in DialogUtil as the default for the LOCK_PROMPT preference, and sign-in rewards add to
     * it.
     */
    public final static int ERASER_PROMPT_NUMBER = 3;
    public final static int LOCK_PROMPT_NUMBER = 3;
    /**
     * Twenty-six colour strings in #RRGGBB form, held in a single array shared by all callers.
     */
    public final static String[] CUSTOM_COLOR = {"#E53935", "#FF4081", "#AA00FF", "#512DA8", "#283593", "#2979FF", "#03A9F4", "#26C6DA",
            "#009688", "#388E3C", "#558B2F", "#D4E157", "#FFEE58", "#FFC400", "#F57C00", "#FF7043", "#5D4037", "#9E9E9E", "#000000",
            "#EF9A9A", "#E1BEE7", "#D1C4E9", "#BBDEFB", "#B2DFDB", "#E6EE9C", "#FFECB3"};
    final static String MOTIVATIONAL_RATE = "motivational_rate";
    final static String MOTIVATIONAL_RATE_SHOW = "motivational_rate_show";
    String FIRST_OPEN_APP = "first_open_app";

    String BLAST_COUNT = "blast_count";
    String MAGIC_COUNT = "magic_count";
    String SHEILD_COUNT = "sheild_count";

    String RATE = "rate";//点击评分
    String RECOMMEND = "RECOMMEND";//推荐
    public final static String NEED_REINSERT = "need_reinsert_xxx";
    public final static String COULD_UPDATE_NEW_DATA = "could_update_newdata_xxx";
    /**
     * Like WEEKLY_PATH_ZIP, this path and the unzip path below are resolved under the files
     * directory at initialization and end with a slash, so callers can append file names directly.
     */
    public final static String PATH_ZIP = CrossStitchApplication.getInstance().getFilesDir() + "/crossstitchqxuploadzip/";

    public final static String DOWNLOAD_PATH_UNZIP = CrossStitchApplication.getInstance().getFilesDir() + "/.CrossStitchqxdownloadunzip/";
    public final static String SUBSCRIBE_TYPE = "subscribe_type";

    public final static String SUBSCRIBE_MONTH = "g7_tmaa1804002.subscription13.99";//月的

    public final static String SUBSCRIBE_WEEK = "g7_tmaa1804002.subscription4.99";//周的

    public final static String SUBSCRIBE_YERS = "g7_tmaa1804002.subscription79.99";//年的

    public final static String VIP_TYPE = "vip_type";
    public final static String _FREE = "FREE";//正在免费

    public final static String _NEW = "NEW";//最新免费

    public final static String _ALL = "ALL";//全部

    public final static String _COLLECTION = "COLLECTION";//收藏

    public final static String FROM_UPDATE = "from_update";


    //赠送礼物的状况
    public final static int WISH_BUY = 0;//供购买的状况下
    public final static int WISH_FREE_NOW = 1;//有货，用储备货激活
    public final static int WISH_BOUGHT = 2;//已经购买可用

    public static final String COLOR_VIDEO_REWARD_TIME = "color_video_reward_time";
    public final static String STORE_ONE_TIME_ONLY = "store_one_time_only";//商店提供一次性


    // 按完成情况分：
    //0：未解锁
    //1：已解锁
    //2：已完成
   public final static int DRAW_NOT_UNLOCK=0;
   public final static int DRAW_UNLOCK=1;
   public final static int DRAW_COMPLETE=2;

    int FREE_NOW = 4;

    /**
     * The distinct codes 1 and 2 let a caller tell the two dialogs apart.
     */
    int DIALOG_LOVE_IT = 1;
    int DIALOG_RATE = 2;

    /**
     * Preference key under which Cache stores its import list as a string set.
     */
    String CACHE_INP = "cache_inp";
    String COIN_DECODE = "cross_stitch";

    /**
     * 2 * 60 * 1000 = 120,000 ms; the product is computed as an int and then widened to long.
     */
    long MINUTES_2 = 2 * 60 * 1000;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is still within int range before widening, so it
     * does not overflow.
     */
    long DAY_1 = 24 * 60 * 60 * 1000;

}
