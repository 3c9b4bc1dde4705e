/*
 * Groups daily and weekly pattern lists; each getter replaces a missing list with a new empty one
 * and keeps it, so callers never receive null, even after a setter stored null.
 */
package elmefen.crossstitch.bean;

import elmefen.crossstitch.model.WeeklyBean;

import java.util.ArrayList;
import java.util.List;

public class ConfigBean {

    private List<DailyBean> daily;
    private List<WeeklyBean> weekly;

    public List<DailyBean> getDaily() {
        if (daily == null) {
            daily = new ArrayList<>();
        }
        return daily;
    }

    public List<WeeklyBean> getWeekly()
    {
        if (weekly == null) {
            weekly = new ArrayList<>();
        }
        return weekly;
    }

    public void setDaily(List<DailyBean> daily) {
        this.daily = daily;
    }

    public void setWeekly(List<WeeklyBean> weekly) {
        this.weekly = weekly;
    }


}
