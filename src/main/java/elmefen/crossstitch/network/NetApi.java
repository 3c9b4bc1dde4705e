/*
 * Holds fixed string constants for network access: a user name and password pair, and the
 * addresses of four remote functions for recording accounts, reading and adding weekly cross data,
 * and push checks.
 */
package elmefen.crossstitch.network;

public class NetApi {

    public static final String USER_NAME = "admin";
    public static final String USER_PWD = "<password>";

    public static final String FUNCTION_RECORD_ACCOUNT = "https://crossstitch-functions.example/recordAccount";
    public static final String FUNCTION_GET_CROSS_WEEKLY = "https://crossstitch-functions.example/getCrossWeeklyData";
    public static final String FUNCTION_ADD_CROSS_WEEKLY = "https://crossstitch-functions.example/addCrossWeeklyData";
    public static final String FUNCTION_PUSH_CHECK = "https://crossstitch-functions.example/pushCheck";
}
