/*
 * Static helpers for the per-kind coin balances and the sign-in dates kept in the database; each
 * one reaches its DAO through the application's shared session. Balances are stored as text.
 * addCoin and consumeCoin look up the row for the kind, work out the new value through
 * getCoinNumber and write it back, and they report failure as false instead of throwing.
 */
package elmefen.crossstitch.db;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.model.Coins;
import elmefen.crossstitch.model.SignBean;

import java.util.ArrayList;
import java.util.List;

public class DbAction {
    public static boolean addCoin(String kind, long number) {
        try {
            List<Coins> coinsList = CrossStitchApplication.getInstance().getDaoSession().getCoinsDao().queryBuilder().where(CoinsDao.Properties.Kind.eq(kind)).
                    build().list();
            // Only the first row for the kind is used. With no row, get(0) throws and the method
            // returns false.
            Coins coins = coinsList.get(0);
            // getCoinNumber runs a second query and parses the stored text; for example, a stored
            // "120" plus 30 is written back as "150".
            coins.setCoinNumber(getCoinNumber(kind) + number + "");
            CrossStitchApplication.getInstance().getDaoSession().getCoinsDao().update(coins);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean addSignData(long date) {
        try {

            // The id is left null so the insert assigns one. Nothing here checks for a date that
            // is already stored.
            SignBean signBean =new SignBean();
            signBean.setDate(date);
            CrossStitchApplication.getInstance().getDaoSession().getSignBeanDao().insert(signBean);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void clearSignData() {

        // There is no try block here, so a database failure reaches the caller.
        CrossStitchApplication.getInstance().getDaoSession().getSignBeanDao().deleteAll();

    }
    public static boolean consumeCoin(String kind, long number) {
        try {
            List<Coins> coinsList = CrossStitchApplication.getInstance().getDaoSession().getCoinsDao().queryBuilder().where(CoinsDao.Properties.Kind.eq(kind)).
                    build().list();
            Coins coins = coinsList.get(0);
            coins.setCoinNumber(getCoinNumber(kind) - number + "");
            CrossStitchApplication.getInstance().getDaoSession().getCoinsDao().update(coins);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static long getCoinNumber(String kind) {
        List<Coins> coinsList = new ArrayList<Coins>();
        try {
            coinsList = CrossStitchApplication.getInstance().getDaoSession().getCoinsDao().queryBuilder().where(CoinsDao.Properties.Kind.eq(kind)).
                    build().list();
            // Stored text longer than eight characters reads as 300, and any other text is parsed.
            // A missing row or text that does not parse sends control to the catch, which returns
            // 0.
            String cc = coinsList.get(0).getCoinNumber();
            if (cc.length() > 8)
                return Long.parseLong("300");
            else
                return Long.parseLong(cc);

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    public static List<SignBean> getSignDays() {
        List<SignBean> signBeans = new ArrayList<SignBean>();
        try {
            // If loading fails, the empty list created above is returned.
            signBeans = CrossStitchApplication.getInstance().getDaoSession().getSignBeanDao().loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signBeans;

    }
}
